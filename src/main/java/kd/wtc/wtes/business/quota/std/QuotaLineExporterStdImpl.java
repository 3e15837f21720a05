/*
 * Collects the export state for one person's run of quota chains and hands it to the shared
 * QuotaExporterStdImpl. The constructor fixes the person and the line's date span. alarm builds a
 * message log and tracks the most severe level seen, and finishOneChain counts completed chains.
 * stateChanged copies task ids, timestamps, level, trimmed message and status into the line state,
 * and passes it to the exporter's cache only on a terminal state. Error-level alarms are also
 * pushed to the exporter as soon as they arrive.
 */
package kd.wtc.wtes.business.quota.std;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.model.attcaltask.AttFileInfo;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.business.quota.QuotaState;
import kd.wtc.wtes.business.quota.exporter.QuotaExporterStdImpl;
import kd.wtc.wtes.business.quota.model.QuotaLineState;
import kd.wtc.wtes.business.quota.service.IQuotaLineExporter;

/**
 * 标准导出流
 */
public class QuotaLineExporterStdImpl implements IQuotaLineExporter {
    private static final Log LOG = LogFactory.getLog(QuotaLineExporterStdImpl.class);
    //导出处理器的主要实现

    private QuotaExporterStdImpl quotaExporter;

    /**
     * 称之为流导出状态
     */
    private final QuotaLineState quotaLineState = new QuotaLineState();
    /**
     * 导出状态相关
     */
    private final StringBuilder stringBuilder = new StringBuilder();
    /**
     * Starts at INFO and only ever rises, to WARNING and then ERROR, as alarms arrive.
     */
    private QuotaMsgLevel level = QuotaMsgLevel.INFO;


    /**
     * 执行的核算对象，传递给导出服务进行补充的数据，不能为空
     */
    private final AttPersonRange attSubject;

    /**
     * 最大人员截止日期，key: 人员ID
     */
    private final Map<Long, LocalDate> lastQuotaDateMap;

    private static final int MAX_EXPORT_SIZE = 200;


    public QuotaLineExporterStdImpl(QuotaExporterStdImpl quotaExporter, AttPersonRange attSubject) {

        // The span covers every attendance file of the subject, from the earliest start to the
        // latest end: files running day 5 to 20 and day 1 to 10 give day 1 to 20. At least one
        // file is required, since findFirst().get() throws on an empty list.
        Date minStartDate = attSubject.getAttFileInfoList().stream().map(AttFileInfo::getStartDate).sorted(Comparator.comparing(Date::getTime)).findFirst().get();
        Date maxEndDate = attSubject.getAttFileInfoList().stream().map(AttFileInfo::getEndDate).sorted(Comparator.comparing(Date::getTime).reversed()).findFirst().get();

        this.quotaExporter = quotaExporter;
        this.quotaLineState.setAttPersonId(attSubject.getEmployeeId());
        this.quotaLineState.setLineBeginDate(WTCDateUtils.toLocalDate(minStartDate));
        this.quotaLineState.setLineEndDate(WTCDateUtils.toLocalDate(maxEndDate));

        this.attSubject = attSubject;

        lastQuotaDateMap = new HashMap<>(16);
    }

    @Override
    public void alarm(QuotaMsgLevel msgLevel, String msg) {
        // Each alarm appends "LEVEL:message;", so two alarms produce for example
        // "WARNING:a;ERROR:b;".
        this.stringBuilder.append(msgLevel).append(':');
        this.stringBuilder.append(msg).append(';');
        if (QuotaMsgLevel.ERROR == msgLevel) {
            this.level = msgLevel;
        }
        // A warning raises the level only from INFO, so the sequence WARNING, ERROR, WARNING ends
        // at ERROR.
        if (QuotaMsgLevel.WARNING == msgLevel && QuotaMsgLevel.INFO == this.level) {
            this.level = msgLevel;
        }
        if (QuotaMsgLevel.ERROR == msgLevel) {
            this.quotaExporter.pushQuotaSubjectErrorMsg(this.attSubject.getEmployeeId(), msg);
        }
    }

    /**
     * 当流状态变化时
     *
     * @param oldState 原状态
     * @param newState 新状态
     */
    @Override
    public void stateChanged(QuotaState oldState, QuotaState newState) {
        this.quotaLineState.setEngineStateId(this.quotaExporter.getEngineState().getSubTaskId());
        this.quotaLineState.setTaskId(this.quotaExporter.getEngineState().getTaskid());
        this.quotaLineState.setEndTime(LocalDateTime.now());
        this.quotaLineState.setTaskStatusRefreshTime(LocalDateTime.now());
        this.quotaLineState.setMessageLevel(this.level.name());
        // A 250-character log is cut to its first 200 characters plus "...", giving 203; shorter
        // logs are copied whole.
        if (this.stringBuilder.length() > MAX_EXPORT_SIZE) {
            this.quotaLineState.setMessage(this.stringBuilder.substring(0, MAX_EXPORT_SIZE) + "...");
        } else {
            this.quotaLineState.setMessage(this.stringBuilder.toString());
        }
        this.quotaLineState.setStatus(newState.name());
        //如果已经是终态
        if (QuotaState.SUCCESS == newState || QuotaState.ERROR == newState || QuotaState.TERMINATED == newState) {
            // Intermediate states only update the line state; nothing reaches the exporter's cache
            // until one of these three states arrives.
            this.quotaExporter.addCacheLine(this.quotaLineState, newState);
        }
    }

    /**
     * @return 该导出器的最大人员截止日期
     */
    @Override
    public Map<Long, LocalDate> getLastQuotaDateMap() {
        // Returns the live map, which is empty when constructed; this class itself never writes to
        // it.
        return this.lastQuotaDateMap;
    }


    @Override
    public void finishOneChain(AttPersonRange attSubjectEntry) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("finishOneChain:{}", attSubjectEntry);
        }
        // Only successful chains are counted; errorOneChain logs at debug level and leaves the
        // count unchanged.
        this.quotaLineState.setChainFinish(this.quotaLineState.getChainFinish() + 1);
    }

    @Override
    public void errorOneChain(AttPersonRange attSubjectEntry) {
        if (LOG.isDebugEnabled()) {
            LOG.debug(ResManager.loadKDString("流水线出现失败：errorOneChain:{}。", "QuotaLineExporterStdImpl_0", "wtc-wtes-business", new Object[0]), attSubjectEntry);
        }
    }
}
