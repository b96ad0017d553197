// Stands in for Realm's RealmChangeListener (in-memory, no native core): told after a commit.
package io.realm;

public interface RealmChangeListener<T> {

    void onChange(T element);
}
