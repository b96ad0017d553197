/*
 * Realm model for one spotlight subscription payment, keyed by its transaction id. It holds the
 * duration, payment date, amount, payment status, remaining days, an active flag and a total
 * spotlight count. It has no logic, and each field is read and written through a matching getter
 * and setter. Any relation between duration, payment date and remaining days is kept by whatever
 * code fills the object in.
 */
package com.zenneren.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class SpotlightSubscriptionData extends RealmObject {
    /**
     * The transaction id is the Realm primary key, so each stored row has a distinct one.
     */
    @PrimaryKey
    private String transactionId;
    private int duration;
    private Date paymentDate;
    private long amount;
    private String paymentStatus;
    private int remainingDays;
    /**
     * A real boolean here, unlike the int active flag in Spotlight.
     */
    private boolean isActive;
    private long totalSpotlight;

    public SpotlightSubscriptionData() {
    }

    public SpotlightSubscriptionData(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public Date getPaymentDate() {
        return paymentDate;
    }

    public void setPaymentDate(Date paymentDate) {
        this.paymentDate = paymentDate;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public int getRemainingDays() {
        return remainingDays;
    }

    public void setRemainingDays(int remainingDays) {
        this.remainingDays = remainingDays;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public long getTotalSpotlight() {
        return totalSpotlight;
    }

    public void setTotalSpotlight(long totalSpotlight) {
        this.totalSpotlight = totalSpotlight;
    }
}
