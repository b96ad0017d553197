/*
 * Holds a city's id and name as a RealmObject with no primary key. Its accessors forward to
 * realmGet$/realmSet$, which Realm overrides when the object is managed.
 */
package com.zenneren.realm;

import io.realm.CityRealmProxyInterface;
import io.realm.RealmObject;

/**
 * A city as listed by the server for the city pickers. Only parsed, never stored.
 */
public class City extends RealmObject implements CityRealmProxyInterface {

    private long id;
    private String name;

    public City() {
    }

    public long getId() {
        return realmGet$id();
    }

    public void setId(long id) {
        realmSet$id(id);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    /**
     * Plain field reads and writes on an unmanaged instance.
     */
    @Override
    public long realmGet$id() {
        return this.id;
    }

    @Override
    public String realmGet$name() {
        return this.name;
    }

    @Override
    public void realmSet$id(long id) {
        this.id = id;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }
}
