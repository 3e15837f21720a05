/*
 * A quota data package read live from a chain executor: its nodes are those of every executed
 * step, phase by phase, so a running step sees the results of the steps before it. Extension
 * attributes and flag bits are kept on the package itself.
 */
package kd.wtc.wtes.business.quota.chain;

import java.time.LocalDate;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.wtc.wtes.business.quota.datanode.IQuotaDataNode;
import kd.wtc.wtes.business.quota.datanode.QuotaDataPackage;
import kd.wtc.wtes.business.quota.datanode.QuotaPhaseDataResult;

public class QuotaWrappedDataPackage<T extends IQuotaDataNode<T>> implements QuotaDataPackage<T> {

    private final QuotaChainExecutor<T> chainExecutor;

    private final Map<String, Object> extAttributes = new HashMap<>(4);

    private boolean emptyDataPackage;

    private int bitMap;

    public QuotaWrappedDataPackage(QuotaChainExecutor<T> chainExecutor) {
        this.chainExecutor = chainExecutor;
    }

    @Override
    public List<T> getAllDataNodes() {
        if (emptyDataPackage) {
            return Collections.emptyList();
        }
        return chainExecutor.getPhaseDataResults().stream()
                .flatMap(phase -> phase.getStepDataResults().stream())
                .flatMap(step -> step.getDataNodes().stream())
                .collect(Collectors.toList());
    }

    @Override
    public List<QuotaPhaseDataResult<T>> getPhaseDataResults() {
        return emptyDataPackage ? Collections.emptyList() : chainExecutor.getPhaseDataResults();
    }

    @Override
    public String getVersion() {
        return chainExecutor.getQuotaRequest().getVersion();
    }

    @Override
    public LocalDate getChainDate() {
        return chainExecutor.getChainDate();
    }

    @Override
    public void setEmptyDataPackage(boolean emptyDataPackage) {
        this.emptyDataPackage = emptyDataPackage;
    }

    @Override
    public void setExtAttribute(String key, Object value) {
        extAttributes.put(key, value);
    }

    @Override
    public int getBitMap() {
        return bitMap;
    }

    @Override
    public void setBitMap(int bitMap) {
        this.bitMap = bitMap;
    }
}
