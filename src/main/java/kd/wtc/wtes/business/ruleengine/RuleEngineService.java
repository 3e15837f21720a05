/*
 * Builds the input parameters for a rule-engine scene, sends them to a remote rule service and
 * returns its policy results, with one entry point each for daily attendance contexts, quota
 * contexts and attendance-period contexts. Each entry point finds the rule-engine configuration
 * for the plan version and walks that configuration's filter conditions. This sorts the fields the
 * conditions need into entity fields and extension keys. It then fills entity objects for the
 * person and date, lets an extension plugin supply the extension values, and invokes the service.
 * The daily and quota paths record the field values used on the RuleParam and cache results in the
 * engine-scoped "RESULT_MAP" variable keyed by that RuleParam. Static helpers then pull rule ids
 * or raw values out of the results by output tag.
 */
package kd.wtc.wtes.business.ruleengine;

import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.common.model.ruleengine.PolicyResult;
import kd.hr.hbp.common.model.ruleengine.RuleEngineResponseUtils;
import kd.hr.hbp.common.model.ruleengine.RuleResult;
import kd.hr.hbp.common.model.ruleengine.SceneResult;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtbs.common.enums.WTCRuleEngineSceneEnum;
import kd.sdk.wtc.wtes.business.qte.QteContextExt;
import kd.sdk.wtc.wtp.business.ruleengine.OnGenRuleEngineInputParamEventArgs;
import kd.sdk.wtc.wtp.business.ruleengine.RuleEngineInputParamExtPlugin;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.model.attendperson.EmpEntRel;
import kd.wtc.wtbs.business.model.attendperson.EmpPosOrgRel;
import kd.wtc.wtbs.business.model.attendperson.Employee;
import kd.wtc.wtbs.business.ruleengine.RuleEngineHelper;
import kd.wtc.wtbs.business.ruleengine.SceneQueryPropMode;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.timeseq.TimeSeqVersion;
import kd.wtc.wtbs.common.constants.ruleengine.RuleEngineConstants;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtbs.common.lang.WTCBizException;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.attperiod.chain.TieAttPeriodContext;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.ext.core.chain.QteContextExtImpl;
import kd.wtc.wtes.business.ext.utils.ContextExtUtil;
import kd.wtc.wtes.business.ext.utils.TiePeriodContextExtUtil;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.model.RuleEngineEnum;
import kd.wtc.wtes.business.model.access.AccessDto;
import kd.wtc.wtes.business.model.access.ConditionDto;
import kd.wtc.wtes.business.model.attendperson.AttendPersonData;
import kd.wtc.wtes.business.quota.model.QuotaExtPluginHolder;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtes.business.util.ValiteKDStringUtil;
import kd.wtc.wtes.common.lang.WtesBizException;
import kd.wtc.wtes.common.lang.WtesException;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * Only static methods; any shared state lives in the contexts, the RuleParam or the AttFileCabinet
 * passed in, never in this class.
 */
public class RuleEngineService {

    private static final Log LOG = LogFactory.getLog(RuleEngineService.class);

    /**
     * Private so the class is used only through its static methods.
     */
    private RuleEngineService() {
    }

    /**
     * Daily-context call. It resolves the configuration, builds the inputs and returns a cached
     * result when one exists. Otherwise it invokes the remote service, rejects any response code
     * other than "200" and caches the new result. A null context is allowed: the configuration and
     * person data then come from the RuleParam's init params, and nothing is cached.
     */
    public static List<PolicyResult> callRuleEngine(RuleParam ruleParam, TieContextStd context) {
        RuleEngineConf ruleEngineConf = getConfig(ruleParam, context);

        if (null == ruleEngineConf) {
            // A non-empty scene plan name gives a message naming the plan; otherwise the message
            // names the plan version id.
            if (!HRStringUtils.isEmpty(ruleParam.getScenePlanName())) {
                throw new WtesException(ValiteKDStringUtil.noRuleEngine(ruleParam.getScenePlanName()));
            }
            throw new WtesException(
                    ResManager.loadKDString("找不到方案版本id[{0}]对应的规则引擎配置。", "RuleEngineService_0",
                            "wtc-wtes-business", ruleParam.getPlanVersionId()));
        }
        // The request carries five keys: bizApp, sceneNumber, buNumber, executePolicyIds and
        // inputParams.
        Map<String, Object> requestMap = Maps.newHashMapWithExpectedSize(5);
        requestMap.put("bizApp", ruleParam.getBizApp());
        requestMap.put("sceneNumber", ruleParam.getSceneNumber());

        // Inputs are built before the cache lookup because getInputParaMap also stores the
        // condition field values on ruleParam through setInputParaHashStr, and ruleParam is the
        // cache key. The inputs are therefore computed even when the result then comes from the
        // cache.
        ruleParam.setInputParaMap(getInputParaMap(ruleEngineConf, context, ruleParam));

        requestMap.put("buNumber", ruleEngineConf.getBuNumber());
        // Only the single strategy id from the configuration is executed, wrapped in a one-element
        // immutable list.
        requestMap.put("executePolicyIds", Collections.singletonList(ruleEngineConf.getStrategyId()));
        requestMap.put("inputParams", ruleParam.getInputParaMap());
        // Null means no context, no cache map yet, or no entry for this ruleParam; only null falls
        // through to the remote call.
        List<PolicyResult> resultList = getRuleIdFromCache(ruleParam, context);
        if (LOG.isDebugEnabled()) {
            LOG.debug("RuleEngineService.requestMap = {}", requestMap);
        }
        if (resultList != null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("RuleEngineService.resultList = {}", resultList);
            }
            return resultList;
        }
        SceneResult sceneResult;
        try {
            // Any failure in the remote call or in converting the response is logged and rethrown
            // as WtesException, so callers see one exception type.
            Map<String, Object> responseMap = (Map<String, Object>) WTCServiceHelper.invokeHRMPService("brm",
                    "IBRMRuleService",
                    "callRuleEngine",
                    new Object[]{requestMap});
            sceneResult = RuleEngineResponseUtils.transferToSceneResult(responseMap);
        } catch (Exception ex) {
            LOG.warn("callRuleEngine error ", ex);
            throw new WtesException(ex);
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("RuleEngineService.sceneResult = {}", sceneResult);
        }
        // The response code is compared as the string "200"; any other value, including null,
        // throws with the service's error message.
        if (!"200".equals(sceneResult.getResponseCode())) {
            throw new WtesException(sceneResult.getErrorMsg());
        }
        resultList = sceneResult.getPolicyResults();
        // Stores the fresh result under ruleParam; this does nothing when the context is null.
        cacheResult(context, ruleParam, resultList);
        if (LOG.isDebugEnabled()) {
            LOG.debug("callRuleEngine end");
        }
        return resultList;
    }

    /**
     * Quota-context call. Unlike the daily path, a missing RULE_ENGINE metadata object yields an
     * empty list instead of an error. A missing configuration without a scene plan name throws
     * WTCBizException rather than WtesException. fileBoId is handed to the quota extension context
     * built for the input plugin.
     */
    public static List<PolicyResult> callQtRuleEngine(RuleParam ruleParam, QuotaContextStd context, LocalDate chainDate, Long fileBoId) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("callRuleEngine start");
        }
        RuleEngineMetaData ruleEngineMetaData = null;
        if (context != null) {
            // With a context the metadata is read from its init params; without one, from the
            // RuleParam's init params, which may themselves be null.
            ruleEngineMetaData = (RuleEngineMetaData) context.getInitParam("RULE_ENGINE");
        } else {
            Map<String, Object> initParams = ruleParam.getInitParams();
            if (initParams != null) {
                ruleEngineMetaData = (RuleEngineMetaData) initParams.get("RULE_ENGINE");
            }
        }
        if (ruleEngineMetaData == null) {
            LOG.warn("ruleEngineMetaData is null");
            // The empty list is returned without touching the cache, so the next call looks for
            // metadata again.
            return Collections.emptyList();
        }
        RuleEngineConf ruleEngineConf = ruleEngineMetaData.getRuleEngineConfByPlanId(ruleParam.getPlanVersionId());

        if (null == ruleEngineConf) {
            if (!HRStringUtils.isEmpty(ruleParam.getScenePlanName())) {
                throw new WtesException(ValiteKDStringUtil.noRuleEngine(ruleParam.getScenePlanName()));
            }
            throw new WTCBizException(
                    ResManager.loadKDString("找不到方案版本id[{0}]对应的规则引擎配置。", "RuleEngineService_0",
                            "wtc-wtes-business", ruleParam.getPlanVersionId()));
        }
        Map<String, Object> requestMap = Maps.newHashMapWithExpectedSize(5);
        requestMap.put("bizApp", ruleParam.getBizApp());
        requestMap.put("sceneNumber", ruleParam.getSceneNumber());

        // Like the daily path, this also stores the field values on ruleParam before the cache
        // lookup below, which uses ruleParam as the key.
        ruleParam.setInputParaMap(getInputParaMap(ruleEngineConf, context, ruleParam, chainDate, fileBoId));
        requestMap.put("buNumber", ruleEngineConf.getBuNumber());
        requestMap.put("executePolicyIds", Collections.singletonList(ruleEngineConf.getStrategyId()));
        requestMap.put("inputParams", ruleParam.getInputParaMap());
        Map<RuleParam, List<PolicyResult>> cacheMap = null;
        if (context != null) {
            // The cache is read here directly from the engine-scoped variable instead of through
            // getRuleIdFromCache, because that helper takes a TieContextStd.
            cacheMap = (Map<RuleParam, List<PolicyResult>>) context.getVariable("RESULT_MAP", VScope.ENGINE);
        }
        List<PolicyResult> resultList = new ArrayList<>(16);
        if (cacheMap != null) {
            // A hit returns the list stored by an earlier call with an equal RuleParam.
            resultList = cacheMap.get(ruleParam);
            if (resultList != null) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("ruleParam = {}", requestMap);
                    LOG.debug("resultList = {}", resultList);
                }
                return resultList;
            }
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("ruleParam = {}", requestMap);
        }

        SceneResult sceneResult;
        try {
            Map<String, Object> responseMap = (Map<String, Object>) WTCServiceHelper.invokeHRMPService("brm",
                    "IBRMRuleService",
                    "callRuleEngine",
                    new Object[]{requestMap});
            sceneResult = RuleEngineResponseUtils.transferToSceneResult(responseMap);
        } catch (Exception ex) {
            LOG.warn("callRuleEngine error ", ex);
            throw new WtesException(ex);
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("sceneResult = {}", sceneResult);
        }
        if (!"200".equals(sceneResult.getResponseCode())) {
            throw new WtesException(sceneResult.getErrorMsg());
        }
        resultList = sceneResult.getPolicyResults();
        // Resolves to the QuotaContextStd overload, which does nothing for a null context.
        cacheResult(context, ruleParam, resultList);
        if (LOG.isDebugEnabled()) {
            LOG.debug("callRuleEngine end");
        }
        return resultList;
    }

    /**
     * With a context the metadata comes from ContextUtil. Without one it comes from the
     * RuleParam's RULE_ENGINE init param. When the init params are null it logs and returns null,
     * which the caller turns into an exception.
     */
    private static RuleEngineConf getConfig(RuleParam ruleParam, TieContextStd context) {
        RuleEngineConf ruleEngineConf = null;
        if (context != null) {
            RuleEngineMetaData ruleEngineMetaData = ContextUtil.getRuleEngineMetaData(context);
            ruleEngineConf = ruleEngineMetaData.getRuleEngineConfByPlanId(ruleParam.getPlanVersionId());
        } else {
            Map<String, Object> initParams = ruleParam.getInitParams();
            if (initParams != null) {
                RuleEngineMetaData ruleEngineMetaData = (RuleEngineMetaData) initParams.get("RULE_ENGINE");
                ruleEngineConf = ruleEngineMetaData.getRuleEngineConfByPlanId(ruleParam.getPlanVersionId());
            } else {
                LOG.warn("initParams is null");
            }
        }
        return ruleEngineConf;
    }

    /**
     * Attendance-period call: metadata comes from the period context, the per-person period
     * supplies the person and date, and results are never cached. A missing configuration always
     * throws WTCBizException naming the plan version id.
     */
    public static List<PolicyResult> callRuleEngine(RuleParam ruleParam, TieAttPeriodContext tieAttPeriodContext, PerAttPeriod perAttPeriod) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("callRuleEngine start");
        }
        RuleEngineMetaData ruleEngineMetaData = tieAttPeriodContext.getRuleEngineMetaData();
        RuleEngineConf ruleEngineConf = ruleEngineMetaData.getRuleEngineConfByPlanId(ruleParam.getPlanVersionId());

        if (null == ruleEngineConf) {
            throw new WTCBizException(
                    ResManager.loadKDString("找不到方案版本id[{0}]对应的规则引擎配置。", "RuleEngineService_0",
                            "wtc-wtes-business", ruleParam.getPlanVersionId()));
        }
        Map<String, Object> requestMap = Maps.newHashMapWithExpectedSize(5);
        requestMap.put("bizApp", ruleParam.getBizApp());
        requestMap.put("sceneNumber", ruleParam.getSceneNumber());

        // The period overload of getInputParaMap does not call setInputParaHashStr, so ruleParam
        // carries no field values from this path.
        ruleParam.setInputParaMap(getInputParaMap(ruleEngineConf, ruleParam, tieAttPeriodContext, perAttPeriod));
        requestMap.put("buNumber", ruleEngineConf.getBuNumber());
        requestMap.put("executePolicyIds", Collections.singletonList(ruleEngineConf.getStrategyId()));
        requestMap.put("inputParams", ruleParam.getInputParaMap());
        if (LOG.isDebugEnabled()) {
            LOG.debug("ruleParam = {}", requestMap);
        }
        SceneResult sceneResult;
        try {
            Map<String, Object> responseMap = (Map<String, Object>) WTCServiceHelper.invokeHRMPService("brm",
                    "IBRMRuleService",
                    "callRuleEngine",
                    new Object[]{requestMap});
            sceneResult = RuleEngineResponseUtils.transferToSceneResult(responseMap);
        } catch (Exception ex) {
            LOG.warn("callRuleEngine error ", ex);
            throw new WtesException(ex);
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("sceneResult = {}", sceneResult);
        }
        if (!"200".equals(sceneResult.getResponseCode())) {
            throw new WtesException(sceneResult.getErrorMsg());
        }
        // Returned straight from the response; no cache is read or written on this path.
        List<PolicyResult> resultList = sceneResult.getPolicyResults();
        if (LOG.isDebugEnabled()) {
            LOG.debug("callRuleEngine end");
        }
        return resultList;
    }

    /**
     * Sorts every condition param of every filter condition by its dot-separated segments, then
     * builds the inputs. With fewer than three segments, the param is a format error unless the
     * scene number maps to a WTCRuleEngineSceneEnum plan; in that case its first segment becomes
     * an extension key. With three or more segments and a first segment outside
     * INPUT_PARAM_IDENTIFY_SET, the key is first plus third segment: "a.b.c" gives "a.c". All
     * other params are entity fields collected per entity.
     */
    private static Map<String, Object> getInputParaMap(final RuleEngineConf ruleEngineConf, final TieContextStd context, RuleParam ruleParam) {
        Map<String, Object> inputParaMap = new HashMap<>(16);
        List<AccessDto> filterConditionDtoList = ruleEngineConf.getFilterConditionDtoList();
        //入参上下文hashCodeMap缓存当前入参所用到的字段值
        Map<String, String> hashCodeMap = Maps.newHashMapWithExpectedSize(16);
        Set<String> extendKeys = new HashSet<>(4);
        boolean extendFlag = false;
        Map<String, Set<String>> modelNameMap = new HashMap<>(16);
        for (AccessDto filterCondition : filterConditionDtoList) {
            List<ConditionDto> conditionList = filterCondition.getConditionList();
            // A filter condition with a null or empty condition list aborts the whole call with an
            // error.
            checkConditionList(ruleParam, conditionList);
            for (ConditionDto conditionDto : conditionList) {
                String param = conditionDto.getParam();
                String[] split = param.split("\\.");
                String identify = split[0];
                if (split.length < 3 && null == WTCRuleEngineSceneEnum.getPlanEnumByNumber(ruleParam.getSceneNumber())) {
                    throw new WtesBizException(
                            ResManager.loadKDString("条件表达式格式错误。", "RuleEngineService_2",
                                    "wtc-wtes-business"));
                } else if (split.length < 3 && null != WTCRuleEngineSceneEnum.getPlanEnumByNumber(ruleParam.getSceneNumber())) {
                    extendFlag = true;
                    extendKeys.add(identify);
                } else if (!RuleEngineConstants.INPUT_PARAM_IDENTIFY_SET.contains(identify)) {
                    extendFlag = true;
                    extendKeys.add(split.length < 3 ? identify : identify + "." + split[2]);
                } else {
                    collectFieldByEntity(param, modelNameMap);
                }
            }
        }
        // Must run before setHashCodeMap, which reads the field values out of the entity objects
        // this step puts into inputParaMap.
        setScenePropAndValueForTie(context, ruleParam, inputParaMap);
        setHashCodeMap(inputParaMap, hashCodeMap, modelNameMap);

        if (extendFlag) {
            // The plugin is asked only when at least one extension key was found; its returned
            // values are added to hashCodeMap.
            genInputParamExtend(inputParaMap, hashCodeMap, ruleParam, context, extendKeys);
        }
        // Stored on ruleParam so the caller's cache lookup, keyed by ruleParam, sees the values
        // this call depends on.
        ruleParam.setInputParaHashStr(hashCodeMap);
        return inputParaMap;
    }

    // 去掉标识和实体编码，按实体收集条件用到的字段路径
    private static void collectFieldByEntity(String param, Map<String, Set<String>> modelNameMap) {
        // Takes everything after the second dot; this is only called for params with at least
        // three segments, so both dots exist.
        String filterField = param.substring(param.indexOf('.', param.indexOf('.') + 1) + 1);
        int first = filterField.indexOf('.');
        int second = first >= 0 ? filterField.indexOf('.', first + 1) : -1;
        // Only when the remainder has at least two dots is the segment between its first and
        // second dot removed; with one or no dot the remainder is kept whole.
        if (first >= 0 && second > first) {
            filterField = filterField.substring(0, first) + filterField.substring(second);
        }
        String[] split = param.split("\\.");
        String entityNumber = split[1];
        // Fields are grouped in a set per entity, so a field used by several conditions is
        // recorded once.
        Set<String> fieldList = modelNameMap.computeIfAbsent(entityNumber, k -> new HashSet<>());
        fieldList.add(filterField);
    }

    /**
     * Throws when a filter condition has no conditions. The message names the scene plan when a
     * plan name is set, and the plan version id otherwise.
     */
    private static void checkConditionList(final RuleParam ruleParam, final List<ConditionDto> conditionList) {
        if (conditionList == null || conditionList.isEmpty()) {
            if (!HRStringUtils.isEmpty(ruleParam.getScenePlanName())) {
                throw new WtesException(
                        ResManager.loadKDString("该考勤档案下规则引擎为“{0}”中的规则缺失或不完善，请联系管理员处理。", "RuleEngineService_5",
                                "wtc-wtes-business", ruleParam.getScenePlanName()));
            }
            throw new WtesException(
                    ResManager.loadKDString("该考勤档案下规则方案版本ID为“{0}”的规则引擎下的规则缺失或不完善，请联系管理员处理。", "RuleEngineService_4",
                            "wtc-wtes-business", ruleParam.getPlanVersionId()));
        }
    }

    /**
     * Daily-context extension step. It returns silently when the context is null, the scene is not
     * a WTCRuleEngineSceneEnum plan, or no plugin is registered. Otherwise every allowed key is
     * offered with a null value, and each plugin gets the chain date, scene, plan version, inputs
     * and a context extension. Afterwards every key the plugin left in the extend map must be one
     * of the allowed keys.
     */
    private static void genInputParamExtend(
            final Map<String, Object> inputParaMap, final Map<String, String> hashCodeMap, final RuleParam ruleParam,
            final TieContextStd context, final Set<String> extendKeys) {
        if (null == context || null == WTCRuleEngineSceneEnum.getPlanEnumByNumber(ruleParam.getSceneNumber())) {
            return;
        }
        WTCPluginProxy<RuleEngineInputParamExtPlugin> inputParamExtPlugin = (WTCPluginProxy<RuleEngineInputParamExtPlugin>) ContextExtUtil.getExtPlugin(context,
                "kd.sdk.wtc.wtp.business.ruleengine.RuleEngineInputParamExtPlugin");
        if (inputParamExtPlugin == null || !inputParamExtPlugin.hasPlugin()) {
            if (LOG.isWarnEnabled()) {
                LOG.warn("RuleEngineInputParamExtPlugin,未实现扩展类。");
            }
            return;
        }
        // Pre-seeding each key with null lets the plugin see the full set of allowed keys in the
        // map itself.
        Map<String, Object> extendMap = new HashMap<>(extendKeys.size());
        for (String extendKey : extendKeys) {
            extendMap.put(extendKey, null);
        }
        OnGenRuleEngineInputParamEventArgs param = new OnGenRuleEngineInputParamEventArgs(
                WTCDateUtils.toDate(context.getChainDate()), ruleParam.getSceneNumber(), ruleParam.getPlanVersionId(), inputParaMap,
                extendKeys, extendMap, ContextExtUtil.getTieContextExt(context));
        inputParamExtPlugin.invokeReplace(plugin -> {
            if (LOG.isDebugEnabled()) {
                LOG.debug("RuleEngineInputParamExtPlugin,调用扩展类：{}", plugin.getClass().getName());
            }
            plugin.onGenInputParam(param);
        });
        // Every key is checked before any value is copied, so one key outside the allowed set
        // throws before hashCodeMap receives any extension value.
        for (Map.Entry<String, Object> entry : param.getExtendMap().entrySet()) {
            if (!extendKeys.contains(entry.getKey())) {
                throw new KDBizException(
                        ResManager.loadKDString("扩展入参字段“{0}”超出规则引擎扩展字段限制。", "RuleEngineService_1", "wtc-wtes-business",
                                entry.getKey()));
            }
        }
        for (Map.Entry<String, Object> entry : param.getExtendMap().entrySet()) {
            // String.valueOf turns keys the plugin left unset into the text "null", so they still
            // appear in hashCodeMap.
            hashCodeMap.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    /**
     * Quota-context extension step. It only acts for the qt and qf scene numbers, and takes the
     * plugin from the "QT_EXT_PLUGIN" holder in the context's init params, or in the RuleParam's
     * when there is no context. The plugin gets a QteContextExt built from the possibly null
     * context, the RuleParam and fileBoId.
     */
    private static void genInputParamExtend(
            final Map<String, Object> inputParaMap, final Map<String, String> hashCodeMap, final RuleParam ruleParam,
            final QuotaContextStd context, final Set<String> extendKeys, final Long fileBoId) {
        if (RuleEngineEnum.qt.getSceneNumber().equals(ruleParam.getSceneNumber())
                || RuleEngineEnum.qf.getSceneNumber().equals(ruleParam.getSceneNumber())) {
            QuotaExtPluginHolder extPluginMap;
            if (context == null) {
                extPluginMap = (QuotaExtPluginHolder) ruleParam.getInitParams().get("QT_EXT_PLUGIN");
            } else {
                extPluginMap = (QuotaExtPluginHolder) context.getInitParam("QT_EXT_PLUGIN");
            }
            WTCPluginProxy<RuleEngineInputParamExtPlugin> inputParamExtPlugin = (WTCPluginProxy<RuleEngineInputParamExtPlugin>) extPluginMap
                    .getPlugin("kd.sdk.wtc.wtp.business.ruleengine.RuleEngineInputParamExtPlugin");
            if (inputParamExtPlugin == null || !inputParamExtPlugin.hasPlugin()) {
                if (LOG.isWarnEnabled()) {
                    LOG.warn("RuleEngineInputParamExtPlugin,未实现扩展类。");
                }
                return;
            }
            Map<String, Object> extendMap = new HashMap<>(extendKeys.size());
            for (String extendKey : extendKeys) {
                extendMap.put(extendKey, null);
            }
            // QteContextExtImpl receives the context even when it is null; the RuleParam and
            // fileBoId are passed alongside.
            QteContextExt quotaContextStd = new QteContextExtImpl(context, ruleParam, fileBoId);
            LocalDate chainDate;
            if (context != null) {
                chainDate = context.getChainDate();
            } else {
                // Without a context, the chain date comes from ruleParam.
                // setScenePropAndValueForQuotaTie wrote it there earlier in the same build, so
                // that step must stay before this one.
                chainDate = ruleParam.getChainDate();
            }
            OnGenRuleEngineInputParamEventArgs param = new OnGenRuleEngineInputParamEventArgs(
                    WTCDateUtils.toDate(chainDate), ruleParam.getSceneNumber(), ruleParam.getPlanVersionId(), inputParaMap,
                    extendKeys, extendMap, quotaContextStd);
            inputParamExtPlugin.invokeReplace(plugin -> {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("RuleEngineInputParamExtPlugin,调用扩展类：{}", plugin.getClass().getName());
                }
                plugin.onGenInputParam(param);
            });
            // As in the daily variant, all keys are checked before any are copied, and unset keys
            // become "null" in hashCodeMap.
            for (Map.Entry<String, Object> entry : param.getExtendMap().entrySet()) {
                if (!extendKeys.contains(entry.getKey())) {
                    throw new KDBizException(
                            ResManager.loadKDString("扩展入参字段“{0}”超出规则引擎扩展字段限制。", "RuleEngineService_1", "wtc-wtes-business",
                                    entry.getKey()));
                }
            }
            for (Map.Entry<String, Object> entry : param.getExtendMap().entrySet()) {
                hashCodeMap.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
    }

    /**
     * Quota version of the input builder. Params with fewer than two dots are allowed only for the
     * qt and qf scene numbers, where they become extension keys. The rest is sorted exactly as in
     * the daily builder, and the field values end up on ruleParam.
     */
    private static Map<String, Object> getInputParaMap(
            final RuleEngineConf ruleEngineConf, final QuotaContextStd context, final RuleParam ruleParam, final LocalDate chainDate,
            final Long fileBoId) {
        Map<String, Object> inputParaMap = new HashMap<>(16);
        List<AccessDto> filterConditionDtoList = ruleEngineConf.getFilterConditionDtoList();
        //入参上下文hashCodeMap缓存当前入参所用到的字段值
        Map<String, String> hashCodeMap = Maps.newHashMapWithExpectedSize(16);
        Set<String> extendKeys = new HashSet<>(4);
        boolean extendFlag = false;
        Map<String, Set<String>> modelNameMap = new HashMap<>(16);
        for (AccessDto filterCondition : filterConditionDtoList) {
            List<ConditionDto> conditionList = filterCondition.getConditionList();
            checkConditionList(ruleParam, conditionList);
            for (ConditionDto conditionDto : conditionList) {
                String param = conditionDto.getParam();
                String[] split = param.split("\\.");
                // Fewer than three segments in any scene other than qt or qf is a format error.
                if (split.length < 3 && !RuleEngineEnum.qt.getSceneNumber()
                        .equals(ruleParam.getSceneNumber()) && !RuleEngineEnum.qf.getSceneNumber()
                                .equals(ruleParam.getSceneNumber())) {
                    throw new WtesBizException(
                            ResManager.loadKDString("条件表达式格式错误。", "RuleEngineService_2",
                                    "wtc-wtes-business"));
                } else if (split.length < 3 && (RuleEngineEnum.qt.getSceneNumber().equals(
                        ruleParam.getSceneNumber()) || RuleEngineEnum.qf.getSceneNumber().equals(ruleParam.getSceneNumber()))) {
                    extendFlag = true;
                    extendKeys.add(split[0]);
                } else {
                    String identify = split[0];
                    if (!RuleEngineConstants.INPUT_PARAM_IDENTIFY_SET.contains(identify)) {
                        extendFlag = true;
                        // split.length is at least three here, so the key is first plus third
                        // segment, as in the daily builder.
                        extendKeys.add(split.length < 3 ? split[0] : split[0] + "." + split[2]);
                    } else {
                        collectFieldByEntity(param, modelNameMap);
                    }
                }
            }
        }
        // This also writes the person id and chain date onto ruleParam, which the extension step
        // below reads when the context is null.
        setScenePropAndValueForQuotaTie(context, ruleParam, inputParaMap);
        setHashCodeMap(inputParaMap, hashCodeMap, modelNameMap);
        if (extendFlag) {
            genInputParamExtend(inputParaMap, hashCodeMap, ruleParam, context, extendKeys, fileBoId);
        }
        ruleParam.setInputParaHashStr(hashCodeMap);
        return inputParaMap;
    }

    /**
     * For every entity and collected field it writes the key "entity.field". When the entity's
     * input is a DynamicObject, the value is the field's value as text; otherwise it is the input
     * object itself as text. Example: if "hrpi_employee" maps to null and field "x" was collected,
     * the key "hrpi_employee.x" gets "null". Nothing is recorded when inputParaMap is null or
     * empty.
     */
    private static void setHashCodeMap(
            final Map<String, Object> inputParaMap, final Map<String, String> hashCodeMap, final Map<String, Set<String>> modelNameMap) {
        if (inputParaMap == null || inputParaMap.isEmpty()) {
            return;
        }
        for (Map.Entry<String, Set<String>> entry : modelNameMap.entrySet()) {
            String entity = entry.getKey();
            Object object = inputParaMap.get(entity);
            Set<String> fieldList = entry.getValue();
            for (String field : fieldList) {
                if (object instanceof DynamicObject) {
                    DynamicObject dy = (DynamicObject) object;
                    Object value = dy.get(field);
                    hashCodeMap.put(entity + "." + field, String.valueOf(value));
                } else {
                    hashCodeMap.put(entity + "." + field, String.valueOf(object));
                }
            }
        }
    }

    /**
     * Period version of the input builder. It sorts params like the daily builder but collects no
     * entity fields, and its hashCodeMap is neither returned nor stored. Entity objects are filled
     * after each filter condition is processed. An empty filter list returns an empty map.
     */
    private static Map<String, Object> getInputParaMap(
            final RuleEngineConf ruleEngineConf, final RuleParam ruleParam,
            final TieAttPeriodContext tieAttPeriodContext, final PerAttPeriod perAttPeriod) {
        Map<String, String> hashCodeMap = Maps.newHashMapWithExpectedSize(16);
        Set<String> extendKeys = new HashSet<>(4);
        boolean extendFlag = false;
        Map<String, Object> inputParaMap = new HashMap<>(16);
        List<AccessDto> filterConditionDtoList = ruleEngineConf.getFilterConditionDtoList();
        for (AccessDto filterCondition : filterConditionDtoList) {
            List<ConditionDto> conditionList = filterCondition.getConditionList();
            checkConditionList(ruleParam, conditionList);
            for (ConditionDto conditionDto : conditionList) {
                String param = conditionDto.getParam();
                String[] split = param.split("\\.");
                if (split.length < 3 && null == WTCRuleEngineSceneEnum.getPlanEnumByNumber(
                        ruleParam.getSceneNumber())) {
                    throw new WtesBizException(
                            ResManager.loadKDString("条件表达式格式错误。", "RuleEngineService_2",
                                    "wtc-wtes-business"));
                } else if (split.length < 3 && null != WTCRuleEngineSceneEnum.getPlanEnumByNumber(
                        ruleParam.getSceneNumber())) {
                    extendFlag = true;
                    extendKeys.add(split[0]);
                } else {
                    String identify = split[0];
                    if (!RuleEngineConstants.INPUT_PARAM_IDENTIFY_SET.contains(identify)) {
                        extendFlag = true;
                        extendKeys.add(split.length < 3 ? split[0] : split[0] + "." + split[2]);
                    }
                }
            }
            // Runs once per filter condition; a later pass overwrites the same entity keys with
            // objects built from the same person and period.
            setScenePropAndValueForTiePeriod(tieAttPeriodContext, perAttPeriod, inputParaMap);
            if (extendFlag) {
                // extendFlag and extendKeys carry over between filter conditions, so each later
                // call passes every key found so far.
                genPeriodInputParamExtend(inputParaMap, hashCodeMap, ruleParam, tieAttPeriodContext, extendKeys, perAttPeriod);
            }
        }
        return inputParaMap;
    }

    /**
     * Returns null rather than an empty list on every miss, so callers can tell "not cached" from
     * "cached but empty".
     */
    private static List<PolicyResult> getRuleIdFromCache(final RuleParam ruleParam, final TieContextStd context) {
        if (context == null) {
            return null;
        }
        Map<RuleParam, List<PolicyResult>> cacheMap = (Map<RuleParam, List<PolicyResult>>) context.getVariable("RESULT_MAP", VScope.ENGINE);
        if (cacheMap == null) {
            return null;
        }
        return cacheMap.get(ruleParam);
    }

    /**
     * The map is created lazily and always written back, so the first call installs the map in the
     * engine scope and later calls reuse it.
     */
    private static void cacheResult(final TieContextStd context, final RuleParam ruleParam, final List<PolicyResult> resultList) {
        if (context == null) {
            return;
        }
        Map<RuleParam, List<PolicyResult>> cacheMap = (Map<RuleParam, List<PolicyResult>>) context.getVariable("RESULT_MAP", VScope.ENGINE);
        if (cacheMap == null) {
            cacheMap = new HashMap<>(16);
        }
        cacheMap.put(ruleParam, resultList);
        context.setVariable("RESULT_MAP", cacheMap, VScope.ENGINE);
    }

    /**
     * Same lazy creation and write-back as the daily overload, for a quota context.
     */
    private static void cacheResult(final QuotaContextStd context, final RuleParam ruleParam, final List<PolicyResult> resultList) {
        if (context == null) {
            return;
        }
        Map<RuleParam, List<PolicyResult>> cacheMap = (Map<RuleParam, List<PolicyResult>>) context.getVariable("RESULT_MAP", VScope.ENGINE);
        if (cacheMap == null) {
            cacheMap = new HashMap<>(16);
        }
        cacheMap.put(ruleParam, resultList);
        context.setVariable("RESULT_MAP", cacheMap, VScope.ENGINE);
    }

    /**
     * Collects rule ids for one output tag across all policies. A policy with no hit rules takes
     * the tag from its default results, which may be a single object, a collection or an array. A
     * policy with hits takes each rule's match result, using only the first element of an array.
     * Example: hits returning id 5 and an array of ids 3 and 4 give {5, 3}. An empty policy list
     * or tag gives an empty set.
     */
    public static Set<Long> getRuleIdsByTag(final List<PolicyResult> policyResults, String ruleTag) {
        Set<Long> ids = Sets.newHashSetWithExpectedSize(16);
        if (CollectionUtils.isEmpty(policyResults) || WTCStringUtils.isEmpty(ruleTag)) {
            return ids;
        }
        for (final PolicyResult policyResult : policyResults) {
            //如果无命中规则则从默认规则中获取
            if (policyResult.getRuleResults().isEmpty()) {
                Object obj = policyResult.getDefaultResults().get(ruleTag);
                ids.addAll(parseResultObj(obj));
            } else {
                for (final RuleResult ruleResult : policyResult.getRuleResults()) {
                    getRuleId(ruleResult, ruleTag, ids);
                }
            }

        }
        return ids;
    }

    /**
     * Same walk as getRuleIdsByTag but keeps the raw tag values. A missing value adds null to the
     * set, and equal values from several rules are kept once.
     */
    public static Set<Object> getEnumsByTag(final List<PolicyResult> policyResults, String tag) {
        Set<Object> ids = Sets.newHashSetWithExpectedSize(16);
        if (CollectionUtils.isEmpty(policyResults) || WTCStringUtils.isEmpty(tag)) {
            return ids;
        }
        for (final PolicyResult policyResult : policyResults) {
            //如果无命中规则则从默认规则中获取
            if (policyResult.getRuleResults().isEmpty()) {
                Object obj = policyResult.getDefaultResults().get(tag);
                ids.add(obj);
            } else {
                for (final RuleResult ruleResult : policyResult.getRuleResults()) {
                    ids.add(ruleResult.getMatchResults().get(tag));
                }
            }
        }
        return ids;
    }

    /**
     * A hit rule without this output is skipped. A single DynamicObject adds its id, an array adds
     * only its first element's id, and an empty array adds nothing. Any other type throws
     * KDBizException with error code EX_006 and the rule number.
     */
    private static void getRuleId(final RuleResult ruleResult, String ruleTag, Set<Long> ids) {
        final Object rule = ruleResult.getMatchResults().get(ruleTag);
        // 命中规则但没有该出参结果时跳过
        if (rule == null) {
            return;
        }
        //规则结果可能是单对象或对象数组
        if (rule instanceof DynamicObject) {
            // The id is read with get and cast to Long, so a non-Long id value raises
            // ClassCastException.
            ids.add((Long) ((DynamicObject) rule).get("id"));
        } else if (rule instanceof DynamicObject[]) {
            final DynamicObject[] rules = (DynamicObject[]) rule;
            if (rules.length > 0) {
                //对象数组只取第一个id
                ids.add(rules[0].getLong("id"));
            }
        } else {
            throw new KDBizException(new ErrorCode("EX_006", MessageFormat.format(
                    ResManager.loadKDString("编码:{0}的规则引擎返回结果解析错误。", "RuleEngineService_3",
                            "wtc-wtes-business"), ruleResult.getRuleNumber())));
        }
    }

    /**
     * Reads ids from a single object, a collection or an array; null or any other type gives an
     * empty set rather than an error.
     */
    private static Set<Long> parseResultObj(final Object obj) {
        Set<Long> ids = new HashSet<>();
        if (obj instanceof DynamicObject) {
            ids.add(((DynamicObject) obj).getLong("id"));
        } else if (obj instanceof DynamicObjectCollection) {
            ids.addAll(((DynamicObjectCollection) obj).stream().map(dy -> dy.getLong("id")).collect(Collectors.toList()));
        } else if (obj instanceof DynamicObject[]) {
            ids.addAll(Arrays.stream((DynamicObject[]) obj).map(dy -> dy.getLong("id")).collect(Collectors.toList()));
        }
        return ids;
    }

    /**
     * Period extension step. It has the same guards, null seeding and key check as the daily
     * variant, but the plugin is found through the period context. The event args carry no chain
     * date; instead they hold extension views of both the period context and the per-person
     * period.
     */
    private static void genPeriodInputParamExtend(
            final Map<String, Object> inputParaMap, final Map<String, String> hashCodeMap, final RuleParam ruleParam,
            final TieAttPeriodContext context, final Set<String> extendKeys, final PerAttPeriod attPeriod) {
        if (null == context || null == WTCRuleEngineSceneEnum.getPlanEnumByNumber(ruleParam.getSceneNumber())) {
            return;
        }
        WTCPluginProxy<RuleEngineInputParamExtPlugin> inputParamExtPlugin = (WTCPluginProxy<RuleEngineInputParamExtPlugin>) ContextExtUtil.getPeriodExtPlugin(context,
                "kd.sdk.wtc.wtp.business.ruleengine.RuleEngineInputParamExtPlugin");
        if (inputParamExtPlugin == null || !inputParamExtPlugin.hasPlugin()) {
            if (LOG.isWarnEnabled()) {
                LOG.warn("RuleEngineInputParamExtPlugin,未实现扩展类。");
            }
            return;
        }
        Map<String, Object> extendMap = new HashMap<>(extendKeys.size());
        for (String extendKey : extendKeys) {
            extendMap.put(extendKey, null);
        }

        // The plan version id is taken from ruleParam and passed unchanged to the event args.
        Long planVersionId = ruleParam.getPlanVersionId();
        OnGenRuleEngineInputParamEventArgs param = new OnGenRuleEngineInputParamEventArgs(
                ruleParam.getSceneNumber(), planVersionId, inputParaMap, extendKeys, extendMap,
                TiePeriodContextExtUtil.getTieAttPeriodContextExt(context),
                TiePeriodContextExtUtil.getTieAttPeriodContextExt(attPeriod));
        inputParamExtPlugin.invokeReplace(plugin -> {
            if (LOG.isDebugEnabled()) {
                LOG.debug("RuleEngineInputParamExtPlugin,调用扩展类：{}", plugin.getClass().getName());
            }
            plugin.onGenInputParam(param);
        });
        for (Map.Entry<String, Object> entry : param.getExtendMap().entrySet()) {
            if (!extendKeys.contains(entry.getKey())) {
                throw new KDBizException(
                        ResManager.loadKDString("扩展入参字段“{0}”超出规则引擎扩展字段限制。", "RuleEngineService_1", "wtc-wtes-business",
                                entry.getKey()));
            }
        }
        for (Map.Entry<String, Object> entry : param.getExtendMap().entrySet()) {
            hashCodeMap.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    /**
     * 补全入参方案对象
     */
    private static void setScenePropAndValueForTie(final TieContextStd context, final RuleParam ruleParam, final Map<String, Object> inputParaMap) {
        AttendPersonData attendPersonData =
                context != null ? (AttendPersonData) context.getInitParam("ATT_PERINFO") : (AttendPersonData) ruleParam.getInitParams().get("ATT_PERINFO");
        long attPersonId = context != null ? context.getAttPersonId() : ruleParam.getPersonId();
        LocalDate chainDate = context != null ? context.getChainDate() : ruleParam.getChainDate();
        AttFileCabinet attFileCabinet = context != null ? (AttFileCabinet) context.getInitParam("ATT_FILE") :
                (AttFileCabinet) ruleParam.getInitParams().get("ATT_FILE");
        AttPeriodTable attPeriodTable = context != null ? (AttPeriodTable) context.getInitParam("ATT_PERIOD") :
                (AttPeriodTable) ruleParam.getInitParams().get("ATT_PERIOD");
        Optional<PerAttPeriod> perAttPeriodOptional = attPeriodTable.getPerAttPeriodByAttPersonIdAndDate(attPersonId, chainDate);
        Long perAttPeriodId = perAttPeriodOptional.map(PerAttPeriod::getPeriodId).orElse(null);

        setScenePropAndValue(
                new ScenePropAndSetValueModel(inputParaMap, attFileCabinet, attendPersonData, attPersonId, chainDate,
                        perAttPeriodId));
    }

    /**
     * 补全入参方案对象
     */
    private static void setScenePropAndValueForQuotaTie(final QuotaContextStd context, final RuleParam ruleParam, final Map<String, Object> inputParaMap) {
        AttendPersonData attendPersonData =
                context != null ? (AttendPersonData) context.getInitParam("ATT_PERINFO") : (AttendPersonData) ruleParam.getInitParams().get("ATT_PERINFO");
        long attPersonId = context != null ? context.getAttPersonId() : ruleParam.getPersonId();
        LocalDate chainDate = context != null ? context.getChainDate() : ruleParam.getChainDate();
        ruleParam.setPersonId(attPersonId);
        ruleParam.setChainDate(chainDate);
        AttFileCabinet attFileCabinet = context != null ? (AttFileCabinet) context.getInitParam("ATT_FILE") :
                (AttFileCabinet) ruleParam.getInitParams().get("ATT_FILE");
        AttPeriodTable attPeriodTable = context != null ? (AttPeriodTable) context.getInitParam("ATT_PERIOD") :
                (AttPeriodTable) ruleParam.getInitParams().get("ATT_PERIOD");
        // The period table must be present; an empty Optional only makes the period id null.
        Optional<PerAttPeriod> perAttPeriodOptional = attPeriodTable.getPerAttPeriodByAttPersonIdAndDate(attPersonId, chainDate);
        Long perAttPeriodId = perAttPeriodOptional.map(PerAttPeriod::getPeriodId).orElse(null);

        setScenePropAndValue(
                new ScenePropAndSetValueModel(inputParaMap, attFileCabinet, attendPersonData, attPersonId, chainDate,
                        perAttPeriodId));
    }

    /**
     * 补全入参方案对象
     */
    private static void setScenePropAndValueForTiePeriod(final TieAttPeriodContext context, final PerAttPeriod perAttPeriod,
            final Map<String, Object> inputParaMap) {
        AttendPersonData attendPersonData = context.getAttendPersonData();
        if (null == attendPersonData) {
            return;
        }
        long attPersonId = perAttPeriod.getEmployeeId();
        AttFileModel attFileModel = context.getAttFileModelById(attPersonId, perAttPeriod.getFileId());
        if (null == attFileModel) {
            return;
        }
        // 获取引擎版本日
        LocalDate chainDate = context.getPeriodData(perAttPeriod, attFileModel);
        AttFileCabinet attFileCabinet = context.getAttFileCabinet();
        setScenePropAndValue(
                new ScenePropAndSetValueModel(inputParaMap, attFileCabinet, attendPersonData, attPersonId, chainDate,
                        perAttPeriod.getPeriodId()));
    }

    /**
     * Builds one input object for each entity number in the cabinet's query field mode map. Only
     * the file, employment, employee and position entities are handled; other entity numbers get
     * no entry. Objects are cached in the cabinet's rule engine cache map, by entity number and
     * then by a RuleEngineCacheModel key. Calls with the same key therefore get back the same
     * DynamicObject instance.
     */
    private static void setScenePropAndValue(final ScenePropAndSetValueModel model) {
        final Map<String, Object> inputParaMap = model.getInputParaMap();
        AttFileCabinet attFileCabinet = model.getAttFileCabinet();
        AttendPersonData attendPersonData = model.getAttendPersonData();
        Long attPersonId = model.getPersonId();
        LocalDate chainDate = model.getChainDate();
        Long periodId = model.getPeriodId();
        final Map<String, SceneQueryPropMode> queryFieldModeMap = attFileCabinet.getQueryFieldModeMap();
        // The file valid on the chain date, or null; the file branch then puts a null entry for
        // the entity.
        AttFileModel attFileModel = attFileCabinet.getByAttPersonIdAndDate(attPersonId, chainDate);
        for (String entityNumber : queryFieldModeMap.keySet()) {
            // 档案信息
            if ("wtp_attfilebase".equals(entityNumber)) {
                DynamicObject attFileDy = null;
                if (attFileModel != null) {
                    // Each plan version id is the time-sequence info id of the plan valid on the
                    // chain date, or null when no plan applies.
                    Long vpId = getPlanVersionId(attFileModel.getAttVaPackage(chainDate));
                    Long tpId = getPlanVersionId(attFileModel.getAttTbPackage(chainDate));
                    Long otpId = getPlanVersionId(attFileModel.getAttOtPackage(chainDate));
                    Long exId = getPlanVersionId(attFileModel.getAttExPackage(chainDate));
                    Long adId = getPlanVersionId(attFileModel.getAdPlanPackage(chainDate));
                    Long idpId = getPlanVersionId(attFileModel.getIncrDecrPlan(chainDate));
                    Long attId = getPlanVersionId(attFileModel.getAttPlan(chainDate));
                    Long qtId = getPlanVersionId(attFileModel.getAttQtPackage(chainDate));
                    Long fmId = getPlanVersionId(attFileModel.getAttFormulaPlanPackage(chainDate));
                    Long qfId = getPlanVersionId(attFileModel.getQTAttFormulaPlanPackage(chainDate));
                    Long swShiftId = getPlanVersionId(attFileModel.getAttSwShiftPlanPackage(chainDate));
                    Long wsId = (attFileModel.getWorkSchedule(chainDate) != null) ? attFileModel.getWorkSchedule(chainDate).getId()
                            : null;
                    String mode = (attFileModel.getAttMode(chainDate) != null) ? attFileModel.getAttMode(chainDate).getCode()
                            : null;
                    String card = (attFileModel.getAttCard(chainDate) != null) ? attFileModel.getAttCard(chainDate)
                            : null;
                    Long timeZoneId = (attFileModel.getTimeZone(chainDate) != null) ? attFileModel.getTimeZone(chainDate).getTimeZoneId()
                            : null;
                    // The cache key holds every value the file object is built from, plus the file
                    // id and period. Two dates with identical settings therefore share one object.
                    RuleEngineCacheModel engineCacheModel = new RuleEngineCacheModel();
                    engineCacheModel.setVpId(vpId);
                    engineCacheModel.setTpId(tpId);
                    engineCacheModel.setOtpId(otpId);
                    engineCacheModel.setExId(exId);
                    engineCacheModel.setAdId(adId);
                    engineCacheModel.setIdpId(idpId);
                    engineCacheModel.setAttId(attId);
                    engineCacheModel.setQtId(qtId);
                    engineCacheModel.setFmId(fmId);
                    engineCacheModel.setQfId(qfId);
                    engineCacheModel.setSwShiftId(swShiftId);
                    engineCacheModel.setWsId(wsId);
                    engineCacheModel.setMode(mode);
                    engineCacheModel.setCard(card);
                    engineCacheModel.setTimeZoneId(timeZoneId);
                    engineCacheModel.setPeriodId(periodId);
                    engineCacheModel.setId(attFileModel.getId());
                    engineCacheModel.setEntityNumber(entityNumber);

                    Map<String, Map<RuleEngineCacheModel, DynamicObject>> ruleEngineCacheMap = attFileCabinet
                            .getRuleEngineCacheMap();
                    Map<RuleEngineCacheModel, DynamicObject> mapDynamicObjectMap = ruleEngineCacheMap.get(entityNumber);
                    // An empty inner map is treated like a missing one and replaced, so a lookup
                    // happens only when the map already has entries.
                    if (WTCCollections.isEmpty(mapDynamicObjectMap)) {
                        mapDynamicObjectMap = new ConcurrentHashMap<>(16);
                        ruleEngineCacheMap.put(entityNumber, mapDynamicObjectMap);
                    } else {
                        attFileDy = mapDynamicObjectMap.get(engineCacheModel);
                    }
                    // On a hit the cached object is used as is and the remaining build is skipped.
                    if (attFileDy != null) {
                        inputParaMap.put(entityNumber, attFileDy);
                        continue;
                    }
                    attFileDy = new DynamicObject(MetadataServiceHelper.getDataEntityType(entityNumber));
                    // The new object is registered in the cache before its fields are set; the
                    // fields set below fill that same instance.
                    mapDynamicObjectMap.put(engineCacheModel, attFileDy);

                    attFileDy.set("id", attFileModel.getId());
                    // Extension attributes are copied after the id and before the scheduling keys,
                    // so a scheduling key overrides a same-named extension attribute.
                    if (WTCCollections.isNotEmpty(attFileModel.getExtAttribute())) {
                        attFileModel.getExtAttribute().forEach(attFileDy::set);
                    }
                    attFileDy.set(AttFileScheduleConfig.VP.getKey(),
                            setDynamicObjectIfNotNull(vpId, "wtp_vacationplan"));
                    attFileDy.set(AttFileScheduleConfig.TP.getKey(),
                            setDynamicObjectIfNotNull(tpId, "wtp_taplan"));
                    attFileDy.set(AttFileScheduleConfig.OTP.getKey(),
                            setDynamicObjectIfNotNull(otpId, "wtp_otplan"));
                    attFileDy.set(AttFileScheduleConfig.EX.getKey(),
                            setDynamicObjectIfNotNull(exId, "wtp_exscheme"));
                    attFileDy.set(AttFileScheduleConfig.AD.getKey(),
                            setDynamicObjectIfNotNull(adId, "wtp_suppleplan"));
                    attFileDy.set(AttFileScheduleConfig.IDP.getKey(),
                            setDynamicObjectIfNotNull(idpId, "wtp_incdecplan"));
                    attFileDy.set(AttFileScheduleConfig.ATT.getKey(),
                            setDynamicObjectIfNotNull(attId, "wtp_attendplan"));
                    attFileDy.set(AttFileScheduleConfig.QT.getKey(),
                            setDynamicObjectIfNotNull(qtId, "wtp_qtscheme"));
                    attFileDy.set(AttFileScheduleConfig.FM.getKey(),
                            setDynamicObjectIfNotNull(fmId, "wtp_formulaplan"));
                    attFileDy.set(AttFileScheduleConfig.QF.getKey(),
                            setDynamicObjectIfNotNull(qfId, "wtp_qtformulaplan"));
                    attFileDy.set(AttFileScheduleConfig.SWSHIFT.getKey(),
                            setDynamicObjectIfNotNull(swShiftId, "wtp_swshiftplan"));
                    attFileDy.set(AttFileScheduleConfig.WS.getKey(),
                            (attFileModel.getWorkSchedule(chainDate) != null) ? RuleEngineHelper.getDynamicObject(
                                    attFileModel.getWorkSchedule(chainDate).getId(),
                                    "wtbd_workschedule") : null);
                    attFileDy.set(AttFileScheduleConfig.MODE.getKey(),
                            (attFileModel.getAttMode(chainDate) != null) ? attFileModel.getAttMode(chainDate).getCode()
                                    : null);
                    attFileDy.set(AttFileScheduleConfig.CARD.getKey(),
                            (attFileModel.getAttCard(chainDate) != null) ? attFileModel.getAttCard(chainDate)
                                    : null);
                    attFileDy.set(AttFileScheduleConfig.TZ.getKey(),
                            (attFileModel.getTimeZone(chainDate) != null) ? RuleEngineHelper.getDynamicObject(
                                    attFileModel.getTimeZone(chainDate).getTimeZoneId(),
                                    "inte_timezone") : null);
                    // The period is linked only for a non-null, non-zero period id; otherwise the
                    // field is left unset.
                    if (periodId != null && periodId != 0) {
                        attFileDy.set(AttFileScheduleConfig.PERIOD.getKey(),
                                RuleEngineHelper.getDynamicObject(periodId, "wtp_attperiod"));
                    }
                }
                // Also runs when no file model exists, so the entity key is present with a null
                // value.
                inputParaMap.put(entityNumber, attFileDy);
            }
            // 雇佣关系基础信息
            else if ("hrpi_empentrel".equals(entityNumber)) {
                EmpEntRel empEntRel = attendPersonData.getEmpEntRelByDate(attPersonId, chainDate);
                DynamicObject empEntRelDy = null;
                // The object is built only when the employment record has extension attributes;
                // otherwise the entity maps to null.
                if (empEntRel != null && WTCCollections.isNotEmpty(empEntRel.getExtAttribute())) {
                    RuleEngineCacheModel engineCacheModel = new RuleEngineCacheModel();
                    engineCacheModel.setId(empEntRel.getId());
                    engineCacheModel.setEntityNumber(entityNumber);
                    Map<String, Map<RuleEngineCacheModel, DynamicObject>> ruleEngineCacheMap = attFileCabinet
                            .getRuleEngineCacheMap();
                    Map<RuleEngineCacheModel, DynamicObject> mapDynamicObjectMap = ruleEngineCacheMap.get(entityNumber);
                    if (WTCCollections.isEmpty(mapDynamicObjectMap)) {
                        mapDynamicObjectMap = new ConcurrentHashMap<>(16);
                        ruleEngineCacheMap.put(entityNumber, mapDynamicObjectMap);
                    } else {
                        empEntRelDy = mapDynamicObjectMap.get(engineCacheModel);
                    }

                    if (empEntRelDy != null) {
                        inputParaMap.put(entityNumber, empEntRelDy);
                        continue;
                    }
                    empEntRelDy = new DynamicObject(MetadataServiceHelper.getDataEntityType(entityNumber));
                    mapDynamicObjectMap.put(engineCacheModel, empEntRelDy);

                    // Extension attributes are copied first and "id" is set last, so the record id
                    // wins over any extension attribute named id.
                    empEntRel.getExtAttribute().forEach(empEntRelDy::set);
                    empEntRelDy.set("id", empEntRel.getId());
                }
                inputParaMap.put(entityNumber, empEntRelDy);
            }
            // 人员基础信息
            else if ("hrpi_employee".equals(entityNumber)) {
                Employee employee = attendPersonData.getEmployeeByDate(attPersonId, chainDate);
                DynamicObject employeeDy = null;
                // As for employment, an employee without extension attributes maps to null instead
                // of an empty object.
                if (employee != null && WTCCollections.isNotEmpty(employee.getExtAttribute())) {
                    RuleEngineCacheModel engineCacheModel = new RuleEngineCacheModel();
                    engineCacheModel.setId(employee.getId());
                    engineCacheModel.setEntityNumber(entityNumber);
                    Map<String, Map<RuleEngineCacheModel, DynamicObject>> ruleEngineCacheMap = attFileCabinet
                            .getRuleEngineCacheMap();
                    Map<RuleEngineCacheModel, DynamicObject> mapDynamicObjectMap = ruleEngineCacheMap.get(entityNumber);
                    if (WTCCollections.isEmpty(mapDynamicObjectMap)) {
                        mapDynamicObjectMap = new ConcurrentHashMap<>(16);
                        ruleEngineCacheMap.put(entityNumber, mapDynamicObjectMap);
                    } else {
                        employeeDy = mapDynamicObjectMap.get(engineCacheModel);
                    }
                    if (employeeDy != null) {
                        inputParaMap.put(entityNumber, employeeDy);
                        continue;
                    }
                    employeeDy = new DynamicObject(MetadataServiceHelper.getDataEntityType(entityNumber));
                    mapDynamicObjectMap.put(engineCacheModel, employeeDy);

                    // The employee id is set after the extension attributes so it cannot be
                    // overwritten by them.
                    employee.getExtAttribute().forEach(employeeDy::set);
                    employeeDy.set("id", employee.getId());
                }
                inputParaMap.put(entityNumber, employeeDy);
            }
            // 任职信息
            else if ("hrpi_empposorgrel".equals(entityNumber)) {
                // The position record is found through the file valid on the chain date, so no
                // file model means a null position entry.
                attFileModel = attFileCabinet.getByAttPersonIdAndDate(attPersonId, chainDate);
                DynamicObject empPosOrgRelDy = null;
                if (attFileModel != null) {
                    EmpPosOrgRel empPosOrgRel = attendPersonData.getEmpPosOrgRelByDate(attFileModel, chainDate);
                    // The object is built only when the position record has extension attributes,
                    // and it is cached by record id and entity number.
                    if (empPosOrgRel != null && WTCCollections.isNotEmpty(empPosOrgRel.getExtAttribute())) {
                        RuleEngineCacheModel engineCacheModel = new RuleEngineCacheModel();
                        engineCacheModel.setId(empPosOrgRel.getId());
                        engineCacheModel.setEntityNumber(entityNumber);
                        Map<String, Map<RuleEngineCacheModel, DynamicObject>> ruleEngineCacheMap = attFileCabinet
                                .getRuleEngineCacheMap();
                        Map<RuleEngineCacheModel, DynamicObject> mapDynamicObjectMap = ruleEngineCacheMap.get(entityNumber);
                        if (WTCCollections.isEmpty(mapDynamicObjectMap)) {
                            mapDynamicObjectMap = new ConcurrentHashMap<>(16);
                            ruleEngineCacheMap.put(entityNumber, mapDynamicObjectMap);
                        } else {
                            empPosOrgRelDy = mapDynamicObjectMap.get(engineCacheModel);
                        }
                        if (empPosOrgRelDy != null) {
                            inputParaMap.put(entityNumber, empPosOrgRelDy);
                            continue;
                        }
                        empPosOrgRelDy = new DynamicObject(MetadataServiceHelper.getDataEntityType(entityNumber));
                        mapDynamicObjectMap.put(engineCacheModel, empPosOrgRelDy);

                        empPosOrgRel.getExtAttribute().forEach(empPosOrgRelDy::set);
                        empPosOrgRelDy.set("id", empPosOrgRel.getId());
                    }
                }
                inputParaMap.put(entityNumber, empPosOrgRelDy);
            }
        }
        // Runs after every entity has been filled, so the debug output shows the final inputs.
        printLog(inputParaMap, queryFieldModeMap);
    }

    /**
     * 设置引擎单据
     */
    private static DynamicObject setDynamicObjectIfNotNull(final Long planVersionId, final String entityNumber) {
        // A null or zero id gives null instead of loading an object.
        return (planVersionId != null && planVersionId != 0) ? RuleEngineHelper.getDynamicObject(planVersionId, entityNumber)
                : null;
    }

    /**
     * 引擎版本ID
     */
    private static Long getPlanVersionId(final TimeSeqVersion timeSeqVersion) {
        // Null when there is no version or it has no time-sequence info.
        return (timeSeqVersion != null && timeSeqVersion.getTimeSeqInfo() != null) ? timeSeqVersion.getTimeSeqInfo().getId() : null;
    }

    /**
     * 日志打印
     */
    private static void printLog(
            final Map<String, Object> inputParaMap, final Map<String, SceneQueryPropMode> queryFieldModeMap) {
        try {
            Set<String> attFileQueryFields = queryFieldModeMap.get("wtp_attfilebase") != null
                    ? queryFieldModeMap.get("wtp_attfilebase").getExtraQueryNormalFields()
                    : new HashSet<>();
            RuleEngineHelper.printDebugLog((DynamicObject) inputParaMap.get("wtp_attfilebase"),
                    String.join(",", attFileQueryFields), "wtp_attfilebase");
            Set<String> employeeQueryFields = queryFieldModeMap.get("hrpi_employee") != null
                    ? queryFieldModeMap.get("hrpi_employee").getExtraQueryNormalFields()
                    : new HashSet<>();
            RuleEngineHelper.printDebugLog((DynamicObject) inputParaMap.get("hrpi_employee"),
                    String.join(",", employeeQueryFields), "hrpi_employee");
            Set<String> empEntRelQueryFields = queryFieldModeMap.get("hrpi_empentrel") != null
                    ? queryFieldModeMap.get("hrpi_empentrel").getExtraQueryNormalFields()
                    : new HashSet<>();
            RuleEngineHelper.printDebugLog((DynamicObject) inputParaMap.get("hrpi_empentrel"),
                    String.join(",", empEntRelQueryFields), "hrpi_empentrel");
            Set<String> empPosOrgRelQueryFields = queryFieldModeMap.get("hrpi_empposorgrel") != null
                    ? queryFieldModeMap.get("hrpi_empposorgrel").getExtraQueryNormalFields()
                    : new HashSet<>();
            RuleEngineHelper.printDebugLog((DynamicObject) inputParaMap.get("hrpi_empposorgrel"),
                    String.join(",", empPosOrgRelQueryFields), "hrpi_empposorgrel");
        } catch (Exception exception) {
            // Swallowed on purpose so a logging failure cannot stop the rule call.
            LOG.warn("RuleEngineService.printLog error", exception);
        }
    }

}
