/*
 * Base of the extension views that carry dynamic attributes: holds the extra fields plugins
 * asked the initializers to load, keyed by field name (never null).
 */
package kd.wtc.wtes.business.ext.common;

import java.util.Collections;
import java.util.Map;

public abstract class AbstractDataAttributeExtendable {

    private final Map<String, Object> dataAttribute;

    protected AbstractDataAttributeExtendable(Map<String, Object> dataAttribute) {
        this.dataAttribute = dataAttribute == null ? Collections.emptyMap() : dataAttribute;
    }

}
