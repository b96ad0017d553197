/*
 * Declares realmGet$/realmSet$ accessor pairs for eight subscription fields, each getter's return
 * type matching its setter's parameter.
 */
package io.realm;

import java.util.Date;

public interface SpotlightSubscriptionDataRealmProxyInterface {
    long realmGet$amount();
    int realmGet$duration();
    boolean realmGet$isActive();
    /**
     * Date and String accessors can carry null, unlike the primitive long, int and boolean ones.
     */
    Date realmGet$paymentDate();
    String realmGet$paymentStatus();
    int realmGet$remainingDays();
    long realmGet$totalSpotlight();
    String realmGet$transactionId();
    void realmSet$amount(long value);
    void realmSet$duration(int value);
    void realmSet$isActive(boolean value);
    void realmSet$paymentDate(Date value);
    void realmSet$paymentStatus(String value);
    void realmSet$remainingDays(int value);
    void realmSet$totalSpotlight(long value);
    void realmSet$transactionId(String value);
}
