/*
 * Extension view of a leave base-setting version handed to plugins. It wraps the
 * VaBaseSetPackage; the SDK view declares no members in this build.
 */
package kd.wtc.wtes.business.ext.model.va;

import kd.sdk.wtc.wtes.business.tie.model.va.VaBaseSetPackageExt;
import kd.wtc.wtes.business.model.rlva.VaBaseSetPackage;

public class VaBaseSetPackageExtImpl implements VaBaseSetPackageExt {

    private final VaBaseSetPackage vaBaseSetPackage;

    public VaBaseSetPackageExtImpl(VaBaseSetPackage vaBaseSetPackage) {
        this.vaBaseSetPackage = vaBaseSetPackage;
    }

}
