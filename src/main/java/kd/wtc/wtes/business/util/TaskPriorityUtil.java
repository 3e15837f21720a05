/*
 * Hands out task priorities in creation order: each request gets the next number, and a smaller
 * number runs first in the priority executor, so earlier requests are served first. The counter
 * wraps to 0 instead of going negative.
 */
package kd.wtc.wtes.business.util;

import java.util.concurrent.atomic.AtomicInteger;

public final class TaskPriorityUtil {

    private static final AtomicInteger COUNTER = new AtomicInteger();

    private TaskPriorityUtil() {
    }

    public static int nextPriority() {
        return COUNTER.getAndUpdate(current -> current == Integer.MAX_VALUE ? 0 : current + 1);
    }
}
