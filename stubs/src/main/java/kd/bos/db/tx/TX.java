/*
 * Stand-in for the host platform (kd.bos): transaction scopes over the in-memory store, per
 * thread. required() opens a transaction or joins the open one; notSupported() suspends it (writes
 * inside are kept). The store reports each write with an undo action (logUndo); closing the outer
 * required scope after markRollback runs the undo actions in reverse order.
 */
package kd.bos.db.tx;

import java.util.ArrayDeque;
import java.util.Deque;

public final class TX {

    private static final ThreadLocal<Deque<TXHandle>> SCOPES = ThreadLocal.withInitial(ArrayDeque::new);

    private TX() {
    }

    public static TXHandle required() {
        return required("");
    }

    public static TXHandle required(String key) {
        Deque<TXHandle> stack = SCOPES.get();
        TXHandle top = stack.peek();
        TXHandle h = new TXHandle(key, true, top != null && top.isActive() ? top.getTransaction() : null);
        stack.push(h);
        return h;
    }

    public static TXHandle notSupported() {
        return notSupported("");
    }

    public static TXHandle notSupported(String key) {
        TXHandle h = new TXHandle(key, false, null);
        SCOPES.get().push(h);
        return h;
    }

    /** Records how to undo a write just made; no-op outside a transaction. */
    public static void logUndo(Runnable undo) {
        TXHandle top = SCOPES.get().peek();
        if (top != null && top.isActive()) {
            top.getTransaction().log(undo);
        }
    }

    static void pop(TXHandle handle) {
        Deque<TXHandle> stack = SCOPES.get();
        stack.remove(handle);
        if (stack.isEmpty()) {
            SCOPES.remove();
        }
    }
}
