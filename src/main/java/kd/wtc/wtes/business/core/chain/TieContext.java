/*
 * What a step can read while it runs: the subject entry, request, live data package, init params,
 * scoped variables (engine, line, chain) and the identity of the running step. The default methods
 * derive node queries, variable access and typed init-param reads from those accessors.
 */
package kd.wtc.wtes.business.core.chain;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.core.datanode.DataPackage;
import kd.wtc.wtes.business.core.datanode.ITieDataNode;
import kd.wtc.wtes.business.core.datanode.StepDataResult;
import kd.wtc.wtes.business.core.scheme.TieStepIdentity;
import kd.wtc.wtes.common.lang.WtesBizException;

public interface TieContext<T extends ITieDataNode<T>> {

    AttSubject.AttSubjectEntry getAttSubjectEntry();

    TieRequest getRequest();

    /**
     * The chain's package as it stands while the step runs.
     */
    DataPackage<T> getDataPackage();

    TieStepIdentity getTieStepIdentity();

    Map<String, Object> getInitParams();

    /**
     * The variable map of the given scope: shared by the engine, by the line, or by one chain.
     */
    Map<String, Object> getVariableMap(VScope vScope);

    default LocalDate getChainDate() {
        return getDataPackage().getChainDate();
    }

    default List<T> getAllDataNodes() {
        return getDataPackage().getAllDataNodes();
    }

    /**
     * Nodes of the step executed just before the running one; empty before the first step.
     */
    default List<T> getDataNodesOfPrevStepExecutor() {
        Optional<StepDataResult<T>> last = getDataPackage().getLastExecutedStepResult();
        return last.map(step -> Collections.unmodifiableList(step.getDataNodes())).orElseGet(Collections::emptyList);
    }

    default Object setVariable(String key, Object value, VScope vScope) {
        return getVariableMap(vScope).put(key, value);
    }

    @SuppressWarnings("unchecked")
    default <V> V getVariable(String key, VScope vScope) {
        return (V) getVariableMap(vScope).get(key);
    }

    default boolean containsVariable(String key, VScope vScope) {
        return getVariableMap(vScope).containsKey(key);
    }

    @SuppressWarnings("unchecked")
    default <V> V getInitParam(String key) {
        return (V) getInitParams().get(key);
    }

    /**
     * The init param under key, which must be present and of the given type.
     */
    default <V> V getInitParamMust(String key, Class<V> typeClz) {
        Object result = getInitParams().get(key);
        if (result == null) {
            throw new WtesBizException("Could not find [" + key + "] in init params");
        }
        if (!typeClz.isInstance(result)) {
            throw new WtesBizException("Param type mismatch, expected: " + typeClz.getName()
                    + ",actual:" + result.getClass().getName() + ",the param key is: " + key);
        }
        return typeClz.cast(result);
    }
}
