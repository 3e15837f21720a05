/*
 * The quota engine's validators, run with fresh instances on every call. Run-level parameters
 * need no check of their own. On each person range it runs the attendance file check, the quota
 * type cycle check and the licence check, which refuses a person unless the licence data (CERT)
 * lists the employee.
 */
package kd.wtc.wtes.business.quota.validator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.quota.service.QuotaRequest;

public class QuotaValidatorExecutor {

    public void validateParams(QuotaRequest quotaRequest, Map<String, Object> engineVariable, Map<String, Object> initParams) {
        // The range checker and the initializers already rejected what cannot be calculated.
    }

    public void validateLine(QuotaRequest quotaRequest, Map<String, Object> engineVariable, Map<String, Object> initParams,
                             AttPersonRange attSubject, Map<String, Object> lineVariable) {
        List<AbstractQuotaLineValidator> validators = new ArrayList<>(3);
        validators.add(new AttQuotaFileValidator());
        validators.add(new AttQuotaTypeCircleValidator());
        validators.add(new AttQuotaCertValidator());
        for (AbstractQuotaLineValidator validator : validators) {
            validator.init(quotaRequest, engineVariable, initParams, attSubject, lineVariable);
            validator.validate();
        }
    }
}
