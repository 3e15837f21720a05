/*
 * One time point of the pair-time split: a punch, a shift time or a bill start/end, with its point
 * type code (which drives the split's state machine), the time, its source and, for bill points,
 * the bill, bill type and bill entry ids. inCardTag is 1 for a punch-in and 2 for a punch-out.
 */
package kd.wtc.wtes.common.pairtime;

import java.util.Date;

public class AbstractCardPoint {

    private final int pointType;
    private final Date timePoint;
    private final TimePointSource source;
    private int inCardTag;
    private long billId;
    private long billType;
    private long billEntryId;

    public AbstractCardPoint(int pointType, Date timePoint, SourceCode sourceCode) {
        this.pointType = pointType;
        this.timePoint = timePoint;
        this.source = new TimePointSource(sourceCode);
    }

    public int getPointType() {
        return pointType;
    }

    public Date getTimePoint() {
        return timePoint;
    }

    public TimePointSource getSource() {
        return source;
    }

    public int getInCardTag() {
        return inCardTag;
    }

    public long getBillId() {
        return billId;
    }

    public void setBillId(long billId) {
        this.billId = billId;
    }

    public long getBillType() {
        return billType;
    }

    public void setBillType(long billType) {
        this.billType = billType;
    }

    public long getBillEntryId() {
        return billEntryId;
    }

    public void setBillEntryId(long billEntryId) {
        this.billEntryId = billEntryId;
    }

    /**
     * Joins a point at the same time into this one: the sources are combined, and the punch tag
     * and bill data are taken from the other point where this one has none.
     */
    public void merge(AbstractCardPoint other) {
        source.merge(other.source);
        if (inCardTag == 0) {
            inCardTag = other.inCardTag;
        }
        if (billId == 0L) {
            billId = other.billId;
            billType = other.billType;
            billEntryId = other.billEntryId;
        }
    }

    @Override
    public String toString() {
        return "CardPoint{type=" + pointType + ", time=" + timePoint + ", source=" + source + '}';
    }
}
