/*
 * Quota counterpart of AttFileFormulaPlanImpl: builds versioned timelines of quota formula plans
 * (wtp_qtformulaplan), their rules (wtp_qtformularule) and the formula configs (wtp_formulaset)
 * the rule rows link, within the request's date range. Configs are built first and copied into
 * each rule row, so every row carries its own execution order. Maps are keyed by "boid".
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
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.executor.common.InitHelper;
import kd.wtc.wtes.business.init.IAttFilePlan;
import kd.wtc.wtes.business.model.rlfm.FormulaConfigPackage;
import kd.wtc.wtes.business.model.rlfm.FormulaPlanPackage;
import kd.wtc.wtes.business.model.rlfm.FormulaRulePackage;
import kd.wtc.wtes.business.util.TimeSeqEntityGenerateUtils;

/**
 * 额度公式方案
 */
public class AttFileQTFormulaPlanImpl implements IAttFilePlan {

    /**
     * The rule entity loaded by getFormulaRuleSeq; the plan entity key comes from
     * AttFileScheduleConfig.QF.
     */
    private static final String RULE_ENTITY = "wtp_qtformularule";

    /**
     * The formula config entity linked from each rule entry row.
     */
    private static final String CONFIG_ENTITY = "wtp_formulaset";

    /**
     * Loading runs top-down: plans first, then the rules they link, then, inside
     * getFormulaRuleSeq, the configs those rules link. Each lower map is complete before the level
     * above wraps it.
     */
    @Override
    public Map<Long, TimeSeqBo<FormulaPlanPackage>> getAttFilePlanSeq(Set<Long> planSetIds, InitParam initRequest) {
        // Ids of 0 or below are dropped, so {0, 5, -1} leaves {5}; a null element would fail on
        // unboxing.
        Set<Long> planIds = planSetIds.stream().filter(planId -> planId > 0).collect(Collectors.toSet());
        // If every id was filtered out, an immutable empty map is returned without any load.
        if (planIds.isEmpty()) {
            return Collections.emptyMap();
        }
        DynamicObject[] plans = InitHelper.getHisDyArr(AttFileScheduleConfig.QF.getPlanKey(), planIds,
                initRequest.getStartDate(), initRequest.getEndDate());
        // Rule ids are gathered from all versions of all plans, skipping versions without a linked
        // rule, so every rule loads in one call.
        Set<Long> ruleIds = Arrays.stream(plans).filter(plan -> plan.getDynamicObject("formularule") != null)
                .map(plan -> plan.getLong("formularule.id")).collect(Collectors.toSet());
        Map<Long, TimeSeqBo<FormulaRulePackage>> ruleMap = getFormulaRuleSeq(ruleIds, initRequest);
        // A mutable map keyed by plan boid.
        Map<Long, TimeSeqBo<FormulaPlanPackage>> result = new HashMap<>(16);
        // Each plan boid gets one timeline built from all its versions in the window.
        Arrays.stream(plans).collect(Collectors.groupingBy(plan -> plan.getLong("boid"))).forEach((boid, list) -> {
            List<FormulaPlanPackage> packages = list.stream().map(pack -> {
                FormulaPlanPackage planPackage = new FormulaPlanPackage(TimeSeqEntityGenerateUtils.getTimeSeqEntity(pack));
                // The rule way is stored on every version, whether or not a rule is attached.
                String setRuleWay = pack.getString("setruleway");
                planPackage.setSetRuleWay(setRuleWay);
                // Rule way "2" means the rule engine picks the rule, so none is attached.
                if (pack.getDynamicObject("formularule") != null && !"2".equals(setRuleWay)) {
                    // A linked rule with no version in the window is absent from ruleMap, so this
                    // sets null.
                    planPackage.setRule(ruleMap.get(pack.getLong("formularule.id")));
                }
                return planPackage;
            }).collect(Collectors.toList());
            // The versions are wrapped as one timeline for the plan.
            result.put(boid, TimeSeqBo.ofMultiTimeSeq(packages));
        });
        return result;
    }

    /**
     * Builds the configs before the rules, because each rule entry row copies its config's
     * versions. The result is keyed by rule boid, and a rule with no version in the window has no
     * key.
     */
    public Map<Long, TimeSeqBo<FormulaRulePackage>> getFormulaRuleSeq(Set<Long> ruleIds, InitParam initRequest) {
        LocalDate startDate = initRequest.getStartDate();
        LocalDate endDate = initRequest.getEndDate();
        DynamicObject[] rules = InitHelper.getHisDyArr(RULE_ENTITY, ruleIds, startDate, endDate);
        // Only rows with a linked config add an id. Collecting into a set means a config shared by
        // many rows or rules is loaded once.
        Set<Long> configIds = new HashSet<>(16);
        for (DynamicObject rule : rules) {
            for (DynamicObject row : rule.getDynamicObjectCollection("entryentity")) {
                if (row.getDynamicObject("formulaconfig") != null) {
                    configIds.add(row.getLong("formulaconfig.id"));
                }
            }
        }
        Map<Long, TimeSeqBo<FormulaConfigPackage>> configMap = new HashMap<>(16);
        // Each config boid becomes one timeline. Every version starts with an empty set of
        // accumulated attendance item ids.
        Arrays.stream(InitHelper.getHisDyArr(CONFIG_ENTITY, configIds, startDate, endDate))
                .collect(Collectors.groupingBy(config -> config.getLong("boid")))
                .forEach((boid, list) -> configMap.put(boid, TimeSeqBo.ofMultiTimeSeq(list.stream().map(pack -> {
                    FormulaConfigPackage configPackage = new FormulaConfigPackage(TimeSeqEntityGenerateUtils.getTimeSeqEntity(pack));
                    configPackage.setAccmtAttItemIds(Collections.emptySet());
                    return configPackage;
                }).collect(Collectors.toList()))));

        // A mutable map keyed by rule boid, filled below and returned.
        Map<Long, TimeSeqBo<FormulaRulePackage>> ruleMap = new HashMap<>(16);
        Arrays.stream(rules).collect(Collectors.groupingBy(rule -> rule.getLong("boid"))).forEach((boid, list) -> {
            List<FormulaRulePackage> packages = list.stream().map(pack -> {
                FormulaRulePackage rulePackage = new FormulaRulePackage(TimeSeqEntityGenerateUtils.getTimeSeqEntity(pack));
                // One config timeline per entry row, in row order; versions are cloned so each row
                // keeps its own execution order.
                List<TimeSeqBo<FormulaConfigPackage>> configs = pack.getDynamicObjectCollection("entryentity").stream().map(row -> {
                    // If a row's id has no entry in configMap, it falls back to an empty timeline,
                    // so the configs list still keeps exactly one entry per row, in row order.
                    TimeSeqBo<FormulaConfigPackage> source = configMap.getOrDefault(row.getLong("formulaconfig.id"), TimeSeqBo.empty());
                    List<FormulaConfigPackage> copies = new ArrayList<>(10);
                    if (!source.isEmpty()) {
                        for (FormulaConfigPackage version : source.getVersions()) {
                            // For example, if config 9 is linked from two rows with execorder 1
                            // and 3, each row gets its own copies carrying 1 and 3, and the
                            // versions in configMap are left unchanged.
                            FormulaConfigPackage copy = version.clone();
                            copy.setExecOrder(row.getInt("execorder"));
                            copies.add(copy);
                        }
                    }
                    // An empty copies list gives an empty timeline for that row.
                    return TimeSeqBo.ofMultiTimeSeq(copies);
                }).collect(Collectors.toList());
                rulePackage.setConfigs(configs);
                // The account plan id is read per rule version.
                rulePackage.setAccountPlanId(pack.getLong("accountplan.id"));
                return rulePackage;
            }).collect(Collectors.toList());
            // All versions of one rule boid form that rule's timeline.
            ruleMap.put(boid, TimeSeqBo.ofMultiTimeSeq(packages));
        });
        return ruleMap;
    }
}
