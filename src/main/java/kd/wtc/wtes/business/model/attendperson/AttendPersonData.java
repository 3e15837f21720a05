/*
 * Indexes EmployeeInfo records by employee id and answers point-in-time lookups against them. The
 * static factory of() builds the index, and getByBidAndDate combines the other getters to assemble
 * one AttendPersonModel for an attendance file record and a date. Every getter first resolves
 * EmployeeInfo by the record's employee id. It returns null whenever that entry, the relevant map,
 * the assignment id or the timeline is absent, so callers get null fields rather than exceptions.
 * Employee-level data is read by employee id, while service-length, trial, termination and job
 * data are keyed by the record's assignment id.
 */
package kd.wtc.wtes.business.model.attendperson;

import java.time.LocalDate;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.sdk.wtc.wtbs.common.model.AbstractExtendableObj;
import kd.wtc.wtbs.business.model.attendperson.EmpEntRel;
import kd.wtc.wtbs.business.model.attendperson.EmpJobRel;
import kd.wtc.wtbs.business.model.attendperson.EmpPosOrgRel;
import kd.wtc.wtbs.business.model.attendperson.EmpStage;
import kd.wtc.wtbs.business.model.attendperson.Employee;
import kd.wtc.wtbs.business.model.attendperson.EmployeeInfo;
import kd.wtc.wtbs.business.model.attendperson.Perserlen;
import kd.wtc.wtbs.business.model.attendperson.Termination;
import kd.wtc.wtbs.business.model.attendperson.TrialPeriod;
import kd.wtc.wtbs.business.timeline.TimeLineInterruptNonOverlap;
import kd.wtc.wtbs.business.timeline.TimeLineNonOverlap;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.EmployeeDateRecorder;

/**
 * @Description 考勤人员数据集合
 */
public class AttendPersonData extends AbstractExtendableObj {


    //人员
    private Map<Long, EmployeeInfo> employeeInfoMap;
    /**
     * Stays null until setDateRecorderMap is called; unlike employeeInfoMap it is never created
     * lazily.
     */
    private Map<Long,EmployeeDateRecorder> dateRecorderMap;

    /**
     * Returns null both when no map has been set and when the id has no entry, so callers cannot
     * tell those two cases apart.
     */
    public EmployeeDateRecorder getEmployeeDateRecorder(Long assingmentId){
        return dateRecorderMap!=null? dateRecorderMap.get(assingmentId) : null;
    }

    /**
     * Sets date recorder map.
     *
     * @param dateRecorderMap the date recorder map
     */
    public void setDateRecorderMap(Map<Long, EmployeeDateRecorder> dateRecorderMap) {
        this.dateRecorderMap = dateRecorderMap;
    }

    /**
     * Returns the stored reference as is, which may be null.
     */
    public Map<Long, EmployeeDateRecorder> getDateRecorderMap() {
        return dateRecorderMap;
    }

    /**
     * Protected, so instances come only from of() or from subclasses.
     */
    protected AttendPersonData() {
    }

    /**
     * On empty input the instance is returned with no map set, and getEmployeeInfoMap then
     * supplies an empty map on first use.
     */
    public static AttendPersonData of(List<EmployeeInfo> employeeInfos) {
        // 初始化AttRecordAdjustData
        final AttendPersonData attRecordAdjustData = new AttendPersonData();

        // 对于空数据，直接返回
        if (WTCCollections.isEmpty(employeeInfos)) {
            return attRecordAdjustData;
        }

        // Duplicate employee ids keep the later element: for the list [A(id 7), B(id 7)] the map
        // holds 7 -> B.
        Map<Long, EmployeeInfo> employeeInfoMap = employeeInfos.stream().collect(
        Collectors.toMap(EmployeeInfo::getEmployeeId, value -> value, (v1, v2) -> v2));
        attRecordAdjustData.setEmployeeInfoMap(employeeInfoMap);
        return attRecordAdjustData;
    }

    /**
     * 根据bid、日期获取信息，返回语义对象
     * @param attFileModel
     * @param inDate
     */
    public AttendPersonModel getByBidAndDate(AttFileModel attFileModel, LocalDate inDate){
        // attFileModel must not be null, because its employee id is read before any check.
        Map<Long, EmployeeInfo> employeeInfoMap = getEmployeeInfoMap();
        EmployeeInfo employeeInfo = employeeInfoMap.get(attFileModel.getEmployeeId());
        AttendPersonModel attendPersonModel = new AttendPersonModel();
        if(employeeInfo != null ){
            attendPersonModel.setEmployee(getEmployeeByDate(employeeInfo.getEmployeeId(),inDate));
            attendPersonModel.setFertilityInfos(employeeInfo.getFertilityInfoList());
            attendPersonModel.setEmpEntRel(getEmpEntRelByDate(attFileModel.getEmployeeId(),inDate));
            attendPersonModel.setEmpStageList(employeeInfo.getEmpStageList());
            //分配关系
            Long assignmentId = attFileModel.getAssignment();
            // Without an assignment id the five assignment-scoped fields stay null, while
            // employee, fertility, entry relation and stage list are still filled.
            if(null != assignmentId) {
                attendPersonModel.setEmpPosOrgRel(getEmpPosOrgRelByDate(attFileModel, inDate));
                attendPersonModel.setPerserlen(getPerserlenByDate(attFileModel, inDate));
                // Trial period and termination are chosen by the record's start date time, not by
                // inDate.
                attendPersonModel.setTrialPeriod(this.getTrialPeriod(attFileModel));
                attendPersonModel.setTermination(this.getTermination(attFileModel));
                attendPersonModel.setEmpJobRel(getEmpJobRelByDate(attFileModel, inDate));
            }
            return attendPersonModel;
        }
        // Null only for an unknown employee; a known employee always yields a model, though some
        // of its fields may be null.
        return null;
    }

    /**
     * 获取员工离职情况信息
     * @param attFileModel
     * @return
     */
    public Termination getTermination(AttFileModel attFileModel) {
        EmployeeInfo employeeInfo = getEmployeeInfoMap().get(attFileModel.getEmployeeId());
        if (null == employeeInfo) {
            return null;
        }
        Map<Long, TimeLineInterruptNonOverlap<Termination>> terminationTimeLineMap = employeeInfo.getTerminationTimelineMap();
        if (null != terminationTimeLineMap && null != attFileModel.getAssignment()) {
            TimeLineInterruptNonOverlap<Termination> terminationTimeLineInterruptNonOverlap = terminationTimeLineMap.get(attFileModel.getAssignment());
            if(terminationTimeLineInterruptNonOverlap==null) {
                return null;
            }
            // 返回第一条正式离职日期departdate不早于考勤记录开始时间的离职信息
            for(Termination termination:terminationTimeLineInterruptNonOverlap.getTimelineInfos()){
                // Walks entries in the order the timeline yields them and skips any entry with a
                // null departdate. With a start of 10 Mar and entries departing 1 Feb and 31 Mar,
                // the 31 Mar entry is returned.
                if(termination.getDepartdate()!=null && (attFileModel.getStartDateTime().compareTo(termination.getDepartdate())<=0)){
                    return termination;
                }
            }
        }
        return null;
    }

    /**
     * 获取员工在指定日期的版本信息
     * 
     * @param employeeId
     * @param inDate
     * @return
     */
    public Employee getEmployeeByDate(final Long employeeId, final LocalDate inDate) {
        final Map<Long, EmployeeInfo> employeeInfoMap = getEmployeeInfoMap();
        final EmployeeInfo employeeInfo = employeeInfoMap.get(employeeId);
        if(null == employeeInfo) {
            return null;
        }
        final TimeSeqBo<Employee> employeeTimeSeqBo = employeeInfo.getEmployee();
        if (null == employeeTimeSeqBo) {
            return null;
        }
        // Choosing which version applies on inDate is left to TimeSeqBo.
        return employeeTimeSeqBo.getVersionByDate(inDate);
    }

    /**
     * 根据任职记录id获取员工任职记录
     * 
     * @param attFileModel
     * @return
     */
    public EmpPosOrgRel getEmpPosOrgRelByDate(final AttFileModel attFileModel, final LocalDate inDate) {
        EmployeeInfo employeeInfo = getEmployeeInfoMap().get(attFileModel.getEmployeeId());
        if(null == employeeInfo) {
            return null;
        }
        // The position record is found by the record's empposorgrel id alone, so a record without
        // that id yields null.
        final Long empPosRelId = attFileModel.getEmpposorgrelId();
        final Map<Long, EmpPosOrgRel> empPosOrgRelMap = employeeInfo.getEmpPosOrgRel();
        if (null != empPosOrgRelMap && null != empPosRelId) {
            return empPosOrgRelMap.get(empPosRelId);
        }
        return null;
    }

    /**
     * 从调整历史记录获取指定日期的信息
     * 
     * @param attFileModel
     * @return
     */
    public Perserlen getPerserlenByDate(final AttFileModel attFileModel, LocalDate inDate) {
        EmployeeInfo employeeInfo = getEmployeeInfoMap().get(attFileModel.getEmployeeId());
        if(null == employeeInfo) {
            return null;
        }
        final Map<Long, TimeLineInterruptNonOverlap<Perserlen>> perserlenMap = employeeInfo.getPerserlenTimeLineMap();
        if (null != perserlenMap && null != attFileModel.getAssignment()) {
            final TimeLineInterruptNonOverlap<Perserlen> perserlenInterruptNonOverlap = perserlenMap.get(attFileModel.getAssignment());
            if (null != perserlenInterruptNonOverlap) {
                // Returns the entry of this assignment's timeline that applies on inDate.
                return perserlenInterruptNonOverlap.getTimelineInfo(inDate);
            }
        }
        return null;
    }

    /**
     * 从试用期管理获取试用期信息
     *
     * @param attFileModel
     * @return
     */
    public TrialPeriod getTrialPeriod(AttFileModel attFileModel) {
        EmployeeInfo employeeInfo = getEmployeeInfoMap().get(attFileModel.getEmployeeId());
        if (null == employeeInfo) {
            return null;
        }

        final Map<Long, List<TrialPeriod>> trialPeriodMagListMap = employeeInfo.getTrialPeriodMagListMap();
        if (null != trialPeriodMagListMap && null != attFileModel.getAssignment()) {
            List<TrialPeriod> trialPeriodList = trialPeriodMagListMap.get(attFileModel.getAssignment());
            // A trial period needs both a trial list for the assignment and a stage list for the
            // employee; either one missing gives null.
            if(WTCCollections.isEmpty(trialPeriodList)) {
                return null;
            }

            List<EmpStage> empStageList = employeeInfo.getEmpStageList();
            if (WTCCollections.isEmpty(empStageList)) {
                return null;
            }

            // 根据考勤时间从阶段信息中找到含有考勤时间的阶段，再根据阶段id匹配对应的试用期信息
            Date startDateTime = attFileModel.getStartDateTime();
            // Takes the first stage in list order whose entry-to-end range contains the start
            // time, so if ranges overlap, the earlier listed stage wins.
            EmpStage matchedEmpStage = empStageList.stream()
                    .filter(empStage -> WTCDateUtils.betweenDate(startDateTime, empStage.getEntrydate(),
                            empStage.getEnddate()))
                    .findFirst()
                    .orElse(null);

            if (matchedEmpStage == null) {
                return null;
            }
            long empStageId = matchedEmpStage.getId();

            // 留最新的试用期，根据修改时间
            return trialPeriodList.stream()
                    .filter(tp -> (tp.getEmpStage() != null && tp.getEmpStage() == empStageId))
                    .max(Comparator.comparing(TrialPeriod::getModifytime,
                            Comparator.nullsFirst(Comparator.naturalOrder())))
                    .orElse(null);
        }
        return null;
    }

    /**
     * 从任职经历获取指定日期的任职经历
     * 
     * @param employeeId
     * @return
     */
    public EmpEntRel getEmpEntRelByDate(final Long employeeId, final LocalDate inDate) {
        // Null when the employee is unknown or has no entry-relation timeline.
        final TimeLineNonOverlap<EmpEntRel> empEntRel = this.getEmpEntRels(employeeId);
        if(null != empEntRel) {
            return empEntRel.getTimelineInfo(inDate);
        }
        return null;
    }

    /**
     * 获取员工的任职经历时间线
     * 
     * @param employeeId
     * @return
     */
    public TimeLineNonOverlap<EmpEntRel> getEmpEntRels(final Long employeeId) {
        EmployeeInfo employeeInfo = getEmployeeInfoMap().get(employeeId);
        if(null == employeeInfo) {
            return null;
        }
        return employeeInfo.getEmpEntRel();
    }

    /**
     * 从任职信息获取指定日期的任职信息
     * 
     * @param attFileModel
     * @return
     */
    public EmpJobRel getEmpJobRelByDate(final AttFileModel attFileModel, final LocalDate inDate) {
        final EmployeeInfo employeeInfo = getEmployeeInfoMap().get(attFileModel.getEmployeeId());
        if(null == employeeInfo) {
            return null;
        }
        final Map<Long, TimeLineInterruptNonOverlap<EmpJobRel>> empJobRelMap = employeeInfo.getEmpJobRelMap();
        if (null != empJobRelMap && null != attFileModel.getAssignment()) {
            final TimeLineInterruptNonOverlap<EmpJobRel> empJobRelTimeLineInterruptNonOverlap = empJobRelMap.get(attFileModel.getAssignment());
            if (null != empJobRelTimeLineInterruptNonOverlap) {
                return empJobRelTimeLineInterruptNonOverlap.getTimelineInfo(inDate);
            }
        }
        return null;
    }

    /**
     * 获取员工完整信息
     *
     * @return
     */
    public Map<Long, EmployeeInfo> getEmployeeInfoMap() {
        // Created lazily so every lookup can call get() without a null check. The new mutable map
        // is stored in the field, so entries put into it persist.
        if (employeeInfoMap == null) {
            employeeInfoMap = Maps.newHashMap();
        }
        return employeeInfoMap;
    }

    /**
     * 设置员工完整信息，员工id为key
     *
     * @param employeeInfoMap
     */
    public void setEmployeeInfoMap(Map<Long, EmployeeInfo> employeeInfoMap) {
        // Replaces the index outright; passing null makes the next getEmployeeInfoMap call start
        // from an empty map.
        this.employeeInfoMap = employeeInfoMap;
    }
}
