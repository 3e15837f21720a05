/*
 * The variable maps a quota step can read and write, one per scope: the engine's (shared by all
 * lines), the line's (shared by the chains of one person) and the chain's own.
 */
package kd.wtc.wtes.business.quota.chain;

import java.util.Map;

import kd.wtc.wtes.business.core.VScope;

public class QuotaVariable {

    private final Map<String, Object> engineVariable;

    private final Map<String, Object> lineVariable;

    private final Map<String, Object> chainVariable;

    public QuotaVariable(Map<String, Object> engineVariable, Map<String, Object> lineVariable,
                         Map<String, Object> chainVariable) {
        this.engineVariable = engineVariable;
        this.lineVariable = lineVariable;
        this.chainVariable = chainVariable;
    }

    public Map<String, Object> getVariableMap(VScope vScope) {
        switch (vScope) {
            case ENGINE:
                return engineVariable;
            case LINE:
                return lineVariable;
            default:
                return chainVariable;
        }
    }
}
