/*
 * Matches quota line details from an earlier calculation (old) to the details produced now
 * (current), so a recalculation reuses existing records. sysMatchDetail picks one unmatched old
 * detail for a single change. matchSysDetailByChangeOrder pairs lists by cross start date and
 * writes the old bids back into attendance item instances and the generation config. It also swaps
 * matched old details into the current list and appends the unmatched old ones with fresh ids,
 * status "2" and item values built for them. matchDyDetail picks or creates the detail for one
 * condition of a generation config, and matched details are mutated in place.
 */
package kd.wtc.wtes.business.quota.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTGenConfig;
import kd.wtc.wtes.business.model.rlqt.QTGenConfigEntry;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTGenTypeEnum;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtes.business.quota.model.BuildStarAttItemParam;
import kd.wtc.wtes.business.quota.model.SysDetailMatchParam;
import kd.wtc.wtes.business.quota.service.QuotaAttItemInstanceService;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/**
 * @description: 额度明细匹配工具类
 */
public class QuotaDetailMatchUtil {

    /**
     * 一对一匹配明细
     * @param oldDetails 需要匹配的老数据列表 （计算总额所需明细列表）
     * @param curDetails 已经匹配的数据列表 （最大明细数量的列表）
     * @return 一对一匹配的明细
     */
    public static QTLineDetail sysMatchDetail(Date changestart, List<QTLineDetail> oldDetails,List<QTLineDetail> curDetails) {

        // A null current list counts as empty, so every old detail is then a candidate.
        curDetails = curDetails == null ? Collections.emptyList() : curDetails;

        // 过滤掉匹配上的数据, 得到没有匹配上的明细
        Set<Long> curDetailIds = curDetails.stream().map(QTLineDetail::getBid).collect(Collectors.toSet());
        // Old details whose bid already appears among the current ones are excluded; with no
        // candidates left the result is null, which the existing comment treats as a new detail.
        List<QTLineDetail> noMatchDetails = oldDetails.stream().filter(detail -> !curDetailIds.contains(detail.getBid()))
                .collect(Collectors.toList());

        // 如果没有，这里是个新增 不用匹配，直接返回
        if(WTCCollections.isEmpty(noMatchDetails)) {
            return null;
        }

        // 存在改动, 需要根据改动生效日期去匹配对应的数据
        if(changestart != null) {
            // With a change date an exact cross start date match wins, else the first undated
            // candidate, else null, with no fallback to other dated candidates.
            QTLineDetail matchDetail = matchByChangeStartEqual(changestart, noMatchDetails);
            if(matchDetail != null) {
                return resetMatchDetailStatus(matchDetail);
            }

            // 没有匹配到，则优先获取没有跨账套结转日期的数据
            matchDetail = noMatchDetails.stream().filter(detail -> detail.getCrossStartdate() == null)
                    .findFirst().orElse(null);
            if(matchDetail != null) {
                return resetMatchDetailStatus(matchDetail);
            }
            return null;
        }

        // 优先获取没有跨账套结转日期的数据
        QTLineDetail matchDetail = noMatchDetails.stream().filter(detail -> detail.getCrossStartdate() == null)
                .findFirst().orElse(null);
        if(matchDetail != null) {
            return resetMatchDetailStatus(matchDetail);
        }

        // 从有跨账套结转日期的数据中, 获取最近的结转日期
        matchDetail = noMatchDetails.stream().filter(detail -> detail.getCrossStartdate() != null)
                .min(Comparator.comparing(QTLineDetail::getCrossStartdate)).orElse(null);

        return resetMatchDetailStatus(matchDetail);
    }



    /**
     * If nothing matches, replaceOldDetail returns the param's own current list, which then
     * receives the appended details, so it must be mutable; the param's item value list is
     * extended too.
     */
    public static List<QTLineDetail> matchSysDetailByChangeOrder(SysDetailMatchParam param, QuotaContextStd contextstd) {
        List<QTLineDetail> oldDetails = param.getOldDetails();
        List<QTLineDetail> curDetails = param.getCurDetails();
        if (WTCCollections.isEmpty(oldDetails) || WTCCollections.isEmpty(curDetails)) {
            // 如果已有列表或者变更后列表为空，直接返回空列表
            return Collections.emptyList();
        }
        // 提取变更后有匹配的crossStartdate并去重
        List<Long> oldIds = oldDetails.stream().map(QTLineDetail::getBid).collect(Collectors.toList());
        // Cross start dates of current details whose bid also occurs among the old ones,
        // deduplicated and ascending, become the window boundaries.
        List<Date> haveMatchCgeStartDays = curDetails.stream()
                .filter(detail -> oldIds.contains(detail.getBid()))
                .map(QTLineDetail::getCrossStartdate)
                .filter(Objects::nonNull)
                .distinct()
                .sorted()
                .collect(Collectors.toList());
        List<QTLineDetail> matchDetails = new ArrayList<>(curDetails.size());
        // Details without a cross start date are dropped here and never take part in ordered
        // matching.
        List<QTLineDetail> filteredOldDetails = filterAndSortByCrossStartdate(oldDetails);
        List<QTLineDetail> filteredCurDetails = filterAndSortByCrossStartdate(curDetails);
        // With no boundaries the whole dated lists are paired in order and the loop below does
        // nothing.
        if (WTCCollections.isEmpty(haveMatchCgeStartDays)) {
            // 没有已匹配的结转日期时，整体按顺序匹配
            List<QTLineDetail> updateDetails = matchDetails(filteredOldDetails, filteredCurDetails);
            if(WTCCollections.isNotEmpty(updateDetails)){
                matchDetails.addAll(updateDetails);
            }
        }
        // 遍历有匹配的crossStartdate
        for (int i = 0; i < haveMatchCgeStartDays.size(); i++) {
            Date currentChangeStart = haveMatchCgeStartDays.get(i);
            // Each window runs from one boundary to the next, the last one open-ended; with
            // boundaries d1 < d2 the windows are (d1, d2) and (d2, ∞), so details dated on or
            // before d1 fall into none.
            Date nextChangeStart = i < haveMatchCgeStartDays.size() - 1 ? haveMatchCgeStartDays.get(i + 1) : null;
            // 过滤得到当前changestartdate到下一个changestartdate之间的所有数据
            List<QTLineDetail> oldStartQueue = filteredOldDetails.stream()
                    .filter(detail -> isInRange(detail.getCrossStartdate(), currentChangeStart, nextChangeStart))
                    .collect(Collectors.toList());
            List<QTLineDetail> curStartQueue = filteredCurDetails.stream()
                    .filter(detail -> isInRange(detail.getCrossStartdate(), currentChangeStart, nextChangeStart))
                    .collect(Collectors.toList());
            // 按顺序一对一匹配数据
            List<QTLineDetail> updateDetails = matchDetails(oldStartQueue, curStartQueue);
            if(WTCCollections.isNotEmpty(updateDetails)){
                matchDetails.addAll(updateDetails);
            }
        }
        // 按id建立匹配明细映射，并回写到考勤项目值
        Map<Long, QTLineDetail> updateDetailMap = matchDetails.stream().collect(
                Collectors.toMap(QTLineDetail::getId, detail -> detail, (existing, replacement) -> existing));
        updateAttItemValues(updateDetailMap, param.getAttItemValues(), param.getGenConfig());
        // 对变更后的明细列表做替换
        curDetails = replaceOldDetail(curDetails, updateDetailMap);
        QTCalRule qtCalRule = param.getQtCalRule();
        QTGenConfig genConfig = param.getGenConfig();
        // 处理未匹配数据，置为作废
        List<QTLineDetail> unmatchedDetails = handleUnmatchedDetails(oldDetails, curDetails, contextstd, genConfig);
        if (WTCCollections.isNotEmpty(unmatchedDetails)) {
            curDetails.addAll(unmatchedDetails);
            // 生成未匹配的明细值
            List<QuotaAttItemValue> unmatchAttItemValues = unmatchedDetails.stream().map(
                    detail -> BuildStarAttItemParam.builder()
                            .detail(detail)
                            .genConfig(genConfig)
                            .qtCalRule(qtCalRule)
                            .attItemId(genConfig.getQtGenConfigEntries().get(0).getResultAttItem())
                            .orgEndLocal(contextstd.getChainDate())
                            .build()).map(starAttItemParam -> QuotaAttItemInstanceService.getInstance().buildStarAttItemInstance(starAttItemParam, contextstd)).collect(Collectors.toList());
            param.getAttItemValues().addAll(unmatchAttItemValues);
        }
        return curDetails;
    }

    private static List<QTLineDetail> filterAndSortByCrossStartdate(List<QTLineDetail> details) {
        return details.stream()
                .filter(detail -> detail.getCrossStartdate() != null)
                .sorted(Comparator.comparing(QTLineDetail::getCrossStartdate))
                .collect(Collectors.toList());
    }

    private static boolean isInRange(Date date, Date start, Date end) {
        // Both bounds are exclusive and a null end means no upper bound; date must be non-null,
        // which callers ensure by filtering first.
        return date.after(start) && (end == null || date.before(end));
    }

    /**
     * Pairs by position: the i-th current detail with the i-th old one; extra current details get
     * no partner and extra old ones are left for handleUnmatchedDetails, e.g. 3 old and 2 current
     * yield 2 updated old details.
     */
    private static List<QTLineDetail> matchDetails(List<QTLineDetail> oldStartQueue, List<QTLineDetail> curStartQueue) {
        if (WTCCollections.isEmpty(oldStartQueue) || WTCCollections.isEmpty(curStartQueue)) {
            return Collections.emptyList();
        }
        List<QTLineDetail> updateDetails = new ArrayList<>(curStartQueue.size());
        for (int i = 0; i < curStartQueue.size(); i++) {
            QTLineDetail detail = curStartQueue.get(i);
            if ( i < oldStartQueue.size()) {
                // 匹配到了，需要用旧数据绑定新数据数据的bid
                QTLineDetail matchDetail = oldStartQueue.get(i);
                // The old detail object is reused: its original id is remembered and old
                // references handled before its id becomes the current detail's bid and its
                // business fields are copied from the current detail.
                matchDetail.rememberOriginalId();
                QuotaDetailClearUtils.rememberOldReferAndClearNoGenValue(matchDetail);
                matchDetail.setId(detail.getBid());
                matchDetail.setEmployeeId(detail.getEmployeeId());
                matchDetail.setAttFileBoId(detail.getAttFileBoId());
                matchDetail.setOrgId(detail.getOrgId());
                matchDetail.setAttFileVid(detail.getAttFileVid());
                matchDetail.setQtTypeId(detail.getQtTypeId());
                matchDetail.setpCycleId(detail.getpCycleId());
                matchDetail.setPeriodNum(detail.getPeriodNum());
                matchDetail.setSource(detail.getSource());
                matchDetail.setGenStartDate(detail.getGenStartDate());
                matchDetail.setGenEndDate(detail.getGenEndDate());
                matchDetail.setGenValue(detail.getGenValue());
                matchDetail.setOwnValue(detail.getOwnValue());
                matchDetail = resetMatchDetailStatus(matchDetail);
                updateDetails.add(matchDetail);
            }
        }
        return updateDetails;
    }

    /**
     * 根据变动生效日期精确匹配数据
     */
    private static QTLineDetail matchByChangeStartEqual(Date changestart, List<QTLineDetail> oldDetails) {
        return oldDetails.stream()
                .filter(detail -> detail.getCrossStartdate() != null && detail.getCrossStartdate().compareTo(changestart) == 0)
                .min(Comparator.comparingInt(detail -> "0".equals(detail.getBusstatus()) ? 0 : 1)).orElse(null);
    }

    /**
     * A null detail is returned unchanged, so callers can pass a failed lookup straight through.
     */
    private static QTLineDetail resetMatchDetailStatus(QTLineDetail matchDetail) {
        //把作废状态重置为生效
        if(matchDetail != null && "2".equals(matchDetail.getBusstatus())) {
            matchDetail.setBusstatus("0");
        }
        return matchDetail;
    }


    private static List<QTLineDetail> handleUnmatchedDetails(List<QTLineDetail> oldDetails, List<QTLineDetail> curDetails, QuotaContextStd contextstd, QTGenConfig genConfig) {
        List<QTLineDetail> noMatchDetails;
        // An empty current list makes every old detail unmatched, and that same list object is
        // mutated and returned.
        if (WTCCollections.isEmpty(curDetails)) {
            noMatchDetails = oldDetails;
        } else {
            Set<Long> curDetailIds = curDetails.stream().map(QTLineDetail::getBid).collect(Collectors.toSet());
            noMatchDetails = oldDetails.stream().filter(detail -> !curDetailIds.contains(detail.getBid())).collect(Collectors.toList());
        }
        if (WTCCollections.isNotEmpty(noMatchDetails)) {
            noMatchDetails.forEach(detail -> {
                // 状态为1时保持不变，否则置为作废状态
                String bussStatus = "1".equals(detail.getBusstatus()) ? detail.getBusstatus() : "2";
                detail.setBusstatus(bussStatus);
                // Each unmatched detail remembers its original id, has its deduct value reset,
                // gets a new id from the context and is registered under its bid against the first
                // config entry.
                detail.rememberOriginalId();
                detail.resetDeductValue();
                detail.setId(contextstd.genLongId());
                genConfig.putQtGenCfEntryByDetail(detail.getBid(), genConfig.getQtGenConfigEntries().get(0));
            });
        }
        return noMatchDetails;
    }


    public static QTLineDetail matchDyDetail(List<QTLineDetail> qtLineDetailPools,QTGenConfigEntry qtGenConfigEntry, QTGenConfig genConfig) {
        long entryId = qtGenConfigEntry.getEntryBoId();
        long attItem = qtGenConfigEntry.getAttItem();
        // The key joins the entry's bo id and attendance item, e.g. entry 12 and item 40 give
        // "12:40"; a detail carrying it belongs to this condition.
        String conditionKey = entryId + ":" + attItem;

        // With no pool a new detail is created that carries only the key.
        if (CollectionUtils.isEmpty(qtLineDetailPools)) {
            QTLineDetail detail = new QTLineDetail();
            detail.setGenConditionStr(conditionKey);
            return detail;
        }

        List<QTLineDetail> matchList = qtLineDetailPools.stream()
                .filter(qt -> conditionKey.equals(qt.getGenConditionStr())).collect(Collectors.toList());
        if(CollectionUtils.isNotEmpty(matchList)) {
            // A pooled detail already tagged with the key is reused; with several, the first.
            return matchList.get(0);
        }

        // 如果只存在一个匹配条件，直接返回一个明细进行更新
        if(!isMultCondition(genConfig)) {
            // The first pooled detail is retagged with this key and reused, whatever key it had
            // before.
            QTLineDetail detail = qtLineDetailPools.get(0);
            detail.setGenConditionStr(conditionKey);
            return detail;
        }

        // 否则新增明细进行更新
        QTLineDetail detail = new QTLineDetail();
        detail.setGenConditionStr(conditionKey);
        return detail;
    }

    private static boolean isMultCondition(QTGenConfig genConfig) {
        // Multiple conditions require both the dynamic generation type and the gen-details flag.
        return QTGenTypeEnum.GEN_DYNAMIC == genConfig.getQtType().getqTGenTypeEnum() && genConfig.isGenDetails();
    }

    /**
     * @description: 将匹配后明细的bid回写到考勤项目实例，并同步生成配置分录
     */
    private static void updateAttItemValues(Map<Long, QTLineDetail> updateDetailMap, List<QuotaAttItemValue> attItemValues, QTGenConfig genConfig) {
        // Each item instance pointing at a matched current detail is redirected to the old
        // detail's bid, and the config entry stored under the current id is copied to that bid so
        // later lookups by bid find it.
        if (WTCCollections.isNotEmpty(updateDetailMap)) {
            attItemValues.stream().flatMap(attItemValue -> attItemValue.getAttItemInstances().stream()).forEach(attItemValue -> {
                QTLineDetail detail = updateDetailMap.get(attItemValue.getQtDetailId());
                if (detail != null) {
                    attItemValue.setQtDetailId(detail.getBid());
                    genConfig.putQtGenCfEntryByDetail(detail.getBid(), genConfig.getQtGenCfEntryByDetail(detail.getId()));
                }
            });
        }
    }

    /**
     * @description: 旧明细替换新明细
     */
    private static List<QTLineDetail> replaceOldDetail(List<QTLineDetail> qtLineDetails, Map<Long, QTLineDetail> updateDetailMap) {
        // With nothing matched the input list itself is returned rather than a new one.
        if (qtLineDetails == null || WTCCollections.isEmpty(updateDetailMap)) {
            return qtLineDetails;
        }
        return qtLineDetails.stream().map(detail -> {
            QTLineDetail replaceDetail = updateDetailMap.get(detail.getId());
            return replaceDetail != null ? replaceDetail : detail;
        }).collect(Collectors.toList());
    }

}
