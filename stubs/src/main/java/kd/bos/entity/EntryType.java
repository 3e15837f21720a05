/* Stand-in for the host platform (kd.bos): the type of an entry (child table) row. */
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntryType extends DynamicObjectType {

    public EntryType(String name) {
        super(name);
    }

    @Override
    public boolean isEntryType() {
        return true;
    }
}
