/* Stand-in for the extension SDK (kd.sdk.wtc): event after trip bills were split into time buckets; the plugin may replace the buckets. */
package kd.sdk.wtc.wtes.business.tie.init.bill;

import java.time.LocalDate;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.wtc.wtes.business.tie.model.roster.ShiftTableExt;
import kd.sdk.wtc.wtes.business.tie.model.timebucket.AttBillTimeBucketExt;

public class TvlBillTimeBucketSplitEventArgs {
    private List<AttBillTimeBucketExt> attBillTimeBucketExtList;
    private final List<DynamicObject> billDyList;
    private final ShiftTableExt shiftTableExt;
    private final LocalDate startDate;
    private final LocalDate endDate;

    public TvlBillTimeBucketSplitEventArgs(List<AttBillTimeBucketExt> attBillTimeBucketExtList, List<DynamicObject> billDyList,
                                           ShiftTableExt shiftTableExt, LocalDate startDate, LocalDate endDate) {
        this.attBillTimeBucketExtList = attBillTimeBucketExtList;
        this.billDyList = billDyList;
        this.shiftTableExt = shiftTableExt;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public List<AttBillTimeBucketExt> getAttBillTimeBucketExtList() {
        return attBillTimeBucketExtList;
    }

    public void setAttBillTimeBucketExtList(List<AttBillTimeBucketExt> attBillTimeBucketExtList) {
        this.attBillTimeBucketExtList = attBillTimeBucketExtList;
    }

    public List<DynamicObject> getBillDyList() {
        return billDyList;
    }

    public ShiftTableExt getShiftTableExt() {
        return shiftTableExt;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }
}
