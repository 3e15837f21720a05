/*
 * A data package read live from a chain executor: its nodes are those of every executed step,
 * phase by phase, so a running step sees the results of the steps before it.
 */
package kd.wtc.wtes.business.core.chain;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtes.business.core.TieStatus;
import kd.wtc.wtes.business.core.datanode.DataPackage;
import kd.wtc.wtes.business.core.datanode.ITieDataNode;
import kd.wtc.wtes.business.core.datanode.PhaseDataResult;
import kd.wtc.wtes.business.core.scheme.TieSchemeIdentity;

/**
 * Exposes a chain executor's results as a DataPackage by reading through to the executor on every
 * call instead of holding copies, so a step running later sees the nodes of every step executed
 * before it. The empty flag hides only the data: node and phase getters then return empty lists,
 * while version, person, date, status, scheme and subject are still read from the executor.
 */
public class TieWrappedDataPackage<T extends ITieDataNode<T>> implements DataPackage<T> {

    private final TieChainExecutor<T> chainExecutor;

    /**
     * Starts false; setting it affects only getAllDataNodes and getPhaseDataResults.
     */
    private boolean emptyDataPackage;

    public TieWrappedDataPackage(TieChainExecutor<T> chainExecutor) {
        this.chainExecutor = chainExecutor;
    }

    @Override
    public List<T> getAllDataNodes() {
        if (emptyDataPackage) {
            return Collections.emptyList();
        }
        // Flattens phases, then steps, then nodes in execution order into a new list, e.g. phase A
        // {s1:[n1,n2]} and phase B {s2:[n3]} give [n1,n2,n3].
        return chainExecutor.getPhaseDataResults().stream()
                .flatMap(phase -> phase.getStepDataResults().stream())
                .flatMap(step -> step.getDataNodes().stream())
                .collect(Collectors.toList());
    }

    @Override
    public List<PhaseDataResult<T>> getPhaseDataResults() {
        // The inherited getLastExecutedStepResult reads this, so a package flagged empty reports
        // no last step.
        return emptyDataPackage ? Collections.emptyList() : chainExecutor.getPhaseDataResults();
    }

    @Override
    public String getVersion() {
        return chainExecutor.getTieRequest().getVersion();
    }

    @Override
    public long getAttPersonId() {
        return chainExecutor.getAttSubjectEntry().getAttPersonId();
    }

    @Override
    public LocalDate getChainDate() {
        return chainExecutor.getChainDate();
    }

    @Override
    public TieStatus getResultStatus() {
        // Read at call time, so it tracks the executor's current status even while the chain is
        // still running.
        return chainExecutor.getResultStatus();
    }

    @Override
    public TieSchemeIdentity getTieSchemeIdentity() {
        return chainExecutor.getSchemeIdentity();
    }

    @Override
    public AttSubject.AttSubjectEntry getAttSubjectEntry() {
        return chainExecutor.getAttSubjectEntry();
    }

    @Override
    public boolean isEmptyDataPackage() {
        return emptyDataPackage;
    }

    @Override
    public void setEmptyDataPackage(boolean isEmptyDataPackage) {
        this.emptyDataPackage = isEmptyDataPackage;
    }
}
