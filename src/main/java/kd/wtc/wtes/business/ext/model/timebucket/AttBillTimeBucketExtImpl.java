/*
 * Wraps a bill time bucket for extension code. Getters forward to the AttBillTimeBucket and map
 * enum fields to their string codes. split and newInstanceResetTime build fresh buckets through
 * the AttBillTimeBucket builder and wrap them again. The wrapped bucket is never modified, so
 * after a split or reset the original is unchanged and callers must use the returned object.
 */
package kd.wtc.wtes.business.ext.model.timebucket;

import java.time.LocalDate;
import java.time.LocalDateTime;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.sdk.wtc.wtes.business.tie.model.timebucket.AttBillTimeBucketExt;
import kd.wtc.wtes.business.ext.utils.ContextExtUtil;
import kd.wtc.wtes.business.model.AttBillTimeBucket;
import kd.wtc.wtes.common.enums.BillTimeBucketType;

public class AttBillTimeBucketExtImpl implements AttBillTimeBucketExt {
    /**
     * newInstanceResetTime reads the employee id from this field, even though it takes every other
     * value from its argument.
     */
    private AttBillTimeBucket billTimeBucket;

    public AttBillTimeBucketExtImpl(AttBillTimeBucket billTimeBucket) {
        this.billTimeBucket = billTimeBucket;
    }



    /**
     * Copies id, bill id, number, bill type, big bill type, type and entry row from the given ext
     * and takes the employee id from this instance. It then sets the new roster date, start time
     * and end time. Other fields, such as duration and compensation type, are not set on the
     * builder. Example: resetting to 09:00-12:00 gives a bucket with those times and the
     * argument's bill id.
     */
    public AttBillTimeBucketExt newInstanceResetTime(AttBillTimeBucketExt attBillTimeBucketExt, LocalDate rosterDate,
                                                     LocalDateTime startTime, LocalDateTime endTime) {
        AttBillTimeBucket billTimeBuck =  AttBillTimeBucket.with()
                .employeeId(billTimeBucket.getEmployeeId())
                .billId(attBillTimeBucketExt.getBillId())
                .endTime(endTime)
                .billTypeBig(attBillTimeBucketExt.getBillTypeBig())
                .id(attBillTimeBucketExt.getId())
                .number(attBillTimeBucketExt.getNumber())
                .rosterDate(rosterDate)
                .startTime(startTime)
                .billType(attBillTimeBucketExt.getBillType())
                .type(BillTimeBucketType.from(attBillTimeBucketExt.getType()))
                .entryRowDy(attBillTimeBucketExt.getEntryRowDy())
                .build();
        return new AttBillTimeBucketExtImpl(billTimeBuck);
    }

    @Override
    public DynamicObject getEntryRowDy() {
        return billTimeBucket.getEntryRowDy();
    }

    @Override
    public long getId() {
        return billTimeBucket.getId();
    }

    @Override
    public long getBillId() {
        return billTimeBucket.getBillId();
    }

    @Override
    public Long getCompenTypeId() {
        return billTimeBucket.getCompenTypeId();
    }

    @Override
    public String getNumber() {
        return billTimeBucket.getNumber();
    }

    @Override
    public String getBillTypeBig() {
        return billTimeBucket.getBillTypeBig();
    }

    @Override
    public long getBillType() {
        return billTimeBucket.getBillType();
    }

    @Override
    public LocalDate getRosterDate() {
        return billTimeBucket.getRosterDate();
    }

    @Override
    public LocalDateTime getStartTime() {
        return billTimeBucket.getStartTime();
    }

    @Override
    public LocalDateTime getEndTime() {
        return billTimeBucket.getEndTime();
    }

    @Override
    public long getAttPersonId() {
        return billTimeBucket.getEmployeeId();
    }

    @Override
    public int getCompenType() {
        return billTimeBucket.getCompenType();
    }

    @Override
    public String getBillNonPlan() {
        // Returns null when no non-plan value is set, otherwise that value's code.
        return null == billTimeBucket.getBillNonPlan() ? null :
                billTimeBucket.getBillNonPlan().getCode();
    }

    @Override
    public Long getDuration() {
        return billTimeBucket.getDuration();
    }

    @Override
    public String getType() {
        return billTimeBucket.getType().code;
    }

    public AttBillTimeBucketExt split(LocalDateTime newStart, LocalDateTime newEnd) {
        // Nulls are rejected first, so the range check below never dereferences them.
        if (newStart == null || newEnd == null) {
            throw new KDBizException(ResManager.loadKDString(
                    "入参的休假开始时间和休假结束时间不能为空。","AttBillTimeBucketExtImpl_2","wtc-wtes-business",new Object[0]));
        }
        //无时段（OFF班）不支持拆分
        if(billTimeBucket.isNonTime()){
            throw new KDBizException(ResManager.loadKDString(
                    "OFF班无时段不支持重新拆分时间对。","AttBillTimeBucketExtImpl_1","wtc-wtes-business",new Object[0]));
        }
        LocalDateTime startTime = billTimeBucket.getStartTime();
        LocalDateTime endTime = billTimeBucket.getEndTime();
        // Both bounds are inclusive. With an original span of 08:00-17:00, a split of 08:00-12:00
        // passes, while 07:30-12:00 or 13:00-17:30 throws.
        if (newStart.isBefore(startTime) ||newEnd.isAfter(endTime)) {
            throw new KDBizException(ResManager.loadKDString(
                    "入参的休假开始时间和休假结束时间超出原休假时段。",
                    "AttBillTimeBucketExtImpl_3","wtc-wtes-business",new Object[0]));
        }
        Long duration = billTimeBucket.getDuration();
        // Every field of the original except the times is copied, including the bill data object,
        // the id and the sub-number. This keeps the split pieces tied to the same bill entry.
        AttBillTimeBucket.Builder builder = AttBillTimeBucket.with().vaBillDyn(billTimeBucket.getVaBillDyn())
                .startTime(newStart)
                .entryRowDy(billTimeBucket.getEntryRowDy())
                //维护原单id，子单号
                .id(billTimeBucket.getId())
                .number(billTimeBucket.getNumber())
                .type(billTimeBucket.getType())
                .endTime(newEnd)
                //维护原单数据
                .billId(billTimeBucket.getBillId())
                .rosterDate(billTimeBucket.getRosterDate())
                .compenType(billTimeBucket.getCompenType())
                .billTypeBig(billTimeBucket.getBillTypeBig())
                .billNonPlanEnum(billTimeBucket.getBillNonPlan())
                .billType(billTimeBucket.getBillType())
                .employeeId(billTimeBucket.getEmployeeId())
                .compenTypeId(billTimeBucket.getCompenTypeId());
        // duration 可能为null
        if (duration != null) {
            builder.duration(duration);
        }
        AttBillTimeBucket newBillTimeBucket = builder.build();
        // The new bucket is wrapped through ContextExtUtil rather than this class's constructor.
        return ContextExtUtil.covertBillTimeBucketExt(newBillTimeBucket);
    }
}
