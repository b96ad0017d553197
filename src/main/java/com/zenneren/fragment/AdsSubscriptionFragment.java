/*
 * Drives the ads screen of one business in two modes, chosen in startLoad from
 * business.isAdsSubscribe(): buying or editing. Form state lives mostly in the views: the selected
 * flags of the banner and footer labels form the ad type, the terms label's flag is acceptance,
 * and the start date is its label's text, alongside the picked photo paths and the plan index.
 * onClick dispatches every tap. Submit goes through checkAndSubmit, then either through pay,
 * recordPayment and createAdvertisement in that order, or straight to createAdvertisement.
 * startLoad reads business, so loadBundleExtras must have found it.
 */
package com.zenneren.fragment;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenneren.R;
import com.zenneren.activity.MainActivity;
import com.zenneren.api.ApiConstants;
import com.zenneren.api.Request;
import com.zenneren.dialog.InfoDialogFragment;
import com.zenneren.dialog.MyDatePickerDialog;
import com.zenneren.realm.AdsSubscriptionData;
import com.zenneren.realm.Business;
import com.zenneren.realm.Price;
import com.zenneren.realm.RealmConstants;
import com.zenneren.tasks.CallSimpleWebServiceTask;
import com.zenneren.tasks.CallWebServiceTask;
import com.zenneren.tasks.OnResponseListener;
import com.zenneren.utils.AlertUtils;
import com.zenneren.utils.DateUtils;
import com.zenneren.utils.DisplayImageUtils;
import com.zenneren.utils.ImageSelectUtils;
import com.zenneren.utils.InternetUtils;
import com.zenneren.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import payment.PaymentService;

/**
 * The ads subscription of one business (the arguments carry id_key). Without an active
 * subscription the owner picks the ad type (banner, footer or both) and a plan, and the ad is
 * paid first: a payment that does not go through shows that nothing was bought and stores
 * nothing. A paid one is recorded with business/business_payment and stored as the business's
 * active, not yet complete AdsSubscriptionData. The ad itself (photos, title, description and
 * start date) then goes to business/create_business_advertisement, which completes it. With an
 * active subscription only the ad is edited.
 */
public class AdsSubscriptionFragment extends BaseFragment {

    /**
     * Live Realm object found by id; its isAdsSubscribe flag and subscription are read again at
     * each step, so the write in recordPayment moves later steps into editing mode.
     */
    private Business business;
    /**
     * tvBannerAds, tvFooterAds and tvTermsConditions carry form state in their selected flag, and
     * tvStartDate carries the start date as display text.
     */
    private TextView tvBannerAds, tvFooterAds, tvSelectPlan, tvStartDate, tvTermsConditions;
    private View llPlan, llBannerPhoto, llFooterPhoto;
    private ImageView ivBannerPhoto, ivFooterPhoto;
    private EditText edtTitle, edtDescription;
    private Button btnSubmit;
    /**
     * Created in initObjects before any photo tap; onActivityResult forwards results to it.
     */
    private ImageSelectUtils imageSelectUtils;
    /**
     * Photos picked on this screen; null keeps the subscription's stored photo.
     */
    private String bannerImagePath, footerImagePath;
    /**
     * Plan lengths in days, from the banner and footer prices, shortest first. selectedPlanPos
     * indexes it, -1 meaning no plan chosen.
     */
    private List<Integer> durations = new ArrayList<>();
    private int selectedPlanPos = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_ads_subscription;
    }

    @Override
    public void loadBundleExtras(Bundle extra) {
        super.loadBundleExtras(extra);
        // Without id_key, business stays null.
        if (extra != null && extra.containsKey("id_key")) {
            // findFirst gives null when no stored business has that id.
            business = realm.where(Business.class).equalTo("id", extra.getLong("id_key")).findFirst();
        }
    }

    @Override
    protected void updateToolbar() {
        super.updateToolbar();
        // The toolbar title is set only when hosted by MainActivity.
        if (mActivity instanceof MainActivity) {
            ((MainActivity) mActivity).updateTitle(getStringA(R.string.ads_subscription));
            ((MainActivity) mActivity).updateToolbarOptions(null);
        }
    }

    @Override
    protected void initObjects() {
        setupUI(getContentView());
        imageSelectUtils = new ImageSelectUtils(mActivity);

        tvBannerAds = findViewById(R.id.tvBannerAds);
        tvFooterAds = findViewById(R.id.tvFooterAds);
        llPlan = findViewById(R.id.llPlan);
        tvSelectPlan = findViewById(R.id.tvSelectPlan);
        llBannerPhoto = findViewById(R.id.llBannerPhoto);
        ivBannerPhoto = findViewById(R.id.ivBannerPhoto);
        llFooterPhoto = findViewById(R.id.llFooterPhoto);
        ivFooterPhoto = findViewById(R.id.ivFooterPhoto);
        edtTitle = findViewById(R.id.edtTitle);
        edtDescription = findViewById(R.id.edtDescription);
        tvStartDate = findViewById(R.id.tvStartDate);
        tvTermsConditions = findViewById(R.id.tvTermsConditions);
        btnSubmit = findViewById(R.id.btnSubmit);

        // The fragment is the one click listener for all these views; onClick tells them apart by
        // id.
        tvBannerAds.setOnClickListener(this);
        tvFooterAds.setOnClickListener(this);
        tvSelectPlan.setOnClickListener(this);
        ivBannerPhoto.setOnClickListener(this);
        ivFooterPhoto.setOnClickListener(this);
        tvStartDate.setOnClickListener(this);
        tvTermsConditions.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        findViewById(R.id.ivInfoBannerAds).setOnClickListener(this);
        findViewById(R.id.ivInfoFooterAds).setOnClickListener(this);
        findViewById(R.id.ivInfoTermsConditions).setOnClickListener(this);
    }

    @Override
    protected void startLoad() {
        // An active subscription opens in editing mode; otherwise the Buy label is set and the
        // plans are read, with prices fetched if none are stored.
        if (business.isAdsSubscribe()) {
            updateDetails();
        } else {
            btnSubmit.setText(R.string.buy);
            loadPlans(false);
        }
        // Runs after the mode is set up so the photo rows match any ad type updateDetails
        // selected.
        updatePhotoRows();
    }

    /**
     * Shows the active subscription: its ad type is fixed, no plan is chosen, and a complete ad
     * fills the form.
     */
    private void updateDetails() {
        AdsSubscriptionData subscription = business.getAdsSubscriptionData();
        // The stored ad type is a set of flags; each label is selected when its flag is present,
        // so a type holding both flags selects both.
        tvBannerAds.setSelected((subscription.getAdsType() & RealmConstants.ADS_TYPE_BANNER) != 0);
        tvFooterAds.setSelected((subscription.getAdsType() & RealmConstants.ADS_TYPE_FOOTER) != 0);
        // The plan was paid already, so its row is hidden and checkAndSubmit asks for no plan
        // index.
        llPlan.setVisibility(View.GONE);
        btnSubmit.setText(R.string.save_ads);
        // A subscription that is paid but has no ad yet leaves the form empty.
        if (subscription.isComplete()) {
            edtTitle.setText(subscription.getTitle());
            // Puts the cursor after the loaded title.
            edtTitle.setSelection(edtTitle.length());
            edtDescription.setText(subscription.getDescription());
            tvStartDate.setText(DateUtils.getDisplayDate(subscription.getStartTime()));
            // Empty means no photo and keeps the placeholder.
            if (!StringUtils.isEmpty(subscription.getImage())) {
                DisplayImageUtils.displayCoverImage(ivBannerPhoto, subscription.getImage());
            }
            if (!StringUtils.isEmpty(subscription.getImageFooter())) {
                DisplayImageUtils.displayCoverImage(ivFooterPhoto, subscription.getImageFooter());
            }
            // Terms were accepted when the ad was made.
            tvTermsConditions.setSelected(true);
        }
    }

    private void updatePhotoRows() {
        // Each photo row shows only while its ad type is selected.
        llBannerPhoto.setVisibility(tvBannerAds.isSelected() ? View.VISIBLE : View.GONE);
        llFooterPhoto.setVisibility(tvFooterAds.isSelected() ? View.VISIBLE : View.GONE);
    }

    /**
     * 1 banner, 2 footer, 3 both, 0 none.
     */
    private int getAdsType() {
        // Each selected label adds its flag; callers test the result with & and treat 0 as no type
        // chosen.
        return (tvBannerAds.isSelected() ? RealmConstants.ADS_TYPE_BANNER : 0)
                + (tvFooterAds.isSelected() ? RealmConstants.ADS_TYPE_FOOTER : 0);
    }

    /**
     * The price of a plan: the banner's and the footer's price of that length, for the types the
     * ad has.
     */
    private long getAmount(int adsType, int duration) {
        long amount = 0;
        // Sums every stored price of that length whose own type is banner or footer and shares a
        // flag with the ad. Other price types are skipped, and two matching rows of one type both
        // count. With a 30-day banner price of 100 and a footer price of 50, an ad of both types
        // costs 150 and a banner-only ad 100.
        for (Price price : realm.where(Price.class).equalTo("durationInDays", duration).findAll()) {
            if ((price.getAdsType() == RealmConstants.ADS_TYPE_BANNER || price.getAdsType() == RealmConstants.ADS_TYPE_FOOTER)
                    && (price.getAdsType() & adsType) != 0) {
                amount += price.getPrice();
            }
        }
        return amount;
    }

    /**
     * Reads the plans from the stored prices. With none stored, the prices are fetched once from
     * setting/get_pricing and read again; still none shows the price error.
     */
    private void loadPlans(boolean isRepeat) {
        // Rebuilt from scratch on each call.
        durations.clear();
        for (Price price : realm.where(Price.class).findAll()) {
            // Collects each distinct length offered for banner or footer, whatever its price.
            if ((price.getAdsType() == RealmConstants.ADS_TYPE_BANNER || price.getAdsType() == RealmConstants.ADS_TYPE_FOOTER)
                    && !durations.contains(price.getDurationInDays())) {
                durations.add(price.getDurationInDays());
            }
        }
        // Ascending: stored lengths 90, 30, 30 give [30, 90], the order the plan dialog lists them
        // in.
        Collections.sort(durations);
        if (!durations.isEmpty()) {
            return;
        }
        // The second pass shows the error instead of fetching again, so one call fetches at most
        // once.
        if (isRepeat) {
            AlertUtils.showErrorToast(mActivity, getStringA(R.string.e_price_details));
        } else if (InternetUtils.checkAndShowAlert(mActivity, false)) {
            mActivity.progressUtils.showProgressDialog(getStringA(R.string.pd_wait));
            new CallWebServiceTask(mActivity, ApiConstants.GET_PRICING_METHOD, null, new OnResponseListener() {
                @Override
                public void onSuccess(String data) {
                    mActivity.progressUtils.dismissProgressDialog();
                    try {
                        // The parse runs inside one transaction. finally commits it even if
                        // parsing fails part-way, keeping the prices written so far, unless the
                        // Realm is closed.
                        realm.beginTransaction();
                        ApiConstants.parsePriceList(realm, new JSONArray(data));
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (realm != null && !realm.isClosed()) {
                            realm.commitTransaction();
                        }
                    }
                    loadPlans(true);
                }

                @Override
                public void onError(int errorCode, String message) {
                    mActivity.progressUtils.dismissProgressDialog();
                    // A failed fetch re-reads with isRepeat true, which shows the price error
                    // while no prices are stored.
                    loadPlans(true);
                }
            }).execute();
        }
    }

    private void updatePlanLabel() {
        // -1 shows the hint instead of a plan.
        if (selectedPlanPos < 0) {
            tvSelectPlan.setText(R.string.hint_select_plan);
        } else {
            int duration = durations.get(selectedPlanPos);
            // The price follows the current ad type, so toggling a type reprices the chosen plan
            // without changing its length.
            tvSelectPlan.setText(mActivity.getString(R.string.plan_details, duration, getAmount(getAdsType(), duration)));
        }
    }

    private void displayPlanDialog() {
        // A type must be chosen first, since every plan's price depends on it.
        if (getAdsType() == 0) {
            AlertUtils.showErrorToast(getContext(), getStringA(R.string.e_select_ads_type));
        } else if (durations.isEmpty()) {
            // With no plans yet the prices are fetched, and the list opens on a later tap.
            loadPlans(false);
        } else {
            String[] items = new String[durations.size()];
            for (int i = 0; i < items.length; i++) {
                items[i] = mActivity.getString(R.string.plan_details, durations.get(i), getAmount(getAdsType(), durations.get(i)));
            }
            // Passes the current index, -1 when no plan is chosen yet.
            AlertUtils.showSingleChoiceListAlert(getContext(), getStringA(R.string.hint_select_plan), items, selectedPlanPos,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A negative index is kept as -1, no plan chosen.
                            selectedPlanPos = which < 0 ? -1 : which;
                            updatePlanLabel();
                        }
                    });
        }
    }

    private void selectPhoto(final boolean isBanner) {
        imageSelectUtils.selectImage(new ImageSelectUtils.OnImageSelectListener() {
            @Override
            public void onSelect(Bitmap bitmap, byte[] bytes, String filePath) {
                // The bitmap is only the preview; validation and upload use the file path.
                ImageView iv = isBanner ? ivBannerPhoto : ivFooterPhoto;
                iv.setImageBitmap(bitmap);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (isBanner) {
                    bannerImagePath = filePath;
                } else {
                    footerImagePath = filePath;
                }
            }

            @Override
            public void onError() {
                AlertUtils.showErrorToast(getContext(), getStringA(R.string.e_unknown));
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (imageSelectUtils != null) {
            // Forwards results so the image picker started by selectPhoto receives the picked
            // image.
            imageSelectUtils.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBannerAds:
            case R.id.tvFooterAds:
                // The type of a paid subscription cannot change.
                if (!business.isAdsSubscribe()) {
                    // Toggles the type, then refreshes the photo rows and the plan price that
                    // depend on it.
                    v.setSelected(!v.isSelected());
                    updatePhotoRows();
                    updatePlanLabel();
                }
                break;
            case R.id.ivInfoBannerAds:
                new InfoDialogFragment(getStringA(R.string.info_banner_ads)).show(getChildFragmentManager(), "");
                break;
            case R.id.ivInfoFooterAds:
                new InfoDialogFragment(getStringA(R.string.info_footer_ads)).show(getChildFragmentManager(), "");
                break;
            case R.id.tvSelectPlan:
                displayPlanDialog();
                break;
            case R.id.ivBannerPhoto:
                selectPhoto(true);
                break;
            case R.id.ivFooterPhoto:
                selectPhoto(false);
                break;
            case R.id.tvStartDate:
                Date date = DateUtils.getDateFromDisplayDate(tvStartDate.getText().toString());
                // The last date passed is the shown start date, or now when the label holds no
                // readable date.
                new MyDatePickerDialog(getContext(), new Date().getTime(), -1, (date != null ? date : new Date()).getTime(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                Calendar c = Calendar.getInstance();
                                // clear() zeroes the time fields, so the picked day is set at
                                // midnight before it becomes display text.
                                c.clear();
                                c.set(year, monthOfYear, dayOfMonth);
                                // Stored only as display text; checkAndSubmit and
                                // createAdvertisement parse it back.
                                tvStartDate.setText(DateUtils.getDisplayDate(c.getTime()));
                            }
                        }).show();
                break;
            case R.id.tvTermsConditions:
                // Selected means the terms are accepted, which checkAndSubmit requires.
                tvTermsConditions.setSelected(!tvTermsConditions.isSelected());
                break;
            case R.id.ivInfoTermsConditions:
                // Opens the terms page as a new fragment on top of this one.
                WeblinkFragment weblinkFragment = new WeblinkFragment();
                Bundle bundle = new Bundle();
                bundle.putString("title_key", getStringA(R.string.terms_conditions));
                bundle.putString("url_key", "http://publisher.example/about-2/");
                weblinkFragment.setArguments(bundle);
                ((MainActivity) mActivity).getFragmentUtils().pushFragment(weblinkFragment, true, true);
                break;
            case R.id.btnSubmit:
                checkAndSubmit();
                break;
        }
    }

    /**
     * Checks the form in on-screen order and stops at the first error.
     */
    private void checkAndSubmit() {
        int adsType = getAdsType();
        boolean isSubscribed = business.isAdsSubscribe();
        AdsSubscriptionData subscription = isSubscribed ? business.getAdsSubscriptionData() : null;
        // A photo picked on this screen wins; otherwise, for an active subscription, the stored
        // photo counts. When buying, nothing is stored, so a picked photo is required.
        String banner = !StringUtils.isEmpty(bannerImagePath) ? bannerImagePath : (subscription != null ? subscription.getImage() : null);
        String footer = !StringUtils.isEmpty(footerImagePath) ? footerImagePath : (subscription != null ? subscription.getImageFooter() : null);
        // Null when the label holds no readable date, as before any date is picked.
        Date startDate = DateUtils.getDateFromDisplayDate(tvStartDate.getText().toString());
        // Round-trips now through the display format so today has no more precision than a start
        // date read from the label, and a start of today does not count as before it.
        Date today = DateUtils.getDateFromDisplayDate(DateUtils.getDisplayDate(new Date()));

        if (adsType == 0) {
            AlertUtils.showErrorToast(getContext(), getStringA(R.string.e_select_ads_type));
        } else if (!isSubscribed && selectedPlanPos < 0) {
            AlertUtils.showErrorToast(getContext(), getStringA(R.string.e_select_plan));
        } else if ((adsType & RealmConstants.ADS_TYPE_BANNER) != 0 && StringUtils.isEmpty(banner)) {
            AlertUtils.showErrorToast(getContext(), getStringA(R.string.e_upload_banner_photo));
        } else if ((adsType & RealmConstants.ADS_TYPE_FOOTER) != 0 && StringUtils.isEmpty(footer)) {
            AlertUtils.showErrorToast(getContext(), getStringA(R.string.e_upload_footer_photo));
        } else if (StringUtils.isEmpty(edtTitle.getText().toString())) {
            // Text errors go on the field itself and focus it, where the other checks show a
            // toast.
            edtTitle.setError(getStringA(R.string.e_required));
            edtTitle.requestFocus();
        } else if (StringUtils.isEmpty(edtDescription.getText().toString())) {
            edtDescription.setError(getStringA(R.string.e_required));
            edtDescription.requestFocus();
        } else if (startDate == null) {
            AlertUtils.showErrorToast(getContext(), getStringA(R.string.e_select_start_date_ads));
        } else if (startDate.before(today) && (subscription == null || !startDate.equals(subscription.getStartTime()))) {
            // A running ad keeps its past start date; any new start date is today or later.
            AlertUtils.showErrorToast(getContext(), getStringA(R.string.e_select_valid_start_date_ads));
        } else if (!tvTermsConditions.isSelected()) {
            AlertUtils.showErrorToast(getContext(), getStringA(R.string.e_terms_conditions));
        } else if (InternetUtils.checkAndShowAlert(getContext(), false)) {
            if (isSubscribed) {
                createAdvertisement();
            } else {
                pay(adsType);
            }
        }
    }

    private void pay(final int adsType) {
        // checkAndSubmit has checked that selectedPlanPos is not negative before this runs.
        final int duration = durations.get(selectedPlanPos);
        // Computed once so the same amount is charged, recorded and stored.
        final long amount = getAmount(adsType, duration);
        PaymentService.pay(mActivity, amount, getStringA(R.string.ads_subscription), new PaymentService.PaymentListener() {
            @Override
            public void onPaid(String transactionId) {
                recordPayment(transactionId, adsType, duration, amount);
            }

            @Override
            public void onNotPaid() {
                // Nothing is recorded or stored and the form stays filled, so Submit can be
                // pressed again.
                AlertUtils.showErrorToast(mActivity, getStringA(R.string.e_subscription_not_bought));
            }
        });
    }

    /**
     * Records the paid subscription on the server, which answers the new ad's ads_id, then stores
     * it on the business and goes on to the ad.
     */
    private void recordPayment(final String transactionId, final int adsType, final int duration, final long amount) {
        // Taken once so the server record and the stored subscription carry the same payment date.
        final Date paymentDate = new Date();
        List<Request> mRequests = new ArrayList<>();
        mRequests.add(new Request(ApiConstants.USER_ID, "" + loginUser.getUserId(), Request.TYPE.TEXT));
        mRequests.add(new Request(ApiConstants.BUSINESS_ID, "" + business.getId(), Request.TYPE.TEXT));
        mRequests.add(new Request(ApiConstants.ADS_TYPE, "" + adsType, Request.TYPE.TEXT));
        mRequests.add(new Request(ApiConstants.DURATION, "" + duration, Request.TYPE.TEXT));
        mRequests.add(new Request(ApiConstants.AMOUNT, "" + amount, Request.TYPE.TEXT));
        mRequests.add(new Request(ApiConstants.TRANSACTION_ID, transactionId, Request.TYPE.TEXT));
        mRequests.add(new Request(ApiConstants.IS_PAYMENT, "1", Request.TYPE.TEXT));
        mRequests.add(new Request(ApiConstants.PAYMENT_STATUS, "paid", Request.TYPE.TEXT));
        mRequests.add(new Request(ApiConstants.PAYMENT_DATE, DateUtils.getServerDate(paymentDate), Request.TYPE.TEXT));

        mActivity.progressUtils.showProgressDialog(getStringA(R.string.pd_wait));
        new CallWebServiceTask(mActivity, ApiConstants.BUSINESS_PAYMENT_METHOD, mRequests, new OnResponseListener() {
            @Override
            public void onSuccess(String data) {
                mActivity.progressUtils.dismissProgressDialog();
                // Stays 0 when the reply is not JSON or has no ads id, since optLong defaults to
                // 0.
                long adsId = 0;
                try {
                    adsId = new JSONObject(data).optLong(ApiConstants.ADS_ID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AdsSubscriptionData subscription = new AdsSubscriptionData(adsId);
                subscription.setBusinessId(business.getId());
                subscription.setUserId(loginUser.getUserId());
                subscription.setAdsType(adsType);
                subscription.setDuration(duration);
                subscription.setAmount(amount);
                subscription.setTransactionId(transactionId);
                subscription.setPaymentDate(paymentDate);
                subscription.setPaymentStatus("paid");
                // Remaining days start at the full plan length.
                subscription.setRemainingDays(duration);
                subscription.setActive(true);
                // copyToRealmOrUpdate returns the managed copy, and that copy is the one linked to
                // the business.
                realm.beginTransaction();
                business.setAdsSubscriptionData(realm.copyToRealmOrUpdate(subscription));
                realm.commitTransaction();

                // Switches the screen to editing mode; the new subscription is not complete, so
                // the filled form is left as it is.
                updateDetails();
                // The ad is sent right away with the form that passed checkAndSubmit, now under
                // the new subscription's ads id and transaction id.
                createAdvertisement();
            }

            @Override
            public void onError(int errorCode, String message) {
                mActivity.progressUtils.dismissProgressDialog();
                // The payment went through but nothing is stored, so the screen stays in buying
                // mode.
                AlertUtils.showErrorToast(mActivity, StringUtils.isEmpty(message) ? getStringA(R.string.e_unknown) : message);
            }
        }).execute();
    }

    /**
     * Sends the ad of the active subscription. It runs for the subscription's length from the
     * start date. Photos not picked again are sent empty and keep the stored ones.
     */
    private void createAdvertisement() {
        // Read from the business, so it is the managed subscription that the success callback
        // edits.
        final AdsSubscriptionData subscription = business.getAdsSubscriptionData();
        final String title = edtTitle.getText().toString();
        final String description = edtDescription.getText().toString();
        // checkAndSubmit has checked this is not null on both paths that reach here.
        final Date startDate = DateUtils.getDateFromDisplayDate(tvStartDate.getText().toString());
        Calendar c = Calendar.getInstance();
        c.setTime(startDate);
        // The end is the start plus the plan length, so a start of 1 March with 30 days gives 31
        // March.
        c.add(Calendar.DAY_OF_MONTH, subscription.getDuration());
        final Date endDate = c.getTime();

        List<Request> mRequests = new ArrayList<>();
        mRequests.add(new Request(ApiConstants.ADS_ID, "" + subscription.getAdsId(), Request.TYPE.TEXT));
        mRequests.add(new Request(ApiConstants.TRANSACTION_ID, subscription.getTransactionId(), Request.TYPE.TEXT));
        mRequests.add(new Request(ApiConstants.IS_PAYMENT, "1", Request.TYPE.TEXT));
        mRequests.add(new Request(ApiConstants.USER_ID, "" + loginUser.getUserId(), Request.TYPE.TEXT));
        mRequests.add(new Request(ApiConstants.BUSINESS_ID, "" + business.getId(), Request.TYPE.TEXT));
        // The city comes from the business and is also saved on the subscription on success.
        mRequests.add(new Request(ApiConstants.CITY_ID, "" + business.getCityId(), Request.TYPE.TEXT));
        mRequests.add(new Request(ApiConstants.ADS_TYPE, "" + subscription.getAdsType(), Request.TYPE.TEXT));
        mRequests.add(new Request(ApiConstants.DURATION, "" + subscription.getDuration(), Request.TYPE.TEXT));
        mRequests.add(new Request(ApiConstants.TITLE, title, Request.TYPE.TEXT));
        mRequests.add(new Request(ApiConstants.DESCRIPTION, description, Request.TYPE.TEXT));
        mRequests.add(new Request(ApiConstants.START_TIME, DateUtils.getServerDate(startDate), Request.TYPE.TEXT));
        mRequests.add(new Request(ApiConstants.END_TIME, DateUtils.getServerDate(endDate), Request.TYPE.TEXT));
        // A picked photo goes as a PATH request, that is as its file, where an unpicked one is
        // empty text.
        mRequests.add(StringUtils.isEmpty(bannerImagePath) ? new Request(ApiConstants.IMAGE, "", Request.TYPE.TEXT)
                : new Request(ApiConstants.IMAGE, bannerImagePath, Request.TYPE.PATH));
        mRequests.add(StringUtils.isEmpty(footerImagePath) ? new Request(ApiConstants.IMAGE_FOOTER, "", Request.TYPE.TEXT)
                : new Request(ApiConstants.IMAGE_FOOTER, footerImagePath, Request.TYPE.PATH));

        mActivity.progressUtils.showProgressDialog(getStringA(R.string.pd_wait));
        new CallSimpleWebServiceTask(mActivity, ApiConstants.CREATE_BUSINESS_ADVERTISEMENT_METHOD, mRequests, new OnResponseListener() {
            @Override
            public void onSuccess(String data) {
                mActivity.progressUtils.dismissProgressDialog();
                // The server's reply text is shown as the success message.
                AlertUtils.showSuccessToast(mActivity, data);
                // The stored ad keeps the photos picked here as local paths until the business is
                // fetched again; SubscriptionFragment shows both kinds.
                realm.beginTransaction();
                // Edits the managed subscription inside one transaction, so the local copy matches
                // what was sent.
                subscription.setTitle(title);
                subscription.setDescription(description);
                subscription.setCityId(business.getCityId());
                subscription.setStartTime(startDate);
                subscription.setEndTime(endDate);
                // Photos not picked again keep their stored value.
                if (!StringUtils.isEmpty(bannerImagePath)) {
                    subscription.setImage(bannerImagePath);
                }
                if (!StringUtils.isEmpty(footerImagePath)) {
                    subscription.setImageFooter(footerImagePath);
                }
                // Marks the ad complete, so updateDetails fills the form from it next time.
                subscription.setComplete(true);
                realm.commitTransaction();
                ((MainActivity) mActivity).getFragmentUtils().popFragments(1, true);
            }

            @Override
            public void onError(int errorCode, String message) {
                mActivity.progressUtils.dismissProgressDialog();
                // Nothing local changes: a just-bought subscription stays incomplete and the
                // screen stays in editing mode, so Submit resends the ad.
                AlertUtils.showErrorToast(mActivity, StringUtils.isEmpty(message) ? getStringA(R.string.e_unknown) : message);
            }
        }).execute();
    }
}
