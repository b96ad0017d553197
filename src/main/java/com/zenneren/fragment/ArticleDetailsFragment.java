/*
 * Shows one article's details. It first looks for a stored Realm copy by the id in the arguments
 * and calls the "article/detail" endpoint only when none is stored. The managed Article is the
 * shared state: a change listener redraws the views whenever it changes, and the like, wishlist,
 * view and rating actions write server results back into it inside Realm transactions. The
 * expected order is loadBundleExtras, which finds the stored copy and attaches the listener, then
 * initObjects, which binds the views, then startLoad, which either shows the stored copy or
 * fetches it. onDestroyPop detaches the listener again.
 */
package com.zenneren.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenneren.R;
import com.zenneren.activity.MainActivity;
import com.zenneren.adapter.ArticleMediasAdapter;
import com.zenneren.api.ApiConstants;
import com.zenneren.api.Request;
import com.zenneren.dialog.RateDialogFragment;
import com.zenneren.realm.Article;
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

import io.realm.RealmChangeListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleDetailsFragment extends BaseFragment {
    /**
     * Read from the "id_key" argument and sent to the detail endpoint; it stays 0 when that key is
     * absent.
     */
    private long articleId;
    /**
     * Either a managed Realm object or null; every displayed value is read from it, and
     * updateDetails draws nothing while it is null.
     */
    private Article article;
    private ImageView ivCoverPhoto;
    private TextView tvTitle, tvType, tvView, tvDescription, tvCreatedBy, tvCategoryName, tvCity, tvNotifications;
    private MyTextView tvRate, tvReview, tvLike;
    private LinearLayout llCreatedBy;
    private ImageView ivLiked, ivCreatedBy, ivView, ivAddToWishlist;
    private View llProgress, llContent;
    private ListRecyclerView listRecycleMedias;
    /**
     * When true, updateToolbar leaves the title and toolbar options as the base class set them.
     */
    private boolean isMyArticle;
    private ArticleMediasAdapter adapterMedias;
    /**
     * Fires on any change to the managed article, including the writes made by the action handlers
     * below, so values those handlers do not set on the views directly, such as the rating counts,
     * are still redrawn.
     */
    private RealmChangeListener<Article> articleChangeListener = new RealmChangeListener<Article>() {
        @Override
        public void onChange(Article article) {
            updateDetails();
        }
    };

    /**
     * The extras bundle must be non-null. The listener is attached only when a stored copy exists;
     * otherwise article stays null and startLoad falls through to fetchDetails.
     */
    @Override
    public void loadBundleExtras(Bundle extra) {
        super.loadBundleExtras(extra);
        if (extra.containsKey("id_key")) {
            articleId = extra.getLong("id_key");
            article = realm.where(Article.class).equalTo("article_id", articleId).findFirst();
            if (article != null) {
                article.addChangeListener(articleChangeListener);
            }
        }
        isMyArticle = extra.getBoolean("is_my_article", false);
    }

    @Override
    protected void updateToolbar() {
        super.updateToolbar();
        // Inflates the filtered-data menu layout with its filter item hidden and hands the rest of
        // that layout to the toolbar.
        if (!isMyArticle && mActivity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) mActivity;
            mainActivity.updateTitle(getStringA(R.string.article_details));
            LinearLayout layout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.menu_filtered_data, null, false);
            layout.findViewById(R.id.menu_filter_data).setVisibility(View.GONE);
            mainActivity.updateToolbarOptions(layout);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_article_details;
    }

    /**
     * Exactly one of the content and progress containers is visible after each call.
     */
    public void displayProgress(boolean display) {
        llContent.setVisibility(display ? View.GONE : View.VISIBLE);
        llProgress.setVisibility(display ? View.VISIBLE : View.GONE);
    }

    /**
     * Media thumbnails use a three-column grid spaced 10dp both ways. The adapter starts empty and
     * is filled by updateDetails, and the empty view shows while it has no items.
     */
    @Override
    protected void initObjects() {
        findViewById(R.id.artist_ll_like).setOnClickListener(this);
        findViewById(R.id.artist_ll_review).setOnClickListener(this);
        findViewById(R.id.artist_ll_share).setOnClickListener(this);
        ivAddToWishlist = (ImageView) findViewById(R.id.ivWishlist);
        ivAddToWishlist.setOnClickListener(this);
        tvCreatedBy = (MyTextView) findViewById(R.id.tvCreatedBy);
        tvCity = (MyTextView) findViewById(R.id.artist_tv_city);
        tvView = (MyTextView) findViewById(R.id.artist_tv_view);
        tvReview = (MyTextView) findViewById(R.id.artist_tv_review);
        tvLike = (MyTextView) findViewById(R.id.artist_tv_like);
        ivLiked = (ImageView) findViewById(R.id.artist_iv_like);
        ivView = (ImageView) findViewById(R.id.artist_iv_view);
        tvTitle = (MyTextView) findViewById(R.id.tvArticleTitle);
        tvType = (MyTextView) findViewById(R.id.artist_tv_type);
        ivCreatedBy = (ImageView) findViewById(R.id.ivCreatedBy);
        tvRate = (MyTextView) findViewById(R.id.tvArticleRate);
        ivCoverPhoto = (ImageView) findViewById(R.id.ivCoverPhoto);
        tvDescription = (MyTextView) findViewById(R.id.tvArticleDescription);
        llProgress = findViewById(R.id.llArticleProgress);
        llContent = findViewById(R.id.llContent);
        llCreatedBy = (LinearLayout) findViewById(R.id.llCreatedBy);
        llCreatedBy.setOnClickListener(this);

        listRecycleMedias = (ListRecyclerView) findViewById(R.id.listRecycleMedias);
        GridLayoutManager lLayout = new GridLayoutManager(getActivity(), 3);
        listRecycleMedias.setLayoutManager(lLayout);

        listRecycleMedias.addItemDecoration(new HorizontalSpaceItemDecoration(getContext().getResources().getDimensionPixelOffset(R.dimen.dp_10)));
        listRecycleMedias.addItemDecoration(new VerticalSpaceItemDecoration(getContext().getResources().getDimensionPixelOffset(R.dimen.dp_10)));

        adapterMedias = new ArticleMediasAdapter(mActivity, new ArrayList<>());
        listRecycleMedias.setAdapter(adapterMedias);

        listRecycleMedias.setEmptyView(findViewById(R.id.tvEmptyImages));

    }

    /**
     * The listener is removed only while the Realm is open and the object is still valid, because
     * Realm throws on a closed instance or a deleted object.
     */
    @Override
    public void onDestroyPop() {
        if (!realm.isClosed() && article != null && article.isValid()) {
            article.removeChangeListener(articleChangeListener);
        }
        super.onDestroyPop();
    }

    /**
     * A stored copy is shown at once without a network call.
     */
    @Override
    protected void startLoad() {
        if (article == null) {
            fetchDetails();
        } else {
            displayProgress(false);
            updateDetails();
        }
    }

    private void fetchDetails() {
        // When offline with nothing cached, the progress and the bottom bar are hidden and the
        // content stays empty.
        if (!InternetUtils.isNetworkConnected(getContext())) {
            AlertUtils.showErrorToast(getContext(), getStringA(R.string.w_no_internet));
            displayProgress(false);
            contentView.findViewById(R.id.article_bottom_bar).setVisibility(View.GONE);
        } else {
            // The bottom bar stays hidden until a successful detail response arrives.
            displayProgress(true);
            contentView.findViewById(R.id.article_bottom_bar).setVisibility(View.GONE);
            List<Request> mRequests = new ArrayList<>();
            mRequests.add(new Request("user_id", "" + loginUser.getUserId(), Request.TYPE.TEXT));
            mRequests.add(new Request("article_id", "" + articleId, Request.TYPE.TEXT));
            new CallWebServiceTask(getContext(), "article/detail", mRequests, new OnResponseListener() {
                @Override
                public void onSuccess(String data) {
                    // A reply that arrives after the screen was left is not shown.
                    if (!isAdded()) return;
                    try {
                        JSONObject joData = new JSONObject(data);
                        if (joData != null) {
                            contentView.findViewById(R.id.article_bottom_bar).setVisibility(View.VISIBLE);
                            // Parsing and storing share one transaction. article is then replaced
                            // by the managed copy that copyToRealmOrUpdate returns, so the
                            // listener below attaches to the stored object.
                            realm.beginTransaction();

                            article = ApiConstants.parseArticle(realm, joData);

                            if (article != null) {
                                article = realm.copyToRealmOrUpdate(article);
                            }

                            realm.commitTransaction();
                        }
                        // This runs only when nothing was stored at load time, so the listener is
                        // not attached a second time.
                        if (article != null) {
                            article.addChangeListener(articleChangeListener);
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
                    // updateDetails has no effect here when no article was stored or parsed, so
                    // the screen stays empty apart from the toast.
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
     * Does nothing when article is null or the fragment is detached. Empty text fields fall back
     * to "-". A selected state mirrors a flag equal to 1.
     */
    private void updateDetails() {
        if (article != null && !isDetached()) {
            DisplayImageUtils.displayCoverImage(ivCoverPhoto, article.getCover_image());
            tvTitle.setText(StringUtils.isEmpty(article.getTitle()) ? "-" : article.getTitle());
            tvCity.setText(StringUtils.isEmpty(article.getCity_name()) ? "-" : article.getCity_name());
            // A zero average shows as "0" rather than "0.0"; any other value uses its default text
            // form, so 4.5 shows "4.5".
            if (article.getAvg_ratting() == 0.0)
                tvRate.setText("0");
            else
                tvRate.setText(String.valueOf(article.getAvg_ratting()));
            tvDescription.setText(StringUtils.isEmpty(article.getDescription()) ? "-" : article.getDescription());
            tvType.setText(StringUtils.isEmpty(article.getCategory_name()) ? "-" : article.getCategory_name());

            tvReview.setText(String.valueOf(article.getTotal_ratting()));
            tvView.setText(String.valueOf(article.getTotal_views()));
            tvView.setSelected(article.getIs_view() == 1);
            tvLike.setText(String.valueOf(article.getTotal_likes()));
            tvLike.setSelected(article.getIs_Like() == 1);
            ivAddToWishlist.setSelected(article.getIsWishlist() == 1);

            if (article.getIs_Like() == 1) {
                ivLiked.setImageResource(R.drawable.liked);
            } else {
                ivLiked.setImageResource(R.drawable.like);
            }
            // An unviewed article reports its view here. tvView was deselected just above, so
            // viewArticle sends the view as a new one.
            if (article.getIs_view() == 0) {
                //Call Api
                viewArticle();
                ivView.setImageResource(R.drawable.ic_view);
            } else {
                ivView.setImageResource(R.drawable.view);
            }
            if (article.getIsWishlist() == 1) {
                ivAddToWishlist.setImageResource(R.drawable.added_to_wishlist);
            } else {
                ivAddToWishlist.setImageResource(R.drawable.add_to_wishlist_normal);
            }

            // The media list is replaced only when the article has media; otherwise the adapter
            // keeps its previous items, which at first are none.
            if (article.hasMedias()) {
                adapterMedias.updateList(article.getMediasRealmList());
            }

            tvCreatedBy.setText(StringUtils.isEmpty(article.getOwner())? "-": article.getOwner());
            DisplayImageUtils.displayUserImage(ivCreatedBy, article.getOwner_image());
        }
    }

    /**
     * Saves the displayed cover bitmap to the MediaStore and attaches its URI with the title and
     * description text. If any step throws, for example when the cover drawable is not a
     * BitmapDrawable, a text-only share with the same text is sent instead.
     */
    private void shareData() {
        try {
            BitmapDrawable bitmapDrawable = ((BitmapDrawable) ivCoverPhoto.getDrawable());
            Bitmap bitmap = bitmapDrawable.getBitmap();
            String imgBitmapPath = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, "title", null);
            Uri imgBitmapUri = Uri.parse(imgBitmapPath);

            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("*/*");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Article");
            sharingIntent.putExtra(Intent.EXTRA_STREAM, imgBitmapUri);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, article.getTitle() + " - " + article.getDescription()
                    + "\nShared from duLocal app! Download nowhttps://play.google.com/store/apps/details?id=" + getActivity().getPackageName() + "\n\n");

            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_using)));
        } catch (Exception ae) {
            ae.printStackTrace();
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("*/*");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Article");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, article.getTitle() + " - " + article.getDescription()
                    + "\nShared from duLocal app! Download nowhttps://play.google.com/store/apps/details?id=" + getActivity().getPackageName() + "\n\n");

            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_using)));
        }
    }

    @Override
    public void onClick(View v) {
        // The like, review, share, wishlist and created-by views are registered in initObjects;
        // created-by clicks match no case and are ignored here.
        switch (v.getId()) {
            case R.id.ivWishlist:
                toggleWishList();
                break;
            case R.id.artist_ll_like:
                toggleLike();
                break;
            case R.id.artist_ll_review:
                // The dialog receives the current rating state. On update, the new total, narrowed
                // to int, the average and is_rated = 1 are written to the stored article, and the
                // change listener then redraws the rate and review texts.
                new RateDialogFragment(article.getArticle_id(), article.getIs_rated(), article.getTotal_ratting(), article.getAvg_ratting(), BundleKey.DATA_ARTICLE, new RateDialogFragment.OnUpdateDeleteClickListerner() {
                    @Override
                    public void onUpdateClick(long total, double avg) {
                        try {
                            realm.beginTransaction();
                            article.setTotal_ratting((int) total);
                            article.setAvg_ratting(avg);
                            article.setIs_rated(1);
                        } catch (Exception ae) {
                            ae.printStackTrace();
                        } finally {
                            if (realm != null) {
                                realm.commitTransaction();
                            }
                        }
                    }
                }).show(getChildFragmentManager(), "");
                break;
            case R.id.artist_ll_share:
                shareData();
                break;
            case R.id.ivHome:
                if (mActivity instanceof MainActivity) {
                    ((MainActivity) mActivity).pushToBaseInHome();
                }
                break;
        }
    }

    /**
     * The target state is the inverse of the icon's current selection: a selected icon sends 0 to
     * remove the article, an unselected one sends 1 to add it. The call needs a logged-in user and
     * a connection, and a progress dialog covers it.
     */
    private void toggleWishList() {
        if (article == null)
            return;
        int isWishlist = ivAddToWishlist.isSelected()? 0: 1;

        if (!mActivity.isNeedToAskForLogin() && InternetUtils.checkAndShowAlert(getContext(), false)) {
            mActivity.progressUtils.showProgressDialog(getStringA(R.string.pd_wait));
            List<Request> mRequestParameters = new ArrayList<>();
            mRequestParameters.add(new Request("user_id", "" + loginUser.getUserId(), Request.TYPE.TEXT));
            mRequestParameters.add(new Request("relation_id", "" + article.getArticle_id(), Request.TYPE.TEXT));
            new CallSimpleWebServiceTask(getContext(), "article/favourite", mRequestParameters, new OnResponseListener() {
                @Override
                public void onSuccess(String data) {
                    // On success the view is updated first, then the flag is stored; the toast
                    // shows the raw response body.
                    mActivity.progressUtils.dismissProgressDialog();
                    try {
                        ivAddToWishlist.setSelected(isWishlist == 1);

                        realm.beginTransaction();
                        article.setIsWishlist(isWishlist);

                        if (isWishlist == 1) {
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
     * As with the wishlist, the target state inverts tvLike's current selection, and the call
     * needs a logged-in user and a connection.
     */
    private void toggleLike() {
        int isLike = tvLike.isSelected() ? 0 : 1;
        if (!mActivity.isNeedToAskForLogin() && InternetUtils.checkAndShowAlert(getContext(), false)) {
            mActivity.progressUtils.showProgressDialog(getStringA(R.string.pd_wait));
            List<Request> mRequestParameters = new ArrayList<>();
            mRequestParameters.add(new Request("user_id", "" + loginUser.getUserId(), Request.TYPE.TEXT));
            mRequestParameters.add(new Request("relation_id", "" + article.getArticle_id(), Request.TYPE.TEXT));
            new CallMyWebServiceTask(getContext(), "article/like", mRequestParameters, new OnResponseListener() {
                @Override
                public void onSuccess(String data) {
                    mActivity.progressUtils.dismissProgressDialog();
                    try {
                        tvLike.setSelected(isLike == 1);
                        realm.beginTransaction();
                        article.getTotal_likes();
                        // The like endpoint answers with JSON whose "data" object holds "count".
                        // The stored total is replaced by that server count rather than changed by
                        // one, so a count of 8 shows 8 whatever was stored before.
                        JSONObject jsonObject = new JSONObject(data);
                        JSONObject dataCount = jsonObject.optJSONObject("data");
                        // Without a "data" object only tvLike's selection changes; the stored
                        // flag, icon and count stay as they were.
                        if (dataCount != null) {
                            int countVal = dataCount.getInt("count");

                            article.setIs_Like(isLike);

                            if (isLike == 1) {
                                ivLiked.setImageResource(R.drawable.liked);
                            } else {
                                ivLiked.setImageResource(R.drawable.like);
                            }

                            article.setTotal_likes(countVal);
                            tvLike.setText(StringUtils.shortCount(article.getTotal_likes()));

                            AlertUtils.showSuccessToast(getContext(), jsonObject.optString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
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
     * Unlike the other actions, this one shows no progress dialog and ignores errors. isView comes
     * from tvView's selection, which updateDetails has just cleared, so here it is 1 and the
     * stored count rises by one, for example from 12 to 13.
     */
    private void viewArticle() {
        int isView = tvView.isSelected() ? 0 : 1;
        if (!mActivity.isNeedToAskForLogin() && InternetUtils.checkAndShowAlert(getContext(), false)) {
            List<Request> mRequestParameters = new ArrayList<>();
            mRequestParameters.add(new Request("user_id", "" + loginUser.getUserId(), Request.TYPE.TEXT));
            mRequestParameters.add(new Request("relation_id", "" + article.getArticle_id(), Request.TYPE.TEXT));
            new CallSimpleWebServiceTask(getContext(), "article/add_view", mRequestParameters, new OnResponseListener() {
                @Override
                public void onSuccess(String data) {
                    try {
                        tvView.setSelected(isView == 1);
                        realm.beginTransaction();
                        article.setIs_view(isView);
                        if (isView == 1) {
                            ivView.setImageResource(R.drawable.view);
                            article.setTotal_views(article.getTotal_views() + 1);
                        } else {
                            article.setTotal_views(article.getTotal_views() - 1);
                            ivView.setImageResource(R.drawable.ic_view);
                        }
                        // The count text is refreshed only for non-negative totals; a decrement
                        // below zero leaves the old text.
                        if (article.getTotal_views() > -1)
                            tvView.setText(StringUtils.shortCount(article.getTotal_views()));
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

                }
            }).execute();
        }
    }
}
