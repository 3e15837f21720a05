/* Stand-in for the wtbs base module: a cycle setting (wtbd_cycset row) resolved for calculation up to an end date. */
package kd.wtc.wtbs.business.model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.wtc.wtbs.business.cirenum.AssignTypeEnum;
import kd.wtc.wtbs.business.cirenum.AssignUnitEnum;
import kd.wtc.wtbs.business.cirenum.CircleUnitEnum;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;

public class CircleConfigVo {
    private Long id;
    private String name;
    private boolean appointDate;
    private boolean assign;
    private AssignTypeEnum assignType;
    private AssignUnitEnum assignUnit;
    private Date beginDate;
    private Long beginDateId;
    private Integer cirValue;
    private CircleUnitEnum circleUnit;
    private Integer count;
    private Date date;
    private Date endDate;
    private Integer interval;
    private String intervalStr;
    private CircleUnitEnum intervalUnit;
    private Integer month;
    private Integer monthDate;
    private List<PerAttPeriod> perAttPeriods = new ArrayList<>(0);
    private boolean qtCalCall;
    private Date qtCalEndDate;
    private String selDate;
    private String weekDate;
    private String yearDate;
    private SimpleDateFormat userDefSdf;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public boolean getAppointDate() { return appointDate; }
    public void setAppointDate(boolean appointDate) { this.appointDate = appointDate; }
    public boolean getAssign() { return assign; }
    public void setAssign(boolean assign) { this.assign = assign; }
    public AssignTypeEnum getAssignType() { return assignType; }
    public void setAssignType(AssignTypeEnum assignType) { this.assignType = assignType; }
    public AssignUnitEnum getAssignUnit() { return assignUnit; }
    public void setAssignUnit(AssignUnitEnum assignUnit) { this.assignUnit = assignUnit; }
    public Date getBeginDate() { return beginDate; }
    public void setBeginDate(Date beginDate) { this.beginDate = beginDate; }
    public Long getBeginDateId() { return beginDateId; }
    public void setBeginDateId(Long beginDateId) { this.beginDateId = beginDateId; }
    public Integer getCirValue() { return cirValue; }
    public void setCirValue(Integer cirValue) { this.cirValue = cirValue; }
    public CircleUnitEnum getCircleUnit() { return circleUnit; }
    public void setCircleUnit(CircleUnitEnum circleUnit) { this.circleUnit = circleUnit; }
    public Integer getCount() { return count; }
    public void setCount(Integer count) { this.count = count; }
    public Date getDate() { return date; }
    public void setDate(Date date) { this.date = date; }
    public Date getEndDate() { return endDate; }
    public void setEndDate(Date endDate) { this.endDate = endDate; }
    public Integer getInterval() { return interval; }
    public void setInterval(Integer interval) { this.interval = interval; }
    public String getIntervalStr() { return intervalStr; }
    public CircleUnitEnum getIntervalUnit() { return intervalUnit; }
    public void setIntervalUnit(CircleUnitEnum intervalUnit) { this.intervalUnit = intervalUnit; }
    public Integer getMonth() { return month; }
    public void setMonth(Integer month) { this.month = month; }
    public Integer getMonthDate() { return monthDate; }
    public void setMonthDate(Integer monthDate) { this.monthDate = monthDate; }
    public List<PerAttPeriod> getPerAttPeriods() { return perAttPeriods; }
    public boolean isQtCalCall() { return qtCalCall; }
    public Date getQtCalEndDate() { return qtCalEndDate; }
    public String getSelDate() { return selDate; }
    public void setSelDate(String selDate) { this.selDate = selDate; }
    public String getWeekDate() { return weekDate; }
    public void setWeekDate(String weekDate) { this.weekDate = weekDate; }
    public String getYearDate() { return yearDate; }
    public void setYearDate(String yearDate) { this.yearDate = yearDate; }
    public void setUserDefSdf(SimpleDateFormat userDefSdf) { this.userDefSdf = userDefSdf; }
}
