/* Stand-in for the host platform (kd.bos): base of data entities; exposes the primary key value. */
package kd.bos.dataentity.entity;

public abstract class DataEntityBase {

    public abstract Object getPkValue();
}
