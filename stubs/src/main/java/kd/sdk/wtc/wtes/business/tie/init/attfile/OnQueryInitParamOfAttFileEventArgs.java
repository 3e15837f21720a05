/* Stand-in for the extension SDK (kd.sdk.wtc): event of the attendance-file query: the query parameter and the extra fields a plugin asks for. */
package kd.sdk.wtc.wtes.business.tie.init.attfile;

import java.util.LinkedHashSet;
import java.util.Set;

public class OnQueryInitParamOfAttFileEventArgs {
    private final AttFileQueryParamExt queryParam;
    private Set<String> extKeys = new LinkedHashSet<>();

    public OnQueryInitParamOfAttFileEventArgs(AttFileQueryParamExt queryParam) {
        this.queryParam = queryParam;
    }

    public AttFileQueryParamExt getQueryParam() {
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
