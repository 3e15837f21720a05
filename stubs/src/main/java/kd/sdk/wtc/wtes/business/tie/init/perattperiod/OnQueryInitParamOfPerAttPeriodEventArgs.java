/* Stand-in for the extension SDK (kd.sdk.wtc): event of the attendance-period query: the query parameter and the extra fields a plugin asks for. */
package kd.sdk.wtc.wtes.business.tie.init.perattperiod;

import java.util.LinkedHashSet;
import java.util.Set;

public class OnQueryInitParamOfPerAttPeriodEventArgs {
    private final PerAttPeriodQueryParamExt queryParam;
    private Set<String> extKeys = new LinkedHashSet<>();

    public OnQueryInitParamOfPerAttPeriodEventArgs(PerAttPeriodQueryParamExt queryParam) {
        this.queryParam = queryParam;
    }

    public PerAttPeriodQueryParamExt getQueryParam() {
        return queryParam;
    }

    /** Extra fields the plugin wants selected; starts empty. */
    public Set<String> getExtKeys() {
        return extKeys;
    }

    public void setExtKeys(Set<String> extKeys) {
        this.extKeys = extKeys;
    }
}
