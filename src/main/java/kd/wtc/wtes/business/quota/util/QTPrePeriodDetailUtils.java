/*
 * Builds the previous-period detail lines that open the current period: each carried-down or
 * overdrawn line from an earlier period becomes a QTLineDetail, either reused from the pool or
 * new, and also yields an enjoyment node and an available node for the attribute-item results. The
 * details collect in a LINE-scoped context list keyed by the previous period's index key, so
 * repeated calls for the same period append to the same list. Once filled, the whole list passes
 * through the fixed-cycle interceptor's afterGenDetail and is then added to the attendance file's
 * runtime pool and marked dirty. getOldQtlineDetails supplies the pool details that reruns
 * overwrite instead of starting blank.
 */
package kd.wtc.wtes.business.quota.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.id.IDService;
import kd.wtc.wtbs.business.IEntity;
import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtbs.common.enums.AttitemUnitEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTGenConfig;
import kd.wtc.wtes.business.model.rlqt.QTGenConfigEntry;
import kd.wtc.wtes.business.model.rlqt.QTPoolHolder;
import kd.wtc.wtes.business.quota.accessor.QTPoolAccessorFactory;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtes.business.quota.executor.generate.GenByFixInterceptor;
import kd.wtc.wtes.business.quota.executor.generate.GenByFixInterceptorFactory;
import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;
import kd.wtc.wtes.business.quota.model.QuotaAttItemType;
import kd.wtc.wtes.business.quota.model.QuotaDetailType;
import kd.wtc.wtes.business.quota.model.QuotaRunTimeCache;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtp.business.cumulate.trading.QTRuntime;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/**
 * Holds no state of its own: everything is read from and written back to the QuotaContextStd
 * passed in.
 */
public class QTPrePeriodDetailUtils {

    /**
     * 当前期间数据时生成上期结转/透支数据
     * @param context
     * @param periodNum 上期期间号
     * @param carryDownLineDetails -
     * @param quotaDataNodeList -
     * @param matchRule -
     */
    public static void genPrePeriodDetail(QuotaContextStd context, int periodNum, List<QTLineDetail> carryDownLineDetails,
                                          List<QuotaAttItemValue> quotaDataNodeList, QTCalRule matchRule) {
        // With nothing to carry, no context list is created and the runtime pool is left
        // untouched.
        if (WTCCollections.isEmpty(carryDownLineDetails)) {
            return;
        }
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(context);
        // The key is derived from the previous period number, so these details land in that
        // period's slot and not the current one.
        String preKey = context.getCurDetailLogicKey().getIndexKey(periodNum);
        List<QTLineDetail> preQtLineDetails = (List<QTLineDetail>)context.getVariable(preKey, VScope.LINE);
        // A new list is registered in the context before it is filled, and the same reference is
        // kept, so the adds below show up in the context without a second setVariable.
        if (WTCCollections.isEmpty(preQtLineDetails)) {
            preQtLineDetails = new ArrayList<>(16);
            context.setVariable(preKey, preQtLineDetails, VScope.LINE);
        }

        AttItemSpecData attItemSpecData = context.getInitParamMust("ATT_ITEM_SPEC", AttItemSpecData.class);
        // Only the first entry of the generation config version in force on the chain date is
        // used, so at least one entry must exist; its enjoy and usable items drive every node
        // built here.
        QTGenConfig qtGenConfig = (QTGenConfig) matchRule.getGenConfig().getVersionByDate(context.getChainDate());
        QTGenConfigEntry qtGenConfigEntry = (QTGenConfigEntry) qtGenConfig.getQtGenConfigEntries().get(0);

        // 获取之前已有的上期数据明细
        Map<Long, QTLineDetail> oldQtLineDetailMap = getOldQtlineDetails(context, QuotaDetailType.PRE_PERIOD_CARRY_DOWN.getCode(),
                attFileModel.getBid(), periodNum, context.getQuotaTypeId());

        AttItemSpec enjoyDownAttItem = attItemSpecData.getByBidAndDate(qtGenConfigEntry.getEnjoyAttItem(),
                context.getChainDate());

        // One id is drawn per incoming line in a single batch and is indexed by loop position;
        // reused details also receive a fresh id.
        long[] ids = IDService.get().genLongIds(carryDownLineDetails.size());
        for (int index = 0; index < carryDownLineDetails.size(); index++) {
            QTLineDetail qtLineDetail = carryDownLineDetails.get(index);
            QTLineDetail qtDetail = oldQtLineDetailMap.get(qtLineDetail.getBid());
            qtDetail = qtDetail == null ? new QTLineDetail() : qtDetail;
            // A reused detail keeps its creation time; only a new one is stamped with the current
            // time.
            Date createTime = qtDetail.getCreateTime();
            if (createTime == null) {
                qtDetail.setCreateTime(new Date());
            }
            // Must run before setId below, which replaces the id with the freshly generated one.
            qtDetail.rememberOriginalId();
            qtDetail.setEmployeeId(attFileModel.getEmployeeId());
            // Runs before any generated value is written below, so it sees the reused detail's
            // previous state.
            QuotaDetailClearUtils.rememberOldReferAndClearNoGenValue(qtDetail);
            qtDetail.setDetailSourceId(qtLineDetail.getBid());
            qtDetail.setId(ids[index]);
            qtDetail.setAttFileBoId(attFileModel.getBid());
            qtDetail.setOrgId(attFileModel.getOrgId());
            qtDetail.setAttFileVid(attFileModel.getId());
            qtDetail.setQtTypeId(qtLineDetail.getQtTypeId());
            qtDetail.setpCycleId(context.getCircleRestVo().getCycSetId());
            qtDetail.setPeriodNum(periodNum);
            // 有效期
            qtDetail.setGenStartDate(qtLineDetail.getGenStartDate());
            qtDetail.setGenEndDate(qtLineDetail.getGenEndDate());

            // A nonzero carried-down value takes precedence; the overdraft case is checked only
            // when it is zero. Example: carried 3 gives PRE_PERIOD_CARRY_DOWN with gen, own and
            // usable value 3; carried 0 with used overdraft 5 and balanced 2 gives PRE_OVERDRAFT
            // with -3; carried 0 with 2 and 2 matches neither branch and adds no nodes.
            if (BigDecimal.ZERO.compareTo(qtLineDetail.getCarryDownedValue()) != 0) {
                qtDetail.setSource(QuotaDetailType.PRE_PERIOD_CARRY_DOWN.getCode());
                // 本期结转来源沿用原使用日期，否则取结转日期
                Date useStartDate = QuotaDetailType.BO_PERIOD_CARRY_DOWN.getCode().equals(qtLineDetail.getSource())
                        ? qtLineDetail.getUseStartDate() : qtLineDetail.getCarryDownedStart();
                qtDetail.setUseStartDate(useStartDate);
                Date useEndDate = QuotaDetailType.BO_PERIOD_CARRY_DOWN.getCode().equals(qtLineDetail.getSource())
                        ? qtLineDetail.getUseEndDate() : qtLineDetail.getCarryDownedend();
                qtDetail.setUseEndDate(useEndDate);
                qtDetail.setGenValue(qtLineDetail.getCarryDownedValue());
                // 当前周期的拥有数等于上期的结转数
                qtDetail.setOwnValue(qtLineDetail.getCarryDownedValue());
                qtDetail.setUsableValue(qtLineDetail.getCarryDownedValue());

                // Built after the values above are set, so the enjoyment node's item value is the
                // own value just assigned.
                QuotaAttItemValue attItemValue = buidEnjoyAttItem(enjoyDownAttItem, qtDetail, context, matchRule,
                        context.getCircleRestVo().getCycSetId(), QuotaDetailType.PRE_PERIOD_CARRY_DOWN);
                attItemValue.setMatchedRule(matchRule);
                AttItemSpec avAttItemSpec = attItemSpecData.getByBidAndDate(qtGenConfigEntry.getUsableAttItem(),
                        context.getChainDate());
                // The available node copies the enjoyment node's value and dates and only switches
                // to the usable item spec; it is added to the list ahead of the enjoyment node.
                QuotaAttItemValue avAttItemValue = buildAvailableAttItem(attItemValue, matchRule, avAttItemSpec);
                qtDetail.setUsablevalueItemBid(avAttItemSpec.getBid());
                quotaDataNodeList.add(avAttItemValue);
                quotaDataNodeList.add(attItemValue);
            } else if (BigDecimal.ZERO.compareTo(qtLineDetail.getUseOdValue()
                    .subtract(qtLineDetail.getBalanceUseOdValue())) < 0) {
                // The overdraft used but not yet balanced is carried in as a negative amount, so
                // it reduces what the new period can use.
                BigDecimal useOdValue = qtLineDetail.getUseOdValue().subtract(qtLineDetail.getBalanceUseOdValue());
                qtDetail.setSource(QuotaDetailType.PRE_OVERDRAFT.getCode());
                qtDetail.setUseStartDate(qtLineDetail.getUseStartDate());
                qtDetail.setUseEndDate(qtLineDetail.getUseEndDate());
                qtDetail.setGenValue(useOdValue.negate());
                qtDetail.setOwnValue(useOdValue.negate());
                qtDetail.setUsableValue(useOdValue.negate());

                QuotaAttItemValue attItemValue = buidEnjoyAttItem(enjoyDownAttItem, qtDetail, context, matchRule,
                        context.getCircleRestVo().getCycSetId(), QuotaDetailType.PRE_OVERDRAFT);
                attItemValue.setMatchedRule(matchRule);

                AttItemSpec avAttItemSpec = attItemSpecData.getByBidAndDate(qtGenConfigEntry.getUsableAttItem(),
                        context.getChainDate());
                QuotaAttItemValue avAttItemValue = buildAvailableAttItem(attItemValue, matchRule, avAttItemSpec);
                qtDetail.setUsablevalueItemBid(avAttItemSpec.getBid());
                quotaDataNodeList.add(avAttItemValue);
                quotaDataNodeList.add(attItemValue);
            }
            // The detail is appended on every pass, even when neither branch matched, so the id
            // and file fields still reach the pool.
            preQtLineDetails.add(qtDetail);
        }
        // The list can also hold details from earlier calls under the same key, and the whole list
        // is passed on, not only this call's lines.
        if (WTCCollections.isNotEmpty(preQtLineDetails)) {
            // 上期数据使用固定周期的生成流程
            GenByFixInterceptor interceptor = GenByFixInterceptorFactory.create(context);
            interceptor.afterGenDetail(context, preQtLineDetails);

            QuotaRunTimeCache quotaRunTimeCache = (QuotaRunTimeCache) context.getInitParam("QT_RUN_TIME_CACHE");
            // The runtime is found by the attendance file's bid, the same bid the details were
            // stamped with.
            QTRuntime qtRuntime = quotaRunTimeCache.getRunTimeByAttFileBoId(attFileModel.getBid());
            qtRuntime.plusPoolAndMarkDirty(preQtLineDetails);
        }
    }

    /**
     * 生成跨期可用值属性值集合
     * @param quotaAttItemValue {QuotaAttItemValue}
     * @return  {@link QuotaAttItemValue}
     */
    private static QuotaAttItemValue buildAvailableAttItem(QuotaAttItemValue quotaAttItemValue, IEntity qtCalRule, AttItemSpec attItemSpec) {
        // Copies every field of the enjoyment instance except spec, unit and type, which come from
        // the usable spec and AVAILABLE; status, org end day and file ids are not constructor
        // arguments, so they are copied afterwards.
        QuotaAttItemInstance attItemInstance = quotaAttItemValue.getAttItemInstance();
        QuotaAttItemInstance avQuotaAttItemInstance = new QuotaAttItemInstance(attItemInstance.getQtDetailId(),
                attItemSpec,
                attItemInstance.getItemValue(), AttitemUnitEnum.of(attItemSpec.getUnit()),
                QuotaAttItemType.AVAILABLE, attItemInstance.getSource(),//归属源单来源，上期/过期等
                attItemInstance.getQttypeId(), attItemInstance.getPeriodcircleId(),
                attItemInstance.getPeriodNum(),
                attItemInstance.getPeriodAttribtion(),
                attItemInstance.getGenStartDate(),
                attItemInstance.getGenEndDate(),
                attItemInstance.getUseStartDate(),
                attItemInstance.getUseEndDate(),
                attItemInstance.getChangeSatrt(),
                attItemInstance.getChangeEnd()
        );
        avQuotaAttItemInstance.setStatus(attItemInstance.getStatus());
        avQuotaAttItemInstance.setOrgEndDay(attItemInstance.getOrgEndDay());
        avQuotaAttItemInstance.setAttFileVId(attItemInstance.getAttFileVId());
        avQuotaAttItemInstance.setAttFileBoId(attItemInstance.getAttFileBoId());
        // 构建跨期可用值节点
        QuotaAttItemValue avAttItemValue = QuotaAttItemValue.builder().attItemInstance(avQuotaAttItemInstance).build();
        avAttItemValue.setMatchedRule(qtCalRule);
        return avAttItemValue;
    }

    /**
     * 生成时长属性值节点
     * @param attItemSpec -
     * @param qtLineDetail -
     * @param context -
     * @param qtCalRule  匹配的规则
     * @param cycSet 定额周期
     * @param quotaDetailType 生成源
     * @return QuotaAttItemValue
     */
    private static QuotaAttItemValue buidEnjoyAttItem(AttItemSpec attItemSpec, QTLineDetail qtLineDetail, QuotaContextStd context,
                                                      QTCalRule qtCalRule, long cycSet, QuotaDetailType quotaDetailType) {
        Long qtTypeId = context.getQuotaTypeId();
        CircleRestVo circleRestVo = context.getCircleRestVo();
        // The item value is the detail's own value. The quota type comes from the context, and the
        // period index and assign date come from the current cycle, not from the detail's
        // periodNum. The cross start and end dates fill the change window.
        QuotaAttItemInstance quotaAttItemInstance = new QuotaAttItemInstance(qtLineDetail.getBid(), attItemSpec,
                qtLineDetail.getOwnValue(),
                AttitemUnitEnum.of(attItemSpec.getUnit()), QuotaAttItemType.DURATION_ENJOYMENT, quotaDetailType,
                qtTypeId, cycSet,
                circleRestVo.getIndex(),
                circleRestVo.getAssignDate(),
                qtLineDetail.getGenStartDate(),
                qtLineDetail.getGenEndDate(),
                qtLineDetail.getUseStartDate(),
                qtLineDetail.getUseEndDate(),
                qtLineDetail.getCrossStartdate(),
                qtLineDetail.getCrossEnddate());

        // The chain date is recorded as the org end day.
        quotaAttItemInstance.setOrgEndDay(context.getChainDate());
        quotaAttItemInstance.setAttFileVId(qtLineDetail.getAttFileVid());
        quotaAttItemInstance.setAttFileBoId(qtLineDetail.getAttFileBoId());

        QuotaAttItemValue attItemValue = QuotaAttItemValue.builder().attItemInstance(quotaAttItemInstance).build();
        attItemValue.setMatchedRule(qtCalRule);
        return attItemValue;
    }

    /**
     * 获取明细池中已有的指定来源明细，按明细来源ID分组取第一条
     * @param attFileBoId -
     * @param periodNum -
     * @Param qtTypeId -
     * @return -
     */
    private static Map<Long, QTLineDetail> getOldQtlineDetails(QuotaContextStd contextStd, String source, long attFileBoId,
                                                               int periodNum, long qtTypeId) {
        // A missing pool or a null detail list both yield an empty map, so every line is built
        // fresh.
        QTPoolHolder qtPoolHolder = contextStd.getInitParamMust("QT_POOL", QTPoolHolder.class);
        if (qtPoolHolder == null) {
            return new HashMap<>();
        }
        List<QTLineDetail> preDetails = QTPoolAccessorFactory.create(contextStd, qtPoolHolder)
                .getOldDetails(attFileBoId, periodNum, qtTypeId);
        if (preDetails == null) {
            return new HashMap<>();
        }
        // Keeps only details of the requested source, grouped by detail source id; when several
        // share one id, the first in pool order wins.
        Map<Long, QTLineDetail> oldQtLineDetailMap = preDetails.stream()
                .filter(qtLineDetail -> qtLineDetail.getSource().equals(source))
                .collect(Collectors.groupingBy(QTLineDetail::getDetailSourceId,
                        Collectors.collectingAndThen(Collectors.toList(), list -> list.get(0))));
        return oldQtLineDetailMap;
    }
}
