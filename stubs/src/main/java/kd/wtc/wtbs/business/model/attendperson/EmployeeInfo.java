/* Stand-in for the wtbs base module: everything the engine knows about one employee's HR data over a period. */
package kd.wtc.wtbs.business.model.attendperson;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.timeline.TimeLineInterruptNonOverlap;
import kd.wtc.wtbs.business.timeline.TimeLineNonOverlap;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;

public class EmployeeInfo {
    private Long employeeId;
    private TimeSeqBo<Employee> employee;
    private TimeLineNonOverlap<EmpEntRel> empEntRel;
    private Map<Long, EmpPosOrgRel> empPosOrgRel = Collections.emptyMap();
    private Map<Long, TimeLineInterruptNonOverlap<EmpJobRel>> empJobRelMap = Collections.emptyMap();
    private Map<Long, TimeLineInterruptNonOverlap<Perserlen>> perserlenTimeLineMap = Collections.emptyMap();
    private Map<Long, TimeLineInterruptNonOverlap<Termination>> terminationTimelineMap = Collections.emptyMap();
    private Map<Long, List<TrialPeriod>> trialPeriodMagListMap = Collections.emptyMap();
    private Map<Long, DynamicObject> assignmentMagMap = Collections.emptyMap();
    private List<EmpStage> empStageList = Collections.emptyList();
    private List<FertilityInfo> fertilityInfoList = Collections.emptyList();
    private Boolean initSuccess = Boolean.TRUE;
    private String exceptionType;

    public Long getEmployeeId() { return employeeId; }
    public void setEmployeeId(Long employeeId) { this.employeeId = employeeId; }
    public TimeSeqBo<Employee> getEmployee() { return employee; }
    public void setEmployee(TimeSeqBo<Employee> employee) { this.employee = employee; }
    public TimeLineNonOverlap<EmpEntRel> getEmpEntRel() { return empEntRel; }
    public void setEmpEntRel(TimeLineNonOverlap<EmpEntRel> empEntRel) { this.empEntRel = empEntRel; }
    public Map<Long, EmpPosOrgRel> getEmpPosOrgRel() { return empPosOrgRel; }
    public void setEmpPosOrgRel(Map<Long, EmpPosOrgRel> empPosOrgRel) { this.empPosOrgRel = empPosOrgRel; }
    public Map<Long, TimeLineInterruptNonOverlap<EmpJobRel>> getEmpJobRelMap() { return empJobRelMap; }
    public void setEmpJobRelMap(Map<Long, TimeLineInterruptNonOverlap<EmpJobRel>> map) { this.empJobRelMap = map; }
    public Map<Long, TimeLineInterruptNonOverlap<Perserlen>> getPerserlenTimeLineMap() { return perserlenTimeLineMap; }
    public void setPerserlenTimeLineMap(Map<Long, TimeLineInterruptNonOverlap<Perserlen>> map) { this.perserlenTimeLineMap = map; }
    public Map<Long, TimeLineInterruptNonOverlap<Termination>> getTerminationTimelineMap() { return terminationTimelineMap; }
    public void setTerminationTimelineMap(Map<Long, TimeLineInterruptNonOverlap<Termination>> map) { this.terminationTimelineMap = map; }
    public Map<Long, List<TrialPeriod>> getTrialPeriodMagListMap() { return trialPeriodMagListMap; }
    public void setTrialPeriodMagListMap(Map<Long, List<TrialPeriod>> map) { this.trialPeriodMagListMap = map; }
    public Map<Long, DynamicObject> getAssignmentMagMap() { return assignmentMagMap; }
    public void setAssignmentMagMap(Map<Long, DynamicObject> assignmentMagMap) { this.assignmentMagMap = assignmentMagMap; }
    public List<EmpStage> getEmpStageList() { return empStageList; }
    public void setEmpStageList(List<EmpStage> empStageList) { this.empStageList = empStageList; }
    public List<FertilityInfo> getFertilityInfoList() { return fertilityInfoList; }
    public void setFertilityInfoList(List<FertilityInfo> fertilityInfoList) { this.fertilityInfoList = fertilityInfoList; }
    public Boolean getInitSuccess() { return initSuccess; }
    public void setInitSuccess(Boolean initSuccess) { this.initSuccess = initSuccess; }
    public String getExceptionType() { return exceptionType; }
    public void setExceptionType(String exceptionType) { this.exceptionType = exceptionType; }
}
