/*
 * The result of one quota chain (one attendance file, quota type and cycle period of a person) as
 * handed to the data package router: version, chain date, the data nodes, the phase/step results
 * and extension attributes. A package flagged empty stands for a chain without usable results.
 * The default methods select nodes by phase number and find the last phase and step results.
 */
package kd.wtc.wtes.business.quota.datanode;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public interface QuotaDataPackage<T extends IQuotaDataNode<T>> extends QuotaPoisonPillObj {

    List<T> getAllDataNodes();

    List<QuotaPhaseDataResult<T>> getPhaseDataResults();

    String getVersion();

    LocalDate getChainDate();

    void setEmptyDataPackage(boolean emptyDataPackage);

    void setExtAttribute(String key, Object value);

    /**
     * Nodes whose producing step belongs to the phase with this number, in node order.
     */
    default List<T> getDataNodesByPhaseNumber(String phaseNumber) {
        return getAllDataNodes().stream()
                .filter(node -> node.getStepIdentity() != null
                        && phaseNumber.equals(node.getStepIdentity().getPhaseIdentity().getNumber()))
                .collect(Collectors.toList());
    }

    default Optional<QuotaPhaseDataResult<T>> getLastPhaseResult() {
        List<QuotaPhaseDataResult<T>> phaseDataResults = getPhaseDataResults();
        if (phaseDataResults == null || phaseDataResults.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(phaseDataResults.get(phaseDataResults.size() - 1));
    }

    /**
     * The most recently executed step, looking back across phases when the last phase has no
     * step result yet.
     */
    default Optional<QuotaStepDataResult<T>> getLastExecutedStepResult() {
        List<QuotaPhaseDataResult<T>> phaseDataResults = getPhaseDataResults();
        if (phaseDataResults == null) {
            return Optional.empty();
        }
        for (int i = phaseDataResults.size() - 1; i >= 0; i--) {
            List<QuotaStepDataResult<T>> steps = phaseDataResults.get(i).getStepDataResults();
            if (!steps.isEmpty()) {
                return Optional.of(steps.get(steps.size() - 1));
            }
        }
        return Optional.empty();
    }

    /**
     * The nodes of the given step results flattened in order.
     */
    static <T extends IQuotaDataNode<T>> List<T> getDataNodesInStepResults(List<QuotaStepDataResult<T>> stepDataResults) {
        List<T> dataNodes = new ArrayList<>(16);
        if (stepDataResults != null) {
            for (QuotaStepDataResult<T> stepDataResult : stepDataResults) {
                dataNodes.addAll(stepDataResult.getDataNodes());
            }
        }
        return dataNodes;
    }
}
