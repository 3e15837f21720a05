/* Stand-in for the wtbs base module: values of rule-condition config items (item unique code to value) retrieved for one dimension. */
package kd.wtc.wtbs.business.rulecondition;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RuleConditionValues implements Serializable {
    private static final long serialVersionUID = 1L;
    private final Map<String, Object> values = new ConcurrentHashMap<>(8);

    public Object getValue(String uniqueCode) {
        return uniqueCode == null ? null : values.get(uniqueCode);
    }

    public void putValue(String uniqueCode, Object value) {
        if (uniqueCode != null && value != null) {
            values.put(uniqueCode, value);
        }
    }
}
