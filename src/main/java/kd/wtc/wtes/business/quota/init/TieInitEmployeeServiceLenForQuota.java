/*
 * Loads employee date records for every assignment found in the attendance person data, attaches
 * them to that data and returns them, under category QT_EMPLOYEE_SERVICELEN. It needs
 * QT_ATT_RECORD_DETAIL and ATT_PERINFO in the init params first. The same map is set on
 * AttendPersonData and returned as the result.
 */
package kd.wtc.wtes.business.quota.init;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.wtc.wtbs.business.model.attendperson.EmployeeInfo;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.init.DateRecorderInitializer;
import kd.wtc.wtes.business.model.EmployeeDateRecorder;
import kd.wtc.wtes.business.model.attendperson.AttendPersonData;
import kd.wtc.wtes.business.model.rlqt.AttRecordDetailHolder;

/**
 * 人员年资初始化
 */
public class TieInitEmployeeServiceLenForQuota implements QuotaParamInitializer {

    @Override
    public QuotaInitParamResult init(QuotaInitParamRequest initRequest) throws QuotaParamInitException {
        // 额度汇总周期内最小日期
        AttRecordDetailHolder detailHolder = (AttRecordDetailHolder) initRequest.getInitParams().get("QT_ATT_RECORD_DETAIL");
        Date cycMinDate = detailHolder.getCycMinDate();
        if (null == cycMinDate) {
            cycMinDate = WTCDateUtils.toDate(initRequest.getStartDate());
        }
        AttendPersonData attendPersonData = (AttendPersonData) initRequest.getInitParams().get("ATT_PERINFO");
        // Assignment ids are the keys of each employee's assignment map. Employees whose map is
        // null are skipped, and the set removes duplicate ids.
        Set<Long> assignmentIdSet = attendPersonData.getEmployeeInfoMap().values().stream().map(EmployeeInfo::getAssignmentMagMap)
            .filter(Objects::nonNull).flatMap(map -> map.keySet().stream()).collect(Collectors.toSet());

        Map<Long, EmployeeDateRecorder> dateRecorderMap = new HashMap<>(16);
        if (!assignmentIdSet.isEmpty()) {
            // The query window is widened by one day on each side, from cycMinDate minus one day
            // to the end date plus one day. When there are no assignments the query is skipped,
            // but an empty map is still set on AttendPersonData.
            Date startDay = WTCDateUtils.addDays(cycMinDate, -1);
            Date endDay = WTCDateUtils.addDays(WTCDateUtils.toDate(initRequest.getEndDate(), initRequest.getRequest().getZoneId()), 1);
            dateRecorderMap = DateRecorderInitializer.queryByAssignmentIds(assignmentIdSet, startDay, endDay);
        }
        attendPersonData.setDateRecorderMap(dateRecorderMap);
        return QuotaInitParamResult.success(dateRecorderMap);
    }

    @Override
    public String category() {
        return "QT_EMPLOYEE_SERVICELEN";
    }
}
