/*
 * Host stand-in: a handle on a transaction. The outermost handle keeps a snapshot of the store and,
 * when closed after a rollback was marked through any handle, puts the store back as it was.
 */
package kd.bos.db.tx;

import java.util.Map;

import kd.bos.host.Store;

public class TXHandle implements AutoCloseable {
    private static boolean rollback;
    private final Runnable onEnd;
    private final Map<String, Map<Object, Map<String, Object>>> snapshot;

    TXHandle(Runnable onEnd) {
        this.onEnd = onEnd;
        this.snapshot = onEnd == null ? null : Store.get().snapshot();
        if (onEnd != null) {
            rollback = false;
        }
    }

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        if (onEnd != null) {
            if (rollback) {
                Store.get().restore(snapshot);
            }
            onEnd.run();
        }
    }
}
