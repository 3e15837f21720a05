/*
 * Turns attendance results into count-message records. It loads the audited, enabled rules and
 * fetches day-level detail rows for the task's attendance files within the message's version and
 * date range. Those rows are grouped into one AttFileAndItem per calendar day and attfilevid, each
 * holding the set of attitem ids seen. Each rule's condition text is tested against the synthetic
 * attendance-file objects, and every matching group whose item ids satisfy the rule's item set and
 * logic type collects the rule's message. makeData then writes one wtte_countmsgrecord row per
 * collected message, plus a history copy when the system parameter is on.
 */
package kd.wtc.wtes.business.storage.countmsg;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.util.StringUtils;
import kd.bos.xdb.temptable.pk.PKTempTableHint;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.match.WTCMatchingUtils;
import kd.wtc.wtbs.business.personfilter.utils.JudgeResult;
import kd.wtc.wtbs.common.enums.DataStatus;
import kd.wtc.wtbs.common.enums.StoreSystemParamConfigEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.util.WtesHRBaseTimeWatchUtil;
import kd.wtc.wtes.common.util.CollectionUtils;

public class CountMsgService {

    private static final Log LOG = LogFactory.getLog(CountMsgService.class);
    /**
     * Helpers created through WtesHRBaseTimeWatchUtil under a name prefixed with this class;
     * countMsgRecordService and countMsgRecordHisService receive the two saves at the end of
     * saveMsg.
     */
    private static final HRBaseServiceHelper attDetailRecordService = WtesHRBaseTimeWatchUtil.create(CountMsgService.class.getName() + "." + "wtte_attrecorddetail", "wtte_attrecorddetail");
    private static final HRBaseServiceHelper countMsgRecordService = WtesHRBaseTimeWatchUtil.create(CountMsgService.class.getName() + "." + "wtte_countmsgrecord", "wtte_countmsgrecord");
    private static final HRBaseServiceHelper countMsgRecordHisService = WtesHRBaseTimeWatchUtil.create(CountMsgService.class.getName() + "." + "wtte_countmsgrecordh", "wtte_countmsgrecordh");

    private static final String attRecordSelect = "id,"
            /**基础表数据**/
            + "attmain.employeeid employeeid,attmain.owndate owndate," +
            "valuestring,attitemid.id attitemId, attitemid.name attitemname, attitemvid," +
            "attmain.positionvid positionvid,attmain.attfilevid.position position," +
            "attmain.jobvid jobvid,attmain.attfilevid.job job," +
            "attmain.companyvid companyvid,attmain.attfilevid.company company," +
            "attmain.departmentvid adminorgvid,attmain.attfilevid.adminorg adminorg," +
            "attmain.attfilevid.agreedlocation agreedlocation," +
            "attmain.orgid orgid," +
            "attmain.affiliateadminorgvid affiliateadminorgvid,attmain.attfilevid.affiliateadminorg affiliateadminorg," +
            "attmain.attfilevid.empgroup empgroup,attmain.attfilevid.dependency dependency,attmain.attfilevid.workplace workplace," +
            "attmain.attfileid attfileid,attmain.attfilevid attfilevid";

    /**
     * Base-table select list. The id is aliased to attmain so queryDetailDys can key base rows by
     * the same name the detail rows use to point at them. The dotted attfilevid paths are the
     * exact keys makeAttFileAndItemList later reads back with getLong.
     */
    private static final String ATT_RECORD_BASE_PROPS = "id attmain," +
            "employeeid," +
            "owndate," +
            "attfileid," +
            "attfilevid," +
            "attfilevid.org," +
            "attfilevid.position," +
            "attfilevid.job," +
            "attfilevid.affiliateadminorg," +
            "attfilevid.company," +
            "attfilevid.adminorg," +
            "attfilevid.empgroup," +
            "attfilevid.dependency," +
            "attfilevid.workplace," +
            "attfilevid.agreedlocation," +
            "positionvid," +
            "jobvid," +
            "affiliateadminorgvid," +
            "companyvid," +
            "departmentvid," +
            "assignment," +
            "empposorgrel," +
            "isprimary";
    /**
     * Detail select list. attitemid.id is aliased to attitemnumber, which makeAttFileAndItemList
     * reads as the item id, and attmain links each detail row to its base row.
     */
    private static final String ATT_RECORD_DETAIL_PROPS = "id," +
            "valuestring," +
            "attitemvid," +
            "attitemid.id attitemnumber, attitemid.name attitemname," +
            "attmain";
    /**
     * Resolved from the application context once, at class initialisation; getInstance hands out
     * this same object.
     */
    private static final CountMsgService instance = (CountMsgService) WTCAppContextHelper.getBean(CountMsgService.class);

    public static CountMsgService getInstance() {
        return instance;
    }

    /**
     * Runs the pipeline for one calculation task in a fixed order: rules, records, grouping,
     * matching, saving. Matching needs the grouped item ids, and saving needs the messages that
     * matching appended, so the steps cannot be reordered.
     */
    public void saveMsg(CountMsgObject msgObject) {
        //1.查询规则
        DynamicObject[] allRule = queryAllRule();
        // With no audited, enabled rule nothing is queried or saved.
        if (allRule == null || allRule.length <= 0) {
            return;
        }
        //2.查询日考勤记录
        DynamicObject[] dynamicObjects;
        // An optional threshold from the WTC params; the default 0 means only a positive value
        // sets a PKTempTableHint threshold.
        int tmpTableSize = WTCAppContextHelper.getWTCParams().getInteger("kd.wtc.wtes.tie.daydetail.tmptable.size", 0);
        try {
            if (tmpTableSize > 0) {
                PKTempTableHint.threshold(tmpTableSize);
            }
            dynamicObjects = queryAttRecord(msgObject);
        } finally {
            // Runs whether queryAttRecord returns or throws, closing whatever hint
            // PKTempTableHint.get returns at that point.
            PKTempTableHint tmpHint = PKTempTableHint.get();
            if (tmpHint != null) {
                tmpHint.close();
            }
        }
        // The expected size is a seventh of the row count, for example 700 rows gives 100; it only
        // sizes the map. extendMap is filled as a side effect of makeAttFileAndItemList and read
        // later by makeData.
        Map<Long, ExtendAttr> extendMap = Maps.newHashMapWithExpectedSize(dynamicObjects.length / 7);
        List<AttFileAndItem> attFileAndItems = makeAttFileAndItemList(dynamicObjects, extendMap);
        //3.遍历规则
        List<AttFileAndItem> result = matchRule(attFileAndItems, allRule);
        //4.保存数据
        DynamicObjectCollection data = new DynamicObjectCollection();
        // The parameter value is cast to Boolean. Boolean.TRUE.equals treats null and false alike,
        // so historyData is created only when the value is exactly true, and makeData uses its
        // null to skip history rows.
        Boolean storeHis = (Boolean)SystemParamQueryUtil.getValueByAppNumAndKey("wtte",
                StoreSystemParamConfigEnum.COUNT_MSG.getKey());
        DynamicObjectCollection historyData = Boolean.TRUE.equals(storeHis) ? new DynamicObjectCollection() : null;
        makeData(result, extendMap, msgObject, data, historyData);
        // The saves run after makeData has filled the collections; with no matches, data is
        // empty. History rows are saved only when history storage is on.
        countMsgRecordService.save(data);
        if (historyData != null) {
            countMsgRecordHisService.save(historyData);
        }
    }

    /**
     * Builds one record per message string per group, so a group matched by three rules yields
     * three rows. extendMap supplies the version columns and historyData, when not null, receives
     * a copy of each row.
     */
    private void makeData(List<AttFileAndItem> attFileAndItems,
                          Map<Long, ExtendAttr> extendMap,
                          CountMsgObject msgObject,
                          DynamicObjectCollection data,
                          DynamicObjectCollection historyData) {
        // A null list adds no rows and leaves both collections as the caller passed them.
        if (attFileAndItems == null) {
            return;
        }
        MainEntityType countMsgType = MetadataServiceHelper.getDataEntityType("wtte_countmsgrecord");
        MainEntityType countMsgHisType = MetadataServiceHelper.getDataEntityType("wtte_countmsgrecordh");
        // Taken once and then incremented per row, so numbers are distinct within this call; for
        // example, a base of 500 gives MSG_C_500, MSG_C_501 and so on.
        long millis = System.currentTimeMillis();
        for (AttFileAndItem attFileAndItem : attFileAndItems) {
            List<String> countMsgList = attFileAndItem.getCountMsgList();
            if (CollectionUtils.isNotEmpty(countMsgList)) {
                for (String msg : countMsgList) {
                    DynamicObject attFile = attFileAndItem.getAttFile();
                    DynamicObject countMsgDy = new DynamicObject(countMsgType);
                    String number = "MSG_C_" + (millis++);
                    countMsgDy.set("number", number);
                    countMsgDy.set("countnumber", msgObject.getVersionId());
                    countMsgDy.set("employee", attFile.getLong("employee"));
                    countMsgDy.set("content", msg);
                    countMsgDy.set("assigndate", attFileAndItem.getOwnDate());
                    countMsgDy.set("org", attFile.getLong("org"));
                    // attfilevid comes from the synthetic file's id and attfileid from its boid,
                    // mirroring how makeAttFileAndItemList filled those two fields.
                    countMsgDy.set("attfilevid", attFile.getLong("id"));
                    countMsgDy.set("attfileid", attFile.getLong("boid"));
                    long attFileId = attFile.getLong("id");
                    // extendMap is keyed by attfilevid, so these columns come from the first
                    // detail row seen for that file. Without an entry, the version and assignment
                    // columns stay unset.
                    ExtendAttr extendAttr = extendMap.get(attFileId);
                    if (extendAttr != null) {
                        countMsgDy.set("positionvid", extendAttr.getPositionvid());
                        countMsgDy.set("jobvid", extendAttr.getJobvid());
                        countMsgDy.set("companyvid", extendAttr.getCompanyvid());
                        countMsgDy.set("adminorgvid", extendAttr.getAdminorgvid());
                        countMsgDy.set("affiliateadminorgvid", extendAttr.getAffiliateadminorgvid());
                        //任职版本属性
                        countMsgDy.set("assignment", extendAttr.getAssignment());
                        countMsgDy.set("empposorgrel", extendAttr.getEmpposorgrel());
                        countMsgDy.set("isprimary", extendAttr.getIsprimary());
                    }
                    data.add(countMsgDy);
                    if (historyData != null) {
                        // The history row is filled by copying the finished record, so it carries
                        // the same number and every field set above.
                        DynamicObject countMsgHisDy = new DynamicObject(countMsgHisType);
                        HRDynamicObjectUtils.copy(countMsgDy, countMsgHisDy);
                        historyData.add(countMsgHisDy);
                    }
                }
            }
        }
    }

    /**
     * Groups detail rows by the key formed from owndate as yyyy-MM-dd followed by attfilevid.
     * Example: three rows for file 42, two on one day and one on the next, give two groups, the
     * first holding two item ids. Returns an empty list for null or empty input.
     */
    private List<AttFileAndItem> makeAttFileAndItemList(
            DynamicObject[] dynamicObjects,
            Map<Long, ExtendAttr> extendMap) {
        if (dynamicObjects == null || dynamicObjects.length == 0) {
            return Collections.emptyList();
        }
        // Created per call because SimpleDateFormat is not thread-safe. Dropping the time of day
        // lets rows from the same calendar day share a key.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Holds one synthetic wtp_attfilebase object per attfilevid, shared by every group of that
        // file across dates.
        Map<Long, DynamicObject> attFileMap = Maps.newHashMapWithExpectedSize(dynamicObjects.length / 7);
        Map<String, AttFileAndItem> attFileAndItemMap = Maps.newHashMapWithExpectedSize(dynamicObjects.length / 7);
        List<AttFileAndItem> attFileAndItems = new ArrayList<>();
        MainEntityType entityType = MetadataServiceHelper.getDataEntityType("wtp_attfilebase");
        for (DynamicObject attRecord : dynamicObjects) {
            Date owndate = attRecord.getDate("owndate");
            String format = sdf.format(owndate);
            Long attfilevid = attRecord.getLong("attfilevid");
            Long attfileBoid = attRecord.getLong("attfileid");
            String key = format + attfilevid;
            AttFileAndItem attFileAndItem = attFileAndItemMap.get(key);
            if (attFileAndItem == null) {
                attFileAndItem = new AttFileAndItem();
                attFileAndItemMap.put(key, attFileAndItem);
                attFileAndItem.setOwnDate(owndate);
                // The list keeps groups in first-seen order, which is the order makeData writes
                // their records.
                attFileAndItems.add(attFileAndItem);
            }
            // attitemnumber is the alias of attitemid.id, so this is the item's id.
            long attItemId = attRecord.getLong("attitemnumber");
            attFileAndItem.getAttItemIds().add(attItemId);
            DynamicObject attFile = attFileMap.get(attfilevid);
            if (attFile == null) {
                // Built only from the first row seen for each attfilevid; later rows of the same
                // file reuse this object whatever their own attfilevid path values are.
                attFile = new DynamicObject(entityType);
                attFile.set("id", attfilevid);
                attFile.set("boid", attfileBoid);
                attFile.set("employee", attRecord.getLong("employeeid"));
                attFile.set("org", attRecord.getLong("attfilevid.org"));
                attFile.set("position", attRecord.getLong("attfilevid.position"));
                attFile.set("job", attRecord.getLong("attfilevid.job"));
                attFile.set("company", attRecord.getLong("attfilevid.company"));
                attFile.set("affiliateadminorg", attRecord.getLong("attfilevid.affiliateadminorg"));
                attFile.set("adminorg", attRecord.getLong("attfilevid.adminorg"));
                attFile.set("agreedlocation", attRecord.getLong("attfilevid.agreedlocation"));
                attFile.set("empgroup", attRecord.getLong("attfilevid.empgroup"));
                attFile.set("dependency", attRecord.getLong("attfilevid.dependency"));
                attFile.set("workplace", attRecord.getLong("attfilevid.workplace"));
                attFileMap.put(attfilevid, attFile);
                // departmentvid is passed where ExtendAttr takes adminorgvid. With the empty map
                // saveMsg passes, the key is always absent here, because this runs only when the
                // file is first seen.
                extendMap.computeIfAbsent(attfilevid,
                        e -> new ExtendAttr(attRecord.getLong("positionvid"),
                                attRecord.getLong("jobvid"),
                                attRecord.getLong("companyvid"),
                                attRecord.getLong("departmentvid"),
                                attRecord.getLong("affiliateadminorgvid"),
                                attRecord.getLong("assignment"), attRecord.getLong("empposorgrel"), attRecord.getBoolean("isprimary")));
            }
            attFileAndItem.setAttFile(attFile);
        }
        return attFileAndItems;
    }

    /**
     * Appends message content to the given groups in place and returns the same list; an empty
     * group list or no rules returns the input untouched. Rules run in array order, so a group's
     * messages follow rule order, one per matching rule.
     */
    public List<AttFileAndItem> matchRule(List<AttFileAndItem> attFileAndItems, DynamicObject[] allRule) {
        //从每个规则条件中 带入每条人事档案信息
        if (CollectionUtils.isEmpty(attFileAndItems) || allRule == null || allRule.length == 0) {
            return attFileAndItems;
        }
        // Conditions are evaluated on the synthetic file objects. Groups of one file share one
        // object, so the list can hold the same object several times.
        List<DynamicObject> attFileList = attFileAndItems.stream().map(AttFileAndItem::getAttFile).collect(Collectors.toList());
        if (LOG.isDebugEnabled()) {
            LOG.debug("size={},attFileAndItems = {}", attFileAndItems.size(), attFileAndItems);
            LOG.debug("length={},countMsgAllRule={}", allRule.length, (Object) allRule);
        }
        for (DynamicObject ruleDy : allRule) {
            // Rules without condition text are skipped and never add a message.
            String conditions = ruleDy.getString("conditions_tag");
            if (StringUtils.isEmpty(conditions)) {
                continue;
            }
            JudgeResult judgeResult = WTCMatchingUtils.matchDataBySingleCondition(attFileList, conditions);
            // The matched values are compared below with each group file's id, which holds its
            // attfilevid.
            List<Long> matchedAttFileIdList = judgeResult.getAllMatched();
            if (CollectionUtils.isEmpty(matchedAttFileIdList)) {
                continue;
            }
            HashSet<Long> attFileIdSet = Sets.newHashSet(matchedAttFileIdList);
            List<AttFileAndItem> matchItemList = attFileAndItems.stream()
                    .filter(info -> attFileIdSet.contains(info.getAttFile().getLong("id")))
                    .collect(Collectors.toList());
            String msgContent = ruleDy.getString("msg.content");
            String type = ruleDy.getString("logytype");
            //匹配的考勤项目
            MulBasedataDynamicObjectCollection ruleAttItemList = (MulBasedataDynamicObjectCollection) ruleDy.get("attitem");
            // fbasedataid_id gives each configured item id. The set drops duplicates, so a rule
            // listing one item twice is handled as a single-item rule, and a rule with no items is
            // skipped.
            Set<Long> countMsgRuleConfigIdList = ruleAttItemList.stream().map(info -> info.getLong("fbasedataid_id")).collect(Collectors.toSet());
            if (CollectionUtils.isEmpty(countMsgRuleConfigIdList)) {
                continue;
            }
            for (AttFileAndItem item : matchItemList) {
                Set<Long> attFileMatchItemIdList = new HashSet<>(item.getAttItemIds());
                // With two or more configured items, logytype decides: "1" needs every configured
                // item in the group and "2" needs at least one, while any other value adds
                // nothing. Example: configured {10, 20} and group {10, 30} gives false for "1" and
                // true for "2". With a single item, the type is ignored and plain membership
                // decides.
                if (countMsgRuleConfigIdList.size() > 1) {
                    if ("1".equals(type)) {
                        //a,b
                        if (getAllMatchFlag(countMsgRuleConfigIdList, attFileMatchItemIdList)) {
                            item.getCountMsgList().add(msgContent);
                        }
                    } else if ("2".equals(type)) {
                        //a|b
                        if (getPartMatchFlag(countMsgRuleConfigIdList, attFileMatchItemIdList)) {
                            item.getCountMsgList().add(msgContent);
                        }
                    }
                } else {
                    //a
                    if (attFileMatchItemIdList.contains(countMsgRuleConfigIdList.iterator().next())) {
                        item.getCountMsgList().add(msgContent);
                    }
                }
            }
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("return attFileAndItems={}", attFileAndItems.size());
        }
        return attFileAndItems;
    }

    //返回true表示全部匹配
    private boolean getAllMatchFlag(Set<Long> countMsgRuleConfigIdList, Set<Long> attFileMatchItemIdList) {
        for (Long attItemId : countMsgRuleConfigIdList) {
            if (!attFileMatchItemIdList.contains(attItemId)) {
                return false;
            }
        }
        return true;
    }

    //返回true表示部分匹配
    private boolean getPartMatchFlag(Set<Long> attItemIdSet, Set<Long> attItemIds) {
        for (Long attItemId : attItemIds) {
            if (attItemIdSet.contains(attItemId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs in two steps. It first fetches base rows for the task's files, the version and the
     * inclusive date range, then fetches their detail rows page by page, each detail row carrying
     * its base row's fields. Returns an empty array when no base row matches.
     */
    private DynamicObject[] queryAttRecord(CountMsgObject msgObject) {
        Set<Long> attFileBoIdSet = queryAttFileBoId(msgObject);
        Date startDate = msgObject.getStartDate();
        Date endDate = msgObject.getEndDate();
        String versionId = msgObject.getVersionId();
        HRBaseServiceHelper baseHelper = new HRBaseServiceHelper("wtte_attrecordbase");
        HRBaseServiceHelper detailHelper = new HRBaseServiceHelper("wtte_attrecorddetail");
        QFilter[] baseQFilters = new QFilter[]{
                new QFilter("versionid", "=", versionId),
                new QFilter("attfileid", "in", attFileBoIdSet),
                new QFilter("owndate", ">=", startDate),
                new QFilter("owndate", "<=", endDate)
        };
        DynamicObject[] attMainDys = baseHelper.queryOriginalArray(ATT_RECORD_BASE_PROPS, baseQFilters);
        if (attMainDys.length == 0) {
            return new DynamicObject[0];
        }
        // 每次查询分页大小
        int queryPageSize = WTCAppContextHelper.
                getWTCParams().
                getInteger("kd.wtc.wtes.tie.daydetail.querysize", 500000);
        List<DynamicObject> list = new ArrayList<>(0);
        List<List<DynamicObject>> attMainDysList = new ArrayList<>(attMainDys.length / queryPageSize + 1);
        // Arrays.asList and subList are views over the same array, so paging copies no rows.
        List<DynamicObject> attMainDyList = Arrays.asList(attMainDys);
        for (int i = 0; i < attMainDys.length; i += queryPageSize) {
            attMainDysList.add(attMainDyList.subList(i, Math.min(i + queryPageSize, attMainDys.length)));
        }

        for (List<DynamicObject> currAttMainDys : attMainDysList) {
            if (currAttMainDys == null || currAttMainDys.isEmpty()) {
                continue;
            }
            list.addAll(queryDetailDys(currAttMainDys, startDate, endDate, detailHelper));
        }
        return list.toArray(new DynamicObject[0]);
    }

    /**
     * Fetches the detail rows for one page of base rows and copies each base row's fields onto
     * them. Later code can then read owndate, attfilevid and the dotted attfilevid paths directly
     * from a detail row. An empty or null query result is returned as is.
     */
    private List<DynamicObject> queryDetailDys(List<DynamicObject> attMainDys,
                                               Date startDate, Date endDate,
                                               HRBaseServiceHelper detailHelper) {
        List<Long> mainIdColl = attMainDys.stream().map(dy -> dy.getLong("attmain")).collect(Collectors.toList());
        QFilter[] detailQFilters = new QFilter[]{
                new QFilter("attmain", "in", mainIdColl),
                new QFilter("owndate", ">=", startDate),
                new QFilter("owndate", "<=", endDate)
        };
        DynamicObjectCollection attDetailDys = detailHelper.queryOriginalCollection(ATT_RECORD_DETAIL_PROPS, detailQFilters);
        if (attDetailDys == null || attDetailDys.isEmpty()) {
            return attDetailDys;
        }
        // Properties are registered on the type of the first row of each result, and the value
        // loop below relies on that for every detail row.
        DynamicObjectType mainDyType = attMainDys.get(0).getDynamicObjectType();
        DynamicObjectType detailDyType = attDetailDys.get(0).getDynamicObjectType();
        // 将基础表字段注册到明细数据类型上，再逐条回填基础表的值
        for (IDataEntityProperty property : mainDyType.getProperties()) {
            // attmain is not registered again, because the detail type already selects it.
            if ("attmain".equals(property.getName())) {
                continue;
            }
            DynamicSimpleProperty simpleProperty = new DynamicSimpleProperty(property.getName(),
                    property.getPropertyType(), null);
            detailDyType.registerSimpleProperty(simpleProperty);
        }
        // Base rows are keyed by their id; if two share an id, the later one wins.
        Map<Long, DynamicObject> baseMap = attMainDys.stream().collect(Collectors.toMap(base -> base.getLong(
                "attmain"), Function.identity(), (key1, key2) -> key2));
        for (DynamicObject attDetailDy : attDetailDys) {
            DynamicObject attMain = baseMap.get(attDetailDy.getLong("attmain"));
            // This loop also copies attmain, writing back the same id that the lookup used.
            for (IDataEntityProperty property : mainDyType.getProperties()) {
                attDetailDy.set(property.getName(), attMain.get(property.getName()));
            }
        }
        return attDetailDys;
    }

    /**
     * Loads whole wtp_countmsgconf objects with audited status and enable equal to "1". matchRule
     * reads conditions_tag, msg.content, logytype and the attitem multi-basedata field from them.
     */
    private DynamicObject[] queryAllRule() {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_countmsgconf");
        QFilter qFilter1 = new QFilter("status", "=", DataStatus.AUDIT.getCode());
        QFilter qFilter2 = new QFilter("enable", "=", "1");
        return helper.loadDynamicObjectArray(new QFilter[]{qFilter1, qFilter2});
    }

    /**
     * Collects the distinct attfile boids of the wtte_tie task details for the message's task and
     * subtask; these bound the base-row query.
     */
    Set<Long> queryAttFileBoId(CountMsgObject msgObject) {
        List<WTCCalTaskDetailEntity> wtesTieStoreDetailList = WTCTaskServiceHelper.batchLoadTaskDetailByTaskIdAndSubTaskId("wtte_tie", msgObject.getTaskId(), msgObject.getSubTaskId(), null);
        return wtesTieStoreDetailList.stream().map(WTCCalTaskDetailEntity::getAttFileBoId).collect(Collectors.toSet());
    }

}
