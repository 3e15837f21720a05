/*
 * Rechecks the attendance-file entries already marked legal and makes sure each has quota cycles
 * that overlap the entry's own period. Deduct-chain mode skips the check entirely. An entry fails
 * when it has no type-cycle map, or when none of its parsed cycles overlaps its start and end
 * dates; in that case a cycle parse error is preferred as the message. If archive control for
 * "acqt" is enabled, an entry whose overlapping cycles all end no later than its storage-to date
 * also fails and is flagged as not to be accounted.
 */
package kd.wtc.wtes.business.quota.validator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.wtc.wtp.business.archctrl.ArchiveControlService;
import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtbs.business.util.QTAccountModeHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtes.business.model.attcaltask.AttFileInfo;
import kd.wtc.wtes.business.quota.model.QuotaCycInfo;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * 校验考勤档案是否缺少类别周期限额信息
 */
public class AttQuotaTypeCircleValidator extends AbstractQuotaLineValidator {
    private final Log LOG = LogFactory.getLog(AttQuotaTypeCircleValidator.class);

    @Override
    public void validate() {
        // Only entries whose legal flag is exactly TRUE are rechecked; null or FALSE entries keep
        // whatever earlier validators set.
        List<AttFileInfo> hasCircleAttFileInfoList = attSubject.getAttFileInfoList().stream()
                .filter(attFileInfo -> Boolean.TRUE.equals(attFileInfo.getLegal()))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(hasCircleAttFileInfoList)) {
            return;
        }

        // 如果任务条件选择次日，则无法限定本次生成有效期间
        if (QTAccountModeHelper.isDeductChain(this.getQuotaRequest().getAccountMode())) {
            return;
        }
        // The setting is read once per validation run, not once per entry.
        boolean isEnableCtrl = ArchiveControlService.get().isEnableCtrl("acqt");


        for (AttFileInfo attFileInfo : hasCircleAttFileInfoList) {
            if (CollectionUtils.isEmpty(attFileInfo.getTypeCircleMap())) {
                attFileInfo.setLegal(Boolean.FALSE);
                attFileInfo.setMessage(ResManager.loadKDString("生成有效期间不在此次核算范围内，请重新选择核算时间执行定额核算。", "AttQuotaTypeCircleValidator_0", "wtc-wtes-business"));
                continue;
            }
            // 走到这一步是有限定权益循环项的，如果存在循环周期解析失败，就不在本次算定范围内，返回失败
            Optional<String> errorMsg = getCircleRestVoInitErrorMsg(attFileInfo);
            // 获取本次算定范围内的循环
            List<CircleRestVo> needCalculateCircleRestVos = getCualCircleRestVos(attFileInfo);
            if (WTCCollections.isEmpty(needCalculateCircleRestVos)) {
                attFileInfo.setLegal(Boolean.FALSE);
                String errMsg = errorMsg.isPresent() ? errorMsg.get() : ResManager.loadKDString("生成有效期间均不在此次核算范围内，请重新选择核算时间执行定额核算。", "AttQuotaTypeCircleValidator_1", "wtc-wtes-business");
                attFileInfo.setMessage(errMsg);
                continue;
            }

            if (isEnableCtrl) {
                setStorageToMsg(attFileInfo, needCalculateCircleRestVos);
            }

        }

    }

    /**
     * Returns the first non-empty error message in the map's iteration order; null values are
     * skipped and give no message.
     */
    private Optional<String> getCircleRestVoInitErrorMsg(AttFileInfo attFileInfo) {
        for (Map.Entry<Long, QuotaCycInfo> mapEntry : attFileInfo.getTypeCircleMap().entrySet()) {
            // 走到这一步是有限定权益循环项的，如果不存在权益循环项，错误信息为empty
            if (null == mapEntry.getValue()) {
                continue;
            }

            String errorMsg = mapEntry.getValue().getErrorMsg();
            // 走到这一步是有限定权益循环项的，如果存在循环周期解析失败，错误信息不为empty
            if (WTCStringUtils.isNotEmpty(errorMsg)) {
                return Optional.of(errorMsg);
            }
        }
        return Optional.empty();
    }

    /**
     * 过滤出在此次核算范围内的循环
     */
    private List<CircleRestVo> getCualCircleRestVos(AttFileInfo attFileInfo) {
        List<CircleRestVo> needCalculateCircleRestVos = new ArrayList<>();
        Date startDate = attFileInfo.getStartDate();
        Date endDate = attFileInfo.getEndDate();
        for (Map.Entry<Long, QuotaCycInfo> mapEntry : attFileInfo.getTypeCircleMap().entrySet()) {
            // Cycles from entries that are null, have no rest VOs or carry a parse error are left
            // out, so one bad entry does not block the others.
            if (null == mapEntry.getValue() || CollectionUtils.isEmpty(mapEntry.getValue().getRestVos()) || StringUtils.isNotEmpty(mapEntry.getValue().getErrorMsg())) {
                continue;
            }

            // The overlap test is inclusive: for an entry covering 1–31 Mar, a cycle of 15 Feb–14
            // Mar is kept because it starts on or before 31 Mar and ends on or after 1 Mar.
            List<CircleRestVo> effectCircleRestVos = mapEntry.getValue().getRestVos().stream()
                    .filter(vo -> vo.getStartDate().compareTo(endDate) <= 0 && vo.getEndDate().compareTo(startDate) >= 0
                    ).collect(Collectors.toList());
            if (!WTCCollections.isEmpty(effectCircleRestVos)) {
                needCalculateCircleRestVos.addAll(effectCircleRestVos);
            }
        }
        return needCalculateCircleRestVos;
    }

    private void setStorageToMsg(AttFileInfo attFileInfo, List<CircleRestVo> needCalculateCircleRestVos) {
        Date storageToDate = attFileInfo.getStorageTo();
        // Without a storage-to date the entry keeps its legal status.
        if (storageToDate == null) {
            return;
        }

        // A cycle survives only if its end date, after WTCDateUtils.getZeroDate, is strictly later
        // than the storage-to date.
        needCalculateCircleRestVos = needCalculateCircleRestVos.stream()
                .filter(vo -> WTCDateUtils.getZeroDate(vo.getEndDate()).compareTo(storageToDate) > 0
                ).collect(Collectors.toList());
        if (storageToDate != null && WTCCollections.isEmpty(needCalculateCircleRestVos)) {
            attFileInfo.setLegal(Boolean.FALSE);
            // notAccount is set together with legal FALSE, marking the entry as not to be
            // accounted.
            attFileInfo.setNotAccount(Boolean.TRUE);
            String storageToMsg = ResManager.loadKDString("该人员已封存至{0}，不再刷新定额明细相关值。", "AttQuotaTypeCircleValidator_2", "wtc-wtes-business",
                    WTCDateUtils.date2Str(storageToDate, "yyyy-MM-dd"));
            attFileInfo.setMessage(storageToMsg);
        }
    }

}
