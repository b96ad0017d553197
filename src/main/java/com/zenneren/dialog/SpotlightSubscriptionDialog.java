/*
 * Specialises the subscription offer for the spotlight ad type. The base class runs the payment
 * and the server record, and this class turns a recorded payment into a SpotlightSubscriptionData
 * and forwards every ending to its listener.
 */
package com.zenneren.dialog;

import com.zenneren.R;
import com.zenneren.activity.BaseActivity;
import com.zenneren.realm.Business;
import com.zenneren.realm.SpotlightSubscriptionData;
import com.zenneren.realm.Price;
import com.zenneren.realm.RealmConstants;

import java.util.Date;

/**
 * Offers the spotlight subscription of one business at the given price (see SubscriptionDialog); the
 * listener gets the new, unmanaged subscription to store.
 */
public class SpotlightSubscriptionDialog extends SubscriptionDialog {

    public interface OnSubscriptionListener {
        void onSubscribe(SpotlightSubscriptionData subscriptionData);

        void onCancel();
    }

    private OnSubscriptionListener listener;

    public SpotlightSubscriptionDialog(BaseActivity activity, long userId, Business business, Price price, OnSubscriptionListener listener) {
        super(activity, userId, business, price, R.string.spotlight_subscription, RealmConstants.ADS_TYPE_SPOTLIGHT);
        this.listener = listener;
    }

    @Override
    protected void onSubscribed(String transactionId, Date paymentDate) {
        // Keyed by the payment's transaction id; remaining days start at the full plan length, and
        // the status matches the "paid" sent to the server.
        SpotlightSubscriptionData subscriptionData = new SpotlightSubscriptionData(transactionId);
        subscriptionData.setDuration(price.getDurationInDays());
        subscriptionData.setAmount(price.getPrice());
        subscriptionData.setPaymentDate(paymentDate);
        subscriptionData.setPaymentStatus("paid");
        subscriptionData.setRemainingDays(price.getDurationInDays());
        subscriptionData.setActive(true);
        listener.onSubscribe(subscriptionData);
    }

    @Override
    protected void onCancel() {
        // Reached by Cancel and by each failed step of the purchase: no connection, not paid, or a
        // failed server record.
        listener.onCancel();
    }
}
