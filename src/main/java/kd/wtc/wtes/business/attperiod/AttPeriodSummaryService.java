/*
 * Defines the summary step for attendance periods: implementations turn a batch of requests into
 * an AttPeriodSpliteModel and carry a TieStepIdentity through a getter and setter. Two default
 * helpers serve them. One indexes every requested period by id. The other pulls the attendance
 * records of the periods' files from the context and keeps only those whose
 * attmain.attperattperiodid matches a requested period.
 */
package kd.wtc.wtes.business.attperiod;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtes.business.attperiod.chain.TieAttPeriodContext;
import kd.wtc.wtes.business.core.scheme.TieStepIdentity;
import kd.wtc.wtes.business.model.AttPeriodSpliteModel;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * 休假假期汇总接口
 */
public interface AttPeriodSummaryService {

    public TieStepIdentity getTieStepIdentity();

    public void setTieStepIdentity(TieStepIdentity tieStepIdentity);

    /**
     * 批量汇总
     * @param requestList
     * @return
     */
     AttPeriodSpliteModel sumBatch(TieAttPeriodContext context, List<AttPeriodSummaryRequest> requestList,  List<AttPeriodSpliteModel> attTotalDailyFixedDOList);


    /**
     * 休假假期ID到具体休假假期的映射
     * @param requestList 请求列表(维护假期上下文)
     * @return 映射
     */
    default Map<String, PerAttPeriod> perAttPeriodMap(List<AttPeriodSummaryRequest> requestList){
        // An empty request list yields an immutable empty map, so callers must not add to the
        // result.
        if(CollectionUtils.isEmpty(requestList)){
            return Collections.emptyMap();
        }
        // Duplicate period ids across requests keep the first period seen, so the merge never
        // throws IllegalStateException.
        Map<String, PerAttPeriod> perAttPeriodAllMap =requestList.stream()
                .map(AttPeriodSummaryRequest::getPerAttPeriods)
                .flatMap(Collection::stream)
                .collect(Collectors.toMap(PerAttPeriod::getId,attPeriod -> attPeriod,(k1,k2)->k1));
        return perAttPeriodAllMap;
    }

    /**
     * 从上下文获得需要的考勤记录
     * @param periods
     * @return
     */
    default List<DynamicObject> getPeriodRecordDys(List<PerAttPeriod> periods,TieAttPeriodContext context){
        // File ids may repeat when several periods share a file; they are passed to the query
        // without removing duplicates.
        List<Long> attFileBoIds = periods.stream().map(PerAttPeriod::getFileBoId)
                .collect(Collectors.toList());
        Set<String> periodIds = periods.stream().map(PerAttPeriod::getId).collect(Collectors.toSet());
        // Records come back per file and may belong to periods outside this batch, which is why
        // the id filter follows.
        List<DynamicObject> recordDys = context.queryAttRecordsByAttFile(attFileBoIds);
        recordDys = recordDys.stream().filter(dy -> periodIds
                .contains(dy.getString("attmain.attperattperiodid"))).collect(Collectors.toList());
        return recordDys;
    }

}
