/*
 * Base of the person-level quota validators: gets the run's request, engine variables and init
 * params, the person range of the line and the line's variables; validate then checks them and
 * marks files illegal or throws.
 */
package kd.wtc.wtes.business.quota.validator;

import java.util.Map;

import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.quota.service.QuotaRequest;

public abstract class AbstractQuotaLineValidator {

    protected QuotaRequest quotaRequest;

    protected Map<String, Object> engineVariable;

    protected Map<String, Object> initParams;

    protected AttPersonRange attSubject;

    protected Map<String, Object> lineVariable;

    public void init(QuotaRequest quotaRequest, Map<String, Object> engineVariable, Map<String, Object> initParams,
                     AttPersonRange attSubject, Map<String, Object> lineVariable) {
        this.quotaRequest = quotaRequest;
        this.engineVariable = engineVariable;
        this.initParams = initParams;
        this.attSubject = attSubject;
        this.lineVariable = lineVariable;
    }

    public QuotaRequest getQuotaRequest() {
        return quotaRequest;
    }

    public abstract void validate();
}
