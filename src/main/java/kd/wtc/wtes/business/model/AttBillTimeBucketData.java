/*
 * Indexes a list of bill time buckets two ways, once, when of() builds it: by bucket id, and by
 * employee id and then roster date. All later lookups read these two maps without changing them.
 * Within one employee and date, buckets keep their input order. The getters return the maps
 * themselves, so changes made through them affect later lookups.
 */
package kd.wtc.wtes.business.model;

import java.time.LocalDate;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.wtc.wtes.common.lang.NotNull;

/**
 * <p> 数据结构<br>
 * 单据时间桶集合，主要用于按条件查询单据时间桶
 *
 */
public class AttBillTimeBucketData {

    /**
     * 单据时间桶id -> BillTimeBucket
     */
    private Map<Long, AttBillTimeBucket> btbId2Btb;

    /**
     * Map<员工档案id, Map<日期, 单据时间桶列表>>
     */
    private Map<Long,Map<LocalDate, List<AttBillTimeBucket>>> employeeId2DailyBtb;

    private AttBillTimeBucketData(){
    }

    public static AttBillTimeBucketData of(List<AttBillTimeBucket> btbs){
        AttBillTimeBucketData btbData = new AttBillTimeBucketData();
        Map<Long, AttBillTimeBucket> btbId2Btb = new HashMap<>(btbs.size());
        Map<Long,Map<LocalDate, List<AttBillTimeBucket>>> employeeId2DailyBtb = new HashMap<>(16);

        for (AttBillTimeBucket btb : btbs) {
            // If two buckets share an id, the later one replaces the earlier in this map, but both
            // stay in the per-date lists.
            btbId2Btb.put(btb.getId(), btb);

            Map<LocalDate, List<AttBillTimeBucket>> date2Btbs =
                    employeeId2DailyBtb.computeIfAbsent(btb.getEmployeeId(), key -> new HashMap<>(16));
            // A null roster date becomes its own HashMap key, so such buckets are found only when
            // inDate is null.
            List<AttBillTimeBucket> btbList = date2Btbs.computeIfAbsent(btb.getRosterDate(), key -> new LinkedList<>());
            btbList.add(btb);
        }

        btbData.btbId2Btb = btbId2Btb;
        btbData.employeeId2DailyBtb = employeeId2DailyBtb;
        return btbData;
    }

    /**
     * 获取员工、日期指定的单据时间桶
     */
    @NotNull
    public List<AttBillTimeBucket> getBillTimeBuckets(long employeeId, LocalDate inDate) {
        // An unknown employee or date yields an immutable empty list. Otherwise the stored list
        // itself is returned, so adding to it changes the index.
        Map<LocalDate, List<AttBillTimeBucket>> date2Btbs = employeeId2DailyBtb.get(employeeId);
        if(date2Btbs == null){
            return Collections.emptyList();
        }else{
            return date2Btbs.getOrDefault(inDate, Collections.emptyList());
        }
    }

    /**
     * 获取员工的单据时间桶
     */
    @NotNull
    public List<AttBillTimeBucket> getBillTimeBuckets(long employeeId) {
        Map<LocalDate, List<AttBillTimeBucket>> date2Btbs = employeeId2DailyBtb.get(employeeId);
        if(date2Btbs == null){
            return Collections.emptyList();
        }else{
            // Appends the days in HashMap iteration order, so the result is not sorted by date. A
            // new list is built on each call.
            List<AttBillTimeBucket> btbs = new LinkedList<>();
            for (List<AttBillTimeBucket> btbList : date2Btbs.values()) {
                btbs.addAll(btbList);
            }
            return btbs;
        }
    }

    /**
     * 获取指定单据时间桶
     */
    public AttBillTimeBucket getBillTimeBucketById(long id) {
        // Returns null when no bucket with that id was indexed.
        return btbId2Btb.get(id);
    }

    public Map<Long, AttBillTimeBucket> getBtbId2Btb() {
        return btbId2Btb;
    }

    public Map<Long, Map<LocalDate, List<AttBillTimeBucket>>> getEmployeeId2DailyBtb() {
        return employeeId2DailyBtb;
    }

}
