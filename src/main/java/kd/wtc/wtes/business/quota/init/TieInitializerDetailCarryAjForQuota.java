/*
 * Loads approved carry-down adjustments of quota details for the request's attendance files and
 * quota types, grouped by file. In deduct-chain account mode init returns an empty table at once.
 * Otherwise it merges the registered and dynamic quota type ids, collects the file ids of every
 * subject, and queries the adjustment entity with no date bound. Each row becomes a
 * QTDetailCarryAdjust through buildQTDetailAdjust, which takes its carry-down settings from
 * buidQTDetailCarryDown and its source-record fields from the first entry row.
 */
package kd.wtc.wtes.business.quota.init;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.QTAccountModeHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.model.quotacal.detailadjust.QTDetailCarryAdjust;
import kd.wtc.wtes.business.model.quotacal.detailadjust.QTDetailCarryAdjustTable;
import kd.wtc.wtes.business.model.quotacal.detailadjust.QTDetailCarryDown;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTCarryDownTypeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTDateConfigTypeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTFloatUnitEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTVestDayEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.RemainProcesEnum;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * 假期明细结转调整
 */
public class TieInitializerDetailCarryAjForQuota implements QuotaParamInitializer {

    private static final String[] SELECTS = new String[]{"attfileid.boid",
            "createtime", "cdmode","qttypeid", "pastduration.id", "cdstartdate", "cdsdelay", "cdsdelayvalue", "cdsdelayunit",
            "cdenddate", "cdedelay", "cdedelayvalue", "cdedelayunit", "cdtype", "cdvalue", "cdpercent", "cdvdelay",
            "cdvestday", "cdvdelayvalue", "cdvdelayunit", "cdduration.id", "cdpastpercent", "cdpastduration_id",
            "qtdetailcdrecd.crossday", "id", "qtdetailcdrecd.periodcircleid", "qtdetailcdrecd.periodnum", "qtdetailcdrecd.qtdetailid", "qtdetailcdrecd.source",
            "rqmode", "number"};


    @Override
    public QuotaInitParamResult init(QuotaInitParamRequest initRequest) throws QuotaParamInitException {

        // In deduct-chain mode nothing is queried, and the returned table is built without its map
        // being set, unlike the normal path.
        if(QTAccountModeHelper.isDeductChain(initRequest.getRequest().getAccountMode())){
            return QuotaInitParamResult.success(new QTDetailCarryAdjustTable());
        }

        List<Long> regQtTypeIds = initRequest.getRequest().getRegQtTypeIds();
        List<Long> dyQtTypeIds = initRequest.getRequest().getDyQtTypeIds();
        // Either list may be null or empty and is then skipped; an id found in both lists appears
        // twice in the filter, which does not change the rows matched.
        List<Long> qtTypes = Lists.newArrayListWithExpectedSize(16);
        if (WTCCollections.isNotEmpty(regQtTypeIds)) {
            qtTypes.addAll(regQtTypeIds);
        }
        if (WTCCollections.isNotEmpty(dyQtTypeIds)) {
            qtTypes.addAll(dyQtTypeIds);
        }
        List<AttPersonRange> attPersonRanges = initRequest.getAttSubjects();
        Set<Long> attFileBoIds = new HashSet<>();
        for (AttPersonRange attPersonRange : attPersonRanges) {
            attFileBoIds.addAll(attPersonRange.getAllFileBoIdList());
        }
        //查询参数
        QFilter[] qFilters = new QFilter[3];
        // A row must match a subject's file, one of the quota types and status C all at once;
        // adjustments for other files or quota types are not loaded.
        qFilters[0] = new QFilter("attfileid.boid", "in", attFileBoIds);
        qFilters[1] = new QFilter("qttypeid", "in", qtTypes);
        qFilters[2] = new QFilter("status", "=", "C");//查询状态为已审批的数据
        HRBaseServiceHelper baseHelper = new HRBaseServiceHelper("wtte_qtdetailcarryaj");
        DynamicObject[] baseDys = baseHelper.query(String.join(",", SELECTS), qFilters);
        List<QTDetailCarryAdjust> qtDetailAdjusts = new ArrayList<>();
        // A null or empty query result leaves the list empty, so the grouped map comes out empty
        // rather than null.
        if (baseDys != null && baseDys.length > 0) {
            //组装成QTDetailCarryAdjust
            for (DynamicObject dy : baseDys) {
                QTDetailCarryAdjust qtDetailAdjust = buildQTDetailAdjust(dy);
                qtDetailAdjusts.add(qtDetailAdjust);
            }
        }

        // Grouping keeps query row order inside each file's list; a file with no adjustment gets
        // no key at all.
        Map<Long, List<QTDetailCarryAdjust>> map = qtDetailAdjusts.stream().
                collect(Collectors.groupingBy(QTDetailCarryAdjust::getAttFileBoId));
        QTDetailCarryAdjustTable qtDetailCarryAdjustTable = new QTDetailCarryAdjustTable();
        qtDetailCarryAdjustTable.setQtDetailCarryAdjustMap(map);
        return QuotaInitParamResult.success(qtDetailCarryAdjustTable);
    }

    @Override
    public String category() {
        return "QT_DETAIL_CARRY_AJ";
    }

    /**
     * Combines the header fields and the carry-down settings with fields from the first row of the
     * entry collection: cross day, period circle, period number, quota detail id and source.
     * Further rows are ignored, and with no rows those fields stay unset.
     */
    private QTDetailCarryAdjust buildQTDetailAdjust(DynamicObject dynamicObject) {
        QTDetailCarryAdjust qtDetailAdjust = new QTDetailCarryAdjust();
        qtDetailAdjust.setId(dynamicObject.getLong("id"));
        qtDetailAdjust.setNumber(dynamicObject.getString("number"));
        //人员档案ID
        qtDetailAdjust.setAttFileBoId(dynamicObject.getLong("attfileid.boid"));
        //创建时间
        qtDetailAdjust.setCreateTime(dynamicObject.getDate("createtime"));
        //假期类型
        qtDetailAdjust.setQttype(dynamicObject.getLong("qttypeid.id"));
        QTDetailCarryDown carryDown = buidQTDetailCarryDown(dynamicObject);
        qtDetailAdjust.setQtDetailCarryDown(carryDown);
        DynamicObjectCollection dynamicObjects = dynamicObject.getDynamicObjectCollection("qtdetailcdrecd");
        if (CollectionUtils.isNotEmpty(dynamicObjects)) {
            DynamicObject dy = dynamicObjects.get(0);
            qtDetailAdjust.setCrossDay(dy.getDate("crossday"));
            qtDetailAdjust.setPeriodCircle(dy.getLong("periodcircleid.id"));
            qtDetailAdjust.setPeriodNum(dy.getLong("periodnum"));
            qtDetailAdjust.setQtDetailId(dy.getLong("qtdetailid.id"));
            qtDetailAdjust.setSource(dy.getString("source"));

        }
        return qtDetailAdjust;
    }

    /**
     * 构造结转参数
     */
    private QTDetailCarryDown buidQTDetailCarryDown(DynamicObject dynamicObject) {
        // Coded columns become enum values through each enum's getByType. Start date, end date and
        // vest day each come as a flag, a delay amount and a float unit, read from the cds, cde
        // and cdv columns.
        QTDetailCarryDown carryDown = new QTDetailCarryDown();
        carryDown.setCarryDownMethod(QTCarryDownTypeEnum.getByType(dynamicObject.getString("cdmode")));
        carryDown.setPassDurationAttItem(dynamicObject.getLong("pastduration.id"));
        carryDown.setCarryStartDate(QTDateConfigTypeEnum.getByType(dynamicObject.getString("cdstartdate")));
        carryDown.setStartDelay(dynamicObject.getBoolean("cdsdelay"));
        carryDown.setsDelay(dynamicObject.getInt("cdsdelayvalue"));
        carryDown.setStartFloatUnit(QTFloatUnitEnum.getByType(dynamicObject.getString("cdsdelayunit")));
        carryDown.setCarryEndDate(QTDateConfigTypeEnum.getByType(dynamicObject.getString("cdenddate")));
        carryDown.setEndDelay(dynamicObject.getBoolean("cdedelay"));
        carryDown.seteDelay(dynamicObject.getInt("cdedelayvalue"));
        carryDown.setEndFloatUnit(QTFloatUnitEnum.getByType(dynamicObject.getString("cdedelayunit")));
        // The fixed amount and the percentage are both read on every row, whatever cdmode holds.
        carryDown.setFixValue(dynamicObject.getBigDecimal("cdvalue"));
        carryDown.setPercentValue(dynamicObject.getBigDecimal("cdpercent"));
        carryDown.setVDDelay(dynamicObject.getBoolean("cdvdelay"));
        carryDown.setVestDay(QTVestDayEnum.getByType(dynamicObject.getString("cdvestday")));
        carryDown.setVestDayDelay(dynamicObject.getInt("cdvdelayvalue"));
        carryDown.setVestDayFloatUnit(QTFloatUnitEnum.getByType(dynamicObject.getString("cdvdelayunit")));
        carryDown.setCdDuration(dynamicObject.getLong("cdduration.id"));
        carryDown.setCdPastPercent(dynamicObject.getBigDecimal("cdpastpercent"));
        carryDown.setCarryDownAttItem(dynamicObject.getLong("cdpastduration_id"));
        carryDown.setRqMode(RemainProcesEnum.getByType(dynamicObject.getString("rqmode")));
        return carryDown;
    }
}
