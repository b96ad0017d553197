/*
 * Declares the Realm accessors for a stored article, one realmGet$/realmSet$ pair per property.
 * Besides plain strings and numbers, it holds a list of related Medias objects and the location,
 * time and distance values attached to the article. Implementers must provide every pair, so a
 * property change has to touch both methods.
 */
package io.realm;

import com.zenneren.realm.Medias;

import java.util.Date;

public interface ArticleRealmProxyInterface {
    public String realmGet$url();
    public String realmGet$owner();
    public String realmGet$city();
    public String realmGet$description();
    public String realmGet$city_name();
    public String realmGet$category_name();
    public String realmGet$title();
    /**
     * isWishlist, like is_rated, is_view, is_Like and is_last below, is typed int, not boolean, so
     * callers compare numbers instead of testing a truth value.
     */
    public int realmGet$isWishlist();
    /**
     * Medias, not Media, is the element type here, so articles and businesses keep their media in
     * different model types.
     */
    public RealmList<Medias> realmGet$mediasRealmList();
    public int realmGet$is_rated();
    public int realmGet$total_ratting();
    public double realmGet$avg_ratting();
    public String realmGet$cover_image();
    public long realmGet$article_id();
    public long realmGet$bus_id();
    public int realmGet$is_view();
    public int realmGet$total_views();
    public int realmGet$total_likes();
    public int realmGet$is_Like();
    public long realmGet$user_id();
    public String realmGet$list_type();
    public int realmGet$is_last();
    /**
     * Latitude, longitude and distance are doubles. timestamp is a Date.
     */
    public double realmGet$latitude();
    public double realmGet$longitude();
    public Date realmGet$timestamp();
    public double realmGet$distance();
    public String realmGet$owner_image();
    public long realmGet$ads_id();
    /**
     * TotalRecords keeps its capitalised name, and its accessors must be called with that exact
     * spelling.
     */
    public int realmGet$TotalRecords();
    /**
     * The setters repeat the getters in the same order, with matching parameter types, including
     * the RealmList for mediasRealmList.
     */
    public void realmSet$url(String value);
    public void realmSet$owner(String value);
    public void realmSet$city(String value);
    public void realmSet$description(String value);
    public void realmSet$city_name(String value);
    public void realmSet$category_name(String value);
    public void realmSet$title(String value);
    public void realmSet$isWishlist(int value);
    public void realmSet$mediasRealmList(RealmList<Medias> value);
    public void realmSet$is_rated(int value);
    public void realmSet$total_ratting(int value);
    public void realmSet$avg_ratting(double value);
    public void realmSet$cover_image(String value);
    public void realmSet$article_id(long value);
    public void realmSet$bus_id(long value);
    public void realmSet$is_view(int value);
    public void realmSet$total_views(int value);
    public void realmSet$total_likes(int value);
    public void realmSet$is_Like(int value);
    public void realmSet$user_id(long value);
    public void realmSet$list_type(String value);
    public void realmSet$is_last(int value);
    public void realmSet$latitude(double value);
    public void realmSet$longitude(double value);
    public void realmSet$timestamp(Date value);
    public void realmSet$distance(double value);
    public void realmSet$owner_image(String value);
    public void realmSet$ads_id(long value);
    public void realmSet$TotalRecords(int value);
}
