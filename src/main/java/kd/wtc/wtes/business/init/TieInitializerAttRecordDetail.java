/*
 * Collects attendance increase/decrease detail rows from wtte_attincrdecr for the day before each
 * attendance subject's start, and before each attendance file that starts on another date. It
 * arranges them as employee id to date to attendance item id to AttRecordDetailSingle. init groups
 * attendance file ids by those preceding dates, runs one query per date and passes every row
 * through coverData. init stores the request's zone in a field; coverData converts dates in the
 * JVM default zone, the zone the query keys were built in.
 */
package kd.wtc.wtes.business.init;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamRequest;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.model.attrecord.AttRecordDetailSingle;
import kd.wtc.wtes.business.model.attrecord.AttRecordDetailTable;

public class TieInitializerAttRecordDetail implements TieParamInitializer {
    private static final Log LOG = LogFactory.getLog(TieInitializerAttRecordDetail.class);
    /**
     * Columns read back by coverData; the query returns only these, so any column coverData reads
     * must be listed here.
     */
    private static final String[] INCR_SELECTS = new String[]{
            "attitemid.id",
            "owndate",
            "attitemvid.id",
            "value",
            "valuesecond",
            "valuelong",
            "attitemvid.unit",
            "attitemvid.datatype",
            "employeeid.id"
    };
    private ZoneId zoneId;

    public  TieInitializerAttRecordDetail(){
    }

    @Override
    public InitParamResult init(InitParam initRequest) {

        if(LOG.isDebugEnabled()) {
            LOG.debug("TieInitializerAttRecordDetail initRequest,startDate{},endDate{}",initRequest.getStartDate(),initRequest.getEndDate());
        }


        // Only an InitParamRequest carries the subjects and zone this code needs; any other
        // InitParam yields an empty table rather than an error.
        if(!(initRequest instanceof InitParamRequest)){

            return InitParamResult.success(new AttRecordDetailTable(Collections.emptyMap()));
        }

        InitParamRequest initParamRequest = (InitParamRequest)initRequest;
        zoneId = initParamRequest.getRequest().getZoneId();
        List<AttSubject> attSubjects = initParamRequest.getAttSubjects();

        Map<Date, Set<Long>> attIncrDateFileMap = getDateAttFileMap(attSubjects);

        List<DynamicObject> resultList = Lists.newArrayListWithExpectedSize(16);
        DynamicObject[] data  ;
        // One query per distinct date. Rows must belong to one of that date's attendance files and
        // have an owndate equal to the key, which is midnight in the JVM default zone.
        for (Map.Entry<Date,Set<Long>> entry : attIncrDateFileMap.entrySet()){
            if(CollectionUtils.isEmpty(entry.getValue())){
                continue;
            }
            QFilter[] qFilters = new QFilter[]{
                    new QFilter("attfileid","in",entry.getValue())
                            .and(new QFilter("owndate","=",entry.getKey()))};
            HRBaseServiceHelper baseHelper = new HRBaseServiceHelper("wtte_attincrdecr");
            data = queryAttIncrDecr(baseHelper,qFilters);
            if(data != null && data.length > 0){
                resultList.addAll(Arrays.asList(data));
            }
        }
        // If no date returned any rows, the result is an empty table rather than nested empty
        // maps.
        if(WTCCollections.isEmpty(resultList)){
            return InitParamResult.success(new AttRecordDetailTable(Collections.emptyMap()));
        }
        Map<Long, Map<LocalDate, Map<Long, AttRecordDetailSingle>>> attRecordDetailTableMap  = getAttIncrDecrDetail(resultList);
        return InitParamResult.success(new AttRecordDetailTable(attRecordDetailTableMap));
    }

    /**
     * Builds the date-to-file-id groups. Each subject's key is midnight, in the JVM default zone,
     * of the day before its start. Files starting on the subject's start date join that key; files
     * starting on other dates join the key for the day before their own start. Example: a subject
     * starting on the 10th, with file A from the 10th and file B from the 15th, gives {9th: {A},
     * 14th: {B}}. Keys merge across subjects, and a subject key is stored even when no file
     * matched, so its set can be empty.
     */
    private Map<Date, Set<Long>> getDateAttFileMap(List<AttSubject> attSubjects){
        Map<Date,Set<Long>> dateAttFileMap = new HashMap<>(attSubjects.size());
        for(AttSubject attSubject : attSubjects){
            Date preDate = Date.from(attSubject.getStartDate().minusDays(1).atStartOfDay()
                    .atZone(ZoneId.systemDefault()).toInstant());
            Set<Long> set = dateAttFileMap.get(preDate);
            // An existing non-empty set for the key is extended; otherwise a fresh set is used and
            // later stored under the key.
            if(CollectionUtils.isEmpty(set)){
                set = new HashSet<>(attSubjects.size());
            }
            List<AttSubject.AttFileBo> attFileBos = attSubject.getAttFileBos();
            for (AttSubject.AttFileBo attFileBo : attFileBos){
                if(attFileBo.getStartDate().isEqual(attSubject.getStartDate())){
                    set.add(attFileBo.getAttFileBoid());
                }else{
                    Date otherPreDate = Date.from(attFileBo.getStartDate().minusDays(1).atStartOfDay()
                            .atZone(ZoneId.systemDefault()).toInstant());
                    Set<Long> otherSet = dateAttFileMap.get(otherPreDate);
                    if(CollectionUtils.isEmpty(otherSet)){
                        otherSet = new HashSet<>(attFileBos.size());
                    }
                    otherSet.add(attFileBo.getAttFileBoid());
                    dateAttFileMap.put(otherPreDate,otherSet);
                }

            }
            dateAttFileMap.put(preDate,set);
        }


        return dateAttFileMap;
    }



    private Map<Long, Map<LocalDate, Map<Long, AttRecordDetailSingle>>> getAttIncrDecrDetail(List<DynamicObject> attIncrDecrList){
        Map<Long, Map<LocalDate, Map<Long, AttRecordDetailSingle>>> attIncrDecrMap = Maps.newHashMapWithExpectedSize(attIncrDecrList.size());
        for(DynamicObject dyn : attIncrDecrList) {
            coverData(dyn, attIncrDecrMap);
        }
        return attIncrDecrMap;
    }


    /**
     * Files one row into the nested map, creating the per-employee and per-date maps on first use.
     * The innermost map is keyed by attitemid.id, so a later row for the same employee, date and
     * item replaces the earlier one.
     */
    private AttRecordDetailSingle coverData(DynamicObject row,Map<Long, Map<LocalDate, Map<Long, AttRecordDetailSingle>>> attIncrDecrMap) {
        Long attEmployeeId = row.getLong("employeeid.id");
        Map<LocalDate, Map<Long, AttRecordDetailSingle>> personDataMap = attIncrDecrMap.get(attEmployeeId);
        if (WTCCollections.isEmpty(personDataMap)) {
            personDataMap = Maps.newHashMapWithExpectedSize(16);
            attIncrDecrMap.put(attEmployeeId, personDataMap);
        }
        Date ownDate = row.getDate("owndate");
        // owndate is converted in the JVM default zone, the same zone the query keys were built
        // in.
        LocalDate ownDateLocal = WTCDateUtils.toLocalDate(ownDate,ZoneId.systemDefault());
        Map<Long, AttRecordDetailSingle> itemDataMap = personDataMap.get(ownDateLocal);
        if (WTCCollections.isEmpty(itemDataMap)) {
            itemDataMap = Maps.newHashMapWithExpectedSize(16);
            personDataMap.put(ownDateLocal, itemDataMap);
        }
        long attItemId = row.getLong("attitemid.id");
        AttRecordDetailSingle single = new AttRecordDetailSingle();
        single.setAttItemId(attItemId);
        single.setOwnDate(ownDate);
        single.setAttItemFid(row.getLong("attitemvid.id"));
        single.setValue(row.getBigDecimal("value"));
        single.setValueSecond(row.getBigDecimal("valuesecond"));
        single.setValueLong(row.getBigDecimal("valuelong"));
        single.setDateType(row.getString("attitemvid.datatype"));
        itemDataMap.put(attItemId,single);
        return single;

    }



    @Override
    public String category() {

        return "ATT_RECORD_DETAIL";
    }


    private DynamicObject[] queryAttIncrDecr(HRBaseServiceHelper baseHelper,QFilter... qFilters) {


        return baseHelper.query(String.join(",", INCR_SELECTS),qFilters);
    }
}
