/* Stand-in for the host platform (kd.bos): id generation keyed by table (all tables share one increasing sequence). */
package kd.bos.db;

import kd.bos.id.ID;

public final class DB {

    private DB() {
    }

    public static long genLongId(String tableName) {
        return ID.genLongId();
    }

    public static long[] genLongIds(String tableName, int count) {
        return ID.genLongIds(count);
    }

    public static long genGlobalLongId() {
        return ID.genLongId();
    }

    public static long[] genGlobalLongIds(int count) {
        return ID.genLongIds(count);
    }
}
