/*
 * Loads employee information for a list of employees over a date range by delegating to the shared
 * attend-person service, optionally requesting extra query fields.
 */
package kd.wtc.wtes.business.service.impl;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.model.attendperson.EmployeeInfo;
import kd.wtc.wtbs.business.ruleengine.SceneQueryPropMode;
import kd.wtc.wtbs.business.web.attendperson.AttendPersonServiceImpl;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.service.IAttPersonInfoService;

/**
 * 获取人的信息的类
 */
public class AttPersonInfoServiceImpl implements IAttPersonInfoService {

    private static final Log LOG = LogFactory.getLog(AttPersonInfoServiceImpl.class);

    @Override
    @Deprecated
    public List<EmployeeInfo> getAttendPersonModelResult(List<Long> employeeIds, LocalDate fromDate, LocalDate toDate) {
        // Passes null extra fields, so only the default employee information is requested.
        return getAttendPersonModelResultNew(employeeIds, fromDate, toDate, null);
    }

    @Override
    public List<EmployeeInfo> getAttendPersonModelResultNew(List<Long> employeeIds, LocalDate fromDate, LocalDate toDate, Map<String, SceneQueryPropMode> extraQueryFieldModeMap) {
        // LocalDate bounds are converted to Date because the attend-person service takes Date
        // arguments.
        return AttendPersonServiceImpl.getInstance().getEmployeeInfoWithExtraQueryFields(employeeIds, WTCDateUtils.toDate(fromDate), WTCDateUtils.toDate(toDate), extraQueryFieldModeMap);
    }
}
