/*
 * Declares the Realm accessors for a stored review: a long id, name, image and comment strings, a
 * Date, and a rating.
 */
package io.realm;

import java.util.Date;

public interface ReviewRealmProxyInterface {
    public long realmGet$id();
    public String realmGet$name();
    public String realmGet$image();
    public String realmGet$comment();
    /**
     * The rating is a float, unlike the double ratings in the other models.
     */
    public float realmGet$rating();
    public Date realmGet$datetime();
    public void realmSet$id(long value);
    public void realmSet$name(String value);
    public void realmSet$image(String value);
    public void realmSet$comment(String value);
    public void realmSet$rating(float value);
    public void realmSet$datetime(Date value);
}
