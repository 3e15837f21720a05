/* Stand-in for the wtbs base module: elapsed-time measurement in milliseconds. */
package kd.wtc.wtbs.common.util.third.time;

public class StopWatch {

    private long startNanos;
    private long stopNanos = -1L;

    public static StopWatch createStarted() {
        StopWatch watch = new StopWatch();
        watch.start();
        return watch;
    }

    public void start() {
        startNanos = System.nanoTime();
        stopNanos = -1L;
    }

    public void stop() {
        stopNanos = System.nanoTime();
    }

    /** Milliseconds from start to stop, or to now while running. */
    public long getTime() {
        long end = stopNanos < 0 ? System.nanoTime() : stopNanos;
        return (end - startNanos) / 1_000_000L;
    }
}
