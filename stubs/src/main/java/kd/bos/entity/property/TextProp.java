/* Stand-in for the host platform (kd.bos): a text property with a maximum length. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class TextProp extends DynamicSimpleProperty {

    public static final int DEFAULT_MAX_LENGTH = 255;

    private final int maxLenth;

    public TextProp(String name) {
        this(name, DEFAULT_MAX_LENGTH);
    }

    public TextProp(String name, int maxLenth) {
        super(name, String.class, null);
        this.maxLenth = maxLenth;
    }

    public int getMaxLenth() {
        return maxLenth;
    }
}
