/*
 * Stores one entry as a Realm object keyed by a numeric id, with related ids (bus_id, cityId,
 * catID, ads_id), text fields, a list type and a rating. Each public getter and setter delegates
 * to the realmGet$ and realmSet$ accessors, and only those accessors touch the fields. New ids
 * come from getNextId, which reads the current maximum id from a Realm, and initId stores that id
 * on the object. getRatings rounds the stored rating to one decimal place before returning it.
 */
package com.zenneren.realm;

import io.realm.NewsRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class News extends RealmObject implements NewsRealmProxyInterface {

    private String city_name;
    private String category_name;
    private String owner;
    private long ads_id;

    /**
     * Reads the same catID field as getCategoryId, so the CatID and CategoryId accessor pairs are
     * interchangeable.
     */
    public long getCatID() {
        return realmGet$catID();
    }

    public void setCatID(long catID) {
        realmSet$catID(catID);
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

    public String getOwner() {
        return realmGet$owner();
    }

    public void setOwner(String owner) {
        realmSet$owner(owner);
    }

    public long getAds_id() {
        return realmGet$ads_id();
    }

    public void setAds_id(long ads_id) {
        this.realmSet$ads_id(ads_id);
    }

    public String getList_type() {
        return realmGet$list_type();
    }

    public void setList_type(String list_type) {
        realmSet$list_type(list_type);
    }

    /**
     * Backs both the CatID and CategoryId accessor pairs.
     */
    private long catID;

    public News() {
    }

    private long cityId;

    public long getCityId() {
        return realmGet$cityId();
    }

    public void setCityId(long cityId) {
        realmSet$cityId(cityId);
    }

    /**
     * Sets only the primary key, and every other field keeps its default of 0 or null.
     */
    public News(long id) {
        realmSet$id(id);
    }


    /**
     * Copies all thirteen stored values of event, id included, so the copy has the same primary
     * key as event. The rating is read through getRatings, so the copy holds the rounded value: a
     * stored 4.26 becomes 4.3.
     */
    public News(News event) {
        realmSet$id(event.getId());
        realmSet$bus_id(event.getBus_id());
        realmSet$cityId(event.getCityId());
        realmSet$ads_id(event.getAds_id());
        realmSet$list_type(event.getList_type());

        realmSet$title(event.getTitle());
        realmSet$description(event.getDescription());
        realmSet$coverImage(event.getCoverImage());

        realmSet$city_name(event.getCity_name());
        realmSet$category_name(event.getCategory_name());
        realmSet$owner(event.getOwner());

        realmSet$catID(event.getCategoryId());
        realmSet$ratings(event.getRatings());
    }

    /**
     * Assigns the next id from realm, and it must run before the object is stored. It only counts
     * News already in realm, so two objects given ids before either is saved receive the same
     * value.
     */
    public void initId(Realm realm) {
        realmSet$id(getNextId(realm));
    }

    /**
     * Returns one more than the largest News id in realm, so a maximum of 41 gives 42. When the
     * table is empty, max returns null and the result is 1.
     */
    public static long getNextId(Realm realm) {
        try {
            Number currentIdNum = realm.where(News.class).max("id");
            long nextId;
            if (currentIdNum == null) {
                nextId = 1;
            } else {
                nextId = currentIdNum.longValue() + 1;
            }
            return nextId;
        } catch (Exception e) {
            return 1;
        }
    }

    private String list_type;

    /**
     * Rounds by formatting with "#.0" and parsing the text back, so 3.46 becomes "3.5" and then
     * 3.5, and 0.46 becomes ".5" and then 0.5. Locale.US fixes '.' as the separator so that
     * parseDouble can read the text whatever the device locale is. A stored 0 returns 0 at once,
     * and any failure prints the stack trace and returns 0.
     */
    public double getRatings() {
        if (realmGet$ratings() != 0) {
            try {
                DecimalFormat df = new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US));
                return Double.parseDouble(df.format(realmGet$ratings()));
            } catch (Exception ae) {
                ae.printStackTrace();
                return 0;
            }
        }
        return 0;
    }

    public void setRatings(double ratings) {
        realmSet$ratings(ratings);
    }

    /**
     * Primary key: Realm keeps id unique among stored News, which is why new objects take their
     * ids from getNextId.
     */
    @PrimaryKey
    private long id;
    public long getId() {
        return realmGet$id();
    }

    public void setId(long id) {
        realmSet$id(id);
    }


    private String coverImage;

    public String getCoverImage() {
        return realmGet$coverImage();
    }

    public void setCoverImage(String coverImage) {
        realmSet$coverImage(coverImage);
    }

    private String title;

    public String getTitle() {
        return realmGet$title();
    }

    public void setTitle(String title) {
        realmSet$title(title);
    }

    private String description;

    public String getDescription() {
        return realmGet$description();
    }

    public void setDescription(String description) {
        realmSet$description(description);
    }

    /**
     * Writes the same catID field as setCatID.
     */
    public void setCategoryId(long catID) {
        realmSet$catID(catID);
    }

    public long getCategoryId() {
        return realmGet$catID();
    }

    /**
     * Holds the raw, unrounded rating, and only getRatings rounds it.
     */
    private double ratings;

    private long bus_id;

    public void setBus_id(long bus_id) {
        this.realmSet$bus_id(bus_id);
    }

    public long getBus_id() {
        return realmGet$bus_id();
    }

    /**
     * The realmGet$ methods below are the only code that reads fields directly, and every public
     * getter, including getCategoryId and getCatID, goes through them.
     */
    @Override
    public long realmGet$ads_id() {
        return this.ads_id;
    }

    @Override
    public long realmGet$bus_id() {
        return this.bus_id;
    }

    @Override
    public long realmGet$catID() {
        return this.catID;
    }

    @Override
    public String realmGet$category_name() {
        return this.category_name;
    }

    @Override
    public long realmGet$cityId() {
        return this.cityId;
    }

    @Override
    public String realmGet$city_name() {
        return this.city_name;
    }

    @Override
    public String realmGet$coverImage() {
        return this.coverImage;
    }

    @Override
    public String realmGet$description() {
        return this.description;
    }

    @Override
    public long realmGet$id() {
        return this.id;
    }

    @Override
    public String realmGet$list_type() {
        return this.list_type;
    }

    @Override
    public String realmGet$owner() {
        return this.owner;
    }

    @Override
    public double realmGet$ratings() {
        return this.ratings;
    }

    @Override
    public String realmGet$title() {
        return this.title;
    }

    /**
     * The realmSet$ methods are the only code that writes fields, and every public setter and
     * constructor calls them.
     */
    @Override
    public void realmSet$ads_id(long ads_id) {
        this.ads_id = ads_id;
    }

    @Override
    public void realmSet$bus_id(long bus_id) {
        this.bus_id = bus_id;
    }

    @Override
    public void realmSet$catID(long catID) {
        this.catID = catID;
    }

    @Override
    public void realmSet$category_name(String category_name) {
        this.category_name = category_name;
    }

    @Override
    public void realmSet$cityId(long cityId) {
        this.cityId = cityId;
    }

    @Override
    public void realmSet$city_name(String city_name) {
        this.city_name = city_name;
    }

    @Override
    public void realmSet$coverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    @Override
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public void realmSet$id(long id) {
        this.id = id;
    }

    @Override
    public void realmSet$list_type(String list_type) {
        this.list_type = list_type;
    }

    @Override
    public void realmSet$owner(String owner) {
        this.owner = owner;
    }

    @Override
    public void realmSet$ratings(double ratings) {
        this.ratings = ratings;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }
}
