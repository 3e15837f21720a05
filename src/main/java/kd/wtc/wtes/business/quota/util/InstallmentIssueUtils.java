/*
 * Decides how much of a generated quota is issued at the task's calculation date when the quota is
 * handed out in installments. issueInstallment checks the calculation date against the cycle,
 * quota use period, departure and attendance file dates to issue nothing or the full amount, and
 * otherwise sums the installment periods already due and rounds down to the configured full-issue
 * unit. getIssueInstallmentByRecord supplies the issue record: it reuses an effective existing
 * record whose installment settings and owned value match, or builds a new one whose periods come
 * from InstallmentIssueService. The remaining helpers classify quota sources, resolve the
 * generation config version and test the cycle unit.
 */
package kd.wtc.wtes.business.quota.util;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Date;
import java.util.List;

import kd.wtc.wtbs.business.cirenum.CircleUnitEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTGenConfig;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTGenTypeEnum;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtes.business.quota.model.IssueInstallmentByRecordParam;
import kd.wtc.wtes.business.quota.model.QuotaDetailType;
import kd.wtc.wtes.business.quota.service.InstallmentIssueService;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtp.business.cumulate.trading.model.InstallmentPeriod;
import kd.wtc.wtp.business.cumulate.trading.model.QTIssueRecord;

public class InstallmentIssueUtils {

    /**
     * 计算分期下发的额度
     */
    public static BigDecimal issueInstallment(QuotaAttItemValue quotaAttItemValue, QuotaContextStd context,
                                              QTIssueRecord qtIssueRecord, QTGenConfig qtGenConfig) {
        // The total quota to be issued, used whenever the checks below decide on a full issue.
        BigDecimal sumQuota = quotaAttItemValue.getAttItemInstance().getItemValue();

        // 没有下发记录，不需要分期下发,直接下发满额额度
        if (qtIssueRecord == null) {
            return sumQuota;
        }

        // The same calculation date drives every date check below and the period filtering in
        // getCurrentIssueQuota.
        Date sysDate = QuotaContextUtil.getTaskCalculateDate(context);

        // 计算日早于周期开始日期或考勤档案开始日期，不下发
        if (shouldReturnZeroQuota(sysDate, context,quotaAttItemValue)) {
            return BigDecimal.ZERO;
        }

        // 计算日已到周期、使用期、离职或考勤档案的结束日期，满额下发
        if (shouldGiveFullQuota(sysDate, context,quotaAttItemValue)) {
            return sumQuota;
        }

        // Reached only when the date lies inside every window; qtGenConfig must be non-null here
        // because its full-issue unit is read.
        return getCurrentIssueQuota(qtIssueRecord, context, qtGenConfig);
    }

    /**
     * 额度来源是否为本期生成或结算
     */
    public static boolean isSysOrSettlementQuota(QuotaAttItemValue avAttItemValue) {
        QuotaDetailType source = avAttItemValue.getAttItemInstance().getSource();
        return (QuotaDetailType.CUR_PERIOD_GEN == source || QuotaDetailType.BO_SETTLEMENT == source);
    }

    public static QTGenConfig getGenConfig(QuotaAttItemValue avAttItemValues) {
        QTGenConfig qtGenConfig = null;
        if (avAttItemValues == null || avAttItemValues.getMatchedRule() == null) {
            return qtGenConfig;
        }
        // A matched rule is assumed to be a QTCalRule; the generation config version is chosen by
        // the instance's org end day, and null is returned when that day is missing.
        QTCalRule qtCalRule = (QTCalRule)avAttItemValues.getMatchedRule();
        if (qtCalRule == null || qtCalRule.getGenConfig() == null) {
            return qtGenConfig;
        }
        LocalDate orgEndDay = avAttItemValues.getAttItemInstance().getOrgEndDay();
        if (orgEndDay != null) {
            qtGenConfig = qtCalRule.getGenConfig().getVersionByDate(orgEndDay);
        }
        return qtGenConfig;
    }

    public static boolean isFixedQuota(QuotaAttItemValue quotaAttItemValue) {
        QTGenConfig qtGenConfig = getGenConfig(quotaAttItemValue);
        // True only when a generation config resolves and its generation type is GEN_FIX.
        return qtGenConfig != null && QTGenTypeEnum.GEN_FIX == qtGenConfig.getQtType().getqTGenTypeEnum();
    }

    /**
     * 当前周期单位是否为需要分期下发的月或年
     */
    public static boolean matchNeedInstallmentCircle(QuotaContextStd context) {
        if (context == null || context.getCircleRestVo() == null) {
            return false;
        }

        // Only month and year cycles qualify; a missing context or cycle gives false.
        CircleUnitEnum circleUnit = CircleUnitEnum.getByNameCode(context.getCircleRestVo().getCircleUnit());
        return CircleUnitEnum.CIRCLE_UNIT_MONTH == circleUnit || CircleUnitEnum.CIRCLE_UNIT_YEAR == circleUnit;
    }

    private static BigDecimal getCurrentIssueQuota(QTIssueRecord currentRecord, QuotaContextStd context, QTGenConfig qtGenConfig) {
        Date taskCalculateDate = QuotaContextUtil.getTaskCalculateDate(context);
        BigDecimal currentIssueQuota = BigDecimal.ZERO;
        // Sums the issue quota of every period whose issue date is on or before the calculation
        // date; null periods leave the sum at zero.
        if (currentRecord.getInstallmentPeriods() != null) {
            currentIssueQuota = currentRecord.getInstallmentPeriods().stream()
                    .filter(s -> s.getIssueDate().compareTo(taskCalculateDate) <= 0)
                    .map(InstallmentPeriod::getIssueQuota)
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
        }

        // 按满额下发单位向下取整
        BigDecimal fullQuota = qtGenConfig.getInstallmentFullIssue();
        // A null or non-positive unit skips rounding. Example: due periods 2.5, 2.5 and 2.5 sum to
        // 7.5; with unit 2, divideToIntegralValue gives 3 and the result is 6.
        if (fullQuota != null && fullQuota.compareTo(BigDecimal.ZERO) > 0) {
            BigDecimal quotient = currentIssueQuota.divideToIntegralValue(fullQuota);
            currentIssueQuota = quotient.multiply(fullQuota);
        }

        return currentIssueQuota;
    }


    private static QTIssueRecord buildQTDistributionRecord(BigDecimal ownValue, Long qtDetailId, QTGenConfig qtGenConfig) {
        QTIssueRecord record = new QTIssueRecord();
        record.setInstallmentIssue(qtGenConfig.getInstallmentIssue());
        record.setOwnValue(ownValue);
        record.setQtDetailId(qtDetailId);
        // Status "0" is what isEffectiveRecord treats as effective, so a record built here can
        // match later lookups.
        record.setBusStatus("0");
        record.setInstallmentIssueDate(qtGenConfig.getInstallmentIssueDate());
        return record;
    }

    public static QTIssueRecord getIssueInstallmentByRecord(IssueInstallmentByRecordParam param) {
        List<QTIssueRecord> qtIssueRecords = param.getQtIssueRecords();
        QTGenConfig qtGenConfig = param.getQtGenConfig();
        BigDecimal ownValue = param.getOwnValue();

        QTIssueRecord effRecord = null;
        if (WTCCollections.isNotEmpty(qtIssueRecords)) {
            // The first record that is effective, has the same installment setting and issue date,
            // and holds a numerically equal owned value is reused.
            effRecord = qtIssueRecords.stream()
                    .filter(InstallmentIssueUtils::isEffectiveRecord)
                    .filter(record -> hasMatchingInstallmentIssue(record, qtGenConfig))
                    .filter(record -> hasMatchingValue(record, ownValue))
                    .findFirst()
                    .orElse(null);
        }

        // 没有一样的记录,创建一个新的
        if (effRecord == null) {
            Long qtDetailId = param.getQtDetailId();
            effRecord = buildQTDistributionRecord(ownValue, qtDetailId, qtGenConfig);
            Date startDay = param.getStartDay();
            Date endDay = param.getEndDay();
            // A new record's installment periods are computed from the owned value over the
            // parameter's start and end days using the same config.
            effRecord.setInstallmentPeriods(InstallmentIssueService.getInstance().getInstallmentPeriod(ownValue, startDay, endDay, qtGenConfig));
        }
        return effRecord;
    }

    private static boolean isEffectiveRecord(QTIssueRecord record) {
        return "0".equals(record.getBusStatus());
    }

    private static boolean hasMatchingInstallmentIssue(QTIssueRecord record, QTGenConfig config) {
        return config.getInstallmentIssue().equals(record.getInstallmentIssue()) &&
                record.getInstallmentIssueDate().equals(config.getInstallmentIssueDate());
    }

    private static boolean hasMatchingValue(QTIssueRecord record, BigDecimal itemValue) {
        // compareTo ignores scale, so 5.0 and 5.00 match.
        return itemValue.compareTo(record.getOwnValue()) == 0;
    }

    private static boolean shouldGiveFullQuota(Date sysDate, QuotaContextStd context,QuotaAttItemValue quotaAttItemValue) {
        if (context == null || context.getCircleRestVo() == null || quotaAttItemValue == null || quotaAttItemValue.getAttItemInstance() == null) {
            return false;
        }
        Date cycleEndDate = context.getCircleRestVo().getEndDate();
        // Every end check uses greater-or-equal, so reaching the end date itself already triggers
        // a full issue.
        if (cycleEndDate != null && sysDate.compareTo(cycleEndDate) >= 0) {
            return true;
        }
        Date quotaUseEndDate = quotaAttItemValue.getAttItemInstance().getUseEndDate();
        if (quotaUseEndDate != null && sysDate.compareTo(quotaUseEndDate) >= 0) {
            return true;
        }

        Date departDate = QuotaContextUtil.getDepartDate(context);
        // For a test request any known departure date gives a full issue regardless of the
        // calculation date.
        if ( departDate != null && (sysDate.compareTo(departDate) >= 0 || context.getRequest().isTest() ) ) {
            return true;
        }

        // 计算日已到考勤档案结束日，下发剩余额度
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(context);
        // The attendance file end time is converted with WTCDateUtils.getZeroDate before being
        // compared with the calculation date.
        Date attFileEndDate = WTCDateUtils.getZeroDate(attFileModel.getEndDateTime());
        return sysDate.compareTo(attFileEndDate) >= 0;
    }

    private static boolean shouldReturnZeroQuota(Date sysDate, QuotaContextStd context,QuotaAttItemValue quotaAttItemValue) {
        if (context == null || context.getCircleRestVo() == null || quotaAttItemValue == null || quotaAttItemValue.getAttItemInstance() == null) {
            return false;
        }
        Date cycleStartDate = context.getCircleRestVo().getStartDate();
        // Strictly earlier only; a calculation date equal to the cycle start does not give zero.
        if (cycleStartDate != null && sysDate.compareTo(cycleStartDate) < 0) {
            return true;
        }

        // 计算日早于考勤档案开始日
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(context);
        Date attFileStartDate = WTCDateUtils.getZeroDate(attFileModel.getStartDateTime());
        return sysDate.compareTo(attFileStartDate) < 0;
    }

}
