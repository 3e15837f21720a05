/*
 * Runs the steps of one phase valid on the chain date, decided by the phase's step decisions.
 * Each executed step adds its StepDataResult to the phase result at once, so later steps see it.
 * When the phase is done, every node of the phase is marked a leaf unless another node of the
 * same phase names it as a parent.
 */
package kd.wtc.wtes.business.core.chain;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.core.datanode.ITieDataNode;
import kd.wtc.wtes.business.core.datanode.PhaseDataResult;
import kd.wtc.wtes.business.core.datanode.StepDataResult;
import kd.wtc.wtes.business.core.scheme.TiePhaseConfig;
import kd.wtc.wtes.business.core.scheme.TiePhaseIdentity;
import kd.wtc.wtes.business.core.scheme.TieStepConfig;
import kd.wtc.wtes.business.core.scheme.TieStepIdentity;

/**
 * Created by the chain's makeExecutor only for phases that have steps on the chain date;
 * stepConfigs is that date-filtered list, and its order is the order in which the steps run.
 */
public class TiePhaseExecutor<T extends ITieDataNode<T>> extends AbstractTieExecutorsExecutor<T> {

    private final TieChainExecutor<T> chainExecutor;

    private final TiePhaseConfig phaseConfig;

    private final TiePhaseIdentity phaseIdentity;

    private final List<TieStepConfig> stepConfigs;

    /**
     * Created empty in the constructor, filled by afterExecutorExecuted as each step runs, and
     * read by the chain through getPhaseDataResult to build its list of phase results.
     */
    private final PhaseDataResult<T> phaseDataResult;

    public TiePhaseExecutor(TieChainExecutor<T> chainExecutor, TiePhaseConfig phaseConfig,
                            TiePhaseIdentity phaseIdentity, List<TieStepConfig> stepConfigs) {
        this.chainExecutor = chainExecutor;
        this.phaseConfig = phaseConfig;
        this.phaseIdentity = phaseIdentity;
        this.stepConfigs = stepConfigs;
        this.phaseDataResult = new PhaseDataResult<>(phaseConfig.getId(), phaseConfig.getName());
    }

    @Override
    protected int getExecutorSize() {
        return stepConfigs.size();
    }

    @Override
    protected TieExecutor<T> makeExecutor(int executorIndex) {
        TieStepConfig stepConfig = stepConfigs.get(executorIndex);
        // A null entry in the list is skipped without running; afterExecutorExecuted is called
        // only for executors that were returned, so its lookup of the same index is never null.
        if (stepConfig == null) {
            return null;
        }
        TieStepIdentity stepIdentity = new TieStepIdentity(stepConfig.getId(), stepConfig.getBid(), stepConfig.getNumber(),
                stepConfig.getName(), phaseIdentity, stepConfig.getStepEntryId(), stepConfig.getTieUnitType());
        // Each step gets its own unit from the chain's factory, created from that step's config.
        TieStepExecutorUnit<T> unit = chainExecutor.getStepExecutorUnitFactory().create(stepConfig);
        return new TieStepExecutor<>(chainExecutor, stepIdentity, unit);
    }

    @Override
    protected void afterExecutorExecuted(int executorIndex, TieExecutor<T> executor) {
        // This runs before the decision is made, so every step that ran is recorded with all of
        // its nodes, including a step whose nodes the CONTINUE pointer then leaves out of the
        // phase's accepted nodes.
        TieStepConfig stepConfig = stepConfigs.get(executorIndex);
        phaseDataResult.addStepDataResult(new StepDataResult<>(stepConfig.getId(), stepConfig.getStepEntryId(),
                stepConfig.getName(), executor.getResultDataNodes()));
    }

    @Override
    protected TieStatusDecision makeDecision() {
        TieStatusDecision decision = WTCAppContextHelper.getBean(TieStatusDecision.class);
        decision.mackDecisionMap(phaseConfig.getExecutorDecision());
        return decision;
    }

    @Override
    protected void afterExecute() {
        // Two passes are needed because a parent can come from a later step than its child.
        // Example: step A yields node 5 and step B yields node 7 with parent 5; then 5 is not a
        // leaf and 7 is. Parent ids that point into earlier phases do not change those phases'
        // nodes.
        Set<Long> parentIds = new HashSet<>(64);
        for (StepDataResult<T> step : phaseDataResult.getStepDataResults()) {
            for (T node : step.getDataNodes()) {
                for (long parentId : node.getParentIds()) {
                    parentIds.add(parentId);
                }
            }
        }
        for (StepDataResult<T> step : phaseDataResult.getStepDataResults()) {
            for (T node : step.getDataNodes()) {
                node.getDataNodeCore().setLeafInPhase(!parentIds.contains(node.getId()));
            }
        }
    }

    @Override
    public void alarm(TieMsgLevel msgLevel, String msg) {
        // Forwarded to the chain, which passes the message on to the line exporter.
        chainExecutor.alarm(msgLevel, msg);
    }

    public PhaseDataResult<T> getPhaseDataResult() {
        return phaseDataResult;
    }
}
