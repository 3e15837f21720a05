/*
 * Turns stored QT scheme history records for a set of ids and a date range into QTScheme time
 * sequences, keyed by each scheme's boid. The work runs in two stages. First, buildQtContext reads
 * the scheme versions and collects the rule ids they reference. Then buildQtContextByRule reads
 * the rule versions and every configuration they point to, grouping each result set into a map
 * inside one QTContext. Assembly comes second and reads its records only from that context,
 * walking from scheme to rule, to one QTCalRule per rule entry row, and on to each referenced
 * configuration. An id missing from a context map yields a null or empty part rather than an
 * error.
 */
package kd.wtc.wtes.business.service;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.executor.common.InitHelper;
import kd.wtc.wtes.business.init.IAttFilePlan;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTCarryDown;
import kd.wtc.wtes.business.model.rlqt.QTContext;
import kd.wtc.wtes.business.model.rlqt.QTCrossCarryDown;
import kd.wtc.wtes.business.model.rlqt.QTDepartCarryDown;
import kd.wtc.wtes.business.model.rlqt.QTGenConfig;
import kd.wtc.wtes.business.model.rlqt.QTGenConfigEntry;
import kd.wtc.wtes.business.model.rlqt.QTInConvert;
import kd.wtc.wtes.business.model.rlqt.QTInConvertEntry;
import kd.wtc.wtes.business.model.rlqt.QTOverDraw;
import kd.wtc.wtes.business.model.rlqt.QTQualification;
import kd.wtc.wtes.business.model.rlqt.QTRule;
import kd.wtc.wtes.business.model.rlqt.QTScheme;
import kd.wtc.wtes.business.model.rlqt.QTTurnOverConvert;
import kd.wtc.wtes.business.model.rlqt.QTType;
import kd.wtc.wtes.business.model.rlqt.QTUseConfig;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTCarryDownTypeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTConverTimeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTConvertEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTConvertMethodEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTConvertTypeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTDateConfigTypeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTFloatUnitEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTGenTypeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTOverDrawTypeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTRoundPriorityEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTUnitEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTVestDayEnum;

/**
 * @Description: 调休方案
 */
public class AttFileQtPlanImpl implements IAttFilePlan {
    /**
     * Used only for debug-level messages, each guarded by isDebugEnabled so the message is not
     * built when debug logging is off.
     */
    private static final Log LOG = LogFactory.getLog(AttFileQtPlanImpl.class);
    /**
     * Field key read both from rule entry rows in buildQtContextByRule and from generation config
     * versions in buildQtGenConfig, so changing it affects both lookups.
     */
    private static final String QT_TYPE = "qttype";

    /**
     * The context must be fully loaded before buildQtPlans runs, because every builder below finds
     * its records through the context maps. The result maps a scheme boid to its versions. A boid
     * with no versions in the range is absent from the map rather than mapped to an empty
     * sequence.
     */
    @Override
    public Map<Long, TimeSeqAvailableBo<QTScheme>> getAttFilePlanSeq(Set<Long> fileEntryIds, InitParam initRequest) {
        //1.构造QTContext
        QTContext context = buildQtContext(fileEntryIds, initRequest);
        //2.遍历方案构造调休方案时序数据
        Map<Long, TimeSeqAvailableBo<QTScheme>> qtPlans = buildQtPlans(context);
        if (LOG.isDebugEnabled()) {
            LOG.debug("package QT plan susses。。。。");
        }
        return qtPlans;
    }

    /**
     * @Description
     * 构造qtPlan
     * @param context
     * @return java.util.Map<java.lang.Long,kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo<kd.wtc.wtes.business.model.rlqt.QTScheme>>
     */
    private Map<Long, TimeSeqAvailableBo<QTScheme>> buildQtPlans(QTContext context) {
        // buildQtContext sets planMap only when at least one scheme version was found, so null
        // here means nothing fell in the range, and the caller gets an empty immutable map.
        Map<Long, List<DynamicObject>> planMap = context.getPlanMap();
        if (null == planMap) {
            return Collections.emptyMap();
        }
        // Sized to the number of scheme boids. Each boid with a non-empty version list produces
        // exactly one entry.
        Map<Long, TimeSeqAvailableBo<QTScheme>> qtSchemes = new HashMap<>(planMap.size());
        for (Map.Entry<Long, List<DynamicObject>> entry : planMap.entrySet()) {
            List<DynamicObject> planList = entry.getValue();
            // A boid whose list is empty gets no entry in the result.
            if (!planList.isEmpty()) {
                List<QTScheme> qtSchemesHis = new ArrayList<>(planList.size());
                for (DynamicObject plan : planList) {
                    // Each version becomes one QTScheme built from its time-sequence fields. The
                    // list keeps the order in which the versions were loaded, because groupingBy
                    // preserves encounter order.
                    QTScheme qtScheme = new QTScheme(InitHelper.getTimeSeqEntity(plan));
                    // Versions whose srw value is "2" are only flagged for the rule engine and get
                    // no QTRule. Any other value, including null, goes through buildQtRule,
                    // because the constant-first equals never throws on null.
                    if ("2".equals(plan.getString("srw"))) {
                        qtScheme.setRuleEngine(true);
                    } else {
                        qtScheme.setQtRule(buildQtRule(plan, context));
                    }
                    qtSchemesHis.add(qtScheme);
                }
                qtSchemes.put(entry.getKey(), new TimeSeqAvailableBo<>(qtSchemesHis));
            }
        }
        return qtSchemes;
    }

    /**
     * A scheme version without a rule reference yields a null rule sequence rather than an
     * exception. Otherwise the referenced id is handed to buildQtRuleByRuleId against the same
     * context.
     */
    private TimeSeqAvailableBo<QTRule> buildQtRule(DynamicObject plan, QTContext context) {
        DynamicObject ruleDy = plan.getDynamicObject("rule");
        if (ruleDy == null) {
            return null;
        }
        return buildQtRuleByRuleId(ruleDy.getLong("id"), context);
    }

    /**
     * Public so that rule sequences can also be built from a context filled by
     * buildQtContextByRule directly, without schemes. The context map is keyed by boid, so ruleId
     * is used as a boid here. Returns null when the rule had no versions in the loaded range.
     */
    public TimeSeqAvailableBo<QTRule> buildQtRuleByRuleId(long ruleId, QTContext context) {
        List<DynamicObject> ruleLists = context.getRuleHisListMap().get(ruleId);
        if (ruleLists == null || ruleLists.isEmpty()) {
            return null;
        }
        List<QTRule> rules = new ArrayList<>(ruleLists.size());
        for (DynamicObject ruleDy : ruleLists) {
            QTRule rule = new QTRule(InitHelper.getTimeSeqEntity(ruleDy));
            DynamicObjectCollection ruleEntryCollection = ruleDy.getDynamicObjectCollection("entryentity");
            if (ruleEntryCollection == null || ruleEntryCollection.isEmpty()) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("why qtRuleEntry is empty? qtRuleId is {}", rule.getId());
                }
                rules.add(rule);
                continue;
            }
            List<QTCalRule> calRules = new ArrayList<>(ruleEntryCollection.size());
            // Entry rows map one-to-one onto QTCalRule objects in row order. The three
            // qualification fields useqc, overqc and carryqc all resolve through the same
            // limit-condition map.
            for (DynamicObject ruleEntryRow : ruleEntryCollection) {
                QTCalRule calRule = new QTCalRule();
                calRule.setGenConfig(buildQtGenConfig(ruleEntryRow.getDynamicObject("qtgenconfig"), context));
                calRule.setUseConfig(buildQtUseConfig(ruleEntryRow.getDynamicObject("qtuseconfig"), context));
                calRule.setUseQualification(buildQTQualification(ruleEntryRow.getDynamicObject("useqc"), context));
                calRule.setOverDraw(buildOverDraw(ruleEntryRow.getDynamicObject("qtoverdraw"), context));
                calRule.setOverQualification(buildQTQualification(ruleEntryRow.getDynamicObject("overqc"), context));
                calRule.setCarryDown(buildCarryDown(ruleEntryRow.getDynamicObject("qtcarrydown"), context));
                calRule.setCarryQualification(buildQTQualification(ruleEntryRow.getDynamicObject("carryqc"), context));
                calRule.setInconVersion(buildQTInConvert(ruleEntryRow.getDynamicObject("inconvert"), context));
                calRule.setTurnOverConversion(buildTurnOverConversion(ruleEntryRow.getDynamicObject("toconvert"), context));
                calRules.add(calRule);
            }
            rule.setQtRules(calRules);
            rules.add(rule);
        }
        return new TimeSeqAvailableBo<>(rules);
    }

    /**
     * Resolves a toconvert reference by plain id, because buildQtContextByRule loads this type
     * without history. Returns null when the reference is absent or no record for it was loaded.
     */
    private QTTurnOverConvert buildTurnOverConversion(DynamicObject toConvert, QTContext context) {
        if (toConvert == null) {
            return null;
        }
        // The map is set whenever any loaded rule entry references a toconvert record, which holds
        // for rows coming from those same rule versions.
        Map<Long, List<DynamicObject>> toConcertMap = context.getToConvert();
        List<DynamicObject> toConvertDys = toConcertMap.get(toConvert.getLong("id"));
        if (toConvertDys == null || toConvertDys.isEmpty()) {
            return null;
        }
        // Records are grouped by id, so the list holds at most one record and only the first is
        // read.
        DynamicObject toConvertDy = toConvertDys.get(0);
        QTTurnOverConvert overConversion = new QTTurnOverConvert(toConvertDy.getLong("id"), toConvertDy.getString("number"));
        overConversion.setConvertMethod(QTConvertMethodEnum.getByType(toConvertDy.getString("conversionmethod")));
        overConversion.setConvertDate(toConvertDy.getDate("convertdate"));
        overConversion.setSafActor(toConvertDy.getBigDecimal("conversionfator"));
        // The settlement item is kept as an id only. When it is absent the setter is not called.
        DynamicObject attItem = toConvertDy.getDynamicObject("settlementitem");
        if (attItem != null) {
            overConversion.setSettlementItem(attItem.getLong("id"));
        }
        return overConversion;
    }

    /**
     * Follows the same lookup pattern as buildTurnOverConversion: keyed by plain id, first record
     * only, and null on a missing reference or record. The record's entry rows are copied into
     * QTInConvertEntry objects.
     */
    private QTInConvert buildQTInConvert(DynamicObject inConvert, QTContext context) {
        if (inConvert == null) {
            return null;
        }
        Map<Long, List<DynamicObject>> inConvertMap = context.getInConvert();
        List<DynamicObject> inConvertDys = inConvertMap.get(inConvert.getLong("id"));
        if (inConvertDys == null || inConvertDys.isEmpty()) {
            return null;
        }
        DynamicObject inConvertDy = inConvertDys.get(0);
        QTInConvert qtInConvert = new QTInConvert(inConvertDy.getLong("id"), inConvertDy.getString("number"));
        qtInConvert.setConvertMethod(QTConvertMethodEnum.getByType(inConvertDy.getString("convermethod")));
        qtInConvert.setConvertType(QTConvertTypeEnum.getByType(inConvertDy.getString("convertype")));
        qtInConvert.setConvertFactor(inConvertDy.getBigDecimal("converfator"));
        qtInConvert.setInConvertEntries(buildQTInConvertEntry(inConvertDy.getDynamicObjectCollection("qtinconverentry")));
        return qtInConvert;
    }

    /**
     * Copies each row's begintime, endtime and proportion as read, without parsing or validating
     * them. Null or empty input gives an immutable empty list rather than null.
     */
    private List<QTInConvertEntry> buildQTInConvertEntry(DynamicObjectCollection qtInConvertEntry) {
        if (qtInConvertEntry == null || qtInConvertEntry.isEmpty()) {
            return Collections.emptyList();
        }
        List<QTInConvertEntry> qtInConvertEntries = new ArrayList<>(qtInConvertEntry.size());
        for (DynamicObject row : qtInConvertEntry) {
            QTInConvertEntry entry = new QTInConvertEntry();
            entry.setStartDate(row.getString("begintime"));
            entry.setEndDate(row.getString("endtime"));
            entry.setProportion(row.getBigDecimal("proportion"));
            qtInConvertEntries.add(entry);
        }
        return qtInConvertEntries;
    }

    /**
     * @Description
     * 调休结转
     * @param qtCarryDown
     * @param context
     * @return kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo<kd.wtc.wtes.business.model.rlqt.QTCarryDown>
     */
    private TimeSeqAvailableBo<QTCarryDown> buildCarryDown(DynamicObject qtCarryDown, QTContext context) {
        if (qtCarryDown == null) {
            return null;
        }
        // Carry-down configs are history records grouped by boid. Every version in the range
        // becomes one QTCarryDown, and the whole set is returned as one time sequence.
        List<DynamicObject> qtCarryDownDys = context.getQtCarryDownConfigs().get(qtCarryDown.getLong("id"));
        if (qtCarryDownDys == null || qtCarryDownDys.isEmpty()) {
            return null;
        }
        List<QTCarryDown> qtCarryDowns = new ArrayList<>(qtCarryDownDys.size());
        for (DynamicObject qtCarryDownDy : qtCarryDownDys) {
            QTCarryDown carryDown = new QTCarryDown(InitHelper.getTimeSeqEntity(qtCarryDownDy));
            //结转方式
            carryDown.setCarryDownMethod(QTCarryDownTypeEnum.getByType(qtCarryDownDy.getString("cdmode")));
            //过期时长项目
            DynamicObject passDuration = qtCarryDownDy.getDynamicObject("pastduration");
            // Item references on this record are stored as ids only. When a reference is absent
            // its setter is not called, so that field keeps whatever default QTCarryDown gives it.
            if (passDuration != null) {
                carryDown.setPassDurationAttItem(passDuration.getLong("id"));
            }
            //结转生效开始日期
            carryDown.setCarryStartDate(QTDateConfigTypeEnum.getByType(qtCarryDownDy.getString("cdstartdate")));
            //结转生效开始时延
            carryDown.setStartDelay(qtCarryDownDy.getBoolean("cdsdelay"));
            //开始顺延
            carryDown.setsDelay(qtCarryDownDy.getInt("cdsdelayvalue"));
            //开始顺延单位
            carryDown.setStartFloatUnit(QTFloatUnitEnum.getByType(qtCarryDownDy.getString("cdsdelayunit")));
            //结转生效结束日期
            carryDown.setCarryEndDate(QTDateConfigTypeEnum.getByType(qtCarryDownDy.getString("cdenddate")));
            //结转生效结束时延
            carryDown.setEndDelay(qtCarryDownDy.getBoolean("cdedelay"));
            //结束顺延
            carryDown.seteDelay(qtCarryDownDy.getInt("cdedelayvalue"));
            //结束顺延单位
            carryDown.setEndFloatUnit(QTFloatUnitEnum.getByType(qtCarryDownDy.getString("cdedelayunit")));
            //固定值
            carryDown.setFixValue(qtCarryDownDy.getBigDecimal("cdvalue"));
            //百分比
            carryDown.setPercentValue(qtCarryDownDy.getBigDecimal("cdpercent"));
            //享有日时延
            carryDown.setVDDelay(qtCarryDownDy.getBoolean("cdvdelay"));
            //调休享有日
            carryDown.setVestDay(QTVestDayEnum.getByType(qtCarryDownDy.getString("cdvestday")));
            //调休享有日顺延值
            carryDown.setVestDayDelay(qtCarryDownDy.getInt("cdvdelayvalue"));
            //调休享有日顺延单位
            carryDown.setVestDayFloatUnit(QTFloatUnitEnum.getByType(qtCarryDownDy.getString("cdvdelayunit")));
            //离职结转
            carryDown.setDepartCarryDown(buildQTDepartCarryDown(qtCarryDownDy));
            //抵消方式
            carryDown.setOffsetMethod(qtCarryDownDy.getString("offsetmode"));
            //抵消顺序
            carryDown.setOffsetSeq(qtCarryDownDy.getString("offsetseq"));
            //剩余调休处理方式
            carryDown.setRemainProcesMode(qtCarryDownDy.getString("rqmode"));
            //当前可用时长
            DynamicObject cdDurationAttItem = qtCarryDownDy.getDynamicObject("cdduration");
            if (cdDurationAttItem != null) {
                carryDown.setCdDuration(cdDurationAttItem.getLong("id"));
            }
            //按超过工时比例结转
            carryDown.setCdPastPercent(qtCarryDownDy.getBigDecimal("cdpastpercent"));
            //上期结转时长
            DynamicObject cdPassDuration = qtCarryDownDy.getDynamicObject("cdpastduration");
            if (cdPassDuration != null) {
                carryDown.setCarryDownAttItem(cdPassDuration.getLong("id"));
            }
            //结算时长项目
            DynamicObject slmentAttItem = qtCarryDownDy.getDynamicObject("slmentattitem");
            if (slmentAttItem != null) {
                carryDown.setSlmentAttItem(slmentAttItem.getLong("id"));
            }

            //结算时长项目计发项目
            DynamicObject payAttItem = qtCarryDownDy.getDynamicObject("cdsalaryduration");
            if (payAttItem != null) {
                carryDown.setPayAttItem(payAttItem.getLong("id"));
            }
            //跨界结转配置
            QTCrossCarryDown qtCrossCarryDown = new QTCrossCarryDown();
            qtCrossCarryDown.setCross(qtCarryDownDy.getBoolean("iscross"));
            qtCrossCarryDown.setCrossCarryMode(qtCarryDownDy.getString("ccdmode"));
            qtCrossCarryDown.setPartialCarryType(qtCarryDownDy.getString("ccdtype"));
            qtCrossCarryDown.setRemainProcesMode(qtCarryDownDy.getString("crqmode"));
            qtCrossCarryDown.setCrossCarryValue(qtCarryDownDy.getBigDecimal("ccdvalue"));
            qtCrossCarryDown.setCrossCarryPercent(qtCarryDownDy.getBigDecimal("ccdpercent"));
            carryDown.setQtCrossCarryDown(qtCrossCarryDown);

            qtCarryDowns.add(carryDown);
        }
        return new TimeSeqAvailableBo<>(qtCarryDowns);
    }

    /**
     * Gathers the departure-related fields stored flat on the carry-down record into their own
     * object. The object is always created and never null, even when no departure field is filled.
     */
    private QTDepartCarryDown buildQTDepartCarryDown(DynamicObject qtCarryDownDy) {
        QTDepartCarryDown qtDepartCarryDown = new QTDepartCarryDown();
        DynamicObject departDurationAttItem = qtCarryDownDy.getDynamicObject("departduration");
        if (departDurationAttItem != null) {
            qtDepartCarryDown.setDepartAttItem(departDurationAttItem.getLong("id"));
        }
        qtDepartCarryDown.setDepartCDDelay(qtCarryDownDy.getInt("dpvdelayvalue"));
        qtDepartCarryDown.setDPDelay(qtCarryDownDy.getBoolean("dpvdelay"));
        qtDepartCarryDown.setVestDayMethod(qtCarryDownDy.getString("dpvestday"));
        qtDepartCarryDown.setVestDayFloatUnit(QTFloatUnitEnum.getByType(qtCarryDownDy.getString("dpvdelayunit")));

        DynamicObject dpExpireDurationAttItem = qtCarryDownDy.getDynamicObject("dpexpireduration");
        if (dpExpireDurationAttItem != null) {
            qtDepartCarryDown.setDpExpireDuration(dpExpireDurationAttItem.getLong("id"));
        }
        qtDepartCarryDown.setDpExpireMode(qtCarryDownDy.getString("dpexpiremode"));
        qtDepartCarryDown.setDpMode(qtCarryDownDy.getString("dpmode"));
        return qtDepartCarryDown;
    }

    /**
     * @Description
     * 超出生效
     * @param qtOverDraw
     * @param context
     * @return kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo<kd.wtc.wtes.business.model.rlqt.QTOverDraw>
     */
    private TimeSeqAvailableBo<QTOverDraw> buildOverDraw(DynamicObject qtOverDraw, QTContext context) {
        if (qtOverDraw == null) {
            return null;
        }
        // Overdraw configs are history records grouped by boid, and each version in the range
        // becomes one QTOverDraw. Returns null when the reference is absent or no version was
        // loaded.
        List<DynamicObject> qtOverDrawDys = context.getQtOverConfigs().get(qtOverDraw.getLong("id"));
        if (qtOverDrawDys == null || qtOverDrawDys.isEmpty()) {
            return null;
        }
        List<QTOverDraw> qtOverDraws = new ArrayList<>(qtOverDrawDys.size());
        for (DynamicObject qtOverDrawDy : qtOverDrawDys) {
            QTOverDraw overDraw = new QTOverDraw(InitHelper.getTimeSeqEntity(qtOverDrawDy));
            //超出生效类型
            overDraw.setOverDrawType(QTOverDrawTypeEnum.getByType(qtOverDrawDy.getString("overdrawtype")));
            //固定值
            overDraw.setFixValue(qtOverDrawDy.getBigDecimal("value"));
            //百分比
            overDraw.setPercentValue(qtOverDrawDy.getBigDecimal("percent"));
            //舍入规则
            DynamicObject roundRule = qtOverDrawDy.getDynamicObject("roundrule");
            // The round rule and the att item references below are kept as ids only. Absent
            // references leave their setters uncalled.
            if (roundRule != null) {
                overDraw.setRoundRule(roundRule.getLong("id"));
            }
            //超出时长原始值
            DynamicObject oriAttItem = qtOverDrawDy.getDynamicObject("rawodvalue");
            if (oriAttItem != null) {
                overDraw.setOriOverAttItem(oriAttItem.getLong("id"));
            }
            //超出时长项目
            DynamicObject odvalue = qtOverDrawDy.getDynamicObject("odvalue");
            if (odvalue != null) {
                overDraw.setOverTimeAttItem(odvalue.getLong("id"));
            }
            //可用时长项目
            DynamicObject canodvalue = qtOverDrawDy.getDynamicObject("canodvalue");
            if (canodvalue != null) {
                overDraw.setCanOdValue(canodvalue.getLong("id"));
            }

            // odinvalivalue is read like the other item references: the id only, with the setter
            // skipped when the reference is absent.
            DynamicObject odInvalidAttItme = qtOverDrawDy.getDynamicObject("odinvalivalue");
            if (odInvalidAttItme != null) {
                overDraw.setOdInvalidAttItme(odInvalidAttItme.getLong("id"));
            }
            qtOverDraws.add(overDraw);
        }
        return new TimeSeqAvailableBo<>(qtOverDraws);
    }

    /**
     * @Description
     * 调休使用配置-可用日期
     * @param useConfig
     * @param context
     * @return kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo<kd.wtc.wtes.business.model.rlqt.QTUseConfig>
     */
    private TimeSeqAvailableBo<QTUseConfig> buildQtUseConfig(DynamicObject useConfig, QTContext context) {
        if (useConfig == null) {
            return null;
        }
        // Used as a boid key, matching how buildQtContextByRule groups the use config history.
        long useConfigId = useConfig.getLong("id");
        List<DynamicObject> useConfigDys = context.getQtUseConfigs().get(useConfigId);
        if (useConfigDys == null || useConfigDys.isEmpty()) {
            return null;
        }
        List<QTUseConfig> qtUseConfigs = new ArrayList<>(useConfigDys.size());
        for (DynamicObject useConfigDy : useConfigDys) {
            // Dates are mapped to QTDateConfigTypeEnum and units to QTFloatUnitEnum through
            // getByType. Delays are read with getInt and the delay switches with getBoolean.
            QTUseConfig qtUseConfig = new QTUseConfig(InitHelper.getTimeSeqEntity(useConfigDy));
            //使用开始日期
            qtUseConfig.setUseStartDate(QTDateConfigTypeEnum.getByType(useConfigDy.getString("usestartdate")));
            //使用开始时延
            qtUseConfig.setStartDelay(useConfigDy.getBoolean("sdelay"));
            //开始顺延
            qtUseConfig.setsDelay(useConfigDy.getInt("startdelay"));
            //开始顺延单位
            qtUseConfig.setStartFloatUnit(QTFloatUnitEnum.getByType(useConfigDy.getString("startdelayunit")));
            //使用结束日期
            qtUseConfig.setUseEndDate(QTDateConfigTypeEnum.getByType(useConfigDy.getString("useenddate")));
            //使用结束时延
            qtUseConfig.setEndDelay(useConfigDy.getBoolean("edelay"));
            //结束顺延
            qtUseConfig.seteDelay(useConfigDy.getInt("enddelay"));
            //结束顺延单位
            qtUseConfig.setEndFloatUnit(QTFloatUnitEnum.getByType(useConfigDy.getString("enddelayunit")));
            //开始限制
            DynamicObject startLimitDy = useConfigDy.getDynamicObject("startlimit");
            // The start and end limits, the use duration and the freeze item are references stored
            // as ids. Missing ones are left unset.
            if (startLimitDy != null) {
                qtUseConfig.setStartLimit(startLimitDy.getLong("id"));
            }
            //结束限制
            DynamicObject endLimitDy = useConfigDy.getDynamicObject("endlimit");
            if (endLimitDy != null) {
                qtUseConfig.setEndLimit(endLimitDy.getLong("id"));
            }
            //使用时长
            DynamicObject useDuration = useConfigDy.getDynamicObject("useduration");
            if (useDuration != null) {
                qtUseConfig.setUseDuration(useDuration.getLong("id"));
            }
            //冻结计算项目
            DynamicObject freeze = useConfigDy.getDynamicObject("freeze");
            if (freeze != null) {
                qtUseConfig.setFreeze(freeze.getLong("id"));
            }
            qtUseConfigs.add(qtUseConfig);
        }
        return new TimeSeqAvailableBo<>(qtUseConfigs);
    }

    /**
     * Shared by the three rule-entry qualification fields and by generation config entry rows. All
     * of them look up the same limitConditions map, which is why buildQtContextByRule merges
     * qualification ids from both places before loading that map.
     */
    private TimeSeqAvailableBo<QTQualification> buildQTQualification(DynamicObject qualification, QTContext context) {
        if (qualification == null) {
            return null;
        }
        long limitId = qualification.getLong("id");
        List<DynamicObject> qualificationDys = context.getLimitConditions().get(limitId);
        if (qualificationDys == null || qualificationDys.isEmpty()) {
            return null;
        }
        List<QTQualification> qtQualifications = new ArrayList<>(qualificationDys.size());
        for (DynamicObject qualificationDy : qualificationDys) {
            // The condition string and the limit fields are copied as raw strings and decimals. No
            // condition parsing happens here.
            QTQualification qualify = new QTQualification(InitHelper.getTimeSeqEntity(qualificationDy));
            //条件字符串
            qualify.setConditionStr(qualificationDy.getString("conditionstr"));
            //考勤范围
            qualify.setInspectRang(qualificationDy.getString("inspectrangm"));
            //限制方式
            qualify.setLimitMethod(qualificationDy.getString("limitmethodm"));
            //限制百分比
            qualify.setLimitPercent(qualificationDy.getBigDecimal("limitprecentgm"));
            //限制数量
            qualify.setLimitQuatity(qualificationDy.getBigDecimal("limitquatitym"));
            //取值方式
            qualify.setQualityType(qualificationDy.getString("qualitytypem"));
            qtQualifications.add(qualify);
        }
        return new TimeSeqAvailableBo<>(qtQualifications);
    }

    /**
     * Builds every generation config version for the referenced boid. For each version, the QT
     * type is resolved to a full QTType from the context. The cycle set reference yields both its
     * own id and its cycrefdate id. The entry rows become QTGenConfigEntry objects.
     */
    private TimeSeqAvailableBo<QTGenConfig> buildQtGenConfig(DynamicObject genConfig, QTContext context) {
        if (genConfig == null) {
            return null;
        }
        Map<Long, List<DynamicObject>> qtGenConfigs = context.getQtGenConfigs();
        List<DynamicObject> qtGenConfigDys = qtGenConfigs.get(genConfig.getLong("id"));
        if (qtGenConfigDys == null || qtGenConfigDys.isEmpty()) {
            return null;
        }
        List<QTGenConfig> qtGenConfigList = new ArrayList<>(qtGenConfigDys.size());
        for (DynamicObject qtGenConfigDy : qtGenConfigDys) {
            QTGenConfig qtGenConfig = new QTGenConfig(InitHelper.getTimeSeqEntity(qtGenConfigDy));
            //按条件转换
            qtGenConfig.setConvertByCondition(QTConvertEnum.getByType(qtGenConfigDy.getString("conditionconvert")));
            //调休类型
            DynamicObject qtType = qtGenConfigDy.getDynamicObject(QT_TYPE);
            if (qtType != null) {
                long qtTypeId = qtType.getLong("id");
                // buildQtType returns null when the type was not loaded, in which case the QT type
                // is set to null.
                qtGenConfig.setQtType(buildQtType(qtTypeId, context));
            }
            //周期集和参考日期
            DynamicObject cycSet = qtGenConfigDy.getDynamicObject("cycset");
            if (cycSet != null) {
                long cycSetId = cycSet.getLong("id");
                qtGenConfig.setCycSet(cycSetId);
                // The reference date id is read through the cycle set object, not from the
                // generation config row.
                qtGenConfig.setCycDateSet(cycSet.getLong("cycrefdate.id"));
            }
            //跨组织计算和转换时间
            qtGenConfig.setTransferOrg(qtGenConfigDy.getBoolean("transferorg"));
            // The cross-organisation and conversion settings are copied as raw strings and
            // booleans or mapped through their enums' getByType.
            qtGenConfig.setCrossMangOrg(qtGenConfigDy.getString("transfermangorg"));
            qtGenConfig.setConvertByOrg(QTConvertEnum.getByType(qtGenConfigDy.getString("convert")));
            qtGenConfig.setConverTime(QTConverTimeEnum.getByType(qtGenConfigDy.getString("convertime")));
            qtGenConfig.setGenCondition(qtGenConfigDy.getBoolean("gencondition"));
            qtGenConfig.setConvertByCondition(QTConvertEnum.getByType(qtGenConfigDy.getString("conditionconvert")));
            //生成明细
            qtGenConfig.setQtGenConfigEntries(buildGenConfigEntry(qtGenConfigDy, context));
            qtGenConfig.setGenDetails(qtGenConfigDy.getBoolean("isgendetails"));
            qtGenConfig.setNoGenBeforeDate(qtGenConfigDy.getString("nogenbeforedate"));
            qtGenConfig.setSettlement(qtGenConfigDy.getString("settlement"));
            qtGenConfig.setCrossStartDay(qtGenConfigDy.getString("crossstartday"));
            qtGenConfig.setInstallmentIssue(qtGenConfigDy.getString("installmentissue"));
            qtGenConfig.setInstallmentIssueDate(qtGenConfigDy.getString("installmentissuedate"));
            qtGenConfig.setInstallmentFullIssue(qtGenConfigDy.getBigDecimal("installmentfullissue"));
            qtGenConfigList.add(qtGenConfig);
        }
        return new TimeSeqAvailableBo<>(qtGenConfigList);
    }

    /**
     * Each entry row becomes one QTGenConfigEntry in row order. A missing or empty collection
     * gives an empty list and a debug message naming the config id.
     */
    private List<QTGenConfigEntry> buildGenConfigEntry(DynamicObject qtGenConfigDy, QTContext context) {
        DynamicObjectCollection genConfigEntryDy = qtGenConfigDy.getDynamicObjectCollection("entryentity");
        if (genConfigEntryDy == null || genConfigEntryDy.isEmpty()) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("why qtGenConfigEntry is empty? qtRuleId is {}", qtGenConfigDy.getLong("id"));
            }
            return Collections.emptyList();
        }
        List<QTGenConfigEntry> configEntries = new ArrayList<>(genConfigEntryDy.size());
        for (DynamicObject row : genConfigEntryDy) {
            QTGenConfigEntry configEntry = new QTGenConfigEntry();
            DynamicObject target = row.getDynamicObject("attitem");
            if (target != null) {
                configEntry.setAttItem(target.getLong("id"));
            }
            configEntry.setEntryBoId(row.getLong("entryboid"));
            configEntry.setConditionFilter(row.getString("conditionfilter"));
            // itemvalue takes precedence, and value is read only when itemvalue is null. For
            // example, itemvalue 8 with value 4 gives 8; itemvalue null with value 4 gives 4; both
            // null gives null.
            BigDecimal value = row.getBigDecimal("itemvalue") != null ? row.getBigDecimal("itemvalue") : row.getBigDecimal("value");
            configEntry.setValue(value);
            // target is reused for each reference, but every reassignment is checked before use,
            // so a missing reference never carries over an id from the previous field.
            target = row.getDynamicObject("roundrule");
            if (target != null) {
                configEntry.setRoundRule(target.getLong("id"));
            }
            target = row.getDynamicObject("maxattitem");
            if (target != null) {
                configEntry.setMaxAttItem(target.getLong("id"));
            }
            target = row.getDynamicObject("resultattitem");
            if (target != null) {
                configEntry.setResultAttItem(target.getLong("id"));
            }
            target = row.getDynamicObject("enjoyattitem");
            if (target != null) {
                configEntry.setEnjoyAttItem(target.getLong("id"));
            }
            target = row.getDynamicObject("usableattitem");
            if (target != null) {
                configEntry.setUsableAttItem(target.getLong("id"));
            }
            // A qualification reference is expanded into a full time sequence here. This relies on
            // buildQtContextByRule having added entry-row qualification ids to the limit-condition
            // set before loading that set.
            target = row.getDynamicObject("qualification");
            if (target != null) {
                configEntry.setQtQualification(buildQTQualification(target, context));
            }
            // The percent, round priority and grant rule are read straight from the row. The
            // priority is mapped via QTRoundPriorityEnum.getByType.
            configEntry.setPercent(row.getBigDecimal("percent"));
            configEntry.setRoundPriority(QTRoundPriorityEnum.getByType(row.getString("roundpriority")));
            configEntry.setGrantRule(row.getString("grantrule"));
            configEntries.add(configEntry);
        }
        return configEntries;
    }

    /**
     * Types are loaded without history and grouped by id, so the first record is the only one.
     * Returns null when the id was not in the loaded map.
     */
    private QTType buildQtType(long qtTypeId, QTContext context) {
        List<DynamicObject> qtTypes = context.getQtTypes().get(qtTypeId);
        if (qtTypes == null || qtTypes.isEmpty()) {
            return null;
        }
        DynamicObject qtTypeDy = qtTypes.get(0);
        QTType qtType = new QTType(qtTypeDy.getLong("id"), qtTypeDy.getString("number"));
        qtType.setName(qtTypeDy.getString("name"));
        qtType.setUnit(QTUnitEnum.getByType(qtTypeDy.getString("unit")));
        qtType.setqTGenTypeEnum(QTGenTypeEnum.getByType(qtTypeDy.getString("gentype")));
        return qtType;
    }

    /**
     * Loads everything the rule builders need, in a fixed order. Rule versions come first. Then
     * the ids they reference are gathered in one pass. Then each referenced config type is queried
     * once with an in filter. Generation configs must load before limit conditions, because their
     * entry rows add qualification ids to the same set. History-backed types are read for the
     * request's date range and grouped by boid. Types, inconversions and turnover conversions are
     * read directly and grouped by id.
     */
    public void buildQtContextByRule(Set<Long> ruleIdList, InitParam initRequest, QTContext context) {
        LocalDate startDate = initRequest.getStartDate();
        LocalDate endDate = initRequest.getEndDate();
        // The range is also stored on the context, converted from LocalDate to Date by
        // WTCDateUtils.
        context.setStartDate(WTCDateUtils.toDate(startDate));
        context.setEndDate(WTCDateUtils.toDate(endDate));
        // 调休规则
        DynamicObject[] vaRuleHisList = InitHelper.getHisDyArr("wtp_qtrule", ruleIdList, startDate, endDate);
        // Grouping by boid puts all versions of one rule into one list. buildQtRuleByRuleId looks
        // rules up by this key.
        Map<Long, List<DynamicObject>> ruleHisListMap = Arrays.stream(vaRuleHisList).collect(
                Collectors.groupingBy(info -> info.getLong("boid")));
        context.setRuleHisListMap(ruleHisListMap);
        // One id set per referenced config type. The sets drop duplicates, so a record shared by
        // many rule versions or entry rows is queried only once.
        Set<Long> qtTypes = new HashSet<>(16);
        Set<Long> qtGenConfigs = new HashSet<>(16);
        Set<Long> limitConditions = new HashSet<>(16);
        Set<Long> qtUseConfigs = new HashSet<>(16);
        Set<Long> qtOverConfigs = new HashSet<>(16);
        Set<Long> qtCarryDownConfigs = new HashSet<>(16);
        Set<Long> inConvert = new HashSet<>(16);
        Set<Long> toConvert = new HashSet<>(16);
        for (DynamicObject dynamicObject : vaRuleHisList) {
            DynamicObjectCollection dynamicObjectCollection = dynamicObject.getDynamicObjectCollection("entryentity");
            if (dynamicObjectCollection != null) {
                for (DynamicObject dy : dynamicObjectCollection) {
                    // Type ids come both from the rule entry row here and from the generation
                    // config reference below. Both go into one set, so each type is loaded once.
                    DynamicObject value = dy.getDynamicObject(QT_TYPE);
                    if (value != null) {
                        qtTypes.add(value.getLong("id"));
                    }
                    value = dy.getDynamicObject("qtgenconfig");
                    if (value != null) {
                        qtGenConfigs.add(value.getLong("id"));
                        // The type id is read through the generation config reference as it
                        // appears on the rule row, before the generation config itself is loaded.
                        qtTypes.add(value.getLong("qttype.id"));
                    }
                    value = dy.getDynamicObject("qtuseconfig");
                    if (value != null) {
                        qtUseConfigs.add(value.getLong("id"));
                    }
                    // useqc, overqc and carryqc all feed limitConditions, because all three
                    // resolve through one map.
                    value = dy.getDynamicObject("useqc");
                    if (value != null) {
                        limitConditions.add(value.getLong("id"));
                    }
                    value = dy.getDynamicObject("qtoverdraw");
                    if (value != null) {
                        qtOverConfigs.add(value.getLong("id"));
                    }
                    value = dy.getDynamicObject("overqc");
                    if (value != null) {
                        limitConditions.add(value.getLong("id"));
                    }
                    value = dy.getDynamicObject("qtcarrydown");
                    if (value != null) {
                        qtCarryDownConfigs.add(value.getLong("id"));
                    }
                    value = dy.getDynamicObject("carryqc");
                    if (value != null) {
                        limitConditions.add(value.getLong("id"));
                    }
                    value = dy.getDynamicObject("inconvert");
                    if (value != null) {
                        inConvert.add(value.getLong("id"));
                    }
                    value = dy.getDynamicObject("toconvert");
                    if (value != null) {
                        toConvert.add(value.getLong("id"));
                    }
                }
            }

        }
        //调休类型信息
        if (!qtTypes.isEmpty()) {
            // Each block runs only when its set is non-empty, so the matching context map stays
            // unset when no rule references that type.
            DynamicObject[] qtTypeArr = new HRBaseServiceHelper("wtp_qttype")
                    .loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", qtTypes)});
            context.setQtTypes(Arrays.stream(qtTypeArr).collect(Collectors.groupingBy(info -> info.getLong("id"))));
        }

        // 调休生成配置
        if (!qtGenConfigs.isEmpty()) {
            // Generation configs are history records for the date range, so several versions of
            // one boid can be loaded here.
            DynamicObject[] genConfigArr = InitHelper.getHisDyArr("wtp_qtgenconfig", qtGenConfigs, startDate, endDate);
            context.setQtGenConfigs(Arrays.stream(genConfigArr).collect(Collectors.groupingBy(info -> info.getLong("boid"))));
            // 分录上引用的资格条件
            if (genConfigArr != null) {
                for (int index = 0; index < genConfigArr.length; index++) {
                    DynamicObject dynamicObject = genConfigArr[index];
                    // Adds the qualification ids from every generation config version's entry
                    // rows. This must run before the limit-condition query so that those
                    // qualifications are loaded too.
                    Set<Long> qualificationIds =
                            dynamicObject.getDynamicObjectCollection("entryentity").stream().filter(dy1 -> dy1.getDynamicObject("qualification") != null)
                                    .map(dy1 -> dy1.getDynamicObject("qualification").getLong("id")).collect(Collectors.toSet());
                    limitConditions.addAll(qualificationIds);
                }
            }
        }
        // 调休使用限制条件
        if (!limitConditions.isEmpty()) {
            // One query covers rule-level qualifications and generation entry qualifications
            // together.
            DynamicObject[] limitConditionArr =
                    InitHelper.getHisDyArr("wtp_qtqualification", limitConditions, startDate, endDate);
            context.setLimitConditions(Arrays.stream(limitConditionArr).collect(Collectors.groupingBy(info -> info.getLong("boid"))));
        }

        // 调休使用配置
        if (!qtUseConfigs.isEmpty()) {
            // Use configs, overdraw configs and carry-down configs are each loaded with history
            // for the range and grouped by boid, matching the lookups in their builders.
            DynamicObject[] qtUseConfigArr = InitHelper.getHisDyArr("wtp_qtuseconfig", qtUseConfigs, startDate, endDate);
            context.setQtUseConfigs(Arrays.stream(qtUseConfigArr).collect(Collectors.groupingBy(info -> info.getLong("boid"))));
        }

        // 调休超出配置
        if (!qtOverConfigs.isEmpty()) {
            DynamicObject[] qtOverConfigArr = InitHelper.getHisDyArr("wtp_qtoverdraw", qtOverConfigs, startDate, endDate);
            context.setQtOverConfigs(Arrays.stream(qtOverConfigArr).collect(Collectors.groupingBy(info -> info.getLong("boid"))));
        }

        // 调休结转配置
        if (!qtCarryDownConfigs.isEmpty()) {
            DynamicObject[] qtCarryDownConfigArr =
                    InitHelper.getHisDyArr("wtp_qtcarrydown", qtCarryDownConfigs, startDate, endDate);
            context.setQtCarryDownConfigs(Arrays.stream(qtCarryDownConfigArr).collect(Collectors.groupingBy(info -> info.getLong("boid"))));
        }
        //内转换数据
        if (!inConvert.isEmpty()) {
            // This is not a history query: records are matched on id, so this map and the turnover
            // conversion map are keyed by id rather than boid.
            DynamicObject[] inConvertArr = new HRBaseServiceHelper("wtp_qtinconversion")
                    .loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", inConvert)});
            context.setInConvert(Arrays.stream(inConvertArr).collect(Collectors.groupingBy(info -> info.getLong("id"))));
        }
        //离职转换数据
        if (!toConvert.isEmpty()) {
            DynamicObject[] toConvertArr = new HRBaseServiceHelper("wtp_qtturnoverconver")
                    .loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", toConvert)});
            context.setToConvert(Arrays.stream(toConvertArr).collect(Collectors.groupingBy(info -> info.getLong("id"))));
        }
    }

    /**
     * Loads the scheme versions for the given ids within the request's range and groups them by
     * boid. Only the rule ids referenced by those versions drive the second loading stage. When no
     * rule is referenced, the rule stage is skipped and the context holds no rule data.
     */
    private QTContext buildQtContext(Set<Long> fileEntryIds, InitParam initRequest) {
        QTContext context = new QTContext();
        LocalDate startDate = initRequest.getStartDate();
        LocalDate endDate = initRequest.getEndDate();
        // 调休方案
        DynamicObject[] qtPlanList = InitHelper.getHisDyArr("wtp_qtscheme", fileEntryIds, startDate, endDate);
        // The plan map is set only for a non-empty array. When nothing falls in the range it stays
        // unset, and buildQtPlans returns an empty map.
        if (qtPlanList.length != 0) {
            Map<Long, List<DynamicObject>> planMap = Arrays.stream(qtPlanList).collect(
                    Collectors.groupingBy(dy -> dy.getLong("boid")));
            context.setPlanMap(planMap);
        }
        // Rule ids are collected from all versions, so a rule referenced only by an older version
        // within the range is still loaded.
        Set<Long> ruleIdList = getRuleIdList(qtPlanList);
        if (!ruleIdList.isEmpty()) {
            buildQtContextByRule(ruleIdList, initRequest, context);
        }
        return context;
    }

    /**
     * Returns the distinct rule ids referenced by the scheme versions. Versions without a rule are
     * skipped, and an empty array yields an empty set.
     */
    private Set<Long> getRuleIdList(DynamicObject[] qtPlanHisList) {
        Set<Long> ruleIdList = Sets.newHashSetWithExpectedSize(16);
        for (DynamicObject qtPlanHis : qtPlanHisList) {
            DynamicObject qtRule = qtPlanHis.getDynamicObject("rule");
            if (Objects.nonNull(qtRule)) {
                ruleIdList.add(qtRule.getLong("id"));
            }
        }
        return ruleIdList;
    }

}
