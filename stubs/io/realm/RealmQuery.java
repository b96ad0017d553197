// Stands in for Realm's RealmQuery (in-memory, no native core): conditions on a model's Java
// fields, all of which must hold, tested against the stored instances in storing order.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class RealmQuery<E extends RealmObject> {

    private interface Condition {
        boolean matches(Object fieldValue);
    }

    private final MemoryStore store;
    private final Class<E> clazz;
    private final List<Field> fields = new ArrayList<>();
    private final List<Condition> conditions = new ArrayList<>();

    RealmQuery(MemoryStore store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        Field field = checkedField(fieldName, String.class, value);
        return add(field, v -> value == null ? v == null : value.equals(v));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return equalToNumber(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return equalToNumber(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        Field field = checkedField(fieldName, Boolean.class, value);
        return add(field, v -> value == null ? v == null : value.equals(v));
    }

    /**
     * The field's string holds value; Case.INSENSITIVE ignores case. A null field never matches.
     */
    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        if (value == null) {
            throw new IllegalArgumentException("Non-null 'value' required.");
        }
        Field field = checkedField(fieldName, String.class, value);
        final boolean ignoreCase = casing == Case.INSENSITIVE;
        final String part = ignoreCase ? value.toLowerCase(Locale.ROOT) : value;
        return add(field, v -> v != null
                && (ignoreCase ? ((String) v).toLowerCase(Locale.ROOT) : (String) v).contains(part));
    }

    /**
     * The first match in storing order, or null.
     */
    public E findFirst() {
        for (E object : store.objects(clazz)) {
            if (matches(object)) {
                return object;
            }
        }
        return null;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(matching());
    }

    /**
     * All matches ordered by the field (nulls first when ascending); equal values keep their
     * storing order.
     */
    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        final Field field = MemoryStore.field(clazz, fieldName);
        Comparator<E> comparator = (a, b) -> MemoryStore.compare(MemoryStore.read(field, a), MemoryStore.read(field, b));
        List<E> matches = matching();
        Collections.sort(matches, sortOrder == Sort.DESCENDING ? comparator.reversed() : comparator);
        return new RealmResults<>(matches);
    }

    /**
     * The largest value of a numeric field among the matches (Long for whole numbers, Double or
     * Float otherwise), or null when nothing matches.
     */
    public Number max(String fieldName) {
        Field field = MemoryStore.field(clazz, fieldName);
        Class<?> type = MemoryStore.boxed(field.getType());
        if (!Number.class.isAssignableFrom(type)) {
            throw new IllegalArgumentException("Field '" + fieldName + "': type mismatch. Was " + type.getSimpleName() + ", expected a number.");
        }
        Number max = null;
        for (E object : matching()) {
            Number value = (Number) MemoryStore.read(field, object);
            if (value != null && (max == null || MemoryStore.compare(value, max) > 0)) {
                max = value;
            }
        }
        if (max == null || max instanceof Double || max instanceof Float) {
            return max;
        }
        return max.longValue();
    }

    private RealmQuery<E> equalToNumber(String fieldName, Number value) {
        Field field = checkedField(fieldName, Number.class, value);
        return add(field, v -> value == null ? v == null : v != null && MemoryStore.compare(value, v) == 0);
    }

    /**
     * The field, after checking that a value of the given kind can be compared with it.
     */
    private Field checkedField(String fieldName, Class<?> kind, Object value) {
        Field field = MemoryStore.field(clazz, fieldName);
        Class<?> type = MemoryStore.boxed(field.getType());
        if (!kind.isAssignableFrom(type)) {
            throw new IllegalArgumentException("Field '" + fieldName + "': type mismatch. Was " + type.getSimpleName() + ", expected " + kind.getSimpleName() + ".");
        }
        if (value == null && field.getType().isPrimitive()) {
            throw new IllegalArgumentException("Field '" + fieldName + "' does not support null values.");
        }
        return field;
    }

    private RealmQuery<E> add(Field field, Condition condition) {
        fields.add(field);
        conditions.add(condition);
        return this;
    }

    private boolean matches(E object) {
        for (int i = 0; i < conditions.size(); i++) {
            if (!conditions.get(i).matches(MemoryStore.read(fields.get(i), object))) {
                return false;
            }
        }
        return true;
    }

    private List<E> matching() {
        List<E> matches = new ArrayList<>();
        for (E object : store.objects(clazz)) {
            if (matches(object)) {
                matches.add(object);
            }
        }
        return matches;
    }
}
