/*
 * Rejects an attendance subject unless its employee id is in the set stored under "CERT" in
 * initParams; a missing set and an absent id raise the same exception.
 */
package kd.wtc.wtes.business.quota.validator;

import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtes.business.core.validator.TieLineValidatorException;

public class AttQuotaCertValidator extends AbstractQuotaLineValidator {

    @Override
    public void validate() {
        Object object = initParams.get("CERT");
        if (object == null) {
            throw new TieLineValidatorException(ResManager.loadKDString("人员无有效许可。", "CertValidator_1", "wtc-wtes-business"));
        }
        // The "CERT" entry is expected to be a set of Long ids.
        Set<Long> haveCertIds = (Set<Long>) object;
        long employeeId = attSubject.getEmployeeId();
        if (!haveCertIds.contains(employeeId)) {
            throw new TieLineValidatorException(ResManager.loadKDString("人员无有效许可。", "CertValidator_1", "wtc-wtes-business"));
        }
    }

}
