/*
 * Stores one city-guide article as a Realm row: its text, owner, category, city, location, view,
 * like and rating counters, per-user int flags and a list of media. Public getters and setters
 * forward to each field's realmGet$/realmSet$ pair, and Realm's proxy subclass overrides that pair
 * for a managed object. Two accessors add logic. getAvg_ratting rounds the stored average for
 * display. getMediasRealmList fills in an empty list the first time it finds none, while hasMedias
 * checks for media without creating one.
 */
package com.zenneren.realm;

import io.realm.ArticleRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.Locale;

/**
 * An article of the city guide, keyed by article_id. Its images are Medias items.
 */
public class Article extends RealmObject implements ArticleRealmProxyInterface {

    /**
     * Primary key, so Realm allows one row per article_id. There is no public setter; the id is
     * set by the one-argument constructor or through realmSet$article_id.
     */
    @PrimaryKey
    private long article_id;
    private String url;
    private String owner;
    private String city;
    private String description;
    private String city_name;
    private String category_name;
    private String title;
    /**
     * isWishlist, is_rated, is_view and is_Like are stored as ints, not booleans. No value range
     * is enforced here.
     */
    private int isWishlist;
    /**
     * Media items are held as a RealmList link to Medias rows. The only public ways to read this
     * field are getMediasRealmList and hasMedias, and there is no public setter.
     */
    private RealmList<Medias> mediasRealmList;
    private int is_rated;
    private int total_ratting;
    /**
     * Holds the unrounded average. Only getAvg_ratting rounds it, so realmGet$avg_ratting still
     * returns, for example, 4.26.
     */
    private double avg_ratting;
    private String cover_image;
    /**
     * bus_id, user_id and ads_id are plain long ids, not Realm links.
     */
    private long bus_id;
    private int is_view;
    private int total_views;
    private int total_likes;
    private int is_Like;
    private long user_id;
    private String list_type;
    /**
     * Written by a setter only. No public getter reads it back, so it is read only through
     * realmGet$is_last.
     */
    private int is_last;
    /**
     * latitude, longitude and distance are plain doubles with public setters only. No range is
     * checked and no unit is converted.
     */
    private double latitude;
    private double longitude;
    /**
     * Stored as java.util.Date. It has a setter but no public getter.
     */
    private Date timestamp;
    private double distance;
    private String owner_image;
    private long ads_id;
    /**
     * The capitalised name is kept as is in realmGet$TotalRecords and realmSet$TotalRecords. There
     * is a setter but no public getter.
     */
    private int TotalRecords;

    /**
     * No-argument constructor that Realm needs in order to create instances itself.
     */
    public Article() {
    }

    /**
     * Sets only the primary key. Every other field keeps its default until set.
     */
    public Article(long article_id) {
        realmSet$article_id(article_id);
    }

    public void setUrl(String url) {
        realmSet$url(url);
    }

    public String getOwner() {
        return realmGet$owner();
    }

    public void setOwner(String owner) {
        realmSet$owner(owner);
    }

    public void setCity(String city) {
        realmSet$city(city);
    }

    public String getDescription() {
        return realmGet$description();
    }

    public void setDescription(String description) {
        realmSet$description(description);
    }

    public String getCity_name() {
        return realmGet$city_name();
    }

    public void setCity_name(String city_name) {
        realmSet$city_name(city_name);
    }

    public String getCategory_name() {
        return realmGet$category_name();
    }

    public void setCategory_name(String category_name) {
        realmSet$category_name(category_name);
    }

    public String getTitle() {
        return realmGet$title();
    }

    public void setTitle(String title) {
        realmSet$title(title);
    }

    public int getIsWishlist() {
        return realmGet$isWishlist();
    }

    public void setIsWishlist(int isWishlist) {
        realmSet$isWishlist(isWishlist);
    }

    public int getIs_rated() {
        return realmGet$is_rated();
    }

    public void setIs_rated(int is_rated) {
        realmSet$is_rated(is_rated);
    }

    public int getTotal_ratting() {
        return realmGet$total_ratting();
    }

    public void setTotal_ratting(int total_ratting) {
        realmSet$total_ratting(total_ratting);
    }

    /**
     * Stores the raw value. Rounding happens only when getAvg_ratting reads it back.
     */
    public void setAvg_ratting(double avg_ratting) {
        realmSet$avg_ratting(avg_ratting);
    }

    public String getCover_image() {
        return realmGet$cover_image();
    }

    public void setCover_image(String cover_image) {
        realmSet$cover_image(cover_image);
    }

    public long getArticle_id() {
        return realmGet$article_id();
    }

    public long getBus_id() {
        return realmGet$bus_id();
    }

    public void setBus_id(long bus_id) {
        realmSet$bus_id(bus_id);
    }

    public int getIs_view() {
        return realmGet$is_view();
    }

    public void setIs_view(int is_view) {
        realmSet$is_view(is_view);
    }

    public int getTotal_views() {
        return realmGet$total_views();
    }

    public void setTotal_views(int total_views) {
        realmSet$total_views(total_views);
    }

    public int getTotal_likes() {
        return realmGet$total_likes();
    }

    public void setTotal_likes(int total_likes) {
        realmSet$total_likes(total_likes);
    }

    public int getIs_Like() {
        return realmGet$is_Like();
    }

    public void setIs_Like(int is_Like) {
        realmSet$is_Like(is_Like);
    }

    public void setUser_id(long user_id) {
        realmSet$user_id(user_id);
    }

    public String getList_type() {
        return realmGet$list_type();
    }

    public void setList_type(String list_type) {
        realmSet$list_type(list_type);
    }

    public void setIs_last(int is_last) {
        realmSet$is_last(is_last);
    }

    public void setLatitude(double latitude) {
        realmSet$latitude(latitude);
    }

    public void setLongitude(double longitude) {
        realmSet$longitude(longitude);
    }

    public void setTimestamp(Date timestamp) {
        realmSet$timestamp(timestamp);
    }

    public void setDistance(double distance) {
        realmSet$distance(distance);
    }

    public String getOwner_image() {
        return realmGet$owner_image();
    }

    public void setOwner_image(String owner_image) {
        realmSet$owner_image(owner_image);
    }

    public void setAds_id(long ads_id) {
        realmSet$ads_id(ads_id);
    }

    public void setTotalRecords(int TotalRecords) {
        realmSet$TotalRecords(TotalRecords);
    }

    /**
     * The average rating rounded to one decimal place, e.g. 4.26 gives 4.3. A stored 0 returns 0,
     * and so does any formatting or parse failure.
     */
    public double getAvg_ratting() {
        // Starts at 0, so both the skipped branch and the catch block return 0.
        double rounded = 0;
        // An exact comparison with 0. Any other value is formatted, even a tiny one: 0.01 formats
        // as ".0" and parses back to 0.0.
        if (realmGet$avg_ratting() != 0) {
            try {
                // Locale.US fixes the decimal separator to a point, so Double.parseDouble can read
                // the text back. With a comma separator the parse would throw and the result would
                // fall back to 0. The pattern keeps one decimal and drops a leading zero: 0.46
                // becomes ".5", which still parses to 0.5. DecimalFormat rounds half-even by
                // default, so 4.25 gives 4.2 while 4.75 gives 4.8.
                DecimalFormat df = new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US));
                rounded = Double.parseDouble(df.format(realmGet$avg_ratting()));
            } catch (Exception ae) {
                // The failure is only printed. The caller gets 0 and cannot tell it apart from a
                // stored 0.
                ae.printStackTrace();
            }
        }
        return rounded;
    }

    /**
     * Never returns null: a missing list is replaced by an empty one that is kept, so later calls
     * share it.
     */
    public RealmList<Medias> getMediasRealmList() {
        // Realm gives a managed object a non-null list for a list field, so this branch runs on an
        // unmanaged instance. There, setting the field needs no write transaction.
        if (realmGet$mediasRealmList() == null) {
            realmSet$mediasRealmList(new RealmList<Medias>());
        }
        return realmGet$mediasRealmList();
    }

    /**
     * Reads the field directly, so asking never creates an empty list. False for a null list and
     * for an empty one.
     */
    public boolean hasMedias() {
        return realmGet$mediasRealmList() != null && realmGet$mediasRealmList().size() > 0;
    }

    /**
     * Proxy accessors. Each reads or writes its field on an unmanaged object, and Realm overrides
     * them for a managed one. The public methods above rely on this by calling these methods
     * instead of the fields.
     */
    @Override
    public long realmGet$ads_id() {
        return this.ads_id;
    }

    @Override
    public long realmGet$article_id() {
        return this.article_id;
    }

    /**
     * Returns the stored, unrounded average. Compare getAvg_ratting.
     */
    @Override
    public double realmGet$avg_ratting() {
        return this.avg_ratting;
    }

    @Override
    public long realmGet$bus_id() {
        return this.bus_id;
    }

    @Override
    public String realmGet$category_name() {
        return this.category_name;
    }

    @Override
    public String realmGet$city() {
        return this.city;
    }

    @Override
    public String realmGet$city_name() {
        return this.city_name;
    }

    @Override
    public String realmGet$cover_image() {
        return this.cover_image;
    }

    @Override
    public String realmGet$description() {
        return this.description;
    }

    @Override
    public double realmGet$distance() {
        return this.distance;
    }

    @Override
    public int realmGet$is_last() {
        return this.is_last;
    }

    @Override
    public int realmGet$is_Like() {
        return this.is_Like;
    }

    @Override
    public int realmGet$is_rated() {
        return this.is_rated;
    }

    @Override
    public int realmGet$is_view() {
        return this.is_view;
    }

    @Override
    public int realmGet$isWishlist() {
        return this.isWishlist;
    }

    @Override
    public double realmGet$latitude() {
        return this.latitude;
    }

    @Override
    public String realmGet$list_type() {
        return this.list_type;
    }

    @Override
    public double realmGet$longitude() {
        return this.longitude;
    }

    /**
     * Returns the field as it is, so it can be null here. Unlike getMediasRealmList, it never
     * creates a list.
     */
    @Override
    public RealmList<Medias> realmGet$mediasRealmList() {
        return this.mediasRealmList;
    }

    @Override
    public String realmGet$owner() {
        return this.owner;
    }

    @Override
    public String realmGet$owner_image() {
        return this.owner_image;
    }

    @Override
    public Date realmGet$timestamp() {
        return this.timestamp;
    }

    @Override
    public String realmGet$title() {
        return this.title;
    }

    @Override
    public int realmGet$total_likes() {
        return this.total_likes;
    }

    @Override
    public int realmGet$total_ratting() {
        return this.total_ratting;
    }

    @Override
    public int realmGet$total_views() {
        return this.total_views;
    }

    @Override
    public int realmGet$TotalRecords() {
        return this.TotalRecords;
    }

    @Override
    public String realmGet$url() {
        return this.url;
    }

    @Override
    public long realmGet$user_id() {
        return this.user_id;
    }

    /**
     * Plain assignment with no validation. Strings, Dates and lists are stored exactly as given.
     */
    @Override
    public void realmSet$ads_id(long ads_id) {
        this.ads_id = ads_id;
    }

    @Override
    public void realmSet$article_id(long article_id) {
        this.article_id = article_id;
    }

    @Override
    public void realmSet$avg_ratting(double avg_ratting) {
        this.avg_ratting = avg_ratting;
    }

    @Override
    public void realmSet$bus_id(long bus_id) {
        this.bus_id = bus_id;
    }

    @Override
    public void realmSet$category_name(String category_name) {
        this.category_name = category_name;
    }

    @Override
    public void realmSet$city(String city) {
        this.city = city;
    }

    @Override
    public void realmSet$city_name(String city_name) {
        this.city_name = city_name;
    }

    @Override
    public void realmSet$cover_image(String cover_image) {
        this.cover_image = cover_image;
    }

    @Override
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public void realmSet$distance(double distance) {
        this.distance = distance;
    }

    @Override
    public void realmSet$is_last(int is_last) {
        this.is_last = is_last;
    }

    @Override
    public void realmSet$is_Like(int is_Like) {
        this.is_Like = is_Like;
    }

    @Override
    public void realmSet$is_rated(int is_rated) {
        this.is_rated = is_rated;
    }

    @Override
    public void realmSet$is_view(int is_view) {
        this.is_view = is_view;
    }

    @Override
    public void realmSet$isWishlist(int isWishlist) {
        this.isWishlist = isWishlist;
    }

    @Override
    public void realmSet$latitude(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public void realmSet$list_type(String list_type) {
        this.list_type = list_type;
    }

    @Override
    public void realmSet$longitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Replaces the list reference. If null is passed here, getMediasRealmList creates a new empty
     * list on its next call.
     */
    @Override
    public void realmSet$mediasRealmList(RealmList<Medias> mediasRealmList) {
        this.mediasRealmList = mediasRealmList;
    }

    @Override
    public void realmSet$owner(String owner) {
        this.owner = owner;
    }

    @Override
    public void realmSet$owner_image(String owner_image) {
        this.owner_image = owner_image;
    }

    @Override
    public void realmSet$timestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    @Override
    public void realmSet$total_likes(int total_likes) {
        this.total_likes = total_likes;
    }

    @Override
    public void realmSet$total_ratting(int total_ratting) {
        this.total_ratting = total_ratting;
    }

    @Override
    public void realmSet$total_views(int total_views) {
        this.total_views = total_views;
    }

    @Override
    public void realmSet$TotalRecords(int TotalRecords) {
        this.TotalRecords = TotalRecords;
    }

    @Override
    public void realmSet$url(String url) {
        this.url = url;
    }

    /**
     * Plain assignment. The id is not checked against any stored user.
     */
    @Override
    public void realmSet$user_id(long user_id) {
        this.user_id = user_id;
    }
}
