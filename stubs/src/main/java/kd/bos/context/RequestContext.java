/*
 * Stand-in for the host platform (kd.bos): the calling thread's request context (trace id, user,
 * org, account). get() creates one on first use; copyAndSet installs a copy on this thread.
 */
package kd.bos.context;

import java.util.UUID;

public class RequestContext implements Cloneable {

    private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<>();

    private String traceId;
    private long currUserId;
    private long orgId;
    private String accountId;

    public RequestContext() {
        this.traceId = UUID.randomUUID().toString().replace("-", "");
        this.accountId = System.getProperty("kd.context.accountId", "default");
        this.currUserId = Long.getLong("kd.context.userId", 0L);
        this.orgId = Long.getLong("kd.context.orgId", 0L);
    }

    public static RequestContext get() {
        RequestContext rc = CURRENT.get();
        if (rc == null) {
            rc = new RequestContext();
            CURRENT.set(rc);
        }
        return rc;
    }

    /** Installs the given context on the calling thread. */
    public static void set(RequestContext context) {
        CURRENT.set(context);
    }

    /** Installs a copy of the given context on the calling thread and returns the copy. */
    public static RequestContext copyAndSet(RequestContext context) {
        RequestContext copy = context == null ? new RequestContext() : context.copy();
        CURRENT.set(copy);
        return copy;
    }

    public RequestContext copy() {
        try {
            return (RequestContext) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getTraceId() {
        return traceId;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public long getOrgId() {
        return orgId;
    }

    public String getAccountId() {
        return accountId;
    }
}
