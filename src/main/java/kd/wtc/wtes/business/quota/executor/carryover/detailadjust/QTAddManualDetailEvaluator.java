/*
 * Rebuilds the current period's manually given and initialisation-generated quota line details for
 * one attendance file and quota type, then turns them into duration-enjoyment and standard result
 * data nodes. The batch doEvaluate takes the calculation rule, generation config version and
 * config entry either from the first incoming leaf node or from line-scoped context variables. It
 * then loads the file's quota pool and keeps only details whose generation range overlaps the
 * period cycle. Adjustment models that are not carried down regenerate their details through
 * doAddManualDetailByRule, and the remaining manual and init details are re-stamped by
 * doAddManualDetail. Both write into the context's line detail list, which is then read back to
 * build nodes and refresh the carry-down caches.
 */
package kd.wtc.wtes.business.quota.executor.carryover.detailadjust;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtbs.common.enums.AttitemUnitEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.model.quotacal.detailadjust.QTDetailAdjustTable;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTGenConfig;
import kd.wtc.wtes.business.model.rlqt.QTGenConfigEntry;
import kd.wtc.wtes.business.model.rlqt.QTPoolHolder;
import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValueStd;
import kd.wtc.wtes.business.quota.datanode.QuotaDataNode;
import kd.wtc.wtes.business.quota.executor.generate.GenByFixInterceptor;
import kd.wtc.wtes.business.quota.executor.generate.GenByFixInterceptorFactory;
import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;
import kd.wtc.wtes.business.quota.model.QuotaAttItemStatus;
import kd.wtc.wtes.business.quota.model.QuotaAttItemType;
import kd.wtc.wtes.business.quota.model.QuotaDetailAddData;
import kd.wtc.wtes.business.quota.model.QuotaDetailAddModel;
import kd.wtc.wtes.business.quota.model.QuotaDetailType;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtes.business.quota.std.QuotaDataNodeStd;
import kd.wtc.wtes.business.quota.std.QuotaDataResultStd;
import kd.wtc.wtes.business.quota.std.QuotaEvaluatorStd;
import kd.wtc.wtes.business.quota.std.QuotaMessageStd;
import kd.wtc.wtes.business.quota.util.QTUseDateGenUtils;
import kd.wtc.wtes.business.quota.util.QuotaContextUtil;
import kd.wtc.wtes.business.quota.util.QuotaDetailClearUtils;
import kd.wtc.wtes.business.quota.util.QuotaGenSealUtils;
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/**
 * 休假余额明细追加手工调整数
 *
 */
public class QTAddManualDetailEvaluator implements QuotaEvaluatorStd {
    private static final Log LOG = LogFactory.getLog(QTDetailAdjustEvaluator.class);
    /**
     * Source codes that count as current manual details (manual give, initial period generation
     * and initial previous-period carry-down). After regeneration they pick which context line
     * details become data nodes.
     */
    private static final List<String> filterList = Lists.newArrayList(
            QuotaDetailType.MANUAL_GIVE.getCode(),
            QuotaDetailType.INIT_PERIOD_GEN.getCode(),
            QuotaDetailType.INIT_PRE_PERIOD_CARRY_DOWN.getCode());

    /**
     * Delegates to the batch form with every data node the context holds, so both entry points
     * share the same rule resolution and detail rebuilding.
     */
    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd context) {
        return doEvaluate(context, context.getAllDataNodes());
    }

    /**
     * 批量计算
     *
     * @param context   上下文
     * @param dataNodes 数据节点
     * @return 批量计算结果
     */
    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd context, List<QuotaDataNodeStd> dataNodes) {
        List<QuotaAttItemValueStd> quotaAttStds = new ArrayList<>(16);
        if (!CollectionUtils.isEmpty(dataNodes)) {
            // Every node is cast to QuotaAttItemValueStd, and only leaf nodes of the
            // DURATION_ENJOYMENT type are kept.
            quotaAttStds = dataNodes.stream().map(QuotaAttItemValueStd.class::cast).collect(Collectors.toList());
            quotaAttStds = quotaAttStds.stream().filter(dataNode -> dataNode.isLeaf()
                    && QuotaAttItemType.DURATION_ENJOYMENT == dataNode.getAttItemInstance().getQuotaAttItemType()
            ).collect(Collectors.toList());
        }
        // The attendance file cabinet and the period cycle are both required. If either is
        // missing, the whole evaluation aborts with a business exception instead of returning an
        // exclusion result.
        AttFileCabinet attFileCabinet = context.getInitParamMust("ATT_FILE", AttFileCabinet.class);
        if (attFileCabinet == null) {
            throw new KDBizException(ResManager.loadKDString("没有档案信息。", "QTAddManualDetailEvaluator_2", "wtc-wtes-business", new Object[0]));
        }
        CircleRestVo circleRestVo = context.getCircleRestVo();
        if (circleRestVo == null) {
            throw new KDBizException(ResManager.loadKDString("没有期间循环配置。", "QTPrePeriodDetailsEvaluator_2", "wtc-wtes-business", new Object[0]));
        }
        // The chain date is the default org end day unless an incoming node overrides it below.
        // The key is the index key of the current detail logic key and is used to build the
        // line-scoped variable names.
        Long qtTypeId = context.getQuotaTypeId();
        LocalDate localDate = context.getChainDate();
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(context);
        String key = context.getCurDetailLogicKey().getIndexKey();
        QTCalRule qtCalRule;
        QTGenConfig qtGenConfig = null;
        QTGenConfigEntry qtGenConfigEntry;
        if (!CollectionUtils.isEmpty(dataNodes)) {
            // With incoming nodes, the first node alone decides the rule, the config version
            // (chosen by that node's org end day) and the config entry (chosen by its detail id).
            // Every other node is treated as sharing them.
            QuotaAttItemValueStd std = (QuotaAttItemValueStd) dataNodes.get(0);
            qtCalRule = (QTCalRule) std.getMatchedRule();
            localDate = std.getAttItemInstance().getOrgEndDay();
            qtGenConfig = qtCalRule == null ? null : (QTGenConfig) qtCalRule.getGenConfig().getVersionByDate(std.getAttItemInstance().getOrgEndDay());
            qtGenConfigEntry = qtGenConfig == null ? null : qtGenConfig.getQtGenCfEntryByDetail(std.getAttItemInstance().getQtDetailId());
        } else {
            // Without nodes, the rule and config entry come from line-scoped variables named after
            // the key, e.g. key "A1" reads "ruleA1" and "configEntryA1". The config version is
            // then chosen by the chain date, and only when a rule was found.
            String rule = "rule" + key;
            String configEntry = "configEntry" + key;
            qtCalRule = (QTCalRule) context.getVariable(rule, VScope.LINE);
            if (qtCalRule != null) {
                qtGenConfig = (QTGenConfig) qtCalRule.getGenConfig().getVersionByDate(context.getChainDate());
            }
            qtGenConfigEntry = (QTGenConfigEntry) context.getVariable(configEntry, VScope.LINE);
        }
        // All three of rule, config version and config entry must resolve. If any is null, the
        // method returns an INFO exclusion and produces no nodes.
        if (qtCalRule != null && qtGenConfig != null && qtGenConfigEntry != null) {
            QTPoolHolder qtPoolHolder = context.getInitParamMust("QT_POOL", QTPoolHolder.class);
            if (circleRestVo == null) {
                throw new KDBizException(ResManager.loadKDString("没有期间循环配。", "QTDurationDeductionEvaluator_2", "wtc-wtes-business", new Object[0]));
            }
            // Details are fetched by file business id and quota type. A detail is kept when its
            // generation start is on or before the cycle end and its generation end is on or after
            // the cycle start. Both bounds are inclusive, so a detail starting on the cycle's last
            // day is kept, while one ending the day before the cycle starts is dropped.
            List<QTLineDetail> qtLineDetailList = qtPoolHolder.getQtPoolByFileBoId(attFileModel.getBid(), qtTypeId);
            //筛选出在期间循环中明细
            qtLineDetailList = qtLineDetailList.stream().filter(qtLineDetail ->
                    qtLineDetail.getGenStartDate().compareTo(circleRestVo.getEndDate()) <= 0 &&
                            qtLineDetail.getGenEndDate().compareTo(circleRestVo.getStartDate()) >= 0
            ).collect(Collectors.toList());
            // Both lists come from the overlapping pool and leave out carried-down details. Manual
            // ones may be regenerated by an adjustment model, while init ones are only re-stamped.
            List<QTLineDetail> manualDetails = getNotCarryDownManualDetails(qtLineDetailList, context);
            List<QTLineDetail> initDetails = getNotCarryDownInitDetails(qtLineDetailList, context);
            List<QuotaDetailAddModel> quotaDetailAddModels = new ArrayList<>();
            // Adjustment models for this file and quota type are dropped when a carried-down pool
            // detail already references their id, so a sealed adjustment is never regenerated.
            QuotaDetailAddData quotaDetailAddData = context.getInitParamMust("QT_ADD", QuotaDetailAddData.class);
            if (quotaDetailAddData != null) {
                quotaDetailAddModels = quotaDetailAddData.getModelByBoidAndQuotaTypeId(attFileModel.getBid(), qtTypeId);
                quotaDetailAddModels = filterNoCarryDownAddModels(quotaDetailAddModels, qtLineDetailList, context);
            }
            // This is the context's line detail list. Both add methods append into it and the
            // selection below reads from it, so the add steps must run before curManualDetails is
            // computed.
            List<QTLineDetail> qtLineDetails = QuotaContextUtil.getLineDetail(context);
            List<QuotaDataNode> quotaDataNodeList = new ArrayList<>();
            //调整数媒介是定额附加调整，需要基于附加调整重新生成明细
            if (WTCCollections.isNotEmpty(quotaDetailAddModels)) {
                // Each model either regenerates the manual details linked to it by qtDetailAddId
                // or creates one new detail. Models whose generation start lies outside the cycle
                // contribute nothing.
                for (int index = 0; index < quotaDetailAddModels.size(); index++) {
                    doAddManualDetailByRule(quotaDetailAddModels.get(index), manualDetails, qtLineDetails, context, qtCalRule);
                }
            }
            // (不生效定额附加中的)手工调整明细或返回补生成明细
            List<QTLineDetail> noAddByRules = manualDetails.stream().filter(qt -> qt.getQtDetailAddId() == 0L).collect(Collectors.toList());
            noAddByRules.addAll(initDetails);
            if (!WTCCollections.isEmpty(noAddByRules)) {
                doAddManualDetail(noAddByRules, qtLineDetails, context);
            }
            // 获取手动发放或初始化期间生成的明细
            List<QTLineDetail> curManualDetails = qtLineDetails.stream()
                    .filter(qtLineDetail -> !QuotaContextUtil.isCarryDown(qtLineDetail, context))
                    .filter(detail -> filterList.contains(detail.getSource()))
                    .collect(Collectors.toList());
            if (!WTCCollections.isEmpty(curManualDetails)) {
                // Nodes are built first, and then the fix-generation interceptor created for this
                // context receives the same detail list.
                buildItem(quotaDataNodeList, curManualDetails, qtGenConfig, qtGenConfigEntry, context, qtCalRule, localDate);
                GenByFixInterceptor interceptor = GenByFixInterceptorFactory.create(context);
                interceptor.afterGenDetail(context, curManualDetails);
            }
            // This runs even when no node was built, so the carry-down caches are also refreshed
            // with an empty node list.
            updateCarryDownDetailCache(context, quotaDataNodeList, qtGenConfig, qtGenConfigEntry, qtCalRule);
            return QuotaDataResultStd.success(quotaDataNodeList);
        } else {
            return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.INFO,
                    ResManager.loadKDString("未匹配“定额规则”下的计算规则，请检查“考勤档案”下“定额方案”内的“定额规则”的配置项。", "QTPrePeriodDetailsEvaluator_1", "wtc-wtes-business", new Object[0])));
        }
    }

    /**
     * 根据附加调整重新生成明细
     *
     * @param quotaDetailAddModel
     * @param qtLineDetailList
     * @param newQtLineDetails
     */
    private void doAddManualDetailByRule(QuotaDetailAddModel quotaDetailAddModel, List<QTLineDetail> qtLineDetailList, List<QTLineDetail> newQtLineDetails, QuotaContextStd context, QTCalRule qtCalRule) {
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(context);
        // The cycle end becomes the generation end date of every detail this method produces. The
        // detail adjust table supplies per-detail convert flags.
        Date genEndDate = context.getCircleRestVo().getEndDate();
        Date startDate = context.getCircleRestVo().getStartDate();
        QTDetailAdjustTable qtDetailAdjustTable = (QTDetailAdjustTable) context.getInitParam("QT_DETAIL_ADJUST");
        long addManualDetailId = quotaDetailAddModel.getId();
        Date geneStartDate = quotaDetailAddModel.getGeneStartDate();
        Date useEndDate = quotaDetailAddModel.getUseEndDate();
        Date useStartDate = quotaDetailAddModel.getUseStartDate();
        //生效日期在期间内，需处理
        if (geneStartDate.compareTo(startDate) >= 0 && geneStartDate.compareTo(genEndDate) <= 0) {
            BigDecimal value = quotaDetailAddModel.getValue();
            // 未指定使用起止日期时按计算规则生成
            Map<String, Date> map = QTUseDateGenUtils.getUseDate(geneStartDate, genEndDate, context, qtCalRule);
            useStartDate = useStartDate != null ? useStartDate : map.get("startDate");
            useEndDate = useEndDate != null ? useEndDate : map.get("endDate");
            if (useStartDate.after(useEndDate)) {
                String errorMsg = QTUseDateGenUtils.buildErrorMsg(context, qtCalRule, geneStartDate, genEndDate);
                throw new KDBizException(errorMsg);
            }
            CircleRestVo circleRestVo = context.getCircleRestVo();
            // Effectively final copies are needed because the lambda below captures them.
            Date finalUseEndDate = useEndDate;
            Date finalUseStartDate = useStartDate;
            // Existing details linked to this model are changed in place. Generated, owned and
            // usable values are all reset to the model value, e.g. model value 5 overwrites an old
            // 8 in all three. Period, cycle, file version and dates are also re-stamped.
            List<QTLineDetail> upateDetailList = qtLineDetailList.stream().filter(qt -> qt.getQtDetailAddId() == addManualDetailId)
                    .map(qtLineDetail -> {
                        // This must run before setId at the end of the mapping, otherwise the
                        // remembered id would be the freshly generated one rather than the stored
                        // id.
                        qtLineDetail.rememberOriginalId();
                        QuotaDetailClearUtils.rememberOldReferAndClearNoGenValue(qtLineDetail);
                        qtLineDetail.setGenValue(value);
                        qtLineDetail.setOwnValue(value);
                        qtLineDetail.setUsableValue(value);
                        qtLineDetail.setpCycleId(circleRestVo.getCycSetId());
                        qtLineDetail.setAttFileVid(attFileModel.getId());
                        qtLineDetail.setPeriodNum(circleRestVo.getIndex());
                        qtLineDetail.setGenStartDate(geneStartDate);
                        qtLineDetail.setGenEndDate(genEndDate);
                        qtLineDetail.setUseStartDate(finalUseStartDate);
                        qtLineDetail.setUseEndDate(finalUseEndDate);
                        qtLineDetail.setQtDetailAddId(addManualDetailId);
                        // 如果没有转换标识，则取转换前的，有，取调整表的
                        setDpConvert(qtDetailAdjustTable, qtLineDetail, quotaDetailAddModel.isDpConvert());
                        qtLineDetail.setId(context.genLongId());
                        return qtLineDetail;
                    }).collect(Collectors.toList());
            // When the model already has linked details, all of them are appended. Otherwise
            // exactly one new detail is created.
            if (WTCCollections.isNotEmpty(upateDetailList)) {
                newQtLineDetails.addAll(upateDetailList);
            } else {
                //明细未生成
                QTLineDetail newQtLineDetail = new QTLineDetail();
                newQtLineDetail.setCreateTime(new Date());
                newQtLineDetail.setEmployeeId(attFileModel.getEmployeeId());
                newQtLineDetail.setGenValue(value);
                newQtLineDetail.setOwnValue(value);
                newQtLineDetail.setUsableValue(value);
                newQtLineDetail.setUseStartDate(useStartDate);
                newQtLineDetail.setUseEndDate(useEndDate);
                newQtLineDetail.setAttFileBoId(attFileModel.getBid());
                newQtLineDetail.setAttFileVid(attFileModel.getId());
                newQtLineDetail.setQtTypeId(context.getQuotaTypeId());
                newQtLineDetail.setpCycleId(circleRestVo.getCycSetId());
                newQtLineDetail.setPeriodNum(circleRestVo.getIndex());
                newQtLineDetail.setQtTypeId(quotaDetailAddModel.getQtTypeId());
                newQtLineDetail.setGenStartDate(geneStartDate);
                newQtLineDetail.setGenEndDate(genEndDate);
                newQtLineDetail.setQtDetailAddId(addManualDetailId);
                newQtLineDetail.setSource(QuotaDetailType.MANUAL_GIVE.getCode());
                newQtLineDetail.setOrgId(attFileModel.getOrgId());
                newQtLineDetail.setDpConvert(quotaDetailAddModel.isDpConvert());
                newQtLineDetail.setId(context.genLongId());
                newQtLineDetails.add(newQtLineDetail);
            }
        }
    }

    /**
     * 不根据附加调整重新生成的明细统一再设置一下oldId和originalId的清零属性
     *
     * @param qtLineDetailList
     * @param newQtLineDetails
     * @param context
     */
    private void doAddManualDetail(List<QTLineDetail> qtLineDetailList, List<QTLineDetail> newQtLineDetails, QuotaContextStd context) {
        // Unlike the rule-based path, this method keeps each detail's generated value and dates
        // and only re-stamps period, cycle, file version, convert flag and id.
        QTDetailAdjustTable qtDetailAdjustTable = (QTDetailAdjustTable) context.getInitParam("QT_DETAIL_ADJUST");
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(context);
        CircleRestVo circleRestVo = context.getCircleRestVo();
        for (int index = 0; index < qtLineDetailList.size(); index++) {
            QTLineDetail qtLineDetail = qtLineDetailList.get(index);
            // The owned value is reset to the generated value before the clear utility records old
            // references, e.g. generated 10 and owned 7 becomes owned 10.
            qtLineDetail.setOwnValue(qtLineDetail.getGenValue());
            // The original id is remembered here, before a new id is generated at the end of the
            // loop body.
            qtLineDetail.rememberOriginalId();
            qtLineDetail.setPeriodNum(circleRestVo.getIndex());
            qtLineDetail.setAttFileVid(attFileModel.getId());
            qtLineDetail.setpCycleId(circleRestVo.getCycSetId());
            QuotaDetailClearUtils.rememberOldReferAndClearNoGenValue(qtLineDetail);
            // 如果没有转换标识，则取转换前的，有，取调整表的
            setDpConvert(qtDetailAdjustTable, qtLineDetail, qtLineDetail.isDpConvert());
            // Stored original use dates, when present, replace the current use start and end. A
            // null original keeps the current value.
            if (qtLineDetail.getOrignUseStartDate() != null) {
                qtLineDetail.setUseStartDate(qtLineDetail.getOrignUseStartDate());
            }
            if (qtLineDetail.getOrignEndStartDate() != null) {
                qtLineDetail.setUseEndDate(qtLineDetail.getOrignEndStartDate());
            }
            qtLineDetail.setId(context.genLongId());
            newQtLineDetails.add(qtLineDetail);
        }
    }


    /**
     * 构建数据节点
     *
     * @param quotaDataNodeList
     * @param currManualLineDetails
     * @param qtGenConfig
     * @param qtGenConfigEntry
     * @param context
     * @param qtCalRule
     * @param localDate
     */
    private void buildItem(List<QuotaDataNode> quotaDataNodeList, List<QTLineDetail> currManualLineDetails, QTGenConfig qtGenConfig, QTGenConfigEntry qtGenConfigEntry, QuotaContextStd context, QTCalRule qtCalRule, LocalDate localDate) {
        // Nothing is built when the config version is null. The enjoyment spec and the result spec
        // come from the config entry's enjoy and result attendance items at the chain date.
        if (qtGenConfig != null) {
            AttItemSpecData attItemSpecData = context.getInitParamMust("ATT_ITEM_SPEC", AttItemSpecData.class);
            AttItemSpec attItemSpec = attItemSpecData.getByBidAndDate(qtGenConfigEntry.getEnjoyAttItem(), context.getChainDate());
            AttItemSpec standardAttItemSpec = attItemSpecData.getByBidAndDate(qtGenConfigEntry.getResultAttItem(), context.getChainDate());
            CircleRestVo circleRestVo = context.getCircleRestVo();
            // Each non-null detail yields two nodes in order: a DURATION_ENJOYMENT node and a
            // STANDARD result node. Both carry the detail's bid, owned value, cycle index, assign
            // date and dates, so three details give six nodes.
            for (int index = 0; index < currManualLineDetails.size(); index++) {
                QTLineDetail qtLineDetail = currManualLineDetails.get(index);
                if (qtLineDetail != null) {
                    QuotaAttItemInstance quotaAttItemInstance = new QuotaAttItemInstance(Long.valueOf(qtLineDetail.getBid()), attItemSpec, qtLineDetail.getOwnValue(),
                            AttitemUnitEnum.of(attItemSpec.getUnit()), QuotaAttItemType.DURATION_ENJOYMENT, QuotaDetailType.of(qtLineDetail.getSource()),
                            qtLineDetail.getQtTypeId(), qtGenConfig.getCycSet(), circleRestVo.getIndex(),
                            circleRestVo.getAssignDate(), qtLineDetail.getGenStartDate(), qtLineDetail.getGenEndDate(), qtLineDetail.getUseStartDate(), qtLineDetail.getUseEndDate(),
                            qtLineDetail.getCrossStartdate(), qtLineDetail.getCrossEnddate());
                    // The status is mapped from busstatus. The org end day is localDate, which is
                    // either the first input node's org end day or the chain date.
                    quotaAttItemInstance.setStatus(QuotaAttItemStatus.of(qtLineDetail.getBusstatus()));
                    quotaAttItemInstance.setOrgEndDay(localDate);
                    quotaAttItemInstance.setAttFileBoId(qtLineDetail.getAttFileBoId());
                    quotaAttItemInstance.setAttFileVId(qtLineDetail.getAttFileVid());
                    //设置定额生成配置项
                    qtGenConfig.putQtGenCfEntryByDetail(qtLineDetail.getBid(), qtGenConfigEntry);
                    QuotaAttItemValue attItemValue = QuotaAttItemValue.builder()
                            .attItemInstance(quotaAttItemInstance)
                            .build();
                    // 设置匹配的定额规则
                    attItemValue.setMatchedRule(qtCalRule);
                    // A non-zero add id links the node to its adjustment record in the
                    // wtte_quotadetailadd entity. Zero means no link.
                    if (qtLineDetail.getQtDetailAddId() != 0L) {
                        attItemValue.setEvaluationRule(EvaluationRuleModel.of(qtLineDetail.getQtDetailAddId(), "wtte_quotadetailadd"));
                    }
                    //结果值节点
                    QuotaAttItemInstance standardAttItemInstance = new QuotaAttItemInstance(Long.valueOf(qtLineDetail.getBid()), standardAttItemSpec, qtLineDetail.getOwnValue(),
                            AttitemUnitEnum.of(standardAttItemSpec.getUnit()), QuotaAttItemType.STANDARD, QuotaDetailType.of(qtLineDetail.getSource()),
                            qtLineDetail.getQtTypeId(), qtGenConfig.getCycSet(), circleRestVo.getIndex(),
                            circleRestVo.getAssignDate(), qtLineDetail.getGenStartDate(), qtLineDetail.getGenEndDate(), qtLineDetail.getUseStartDate(), qtLineDetail.getUseEndDate(),
                            qtLineDetail.getCrossStartdate(), qtLineDetail.getCrossEnddate());
                    // The result node mirrors the enjoyment node's status, org end day and file
                    // ids, so both stay consistent for the same detail.
                    standardAttItemInstance.setStatus(QuotaAttItemStatus.of(qtLineDetail.getBusstatus()));
                    standardAttItemInstance.setOrgEndDay(localDate);
                    standardAttItemInstance.setAttFileBoId(qtLineDetail.getAttFileBoId());
                    standardAttItemInstance.setAttFileVId(qtLineDetail.getAttFileVid());

                    QuotaAttItemValue standardAttItemValue = QuotaAttItemValue.builder()
                            .attItemInstance(standardAttItemInstance)
                            .build();
                    standardAttItemValue.setMatchedRule(qtCalRule);
                    if (qtLineDetail.getQtDetailAddId() != 0L) {
                        standardAttItemValue.setEvaluationRule(EvaluationRuleModel.of(qtLineDetail.getQtDetailAddId(), "wtte_quotadetailadd"));
                    }
                    quotaDataNodeList.add(attItemValue);
                    quotaDataNodeList.add(standardAttItemValue);
                }
            }
        }
    }


    /**
     * 设置转调休标识
     *
     * @param qtDetailAdjustTable
     * @param qtLineDetail
     * @param oldIsConvert
     */
    private void setDpConvert(QTDetailAdjustTable qtDetailAdjustTable, QTLineDetail qtLineDetail, boolean oldIsConvert) {
        // Falls back to oldIsConvert when the table has no map or no entry for the detail bid. For
        // example, with map {5: false}, bid 5 gets false even if the old flag is true, while bid 6
        // keeps its old flag.
        if (qtDetailAdjustTable.getDetailConvertById() == null) {
            qtLineDetail.setDpConvert(oldIsConvert);
            return;
        }
        Boolean isConvert = qtDetailAdjustTable.getDetailConvertById().get(qtLineDetail.getBid());
        if (isConvert == null) {
            qtLineDetail.setDpConvert(oldIsConvert);
        } else {
            qtLineDetail.setDpConvert(isConvert);
        }
    }

    /**
     * 保存促使重新计算生成更新
     *
     * @param context           上下文
     * @param quotaDataNodeList 生成的数据节点
     * @param qtGenConfig       定额配置
     * @param qtGenConfigEntry  定额生成配置项
     * @param qtCalRule         计算规则
     */
    private void updateCarryDownDetailCache(QuotaContextStd context, List<QuotaDataNode> quotaDataNodeList, QTGenConfig qtGenConfig, QTGenConfigEntry qtGenConfigEntry, QTCalRule qtCalRule) {
        // The system-detail cache is updated from the built nodes first, and then the
        // manual-detail cache is updated from the context.
        QuotaGenSealUtils.updateCarryDownSysDetailCache(context, quotaDataNodeList, qtGenConfig, qtGenConfigEntry, qtCalRule);
        QuotaGenSealUtils.updateCarryDownManualDetailCache(context);
    }

    /**
     * 获取未沉淀的手工调整明细
     */
    private List<QTLineDetail> getNotCarryDownManualDetails(List<QTLineDetail> qtLineDetailList, QuotaContextStd context) {
        // Keeps details that are not carried down and whose source is exactly MANUAL_GIVE. Init
        // sources are collected separately.
        return qtLineDetailList.stream()
                .filter(qtLineDetail -> !QuotaContextUtil.isCarryDown(qtLineDetail, context))
                .filter(detail -> QuotaDetailType.MANUAL_GIVE.getCode().equals(detail.getSource()))
                .collect(Collectors.toList());
    }

    /**
     * 获取未沉淀的初始期间生成或返回补生成的明细
     * QuotaDetailType.INIT_PERIOD_GEN, 或者QuotaDetailType.INIT_PRE_PERIOD_CARRY_DOWN
     *
     * @param qtLineDetailList
     * @param context
     * @return
     */
    private List<QTLineDetail> getNotCarryDownInitDetails(List<QTLineDetail> qtLineDetailList, QuotaContextStd context) {
        // Keeps details that are not carried down and come from either initial source. These are
        // never matched to adjustment models.
        return qtLineDetailList.stream()
                .filter(qtLineDetail -> !QuotaContextUtil.isCarryDown(qtLineDetail, context))
                .filter(detail -> QuotaDetailType.INIT_PERIOD_GEN.getCode().equals(detail.getSource())
                        || QuotaDetailType.INIT_PRE_PERIOD_CARRY_DOWN.getCode().equals(detail.getSource()))
                .collect(Collectors.toList());
    }

    /**
     * 过滤未沉淀的附加调整
     *
     * @param quotaDetailAddModels
     * @param qtLineDetailList
     * @param context
     * @return
     */
    private List<QuotaDetailAddModel> filterNoCarryDownAddModels(List<QuotaDetailAddModel> quotaDetailAddModels, List<QTLineDetail> qtLineDetailList, QuotaContextStd context) {
        // Collects the add ids referenced by carried-down pool details, ignoring 0. For example,
        // carried-down ids {7} remove model 7 but keep model 8.
        Set<Long> carryDownAddmodelIds = qtLineDetailList.stream()
                .filter(qtLineDetail -> QuotaContextUtil.isCarryDown(qtLineDetail, context))
                .filter(qtLineDetail -> qtLineDetail.getQtDetailAddId() != 0L)
                .map(QTLineDetail::getQtDetailAddId)
                .collect(Collectors.toSet());
        return quotaDetailAddModels.stream().filter(quotaDetailAddModel -> !carryDownAddmodelIds.contains(quotaDetailAddModel.getId()))
                .collect(Collectors.toList());
    }
}
