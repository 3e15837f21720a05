/* Stand-in for the host platform (kd.bos): handle of a transaction scope (see TX); close ends it, undoing writes if marked for rollback. */
package kd.bos.db.tx;

import java.util.ArrayList;
import java.util.List;

public class TXHandle implements AutoCloseable {

    private final String key;
    private final boolean active;
    private final boolean owner;
    private final Transaction transaction;
    private boolean closed;

    TXHandle(String key, boolean active, Transaction joined) {
        this.key = key;
        this.active = active;
        this.owner = active && joined == null;
        this.transaction = active ? (joined != null ? joined : new Transaction()) : null;
    }

    boolean isActive() {
        return active;
    }

    Transaction getTransaction() {
        return transaction;
    }

    public void markRollback() {
        if (transaction != null) {
            transaction.rollback = true;
        }
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        TX.pop(this);
        if (owner) {
            transaction.finish();
        }
    }

    /** The undo log shared by a required scope and the scopes that joined it. */
    static final class Transaction {
        private final List<Runnable> undo = new ArrayList<>();
        private boolean rollback;

        void log(Runnable action) {
            undo.add(action);
        }

        void finish() {
            if (rollback) {
                for (int i = undo.size() - 1; i >= 0; i--) {
                    undo.get(i).run();
                }
            }
            undo.clear();
        }
    }
}
