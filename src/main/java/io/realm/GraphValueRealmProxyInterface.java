/*
 * Declares the Realm accessors for one graph point: a day string and a long count.
 */
package io.realm;

public interface GraphValueRealmProxyInterface {
    public String realmGet$day();
    public long realmGet$count();
    public void realmSet$day(String value);
    public void realmSet$count(long value);
}
