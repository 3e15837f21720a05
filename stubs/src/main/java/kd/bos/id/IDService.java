/* Stand-in for the host platform (kd.bos): the id service instance; hands out ids from ID. */
package kd.bos.id;

public class IDService {

    private static final IDService INSTANCE = new IDService();

    public static IDService get() {
        return INSTANCE;
    }

    public long genLongId() {
        return ID.genLongId();
    }

    public long[] genLongIds(int count) {
        return ID.genLongIds(count);
    }
}
