/* Stand-in for the extension SDK (kd.sdk.wtc): event of the effective-card query: its filter and the extra fields a plugin asks for. */
package kd.sdk.wtc.wtes.business.tie.init.logiccard;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.orm.query.QFilter;

public class OnQueryInitParamOfLogicCardEventArgs {
    private final QFilter qFilter;
    private Set<String> extKeys = new LinkedHashSet<>();

    public OnQueryInitParamOfLogicCardEventArgs(QFilter qFilter) {
        this.qFilter = qFilter;
    }

    public QFilter getqFilter() {
        return qFilter;
    }

    /** Extra fields the plugin wants selected; starts empty. */
    public Set<String> getExtKeys() {
        return extKeys;
    }

    public void setExtKeys(Set<String> extKeys) {
        this.extKeys = extKeys;
    }
}
