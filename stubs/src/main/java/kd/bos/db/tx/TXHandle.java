/*
 * Stand-in for the host platform: a transaction over the in-memory store. Closed without commit, or
 * after markRollback, it puts the store back as it was when the transaction began.
 */
package kd.bos.db.tx;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;

public class TXHandle implements AutoCloseable {

    private final Map<String, List<DynamicObject>> before = DataStore.snapshot();
    private boolean committed;
    private boolean rollback;

    public void commit() {
        committed = true;
    }

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        if (!committed || rollback) {
            DataStore.restore(before);
        }
    }
}
