/*
 * One supplementary-card count limit: how many supplementary cards are allowed in the time scope
 * (for a reason, or for all cards), the item that counts them, and whether and into which item
 * cards above the limit may go.
 */
package kd.wtc.wtes.business.model.rlad;

import java.io.Serializable;

public class AdConfigDetailPackage implements Serializable {

    private static final long serialVersionUID = -8410125017342618390L;

    private int count;
    private long attItemId;
    private boolean allowAbove;
    private int aboveCount;
    private long aboveAttItemId;
    private String timeScope;
    private long reasonId;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getAttItemId() {
        return attItemId;
    }

    public void setAttItemId(Long attItemId) {
        this.attItemId = attItemId == null ? 0L : attItemId;
    }

    public boolean isAllowAbove() {
        return allowAbove;
    }

    public void setAllowAbove(boolean allowAbove) {
        this.allowAbove = allowAbove;
    }

    public void setAboveCount(int aboveCount) {
        this.aboveCount = aboveCount;
    }

    public long getAboveAttItemId() {
        return aboveAttItemId;
    }

    public void setAboveAttItemId(Long aboveAttItemId) {
        this.aboveAttItemId = aboveAttItemId == null ? 0L : aboveAttItemId;
    }

    public String getTimeScope() {
        return timeScope;
    }

    public void setTimeScope(String timeScope) {
        this.timeScope = timeScope;
    }

    public long getReasonId() {
        return reasonId;
    }

    public void setReasonId(Long reasonId) {
        this.reasonId = reasonId == null ? 0L : reasonId;
    }
}
