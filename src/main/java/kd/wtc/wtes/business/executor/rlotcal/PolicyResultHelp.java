/*
 * Resolves rules chosen by the rule engine: the engine is asked with the plan version's scene,
 * the ids of its "rule" results are looked up in the run's rule-engine metadata (RULE_ENGINE),
 * and the versions valid on the date are returned. Also tells whether a plan version is set to
 * the rule engine ("2").
 */
package kd.wtc.wtes.business.executor.rlotcal;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.hr.hbp.common.model.ruleengine.PolicyResult;
import kd.wtc.wtbs.business.ruleengine.RuleEngineQueryServiceImpl;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqVersion;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtes.business.attperiod.chain.TieAttPeriodContext;
import kd.wtc.wtes.business.model.RuleEngineEnum;
import kd.wtc.wtes.business.model.rlfm.FormulaPlanPackage;
import kd.wtc.wtes.business.model.rlfm.FormulaRulePackage;
import kd.wtc.wtes.business.model.rlid.IncrDecrPlan;
import kd.wtc.wtes.business.model.rlid.IncrDecrRule;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtes.business.ruleengine.RuleEngineMetaData;
import kd.wtc.wtes.business.ruleengine.RuleEngineService;
import kd.wtc.wtes.business.ruleengine.RuleParam;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.util.ContextUtil;

/**
 * Holds only static helpers. Every lookup builds a RuleParam from an engine enum and a plan
 * version, calls the engine, then resolves the tagged rule ids through the metadata.
 */
public final class PolicyResultHelp {

    /**
     * Only policy results under this tag are turned into rule ids. Results under other tags are
     * ignored.
     */
    private static final String RULE_TAG = "rule";

    private PolicyResultHelp() {
    }

    private static Long planVersionId(TimeSeqVersion plan) {
        // Uses the id of the version's time sequence info when there is one, else the version's
        // own id, as the plan key sent to the rule engine.
        return plan.getTimeSeqInfo() != null ? plan.getTimeSeqInfo().getId() : plan.getId();
    }

    private static RuleParam ruleParam(RuleEngineEnum engine, TimeSeqVersion plan) {
        // The scene number and business app come from the engine enum. The scene plan name is not
        // a constructor argument, so it is set afterwards.
        RuleParam ruleParam = new RuleParam(engine.getSceneNumber(), engine.getBizApp(), planVersionId(plan));
        ruleParam.setScenePlanName(engine.getScenePlanName());
        return ruleParam;
    }

    /**
     * The metadata returns rules by id without a type, so each one is cast to the caller's type
     * argument unchecked.
     */
    @SuppressWarnings("unchecked")
    private static <T extends TimeSeqVersion> List<T> versions(List<PolicyResult> policyResults, RuleEngineMetaData metaData,
                                                               LocalDate date) {
        Set<Long> ids = RuleEngineService.getRuleIdsByTag(policyResults, RULE_TAG);
        // No "rule" ids, or no metadata, gives an empty list. Callers then read the result as
        // having no rule.
        if (ids.isEmpty() || metaData == null) {
            return Collections.emptyList();
        }
        List<T> result = new ArrayList<>(ids.size());
        // Rule ids unknown to the metadata, or with no version valid on the date, are skipped
        // silently. The list therefore can be shorter than the id set and follows the set's
        // iteration order.
        for (Long id : ids) {
            TimeSeqBo<T> bo = (TimeSeqBo<T>) metaData.getBizRuleById(id);
            T version = bo == null ? null : bo.getVersionByDate(date);
            if (version != null) {
                result.add(version);
            }
        }
        return result;
    }

    /**
     * Returns null for an empty list. This is how the single-rule lookups below report that the
     * engine chose nothing.
     */
    private static <T> T first(List<T> list) {
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The rules the rule engine chooses for the plan on the chain date.
     */
    public static <T extends TimeSeqVersion> List<T> getRuleConfigByPolicyResult(RuleEngineEnum engine, TieContextStd context,
                                                                                  TimeSeqVersion plan) {
        List<PolicyResult> policyResults = RuleEngineService.callRuleEngine(ruleParam(engine, plan), context);
        // The version is picked for the context's chain date, unlike the formula lookup below,
        // which takes the date as an argument.
        return versions(policyResults, ContextUtil.getRuleEngineMetaData(context), context.getChainDate());
    }

    public static FormulaRulePackage getFormulaRuleEngineRule(TieContextStd context, FormulaPlanPackage formulaPlan, LocalDate chainDate) {
        List<PolicyResult> policyResults = RuleEngineService.callRuleEngine(ruleParam(RuleEngineEnum.formula, formulaPlan), context);
        return first(PolicyResultHelp.<FormulaRulePackage>versions(policyResults, ContextUtil.getRuleEngineMetaData(context), chainDate));
    }

    public static FormulaRulePackage getFormulaRuleEngineRule(QuotaContextStd context, FormulaPlanPackage formulaPlan, LocalDate chainDate) {
        // The file id is null when the quota context has no current chain attendance file info.
        Long fileBoId = context.getAttSubjectEntry().getCurrentChainAttFileInfo() == null ? null
                : context.getAttSubjectEntry().getCurrentChainAttFileInfo().getAttFileBaseBoId();
        // The quota variant calls a separate engine entry that also takes the date and file id.
        // Its metadata comes from the init parameters under "RULE_ENGINE" rather than from
        // ContextUtil.
        List<PolicyResult> policyResults = RuleEngineService.callQtRuleEngine(ruleParam(RuleEngineEnum.qf, formulaPlan), context,
                chainDate, fileBoId);
        RuleEngineMetaData metaData = (RuleEngineMetaData) context.getInitParams().get("RULE_ENGINE");
        return first(PolicyResultHelp.<FormulaRulePackage>versions(policyResults, metaData, chainDate));
    }

    public static FormulaRulePackage getFormulaRuleEngineRule(TieAttPeriodContext context, FormulaPlanPackage formulaPlan,
                                                              PerAttPeriod perAttPeriod) {
        // The period variants pass the period to the engine. Each takes the version date from the
        // context's period data for that period, not from a chain date.
        List<PolicyResult> policyResults = RuleEngineService.callRuleEngine(ruleParam(RuleEngineEnum.formula, formulaPlan), context,
                perAttPeriod);
        return first(PolicyResultHelp.<FormulaRulePackage>versions(policyResults, context.getRuleEngineMetaData(),
                context.getPeriodData(perAttPeriod)));
    }

    /**
     * Uses the increase/decrease engine (idp) and returns only the first version found, or null.
     */
    public static IncrDecrRule getIncrRuleEngineRule(TieAttPeriodContext context, IncrDecrPlan incrDecrPlan, PerAttPeriod perAttPeriod) {
        List<PolicyResult> policyResults = RuleEngineService.callRuleEngine(ruleParam(RuleEngineEnum.idp, incrDecrPlan), context,
                perAttPeriod);
        return first(PolicyResultHelp.<IncrDecrRule>versions(policyResults, context.getRuleEngineMetaData(),
                context.getPeriodData(perAttPeriod)));
    }

    /**
     * True when the plan version is set to take its rule from the rule engine.
     */
    public static boolean isRuleEngineByPlanID(long planVersionId) {
        // Queries the association for this single id. A null map, a missing entry or any value
        // other than "2" gives false.
        Map<Long, String> ruleWayMap = RuleEngineQueryServiceImpl.getInstance()
                .queryRuleEngineAssociation(Collections.singletonList(planVersionId));
        return ruleWayMap != null && "2".equals(ruleWayMap.get(planVersionId));
    }
}
