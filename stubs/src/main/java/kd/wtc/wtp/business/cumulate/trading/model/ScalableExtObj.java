/* Stand-in for the wtp module (kd.wtc.wtp): base of objects that carry extra named attributes. */
package kd.wtc.wtp.business.cumulate.trading.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ScalableExtObj implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Map<String, Object> extAttributes = new HashMap<>(4);

    public void setExtAttribute(String key, Object value) {
        extAttributes.put(key, value);
    }

    public void copyAllExtAttribute(ScalableExtObj source) {
        if (source != null) {
            extAttributes.putAll(source.extAttributes);
        }
    }
}
