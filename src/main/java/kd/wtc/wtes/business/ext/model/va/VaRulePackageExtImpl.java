/*
 * Extension view of the leave rule version the leave step used: its identity and its calculation
 * rules as VaCalculateRuleExt views.
 */
package kd.wtc.wtes.business.ext.model.va;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.sdk.wtc.wtes.business.tie.model.va.VaCalculateRuleExt;
import kd.sdk.wtc.wtes.business.tie.model.va.VaRulePackageExt;
import kd.wtc.wtes.business.model.rlva.VaRulePackage;

public class VaRulePackageExtImpl implements VaRulePackageExt {

    private final VaRulePackage vaRulePackage;

    public VaRulePackageExtImpl(VaRulePackage vaRulePackage) {
        this.vaRulePackage = vaRulePackage;
    }

    public long getId() {
        return vaRulePackage == null ? 0L : vaRulePackage.getId();
    }

    public List<VaCalculateRuleExt> getVaCalculateRules() {
        if (vaRulePackage == null || vaRulePackage.getVaCalculateRules() == null) {
            return Collections.emptyList();
        }
        return vaRulePackage.getVaCalculateRules().stream().map(VaCalculateRuleExtImpl::new).collect(Collectors.toList());
    }
}
