/*
 * Works out how an employee's quota balances are carried over when they leave, once a depart date
 * is present in the quota context. doEvaluate takes the leaf item values that belong to effective
 * quota line details still usable on the depart date and groups them by line detail. It passes
 * each group to doCarryOverAttItem, which follows the matched carry-down rule to either void the
 * balance (dpToInvalid) or move it into a depart item (dpToBusiness). Both paths write the new
 * figures back onto the QTLineDetail and flush a carry-down record. The generated nodes are
 * flushed to the prior-period pool and passed to the extension hook, with buildQuotaDetail as the
 * mapper. Whether or not there is a depart date, genPrePeriodDetail then adds prior-period offset
 * entries, and every generated node is returned as a success result.
 */
package kd.wtc.wtes.business.quota.executor.carryover;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.sdk.wtc.wtes.business.qte.executor.CarryDwonType;
import kd.sdk.wtc.wtes.business.qte.executor.QuotaDetail;
import kd.sdk.wtc.wtes.business.qte.executor.QuotaDetailCarryDwon;
import kd.wtc.wtbs.common.enums.AttitemUnitEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.model.attcaltask.AttFileInfo;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTCarryDown;
import kd.wtc.wtes.business.model.rlqt.QTDepartCarryDown;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTDepartVestDayEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTDpExpireModeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTDpModeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTFloatUnitEnum;
import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValueStd;
import kd.wtc.wtes.business.quota.model.CarryMethodEnum;
import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;
import kd.wtc.wtes.business.quota.model.QuotaAttItemStatus;
import kd.wtc.wtes.business.quota.model.QuotaAttItemType;
import kd.wtc.wtes.business.quota.model.QuotaRunTimeCache;
import kd.wtc.wtes.business.quota.model.VestTypeEnum;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtes.business.quota.std.QuotaDataNodeStd;
import kd.wtc.wtes.business.quota.std.QuotaDataResultStd;
import kd.wtc.wtes.business.quota.std.QuotaEvaluatorStd;
import kd.wtc.wtes.business.quota.std.QuotaMessageStd;
import kd.wtc.wtes.business.quota.util.QTCarryOverUtils;
import kd.wtc.wtes.business.quota.util.QTPrePeriodDetailUtils;
import kd.wtc.wtes.business.quota.util.QteGenExtPluginUtils;
import kd.wtc.wtes.business.quota.util.QuotaContextUtil;
import kd.wtc.wtp.business.cumulate.trading.QTRuntime;
import kd.wtc.wtp.business.cumulate.trading.model.QTCarryDownRecord;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/**
 * 额度离职结转
 */
public class QTDepartCarryOverEvaluator implements QuotaEvaluatorStd {

    private static final  Log LOG = LogFactory.getLog(QTDepartCarryOverEvaluator.class);

    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd context) {
        // Delegates to the two-argument overload with every data node in the context, so both
        // entry points share one code path.
        return this.doEvaluate(context, context.getAllDataNodes());
    }

    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd context, List<QuotaDataNodeStd> dataNodes) {
        // A null depart date skips the whole carry-over block, so only the prior-period offset
        // step at the end runs.
        Date departDate = QuotaContextUtil.getDepartDate(context);
        AttFileInfo attFileInfo = context.getAttSubjectEntry().getCurrentChainAttFileInfo();
        String expireDetailKey = QuotaContextUtil.expireDetailKey(context,attFileInfo.getAttFileBaseBoId() );
        // Line details due for carry-over are read from a line-scoped variable keyed per
        // attendance file. The result may be null or empty, and both later checks accept that.
        List<QTLineDetail> needCarryDownDetails = (List<QTLineDetail>) context.getVariable(expireDetailKey, VScope.LINE);
        List<QuotaAttItemValue> quotaDataNodeList = new ArrayList<>();
        if(departDate != null){

            // Only leaf nodes are candidates. The cast assumes every leaf in this evaluator is a
            // QuotaAttItemValueStd.
            List<QuotaAttItemValueStd> quotaAttStds = dataNodes.stream().filter(dataNode ->dataNode.isLeaf())
                    .map(QuotaAttItemValueStd.class::cast).collect(Collectors.toList());
            // The unwrapped values are what the filters and the carry-over steps below read and
            // clone. The Std wrappers stay in quotaAttStds for parent lookup.
            List<QuotaAttItemValue> needCarryDownItens = quotaAttStds.stream().map(QuotaAttItemValueStd::unwrapAndCopy)
                .collect(Collectors.toList());

            // Groups the original wrappers by quota detail id. QuotaContextUtil.getParentDataNode
            // uses this map so that every generated node can point back to the node it came from.
            Map<Long, List<QuotaAttItemValueStd>> parentDataNodes = quotaAttStds.stream().collect(Collectors.groupingBy(std -> std.getAttItemInstance().getQtDetailId()));

            // Runs before the empty check, so the prior-period items are built even when the
            // method exits right after with an exclusion.
            QTCarryOverUtils.buildBeforePeriodNumDetailItem(context, attFileInfo.getAttFileBaseBoId(), needCarryDownDetails, needCarryDownItens);

            //无额度明细时不结转
            if (CollectionUtils.isEmpty(needCarryDownDetails)) {
                LOG.warn("QTDepartCarryOverEvaluator qtDetails is empty ");
                // Returns an exclusion rather than a success, so the prior-period offset step
                // below is not reached on this path.
                return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.WARNING, "QTDepartCarryOverEvaluator not qtlinedtail need Carry over"));
            }
            //寻找考勤项目
            List<QuotaAttItemValue> needStds = new ArrayList<>();
            //可用余额
            List<QuotaAttItemValue> availableStds = needCarryDownItens.stream().filter(dataNode -> needCarryDownAttItem(dataNode, QuotaAttItemType.AVAILABLE,needCarryDownDetails)).collect(Collectors.toList());
            // Each type goes through needCarryDownAttItem, which drops items with a zero value, a
            // business-area vest type, or a missing or non-effective line detail.
            needStds.addAll(availableStds);
            //已超额度
            List<QuotaAttItemValue> overStds = needCarryDownItens.stream().filter(dataNode -> needCarryDownAttItem(dataNode, QuotaAttItemType.OVERDRAWN,needCarryDownDetails)).collect(Collectors.toList());
            needStds.addAll(overStds);
            //可超额度
            List<QuotaAttItemValue> canBeOverStds = needCarryDownItens.stream().filter(dataNode -> needCarryDownAttItem(dataNode, QuotaAttItemType.OVERDRAW_AVAILABLE,needCarryDownDetails)).collect(Collectors.toList());
            needStds.addAll(canBeOverStds);
            // The already-carried amount is only included when the depart date falls inside the
            // current cycle. dpToBusiness then adds it into the depart value, while dpToInvalid
            // ignores it.
            if(isCurDepartPeriodNum(departDate, context)){
                //当前周期已经结转的额度
                List<QuotaAttItemValue> carryStds = needCarryDownItens.stream().filter(dataNode -> needCarryDownAttItem(dataNode, QuotaAttItemType.CARRYDOWN_DURATION,needCarryDownDetails)).collect(Collectors.toList());
                needStds.addAll(carryStds);
            }
            //根据lineDetail结转
            Map<Long, QTLineDetail> qtLineDetailMap = needCarryDownDetails.stream()
                    .collect(Collectors.toMap(QTLineDetail::getBid, Function.identity(), (v1,v2)->v2));

            // Keeps only details that some item refers to and whose usable end date is on or after
            // the depart date. A null end date excludes the detail. For example, a detail usable
            // until the day before departure is dropped, and its items are never carried over.
            Map<Long, QTLineDetail> carryQtLineDetailMap = needCarryDownItens.stream()
                    .map(carryItem -> qtLineDetailMap.get(carryItem.getAttItemInstance().getQtDetailId()))
                    .filter(Objects::nonNull)
                    // 余额有效期不早于离职日期
                    .filter(qtLineDetail -> null!=qtLineDetail.getUseEndDate() && qtLineDetail.getUseEndDate().compareTo(departDate)>= 0)
                    .collect(Collectors.toMap(QTLineDetail::getBid, Function.identity(), (v1, v2) -> v2));
            // When nothing is still valid at departure the evaluator returns an exclusion, and no
            // prior-period entries are generated.
            if(WTCCollections.isEmpty(carryQtLineDetailMap)){
                return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.WARNING, "QTDepartCarryOverEvaluator not AttItem need Carry over"));
            }
            // Groups the selected items per line detail and drops items whose detail was removed
            // by the validity filter. Each group then holds at most the four item types for one
            // detail.
            Map<Long, List<QuotaAttItemValue>> needStdMap = needStds.stream()
                    .filter(attItem -> null != carryQtLineDetailMap.get(attItem.getAttItemInstance().getQtDetailId()) )
                    .collect(Collectors.groupingBy(
                            (std) -> std.getAttItemInstance().getQtDetailId()));
            //当前日期不早于离职日期或为测试请求时才结转
            Date sysDate = WTCDateUtils.getDayBegin();
            // Carry-over runs only once today's start of day has reached the depart date, or for a
            // test request. A departure two days ahead therefore produces nothing yet, and the
            // same call re-evaluated on or after that day does.
            if(sysDate.compareTo(departDate) >= 0 || context.getRequest().isTest()){
                for(Map.Entry<Long, List<QuotaAttItemValue>> entry : needStdMap.entrySet()){
                    //lineDetailId为空的不处理
                    if(entry.getKey() == null){
                        continue;
                    }
                    if(!CollectionUtils.isEmpty(entry.getValue()) ){
                        // Each call may append one new node to quotaDataNodeList and changes the
                        // shared QTLineDetail from carryQtLineDetailMap in place.
                        this.doCarryOverAttItem(quotaDataNodeList, context,entry.getValue(),carryQtLineDetailMap.get(entry.getKey()),parentDataNodes);
                    }
                }
            }
            //生成结转流水
            if(CollectionUtils.isNotEmpty(quotaDataNodeList)){
                // Flushing and the extension hook only run when at least one node was generated,
                // so a skipped or no-op carry-over leaves the pool untouched.
                QTCarryOverUtils.beforePeriodDetailFlushPool(context, attFileInfo.getAttFileBaseBoId(), quotaDataNodeList);
                //扩展点处理
                QteGenExtPluginUtils.afterDoEvalua(context, quotaDataNodeList,"carrydown", QTDepartCarryOverEvaluator::buildQuotaDetail);
            }
        }
        //生成历史周期抵欠录
        QTCalRule firstQtCalRule = null;
        if(CollectionUtils.isNotEmpty(dataNodes)){
            // The rule comes from the first data node, on the assumption that all nodes in this
            // call share one QTCalRule.
            firstQtCalRule = (QTCalRule) dataNodes.get(0).getMatchedRule();
        }else{
            //从上下文变量中获取规则
            String key = context.getCurDetailLogicKey().getIndexKey();
            String rule = "rule" + key;
            // With no data nodes, the rule is read from the line-scoped variable named "rule"
            // followed by the current detail's index key. It may be null and is passed on
            // unchanged.
            firstQtCalRule = (QTCalRule) context.getVariable(rule, VScope.LINE);
        }
        // Runs even when departDate is null, using the same line details and appending to the same
        // result list.
        genPrePeriodDetail(needCarryDownDetails, context, quotaDataNodeList, firstQtCalRule);
        return QuotaDataResultStd.success(quotaDataNodeList);
    }

    /**
     * 生成历史抵欠流水
     * @param carryDownLineDetails
     * @param context
     * @param quotaDataNodeList
     * @param firstQtCalRule
     */
    private void genPrePeriodDetail(List<QTLineDetail> carryDownLineDetails, QuotaContextStd context,
            List<QuotaAttItemValue> quotaDataNodeList, QTCalRule firstQtCalRule) {

        // An empty or absent detail list means no prior-period entries, and the result list stays
        // as it is.
        if(WTCCollections.isEmpty(carryDownLineDetails)){
            return;
        }
        // Relies on the runtime cache being registered under QT_RUN_TIME_CACHE. The runtime is
        // looked up by the business id of the attendance file model.
        QuotaRunTimeCache quotaRunTimeCache = (QuotaRunTimeCache)context.getInitParam("QT_RUN_TIME_CACHE");
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(context);
        QTRuntime qtRuntime = quotaRunTimeCache.getRunTimeByAttFileBoId(attFileModel.getBid());
        List<QTLineDetail> details = carryDownLineDetails.stream()
                //运行时存在结转记录
                .filter(qtLineDetail -> qtRuntime.getQtCarryDownRecordByLineDetailId(qtLineDetail.getBid())!=null)
                //周期结转量不为0、或者可以被超过的余额不为0
                .filter(detail -> (BigDecimal.ZERO.compareTo(detail.getCarryDownedValue())!=0)
                        || BigDecimal.ZERO.compareTo(detail.getUseOdValue().subtract(detail.getBalanceUseOdValue()))<0 )
                //生效状态
                .filter(detail -> QuotaAttItemStatus.EFFECT.getCode().equals(detail.getBusstatus()))
                //非业务归属、非离职归属
                .filter(detail -> !VestTypeEnum.BUSINESS_AREA.getCode().equals(detail.getVestType()) &&
                        !VestTypeEnum.DEPART.getCode().equals(detail.getVestType()))
                .collect(Collectors.toList());

        // The period number passed on is the current cycle index plus one.
        QTPrePeriodDetailUtils.genPrePeriodDetail(context,
                context.getCircleRestVo().getIndex().intValue() + 1, details, quotaDataNodeList, firstQtCalRule);
    }

    private boolean isCurDepartPeriodNum(Date departDay, QuotaContextStd context) {
        Date circleStartDate = context.getCircleRestVo().getStartDate();
        Date circleEndDate = context.getCircleRestVo().getEndDate();
        // Both bounds are inclusive, so a depart date on the cycle's first or last day counts as
        // inside the current period.
        if (circleStartDate.compareTo(departDay) <= 0 && circleEndDate.compareTo(departDay) >= 0) {
            return true;
        }
        return false;
    }

    /**
     * 是否需要离职结转
     * @param dataNode 当前dataNode
     * @param quotaAttItemType 考勤项目类型
     * @param qtDetails 额度明细
     * @return 是否需要结转
     */
    private boolean needCarryDownAttItem(QuotaAttItemValue dataNode , QuotaAttItemType quotaAttItemType, List<QTLineDetail> qtDetails){
        if(dataNode == null){
            return false;
        }
        if(dataNode.getAttItemInstance() == null ){
            return false;
        }
        //无对应明细或未生效的明细不参与离职结转计算
        QTLineDetail qtLineDetail =null;
        // Matches on the detail bid against the item's quota detail id. The first match wins, and
        // an item whose detail is not in the list is rejected.
        qtLineDetail= qtDetails.stream().filter(qt -> qt.getBid() == dataNode.getAttItemInstance().getQtDetailId().longValue()).findFirst().orElse(null);
        if(qtLineDetail == null){
            return false;
        }
        // Any status other than EFFECT excludes the item, even when its type and value qualify.
        if(QuotaAttItemStatus.of(qtLineDetail.getBusstatus()) != QuotaAttItemStatus.EFFECT){
            return false;
        }
        //考勤项目类型匹配
        boolean avLeadNode = dataNode.getAttItemInstance().getQuotaAttItemType() == quotaAttItemType;
        //考勤项目数值为0的剔除
        boolean timeValueNoZero = BigDecimal.ZERO.compareTo(dataNode.getAttItemInstance().getItemValue()) != 0;
        String vestType = dataNode.getAttItemInstance().getVestType();
        //归属类型不是业务归属
        boolean noBusinessOver = !VestTypeEnum.BUSINESS_AREA.getCode().equals(vestType);
        // All three conditions must hold. For example, an AVAILABLE item of value 0 is dropped, so
        // an empty balance never creates a carry-over.
        return avLeadNode && timeValueNoZero && noBusinessOver;
    }


    /**
     * 离职结转处理
     * @param quotaDataNodeList 离职结转后的新数据
     * @param context 规则上下文
     * @param stds 同一qtdetailId下需要离职结转余额、可超额度、已超、已经结转额度
     * @param qtLineDetail 额度存储bo
     * @param parentDataNodes 原dataNode，按qtdetailId分组
     */
    private void doCarryOverAttItem(List<QuotaAttItemValue> quotaDataNodeList,
                                    QuotaContextStd context,
                                    List<QuotaAttItemValue> stds,
                                    QTLineDetail qtLineDetail,
                                    Map<Long, List<QuotaAttItemValueStd>> parentDataNodes
                                    ) {

        // The first item of the group supplies the rule, the carry-down version date and the
        // template for the new node, so all items in the group are assumed to share one rule.
        QuotaAttItemValue std = stds.get(0);
        QTCalRule qtCalRule = (QTCalRule) std.getMatchedRule();
        if (qtCalRule == null || qtCalRule.getCarryDown() == null) {
            throw new KDBizException(ResManager.loadKDString("没有配置结转规则。", "QTCarryOverEvaluator_0", "wtc-wtes-business", new Object[0]));
        }

        // Picks the carry-down version in force on the item's organisation end day. A missing
        // version is treated the same as a missing rule.
        QTCarryDown carryDown = (QTCarryDown) qtCalRule.getCarryDown().getVersionByDate(std.getAttItemInstance().getOrgEndDay());
        if(carryDown == null){
            LOG.warn("QTDepartCarryOverEvaluator not found carryDown version");
            throw new KDBizException(ResManager.loadKDString("没有配置结转规则。", "QTCarryOverEvaluator_0", "wtc-wtes-business", new Object[0]));
        }

        QTDepartCarryDown qtDepartCarryDown = carryDown.getDepartCarryDown();
        if(qtDepartCarryDown == null){
            // A version without depart settings returns without writing a carry-down record, so
            // the detail is left as it was.
            LOG.info("QTDepartCarryOverEvaluator info not found ");
            return;
        }

        // Only the reserve-quota mode branches on the expire mode. Any other dp mode is treated as
        // a transfer to business quota.
        if(QTDpModeEnum.DP_TO_RESERVE_QUOTA.type.equals(qtDepartCarryDown.getDpMode())){
            //离职转预留额度
            if(QTDpExpireModeEnum.DP_EXPIRE_NO_DO.type.equals(qtDepartCarryDown.getDpExpireMode())){
                LOG.info("QTDepartCarryOverEvaluator expire no do ");
                //离职结转不做处理
                QTCarryDownRecord carryDownRecord = QTCarryOverUtils.getCarryDownRecord(context, qtLineDetail, CarryMethodEnum.DEPART.getCode());
                carryDownRecord.setDpMode(QTDpExpireModeEnum.DP_EXPIRE_NO_DO.type);
                QTCarryOverUtils.flushCarryDownRecord(context, qtLineDetail, carryDownRecord);
                return ;
            }else if(QTDpExpireModeEnum.DP_EXPIRE_INVALID.type.equals(qtDepartCarryDown.getDpExpireMode())){
                //离职作废
                boolean isCarryDownDetail = isCarryDown(qtLineDetail);
                // A detail that already has a carry-down record id is not voided again, which
                // keeps repeated evaluations from producing a second void entry.
                if(isCarryDownDetail){
                    return;
                }
                // The record is fetched and flushed only after dpToInvalid has updated the
                // detail's values.
                this.dpToInvalid(quotaDataNodeList, context,std,qtLineDetail,carryDown,stds,parentDataNodes);
                QTCarryDownRecord carryDownRecord = QTCarryOverUtils.getCarryDownRecord(context, qtLineDetail, CarryMethodEnum.DEPART.getCode());
                carryDownRecord.setDpMode(QTDpExpireModeEnum.DP_EXPIRE_INVALID.type);
                QTCarryOverUtils.flushCarryDownRecord(context, qtLineDetail, carryDownRecord);
            }
        }else{
            //离职结转到业务额度，非预留。
            this.dpToBusiness(quotaDataNodeList, context, std,qtLineDetail,carryDown,stds,parentDataNodes);
            QTCarryDownRecord carryDownRecord = QTCarryOverUtils.getCarryDownRecord(context, qtLineDetail, CarryMethodEnum.DEPART.getCode());
            carryDownRecord.setDpMode(CarryMethodEnum.DEPART.getCode());
            QTCarryOverUtils.flushCarryDownRecord(context, qtLineDetail, carryDownRecord);
        }
    }

    /**
     * 离职处理部分作废
     */
    private void dpToInvalid(List<QuotaAttItemValue> quotaDataNodeList, QuotaContextStd context, QuotaAttItemValue std, QTLineDetail qtLineDetail,
                             QTCarryDown carryDown, List<QuotaAttItemValue> stds, Map<Long, List<QuotaAttItemValueStd>> parentDataNodes){
        //作废量
        BigDecimal invalidValue = BigDecimal.ZERO;

        // The overdrawn and already-carried amounts are not voided and leave the detail untouched.
        // Only the available and can-be-overdrawn amounts are cleared.
        for(QuotaAttItemValue quotaAttItemValueStd: stds){
            QuotaAttItemInstance parentAttItemInstance = quotaAttItemValueStd.getAttItemInstance();
            BigDecimal value =  parentAttItemInstance.getItemValue();
            if (QuotaAttItemType.OVERDRAWN == parentAttItemInstance.getQuotaAttItemType() ||
                    QuotaAttItemType.CARRYDOWN_DURATION == parentAttItemInstance.getQuotaAttItemType()) {
                //不处理
            }else{
                QuotaAttItemValue subStds = quotaAttItemValueStd.clone();

                //将原考勤项目置0
                subStds.getAttItemInstance().setItemValue(BigDecimal.ZERO);
                QuotaAttItemValueStd parentDataNode = QuotaContextUtil.getParentDataNode(quotaAttItemValueStd, parentDataNodes);
                if(parentDataNode != null){
                    subStds.setParentDataNodes(Collections.singletonList(parentDataNode));
                }
                subStds.getEvaluationRule().clear();
                subStds.setEvaluationRule(EvaluationRuleModel.of(carryDown.getId(), "wtp_qtcarrydown"));
                subStds.setMatchedRule(std.getMatchedRule());

                // The voided amount is the available balance alone. For example, available 3,
                // overdrawn 1 and can-be-overdrawn 2 produce a void of 3, set usable and
                // can-be-overdrawn to 0, and set the past value to 3.
                if(QuotaAttItemType.AVAILABLE == parentAttItemInstance.getQuotaAttItemType()){
                    qtLineDetail.setUsableValue(BigDecimal.ZERO);
                    invalidValue = value;
                } else if(QuotaAttItemType.OVERDRAW_AVAILABLE == parentAttItemInstance.getQuotaAttItemType()){
                    qtLineDetail.setCanBeOdValue(BigDecimal.ZERO);
                }
            }
        }

        AttItemSpecData attItemSpecData = context.getInitParamMust("ATT_ITEM_SPEC", AttItemSpecData.class);
        // The void node's spec is the item configured as the depart expire duration, resolved for
        // the chain date. Its unit is taken from that spec.
        AttItemSpec itemSpec = attItemSpecData.getByBidAndDate(carryDown.getDepartCarryDown().getDpExpireDuration(), context.getChainDate());
        // The void node is cloned from the first item of the group and retyped as
        // DEPART_EXPIRE_INVALID with a DEPART vest type, so it inherits that item's detail id.
        QuotaAttItemValue invalidItem = std.clone();
        invalidItem.getAttItemInstance().setItemValue(invalidValue);
        invalidItem.getAttItemInstance().setAttItemSpec(itemSpec);
        invalidItem.getAttItemInstance().setUntil(AttitemUnitEnum.of(itemSpec.getUnit()));
        invalidItem.getAttItemInstance().setQuotaAttItemType(QuotaAttItemType.DEPART_EXPIRE_INVALID);
        invalidItem.getAttItemInstance().setVestType(VestTypeEnum.DEPART.getCode());
        invalidItem.setMatchedRule(std.getMatchedRule());
        invalidItem.getEvaluationRule().clear();
        // The parent link points to the wrapper of the template item, found through the detail-id
        // grouping built in doEvaluate.
        QuotaAttItemValueStd stdParentDataNode = QuotaContextUtil.getParentDataNode(std, parentDataNodes);
        if(stdParentDataNode != null){
            invalidItem.setParentDataNodes(WTCCollections.modifiableList(new QuotaDataNodeStd[]{stdParentDataNode}));
        }
        invalidItem.setEvaluationRule(EvaluationRuleModel.of(carryDown.getId(), "wtp_qtcarrydown"));

        //将作废量回写额度上
        qtLineDetail.setPastValue(invalidValue);

        // This is the only node dpToInvalid adds to the result list.
        quotaDataNodeList.add(invalidItem);
    }


    /**
     * 离职结转到业务
     */
    private void dpToBusiness(List<QuotaAttItemValue> quotaDataNodeList, QuotaContextStd context, QuotaAttItemValue std, QTLineDetail qtLineDetail,
                              QTCarryDown carryDown, List<QuotaAttItemValue> stds, Map<Long, List<QuotaAttItemValueStd>> parentDataNodes){
        //离职使用量
        BigDecimal departValue = BigDecimal.ZERO;

        // The depart value is the sum of available and carried amounts minus the overdrawn amount.
        // For example, available 5, overdrawn 2, carried 1 and can-be-overdrawn 3 give 5 - 2 + 1 =
        // 4, and the can-be-overdrawn figure is only cleared.
        for(QuotaAttItemValue quotaAttItemValueStd: stds){
            QuotaAttItemInstance parentAttItemInstance = quotaAttItemValueStd.getAttItemInstance();
            BigDecimal value =  parentAttItemInstance.getItemValue();
            if (QuotaAttItemType.OVERDRAWN == parentAttItemInstance.getQuotaAttItemType()) {
                // Overdrawn amounts are stored as positive values, so they are negated here before
                // they reduce the depart value.
                value = value.negate();
            }
            QuotaAttItemValue subStds = quotaAttItemValueStd.clone();

            //将原考勤项目置0
            subStds.getAttItemInstance().setItemValue(BigDecimal.ZERO);
            QuotaAttItemValueStd parentDataNode = QuotaContextUtil.getParentDataNode(quotaAttItemValueStd, parentDataNodes);
            if(parentDataNode != null){
                subStds.setParentDataNodes(Collections.singletonList(parentDataNode));
            }
            subStds.getEvaluationRule().clear();
            subStds.setEvaluationRule(EvaluationRuleModel.of(carryDown.getId(), "wtp_qtcarrydown"));
            subStds.setMatchedRule(std.getMatchedRule());

            // Each source amount on the detail is reset to 0, because the whole balance moves into
            // the depart value written back below.
            if(QuotaAttItemType.AVAILABLE == parentAttItemInstance.getQuotaAttItemType()){
                qtLineDetail.setUsableValue(BigDecimal.ZERO);
            } else if(QuotaAttItemType.CARRYDOWN_DURATION == parentAttItemInstance.getQuotaAttItemType()){
                qtLineDetail.setCarryDownedValue(BigDecimal.ZERO);
            } else if(QuotaAttItemType.OVERDRAW_AVAILABLE == parentAttItemInstance.getQuotaAttItemType()){
                qtLineDetail.setCanBeOdValue(BigDecimal.ZERO);
            }
            //可超额度不需要计入，仅清空
            if(QuotaAttItemType.OVERDRAW_AVAILABLE != parentAttItemInstance.getQuotaAttItemType()){
                departValue = departValue.add(value);
            }
        }

        AttItemSpecData attItemSpecData = context.getInitParamMust("ATT_ITEM_SPEC", AttItemSpecData.class);
        // The new node uses the depart item configured in the depart settings, resolved for the
        // chain date, and takes its unit from that spec.
        AttItemSpec itemSpec = attItemSpecData.getByBidAndDate(carryDown.getDepartCarryDown().getDepartAttItem(), context.getChainDate());
        QuotaAttItemValue departStd = std.clone();
        departStd.getAttItemInstance().setItemValue(departValue);
        departStd.getAttItemInstance().setAttItemSpec(itemSpec);
        departStd.getAttItemInstance().setUntil(AttitemUnitEnum.of(itemSpec.getUnit()));
        departStd.getAttItemInstance().setQuotaAttItemType(QuotaAttItemType.QUIT_DEPART);
        departStd.setMatchedRule(std.getMatchedRule());
        departStd.getEvaluationRule().clear();
        QuotaAttItemValueStd stdParentDataNode = QuotaContextUtil.getParentDataNode(std,parentDataNodes);
        if(stdParentDataNode != null){
            departStd.setParentDataNodes(WTCCollections.modifiableList(new QuotaDataNodeStd[]{stdParentDataNode}));
        }
        departStd.setEvaluationRule(EvaluationRuleModel.of(carryDown.getId(), "wtp_qtcarrydown"));


        // The vest day comes from the depart date plus any configured delay. A null result stops
        // the evaluation with a business exception.
        Date day = getVestDay(carryDown,context);
        if(day == null){
            throw new KDBizException(ResManager.loadKDString("离职结转的归属日期不能为空。", "QTDepartCarryOverEvaluator_0", "wtc-wtes-business", new Object[0]));
        }
        // The node's vest day is normalised to midnight, while the detail below keeps the
        // unadjusted day.
        departStd.getAttItemInstance().setVestDay(WTCDateUtils.getZeroDate(day) );
        departStd.getAttItemInstance().setVestType(VestTypeEnum.DEPART.getCode());

        //使用量回写额度上
        qtLineDetail.setDepartValue(departValue);
        // Marking the detail as DEPART vested keeps genPrePeriodDetail from offsetting it again.
        qtLineDetail.setVestType(VestTypeEnum.DEPART.getCode());
        qtLineDetail.setVestDay(day);
        //更新离职区间已结转量
        qtLineDetail.setCarryDownedValue(departValue);

        // This is the only node dpToBusiness adds to the result list.
        quotaDataNodeList.add(departStd);
    }


    private boolean isCarryDown(QTLineDetail qtLineDetail){
        // A non-zero carry-down record id means the detail was already carried over. The id is
        // expected to be non-null.
        return qtLineDetail.getCarryDownRecordId().longValue() != 0;
    }

    private Date getVestDay(QTCarryDown carryDown, QuotaContextStd context) {
        // The default vest day is the depart date itself. Every vest-day method except
        // QT_END_EMPLOYMENT returns it unchanged.
        Date vestDay = QuotaContextUtil.getDepartDate(context);
        QTDepartCarryDown departCarryDown = carryDown.getDepartCarryDown();
        String vestDayMethod = departCarryDown.getVestDayMethod();
        //最后日期+浮动
        if (QTDepartVestDayEnum.QT_END_EMPLOYMENT.type.equals(vestDayMethod)) {
            // The depart date is only shifted when a depart date exists and the depart delay flag
            // is on.
            if (vestDay != null && departCarryDown.getDPDelay() && vestDay != null ) {
                //自然日 计算的是自然日
                if (QTFloatUnitEnum.NATURAL_DAY == departCarryDown.getVestDayFloatUnit()) {
                    // For the natural-day unit the delay is added as plain days, so a delay of 3
                    // moves the vest day three calendar days after departure.
                    vestDay = WTCDateUtils.addDays(vestDay, departCarryDown.getDepartCDDelay());
                }
                //其他浮动单位
                else {
                    // Any other float unit goes through WTCDateUtils.add with a fixed field
                    // argument and the same delay amount.
                    vestDay = WTCDateUtils.add(vestDay, 2, departCarryDown.getDepartCDDelay());
                }
            }
        }
        return vestDay;
    }

    /**
     * Used as the mapper for the extension hook. It copies the detail's identity, generation and
     * usage windows, owned and usable figures and vest day, along with the change date, into a
     * QuotaDetailCarryDwon.
     */
    public static QuotaDetail buildQuotaDetail(QTLineDetail qtLineDetail , Date changeDate){
        QuotaDetailCarryDwon quotaDetailCarryDwon =  new  QuotaDetailCarryDwon(qtLineDetail.getBid(),qtLineDetail.getAttFileVid()
                ,qtLineDetail.getOrgId()
                ,qtLineDetail.getQtTypeId()
                ,qtLineDetail.getpCycleId()
                ,qtLineDetail.getPeriodNum()
                ,qtLineDetail.getSource()
                ,qtLineDetail.getGenValue()
                ,qtLineDetail.getGenStartDate()
                ,qtLineDetail.getGenEndDate()
                ,qtLineDetail.getUseStartDate()
                ,qtLineDetail.getUseEndDate()
                ,qtLineDetail.getOwnValue()
                ,qtLineDetail.getOwnOdValue()
                ,qtLineDetail.getUsableValue()
                ,qtLineDetail.getCanBeOdValue()
                ,changeDate
                ,null
                ,null
                ,qtLineDetail.getVestDay()
        );
        // The carry value is the detail's carried amount, which dpToBusiness has set to the depart
        // value, reported as DEPART_CARRY with the flag false.
        quotaDetailCarryDwon.setCarryValue(qtLineDetail.getCarryDownedValue(), CarryDwonType.DEPART_CARRY, Boolean.FALSE);
        return quotaDetailCarryDwon;
    }

}
