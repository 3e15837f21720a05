/*
 * Bundles the data for one person on one date: the input parameter map, the attendance file
 * cabinet, attendance person data, the person id, the chain date and the attendance period id. It
 * is a mutable holder with no logic or validation. It can be built complete through the
 * six-argument constructor, or built empty and filled through the setters.
 */
package kd.wtc.wtes.business.ruleengine;

import java.time.LocalDate;
import java.util.Map;

import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.attendperson.AttendPersonData;

public class ScenePropAndSetValueModel {

    /**
     * map中放着一些需要的数据，用于修改、查询策略参数
     */
    private Map<String, Object> inputParaMap;

    private AttFileCabinet attFileCabinet;

    private AttendPersonData attendPersonData;

    private Long personId;

    private LocalDate chainDate;

    /**
     * 考勤期间id
     */
    private Long periodId;

    /**
     * Stores the map and objects by reference, so later changes to the passed inputParaMap are
     * visible through this model.
     */
    public ScenePropAndSetValueModel(Map<String, Object> inputParaMap, AttFileCabinet attFileCabinet, AttendPersonData attendPersonData, Long personId, LocalDate chainDate, Long periodId) {
        this.inputParaMap = inputParaMap;
        this.attFileCabinet = attFileCabinet;
        this.attendPersonData = attendPersonData;
        this.personId = personId;
        this.chainDate = chainDate;
        this.periodId = periodId;
    }

    /**
     * Leaves every field null until the setters run, so readers of an instance built this way must
     * handle nulls.
     */
    public ScenePropAndSetValueModel() {
    }

    public Map<String, Object> getInputParaMap() {
        return inputParaMap;
    }

    public void setInputParaMap(Map<String, Object> inputParaMap) {
        this.inputParaMap = inputParaMap;
    }

    public AttFileCabinet getAttFileCabinet() {
        return attFileCabinet;
    }

    public void setAttFileCabinet(AttFileCabinet attFileCabinet) {
        this.attFileCabinet = attFileCabinet;
    }

    public AttendPersonData getAttendPersonData() {
        return attendPersonData;
    }

    public void setAttendPersonData(AttendPersonData attendPersonData) {
        this.attendPersonData = attendPersonData;
    }

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public LocalDate getChainDate() {
        return chainDate;
    }

    public void setChainDate(LocalDate chainDate) {
        this.chainDate = chainDate;
    }

    public Long getPeriodId() { return periodId; }

    public void setPeriodId(Long periodId) {  this.periodId = periodId; }
}
