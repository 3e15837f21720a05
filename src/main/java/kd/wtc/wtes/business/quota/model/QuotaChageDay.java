/*
 * A day on which a value a quota condition depends on changes (age, work age, company age):
 * the condition type, the day, the new value and the value before.
 */
package kd.wtc.wtes.business.quota.model;

import java.util.Date;

public class QuotaChageDay {

    private String type;

    private Date changeDate;

    private int changeValue;

    private double oldValue;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Date getChangeDate() {
        return changeDate;
    }

    public void setChangeDate(Date changeDate) {
        this.changeDate = changeDate;
    }

    public int getChangeValue() {
        return changeValue;
    }

    public void setChangeValue(int changeValue) {
        this.changeValue = changeValue;
    }

    public void setOldValue(double oldValue) {
        this.oldValue = oldValue;
    }
}
