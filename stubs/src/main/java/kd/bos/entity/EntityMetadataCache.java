/*
 * Stand-in for the host platform (kd.bos): registry of entity types by entity name, created on
 * first use. Property kinds the open schema cannot guess from values can be declared with
 * declare(entity, property, kind), kind one of "entry", "mulbasedata", "text[:maxLength]",
 * "date", "long", "decimal", "boolean", "basedata"; entry-nested paths use dots ("entryentity.subentry").
 */
package kd.bos.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.property.TextProp;

public class EntityMetadataCache {

    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    public static MainEntityType getDataEntityType(String entityName) {
        return TYPES.computeIfAbsent(entityName, MainEntityType::new);
    }

    public static void declare(String entityName, String propertyPath, String kind) {
        DynamicObjectType type = getDataEntityType(entityName);
        String[] parts = propertyPath.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) {
            IDataEntityProperty p = type.getProperty(parts[i]);
            DynamicCollectionProperty cp = p instanceof DynamicCollectionProperty
                    ? (DynamicCollectionProperty) p : type.registerEntry(parts[i]);
            type = cp.getItemType();
        }
        String name = parts[parts.length - 1];
        String k = kind.toLowerCase();
        if ("entry".equals(k)) {
            type.registerEntry(name);
        } else if ("mulbasedata".equals(k)) {
            type.registerMulBasedata(name);
        } else if (k.startsWith("text")) {
            int idx = k.indexOf(':');
            type.addProperty(idx < 0 ? new TextProp(name) : new TextProp(name, Integer.parseInt(k.substring(idx + 1))));
        } else if ("date".equals(k)) {
            type.addProperty(new DynamicSimpleProperty(name, Date.class, null));
        } else if ("long".equals(k)) {
            type.addProperty(new DynamicSimpleProperty(name, Long.class, null));
        } else if ("decimal".equals(k)) {
            type.addProperty(new DynamicSimpleProperty(name, BigDecimal.class, null));
        } else if ("boolean".equals(k)) {
            type.addProperty(new DynamicSimpleProperty(name, Boolean.class, null));
        } else if (k.startsWith("basedata")) {
            int idx = kind.indexOf(':');
            type.addProperty(new DynamicComplexProperty(name,
                    idx < 0 ? new DynamicObjectType(name) : getDataEntityType(kind.substring(idx + 1))));
        } else {
            throw new IllegalArgumentException("unknown property kind: " + kind);
        }
    }

    /** True when a type of that name was created (used, declared or seeded). */
    public static boolean isKnown(String entityName) {
        return TYPES.containsKey(entityName);
    }

    /** Forgets every registered type. */
    public static void clear() {
        TYPES.clear();
    }
}
