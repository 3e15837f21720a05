/*
 * Builds the attendance period table for quota calculation by delegating to the general period
 * initializer. When the call comes from the insert-detail caller, it returns that table as is.
 * Otherwise it finds the latest end date of each attendance file base id and the attendance period
 * its person has on that date. It then loads that period's entries that overlap the request's date
 * range and replaces the table's period map with these entries, keyed by file base id.
 */
package kd.wtc.wtes.business.quota.init;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.init.TieInitializerAttPeriod;
import kd.wtc.wtes.business.model.AttPeriodModel;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.model.attcaltask.AttFileInfo;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * description: 获取考勤期间信息 <br>
 */
public class TieInitializerAttPeriodForQuota implements QuotaParamInitializer {

    /**
     * The shared delegate supplies both the base table and this initializer's category.
     */
    private final TieInitializerAttPeriod attPeriod = new TieInitializerAttPeriod();

    @Override
    public QuotaInitParamResult init(final QuotaInitParamRequest initRequest)
        throws QuotaParamInitException {
        InitParamResult init = attPeriod.init(initRequest);
        AttPeriodTable attPeriodTable = (AttPeriodTable) init.getInitData();
        final String callBy = (String)initRequest.getExtAttribute("KEY_CALL_BY");
        // This caller gets the delegate's table without the per-file narrowing below.
        if ("CALL_BY_MS_FOR_INSERT_QT_DETAIL".equals(callBy)) {
            return QuotaInitParamResult.success(attPeriodTable);
        }

        LocalDate endDate = initRequest.getEndDate();
        LocalDate startDate = initRequest.getStartDate();
        List<Long> personIds = initRequest.getAttPersonIds();
        Map<Long, Date> map = new HashMap<>();
        Map<Long, Long> personMap = new HashMap<>();
        for (AttPersonRange attPersonRange : initRequest.getAttSubjects()) {
            for (AttFileInfo attFileInfo : attPersonRange.getAttFileInfoList()) {
                Date fileEndDate = attFileInfo.getEndDate();
                // Keeps the latest end date per file base id: two infos ending on days 31 and 60
                // leave day 60.
                if (map.containsKey(attFileInfo.getAttFileBaseBoId())){
                    Date chainDate = map.get(attFileInfo.getAttFileBaseBoId());
                    if (chainDate.after(fileEndDate)){
                        fileEndDate = chainDate;
                    }
                }
                map.put(attFileInfo.getAttFileBaseBoId(), fileEndDate);
                // Records the employee of the last info seen for the base id; that employee is
                // used to look up the period.
                personMap.put(attFileInfo.getAttFileBaseBoId(), attFileInfo.getEmployeeId());
            }
        }

        //查询出对应的考勤期间。
        Map<Long, Long> attPeriod = new HashMap<>(personIds.size());
        Set<Long> periodIds = new HashSet<>(personIds.size());
        for (Map.Entry<Long, Date> entry : map.entrySet()){
            Long attFileBoId = entry.getKey();
            Long personId = personMap.get(attFileBoId);
            // A file whose person has no period at that date gets no entry, and therefore no
            // period models later.
            Optional<PerAttPeriod> perAttPeriodOp = attPeriodTable.getPerAttPeriodByAttPersonIdAndDate(personId, entry.getValue());
            if (perAttPeriodOp.isPresent()) {
                PerAttPeriod perAttPeriod = perAttPeriodOp.get();
                attPeriod.put(attFileBoId, perAttPeriod.getPeriodId());
                periodIds.add(perAttPeriod.getPeriodId());
            }
        }

        Map<Long, List<AttPeriodModel>> periodAttFileMap = new HashMap<>(attPeriod.size());
        // With no periods found, the query is skipped and the table's period map ends up empty.
        if (!CollectionUtils.isEmpty(periodIds)) {
            HRBaseServiceHelper periodHelper = new HRBaseServiceHelper("wtp_attperiodentry");
            QFilter periodIdQFilter = new QFilter("masterid", "in", periodIds);
            // Together with the next filter this keeps entries overlapping the request range: an
            // entry covering days 25 to 35 passes for a request covering days 30 to 40.
            QFilter startfilter =  new QFilter("begindate", "<=", WTCDateUtils.toDate(endDate));
            QFilter endfilter =  new QFilter("enddate", ">=", WTCDateUtils.toDate(startDate));
            DynamicObject[] arr = periodHelper.loadDynamicObjectArray(new QFilter[]{periodIdQFilter, startfilter, endfilter});
            if (arr != null && arr.length > 0){
                // Entries are grouped by their period master id so that each file can take the
                // entries of its own period.
                Map<Long, List<DynamicObject>> periodMap = Arrays.stream(arr).collect(Collectors.groupingBy(dy -> dy.getLong("masterid.id")));
                attPeriod.forEach((key,value) ->{
                    // Files that share a period each get their own list of separately built
                    // models.
                    List<DynamicObject> dys = periodMap.get(value);
                    if (!WTCCollections.isEmpty(dys)){
                        List<AttPeriodModel> attPeriodModels = dys.stream().map(dy -> {
                            AttPeriodModel attPeriodModel = new AttPeriodModel();
                            attPeriodModel.setEndDate(dy.getDate("enddate"));
                            attPeriodModel.setStartDate(dy.getDate("begindate"));
                            attPeriodModel.setId(dy.getLong("id"));
                            return attPeriodModel;
                        }).collect(Collectors.toList());
                        periodAttFileMap.put(key, attPeriodModels);
                    }
                });
            }
        }
        // This replaces any period map the delegate had set on the table.
        attPeriodTable.setAttPeriodMap(periodAttFileMap);
        return QuotaInitParamResult.success(attPeriodTable);
    }

    @Override
    public String category() {
        return attPeriod.category();
    }
}
