/*
 * Turns the exception results of an attendance calculation into exception record rows and stores
 * them, and also deletes those rows before a recalculation. storeBatch drives the flow for each
 * package. packageData builds one ExRecordDTO per exported item instance from the exception steps'
 * data nodes and merges records that share a key. mergeAttItem then folds in item values produced
 * by the other calculation steps, following the exception rule valid on that day.
 * batchSaveExRecords maps every DTO to a row, attaches confirmation state and links to existing
 * urging-count records, and saves the whole batch at once, while both form helpers are static and
 * shared by all instances.
 */
package kd.wtc.wtes.business.service.impl;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.AppMetadataCache;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.DateUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.common.enums.AttitemUnitEnum;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.wtes.common.calreport.CalcReportConstantsEnum;
import kd.wtc.wtbs.wtte.common.enums.ExConfirmOperateTypeEnum;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.DataPackageInfo;
import kd.wtc.wtes.business.model.ExAttPackage;
import kd.wtc.wtes.business.model.ExConfirmInfo;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.ShiftTable;
import kd.wtc.wtes.business.model.exrecord.ExRecordDTO;
import kd.wtc.wtes.business.model.rlex.ExConfig;
import kd.wtc.wtes.business.model.rlex.ExConfigEntry;
import kd.wtc.wtes.business.model.rlex.ExRuleEntry;
import kd.wtc.wtes.business.model.rlex.ExRulePackage;
import kd.wtc.wtes.business.service.IDataPackageStoreService;
import kd.wtc.wtes.business.std.datanode.AttItemValueStd;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;
import kd.wtc.wtes.business.storage.RecordAndPackageWrapper;
import kd.wtc.wtes.business.storage.StorageUtil;
import kd.wtc.wtes.business.util.WtesHRBaseTimeWatchUtil;
import kd.wtc.wtes.common.enums.AccountStepEnum;
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtes.common.util.ILabel;
import kd.wtc.wtes.common.util.LabelSet;

/**
 * 异常记录服务接口实现类
 */
public class ExRecordServiceImpl implements IDataPackageStoreService {
    private final static String WTTE_EXURGINGRECORD = "wtte_exurgingrecord";//催办次数表单
    private final static String WTTE_EXRECORDCONFIRM = "wtte_exrecordconfirm";//异常确认表单
    private final static String WTTE_EXRECORD = "wtte_exrecord";//异常记录表单
    private final static String WTTE_EXRECORDHIS = "wtte_exrecordhis";//异常记录历史表单
    /**
     * Property keys of the exception record form; batchSaveExRecords writes them and the queries
     * and key builders read them back, so each string has to match a property of that form.
     */
    private final static String ORG = "org";
    private final static String EMPLOYEE = "employee";
    private final static String COMPANY = "company";
    private final static String COMPANY_VID = "companyvid";
    private final static String ADMINORG = "adminorg";
    private final static String ADMINORG_VID = "adminorgvid";
    private final static String POSITION = "position";
    private final static String POSITION_VID = "positionvid";
    private final static String JOB = "job";
    private final static String JOB_VID = "jobvid";
    private final static String SHIFT_ID = "shiftid";
    private final static String SHIFT_VID = "shiftvid";
    private final static String EXATTRIBUTE_ID = "exattributeid";
    private final static String ATT_ITEM_ID = "attitemid";
    private final static String ATT_ITEM_VID = "attitemvid";
    private final static String ATT_ITEM_VALUE = "attitemvalue";
    private final static String CAL_VERSION = "calversion";
    private final static String RECORD_DATE = "recorddate";
    private final static String CONFIRM_STATUS = "confirmstatus";
    private final static String UNCONFIRMED = "0"; // 未确认
    private final static String CONFIRMED = "1";// 已确认
    private final static String EX_PROCESS = "exprocessid";
    private final static String AFFILIATE_ADMINORG = "affiliateadminorg";
    private final static String AFFILIATE_ADMINORGVID = "affiliateadminorgvid";
    private final static String EMP_GROUP = "empgroup";
    private final static String PUNCH_CARDPAIR = "punchcardpair";
    private final static String ORIGIN_ITEMVID = "originitemvid";
    private final static String ORIGIN_ITEMID = "originitemid";
    private final static String ATTITEM_ORVALUE = "attitemorvalue";
    private final static String TB_POSITION = "tbposition";
    private final static String TIME_UNIT = "timeunit";
    private final static String PUNCH_POINT = "punchcardpoint";
    private final static String EXURGING_RECORD = "exurgingrecord";
    private final static String CMPEMP = "cmpemp";
    private final static String CMPEMP_VID = "cmpempvid";
    private final static String MANAGINGSCOPE = "managingscope";
    private final static String DEPENDENCY = "dependency";
    private final static String DEPENDENCY_TYPE = "dependencytype";
    private final static String AGREED_LOCATION = "agreedlocation";
    private final static String WORK_PLACE = "workplace";
    private final static String ATTFILEID = "attfileid";// 考勤档案id
    private final static String ATTFILEVID = "attfilevid";// 考勤档案vid
    private final static String SHIFTDATE = "shiftdate";
    private final static String FILTERTYPE = "filtertype";//过滤方式
    private final static String ASSIGNMENT = "assignment";
    private final static String EMPPOSORGREL = "empposorgrel";
    private final static String ISPRIMARY = "isprimary";
    private final static String EX_RECORD_CONFIRM_ID = "exrecordconfirmid";
    /**
     * Resolved once when the class loads, from the application metadata registered under wtte.
     */
    private final static String APP_ID = AppMetadataCache.getAppInfo("wtte").getId();
    /**
     * Static helper bound to the exception record form and shared by every instance; it creates
     * empty rows, saves the batch and deletes by filter. Its first argument combines this class
     * name and the form key.
     */
    private final static HRBaseServiceHelper SERVICE_HELPER = WtesHRBaseTimeWatchUtil.create(ExRecordServiceImpl.class.getName() + "." + WTTE_EXRECORD, WTTE_EXRECORD);
    private final static Log LOG = LogFactory.getLog(ExRecordServiceImpl.class);
    /**
     * Helper for the urging-count form, used here only to read existing urging records so that new
     * exception rows can link to them.
     */
    private final static HRBaseServiceHelper URGINGCOUNT_HELPER = WtesHRBaseTimeWatchUtil.create(ExRecordServiceImpl.class.getName() + "." + WTTE_EXURGINGRECORD, WTTE_EXURGINGRECORD);


    /**
     * 存储异常生成结果
     *
     * @param list 异常生成结果
     */
    public void batchSaveExRecords(final List<ExRecordDTO> list, final Map<String, List<ExConfirmInfo>> exConfirmInfoMap) {
        // Rows collect here in input order, and the index into ids below follows the same order,
        // so every DTO gets the id at its own position.
        DynamicObjectCollection exRecord = new DynamicObjectCollection();
        // The employees and the earliest and latest record dates collected here bound the single
        // urging-record query made after the loop.
        Set<Long> employeeIdSet = Sets.newHashSetWithExpectedSize(list.size());
        Date startDate = null;
        Date endDate = null;
        Map<String, Long> map = Maps.newHashMapWithExpectedSize(list.size());
        Set<String> ignoreKeys = Sets.newHashSetWithExpectedSize(1);
        int index = 0;
        ignoreKeys.add("exurgingrecord");
        // Ids are drawn up front, one per DTO, so each row's id is known before saving and can be
        // stored in the key map that links urging records.
        long[] ids = ID.genLongIds(list.size());
        for (ExRecordDTO vo : list) {
            employeeIdSet.add(vo.getEmployeeId());

            // Widens the date range to cover every record date; for dates on the 3rd, 1st and 5th
            // the range ends as 1st to 5th. A null start is replaced by the next DTO's date.
            if (startDate == null || (vo.getRecordDate() != null && startDate.compareTo(vo.getRecordDate()) >= 0)) {
                startDate = vo.getRecordDate();
            }
            if (endDate == null || (vo.getRecordDate() != null && endDate.compareTo(vo.getRecordDate()) <= 0)) {
                endDate = vo.getRecordDate();
            }
            // 封装异常生成数据
            DynamicObject dynamicObject = SERVICE_HELPER.generateEmptyDynamicObject();
            // Each DTO becomes a fresh empty row of the record form, and the fields below copy it
            // one to one, except the two origin-item fields, which are multi-value.
            dynamicObject.set(ORG, vo.getExOrgId());
            dynamicObject.set(EMPLOYEE, vo.getEmployeeId());
            dynamicObject.set(COMPANY_VID, vo.getCompanyVid());
            dynamicObject.set(ADMINORG_VID, vo.getDepartmentVid());
            dynamicObject.set(POSITION_VID, vo.getPositionVid());
            dynamicObject.set(JOB_VID, vo.getJobVid());
            dynamicObject.set(SHIFT_ID, vo.getShiftId());
            dynamicObject.set(SHIFT_VID, vo.getShiftVid());
            dynamicObject.set(EXATTRIBUTE_ID, vo.getExattributeId());
            dynamicObject.set(ATT_ITEM_ID, vo.getAttItemId());
            dynamicObject.set(ATT_ITEM_VID, vo.getAttItemVid());
            dynamicObject.set(ATT_ITEM_VALUE, vo.getAttItemValue());

            dynamicObject.set(CAL_VERSION, vo.getCalVersion());
            dynamicObject.set(RECORD_DATE, vo.getRecordDate());
            // Every new row starts unconfirmed; setConfirmInfo below may switch the status once a
            // matching confirmation is found.
            dynamicObject.set(CONFIRM_STATUS, UNCONFIRMED); // 未确认
            dynamicObject.set(EX_PROCESS, vo.getExProcess());
            dynamicObject.set(AFFILIATE_ADMINORGVID, vo.getAffiliateAdminorgVid());
            dynamicObject.set(PUNCH_CARDPAIR, vo.getPunchCardPair());
            dynamicObject.set(TB_POSITION, vo.getTbPosition());
            // Origin items are multi-value base data: setMultiBaseData appends one entry per id to
            // the field's own collection, and that collection is set back. A null list sets the
            // field to null.
            dynamicObject.set(ORIGIN_ITEMID, vo.getOriginItemId() != null ? setMultiBaseData(dynamicObject, vo.getOriginItemId(), "originitemid") : null);
            dynamicObject.set(ORIGIN_ITEMVID, vo.getOriginItemVid() != null ? setMultiBaseData(dynamicObject, vo.getOriginItemVid(), "originitemvid") : null);
            dynamicObject.set(ATTITEM_ORVALUE, vo.getAttItemOrValue());
            dynamicObject.set(TIME_UNIT, vo.getTimeUnit());
            dynamicObject.set(PUNCH_POINT, vo.getPunchCardPoint());
            dynamicObject.set(ATTFILEID, vo.getAttFileId());
            dynamicObject.set(ATTFILEVID, vo.getAttFileVid());
            dynamicObject.set(SHIFTDATE, vo.getShiftDate());
            dynamicObject.set(FILTERTYPE, vo.getExFilterType());
            dynamicObject.set(ASSIGNMENT, vo.getAssignment());
            dynamicObject.set(EMPPOSORGREL, vo.getEmpposorgrel());
            dynamicObject.set(ISPRIMARY, vo.getIsprimary());
            // Must run after employee, record date, punch pair, item id and item value are set,
            // because setConfirmInfo builds its lookup key from those fields and compares the
            // value.
            setConfirmInfo(dynamicObject, exConfirmInfoMap);//设置确认信息
            // The key pairs this row with its pre-drawn id; if two DTOs share a key, the map keeps
            // only the later id.
            String key = getKey(vo);
            long id = ids[index];
            map.put(key, id);
            dynamicObject.set("id", id);
            exRecord.add(dynamicObject);
            index++;
        }
        //在此处取出每个客户下每个人每天异常明细对应的异常记录对应的催办次数信息
        updateUrgingCount(employeeIdSet, startDate, endDate, exRecord, map);
        // All rows of the batch go to the form in one save call.
        SERVICE_HELPER.save(exRecord);
    }

    /**
     * Builds the matching key from attendance file vid, item id, punch-card pair, punch point and
     * the day as yyyy-MM-dd, joined without separators. updateUrgingCount rebuilds the same key
     * from stored urging records and from the rows, so all three builders must keep the same order
     * and date format.
     */
    private String getKey(final ExRecordDTO vo) {
        String exRecordDateStr = DateUtils.formatDate(vo.getRecordDate(), new Object[]{"yyyy-MM-dd"});
        return String.valueOf(vo.getAttFileVid()) +
                vo.getAttItemId() +
                vo.getPunchCardPair() +
                vo.getPunchCardPoint() +
                exRecordDateStr;
    }

    /**
     * Finds urging-count records of the batch's employees within the earliest-to-latest record
     * date range. It writes the id of each urging record whose key equals a new row's key into
     * that row's urging field, and rows without a match keep the field empty.
     */
    private void updateUrgingCount(final Set<Long> employeeIdSet, final Date startDate, final Date endDate,
                                   final DynamicObjectCollection exRecord, final Map<String, Long> keyToRecordMap) {
        QFilter personQf = new QFilter(EMPLOYEE, "in", employeeIdSet);
        QFilter startDateQf = new QFilter(RECORD_DATE, ">=", startDate);
        QFilter endDateQf = new QFilter(RECORD_DATE, "<=", endDate);
        // Only the columns needed to build the key, plus the urging record id, are read.
        String select = "id,employee.id,attfilevid.id,recorddate,attitemid.id,attitemvalue,punchcardpair.id,punchcardpoint";
        DynamicObject[] urgingRecords = URGINGCOUNT_HELPER.query(select, new QFilter[]{personQf, startDateQf, endDateQf});
        Map<Long, Long> refMap = Maps.newHashMapWithExpectedSize(exRecord.size());
        Set<String> exitKeySet = Sets.newHashSetWithExpectedSize(exRecord.size());
        if (urgingRecords != null && urgingRecords.length > 0) {
            for (DynamicObject urgingDy : urgingRecords) {
                String exRecordDateStr = DateUtils.formatDate(urgingDy.getDate(RECORD_DATE), new Object[]{"yyyy-MM-dd"});
                // Same field order and date format as getKey; a match needs every part to be
                // equal.
                String key = urgingDy.getString("attfilevid.id") +
                        urgingDy.getString("attitemid.id") +
                        urgingDy.getString("punchcardpair.id") +
                        urgingDy.getString("punchcardpoint") +
                        exRecordDateStr;
                Long exRecordId = keyToRecordMap.get(key);
                // Urging records with no counterpart in this batch are ignored; matched ones map
                // the new row id to the urging record id.
                if (exRecordId != null) {
                    exitKeySet.add(key);
                    refMap.put(exRecordId, urgingDy.getLong("id"));
                }
            }
        }
        // A second pass rebuilds each row's key from the row's own fields and copies the linked
        // urging id wherever a match was found.
        for (int index = 0; index < exRecord.size(); index++) {
            DynamicObject exRecordDy = (DynamicObject) exRecord.get(index);
            String exRecordDateStr = DateUtils.formatDate(exRecordDy.getDate(RECORD_DATE), new Object[]{"yyyy-MM-dd"});
            String key = exRecordDy.getString(ATTFILEVID) +
                    exRecordDy.getString(ATT_ITEM_ID) +
                    exRecordDy.getString(PUNCH_CARDPAIR) +
                    exRecordDy.getString(PUNCH_POINT) +
                    exRecordDateStr;
            if (exitKeySet.contains(key)) {
                // refMap is keyed by row id, so the lookup uses the id drawn in
                // batchSaveExRecords.
                exRecordDy.set(EXURGING_RECORD, refMap.get(exRecordDy.getLong("id")));
            }
        }
    }

    /**
     * 设置确认信息
     * 1.根据人员、日期、班次时段、考勤项目、考勤值，封装 key，获取确认关系
     * 2.若获取到确认关系，且操作类型为：'确认'，将确认关系ID赋值到异常记录单中
     * 3.若获取到确认关系，且操作类型为：'撤销'，将确认关系ID赋值到异常记录单中，并更新异常记录状态为：'未确认'。
     */
    private void setConfirmInfo(final DynamicObject dynamicObject, final Map<String, List<ExConfirmInfo>> strToDyn) {

        // The lookup key joins employee, the record date as a Timestamp string, punch-card pair
        // and item id with no separator; entries of the map are found only if they were keyed in
        // exactly this form.
        String selectedKeys = dynamicObject.getString(EMPLOYEE) + Timestamp.valueOf(WTCDateUtils.toLocalDateTime(dynamicObject.getDate(RECORD_DATE))) + dynamicObject.get(PUNCH_CARDPAIR) + dynamicObject.get(ATT_ITEM_ID);
        List<ExConfirmInfo> dynList = strToDyn.get(selectedKeys);
        // Without an entry the row keeps the unconfirmed status set in batchSaveExRecords and gets
        // no confirm id.
        if (CollectionUtils.isNotEmpty(dynList)) {
            for (ExConfirmInfo dyn : dynList) {
                // 由于避免一个相对宽泛的查询条件匹配不准确的情况,所以在循环内此处再判断一次,可以带不确定因素的科目取值查询
                if (dyn.getAttItemValue().compareTo(dynamicObject.getBigDecimal(ATT_ITEM_VALUE)) == 0) {
                    dynamicObject.set(EX_RECORD_CONFIRM_ID, dyn.getId());
                    // A confirm operation marks the row confirmed; any other operation type resets
                    // it to unconfirmed while the confirm id is still stored.
                    if (HRStringUtils.equals(ExConfirmOperateTypeEnum.CONFIRM.getCode(), dyn.getExConfirmOperateTypeEnum().getCode())) {
                        dynamicObject.set(CONFIRM_STATUS, CONFIRMED);
                    } else {
                        dynamicObject.set(CONFIRM_STATUS, UNCONFIRMED);
                    }
                }
            }
        }
    }

    // 多基础资料处理
    private DynamicObjectCollection setMultiBaseData(final DynamicObject dynamicObject, final List<Long> basedataIds, String number) {
        // Appends rather than replaces: the collection comes from the row itself, each call adds
        // one entry per id with the id in fbasedataid, and the same collection is returned. For
        // ids 7 and 9 the field ends with two entries.
        DynamicObjectCollection coll = dynamicObject.getDynamicObjectCollection(number);
        DynamicObjectType type = coll.getDynamicObjectType();
        for (int i = 0; i < basedataIds.size(); i++) {
            DynamicObject dyn = new DynamicObject(type);
            dyn.set("fbasedataid", basedataIds.get(i));
            coll.add(dyn);
        }
        return coll;

    }

    /**
     * 规则件计算异常生成结果持久化
     */
    @Override
    public void storeBatch(List<RecordAndPackageWrapper> recordAndPackageWrapperList) {
        // An empty input returns before anything is built or saved.
        if (recordAndPackageWrapperList.isEmpty()) {
            return;
        }
        List<ExRecordDTO> exRecord = Lists.newArrayList();
        Map<String, List<ExConfirmInfo>> exConfirmInfoMap = Maps.newHashMap();
        // Each wrapper carries one package; its records are built in a list of their own and then
        // appended to the shared list.
        for (RecordAndPackageWrapper recordAndPackageWrapper : recordAndPackageWrapperList) {
            List<ExRecordDTO> exRecordTemp = Lists.newArrayList();
            List<TieDataNodeStd> dataNodes = Lists.newArrayList();
            // Data nodes come only from the two exception steps stored in the extend params;
            // mergeAttItem reads the other steps later.
            Object exCal = recordAndPackageWrapper.getExtendDataInfo().getExtendParams().get(AccountStepEnum.EX_1020_S.getCode());
            if (null != exCal) {
                dataNodes.addAll((List<TieDataNodeStd>) exCal);
            }
            Object exChange = recordAndPackageWrapper.getExtendDataInfo().getExtendParams().get(AccountStepEnum.EX_1030_S.getCode());
            if (null != exChange) {
                dataNodes.addAll((List<TieDataNodeStd>) exChange);
            }
            //异常确认和异常取消的信息
            Map<String, List<ExConfirmInfo>> exConfirmInfo = (Map<String, List<ExConfirmInfo>>) recordAndPackageWrapper.getPackageInfo().getInitParams().get("EX_CONFIG_STATUS");
            // Confirmation entries of all packages are pooled into one map; a key present in
            // several packages keeps the last package's list.
            if (WTCCollections.isNotEmpty(exConfirmInfo)) {
                exConfirmInfoMap.putAll(exConfirmInfo);
            }
            // packageData fills exRecordTemp only when exception nodes exist, but mergeAttItem
            // runs in every case, since it can still create records from other steps' item values.
            if (CollectionUtils.isNotEmpty(dataNodes)) {
                packageData(dataNodes, exRecordTemp, recordAndPackageWrapper);
            }
            // mergeAttItem may remove entries from exRecordTemp while building its result, so only
            // its return value is kept.
            exRecord.addAll(mergeAttItem(exRecordTemp, recordAndPackageWrapper));
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("ExRecordServiceImpl storeBatch startTime:{}", System.currentTimeMillis());
        }

        // Records of all wrappers are saved in one batch, so urging links and confirmation lookups
        // span the whole input.
        batchSaveExRecords(exRecord, exConfirmInfoMap);
        if (LOG.isDebugEnabled()) {
            LOG.debug("ExRecordServiceImpl storeBatch endTime:{}", System.currentTimeMillis());
        }
    }

    /**
     * 当所有数据节点遍历完成后，再判断子类（数据节点）的考勤项目是否有父类的考考勤项目，如果有就取子类（数据节点）的考勤项目，否则取父类（数据节点）的考勤项目
     *
     * @param dataNodeStdList 节点信息集合
     * @return 考勤项目规格id集合
     */
    private Set<Long> coverItem(final List<TieDataNodeStd> dataNodeStdList) {
        // Collects those child item instances whose spec id equals an item spec id of one of the
        // node's parents, then returns their bids. For a child with items A and B whose parent has
        // A, only A's bid is returned.
        Set<AttItemInstance> coverItems = Sets.newHashSet();
        for (TieDataNodeStd nodeStd : dataNodeStdList) {
            for (TieDataNodeStd parentDataNode : nodeStd.parentDataNodes()) {
                for (AttItemInstance parentItemInstance : parentDataNode.getAttItemInstances()) {
                    coverItems.addAll(nodeStd.getAttItemInstances().stream().filter(childItem -> childItem.getSpecId() == parentItemInstance.getSpecId()).collect(Collectors.toSet()));
                }
            }
        }
        return coverItems.stream().map(item -> item.getAttItemSpec().getBid()).collect(Collectors.toSet());
    }

    /**
     * 1.非数据表的exRecord列表直接返回
     * 2.根据AttItem把要合并的记录汇总
     * 3.将汇总的考勤项目和资格档案的补充异常配置设置生成新的异常
     * 4.重新创建一个list对象，返回1、3情况合并情况，将已合并的异常从2中移除
     *
     * @param exRecord 异常计算结果
     * @return 合并后的异常结果
     */
    public List<ExRecordDTO> mergeAttItem(List<ExRecordDTO> exRecord, RecordAndPackageWrapper recordAndPackageWrapper) {
        // Bids of items that a child node overrides; for these the data-node sum replaces the
        // merged total instead of being added to the records' values.
        Set<Long> coverItems = Sets.newHashSet();
        Map<String, Object> extendParams = recordAndPackageWrapper.getExtendDataInfo().getExtendParams();
        //排除异常计算步骤之外的其他计算步骤的数据节点
        List<AttItemInstance> otherAttItemInstances = new ArrayList<>();
        // Every step except the three exception steps contributes its nodes, and their item
        // instances are what gets merged into the exception records.
        for (Map.Entry<String, Object> entry : extendParams.entrySet()) {
            if (!AccountStepEnum.EX_1020_S.getCode().equals(entry.getKey())
                    && !AccountStepEnum.EX_1030_S.getCode().equals(entry.getKey())
                    && !AccountStepEnum.EX_1010_S.getCode().equals(entry.getKey())) {
                coverItems.addAll(coverItem((List<TieDataNodeStd>) entry.getValue()));
                for (TieDataNodeStd nodeStd : (List<TieDataNodeStd>) entry.getValue()) {
                    otherAttItemInstances.addAll(nodeStd.getAttItemInstances());
                }
            }
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("ExRecordServiceImpl.mergeAttItem.otherAttItemInstances:{}", otherAttItemInstances);
        }
        // Without such items nothing is merged and the records come back unchanged.
        if (otherAttItemInstances.size() <= 0) {
            return exRecord;
        }
        // The package day selects the attendance file, its exception package and the rule version.
        LocalDate localDate = WTCDateUtils.toLocalDate(recordAndPackageWrapper.getPackageInfo().getOwnDate());
        AttFileCabinet fileCabinet = (AttFileCabinet) recordAndPackageWrapper.getPackageInfo().getInitParams().get("ATT_FILE");
        AttFileModel attFileModel = fileCabinet.getByAttPersonIdAndDate(recordAndPackageWrapper.getPackageInfo().getAttPersonId(), localDate);
        ExAttPackage exAttPackage = attFileModel.getAttExPackage(localDate);
        // Without an exception package or rule the method returns an empty list, so the records
        // passed in for this package are dropped as well.
        if (exAttPackage == null || exAttPackage.getExRule() == null) {
            return Lists.newArrayList();
        }
        // Picks the rule version valid on the package day; its configs and entries decide which
        // items may create new records.
        ExRulePackage exRule = exAttPackage.getExRule().getVersionByDate(localDate);
        if (exRule == null) {
            return Lists.newArrayList();
        }

        //合并前将其格式化成attItemid:attItemValue
        Map<Long, List<AttItemInstance>> attItemInstanceMap = otherAttItemInstances.stream().collect(Collectors.groupingBy(node -> node.getAttItemSpec().getBid()));
        // Sums item values per bid and keeps one spec per bid, taken from the last instance, for
        // the version id of new records. Two instances of bid 10 valued 1.5 and 0.5 give 10 mapped
        // to 2.0.
        Map<Long, BigDecimal> attItemMap = Maps.newHashMapWithExpectedSize(attItemInstanceMap.size());
        Map<Long, AttItemSpec> attItemSpecMap = Maps.newHashMapWithExpectedSize(attItemInstanceMap.size());
        for (Map.Entry<Long, List<AttItemInstance>> listEntry : attItemInstanceMap.entrySet()) {
            BigDecimal itemValue = BigDecimal.ZERO;
            for (AttItemInstance itemInstance : listEntry.getValue()) {
                itemValue = itemValue.add(itemInstance.getItemValue());
                attItemSpecMap.put(listEntry.getKey(), itemInstance.getAttItemSpec());
            }
            attItemMap.put(listEntry.getKey(), itemValue);
        }
        //创建异常配置中异常类型与考勤项目的映射关系
        Map<Long, Long> exTypeAndAttItemMapping = exTypeAndAttItemMapping(exRule, localDate);
        //防止循环中modify
        Map<Long, BigDecimal> attItemMapTemp = new HashMap<>(attItemMap);


        // The result starts with the records that carry no item id; they bypass merging
        // altogether.
        List<ExRecordDTO> exRecordDTOS = Lists.newArrayListWithExpectedSize(exRecord.size());
        //没有考勤项目的异常和资格档案的异常
        List<ExRecordDTO> exRecordtemp = exRecord.stream().filter(rec -> rec.getAttItemId() == null).collect(Collectors.toList());
        exRecordDTOS.addAll(exRecordtemp);

        // The removal changes the caller's list, leaving only records with an item id for grouping
        // by item.
        exRecord.removeAll(exRecordtemp);
        //合并前验证补充异常配置与数据节点中是否有考勤项目重复取值（包括数据节点内部重复取值），如果有重复的就取一条
        Map<Long, List<ExRecordDTO>> recordDTOMap = exRecord.stream().collect(Collectors.groupingBy(ExRecordDTO::getAttItemId));
        //attItemid为null的补充异常配置，不用取值
        for (Map.Entry<Long, List<ExRecordDTO>> entry : recordDTOMap.entrySet()) {
            // Merging applies only when the data nodes produced the same item; otherwise the
            // records of that item pass through unchanged.
            if (attItemMap.get(entry.getKey()) != null && entry.getValue().size() > 0) {
                BigDecimal recordValue = BigDecimal.ZERO;
                BigDecimal finalAttItemValue = BigDecimal.ZERO;
                for (ExRecordDTO exRecordDTO : entry.getValue()) {
                    //合并补充异常配置中attItem取值重复的记录
                    recordValue = recordValue.add(exRecordDTO.getAttItemValue());
                }
                // The merged total is the records' sum plus the node sum, or the node sum alone
                // when the item is overridden by a child node. Records summing to 3 and nodes to 2
                // give 5, or 2 when covered.
                finalAttItemValue = recordValue.add(attItemMap.get(entry.getKey()));
                if (coverItems.contains(entry.getKey())) {
                    finalAttItemValue = attItemMap.get(entry.getKey());
                }

                // A zero total adds nothing to the result, and removing the item from the copy
                // stops the final loop from creating a record for it.
                if (finalAttItemValue.compareTo(BigDecimal.ZERO) == 0) {
                    //如果数据节点的值+补充异常中的值=0的话就过滤掉异常记录和attItemMap里的
                    attItemMapTemp.remove(entry.getKey());
                } else if (finalAttItemValue.compareTo(recordValue) == 0) {
                    //如果异常记录的值和补充异常的值一样就跳过补充异常生成数据
                    exRecordDTOS.addAll(entry.getValue());
                    // Reached when the total equals the records' own sum, so the existing records
                    // already carry the value; removing the item keeps the final loop from adding
                    // a second record.
                    attItemMapTemp.remove(entry.getKey());
                } else {
                    //录入法异常只有一条
                    ExRecordDTO recordDTO = entry.getValue().get(0);
                    // With several records for the item, the first is reused as a summary: its
                    // value becomes the total, punch and origin details are cleared and the pair
                    // is set to 0. With one record only the value and filter type change, and in
                    // both cases the other records are left out of the result.
                    if (entry.getValue().size() > 1) {
                        //当取值考勤项目有重复时，将除异常记录和补充异常的值合并的异常之外的考勤值或时长
                        // 1、以及校验/换班后两种都有的情况
                        // 2、异常记录录入法是单记录，取值考勤项目重复只能是校验存在的
                        recordDTO.setAttItemValue(finalAttItemValue);
                        recordDTO.setOriginItemId(null);
                        recordDTO.setAttItemOrValue(null);
                        recordDTO.setOriginItemVid(null);
                        recordDTO.setPunchCardPair(0L);
                        recordDTO.setPunchCardPoint(null);
                        recordDTO.setTbPosition(null);
                        // Filter code "4" is the same code given to records created in the final
                        // loop.
                        recordDTO.setExFilterType("4");
                    } else {
                        //校验或换班有一个值 ,取值考勤项目重复时，异常记录以异常记录中数据为准,补充异常中的值直接替换原值即可
                        recordDTO.setAttItemValue(finalAttItemValue);
                        recordDTO.setExFilterType("4");
                    }
                    exRecordDTOS.add(recordDTO);
                    attItemMapTemp.remove(entry.getKey());
                }
            } else {
                exRecordDTOS.addAll(entry.getValue());
            }
        }

        // Items left in the copy create new records only when the rule maps them to an exception
        // type and their sum is non-zero. The new record takes package fields, the package day as
        // record and shift date, and the process of the file's exception package.
        for (Map.Entry<Long, BigDecimal> entry : attItemMapTemp.entrySet()) {
            if (exTypeAndAttItemMapping.containsKey(entry.getKey()) && entry.getValue().compareTo(BigDecimal.ZERO) != 0) {
                ExRecordDTO exRecordDTO = setpackageInfo(recordAndPackageWrapper.getPackageInfo(), recordAndPackageWrapper.getPackageInfo().getAttPersonId(), WTCDateUtils.toDate(localDate));
                exRecordDTO.setAttItemId(entry.getKey());
                exRecordDTO.setAttItemValue(entry.getValue());
                // The version id comes from the stored spec and stays null when no spec was kept.
                exRecordDTO.setAttItemVid(attItemSpecMap.get(entry.getKey()) != null ? Long.valueOf(attItemSpecMap.get(entry.getKey()).getId()) : null);
                exRecordDTO.setExFilterType("4");
                exRecordDTO.setExattributeId(exTypeAndAttItemMapping.get(entry.getKey()));
                //异常过程取考勤档案中异常包的异常过程
                exRecordDTO.setExProcess(exAttPackage.getExProcess());
                exRecordDTO.setShiftDate(WTCDateUtils.toDate(localDate));
                exRecordDTOS.add(exRecordDTO);
            }
        }
        return exRecordDTOS;
    }

    /**
     * 创建补充异常配置中配置的考勤项目与异常类型的映射关系
     */
    private Map<Long, Long> exTypeAndAttItemMapping(ExRulePackage exRule, LocalDate localDate) {
        // Result items of each config version valid on the day map to that config's exception
        // type. Rule entries are applied afterwards, so an item present in both ends with the rule
        // entry's exception attribute.
        Map<Long, Long> exTypeAndAttItemMapping = Maps.newHashMapWithExpectedSize(16);
        for (TimeSeqAvailableBo<ExConfig> seqAvailableBo : exRule.getConfigList()) {
            ExConfig config = seqAvailableBo.getVersionByDate(localDate);
            for (ExConfigEntry configEntry : config.getEntryList()) {
                for (Long resultAttItem : configEntry.getResultAttItems()) {
                    exTypeAndAttItemMapping.put(resultAttItem, config.getExTypeId());
                }
            }
        }

        for (ExRuleEntry ruleEntry : exRule.getEntryPackageList()) {
            exTypeAndAttItemMapping.put(ruleEntry.getResAttItem(), ruleEntry.getExAttribute());
        }
        return exTypeAndAttItemMapping;
    }


    /**
     * 获取数据节点中的班次日期
     * 1、如果是考勤项目实例节点且带有班次日期标签，直接取该日期
     * 2、否则递归父节点，取根时间段节点的班次日期
     */
    private Set<LocalDate> getShiftDate(TieDataNodeStd model) {
        Set<LocalDate> set = new HashSet<>(2);

        // An item-value node with an ex_shiftDate label answers directly and stops the search; the
        // label must be yyyy-MM-dd, or LocalDate.parse throws.
        if (model instanceof AttItemValueStd) {
            String shiftDateStr = ((AttItemValueStd) model).getAttItemInstance().getExtraLabels().getValue("ex_shiftDate");
            if (WTCStringUtils.isNotEmpty(shiftDateStr)) {
                LocalDate shiftDate = LocalDate.parse(shiftDateStr, DateTimeFormatter.ofPattern("yyyy-MM-dd"));
                set.add(shiftDate);
                return set;
            }

        }

        // Only a time bucket without parents contributes its own date; every other node defers to
        // its parents.
        if (model instanceof TimeBucketStd && WTCCollections.isEmpty(model.parentDataNodes())) {
            set.add(((TimeBucketStd) model).getShiftDate());
        }
        // Parents are searched recursively and their dates combined, so a node fed by buckets of
        // two shift days returns two dates.
        if (WTCCollections.isNotEmpty(model.parentDataNodes())) {
            for (TieDataNodeStd dataNode : model.parentDataNodes()) {
                set.addAll(getShiftDate(dataNode));
            }
        }

        return set;
    }

    /**
     * 封装异常生成数据
     *
     * @param dataNodes 数据节点集合
     * @param exRecord  异常生成结果
     */
    private void packageData(List<TieDataNodeStd> dataNodes, List<ExRecordDTO> exRecord, RecordAndPackageWrapper recordAndPackageWrapper) {
        DataPackageInfo packageInfo = recordAndPackageWrapper.getPackageInfo();
        Long employeeId = packageInfo.getAttPersonId();
        Date ownDate = packageInfo.getOwnDate();
        // The roster gives the person's shift on the calculation day, which is needed to turn
        // origin seconds into days.
        ShiftTable shiftTable = (ShiftTable) packageInfo.getInitParams().get("ROSTER");
        //记录重复项目合并后的信息
        Map<String, ExRecordDTO> exRecordDTOMap = new HashMap<>(dataNodes.size());
        // The key map spans all nodes of this package, so equal keys from different nodes merge
        // into the first record.
        for (TieDataNodeStd model : dataNodes) {
            List<AttItemInstance> attItems = model.getAttItemInstances();
            // Shift dates are resolved once per node and shared by all its items.
            Set<LocalDate> shiftDateSet = getShiftDate(model);
            attItems.forEach(attItem -> {
                        LabelSet<ILabel> extraLabels = attItem.getExtraLabels();
                        // Items labeled ex_no_export with true are skipped entirely.
                        if (!HRStringUtils.equals(extraLabels.getValue("ex_no_export"), Boolean.TRUE.toString())) {
                            // Filter code from the exFilterType label: exGeneral gives "1",
                            // exConvert gives "2", "5" stays "5", and anything else, including no
                            // label, gives "3".
                            String exFilterType = "3";
                            if ("exGeneral".equals(extraLabels.getValue("exFilterType"))) {
                                exFilterType = "1";
                            } else if ("exConvert".equals(extraLabels.getValue("exFilterType"))) {
                                exFilterType = "2";
                            } else if ("5".equals(extraLabels.getValue("exFilterType"))) {
                                exFilterType = "5";
                            }
                            // Package-level fields come first; the item-specific setters below add
                            // to them.
                            ExRecordDTO exRecordDTO = setpackageInfo(packageInfo, employeeId, ownDate);
                            //因为在取数据节点中的属性时，是分数据节点取的，所以在异常单位项一定可以取到
                            exRecordDTO.setExattributeId(Long.valueOf(extraLabels.getValue("ex_attr")));
                            String processValue = extraLabels.getValue("exProcess");
                            // Empty process, shift-card and punch-pair labels become 0 rather than
                            // null, so genKey sees 0 for a missing process or pair.
                            exRecordDTO.setExProcess(HRStringUtils.isEmpty(processValue) ? 0L : Long.parseLong(processValue));
                            String shitCardValue = extraLabels.getValue("ex_shitCard");
                            exRecordDTO.setTbPosition(HRStringUtils.isEmpty(shitCardValue) ? 0L : Long.parseLong(shitCardValue));
                            String punchCardValue = extraLabels.getValue("ex_punchCard");
                            exRecordDTO.setPunchCardPair(HRStringUtils.isEmpty(punchCardValue) ? 0L : Long.parseLong(punchCardValue));
                            String punchPointValue = extraLabels.getValue("ex_punchPoint");
                            exRecordDTO.setPunchCardPoint(punchPointValue);
                            // More than one shift date falls back to the calculation day, and
                            // exactly one is used as is. None leaves the shift date null and logs
                            // a warning, and genKey then uses an empty date part.
                            if (shiftDateSet.size() > 1) {
                                //计算就有异常，一个明细既有按天又有按次的情况，默认按计算日期展示
                                exRecordDTO.setShiftDate(ownDate);
                            } else if (shiftDateSet.size() == 1) {
                                exRecordDTO.setShiftDate(WTCDateUtils.toDate(shiftDateSet.iterator().next()));
                            } else if (shiftDateSet.isEmpty()) {
                                LOG.warn("shiftDateSet isEmpty, attItem:{}{}", attItem.getAttItemSpec().getName(), attItem.getAttItemSpec().getNumber());
                            }
                            String exOrigAtt = extraLabels.getValue("origAttItem");
                            String origAttItem = extraLabels.getValue("ex_origAttItem_v");
                            BigDecimal secondOR = WTCStringUtils.isNotEmpty(origAttItem) ? new BigDecimal(origAttItem) : BigDecimal.ZERO;
                            ShiftSpec shift = shiftTable.getByAttPersonId(employeeId).getShiftSpec(WTCDateUtils.toLocalDate(ownDate));
                            // With the origAttItem label set to true, the item is recorded only as
                            // an origin item: its bid and version id fill the origin lists, its
                            // value goes to the original-value field, and the item id stays null.
                            if (HRStringUtils.equals(Boolean.TRUE.toString(), exOrigAtt)) {
                                AttItemSpec attItemSpec = attItem.getAttItemSpec();
                                exRecordDTO.setOriginItemId(Collections.singletonList(attItemSpec.getBid()));
                                exRecordDTO.setOriginItemVid(Collections.singletonList(attItemSpec.getId()));
                                // Day items use the day value and time items the raw item value.
                                // Other units convert seconds through getValueString with the
                                // item's accuracy and tail, so 5400 seconds in hours at 2 places
                                // with tail "2" gives 1.50.
                                if (HRStringUtils.equals(attItemSpec.getUnit(), "day")) {
                                    exRecordDTO.setAttItemOrValue(attItem.getDay());
                                } else if (HRStringUtils.equals(attItemSpec.getUnit(), "time")) {
                                    exRecordDTO.setAttItemOrValue(attItem.getItemValue());
                                } else {
                                    exRecordDTO.setAttItemOrValue(new BigDecimal(getValueString("1", attItem.getSecondDecimal(), attItemSpec.getUnit(), attItemSpec.getDataAccuracy(), attItemSpec.getPrecisionTail())));
                                }
                            } else {
                                // Otherwise the item itself becomes the record's item, valued by
                                // unit in the same way as the origin branch.
                                AttItemSpec attItemSpec = attItem.getAttItemSpec();
                                exRecordDTO.setAttItemId(attItemSpec.getBid());
                                exRecordDTO.setAttItemVid(attItemSpec.getId());
                                if (HRStringUtils.equals(attItemSpec.getUnit(), "day")) {
                                    exRecordDTO.setAttItemValue(attItem.getDay());
                                } else if (HRStringUtils.equals(attItemSpec.getUnit(), "time")) {
                                    exRecordDTO.setAttItemValue(attItem.getItemValue());
                                } else {
                                    exRecordDTO.setAttItemValue(new BigDecimal(getValueString("1", attItem.getSecondDecimal(), attItemSpec.getUnit(), attItemSpec.getDataAccuracy(), attItemSpec.getPrecisionTail())));
                                }

                                // Origin items come from the ex_origAttItem label as a JSON array
                                // of bids, and each bid is resolved to the spec valid on the
                                // calculation day to get its version id and unit.
                                AttItemSpecData attItemSpecData = (AttItemSpecData) packageInfo.getInitParams().get("ATT_ITEM_SPEC");
                                List<Long> originItemId = JSON.parseArray(extraLabels.getValue("ex_origAttItem"), Long.class);
                                if (WTCCollections.isNotEmpty(originItemId)) {
                                    exRecordDTO.setOriginItemId(originItemId);
                                    exRecordDTO.setOriginItemVid(originItemId.stream()
                                            .map(attId -> attItemSpecData.getByBidAndDate(attId, WTCDateUtils.toLocalDate(ownDate)).getId())
                                            .collect(Collectors.toList()));
                                    String timeunit = this.getTimeUintOfMutliItem(originItemId.stream().
                                            map(attId -> attItemSpecData.getByBidAndDate(attId, WTCDateUtils.toLocalDate(ownDate))).collect(Collectors.toList()));
                                    // The original value comes from ex_origAttItem_v seconds, in
                                    // the finest unit among the origin items. Days go through the
                                    // shift's secondsToDays; other units use six places rounded
                                    // down, so 90 seconds in minutes gives 1.500000.
                                    if (HRStringUtils.equals(timeunit, "day")) {
                                        exRecordDTO.setAttItemOrValue(shift.secondsToDays(secondOR));
                                    } else {
                                        exRecordDTO.setAttItemOrValue(new BigDecimal(getValueString("1", secondOR, timeunit, 6, "2")));
                                    }
                                }
                            }
                            // Records without an item id always get filter code "3", whatever the
                            // label said.
                            if (exRecordDTO.getAttItemId() == null) {
                                exRecordDTO.setExFilterType("3");
                            } else {
                                exRecordDTO.setExFilterType(exFilterType);
                            }

                            // Origin-only records are never merged. All others merge by genKey
                            // into the first record with the same key, and only that first record
                            // enters the list.
                            if (HRStringUtils.equals(Boolean.TRUE.toString(), exOrigAtt)) {
                                //生成到异常记录里面不合并
                                exRecord.add(exRecordDTO);
                            } else {
                                String key = genKey(exRecordDTO);
                                ExRecordDTO exRecordDTOPrev = exRecordDTOMap.get(key);
                                if (exRecordDTOPrev == null) {
                                    exRecordDTOMap.put(key, exRecordDTO);
                                    exRecord.add(exRecordDTO);
                                } else {
                                    //合到前面的异常记录里面
                                    merge2Prev(exRecordDTOPrev, exRecordDTO);
                                }
                            }
                        }
                    }
            );
        }

        //移除异常值为0的项目
        exRecord.removeIf(exRecordDTO -> exRecordDTO.getAttItemValue() != null && exRecordDTO.getAttItemValue().compareTo(BigDecimal.ZERO) == 0);

    }

    /**
     * Folds a later record into the earlier one with the same key. Values and original values add
     * when both are present, or the later one fills a null, and origin id and version id lists are
     * combined without duplicates, losing their order; values 1.5 and 0.5 merge to 2.0.
     */
    private void merge2Prev(ExRecordDTO exRecordDTOPrev, ExRecordDTO exRecordDTO) {
        if (exRecordDTOPrev.getAttItemValue() == null && exRecordDTO.getAttItemValue() != null) {
            exRecordDTOPrev.setAttItemValue(exRecordDTO.getAttItemValue());
        } else if (exRecordDTOPrev.getAttItemValue() != null && exRecordDTO.getAttItemValue() != null) {
            exRecordDTOPrev.setAttItemValue(exRecordDTOPrev.getAttItemValue().add(exRecordDTO.getAttItemValue()));
        }

        if (exRecordDTOPrev.getOriginItemId() == null && exRecordDTO.getOriginItemId() != null) {
            exRecordDTOPrev.setOriginItemId(exRecordDTO.getOriginItemId());
        } else if (exRecordDTOPrev.getOriginItemId() != null && exRecordDTO.getOriginItemId() != null) {
            Set<Long> originItemSet = new HashSet<>(2);
            originItemSet.addAll(exRecordDTOPrev.getOriginItemId());
            originItemSet.addAll(exRecordDTO.getOriginItemId());
            exRecordDTOPrev.setOriginItemId(new ArrayList<>(originItemSet));
        }

        if (exRecordDTOPrev.getOriginItemVid() == null && exRecordDTO.getOriginItemVid() != null) {
            exRecordDTOPrev.setOriginItemVid(exRecordDTO.getOriginItemVid());
        } else if (exRecordDTOPrev.getOriginItemVid() != null && exRecordDTO.getOriginItemVid() != null) {
            Set<Long> originItemSet = new HashSet<>(2);
            originItemSet.addAll(exRecordDTOPrev.getOriginItemVid());
            originItemSet.addAll(exRecordDTO.getOriginItemVid());
            exRecordDTOPrev.setOriginItemVid(new ArrayList<>(originItemSet));
        }

        if (exRecordDTOPrev.getAttItemOrValue() == null && exRecordDTO.getAttItemOrValue() != null) {
            exRecordDTOPrev.setAttItemOrValue(exRecordDTO.getAttItemOrValue());
        } else if (exRecordDTOPrev.getAttItemOrValue() != null && exRecordDTO.getAttItemOrValue() != null) {
            exRecordDTOPrev.setAttItemOrValue(exRecordDTOPrev.getAttItemOrValue().add(exRecordDTO.getAttItemOrValue()));
        }
        // Any merged record gets filter code "5", replacing the code set from its labels.
        exRecordDTOPrev.setExFilterType("5");
        // Shift-card position and punch point are filled only when the earlier record has none
        // (null or 0, or empty text), so the first non-empty value wins.
        if (exRecordDTOPrev.getTbPosition() == null || exRecordDTOPrev.getTbPosition() == 0L) {
            exRecordDTOPrev.setTbPosition(exRecordDTO.getTbPosition());
        }
        if (WTCStringUtils.isEmpty(exRecordDTOPrev.getPunchCardPoint())) {
            exRecordDTOPrev.setPunchCardPoint(exRecordDTO.getPunchCardPoint());
        }

    }

    private String genKey(ExRecordDTO exRecordDTO) {
        // Records without a shift date share an empty date part, so they can still merge with each
        // other.
        String shiftDateStr = "";
        if (exRecordDTO.getShiftDate() != null) {
            shiftDateStr = new SimpleDateFormat("yyyy-MM-dd").format(exRecordDTO.getShiftDate());
        }

        // The key joins shift date, punch pair, item version id, exception attribute and process
        // with dots; null parts become the text null through String.valueOf.
        return WTCStringUtils.joinOnDot(new String[]{
                shiftDateStr,
                String.valueOf(exRecordDTO.getPunchCardPair()),
                String.valueOf(exRecordDTO.getAttItemVid()),
                String.valueOf(exRecordDTO.getExattributeId()),
                String.valueOf(exRecordDTO.getExProcess())});
    }

    /**
     * Creates a DTO filled with the package's organisation, file, shift and assignment fields plus
     * the given person and record date; the item, value, punch and shift-date fields are left for
     * the caller to set.
     */
    private ExRecordDTO setpackageInfo(DataPackageInfo packageInfo, Long employeeId, Date ownDate) {
        // 封装异常生成数据
        ExRecordDTO exRecordDTO = new ExRecordDTO();
        exRecordDTO.setAttFileId(packageInfo.getAttFileid());
        exRecordDTO.setAttFileVid(packageInfo.getAttFileVid());
        exRecordDTO.setExOrgId(packageInfo.getOrg());
        exRecordDTO.setEmployeeId(employeeId);
        exRecordDTO.setCompanyVid(packageInfo.getCompanyVid());
        exRecordDTO.setDepartmentVid(packageInfo.getDepartmentVid());
        exRecordDTO.setPositionVid(packageInfo.getPositionVid());
        exRecordDTO.setJobVid(packageInfo.getJobVid());
        exRecordDTO.setShiftId(packageInfo.getShiftId());
        exRecordDTO.setShiftVid(packageInfo.getShiftFid());

        exRecordDTO.setCalVersion(packageInfo.getVersion());
        exRecordDTO.setAffiliateAdminorgVid(packageInfo.getAffiliateadminorgvid());
        exRecordDTO.setAssignment(packageInfo.getAssignment());
        exRecordDTO.setEmpposorgrel(packageInfo.getEmpposorgrel());
        exRecordDTO.setIsprimary(packageInfo.getPrimary());
        exRecordDTO.setRecordDate(ownDate);

        return exRecordDTO;
    }

    /**
     * 根据不同情况转换分钟和时间
     *
     * @param dataType      相对单位
     * @param valueSecond   时长
     * @param unit          时长单位
     * @param dataAccuracy  保留位数
     * @param precisionTail 精度
     * @return String
     */
    private static String getValueString(String dataType, BigDecimal valueSecond, String unit, int dataAccuracy, String precisionTail) {
        // Only data type "1" converts: hours divide the seconds by 3600 and minutes by 60 at
        // dataAccuracy places, while seconds return the value unchanged. Type "0" with unit time
        // returns the raw value; any other unit or type gives an empty string, which the callers'
        // new BigDecimal rejects with NumberFormatException.
        String result = "";
        if (HRStringUtils.equals(dataType, "1")) {
            switch (unit) {
                case "hour":
                    result = scale(valueSecond, dataAccuracy, 3600, precisionTail);
                    break;
                case "minute":
                    result = scale(valueSecond, dataAccuracy, 60, precisionTail);
                    break;
                case "second":
                    result = String.valueOf(valueSecond);
                    break;
                default:
                    break;
            }
        } else if (HRStringUtils.equals(dataType, "0") && HRStringUtils.equals(unit, "time")) {
            result = String.valueOf(valueSecond);
        } else {
            result = "";
        }
        return result;
    }

    /**
     * Maps the precision tail to a BigDecimal rounding mode: "1" half up, "2" down, "3" up; any
     * other tail keeps 4, the value of ROUND_HALF_UP. 100 seconds in minutes at 1 place gives 1.7
     * with tail "1" and 1.6 with tail "2".
     */
    private static String scale(BigDecimal value, int dataaccuracy, int scale, String precisionTail) {
        int precision = 4;
        switch (precisionTail) {
            case "1":
                precision = BigDecimal.ROUND_HALF_UP;
                break;
            case "2":
                precision = BigDecimal.ROUND_DOWN;
                break;
            case "3":
                precision = BigDecimal.ROUND_UP;
                break;
            default:
                break;
        }

        return value.divide(new BigDecimal(scale), dataaccuracy, precision).toString();
    }

    // 支持考勤项目多值时，取其中最小的时间单位
    private String getTimeUintOfMutliItem(List<AttItemSpec> attItemSpecs) {
        // Checks from finest to coarsest unit, so hour and minute together give minute; a set
        // holding only day, or no specs at all, gives day.
        Set<String> units = attItemSpecs.stream().map(AttItemSpec::getUnit).collect(Collectors.toSet());
        if (units.contains(AttitemUnitEnum.SECOND.getUnit())) {
            return AttitemUnitEnum.SECOND.getUnit();
        } else if (units.contains(AttitemUnitEnum.MINUTE.getUnit())) {
            return AttitemUnitEnum.MINUTE.getUnit();
        } else if (units.contains(AttitemUnitEnum.HOUR.getUnit())) {
            return AttitemUnitEnum.HOUR.getUnit();
        } else {
            return AttitemUnitEnum.DAY.getUnit();
        }
    }

    /**
     * 删除考勤档案在错误日期后的异常记录
     *
     * @param attFileBoId 考勤档案
     * @param errorDate   错误日期
     */
    @Override
    public void deleteRecordByAttFileBoIdAfterErrorDate(Long attFileBoId, Date errorDate) {
        // StorageUtil builds the filter on attfileid and recorddate; when it returns null nothing
        // is deleted.
        QFilter qFilter = StorageUtil.generalErrorDateSql(attFileBoId, errorDate, "attfileid", "recorddate");
        if (qFilter != null) {
            SERVICE_HELPER.deleteByFilter(new QFilter[]{qFilter});
        }
    }

    /**
     * 获取报表节点名称
     */
    @Override
    public String getServiceReportNodeName() {
        // Returns the localized name of the exception record store step, as shown in the
        // calculation report.
        return CalcReportConstantsEnum.EXRECORD_STORE_TIME.loadKDString();
    }

    /**
     * 计算环境下按方案版本清除，此实现无需处理
     *
     * @param attSubjects 考勤主体
     * @param version     方案版本
     */
    @Override
    public void doCalDataClean(List<AttSubject> attSubjects, String version) {

    }

    /**
     * 计算环境下，按核算范围清除
     *
     * @param attSubjects       考勤主体
     * @param actualCalScopeMap 实际计算范围信息
     */
    @Override
    public void doCalDataClean(List<AttSubject> attSubjects, Map<Long, Tuples.Tuple2<LocalDate, LocalDate>> actualCalScopeMap) {
        // StorageUtil returns the filters for the subjects' actual calculation ranges on attfileid
        // and recorddate; a null array means there is nothing to delete.
        final QFilter[] filters = StorageUtil.transferClearQFilter(attSubjects, "attfileid", "recorddate", actualCalScopeMap);
        if (filters != null) {
            // All deletes run in one required transaction; an exception marks it for rollback, and
            // the handle is closed in every case.
            TXHandle tx = TX.required();
            try {
                for (QFilter filter : filters) {
                    SERVICE_HELPER.deleteByFilter(new QFilter[]{filter});
                }
            } catch (Exception ex) {
                tx.markRollback();
                LOG.error("ExRecordServiceImpl doCalDataClean error", ex);
                throw ex;
            } finally {
                tx.close();
            }
        }
    }
}
