/*
 * Declares the Realm accessors for a stored price entry: a long id, int time, price, adsType and
 * durationInDays values, and a type string. Each has a getter and a setter of the same type.
 */
package io.realm;

public interface PriceRealmProxyInterface {
    public long realmGet$id();
    public int realmGet$time();
    public int realmGet$price();
    public String realmGet$type();
    public int realmGet$adsType();
    public int realmGet$durationInDays();
    public void realmSet$id(long value);
    public void realmSet$time(int value);
    public void realmSet$price(int value);
    public void realmSet$type(String value);
    public void realmSet$adsType(int value);
    public void realmSet$durationInDays(int value);
}
