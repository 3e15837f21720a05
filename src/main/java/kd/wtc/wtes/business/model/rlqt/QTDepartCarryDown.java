/*
 * Holds the departure carry-down settings that QTCarryDown keeps in its departCarryDown field: a
 * mode, an expiry mode with an expiry duration, a shift given as flag, amount and float unit, a
 * vest-day method and a rule item id. All members are plain getters and setters with no checks,
 * and only the default constructor exists, so an instance starts with null strings and zero
 * numbers.
 */
package kd.wtc.wtes.business.model.rlqt;

import java.io.Serializable;

import kd.wtc.wtes.business.model.rlqt.qtenum.QTFloatUnitEnum;

public class QTDepartCarryDown implements Serializable {
    private static final long serialVersionUID = -4485105768946910219L;
    private String dpMode;
    private String dpExpireMode;
    /**
     * Boxed, so it is null when never set, and unboxing it then throws NullPointerException. The
     * shift it enables is departCDDelay counted in vestDayFloatUnit; departCDDelay is 0 when
     * unset.
     */
    private Boolean isDPDelay;
    private int departCDDelay;
    /**
     * 浮动单位
     */
    private QTFloatUnitEnum vestDayFloatUnit;
    /**
     * 计算方法
     */
    private String vestDayMethod;
    private long departAttItem;
    private long dpExpireDuration;

    public Boolean getDPDelay() {
        return isDPDelay;
    }

    public void setDPDelay(Boolean DPDelay) {
        isDPDelay = DPDelay;
    }

    public int getDepartCDDelay() {
        return departCDDelay;
    }

    public void setDepartCDDelay(int departCDDelay) {
        this.departCDDelay = departCDDelay;
    }

    public QTFloatUnitEnum getVestDayFloatUnit() {
        return vestDayFloatUnit;
    }

    public void setVestDayFloatUnit(QTFloatUnitEnum vestDayFloatUnit) {
        this.vestDayFloatUnit = vestDayFloatUnit;
    }

    public String getVestDayMethod() {
        return vestDayMethod;
    }

    public void setVestDayMethod(String vestDayMethod) {
        this.vestDayMethod = vestDayMethod;
    }

    public long getDepartAttItem() {
        return departAttItem;
    }

    public void setDepartAttItem(long departAttItem) {
        this.departAttItem = departAttItem;
    }

    public String getDpMode() {
        return dpMode;
    }

    public void setDpMode(String dpMode) {
        this.dpMode = dpMode;
    }

    public String getDpExpireMode() {
        return dpExpireMode;
    }

    public void setDpExpireMode(String dpExpireMode) {
        this.dpExpireMode = dpExpireMode;
    }

    public long getDpExpireDuration() {
        return dpExpireDuration;
    }

    public void setDpExpireDuration(long dpExpireDuration) {
        this.dpExpireDuration = dpExpireDuration;
    }
}
