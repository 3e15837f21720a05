/*
 * Turns one person's attendance bill time buckets into read-only maps for a formula engine, with
 * one public method each for overtime ("OT"), leave ("VA") and business trip ("BT") bills. Each
 * public method takes the context from paramMap under "context" and gets the person's buckets. It
 * keeps one big bill type, fills a map through billCommonInfo plus type-specific keys, then
 * collapses the maps to one per requestBillID. Each map is wrapped unmodifiable and the result is
 * returned as an Object array. Leave also adds entries with start method "3", read straight from
 * the bill objects in the context (getVaBillOption). Leave of special type "A" also carries time
 * segments built by specialva. Both billCommonInfo overloads copy extension properties through
 * extrExtendedField.
 */
package kd.wtc.wtes.business.executor.formula.provider.service;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ISVInfo;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.wtabm.common.entity.VaLactationTimeStorage;
import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeBreastDayTypeEnum;
import kd.wtc.wtes.business.model.AttBillTimeBucket;
import kd.wtc.wtes.business.model.AttBillTimeBucketData;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * 提供bill日域服务
 */
public class TieProviderBillService {


    private static final Log LOG = LogFactory.getLog(TieProviderBillService.class);

    /**
     * Property path of the special leave method's number on an entry row. It is read into both
     * "specialvamethod" and "leaveBtfRequestTypeCode".
     */
    private String specialvamethodNum = "specialvamethod.number";
    /**
     * Map key under which leave time segments are stored per bucket and later merged per entry.
     */
    private String leaveBtfTimeBucketStr = "leaveBtfTimeBucket";
    /**
     * Read once per instance. Only properties whose names start with its name are copied as
     * extension fields. When it is null or its name is empty, no extension fields are copied.
     */
    private ISVInfo isvInfo = ISVServiceHelper.getISVInfo();

    /**
     * Emits one map per overtime bucket that has both a bill object and an entry row; buckets
     * missing either are only logged. Several buckets of one entry row collapse to a single map
     * further down.
     */
    public Object[] getOTBillObjectArray(Map<String, Object> paramMap, String lang) {
        TieContextStd context = (TieContextStd) paramMap.get("context");
        AttBillTimeBucketData attBillTimeBucketData = ContextUtil.getAttBillTimeBucketData(context);
        List<AttBillTimeBucket> billTimeBuckets = attBillTimeBucketData.getBillTimeBuckets(context.getAttPersonId());
        List<Map<String, Object>> res = Lists.newArrayListWithCapacity(attBillTimeBucketData.getBtbId2Btb().size());
        for (AttBillTimeBucket attBillTimeBucket : billTimeBuckets) {
            Map<String, Object> map = new HashMap<>();
            if (!"OT".equals(attBillTimeBucket.getBillTypeBig())) continue;
            DynamicObject billDyn = attBillTimeBucket.getOtpBillDyn();
            DynamicObject rowDy = attBillTimeBucket.getEntryRowDy();
            if (billDyn != null && rowDy != null) {
                billCommonInfo(map, attBillTimeBucket, rowDy);
                String otApplyType = billDyn.getString("otapplytype");
                // An otapplytype of "1" takes the name of sdottype. Any other value, null
                // included, takes the name of scottype, resolved for lang.
                map.put("billBizType", "1".equals(otApplyType) ?
                        rowDy.getLocaleString("sdottype.name").get(lang) :
                        rowDy.getLocaleString("scottype.name").get(lang));
                // shiftDate, the calendar date of the bucket start, appears only when the bucket
                // has a start time. In both cases the put after the branch sets assignmentDate to
                // the roster date.
                if (attBillTimeBucket.getStartTime() != null) {
                    map.put("shiftDate", WTCDateUtils.toDate(attBillTimeBucket.getStartTime().toLocalDate()));
                } else {
                    map.put("assignmentDate", WTCDateUtils.toDate(attBillTimeBucket.getRosterDate()));//依赖排班
                }
                map.put("assignmentDate", WTCDateUtils.toDate(attBillTimeBucket.getRosterDate()));//依赖排班
                map.put("requestType", otApplyType);
                res.add(map);
            } else {
                LOG.info("billDyn is null or rowDy is null,{}", billDyn == null);
            }
        }


        // Keeps the last map per requestBillID in bucket order. Output order then follows the hash
        // map, not the order of the buckets.
        res = removeDuplicates(res, "requestBillID");
        return res.stream().map(hashMap -> Collections.unmodifiableMap(hashMap)).collect(Collectors.toList()).toArray();
    }


    /**
     * A later map with the same key value replaces an earlier one. Example: keys A, B, A give two
     * maps, and the second A wins. Maps lacking the field all share the null key and collapse to
     * one.
     */
    private static List<Map<String, Object>> removeDuplicates(List<Map<String, Object>> list, String keyField) {
        Map<Object, Map<String, Object>> uniqueMap = Maps.newHashMapWithExpectedSize(list.size());
        for (Map<String, Object> map : list) {
            Object keyValue = map.get(keyField);
            uniqueMap.put(keyValue, map);
        }
        return new ArrayList<>(uniqueMap.values());
    }

    /**
     * 取当前人员休假单中entrystartmethod为3的分录
     */
    private List<Map<String, Object>> getVaBillOption(TieContextStd context, String lang) {
        // Leave bills are taken from the VP list in the context's "BILL_DYNAMICOBJECT" init param.
        // A bill counts only when its employee is a DynamicObject whose id equals the person id.
        // Times come from the entry row itself through the four-argument billCommonInfo, not from
        // buckets.
        Map<String, List<DynamicObject>> listMap = (Map<String, List<DynamicObject>>) context.getInitParams().get("BILL_DYNAMICOBJECT");
        List<DynamicObject> vaDyList = listMap.get(AttFileScheduleConfig.VP.getKey());
        AttBillTimeBucketData attBillTimeBucketData = ContextUtil.getAttBillTimeBucketData(context);
        List<Map<String, Object>> res = Lists.newArrayListWithCapacity(attBillTimeBucketData.getBtbId2Btb().size());
        for (DynamicObject vaDy : vaDyList) {
            if (vaDy.containsProperty("employee") && vaDy.get("employee") instanceof DynamicObject && context.getAttPersonId() == vaDy.getLong("employee.id")) {
                DynamicObjectCollection rowDys = vaDy.getDynamicObjectCollection("entryentity");
                for (DynamicObject rowDy : rowDys) {
                    if (!"3".equals(rowDy.getString("entrystartmethod"))) continue;
                    Map<String, Object> map = new HashMap<>();
                    billCommonInfo(map, "VA", rowDy, vaDy);

                    map.put("billBizType", rowDy.getLocaleString("entryvacationtype.name").get(lang));
                    ResManager.loadKDString("休假", "AttStatusEnum_0", "wtc-wtes-business", new Object[0]);
                    map.put("bizTypeCode", "VA");
                    // Hours are scaled to minutes: 1.5 hours gives 90.
                    map.put("validLengthOfTime", rowDy.getBigDecimal("entryvatimehour").multiply(BigDecimal.valueOf(60L)));//小时转为分钟
                    map.put("startTimeType", rowDy.getString("entrystartmethod"));
                    map.put("endTimeType", rowDy.getString("entryendmethod"));
                    map.put("specialvatype", rowDy.getString("specialvatype"));
                    map.put("specialvamethod", rowDy.getString(this.specialvamethodNum));
                    // owndate is copied into a new Date, so the map does not share the row's Date
                    // object.
                    map.put("assignmentDate", new Date(rowDy.getDate("owndate").getTime()));
                    res.add(map);
                }
            }
        }
        return res;
    }

    /**
     * specialvatype=='A' 哺乳期
     */
    private List<Map<Date, Date>> specialva(DynamicObject rowDy, AttBillTimeBucket attBillTimeBucket) {

        // Returns a list of single-pair maps, start to end. The list is empty when the JSON is
        // empty, or when the off time per day is null or zero.
        List<Map<Date, Date>> leaveBtfTimeBucket = Lists.newArrayListWithCapacity(5);
        //解析json

        String specialExtJson = rowDy.getString("specialextjson");
        if (WTCStringUtils.isEmpty(specialExtJson)) return leaveBtfTimeBucket;
        VaLactationTimeStorage timeStorage;
        try {
            // A parse failure is logged and turned into a KDBizException, which aborts the whole
            // leave extraction.
            timeStorage = HRJSONUtils.cast(specialExtJson, VaLactationTimeStorage.class, true);
        } catch (IOException e) {
            String msg = ResManager.loadKDString("解析特殊假时间段异常。", "AttStatusEnum_10", "wtc-wtes-business", new Object[0]);
            LOG.warn(msg, e);
            throw new KDBizException(msg);
        }
        BigDecimal offTimePerDay = timeStorage.getOffTimePerDay();

        if(offTimePerDay==null|| offTimePerDay.compareTo(BigDecimal.ZERO) == 0)return leaveBtfTimeBucket;

        HashMap<Date, Date> newHashMap = Maps.newHashMap();
        //明细entry
        DynamicObjectCollection dynamicObjectCollection = rowDy.getDynamicObjectCollection("vadetailentry");
        //迟到，早退取时间桶的起止时间
        long specialVaMethodId = rowDy.getLong("specialvamethod.id");
        // For the come-late and go-early methods the single segment is the bucket's own start and
        // end. All other methods take one segment per detail row.
        if (specialVaMethodId == BaseSetTimeBreastDayTypeEnum.COME_LATE.id
                || specialVaMethodId == BaseSetTimeBreastDayTypeEnum.GO_EARLY.id) {


            Date startDate = WTCDateUtils.toDate(attBillTimeBucket.getStartTime());
            Date endDate = WTCDateUtils.toDate(attBillTimeBucket.getEndTime());
            newHashMap.put(startDate, endDate);
            leaveBtfTimeBucket.add(newHashMap);
        } else {
            if (!CollectionUtils.isEmpty(dynamicObjectCollection)) {
                // Each detail row gets its own map, so rows keep their order and no segment
                // overwrites another.
                for (DynamicObject subEntryRow : dynamicObjectCollection) {//真实时间段
                    Date realStartDate = subEntryRow.getDate("vaentrystarttime");
                    Date realEndDate = subEntryRow.getDate("vaentryendtime");
                    HashMap<Date, Date> map = Maps.newHashMap();
                    map.put(realStartDate, realEndDate);
                    leaveBtfTimeBucket.add(map);
                }
            }

        }
        return leaveBtfTimeBucket;
    }

    /**
     * 返回休假给到引擎
     */
    public Object[] getVaBillObjectArray(Map<String, Object> paramMap, String lang) {
        // Emits leave buckets except entries with start method "3", whose length is the bucket
        // duration. It then appends getVaBillOption's maps and merges each entry's maps into one
        // whose endTime is stretched to the last piece.
        TieContextStd context = (TieContextStd) paramMap.get("context");
        AttBillTimeBucketData attBillTimeBucketData = ContextUtil.getAttBillTimeBucketData(context);
        List<AttBillTimeBucket> billTimeBuckets = attBillTimeBucketData.getBillTimeBuckets(context.getAttPersonId());
        List<Map<String, Object>> res = Lists.newArrayListWithCapacity(attBillTimeBucketData.getBtbId2Btb().size());
        for (AttBillTimeBucket attBillTimeBucket : billTimeBuckets) {
            Map<String, Object> map = new HashMap<>();
            if (!"VA".equals(attBillTimeBucket.getBillTypeBig())) continue;

            DynamicObject rowDy = attBillTimeBucket.getEntryRowDy();

            //entrystartmethod为3的分录由getVaBillOption处理
            if ("3".equals(rowDy.getString("entrystartmethod")))
                continue;

            billCommonInfo(map, attBillTimeBucket, rowDy);

            map.put("billBizType", rowDy.getLocaleString("entryvacationtype.name").get(lang));
            map.put("bizTypeCode", attBillTimeBucket.getBillTypeBig());
            map.put("validLengthOfTime", attBillTimeBucket.getDuration());
            map.put("startTimeType", rowDy.getString("entrystartmethod"));
            map.put("endTimeType", rowDy.getString("entryendmethod"));
            map.put("specialvatype", rowDy.getString("specialvatype"));
            map.put("specialvamethod", rowDy.getString(this.specialvamethodNum));
            // The same special method number is exposed under two keys.
            map.put("leaveBtfRequestTypeCode", rowDy.getString(this.specialvamethodNum));
            map.put("leaveBtfRequestTypeName", rowDy.getString("specialvamethod.name"));
            //拆分特殊假时间段，提供规则引擎使用
            String specialVaType = rowDy.getString("specialvatype");

            // Segments are attached only when specialvatype equals "A". Other maps carry no
            // segment key, and the merge below treats that as nothing to add.
            if (StringUtils.equals(specialVaType, "A")) {
                map.put(leaveBtfTimeBucketStr, specialva(rowDy, attBillTimeBucket));
            }
            res.add(map);
        }

        res.addAll(getVaBillOption(context, lang));

        //同一分录的多条记录合并为一条
        Map<String, List<Map<String, Object>>> collect = res.stream().collect(Collectors.groupingBy(map1 -> String.valueOf(map1.get("requestBillID"))));
        List<Map<String, Object>> allBill = Lists.newArrayListWithCapacity(res.size());
        for (Map.Entry<String, List<Map<String, Object>>> entry : collect.entrySet()) {
            List<Map<String, Object>> maps = entry.getValue();
            //值为空的不处理
            List<Map<String, Object>> timeNotNull = maps.stream().filter(map1 -> {
                Date startTime = getValue(map1, "startTime", Date.class);
                Date endTime = getValue(map1, "endTime", Date.class);
                boolean b = startTime != null && endTime != null;
                return b;
            }).collect(Collectors.toList());
            if(WTCCollections.isNotEmpty(timeNotNull)){
                List<Map<String, Object>> sorted = timeNotNull.stream().sorted(Comparator.comparingLong(map1 -> getValue(map1, "startTime", Date.class).getTime())).collect(Collectors.toList());
                // Takes the end of the map that starts last, not the largest end. Example: pieces
                // 09:00–12:00 and 13:00–18:00 give 18:00.
                Date latestDate = getValue(sorted.get(sorted.size() - 1), "endTime", Date.class);
                List<Map<Date, Date>> allList = new ArrayList<>();
                timeNotNull.forEach(time -> {
                    List<Map<Date, Date>> leaveBtfTimeBucket = (List<Map<Date, Date>>) time.get(leaveBtfTimeBucketStr);
                    if (leaveBtfTimeBucket != null) {
                        allList.addAll(leaveBtfTimeBucket);
                    }
                });
                // The earliest map itself is changed and kept as the merged result. The group's
                // other maps are dropped, but their segments were gathered above.
                Map<String, Object> stringObjectMap = sorted.get(0);
                stringObjectMap.put("endTime", latestDate);
                if (!allList.isEmpty()) {
                    // Segments are stored as a HashMap array, replacing the List this map held
                    // from specialva.
                    stringObjectMap.put(leaveBtfTimeBucketStr, allList.toArray(new HashMap[0]));
                }
                allBill.add(stringObjectMap);
            }
        }
        return allBill.stream().map(hashMap -> Collections.unmodifiableMap(hashMap)).collect(Collectors.toList()).toArray();
    }

    /**
     * 出差提供
     */
    public Object[] getTLBillObjectArray(Map<String, Object> paramMap, String lang) {
        // Emits trip buckets, times from startdate/enddate or from the bucket. Maps of one entry
        // are merged as for leave: the earliest start is kept, and the end is taken from the map
        // starting last.
        TieContextStd context = (TieContextStd) paramMap.get("context");
        AttBillTimeBucketData attBillTimeBucketData = ContextUtil.getAttBillTimeBucketData(context);
        List<AttBillTimeBucket> billTimeBuckets = attBillTimeBucketData.getBillTimeBuckets(context.getAttPersonId());
        List<Map<String, Object>> res = Lists.newArrayListWithCapacity(attBillTimeBucketData.getBtbId2Btb().size());
        List<Map<String, Object>> result = Lists.newArrayListWithCapacity(attBillTimeBucketData.getBtbId2Btb().size());
        for (AttBillTimeBucket attBillTimeBucket : billTimeBuckets) {
            Map<String, Object> map = new HashMap<>();
            if (!"BT".equals(attBillTimeBucket.getBillTypeBig())) continue;
            DynamicObject rowDy = attBillTimeBucket.getEntryRowDy();
            billCommonInfo(map, attBillTimeBucket, rowDy);
            map.put("billBizType", rowDy.getLocaleString("busitriptype.name").get(lang));
            map.put("startTimeType", rowDy.getString("startmethod"));
            map.put("endTimeType", rowDy.getString("endmethod"));
            map.put("assignmentDate", new Date(rowDy.getDate("owndate").getTime()));
            res.add(map);
        }

        //同一出差分录只返回其中一条，结束时间取最晚的
        Map<Object, List<Map<String, Object>>> listMap = res.stream().collect(Collectors.groupingBy(obj -> obj.get("requestBillID")));
        for (Map.Entry<Object, List<Map<String, Object>>> entry : listMap.entrySet()) {
            List<Map<String, Object>> maps = entry.getValue();
            //值为空的不处理
            List<Map<String, Object>> timeNotNull = maps.stream().filter(map1 -> {
                Date startTime = getValue(map1, "startTime", Date.class);
                Date endTime = getValue(map1, "endTime", Date.class);
                boolean b = startTime != null && endTime != null;
                return b;
            }).collect(Collectors.toList());
            if(WTCCollections.isNotEmpty(timeNotNull)){
                List<Map<String, Object>> collect = timeNotNull.stream().sorted(Comparator.comparingLong(map1 -> getValue(map1, "startTime", Date.class).getTime())).collect(Collectors.toList());
                // The earliest map is changed in place. For example, 08:00–12:00 and 14:00–17:00
                // become 08:00–17:00.
                collect.get(0).put("endTime", collect.get(collect.size() - 1).get("endTime"));
                result.add(collect.get(0));
            }
        }

        //按requestBillID去重
        result = removeDuplicates(result, "requestBillID");

        return result.stream().map(hashMap -> Collections.unmodifiableMap(hashMap)).collect(Collectors.toList()).toArray();
    }


    /**
     * Used for entry rows without a bucket. requestCode comes from the parent bill's billno.
     * lengthOfTime is in seconds, e.g. 08:00 to 10:30 gives 9000, and is set only when both dates
     * exist.
     */
    private void billCommonInfo(Map<String, Object> map, String billTypeBig, DynamicObject rowDy, DynamicObject parentDy) {
        String entrystart = "entrystartdate";
        String entryend = "entryenddate";


        map.put("requestCode", parentDy.getString("billno"));
        map.put("requestBillID", String.valueOf(rowDy.getLong("ID")));

        if (rowDy.getDate(entrystart) != null && rowDy.getDate(entryend) != null) {
            map.put("lengthOfTime", (rowDy.getDate(entryend).getTime() - rowDy.getDate(entrystart).getTime()) / 1000);
        }
        map.put("units", "second");
        map.put("startTime", new Date(rowDy.getDate(entrystart).getTime()));
        map.put("endTime", new Date(rowDy.getDate(entryend).getTime()));

    }

    /**
     * Picks the date fields by bucket type. BT uses startdate/enddate, VA and the default use
     * entrystartdate/entryenddate, OT type "1" uses otstartdate/otenddate, and OT type "2" uses
     * otdstarttime/otdendtime. After that it fills the common keys and copies extension fields.
     */
    private void billCommonInfo(Map<String, Object> map, AttBillTimeBucket attBillTimeBucket, DynamicObject rowDy) {
        String entrystart = "entrystartdate";
        String entryend = "entryenddate";
        if ("BT".equals(attBillTimeBucket.getBillTypeBig())) {
            entrystart = "startdate";
            entryend = "enddate";
        }
        if ("VA".equals(attBillTimeBucket.getBillTypeBig())) {
            entrystart = "entrystartdate";
            entryend = "entryenddate";
        }
        if ("OT".equals(attBillTimeBucket.getBillTypeBig())) {
            if ("1".equals(attBillTimeBucket.getOtpBillDyn().getString("otapplytype"))) {
                entrystart = "otstartdate";
                entryend = "otenddate";
            }
        }
        if ("OT".equals(attBillTimeBucket.getBillTypeBig())) {
            if ("2".equals(attBillTimeBucket.getOtpBillDyn().getString("otapplytype"))) {
                entrystart = "otdstarttime";
                entryend = "otdendtime";
                // The preset otdtime stays only if one of the two dates is null. Otherwise the
                // seconds difference below overwrites it.
                map.put("lengthOfTime", rowDy.get("otdtime"));
            }
        }

        map.put("requestCode", attBillTimeBucket.getNumber());
        map.put("requestBillID", String.valueOf(rowDy.getLong("ID")));
        map.put("bizTypeCode", attBillTimeBucket.getBillTypeBig());
        if (rowDy.getDate(entrystart) != null && rowDy.getDate(entryend) != null) {
            map.put("lengthOfTime", (rowDy.getDate(entryend).getTime() - rowDy.getDate(entrystart).getTime()) / 1000); //单位秒
        }
        map.put("units", "second");
        map.put("startTime", rowDy.getDate(entrystart) == null ? null : new Date(rowDy.getDate(entrystart).getTime()));
        map.put("endTime", rowDy.getDate(entryend) == null ? null : new Date(rowDy.getDate(entryend).getTime()));
        // For trips and leave whose start method is not "3", the entry's times are replaced by the
        // bucket's, so each bucket reports only its own slice.
        if (("BT".equals(attBillTimeBucket.getBillTypeBig()) && !"3".equals(rowDy.getString("startmethod")))
                || ("VA".equals(attBillTimeBucket.getBillTypeBig()) && !"3".equals(rowDy.getString("entrystartmethod")))) {  //出差和休假的开始方式不为3时，起止时间取时间桶的起止时间
            map.put("startTime", WTCDateUtils.toDate(attBillTimeBucket.getStartTime()));
            map.put("endTime", WTCDateUtils.toDate(attBillTimeBucket.getEndTime()));
        }

        // The row is copied first and the bill second, so a bill property with the same name
        // overwrites the row's value.
        extrExtendedField(map, rowDy);
        extrExtendedField(map, attBillTimeBucket.getBillDyn());
    }


    /**
     * A null object adds nothing. It copies each property whose name starts with the ISV name and
     * whose value is neither null nor a nested object or collection. Date values are copied into a
     * new Date.
     */
    private void extrExtendedField(Map<String,Object> map,DynamicObject rowDy){
        if(rowDy == null){
            return;
        }

        if (isvInfo != null && WTCStringUtils.isNotEmpty(isvInfo.getName())) {
            String isvInfoName = isvInfo.getName();
            for (IDataEntityProperty property : rowDy.getDynamicObjectType().getProperties()) {
                String propertyName = property.getName();
                if (propertyName.startsWith(isvInfoName)) {
                    Object propertyObj = rowDy.get(propertyName);
                    if (propertyObj != null && !(propertyObj instanceof DynamicObject) && !(propertyObj instanceof DynamicObjectCollection)) { //属性为单据关联信息，直接忽略扩展字段，过滤掉
                        if(propertyObj instanceof Date){
                            map.put(propertyName, new Date(((Date)propertyObj).getTime()));
                        }else{
                            map.put(propertyName, propertyObj);
                        }
                    }
                }
            }
        }

    }

    /**
     * Returns the value only when it is an instance of clazz. Otherwise, absent keys included, it
     * logs the key and returns null, which the callers' filters treat as a missing time.
     */
    private static <T> T getValue(Map<String, Object> map, String key, Class<T> clazz) {
        Object obj = map.get(key);

        if (clazz.isInstance(obj)) {
            return clazz.cast(obj);
        } else {
            LOG.info("obj cast error:{}", key);
            return null;
        }
    }
}
