/* Stand-in for the wtbs base module: fields of one entity that rule-engine scenes need beyond those already loaded. */
package kd.wtc.wtbs.business.ruleengine;

import java.util.LinkedHashSet;
import java.util.Set;

public class SceneQueryPropMode {
    private final String entityNumber;
    private final Set<String> extraQueryNormalFields = new LinkedHashSet<>(8);
    private final Set<String> extraQueryScheduleFields = new LinkedHashSet<>(4);

    public SceneQueryPropMode(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public Set<String> getExtraQueryNormalFields() { return extraQueryNormalFields; }
    public Set<String> getExtraQueryScheduleFields() { return extraQueryScheduleFields; }

    @Override
    public String toString() {
        return entityNumber + "{normal=" + extraQueryNormalFields + ", schedule=" + extraQueryScheduleFields + "}";
    }
}
