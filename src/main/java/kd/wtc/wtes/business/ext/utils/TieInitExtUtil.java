/*
 * Helpers for initializers that load extra fields requested by plugins: copies those fields of a
 * loaded row into the dynamic attribute map of the model built from it.
 */
package kd.wtc.wtes.business.ext.utils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public final class TieInitExtUtil {

    private TieInitExtUtil() {
    }

    /**
     * One entry per requested key, holding the row's value (null when the row has none). No keys
     * give an empty map.
     */
    public static Map<String, Object> buildDataAttribute(DynamicObject dynamicObject, Collection<String> extKeys) {
        if (extKeys == null || extKeys.isEmpty()) {
            return new HashMap<>(0);
        }
        Map<String, Object> attribute = new HashMap<>(extKeys.size());
        for (String key : extKeys) {
            attribute.put(key, dynamicObject.get(key));
        }
        return attribute;
    }
}
