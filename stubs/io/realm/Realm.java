// Stands in for Realm's Realm (in-memory, no native core): one shared in-memory store per
// process. getDefaultInstance() hands each thread one reference-counted instance, as Realm does;
// a write transaction belongs to a thread and holds off the other threads' transactions.
package io.realm;

import android.content.Context;

public class Realm {

    private static final ThreadLocal<Realm> THREAD_INSTANCE = new ThreadLocal<>();

    private final MemoryStore store = MemoryStore.get();
    private int references;
    private boolean closed;

    private Realm() {
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    public static void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
    }

    /**
     * The calling thread's open instance (counted once more), or a new one.
     */
    public static Realm getDefaultInstance() {
        Realm realm = THREAD_INSTANCE.get();
        if (realm == null) {
            realm = new Realm();
            THREAD_INSTANCE.set(realm);
        }
        realm.references++;
        return realm;
    }

    /**
     * Closes one reference; the last close on the thread closes the instance and drops a write
     * transaction that the thread left open.
     */
    public void close() {
        if (closed) {
            return;
        }
        if (--references > 0) {
            return;
        }
        closed = true;
        if (THREAD_INSTANCE.get() == this) {
            THREAD_INSTANCE.remove();
        }
        if (store.isInTransaction()) {
            store.cancelTransaction();
        }
    }

    public boolean isClosed() {
        return closed;
    }

    public void beginTransaction() {
        store.beginTransaction();
    }

    /**
     * Ends the write transaction; the change listeners of stored objects are told afterwards.
     */
    public void commitTransaction() {
        store.commitTransaction();
    }

    /**
     * Ends the write transaction. Changes already made to the stored instances stay: the
     * in-memory store keeps no copy to roll back to.
     */
    public void cancelTransaction() {
        store.cancelTransaction();
    }

    public boolean isInTransaction() {
        return store.isInTransaction();
    }

    /**
     * Runs the transaction in a write transaction of its own, which is committed, or cancelled
     * when the transaction throws.
     */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            if (isInTransaction()) {
                cancelTransaction();
            }
            throw e;
        }
        commitTransaction();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(store, clazz);
    }

    /**
     * Stores the object and the objects it links to. An object whose primary key is already
     * stored is an error.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        return store.copyToRealm(object, false);
    }

    /**
     * Stores the object and the objects it links to. Where an object with the same primary key
     * is stored, the new values are copied into that stored object, which is returned.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        return store.copyToRealm(object, true);
    }

    public void delete(Class<? extends RealmObject> clazz) {
        store.deleteClass(clazz);
    }

    public void deleteAll() {
        store.deleteAll();
    }
}
