/* Stand-in for the extension SDK (kd.sdk.wtc): copy of a quota cycle configuration handed to cycle-init plugins. */
package kd.sdk.wtc.wtes.business.qte.init.model;

import java.util.Date;
import java.util.List;

import kd.sdk.wtc.wtp.business.attperiod.PerAttPeriod;

public class CircleConfig {
    private Long id;
    private String name;
    private boolean appointDate;
    private Date beginDate;
    private Long beginDateId;
    private Integer cirValue;
    private CircleUnitEnum circleUnitEnum;
    private CircleUnitEnum intervalUnitEnum;
    private Integer count;
    private Date date;
    private Date endDate;
    private Integer interval;
    private String intervalStr;
    private Integer month;
    private Integer monthDate;
    private String selDate;
    private String weekDate;
    private String yearDate;
    private List<PerAttPeriod> perAttPeriods;
    private boolean qtCalCall;
    private Date qtCalEndDate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isAppointDate() {
        return appointDate;
    }

    public void setAppointDate(boolean appointDate) {
        this.appointDate = appointDate;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
    }

    public Long getBeginDateId() {
        return beginDateId;
    }

    public void setBeginDateId(Long beginDateId) {
        this.beginDateId = beginDateId;
    }

    public Integer getCirValue() {
        return cirValue;
    }

    public void setCirValue(Integer cirValue) {
        this.cirValue = cirValue;
    }

    public CircleUnitEnum getCircleUnitEnum() {
        return circleUnitEnum;
    }

    public void setCircleUnitEnum(CircleUnitEnum circleUnitEnum) {
        this.circleUnitEnum = circleUnitEnum;
    }

    public CircleUnitEnum getIntervalUnitEnum() {
        return intervalUnitEnum;
    }

    public void setIntervalUnitEnum(CircleUnitEnum intervalUnitEnum) {
        this.intervalUnitEnum = intervalUnitEnum;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Integer getInterval() {
        return interval;
    }

    public void setInterval(Integer interval) {
        this.interval = interval;
    }

    public String getIntervalStr() {
        return intervalStr;
    }

    public void setIntervalStr(String intervalStr) {
        this.intervalStr = intervalStr;
    }

    public Integer getMonth() {
        return month;
    }

    public void setMonth(Integer month) {
        this.month = month;
    }

    public Integer getMonthDate() {
        return monthDate;
    }

    public void setMonthDate(Integer monthDate) {
        this.monthDate = monthDate;
    }

    public String getSelDate() {
        return selDate;
    }

    public void setSelDate(String selDate) {
        this.selDate = selDate;
    }

    public String getWeekDate() {
        return weekDate;
    }

    public void setWeekDate(String weekDate) {
        this.weekDate = weekDate;
    }

    public String getYearDate() {
        return yearDate;
    }

    public void setYearDate(String yearDate) {
        this.yearDate = yearDate;
    }

    public List<PerAttPeriod> getPerAttPeriods() {
        return perAttPeriods;
    }

    public void setPerAttPeriods(List<PerAttPeriod> perAttPeriods) {
        this.perAttPeriods = perAttPeriods;
    }

    public boolean isQtCalCall() {
        return qtCalCall;
    }

    public void setQtCalCall(boolean qtCalCall) {
        this.qtCalCall = qtCalCall;
    }

    public Date getQtCalEndDate() {
        return qtCalEndDate;
    }

    public void setQtCalEndDate(Date qtCalEndDate) {
        this.qtCalEndDate = qtCalEndDate;
    }
}
