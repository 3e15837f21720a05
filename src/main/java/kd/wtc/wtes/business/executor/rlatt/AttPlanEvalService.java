/*
 * Resolves which attendance rule version applies to a plan on a given date, and filters that
 * rule's calendar entries by date conditions and profile limit scope.
 * getAttRuleByAttPlanAndDateInfo either uses the rule series already held by the plan or, when the
 * plan's rule-setting mode is "2", calls the rule engine. getRuleIds and parseResultObj reduce the
 * engine output to a single rule id. That id is looked up in the context's rule-engine metadata
 * and the resulting series is stored back on the plan before the version for the date is chosen.
 * Both filter overloads keep only entries that pass the shared date-range check and the
 * limit-scope match.
 */
package kd.wtc.wtes.business.executor.rlatt;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.model.ruleengine.PolicyResult;
import kd.hr.hbp.common.model.ruleengine.RuleResult;
import kd.wtc.wtbs.business.bill.AttfileLimitScopeServiceImpl;
import kd.wtc.wtbs.business.daterange.DateRangeServiceImpl;
import kd.wtc.wtbs.business.daterange.access.AccessDto;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.bill.AttfileLimitScope;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.model.common.DateType;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.RuleEngineEnum;
import kd.wtc.wtes.business.model.attconfig.AttPlan;
import kd.wtc.wtes.business.model.attconfig.AttRule;
import kd.wtc.wtes.business.model.attconfig.AttRuleCal;
import kd.wtc.wtes.business.ruleengine.RuleEngineMetaData;
import kd.wtc.wtes.business.ruleengine.RuleEngineService;
import kd.wtc.wtes.business.ruleengine.RuleParam;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtes.common.util.CollectionUtils;

public class AttPlanEvalService {

    private static final Log LOG = LogFactory.getLog(AttPlanEvalService.class);

    /**
     * Eager singleton; the private constructor forces callers through getInstance.
     */
    private static final AttPlanEvalService INS = new AttPlanEvalService();

    /**
     * One date-range service instance serves every filter call made through this class.
     */
    private static final DateRangeServiceImpl DATA_RANGE_SERVICE = new DateRangeServiceImpl();

    public static AttPlanEvalService getInstance() {
        return INS;
    }

    private AttPlanEvalService() {

    }

    /**
     * 根据考勤方案获取查询日期生效的考勤规则版本，方案按规则引擎设置规则时通过规则引擎匹配考勤规则
     */
    public AttRule getAttRuleByAttPlanAndDateInfo(AttPlan attPlan, LocalDate queryDate, TieContextStd context) {
        TimeSeqBo<AttRule> attRuleTimeSeqBos;

        // In this mode the rule series comes from the rule engine at call time, not from what the
        // plan already holds.
        if ("2".equals(attPlan.getSetRuleWay())) {
            RuleParam ruleParam = new RuleParam(RuleEngineEnum.att.getSceneNumber(), RuleEngineEnum.att.getBizApp(),
                    attPlan.getTimeSeqInfo().getId());
            ruleParam.setScenePlanName(RuleEngineEnum.att.getScenePlanName());
            // The list can hold several policies, and each can yield ids; getRuleIds below decides
            // whether they collapse to exactly one.
            List<PolicyResult> policyResults = RuleEngineService.callRuleEngine(ruleParam, context);

            if (LOG.isDebugEnabled()) {
                LOG.debug(ResManager.loadKDString("attPlan:{},queryDate:{}匹配的规则引擎结果{}。",
                        "AttPlanEvalService_0", "wtc-wtes-business",
                        new Object[0]), attPlan.getNumber(), queryDate, policyResults);
            }
            // 检查policyResults，如果没有复合条件的则返回null
            Long ruleId = getRuleIds(policyResults);
            // ruleId is null when the engine matched nothing, and it is passed on unchanged to
            // getBizRuleById.
            RuleEngineMetaData ruleEngineMetaData = ContextUtil.getRuleEngineMetaData(context);
            // Missing metadata gives the caller the same null as "no rule", so callers cannot tell
            // the two apart.
            if (ruleEngineMetaData == null) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("attPlan:{},queryDate:{}, ruleId={} . ruleEngineMetaData is null", attPlan.getNumber(), queryDate,
                            ruleId);
                }
                return null;
            }
            attRuleTimeSeqBos = ruleEngineMetaData.getBizRuleById(ruleId);
            if (attRuleTimeSeqBos == null) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("attPlan:{},queryDate:{}, ruleId={} . attRuleTimeSeqBos is null", attPlan.getNumber(), queryDate,
                            ruleId);
                }
                return null;
            }
            // Overwrites the plan's rule series, so a later getAttRule on this same plan object
            // returns the engine-resolved series.
            attPlan.setAttRule(attRuleTimeSeqBos);
        } else {
            attRuleTimeSeqBos = attPlan.getAttRule();
        }
        // In the non-engine branch the plan may hold no series, which also ends in null.
        if (attRuleTimeSeqBos != null) {
            return attRuleTimeSeqBos.getVersionByDate(queryDate);
        }
        return null;
    }

    /**
     * 根据考勤规则、日期相关条件以及人员档案、假期档案的部分信息获取考勤规则下满足条件的出勤/休息日历方案
     */
    public List<AttRuleCal> getAttRuleListCalByAttRuleAndDateInfo(AttRule attRule, DateType dateType, boolean off,
                                                                  DateAttribute dateAttribute, AttFileModel attFileModel
            , Map<Long, AttfileLimitScope> limitScopeMap) {
        // Looks the scope up by profile id; a profile with no entry passes a null scope on to
        // matchLimit.
        AttfileLimitScope attfileLimitScope = limitScopeMap.get(attFileModel.getId());
        return getAttRuleListCalByAttRuleAndDateInfo(attRule, dateType, off, dateAttribute, attfileLimitScope);
    }

    public List<AttRuleCal> getAttRuleListCalByAttRuleAndDateInfo(AttRule attRule, DateType dateType, boolean off,
                                                                  DateAttribute dateAttribute,
                                                                  AttfileLimitScope limitScope) {

        // A null or empty calendar list returns null, while entries that exist but all fail return
        // an empty list, so callers must handle both.
        List<AttRuleCal> attRuleCal = attRule.getAttRuleCal();
        AttfileLimitScopeServiceImpl limitScopeService = new AttfileLimitScopeServiceImpl();
        if (CollectionUtils.isEmpty(attRuleCal)) {
            return null;
        }

        List<AttRuleCal> attRuleCalList = new ArrayList<>(attRuleCal.size());
        for (AttRuleCal ruleCal : attRuleCal) {
            AccessDto accessDto = ruleCal.getDateConditionAccessDto();
            String limitConditionJson = ruleCal.getLimitConditionJson();
            // An entry is kept only if both the date-range check and the limit match pass; if the
            // date check fails, the limit match is not evaluated.
            if (!DATA_RANGE_SERVICE.isSatisfyDateRange(dateType.getId(), dateAttribute.getCode(), off, accessDto)
                    || !limitScopeService.matchLimit(limitScope, limitConditionJson)) {
                continue;
            }
            attRuleCalList.add(ruleCal);
        }
        return attRuleCalList;
    }

    /**
     * 仅返回一个匹配的规则编号
     */
    private Long getRuleIds(List<PolicyResult> policyResults) {
        // Ids from every policy are gathered into one list before the single-rule check.
        List<Long> ruleIds = Lists.newLinkedList();
        for (PolicyResult policyResult : policyResults) {
            // When a policy fired no rules, its default results supply the rule instead, read
            // under the same key.
            if (policyResult.getRuleResults().isEmpty()) {
                Object obj = policyResult.getDefaultResults().get("wtp_attendrule");
                parseResultObj(obj, ruleIds);
            } else {
                for (RuleResult ruleResult : policyResult.getRuleResults()) {
                    Object obj = ruleResult.getMatchResults().get("wtp_attendrule");
                    parseResultObj(obj, ruleIds);
                }
            }
        }
        if (CollectionUtils.isEmpty(ruleIds)) {
            return null;
        }
        // The list is not de-duplicated, so two policies returning the same rule id also throw.
        // For example, ids [5, 5] have size 2 and trigger the exception.
        if (ruleIds.size() > 1) {
            throw new IllegalArgumentException("no more than one rule");
        }
        return ruleIds.get(0);
    }

    /**
     * Accepts a single object, a collection or an array. Any other type, including null, adds
     * nothing, so that result is silently skipped.
     */
    private void parseResultObj(Object obj, List<Long> ids) {
        if (obj instanceof DynamicObject) {
            ids.add(((DynamicObject) obj).getLong("id"));
        } else if (obj instanceof DynamicObjectCollection) {
            ids.addAll(
                    ((DynamicObjectCollection) obj).stream().map(dy -> dy.getLong("id")).collect(Collectors.toList()));
        } else if (obj instanceof DynamicObject[]) {
            ids.addAll(Arrays.stream((DynamicObject[]) obj).map(dy -> dy.getLong("id")).collect(Collectors.toList()));
        }
    }

}
