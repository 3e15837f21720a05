/*
 * Builds versioned timelines for formula plans, rules and configs within the request's date range,
 * nested as plan, then rule, then config. getAttFilePlanSeq loads the plan history, collects the
 * rule ids it references and passes them to getFormulaRuleSeq. That method loads the rule history,
 * gathers config ids from each rule's entry rows, and builds the config timelines before the rule
 * timelines, because rules copy config versions. All maps are keyed by "boid", so one entry holds
 * every version of one plan, rule or config.
 */
package kd.wtc.wtes.business.service;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;
import kd.wtc.wtbs.common.util.WTCGrayscaleUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.executor.common.InitHelper;
import kd.wtc.wtes.business.init.IAttFilePlan;
import kd.wtc.wtes.business.model.rlfm.FormulaConfigPackage;
import kd.wtc.wtes.business.model.rlfm.FormulaPlanPackage;
import kd.wtc.wtes.business.model.rlfm.FormulaRulePackage;
import kd.wtc.wtes.business.util.TimeSeqEntityGenerateUtils;
import kd.wtc.wtp.business.formula.FormulaCalcUtils;

/**
 * 公式方案
 */
public class AttFileFormulaPlanImpl implements IAttFilePlan {

    @Override
    public Map<Long, TimeSeqBo<FormulaPlanPackage>> getAttFilePlanSeq(Set<Long> planSetIds, InitParam initRequest) {
        // Non-positive ids are dropped before any query, so {0, 5} loads only plan 5. If no id
        // remains, an empty map is returned and nothing is loaded.
        List<Long> planIds = planSetIds.stream().filter(planId -> planId > 0).collect(Collectors.toList());
        if (planIds.isEmpty()) {
            return Collections.emptyMap();
        }
        LocalDate startDate = initRequest.getStartDate();
        LocalDate endDate = initRequest.getEndDate();
        DynamicObject[] plans = InitHelper.getHisDyArr("wtp_formulaplan", new HashSet<>(planIds), startDate, endDate);
        // Plan versions without a linked rule add no id. A rule referenced by several plan
        // versions is loaded only once because the ids go into a set.
        Set<Long> ruleIds = Arrays.stream(plans)
                .filter(plan -> null != plan.getDynamicObject("formularule"))
                .map(plan -> plan.getLong("formularule.id"))
                .collect(Collectors.toSet());
        Map<Long, TimeSeqBo<FormulaRulePackage>> ruleMap = getFormulaRuleSeq(ruleIds, initRequest);
        // Rules are built fully, with their configs, before the plans, so every plan version can
        // attach a ready rule timeline.
        return assemblePlanTimeSeqBoMap(plans, ruleMap);
    }

    /**
     * 封装配置时间轴map
     *
     * @param startDate
     * @param endDate
     * @param configIds
     */
    private Map<Long, TimeSeqBo<FormulaConfigPackage>> assembleConfigSeqBoMap(LocalDate startDate, LocalDate endDate, Set<Long> configIds) {
        // Loads the versions of each config that fall within the range. A config with no version
        // in range gets no key in the map.
        DynamicObject[] configs = InitHelper.getHisDyArr("wtp_formulaset", configIds, startDate, endDate);
        Map<Long, TimeSeqBo<FormulaConfigPackage>> configMap = new HashMap<>(16);
        // 按boid分组
        Arrays.stream(configs).collect(Collectors.groupingBy(entity -> entity.getLong("boid")))
                .forEach((boid, list) -> {
                    List<FormulaConfigPackage> packages = list.stream().map(pack -> {
                        // Each history row becomes its own timeline entry, carrying that row's
                        // validity.
                        TimeSeqInfoImpl timeSeqEntity = TimeSeqEntityGenerateUtils.getTimeSeqEntity(pack);
                        FormulaConfigPackage formulaConfigPackage = new FormulaConfigPackage(timeSeqEntity);
                        // Gathers attendance item ids from three comma-separated dependency
                        // fields: calculated items, custom items and items used by functions. Only
                        // codes accepted by FormulaCalcUtils.isAccumulationCode are kept, each
                        // mapped to its item boid. Duplicates across the fields collapse in the
                        // set, and an empty field adds nothing.
                        Set<Long> accmtAttItemIds = Sets.newHashSetWithExpectedSize(10);
                        String calItem = pack.getString("dependentcalitem");
                        if (WTCStringUtils.isNotEmpty(calItem)) {
                            Set<Long> calItemIds = Arrays.stream(calItem.split(","))
                                    .filter(FormulaCalcUtils::isAccumulationCode)
                                    .map(FormulaCalcUtils::getAttItemBoIdByCode)
                                    .collect(Collectors.toSet());
                            accmtAttItemIds.addAll(calItemIds);
                        }
                        String cusItem = pack.getString("dependentcustitem");
                        if (WTCStringUtils.isNotEmpty(cusItem)) {
                            Set<Long> cusItemIds = Arrays.stream(cusItem.split(","))
                                    .filter(FormulaCalcUtils::isAccumulationCode)
                                    .map(FormulaCalcUtils::getAttItemBoIdByCode)
                                    .collect(Collectors.toSet());
                            accmtAttItemIds.addAll(cusItemIds);
                        }
                        String funcItem = pack.getString("dependentcalitemforfunc");
                        if (WTCStringUtils.isNotEmpty(funcItem)) {
                            Set<Long> funcItemIds = Arrays.stream(funcItem.split(","))
                                    .filter(FormulaCalcUtils::isAccumulationCode)
                                    .map(FormulaCalcUtils::getAttItemBoIdByCode)
                                    .collect(Collectors.toSet());
                            accmtAttItemIds.addAll(funcItemIds);
                        }
                        formulaConfigPackage.setAccmtAttItemIds(accmtAttItemIds);
                        return formulaConfigPackage;
                    }).collect(Collectors.toList());
                    // All versions of one config are joined into one multi-version timeline under
                    // its boid.
                    configMap.put(boid, TimeSeqBo.ofMultiTimeSeq(packages));
                });
        return configMap;
    }

    /**
     * 封装规则时间轴map
     *
     * @param rules
     * @param configMap
     */
    private Map<Long, TimeSeqBo<FormulaRulePackage>> assembleRuleTimeSeqBoMap(DynamicObject[] rules, Map<Long, TimeSeqBo<FormulaConfigPackage>> configMap) {
        // The switch is read once per call, so every rule built in the same call sees the same
        // setting.
        boolean isFormulaOpen = WTCGrayscaleUtils.isFormulaOpen();
        // 按boid分组
        Map<Long, TimeSeqBo<FormulaRulePackage>> ruleMap = new HashMap<>(16);
        Arrays.stream(rules).collect(Collectors.groupingBy(entity -> entity.getLong("boid")))
                .forEach((boid, list) -> {
                    List<FormulaRulePackage> packages = list.stream().map(pack -> {
                        TimeSeqInfoImpl timeSeqEntity = TimeSeqEntityGenerateUtils.getTimeSeqEntity(pack);
                        FormulaRulePackage rulePackage = new FormulaRulePackage(timeSeqEntity);
                        // Each entry row of a rule version links one formula config. The resulting
                        // list keeps the row order, with one config timeline per row.
                        DynamicObjectCollection entities = pack.getDynamicObjectCollection("entryentity");
                        List<TimeSeqBo<FormulaConfigPackage>> list2 = entities.stream().map(entity -> {
                            List<FormulaConfigPackage> copyConfPacks = new ArrayList<>(10);
                            // A row whose config id is missing from configMap gets an empty
                            // timeline instead of being skipped. The list therefore still has one
                            // element per row.
                            TimeSeqBo<FormulaConfigPackage> configPackages = configMap.getOrDefault(entity.getLong("formulaconfig.id"), TimeSeqBo.empty());
                            if (!configPackages.isEmpty()) {
                                List<FormulaConfigPackage> sourceConfPacks = configPackages.getVersions();
                                for (FormulaConfigPackage sourcePack : sourceConfPacks) {
                                    // Versions are cloned because one config can be linked from
                                    // several rules or rows, each with its own execution order and
                                    // accumulation step. Writing these onto the shared packages in
                                    // configMap would let one row overwrite another.
                                    FormulaConfigPackage copyPack = sourcePack.clone();
                                    copyConfPacks.add(copyPack);
                                }
                                copyConfPacks.forEach(version -> {
                                    // The accumulation step id is set only when the formula switch
                                    // is on; the execution order is always set.
                                    if (isFormulaOpen) {
                                        version.setAccStepId(entity.getLong("accstep.id"));
                                    }
                                    version.setExecOrder(entity.getInt("execorder"));
                                });
                            }
                            return TimeSeqBo.ofMultiTimeSeq(copyConfPacks);
                        }).collect(Collectors.toList());
                        // Each rule version carries its own copies of the config timelines, in
                        // entry-row order, plus its account plan id.
                        rulePackage.setConfigs(list2);
                        rulePackage.setAccountPlanId(pack.getLong("accountplan.id"));
                        return rulePackage;
                    }).collect(Collectors.toList());
                    // All versions of one rule are joined into one timeline under the rule's boid.
                    ruleMap.put(boid, TimeSeqBo.ofMultiTimeSeq(packages));
                });
        return ruleMap;
    }

    /**
     * 封装方案时间轴map
     *
     * @param plans
     * @param ruleMap
     */
    private Map<Long, TimeSeqBo<FormulaPlanPackage>> assemblePlanTimeSeqBoMap(DynamicObject[] plans, Map<Long, TimeSeqBo<FormulaRulePackage>> ruleMap) {
        Map<Long, TimeSeqBo<FormulaPlanPackage>> result = new HashMap<>(16);
        Arrays.stream(plans).collect(Collectors.groupingBy(config -> config.getLong("boid")))
                .forEach((boid, list) -> {
                    List<FormulaPlanPackage> packages = list.stream().map(pack -> {
                        TimeSeqInfoImpl timeSeqEntity = TimeSeqEntityGenerateUtils.getTimeSeqEntity(pack);
                        FormulaPlanPackage planPackage = new FormulaPlanPackage(timeSeqEntity);
                        // The setruleway value is stored on every plan version, whether or not a
                        // rule is attached.
                        String setRuleWay = pack.getString("setruleway");
                        planPackage.setSetRuleWay(setRuleWay);
                        DynamicObject rule = pack.getDynamicObject("formularule");
                        // When setruleway is "2", the linked rule is not attached even if one
                        // exists. If the rule id has no entry in ruleMap, ruleMap.get returns null
                        // and the plan version carries a null rule.
                        if (null != rule && !HRStringUtils.equals("2", setRuleWay)) {
                            long ruleId = (Long) rule.getPkValue();
                            planPackage.setRule(ruleMap.get(ruleId));
                        }
                        return planPackage;
                    }).collect(Collectors.toList());
                    result.put(boid, TimeSeqBo.ofMultiTimeSeq(packages));
                });
        return result;
    }

    public Map<Long, TimeSeqBo<FormulaRulePackage>> getFormulaRuleSeq(Set<Long> ruleIds, InitParam initRequest) {
        // Loads every version of the given rules that falls within the request's date range.
        DynamicObject[] rules = InitHelper.getHisDyArr("wtp_formularule", ruleIds, initRequest.getStartDate(), initRequest.getEndDate());
        // Config ids are gathered across all rule versions and rows into one set, so each config's
        // history is loaded in a single batch and shared between rules.
        Set<Long> configIds = new HashSet<>(16);
        for (DynamicObject rule : rules) {
            DynamicObjectCollection configs = rule.getDynamicObjectCollection("entryentity");
            DynamicObject formulaConfig;
            for (DynamicObject config : configs) {
                // Rows without a linked config add no id.
                if ((formulaConfig = config.getDynamicObject("formulaconfig")) != null) {
                    configIds.add((Long) formulaConfig.getPkValue());
                }
            }
        }
        // Configs must be built first, because assembleRuleTimeSeqBoMap copies their versions into
        // each rule.
        Map<Long, TimeSeqBo<FormulaConfigPackage>> configMap = assembleConfigSeqBoMap(initRequest.getStartDate(), initRequest.getEndDate(), configIds);
        return assembleRuleTimeSeqBoMap(rules, configMap);
    }
}
