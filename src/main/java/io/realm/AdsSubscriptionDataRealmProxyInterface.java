/*
 * Declares the Realm accessors for a stored ads subscription: every persisted property has a
 * realmGet$ method that returns it and a realmSet$ method that takes the same type. Any model
 * class or Realm proxy that implements the interface must supply all of them. Adding, renaming or
 * retyping a property therefore means changing both its getter and its setter here, together with
 * the implementing class.
 */
package io.realm;

import java.util.Date;

public interface AdsSubscriptionDataRealmProxyInterface {
    public String realmGet$transactionId();
    public String realmGet$paymentStatus();
    public long realmGet$amount();
    /**
     * The payment, start and end times are java.util.Date values, not numeric timestamps.
     */
    public Date realmGet$paymentDate();
    public Date realmGet$startTime();
    public Date realmGet$endTime();
    public int realmGet$duration();
    public int realmGet$remainingDays();
    public boolean realmGet$isActive();
    public boolean realmGet$isComplete();
    public int realmGet$timeInterval();
    public int realmGet$adsType();
    /**
     * The click total and the four ids after it are long, while counters such as duration and
     * remainingDays are int.
     */
    public long realmGet$totalClicks();
    public long realmGet$userId();
    public long realmGet$businessId();
    public long realmGet$cityId();
    public long realmGet$adsId();
    public String realmGet$title();
    public String realmGet$imageFooter();
    public String realmGet$image();
    public String realmGet$description();
    /**
     * The setters follow the getters in the same order, and each parameter type equals its
     * getter's return type.
     */
    public void realmSet$transactionId(String value);
    public void realmSet$paymentStatus(String value);
    public void realmSet$amount(long value);
    public void realmSet$paymentDate(Date value);
    public void realmSet$startTime(Date value);
    public void realmSet$endTime(Date value);
    public void realmSet$duration(int value);
    public void realmSet$remainingDays(int value);
    public void realmSet$isActive(boolean value);
    public void realmSet$isComplete(boolean value);
    public void realmSet$timeInterval(int value);
    public void realmSet$adsType(int value);
    public void realmSet$totalClicks(long value);
    public void realmSet$userId(long value);
    public void realmSet$businessId(long value);
    public void realmSet$cityId(long value);
    public void realmSet$adsId(long value);
    public void realmSet$title(String value);
    public void realmSet$imageFooter(String value);
    public void realmSet$image(String value);
    public void realmSet$description(String value);
}
