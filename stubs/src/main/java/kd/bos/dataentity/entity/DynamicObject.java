/*
 * Stand-in for the host platform (kd.bos): one row of an entity: named values read and written by
 * property name. Values may be plain values, references to other rows (DynamicObject, or a bare id)
 * and entry collections. Dotted paths ("attfile.id", "entry.x") walk references; "x.id" answers
 * the id whether x holds a row or a bare id, and "x_id" answers the id of reference x. Names are
 * matched case-insensitively when no exact name is held.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * Reads try the exact name, then any case-insensitive match, a dotted path, the "_id" suffix, a
 * declared collection property (created and stored on first read), and for "id" the primary key,
 * else null. getPkValue gives 0L without an id and narrows other number types to long. Writes
 * first register the name on the row's type; a dotted name neither held nor declared is written
 * into the referenced row, into every row of a collection, or into a new row wrapping a bare id.
 * toString prints a row repeated within its own nesting as type#pk.
 */
public class DynamicObject extends DataEntityBase {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private transient Object parent;

    public DynamicObject(DynamicObjectType type) {
        this.type = type == null ? new DynamicObjectType("dynamic") : type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    /** The names holding a value on this row, in write order. */
    public Map<String, Object> getValues() {
        return values;
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name) || type.getProperty(name) != null;
    }

    @Override
    public Object getPkValue() {
        Object id = values.get("id");
        if (id == null) {
            return 0L;
        }
        if (id instanceof Number && !(id instanceof Long)) {
            return ((Number) id).longValue();
        }
        return id;
    }

    public Object get(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        // Property names are case-insensitive on the platform ("policyId" reads "policyid").
        for (Map.Entry<String, Object> e : values.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name)) {
                return e.getValue();
            }
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            return getPath(name.substring(0, dot), name.substring(dot + 1));
        }
        if (name.endsWith("_id") && name.length() > 3) {
            Object ref = values.get(name.substring(0, name.length() - 3));
            if (ref != null && !(ref instanceof Collection)) {
                return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : ref;
            }
        }
        IDataEntityProperty p = type.getProperty(name);
        if (p instanceof DynamicCollectionProperty) {
            DynamicObjectCollection coll = ((DynamicCollectionProperty) p).createCollection(this);
            values.put(name, coll);
            return coll;
        }
        if (name.equals("id")) {
            return getPkValue();
        }
        return null;
    }

    private Object getPath(String first, String rest) {
        Object v = get(first);
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).get(rest);
        }
        if (v instanceof DynamicObjectCollection) {
            DynamicObjectCollection coll = (DynamicObjectCollection) v;
            return coll.isEmpty() ? null : coll.get(0).get(rest);
        }
        if (v == null && "id".equals(rest)) {
            return values.get(first + "_id");
        }
        if (v != null && "id".equals(rest)) {
            return v;
        }
        return null;
    }

    public void set(String name, Object value) {
        int dot = name.indexOf('.');
        if (dot > 0 && !values.containsKey(name) && type.getProperty(name) == null) {
            setPath(name.substring(0, dot), name.substring(dot + 1), value);
            return;
        }
        type.ensureProperty(name, value);
        if (value instanceof DynamicObjectCollection) {
            ((DynamicObjectCollection) value).setParent(this);
        }
        values.put(name, value);
    }

    private void setPath(String first, String rest, Object value) {
        Object cur = get(first);
        if (cur instanceof DynamicObject) {
            ((DynamicObject) cur).set(rest, value);
        } else if (cur instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) cur) {
                row.set(rest, value);
            }
        } else {
            DynamicObject ref = new DynamicObject(new DynamicObjectType(first));
            if (cur != null) {
                ref.set("id", cur);
            }
            ref.set(rest, value);
            set(first, ref);
        }
    }

    public DynamicObject getDynamicObject(String name) {
        Object v = get(name);
        if (v == null || v instanceof DynamicObject) {
            return (DynamicObject) v;
        }
        if (v instanceof Collection) {
            return null;
        }
        if (v instanceof Number && ((Number) v).longValue() == 0L) {
            return null;
        }
        DynamicObject ref = new DynamicObject(new DynamicObjectType(name));
        ref.set("id", v);
        if (values.containsKey(name)) {
            values.put(name, ref);
        }
        return ref;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object v = get(name);
        if (v instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) v;
        }
        if (name.indexOf('.') > 0 && !values.containsKey(name)) {
            return new DynamicObjectCollection();
        }
        DynamicObjectCollection coll;
        if (v instanceof Collection) {
            coll = type.registerMulBasedata(name).createCollection(this);
            for (Object id : (Collection<?>) v) {
                DynamicObject row = new DynamicObject(coll.getDynamicObjectType());
                row.set("fbasedataid_id", id);
                coll.add(row);
            }
        } else {
            IDataEntityProperty p = type.getProperty(name);
            DynamicCollectionProperty cp = p instanceof DynamicCollectionProperty
                    ? (DynamicCollectionProperty) p : type.registerEntry(name);
            coll = cp.createCollection(this);
        }
        values.put(name, coll);
        return coll;
    }

    public long getLong(String name) {
        return ValueConvert.toLong(get(name));
    }

    public int getInt(String name) {
        return ValueConvert.toInt(get(name));
    }

    public boolean getBoolean(String name) {
        return ValueConvert.toBoolean(get(name));
    }

    public String getString(String name) {
        return ValueConvert.toStr(get(name));
    }

    public BigDecimal getBigDecimal(String name) {
        return ValueConvert.toBigDecimal(get(name));
    }

    public Date getDate(String name) {
        return ValueConvert.toDate(get(name));
    }

    public ILocaleString getLocaleString(String name) {
        return ValueConvert.toLocaleString(get(name));
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        append(sb, this, new IdentityHashMap<Object, Boolean>());
        return sb.toString();
    }

    private static void append(StringBuilder sb, DynamicObject row, IdentityHashMap<Object, Boolean> seen) {
        if (seen.put(row, Boolean.TRUE) != null) {
            sb.append(row.type.getName()).append("#").append(row.getPkValue());
            return;
        }
        sb.append(row.type.getName()).append('{');
        boolean first = true;
        for (Map.Entry<String, Object> e : row.values.entrySet()) {
            if (!first) {
                sb.append(", ");
            }
            first = false;
            sb.append(e.getKey()).append('=');
            Object v = e.getValue();
            if (v instanceof DynamicObject) {
                append(sb, (DynamicObject) v, seen);
            } else if (v instanceof DynamicObjectCollection) {
                sb.append('[');
                boolean f2 = true;
                for (DynamicObject r : (DynamicObjectCollection) v) {
                    if (!f2) {
                        sb.append(", ");
                    }
                    f2 = false;
                    append(sb, r, seen);
                }
                sb.append(']');
            } else {
                sb.append(v);
            }
        }
        sb.append('}');
        seen.remove(row);
    }
}
