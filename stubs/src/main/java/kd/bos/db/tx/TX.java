/*
 * Stand-in for the host platform: starts a transaction over the in-memory store.
 */
package kd.bos.db.tx;

public class TX {

    public static TXHandle required() {
        return new TXHandle();
    }
}
