/*
 * Stores one price entry as a Realm object keyed by a long id: a type string, a duration in days,
 * an int price, an ad-type code and a time value. Public accessors and the proxy interface's
 * realmGet$/realmSet$ methods read and write the same fields directly, with no checks.
 */
package com.zenneren.realm;

import io.realm.PriceRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Price of an ads plan for a given duration
 */
public class Price extends RealmObject implements PriceRealmProxyInterface {


    /**
     * Primary key; the no-argument constructor leaves it at 0 until setId or the one-argument
     * constructor sets it.
     */
    @PrimaryKey
    private long id;


    public Price(){}

    /**
     * Primary key constructor
     */
    public Price(long id){
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }


    /**
     * Separate from the time field; neither is derived from the other.
     */
    private int durationInDays;

    public int getDurationInDays() {
        return durationInDays;
    }

    public void setDurationInDays(int durationInDays) {
        this.durationInDays = durationInDays;
    }

    /**
     * An int, so prices are whole numbers.
     */
    private int price;

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    /**
     * Its name matches RealmConstants.ADS_TYPE, so queries can filter on it using the ADS_TYPE_*
     * codes.
     */
    private int adsType;

    public int getAdsType() {
        return adsType;
    }

    public void setAdsType(int adsType) {
        this.adsType = adsType;
    }

    private int time;

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    /**
     * Proxy accessors that read and write the fields exactly as the public accessors do.
     */
    @Override
    public int realmGet$adsType() {
        return adsType;
    }

    @Override
    public int realmGet$durationInDays() {
        return durationInDays;
    }

    @Override
    public long realmGet$id() {
        return id;
    }

    @Override
    public int realmGet$price() {
        return price;
    }

    @Override
    public int realmGet$time() {
        return time;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public void realmSet$adsType(int adsType) {
        this.adsType = adsType;
    }

    @Override
    public void realmSet$durationInDays(int durationInDays) {
        this.durationInDays = durationInDays;
    }

    @Override
    public void realmSet$id(long id) {
        this.id = id;
    }

    @Override
    public void realmSet$price(int price) {
        this.price = price;
    }

    @Override
    public void realmSet$time(int time) {
        this.time = time;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }

}
