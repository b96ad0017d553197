/*
 * Lets the signed-in user rate and comment on one event, business or special offer chosen by the
 * bundle, then posts the comment and caches it locally. loadBundleExtras looks up the item in
 * Realm by id and type and sets at most one of event, business or offer. startLoad fills the
 * header from whichever one is set, and the done button runs checkAndPostComment, which validates
 * input and picks the endpoint from the same field. On a successful reply the new comment goes
 * into that item's stored comment list and the screen closes through the activity's back handling.
 * loadBundleExtras must run before startLoad and before the button is pressed.
 */
package com.zenneren.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zenneren.R;
import com.zenneren.api.Request;
import com.zenneren.realm.Business;
import com.zenneren.realm.Comment;
import com.zenneren.realm.Event;
import com.zenneren.realm.Offer;
import com.zenneren.tasks.CallWebServiceTask;
import com.zenneren.tasks.OnResponseListener;
import com.zenneren.utils.AlertUtils;
import com.zenneren.utils.DateUtils;
import com.zenneren.utils.DisplayImageUtils;
import com.zenneren.utils.InternetUtils;
import com.zenneren.utils.StringUtils;
import com.zenneren.utils.BundleKey;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GiveRatingsFragment extends BaseFragment {

    /**
     * At most one of these three is non-null after loadBundleExtras; each later method checks them
     * in the order event, business, offer.
     */
    private Event event;
    private Business business;
    private Offer offer;

    private ImageView ivCoverPhoto;
    private TextView tvTitle, tvDate, tvLocation;
    private EditText edtComment;
    private RatingBar ratingBar;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_give_ratings;
    }

    @Override
    public void loadBundleExtras(Bundle extras) {
        super.loadBundleExtras(extras);
        // Bundle returns 0 for a missing key, and findFirst gives null when no record has the id,
        // which leaves the field unset.
        long dataId = extras.getLong("id_key");
        int DATA_TYPE = extras.getInt("data_type_key");

        // 102 = event, 101 = business, 103 = offer
        if (DATA_TYPE == BundleKey.DATA_EVENTS) {
            event = realm.where(Event.class).equalTo("id", dataId).findFirst();
        } else if (DATA_TYPE == BundleKey.DATA_BUSINESS) {
            business = realm.where(Business.class).equalTo("id", dataId).findFirst();
        } else if (DATA_TYPE == BundleKey.DATA_SPECIAL_OFFERS) {
            offer = realm.where(Offer.class).equalTo("id", dataId).findFirst();
        }
    }

    @Override
    protected void initObjects() {
        setupUI(getContentView());

        ivCoverPhoto = (ImageView) findViewById(R.id.ivCoverPhoto);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvLocation = (TextView) findViewById(R.id.tvLocation);
        edtComment = (EditText) findViewById(R.id.edtComment);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);

        findViewById(R.id.fabDone).setOnClickListener(this);
    }

    @Override
    protected void startLoad() {
        // Only the item found in loadBundleExtras is shown; if none was found, the views keep
        // their layout defaults.
        if (event != null) {
            tvTitle.setText(event.getTitle());
            DisplayImageUtils.displayCoverImage((ImageView) findViewById(R.id.ivCoverPhoto), event.getCoverImage());
            tvLocation.setText(event.getLocation());
            tvDate.setText(DateUtils.getDisplayDateTime(event.getStartTime()));
        } else if (business != null) {
            tvTitle.setText(business.getTitle());
            DisplayImageUtils.displayCoverImage((ImageView) findViewById(R.id.ivCoverPhoto), business.getCoverImage());
            tvLocation.setText(business.getLocation());
            tvDate.setText(DateUtils.getDisplayDateTime(business.getDatetime()));
        } else if (offer != null) {
            tvTitle.setText(offer.getTitle());
            DisplayImageUtils.displayCoverImage((ImageView) findViewById(R.id.ivCoverPhoto), offer.getCoverImage());
            // For an offer, the location line shows the description with its drawables and padding
            // removed, and the date line shows a start - end range.
            tvLocation.setText(offer.getDescription());
            tvLocation.setCompoundDrawablePadding(0);
            tvLocation.setCompoundDrawables(null, null, null, null);
            tvDate.setText(DateUtils.getDisplayShortDate(offer.getStartDate()) + " - " + DateUtils.getDisplayShortDate(offer.getEndDate()));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fabDone:
                checkAndPostComment();
                break;
        }
    }

    private void checkAndPostComment() {
        // The checks run in this order: a rating above zero, then non-empty text, then a network.
        // The first failure shows its toast and nothing is sent.
        final float ratings = ratingBar.getRating();
        if (ratings <= 0) {
            AlertUtils.showErrorToast(getContext(), getString(R.string.e_select_rating));
        } else {
            final String comment = edtComment.getText().toString();
            if (StringUtils.isEmpty(comment)) {
                AlertUtils.showErrorToast(getContext(), getString(R.string.e_empty_comment));
            } else if (!InternetUtils.isNetworkConnected(getContext())) {
                AlertUtils.showErrorToast(getContext(), getString(R.string.e_no_internet));
            } else {
                String method = "";
                List<Request> mRequests = new ArrayList<>();
                // user_id goes first, then the item id, comment and rate; ids are sent as text
                // built by string concatenation.
                mRequests.add(new Request("user_id", "" + loginUser.getUserId(), Request.TYPE.TEXT));

                if (event != null) {
                    method = "event/post_comments";
                    mRequests.add(new Request("event_id", "" + event.getId(), Request.TYPE.TEXT));
                } else if (business != null) {
                    method = "business/post_comments";
                    mRequests.add(new Request("business_id", "" + business.getId(), Request.TYPE.TEXT));
                } else if (offer != null) {
                    method = "business/post_offer_comments";
                    mRequests.add(new Request("offer_id", "" + offer.getId(), Request.TYPE.TEXT));
                }
                mRequests.add(new Request("comment", comment, Request.TYPE.TEXT));
                // The float becomes text with Java's default formatting, so 3.5 stars sends "3.5"
                // and 4 stars sends "4.0".
                mRequests.add(new Request("rate", ratings + "", Request.TYPE.TEXT));

                mActivity.progressUtils.showProgressDialog(getString(R.string.pd_wait));
                // ratings and comment are final so the callback stores exactly the values that
                // were sent.
                new CallWebServiceTask(getContext(), method, mRequests, new OnResponseListener() {
                    @Override
                    public void onSuccess(String result) {
                        mActivity.progressUtils.dismissProgressDialog();
                        try {
                            // The transaction opens before parsing so every change below is part
                            // of one write, which the finally block commits.
                            realm.beginTransaction();

                            // The reply body must be a JSON object holding comment_id; a missing
                            // key or bad JSON throws and lands in the catch.
                            JSONObject joData = new JSONObject(result);

                            // The author fields come from the logged-in user, not from the server
                            // reply.
                            Comment data = new Comment();
                            data.setCommentId(joData.getLong("comment_id"));
                            data.setUserId(loginUser.getUserId());
                            data.setImage(loginUser.getImage());
                            data.setName(loginUser.getName());
                            data.setComment(comment);
                            data.setRatings(ratings);

                            // drop the oldest cached comment and put the new one first
                            if (event != null) {
                                if (event.hasCommentList()) {
                                    // Removing the last entry before inserting keeps the stored
                                    // list at its length, so [c1, c2, c3] becomes [new, c1, c2].
                                    // When hasCommentList returns false, the comment is only
                                    // added.
                                    event.getCommentList().remove(event.getCommentList().size() - 1);
                                }
                                event.getCommentList().add(0, data);
                            } else if (business != null) {
                                if (business.hasCommentList()) {
                                    business.getCommentList().remove(business.getCommentList().size() - 1);
                                }
                                business.getCommentList().add(0, data);
                            } else if (offer != null) {
                                if (offer.hasCommentList()) {
                                    offer.getCommentList().remove(offer.getCommentList().size() - 1);
                                }
                                offer.getCommentList().add(0, data);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A parse or Realm error is reported through the same onError path,
                            // with code 400 and no message.
                            onError(400, null);
                        } finally {
                            // The commit runs whether or not parsing failed, so edits made before
                            // an exception are kept; the check skips the commit on a closed realm.
                            if (realm != null && !realm.isClosed())
                                realm.commitTransaction();
                        }
                        // The screen closes after any reply that reaches onSuccess, including one
                        // whose body failed to parse.
                        mActivity.onBackPressed();
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        mActivity.progressUtils.dismissProgressDialog();
                        AlertUtils.showErrorToast(getContext(), StringUtils.isEmpty(errorMessage) ? getString(R.string.e_unknown) : errorMessage);
                    }
                }).execute();
            }
        }
    }
}
