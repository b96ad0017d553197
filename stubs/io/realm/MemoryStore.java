// Stands in for Realm's native core (in-memory, no native core): the one store of a process.
// It keeps the model instances themselves by class, in storing order, reads and writes their
// Java fields by reflection, keys them by their @PrimaryKey field, and tells change listeners
// after each commit.
package io.realm;

import android.os.Handler;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class MemoryStore {

    private static final MemoryStore INSTANCE = new MemoryStore();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    private final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();
    private final Set<RealmObject> watched = Collections.newSetFromMap(new IdentityHashMap<RealmObject, Boolean>());
    private Thread writer;

    private MemoryStore() {
    }

    static MemoryStore get() {
        return INSTANCE;
    }

    // ---- transactions ----

    /**
     * Waits while another thread writes; a second begin on the writing thread is an error.
     */
    synchronized void beginTransaction() {
        Thread current = Thread.currentThread();
        if (writer == current) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        while (writer != null) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException("Interrupted while waiting for a write transaction", e);
            }
        }
        writer = current;
    }

    void commitTransaction() {
        List<Runnable> direct = new ArrayList<>();
        synchronized (this) {
            endTransaction("commit");
            for (RealmObject object : new ArrayList<>(watched)) {
                if (object.registrations().isEmpty() || !object.managed || object.deleted) {
                    if (object.registrations().isEmpty() || object.deleted) {
                        watched.remove(object);
                    }
                    continue;
                }
                for (RealmObject.Registration registration : object.registrations()) {
                    Runnable notice = notice(object, registration);
                    if (registration.looper == null) {
                        direct.add(notice);
                    } else {
                        new Handler(registration.looper).post(notice);
                    }
                }
            }
        }
        for (Runnable notice : direct) {
            notice.run();
        }
    }

    /**
     * This only releases the write lock, so objects stored or deleted inside the transaction stay
     * that way, whereas Realm's cancelTransaction rolls every change back.
     */
    synchronized void cancelTransaction() {
        endTransaction("cancel");
    }

    synchronized boolean isInTransaction() {
        return writer == Thread.currentThread();
    }

    private void endTransaction(String what) {
        if (writer != Thread.currentThread()) {
            throw new IllegalStateException("Can't " + what + " a non-existing write transaction");
        }
        writer = null;
        notifyAll();
    }

    private void checkWrite() {
        if (writer != Thread.currentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    /**
     * Tells the listener, when it runs, if it is still added and the object still valid.
     */
    @SuppressWarnings("unchecked")
    private static Runnable notice(final RealmObject object, final RealmObject.Registration registration) {
        return () -> {
            if (object.isValid() && object.registrations().contains(registration)) {
                registration.listener.onChange(object);
            }
        };
    }

    synchronized void watch(RealmObject object) {
        watched.add(object);
    }

    // ---- reading ----

    /**
     * A copy of the stored objects of the class, in storing order.
     */
    @SuppressWarnings("unchecked")
    synchronized <E extends RealmObject> List<E> objects(Class<E> clazz) {
        List<RealmObject> table = tables.get(clazz);
        return table == null ? new ArrayList<E>() : new ArrayList<>((List<E>) (List<?>) table);
    }

    // ---- storing ----

    synchronized <E extends RealmObject> E copyToRealm(E object, boolean update) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        checkWrite();
        return store(object, update, true, new IdentityHashMap<Object, RealmObject>());
    }

    /**
     * Stores the object, or copies its values into the stored object with its primary key, after
     * storing the objects it links to (those always stored or updated by key). Returns the stored
     * instance.
     */
    @SuppressWarnings("unchecked")
    private <E extends RealmObject> E store(E object, boolean update, boolean top, Map<Object, RealmObject> done) {
        RealmObject seen = done.get(object);
        if (seen != null) {
            return (E) seen;
        }
        if (object.deleted) {
            throw new IllegalArgumentException("Only valid objects can be copied into Realm.");
        }
        Class<?> clazz = object.getClass();
        List<RealmObject> table = table(clazz);
        Field key = primaryKey(clazz);
        RealmObject existing = null;
        if (object.managed) {
            existing = object;
        } else if (key != null) {
            Object keyValue = read(key, object);
            for (RealmObject stored : table) {
                if (keyValue == null ? read(key, stored) == null : keyValue.equals(read(key, stored))) {
                    existing = stored;
                    break;
                }
            }
            if (existing != null && top && !update) {
                throw new IllegalArgumentException("Primary key value already exists: " + keyValue + " ('" + clazz.getSimpleName() + "')");
            }
        }
        RealmObject target = existing != null ? existing : object;
        done.put(object, target);
        for (Field field : fields(clazz)) {
            Object value = read(field, object);
            if (value instanceof RealmObject) {
                write(field, target, store((RealmObject) value, update, false, done));
            } else if (value instanceof RealmList) {
                RealmList<Object> list = (RealmList<Object>) value;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i) instanceof RealmObject) {
                        list.set(i, store((RealmObject) list.get(i), update, false, done));
                    }
                }
                Object current = read(field, target);
                if (current instanceof RealmList && current != list) {
                    // the stored list stays the same instance, so holders of it see the new items
                    List<Object> items = new ArrayList<>(list);
                    ((RealmList<Object>) current).clear();
                    ((RealmList<Object>) current).addAll(items);
                } else {
                    write(field, target, list);
                }
            } else if (target != object) {
                Object current = read(field, target);
                if (value == null && current instanceof RealmList) {
                    ((RealmList<?>) current).clear();
                } else {
                    write(field, target, value);
                }
            }
        }
        if (existing == null) {
            // The caller's instance itself becomes the stored one, so later edits to it show in
            // the store, while Realm's copyToRealm returns a managed copy and leaves the argument
            // unmanaged.
            table.add(object);
            object.managed = true;
        }
        return (E) target;
    }

    private List<RealmObject> table(Class<?> clazz) {
        List<RealmObject> table = tables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(clazz, table);
        }
        return table;
    }

    // ---- deleting ----

    synchronized void deleteObject(RealmObject object) {
        checkWrite();
        delete(Collections.singletonList(object));
    }

    synchronized void deleteClass(Class<? extends RealmObject> clazz) {
        checkWrite();
        delete(objects(clazz));
    }

    synchronized void deleteAll() {
        checkWrite();
        List<RealmObject> all = new ArrayList<>();
        for (List<RealmObject> table : tables.values()) {
            all.addAll(table);
        }
        delete(all);
    }

    /**
     * Removes the objects from the store and marks them deleted; links to them from the other
     * stored objects are cleared (a field becomes null, a list drops them).
     */
    @SuppressWarnings("unchecked")
    private void delete(Collection<? extends RealmObject> objects) {
        final Set<Object> gone = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
        for (RealmObject object : objects) {
            List<RealmObject> table = tables.get(object.getClass());
            for (int i = 0; table != null && i < table.size(); i++) {
                if (table.get(i) == object) {
                    table.remove(i);
                    object.deleted = true;
                    gone.add(object);
                    break;
                }
            }
        }
        if (gone.isEmpty()) {
            return;
        }
        for (List<RealmObject> table : tables.values()) {
            for (RealmObject stored : table) {
                for (Field field : fields(stored.getClass())) {
                    Object value = read(field, stored);
                    if (value instanceof RealmObject && gone.contains(value)) {
                        write(field, stored, null);
                    } else if (value instanceof RealmList) {
                        ((RealmList<Object>) value).removeIf(gone::contains);
                    }
                }
            }
        }
    }

    // ---- fields ----

    /**
     * The model's own stored fields: every non-static, non-transient field declared below
     * RealmObject.
     */
    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = FIELDS.get(clazz);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            FIELDS.put(clazz, fields);
        }
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + clazz.getSimpleName() + "'.");
    }

    static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static Class<?> boxed(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == boolean.class) {
            return Boolean.class;
        } else if (type == int.class) {
            return Integer.class;
        } else if (type == long.class) {
            return Long.class;
        } else if (type == double.class) {
            return Double.class;
        } else if (type == float.class) {
            return Float.class;
        } else if (type == short.class) {
            return Short.class;
        } else if (type == byte.class) {
            return Byte.class;
        }
        return Character.class;
    }

    /**
     * Orders two field values: null first, numbers by value, then strings, booleans (false
     * first) and dates.
     */
    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            Number x = (Number) a;
            Number y = (Number) b;
            if (isWhole(x) && isWhole(y)) {
                return Long.compare(x.longValue(), y.longValue());
            }
            return Double.compare(x.doubleValue(), y.doubleValue());
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        return ((Comparable<Object>) a).compareTo(b);
    }

    private static boolean isWhole(Number n) {
        return n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte;
    }
}
