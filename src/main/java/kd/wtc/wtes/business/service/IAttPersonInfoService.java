/*
 * Declares how attendance person information is fetched as EmployeeInfo records for a list of
 * employee ids over a date range.
 */
package kd.wtc.wtes.business.service;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.model.attendperson.EmployeeInfo;
import kd.wtc.wtbs.business.ruleengine.SceneQueryPropMode;

/**
 * 考勤获取职位信息
 *
 */
public interface IAttPersonInfoService {


    /**
     * 获取考勤人员信息
     *
     * @param employeeId employeeId
     * @param fromDate   fromDate
     * @param toDate     toDate
     * @return List<EmployeeInfo>
     */
    @Deprecated
    List<EmployeeInfo> getAttendPersonModelResult(List<Long> employeeId, LocalDate fromDate, LocalDate toDate);

    /**
     * Takes the same employee ids and date range as the deprecated method, plus fieldsMap, which
     * pairs each field name with a SceneQueryPropMode.
     */
    List<EmployeeInfo> getAttendPersonModelResultNew(List<Long> employeeId, LocalDate fromDate,
                                                     LocalDate toDate, Map<String, SceneQueryPropMode> fieldsMap);
}
