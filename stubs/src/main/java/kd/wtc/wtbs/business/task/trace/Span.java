/* Stand-in for the wtbs base module: one timed node of a task trace, with info lines; reported through the log when closed. */
package kd.wtc.wtbs.business.task.trace;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import com.alibaba.fastjson.JSON;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class Span implements AutoCloseable {
    private static final Log LOG = LogFactory.getLog(Span.class);

    private final String name;
    private final Span parent;
    private final TaskTracer tracer;
    private final List<Span> children = Collections.synchronizedList(new ArrayList<>(4));
    private final List<String> lines = Collections.synchronizedList(new ArrayList<>(4));
    private LocalDateTime startTime = LocalDateTime.now();
    private final long startNanos = System.nanoTime();
    private Long durationInMills;
    private boolean closed;

    Span(String name, Span parent, TaskTracer tracer) {
        this.name = name;
        this.parent = parent;
        this.tracer = tracer;
        if (parent != null) {
            parent.children.add(this);
        }
    }

    public LocalDateTime getStartTime() { return startTime; }

    public long getDurationInMills() {
        return durationInMills != null ? durationInMills : Duration.ofNanos(System.nanoTime() - startNanos).toMillis();
    }

    public void startTime(LocalDateTime startTime) {
        if (startTime != null) {
            this.startTime = startTime;
        }
    }

    public void durationInMills(long durationInMills) {
        this.durationInMills = durationInMills;
    }

    public void info(String key, Object value) { add("INFO", key, value); }
    public void info(String key, Supplier<?> value) { add("INFO", key, value == null ? null : value.get()); }
    public void warn(String key, Object value) { add("WARN", key, value); }
    public void warn(String key, Supplier<?> value) { add("WARN", key, value == null ? null : value.get()); }
    public void error(String key, Object value) { add("ERROR", key, value); }
    public void error(String key, Supplier<?> value) { add("ERROR", key, value == null ? null : value.get()); }

    public void debug(String key, Object value) {
        if (LOG.isDebugEnabled()) {
            add("DEBUG", key, value);
        }
    }

    public void debug(String key, Supplier<?> value) {
        if (LOG.isDebugEnabled()) {
            add("DEBUG", key, value == null ? null : value.get());
        }
    }

    /** Records the object as JSON, only when debug logging is on. */
    public void dataInDebug(String key, Object data) {
        if (LOG.isDebugEnabled()) {
            String json;
            try {
                json = JSON.toJSONString(data);
            } catch (RuntimeException e) {
                json = String.valueOf(data);
            }
            add("DEBUG", key, json);
        }
    }

    private void add(String level, String key, Object value) {
        lines.add(level + " " + key + "=" + value);
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        if (durationInMills == null) {
            durationInMills = Duration.ofNanos(System.nanoTime() - startNanos).toMillis();
        }
        if (tracer != null) {
            tracer.onClose(this);
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug(describe(""));
        }
    }

    String describe(String indent) {
        StringBuilder sb = new StringBuilder();
        sb.append(indent).append("[span] ").append(name).append(" start=").append(startTime)
                .append(" duration=").append(getDurationInMills()).append("ms");
        synchronized (lines) {
            for (String line : lines) {
                sb.append("; ").append(line);
            }
        }
        return sb.toString();
    }

    void report(StringBuilder sb, String indent) {
        sb.append(describe(indent)).append('\n');
        synchronized (children) {
            for (Span child : children) {
                child.report(sb, indent + "  ");
            }
        }
    }
}
