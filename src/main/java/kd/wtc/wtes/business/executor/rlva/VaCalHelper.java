/*
 * Builds time-sequenced vacation rule packages from loaded history records, then picks the rule
 * version that applies on a calculation day. getPlanHisList wraps each plan history in a
 * VaAttPackage and attaches its rule versions through dealOneRule. Each rule history's entry rows
 * become calculation rules, with base-set and deduction-rule versions nested in from the f7Maps
 * lookup under the keys "vabasesetid" and "deductrule". getF7IdMaps gathers the ids that such a
 * lookup needs, and getHisDyArr loads history rows for a set of ids and a date range. At
 * calculation time getVaRule takes the version valid on the chain date, or asks the rule engine
 * when the rule way is "2".
 */
package kd.wtc.wtes.business.executor.rlva;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.KDDateUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.ruleengine.PolicyResult;
import kd.hr.hbp.common.model.ruleengine.RuleResult;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.ArrayUtils;
import kd.wtc.wtbs.common.util.third.util.MapUtils;
import kd.wtc.wtes.business.core.TieEngineErrorCodes;
import kd.wtc.wtes.business.model.RuleEngineEnum;
import kd.wtc.wtes.business.model.VaAttPackage;
import kd.wtc.wtes.business.model.access.AccessDto;
import kd.wtc.wtes.business.model.rlva.DeductionRulePackage;
import kd.wtc.wtes.business.model.rlva.OverlapCalRule;
import kd.wtc.wtes.business.model.rlva.VaBaseSetPackage;
import kd.wtc.wtes.business.model.rlva.VaCalculateRule;
import kd.wtc.wtes.business.model.rlva.VaRulePackage;
import kd.wtc.wtes.business.ruleengine.RuleEngineMetaData;
import kd.wtc.wtes.business.ruleengine.RuleEngineService;
import kd.wtc.wtes.business.ruleengine.RuleParam;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtes.business.util.TimeSeqEntityGenerateUtils;
import kd.wtc.wtes.common.lang.WtesException;
import kd.wtc.wtes.common.util.CollectionUtils;

public class VaCalHelper {

    private static final Log LOG = LogFactory.getLog(VaCalHelper.class);

    /**
     * Output keeps the input order and has one package per plan history. The rule way is looked up
     * by the plan history's own id, and a missing entry gives null. Only plans whose rule way is
     * not "2" and that reference a varule get rule versions here. Rule-way "2" packages are left
     * without a rule because getVaRule resolves them through the rule engine.
     */
    public static List<VaAttPackage> getPlanHisList(List<DynamicObject> ofCurrPlanHisList,
            Map<Long, List<DynamicObject>> ruleHisListMap, Map<Long, String> ruleSetMap,
            Map<String, Map<Long,List<DynamicObject>>> f7Maps) {
        List<VaAttPackage> planHisList = Lists
                .newArrayListWithExpectedSize(ofCurrPlanHisList.size());
        for (DynamicObject planHis : ofCurrPlanHisList){
            VaAttPackage vaAttPackage = new VaAttPackage(getTimeSeqEntity(planHis));
            String ruleWay =ruleSetMap.get(planHis.getLong("id"));
            vaAttPackage.setRuleWay(ruleWay);
            if (!HRStringUtils.equalsIgnoreCase("2", ruleWay) && planHis.get("varule") != null){
                DynamicObject vaRule = planHis.getDynamicObject("varule");
                TimeSeqAvailableBo<VaRulePackage> ruleBo = dealOneRule(ruleHisListMap, vaRule.getLong("id"),f7Maps);
                vaAttPackage.setVaRule(ruleBo);
            }
            planHisList.add(vaAttPackage);
        }

        return planHisList;
    }

    /**
     * Passes an empty lookup, so f7Maps.get returns null for both keys and the built calculation
     * rules get no base-set or deduction-rule versions.
     */
    @Deprecated
    public static TimeSeqAvailableBo<VaRulePackage> dealOneRule(
            Map<Long, List<DynamicObject>> ruleHisListMap, long ruleId) {
        return dealOneRule(ruleHisListMap,ruleId,Maps.newHashMapWithExpectedSize(16));
    }

    /**
     * Each history of the rule becomes one version, carrying its own time-sequence info and the
     * calculation rules built from its entry rows. An id with no histories gives an empty
     * TimeSeqAvailableBo, not null.
     */
    public static TimeSeqAvailableBo<VaRulePackage> dealOneRule(
            Map<Long, List<DynamicObject>> ruleHisListMap, long ruleId,Map<String, Map<Long,List<DynamicObject>>> f7Maps) {
        List<DynamicObject> vaRuleHisList = ruleHisListMap.getOrDefault(ruleId, new ArrayList<>());
        List<VaRulePackage> rulePackageList = new ArrayList<>(10);
        for (DynamicObject vaRuleHis : vaRuleHisList){
            TimeSeqInfoImpl timeSeqEntity = getTimeSeqEntity(vaRuleHis);
            long id = vaRuleHis.getLong("id");
            String number = vaRuleHis.getString("number");
            rulePackageList.add(new VaRulePackage(id, number).setTimeSeqEntity(timeSeqEntity)
                    .setVaCalculateRules(buildVaRule(vaRuleHis,f7Maps)));
        }

        return new TimeSeqAvailableBo(rulePackageList);
    }

    private static List<VaCalculateRule> buildVaRule(DynamicObject vaRuleHis,Map<String, Map<Long,List<DynamicObject>>> f7Maps) {
        DynamicObjectCollection calculateRules = vaRuleHis.getDynamicObjectCollection("entryentity");
        // Produces one VaCalculateRule per "entryentity" row, in row order; a history with no rows
        // yields an empty list.
        return calculateRules.stream().map(calculateRule->createCalCulRule(vaRuleHis,calculateRule,f7Maps)).collect(
                Collectors.toList());
    }

    /**
     * Id and number come from the parent rule history rather than the entry row, so every rule
     * built from one history shares them. Empty reference fields become 0 through
     * getValueIFNonNull. The limitscope string is handed both to setLimitJson and to
     * setLimitConditionDto.
     */
    private static VaCalculateRule createCalCulRule(DynamicObject vaRuleHis, DynamicObject dy,Map<String, Map<Long,List<DynamicObject>>> f7Maps) {
        Map<Long, List<DynamicObject>> vaBaseSetMap = f7Maps.get("vabasesetid");
        Map<Long, List<DynamicObject>> deductionRuleMap = f7Maps.get("deductrule");
        String condition = dy.getString("daterangecondition");
        // Parsed before anything is built, so a malformed date condition throws WtesException and
        // no rule is returned.
        AccessDto accessDto = getAccessDto(condition);
        long deductionRuleId= dy.getLong("deductrule.id");
        String limitScopeStr = dy.getString("limitscope");
        VaCalculateRule vaCalculateRule = (new VaCalculateRule())
                .setId((Long)vaRuleHis.getPkValue())
                .setNumber(vaRuleHis.getString("number"))
                .setOriginId(getValueIFNonNull(dy.getDynamicObject("vaitem")))
                .setVaTypeId(getValueIFNonNull(dy.getDynamicObject("vatype")))
                .setLimitJson(limitScopeStr)
                .setLimitConditionDto(limitScopeStr)
                .setDateRangeId(dy.getLong("basedataid"))
                .setDateConditionAccessDto(accessDto)
                .setResultId(getValueIFNonNull(dy.getDynamicObject("resultitem")))
                .setRoundAttId(getValueIFNonNull(dy.getDynamicObject("roundruleitem")))
                .setRoundRuleId(getValueIFNonNull(dy.getDynamicObject("roundrule")))
                .setDeductionRuleId(deductionRuleId)
                .setQuota(dy.getBoolean("isquota"))
                .setTimeByShiftItemId(dy.getLong("timebyshiftitem.id"))
                .setDisposable(dy.getBoolean("isdisposable"));
        long vaBaseSetId = dy.getLong("vabasesetid.id");
        // Base-set versions are attached only when the lookup holds entries. An id missing from a
        // non-empty lookup still gets an empty version sequence instead of none.
        if (MapUtils.isNotEmpty(vaBaseSetMap)){
            List<DynamicObject> vaBaseSetHisList = vaBaseSetMap.getOrDefault(vaBaseSetId, new ArrayList<>());
            vaCalculateRule.
                    setVaBaseSetPackageTimeSeqBo(dealOneBaseSet(vaBaseSetHisList));
        }

        // If this lookup was filled from getF7IdMaps, it holds only the deduction ids of quota
        // rows, so non-quota rows receive an empty sequence here.
        if (MapUtils.isNotEmpty(deductionRuleMap)) {
            List<DynamicObject> deductionRuleHisList = deductionRuleMap.getOrDefault(deductionRuleId, new ArrayList<>());
            vaCalculateRule.setVaDeductionRulePackageTimeSeqBo(dealOneDeductionRule(deductionRuleHisList));
        }

        return vaCalculateRule;
    }

    /**
     * Builds one version per base-set history, in the same way dealOneRule does for rules; an
     * empty list gives an empty sequence.
     */
    private static TimeSeqAvailableBo<VaBaseSetPackage> dealOneBaseSet(
            List<DynamicObject> vaBaseSetHisList) {
        List<VaBaseSetPackage> vaBaseSetPackageList = new ArrayList<>(10);
        for (DynamicObject vaBaseSetHis : vaBaseSetHisList){
            TimeSeqInfoImpl timeSeqEntity = getTimeSeqEntity(vaBaseSetHis);
            long id = vaBaseSetHis.getLong("id");
            String number = vaBaseSetHis.getString("number");
            VaBaseSetPackage vaBaseSetPackage = new VaBaseSetPackage(id, number);
            vaBaseSetPackage.setTimeSeqInfo(timeSeqEntity);
            vaBaseSetPackage.setHalfDayType(vaBaseSetHis.getString("halfdaytype"));
            vaBaseSetPackage.setTimeCalcType(vaBaseSetHis.getString("timecalctype"));
            vaBaseSetPackage.setContainOverTime(vaBaseSetHis.getBoolean("iscontainovertime"));
            vaBaseSetPackage.setOverlapCalRules(buildOverlapCalRule(vaBaseSetHis));
            vaBaseSetPackageList.add(vaBaseSetPackage);

        }
        return new TimeSeqAvailableBo(vaBaseSetPackageList);
    }

    private static List<OverlapCalRule> buildOverlapCalRule(
            DynamicObject vaBaseSetHis) {
        boolean isAllowOverlap = vaBaseSetHis.getBoolean("isallowoverlap");
        // Overlap rules are read only when overlap is allowed; otherwise an empty list is returned
        // even if "vatypeentry" has rows.
        if (isAllowOverlap){
            DynamicObjectCollection overlapCalRules = vaBaseSetHis.getDynamicObjectCollection("vatypeentry");
            return overlapCalRules.stream().map(overlapCalRule ->{
                OverlapCalRule rule = new OverlapCalRule();
                rule.setVaTypeId(overlapCalRule.getLong("vacationtype.id"));
                rule.setOverlapCalcRule(overlapCalRule.getString("overlapcalcrule"));
                return rule;
            }).collect(Collectors.toList());

        }
        return new ArrayList<>(0);
    }

    /**
     * Deduction-rule versions carry only id, number and time-sequence info; no other field of the
     * history is read.
     */
    private static TimeSeqAvailableBo<DeductionRulePackage>
    dealOneDeductionRule(
            List<DynamicObject> deductionRuleHisList) {
        List<DeductionRulePackage> vaBaseSetPackageList = new ArrayList<>(10);
        for (DynamicObject deductionRuleHis : deductionRuleHisList){
            TimeSeqInfoImpl timeSeqEntity = getTimeSeqEntity(deductionRuleHis);
            long id = deductionRuleHis.getLong("id");
            String number = deductionRuleHis.getString("number");
            DeductionRulePackage deductionRulePackage = new DeductionRulePackage(id, number);
            deductionRulePackage.setTimeSeqInfo(timeSeqEntity);
            vaBaseSetPackageList.add(deductionRulePackage);

        }
        return new TimeSeqAvailableBo(vaBaseSetPackageList);
    }

    /**
     * Unset references map to 0, the same value getHisDyArr drops from its id set, so 0 stands for
     * "none" across this code.
     */
    private static long getValueIFNonNull(DynamicObject target) {
        return target == null ? 0L : (Long) target.getPkValue();
    }

    /**
     * A null or empty condition yields null. A parse failure is logged and rethrown as
     * WtesException with the parameter-validation error code, so callers never receive a
     * half-built dto.
     */
    private static AccessDto getAccessDto(
            String condition) {
        AccessDto dateConditionAccessDto = null;
        if (HRStringUtils.isNotEmpty(condition)) {
            try {
                dateConditionAccessDto = SerializationUtils.fromJsonString(condition, AccessDto.class);
            } catch (Exception e) {
                LOG.warn("JsonProcessingException:", e.getMessage());
                throw new WtesException(TieEngineErrorCodes.getParamValidateErr(),
                        new Object[]{"JsonProcessingException"});
            }
        }
        return dateConditionAccessDto;
    }

    private static TimeSeqInfoImpl getTimeSeqEntity(DynamicObject entity) {
        return TimeSeqEntityGenerateUtils.getTimeSeqEntity(entity);
    }

    /**
     * Converts using the system time zone, so an instant near midnight can land on a different
     * date than it would in UTC.
     */
    private static LocalDate getLocalDate(Date date) {
        return LocalDateTime.ofInstant(date.toInstant(), KDDateUtils.getSysTimeZone().toZoneId())
                .toLocalDate();
    }

    public static DynamicObject[] getHisDyArr(String number, Set<Long> planIdSet, LocalDate startDate,
            LocalDate endDate) {
        // Zero ids are removed only to decide whether to query. For example, {0} returns an empty
        // array without touching the database, while {0, 5} queries using the original set, 0
        // included.
        Set<Long> newSet = planIdSet.stream().filter(key -> key != 0L).collect(Collectors.toSet());
        if (CollectionUtils.isEmpty(newSet)) {
            return new DynamicObject[0];
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(number);
        QFilter[] qFilters = TimeSeqEntityGenerateUtils.getQueryCondition(planIdSet, startDate, endDate);
        return serviceHelper.loadDynamicObjectArray(qFilters);
    }

    /**
     * True when the context holds no raw time buckets.
     */
    public static boolean checkEmpty(TieContextStd context) {
        return context.getRawTimeBuckets().isEmpty();
    }

    /**
     * Both keys are always present, even for null or empty input, so callers can fetch either set
     * without a null check. Every entry row contributes its base-set id, 0 when unset, while
     * deduction ids are taken only from quota rows. Example: two rows sharing base set 7, one of
     * them quota with deduction rule 3, give vabasesetid={7} and deductrule={3}.
     */
    public static Map<String,Set<Long>> getF7IdMaps(DynamicObject[] vaRuleHisList) {
        Map<String,Set<Long>> resultMap = Maps.newHashMapWithExpectedSize(16);
        Set<Long> deductionRuleSet = Sets
                .newHashSetWithExpectedSize(16);
        Set<Long> baseSetIdList = Sets
                .newHashSetWithExpectedSize(16);
        resultMap.put("deductrule", deductionRuleSet);
        resultMap.put("vabasesetid", baseSetIdList);

        if (ArrayUtils.isEmpty(vaRuleHisList)){
            return resultMap;
        }
        for (DynamicObject vaRuleHis : vaRuleHisList) {
            DynamicObjectCollection vaRuleEntities = vaRuleHis.getDynamicObjectCollection("entryentity");
            if (CollectionUtils.isNotEmpty(vaRuleEntities)) {
                for (DynamicObject vaRuleEntity : vaRuleEntities) {
                    baseSetIdList.add(vaRuleEntity.getLong("vabasesetid.id"));
                    if (vaRuleEntity.getBoolean("isquota")){
                        deductionRuleSet.add(vaRuleEntity.getLong("deductrule.id"));
                    }
                }
            }

        }

        return resultMap;
    }
    /**
     * Starts from the fixed rule's version valid on the chain date. For rule way "2" the rule
     * engine is called, and the first returned id whose rule has a version on that date replaces
     * it. If none matches, the fixed version is kept; for packages built by getPlanHisList that is
     * null.
     */
    public static VaRulePackage getVaRule(VaAttPackage attVaPackage,
            TieContextStd context) {
        LocalDate chainDate = context.getChainDate();
        TimeSeqBo<VaRulePackage> vaRuleTimeBo = attVaPackage.getVaRule();
        VaRulePackage vaRule = null;
        if (vaRuleTimeBo != null) {
            vaRule = vaRuleTimeBo.getVersionByDate(chainDate);
        }
        if (HRStringUtils.equalsIgnoreCase("2", attVaPackage.getRuleWay())) {
            RuleParam ruleParam = new RuleParam(RuleEngineEnum.vp.getSceneNumber(),
                    RuleEngineEnum.vp.getBizApp(), attVaPackage.getId());
            ruleParam.setScenePlanName(RuleEngineEnum.vp.getScenePlanName());
            List<PolicyResult> policyResults = RuleEngineService.callRuleEngine(ruleParam, context);
            List<Long> ids = getRuleIds(policyResults);
            RuleEngineMetaData ruleEngineMetaData = ContextUtil.getRuleEngineMetaData(context);
            // Keeps the rule engine's order, so the earliest matching id wins and later ones are
            // ignored.
            Optional<VaRulePackage> optionRule = ids.stream()
                    .map(id -> ((TimeSeqBo<VaRulePackage>) ruleEngineMetaData
                            .getBizRuleById(id)).getVersionByDate(chainDate)).filter(
                            Objects::nonNull).findFirst();
            if (optionRule.isPresent()) {
                vaRule = optionRule.get();
            }
        }
        return vaRule;
    }

    /**
     * For a policy with no matched rules, the "rule" value of its default results is used.
     * Otherwise the "rule" value of every matched result is collected in order. Duplicates are
     * kept.
     */
    private static List<Long> getRuleIds(List<PolicyResult> policyResults) {
        List<Long> ruleIds = Lists.newLinkedList();
        for (PolicyResult policyResult : policyResults) {
            if (policyResult.getRuleResults().isEmpty()) {
                Object obj = policyResult.getDefaultResults().get("rule");
                parseResultObj(obj, ruleIds);
            } else {
                for (RuleResult ruleResult : policyResult.getRuleResults()) {
                    Object obj = ruleResult.getMatchResults().get("rule");
                    parseResultObj(obj, ruleIds);
                }
            }
        }
        return ruleIds;
    }

    /**
     * Accepts a single object, a collection or an array; any other type, including null, adds
     * nothing.
     */
    private static void parseResultObj(Object obj, List<Long> ids) {
        if (obj instanceof DynamicObject) {
            ids.add(((DynamicObject) obj).getLong("id"));
        } else if (obj instanceof DynamicObjectCollection) {
            ids.addAll(((DynamicObjectCollection) obj).stream()
                    .map(dy -> dy.getLong("id"))
                    .collect(Collectors.toList()));
        } else if (obj instanceof DynamicObject[]) {
            ids.addAll(Arrays.stream((DynamicObject[])obj)
                    .map(dy -> dy.getLong("id"))
                    .collect(Collectors.toList()));
        }
    }
}
