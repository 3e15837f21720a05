/*
 * Builds the shared state for the attendance-period summary chain from one engine callback event,
 * then serves it to the chain's steps. initPeriods must run first, because it sets the period
 * table and the list of overlapping periods that initPeriodScheme hands to the summary data
 * provider. initDeathNameList records employees whose export result already failed. Lookups by
 * period primary id go from the period to its attendance file, then to person or item-spec data at
 * an effective date from getPeriodData. Most other getters cast entries of the callback event's
 * init params by fixed keys.
 */
package kd.wtc.wtes.business.attperiod.chain;

import java.time.LocalDate;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.attperiod.AttPeriodSummaryRequest;
import kd.wtc.wtes.business.attperiod.SchemeWrapper;
import kd.wtc.wtes.business.attperiod.SummaryDataProvider;
import kd.wtc.wtes.business.core.TieMessage;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.core.engine.TieEngineCallbackEvent;
import kd.wtc.wtes.business.core.exporter.ITieExporter;
import kd.wtc.wtes.business.core.scheme.TiePhaseConfig;
import kd.wtc.wtes.business.core.scheme.TieScheme;
import kd.wtc.wtes.business.core.scheme.TieStepConfig;
import kd.wtc.wtes.business.executor.formula.model.WorkScheduleInitData;
import kd.wtc.wtes.business.model.AccountPlanData;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.model.ShiftSpecData;
import kd.wtc.wtes.business.model.ShiftTable;
import kd.wtc.wtes.business.model.attendperson.AttendPersonData;
import kd.wtc.wtes.business.model.attendperson.AttendPersonModel;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordTrimData;
import kd.wtc.wtes.business.ruleengine.RuleEngineMetaData;
import kd.wtc.wtp.business.formula.adapt.FormulaService;

/**
 * 贯穿整个链条的上下文
 */
public class TieAttPeriodContext {
     private static final Log LOG = LogFactory.getLog(TieAttPeriodContext.class);
    /**
     * Source of the engine, request, time zone, init params, exporter and summary data provider;
     * getters without a backing field read through it on every call.
     */
    private final TieEngineCallbackEvent callbackEvent;
    /** 人员与考勤期间 */
    private Map<Long,List<PerAttPeriod>> perAttPeriodMap;
    /** 考勤期间id与考勤期间 */
    private Map<Long,PerAttPeriod> perAttPeriodPrimaryIdMap;
    /**
     * Keyed by the String id rather than the primary id; it covers every period in the table, not
     * only those kept for a person, and a repeated key keeps the last period.
     */
    private Map<String,PerAttPeriod> perAttPeriodIdMap;
    /** 核算范围 */
    private List<AttPeriodSummaryRequest> summaryRequests;
    /**人员与考勤期间*/
    private List<PerAttPeriod> realPerAttPeriod;
    /** 有考勤期间的核算范围*/
    private List<AttSubject> realAttSubject;
    /**
     * Taken from the engine's init params under ATT_PERIOD; initPeriods uses it without a null
     * check, so that entry must be present.
     */
    private AttPeriodTable attPeriodTable;
    /** 已失败的的人 */
    private Map<Long,Date> deathNameList;
    private Map<SchemeWrapper, List<AttPeriodSummaryRequest>> periodSchemeMap;
    /**
     * The order of the init calls matters: initPeriodScheme passes getAttPeriodTable and
     * getRealPerAttPeriod to the provider, and only initPeriods sets both.
     */
    public TieAttPeriodContext(TieEngineCallbackEvent callbackEvent) {
        this.callbackEvent = callbackEvent;
        initPeriods();
        initDeathNameList();
        initPeriodScheme();
    }

    private void initPeriods() {
        // Read from the engine's init params, while most getters below use the callback event's
        // own init params.
        this.attPeriodTable = (AttPeriodTable) (callbackEvent.getEngine().getInitParams().get("ATT_PERIOD"));
        final List<AttSubject> attSubjects = callbackEvent.getEngine().getAttSubjects();
        // When a person appears in several subjects, the merge function keeps the later one, so
        // only the last subject's date range is used for that person.
        final Map<Long, AttSubject> attSubjectMap =
            attSubjects.stream().collect(Collectors.toMap(AttSubject::getAttPersonId, Function.identity(), (key1, key2) -> key2));
        // Distinct ids keep first-seen order, which fixes the order of realAttSubject and
        // realPerAttPeriod.
        final List<Long> involvedAttPersonIds = attSubjects.stream().map(AttSubject::getAttPersonId).distinct().collect(Collectors.toList());
        this.summaryRequests = Lists.newArrayListWithExpectedSize(involvedAttPersonIds.size());
        this.realAttSubject = Lists.newArrayListWithExpectedSize(involvedAttPersonIds.size());
        this.perAttPeriodMap = Maps.newHashMapWithExpectedSize(involvedAttPersonIds.size());
        // Capacity assumes about two periods per person; the list grows if more overlap.
        this.realPerAttPeriod = Lists.newArrayListWithExpectedSize(involvedAttPersonIds.size() * 2);
        // Built from every period in the table, not just those overlapping a subject, so lookups
        // by primary id also find periods dropped below; a duplicate primary id keeps the last
        // period.
        this.perAttPeriodPrimaryIdMap =
            attPeriodTable.getPerAttPeriodMap().values().stream().flatMap(Collection::stream).collect(Collectors.toMap(PerAttPeriod::getPrimaryId, Function.identity(), (key1, key2) -> key2));
        this.perAttPeriodIdMap =
            attPeriodTable.getPerAttPeriodMap().values().stream().flatMap(Collection::stream).collect(Collectors.toMap(PerAttPeriod::getId, Function.identity(), (key1, key2) -> key2));
        for (Long attPersonId : involvedAttPersonIds) {
            //构造SummaryRequest
            new AttPeriodSummaryRequest();
            // 获取核算范围
            AttSubject attSubject = attSubjectMap.get(attPersonId);
            //获取人员对应的考勤期间
            List<PerAttPeriod> perAttPeriodList = attPeriodTable.getPerAttPeriodList(attPersonId);
            // A person with no period at all gets no entry in any per-person collection.
            if (WTCCollections.isEmpty(perAttPeriodList)) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("AttPeriodSummaryCallback_PerAttPeriod_isnull_attPersonId_{}",attPersonId);
                }
                continue;
            }
            // Subject dates are converted in the request's time zone so they compare in
            // milliseconds with the period's Date bounds.
            Date startDate = WTCDateUtils.toDate(attSubject.getStartDate(), callbackEvent.getRequest().getZoneId());
            Date endDate = WTCDateUtils.toDate(attSubject.getEndDate(), callbackEvent.getRequest().getZoneId());
            // Keeps periods that overlap the subject's range, both ends inclusive. For a subject
            // from 10 Jan to 20 Feb, a 1–31 Jan period is kept, a 1–31 Mar period is dropped
            // because it begins after the end date, and a period ending exactly on 10 Jan still
            // counts.
            List<PerAttPeriod> filerList = perAttPeriodList.stream()
                .filter(period -> (period.getPerAttBeginDate().getTime()<=(endDate.getTime()) && period.getPerAttEndDate().getTime()>=(startDate.getTime())))
                .collect(Collectors.toList());
            if (WTCCollections.isEmpty(filerList)) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("AttPeriodSummaryCallback_PerAttPeriod_filerList_isnull_attPersonId_{}_startDate{}_endDate_{}",attPersonId,startDate,endDate);
                }
                continue;
            }
            // Only persons with at least one overlapping period get here, so perAttPeriodMap,
            // realAttSubject and realPerAttPeriod stay in step.
            this.perAttPeriodMap.put(attPersonId,filerList);
            List<String> attPeriodIds = filerList.stream().map(PerAttPeriod::getId).collect(Collectors.toList());
            if (LOG.isDebugEnabled()) {
                LOG.debug("AttPeriodSummaryCallback_PerAttPeriod_startDate_{}_endDate_{}_attPeriodIds_{}",startDate,endDate,attPeriodIds);
            }
            this.realAttSubject.add(attSubject);
            this.realPerAttPeriod.addAll(filerList);
        }
    }

    @Deprecated
    protected Map<String, SchemeWrapper> generalAttPeriodIdToSchemeMap(List<PerAttPeriod> perAttPeriodList,
            AccountPlanData planData) {
        // Always returns an empty map and ignores both arguments.
        return Collections.emptyMap();
    }

    /**
     * 记录导出结果中已失败的人员
     */
    private void initDeathNameList() {
        ITieExporter exporter = callbackEvent.getEngine().getExporter();
        // Only FAIL entries count; every other task detail state is treated as not failed.
        List<WTCCalTaskDetailEntity> errorBoList = exporter.getResult().stream()
            .filter(entity -> entity.getTaskDetailState() == WTCTaskDetailStatus.FAIL).collect(Collectors.toList());
        this.deathNameList = new HashMap<>(errorBoList.size());
        for (WTCCalTaskDetailEntity errorBo : errorBoList) {
            // Values are always null, so callers can only test key presence by employee id; a
            // repeated employee id overwrites the same key.
            this.deathNameList.put(errorBo.getEmployeeId(), null);
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("AttPeriodSummaryCallback find DeathNameList size={}, detail={}",
                Integer.valueOf(deathNameList.size()), deathNameList);
        }
    }

    private void initPeriodScheme() {
        SummaryDataProvider summaryDataProvider = getSummaryDataProvider();
        // The provider may be absent; then no query parameters are prepared and
        // getSummaryDataProvider keeps returning null.
        if (summaryDataProvider != null) {
            // 填充参数
            summaryDataProvider.prepareQueryParams(getAttPeriodTable(),getRealPerAttPeriod());
        }
    }

    /**
     * @desc 合并方案相同且期间汇总步骤配置一致的核算请求
     */
    private Map<SchemeWrapper, List<AttPeriodSummaryRequest>> mergeScheme(Map<SchemeWrapper, List<AttPeriodSummaryRequest>> schemeMap) {
        // Groups by TieScheme. The first wrapper seen for a scheme becomes the group key, and the
        // map reuses that wrapper's request list from the input map, so later merges append into
        // the caller's own list.
        Map<SchemeWrapper, List<AttPeriodSummaryRequest>> mergedSchemeMap = Maps.newHashMapWithExpectedSize(16);
        Map<TieScheme, SchemeWrapper> map = Maps.newHashMapWithExpectedSize(16);
        for (Map.Entry<SchemeWrapper, List<AttPeriodSummaryRequest>> tieSchemeListEntry : schemeMap.entrySet()) {
            SchemeWrapper schemeWrapper = tieSchemeListEntry.getKey();
            List<AttPeriodSummaryRequest> attPeriodSummaryRequestList = tieSchemeListEntry.getValue();
            // map keeps the group-key wrapper per scheme; the input map's iteration order decides
            // which wrapper comes first.
            SchemeWrapper wrapper = map.get(schemeWrapper.getTieScheme());
            if (wrapper == null) {
                mergedSchemeMap.put(schemeWrapper, attPeriodSummaryRequestList);
                map.put(schemeWrapper.getTieScheme(),schemeWrapper);
            }else{
                // Merges only when the period-summary step configs match at both wrappers' dates.
                // For example, two wrappers of one scheme dated 1 Jan and 1 Feb merge if that
                // phase resolves to equal step lists on both days.
                if (compareSchemeWrapper(schemeWrapper, wrapper)) {
                    List<AttPeriodSummaryRequest> attPeriodSummaryRequestList1 = mergedSchemeMap.get(wrapper);
                    attPeriodSummaryRequestList1.addAll(tieSchemeListEntry.getValue());
                }
            }
        }
        return mergedSchemeMap;

    }

    /**
     * @desc 比较两个方案在各自日期下的期间汇总阶段步骤配置是否一致,如果一致则可进行合并
     */
    private boolean compareSchemeWrapper(SchemeWrapper schemeWrapper, SchemeWrapper wrapper) {
        // From mergeScheme both wrappers share the same TieScheme, so phases are read from
        // wrapper's scheme alone.
        TieScheme tieScheme = wrapper.getTieScheme();
        LocalDate localDate1 = wrapper.getLocalDate();
        LocalDate localDate2 = schemeWrapper.getLocalDate();
        List<TiePhaseConfig> phaseProperties = tieScheme.getPhaseProperties();
        // Phases are matched by the literal number PHASE_PRRIOD_SUM; if none has it, the loop
        // never runs and the wrappers count as equal.
        List<TiePhaseConfig> phasePeriodSum = phaseProperties.stream().filter(ob->ob.getNumber().equals("PHASE_PRRIOD_SUM")).collect(Collectors.toList());
        for (TiePhaseConfig tiePhaseConfig : phasePeriodSum) {
            List<TieStepConfig> stepConfigs1 = tiePhaseConfig.getStepConfigsByDate(localDate1);
            List<TieStepConfig> stepConfigs2 = tiePhaseConfig.getStepConfigsByDate(localDate2);
            // List.equals compares element by element in order, so a different count, or the same
            // steps in another order, blocks the merge.
            if (!stepConfigs1.equals(stepConfigs2)) {
                return false;
            }
        }
        return true;
    }

    public Map<Long, List<PerAttPeriod>> getPerAttPeriodMap() {
        return perAttPeriodMap;
    }

    public List<AttPeriodSummaryRequest> getSummaryRequests() {
        return summaryRequests;
    }

    public List<AttSubject> getRealAttSubject() {
        return realAttSubject;
    }

    public String getVersion(){
        return callbackEvent.getRequest().getVersion();
    }

    public AttPeriodTable getAttPeriodTable() {
        return attPeriodTable;
    }

    public Map<Long, Date> getDeathNameList() {
        return deathNameList;
    }
    public SummaryDataProvider getSummaryDataProvider() {
        return callbackEvent.getSummaryDataProvider();
    }
    public List<DynamicObject> queryAttRecordsByAttFile(List<Long> attFileBoIds) {
        //按每个档案约66条考勤记录预分配容量
        final List<DynamicObject> res = Lists.newArrayListWithCapacity(attFileBoIds.size() * 66);
        // Records are appended file by file in the order of the given ids; a file with a null or
        // empty result adds nothing, and an empty id list gives an empty result.
        for (Long attFileBoId : attFileBoIds) {
            // The provider is dereferenced directly here, so a summary data provider must be set
            // before this is called.
            final List<DynamicObject> sumAttRecords = getSummaryDataProvider().getSumAttRecords(attFileBoId);
            if (WTCCollections.isNotEmpty(sumAttRecords)) {
                res.addAll(sumAttRecords);
            }

        }
        return res;
    }

    /**
     * 方案分析周期比对结果
     */
    public Map<SchemeWrapper, List<AttPeriodSummaryRequest>> getPeriodSchemeMap() {
        return periodSchemeMap;
    }

    public AttItemSpecData getAttItemSpecData(){
        // Cast from the callback event's init params by key; a missing key gives null, and a value
        // of another type throws ClassCastException.
        return (AttItemSpecData) (callbackEvent.getInitParams().get("ATT_ITEM_SPEC"));
    }
    public AttRecordTrimData getAttRecordTrimData(){
        return (AttRecordTrimData) (callbackEvent.getInitParams().get("ATT_RECORD_TRIM"));
    }

    public AttendPersonData getAttendPersonData(){
        return (AttendPersonData) (callbackEvent.getInitParams().get("ATT_PERINFO"));
    }

    public TieRequest getRequest() {
        return callbackEvent.getRequest();
    }

    public AttFileCabinet getAttFileCabinet() {
        return (AttFileCabinet) callbackEvent.getInitParams().get("ATT_FILE");
    }
    public WorkScheduleInitData getWorkScheduleInitData() {
        return (WorkScheduleInitData) (callbackEvent.getInitParams().get("WORK_SCHEDULE"));
    }
    public ShiftTable getShiftTable() {
        return (ShiftTable) (callbackEvent.getInitParams().get("ROSTER"));
    }
    public RuleEngineMetaData getRuleEngineMetaData() {
        return (RuleEngineMetaData) (callbackEvent.getInitParams().get("RULE_ENGINE"));
    }
    public List<TieMessage> getTieMessages() {
        return callbackEvent.getTieMessages();
    }
    /**
     * Covers every period in the table, including those outside a subject's range; an unknown id
     * gives null.
     */
    public PerAttPeriod getPerAttPeriodByPrimaryId(Long primaryId) {
        return perAttPeriodPrimaryIdMap.get(primaryId);
    }
    /**
     * Resolves the period by primary id, then the attendance file by employee id and file id, then
     * the person data at the effective date from getPeriodData; logs a warning and returns null at
     * the first missing link.
     */
    public AttendPersonModel getEmployeeInfoByPerAttPeriodId(Long primaryId){
        PerAttPeriod perAttPeriod = getPerAttPeriodByPrimaryId(primaryId);
        if (null == perAttPeriod) {
            LOG.warn("TieAttPeriodContext_getAttendPersonByPerAttPeriodId_not_find_PerAttPeriod_{}",primaryId);
            return null;
        }
        AttFileModel attFileModel = getAttFileModelById(perAttPeriod.getEmployeeId(), perAttPeriod.getFileId());
        if (null == attFileModel) {
            LOG.warn("TieAttPeriodContext_getAttendPersonByPerAttPeriodId_not_find_attFile_={},perAttPeriod={}",primaryId,perAttPeriod);
            return null;
        }
        return getAttendPersonData().getByBidAndDate(attFileModel,getPeriodData(perAttPeriod, attFileModel));
    }

    /**
     * Unlike getEmployeeInfoByPerAttPeriodId, no warning is logged when the file lookup returns
     * nothing.
     */
    public AttFileModel getAttFileByPerAttPeriodId(Long primaryId){
        PerAttPeriod perAttPeriod = getPerAttPeriodByPrimaryId(primaryId);
        if (null == perAttPeriod) {
            LOG.warn("TieAttPeriodContext_getAttFileByPerAttPeriodId_not_find_PerAttPeriod_{}",primaryId);
            return null;
        }
        return getAttFileModelById(perAttPeriod.getEmployeeId(), perAttPeriod.getFileId());
    }
    /**
     * Builds a new list on each call from the periods kept by initPeriods; the order follows the
     * HashMap, not the person order of realPerAttPeriod.
     */
    public List<PerAttPeriod> getPerAttPeriodList() {
        return perAttPeriodMap.values().stream().flatMap(Collection::stream).collect(Collectors.toList());
    }
    /**
     * Effective date is the earlier of the period end and the file's getBlsed date, converted in
     * the request's time zone. A period ending 31 Jan with getBlsed on 20 Jan gives 20 Jan; with
     * getBlsed on 15 Feb it gives 31 Jan.
     */
    public LocalDate getPeriodData(PerAttPeriod perAttPeriod,AttFileModel attFileModel) {
        return WTCDateUtils.toLocalDate(
            WTCDateUtils.getMinDate(perAttPeriod.getPerAttEndDate(),
                WTCDateUtils.toDate(attFileModel.getTimeSeqInfo().getBlsed())),
            callbackEvent.getRequest().getZoneId());
    }
    /**
     * Follows the same lookup chain as getEmployeeInfoByPerAttPeriodId, but fetches the item spec
     * for the given bid at the effective date; only primaryId is used to find the period and the
     * file.
     */
    public AttItemSpec getAttItemSpec(Long bid,Long primaryId) {
        PerAttPeriod perAttPeriod = getPerAttPeriodByPrimaryId(primaryId);
        if (null == perAttPeriod) {
            LOG.warn("TieAttPeriodContext_getAttItemSpec_not_find_PerAttPeriod_{}",primaryId);
            return null;
        }
        AttFileModel attFileModel = getAttFileModelById(perAttPeriod.getEmployeeId(), perAttPeriod.getFileId());
        if (null == attFileModel) {
            LOG.warn("TieAttPeriodContext_getAttItemSpec_not_find_attFile_={},perAttPeriod={}",primaryId,perAttPeriod);
            return null;
        }
        return getAttItemSpecData().getByBidAndDate(bid, getPeriodData(perAttPeriod, attFileModel));
    }
    public Map<String, Object> getInitParams() {
        return callbackEvent.getInitParams();
    }

    public FormulaService getFormulaService() {
        return callbackEvent.getFormulaService();
    }

    public Map<String,PerAttPeriod> getPerAttPeriodIdMap() {
        return perAttPeriodIdMap;
    }
    /**
     * The file id goes in as the second argument of getByAttPersonIdAndDate; the cabinet comes
     * from the ATT_FILE init param and is used without a null check.
     */
    public AttFileModel getAttFileModelById(long personId, long attFileId){
        AttFileCabinet attFileCabinet = getAttFileCabinet();
        return attFileCabinet.getByAttPersonIdAndDate(personId,attFileId);
    }
    public AttendPersonModel getAttendPersonModel(AttFileModel attFileModel,LocalDate inDate){
        return getAttendPersonData().getByBidAndDate(attFileModel,inDate);
    }

    /**
     * Unlike the two-argument form, a missing file is not treated as an error: the date falls back
     * to the period end, converted in the request's time zone.
     */
    public LocalDate getPeriodData(PerAttPeriod perAttPeriod) {
        AttFileModel attFileModel = getAttFileModelById(perAttPeriod.getEmployeeId(), perAttPeriod.getFileId());
        if (null == attFileModel) {
            return WTCDateUtils.toLocalDate(perAttPeriod.getPerAttEndDate(), callbackEvent.getRequest().getZoneId());
        }
        return WTCDateUtils.toLocalDate(WTCDateUtils.getMinDate(perAttPeriod.getPerAttEndDate(),
            WTCDateUtils.toDate(attFileModel.getTimeSeqInfo().getBlsed())), callbackEvent.getRequest().getZoneId());
    }
    public AccountPlanData getAccountPlanData() {
        // Read from the engine's init params, like the period table, not from the callback
        // event's.
        return (AccountPlanData) (callbackEvent.getEngine().getInitParams().get("ACCOUNT_PLAN"));
    }

    /**
     * 可汇总/计算的考勤期间
     */
    public List<PerAttPeriod> getRealPerAttPeriod() {
        // Holds the same periods as the values of perAttPeriodMap, but in first-seen person order;
        // the field itself is returned, so every caller shares one list.
        return realPerAttPeriod;
    }

    public ITieExporter getTieEngineExporter(){
        // Same exporter whose results initDeathNameList scanned for failures.
        return callbackEvent.getEngine().getExporter();
    }
    public ShiftSpecData getShiftSpecData(){
        // Like the other init-param getters, returns null when SHIFT_SPEC is absent.
        return (ShiftSpecData) (callbackEvent.getInitParams().get("SHIFT_SPEC"));
    }
}
