/*
 * Stand-in for the wtbd module: retrieves the values of retrieval items for dimensions. An item is a row of
 * wtbd_retrievalitem: uniquecode, entitynumber, field (value field), matchfield (attfileboid | attfile | employee |
 * depemp; default attfileboid), and optionally startfield/endfield (the row's validity) or datefield (the row's
 * day). For each dimension the first row of the item's entity that matches the dimension and covers its date gives
 * the value, stored in the dimension under the item's unique code.
 */
package kd.wtc.wtbd.business.retrieval.service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;

public class RetrievalService<T extends RetrievalDimension> {
    public static final String ITEM_ENTITY = "wtbd_retrievalitem";
    protected final Set<String> unicodes = new LinkedHashSet<>(8);
    protected final List<T> dimensions = new ArrayList<>(16);

    public void addRetrievalUnicode(Collection<String> codes) {
        if (codes != null) {
            unicodes.addAll(codes);
        }
    }

    public void addRetrievalDimension(Collection<? extends T> dims) {
        if (dims != null) {
            dimensions.addAll(dims);
        }
    }

    public void retrievalData() {
        if (unicodes.isEmpty() || dimensions.isEmpty()) {
            return;
        }
        DynamicObject[] items = new HRBaseServiceHelper(ITEM_ENTITY).loadDynamicObjectArray(
                new QFilter[]{new QFilter("uniquecode", "in", new HashSet<>(unicodes))});
        for (DynamicObject item : items == null ? new DynamicObject[0] : items) {
            retrieveItem(item);
        }
    }

    protected void retrieveItem(DynamicObject item) {
        String code = item.getString("uniquecode");
        String entity = WTCDynamicObjectUtils.getString(item, "entitynumber");
        String field = WTCDynamicObjectUtils.getString(item, "field");
        if (entity == null || field == null) {
            return;
        }
        String matchField = WTCDynamicObjectUtils.getString(item, "matchfield");
        if (matchField == null) {
            matchField = "attfileboid";
        }
        Set<Long> keys = new HashSet<>(dimensions.size() * 2);
        for (T dim : dimensions) {
            Long key = keyOf(dim, matchField);
            if (key != null) {
                keys.add(key);
            }
        }
        if (keys.isEmpty()) {
            return;
        }
        DynamicObject[] rows = new HRBaseServiceHelper(entity).loadDynamicObjectArray(new QFilter[0]);
        for (T dim : dimensions) {
            Long key = keyOf(dim, matchField);
            if (key == null) {
                continue;
            }
            for (DynamicObject row : rows == null ? new DynamicObject[0] : rows) {
                if (WTCDynamicObjectUtils.getBaseDataId(row, matchField) == key && covers(row, item, dim.getOwnDate())) {
                    dim.putValue(code, value(row, field));
                    break;
                }
            }
        }
    }

    protected static Object value(DynamicObject row, String field) {
        Object value = WTCDynamicObjectUtils.get(row, field);
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    private static Long keyOf(RetrievalDimension dim, String matchField) {
        switch (matchField) {
            case "employee":
                return dim.getEmployeeBoId();
            case "depemp":
            case "assignment":
                return dim.getDepempBoId();
            case "attfile":
                return dim.getAttFileId();
            default:
                return dim.getAttFileBoId();
        }
    }

    private static boolean covers(DynamicObject row, DynamicObject item, Date day) {
        if (day == null) {
            return true;
        }
        String dateField = WTCDynamicObjectUtils.getString(item, "datefield");
        if (dateField != null) {
            Date d = WTCDynamicObjectUtils.getDate(row, dateField);
            return d != null && WTCDynamicObjectUtils.toLocalDate(d).equals(WTCDynamicObjectUtils.toLocalDate(day));
        }
        String startField = WTCDynamicObjectUtils.getString(item, "startfield");
        String endField = WTCDynamicObjectUtils.getString(item, "endfield");
        Date start = startField == null ? null : WTCDynamicObjectUtils.getDate(row, startField);
        Date end = endField == null ? null : WTCDynamicObjectUtils.getDate(row, endField);
        return (start == null || !start.after(day)) && (end == null || !end.before(day));
    }
}
