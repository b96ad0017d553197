/*
 * Shows the logged-in user's own events in a paged, pull-to-refresh list with a floating add
 * button. Loading first fetches the price list into realm and then requests "user/my_events" in
 * pages of 15, sending the last known location and the user id. The offset and isLast fields are
 * shared by fetchData, the adapter's load-more listener and the reload callbacks, and the adapter
 * footer shows progress, nothing, or an empty/error message. Tapping a row opens its details, and
 * the row's more icon opens a menu to edit the event through MainActivity's fields or delete it on
 * the server and then from the list.
 */
package com.zenneren.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.zenneren.recycle.VerticalSpaceItemDecoration;
import com.zenneren.tasks.CallSimpleWebServiceTask;
import com.zenneren.tasks.CallWebServiceTask;
import com.zenneren.tasks.OnResponseListener;
import com.zenneren.utils.AlertUtils;
import com.zenneren.utils.DisplayImageUtils;
import com.zenneren.utils.InternetUtils;
import com.zenneren.utils.LogM;
import com.zenneren.utils.OnUpdateListener;
import com.zenneren.utils.StringUtils;
import com.zenneren.utils.BundleKey;
import com.zenneren.widgets.ListRecyclerView;

import io.nlopez.smartlocation.SmartLocation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Implements OnUpdateListener so the activity can call onUpdate, which reloads the list when an
 * event object changes.
 */
public class MyEventListFragment extends BaseFragment implements OnUpdateListener {

    private MyEventListAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListRecyclerView listRecyclerView;
    /**
     * Start index of the next page to request. It is moved forward only by a non-empty page and is
     * reset to 0 before every full reload.
     */
    private int offset;
    /**
     * True once a page comes back empty or shorter than 15 rows. While it is true, load-more does
     * nothing but hide the footer.
     */
    private boolean isLast;
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A pull-to-refresh always asks for the first page again. The offset is reset only once
            // that page arrives.
            if (!InternetUtils.checkAndShowAlert(mActivity, false)) {
                // No request is made in this case, so no response will ever arrive to stop the
                // spinner; it has to be stopped here.
                swipeRefreshLayout.setRefreshing(false);
                return;
            }
            fetchData(true);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_event_list;
    }

    @Override
    protected void updateToolbar() {
        super.updateToolbar();
        if (mActivity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) mActivity;
            mainActivity.updateTitle(getString(R.string.my_events));
            mainActivity.updateToolbarOptions(null);
        }
    }

    @Override
    protected void initObjects() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);

        listRecyclerView = (ListRecyclerView) findViewById(android.R.id.list);
        listRecyclerView.setHasFixedSize(true);
        listRecyclerView.setItemAnimator(new DefaultItemAnimator());
        listRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false));
        listRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration(getResources().getDimensionPixelOffset(R.dimen.dp_10)));
        // The fragment itself is the click listener, and onClick below reacts only to this
        // button's id.
        findViewById(R.id.fabAdd).setOnClickListener(this);
    }

    @Override
    protected void startLoad() {
        // Any update listeners already on the activity are dropped before this fragment registers
        // itself. onDestroyPop removes it again.
        mActivity.clearUpdateListener();
        mActivity.addUpdateListener(this);
        // A new empty adapter must exist before fetchPricing runs, because fetchPricing
        // immediately sets its footer to progress.
        adapter = new MyEventListAdapter(new ArrayList<Event>());
        listRecyclerView.setAdapter(adapter);
        fetchPricing();
    }

    @Override
    public void onDestroyPop() {
        mActivity.removeUpdateListener(this);
        super.onDestroyPop();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fabAdd) {
            if (mActivity instanceof MainActivity) {
                ((MainActivity) mActivity).createEditEvents = null;
                ((MainActivity) mActivity).isEditEvents = false;
                ((MainActivity) mActivity).getFragmentUtils().pushFragment(new CreateEvent1Fragment(), true, true);
            }
        }
    }

    // Loads the price list first; the event list is fetched afterwards whatever the outcome
    private void fetchPricing() {
        if (InternetUtils.checkAndShowAlert(mActivity, false)) {
            adapter.updateFooter(LoadMoreFData.ViewType.PROGRESS, null);
            new CallWebServiceTask(mActivity, "setting/get_pricing", null, new OnResponseListener() {
                @Override
                public void onSuccess(String data) {
                    try {
                        // The parsed prices are written to realm inside this transaction. The
                        // finally block commits it even when parsing throws, so the realm is not
                        // left mid-transaction.
                        realm.beginTransaction();
                        ApiConstants.parsePriceList(realm, new JSONArray(data));
                        fetchData(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A bad pricing response is routed to onError, which still goes on to load
                        // the events.
                        onError(400, null);
                    } finally {
                        if (realm != null && !realm.isClosed())
                            realm.commitTransaction();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    // A pricing failure never blocks the event list; the list is fetched either
                    // way.
                    fetchData(false);
                }
            }).execute();
        } else {
            fetchData(false);
        }
    }

    private void fetchData(final boolean isRefresh) {
        // When offline no request is sent and no callback runs, so the footer and swipe spinner
        // keep whatever state the caller gave them.
        if (!InternetUtils.isNetworkConnected(getContext())) {
            LogM.e("Offline fetchData");
            return;
        }

        // The last known location may be null, for example before any fix. In that case both
        // coordinates are sent as "0".
        Location mLastLoc = SmartLocation.with(mActivity).location().getLastLocation();
        List<Request> requests = new ArrayList<>();
        // A refresh asks for the first page, shows its progress with the swipe spinner and blocks
        // load-more meanwhile. A normal load asks from the offset and shows a progress footer instead.
        if (isRefresh) {
            adapter.setEnableLoadMore(false);
            requests.add(new Request("Offset", "0", Request.TYPE.TEXT));
            requests.add(new Request("Limit", "15", Request.TYPE.TEXT));
        } else {
            adapter.updateFooter(LoadMoreFData.ViewType.PROGRESS, null);
            requests.add(new Request("Offset", "" + offset, Request.TYPE.TEXT));
            requests.add(new Request("Limit", "15", Request.TYPE.TEXT));
        }

        requests.add(new Request("deLatitude", mLastLoc != null ? "" + mLastLoc.getLatitude() : "0", Request.TYPE.TEXT));
        requests.add(new Request("deLongitude", mLastLoc != null ? "" + mLastLoc.getLongitude() : "0", Request.TYPE.TEXT));
        requests.add(new Request("user_id", "" + loginUser.getUserId(), Request.TYPE.TEXT));

        new CallWebServiceTask(getContext(), "user/my_events", requests, new OnResponseListener() {
            @Override
            public void onSuccess(String jsonData) {
                try {
                    // parseMyEvent writes the records into realm, so it runs inside a transaction
                    // that the finally block commits on both success and failure.
                    realm.beginTransaction();
                    List<Event> list = null;
                    JSONArray jaRecords = new JSONArray(jsonData);
                    // A non-empty page sets the offset 15 past its own start, whatever its real size.
                    // Two full pages give 0 -> 15 -> 30.
                    if (jaRecords != null && jaRecords.length() > 0) {
                        list = ApiConstants.parseMyEvent(realm, jaRecords);
                        isLast = false;
                        offset = isRefresh ? 15 : offset + 15;
                        adapter.setEnableLoadMore(true);
                        swipeRefreshLayout.setRefreshing(false);
                    } else {
                        adapter.setEnableLoadMore(false);
                        swipeRefreshLayout.setRefreshing(false);
                        isLast = true;
                    }

                    // The old rows are cleared only when a refresh returns rows. An empty refresh
                    // leaves the current list on screen.
                    if (isRefresh && list != null && list.size() > 0) {
                        adapter.clearList();
                    }

                    // A short page marks the end even though the offset has already moved. For
                    // example, a first load of 7 rows sets offset to 15, isLast to true and turns
                    // load-more off.
                    if (list != null && list.size() < 15) {
                        adapter.setEnableLoadMore(false);
                        swipeRefreshLayout.setRefreshing(false);
                        isLast = true;
                    }
                    // When the page is empty, list is null, so updateAdapter only refreshes the
                    // load-more state and the footer.
                    updateAdapter(list);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parse or adapter failure is handled like a server error. The finally
                    // block still commits the transaction.
                    onError(400, "data not valid");
                } finally {
                    if (realm != null && !realm.isClosed())
                        realm.commitTransaction();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // A failed refresh stops the spinner and re-enables load-more. For a normal load,
                // updateAdapter sets load-more from isLast instead.
                if (isRefresh) {
                    adapter.setEnableLoadMore(true);
                    swipeRefreshLayout.setRefreshing(false);
                }

                updateAdapter(null);

                // If nothing has been loaded at all, an alert is shown, and dismissing it leaves
                // the screen through onBackPressed.
                if (adapter.getItemCount() <= 0) {
                    AlertUtils.showSimpleAlert(getContext(), getString(R.string.e_error_title), getString(R.string.e_unknown), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onBackPressed();
                        }
                    });
                }
            }
        }).execute();
    }

    /**
     * Appends a page, if one is given, and sets load-more from isLast. The footer is hidden when
     * rows exist; otherwise it shows "No data found" when online, or the no-internet message when
     * offline.
     */
    private void updateAdapter(final List<Event> list) {
        adapter.setEnableLoadMore(!isLast);
        if (list != null) {
            adapter.addList(list);
        }

        if (adapter.getItemListCount() > 0) {
            adapter.updateFooter(LoadMoreFData.ViewType.NONE, null);
        } else {
            String s = InternetUtils.isNetworkConnected(mActivity) ? "No data found" : getString(R.string.e_no_internet);
            adapter.updateFooter(LoadMoreFData.ViewType.ERROR, s);
        }
    }

    @Override
    public void onUpdate(int update, String primaryKey) {
        switch (update) {
            case BundleKey.OBJECT_EVENT:
                adapter.clearList();
                offset = 0;
                fetchData(false);
                break;
        }
    }

    /**
     * Paged adapter for event rows. The base class is given the recycler view and handles the
     * footer and the load-more trigger.
     */
    private class MyEventListAdapter extends LoadMoreRecyclerBaseAdapter<Event> {

        public MyEventListAdapter(List<Event> list) {
            super(list, listRecyclerView);
            setFooterTextColor(Color.BLACK);

            setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // Online and not at the end, the next page is fetched from the current offset.
                    // At the end the footer is just hidden, and when offline it shows the
                    // no-internet message.
                    if (InternetUtils.isNetworkConnected(mActivity)) {
                        if (!isLast) {
                            fetchData(false);
                        } else {
                            updateFooter(LoadMoreFData.ViewType.NONE, null);
                        }
                    } else {
                        updateFooter(LoadMoreFData.ViewType.ERROR, getString(R.string.e_no_internet));
                    }
                }
            });
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_my_list, parent, false);
            ViewHolder vh = new ViewHolder(view);
            return vh;
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ViewHolder) holder).bindData((Event) getItem(position));
        }

        /**
         * Replaces the event that has the same id in place, shifting the notified position by one
         * when a header row exists. For example, a match at list index 2 with a header notifies
         * position 3. With no match, the event is appended and the last adapter position is
         * notified.
         */
        public void checkAndAdd(Event event) {
            boolean isFound = false;
            for (int i = 0; i < list.size(); i++) {
                Event current = list.get(i);
                if (current.getId() != event.getId()) {
                    continue;
                }

                isFound = true;
                list.remove(i);
                list.add(i, event);
                if (hasHeader()) {
                    notifyItemChanged(i + 1);
                } else {
                    notifyItemChanged(i);
                }
                break;
            }
            if (!isFound) {
                list.add(event);
                notifyItemChanged(getItemCount() - 1);
            }
        }

        /**
         * Binds one event row. Both the card and the more icon send their clicks to this holder's
         * onClick.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView tvTitle, tvView, tvRating, tvType;
            public CardView cvMain;
            public ImageView ivMore;
            public RoundedImageView rivImage;

            public ViewHolder(ViewGroup itemView) {
                super(itemView);
                tvTitle = (TextView) itemView.findViewById(R.id.my_tv_title);
                tvType = (TextView) itemView.findViewById(R.id.my_tv_type);
                cvMain = (CardView) itemView.findViewById(R.id.my_fl_main);
                tvRating = (TextView) itemView.findViewById(R.id.my_tv_rating);
                tvView = (TextView) itemView.findViewById(R.id.my_tv_view);
                rivImage = (RoundedImageView) itemView.findViewById(R.id.my_rl_iv_image);
                ivMore = (ImageView) itemView.findViewById(R.id.my_iv_more);

                cvMain.setOnClickListener(this);
                ivMore.setOnClickListener(this);
            }

            public void bindData(Event event) {
                tvTitle.setText(event.getTitle());
                tvView.setText(String.valueOf(event.getTotal_views()));
                // An average rating of exactly 0.0 is shown as "0" instead of "0.0".
                if (event.getAvg_ratting() == 0.0) {
                    tvRating.setText("0");
                } else {
                    tvRating.setText(String.valueOf(event.getAvg_ratting()));
                }

                // The category label is hidden when the name is null or empty. Otherwise it is
                // shown with its first letter capitalised.
                if (event.getCategory_name() != null && !event.getCategory_name().equals("")) {
                    tvType.setText(StringUtils.doCapitalFirstLetter(event.getCategory_name()));
                    tvType.setVisibility(View.VISIBLE);
                } else {
                    tvType.setVisibility(View.GONE);
                }

                DisplayImageUtils.displayFillCoverImage(rivImage, event.getCoverImage());
            }

            @Override
            public void onClick(View v) {
                if (v == cvMain) {
                    int position = getAdapterPosition();
                    // getAdapterPosition returns NO_POSITION while the holder is not bound to a
                    // current position, and in that case the click is ignored.
                    if (position == RecyclerView.NO_POSITION)
                        return;
                    Event event = (Event) getItem(position);
                    MyEventDetailsFragment fragment = new MyEventDetailsFragment();
                    Bundle bundle = new Bundle();
                    // The details screen receives the event id and a flag marking the event as the
                    // user's own.
                    bundle.putLong("id_key", event.getId());
                    bundle.putBoolean("is_my_event", true);
                    fragment.setArguments(bundle);
                    if (mActivity instanceof MainActivity) {
                        ((MainActivity) mActivity).getFragmentUtils().pushFragment(fragment, true, true);
                    }
                } else {
                    // The position is captured when the menu opens. The delete callback later
                    // finds the row by its event id to remove it.
                    final int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION)
                        return;
                    final Event event = (Event) getItem(position);

                    MenuBuilder menuBuilder = new MenuBuilder(getActivity());
                    MenuInflater inflater = new MenuInflater(getActivity());
                    inflater.inflate(R.menu.menu_popup, menuBuilder);
                    // Each menu item icon that exists is tinted orange by applyTint before the
                    // popup is built.
                    for (int i = 0; i < menuBuilder.size(); i++) {
                        MenuItem item = menuBuilder.getItem(i);
                        Drawable icon = item.getIcon();
                        if (icon != null) {
                            applyTint(icon);
                        }
                    }
                    MenuPopupHelper optionsMenu = new MenuPopupHelper(getActivity(), menuBuilder, ivMore);
                    // MenuPopupHelper hides icons unless asked to show them, so they are forced on
                    // here.
                    optionsMenu.setForceShowIcon(true);
                    menuBuilder.setCallback(new MenuBuilder.Callback() {
                        @Override
                        public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.action_edit:
                                    if (mActivity instanceof MainActivity) {
                                        MainActivity mainActivity = ((MainActivity) mActivity);
                                        // A copy made by the Event copy constructor is handed to
                                        // the activity with the edit flag on, the reverse of what
                                        // the add button sets.
                                        mainActivity.createEditEvents = new Event(event);
                                        mainActivity.isEditEvents = true;
                                        mainActivity.getFragmentUtils().pushFragment(new CreateEvent1Fragment(),
                                                true, true);
                                    }
                                    return true;

                                case R.id.action_delete:
                                    // Nothing is sent until the user confirms. Cancelling the
                                    // dialog leaves the event untouched.
                                    AlertUtils.showConfirmAlert(mActivity, getString(R.string.confirm),
                                            getString(R.string.confirm_delete_event), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    List<Request> mRequests = new ArrayList<Request>();
                                                    mRequests.add(new Request("event_id", "" + event.getId(), Request.TYPE.TEXT));
                                                    mRequests.add(new Request("user_id", "" + loginUser.getUserId(), Request.TYPE.TEXT));
                                                    // The progress dialog stays open until either
                                                    // callback dismisses it.
                                                    mActivity.progressUtils.showProgressDialog(getString(R.string.pd_wait));
                                                    new CallSimpleWebServiceTask(mActivity, "user/delete_event", mRequests, new OnResponseListener() {
                                                        @Override
                                                        public void onSuccess(String data) {
                                                            mActivity.progressUtils.dismissProgressDialog();
                                                            // The server's response text is shown to the user as
                                                            // the success message.
                                                            AlertUtils.showSuccessToast(mActivity, data);
                                                            // loginUser's event count is changed inside a realm
                                                            // transaction, which is committed after the row is
                                                            // removed.
                                                            realm.beginTransaction();

                                                            loginUser.setMyEventCount(loginUser.getMyEventCount() - 1);
                                                            // The removed position is shifted by one when a
                                                            // header exists. For example, with a header, list
                                                            // index 0 is notified as removal of adapter position
                                                            // 1.
                                                            for (int i = 0; i < getItemList().size(); i++) {
                                                                if (getItemList().get(i).getId() == event.getId()) {
                                                                    getItemList().remove(i);
                                                                    notifyItemRemoved(hasHeader() ? i + 1 : i);
                                                                    break;
                                                                }
                                                            }

                                                            // Deleting the last remaining row shows the same
                                                            // empty or no-internet footer that updateAdapter
                                                            // would show.
                                                            if (getItemList().size() == 0) {
                                                                String s = InternetUtils.isNetworkConnected(mActivity) ? "No data found" : getString(R.string.e_no_internet);
                                                                adapter.updateFooter(LoadMoreFData.ViewType.ERROR, s);
                                                            }
                                                            realm.commitTransaction();
                                                        }

                                                        @Override
                                                        public void onError(int errorCode, String message) {
                                                            mActivity.progressUtils.dismissProgressDialog();
                                                            AlertUtils.showErrorToast(mActivity, StringUtils.isEmpty(message) ? getString(R.string.e_unknown) : message);
                                                        }
                                                    }).execute();
                                                }
                                            });
                                    return true;
                            }
                            // Menu items other than edit and delete are reported as not handled.
                            return false;
                        }

                        @Override
                        public void onMenuModeChange(MenuBuilder menu) {

                        }
                    });
                    optionsMenu.show();
                }
            }
        }
    }

    /**
     * Builds the same orange-tinted popup anchored to the given view. Its callback reports edit
     * and delete as handled without acting on them, and returns false for anything else.
     */
    private void showPopupMenu(View view) {
        MenuBuilder menuBuilder = new MenuBuilder(getActivity());
        MenuInflater inflater = new MenuInflater(getActivity());
        inflater.inflate(R.menu.menu_popup, menuBuilder);
        for (int i = 0; i < menuBuilder.size(); i++) {
            MenuItem item = menuBuilder.getItem(i);
            Drawable icon = item.getIcon();
            if (icon != null) {
                applyTint(icon);
            }
        }
        MenuPopupHelper optionsMenu = new MenuPopupHelper(getActivity(), menuBuilder, view);
        optionsMenu.setForceShowIcon(true);
        menuBuilder.setCallback(new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                boolean handled = true;
                switch (item.getItemId()) {

                    case R.id.action_edit:
                    case R.id.action_delete:
                        break;

                    default:
                        handled = false;
                        break;
                }

                return handled;
            }

            @Override
            public void onMenuModeChange(MenuBuilder menu) {

            }
        });
        optionsMenu.show();
    }

    /**
     * SRC_IN keeps the icon's shape and alpha but replaces its colour with the orange resource.
     * The drawable passed in is modified in place.
     */
    void applyTint(Drawable icon) {
        icon.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getActivity(), R.color.orange), PorterDuff.Mode.SRC_IN));
    }

    @Override
    public void onRefreshData(String response) {
        super.onRefreshData(response);
        adapter.clearList();
        offset = 0;
        fetchData(false);
    }
}
