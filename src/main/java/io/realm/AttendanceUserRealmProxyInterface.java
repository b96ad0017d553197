/*
 * Declares the Realm accessors for a stored attendance record: a user id, its own id, an event id
 * and an image string, each with a getter and a setter of the same type.
 */
package io.realm;

public interface AttendanceUserRealmProxyInterface {
    public long realmGet$user_id();
    public long realmGet$id();
    public long realmGet$event_id();
    public String realmGet$image();
    public void realmSet$user_id(long value);
    public void realmSet$id(long value);
    public void realmSet$event_id(long value);
    public void realmSet$image(String value);
}
