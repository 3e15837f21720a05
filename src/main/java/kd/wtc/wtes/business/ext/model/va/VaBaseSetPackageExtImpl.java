/*
 * Extension view of a leave base-setting version: the time calculation type, half-day type and
 * whether overtime is included.
 */
package kd.wtc.wtes.business.ext.model.va;

import kd.sdk.wtc.wtes.business.tie.model.va.VaBaseSetPackageExt;
import kd.wtc.wtes.business.model.rlva.VaBaseSetPackage;

public class VaBaseSetPackageExtImpl implements VaBaseSetPackageExt {

    private final VaBaseSetPackage vaBaseSetPackage;

    public VaBaseSetPackageExtImpl(VaBaseSetPackage vaBaseSetPackage) {
        this.vaBaseSetPackage = vaBaseSetPackage;
    }

    public String getTimeCalcType() {
        return vaBaseSetPackage.getTimeCalcType();
    }

    public String getHalfDayType() {
        return vaBaseSetPackage.getHalfDayType();
    }

    public boolean isContainOverTime() {
        return vaBaseSetPackage.isContainOverTime();
    }
}
