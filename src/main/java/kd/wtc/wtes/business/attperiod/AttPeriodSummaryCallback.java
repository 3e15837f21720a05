/*
 * Runs the period-summary phase of an attendance calculation once the engine finishes, then saves
 * the results and removes stale summary data. completedCallback wraps the event in a
 * TieAttPeriodContext, runs invokeSummary, and only then calls clearSummaryItem with the context's
 * person-to-date map, which dealResult may have updated. The summary groups the context's periods
 * by attendance file and runs the scheme's steps for each period through AttPeriodSummaryService
 * evaluators. It merges the step output into main and detail DynamicObjects plus history copies,
 * cleans the stored data and saves the new rows, optionally in one transaction. Extension plugins
 * are called before and after the main save, and history rows are saved only when a system
 * parameter is on.
 */
package kd.wtc.wtes.business.attperiod;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtes.business.tie.exexutor.period.TieAttPeriodEvaluatorExtPlugin;
import kd.sdk.wtc.wtes.business.tie.persistent.period.AfterSaveAllPerPeriodDataResultEventArgs;
import kd.sdk.wtc.wtes.business.tie.persistent.period.BeforeSavePerPeriodDataResultEventArgs;
import kd.sdk.wtc.wtes.business.tie.persistent.period.TieSaveAllAttPeriodDataExtPlugin;
import kd.sdk.wtc.wtes.business.tie.persistent.period.TieSavePerPeriodDataExtPlugin;
import kd.sdk.wtc.wtes.business.tie.persistent.utils.TieDataResultExt;
import kd.sdk.wtc.wtes.business.tie.persistent.utils.TieDataResultRelExt;
import kd.sdk.wtc.wtes.business.tie.persistent.utils.TieDataResultUtils;
import kd.wtc.wtbs.business.accountplan.AccountPlanBuryPointUtil;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.report.TieReportKDStrings;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.business.task.trace.Span;
import kd.wtc.wtbs.business.task.trace.TaskTracer;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.attperiod.chain.TieAttPeriodContext;
import kd.wtc.wtes.business.core.TieEngineErrorCodes;
import kd.wtc.wtes.business.core.TieException;
import kd.wtc.wtes.business.core.TieStatus;
import kd.wtc.wtes.business.core.chain.TiePointer;
import kd.wtc.wtes.business.core.engine.TieEngineCallbackEvent;
import kd.wtc.wtes.business.core.scheme.DecisionConfig;
import kd.wtc.wtes.business.core.scheme.TiePhaseConfig;
import kd.wtc.wtes.business.core.scheme.TiePhaseIdentity;
import kd.wtc.wtes.business.core.scheme.TieScheme;
import kd.wtc.wtes.business.core.scheme.TieSchemeIdentity;
import kd.wtc.wtes.business.core.scheme.TieStepConfig;
import kd.wtc.wtes.business.core.scheme.TieStepIdentity;
import kd.wtc.wtes.business.ext.utils.TiePeriodContextExtUtil;
import kd.wtc.wtes.business.model.AccountPlanData;
import kd.wtc.wtes.business.model.AttPeriodEntity;
import kd.wtc.wtes.business.model.AttPeriodSpliteModel;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordAdjust;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordTrimResult;
import kd.wtc.wtes.business.service.ICalFinishAfterProcessService;
import kd.wtc.wtes.business.service.IDataPackageStoreService;
import kd.wtc.wtes.business.service.impl.AttPeriodSumServiceImpl;
import kd.wtc.wtes.business.util.AttRecordTrimUtil;
import kd.wtc.wtes.business.util.PeriodContextUtil;
import kd.wtc.wtes.business.util.WtesHRBaseTimeWatchUtil;
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtes.common.util.WtesTheadTruck;

/**
 * description:汇总补偿回调方法
 */
public class AttPeriodSummaryCallback implements ICalFinishAfterProcessService {
    /**
     * Shared logger; most messages are debug-level and guarded by isDebugEnabled so their
     * arguments are only built when debug output is on.
     */
    private static final Log LOG = LogFactory.getLog(AttPeriodSummaryCallback.class);

    /**
     * Helpers for each persisted entity, built once per class; the first argument of create is a
     * label made from this class name, and the second is the entity that is read, saved or
     * deleted. This one handles the period-summary main table that clearSummaryItem deletes from
     * and savePeriodTotal writes to.
     */
    private static HRBaseServiceHelper attPeriodSummaryService =
        WtesHRBaseTimeWatchUtil.create(AttPeriodSummaryCallback.class.getName() + "."
            + "wtte_atttotalbase", "wtte_atttotalbase");

    /**
     * Detail rows of the period summary; their attmain field holds the id of the owning main row,
     * which is how clearSummaryItem deletes them and how savePeriodTotal links them.
     */
    private static HRBaseServiceHelper attPeriodDetailSummaryService =
        WtesHRBaseTimeWatchUtil.create(AttPeriodSummaryCallback.class.getName() + "."
            + "wtte_attrecorddetail", "wtte_atttotaldetail");
    /**
     * History copy of the main table, written only by saveHisPeriodTotal when the history
     * parameter is on.
     */
    private static HRBaseServiceHelper attPeriodSummaryHisService =
        WtesHRBaseTimeWatchUtil.create(AttPeriodSummaryCallback.class.getName() + "."
            + "wtte_attrecordbasehis", "wtte_atttotalbasehis");

    /**
     * History copy of the detail table; its rows point at history main ids assigned in
     * builtAttPeriodEntity.
     */
    private static HRBaseServiceHelper attPeriodDetailHisSummaryService =
        WtesHRBaseTimeWatchUtil.create(AttPeriodSummaryCallback.class.getName() + "."
            + "wtte_atttotaldetailhis", "wtte_atttotaldetailhis");


    /**
     * Segment-adjustment (trim) rows: saveAttRecordTrimResult writes them, and clearSummaryItem
     * deletes them by attendance-file id and period begin date.
     */
    private static HRBaseServiceHelper periodMoveDetailService =
        WtesHRBaseTimeWatchUtil.create(AttPeriodSummaryCallback.class.getName() + "."
            + "wtte_periodmovedetail", "wtte_periodmovedetail");


    /**
     * 累计明细的实体类型
     */
    public static MainEntityType adjustRecord = MetadataServiceHelper.getDataEntityType("wtte_periodmovedetail");


    /**
     * 汇总补偿的回调方法
     *
     * @param callbackEvent 异步回调事件
     */
    @Override
    public void completedCallback(TieEngineCallbackEvent callbackEvent) {
        // The version is only read here for the debug message; invokeSummary takes its own version
        // from the context.
        String version = callbackEvent.getRequest().getVersion();
        if (LOG.isDebugEnabled()) {
            LOG.debug("AttPeriodSummaryCallback_begin_version_{}", version);
        }
        TieAttPeriodContext tieAttPeriodContext = new TieAttPeriodContext(callbackEvent);
        invokeSummary(tieAttPeriodContext);
        // 清空项
        clearSummaryItem(tieAttPeriodContext.getDeathNameList(), callbackEvent);
    }

    /**
     * 清空不完整的汇总数据.
     * <p>失效人员没有最后操作日期时，使用核算主体的起始日期作为删除起点。</p>
     *
     * @param deathNameList 已经失效的人员档案id与失效日期Map
     * @param callbackEvent 异步回调事件
     */
    protected void clearSummaryItem(Map<Long, Date> deathNameList, TieEngineCallbackEvent callbackEvent) {
        // Builds one delete filter for summary rows and one for adjustment rows. Each person in
        // deathNameList gets a start date: the mapped value, or their subject's start date when
        // that value is null. Persons left with no date are skipped. Rows whose period begins on
        // or after that date are removed.
        List<AttSubject> attSubjects = callbackEvent.getEngine().getAttSubjects();
        if (LOG.isDebugEnabled()) {
            LOG.debug("before clear SummaryItem: attSubjects.size={}, deathNameList.size()={}", attSubjects.size(), deathNameList.size());
        }

        // person id to subject start date; a later subject for the same person overwrites an
        // earlier one, and the value may be null when the subject has no start date.
        Map<Long, Date> person2BeginDateMap = new HashMap<>(16);
        for (AttSubject attSubject : attSubjects) {
            long attPersonId = attSubject.getAttPersonId();
            LocalDate beginTieDate = attSubject.getStartDate();
            Date subjectStartDate = WTCDateUtils.toDate(beginTieDate);
            if (LOG.isDebugEnabled() && subjectStartDate == null) {
                LOG.debug("before clear SummaryItem: find subject[{}] not exist startDate", attSubject);
            }
            person2BeginDateMap.put(attPersonId, subjectStartDate);
        }

        // Groups persons by their start date so one filter clause covers everyone sharing a date.
        // Example: persons 1 and 2 at date A and person 3 at date B give two keys, A to [1, 2] and
        // B to [3].
        Map<Date, List<Long>> reserveMap = new HashMap<>(deathNameList.size());
        for (Map.Entry<Long, Date> entry : deathNameList.entrySet()) {
            Long attPersonId = entry.getKey();
            Date lastOperateDate = entry.getValue();
            if (lastOperateDate == null) {
                lastOperateDate = person2BeginDateMap.get(attPersonId);
                if (LOG.isDebugEnabled()) {
                    LOG.debug("before clear SummaryItem: find subject[{}] not exist lastOperateDate, now use subjectStartDate[{}] replace it.",
                            attPersonId, lastOperateDate);
                }
            }
            // Still null means neither a last-operate date nor a subject start date exists, so the
            // person is never cleared.
            if (lastOperateDate == null) {
                continue;
            }
            List<Long> sameDatePersonIdList = reserveMap.computeIfAbsent(lastOperateDate, (key) -> new ArrayList<>(16));
            sameDatePersonIdList.add(attPersonId);
        }

        // Nothing to delete; returning here keeps the later null checks from being the only guard
        // and avoids any query.
        if (reserveMap.isEmpty()) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("before clear SummaryItem: not exist any person need clear SummaryItem");
            }
            return;
        }

        QFilter deleteCondition = null;
        QFilter deleteAdjust = null;
        // Each date group adds an OR branch to both filters. For the example above, the summary
        // filter becomes (perperiodbegindate >= A and employeeid in [1, 2]) or (perperiodbegindate
        // >= B and employeeid = 3).
        for (Map.Entry<Date, List<Long>> entry : reserveMap.entrySet()) {
            Date lastOperateDate = entry.getKey();
            List<Long> personIdList = entry.getValue();
            // 初始化删除条件
            deleteCondition = setDeleteCondition(personIdList, deleteCondition, lastOperateDate, "employeeid",
                    "perperiodbegindate", null);
            // Adjustment rows are keyed by attendance file rather than person, so the group's
            // person ids are mapped to the file ids of their subjects first.
            List<Long> attFileBoIds = getAttFileBoidByPersonId(attSubjects, personIdList);
            deleteAdjust = setDeleteCondition(attFileBoIds, deleteAdjust, lastOperateDate, "attfilebase",
                    "attperiodid.begindate", "revisionhisid.datastatus");
        }

        if (deleteCondition != null) {
            // Main ids are queried first because detail rows are deleted through their attmain
            // link to these ids, not by person or date.
            DynamicObject[] dynArr = attPeriodSummaryService.query("id", deleteCondition.toArray());
            Object[] pkValue = Arrays.stream(dynArr).map(DataEntityBase::getPkValue).toArray();
            // An empty match skips both deletes, so no detail delete is issued with an empty id
            // list.
            if (pkValue.length != 0) {
                attPeriodSummaryService.delete(pkValue);
                attPeriodDetailSummaryService.deleteByFilter(new QFilter[]{new QFilter("attmain", "in", pkValue)});
                if (LOG.isDebugEnabled()) {
                    LOG.debug("clear SummaryItem success, delete range:{}", Arrays.asList(pkValue));
                }
            }
        }
        // The adjustment filter also requires revisionhisid.datastatus = "1", added by
        // setDeleteCondition because a status key is passed for this filter only.
        if (deleteAdjust != null) {
            // 删除累计明细项
            periodMoveDetailService.deleteByFilter(new QFilter[]{deleteAdjust});
        }
    }

    /**
     * 根据 PersonId 获取 AttFileBoId 集合
     *
     * @param attSubjects 核算主体集合
     * @param personIdList 考勤人员id集合
     * @return 对应 personIdList 的 AttFileBoId 集合
     */
    private List<Long> getAttFileBoidByPersonId(List<AttSubject> attSubjects, List<Long> personIdList) {
        // For every subject whose person is in the list, adds all of its attendance-file ids. A
        // person with several subjects contributes each subject's files, and the result can hold
        // repeats. An empty person list yields an empty result.
        List<Long> attFileBoIds = Lists.newArrayListWithExpectedSize(16);
        for (AttSubject attSubject : attSubjects) {
            if (personIdList.contains(attSubject.getAttPersonId())) {
                List<Long> addBoIdList = attSubject.getAttFileBos().stream().map(AttSubject.AttFileBo::getAttFileBoid).collect(Collectors.toList());
                attFileBoIds.addAll(addBoIdList);
            }
        }
        return attFileBoIds;
    }


    /**
     * 设置汇总删除条件
     *
     * @param personIdList       人员档案id集合
     * @param deleteCondition    删除条件
     * @param lastOperateDate    最后操作日期
     * @param personKey          人员id字段
     * @param perperiodBegindate 期间开始日期字段
     * @param dataStatusKey      生效状态字段
     * @return 设置过的删除条件
     */
    protected QFilter setDeleteCondition(List<Long> personIdList, QFilter deleteCondition, Date lastOperateDate, String personKey, String perperiodBegindate, String dataStatusKey) {
        // Builds "period begin >= date and person matches", using "=" for a single id and "in" for
        // more. It adds a status = "1" clause only when a status key is given. When
        // deleteCondition already exists, the new clause is OR-ed into it in place and that same
        // object is returned, so the caller's accumulated filter grows across calls.
        QFilter tmp = new QFilter(perperiodBegindate, ">=", lastOperateDate);
        if (personIdList.size() == 1) {
            tmp.and(personKey, "=", personIdList.get(0));
        } else {
            tmp.and(personKey, "in", personIdList);
        }

        if (!HRStringUtils.isEmpty(dataStatusKey)) {
            tmp.and(dataStatusKey, "=", "1");
        }

        if (deleteCondition != null) {
            deleteCondition.or(tmp);
            return deleteCondition;
        }
        return tmp;
    }

    /**
     * invoke summary
     *
     * @param tieAttPeriodContext AttPeriodContext
     */
    protected void invokeSummary(TieAttPeriodContext tieAttPeriodContext) {
        // A null or empty period list ends the run with a warning: no summary, no clean and no
        // save happen. completedCallback still calls clearSummaryItem afterwards.
        String version = tieAttPeriodContext.getVersion();
        List<PerAttPeriod> realPerAttPeriod = tieAttPeriodContext.getRealPerAttPeriod();
        if (WTCCollections.isEmpty(realPerAttPeriod)) {
            LOG.warn("AttPeriodSummaryCallback_Period_is_null,version={},subTaskId={}",
                    version, tieAttPeriodContext.getRequest().getSubTaskId());
            return;
        }
        doRun(tieAttPeriodContext);
    }

    /**
     * Splits the work per attendance file, collects every period's AttPeriodEntity into one list,
     * and persists that list once in dealResult. A failing file is isolated by executeAttFile and
     * does not stop the others.
     */
    private void doRun(TieAttPeriodContext tieAttPeriodContext) {
        List<PerAttPeriod> realPerAttPeriod = tieAttPeriodContext.getRealPerAttPeriod();
        Map<Long, List<PerAttPeriod>> attFileToPeriodMap =
                realPerAttPeriod.stream().collect(Collectors.groupingBy(PerAttPeriod::getFileBoId));

        List<AttPeriodEntity> result = Lists.newArrayListWithExpectedSize(16);
        for (Map.Entry<Long, List<PerAttPeriod>> attFileEntry : attFileToPeriodMap.entrySet()) {
            executeAttFile(tieAttPeriodContext, result, attFileEntry.getKey(), attFileEntry.getValue());
        }
        dealResult(tieAttPeriodContext.getVersion(), result, tieAttPeriodContext);
    }

    /**
     * Runs every period of one attendance file, appending each non-null entity to the shared
     * result list. Any exception stops the remaining periods of this file only. Periods already
     * added stay in the result, and a FAIL task detail is recorded with the exception message.
     */
    private void executeAttFile(TieAttPeriodContext tieAttPeriodContext, List<AttPeriodEntity> result,
            Long attFileBoId, List<PerAttPeriod> periodList) {
        try {
            if (WTCCollections.isEmpty(periodList)) {
                LOG.warn("AttPeriodSummaryCallback_doRun_Period_is_null,attFileBoId{}", attFileBoId);
                return;
            }

            for (PerAttPeriod perAttPeriod : periodList) {
                AttPeriodEntity attPeriodEntity = executePeriod(perAttPeriod, tieAttPeriodContext);
                // 方案中没有期间汇总阶段时无结果
                if (attPeriodEntity != null) {
                    result.add(attPeriodEntity);
                }
            }
        } catch (Exception e) {
            LOG.warn("AttPeriodSummaryCallback_doRun_error,attFileBoId{}", attFileBoId, e);
            // 记录该档案的失败明细
            WTCCalTaskDetailEntity detail = new WTCCalTaskDetailEntity();
            detail.setSubTaskId(tieAttPeriodContext.getRequest().getSubTaskId());
            // The employee id comes from the first period; the list is known to be non-empty here
            // because the empty case returned before any period ran.
            detail.setEmployeeId(periodList.get(0).getEmployeeId());
            detail.setAttFileBoId(attFileBoId);
            detail.setTaskDetailState(WTCTaskDetailStatus.FAIL);
            detail.setExInfo(e.getMessage());
            tieAttPeriodContext.getTieEngineExporter().periodErrorLine(detail);
        }
    }

    /**
     * 合并方案
     *
     * @param schemeMap 原始方案对应的时间段
     * @return 合并后的方案对应的时间段
     */
    @Deprecated
    protected Map<SchemeWrapper, List<AttPeriodSummaryRequest>> mergeScheme(
        Map<SchemeWrapper, List<AttPeriodSummaryRequest>> schemeMap) {
        return Collections.emptyMap();
    }

    /**
     * 判断两个方案是否等价
     *
     * @param schemeWrapper 方案1
     * @param wrapper       方案2
     * @return 是否等价
     */
    protected boolean compareSchemeWrapper(SchemeWrapper schemeWrapper, SchemeWrapper wrapper) {
        return true;
    }

    /**
     * 汇总方法
     *
     * @param schemeWrapper 方案实体
     * @param attPeriodSummaryRequestList 汇总数据
     * @param tieAttPeriodContext AttPeriodContext
     * @return 汇总结果
     */
    @Deprecated
    protected AttPeriodEntity summaryByScheme(SchemeWrapper schemeWrapper,
        List<AttPeriodSummaryRequest> attPeriodSummaryRequestList, TieAttPeriodContext tieAttPeriodContext)
            throws TieException {
        return new AttPeriodEntity(null, null, null, null);
    }

    /**
     * 汇总方法
     *
     * @param perAttPeriod 计算期间
     * @param context TieAttPeriodContext
     * @return 汇总结果
     */
    protected AttPeriodEntity executePeriod(PerAttPeriod perAttPeriod, TieAttPeriodContext context)
        throws TieException {
        // 1、获取方案
        AccountPlanData planData = context.getAccountPlanData();
        // The period end date, converted in the request's time zone, picks which scheme version
        // applies, and it also filters each phase's steps below.
        LocalDate localDate = WTCDateUtils.toLocalDate(perAttPeriod.getPerAttEndDate(), context.getRequest().getZoneId());
        TieScheme scheme = planData.getTieSchemeByTotalAndDate(localDate);

        List<TiePhaseConfig> phaseProperties = scheme.getPhaseProperties();
        // Finds the index of the phase numbered PHASE_PRRIOD_SUM; a scheme without it yields null,
        // which executeAttFile treats as no result for this period.
        Integer index = phaseProperties.stream().filter(ob -> ob.getNumber().equals("PHASE_PRRIOD_SUM")).map(
            TiePhaseConfig::getIndex).findFirst().orElse(null);
        if (index == null) {
            return null;
        }

        List<DecisionConfig> decisionConfigList = scheme.getPhaseDecisions();
        // 2、取出期间汇总阶段及其之后的所有阶段.
        List<TiePhaseConfig> phase_period_sum = phaseProperties.stream().filter(ob -> ob.getIndex() >= index)
            .collect(Collectors.toList());
        List<AttPeriodSpliteModel> result = Lists.newArrayListWithExpectedSize(16);
        Tuple<Boolean, TieStatus> tuple = null;
        int phaseIndex = 0;
        // tuple and phaseTiePointer carry the outcome of the last executed step into the next
        // phase's decision, so the decision for a phase depends on what the previous phase
        // produced.
        TiePointer phaseTiePointer = null;
        TieSchemeIdentity schemeIdentity =
            new TieSchemeIdentity(scheme.getId(), scheme.getBid(), scheme.getNumber(), 0L, null);
        for (TiePhaseConfig phaseProperty : phase_period_sum) {
            // 3. 先查找符合日期的step，再做决策.
            List<TieStepConfig> stepConfigs = phaseProperty.getStepConfigsByDate(localDate);
            // A phase with no steps valid on the date still advances phaseIndex, so the index
            // passed to the decision logic counts every phase from the summary phase on.
            if (CollectionUtils.isEmpty(stepConfigs)) {
                phaseIndex++;
                continue;
            }
            // 4.分析决策,判断是否continue
            phaseTiePointer = PeriodContextUtil.getPhaseTiePointer(tuple, phaseTiePointer, phaseIndex, decisionConfigList);
            // When the decision says not to continue, all remaining phases are skipped and the
            // results gathered so far are still built into the entity below.
            if (!PeriodContextUtil.isContinue(tuple, phaseTiePointer)) {
                // 直接跳出阶段
                break;
            }
            TiePhaseIdentity phaseIdentity =
                new TiePhaseIdentity(phaseProperty.getNumber(), schemeIdentity, phaseProperty.getIndex(),
                    phaseProperty.getSaveFlag(), phaseProperty.getResult(), phaseProperty.getId());
            int stepIndex = 0;
            for (TieStepConfig stepConfig : stepConfigs) {
                // Null step configs are skipped without advancing stepIndex.
                if (stepConfig == null) {
                    continue;
                }
                AttPeriodSummaryService evaluator;
                // The step whose number matches the account-plan point step is served by an
                // extension-plugin bean wrapped in a proxy; every other step gets its evaluator
                // bean through createEvaluator, which subclasses can override.
                if (WTCStringUtils.equals(stepConfig.getNumber(), AccountPlanBuryPointUtil.getPointStepNum(false))) {
                    TieAttPeriodEvaluatorExtPlugin attPeriodEvaluatorExt =
                            (TieAttPeriodEvaluatorExtPlugin) WTCAppContextHelper.getBean(stepConfig.getEvaluatorName(), TieAttPeriodEvaluatorExtPlugin.class);
                    evaluator = new TieAttPeriodEvaluatorExtProxy(attPeriodEvaluatorExt);
                } else {
                    evaluator = this.createEvaluator(stepConfig);
                }

                TieStepIdentity stepIdentity =
                    new TieStepIdentity(stepConfig.getId(), stepConfig.getBid(), stepConfig.getNumber(),
                        phaseIdentity, stepConfig.getStepEntryId(), stepConfig.getTieUnitType());
                evaluator.setTieStepIdentity(stepIdentity);
                // Each step receives a fresh request holding only this period. The accumulated
                // result list is passed along, so later steps can see earlier steps' output.
                List<AttPeriodSummaryRequest> requests = buildAttPeriodSummaryRequestList(perAttPeriod);
                AttPeriodSpliteModel attPeriodSpliteModel = doExecute(evaluator, requests, context, result);
                // A null model means the step produced nothing; it is skipped without a decision,
                // and stepIndex is not advanced.
                if (attPeriodSpliteModel == null) {
                    continue;
                }

                TieStatus tieStatus = attPeriodSpliteModel.getResultStatus();
                TiePointer stepTiePointer =
                    PeriodContextUtil.getDecision(stepIndex, phaseProperty.getExecutorDecision(), tieStatus);
                // dealDecision merges the step's model into result according to the decision
                // pointer and returns whether to continue. A false key aborts the period with a
                // TieException naming the step, which executeAttFile turns into a FAIL detail for
                // the whole file.
                tuple = PeriodContextUtil.dealDecision(stepTiePointer, result, attPeriodSpliteModel, phaseProperty);
                Boolean continueTuple = tuple.getKey();
                if (!continueTuple) {
                    String errorMsg = ResManager.loadKDString("{0}该步骤未产生结果。","AttPeriodSummaryCallback_0",
                            "wtc-wtes-business",new Object[]{stepConfig.getName()});
                    throw new TieException(TieEngineErrorCodes.getChainExecutorErr(), errorMsg);
                }
                stepIndex++;
            }
            phaseIndex++;
        }

        // 5、构建DynamicObject
        List<DynamicObject> detailDynamicObjectList = Lists.newArrayListWithExpectedSize(16);
        // 合并重复项
        PeriodContextUtil.dealDetailDynamicObjectList(result, detailDynamicObjectList);
        // Main rows are derived from the merged details and then reduced to one main row per
        // period by getMainDynamicObjectList before history copies and trim results are attached.
        List<DynamicObject> mainDynamicObjectList = PeriodContextUtil.getMainDysByDetail(detailDynamicObjectList, result);
        mainDynamicObjectList = getMainDynamicObjectList(mainDynamicObjectList, detailDynamicObjectList);

        AttPeriodEntity attPeriodEntity = builtAttPeriodEntity(mainDynamicObjectList, detailDynamicObjectList);
        setAttRecordTrimResultList(attPeriodEntity, result);
        return attPeriodEntity;
    }

    /**
     * 组装原对象
     *
     * @param perAttPeriod 期间
     * @return List<AttPeriodSummaryRequest>
     */
    private List<AttPeriodSummaryRequest> buildAttPeriodSummaryRequestList(PerAttPeriod perAttPeriod) {
        // Wraps the single period in one request inside a one-element list, the shape the
        // evaluators' sumBatch expects.
        AttPeriodSummaryRequest summaryRequest = new AttPeriodSummaryRequest();
        summaryRequest.setPerAttPeriods(Lists.newArrayList(perAttPeriod));
        return Lists.newArrayList(summaryRequest);
    }

    /**
     * Keeps one main row per period id and repoints the details of the dropped rows to it.
     * Example: mains with ids 10 and 11 both carry period P; only 10 is kept, and every detail
     * whose attmain is 10 or 11 is set to 10. The detail objects are changed in place, so the
     * caller's detail list reflects the new links.
     */
    private List<DynamicObject> getMainDynamicObjectList(List<DynamicObject> mainDynamicObjectList, List<DynamicObject> detailDynamicObjectList) {
        // 按计算期间ID分组
        Map<String, List<DynamicObject>> mainMap = mainDynamicObjectList.stream().collect(
                Collectors.groupingBy(ob -> ob.getString("attperattperiodid")));
        List<DynamicObject> mainDynamicObjects = Lists.newArrayListWithExpectedSize(16);
        for (Map.Entry<String, List<DynamicObject>> entry : mainMap.entrySet()) {
            String perPeriodId = entry.getKey();
            if (perPeriodId == null) {
                continue;
            }
            List<DynamicObject> dynamicObjectList = entry.getValue();
            // 每个计算期间只保留第一条主表数据，明细挂到该主表上
            List<Long> idList = dynamicObjectList.stream().map(item -> item.getLong("id")).collect(Collectors.toList());
            List<DynamicObject> filterDynamicObject = detailDynamicObjectList.stream()
                    .filter(item -> idList.contains(item.getLong("attmain")))
                    .collect(Collectors.toList());
            DynamicObject dynamicObject = dynamicObjectList.get(0);
            mainDynamicObjects.add(dynamicObject);
            for (DynamicObject detail : filterDynamicObject) {
                detail.set("attmain", dynamicObject.getLong("id"));
            }
        }
        return mainDynamicObjects;
    }

    /**
     * 特别关注,原则上不要try狭义异常,向上抛，统一中断.
     *
     * @param evaluator ICalCalculator
     * @param attPeriodSummaryRequestList requestList
     * @param tieAttPeriodContext 期间上下文
     * @param result 已有的计算结果
     * @return 计算结果
     */
    protected AttPeriodSpliteModel doExecute(AttPeriodSummaryService evaluator,
            List<AttPeriodSummaryRequest> attPeriodSummaryRequestList, TieAttPeriodContext tieAttPeriodContext,
            List<AttPeriodSpliteModel> result) throws TieException {
        // Any failure inside the evaluator is logged and rethrown as a TieException whose message
        // starts with the current trace id, so the caller sees one exception type for all step
        // errors.
        try {
            AttPeriodSpliteModel attPeriodSpliteModel =
                evaluator.sumBatch(tieAttPeriodContext, attPeriodSummaryRequestList, result);
            return attPeriodSpliteModel;
        } catch (Exception e) {
            LOG.warn("attPeriodSummaryCallback_doExecute_error", e);
            throw new TieException(e, TieEngineErrorCodes.getPeriodExecutorErr(),
                WtesTheadTruck.getTraceId() + "," + e.getMessage());
        }
    }

    /**
     * 设置迟到等分段调整的数据结果集
     *
     * @param attPeriodEntity 处理完后的对象
     * @param result          期间汇总计算结果
     */
    protected void setAttRecordTrimResultList(AttPeriodEntity attPeriodEntity, List<AttPeriodSpliteModel> result) {
        // Collects the trim results of every step model, skipping null or empty lists, and stores
        // them on the entity; an empty result list leaves the entity with an empty, non-null list.
        List<AttRecordTrimResult> attRecordTrimResultList = Lists.newArrayListWithExpectedSize(16);
        result.forEach(key -> {
            List<AttRecordTrimResult> keyAttRecordTrimResultList = key.getAttRecordTrimResultList();
            if (!CollectionUtils.isEmpty(keyAttRecordTrimResultList)) {
                attRecordTrimResultList.addAll(key.getAttRecordTrimResultList());
            }

        });
        attPeriodEntity.setAttRecordTrimResultList(attRecordTrimResultList);
    }


    /**
     * 构造数据
     *
     * @param mainDynamicObjectList 主表数据
     * @param detailDynamicObjectList 明细数据
     * @return 补偿结果
     */
    protected AttPeriodEntity builtAttPeriodEntity(List<DynamicObject> mainDynamicObjectList,
            List<DynamicObject> detailDynamicObjectList) {
        //主表转为历史表
        List<DynamicObject> mainHisDynamicObjectList = Lists.newArrayListWithExpectedSize(mainDynamicObjectList.size());
        // Creates a history copy of each main row with a fresh id from one batch of generated ids,
        // and records old main id to history id. Detail copies then use that map to point their
        // attmain at the history main. Example: main 10 gets history id 900, and its details'
        // history copies get attmain 900.
        Map<Long, Long> map = Maps.newHashMapWithExpectedSize(mainDynamicObjectList.size());
        long[] longIds = DB.genLongIds("wtte_atttotalbasehis", mainDynamicObjectList.size());
        int num = 0;
        for (DynamicObject mainDynamicObject : mainDynamicObjectList) {
            DynamicObject baseAttTotalHisDy =
                    BusinessDataServiceHelper.newDynamicObject("wtte_atttotalbasehis");
            HRDynamicObjectUtils.copy(mainDynamicObject, baseAttTotalHisDy);
            long id = longIds[num];
            baseAttTotalHisDy.set("id", id);
            map.put(mainDynamicObject.getLong("id"), id);
            mainHisDynamicObjectList.add(baseAttTotalHisDy);
            ++num;
        }


        //明细转为历史表
        List<DynamicObject> detailHisDynamicObjectList = Lists.newArrayListWithExpectedSize(detailDynamicObjectList.size());
        for (DynamicObject detailDynamicObject : detailDynamicObjectList) {
            Long attmainId = detailDynamicObject.getLong("attmain");
            Long attmainHisId = map.get(attmainId);
            DynamicObject deatilAttTotalHisDy = BusinessDataServiceHelper
                    .newDynamicObject("wtte_atttotaldetailhis");


            HRDynamicObjectUtils.copy(detailDynamicObject, deatilAttTotalHisDy);


            deatilAttTotalHisDy.set("attmain", attmainHisId);
            detailHisDynamicObjectList.add(deatilAttTotalHisDy);
        }
        return new AttPeriodEntity(mainDynamicObjectList, mainHisDynamicObjectList, detailDynamicObjectList, detailHisDynamicObjectList);
    }

    /**
     * Guards addAll so null or empty lists from an entity add nothing.
     */
    private void addAll(DynamicObjectCollection dynamicObjects, List<DynamicObject> addDynamicObjects) {
        if (CollectionUtils.isNotEmpty(addDynamicObjects)) {
            dynamicObjects.addAll(addDynamicObjects);
        }
    }


    /**
     * 生产结果
     *
     * @param version 批量出结果
     */
    protected void dealResult(String version, List<AttPeriodEntity> result, TieAttPeriodContext tieAttPeriodContext) {
        // Merges all periods' main, detail and history rows and trim results into single
        // collections so each table is written in one batch per run.
        Map<Long, Date> deathNameList = tieAttPeriodContext.getDeathNameList();
        DynamicObjectCollection mainDynamicObjects = new DynamicObjectCollection();
        DynamicObjectCollection mainHisDynamicObjects = new DynamicObjectCollection();
        DynamicObjectCollection detailDynamicObjects = new DynamicObjectCollection();
        DynamicObjectCollection detailHisDynamicObjects = new DynamicObjectCollection();
        List<AttRecordTrimResult> attRecordTrimResultList = Lists.newArrayListWithExpectedSize(16);
        for (AttPeriodEntity attPeriodEntity : result) {
            addAll(mainDynamicObjects, attPeriodEntity.getMainDynamicObjects());
            addAll(detailDynamicObjects, attPeriodEntity.getDetailDynamicObjects());
            addAll(mainHisDynamicObjects, attPeriodEntity.getMainHisDynamicObjects());
            addAll(detailHisDynamicObjects, attPeriodEntity.getDetailHisDynamicObjects());
            List<AttRecordTrimResult> periodAttRecordTrimResultList = attPeriodEntity.getAttRecordTrimResultList();
            if (!CollectionUtils.isEmpty(periodAttRecordTrimResultList)) {
                attRecordTrimResultList.addAll(periodAttRecordTrimResultList);
            }
        }
        // 用失效人员最新的期间结束日期更新其最后操作日期
        if (!mainDynamicObjects.isEmpty()) {
            for (DynamicObject periodSummaryBaseRecord : mainDynamicObjects) {
                long personId = periodSummaryBaseRecord.getLong("employeeid");
                Date periodEndDate = periodSummaryBaseRecord.getDate("perperiodenddate");
                if (needHandle(deathNameList, personId)) {
                    Date lastOpDate = deathNameList.get(personId);
                    if (lastOpDate != null && periodEndDate.compareTo(lastOpDate) <= 0) {
                        continue;
                    }
                    deathNameList.put(personId, periodEndDate);
                }
            }
        }
        // The project parameter defaults to false. When true, cleaning and saving share one
        // required transaction that is marked for rollback and the exception rethrown on any
        // failure.
        Boolean useTransaction = WTCAppContextHelper.getWTCParamWithProjectCompat().getBoolean("tie.clean.store.use.transaction", false);
        IDataPackageStoreService attPeriodSumService = new AttPeriodSumServiceImpl();
        if (useTransaction) {
            TXHandle tx = TX.required();
            try {
                cleanStore(version, attPeriodSumService, tieAttPeriodContext, attRecordTrimResultList, mainDynamicObjects, detailDynamicObjects);
            } catch (Exception ex) {
                tx.markRollback();
                throw ex;
            } finally {
                tx.close();
            }
        } else {
            cleanStore(version, attPeriodSumService, tieAttPeriodContext, attRecordTrimResultList, mainDynamicObjects, detailDynamicObjects);
        }
        // History rows are saved after, and outside, the transaction above, and only when the
        // history parameter is on.
        saveHisPeriodTotal(mainHisDynamicObjects, detailHisDynamicObjects);
        if (LOG.isDebugEnabled()) {
            LOG.debug("AttPeriodSummaryServiceImpl_end_version_{}", version);
        }
    }

    private void cleanStore(String version, IDataPackageStoreService attPeriodSumService, TieAttPeriodContext tieAttPeriodContext, List<AttRecordTrimResult> attRecordTrimResultList, DynamicObjectCollection mainDynamicObjects, DynamicObjectCollection detailDynamicObjects) {
        // The calculation-data clean for the context's subjects and version runs inside a trace
        // span and always before the trim and summary saves.
        try (final Span doRunAfterSpan = TaskTracer.newSpan(TieReportKDStrings.ENGINE_BEFORE_RUN_DATE_CLEAN.loadKDString())) {
            attPeriodSumService.doCalDataClean(tieAttPeriodContext.getRealAttSubject(), version);
        }
        // 保存分段调整数据和期间汇总结果
        saveAttRecordTrimResult(attRecordTrimResultList);
        savePeriodTotal(mainDynamicObjects, detailDynamicObjects, tieAttPeriodContext);
    }


    /**
     * A null map means no person needs handling; otherwise a person counts only when their id is a
     * key, whatever date it maps to.
     */
    private static boolean needHandle(Map<Long, Date> deathNameList, long personId) {
        if (deathNameList == null) {
            return false;
        }
        boolean flag = deathNameList.containsKey(personId);
        return flag;
    }

    /**
     * 保存分段调整的数据
     *
     * @param attRecordTrimResultList 数据
     */
    protected void saveAttRecordTrimResult(List<AttRecordTrimResult> attRecordTrimResultList) {
        // Null or empty input writes nothing; otherwise all trim rows are converted and saved in
        // one call.
        if (CollectionUtils.isNotEmpty(attRecordTrimResultList)) {
            periodMoveDetailService.save(setData(attRecordTrimResultList));
        }
    }

    /**
     * AttRecordTrimResult 转 DynamicObjectCollection
     *
     * @param attRecordTrimResultList List<AttRecordTrimResult> 累计数据集
     * @return 累计数据集 DynamicObjectCollection
     */
    private DynamicObjectCollection setData(List<AttRecordTrimResult> attRecordTrimResultList) {
        // Builds one adjustment-detail object per result; null results and results without an
        // AttRecordAdjust are dropped. Only the period id is set here, and
        // AttRecordTrimUtil.builtTrimDy fills in the rest.
        DynamicObjectCollection dynamicObjectLists = new DynamicObjectCollection();
        if (CollectionUtils.isEmpty(attRecordTrimResultList)) {
            return dynamicObjectLists;
        }

        attRecordTrimResultList.forEach(attRecordTrimResult -> {
            if (attRecordTrimResult != null) {
                DynamicObject adjustDyn = new DynamicObject(adjustRecord);
                AttRecordAdjust attRecordAdjust = attRecordTrimResult.getAttRecordAdjust();
                if (attRecordAdjust != null) {
                    adjustDyn.set("attPeriodId", attRecordTrimResult.getAttperiodId());
                    AttRecordTrimUtil.builtTrimDy(adjustDyn, attRecordTrimResult);
                    dynamicObjectLists.add(adjustDyn);
                }
            }

        });
        return dynamicObjectLists;
    }

    /**
     * 保存综合期间结果
     *
     * @param mainDynamicObjects 主表
     * @param detailDynamicObjects 明细表
     * @param tieAttPeriodContext 期间上下文
     */
    protected void savePeriodTotal(List<DynamicObject> mainDynamicObjects, List<DynamicObject> detailDynamicObjects, TieAttPeriodContext tieAttPeriodContext) {
        // Order is fixed: the before plugin sees the rows before any save, main rows are saved
        // before details, and the after plugin runs once all rows of this run are saved. Empty
        // lists skip their save but both plugin calls still happen.
        beforeSavePeriodDataResult(mainDynamicObjects, detailDynamicObjects, tieAttPeriodContext);

        if (CollectionUtils.isNotEmpty(mainDynamicObjects)) {
            attPeriodSummaryService.save(mainDynamicObjects.toArray(new DynamicObject[0]));
        }
        if (CollectionUtils.isNotEmpty(detailDynamicObjects)) {
            attPeriodDetailSummaryService.save(detailDynamicObjects.toArray(new DynamicObject[0]));
        }

        afterSaveAllPerPeriodDataResult(mainDynamicObjects, detailDynamicObjects, tieAttPeriodContext);
    }

    /**
     * 保存综合期间明细结果之前
     * @param mainDynamicObjects 主表
     * @param detailDynamicObjects 明细表
     * @param tieAttPeriodContext 期间上下文
     */
    private void beforeSavePeriodDataResult(List<DynamicObject> mainDynamicObjects, List<DynamicObject> detailDynamicObjects, TieAttPeriodContext tieAttPeriodContext) {
        // For the plugin, each main row is paired with the details whose attmain equals its id,
        // both wrapped with the period blacklists. A main with no details gets an empty list, and
        // the pairs are passed with the context's extension view.
        WTCPluginProxyFactory.create(TieSavePerPeriodDataExtPlugin.class,
                "kd.sdk.wtc.wtes.business.tie.persistent.period.TieSavePerPeriodDataExtPlugin")
            .invokeReplace((plugin) -> {
                TieSavePerPeriodDataExtPlugin instance = (TieSavePerPeriodDataExtPlugin)plugin;
                List<TieDataResultRelExt> tieDataResultRelExtList = new ArrayList<TieDataResultRelExt>(mainDynamicObjects.size());
                Map<Object, List<DynamicObject>> detailObjectListMap = detailDynamicObjects.stream().collect(Collectors.groupingBy(ob -> ob.getLong("attmain")));
                mainDynamicObjects.forEach((mainObject -> {
                    TieDataResultExt tieDataResultExt = new TieDataResultExt(TieDataResultUtils.periodMainBlackList, mainObject);
                    List<DynamicObject> dynamicObjects = detailObjectListMap.getOrDefault(mainObject.getLong("id"), Collections.emptyList());
                    List<TieDataResultExt> tieDataResultExtList = dynamicObjects.stream().map(item -> new TieDataResultExt(TieDataResultUtils.periodDetailBlackList, item)).collect(Collectors.toList());
                    TieDataResultRelExt tieDataResultRelExt = new TieDataResultRelExt(tieDataResultExt, tieDataResultExtList);
                    tieDataResultRelExtList.add(tieDataResultRelExt);
                }));
                BeforeSavePerPeriodDataResultEventArgs beforeSavePerPeriodDataResultEventArgs = new BeforeSavePerPeriodDataResultEventArgs(tieDataResultRelExtList, TiePeriodContextExtUtil.getTieAttPeriodContextExt(tieAttPeriodContext));
                instance.beforeSavePerPeriodDataResult(beforeSavePerPeriodDataResultEventArgs);
            });
    }

    /**
     * 一个任务保存完所有计算期间的结果后
     * @param mainDynamicObjects 主表数据
     * @param detailDynamicObjects 明细数据
     * @param tieAttPeriodContext context
     */
    private void afterSaveAllPerPeriodDataResult(List<DynamicObject> mainDynamicObjects, List<DynamicObject> detailDynamicObjects, TieAttPeriodContext tieAttPeriodContext) {
        // Builds the same main-to-details pairing as the before hook, this time from the saved
        // rows, and hands it to the save-all plugin with the context's extension view.
        WTCPluginProxyFactory.create(TieSaveAllAttPeriodDataExtPlugin.class,
                "kd.sdk.wtc.wtes.business.tie.persistent.period.TieSaveAllAttPeriodDataExtPlugin")
            .invokeReplace((plugin) -> {
                TieSaveAllAttPeriodDataExtPlugin instance = (TieSaveAllAttPeriodDataExtPlugin)plugin;
                List<TieDataResultRelExt> tieDataResultRelExtList = new ArrayList<TieDataResultRelExt>(mainDynamicObjects.size());
                Map<Object, List<DynamicObject>> detailObjectListMap = detailDynamicObjects.stream().collect(Collectors.groupingBy(ob -> ob.getLong("attmain")));
                mainDynamicObjects.forEach((mainObject -> {
                    TieDataResultExt tieDataResultExt = new TieDataResultExt(TieDataResultUtils.periodMainBlackList, mainObject);
                    List<DynamicObject> dynamicObjects = detailObjectListMap.getOrDefault(mainObject.getLong("id"), Collections.emptyList());
                    List<TieDataResultExt> tieDataResultExtList = dynamicObjects.stream().map(item -> new TieDataResultExt(TieDataResultUtils.periodDetailBlackList, item)).collect(Collectors.toList());
                    TieDataResultRelExt tieDataResultRelExt = new TieDataResultRelExt(tieDataResultExt, tieDataResultExtList);
                    tieDataResultRelExtList.add(tieDataResultRelExt);
                }));
                AfterSaveAllPerPeriodDataResultEventArgs afterSaveAllPerPeriodDataResultEventArgs = new AfterSaveAllPerPeriodDataResultEventArgs(tieDataResultRelExtList, TiePeriodContextExtUtil.getTieAttPeriodContextExt(tieAttPeriodContext));
                instance.afterSaveAllPerPeriodDataResult(afterSaveAllPerPeriodDataResultEventArgs);
            });
    }

    /**
     * 创建evaluator对象
     *
     * @param tieStepConfig 计算步骤配置
     */
    public AttPeriodSummaryService createEvaluator(TieStepConfig tieStepConfig) {
        // Looks up the evaluator bean by the step's configured evaluator name, typed as
        // AttPeriodSummaryService; executePeriod uses this for every step except the account-plan
        // point step.
        String evaluatorName = tieStepConfig.getEvaluatorName();
        AttPeriodSummaryService object =
            (AttPeriodSummaryService)WTCAppContextHelper.getBean(evaluatorName, AttPeriodSummaryService.class);
        return object;
    }

    /**
     * 保存历史综合期间结果
     *
     * @param mainHisDynamicObjects 主表
     * @param detailHisDynamicObjects 明细表
     */
    protected void saveHisPeriodTotal(List<DynamicObject> mainHisDynamicObjects,
        List<DynamicObject> detailHisDynamicObjects) {
        // 只在参数开启时才保存
        if (isSaveSumHis()) {
            // Empty history lists are skipped, and the main history rows are written before the
            // details that reference their ids.
            if (CollectionUtils.isNotEmpty(mainHisDynamicObjects)) {
                attPeriodSummaryHisService.save(mainHisDynamicObjects.toArray(new DynamicObject[0]));
            }
            if (CollectionUtils.isNotEmpty(detailHisDynamicObjects)) {
                attPeriodDetailHisSummaryService.save(detailHisDynamicObjects.toArray(new DynamicObject[0]));
            }
        }
    }

    /**
     * “存储历史考勤累计结果”参数
     *
     * @return Boolean
     */
    private Boolean isSaveSumHis() {
        // The parameter is read from the wtte app on each call; a null or non-true value counts as
        // off, so history is not saved.
        return Boolean.TRUE.equals(SystemParamQueryUtil.getValueByAppNumAndKey("wtte", "checkboxfield1"));
    }
}
