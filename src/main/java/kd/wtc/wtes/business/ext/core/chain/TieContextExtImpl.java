/*
 * Adapts the standard calculation context into the extension-facing TieContextExt by wrapping
 * internal models in their Ext implementations. The constructor fixes the chain date, attendance
 * file id, person id and init params, and prebuilds the current person's roster map. The other
 * lookups fetch data from the standard context through ContextUtil on each call and wrap the
 * result. List lookups return an empty list when nothing is found, and the period lookup returns
 * null.
 */
package kd.wtc.wtes.business.ext.core.chain;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.sdk.wtc.wtes.business.tie.core.chain.TieContextExt;
import kd.sdk.wtc.wtes.business.tie.model.attenperson.EmployeeInfoExt;
import kd.sdk.wtc.wtes.business.tie.model.attfile.AttFileExt;
import kd.sdk.wtc.wtes.business.tie.model.attitem.AttItemInstanceExt;
import kd.sdk.wtc.wtes.business.tie.model.attitem.AttItemSpecExt;
import kd.sdk.wtc.wtes.business.tie.model.card.LogicCardExt;
import kd.sdk.wtc.wtes.business.tie.model.perattperiod.PerAttPeriodExt;
import kd.sdk.wtc.wtes.business.tie.model.roster.RosterExt;
import kd.sdk.wtc.wtes.business.tie.model.roster.RosterExtMap;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtes.business.ext.model.attenperson.EmployeeInfoExtImpl;
import kd.wtc.wtes.business.ext.model.attfile.AttFileExtImpl;
import kd.wtc.wtes.business.ext.model.attitem.AttItemSpecExtImpl;
import kd.wtc.wtes.business.ext.model.perattperiod.PerAttPeriodExtImpl;
import kd.wtc.wtes.business.ext.model.roster.RosterExtImpl;
import kd.wtc.wtes.business.ext.model.roster.RosterExtMapImpl;
import kd.wtc.wtes.business.ext.utils.ContextExtUtil;
import kd.wtc.wtes.business.init.LogicCardData;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.model.LogicCard;
import kd.wtc.wtes.business.model.Roster;
import kd.wtc.wtes.business.model.ShiftTable;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.model.attendperson.AttendPersonModel;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.util.ContextUtil;

/**
 * 流水线上下文的扩展实现
 */
public class TieContextExtImpl implements TieContextExt {
    /**
     * Chain date and ids are copied once in the constructor, and the getters return these copies.
     */
    private LocalDate chainDate;
    private long attFileBoId;
    private long attPersonId;
    private Map<String, Object> initParams;
    /**
     * Holds only the current person's rosters and serves the single-argument getRosterExt.
     */
    private RosterExtMap rosterExtMap;
    private TieContextStd tieContext;

    /**
     * rosterExtMap must be built last, because getRosterExtMap reads attPersonId. Built any
     * earlier, it would look up person 0.
     */
    public TieContextExtImpl(TieContextStd tieContext) {
        this.tieContext = tieContext;
        this.chainDate = tieContext.getDataPackage().getChainDate();
        this.attFileBoId = tieContext.getAttSubjectEntry().getAttFileBoid();
        this.attPersonId = tieContext.getAttSubjectEntry().getAttPersonId();
        this.initParams = tieContext.getInitParams();
        this.rosterExtMap = getRosterExtMap();
    }

    /**
     * 获取项目算法详情
     * @param bid 考勤项目bid
     * @param chainDate 日期
     */
    @Override
    public AttItemSpecExt getAttItemSpecExt(Long bid, LocalDate chainDate) {
        // The spec data is fetched from the context on every call, and the spec is chosen by both
        // the item bid and the date.
        AttItemSpecData attItemSpecData = ContextUtil.getAttItemSpecData(tieContext);
        AttItemSpec attItemSpec = attItemSpecData.getByBidAndDate(bid, chainDate);
        return new AttItemSpecExtImpl(attItemSpec);
    }

    /**
     * 获取当前考勤人员的排班信息详情
     * @param chainDate 日期
     */
    @Override
    public RosterExt getRosterExt(LocalDate chainDate) {
        // Answers from the prebuilt map for the current person. Other people go through the
        // two-argument overload.
        return rosterExtMap.getByDate(chainDate);
    }

    /**
     * 获取指定考勤人员的排班信息详情
     * @param attPersonId 考勤人员id
     * @param chainDate 日期
     */
    @Override
    public RosterExt getRosterExt(long attPersonId, LocalDate chainDate) {
        // For any person, the shift table is read from the context on each call, and the roster
        // for the date is wrapped.
        ShiftTable shiftTable = ContextUtil.getShiftTable(tieContext);
        ShiftTableSingle shiftTableSingle = shiftTable.getByAttPersonId(attPersonId);
        return new RosterExtImpl(shiftTableSingle.getRoster(chainDate));
    }

    @Override
    public Map<String, Object> getInitMap() {
        return this.initParams;
    }

    @Override
    public AttItemInstanceExt genAttItemInstanceExt(Long bid, BigDecimal itemValue, BigDecimal day, BigDecimal secondDecimal) {
        // Resolves the item spec on the context's chain date, not on a date the caller passes in.
        AttItemSpecExt attItemSpec = this.getAttItemSpecExt(bid, this.getCalculateDate());
        return new AttItemInstanceExt(attItemSpec, itemValue, day, secondDecimal);
    }

    @Override
    public AttFileExt getAttFileByAttPersonIdAndDate(long attPersonId, LocalDate inDate) {
        AttFileCabinet attFileCabinet = ContextUtil.getAttFileCabinet(tieContext);
        return new AttFileExtImpl(attFileCabinet.getByAttPersonIdAndDate(attPersonId, inDate));
    }

    @Override
    public Object getExtInItData() {
        // Returns the object stored under the "TIE_EXT_PARAM" key as a plain Object, so callers
        // must cast it themselves.
        return initParams.get("TIE_EXT_PARAM");
    }

    @Override
    public LocalDate getCalculateDate() {
        return chainDate;
    }

    @Override
    public long getAttPersonId() {
        return attPersonId;
    }

    @Override
    public long getAttFileBoId() {
        return attFileBoId;
    }

    /**
     * Wraps the date-keyed roster map of the current person's shift table single.
     */
    private RosterExtMap getRosterExtMap() {
        ShiftTable shiftTable = ContextUtil.getShiftTable(tieContext);
        ShiftTableSingle shiftTableSingle = shiftTable.getByAttPersonId(attPersonId);
        Map<LocalDate, Roster> rosterSpecMap = shiftTableSingle.getRosterSpecMap();
        return new RosterExtMapImpl(rosterSpecMap);
    }

    /**
     * 根据考勤人员id和日期获得考勤期间，没有考勤期间返回null
     * @param attPersonId 考勤人员id
     * @param chainDate 日期
     * @return 考勤期间
     */
    @Override
    public PerAttPeriodExt getPerAttPeriodByAttPersonIdAndDate(long attPersonId, LocalDate chainDate) {
        AttPeriodTable attPeriodTable = ContextUtil.getAttPeriodTable(tieContext);
        Optional<PerAttPeriod> optionalPerAttPeriod = attPeriodTable.getPerAttPeriodByAttPersonIdAndDate(attPersonId, chainDate);
        // An empty Optional becomes null, matching the documented contract. A present period is
        // wrapped in PerAttPeriodExtImpl.
        return (PerAttPeriodExt) optionalPerAttPeriod.map(PerAttPeriodExtImpl::new).orElse(null);
    }

    /**
     * 根据考勤人员id获得考勤期间列表，没有返回空列表
     * @param attPersonId 考勤人员id
     * @return 考勤期间列表
     */
    @Override
    public List<PerAttPeriodExt> getPerAttPeriodListByAttPerson(long attPersonId) {
        AttPeriodTable attPeriodTable = ContextUtil.getAttPeriodTable(tieContext);
        List<PerAttPeriod> perAttPeriodList = attPeriodTable.getPerAttPeriodList(attPersonId);
        if (WTCCollections.isEmpty(perAttPeriodList)) {
            return Collections.emptyList();
        }
        // Each period is wrapped one to one into a new list.
        return perAttPeriodList.stream().map(PerAttPeriodExtImpl::new).collect(Collectors.toList());
    }

    @Override
    public EmployeeInfoExt getAttendPersonByAttPersonIdAndDate(long attPersonId, LocalDate chainDate) {
        // The person model for the given person and date is fetched through ContextUtil and
        // wrapped.
        AttendPersonModel attendPersonData = ContextUtil.getAttendPersonData(tieContext, attPersonId, chainDate);
        return new EmployeeInfoExtImpl(attendPersonData);
    }

    @Override
    public List<LogicCardExt> getLogicCardDataByPersonIdAndDate(long attPersonId, LocalDate chainDate) {
        LogicCardData logicCardData = ContextUtil.getLogicCardData(tieContext);
        List<LogicCard> logicCards = logicCardData.getByAttPersonIdAndDate(attPersonId, chainDate);
        // An empty lookup returns an immutable empty list. Otherwise each card is converted with
        // ContextExtUtil.covertLogicCardExt.
        if (WTCCollections.isEmpty(logicCards)) {
            return Collections.emptyList();
        }
        return logicCards.stream().map(ContextExtUtil::covertLogicCardExt).collect(Collectors.toList());
    }
}
