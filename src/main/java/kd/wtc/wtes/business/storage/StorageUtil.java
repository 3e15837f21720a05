/*
 * Builds ORM query filters that pick out stored attendance calculation rows to delete before a
 * recalculation. Callers pass the field names, so one helper serves several result tables. The
 * attendance subjects to rerun are grouped either by attendance person and date range, or by
 * archive-entry id and date range. Each group becomes one filter that combines a date condition
 * with a single-id or id-list condition. Some variants also exclude rows already stamped with the
 * current calculation version.
 */
package kd.wtc.wtes.business.storage;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.util.Tuples;
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtes.common.util.Strings;

/**
 * Static helpers only; the private constructor keeps the class from being instantiated.
 */
public class StorageUtil {

    /**
     * Default field names for the person id, the calculation date and the version column, for
     * callers that do not pass their own.
     */
    public static final String DEFAULT_KEY_ATTPERSON = "personid";
    public static final String DEFAULT_KEY_CALCULATE_DATE = "owndate";
    public static final String KEY_VERSIONID = "versionid";

    private StorageUtil() {
    }

    /**
     * Matches one person's rows whose calculation date is on or after errorDate, so everything
     * from the first bad day onward is selected.
     */
    public static QFilter generalErrorDateSql(long attPersonId, Date errorDate, String attpersonKey,
                                              String calculateDateKey) {
        QFilter qFilter = new QFilter(attpersonKey, "=", attPersonId).and(calculateDateKey, ">=", errorDate);
        return qFilter;
    }

    /**
     * 根据 List<AttSubject> 组装需要清除的数据源
     */
    public static Map<String, Map<String, Tuple<QFilter, List<Long>>>> genNeedClearMapWithAttSubject(
            List<AttSubject> attSubjects,
            String calDateKey,
            String version) {
        // Two levels: version, then the filter's string form, mapped to that filter and the person
        // ids that share it.
        Map<String, Map<String, Tuple<QFilter, List<Long>>>> needClearMap = new HashMap<>(16);
        for (AttSubject attSubject : attSubjects) {
            LocalDate startDate = attSubject.getStartDate();
            LocalDate endDate = attSubject.getEndDate();
            long personId = attSubject.getAttPersonId();

            QFilter qFilterKey;
            // A one-day subject gets an equality test instead of a range, so "=" and ">=/<="
            // filters for the same day are different keys.
            if (startDate.compareTo(endDate) == 0) {
                qFilterKey = new QFilter(calDateKey, "=", WTCDateUtils.toDate(startDate));
            } else {
                qFilterKey = new QFilter(calDateKey, ">=", WTCDateUtils.toDate(startDate))
                        .and(calDateKey, "<=", WTCDateUtils.toDate(endDate));
            }

            // Only the version argument is used as the outer key, so the result holds at most one
            // outer entry.
            Map<String, Tuple<QFilter, List<Long>>> qFilterListMap = needClearMap.get(version);
            if (qFilterListMap == null) {
                qFilterListMap = new HashMap<>(16);
            }
            // Subjects with the same date range produce filters with the same string form, so
            // their person ids land in one bucket; a person listed twice is added twice.
            Tuple<QFilter, List<Long>> personIdList = qFilterListMap.get(qFilterKey.toString());
            if (personIdList == null) {
                personIdList = new Tuple<>(qFilterKey, new ArrayList<>());
            }
            personIdList.getValue().add(personId);
            qFilterListMap.put(qFilterKey.toString(), personIdList);
            needClearMap.put(version, qFilterListMap);
        }

        return needClearMap;
    }

    /**
     * 根据算法需要清除的数据结构，组装生成清除数据源条件
     */
    public static List<QFilter> transferQFilterList(
            Map<String, Map<String, Tuple<QFilter, List<Long>>>> needClearMap,
            String attpersonKey, String versionKey) {
        // An empty list is returned, never null, for a null or empty input.
        List<QFilter> resultList = new ArrayList<>(16);
        if (null == needClearMap || needClearMap.isEmpty()) {
            return resultList;
        }
        // The outer key is the version placed there by genNeedClearMapWithAttSubject, even though
        // the variable name suggests a date range.
        for (Map.Entry<String, Map<String, Tuple<QFilter, List<Long>>>> dateRangeEntry : needClearMap.entrySet()) {
            Map<String, Tuple<QFilter, List<Long>>> versonMap = dateRangeEntry.getValue();
            for (Map.Entry<String, Tuple<QFilter, List<Long>>> entry : versonMap.entrySet()) {
                // 根据人员、日期、版本删除
                QFilter result;
                // One id gives "person = id"; two or more give "person in (ids)"; the date filter
                // built earlier is extended with this condition.
                if (entry.getValue().getValue().size() == 1) {
                    result = entry.getValue().getKey().and(attpersonKey, "=", entry.getValue().getValue().get(0));
                } else {
                    result = entry.getValue().getKey().and(attpersonKey, "in", entry.getValue().getValue());
                }
                // When a version field name is given, rows whose version equals the outer key are
                // kept out of the delete.
                if (Strings.isNotEmpty(versionKey)) {
                    result.and(versionKey, "!=", dateRangeEntry.getKey());
                }
                resultList.add(result);
            }
        }
        return resultList;
    }

    /**
     * Builds a grouping key from both dates with unpadded numbers separated by '-'. Because every
     * part is delimited, equal keys mean equal start and end dates; the key is only used for map
     * lookups, never parsed.
     */
    private static String convert2DateGroupKey(LocalDate start, LocalDate end) {
        return new StringBuilder()
                .append(start.getYear()).append('-')
                .append(start.getMonthValue()).append('-')
                .append(start.getDayOfMonth())
                .append('-').append(end.getYear()).append('-')
                .append(end.getMonthValue()).append('-')
                .append(end.getDayOfMonth())
                .toString();
    }

    /**
     * Groups archive entries (AttFileBo) by the date range of each of their versions, after moving
     * each start past the lock date. Each group becomes "ownDate in range AND archive id in
     * (ids)", and when versionKey is non-null it adds "version != version". Returns null, not an
     * empty array, when there are no subjects or no filter could be built, so callers must
     * null-check.
     */
    public static QFilter[] transferClearQFilter(String version, List<AttSubject> attSubjects, String attfileBoidKey, String ownDateKey, String versionKey) {
        if (CollectionUtils.isEmpty(attSubjects)) {
            return null;
        }
        // < startDay, endDay >
        Map<String, Tuples.Tuple3<LocalDate, LocalDate, HashSet<AttSubject.AttFileBo>>> attfileBoidGroupByDateMap = new HashMap<>();
        for (AttSubject attSubject : attSubjects) {
            // Subjects without archive entries and entries without versions add nothing.
            if (CollectionUtils.isEmpty(attSubject.getAttFileBos())) {
                continue;
            }
            for (AttSubject.AttFileBo attFileBo : attSubject.getAttFileBos()) {
                if (CollectionUtils.isEmpty(attFileBo.getAttFileVersions())) {
                    continue;
                }
                for (AttSubject.AttFileVersion attFileVersion : attFileBo.getAttFileVersions()) {
                    // A locked period is never included: the range starts the day after lockTo
                    // when that is later than the version's own start.
                    LocalDate startDate = getStartDate(attFileVersion.getStartDate(), attFileVersion.getLockTo());
                    LocalDate endDate = attFileVersion.getEndDate();
                    String dateKey = convert2DateGroupKey(startDate, endDate);
                    Tuples.Tuple3<LocalDate, LocalDate, HashSet<AttSubject.AttFileBo>> dateRangePart = attfileBoidGroupByDateMap.get(dateKey);
                    if (dateRangePart == null) {
                        // The set is sized from the subject count only as a capacity hint. An
                        // entry with several versions can appear in several ranges.
                        dateRangePart = new Tuples.Tuple3<>(startDate, endDate, new HashSet<>(attSubjects.size()));
                        attfileBoidGroupByDateMap.put(dateKey, dateRangePart);
                    }
                    dateRangePart.item3.add(attFileBo);
                }
            }
        }
        List<QFilter> filters = new ArrayList<>(attfileBoidGroupByDateMap.size());
        for (Map.Entry<String, Tuples.Tuple3<LocalDate, LocalDate, HashSet<AttSubject.AttFileBo>>> entry : attfileBoidGroupByDateMap.entrySet()) {
            Tuples.Tuple3<LocalDate, LocalDate, HashSet<AttSubject.AttFileBo>> dateRangePart = entry.getValue();
            List<Long> attfileIds = dateRangePart.item3.stream().map(AttSubject.AttFileBo::getAttFileBoid).collect(Collectors.toList());
            if (CollectionUtils.isEmpty(attfileIds)) {
                continue;
            }
            QFilter filter;
            // Same single-day versus range choice as in genNeedClearMapWithAttSubject.
            if (dateRangePart.item1.compareTo(dateRangePart.item2) == 0) {
                filter = new QFilter(ownDateKey, "=", WTCDateUtils.toDate(dateRangePart.item1));
            } else {
                filter = new QFilter(ownDateKey, ">=", WTCDateUtils.toDate(dateRangePart.item1))
                        .and(ownDateKey, "<=", WTCDateUtils.toDate(dateRangePart.item2));
            }
            filter.and(new QFilter(attfileBoidKey, "in", attfileIds));
            filters.add(filter);
        }
        // No ranges gives null rather than an empty array.
        if (filters.size() == 0) {
            return null;
        }
        // 如果有版本号字段，则过滤重算的版本号
        if (versionKey != null) {
            // Applied after all filters are built, so every group gets the same version exclusion.
            for (QFilter filter : filters) {
                filter.and(versionKey, "!=", version);
            }
        }
        return filters.toArray(new QFilter[0]);
    }

    /**
     * 取开始日期和封存日的"后一天"中的较大值
     *
     * @param startDate 开始日期
     * @param lockToDate    封存日
     * @return 最终的开始日期
     */
    private static LocalDate getStartDate(LocalDate startDate, Date lockToDate){
        // With no lock date the version's start date is used unchanged.
        if (null == lockToDate) {
            return startDate;
        }
        // 封存日期向后顺推一天
        LocalDate localDate = WTCDateUtils.toLocalDate(WTCDateUtils.addDays(lockToDate, 1));
        // 如果开始日期比封存日期向后顺推的要更大，那么取开始日期，否则取封存日期的后一天
        return localDate.isAfter(startDate) ? localDate : startDate;
    }

    /**
     * 根据属性归档版本列表转换为清除数据明细的条件过滤器
     *
     * @param attSubjects 本次重算的属性归档数据
     * @param attfileBoidKey 属性归档分录主键
     * @param ownDateKey 计算日期主键
     * @return 过滤器
     */
    @Deprecated
    public static QFilter[] transferClearQFilter(List<AttSubject> attSubjects, String attfileBoidKey, String ownDateKey) {
        // Same grouping and null returns as the versioned overload, but it uses each version's raw
        // start date with no lock adjustment and adds no version condition.
        if (CollectionUtils.isEmpty(attSubjects)) {
            return null;
        }
        // < startDay, endDay >
        Map<String, Tuples.Tuple3<LocalDate, LocalDate, HashSet<AttSubject.AttFileBo>>> attfileBoidGroupByDateMap = new HashMap<>();
        for (AttSubject attSubject : attSubjects) {
            if (CollectionUtils.isEmpty(attSubject.getAttFileBos())) {
                continue;
            }
            for (AttSubject.AttFileBo attFileBo : attSubject.getAttFileBos()) {
                if (CollectionUtils.isEmpty(attFileBo.getAttFileVersions())) {
                    continue;
                }
                for (AttSubject.AttFileVersion attFileVersion : attFileBo.getAttFileVersions()) {
                    LocalDate startDate = attFileVersion.getStartDate();
                    LocalDate endDate = attFileVersion.getEndDate();
                    String dateKey = convert2DateGroupKey(startDate, endDate);
                    Tuples.Tuple3<LocalDate, LocalDate, HashSet<AttSubject.AttFileBo>> dateRangePart = attfileBoidGroupByDateMap.get(dateKey);
                    if (dateRangePart == null) {
                        dateRangePart = new Tuples.Tuple3<>(startDate, endDate, new HashSet<>(attSubjects.size()));
                        attfileBoidGroupByDateMap.put(dateKey, dateRangePart);
                    }
                    dateRangePart.item3.add(attFileBo);
                }
            }
        }
        List<QFilter> filters = new ArrayList<>(attfileBoidGroupByDateMap.size());
        for (Map.Entry<String, Tuples.Tuple3<LocalDate, LocalDate, HashSet<AttSubject.AttFileBo>>> entry : attfileBoidGroupByDateMap.entrySet()) {
            Tuples.Tuple3<LocalDate, LocalDate, HashSet<AttSubject.AttFileBo>> dateRangePart = entry.getValue();
            List<Long> attfileIds = dateRangePart.item3.stream().map(AttSubject.AttFileBo::getAttFileBoid).collect(Collectors.toList());
            if (CollectionUtils.isEmpty(attfileIds)) {
                continue;
            }
            QFilter filter;
            if (dateRangePart.item1.compareTo(dateRangePart.item2) == 0) {
                filter = new QFilter(ownDateKey, "=", WTCDateUtils.toDate(dateRangePart.item1));
            } else {
                filter = new QFilter(ownDateKey, ">=", WTCDateUtils.toDate(dateRangePart.item1))
                        .and(ownDateKey, "<=", WTCDateUtils.toDate(dateRangePart.item2));
            }
            filter.and(new QFilter(attfileBoidKey, "in", attfileIds));
            filters.add(filter);
        }
        if (filters.size() == 0) {
            return null;
        }
        return filters.toArray(new QFilter[0]);
    }

    /**
     * Takes one range per archive entry from actualCalScopeMap, keyed by archive id, instead of
     * from its versions. An entry is skipped when it has no versions or no map entry. The map is
     * only read once an entry with versions is reached, so it must be non-null at that point.
     * Entries that share a range share one filter.
     */
    public static QFilter[] transferClearQFilter(List<AttSubject> attSubjects, String attfileBoIdKey, String ownDateKey, Map<Long, kd.wtc.wtbs.common.util.Tuples.Tuple2<LocalDate, LocalDate>> actualCalScopeMap) {
        if (CollectionUtils.isEmpty(attSubjects)) {
            return null;
        }
        // < startDay, endDay >
        Map<String, Tuples.Tuple3<LocalDate, LocalDate, HashSet<AttSubject.AttFileBo>>> attfileBoidGroupByDateMap = new HashMap<>();
        for (AttSubject attSubject : attSubjects) {
            if (CollectionUtils.isEmpty(attSubject.getAttFileBos())) {
                continue;
            }
            for (AttSubject.AttFileBo attFileBo : attSubject.getAttFileBos()) {
                if (CollectionUtils.isEmpty(attFileBo.getAttFileVersions())) {
                    continue;
                }
                kd.wtc.wtbs.common.util.Tuples.Tuple2<LocalDate, LocalDate> calDateTuple = actualCalScopeMap.get(attFileBo.getAttFileBoid());
                if (null == calDateTuple) {
                    continue;
                }
                String dateKey = convert2DateGroupKey(calDateTuple.item1, calDateTuple.item2);
                Tuples.Tuple3<LocalDate, LocalDate, HashSet<AttSubject.AttFileBo>> dateRangePart = attfileBoidGroupByDateMap.get(dateKey);
                if (dateRangePart == null) {
                    dateRangePart = new Tuples.Tuple3<>(calDateTuple.item1, calDateTuple.item2, new HashSet<>(attSubjects.size()));
                    attfileBoidGroupByDateMap.put(dateKey, dateRangePart);
                }
                dateRangePart.item3.add(attFileBo);
            }
        }
        List<QFilter> filters = new ArrayList<>(attfileBoidGroupByDateMap.size());
        for (Map.Entry<String, Tuples.Tuple3<LocalDate, LocalDate, HashSet<AttSubject.AttFileBo>>> entry : attfileBoidGroupByDateMap.entrySet()) {
            Tuples.Tuple3<LocalDate, LocalDate, HashSet<AttSubject.AttFileBo>> dateRangePart = entry.getValue();
            List<Long> attfileIds = dateRangePart.item3.stream().map(AttSubject.AttFileBo::getAttFileBoid).collect(Collectors.toList());
            if (CollectionUtils.isEmpty(attfileIds)) {
                continue;
            }
            QFilter filter;
            if (dateRangePart.item1.compareTo(dateRangePart.item2) == 0) {
                filter = new QFilter(ownDateKey, "=", WTCDateUtils.toDate(dateRangePart.item1));
            } else {
                filter = new QFilter(ownDateKey, ">=", WTCDateUtils.toDate(dateRangePart.item1))
                        .and(ownDateKey, "<=", WTCDateUtils.toDate(dateRangePart.item2));
            }
            filter.and(new QFilter(attfileBoIdKey, "in", attfileIds));
            filters.add(filter);
        }
        // Null is returned when nothing matched, the same contract as the other overloads.
        if (WTCCollections.isEmpty(filters)) {
            return null;
        }
        return filters.toArray(new QFilter[0]);
    }

}
