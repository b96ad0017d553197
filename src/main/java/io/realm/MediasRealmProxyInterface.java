/*
 * Declares the Realm accessors for a media entry keyed by a long media_id, with type, thumb and
 * filePath strings. It is the element type of the article media list.
 */
package io.realm;

public interface MediasRealmProxyInterface {
    public long realmGet$media_id();
    public String realmGet$type();
    public String realmGet$thumb();
    public String realmGet$filePath();
    public void realmSet$media_id(long value);
    public void realmSet$type(String value);
    public void realmSet$thumb(String value);
    public void realmSet$filePath(String value);
}
