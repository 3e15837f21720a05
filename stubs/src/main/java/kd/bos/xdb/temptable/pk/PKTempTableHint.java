/*
 * Stand-in for the host platform (kd.bos): per-thread hint that large id lists in queries should
 * go through a temp table. Here it only marks the thread: the in-memory store needs no temp table,
 * so queries read the ids directly and the threshold is not kept.
 */
package kd.bos.xdb.temptable.pk;

public class PKTempTableHint implements AutoCloseable {

    private static final ThreadLocal<PKTempTableHint> CURRENT = new ThreadLocal<>();

    private PKTempTableHint() {
    }

    /** Opens (or replaces) the calling thread's hint and returns it. */
    public static PKTempTableHint threshold(int threshold) {
        PKTempTableHint hint = new PKTempTableHint();
        CURRENT.set(hint);
        return hint;
    }

    /** The calling thread's open hint, or null. */
    public static PKTempTableHint get() {
        return CURRENT.get();
    }

    @Override
    public void close() {
        if (CURRENT.get() == this) {
            CURRENT.remove();
        }
    }
}
