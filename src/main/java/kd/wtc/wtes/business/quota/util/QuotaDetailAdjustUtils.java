/*
 * Pairs quota adjustment records with the system's quota item values, so that each quota detail id
 * maps to the adjustments that apply to it. matchQTDetailAdjusts splits the adjustments by source
 * code: manual grant, BO settlement and current-period generation. It indexes the first two by
 * quota detail id and the generated ones by a composite key, then runs one matcher per source over
 * the item values of that same source. All matchers write into the caller's map, and because put
 * replaces, a later pass wins when two passes hit the same detail id.
 */
package kd.wtc.wtes.business.quota.util;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtes.business.model.quotacal.detailadjust.QTAdjustDetailInfo;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTGenConfig;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTGenTypeEnum;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;
import kd.wtc.wtes.business.quota.model.QuotaDetailType;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

public class QuotaDetailAdjustUtils {

    /**
     * @description: 调整明细与系统明细之间的匹配
     */
    public static <T extends QTAdjustDetailInfo> void matchQtDetailAdjust(
            Map<Long, List<T>> matchQTDetailAdjusts,
            List<T> allQTDetailAdjusts, List<QuotaAttItemValue> quotaAttItemValueStds,
            List<QTLineDetail> qtDetails) {
        // If the map is null or any input list is empty, nothing is matched and the caller's map
        // stays as it was.
        if (matchQTDetailAdjusts == null || WTCCollections.isEmpty(allQTDetailAdjusts)
                || WTCCollections.isEmpty(quotaAttItemValueStds) || WTCCollections.isEmpty(
                qtDetails)) {
            return;
        }
        // Adjustment sources are compared as code strings, while item values below carry the enum
        // itself; adjustments with any other source fall out of all three lists.
        List<T> manuals = allQTDetailAdjusts.stream().filter(
                adjust -> QuotaDetailType.MANUAL_GIVE.getCode().equals(adjust.getSource())).collect(
                Collectors.toList());
        List<T> boSettlements = allQTDetailAdjusts.stream().filter(
                adjust -> QuotaDetailType.BO_SETTLEMENT.getCode().equals(adjust.getSource()))
                .collect(Collectors.toList());
        List<T> sysLists = allQTDetailAdjusts.stream().filter(
                        adjust -> QuotaDetailType.CUR_PERIOD_GEN.getCode().equals(adjust.getSource()))
                .collect(Collectors.toList());
        Map<Long, List<T>> manualMap = manuals.stream()
                .collect(Collectors.groupingBy(QTAdjustDetailInfo::getQtDetailId));
        Map<Long, List<T>> settlementMap = boSettlements.stream()
                .collect(Collectors.groupingBy(QTAdjustDetailInfo::getQtDetailId));
        // Generated adjustments are keyed by file, type, cycle and period, e.g. file 7, type 3,
        // cycle 5, period 2 gives "7_3_5_2"; sysDetailMatch rebuilds the same shape from each item
        // value.
        Map<String, List<T>> sysMap = sysLists.stream().collect(
                Collectors.groupingBy(adjust -> groupByKey(adjust),
                        Collectors.toList()));
        // Order matters only on a shared detail id: manual, then settlement, then generated, each
        // put replacing the earlier list.
        if(!WTCCollections.isEmpty(manualMap)) {
            manualDetailMatch(matchQTDetailAdjusts, manualMap, quotaAttItemValueStds);
        }
        if(!WTCCollections.isEmpty(settlementMap)) {
            settlementDetailMatch(matchQTDetailAdjusts, settlementMap, quotaAttItemValueStds);
        }
        if(!WTCCollections.isEmpty(sysMap)) {
            sysDetailMatch(matchQTDetailAdjusts, sysMap, quotaAttItemValueStds, qtDetails);
        }
    }

    /**
     * @description: 人工明细与系统额度明细的匹配
     */
    private static <T extends QTAdjustDetailInfo> void manualDetailMatch(
            Map<Long, List<T>> matchQTDetailAdjusts, Map<Long, List<T>> manualMap,
            List<QuotaAttItemValue> quotaAttItemValueStds) {
        // Only item values whose instance came from a manual grant are considered; their own quota
        // detail id is the lookup key into manualMap.
        List<QuotaAttItemValue> manualAttItemValueStds = quotaAttItemValueStds.stream()
                .filter(std -> QuotaDetailType.MANUAL_GIVE == std.getAttItemInstance().getSource())
                .collect(Collectors.toList());
        for (QuotaAttItemValue attItemValueStd : manualAttItemValueStds) {
            Long qtLineDetailId = attItemValueStd.getAttItemInstance().getQtDetailId();
            List<T> qtDetailAdjusts = manualMap.get(qtLineDetailId);
            if (!WTCCollections.isEmpty(qtDetailAdjusts)) {
                // The grouped list is stored as is; an id with no manual adjustments leaves any
                // existing entry untouched.
                matchQTDetailAdjusts.put(qtLineDetailId, qtDetailAdjusts);
            }
        }
    }

    /**
     * @description: 结转明细与系统额度明细的匹配
     */
    private static <T extends QTAdjustDetailInfo> void settlementDetailMatch(
            Map<Long, List<T>> matchQTDetailAdjusts, Map<Long, List<T>> settlementMap,
            List<QuotaAttItemValue> quotaAttItemValueStds) {
        // Same scheme as the manual pass, restricted to settlement-sourced item values and looked
        // up in settlementMap.
        List<QuotaAttItemValue> manualAttItemValueStds = quotaAttItemValueStds.stream()
                .filter(
                        std -> QuotaDetailType.BO_SETTLEMENT == std.getAttItemInstance().getSource()
                ).collect(Collectors.toList());
        for (QuotaAttItemValue attItemValueStd : manualAttItemValueStds) {
            Long qtLineDetailId = attItemValueStd.getAttItemInstance().getQtDetailId();
            List<T> qtDetailAdjusts = settlementMap.get(qtLineDetailId);
            if (!WTCCollections.isEmpty(qtDetailAdjusts)) {
                matchQTDetailAdjusts.put(qtLineDetailId, qtDetailAdjusts);
            }
        }
    }

    /**
     * @description: 系统明细与系统明细之间的匹配
     */
    private static <T extends QTAdjustDetailInfo> void sysDetailMatch(
            Map<Long, List<T>> matchQTDetailAdjusts, Map<String, List<T>> sysyMap,
            List<QuotaAttItemValue> quotaAttItemValueStds,
            List<QTLineDetail> qtDetails) {
        if (WTCCollections.isEmpty(quotaAttItemValueStds)) {
            return;
        }
        List<QuotaAttItemValue> sysAttItemValueStds = quotaAttItemValueStds.stream()
                .filter(
                        std -> QuotaDetailType.CUR_PERIOD_GEN == std.getAttItemInstance().getSource()
                ).collect(Collectors.toList());
        for (QuotaAttItemValue attItemValueStd : sysAttItemValueStds) {
            // The matched rule must be a QTCalRule; its generation config is taken in the version
            // valid on the instance's org end day, which decides below whether generation is
            // dynamic.
            QTCalRule matchedRule = (QTCalRule) attItemValueStd.getMatchedRule();
            QTGenConfig qtGenConfig = (QTGenConfig) matchedRule.getGenConfig()
                    .getVersionByDate(
                            attItemValueStd.getAttItemInstance().getOrgEndDay());
            String key = getKey(attItemValueStd.getAttItemInstance());
            Long qtLineDetailId = attItemValueStd.getAttItemInstance().getQtDetailId();
            // Linear search for the line detail whose bid equals the instance's detail id; without
            // one the instance is skipped, since the file id for the key comes from it.
            QTLineDetail qtLineDetail = qtDetails.stream()
                    .filter(qt -> qt.getBid() == qtLineDetailId)
                    .findFirst().orElse(null);
            if (qtLineDetail == null) {
                continue;
            }
            // Prefixing the detail's file id gives the groupByKey layout, e.g. "3_5_2" on file 7
            // becomes "7_3_5_2".
            key = qtLineDetail.getAttFileBoId() + "_" + key;
            List<T> qtDetailAdjusts = sysyMap.get(key);
            if (WTCCollections.isEmpty(qtDetailAdjusts)) {
                continue;
            }
            // 动态生成时，只保留与当前明细id一致的调整
            if (QTGenTypeEnum.GEN_DYNAMIC == qtGenConfig.getQtType().getqTGenTypeEnum()) {
                qtDetailAdjusts = qtDetailAdjusts.stream()
                        .filter(qt -> qtLineDetail.getBid() == qt.getQtDetailId())
                        .collect(Collectors.toList());
            }
            if (WTCCollections.isEmpty(qtDetailAdjusts)) {
                continue;
            }
            // The key-matched adjustments are kept as they are; only dynamic generation above
            // narrows them to this detail's bid.
            matchQTDetailAdjusts.put(qtLineDetailId, qtDetailAdjusts);
        }
    }

    /**
     * Must stay in step with getKey plus the file prefix, or no generated adjustment can match.
     */
    private static <T extends QTAdjustDetailInfo> String groupByKey(T adjust) {
        return adjust.getAttFileBoId() + "_" + adjust.getQttype() + "_" + adjust.getPeriodCircle() + "_" + adjust.getPeriodNum();
    }

    /**
     * Same key without the file part; the caller adds the file id taken from the line detail.
     */
    private static String getKey(QuotaAttItemInstance attItemValue) {
        return attItemValue.getQttypeId() + "_" + attItemValue.getPeriodcircleId() + "_" + attItemValue.getPeriodNum();
    }
}
