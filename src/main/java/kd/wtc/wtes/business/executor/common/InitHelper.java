/*
 * Provides static helpers for attendance executors. It loads the records of a named entity for
 * nonzero file bids within a date range, and builds AttItemInstance values from a second count.
 * The day figure comes from the ShiftSpec that the shift table holds for the chain date. It also
 * turns a record into a TimeSeqInfoImpl through TimeSeqEntityGenerateUtils.
 */
package kd.wtc.wtes.business.executor.common;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.util.TimeSeqEntityGenerateUtils;
import kd.wtc.wtes.common.util.CollectionUtils;

public class InitHelper {
    private static final HRBaseServiceHelper helper = new HRBaseServiceHelper("wtbd_daterange");

    /**
     * 获取该实体类型对应的历史记录
     *
     * @param entityNumber 实体标识
     * @param fileEntryIds 档案bid集合
     */
    public static DynamicObject[] getHisDyArr(String entityNumber, Set<Long> fileEntryIds, LocalDate startDate, LocalDate endDate) {
        // 清理文件bid为0的数据
        Set<Long> newSet = fileEntryIds.stream().filter(key -> !(key == 0)).collect(Collectors.toSet());
        // A bid of 0 is dropped above, so a set holding only zeros (or an empty set) returns an
        // empty array and no query is run.
        if (CollectionUtils.isEmpty(newSet)) {
            return new DynamicObject[0];
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityNumber);
        // The filters combine the remaining bids with the start and end dates, and the whole
        // matching set is loaded in one call.
        QFilter[] qFilters = TimeSeqEntityGenerateUtils.getQueryCondition(newSet, startDate, endDate);
        return serviceHelper.loadDynamicObjectArray(qFilters);
    }

    /**
     * The day figure is computed from the absolute seconds, but the seconds stay signed in the
     * instance. For example, second = -3600 gives a positive day value from 3600 while both
     * seconds arguments are -3600.
     */
    public static AttItemInstance createAttItem(LocalDate chainDate, int second, ShiftTableSingle shiftTableSingle, AttItemSpec attItemSpec) {
        // 1、取出班制对应的班制规范
        ShiftSpec shiftSpec = shiftTableSingle.getShiftSpec(chainDate);
        // 2、转换单位
        BigDecimal day = shiftSpec.secondsToDays(Math.abs(second));
        // 创建项目实例
        AttItemInstance attItem = new AttItemInstance(attItemSpec, BigDecimal.valueOf(second), day, BigDecimal.valueOf(second), null);
        return attItem;
    }

    /**
     * Unlike the int overload, the seconds are passed to secondsToDays with their sign, so a
     * negative amount yields whatever that conversion returns for a negative value.
     */
    public static AttItemInstance createAttItem(LocalDate chainDate, BigDecimal second, ShiftTableSingle shiftTableSingle, AttItemSpec attItemSpec) {
        // 1、取出班制对应的班制规范
        ShiftSpec shiftSpec = shiftTableSingle.getShiftSpec(chainDate);
        // 2、转换单位
        BigDecimal day = shiftSpec.secondsToDays(second);
        // 创建项目实例
        AttItemInstance attItem = new AttItemInstance(attItemSpec, second, day, second, null);
        return attItem;
    }


    /**
     * 获取时间序列的实体类
     */
    public static TimeSeqInfoImpl getTimeSeqEntity(DynamicObject dynamicObject) {
        // Delegates entirely, so the field mapping of the returned object is decided in
        // TimeSeqEntityGenerateUtils.
        return TimeSeqEntityGenerateUtils.getTimeSeqEntity(dynamicObject);
    }

}
