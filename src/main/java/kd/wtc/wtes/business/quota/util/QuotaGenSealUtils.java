/*
 * Rebuilds the current cycle's quota line-detail cache when a period is sealed or unsealed.
 * isNeedGenDetailByConfig and updateCarryDownSysDetailCache both load the person's old details for
 * the current cycle index and quota type, then keep those that are effective, system-generated
 * this period, not custom-configured and belong to the current cycle set. When any of them is
 * carried down, the details are not generated again: the kept details are reused under new ids and
 * appended to the context's line detail list. The non-carried ones are reset and expanded into
 * quota item nodes on the data chain. Adjustment records live in the pool holder, keyed by detail
 * bid; they are read here to restore values and are rebuilt and flushed through the runtime.
 */
package kd.wtc.wtes.business.quota.util;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.id.IDService;
import kd.wtc.wtbs.common.enums.AttitemUnitEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTGenConfig;
import kd.wtc.wtes.business.model.rlqt.QTGenConfigEntry;
import kd.wtc.wtes.business.model.rlqt.QTOverDraw;
import kd.wtc.wtes.business.model.rlqt.QTPoolHolder;
import kd.wtc.wtes.business.quota.accessor.QTPoolAccessorFactory;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtes.business.quota.datanode.QuotaDataNode;
import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;
import kd.wtc.wtes.business.quota.model.QuotaAttItemStatus;
import kd.wtc.wtes.business.quota.model.QuotaAttItemType;
import kd.wtc.wtes.business.quota.model.QuotaDetailType;
import kd.wtc.wtes.business.quota.model.QuotaMdfyData;
import kd.wtc.wtes.business.quota.model.QuotaRunTimeCache;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtp.business.cumulate.trading.QTRuntime;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetailAjRecord;

/**
 * @description 在周期封存 解封存操作时，对周期汇总表操作的工具类
 */
public class QuotaGenSealUtils {


    /**
     * 周期封存/解封存操作时，针对汇总表处理时，是否需要进行考勤期间内的余额生成
     * <p>本期系统生成的定额中存在结转的，则无需生成</p>
     *
     * @param quotaContextStd 定额运行数据
     *
     * @return Boolean true 需要在不汇总考勤期间内，进行余额生成
     */
    public static boolean isNeedGenDetailByConfig(QuotaContextStd quotaContextStd) {
        //  获取考勤人员信息
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(quotaContextStd);
        // The person's business id selects that person's old details in the pool.
        Long attFileBoId = attFileModel.getBid();
        //获取额度池
        QTPoolHolder qtPoolHolder = quotaContextStd.getInitParamMust("QT_POOL",
                QTPoolHolder.class);
        //  旧数据
        List<QTLineDetail> oldCurPeriodDetails =
                QTPoolAccessorFactory.create(quotaContextStd, qtPoolHolder).getOldDetails(attFileBoId,
                        quotaContextStd.getCircleRestVo().getIndex(), quotaContextStd.getQuotaTypeId());
        // 1、生效的。2、本期系统生成的。3、非自定义配置的。4、所属周期与当前周期一致的
        List<QTLineDetail> qtLineDetails = oldCurPeriodDetails.stream()
                .filter(detail -> QuotaAttItemStatus.EFFECT.getCode().equals(detail.getBusstatus()))
                .filter(detail -> QuotaDetailType.CUR_PERIOD_GEN.getCode().equals(detail.getSource()))
                .filter(detail -> !"custom".equals(detail.getGenConditionStr()))
                .filter(detail -> detail.getpCycleId() == quotaContextStd.getCircleRestVo().getCycSetId())
                .collect(Collectors.toList());
        // Starts true, so an empty filtered list means details must be generated. One carried-down
        // detail is enough to make the result false; later details cannot set it back.
        boolean isNeedGen = true;
        for (QTLineDetail qtLineDetail : qtLineDetails) {
            //  结转的，无需生成
            if (QuotaContextUtil.isCarryDown(qtLineDetail, quotaContextStd)) {
                isNeedGen = false;
            }
        }
        // Example: with three qualifying details of which only the second is carried down, the
        // loop leaves false and the caller reuses the stored details instead of generating new
        // ones.
        return isNeedGen;
    }

    /**
     * 跟新本期结转的系统额度，并更新缓存
     * <p>将生成的数据，填充到QTLineDetail中</p>
     *
     * @param context             定额运行时变量
     * @param quotaDataNodeList   数据链
     * @param qtGenConfig         当前额度池的额度配置项
     * @param qtGenConfigEntry    当前额度配置项
     * @param qtCalRule           定额算法
     *
     */
    public static void updateCarryDownSysDetailCache(QuotaContextStd context, List<QuotaDataNode> quotaDataNodeList,
                                                     QTGenConfig qtGenConfig, QTGenConfigEntry qtGenConfigEntry,
                                                     QTCalRule qtCalRule) {
        // Runs only when at least one qualifying detail is carried down; otherwise normal
        // generation takes over and the cache is left untouched. The same old details are loaded
        // and filtered again below with the identical four conditions.
        if (isNeedGenDetailByConfig(context)) {
            return;
        }
        //  获取考勤人员信息
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(context);
        Long attFileBoId = attFileModel.getBid();
        QTPoolHolder qtPoolHolder = context.getInitParamMust("QT_POOL",
                QTPoolHolder.class);
        //  旧数据
        List<QTLineDetail> oldCurPeriodDetails =
                QTPoolAccessorFactory.create(context, qtPoolHolder).getOldDetails(attFileBoId,
                        context.getCircleRestVo().getIndex(), context.getQuotaTypeId());
        // 1、生效的。2、本期系统生成的。3、非自定义配置的。4、所属周期与当前周期一致的
        List<QTLineDetail> qtLineDetails = oldCurPeriodDetails.stream()
                .filter(detail -> QuotaAttItemStatus.EFFECT.getCode().equals(detail.getBusstatus()))
                .filter(detail -> QuotaDetailType.CUR_PERIOD_GEN.getCode().equals(detail.getSource()))
                .filter(detail -> !"custom".equals(detail.getGenConditionStr()))
                .filter(detail -> detail.getpCycleId() == context.getCircleRestVo().getCycSetId())
                .collect(Collectors.toList());
        // Shared list held by the context; every filtered detail, carried down or not, is appended
        // to it at the end of each loop pass.
        List<QTLineDetail> qtLineDetailList = QuotaContextUtil.getLineDetail(context);
        //获取人员，链日期
        Map<Long, LocalDate> map = QuotaGenSealUtils.getSysChainDate(qtLineDetails, context);
        //获取调整记录
        Map<Long, QTLineDetailAjRecord> qtLineDetailAjRecordMap = qtPoolHolder.getQtLineDetailAjRecordMap();

        // One fresh id per detail, used by position, so ids[index] always pairs with
        // qtLineDetails.get(index).
        long[] ids = IDService.get().genLongIds(qtLineDetails.size());
        for (int index = 0; index < qtLineDetails.size(); index++) {
            QTLineDetail qtLineDetail = qtLineDetails.get(index);
            // The old id must be remembered before setId replaces it; swapping these two lines
            // would lose the link to the stored record.
            qtLineDetail.rememberOriginalId();
            qtLineDetail.setId(ids[index]);
            // 对于非结转的需要重置
            if (!QuotaContextUtil.isCarryDown(qtLineDetail, context)) {
                // 抵扣值  重置归零
                qtLineDetail.resetDeductValue();
                // Looked up by version id, the same key getSysChainDate used, so every detail here
                // has an entry.
                LocalDate date = map.get(qtLineDetail.getAttFileVid());
                //可透支值=自有透支值
                qtLineDetail.setCanBeOdValue(qtLineDetail.getOwnOdValue());
                //恢复调整前的享有值与使用日期
                restBeforeAjValue(qtLineDetail, qtLineDetailAjRecordMap);
                //构建系统额度项缓存
                buildSysItemValue(qtLineDetail, quotaDataNodeList, context, qtGenConfig,
                        qtGenConfigEntry, qtCalRule, date);
            }
            // A carried-down detail is appended unchanged apart from its new id; only non-carried
            // details are reset and get item nodes.
            qtLineDetailList.add(qtLineDetail);
        }
    }


    /**
     * 跟新本期结转的人工赠送与初始化生成的记录
     *
     * @param context             定额运行时变量
     */
    public static void updateCarryDownManualDetailCache(QuotaContextStd context) {
        //  获取考勤人员信息
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(context);
        Long attFileBoId = attFileModel.getBid();
        QTPoolHolder qtPoolHolder = context.getInitParamMust("QT_POOL",
                QTPoolHolder.class);
        //  旧数据
        List<QTLineDetail> oldCurPeriodDetails =
                QTPoolAccessorFactory.create(context, qtPoolHolder).getOldDetails(attFileBoId,
                        context.getCircleRestVo().getIndex(), context.getQuotaTypeId());
        // 1、所有存在的  2、手动赠送或初始化生成的
        List<QTLineDetail> manualDetails = oldCurPeriodDetails.stream()
                .filter(detail -> QuotaDetailType.MANUAL_GIVE.getCode().equals(detail.getSource()))
                .collect(Collectors.toList());
        // Initial-generation and initial carry-down details are one group; they follow the manual
        // gifts in the combined list below.
        List<QTLineDetail> initDetails = oldCurPeriodDetails.stream()
                .filter(detail -> QuotaDetailType.INIT_PERIOD_GEN.getCode().equals(detail.getSource()) || QuotaDetailType.INIT_PRE_PERIOD_CARRY_DOWN.getCode().equals(detail.getSource()))
                .collect(Collectors.toList());
        List<QTLineDetail> qtLineDetails = new ArrayList<>(oldCurPeriodDetails.size());
        qtLineDetails.addAll(manualDetails);
        qtLineDetails.addAll(initDetails);
        List<QTLineDetail> qtLineDetailList = QuotaContextUtil.getLineDetail(context);
        // Ids are generated for every candidate, but a detail that is not carried down skips its
        // id, so some ids go unused. Indexing stays aligned with the list either way.
        long[] ids = IDService.get().genLongIds(qtLineDetails.size());
        for (int index = 0; index < qtLineDetails.size(); index++) {
            QTLineDetail qtLineDetail = qtLineDetails.get(index);
            // Unlike the system path, manual and initial details are never reset; only
            // carried-down ones are kept and re-identified.
            if (!QuotaContextUtil.isCarryDown(qtLineDetail, context)) {
                continue;
            }
            qtLineDetail.rememberOriginalId();
            qtLineDetail.setId(ids[index]);
            qtLineDetailList.add(qtLineDetail);
        }
    }

    //恢复调整前的享有值与使用日期
    private static void restBeforeAjValue(QTLineDetail qtLineDetail,
                                          Map<Long, QTLineDetailAjRecord> qtLineDetailAjRecordMap) {
        // A null map or a missing record leaves the detail's current own value and use dates as
        // they are.
        if (qtLineDetailAjRecordMap != null) {
            // The record is keyed by the detail's business id, matching the key written in
            // buildAndFlushLineDetailAjRecord.
            QTLineDetailAjRecord qtLineDetailAjRecord = qtLineDetailAjRecordMap.get(qtLineDetail.getBid());
            if (qtLineDetailAjRecord != null) {
                qtLineDetail.setOwnValue(qtLineDetailAjRecord.getOwnValue());
                qtLineDetail.setUseStartDate(qtLineDetailAjRecord.getUseStartDate());
                qtLineDetail.setUseEndDate(qtLineDetailAjRecord.getUseEndDate());
            }
        }
    }

    /**
     * Same as the three-argument form with no modification data, so only own value and use dates
     * are recorded.
     */
    public static void buildAndFlushLineDetailAjRecord(QuotaContextStd contextStd, QTLineDetail qtLineDetail) {
        buildAndFlushLineDetailAjRecord(contextStd, qtLineDetail, null);
    }

    /**
     * 更新缓存调整记录
     */
    public static void buildAndFlushLineDetailAjRecord(QuotaContextStd contextStd, QTLineDetail qtLineDetail, QuotaMdfyData quotaMdfyData) {
        //  获取运行期缓存
        QuotaRunTimeCache quotaRunTimeCache =
                (QuotaRunTimeCache) contextStd.getInitParam(
                        "QT_RUN_TIME_CACHE");
        // The runtime is chosen by the detail's own attendance file business id, not by the
        // context's person.
        QTRuntime qtRuntime = quotaRunTimeCache.getRunTimeByAttFileBoId(qtLineDetail.getAttFileBoId());
        //获取额度池
        QTPoolHolder qtPoolHolder = contextStd.getInitParamMust("QT_POOL",
                QTPoolHolder.class);
        // 获取调整记录
        Map<Long, QTLineDetailAjRecord> qtLineDetailAjRecordMap = qtPoolHolder.getQtLineDetailAjRecordMap();
        // Reusing the existing record's id makes the flush replace that record instead of adding a
        // second one for the same detail.
        QTLineDetailAjRecord oldQtLineDetailAjRecord = qtLineDetailAjRecordMap.get(qtLineDetail.getBid());
        QTLineDetailAjRecord qtLineDetailAjRecord = new QTLineDetailAjRecord();
        if (oldQtLineDetailAjRecord != null) {
            qtLineDetailAjRecord.setId(oldQtLineDetailAjRecord.getId());
        }
        // Snapshots the detail's current own value and use dates; restBeforeAjValue later copies
        // exactly these three values back.
        qtLineDetailAjRecord.setOwnValue(qtLineDetail.getOwnValue());
        qtLineDetailAjRecord.setLineDetailId(qtLineDetail.getBid());
        qtLineDetailAjRecord.setUseEndDate(qtLineDetail.getUseEndDate());
        qtLineDetailAjRecord.setUseStartDate(qtLineDetail.getUseStartDate());
        // Modification ids and value are copied only when present, so a null argument or empty
        // data leaves those fields unset.
        if (quotaMdfyData != null && WTCCollections.isNotEmpty(quotaMdfyData.getDetailMdfyIds())) {
            qtLineDetailAjRecord.setDetailMdfyIds(quotaMdfyData.getDetailMdfyIds());
        }
        if (quotaMdfyData != null && quotaMdfyData.getMdfyValue() != null) {
            qtLineDetailAjRecord.setMdfyValue(quotaMdfyData.getMdfyValue());
        }
        qtRuntime.flushQTLineDetailAjRecord(Collections.singletonList(qtLineDetailAjRecord));
    }

    /**
     * 生成额度项缓存对象
     * <p>根据细节记录保存的生成信息，生成标准额度，可用额度项缓存树</p>
     * <p>计算结果
     * @see QuotaAttItemValue
     * </p>
     *
     * @param qtLineDetail     额度细节记录
     * @param quotaDataNodeList 数据链
     * @param context          定额运行时变量
     * @param qtGenConfig      当前额度池的额度配置项
     * @param qtGenConfigEntry 当前额度配置项
     * @param qtCalRule        定额算法
     * @param chainDate 链日期
     */
    private static void buildSysItemValue(QTLineDetail qtLineDetail, List<QuotaDataNode> quotaDataNodeList,
                                          QuotaContextStd context, QTGenConfig qtGenConfig,
                                          QTGenConfigEntry qtGenConfigEntry, QTCalRule qtCalRule, LocalDate chainDate) {
        //  获取定额单据考勤项目规格
        AttItemSpecData attItemSpecData = context.getInitParamMust("ATT_ITEM_SPEC",
                AttItemSpecData.class);
        // 构建标准额度项缓存对象
        AttItemSpec starAttItemSpec = attItemSpecData.getByBidAndDate(qtLineDetail.getGenItemBid(), chainDate);
        // Both specs are resolved at the chain date, so a change to an attendance item's spec
        // after that date does not affect these nodes.
        AttItemSpec ownAttItemSpec = attItemSpecData.getByBidAndDate(qtLineDetail.getOwnValueItemBid(), chainDate);
        //  构建标准项
        QuotaAttItemValue starAttItemInstance = QuotaGenSealUtils.buildItem(qtLineDetail, context,
                starAttItemSpec, QuotaAttItemType.STANDARD,
                qtLineDetail.getGenValue(), chainDate, qtCalRule);
        // The standard item carries the generated value, while the duration item below carries the
        // own value, which may already be restored by restBeforeAjValue.
        quotaDataNodeList.add(starAttItemInstance);
        //  构建时长享有项
        QuotaAttItemValue ownAttItemInstance = QuotaGenSealUtils.buildItem(qtLineDetail,
                context, ownAttItemSpec,
                QuotaAttItemType.DURATION_ENJOYMENT, qtLineDetail.getOwnValue(), chainDate, qtCalRule);
        quotaDataNodeList.add(ownAttItemInstance);
        // 取出额度算法中的透支设置
        QTOverDraw overDraw = getOVerDraw(qtCalRule, context);
        // Without an overdraw rule only two nodes are added; with one, two more overdraw nodes
        // follow, making four per detail.
        if (overDraw != null) {
            //  构建透支可用项
            AttItemSpec availableAttItemSpec = attItemSpecData.getByBidAndDate(overDraw.getCanOdValue(), chainDate);
            QuotaAttItemValue availableOverAttItemInstance = QuotaGenSealUtils.buildItem(qtLineDetail, context,
                    availableAttItemSpec, QuotaAttItemType.OVERDRAW_AVAILABLE,
                    qtLineDetail.getOwnOdValue(), chainDate, qtCalRule);
            // Both overdraw nodes carry the detail's own overdraw value and differ only in their
            // item spec and type.
            quotaDataNodeList.add(availableOverAttItemInstance);
            //  构建透支本身项目
            AttItemSpec stdAttItemSpec = attItemSpecData.getByBidAndDate(overDraw.getOriOverAttItem(), chainDate);
            QuotaAttItemValue stdOverAttItemInstance = QuotaGenSealUtils.buildItem(qtLineDetail, context,
                    stdAttItemSpec, QuotaAttItemType.OVERDRAW_STANDARD,
                    qtLineDetail.getOwnOdValue(), chainDate, qtCalRule);
            quotaDataNodeList.add(stdOverAttItemInstance);
        }
        // Registers the config entry under the detail's business id so later steps can find the
        // entry that produced this detail.
        qtGenConfig.putQtGenCfEntryByDetail(qtLineDetail.getBid(), qtGenConfigEntry);
    }

    /**
     * 构建一个考勤项目项缓存
     * <p>并设置所属考勤档案与链日期</p>
     * @param qtLineDetail 额度细节记录
     * @param context 定额运行时变量
     * @param attItemSpec 考勤项目对象
     * @param quotaAttItemType 额度项类型
     * @param value 值
     * @param chainDate 外链日期
     * @param qtCalRule 定额算法
     */
    private static QuotaAttItemValue buildItem(QTLineDetail qtLineDetail, QuotaContextStd context,
                                               AttItemSpec attItemSpec,
                                               QuotaAttItemType quotaAttItemType, BigDecimal value, LocalDate chainDate, QTCalRule qtCalRule) {
        // The source type is always CUR_PERIOD_GEN, whatever the detail's own source, and the
        // assign date comes from the context's cycle rather than from the detail.
        QuotaAttItemInstance quotaAttItemInstance = new QuotaAttItemInstance(qtLineDetail.getBid(),
                attItemSpec, value, AttitemUnitEnum.of(attItemSpec.getUnit()),
                quotaAttItemType,
                QuotaDetailType.CUR_PERIOD_GEN, context.getQuotaTypeId(), qtLineDetail.getpCycleId(),
                qtLineDetail.getPeriodNum(), context.getCircleRestVo().getAssignDate(),
                qtLineDetail.getGenStartDate(), qtLineDetail.getGenEndDate(),
                qtLineDetail.getUseStartDate(), qtLineDetail.getUseEndDate(),
                qtLineDetail.getCrossStartdate(), qtLineDetail.getCrossEnddate());
        // Setting the chain date as the organisation end day ties each node to the date its spec
        // was resolved at.
        quotaAttItemInstance.setOrgEndDay(chainDate);
        quotaAttItemInstance.setAttFileBoId(qtLineDetail.getAttFileBoId());
        quotaAttItemInstance.setAttFileVId(qtLineDetail.getAttFileVid());
        QuotaAttItemValue attItemValue =
                QuotaAttItemValue.builder().attItemInstance(quotaAttItemInstance)
                        .build();

        // The node keeps the algorithm it was built under.
        attItemValue.setMatchedRule(qtCalRule);
        return attItemValue;
    }



    /**
     * 从定额算法中获取透支规则
     *
     * @param qtCalRule    定额算法
     * @param context      定额运行数据
     */
    private static QTOverDraw getOVerDraw(QTCalRule qtCalRule, QuotaContextStd context) {
        // Returns null when the algorithm has no overdraw setting, which makes buildSysItemValue
        // skip both overdraw nodes.
        if (qtCalRule.getOverDraw() == null) {
            return null;
        }
        // The version is picked at the context's chain date, not at the per-version chain date
        // used for the item specs.
        QTOverDraw overDraw = (QTOverDraw) qtCalRule.getOverDraw().getVersionByDate(context.getChainDate());
        return overDraw;
    }


    //获取人员，链日期
    private static Map<Long, LocalDate> getSysChainDate(List<QTLineDetail> qtLineDetails,
                                         QuotaContextStd context) {
        Map<Long, LocalDate> map = new HashMap<>(16);
        for (QTLineDetail qtLineDetail : qtLineDetails) {
            LocalDate date = map.get(qtLineDetail.getAttFileVid());
            Date changeEndDate = qtLineDetail.getCrossEnddate();
            // A detail with no cross end date falls back to the context's chain date; otherwise
            // its cross end date is converted in the context's time zone.
            LocalDate localDate =
                    changeEndDate == null ? context.getChainDate()
                            : WTCDateUtils.toLocalDate(changeEndDate, context.getZoneId());
            // Keeps the latest date per version. Example: if one detail has no cross end date and
            // another of the same version ends two days after the chain date, the later date wins.
            if (date == null) {
                map.put(qtLineDetail.getAttFileVid(), localDate);
            } else {
                if (date.isBefore(localDate)) {
                    map.put(qtLineDetail.getAttFileVid(), localDate);
                }
            }
        }
        return map;
    }

}
