/* Stand-in for the host platform (kd.bos): flat queries over the in-memory store (InMemoryStore). */
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return InMemoryStore.query(entityName, selectFields, filters, null, -1);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters,
                                                String orderBy) {
        return InMemoryStore.query(entityName, selectFields, filters, orderBy, -1);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters,
                                                String orderBy, int top) {
        return InMemoryStore.query(entityName, selectFields, filters, orderBy, top);
    }

    /**
     * The algoKey argument is ignored here and the DataSet wraps in-memory rows, whereas the
     * platform's version queries the database through its ORM.
     */
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
                                       String orderBy) {
        return DataSet.of(InMemoryStore.query(entityName, selectFields, filters, orderBy, -1));
    }

    public static List<Object> queryPrimaryKeys(String entityName, QFilter[] filters, String orderBy, int limit) {
        return InMemoryStore.queryPrimaryKeys(entityName, filters, orderBy, limit);
    }
}
