/*
 * Shows one news item chosen by the "id_key" long in the arguments. loadBundleExtras first looks
 * the item up in the local Realm. If it is found, startLoad shows it at once; otherwise
 * fetchDetails posts the user and news ids to "news/detail", writes the parsed result into Realm
 * and then shows it. A Realm change listener re-renders the views whenever the stored item
 * changes, and onDestroyPop removes that listener. The bottom bar shares the item's title and
 * description, with the cover image when one can be saved.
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
import com.zenneren.realm.News;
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

public class NewsDetailsFragment extends BaseFragment {

    /**
     * Stays 0 when the arguments lack "id_key", and fetchDetails then sends that 0 as news_id.
     */
    private long newId;
    /**
     * Once loaded, this is the Realm-managed object, so its getters read live data, and it becomes
     * unusable if the realm closes or the row is deleted.
     */
    private News news;
    private ImageView ivCoverPhoto;
    private TextView tvCreatedBy, tvTitle, tvType, tvCity, tvDescription;
    private View llProgress, llContent;

    /**
     * Re-renders the views on every committed change to the stored item.
     */
    private RealmChangeListener<News> articleChangeListener = new RealmChangeListener<News>() {
        @Override
        public void onChange(News element) {
            updateDetails();
        }
    };

    @Override
    public void loadBundleExtras(Bundle extra) {
        super.loadBundleExtras(extra);
        if (extra.containsKey("id_key")) {
            newId = extra.getLong("id_key");
            news = realm.where(News.class).equalTo("id", newId).findFirst();
            if (news != null)
                news.addChangeListener(articleChangeListener);
        }
    }

    @Override
    protected void updateToolbar() {
        super.updateToolbar();
        if (mActivity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) mActivity;
            // Falls back to the generic title when no item is loaded yet. fetchDetails calls this
            // again after loading so the item's own title replaces the fallback.
            if (news != null && news.getTitle() != null)
                mainActivity.updateTitle(news.getTitle());
            else
                mainActivity.updateTitle(getStringA(R.string.news_details));
            LinearLayout layout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.menu_filtered_data, null, false);
            layout.findViewById(R.id.menu_filter_data).setVisibility(View.GONE);
            mainActivity.updateToolbarOptions(layout);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_news_details;
    }

    /**
     * The content and the progress panel are always set to opposite visibility.
     */
    public void displayProgress(final boolean display) {
        llContent.setVisibility(display ? View.GONE : View.VISIBLE);
        llProgress.setVisibility(display ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initObjects() {
        findViewById(R.id.news_bottom_bar).setOnClickListener(this);
        tvCreatedBy = (MyTextView) findViewById(R.id.tvCreatedBy);
        tvCity = (MyTextView) findViewById(R.id.news_tv_city);
        tvTitle = (MyTextView) findViewById(R.id.tvnewsTitle);
        tvType = (MyTextView) findViewById(R.id.news_tv_type);
        ivCoverPhoto = (ImageView) findViewById(R.id.ivCoverPhoto);
        tvDescription = (MyTextView) findViewById(R.id.tvNewsDescription);
        llProgress = findViewById(R.id.llNewsProgress);
        llContent = findViewById(R.id.llContent);
    }

    @Override
    public void onDestroyPop() {
        // These checks skip the removal when the realm is closed or the object is no longer valid,
        // cases in which Realm rejects the call.
        if (!realm.isClosed() && news != null && news.isValid())
            news.removeChangeListener(articleChangeListener);
        super.onDestroyPop();
    }

    @Override
    protected void startLoad() {
        if (news == null)
            fetchDetails();
        else {
            displayProgress(false);
            updateDetails();
        }
    }

    /**
     * In both branches the share bar is hidden first, so sharing cannot start before an item is
     * loaded; only a parsed reply shows it again. With no network, the empty content is shown
     * instead of the spinner.
     */
    private void fetchDetails() {
        if (!InternetUtils.isNetworkConnected(getContext())) {
            AlertUtils.showErrorToast(getContext(), getStringA(R.string.w_no_internet));
            displayProgress(false);
            contentView.findViewById(R.id.news_bottom_bar).setVisibility(View.GONE);
        } else {
            displayProgress(true);
            contentView.findViewById(R.id.news_bottom_bar).setVisibility(View.GONE);
            List<Request> mRequests = new ArrayList<>();
            mRequests.add(new Request("user_id", "" + loginUser.getUserId(), Request.TYPE.TEXT));
            mRequests.add(new Request("news_id", "" + newId, Request.TYPE.TEXT));

            // The request sends both ids as text fields. The reply comes back through the listener
            // below, which fills news or reports an error.
            new CallWebServiceTask(getContext(), "news/detail", mRequests, new OnResponseListener() {
                @Override
                public void onSuccess(String data) {
                    // A reply that arrives after the screen was left is not shown.
                    if (!isAdded()) return;
                    try {
                        JSONObject joData = new JSONObject(data);
                        if (joData != null) {
                            contentView.findViewById(R.id.news_bottom_bar).setVisibility(View.VISIBLE);
                            // parseNews gets the realm inside the open transaction.
                            // copyToRealmOrUpdate returns the managed copy, and the change
                            // listener must be attached to that copy rather than to an unmanaged
                            // object.
                            realm.beginTransaction();
                            news = ApiConstants.parseNews(realm, joData);
                            if (news != null)
                                news = realm.copyToRealmOrUpdate(news);
                            realm.commitTransaction();
                        }
                        if (news != null)
                            news.addChangeListener(articleChangeListener);
                        // The toolbar is refreshed so the loaded title replaces the fallback.
                        updateToolbar();
                        updateDetails();
                        displayProgress(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Rolling back leaves the realm usable for later transactions. An object
                        // made inside the cancelled transaction becomes invalid, so news is reset
                        // to null before onError calls updateDetails.
                        if (realm.isInTransaction())
                            realm.cancelTransaction();
                        if (news != null && !news.isValid())
                            news = null;
                        onError(400, "data not valid");
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (!isAdded()) return;
                    displayProgress(false);
                    updateDetails();
                    // An empty server message is replaced by the generic unknown-error text.
                    AlertUtils.showErrorToast(getContext(), StringUtils.isEmpty(message) ? getStringA(R.string.e_unknown) : message);
                }
            }).execute();
        }
    }

    @Override
    public void onRefreshData(final String response) {
        super.onRefreshData(response);
        updateDetails();
    }

    /**
     * Does nothing while news is null or the fragment is detached. Any empty field is shown as "-"
     * so that no label is left blank.
     */
    private void updateDetails() {
        if (news != null && !isDetached()) {
            DisplayImageUtils.displayCoverImage(ivCoverPhoto, news.getCoverImage());
            tvTitle.setText(StringUtils.isEmpty(news.getTitle()) ? "-" : news.getTitle());
            tvCity.setText(StringUtils.isEmpty(news.getCity_name()) ? "-" : news.getCity_name());
            tvDescription.setText(StringUtils.isEmpty(news.getDescription()) ? "-" : news.getDescription());
            tvType.setText(StringUtils.isEmpty(news.getCategory_name()) ? "-" : news.getCategory_name());
            tvCreatedBy.setText(StringUtils.isEmpty(news.getOwner()) ? "-" : news.getOwner());
        }
    }

    private void shareData() {
        //Share news with cover photo
        if (news == null)
            return;
        try {
            // The cast throws when the cover is not a BitmapDrawable, and a null drawable throws
            // as well. insertImage can also fail to save, and parsing a null path throws; each of
            // these failures falls through to the text-only share below.
            BitmapDrawable bitmapDrawable = ((BitmapDrawable) ivCoverPhoto.getDrawable());
            Bitmap bitmap = bitmapDrawable.getBitmap();
            String StrPath = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, "title", null);
            Uri bitmapUri = android.net.Uri.parse(StrPath);
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("*/*");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "News");
            sharingIntent.putExtra(Intent.EXTRA_STREAM, bitmapUri);
            // The share text is the title, a dash, the description and a store link built from
            // this app's package name.
            sharingIntent.putExtra(Intent.EXTRA_TEXT, news.getTitle() + " - " + news.getDescription() + "\nShared from duLocal app! Download now" + "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName() + "\n\n");
            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_using)));
        } catch (Exception ae) {
            ae.printStackTrace();
            //Share news without an image
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("*/*");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "News");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, news.getTitle() + " - " + news.getDescription() + "\nShared from duLocal app! Download now" + "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName() + "\n\n");
            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_using)));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The share bar is the only view that initObjects registers this fragment on.
            case R.id.news_bottom_bar:
                shareData();
                break;
            case R.id.ivHome:
                if (mActivity instanceof MainActivity)
                    ((MainActivity) mActivity).pushToBaseInHome();
                break;
        }
    }
}
