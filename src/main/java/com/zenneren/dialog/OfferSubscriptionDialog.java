/*
 * Turns a payment completed in SubscriptionDialog into an OfferSubscriptionData and hands it to
 * the caller's listener, or passes a cancel on to it. The superclass gets the offer subscription
 * title and the offer ads type.
 */
package com.zenneren.dialog;

import com.zenneren.R;
import com.zenneren.activity.BaseActivity;
import com.zenneren.realm.Business;
import com.zenneren.realm.OfferSubscriptionData;
import com.zenneren.realm.Price;
import com.zenneren.realm.RealmConstants;

import java.util.Date;

/**
 * Offers the offer subscription of one business at the given price (see SubscriptionDialog); the
 * listener gets the new, unmanaged subscription to store.
 */
public class OfferSubscriptionDialog extends SubscriptionDialog {

    public interface OnOfferSubscriptionListener {
        void onSubscribe(OfferSubscriptionData subscriptionData);

        void onCancel();
    }

    private OnOfferSubscriptionListener listener;

    public OfferSubscriptionDialog(BaseActivity activity, long userId, Business business, Price price, OnOfferSubscriptionListener listener) {
        super(activity, userId, business, price, R.string.offer_subscription, RealmConstants.ADS_TYPE_OFFER);
        this.listener = listener;
    }

    @Override
    protected void onSubscribed(String transactionId, Date paymentDate) {
        // The record is keyed by the transaction id. Remaining days start at the full duration, so
        // a 30-day price gives 30 of 30, and the record starts active and marked paid.
        OfferSubscriptionData subscriptionData = new OfferSubscriptionData(transactionId);
        subscriptionData.setDuration(price.getDurationInDays());
        subscriptionData.setAmount(price.getPrice());
        subscriptionData.setPaymentDate(paymentDate);
        subscriptionData.setPaymentStatus("paid");
        subscriptionData.setRemainingDays(price.getDurationInDays());
        subscriptionData.setActive(true);
        // listener is called without a null check here and in onCancel, so the constructor must
        // receive a non-null one.
        listener.onSubscribe(subscriptionData);
    }

    @Override
    protected void onCancel() {
        listener.onCancel();
    }
}
