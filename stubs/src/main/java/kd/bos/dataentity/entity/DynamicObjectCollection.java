/* Stand-in for the host platform (kd.bos): an ordered list of rows (entry rows keep their owner as parent). */
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.Collection;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private static final long serialVersionUID = 1L;

    private DynamicObjectType itemType;
    private transient Object parent;

    public DynamicObjectCollection() {
    }

    public DynamicObjectCollection(DynamicObjectType itemType, Object parent) {
        this.itemType = itemType;
        this.parent = parent;
    }

    public DynamicObjectType getDynamicObjectType() {
        if (itemType == null && !isEmpty()) {
            return get(0).getDynamicObjectType();
        }
        return itemType;
    }

    public void setParent(Object parent) {
        this.parent = parent;
        if (parent != null) {
            for (DynamicObject row : this) {
                row.setParent(parent);
            }
        }
    }

    /** Appends a new empty row of the item type and returns it. */
    public DynamicObject addNew() {
        DynamicObjectType t = getDynamicObjectType();
        DynamicObject row = new DynamicObject(t == null ? new DynamicObjectType("row") : t);
        add(row);
        return row;
    }

    private void adopt(DynamicObject row) {
        if (row != null && parent != null) {
            row.setParent(parent);
        }
        if (itemType == null && row != null) {
            itemType = row.getDynamicObjectType();
        }
    }

    @Override
    public boolean add(DynamicObject row) {
        adopt(row);
        return super.add(row);
    }

    @Override
    public void add(int index, DynamicObject row) {
        adopt(row);
        super.add(index, row);
    }

    @Override
    public DynamicObject set(int index, DynamicObject row) {
        adopt(row);
        return super.set(index, row);
    }

    @Override
    public boolean addAll(Collection<? extends DynamicObject> rows) {
        for (DynamicObject row : rows) {
            adopt(row);
        }
        return super.addAll(rows);
    }

    @Override
    public boolean addAll(int index, Collection<? extends DynamicObject> rows) {
        for (DynamicObject row : rows) {
            adopt(row);
        }
        return super.addAll(index, rows);
    }
}
