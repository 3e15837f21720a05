/*
 * Runs one quota scheme for one attendance subject on one chain date, creating one phase executor
 * for each phase configured in the scheme. Every collaborator is injected through setters before
 * execute. init asserts that the required ones are present and builds the scheme identity that
 * each phase identity embeds. Each phase executor gets this chain as its parent and shares its
 * report parameters. Alarms go to the line exporter, and getPhaseDataResults gathers the results
 * of the phases that actually ran.
 */
package kd.wtc.wtes.business.quota.chain;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.wtc.wtbs.business.calreport.CalReportParaHolder;
import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtes.business.core.chain.TieStatusDecision;
import kd.wtc.wtes.business.core.scheme.TiePhaseConfig;
import kd.wtc.wtes.business.core.scheme.TiePhaseIdentity;
import kd.wtc.wtes.business.core.scheme.TieScheme;
import kd.wtc.wtes.business.core.scheme.TieSchemeIdentity;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.business.quota.datanode.IQuotaDataNode;
import kd.wtc.wtes.business.quota.datanode.QuotaDataNodeWrapper;
import kd.wtc.wtes.business.quota.datanode.QuotaDataPackage;
import kd.wtc.wtes.business.quota.datanode.QuotaPhaseDataResult;
import kd.wtc.wtes.business.quota.service.IQuotaLineExporter;
import kd.wtc.wtes.business.quota.service.QuotaAlarm;
import kd.wtc.wtes.business.quota.service.QuotaIdService;
import kd.wtc.wtes.business.quota.service.QuotaRequest;
import kd.wtc.wtes.business.quota.std.QuotaPhaseExecutorStd;
import kd.wtc.wtes.common.util.Assert;

public class QuotaChainExecutorDefault<T extends IQuotaDataNode<T>> extends AbstractQuotaExecutorsExecutor<T> implements QuotaChainExecutor<T> {

    private LocalDate chainDate;

    private TieScheme tieScheme;

    private QuotaRequest tieRequest;

    private Map<String, Object> engineVariable;

    private Map<String, Object> lineVariable;

    private IQuotaLineExporter lineExporter;

    private QuotaDataNodeWrapper<T> dataNodeWrapper;

    private QuotaIdService idService;

    private QuotaStepExecutorUnitFactory<T> stepExecutorUnitFactory;

    private Map<String, Object> initParams;

    private TieSchemeIdentity schemeIdentity;

    private AttPersonRange attSubjectEntry;
    /**
     * These fields, together with storageTo and extraDimensionKey, are not checked by init and can
     * stay null throughout a run.
     */
    private Long quotaTypeId;
    private CircleRestVo circleRestVo;
    /**
     * 明细数据截止日期
     */
    private Date storageTo;
    /**
     * 额外维度
     */
    private String extraDimensionKey;

    @Override
    protected void init() throws QuotaExecutionException {
        // The inherited initialisation runs before the checks of this class.
        super.init();
        // The assertions stop the run before any phase executor is built; tieScheme has to be
        // present for the scheme identity below.
        Assert.nonNull(tieScheme, "tieScheme");
        Assert.nonNull(lineVariable, "lineVariable");
        Assert.nonNull(chainDate, "chainDate");
        Assert.nonNull(tieRequest, "tieRequest");
        Assert.nonNull(engineVariable, "engineVariable");
        Assert.nonNull(lineExporter, "lineExporter");
        Assert.nonNull(dataNodeWrapper, "dataNodeWrapper");
        Assert.nonNull(idService, "idService");
        Assert.nonNull(stepExecutorUnitFactory, "stepExecutorUnitFactory");
        Assert.nonNull(initParams, "initParams");
        Assert.nonNull(attSubjectEntry, "attSubjectEntry");
        // The identity uses the scheme's id, bid and number with fixed 0L and null for the
        // remaining arguments. getSchemeIdentity returns null until this line has run, so phase
        // identities built in makeExecutor depend on init having run first.
        schemeIdentity = new TieSchemeIdentity(tieScheme.getId(), tieScheme.getBid(), tieScheme.getNumber(), 0L, null);
    }

    @Override
    public QuotaDataPackage<T> makeDataPackage() {
        // The package is built around this chain, so it reads the chain's current state rather
        // than a copy taken here.
        return new QuotaWrappedDataPackage<>(this);
    }

    @Override
    protected int getExecutorSize() {
        // One phase executor per configured phase, so an empty phase list runs no phases; this
        // needs tieScheme to be set.
        return tieScheme.getPhaseProperties().size();
    }

    @Override
    protected QuotaExecutor<T> makeExecutor(int executorIndex) {
        // executorIndex indexes the scheme's phase list directly, so it must stay below
        // getExecutorSize.
        TiePhaseConfig phaseConfig = tieScheme.getPhaseProperties().get(executorIndex);
        // The executor is obtained from the application context as a QuotaPhaseExecutorStd bean,
        // and the raw cast drops the generic type.
        QuotaPhaseExecutor phase = (QuotaPhaseExecutor) WTCAppContextHelper.getBean(QuotaPhaseExecutorStd.class);
        phase.setChainExecutor(this);
        phase.setPhaseConfig(phaseConfig);
        CalReportParaHolder reportPara = getReportPara();
        phase.setReportPara(reportPara);
        // Combines the fields of the phase config with the scheme identity from init, so every
        // phase of one chain carries the same scheme identity.
        phase.setPhaseIdentity(new TiePhaseIdentity(phaseConfig.getName(),
                phaseConfig.getNumber(), getSchemeIdentity(), phaseConfig.getIndex(),
                phaseConfig.getSaveFlag(), phaseConfig.getResult(), phaseConfig.getId(), phaseConfig.getPhaseTypeId()));
        return phase;
    }

    @Override
    protected TieStatusDecision makeDecision() {
        // The decision object is loaded with the scheme's phase decisions before it is handed
        // back.
        TieStatusDecision tieStatusDecision = WTCAppContextHelper.getBean(TieStatusDecision.class);
        tieStatusDecision.mackDecisionMap(tieScheme.getPhaseDecisions());
        return tieStatusDecision;
    }

    @Override
    public String getExecutorTag() {
        // Employee id, the configured delimiter, and the chain date as eight digits (year, month,
        // day). For example, employee 1001 with the default delimiter gives "1001:" followed by
        // that date.
        return attSubjectEntry.getEmployeeId() + EXECUTOR_TAG_DELIMITER + chainDate.format(DateTimeFormatter.ofPattern("yyyyMMdd"));
    }

    @Override
    public String getExecutorName() {
        // This executor has no name and always reports null.
        return null;
    }

    @Override
    public QuotaAlarm getAlarm() {
        // The line exporter serves as the alarm sink, the same target that alarm below delegates
        // to.
        return lineExporter;
    }

    @Override
    public Map<String, Object> getEngineVariable() {
        return engineVariable;
    }

    @Override
    public Map<String, Object> getLineVariable() {
        return lineVariable;
    }

    @Override
    public QuotaRequest getQuotaRequest() {
        return tieRequest;
    }

    @Override
    public LocalDate getChainDate() {
        return chainDate;
    }

    @Override
    public TieScheme getQuotaScheme() {
        return tieScheme;
    }

    @Override
    public void setQuotaScheme(TieScheme tieScheme) {
        this.tieScheme = tieScheme;
    }

    @Override
    public void setDataNodeWrapper(QuotaDataNodeWrapper<T> dataNodeWrapper) {
        this.dataNodeWrapper = dataNodeWrapper;
    }

    @Override
    public QuotaDataNodeWrapper<T> getDataNodeWrapper() {
        return dataNodeWrapper;
    }

    @Override
    public void setLineVariable(Map<String, Object> lineVariable) {
        this.lineVariable = lineVariable;
    }

    @Override
    public void setChainDate(LocalDate chainDate) {
        this.chainDate = chainDate;
    }

    @Override
    public void setQuotaRequest(QuotaRequest tieRequest) {
        this.tieRequest = tieRequest;
    }

    @Override
    public AttPersonRange getAttSubjectEntry() {
        return attSubjectEntry;
    }

    @Override
    public void setAttSubjectEntry(AttPersonRange attSubjectEntry) {
        this.attSubjectEntry = attSubjectEntry;
    }

    @Override
    public void setEngineVariable(Map<String, Object> engineVariable) {
        this.engineVariable = engineVariable;
    }

    @Override
    public void setInitParams(Map<String, Object> initParams) {
        this.initParams = initParams;
    }

    @Override
    public Map<String, Object> getInitParams() {
        return initParams;
    }

    @Override
    public void setLineExporter(IQuotaLineExporter lineExporter) {
        this.lineExporter = lineExporter;
    }

    @Override
    public List<QuotaPhaseExecutor<T>> getExecutedExecutors() {
        // The raw cast relies on makeExecutor only ever creating QuotaPhaseExecutor instances.
        return (List)super.getExecutedExecutors();
    }

    @Override
    public void alarm(QuotaMsgLevel msgLevel, String msg) {
        // All alarms of this chain are forwarded unchanged to the line exporter.
        lineExporter.alarm(msgLevel, msg);
    }

    @Override
    public void setStepExecutorUnitFactory(QuotaStepExecutorUnitFactory<T> stepExecutorUnitFactory) {
        this.stepExecutorUnitFactory = stepExecutorUnitFactory;
    }

    @Override
    public QuotaStepExecutorUnitFactory<T> getStepExecutorUnitFactory() {
        return stepExecutorUnitFactory;
    }

    @Override
    public void setIdService(QuotaIdService idService) {
        this.idService = idService;
    }

    @Override
    public QuotaIdService getIdService() {
        return idService;
    }

    @Override
    public TieSchemeIdentity getSchemeIdentity() {
        // Null until init has built it.
        return schemeIdentity;
    }

    @Override
    public List<QuotaPhaseDataResult<T>> getPhaseDataResults() {
        // Gives one result per executed phase, in the order of getExecutedExecutors; phases that
        // never ran contribute nothing.
        return getExecutedExecutors().stream().map(QuotaPhaseExecutor::getPhaseDataResult).collect(Collectors.toList());
    }

    @Override
    public Long getQoutaTypeId() {
        return quotaTypeId;
    }

    @Override
    public void setQoutaTypeId(Long quotaTypeId) {
        this.quotaTypeId = quotaTypeId;
    }

    @Override
    public CircleRestVo getCircleRestVo() {
        return circleRestVo;
    }

    @Override
    public void setCircleRestVo(CircleRestVo circleRestVo) {
        this.circleRestVo = circleRestVo;
    }

    @Override
    public void setStorageTo(Date storageTo) {
        this.storageTo = storageTo;
    }

    @Override
    public Date getStorageTo() {
        return storageTo;
    }

    @Override
    public String getExtraDimensionKey() {
        return extraDimensionKey;
    }

    @Override
    public void setExtraDimensionKey(String extraDimensionKey) {
        this.extraDimensionKey = extraDimensionKey;
    }
}
