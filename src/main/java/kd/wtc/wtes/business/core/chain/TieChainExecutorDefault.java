/*
 * Default chain: one phase executor per phase of the scheme that has steps on the chain date,
 * decided by the scheme's phase decisions. init asserts the collaborators and builds the scheme
 * identity every phase identity embeds. A chain without a scheme runs nothing and ends as an
 * exclusion. Alarms go to the line exporter; makeDataPackage exposes the chain's live state.
 */
package kd.wtc.wtes.business.core.chain;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.core.datanode.DataPackage;
import kd.wtc.wtes.business.core.datanode.ITieDataNode;
import kd.wtc.wtes.business.core.datanode.PhaseDataResult;
import kd.wtc.wtes.business.core.datanode.TieDataNodeWrapper;
import kd.wtc.wtes.business.core.exporter.ITieLineExporter;
import kd.wtc.wtes.business.core.scheme.TiePhaseConfig;
import kd.wtc.wtes.business.core.scheme.TiePhaseIdentity;
import kd.wtc.wtes.business.core.scheme.TieScheme;
import kd.wtc.wtes.business.core.scheme.TieSchemeIdentity;
import kd.wtc.wtes.business.core.scheme.TieStepConfig;
import kd.wtc.wtes.common.util.Assert;

/**
 * Phase executors, step executors and step contexts keep a reference to this instance and read its
 * fields when they need them, so it is the shared state of every phase and step in the chain; the
 * setters therefore have to be called before execute, and init is where their absence is caught.
 */
public class TieChainExecutorDefault<T extends ITieDataNode<T>> extends AbstractTieExecutorsExecutor<T> implements TieChainExecutor<T> {

    private LocalDate chainDate;

    private TieScheme tieScheme;

    /**
     * Null until init runs, and it stays null when no scheme was set; it is built once so that
     * every phase identity made later by makeExecutor points at the same instance.
     */
    private TieSchemeIdentity schemeIdentity;

    private TieRequest tieRequest;

    private AttSubject.AttSubjectEntry attSubjectEntry;

    private Map<String, Object> engineVariable;

    private Map<String, Object> lineVariable;

    private Map<String, Object> initParams;

    private ITieLineExporter lineExporter;

    private TieDataNodeWrapper<T> dataNodeWrapper;

    private TieIdService idService;

    private TieStepExecutorUnitFactory<T> stepExecutorUnitFactory;

    /**
     * init runs after beforeExecute and before doExecute, so a missing collaborator makes execute
     * throw before any phase runs. tieScheme is deliberately not asserted, because a null scheme
     * is the legitimate case of an empty chain.
     */
    @Override
    protected void init() {
        super.init();
        Assert.nonNull(chainDate, "chainDate");
        Assert.nonNull(tieRequest, "tieRequest");
        Assert.nonNull(attSubjectEntry, "attSubjectEntry");
        Assert.nonNull(engineVariable, "engineVariable");
        Assert.nonNull(lineVariable, "lineVariable");
        Assert.nonNull(initParams, "initParams");
        Assert.nonNull(lineExporter, "lineExporter");
        Assert.nonNull(dataNodeWrapper, "dataNodeWrapper");
        Assert.nonNull(idService, "idService");
        Assert.nonNull(stepExecutorUnitFactory, "stepExecutorUnitFactory");
        if (tieScheme != null) {
            // Only the id, bid and number come from the scheme; the last two arguments are passed
            // as the fixed 0L and null shown.
            schemeIdentity = new TieSchemeIdentity(tieScheme.getId(), tieScheme.getBid(), tieScheme.getNumber(), 0L, null);
        }
    }

    @Override
    protected int getExecutorSize() {
        // With no scheme the size is zero, so doExecute runs nothing, no nodes are accepted and
        // execute settles the UNKNOWN status to EXCLUSION.
        return tieScheme == null ? 0 : tieScheme.getPhaseProperties().size();
    }

    /**
     * A phase with no step valid on the chain date is not run and gets no decision.
     */
    @Override
    protected TieExecutor<T> makeExecutor(int executorIndex) {
        // The index is always below the size from getExecutorSize, and tieScheme cannot be null
        // here because that size would have been zero.
        TiePhaseConfig phaseConfig = tieScheme.getPhaseProperties().get(executorIndex);
        List<TieStepConfig> stepConfigs = phaseConfig.getStepConfigsByDate(chainDate);
        // Returning null makes doExecute skip the phase without recording it, so the phase appears
        // neither in getPhaseDataResults nor in any decision.
        if (stepConfigs == null || stepConfigs.isEmpty()) {
            return null;
        }
        TiePhaseIdentity phaseIdentity = new TiePhaseIdentity(phaseConfig.getName(), phaseConfig.getNumber(),
                schemeIdentity, phaseConfig.getIndex(), phaseConfig.getSaveFlag(), phaseConfig.getResult(),
                phaseConfig.getId(), phaseConfig.getPhaseTypeId());
        return new TiePhaseExecutor<>(this, phaseConfig, phaseIdentity, stepConfigs);
    }

    @Override
    protected TieStatusDecision makeDecision() {
        // The decision bean is looked up on each call and then loaded with the scheme's phase
        // decisions; with no scheme null is passed, but with zero phases decide is never called.
        TieStatusDecision decision = WTCAppContextHelper.getBean(TieStatusDecision.class);
        decision.mackDecisionMap(tieScheme == null ? null : tieScheme.getPhaseDecisions());
        return decision;
    }

    @Override
    public DataPackage<T> makeDataPackage() {
        // The package wraps this live chain rather than a snapshot, so it shows the results as
        // they stand when it is read.
        return new TieWrappedDataPackage<>(this);
    }

    @Override
    public List<PhaseDataResult<T>> getPhaseDataResults() {
        // The cast holds because makeExecutor returns either a TiePhaseExecutor or null, and null
        // is never recorded. The list follows execution order, and skipped phases are missing from
        // it.
        return getExecutedExecutors().stream()
                .map(executor -> ((TiePhaseExecutor<T>) executor).getPhaseDataResult())
                .collect(Collectors.toList());
    }

    @Override
    public void alarm(TieMsgLevel msgLevel, String msg) {
        // Messages from phases and steps arrive here through TiePhaseExecutor.alarm and go on to
        // the line's exporter.
        lineExporter.alarm(msgLevel, msg);
    }

    @Override
    public LocalDate getChainDate() {
        return chainDate;
    }

    @Override
    public void setChainDate(LocalDate chainDate) {
        this.chainDate = chainDate;
    }

    @Override
    public TieScheme getTieScheme() {
        return tieScheme;
    }

    @Override
    public void setTieScheme(TieScheme tieScheme) {
        this.tieScheme = tieScheme;
    }

    @Override
    public TieSchemeIdentity getSchemeIdentity() {
        return schemeIdentity;
    }

    @Override
    public AttSubject.AttSubjectEntry getAttSubjectEntry() {
        return attSubjectEntry;
    }

    @Override
    public void setAttSubjectEntry(AttSubject.AttSubjectEntry attSubjectEntry) {
        this.attSubjectEntry = attSubjectEntry;
    }

    @Override
    public TieRequest getTieRequest() {
        return tieRequest;
    }

    @Override
    public void setTieRequest(TieRequest tieRequest) {
        this.tieRequest = tieRequest;
    }

    @Override
    public Map<String, Object> getEngineVariable() {
        return engineVariable;
    }

    @Override
    public void setEngineVariable(Map<String, Object> engineVariable) {
        this.engineVariable = engineVariable;
    }

    @Override
    public Map<String, Object> getLineVariable() {
        return lineVariable;
    }

    @Override
    public void setLineVariable(Map<String, Object> lineVariable) {
        this.lineVariable = lineVariable;
    }

    @Override
    public Map<String, Object> getInitParams() {
        return initParams;
    }

    @Override
    public void setInitParams(Map<String, Object> initParams) {
        this.initParams = initParams;
    }

    @Override
    public void setLineExporter(ITieLineExporter lineExporter) {
        this.lineExporter = lineExporter;
    }

    @Override
    public TieDataNodeWrapper<T> getDataNodeWrapper() {
        return dataNodeWrapper;
    }

    @Override
    public void setDataNodeWrapper(TieDataNodeWrapper<T> dataNodeWrapper) {
        this.dataNodeWrapper = dataNodeWrapper;
    }

    @Override
    public TieIdService getIdService() {
        return idService;
    }

    @Override
    public void setIdService(TieIdService idService) {
        this.idService = idService;
    }

    @Override
    public TieStepExecutorUnitFactory<T> getStepExecutorUnitFactory() {
        return stepExecutorUnitFactory;
    }

    @Override
    public void setStepExecutorUnitFactory(TieStepExecutorUnitFactory<T> stepExecutorUnitFactory) {
        this.stepExecutorUnitFactory = stepExecutorUnitFactory;
    }
}
