/* Stand-in for the extension SDK (kd.sdk.wtc): base of objects that carry named extension attributes in a map. */
package kd.sdk.wtc.wtbs.common.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractExtendableObj implements Serializable {
    private static final long serialVersionUID = 1L;
    private Map<String, Object> extAttributes = new HashMap<>(4);

    public Object getExtAttribute(String key) {
        return extAttributes.get(key);
    }

    public void setExtAttribute(String key, Object value) {
        extAttributes.put(key, value);
    }

    public Map<String, Object> getExtAttributes() {
        return extAttributes;
    }
}
