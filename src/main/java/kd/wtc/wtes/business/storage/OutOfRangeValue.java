/*
 * Holds a date and a map from Long ids to AccmtItemOutOfRangeValue entries. The map starts as an
 * empty concurrent map, its getter returns that live map, and its setter can replace it wholesale.
 */
package kd.wtc.wtes.business.storage;

import java.util.Date;
import java.util.Map;

import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;

public class OutOfRangeValue {
    private Date lastDay;
    private Map<Long, AccmtItemOutOfRangeValue> lastDayDiffMap = new NullableConcurrentHashMap<Long, AccmtItemOutOfRangeValue>(16);


    public Date getLastDay() {
        return lastDay;
    }

    public void setLastDay(Date lastDay) {
        this.lastDay = lastDay;
    }

    public Map<Long, AccmtItemOutOfRangeValue> getLastDayDiffMap() {
        return lastDayDiffMap;
    }

    public void setLastDayDiffMap(Map<Long, AccmtItemOutOfRangeValue> lastDayDiffMap) {
        this.lastDayDiffMap = lastDayDiffMap;
    }
}
