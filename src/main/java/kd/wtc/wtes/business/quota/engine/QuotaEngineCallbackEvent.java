/*
 * Carries what a completion callback receives: the report node and engine passed in, plus the
 * engine's init params, state and request, each read once when the event is built. Messages added
 * during callbacks collect in tieMessages, which getQuotaMessages hands out as the live list.
 */
package kd.wtc.wtes.business.quota.engine;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.report.calreport.ReportNode;
import kd.wtc.wtes.business.quota.QuotaState;
import kd.wtc.wtes.business.quota.service.QuotaMessage;
import kd.wtc.wtes.business.quota.service.QuotaRequest;

/**
 * <code>QuotaEngineCallbackEvent</code>
 * <p>
 * <i>
 * 核算引擎回调事件
 * </i>
 */
public class QuotaEngineCallbackEvent {

    private final QuotaState state;
    private final ReportNode reportNode;
    private final QuotaEngine<?> engine;
    private final Map<String, Object> initParams;
    private final QuotaRequest request;
    /**
     * Protected and mutable so subclasses can add messages; callers of getQuotaMessages get this
     * same list, not a copy.
     */
    protected final List<QuotaMessage> tieMessages = new LinkedList<>();

    /**
     * Package-private, so only code in this package builds events; state is read here once, so a
     * later change of the engine's state does not show in the event.
     */
    QuotaEngineCallbackEvent(ReportNode reportNode, QuotaEngine<?> engine) {
        this.reportNode = reportNode;
        this.engine = engine;
        this.initParams = engine.getInitParams();
        this.state = engine.getState();
        this.request = engine.getQuotaRequest();
    }

    /**
     * Both ids delegate to the captured request, which must therefore be non-null.
     */
    public long getTaskId() {
        return request.getTaskId();
    }

    public long getSubTaskId() {
        return request.getSubTaskId();
    }

    public QuotaState getState() {
        return state;
    }

    public ReportNode getReportNode() {
        return reportNode;
    }

    public QuotaEngine<?> getEngine() {
        return engine;
    }

    public Map<String, Object> getInitParams() {
        return initParams;
    }

    public QuotaRequest getRequest() {
        return request;
    }

    public List<QuotaMessage> getQuotaMessages() {
        return tieMessages;
    }
}
