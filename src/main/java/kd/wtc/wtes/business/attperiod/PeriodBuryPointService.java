/*
 * Runs extension plugins once per-period attendance summaries exist, then folds the values the
 * plugins return back into summary data. Both public entry points regroup an
 * AttPeriodSpliteModel's main records by attperattperiodpk and its detail records by period and
 * attendance item id. They turn those details into PeriodAttItemInstanceExt inputs and hand them,
 * with the periods, to a plugin. The returned map is checked against the given periods and the
 * context's item specs. The summary-plugin path merges values into existing details and appends
 * new rows to the caller's model, while the evaluator path returns a separate model of new rows.
 */
package kd.wtc.wtes.business.attperiod;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.sdk.wtc.wtes.business.tie.exexutor.period.AfterDoEvaluateEventArgs;
import kd.sdk.wtc.wtes.business.tie.exexutor.period.AfterExecPerPeriodSummaryEventArgs;
import kd.sdk.wtc.wtes.business.tie.exexutor.period.TieAttPeriodEvaluatorExtPlugin;
import kd.sdk.wtc.wtes.business.tie.exexutor.period.TieExecPerPeriodSummaryExtPlugin;
import kd.sdk.wtc.wtes.business.tie.model.attitem.PeriodAttItemInstanceExt;
import kd.sdk.wtc.wtes.business.tie.model.perattperiod.PerAttPeriodExt;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.attperiod.chain.TieAttPeriodContext;
import kd.wtc.wtes.business.ext.model.attitem.AttItemSpecExtImpl;
import kd.wtc.wtes.business.ext.model.perattperiod.PerAttPeriodExtImpl;
import kd.wtc.wtes.business.ext.utils.TiePeriodContextExtUtil;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttPeriodSpliteModel;
import kd.wtc.wtes.business.util.PeriodContextUtil;

/**
 * Stateless apart from the logger, so one eagerly created instance, reached through getInstance,
 * serves every caller; the private constructor stops other instances.
 */
class PeriodBuryPointService {

    private static final Log LOG = LogFactory.getLog(PeriodBuryPointService.class);

    private static PeriodBuryPointService periodBuryPointService = new PeriodBuryPointService();

    private PeriodBuryPointService() {
    }

    public static PeriodBuryPointService getInstance() {
        return periodBuryPointService;
    }

    /**
     * Kept for older callers; the body is empty, so calling it leaves the model untouched and runs
     * no plugin.
     */
    @Deprecated
    public void dealPeriodBuryPoint(TieAttPeriodContext tieAttPeriodContext, AttPeriodSpliteModel attPeriodSpliteModel) {

    }

    /**
     * Summary-plugin path: the plugin's returned values are merged into the passed model itself,
     * so the caller's main and detail lists grow and existing detail values may change in place.
     */
    public void dealPeriodBuryPoint(TieAttPeriodContext tieAttPeriodContext, AttPeriodSpliteModel attPeriodSpliteModel, List<PerAttPeriod> periods) {
        // A null model returns before any plugin lookup is made.
        if (attPeriodSpliteModel == null) {
            return;
        }
        WTCPluginProxy<TieExecPerPeriodSummaryExtPlugin> wtcPluginProxy
                = WTCPluginProxyFactory.create(TieExecPerPeriodSummaryExtPlugin.class, TieExecPerPeriodSummaryExtPlugin.class.getName());
        // With no registered plugin the model is left exactly as it was.
        if (wtcPluginProxy.hasPlugin()) {
            wtcPluginProxy.invokeReplace(plugin -> {
                TieExecPerPeriodSummaryExtPlugin wtcPlugin = (TieExecPerPeriodSummaryExtPlugin) plugin;
                //每期的考勤项目明细
                Map<Long, Map<Long, DynamicObject>> detailAttitemMap = groupDetailByattPeriodAttitem(attPeriodSpliteModel);
                //每期
                Map<Long, List<DynamicObject>> mainMap = attPeriodSpliteModel.getMainDynamicObjects().stream().collect(Collectors.groupingBy(ob -> ob.getLong("attperattperiodpk")));
                // Built from the model before the plugin runs, so the plugin receives, per period,
                // one instance per attendance item carrying the item's current valuelong.
                Map<Long, List<PeriodAttItemInstanceExt>> tieAttPeriodItemInstanceExtMap = builtAttitemInfoInputMap(mainMap, detailAttitemMap, tieAttPeriodContext);
                if (LOG.isDebugEnabled()) {
                    LOG.debug("hrPlugin.class.name：{} doEvaluate inputParam：{}", wtcPlugin.getClass().getName(), tieAttPeriodItemInstanceExtMap);
                }
                AfterExecPerPeriodSummaryEventArgs args = new AfterExecPerPeriodSummaryEventArgs(TiePeriodContextExtUtil.getTieAttPeriodContextExt(tieAttPeriodContext), tieAttPeriodItemInstanceExtMap);
                // Each PerAttPeriod is wrapped so the plugin sees the periods this run covers; the
                // same list later bounds which period ids the plugin may return.
                List<PerAttPeriodExt> periodExt = periods.stream().map(PerAttPeriodExtImpl::new).collect(Collectors.toList());
                args.setPeriods(periodExt);
                wtcPlugin.afterExecPerPeriodSummary(args);
                // Keyed by per-person attendance period id; each list holds the values the plugin
                // wants added for that period.
                Map<Long, List<PeriodAttItemInstanceExt>> attitemInfoMap = args.getAttItemInfoMap();

                // A null or empty result from the plugin means nothing is merged or appended.
                if (WTCCollections.isEmpty(attitemInfoMap)) {
                    return;
                }
                if (LOG.isDebugEnabled()) {
                    LOG.debug("doEvaluate outParam：{}", attitemInfoMap);
                }
                // Throws on the first unknown period or item, before anything in the model is
                // touched.
                valiteParam(attitemInfoMap, tieAttPeriodContext, periods);
                AttPeriodSpliteModel buryAttPeriodSpliteModel = builtPeriodModel(tieAttPeriodContext, attitemInfoMap, mainMap, detailAttitemMap);
                // Only new rows are appended here; values for items that already had a detail were
                // added into those detail objects while the merge model was built.
                attPeriodSpliteModel.getMainDynamicObjects().addAll(buryAttPeriodSpliteModel.getMainDynamicObjects());
                attPeriodSpliteModel.getDetailDynamicObjects().addAll(buryAttPeriodSpliteModel.getDetailDynamicObjects());
            });
        }
    }


    /**
     * Kept for older callers; it ignores every argument and always returns an empty model.
     */
    @Deprecated
    public AttPeriodSpliteModel dealExtendPeriodBuryPoint(TieAttPeriodEvaluatorExtPlugin tieAttPeriodEvaluatorExtPlugin,
                                                          TieAttPeriodContext tieAttPeriodContext, AttPeriodSpliteModel attPeriodSpliteModel) {
        DynamicObjectCollection detailAttitemCollect = new DynamicObjectCollection();
        DynamicObjectCollection mainAttitemCollect = new DynamicObjectCollection();
        return new AttPeriodSpliteModel(mainAttitemCollect, detailAttitemCollect);
    }

    /**
     * Evaluator path: unlike dealPeriodBuryPoint, the passed model is never changed; the caller
     * gets a new model built only from what the plugin returns.
     */
    public AttPeriodSpliteModel dealExtendPeriodBuryPoint(TieAttPeriodEvaluatorExtPlugin tieAttPeriodEvaluatorExtPlugin,
                                                          TieAttPeriodContext tieAttPeriodContext, AttPeriodSpliteModel attPeriodSpliteModel, List<PerAttPeriod> periods) {
        DynamicObjectCollection detailAttitemCollect = new DynamicObjectCollection();
        DynamicObjectCollection mainAttitemCollect = new DynamicObjectCollection();
        //每期的考勤项目明细
        Map<Long, Map<Long, DynamicObject>> detailAttitemMap = groupDetailByattPeriodAttitem(attPeriodSpliteModel);
        //每期
        Map<Long, List<DynamicObject>> mainMap = attPeriodSpliteModel.getMainDynamicObjects().stream().collect(
                Collectors.groupingBy(ob -> ob.getLong("attperattperiodpk")));
        // The input map is built before the null-plugin check, so that work happens even when no
        // plugin is supplied.
        Map<Long, List<PeriodAttItemInstanceExt>> periodItemInstanceExtMap = builtAttitemInfoInputMap(mainMap, detailAttitemMap, tieAttPeriodContext);

        // Without a plugin the result is an empty model, not null, so callers can always read its
        // collections.
        if (tieAttPeriodEvaluatorExtPlugin == null) {
            return new AttPeriodSpliteModel(mainAttitemCollect, detailAttitemCollect);
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("tieAttPeriodEvaluatorExt doEvaluate inputParam：{}", periodItemInstanceExtMap);
        }
        AfterDoEvaluateEventArgs args = new AfterDoEvaluateEventArgs(TiePeriodContextExtUtil.getTieAttPeriodContextExt(tieAttPeriodContext), periodItemInstanceExtMap);
        List<PerAttPeriodExt> periodExt = periods.stream().map(PerAttPeriodExtImpl::new).collect(Collectors.toList());
        args.setPeriods(periodExt);
        tieAttPeriodEvaluatorExtPlugin.afterDoEvaluate(args);
        Map<Long, List<PeriodAttItemInstanceExt>> attitemInfoMap = args.getAttItemInfoMap();
        // A null or empty plugin result also yields an empty model.
        if (WTCCollections.isEmpty(attitemInfoMap)) {
            return new AttPeriodSpliteModel(mainAttitemCollect, detailAttitemCollect);
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("tieAttPeriodEvaluatorExt doEvaluate doputParam：{}", attitemInfoMap);
        }
        valiteParam(attitemInfoMap, tieAttPeriodContext, periods);
        // Builds fresh detail rows for every returned value rather than merging into existing
        // details.
        return builtPeriodLastPhaseModel(tieAttPeriodContext, attitemInfoMap, mainMap, detailAttitemMap);
    }

    /**
     * Merges plugin values per period: each period's values are summed per item, added onto an
     * existing detail when one exists, and otherwise turned into a new detail row; only new mains
     * and new details go into the returned model.
     */
    private AttPeriodSpliteModel builtPeriodModel(TieAttPeriodContext tieAttPeriodContext,
                                                  Map<Long, List<PeriodAttItemInstanceExt>> attitemInfoMap,
                                                  Map<Long, List<DynamicObject>> groupMainObject,
                                                  Map<Long, Map<Long, DynamicObject>> detailAttitemMap) {
        //key=perAttPeriodId
        List<PerAttPeriod> perAttPeriodList = tieAttPeriodContext.getPerAttPeriodList();
        // Duplicate primary ids keep the first period seen, so toMap never throws on a repeated
        // id.
        Map<Long, PerAttPeriod> perAttPeriodMap = perAttPeriodList.stream().collect(Collectors.toMap(
                PerAttPeriod::getPrimaryId, perAttPeriod1 -> perAttPeriod1, (oldValue, newValue) -> oldValue));
        DynamicObjectCollection detailAttitemCollect = new DynamicObjectCollection();
        DynamicObjectCollection mainAttitemCollect = new DynamicObjectCollection();
        // One id per returned period is enough, since each period creates at most one new main;
        // num advances only when a new main is made, so it never passes the array's end.
        long[] genLongIds = DB.genLongIds("wtte_atttotalbase", attitemInfoMap.size());
        int num = 0;
        MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType("wtte_atttotalbase");
        for (Map.Entry<Long, List<PeriodAttItemInstanceExt>> attitemEntry : attitemInfoMap.entrySet()) {
            Long attPerAttPeriodId = attitemEntry.getKey();
            DynamicObject main;
            List<DynamicObject> mainList = groupMainObject.get(attPerAttPeriodId);
            // A period with no existing main gets a new one from the context's att file; if no
            // file is found the period is skipped entirely.
            if (WTCCollections.isEmpty(mainList)) {
                PerAttPeriod perAttPeriod = perAttPeriodMap.get(attPerAttPeriodId);
                main = builtNewMainDyn(perAttPeriod, tieAttPeriodContext, mainEntityType);
                if (main == null) {
                    continue;
                }
                // The new main is added to the result before its details are built.
                main.set("id", genLongIds[num]);
                num++;
                mainAttitemCollect.add(main);
            } else {
                // When several mains share a period, the first one anchors any new details.
                main = mainList.get(0);
            }
            // Periods with no existing details in the model use an empty map, so every returned
            // value becomes a new detail row.
            Map<Long, DynamicObject> detailMap = detailAttitemMap.getOrDefault(attPerAttPeriodId, new HashMap<>());
            List<PeriodAttItemInstanceExt> attitemInfoList = attitemEntry.getValue();
            // Values are summed per attendance item bid; for example instances of item 5 with
            // values 2 and 3 give 5, and an existing detail holding 4 for item 5 ends at 9.
            Map<Long, BigDecimal> valueMap = Maps.newHashMapWithExpectedSize(16);
            for (PeriodAttItemInstanceExt attitemInfo : attitemInfoList) {
                Long attItemId = attitemInfo.getAttItemSpecExt().getBid();
                valueMap.put(attItemId, attitemInfo.getItemValue().add(valueMap.getOrDefault(attItemId, BigDecimal.ZERO)));
            }
            // New details are stamped with the main's perattperiodid, not with the map key.
            Long attPeriodId = main.getLong("perattperiodid");
            valueMap.forEach((attItemId1, value) -> {
                DynamicObject detail = detailMap.get(attItemId1);
                // No detail for this item yet, so a new row is made from the context's spec for
                // this item and period.
                if (detail == null) {
                    AttItemSpec attItemSpec = tieAttPeriodContext.getAttItemSpec(attItemId1, attPerAttPeriodId);
                    DynamicObject newDetail = attitemInfoTranToDeatilDyn(value, main, attPeriodId, attItemSpec);
                    detailAttitemCollect.add(newDetail);
                } else {
                    // Existing detail objects belong to the caller's model, so this updates that
                    // model directly.
                    detail.set("valuelong", value.add(detail.getBigDecimal("valuelong")));
                }
            });
        }
        return new AttPeriodSpliteModel(mainAttitemCollect, detailAttitemCollect);
    }

    /**
     * Same grouping and summing as builtPeriodModel, but every summed item becomes a new detail
     * row and nothing existing is modified.
     */
    private AttPeriodSpliteModel builtPeriodLastPhaseModel(TieAttPeriodContext tieAttPeriodContext,
                                                           Map<Long, List<PeriodAttItemInstanceExt>> attitemInfoMap,
                                                           Map<Long, List<DynamicObject>> groupMainObject,
                                                           Map<Long, Map<Long, DynamicObject>> detailAttitemMap) {
        //key=perAttPeriodId
        DynamicObjectCollection mainDynamicObjects = new DynamicObjectCollection();
        DynamicObjectCollection detailDynamicObjects = new DynamicObjectCollection();
        long[] genLongIds = DB.genLongIds("wtte_atttotalbase", attitemInfoMap.size());
        int num = 0;
        MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType("wtte_atttotalbase");
        for (Map.Entry<Long, List<PeriodAttItemInstanceExt>> attitemEntry : attitemInfoMap.entrySet()) {
            Long attPerAttPeriodId = attitemEntry.getKey();
            DynamicObject main;
            List<DynamicObject> mainList = groupMainObject.get(attPerAttPeriodId);
            if (WTCCollections.isEmpty(mainList)) {
                // The period is looked up directly in the context by primary id rather than
                // through a prebuilt map.
                PerAttPeriod perAttPeriod = tieAttPeriodContext.getPerAttPeriodByPrimaryId(attPerAttPeriodId);
                main = builtNewMainDyn(perAttPeriod, tieAttPeriodContext, mainEntityType);
                if (main == null) {
                    continue;
                }
                // Ids are consumed only for newly built mains, in the same way as in
                // builtPeriodModel.
                main.set("id", genLongIds[num]);
                num++;
            } else {
                main = mainList.get(0);
            }
            List<PeriodAttItemInstanceExt> attitemInfoList = attitemEntry.getValue();
            Map<Long, BigDecimal> valueMap = Maps.newHashMapWithExpectedSize(16);
            for (PeriodAttItemInstanceExt attitemInfo : attitemInfoList) {
                Long attItemId = attitemInfo.getAttItemSpecExt().getBid();
                valueMap.put(attItemId, attitemInfo.getItemValue().add(valueMap.getOrDefault(attItemId, BigDecimal.ZERO)));
            }
            Long attPeriodId = main.getLong("perattperiodid");
            // The main is added once per period that returns at least one item.
            if (!valueMap.isEmpty()) {
                mainDynamicObjects.add(main);
            }
            valueMap.forEach((attItemId1, value) -> {
                AttItemSpec attItemSpec = tieAttPeriodContext.getAttItemSpec(attItemId1, attPerAttPeriodId);
                DynamicObject newDetail = attitemInfoTranToDeatilDyn(value, main, attPeriodId, attItemSpec);
                detailDynamicObjects.add(newDetail);
            });
        }
        return new AttPeriodSpliteModel(mainDynamicObjects, detailDynamicObjects);
    }

    /**
     * Groups item specs under each period whose date range overlaps the spec's effective range; a
     * spec valid from the 10th to the 20th falls under a period running from the 15th to the 31st,
     * since its start is on or before the period end and its end is on or after the period start.
     */
    private Map<Long, List<AttItemSpec>> groupAttitemByPerAttPeriodId(Map<Long, PerAttPeriod> perAttPeriodMap, Map<Long, AttItemSpec> attitemMap) {
        Map<Long, List<AttItemSpec>> groupAttitemMap = Maps.newHashMapWithExpectedSize(16);
        for (Map.Entry<Long, PerAttPeriod> entry : perAttPeriodMap.entrySet()) {
            PerAttPeriod perAttPeriod = entry.getValue();
            if (perAttPeriod == null) {
                continue;
            }
            // Every non-null period gets a list, even when no spec overlaps it.
            List<AttItemSpec> attItemSpecList = groupAttitemMap.computeIfAbsent(perAttPeriod.getPrimaryId(), key -> new ArrayList<>());
            LocalDate perAttBeginDate = WTCDateUtils.toLocalDate(perAttPeriod.getPerAttBeginDate());
            LocalDate perAttEndDate = WTCDateUtils.toLocalDate(perAttPeriod.getPerAttEndDate());
            attitemMap.forEach((vid, attItemSpec) -> {
                // Both bounds are inclusive, so a spec ending on the period's first day still
                // counts.
                if (attItemSpec.getTimeSeqInfo().getBsed().compareTo(perAttEndDate) <= 0
                        && attItemSpec.getTimeSeqInfo().getBlsed().compareTo(perAttBeginDate) >= 0) {
                    attItemSpecList.add(attItemSpec);
                }
            });
        }
        return groupAttitemMap;
    }


    /**
     * Checks the plugin output: every period key must be among the passed periods and every item
     * bid must resolve to a spec for that period, else a localized KDBizException stops the run.
     */
    private void valiteParam(Map<Long, List<PeriodAttItemInstanceExt>> attitemInfoMap, TieAttPeriodContext tieAttPeriodContext, List<PerAttPeriod> periods) {
        // Membership is taken from the periods argument, not from the context's full period list.
        Set<Long> periodIdSet = periods.stream().map(PerAttPeriod::getPrimaryId).collect(Collectors.toSet());
        for (Map.Entry<Long, List<PeriodAttItemInstanceExt>> attitemEntry : attitemInfoMap.entrySet()) {
            Long attPerAttPeriodId = attitemEntry.getKey();
            if (!periodIdSet.contains(attPerAttPeriodId)) {
                throw new KDBizException(ResManager.loadKDString("人员考勤期间{0}不存在!", "PeriodBuryPointContextUtil_01",
                        "wtc-wtes-formplugin", attPerAttPeriodId));
            }
            List<PeriodAttItemInstanceExt> attitemInfoList = attitemEntry.getValue();
            for (PeriodAttItemInstanceExt attitemInfo : attitemInfoList) {
                // The spec is looked up per period, so an item known for one period can still fail
                // for another.
                AttItemSpec attItemSpec = tieAttPeriodContext.getAttItemSpec(attitemInfo.getAttItemSpecExt().getBid(), attPerAttPeriodId);
                if (attItemSpec == null) {
                    throw new KDBizException(ResManager.loadKDString("考勤项目{0}不存在!", "PeriodBuryPointContextUtil_03",
                            "wtc-wtes-formplugin", attitemInfo.getAttItemSpecExt().getBid()));
                }
            }
        }
    }

    /**
     * Converts grouped details into plugin input: for each period that has a main, every detail
     * becomes an instance pairing its item spec with its valuelong.
     */
    private Map<Long, List<PeriodAttItemInstanceExt>> builtAttitemInfoInputMap(Map<Long, List<DynamicObject>> mainMap, Map<Long, Map<Long, DynamicObject>> detailAttitemMap,
                                                                               TieAttPeriodContext tieAttPeriodContext) {
        Map<Long, List<PeriodAttItemInstanceExt>> periodAttItemInstanceExtMap = Maps.newHashMapWithExpectedSize(16);
        for (Map.Entry<Long, List<DynamicObject>> entry : mainMap.entrySet()) {
            Long attPerAttPeriodId = entry.getKey();
            Map<Long, DynamicObject> detailMap = detailAttitemMap.get(attPerAttPeriodId);
            // Periods whose mains have no details get no entry, so the plugin never sees an empty
            // list.
            if (WTCCollections.isEmpty(detailMap)) {
                continue;
            }
            List<PeriodAttItemInstanceExt> tieAttPeriodItemInstanceExtList = periodAttItemInstanceExtMap.computeIfAbsent(attPerAttPeriodId, key -> new ArrayList<>());
            detailMap.forEach((attItemId, detail) -> {
                // The spec is looked up by item bid and period; a missing spec is wrapped as it
                // is, since no check happens at this step.
                tieAttPeriodItemInstanceExtList.add(new PeriodAttItemInstanceExt(new AttItemSpecExtImpl(tieAttPeriodContext.getAttItemSpec(attItemId,
                        attPerAttPeriodId)), detail.getBigDecimal("valuelong")));
            });
        }
        return periodAttItemInstanceExtMap;
    }

    //每期下面的考勤总览明细
    private Map<Long, Map<Long, DynamicObject>> groupDetailByattPeriodAttitem(AttPeriodSpliteModel attPeriodSpliteModel) {
        // Builds period id to (attendance item id to detail) by linking details to mains through
        // attmain and mains to periods through attperattperiodpk.
        List<DynamicObject> mainDynamicObjects = attPeriodSpliteModel.getMainDynamicObjects();
        List<DynamicObject> detailDynamicObjects = attPeriodSpliteModel.getDetailDynamicObjects();
        // Details are grouped by the id of the main they belong to, so each main's details can be
        // fetched in one lookup.
        Map<Long, List<DynamicObject>> detailMainMap = detailDynamicObjects.stream()
                .collect(Collectors.groupingBy(ob -> ob.getLong("attmain")));
        Map<Long, List<DynamicObject>> mainMap = mainDynamicObjects.stream()
                .collect(Collectors.groupingBy(ob -> ob.getLong("attperattperiodpk")));
        Map<Long, Map<Long, DynamicObject>> detailAttitemMap = Maps.newHashMapWithExpectedSize(16);
        mainMap.forEach((attperattPeriodId, entry) -> {
            // The inner map is created before any details are read, so a period whose mains have
            // no details maps to an empty map rather than being absent.
            Map<Long, DynamicObject> detailAttitemValueMap = detailAttitemMap.computeIfAbsent(attperattPeriodId, key -> new HashMap<>());
            for (DynamicObject dynamicObject : entry) {
                Long id = dynamicObject.getLong("id");
                List<DynamicObject> details = detailMainMap.get(id);
                if (WTCCollections.isEmpty(details)) {
                    continue;
                }
                for (DynamicObject detail : details) {
                    // If two mains of one period each hold a detail for the same item, the later
                    // one replaces the earlier, leaving one detail per item.
                    detailAttitemValueMap.put(detail.getLong("attitemid"), detail);
                }
            }
        });
        return detailAttitemMap;
    }

    /**
     * Creates an unsaved wtte_atttotaldetail row tied to the given main; the item's bid goes into
     * attitemid and the spec's own id into attitemvid.
     */
    private DynamicObject attitemInfoTranToDeatilDyn(BigDecimal attitemValue, DynamicObject main, Long attPeriodId,
                                                     AttItemSpec attItemSpec) {
        DynamicObject detail = BusinessDataServiceHelper.newDynamicObject("wtte_atttotaldetail");
        // Only the main's id is stored, so a new main must already have its generated id set
        // before this is called.
        detail.set("attmain", main.getLong("id"));
        detail.set("valuelong", attitemValue);
        detail.set("perattperiodid", attPeriodId);
        detail.set("attitemtype", attItemSpec.getItemType());
        detail.set("attitemid", attItemSpec.getBid());
        detail.set("attitemvid", attItemSpec.getId());
        return detail;
    }


    /**
     * Builds an unsaved summary main for a period, or returns null when the context has no att
     * file for it; callers skip the period on null.
     */
    private DynamicObject builtNewMainDyn(PerAttPeriod perAttPeriod, TieAttPeriodContext tieAttPeriodContext, MainEntityType mainEntityType) {
        AttFileModel attFile = tieAttPeriodContext.getAttFileByPerAttPeriodId(perAttPeriod.getPrimaryId());
        // The missing file is only logged at debug level, so a skipped period leaves no trace at
        // normal log levels.
        if (attFile == null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("attFileMap_not_find_attFileId={}", perAttPeriod.getFileId());
            }
            return null;
        }
        // The main's fields come from the context, the period and its att file through
        // PeriodContextUtil, using the metadata type loaded once per build.
        return PeriodContextUtil.getBaseAttTotalData(tieAttPeriodContext, perAttPeriod, attFile, mainEntityType);
    }

}
