/*
 * Runs the quota-generation extension plugin after a calculation step and folds what it returns
 * back into the line's quota details and item values. afterDoEvalua first collects the line's
 * QTLineDetail records: the expired ones for the carrydown step, or those under the current logic
 * key for every other step. It turns the details in busstatus "0" into QuotaDetail views with the
 * caller's function and passes them, with the matched rules, to the plugin hook chosen by the step
 * name. Afterwards, details the plugin marked as modified are written back to both the line
 * details and their item instances. Details the plugin added become new line details and new item
 * values. LINE-scope context variables carry the shared state: the detail lists, the business
 * cache map, configEntry keys and matched-rule keys.
 */
package kd.wtc.wtes.business.quota.util;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.id.IDService;
import kd.bos.logging.Log;
import kd.sdk.wtc.wtes.business.qte.executor.AfterQteGenQTEventArgs;
import kd.sdk.wtc.wtes.business.qte.executor.QteGenCalculateInfo;
import kd.sdk.wtc.wtes.business.qte.executor.QteGenQTExtPlugin;
import kd.sdk.wtc.wtes.business.qte.executor.QuotaDetail;
import kd.sdk.wtc.wtes.business.qte.executor.QuotaDetailUseable;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtbs.common.enums.AttitemUnitEnum;
import kd.wtc.wtbs.common.log.WTCLogFactory;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTCarryDown;
import kd.wtc.wtes.business.model.rlqt.QTGenConfig;
import kd.wtc.wtes.business.model.rlqt.QTGenConfigEntry;
import kd.wtc.wtes.business.model.rlqt.QTOverDraw;
import kd.wtc.wtes.business.model.rlqt.QTPoolHolder;
import kd.wtc.wtes.business.model.rlqt.QTRule;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTGenTypeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTUnitEnum;
import kd.wtc.wtes.business.quota.accessor.QTPoolAccessorFactory;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValueStd;
import kd.wtc.wtes.business.quota.model.CarryMethodEnum;
import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;
import kd.wtc.wtes.business.quota.model.QuotaAttItemType;
import kd.wtc.wtes.business.quota.model.QuotaDetailType;
import kd.wtc.wtes.business.quota.model.QuotaExtPluginHolder;
import kd.wtc.wtes.business.quota.model.QuotaRunTimeCache;
import kd.wtc.wtes.business.quota.model.VestTypeEnum;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtes.business.quota.std.QuotaDataNodeStd;
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtp.business.cumulate.trading.QTRuntime;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetailSign;

import org.apache.commons.lang3.StringUtils;

/**
 * description: 产生扩展类插件工具类
 *
 */
public class QteGenExtPluginUtils {

    private static final Log LOG = WTCLogFactory.getLog(QteGenExtPluginUtils.class);
    /**
     * LINE-scope variable name of the map handed to every plugin call for the same line. It is
     * created once on first use and then reused, so a plugin can keep data across the steps of one
     * line.
     */
    private static final String BUSINESS_KEY = "businessCache";

    /**
     * 定额计算步骤之后调用扩展插件，并根据插件结果更新定额明细和项目值。
     *
     * @param context               定额上下文。
     * @param quotaAttItemValues    项目值（项目名称、类型、值）列表。
     * @param stepName              定额动作名称。
     * @param biFunction            定额明细构建函数。
     */
    public static void afterDoEvalua(QuotaContextStd context, List<QuotaAttItemValue> quotaAttItemValues, String stepName,
                                     BiFunction<QTLineDetail, Date, QuotaDetail> biFunction) {
        // An empty item list normally means there is nothing to hand over. carrydown and
        // standardgen still go on because the plugin may create new details in those steps. The
        // list is later read with size() and extended with addAll, so callers pass an empty list
        // rather than null.
        if (CollectionUtils.isEmpty(quotaAttItemValues) && !"carrydown".equals(stepName) && !"standardgen".equals(stepName)) {
            return;
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("QteGenExtPluginUtils.afterDoEvalua  quotaAttItemValues = {},stepName = {}", JSON.toJSONString(quotaAttItemValues), stepName);
        }
        // 取得考勤档案
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(context);
        // Placeholder only; both branches below replace it with the list read from the context.
        List<QTLineDetail> qtDetails = new ArrayList<>(16);
        Map<String, Object> initParams = context.getInitParams();
        // Opaque extension data from the init params, passed unchanged to the plugin as
        // initDataExt.
        Object initDataExt = initParams.get("QT_EXT_PARAM");
        // 定额明细列表
        List<QuotaDetail> quotaDetails = new ArrayList<>(quotaAttItemValues.size());
        // key 为定额明细的考勤档案vid，value为匹配规则
        Map<Long, Object> matchRuleMap = new HashMap<>();
        // 项目每一步计算的定额明细列表。
        Set<QTLineDetail> qtLineDetails = new HashSet<>();
        // 存储定额明细和对应的考勤项目的对应关系
        Map<Long, List<QuotaAttItemValue>> detailMap = new HashMap<>();
        // 该步骤实际需要处理的项目值列表
        List<QuotaAttItemValue> needDoAttItemValues = new ArrayList<>(quotaAttItemValues.size());
        // carrydown reads the expired details stored under the key built from this attendance
        // file's bid. It passes on only carry-type items: carry, depart, expire and settlement.
        // Every other step reads the details under the current logic index key and uses all items.
        if ("carrydown".equals(stepName)) {
            String expireDetailKey = QuotaContextUtil.expireDetailKey(context, attFileModel.getBid());
            qtDetails = (List<QTLineDetail>) context.getVariable(expireDetailKey, VScope.LINE);
            needDoAttItemValues = quotaAttItemValues.stream().filter(qt -> isCarryAttItem(qt.getAttItemInstance())).collect(Collectors.toList());
        } else {
            String key = context.getCurDetailLogicKey().getIndexKey();
            qtDetails = (List<QTLineDetail>) context.getVariable(key, VScope.LINE);
            needDoAttItemValues = quotaAttItemValues;
        }
        // 若定额明细为空，则不需要处理，直接返回。
        if (WTCCollections.isEmpty(qtDetails)) {
            return ;
        }
        // This branch builds the plugin input from the items. The else branch covers a step with
        // no items, where only the rules can be recovered.
        if (!CollectionUtils.isEmpty(needDoAttItemValues)) {
            // 基于定额明细分组
            detailMap = needDoAttItemValues.stream()
                    .collect(Collectors.groupingBy(dt -> dt.getAttItemInstance().getQtDetailId()));
            // key为定额明细id, value为定额明细
            Map<Long, QTLineDetail> qtDetailMap = qtDetails.stream()
                    .filter(qt -> qt != null)
                    .collect(Collectors.toMap(QTLineDetail::getBid, Function.identity(), (existing, replacement) -> existing));
            needDoAttItemValues.forEach(dt -> {
                QuotaAttItemInstance attItemInstance = dt.getAttItemInstance();
                if (qtDetailMap == null) {
                    return;
                }
                QTLineDetail qtLineDetail = qtDetailMap.get(attItemInstance.getQtDetailId());
                if (qtLineDetail == null) {
                    return;
                }
                // The rule is keyed by the detail's attendance file vid. When several items share
                // a vid, the last item processed decides the stored rule.
                matchRuleMap.put(qtLineDetail.getAttFileVid(), dt.getMatchedRule());
                // Only details in busstatus "0" are converted and exposed to the plugin; the
                // others still supply their matched rule. qtLineDetails remembers exactly which
                // line detail objects the plugin saw, and updateVale and doNewDetail use it to
                // tell updated details from new ones.
                if ("0".equals(qtLineDetail.getBusstatus())) {
                    QuotaDetail quotaDetail = biFunction.apply(qtLineDetail, attItemInstance.getChangeSatrt());
                    qtLineDetails.add(qtLineDetail);
                    quotaDetails.add(quotaDetail);
                }
            });
        // 针对产生新的定额明细的情况，只能获取之前保存在线程缓存的规则
        } else {
            // Details the user added have no items yet, so the rules come from the data nodes or
            // the thread cache.
            matchRuleMap.putAll(getMatchRule(context, attFileModel));
        }
        // 重新建立插件的参数。
        long attPersonId = context.getAttPersonId();
        LocalDate chainDate = context.getChainDate();
        // Reuses the per-line business map if an earlier step created it, so plugin state survives
        // between steps of one line.
        Map<String, Object> map = (Map<String, Object>) context.getVariable(BUSINESS_KEY, VScope.LINE);
        if (map == null) {
            map = new HashMap<>();
            context.setVariable(BUSINESS_KEY, map, VScope.LINE);
        }
        AfterQteGenQTEventArgs param = new AfterQteGenQTEventArgs(attPersonId, chainDate, matchRuleMap, attFileModel.getBid(),
                quotaDetails, initDataExt, initParams, map);
        QteGenCalculateInfo qteGenCalculateInfo = buildQteGenCalculateInfo(context, attFileModel);
        param.setQteGenCalculateInfo(qteGenCalculateInfo);
        // The plugin holder comes from the init params. The proxy is looked up by the plugin
        // interface's class name.
        QuotaExtPluginHolder pluginHolder = (QuotaExtPluginHolder) initParams.get("QT_EXT_PLUGIN");
        WTCPluginProxy<QteGenQTExtPlugin> instance = (WTCPluginProxy<QteGenQTExtPlugin>) pluginHolder.getPlugin(QteGenQTExtPlugin.class.getName());
        // 按步骤调用扩展插件
        invokeReplace(instance, param, stepName);
        if (LOG.isDebugEnabled()) {
            LOG.debug("after QteGenQTExtPlugin  quotaAttItemValues = {},stepName = {}", JSON.toJSONString(quotaAttItemValues), stepName);
        }
        // 更新定额明细以及对应的定额项目
        if (CollectionUtils.isNotEmpty(quotaAttItemValues)) {
            updateVale(stepName, detailMap, param, qtLineDetails, context, quotaAttItemValues);
        }
        // Looks up the rule by the attendance file's id. matchRuleMap is a HashMap, so when the
        // lookup misses and several rules exist, the fallback takes whichever value its iteration
        // yields first.
        QTCalRule qtCalRule = (QTCalRule) matchRuleMap.get(attFileModel.getId());
        // 若当前考勤档案无命中规则，默认取第一个命中的规则
        if (qtCalRule == null && CollectionUtils.isNotEmpty(matchRuleMap.values())) {
            qtCalRule = (QTCalRule) matchRuleMap.values().stream().findFirst().orElse(null);
        }
        // With no rule at all, neither the generation config nor the new details can be resolved,
        // so the step fails with a business exception.
        if (qtCalRule == null) {
            throw new KDBizException(ResManager.loadKDString("未匹配“定额规则”下的计算规则，请检查“考勤档案”下“定额方案”内的“定额规则”的配置项。",
                    "QTStandardDurationEvaluator_1", "wtc-wtes-business", new Object[0]));
        }
        // Uses the generation config version in effect on the chain date, the same date used for
        // every version lookup in this class.
        QTGenConfig qtGenConfig = qtCalRule.getGenConfig().getVersionByDate(chainDate);
        // 获取产生配置分录。
        QTGenConfigEntry qtGenConfigEntry = getGenConfigEntry(context, qtGenConfig, attFileModel, qtDetails);
        // 为插件新增的定额明细生成对应的项目值。
        quotaAttItemValues.addAll(doNewDetail(stepName, param, qtLineDetails, context, qtCalRule, qtGenConfigEntry, qtGenConfig));
    }

    /**
     * 用户自己新增的定额明细，无命中的规则，需要从数据节点或线程缓存中获取命中的规则
     *
     * @param context    定额上下文
     * @param attFileModel 考勤档案
     * @return 考勤档案id为key，命中的规则为value
     */
    private static Map<Long, QTCalRule> getMatchRule(QuotaContextStd context, AttFileModel attFileModel) {
        // Every data node is cast to QuotaAttItemValueStd, so a node of another type makes the
        // cast throw. A later node with the same vid overwrites an earlier one in the map.
        List<QuotaDataNodeStd> dataNodes = context.getAllDataNodes();
        Map<Long, QTCalRule> map = Maps.newLinkedHashMapWithExpectedSize(16);
        if (!CollectionUtils.isEmpty(dataNodes)) {
            List<QuotaAttItemValueStd> quotaAttLists = dataNodes.stream().map(QuotaAttItemValueStd.class::cast).collect(Collectors.toList());
            for (QuotaAttItemValueStd quotaAttItem : quotaAttLists) {
                Long attFileId = quotaAttItem.getAttItemInstance().getAttFileVId();
                QTCalRule qtCalRule = (QTCalRule)quotaAttItem.getMatchedRule();
                map.put(attFileId, qtCalRule);
            }
        } else {
            // With no data nodes, the cached rule is stored under the attendance file id rather
            // than a vid.
            QTCalRule qtCalRule = QuotaContextUtil.getQTMatchRuleByCache(context);
            if (qtCalRule != null) {
                map.put(attFileModel.getId(), qtCalRule);
            } else {
                // Diagnostic path only: it logs every LINE cache key that contains "rule" to help
                // trace why no rule matched, and the map stays empty.
                Map<String,Object> cacheMap = context.getQuotaVariable().getVariableMap(VScope.LINE);
                if (cacheMap != null) {
                    for (Map.Entry<String, Object> entry : cacheMap.entrySet()) {
                        if (entry.getKey().contains("rule")) {
                            LOG.warn("no match rule 。quotatyple：{}，periodNum：{}，line cache：key:{}",context.getQuotaTypeId(),
                                    context.getCircleRestVo().getIndex(),
                                    entry.getKey());
                        }
                    }
                }
            }

        }
        return map;
    }

    /**
     * 获取产生配置分录
     *
     * @param context    上下文
     * @param qtGenConfig 产生配置
     * @param attFileModel 考勤档案
     * @param qtDetails   定额明细
     * @return 产生配置分录
     */
    private static QTGenConfigEntry getGenConfigEntry(QuotaContextStd context, QTGenConfig qtGenConfig,
                                                      AttFileModel attFileModel, List<QTLineDetail> qtDetails) {
        // Tries three sources in order. First, the entry registered for this attendance file's
        // first detail. Then, the config's first entry. When there are no details at all, the LINE
        // variable "configEntry" plus the current index key is used instead.
        QTGenConfigEntry qtGenConfigEntry = null;
        if (CollectionUtils.isNotEmpty(qtDetails)) {
            QTLineDetail qtLineDetail = qtDetails.stream().filter(qt -> qt.getAttFileVid() == attFileModel.getId()).findFirst().orElse(null);
            if (qtLineDetail != null) {
                qtGenConfigEntry = qtGenConfig.getQtGenCfEntryByDetail(qtLineDetail.getBid());
            }
            if (qtGenConfigEntry == null) {
                // The fallback reads index 0, so the config must have at least one entry whenever
                // details exist.
                qtGenConfigEntry = qtGenConfig.getQtGenConfigEntries().get(0);
            }
        } else {
            String key = context.getCurDetailLogicKey().getIndexKey();
            String configEntry = "configEntry" + key;
            qtGenConfigEntry = (QTGenConfigEntry)context.getVariable(configEntry, VScope.LINE);
        }
        return qtGenConfigEntry;
    }

    /**
     * 构建qteGenCalculateInfo
     *
     * @param context      上下文
     * @param attFileModel 考勤档案
     * @return qteGenCalculateInfo
     */
    private static QteGenCalculateInfo buildQteGenCalculateInfo(QuotaContextStd context, AttFileModel attFileModel) {
        // Copies the cycle dates, period number, cycle set, quota type, org and extra dimension
        // key into the object the plugin reads, so hooks need not query the context themselves.
        QteGenCalculateInfo qteGenCalculateInfo = new QteGenCalculateInfo();
        CircleRestVo circleRestVo = context.getCircleRestVo();
        qteGenCalculateInfo.setCycleEndDate(circleRestVo.getEndDate());
        qteGenCalculateInfo.setCycleStartDate(circleRestVo.getStartDate());
        qteGenCalculateInfo.setPeriodNum(circleRestVo.getIndex());
        qteGenCalculateInfo.setpCycleId(circleRestVo.getCycSetId());
        qteGenCalculateInfo.setQtTypeId(context.getQuotaTypeId());
        qteGenCalculateInfo.setOrgId(attFileModel.getOrgId());
        qteGenCalculateInfo.setExtraDimensionKey(context.getCurDetailLogicKey().getExtraDimensionKey());
        return qteGenCalculateInfo;
    }

    /**
     * 执行替换插件策略。
     *
     * @param instance 插件代理对象
     * @param param    入参对象
     * @param stepName 定额步骤动作
     */
    private static void invokeReplace(WTCPluginProxy<QteGenQTExtPlugin> instance, AfterQteGenQTEventArgs param, String stepName) {
        // Guards the switch, because switching on a null String throws NullPointerException.
        if (StringUtils.isEmpty(stepName)) {
            return;
        }
        // Each step name selects exactly one hook. A name that matches no case falls through
        // without calling any plugin, and afterDoEvalua then continues with the unchanged details.
        switch (stepName) {
            case "standardgen": {
                instance.invokeReplace(plugin -> plugin.afterStandardGen(param));
                break;
            }
            case "usegen": {
                instance.invokeReplace(plugin -> plugin.afterUseGen(param));
                break;
            }
            case "in_out": {
                instance.invokeReplace(plugin -> plugin.afterInOutGen(param));
                break;
            }
            case "standardql": {
                instance.invokeReplace(plugin -> plugin.afterQualificationGen(param));
                break;
            }
            case "useql": {
                instance.invokeReplace(plugin -> plugin.afterUseQlGen(param));
                break;
            }
            case "over": {
                instance.invokeReplace(plugin -> plugin.afterOverdrawGen(param));
                break;
            }
            case "overql": {
                instance.invokeReplace(plugin -> plugin.afterOverdrawQlGen(param));
                break;
            }
            case "detailAdjust": {
                instance.invokeReplace(plugin -> plugin.afterDetailAjust(param));
                break;
            }
            case "detailAdjustuseable": {
                instance.invokeReplace(plugin -> plugin.afterDetailDeduct(param));
                break;
            }
            case "carrydown": {
                instance.invokeReplace(plugin -> plugin.afterCarryDwonQlGen(param));
                break;
            }
        }
    }

    /**
     * 更新定额明细值。
     *
     * @param stepName           动作名称
     * @param detailMap          key为定额明细、value为定额项目范围
     * @param param              定额扩展后的入参对象
     * @param qtLineDetails      定额明细列表
     * @param contextStd         定额上下文
     * @param quotaAttItemValues 定额项目列表
     */
    private static void updateVale(String stepName, Map<Long, List<QuotaAttItemValue>> detailMap, AfterQteGenQTEventArgs param,
                                    Set<QTLineDetail> qtLineDetails, QuotaContextStd contextStd,
                                    List<QuotaAttItemValue> quotaAttItemValues) {
        // Same null guard as invokeReplace, since updateOnePropValue switches on the step name.
        if (StringUtils.isEmpty(stepName)) {
            return;
        }
        // These are the QuotaDetail objects after the plugin ran, including any it appended.
        // Appended ones have ids missing from qtLineDetailMap and are skipped here; doNewDetail
        // handles them.
        List<QuotaDetail> qtDetails = param.getQuotaDetails();
        // key为定额明细id
        Map<Long, List<QTLineDetail>> qtLineDetailMap = qtLineDetails.stream()
                .collect(Collectors.groupingBy(QTLineDetail::getBid));
        qtDetails.forEach(detail -> {
            Long id = detail.getId();
            List<QTLineDetail> qTLineDetailList = qtLineDetailMap.get(id);
            // A detail the plugin did not receive has no line detail to update.
            if (CollectionUtils.isEmpty(qTLineDetailList)) {
                return;
            }
            // 判断是否修改了
            boolean isModify = detail.isModify();
            // Unmodified details are left as computed, so plugin edits take effect only when the
            // plugin sets the modify flag.
            if (!isModify) {
                return;
            }
            // qtLineDetails was built from the same items that built detailMap, so every id that
            // reaches this line has an entry.
            List<QuotaAttItemValue> attItemValues = detailMap.get(id);
            // The map is grouped by bid from a set of objects, so the first element is the line
            // detail the plugin saw for this id.
            updateOnePropValue(stepName, attItemValues, detail, qTLineDetailList.get(0), contextStd, quotaAttItemValues);
        });
    }

    /**
     * 更新单个属性的值。
     *
     * @param stepName           步骤名称
     * @param attItemValues      项目值列表
     * @param detail             定额明细
     * @param qtLineDetail       定额参与对象
     * @param contextStd         上下文
     * @param quotaAttItemValues 项目值列表
     */
    private static void updateOnePropValue(String stepName, List<QuotaAttItemValue> attItemValues, QuotaDetail detail,
                                           QTLineDetail qtLineDetail, QuotaContextStd contextStd, List<QuotaAttItemValue> quotaAttItemValues) {
        // Each case copies only the fields that step's hook is meant to change. The same values go
        // to the item instances and to the line detail, so the two stay consistent.
        switch (stepName) {
            case "standardgen": {
                // Unlike the later cases, this does not filter by item type: every item of the
                // detail receives the new generated value and dates.
                attItemValues.forEach(attItemValue -> {
                    QuotaAttItemInstance attItemInstance = attItemValue.getAttItemInstance();
                    attItemInstance.setDesc(detail.getDesc());
                    attItemInstance.setItemValue(detail.getGenValue());
                    attItemInstance.setGenStartDate(detail.getGenStartDate());
                    attItemInstance.setGenEndDate(detail.getGenEndDate());
                });
                qtLineDetail.setGenValue(detail.getGenValue());
                qtLineDetail.setGenStartDate(detail.getGenStartDate());
                qtLineDetail.setGenEndDate(detail.getGenEndDate());
                break;
            }
            case "usegen": {
                // The use step changes only dates and descriptions; item values are left
                // untouched.
                attItemValues.forEach(attItemValue -> {
                        QuotaAttItemInstance attItemInstance = attItemValue.getAttItemInstance();
                        attItemInstance.setDesc(detail.getDesc());
                        attItemInstance.setUseStartDate(detail.getUseStartDate());
                        attItemInstance.setUseEndDate(detail.getUseEndDate());
                });
                qtLineDetail.setUseStartDate(detail.getUseStartDate());
                qtLineDetail.setUseEndDate(detail.getUseEndDate());
                break;
            }
            case "in_out":
            case "standardql":
            case "useql":{
                // Holding, standard qualification and use qualification all end in the enjoyment
                // amount, so only DURATION_ENJOYMENT items take the plugin's own value.
                List<QuotaAttItemValue> enjoys = attItemValues.stream()
                        .filter(attItemValue -> attItemValue.getAttItemInstance().getQuotaAttItemType() == QuotaAttItemType.DURATION_ENJOYMENT)
                        .collect(Collectors.toList());
                enjoys.forEach(attItemValue -> {
                    QuotaAttItemInstance attItemInstance = attItemValue.getAttItemInstance();
                    attItemInstance.setDesc(detail.getDesc());
                    attItemInstance.setItemValue(detail.getOwnValue());
                });
                qtLineDetail.setOwnValue(detail.getOwnValue());
                break;
            }
            case "over":
            case "overql":{
                // Overdraw has two figures. OVERDRAW_STANDARD items take ownOdValue and
                // OVERDRAW_AVAILABLE items take canBeOdValue, and both are copied to the line
                // detail.
                List<QuotaAttItemValue> enjoyOvers = attItemValues.stream()
                        .filter(attItemValue -> attItemValue.getAttItemInstance().getQuotaAttItemType() == QuotaAttItemType.OVERDRAW_STANDARD)
                        .collect(Collectors.toList());
                enjoyOvers.forEach(attItemValue -> {
                    QuotaAttItemInstance attItemInstance = attItemValue.getAttItemInstance();
                    attItemInstance.setDesc(detail.getDesc());
                    attItemInstance.setItemValue(detail.getOwnOdValue());
                });
                List<QuotaAttItemValue> overs = attItemValues.stream()
                        .filter(attItemValue -> attItemValue.getAttItemInstance().getQuotaAttItemType() == QuotaAttItemType.OVERDRAW_AVAILABLE)
                        .collect(Collectors.toList());
                overs.forEach(attItemValue -> {
                    QuotaAttItemInstance attItemInstance = attItemValue.getAttItemInstance();
                    attItemInstance.setDesc(detail.getDesc());
                    attItemInstance.setItemValue(detail.getCanBeOdValue());
                });
                qtLineDetail.setOwnOdValue(detail.getOwnOdValue());
                qtLineDetail.setCanBeOdValue(detail.getCanBeOdValue());
                break;
            }
            case "detailAdjust": {
                // Adjusting a detail changes the enjoyed amount and its use window together.
                List<QuotaAttItemValue> adjustEnjoys = attItemValues.stream()
                        .filter(attItemValue -> attItemValue.getAttItemInstance().getQuotaAttItemType() == QuotaAttItemType.DURATION_ENJOYMENT)
                        .collect(Collectors.toList());
                adjustEnjoys.forEach(attItemValue -> {
                    QuotaAttItemInstance attItemInstance = attItemValue.getAttItemInstance();
                    attItemInstance.setDesc(detail.getDesc());
                    attItemInstance.setItemValue(detail.getOwnValue());
                    attItemInstance.setUseStartDate(detail.getUseStartDate());
                    attItemInstance.setUseEndDate(detail.getUseEndDate());
                });
                qtLineDetail.setOwnValue(detail.getOwnValue());
                qtLineDetail.setUseStartDate(detail.getUseStartDate());
                qtLineDetail.setUseEndDate(detail.getUseEndDate());
                break;
            }
            case "detailAdjustuseable": {
                // Deduction adjusts what remains usable, so only AVAILABLE items change.
                List<QuotaAttItemValue> adjustUseables = attItemValues.stream()
                        .filter(attItemValue -> attItemValue.getAttItemInstance().getQuotaAttItemType() == QuotaAttItemType.AVAILABLE)
                        .collect(Collectors.toList());
                adjustUseables.forEach(attItemValue -> {
                    QuotaAttItemInstance attItemInstance = attItemValue.getAttItemInstance();
                    attItemInstance.setDesc(detail.getDesc());
                    attItemInstance.setItemValue(detail.getUsableValue());
                });
                // 插件返回的扩展属性转为明细标签
                if (detail instanceof QuotaDetailUseable && ((QuotaDetailUseable) detail).getExtAttributes() != null) {
                    List<QTLineDetailSign> detailSigns = ((QuotaDetailUseable) detail).getExtAttributes()
                            .entrySet().stream().map(entry -> {
                                QTLineDetailSign qtLineDetailSign = new QTLineDetailSign();
                                qtLineDetailSign.setLabel(entry.getKey());
                                qtLineDetailSign.setValue(entry.getValue());
                                qtLineDetailSign.setDetailId(qtLineDetail.getBid());
                                return qtLineDetailSign;
                            }).collect(Collectors.toList());
                    qtLineDetail.setQtLineDetailSignList(detailSigns);
                }
                qtLineDetail.setUsableValue(detail.getUsableValue());
                break;
            }
            // The rule of the first item drives the whole carry calculation for this detail.
            case "carrydown": {
                if (CollectionUtils.isNotEmpty(attItemValues)) {
                    QTCalRule qtCalRule = (QTCalRule)attItemValues.get(0).getMatchedRule();
                    // carryDownStep also appends its new values to attItemValues, so the filter
                    // below sees both existing and newly created carry and depart items.
                    quotaAttItemValues.addAll(carryDownStep(qtCalRule, attItemValues, detail, qtLineDetail, contextStd));
                    // 结转和离职结转项目多于一个时，移除值为零的项目，至少保留一个
                    List<QuotaAttItemValue> carryDwonItemValues = attItemValues.stream()
                            .filter(attItemValue -> attItemValue.getAttItemInstance().getQuotaAttItemType() == QuotaAttItemType.CARRYDOWN_DURATION ||
                                    attItemValue.getAttItemInstance().getQuotaAttItemType() == QuotaAttItemType.QUIT_DEPART)
                            .collect(Collectors.toList());
                    if (carryDwonItemValues.size() > 1) {
                        List<QuotaAttItemValue> delItmes = Lists.newArrayListWithExpectedSize(carryDwonItemValues.size());
                        for (int index = 0; index < carryDwonItemValues.size(); index++) {
                            QuotaAttItemValue attItemValue = carryDwonItemValues.get(index);
                            int size = carryDwonItemValues.size();
                            if (BigDecimal.ZERO.compareTo(attItemValue.getAttItemInstance().getItemValue()) == 0) {
                                if (delItmes.size() < size - 1) {
                                    delItmes.add(attItemValue);
                                }
                            }
                        }
                        // Removal is applied to the caller's full list, which is what
                        // afterDoEvalua finally passes on.
                        quotaAttItemValues.removeAll(delItmes);
                    }
                }
                break;
            }

        }
    }

    /**
     * 处理结转步骤插件返回的值
     *
     * @param qtCalRule     定额规则
     * @param attItemValues 项目值列表
     * @param detail        定额明细
     * @param qtLineDetail  定额明细项字段对象。
     * @param contextStd    定额上下文
     * @return 本次结转需要添加的项目值列表。
     */
    private static List<QuotaAttItemValue> carryDownStep(QTCalRule qtCalRule, List<QuotaAttItemValue> attItemValues,
                                                         QuotaDetail detail, QTLineDetail qtLineDetail, QuotaContextStd contextStd) {
        List<QuotaAttItemInstance> carryAttItemInstances = Lists.newArrayListWithCapacity(16);
        List<QuotaAttItemValue> updateAddAttItemInstances = Lists.newArrayListWithCapacity(16);
        // These are the plugin's figures. An invalid value the plugin left null counts as zero
        // from here on.
        BigDecimal carryDwonValue = detail.getCarryDownedValue();
        BigDecimal settlementValue = detail.getSettlementValue();
        BigDecimal invalidValue = detail.getInvalidValue() == null ? BigDecimal.ZERO : detail.getInvalidValue();
        BigDecimal departCarryValue = detail.getDepartCarryValue();
        BigDecimal carryToBusinessValue = detail.getCarryToBusinessValue();
        getMatchRule(contextStd, qtLineDetail.getAttFileVid());
        // The carry-down and generation config versions are taken at the chain date. The unit of
        // the quota type picks the default item when an item id is configured as 0.
        QTCarryDown carryDown = qtCalRule.getCarryDown().getVersionByDate(contextStd.getChainDate());
        QTGenConfig genConfig = qtCalRule.getGenConfig().getVersionByDate(contextStd.getChainDate());
        QTUnitEnum qtUnitEnum = genConfig.getQtType().getUnit();
        // Plain carry items of this detail only; carry items vested to the business area are
        // handled in their own block below.
        List<QuotaAttItemValue> carryDwonItemValues = attItemValues.stream()
                .filter(attItemValue -> attItemValue.getAttItemInstance().getQtDetailId() == qtLineDetail.getBid())
                .filter(attItemValue -> attItemValue.getAttItemInstance().getQuotaAttItemType() == QuotaAttItemType.CARRYDOWN_DURATION &&
                        !VestTypeEnum.BUSINESS_AREA.getCode().equals(attItemValue.getAttItemInstance().getVestType()))
                .collect(Collectors.toList());
        // A new carry item is created only when none exists and the plugin's value is non-zero.
        // Otherwise existing items are overwritten, for example to 0 when the plugin returned
        // null.
        if (CollectionUtils.isEmpty(carryDwonItemValues) && carryDwonValue != null &&
                BigDecimal.ZERO.compareTo(carryDwonValue) != 0) {
            // An item id of 0 means not configured, so the unit's default quota item is used.
            Long carryItem = carryDown.getCdDuration() == 0L ? QuotaContextUtil.getQTDefaultItem(qtUnitEnum) : carryDown.getCdDuration();
            QuotaAttItemInstance quotaAttItemInstance = buildNewAttitem(detail, contextStd, carryDwonValue,
                    QuotaAttItemType.CARRYDOWN_DURATION, carryItem, qtLineDetail.getAttFileBoId(),
                    qtLineDetail.getAttFileVid(), qtLineDetail.getBid());
            // 结转开始日期，结转结束日期
            Map<String, Date> useDateMap = QuotaContextUtil.getCdUseDate(carryDown, quotaAttItemInstance);
            Date useStartDate = useDateMap.get("start");
            Date useEndDate = useDateMap.get("end");
            // The carry config must give a use window whose end is not before its start; otherwise
            // the attendance file number is reported in a business exception.
            if (useEndDate.before(useStartDate)) {
                AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(contextStd);
                throw new KDBizException(String.format(
                        ResManager.loadKDString("%1$s定额结转配置中开始日期应早于结束日期，请检查“考勤档案”下“定额方案”内的“定额结转配置”。",
                                "QTCarryOverEvaluator_1", "wtc-wtes-business", new Object[0]),
                        attFileModel.getNumber()));
            }

            quotaAttItemInstance.setUseStartDate(useStartDate);
            quotaAttItemInstance.setUseEndDate(useEndDate);
            // The window is stored on the line detail too, so the saved carry record matches the
            // new item.
            qtLineDetail.setCarryDownedStart(useStartDate);
            qtLineDetail.setCarryDownedend(useEndDate);
            carryAttItemInstances.add(quotaAttItemInstance);
        } else {
            // 已有结转项目，更新为插件返回的值
            carryDwonItemValues.forEach(attItemValue -> {
                QuotaAttItemInstance attItemInstance = attItemValue.getAttItemInstance();
                attItemInstance.setDesc(detail.getDesc());
                BigDecimal cdValue = carryDwonValue == null ? BigDecimal.ZERO : carryDwonValue;
                attItemInstance.setItemValue(cdValue);
            });
        }
        // These value and vest-type writes run in order: plain carry, then depart, then business
        // area. A later non-zero figure overwrites the earlier one. For example, carry 2 and
        // depart 3 leave carryDownedValue 3 with vest type DEPART.
        if (carryDwonValue != null && BigDecimal.ZERO.compareTo(carryDwonValue) != 0) {
            qtLineDetail.setCarryDownedValue(carryDwonValue);
            qtLineDetail.setVestType("");
        }
        // Unlike the carry filter, this one matches settlement items by type alone, without the
        // detail-id check.
        List<QuotaAttItemValue> settleItemValues = attItemValues.stream()
                .filter(attItemValue -> attItemValue.getAttItemInstance().getQuotaAttItemType() == QuotaAttItemType.QUIT_SETTLEMENT)
                .collect(Collectors.toList());
        // A new settlement item uses the configured settlement item with no default fallback, and
        // marks both the item and the line detail with the SETTLEMENT vest type.
        if (CollectionUtils.isEmpty(settleItemValues) && settlementValue != null &&
                BigDecimal.ZERO.compareTo(settlementValue) != 0) {
            Long slmentItem = carryDown.getSlmentAttItem();
            QuotaAttItemInstance quotaAttItemInstance = buildNewAttitem(detail, contextStd, settlementValue,
                    QuotaAttItemType.QUIT_SETTLEMENT, slmentItem, qtLineDetail.getAttFileBoId(),
                    qtLineDetail.getAttFileVid(), qtLineDetail.getBid());
            quotaAttItemInstance.setVestType(VestTypeEnum.SETTLEMENT.getCode());
            qtLineDetail.setVestType(VestTypeEnum.SETTLEMENT.getCode());
            carryAttItemInstances.add(quotaAttItemInstance);
        } else {
            settleItemValues.forEach(attItemValue -> {
                QuotaAttItemInstance attItemInstance = attItemValue.getAttItemInstance();
                attItemInstance.setDesc(detail.getDesc());
                attItemInstance.setItemValue(settlementValue);
            });
        }
        if (invalidValue != null) {
            List<QuotaAttItemValue> invalidItemValues = attItemValues.stream()
                    .filter(attItemValue -> attItemValue.getAttItemInstance().getQuotaAttItemType() == QuotaAttItemType.CARRYDOWN_EXPIRE)
                    .collect(Collectors.toList());
            if (CollectionUtils.isEmpty(invalidItemValues) && BigDecimal.ZERO.compareTo(invalidValue) != 0) {
                // Item choice falls through: the pass-duration item, else the carry-down item,
                // else the unit default. If that is still 0, the settlement item is used. For
                // example, pass 0, carry-down 0 and a default of 0 give slmentAttItem.
                long carryItem = carryDown.getPassDurationAttItem() == 0L ?
                        (carryDown.getCarryDownAttItem() == 0 ?
                                QuotaContextUtil.getQTDefaultItem(qtUnitEnum) : carryDown.getCarryDownAttItem()) :
                        carryDown.getPassDurationAttItem();
                carryItem = carryItem == 0 ? carryDown.getSlmentAttItem() : carryItem;
                QuotaAttItemInstance quotaAttItemInstance = buildNewAttitem(detail, contextStd, invalidValue,
                        QuotaAttItemType.CARRYDOWN_EXPIRE, carryItem, qtLineDetail.getAttFileBoId(),
                        qtLineDetail.getAttFileVid(), qtLineDetail.getBid());
                carryAttItemInstances.add(quotaAttItemInstance);
            } else {
                invalidItemValues.forEach(attItemValue -> {
                    QuotaAttItemInstance attItemInstance = attItemValue.getAttItemInstance();
                    attItemInstance.setDesc(detail.getDesc());
                    attItemInstance.setItemValue(invalidValue);
                });
            }
        }
        List<QuotaAttItemValue> departItemValues = attItemValues.stream()
                .filter(attItemValue -> attItemValue.getAttItemInstance().getQuotaAttItemType() == QuotaAttItemType.QUIT_DEPART)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(departItemValues) && departCarryValue != null &&
                BigDecimal.ZERO.compareTo(departCarryValue) != 0) {
            Long departItem = carryDown.getDepartCarryDown().getDepartAttItem() == 0L ? QuotaContextUtil.getQTDefaultItem(qtUnitEnum) :
                    carryDown.getDepartCarryDown().getDepartAttItem();
            QuotaAttItemInstance quotaAttItemInstance = buildNewAttitem(detail, contextStd, departCarryValue,
                    QuotaAttItemType.QUIT_DEPART, departItem, qtLineDetail.getAttFileBoId(),
                    qtLineDetail.getAttFileVid(), qtLineDetail.getBid());
            // The vest day comes from the plugin if it gave one, otherwise from the depart rules
            // of the carry config. Either way it is truncated to midnight.
            if (detail.getVestDay() == null) {
                Date day = QuotaContextUtil.getDepartVestDay(carryDown, contextStd);
                quotaAttItemInstance.setVestDay(WTCDateUtils.getZeroDate(day));
            } else {
                quotaAttItemInstance.setVestDay(WTCDateUtils.getZeroDate(detail.getVestDay()));
            }
            quotaAttItemInstance.setVestType(VestTypeEnum.DEPART.getCode());
            carryAttItemInstances.add(quotaAttItemInstance);
        } else {
            departItemValues.forEach(attItemValue -> {
                QuotaAttItemInstance attItemInstance = attItemValue.getAttItemInstance();
                attItemInstance.setDesc(detail.getDesc());
                // Existing depart items keep their vest day unless the plugin supplied a new one.
                if (detail.getVestDay() != null) {
                    attItemInstance.setVestDay(WTCDateUtils.getZeroDate(detail.getVestDay()));
                }
                BigDecimal depValue = departCarryValue == null ? BigDecimal.ZERO : departCarryValue;
                attItemInstance.setItemValue(depValue);
            });
        }
        // A non-zero depart figure sets both the carried value and the separate depart value on
        // the line detail.
        if (departCarryValue != null && BigDecimal.ZERO.compareTo(departCarryValue) != 0) {
            qtLineDetail.setCarryDownedValue(departCarryValue);
            qtLineDetail.setDepartValue(departCarryValue);
            qtLineDetail.setVestType(VestTypeEnum.DEPART.getCode());
        }
        // Business-area carry items share the CARRYDOWN_DURATION type with plain carry items and
        // are told apart only by their vest type.
        List<QuotaAttItemValue> businessItemValues = attItemValues.stream()
                .filter(attItemValue -> attItemValue.getAttItemInstance().getQuotaAttItemType() == QuotaAttItemType.CARRYDOWN_DURATION &&
                        VestTypeEnum.BUSINESS_AREA.getCode().equals(attItemValue.getAttItemInstance().getVestType()))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(businessItemValues) && carryToBusinessValue != null &&
                BigDecimal.ZERO.compareTo(carryToBusinessValue) != 0) {
            Long carryItem = carryDown.getCdDuration() == 0L ? QuotaContextUtil.getQTDefaultItem(qtUnitEnum) : carryDown.getCdDuration();
            QuotaAttItemInstance quotaAttItemInstance = buildNewAttitem(detail, contextStd, carryToBusinessValue,
                    QuotaAttItemType.CARRYDOWN_DURATION, carryItem, qtLineDetail.getAttFileBoId(),
                    qtLineDetail.getAttFileVid(), qtLineDetail.getBid());
            // The default vest day is derived from the line detail's use end date and the carry
            // config.
            Date vestDay = QuotaContextUtil.getBusinessVestDay(qtLineDetail.getUseEndDate(), carryDown);
            if (detail.getVestDay() == null) {
                quotaAttItemInstance.setVestDay(WTCDateUtils.getZeroDate(vestDay));
            } else {
                quotaAttItemInstance.setVestDay(WTCDateUtils.getZeroDate(detail.getVestDay()));
            }
            quotaAttItemInstance.setVestType(VestTypeEnum.BUSINESS_AREA.getCode());
            carryAttItemInstances.add(quotaAttItemInstance);
        } else {
            businessItemValues.forEach(attItemValue -> {
                QuotaAttItemInstance attItemInstance = attItemValue.getAttItemInstance();
                attItemInstance.setDesc(detail.getDesc());
                if (detail.getVestDay() != null) {
                    attItemInstance.setVestDay(WTCDateUtils.getZeroDate(detail.getVestDay()));
                }
                BigDecimal busValue = carryToBusinessValue == null ? BigDecimal.ZERO : carryToBusinessValue;
                attItemInstance.setItemValue(busValue);
            });
        }
        if (carryToBusinessValue != null && BigDecimal.ZERO.compareTo(carryToBusinessValue) != 0) {
            qtLineDetail.setCarryDownedValue(carryToBusinessValue);
            qtLineDetail.setVestType(VestTypeEnum.BUSINESS_AREA.getCode());
        }
        // 结转、结转到业务区间、离职结转的值均为空或零时，结转值置零
        if (carryValueisZero(carryDwonValue, carryToBusinessValue, departCarryValue)) {
            qtLineDetail.setCarryDownedValue(BigDecimal.ZERO);
        }
        // The past value is always written, defaulting to zero.
        qtLineDetail.setPastValue(invalidValue);

        // New instances are wrapped with the carry-down config as their evaluation rule. They are
        // appended both to the list the caller passed in and to the returned list.
        if (CollectionUtils.isNotEmpty(carryAttItemInstances)) {
            for (QuotaAttItemInstance quotaAttItemInstance : carryAttItemInstances) {
                QuotaAttItemValue quotaAttItemValue = bulidItemValue(qtCalRule, carryDown.getId(), "wtp_qtcarrydown",
                        quotaAttItemInstance);
                attItemValues.add(quotaAttItemValue);
                updateAddAttItemInstances.add(quotaAttItemValue);
            }
        }

        // 生成结转记录
        QTCarryOverUtils.buildAndFlushCarryDownRecord(contextStd, qtLineDetail, CarryMethodEnum.CARRY_DOWN.getCode());

        // Returns only the newly created values; updated existing items were changed in place.
        return updateAddAttItemInstances;
    }

    // 结转、结转到业务区间、离职结转的值是否均为空或零
    private static boolean carryValueisZero(BigDecimal carryDwonValue, BigDecimal carryToBusinessValue, BigDecimal departCarryValue) {
        // Null counts as zero. For example, nulls for carry and business plus a depart value of 0
        // give true.
        return (carryDwonValue == null || BigDecimal.ZERO.compareTo(carryDwonValue) == 0) &&
                (carryToBusinessValue == null || BigDecimal.ZERO.compareTo(carryToBusinessValue) == 0) &&
                    (departCarryValue == null || BigDecimal.ZERO.compareTo(departCarryValue) == 0);
    }

    /**
     * 是否为结转类型的项目
     *
     * @param quotaAttItemInstance 项目
     * @return true，是
     */
    private static boolean isCarryAttItem(QuotaAttItemInstance quotaAttItemInstance) {
        // These are the four item types that carryDownStep reads or creates.
        return quotaAttItemInstance.getQuotaAttItemType() == QuotaAttItemType.CARRYDOWN_DURATION ||
                quotaAttItemInstance.getQuotaAttItemType() == QuotaAttItemType.QUIT_DEPART ||
                quotaAttItemInstance.getQuotaAttItemType() == QuotaAttItemType.CARRYDOWN_EXPIRE ||
                quotaAttItemInstance.getQuotaAttItemType() == QuotaAttItemType.QUIT_SETTLEMENT;
    }

    /**
     * 获取每一个明细行对应的匹配规则
     *
     * @param context 考勤上下文
     * @param attFielVid 考勤档案vid
     * @return 匹配规则
     */
    private static QTRule getMatchRule(QuotaContextStd context, Long attFielVid) {
        // Returns null when no rule was stored for this vid under the "matchRuleLineVar" key.
        String ruleKey = "matchRuleLineVar" + attFielVid;
        return (QTRule)context.getVariable(ruleKey, VScope.LINE);
    }

    /**
     * 构建项目信息的值
     *
     * @param detail        定额明细
     * @param context       定额上下文
     * @param attItemVale   项目值
     * @param itemType      项目类型
     * @param attItemId     项目
     * @param attFileBoid   考勤档案bid
     * @param attFileVId    考勤档案vid
     * @param qtDetailId    定额明细项id
     * @return 定额项目信息的值
     */
    private static QuotaAttItemInstance buildNewAttitem(QuotaDetail detail, QuotaContextStd context,
                                                        BigDecimal attItemVale, QuotaAttItemType itemType,
                                                        Long attItemId, Long attFileBoid, Long attFileVId, Long qtDetailId) {
        // The item spec is required in the init params and is resolved by item bid as of the chain
        // date. Its unit sets the new item's unit.
        AttItemSpecData attItemSpecData = context.getInitParamMust("ATT_ITEM_SPEC", AttItemSpecData.class);
        AttItemSpec attItemSpec = attItemSpecData.getByBidAndDate(attItemId, context.getChainDate());
        QuotaAttItemInstance quotaAttItemInstance = new QuotaAttItemInstance(qtDetailId, attItemSpec, attItemVale,
                AttitemUnitEnum.of(attItemSpec.getUnit()), itemType, QuotaDetailType.of(detail.getSource()),
                Long.valueOf(detail.getQtTypeId()), Long.valueOf(detail.getpCycleId()), Integer.valueOf(detail.getPeriodNum()),
                context.getCircleRestVo().getAssignDate());
        quotaAttItemInstance.setGenStartDate(detail.getGenStartDate());
        quotaAttItemInstance.setGenEndDate(detail.getGenEndDate());
        // Use dates are set only when the plugin gave them, so the defaults from the constructor
        // remain otherwise.
        if (detail.getUseStartDate() != null) {
            quotaAttItemInstance.setUseStartDate(detail.getUseStartDate());
        }
        if (detail.getUseEndDate() != null) {
            quotaAttItemInstance.setUseEndDate(detail.getUseEndDate());
        }
        // The item's org end day is the chain date, the same date used for every version lookup
        // here.
        quotaAttItemInstance.setOrgEndDay(context.getChainDate());
        quotaAttItemInstance.setAttFileBoId(attFileBoid);
        quotaAttItemInstance.setAttFileVId(attFileVId);
        return quotaAttItemInstance;
    }

    /**
     * 构造定额项目值。
     *
     * @param qtCalRule            定额规则
     * @param evaluationRuleId     评估规则Id
     * @param evaluationRuleType   规则类型
     * @param quotaAttItemInstance 定额项目值
     * @return 定额项目值。
     */
    private static QuotaAttItemValue bulidItemValue(QTCalRule qtCalRule, Long evaluationRuleId,
                                                    String evaluationRuleType, QuotaAttItemInstance quotaAttItemInstance) {
        // The evaluation rule records which config (id plus entity type) produced the item.
        QuotaAttItemValue quotaSdtAttItemValue = QuotaAttItemValue.builder()
                .attItemInstance(quotaAttItemInstance)
                .matchedRule(qtCalRule)
                .evaluationRule(EvaluationRuleModel.of(evaluationRuleId, evaluationRuleType))
                .build();
        return quotaSdtAttItemValue;
    }

    /**
     * 新增的定额明细，需要获取明细行，新增明细行
     *
     * @param step               定额动作步骤
     * @param param              定额新增入参
     * @param qtLineDetails              定额参与对象列表
     * @param contextStd         定额上下文
     * @param qtCalRule          定额计算规则
     * @param entry              定额产生分录
     * @param genConfig          定额产生配置
     * @return 定额项目值列表
     */
    private static List<QuotaAttItemValue> doNewDetail(String step, AfterQteGenQTEventArgs param,
                                                       Set<QTLineDetail> qtLineDetails,
                                                       QuotaContextStd contextStd, QTCalRule qtCalRule,
                                                       QTGenConfigEntry entry, QTGenConfig genConfig) {
        List<QuotaAttItemValue> attItemValues = Lists.newArrayListWithExpectedSize(16);
        List<QTLineDetail> lineqtDetails = QuotaContextUtil.getLineDetail(contextStd);
        // A fixed generation type with no line details produces nothing new.
        if (CollectionUtils.isEmpty(lineqtDetails) &&
                (QTGenTypeEnum.GEN_FIX == genConfig.getQtType().getqTGenTypeEnum())) {
            return attItemValues;
        }
        // 取得这一行人员的考勤档案信息
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(contextStd);
        // This runtime is used only to save details created during carrydown.
        QuotaRunTimeCache quotaRunTimeCache = (QuotaRunTimeCache)contextStd.getInitParam("QT_RUN_TIME_CACHE");
        QTRuntime qtRuntime = quotaRunTimeCache.getRunTimeByAttFileBoId(attFileModel.getBid());
        List<QuotaDetail> qtDetails = param.getQuotaDetails();
        List<QTLineDetail> needSaveDetails = Lists.newArrayListWithExpectedSize(16);
        // key为定额明细id
        Map<Long, List<QTLineDetail>> qtLineDetailMap = qtLineDetails.stream()
                .collect(Collectors.groupingBy(QTLineDetail::getBid));

        // 获取旧的定额明细
        QTPoolHolder qtPoolHolder = contextStd.getInitParamMust("QT_POOL", QTPoolHolder.class);
        // Old details for the same period and quota type, limited to the current cycle set. A
        // plugin detail that reuses such an id revives the old line detail instead of creating a
        // blank one.
        List<QTLineDetail> oldLineDetails = QTPoolAccessorFactory.create(contextStd, qtPoolHolder)
                .getOldDetails(attFileModel.getBid(), contextStd.getCircleRestVo().getIndex(), contextStd.getQuotaTypeId());
        // 只保留当前周期方案下的旧明细
        oldLineDetails = oldLineDetails.stream().filter(qt -> qt.getpCycleId() == contextStd.getCircleRestVo().getCycSetId()).collect(Collectors.toList());
        Map<Long, List<QTLineDetail>> oldLineDetailMap = oldLineDetails.stream()
                .collect(Collectors.groupingBy(QTLineDetail::getBid));

        List<QTLineDetail> addLineqtDetails = Lists.newArrayListWithExpectedSize(qtDetails.size());
        qtDetails.forEach(detail -> {
            Long id = detail.getId();
            // A detail without an id gets a generated one, so it can never match an existing or
            // old detail.
            if (id == null || id == 0L) {
                id = IDService.get().genLongId();
            }
            List<QTLineDetail> qTLineDetailList = qtLineDetailMap.get(id);
            if (CollectionUtils.isEmpty(qTLineDetailList)) {
                QTLineDetail qtLineDetail;
                if (oldLineDetailMap.get(id) == null) {
                    qtLineDetail = new QTLineDetail();
                    qtLineDetail.setId(id);
                } else {
                    // Reusing an old detail: its original id is remembered, it gets a fresh id,
                    // and everything except generation values is cleared before the plugin's
                    // figures are copied in.
                    qtLineDetail = oldLineDetailMap.get(id).get(0);
                    // 记录原id
                    qtLineDetail.rememberOriginalId();
                    qtLineDetail.setId(IDService.get().genLongId());
                    // 记录旧引用，并清空非产生的值
                    QuotaDetailClearUtils.rememberOldReferAndClearNoGenValue(qtLineDetail);
                }
                qtLineDetail.setAttFileVid(detail.getAttFileVid());
                qtLineDetail.setAttFileBoId(param.getAttFileBid());
                qtLineDetail.setEmployeeId(attFileModel.getEmployeeId());
                qtLineDetail.setOrgId(detail.getOrgId());
                qtLineDetail.setSource(detail.getSource());
                qtLineDetail.setQtTypeId(detail.getQtTypeId());
                qtLineDetail.setpCycleId(detail.getpCycleId());
                qtLineDetail.setPeriodNum(detail.getPeriodNum());
                if (detail.getUseEndDate() != null) {
                    qtLineDetail.setUseEndDate(detail.getUseEndDate());
                }
                if (detail.getUseStartDate() != null) {
                    qtLineDetail.setUseStartDate(detail.getUseStartDate());
                }
                qtLineDetail.setGenStartDate(detail.getGenStartDate());
                qtLineDetail.setGenEndDate(detail.getGenEndDate());
                qtLineDetail.setGenValue(detail.getGenValue());
                qtLineDetail.setOwnValue(detail.getOwnValue());
                qtLineDetail.setUsableValue(detail.getUsableValue());
                qtLineDetail.setOwnOdValue(detail.getOwnOdValue());
                qtLineDetail.setCanBeOdValue(detail.getCanBeOdValue());
                // 标记为自定义产生条件
                qtLineDetail.setGenConditionStr("custom");
                // Extension-period carry details get busstatus "1". afterDoEvalua passes only "0"
                // details to the plugin, so later steps do not offer them again.
                if (QuotaDetailType.EXT_PERIOD_CARRY_DOWN.getCode().equals(detail.getSource())) {
                    qtLineDetail.setBusstatus("1");
                }
                addLineqtDetails.add(qtLineDetail);
                // Registers the generation entry for the new bid, so getGenConfigEntry can resolve
                // it in later steps.
                genConfig.putQtGenCfEntryByDetail(qtLineDetail.getBid(), entry);
                // A STANDARD item is always created with the generated value. Its evaluation rule
                // is then replaced by the config's cycle set.
                QuotaAttItemInstance starItem = buildNewAttitem(detail, contextStd, detail.getGenValue(),
                        QuotaAttItemType.STANDARD, entry.getResultAttItem(), qtLineDetail.getAttFileBoId(),
                        qtLineDetail.getAttFileVid(), qtLineDetail.getBid());
                QuotaAttItemValue starAttItemValue = bulidItemValue(qtCalRule, genConfig.getId(),
                        "wtp_qtgenconfig", starItem);
                starAttItemValue.setEvaluationRule(
                        EvaluationRuleModel.of(genConfig.getCycSet(), "wtbd_cycset"));
                attItemValues.add(starAttItemValue);
                // An enjoyment item needs a complete use window, so it is created only when both
                // dates are present.
                if (detail.getUseEndDate() != null && detail.getUseStartDate() != null) {
                    QuotaAttItemInstance enjoyItem = buildNewAttitem(detail, contextStd, detail.getOwnValue(),
                            QuotaAttItemType.DURATION_ENJOYMENT, entry.getEnjoyAttItem(), qtLineDetail.getAttFileBoId(),
                            qtLineDetail.getAttFileVid(), qtLineDetail.getBid());
                    QuotaAttItemValue enjoyAttItemValue = bulidItemValue(qtCalRule, genConfig.getId(),
                            "wtp_qtgenconfig", enjoyItem);
                    attItemValues.add(enjoyAttItemValue);
                }
                // Overdraw items are created only for a non-zero overdraw amount when the rule has
                // an overdraw version in effect on the chain date.
                if (detail.getOwnOdValue() != null &&
                        BigDecimal.ZERO.compareTo(detail.getOwnOdValue()) != 0 &&
                        qtCalRule.getOverDraw() != null &&
                        qtCalRule.getOverDraw().getVersionByDate(contextStd.getChainDate()) != null) {
                    QTOverDraw qtOverDraw = qtCalRule.getOverDraw().getVersionByDate(contextStd.getChainDate());
                    QuotaAttItemInstance overItem = buildNewAttitem(detail, contextStd, detail.getOwnOdValue(),
                            QuotaAttItemType.OVERDRAW_STANDARD, qtOverDraw.getOriOverAttItem(), qtLineDetail.getAttFileBoId(),
                            qtLineDetail.getAttFileVid(), qtLineDetail.getBid());
                    QuotaAttItemValue overAttItemValue = bulidItemValue(qtCalRule, qtOverDraw.getId(),
                            "wtp_qtoverdraw", overItem);
                    attItemValues.add(overAttItemValue);
                    // The available-overdraw item needs its own non-zero amount in addition to the
                    // overdraw condition above.
                    if (detail.getCanBeOdValue() != null &&
                            BigDecimal.ZERO.compareTo(detail.getCanBeOdValue()) != 0) {
                        QuotaAttItemInstance canBeOdItem = buildNewAttitem(detail, contextStd, detail.getCanBeOdValue(),
                                QuotaAttItemType.OVERDRAW_AVAILABLE, qtOverDraw.getCanOdValue(), qtLineDetail.getAttFileBoId(),
                                qtLineDetail.getAttFileVid(), qtLineDetail.getBid());
                        QuotaAttItemValue canBeOdAttItemValue = bulidItemValue(qtCalRule, qtOverDraw.getId(),
                                "wtp_qtoverdraw", canBeOdItem);
                        attItemValues.add(canBeOdAttItemValue);
                    }
                }
                // 结转步骤新增的定额明细需要保存，并生成可用和结转项目
                if ("carrydown".equals(step)) {
                    needSaveDetails.add(qtLineDetail);
                    if (detail.getUsableValue() != null) {
                        QuotaAttItemInstance avItem = buildNewAttitem(detail, contextStd, detail.getUsableValue(),
                                QuotaAttItemType.AVAILABLE, entry.getUsableAttItem(), qtLineDetail.getAttFileBoId(),
                                qtLineDetail.getAttFileVid(), qtLineDetail.getBid());
                        // 使用环节无规则
                        QuotaAttItemValue avAttItemValue = QuotaAttItemValue.builder()
                                .attItemInstance(avItem)
                                .build();
                        attItemValues.add(avAttItemValue);
                    }
                    carryDownStep(qtCalRule, attItemValues, detail, qtLineDetail, contextStd);
                }

            }
        });

        // 新增的定额明细放入行缓存
        if (CollectionUtils.isNotEmpty(addLineqtDetails)) {
            // Without a cached list, a new one is stored under the current index key so that later
            // steps read the added details.
            if (lineqtDetails == null) {
                lineqtDetails = Lists.newArrayListWithExpectedSize(addLineqtDetails.size());
                String key = contextStd.getCurDetailLogicKey().getIndexKey();
                contextStd.setVariable(key, lineqtDetails, VScope.LINE);
            }
            lineqtDetails.addAll(addLineqtDetails);
        }
        // 结转的时候，用于保存结转定额明细
        if (CollectionUtils.isNotEmpty(needSaveDetails)) {
            // Adds the carry details to the attendance file's pool and marks the pool dirty so
            // that they are saved.
            qtRuntime.plusPoolAndMarkDirty(needSaveDetails);
        }
        return attItemValues;
    }
}
