/* Stand-in for the host platform (kd.bos): one row of a DataSet, read by column name or index with typed getters. */
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ValueConvert;

public class Row {

    private final Field[] fields;
    private final DynamicObject data;

    public Row(Field[] fields, DynamicObject data) {
        this.fields = fields;
        this.data = data;
    }

    public Object get(String name) {
        return data.get(name);
    }

    public Object get(int index) {
        return data.get(fields[index].getName());
    }

    /** The column as a long; an empty (null) column reads as 0, like an unset id column. */
    public Long getLong(String name) {
        return ValueConvert.toLong(get(name));
    }

    public Integer getInteger(String name) {
        return ValueConvert.toInt(get(name));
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

    @Override
    public String toString() {
        return data.toString();
    }
}
