/* Stand-in for the host platform (kd.bos): whole-row loads and new rows over the in-memory store (InMemoryStore). */
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entityName) {
        return InMemoryStore.newRow(entityName);
    }

    /**
     * Ignores selectProperties and returns whole rows, while the platform's load fills only the
     * listed properties.
     */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return InMemoryStore.load(entityName, filters, null, -1);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters,
                                       String orderBy) {
        return InMemoryStore.load(entityName, filters, orderBy, -1);
    }

    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        DynamicObject[] rows = InMemoryStore.load(entityName, filters, null, 1);
        return rows.length == 0 ? null : rows[0];
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, QFilter[] filters) {
        return loadFromCache(entityName, null, filters);
    }

    /**
     * Reads the store on every call, while the platform serves these rows from a cache.
     */
    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties,
                                                           QFilter[] filters) {
        Map<Object, DynamicObject> map = new LinkedHashMap<>();
        for (DynamicObject row : InMemoryStore.load(entityName, filters, null, -1)) {
            map.put(row.getPkValue(), row);
        }
        return map;
    }

    public static DynamicObject loadSingleFromCache(String entityName, String selectProperties, QFilter[] filters) {
        return loadSingle(entityName, selectProperties, filters);
    }
}
