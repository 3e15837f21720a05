/*
 * Carries the result of an engine run to the completion callback. The constructor reads the
 * engine's state, request, init parameters, last-report-date map and error-date map once. getState
 * therefore reports the state at construction, not any later change on the engine. It also holds
 * the report progress node, the summary data provider and the formula service. Derived getters
 * turn the keys of the last-report-date map into person ids and attendance file ids, and
 * tieMessages starts empty and is handed out for callers to fill.
 */
package kd.wtc.wtes.business.core.engine;

import java.time.LocalDate;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.wtc.wtbs.business.report.calreport.ReportNode;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtes.business.attperiod.SummaryDataProvider;
import kd.wtc.wtes.business.core.TieMessage;
import kd.wtc.wtes.business.core.TieObject;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.core.TieState;
import kd.wtc.wtp.business.formula.adapt.FormulaService;

/**
 * 日报完成回调事件
 *
 * @see TieEngineCompletedCallback
 **/
@TieObject
public class TieEngineCallbackEvent {

    /**
     * 状态
     */
    private final TieState state;

    /**
     * 汇总树进度节点
     */
    private final ReportNode reportNode;

    /**
     * 引擎
     */
    private final TieEngine<?> engine;

    /**
     * 上次日报日期
     */
    private final Map<AttSubject.AttFileBo, LocalDate> lastTieDateMap;

    /**
     * 错误日期
     */
    private final Map<AttSubject.AttFileBo, LocalDate> errorDateMap;

    /**
     * 初始化值
     */
    private final Map<String, Object> initParams;

    /**
     * 日报请求
     */
    private final TieRequest request;

    /**
     * 消息
     */
    protected final List<TieMessage> tieMessages = new LinkedList<>();

    /**
     * Summary layer handed to the callback unchanged. It is not taken from the engine like the
     * other fields.
     */
    private final SummaryDataProvider summaryDataProvider;
    /**
     * 公式服务
     */
    private final FormulaService formulaService;

    /**
     * engine must be non-null, because five of its getters are called here. Build the event only
     * once the engine has reached the state the callback should see.
     */
    public TieEngineCallbackEvent(ReportNode reportNode, SummaryDataProvider summaryDataProvider, TieEngine<?> engine, FormulaService formulaService) {
        this.reportNode = reportNode;
        this.engine = engine;
        this.lastTieDateMap = engine.getLastTieDateMap();
        this.errorDateMap = engine.getErrorDateMap();
        this.initParams = engine.getInitParams();
        this.state = engine.getState();
        this.request = engine.getTieRequest();
        this.summaryDataProvider = summaryDataProvider;
        this.formulaService = formulaService;
    }

    /**
     * 任务ID
     *
     * @return
     */
    public long getTaskId() {
        // Delegates to the request captured at construction, so it needs that request to be
        // non-null.
        return this.request.getTaskId();
    }

    /**
     * 子任务ID
     *
     * @return
     */
    public long getSubTaskId() {
        return this.request.getSubTaskId();
    }

    /**
     * 获取状态
     *
     * @return
     */
    public TieState getState() {
        return this.state;
    }

    /**
     * 获取汇总树进度节点
     *
     * @return ReportNode
     */
    public ReportNode getReportNode() {
        return reportNode;
    }

    /**
     * 获取原引擎
     *
     * @return
     */
    public TieEngine<?> getEngine() {
        return this.engine;
    }

    /**
     * 获取进行本次日报时，所涉及人员打卡项目按照不同考勤档案在日报日期之前的最后一次日报日期
     *
     * @return
     */
    public Map<AttSubject.AttFileBo, LocalDate> getLastTieDateMap() {
        return lastTieDateMap;
    }

    /**
     * 获取日报异常的人员考勤档案对应的日期
     *
     * @return
     */
    public Map<AttSubject.AttFileBo, LocalDate> getErrorDateMap() {
        return errorDateMap;
    }

    /**
     * 获取本次日报所涉及的全部人员id列表
     *
     * @return
     */
    public List<Long> getInvolvedAttPersonIds() {
        // Emits one id per key of lastTieDateMap in the map's iteration order, and duplicates are
        // kept. For example, a person with id 100 who has two attendance files appears as [100,
        // 100]. An empty map gives an empty list.
        return this.lastTieDateMap.keySet().stream()
                .map(d -> d.getAttSubject().getAttPersonId())
                .collect(Collectors.toList());
    }

    /**
     * Emits one id per key of lastTieDateMap. A file that appears only in errorDateMap is not
     * included.
     */
    public List<Long> getInvolvedAttFileBoids() {
        return this.lastTieDateMap.keySet().stream()
                .map(AttSubject.AttFileBo::getAttFileBoid)
                .collect(Collectors.toList());
    }

    /**
     * 获取自定义日报参数返回值
     *
     * @return
     */
    public Map<String, Object> getInitParams() {
        return this.initParams;
    }

    /**
     * 获取日报请求
     *
     * @return
     */
    public TieRequest getRequest() {
        return request;
    }

    /**
     * 获取日报消息
     *
     * @return
     */
    public List<TieMessage> getTieMessages() {
        // Returns the live list itself rather than a copy, so messages added by a caller stay on
        // this event.
        return tieMessages;
    }

    /**
     * 获得汇总层实例
     * @return
     */
    public SummaryDataProvider getSummaryDataProvider() {
        return summaryDataProvider;
    }

    /**
     * 获取公式服务
     * @return
     */
    public FormulaService getFormulaService() {
        return formulaService;
    }

}
