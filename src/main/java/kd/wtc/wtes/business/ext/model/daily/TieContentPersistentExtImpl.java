/*
 * Answers per-person, per-date lookups during attendance calculation from one shared map of
 * preloaded data, keyed by fixed strings such as ATT_ITEM_SPEC, ATT_FILE, ATT_PERINFO, ROSTER,
 * LOGIC_CARD and TIE_EXT_PARAM. Each method casts its entry to the expected loader type, queries
 * it, and wraps the result in the matching Ext adapter. The map must be filled before any getter
 * runs. The methods handle a missing entry in different ways: some return null, one returns an
 * empty list, and others fail outright.
 */
package kd.wtc.wtes.business.ext.model.daily;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.sdk.wtc.wtes.business.tie.core.chain.TieContentPersistentExt;
import kd.sdk.wtc.wtes.business.tie.model.attenperson.EmployeeInfoExt;
import kd.sdk.wtc.wtes.business.tie.model.attfile.AttFileExt;
import kd.sdk.wtc.wtes.business.tie.model.attitem.AttItemSpecExt;
import kd.sdk.wtc.wtes.business.tie.model.card.LogicCardExt;
import kd.sdk.wtc.wtes.business.tie.model.roster.RosterExt;
import kd.sdk.wtc.wtes.business.tie.model.roster.RosterExtMap;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtes.business.ext.model.attenperson.EmployeeInfoExtImpl;
import kd.wtc.wtes.business.ext.model.attfile.AttFileExtImpl;
import kd.wtc.wtes.business.ext.model.attitem.AttItemSpecExtImpl;
import kd.wtc.wtes.business.ext.model.roster.RosterExtMapImpl;
import kd.wtc.wtes.business.ext.utils.ContextExtUtil;
import kd.wtc.wtes.business.init.LogicCardData;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.LogicCard;
import kd.wtc.wtes.business.model.Roster;
import kd.wtc.wtes.business.model.ShiftTable;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.model.attendperson.AttendPersonData;
import kd.wtc.wtes.business.model.attendperson.AttendPersonModel;

/**
 * @Description 考勤核算上下文数据-扩展类
 *
 */
public class TieContentPersistentExtImpl implements TieContentPersistentExt {

    /**
     * Shared by reference with the caller, so entries added after construction are seen by later
     * lookups.
     */
    private Map<String, Object> initParams;

    public TieContentPersistentExtImpl(Map<String, Object> initParams) {
        this.initParams = initParams;
    }

    @Override
    public AttItemSpecExt getAttItemSpecExt(Long bid, LocalDate chainDate) {
        // Any exception is caught and reported as a null result. This covers a missing entry, an
        // entry of the wrong type and a failing lookup.
        try {
            AttItemSpecData attItemSpecData = (AttItemSpecData) initParams.get("ATT_ITEM_SPEC");
            AttItemSpec attItemSpec = attItemSpecData.getByBidAndDate(bid, chainDate);
            return new AttItemSpecExtImpl(attItemSpec);
        }catch (Exception e){
            return null;
        }
    }

    @Override
    public RosterExt getRosterExt(long attPersonId, LocalDate chainDate) {
        // Builds a new RosterExtMap over the person's whole roster map on every call, then picks
        // out the single requested date.
        RosterExtMap rosterExtMap = getRosterExtMap(attPersonId);
        return rosterExtMap.getByDate(chainDate);
    }

    @Override
    public AttFileExt getAttFileByAttPersonIdAndDate(long attPersonId, LocalDate inDate) {
        AttFileCabinet attFileCabinet = (AttFileCabinet) initParams.get("ATT_FILE");
        return new AttFileExtImpl(
                attFileCabinet.getByAttPersonIdAndDate(attPersonId, inDate)
        );
    }

    @Override
    public Object getExtInitData() {
        return initParams.get("TIE_EXT_PARAM");
    }

    @Override
    public EmployeeInfoExt getAttendPersonByAttPersonIdAndDate(long attPersonId, LocalDate chainDate) {
        AttFileCabinet attFileCabinet = (AttFileCabinet) initParams.get("ATT_FILE");
        AttFileModel attFileModel = attFileCabinet.getByAttPersonIdAndDate(attPersonId, chainDate);
        // A person with no file on that date yields null before the personnel data is consulted.
        if (null == attFileModel){
            return null;
        }
        //获取员工信息
        AttendPersonData attendPersonData = (AttendPersonData) initParams.get("ATT_PERINFO");
        if (attendPersonData == null) {
            return null;
        }
        // Personnel data is looked up by the file model found above, not by the person id
        // directly.
        AttendPersonModel attendPersonModel = attendPersonData.getByBidAndDate(attFileModel, chainDate);
        return new EmployeeInfoExtImpl(attendPersonModel);
    }

    private RosterExtMap getRosterExtMap(long attPersonId) {
        ShiftTable shiftTable = (ShiftTable) initParams.get("ROSTER");
        ShiftTableSingle shiftTableSingle = shiftTable.getByAttPersonId(attPersonId);
        Map<LocalDate, Roster> rosterSpecMap = shiftTableSingle.getRosterSpecMap();
        return new RosterExtMapImpl(rosterSpecMap);
    }

    @Override
    public List<LogicCardExt> getLogicCardByPersonIdAndDate(long attPersonId, LocalDate chainDate) {
        //获取逻辑打卡数据
        LogicCardData logicCardData = (LogicCardData) initParams.get("LOGIC_CARD");
        // Both absent card data and an empty result give an immutable empty list, so callers never
        // get null from this method.
        if (logicCardData == null) {
            return Collections.emptyList();
        }
        List<LogicCard> logicCards = logicCardData.getByAttPersonIdAndDate(attPersonId, chainDate);
        if (WTCCollections.isEmpty(logicCards)) {
            return Collections.emptyList();
        }
        // Each LogicCard is wrapped one by one through ContextExtUtil, keeping the order the
        // loader returned.
        return logicCards.stream().map(ContextExtUtil::covertLogicCardExt).collect(Collectors.toList());
    }
}
