/*
 * Base adapter for Realm-backed lists that grow page by page. Items come from a shared list, and a
 * single footer row shows a loading indicator, an error message or nothing. A scroll listener
 * attached in the constructor watches how close the last visible row is to the end. While load
 * more is enabled, it switches the footer to progress and asks the OnLoadMoreListener for the next
 * page. The caller then appends results with addList or reports a failure through updateFooter,
 * and loadMoreFData holds the footer state they all share.
 */
package com.zenneren.recycle;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.karumi.headerrecyclerview.HeaderRecyclerViewAdapter;
import com.zenneren.R;
import com.zenneren.recycle.LoadMoreFData.ViewType;
import com.zenneren.utils.LogM;

import io.realm.RealmObject;

import java.util.List;

public abstract class LoadMoreRecyclerBaseAdapter<T extends RealmObject> extends HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, Object, T, LoadMoreFData> {

    /**
     * Sets how close to the end a page is requested. With 20 rows counted by the layout manager,
     * footer included, the last visible position must reach 18 or more.
     */
    private final int VISIBLE_THRESHOLD = 2;
    /**
     * Starts false, so the scroll listener does nothing until setEnableLoadMore(true);
     * updateFooter turns it off again when notifying fails.
     */
    private boolean isLoadMoreEnabled;
    private int lastVisibleItem, totalItemCount;
    protected LoadMoreFData loadMoreFData;
    private OnLoadMoreListener mOnLoadMoreListener;
    private int footerTextColor;
    protected List<T> list;
    private boolean isHorizontalList, isStaggeredGridLayoutManager;

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.mOnLoadMoreListener = mOnLoadMoreListener;
    }

    /**
     * The RecyclerView must already have its layout manager set. It is read once here to choose
     * the footer's sizing and how the last visible row is found, and the same manager serves the
     * scroll listener for the adapter's whole life. The list passed in is kept by reference, so
     * later addList, clearList and remove calls change the caller's list.
     */
    public LoadMoreRecyclerBaseAdapter(List<T> list, RecyclerView mRecyclerView) {
        this.list = list;
        loadMoreFData = new LoadMoreFData();
        footerTextColor = ContextCompat.getColor(mRecyclerView.getContext(), R.color.textWhite);
        setFooter(loadMoreFData);
        setItems(list);
        final RecyclerView.LayoutManager linearLayoutManager = mRecyclerView.getLayoutManager();

        if (linearLayoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager llm = (LinearLayoutManager) linearLayoutManager;
            isHorizontalList = llm.getOrientation() == LinearLayoutManager.HORIZONTAL;
        } else if (linearLayoutManager instanceof StaggeredGridLayoutManager) {
            isStaggeredGridLayoutManager = true;
        }

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (isLoadMoreEnabled) {
                    totalItemCount = linearLayoutManager.getItemCount();
                    if (linearLayoutManager instanceof LinearLayoutManager) {
                        lastVisibleItem = ((LinearLayoutManager) linearLayoutManager).findLastVisibleItemPosition();
                    } else if (linearLayoutManager instanceof GridLayoutManager) {
                        lastVisibleItem = ((GridLayoutManager) linearLayoutManager).findLastVisibleItemPosition();
                    } else if (linearLayoutManager instanceof StaggeredGridLayoutManager) {
                        StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) linearLayoutManager;
                        // Passing null lets the manager allocate the array, one entry per span;
                        // only the first span's last visible position is used.
                        int positions[] = staggeredGridLayoutManager.findLastVisibleItemPositions(null);
                        if (positions != null && positions.length > 0) {
                            lastVisibleItem = positions[0];
                        }
                    }
                    // Request the next page once the end of the list comes into view
                    if (!loadMoreFData.isLoading() && totalItemCount <= (lastVisibleItem + VISIBLE_THRESHOLD)) {
                        updateFooter(ViewType.PROGRESS, null);
                        if (mOnLoadMoreListener != null) {
                            mOnLoadMoreListener.onLoadMore();
                        }
                    }
                }
            }
        });
    }

    public void setFooterTextColor(int footerTextColor) {
        this.footerTextColor = footerTextColor;
    }

    /**
     * The footer is the adapter's last position, so only that row is rebound; if this throws, load
     * more is switched off rather than retried.
     */
    public void updateFooter(ViewType viewType, String message) {
        try {
            loadMoreFData.setViewType(viewType);
            loadMoreFData.setMessage(message);
            this.notifyItemChanged(getItemCount() - 1);
        } catch (Exception ae) {
            ae.printStackTrace();
            this.setEnableLoadMore(false);
        }
    }


    public List<T> getItemList() {
        return list;
    }

    public void updateList(List<T> list) {
        this.list = list;
        setItems(list);
        this.notifyDataSetChanged();
    }

    public int getItemListCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * Expects a non-null, modifiable list. For example, with 10 items and the footer,
     * positionStart is 10. Adding 5 marks row 10 changed and inserts rows 11 to 15, giving 15
     * items plus the footer. An empty newList still rebinds the footer row.
     */
    public void addList(List<T> newList) {
        int positionStart = getItemCount() - 1;
        list.addAll(newList);
        setItems(list);
        // The footer's row becomes the first new item and the rest are inserted after it, so a
        // first page still shows from its top.
        this.notifyItemChanged(positionStart);
        this.notifyItemRangeInserted(positionStart + 1, newList.size());

    }

    /**
     * clearList and remove change the shared list in place and redraw every row instead of
     * reporting the exact change.
     */
    public void clearList() {
        list.clear();
        this.notifyDataSetChanged();
    }

    public void remove(T object) {
        list.remove(object);
        this.notifyDataSetChanged();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        ViewGroup v = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_load_more_footer, parent, false);
        LoadMoreRecyclerBaseAdapter.FooterViewHolder vh = new FooterViewHolder(v);
        return vh;
    }

    @Override
    protected void onBindFooterViewHolder(RecyclerView.ViewHolder h, int position) {
        if (h instanceof LoadMoreRecyclerBaseAdapter.FooterViewHolder) {
            FooterViewHolder holder = (FooterViewHolder) h;
            holder.bindData(loadMoreFData);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout llProgress;
        private TextView empty, tvProgress;

        public FooterViewHolder(View itemView) {
            super(itemView);
            // Horizontal lists get a content-wide footer instead of the width set in the layout.
            if (isHorizontalList) {
                itemView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            empty = (TextView) itemView.findViewById(R.id.empty);
            tvProgress = (TextView) itemView.findViewById(R.id.tvProgress);
            llProgress = (LinearLayout) itemView.findViewById(R.id.llProgress);
        }

        public void bindData(LoadMoreFData data) {
            // In a staggered grid the footer is made full-span, so it sits alone on a row under
            // all columns.
            if (isStaggeredGridLayoutManager) {
                StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
                layoutParams.setFullSpan(true);
            }
            LogM.e("Footer bindData " + data.getViewType());
            // Text color is applied on every bind, so setFooterTextColor takes effect only when
            // the footer is next bound. Any type other than PROGRESS or ERROR hides both views and
            // leaves an empty footer.
            if (data.getViewType() == ViewType.PROGRESS) {
                empty.setVisibility(View.GONE);
                tvProgress.setTextColor(footerTextColor);
                llProgress.setVisibility(View.VISIBLE);
            } else if (data.getViewType() == ViewType.ERROR) {
                empty.setVisibility(View.VISIBLE);
                empty.setTextColor(footerTextColor);
                empty.setText(data.getMessage());
                llProgress.setVisibility(View.GONE);
            } else {
                empty.setVisibility(View.GONE);
                llProgress.setVisibility(View.GONE);
            }

        }
    }

    public void setEnableLoadMore(boolean enable) {
        this.isLoadMoreEnabled = enable;
    }
}
