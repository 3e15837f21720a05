/*
 * The context of a running step, read live from its chain: subject, request, a package over the
 * chain's current results, init params and the engine, line and chain variable maps.
 */
package kd.wtc.wtes.business.core.chain;

import java.util.Map;

import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.core.datanode.DataPackage;
import kd.wtc.wtes.business.core.datanode.ITieDataNode;
import kd.wtc.wtes.business.core.scheme.TieStepIdentity;

/**
 * A new context is made for each step executor. Only the package is created in the constructor;
 * every other value is fetched from the chain on each call, so a step always sees the chain's
 * current state.
 */
public class TieContextDefault<T extends ITieDataNode<T>> implements TieContext<T> {

    private final TieStepExecutor<T> stepExecutor;

    private final TieChainExecutor<T> chainExecutor;

    private final DataPackage<T> dataPackage;

    public TieContextDefault(TieStepExecutor<T> stepExecutor) {
        this.stepExecutor = stepExecutor;
        this.chainExecutor = stepExecutor.getChainExecutor();
        // The package is built once, but it wraps the chain executor itself, so nodes produced by
        // steps that run later also show through it.
        this.dataPackage = new TieWrappedDataPackage<>(chainExecutor);
    }

    @Override
    public AttSubject.AttSubjectEntry getAttSubjectEntry() {
        return chainExecutor.getAttSubjectEntry();
    }

    @Override
    public TieRequest getRequest() {
        return chainExecutor.getTieRequest();
    }

    @Override
    public DataPackage<T> getDataPackage() {
        return dataPackage;
    }

    @Override
    public TieStepIdentity getTieStepIdentity() {
        return stepExecutor.getStepIdentity();
    }

    @Override
    public Map<String, Object> getInitParams() {
        return chainExecutor.getInitParams();
    }

    @Override
    public Map<String, Object> getVariableMap(VScope vScope) {
        switch (vScope) {
            case ENGINE:
                return chainExecutor.getEngineVariable();
            case LINE:
                return chainExecutor.getLineVariable();
            default:
                // CHAIN, like any other value, resolves to the chain executor's own variable map.
                // That map lives exactly as long as the chain, so every phase and step of one
                // subject on one date shares it.
                return chainExecutor.getExecutorVariable();
        }
    }
}
