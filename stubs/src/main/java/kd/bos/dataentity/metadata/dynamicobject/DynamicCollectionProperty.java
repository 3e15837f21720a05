/* Stand-in for the host platform (kd.bos): a property holding a collection of rows of one item type. */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class DynamicCollectionProperty extends DynamicProperty {

    private final DynamicObjectType itemType;

    public DynamicCollectionProperty(String name, DynamicObjectType itemType) {
        super(name, DynamicObjectCollection.class);
        this.itemType = itemType;
    }

    public DynamicObjectType getItemType() {
        return itemType;
    }

    /** Creates an empty collection of this property's kind for the given owner row. */
    public DynamicObjectCollection createCollection(Object parent) {
        return new DynamicObjectCollection(itemType, parent);
    }
}
