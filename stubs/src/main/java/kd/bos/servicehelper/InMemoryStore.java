/*
 * Stand-in for the host platform (kd.bos): the in-memory database behind every data helper
 * (QueryServiceHelper, BusinessDataServiceHelper, HRBaseServiceHelper, DataSet/Row,
 * MetadataServiceHelper). One table per entity name, rows keyed by their "id"; thread-safe (one
 * read/write lock). Rows are copied in and out, so callers never share a stored row.
 *
 * Reads: load(..) gives whole rows; query(..) gives flat rows whose property names are the
 * selected field strings ("attfile.id", or the alias of "x as y" / "x y"); a selected path that
 * crosses an entry collection gives one flat row per entry row (left join). QFilter paths walk
 * references and entries; a condition on an entry path holds when any entry row satisfies it.
 * Writes: save (new rows and entry rows get ids from ID), delete, deleteByFilter; each write is
 * reported to TX so a rolled-back transaction undoes it.
 *
 * Seed API (for a start program):
 *   InMemoryStore.seed(json) / seedFile(path) - json object: entity name -> array of rows; nested
 *     objects become referenced rows, nested arrays of objects become entry collections (arrays
 *     whose rows carry fbasedataid / fbasedataid_id become multi-select reference collections),
 *     integers become Long, "yyyy-MM-dd[ HH:mm[:ss]]" strings become Dates. An optional "$meta"
 *     object declares property kinds: {"entity": {"prop": "entry|mulbasedata|text:4000|date|..."}}
 *     (see EntityMetadataCache.declare).
 *   InMemoryStore.reset() - empties every table; tableNames(); count(entity); rows(entity);
 *   InMemoryStore.toJsonMap(row) - one row as nested maps/lists.
 */
package kd.bos.servicehelper;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.entity.ValueConvert;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.db.tx.TX;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;

public final class InMemoryStore {

    private static final ReentrantReadWriteLock LOCK = new ReentrantReadWriteLock();
    private static final Map<String, LinkedHashMap<Object, DynamicObject>> TABLES = new TreeMap<>();
    /** Binding of an empty entry collection in a flat query (left join gives nulls). */
    private static final DynamicObject NO_ROW = new DynamicObject(new DynamicObjectType("none"));

    private InMemoryStore() {
    }

    // ------------------------------------------------------------------ seed / reset

    public static void reset() {
        LOCK.writeLock().lock();
        try {
            TABLES.clear();
        } finally {
            LOCK.writeLock().unlock();
        }
    }

    public static void seedFile(String path) {
        try {
            seed(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed file " + path, e);
        }
    }

    public static void seed(String json) {
        JSONObject root = JSON.parseObject(json, Feature.OrderedField);
        JSONObject meta = root.getJSONObject("$meta");
        if (meta != null) {
            for (String entity : meta.keySet()) {
                JSONObject props = meta.getJSONObject(entity);
                for (String prop : props.keySet()) {
                    EntityMetadataCache.declare(entity, prop, props.getString(prop));
                }
            }
        }
        for (String entity : root.keySet()) {
            if (entity.startsWith("$")) {
                continue;
            }
            JSONArray arr = root.getJSONArray(entity);
            MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
            List<DynamicObject> rows = new ArrayList<>();
            for (int i = 0; i < arr.size(); i++) {
                DynamicObject row = fromJson(arr.getJSONObject(i), type);
                raiseIds(row);
                rows.add(row);
            }
            LOCK.writeLock().lock();
            try {
                table(entity);
                save(entity, rows.toArray(new DynamicObject[0]));
            } finally {
                LOCK.writeLock().unlock();
            }
        }
    }

    private static void raiseIds(DynamicObject row) {
        Object id = row.getValues().get("id");
        if (id instanceof Number) {
            ID.ensureAbove(((Number) id).longValue());
        }
        for (Object v : row.getValues().values()) {
            if (v instanceof DynamicObjectCollection) {
                for (DynamicObject r : (DynamicObjectCollection) v) {
                    raiseIds(r);
                }
            }
        }
    }

    private static DynamicObject fromJson(JSONObject o, DynamicObjectType type) {
        DynamicObject d = new DynamicObject(type);
        for (Map.Entry<String, Object> e : o.entrySet()) {
            String key = e.getKey();
            Object val = e.getValue();
            if (val instanceof JSONObject) {
                IDataEntityProperty p = type.getProperty(key);
                DynamicObjectType refType = p instanceof DynamicComplexProperty
                        ? ((DynamicComplexProperty) p).getComplexType() : new DynamicObjectType(key);
                d.set(key, fromJson((JSONObject) val, refType));
            } else if (val instanceof JSONArray && allObjects((JSONArray) val)) {
                JSONArray arr = (JSONArray) val;
                IDataEntityProperty p = type.getProperty(key);
                boolean mul = p instanceof MulBasedataProp || (!(p instanceof DynamicCollectionProperty)
                        && !arr.isEmpty() && (arr.getJSONObject(0).containsKey("fbasedataid")
                        || arr.getJSONObject(0).containsKey("fbasedataid_id")));
                DynamicCollectionProperty cp = mul ? type.registerMulBasedata(key)
                        : p instanceof DynamicCollectionProperty ? (DynamicCollectionProperty) p : type.registerEntry(key);
                DynamicObjectCollection coll = cp.createCollection(d);
                for (int i = 0; i < arr.size(); i++) {
                    coll.add(fromJson(arr.getJSONObject(i), cp.getItemType()));
                }
                d.set(key, coll);
            } else if (val instanceof JSONArray) {
                List<Object> list = new ArrayList<>();
                for (Object x : (JSONArray) val) {
                    list.add(scalar(x));
                }
                d.set(key, list);
            } else {
                d.set(key, scalar(val));
            }
        }
        return d;
    }

    private static boolean allObjects(JSONArray arr) {
        for (Object x : arr) {
            if (!(x instanceof JSONObject)) {
                return false;
            }
        }
        return true;
    }

    private static Object scalar(Object v) {
        if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
            return ((Number) v).longValue();
        }
        if (v instanceof BigInteger && ((BigInteger) v).bitLength() < 64) {
            return ((BigInteger) v).longValue();
        }
        if (v instanceof String) {
            Date d = ValueConvert.parseDate((String) v);
            return d != null ? d : v;
        }
        return v;
    }

    public static List<String> tableNames() {
        LOCK.readLock().lock();
        try {
            return new ArrayList<>(TABLES.keySet());
        } finally {
            LOCK.readLock().unlock();
        }
    }

    public static int count(String entity) {
        LOCK.readLock().lock();
        try {
            Map<Object, DynamicObject> t = TABLES.get(entity);
            return t == null ? 0 : t.size();
        } finally {
            LOCK.readLock().unlock();
        }
    }

    /** Copies of all rows of a table, in insertion order. */
    public static List<DynamicObject> rows(String entity) {
        return Arrays.asList(load(entity, null, null, -1));
    }

    /** One row as nested maps and lists (dates as "yyyy-MM-dd HH:mm:ss"), ready for JSON. */
    public static Map<String, Object> toJsonMap(DynamicObject row) {
        return toJsonMap(row, new IdentityHashMap<Object, Boolean>());
    }

    private static Map<String, Object> toJsonMap(DynamicObject row, IdentityHashMap<Object, Boolean> seen) {
        Map<String, Object> m = new LinkedHashMap<>();
        if (seen.put(row, Boolean.TRUE) != null) {
            m.put("id", row.getPkValue());
            return m;
        }
        for (Map.Entry<String, Object> e : row.getValues().entrySet()) {
            m.put(e.getKey(), toJsonValue(e.getValue(), seen));
        }
        seen.remove(row);
        return m;
    }

    private static Object toJsonValue(Object v, IdentityHashMap<Object, Boolean> seen) {
        if (v instanceof DynamicObject) {
            return toJsonMap((DynamicObject) v, seen);
        }
        if (v instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object x : (Collection<?>) v) {
                list.add(toJsonValue(x, seen));
            }
            return list;
        }
        if (v instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v);
        }
        if (v instanceof ILocaleString) {
            return ((ILocaleString) v).getLocaleValue();
        }
        return v;
    }

    // ------------------------------------------------------------------ reads

    public static DynamicObject newRow(String entity) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
    }

    /** Whole rows matching all filters (null entries ignored), ordered, at most limit (limit < 0: all). */
    public static DynamicObject[] load(String entity, QFilter[] filters, String orderBy, int limit) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        List<DynamicObject> found = new ArrayList<>();
        LOCK.readLock().lock();
        try {
            Map<Object, DynamicObject> t = TABLES.get(entity);
            if (t != null) {
                for (DynamicObject row : t.values()) {
                    if (matches(row, filters, null)) {
                        found.add(row);
                    }
                }
            }
            sort(found, orderBy);
            int n = limit < 0 ? found.size() : Math.min(limit, found.size());
            DynamicObject[] out = new DynamicObject[n];
            for (int i = 0; i < n; i++) {
                out[i] = copyRow(found.get(i), type, new IdentityHashMap<DynamicObject, DynamicObject>());
            }
            return out;
        } finally {
            LOCK.readLock().unlock();
        }
    }

    /** Flat rows of the selected fields (comma separated, dotted paths, aliases). */
    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters, String orderBy,
                                                int limit) {
        List<String[]> paths = new ArrayList<>();
        List<String> names = new ArrayList<>();
        Map<Integer, Object> constants = new HashMap<>();
        for (String f : fields.split(",")) {
            String s = f.trim();
            if (s.isEmpty()) {
                continue;
            }
            String[] parts = s.split("\\s+");
            String path = parts[0];
            String name = parts.length >= 3 && "as".equalsIgnoreCase(parts[1]) ? parts[2]
                    : parts.length == 2 ? parts[1] : path;
            if (path.matches("-?\\d+(\\.\\d+)?") || (path.startsWith("'") && path.endsWith("'") && path.length() > 1)) {
                constants.put(names.size(), path.startsWith("'") ? path.substring(1, path.length() - 1)
                        : path.contains(".") ? (Object) new BigDecimal(path) : (Object) Long.valueOf(path));
                path = "$const";
            }
            paths.add(path.split("\\."));
            names.add(name);
        }
        DynamicObjectType outType = new DynamicObjectType(entity);
        for (String name : names) {
            outType.addProperty(new DynamicSimpleProperty(name, Object.class, null));
        }
        List<DynamicObject> result = new ArrayList<>();
        LOCK.readLock().lock();
        try {
            Map<Object, DynamicObject> t = TABLES.get(entity);
            if (t != null) {
                for (DynamicObject row : t.values()) {
                    for (Map<String, DynamicObject> bind : expand(row, paths, new HashMap<String, DynamicObject>())) {
                        if (!matches(row, filters, bind)) {
                            continue;
                        }
                        DynamicObject flat = new DynamicObject(outType);
                        for (int i = 0; i < paths.size(); i++) {
                            if (constants.containsKey(i)) {
                                flat.set(names.get(i), constants.get(i));
                                continue;
                            }
                            List<Object> vals = new ArrayList<>();
                            collect(row, paths.get(i), 0, "", bind, vals);
                            flat.set(names.get(i), vals.isEmpty() ? null : copyValue(vals.get(0),
                                    new IdentityHashMap<DynamicObject, DynamicObject>()));
                        }
                        result.add(flat);
                    }
                }
            }
        } finally {
            LOCK.readLock().unlock();
        }
        sort(result, orderBy);
        DynamicObjectCollection out = new DynamicObjectCollection(outType, null);
        int n = limit < 0 ? result.size() : Math.min(limit, result.size());
        out.addAll(result.subList(0, n));
        return out;
    }

    public static List<Object> queryPrimaryKeys(String entity, QFilter[] filters, String orderBy, int limit) {
        List<Object> ids = new ArrayList<>();
        for (DynamicObject row : query(entity, "id", filters, orderBy, limit)) {
            ids.add(row.get("id"));
        }
        return ids;
    }

    // ------------------------------------------------------------------ writes

    /** Inserts or replaces rows (by id); rows without id, and their entry rows, get new ids. */
    public static DynamicObject[] save(String entity, DynamicObject[] rows) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        LOCK.writeLock().lock();
        try {
            LinkedHashMap<Object, DynamicObject> t = table(entity);
            for (DynamicObject row : rows) {
                if (row == null) {
                    continue;
                }
                assignIds(row);
                Object key = key(row.getPkValue());
                DynamicObject stored = copyRow(row, type, new IdentityHashMap<DynamicObject, DynamicObject>());
                DynamicObject prev = t.put(key, stored);
                logUndo(entity, key, prev);
            }
        } finally {
            LOCK.writeLock().unlock();
        }
        return rows;
    }

    public static int delete(String entity, Object[] ids) {
        int n = 0;
        LOCK.writeLock().lock();
        try {
            LinkedHashMap<Object, DynamicObject> t = TABLES.get(entity);
            if (t != null && ids != null) {
                for (Object id : ids) {
                    Object key = key(id);
                    DynamicObject prev = t.remove(key);
                    if (prev != null) {
                        n++;
                        logUndo(entity, key, prev);
                    }
                }
            }
        } finally {
            LOCK.writeLock().unlock();
        }
        return n;
    }

    public static int deleteByFilter(String entity, QFilter[] filters) {
        LOCK.writeLock().lock();
        try {
            LinkedHashMap<Object, DynamicObject> t = TABLES.get(entity);
            if (t == null) {
                return 0;
            }
            List<Object> keys = new ArrayList<>();
            for (Map.Entry<Object, DynamicObject> e : t.entrySet()) {
                if (matches(e.getValue(), filters, null)) {
                    keys.add(e.getKey());
                }
            }
            return delete(entity, keys.toArray());
        } finally {
            LOCK.writeLock().unlock();
        }
    }

    private static void logUndo(final String entity, final Object key, final DynamicObject prev) {
        TX.logUndo(new Runnable() {
            @Override
            public void run() {
                LOCK.writeLock().lock();
                try {
                    LinkedHashMap<Object, DynamicObject> t = table(entity);
                    if (prev == null) {
                        t.remove(key);
                    } else {
                        t.put(key, prev);
                    }
                } finally {
                    LOCK.writeLock().unlock();
                }
            }
        });
    }

    private static LinkedHashMap<Object, DynamicObject> table(String entity) {
        LinkedHashMap<Object, DynamicObject> t = TABLES.get(entity);
        if (t == null) {
            t = new LinkedHashMap<>();
            TABLES.put(entity, t);
        }
        return t;
    }

    private static Object key(Object id) {
        if (id instanceof Number) {
            return ((Number) id).longValue();
        }
        return id;
    }

    private static void assignIds(DynamicObject row) {
        Object id = row.getValues().get("id");
        if (id == null || (id instanceof Number && ((Number) id).longValue() == 0L)
                || (id instanceof String && ((String) id).isEmpty())) {
            row.set("id", ID.genLongId());
        } else if (id instanceof Number && !(id instanceof Long)) {
            row.set("id", ((Number) id).longValue());
        }
        for (Object v : new ArrayList<>(row.getValues().values())) {
            if (v instanceof DynamicObjectCollection) {
                for (DynamicObject r : (DynamicObjectCollection) v) {
                    assignIds(r);
                }
            }
        }
    }

    // ------------------------------------------------------------------ copies

    /** Deep copy of a row into the given type (references and entries are copied too). */
    public static DynamicObject copyRow(DynamicObject src, DynamicObjectType type,
                                       IdentityHashMap<DynamicObject, DynamicObject> seen) {
        DynamicObject done = seen.get(src);
        if (done != null) {
            return done;
        }
        DynamicObject dst = new DynamicObject(type);
        seen.put(src, dst);
        for (Map.Entry<String, Object> e : new ArrayList<>(src.getValues().entrySet())) {
            dst.set(e.getKey(), copyValue(e.getValue(), seen));
        }
        return dst;
    }

    private static Object copyValue(Object v, IdentityHashMap<DynamicObject, DynamicObject> seen) {
        if (v instanceof DynamicObjectCollection) {
            DynamicObjectCollection src = (DynamicObjectCollection) v;
            DynamicObjectCollection c = src instanceof MulBasedataDynamicObjectCollection
                    ? new MulBasedataDynamicObjectCollection(src.getDynamicObjectType(), null)
                    : new DynamicObjectCollection(src.getDynamicObjectType(), null);
            for (DynamicObject r : src) {
                c.add(copyRow(r, r.getDynamicObjectType(), seen));
            }
            return c;
        }
        if (v instanceof DynamicObject) {
            DynamicObject d = (DynamicObject) v;
            return copyRow(d, d.getDynamicObjectType(), seen);
        }
        if (v instanceof Date) {
            return ((Date) v).clone();
        }
        if (v instanceof Collection) {
            return new ArrayList<Object>((Collection<?>) v);
        }
        return v;
    }

    // ------------------------------------------------------------------ filters and paths

    private static boolean matches(DynamicObject row, QFilter[] filters, Map<String, DynamicObject> bind) {
        if (filters == null) {
            return true;
        }
        for (QFilter f : filters) {
            if (f != null && !test(f, row, bind)) {
                return false;
            }
        }
        return true;
    }

    private static boolean test(QFilter f, DynamicObject row, Map<String, DynamicObject> bind) {
        boolean r = condition(f, row, bind);
        for (QFilter.QFilterNest nest : f.getNests()) {
            boolean n = test(nest.getFilter(), row, bind);
            r = QFilter.AND.equals(nest.getOp()) ? r && n : r || n;
        }
        return r;
    }

    private static boolean condition(QFilter f, DynamicObject row, Map<String, DynamicObject> bind) {
        String property = f.getProperty();
        String cp = f.getCP();
        List<Object> vals = new ArrayList<>();
        if (property == null || property.trim().isEmpty()) {
            return true;
        }
        String p = property.trim();
        if (Character.isDigit(p.charAt(0))) {
            vals.add(new BigDecimal(p));
        } else {
            collect(row, p.split("\\."), 0, "", bind, vals);
        }
        if (vals.isEmpty()) {
            vals.add(null);
        }
        for (Object v : vals) {
            if (Compare.op(v, cp, f.getValue())) {
                return true;
            }
        }
        return false;
    }

    private static Object raw(DynamicObject d, String seg) {
        Map<String, Object> vals = d.getValues();
        if (vals.containsKey(seg)) {
            return vals.get(seg);
        }
        if (seg.endsWith("_id") && seg.length() > 3) {
            Object ref = vals.get(seg.substring(0, seg.length() - 3));
            if (ref != null && !(ref instanceof Collection)) {
                return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : ref;
            }
        }
        if ("id".equals(seg)) {
            return d.getPkValue();
        }
        return null;
    }

    private static String join(String[] segs, int from) {
        StringBuilder sb = new StringBuilder(segs[from]);
        for (int i = from + 1; i < segs.length; i++) {
            sb.append('.').append(segs[i]);
        }
        return sb.toString();
    }

    private static Object leaf(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof ILocaleString) {
            return ((ILocaleString) v).getLocaleValue();
        }
        return v;
    }

    private static Object collectionLeaf(DynamicObjectCollection c, DynamicObject row) {
        Map<String, Object> vals = row.getValues();
        if (c instanceof MulBasedataDynamicObjectCollection || vals.containsKey("fbasedataid")
                || vals.containsKey("fbasedataid_id")) {
            Object ref = vals.get("fbasedataid");
            return ref != null ? leaf(ref) : vals.get("fbasedataid_id");
        }
        return row.getPkValue();
    }

    /** Adds the value(s) the path reaches from cur; entries bound in bind use the bound row. */
    private static void collect(Object cur, String[] segs, int i, String prefix, Map<String, DynamicObject> bind,
                                List<Object> out) {
        if (i == segs.length) {
            out.add(leaf(cur));
            return;
        }
        if (!(cur instanceof DynamicObject)) {
            out.add(cur != null && i == segs.length - 1 && "id".equals(segs[i]) ? cur : null);
            return;
        }
        DynamicObject d = (DynamicObject) cur;
        if (i < segs.length - 1) {
            String rem = join(segs, i);
            if (d.getValues().containsKey(rem)) {
                out.add(leaf(d.getValues().get(rem)));
                return;
            }
        }
        String seg = segs[i];
        String p = prefix.isEmpty() ? seg : prefix + "." + seg;
        Object v = raw(d, seg);
        boolean last = i == segs.length - 1;
        if (v instanceof DynamicObjectCollection) {
            DynamicObjectCollection c = (DynamicObjectCollection) v;
            if (bind != null && bind.containsKey(p)) {
                DynamicObject row = bind.get(p);
                if (row == NO_ROW) {
                    out.add(null);
                } else if (last) {
                    out.add(collectionLeaf(c, row));
                } else {
                    collect(row, segs, i + 1, p, bind, out);
                }
                return;
            }
            if (c.isEmpty()) {
                out.add(null);
            }
            for (DynamicObject row : c) {
                if (last) {
                    out.add(collectionLeaf(c, row));
                } else if (i == segs.length - 2 && "id".equals(segs[i + 1])) {
                    out.add(collectionLeaf(c, row));
                } else {
                    collect(row, segs, i + 1, p, bind, out);
                }
            }
            return;
        }
        if (v instanceof Collection) {
            if (last || (i == segs.length - 2 && ("id".equals(segs[i + 1]) || segs[i + 1].startsWith("fbasedataid")))) {
                for (Object o : (Collection<?>) v) {
                    out.add(leaf(o));
                }
            }
            if (out.isEmpty()) {
                out.add(null);
            }
            return;
        }
        if (last) {
            out.add(leaf(v));
            return;
        }
        if (v instanceof DynamicObject) {
            collect(v, segs, i + 1, p, bind, out);
            return;
        }
        if (i == segs.length - 2 && "id".equals(segs[i + 1])) {
            out.add(v != null ? v : raw(d, seg + "_id"));
            return;
        }
        DynamicObject ref = v instanceof Number ? referenced(d, seg, key(v)) : null;
        if (ref != null) {
            collect(ref, segs, i + 1, p, bind, out);
            return;
        }
        out.add(null);
    }

    /** The row a bare id points at, when the property is declared as a reference to a stored entity. */
    private static DynamicObject referenced(DynamicObject d, String prop, Object id) {
        IDataEntityProperty property = d.getDynamicObjectType().getProperty(prop);
        if (!(property instanceof DynamicComplexProperty)) {
            return null;
        }
        LinkedHashMap<Object, DynamicObject> t = TABLES.get(((DynamicComplexProperty) property).getComplexType().getName());
        return t == null ? null : t.get(id);
    }

    /** One binding per combination of entry rows crossed by the selected paths. */
    private static List<Map<String, DynamicObject>> expand(DynamicObject root, List<String[]> paths,
                                                           Map<String, DynamicObject> bind) {
        for (String[] segs : paths) {
            Object cur = root;
            String prefix = "";
            for (int i = 0; i < segs.length && cur instanceof DynamicObject; i++) {
                DynamicObject d = (DynamicObject) cur;
                if (i < segs.length - 1 && d.getValues().containsKey(join(segs, i))) {
                    break;
                }
                String p = prefix.isEmpty() ? segs[i] : prefix + "." + segs[i];
                Object v = raw(d, segs[i]);
                if (v instanceof DynamicObjectCollection) {
                    if (bind.containsKey(p)) {
                        cur = bind.get(p);
                        prefix = p;
                        continue;
                    }
                    DynamicObjectCollection c = (DynamicObjectCollection) v;
                    List<Map<String, DynamicObject>> result = new ArrayList<>();
                    if (c.isEmpty()) {
                        Map<String, DynamicObject> nextBind = new HashMap<>(bind);
                        nextBind.put(p, NO_ROW);
                        result.addAll(expand(root, paths, nextBind));
                    }
                    for (DynamicObject row : c) {
                        Map<String, DynamicObject> nextBind = new HashMap<>(bind);
                        nextBind.put(p, row);
                        result.addAll(expand(root, paths, nextBind));
                    }
                    return result;
                }
                cur = v;
                prefix = p;
            }
        }
        return Collections.singletonList(bind);
    }

    private static void sort(List<DynamicObject> rows, String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty() || rows.size() < 2) {
            return;
        }
        Comparator<DynamicObject> cmp = null;
        for (String part : orderBy.split(",")) {
            String[] t = part.trim().split("\\s+");
            if (t[0].isEmpty()) {
                continue;
            }
            final String field = t[0];
            final boolean desc = t.length > 1 && "desc".equalsIgnoreCase(t[1]);
            Comparator<DynamicObject> c = new Comparator<DynamicObject>() {
                @Override
                public int compare(DynamicObject a, DynamicObject b) {
                    int r = Compare.compareNullsFirst(sortValue(a, field), sortValue(b, field));
                    return desc ? -r : r;
                }
            };
            cmp = cmp == null ? c : cmp.thenComparing(c);
        }
        if (cmp != null) {
            rows.sort(cmp);
        }
    }

    private static Object sortValue(DynamicObject row, String field) {
        if (row.getValues().containsKey(field)) {
            return leaf(row.getValues().get(field));
        }
        List<Object> vals = new ArrayList<>();
        collect(row, field.split("\\."), 0, "", null, vals);
        return vals.isEmpty() ? null : vals.get(0);
    }

    /** Value comparison used by filters and ordering (numbers of any class, dates, text, booleans). */
    public static final class Compare {

        private Compare() {
        }

        public static boolean op(Object a, String cp, Object b) {
            switch (cp) {
                case "=":
                case "==":
                    return eq(a, b);
                case "!=":
                case "<>":
                    return !eq(a, b);
                case "in":
                    return in(a, b);
                case "not in":
                    return !in(a, b);
                case ">":
                    return a != null && b != null && compare(a, b) > 0;
                case ">=":
                    return a != null && b != null && compare(a, b) >= 0;
                case "<":
                    return a != null && b != null && compare(a, b) < 0;
                case "<=":
                    return a != null && b != null && compare(a, b) <= 0;
                case "like":
                    return like(a, b);
                case "not like":
                    return !like(a, b);
                case "is null":
                    return a == null || "".equals(a);
                case "is not null":
                    return a != null && !"".equals(a);
                default:
                    throw new IllegalArgumentException("unsupported QFilter operator: " + cp);
            }
        }

        private static boolean in(Object a, Object b) {
            for (Object x : QFilter.values(b)) {
                if (eq(a, x)) {
                    return true;
                }
            }
            return false;
        }

        private static boolean like(Object a, Object b) {
            if (a == null || b == null) {
                return false;
            }
            String pattern = b.toString();
            StringBuilder re = new StringBuilder();
            for (char ch : pattern.toCharArray()) {
                if (ch == '%') {
                    re.append(".*");
                } else if (ch == '_') {
                    re.append('.');
                } else {
                    re.append(Pattern.quote(String.valueOf(ch)));
                }
            }
            return Pattern.compile(re.toString(), Pattern.DOTALL).matcher(ValueConvert.toStr(a)).matches();
        }

        private static boolean isBlank(Object v) {
            if (v == null) {
                return true;
            }
            if (v instanceof Number) {
                return ValueConvert.toBigDecimal(v).signum() == 0;
            }
            if (v instanceof String) {
                return ((String) v).trim().isEmpty();
            }
            if (v instanceof Boolean) {
                return !((Boolean) v);
            }
            return false;
        }

        public static boolean eq(Object a, Object b) {
            a = leaf(a);
            b = leaf(b);
            if (a == null || b == null) {
                return a == b || isBlank(a == null ? b : a);
            }
            try {
                return compare(a, b) == 0;
            } catch (RuntimeException e) {
                return a.equals(b);
            }
        }

        public static int compareNullsFirst(Object a, Object b) {
            if (a == null || b == null) {
                return a == null ? (b == null ? 0 : -1) : 1;
            }
            return compare(a, b);
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        public static int compare(Object a, Object b) {
            a = leaf(a);
            b = leaf(b);
            if (a instanceof Number && b instanceof Number) {
                return ValueConvert.toBigDecimal(a).compareTo(ValueConvert.toBigDecimal(b));
            }
            if (isDate(a) || isDate(b)) {
                return ValueConvert.toDate(a).compareTo(ValueConvert.toDate(b));
            }
            if (a instanceof Boolean || b instanceof Boolean) {
                return Boolean.compare(ValueConvert.toBoolean(a), ValueConvert.toBoolean(b));
            }
            if (a instanceof Number || b instanceof Number) {
                try {
                    return ValueConvert.toBigDecimal(a).compareTo(ValueConvert.toBigDecimal(b));
                } catch (NumberFormatException e) {
                    return a.toString().compareTo(b.toString());
                }
            }
            if (a instanceof Comparable && a.getClass() == b.getClass()) {
                return ((Comparable) a).compareTo(b);
            }
            return a.toString().compareTo(b.toString());
        }

        private static boolean isDate(Object v) {
            return v instanceof Date || v instanceof LocalDate || v instanceof LocalDateTime;
        }
    }
}
