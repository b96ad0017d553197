/*
 * Declares the Realm accessors for a stored news item. It holds owner, city, category, title,
 * description and cover image strings, a double rating, and several long ids. Every getter is
 * matched by a setter of the same type, in the same order.
 */
package io.realm;

public interface NewsRealmProxyInterface {
    public String realmGet$owner();
    public String realmGet$city_name();
    public String realmGet$description();
    public String realmGet$title();
    public String realmGet$category_name();
    public double realmGet$ratings();
    /**
     * bus_id, catID, ads_id, cityId and id are all long, and each is set on its own.
     */
    public long realmGet$bus_id();
    public long realmGet$catID();
    public String realmGet$list_type();
    public long realmGet$ads_id();
    public long realmGet$cityId();
    public long realmGet$id();
    public String realmGet$coverImage();
    public void realmSet$owner(String value);
    public void realmSet$city_name(String value);
    public void realmSet$description(String value);
    public void realmSet$title(String value);
    public void realmSet$category_name(String value);
    public void realmSet$ratings(double value);
    public void realmSet$bus_id(long value);
    public void realmSet$catID(long value);
    public void realmSet$list_type(String value);
    public void realmSet$ads_id(long value);
    public void realmSet$cityId(long value);
    public void realmSet$id(long value);
    public void realmSet$coverImage(String value);
}
