/*
 * Holds fertility records per employee id and answers which records come before a given record in
 * birthday order. Each query copies and sorts the employee's list, so the stored lists keep their
 * order. A missing employee, an empty list, a null current id or an unknown current id all give an
 * empty list.
 */
package kd.wtc.wtes.business.quota.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.model.attendperson.FertilityInfo;

public class BirthInfoCache implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Shared instance that fromFertilityInfos returns for null or empty input. Its map is a
     * mutable HashMap, so writing through getEmpFertilityInfoMap would change it for every holder
     * of EMPTY.
     */
    public static final BirthInfoCache EMPTY = new BirthInfoCache();
    private final Map<Long, List<FertilityInfo>> empFertilityInfoMap;

    public BirthInfoCache() {
        this.empFertilityInfoMap = new HashMap<>();
    }

    public BirthInfoCache(Map<Long, List<FertilityInfo>> empFertilityInfoMap) {
        // A null map becomes an empty HashMap so lookups never meet null. A non-null map is kept
        // by reference, not copied.
        this.empFertilityInfoMap = empFertilityInfoMap != null ? empFertilityInfoMap : new HashMap<>();
    }

    public static BirthInfoCache fromFertilityInfos(Long employeeId, List<FertilityInfo> fertilityInfos) {
        if (fertilityInfos == null || fertilityInfos.isEmpty()) {
            return EMPTY;
        }
        Map<Long, List<FertilityInfo>> map = new HashMap<>(1);
        // Copies the caller's list, so later changes to that list don't reach the cache.
        map.put(employeeId, new ArrayList<>(fertilityInfos));
        return new BirthInfoCache(map);
    }

    private List<FertilityInfo> getSortedFertilityInfoList(Long employeeId) {
        List<FertilityInfo> fertilityInfoList = this.empFertilityInfoMap.get(employeeId);
        if (fertilityInfoList == null || fertilityInfoList.isEmpty()) {
            return Collections.emptyList();
        }
        List<FertilityInfo> sorted = new ArrayList<>(fertilityInfoList);
        // Records with a null birthday sort last, and records with equal birthdays keep their
        // stored order because List.sort is stable.
        sorted.sort(Comparator.comparing(FertilityInfo::getBirthday, Comparator.nullsLast(Comparator.naturalOrder())));
        return sorted;
    }

    public List<FertilityInfo> getPrevFertilityInfos(Long employeeId, Long currentFertilityInfoId) {
        List<FertilityInfo> sorted = this.getSortedFertilityInfoList(employeeId);
        if (sorted.isEmpty() || currentFertilityInfoId == null) {
            return Collections.emptyList();
        }
        // 遍历到当前孩子为止，收集所有当前孩子之前的记录
        List<FertilityInfo> prev = new ArrayList<>();
        for (FertilityInfo fi : sorted) {
            if (currentFertilityInfoId.equals(fi.getId())) {
                break; // 找到当前孩子，停止收集
            }
            prev.add(fi);
        }
        // If the loop never reached break, every record was collected, which means the id was
        // absent. For example, with sorted [A, B, C], the id of B gives [A], while an absent id
        // gives [] rather than [A, B, C].
        if (prev.size() == sorted.size()) {
            return Collections.emptyList(); // currentId 不在列表中
        }
        return prev;
    }

    /**
     * Returns exactly what getPrevFertilityInfos returns for the same arguments.
     */
    public List<FertilityInfo> getPrevBirthInfos(Long employeeId, Long currentBirthInfoId) {
        return this.getPrevFertilityInfos(employeeId, currentBirthInfoId);
    }

    public Map<Long, List<FertilityInfo>> getEmpFertilityInfoMap() {
        return this.empFertilityInfoMap;
    }
}
