/*
 * Shows a dialog that lists the reviews of one item and lets the user add a review with a star
 * score and a comment. Reviews are fetched six at a time from a list endpoint picked by the item
 * type, and each page is appended to one list that the adapter reads directly; scrolling to the
 * end of the list asks for the next page. Submitting posts to the matching add endpoint, puts the
 * returned review at the top, updates the header count and, when a listener is set, reports the
 * new total and average. The call order matters: onCreate reads the arguments, onCreateView
 * inflates and binds the views, onViewCreated builds the list and the scroll listener, and
 * onActivityCreated starts the first fetch. The fields offset, isLoading and isMore are shared by
 * the scroll listener and the fetch callbacks.
 */
package com.zenneren.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zenneren.R;
import com.zenneren.activity.BaseActivity;
import com.zenneren.api.Request;
import com.zenneren.model.ArticleCommentData;
import com.zenneren.model.ArticleCommentRecord;
import com.zenneren.realm.LoginUser;
import com.zenneren.recycle.DividerItemDecoration;
import com.zenneren.tasks.CallMyWebServiceTask;
import com.zenneren.tasks.CallWebServiceTask;
import com.zenneren.tasks.OnResponseListener;
import com.zenneren.utils.AlertUtils;
import com.zenneren.utils.DisplayImageUtils;
import com.zenneren.utils.InternetUtils;
import com.zenneren.utils.BundleKey;
import com.zenneren.widgets.MyEditText;
import com.zenneren.widgets.MyTextView;
import com.zenneren.widgets.RatingBar;
import com.wang.avi.AVLoadingIndicatorView;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint's ValidFragment check is suppressed because the fragment receives its state through a
 * constructor with arguments. The constructor stores them in the arguments bundle, so the framework
 * can re-create the dialog through the no-argument constructor; the listener is not kept then.
 */
@SuppressLint("ValidFragment")
public class RateDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Starts true and is set to false when a page comes back empty or a request fails; after that
     * the scroll listener stops asking for pages, and nothing here sets it back to true.
     */
    private boolean isMore = true;
    /**
     * Set in onCreateView; initObjects and the submit success callback look up views through it,
     * so it must be assigned before either runs.
     */
    protected View contentView;


    private MyEditText edComment;
    private ImageView closeFragment;
    private RatingBar rating;

    private LinearLayoutManager linearLayoutManager;
    /**
     * Relation id sent with both the list request and the submit request.
     */
    private long id;
    /**
     * A value of 1 hides the add-rating area in initObjects, so a user who has rated cannot submit
     * again from this dialog.
     */
    private long isRated;
    /**
     * Shown in the header and used as the fallback total when a submit response carries no total;
     * it is never updated after onCreate.
     */
    private long totalCount;
    private double avgRating;
    /**
     * The same instance is handed to the adapter, so adding to it and calling notifyDataSetChanged
     * is enough to refresh the list.
     */
    private List<ArticleCommentData> list;
    private RecyclerView listRecycleComments;
    private MyTextView tvCountComment, tvMessage;
    private AVLoadingIndicatorView centerProgrss, moredataProgress;

    /**
     * Only the argument constructor sets this, and submitRating checks it for null before calling
     * it.
     */
    private OnUpdateDeleteClickListerner onUpdateDeleteClickListerner;
    //type=101=Business, 102=Event, 103=Offer,104=Article
    private int type;

    private FragmentDialogAdapter adapter;
    /**
     * True while a scroll-triggered page is in flight, so further scroll events do not send a
     * second request for the same page.
     */
    private boolean isLoading;
    /**
     * Index of the first review asked for; it starts at 0 and moves in steps of 6, the same as the
     * page limit.
     */
    private int offset;

    /**
     * Stores every value in the arguments bundle under the keys onCreate reads back, so the values
     * survive re-creation through the no-argument constructor.
     */
    public RateDialogFragment(long id, long isRated, long totalCount, double avgRating,
                              int type, OnUpdateDeleteClickListerner onUpdateDeleteClickListerner) {
        Bundle args = new Bundle();
        args.putLong(BundleKey.ID, id);
        args.putLong("is_rated", isRated);
        args.putDouble("avg_rating", avgRating);
        args.putLong("total_count", totalCount);
        args.putInt(BundleKey.TYPE, type);
        setArguments(args);
        this.onUpdateDeleteClickListerner = onUpdateDeleteClickListerner;
    }

    public RateDialogFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the values back with the same keys the constructor used; a key that is absent
        // gives 0 or 0.0 from the Bundle getters, which would send relation id 0 and leave the add
        // area visible.
        id = getArguments().getLong(BundleKey.ID);
        isRated = getArguments().getLong("is_rated");
        avgRating = getArguments().getDouble("avg_rating");
        totalCount = getArguments().getLong("total_count");
        type = getArguments().getInt(BundleKey.TYPE);
        // No frame plus the translucent theme lets the layout draw the whole dialog itself.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppTheme_Translucent);
    }

    /**
     * Caches the views and wires the close and submit buttons to onClick; it must run after
     * contentView is inflated.
     */
    public void initObjects() {
        contentView.findViewById(R.id.ivcloseFragmentDialog).setOnClickListener(this);
        contentView.findViewById(R.id.fragment_review_iv).setOnClickListener(this);
        tvCountComment = (MyTextView) contentView.findViewById(R.id.fragment_dialog_txt_no_of_comment);
        tvMessage = (MyTextView) contentView.findViewById(R.id.fragment_dialog_txt_message);
        if (isRated == 1) {
            contentView.findViewById(R.id.addRatingbar).setVisibility(View.GONE);
        } else {
            contentView.findViewById(R.id.addRatingbar).setVisibility(View.VISIBLE);
        }
        edComment = (MyEditText) contentView.findViewById(R.id.fragment_dialog_edt_comment);
        rating = (RatingBar) contentView.findViewById(R.id.ratingBarComment);
        listRecycleComments = (RecyclerView) contentView.findViewById(R.id.listRecycleComments);
        closeFragment = (ImageView) contentView.findViewById(R.id.ivcloseFragmentDialog);
        centerProgrss = (AVLoadingIndicatorView) contentView.findViewById(R.id.fr_center_pv);
        moredataProgress = (AVLoadingIndicatorView) contentView.findViewById(R.id.fr_center_bottom);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery attaches the returned view itself.
        contentView = inflater.inflate(R.layout.fragment_rate_dialog, container, false);
        initObjects();
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Shows the count passed in, for example 12 gives "12 Comments:", until a successful
        // submit replaces it.
        tvCountComment.setText(totalCount + " Comments:");
        list = new ArrayList<>();
        listRecycleComments.setHasFixedSize(false);
        listRecycleComments.setItemAnimator(new DefaultItemAnimator());
        linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        listRecycleComments.setLayoutManager(linearLayoutManager);
        // The adapter keeps a reference to list rather than a copy, which is what lets fetchData
        // and submitRating update it.
        adapter = new FragmentDialogAdapter(list);
        listRecycleComments.setAdapter(adapter);
        // The center spinner stays up until the first fetch callback or the no-network branch
        // hides it.
        centerProgrss.setVisibility(View.VISIBLE);
        listRecycleComments.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(getContext(), R.drawable.divider_gray)));
        // Only the scroll listener is registered here; the first page is requested in
        // onActivityCreated, which runs after this method, so every view fetchData touches already
        // exists.
        pagination();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Resetting offset to 0 makes the first request ask for the first page and show the center
        // spinner rather than the bottom one.
        offset = 0;
        isLoading = false;
        fetchData();

    }

    // Loads the next page of 6 reviews when the list is scrolled to its end
    private void pagination() {
        listRecycleComments.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // These three values decide whether the last loaded row is on screen.
                int visibleItemCount = linearLayoutManager.getChildCount();
                int totalItemCount = linearLayoutManager.getItemCount();
                int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                if (!isLoading) {
                    // Worked case: with 6 rows loaded, 4 visible starting at position 2, 4 + 2 = 6
                    // >= 6, so offset goes from 0 to 6 and the next page is requested;
                    // firstVisibleItemPosition is -1 when no row is laid out, which the second
                    // test rules out.
                    if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                            && firstVisibleItemPosition >= 0 && totalItemCount >= list.size()
                            && isMore) {
                        offset = offset + 6;
                        // Set before fetchData so scroll events that arrive while the request runs
                        // are ignored until a callback clears the flag.
                        isLoading = true;
                        fetchData();
                    }
                }
            }
        });
    }

    /**
     * Requests one page of reviews at the current offset and appends it to the shared list.
     * Without a network it only hides both spinners and shows a toast, and a page that scrolling
     * asked for is asked for again on the next scroll.
     */
    public void fetchData() {
        // Worked case for the rollback below: a scroll moved offset from 6 to 12, the network is
        // down, so offset returns to 6 and the next scroll asks for 12 again; the first load,
        // which runs with isLoading false, keeps offset at 0.
        if (!InternetUtils.isNetworkConnected(getContext())) {

            // A page that scrolling asked for is not loaded, so the next scroll asks for it again.
            if (isLoading) {
                offset = offset - 6;
                isLoading = false;
            }
            centerProgrss.setVisibility(View.GONE);
            moredataProgress.setVisibility(View.GONE);
            AlertUtils.showErrorToast(getContext(), getString(R.string.w_no_internet));
        } else {

            List<Request> requests = new ArrayList<>();
            // Offset and Limit are sent as text; the limit of 6 must match the step used by the
            // scroll listener, or pages would overlap or skip reviews.
            requests.add(new Request("Offset", offset + "", Request.TYPE.TEXT));
            requests.add(new Request("Limit", 6 + "", Request.TYPE.TEXT));
            requests.add(new Request("relation_id", id + "", Request.TYPE.TEXT));

            String method = "";

            // The four item types map to four list endpoints; submitRating uses the same mapping
            // for its add endpoints.
            if (type == BundleKey.DATA_ARTICLE) {
                method = "article/rattingList";
            } else if (type == BundleKey.DATA_EVENTS) {
                method = "event/rattingList";
            } else if (type == BundleKey.DATA_BUSINESS) {
                method = "business/rattingList";
            } else if (type == BundleKey.DATA_SPECIAL_OFFERS) {
                method = "offer/rattingList";
            }

            // The first page shows the center spinner over the empty list, later pages show the
            // bottom spinner under the rows already loaded.
            if (offset == 0) {
                centerProgrss.setVisibility(View.VISIBLE);
                moredataProgress.setVisibility(View.GONE);
            } else {
                moredataProgress.setVisibility(View.VISIBLE);
                centerProgrss.setVisibility(View.GONE);
            }

            new CallWebServiceTask(getContext(), method, requests, new OnResponseListener() {
                @Override
                public void onSuccess(String data) {
                    // Cleared first so the next scroll can request another page once this one is
                    // in.
                    isLoading = false;
                    centerProgrss.setVisibility(View.GONE);
                    moredataProgress.setVisibility(View.GONE);
                    listRecycleComments.setVisibility(View.VISIBLE);
                    Gson gson = new Gson();
                    // A null data array or an empty one is treated as the end of the reviews.
                    ArticleCommentRecord response = gson.fromJson(data, ArticleCommentRecord.class);
                    if (response.getData() != null && response.getData().size() > 0) {
                        list.addAll(response.getData());
                        adapter.notifyDataSetChanged();


                    } else {
                        // The "No Review Found" message appears only when the very first page is
                        // empty; an empty later page just stops paging and keeps the rows already
                        // shown.
                        if (offset == 0) {
                            tvMessage.setVisibility(View.VISIBLE);
                            tvMessage.setText("No Review Found");
                        }
                        isMore = false;
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    // A failed request stops paging for good, unlike the no-network case, which
                    // rolls the offset back so scrolling can retry.
                    isLoading = false;
                    isMore = false;
                    if (offset == 0) {
                        tvMessage.setVisibility(View.VISIBLE);
                        tvMessage.setText("No Review Found");
                    }
                    centerProgrss.setVisibility(View.GONE);
                    moredataProgress.setVisibility(View.GONE);
                }
            }

            ).execute();
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivcloseFragmentDialog: {
                this.dismiss();
                break;
            }
            case R.id.fragment_review_iv: {
                // Only an empty comment is rejected; the star score is sent as it stands.
                if (edComment.getText().toString().length() > 0) {
                    submitRating();
                } else {
                    AlertUtils.showErrorToast(getActivity(), getString(R.string.msg_comment));
                }
                break;
            }


        }

    }

    private void submitRating() {
        if (!InternetUtils.isNetworkConnected(getContext())) {
            AlertUtils.showErrorToast(getContext(), getString(R.string.w_no_internet));
        } else {
            // The user id comes from the first LoginUser in the default Realm.
            LoginUser loginUser = Realm.getDefaultInstance().where(LoginUser.class).findFirst();
            List<Request> requests = new ArrayList<>();
            // The score from the custom RatingBar is sent as text, along with the comment,
            // relation id and user id.
            requests.add(new Request("star", rating.getScore() + "", Request.TYPE.TEXT));
            requests.add(new Request("comment", edComment.getText().toString(), Request.TYPE.TEXT));
            requests.add(new Request("relation_id", id + "", Request.TYPE.TEXT));
            requests.add(new Request("user_id", loginUser.getUserId() + "", Request.TYPE.TEXT));
            String method = "";

            if (type == BundleKey.DATA_ARTICLE) {
                method = "article/add_ratting";
            } else if (type == BundleKey.DATA_EVENTS) {
                method = "event/add_ratting";
            } else if (type == BundleKey.DATA_BUSINESS) {
                method = "business/add_ratting";
            } else if (type == BundleKey.DATA_SPECIAL_OFFERS) {
                method = "offer/add_ratting";
            }
            ((BaseActivity) getActivity()).progressUtils.showProgressDialog(getString(R.string.pd_wait));
            // Both callbacks dismiss the progress dialog shown just before this call.
            new CallMyWebServiceTask(getContext(), method, requests, new OnResponseListener() {
                @Override
                public void onSuccess(String data) {
                    ((BaseActivity) getActivity()).progressUtils.dismissProgressDialog();

                    try {
                        if (data != null) {
                            // Any non-null success response hides the add area, so the user cannot
                            // submit twice from the same dialog.
                            contentView.findViewById(R.id.addRatingbar).setVisibility(View.GONE);
                            JSONObject jsonObj = new JSONObject(data);
                            if (jsonObj.has("data")) {
                                try {
                                    Gson gson = new Gson();
                                    // The "data" object is parsed into one review and inserted at
                                    // position 0, so the new review shows first.
                                    ArticleCommentData article = gson.fromJson(jsonObj.getString("data"), ArticleCommentData.class);
                                    list.add(0, article);
                                    adapter.notifyDataSetChanged();

                                } catch (JSONException e) {

                                    e.printStackTrace();
                                }

                            }


                            if (jsonObj.has("message")) {
                                String message = jsonObj.optString("message");
                                AlertUtils.showSuccessToast(getActivity(), message);
                            }

                            // Falls back to the values given at construction; for example, 4
                            // reviews were passed in and the response has total_ratting 5, so the
                            // header shows "5 Comments:" and the listener gets 5 with the new
                            // average.
                            long total_ratting = totalCount;
                            double avgRate = avgRating;
                            JSONObject newData = jsonObj.optJSONObject("data");
                            if (newData != null && newData.has("total_ratting")) {
                                total_ratting = newData.optLong("total_ratting");
                            }
                            if (newData != null && newData.has("avg_ratting")) {
                                avgRate = newData.optDouble("avg_ratting");
                            }
                            // Clears a "No Review Found" left by an empty first page now that the
                            // list has a row.
                            if(list.size()>0){
                                tvMessage.setVisibility(View.GONE);
                                listRecycleComments.setVisibility(View.VISIBLE);
                            }
                            tvCountComment.setText(total_ratting + " Comments:");
                            if(onUpdateDeleteClickListerner!=null)
                                onUpdateDeleteClickListerner.onUpdateClick(total_ratting, avgRate);

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onError(int errorCode, String data) {
                    ((BaseActivity) getActivity()).progressUtils.dismissProgressDialog();
                    try {
                        // The error body is read as JSON; if it is not JSON the exception is
                        // printed and no toast is shown.
                        JSONObject jsonObj = new JSONObject(data);
                        if (jsonObj.has("message")) {
                            String message = jsonObj.optString("message");
                            AlertUtils.showErrorToast(getActivity(), message);
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }

                }
            }).execute();

        }
    }


    /**
     * Called after a successful submit with the total and average from the response, or the
     * constructor values when the response lacks them.
     */
    public interface OnUpdateDeleteClickListerner {
        public void onUpdateClick(long totalRating, double avgRating);
    }

    /**
     * Reads the fragment's list by reference, so it shows whatever fetchData and submitRating have
     * added.
     */
    private class FragmentDialogAdapter extends RecyclerView.Adapter<FragmentDialogAdapter.ViewHolder> {
        List<ArticleCommentData> mylist;

        public FragmentDialogAdapter(List<ArticleCommentData> list) {
            mylist = list;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_rating, parent, false);

            ViewHolder vh = new ViewHolder(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            DisplayImageUtils.displayUserImage(holder.rivProfileImage, mylist.get(position).getImage());
            holder.tvName.setText(mylist.get(position).getName());
            holder.tvComment.setText(mylist.get(position).getComment());
            // The star value arrives as a string; for example "4" is shown as "4/5" and parsed to
            // 4.0f for the bar.
            holder.tvRateCount.setText(mylist.get(position).getStar() + "/5");
            holder.ratingBar.setScore(Float.parseFloat(mylist.get(position).getStar()));
        }

        @Override
        public int getItemCount() {
            return mylist.size();
        }

        /**
         * Looks up the row's views once when the holder is created, so binding only sets their
         * values.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            public RoundedImageView rivProfileImage;
            public MyTextView tvName;
            public MyTextView tvRateCount;
            public MyTextView tvComment;
            public RatingBar ratingBar;

            public ViewHolder(View itemView) {
                super(itemView);
                rivProfileImage = (RoundedImageView) itemView.findViewById(R.id.rivProfileImagefragmentdialog);
                tvName = (MyTextView) itemView.findViewById(R.id.tvName);
                tvRateCount = (MyTextView) itemView.findViewById(R.id.tvRatingbarCount);
                tvComment = (MyTextView) itemView.findViewById(R.id.tvCommentfragmentdialog);
                ratingBar = (RatingBar) itemView.findViewById(R.id.ratingBar);
                ratingBar.setScrollToSelect(false);

            }
        }
    }
}
