/*
 * Stand-in for the HR base platform (kd.hr.hbp): data access for one entity over the in-memory
 * store (kd.bos.servicehelper.InMemoryStore). load/query/queryOne give whole rows;
 * queryOriginal* and queryDataSet give flat rows named by the selected fields.
 */
package kd.hr.hbp.business.servicehelper;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.InMemoryStore;

public class HRBaseServiceHelper {

    private String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return InMemoryStore.newRow(entityName);
    }

    // ---- whole rows

    /** Dates come back as java.sql.Timestamp, as the platform's selective query reads them from the database. */
    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        DynamicObject[] rows = InMemoryStore.load(entityName, filters, null, -1);
        for (DynamicObject row : rows) {
            for (IDataEntityProperty prop : row.getDynamicObjectType().getProperties()) {
                Object value = row.get(prop.getName());
                if (value instanceof Date && !(value instanceof Timestamp)) {
                    row.set(prop.getName(), new Timestamp(((Date) value).getTime()));
                }
            }
        }
        return rows;
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters, String orderBy) {
        return InMemoryStore.load(entityName, filters, orderBy, -1);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters, String orderBy, int top) {
        return InMemoryStore.load(entityName, filters, orderBy, top);
    }

    public DynamicObject queryOne(String selectProperties, QFilter[] filters) {
        DynamicObject[] rows = InMemoryStore.load(entityName, filters, null, 1);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject queryOne(String selectProperties, QFilter filter) {
        return queryOne(selectProperties, new QFilter[]{filter});
    }

    public DynamicObject queryOne(String selectProperties, Object pk) {
        return queryOne(selectProperties, new QFilter[]{new QFilter("id", "=", pk)});
    }

    public DynamicObject[] load(String selectProperties, QFilter[] filters) {
        return InMemoryStore.load(entityName, filters, null, -1);
    }

    public DynamicObject[] load(String selectProperties, QFilter[] filters, String orderBy) {
        return InMemoryStore.load(entityName, filters, orderBy, -1);
    }

    public DynamicObject[] load(Object[] pks) {
        return InMemoryStore.load(entityName, new QFilter[]{new QFilter("id", "in", pks)}, null, -1);
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        return loadDynamicObject(new QFilter[]{filter});
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        DynamicObject[] rows = InMemoryStore.load(entityName, filters, null, 1);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject loadDynamicObject(Object pk) {
        return loadDynamicObject(new QFilter("id", "=", pk));
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return InMemoryStore.load(entityName, filters, null, -1);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters, String orderBy) {
        return InMemoryStore.load(entityName, filters, orderBy, -1);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        return load(pks);
    }

    // ---- flat rows

    public DynamicObject[] queryOriginalArray(String selectProperties, QFilter[] filters) {
        return queryOriginalCollection(selectProperties, filters).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] queryOriginalArray(String selectProperties, QFilter[] filters, String orderBy) {
        return queryOriginalCollection(selectProperties, filters, orderBy).toArray(new DynamicObject[0]);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectProperties, QFilter[] filters) {
        return InMemoryStore.query(entityName, selectProperties, filters, null, -1);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectProperties, QFilter[] filters,
                                                           String orderBy) {
        return InMemoryStore.query(entityName, selectProperties, filters, orderBy, -1);
    }

    public DataSet queryDataSet(String algoKey, String selectProperties, QFilter[] filters) {
        return DataSet.of(InMemoryStore.query(entityName, selectProperties, filters, null, -1));
    }

    // ---- writes

    public Object[] save(DynamicObject[] rows) {
        return InMemoryStore.save(entityName, rows);
    }

    public Object[] save(DynamicObjectCollection rows) {
        return rows == null ? new Object[0] : save(rows.toArray(new DynamicObject[0]));
    }

    public Object[] save(Collection<DynamicObject> rows) {
        return save(rows.toArray(new DynamicObject[0]));
    }

    public Object saveOne(DynamicObject row) {
        InMemoryStore.save(entityName, new DynamicObject[]{row});
        return row;
    }

    public void update(DynamicObject[] rows) {
        InMemoryStore.save(entityName, rows);
    }

    public void update(DynamicObjectCollection rows) {
        update(rows.toArray(new DynamicObject[0]));
    }

    public void updateOne(DynamicObject row) {
        InMemoryStore.save(entityName, new DynamicObject[]{row});
    }

    public void delete(Object[] pks) {
        InMemoryStore.delete(entityName, pks);
    }

    public void deleteByFilter(QFilter[] filters) {
        InMemoryStore.deleteByFilter(entityName, filters);
    }
}
