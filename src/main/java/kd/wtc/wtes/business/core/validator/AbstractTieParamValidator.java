/*
 * Base of the run-level validators: gets the request, the engine variables and the loaded init
 * params, then validate checks them.
 */
package kd.wtc.wtes.business.core.validator;

import java.util.Map;

import kd.wtc.wtes.business.core.TieRequest;

public abstract class AbstractTieParamValidator {

    protected TieRequest tieRequest;

    protected Map<String, Object> engineVariable;

    protected Map<String, Object> initParams;

    public void init(TieRequest tieRequest, Map<String, Object> engineVariable, Map<String, Object> initParams) {
        this.tieRequest = tieRequest;
        this.engineVariable = engineVariable;
        this.initParams = initParams;
    }

    public TieRequest getTieRequest() {
        return tieRequest;
    }

    public abstract void validate();
}
