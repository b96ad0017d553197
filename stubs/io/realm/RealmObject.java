// Stands in for Realm's RealmObject (in-memory, no native core): base of the models. The store
// keeps the model instances themselves, so this only tracks whether an instance is stored,
// whether it was deleted, and who listens to it.
package io.realm;

import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class RealmObject {

    /**
     * Set once the instance is stored; it stays set after a delete, as a deleted object is still
     * a managed one (just no longer valid).
     */
    transient boolean managed;
    transient boolean deleted;
    private transient List<Registration> registrations;

    /**
     * False only once the object was deleted from the store; an unmanaged object is valid.
     */
    public final boolean isValid() {
        return !deleted;
    }

    /**
     * Deletes this stored object; needs a write transaction on this thread.
     */
    public final void deleteFromRealm() {
        if (!managed) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        if (deleted) {
            throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted by another thread?");
        }
        MemoryStore.get().deleteObject(this);
    }

    /**
     * The listener is told after each commit while this object is stored and valid, on the
     * thread (Looper) that added it.
     */
    public final <E extends RealmObject> void addChangeListener(RealmChangeListener<E> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        registrations().add(new Registration(listener, Looper.myLooper()));
        MemoryStore.get().watch(this);
    }

    public final <E extends RealmObject> void removeChangeListener(RealmChangeListener<E> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        for (Registration registration : registrations()) {
            if (registration.listener == listener) {
                registrations().remove(registration);
            }
        }
    }

    /**
     * Made on first use, so that an instance made without its field initialisers (a deserialised
     * copy) has one too.
     */
    synchronized List<Registration> registrations() {
        if (registrations == null) {
            registrations = new CopyOnWriteArrayList<>();
        }
        return registrations;
    }

    static final class Registration {
        final RealmChangeListener listener;
        final Looper looper;

        Registration(RealmChangeListener listener, Looper looper) {
            this.listener = listener;
            this.looper = looper;
        }
    }
}
