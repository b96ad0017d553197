/*
 * Declares the Realm accessors for a stored comment: the long user and comment ids, the
 * commenter's name and image strings, the comment text and a double rating. Each getter has a
 * setter of the same type.
 */
package io.realm;

public interface CommentRealmProxyInterface {
    public long realmGet$userId();
    public String realmGet$name();
    public long realmGet$commentId();
    public String realmGet$comment();
    public double realmGet$ratings();
    public String realmGet$image();
    public void realmSet$userId(long value);
    public void realmSet$name(String value);
    public void realmSet$commentId(long value);
    public void realmSet$comment(String value);
    public void realmSet$ratings(double value);
    public void realmSet$image(String value);
}
