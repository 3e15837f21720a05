/*
 * Static helpers for supplement-card plans and rules. getRule and buildAdConfigPackage turn stored
 * history rows into AdRulePackage versions, each carrying an AdConfigPackage with its count
 * limits. getAdConfigPackage later reads the plan from the current attendance file for the chain
 * date, then either takes the plan's own rule version or asks the rule engine for one.
 * getTimeScopeRange maps scope codes A, B and C to week, month or personal attendance-period
 * windows. getDefaultMaxTimeScopeRange merges those windows into one span for loading punch data,
 * which getCardDataOfPerson then reads back per person.
 */
package kd.wtc.wtes.business.model.util;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.model.ruleengine.PolicyResult;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.model.RuleEngineEnum;
import kd.wtc.wtes.business.model.rlad.AdCalcData;
import kd.wtc.wtes.business.model.rlad.AdCalcDataModel;
import kd.wtc.wtes.business.model.rlad.AdConfigDetailPackage;
import kd.wtc.wtes.business.model.rlad.AdConfigPackage;
import kd.wtc.wtes.business.model.rlad.AdPlanPackage;
import kd.wtc.wtes.business.model.rlad.AdRulePackage;
import kd.wtc.wtes.business.ruleengine.RuleEngineMetaData;
import kd.wtc.wtes.business.ruleengine.RuleEngineService;
import kd.wtc.wtes.business.ruleengine.RuleParam;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtes.business.util.TimeSeqEntityGenerateUtils;
import kd.wtc.wtes.common.util.CollectionUtils;

public class AdEntityUtils {
    private static final Log LOG = LogFactory.getLog(AdEntityUtils.class);
    /**
     * Every scope code that getTimeScopeRange handles. getDefaultMaxTimeScopeRange walks all
     * three, so its span covers whichever code a rule uses.
     */
    private static final List<String> TIMESCOPE_LIST = Lists.newArrayList("A", "B", "C");

    /**
     * Returns null when the current file has no plan on the chain date, when no rule version is
     * found, or when the rule found has no config.
     */
    public static AdConfigPackage getAdConfigPackage(TieContextStd context) {
        LocalDate chainDate = context.getChainDate();
        AttFileModel attFileModel = ContextUtil.getCurrentAttFile(context);
        AdPlanPackage adPlanPackage = attFileModel.getAdPlanPackage(chainDate);
        if (adPlanPackage != null) {
            AdRulePackage adRulePackage = null;
            // A direct plan carries its own time-sequenced rules and picks the version valid on
            // the chain date. Otherwise the rule engine chooses the rule.
            if (adPlanPackage.isDirectRule()) {
                TimeSeqAvailableBo<AdRulePackage> rule = adPlanPackage.getRule();
                if (rule != null) {
                    adRulePackage = rule.getVersionByDate(chainDate);
                }
            } else {
                adRulePackage = getRuleEngineConfig(context, chainDate, adPlanPackage);
            }

            if (adRulePackage != null) {
                AdConfigPackage adConfigPackage = adRulePackage.getAdConfigPackage();
                return adConfigPackage;
            }
        }
        return null;
    }

    /**
     * Builds one AdRulePackage per history row of the given rule id, each with its own
     * time-sequence info. A missing or empty list gives an empty TimeSeqAvailableBo rather than
     * null.
     */
    public static TimeSeqAvailableBo<AdRulePackage> getRule(Long ruleBoId, Map<Long, List<DynamicObject>> ruleHisMap) {
        List<DynamicObject> ruleHisList = ruleHisMap.get(ruleBoId);
        if (CollectionUtils.isEmpty(ruleHisList)) {
            LOG.debug("AdEntityUtils.getRule ruleHisList is empty,ruleBoId:{}", ruleBoId);
            return new TimeSeqAvailableBo();
        }

        List<AdRulePackage> adRulePackageList = new ArrayList<>(ruleHisList.size());
        for (DynamicObject ruleDy : ruleHisList) {
            DynamicObject countSet = ruleDy.getDynamicObject("countset");
            TimeSeqInfoImpl timeSeqEntity = TimeSeqEntityGenerateUtils.getTimeSeqEntity(ruleDy);
            AdConfigPackage adConfigPackage = null;
            // A row without a countset keeps a null config, and getAdConfigPackage then returns
            // null for it.
            if (countSet != null) {
                adConfigPackage = buildAdConfigPackage(countSet);
            }
            AdRulePackage adRulePackage = new AdRulePackage(timeSeqEntity, adConfigPackage);
            adRulePackageList.add(adRulePackage);
        }

        return new TimeSeqAvailableBo(adRulePackageList);
    }

    /**
     * Copies one count-setting object into an AdConfigPackage. Limit type A fills a single by-card
     * detail from the header fields. Any other limit type, including null, reads one detail per
     * entryentity row, keyed by reason and taken from the enti-prefixed fields.
     */
    private static AdConfigPackage buildAdConfigPackage(DynamicObject countSet) {
        AdConfigPackage adConfigPackage = new AdConfigPackage();
        long id = countSet.getLong("id");
        String number = countSet.getString("number");
        adConfigPackage.setId(id);
        adConfigPackage.setNumber(number);
        String limitType = countSet.getString("limittype");
        adConfigPackage.setLimitType(limitType);
        if ("A".equals(limitType)) {
            AdConfigDetailPackage adConfigDetailPackage = new AdConfigDetailPackage();
            adConfigDetailPackage.setCount(countSet.getInt("count"));
            adConfigDetailPackage.setAttItemId(WTCDynamicObjectUtils.getBaseDataId(countSet, "attitem"));
            // allowabove is stored as text. Only the string 1 turns it on; any other value,
            // including null, means false.
            adConfigDetailPackage.setAllowAbove("1".equals(countSet.getString("allowabove")));
            adConfigDetailPackage.setAboveCount(countSet.getInt("abovecount"));
            adConfigDetailPackage.setAboveAttItemId(WTCDynamicObjectUtils.getBaseDataId(countSet, "aboveattitem"));
            String timeScope = countSet.getString("countsco");
            adConfigDetailPackage.setTimeScope(timeScope);
            adConfigPackage.setAdConfigByCardPackage(adConfigDetailPackage);
        } else {
            DynamicObjectCollection byReasonColl = countSet.getDynamicObjectCollection("entryentity");
            List<AdConfigDetailPackage> adConfigDetailPackages = new ArrayList<>(byReasonColl.size());
            // Each row becomes one detail, and the list keeps the rows' order.
            for (DynamicObject byReason : byReasonColl) {
                AdConfigDetailPackage adConfigDetailPackage = new AdConfigDetailPackage();
                adConfigDetailPackage.setReasonId(WTCDynamicObjectUtils.getBaseDataId(byReason, "reason"));
                adConfigDetailPackage.setCount(byReason.getInt("enticount"));
                adConfigDetailPackage.setAttItemId(WTCDynamicObjectUtils.getBaseDataId(byReason, "entiattitem"));
                adConfigDetailPackage.setAllowAbove("1".equals(byReason.getString("entiallowabove")));
                adConfigDetailPackage.setAboveCount(byReason.getInt("entiabovecount"));
                adConfigDetailPackage.setAboveAttItemId(WTCDynamicObjectUtils.getBaseDataId(byReason, "entiaboveattitem"));
                String timeScope = byReason.getString("enticountsco");
                adConfigDetailPackage.setTimeScope(timeScope);
                adConfigDetailPackages.add(adConfigDetailPackage);
            }
            adConfigPackage.setAdConfigByReasonPackageList(adConfigDetailPackages);
        }
        return adConfigPackage;
    }

    /**
     * Maps a scope code to the window around inDate. A is the Monday-to-Sunday week, B is the
     * calendar month, and C is the person's attendance period that contains inDate. An unknown
     * code, or C with no matching period, gives a tuple of two nulls. A null code throws
     * NullPointerException from the switch.
     */
    public static Tuple<LocalDate, LocalDate> getTimeScopeRange(String timeScope, long employeeId, LocalDate inDate, AttPeriodTable attPeriodTable) {
        LocalDate begin = null;
        LocalDate end = null;
        switch (timeScope) {
            case "A":
                // For example, a Wednesday gives the Monday two days earlier and the Sunday four
                // days later; a Monday or a Sunday is its own bound.
                begin = inDate.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
                end = inDate.with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY));
                break;
            case "B":
                // For example, any day in a 30-day month gives day 1 to day 30 of that month.
                begin = inDate.with(TemporalAdjusters.firstDayOfMonth());
                end = inDate.with(TemporalAdjusters.lastDayOfMonth());
                break;
            case "C":
                // With no period for that person and date, both bounds stay null.
                Optional<PerAttPeriod> perAttPeriodByAttEmployeeIdAndDate = attPeriodTable.getPerAttPeriodByAttPersonIdAndDate(employeeId, inDate);
                if (perAttPeriodByAttEmployeeIdAndDate.isPresent()) {
                    PerAttPeriod perAttPeriod = perAttPeriodByAttEmployeeIdAndDate.get();
                    begin = WTCDateUtils.toLocalDate(perAttPeriod.getPerAttBeginDate());
                    end = WTCDateUtils.toLocalDate(perAttPeriod.getPerAttEndDate());
                }
                break;
        }
        return new Tuple<>(begin, end);
    }

    /**
     * 获取日期区间查询打卡范围
     * 
     * @return Tuple<LocalDate, LocalDate>
     */
    public static Tuple<LocalDate, LocalDate> getDefaultMaxTimeScopeRange(InitParam initRequest) {

        // Takes the earliest and the latest of all window bounds. These are found for every
        // person, at both the start date and the end date, for all three scope codes, so one punch
        // query covers any window a rule may count over.
        LocalDate startDate = initRequest.getStartDate();
        LocalDate endDate = initRequest.getEndDate();
        List<Long> employeeIds = initRequest.getAttPersonIds();
        // Reads the period table from the init params under ATT_PERIOD; scope C looks periods up
        // in it.
        AttPeriodTable attPeriodTable = (AttPeriodTable)initRequest.getInitParams().get("ATT_PERIOD");
        // Only the extreme bounds matter, so the set drops duplicates such as a month start shared
        // by many people.
        Set<LocalDate> timeScopeRangeDateSet = Sets.newHashSetWithExpectedSize(employeeIds.size());
        for (Long employeeId : employeeIds) {
            for (String timeScope : TIMESCOPE_LIST) {
                Tuple<LocalDate, LocalDate> timeScopeRangeStart = getTimeScopeRange(timeScope, employeeId, startDate, attPeriodTable);
                LocalDate beginScopeRangeStart = timeScopeRangeStart.getKey();
                LocalDate endScopeRangeStart = timeScopeRangeStart.getValue();
                // A window is added only when both of its bounds exist, so scope C with no period
                // adds nothing.
                if (beginScopeRangeStart != null && endScopeRangeStart != null) {
                    timeScopeRangeDateSet.add(beginScopeRangeStart);
                    timeScopeRangeDateSet.add(endScopeRangeStart);
                }
                // The end date's windows can reach past the start date's windows. For example, a
                // range that ends on a Wednesday stretches to that week's Sunday.
                Tuple<LocalDate, LocalDate> timeScopeRangeEnd = getTimeScopeRange(timeScope, employeeId, endDate, attPeriodTable);
                LocalDate beginTimeScopeRangeEnd = timeScopeRangeEnd.getKey();
                LocalDate endTimeScopeRangeEnd = timeScopeRangeEnd.getValue();
                if (beginTimeScopeRangeEnd != null && endTimeScopeRangeEnd != null) {
                    timeScopeRangeDateSet.add(beginTimeScopeRangeEnd);
                    timeScopeRangeDateSet.add(endTimeScopeRangeEnd);
                }
            }
        }
        // A and B always give bounds, so the set is empty only when there are no persons; then
        // null is returned.
        if (CollectionUtils.isNotEmpty(timeScopeRangeDateSet)) {
            // Sorting puts the earliest bound first and the latest last.
            List<LocalDate> collect = timeScopeRangeDateSet.stream().sorted().collect(Collectors.toList());
            LocalDate begin = collect.get(0);
            LocalDate end = collect.get(collect.size() - 1);
            return new Tuple<>(begin, end);
        }
        return null;
    }

    /**
     * Asks the rule engine with the supplement-card scene and this plan's id, collects the rule
     * ids tagged rule, and maps each id to its version valid on the date. Returns null when there
     * is no id or no valid version. Throws KDBizException when more than one version remains,
     * because a plan may return only one rule.
     */
    private static AdRulePackage getRuleEngineConfig(TieContextStd context, LocalDate localDate, AdPlanPackage adPlanPackage) {
        RuleParam ruleParam =
            new RuleParam(RuleEngineEnum.ad.getSceneNumber(), RuleEngineEnum.ad.getBizApp(), adPlanPackage.getId());
        ruleParam.setScenePlanName(RuleEngineEnum.ad.getScenePlanName());
        List<PolicyResult> policyResults = RuleEngineService.callRuleEngine(ruleParam, context);
        LOG.debug("匹配的规则引擎结果{}", policyResults);

        String rule = "rule";
        Set<Long> ids = RuleEngineService.getRuleIdsByTag(policyResults, rule);
        RuleEngineMetaData ruleEngineMetaData = ContextUtil.getRuleEngineMetaData(context);
        if (CollectionUtils.isEmpty(ids)) {
            LOG.warn("adrule is empty");
            return null;
        }

        // Each id is looked up in the context's rule metadata and cast to a TimeSeqBo of
        // AdRulePackage. Ids with no version on the date drop out before the count is checked.
        List<AdRulePackage> adRulePackageList = ids.stream().map(
            id -> ((TimeSeqBo<AdRulePackage>)ruleEngineMetaData.getBizRuleById(id)).getVersionByDate(localDate))
            .filter(Objects::nonNull).collect(Collectors.toList());

        if (CollectionUtils.isEmpty(adRulePackageList)) {
            LOG.debug("adrulepackage is empty");
            return null;
        }

        if (adRulePackageList.size() > 1) {
            throw new KDBizException(
                ResManager.loadKDString("补签方案里的规则引擎只能配置一个规则返回。", "AdEntityUtils_0", "wtc-wtes-business", new Object[0]));
        }

        return adRulePackageList.get(0);
    }

    /**
     * Queries the bill system parameter on every call. Any value other than 2, including null,
     * gives false.
     */
    public static boolean isCountByOriginalCard() {
        String supCountCalType = SystemParamQueryUtil.getBillSystemParam().getSupCountCalType();
        // 参数值为 2 时按原始打卡计数
        return "2".equals(supCountCalType);
    }

    /**
     * Returns one person's card data, keyed by date, from the PUNCHCARD_DATA init param. A missing
     * model or an empty outer map gives an empty map. A person absent from a non-empty map gives
     * null, because the map lookup is returned as is.
     */
    public static Map<LocalDate, List<AdCalcData>> getCardDataOfPerson(TieContextStd context, long employeeId) {
        Map<LocalDate, List<AdCalcData>> byDataCardMap = new HashMap<>(0);
        AdCalcDataModel adCalcDataModel = (AdCalcDataModel)context.getInitParam("PUNCHCARD_DATA");
        if (adCalcDataModel != null) {
            Map<Long, Map<LocalDate, List<AdCalcData>>> adCalcDataMap = adCalcDataModel.getAdCalcDataMap();
            if (CollectionUtils.isNotEmpty(adCalcDataMap)) {
                byDataCardMap = adCalcDataMap.get(employeeId);
            }
        }
        return byDataCardMap;
    }

}
