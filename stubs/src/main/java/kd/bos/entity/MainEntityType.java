/* Stand-in for the host platform (kd.bos): the type of a whole entity (one store table), with its display name. */
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {

    private final LocaleString displayName;

    public MainEntityType(String name) {
        super(name);
        this.displayName = new LocaleString(name);
    }

    public LocaleString getDisplayName() {
        return displayName;
    }
}
