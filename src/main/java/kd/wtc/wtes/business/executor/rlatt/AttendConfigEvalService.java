/*
 * Evaluates the attendance config of one person on one date: a date is a should-attend day when
 * a config version applies and the rostered shift is a working shift. Such a day counts as one
 * day (or the config's fixed day value) and as the shift's standard working seconds.
 */
package kd.wtc.wtes.business.executor.rlatt;

import java.math.BigDecimal;
import java.time.LocalDate;

import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.attconfig.AttendConfig;
import kd.wtc.wtes.business.model.attconfig.AttendConfigQuery;
import kd.wtc.wtes.business.model.attconfig.AttendConfigResp;

public class AttendConfigEvalService {

    public AttendConfigResp getAttendInfo(AttendConfigQuery query) {
        AttendConfig attendConfig = query.getAttendConfig();
        LocalDate date = query.getQueryDate();
        ShiftSpec shiftSpec = query.getShiftTableSingle() == null ? null : query.getShiftTableSingle().getShiftSpec(date);
        if (attendConfig == null || shiftSpec == null || shiftSpec.isOff()) {
            return new AttendConfigResp(false, BigDecimal.ZERO, BigDecimal.ZERO);
        }
        BigDecimal day = attendConfig.getFixDaysSE() != null && attendConfig.getFixDaysSE().signum() > 0
                ? attendConfig.getFixDaysSE() : BigDecimal.ONE;
        BigDecimal seconds = BigDecimal.valueOf(shiftSpec.getStandardTimeSeconds());
        return new AttendConfigResp(true, day, seconds);
    }
}
