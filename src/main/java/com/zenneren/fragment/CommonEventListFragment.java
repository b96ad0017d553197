/*
 * Shows a paged list of events from the event/lists service, 15 rows a request. startLoad puts an
 * empty adapter on the list and fetches the first page. fetchData sends offset, last known
 * location and the stored user's id and distance type. It parses the reply into Realm inside a
 * transaction and hands the rows to updateAdapter, which appends them and sets the footer. The
 * adapter's load-more listener and pull to refresh both call fetchData again, sharing the offset
 * and isLast fields, so only one page size (15) must stay consistent across the request, the
 * offset step and the last-page test.
 */
package com.zenneren.fragment;

import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.zenneren.R;
import com.zenneren.activity.MainActivity;
import com.zenneren.api.ApiConstants;
import com.zenneren.api.Request;
import com.zenneren.realm.Event;
import com.zenneren.recycle.LoadMoreFData;
import com.zenneren.recycle.LoadMoreRecyclerBaseAdapter;
import com.zenneren.recycle.OnLoadMoreListener;
import com.zenneren.recycle.SpacesItemDecoration;
import com.zenneren.tasks.CallWebServiceTask;
import com.zenneren.tasks.OnResponseListener;
import com.zenneren.utils.AlertUtils;
import com.zenneren.utils.DisplayImageUtils;
import com.zenneren.utils.InternetUtils;
import com.zenneren.utils.StringUtils;
import com.zenneren.widgets.ListRecyclerView;

import io.nlopez.smartlocation.SmartLocation;
import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * All events, of every event type, as the home screen's "view all" opens them.
 * A plain FilteredEventDataFragment: no search or filters, 15 rows a page, pull to refresh. An
 * "ads" row opens the business that placed it.
 */
public class CommonEventListFragment extends BaseFragment {

    private ListRecyclerView listRecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private EventListAdapter adapter;
    /**
     * Number of rows already requested and received. It advances by 15 only when a reply holds at
     * least one record, and refresh sets it back to 0. After two full pages it is 30, so the next
     * request asks for rows from 30 on.
     */
    private int offset;
    /**
     * Starts false, so load-more stays enabled until a successful reply brings fewer than 15 rows;
     * an error leaves it as it was.
     */
    private boolean isLast;

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Resetting before the fetch makes the request ask for the first page again. The rows
            // on screen stay until a reply with rows replaces them.
            offset = 0;
            fetchData(true);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_common_event_list;
    }

    @Override
    protected void updateToolbar() {
        super.updateToolbar();
        if (mActivity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) mActivity;
            mainActivity.updateTitle(getStringA(R.string.events));
            mainActivity.updateToolbarOptions(null);
        }
    }

    @Override
    protected void initObjects() {
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);

        listRecyclerView = findViewById(android.R.id.list);
        listRecyclerView.setHasFixedSize(true);
        listRecyclerView.setItemAnimator(new DefaultItemAnimator());
        listRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        listRecyclerView.addItemDecoration(new SpacesItemDecoration(getResources().getDimensionPixelOffset(R.dimen.dp_10)));
    }

    @Override
    protected void startLoad() {
        // The adapter must exist before fetchData runs, since every path through fetchData calls
        // adapter methods; startLoad runs after initObjects, so listRecyclerView is already set
        // here.
        adapter = new EventListAdapter(new ArrayList<RealmObject>());
        listRecyclerView.setAdapter(adapter);
        fetchData(false);
    }

    private void fetchData(final boolean isRefresh) {
        // Without a connection, or once detached, no request is sent; updateAdapter(null) then
        // shows the no-internet text in the footer if the list is still empty.
        if (isDetached() || !InternetUtils.isNetworkConnected(getContext())) {
            swipeRefreshLayout.setRefreshing(false);
            updateAdapter(null);
            return;
        }
        if (isRefresh) {
            // While refreshing, load-more is switched off so reaching the list's end cannot start
            // a second request; updateAdapter turns it back on from isLast.
            adapter.setEnableLoadMore(false);
        } else {
            adapter.updateFooter(LoadMoreFData.ViewType.PROGRESS, null);
        }
        // May be null when no fix is known, in which case both coordinates go out as "0".
        Location mLastLoc = SmartLocation.with(mActivity).location().getLastLocation();
        List<Request> list = new ArrayList<>();
        list.add(new Request("Offset", String.valueOf(offset), Request.TYPE.TEXT));
        list.add(new Request("Limit", String.valueOf(15), Request.TYPE.TEXT));
        list.add(new Request("deLatitude", mLastLoc != null ? "" + mLastLoc.getLatitude() : "0", Request.TYPE.TEXT));
        list.add(new Request("deLongitude", mLastLoc != null ? "" + mLastLoc.getLongitude() : "0", Request.TYPE.TEXT));
        // Needs the LoginUser row read from Realm in onCreate, as it is dereferenced here.
        list.add(new Request("user_id", "" + loginUser.getUserId(), Request.TYPE.TEXT));
        list.add(new Request("DistanceType", "" + loginUser.getDistanceType(), Request.TYPE.TEXT));
        list.add(new Request("searchKey", "", Request.TYPE.TEXT));
        // No event_type is sent, so custom and live events both come back.

        new CallWebServiceTask(getContext(), "event/lists ", list, new OnResponseListener() {
            @Override
            public void onSuccess(String jsonData) {
                try {
                    // parseEvents is handed the Realm, so the write transaction is opened first.
                    // The finally block commits whatever is still open; after a cancel in the
                    // catch, nothing is left to commit.
                    realm.beginTransaction();
                    List<RealmObject> list = new ArrayList<>();
                    JSONArray jaRecords = new JSONArray(jsonData);
                    // An empty array leaves list empty and offset unchanged, so isLast becomes
                    // true (0 < 15).
                    if (jaRecords.length() > 0) {
                        list = ApiConstants.parseEvents(realm, jaRecords);
                        offset += 15;
                    }
                    swipeRefreshLayout.setRefreshing(false);
                    // A page shorter than 15 rows is the last one.
                    isLast = list.size() < 15;
                    // Clearing only when the new page has rows keeps the old list on screen if a
                    // refresh returns nothing.
                    if (isRefresh && list.size() > 0) {
                        adapter.clearList();
                    }
                    updateAdapter(list);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (realm != null && !realm.isClosed() && realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                    // A reply that is not a JSON array, or fails to parse, is reported through
                    // this listener's own onError, so the footer and dialog logic is shared.
                    onError(400, "data not valid");
                } finally {
                    if (realm != null && !realm.isClosed() && realm.isInTransaction()) {
                        realm.commitTransaction();
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                swipeRefreshLayout.setRefreshing(false);
                updateAdapter(null);
                // With nothing to show, the error dialog's button leaves this screen.
                if (adapter.getItemListCount() <= 0) {
                    AlertUtils.showSimpleAlert(getContext(), getStringA(R.string.e_error_title), getStringA(R.string.e_unknown), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            mActivity.onBackPressed();
                        }
                    });
                }
            }
        }).execute();
    }

    private void updateAdapter(List<RealmObject> list) {
        // Load-more follows isLast, so after a short page the list stops asking for more.
        adapter.setEnableLoadMore(!isLast);
        if (list != null) {
            adapter.addList(list);
        }
        // With rows, the footer is hidden; with none, it shows a message that tells an empty
        // result apart from a lost connection.
        if (adapter.getItemListCount() > 0) {
            adapter.updateFooter(LoadMoreFData.ViewType.NONE, null);
        } else {
            adapter.updateFooter(LoadMoreFData.ViewType.ERROR, InternetUtils.isNetworkConnected(getContext())
                    ? getStringA(R.string.no_event_available) : getStringA(R.string.e_no_internet));
        }
    }

    private class EventListAdapter extends LoadMoreRecyclerBaseAdapter<RealmObject> {

        public EventListAdapter(List<RealmObject> list) {
            super(list, listRecyclerView);
            setFooterTextColor(ContextCompat.getColor(getContext(), R.color.textBlack));
            setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // Offline, the footer shows the error and nothing is requested; after the last
                    // page the progress footer is simply removed.
                    if (!InternetUtils.isNetworkConnected(mActivity)) {
                        updateFooter(LoadMoreFData.ViewType.ERROR, getStringA(R.string.e_no_internet));
                    } else if (!isLast) {
                        fetchData(false);
                    } else {
                        updateFooter(LoadMoreFData.ViewType.NONE, null);
                    }
                }
            });
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            // Events reuse the article row layout and its view ids.
            return new ViewHolder((ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_article_list, parent, false));
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ViewHolder) holder).bindData((Event) getItem(position));
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView tvTitle, tvRating, tvView, tvType;
            public CardView cvMain;
            public RoundedImageView rivImage;

            public ViewHolder(ViewGroup itemView) {
                super(itemView);
                tvTitle = itemView.findViewById(R.id.artist_tv_title);
                tvType = itemView.findViewById(R.id.artist_tv_type);
                cvMain = itemView.findViewById(R.id.artist_fl_main);
                tvRating = itemView.findViewById(R.id.artist_tv_rating);
                tvView = itemView.findViewById(R.id.artist_tv_view);
                rivImage = itemView.findViewById(R.id.artist_rl_iv_image);
                cvMain.setOnClickListener(this);
            }

            public void bindData(Event event) {
                tvTitle.setText(event.getTitle());
                tvView.setText(String.valueOf(event.getTotal_views()));
                // A zero rating is written as a plain "0".
                tvRating.setText(event.getAvg_ratting() == 0 ? "0" : String.valueOf(event.getAvg_ratting()));
                // An event with no category name hides the label instead of showing an empty one.
                if (StringUtils.isEmpty(event.getCategory_name())) {
                    tvType.setVisibility(View.GONE);
                } else {
                    tvType.setText(StringUtils.doCapitalFirstLetter(event.getCategory_name()));
                    tvType.setVisibility(View.VISIBLE);
                }
                DisplayImageUtils.displayPhoto(rivImage, event.getCoverImage());
            }

            @Override
            public void onClick(View view) {
                // A row being removed or not yet laid out has no adapter position, so the tap is
                // ignored.
                if (getAdapterPosition() == RecyclerView.NO_POSITION)
                    return;
                Event event = (Event) getItem(getAdapterPosition());
                Bundle bundle = new Bundle();
                BaseFragment fragment;
                // An ad row stands for its business, kept in bus_id.
                if ("ads".equals(event.getList_type())) {
                    fragment = new BusinessDetailsFragment();
                    bundle.putLong("id_key", event.getBus_id());
                } else {
                    fragment = new EventDetailsFragment();
                    bundle.putLong("id_key", event.getId());
                }
                fragment.setArguments(bundle);
                // The details screen is pushed only when the host is MainActivity, which owns the
                // fragment stack.
                if (mActivity instanceof MainActivity) {
                    ((MainActivity) mActivity).getFragmentUtils().pushFragment(fragment, true, true);
                }
            }
        }
    }
}
