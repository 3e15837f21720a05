/*
 * Works out the departure (turnover) conversion factor of a calculation rule for the current cycle
 * and stores it, with a flag telling whether it applies, under "out_" plus the rule id. The factor
 * applies only when the person leaves within the cycle: not converting gives 1; by days it is the
 * days up to the departure over the cycle days; by months the months up to and including the
 * departure month over the cycle months; by attendance periods the periods started by the
 * departure over the periods overlapping the cycle.
 */
package kd.wtc.wtes.business.quota.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttPeriodModel;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTTurnOverConvert;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;

public final class QTDepartUtils {

    private static final String OUT_PRE_KEY = "out_";

    /**
     * Decimal places of every factor, rounded half up, so two thirds becomes 0.666667.
     */
    private static final int SCALE = 6;

    private QTDepartUtils() {
    }

    /**
     * Both maps share one key; for a rule id of 42 it is "out_42". The flag map always gets an
     * entry, false unless the departure falls inside the cycle. The factor map gets an entry only
     * when there is a conversion setting, a departure date and a cycle.
     */
    public static void getQTThurnOverConvert(QTCalRule qtCalRule, QuotaContextStd context, QTTurnOverConvert turnOverConvert,
                                             Map<String, BigDecimal> convertMap, Map<String, Boolean> isConvertMap) {
        String key = OUT_PRE_KEY + qtCalRule.getId();
        Boolean convertTag = Boolean.FALSE;
        Date departDate = turnOverConvert == null ? null : QuotaContextUtil.getDepartDate(context);
        if (departDate != null && context.getCircleRestVo() != null) {
            Date startDate = context.getCircleRestVo().getStartDate();
            Date endDate = context.getCircleRestVo().getEndDate();
            // Both cycle bounds are inclusive. A departure outside the cycle stores the full
            // factor 1 but leaves the flag false.
            if (departDate.compareTo(startDate) >= 0 && departDate.compareTo(endDate) <= 0) {
                convertMap.put(key, getFactor(turnOverConvert, context, departDate, startDate, endDate));
                convertTag = Boolean.TRUE;
            } else {
                convertMap.put(key, BigDecimal.ONE);
            }
        }
        isConvertMap.put(key, convertTag);
    }

    private static BigDecimal getFactor(QTTurnOverConvert turnOverConvert, QuotaContextStd context, Date departDate,
                                        Date startDate, Date endDate) {
        // A missing or unmatched method yields a null factor, while the caller still sets the flag
        // to true.
        if (turnOverConvert.getConvertMethod() == null) {
            return null;
        }
        switch (turnOverConvert.getConvertMethod()) {
            case CONVERT_ALL:
                return BigDecimal.ONE;
            case CONVERT_LAST_WORK_DAY:
                BigDecimal workDays = BigDecimal.valueOf(WTCDateUtils.daysBetween(startDate, departDate) + 1);
                BigDecimal periodDays = BigDecimal.valueOf(WTCDateUtils.daysBetween(startDate, endDate) + 1);
                return workDays.divide(periodDays, SCALE, RoundingMode.HALF_UP);
            case CONVERT_LEAVE_DAY:
                // Months are counted by calendar month, ignoring the day. With the cycle from
                // month index 0 to 11 of one year and a departure in index 3, four of twelve
                // months give 0.333333. Multiplying the year by twelve keeps cycles that cross a
                // year end in order.
                int periodMonths = monthIndex(endDate) - monthIndex(startDate) + 1;
                int workMonths = monthIndex(departDate) - monthIndex(startDate) + 1;
                return BigDecimal.valueOf(workMonths).divide(BigDecimal.valueOf(periodMonths), SCALE, RoundingMode.HALF_UP);
            case CONVERT_OTHER_DAY:
                return getPeriodFactor(context, departDate, startDate, endDate);
            default:
                return null;
        }
    }

    /**
     * Needs the attendance periods of the person's file from "ATT_PERIOD"; a missing table, file
     * or period list throws the configuration error below.
     */
    private static BigDecimal getPeriodFactor(QuotaContextStd context, Date departDate, Date startDate, Date endDate) {
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(context);
        AttPeriodTable attPeriodTable = (AttPeriodTable) context.getInitParam("ATT_PERIOD");
        List<AttPeriodModel> attPeriods = attPeriodTable == null || attFileModel == null ? null
                : attPeriodTable.getAttPeriodList(attFileModel.getBid());
        if (attPeriods == null || attPeriods.isEmpty()) {
            throw new KDBizException(ResManager.loadKDString("“离职折算”类型为按考勤期间折算，考勤档案下未配置“考勤期间”，请前往“考勤档案”执行“考勤期间”的配置。",
                    "QTDepartUtils_0", "wtc-wtes-business", new Object[0]));
        }
        // A period counts when it overlaps the cycle, and touching either bound is enough.
        List<AttPeriodModel> cyclePeriods = attPeriods.stream()
                .filter(period -> period.getEndDate().compareTo(startDate) >= 0 && period.getStartDate().compareTo(endDate) <= 0)
                .collect(Collectors.toList());
        // When no period overlaps the cycle, the factor is null.
        if (cyclePeriods.isEmpty()) {
            return null;
        }
        // The period the departure falls in counts as worked: of twelve overlapping periods, a
        // departure inside the fourth gives 4/12 = 0.333333.
        long workPeriods = cyclePeriods.stream().filter(period -> period.getStartDate().compareTo(departDate) <= 0).count();
        return BigDecimal.valueOf(workPeriods).divide(BigDecimal.valueOf(cyclePeriods.size()), SCALE, RoundingMode.HALF_UP);
    }

    /**
     * Gives a continuous month number in the default calendar. Calendar.MONTH is zero-based, which
     * cancels out in the differences taken above.
     */
    private static int monthIndex(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);
    }
}
