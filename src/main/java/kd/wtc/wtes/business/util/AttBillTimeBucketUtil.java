/*
 * Loads approved leave, overtime and business-trip bills for a set of attendance persons and a
 * date range, and turns their rows into AttBillTimeBucket time segments. Loading and splitting
 * live in two static maps keyed by the same schedule-config keys. billEntry holds loaders that
 * query bills. BILL_TIME_BUCKET_FUN holds converters that read those bills back from the request's
 * init params under "BILL_DYNAMICOBJECT", so a caller must run the loaders and store their lists
 * there before any converter runs. Each query and split step has an extension-plugin hook that can
 * add fields, filter loaded rows or replace split results.
 */
package kd.wtc.wtes.business.util;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.ISVInfo;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.entity.property.TextProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.wtc.wtes.business.tie.init.bill.OnBuildOTListQueryEventArgs;
import kd.sdk.wtc.wtes.business.tie.init.bill.OnBuildTPListQueryEventArgs;
import kd.sdk.wtc.wtes.business.tie.init.bill.OnBuildVAListQueryEventArgs;
import kd.sdk.wtc.wtes.business.tie.init.bill.OnVaBillTimeBucketSplitEventArgs;
import kd.sdk.wtc.wtes.business.tie.init.bill.TieInitOTBillExtPlugin;
import kd.sdk.wtc.wtes.business.tie.init.bill.TieInitTPBillExtPlugin;
import kd.sdk.wtc.wtes.business.tie.init.bill.TvlBillTimeBucketSplitEventArgs;
import kd.sdk.wtc.wtes.business.tie.init.bill.TvlBillTimeBucketSplitExtPlugin;
import kd.sdk.wtc.wtes.business.tie.init.bill.VaBillInitExtPlugin;
import kd.sdk.wtc.wtes.business.tie.init.bill.VaTimeBucketSplitExtPlugin;
import kd.sdk.wtc.wtes.business.tie.model.timebucket.AttBillTimeBucketExt;
import kd.wtc.wtbs.business.bill.BillCustomCross24HourService;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.bill.BillCross24HourParams;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.ext.model.roster.ShiftTableExtImpl;
import kd.wtc.wtes.business.ext.model.timebucket.AttBillTimeBucketExtImpl;
import kd.wtc.wtes.business.ext.utils.ContextExtUtil;
import kd.wtc.wtes.business.model.AttBillTimeBucket;
import kd.wtc.wtes.business.model.ShiftTable;
import kd.wtc.wtes.business.quota.init.QuotaInitParamRequest;
import kd.wtc.wtes.business.service.impl.BillTimeBuckSplitEnum;
import kd.wtc.wtes.business.service.impl.BillTimeBuckSplitServiceImpl;
import kd.wtc.wtes.common.enums.BillNonPlanEnum;

/**
 * 请假单 加班单 出差单 考勤档案传入实体工具类
 */
public class AttBillTimeBucketUtil {

    /**
     * Upper bound on a text property's declared max length; ISV extension text fields declared
     * longer than this are left out of the queried field lists.
     */
    private static final int MAX_LEN = 2000;
    private static final Log LOG = LogFactory.getLog(AttBillTimeBucketUtil.class);
    /**
     * Converters from an InitParam and its ShiftTable to time buckets, one per bill kind. None of
     * them queries bills itself: each reads the Map stored in the request's init params under
     * "BILL_DYNAMICOBJECT", so that Map must be present or every converter throws on its first
     * lookup.
     */
    public static final Map<String, BiFunction<InitParam, ShiftTable,
            List<AttBillTimeBucket>>> BILL_TIME_BUCKET_FUN;
    /**
     * Loaders keyed by schedule-config key, each querying one bill kind for the request's
     * attendance person ids and its start and end dates; the returned lists are what the
     * converters later read back by the same key.
     */
    public static final Map<String, Function<InitParam, List<DynamicObject>>> billEntry = new HashMap<>(16);
    /**
     * 考勤档案单据初始化数据源获取
     */
    static {
        // The leave loader returns bills in which entries of the selected deduction type already
        // carry their time-detail records as sub-entries, see getVaBillInfo.
        billEntry.put(AttFileScheduleConfig.VP.getKey(), (initRequest) -> {
            List<Long> employeeIds = initRequest.getAttPersonIds();
            LocalDate fromDate = initRequest.getStartDate();
            LocalDate toDate = initRequest.getEndDate();
            return getVaBillInfo(employeeIds, fromDate, toDate);
        });

        billEntry.put(AttFileScheduleConfig.OTP.getKey(), (initRequest) -> {
            List<Long> employeeIdSet = initRequest.getAttPersonIds();
            LocalDate fromDate = initRequest.getStartDate();
            LocalDate toDate = initRequest.getEndDate();
            // The overtime filter works on the bill header's start and end dates, while the leave
            // and travel filters work on entry dates.
            QFilter[] qFilters = getQueryScentryWorkCondition(employeeIdSet, fromDate, toDate);
            return queryOTListByQFilterAndExtScene(qFilters);
        });
        billEntry.put(AttFileScheduleConfig.TP.getKey(), (initRequest) -> {
            List<Long> employeeIds = initRequest.getAttPersonIds();
            LocalDate fromDate = initRequest.getStartDate();
            LocalDate toDate = initRequest.getEndDate();
            QFilter[] qFilters = getTravelQueryCondition(employeeIds, fromDate, toDate);
            return queryTPListByQFilterAndExtScene(qFilters);
        });


        BILL_TIME_BUCKET_FUN = new HashMap<>(16);
        // Overtime bills yield buckets from two entry collections: scentry rows come first in the
        // result, followed by sdentry rows, and both keep only rows whose duty date lies within
        // the request range.
        BILL_TIME_BUCKET_FUN.put(AttFileScheduleConfig.OTP.getKey(), (initRequest, shiftTable) -> {

            // Raw Map cast: the stored value is taken as a map from schedule key to a list of bill
            // objects; a missing overtime list makes the toArray call below throw.
            Map<String, List<DynamicObject>> res = ((Map) initRequest.getInitParams().get("BILL_DYNAMICOBJECT"));
            List<DynamicObject> dynamicObjects = res.get(AttFileScheduleConfig.OTP.getKey());
            LocalDate fromDate = initRequest.getStartDate();
            LocalDate toDate = initRequest.getEndDate();

            DynamicObject[] scentryWorkBills = dynamicObjects.toArray(new DynamicObject[]{});
            List<AttBillTimeBucket> otBillTimeBucket = new ArrayList<>(getScentWorkEntityList(scentryWorkBills, fromDate, toDate));
            otBillTimeBucket.addAll(getWorkEntityList(scentryWorkBills, fromDate, toDate));
            return otBillTimeBucket;

        });

        /** 添加VA单据的时段数据 */
        BILL_TIME_BUCKET_FUN.put(AttFileScheduleConfig.VP.getKey(), (initRequest, shiftTable) -> {
            Map<String, List<DynamicObject>> res = ((Map) initRequest.getInitParams().get("BILL_DYNAMICOBJECT"));
            List<DynamicObject> vaDyLists = res.get(AttFileScheduleConfig.VP.getKey());
            List<Long> attPersonIds = initRequest.getAttPersonIds();
            LocalDate fromDate = initRequest.getStartDate();
            LocalDate toDate = initRequest.getEndDate();

            List<AttBillTimeBucket> vpBillTimeBucket = new ArrayList<>();
            BillTimeBuckSplitServiceImpl buckSplitService = new BillTimeBuckSplitServiceImpl();
            // A null or empty leave list skips all splitting and plugin work and returns an empty
            // list.
            if (WTCCollections.isNotEmpty(vaDyLists)) {
                // 日志
                if (LOG.isDebugEnabled()) {
                    LOG.debug("查询出的休假单个数{},考勤人id{},开始时间{},结束时间{}",
                            vaDyLists.size(), JSON.toJSON(attPersonIds), fromDate, toDate);
                }
                // 拆分休假单
                BillCross24HourParams billCross24HourParams =
                        BillCustomCross24HourService.getBillCross24HourParams();

                //查加班单数据
                if (billCross24HourParams.isAllowCross24HourVa() && !billCross24HourParams.isDefByCustomParamsVa()) {
                    // Only when cross-24-hour leave is allowed and not defined by custom params,
                    // the overtime converter runs again here and its buckets are grouped into this
                    // split service before the leave split. During the plain loop of
                    // listByAttPersonIdAndRangeDate, overtime is then converted twice.
                    List<AttBillTimeBucket> otAttBillTimeBucketList =
                            BILL_TIME_BUCKET_FUN.get(AttFileScheduleConfig.OTP.getKey()).apply(initRequest, shiftTable);
                    buckSplitService.groupOtAttBillTimeBucket(otAttBillTimeBucketList);
                }
                // The params must be set on this service instance before splitTimeBucket4Bustrip
                // runs; each converter call creates its own instance, so grouped overtime and
                // params are not shared between calls.
                buckSplitService.setBillCross24HourParams(billCross24HourParams);
                vpBillTimeBucket = buckSplitService.splitTimeBucket4Bustrip(shiftTable, vaDyLists, BillTimeBuckSplitEnum.VA_BILL_PRAM);
                // 日志
                if (LOG.isDebugEnabled()) {
                    LOG.debug("拆分后的休假单{}", JSON.toJSONString(vpBillTimeBucket));
                }

                //二开插件 拓展效果
                WTCPluginProxy<VaTimeBucketSplitExtPlugin> pluginProxy = WTCPluginProxyFactory.create(VaTimeBucketSplitExtPlugin.class,
                        "kd.sdk.wtc.wtes.business.tie.init.bill.VaTimeBucketSplitExtPlugin");
                // Requires unique bill ids: this toMap has no merge function and throws
                // IllegalStateException on a duplicate id, unlike the travel variant. The map lets
                // plugin buckets be resolved back to their source bills.
                if (pluginProxy.hasPlugin()) {
                    //DynamicObject vaDyLists 转化一个map便于查找
                    Map<Long, DynamicObject> vaDyMap = vaDyLists.stream().collect(Collectors.toMap(vaDy -> vaDy.
                            getLong("id"), vaDy -> vaDy));

                    // Standard buckets are wrapped as extension views so the plugin can read, edit
                    // or replace the list; the shift table is exposed through ShiftTableExtImpl.
                    List<AttBillTimeBucketExt> vpTimeBucketExtList = vpBillTimeBucket.stream().map(
                            AttBillTimeBucketExtImpl::new).collect(Collectors.toList());
                    OnVaBillTimeBucketSplitEventArgs splitEvent = new OnVaBillTimeBucketSplitEventArgs(
                            vpTimeBucketExtList, vaDyLists);
                    splitEvent.setShiftTableExt(new ShiftTableExtImpl(shiftTable));
                    // The plugin reports back only through splitEvent: its cancel flag and its
                    // bucket list.
                    pluginProxy.invokeReplace(extPlugin -> extPlugin.onSplitVaBillTimeBucket(splitEvent));

                    // When the plugin cancels, the standard split result is kept unchanged;
                    // otherwise the standard list is discarded and rebuilt only from the plugin's
                    // list.
                    if (!splitEvent.isCancel()) {
                        List<AttBillTimeBucketExt> splitResultList = splitEvent.getAttBillTimeBucketExtList();
                        vpBillTimeBucket.clear();
                        if (WTCCollections.isEmpty(splitResultList)) {
                            if (LOG.isDebugEnabled()) {
                                LOG.debug("二开插件拆分后的休假单时段为空");
                            }
                            // An empty plugin result means no leave buckets at all; there is no
                            // fallback to the standard split.
                            return vpBillTimeBucket;
                        }

                        for (AttBillTimeBucketExt attBillTimeBucketExt : splitResultList) {
                            // Each plugin bucket becomes an AttBillTimeBucket again, with its
                            // source bill looked up by id in vaDyMap.
                            AttBillTimeBucket attBillTimeBucket = ContextExtUtil.convertAttBillTimeBucketExt(attBillTimeBucketExt, vaDyMap);
                            vpBillTimeBucket.add(attBillTimeBucket);
                        }
                    }

                }
                // 日志
                if (LOG.isDebugEnabled()) {
                    LOG.debug("二开插件拆分后的休假单时段{}", JSON.toJSONString(vpBillTimeBucket));
                }
            }

            return vpBillTimeBucket;
        });

        /** 添加出差申请单的数据 */
        BILL_TIME_BUCKET_FUN.put(AttFileScheduleConfig.TP.getKey(), (initRequest, shiftTable) -> {
            Map<String, List<DynamicObject>> res = ((Map) initRequest.getInitParams().get("BILL_DYNAMICOBJECT"));
            List<DynamicObject> travelBillDyLists = res.get(AttFileScheduleConfig.TP.getKey());
            List<Long> attPersonIds = initRequest.getAttPersonIds();
            LocalDate fromDate = initRequest.getStartDate();
            LocalDate toDate = initRequest.getEndDate();

            // The travel list goes to the split service as read, without the emptiness check and
            // without the cross-24-hour params used for leave.
            BillTimeBuckSplitServiceImpl buckSplitService = new BillTimeBuckSplitServiceImpl();
            // 日志
            if (LOG.isDebugEnabled()) {
                LOG.debug("查询出的出差单个数{},考勤人id{},开始时间{},结束时间{}",
                        travelBillDyLists.size(), attPersonIds, fromDate, toDate);
            }
            // Same split method as for leave, in the TL_BILL_PRAM mode.
            List<AttBillTimeBucket> travelEntityList = buckSplitService
                    .splitTimeBucket4Bustrip(shiftTable, travelBillDyLists, BillTimeBuckSplitEnum.TL_BILL_PRAM);

            // 日志
            if (LOG.isDebugEnabled()) {
                LOG.debug("标品拆分后的出差单{}", travelEntityList);
            }
            // The plugin step may replace the whole result; without a plugin the standard split is
            // returned as is.
            travelEntityList = tvlBillPluginProxy(travelBillDyLists, travelEntityList, shiftTable, fromDate, toDate);
            // 日志
            if (LOG.isDebugEnabled()) {
                LOG.debug("拆分后的出差单{}", travelEntityList);
            }
            return travelEntityList;
        });


    }

    /**
     * Lets a TvlBillTimeBucketSplitExtPlugin replace the travel split result. With no plugin, the
     * input list is returned untouched. With a plugin, the result is always rebuilt from the
     * event's bucket list, even if the plugin changed nothing, and there is no cancel check as in
     * the leave converter.
     */
    private static List<AttBillTimeBucket> tvlBillPluginProxy(List<DynamicObject> billDyLists, List<AttBillTimeBucket> entityList,
                                                              ShiftTable shiftTable, LocalDate startDate, LocalDate endDate) {
        WTCPluginProxy<TvlBillTimeBucketSplitExtPlugin> pluginProxy = WTCPluginProxyFactory.create(TvlBillTimeBucketSplitExtPlugin.class,
                "kd.sdk.wtc.wtes.business.tie.init.bill.TvlBillTimeBucketSplitExtPlugin");
        if (pluginProxy.hasPlugin()) {
            // A capacity of twice the input size leaves room for plugins that split buckets
            // further; it does not limit the result.
            List<AttBillTimeBucket> resEntityList = Lists.newArrayListWithCapacity(entityList.size() * 2);
            //DynamicObject vaDyLists 转化一个map便于查找
            Map<Long, DynamicObject> dyMap = billDyLists.stream().collect(Collectors.toMap(vaDy -> vaDy.
                            getLong("id"), vaDy -> vaDy,
                    (existing, replacement) -> replacement));

            // The map above keeps the last bill for a duplicate id through its merge function, so
            // building it does not throw.
            List<AttBillTimeBucketExt> vpTimeBucketExtList = entityList.stream().map(
                    AttBillTimeBucketExtImpl::new).collect(Collectors.toList());
            TvlBillTimeBucketSplitEventArgs splitEvent = new TvlBillTimeBucketSplitEventArgs(
                    vpTimeBucketExtList, billDyLists, new ShiftTableExtImpl(shiftTable), startDate, endDate);
            // The event carries the original bills, the shift table view and the request's start
            // and end dates alongside the buckets.
            pluginProxy.invokeReplace(extPlugin -> extPlugin.onSplitTvlBillTimeBucket(splitEvent));

            List<AttBillTimeBucketExt> splitResultList = splitEvent.getAttBillTimeBucketExtList();
            // A null or empty list from the plugin yields an empty result and drops the standard
            // buckets.
            if (WTCCollections.isEmpty(splitResultList)) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("二开插件拆分后的时段为空");
                }
                return resEntityList;
            }

            for (AttBillTimeBucketExt attBillTimeBucketExt : splitResultList) {
                AttBillTimeBucket attBillTimeBucket = ContextExtUtil.convertAttBillTimeBucketExt(attBillTimeBucketExt, dyMap);
                resEntityList.add(attBillTimeBucket);
            }
            return resEntityList;
        }
        // No plugin registered: the standard split is returned unchanged.
        return entityList;
    }

    /**
     * 根据人员id和起始时间 查询对应的假期单，加班单，出差单并转变结构
     */
    public static List<AttBillTimeBucket> listByAttPersonIdAndRangeDate(InitParam initRequest,
                                                                        ShiftTable shiftTable) {
        // Collects buckets from every converter that applies. For a QuotaInitParamRequest, only
        // the converter keys listed in the project parameter "quota.init.att.bill.param" run, in
        // that list's order; unknown keys are skipped, and a missing parameter yields an empty
        // list. Every other request runs all converters in HashMap iteration order, so the order
        // of buckets between bill kinds is not fixed.
        List<AttBillTimeBucket> attBillTimeBuckets = new ArrayList<>(16);
        if (initRequest instanceof QuotaInitParamRequest) {
            //定额额度初始化场景会传类型参数
            Object param = WTCAppContextHelper.getProjectParams().get("quota.init.att.bill.param");
            if (param != null) {
                // Unchecked cast: the parameter must be a List of String keys, or iteration fails
                // with ClassCastException. A key listed twice runs its converter twice and
                // duplicates its buckets.
                List<String> billInitType = (List<String>) param;
                for (String type : billInitType) {
                    BiFunction<InitParam, ShiftTable, List<AttBillTimeBucket>> initBillFun =
                            BILL_TIME_BUCKET_FUN.get(type);
                    if (initBillFun != null) {
                        List<AttBillTimeBucket> apply = initBillFun.apply(initRequest, shiftTable);
                        // Null and empty results are skipped so addAll never sees null.
                        if (apply != null && !apply.isEmpty()) {
                            attBillTimeBuckets.addAll(apply);
                        }
                    }
                }
            }

        } else {
            for (BiFunction<InitParam, ShiftTable, List<AttBillTimeBucket>> value : BILL_TIME_BUCKET_FUN.values()) {
                List<AttBillTimeBucket> apply = value.apply(initRequest, shiftTable);
                if (apply != null && !apply.isEmpty()) {
                    attBillTimeBuckets.addAll(apply);
                }
            }
        }

        return attBillTimeBuckets;
    }

    /**
     * 获取受额扣时的休假单
     */
    private static List<DynamicObject> getVaBillInfo(Collection<Long> employeeIds,
                                                     LocalDate fromDate, LocalDate toDate) {
        QFilter attPersonIdsFilter = new QFilter("employee", "in", employeeIds);
        // Overlap filters: an entry matches when it starts on or before toDate and ends on or
        // after fromDate. For a range from day 1 to day 10, an entry from day -2 to day 2 matches,
        // while one from day 11 to day 12 does not.
        QFilter fromDateFilter = new QFilter("entryentity.entrystartdate", "<=", WTCDateUtils.toDate(toDate));
        QFilter toDateDateFilter = new QFilter("entryentity.entryenddate", ">=", WTCDateUtils.toDate(fromDate));
        QFilter audit = new QFilter("billstatus", "=", "C"); //状态为审核通过
        QFilter isNotLeave = new QFilter("isnotleave", "=", "0");
        List<QFilter> qFilterList = Lists.newArrayList(attPersonIdsFilter,
                isNotLeave, fromDateFilter, toDateDateFilter, audit);

        // The list is copied into an array because the query method takes QFilter[].
        QFilter[] qFilters = new QFilter[qFilterList.size()];
        qFilters = qFilterList.toArray(qFilters);

        //取整个休假单数据
        List<DynamicObject> filteredDyList = queryVAListByQFilterAndExtScene(qFilters);

        // 分录主键集合
        List<Long> entityIds = Lists.newArrayListWithExpectedSize(10);
        //过滤获取的分录主键
        for (DynamicObject dynamicObject : filteredDyList) {
            // First pass: collects the ids of entries whose specialvatype is "A" across all loaded
            // bills; detail records are loaded below only for these entries.
            DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
            for (DynamicObject entry : entryEntity) {
                String spVaType = entry.getString("specialvatype");
                //可受额可扣时
                if (StringUtils.equals("A", spVaType)) {
                    long entryId = (long) entry.getPkValue();
                    entityIds.add(entryId);
                }

            }
        }
        List<DynamicObject> result = new ArrayList<>(filteredDyList.size());
        // When no such entry exists, the loaded bill list itself becomes the result.
        if (CollectionUtils.isNotEmpty(entityIds)) {
            // The leave bill type is looked up once and reused for every rebuilt bill.
            MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType("wtabm_vaapply");
            //休假可扣时分录明细单对象
            HRBaseServiceHelper vaDetailServiceHelper = new HRBaseServiceHelper("wtabm_vadetail");
            // Detail records are fetched in one query for all collected entry ids and joined back
            // by their entryid field.
            QFilter[] vaDetailFilters = new QFilter[]{new QFilter("entryid", "in", entityIds)};
            String vaDetailProperties = "vaentrystarttime,vaentryendtime,vaentrydate,entryid";
            // ISV extension fields of the detail type are appended to the fixed field list so they
            // can be copied into sub-entries.
            List<String> extendedFields = extrExtendedField("",
                    MetadataServiceHelper.getDataEntityType("wtabm_vadetail"));
            if (WTCCollections.isNotEmpty(extendedFields)) {
                //不会有重复字段
                vaDetailProperties = vaDetailProperties + "," + String.join(",", extendedFields);
            }
            DynamicObject[] vaDetailDyns = vaDetailServiceHelper.load(vaDetailProperties, vaDetailFilters);
            // groupingBy keeps every detail of an entry, in query order, under that entry's id.
            Map<Long, List<DynamicObject>> entryVaDetailMap = Arrays.stream(vaDetailDyns)
                    .collect(Collectors.groupingBy(vaDetailDyn -> vaDetailDyn.getLong("entryid")));

            for (DynamicObject dynamicObject : filteredDyList) {
                DynamicObjectCollection entryDyns = dynamicObject.getDynamicObjectCollection("entryentity");

                // Entry ids are mapped per bill only so their key set can be intersected with the
                // collected ids; on a duplicate id the last row wins.
                Map<Long, DynamicObject> entryDynMap = entryDyns.stream()
                        .collect(Collectors.toMap(dyn -> dyn.getLong("id"),
                                dyn -> dyn, (existing, replacement) -> replacement));
                //不可受额可扣时，直接加入
                if (CollectionUtils.isEmpty(CollectionUtils.intersection(entryDynMap.keySet(), entityIds))) {
                    // Bills with no selected entry keep their loaded object.
                    result.add(dynamicObject);
                } else {
                    //过滤可受额可扣时分录数据，复制整个假单，包含明细数据
                    DynamicObject target = createVaDyn(dynamicObject, entryVaDetailMap, dataEntityType);
                    // Bills with at least one selected entry are replaced by a rebuilt copy. Every
                    // entry is copied, and detail sub-entries are attached only where details were
                    // loaded, which is only for selected entries.
                    result.add(target);
                }
            }
        } else {
            result = filteredDyList;
        }

        return result;

    }

    /**
     * 复制一个新的假期DynamicObject对象
     *
     * @param source   源假期单对象
     * @param vaDetailDynMap 分录id对应的可扣时明细
     * @param dataEntityType 假期单实体类型
     * @return 目标假期单对象
     */
    private static DynamicObject createVaDyn(DynamicObject source, Map<Long, List<DynamicObject>> vaDetailDynMap,
                                             MainEntityType dataEntityType) {

        // Builds a fresh leave bill from metadata and copies a fixed set of header fields, then
        // ISV extension fields, then entries; other fields of the source are left at the new
        // object's defaults.
        DynamicObject target = new DynamicObject(dataEntityType);
        target.set("id", source.getLong("id"));
        target.set("billno", source.getString("billno"));
        target.set("billstatus", source.getString("billstatus"));
        target.set("employee", source.get("employee"));
        target.set("parentid",source.getLong("parentid"));
        target.set("attfile", source.getDynamicObject("attfile"));
        target.set("attfilebasef7", source.getDynamicObject("attfilebasef7"));
        // 添加自定义字段
        List<String> extendedFields = extrExtendedField("", dataEntityType);
        for (String extendedField : extendedFields) {
            if (target.containsProperty(extendedField) && source.containsProperty(extendedField)) {
                target.set(extendedField, source.get(extendedField));
            }
        }
        //创建假期单明细可扣时数据
        createVaEntryDyn(source, target, vaDetailDynMap);
        return target;
    }

    /**
     * 创建假期单明细数据
     * @param source
     * @param target
     * @param vaDetailDynMap
     */
    private static void createVaEntryDyn(DynamicObject source, DynamicObject target,
                                         Map<Long, List<DynamicObject>> vaDetailDynMap) {
        // Entry rows are built from the target's own entry metadata so they fit the new bill's
        // entry collection.
        DynamicObjectCollection sourceEntryList = source.getDynamicObjectCollection("entryentity");
        EntryProp entryProp = (EntryProp) target.getDataEntityType().getProperties().get("entryentity");
        EntryType entryType = (EntryType) entryProp.getItemType();
        DynamicObjectCollection entries = target.getDynamicObjectCollection("entryentity");
        for (DynamicObject sourceEntry : sourceEntryList) {
            // Each new row keeps the source entry's id, so detail lookups and later id-based
            // matching still refer to the original entry.
            DynamicObject newRow = new DynamicObject(entryType);
            newRow.set("id", sourceEntry.getLong("id"));
            newRow.set("entryvacationtype", sourceEntry.get("entryvacationtype"));
            newRow.set("owndate", sourceEntry.getDate("owndate"));
            newRow.set("entrystartdate", sourceEntry.getDate("entrystartdate"));
            newRow.set("entryenddate", sourceEntry.getDate("entryenddate"));
            newRow.set("entrystartmethod", sourceEntry.getString("entrystartmethod"));
            newRow.set("entryendmethod", sourceEntry.getString("entryendmethod"));
            newRow.set("specialvatype", sourceEntry.getString("specialvatype"));
            newRow.set("specialextjson", sourceEntry.getString("specialextjson"));
            newRow.set("specialvamethod", sourceEntry.get("specialvamethod"));
            newRow.set("storageto", sourceEntry.get("storageto"));

            // Extension fields of the entry type are recomputed for every row and copied only when
            // both rows hold the property.
            List<String> extendedFields = extrExtendedField("", entryType);
            for (String extendedField : extendedFields) {
                if (newRow.containsProperty(extendedField) && sourceEntry.containsProperty(extendedField)) {
                    newRow.set(extendedField, sourceEntry.get(extendedField));
                }
            }

            //创建可扣时子分录明细数据
            List<DynamicObject> subEntryDyns = vaDetailDynMap.get(sourceEntry.getLong("id"));
            // Entries without details get null here, which adds no sub-entries.
            createVaSubEntryDyns(newRow, subEntryDyns);

            // Rows are added in source order.
            entries.add(newRow);
        }
    }

    /**
     * 根据可扣时数据创建假期单可扣时分录明细数据
     * @param entryDyn
     * @param subEntryDyns
     */
    private static void createVaSubEntryDyns(DynamicObject entryDyn, List<DynamicObject> subEntryDyns ) {
        // A null or empty detail list leaves the entry's vadetailentry collection empty.
        if (CollectionUtils.isNotEmpty(subEntryDyns)) {
            // Sub-entry metadata is taken from the new entry row's type.
            SubEntryProp subEntryProp = (SubEntryProp) entryDyn.getDataEntityType().getProperties().get("vadetailentry");
            SubEntryType itemType = (SubEntryType) subEntryProp.getItemType();

            DynamicObjectCollection subEntryDynList = entryDyn.getDynamicObjectCollection("vadetailentry");
            for (DynamicObject dyn : subEntryDyns) {
                DynamicObject subEntryDyn = new DynamicObject(itemType);
                // Detail id and time fields are copied as loaded; the entryid link is not copied,
                // since the nesting under the entry expresses it.
                subEntryDyn.set("id", dyn.getLong("id"));
                subEntryDyn.set("vaentrystarttime", dyn.getDate("vaentrystarttime"));
                subEntryDyn.set("vaentryendtime", dyn.getDate("vaentryendtime"));
                subEntryDyn.set("vaentrydate", dyn.getDate("vaentrydate"));

                // ISV extension fields of the sub-entry type are copied when both objects hold
                // them.
                List<String> extendedFields = extrExtendedField("", itemType);
                for (String extendedField : extendedFields) {
                    if (subEntryDyn.containsProperty(extendedField) && dyn.containsProperty(extendedField)) {
                        subEntryDyn.set(extendedField, dyn.get(extendedField));
                    }
                }

                subEntryDynList.add(subEntryDyn);
            }   
        }
    }

    /**
     * 出差申请查询条件
     */
    private static QFilter[] getTravelQueryCondition(Collection<Long> employeeIds, LocalDate fromDate, LocalDate toDate) {
        // Travel bills match on employee, approved status, isnottrip equal to "0" and at least one
        // overlapping entry.
        QFilter attPersonIdsFilter = new QFilter("employee", "in", employeeIds);
        // Both bounds are inclusive, as in the leave filter: an entry starting exactly at the
        // converted toDate is included, as is one ending exactly at the converted fromDate.
        QFilter fromDateFilter = new QFilter("entryentity.startdate", "<=", WTCDateUtils.toDate(toDate));
        QFilter toDateDateFilter = new QFilter("entryentity.enddate", ">=", WTCDateUtils.toDate(fromDate));
        QFilter isNotLeave = new QFilter("isnottrip", "=", "0");
        QFilter audit = new QFilter("billstatus", "=", "C"); //状态为审核通过
        return new QFilter[]{attPersonIdsFilter, fromDateFilter, toDateDateFilter, audit, isNotLeave};

    }

    /**
     * 加班工作量明细单转化的为统一的实体
     *
     * @param workApplyBills
     * @return
     */
    private static List<AttBillTimeBucket> getWorkEntityList(DynamicObject[] workApplyBills, LocalDate fromDate,
                                                             LocalDate toDate) {
        List<AttBillTimeBucket> result = new ArrayList<>(16);
        // A null or empty bill array yields an empty list.
        if (workApplyBills == null || workApplyBills.length == 0) {
            return result;
        }
        for (DynamicObject workApplyBill : workApplyBills) {
            // Only the sdentry collection feeds this path; scentry rows are handled by
            // getScentWorkEntityList.
            DynamicObjectCollection sentryEntry = workApplyBill.getDynamicObjectCollection("sdentry");
            result.addAll(getWorkEntityList(workApplyBill, fromDate, toDate, sentryEntry));
        }
        return result;
    }

    /**
     * 加班工作量明细单转化的为统一的实体
     *
     * @param dynamicObject
     * @param entry
     * @return
     */
    private static List<AttBillTimeBucket> getWorkEntityList(DynamicObject dynamicObject, LocalDate fromDate,
                                                             LocalDate toDate, DynamicObjectCollection entry) {
        List<AttBillTimeBucket> attBillTimeBucketList = new ArrayList<>();
        if (WTCCollections.isEmpty(entry)) {
            return attBillTimeBucketList;
        }
        // Range ends are converted to Date for comparison with each row's otdutydate; both ends
        // are inclusive.
        Date startDate = WTCDateUtils.toDate(fromDate);
        Date endDate = WTCDateUtils.toDate(toDate);
        String dutyDateStr = "otdutydate";
        // A row is kept when its duty date is set, falls within the range and its cancelstatus is
        // false. For a range from day 1 to day 10, a row dated day 10 is kept, while one dated day
        // 11 or with cancelstatus true is dropped.
        List<DynamicObject> sentryEntry = entry.stream().filter(object -> object.getDate(dutyDateStr) != null
                        && object.getDate(dutyDateStr).compareTo(startDate) >= 0
                        && object.getDate(dutyDateStr).compareTo(endDate) <= 0 && !object.getBoolean("cancelstatus"))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(sentryEntry)) {
            return attBillTimeBucketList;
        }
        // One bucket per kept row, in entry order.
        sentryEntry.forEach(object -> attBillTimeBucketList.add(getWorkEntity(dynamicObject, object)));
        return attBillTimeBucketList;
    }

    /**
     * 加班工作量明细单转化的为统一的实体
     *
     * @param dynamicObject
     * @param object
     * @return
     */
    private static AttBillTimeBucket getWorkEntity(DynamicObject dynamicObject, DynamicObject object) {
        // The employee, bill id and bill number come from the bill header; the times, roster date,
        // overtime type and compensation type come from the sdentry row.
        long employeeId = WTCDynamicObjectUtils.getBaseDataId(dynamicObject, "employee");
        LocalDateTime otdEndDate = WTCDateUtils.toLocalDateTime(object.getDate("otenddate"));
        LocalDateTime otdStartDate = WTCDateUtils.toLocalDateTime(object.getDate("otstartdate"));
        LocalDate shiftDate = WTCDateUtils.toLocalDate(object.getDate("otdutydate"));
        // compenType is resolved from the compensation type's number through CompenTypeEnum.form;
        // the row and the bill are both kept on the bucket.
        return AttBillTimeBucket.with().employeeId(employeeId).billId(dynamicObject.getLong("id"))
                .compenTypeId(object.getLong("compentyped.id")).billTypeBig("OT").endTime(otdEndDate)
                .id(object.getLong("id")).number(dynamicObject.getString("billno")).rosterDate(shiftDate)
                .startTime(otdStartDate).entryRowDy(object)
                .billType(object.getLong("sdottype.id"))
                .compenType(CompenTypeEnum.form(object.getString("compentyped.number")).getType())
                .otpBillDyn(dynamicObject).build();
    }


    /**
     * 加班申请单 获取单据条件
     */
    private static QFilter[] getQueryScentryWorkCondition(Collection<Long> employeeIds, LocalDate fromDate,
                                                          LocalDate toDate) {
        // Unlike the leave and travel filters, this one compares LocalDate values directly against
        // the bill header's startdate and enddate.
        QFilter attPersonIdsFilter = new QFilter("employee", "in", employeeIds);
        QFilter billStatus = new QFilter("billstatus", "=", "C");
        // Header overlap: the bill starts on or before toDate and ends on or after fromDate.
        QFilter dateFilter = (new QFilter("startdate", "<=", toDate)).and(new QFilter("enddate", ">=", fromDate));
        // Only bills whose iscancel equals "0" are loaded.
        QFilter iscancel = new QFilter("iscancel", "=", "0");
        QFilter[] qs = {attPersonIdsFilter, dateFilter, billStatus, iscancel};
        return qs;
    }

    /**
     * 加班申请单转化的为统一的实体
     *
     * @param workApplyBills
     * @return
     */
    private static List<AttBillTimeBucket> getScentWorkEntityList(DynamicObject[] workApplyBills, LocalDate fromDate,
                                                                  LocalDate toDate) {
        // Mirrors getWorkEntityList, but for the scentry collection.
        List<AttBillTimeBucket> result = new ArrayList<>(16);
        if (workApplyBills == null || workApplyBills.length == 0) {
            return result;
        }
        for (DynamicObject workApplyBill : workApplyBills) {
            DynamicObjectCollection scentEntry = workApplyBill.getDynamicObjectCollection("scentry");
            result.addAll(getScentWorkEntityList(workApplyBill, fromDate, toDate, scentEntry));
        }
        return result;
    }

    /**
     * 加班申请单转化的为统一的实体
     *
     * @param dynamicObject
     * @param entry
     * @return
     */
    private static List<AttBillTimeBucket> getScentWorkEntityList(DynamicObject dynamicObject, LocalDate fromDate,
                                                                  LocalDate toDate, DynamicObjectCollection entry) {
        List<AttBillTimeBucket> attBillTimeBucketList = new ArrayList<>();
        Date startDate = WTCDateUtils.toDate(fromDate);
        Date endDate = WTCDateUtils.toDate(toDate);
        String dutyDateStr = "dutydate";
        // A null or empty scentry collection yields no buckets for this bill.
        if (CollectionUtils.isEmpty(entry)) {
            return attBillTimeBucketList;
        }
        // Rows are kept when dutydate is set and lies within the inclusive range; unlike sdentry
        // rows, no cancel status is checked here.
        List<DynamicObject> dutyEntry = entry.stream().filter(object -> object.getDate(dutyDateStr) != null
                        && object.getDate(dutyDateStr).compareTo(startDate) >= 0
                        && object.getDate(dutyDateStr).compareTo(endDate) <= 0)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(dutyEntry)) {
            return attBillTimeBucketList;
        }
        // One bucket per kept row, in entry order.
        dutyEntry.forEach(object -> attBillTimeBucketList.add(getScentWorkEntity(dynamicObject, object)));
        return attBillTimeBucketList;
    }

    /**
     * 加班申请单转化的为统一的实体
     *
     * @param dynamicObject 申请单主单据
     * @param object        排班变更分录
     * @return 统一实体类
     */
    private static AttBillTimeBucket getScentWorkEntity(DynamicObject dynamicObject, DynamicObject object) {
        // The roster date is the row's dutydate.
        LocalDate shiftDate = WTCDateUtils.toLocalDate(object.getDate("dutydate"));
        LocalDateTime otdEndDate = WTCDateUtils.toLocalDateTime(object.getDate("otdendtime"));
        LocalDateTime otdStartDate = WTCDateUtils.toLocalDateTime(object.getDate("otdstarttime"));
        // 未填写起止时间时，按填写的工作量时长处理
        if (otdStartDate == null || otdEndDate == null) {
            // When either the start or the end time is missing, the bucket carries the row's
            // otdtime as a duration marked SELF_DURATION and has no times.
            long otTime = object.getLong("otdtime");
            return builderBaseInfo(dynamicObject, object, shiftDate).billNonPlanEnum(BillNonPlanEnum.SELF_DURATION)
                    .duration(otTime).build();
        }
        // Both times present: the bucket carries the time range instead of a duration.
        return builderBaseInfo(dynamicObject, object, shiftDate).endTime(otdEndDate).startTime(otdStartDate).build();
    }

    /**
     * Fields shared by every scentry bucket. Compensation type and overtime type are read from
     * compentype and scottype, unlike the compentyped and sdottype fields of sdentry rows.
     */
    private static AttBillTimeBucket.Builder builderBaseInfo(DynamicObject dynamicObject, DynamicObject object,
                                                             LocalDate shiftDate) {
        long employeeId = WTCDynamicObjectUtils.getBaseDataId(dynamicObject, "employee");
        return AttBillTimeBucket.with().employeeId(employeeId).billId(dynamicObject.getLong("id"))
                .compenTypeId(object.getLong("compentype.id")).billTypeBig("OT").id(object.getLong("id"))
                .number(dynamicObject.getString("billno"))
                .rosterDate(shiftDate).billType(object.getLong("scottype.id"))
                .compenType(CompenTypeEnum.form(object.getString("compentype.number")).getType())
                .otpBillDyn(dynamicObject).entryRowDy(object);
    }

    /**
     * 提取字段，默认为扩展字段
     */
    private static List<String> extrExtendedField(String billKey, DynamicObjectType dynamicObjectType) {
        // Returns extension field names for a bill key. For "otp", "vp" and "tp" it returns the
        // bill's header fields plus its entry fields prefixed with the entry path, ignoring
        // dynamicObjectType. For any other key, including "", it returns the fields of
        // dynamicObjectType itself.
        List<String> fieldList = new ArrayList<>(10);
        // billKey must be non-null, since a switch on a null String throws NullPointerException.
        switch (billKey) {
            case "otp":
                // A blank bill object is created only to reach its header and entry types.
                DynamicObject otDy = new DynamicObject(MetadataServiceHelper.getDataEntityType("wtom_overtimeapplybill"));
                fieldList.addAll(extrExtendedField(otDy.getDynamicObjectType()));
                // For overtime only the sdentry entry type contributes entry fields, each prefixed
                // "sdentry.".
                List<String> oTEntryExtendedField = extrExtendedField(otDy.getDynamicObjectCollection("sdentry")
                        .getDynamicObjectType());
                oTEntryExtendedField.forEach(s -> fieldList.add("sdentry." + s));
                break;
            case "vp":
                DynamicObject vpDy = new DynamicObject(MetadataServiceHelper.getDataEntityType("wtabm_vaapply"));
                fieldList.addAll(extrExtendedField(vpDy.getDynamicObjectType()));
                List<String> vpEntryExtendedField = extrExtendedField(vpDy.getDynamicObjectCollection("entryentity")
                        .getDynamicObjectType());
                vpEntryExtendedField.forEach(s -> fieldList.add("entryentity." + s));
                break;
            case "tp":
                DynamicObject tpDy = new DynamicObject(MetadataServiceHelper.getDataEntityType("wtam_busitripbill"));
                fieldList.addAll(extrExtendedField(tpDy.getDynamicObjectType()));
                List<String> tpEntryExtendedField = extrExtendedField(tpDy.getDynamicObjectCollection("entryentity")
                        .getDynamicObjectType());
                tpEntryExtendedField.forEach(s -> fieldList.add("entryentity." + s));
                break;
            default:
                // Default path: the caller's type is inspected directly, with no prefix added.
                fieldList.addAll(extrExtendedField(dynamicObjectType));
        }

        return fieldList;
    }

    /**
     * 提取扩展字段
     */
    private static List<String> extrExtendedField(DynamicObjectType dynamicObjectType) {
        // Returns the property names of the type that start with the current ISV name and have a
        // supported property type, skipping text properties whose max length exceeds MAX_LEN.
        // Without ISV info, or with an empty ISV name, the list is empty.
        List<String> fieldList = new ArrayList<>(10);
        ISVInfo isvInfo = ISVServiceHelper.getISVInfo();
        if (isvInfo != null && WTCStringUtils.isNotEmpty(isvInfo.getName())) {
            String isvInfoName = isvInfo.getName();
            for (IDataEntityProperty property : dynamicObjectType.getProperties()) {
                // Supported types are strings, locale strings, integer and decimal numbers, dates,
                // base-data objects and booleans; entry collections and all other types are
                // skipped.
                List<Class> supportedClass = Arrays.asList(String.class, ILocaleString.class, long.class, Long.class,
                        BigDecimal.class, Integer.class, int.class, Date.class, DynamicObject.class, boolean.class, Boolean.class);
                // Example: a text property with max length 4000 is skipped, while one with max
                // length 200 is kept if its name carries the ISV prefix.
                boolean isTooLang = (property instanceof TextProp) && ((TextProp) property).getMaxLenth() > MAX_LEN;
                if (isTooLang || !supportedClass.contains(property.getPropertyType())) {
                    continue;
                }
                String propertyName = property.getName();
                // Example: with ISV name "xy", a String property named "xykey" is kept and one
                // named "key" is not.
                if (propertyName.startsWith(isvInfoName) && supportedClass.contains(property.getPropertyType())) {
                    fieldList.add(propertyName);
                }
            }
        }
        return fieldList;
    }

    /**
     * 加班单 获取单据
     * 支持二开扩展
     */
    private static List<DynamicObject> queryOTListByQFilterAndExtScene(QFilter[] qFilters) {
        // Builds the overtime field list in three steps: fixed fields, optional plugin fields,
        // then ISV extension fields. It then loads the bills and lets the plugin filter the rows.
        HRBaseServiceHelper workServiceHelper = new HRBaseServiceHelper("wtom_overtimeapplybill");
        // Both sdentry and scentry fields are loaded because the overtime converter builds buckets
        // from both collections.
        String queryProperty = "id,org,parent,employee,attfilebasef7,attfile,billno,billstatus,applytyperadio,otapplytype," +
                "startdate,enddate,iscancel,ischange,creator,createtime,modifier,modifytime,sdentry.sdottype," +
                "sdentry.otstartdate,sdentry.otenddate,sdentry.otdutydate,sdentry.ottime,sdentry.intottime," +
                "sdentry.compentyped,sdentry.otresond,sdentry.cancelstatus,scentry.scottype,scentry.otdate," +
                "scentry.otdtime,scentry.otdstarttime,scentry.otdendtime,scentry.dutydate,scentry.compentype," +
                "scentry.otreson,scentry.pcancelreason";

        // 调用扩展插件解析扩展字段
        WTCPluginProxy<TieInitOTBillExtPlugin> pluginProxy = WTCPluginProxyFactory.create(TieInitOTBillExtPlugin.class,
                "kd.sdk.wtc.wtes.business.tie.init.bill.TieInitOTBillExtPlugin");
        // The same eventArgs carries state across both plugin phases: query fields before the
        // load, loaded data after it.
        OnBuildOTListQueryEventArgs eventArgs = new OnBuildOTListQueryEventArgs(queryProperty);
        if (pluginProxy.hasPlugin()) {
            pluginProxy.invokeReplace(extPlugin -> extPlugin.onBuildExtQueryProperties(eventArgs));
            Set<String> extQueryProperties = eventArgs.getExtQueryProperties();
            LOG.info("queryOTListByQFilterAndExtScene: extQueryProperties={}", extQueryProperties);
            if (WTCCollections.isNotEmpty(extQueryProperties)) {
                // Merging through a Set drops duplicates and blank names but loses the original
                // field order; the field string is rebuilt from the set.
                Set<String> queryProperties = Arrays.stream(queryProperty.split(",")).map(String::trim)
                        .collect(Collectors.toSet());
                queryProperties.addAll(extQueryProperties.stream().filter(WTCStringUtils::isNotEmpty)
                        .map(String::trim).collect(Collectors.toSet()));
                queryProperty = String.join(",", queryProperties);
            }
        }

        // Extension fields already in the field list are removed first so no field is requested
        // twice.
        List<String> extendedFields = extrExtendedField(AttFileScheduleConfig.OTP.getKey(), null);
        if (WTCCollections.isNotEmpty(extendedFields)) {
            extendedFields.removeAll(Arrays.asList(queryProperty.split(",")));
            queryProperty = queryProperty + "," + String.join(",", extendedFields);
        }
        // 加载加班单基础信息
        DynamicObject[] scentryWorkBills = workServiceHelper.load(queryProperty, qFilters);

        //调用插件逻辑到过滤数据行的插件，如果没有插件则原数据返回
        List<DynamicObject> filterDataList = Lists.newArrayList(scentryWorkBills);
        // The size before filtering is used only in the log line.
        int beforeSize = filterDataList.size();
        if (pluginProxy.hasPlugin()) {
            // The plugin receives the loaded list and may replace it; a null result becomes an
            // empty list below.
            eventArgs.setDataList(filterDataList);
            pluginProxy.invokeReplace(extPlugin -> extPlugin.onBuildListData(eventArgs));
            filterDataList = eventArgs.getDataList();
            LOG.info("queryOTListByQFilterAndExtScene: onBuildListData, beforeSize={}, afterSize={}",
                    beforeSize, filterDataList != null ? filterDataList.size() : 0);
        }
        // Never returns null.
        return filterDataList != null ? filterDataList : Collections.emptyList();
    }

    /**
     * 出差申请单 获取单据
     * 支持二开扩展
     */
    private static List<DynamicObject> queryTPListByQFilterAndExtScene(QFilter[] qFilters) {
        // Same field building and plugin filtering as the overtime query, applied to travel bills.
        HRBaseServiceHelper travelServiceHelper = new HRBaseServiceHelper("wtam_busitripbill");
        // Entry fields include cancelstatus and the start and end dates that the travel query
        // filter tests.
        String queryProperty = "id,parent,employee,attfilebasef7,attfile,billno,billstatus,isnottrip" +
                ",entryentity.entryparentid,entryentity.cancelstatus" +
                ",entryentity.busitriptype,entryentity.traveltool,entryentity.from,entryentity.to," +
                "entryentity.enclosuremode,entryentity.triptime,entryentity.efftctime,entryentity.unit," +
                "entryentity.owndate,entryentity.startdate,entryentity.enddate,entryentity.startmethod" +
                ",entryentity.endmethod,entryentity.strapplytime,entryentity.tripresontex";

        // 调用扩展插件解析扩展字段
        WTCPluginProxy<TieInitTPBillExtPlugin> pluginProxy = WTCPluginProxyFactory.create(TieInitTPBillExtPlugin.class,
                "kd.sdk.wtc.wtes.business.tie.init.bill.TieInitTPBillExtPlugin");
        // One eventArgs instance is shared by the field phase and the data phase.
        OnBuildTPListQueryEventArgs eventArgs = new OnBuildTPListQueryEventArgs(queryProperty);
        if (pluginProxy.hasPlugin()) {
            pluginProxy.invokeReplace(extPlugin -> extPlugin.onBuildExtQueryProperties(eventArgs));
            Set<String> extQueryProperties = eventArgs.getExtQueryProperties();
            LOG.info("queryTPListByQFilterAndExtScene: extQueryProperties={}", extQueryProperties);
            if (WTCCollections.isNotEmpty(extQueryProperties)) {
                Set<String> queryProperties = Arrays.stream(queryProperty.split(",")).map(String::trim)
                        .collect(Collectors.toSet());
                queryProperties.addAll(extQueryProperties.stream().filter(WTCStringUtils::isNotEmpty)
                        .map(String::trim).collect(Collectors.toSet()));
                queryProperty = String.join(",", queryProperties);
            }
        }

        // ISV extension fields for travel are gathered under the TP key, with entry fields
        // prefixed "entryentity.".
        List<String> extendedFields = extrExtendedField(AttFileScheduleConfig.TP.getKey(), null);
        if (WTCCollections.isNotEmpty(extendedFields)) {
            extendedFields.removeAll(Arrays.asList(queryProperty.split(",")));
            queryProperty = queryProperty + "," + String.join(",", extendedFields);
        }
        DynamicObject[] travelBillSplits = travelServiceHelper.load(queryProperty, qFilters);

        //调用插件逻辑到过滤扫描到的数据行的插件，如果没有插件则原数据返回
        List<DynamicObject> filterDataList = Lists.newArrayList(travelBillSplits);
        int beforeSize = filterDataList.size();
        // The plugin may drop or replace loaded travel bills before they reach the converter.
        if (pluginProxy.hasPlugin()) {
            eventArgs.setDataList(filterDataList);
            pluginProxy.invokeReplace(extPlugin -> extPlugin.onBuildListData(eventArgs));
            filterDataList = eventArgs.getDataList();
            LOG.info("queryTPListByQFilterAndExtScene: onBuildListData, beforeSize={}, afterSize={}",
                    beforeSize, filterDataList != null ? filterDataList.size() : 0);
        }
        // Never returns null.
        return filterDataList != null ? filterDataList : Collections.emptyList();
    }

    /**
     * 请假单 获取单据
     * 支持二开扩展
     */
    private static List<DynamicObject> queryVAListByQFilterAndExtScene(QFilter[] qFilters) {
        // Leave field list. Extension fields and plugin filtering follow the same pattern as the
        // other two queries; specialvatype is included because getVaBillInfo reads it to pick
        // entries for detail loading.
        String queryProperty = "parentid,employee.id,billno,billstatus,attfilebasef7.id,attfile.id" +
                ",entryentity.specialvatype,entryentity.entrystartdate" +
                ",entryentity.entryenddate,entryentity.owndate,entryentity.entrystartmethod" +
                ",entryentity.entryendmethod,entryentity.specialvamethod,entryentity.specialextjson" +
                ",entryentity.storageto,entryentity.entryvacationtype,entryentity.specialvatype" +
                ",entryentity.isdisposable,entryentity.entryunit,entryentity.entryvatimehour" +
                ",entryentity.cancelstatus";

        // 调用扩展插件解析扩展字段
        WTCPluginProxy<VaBillInitExtPlugin> pluginProxy = WTCPluginProxyFactory.create(VaBillInitExtPlugin.class,
                "kd.sdk.wtc.wtes.business.tie.init.bill.VaBillInitExtPlugin");
        // One eventArgs instance is shared by the field phase and the data phase.
        OnBuildVAListQueryEventArgs eventArgs = new OnBuildVAListQueryEventArgs(queryProperty);
        if (pluginProxy.hasPlugin()) {
            pluginProxy.invokeReplace(extPlugin -> extPlugin.onBuildExtQueryProperties(eventArgs));
            Set<String> extQueryProperties = eventArgs.getExtQueryProperties();
            LOG.info("queryVAListByQFilterAndExtScene: extQueryProperties={}", extQueryProperties);
            if (WTCCollections.isNotEmpty(extQueryProperties)) {
                Set<String> queryProperties = Arrays.stream(queryProperty.split(",")).map(String::trim)
                        .collect(Collectors.toSet());
                queryProperties.addAll(extQueryProperties.stream().filter(WTCStringUtils::isNotEmpty)
                        .map(String::trim).collect(Collectors.toSet()));
                queryProperty = String.join(",", queryProperties);
            }
        }

        // ISV extension fields for leave are gathered under the VP key, with entry fields prefixed
        // "entryentity.".
        List<String> extendedFields = extrExtendedField(AttFileScheduleConfig.VP.getKey(), null);
        if (WTCCollections.isNotEmpty(extendedFields)) {
            extendedFields.removeAll(Arrays.asList(queryProperty.split(",")));
            queryProperty = queryProperty + "," + String.join(",", extendedFields);
        }
        HRBaseServiceHelper vaServiceHelper = new HRBaseServiceHelper("wtabm_vaapply");
        DynamicObject[] query = vaServiceHelper.load(queryProperty, qFilters);

        //调用插件逻辑到过滤扫描到的数据行的插件，如果没有插件则原数据返回
        List<DynamicObject> filterDataList = Lists.newArrayList(query);
        int beforeSize = filterDataList.size();
        // The plugin can drop bills before getVaBillInfo inspects their entries.
        if (pluginProxy.hasPlugin()) {
            eventArgs.setDataList(filterDataList);
            pluginProxy.invokeReplace(extPlugin -> extPlugin.onBuildListData(eventArgs));
            filterDataList = eventArgs.getDataList();
            LOG.info("queryVAListByQFilterAndExtScene: onBuildListData, beforeSize={}, afterSize={}",
                    beforeSize, filterDataList != null ? filterDataList.size() : 0);
        }
        // Never returns null.
        return filterDataList != null ? filterDataList : Collections.emptyList();
    }
}
