/*
 * Plain value holder with no logic, pairing an item id with a period end date and a last-day
 * difference. periodEndDate and lastDayDiff stay null until set, while attItemId defaults to 0.
 */
package kd.wtc.wtes.business.storage;

import java.math.BigDecimal;
import java.util.Date;

/**
 * description: 累计项超出有效期的最后一个计算日志
 *
 */
public class AccmtItemOutOfRangeValue {

    private long attItemId;

    private Date periodEndDate;

    /**
     * 超出区间的最后一天的差异值
     */
    private BigDecimal lastDayDiff;

    public Date getPeriodEndDate() {
        return periodEndDate;
    }

    public void setPeriodEndDate(Date periodEndDate) {
        this.periodEndDate = periodEndDate;
    }

    public BigDecimal getLastDayDiff() {
        return lastDayDiff;
    }

    public void setLastDayDiff(BigDecimal lastDayDiff) {
        this.lastDayDiff = lastDayDiff;
    }

    public long getAttItemId() {
        return attItemId;
    }

    public void setAttItemId(long attItemId) {
        this.attItemId = attItemId;
    }
}
