/*
 * Declares the Realm accessors for an offer subscription's payment record. It holds a transaction
 * id and status, an amount, a payment date, a duration, the remaining days, an active flag and an
 * offer total.
 */
package io.realm;

import java.util.Date;

public interface OfferSubscriptionDataRealmProxyInterface {
    public String realmGet$transactionId();
    public String realmGet$paymentStatus();
    public int realmGet$remainingDays();
    /**
     * isActive is boolean here, and amount and totalOffers are long.
     */
    public boolean realmGet$isActive();
    public long realmGet$amount();
    public Date realmGet$paymentDate();
    public int realmGet$duration();
    public long realmGet$totalOffers();
    public void realmSet$transactionId(String value);
    public void realmSet$paymentStatus(String value);
    public void realmSet$remainingDays(int value);
    public void realmSet$isActive(boolean value);
    public void realmSet$amount(long value);
    public void realmSet$paymentDate(Date value);
    public void realmSet$duration(int value);
    public void realmSet$totalOffers(long value);
}
