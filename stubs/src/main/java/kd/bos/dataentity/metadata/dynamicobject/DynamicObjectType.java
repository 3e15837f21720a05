/*
 * Stand-in for the host platform (kd.bos): the type (schema) of a DynamicObject: entity name plus
 * its properties. The schema is open: a property is registered the first time a value is set
 * (its kind read off the value) unless it was declared before (EntityMetadataCache.declare).
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Collection;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.EntryType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.entity.property.TextProp;

public class DynamicObjectType {

    private final String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public IDataEntityProperty getProperty(String propertyName) {
        return properties.get(propertyName);
    }

    public void registerSimpleProperty(DynamicSimpleProperty property) {
        properties.add(property);
    }

    public void addProperty(IDataEntityProperty property) {
        properties.add(property);
    }

    /** True for entry (child row) types. */
    public boolean isEntryType() {
        return false;
    }

    /** Declares an entry collection property (sub-entry if this type is itself an entry type). */
    public synchronized DynamicCollectionProperty registerEntry(String propertyName) {
        return registerEntry(propertyName, null);
    }

    private DynamicCollectionProperty registerEntry(String propertyName, DynamicObjectType itemType) {
        IDataEntityProperty p = properties.get(propertyName);
        if (p instanceof DynamicCollectionProperty) {
            return (DynamicCollectionProperty) p;
        }
        DynamicCollectionProperty prop = isEntryType()
                ? new SubEntryProp(propertyName, itemType instanceof SubEntryType ? itemType : new SubEntryType(propertyName))
                : new EntryProp(propertyName, itemType instanceof EntryType ? itemType : new EntryType(propertyName));
        properties.add(prop);
        return prop;
    }

    /** Declares a multi-select reference property. */
    public synchronized MulBasedataProp registerMulBasedata(String propertyName) {
        return registerMulBasedata(propertyName, null);
    }

    private MulBasedataProp registerMulBasedata(String propertyName, DynamicObjectType itemType) {
        IDataEntityProperty p = properties.get(propertyName);
        if (p instanceof MulBasedataProp) {
            return (MulBasedataProp) p;
        }
        MulBasedataProp prop = new MulBasedataProp(propertyName,
                itemType != null ? itemType : new DynamicObjectType(propertyName));
        properties.add(prop);
        return prop;
    }

    /** Registers (or refines) the property a value is being written to; returns it. */
    public synchronized IDataEntityProperty ensureProperty(String propertyName, Object value) {
        // The platform takes an entity's properties from its designed metadata, so its types do
        // not gain a property on first write as this stub's open schema does here.
        IDataEntityProperty p = properties.get(propertyName);
        if (p instanceof DynamicCollectionProperty || p instanceof DynamicComplexProperty) {
            return p;
        }
        if (p != null && (value == null || p.getPropertyType() != Object.class)) {
            return p;
        }
        IDataEntityProperty np;
        DynamicObjectType itemType = value instanceof DynamicObjectCollection
                ? ((DynamicObjectCollection) value).getDynamicObjectType() : null;
        if (value instanceof MulBasedataDynamicObjectCollection || isIdList(value)
                || (value instanceof DynamicObjectCollection && isMulBasedataRows((DynamicObjectCollection) value))) {
            return registerMulBasedata(propertyName, itemType);
        } else if (value instanceof DynamicObjectCollection) {
            return registerEntry(propertyName, itemType);
        } else if (value instanceof DynamicObject) {
            np = new DynamicComplexProperty(propertyName, ((DynamicObject) value).getDynamicObjectType());
        } else if (value instanceof String) {
            np = new TextProp(propertyName);
        } else if (value instanceof ILocaleString) {
            np = new DynamicSimpleProperty(propertyName, ILocaleString.class, null);
        } else if (value instanceof Date) {
            np = new DynamicSimpleProperty(propertyName, Date.class, null);
        } else {
            np = new DynamicSimpleProperty(propertyName, value == null ? Object.class : value.getClass(), null);
        }
        properties.add(np);
        return np;
    }

    private static boolean isIdList(Object value) {
        if (value instanceof Collection && !(value instanceof DynamicObjectCollection)) {
            for (Object o : (Collection<?>) value) {
                if (!(o instanceof Number)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    private static boolean isMulBasedataRows(DynamicObjectCollection rows) {
        if (rows.isEmpty()) {
            return false;
        }
        DynamicObject first = rows.get(0);
        return first.containsProperty("fbasedataid") || first.containsProperty("fbasedataid_id");
    }

    @Override
    public String toString() {
        return name;
    }
}
