/*
 * Stand-in for the wtbs base module: service length per day. For an employee (or the employee of an assignment,
 * found through hrpi_empposorgrel) it computes, for every day of the period: SOCIALWORKAGE from hrpi_employee
 * "firstworkdate", COMSERVICEYEAR from the entry date of the hrpi_empentrel relation in force, COMSERCOUNT as the
 * days of all relations up to the day; years = days / 365 (2 decimals), point = anniversary day.
 */
package kd.wtc.wtbs.business.person;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.hr.hrpi.common.entity.CalcPeriodServiceYearResult;
import kd.sdk.hr.hrpi.common.entity.CalcPeriodServiceYearResultDetail;
import kd.sdk.hr.hrpi.common.entity.CalcServiceYearPeriodParam;
import kd.sdk.hr.hrpi.common.entity.PeriodDateServiceYearCalcResult;
import kd.sdk.hr.hrpi.common.enums.CalcServiceYearResponseCode;
import kd.sdk.hr.hrpi.common.enums.HRModelType;
import kd.sdk.hr.hrpi.common.enums.ServiceYearType;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;

public class WTCEmployeeQuerySupport {
    private static final BigDecimal DAYS_OF_YEAR = new BigDecimal(365);

    private WTCEmployeeQuerySupport() {
    }

    public static PeriodDateServiceYearCalcResult queryServiceLenByDateRange(CalcServiceYearPeriodParam param) {
        PeriodDateServiceYearCalcResult result = new PeriodDateServiceYearCalcResult();
        List<CalcPeriodServiceYearResult> list = new ArrayList<>(param.getIdList() == null ? 0 : param.getIdList().size());
        LocalDate start = WTCDynamicObjectUtils.toLocalDate(param.getStartDate());
        LocalDate end = WTCDynamicObjectUtils.toLocalDate(param.getEndDate());
        if (start == null || end == null || param.getServiceYearType() == null) {
            result.setSuccess(Boolean.FALSE);
            result.setMessage("startDate, endDate and serviceYearType are required");
            return result;
        }
        for (Long id : param.getIdList() == null ? Collections.<Long>emptyList() : param.getIdList()) {
            long employeeId = param.getHrModelType() == HRModelType.ASSIGNMENT ? employeeOfAssignment(id) : id;
            List<DynamicObject> relations = rows("hrpi_empentrel", "employee", employeeId);
            LocalDate firstWork = firstWorkDate(employeeId);
            List<CalcPeriodServiceYearResultDetail> details = new ArrayList<>(32);
            for (LocalDate day = start; !day.isAfter(end); day = day.plusDays(1)) {
                CalcPeriodServiceYearResultDetail detail = new CalcPeriodServiceYearResultDetail();
                detail.setCalcDate(WTCDynamicObjectUtils.toDate(day));
                LocalDate base = null;
                long days = -1;
                if (param.getServiceYearType() == ServiceYearType.SOCIALWORKAGE) {
                    base = firstWork;
                    days = base == null || base.isAfter(day) ? -1 : ChronoUnit.DAYS.between(base, day) + 1;
                } else if (param.getServiceYearType() == ServiceYearType.COMSERVICEYEAR) {
                    base = currentEntry(relations, day);
                    days = base == null ? -1 : ChronoUnit.DAYS.between(base, day) + 1;
                } else {
                    days = cumulativeDays(relations, day);
                }
                if (days < 0) {
                    detail.setYear(BigDecimal.ZERO);
                    detail.setPoint(Boolean.FALSE);
                    detail.setCalcServiceYearResponseCode(CalcServiceYearResponseCode.FAIL);
                } else {
                    detail.setYear(new BigDecimal(days).divide(DAYS_OF_YEAR, 2, RoundingMode.HALF_UP));
                    detail.setPoint(base != null && base.getMonthValue() == day.getMonthValue()
                            && base.getDayOfMonth() == day.getDayOfMonth() && base.isBefore(day));
                    detail.setCalcServiceYearResponseCode(CalcServiceYearResponseCode.SUCCESS);
                }
                details.add(detail);
            }
            CalcPeriodServiceYearResult one = new CalcPeriodServiceYearResult();
            one.setParamId(id);
            one.setCalcPeriodServiceYearResultDetailList(details);
            list.add(one);
        }
        result.setSuccess(Boolean.TRUE);
        result.setCalcPeriodServiceYearResultList(list);
        return result;
    }

    private static List<DynamicObject> rows(String entity, String field, long id) {
        DynamicObject[] rows = new HRBaseServiceHelper(entity).loadDynamicObjectArray(
                new QFilter[]{new QFilter(field, "=", id)});
        List<DynamicObject> list = new ArrayList<>(rows == null ? 0 : rows.length);
        if (rows != null) {
            Collections.addAll(list, rows);
        }
        return list;
    }

    private static long employeeOfAssignment(long assignmentId) {
        for (DynamicObject row : rows("hrpi_empposorgrel", "assignment", assignmentId)) {
            long employee = WTCDynamicObjectUtils.getBaseDataId(row, "employee");
            if (employee != 0L) {
                return employee;
            }
        }
        return 0L;
    }

    private static LocalDate firstWorkDate(long employeeId) {
        LocalDate result = null;
        for (DynamicObject row : rows("hrpi_employee", "boid", employeeId)) {
            LocalDate d = WTCDynamicObjectUtils.toLocalDate(WTCDynamicObjectUtils.getDate(row, "firstworkdate"));
            if (d != null) {
                result = d;
            }
        }
        return result;
    }

    private static LocalDate currentEntry(List<DynamicObject> relations, LocalDate day) {
        for (DynamicObject row : relations) {
            LocalDate s = WTCDynamicObjectUtils.toLocalDate(WTCDynamicObjectUtils.getDate(row, "startdate"));
            LocalDate e = WTCDynamicObjectUtils.toLocalDate(WTCDynamicObjectUtils.getDate(row, "enddate"));
            if (s != null && !s.isAfter(day) && (e == null || !e.isBefore(day))) {
                LocalDate entry = WTCDynamicObjectUtils.toLocalDate(WTCDynamicObjectUtils.getDate(row, "entrydate"));
                return entry != null ? entry : s;
            }
        }
        return null;
    }

    private static long cumulativeDays(List<DynamicObject> relations, LocalDate day) {
        long total = 0;
        boolean any = false;
        for (DynamicObject row : relations) {
            LocalDate s = WTCDynamicObjectUtils.toLocalDate(WTCDynamicObjectUtils.getDate(row, "startdate"));
            LocalDate e = WTCDynamicObjectUtils.toLocalDate(WTCDynamicObjectUtils.getDate(row, "enddate"));
            if (s == null || s.isAfter(day)) {
                continue;
            }
            LocalDate last = e == null || e.isAfter(day) ? day : e;
            total += ChronoUnit.DAYS.between(s, last) + 1;
            any = true;
        }
        return any ? total : -1;
    }
}
