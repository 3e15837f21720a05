/* Stand-in for the host platform (kd.bos): one property of an entity type; reads/writes it on a DynamicObject. */
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();

    Class<?> getPropertyType();

    Object getValue(Object dataEntity);
}
