/*
 * Moves quota details across a change of the file's business organization within one quota cycle.
 * When an organization's file version is settled, genSettlement turns an expired detail into
 * settlement, available, overdraw and remainder nodes. It updates that detail and appends it to a
 * LINE-scoped context list keyed by file bid, quota type and extra dimension. When the next
 * organization is computed, crossBoConVersion reads that list and the previous file bid's pooled
 * details through handleInhritDetail. It rebuilds them as BO_SETTLEMENT details and values of the
 * current file, and as BO_PERIOD_CARRY_DOWN details under a cross carry-down key. It then returns
 * a ratio derived from the share of the cycle covered by the current file version, according to
 * the configured cross mode.
 */
package kd.wtc.wtes.business.quota.util;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.id.IDService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.wtc.wtbs.common.enums.AttitemUnitEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTCarryDown;
import kd.wtc.wtes.business.model.rlqt.QTCrossCarryDown;
import kd.wtc.wtes.business.model.rlqt.QTGenConfig;
import kd.wtc.wtes.business.model.rlqt.QTGenConfigEntry;
import kd.wtc.wtes.business.model.rlqt.QTOverDraw;
import kd.wtc.wtes.business.model.rlqt.QTPoolHolder;
import kd.wtc.wtes.business.model.rlqt.qtenum.PartialCarryTypeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTCrossCarryModeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTCrossMangOrgEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.RemainProcesEnum;
import kd.wtc.wtes.business.quota.accessor.QTPoolAccessorFactory;
import kd.wtc.wtes.business.quota.datanode.IQuotaAttItemValue;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValueStd;
import kd.wtc.wtes.business.quota.formula.QTFormulaContextHelper;
import kd.wtc.wtes.business.quota.model.CarryMethodEnum;
import kd.wtc.wtes.business.quota.model.CrossStartDayEnum;
import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;
import kd.wtc.wtes.business.quota.model.QuotaAttItemStatus;
import kd.wtc.wtes.business.quota.model.QuotaAttItemType;
import kd.wtc.wtes.business.quota.model.QuotaDetailType;
import kd.wtc.wtes.business.quota.model.VestTypeEnum;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/**
 * 假期跨业务组织相关计算辅助类
 */
public class QuotaCrossManageOrgUtils {

    private static final Log LOG = LogFactory.getLog(QuotaCrossManageOrgUtils.class);

    /**
     * 按跨业务组织方式计算跨组织版本的比例，并先处理上一业务组织带入的明细
     *
     * @return 跨组织版本比例，结转到本期且已有明细时返回null
     */
    public static BigDecimal crossBoConVersion(QuotaContextStd context, QTGenConfig qtGenConfig, QTCalRule qtCalRule, List<QuotaAttItemValue> quotaAttItemValues) {
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(context);
        Date cycStartDate = context.getCircleRestVo().getStartDate();
        Date cycEndDate = context.getCircleRestVo().getEndDate();
        // Clamps the file version's range to the cycle: boStartDate is the later of the two starts
        // and boEndDate the earlier of the two ends, so a version running past either edge of the
        // cycle counts only the days inside it.
        Date boStartDate = attFileModel.getStartDateTime().compareTo(cycStartDate) < 0 ? cycStartDate : attFileModel.getStartDateTime();
        Date boEndDate = attFileModel.getEndDateTime().compareTo(cycEndDate) < 0 ? attFileModel.getEndDateTime() : cycEndDate;

        //跨期结转本期进入需要补历史明细
        handleInhritDetail(context, qtGenConfig, qtCalRule, quotaAttItemValues);
        // 不跨业务组织
        if (QTCrossMangOrgEnum.CROSS_NONE.type.equals(qtGenConfig.getCrossMangOrg())) {
            // Reached only after the inherited details have been rebuilt, so even the no-cross
            // mode still receives the previous organization's settlement and carry-down details;
            // only the returned ratio is fixed at one.
            return BigDecimal.ONE;
        }
        if (QTCrossMangOrgEnum.CROSS_DAY.type.equals(qtGenConfig.getCrossMangOrg())) {
            // Both day counts are made inclusive by the increments. Example: in a cycle of 365
            // days where the file version covers 100, doPrecision receives 100 and 365 with scale
            // argument 0.
            int days = WTCDateUtils.daysBetween(cycStartDate, cycEndDate);
            days++;
            int boDays = WTCDateUtils.daysBetween(boStartDate, boEndDate);
            boDays++;
            return QuotaContextUtil.doPrecision(BigDecimal.valueOf(boDays), BigDecimal.valueOf(days), 0);
        }
        // 结转到本期：无上一业务组织或已有明细时不按天数折算
        if (QTCrossMangOrgEnum.CROSS_CARYY_DOWN.type.equals(qtGenConfig.getCrossMangOrg())) {
            // Without a previous organization, the current one keeps the full ratio of one, even
            // when its file version starts in the middle of the cycle.
            Long preBoId = context.getCircleRestVo().getPreAttFileBoId();
            if (preBoId == null || preBoId.longValue() == 0L) {
                return BigDecimal.ONE;
            }
            List<QTLineDetail> qtLineDetails = QuotaContextUtil.getLineDetail(context);
            // Having no line details yet means nothing was carried in, so the ratio is boDays
            // divided by days, to six places with half-up rounding; 100 of 365 days gives
            // 0.273973. With existing details the branch falls through to null.
            if (WTCCollections.isEmpty(qtLineDetails)) {
                int days = WTCDateUtils.daysBetween(cycStartDate, cycEndDate);
                days++;
                int boDays = WTCDateUtils.daysBetween(boStartDate, boEndDate);
                boDays++;
                return BigDecimal.valueOf(boDays).divide(BigDecimal.valueOf(days), 6, RoundingMode.HALF_UP);
            }
        }
        // Null is also returned for any cross mode not matched above, so a missing ratio reaches
        // the caller.
        return null;
    }

    /**
     * 是否跨主业务组织版本，依据周期前后的档案业务组织判断
     */
    public static boolean isCrossBo(QuotaContextStd context) {
        // Either neighbour makes the cycle crossing: only a previous organization, only a next
        // one, or both. Because && binds tighter than ||, each side is its own null-and-nonzero
        // test.
        Long preAttFileBoId = context.getCircleRestVo().getPreAttFileBoId();
        Long nextAttFileBoId = context.getCircleRestVo().getNextAttFileBoId();
        return preAttFileBoId != null && preAttFileBoId != 0L || nextAttFileBoId != null && nextAttFileBoId != 0L;
    }

    /**
     * 是否跨主业务组织版本且存在下一个业务组织
     */
    public static boolean isCrossBoAndHasNextBo(QuotaContextStd context) {
        // Combines isCrossBo with a nonzero next organization id, which on its own already
        // satisfies isCrossBo.
        Long nextAttFileBoId = context.getCircleRestVo().getNextAttFileBoId();
        return isCrossBo(context) && nextAttFileBoId != null && nextAttFileBoId.longValue() != 0L;
    }

    /**
     * 本期所属业务组织根据上一业务组织的明细进行结算和结转处理
     */
    private static void handleInhritDetail(QuotaContextStd context, QTGenConfig qtGenConfig, QTCalRule qtCalRule, List<QuotaAttItemValue> quotaAttItemValues) {
        // Both a previous organization id and a previous cycle-set id are required; if either is
        // missing or zero, nothing is inherited and no empty-detail cache is set.
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(context);
        Long preBoId = context.getCircleRestVo().getPreAttFileBoId();
        if (preBoId == null || preBoId == 0L) {
            return;
        }
        Long preCycSet = context.getCircleRestVo().getPreCycSetId();
        if (preCycSet == null || preCycSet == 0L) {
            return;
        }
        Integer prePeriodNum = context.getCircleRestVo().getPreIndex();
        if (LOG.isDebugEnabled()) {
            LOG.debug("QuotaCrossManageOrgUtils restVo {}", JSON.toJSONString(context.getCircleRestVo()));
        }
        List<QTLineDetail> curOldQtDetails = new ArrayList<>();
        List<QTLineDetail> curOldCdQtDetails = new ArrayList<>();
        // Collects the previous organization's details up to and including prePeriodNum.
        // preBoAdjoinQtLineDetails narrows these to exactly that period, and only that subset
        // feeds the carry-down step below.
        List<QTLineDetail> preBoQtLineDetails = getPreBoDetails(preBoId, context, prePeriodNum, qtGenConfig, preCycSet);
        List<QTLineDetail> preBoAdjoinQtLineDetails = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(preBoQtLineDetails)) {
            // 上一业务组织最近周期的明细
            List<QTLineDetail> preBoNotCalCdQtLineDetails = preBoQtLineDetails.stream().filter(qtLineDetail -> (qtLineDetail.getPeriodNum() == prePeriodNum.intValue())).collect(Collectors.toList());
            preBoAdjoinQtLineDetails = preBoNotCalCdQtLineDetails;
        }
        // 获取本期已存在的跨组织结算明细和跨组织结转明细
        QTPoolHolder qtPoolHolder = context.getInitParamMust("QT_POOL", QTPoolHolder.class);
        // Details already stored for the current file bid, period and quota type are gathered so
        // that a rerun reuses them, matched by detailSourceId, rather than creating duplicates.
        // Only BO_SETTLEMENT details set isExistenceCross.
        boolean isExistenceCross = false;
        if (qtPoolHolder != null) {
            List<QTLineDetail> allQTLineDetails = QTPoolAccessorFactory.create(context, qtPoolHolder).getOldDetails(attFileModel.getBid(), context.getCircleRestVo().getIndex(),qtGenConfig.getQtType().getId());
            for (QTLineDetail qtLineDetail : allQTLineDetails) {
                // Both kinds must belong to the configuration's cycle set; details with any other
                // source are ignored here.
                if (qtLineDetail.getpCycleId() == qtGenConfig.getCycSet() && QuotaDetailType.BO_SETTLEMENT.getCode().equals(qtLineDetail.getSource())) {
                    curOldQtDetails.add(qtLineDetail);
                    isExistenceCross = true;
                } else if (qtLineDetail.getpCycleId() == qtGenConfig.getCycSet() && QuotaDetailType.BO_PERIOD_CARRY_DOWN.getCode().equals(qtLineDetail.getSource())) {
                    curOldCdQtDetails.add(qtLineDetail);
                }
            }
        }

        // Details that were themselves produced as BO_PERIOD_CARRY_DOWN are left out of
        // settlement, because the carry-down step handles them. Settlement still sees every
        // earlier period. If the previous organization has no details, but the current period
        // already holds a settlement detail in carry-down mode, an empty-detail cache is set for
        // the first generation entry instead.
        if (!WTCCollections.isEmpty(preBoQtLineDetails)) {
            List<QTLineDetail> perBoList = preBoQtLineDetails.stream()
                    .filter(dt->!QuotaDetailType.BO_PERIOD_CARRY_DOWN.getCode().equals(dt.getSource()))
                    .collect(Collectors.toList());
            handleSettlementDetail(perBoList, qtCalRule, context, attFileModel, qtGenConfig, quotaAttItemValues, curOldQtDetails);
        } else if (isExistenceCross && QTCrossMangOrgEnum.CROSS_CARYY_DOWN.type.equals(qtGenConfig.getCrossMangOrg())
                && WTCCollections.isNotEmpty(qtGenConfig.getQtGenConfigEntries())) {
            // 上一业务组织无明细但本期已有跨组织结算明细且是结转到本期，创建空明细
            QuotaContextUtil.setEmptyDetailLineCache(attFileModel.getBid(), context, qtCalRule, qtGenConfig.getQtGenConfigEntries().get(0));
        }

        // Only the adjoining period is carried down, and only details with busstatus "0" or an
        // existing cross carry-down source. A carried-down detail can therefore be carried again
        // at the next organization change.
        if (!WTCCollections.isEmpty(preBoAdjoinQtLineDetails)) {
            // 状态为0或来源为跨组织结转的明细做跨业务组织的结转处理
            List<QTLineDetail> effecteOrBoCdLinDetails = preBoAdjoinQtLineDetails.stream()
                    .filter(dt -> "0".equals(dt.getBusstatus()) || QuotaDetailType.BO_PERIOD_CARRY_DOWN.getCode().equals(dt.getSource())).collect(Collectors.toList());
            handleCrossBoCdDetail(effecteOrBoCdLinDetails, context, attFileModel, qtGenConfig, curOldCdQtDetails);
        }
    }

    /**
     * Merges two sources of the previous organization's details. The first is the list
     * genSettlement left in the LINE scope under the settlement key for preAttFileBoId. The second
     * is pooled details of that file bid and quota type, taken only if their bid is not already in
     * the list, their period is at most prePeriodNum and their cycle is preCycSet. Example: the
     * context holds bids 1 and 2 and the pool holds 2 and 3, so the result is 1 and 2 from the
     * context, then 3 from the pool.
     */
    private static List<QTLineDetail> getPreBoDetails(Long preAttFileBoId, QuotaContextStd context, Integer prePeriodNum, QTGenConfig qtGenConfig, Long preCycSet) {
        // 上下文中保存的上一业务组织结算明细
        List<QTLineDetail> preBoQtLineDetails = Lists.newArrayListWithExpectedSize(16);
        String settlementKey = QuotaContextUtil.getSettlementKeyWithExtra(preAttFileBoId, context.getQuotaTypeId(), context.getCurDetailLogicKey().getExtraDimensionKey());
        List<QTLineDetail> preBoAddNewQtLineDetails = (List<QTLineDetail>) context.getVariable(settlementKey, VScope.LINE);
        if (WTCCollections.isNotEmpty(preBoAddNewQtLineDetails)) {
            preBoQtLineDetails.addAll(preBoAddNewQtLineDetails);
        }
        Set<Long> preBoBidSet = Sets.newHashSetWithExpectedSize(16);
        if (WTCCollections.isNotEmpty(preBoQtLineDetails)) {
            preBoBidSet.addAll(preBoQtLineDetails.stream().map(qtLineDetail -> qtLineDetail.getBid()).collect(Collectors.toSet()));
        }

        // 获取上期所属的明细
        QTPoolHolder qtPoolHolder = context.getInitParamMust("QT_POOL", QTPoolHolder.class);
        List<QTLineDetail> qtLineDetails = qtPoolHolder.getQtPoolByFileBoId(preAttFileBoId, Long.valueOf(qtGenConfig.getQtType().getId()));
        List<QTLineDetail> preBoAddEndQtLineDetails = qtLineDetails.stream().filter(qtLineDetail -> !preBoBidSet.contains(qtLineDetail.getBid()))
                .filter(qtLineDetail -> qtLineDetail.getPeriodNum() <= prePeriodNum.intValue())
                .filter(qtLineDetail -> qtLineDetail.getpCycleId() == preCycSet.longValue()).collect(Collectors.toList());
        if (WTCCollections.isNotEmpty(preBoAddEndQtLineDetails)) {
            preBoQtLineDetails.addAll(preBoAddEndQtLineDetails);
        }
        return preBoQtLineDetails;
    }

    /**
     * 处理跨业务组织的结转，业务组织开始时间与周期开始时间不同时，将上一业务组织的结转值生成本业务组织的结转明细
     */
    private static void handleCrossBoCdDetail(List<QTLineDetail> preBoQtLineDetails, QuotaContextStd context, AttFileModel attFileModel,
                                              QTGenConfig qtGenConfig, List<QTLineDetail> curOldCdQtDetails) {
        // The file version's start is not clamped here. Carry-down details are created only when
        // it differs from the cycle start, so a version starting exactly at the cycle start
        // inherits none.
        Date boStartDate = attFileModel.getStartDateTime();
        List<QTLineDetail> curCdQtDetails = new ArrayList<>();
        Map<Long, QTLineDetail> oldCdQtLineDetailMap = new HashMap<>();
        if (!WTCCollections.isEmpty(curOldCdQtDetails)) {
            // Earlier cross carry-down details are indexed by detailSourceId, keeping the first
            // when several share one, so the loop can reuse the detail that came from the same
            // source bid.
            oldCdQtLineDetailMap = curOldCdQtDetails.stream().collect(Collectors.groupingBy(QTLineDetail::getDetailSourceId, Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));
        }
        if (boStartDate.compareTo(context.getCircleRestVo().getStartDate()) != 0) {
            // Kept are sources not flagged by QuotaContextUtil.isCarryDown, with a nonzero
            // carried-down value, and whose vest type is neither BUSINESS_AREA nor DEPART.
            if (!WTCCollections.isEmpty(preBoQtLineDetails)) {
                curCdQtDetails.addAll(preBoQtLineDetails.stream()
                        .filter(dt -> !QuotaContextUtil.isCarryDown(dt, context))
                        .filter(dt -> BigDecimal.ZERO.compareTo(dt.getCarryDownedValue()) != 0)
                        .filter(dt -> !VestTypeEnum.BUSINESS_AREA.getCode().equals(dt.getVestType()) && !VestTypeEnum.DEPART.getCode().equals(dt.getVestType()))
                        .collect(Collectors.toList()));
            }
        }

        if (WTCCollections.isEmpty(curCdQtDetails)) {
            return;
        }
        // Ids are fetched in one batch, one per detail, and assigned by loop index.
        long[] ids = IDService.get().genLongIds(curCdQtDetails.size());
        List<QTLineDetail> qtLineDetails = Lists.newArrayListWithCapacity(curCdQtDetails.size());
        for (int index = 0; index < curCdQtDetails.size(); index++) {
            QTLineDetail qtLineDetail = curCdQtDetails.get(index);
            QTLineDetail newCdQtLineDetail = oldCdQtLineDetailMap.get(qtLineDetail.getBid());
            newCdQtLineDetail = newCdQtLineDetail == null ? new QTLineDetail() : newCdQtLineDetail;
            // A reused detail keeps its original creation time; only a new detail gets the current
            // time.
            Date createTime = newCdQtLineDetail.getCreateTime();
            if (createTime == null) {
                newCdQtLineDetail.setCreateTime(new Date());
            }
            // Called while the detail still holds its previous id; setId below overwrites that id
            // with the batch id.
            newCdQtLineDetail.rememberOriginalId();
            newCdQtLineDetail.setEmployeeId(attFileModel.getEmployeeId());
            QuotaDetailClearUtils.rememberOldReferAndClearNoGenValue(newCdQtLineDetail);
            // 重新设置为本业务组织的明细
            newCdQtLineDetail.setId(ids[index]);
            newCdQtLineDetail.setAttFileBoId(attFileModel.getBid());
            newCdQtLineDetail.setOrgId(attFileModel.getOrgId());
            newCdQtLineDetail.setAttFileVid(attFileModel.getId());
            newCdQtLineDetail.setQtTypeId(context.getQuotaTypeId());
            newCdQtLineDetail.setpCycleId(context.getCircleRestVo().getCycSetId());
            newCdQtLineDetail.setPeriodNum(context.getCircleRestVo().getIndex());
            newCdQtLineDetail.setSource(QuotaDetailType.BO_PERIOD_CARRY_DOWN.getCode());
            // The source's carried-down window becomes the usable window of the new detail. The
            // generation window and the generated, own and carried-down values are copied
            // unchanged.
            newCdQtLineDetail.setUseEndDate(qtLineDetail.getCarryDownedend());
            newCdQtLineDetail.setUseStartDate(qtLineDetail.getCarryDownedStart());
            newCdQtLineDetail.setGenStartDate(qtLineDetail.getGenStartDate());
            newCdQtLineDetail.setGenEndDate(qtLineDetail.getGenEndDate());
            newCdQtLineDetail.setCarryDownedValue(qtLineDetail.getCarryDownedValue());
            newCdQtLineDetail.setGenValue(qtLineDetail.getGenValue());
            newCdQtLineDetail.setOwnValue(qtLineDetail.getOwnValue());
            // canBeOdValue is copied only when nonzero. Otherwise a reused detail keeps its
            // earlier value and a new detail keeps its default.
            if (BigDecimal.ZERO.compareTo(qtLineDetail.getCanBeOdValue()) != 0) {
                newCdQtLineDetail.setCanBeOdValue(qtLineDetail.getCanBeOdValue());
            }
            newCdQtLineDetail.setDetailSourceId(qtLineDetail.getBid());
            newCdQtLineDetail.setBusstatus("1");
            qtLineDetails.add(newCdQtLineDetail);
        }

        // The rebuilt list is stored in the LINE scope under a key built from the current file
        // bid, quota type, period index and extra dimension.
        String corssCarryDownKey = QuotaContextUtil.getCrossCarryDwonWithExtra(attFileModel.getBid(), context.getQuotaTypeId(), context.getCircleRestVo().getIndex(), context.getCurDetailLogicKey().getExtraDimensionKey());
        context.setVariable(corssCarryDownKey, qtLineDetails, VScope.LINE);
    }

    /**
     * 上一个业务组织的额度天数和额度值结算处理
     */
    private static void handleSettlementDetail(List<QTLineDetail> preBoQtLineDetails, QTCalRule qtCalRule, QuotaContextStd context, AttFileModel attFileModel,
                                               QTGenConfig qtGenConfig, List<QuotaAttItemValue> quotaAttItemValues, List<QTLineDetail> curOldQtDetails) {
        // Settlement is judged at the chain date: the overdraw version and the result item's spec
        // are both taken for that date. preBoEndDate is the day before the file version starts,
        // the previous organization's last day.
        LocalDate endDate = context.getChainDate();
        Date boStartDate = attFileModel.getStartDateTime();
        Date preBoEndDate = WTCDateUtils.addDays(boStartDate, -1);
        QTOverDraw qtOverConfig = null;
        if (qtCalRule.getOverDraw() != null) {
            qtOverConfig = (QTOverDraw) qtCalRule.getOverDraw().getVersionByDate(context.getChainDate());
        }
        List<QTGenConfigEntry> entries = qtGenConfig.getQtGenConfigEntries();
        // Without generation entries nothing is built. Unlike the end of the method, this return
        // sets no empty-detail cache.
        if (WTCCollections.isEmpty(entries)) {
            return;
        }
        AttItemSpecData attItemSpecData = context.getInitParamMust("ATT_ITEM_SPEC", AttItemSpecData.class);
        // Every inherited value uses the result item of the first entry only.
        Long attItemId = entries.get(0).getResultAttItem();
        AttItemSpec starAttItemSpec = attItemSpecData.getByBidAndDate(attItemId, endDate);
        List<QTLineDetail> preBoNeedSettlemmentDetails = new ArrayList<>();
        if (!WTCCollections.isEmpty(preBoQtLineDetails)) {
            QTOverDraw finalQtOverConfig = qtOverConfig;
            // A source qualifies if it has a positive settlement value, or a zero one while
            // flagged as settled, or a positive settled overdraw amount when overdraw is
            // configured. It must also still be usable on or after preBoEndDate.
            // doDetailSettlement writes exactly these fields when the previous organization is
            // settled.
            preBoNeedSettlemmentDetails.addAll(preBoQtLineDetails.stream()
                    .filter(dt -> BigDecimal.ZERO.compareTo(dt.getSettlementValue()) < 0 || (BigDecimal.ZERO.compareTo(dt.getSettlementValue()) == 0 && dt.isSettlement())
                            || (BigDecimal.ZERO.compareTo(dt.getCdCanBeOdValue()) < 0 && finalQtOverConfig != null))
                    .filter(dt -> dt.getUseEndDate().compareTo(preBoEndDate) >= 0)
                    .collect(Collectors.toList()));
        }

        Map<Long, QTLineDetail> oldQtLineDetailMap = new HashMap<>();
        if (!WTCCollections.isEmpty(curOldQtDetails)) {
            // Earlier BO_SETTLEMENT details are indexed by detailSourceId, keeping the first per
            // source, so a rerun refills the same object.
            oldQtLineDetailMap = curOldQtDetails.stream().collect(Collectors.groupingBy(QTLineDetail::getDetailSourceId, Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));
        }
        List<QTLineDetail> qtLineDetails = QuotaContextUtil.getLineDetail(context);
        // The candidate list goes to the formula helper before the loop, even when it is empty and
        // including manual-give details that the loop skips.
        QTFormulaContextHelper.cacheCrossOrgSomeThing(context, preBoNeedSettlemmentDetails);
        if (!WTCCollections.isEmpty(preBoNeedSettlemmentDetails)) {
            for (int index = 0; index < preBoNeedSettlemmentDetails.size(); index++) {
                QTLineDetail qtLineDetail = preBoNeedSettlemmentDetails.get(index);
                // Manual-give details with every value at zero have nothing to pass on and produce
                // neither a detail nor a value.
                if (isZeroManueDetail(qtLineDetail)) {
                    continue;
                }
                QTLineDetail newQtLineDetail = oldQtLineDetailMap.get(qtLineDetail.getBid());
                newQtLineDetail = newQtLineDetail == null ? new QTLineDetail() : newQtLineDetail;
                Date createTime = newQtLineDetail.getCreateTime();
                if (createTime == null) {
                    newQtLineDetail.setCreateTime(new Date());
                }
                newQtLineDetail.rememberOriginalId();
                // Every inherited detail gets a fresh id from the context, including one reused
                // from an earlier run.
                newQtLineDetail.setId(context.genLongId());
                // 结转明细只更换id
                if (QuotaContextUtil.isCarryDown(newQtLineDetail, context)) {
                    qtLineDetails.add(newQtLineDetail);
                } else {
                    newQtLineDetail.setEmployeeId(attFileModel.getEmployeeId());
                    QuotaDetailClearUtils.rememberOldReferAndClearNoGenValue(newQtLineDetail);
                    newQtLineDetail.setEmployeeId(attFileModel.getEmployeeId());
                    newQtLineDetail.setAttFileBoId(attFileModel.getBid());
                    newQtLineDetail.setOrgId(attFileModel.getOrgId());
                    newQtLineDetail.setAttFileVid(attFileModel.getId());
                    newQtLineDetail.setQtTypeId(context.getQuotaTypeId());
                    newQtLineDetail.setpCycleId(context.getCircleRestVo().getCycSetId());
                    newQtLineDetail.setPeriodNum(context.getCircleRestVo().getIndex());
                    // The detail is reassigned to the current file bid, version, quota type, cycle
                    // set and period with source BO_SETTLEMENT, and its usable window is copied
                    // from the source.
                    newQtLineDetail.setSource(QuotaDetailType.BO_SETTLEMENT.getCode());
                    newQtLineDetail.setUseEndDate(qtLineDetail.getUseEndDate());
                    newQtLineDetail.setUseStartDate(qtLineDetail.getUseStartDate());
                    // In carry-down mode with CROSS_DAY start, the generation window begins at the
                    // file version's start day at zero time. The end stays the source's generation
                    // end unless the version starts after it; then the cycle end is used so the
                    // window is not reversed. Example: source generated through day 10, version
                    // starts on day 20, window runs from day 20 to the cycle end.
                    if(QTCrossMangOrgEnum.CROSS_CARYY_DOWN.type.equals(qtGenConfig.getCrossMangOrg())
                            && CrossStartDayEnum.CROSS_DAY == CrossStartDayEnum.of(qtGenConfig.getCrossStartDay())){
                        // 拟补开始时间取业务组织开始日期
                        Date endDay=null;
                        endDay =qtLineDetail.getGenEndDate();
                        newQtLineDetail.setGenStartDate(WTCDateUtils.getZeroDate(boStartDate));
                        if (WTCDateUtils.getZeroDate(boStartDate).compareTo(qtLineDetail.getGenEndDate())>0) {
                            endDay = context.getCircleRestVo().getEndDate();
                        }
                        newQtLineDetail.setGenEndDate(endDay);
                    }else{
                        newQtLineDetail.setGenStartDate(qtLineDetail.getGenStartDate());
                        newQtLineDetail.setGenEndDate(qtLineDetail.getGenEndDate());
                    }
                    BigDecimal genvalue = BigDecimal.ZERO;
                    // The settled amount becomes both the generated and the own value, but only
                    // for an EFFECT source. Other statuses, and a zero settlement, give zero.
                    if (BigDecimal.ZERO.compareTo(qtLineDetail.getSettlementValue()) != 0) {
                        genvalue = QuotaAttItemStatus.EFFECT.getCode().equals(qtLineDetail.getBusstatus()) ? qtLineDetail.getSettlementValue() : BigDecimal.ZERO;
                    }
                    newQtLineDetail.setGenValue(genvalue);
                    newQtLineDetail.setOwnValue(genvalue);
                    // Overdraw is inherited from the settled overdraw amount only when an overdraw
                    // version exists and that amount is nonzero; a source that is not EFFECT again
                    // gives zero.
                    if (qtOverConfig != null && BigDecimal.ZERO.compareTo(qtLineDetail.getCdCanBeOdValue()) != 0) {
                        BigDecimal value = QuotaAttItemStatus.EFFECT.getCode().equals(qtLineDetail.getBusstatus()) ? qtLineDetail.getCdCanBeOdValue() : BigDecimal.ZERO;
                        newQtLineDetail.setCanBeOdValue(value);
                    }
                    newQtLineDetail.setDetailSourceId(qtLineDetail.getBid());
                    // The standard value uses the new detail's bid, the first entry's result item
                    // and the cycle's assign date. orgEndDay is set to the chain date, and its
                    // generation window and file ids are copied from the new detail just built.
                    QuotaAttItemInstance starQuotaAttItemInstance = new QuotaAttItemInstance(Long.valueOf(newQtLineDetail.getBid()), starAttItemSpec, newQtLineDetail.getGenValue(),
                            AttitemUnitEnum.of(starAttItemSpec.getUnit()), QuotaAttItemType.STANDARD, QuotaDetailType.BO_SETTLEMENT, Long.valueOf(qtGenConfig.getQtType().getId()), Long.valueOf(qtGenConfig.getCycSet()), context.getCircleRestVo().getIndex(), context.getCircleRestVo().getAssignDate());
                    starQuotaAttItemInstance.setGenEndDate(newQtLineDetail.getGenEndDate());
                    starQuotaAttItemInstance.setGenStartDate(newQtLineDetail.getGenStartDate());
                    starQuotaAttItemInstance.setOrgEndDay(endDate);
                    starQuotaAttItemInstance.setAttFileBoId(newQtLineDetail.getAttFileBoId());
                    starQuotaAttItemInstance.setAttFileVId(newQtLineDetail.getAttFileVid());
                    QuotaAttItemValue starAttItemValue = QuotaAttItemValue.builder().attItemInstance(starQuotaAttItemInstance).build();
                    // 规则做为结算规则使用
                    starAttItemValue.setMatchedRule(qtCalRule);
                    starAttItemValue.setEvaluationRule(EvaluationRuleModel.of(qtGenConfig.getId(), "wtp_qtgenconfig"));
                    starAttItemValue.setEvaluationRule(EvaluationRuleModel.of(qtGenConfig.getCycSet(), "wtbd_cycset"));
                    quotaAttItemValues.add(starAttItemValue);
                    // Maps the new detail's bid to the first generation entry inside qtGenConfig.
                    qtGenConfig.putQtGenCfEntryByDetail(newQtLineDetail.getBid(), entries.get(0));
                    qtLineDetails.add(newQtLineDetail);
                }
            }

        }
        // The check covers the whole list, which may already hold the caller's values. The
        // empty-detail cache is therefore set only when neither the caller nor this method
        // produced any value.
        if (WTCCollections.isEmpty(quotaAttItemValues)) {
            QuotaContextUtil.setEmptyDetailLineCache(attFileModel.getBid(), context, qtCalRule, entries.get(0));
        }
    }

    private static List<QTLineDetail> getCurrSettlementDetails(List<QTLineDetail> curNewQtDetails, List<QTLineDetail> curOldQtDetails) {
        if (WTCCollections.isEmpty(curOldQtDetails)) {
            return curNewQtDetails;
        }
        Set<Long> detailIds = curNewQtDetails.stream().map(QTLineDetail::getBid).collect(Collectors.toSet());
        List<QTLineDetail> qtLineDetails = curOldQtDetails.stream()
                .filter(qtLineDetail -> !detailIds.contains(qtLineDetail.getDetailSourceId())).collect(Collectors.toList());
        if (!WTCCollections.isEmpty(qtLineDetails)) {
            curNewQtDetails.addAll(qtLineDetails);
        }
        return curNewQtDetails;
    }

    /**
     * True only for MANUAL_GIVE details whose usable, past, carried-down, settlement and settled
     * overdraw values are all zero; any other source gives false whatever its values.
     */
    private static boolean isZeroManueDetail(QTLineDetail qtLineDetail) {
        if (!QuotaDetailType.MANUAL_GIVE.getCode().equals(qtLineDetail.getSource())) {
            return false;
        }
        return BigDecimal.ZERO.compareTo(qtLineDetail.getUsableValue()) == 0
                && BigDecimal.ZERO.compareTo(qtLineDetail.getPastValue()) == 0
                && BigDecimal.ZERO.compareTo(qtLineDetail.getCarryDownedValue()) == 0
                && BigDecimal.ZERO.compareTo(qtLineDetail.getSettlementValue()) == 0
                && BigDecimal.ZERO.compareTo(qtLineDetail.getCdCanBeOdValue()) == 0;
    }

    /**
     * 额度跨期结转结算处理
     */
    public static void genSettlement(QuotaAttItemValue attItemValueStd, List<QuotaAttItemValue> quotaDataNodeList,
                                     QuotaContextStd contextStd, QuotaAttItemValue canBeOdStd, QTCarryDown carryDown, Map<Long, List<QuotaAttItemValueStd>> parentDataNodes) {
        QuotaAttItemInstance instance = attItemValueStd.getAttItemInstance();
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(contextStd);
        String expireDetailKey = QuotaContextUtil.expireDetailKey(contextStd, attFileModel.getBid());
        List<QTLineDetail> qtDetails = (List<QTLineDetail>) contextStd.getVariable(expireDetailKey, VScope.LINE);
        QTCalRule qtCalRule = (QTCalRule) attItemValueStd.getMatchedRule();
        // A rule without carry-down or generation configuration ends settlement with a warning and
        // produces no nodes.
        if (qtCalRule == null || qtCalRule.getCarryDown() == null || qtCalRule.getGenConfig() == null) {
            LOG.warn("QTCarryOverEvaluator not found qtCalRule");
            return;
        }
        // The generation version is taken at the instance's orgEndDay, not at the chain date.
        QTGenConfig qtGenConfig = (QTGenConfig) qtCalRule.getGenConfig().getVersionByDate(instance.getOrgEndDay());
        if (qtGenConfig == null) {
            LOG.warn("QTCarryOverEvaluator not found qtGenConfig version");
            return;
        }
        // The expired details come from the LINE scope under expireDetailKey for this file bid.
        // The detail whose bid equals the instance's qtDetailId is settled; if none matches,
        // nothing happens.
        if (CollectionUtils.isEmpty(qtDetails)) {
            return;
        }
        long qtDetailId = instance.getQtDetailId();
        QTLineDetail qtLineDetail = qtDetails.stream().filter(qt -> qt.getBid() == qtDetailId).findFirst().orElse(null);
        if (qtLineDetail == null) {
            return;
        }

        BigDecimal settlementResult = instance.getItemValue();
        BigDecimal settlementOdResult = qtLineDetail.getCanBeOdValue();
        // Zero passes and is settled; only a negative item value is skipped.
        if (BigDecimal.ZERO.compareTo(settlementResult) > 0) {// 负数不做结算
            return;
        }
        List<QTLineDetail> settlementdDetails = new ArrayList<>(16);
        String settlementKey = QuotaContextUtil.getSettlementKeyWithExtra(attFileModel.getBid(), contextStd.getQuotaTypeId(), contextStd.getCurDetailLogicKey().getExtraDimensionKey());
        // The first settlement in this LINE scope registers a new list under the settlement key,
        // and later calls append to that same list. getPreBoDetails reads it back when the next
        // organization is computed.
        if (contextStd.containsVariable(settlementKey, VScope.LINE)) {
            settlementdDetails = (List<QTLineDetail>) contextStd.getVariable(settlementKey, VScope.LINE);
        } else {
            contextStd.setVariable(settlementKey, settlementdDetails, VScope.LINE);
        }
        settlementdDetails.add(qtLineDetail);
        quotaDataNodeList.addAll(doDetailSettlement(qtLineDetail, carryDown, settlementResult, settlementOdResult, contextStd, canBeOdStd, attItemValueStd, parentDataNodes));
    }

    /**
     * 明细结算处理，生成结算、可用、可超支等节点并更新明细
     */
    private static List<QuotaAttItemValue> doDetailSettlement(QTLineDetail qtLineDetail, QTCarryDown carryDown, BigDecimal settlementResult, BigDecimal settlementOdResult,
                                                              QuotaContextStd contextStd, QuotaAttItemValue canBeOdStd, QuotaAttItemValue attItemValueStd, Map<Long, List<QuotaAttItemValueStd>> parentDataNodes) {
        List<QuotaAttItemValue> quotaDataNodeList = WTCCollections.modifiableEmptyList();

        QuotaAttItemInstance instance = attItemValueStd.getAttItemInstance();
        AttItemSpecData attItemSpecData = contextStd.getInitParamMust("ATT_ITEM_SPEC", AttItemSpecData.class);
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(contextStd);

        // 结算节点生成
        long settlementId = carryDown.getSlmentAttItem();
        // Without a configured settlement item, or without its version at the chain date, an empty
        // list is returned and the detail is left unchanged.
        if (settlementId == 0L) {
            LOG.warn("QTCarryOverEvaluator not found settlementId ");
            return quotaDataNodeList;
        }
        AttItemSpec slmentAttItemSpec = attItemSpecData.getByBidAndDate(settlementId, contextStd.getChainDate());
        if (null == slmentAttItemSpec) {
            LOG.warn("QTCarryOverEvaluator not found slmentAttItemSpec");
            return quotaDataNodeList;
        }
        QTCrossCarryDown qtCrossCarryDown = carryDown.getQtCrossCarryDown();
        // 部分结转后剩余的可用额度
        BigDecimal remainUseValue = BigDecimal.ZERO;
        // 部分结转后剩余的可超支额度
        BigDecimal remainCanOdValue = BigDecimal.ZERO;

        // Under full carry, or with no cross carry config, the whole item value and the detail's
        // overdraw value are settled and both remainders stay zero.
        if (isPartCross(qtCrossCarryDown)) {
            // The fixed mode caps each amount at crossCarryValue. Example: item 8, overdraw 3,
            // fixed 5 gives settlement 5 and overdraw 3, leaving remainders of 3 and 0.
            if (PartialCarryTypeEnum.QT_PARTIAL_FIXED.type.equals(qtCrossCarryDown.getPartialCarryType()) && qtCrossCarryDown.getCrossCarryValue() != null) {
                settlementResult = settlementResult.compareTo(qtCrossCarryDown.getCrossCarryValue()) <= 0 ? settlementResult : qtCrossCarryDown.getCrossCarryValue();
                settlementOdResult = settlementOdResult.compareTo(qtCrossCarryDown.getCrossCarryValue()) <= 0 ? settlementOdResult : qtCrossCarryDown.getCrossCarryValue();
            } else if (PartialCarryTypeEnum.QT_PARTIAL_PERCENT.type.equals(qtCrossCarryDown.getPartialCarryType()) && qtCrossCarryDown.getCrossCarryPercent() != null) {
                // 部分结转-比例百分比
                settlementResult = QuotaContextUtil.doPrecision(settlementResult.multiply(qtCrossCarryDown.getCrossCarryPercent()), BigDecimal.valueOf(100), 0);
                // The overdraw amount is scaled by the same percentage as the settlement amount.
                settlementOdResult = QuotaContextUtil.doPrecision(settlementOdResult.multiply(qtCrossCarryDown.getCrossCarryPercent()), BigDecimal.valueOf(100), 0);
            }
            // Remainders are measured against the original item value and the detail's overdraw
            // value, not against the reduced figures.
            remainUseValue = instance.getItemValue().subtract(settlementResult);
            remainCanOdValue = qtLineDetail.getCanBeOdValue().subtract(settlementOdResult);
        }
        // 结算
        QuotaAttItemInstance slemnetInstance = buildItem(QuotaAttItemType.QUIT_SETTLEMENT, slmentAttItemSpec, settlementResult, instance);
        slemnetInstance.setVestType(VestTypeEnum.SETTLEMENT.getCode());
        QuotaAttItemValue sdtAttItemValue = QuotaAttItemValue.builder().attItemInstance(slemnetInstance).matchedRule(attItemValueStd.getMatchedRule())
                .evaluationRule(EvaluationRuleModel.of(carryDown.getId(), "wtp_qtcarrydown")).build();
        quotaDataNodeList.add(sdtAttItemValue);

        // 可用额度节点
        BigDecimal avValue = BigDecimal.ZERO;
        BigDecimal canBeOdValue = BigDecimal.ZERO;
        // 部分结转且剩余不处理时，剩余值保留为可用
        if (isPartCross(qtCrossCarryDown) && RemainProcesEnum.QT_NO_PROCESSED.type.equals(qtCrossCarryDown.getRemainProcesMode())) {
            // Only partial carry with QT_NO_PROCESSED keeps the remainders as available and
            // overdraw-available. In every other case both of those nodes carry zero.
            avValue = remainUseValue;
            canBeOdValue = remainCanOdValue;
        }
        QuotaAttItemInstance avStdInstance = buildItem(QuotaAttItemType.AVAILABLE, instance.getAttItemSpec(), avValue, instance);
        QuotaAttItemValue quotaSdtAttItemValue = QuotaAttItemValue.builder().attItemInstance(avStdInstance)
                .matchedRule(attItemValueStd.getMatchedRule()).evaluationRule(EvaluationRuleModel.of(carryDown.getId(), "wtp_qtcarrydown")).build();
        // Links the available node to the parent node found for the incoming value, when there is
        // one.
        QuotaAttItemValueStd parentDataNode = QuotaContextUtil.getParentDataNode(attItemValueStd, parentDataNodes);
        if (parentDataNode != null) {
            quotaSdtAttItemValue.setParentDataNodes(Collections.singletonList(parentDataNode));
        }
        quotaDataNodeList.add(quotaSdtAttItemValue);
        // 部分结转剩余额度的处理（结转至薪资或过期）
        doPartUseable(attItemSpecData, quotaDataNodeList, qtLineDetail, remainUseValue, carryDown, contextStd.getChainDate(), attItemValueStd, attFileModel);

        // qtCalRule is non-null here because genSettlement returns early otherwise. The overdraw
        // version is taken at orgEndDay, whereas handleSettlementDetail uses the chain date.
        QTCalRule qtCalRule = (QTCalRule) attItemValueStd.getMatchedRule();
        QTOverDraw qtOverDraw = null;
        if (qtCalRule.getOverDraw() != null) {
            qtOverDraw = (QTOverDraw) qtCalRule.getOverDraw().getVersionByDate(instance.getOrgEndDay());
        }
        // 处理剩余的可超支额度
        if (isPartCross(qtCrossCarryDown) && !RemainProcesEnum.QT_NO_PROCESSED.type.equals(qtCrossCarryDown.getRemainProcesMode())) {
            // For partial carry with any remainder mode other than QT_NO_PROCESSED, the remaining
            // overdraw is recorded as invalid on the detail. An expire node is added only when the
            // overdraw version names an invalid item.
            qtLineDetail.setCanBeodInvlidvalue(remainCanOdValue);
            if (qtOverDraw != null && qtOverDraw.getOdInvalidAttItme() != 0L) {
                AttItemSpec overInvalidAttItemSpec = attItemSpecData.getByBidAndDate(qtOverDraw.getOdInvalidAttItme(), contextStd.getChainDate());
                // 过期超额节点
                QuotaAttItemInstance inOverAttItemInstance = buildItem(QuotaAttItemType.CARRYDOWN_OD_EXPIRE, overInvalidAttItemSpec, remainCanOdValue, instance);
                QuotaAttItemValue inOverAttItemValue = QuotaAttItemValue.builder().attItemInstance(inOverAttItemInstance)
                        .matchedRule(attItemValueStd.getMatchedRule()).evaluationRule(EvaluationRuleModel.of(carryDown.getId(), "wtp_qtcarrydown")).build();
                quotaDataNodeList.add(inOverAttItemValue);
            }
        }

        if (canBeOdStd != null && canBeOdStd.getAttItemInstance() != null) {
            // 带入可超值额度
            QuotaAttItemInstance canBeOdInstance = canBeOdStd.getAttItemInstance();
            // The overdraw-available node reuses the incoming overdraw value's spec and metadata,
            // with canBeOdValue as its value.
            QuotaAttItemInstance canBeOdstdInstance = buildItem(QuotaAttItemType.OVERDRAW_AVAILABLE, canBeOdInstance.getAttItemSpec(), canBeOdValue, canBeOdInstance);
            QuotaAttItemValue canBeOdSdtAttItemValue = QuotaAttItemValue.builder().attItemInstance(canBeOdstdInstance)
                    .matchedRule(canBeOdStd.getMatchedRule()).evaluationRule(EvaluationRuleModel.of(carryDown.getId(), "wtp_qtcarrydown")).build();
            QuotaAttItemValueStd canBeOdparentDataNode = QuotaContextUtil.getParentDataNode(canBeOdStd, parentDataNodes);
            if (canBeOdparentDataNode != null) {
                canBeOdSdtAttItemValue.setParentDataNodes(Collections.singletonList(canBeOdparentDataNode));
            }
            quotaDataNodeList.add(canBeOdSdtAttItemValue);
        }
        //当前历史明细更新
        if (slemnetInstance != null) {
            // These updates mark the source detail as settled. handleSettlementDetail filters on
            // settlementValue, isSettlement and cdCanBeOdValue when the next organization inherits
            // the detail.
            qtLineDetail.setSettlementValue(slemnetInstance.getItemValue());
        }
        qtLineDetail.setUsableValue(avValue);
        qtLineDetail.setCdCanBeOdValue(settlementOdResult);
        qtLineDetail.setCanBeOdValue(canBeOdValue);
        qtLineDetail.setSettlement(Boolean.TRUE);
        // The carry-down record is flushed with the CROSS_BO method only after all the detail
        // fields above are final.
        QTCarryOverUtils.buildAndFlushCarryDownRecord(contextStd, qtLineDetail, CarryMethodEnum.CROSS_BO.getCode());
        return quotaDataNodeList;

    }

    private static void doPartUseable(AttItemSpecData attItemSpecData, List<QuotaAttItemValue> quotaDataNodeList, QTLineDetail qtLineDetail, BigDecimal remainUseValue,
                                      QTCarryDown carryDown, LocalDate chainDate, IQuotaAttItemValue attItemValueStd, AttFileModel attFileModel) {
        // Nothing is produced when the remainder is zero, which is always the case outside partial
        // carry.
        if (BigDecimal.ZERO.compareTo(remainUseValue) == 0) {
            return;
        }
        QTCrossCarryDown qtCrossCarryDown = carryDown.getQtCrossCarryDown();
        QuotaAttItemInstance instance = attItemValueStd.getAttItemInstance();
        // In QT_TO_PAY mode, a missing pay item or a missing spec version throws a localized
        // KDBizException, which stops the calculation instead of dropping the remainder.
        if (isPartCross(qtCrossCarryDown) && RemainProcesEnum.QT_TO_PAY.type.equals(qtCrossCarryDown.getRemainProcesMode())) {
            long payAttItemId = carryDown.getPayAttItem();
            if (payAttItemId == 0L) {
                LOG.warn("QTCarryOverEvaluator not found payAttItem ");
                String msg = ResManager.loadKDString("没有配置“结转至薪资”时长。", "QuotaCrossManageOrgUtils_0", "wtc-wtes-business", new Object[0]);
                throw new KDBizException(msg);
            }
            AttItemSpec payAttItemSpec = attItemSpecData.getByBidAndDate(payAttItemId, chainDate);
            if (null == payAttItemSpec) {
                LOG.warn("QTCarryOverEvaluator not found payAttItemSpec");
                String msg = ResManager.loadKDString("没有对应的“结转至薪资”时长项目版本。", "QuotaCrossManageOrgUtils_1", "wtc-wtes-business", new Object[0]);
                throw new KDBizException(msg);
            }
            QuotaAttItemInstance quotaAttItemInstance = buildItem(QuotaAttItemType.CARRYDOWN_DURATION, payAttItemSpec, remainUseValue, instance);
            // The pay node is vested at the file version's end day with vest type BUSINESS_AREA,
            // and the remainder is stored as the detail's carried-down value.
            quotaAttItemInstance.setVestDay(WTCDateUtils.getZeroDate(attFileModel.getEndDateTime()));
            quotaAttItemInstance.setVestType(VestTypeEnum.BUSINESS_AREA.getCode());
            QuotaAttItemValue payAttItemValue = QuotaAttItemValue.builder().attItemInstance(quotaAttItemInstance)
                    .matchedRule(attItemValueStd.getMatchedRule()).evaluationRule(EvaluationRuleModel.of(carryDown.getId(), "wtp_qtcarrydown")).build();
            quotaDataNodeList.add(payAttItemValue);
            qtLineDetail.setCarryDownedValue(remainUseValue);
        }

        if (isPartCross(qtCrossCarryDown) && RemainProcesEnum.QT_INVALID.type.equals(qtCrossCarryDown.getRemainProcesMode())) {
            // In QT_INVALID mode the pass-duration item is preferred, falling back to the
            // carry-down item, and an exception is thrown if both are zero. The remainder is
            // recorded as the detail's past value. Only one of the two branches can run, since the
            // mode holds a single value.
            long invalidAttItemId = carryDown.getPassDurationAttItem() == 0L ? carryDown.getCarryDownAttItem() : carryDown.getPassDurationAttItem();
            if (invalidAttItemId == 0L) {
                LOG.warn("QTCarryOverEvaluator not found invalidAttItem ");
                String msg = ResManager.loadKDString("没有配置“过期时长”。", "QuotaCrossManageOrgUtils_2", "wtc-wtes-business", new Object[0]);
                throw new KDBizException(msg);
            }

            AttItemSpec invalidAttItemSpec = attItemSpecData.getByBidAndDate(invalidAttItemId, chainDate);
            if (null == invalidAttItemSpec) {
                LOG.warn("QTCarryOverEvaluator not found invalidAttItemSpec");
                String msg = ResManager.loadKDString("没有对应的过期时长项目版本。", "QuotaCrossManageOrgUtils_3", "wtc-wtes-business", new Object[0]);
                throw new KDBizException(msg);
            }

            QuotaAttItemInstance quotaAttItemInstance = buildItem(QuotaAttItemType.CARRYDOWN_EXPIRE, invalidAttItemSpec, remainUseValue, instance);
            QuotaAttItemValue payAttItemValue = QuotaAttItemValue.builder().attItemInstance(quotaAttItemInstance)
                    .matchedRule(attItemValueStd.getMatchedRule()).evaluationRule(EvaluationRuleModel.of(carryDown.getId(), "wtp_qtcarrydown")).build();
            quotaDataNodeList.add(payAttItemValue);
            qtLineDetail.setPastValue(remainUseValue);
        }
    }

    /**
     * Builds a node instance with the given type, spec and value. It copies the detail id, source,
     * quota type, cycle, period, attribution, generation and use windows, orgEndDay and file ids
     * from the source instance, and takes the unit from the new spec.
     */
    private static QuotaAttItemInstance buildItem(QuotaAttItemType quotaAttItemType, AttItemSpec attItemSpec, BigDecimal itmeValue, QuotaAttItemInstance instance) {
        QuotaAttItemInstance stdInstance = new QuotaAttItemInstance(instance.getQtDetailId(), attItemSpec, itmeValue, AttitemUnitEnum.of(attItemSpec.getUnit()), quotaAttItemType,
                instance.getSource(), instance.getQttypeId(), instance.getPeriodcircleId(), instance.getPeriodNum(), instance.getPeriodAttribtion());
        stdInstance.setGenStartDate(instance.getGenStartDate());
        stdInstance.setGenEndDate(instance.getGenEndDate());
        stdInstance.setUseStartDate(instance.getUseStartDate());
        stdInstance.setUseEndDate(instance.getUseEndDate());
        stdInstance.setOrgEndDay(instance.getOrgEndDay());
        stdInstance.setAttFileVId(instance.getAttFileVId());
        stdInstance.setAttFileBoId(instance.getAttFileBoId());
        return stdInstance;
    }

    /**
     * True only for a non-null config that is marked as cross and uses QT_CROSS_PART; every
     * partial-carry branch above depends on it.
     */
    private static boolean isPartCross(QTCrossCarryDown qtCrossCarryDown) {
        return qtCrossCarryDown != null && qtCrossCarryDown.isCross() && QTCrossCarryModeEnum.QT_CROSS_PART.type.equals(qtCrossCarryDown.getCrossCarryMode());
    }

}
