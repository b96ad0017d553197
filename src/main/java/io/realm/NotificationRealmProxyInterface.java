package io.realm;

/**
 * Notification accessors. id and redirectId are primitive longs, and isUnRead is a boolean that
 * reads false when unset.
 */
public interface NotificationRealmProxyInterface {
    public long realmGet$id();
    public String realmGet$title();
    public String realmGet$message();
    public String realmGet$image();
    public String realmGet$type();
    public long realmGet$redirectId();
    public boolean realmGet$isUnRead();
    public void realmSet$id(long value);
    public void realmSet$title(String value);
    public void realmSet$message(String value);
    public void realmSet$image(String value);
    public void realmSet$type(String value);
    public void realmSet$redirectId(long value);
    public void realmSet$isUnRead(boolean value);
}
