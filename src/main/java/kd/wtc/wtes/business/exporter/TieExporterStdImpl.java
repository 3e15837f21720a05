/*
 * Collects per-employee attendance calculation results while the engine runs, and writes task
 * details and the sub-task summary when the engine ends. The engine caches each line's
 * TieLineState through addCacheLine, then reports each subject through finishOneSubject or
 * errorOneSubject. Those methods read the cached state to derive per-file breakpoint dates and
 * build TieCalTaskDetail records into detailAccumulator, keyed by employee. Counters for waiting,
 * succeeded, failed and excluded subjects and files start once both the subject list and the
 * exclusion list are set. afterStateChanged on SUCCESS, ERROR or TERMINATED adds excluded and
 * unreported files, persists every detail, resets leftover ACCOUNTING rows and recounts stored
 * rows to close the sub-task.
 */
package kd.wtc.wtes.business.exporter;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.caltask.common.tie.TieCalTaskDetail;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.subject.AttExcludeSubject;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskStateTransfer;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.core.TieState;
import kd.wtc.wtes.business.core.exporter.ITieLineExporter;
import kd.wtc.wtes.business.model.TieEngineState;
import kd.wtc.wtes.business.model.TieLineState;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.std.AbstractTieExporter;

/**
 * description: 上报器的默认实现<br>
 * 类名: TieExporterStdImpl <br>
 */
public class TieExporterStdImpl extends AbstractTieExporter {

    private static final Log LOG = LogFactory.getLog(TieExporterStdImpl.class);

    /**
     * 成功和失败的考勤主体(人)数
     */
    private final AtomicInteger succeedAttSubjectCount = new AtomicInteger(0);
    /**
     * The Atomic counters can be updated from several threads without losing increments. The two
     * exclusion counts below are plain ints.
     */
    private final AtomicInteger failAttSubjectCount = new AtomicInteger(0);
    /**
     * 不运行的考勤主体数
     */
    private int excludeAttSubjectCount;
    /**
     * 等待运行的考勤主体数，主体处理完成或被排除时自减1
     */
    private final AtomicInteger waitRunAttSubjectCount = new AtomicInteger(0);


    /**
     * File-level counterparts of the subject counters. They change once per AttFileBo in
     * finishOneSubject and errorOneSubject, and again in updateSubErrorResult and on ERROR or
     * TERMINATED.
     */
    private final AtomicInteger succeedAttFileBoCount = new AtomicInteger(0);
    private final AtomicInteger failAttFileBoCount = new AtomicInteger(0);
    /**
     * 不运行的员工项目数
     */
    private int excludeAttFileBoCount;
    /**
     * 等待运行的考勤档案数
     */
    private final AtomicInteger waitRunAttFileBoCount = new AtomicInteger(0);
    /**
     * 待加工的主体，初始化时就确定
     */
    private List<AttSubject> attSubjects;
    /**
     * 不运行的BO，初始化时就确定
     */
    private List<AttExcludeSubject> excludeBoList;

    /**
     * 运行的考勤主体的档案的时间范围
     */
    private Map<Long, List<AttPersonRange>> personRangeMap = new NullableConcurrentHashMap<>(16);

    /**
     * 上报器内部缓存的流水线状态，key 考勤主体id
     */
    private final Map<Long, TieLineState> cacheMap = new NullableConcurrentHashMap<>(16);

    /**
     * 缓存各个档案的断点
     */
    private final Map<AttSubject.AttFileBo, LocalDate> lastTieDateMap = new NullableConcurrentHashMap<>(16);

    /**
     * 缓存各个核算失败档案的断点
     */
    private final Map<AttSubject.AttFileBo, LocalDate> errorDateMap = new NullableConcurrentHashMap<>(16);

    /**
     * 最终上报的明细存储，key 考勤主体id,value： 考勤主体下待核算的考勤档案对应的核算结果
     */
    private final Map<Long, List<WTCCalTaskDetailEntity>> detailAccumulator = new NullableConcurrentHashMap<>(16);
    /**
     * 缓存核算失败的错误信息，key 考勤主体id
     */
    private final Map<Long,String> personErrorMsg = new NullableConcurrentHashMap<>(16);

    /**
     * Maximum number of alarm characters copied into an engine-failure detail. For example, a
     * 250-character buffer becomes its first 200 characters plus "...".
     */
    private static final int MAX_EXPORT_SIZE = 200;

    @Override
    public void pushSubjectErrorMsg(Long attPersonId, String msg){
        String emdWithStr = WTCSymbolMultiLanguageUtil.getSemicolonSymbol();
        if (msg.endsWith(emdWithStr)){
            msg = msg.substring(0,msg.length()-emdWithStr.length());
        }
        personErrorMsg.put(attPersonId, WTCStringUtils.trim(msg));
    }

    /**
     * 提示符，用于记录告警、警告或错误信息
     */
    private final StringBuffer alarmsBuffer = new StringBuffer();
    /**
     * Set by addCacheLine once a line reports TERMINATING or TERMINATED, and never reset. From
     * then on no line state is cached.
     */
    private boolean isStop = false;

    /**
     * 引擎运行状态指示对象，包含计划任务Id、版本Id等信息
     */
    private final TieEngineState engineState = new TieEngineState();
    /**
     * Highest severity seen by alarm. ERROR always wins, and WARNING only replaces INFO.
     */
    private TieMsgLevel level = TieMsgLevel.INFO;
    private ZoneId zoneId;


    @Override
    public TieEngineState getEngineState() {
        return engineState;
    }

    @Override
    public void setTieRequest(TieRequest request) {
        // Copies the task id, sub-task id, version and zone into this exporter. Every detail built
        // later takes its sub-task id from engineState and converts its dates with the zone, so
        // this must run before any results are reported.
        super.setTieRequest(request);
        engineState.setTaskid(request.getTaskId());
        engineState.setSubTaskId(request.getSubTaskId());
        engineState.setVersion(request.getVersion());
        setZoneId(request.getZoneId());
    }


    /**
     * Replaces the map as a whole. buildDate reads it to fill range and lock dates.
     */
    public void setPersonRangeMap(Map<Long, List<AttPersonRange>> personRangeMap) {
        this.personRangeMap = personRangeMap;
    }

    public Map<Long, List<AttPersonRange>> getPersonRangeMap() {
        return personRangeMap;
    }

    @Override
    public void setAttSubjects(List<AttSubject> attSubjects) {
        super.setAttSubjects(attSubjects);
        this.attSubjects = attSubjects;
        // Both this setter and setAttExcludeSubjects try to initialise the counters.
        // tryInitStaticsInfo does nothing until both lists exist, so the two setters may be called
        // in either order. Each is expected to be called once, because the waiting counters are
        // added to rather than set.
        tryInitStaticsInfo();
    }

    @Override
    public void setAttExcludeSubjects(List<AttExcludeSubject> attExcludeSubjects) {
        excludeBoList = attExcludeSubjects;
        tryInitStaticsInfo();
    }

    /**
     * 引擎初始化成功，且排除列表确定后，初始化其他的统计信息
     */
    private void tryInitStaticsInfo() {
        if (excludeBoList == null || attSubjects == null) {
            return;
        }

        // One employee can own several excluded files, so exclusions are grouped by employee id.
        Map<Long, List<AttExcludeSubject>> excludeSubjectMap = excludeBoList.stream()
                .collect(Collectors.groupingBy(excludeBo -> excludeBo.getEmployeeBoId()));

        // If two subjects share a person id, the merge function keeps the first one.
        Map<Long, AttSubject> allSubjectMap = attSubjects.stream()
                .collect(Collectors.toMap(ele -> ele.getAttPersonId(), ele -> ele, (oldValue, newValue) -> oldValue));
        Set<Long> excludeSubjectId = new HashSet<>(16);
        for (Map.Entry<Long, List<AttExcludeSubject>> entry : excludeSubjectMap.entrySet()) {
            Long attPersonId = entry.getKey();
            // An employee counts as an excluded subject only when none of their subjects runs. For
            // example, person 7 with one excluded file and one running subject is not counted,
            // while person 8 with only excluded files is counted.
            if (!allSubjectMap.containsKey(attPersonId)) {
                excludeSubjectId.add(attPersonId);
                this.excludeAttSubjectCount++;
            }
        }
        // Counts list entries, not distinct person ids.
        waitRunAttSubjectCount.addAndGet(attSubjects.size());

        // Each exclusion entry counts as one excluded file. The waiting file count is the sum of
        // files across all subjects: three subjects with 2, 1 and 4 files give 7.
        excludeAttFileBoCount = excludeBoList.size();
        waitRunAttFileBoCount.addAndGet((int) attSubjects.stream()
                .flatMap(ele -> ele.getAttFileBos().stream())
                .count());
        if (LOG.isDebugEnabled()) {
            LOG.debug(ResManager.loadKDString("引擎上报器初始化，不参与计算的BO数量={}；不参与计算的bo集合excludeBoList={}。", "TieExporterStdImpl_0", "wtc-wtes-business",
                    new Object[0]), excludeAttFileBoCount, excludeBoList);
            LOG.debug(ResManager.loadKDString("引擎上报器初始化，不参与计算的主体数量={}；不参与计算的主体ID集合excludeSubjectId={}。", "TieExporterStdImpl_1", "wtc-wtes-business",
                    new Object[0]), excludeAttSubjectCount, excludeSubjectId);
            LOG.debug(ResManager.loadKDString("引擎上报器初始化，参与计算的主体数量={}；参与计算的主体集合excludeSubjectId={}", "TieExporterStdImpl_2", "wtc-wtes-business",
                    new Object[0]), waitRunAttSubjectCount.get(), attSubjects);
        }

    }

    /**
     * 遍历excludeBoList将不参与计算的列表加入到最终上报列表
     */
    private void pushAllExcludeDetail2Accumulator() {
        // With no exclusions there is nothing to add.
        if (null == excludeBoList)
            return;

        for (AttExcludeSubject exBo : excludeBoList) {
            // Keying the detail by employee id marks that employee as reported, so
            // getEngineCauseFailDetailList will not add engine-failure details for them
            // afterwards.
            List<WTCCalTaskDetailEntity> detailList = detailAccumulator.computeIfAbsent(exBo.getEmployeeBoId(), key -> new ArrayList<>(16));
            WTCCalTaskDetailEntity detail = newTaskDetail();
            detail.setSubTaskId(engineState.getSubTaskId());
            detail.setAttFileBoId(exBo.getAttFileBoid());
            // An excluded file is stored as NOT_ACCOUNT and carries the code and message from its
            // exclusion.
            detail.setTaskDetailState(WTCTaskDetailStatus.NOT_ACCOUNT);
            detail.setExCode(exBo.getExCode());
            detail.setExInfo(exBo.getExMsg());
            buildDate((TieCalTaskDetail) detail);
            detailList.add(detail);
        }
    }

    /**
     * Every detail is created as a TieCalTaskDetail, which is what lets callers cast it for
     * buildDate.
     */
    private TieCalTaskDetail newTaskDetail(){
        return new TieCalTaskDetail();
    }
    /**
     * 构建明细的核算日期、锁定日期和档案起止日期等信息
     *
     * @param taskDetail 考勤核算明细
     */
    private void buildDate(TieCalTaskDetail taskDetail) {
        // Merges both breakpoint maps into one map keyed by file id. Success breakpoints go in
        // first and error breakpoints second, so an error breakpoint overwrites a success
        // breakpoint for the same file.
        Map<Long, LocalDate> accountDateMap = Maps.newHashMapWithExpectedSize(16);
        Map<AttSubject.AttFileBo, LocalDate> successDateMap = getLastTieDateMap();
        if (WTCCollections.isNotEmpty(successDateMap)) {
            successDateMap.forEach((attFileBo, localDate) -> {
                LocalDate date = accountDateMap.put(attFileBo.getAttFileBoid(), localDate);
            });
        }
        Map<AttSubject.AttFileBo, LocalDate> errorDateMap = getErrorDateMap();
        if (WTCCollections.isNotEmpty(errorDateMap)){
            errorDateMap.forEach(((attFileBo, localDate) -> {
                LocalDate date = accountDateMap.put(attFileBo.getAttFileBoid(), localDate);
            }));
        }
        // Only the first range found for the detail's file id is used. When no range exists, the
        // date fields stay unset.
        List<AttPersonRange> attPersonRanges = this.personRangeMap.get(taskDetail.getAttFileBoId());
        if (WTCCollections.isNotEmpty(attPersonRanges)) {
            AttPersonRange personRange = attPersonRanges.get(0);
            // When no breakpoint exists for this file, accountDate is null and the range's
            // calculateTo is used instead.
            Date accountDate = WTCDateUtils.toDate(accountDateMap.get(taskDetail.getAttFileBoId()), getZoneId());
            if (null == accountDate) {
                taskDetail.setAccountTo(personRange.getCalculateTo());
            } else {
                // A breakpoint on or before the file start means no day of this file was
                // calculated, so accountTo is cleared. For example, a file starting on day 10 with
                // a breakpoint on day 9 gets null. The same file with a breakpoint on day 15 gets
                // accountTo on day 15.
                if (null!=personRange.getAttFileStartDate()&&personRange.getAttFileStartDate().compareTo(accountDate) >= 0) {
                    taskDetail.setAccountTo(null);
                } else {
                    taskDetail.setAccountTo(accountDate);
                }
            }
            taskDetail.setLockTo(personRange.getLockTo());
            taskDetail.setAttFileStartDate(personRange.getAttFileStartDate());
            taskDetail.setAttFileEndDate(personRange.getAttFileEndDate());
            taskDetail.setAllowReAccountTime(personRange.getReCalDate());
        }
    }

    public List<AttExcludeSubject> getAttExcludeSubjects() {
        return excludeBoList;
    }

    /**
     * Creates the list lazily and raises only the excluded file count. Entries added here are
     * still written out by pushAllExcludeDetail2Accumulator when the engine finishes.
     */
    public void addExcludeSubject(AttExcludeSubject excludeSubject) {
        if (excludeBoList == null) {
            excludeBoList = new ArrayList<>(16);
        }
        excludeBoList.add(excludeSubject);
        excludeAttFileBoCount++;
    }

    /**
     * 当核算主体的subject因流水线校验发生问题不进行参与计算时，调用此方法通知上报器减少参与计算的人员与projectbo数量
     *
     * @param attSubject
     */
    public void excludeOneLine(AttSubject attSubject) {
        // Moves one subject out of the waiting counts and into the excluded count, and removes all
        // of its files from the waiting file count. No detail is added here.
        waitRunAttSubjectCount.decrementAndGet();
        excludeAttSubjectCount++;
        int boCount = attSubject.getAttFileBos().size();

        waitRunAttFileBoCount.addAndGet(-boCount);

        if (LOG.isDebugEnabled()) {
            LOG.debug("流水线校验排除，attPersonId={}，排除BO数量={}", attSubject.getAttPersonId(), boCount);
        }

    }

    /**
     * 完成核算主体无异常
     *
     * @param attSubject
     */
    @Override
    public void finishOneSubject(AttSubject attSubject) {

        if (LOG.isDebugEnabled()) {
            LOG.debug(ResManager.loadKDString("核算主体的流水线执行成功，attSubject={}。", "TieExporterStdImpl_3", "wtc-wtes-business", new Object[0]), attSubject);
        }

        // Updates the subject counters before building details. The file counters change inside
        // the loop, one file at a time.
        succeedAttSubjectCount.incrementAndGet();
        waitRunAttSubjectCount.decrementAndGet();

        // This must run before the loop, because buildDate reads the breakpoints it records. When
        // no line state is cached, no breakpoint is written and buildDate falls back to the
        // range's calculateTo.
        pushOne2LastTieDateMap(attSubject, false);

        long attPersonId = attSubject.getAttPersonId();
        List<AttSubject.AttFileBo> attFileBos = attSubject.getAttFileBos();
        List<WTCCalTaskDetailEntity> detailList = detailAccumulator.computeIfAbsent(attPersonId, key -> new ArrayList<>(16));
        for (AttSubject.AttFileBo attFileBo : attFileBos) {

            WTCCalTaskDetailEntity detail = newTaskDetail();
            detail.setSubTaskId(engineState.getSubTaskId());
            detail.setAttFileBoId(attFileBo.getAttFileBoid());
            detail.setEmployeeId(attFileBo.getAttSubject().getAttPersonId());
            detail.setTaskDetailState(WTCTaskDetailStatus.SUCCESS);
            detail.setRealCalStartDate(WTCDateUtils.toDate(attFileBo.getStartDate(), getZoneId()));
            detail.setRealCalEndDate(WTCDateUtils.toDate(attFileBo.getEndDate(), getZoneId()));
            // A file whose employment relation was discarded still succeeds, but its detail
            // carries a notice telling the user to correct the link.
            if (getEpRelDiscardAttFileBoIds().contains(attFileBo.getAttFileBoid())) {
                detail.setExInfo(ResManager.loadKDString("核算成功，但是考勤档案对应的核心人力的任职经历已删除，考勤档案关联任职信息不准确，请前往考勤档案>档案历程下修订考勤档案的关联任职。",
                        "TieExporterStdImpl_16", "wtc-wtes-business", new Object[0]));
            }
            buildDate((TieCalTaskDetail) detail);
            detailList.add(detail);
            waitRunAttFileBoCount.decrementAndGet();
            succeedAttFileBoCount.incrementAndGet();
        }
    }

    /**
     * 核算主体的流水线执行失败
     *
     * @param attSubject
     */
    @Override
    public void errorOneSubject(AttSubject attSubject) {
        if (LOG.isDebugEnabled()) {
            LOG.debug(ResManager.loadKDString("核算主体的流水线执行失败，errorOneLine={}。", "TieExporterStdImpl_4", "wtc-wtes-business", new Object[0]), attSubject);
        }
        // The subject counters change before the line state is checked.
        failAttSubjectCount.incrementAndGet();
        waitRunAttSubjectCount.decrementAndGet();
        pushOne2LastTieDateMap(attSubject, true);
        long attPersonId = attSubject.getAttPersonId();
        TieLineState tieLineState = cacheMap.get(attSubject.getAttPersonId());
        // Without a cached line state this returns early. The subject is already counted as
        // failed, but its files stay in the waiting count and get no detail here. On ERROR or
        // TERMINATED, getEngineCauseFailDetailList then reports them as engine failures.
        if (tieLineState == null) {
            LOG.warn("errorOneSubject skip: tieLineState is null, attPersonId={}, isStop={}", attPersonId, isStop);
            return;
        }

       LocalDate lastSuccessDate = tieLineState.$getTieToDate();//最近一次核算成功的时间

        List<AttSubject.AttFileBo> attFileBos = attSubject.getAttFileBos();
        List<WTCCalTaskDetailEntity> detailList = detailAccumulator.computeIfAbsent(attPersonId, key -> new ArrayList<>(16));

        for (AttSubject.AttFileBo attFileBo : attFileBos) {
            WTCCalTaskDetailEntity detail = newTaskDetail();
            detail.setEmployeeId(attPersonId);
            detail.setSubTaskId(engineState.getSubTaskId());
            detail.setAttFileBoId(attFileBo.getAttFileBoid());
            buildDate((TieCalTaskDetail) detail);
            // A file fails when no day succeeded at all, or when it ends after the last successful
            // day. With the last success on day 20, a file spanning days 1 to 15 succeeds and a
            // file spanning days 10 to 25 fails.
            boolean error = lastSuccessDate == null ? true : attFileBo.getEndDate().isAfter(lastSuccessDate);
            if (error) {
                failAttFileBoCount.incrementAndGet();
                detail.setTaskDetailState(WTCTaskDetailStatus.FAIL);
                /* 设置实际核算范围与异常原因，与上一次核算结束时间判断区分 */
                if (lastSuccessDate != null && attFileBo.getStartDate().isBefore(lastSuccessDate)) {
                    // A file that started before the last successful day was partly calculated. A
                    // file spanning days 10 to 25 with the last success on day 20 reports a real
                    // range of day 10 to day 20. Otherwise the real range is left empty.
                    detail.setRealCalStartDate(WTCDateUtils.toDate(attFileBo.getStartDate(),getZoneId()));
                    detail.setRealCalEndDate(WTCDateUtils.toDate(lastSuccessDate, getZoneId()));
                } else {
                    detail.setRealCalStartDate(null);
                    detail.setRealCalEndDate(null);
                }
                detail.setExCode(null);
                // The message comes from pushSubjectErrorMsg and may be null when none was pushed.
                String exInfo = personErrorMsg.get(attSubject.getAttPersonId());   //查找错误信息
                if (null == lastSuccessDate) { // 上次核算为空,代表没有核算成功过
                    // Compares the file start, converted without the zone, against the line's
                    // begin date. When the file starts later, the failure happened in an earlier
                    // file.
                    if(WTCDateUtils.toDate(attFileBo.getStartDate()).getTime() >tieLineState.getLineBeginDate().getTime()){
                        // 档案开始日期晚于流水线开始日期，说明失败发生在前一份档案
                        detail.setExInfo(ResManager.loadKDString("该员工前一份档案核算失败，请处理后重新核算此员工。",
                                "TieExporterStdImpl_17", "wtc-wtes-business",new Object[0]));
                    }else {
                        detail.setExInfo(exInfo);
                        if (exInfo == null){
                            detail.setExInfo(ResManager.loadKDString("{0}日计算出错。", "TieExporterStdImpl_5", "wtc-wtes-business",
                                    new Object[]{WTCDateUtils.date2Str(tieLineState.getLineBeginDate(), "yyyy-MM-dd")}));
                        }
                    }
                } else if (lastSuccessDate.plusDays(1).isBefore(attFileBo.getStartDate())) {
                    // A gap between the day after the last success and the file start means the
                    // failure happened before this file. For example, last success on day 5 and
                    // file start on day 10: day 6 is before day 10, so the previous file is
                    // blamed.
                    detail.setExInfo(ResManager.loadKDString("该员工前一份档案核算失败，请处理后重新核算此员工。",
                            "TieExporterStdImpl_17", "wtc-wtes-business",new Object[0]));
                } else {
                    // The failure happened on the day after the last success. If no message was
                    // pushed, the default message names that day: a last success on day 20 gives
                    // day 21.
                    detail.setExInfo(exInfo);
                    if (exInfo == null) {
                        detail.setExInfo(ResManager.loadKDString("{0}日计算出错。", "TieExporterStdImpl_5", "wtc-wtes-business",
                                new Object[]{WTCDateUtils.date2Str(WTCDateUtils.toDate(lastSuccessDate.plusDays(1), getZoneId()), "yyyy-MM-dd")}));
                    }
                }
            } else {
                // The file ended on or before the last successful day, so its whole range counts
                // as calculated.
                succeedAttFileBoCount.incrementAndGet();
                detail.setTaskDetailState(WTCTaskDetailStatus.SUCCESS);
                detail.setRealCalStartDate(WTCDateUtils.toDate(attFileBo.getStartDate(), getZoneId()));
                detail.setRealCalEndDate(WTCDateUtils.toDate(attFileBo.getEndDate(), getZoneId()));
            }
            detailList.add(detail);
            waitRunAttFileBoCount.decrementAndGet();
        }
    }

    @Override
    public ITieLineExporter newLineExporter(AttSubject attSubject) {
        // Each line gets its own exporter, bound to this parent and to the subject.
        return new TieLineExporterStdImpl(this, attSubject);
    }

    /**
     * Records each file's breakpoint as the earlier of its end date and the last successful day.
     * For example, with the last success on day 20, a file ending on day 15 gets day 15 and a file
     * ending on day 25 gets day 20. When isError is true the same value also goes to errorDateMap.
     */
    private void pushOne2LastTieDateMap(AttSubject attSubject, boolean isError) {
        long attPersonId = attSubject.getAttPersonId();
        TieLineState tieLineState = cacheMap.get(attPersonId);
        if (tieLineState == null) {
            LOG.warn("pushOne2LastTieDateMap skip: tieLineState is null, attPersonId={}, isStop={}", attPersonId, isStop);
            return;
        }
        LocalDate lastSuccessDate = tieLineState.$getTieToDate();//最近一次核算成功的时间

        // 为null 代表第一天就出错了，断点取流水线开始日期的前一天
        if (lastSuccessDate == null) {
            // Only errorDateMap is written here, even when called from finishOneSubject with
            // isError false. Every file gets the day before the line's begin date, and
            // lastTieDateMap is left untouched.
            pushErrorDateMap(attSubject, WTCDateUtils.toLocalDate(WTCDateUtils.addDays(tieLineState.getLineBeginDate(), -1), getZoneId()));
            return;
        }
        List<AttSubject.AttFileBo> attFileBos = attSubject.getAttFileBos();
        for (AttSubject.AttFileBo attFileBo : attFileBos) {
            LocalDate endDate = attFileBo.getEndDate();
            LocalDate lastTieDate;
            // 当前BO的结束时间晚于最后一次成功日期的认为失败用最后一次成功的时间。
            if (endDate.isAfter(lastSuccessDate)) {
                lastTieDate = lastSuccessDate;
            } else {
                lastTieDate = endDate;
            }
            lastTieDateMap.put(attFileBo, lastTieDate);
            if (isError) {
                errorDateMap.put(attFileBo, lastTieDate);
            }

        }
    }

    /**
     * Gives every file of the subject the same breakpoint in errorDateMap, replacing any earlier
     * value.
     */
    private void pushErrorDateMap(AttSubject attSubject, LocalDate beforeErrorDate) {
        List<AttSubject.AttFileBo> attFileBos = attSubject.getAttFileBos();
        for (AttSubject.AttFileBo attFileBo:attFileBos){
            errorDateMap.put(attFileBo, beforeErrorDate);
        }

    }

    /**
     * @return
     * 返回各个档案的断点
     */
    @Override
    public Map<AttSubject.AttFileBo, LocalDate> getLastTieDateMap() {
        // Returns the live map rather than a copy, so callers see later updates.
        return lastTieDateMap;
    }

    /**
     * @return
     * 返回各个核算失败档案的断点
     */
    @Override
    public Map<AttSubject.AttFileBo, LocalDate> getErrorDateMap() {
        return errorDateMap;
    }

    /**
     * @param msgLevel 错误状态
     * @param msg      错误消息
     */
    @Override
    public void alarm(TieMsgLevel msgLevel, String msg) {
        // Each alarm is appended as "LEVEL:msg;". genExInfo later copies this text into
        // engine-failure details.
        alarmsBuffer.append(msgLevel).append(':').append(msg).append(';');
        //如果是错误就赋于level，并且是警告级别且level是信息级别也进行赋值
        if (TieMsgLevel.ERROR == msgLevel) {
            level = msgLevel;
        }
        if (TieMsgLevel.WARNING == msgLevel && TieMsgLevel.INFO == level) {
            level = msgLevel;
        }
    }

    /**
     * @return 返回所有考勤主体的明细结果
     */
    @Override
    public List<WTCCalTaskDetailEntity> getResult() {
        // Builds a new flattened list of every accumulated detail, in map iteration order. The
        // detail objects are shared with the accumulator, so changes made through the list reach
        // the stored entities.
        return detailAccumulator
                .entrySet()
                .stream()
                .flatMap(entry -> entry.getValue().stream())
                .collect(Collectors.toList());
    }

    /**
     * 根据id修改更新人员与明细的结果
     *
     * @param personIds 员工id集合
     * @param msg       修改信息
     */
    @Override
    public void updateSubErrorResult(Set<Long> personIds, String msg) {
        // Persons with no accumulated details are skipped. For the others, the subject and every
        // detail are moved from success to failure and given msg. The counters are adjusted on the
        // assumption that those details had been counted as successes.
        for (Long personId : personIds) {
            List<WTCCalTaskDetailEntity> wtcCalTaskDetailEntities = detailAccumulator.get(personId);
            if (wtcCalTaskDetailEntities != null) {
                failAttSubjectCount.incrementAndGet();
                succeedAttSubjectCount.decrementAndGet();
                for (WTCCalTaskDetailEntity entity : wtcCalTaskDetailEntities) {
                    failAttFileBoCount.incrementAndGet();
                    succeedAttFileBoCount.decrementAndGet();
                    entity.setTaskDetailState(WTCTaskDetailStatus.FAIL);
                    entity.setExInfo(msg);
                }
            }
        }
    }

    /**
     * 描述说明：周期重复的特殊档案明细处理 <br>
     */
    @Override
    public void periodErrorLine(WTCCalTaskDetailEntity detail) {
        //已有同一档案的明细则覆盖其状态与异常信息，否则直接加入明细
        List<WTCCalTaskDetailEntity> detailList = detailAccumulator.computeIfAbsent(detail.getEmployeeId(), key -> new ArrayList<>(16));
        // Finds the first existing detail with the same file id. If one exists, its state, message
        // and code are overwritten; otherwise the incoming detail is appended.
        Optional<WTCCalTaskDetailEntity> first = detailList.stream().filter((entity) -> entity.getAttFileBoId() == detail.getAttFileBoId()).findFirst();
        if (first.isPresent()) {
            WTCCalTaskDetailEntity detailEntity = first.get();
            detailEntity.setTaskDetailState(detail.getTaskDetailState());
            detailEntity.setExInfo(detail.getExInfo());
            detailEntity.setExCode(detail.getExCode());
        } else {
            detailList.add(detail);
        }

    }


    @Override
    public void afterStateChanged(TieState oldState, TieState newState) {
        // 进入成功、错误或终止状态后进行一次结果汇总
        if (newState == TieState.SUCCESS || newState == TieState.ERROR || newState == TieState.TERMINATED) {
            // Exclusions must be pushed before getResult so they are saved. They must also precede
            // getEngineCauseFailDetailList, which skips employees already in the accumulator.
            pushAllExcludeDetail2Accumulator();
            List<WTCCalTaskDetailEntity> detailList = getResult();
            // Only SUCCESS, ERROR or TERMINATED reach here, so one of the branches below always
            // sets the status.
            WTCSubTaskStatus subTaskStatus = null;
            if (newState == TieState.SUCCESS) {
                subTaskStatus = WTCSubTaskStatus.FINISHED;
            } else if (newState == TieState.ERROR) {
                subTaskStatus = WTCSubTaskStatus.ERROR;
                // 累加计算正常失败的档案
                failAttFileBoCount.addAndGet(waitRunAttFileBoCount.get());
                // 等待计算的档案数要清零
                waitRunAttFileBoCount.set(0);
                // 累加计算正常失败的人员(Person）
                failAttSubjectCount.addAndGet(waitRunAttSubjectCount.get());
                // 等待计算的人数要清零
                waitRunAttSubjectCount.set(0);
                // The counters moved above do not feed the sub-task; its counts are read back from
                // storage further down. This call adds FAIL details, carrying the alarm text, for
                // every subject that reported nothing.
                List<WTCCalTaskDetailEntity> engineCauseFailDetailList = getEngineCauseFailDetailList(WTCTaskDetailStatus.FAIL);
                detailList.addAll(engineCauseFailDetailList);
                if (LOG.isDebugEnabled()) {
                    LOG.debug(ResManager.loadKDString("计算引擎推进到错误状态，由于引擎错误导致等待计算失败的明细：{}。", "TieExporterStdImpl_6", "wtc-wtes-business", new Object[0]), engineCauseFailDetailList);
                }
            } else if (newState == TieState.TERMINATED) {
                subTaskStatus = WTCSubTaskStatus.TERMINATED;
                // 累加计算正常失败的档案
                failAttFileBoCount.addAndGet(waitRunAttFileBoCount.get());
                // 等待计算的档案数要清零
                waitRunAttFileBoCount.set(0);
                // 累加计算正常失败的人员(Person）
                failAttSubjectCount.addAndGet(waitRunAttSubjectCount.get());
                // 等待计算的人数要清零
                waitRunAttSubjectCount.set(0);
                // TERMINATED produces NOT_ACCOUNT details with the timeout message instead of FAIL
                // details.
                List<WTCCalTaskDetailEntity> engineCauseFailDetailList = getEngineCauseFailDetailList(WTCTaskDetailStatus.TERMINATED);
                detailList.addAll(engineCauseFailDetailList);
                if (LOG.isDebugEnabled()) {
                    LOG.debug(ResManager.loadKDString("计算引擎推进到终止状态，由于引擎错误导致等待计算失败的明细：{}。", "TieExporterStdImpl_7", "wtc-wtes-business", new Object[0]), engineCauseFailDetailList);
                }
            }
            // Details are matched to stored rows by sub-task id and file id.
            WTCTaskServiceHelper.batchUpdateTaskDetailInfoBySubTaskIdAndAttFileBoId(detailList, "wtte_tie");
            //特殊处理处于计算中的明细变为未计算
            QFilter countingStatus = new QFilter("taskdetailstate", "=", WTCTaskDetailStatus.ACCOUNTING.code);
            // Any row of this task and sub-task still in ACCOUNTING after the save above was never
            // reported, so it is reset to NOT_ACCOUNT with an explanation.
            List<WTCCalTaskDetailEntity> wtcCalTaskDetailEntities = WTCTaskServiceHelper.batchLoadTaskDetailByTaskIdAndSubTaskId("wtte_tie", engineState.getTaskid(), engineState.getSubTaskId(), countingStatus);
            wtcCalTaskDetailEntities.forEach(detail -> {
                detail.setTaskDetailState(WTCTaskDetailStatus.NOT_ACCOUNT);
                detail.setExInfo(ResManager.loadKDString("考勤档案在核算范围内不处于“正常考勤”状态，无法核算，请检查考勤档案开始和结束日期。", "TieExporterStdImpl_12",
                        "wtc-wtes-business", new Object[0]));
            });
            WTCTaskServiceHelper.batchUpdateTaskDetailInfoBySubTaskIdAndAttFileBoId(wtcCalTaskDetailEntities, "wtte_tie");
            // 所有明细数据已补齐，需要汇总任务
            Map<String, Integer> stateMap = WTCTaskServiceHelper.taskDetailStateCount("wtte_tie", 0L, engineState.getSubTaskId());
            WTCCalSubTaskEntity subTask = new WTCCalSubTaskEntity();
            // 主键id
            subTask.setId(engineState.getSubTaskId());
            // 主任务id
            subTask.setTaskId(engineState.getTaskid());
            // 设置子任务状态
            subTask.setSubTaskStatus(subTaskStatus);
            // 任务开始时间
            subTask.setStartDate(engineState.getBeginTime());
            // 任务结束时间
            subTask.setEndDate(engineState.getEndTime());
            // 刷新时间
            subTask.setRefreshTime(engineState.getTaskStatusRefreshTime());
            // 成功的考勤档案
            subTask.setSucceedAttFile(stateMap.get("succeedattfile").intValue());
            // 失败的考勤档案
            subTask.setFailedAttFile(stateMap.get("failedattfile").intValue());
            // 已执行的考勤档案 succeedAttFile + failAttFile
            subTask.setRunAttFile(subTask.getSucceedAttFile() + subTask.getFailedAttFile());
            // 不执行的考勤档案
            subTask.setNotRunAttFile(stateMap.get("notrunattfile").intValue());
            // 成功的考勤人员
            subTask.setSucceedAttPerson(stateMap.get("succeedattperson").intValue());
            // 失败的考勤人员
            subTask.setFailedAttPerson(stateMap.get("failedattperson").intValue());
            // 执行的考勤人员
            subTask.setRunAttPerson(subTask.getSucceedAttPerson() + subTask.getFailedAttPerson());
            // 不执行的考勤人员
            subTask.setNotRunAttPerson(stateMap.get("notrunattperson").intValue());

            // A failed transfer throws after all details have already been saved.
            boolean success = WTCTaskStateTransfer.transferToSpecialStateSub(subTask.getId(), subTask.getTaskId(), subTask, "wtte_tie");
            if (!success){
                throw new IllegalArgumentException(ResManager.loadKDString("子任务状态异常。", "TieExporterStdImpl_8", "wtc-wtes-business", new Object[]{}));
            }
            // Clearing the cache after the summary means a late errorOneSubject finds no line
            // state and skips.
            cacheMap.clear();
            if (LOG.isDebugEnabled()) {
                LOG.debug(ResManager.loadKDString("计算引擎刷新子任务与明细完成。", "TieExporterStdImpl_9", "wtc-wtes-business", new Object[]{}));
            }
        }
        // TERMINATING also clears the cache, although no summary is written for it.
        if (newState == TieState.TERMINATING || newState == TieState.TERMINATED) {
            cacheMap.clear();
        }
    }

    /**
     * 接收到的人为终止信号或核算异常时，返回所有无法正常计算的明细
     */
    private List<WTCCalTaskDetailEntity> getEngineCauseFailDetailList(WTCTaskDetailStatus status) {
        // Without a subject list there is nothing to compare against. For TERMINATED, the stored
        // ACCOUNTING rows are loaded and marked NOT_ACCOUNT; for ERROR, an empty list is returned.
        if (attSubjects == null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug(ResManager.loadKDString("上报器中的考勤主体未被初始化，引擎可能在初始化前出现错误。", "TieExporterStdImpl_10", "wtc-wtes-business",
                        new Object[0]));
            }
            if (status == WTCTaskDetailStatus.TERMINATED) {
                QFilter countingStatus = new QFilter("taskdetailstate", "=", WTCTaskDetailStatus.ACCOUNTING.code);
                List<WTCCalTaskDetailEntity> wtcCalTaskDetailEntities = WTCTaskServiceHelper.batchLoadTaskDetailByTaskIdAndSubTaskId("wtte_tie", engineState.getTaskid(), engineState.getSubTaskId(), countingStatus);
                wtcCalTaskDetailEntities.forEach(detail -> {
                    detail.setTaskDetailState(WTCTaskDetailStatus.NOT_ACCOUNT);
                    detail.setExInfo(ResManager.loadKDString("超时或手动终止。", "TieExporterStdImpl_13",
                            "wtc-wtes-business", new Object[0]));
                });
                return wtcCalTaskDetailEntities;
            }
            return Collections.emptyList();
        }
        // Only subjects whose person has no accumulated detail are included, which also skips
        // excluded employees because the caller has pushed them first. Each of their files gets
        // one detail.
        List<WTCCalTaskDetailEntity> engineCauseFailDetailList = attSubjects.stream()
                .filter(attSubject -> !detailAccumulator.containsKey(attSubject.getAttPersonId()))
                .flatMap(attSubject -> attSubject.getAttFileBos().stream().map(attFileBo -> {
                    WTCCalTaskDetailEntity detail = newTaskDetail();
                    detail.setSubTaskId(engineState.getSubTaskId());
                    detail.setAttFileBoId(attFileBo.getAttFileBoid());
                    buildDate((TieCalTaskDetail) detail);
                    // TERMINATED is stored as NOT_ACCOUNT, and genExInfo then gives it the timeout
                    // message. FAIL keeps its state and receives the alarm text.
                    detail.setTaskDetailState(status == WTCTaskDetailStatus.TERMINATED ?
                            WTCTaskDetailStatus.NOT_ACCOUNT: status);
                    detail.setRealCalStartDate(null);
                    detail.setRealCalEndDate(null);
                    detail.setExCode(null);
                    //设置明细异常描述
                    genExInfo(detail, status);
                    return detail;
                }))
                .collect(Collectors.toList());
        return engineCauseFailDetailList;
    }

    /**
     * 构建引擎异常的明细信息
     * @param detail 任务明细
     * @param status 明细状态
     */
    private void genExInfo(WTCCalTaskDetailEntity detail, WTCTaskDetailStatus status) {
        // NOT_ACCOUNT and TERMINATED details get the timeout text and never the alarm text.
        if (status == WTCTaskDetailStatus.NOT_ACCOUNT || status == WTCTaskDetailStatus.TERMINATED) {
            detail.setExInfo(ResManager.loadKDString("超时或手动终止。",
                    "TieExporterStdImpl_13", "wtc-wtes-business", new Object[0]));
            return;
        }
        // In the truncated branch a trailing ';' inside the first 200 characters is kept. In the
        // other branch only the final ';' is removed.
        if (alarmsBuffer.length() > MAX_EXPORT_SIZE) {
            detail.setExInfo(alarmsBuffer.substring(0, MAX_EXPORT_SIZE) + "...");
        } else {
            String exInfo = alarmsBuffer.toString();
            if (!exInfo.isEmpty() && exInfo.charAt(exInfo.length() - 1) == ';') {
                exInfo = exInfo.substring(0, exInfo.length() - 1);
            }
            detail.setExInfo(exInfo);
        }
        if (detail.getExInfo() == null) {
            detail.setExInfo(ResManager.loadKDString("引擎出错。",
                    "TieExporterStdImpl_11", "wtc-wtes-business", new Object[0]));
        }
        String exInfo = detail.getExInfo();
        // Removes only the first "ERROR:" prefix, the one that alarm wrote for ERROR-level
        // entries. Later prefixes stay in the text.
        if (!HRStringUtils.isEmpty(exInfo)) {
            detail.setExInfo(exInfo.replaceFirst("ERROR:", ""));
        }
    }

    @Override
    public void addCacheLine(TieLineState tieLineState, TieState lineState) {
        // Error messages from lines are appended without a level prefix or ';' separator, so they
        // join the next alarm directly.
        if (TieMsgLevel.ERROR.name().equals(tieLineState.getMessageLevel())) {
            alarmsBuffer.append("pserson:").append(tieLineState.getAttPersonId()).append(' ');
            alarmsBuffer.append(tieLineState.getMessage());
        }
        // Once isStop is true, every later call lands in this branch and clears the cache again.
        // After termination no line state is ever cached.
        if (lineState == TieState.TERMINATING || lineState == TieState.TERMINATED || isStop) {
            // 当线程核算关闭或者终止模式时，不再记录该核算线程，并清空缓存
            isStop = true;
            cacheMap.clear();
        } else {
            cacheMap.put(tieLineState.getAttPersonId(), tieLineState);
        }
    }

    /**
     * Used in every LocalDate and Date conversion of the details. It stays null until
     * setTieRequest or setZoneId is called.
     */
    public ZoneId getZoneId() {
        return zoneId;
    }

    public void setZoneId(ZoneId zoneId) {
        this.zoneId = zoneId;
    }



}
