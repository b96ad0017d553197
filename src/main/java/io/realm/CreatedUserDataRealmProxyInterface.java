/*
 * Declares the Realm accessors for a stored user summary: a name, an image string and a long user
 * id, each with its own getter and setter.
 */
package io.realm;

public interface CreatedUserDataRealmProxyInterface {
    public String realmGet$name();
    public String realmGet$userImage();
    public long realmGet$user_id();
    public void realmSet$name(String value);
    public void realmSet$userImage(String value);
    public void realmSet$user_id(long value);
}
