/*
 * Runs the steps of one quota phase that are valid on the chain date, decided by the phase's step
 * decisions. Each executed step adds its step result to the phase result at once, so later steps
 * see it. When the phase is done, every node of the phase is marked a leaf of the phase unless
 * another node of the same phase names it as a parent. Configured through setters, as the chain
 * takes it as a bean.
 */
package kd.wtc.wtes.business.quota.std;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtes.business.core.chain.TieStatusDecision;
import kd.wtc.wtes.business.core.scheme.TiePhaseConfig;
import kd.wtc.wtes.business.core.scheme.TiePhaseIdentity;
import kd.wtc.wtes.business.core.scheme.TieStepConfig;
import kd.wtc.wtes.business.core.scheme.TieStepIdentity;
import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.business.quota.chain.AbstractQuotaExecutorsExecutor;
import kd.wtc.wtes.business.quota.chain.QuotaChainExecutor;
import kd.wtc.wtes.business.quota.chain.QuotaExecutionException;
import kd.wtc.wtes.business.quota.chain.QuotaExecutor;
import kd.wtc.wtes.business.quota.chain.QuotaPhaseExecutor;
import kd.wtc.wtes.business.quota.chain.QuotaStepExecutor;
import kd.wtc.wtes.business.quota.chain.QuotaStepExecutorUnit;
import kd.wtc.wtes.business.quota.datanode.IQuotaDataNode;
import kd.wtc.wtes.business.quota.datanode.QuotaPhaseDataResult;
import kd.wtc.wtes.business.quota.datanode.QuotaStepDataResult;
import kd.wtc.wtes.common.util.Assert;

public class QuotaPhaseExecutorStd<T extends IQuotaDataNode<T>> extends AbstractQuotaExecutorsExecutor<T>
        implements QuotaPhaseExecutor<T> {

    private QuotaChainExecutor<T> chainExecutor;

    private TiePhaseConfig phaseConfig;

    private TiePhaseIdentity phaseIdentity;

    /**
     * Empty until init runs, so getExecutorSize reports zero before that.
     */
    private List<TieStepConfig> stepConfigs = Collections.emptyList();

    /**
     * Left null here and built lazily by getPhaseDataResult.
     */
    private QuotaPhaseDataResult<T> phaseDataResult;

    @Override
    protected void init() throws QuotaExecutionException {
        // The base class is initialised first; the three setters must already have been called, or
        // the asserts below fail.
        super.init();
        Assert.nonNull(chainExecutor, "chainExecutor");
        Assert.nonNull(phaseConfig, "phaseConfig");
        Assert.nonNull(phaseIdentity, "phaseIdentity");
        // Only steps valid on the chain's date are taken; a null answer becomes an empty list, so
        // the phase runs no steps.
        List<TieStepConfig> steps = phaseConfig.getStepConfigsByDate(chainExecutor.getChainDate());
        stepConfigs = steps == null ? Collections.emptyList() : steps;
    }

    @Override
    protected int getExecutorSize() {
        return stepConfigs.size();
    }

    @Override
    protected QuotaExecutor<T> makeExecutor(int executorIndex) {
        // The index is a position in the date-filtered list built by init, not in the full phase
        // configuration.
        TieStepConfig stepConfig = stepConfigs.get(executorIndex);
        if (stepConfig == null) {
            return null;
        }
        // The step identity links the step's configuration to this phase's identity, so nodes it
        // produces know their phase.
        TieStepIdentity stepIdentity = new TieStepIdentity(stepConfig.getId(), stepConfig.getBid(), stepConfig.getNumber(),
                stepConfig.getName(), phaseIdentity, stepConfig.getStepEntryId(), stepConfig.getTieUnitType());
        // The unit doing the step's work comes from the chain's factory for this step config.
        QuotaStepExecutorUnit<T> unit = chainExecutor.getStepExecutorUnitFactory().create(stepConfig);
        QuotaStepExecutor<T> stepExecutor = new QuotaStepExecutor<>(chainExecutor, stepIdentity, unit);
        // Passes the phase's report parameters down so the step reports under the same settings.
        stepExecutor.setReportPara(getReportPara());
        return stepExecutor;
    }

    @Override
    protected void afterExecutorExecuted(int executorIndex, QuotaExecutor<T> executor) {
        TieStepConfig stepConfig = stepConfigs.get(executorIndex);
        // The same index selects the config the executor was made from; adding the result at once
        // lets later steps of the phase see these nodes.
        getPhaseDataResult().addStepDataResult(new QuotaStepDataResult<>(stepConfig.getId(), stepConfig.getStepEntryId(),
                stepConfig.getNumber(), stepConfig.getName(), executor.getResultDataNodes()));
    }

    @Override
    protected TieStatusDecision makeDecision() {
        TieStatusDecision decision = WTCAppContextHelper.getBean(TieStatusDecision.class);
        // A decision object is fetched and filled from the phase's executor decisions.
        decision.mackDecisionMap(phaseConfig.getExecutorDecision());
        return decision;
    }

    @Override
    protected void afterExecute() throws QuotaExecutionException {
        // Two passes over all step results: the first collects every parent id named by a node of
        // this phase.
        Set<Long> parentIds = new HashSet<>(64);
        for (QuotaStepDataResult<T> step : getPhaseDataResult().getStepDataResults()) {
            for (T node : step.getDataNodes()) {
                for (long parentId : node.getParentIds()) {
                    parentIds.add(parentId);
                }
            }
        }
        // The second pass marks nodes. For example, if node 5 lists parent 3 and both belong to
        // this phase, node 3 is not a leaf in the phase and node 5 is. Parents outside the phase
        // are in the set too, but only this phase's nodes are marked.
        for (QuotaStepDataResult<T> step : getPhaseDataResult().getStepDataResults()) {
            for (T node : step.getDataNodes()) {
                node.getDataNodeCore().setLeafInPhase(!parentIds.contains(node.getId()));
            }
        }
    }

    @Override
    public String getExecutorTag() {
        // For example, employee 1001 and phase number P1 give 1001, the delimiter, then P1; needs
        // both chainExecutor and phaseConfig set.
        return chainExecutor.getAttSubjectEntry().getEmployeeId() + EXECUTOR_TAG_DELIMITER + phaseConfig.getNumber();
    }

    @Override
    public String getExecutorName() {
        // Null-safe, so a name can be asked for before setPhaseConfig.
        return phaseConfig == null ? null : phaseConfig.getName();
    }

    @Override
    public void alarm(QuotaMsgLevel msgLevel, String msg) {
        // Alarms go straight to the chain executor, so a phase keeps no messages of its own.
        chainExecutor.alarm(msgLevel, msg);
    }

    @Override
    public void setChainExecutor(QuotaChainExecutor<T> chainExecutor) {
        this.chainExecutor = chainExecutor;
    }

    @Override
    public void setPhaseConfig(TiePhaseConfig phaseConfig) {
        this.phaseConfig = phaseConfig;
    }

    @Override
    public void setPhaseIdentity(TiePhaseIdentity phaseIdentity) {
        this.phaseIdentity = phaseIdentity;
    }

    /**
     * Created on first use, so a phase that has not run yet reports an empty result.
     */
    @Override
    public QuotaPhaseDataResult<T> getPhaseDataResult() {
        // Needs phaseConfig set first, since the result takes its id, number and name.
        if (phaseDataResult == null) {
            phaseDataResult = new QuotaPhaseDataResult<>(phaseConfig.getId(), phaseConfig.getNumber(), phaseConfig.getName());
        }
        return phaseDataResult;
    }
}
