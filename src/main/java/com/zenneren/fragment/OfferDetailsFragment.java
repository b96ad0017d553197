/*
 * Shows one offer's details, from the local Realm store if it is already there, otherwise from the
 * "offer/detail" request. loadBundleExtras must run before startLoad, because it sets offerId and
 * the cached offer that startLoad checks. initObjects binds the views that updateDetails fills.
 * The fields offer, realm and viewRequestPending are shared by every callback. Like, wishlist,
 * rating and view changes are sent to the server and then written into the offer inside Realm
 * transactions. Each commit fires offerChangeListener, which calls updateDetails to redraw the
 * screen from the stored offer.
 */
package com.zenneren.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenneren.R;
import com.zenneren.activity.MainActivity;
import com.zenneren.api.ApiConstants;
import com.zenneren.api.Request;
import com.zenneren.dialog.RateDialogFragment;
import com.zenneren.realm.Offer;
import com.zenneren.tasks.CallMyWebServiceTask;
import com.zenneren.tasks.CallSimpleWebServiceTask;
import com.zenneren.tasks.CallWebServiceTask;
import com.zenneren.tasks.OnResponseListener;
import com.zenneren.utils.AlertUtils;
import com.zenneren.utils.DateUtils;
import com.zenneren.utils.DisplayImageUtils;
import com.zenneren.utils.InternetUtils;
import com.zenneren.utils.StringUtils;
import com.zenneren.utils.BundleKey;
import com.zenneren.widgets.MyTextView;

import io.nlopez.smartlocation.SmartLocation;
import io.realm.RealmChangeListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OfferDetailsFragment extends BaseFragment {

    /**
     * Most of these views are bound in initObjects; tvNotifications is bound in updateToolbar,
     * from the toolbar layout it inflates.
     */
    private MyTextView tvTitle, tvType, tvReview, tvView, tvBusiness, tvCity;
    private View llProgress, llContent;
    private LinearLayout llCreatedBy;
    private ImageView ivAddToWishlist, ivLike, ivCreatedBy, ivView;
    private TextView tvNotifications, tvRatings, tvLikes, tvDescription, tvStartDate, tvEndDate, tvCreatedBy;
    /**
     * Managed Realm object, or null until it is found in the cache or parsed from a fetch. Its
     * setters are called only between beginTransaction and commitTransaction.
     */
    private Offer offer;
    /**
     * Comes from the "id_key" argument and is sent as offer_id by fetchDetails. It stays 0 when
     * the key is absent.
     */
    private long offerId;
    /**
     * True while an "offer/add_view" request is in flight. It stops the redraws that updateDetails
     * makes during that time from sending a second view report.
     */
    private boolean viewRequestPending;
    /**
     * Attached to whichever managed offer the fragment holds, so any committed write to that offer
     * redraws the details.
     */
    private RealmChangeListener<Offer> offerChangeListener = new RealmChangeListener<Offer>() {
        @Override
        public void onChange(Offer offer) {
            updateDetails();
        }
    };

    @Override
    public void loadBundleExtras(Bundle extra) {
        super.loadBundleExtras(extra);
        if (extra.containsKey("id_key")) {
            offerId = extra.getLong("id_key");
            offer = realm.where(Offer.class).equalTo("id", offerId).findFirst();
            if (offer != null) {
                offer.addChangeListener(offerChangeListener);
            }
        }
    }

    @Override
    protected void updateToolbar() {
        // The title falls back to the generic offer string while no offer is loaded. fetchDetails
        // calls this again after a successful parse to replace it. Each call inflates a new menu
        // layout and hands it to the activity.
        super.updateToolbar();
        if (mActivity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) mActivity;
            if (offer != null) {
                mainActivity.updateTitle(offer.getTitle());
            } else {
                mainActivity.updateTitle(getStringA(R.string.offer));
            }
            LinearLayout layout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.menu_offer_details, null, false);
            layout.findViewById(R.id.ivHome).setOnClickListener(this);
            layout.findViewById(R.id.rlNotifications).setOnClickListener(this);

            tvNotifications = (MyTextView) layout.findViewById(R.id.tvNotifications);
            // The badge is hidden when the count is zero or less; otherwise shortCount formats the
            // number.
            tvNotifications.setVisibility(loginUser.getNotificationCount() > 0 ? View.VISIBLE : View.GONE);
            tvNotifications.setText(StringUtils.shortCount(loginUser.getNotificationCount()));
            mainActivity.updateToolbarOptions(layout);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_offer_details;
    }

    /**
     * Content and spinner are shown one at a time; true hides the content.
     */
    public void displayProgress(boolean display) {
        llContent.setVisibility(display ? View.GONE : View.VISIBLE);
        llProgress.setVisibility(display ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initObjects() {
        llProgress = findViewById(R.id.llProgress);
        llContent = findViewById(R.id.llContent);
        tvCreatedBy = (MyTextView) findViewById(R.id.tvCreatedBy);
        ivAddToWishlist = (ImageView) findViewById(R.id.ivWishlist);
        ivAddToWishlist.setOnClickListener(this);
        tvCity = (MyTextView) findViewById(R.id.offer_tv_city);
        tvView = (MyTextView) findViewById(R.id.offer_tv_view);
        tvReview = (MyTextView) findViewById(R.id.tvRateOffer);
        tvLikes = (MyTextView) findViewById(R.id.offer_tv_like);
        ivLike = (ImageView) findViewById(R.id.offer_iv_like);
        ivView = (ImageView) findViewById(R.id.offer_iv_view);

        tvTitle = (MyTextView) findViewById(R.id.tvofferTitle);
        tvType = (MyTextView) findViewById(R.id.offer_tv_type);
        llCreatedBy = (LinearLayout) findViewById(R.id.llCreatedBy);
        tvDescription = (TextView) findViewById(R.id.tvDescription);
        tvStartDate = (TextView) findViewById(R.id.tvStartDate);
        tvEndDate = (TextView) findViewById(R.id.tvEndDate);
        tvRatings = (TextView) findViewById(R.id.tvOfferRate);
        tvView = (MyTextView) findViewById(R.id.offer_tv_view);
        tvBusiness = (MyTextView) findViewById(R.id.tvBusiness);
        llCreatedBy.setOnClickListener(this);
        ivCreatedBy = (ImageView) findViewById(R.id.ivCreatedBy);
        findViewById(R.id.llShareWithFriends).setOnClickListener(this);
        findViewById(R.id.llRateOffer).setOnClickListener(this);
        findViewById(R.id.offer_ll_like).setOnClickListener(this);
        findViewById(R.id.ll_open_business).setOnClickListener(this);


    }

    @Override
    public void onDestroyView() {
        if (!realm.isClosed() && offer != null) {
            offer.removeChangeListener(offerChangeListener);
        }
        super.onDestroyView();
    }

    @Override
    protected void startLoad() {
        if (offer == null) {
            fetchDetails();
        } else {
            displayProgress(false);
            updateDetails();
        }
    }

    /**
     * Requests the offer from the server, stores it in Realm and then draws it. With no connection
     * it hides the bottom bar and shows the empty content with an error toast. updateDetails is
     * not called then, so the views keep their layout defaults.
     */
    private void fetchDetails() {
        if (!InternetUtils.isNetworkConnected(getContext())) {
            contentView.findViewById(R.id.offer_bottom_bar).setVisibility(View.GONE);
            AlertUtils.showErrorToast(getContext(), getStringA(R.string.w_no_internet));
            displayProgress(false);
        } else {
            displayProgress(true);
            // Latitude and longitude are sent as "0" when no last known location exists.
            Location mLastLoc = SmartLocation.with(mActivity).location().getLastLocation();
            List<Request> mRequests = new ArrayList<>();
            mRequests.add(new Request("user_id", "" + loginUser.getUserId(), Request.TYPE.TEXT));
            mRequests.add(new Request("deLatitude", mLastLoc != null ? "" + mLastLoc.getLatitude() : "0", Request.TYPE.TEXT));
            mRequests.add(new Request("deLongitude", mLastLoc != null ? "" + mLastLoc.getLongitude() : "0", Request.TYPE.TEXT));
            mRequests.add(new Request("offer_id", "" + offerId, Request.TYPE.TEXT));
            // The bottom bar stays hidden until a reply parses, so its actions can't be tapped for
            // an offer that isn't loaded.
            contentView.findViewById(R.id.offer_bottom_bar).setVisibility(View.GONE);
            new CallWebServiceTask(getContext(), "offer/detail", mRequests, new OnResponseListener() {
                @Override
                public void onSuccess(String data) {
                    // A reply that arrives after the screen was left is not shown.
                    if (!isAdded()) return;
                    try {
                        contentView.findViewById(R.id.offer_bottom_bar).setVisibility(View.VISIBLE);

                        JSONObject joData = new JSONObject(data);
                        if (joData != null) {
                            // parseOffer receives the realm and runs inside the write transaction.
                            // copyToRealmOrUpdate then inserts the offer or overwrites the stored
                            // row with the same primary key. It returns the managed copy, so later
                            // setters and listeners act on the stored row.
                            realm.beginTransaction();
                            offer = ApiConstants.parseOffer(realm, joData);
                            if (offer != null) {
                                offer = realm.copyToRealmOrUpdate(offer);
                            }
                            realm.commitTransaction();
                        }
                        if (offer != null) {
                            // The listener goes on the new managed instance; one attached in
                            // loadBundleExtras would sit on a different object.
                            offer.addChangeListener(offerChangeListener);
                        }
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
                    // Draws whatever offer is held, if any; updateDetails does nothing when offer
                    // is null.
                    if (!isAdded()) return;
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

    /**
     * Copies every offer field into the views. It is called from startLoad, the fetch callbacks,
     * onRefreshData and the change listener. Flags are ints where 1 means set. Empty strings show
     * "-".
     */
    private void updateDetails() {
        if (offer != null && !isDetached()) {
            DisplayImageUtils.displayCoverImage(((ImageView) findViewById(R.id.ivCoverPhoto)), offer.getCoverImage());
            tvLikes.setText(StringUtils.shortCount(offer.getTotalLike()));

            ivLike.setSelected(offer.isLike() == 1);
            ivAddToWishlist.setSelected(offer.isWishlist() == 1);

            tvStartDate.setText(DateUtils.getDisplayDate(offer.getStartDate()));
            tvEndDate.setText(DateUtils.getDisplayDate(offer.getEndDate()));
            tvDescription.setText(StringUtils.isEmpty(offer.getDescription()) ? "-" : offer.getDescription());
            tvTitle.setText(StringUtils.isEmpty(offer.getTitle()) ? "-" : offer.getTitle());
            tvCity.setText(StringUtils.isEmpty(offer.getCity_name()) ? "-" : offer.getCity_name());
            // A rating of exactly 0.0 shows "0" rather than "0.0". Any other value, such as 4.5,
            // shows as String.valueOf gives it.
            if (offer.getRatings() == 0.0) {
                tvRatings.setText("0");
            } else {
                tvRatings.setText(String.valueOf(offer.getRatings()));
            }
            tvType.setText(StringUtils.isEmpty(offer.getCategory_name()) ? "-" : offer.getCategory_name());
            tvReview.setText(String.valueOf(offer.getTotalRate()));
            tvView.setText(String.valueOf(offer.getTotalView()));
            tvView.setSelected(offer.getIsView() == 1);
            tvLikes.setText(String.valueOf(offer.getTotalLike()));
            tvBusiness.setText(StringUtils.isEmpty(offer.getBusiness_name()) ? "-" : offer.getBusiness_name());
            tvLikes.setSelected(offer.isLike() == 1);
            if (offer.isLike() == 1) {
                ivLike.setImageResource(R.drawable.liked);
            } else {
                ivLike.setImageResource(R.drawable.like);
            }
            // Not yet viewed: report the view to the server
            if (offer.getIsView() == 0) {
                if (!viewRequestPending) {
                    viewOffer();
                }
                ivView.setImageResource(R.drawable.ic_view);
            } else {
                ivView.setImageResource(R.drawable.view);

            }
            if (offer.isWishlist() == 1) {
                ivAddToWishlist.setImageResource(R.drawable.added_to_wishlist);
            } else {
                ivAddToWishlist.setImageResource(R.drawable.add_to_wishlist_normal);
            }
            tvCreatedBy.setText(StringUtils.isEmpty(offer.getOwner()) ? "-" : offer.getOwner());
            DisplayImageUtils.displayUserImage(ivCreatedBy, offer.getOwner_image());
        }
    }

    /**
     * Sends "offer/add_view" and records the view locally on success. The target state is the
     * inverse of tvView's selection, which updateDetails sets from getIsView. From updateDetails
     * that gives 1. If login is needed or there is no connection, nothing is sent and the flag
     * stays false, so the next redraw tries again.
     */
    private void viewOffer() {
        int isView = tvView.isSelected() ? 0 : 1;
        if (mActivity.isNeedToAskForLogin()) {

        } else if (InternetUtils.checkAndShowAlert(getContext(), false)) {
            List<Request> mRequestParameters = new ArrayList<>();
            mRequestParameters.add(new Request("user_id", "" + loginUser.getUserId(), Request.TYPE.TEXT));
            mRequestParameters.add(new Request("relation_id", "" + offer.getId(), Request.TYPE.TEXT));


            final int newIsView = isView;


            viewRequestPending = true;
            new CallSimpleWebServiceTask(getContext(), "offer/add_view", mRequestParameters, new OnResponseListener() {
                @Override
                public void onSuccess(String data) {
                    viewRequestPending = false;
                    try {
                        tvView.setSelected(newIsView == 1);
                        realm.beginTransaction();
                        offer.setIsView(newIsView);
                        // With newIsView 1 the total rises by one, e.g. 41 becomes 42 and the
                        // filled view icon is shown; with 0 it falls by one.
                        if (newIsView == 1) {
                            ivView.setImageResource(R.drawable.view);

                            offer.setTotalView(offer.getTotalView() + 1);
                        } else {
                            offer.setTotalView(offer.getTotalView() - 1);

                            ivView.setImageResource(R.drawable.ic_view);

                        }

                        // A total that has dropped below zero, e.g. 0 - 1 = -1, leaves the old
                        // text in place.
                        if (offer.getTotalView() > -1) {
                            tvView.setText(StringUtils.shortCount(offer.getTotalView()));
                        }
                    } catch (Exception ae) {
                        ae.printStackTrace();

                    } finally {

                        // The commit fires offerChangeListener, so updateDetails redraws with the
                        // new isView and total.
                        if (realm != null) {
                            realm.commitTransaction();
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    // Clearing the flag lets a later redraw retry the report.
                    viewRequestPending = false;


                }
            }).execute();
        }
    }


    @Override
    public void onClick(View v) {
        // Every action except notifications and home needs a loaded offer.
        if (offer == null && v.getId() != R.id.rlNotifications && v.getId() != R.id.ivHome) {
            return;
        }
        switch (v.getId()) {
            case R.id.rlNotifications:
                // Notifications open only for a logged-in user on MainActivity.
                if (!mActivity.isNeedToAskForLogin() && mActivity instanceof MainActivity) {
                    ((MainActivity) mActivity).getFragmentUtils().pushFragment(new NotificationFragment(), true, true);
                }
                break;
            case R.id.ivWishlist:
                toggleWishList();
                break;
            case R.id.llShareWithFriends:
            case R.id.ivShare:
                if (!mActivity.isNeedToAskForLogin()) {
                    shareData();
                }
                break;
            case R.id.ll_open_business:
                BusinessDetailsFragment detailsFragment = new BusinessDetailsFragment();
                Bundle bundle = new Bundle();
                // The business id is passed under the same "id_key" that this fragment's
                // loadBundleExtras reads.
                bundle.putLong("id_key", offer.getBusinessId());

                detailsFragment.setArguments(bundle);
                ((MainActivity) mActivity).getFragmentUtils().pushFragment(detailsFragment, true, true);

                break;
            case R.id.offer_ll_like:
                toggleLike();
                break;
            case R.id.llRateOffer:
                if (!mActivity.isNeedToAskForLogin()) {
                    // The dialog gets the current rate count, average and rated flag. Its callback
                    // stores the new count and average and sets rated to 1 in one transaction. The
                    // commit then redraws tvReview and tvRatings: for example, a total of 5 and an
                    // average of 4.2 show "5" and "4.2".
                    new RateDialogFragment(offer.getId(), offer.isRated(), offer.getTotalRate(), offer.getRatings(), BundleKey.DATA_SPECIAL_OFFERS, new RateDialogFragment.OnUpdateDeleteClickListerner() {
                        @Override
                        public void onUpdateClick(long total, double avg) {
                            try {
                                realm.beginTransaction();
                                offer.setTotalRate((int) total);
                                offer.setRatings(avg);
                                offer.setRated(1);

                            } catch (Exception ae) {
                                ae.printStackTrace();

                            } finally {

                                if (realm != null) {
                                    realm.commitTransaction();
                                }
                            }
                        }
                    }).show(getChildFragmentManager(), "");
                }
                break;

            // Returns to the base of the home stack, when hosted by MainActivity.
            case R.id.ivHome:
                if (mActivity instanceof MainActivity) {
                    ((MainActivity) mActivity).pushToBaseInHome();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends "offer/like" to flip the like state; the target state is the inverse of tvLikes's
     * selection. If login is needed or there is no connection, nothing happens. A progress dialog
     * covers the request and is dismissed in both callbacks.
     */
    private void toggleLike() {
        int isLike = tvLikes.isSelected() ? 0 : 1;
        if (mActivity.isNeedToAskForLogin()) {

        } else if (InternetUtils.checkAndShowAlert(getContext(), false)) {
            mActivity.progressUtils.showProgressDialog(getStringA(R.string.pd_wait));
            List<Request> mRequestParameters = new ArrayList<>();
            mRequestParameters.add(new Request("user_id", "" + loginUser.getUserId(), Request.TYPE.TEXT));
            mRequestParameters.add(new Request("relation_id", "" + offer.getId(), Request.TYPE.TEXT));


            final int newIsLike = isLike;


            new CallMyWebServiceTask(getContext(), "offer/like", mRequestParameters, new OnResponseListener() {
                @Override
                public void onSuccess(String data) {
                    mActivity.progressUtils.dismissProgressDialog();
                    try {
                        tvLikes.setSelected(newIsLike == 1);
                        realm.beginTransaction();
                        offer.getTotalLike();
                        // The like total is taken from the reply's data.count rather than adjusted
                        // locally. For example, a count of 12 becomes totalLike 12, and the text
                        // is shortCount(12).
                        JSONObject jsonObject = new JSONObject(data);
                        JSONObject dataCount = jsonObject.optJSONObject("data");
                        if (dataCount != null) {
                            // If data has no count, getInt throws before setLike runs, so the
                            // commit in finally stores no change. The same holds when data is
                            // absent, since the whole block is skipped.
                            long countVal = dataCount.getInt("count");
                            offer.setLike(newIsLike);
                            if (newIsLike == 1) {
                                ivLike.setImageResource(R.drawable.liked);

                            } else {
                                ivLike.setImageResource(R.drawable.like);

                            }
                            offer.setTotalLike(countVal);
                            tvLikes.setText(StringUtils.shortCount(offer.getTotalLike()));
                            AlertUtils.showSuccessToast(getContext(), jsonObject.optString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {

                        if (realm != null) {
                            // Committing fires the listener, which redraws like state and count
                            // from the stored offer.
                            realm.commitTransaction();
                        }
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

    /**
     * Sends "offer/favorite" to flip the wishlist state; the target is the inverse of the heart
     * icon's selection. It follows the same login, connection and progress-dialog steps as
     * toggleLike.
     */
    private void toggleWishList() {
        int isWishlist = ivAddToWishlist.isSelected() ? 0 : 1;
        if (mActivity.isNeedToAskForLogin()) {

        } else if (InternetUtils.checkAndShowAlert(getContext(), false)) {
            mActivity.progressUtils.showProgressDialog(getStringA(R.string.pd_wait));
            List<Request> mRequestParameters = new ArrayList<>();
            mRequestParameters.add(new Request("user_id", "" + loginUser.getUserId(), Request.TYPE.TEXT));
            mRequestParameters.add(new Request("relation_id", "" + offer.getId(), Request.TYPE.TEXT));


            final int newIsWishlist = isWishlist;


            new CallSimpleWebServiceTask(getContext(), "offer/favorite", mRequestParameters, new OnResponseListener() {
                @Override
                public void onSuccess(String data) {
                    mActivity.progressUtils.dismissProgressDialog();
                    try {
                        // This endpoint's reply carries no count, so only the flag changes. The
                        // raw reply body is shown as the success toast.
                        ivAddToWishlist.setSelected(newIsWishlist == 1);
                        realm.beginTransaction();
                        offer.setWishlist(newIsWishlist);
                        if (newIsWishlist == 1) {
                            ivAddToWishlist.setImageResource(R.drawable.added_to_wishlist);

                        } else {
                            ivAddToWishlist.setImageResource(R.drawable.add_to_wishlist_normal);

                        }
                        AlertUtils.showSuccessToast(getContext(), data);
                    } catch (Exception ae) {
                        ae.printStackTrace();

                    } finally {

                        if (realm != null) {
                            realm.commitTransaction();
                        }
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

    /**
     * Shares the offer's title and description, with the cover image attached when it can be. The
     * shown cover is inserted into MediaStore to get a content Uri that other apps can open.
     */
    private void shareData() {
        try {
            // The cast fails when the cover drawable is not a BitmapDrawable, which sends control
            // to the text-only branch.
            BitmapDrawable bitmapDrawable = (BitmapDrawable) ((ImageView) findViewById(R.id.ivCoverPhoto)).getDrawable();
            Bitmap bitmap = bitmapDrawable.getBitmap();
            String imgBitmapPath = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, "title", null);
            Uri imgBitmapUri = Uri.parse(imgBitmapPath);
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            // The wildcard type lets targets that accept images or plain text both appear in the
            // chooser.
            sharingIntent.setType("*/*");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Offer");
            sharingIntent.putExtra(Intent.EXTRA_STREAM, imgBitmapUri);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, offer.getTitle() + " - " + offer.getDescription() + "\nShared from duLocal app! Download now" + "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName() + "\n\n");
            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_using)));
        } catch (Exception ae) {
            // Fall back to sharing text only when the cover image can't be attached
            ae.printStackTrace();
            // Any failure while attaching the image lands here, and the same text is shared
            // without a stream.
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("*/*");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Offer");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, offer.getTitle() + " - " + offer.getDescription() + "\nShared from duLocal app! Download now" + "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName() + "\n\n");
            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_using)));
        }
    }


}
