/*
 * Runs quota calculation one person at a time on the calling thread, after loading initializer
 * parameters in parallel. loadInitParams submits every initializer of a group to the shared init
 * executor, waits for all, and merges their results into one map, keeping the futures so a
 * terminate can cancel them. doRun then builds a QuotaLine per attendance subject, runs it,
 * reports its outcome to the exporter and to progress, and finally stores the last data package
 * and waits for storing to end. run wraps the inherited run in a task tracer whose root span
 * records the overall result.
 */
package kd.wtc.wtes.business.quota.engine;

import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.task.trace.Span;
import kd.wtc.wtbs.business.task.trace.TaskDesc;
import kd.wtc.wtbs.business.task.trace.TaskTracer;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.wtes.common.calreport.CalcReportConstantsEnum;
import kd.wtc.wtes.business.core.TieEngineErrorCodes;
import kd.wtc.wtes.business.model.attcaltask.AttFileInfo;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.quota.QuotaException;
import kd.wtc.wtes.business.quota.QuotaState;
import kd.wtc.wtes.business.quota.datanode.IQuotaDataNode;
import kd.wtc.wtes.business.quota.init.QuotaInitParamRequest;
import kd.wtc.wtes.business.quota.init.QuotaInitParamResult;
import kd.wtc.wtes.business.quota.init.QuotaParamInitializer;
import kd.wtc.wtes.business.quota.service.QuotaRequest;

/**
 * <code>QuotaEngineSerialized</code>
 * <p>
 * <i>
 * 串行汇算引擎
 * </i>
 */
public class QuotaEngineSerialized<T extends IQuotaDataNode<T>> extends AbstractQuotaEngine<T> {

    /**
     * Volatile because terminateRunningLines may read it from a thread other than the one running
     * doRun; it points to the line of the person being processed, or the last one after the loop.
     */
    private volatile QuotaLine<T> currentLine;
    /**
     * Kept from the latest loadInitParams call so terminateRunningInitializer can cancel those
     * tasks; null before any load.
     */
    private List<Future<Tuple<String, QuotaInitParamResult>>> initFutures;


    /**
     * invokeAll returns only after every task has finished, so each future.get below does not
     * block; an ExecutionException from any initializer aborts the load with a param-init
     * QuotaException carrying the cause and its message.
     */
    @Override
    protected Map<String, Object> loadInitParams(List<QuotaParamInitializer> initialises,
            QuotaInitParamRequest initRequest) throws InterruptedException, QuotaException {
        RequestContext.get();
        // 计算初始化参数
        List<Callable<Tuple<String, QuotaInitParamResult>>> tieParamInitExecutors = initialises.stream()
                .map(initializer -> TaskTracer.wrap(new QuotaParamInitExecutor(initializer, initRequest)))
                .collect(Collectors.toList());
        // 执行
        initFutures = INIT_EXECUTOR_SERVICE.invokeAll(tieParamInitExecutors);
        final Map<String, Object> params = new HashMap<>();
        // 提取结果
        for (final Future<Tuple<String, QuotaInitParamResult>> future : initFutures) {
            // Checked once per result, so an interrupt stops the merge between two futures.
            checkInterrupt();
            final Tuple<String, QuotaInitParamResult> tuple;
            try {
                tuple = future.get();
            } catch (ExecutionException e) {
                LOG.warn("[TIE] init error ", e);
                terminateRunningInitializer();
                // 若是执行异常 需要将任务终止掉，并且返回失败
                throw new QuotaException(e.getCause(),
                        TieEngineErrorCodes.getParamInitErr(),
                        e.getCause().getMessage());
            }
            // Data is added only when the initializer has params, under its tuple key; when two
            // initializers return the same key, HashMap.put keeps the later one in list order.
            if (tuple.getValue().hasParams()) {
                params.put(tuple.getKey(), tuple.getValue().getInitData());
            }
            // A message does not stop the load; it is raised as an alarm on the exporter and the
            // loop goes on.
            if (tuple.getValue().hasMessage()) {
                // 有消息需要展示直接告警
                exporter.alarm(tuple.getValue().getMessage());
            }
        }
        return params;
    }

    @Override
    protected void terminateRunningInitializer() {
        // Nothing to cancel before the first load; cancel(true) also interrupts tasks still
        // running.
        if (WTCCollections.isNotEmpty(initFutures)) {
            for (final Future<Tuple<String, QuotaInitParamResult>> initFuture : initFutures) {
                initFuture.cancel(true);
            }
        }
    }

    @Override
    protected void doRun() throws InterruptedException, QuotaException {
        //获取到本次要计算的所有人员，逐个循环计算
        final List<AttPersonRange> attSubjects = getAttSubjects();
        // size and finishLine feed reportProcess after every person, e.g. with three subjects the
        // calls are (3,1), (3,2) and (3,3).
        int size = attSubjects.size();
        int finishLine = 0;
        for (final AttPersonRange attSubject : attSubjects) {
            // Earliest start date over the subject's file infos: with start times 300, 100 and 200
            // the ascending sort yields 100. The list must not be empty, or get() throws
            // NoSuchElementException.
            final Date minStartDate = attSubject.getAttFileInfoList()
                    .stream().map(AttFileInfo::getStartDate).distinct().
                            sorted(Comparator.comparing(Date::getTime)).
                            findFirst().get();
            // The reversed sort picks the latest end date, e.g. 300 out of 300, 100 and 200; both
            // bounds are only logged on the span, as local dates in the request's zone.
            final Date maxEndDate = attSubject.getAttFileInfoList()
                    .stream().map(AttFileInfo::getEndDate).distinct().
                            sorted(Comparator.comparing(Date::getTime).reversed()).
                            findFirst().get();
            // One span per person, named with the employee id and closed by try-with-resources
            // even when the line throws.
            try (Span lineSpan = TaskTracer.newSpan(CalcReportConstantsEnum.CALCULATE_PIPELINE.loadKDString() + "[" + attSubject.getEmployeeId() + "]")) {
                lineSpan.info(CalcReportConstantsEnum.CALCULATE_DATE_RANGER.loadKDString(),
                        WTCDateUtils.toLocalDate(minStartDate, getRequest().getZoneId()) + ","
                        + WTCDateUtils.toLocalDate(maxEndDate, getRequest().getZoneId()));

                //创建当前人员使用的流水线
                this.currentLine = makeLine(attSubject);
                // 无论如何都运行一次
                currentLine.run();
                addDataPackageReportNode(currentLine);
                if (currentLine.isError()) {
                    lineSpan.warn(CalcReportConstantsEnum.RESULT_FAILED_REMARK.loadKDString(), currentLine.getExceptionStr());
                }
                lineSpan.info(CalcReportConstantsEnum.CALCULATE_RESULT.loadKDString(), () -> currentLine.getState() == QuotaState.SUCCESS ? CalcReportConstantsEnum.RESULT_SUCCESS.loadKDString() : CalcReportConstantsEnum.RESULT_FAILED.loadKDString());

                // 处理完添加结束情况
                if (currentLine.isError()) {
                    // 出错时按需将初始化参数交给导出器
                    if (exporter.loadInitParamsBeforeErrorOnLine()) {
                        // Init params reach the exporter only when it asks for them, and before
                        // the error line is exported.
                        exporter.setInitParams(getInitParams());
                    }
                    // A line that is neither error nor success gets neither exporter call, yet
                    // still counts as finished for progress.
                    exporter.errorOneLine(currentLine.getAttSubject());
                } else if (currentLine.isSuccess()) {
                    exporter.finishOneLine(currentLine.getAttSubject());
                }
                finishLine++;
                reportProcess(size, finishLine);
            }

        }

        // 存储最后一个包
        storeLastDataPackage();

        // Follows storing of the last package, so doRun returns only once all storing has
        // finished.
        waitStoreFinished();

    }


    @Override
    public void run() {
        QuotaRequest request = getQuotaRequest();
        // Ties every span of this run to the request's version, task, subtask, sharding index and
        // creator, with 0L in the fifth position.
        TaskDesc taskDesc = new TaskDesc("wtte_qttie", request.getVersion(), request.getTaskId(),
                request.getSubTaskId(), 0L, request.getShardingIndex(), request.getCreateUserId());
        try (TaskTracer taskTracer = TaskTracer.makeTracer(taskDesc)) {
            Span rootSpan = TaskTracer.newRootSpan();
            // The finally block writes to the root span even when the inherited run throws: any
            // exceptionStr as an error, the dispatch time as yyyy-MM-dd HH:mm:ss and SUCCESS or
            // FAILED from the engine state.
            try {
                super.run();
            } finally {
                if (HRStringUtils.isNotEmpty(exceptionStr)) {
                    rootSpan.error(CalcReportConstantsEnum.RESULT_FAILED_REMARK.loadKDString(), exceptionStr);
                }
                rootSpan.info(CalcReportConstantsEnum.SUBTASK_DISPATCHED_TIME.loadKDString(), request.getSubTaskDispatchedTime().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
                rootSpan.info(CalcReportConstantsEnum.CALCULATE_RESULT.loadKDString(), getState() == QuotaState.SUCCESS ? CalcReportConstantsEnum.RESULT_SUCCESS.loadKDString() : CalcReportConstantsEnum.RESULT_FAILED.loadKDString());
                // Closed explicitly before the tracer itself closes at the end of the outer try.
                rootSpan.close();
            }
        }
    }

    @Override
    protected void terminateRunningLines() {
        // Copied to a local so a reassignment by the running thread cannot fall between the null
        // check and terminate.
        final QuotaLine<T> currentLine = this.currentLine;
        if (currentLine != null) {
            currentLine.terminate();
        }
    }

    /**
     * The serial engine does no extra work before or after doRun, so both hooks stay empty.
     */
    @Override
    protected void doRunAfter() {

    }

    @Override
    protected void beforeDoRun() {

    }
}
