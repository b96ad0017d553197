/*
 * Declares the Realm accessors for a stored spotlight listing. It holds title, description, owner,
 * city and category strings, payment details, a rating, and several long ids. Each property has a
 * realmGet$ method and a realmSet$ method of the same type, and implementers must provide all of
 * them.
 */
package io.realm;

import java.util.Date;

public interface SpotlightRealmProxyInterface {
    public long realmGet$ads_id();
    public String realmGet$business_name();
    public long realmGet$userId();
    public String realmGet$city_name();
    public String realmGet$category_name();
    public Date realmGet$paymentDate();
    public int realmGet$isWishlist();
    public String realmGet$coverImage();
    public long realmGet$id();
    /**
     * business_id and bus_id are distinct long properties alongside ads_id, userId and id.
     */
    public long realmGet$business_id();
    public String realmGet$list_type();
    public double realmGet$ratings();
    public long realmGet$bus_id();
    public String realmGet$title();
    public String realmGet$owner_image();
    public int realmGet$duration();
    /**
     * The payment status accessors use the name paymentStauts, and callers must use that spelling.
     */
    public String realmGet$paymentStauts();
    /**
     * isActive and isWishlist are int, not boolean.
     */
    public int realmGet$isActive();
    public String realmGet$owner();
    public String realmGet$description();
    /**
     * The setters mirror the getters in the same order.
     */
    public void realmSet$ads_id(long value);
    public void realmSet$business_name(String value);
    public void realmSet$userId(long value);
    public void realmSet$city_name(String value);
    public void realmSet$category_name(String value);
    public void realmSet$paymentDate(Date value);
    public void realmSet$isWishlist(int value);
    public void realmSet$coverImage(String value);
    public void realmSet$id(long value);
    public void realmSet$business_id(long value);
    public void realmSet$list_type(String value);
    public void realmSet$ratings(double value);
    public void realmSet$bus_id(long value);
    public void realmSet$title(String value);
    public void realmSet$owner_image(String value);
    public void realmSet$duration(int value);
    public void realmSet$paymentStauts(String value);
    public void realmSet$isActive(int value);
    public void realmSet$owner(String value);
    public void realmSet$description(String value);
}
