/*
 * Holds one point of a Graph's value list as a Realm object. The public getters and setters only
 * forward to the realmGet$ and realmSet$ accessors, so on a managed copy Realm's generated proxy
 * can serve them from the database.
 */
package com.zenneren.realm;

import io.realm.GraphValueRealmProxyInterface;
import io.realm.RealmObject;

/**
 * One point of a statistics graph: the day label and its count.
 */
public class GraphValue extends RealmObject implements GraphValueRealmProxyInterface {

    private String day;
    /**
     * There is no primary key, so two points with the same day and count are stored as separate
     * objects.
     */
    private long count;

    public GraphValue() {
    }

    public String getDay() {
        return realmGet$day();
    }

    public void setDay(String day) {
        realmSet$day(day);
    }

    public long getCount() {
        return realmGet$count();
    }

    public void setCount(long count) {
        realmSet$count(count);
    }

    @Override
    public long realmGet$count() {
        return this.count;
    }

    @Override
    public String realmGet$day() {
        return this.day;
    }

    @Override
    public void realmSet$count(long count) {
        this.count = count;
    }

    @Override
    public void realmSet$day(String day) {
        this.day = day;
    }
}
