/*
 * Tracks which attendance bills are in effect at a point in a sequence of card points. It stores a
 * bit set of business trip, vacation and overtime flags plus the bill, entry and bill type ids
 * that opened each flag. switchAttendanceBillTag is called once per card point: a start point sets
 * a flag and copies that point's ids, an end point unsets the flag and zeroes its ids, and any
 * other point leaves the tag as it is. Every change goes through of, which clones, so a tag is
 * never changed in place and NOSTATUSTAG can serve as a shared starting value.
 */
package kd.wtc.wtes.business.model.rlra;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.common.util.guava.ImmutableMapUtil;
import kd.wtc.wtes.common.pairtime.AbstractCardPoint;

public class AttendanceBillTag implements Cloneable {

    private static final int NO_STATUS = 0;

    /**
     * ON_BUSINESS, VACATION and OVERTIME are the single bits 1, 2 and 4, so any mix of them fits
     * in 0..7. The private combined constants are the sums of these bits.
     */
    public static final int ON_BUSINESS = 1;

    public static final int VACATION = 2;

    public static final int OVERTIME = 4;

    private static final int BUSINESS_VACATION = 3;

    private static final int BUSINESS_OVERTIME = 5;

    private static final int VACATION_OVERTIME = 6;

    private static final int BUSINESS_VACATION_OVERTIME = 7;

    private static final String TL_NUMBER = "1030_S";

    private static final String VA_NUMBER = "1020_S";

    private static final String OT_NUMBER = "1010_S";

    /**
     * Only the three single bits have a number, and toNumberList emits one entry for each of these
     * flags that is set.
     */
    private static final Map<Integer, String> NUMBER_MAP = ImmutableMapUtil.of(
            ON_BUSINESS, TL_NUMBER,
            VACATION, VA_NUMBER,
            OVERTIME, OT_NUMBER
    );

    public static final AttendanceBillTag NOSTATUSTAG = new AttendanceBillTag(0);

    /**
     * Holds the bit set of the flags above. A value of 0 means no bill is in effect.
     */
    private int status;

    private long tlBillId;

    private long tlBillEntryId;

    private long otBillId;

    private long otBillEntryId;

    private long vaBillId;

    private long vaBillEntryId;

    private long tlBillTypeId;

    private long otBillTypeId;

    private long vaBillTypeId;

    private AttendanceBillTag(int status) {
        this.status = status;
    }

    public boolean isOnBusiness() {
        return hasStatus(ON_BUSINESS);
    }

    public boolean isOnVacation() {
        return hasStatus(VACATION);
    }

    public boolean isOverTime() {
        return hasStatus(OVERTIME);
    }

    /**
     * Returns true only when every bit of the argument is set in this tag, so an argument of 0
     * always matches. For status 5, hasStatus(4) is true and hasStatus(2) is false.
     */
    boolean hasStatus(int status) {
        return (status & this.status) == status;
    }


    /**
     * Shallow-clones this tag, keeping all its bill ids, and gives the copy the new status while
     * the receiver stays unchanged. The class implements Cloneable, so the catch exists only
     * because the checked exception must be handled.
     */
    public AttendanceBillTag of(int code) {
        AttendanceBillTag clone = null;
        try {
            clone = (AttendanceBillTag) this.clone();
        } catch (CloneNotSupportedException e) {
            throw new KDBizException(e, new ErrorCode("", e.getMessage()), new Object[0]);
        }
        clone.status = code;
        return clone;
    }

    /**
     * ORs the bit in, so adding a flag that is already set leaves the status unchanged. For
     * example, status 2 plus ON_BUSINESS gives 3.
     */
    private AttendanceBillTag addStatus(int status) {
        return of(this.status | status);
    }

    private AttendanceBillTag clearStatus(int status) {
        return of(this.status ^ status);
    }

    /**
     * Sets the flag on a copy and then writes the card point's ids into that copy, so a second
     * start replaces the earlier bill's ids.
     */
    public AttendanceBillTag addBusinessStatus(AbstractCardPoint cardPoint) {
        AttendanceBillTag attendanceBillTag = addStatus(ON_BUSINESS);
        attendanceBillTag.tlBillId = cardPoint.getBillId();
        attendanceBillTag.tlBillTypeId = cardPoint.getBillType();
        attendanceBillTag.tlBillEntryId = cardPoint.getBillEntryId();
        return attendanceBillTag;
    }

    public AttendanceBillTag addVacationStatus(AbstractCardPoint cardPoint) {
        AttendanceBillTag attendanceBillTag = addStatus(VACATION);
        attendanceBillTag.vaBillId = cardPoint.getBillId();
        attendanceBillTag.vaBillTypeId = cardPoint.getBillType();
        attendanceBillTag.vaBillEntryId = cardPoint.getBillEntryId();
        return attendanceBillTag;
    }

    public AttendanceBillTag addOverTimeStatus(AbstractCardPoint cardPoint) {
        AttendanceBillTag attendanceBillTag = addStatus(OVERTIME);
        attendanceBillTag.otBillId = cardPoint.getBillId();
        attendanceBillTag.otBillTypeId = cardPoint.getBillType();
        attendanceBillTag.otBillEntryId = cardPoint.getBillEntryId();
        return attendanceBillTag;
    }

    AttendanceBillTag clearBusinessStatus() {
        AttendanceBillTag attendanceBillTag = clearStatus(ON_BUSINESS);
        attendanceBillTag.tlBillId = 0;
        attendanceBillTag.tlBillTypeId = 0;
        attendanceBillTag.tlBillEntryId = 0;
        return attendanceBillTag;
    }

    AttendanceBillTag clearVacationStatus() {
        AttendanceBillTag attendanceBillTag = clearStatus(VACATION);
        attendanceBillTag.vaBillId = 0;
        attendanceBillTag.vaBillTypeId = 0;
        attendanceBillTag.vaBillEntryId = 0;
        return attendanceBillTag;
    }

    AttendanceBillTag clearOverTimeStatus() {
        AttendanceBillTag attendanceBillTag = clearStatus(OVERTIME);
        attendanceBillTag.otBillId = 0;
        attendanceBillTag.otBillTypeId = 0;
        attendanceBillTag.otBillEntryId = 0;
        return attendanceBillTag;
    }

    /**
     * Builds a new list on each call, in the map's iteration order. NOSTATUSTAG gives an empty
     * list.
     */
    public List<String> toNumberList() {
        List<String> numberList = new ArrayList<>();
        for (Map.Entry<Integer, String> entry : NUMBER_MAP.entrySet()) {
            if (hasStatus(entry.getKey())) {
                numberList.add(entry.getValue());
            }
        }
        return numberList;
    }

    @Override
    public String toString() {
        return "AttendanceBillTag [status=" + status + ", tlBillId=" + tlBillId + ", otBillId=" + otBillId + ", vaBillId=" + vaBillId + ", tlBillTypeId=" + tlBillTypeId + ", otBillTypeId=" + otBillTypeId + ", vaBillTypeId=" + vaBillTypeId + "]";
    }

    /**
     * Only point types outside the six handled cases return this same instance. A handled type
     * always returns a new copy, even when the status bits end up the same.
     */
    public AttendanceBillTag switchAttendanceBillTag(AbstractCardPoint cardPoint) {
        AttendanceBillTag billTag;
        // 27/28: overtime start/end, 31/32: vacation start/end, 33/34: business trip start/end
        switch (cardPoint.getPointType()) {
            case 27:
                billTag = this.addOverTimeStatus(cardPoint);
                break;
            case 28:
                billTag = this.clearOverTimeStatus();
                break;
            case 31:
                billTag = this.addVacationStatus(cardPoint);
                break;
            case 32:
                billTag = this.clearVacationStatus();
                break;
            case 33:
                billTag = this.addBusinessStatus(cardPoint);
                break;
            case 34:
                billTag = this.clearBusinessStatus();
                break;
            default:
                billTag = this;
        }
        return billTag;
    }

    public int getStatus() {
        return status;
    }

    public long getTlBillId() {
        return tlBillId;
    }

    public long getOtBillId() {
        return otBillId;
    }

    public long getVaBillId() {
        return vaBillId;
    }

    public long getVaBillEntryId() {
        return vaBillEntryId;
    }

    public long getTlBillTypeId() {
        return tlBillTypeId;
    }

    public long getOtBillTypeId() {
        return otBillTypeId;
    }

    public long getTlBillEntryId() {
        return tlBillEntryId;
    }

    public long getOtBillEntryId() {
        return otBillEntryId;
    }

    public long getVaBillTypeId() {
        return vaBillTypeId;
    }
}
