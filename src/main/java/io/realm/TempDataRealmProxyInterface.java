/*
 * Declares accessor pairs for a boxed, nullable Integer id and a String title.
 */
package io.realm;

public interface TempDataRealmProxyInterface {
    Integer realmGet$id();
    String realmGet$title();
    void realmSet$id(Integer value);
    void realmSet$title(String value);
}
