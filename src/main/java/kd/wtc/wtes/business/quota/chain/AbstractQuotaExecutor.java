/*
 * Runs a quota executor as a fixed template. execute() calls beforeExecute, init, doExecute and
 * afterExecute in that order, then settles the final status from the collected result nodes.
 * Subclasses add results through addResultDataNodes and may force a status with setResultStatus. A
 * QuotaExecutionException from any hook skips the remaining hooks, marks the run EXCLUSION and
 * records a warning. Every queued message, including that warning, is handed to alarm in the
 * finally block, whether the run succeeded or not.
 */
package kd.wtc.wtes.business.quota.chain;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.wtc.wtbs.business.calreport.CalReportParaHolder;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtes.business.core.TieStatus;
import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.business.quota.datanode.IQuotaDataNode;
import kd.wtc.wtes.business.quota.service.QuotaAlarm;
import kd.wtc.wtes.business.quota.service.QuotaMessage;
import kd.wtc.wtes.business.quota.std.QuotaMessageStd;
import kd.wtc.wtes.common.util.Assert;

/**
 * 抽象引擎
 * @param <T>
 */
public abstract class AbstractQuotaExecutor<T extends IQuotaDataNode<T>> implements QuotaExecutor<T>, QuotaAlarm {

    /**
     * 结果状态
     */
    private TieStatus resultStatus = TieStatus.UNKNOWN;

    /**
     * 结果数据节点
     */
    private final List<T> resultDataNodes = new LinkedList<>();

    /**
     * Initial capacity of the executor variable map.
     */
    private static final int VARIABLE_SIZE = 8;

    /**
     * 引擎变量
     */
    private final Map<String, Object> executorVariable = new NullableConcurrentHashMap<>(VARIABLE_SIZE);

    /**
     * Read once when the class loads, from the project parameters, and ":" is used when the
     * parameter is unset; subclasses join the parts of their executor tags with it.
     */
    protected static final String EXECUTOR_TAG_DELIMITER = WTCAppContextHelper
            .getProjectParams().getString("quota.executor.tag.delimiter", ":");

    /**
     * Protected so that subclasses can queue messages directly; the whole list is sent to alarm at
     * the end of execute and is also exposed through getQuotaMessages.
     */
    protected final List<QuotaMessage> tieMessages = new LinkedList<>();

    private CalReportParaHolder reportPara;

    @Override
    public final void execute() {
        try {
            beforeExecute();
            init();
            doExecute();
            afterExecute();
            // Reached only when every hook returned normally, so a status of EXCLUSION set by the
            // catch block is never reconsidered.
            confirmResult();
        } catch (QuotaExecutionException e) {
            // Overwrites any status a subclass had already set before the failure.
            setResultStatus(TieStatus.EXCLUSION);
            tieMessages.add(new QuotaMessageStd(QuotaMsgLevel.WARNING, e.getMessage()));
        } finally {
            // Being in finally, this also delivers the messages when some other runtime exception
            // escapes the hooks.
            tieMessages.forEach(this::alarm);
        }
    }

    /**
     * 开始执行前
     * @throws QuotaExecutionException 执行中异常
     */
    protected void beforeExecute() throws QuotaExecutionException {
    }

    /**
     * 初始化
     * @throws QuotaExecutionException 执行中异常
     */
    protected void init() throws QuotaExecutionException {
    }

    /**
     * 真实执行
     * @throws QuotaExecutionException 执行中异常
     */
    protected abstract void doExecute() throws QuotaExecutionException;

    /**
     * 结束执行后
     * @throws QuotaExecutionException 执行中异常
     */
    protected void afterExecute() throws QuotaExecutionException {
    }

    /**
     * A status already set by a subclass is kept; only UNKNOWN is resolved, to EXCLUSION when no
     * nodes were added and to SUCCESS when there is at least one.
     */
    private void confirmResult() {
        if (resultStatus == TieStatus.UNKNOWN) {
            if (resultDataNodes.isEmpty()) {
                resultStatus = TieStatus.EXCLUSION;
            } else {
                resultStatus = TieStatus.SUCCESS;
            }
        }
    }

    @Override
    public TieStatus getResultStatus() {
        return resultStatus;
    }

    @Override
    public List<T> getResultDataNodes() {
        // Returns the live list, so callers see later additions and their own changes affect
        // confirmResult.
        return resultDataNodes;
    }

    @Override
    public Map<String, Object> getExecutorVariable() {
        return executorVariable;
    }

    protected void setResultStatus(TieStatus resultStatus) {
        // Rejecting null keeps resultStatus always non-null, which confirmResult's comparison
        // relies on.
        Assert.nonNull(resultStatus, "resultStatus");
        this.resultStatus = resultStatus;
    }

    protected void addResultDataNodes(List<T> dataNodes) {
        // Appends in order and keeps duplicates; a null list fails here.
        resultDataNodes.addAll(dataNodes);
    }


    @Override
    public List<QuotaMessage> getQuotaMessages() {
        return tieMessages;
    }

    @Override
    public CalReportParaHolder getReportPara() {
        return reportPara;
    }


    public void setReportPara(CalReportParaHolder reportPara) {
        this.reportPara = reportPara;
    }
}
