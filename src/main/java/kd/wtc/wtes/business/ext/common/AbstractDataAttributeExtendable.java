/*
 * Base of the extension views that carry dynamic attributes: the extra fields plugins asked the
 * initializers to load, keyed by field name. The map is never null.
 */
package kd.wtc.wtes.business.ext.common;

import java.util.Collections;
import java.util.Map;

public abstract class AbstractDataAttributeExtendable {

    private final Map<String, Object> dataAttribute;

    protected AbstractDataAttributeExtendable(Map<String, Object> dataAttribute) {
        this.dataAttribute = dataAttribute == null ? Collections.emptyMap() : dataAttribute;
    }

    /**
     * The value of one dynamic attribute, or null when it was not loaded.
     */
    @SuppressWarnings("unchecked")
    public <T> T getDataAttribute(String key) {
        return (T) dataAttribute.get(key);
    }

    public Map<String, Object> getDataAttributes() {
        return Collections.unmodifiableMap(dataAttribute);
    }
}
