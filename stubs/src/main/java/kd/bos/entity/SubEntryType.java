/* Stand-in for the host platform (kd.bos): the type of a row of an entry nested in an entry. */
package kd.bos.entity;

public class SubEntryType extends EntryType {

    public SubEntryType(String name) {
        super(name);
    }
}
