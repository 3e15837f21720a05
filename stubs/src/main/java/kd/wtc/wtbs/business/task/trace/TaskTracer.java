/*
 * Stand-in for the wtbs base module: the trace of one task run. The tracer and the open span are bound to the
 * thread (wrap() carries them into pool threads); closing the tracer logs the span tree and keeps it through
 * TieReportDaoImpl.
 */
package kd.wtc.wtbs.business.task.trace;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.Callable;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.report.TieReportDaoImpl;

public class TaskTracer implements AutoCloseable {
    private static final Log LOG = LogFactory.getLog(TaskTracer.class);
    private static final ThreadLocal<TaskTracer> CURRENT = new ThreadLocal<>();
    private static final ThreadLocal<Deque<Span>> STACK = ThreadLocal.withInitial(ArrayDeque::new);

    private final TaskDesc taskDesc;
    private volatile Span rootSpan;

    private TaskTracer(TaskDesc taskDesc) {
        this.taskDesc = taskDesc;
    }

    /** Starts the trace of a task run on this thread. */
    public static TaskTracer makeTracer(TaskDesc taskDesc) {
        TaskTracer tracer = new TaskTracer(taskDesc);
        CURRENT.set(tracer);
        STACK.get().clear();
        return tracer;
    }

    /** The root span of the current trace (created on first call). */
    public static Span newRootSpan() {
        TaskTracer tracer = CURRENT.get();
        if (tracer == null) {
            return new Span("root", null, null);
        }
        synchronized (tracer) {
            if (tracer.rootSpan == null) {
                tracer.rootSpan = new Span(String.valueOf(tracer.taskDesc), null, tracer);
            }
        }
        STACK.get().push(tracer.rootSpan);
        return tracer.rootSpan;
    }

    /** A child of the span open on this thread; closing it makes its parent the open span again. */
    public static Span newSpan(String name) {
        TaskTracer tracer = CURRENT.get();
        Deque<Span> stack = STACK.get();
        Span parent = stack.peek();
        if (parent == null && tracer != null) {
            parent = tracer.rootSpan;
        }
        Span span = new Span(name, parent, tracer);
        if (tracer != null) {
            stack.push(span);
        }
        return span;
    }

    /** Runs the callable with this thread's tracer and open span, whatever thread calls it. */
    public static <T> Callable<T> wrap(Callable<T> callable) {
        TaskTracer tracer = CURRENT.get();
        Span open = STACK.get().peek();
        return () -> {
            TaskTracer previous = CURRENT.get();
            Deque<Span> stack = STACK.get();
            int depth = stack.size();
            CURRENT.set(tracer);
            if (open != null) {
                stack.push(open);
            }
            try {
                return callable.call();
            } finally {
                while (stack.size() > depth) {
                    stack.pop();
                }
                if (previous == null) {
                    CURRENT.remove();
                } else {
                    CURRENT.set(previous);
                }
            }
        };
    }

    public static Runnable wrap(Runnable runnable) {
        Callable<Object> callable = wrap(() -> {
            runnable.run();
            return null;
        });
        return () -> {
            try {
                callable.call();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        };
    }

    void onClose(Span span) {
        Deque<Span> stack = STACK.get();
        if (stack.peek() == span) {
            stack.pop();
        } else {
            stack.remove(span);
        }
    }

    /** The whole span tree as text. */
    public String report() {
        StringBuilder sb = new StringBuilder();
        sb.append("[trace] ").append(taskDesc).append('\n');
        if (rootSpan != null) {
            rootSpan.report(sb, "  ");
        }
        return sb.toString();
    }

    @Override
    public void close() {
        if (rootSpan != null) {
            rootSpan.close();
        }
        String report = report();
        LOG.info(report);
        try {
            new TieReportDaoImpl().saveReport(taskDesc, report);
        } catch (RuntimeException e) {
            LOG.warn("TaskTracer report not stored: " + e.getMessage());
        }
        if (CURRENT.get() == this) {
            CURRENT.remove();
        }
        STACK.get().clear();
    }
}
