/*
 * Runs one engine task as a fixed lifecycle: beforeRun, init, validate, beforeDoRun, doRun and
 * doRunAfter, with afterRun always called last. Each checkpoint checks for thread interruption and
 * then moves the shared state forward through INIT, RUNNING and SUCCESS. The state only ever moves
 * forward, under a lock, and subclasses are told of each real change through
 * stateChanged(oldState, newState). Each kind of failure is turned into a final state (TERMINATED
 * or ERROR), a stored exceptionStr and an ERROR alarm. Finish callbacks are looked up by bean name
 * from a WTC parameter and called inside tracing spans.
 */
package kd.wtc.wtes.business.core;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.report.TieReportKDStrings;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.business.task.trace.Span;
import kd.wtc.wtbs.business.task.trace.TaskDesc;
import kd.wtc.wtbs.business.task.trace.TaskTracer;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil;
import kd.wtc.wtes.business.core.engine.AbstractTieEngine;
import kd.wtc.wtes.business.core.engine.TieEngineCallbackEvent;
import kd.wtc.wtes.business.log.TieLogFactory;
import kd.wtc.wtes.business.service.ICalFinishAfterProcessService;
import kd.wtc.wtes.common.lang.WtesBizException;
import kd.wtc.wtes.common.lang.WtesException;
import kd.wtc.wtes.common.util.WtesTheadTruck;

/**
 * Description: engine的抽象类
 */
public abstract class AbstractTieRunner implements TieStateful, TieTerminable, Runnable, TieAlarm {
    /**
     * Caps the exception message text copied into alarm messages at 150 characters.
     */
    private final static int MAX_EXPORT_SIZE = 150;
    /**
     * Limits the stack trace loop in getStackTraceMessage: frames 0 to 21 are appended, so at most
     * 22 frames are kept.
     */
    private final static int MAX_EXPORT_LINE = 20;
    /**
     * Volatile so getState can read it without the lock; all writes go through syncChange under
     * stateChangeMonitor.
     */
    private volatile TieState state = TieState.NEW;
    private final Object stateChangeMonitor = new Object();
    protected final Log LOG = TieLogFactory.getLog(getClass());
    /**
     * Holds the prefix plus details of the last failure reported by run, for subclasses to read.
     */
    protected String exceptionStr;
    private RequestContext requestContext;

    /**
     * type: 📦 getTieRequest
     * description: 获取engine的请求
     *
     * @return kd.wtc.wtes.business.core.TieRequest
     */
    public abstract TieRequest getTieRequest();

    /**
     * type: 📦 getTaskDesc
     * description: 获取执行任务描述类
     * parameter: request
     *
     * @return kd.wtc.wtbs.business.task.trace.TaskDesc
     */
    public TaskDesc getTaskDesc(TieRequest request) {
        return null;
    }

    /**
     * type: 📦 caughtException
     * description: 线程未捕获异常时将状态置为错误
     *
     * @return void
     */
    private void caughtException() {
        // Installs a handler on whichever thread calls run, so a throwable that escapes every
        // catch in run (for example an Error, which is not an Exception) still moves the state to
        // ERROR. A failure in that state change is only logged.
        Thread.currentThread().setUncaughtExceptionHandler((thread, throwable) -> {
            LOG.warn("[TIE] InstanceId: %s, TieEngineTag: %s error",
                new Object[] {Instance.getInstanceId(), getRunnerTag(), throwable});
            try {
                stateChanged(TieState.ERROR);
            } catch (Exception e) {
                LOG.warn("[TIE] InstanceId: %s, TieEngineTag: %s, state could not changed to error",
                    new Object[] {Instance.getInstanceId(), getRunnerTag(), e});
            }
        });
    }

    /**
     * type: 📦 logStep
     * description: 记录engine执行步骤
     * parameter: step
     *
     * @return void
     */
    private void logStep(String step) {
        // Logs only for AbstractTieEngine subclasses. The tag is the request version (empty if
        // null) with the sub-task id appended, for example version "V1" and sub-task 7 give "V17".
        if (this instanceof AbstractTieEngine) {
            String version = "";
            if (getTieRequest() != null && getTieRequest().getVersion() != null) {
                version = getTieRequest().getVersion();
            }
            if (getTieRequest() != null) {
                version = version + getTieRequest().getSubTaskId();
            }
            LOG.warn("engine.run, {} p{} {},traceid:{}",
                new Object[] {version, step, WTCDateUtils.date2Str(new Date(), "HH:mm:ss"),
                    RequestContext.get().getTraceId()});
        }
    }

    /**
     * type: 📦 run
     * description: engine的执行入口
     *
     * @return void
     */
    @Override
    public void run() {
        // Must come first so the handler is in place before any lifecycle step runs.
        caughtException();
        try {
            beforeRun();
            logStep("1");
            // Each checkAndSetState throws InterruptedException if the thread was interrupted,
            // which skips all later steps and lands in the matching catch below.
            checkAndSetState(TieState.INIT);
            logStep("2");
            init();
            logStep("3");
            validate();
            logStep("4");
            checkAndSetState(TieState.RUNNING);
            logStep("5");
            beforeDoRun();
            logStep("6");
            doRun();
            logStep("7");
            doRunAfter();
            logStep("8");
            checkAndSetState(TieState.SUCCESS);
            logStep("9");
        } catch (TieInterruptingException e) {
            setReportExceptionStr(ResManager.loadKDString("系统主动检测到终止：",
                "AbstractTieRunner_0", "wtc-wtes-business", new Object[0]), e, true);
            // Reports with the full stack trace, then raises an alarm with the prefix and the
            // first 150 characters of the message.
            stateChanged(TieState.TERMINATED);
        } catch (InterruptedException e) {
            setReportExceptionStr(ResManager.loadKDString("线程检查中断被终止：",
                "AbstractTieRunner_1", "wtc-wtes-business", new Object[0]), e, false);
            // Passes through TERMINATING before TERMINATED, so subclasses see both changes unless
            // the state is already at or past one of them.
            stateChanged(TieState.TERMINATING);
            stateChanged(TieState.TERMINATED);
        } catch (CancellationException e) {
            setReportExceptionStr(ResManager.loadKDString("任务检查中断被取消：",
                "AbstractTieRunner_2", "wtc-wtes-business", new Object[0]), e, false);
            stateChanged(TieState.TERMINATED);
        } catch (WtesBizException e) {
            setReportExceptionStr(ResManager.loadKDString("任务发生错误终止：",
                "AbstractTieRunner_3", "wtc-wtes-business", new Object[0]), e, true, true, false);
            stateChanged(TieState.ERROR);
        } catch (WtesException e) {
            setReportExceptionStr(ResManager.loadKDString("任务发生错误终止：",
                "AbstractTieRunner_3", "wtc-wtes-business", new Object[0]), e, true, true, false);
            stateChanged(TieState.ERROR);
        } catch (TieException e) {
            // For TieException the wrapped cause is reported rather than the exception itself. A
            // null cause gives an empty detail string and an alarm with only the prefix.
            String traceId = WtesTheadTruck.getTraceId();
            setReportExceptionStr(ResManager.loadKDString("考勤核算异常，请进入monitor系统查看日志，traceId：{0}",
                "AbstractTieRunner_6", "wtc-wtes-business", traceId), e.getCause(), true, false, false);
            stateChanged(TieState.ERROR);
        } catch (KDException e) {
            String traceId = WtesTheadTruck.getTraceId();
            setReportExceptionStr(ResManager.loadKDString("考勤核算异常，请进入monitor系统查看日志，traceId：{0}",
                "AbstractTieRunner_6", "wtc-wtes-business", traceId), e, true, false, false);
            stateChanged(TieState.ERROR);
        } catch (Exception e) {
            String traceId = WtesTheadTruck.getTraceId();
            setReportExceptionStr(ResManager.loadKDString("考勤核算异常，请进入monitor系统查看日志，traceId：{0}",
                "AbstractTieRunner_6", "wtc-wtes-business", traceId), e, true, false, false);
            stateChanged(TieState.ERROR);
        } finally {
            try {
                // afterRun runs after success and after every failure. Its own exceptions are only
                // logged, so the final state set above is kept.
                logStep("10");
                afterRun();
                logStep("11");
            } catch (Exception e) {
                LOG.warn("TieEngine_after_run_error", e);
            }
        }
    }

    /**
     * type: 📦 doRunAfter
     * description: doRun完成后执行
     *
     * @return void
     */
    protected abstract void doRunAfter();

    /**
     * Shared by every checkpoint in run: checks for interruption first, so a task interrupted
     * between steps never enters the next state.
     */
    private void checkAndSetState(TieState state) throws TieInterruptingException, InterruptedException {
        checkInterrupt();
        stateChanged(state);
    }

    /**
     * type: 📦 beforeRun
     * description: 执行run前
     *
     * @return void
     */
    protected void beforeRun() throws TieException, InterruptedException {
    }

    /**
     * type: 📦 init
     * description: 初始化
     *
     * @return void
     */
    protected void init() throws TieException, InterruptedException {
    }

    /**
     * type: 📦 beforeDoRun
     * description: 准备执行run
     *
     * @return void
     */
    protected abstract void beforeDoRun();

    /**
     * type: 📦 doRun
     * description: 包装doWork
     *
     * @return void
     */
    protected abstract void doRun() throws TieException, InterruptedException;

    /**
     * type: 📦 afterRun
     * description: 无论成功与否正常物理释放
     *
     * @return void
     */
    protected void afterRun() {
    }

    /**
     * type: 📦 validate
     * description: 核算前必要的校验
     *
     * @return void
     */
    protected void validate() throws WtesException {
    }


    /**
     * Can be called from another thread. It only has an effect while the current state is before
     * TERMINATED, and stateChanged runs on the caller's thread.
     */
    @Override
    public void terminate() {
        stateChanged(TieState.TERMINATED);
    }

    /**
     * Does nothing here. Subclasses may override it to throw TieInterruptingException, which run
     * turns into TERMINATED.
     */
    @Override
    public void checkTerminate() throws TieInterruptingException {
    }

    @Override
    public TieState getState() {
        return state;
    }

    /**
     * type: 📦 stateChanged
     * description: 状态变更
     * parameter: state
     *
     * @return void
     */
    private void stateChanged(TieState state) {
        // Calls the subclass hook only when syncChange actually moved the state. A request for an
        // equal or earlier state is silently dropped.
        TieState oldState = syncChange(state);
        if (oldState != null) {
            stateChanged(oldState, state);
        }
    }

    protected abstract String getRunnerTag();

    /**
     * The check and the write happen under one lock, so two threads racing (for example terminate
     * and run) cannot both win, and the state never goes backwards.
     */
    private TieState syncChange(TieState state) {
        synchronized (this.stateChangeMonitor) {
            if (state.isAfter(this.state)) {
                TieState oldState = this.state;
                this.state = state;
                return oldState;
            } else {
                return null;
            }
        }
    }

    /**
     * type: 📦 stateChanged
     * description: 状态被变更的具体写法
     * parameter: oldState, newState
     *
     * @return void
     */
    protected abstract void stateChanged(TieState oldState, TieState newState);

    /**
     * Only the thread's interrupt flag is tested. isInterrupted does not clear it, so later checks
     * see the same flag.
     */
    protected final void checkInterrupt() throws TieInterruptingException, InterruptedException {
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException();
        }
    }

    /**
     * type: 📦 setRequestContext
     * description: 设置请求上下文
     * parameter: requestContext
     *
     * @return void
     */
    public void setRequestContext(RequestContext requestContext) {
        this.requestContext = requestContext;
    }

    /**
     * type: 📦 getRequestContext
     * description: 获取请求上下文
     *
     * @return kd.bos.context.RequestContext
     */
    public RequestContext getRequestContext() {
        return requestContext;
    }

    /**
     * Builds the message, the colon symbol, and then up to 22 stack frames joined together. It
     * also logs the full exception. A null exception gives "".
     */
    private String getStackTraceMessage(Throwable exception) {
        if (exception == null) {
            return "";
        }
        LOG.warn("AbstractTieRunner.run error message:", exception);
        StackTraceElement[] traceArray = exception.getStackTrace();
        StringBuilder sb = new StringBuilder();
        sb.append(exception.getMessage());
        sb.append(WTCSymbolMultiLanguageUtil.getColonSymbol());
        if (null != traceArray) {
            for (int i = 0; i < traceArray.length; i++) {
                sb.append(traceArray[i]);
                if (i > MAX_EXPORT_LINE) {
                    break;
                }
            }
        }
        return sb.toString();
    }

    /**
     * type: 📦 setReportExceptionStr
     * description: 记录异常信息并告警
     * parameter: preMark, exception, stackFlag
     *
     * @return void
     */
    private void setReportExceptionStr(String preMark, Throwable exception, boolean stackFlag) {
        setReportExceptionStr(preMark, exception, stackFlag, true, true);
    }

    /**
     * stackFlag picks a full trace or just the message for exceptionStr. The alarm uses the short
     * colon-split message only when alarmException and preMarkException are both true-false. Every
     * other mix sends the prefix plus the truncated message.
     */
    private void setReportExceptionStr(String preMark, Throwable exception, boolean stackFlag,
        boolean alarmException, boolean preMarkException) {
        LOG.warn(preMark, exception);
        String exceptionRemark;
        if (stackFlag) {
            exceptionRemark = getStackTraceMessage(exception);
        } else {
            exceptionRemark = exception.getMessage();
        }
        this.exceptionStr = preMark + exceptionRemark;
        if (alarmException) {
            if (preMarkException) {
                alarm(TieMsgLevel.ERROR, getAlarmMessage(preMark, exception));
            } else {
                alarm(TieMsgLevel.ERROR, getExceptSubMsesage(exception));
            }
        } else {
            alarm(TieMsgLevel.ERROR, getAlarmMessage(preMark, exception));
        }
    }

    private String getExceptSubMsesage(Throwable exception) {
        if (exception == null) {
            return null;
        }
        // The message is cut to 150 characters first, so the colon is searched only in that
        // prefix.
        String errMsg =
            null != exception.getMessage() ? exception.getMessage().substring(0,
                Math.min(MAX_EXPORT_SIZE, exception.getMessage().length())) : "";
        String splite = WTCSymbolMultiLanguageUtil.getColonSymbol();
        if (!HRStringUtils.isEmpty(errMsg)) {
            int index = errMsg.indexOf(splite);
            int startIndex = index + 1;
            // For example "E01: bad data" with ':' as the symbol gives " bad data". If there is no
            // symbol, or it is the last character, the truncated message is returned whole.
            if (index < 0 || errMsg.length() <= startIndex) {
                return errMsg;
            }
            return errMsg.substring(startIndex);
        } else {
            return errMsg;
        }
    }

    /**
     * Returns the prefix plus at most 150 characters of the message. A null message adds nothing.
     */
    private String getAlarmMessage(String preMark, Throwable exception) {
        if (exception == null) {
            return preMark;
        }
        return preMark + (null != exception.getMessage() ? exception.getMessage().substring(0, Math.min(MAX_EXPORT_SIZE,
            exception.getMessage().length())) : "");
    }

    /**
     * Empty hook for subclasses to clear calculation data for the given subjects and version.
     */
    protected void doCalDataClean(List<AttSubject> attSubjects, String version) {
    }

    /**
     * type: 📦 doCalFinishAfterProcess
     * description: 结束回调方法
     * parameter: callbackEvent
     *
     * @return void
     */
    protected void doCalFinishAfterProcess(TieEngineCallbackEvent callbackEvent) {
        // An empty list skips the outer span. An exception from one callback stops the remaining
        // callbacks, while try-with-resources still closes both spans.
        List<ICalFinishAfterProcessService> callbackList = getCalFinishAfterProcessServiceList();
        if (WTCCollections.isNotEmpty(callbackList)) {
            try (Span doRunAfterSpan = TaskTracer.newSpan(TieReportKDStrings.ENGINE_DO_RUN_AFTER.loadKDString())) {
                for (ICalFinishAfterProcessService callBackService : callbackList) {
                    String callbackTag = callBackService.getClass().getName();
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("TieEngine_doCalFinishCallBack_try_to_call_{}", callbackTag);
                    }
                    try (Span callbackTagSpan = TaskTracer.newSpan(callbackTag)) {
                        callBackService.completedCallback(callbackEvent);
                    }
                }
            }
        }
    }

    /**
     * The parameter is expected to be a List of bean names. Each name is resolved through
     * WTCAppContextHelper, and configured order is kept. A missing parameter gives an empty list.
     */
    private List<ICalFinishAfterProcessService> getCalFinishAfterProcessServiceList() {
        Object initialises =
            WTCAppContextHelper.getWTCParamWithProjectCompat().get("tie.init.cal.finish.callBackList");
        if (initialises == null) {
            return Collections.emptyList();
        }
        List<String> initializerList = (List<String>)initialises;
        return initializerList.stream().map(
            initializerBeanName -> WTCAppContextHelper.getBean(initializerBeanName,
                ICalFinishAfterProcessService.class)).collect(Collectors.toList());
    }

}
