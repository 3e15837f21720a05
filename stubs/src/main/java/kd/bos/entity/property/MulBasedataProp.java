/* Stand-in for the host platform (kd.bos): a multi-select reference property; rows hold fbasedataid / fbasedataid_id. */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MulBasedataProp extends DynamicCollectionProperty {

    public MulBasedataProp(String name, DynamicObjectType itemType) {
        super(name, itemType);
    }

    public DynamicObjectType getDynamicCollectionItemPropertyType() {
        return getItemType();
    }

    @Override
    public DynamicObjectCollection createCollection(Object parent) {
        return new MulBasedataDynamicObjectCollection(getItemType(), parent);
    }
}
