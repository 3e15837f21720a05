/*
 * Stand-in for the host platform (kd.bos): per-thread hint that large id lists in queries should
 * go through a temp table. Here it holds the threshold and the id sets registered under it
 * (the in-memory store needs no temp table, so queries read the ids directly).
 */
package kd.bos.xdb.temptable.pk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PKTempTableHint implements AutoCloseable {

    private static final ThreadLocal<PKTempTableHint> CURRENT = new ThreadLocal<>();

    private final int threshold;
    private final List<Collection<?>> idSets = new ArrayList<>();

    private PKTempTableHint(int threshold) {
        this.threshold = threshold;
    }

    /** Opens (or replaces) the calling thread's hint with the given threshold and returns it. */
    public static PKTempTableHint threshold(int threshold) {
        PKTempTableHint hint = new PKTempTableHint(threshold);
        CURRENT.set(hint);
        return hint;
    }

    /** The calling thread's open hint, or null. */
    public static PKTempTableHint get() {
        return CURRENT.get();
    }

    public int getThreshold() {
        return threshold;
    }

    /** Keeps an id set that reaches the threshold; returns true if it was kept. */
    public boolean hold(Collection<?> ids) {
        if (ids != null && ids.size() >= threshold) {
            idSets.add(ids);
            return true;
        }
        return false;
    }

    public List<Collection<?>> getIdSets() {
        return idSets;
    }

    @Override
    public void close() {
        idSets.clear();
        if (CURRENT.get() == this) {
            CURRENT.remove();
        }
    }
}
