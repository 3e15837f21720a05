/*
 * Runs one quota generation job as a Runnable whose lifecycle state only moves forward. run()
 * steps NEW -> INIT -> RUNNING -> SUCCESS, calling the subclass hooks in a fixed order and
 * checking thread interruption before each state change. Each kind of exception is caught and
 * mapped to a terminal state, a report string kept in exceptionStr, and an alarm. Every state
 * change goes through syncChange under one monitor, and a change is accepted only when the new
 * state isAfter the current one. So terminate() or the uncaught-exception handler, acting from
 * elsewhere, can settle the outcome first, and the subclass hears of accepted changes through
 * stateChanged(old, new).
 */
package kd.wtc.wtes.business.quota;

import java.util.concurrent.CancellationException;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtes.business.core.TieInterruptingException;
import kd.wtc.wtes.business.quota.service.QuotaAlarm;
import kd.wtc.wtes.business.quota.service.QuotaRequest;
import kd.wtc.wtes.business.quota.service.QuotaStateful;
import kd.wtc.wtes.business.quota.service.QuotaTerminable;
import kd.wtc.wtes.common.lang.WtesBizException;
import kd.wtc.wtes.common.lang.WtesException;

public abstract class AbstractQuotaRunner implements QuotaStateful, QuotaTerminable, Runnable, QuotaAlarm {

    /**
     * Upper bound on exception-message characters in an alarm; getAlarmMessage keeps at most the
     * first 150.
     */
    private static final int MAX_EXPORT_SIZE = 150;

    /**
     * Frame limit for getStackTraceMessage: the break comes after appending index 21, so up to 22
     * frames are kept.
     */
    private static final int MAX_EXPORT_LINE = 20;

    /**
     * Volatile so getState() sees the latest value without locking; it is written only inside
     * syncChange while holding stateChangeMonitor.
     */
    private volatile QuotaState state = QuotaState.NEW;

    private final Object stateChangeMonitor = new Object();

    protected final Log LOG = LogFactory.getLog(AbstractQuotaRunner.class);

    /**
     * Stays null until one of run()'s catch blocks calls setReportExceptionStr.
     */
    protected String exceptionStr;

    /**
     * 运行的请求上下文
     */
    private RequestContext requestContext;

    /**
     * @return 定额生成请求
     */
    public abstract QuotaRequest getQuotaRequest();

    /**
     * 执行流程:
     * <p>
     * a. 各阶段的状态切换: NEW -> INIT -> RUNNING -> 各种结束态(SUCCESS/TERMINATED/ERROR)
     * <p>
     * b. 依次执行: beforeRun, init, validate, beforeDoRun, doRun, doRunAfter
     * <p>
     * c. 无论成功与否, 最后执行 afterRun
     * <p>
     * d. 异常处理: 执行过程中抛出的异常在此统一捕获, 记录异常信息、告警并切换状态
     */
    @Override
    public void run() {
        // 异步资源共享，父线程注入的ThreadLocal变量
        if (requestContext != null) {
            // Installs the submitting thread's context on this worker thread before any hook runs,
            // so every hook below sees it.
            RequestContext.copyAndSet(requestContext);
        }
        //捕获未知异常
        caughtException();
        // Throwables that are not Exceptions escape these catches and reach the handler set by
        // caughtException(), which moves the state to ERROR; the finally block's afterRun() still
        // runs first.
        try {
            beforeRun();

            // A thread interrupted before this point never reaches INIT; the InterruptedException
            // is handled below as TERMINATED.
            checkAndSetState(QuotaState.INIT);
            init();

            validate();

            checkAndSetState(QuotaState.RUNNING);

            beforeDoRun();

            doRun();

            doRunAfter();

            // Reached only when every hook returned normally and no interrupt was seen, and
            // applied only if SUCCESS is after the state at that moment.
            checkAndSetState(QuotaState.SUCCESS);
        } catch (QuotaInterruptingException e) {
            LOG.warn("QuotaEngine_error", e);
            setReportExceptionStr(ResManager.loadKDString("系统主动检测到终止:", "AbstractQuotaRunner_0", "wtc-wtes-business", new Object[0]), e, true);
            stateChanged(QuotaState.TERMINATED);
        } catch (InterruptedException e) {
            LOG.warn("QuotaEngine_error", e);
            setReportExceptionStr(ResManager.loadKDString("线程检查中断被终止:", "AbstractQuotaRunner_1", "wtc-wtes-business", new Object[0]), e, false);
            // Passes through TERMINATING first, so a subclass listening to stateChanged sees both
            // steps, provided each isAfter the previous state.
            stateChanged(QuotaState.TERMINATING);
            stateChanged(QuotaState.TERMINATED);
        } catch (CancellationException e) {
            LOG.warn("QuotaEngine_error", e);
            setReportExceptionStr(ResManager.loadKDString("任务检查中断被取消:", "AbstractQuotaRunner_2", "wtc-wtes-business", new Object[0]), e, false);
            stateChanged(QuotaState.TERMINATED);
        }  catch (WtesBizException e) {
            LOG.warn("QuotaEngine_error", e);
            setReportExceptionStr(ResManager.loadKDString("任务发生错误终止:", "AbstractQuotaRunner_5", "wtc-wtes-business", new Object[0]), e, true);
            stateChanged(QuotaState.ERROR);
        }catch (QuotaException e) {
            LOG.warn("QuotaEngine_error", e);
            setReportExceptionStr(ResManager.loadKDString("定额核算报错，请联系运维人员。", "AbstractQuotaRunner_3", "wtc-wtes-business", new Object[0]), e, true, true);
            stateChanged(QuotaState.ERROR);
        } catch (KDException e) {
            LOG.warn("QuotaEngine_error", e);
            setReportExceptionStr(ResManager.loadKDString("定额核算报错，请联系运维人员。", "AbstractQuotaRunner_3", "wtc-wtes-business", new Object[0]), e, true,true);
            stateChanged(QuotaState.ERROR);
        } catch (Exception e) {
            LOG.warn("QuotaEngine_error", e);
            setReportExceptionStr(ResManager.loadKDString("定额核算报错，请联系运维人员。", "AbstractQuotaRunner_3", "wtc-wtes-business", new Object[0]), e, true, true);
            stateChanged(QuotaState.ERROR);
        } finally {
            // afterRun failures are only logged, so they can neither replace the terminal state
            // set above nor escape run().
            try {
                afterRun();
            } catch (Exception e) {
                LOG.warn("QuotaEngine after run error", e);
            }
        }
    }

    /**
     * 检查中断后切换状态
     *
     * @throws InterruptedException 如果线程标记中断
     */
    private void checkAndSetState(QuotaState state) throws QuotaInterruptingException, InterruptedException {
        // The interrupt check comes before the state change, so the runner never enters the next
        // state once interrupted.
        checkInterrupt();
        stateChanged(state);
    }

    /**
     * 生成前准备
     */
    protected void beforeRun() throws QuotaException, InterruptedException {
    }

    /**
     * 初始化
     *
     * @throws QuotaException 如果发生错误
     */
    protected void init() throws QuotaException, InterruptedException {
    }

    /**
     * 执行生成
     *
     * @throws QuotaException 如果发生错误
     */
    protected abstract void doRun() throws QuotaException, InterruptedException;

    /**
     * 生成后处理
     */
    protected void afterRun() {
    }

    /**
     * 参数检验
     */
    protected void validate() throws WtesException {
    }

    /**
     * 发生状态变更
     *
     * @param oldState 旧状态
     * @param newState 新状态
     */
    protected abstract void stateChanged(QuotaState oldState, QuotaState newState);

    @Override
    public QuotaState getState() {
        return state;
    }

    /**
     * 中断任务执行
     */
    @Override
    public void terminate() {
        // Only records TERMINATED; it does not interrupt the thread, and hooks already running
        // carry on unless they check the state themselves.
        stateChanged(QuotaState.TERMINATED);
    }

    /**
     * Does nothing here; callers get no exception from this class.
     */
    @Override
    public void checkTerminate() throws TieInterruptingException {
        //do nothing
    }

    /**
     * 切换状态
     */
    private void stateChanged(QuotaState state) {
        // syncChange returns null when the change is rejected, so the subclass callback fires only
        // for accepted transitions, and it runs outside the lock.
        QuotaState oldState = syncChange(state);
        if (oldState != null) {
            stateChanged(oldState, state);
        }
    }

    protected abstract String getRunnerTag();

    /**
     * 同步变更状态
     */
    private QuotaState syncChange(QuotaState state) {
        synchronized (stateChangeMonitor) {
            // Rejects the same state or one that is not after the current state. For example, once
            // terminate() has set TERMINATED, a later SUCCESS applies only if QuotaState ranks it
            // after TERMINATED.
            if (state.isAfter(this.state)) {
                QuotaState oldState = this.state;
                this.state = state;
                return oldState;
            }
            return null;
        }
    }

    /**
     * 检查中断
     *
     * @throws InterruptedException 如果线程标记中断
     */
    protected final void checkInterrupt() throws QuotaInterruptingException, InterruptedException {
        // isInterrupted() leaves the flag set, so every later check on this thread also throws.
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException();
        }
    }

    /**
     * Sets the request context.
     *
     * @param requestContext the new request context
     */
    public void setRequestContext(RequestContext requestContext) {
        this.requestContext = requestContext;
    }

    /**
     * Gets the request context.
     *
     * @return the request context
     */
    public RequestContext getRequestContext() {
        return this.requestContext;
    }


    /**
     * @param exception 异常
     * @return 异常信息
     */
    private String getStackTraceMessage(final Throwable exception) {
        // Returns an empty string for a null exception, so the caller's prefix is kept unchanged.
        if (exception == null) {
            return "";
        }
        LOG.warn("AbstractQuotaRunner.run error message:", exception);
        StackTraceElement[] traceArray = exception.getStackTrace();
        StringBuilder sb = new StringBuilder();
        // String concatenation turns a null message into the text "null" before the colon.
        sb.append(exception.getMessage()).append(':');
        if (null != traceArray) {
            for (int i = 0; i < traceArray.length; i++) {
                sb.append(traceArray[i]);
                // Example: a 40-frame trace appends frames 0 to 21, then stops when i reaches 21.
                if (i > MAX_EXPORT_LINE) {
                    break;
                }
            }
        }
        return sb.toString();
    }

    /**
     * @param preMark      前置标记
     * @param exception    异常
     * @param stackFlag    堆栈标记
     */
    private void setReportExceptionStr(final String preMark, final Throwable exception, final boolean stackFlag) {
        setReportExceptionStr(preMark, exception, stackFlag, true);
    }

    /**
     * 设置定额收集对象失败信息
     *
     * @param preMark      前置标记
     * @param exception    异常
     * @param stackFlag    堆栈标记
     * @param alarmException 是否告警异常
     */
    private void setReportExceptionStr(final String preMark, final Throwable exception, final boolean stackFlag, final boolean alarmException) {
        LOG.warn(preMark, exception);
        String exceptionRemark;
        // stackFlag chooses the stored detail: the message plus the leading stack frames, or the
        // bare message.
        if (stackFlag) {
            exceptionRemark = this.getStackTraceMessage(exception);
        } else {
            exceptionRemark = exception.getMessage();
        }
        exceptionStr = preMark + exceptionRemark;
        // Every caller in this class ends up passing true here, so the alarm carries the prefix
        // plus up to 150 characters of the message.
        if (alarmException) {
            alarm(QuotaMsgLevel.ERROR, getAlarmMessage(preMark, exception));
        } else {
            alarm(QuotaMsgLevel.ERROR, preMark);
        }
    }

    /**
     * @param preMark      前置标记
     * @param exception    异常
     */
    private String getAlarmMessage(String preMark, Throwable exception) {
        if (exception == null) {
            return preMark;
        }
        // Example: a 400-character message yields the prefix plus its first 150 characters, and a
        // null message yields the prefix alone.
        return  preMark + (null != exception.getMessage() ? exception.getMessage().substring(0,Math.min(MAX_EXPORT_SIZE,exception.getMessage().length())) : "");
    }

    /**
     * 捕获异常
     */
    private void caughtException() {
        // Replaces any existing handler on the current thread each time run() starts, and the
        // handler stays on the thread object after run() returns.
        Thread.currentThread().setUncaughtExceptionHandler((t, throwable) -> {
            LOG.warn("[QUOTA] InstanceId: %s, QuotaEngineTag: %s error", Instance.getInstanceId(), getRunnerTag(), throwable);
            try {
                stateChanged(QuotaState.ERROR);
            } catch (Exception exception) {
                LOG.warn("[QUOTA] InstanceId: %s, QuotaEngineTag: %s, state could not changed to error", Instance.getInstanceId(), getRunnerTag(), exception);
            }
        });
    }

    /**
     * 生成后处理
     */
    protected abstract void doRunAfter();

    /**
     * 生成前准备
     */
    protected abstract void beforeDoRun();

    /**
     * 获取异常堆栈
     * @return 异常堆栈
     */
    public String getExceptionStr() {
        // Null when the last run produced no reported failure.
        return exceptionStr;
    }
}
