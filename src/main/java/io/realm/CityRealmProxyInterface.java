/*
 * Declares the Realm accessor pairs for a stored city's long id and its name.
 */
package io.realm;

public interface CityRealmProxyInterface {
    public long realmGet$id();
    public String realmGet$name();
    public void realmSet$id(long value);
    public void realmSet$name(String value);
}
