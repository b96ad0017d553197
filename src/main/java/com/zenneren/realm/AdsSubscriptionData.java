/*
 * Holds one ad subscription as a Realm row: its payment, its time window, its type, its click
 * count and the user, business and city ids it belongs to. Each public getter and setter forwards
 * to the matching realmGet$ or realmSet$ method. On a managed object, Realm's proxy subclass
 * overrides those methods so reads and writes reach the database. On an unmanaged instance they
 * touch the fields directly. The adsId constructor makes an unmanaged instance, and the setters
 * then fill it in before it is stored.
 */
package com.zenneren.realm;

import io.realm.AdsSubscriptionDataRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

/**
 * Subscription details of a business's ad, keyed by its ads id. adsType 1 is a banner ad, 2 a
 * footer ad and 3 both; -1 means the server gave no type.
 */
public class AdsSubscriptionData extends RealmObject implements AdsSubscriptionDataRealmProxyInterface {

    /**
     * Primary key: Realm keeps at most one row per adsId. Storing a second object with the same id
     * either replaces that row or fails, depending on which Realm copy call is used.
     */
    @PrimaryKey
    private long adsId;
    private String transactionId;
    private String paymentStatus;
    /**
     * A whole number kept as long. No unit or scale is applied anywhere in this class.
     */
    private long amount;
    /**
     * The three dates are independent values. Their order, and how they agree with duration and
     * remainingDays, are whatever the caller sets.
     */
    private Date paymentDate;
    private Date startTime;
    private Date endTime;
    private int duration;
    private int remainingDays;
    /**
     * Both flags default to false. Their public accessors are named isActive/setActive and
     * isComplete/setComplete, while the proxy methods keep the field names.
     */
    private boolean isActive;
    private boolean isComplete;
    private int timeInterval;
    /**
     * Defaults to 0. A row built from just an adsId and never given setAdsType reads 0, which is
     * neither 1, 2, 3 nor -1.
     */
    private int adsType;
    private long totalClicks;
    /**
     * userId, businessId and cityId are bare numbers, not Realm links, so storing this row neither
     * checks nor loads the related objects.
     */
    private long userId;
    private long businessId;
    private long cityId;
    private String title;
    /**
     * The two image strings are kept side by side. Neither falls back to the other here.
     */
    private String imageFooter;
    private String image;
    private String description;

    /**
     * No-argument constructor that Realm needs in order to create instances itself.
     */
    public AdsSubscriptionData() {
    }

    /**
     * Sets only the primary key. Every other field keeps its default of 0, false or null.
     */
    public AdsSubscriptionData(long adsId) {
        // Writes through realmSet$ rather than the field, as every setter does, so a managed proxy
        // records the value.
        realmSet$adsId(adsId);
    }

    public void setTransactionId(String transactionId) {
        realmSet$transactionId(transactionId);
    }

    /**
     * This setter has no public getter, and neither do setAmount, setPaymentDate,
     * setRemainingDays, setTimeInterval, setTotalClicks, setUserId, setBusinessId or setCityId.
     * Their values are read back only through the realmGet$ methods.
     */
    public void setPaymentStatus(String paymentStatus) {
        realmSet$paymentStatus(paymentStatus);
    }

    public void setAmount(long amount) {
        realmSet$amount(amount);
    }

    public void setPaymentDate(Date paymentDate) {
        realmSet$paymentDate(paymentDate);
    }

    public Date getStartTime() {
        return realmGet$startTime();
    }

    public void setStartTime(Date startTime) {
        realmSet$startTime(startTime);
    }

    public Date getEndTime() {
        return realmGet$endTime();
    }

    public void setEndTime(Date endTime) {
        realmSet$endTime(endTime);
    }

    public void setDuration(int duration) {
        realmSet$duration(duration);
    }

    public void setRemainingDays(int remainingDays) {
        realmSet$remainingDays(remainingDays);
    }

    public boolean isActive() {
        return realmGet$isActive();
    }

    public void setActive(boolean active) {
        realmSet$isActive(active);
    }

    public boolean isComplete() {
        return realmGet$isComplete();
    }

    public void setComplete(boolean complete) {
        realmSet$isComplete(complete);
    }

    public void setTimeInterval(int timeInterval) {
        realmSet$timeInterval(timeInterval);
    }

    /**
     * Returns the raw int. Nothing in this class maps it to a name.
     */
    public int getAdsType() {
        return realmGet$adsType();
    }

    public void setAdsType(int adsType) {
        realmSet$adsType(adsType);
    }

    public void setTotalClicks(long totalClicks) {
        realmSet$totalClicks(totalClicks);
    }

    public void setUserId(long userId) {
        realmSet$userId(userId);
    }

    public void setBusinessId(long businessId) {
        realmSet$businessId(businessId);
    }

    public void setCityId(long cityId) {
        realmSet$cityId(cityId);
    }

    public String getTitle() {
        return realmGet$title();
    }

    public void setTitle(String title) {
        realmSet$title(title);
    }

    public String getImageFooter() {
        return realmGet$imageFooter();
    }

    public void setImageFooter(String imageFooter) {
        realmSet$imageFooter(imageFooter);
    }

    public String getImage() {
        return realmGet$image();
    }

    public void setImage(String image) {
        realmSet$image(image);
    }

    public void setDescription(String description) {
        realmSet$description(description);
    }

    public String getDescription() {
        return realmGet$description();
    }

    public long getAdsId() {
        return realmGet$adsId();
    }

    public String getTransactionId() {
        return realmGet$transactionId();
    }

    public int getDuration() {
        return realmGet$duration();
    }

    /**
     * Proxy accessors. Each reads or writes its field on an unmanaged object, and Realm overrides
     * them for a managed one. For that reason the public methods above must call these methods and
     * not touch the fields.
     */
    @Override
    public long realmGet$adsId() {
        return this.adsId;
    }

    @Override
    public int realmGet$adsType() {
        return this.adsType;
    }

    @Override
    public long realmGet$amount() {
        return this.amount;
    }

    @Override
    public long realmGet$businessId() {
        return this.businessId;
    }

    @Override
    public long realmGet$cityId() {
        return this.cityId;
    }

    @Override
    public String realmGet$description() {
        return this.description;
    }

    @Override
    public int realmGet$duration() {
        return this.duration;
    }

    @Override
    public Date realmGet$endTime() {
        return this.endTime;
    }

    @Override
    public String realmGet$image() {
        return this.image;
    }

    @Override
    public String realmGet$imageFooter() {
        return this.imageFooter;
    }

    @Override
    public boolean realmGet$isActive() {
        return this.isActive;
    }

    @Override
    public boolean realmGet$isComplete() {
        return this.isComplete;
    }

    @Override
    public Date realmGet$paymentDate() {
        return this.paymentDate;
    }

    @Override
    public String realmGet$paymentStatus() {
        return this.paymentStatus;
    }

    @Override
    public int realmGet$remainingDays() {
        return this.remainingDays;
    }

    @Override
    public Date realmGet$startTime() {
        return this.startTime;
    }

    @Override
    public int realmGet$timeInterval() {
        return this.timeInterval;
    }

    @Override
    public String realmGet$title() {
        return this.title;
    }

    @Override
    public long realmGet$totalClicks() {
        return this.totalClicks;
    }

    @Override
    public String realmGet$transactionId() {
        return this.transactionId;
    }

    @Override
    public long realmGet$userId() {
        return this.userId;
    }

    /**
     * Plain assignment with no validation. A null String or Date is stored exactly as given.
     */
    @Override
    public void realmSet$adsId(long adsId) {
        this.adsId = adsId;
    }

    @Override
    public void realmSet$adsType(int adsType) {
        this.adsType = adsType;
    }

    @Override
    public void realmSet$amount(long amount) {
        this.amount = amount;
    }

    @Override
    public void realmSet$businessId(long businessId) {
        this.businessId = businessId;
    }

    @Override
    public void realmSet$cityId(long cityId) {
        this.cityId = cityId;
    }

    @Override
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public void realmSet$duration(int duration) {
        this.duration = duration;
    }

    @Override
    public void realmSet$endTime(Date endTime) {
        this.endTime = endTime;
    }

    @Override
    public void realmSet$image(String image) {
        this.image = image;
    }

    @Override
    public void realmSet$imageFooter(String imageFooter) {
        this.imageFooter = imageFooter;
    }

    @Override
    public void realmSet$isActive(boolean isActive) {
        this.isActive = isActive;
    }

    @Override
    public void realmSet$isComplete(boolean isComplete) {
        this.isComplete = isComplete;
    }

    @Override
    public void realmSet$paymentDate(Date paymentDate) {
        this.paymentDate = paymentDate;
    }

    @Override
    public void realmSet$paymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    @Override
    public void realmSet$remainingDays(int remainingDays) {
        this.remainingDays = remainingDays;
    }

    @Override
    public void realmSet$startTime(Date startTime) {
        this.startTime = startTime;
    }

    @Override
    public void realmSet$timeInterval(int timeInterval) {
        this.timeInterval = timeInterval;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    /**
     * A long counter. It is stored as given, and nothing here increments it.
     */
    @Override
    public void realmSet$totalClicks(long totalClicks) {
        this.totalClicks = totalClicks;
    }

    @Override
    public void realmSet$transactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    /**
     * Like businessId and cityId, this is a bare id. Setting it does not check that such a user
     * exists.
     */
    @Override
    public void realmSet$userId(long userId) {
        this.userId = userId;
    }
}
