/*
 * Shows one business's details, loading its Realm row by the id passed in the arguments, or
 * fetching it from the "business/detail" service when no local row exists. The fetched JSON is
 * parsed and stored with copyToRealmOrUpdate. updateDetails then copies every field into the
 * views. A RealmChangeListener on the managed Business calls updateDetails again after every
 * committed write, so the like, wishlist, view and rating callbacks only need to change the row to
 * refresh the screen. Calls must follow a fixed order: loadBundleExtras sets business before
 * startLoad decides between fetching and displaying, and initObjects binds the views before
 * updateDetails reads them. onDestroyPop removes the listener.
 */
package com.zenneren.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenneren.R;
import com.zenneren.activity.MainActivity;
import com.zenneren.adapter.MediasAdapter;
import com.zenneren.api.ApiConstants;
import com.zenneren.api.Request;
import com.zenneren.dialog.LikeDialogFragment;
import com.zenneren.dialog.RateDialogFragment;
import com.zenneren.realm.Business;
import com.zenneren.recycle.HorizontalSpaceItemDecoration;
import com.zenneren.recycle.VerticalSpaceItemDecoration;
import com.zenneren.tasks.CallMyWebServiceTask;
import com.zenneren.tasks.CallSimpleWebServiceTask;
import com.zenneren.tasks.CallWebServiceTask;
import com.zenneren.tasks.OnResponseListener;
import com.zenneren.utils.AlertUtils;
import com.zenneren.utils.DisplayImageUtils;
import com.zenneren.utils.InternetUtils;
import com.zenneren.utils.StringUtils;
import com.zenneren.utils.BundleKey;
import com.zenneren.widgets.ListRecyclerView;
import com.zenneren.widgets.MyTextView;

import io.nlopez.smartlocation.SmartLocation;
import io.realm.RealmChangeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment built on BaseFragment, which supplies realm, loginUser, mActivity, contentView and
 * findViewById used throughout; every change to business goes through a transaction on that realm.
 */
public class BusinessDetailsFragment extends BaseFragment {

    /**
     * The three social-profile fields are ImageViews despite their prefix; updateDetails shows or
     * hides them and stores each link in the view's tag, while onClick reads the links from
     * business.
     */
    private ImageView ivLike, ivAddToWishlist, ivView, ivCreatedBy, tvFbProfile, tvTwitterProfile, tvGPlusProfile;
    private MyTextView tvLikes, tvTile, tvCity, tvType, tvRate, tvReview, tvLikeText, tvView, tvCreatedBy;
    /**
     * Comes from the "id_key" argument and is both the Realm lookup key and the business_id
     * request value; it stays 0 when the key is absent.
     */
    private long businessId;
    /**
     * Managed Realm object once found locally or stored after a fetch; while it is null, onClick
     * ignores everything except notifications and home, and updateDetails returns at once.
     */
    private Business business;
    private View llProgress;
    private View llContent;
    private TextView tvVenueDetails, tvSince, tvPhoneNo, tvEmail, tvWebsite, tvDescription;
    private LinearLayout tableLWorkingHours, llCreatedBy;
    private ListRecyclerView listRecycleMedias;
    private MediasAdapter adapterMedias;
    private TextView tvNotifications;
    /**
     * From the "is_my_business" argument; when true, updateToolbar leaves the toolbar as the base
     * class set it.
     */
    private boolean isMyBusiness;

    @Override
    public void loadBundleExtras(Bundle extra) {
        super.loadBundleExtras(extra);

        if (extra.containsKey("id_key")) {
            businessId = extra.getLong("id_key");

            // findFirst returns null when no row has this id, which leaves business null and makes
            // startLoad call fetchDetails.
            business = realm.where(Business.class).equalTo("id", businessId).findFirst();
            if (business != null) {
                business.addChangeListener(businessChangeListener);
            }
        }

        // Defaults to false when the argument is missing.
        isMyBusiness = extra.getBoolean("is_my_business", false);
    }

    @Override
    protected void updateToolbar() {
        super.updateToolbar();
        if (!isMyBusiness && mActivity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) mActivity;
            if (business != null) {
                mainActivity.updateTitle(business.getTitle());
            } else {
                mainActivity.updateTitle(getStringA(R.string.business_details));
            }

            // Inflated without a parent, so layout parameters from the root of
            // menu_business_details are not applied until updateToolbarOptions adds it.
            LinearLayout toolbar_rlKeypad = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.menu_business_details, null, false);
            toolbar_rlKeypad.findViewById(R.id.ivHome).setOnClickListener(this);
            toolbar_rlKeypad.findViewById(R.id.rlNotifications).setOnClickListener(this);
            tvNotifications = (MyTextView) toolbar_rlKeypad.findViewById(R.id.tvNotifications);
            // The badge is hidden when the count is zero or below and otherwise shows the count as
            // formatted by StringUtils.shortCount.
            tvNotifications.setVisibility(loginUser.getNotificationCount() > 0 ? View.VISIBLE : View.GONE);
            tvNotifications.setText(StringUtils.shortCount(loginUser.getNotificationCount()));

            mainActivity.updateToolbarOptions(toolbar_rlKeypad);
        }
    }



    @Override
    protected int getLayoutId() {
        return R.layout.fragment_business_details;
    }

    /**
     * Content and progress views are always in opposite states: true shows only the progress view,
     * false shows only the content.
     */
    public void displayProgress(final boolean display) {
        llContent.setVisibility(display ? View.GONE : View.VISIBLE);
        llProgress.setVisibility(display ? View.VISIBLE : View.GONE);

    }

    @Override
    protected void initObjects() {
        tvLikes = (MyTextView) findViewById(R.id.tvLikes);
        tvTile = (MyTextView) findViewById(R.id.tvTitle);
        tvCity = (MyTextView) findViewById(R.id.business_tv_city);
        tvType = (MyTextView) findViewById(R.id.business_tv_type);
        tvRate = (MyTextView) findViewById(R.id.tvEventRate);
        tvReview = (MyTextView) findViewById(R.id.busines_tv_review);
        tvLikeText = (MyTextView) findViewById(R.id.tvLikesText);
        tvCreatedBy = (MyTextView) findViewById(R.id.tvCreatedBy);

        llProgress = findViewById(R.id.llProgress);
        llContent = findViewById(R.id.llContent);

        ivLike = (ImageView) findViewById(R.id.ivLike);
        // These containers have no fields; their clicks are told apart by view id in onClick.
        findViewById(R.id.business_ll_like).setOnClickListener(this);
        findViewById(R.id.business_ll_location).setOnClickListener(this);
        findViewById(R.id.llShareWithFriends).setOnClickListener(this);
        findViewById(R.id.llRatebusiness).setOnClickListener(this);
        findViewById(R.id.businessllPhone).setOnClickListener(this);
        findViewById(R.id.businessllWebsite).setOnClickListener(this);
        findViewById(R.id.businessllEmail).setOnClickListener(this);

        tvLikeText.setOnClickListener(this);
        tvLikes.setOnClickListener(this);

        ivAddToWishlist = (ImageView) findViewById(R.id.ivWishlist);
        ivAddToWishlist.setOnClickListener(this);
        ivView = (ImageView) findViewById(R.id.busines_iv_view);
        tvView = (MyTextView) findViewById(R.id.busines_tv_view);
        llCreatedBy = (LinearLayout) findViewById(R.id.llCreatedBy);
        ivCreatedBy = (ImageView) findViewById(R.id.ivCreatedBy);

        tvVenueDetails = (TextView) findViewById(R.id.tvVenueDetails);
        tvSince = (TextView) findViewById(R.id.tvSince);
        tvPhoneNo = (TextView) findViewById(R.id.tvPhoneNo);
        tvEmail = (TextView) findViewById(R.id.tvEmail);
        tvFbProfile = (ImageView) findViewById(R.id.fragment_buniness_iv_fb);
        tvFbProfile.setOnClickListener(this);

        tvTwitterProfile = (ImageView) findViewById(R.id.fragment_buniness_iv_twitter);
        tvTwitterProfile.setOnClickListener(this);

        tvGPlusProfile = (ImageView) findViewById(R.id.fragment_buniness_iv_google);
        tvGPlusProfile.setOnClickListener(this);

        tvWebsite = (TextView) findViewById(R.id.tvWebsite);
        tvDescription = (TextView) findViewById(R.id.tvDescription);
        tableLWorkingHours = (LinearLayout) findViewById(R.id.tableLWorkingHours);
        listRecycleMedias = (ListRecyclerView) findViewById(R.id.listRecycleMedias);

        // Media thumbnails are laid out in a three-column grid with a 10dp gap added both across
        // and down by the two decorations.
        GridLayoutManager lLayout = new GridLayoutManager(getActivity(), 3);

        listRecycleMedias.setLayoutManager(lLayout);
        listRecycleMedias.addItemDecoration(new HorizontalSpaceItemDecoration(getContext().getResources().getDimensionPixelOffset(R.dimen.dp_10)));
        listRecycleMedias.addItemDecoration(new VerticalSpaceItemDecoration(getContext().getResources().getDimensionPixelOffset(R.dimen.dp_10)));
        // The adapter starts with an empty list and is filled by updateDetails only when the
        // business has medias; tvEmptyImages is set as the list's empty view.
        adapterMedias = new MediasAdapter(mActivity, new ArrayList<>());
        listRecycleMedias.setAdapter(adapterMedias);
        listRecycleMedias.setEmptyView(findViewById(R.id.tvEmptyImages));
    }

    @Override
    public void onDestroyPop() {
        if (!realm.isClosed() && business != null && business.isValid()) {
            business.removeChangeListener(businessChangeListener);
        }
        super.onDestroyPop();
    }

    /**
     * Re-renders the whole screen on any change to the managed row, including changes committed by
     * this fragment's own like, wishlist, view and rating callbacks.
     */
    private RealmChangeListener<Business> businessChangeListener = new RealmChangeListener<Business>() {
        @Override
        public void onChange(Business business) {
            updateDetails();
        }
    };

    @Override
    protected void startLoad() {
        if (business == null) {
            fetchDetails();
        } else {
            displayProgress(false);
            updateDetails();
        }
    }

    /**
     * When offline, shows a toast, reveals the (empty) content and hides the bottom action bar.
     * Otherwise it shows progress and posts the user id, last known coordinates and business id to
     * "business/detail", storing the reply through Realm.
     */
    private void fetchDetails() {
        if (!InternetUtils.isNetworkConnected(getContext())) {
            AlertUtils.showErrorToast(getContext(), getStringA(R.string.w_no_internet));
            displayProgress(false);
            contentView.findViewById(R.id.business_bottom_bar).setVisibility(View.GONE);
        } else {
            displayProgress(true);
            // getLastLocation can return null when no fix is cached; both coordinates are then
            // sent as "0".
            Location mLastLoc = SmartLocation.with(mActivity).location().getLastLocation();

            List<Request> mRequests = new ArrayList<>();
            mRequests.add(new Request("user_id", "" + loginUser.getUserId(), Request.TYPE.TEXT));
            mRequests.add(new Request("deLatitude", mLastLoc != null ? "" + mLastLoc.getLatitude() : "0", Request.TYPE.TEXT));
            mRequests.add(new Request("deLongitude", mLastLoc != null ? "" + mLastLoc.getLongitude() : "0", Request.TYPE.TEXT));
            mRequests.add(new Request("business_id", "" + businessId, Request.TYPE.TEXT));
            // The bottom bar stays hidden until a reply has been parsed, so actions cannot be used
            // on a screen without data.
            contentView.findViewById(R.id.business_bottom_bar).setVisibility(View.GONE);
            new CallWebServiceTask(getContext(), "business/detail", mRequests, new OnResponseListener() {
                @Override
                public void onSuccess(String data) {
                    // A reply that arrives after the screen was left is not shown.
                    if (!isAdded()) return;
                    try {
                        JSONObject joData = new JSONObject(data);
                        if (joData != null) {
                            contentView.findViewById(R.id.business_bottom_bar).setVisibility(View.VISIBLE);
                            // Parsing and storing share one transaction; copyToRealmOrUpdate
                            // replaces any row with the same primary key and returns the managed
                            // copy that business refers to from here on.
                            realm.beginTransaction();
                            business = ApiConstants.parseBusiness(realm, joData);
                            if (business != null) {
                                business = realm.copyToRealmOrUpdate(business);
                            }
                            realm.commitTransaction();
                        }
                        if (business != null) {
                            // Attached after the commit, so this fragment's own later writes
                            // re-render the screen.
                            business.addChangeListener(businessChangeListener);
                        }
                        // Re-run so the toolbar title changes from the generic string to the
                        // fetched title.
                        updateToolbar();
                        updateDetails();
                        displayProgress(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (realm.isInTransaction()) {
                            realm.cancelTransaction();
                        }
                        onError(400, "data not valid");
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (!isAdded()) return;
                    // updateDetails still runs here but returns at once when business is null,
                    // leaving the empty content visible.
                    displayProgress(false);
                    updateDetails();
                    AlertUtils.showErrorToast(getContext(), StringUtils.isEmpty(message) ? getStringA(R.string.e_unknown) : message);
                }
            }).execute();
        }
    }

    @Override
    public void onRefreshData(String response) {
        super.onRefreshData(response);
        updateDetails();
    }

    private void updateDetails() {
        // Called both on first display and from the change listener; the detached check stops view
        // updates after the fragment leaves its activity.
        if (business == null || isDetached()) return;

        DisplayImageUtils.displayCoverImage((ImageView) findViewById(R.id.ivCoverPhoto), business.getCoverImage());
        tvLikes.setText(StringUtils.shortCount(business.getTotal_like()));
        // Singular label only for one; any other count, including 0, shows "Likes".
        tvLikeText.setText(business.getTotal_like() == 1 ? "Like" : "Likes");
        tvTile.setText(business.getTitle());
        tvCity.setText(StringUtils.isEmpty("" + business.getCity_name()) ? "-" : "" + business.getCity_name());
        // The category label is hidden when the name is null or empty.
        if (business.getCategory_name() == null || business.getCategory_name().equals("")) {
            tvType.setVisibility(View.GONE);
        } else {
            tvType.setText(StringUtils.isEmpty(business.getCategory_name()) ? "-" : business.getCategory_name());
        }


        // An average of exactly zero shows "0" rather than "0.0"; other values use Java's double
        // formatting, so 4.5 shows as "4.5".
        if (business.getAvg_ratting() == 0.0) {
            tvRate.setText("0");
        } else {
            tvRate.setText("" + business.getAvg_ratting());
        }


        // Selected states mirror the server flags equal to 1; toggleLike, toggleWishList and
        // viewBusiness read these states to pick the value to send next.
        ivLike.setSelected(business.getIsLike() == 1);
        ivAddToWishlist.setSelected(business.getIsWishlist() == 1);
        tvView.setSelected(business.getIsView() == 1);
        tvVenueDetails.setText(StringUtils.isEmpty(business.getLocation()) ? "-" : business.getLocation());
        tvSince.setText("" + business.getSince());
        tvPhoneNo.setText(StringUtils.isEmpty(business.getPhone()) ? "-" : business.getPhone());
        tvEmail.setText(StringUtils.isEmpty(business.getEmail()) ? "-" : business.getEmail());
        tvWebsite.setText(business.getWebsite());


        // Becomes true when at least one social link is non-empty, and then controls whether the
        // social heading is shown.
        boolean isAll = false;
        //facebook/twitter/googlePlus
        if (business.getFbLink() != null && !business.getFbLink().equals("")) {
            tvFbProfile.setTag(business.getFbLink());
            tvFbProfile.setVisibility(View.VISIBLE);
            isAll = true;
        } else {
            tvFbProfile.setVisibility(View.GONE);
        }
        if (business.getTwitterLink() != null && !business.getTwitterLink().equals("")) {
            tvTwitterProfile.setTag(business.getTwitterLink());
            tvTwitterProfile.setVisibility(View.VISIBLE);
            isAll = true;
        } else {
            tvTwitterProfile.setVisibility(View.GONE);
        }
        if (business.getGooglePlusLink() != null && !business.getGooglePlusLink().equals("")) {
            tvGPlusProfile.setTag(business.getGooglePlusLink());
            tvGPlusProfile.setVisibility(View.VISIBLE);
            isAll = true;
        } else {
            tvGPlusProfile.setVisibility(View.GONE);
        }

        if (isAll) {
            findViewById(R.id.fragment_buniness_tv_social).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.fragment_buniness_tv_social).setVisibility(View.GONE);
        }
        tvView.setText("" + business.getTotalView());
        tvReview.setText("" + business.getTotal_rate());

        // Working hours are stored as a JSON string; when it is empty, both the table and its
        // heading are hidden and no parsing is attempted.
        if (StringUtils.isEmpty(business.getWorkingHours())) {
            tableLWorkingHours.setVisibility(View.GONE);
            findViewById(R.id.tableLtvWorkingHours).setVisibility(View.GONE);
        } else {
            tableLWorkingHours.setVisibility(View.VISIBLE);
            findViewById(R.id.tableLtvWorkingHours).setVisibility(View.VISIBLE);
            updateWorkingHoursDetails(business.getWorkingHours());
        }

        tvDescription.setText(StringUtils.isEmpty(business.getDescription()) ? "-" : business.getDescription());

        // When there are no medias the adapter is left as it is, which is its initial empty list
        // on first display.
        if (business.hasMedias()) {
            adapterMedias.updateList(business.getMediaList());
        }


        if (business.getIsLike() == 1) {
            ivLike.setImageResource(R.drawable.liked);
        } else {
            ivLike.setImageResource(R.drawable.like);
        }

        if (business.getIsWishlist() == 1) {
            ivAddToWishlist.setImageResource(R.drawable.added_to_wishlist);
        } else {
            ivAddToWishlist.setImageResource(R.drawable.add_to_wishlist_normal);
        }

        // An unviewed business sends a view as soon as it is displayed. Because tvView was just
        // set to unselected, viewBusiness sends 1, and after success isView becomes 1, so the
        // re-render caused by that write does not send again.
        if (business.getIsView() == 0) {
            viewBusiness();
            ivView.setImageResource(R.drawable.ic_view);
        } else {
            ivView.setImageResource(R.drawable.view);
        }

        // Each space in the owner name becomes a line break, so "First Last" is shown on two
        // lines.
        tvCreatedBy.setText(StringUtils.isEmpty(business.getOwner()) ? "-" : business.getOwner().replace(" ", "\n"));
        DisplayImageUtils.displayUserImage(ivCreatedBy, business.getOwnerImage());
    }

    /**
     * Sends the view flag opposite to tvView's selected state to "business/add_view" for a
     * logged-in user with a connection. On success it updates the flag and adjusts totalView by
     * one locally instead of reading a count from the reply; errors are ignored silently.
     */
    private void viewBusiness() {

        final int isView;
        if (tvView.isSelected()) {
            isView = 0;
        } else {
            isView = 1;
        }

        if (!mActivity.isNeedToAskForLogin()) {

            if (InternetUtils.checkAndShowAlert(getContext(), false)) {

                List<Request> mRequestParameters = new ArrayList<>();
                mRequestParameters.add(new Request("user_id", "" + loginUser.getUserId(), Request.TYPE.TEXT));
                mRequestParameters.add(new Request("relation_id", "" + business.getId(), Request.TYPE.TEXT));
                final int finalIsView = isView;
                new CallSimpleWebServiceTask(getContext(), "business/add_view", mRequestParameters, new OnResponseListener() {
                    @Override
                    public void onSuccess(String data) {
                        try {
                            tvView.setSelected(finalIsView == 1);
                            realm.beginTransaction();
                            business.setIsView(finalIsView);
                            // Example: totalView 41 with a new view becomes 42 and the icon
                            // switches to the viewed drawable; removing a view gives 40.
                            if (finalIsView == 1) {
                                ivView.setImageResource(R.drawable.view);
                                business.setTotalView(business.getTotalView() + 1);
                            } else {
                                business.setTotalView(business.getTotalView() - 1);
                                ivView.setImageResource(R.drawable.ic_view);
                            }
                            // A negative count is not written to the label, which keeps its
                            // previous text.
                            if (business.getTotalView() > -1) {
                                tvView.setText(StringUtils.shortCount(business.getTotalView()));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // The commit sits in finally, so writes made before an exception are
                            // still committed and reach the change listener.
                            if (realm != null)
                                realm.commitTransaction();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {

                    }
                }).execute();

            }
        }
    }

    /**
     * Fills the weekday rows from a JSON array of objects with day, is_working, start and end.
     * Each day value must equal the localized day string exactly to find its TextView; for example
     * {"day": <text of R.string.mon>, "is_working": 1, "start": "09:00", "end": "17:00"} shows
     * "09:00-17:00" in gray in the Monday row. Days missing from the array keep their layout text.
     */
    private void updateWorkingHoursDetails(String workingHours) {

        try {
            HashMap<String, TextView> hashMap = new HashMap<>();
            hashMap.put(getStringA(R.string.mon), (TextView) findViewById(R.id.tvMonHours));
            hashMap.put(getStringA(R.string.tue), (TextView) findViewById(R.id.tvTueHours));
            hashMap.put(getStringA(R.string.wed), (TextView) findViewById(R.id.tvWedHours));
            hashMap.put(getStringA(R.string.thu), (TextView) findViewById(R.id.tvThuHours));
            hashMap.put(getStringA(R.string.fri), (TextView) findViewById(R.id.tvFriHours));
            hashMap.put(getStringA(R.string.sat), (TextView) findViewById(R.id.tvSatHours));
            hashMap.put(getStringA(R.string.sun), (TextView) findViewById(R.id.tvSunHours));
            JSONArray jsonArray = new JSONArray(workingHours);
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jo = jsonArray.getJSONObject(i);
                TextView tv = hashMap.get(jo.optString("day"));
                if (tv == null) {
                    // unknown day, no view to fill
                    continue;
                } else {

                    // optInt gives 0 for a missing or non-numeric flag, so such entries show as
                    // closed in orange.
                    if (jo.optInt("is_working") == 1) {
                        tv.setTextColor(ContextCompat.getColor(getActivity(), R.color.nav_font_gray));
                        // getString throws when start or end is missing; the outer catch then
                        // stops the loop, leaving later days unfilled.
                        tv.setText(jo.getString("start") + "-" + jo.getString("end"));
                    } else {
                        tv.setTextColor(ContextCompat.getColor(getActivity(), R.color.close_orange));
                        tv.setText(R.string.closed);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    @Override
    public void onClick(View v) {
        // Every action except notifications and home needs a loaded business.
        if (business == null && v.getId() != R.id.rlNotifications && v.getId() != R.id.ivHome) {
            return;
        }
        switch (v.getId()) {
            case R.id.rlNotifications:
                // Notifications open only for a logged-in user and only when MainActivity hosts
                // this fragment, since it owns the fragment stack.
                if (!mActivity.isNeedToAskForLogin() && mActivity instanceof MainActivity) {
                    ((MainActivity) mActivity).getFragmentUtils().pushFragment(new NotificationFragment(), true, true);
                }
                break;
            case R.id.ivWishlist:
                toggleWishList();
                break;
            case R.id.business_ll_location:

                try {
                    // Builds a geo URI that searches the coordinates with the title as label; for
                    // example latitude 25.2, longitude 55.3 and title "Cafe" give
                    // "geo:0,0?q=25.2,55.3(Cafe)".
                    String gMapUri = "geo:0,0?q=" + Double.toString(business.getLatitude())
                            + "," + Double.toString(business.getLongitude()) + "(" + business.getTitle() + ")";
                    Uri uri = Uri.parse(gMapUri);
                    Intent mIntent = new Intent(Intent.ACTION_VIEW, uri);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Restricting the intent to one maps package makes startActivity throw
                    // ActivityNotFoundException when that app is absent, which the catch turns
                    // into a toast.
                    mIntent.setPackage("com.google.android.apps.maps");
                    mActivity.startActivity(mIntent);
                } catch (ActivityNotFoundException nfe) {
                    AlertUtils.showErrorToast(getContext(), "Google Map is not found on this device");
                }
                break;
            case R.id.businessllEmail:
                mActivity.openOptionsForEmail(business.getEmail());
                break;
            case R.id.businessllPhone:
                mActivity.openOptionsForPhone(business.getPhone());
                break;
            case R.id.businessllWebsite:
                openWebLink(getStringA(R.string.website), business.getWebsite());
                break;
            case R.id.fragment_buniness_iv_fb:
                openWebLink(getStringA(R.string.fb_profile), business.getFbLink());
                break;
            case R.id.fragment_buniness_iv_twitter:
                openWebLink(getStringA(R.string.twitter_profile), business.getTwitterLink());
                break;
            case R.id.fragment_buniness_iv_google:
                openWebLink(getStringA(R.string.gplus_profile), business.getGooglePlusLink());
                break;
            case R.id.business_ll_like:
                toggleLike();
                break;
            case R.id.tvLikes:
            case R.id.tvLikesText:
                if (!mActivity.isNeedToAskForLogin()) {

                    // The likes dialog receives the id and current like total.
                    new LikeDialogFragment(business.getId(), business.getTotal_like()).show(getChildFragmentManager(), "");

                }
                break;
            case R.id.llRatebusiness:
                if (!mActivity.isNeedToAskForLogin()) {

                    // The rating dialog gets the current rated flag, totals and average; its
                    // update callback writes the new total, average and rated flag, and that
                    // commit re-renders the screen through the change listener.
                    new RateDialogFragment(business.getId(), business.getIsRated(), business.getTotal_rate(), business.getAvg_ratting(), BundleKey.DATA_BUSINESS, new RateDialogFragment.OnUpdateDeleteClickListerner() {
                        @Override
                        public void onUpdateClick(long rating, double avg) {
                            try {
                                realm.beginTransaction();
                                // The dialog's long rating total is narrowed to int for storage.
                                business.setTotal_rate((int) rating);
                                business.setAvg_ratting(avg);
                                business.setIsRated(1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (realm != null)
                                    realm.commitTransaction();
                            }
                        }
                    }).show(getChildFragmentManager(), "");
                }
                break;
            case R.id.llShareWithFriends:
                if (!mActivity.isNeedToAskForLogin()) {
                    shareData();
                }
                break;
            case R.id.ivHome:
                // Home only acts when MainActivity hosts this fragment.
                if (mActivity instanceof MainActivity) {
                    ((MainActivity) mActivity).pushToBaseInHome();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens the link in a WeblinkFragment pushed onto MainActivity's stack, or in a WeblinkActivity
     * (BaseActivity.openWeb) when another activity hosts this screen.
     */
    private void openWebLink(String title, String website) {
        // Empty links and values starting with "-" are ignored, so missing links do nothing.
        if (StringUtils.isEmpty(website) || website.startsWith("-")) return;

        // The fragment and its arguments are prepared first but used only on the MainActivity
        // path; any other host opens the link through openWeb instead.
        WeblinkFragment weblinkFragment = new WeblinkFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title_key", title);
        bundle.putString("url_key", website);
        weblinkFragment.setArguments(bundle);

        if (!(mActivity instanceof MainActivity)) {
            mActivity.openWeb(title, website);
            return;
        }
        ((MainActivity) mActivity).getFragmentUtils().pushFragment(weblinkFragment, true, true);
    }

    /**
     * Shares the cover image and a text made of title and description. The image path needs the
     * cover drawable to be a BitmapDrawable and the image store to accept it; any exception there
     * falls back to a share with text only.
     */
    private void shareData() {
        try {
            BitmapDrawable bitmapDrawable = ((BitmapDrawable) ((ImageView) findViewById(R.id.ivCoverPhoto)).getDrawable());
            Bitmap bitmap = bitmapDrawable.getBitmap();


            // insertImage writes a copy of the bitmap into the device image store and returns a
            // content URI string, which is what other apps can read through EXTRA_STREAM.
            String imgBitmapPath = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, "title", null);
            Uri imgBitmapUri = Uri.parse(imgBitmapPath);

            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            // A wildcard type lets apps that accept either the image or plain text appear in the
            // chooser.
            sharingIntent.setType("*/*");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Business");
            sharingIntent.putExtra(Intent.EXTRA_STREAM, imgBitmapUri);
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, business.getTitle() + " - " +
                    business.getDescription()
                    + "\nShared from duLocal app! Download now" + Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName()) + "\n\n" + "");
            // createChooser shows the share targets under the localized share_using title.
            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_using)));
        } catch (Exception e) {
            e.printStackTrace();
            // The fallback repeats the text share without EXTRA_STREAM; a failure here is only
            // logged.
            try {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("*/*");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Business");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, business.getTitle() + " - " +
                        business.getDescription()
                        + "\nShared from duLocal app! Download now" + Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName()) + "\n\n" + "");
                startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_using)));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Sends the opposite of ivLike's selected state to "business/like" for a logged-in user with a
     * connection, behind a progress dialog. The new total comes from the reply's data.count rather
     * than being counted locally, so it reflects likes from other users too.
     */
    private void toggleLike() {
        final int isLike;

        if (ivLike.isSelected()) {
            isLike = 0;
        } else {
            isLike = 1;
        }

        if (!mActivity.isNeedToAskForLogin()) {
            if (InternetUtils.checkAndShowAlert(getContext(), false)) {

                mActivity.progressUtils.showProgressDialog(getStringA(R.string.pd_wait));
                List<Request> mRequestParameters = new ArrayList<>();
                mRequestParameters.add(new Request("user_id", "" + loginUser.getUserId(), Request.TYPE.TEXT));
                mRequestParameters.add(new Request("relation_id", "" + business.getId(), Request.TYPE.TEXT));
                final int finalIsLike = isLike;
                new CallMyWebServiceTask(getContext(), "business/like", mRequestParameters, new OnResponseListener() {
                    @Override
                    public void onSuccess(String data) {
                        try {
                            mActivity.progressUtils.dismissProgressDialog();
                            // The selected state flips as soon as a reply arrives, before the
                            // reply is parsed.
                            ivLike.setSelected(finalIsLike == 1);
                            realm.beginTransaction();
                            long previousLikeCount = business.getTotal_like();
                            JSONObject jsonObject = new JSONObject(data);
                            JSONObject dataCount = jsonObject.optJSONObject("data");
                            // Without a "data" object the stored flag and count are left
                            // unchanged, although ivLike's selected state has already flipped.
                            if (dataCount != null) {
                                long countVal = dataCount.getInt("count");

                                business.setIsLike(finalIsLike);
                                if (finalIsLike == 1) {
                                    ivLike.setImageResource(R.drawable.liked);
                                } else {
                                    ivLike.setImageResource(R.drawable.like);
                                }
                                // Example: a reply with data.count 1 stores 1 and shows "1" with
                                // the singular "Like"; a count of 0 shows "Likes".
                                business.setTotal_like((int) countVal);
                                tvLikes.setText(StringUtils.shortCount(business.getTotal_like()));
                                tvLikeText.setText(business.getTotal_like() == 1 ? "Like" : "Likes");
                                AlertUtils.showSuccessToast(getContext(), jsonObject.optString("message"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            if (realm != null)
                                realm.commitTransaction();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        mActivity.progressUtils.dismissProgressDialog();
                        AlertUtils.showErrorToast(getContext(), StringUtils.isEmpty(message) ? getStringA(R.string.e_unknown) : message);
                    }
                }).execute();


            }
        }
    }

    /**
     * Works like toggleLike against "business/favourite", but only flips the stored flag and icon;
     * no count is read from the reply.
     */
    private void toggleWishList() {
        final int isWishlist;

        if (ivAddToWishlist.isSelected()) {
            isWishlist = 0;
        } else {
            isWishlist = 1;
        }

        if (!mActivity.isNeedToAskForLogin()) {
            if (InternetUtils.checkAndShowAlert(getContext(), false)) {
                mActivity.progressUtils.showProgressDialog(getStringA(R.string.pd_wait));
                List<Request> mRequestParameters = new ArrayList<>();
                mRequestParameters.add(new Request("user_id", "" + loginUser.getUserId(), Request.TYPE.TEXT));
                mRequestParameters.add(new Request("relation_id", "" + business.getId(), Request.TYPE.TEXT));
                final int finalIsWishlist = isWishlist;
                new CallSimpleWebServiceTask(getContext(), "business/favourite", mRequestParameters, new OnResponseListener() {
                    @Override
                    public void onSuccess(String data) {
                        mActivity.progressUtils.dismissProgressDialog();
                        try {
                            ivAddToWishlist.setSelected(finalIsWishlist == 1);
                            realm.beginTransaction();
                            business.setIsWishlist(finalIsWishlist);
                            if (finalIsWishlist == 1) {
                                ivAddToWishlist.setImageResource(R.drawable.added_to_wishlist);
                            } else {
                                ivAddToWishlist.setImageResource(R.drawable.add_to_wishlist_normal);
                            }

                            // The raw reply string is shown as the success message.
                            AlertUtils.showSuccessToast(getContext(), data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (realm != null)
                                realm.commitTransaction();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        // The progress dialog is dismissed on both outcomes so it cannot stay open
                        // after a failed request.
                        mActivity.progressUtils.dismissProgressDialog();
                        AlertUtils.showErrorToast(getContext(), StringUtils.isEmpty(message) ? getStringA(R.string.e_unknown) : message);
                    }
                }).execute();
            }
        }
    }
}
