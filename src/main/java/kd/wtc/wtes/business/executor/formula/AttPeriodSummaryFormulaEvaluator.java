/*
 * Produces attendance-period summary records by running the configured formulas for each personal
 * attendance period. sumBatch takes the incoming split models and gathers their detail records. It
 * keeps one main record per period id, repoints the details to it and indexes both. For each
 * requested period it resolves formula ids (file, then plan, then rule, then configs for this
 * step) and calls FormulaService with a context map reused across periods. dealResult turns each
 * period's sum results into a new main record with preallocated ids plus detail records, and
 * addResult merges them into a single returned model.
 */
package kd.wtc.wtes.business.executor.formula;

import java.time.LocalDate;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.common.util.DynamicObjectJsonSerializer;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.common.lang.WTCBizException;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.attperiod.AbstractAttPeriodSummary;
import kd.wtc.wtes.business.attperiod.AttPeriodSummaryRequest;
import kd.wtc.wtes.business.attperiod.AttPeriodSummaryService;
import kd.wtc.wtes.business.attperiod.chain.TieAttPeriodContext;
import kd.wtc.wtes.business.core.scheme.TieStepIdentity;
import kd.wtc.wtes.business.executor.rlotcal.PolicyResultHelp;
import kd.wtc.wtes.business.ext.utils.TiePeriodContextExtUtil;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.AttPeriodSpliteModel;
import kd.wtc.wtes.business.model.rlfm.FormulaConfigPackage;
import kd.wtc.wtes.business.model.rlfm.FormulaPlanPackage;
import kd.wtc.wtes.business.model.rlfm.FormulaRulePackage;
import kd.wtc.wtes.business.util.PeriodContextUtil;
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtp.business.formula.FormulaCalcUtils;
import kd.wtc.wtp.business.formula.adapt.FormulaService;
import kd.wtc.wtp.business.formula.adapt.provider.SceneEnum;
import kd.wtc.wtp.business.formula.adapt.result.WTCCalResultDetailVO;
import kd.wtc.wtp.business.formula.adapt.result.WTCCalResultVO;

/**
 * 结果公式运算器 <br>
 *
 */
public class AttPeriodSummaryFormulaEvaluator extends AbstractAttPeriodSummary implements AttPeriodSummaryService {
    private static final Log LOG = LogFactory.getLog(AttPeriodSummaryFormulaEvaluator.class);

    /**
     * The returned model holds only records built from formula results in this call, never the
     * incoming result models themselves.
     */
    @Override
    public AttPeriodSpliteModel sumBatch(TieAttPeriodContext tieAttPeriodContext, List<AttPeriodSummaryRequest> attPeriodSummaryRequestList,
                                         List<AttPeriodSpliteModel> result) {
        AttPeriodSpliteModel resultModel = new AttPeriodSpliteModel(new DynamicObjectCollection(), new DynamicObjectCollection());
        // With no requests, an empty model is returned before any copying or lookups.
        if (WTCCollections.isEmpty(attPeriodSummaryRequestList)) {
            return resultModel;
        }
        List<DynamicObject> detailDynamicObjectList = Lists.newArrayListWithExpectedSize(16);
        // 这里复制一份数据
        result = PeriodContextUtil.copyAttPeriodSpliteModelList(result);
        // detailDynamicObjectList starts empty and is passed in to be filled from the models in
        // result; every later step reads from this list.
        PeriodContextUtil.dealDetailDynamicObjectList(result, detailDynamicObjectList);

        if (LOG.isDebugEnabled()) {
            LOG.debug("sumBatch detailDynamicObjectList:{}", (Object) detailDynamicObjectList.stream().map(DynamicObjectJsonSerializer::convertDynamicObjectToJson).collect(Collectors.toList()));
        }
        List<DynamicObject> mainDynamicObjectList = PeriodContextUtil.getMainDysByDetail(detailDynamicObjectList, result);
        // Leaves one main record per attperattperiodid and points the details of the dropped mains
        // at it. As a result, each list in attPeriodId2MainListMap holds a single record.
        mainDynamicObjectList = getMainDynamicObjectList(mainDynamicObjectList, detailDynamicObjectList);
        Map<String, Object> initParams = tieAttPeriodContext.getInitParams();
        Map<String, List<DynamicObject>> attPeriodId2MainListMap = mainDynamicObjectList.stream().collect(Collectors.groupingBy(dy -> dy.getString("attperattperiodid"), Collectors.toList()));
        if (LOG.isDebugEnabled()) {
            LOG.debug("mainDynamicObjectList size={}", mainDynamicObjectList.size());
            for (DynamicObject dynamicObject : mainDynamicObjectList) {
                LOG.debug("attperattperiodid={},attmianid={}", dynamicObject.getString("attperattperiodid"), dynamicObject.getLong("id"));
            }
        }
        // Grouping by attmain is done after the repointing, so looking up the kept main's id
        // returns the details of all mains that shared that period.
        Map<Long, List<DynamicObject>> detail2ListMap = detailDynamicObjectList.stream().collect(Collectors.groupingBy(detailDy -> detailDy.getLong("attmain"), Collectors.toList()));
        FormulaService formulaService = tieAttPeriodContext.getFormulaService();
        // The same map is reused for every period. The per-period keys below are overwritten on
        // each pass, so a formula only sees the current period. detailList is null when the
        // period's main has no details.
        Map<String, Object> contextMap = Maps.newHashMapWithExpectedSize(4);
        contextMap.put("initParams", initParams);
        contextMap.put("tieAttPeriodContext", tieAttPeriodContext);
        contextMap.put("tieAttPeriodContextExt", TiePeriodContextExtUtil.getTieAttPeriodContextExt(tieAttPeriodContext));
        for (AttPeriodSummaryRequest request : attPeriodSummaryRequestList) {
            for (PerAttPeriod perAttPeriod : request.getPerAttPeriods()) {
                String perAttPeriodId = perAttPeriod.getId();
                List<DynamicObject> mainList = attPeriodId2MainListMap.get(perAttPeriodId);
                // A period with no main record among the incoming models produces no output and is
                // skipped with a warning.
                if (CollectionUtils.isEmpty(mainList)) {
                    LOG.warn("AttPeriodSummaryFormulaEvaluator_mainList is Empty");
                    continue;
                }
                // Only the first main is read; after getMainDynamicObjectList there is exactly one
                // per period.
                DynamicObject attmainDy = mainList.get(0);
                long attMainId = attmainDy.getLong("id");
                contextMap.put("mainList", mainList);
                contextMap.put("detailList", detail2ListMap.get(attMainId));
                contextMap.put("perAttPeriod", perAttPeriod);
                contextMap.put("perAttPeriodId", perAttPeriodId);
                contextMap.put("perAttPeriodPrimaryId", perAttPeriod.getPrimaryId());
                contextMap.put("sceneCode", SceneEnum.ATTTOTAL.getCode());
                // An empty id list means no plan, rule or config matched, and the period is
                // skipped silently.
                List<Long> formulaIdList = getFormulaIdList(tieAttPeriodContext, perAttPeriod, formulaService);
                if (CollectionUtils.isEmpty(formulaIdList)) {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("sumBatch AttPeriodSummaryFormulaEvaluator formulaIdList is empty,perAttPeriodId={}", perAttPeriodId);
                    }
                    continue;
                }
                Map<String, WTCCalResultDetailVO> calResultDetailVOMap;
                try {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("sumBatch formulaService invokeFormula perAttPeriodId={}", perAttPeriodId);
                    }
                    // The formula runs for the period's file bo id as of the personal period end
                    // date. Any exception is rethrown as WTCBizException with a localized message,
                    // which stops the whole batch, not just this period.
                    calResultDetailVOMap = formulaService.invokeFormula(formulaIdList, contextMap, perAttPeriod.getFileBoId(), WTCDateUtils.toLocalDate(perAttPeriod.getPerAttEndDate()));
                } catch (Exception ex) {
                    LOG.warn("AttPeriodSummaryFormulaEvaluator.sumBatch error ", ex);
                    String message = ResManager.loadKDString("公式运算异常:{0}", "AttPeriodSummaryFormulaEvaluator_0", "wtc-wtes-business", ex.getMessage());
                    throw new WTCBizException(ex, message);
                }
                Map<Long, Set<Long>> formulaId2UsedAttItemIdMap = formulaService.getUsedAttItemId(formulaIdList);
                Map<Long, Long> resultAttItemId2FormulaIdMap = formulaService.getResultAttItemId2FormulaIdMap(formulaIdList);
                Date attPeriodEndDate = perAttPeriod.getAttPeriodEndDate();
                // The chain date comes from the attendance period end date, not the personal end
                // date used above. It selects the item spec version in genDetailAttTotalData.
                LocalDate chainDate = WTCDateUtils.toLocalDate(attPeriodEndDate);
                AttPeriodSpliteModel attPeriodSpliteModel =
                    dealResult(calResultDetailVOMap, tieAttPeriodContext, perAttPeriodId, chainDate, formulaId2UsedAttItemIdMap, resultAttItemId2FormulaIdMap);
                // Appends this period's new mains and details to the shared resultModel.
                addResult(resultModel, attPeriodSpliteModel);
            }
        }
        return resultModel;
    }

    /**
     * Mutates and returns the collections of resultModel itself; attPeriodSpliteModel is only
     * read.
     */
    private AttPeriodSpliteModel addResult(AttPeriodSpliteModel resultModel, AttPeriodSpliteModel attPeriodSpliteModel) {
        DynamicObjectCollection mainDynamicObjects = resultModel.getMainDynamicObjects();
        mainDynamicObjects.addAll(attPeriodSpliteModel.getMainDynamicObjects());
        DynamicObjectCollection detailDynamicObjects = resultModel.getDetailDynamicObjects();
        detailDynamicObjects.addAll(attPeriodSpliteModel.getDetailDynamicObjects());
        return resultModel;
    }

    /**
     * Builds the records for one period: at most one main record keyed by perAttPeriodId, and one
     * detail per usable sum result.
     */
    private AttPeriodSpliteModel dealResult(Map<String, WTCCalResultDetailVO> calResultDetailVOMap, TieAttPeriodContext tieAttPeriodContext, String perAttPeriodId,
                                            LocalDate chainDate, Map<Long, Set<Long>> formulaId2UsedAttItemIdMap, Map<Long, Long> resultAttItemId2FormulaIdMap) {
        // A single failed entry aborts everything with that entry's error message, even if the
        // other entries succeeded.
        Optional<WTCCalResultDetailVO> calResultDetailOp = calResultDetailVOMap.values().stream().filter(aa -> !aa.isSuccess()).findFirst();
        if (calResultDetailOp.isPresent()) {
            WTCCalResultDetailVO wtcCalResultDetailVO = calResultDetailOp.get();
            String message = ResManager.loadKDString("公式运算异常:{0}", "AttPeriodSummaryFormulaEvaluator_0", "wtc-wtes-business", wtcCalResultDetailVO.getErrorMsg());
            LOG.warn("AttPeriodSummaryFormulaEvaluator_cal_error,{}", message);
            throw new WTCBizException(message);
        }
        DynamicObjectCollection mainDynamicObjects = new DynamicObjectCollection();
        DynamicObjectCollection detailDynamicObjects = new DynamicObjectCollection();
        Map<String, PerAttPeriod> perPeriodMap = tieAttPeriodContext.getPerAttPeriodIdMap();
        Map<String, Long> mainPerattperiodIdMap = Maps.newHashMapWithExpectedSize(16);
        // Flattens the sum results of every entry into one list, skipping entries whose
        // sumResultMap is null or empty.
        List<WTCCalResultVO> resultVOS =
            calResultDetailVOMap.values().stream().map(WTCCalResultDetailVO::getSumResultMap).filter(WTCCollections::isNotEmpty).flatMap(sumResultMap -> sumResultMap.values().stream())
                .collect(Collectors.toList());
        // With no results, no ids are generated and an empty model is returned.
        if (WTCCollections.isEmpty(resultVOS)) {
            return new AttPeriodSpliteModel(mainDynamicObjects, detailDynamicObjects);
        }
        // One id is reserved for each result value so the array can never run short.
        // perAttPeriodId is fixed for the whole call, so at most one id is taken, at index 0.
        long[] genLongIds = DB.genLongIds("wtte_atttotalbase", resultVOS.size());
        MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType("wtte_atttotalbase");
        int num = 0;
        for (WTCCalResultVO value : resultVOS) {
            // Values with a null result and codes that are not attendance-item codes are skipped
            // before any main record is created, so a period with only such values yields no main.
            if (value.getCalResultValue() == null) {
                continue;
            }
            String uniqueCode = value.getUniqueCode();
            if (!FormulaCalcUtils.isAttItemCode(uniqueCode)) {
                continue;
            }
            // The period is looked up again in the context map. If it is absent, every value is
            // skipped and nothing is produced.
            PerAttPeriod perAttPeriod = perPeriodMap.get(perAttPeriodId);
            if (perAttPeriod == null) {
                LOG.warn("AttPeriodSummaryFormulaEvaluator_not_find_perAttPeriod_{}",perAttPeriodId);
                continue;
            }
            // The main record is created lazily on the first usable value. If the attendance file
            // is not found, that value is skipped and the lookup is retried on the next one.
            if (null == mainPerattperiodIdMap.get(perAttPeriodId)) {
                AttFileModel attFile = tieAttPeriodContext.getAttFileModelById(perAttPeriod.getEmployeeId(), perAttPeriod.getFileId());
                if (attFile == null) {
                    LOG.warn("AttPeriodSummaryServiceImpl_not_find_attFileId={}", perAttPeriod.getFileId());
                    continue;
                }
                DynamicObject baseAttTotalDy = PeriodContextUtil.getBaseAttTotalData(tieAttPeriodContext, perAttPeriod, attFile, mainEntityType);
                long id = genLongIds[num];
                baseAttTotalDy.set("id", id);
                mainDynamicObjects.add(baseAttTotalDy);
                mainPerattperiodIdMap.put(perAttPeriodId, id);
                num++;
            }
            // Every detail in this period links to the same main id taken from
            // mainPerattperiodIdMap. A null return (item type "1") adds no detail, but the main
            // record is still kept.
            DynamicObject detailAttTotalDy = genDetailAttTotalData(mainPerattperiodIdMap.get(perAttPeriodId), value, perAttPeriod, tieAttPeriodContext, chainDate);
            if (detailAttTotalDy != null) {
                detailDynamicObjects.add(detailAttTotalDy);
            }
        }
        return new AttPeriodSpliteModel(mainDynamicObjects, detailDynamicObjects);
    }

    /**
     * Builds one wtte_atttotaldetail record linked to attMainId from a single formula result.
     */
    private DynamicObject genDetailAttTotalData(Object attMainId, WTCCalResultVO calResultVO, PerAttPeriod perAttPeriod, TieAttPeriodContext tieAttPeriodContext,
                                                LocalDate chainDate) {
        DynamicObject resDyn = BusinessDataServiceHelper.newDynamicObject("wtte_atttotaldetail");
        resDyn.set("attmain", attMainId);
        // The calculated value is stored as it is under valuelong, with no unit conversion here.
        resDyn.set("valuelong", calResultVO.getCalResultValue());
        // The attendance period id is stored here, not the personal period id used as the key in
        // dealResult.
        resDyn.set("perattperiodid", perAttPeriod.getAttPeriodId());
        String uniqueCode = calResultVO.getUniqueCode();
        Long attItemBoId = FormulaCalcUtils.getAttItemBoIdByCode(uniqueCode);
        AttItemSpecData attItemSpecData = tieAttPeriodContext.getAttItemSpecData();
        // The item bid is parsed from the unique code, and the spec version effective on chainDate
        // is chosen.
        AttItemSpec attItem = attItemSpecData.getByBidAndDate(attItemBoId, chainDate);
        // If no spec matches, the detail is still returned, carrying only attmain, valuelong and
        // perattperiodid.
        if (attItem != null) {
            String itemType = attItem.getItemType();
            // Results for items of type "1" produce no detail record at all.
            if ("1".equals(itemType)) {
                return null;
            }
            // Original items are marked "0" and all others "1". Both the item bid and the version
            // id are stored.
            resDyn.set("attitemtype", attItem.isOriginalItem() ? "0" : "1");
            resDyn.set("attitemid", attItem.getBid());
            resDyn.set("attitemvid", attItem.getId());
        }
        return resDyn;

    }

    /**
     * Collapses main records that share an attperattperiodid. For example, mains with ids 10 and
     * 11 for period P become just 10, and details with attmain 11 are rewritten to attmain 10. The
     * detail objects are changed in place.
     */
    private List<DynamicObject> getMainDynamicObjectList(List<DynamicObject> mainDynamicObjectList, List<DynamicObject> detailDynamicObjectList) {
        Map<String, List<DynamicObject>> mainMap = mainDynamicObjectList.stream().collect(Collectors.groupingBy(ob -> ob.getString("attperattperiodid")));
        List<DynamicObject> mainDynamicObjects = Lists.newArrayListWithExpectedSize(16);
        for (Map.Entry<String, List<DynamicObject>> entry : mainMap.entrySet()) {
            String perPeriodId = entry.getKey();
            if (perPeriodId == null) {
                continue;
            }
            List<DynamicObject> dynamicObjectList = entry.getValue();
            List<Long> idList = dynamicObjectList.stream().map(ob -> ob.getLong("id")).collect(Collectors.toList());
            List<DynamicObject> filterDynamicObject = detailDynamicObjectList.stream().filter(ob -> idList.contains(ob.getLong("attmain"))).collect(Collectors.toList());
            // The first record in encounter order wins, so which id survives depends on the order
            // of mainDynamicObjectList.
            DynamicObject dynamicObject = dynamicObjectList.get(0);
            mainDynamicObjects.add(dynamicObject);
            for (DynamicObject detail : filterDynamicObject) {
                detail.set("attmain", dynamicObject.getLong("id"));
            }
        }
        return mainDynamicObjects;
    }

    /**
     * 获取匹配的公式id列表
     */
    public List<Long> getFormulaIdList(TieAttPeriodContext tieAttPeriodContext, PerAttPeriod perAttPeriod, FormulaService formulaService) {
        // One start date from getPeriodData drives the file lookup, the plan, the rule version and
        // the config match below.
        Map<String, Object> initParams = tieAttPeriodContext.getInitParams();
        Long personId = perAttPeriod.getEmployeeId();
        // 取起算日期
        LocalDate localDate = tieAttPeriodContext.getPeriodData(perAttPeriod);

        // The ATT_FILE entry of initParams must hold an AttFileCabinet. The cast fails on any
        // other type, and a missing entry surfaces as a null when the cabinet is used.
        AttFileCabinet attFileCabinet = (AttFileCabinet)initParams.get("ATT_FILE");

        // 1、获取方案
        AttFileModel attFileModel = attFileCabinet.getByAttPersonIdAndDate(personId, localDate);
        // The formula plan valid on the start date decides everything below. With no plan, no
        // formula runs for this period.
        FormulaPlanPackage formulaPlan = attFileModel.getAttFormulaPlanPackage(localDate);
        if (formulaPlan == null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("not find matched formula plan,attFileid={},localDate={}", attFileModel.getId(), localDate);
            }
            return Collections.emptyList();
        }
        // 2、获取规则
        FormulaRulePackage formulaRule = getFormulaRule(tieAttPeriodContext, formulaPlan, perAttPeriod, formulaService);
        // Without a matching rule, an empty list is returned and the caller skips the period.
        if (formulaRule == null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("not find matched formula rule,attFileid={},localDate={}", attFileModel.getId(), localDate);
            }
            return Collections.emptyList();
        }

        // Configs are matched to the current step's bo id and to the bo id of the scheme that owns
        // the step's phase, so other steps' formulas are excluded.
        TieStepIdentity tieStepIdentity = getTieStepIdentity();
        long stepId = tieStepIdentity.getBoId();
        long planId = tieStepIdentity.getPhaseIdentity().getSchemeIdentity().getBoId();
        List<FormulaConfigPackage> formulaConfigList = formulaRule.getConfigsByDateAndStepId(localDate, planId, stepId);
        if (CollectionUtils.isEmpty(formulaConfigList)) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("attsum not find matched formulaConfigList,localDate={},planId={},stepId={}", localDate, planId, stepId);
            }
            return Collections.emptyList();
        }
        // Returns the version ids of the matched configs; these are what invokeFormula and the
        // formula metadata calls receive.
        return formulaConfigList.stream().map(AbstractTimeSeqVersion::getId).collect(Collectors.toList());
    }

    /**
     * When the plan's setRuleWay equals "2" (ignoring case), the rule comes from
     * PolicyResultHelp's rule-engine lookup. Otherwise the plan's own rule version effective on
     * the period start date is used. Either path may return null.
     */
    private FormulaRulePackage getFormulaRule(TieAttPeriodContext tieAttPeriodContext, FormulaPlanPackage formulaPlan, PerAttPeriod perAttPeriod, FormulaService formulaService) {
        FormulaRulePackage formulaRule;
        if (HRStringUtils.equalsIgnoreCase("2", formulaPlan.getSetRuleWay())) {
            formulaRule = PolicyResultHelp.getFormulaRuleEngineRule(tieAttPeriodContext, formulaPlan, perAttPeriod);
        } else {
            formulaRule = (FormulaRulePackage) formulaPlan.getRule().getVersionByDate(tieAttPeriodContext.getPeriodData(perAttPeriod));
        }
        return formulaRule;
    }

}
