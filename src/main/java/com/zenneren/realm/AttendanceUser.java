/*
 * Stores one attendance record as a Realm row, keyed by its own id and linked to a user and an
 * event only by number. The public accessors forward to realmGet$/realmSet$, which Realm overrides
 * for a managed object.
 */
package com.zenneren.realm;

import io.realm.AttendanceUserRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One attendee of an event: the user's id and image, and the event attended.
 */
public class AttendanceUser extends RealmObject implements AttendanceUserRealmProxyInterface {

    /**
     * The key is the record id, not user_id, so one user can have rows for several events.
     */
    @PrimaryKey
    private long id;
    private long user_id;
    private long event_id;
    private String image;

    /**
     * No-argument constructor that Realm needs in order to create instances itself.
     */
    public AttendanceUser() {
    }

    /**
     * Sets only the primary key. user_id, event_id and image keep their defaults until set.
     */
    public AttendanceUser(long id) {
        realmSet$id(id);
    }

    public long getUser_id() {
        return realmGet$user_id();
    }

    public void setUser_id(long user_id) {
        realmSet$user_id(user_id);
    }

    /**
     * Has a setter but no public getter. The value is read back only through realmGet$event_id.
     */
    public void setEvent_id(long event_id) {
        realmSet$event_id(event_id);
    }

    public String getImage() {
        return realmGet$image();
    }

    public void setImage(String image) {
        realmSet$image(image);
    }

    /**
     * Proxy accessors. Each reads or writes its field on an unmanaged object, and Realm overrides
     * them for a managed one.
     */
    @Override
    public long realmGet$event_id() {
        return this.event_id;
    }

    @Override
    public long realmGet$id() {
        return this.id;
    }

    @Override
    public String realmGet$image() {
        return this.image;
    }

    @Override
    public long realmGet$user_id() {
        return this.user_id;
    }

    @Override
    public void realmSet$event_id(long event_id) {
        this.event_id = event_id;
    }

    @Override
    public void realmSet$id(long id) {
        this.id = id;
    }

    @Override
    public void realmSet$image(String image) {
        this.image = image;
    }

    @Override
    public void realmSet$user_id(long user_id) {
        this.user_id = user_id;
    }
}
