/*
 * Holds one subscription offer as an AlertDialog and runs the purchase behind its Buy button: a
 * connection check, payment through the payment service, then the payment record on the server.
 * Each step hands on to the next only on success, and a failure at any step, like Cancel, ends in
 * the subclass's onCancel. Subclasses supply the two endings and read price to build their result.
 */
package com.zenneren.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.zenneren.R;
import com.zenneren.activity.BaseActivity;
import com.zenneren.api.ApiConstants;
import com.zenneren.api.Request;
import com.zenneren.realm.Business;
import com.zenneren.realm.Price;
import com.zenneren.realm.RealmConstants;
import com.zenneren.tasks.CallWebServiceTask;
import com.zenneren.tasks.OnResponseListener;
import com.zenneren.utils.AlertUtils;
import com.zenneren.utils.DateUtils;
import com.zenneren.utils.InternetUtils;
import com.zenneren.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import payment.PaymentService;

/**
 * Offers a subscription of one business at the given price. Buying pays through the payment
 * service; a payment that did not go through shows that nothing was bought and changes nothing. A
 * paid one is recorded with business/business_payment, and the subclass then hands the new,
 * unmanaged subscription on to store.
 */
abstract class SubscriptionDialog {

    private BaseActivity activity;
    private long userId;
    private Business business;
    /**
     * Protected so subclasses build their result from the same plan length and amount that was
     * paid and recorded.
     */
    protected Price price;
    private int titleId;
    private int adsType;
    private AlertDialog dialog;

    SubscriptionDialog(BaseActivity activity, long userId, Business business, Price price, int titleId, int adsType) {
        this.activity = activity;
        this.userId = userId;
        this.business = business;
        this.price = price;
        this.titleId = titleId;
        this.adsType = adsType;

        // The message gets the plan length in days and the price, in that order, from the format
        // resource.
        dialog = new AlertDialog.Builder(activity, R.style.DialogTheme)
                .setTitle(titleId)
                .setMessage(activity.getString(R.string.subscription_price_details, price.getDurationInDays(), price.getPrice()))
                .setPositiveButton(R.string.buy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Buy starts the purchase; the dialog closes as any AlertDialog button
                        // makes it do.
                        buy();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        onCancel();
                    }
                })
                .create();
    }

    /**
     * The payment was recorded: hand on the new subscription.
     */
    protected abstract void onSubscribed(String transactionId, Date paymentDate);

    protected abstract void onCancel();

    public void show() {
        // Styling runs after show(), once the dialog's buttons exist.
        dialog.show();
        AlertUtils.changeDefaultColor(dialog);
    }

    /**
     * The payment service answers through its listener, so no activity result belongs to this
     * dialog; every request code is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void buy() {
        // Without a connection the offer ends as a cancel before any payment starts.
        if (!InternetUtils.checkAndShowAlert(activity, false)) {
            onCancel();
            return;
        }
        // The amount charged is the plan's price, and the dialog title serves as the payment
        // description.
        PaymentService.pay(activity, price.getPrice(), activity.getString(titleId), new PaymentService.PaymentListener() {
            @Override
            public void onPaid(String transactionId) {
                // Only a completed payment is recorded on the server, and the subscription is
                // handed on only after that record succeeds.
                recordPayment(transactionId);
            }

            @Override
            public void onNotPaid() {
                AlertUtils.showErrorToast(activity, activity.getString(R.string.e_subscription_not_bought));
                onCancel();
            }
        });
    }

    private void recordPayment(final String transactionId) {
        // Taken once so the date sent to the server and the one given to onSubscribed are the
        // same.
        final Date paymentDate = new Date();
        List<Request> mRequests = new ArrayList<>();
        // All fields go as text, with numbers turned into strings by concatenation.
        mRequests.add(new Request(ApiConstants.USER_ID, "" + userId, Request.TYPE.TEXT));
        mRequests.add(new Request(ApiConstants.BUSINESS_ID, "" + business.getId(), Request.TYPE.TEXT));
        mRequests.add(new Request(ApiConstants.ADS_TYPE, "" + adsType, Request.TYPE.TEXT));
        mRequests.add(new Request(ApiConstants.DURATION, "" + price.getDurationInDays(), Request.TYPE.TEXT));
        mRequests.add(new Request(ApiConstants.AMOUNT, "" + price.getPrice(), Request.TYPE.TEXT));
        mRequests.add(new Request(ApiConstants.TRANSACTION_ID, transactionId, Request.TYPE.TEXT));
        mRequests.add(new Request(ApiConstants.IS_PAYMENT, "1", Request.TYPE.TEXT));
        mRequests.add(new Request(ApiConstants.PAYMENT_STATUS, "paid", Request.TYPE.TEXT));
        mRequests.add(new Request(ApiConstants.PAYMENT_DATE, DateUtils.getServerDate(paymentDate), Request.TYPE.TEXT));

        // Shown before the call and dismissed in both callbacks.
        activity.progressUtils.showProgressDialog(activity.getString(R.string.pd_wait));
        new CallWebServiceTask(activity, ApiConstants.BUSINESS_PAYMENT_METHOD, mRequests, new OnResponseListener() {
            @Override
            public void onSuccess(String data) {
                activity.progressUtils.dismissProgressDialog();
                onSubscribed(transactionId, paymentDate);
            }

            @Override
            public void onError(int errorCode, String message) {
                activity.progressUtils.dismissProgressDialog();
                // The server's message if it sent one, otherwise a generic error.
                AlertUtils.showErrorToast(activity, StringUtils.isEmpty(message) ? activity.getString(R.string.e_unknown) : message);
                // The listener hears a cancel and gets no subscription, even though the payment
                // itself went through.
                onCancel();
            }
        }).execute();
    }
}
