/* Stand-in for the host platform (kd.bos): unique, increasing long ids for the whole process. */
package kd.bos.id;

import java.util.concurrent.atomic.AtomicLong;

public final class ID {

    private static final AtomicLong NEXT = new AtomicLong(1_000_000_000_000L);

    private ID() {
    }

    public static long genLongId() {
        return NEXT.incrementAndGet();
    }

    public static long[] genLongIds(int count) {
        long[] ids = new long[Math.max(count, 0)];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = NEXT.incrementAndGet();
        }
        return ids;
    }

    /** Makes later ids larger than the given one (used when rows with ids are seeded). */
    public static void ensureAbove(long id) {
        NEXT.accumulateAndGet(id, Math::max);
    }
}
