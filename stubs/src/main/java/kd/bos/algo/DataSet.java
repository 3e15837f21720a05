/* Stand-in for the host platform (kd.bos): a forward-only cursor over flat query rows (see InMemoryStore.query). */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataSet implements Iterable<Row>, Iterator<Row>, AutoCloseable {

    private final Field[] fields;
    private final List<DynamicObject> rows;
    private int pos;
    private boolean closed;

    public DataSet(Field[] fields, List<DynamicObject> rows) {
        this.fields = fields;
        this.rows = rows;
    }

    /** A DataSet over the rows of a flat query result; columns are the result's properties. */
    public static DataSet of(DynamicObjectCollection rows) {
        List<Field> fs = new ArrayList<>();
        if (rows.getDynamicObjectType() != null) {
            for (IDataEntityProperty p : rows.getDynamicObjectType().getProperties()) {
                fs.add(new Field(p.getName()));
            }
        }
        return new DataSet(fs.toArray(new Field[0]), new ArrayList<DynamicObject>(rows));
    }

    @Override
    public boolean hasNext() {
        return !closed && pos < rows.size();
    }

    @Override
    public Row next() {
        if (!hasNext()) {
            throw new java.util.NoSuchElementException();
        }
        return new Row(fields, rows.get(pos++));
    }

    /** True when no rows remain to be read. */
    public boolean isEmpty() {
        return !hasNext();
    }

    /** The remaining rows of this set followed by those of the other (columns taken by name). */
    public DataSet union(DataSet other) {
        List<DynamicObject> all = new ArrayList<>(rows.subList(pos, rows.size()));
        all.addAll(other.rows.subList(other.pos, other.rows.size()));
        return new DataSet(fields, all);
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    @Override
    public void close() {
        closed = true;
    }
}
