/*
 * Picks the single date inside an attendance period on which a person left or joined, preferring
 * the departure date. The termination record is keyed by the attendance file and the employment
 * relations by the file's employee id, both read from the supplied person data. Returns null when
 * any input is null or neither date falls in the period.
 */
package kd.wtc.wtes.business.util;

import java.util.Date;

import kd.wtc.wtbs.business.model.attendperson.EmpEntRel;
import kd.wtc.wtbs.business.model.attendperson.Termination;
import kd.wtc.wtbs.business.timeline.TimeLineNonOverlap;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.attendperson.AttendPersonData;

public class HireTerminateUtil {

    /**
     * 获取入职/离职日(离职日优先);获取在考勤周期内入职或者离职的日期
     */
    public static Date getEmpEntryOrOutDateOnPeriod(AttendPersonData attendPersonData, AttFileModel attFileModel,
        Date attPeriodStartDate, Date attPeriodEndDate) {
        if (attendPersonData == null || attFileModel == null || null == attPeriodStartDate || null == attPeriodEndDate) {
            return null;
        }
        // Departure is checked first, so a person who both joined and left within the period gets
        // the departure date.
        Termination termination = attendPersonData.getTermination(attFileModel);
        if (termination != null && termination.getDepartdate() != null && WTCDateUtils
            .betweenDate(termination.getDepartdate(), attPeriodStartDate, attPeriodEndDate)) {
            return termination.getDepartdate();
        }
        // Walks the entry relations in timeline order and returns the first entry date inside the
        // period; later relations are not examined once one matches.
        TimeLineNonOverlap<EmpEntRel> empEntRelTimeLineNonOverlap = attendPersonData
            .getEmpEntRels(attFileModel.getEmployeeId());
        if (empEntRelTimeLineNonOverlap != null && WTCCollections
            .isNotEmpty(empEntRelTimeLineNonOverlap.getTimelineInfos())) {
            for (EmpEntRel empEntRel : empEntRelTimeLineNonOverlap.getTimelineInfos()) {
                Date entryDate = empEntRel.getEntrydate();
                if (WTCDateUtils.betweenDate(entryDate, attPeriodStartDate, attPeriodEndDate)) {
                    return entryDate;
                }
            }
        }

        return null;
    }

}
