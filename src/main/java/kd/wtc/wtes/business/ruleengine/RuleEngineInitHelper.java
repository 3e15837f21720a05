/*
 * Builds rule engine configuration from cached policy data. It reads plan-to-policy associations
 * and turns each policy into a RuleEngineConf shared by all of that policy's plans. It then
 * gathers the rule ids referenced by every enabled rule result and every default result, and loads
 * those rules through type-specific initializers. The three maps supplied by the caller are filled
 * in place through a fixed chain: initConf, initResultRule, getAndCacheRule, queryRuleByNameAndId.
 * Rules already present in businessRuleMap are not loaded again, so reusing the same maps across
 * calls only adds new ids.
 */
package kd.wtc.wtes.business.ruleengine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.util.SerializationUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.model.access.ConditionDto;
import kd.wtc.wtes.business.model.access.Result;
import kd.wtc.wtes.business.quota.init.QuotaInitParamRequest;
import kd.wtc.wtes.business.ruleengine.init.FormulaRuleInitializer;
import kd.wtc.wtes.business.ruleengine.init.IRuleInitializer;
import kd.wtc.wtes.business.ruleengine.init.RuleInitializerFactory;
import kd.wtc.wtes.common.lang.WtesBizException;

/**
 * @description 初始化规则引擎的辅助类
 *
 */
public class RuleEngineInitHelper {

    /**
     * Private constructor blocks instantiation; every method is static.
     */
    private RuleEngineInitHelper() {

    }

    /**
     * 初始化规则引擎配置
     *
     * @param initRequest
     * @param confMap
     * @param businessRuleMap
     * @param formulaRuleMap
     */
    public static void initConf(InitParam initRequest, Map<Long, RuleEngineConf> confMap, Map<Long, Object> businessRuleMap, Map<Long, Object> formulaRuleMap) {
        //获取关联方案
        Map<Object, DynamicObject> dynamicObjectsMap = BusinessDataServiceHelper.loadFromCache("wtp_ruleassociation", "planid,policyid", new QFilter[]{});
        //获取策略对应的方案主键
        Map<Long, List<Long>> policyIdToPlanIdMap = Maps.newHashMapWithExpectedSize(dynamicObjectsMap.size());
        // Inverts association rows into policy id to plan ids, so a policy linked to several plans
        // collects all of them: rows (p1, 10) and (p1, 11) give p1 -> [10, 11].
        for (Map.Entry<Object, DynamicObject> entry : dynamicObjectsMap.entrySet()) {
            DynamicObject dynamicObject = entry.getValue();
            long policyId = dynamicObject.getLong("policyId");
            List<Long> list = policyIdToPlanIdMap.computeIfAbsent(policyId, k -> new ArrayList<>(10));
            list.add(dynamicObject.getLong("planid"));
        }

        //查询出所有策略，方案（策略方案）的信息
        Map<Object, DynamicObject> policyDynamicObjectsMap = BusinessDataServiceHelper.loadFromCache("brm_policy_edit",
                "id,results,entrybulist.entitybu,entryrulelist.filtercondition,entryrulelist.filterresult,entryrulelist.ruleenable",
                new QFilter[]{new QFilter("id", "in", policyIdToPlanIdMap.keySet())});
        // Collects result JSON from all policies into one list, so rule loading runs once for
        // every policy together after the loop.
        List<String> resultList = new ArrayList<>(10);
        // Returning here also skips initResultRule, leaving both rule maps untouched.
        if (policyDynamicObjectsMap == null) {
            return;
        }

        for (Map.Entry<Object, DynamicObject> entry : policyDynamicObjectsMap.entrySet()) {
            DynamicObject dynamicObject = entry.getValue();
            DynamicObjectCollection entryBuList = dynamicObject.getDynamicObjectCollection("entrybulist");
            RuleEngineConf ruleEngineConf = new RuleEngineConf();
            long policyId = dynamicObject.getLong("id");
            ruleEngineConf.setStrategyId(policyId);
            // Only the first business unit entry supplies the BU number; with no entries it stays
            // unset.
            if (!entryBuList.isEmpty()) {
                ruleEngineConf.setBuNumber(entryBuList.get(0).getString("entitybu.number"));
            }

            DynamicObjectCollection entryRuleList = dynamicObject.getDynamicObjectCollection("entryrulelist");
            List<String> filterConditionList = Lists.newArrayListWithExpectedSize(entryRuleList.size());
            for (DynamicObject object : entryRuleList) {
                // Disabled rule rows contribute neither their condition nor their result, so rules
                // referenced only by them are never loaded.
                if (object.getBoolean("ruleenable")) {
                    filterConditionList.add(object.getString("filtercondition"));
                    resultList.add(object.getString("filterresult"));
                }
            }
            // A non-empty default result of the policy is also scanned for rule references.
            String defaultResults = dynamicObject.getString("results");
            if (HRStringUtils.isNotEmpty(defaultResults)) {
                resultList.add(defaultResults);
            }
            ruleEngineConf.setFilterConditionList(filterConditionList);
            List<Long> list = policyIdToPlanIdMap.get(policyId);
            // A policy with no plan association gets no confMap entry, but its results were
            // already added above, so its rules are still loaded.
            if (null == list) {
                continue;
            }
            // Every plan version of the policy maps to the same RuleEngineConf object, so a change
            // made through one plan id is seen through all of them.
            for (Long planVersionId : list) {
                confMap.put(planVersionId, ruleEngineConf);
            }
        }
        //初始化结果集中可能出现的规则
        initResultRule(resultList, initRequest, businessRuleMap, formulaRuleMap);
    }

    /**
     * 初始化结果集中可能含有的规则
     *
     * @param resultList
     */
    private static void initResultRule(List<String> resultList, InitParam initRequest, Map<Long, Object> businessRuleMap, Map<Long, Object> formulaRuleMap) {
        List<ConditionDto> resList = new ArrayList<>(10);
        for (String resultStr : resultList) {
            Result result;
            try {
                // Any unparsable result string aborts the whole initialization with
                // WtesBizException, and no later string is processed.
                result = SerializationUtils.fromJsonString(resultStr, Result.class);
            } catch (Exception e) {
                throw new WtesBizException(e, "parse error");
            }
            resList.addAll(result.getResultList());
        }
        Map<String, Set<Long>> modelNameToIdMap = new HashMap<>(16);
        for (ConditionDto conditionDto : resList) {
            // Only conditions of parameter type dynamicObject reference rule records; other types,
            // and conditions with a null value, are ignored.
            if (!"dynamicObject".equals(conditionDto.getParamType())) {
                continue;
            }
            String param = conditionDto.getParam();
            String idStr = conditionDto.getValue();
            if (null == idStr) {
                continue;
            }
            // The value holds comma-separated ids and the param a dotted path whose second segment
            // names the rule model: param x.model.y with value 5,7 adds 5 and 7 under model. A
            // path with fewer than three segments fails, and an id that is not a plain decimal
            // Long throws NumberFormatException.
            String[] idSplit = idStr.split(",");
            String[] split = param.split("\\.");
            if (split.length < 3) {
                throw new WtesBizException(ResManager.loadKDString("结果集条件表达式格式错误。",
                        "RuleEngineInitHelper_0", "wtc-wtes-business", new Object[0]));
            }
            for (String id : idSplit) {
                Long value = Long.parseLong(id);
                String modelName = split[1];
                Set<Long> pkIds = modelNameToIdMap.computeIfAbsent(modelName, k -> new HashSet<>(16));
                pkIds.add(value);
            }
        }
        getAndCacheRule(modelNameToIdMap, initRequest, businessRuleMap, formulaRuleMap);
    }

    private static void getAndCacheRule(Map<String, Set<Long>> modelNameToIdMap, InitParam initRequest, Map<Long, Object> businessRuleMap, Map<Long, Object> formulaRuleMap) {
        Set<String> initRuleTypeSet;
        // The project parameter quota.init.att.rule.param splits rule types between request kinds.
        // Quota initialization loads only the listed types that were referenced; every other
        // request loads all referenced types except the listed ones. With the parameter absent or
        // empty, quota loads nothing and other requests load everything.
        if (initRequest instanceof QuotaInitParamRequest) {
            initRuleTypeSet = new HashSet<>();
            Object param = WTCAppContextHelper.getProjectParams().get("quota.init.att.rule.param");
            if (param != null) {
                List<String> ruleTypeNumbers = (List<String>) param;
                if (!ruleTypeNumbers.isEmpty()) {
                    initRuleTypeSet.addAll(ruleTypeNumbers.stream().filter(modelNameToIdMap::containsKey).collect(Collectors.toSet()));
                }
            }
        } else {
            initRuleTypeSet = new HashSet<>(modelNameToIdMap.keySet());
            Object param = WTCAppContextHelper.getProjectParams().get("quota.init.att.rule.param");
            if (param != null) {
                List<String> ruleTypeNumbers = (List<String>) param;
                if (!ruleTypeNumbers.isEmpty()) {
                    ruleTypeNumbers.forEach(initRuleTypeSet::remove);
                }
            }
        }
        for (String rulesKey : initRuleTypeSet) {
            Set<Long> ruleIds = modelNameToIdMap.get(rulesKey);
            // Drops ids already in businessRuleMap so each rule is loaded once; the set may end up
            // empty and is still passed on.
            Set<Long> collect = ruleIds.stream().filter(e -> !businessRuleMap.containsKey(e)).collect(Collectors.toSet());
            queryRuleByNameAndId(rulesKey, collect, initRequest, businessRuleMap, formulaRuleMap);
        }

    }


    private static void queryRuleByNameAndId(String modelName, Set<Long> ids, InitParam initRequest, Map<Long, Object> businessRuleMap, Map<Long, Object> formulaRuleMap) {
        // A model name with no registered initializer is skipped without error.
        IRuleInitializer ruleInitializer = RuleInitializerFactory.getRuleInitializerByName(modelName);
        if (ruleInitializer != null) {
            Map<Long, ? extends TimeSeqBo<? extends AbstractTimeSeqVersion>> initRuleMap = ruleInitializer.initRule(ids, initRequest);
            // Every loaded rule goes into businessRuleMap. Formula rules are also kept in
            // formulaRuleMap, which RuleEngineMetaData reads for its formula lists.
            businessRuleMap.putAll(initRuleMap);
            if (ruleInitializer instanceof FormulaRuleInitializer) {
                formulaRuleMap.putAll(initRuleMap);
            }
        }
    }


}
