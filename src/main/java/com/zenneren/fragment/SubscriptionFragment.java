/*
 * Shows a business's ads, offer and spotlight subscription cards and routes taps on them to the
 * matching screen or purchase dialog. loadBundleExtras finds the Business from the id_key argument
 * and attaches a Realm change listener, so updateOfferDetails repaints the cards on first load and
 * again after committed changes; onDestroyView detaches it. Tapping an unsubscribed offer or
 * spotlight card opens a purchase dialog built from a cached Price row, fetching the price list
 * from the server first when no such row is cached. The open dialogs are kept in fields so
 * activity results can be forwarded to them.
 */
package com.zenneren.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenneren.R;
import com.zenneren.activity.MainActivity;
import com.zenneren.api.ApiConstants;
import com.zenneren.dialog.InfoDialogFragment;
import com.zenneren.dialog.OfferSubscriptionDialog;
import com.zenneren.dialog.SpotlightSubscriptionDialog;
import com.zenneren.realm.AdsSubscriptionData;
import com.zenneren.realm.Business;
import com.zenneren.realm.OfferSubscriptionData;
import com.zenneren.realm.Price;
import com.zenneren.realm.SpotlightSubscriptionData;
import com.zenneren.tasks.CallWebServiceTask;
import com.zenneren.tasks.OnResponseListener;
import com.zenneren.utils.AlertUtils;
import com.zenneren.utils.DateUtils;
import com.zenneren.utils.DisplayImageUtils;
import com.zenneren.utils.InternetUtils;

import io.realm.RealmChangeListener;

import org.json.JSONArray;

public class SubscriptionFragment extends BaseFragment {
    /**
     * Managed Realm object looked up from id_key; updateOfferDetails and onClick read it directly,
     * so they expect that argument to have been supplied.
     */
    private Business business;
    private LinearLayout llAdsSubData;
    private ImageView ivCoverPhoto;
    private TextView tvTitle;
    private TextView tvAdsType;
    private TextView tvStartEnd;

    /**
     * Each card has a label, a tick icon and a container whose background switches between
     * green_bg when the card is fulfilled and orange_bg when it is pending.
     */
    private TextView btnActiveAdsSub;
    private ImageView ivActiveAdsSub;
    private LinearLayout llActiveAdsSub;

    private TextView btnAddOffersSub;
    private ImageView ivOfferTick;
    private LinearLayout llOfferTick;

    private TextView btnAddSpotlightSub;
    private ImageView ivAddSpotlightSub;
    private LinearLayout llAddSpotlightSub;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_subscription;
    }

    @Override
    public void loadBundleExtras(Bundle extra) {
        super.loadBundleExtras(extra);
        // Lookup and listener registration happen only when id_key is present; the listener then
        // stays attached until onDestroyView.
        if (extra.containsKey("id_key")) {
            long businessId = extra.getLong("id_key");
            // findFirst returns a live managed object, so commits made through realm elsewhere in
            // this fragment are reflected here and notify businessChangeListener.
            business = realm.where(Business.class).equalTo("id", businessId).findFirst();
            business.addChangeListener(businessChangeListener);
        }
    }

    @Override
    protected void initObjects() {
        llAdsSubData = findViewById(R.id.llAdsSubData);
        ivCoverPhoto = findViewById(R.id.ivCoverPhoto);
        tvTitle = findViewById(R.id.tvTitle);
        tvAdsType = findViewById(R.id.tvAdsType);
        tvStartEnd = findViewById(R.id.tvStartEnd);

        btnActiveAdsSub = findViewById(R.id.btnActiveAdsSub);
        ivActiveAdsSub = findViewById(R.id.ivInfoAdsSubTick);
        llActiveAdsSub = findViewById(R.id.llActiveAdsSub);
        // Container and label of a card share this fragment as their handler, and onClick lets
        // both ids fall into the same case.
        llActiveAdsSub.setOnClickListener(this);
        btnActiveAdsSub.setOnClickListener(this);

        btnAddOffersSub = findViewById(R.id.btnAddOffersSub);
        ivOfferTick = findViewById(R.id.ivInfoOffersSubTick);
        llOfferTick = findViewById(R.id.llAddOffersSub);
        llOfferTick.setOnClickListener(this);
        btnAddOffersSub.setOnClickListener(this);

        btnAddSpotlightSub = findViewById(R.id.btnAddSpotlightSub);
        ivAddSpotlightSub = findViewById(R.id.ivInfoSpotlightSubTick);
        llAddSpotlightSub = findViewById(R.id.llAddSpotlightSub);
        llAddSpotlightSub.setOnClickListener(this);
        btnAddSpotlightSub.setOnClickListener(this);


        // The info icons only open explanatory dialogs and never change state.
        findViewById(R.id.ivInfoAdsSub).setOnClickListener(this);
        findViewById(R.id.ivInfoOffersSub).setOnClickListener(this);
        findViewById(R.id.ivInfoSpotlightSub).setOnClickListener(this);
    }

    @Override
    protected void startLoad() {
        // First paint of the cards; later repaints come from businessChangeListener and from the
        // subscribe callbacks.
        updateOfferDetails();
    }

    @Override
    public void onDestroyView() {
        // Skipped when the realm is already closed or when no business was loaded, since there is
        // then nothing to detach.
        if (!realm.isClosed() && business != null) {
            business.removeChangeListener(businessChangeListener);
        }
        super.onDestroyView();
    }

    /**
     * Repaints after committed changes to the business object, such as the subscription data set
     * in the dialog callbacks below.
     */
    private RealmChangeListener<Business> businessChangeListener = new RealmChangeListener<Business>() {
        @Override
        public void onChange(Business business) {
            updateOfferDetails();
        }
    };

    /**
     * The ads card has three outcomes: not subscribed (orange, active_ads_subscription label),
     * subscribed but incomplete (orange, complete_ads_subscription label, preview hidden), and
     * complete (green, tick, preview shown). The offer and spotlight cards turn green only when
     * subscribed with a count above zero; when the business is not subscribed to them their views
     * are left untouched.
     */
    private void updateOfferDetails() {
        if (business.isAdsSubscribe()) {
            AdsSubscriptionData adsSubscriptionData = business.getAdsSubscriptionData();
            if (adsSubscriptionData.isComplete()) {
                btnActiveAdsSub.setText(getString(R.string.modify_ads_subscription));
                ivActiveAdsSub.setVisibility(View.VISIBLE);
                llActiveAdsSub.setBackgroundResource(R.drawable.green_bg);

                llAdsSubData.setVisibility(View.VISIBLE);
                tvTitle.setText(adsSubscriptionData.getTitle());

                String image = "";
                float ratio = 0.5714F; //dimension required is 280:160
                // ads type: 3 = banner and footer, 2 = footer, 1 = banner
                if (adsSubscriptionData.getAdsType() == 3) {
                    ratio = 0.5714F;
                    tvAdsType.setText("Banner Ad & Footer Ad");
                    image = adsSubscriptionData.getImage();
                } else if (adsSubscriptionData.getAdsType() == 2) {
                    // Footer ads use a 50:10 strip, so the preview is one fifth as tall as it is
                    // wide.
                    ratio = 10f / 50f;
                    tvAdsType.setText("Footer Ad");
                    image = adsSubscriptionData.getImageFooter();
                } else if (adsSubscriptionData.getAdsType() == 1) {
                    ratio = 0.5714F;
                    tvAdsType.setText("Banner Ad");
                    image = adsSubscriptionData.getImage();
                } else {
                    // An unknown type clears the label, keeps the banner ratio and takes no image
                    // field from the data.
                    tvAdsType.setText("");
                }

                if (ratio > 0) {
                    DisplayMetrics dm = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                    // Preview width is the screen width minus two dp_10 margins, and its height
                    // follows the ratio: with a 1080 px screen and dp_10 at 30 px the width is
                    // 1020, so a banner gets round(1020 × 0.5714) = 583 px and a footer round(1020
                    // × 0.2) = 204 px.
                    int width = dm.widthPixels - (getResources().getDimensionPixelSize(R.dimen.dp_10) * 2);

                    FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) ivCoverPhoto.getLayoutParams();
                    flp.height = Math.round((width) * ratio);
                }

                // Values starting with http go through DisplayImageUtils; any other value is
                // parsed as a local URI, and null clears the image.
                if (image != null && image.startsWith("http")) {
                    DisplayImageUtils.displayCoverImage(ivCoverPhoto, image);
                } else {
                    ivCoverPhoto.setImageURI(image != null ? Uri.parse(image) : null);
                }

                // Both ends of the subscription period are formatted by DateUtils into a single
                // "From … to …" line.
                tvStartEnd.setText("From " + DateUtils.getDisplayShortDate(adsSubscriptionData.getStartTime()) + " to " + DateUtils.getDisplayShortDate(adsSubscriptionData.getEndTime()));
            } else {
                ivActiveAdsSub.setVisibility(View.INVISIBLE);
                llActiveAdsSub.setBackgroundResource(R.drawable.orange_bg);

                llAdsSubData.setVisibility(View.GONE);
                btnActiveAdsSub.setText(getString(R.string.complete_ads_subscription));
            }
        } else {
            ivActiveAdsSub.setVisibility(View.INVISIBLE);
            llActiveAdsSub.setBackgroundResource(R.drawable.orange_bg);

            llAdsSubData.setVisibility(View.GONE);
            btnActiveAdsSub.setText(getString(R.string.active_ads_subscription));
        }

        if (business.isOfferSubscribe()) {
            if (business.getOfferSubscriptionData().getTotalOffers() > 0) {
                btnAddOffersSub.setText(R.string.my_offers_subscription);
                ivOfferTick.setVisibility(View.VISIBLE);
                llOfferTick.setBackgroundResource(R.drawable.green_bg);
            } else {
                btnAddOffersSub.setText(R.string.add_offers_subscription);
                ivOfferTick.setVisibility(View.INVISIBLE);
                llOfferTick.setBackgroundResource(R.drawable.orange_bg);
            }
        }

        if (business.isSpotlightSubscribe()) {
            if (business.getSpotlightSubscriptionData().getTotalSpotlight() > 0) {
                btnAddSpotlightSub.setText(R.string.my_spotligt_subscription);
                ivAddSpotlightSub.setVisibility(View.VISIBLE);
                llAddSpotlightSub.setBackgroundResource(R.drawable.green_bg);
            } else {
                btnAddSpotlightSub.setText(R.string.add_spotlight_subscription);
                ivAddSpotlightSub.setVisibility(View.INVISIBLE);
                llAddSpotlightSub.setBackgroundResource(R.drawable.orange_bg);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The ads card always opens AdsSubscriptionFragment; the offer and spotlight cards open
        // their list screens when subscribed and a purchase dialog otherwise. Each pushed fragment
        // receives this fragment's own arguments, so it gets the same id_key.
        switch (v.getId()) {
            case R.id.llActiveAdsSub:
            case R.id.btnActiveAdsSub:
                // Navigation only happens when hosted by MainActivity, which supplies the fragment
                // stack; under any other host the tap does nothing.
                if (mActivity instanceof MainActivity) {
                    AdsSubscriptionFragment fragment = new AdsSubscriptionFragment();
                    fragment.setArguments(getArguments());
                    ((MainActivity) mActivity).getFragmentUtils().pushFragment(fragment, true, true);
                }
                break;
            case R.id.llAddOffersSub:
            case R.id.btnAddOffersSub:
                if (business.isOfferSubscribe()) {
                    if (mActivity instanceof MainActivity) {
                        OfferListFragment fragment = new OfferListFragment();
                        fragment.setArguments(getArguments());
                        ((MainActivity) mActivity).getFragmentUtils().pushFragment(fragment, true, true);
                    }
                } else {
                    showOfferSubscriptionDialog(false);
                }
                break;
            case R.id.llAddSpotlightSub:
            case R.id.btnAddSpotlightSub:
                if (business.isSpotlightSubscribe()) {
                    if (mActivity instanceof MainActivity) {
                        SpotlightMyListFragment fragment = new SpotlightMyListFragment();
                        fragment.setArguments(getArguments());
                        ((MainActivity) mActivity).getFragmentUtils().pushFragment(fragment, true, true);
                    }
                } else {
                    showSpotlightDialog(false);
                }
                break;
            case R.id.ivInfoOffersSub:
                // Each info dialog reuses the card's own label string as its text.
                new InfoDialogFragment(getString(R.string.add_offers_subscription)).show(getChildFragmentManager(), "");
                break;
            case R.id.ivInfoAdsSub:
                new InfoDialogFragment(getString(R.string.active_ads_subscription)).show(getChildFragmentManager(), "");
                break;
            case R.id.ivInfoSpotlightSub:
                new InfoDialogFragment(getString(R.string.add_spotlight_subscription)).show(getChildFragmentManager(), "");
                break;
        }
    }

    //<editor-fold desc="Dialog >>">

    private void showOfferSubscriptionDialog(boolean isRepeat) {
        // ads type 0 is the offer subscription price
        Price priceOffer = realm.where(Price.class).equalTo("adsType", 0).findFirst();
        // isRepeat marks the call made after a price fetch: if the row is still missing then, an
        // error toast is shown instead of fetching again, so the fetch runs at most once per tap.
        if (priceOffer != null) {
            // Stored in the field so onActivityResult can forward results to this dialog.
            offerSubscriptionDialog = new OfferSubscriptionDialog(mActivity, loginUser.getUserId(), business, priceOffer, new OfferSubscriptionDialog.OnOfferSubscriptionListener() {
                @Override
                public void onSubscribe(OfferSubscriptionData offerSubscriptionData) {
                    // copyToRealmOrUpdate stores the returned data as a managed object, inserting
                    // it or updating the row with the same primary key, and links it to the
                    // business in the same transaction.
                    realm.beginTransaction();
                    OfferSubscriptionData offerSubscriptionData1 = realm.copyToRealmOrUpdate(offerSubscriptionData);
                    business.setOfferSubscriptionData(offerSubscriptionData1);
                    realm.commitTransaction();

                    // Repaints immediately instead of relying only on the change listener.
                    updateOfferDetails();
                }

                @Override
                public void onCancel() {

                }
            });
            offerSubscriptionDialog.show();
        } else if (isRepeat) {
            AlertUtils.showErrorToast(mActivity, getString(R.string.e_price_details));
        } else if (InternetUtils.checkAndShowAlert(mActivity, false)) {
            mActivity.progressUtils.showProgressDialog(getString(R.string.pd_wait));
            new CallWebServiceTask(mActivity, "setting/get_pricing", null, new OnResponseListener() {
                @Override
                public void onSuccess(String data) {
                    mActivity.progressUtils.dismissProgressDialog();
                    try {
                        // The re-entry runs while the write transaction is still open, and a write
                        // transaction sees its own writes, so the freshly parsed Price row is
                        // found before the commit in finally.
                        realm.beginTransaction();
                        ApiConstants.parsePriceList(realm, new JSONArray(data));
                        showOfferSubscriptionDialog(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A parse failure goes through onError, so it ends in the same single
                        // retry with isRepeat true.
                        onError(400, null);
                    } finally {
                        if (realm != null && !realm.isClosed()) {
                            realm.commitTransaction();
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    mActivity.progressUtils.dismissProgressDialog();
                    showOfferSubscriptionDialog(true);
                }
            }).execute();
        }
    }

    /**
     * Same flow as showOfferSubscriptionDialog, using the adsType 4 price and
     * SpotlightSubscriptionDialog and linking the result through setSpotlightSubscriptionData.
     */
    private void showSpotlightDialog(boolean isRepeat) {
        // ads type 4 is the spotlight subscription price
        Price priceOffer = realm.where(Price.class).equalTo("adsType", 4).findFirst();
        if (priceOffer != null) {
            spotlightSubscriptionDialog = new SpotlightSubscriptionDialog(mActivity, loginUser.getUserId(), business, priceOffer, new SpotlightSubscriptionDialog.OnSubscriptionListener() {
                @Override
                public void onSubscribe(SpotlightSubscriptionData offerSubscriptionData) {
                    realm.beginTransaction();
                    SpotlightSubscriptionData offerSubscriptionData1 = realm.copyToRealmOrUpdate(offerSubscriptionData);
                    business.setSpotlightSubscriptionData(offerSubscriptionData1);
                    realm.commitTransaction();

                    updateOfferDetails();
                }

                @Override
                public void onCancel() {

                }
            });
            spotlightSubscriptionDialog.show();
        } else if (isRepeat) {
            AlertUtils.showErrorToast(mActivity, getString(R.string.e_price_details));
        } else if (InternetUtils.checkAndShowAlert(mActivity, false)) {
            mActivity.progressUtils.showProgressDialog(getString(R.string.pd_wait));
            new CallWebServiceTask(mActivity, "setting/get_pricing", null, new OnResponseListener() {
                @Override
                public void onSuccess(String data) {
                    mActivity.progressUtils.dismissProgressDialog();
                    try {
                        realm.beginTransaction();
                        ApiConstants.parsePriceList(realm, new JSONArray(data));
                        showSpotlightDialog(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        onError(400, null);
                    } finally {
                        if (realm != null && !realm.isClosed()) {
                            realm.commitTransaction();
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    mActivity.progressUtils.dismissProgressDialog();
                    showSpotlightDialog(true);
                }
            }).execute();
        }
    }

    //</editor-fold>

    //<editor-fold desc="onActivityResult implementation">

    private OfferSubscriptionDialog offerSubscriptionDialog;
    private SpotlightSubscriptionDialog spotlightSubscriptionDialog;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each result is offered to every stored dialog regardless of which one started the
        // request, and then passed on to the superclass.
        if (offerSubscriptionDialog != null) {
            offerSubscriptionDialog.onActivityResult(requestCode, resultCode, data);
        }

        if (spotlightSubscriptionDialog != null) {
            spotlightSubscriptionDialog.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //</editor-fold>

}
