/*
 * Splits a quota total into installments over a date range. getInstallmentPeriod reads the issue
 * cycle and issue-day settings from QTGenConfig. genInstallmentCyc then cuts the range into
 * consecutive month- or quarter-length segments, and each segment's start is mapped to the first
 * or last day of its calendar month or quarter as the issue date, clamped into the range.
 * getIssueQuota divides the total evenly over those dates, and the last installment absorbs the
 * rounding remainder. The class holds no state and is used through its shared instance.
 */
package kd.wtc.wtes.business.quota.service;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.wtc.wtbs.common.helper.WTCScaleCommonHelper;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtes.business.model.rlqt.QTGenConfig;
import kd.wtc.wtes.business.quota.model.InstallmentIssueDateEnum;
import kd.wtc.wtes.business.quota.model.InstallmentIssueEnum;
import kd.wtc.wtp.business.cumulate.trading.model.InstallmentPeriod;

public class InstallmentIssueService {

    private static final InstallmentIssueService INSTANCE = new InstallmentIssueService();

    public static InstallmentIssueService getInstance() {
        return INSTANCE;
    }

    /**
     * 根据发放周期生成分期数据
     *
     * @param startDate,            开始日期
     * @param endDate,              结束日期
     * @param installmentIssueEnum  周期长度枚举值
     * @return 周期范围列表
     */
    public List<Tuple<Date, Date>> genInstallmentCyc(Date startDate, Date endDate, InstallmentIssueEnum installmentIssueEnum) {
        // A missing cycle or one-time issue yields no segments, which makes getInstallmentPeriod
        // return an empty list.
        if (installmentIssueEnum == null || installmentIssueEnum == InstallmentIssueEnum.INSTALLMENTISSUE_ONE_TIME) {
            return Collections.emptyList();
        }

        List<Tuple<Date, Date>> list = Lists.newArrayListWithExpectedSize(16);
        Calendar sqlDate = Calendar.getInstance();
        Calendar seqBegin = Calendar.getInstance();
        seqBegin.setTime(WTCDateUtils.getZeroDate(startDate));
        Calendar seqEnd = Calendar.getInstance();
        seqEnd.setTime(WTCDateUtils.getZeroDate(endDate));
        Integer cycleValue = getCycleValue(installmentIssueEnum);
        // Both bounds are zero-time dates. The loop runs only while the segment start is before
        // the range end, so a start equal to the end gives no segments.
        while(seqBegin.compareTo(seqEnd) < 0){
            //处理结束时间
            sqlDate.setTime(seqBegin.getTime());
            // Example: a start of 15 Jan in a non-leap year with a monthly cycle adds 31 - 1 days,
            // ending the segment on 14 Feb.
            setEndDate(cycleValue, sqlDate);
            // The final segment is cut off at the range end instead of running to a full month or
            // quarter.
            if (sqlDate.compareTo(seqEnd) > 0){
                //期间结束时间大于范围结束时间，后者为实际期间的结束时间
                sqlDate.setTime(seqEnd.getTime());
            }
            //加入实体
            list.add(new Tuple<>(seqBegin.getTime(), sqlDate.getTime()));
            // Stops once a segment reaches the range end. Otherwise the next segment begins the
            // day after this one ends.
            if (sqlDate.compareTo(seqEnd) >= 0){
                //实际期间与范围结束时间相同
                break;
            }
            //处理下期间的开始时间
            setBeginDate(seqBegin, sqlDate);
        }

        return list;
    }


    /**
     * Walks cycle-count months from the segment start, adding each month's actual length, then
     * moves the end to one day before that span. Example: quarterly from 15 Jan in a non-leap year
     * adds 31, 28 and 31 days, so 90 - 1 gives 14 Apr.
     */
    private void setEndDate(Integer cyclieValue, Calendar endDate) {
        int cirDays = 0;
        Calendar cirDate = Calendar.getInstance();
        cirDate.setTime(endDate.getTime());
        for (int i = 1; i <= cyclieValue; i++){
            int monthDay = cirDate.getActualMaximum(Calendar.DAY_OF_MONTH);
            cirDays += monthDay;
            cirDate.add(Calendar.DAY_OF_MONTH, monthDay);
        }
        //更新结束时间
        endDate.add(Calendar.DAY_OF_MONTH, cirDays - 1);
    }


    /**
     * Number of months one segment spans: 1 for monthly cycles and 3 for quarterly cycles.
     */
    private Integer getCycleValue(InstallmentIssueEnum installmentIssueEnum) {
        switch(installmentIssueEnum){
            case INSTALLMENTISSUE_MONTH:
                return 1;
            case INSTALLMENTISSUE_QUARTER:
                return 3;
            default:
                return 0;
        }
    }


    /**
     * Month-start or quarter-start settings pick the first day of the period containing the
     * segment start; any other setting, including null, picks the last day. Whether that period is
     * a month or a quarter follows installmentIssueEnum, not the issue-date setting.
     */
    private Date getInstallmentDay(Date startDate, InstallmentIssueDateEnum installmentIssueDateEnum,
                                   InstallmentIssueEnum installmentIssueEnum) {
        //获取每个周期的开始日期/结束日期
        Date installmentDay =
            InstallmentIssueDateEnum.INSTALLMENTISSUE_DATE_PERIOD_MONTH_START == installmentIssueDateEnum || InstallmentIssueDateEnum.INSTALLMENTISSUE_DATE_PERIOD_QUARTER_START == installmentIssueDateEnum
                ? getIssueStartDate(startDate, installmentIssueEnum) : getIssueEndDate(startDate, installmentIssueEnum);
        return installmentDay;
    }

    /**
     * @desc 获取发放周期开始时间
     *
     * @param startDate
     * @param installmentIssueEnum
     * @return java.util.Date
     */
    private Date getIssueStartDate(Date startDate, InstallmentIssueEnum installmentIssueEnum) {
        if (startDate == null){
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        // Quarterly cycles use the quarter's first day, and every other cycle falls back to the
        // month's first day.
        if (InstallmentIssueEnum.INSTALLMENTISSUE_QUARTER == installmentIssueEnum) {
            return WTCDateUtils.getBeginDayOfQuarter(startDate);
        }
        return WTCDateUtils.getBeginDayOfMonth(startDate);
    }

    /**
     * @desc 获取发放周期结束时间
     *
     * @param startDate
     * @param installmentIssueEnum
     * @return java.util.Date
     */
    private Date getIssueEndDate(Date startDate, InstallmentIssueEnum installmentIssueEnum) {
        if (startDate == null){
            return null;
        }

        // Mirrors getIssueStartDate: the quarter's last day for quarterly cycles, otherwise the
        // month's last day.
        if (InstallmentIssueEnum.INSTALLMENTISSUE_QUARTER == installmentIssueEnum) {
            return WTCDateUtils.getLastDayOfQuarter(startDate);
        }
        return WTCDateUtils.getLastDayOfMonth(startDate);
    }


    private void setBeginDate(Calendar seqBegin, Calendar sqlDate) {
        seqBegin.setTime(sqlDate.getTime());
        seqBegin.add(Calendar.DAY_OF_MONTH, 1);
    }

    /**
     * 计算分期后的周期配额
     * @param days
     * @param sumQuota
     * @return
     */
    public BigDecimal getIssueQuota(List<Date> days, BigDecimal sumQuota) {
        // With no issue dates, the whole total is returned as a single amount.
        if (WTCCollections.isEmpty(days)) {
            return sumQuota;
        }
        Integer scale = WTCScaleCommonHelper.getWTCAccuracy(2);
        // Divides by the number of issue dates at the configured accuracy, rounding half up.
        // Example: with a scale of 2, a total of 10 over 3 dates gives 3.33.
        return sumQuota.multiply(BigDecimal.ONE).divide(new BigDecimal(days.size()), scale, RoundingMode.HALF_UP);
    }

    /**
     * 生成各分期的发放日期及配额
     * @param sumQuota
     * @param startDate
     * @param endDate
     * @param qtGenConfig
     * @return
     */
    public List<InstallmentPeriod> getInstallmentPeriod(BigDecimal sumQuota, Date startDate, Date endDate, QTGenConfig qtGenConfig) {
        //1、获取发放周期和发放周期开始时间枚举值
        InstallmentIssueEnum installmentIssueEnum = InstallmentIssueEnum.of(qtGenConfig.getInstallmentIssue());
        InstallmentIssueDateEnum installmentIssueDateEnum = InstallmentIssueDateEnum.of(qtGenConfig.getInstallmentIssueDate());


        //2、遍历日期期间生成分期日期区间列表
        List<Tuple<Date, Date>> installmentCyc = genInstallmentCyc(startDate, endDate, InstallmentIssueEnum.of(qtGenConfig.getInstallmentIssue()));
        if (WTCCollections.isEmpty(installmentCyc)) {
            return Collections.emptyList();
        }
        //发放日早于开始日期取开始日期，晚于结束日期取结束日期
        List<Date> days = installmentCyc.stream().map(tuple -> {
            Date issueDay = getInstallmentDay(tuple.getKey(), installmentIssueDateEnum, installmentIssueEnum);
            // Comparisons use the zero-time bounds, but the original startDate and endDate are
            // assigned, so a clamped issue day keeps their time of day.
            if (issueDay.compareTo(WTCDateUtils.getZeroDate(startDate)) < 0) {
                issueDay = startDate;
            }
            if (issueDay.compareTo(WTCDateUtils.getZeroDate(endDate)) > 0) {
                issueDay = endDate;
            }
            return issueDay;
        }).filter(Objects::nonNull).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(days)){
            return Collections.emptyList();
        }
        //3、均分各期间配额
        //将配额按照分期日期平均分配，最后一期余下

        BigDecimal installmentQuota = getIssueQuota(days, sumQuota);
        List<InstallmentPeriod> installmentPeriods = new ArrayList<>(days.size());
        for (int i = 0;i < days.size();i++){
            InstallmentPeriod installmentPeriod = new InstallmentPeriod();
            installmentPeriod.setIssueDate(days.get(i));

            //最后一期配额
            BigDecimal issueQuota = i == days.size() - 1
                    ? sumQuota.subtract(installmentQuota.multiply(new BigDecimal(i))) : installmentQuota;
            installmentPeriod.setIssueQuota(issueQuota);
            installmentPeriods.add(installmentPeriod);
        }

        return installmentPeriods;
    }


}
