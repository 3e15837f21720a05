/*
 * Parental-leave version of the fixed-grant hooks, with grant records kept per attendance file,
 * child and quota type. Before the standard grant, it returns null when the condition fails and no
 * earlier details exist; otherwise it asks ParentalLeaveQuotaService for the amount. After the
 * grant, it rebuilds draft records for the current child's later periods. After details are
 * generated, it writes each detail's status back as a published or invalid record. Both
 * after-hooks read a ParentalLeaveGrantRecordTable from the context's init params and finish by
 * moving its pending deletes, dirty records and invalid ids into the file's QTRuntime.
 */
package kd.wtc.wtes.business.quota.executor.generate;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtbs.business.model.attendperson.FertilityInfo;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.rlqt.AttRecordDetailHolder;
import kd.wtc.wtes.business.model.rlqt.ParentalLeaveGrantRecordTable;
import kd.wtc.wtes.business.model.rlqt.QTGenConfigEntry;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtes.business.quota.model.GenDetailParam;
import kd.wtc.wtes.business.quota.model.QuotaCycInfo;
import kd.wtc.wtes.business.quota.model.QuotaRunTimeCache;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtes.business.quota.util.QTConditionsUtils;
import kd.wtc.wtes.business.quota.util.QuotaContextUtil;
import kd.wtc.wtp.business.cumulate.trading.QTRuntime;
import kd.wtc.wtp.business.cumulate.trading.model.ParentalLeaveGrantRecord;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/**
 * 育儿假定额发放 拦截器
 *
 */
public class ParentalLeaveGenByFixInterceptor implements GenByFixInterceptor {

    private static final Log LOG = LogFactory.getLog(ParentalLeaveGenByFixInterceptor.class);

    @Override
    public BigDecimal beforeGenByFix(GenDetailParam param, BigDecimal value, Date changeStartDay, Date endDay) {
        // 若条件不匹配且无历史明细，则直接返回
        List<QTLineDetail> qtLineDetailPols = param.getExistLineDetails();
        // A null return means nothing is granted; if earlier details exist, the service is still
        // called even when the condition no longer matches.
        if (!param.isConditionMatched() && WTCCollections.isEmpty(qtLineDetailPols)) {
            return null;
        }
        // 计算育儿假额度
        BigDecimal plQuota = ParentalLeaveQuotaService.getInstance().calcParentalLeaveQuota(value, param);
        // Whatever the service returns, null included, goes back to the caller as the grant value.
        return plQuota;
    }

    @Override
    public void afterGenByFix(GenDetailParam param, List<QuotaAttItemValue> result) {
        QuotaContextStd contextstd = param.getContext();
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(contextstd);
        // Records are keyed on the attendance file, so without one there are no drafts and no
        // runtime flush.
        if (attFileModel == null) {
            return;
        }
        long attFileBoId = attFileModel.getBid();
        FertilityInfo birthInfo = ParentalLeaveQuotaService.getInstance().getCurrCalFertilityInfo(contextstd);
        if (birthInfo == null || birthInfo.getId() == null) {
            return;
        }
        long birthInfoId = birthInfo.getId();
        // Index of the period being calculated now; the draft rebuild only creates records for
        // periods after it.
        int currentPeriodNum = contextstd.getCircleRestVo().getIndex();
        ParentalLeaveGrantRecordTable grantRecordTable = (ParentalLeaveGrantRecordTable) contextstd.getInitParam("QT_PL_GRANT_RECORD");
        if (grantRecordTable == null) {
            return;
        }
        // Starts at the current index so that, when no records are stored, the rebuild condition
        // below holds.
        int maxPublished = contextstd.getCircleRestVo().getIndex();
        List<ParentalLeaveGrantRecord> existingRecords = grantRecordTable.getByFileBoIdAndBirthInfoId(attFileBoId, birthInfoId, contextstd.getQuotaTypeId());
        if (WTCCollections.isNotEmpty(existingRecords)) {
            // Highest period number among published records only, or 0 if none are published; for
            // example, published periods 1 and 3 plus a draft at 5 give 3, so drafts are rebuilt
            // for a current index of 3 or more but not for 2.
            maxPublished = getMaxPublishedPeriodNum(existingRecords);
        }
        // 当前期间号 >= 已发放最大期间号时 才需要更新草稿记录数据
        if (currentPeriodNum >= maxPublished) {
            // Every draft for this file, child and quota type is dropped first, so periods that no
            // longer qualify lose their drafts rather than keep stale ones.
            grantRecordTable.deleteAllDraft(attFileBoId, birthInfoId, contextstd.getQuotaTypeId());
            // 正常流程，重建草稿数据
            if (result != null) {
                // A null result skips the rebuild, but the drafts deleted above stay deleted and
                // the deletion is still flushed.
                rebuildDraftRecords(param, birthInfo, grantRecordTable);
            }
        }
        // 把育儿假相关的变更数据刷进 QTRuntime 对象中
        flushPLGrantToRuntime(contextstd, grantRecordTable);
    }

    /**
     * 重建草稿记录
     */
    private void rebuildDraftRecords(GenDetailParam param, FertilityInfo birthInfo, ParentalLeaveGrantRecordTable table) {
        QuotaContextStd contextstd = param.getContext();
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(contextstd);
        int currentPeriodNum = contextstd.getCircleRestVo().getIndex();
        // 获取该子女的所有期间
        List<CircleRestVo> allPeriods = getAllPeriodsForBirthInfo(param, birthInfo);
        // A missing holder, cycle entry or child sub-cycle all lead here with an empty list, so no
        // drafts are written.
        if (WTCCollections.isEmpty(allPeriods)) {
            return;
        }
        for (CircleRestVo period : allPeriods) {
            // The loop stops at the first period whose start is later than the file's end date;
            // any periods listed after it are never examined.
            if (attFileModel.getEndDateTime().before(period.getStartDate())) {
                break; // 超出档案结束日期时直接退出，不再计算
            }
            // 已经发放过的期间则跳过本次循环
            if (period.getIndex() <= currentPeriodNum) {
                // Only periods after the current one get drafts; at current index 4, periods 1 to
                // 4 are skipped and 5 onward are considered.
                continue;
            }
            // 判断 生成条件是否匹配
            if (!isNeedGen(param, birthInfo, period.getStartDate())) {
                // Periods that fail the age-adjusted condition are skipped, which can leave gaps
                // in the draft sequence.
                continue;
            }
            // 构造草稿记录
            ParentalLeaveGrantRecord draftRecord = buildRecord(param.getContext(), birthInfo, period.getIndex(), period);
            // 草稿记录
            draftRecord.setStatus("draft");
            // A draft is not yet linked to any generated detail, which keeps it out of the
            // detail-id lookup in afterGenDetail.
            draftRecord.setLineDetailId(null);
            // Stored by child id and period number.
            table.upsertByPeriodNum(birthInfo.getId(), period.getIndex(), draftRecord);
        }
    }

    /**
     * 构造发放记录
     */
    private ParentalLeaveGrantRecord buildRecord(QuotaContextStd contextstd, FertilityInfo birthInfo, int periodNum, CircleRestVo circleRestVo) {
        // Assumes an attendance file exists; every caller reaches this point only after
        // afterGenByFix has checked for it.
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(contextstd);
        ParentalLeaveGrantRecord record = new ParentalLeaveGrantRecord();
        record.setAttFileBoId(attFileModel.getBid());
        record.setEmployeeId(contextstd.getAttPersonId());
        record.setBirthInfoId(birthInfo.getId());
        // A missing children number is recorded as 1.
        record.setChildCount(birthInfo.getChildrenNumber() != null ? birthInfo.getChildrenNumber() : 1);
        record.setBirthDate(birthInfo.getBirthday());
        record.setPeriodNum(periodNum);
        record.setQtTypeId(contextstd.getQuotaTypeId());
        // 利用 CircleRestVo 设置开始日期和结束日期
        record.setGenStartDate(circleRestVo.getStartDate());
        record.setGenEndDate(circleRestVo.getEndDate());
        return record;
    }

    /**
     * 获取指定 birthInfo 的所有期间
     *
     * 直接从 QuotaCycInfo 中获取 CircleRestVo
     */
    private List<CircleRestVo> getAllPeriodsForBirthInfo(GenDetailParam param, FertilityInfo birthInfo) {
        QuotaContextStd contextstd = param.getContext();
        // 从 AttRecordDetailHolder 获取 QuotaCycInfo（带有 extraDimensionKey）
        AttRecordDetailHolder detailHolder = (AttRecordDetailHolder) contextstd.getInitParam("QT_ATT_RECORD_DETAIL");
        if (detailHolder == null || detailHolder.getCycSetMap() == null) {
            return Collections.emptyList();
        }
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(contextstd);
        if (attFileModel == null) {
            return Collections.emptyList();
        }
        // For example, file 1001 with quota type 7 gives the key 1001_7.
        String mapKey = attFileModel.getBid() + "_" + contextstd.getQuotaTypeId();
        QuotaCycInfo container = (QuotaCycInfo) detailHolder.getCycSetMap().get(mapKey);
        // Only a composite entry carries per-child sub-cycles; a plain entry yields no periods.
        if (container == null || !container.isComposite()) {
            return Collections.emptyList();
        }
        // Children are matched by comparing the child id as text with each sub-cycle's extra
        // dimension key, and the first match wins.
        String birthInfoIdStr = String.valueOf(birthInfo.getId());
        for (QuotaCycInfo child : container.getChildCycInfos()) {
            if (birthInfoIdStr.equals(child.getExtraDimensionKey())) {
                // Returns the sub-cycle's own list without copying it; a null period list becomes
                // an empty one.
                return child.getRestVos() != null ? child.getRestVos() : Collections.emptyList();
            }
        }
        return Collections.emptyList();
    }

    /**
     * Draft and invalid records are ignored; a list with no published record gives 0.
     */
    private int getMaxPublishedPeriodNum(List<ParentalLeaveGrantRecord> records) {
        int max = 0;
        for (ParentalLeaveGrantRecord record : records) {
            if ("published".equals(record.getStatus()) && record.getPeriodNum() > max) {
                max = record.getPeriodNum();
            }
        }
        return max;
    }

    /**
     * 将育儿假相关新数据刷到 QTRunTime 对象中
     *
     */
    private void flushPLGrantToRuntime(QuotaContextStd contextstd, ParentalLeaveGrantRecordTable grantRecordTable) {
        // With nothing pending, the cache lookup is skipped entirely.
        if (grantRecordTable.getDirtyBirthInfoRecords().isEmpty()
                && grantRecordTable.getDeletedRecordIds().isEmpty()
                && grantRecordTable.getPendingInvalidRecordIds().isEmpty()) {
            return;
        }
        // 获取 QTRunTimeCache 从上下文获取
        QuotaRunTimeCache quotaRunTimeCache = (QuotaRunTimeCache) contextstd.getInitParam("QT_RUN_TIME_CACHE");
        if (quotaRunTimeCache == null) {
            return;
        }
        // 获取对应的 QTRuntime
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(contextstd);
        if (attFileModel == null) {
            return;
        }
        // There is one QTRuntime per attendance file id, and it receives this file's changes.
        QTRuntime runtime = quotaRunTimeCache.getRunTimeByAttFileBoId(attFileModel.getBid());
        // 1. delete ids
        if (!grantRecordTable.getDeletedRecordIds().isEmpty()) {
            // The ids are copied into a new set before the table's collection is cleared, so the
            // runtime keeps them after the clear.
            runtime.addPLGrantDeleteIds(new HashSet<>(grantRecordTable.getDeletedRecordIds()));
            grantRecordTable.getDeletedRecordIds().clear();
        }
        // 2. dirty records
        if (!grantRecordTable.getDirtyBirthInfoRecords().isEmpty()) {
            // Copied into a new list for the same reason before the dirty records are cleared.
            runtime.flushPLGrantRecords(attFileModel.getBid(), new ArrayList<>(grantRecordTable.getDirtyBirthInfoRecords()));
            grantRecordTable.getDirtyBirthInfoRecords().clear();
        }
        // 3. invalid ids
        if (!grantRecordTable.getPendingInvalidRecordIds().isEmpty()) {
            // This collection is handed over directly, unlike the two copies above.
            runtime.addPLGrantInvalidIds(grantRecordTable.getPendingInvalidRecordIds());
            grantRecordTable.getPendingInvalidRecords().clear();
        }
    }

    /**
     * 判断 条件是否满足 需要替换条件条目，子女年龄
     *
     */
    private boolean isNeedGen(GenDetailParam param, FertilityInfo birthInfo, Date calueDate) {
        QTGenConfigEntry qtGenConfigEntry = param.getGenConfigEntry();
        // Without a generation entry, the period gets no draft.
        if (qtGenConfigEntry == null) {
            return false;
        }
        // 获取生成条目配置关联的发放条件
        RuleConditionInfo ruleConditionInfo = qtGenConfigEntry.getReplaceConditionInfo();
        if (ruleConditionInfo == null) {
            // Without a replace condition, every period qualifies.
            return true;
        }
        // 获取 接口方法入参 条件取值Map
        Map<String, Object> paramMap = param.getConditionParamMap();
        if (paramMap == null || paramMap.isEmpty()) {
            // A missing or empty value map fails the check instead of evaluating the condition
            // with no inputs.
            return false;
        }
        // The code works on a copy so that one period's age does not leak into the shared
        // parameter map on later loop iterations.
        Map<String, Object> endParamMap = new HashMap<>(paramMap);
        // 获取出生日期（孩子的年龄）
        Date birthDate = birthInfo.getBirthday();
        if (birthDate != null) {
            // 按期间开始日期计算子女年龄作为条件参数
            int endAge = QTConditionsUtils.calculateAge(birthDate, calueDate);
            // The computed age overwrites anything the caller put under this key; if there is no
            // birthday, the caller's value, if any, stays in place.
            endParamMap.put("CT_1300_S.3506_S", endAge);
        }
        return QTConditionsUtils.checkLimitConditions(ruleConditionInfo, endParamMap);
    }

    @Override
    public void afterGenDetail(QuotaContextStd contextStd, List<QTLineDetail> qtLineDetails) {
        // No generated details means no status sync and no flush.
        if (WTCCollections.isEmpty(qtLineDetails)) {
            return;
        }
        ParentalLeaveGrantRecordTable grantRecordTable = (ParentalLeaveGrantRecordTable) contextStd.getInitParam("QT_PL_GRANT_RECORD");
        if (grantRecordTable == null) {
            return;
        }
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(contextStd);
        if (attFileModel == null) {
            return;
        }
        long attFileBoId = attFileModel.getBid();
        FertilityInfo birthInfo = ParentalLeaveQuotaService.getInstance().getCurrCalFertilityInfo(contextStd);
        if (birthInfo == null || birthInfo.getId() == null) {
            return;
        }
        long birthInfoId = birthInfo.getId();
        // Every detail gets the same description, built from the child's birthday in the user's
        // date format.
        String dateStr = WTCDateUtils.date2Str(birthInfo.getBirthday(), WTCInteDateUtil.getUserDateFormat());
        String desc = ResManager.loadKDString("小孩出生日期：%s", "ParentalLeaveGenByFixInterceptor_0", "wtc-wtes-business", dateStr);
        List<ParentalLeaveGrantRecord> existingRecords = grantRecordTable.getByFileBoIdAndBirthInfoId(attFileBoId, birthInfoId, contextStd.getQuotaTypeId());
        // Indexes existing records by their linked detail id; drafts, whose link was set to null,
        // are left out and so are not updated in this loop.
        Map<Long, ParentalLeaveGrantRecord> recordByDetailId = new HashMap<>(existingRecords.size());
        for (ParentalLeaveGrantRecord record : existingRecords) {
            if (record.getLineDetailId() != null) {
                recordByDetailId.put(record.getLineDetailId(), record);
            }
        }

        for (QTLineDetail detail : qtLineDetails) {
            long detailId = detail.getId();
            // 明细备注记录子女出生日期
            detail.setDescription(desc);
            // The status is derived from each detail's business status, so every generated detail
            // produces or refreshes a record.
            String newStatus = resolveRecordStatus(detail.getBusstatus());
            ParentalLeaveGrantRecord record = recordByDetailId.get(detailId);
            if (record != null) {
                record.setStatus(newStatus);
                record.setBirthDate(birthInfo.getBirthday());
                // A null children number falls back to 1, as in buildRecordFromDetail.
                record.setChildCount(birthInfo.getChildrenNumber() != null ? birthInfo.getChildrenNumber() : 1);
                record.setGenEndDate(detail.getGenEndDate());
                record.setGenStartDate(detail.getGenStartDate());
                record.setPeriodNum(detail.getPeriodNum());
            } else {
                // 保底，无对应记录时根据明细直接构造记录
                record = buildRecordFromDetail(contextStd, birthInfo, detail, newStatus);
            }
            // Stored under the detail's period number, which a matched record also receives above.
            grantRecordTable.upsertByPeriodNum(birthInfoId, detail.getPeriodNum(), record);
        }

        // Flushes again so these status changes reach the runtime within the same call.
        flushPLGrantToRuntime(contextStd, grantRecordTable);
    }

    private String resolveRecordStatus(String busstatus) {
        // A business status of 1 or 2 becomes invalid; any other value, null included, becomes
        // published.
        if ("1".equals(busstatus) || "2".equals(busstatus)) {
            return "invalid";
        }
        return "published";
    }

    /**
     * 根据明细构造 ParentalLeaveGrantRecord 对象
     */
    private ParentalLeaveGrantRecord buildRecordFromDetail(QuotaContextStd contextStd, FertilityInfo birthInfo, QTLineDetail detail, String status) {
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(contextStd);
        ParentalLeaveGrantRecord record = new ParentalLeaveGrantRecord();
        record.setAttFileBoId(attFileModel.getBid());
        record.setEmployeeId(contextStd.getAttPersonId());
        record.setBirthInfoId(birthInfo.getId());
        // A null children number falls back to 1, as in buildRecord.
        record.setChildCount(birthInfo.getChildrenNumber() != null ? birthInfo.getChildrenNumber() : 1);
        record.setBirthDate(birthInfo.getBirthday());
        record.setPeriodNum(detail.getPeriodNum());
        record.setQtTypeId(contextStd.getQuotaTypeId());
        record.setGenStartDate(detail.getGenStartDate());
        record.setGenEndDate(detail.getGenEndDate());
        // Links the record to the detail's id and stores the status the caller resolved.
        record.setLineDetailId(detail.getId());
        record.setStatus(status);
        return record;
    }
}
