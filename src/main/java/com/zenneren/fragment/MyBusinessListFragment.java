/*
 * Shows the signed-in user's own businesses as a paged list with pull-to-refresh, infinite scroll,
 * and per-row wishlist, edit and delete actions. Loading starts with a pricing request whose
 * parsed result goes into Realm; the first listing page is then fetched whether or not that
 * request succeeds. Each page is requested from "user/my_business" with an Offset and a Limit of
 * 15, parsed into Realm inside a transaction, and appended to the adapter. The offset and isLast
 * fields are shared by the refresh listener, the adapter's load-more listener, the activity update
 * callbacks and the response handlers, and together they decide which page comes next and whether
 * scrolling loads more. Row actions open detail or edit screens through MainActivity, or call the
 * server and then update the row, the Realm object and the footer.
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
import com.zenneren.realm.Business;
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
import com.zenneren.widgets.RatingBar;

import io.nlopez.smartlocation.SmartLocation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Registers itself with the activity as an update listener, so changes to business objects
 * elsewhere reload this list from the first page.
 */
public class MyBusinessListFragment extends BaseFragment implements OnUpdateListener {

    private ListRecyclerView listRecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private MyBusinessListFragment.MyBusinessListAdapter adapter;

    /**
     * Start index of the next page sent as "Offset". It moves forward by 15 after each non-empty
     * page and returns to 0 on refresh, business update or refresh-data.
     */
    private int offset;
    /**
     * Set once a page comes back empty or with fewer than 15 rows. While it is true, load-more
     * only hides the footer instead of requesting another page.
     */
    private boolean isLast;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_business_list;
    }

    /**
     * Sets the title and clears the toolbar options, but only when hosted by MainActivity; other
     * hosts keep the base toolbar.
     */
    @Override
    protected void updateToolbar() {
        super.updateToolbar();
        if (mActivity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) mActivity;
            mainActivity.updateTitle(getString(R.string.my_business));
            mainActivity.updateToolbarOptions(null);
        }
    }

    /**
     * Wires the views once: the refresh spinner uses the primary colour, the list is a vertical
     * linear list with a dp_10 gap between items, and the add button's clicks go to onClick.
     */
    @Override
    protected void initObjects() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);

        listRecyclerView = (ListRecyclerView) findViewById(android.R.id.list);
        listRecyclerView.setHasFixedSize(true);
        listRecyclerView.setItemAnimator(new DefaultItemAnimator());
        listRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        listRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration(getResources().getDimensionPixelOffset(R.dimen.dp_10)));

        findViewById(R.id.fabAdd).setOnClickListener(this);
    }

    /**
     * Each start builds a new empty adapter, so rows from an earlier start are not kept; the
     * pricing call runs before the first page request.
     */
    @Override
    protected void startLoad() {
        // Clearing first and then adding leaves this fragment as the only update listener
        // registered on the activity after it starts.
        mActivity.clearUpdateListener();
        mActivity.addUpdateListener(this);

        adapter = new MyBusinessListFragment.MyBusinessListAdapter(new ArrayList<Business>());
        listRecyclerView.setAdapter(adapter);
        fetchPricing();
    }

    /**
     * Unregisters before the base pop handling so update callbacks no longer reach this fragment
     * once it is gone.
     */
    @Override
    public void onDestroyPop() {
        mActivity.removeUpdateListener(this);
        super.onDestroyPop();
    }

    @Override
    public void onClick(View v) {
        // Resetting the shared edit fields puts CreateBusiness1Fragment in create mode; the row's
        // edit menu item sets them to a copy of the business and true instead.
        if (v.getId() == R.id.fabAdd && mActivity instanceof MainActivity) {
            ((MainActivity)mActivity).createEditBusiness=null;
            ((MainActivity)mActivity).isEditBusiness=false;
            ((MainActivity) mActivity).getFragmentUtils().pushFragment(new CreateBusiness1Fragment(), true, true);
        }
    }


    /**
     * The first page is always requested exactly once from here: directly when the alert check
     * returns false, after a parsed response on success, or through onError on a failed request or
     * a parse failure.
     */
    private void fetchPricing() {
        if (!InternetUtils.checkAndShowAlert(mActivity, false)) {
            fetchData(false);
        } else {
            // Shows the progress footer while pricing loads, before any rows exist.
            adapter.updateFooter(LoadMoreFData.ViewType.PROGRESS, null);
            new CallWebServiceTask(mActivity, "setting/get_pricing", null, new OnResponseListener() {
                @Override
                public void onSuccess(String data) {
                    try {
                        // The parse writes to Realm, so it runs inside a transaction that the
                        // finally block commits whenever the Realm is still open.
                        realm.beginTransaction();
                        ApiConstants.parsePriceList(realm, new JSONArray(data));
                        fetchData(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A parse failure falls back to onError, which still loads the listing;
                        // the commit in the finally block then runs after that call.
                        onError(400, null);
                        return;
                    } finally {
                        if (realm != null && !realm.isClosed()) {
                            realm.commitTransaction();
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    fetchData(false);
                }
            }).execute();
        }
    }


    /**
     * Requests one page of the user's businesses. A refresh always asks for offset 0 with
     * load-more turned off; any other call asks for the current offset and shows the progress
     * footer. Offline, it only logs and changes no state.
     */
    private void fetchData(final boolean isRefresh) {
        if (!InternetUtils.isNetworkConnected(getContext())) {
            LogM.e("Offline fetchData");
        } else {
            Location mLastLoc = SmartLocation.with(mActivity).location().getLastLocation();
            List<Request> requests = new ArrayList<>();
            if (isRefresh) {
                adapter.setEnableLoadMore(false);
                requests.add(new Request("Offset", "0", Request.TYPE.TEXT));
                requests.add(new Request("Limit", "15", Request.TYPE.TEXT));
            } else {
                adapter.updateFooter(LoadMoreFData.ViewType.PROGRESS, null);
                requests.add(new Request("Offset", "" + offset, Request.TYPE.TEXT));
                requests.add(new Request("Limit", "15", Request.TYPE.TEXT));
            }
            // Uses the last known location when one exists, otherwise sends "0" for both
            // coordinates.
            requests.add(new Request("deLatitude", mLastLoc != null ? ("" + mLastLoc.getLatitude()) : "0", Request.TYPE.TEXT));
            requests.add(new Request("deLongitude", mLastLoc != null ? ("" + mLastLoc.getLongitude()) : "0", Request.TYPE.TEXT));

            requests.add(new Request("user_id", "" + loginUser.getUserId(), Request.TYPE.TEXT));

            new CallWebServiceTask(getContext(), "user/my_business", requests, new OnResponseListener() {
                @Override
                public void onSuccess(String jsonData) {
                    try {
                        List<Business> list = null;
                        // The transaction is opened before parsing because parseMyBusiness is
                        // given the Realm; the finally block commits it on both the success and
                        // the error path.
                        realm.beginTransaction();
                        JSONArray jaRecords = new JSONArray(jsonData);
                        if (jaRecords != null && jaRecords.length() > 0) {
                            list = ApiConstants.parseMyBusiness(realm, jaRecords);
                            // Example: the first page returns 15 rows, so the offset goes from 0
                            // to 15; the next page returns 7 rows, so the offset goes to 30 and
                            // the short-page check below sets isLast.
                            isLast = false;
                            offset += 15;
                            adapter.setEnableLoadMore(true);
                            swipeRefreshLayout.setRefreshing(false);
                        } else {
                            adapter.setEnableLoadMore(false);
                            swipeRefreshLayout.setRefreshing(false);
                            isLast = true;
                        }
                        // Old rows are cleared only when a refresh brings at least one row, so an
                        // empty refresh result leaves the current list on screen.
                        if (isRefresh && list != null && list.size() > 0)
                            adapter.clearList();
                        // A page shorter than the limit of 15 is taken as the end of the data,
                        // which overrides the load-more enabling done just above.
                        if (list != null && list.size() < 15){
                            adapter.setEnableLoadMore(false);
                            swipeRefreshLayout.setRefreshing(false);
                            isLast = true;
                        }

                        updateAdapter(list);

                    } catch (Exception e) {
                        e.printStackTrace();
                        onError(400, "data not valid");
                        return;
                    } finally {
                        if (realm != null && !realm.isClosed()) {
                            realm.commitTransaction();
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    // A failed refresh turns load-more back on and stops the spinner; a failed
                    // page load leaves those states as they were.
                    if (isRefresh) {
                        adapter.setEnableLoadMore(true);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    // Passing null re-evaluates the footer without adding rows, switching it from
                    // progress to none or to an error message.
                    updateAdapter(null);
                    // When the adapter has nothing to show, the alert's button leaves the screen
                    // through onBackPressed rather than leaving an empty list behind.
                    if (adapter.getItemCount() <= 0)
                        AlertUtils.showSimpleAlert(getContext(), getString(R.string.e_error_title), getString(R.string.e_unknown), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onBackPressed();
                            }
                        });
                }
            }).execute();

        }
    }


    /**
     * Decides the footer from the rows already held after the append: no footer when there is at
     * least one, otherwise an error footer whose text depends on connectivity.
     */
    private void updateAdapter(List<Business> list) {
        adapter.setEnableLoadMore(!isLast);
        if (list != null)
            adapter.addList(list);
        if (adapter.getItemListCount() > 0) {
            adapter.updateFooter(LoadMoreFData.ViewType.NONE, null);
        } else {
            // An empty list while online reads "No data found"; while offline it shows the
            // no-internet string.
            String s = InternetUtils.isNetworkConnected(mActivity) ? "No data found" : getString(R.string.e_no_internet);
            adapter.updateFooter(LoadMoreFData.ViewType.ERROR, s);
        }
    }

    @Override
    public void onUpdate(int update, String primaryKey) {
        // Only business updates trigger a reload. The list is emptied and the offset reset before
        // the fetch, so the reload starts again from page one; the primaryKey argument is not
        // used.
        if (update == BundleKey.OBJECT_BUSINESS) {
            adapter.clearList();
            offset = 0;
            fetchData(false);
        }
    }

    /**
     * Same reset as a business update: clear the rows, go back to offset 0 and load the first page
     * as a normal page load, not as a refresh.
     */
    @Override
    public void onRefreshData(String response) {
        super.onRefreshData(response);
        adapter.clearList();
        offset = 0;
        fetchData(false);
    }

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Resetting the offset before the refresh keeps the next load-more page in line with
            // the new first page. Offline the spinner stops and the rows and the offset stay.
            if (!InternetUtils.isNetworkConnected(getContext())) {
                swipeRefreshLayout.setRefreshing(false);
                return;
            }
            offset = 0;
            fetchData(true);
        }
    };

    /**
     * Adapter with a load-more footer whose rows are Business objects; it reads and writes the
     * fragment's offset and isLast state and calls its fetchData.
     */
    private class MyBusinessListAdapter extends LoadMoreRecyclerBaseAdapter<Business> {

        public MyBusinessListAdapter(List<Business> list) {
            super(list, listRecyclerView);
            setFooterTextColor(Color.BLACK);
            // Load-more asks for the next page only when online and isLast is false. At the end of
            // the data it hides the footer, and offline it shows the no-internet error footer
            // instead.
            setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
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
            ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_business_list, parent, false);
            ViewHolder vh = new ViewHolder(view);
            return vh;
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ViewHolder) holder).bindData((Business) getItem(position));
        }

        /**
         * Holds one row's views and handles clicks on three of them: the card opens details, the
         * heart toggles the wishlist, and any other registered view (the more icon) opens the
         * popup menu.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView tvTitle, tvType, tvRating, tvView;
            public RoundedImageView rivImage;
            public CardView cvMain;
            public RatingBar ratingBar;
            public ImageView ivWishList, ivMore;


            public ViewHolder(ViewGroup itemView) {
                super(itemView);
                tvTitle = (TextView) itemView.findViewById(R.id.my_tv_title);
                tvType = (TextView) itemView.findViewById(R.id.my_tv_type);
                cvMain = (CardView) itemView.findViewById(R.id.my_fl_main);
                tvRating = (TextView) itemView.findViewById(R.id.my_tv_rating);
                tvView = (TextView) itemView.findViewById(R.id.my_tv_view);
                rivImage = (RoundedImageView) itemView.findViewById(R.id.my_rl_iv_image);
                ratingBar = (RatingBar) itemView.findViewById(R.id.my_rating);
                ivWishList = (ImageView) itemView.findViewById(R.id.my_iv_wishlist);
                ivMore = (ImageView) itemView.findViewById(R.id.my_iv_more);

                ivWishList.setOnClickListener(this);
                cvMain.setOnClickListener(this);
                ivMore.setOnClickListener(this);

            }

            /**
             * Fills the row from the business; it is called for each bind, so every view it sets
             * is reset for recycled rows.
             */
            public void bindData(Business business) {
                tvTitle.setText(business.getTitle());
                tvView.setText(String.valueOf(business.getTotalView()));

                // Singular or plural label by count: 0 gives "0 review", 1 gives "1 review", 3
                // gives "3 reviews".
                if (business.getTotal_rate() == 0)
                    tvRating.setText("0 review");
                else if (business.getTotal_rate() == 1)
                    tvRating.setText("1 review");
                else
                    tvRating.setText(String.valueOf(business.getTotal_rate() + " reviews"));

                ratingBar.setScore((float) business.getAvg_ratting());

                if (business.getIsWishList() == 1)
                    ivWishList.setImageResource(R.drawable.added_to_wishlist);
                else
                    ivWishList.setImageResource(R.drawable.add_to_wishlist_normal);

                // The selected state mirrors the wishlist flag, and the click handler reads it
                // back to decide whether the next tap adds or removes.
                ivWishList.setSelected(business.getIsWishList()==1?true:false);

                // A null or empty category hides the label so the row has no blank gap.
                if (business.getCategory_name() != null && !business.getCategory_name().equals("")) {
                    tvType.setText(StringUtils.doCapitalFirstLetter(business.getCategory_name()));
                    tvType.setVisibility(View.VISIBLE);
                } else {
                    tvType.setVisibility(View.GONE);
                }

                // Loads the cover image into the rounded view with fill-cover scaling.
                DisplayImageUtils.displayFillCoverImage(rivImage, business.getCoverImage());
            }

            @Override
            public void onClick(View v) {
                if (v == cvMain) {
                    int position = getAdapterPosition();
                    // Clicks can arrive while the row is being removed or rebound; NO_POSITION
                    // means it no longer maps to an item, so nothing happens.
                    if (position == RecyclerView.NO_POSITION)
                        return;
                    Business business = (Business) getItem(position);

                    MyBusinessFragment fragment = new MyBusinessFragment();
                    Bundle bundle = new Bundle();
                    // Only the id is passed; the detail fragment receives it under "id_key".
                    bundle.putLong("id_key", business.getId());
                    fragment.setArguments(bundle);
                    if (mActivity instanceof MainActivity) {
                        ((MainActivity) mActivity).getFragmentUtils().pushFragment(fragment,
                                true, true);
                    }

                } else if (v == ivWishList) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION)
                        return;
                    final Business business = (Business) getItem(position);

                    // The target state is the opposite of the current one: a selected heart means
                    // remove (0), otherwise add (1).
                    int wishlistValue = ivWishList.isSelected() ? 0 : 1;

                    // The request goes out only when no login prompt is needed and the
                    // connectivity check passes; otherwise the tap changes nothing.
                    if (!mActivity.isNeedToAskForLogin()) {
                        if (InternetUtils.checkAndShowAlert(getContext(), false)) {


                            mActivity.progressUtils.showProgressDialog(getStringA(R.string.pd_wait));
                            List<Request> mRequestParameters = new ArrayList<>();
                            mRequestParameters.add(new Request("user_id", loginUser.getUserId() + "", Request.TYPE.TEXT));
                            mRequestParameters.add(new Request("relation_id", business.getId() + "", Request.TYPE.TEXT));
                            final int isWishlist = wishlistValue;
                            // The request carries only the user and business ids, and the new
                            // state is computed on the device, so the heart, the icon and the
                            // Realm object change only after the server reports success.
                            new CallSimpleWebServiceTask(getContext(), "business/favourite", mRequestParameters, new OnResponseListener() {
                                @Override
                                public void onSuccess(String data) {
                                    mActivity.progressUtils.dismissProgressDialog();
                                    try {
                                        // The view and the Realm object are updated together
                                        // inside the transaction, and the server's response text
                                        // is shown as the toast.
                                        ivWishList.setSelected(isWishlist == 1);
                                        realm.beginTransaction();
                                        business.setIsWishlist(isWishlist);

                                        if (isWishlist == 1)
                                            ivWishList.setImageResource(R.drawable.added_to_wishlist);
                                        else
                                            ivWishList.setImageResource(R.drawable.add_to_wishlist_normal);

                                        AlertUtils.showSuccessToast(getContext(), data);
                                    } catch (Exception ae) {
                                        ae.printStackTrace();
                                    } finally {
                                        // Commits even when an exception was caught above, so the
                                        // transaction opened before setIsWishlist is always closed
                                        // while a Realm exists.
                                        if (realm != null)
                                            realm.commitTransaction();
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

                } else {
                    // The position is read when the menu opens. The delete callback later finds
                    // the row by its business id to remove it after the server confirms.
                    final int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION)
                        return;
                    final Business business = (Business) getItem(position);
                    // Builds the popup menu from menu_popup and tints every item icon that has one
                    // before showing it.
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
                    // The popup is anchored to the more icon and is forced to show the icons.
                    MenuPopupHelper optionsMenu = new MenuPopupHelper(getActivity(), menuBuilder, ivMore);
                    optionsMenu.setForceShowIcon(true);

                    menuBuilder.setCallback(new MenuBuilder.Callback() {
                        @Override
                        public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.action_edit:
                                    if (mActivity instanceof MainActivity) {
                                        MainActivity mainActivity = ((MainActivity) mActivity);
                                        // Edit passes a copy of the row's business through the
                                        // activity, not the list's own object.
                                        mainActivity.createEditBusiness = new Business(business);
                                        mainActivity.isEditBusiness = true;
                                        mainActivity.getFragmentUtils().pushFragment(new CreateBusiness1Fragment(), true, true);

                                    }
                                    return true;

                                case R.id.action_delete:
                                    // Delete asks for confirmation first, and the server request
                                    // is sent only from the confirm button.
                                    AlertUtils.showConfirmAlert(mActivity, getString(R.string.confirm), getString(R.string.confirm_delete_business), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int which) {
                                            List<Request> mRequests = new ArrayList<>();
                                            mRequests.add(new Request("business_id", "" + business.getId(), Request.TYPE.TEXT));
                                            mRequests.add(new Request("user_id", "" + loginUser.getUserId(), Request.TYPE.TEXT));

                                            //call API
                                            mActivity.progressUtils.showProgressDialog(getString(R.string.pd_wait));
                                            new CallSimpleWebServiceTask(mActivity, "user/delete_business", mRequests, new OnResponseListener() {
                                                @Override
                                                public void onSuccess(String data) {
                                                    mActivity.progressUtils.dismissProgressDialog();
                                                    AlertUtils.showSuccessToast(mActivity, data);

                                                    // The user's business count is decremented inside a
                                                    // Realm transaction that stays open until the list
                                                    // and footer updates below are done.
                                                    realm.beginTransaction();
                                                    loginUser.setMyBusinessCount(loginUser.getMyBusinessCount()-1);

                                                    // Looks up the deleted business by id rather than by
                                                    // the captured position; the notified adapter
                                                    // position is shifted by one when a header occupies
                                                    // index 0.
                                                    for (int i = 0; i < MyBusinessListAdapter.this.getItemList().size(); i++) {
                                                        if (MyBusinessListAdapter.this.getItemList().get(i).getId() == business.getId()) {
                                                            MyBusinessListAdapter.this.getItemList().remove(i);
                                                            MyBusinessListAdapter.this.notifyItemRemoved(hasHeader() ? i + 1 : i);
                                                            break;
                                                        }
                                                    }
                                                    // Deleting the last row puts up the same empty-state
                                                    // footer that updateAdapter uses.
                                                    if(MyBusinessListAdapter.this.getItemList().size()==0){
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
                            // Returning true marks edit and delete as handled; any other item id
                            // is left to default handling.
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

        /**
         * Upserts by id. When a row matches, it is replaced at the same index and that position is
         * refreshed. Example: with a header and a match at list index 2, adapter position 3 is
         * notified. Without a match, the business is appended.
         */
        public void checkAndAdd(Business business) {
            boolean isFound = false;
            for (int i = 0; i < list.size(); i++) {
                Business b = list.get(i);
                if (b.getId() == business.getId()) {
                    isFound = true;
                    list.remove(i);
                    list.add(i, business);
                    if (hasHeader())
                        notifyItemChanged(i + 1);
                    else
                        notifyItemChanged(i);
                    break;
                }
            }
            // The appended row is reported as changed at the last adapter position, getItemCount()
            // - 1.
            if (!isFound) {
                list.add(business);
                notifyItemChanged(getItemCount() - 1);
            }
        }
    }

    /**
     * Builds the same tinted, icon-showing menu anchored to the given view.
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
                // Both edit and delete are consumed here with no further action; other ids return
                // false.
                switch (item.getItemId()) {
                    case R.id.action_edit:
                    case R.id.action_delete:
                        return true;
                }
                return false;
            }

            @Override
            public void onMenuModeChange(MenuBuilder menu) {

            }
        });

        optionsMenu.show();
    }

    /**
     * SRC_IN keeps the icon's shape and alpha but paints it in the orange colour. The filter is
     * set on the drawable passed in.
     */
    void applyTint(Drawable icon) {
        icon.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getActivity(), R.color.orange), PorterDuff.Mode.SRC_IN));
    }

}
