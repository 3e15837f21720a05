/*
 * Groups quota retrieval dimension results by attendance person id and then by roster date, so a
 * calculation step can fetch everything retrieved for one person on one day. The constructor loads
 * only the set stored under the "wtp_qtgenconfig" key of its input map, and addQTRetrievalResult
 * merges later sets into the same nested map through the shared grouping routine.
 * getByPersonAndDate reads that map and hands back a new set. A separate set of rule ids is kept
 * alongside and answered by containsQtRuleId.
 */
package kd.wtc.wtes.business.model.quotacal.retrieval;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * 假勤组件检索结果容器
 *
 */
public class QuotaRetrievalResult{

    /**
     * Person id to roster date to results. It stays null until the constructor or
     * addQTRetrievalResult receives a non-empty set, so every reader must check for emptiness
     * first, as getByPersonAndDate does.
     */
    private Map<Long, Map<LocalDate, List<QuotaRetrievalDimensionResult>>> qtRretrievalResultDateMap;

    /**
     * setQtRuleIds replaces this concurrent set with the caller's own set object, so later
     * contents and thread behaviour are those of the set passed in.
     */
    Set<Long> qtRuleIds = ConcurrentHashMap.newKeySet(16);

    public QuotaRetrievalResult(
            Map<String, Set<QuotaRetrievalDimensionResult>> retrievalResultMap) {
        //组织数据
        if (WTCCollections.isNotEmpty(retrievalResultMap)) {
            // Entries under any other key of the input map are ignored.
            Set<QuotaRetrievalDimensionResult> byBillCate = retrievalResultMap.get("wtp_qtgenconfig");
            if (WTCCollections.isNotEmpty(byBillCate)) {
                // Sized by the number of results, which is an upper bound on the number of
                // distinct persons.
                qtRretrievalResultDateMap = Maps.newHashMapWithExpectedSize(byBillCate.size());
                initRetrievalResultMap(byBillCate, qtRretrievalResultDateMap);
            }
        }
    }

    /**
     * Appends each result to the list for its person and date, creating inner maps and lists on
     * demand. For example, two results for person 5 on day D and one on day E give {5: {D: [r1,
     * r2], E: [r3]}}. Existing lists are extended, never cleared.
     */
    private void initRetrievalResultMap(Set<QuotaRetrievalDimensionResult> dimensionResults,
            Map<Long, Map<LocalDate, List<QuotaRetrievalDimensionResult>>> resultMap) {
        for (QuotaRetrievalDimensionResult dimensionResult : dimensionResults) {
            long attPersonId = dimensionResult.getAttPersonId();
            LocalDate rosterDate = dimensionResult.getRosterDate();
            Map<LocalDate, List<QuotaRetrievalDimensionResult>> localDateListMap = resultMap.computeIfAbsent(attPersonId,
                    item -> new HashMap<>(16));
            List<QuotaRetrievalDimensionResult> qtRetrievalDimensionResults = localDateListMap.computeIfAbsent(rosterDate,
                    item -> new ArrayList<>(16));
            qtRetrievalDimensionResults.add(dimensionResult);
        }
    }

    /**
     * 添加检索结果到容器中
     * @param qtRetrievalResultSet Set<QuotaRetrievalDimensionResult> 假勤检索结果
     */
    public void addQTRetrievalResult(Set<QuotaRetrievalDimensionResult> qtRetrievalResultSet) {
        if (WTCCollections.isNotEmpty(qtRetrievalResultSet)) {
            // When the constructor found nothing, the map is created here. Otherwise the new
            // results are merged into the existing map in place.
            if (WTCCollections.isEmpty(qtRretrievalResultDateMap)) {
                qtRretrievalResultDateMap = Maps.newHashMapWithExpectedSize(qtRetrievalResultSet.size());
            }
            initRetrievalResultMap(qtRetrievalResultSet, qtRretrievalResultDateMap);
        }
    }

    /**
     * 获取同一日期下所有假勤组件检索结果
     *
     * @param attPersonId employeeBoId 人员Id
     * @param rosterDate  LocalDate 计算日期
     * @return Set<QuotaRetrievalDimensionResult> 假勤检索结果
     */
    public Set<QuotaRetrievalDimensionResult> getByPersonAndDate(
            final long attPersonId,
            final LocalDate rosterDate) {
        return getByPersonAndDate(attPersonId, rosterDate, "wtp_qtgenconfig");
    }

    /**
     * 获取同一日期下所有假勤组件检索结果
     *
     * @param attPersonId employeeBoId 人员Id
     * @param rosterDate  LocalDate 计算日期
     * @param type  维度值类型
     * @return Set<QuotaRetrievalDimensionResult> 假勤检索结果
     */
    public Set<QuotaRetrievalDimensionResult> getByPersonAndDate(
            final long attPersonId,
            final LocalDate rosterDate,
            final String type) {

        Map<Long, Map<LocalDate, List<QuotaRetrievalDimensionResult>>> resultMap = qtRretrievalResultDateMap;
        if (WTCCollections.isNotEmpty(resultMap)) {
            Map<LocalDate, List<QuotaRetrievalDimensionResult>> localDateListMap = resultMap.get(attPersonId);
            if (WTCCollections.isNotEmpty(localDateListMap)) {
                List<QuotaRetrievalDimensionResult> dimensionResults = localDateListMap.get(rosterDate);
                if (WTCCollections.isNotEmpty(dimensionResults)) {
                    // Copies the stored list into a new HashSet, so callers can modify the result
                    // without touching the container, and equal elements collapse into one.
                    return Sets.newHashSet(dimensionResults);
                }
            }
        }
        // An unknown person or date yields an empty set rather than null.
        return new HashSet<>(0);
    }

    public void setQtRuleIds(Set<Long> qtRuleIds) {
        this.qtRuleIds = qtRuleIds;
    }

    public boolean containsQtRuleId(long qtRuleId) {
        return qtRuleIds.contains(qtRuleId);
    }

    public Map<Long, Map<LocalDate, List<QuotaRetrievalDimensionResult>>> getQtRretrievalResultDateMap() {
        return qtRretrievalResultDateMap;
    }

    public Set<Long> getQtRuleIds() {
        return qtRuleIds;
    }

}
