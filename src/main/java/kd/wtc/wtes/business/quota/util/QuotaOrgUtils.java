/*
 * Tells, for an attendance person, whether the employee-enterprise relation that applies on the
 * day after a given end date is marked as hired.
 */
package kd.wtc.wtes.business.quota.util;

import java.time.LocalDate;

import kd.wtc.wtbs.business.model.attendperson.EmpEntRel;
import kd.wtc.wtes.business.model.attendperson.AttendPersonData;

public class QuotaOrgUtils {

    /**
     * 判断考勤人员，截至期间结束日的对应商业主档日期，是否发生跨组织调动
     * @param employeeId               员工ID
     * @param attFileEndDate           考勤结束日期
     * @param attendPersonData         人员信息
     * @return 是否跨组织
     */
    @Deprecated
    public static boolean isCrossOrg(long employeeId, LocalDate attFileEndDate,
                                            AttendPersonData attendPersonData) {
        // The relation is looked up one day past the end date, so a change that takes effect the
        // next day is the one checked.
        LocalDate attFileEndDatePlusOne = attFileEndDate.plusDays(1L);
        // 获取对应主档关系数据
        if (attendPersonData == null) {
            return false;
        }
        EmpEntRel empEntRel = attendPersonData.getEmpEntRelByDate(employeeId,
                attFileEndDatePlusOne);
        if (empEntRel == null) {
            return false;
        }
        // True only when the flag equals the text "true"; a null person or relation gives false.
        return empEntRel.getIshired().equals("true");
    }
}
