/* Stand-in for the host platform (kd.bos): a reference property whose value is another row (DynamicObject). */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;

public class DynamicComplexProperty extends DynamicProperty {

    private final DynamicObjectType complexType;

    public DynamicComplexProperty(String name, DynamicObjectType complexType) {
        super(name, DynamicObject.class);
        this.complexType = complexType;
    }

    public DynamicObjectType getComplexType() {
        return complexType;
    }
}
