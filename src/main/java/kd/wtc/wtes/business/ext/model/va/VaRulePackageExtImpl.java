/*
 * Extension view of the leave rule version the leave step used, handed to plugins. It wraps
 * the VaRulePackage; the SDK view declares no members in this build.
 */
package kd.wtc.wtes.business.ext.model.va;

import kd.sdk.wtc.wtes.business.tie.model.va.VaCalculateRuleExt;
import kd.sdk.wtc.wtes.business.tie.model.va.VaRulePackageExt;
import kd.wtc.wtes.business.model.rlva.VaRulePackage;

public class VaRulePackageExtImpl implements VaRulePackageExt {

    private final VaRulePackage vaRulePackage;

    public VaRulePackageExtImpl(VaRulePackage vaRulePackage) {
        this.vaRulePackage = vaRulePackage;
    }

}
