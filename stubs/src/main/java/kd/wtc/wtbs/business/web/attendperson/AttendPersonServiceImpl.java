/*
 * Stand-in for the wtbs base module: builds EmployeeInfo from the HR rows of the in-memory store:
 * hrpi_employee (versions: boid, id, bsed, bsled), hrpi_empentrel, hrpi_empposorgrel, hrpi_empjobrel,
 * hrpi_perserlen, hrpi_termination (rows with employee, assignment, startdate, enddate), hrpi_trialperiod,
 * hrpi_empstage, hrpi_fertilityinfo and hrpi_assignment (rows with employee). Exception types: "1" no employee
 * version, "2" no employment relation, "3" no position assignment.
 */
package kd.wtc.wtbs.business.web.attendperson;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.model.attendperson.AdminOrg;
import kd.wtc.wtbs.business.model.attendperson.Company;
import kd.wtc.wtbs.business.model.attendperson.EmpEntRel;
import kd.wtc.wtbs.business.model.attendperson.EmpJobRel;
import kd.wtc.wtbs.business.model.attendperson.EmpPosOrgRel;
import kd.wtc.wtbs.business.model.attendperson.EmpStage;
import kd.wtc.wtbs.business.model.attendperson.Employee;
import kd.wtc.wtbs.business.model.attendperson.EmployeeInfo;
import kd.wtc.wtbs.business.model.attendperson.FertilityInfo;
import kd.wtc.wtbs.business.model.attendperson.Job;
import kd.wtc.wtbs.business.model.attendperson.Perserlen;
import kd.wtc.wtbs.business.model.attendperson.Position;
import kd.wtc.wtbs.business.model.attendperson.Termination;
import kd.wtc.wtbs.business.model.attendperson.TrialPeriod;
import kd.wtc.wtbs.business.ruleengine.SceneQueryPropMode;
import kd.wtc.wtbs.business.timeline.AbstractTimeLineInfo;
import kd.wtc.wtbs.business.timeline.TimeLineInfo;
import kd.wtc.wtbs.business.timeline.TimeLineInterruptNonOverlap;
import kd.wtc.wtbs.business.timeline.TimeLineNonOverlap;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;
import kd.wtc.wtbs.business.timeseq.TimeSeqVersion;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;

public class AttendPersonServiceImpl {
    private static final AttendPersonServiceImpl INSTANCE = new AttendPersonServiceImpl();

    public static AttendPersonServiceImpl getInstance() {
        return INSTANCE;
    }

    public List<EmployeeInfo> getEmployeeInfoWithExtraQueryFields(List<Long> employeeIds, Date from, Date to,
                                                                  Map<String, SceneQueryPropMode> extraFields) {
        List<EmployeeInfo> result = new ArrayList<>(employeeIds == null ? 0 : employeeIds.size());
        if (employeeIds == null || employeeIds.isEmpty()) {
            return result;
        }
        LocalDate start = WTCDynamicObjectUtils.toLocalDate(from);
        LocalDate end = WTCDynamicObjectUtils.toLocalDate(to);
        Set<String> employeeExt = extra(extraFields, "hrpi_employee");
        Set<String> entRelExt = extra(extraFields, "hrpi_empentrel");
        Set<String> posOrgExt = extra(extraFields, "hrpi_empposorgrel");
        Map<Long, List<DynamicObject>> employees = byEmployee(load("hrpi_employee", "boid", employeeIds), "boid");
        Map<Long, List<DynamicObject>> entRels = byEmployee(loadByEmployee("hrpi_empentrel", employeeIds), "employee");
        Map<Long, List<DynamicObject>> posOrgs = byEmployee(loadByEmployee("hrpi_empposorgrel", employeeIds), "employee");
        Map<Long, List<DynamicObject>> jobRels = byEmployee(loadByEmployee("hrpi_empjobrel", employeeIds), "employee");
        Map<Long, List<DynamicObject>> serLens = byEmployee(loadByEmployee("hrpi_perserlen", employeeIds), "employee");
        Map<Long, List<DynamicObject>> terms = byEmployee(loadByEmployee("hrpi_termination", employeeIds), "employee");
        Map<Long, List<DynamicObject>> trials = byEmployee(loadByEmployee("hrpi_trialperiod", employeeIds), "employee");
        Map<Long, List<DynamicObject>> stages = byEmployee(loadByEmployee("hrpi_empstage", employeeIds), "employee");
        Map<Long, List<DynamicObject>> births = byEmployee(loadByEmployee("hrpi_fertilityinfo", employeeIds), "employee");
        Map<Long, List<DynamicObject>> assigns = byEmployee(loadByEmployee("hrpi_assignment", employeeIds), "employee");
        for (Long employeeId : toMap(employeeIds).keySet()) {
            EmployeeInfo info = new EmployeeInfo();
            info.setEmployeeId(employeeId);
            List<Employee> versions = new ArrayList<>(2);
            for (DynamicObject row : get(employees, employeeId)) {
                if (overlaps(row, "bsed", "bsled", start, end)) {
                    versions.add(new Employee(seqInfo(row), row, WTCDynamicObjectUtils.values(row, employeeExt)));
                }
            }
            info.setEmployee(TimeSeqBo.ofMultiTimeSeq(versions));
            List<EmpEntRel> entRelList = new ArrayList<>(2);
            for (DynamicObject row : inRange(get(entRels, employeeId), start, end)) {
                entRelList.add(new EmpEntRel(lineInfo(row), row, WTCDynamicObjectUtils.values(row, entRelExt)));
            }
            info.setEmpEntRel(new TimeLineNonOverlap<>(entRelList));
            Map<Long, EmpPosOrgRel> posOrgMap = new HashMap<>(4);
            for (DynamicObject row : inRange(get(posOrgs, employeeId), start, end)) {
                posOrgMap.put(row.getLong("id"), new EmpPosOrgRel(lineInfo(row), row, WTCDynamicObjectUtils.values(row, posOrgExt)));
            }
            info.setEmpPosOrgRel(posOrgMap);
            info.setEmpJobRelMap(byAssignment(inRange(get(jobRels, employeeId), start, end), r -> new EmpJobRel(lineInfo(r), r)));
            info.setPerserlenTimeLineMap(byAssignment(inRange(get(serLens, employeeId), start, end), r -> new Perserlen(lineInfo(r), r)));
            info.setTerminationTimelineMap(byAssignment(get(terms, employeeId), r -> new Termination(lineInfo(r), r)));
            Map<Long, List<TrialPeriod>> trialMap = new HashMap<>(4);
            for (DynamicObject row : get(trials, employeeId)) {
                TrialPeriod trial = new TrialPeriod(row);
                trialMap.computeIfAbsent(trial.getAssignment(), key -> new ArrayList<>(2)).add(trial);
            }
            info.setTrialPeriodMagListMap(trialMap);
            List<EmpStage> stageList = new ArrayList<>(2);
            for (DynamicObject row : get(stages, employeeId)) {
                stageList.add(new EmpStage(row));
            }
            info.setEmpStageList(stageList);
            List<FertilityInfo> birthList = new ArrayList<>(2);
            for (DynamicObject row : get(births, employeeId)) {
                birthList.add(new FertilityInfo(row));
            }
            info.setFertilityInfoList(birthList);
            Map<Long, DynamicObject> assignMap = new HashMap<>(4);
            for (DynamicObject row : get(assigns, employeeId)) {
                assignMap.put(row.getLong("id"), row);
            }
            for (EmpPosOrgRel rel : posOrgMap.values()) {
                if (rel.getAssignment() != null && !assignMap.containsKey(rel.getAssignment())) {
                    assignMap.put(rel.getAssignment(), null);
                }
            }
            info.setAssignmentMagMap(assignMap);
            if (versions.isEmpty()) {
                info.setInitSuccess(Boolean.FALSE);
                info.setExceptionType("1");
            } else if (entRelList.isEmpty()) {
                info.setInitSuccess(Boolean.FALSE);
                info.setExceptionType("2");
            } else if (posOrgMap.isEmpty()) {
                info.setInitSuccess(Boolean.FALSE);
                info.setExceptionType("3");
            }
            result.add(info);
        }
        return result;
    }

    /** One time sequence per business id from its version rows (boid, id, number, bsed, bsled). */
    public <T extends TimeSeqVersion> Map<Long, TimeSeqBo<T>> getTimeSeqBoMap(Map<Long, List<DynamicObject>> rowsByBoid,
                                                                           Function<DynamicObject, T> generator) {
        Map<Long, TimeSeqBo<T>> result = new HashMap<>(rowsByBoid == null ? 1 : rowsByBoid.size() * 2);
        if (rowsByBoid == null) {
            return result;
        }
        for (Map.Entry<Long, List<DynamicObject>> entry : rowsByBoid.entrySet()) {
            List<T> versions = new ArrayList<>(entry.getValue().size());
            for (DynamicObject row : entry.getValue()) {
                versions.add(generator.apply(row));
            }
            result.put(entry.getKey(), TimeSeqBo.ofMultiTimeSeq(versions));
        }
        return result;
    }

    public AdminOrg genAdminOrg(DynamicObject row) {
        return new AdminOrg(seqInfo(row), WTCDynamicObjectUtils.getString(row, "name"));
    }

    public Company genCompany(DynamicObject row) {
        return new Company(seqInfo(row), WTCDynamicObjectUtils.getString(row, "name"));
    }

    public Position genPosition(DynamicObject row) {
        return new Position(seqInfo(row), WTCDynamicObjectUtils.getString(row, "name"));
    }

    public Job genJob(DynamicObject row) {
        return new Job(seqInfo(row), WTCDynamicObjectUtils.getString(row, "name"));
    }

    /** Time-sequence info of a version row; a row without boid is its own business object. */
    public static TimeSeqInfo seqInfo(DynamicObject row) {
        long id = row.getLong("id");
        long boid = WTCDynamicObjectUtils.getBaseDataId(row, "boid");
        return new TimeSeqInfoImpl(boid == 0L ? id : boid, id, WTCDynamicObjectUtils.getString(row, "number"),
                WTCDynamicObjectUtils.toLocalDate(WTCDynamicObjectUtils.getDate(row, "bsed")),
                WTCDynamicObjectUtils.toLocalDate(WTCDynamicObjectUtils.getDate(row, "bsled")));
    }

    static TimeLineInfo lineInfo(DynamicObject row) {
        return new TimeLineInfo(row.getLong("id"),
                WTCDynamicObjectUtils.toLocalDate(WTCDynamicObjectUtils.getDate(row, "startdate")),
                WTCDynamicObjectUtils.toLocalDate(WTCDynamicObjectUtils.getDate(row, "enddate")));
    }

    private static <T extends AbstractTimeLineInfo> Map<Long, TimeLineInterruptNonOverlap<T>> byAssignment(
            List<DynamicObject> rows, Function<DynamicObject, T> generator) {
        Map<Long, List<T>> grouped = new HashMap<>(4);
        for (DynamicObject row : rows) {
            grouped.computeIfAbsent(WTCDynamicObjectUtils.getBaseDataId(row, "assignment"), key -> new ArrayList<>(2))
                    .add(generator.apply(row));
        }
        Map<Long, TimeLineInterruptNonOverlap<T>> result = new HashMap<>(grouped.size() * 2 + 1);
        grouped.forEach((key, list) -> result.put(key, new TimeLineInterruptNonOverlap<>(list)));
        return result;
    }

    private static Set<String> extra(Map<String, SceneQueryPropMode> modes, String entity) {
        SceneQueryPropMode mode = modes == null ? null : modes.get(entity);
        return mode == null || mode.getExtraQueryNormalFields() == null ? Collections.<String>emptySet()
                : mode.getExtraQueryNormalFields();
    }

    private static Map<Long, Boolean> toMap(Collection<Long> ids) {
        Map<Long, Boolean> map = new LinkedHashMap<>(ids.size() * 2);
        for (Long id : ids) {
            if (id != null) {
                map.put(id, Boolean.TRUE);
            }
        }
        return map;
    }

    private static DynamicObject[] load(String entity, String field, Collection<Long> ids) {
        DynamicObject[] rows = new HRBaseServiceHelper(entity).loadDynamicObjectArray(
                new QFilter[]{new QFilter(field, "in", new HashSet<>(ids))});
        return rows == null ? new DynamicObject[0] : rows;
    }

    private static DynamicObject[] loadByEmployee(String entity, Collection<Long> employeeIds) {
        return load(entity, "employee", employeeIds);
    }

    private static Map<Long, List<DynamicObject>> byEmployee(DynamicObject[] rows, String field) {
        Map<Long, List<DynamicObject>> map = new HashMap<>(16);
        for (DynamicObject row : rows) {
            long key = WTCDynamicObjectUtils.getBaseDataId(row, field);
            if (key == 0L && "boid".equals(field)) {
                key = row.getLong("id");
            }
            map.computeIfAbsent(key, k -> new ArrayList<>(2)).add(row);
        }
        return map;
    }

    private static List<DynamicObject> get(Map<Long, List<DynamicObject>> map, Long key) {
        List<DynamicObject> list = map.get(key);
        return list == null ? Collections.<DynamicObject>emptyList() : list;
    }

    private static List<DynamicObject> inRange(List<DynamicObject> rows, LocalDate start, LocalDate end) {
        List<DynamicObject> list = new ArrayList<>(rows.size());
        for (DynamicObject row : rows) {
            if (overlaps(row, "startdate", "enddate", start, end)) {
                list.add(row);
            }
        }
        return list;
    }

    private static boolean overlaps(DynamicObject row, String startField, String endField, LocalDate start,
                                    LocalDate end) {
        LocalDate rowStart = WTCDynamicObjectUtils.toLocalDate(WTCDynamicObjectUtils.getDate(row, startField));
        LocalDate rowEnd = WTCDynamicObjectUtils.toLocalDate(WTCDynamicObjectUtils.getDate(row, endField));
        return (end == null || rowStart == null || !rowStart.isAfter(end))
                && (start == null || rowEnd == null || !rowEnd.isBefore(start));
    }
}
