/*
 * Shows the users who liked an item in a full-screen dialog fragment, loading them from
 * business/likeList six at a time. The item's id and like count come from the arguments bundle in
 * onCreate. onCreateView inflates and finds the views, onViewCreated sets up the list and its
 * scroll listener, and onActivityCreated resets the offset and loads the first page. Scrolling to
 * the last row adds 6 to offset, sets isLoading and calls fetchData, whose callbacks clear
 * isLoading, append results and hide the spinners. An empty page or any error sets isMore to
 * false, which stops further paging.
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
import com.zenneren.api.Request;
import com.zenneren.model.ArticleCommentData;
import com.zenneren.model.ArticleCommentRecord;
import com.zenneren.recycle.DividerItemDecoration;
import com.zenneren.tasks.CallWebServiceTask;
import com.zenneren.tasks.OnResponseListener;
import com.zenneren.utils.AlertUtils;
import com.zenneren.utils.BundleKey;
import com.zenneren.utils.DisplayImageUtils;
import com.zenneren.utils.InternetUtils;
import com.zenneren.widgets.MyTextView;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

/**
 * The constructor takes arguments. id and totalCount are stored in the arguments bundle, so the
 * framework can re-create the dialog through the no-argument constructor.
 */
@SuppressLint("ValidFragment")
public class LikeDialogFragment extends DialogFragment implements View.OnClickListener {
    protected View contentView;
    /**
     * Offset of the page being requested, in steps of 6 to match the Limit sent. At 0 it is the
     * first page, which uses the center spinner and may show the empty message.
     */
    private int offset;
    /**
     * Shared with the adapter as its backing list, so appending here and calling
     * notifyDataSetChanged updates the rows.
     */
    private List<ArticleCommentData> list;
    private MyTextView tvTotalLike, tvMessage;
    private RecyclerView listRecycleLikes;
    private FragmentDialogAdapter adapter;
    private LinearLayoutManager linearLayoutManager;
    private AVLoadingIndicatorView centerProgrss, moredataProgress;
    private ImageView closeFragment;

    /**
     * True while a page asked for by scrolling is in flight, so further scroll events don't start
     * another request.
     */
    private boolean isLoading;
    /**
     * Cleared by an empty page or any error; after that, scrolling never asks for more.
     */
    private boolean isMore = true;
    private long id;
    private long totalCount;

    public LikeDialogFragment() {
    }

    /**
     * totalCount arrives as an int but is stored and read back as a long.
     */
    public LikeDialogFragment(long id, int totalCount) {
        Bundle args = new Bundle();
        args.putLong(BundleKey.ID, id);
        args.putLong("total_count", totalCount);
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here so the values survive re-creation, and setStyle is called here
        // because it must run before the dialog is created.
        id = getArguments().getLong(BundleKey.ID);
        totalCount = getArguments().getLong("total_count");
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppTheme_Translucent);
    }

    /**
     * Must run after contentView is inflated, since every lookup goes through it.
     */
    public void initObjects() {
        contentView.findViewById(R.id.ivcloseFragmentDialog).setOnClickListener(this);
        tvTotalLike = (MyTextView) contentView.findViewById(R.id.fragment_dialog_txt_no_of_comment);
        tvMessage = (MyTextView) contentView.findViewById(R.id.fragment_dialog_txt_message);
        listRecycleLikes = (RecyclerView) contentView.findViewById(R.id.listRecycleComments);
        closeFragment = (ImageView) contentView.findViewById(R.id.ivcloseFragmentDialog);
        centerProgrss = (AVLoadingIndicatorView) contentView.findViewById(R.id.fr_center_pv);
        moredataProgress = (AVLoadingIndicatorView) contentView.findViewById(R.id.fr_center_bottom);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_like_dialog, container, false);
        initObjects();
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A count of 1 reads "1 Like :". Any other count uses the plural, so 0 reads "0 Likes :".
        tvTotalLike.setText(totalCount == 1 ? "1 Like :" : totalCount + " Likes :");
        list = new ArrayList<>();
        listRecycleLikes.setHasFixedSize(false);
        listRecycleLikes.setItemAnimator(new DefaultItemAnimator());
        linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        listRecycleLikes.setLayoutManager(linearLayoutManager);
        adapter = new FragmentDialogAdapter(list);
        listRecycleLikes.setAdapter(adapter);
        centerProgrss.setVisibility(View.VISIBLE);
        listRecycleLikes.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(getContext(), R.drawable.divider_gray)));
        // Only attaches the scroll listener; the first fetch is made in onActivityCreated.
        pagination();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Resets paging before the first request, so a re-created view starts again from the first
        // page.
        offset = 0;
        isLoading = false;
        fetchData();
    }


    private void pagination() {
        listRecycleLikes.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int visibleItemCount = linearLayoutManager.getChildCount();
                int totalItemCount = linearLayoutManager.getItemCount();
                int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();

                // Loads more once the last adapter row is on screen. For example, with 6 rows,
                // first visible position 2 and 4 children shown, 4 + 2 >= 6 triggers a request for
                // offset 6. A negative first position (no rows laid out) or a request already in
                // flight blocks it.
                if (!isLoading && (visibleItemCount + firstVisibleItemPosition) >= totalItemCount &&
                        firstVisibleItemPosition >= 0 && totalItemCount >= list.size() && isMore) {
                    offset = offset + 6;
                    isLoading = true;
                    fetchData();
                }
            }
        });
    }

    /**
     * Sends Offset, Limit 6 and the item id as relation_id. Which spinner shows depends on the
     * page: the center one for offset 0, the bottom one for later pages.
     */
    public void fetchData() {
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
            requests.add(new Request("Offset", offset + "", Request.TYPE.TEXT));
            requests.add(new Request("Limit", "6", Request.TYPE.TEXT));
            requests.add(new Request("relation_id", "" + id, Request.TYPE.TEXT));

            String method = "business/likeList";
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
                    isLoading = false;
                    centerProgrss.setVisibility(View.GONE);
                    moredataProgress.setVisibility(View.GONE);
                    listRecycleLikes.setVisibility(View.VISIBLE);
                    Gson gson = new Gson();
                    ArticleCommentRecord response = gson.fromJson(data, ArticleCommentRecord.class);
                    // A missing or empty data list ends paging. Only on the first page does it
                    // also show the empty message, so later pages just stop quietly.
                    if (response.getData() == null || response.getData().size() <= 0) {
                        if (offset == 0) {
                            tvMessage.setVisibility(View.VISIBLE);
                            tvMessage.setText("No Like Found");
                        }
                        isMore = false;
                    } else {
                        // Rows are appended in server order, and the whole list is redrawn rather
                        // than only the new range.
                        list.addAll(response.getData());
                        adapter.notifyDataSetChanged();
                    }

                }

                @Override
                public void onError(int errorCode, String message) {
                    // Unlike the no-network path, offset is not stepped back here. isMore false
                    // also stops any retry by scrolling.
                    isLoading = false;
                    isMore = false;
                    if (offset == 0) {
                        tvMessage.setVisibility(View.VISIBLE);
                        tvMessage.setText("No Like Found");
                    }
                    centerProgrss.setVisibility(View.GONE);
                    moredataProgress.setVisibility(View.GONE);
                }
            }).execute();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ivcloseFragmentDialog) {
            dismiss();
        }
    }

    /**
     * Plain adapter over the fragment's list, the same object fetchData appends to. Each row shows
     * a user's picture and name, and the item count is the list size.
     */
    private class FragmentDialogAdapter extends RecyclerView.Adapter<FragmentDialogAdapter.ViewHolder> {
        List<ArticleCommentData> mylist;

        public FragmentDialogAdapter(List<ArticleCommentData> mylist) {
            this.mylist = mylist;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user, parent, false);
            FragmentDialogAdapter.ViewHolder vh = new FragmentDialogAdapter.ViewHolder(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            DisplayImageUtils.displayUserImage(holder.rivProfileImage, mylist.get(position).getImage());
            holder.tvName.setText(mylist.get(position).getName());
        }

        @Override
        public int getItemCount() {
            return mylist.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public RoundedImageView rivProfileImage;
            public MyTextView tvName;

            public ViewHolder(View itemView) {
                super(itemView);
                rivProfileImage = (RoundedImageView) itemView.findViewById(R.id.rivProfileImagefragmentdialog);
                tvName = (MyTextView) itemView.findViewById(R.id.tvName);
            }
        }
    }
}
