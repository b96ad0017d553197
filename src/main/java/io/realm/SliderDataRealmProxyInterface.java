/*
 * Declares the Realm accessors for a slider entry: a long id plus type and imageUrl strings.
 */
package io.realm;

public interface SliderDataRealmProxyInterface {
    public long realmGet$id();
    public String realmGet$type();
    public String realmGet$imageUrl();
    public void realmSet$id(long value);
    public void realmSet$type(String value);
    public void realmSet$imageUrl(String value);
}
