/* Stand-in for the wtbs base module: one calculated cycle of a cycle setting (dates, index, assignment) with links to its neighbours. */
package kd.wtc.wtbs.business.model;

import java.io.Serializable;
import java.util.Date;

public class CircleRestVo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String assignDate;
    private String assignType;
    private String assignUnit;
    private Boolean assign;
    private String appointEndDate;
    private long cirDay;
    private Integer cirValue;
    private String circleUnit;
    private Long cycSetId;
    private Date startDate;
    private Date endDate;
    private Integer index;
    private Integer interval;
    private String intervalUnit;
    private String number;
    private Long nextAttFileBoId;
    private Long nextCycSetId;
    private Integer nextIndex;
    private Long preAttFileBoId;
    private Long preCycSetId;
    private Integer preIndex;
    private CircleRestVo preCircleRestVo;

    public String getAssignDate() { return assignDate; }
    public void setAssignDate(String assignDate) { this.assignDate = assignDate; }
    public String getAssignType() { return assignType; }
    public void setAssignType(String assignType) { this.assignType = assignType; }
    public void setAssignUnit(String assignUnit) { this.assignUnit = assignUnit; }
    public void setAssign(Boolean assign) { this.assign = assign; }
    public void setAppointEndDate(String appointEndDate) { this.appointEndDate = appointEndDate; }
    public void setCirDay(long cirDay) { this.cirDay = cirDay; }
    public void setCirValue(Integer cirValue) { this.cirValue = cirValue; }
    public String getCircleUnit() { return circleUnit; }
    public void setCircleUnit(String circleUnit) { this.circleUnit = circleUnit; }
    public Long getCycSetId() { return cycSetId; }
    public void setCycSetId(Long cycSetId) { this.cycSetId = cycSetId; }
    public Date getStartDate() { return startDate; }
    public void setStartDate(Date startDate) { this.startDate = startDate; }
    public Date getEndDate() { return endDate; }
    public void setEndDate(Date endDate) { this.endDate = endDate; }
    public Integer getIndex() { return index; }
    public void setIndex(Integer index) { this.index = index; }
    public void setInterval(Integer interval) { this.interval = interval; }
    public void setIntervalUnit(String intervalUnit) { this.intervalUnit = intervalUnit; }
    public void setNumber(String number) { this.number = number; }
    public Long getNextAttFileBoId() { return nextAttFileBoId; }
    public void setNextAttFileBoId(Long nextAttFileBoId) { this.nextAttFileBoId = nextAttFileBoId; }
    public Long getNextCycSetId() { return nextCycSetId; }
    public void setNextCycSetId(Long nextCycSetId) { this.nextCycSetId = nextCycSetId; }
    public Integer getNextIndex() { return nextIndex; }
    public void setNextIndex(Integer nextIndex) { this.nextIndex = nextIndex; }
    public Long getPreAttFileBoId() { return preAttFileBoId; }
    public void setPreAttFileBoId(Long preAttFileBoId) { this.preAttFileBoId = preAttFileBoId; }
    public Long getPreCycSetId() { return preCycSetId; }
    public void setPreCycSetId(Long preCycSetId) { this.preCycSetId = preCycSetId; }
    public Integer getPreIndex() { return preIndex; }
    public void setPreIndex(Integer preIndex) { this.preIndex = preIndex; }
    public CircleRestVo getPreCircleRestVo() { return preCircleRestVo; }
    public void setPreCircleRestVo(CircleRestVo preCircleRestVo) { this.preCircleRestVo = preCircleRestVo; }

    @Override
    public String toString() {
        return "CircleRestVo{cycSet=" + cycSetId + ", index=" + index + ", " + startDate + "~" + endDate + "}";
    }
}
