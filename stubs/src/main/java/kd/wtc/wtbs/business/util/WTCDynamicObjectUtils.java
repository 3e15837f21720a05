/* Stand-in for the wtbs base module: reads a base-data reference of a row as an id, whether stored as a row or as an id. */
package kd.wtc.wtbs.business.util;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class WTCDynamicObjectUtils {

    private WTCDynamicObjectUtils() {
    }

    /** Id behind the property: a referenced row's "id", a number, a numeric string, or 0 when empty. */
    public static long getBaseDataId(DynamicObject row, String property) {
        if (row == null || property == null || !row.containsProperty(property)) {
            return 0L;
        }
        return toId(row.get(property));
    }

    public static long toId(Object value) {
        if (value == null) {
            return 0L;
        }
        if (value instanceof DynamicObject) {
            Object pk = ((DynamicObject) value).getPkValue();
            return pk == null ? 0L : toId(pk);
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        String text = value.toString().trim();
        return text.isEmpty() ? 0L : Long.parseLong(text);
    }

    /** Value of the property when the row has it, else null. */
    public static Object get(DynamicObject row, String property) {
        return row != null && row.containsProperty(property) ? row.get(property) : null;
    }

    public static String getString(DynamicObject row, String property) {
        Object value = get(row, property);
        return value == null ? null : value.toString();
    }

    public static Date getDate(DynamicObject row, String property) {
        Object value = get(row, property);
        return value instanceof Date ? (Date) value : null;
    }

    /** Id of the reference, or null when the row has none. */
    public static Long getId(DynamicObject row, String property) {
        long id = getBaseDataId(row, property);
        return id == 0L ? null : id;
    }

    public static Integer getInteger(DynamicObject row, String property) {
        Object value = get(row, property);
        if (value == null) {
            return null;
        }
        return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString().trim());
    }

    public static boolean getBool(DynamicObject row, String property) {
        Object value = get(row, property);
        return value instanceof Boolean ? (Boolean) value : value != null && "true".equalsIgnoreCase(value.toString());
    }

    public static LocalDate toLocalDate(Date date) {
        return date == null ? null : Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    public static Date toDate(LocalDate date) {
        return date == null ? null : Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /** Values of the named fields of the row (fields the row lacks are left out). */
    public static Map<String, Object> values(DynamicObject row, Collection<String> fields) {
        Map<String, Object> map = new HashMap<>(fields == null ? 1 : fields.size() * 2);
        if (fields != null && row != null) {
            for (String field : fields) {
                if (row.containsProperty(field)) {
                    map.put(field, row.get(field));
                }
            }
        }
        return map;
    }
}
