/*
 * One pair of supposed punch times of a shift (start and end), with the real punches matched to
 * them, the rest periods inside and after the pair, and whether it is the first or last pair of
 * the day. The split classifies every time point against it.
 */
package kd.wtc.wtes.common.pairtime;

import java.util.Date;

public class PairTimeSplitWrapper {

    private Date cardPointSupposedStart;
    private Date cardPointSupposedEnd;
    private Date timePointStart;
    private Date timePointEnd;
    private Date restTimeStart;
    private Date restTimeEnd;
    private Date offDutyRestTimeStart;
    private Date offDutyRestTimeEnd;
    private boolean first;
    private boolean last;
    private boolean hasEffectCardOfShift;

    public Date getCardPointSupposedStart() {
        return cardPointSupposedStart;
    }

    public void setCardPointSupposedStart(Date cardPointSupposedStart) {
        this.cardPointSupposedStart = cardPointSupposedStart;
    }

    public Date getCardPointSupposedEnd() {
        return cardPointSupposedEnd;
    }

    public void setCardPointSupposedEnd(Date cardPointSupposedEnd) {
        this.cardPointSupposedEnd = cardPointSupposedEnd;
    }

    public Date getTimePointStart() {
        return timePointStart;
    }

    public void setTimePointStart(Date timePointStart) {
        this.timePointStart = timePointStart;
    }

    public Date getTimePointEnd() {
        return timePointEnd;
    }

    public void setTimePointEnd(Date timePointEnd) {
        this.timePointEnd = timePointEnd;
    }

    public Date getRestTimeStart() {
        return restTimeStart;
    }

    public Date getRestTimeEnd() {
        return restTimeEnd;
    }

    /**
     * True when a rest period lies inside the pair.
     */
    public boolean hasRestTime() {
        return restTimeStart != null && restTimeEnd != null;
    }

    public Date getOffDutyRestTimeStart() {
        return offDutyRestTimeStart;
    }

    public Date getOffDutyRestTimeEnd() {
        return offDutyRestTimeEnd;
    }

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public boolean isLast() {
        return last;
    }

    public void setLast(boolean last) {
        this.last = last;
    }

    public void setHasEffectCardOfShift(boolean hasEffectCardOfShift) {
        this.hasEffectCardOfShift = hasEffectCardOfShift;
    }
}
