/* Stand-in for the host platform (kd.bos): factory of named thread pools (daemon threads "name-n"). */
package kd.bos.threads;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPools {

    private static final Map<String, ThreadPool> POOLS = new ConcurrentHashMap<>();

    public static ExecutorService newExecutorService(String name, int size) {
        return Executors.newFixedThreadPool(Math.max(size, 1), factory(name));
    }

    /** The pool of that name, created with the given size on first use (a shut-down pool is replaced). */
    public static ThreadPool getOrCreateFixedThreadPool(String name, int size) {
        return POOLS.compute(name, (k, pool) -> pool != null && !pool.isShutdown()
                ? pool : new ThreadPool(name, newExecutorService(name, size)));
    }

    static ThreadFactory factory(final String name) {
        final AtomicInteger seq = new AtomicInteger();
        return r -> {
            Thread t = new Thread(r, name + "-" + seq.incrementAndGet());
            t.setDaemon(true);
            return t;
        };
    }
}
