/*
 * Clears the period-summary results of the given attendance subjects before they are recalculated.
 * doCalDataClean builds one OR-ed filter from each subject's date range and attendance file ids,
 * queries the matching summary rows, then deletes those rows, their detail rows and the
 * period-move detail rows. The period-move deletion reuses the rows already read into memory,
 * grouping them by attendance period and narrowing each period to the files of the people found in
 * it. The three static helpers are shared by every instance and call.
 */
package kd.wtc.wtes.business.service.impl;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.wtes.common.calreport.CalcReportConstantsEnum;
import kd.wtc.wtes.business.service.IDataPackageStoreService;
import kd.wtc.wtes.business.storage.AttSpliteRecordSaveServiceImpl;
import kd.wtc.wtes.business.storage.RecordAndPackageWrapper;
import kd.wtc.wtes.business.util.WtesHRBaseTimeWatchUtil;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * @Description 期间汇总表，在每次计算之前，清空相关的结果。
 **/
public class AttPeriodSumServiceImpl implements IDataPackageStoreService {
    /**
     * Helpers for the summary, summary-detail and period-move-detail entities; the first argument
     * to create is a key built from a class name and an entity name, the second is the entity
     * queried.
     */
    private static HRBaseServiceHelper attPeriodSummaryService = WtesHRBaseTimeWatchUtil.create(AttPeriodSumServiceImpl.class.getName() + "." + "wtte_atttotalbase", "wtte_atttotalbase");
    private static HRBaseServiceHelper attPeriodDetailSummaryService = WtesHRBaseTimeWatchUtil.create(AttPeriodSumServiceImpl.class.getName() + "." + "wtte_attrecorddetail", "wtte_atttotaldetail");
    private static HRBaseServiceHelper periodMoveDetailService = WtesHRBaseTimeWatchUtil.create(AttSpliteRecordSaveServiceImpl.class.getName() + "." + "wtte_periodmovedetail", "wtte_periodmovedetail");
    /**
     * id drives the summary and detail deletions, while employeeid.id and perattperiodid.id are
     * only needed by deleteAdjustResult to group rows and find people.
     */
    private static final String QUERY_PROP = "id,employeeid.id,perattperiodid.id";

    @Override
    public void storeBatch(List<RecordAndPackageWrapper> recordAndPackageWrapperList) {

    }

    @Override
    public void deleteRecordByAttFileBoIdAfterErrorDate(Long attFileBoId, Date errorDate) {

    }

    @Override
    public String getServiceReportNodeName() {
        return CalcReportConstantsEnum.ATT_PERIOD_CLEAN_TIME.loadKDString();
    }

    @Override
    public void doCalDataClean(List<AttSubject> attSubjects, String version) {
        // A summary row matches when its period overlaps a subject's range (period begin on or
        // before the subject end, period end on or after the subject start) and its attfileid
        // belongs to that subject.
        QFilter qFilter = genQFilter(attSubjects, "perperiodbegindate", "perperiodenddate", "attfileid");
        DynamicObject[] periodTotal = attPeriodSummaryService.query(QUERY_PROP, new QFilter[]{qFilter});
        //当期间汇总数据为空时，不需要清理任何数据
        if (null == periodTotal || periodTotal.length == 0){
            return;
        }
        //根据期间汇总表的数据，删除汇总及明细数据
        List<Long> attmainIdList = Arrays.asList(periodTotal).stream().map(ob -> ob.getLong("id")).collect(Collectors.toList());
        // Details point at their summary row through attmain, so both deletions use the same id
        // list captured before any row is removed.
        attPeriodSummaryService.deleteByFilter(new QFilter[]{new QFilter("id", "in", attmainIdList)});
        attPeriodDetailSummaryService.deleteByFilter(new QFilter[]{new QFilter("attmain", "in", attmainIdList)});
        //清除平移算法的结果数据
        deleteAdjustResult(periodTotal, attSubjects);
    }

    @Override
    public void doCalDataClean(List<AttSubject> attSubjects, Map<Long, Tuples.Tuple2<LocalDate, LocalDate>> actualCalScopeMap) {

    }

    /**
     * 根据传入的人员，获取这些人中存在的档案
     */
    private Set<Long> getAttFileBoidByPersonId(List<AttSubject> attSubjects, Set<Long> personIdSet) {
        // Collects the file ids of every subject whose attendance person is in personIdSet; a file
        // shared by several subjects appears once, and no match gives an empty set.
        Set<Long> attFileBoIds = Sets.newHashSetWithExpectedSize(16);
        Set<Long> addBoIdSet;
        for (AttSubject attSubject : attSubjects) {
            if (personIdSet.contains(attSubject.getAttPersonId())) {
                addBoIdSet = attSubject.getAttFileBos().stream().
                        map(AttSubject.AttFileBo::getAttFileBoid).
                        collect(Collectors.toSet());
                attFileBoIds.addAll(addBoIdSet);
            }
        }
        return attFileBoIds;
    }

    private void deleteAdjustResult(DynamicObject[] periodTotal, List<AttSubject> attSubjects) {
        //根据期间进行分组，
        Map<Long, List<DynamicObject>> periodMap = Arrays.stream(periodTotal).collect(Collectors.groupingBy(ob -> ob.getLong("perattperiodid.id")));
        QFilter deleteCondition = null;
        for (Map.Entry<Long, List<DynamicObject>> entry : periodMap.entrySet()) {
            // Each period gets its own condition, for example period P1 with person A gives
            // attperiodid = P1 and attfilebase in A's files and datastatus = 1.
            QFilter tmpDelete = new QFilter("attperiodid", "=", entry.getKey());
            //获取人员ID
            Set<Long> personIdSet = entry.getValue().stream().map(ob -> ob.getLong("employeeid.id")).collect(Collectors.toSet());
            //没有找到人员的情况下，将删除整段期间数据
            if (!CollectionUtils.isEmpty(personIdSet)) {
                Set<Long> attFileBoIds = getAttFileBoidByPersonId(attSubjects, personIdSet);
                //缩小期间内的删除范围。
                tmpDelete.and("attfilebase", "in", attFileBoIds);
                //只删除当前版本的数据。
                tmpDelete.and(new QFilter("revisionhisid.datastatus", "=", "1"));
            }
            if (deleteCondition != null) {
                // Later periods are OR-ed onto the first period's filter, so one delete call
                // covers every period found.
                deleteCondition.or(tmpDelete);
            } else {
                deleteCondition = tmpDelete;
            }
        }
        periodMoveDetailService.deleteByFilter(new QFilter[]{deleteCondition});
    }

    private QFilter genQFilter(List<AttSubject> attSubjects, String startDateKey, String endDateKey, String attFileBidKey) {
        // Stays null when attSubjects is empty, because no filter is produced to start the chain.
        QFilter qFilter = null;
        List<QFilter> qFilterList = genQFilterList(attSubjects, startDateKey, endDateKey, attFileBidKey);
        //拼接各个qFilter
        for (QFilter filter : qFilterList) {
            if (null == qFilter) {
                qFilter = filter;
            } else {
                // OR-ing is needed because each filter carries a different date range, and a row
                // only has to match one of them.
                qFilter.or(filter);
            }
        }
        return qFilter;
    }

    /**
     * 按日期区间条件合并：日期区间条件相同的档案合并到同一个 qfilter 中，
     * 只有一个档案时用等于条件，多个档案时用 in 条件。
     */
    private List<QFilter> genQFilterList(List<AttSubject> attSubjects, String startDateKey, String endDateKey, String attFileBidKey) {
        // One filter is produced per distinct date range, not per subject, which keeps the number
        // of OR branches low when many subjects share a range.
        List<QFilter> qFilterList = new ArrayList<>(10);

        Map<String, Tuple<QFilter, List<Long>>> qFilterListMap = new HashMap<>(16);
        Tuple<QFilter, List<Long>> personIdList;
        for (AttSubject attSubject : attSubjects) {
            // The string form of this range condition is the grouping key, so subjects with equal
            // start and end dates land in the same entry.
            QFilter qFilterKey = new QFilter(startDateKey, "<=", attSubject.getEndDate()).and(endDateKey, ">=", attSubject.getStartDate());
            personIdList = qFilterListMap.get(qFilterKey.toString());
            if (personIdList == null) {
                personIdList = new Tuple<>(qFilterKey, new ArrayList<>());
            }
            for (AttSubject.AttFileBo attFileBo : attSubject.getAttFileBos()) {
                // File ids are appended without de-duplication; a subject with no files adds
                // nothing, so an entry can still end with an empty list.
                personIdList.getValue().add(attFileBo.getAttFileBoid());
            }
            // The put is needed on first sight of a range because the new tuple exists only
            // locally until it is stored.
            qFilterListMap.put(qFilterKey.toString(), personIdList);
        }

        QFilter result;
        for (Map.Entry<String, Tuple<QFilter, List<Long>>> entry : qFilterListMap.entrySet()) {
            // Example: subjects with the same range and files 10, 11 and 12 give attfileid in (10,
            // 11, 12) plus the range, while a lone file 13 with another range gives attfileid = 13
            // plus its range.
            if (entry.getValue().getValue().size() == 1) {
                result = new QFilter(attFileBidKey, "=", entry.getValue().getValue().get(0))
                        .and(entry.getValue().getKey());
            } else {
                result = new QFilter(attFileBidKey, "in", entry.getValue().getValue())
                        .and(entry.getValue().getKey());
            }
            qFilterList.add(result);
        }
        return qFilterList;
    }

}
