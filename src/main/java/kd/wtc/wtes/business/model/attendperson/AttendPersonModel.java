/*
 * Mutable holder for one employee's attendance-relevant data on a single date, filled by
 * AttendPersonData.getByBidAndDate. Any field may be null: all five assignment-scoped fields stay
 * unset when the record has no assignment id. Employee, entry relation, service length and job
 * relation are the versions valid on the requested date. Fertility infos and the stage list are
 * the employee's full lists, not filtered by date.
 */
package kd.wtc.wtes.business.model.attendperson;

import java.util.List;

import kd.wtc.wtbs.business.model.attendperson.EmpEntRel;
import kd.wtc.wtbs.business.model.attendperson.EmpJobRel;
import kd.wtc.wtbs.business.model.attendperson.EmpPosOrgRel;
import kd.wtc.wtbs.business.model.attendperson.EmpStage;
import kd.wtc.wtbs.business.model.attendperson.Employee;
import kd.wtc.wtbs.business.model.attendperson.FertilityInfo;
import kd.wtc.wtbs.business.model.attendperson.Perserlen;
import kd.wtc.wtbs.business.model.attendperson.Termination;
import kd.wtc.wtbs.business.model.attendperson.TrialPeriod;

/**
 * @Description 人员信息语义对象
 */
public class AttendPersonModel {

    //生育信息
    private List<FertilityInfo> fertilityInfos;
    //调整历史
    private Perserlen perserlen;
    //人员编码和名称
    private Employee employee;
    //任职经历
    private EmpEntRel empEntRel;
    //阶段
    private List<EmpStage> empStageList;
    //试用期
    private TrialPeriod trialPeriod;
    //任职信息
    private EmpJobRel empJobRel;
    //任职记录
    private EmpPosOrgRel empPosOrgRel;

    /**
     * Holds the first termination whose departure date is not earlier than the attendance record's
     * start time.
     */
    private Termination termination;

    public Employee getEmployee() {
        return employee;
    }

    public void setEmployee(Employee employee) {
        this.employee = employee;
    }

    public EmpEntRel getEmpEntRel() {
        return empEntRel;
    }

    public void setEmpEntRel(EmpEntRel empEntRel) {
        this.empEntRel = empEntRel;
    }

    /**
     * This is the full stage list, not only the stage that was used to pick the trial period.
     */
    public List<EmpStage> getEmpStageList() {
        return empStageList;
    }

    public void setEmpStageList(List<EmpStage> empStageList) {
        this.empStageList = empStageList;
    }

    /**
     * Holds the latest-modified trial period of the stage that contains the record's start time.
     */
    public TrialPeriod getTrialPeriod() {
        return trialPeriod;
    }

    public void setTrialPeriod(TrialPeriod trialPeriod) {
        this.trialPeriod = trialPeriod;
    }

    public EmpJobRel getEmpJobRel() {
        return empJobRel;
    }

    public void setEmpJobRel(EmpJobRel empJobRel) {
        this.empJobRel = empJobRel;
    }

    public EmpPosOrgRel getEmpPosOrgRel() {
        return empPosOrgRel;
    }

    public void setEmpPosOrgRel(EmpPosOrgRel empPosOrgRel) {
        this.empPosOrgRel = empPosOrgRel;
    }

    public List<FertilityInfo> getFertilityInfos() {
        return fertilityInfos;
    }

    public void setFertilityInfos(List<FertilityInfo> fertilityInfos) {
        this.fertilityInfos = fertilityInfos;
    }

    public Perserlen getPerserlen() {
        return perserlen;
    }

    public void setPerserlen(Perserlen perserlen) {
        this.perserlen = perserlen;
    }

    public Termination getTermination() {
        return termination;
    }

    public void setTermination(Termination termination) {
        this.termination = termination;
    }

    /**
     * Leaves out fertilityInfos, perserlen and termination, so those fields do not appear in logs
     * built from this string.
     */
    @Override
    public String toString() {
        return "AttendPersonModel{" +
                ", employee=" + employee +
                ", empEntRel=" + empEntRel +
                ", empStageList=" + empStageList +
                ", trialPeriod=" + trialPeriod +
                ", empJobRel=" + empJobRel +
                ", empPosOrgRel=" + empPosOrgRel +
                '}';
    }
}
