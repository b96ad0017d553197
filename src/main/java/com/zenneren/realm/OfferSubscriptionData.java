/*
 * Stores one subscription purchase as a Realm object keyed by its transaction id string. It holds
 * the duration, amount, payment date and status, remaining days, an active flag and an offer
 * count. Public accessors and the proxy interface's realmGet$/realmSet$ methods read and write the
 * same fields directly; no field is computed from another.
 */
package com.zenneren.realm;

import io.realm.OfferSubscriptionDataRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

/**
 * Subscription details object class for user premium offers
 */
public class OfferSubscriptionData extends RealmObject implements OfferSubscriptionDataRealmProxyInterface {

    /**
     * Primary key, set through the one-argument constructor or setTransactionId; it is a String,
     * unlike the long keys of the other classes.
     */
    @PrimaryKey
    private String transactionId;

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    private int duration;

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * A long, so the amount holds whole units only.
     */
    private long amount;

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    private Date paymentDate;

    public Date getPaymentDate() {
        return paymentDate;
    }

    public void setPaymentDate(Date paymentDate) {
        this.paymentDate = paymentDate;
    }

    private String paymentStatus;

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    /**
     * Stored as given; it is not computed from paymentDate and duration in this class.
     */
    private int remainingDays;

    public int getRemainingDays() {
        return remainingDays;
    }

    public void setRemainingDays(int remainingDays) {
        this.remainingDays = remainingDays;
    }

    /**
     * A real boolean here, unlike the int flags in Offer.
     */
    private boolean isActive;

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    /**
     * No-argument constructor required by Realm; transactionId stays null until set.
     */
    public OfferSubscriptionData(){}

    public OfferSubscriptionData(String transactionId){
        this.transactionId = transactionId;
    }

    private long totalOffers;

    public long getTotalOffers() {
        return totalOffers;
    }

    public void setTotalOffers(long totalOffers) {
        this.totalOffers = totalOffers;
    }

    /**
     * These proxy accessors mirror the public ones field for field, so both paths see the same
     * values.
     */
    @Override
    public long realmGet$amount() {
        return amount;
    }

    @Override
    public int realmGet$duration() {
        return duration;
    }

    @Override
    public boolean realmGet$isActive() {
        return isActive;
    }

    @Override
    public Date realmGet$paymentDate() {
        return paymentDate;
    }

    @Override
    public String realmGet$paymentStatus() {
        return paymentStatus;
    }

    @Override
    public int realmGet$remainingDays() {
        return remainingDays;
    }

    @Override
    public long realmGet$totalOffers() {
        return totalOffers;
    }

    @Override
    public String realmGet$transactionId() {
        return transactionId;
    }

    @Override
    public void realmSet$amount(long amount) {
        this.amount = amount;
    }

    @Override
    public void realmSet$duration(int duration) {
        this.duration = duration;
    }

    @Override
    public void realmSet$isActive(boolean isActive) {
        this.isActive = isActive;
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
    public void realmSet$totalOffers(long totalOffers) {
        this.totalOffers = totalOffers;
    }

    @Override
    public void realmSet$transactionId(String transactionId) {
        this.transactionId = transactionId;
    }
}
