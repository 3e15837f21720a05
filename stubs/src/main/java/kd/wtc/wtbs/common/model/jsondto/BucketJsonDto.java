/* Stand-in for the wtbs base module: JSON image of one data node (time bucket or item value) of an accounting run. */
package kd.wtc.wtbs.common.model.jsondto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BucketJsonDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private long bucketId;
    private Long stepId;
    private Long stepEntryId;
    private Date ownDate;
    private Long paramId;
    private String entityName;
    private List<Long> parentBucketId = new ArrayList<>();
    private boolean lastInPhase;
    private String type;
    private Date startDate;
    private Date endDate;
    private Long shiftId;
    private Date shiftDate;
    private Object attendanceStatus;
    private String shiftSessionType;
    private String shiftTimeBucketSeq;
    private String startTimePointSource;
    private String endTimePointSource;
    private String punchCardTag;
    private String shiftTimeProp;
    private Long dateType;
    private String dateAttribute;
    private Object dateAttributeEntry;
    private String attendanceBillTag;
    private Object absenceBillState;
    private Object travelBillState;
    private Object timeBucketLabelList;
    private List<AttitemJsonDto> attitemList = new ArrayList<>();

    public BucketJsonDto() {
    }

    public long getBucketId() {
        return bucketId;
    }

    public void setBucketId(long bucketId) {
        this.bucketId = bucketId;
    }

    public Long getStepId() {
        return stepId;
    }

    public void setStepId(Long stepId) {
        this.stepId = stepId;
    }

    public Long getStepEntryId() {
        return stepEntryId;
    }

    public void setStepEntryId(Long stepEntryId) {
        this.stepEntryId = stepEntryId;
    }

    public Date getOwnDate() {
        return ownDate;
    }

    public void setOwnDate(Date ownDate) {
        this.ownDate = ownDate;
    }

    public Long getParamId() {
        return paramId;
    }

    public void setParamId(Long paramId) {
        this.paramId = paramId;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public List<Long> getParentBucketId() {
        return parentBucketId;
    }

    public void setParentBucketId(List<Long> parentBucketId) {
        this.parentBucketId = parentBucketId;
    }

    public boolean isLastInPhase() {
        return lastInPhase;
    }

    public void setLastInPhase(boolean lastInPhase) {
        this.lastInPhase = lastInPhase;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Long getShiftId() {
        return shiftId;
    }

    public void setShiftId(Long shiftId) {
        this.shiftId = shiftId;
    }

    public Date getShiftDate() {
        return shiftDate;
    }

    public void setShiftDate(Date shiftDate) {
        this.shiftDate = shiftDate;
    }

    public Object getAttendanceStatus() {
        return attendanceStatus;
    }

    public void setAttendanceStatus(Object attendanceStatus) {
        this.attendanceStatus = attendanceStatus;
    }

    public String getShiftSessionType() {
        return shiftSessionType;
    }

    public void setShiftSessionType(String shiftSessionType) {
        this.shiftSessionType = shiftSessionType;
    }

    public String getShiftTimeBucketSeq() {
        return shiftTimeBucketSeq;
    }

    public void setShiftTimeBucketSeq(String shiftTimeBucketSeq) {
        this.shiftTimeBucketSeq = shiftTimeBucketSeq;
    }

    public String getStartTimePointSource() {
        return startTimePointSource;
    }

    public void setStartTimePointSource(String startTimePointSource) {
        this.startTimePointSource = startTimePointSource;
    }

    public String getEndTimePointSource() {
        return endTimePointSource;
    }

    public void setEndTimePointSource(String endTimePointSource) {
        this.endTimePointSource = endTimePointSource;
    }

    public String getPunchCardTag() {
        return punchCardTag;
    }

    public void setPunchCardTag(String punchCardTag) {
        this.punchCardTag = punchCardTag;
    }

    public String getShiftTimeProp() {
        return shiftTimeProp;
    }

    public void setShiftTimeProp(String shiftTimeProp) {
        this.shiftTimeProp = shiftTimeProp;
    }

    public Long getDateType() {
        return dateType;
    }

    public void setDateType(Long dateType) {
        this.dateType = dateType;
    }

    public String getDateAttribute() {
        return dateAttribute;
    }

    public void setDateAttribute(String dateAttribute) {
        this.dateAttribute = dateAttribute;
    }

    public Object getDateAttributeEntry() {
        return dateAttributeEntry;
    }

    public void setDateAttributeEntry(Object dateAttributeEntry) {
        this.dateAttributeEntry = dateAttributeEntry;
    }

    public String getAttendanceBillTag() {
        return attendanceBillTag;
    }

    public void setAttendanceBillTag(String attendanceBillTag) {
        this.attendanceBillTag = attendanceBillTag;
    }

    public Object getAbsenceBillState() {
        return absenceBillState;
    }

    public void setAbsenceBillState(Object absenceBillState) {
        this.absenceBillState = absenceBillState;
    }

    public Object getTravelBillState() {
        return travelBillState;
    }

    public void setTravelBillState(Object travelBillState) {
        this.travelBillState = travelBillState;
    }

    public Object getTimeBucketLabelList() {
        return timeBucketLabelList;
    }

    public void setTimeBucketLabelList(Object timeBucketLabelList) {
        this.timeBucketLabelList = timeBucketLabelList;
    }

    public List<AttitemJsonDto> getAttitemList() {
        return attitemList;
    }

    public void setAttitemList(List<AttitemJsonDto> attitemList) {
        this.attitemList = attitemList;
    }

}
