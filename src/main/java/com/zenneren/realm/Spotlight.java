/*
 * Realm model for one spotlight entry. It holds the entry's text and cover image, payment date and
 * status, rating, duration, active and wishlist flags, and the owning user. It also carries
 * business, category, city and owner details. Every field is a plain stored value with a matching
 * getter and setter. The only logic is in getRatings, which rounds the value when it is read and
 * leaves the stored rating at full precision.
 */
package com.zenneren.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.Locale;

public class Spotlight extends RealmObject {
    /**
     * Realm primary key, so the id must be unique among stored Spotlight rows.
     */
    @PrimaryKey
    private long id;
    private String title;
    private String description;
    private String coverImage;
    private Date paymentDate;
    private double ratings;
    /**
     * Active flag kept as an int rather than a boolean; isActive() and setActive() pass the raw
     * number through unchanged.
     */
    private int isActive;
    private int duration;
    private String paymentStauts;

    private long userId;

    private String list_type;
    private long business_id;
    private String category_name;
    private long bus_id;
    private String city_name;
    private String owner;
    private String owner_image;
    private String business_name;
    private long ads_id;
    private int isWishlist;

    /**
     * Realm needs a public no-argument constructor to create managed instances; it leaves every
     * field at its default of 0 or null.
     */
    public Spotlight() {
    }

    public long getAds_id() {
        return ads_id;
    }

    public void setAds_id(long ads_id) {
        this.ads_id = ads_id;
    }

    public String getList_type() {
        return list_type;
    }

    public void setList_type(String list_type) {
        this.list_type = list_type;
    }

    public long getBusiness_id() {
        return business_id;
    }

    public void setBusiness_id(long business_id) {
        this.business_id = business_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public long getBus_id() {
        return bus_id;
    }

    public void setBus_id(long bus_id) {
        this.bus_id = bus_id;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getOwner_image() {
        return owner_image;
    }

    public void setOwner_image(String owner_image) {
        this.owner_image = owner_image;
    }

    public String getBusiness_name() {
        return business_name;
    }

    public void setBusiness_name(String business_name) {
        this.business_name = business_name;
    }

    /**
     * Sets only the primary key; all other fields keep their defaults until their setters are
     * called.
     */
    public Spotlight(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public Date getPaymentDate() {
        return paymentDate;
    }

    public void setPaymentDate(Date paymentDate) {
        this.paymentDate = paymentDate;
    }

    /**
     * Returns the rating rounded to one decimal, not the stored value. For example, 3.46 formats
     * as "3.5" and parses back to 3.5, and 0.34 formats as ".3", which still parses to 0.3. A
     * stored 0 skips formatting and returns 0. If formatting or parsing throws, the trace is
     * printed and 0 is returned too, so callers cannot tell a failure from an unrated entry.
     */
    public double getRatings() {
        double ret=0;
        if(ratings!=0){
            try {
            // Round to one decimal place, with US symbols so that it parses back in every locale
            DecimalFormat df = new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US));
            ret = Double.parseDouble(df.format(ratings));
            }catch (Exception ae){
                ae.printStackTrace();
            }
        }
        return ret;
    }

    public void setRatings(double ratings) {
        this.ratings = ratings;
    }

    public int isActive() {
        return isActive;
    }

    public void setActive(int active) {
        isActive = active;
    }

    public String getPaymentStauts() {
        return paymentStauts;
    }

    public void setPaymentStauts(String paymentStauts) {
        this.paymentStauts = paymentStauts;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public int getIsWishlist() {
        return isWishlist;
    }

    public void setIsWishlist(int isWishlist) {
        this.isWishlist = isWishlist;
    }
}
