/*
 * Shows the details of one spotlight record stored in Realm. The record is looked up locally by
 * the id passed in the arguments. If it is not found, it is fetched from the "spotlight/detail"
 * service and saved. Its fields are then written into the views that initObjects binds. A Realm
 * change listener on the record calls updateDetails again whenever the record changes, including
 * the wishlist flag written after a successful "spotlight/favourite" call. Clicks share the
 * spotlight, toggle the wishlist, go home, or open the linked business details screen.
 */
package com.zenneren.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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
import com.zenneren.realm.Spotlight;
import com.zenneren.tasks.CallSimpleWebServiceTask;
import com.zenneren.tasks.CallWebServiceTask;
import com.zenneren.tasks.OnResponseListener;
import com.zenneren.utils.AlertUtils;
import com.zenneren.utils.DisplayImageUtils;
import com.zenneren.utils.InternetUtils;
import com.zenneren.utils.StringUtils;
import com.zenneren.widgets.MyTextView;

import io.realm.RealmChangeListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * use to display selected Spotlight details
 *
 */
public class SpotlightDetailsFragment extends BaseFragment {

    /**
     * Views bound in initObjects and filled by updateDetails, so updateDetails must not run before
     * initObjects.
     */
    private TextView tvCity, tvCreatedBy, tvTitle, tvType, tvDescription;
    private ImageView ivCoverPhoto, ivAddToWishlist;

    /**
     * Id read from the "id_key" argument; it is sent as "news_id" when the record has to be
     * fetched.
     */
    private long spotlightId;
    private View llProgress, llContent;

    /**
     * Realm-managed record, null until it is found locally or parsed from the reply; the display,
     * share, wishlist and business paths all stop early when it is null.
     */
    private Spotlight spotlight;

    /**
     * Re-renders the screen whenever Realm reports a change to the observed record, such as the
     * wishlist flag set inside the toggle's transaction.
     */
    private RealmChangeListener<Spotlight> articleChangeListener = new RealmChangeListener<Spotlight>() {
        @Override
        public void onChange(Spotlight spotlight) {
            updateDetails();
        }
    };

    @Override
    public void loadBundleExtras(Bundle extra) {
        super.loadBundleExtras(extra);
        // Without the key, spotlightId stays 0 and spotlight stays null, so startLoad goes to the
        // network with "news_id" set to "0".
        if (extra.containsKey("id_key")) {
            spotlightId = extra.getLong("id_key");
            // findFirst gives null when no local row has this id; in that case the listener is
            // attached later, after a successful fetch.
            spotlight = realm.where(Spotlight.class).equalTo("id", spotlightId).findFirst();
            if(spotlight != null){
                spotlight.addChangeListener(articleChangeListener);
            }
        }
    }

    @Override
    protected void updateToolbar() {
        super.updateToolbar();
        // The title falls back to a fixed string while there is no record or title; fetchDetails
        // calls this again once data arrives so the loaded title replaces it.
        if (mActivity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) mActivity;
            if (spotlight != null && spotlight.getTitle() != null) {
                mainActivity.updateTitle(spotlight.getTitle());
            } else {
                mainActivity.updateTitle(getStringA(R.string.spotlight_details));
            }
            // Inflates the shared menu layout, hides its filter item and hands the rest to the
            // activity as toolbar options.
            LinearLayout mCustomLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.menu_filtered_data, null, false);
            mCustomLayout.findViewById(R.id.menu_filter_data).setVisibility(View.GONE);
            mainActivity.updateToolbarOptions(mCustomLayout);
        }
    }

    @Override
    protected int getLayoutId() {
        // Reuses the news details layout, so the view ids below carry news names.
        return R.layout.fragment_news_details;
    }

    /**
     * Shows exactly one of the progress and content areas.
     */
    public void displayProgress(boolean display) {
        llContent.setVisibility(display ? View.GONE : View.VISIBLE);
        llProgress.setVisibility(display ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initObjects() {

        // The bottom bar acts as the share button; onClick routes it to shareData.
        findViewById(R.id.news_bottom_bar).setOnClickListener(this);
        ivAddToWishlist = (ImageView) findViewById(R.id.ivWishlist);
        ivAddToWishlist.setOnClickListener(this);

        tvCreatedBy = (MyTextView) findViewById(R.id.tvCreatedBy);
        tvCity = (MyTextView) findViewById(R.id.news_tv_city);
        tvTitle = (MyTextView) findViewById(R.id.tvnewsTitle);
        tvType = (MyTextView) findViewById(R.id.news_tv_type);
        ivCoverPhoto = (ImageView) findViewById(R.id.ivCoverPhoto);
        tvDescription = (MyTextView) findViewById(R.id.tvNewsDescription);
        llProgress = findViewById(R.id.llNewsProgress);
        llContent = findViewById(R.id.llContent);
        // The business link is always shown; clicking it opens the business linked by the record.
        findViewById(R.id.ll_open_business).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_open_business).setOnClickListener(this);
    }

    @Override
    public void onDestroyPop() {
        // The listener is removed only while the realm is open and the object still valid, since
        // Realm objects cannot be used on a closed realm or after deletion.
        if(!realm.isClosed()){
            if(spotlight != null && spotlight.isValid()) {
                spotlight.removeChangeListener(articleChangeListener);
            }
        }
        super.onDestroyPop();
    }

    @Override
    protected void startLoad() {
        // A local record is rendered at once; otherwise the data comes from the network.
        if (spotlight == null) {
            fetchDetails();
        } else {
            displayProgress(false);
            updateDetails();
        }
    }

    private void fetchDetails() {
        // When offline, a toast is shown and the content area appears without data, because
        // updateDetails is not called.
        if (!InternetUtils.isNetworkConnected(getContext())) {
            AlertUtils.showErrorToast(getContext(), getStringA(R.string.w_no_internet));
            displayProgress(false);
        } else {
            displayProgress(true);
            // The share bar stays hidden until a reply parses, so sharing is not offered before
            // data exists.
            contentView.findViewById(R.id.news_bottom_bar).setVisibility(View.GONE);

            List<Request> mRequests = new ArrayList<>();
            // Both values travel as text fields; "news_id" carries the spotlight id.
            mRequests.add(new Request("user_id", "" + loginUser.getUserId(), Request.TYPE.TEXT));
            mRequests.add(new Request("news_id", "" + spotlightId, Request.TYPE.TEXT));

            new CallWebServiceTask(getContext(), "spotlight/detail", mRequests, new OnResponseListener() {
                @Override
                public void onSuccess(String data) {
                    // A reply that arrives after the screen was left is not shown.
                    if (!isAdded()) return;

                    try{
                        // Malformed JSON makes this constructor throw, which leads to the catch
                        // block and is reported through onError with code 400.
                        JSONObject joData = new JSONObject(data);
                        if (joData != null) {
                            contentView.findViewById(R.id.news_bottom_bar).setVisibility(View.VISIBLE);
                            // Parsing and saving share one transaction; copyToRealmOrUpdate
                            // returns the managed copy, and it is stored in the field so the
                            // listener and later writes use the Realm object.
                            realm.beginTransaction();
                            spotlight = ApiConstants.parseSpotlight(realm, joData);
                            if(spotlight != null){
                                spotlight = realm.copyToRealmOrUpdate(spotlight);
                            }
                            realm.commitTransaction();
                        }

                        // The listener is attached only after commit, to the managed object.
                        if(spotlight != null){
                            spotlight.addChangeListener(articleChangeListener);
                        }
                        updateToolbar();
                        updateDetails();
                        displayProgress(false);
                    }catch (Exception ae){
                        ae.printStackTrace();
                        // Cancels a transaction left open when parsing or copying threw, so later
                        // transactions on this realm can start.
                        if (realm.isInTransaction()) {
                            realm.cancelTransaction();
                        }
                        onError(400, "data not valid");
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (!isAdded()) return;
                    // updateDetails is still called; with no record it returns immediately and the
                    // content area stays empty.
                    displayProgress(false);
                    updateDetails();
                    AlertUtils.showErrorToast(getContext(), StringUtils.isEmpty(message) ? getStringA(R.string.e_unknown) : message);
                }
            }).execute();
        }
    }

    @Override
    public void onRefreshData(String response) {
        // Re-renders from the current record after the base class handles the refreshed response.
        super.onRefreshData(response);
        updateDetails();
    }

    private void updateDetails() {
        // Nothing is drawn without a record or once the fragment is detached from its activity.
        if (spotlight == null || isDetached())
            return;
        ivAddToWishlist.setVisibility(View.VISIBLE);
        // The selected state mirrors isWishlist == 1; toggleWishList reads it back to choose the
        // next value.
        ivAddToWishlist.setSelected(spotlight.getIsWishlist() == 1);
        if (spotlight.getIsWishlist() == 1)
            ivAddToWishlist.setImageResource(R.drawable.added_to_wishlist);
        else
            ivAddToWishlist.setImageResource(R.drawable.add_to_wishlist_normal);
        DisplayImageUtils.displayCoverImage(ivCoverPhoto, spotlight.getCoverImage());
        tvTitle.setText(StringUtils.isEmpty(spotlight.getTitle()) ? "-" : spotlight.getTitle());
        tvCity.setText(StringUtils.isEmpty(spotlight.getCity_name()) ? "-" : spotlight.getCity_name());
        tvDescription.setText(StringUtils.isEmpty(spotlight.getDescription()) ? "-" : spotlight.getDescription());
        tvType.setText(StringUtils.isEmpty(spotlight.getCategory_name()) ? "-" : spotlight.getCategory_name());
        tvCreatedBy.setText(StringUtils.isEmpty(spotlight.getOwner()) ? "-" : spotlight.getOwner());
    }

    /**
     * call service for mark isWishlist
     */
    private void toggleWishList() {
        if (spotlight == null)
            return;
        // The target state is the opposite of the icon: selected (1) gives 0 to remove, unselected
        // gives 1 to add.
        int isWishlist = ivAddToWishlist.isSelected() ? 0 : 1;
        // Proceeds only when the activity does not need to ask for login and the network check
        // passes.
        if (!mActivity.isNeedToAskForLogin() && InternetUtils.checkAndShowAlert(getContext(), false)) {
            mActivity.progressUtils.showProgressDialog(getStringA(R.string.pd_wait));
            List<Request> mRequestParameters = new ArrayList<>();
            mRequestParameters.add(new Request("user_id", "" + loginUser.getUserId(), Request.TYPE.TEXT));
            // The request carries only the user and spotlight ids, not the target state; the local
            // flip happens only after success.
            mRequestParameters.add(new Request("relation_id", "" + spotlight.getId(), Request.TYPE.TEXT));
            // Final copy so the anonymous listener can read the target state.
            final int wishlistState = isWishlist;
            new CallSimpleWebServiceTask(getContext(), "spotlight/favourite", mRequestParameters, new OnResponseListener() {
                @Override
                public void onSuccess(String data) {
                    mActivity.progressUtils.dismissProgressDialog();
                    try {
                        // On success the icon and the stored flag both take the target state; the
                        // Realm write also fires the change listener, which redraws the screen.
                        ivAddToWishlist.setSelected(wishlistState == 1);
                        realm.beginTransaction();
                        spotlight.setIsWishlist(wishlistState);
                        if (wishlistState == 1)
                            ivAddToWishlist.setImageResource(R.drawable.added_to_wishlist);
                        else
                            ivAddToWishlist.setImageResource(R.drawable.add_to_wishlist_normal);
                        // The service's reply text is shown as the success message.
                        AlertUtils.showSuccessToast(getContext(), data);
                    } catch (Exception ae) {
                        ae.printStackTrace();
                    }finally {
                        if(realm != null){
                            realm.commitTransaction();
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    mActivity.progressUtils.dismissProgressDialog();
                    // On failure neither the icon nor the record changes, so the old state stays
                    // in place.
                    AlertUtils.showErrorToast(getContext(), StringUtils.isEmpty(message) ? getStringA(R.string.e_unknown) : message);
                }
            }).execute();
        }
    }


    /**
     * use for share details of selected spotlight
     */
    private void shareData() {
        if (spotlight == null)
            return;
        try {
            // Takes the cover image as a bitmap; a null drawable or a non-bitmap drawable throws
            // here and leads to the text-only share in the catch block.
            BitmapDrawable bitmapDrawable = (BitmapDrawable) ivCoverPhoto.getDrawable();
            Bitmap bitmap = bitmapDrawable.getBitmap();

            // Saves the bitmap to the media store and gets back a content URI string; a null
            // result makes Uri.parse throw, which also falls back to text only.
            String imgBitmapPath = MediaStore.Images.Media.insertImage(
                    getActivity().getContentResolver(), bitmap, "title", null);
            Uri imgBitmapUri = Uri.parse(imgBitmapPath);

            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            // A wildcard type lets the image stream and the text travel in the same share.
            sharingIntent.setType("*/*");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Spotlight");
            sharingIntent.putExtra(Intent.EXTRA_STREAM, imgBitmapUri);
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, spotlight.getTitle() + " - " + spotlight.getDescription() + "\nShared from duLocal app! Download nowhttps://play.google.com/store/apps/details?id=" + getActivity().getPackageName() + "\n\n");
            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_using)));

        } catch (Exception ae) {
            ae.printStackTrace();

            // Fallback share with the same subject and text but no image stream.
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("*/*");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Spotlight");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, spotlight.getTitle() + " - " + spotlight.getDescription() + "\nShared from duLocal app! Download nowhttps://play.google.com/store/apps/details?id=" + getActivity().getPackageName() + "\n\n");
            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_using)));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.news_bottom_bar:
                shareData();
                break;
            // Returns to the base of the home tab when hosted by MainActivity.
            case R.id.ivHome:
                if (mActivity instanceof MainActivity) {
                    ((MainActivity) mActivity).pushToBaseInHome();
                }
                break;
            case R.id.ivWishlist:
                toggleWishList();
                break;

            case R.id.ll_open_business:
                // Passes the business id under the same "id_key" key that this fragment reads in
                // loadBundleExtras.
                if (mActivity instanceof MainActivity && spotlight != null) {
                    BusinessDetailsFragment detailsFragment = new BusinessDetailsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putLong("id_key", spotlight.getBusiness_id());
                    detailsFragment.setArguments(bundle);
                    ((MainActivity) mActivity).getFragmentUtils().pushFragment(detailsFragment, true, true);
                }
                break;
        }
    }
}
