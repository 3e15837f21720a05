/* Stand-in for the extension SDK (kd.sdk.wtc): event after leave bills were split into time buckets; the plugin may replace the buckets or cancel. */
package kd.sdk.wtc.wtes.business.tie.init.bill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.wtc.wtes.business.tie.model.roster.ShiftTableExt;
import kd.sdk.wtc.wtes.business.tie.model.timebucket.AttBillTimeBucketExt;

public class OnVaBillTimeBucketSplitEventArgs {
    private List<AttBillTimeBucketExt> attBillTimeBucketExtList;
    private final List<DynamicObject> billDyList;
    private ShiftTableExt shiftTableExt;
    private boolean cancel;

    public OnVaBillTimeBucketSplitEventArgs(List<AttBillTimeBucketExt> attBillTimeBucketExtList, List<DynamicObject> billDyList) {
        this.attBillTimeBucketExtList = attBillTimeBucketExtList;
        this.billDyList = billDyList;
    }

    public List<AttBillTimeBucketExt> getAttBillTimeBucketExtList() {
        return attBillTimeBucketExtList;
    }

    public void setAttBillTimeBucketExtList(List<AttBillTimeBucketExt> attBillTimeBucketExtList) {
        this.attBillTimeBucketExtList = attBillTimeBucketExtList;
    }

    /** The leave bills the buckets were cut from. */
    public List<DynamicObject> getBillDyList() {
        return billDyList;
    }

    public ShiftTableExt getShiftTableExt() {
        return shiftTableExt;
    }

    public void setShiftTableExt(ShiftTableExt shiftTableExt) {
        this.shiftTableExt = shiftTableExt;
    }

    /** True keeps the standard split and ignores the bucket list. */
    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
