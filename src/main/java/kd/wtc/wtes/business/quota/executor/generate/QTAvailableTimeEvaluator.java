/*
 * Gives each standard quota item from the previous step a use period: a start and an end date,
 * plus the use rule version in force on the organisation end day. For each node it reads the
 * matched calculation rule and works out the period. Items with the BO_SETTLEMENT source copy it
 * from an existing line detail. All others get it from QTUseDateGenUtils, with a parental-leave
 * adjustment under a non-accumulating grant rule. A missing or reversed period aborts the run. The
 * period is also written back onto the line details kept in the context under the current detail
 * key, and the new nodes pass through the extension plugin hook before a success result is
 * returned.
 */
package kd.wtc.wtes.business.quota.executor.generate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.sdk.wtc.wtes.business.qte.executor.QuotaDetail;
import kd.sdk.wtc.wtes.business.qte.executor.QuotaDetailUse;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTGenConfig;
import kd.wtc.wtes.business.model.rlqt.QTGenConfigEntry;
import kd.wtc.wtes.business.model.rlqt.QTUseConfig;
import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValueStd;
import kd.wtc.wtes.business.quota.model.GrantRuleEnum;
import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;
import kd.wtc.wtes.business.quota.model.QuotaAttItemType;
import kd.wtc.wtes.business.quota.model.QuotaDetailType;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtes.business.quota.std.QuotaDataNodeStd;
import kd.wtc.wtes.business.quota.std.QuotaDataResultStd;
import kd.wtc.wtes.business.quota.std.QuotaEvaluatorStd;
import kd.wtc.wtes.business.quota.std.QuotaMessageStd;
import kd.wtc.wtes.business.quota.util.QTUseDateGenUtils;
import kd.wtc.wtes.business.quota.util.QteGenExtPluginUtils;
import kd.wtc.wtes.business.quota.util.QuotaContextUtil;
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/**
 * Description: 可用时长归集计算器
 */
public class QTAvailableTimeEvaluator implements QuotaEvaluatorStd {

    /**
     * Works only on the nodes produced by the previous step executor, not on every node in the
     * context.
     */
    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd context) {
        return doEvaluate(context, context.getDataNodesOfPrevStepExecutor());
    }

    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd contextStd, List<QuotaDataNodeStd> dataNodeList) {
        // An empty input ends this step with an INFO-level exclusion rather than an exception.
        if (CollectionUtils.isEmpty(dataNodeList)) {
            return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.INFO
                    , ResManager.loadKDString("没有生成数据节点。", "QTAvailableTimeEvaluator_0", "wtc-wtes-business", new Object[0])));
        }

        // 转成标准额度项节点
        List<QuotaAttItemValueStd> quotaAttStds = dataNodeList.stream()
                .map(QuotaAttItemValueStd.class::cast)
                .collect(Collectors.toList());

        // Only STANDARD items receive a use period, and items of any other type are left out of
        // this step's result.
        quotaAttStds = quotaAttStds.stream()
                .filter(quotaAttStd -> QuotaAttItemType.STANDARD == quotaAttStd.getAttItemInstance().getQuotaAttItemType())
                .collect(Collectors.toList());

        if (CollectionUtils.isEmpty(quotaAttStds)) {
            return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.INFO
                    , ResManager.loadKDString("没有标准数据节点。", "QTAvailableTimeEvaluator_1", "wtc-wtes-business", new Object[0])));
        }

        QuotaContextUtil.getAttFileModle(contextStd);
        List<QuotaAttItemValue> avAttItemValues = new ArrayList<>(quotaAttStds.size());
        // Each standard node yields exactly one output node or throws, and an exception aborts the
        // whole evaluation because it leaves the forEach.
        quotaAttStds.forEach(quotaAttStd -> {
            QTCalRule qtCalRule = (QTCalRule) quotaAttStd.getMatchedRule();

            if (qtCalRule == null || qtCalRule.getUseConfig() == null) {
                throw new KDBizException(ResManager.loadKDString("没有配置使用规则。", "QTAvailableTimeEvaluator_2", "wtc-wtes-business", new Object[0]));
            }

            // The use rule version is chosen by the organisation end day, the same date later used
            // for the generation config version, so both versions match.
            QTUseConfig qtUseConfig = qtCalRule.getUseConfig().getVersionByDate(quotaAttStd.getAttItemInstance().getOrgEndDay());
            QuotaAttItemInstance attItemInstance =  quotaAttStd.getAttItemInstance();

            Date useStartDate = null;
            Date useEndDate = null;
            Date genStartDate = attItemInstance.getGenStartDate();
            Date genEndDate = attItemInstance.getGenEndDate();
            // Line details are shared in LINE scope under the current detail logic key. This step
            // reads them for settlement items and updates them for every item further down.
            String key = contextStd.getCurDetailLogicKey().getIndexKey();
            List<QTLineDetail> qtDetails = (List<QTLineDetail>) contextStd.getVariable(key, VScope.LINE);

            // 补休结算时，使用期间取自已有的额度明细
            if (QuotaDetailType.BO_SETTLEMENT == attItemInstance.getSource()) {
                // If no line detail has a matching bid, both dates stay null and the period check
                // below throws. If several match, the last one wins.
                if (!CollectionUtils.isEmpty(qtDetails)) {
                    for (QTLineDetail qtLineDetail : qtDetails) {
                        if (qtLineDetail.getBid() == attItemInstance.getQtDetailId()) {
                            useStartDate = qtLineDetail.getUseStartDate();
                            useEndDate = qtLineDetail.getUseEndDate();
                        }
                    }
                }
            } else {
                // 计算使用期间开始时间结束时间
                Map<String, Date> map =
                        QTUseDateGenUtils.getUseDate(genStartDate, genEndDate, contextStd, qtCalRule);
                // QTUseDateGenUtils returns the period under the keys startDate and endDate.
                useStartDate = map.get("startDate");
                useEndDate = map.get("endDate");

                // 考虑未累积法规则在产假假期休期间生效中的情况，产假结束日期下一日为生效开始日期
                QTGenConfig genConfig = qtCalRule.getGenConfig().getVersionByDate(quotaAttStd.getAttItemInstance().getOrgEndDay());
                QTGenConfigEntry qtGenConfigEntry = genConfig.getQtGenCfEntryByDetail(quotaAttStd.getAttItemInstance().getQtDetailId());
                GrantRuleEnum grantRule = GrantRuleEnum.of(qtGenConfigEntry.getGrantRule());
                // The start is moved only when the previous coverage end falls inside the period,
                // excluding its last day. Example: a period of days 1 to 30 with a previous end on
                // day 10 starts on day 11. A previous end on day 30 is ignored, because moving the
                // start would place it after the end.
                if(ParentalLeaveQuotaService.getInstance().isParentalLeave(contextStd)
                        && GrantRuleEnum.NOT_ACCUMULATE == grantRule){
                    Date prevMaxEnd = ParentalLeaveQuotaService.getInstance().getPrevBirthInfoMaxCoverageEndDate(contextStd, genConfig);
                    // 上次最大覆盖范围结束日期在开始和结束日期内才进行处理
                    if(prevMaxEnd != null
                            && prevMaxEnd.compareTo(useStartDate) >= 0 && prevMaxEnd.compareTo(useEndDate) < 0){
                        useStartDate = WTCDateUtils.addDays(prevMaxEnd, 1);
                    }
                }
            }

            // A period may be a single day (start equal to end), but a start after the end, or
            // either date missing, is an error with a message built from the rule and both dates.
            if (null == useStartDate || null == useEndDate || useStartDate.after(useEndDate)) {
                String errorMsg = QTUseDateGenUtils.buildErrorMsg(contextStd, qtCalRule, useStartDate, useEndDate);
                throw new KDBizException(errorMsg);
            }

            // A fresh instance is built rather than changing the parent node's instance. The item
            // value and the other fields are copied unchanged, and only the use dates are new.
            QuotaAttItemInstance quotaAttItemInstance = new QuotaAttItemInstance(attItemInstance.getQtDetailId(),
                    attItemInstance.getAttItemSpec(),
                    attItemInstance.getItemValue(),
                    attItemInstance.getUntil(),
                    attItemInstance.getQuotaAttItemType(),
                    attItemInstance.getSource(),
                    attItemInstance.getQttypeId(),
                    attItemInstance.getPeriodcircleId(),
                    attItemInstance.getPeriodNum(),
                    attItemInstance.getPeriodAttribtion());
            quotaAttItemInstance.setGenEndDate(genEndDate);
            quotaAttItemInstance.setGenStartDate(genStartDate);
            quotaAttItemInstance.setUseEndDate(useEndDate);
            quotaAttItemInstance.setUseStartDate(useStartDate);
            quotaAttItemInstance.setChangeEnd(attItemInstance.getChangeEnd());
            quotaAttItemInstance.setChangeSatrt(attItemInstance.getChangeSatrt());
            quotaAttItemInstance.setOrgEndDay(attItemInstance.getOrgEndDay());
            quotaAttItemInstance.setAttFileVId(attItemInstance.getAttFileVId());
            quotaAttItemInstance.setAttFileBoId(attItemInstance.getAttFileBoId());

            // The parent link ties the new node back to the standard node it was derived from.
            QuotaAttItemValue attItemValue = QuotaAttItemValue.builder()
                    .appendParentDataNode(quotaAttStd)
                    .attItemInstance(quotaAttItemInstance)
                    .build();
            // 取组织上所打日期对应的使用规则和计算规则
            attItemValue.setEvaluationRule(EvaluationRuleModel.of(qtUseConfig.getId(), "wtp_qtuseconfig"));
            attItemValue.setMatchedRule(quotaAttStd.getMatchedRule());
            avAttItemValues.add(attItemValue);

            // 将useStartDate等放到quotaDetail
            if (!CollectionUtils.isEmpty(qtDetails)) {
                // Local copies are needed because the lambda can only capture effectively final
                // variables, and useStartDate and useEndDate are reassigned above.
                Date finalUseEndDate = useEndDate;
                Date finalUseStartDate = useStartDate;
                // Every line detail whose bid equals the item's detail id gets the final period,
                // so later steps reading the same LINE variable see these dates.
                qtDetails.forEach(qtLineDetail -> {
                        if (qtLineDetail.getBid() == attItemInstance.getQtDetailId()) {
                            qtLineDetail.setUseStartDate(finalUseStartDate);
                            qtLineDetail.setUseEndDate(finalUseEndDate);
                        }
                });
            }
        });

        // The "usegen" tag and buildQuotaDetail are handed to the plugin utility, which gets the
        // new nodes before the result is returned.
        QteGenExtPluginUtils.afterDoEvalua(contextStd, avAttItemValues, "usegen", QTAvailableTimeEvaluator::buildQuotaDetail);
        return QuotaDataResultStd.success(avAttItemValues);
    }


    /**
     * Maps a line detail, plus the given change date, onto a QuotaDetailUse that now carries the
     * use dates set above. The arguments follow the constructor's positional order, so any
     * reordering would silently swap values of the same type.
     */
    public static QuotaDetail buildQuotaDetail(QTLineDetail qtLineDetail, Date changeDate){
        QuotaDetailUse detailStandardGen = new QuotaDetailUse(qtLineDetail.getBid(), qtLineDetail.getAttFileVid(), qtLineDetail.getOrgId(),
                qtLineDetail.getQtTypeId(),qtLineDetail.getpCycleId(), qtLineDetail.getPeriodNum(), qtLineDetail.getSource(),qtLineDetail.getGenValue(),
                qtLineDetail.getGenStartDate(),qtLineDetail.getGenEndDate(),qtLineDetail.getUseStartDate(),qtLineDetail.getUseEndDate(),qtLineDetail.getOwnValue(),
                qtLineDetail.getOwnOdValue(),qtLineDetail.getUsableValue(),qtLineDetail.getCanBeOdValue(),changeDate);
        return detailStandardGen;

    }

}
