/*
 * Loads the punch-card point configurations that apply in a date range and turns each record into
 * a time-sequenced PunchCardTagEntity. The static block builds the select list once. listCardPoint
 * then loads "wtbd_tbpcrelcnf" records from the business-data cache with the shared date filter.
 * Each record passes through getCardPointEntity and cardPointEntity, which map its entry rows into
 * TimeCardRelationEntryPackage items. The public list method gives an empty list rather than null
 * when nothing matches.
 */
package kd.wtc.wtes.business.util;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtes.business.model.rlra.PunchCardTagEntity;
import kd.wtc.wtes.business.model.rlra.TimeCardRelationEntryPackage;
import kd.wtc.wtes.common.util.CollectionUtils;

public class CardPointUtil {
    /**
     * Comma-joined select list, built once and reused by every cache load. The fields
     * cardPointEntity reads must appear in it. boid, isnewbo, bsled and bsed are listed but not
     * read in this file.
     */
    private static String propertiesQuery;
    static {
        List<String> propertiedList = new ArrayList<>();
        propertiedList.add("entryentity");
        propertiedList.add("entryentity.shifttbprop");
        propertiedList.add("entryentity.tbpcrelid");
        propertiedList.add("entryentity.pctagid");
        propertiedList.add("entryentity.timebucketidstr");
        propertiedList.add("countryid");
        propertiedList.add("isnewbo");
        propertiedList.add("id");
        propertiedList.add("boid");
        propertiedList.add("number");
        propertiedList.add("bsled");
        propertiedList.add("bsed");
        propertiedList.add("entryentity.exceptiontype");
        propertiesQuery = WTCStringUtils.join(propertiedList, ",");
    }

    /**
     * 获取日期范围内，所有 有效的、历史版本【需要】的打卡点
     * @param fromDate 开始日期
     * @param toDate 结束日期
     * @return 打卡点实体
     */
    public static List<PunchCardTagEntity> listValidHisVersionsCardPointInRangeDate(LocalDate fromDate, LocalDate toDate){
        List<PunchCardTagEntity>  attItemSpecList = listCardPoint("wtbd_tbpcrelcnf", fromDate, toDate);

        // listCardPoint always returns a list, so this check only replaces an empty result with
        // the shared immutable empty list. Callers must not add to the returned list.
        return CollectionUtils.isEmpty(attItemSpecList) ? Collections.emptyList() : attItemSpecList;
    }

    /**
     * 打卡点的查询条件
     * @param fromDate 开始日期
     * @param toDate 结束日期
     * @return 查询条件
     */
    public static QFilter[] getQueryCondition(LocalDate fromDate, LocalDate toDate){
        return TimeSeqEntityGenerateUtils.getQueryCondition(fromDate,toDate);
    }

    /**
     * 获取打卡点实体
     */
    private static PunchCardTagEntity getCardPointEntity(DynamicObject dynamicObject, Boolean isTimeSeq){
        // isTimeSeq is unboxed here, so a null would throw. The only caller in this file passes
        // Boolean.TRUE.
        if (isTimeSeq) {
            TimeSeqInfoImpl timeSeqEntity = TimeSeqEntityGenerateUtils.getTimeSeqEntity(dynamicObject);
            return cardPointEntity(dynamicObject, PunchCardTagEntity.withTimeSeq(timeSeqEntity));
        }else {
            return cardPointEntity(dynamicObject, PunchCardTagEntity.withNonTimeSeq());
        }
    }

    private static PunchCardTagEntity cardPointEntity(DynamicObject dynamicObject, PunchCardTagEntity.Builder<?,?> builter) {
        List<TimeCardRelationEntryPackage> timeCardRelationList = new ArrayList<>();
        DynamicObjectCollection dynamicObjectCollection = dynamicObject.getDynamicObjectCollection("entryentity");
        // Builds one package per entry row, in row order. A record with no entry rows gets an
        // empty package list.
        for (DynamicObject cardPointItem : dynamicObjectCollection) {
            TimeCardRelationEntryPackage.TimeCardRelationEntryPackageBuilder builder = TimeCardRelationEntryPackage.TimeCardRelationEntryPackageBuilder.anExConfigEntryPackage()
                    .shiftTimeBucketProperty(cardPointItem.getString("shifttbprop"))
                    .timeBucketIdStr(cardPointItem.getString("timebucketidstr"));
            DynamicObject timeCardRelation = cardPointItem.getDynamicObject("tbpcrelid");
            // The relation and punch-card tag references are optional. When one is absent, the
            // matching builder field is not set, instead of being set to a null number.
            if (null != timeCardRelation) {
                builder.timeCardRelation(timeCardRelation.getString("number"));
            }
            DynamicObject cardMark = cardPointItem.getDynamicObject("pctagid");
            if (null != cardMark) {
                builder.punchCardTag(cardMark.getString("number"));
            }
            builder.punchCardExceptionType(cardPointItem.getString("exceptiontype"));
            TimeCardRelationEntryPackage build = builder.build();
            timeCardRelationList.add(build);
        }

        // The country is also optional, and only its number is carried into the entity.
        DynamicObject countryEntry = dynamicObject.getDynamicObject("countryid");
        if (countryEntry != null){
            builter.country(countryEntry.getString("number"));
        }

        // id and number come from the header record. The package list is attached whole, after all
        // entry rows have been mapped.
        return builter.timeCardRelationEntryPackageList(timeCardRelationList)
                .id(dynamicObject.getLong("id"))
                .number(dynamicObject.getString("number"))
                .build();
    }


     /**
     * 获取 校验所需打卡点
     * @param entityName 实体名称
     * @param fromDate 开始日期
     * @param toDate 结束日期
     * @return 打卡点
     */
    private static List<PunchCardTagEntity> listCardPoint(String entityName,LocalDate fromDate, LocalDate toDate) {
        List<PunchCardTagEntity> cardPointList = new ArrayList<>();

        QFilter[] qFilter = getQueryCondition(fromDate,toDate);

        // Records come from the cache rather than a direct query. The result list follows the
        // map's iteration order, not any date or number order.
        Map<Object, DynamicObject> dynamicObjectsMap = BusinessDataServiceHelper.loadFromCache(entityName, propertiesQuery, qFilter);
        // A null or empty map leaves cardPointList empty, which is returned as is.
        if (dynamicObjectsMap != null && dynamicObjectsMap.size() > 0) {
            for (Map.Entry<Object, DynamicObject> entry : dynamicObjectsMap.entrySet()) {
                DynamicObject dynamicObject = entry.getValue();
                // Every record is built as time-sequenced, so each entity carries the
                // time-sequence info read from its own record.
                cardPointList.add(getCardPointEntity(dynamicObject, Boolean.TRUE));
            }
        }
        return cardPointList;
    }

}
