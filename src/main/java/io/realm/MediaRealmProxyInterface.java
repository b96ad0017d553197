/*
 * Declares the Realm accessors for a stored media item: a file path, a thumbnail string, a long id
 * and a type string.
 */
package io.realm;

public interface MediaRealmProxyInterface {
    public String realmGet$filePath();
    public String realmGet$thumb();
    public long realmGet$id();
    public String realmGet$type();
    public void realmSet$filePath(String value);
    public void realmSet$thumb(String value);
    public void realmSet$id(long value);
    public void realmSet$type(String value);
}
