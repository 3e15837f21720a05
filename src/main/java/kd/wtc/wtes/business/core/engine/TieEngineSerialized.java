/*
 * Runs the daily report serially, one TieLine per attendance subject in list order, and stores the
 * data packages as each line finishes. Before the lines run, the parameter initializers run in
 * parallel on either a priority pool or the shared init pool. Their results are merged into one
 * map, and all futures are cancelled on the first failure. run wraps the inherited run in a task
 * tracer whose root span records the failure text, dispatch time and overall result. The volatile
 * currentLine and the initFutures field let the terminate hooks, possibly called from another
 * thread, stop whatever is running at that moment.
 */
package kd.wtc.wtes.business.core.engine;

import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.subject.AttExcludeSubject;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.business.task.trace.Span;
import kd.wtc.wtbs.business.task.trace.TaskDesc;
import kd.wtc.wtbs.business.task.trace.TaskTracer;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.wtes.common.calreport.CalcReportConstantsEnum;
import kd.wtc.wtes.business.core.TieEngineErrorCodes;
import kd.wtc.wtes.business.core.TieException;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.core.TieState;
import kd.wtc.wtes.business.core.datanode.ITieDataNode;
import kd.wtc.wtes.business.core.init.InitParamRequest;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.exporter.TieExporterStdImpl;
import kd.wtc.wtes.business.storage.PriorityExecutorService;

/**
 * 日报独立引擎
 *
 * @see TieEngine
 **/
public class TieEngineSerialized<T extends ITieDataNode<T>> extends AbstractTieEngine<T> {


    /**
     * Holds only the line being run and is replaced for each subject. It is volatile so that
     * terminateRunningLines, called from another thread, sees the latest line.
     */
    private volatile TieLine<T> currentLine;

    /**
     * Kept as a field so terminateRunningInitializer can cancel pending initializers. It is
     * reset to null after a successful load.
     */
    private volatile List<Future<Tuple<String, InitParamResult>>> initFutures;

    final static String DEFAULT_INIT_POOL_NAME = "TiInitPool";

    /**
     * 填充所有日报参数
     *
     * @param initialises
     * @param initRequest
     * @return 返回所有日报参数
     * @throws InterruptedException
     * @throws TieException
     */
    @Override
    protected Map<String, Object> loadInitParams(List<TieParamInitializer> initialises, InitParamRequest initRequest) throws InterruptedException, TieException {
        RequestContext.get();
        // The list keeps the initializers' order, and the futures below are read in that same
        // order.
        List<Callable<Tuple<String, InitParamResult>>> tieParamInitExecutors = initialises.stream()
                .map(initializer -> TaskTracer.wrap(new TieParamInitExecutor(initializer, initRequest))
                ).collect(Collectors.toList());
        // 读取参数，确定是否使用priority服务池
        boolean usePriorityService = WTCAppContextHelper.getWTCParamWithProjectCompat().getBoolean("tie.init.pool.usepriority", false);
        // The flag defaults to false. invokeAll on the shared pool blocks until every initializer
        // has finished. With the priority pool, the waiting happens in future.get below.
        if (usePriorityService) {
            initFutures = PriorityExecutorService.getInitInstance().submitAll(tieParamInitExecutors, getTieRequest().getTaskPriority());
        } else {
            // reuse original global service
            initFutures = INIT_EXECUTOR_SERVICE.invokeAll(tieParamInitExecutors);
        }
        Map<String, Object> params = new HashMap<>();
        // checkInterrupt runs before each blocking get, so a termination between results stops the
        // wait early.
        for (Future<Tuple<String, InitParamResult>> future : initFutures) {
            checkInterrupt();
            Tuple<String, InitParamResult> tuple;
            try {
                tuple = future.get();
            } catch (ExecutionException e) {
                LOG.warn("[TIE] init error ", e);
                terminateRunningInitializer();
                throw new TieException(e.getCause(), TieEngineErrorCodes.getParamInitErr(), e.getCause().getMessage());
            }
            // Only results that carry parameters are stored under their key. If two initializers
            // return the same key, for example "a", the later one in list order overwrites the
            // earlier.
            if (tuple.getValue().hasParams()) {
                params.put(tuple.getKey(), tuple.getValue().getInitData());
            }
            // A message is raised as an alarm whether or not the result also carried parameters.
            if (tuple.getValue().hasMessage()) {
                exporter.alarm(tuple.getValue().getMessage());
            }
        }
        // After a successful load, a later terminateRunningInitializer finds nothing to cancel.
        initFutures = null;
        return params;
    }

    @Override
    protected void terminateRunningInitializer() {
        // A null or empty list is skipped. cancel(true) interrupts initializers that are still
        // running and has no effect on finished ones.
        List<Future<Tuple<String, InitParamResult>>> futures = initFutures;
        if (WTCCollections.isNotEmpty(futures)) {
            for (Future<Tuple<String, InitParamResult>> initFuture : futures) {
                initFuture.cancel(true);
            }
        }
    }

    @Override
    public TaskDesc getTaskDesc(TieRequest request) {
        // Identifies the trace by the request's version, task, subtask, sharding index and
        // creating user.
        return new TaskDesc("wtte_tie", request.getVersion(), request.getTaskId(), request.getSubTaskId(), 0L, request.getShardingIndex(), request.getCreateUserId());
    }

    @Override
    public void run() {
        TieRequest request = this.getTieRequest();
        TaskDesc taskDesc = this.getTaskDesc(request);
        // The tracer is closed by try-with-resources, after the root span has been closed in the
        // finally block.
        try (TaskTracer taskTracer = TaskTracer.makeTracer(taskDesc)) {
            Span rootSpan = TaskTracer.newRootSpan();
            try {
                super.run();
            } finally {
                // The finally block runs even when super.run throws, so the root span always gets
                // its failure text, dispatch time and result. The failure text is recorded only
                // when exceptionStr is non-empty.
                if (HRStringUtils.isNotEmpty(this.exceptionStr)) {
                    rootSpan.error(CalcReportConstantsEnum.RESULT_FAILED_REMARK.loadKDString(), this.exceptionStr);
                }
                // The subtask dispatch time must be non-null here, because it is formatted to
                // seconds.
                rootSpan.info(CalcReportConstantsEnum.SUBTASK_DISPATCHED_TIME.loadKDString(), request.getSubTaskDispatchedTime()
                        .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
                // Any final state other than SUCCESS is recorded as failed.
                rootSpan.info(CalcReportConstantsEnum.CALCULATE_RESULT.loadKDString(),
                        this.getState() == TieState.SUCCESS ? CalcReportConstantsEnum.RESULT_SUCCESS.loadKDString()
                                : CalcReportConstantsEnum.RESULT_FAILED.loadKDString());
                rootSpan.close();
            }

        }

    }

    @Override
    protected void doRun() throws TieException, InterruptedException {
        LOG.info("TieEngineSerialized_run");
        // 获取待日报的考勤人员
        List<AttSubject> attSubjects = this.getAttSubjects();
        // The total number of subjects is the denominator passed to reportProcess.
        int size = attSubjects.size();
        int finishLine = 0;
        for (AttSubject attSubject : attSubjects) {
            // 创建TieLine, 并设置TieLine的变量
            try (Span lineSpan = TaskTracer.newSpan(CalcReportConstantsEnum.CALCULATE_PIPELINE.loadKDString() + "[" + attSubject.getAttPersonId() + "]")) {
                lineSpan.info(CalcReportConstantsEnum.CALCULATE_DATE_RANGER.loadKDString(), attSubject.getStartDate() + "," + attSubject.getEndDate());
                // Checking for interruption before each line means a termination between lines
                // prevents the next line from starting.
                checkInterrupt();
                // The line is stored in the field before it runs, so terminateRunningLines can
                // reach it while it is running.
                this.currentLine = this.makeLine(attSubject);
                // 启动tieLine
                this.currentLine.run();
                addDataPackageReportNode(currentLine);
                // 记录tieLine状态到engine
                if (currentLine instanceof TieLineDefault && ((TieLineDefault<?>) currentLine).isExcluded()) {
                    this.handleExcludedLine(attSubject, ((TieLineDefault<?>) currentLine).getExcludeMessage());
                } else if (currentLine.isError()) {
                    this.exporter.errorOneLine(attSubject);
                } else if (currentLine.isSuccess()) {
                    this.exporter.finishOneLine(attSubject);
                }
                // Every line counts toward progress whatever its outcome. For example, with 4
                // subjects, reportProcess(4, 2) is called after the second line.
                finishLine++;
                reportProcess(size, finishLine);
                if (currentLine.isError()) {
                    lineSpan.error(CalcReportConstantsEnum.RESULT_FAILED_REMARK.loadKDString(), currentLine.getExceptionStr());
                }
                lineSpan.info(CalcReportConstantsEnum.CALCULATE_RESULT.loadKDString(),
                        currentLine.getState() == TieState.SUCCESS ? CalcReportConstantsEnum.RESULT_SUCCESS.loadKDString()
                                : CalcReportConstantsEnum.RESULT_FAILED.loadKDString());
            }
            // Runs after the line span has closed, once per subject, including excluded or failed
            // ones.
            storeDataPackageOnLineFinished(attSubject);
        }
        LOG.info("TieEngineSerialized_run end");
        // After the loop, the last data package is stored first, and only then does the engine
        // wait for all storage to finish.
        this.storeLastDataPackage();
        LOG.info("TieEngineSerialized_run orgId{}", RequestContext.get().getOrgId());
        this.waitStoreFinished();
    }

    @Override
    protected void terminateRunningLines() {
        // Reads the volatile field once, so the null check and terminate act on the same line.
        TieLine<T> currentLine = this.currentLine;
        if (currentLine != null) {
            currentLine.terminate();
        }
    }


    /**
     * 处理排除的结果
     *
     * @param attSubject
     * @param excludeMessage
     */
    private void handleExcludedLine(AttSubject attSubject, String excludeMessage) {
        // With any other exporter, excluded lines produce no exclude records and no excludeOneLine
        // call.
        if (!(this.getExporter() instanceof TieExporterStdImpl)) {
            return;
        }
        TieExporterStdImpl exporterStd = (TieExporterStdImpl) this.getExporter();
        // Adds one exclude record per attendance file, all sharing the person id and message, and
        // then calls excludeOneLine once for the subject. For example, a subject with 2 files
        // gives 2 records and 1 call.
        for (AttSubject.AttFileBo attFileBo : attSubject.getAttFileBos()) {
            AttExcludeSubject excludeSubject = new AttExcludeSubject(attSubject.getAttPersonId(), attFileBo.getAttFileBoid(), excludeMessage);
            exporterStd.addExcludeSubject(excludeSubject);
        }
        exporterStd.excludeOneLine(attSubject);
    }
}
