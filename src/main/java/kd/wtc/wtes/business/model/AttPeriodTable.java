/*
 * Holds, per attendance-file id, the personal attendance periods and a map of time-ascription
 * version sequences, and answers date-based lookups over them. Date lookups convert LocalDate to
 * Date with WTCDateUtils and scan the person's period list for a period whose begin and end dates
 * cover the day or overlap a range. Ascription lookups first find the period covering the day,
 * then use that period's getMhsa value as the key into the ascription map. The aggregate methods
 * fold every person's list to find the earliest or latest dates, and getEachPerAttBeginDate walks
 * each day of a range per person to collect distinct period start dates.
 */
package kd.wtc.wtes.business.model;

import java.time.LocalDate;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.executor.timeaffiliation.model.TimeAscriptionRule;
import kd.wtc.wtes.common.util.CollectionUtils;

/* 考勤期间要素
 * 1、考勤期间
 * 2、考勤周期
 * 3、时段归属
 * */
public class AttPeriodTable {
    //考勤期间+周期数据在同一张表中
    private Map<Long, List<PerAttPeriod>> perAttPeriodMap;//员工考勤档案id-期间要素
    //时段归属
    private Map<Long, TimeSeqBo<TimeAscriptionRule>> timeAscriptionBoMap;//员工考勤档案id-时段归属
    //考勤周期
    private Map<Long, List<AttPeriodModel>> attPeriodMap;//员工考勤档案id-周期明细

    /**
     * The cycle-detail map is not set here, so setAttPeriodMap must be called before
     * getAttPeriodList is used.
     */
    public AttPeriodTable(Map<Long, List<PerAttPeriod>> perAttPeriodMap, Map<Long, TimeSeqBo<TimeAscriptionRule>> timeAscriptionBoMap) {
        this.perAttPeriodMap = perAttPeriodMap;
        this.timeAscriptionBoMap = timeAscriptionBoMap;
    }

    public void setAttPeriodMap(Map<Long, List<AttPeriodModel>> attPeriodMap) {
        this.attPeriodMap = attPeriodMap;
    }

    /**
     * Both bounds are inclusive and are compared as Date instants. An absent or empty list gives
     * an empty result, and if several periods cover the date, findAny may return any one of them.
     */
    public Optional<PerAttPeriod> getPerAttPeriodByAttPersonIdAndDate(long attPersonId, Date date) {
        List<PerAttPeriod> perAttPeriodList = perAttPeriodMap.get(attPersonId);
        if (CollectionUtils.isEmpty(perAttPeriodList)) {
            return Optional.empty();
        }
        return perAttPeriodList.stream()
                .filter(perAttPeriod -> perAttPeriod.getPerAttBeginDate().compareTo(date) <= 0 && perAttPeriod.getPerAttEndDate().compareTo(date) >= 0).findAny();
    }

    /**
     * Same inclusive test as the Date overload, applied after converting the day with
     * WTCDateUtils.toDate.
     */
    public Optional<PerAttPeriod> getPerAttPeriodByAttPersonIdAndDate(long attPersonId, LocalDate inDate) {
        Date date = WTCDateUtils.toDate(inDate);
        List<PerAttPeriod> perAttPeriodList = perAttPeriodMap.get(attPersonId);
        if (CollectionUtils.isEmpty(perAttPeriodList)) {
            return Optional.empty();
        }
        return perAttPeriodList.stream()
                .filter(perAttPeriod -> perAttPeriod.getPerAttBeginDate().compareTo(date) <= 0 && perAttPeriod.getPerAttEndDate().compareTo(date) >= 0).findAny();
    }

    /**
     * Overlap test: a period matches when it begins on or before endDate, ends on or after
     * startDate, and has the given attPeriodId. For example, a period Jan 1 to Jan 31 overlaps the
     * range Jan 25 to Feb 5. equals is called on the attPeriodId argument, so that argument must
     * be non-null.
     */
    public Optional<PerAttPeriod> getPerAttPeriod(long attPersonId, LocalDate startDate, LocalDate endDate, Long attPeriodId) {
        Date inStartDate = WTCDateUtils.toDate(startDate);
        Date inEndDate = WTCDateUtils.toDate(endDate);
        List<PerAttPeriod> perAttPeriodList = perAttPeriodMap.get(attPersonId);
        if (CollectionUtils.isEmpty(perAttPeriodList)) {
            return Optional.empty();
        }
        return perAttPeriodList.stream()
                .filter(perAttPeriod -> attPeriodId.equals(perAttPeriod.getAttPeriodId()) && perAttPeriod.getPerAttBeginDate().compareTo(inEndDate) <= 0 && perAttPeriod.getPerAttEndDate().compareTo(inStartDate) >= 0).findAny();
    }

    /**
     * Same overlap rule without the period-id filter; returns every overlapping period in list
     * order, or an empty list when the person has none.
     */
    public List<PerAttPeriod> getPerAttPeriod(long attPersonId, LocalDate startDate, LocalDate endDate) {
        Date inStartDate = WTCDateUtils.toDate(startDate);
        Date inEndDate = WTCDateUtils.toDate(endDate);
        List<PerAttPeriod> perAttPeriodList = perAttPeriodMap.get(attPersonId);
        if (CollectionUtils.isEmpty(perAttPeriodList)) {
            return Collections.emptyList();
        }
        return perAttPeriodList.stream()
                .filter(perAttPeriod -> perAttPeriod.getPerAttBeginDate().compareTo(inEndDate) <= 0 && perAttPeriod.getPerAttEndDate().compareTo(inStartDate) >= 0).collect(Collectors.toList());
    }


    /**
     * Two-step lookup: find the period covering the day, then key timeAscriptionBoMap by that
     * period's getMhsa value, not by the person id. A miss at either step yields TimeSeqBo.empty()
     * instead of null, so callers need no null check.
     */
    public TimeSeqBo<TimeAscriptionRule> getAscriptionBoByAttPersonIdAndDate(long attPersonId, LocalDate date) {
        Optional<PerAttPeriod> optionalPerAttPeriod = this.getPerAttPeriodByAttPersonIdAndDate(attPersonId, WTCDateUtils.toDate(date));
        if (!optionalPerAttPeriod.isPresent()) {
            return TimeSeqBo.empty();
        }
        TimeSeqBo<TimeAscriptionRule> timeAscriptionRuleTimeSeqBo = timeAscriptionBoMap.get(optionalPerAttPeriod.get().getMhsa());
        if (timeAscriptionRuleTimeSeqBo == null) {
            return TimeSeqBo.empty();
        }
        return timeAscriptionRuleTimeSeqBo;
    }

    /**
     * Like getAscriptionBoByAttPersonIdAndDate, but narrows the sequence to the version valid on
     * the given date; a null from getVersionByDate becomes an empty Optional.
     */
    public Optional<TimeAscriptionRule> getAscriptionByAttPersonIdAndDate(long attPersonId, LocalDate date) {
        Optional<PerAttPeriod> optionalPerAttPeriod = this.getPerAttPeriodByAttPersonIdAndDate(attPersonId, WTCDateUtils.toDate(date));
        if (!optionalPerAttPeriod.isPresent()) {
            return Optional.empty();
        }
        TimeSeqBo<TimeAscriptionRule> timeAscriptionRuleTimeSeqBo = timeAscriptionBoMap.get(optionalPerAttPeriod.get().getMhsa());
        if (timeAscriptionRuleTimeSeqBo == null) {
            return Optional.empty();
        }
        TimeAscriptionRule versionByDate = timeAscriptionRuleTimeSeqBo.getVersionByDate(date);
        return Optional.ofNullable(versionByDate);
    }

    /**
     * Returns the stored list itself, or null when the person has no entry, unlike the lookups
     * above, which return empty results.
     */
    public List<PerAttPeriod> getPerAttPeriodList(long attPersonId) {
        return perAttPeriodMap.get(attPersonId);
    }

    /**
     * Reads the map supplied through setAttPeriodMap and gives null when the person is absent from
     * it.
     */
    public List<AttPeriodModel> getAttPeriodList(long attPersonId) {
        return attPeriodMap.get(attPersonId);
    }

    public Map<Long, List<PerAttPeriod>> getPerAttPeriodMap() {
        return perAttPeriodMap;
    }

    /**
     * Uses the personal end date (getPerAttEndDate), not the base period end date that
     * getAccountMaxPeriodEndDate compares.
     */
    public LocalDate getMaxAttPeriodEndDate() {
        // 取所有人员期间要素中期间终点的最大值，若没有期间要素则返回默认的最大结束日期
        Optional<PerAttPeriod> attPeriodMax = this.getAccountMaxAttPeriodEndDate();
        if (attPeriodMax.isPresent()) {
            return WTCDateUtils.toLocalDate(attPeriodMax.get().getPerAttEndDate());
        } else {
            return WTCDateUtils.toLocalDate(WTCDateUtils.getMaxEndDate());
        }
    }

    /**
     * 寻找所有人员最大的考勤期间
     */
    public Optional<PerAttPeriod> getAccountMaxAttPeriodEndDate() {
        // Reduces in two stages: first the latest non-null end date within each person's list,
        // then the latest across persons. People with no end dates drop out, and an empty result
        // means no end date exists anywhere.
        return perAttPeriodMap.values().stream()
                .map(value -> value.stream().filter(perAttPeriod -> null != perAttPeriod.getPerAttEndDate()).max(Comparator.comparing(PerAttPeriod::getPerAttEndDate)))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .max(Comparator.comparing(PerAttPeriod::getPerAttEndDate));
    }
    /**
     * 寻找所有人员最大的基础考勤期间
     */
    public Optional<PerAttPeriod> getAccountMaxPeriodEndDate() {
        // Same two-stage reduction, but over the base period end date (getAttPeriodEndDate)
        // instead of the personal one.
        return perAttPeriodMap.values().stream()
                .map(value -> value.stream().filter(perAttPeriod -> null != perAttPeriod.getAttPeriodEndDate()).max(Comparator.comparing(PerAttPeriod::getAttPeriodEndDate)))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .max(Comparator.comparing(PerAttPeriod::getAttPeriodEndDate));
    }


    /**
     * Mirrors getMaxAttPeriodEndDate on begin dates; its fallback comes from
     * WTCDateUtils.getMinEndDate.
     */
    public LocalDate getMinAttPeriodBeginDate() {
        // 取所有人员期间要素中期间起点的最小值，若没有期间要素则返回默认的最小日期
        Optional<PerAttPeriod> attPeriodMin = this.getAccountMinAttPeriodBeginDate();
        if (attPeriodMin.isPresent()) {
            return WTCDateUtils.toLocalDate(attPeriodMin.get().getPerAttBeginDate());
        } else {
            return WTCDateUtils.toLocalDate(WTCDateUtils.getMinEndDate());
        }
    }
    /*
     * 寻找所有人员最小的考勤期间
     * */
    public Optional<PerAttPeriod> getAccountMinAttPeriodBeginDate() {

        // Two-stage minimum of non-null personal begin dates, first per person and then across
        // persons; the result is empty when no begin date exists.
        return perAttPeriodMap.values().stream()
                .map(value -> value.stream().filter(perAttPeriod -> null != perAttPeriod.getPerAttBeginDate()).min(Comparator.comparing(PerAttPeriod::getPerAttBeginDate)))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .min(Comparator.comparing(PerAttPeriod::getPerAttBeginDate));
    }
    /*
     * 寻找所有人员最小的基础考勤期间
     * */
    public Optional<PerAttPeriod> getAccountMinPeriodBeginDate() {

        // Same reduction, but over the base period start date (getAttPeriodStartDate).
        return perAttPeriodMap.values().stream()
                .map(value -> value.stream().filter(perAttPeriod -> null != perAttPeriod.getAttPeriodStartDate()).min(Comparator.comparing(PerAttPeriod::getAttPeriodStartDate)))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .min(Comparator.comparing(PerAttPeriod::getAttPeriodStartDate));
    }

    /*
     * 从期间要素中获取规动日期期间的开始日期
     * */
    public Set<LocalDate> getEachPerAttBeginDate(Set<Long> personIdList, LocalDate starDate, LocalDate endDate) {
        /*
         * 1.校验参数
         * 2.遍历日期，获取对应日期的规动期间开始时间
         * 3.返回规动期间开始时间的集合
         * */
        if (CollectionUtils.isEmpty(personIdList) || starDate == null || endDate == null) {
            // A null or empty person set, or a missing bound, returns an immutable empty set at
            // once.
            return Collections.emptySet();
        }
        // The person count is only a sizing hint; because this is a set, each begin date appears
        // once no matter how many persons or days reach it.
        Set<LocalDate> result = Sets.newHashSetWithExpectedSize(personIdList.size());
        // Built once and reused for every person. For a person with periods Jan 1 to 31 and Feb 1
        // to 28 and a range Jan 30 to Feb 2, the four days yield {Jan 1, Feb 1}. Work grows as
        // persons × days × periods per person.
        List<LocalDate> dateRange = getDateRange(starDate, endDate);
        for (Long personId : personIdList) {
            for (LocalDate chainDate : dateRange) {
                Optional<PerAttPeriod> specificPer = this.getPerAttPeriodByAttPersonIdAndDate(personId, chainDate);
                if (specificPer.isPresent()) {
                    Date perAttBeginDate = specificPer.get().getPerAttBeginDate();
                    // A matched period with a null begin date is skipped rather than added.
                    if (perAttBeginDate != null) {
                        result.add(WTCDateUtils.toLocalDate(specificPer.get().getPerAttBeginDate()));
                    }
                }
            }
        }
        return result;
    }

    /**
     * Inclusive on both ends: Jan 30 to Feb 2 gives four days, and a start after the end gives an
     * empty list. The initial capacity of 10 is only a sizing hint.
     */
    private List<LocalDate> getDateRange(LocalDate startLocalDate, LocalDate endLocalDate) {
        List<LocalDate> dateRange = Lists.newArrayListWithExpectedSize(10);
        LocalDate lastDate = startLocalDate;
        while (!lastDate.isAfter(endLocalDate)) {
            dateRange.add(lastDate);
            lastDate = lastDate.plusDays(1);
        }
        return dateRange;
    }
}
