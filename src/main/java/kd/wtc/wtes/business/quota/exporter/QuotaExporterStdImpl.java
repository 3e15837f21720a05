/*
 * Collects per-person task-detail records for one quota calculation subtask, keeps running
 * success, failure and waiting counts, and writes everything to storage once the engine reaches a
 * final state. setQuotaRequest fills the engine state and the request date range; setInitParams
 * then reads the attendance-file cabinet within that range, so the request should be set first.
 * Counters start only after both setAttPersonRanges and setAttExcludeSubjects have run. Subject
 * callbacks (finishOneSubject, errorOneSubject) append details to a shared map keyed by person id.
 * On SUCCESS, ERROR or TERMINATED, afterStateChanged adds excluded and engine-caused details,
 * updates the detail rows, and moves the subtask to its matching status.
 */
package kd.wtc.wtes.business.quota.exporter;

import com.alibaba.fastjson.JSON;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.caltask.common.tie.TieCalTaskDetail;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskStateTransfer;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.attcaltask.AttFileInfo;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.business.quota.QuotaState;
import kd.wtc.wtes.business.quota.model.QuotaEngineState;
import kd.wtc.wtes.business.quota.model.QuotaLineState;
import kd.wtc.wtes.business.quota.service.IQuotaLineExporter;
import kd.wtc.wtes.business.quota.service.QuotaRequest;
import kd.wtc.wtes.business.quota.std.AbstractQuotaExporter;
import kd.wtc.wtes.business.quota.std.QuotaLineExporterStdImpl;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * description: 默认核算上报器实现
 *
 */
public class QuotaExporterStdImpl extends AbstractQuotaExporter {

    private static final Log LOG = LogFactory.getLog(QuotaExporterStdImpl.class);

    /**
     * Holds the task id, subtask id and version copied from the request. Every detail built here
     * and the final subtask entity take their ids from it.
     */
    private final QuotaEngineState engineState = new QuotaEngineState();
    /**
     * 主体统计器
     */
    private final AtomicInteger succeedAttSubjectCount = new AtomicInteger(0);
    /**
     * Raised by errorOneSubject and updateSubErrorResult. On ERROR or TERMINATED it also takes in
     * whatever is still counted as waiting.
     */
    private final AtomicInteger failAttSubjectCount = new AtomicInteger(0);
    /**
     * Set by setQuotaRequest. Together with requstendDate it bounds the version window that
     * initDiscardEpRelBoIds scans.
     */
    private LocalDate requstStartDate;
    private LocalDate requstendDate;
    /**
     * 本次计算核算主体的集合
     */
    private List<AttPersonRange> attSubjects;
    /**
     * 本次不需要核算的BO集合对应的考勤主体
     */
    private List<AttPersonRange> excludeBoList;
    /**
     * 本次不需要核算的主体数量
     */
    private int excludeAttSubjectCount;
    /**
     * 等待计算主体，假设流式处理同步手段到位，这个最后应该为0；
     */
    private final AtomicInteger waitRunAttSubjectCount = new AtomicInteger(0);

    /**
     * BO的统计器
     */
    private final AtomicInteger succeedAttFileBoCount = new AtomicInteger(0);
    /**
     * Moves once per subject in errorOneSubject but once per detail in updateSubErrorResult. On a
     * failed or terminated end it also takes in the waiting BO count.
     */
    private final AtomicInteger failAttFileBoCount = new AtomicInteger(0);
    /**
     * 本次不需要核算的BO数量
     */
    private int excludeAttFileBoCount;
    /**
     * 等待计算BO，假设流式处理同步手段到位，这个最后应该为0；
     */
    private final AtomicInteger waitRunAttFileBoCount = new AtomicInteger(0);


    /**
     * Keyed by person id and filled by pushQuotaSubjectErrorMsg, which strips one trailing ';'.
     * errorOneSubject reads it as the detail message, falling back to a generic text when there is
     * no entry.
     */
    private final Map<Long, String> personErrorMsg = new NullableConcurrentHashMap<>(16);

    /**
     * 日志Buffer
     */
    private final StringBuffer alarmsBuffer = new StringBuffer();
    /**
     * 是否为停止状态
     */
    private boolean isStop = false;

    /**
     * 上报内容
     */
    private final Map<Long, List<WTCCalTaskDetailEntity>> detailAccumulator = new NullableConcurrentHashMap<>(16);
    /**
     * 错误信息级别
     */
    private QuotaMsgLevel level = QuotaMsgLevel.INFO;

    /**
     * Every detail this class produces is created here, so this is the single place that picks the
     * concrete detail type.
     */
    private WTCCalTaskDetailEntity newTaskDetail() {
        return new TieCalTaskDetail();
    }


    /**
     * 错误消息最大输出长度限制
     */
    private static final int MAX_EXPORT_SIZE = 200;
    /**
     * 初始化参数
     */
    private Map<String, Object> initParams;
    /**
     * 任职经历已删除的考勤档案BO ID集合
     */
    private Set<Long> epRelDiscardAttFileBoIds;

    /**
     * 是否需要提前加载初始化参数，参数通过{@link AbstractQuotaExporter#setInitParams}方法传入
     *
     * @return true
     */
    @Override
    public boolean loadInitParamsBeforeErrorOnLine() {
        return true;
    }

    @Override
    public void setInitParams(Map<String, Object> params) {
        // The params must be stored before the discard set is built, because initDiscardEpRelBoIds
        // reads the "ATT_FILE" entry from initParams.
        this.initParams = params;
        // Uses requstStartDate and requstendDate, so setQuotaRequest should already have run or
        // the version window has no bounds.
        this.epRelDiscardAttFileBoIds = initDiscardEpRelBoIds();
    }

    @Override
    public void setQuotaRequest(QuotaRequest request) {
        super.setQuotaRequest(request);
        engineState.setTaskid(request.getTaskId());
        engineState.setSubTaskId(request.getSubTaskId());
        engineState.setVersion(request.getVersion());
        requstStartDate = request.getStartDate();
        requstendDate = request.getEndDate();
    }

    @Override
    public void setAttPersonRanges(List<AttPersonRange> attSubjects) {
        this.attSubjects = attSubjects;
        // Whichever of the two list setters runs second triggers counter setup. Calling a setter
        // again once both lists exist adds to the counters again rather than resetting them.
        tryInitStaticsInfo();
    }

    @Override
    public void setAttExcludeSubjects(List<AttPersonRange> attExcludeSubjects) {
        this.excludeBoList = attExcludeSubjects;
        tryInitStaticsInfo();
    }

    /**
     * 创建日志上报器，每个核算主体对应一个日志上报器
     *
     * @param attSubject 核算主体
     * @return 日志上报器
     */
    @Override
    public IQuotaLineExporter newLineExporter(AttPersonRange attSubject) {
        return new QuotaLineExporterStdImpl(this, attSubject);
    }

    @Override
    public Map<Long, LocalDate> getLastQuotaDateMap() {
        // Always returns null; this exporter keeps no per-person date maps. The same holds for
        // getErrorDateMap.
        return null;
    }

    @Override
    public Map<Long, LocalDate> getErrorDateMap() {
        return null;
    }

    /**
     * 获取上报内容
     *
     * @return 上报内容
     */
    @Override
    public List<WTCCalTaskDetailEntity> getResult() {
        // Flattens every person's list into one new list on each call. afterStateChanged appends
        // engine-caused details to that list without touching the accumulator.
        return detailAccumulator.entrySet().stream()
                .flatMap(entry -> entry.getValue().stream())
                .collect(Collectors.toList());
    }

    /**
     * 将已上报的人员明细改为失败，并写入错误信息。
     * @param personIds 出错的人员id
     * @param errorMsg 错误信息
     */
    @Override
    public void updateSubErrorResult(Set<Long> personIds, String errorMsg) {
        for (Long personId : personIds) {
            // Only persons already present in the accumulator are changed; unknown ids are
            // skipped. Example: a person with 3 details adds 1 to subject failures, takes 1 from
            // subject successes, and moves 3 from BO successes to BO failures.
            List<WTCCalTaskDetailEntity> wtcCalTaskDetailEntities = detailAccumulator.get(personId);
            if (null != wtcCalTaskDetailEntities) {
                // 此人原本成功，修改成失败统计次数
                failAttSubjectCount.incrementAndGet();
                succeedAttSubjectCount.decrementAndGet();
                for (WTCCalTaskDetailEntity entity : wtcCalTaskDetailEntities) {
                    failAttFileBoCount.incrementAndGet();
                    succeedAttFileBoCount.decrementAndGet();
                    entity.setTaskDetailState(WTCTaskDetailStatus.FAIL);
                    entity.setExInfo(errorMsg);
                }
            }
        }
    }

    /**
     * 上报警告信息
     *
     * @param msgLevel 警告级别
     * @param msg     警告信息
     */
    @Override
    public void alarm(QuotaMsgLevel msgLevel,String msg) {
        // Appends entries in the form "LEVEL:msg;". getEngineCauseFailDetailList later turns this
        // buffer into the message for engine-caused failures.
        alarmsBuffer.append(msgLevel).append(':').append(msg).append(';');
        // 记录出现过的最高信息级别
        if (QuotaMsgLevel.ERROR == msgLevel) {
            this.level = msgLevel;
        }
        if (QuotaMsgLevel.WARNING == msgLevel && QuotaMsgLevel.INFO == this.level) {
            this.level = msgLevel;
        }
    }


    @Override
    protected void finishOneSubject(AttPersonRange attSubject) {

        if (LOG.isDebugEnabled()) {
            LOG.debug(ResManager.loadKDString("核算主体的流水线执行成功，attSubject={}。", "TieExporterStdImpl_3", "wtc-wtes-business", new Object[0]), attSubject);
        }
        // The subject moves from waiting to succeeded before its details are built. Its file
        // details can still carry FAIL or NOT_ACCOUNT states from their own flags.
        succeedAttSubjectCount.incrementAndGet();
        waitRunAttSubjectCount.decrementAndGet();

        long attPersonId = attSubject.getEmployeeId();
        // computeIfAbsent lets several subjects of the same employee append to one shared list
        // instead of replacing it.
        List<WTCCalTaskDetailEntity> detailList = detailAccumulator.computeIfAbsent(attPersonId, key -> new ArrayList<>(16));
        for (AttFileInfo attFileInfo : attSubject.getAttFileInfoList()) {
            WTCCalTaskDetailEntity detail = newTaskDetail();
            detail.setSubTaskId(engineState.getSubTaskId());
            detail.setAttFileBoId(attFileInfo.getAttFileBaseBoId());
            setTaskDetailState(detail, attFileInfo);
            detail.setExInfo(attFileInfo.getMessage());
            detail.setRealCalStartDate(attFileInfo.getStartDate());
            detail.setRealCalEndDate(attFileInfo.getEndDate());
            // Only legal files whose BO id is in the discarded-relation set get the extra warning.
            // Any existing message is kept, with null treated as empty. This needs setInitParams
            // to have run, or the set is null.
            if (Boolean.TRUE.equals(attFileInfo.getLegal()) && getEpRelDiscardAttFileBoIds().contains(attFileInfo.getAttFileBaseBoId())) {
                detail.setExInfo((null != detail.getExInfo() ? detail.getExInfo() : "") + getRpRelDiscardMessage());
            }
            detailList.add(detail);
        }
        // Both BO counters move by one per subject, not per file, matching how tryInitStaticsInfo
        // seeds the waiting BO count with the subject count.
        waitRunAttFileBoCount.decrementAndGet();
        succeedAttFileBoCount.incrementAndGet();
    }

    private void setTaskDetailState(WTCCalTaskDetailEntity detail, AttFileInfo attFileInfo) {
        WTCTaskDetailStatus taskDetailState;
        // legal FALSE with notAccount TRUE gives NOT_ACCOUNT; legal FALSE otherwise gives FAIL;
        // legal TRUE or null gives SUCCESS. A missing legality flag therefore counts as success.
        if (Boolean.FALSE.equals(attFileInfo.getLegal()) && Boolean.TRUE.equals(attFileInfo.getNotAccount())) {
            taskDetailState = WTCTaskDetailStatus.NOT_ACCOUNT;
        } else if (Boolean.FALSE.equals(attFileInfo.getLegal())) {
            taskDetailState = WTCTaskDetailStatus.FAIL;
        } else {
            taskDetailState = WTCTaskDetailStatus.SUCCESS;
        }
        detail.setTaskDetailState(taskDetailState);
    }

    private String getRpRelDiscardMessage() {
        return ResManager.loadKDString("核算成功，但是考勤档案对应的核心人力的任职经历已删除，考勤档案关联的岗位信息不准确，建议调整考勤档案的岗位信息。", "QuotaExporterStdImpl_1", "wtc-wtes-business", new Object[0]);
    }

    @Override
    protected void errorOneSubject(AttPersonRange attSubject) {
        failAttSubjectCount.incrementAndGet();
        waitRunAttSubjectCount.decrementAndGet();

        long attPersonId = attSubject.getEmployeeId();
        List<WTCCalTaskDetailEntity> detailList = detailAccumulator.computeIfAbsent(attPersonId, key -> new ArrayList<>(16));
        for (AttFileInfo attFileInfo : attSubject.getAttFileInfoList()) {
            WTCCalTaskDetailEntity detail = newTaskDetail();
            // Unlike finishOneSubject, the employee id is set on the detail here. Dates and error
            // code are cleared explicitly.
            detail.setEmployeeId(attPersonId);
            detail.setSubTaskId(engineState.getSubTaskId());
            detail.setAttFileBoId(attFileInfo.getAttFileBaseBoId());
            detail.setTaskDetailState(WTCTaskDetailStatus.FAIL);
            detail.setRealCalStartDate(null);
            detail.setRealCalEndDate(null);
            detail.setExCode(null);
            // The message is looked up by the file's employee id. When no message was pushed for
            // that person, a generic calculation-error text is used.
            String exInfo = personErrorMsg.get(attFileInfo.getEmployeeId());
            detail.setExInfo(exInfo);
            if (null == exInfo) {
                detail.setExInfo(ResManager.loadKDString("计算出错。", "QuotaExporterStdImpl_0", "wtc-wtes-business", new Object[0]));
            }
            detailList.add(detail);
        }
        failAttFileBoCount.incrementAndGet();
        waitRunAttFileBoCount.decrementAndGet();


    }

    @Override
    protected void afterStateChanged(QuotaState oldState, QuotaState newState) {
        // Only final states trigger the write-back; any other transition does nothing here.
        if (newState == QuotaState.SUCCESS || newState == QuotaState.ERROR || newState == QuotaState.TERMINATED) {
            // Excluded files are added to the accumulator first, so the getResult call on the next
            // line already includes them as NOT_ACCOUNT details.
            pushAllExcludeDetail2Accumulator();
            List<WTCCalTaskDetailEntity> detailList = getResult();
            //推进到错误状态或者成功状态，
            WTCSubTaskStatus subTaskStatus = null;
            if (newState == QuotaState.SUCCESS) {
                subTaskStatus = WTCSubTaskStatus.FINISHED;
            } else if (newState == QuotaState.ERROR) {
                subTaskStatus = WTCSubTaskStatus.ERROR;
                // Subjects still waiting are counted as failed. Example: 10 subjects with 7
                // finished leaves 3 waiting, which are added to the failures before the wait
                // counters are zeroed.
                failAttFileBoCount.addAndGet(waitRunAttFileBoCount.get());
                waitRunAttFileBoCount.set(0);
                failAttSubjectCount.addAndGet(waitRunAttSubjectCount.get());
                waitRunAttSubjectCount.set(0);
                // Builds a FAIL detail for every file of the computed subjects that has not been
                // reported yet. These are appended after the accumulated details in the list sent
                // to the batch update.
                List<WTCCalTaskDetailEntity> engineCauseFailDetailList = getEngineCauseFailDetailList(WTCTaskDetailStatus.FAIL);
                detailList.addAll(engineCauseFailDetailList);
                if (LOG.isDebugEnabled()) {
                    LOG.debug(ResManager.loadKDString("计算引擎推进到错误状态，由于引擎错误导致等待计算失败的明细：{}。", "TieExporterStdImpl_6", "wtc-wtes-business", new Object[0]), engineCauseFailDetailList);
                }
            } else if (newState == QuotaState.TERMINATED) {
                //被终止任务
                subTaskStatus = WTCSubTaskStatus.TERMINATED;
                failAttFileBoCount.addAndGet(waitRunAttFileBoCount.get());
                waitRunAttFileBoCount.set(0);
                failAttSubjectCount.addAndGet(waitRunAttSubjectCount.get());
                waitRunAttSubjectCount.set(0);
                // Same as the error branch, but the details carry the timeout-or-manual-stop
                // message.
                List<WTCCalTaskDetailEntity> engineCauseFailDetailList = getEngineCauseFailDetailList(WTCTaskDetailStatus.TERMINATED);
                detailList.addAll(engineCauseFailDetailList);
                if (LOG.isDebugEnabled()) {
                    LOG.debug(ResManager.loadKDString("计算引擎推进到终止状态，由于引擎错误导致等待计算失败的明细：{}。", "TieExporterStdImpl_7", "wtc-wtes-business", new Object[0]), engineCauseFailDetailList);
                }
            }

            //刷新明细
            WTCTaskServiceHelper.batchUpdateTaskDetailInfoBySubTaskIdAndAttFileBoId(detailList, "wtte_qttie");
            //处理正处于核算中的明细
            QFilter countingStatus = new QFilter("taskdetailstate", "=", WTCTaskDetailStatus.ACCOUNTING.code);
            // After the update, any row of this task and subtask still stored as ACCOUNTING is set
            // to NOT_ACCOUNT, so no row is left in the in-progress state.
            List<WTCCalTaskDetailEntity> wtcCalTaskDetailEntities = WTCTaskServiceHelper.batchLoadTaskDetailByTaskIdAndSubTaskId("wtte_qttie", engineState.getTaskid(), engineState.getSubTaskId(), countingStatus);
            wtcCalTaskDetailEntities.forEach(detail -> detail.setTaskDetailState(WTCTaskDetailStatus.NOT_ACCOUNT));
            WTCTaskServiceHelper.batchUpdateTaskDetailInfoBySubTaskIdAndAttFileBoId(wtcCalTaskDetailEntities, "wtte_qttie");

            // The subtask totals come from the stored detail states, not from this class's
            // in-memory counters.
            Map<String, Integer> stateMap = WTCTaskServiceHelper.taskDetailStateCount("wtte_qttie", 0L, engineState.getSubTaskId());
            //子任务状态指示
            WTCCalSubTaskEntity subTask = new WTCCalSubTaskEntity();
            subTask.setId(engineState.getSubTaskId());
            subTask.setTaskId(engineState.getTaskid());
            subTask.setSubTaskStatus(subTaskStatus);
            subTask.setStartDate(engineState.getBeginTime());
            subTask.setEndDate(engineState.getEndTime());
            subTask.setRefreshTime(engineState.getTaskStatusRefreshTime());
            subTask.setSucceedAttFile(stateMap.get("succeedattfile"));
            subTask.setFailedAttFile(stateMap.get("failedattfile"));
            // The run totals are derived values. Example: 8 succeeded and 2 failed files give 10
            // run files; person counts are derived the same way.
            subTask.setRunAttFile(subTask.getSucceedAttFile() + subTask.getFailedAttFile());
            subTask.setNotRunAttFile(stateMap.get("notrunattfile"));
            subTask.setSucceedAttPerson(stateMap.get("succeedattperson"));
            subTask.setFailedAttPerson(stateMap.get("failedattperson"));
            subTask.setRunAttPerson(subTask.getSucceedAttPerson() + subTask.getFailedAttPerson());
            subTask.setNotRunAttPerson(stateMap.get("notrunattperson"));

            // If the state transfer reports false, an IllegalArgumentException is thrown out of
            // the state-change callback.
            boolean success = WTCTaskStateTransfer.transferToSpecialStateSub(subTask.getId(), subTask.getTaskId(), subTask, "wtte_qttie");
            if (!success) {
                throw new IllegalArgumentException(ResManager.loadKDString("子任务状态异常。", "TieExporterStdImpl_8", "wtc-wtes-business", new Object[0]));
            }
            if (LOG.isDebugEnabled()) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug(ResManager.loadKDString("计算引擎刷新子任务与明细完成。", "TieExporterStdImpl_9", "wtc-wtes-business", new Object[0]));
                }
            }
        }
    }

    public QuotaEngineState getEngineState() {
        return engineState;
    }

    public void pushQuotaSubjectErrorMsg(Long attPersonId, String msg) {
        // msg must not be null, since isEmpty is called on it. Exactly one trailing ';' is
        // dropped: "a;b;" is stored as "a;b", and an empty string is stored unchanged.
        if (!msg.isEmpty() && msg.charAt(msg.length() - 1) == ';') {
            msg = msg.substring(0, msg.length() - 1);
        }
        personErrorMsg.put(attPersonId, msg);
    }

    public void addCacheLine(QuotaLineState tieLineState, QuotaState lineState) {
        // Only ERROR-level line messages go into the alarm buffer, written as "pserson:<id> "
        // followed by the message with no trailing separator.
        if (QuotaMsgLevel.ERROR.name().equals(tieLineState.getMessageLevel())) {
            alarmsBuffer.append("pserson:").append(tieLineState.getAttPersonId()).append(' ');
            alarmsBuffer.append(tieLineState.getMessage());
        }
        // isStop is a latch: once a line reports TERMINATING or TERMINATED it stays true.
        if (lineState == QuotaState.TERMINATING || lineState == QuotaState.TERMINATED || this.isStop) {
            isStop = true;
        }
    }

    /**
     * 尝试初始化统计信息
     * 在调用方法{@link #setAttExcludeSubjects}和{@link #setAttPersonRanges}后
     */
    private void tryInitStaticsInfo() {
        // Returns until both lists are present, which makes the setup independent of setter order.
        if (excludeBoList == null || attSubjects == null) {
            return;
        }
        // groupingBy allows several excluded ranges per employee. The toMap merge keeps the later
        // entry when computed subjects share an employee id.
        Map<Long, List<AttPersonRange>> excludeSubjectMap =
                excludeBoList.stream().collect(Collectors.groupingBy(AttPersonRange::getEmployeeId));
        Map<Long, AttPersonRange> allSubjectMap =
                attSubjects.stream().collect(Collectors.toMap(AttPersonRange::getEmployeeId, ele -> ele, (k1, k2) -> k2));
        Set<Long> excludeSubjectId = new HashSet<>(16);
        // 确定在excludeBo里，但是不在参与计算主体里的主体ID
        for (Map.Entry<Long, List<AttPersonRange>> entry : excludeSubjectMap.entrySet()) {
            Long attPersonId = entry.getKey();
            // Only excluded employees with no computed subject are counted. Example: excluded ids
            // {1,2,2,3} and subjects {2} give ids {1,3}, a subject count of 2, and a BO count of
            // 4, which is the list size.
            if (!allSubjectMap.containsKey(attPersonId)) {
                excludeSubjectId.add(attPersonId);
                excludeAttSubjectCount++;
            }
        }
        waitRunAttSubjectCount.addAndGet(attSubjects.size());
        excludeAttFileBoCount = excludeBoList.size();
        waitRunAttFileBoCount.addAndGet(attSubjects.size());
        if (LOG.isDebugEnabled()) {
            LOG.debug(ResManager.loadKDString("引擎上报器初始化，不参与计算的BO数量={}；", "TieExporterStdImpl_14", "wtc-wtes-business", new Object[0]), excludeAttFileBoCount);
            LOG.debug(ResManager.loadKDString("引擎上报器初始化，不参与计算的主体数量={}；不参与计算的主体ID集合excludeSubjectId={}。", "TieExporterStdImpl_1", "wtc-wtes-business", new Object[0]), excludeAttSubjectCount, excludeSubjectId);

            LOG.debug(ResManager.loadKDString("引擎上报器初始化，参与计算的主体数量={}；", "TieExporterStdImpl_15", "wtc-wtes-business", new Object[0]), waitRunAttSubjectCount.get());
        }

    }

    private List<WTCCalTaskDetailEntity> getEngineCauseFailDetailList(WTCTaskDetailStatus status) {
        // A null subject list means setAttPersonRanges never ran, so there are no in-memory
        // subjects to mark as failed.
        if (attSubjects == null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug(ResManager.loadKDString("上报器中的考勤主体未被初始化，引擎可能在初始化前出现错误。", "TieExporterStdImpl_10", "wtc-wtes-business", new Object[0]));
            }
            // On termination, stored ACCOUNTING rows become NOT_ACCOUNT with the
            // timeout-or-manual-stop message. In the error case an empty list is returned.
            if (status == WTCTaskDetailStatus.TERMINATED) {
                //处理正处于核算中的明细
                QFilter countingStatus = new QFilter("taskdetailstate", "=", WTCTaskDetailStatus.ACCOUNTING.code);
                List<WTCCalTaskDetailEntity> wtcCalTaskDetailEntities = WTCTaskServiceHelper.batchLoadTaskDetailByTaskIdAndSubTaskId("wtte_qttie", engineState.getTaskid(), engineState.getSubTaskId(), countingStatus);
                wtcCalTaskDetailEntities.forEach(detail -> {
                    detail.setTaskDetailState(WTCTaskDetailStatus.NOT_ACCOUNT);
                    detail.setExInfo(ResManager.loadKDString("超时或手动终止。", "TieExporterStdImpl_13", "wtc-wtes-business", new Object[0]));
                });
                return wtcCalTaskDetailEntities;
            }
            return Collections.emptyList();
        }

        // The capacity is the subject count only; the list grows when subjects have several files.
        List<WTCCalTaskDetailEntity> engineCauseFailDetailList = new ArrayList<>(attSubjects.size());
        // Files already reported by a finished or failed subject keep their own details.
        Set<Long> reportedBoIds = getResult().stream().map(WTCCalTaskDetailEntity::getAttFileBoId).collect(Collectors.toSet());
        for (AttPersonRange attSubject : attSubjects) {
            for (AttFileInfo attFileInfo : attSubject.getAttFileInfoList()) {
                if (reportedBoIds.contains(attFileInfo.getAttFileBaseBoId())) {
                    continue;
                }
                WTCCalTaskDetailEntity detail = newTaskDetail();
                detail.setSubTaskId(engineState.getSubTaskId());
                detail.setAttFileBoId(attFileInfo.getAttFileBaseBoId());
                detail.setTaskDetailState(WTCTaskDetailStatus.FAIL);
                detail.setRealCalStartDate(null);
                detail.setRealCalEndDate(null);
                detail.setExCode(null);
                // Alarm text longer than 200 characters is cut to its first 200 plus "...", so a
                // 250-character buffer becomes 203 characters. Shorter text loses one trailing
                // ';', and an empty buffer gives null.
                if (alarmsBuffer.length() > MAX_EXPORT_SIZE) {
                    detail.setExInfo(alarmsBuffer.substring(0, MAX_EXPORT_SIZE) + "...");
                } else {
                    String exInfo = alarmsBuffer.toString();
                    if (!exInfo.isEmpty() && exInfo.charAt(exInfo.length() - 1) == ';') {
                        exInfo = exInfo.substring(0, exInfo.length() - 1);
                    }
                    detail.setExInfo(exInfo.isEmpty() ? null : exInfo);
                }
                // On termination, the alarm text is always replaced by the timeout-or-manual-stop
                // message.
                if (status == WTCTaskDetailStatus.TERMINATED) {
                    detail.setExInfo(ResManager.loadKDString("超时或手动终止。", "TieExporterStdImpl_13", "wtc-wtes-business", new Object[0]));
                }
                // A generic engine-error message is used when the alarm buffer was empty.
                if (null == detail.getExInfo()) {
                    detail.setExInfo(ResManager.loadKDString("引擎出错。", "TieExporterStdImpl_11", "wtc-wtes-business", new Object[0]));
                }

                engineCauseFailDetailList.add(detail);
            }
        }

        return engineCauseFailDetailList;

    }

    private void pushAllExcludeDetail2Accumulator() {
        // A null exclude list adds nothing, so the call is harmless when setAttExcludeSubjects
        // never ran.
        if (null != excludeBoList) {
            for (AttPersonRange exBo : excludeBoList) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("AttPersonRange.getAttFileInfoList{}", JSON.toJSONString(exBo.getAttFileInfoList()));
                }
                //没有考勤档案的主体跳过
                if (CollectionUtils.isEmpty(exBo.getAttFileInfoList())) {
                    continue;
                }
                for (AttFileInfo attFileInfo : exBo.getAttFileInfoList()) {
                    // Keyed by the file's employee id rather than the range's, so these details
                    // join that person's existing list.
                    List<WTCCalTaskDetailEntity> detailList = detailAccumulator.computeIfAbsent(attFileInfo.getEmployeeId(), key -> new ArrayList<>(16));
                    WTCCalTaskDetailEntity detail = newTaskDetail();
                    detail.setSubTaskId(engineState.getSubTaskId());
                    detail.setAttFileBoId(attFileInfo.getAttFileBaseBoId());
                    // 不参与核算的档案标记为不核算
                    detail.setTaskDetailState(WTCTaskDetailStatus.NOT_ACCOUNT);
                    // Only files explicitly marked illegal carry their message. Other excluded
                    // files get NOT_ACCOUNT with no message.
                    if (Boolean.FALSE.equals(attFileInfo.getLegal())) {
                        detail.setExInfo(attFileInfo.getMessage());
                    }
                    detailList.add(detail);
                }
            }
        }
    }

    public Map<String, Object> getInitParams() {
        return initParams;
    }

    private Set<Long> initDiscardEpRelBoIds() {
        // Collects the BO ids of files that have any version inside the request window whose
        // employment relation is discarded.
        Set<Long> attFileBoIds = Sets.newHashSetWithExpectedSize(10);
        //获取考勤档案时间序列（时点）
        AttFileCabinet attFileCabinet = (AttFileCabinet) initParams.get("ATT_FILE");
        //获取到考勤档案时间序列集合
        Map<Long, List<TimeSeqBo<AttFileModel>>> attFileTimeSeqBoMap = attFileCabinet.getAttFileTimeSeqBoMap();
        for (List<TimeSeqBo<AttFileModel>> value : attFileTimeSeqBoMap.values()) {
            //每一个时间序列
            for (TimeSeqBo<AttFileModel> attFileSeq : value) {
                //取请求日期范围内的版本
                List<AttFileModel> attFileModels = attFileSeq.getVersionsBetweenDate(requstStartDate, requstendDate);
                for (AttFileModel attFileModel : attFileModels) {
                    if (attFileModel.epRelStatusDiscard()) {
                        // Stores the time-sequence BO id, which finishOneSubject compares against
                        // each file's base BO id.
                        attFileBoIds.add(attFileModel.getTimeSeqInfo().getBid());
                    }
                }
            }
        }
        return attFileBoIds;
    }

    protected Set<Long> getEpRelDiscardAttFileBoIds() {
        return epRelDiscardAttFileBoIds;
    }
}
