/*
 * The result of one chain (one attendance subject entry on one chain date) as handed to the data
 * package router: identity, version, status, scheme, the data nodes and the phase/step results.
 * A package flagged empty stands for a date without usable results. The default methods select
 * nodes by the phase and step numbers of their producing step, and find the last executed step.
 */
package kd.wtc.wtes.business.core.datanode;

import java.time.LocalDate;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtes.business.core.TieStatus;
import kd.wtc.wtes.business.core.scheme.TieSchemeIdentity;

public interface DataPackage<T extends ITieDataNode<T>> {

    List<T> getAllDataNodes();

    List<PhaseDataResult<T>> getPhaseDataResults();

    String getVersion();

    long getAttPersonId();

    LocalDate getChainDate();

    TieStatus getResultStatus();

    TieSchemeIdentity getTieSchemeIdentity();

    AttSubject.AttSubjectEntry getAttSubjectEntry();

    boolean isEmptyDataPackage();

    void setEmptyDataPackage(boolean isEmptyDataPackage);

    /**
     * Nodes whose producing step belongs to the phase with this number, in node order.
     */
    default List<T> getDataNodesByPhaseNumber(String phaseNumber) {
        return getAllDataNodes().stream()
                .filter(node -> node.getStepIdentity() != null
                        && phaseNumber.equals(node.getStepIdentity().getPhaseIdentity().getNumber()))
                .collect(Collectors.toList());
    }

    /**
     * Nodes of the given phase whose producing step has this number.
     */
    default List<T> getDataNodesByStepNumber(String phaseNumber, String stepNumber) {
        return getDataNodesByPhaseNumber(phaseNumber).stream()
                .filter(node -> stepNumber.equals(node.getStepIdentity().getNumber()))
                .collect(Collectors.toList());
    }

    /**
     * The most recently executed step of the package, looking back across phases when the last
     * phase has no step result yet.
     */
    default Optional<StepDataResult<T>> getLastExecutedStepResult() {
        List<PhaseDataResult<T>> phaseDataResults = getPhaseDataResults();
        if (phaseDataResults == null) {
            return Optional.empty();
        }
        for (int i = phaseDataResults.size() - 1; i >= 0; i--) {
            List<StepDataResult<T>> steps = phaseDataResults.get(i).getStepDataResults();
            if (!steps.isEmpty()) {
                return Optional.of(steps.get(steps.size() - 1));
            }
        }
        return Optional.empty();
    }
}
