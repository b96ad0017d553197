/*
 * Shows the paginated reviews for an Event, Business or Offer in a full-screen dialog and lets the
 * signed-in user delete their own. The constructor sets the title from the data's type, wires up
 * the list and starts fetchData. fetchData posts Offset and Limit plus the matching id to
 * business/get_comments. Each response updates the shared isLast and offset fields and passes the
 * parsed comments to updateAdapter, which appends them and sets the footer. The adapter's
 * load-more callback calls fetchData again until isLast is set, and a delete removes the row and
 * reports it through OnDeleteListener.
 */
package com.zenneren.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.zenneren.R;
import com.zenneren.activity.BaseActivity;
import com.zenneren.api.ApiConstants;
import com.zenneren.api.Request;
import com.zenneren.realm.Business;
import com.zenneren.realm.Comment;
import com.zenneren.realm.Event;
import com.zenneren.realm.LoginUser;
import com.zenneren.realm.Offer;
import com.zenneren.recycle.DividerItemDecoration;
import com.zenneren.recycle.LoadMoreFData;
import com.zenneren.recycle.LoadMoreRecyclerBaseAdapter;
import com.zenneren.recycle.OnLoadMoreListener;
import com.zenneren.tasks.CallSimpleWebServiceTask;
import com.zenneren.tasks.CallWebServiceTask;
import com.zenneren.tasks.OnResponseListener;
import com.zenneren.utils.AlertUtils;
import com.zenneren.utils.DisplayImageUtils;
import com.zenneren.utils.InternetUtils;
import com.zenneren.utils.ProgressUtils;
import com.zenneren.utils.StringUtils;
import com.zenneren.widgets.ListRecyclerView;
import com.zenneren.widgets.MyTextView;

import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllCommentsDialog extends Dialog {
    private LoginUser loginUser;
    /**
     * An Event, Business or Offer; its type picks both the title and the id parameter sent to the
     * server. Any other type keeps the layout's title and sends no id at all.
     */
    private RealmObject data;
    /**
     * Kept apart from getContext(), which for a dialog built with a theme returns a themed
     * wrapper, so the BaseActivity check in the row click needs this original context.
     */
    private Context mContext;
    private CommentsAdapter adapter;
    private ListRecyclerView listComments;
    /**
     * Set from the server's is_last flag; while true, load-more is disabled and the load-more
     * callback hides the footer instead of fetching.
     */
    private boolean isLast;
    /**
     * Offset for the next request. It starts at 0 and is replaced by the server's offset field
     * after each successful page rather than computed locally, so a response without that field
     * sets it back to 0.
     */
    private int offset;
    private OnDeleteListener onDeleteListener;
    private ProgressUtils progressUtils;

    public AllCommentsDialog(final Context context, LoginUser loginUser, RealmObject data, OnDeleteListener onDeleteListener) {
        super(context, R.style.DialogThemeWithAnim);
        this.loginUser = loginUser;
        this.data = data;
        this.mContext = context;
        this.onDeleteListener = onDeleteListener;
        setContentView(R.layout.dialog_all_comment);
        progressUtils = new ProgressUtils(mContext);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        if (data instanceof Event) {
            tvTitle.setText(R.string.event_reviews);
        } else if (data instanceof Business) {
            tvTitle.setText(R.string.business_reviews);
        } else if (data instanceof Offer) {
            tvTitle.setText(R.string.offer_reviews);
        }
        findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        listComments = (ListRecyclerView) findViewById(R.id.listComments);
        listComments.setHasFixedSize(true);
        listComments.setItemAnimator(new DefaultItemAnimator());
        listComments.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        listComments.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(getContext(), R.drawable.divider_gray)));
        adapter = new CommentsAdapter(new ArrayList<Comment>());
        listComments.setAdapter(adapter);
        // The first page is requested as soon as the dialog is built, before show() is called.
        fetchData();
    }

    /**
     * Appends a page (null means nothing new) and picks the footer: hidden once any comment is
     * listed, otherwise an error row whose text depends on connectivity. Because the check is on
     * the total count, a failed later page leaves the footer hidden rather than showing an error.
     */
    private void updateAdapter(List<Comment> list) {
        adapter.setEnableLoadMore(!isLast);
        if (list != null) {
            adapter.addList(list);
        }
        if (adapter.getItemListCount() > 0) {
            adapter.updateFooter(LoadMoreFData.ViewType.NONE, null);
        } else {
            String s = InternetUtils.isNetworkConnected(getContext()) ? "No comment found" : getContext().getString(R.string.e_no_internet);
            adapter.updateFooter(LoadMoreFData.ViewType.ERROR, s);
        }
    }

    /**
     * Requests the page at the current offset, 15 at a time. Without a network it goes straight to
     * updateAdapter(null), which on an empty list shows the no-internet footer.
     */
    private void fetchData() {
        if (!InternetUtils.isNetworkConnected(getContext())) {
            updateAdapter(null);
        } else {
            // The progress footer stays until the callback replaces it through updateAdapter.
            adapter.updateFooter(LoadMoreFData.ViewType.PROGRESS, null);
            List<Request> requests = new ArrayList<>();
            requests.add(new Request("Offset", offset + "", Request.TYPE.TEXT));
            requests.add(new Request("Limit", "15", Request.TYPE.TEXT));
            if (data instanceof Event) {
                long eventId = ((Event) data).getId();
                requests.add(new Request("event_id", eventId + "", Request.TYPE.TEXT));
            } else if (data instanceof Business) {
                long businessId = ((Business) data).getId();
                requests.add(new Request("business_id", businessId + "", Request.TYPE.TEXT));
            } else if (data instanceof Offer) {
                long offerId = ((Offer) data).getId();
                requests.add(new Request("offer_id", offerId + "", Request.TYPE.TEXT));
            }
            new CallWebServiceTask(getContext(), "business/get_comments", requests, new OnResponseListener() {
                @Override
                public void onSuccess(String jsonData) {
                    try {
                        JSONObject joData = new JSONObject(jsonData);
                        JSONArray jaRecords = joData.optJSONArray("records");
                        List<Comment> list = null;
                        if (jaRecords != null && jaRecords.length() > 0) {
                            // An absent or empty records array leaves list null, so nothing is
                            // appended.
                            list = ApiConstants.parseCommentData(jaRecords);
                        }
                        // An is_last of 1 ends paging; any other value or a missing key keeps it
                        // going. For example, a response with 15 records, is_last 0 and offset 15
                        // appends 15 rows, and the next load-more sends Offset 15.
                        isLast = joData.optInt("is_last") == 1;
                        offset = joData.optInt("offset");
                        updateAdapter(list);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Malformed JSON takes the same path as a server error, so the footer
                        // logic runs once either way.
                        onError(400, "data not valid");
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    updateAdapter(null);
                }
            }).execute();
        }
    }

    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
    }

    /**
     * Called after a comment was deleted on the server and removed from this list, so the caller
     * can update its own copy.
     */
    public interface OnDeleteListener {
        void onDelete(Comment comment);
    }

    /**
     * Paging adapter over the loaded comments; it reads the dialog's isLast and triggers
     * fetchData, so the two share paging state.
     */
    private class CommentsAdapter extends LoadMoreRecyclerBaseAdapter<Comment> {
        public CommentsAdapter(List<Comment> list) {
            super(list, listComments);
            setFooterTextColor(ContextCompat.getColor(getContext(), R.color.textBlack));
            setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // Once the last page is in, reaching the end only clears the footer.
                    if (!isLast) {
                        fetchData();
                    } else {
                        updateFooter(LoadMoreFData.ViewType.NONE, null);
                    }
                }
            });
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment_list, parent, false);
            ViewHolder vh = new ViewHolder(view);
            return vh;
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ViewHolder) holder).bindData(getItem(position));
        }

        /**
         * Deletes only when InternetUtils.checkAndShowAlert returns true, with a progress dialog
         * while the request runs. On success the row leaves this adapter before the listener hears
         * of it, and the server's response text is shown as the toast. On failure the list is
         * unchanged and the server message is shown, or a generic one when it is empty.
         */
        private void deleteComment(final Comment comment) {
            if (InternetUtils.checkAndShowAlert(getContext(), false)) {
                progressUtils.showProgressDialog(mContext.getString(R.string.pd_wait));
                List<Request> mRequestParameters = new ArrayList<>();
                mRequestParameters.add(new Request("comment_id", comment.getCommentId() + "", Request.TYPE.TEXT));
                new CallSimpleWebServiceTask(getContext(), "user/delete_comment", mRequestParameters, new OnResponseListener() {
                    @Override
                    public void onSuccess(String dataStr) {
                        progressUtils.dismissProgressDialog();
                        remove(comment);
                        if (onDeleteListener != null) {
                            onDeleteListener.onDelete(comment);
                        }
                        AlertUtils.showSuccessToast(getContext(), dataStr);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        progressUtils.dismissProgressDialog();
                        AlertUtils.showErrorToast(getContext(), StringUtils.isEmpty(message) ? mContext.getString(R.string.e_unknown) : message);
                    }
                }).execute();
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public RoundedImageView rivProfileImage;
            public MyTextView tvName, tvComment, tvRatings;
            public ImageView ivDelete;

            public ViewHolder(View itemView) {
                super(itemView);
                rivProfileImage = (RoundedImageView) itemView.findViewById(R.id.rivProfileImage);
                tvName = (MyTextView) itemView.findViewById(R.id.tvName);
                tvComment = (MyTextView) itemView.findViewById(R.id.tvComment);
                tvRatings = (MyTextView) itemView.findViewById(R.id.tvRatings);
                rivProfileImage.setOnClickListener(this);
                tvName.setOnClickListener(this);
                ivDelete = (ImageView) itemView.findViewById(R.id.ivDelete);
                ivDelete.setOnClickListener(this);
            }

            public void bindData(Comment comment) {
                DisplayImageUtils.displayUserImage(rivProfileImage, comment.getImage());
                tvName.setText(comment.getName());
                tvComment.setText(comment.getComment());
                // Shows the rating in bold over a fixed scale of five, e.g. a rating of 4 reads
                // 4/5 with the 4 in bold.
                tvRatings.setText(Html.fromHtml("<b>" + comment.getRatings() + "</b>/5"));
                // The delete icon appears only on comments whose user id equals the signed-in
                // user's.
                if (loginUser.getUserId() == comment.getUserId()) {
                    ivDelete.setVisibility(View.VISIBLE);
                } else {
                    ivDelete.setVisibility(View.GONE);
                }
            }

            @Override
            public void onClick(View v) {
                // Both the picture and the name open that user's profile, and only when the dialog
                // was opened from a BaseActivity; the delete icon deletes the row's comment.
                switch (v.getId()) {
                    case R.id.rivProfileImage:
                    case R.id.tvName:
                        if (mContext instanceof BaseActivity) {
                            ((BaseActivity) mContext).startFriendUserActivity(getItem(getAdapterPosition()).getUserId());
                        }
                        break;
                    case R.id.ivDelete:
                        deleteComment(getItem(getAdapterPosition()));
                        break;
                }
            }
        }
    }
}
