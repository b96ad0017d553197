/*
 * Shows the signed-in user's notifications in a paged list, backed by Realm and a web service.
 * startLoad builds the adapter and asks for the first page. fetchData either falls back to cached
 * Realm rows when offline, or posts user_id, Offset and Limit, parses the records inside a Realm
 * transaction and passes them to updateAdapter, which toggles the clear-all button and the list
 * footer. The fields offset and isLast are shared by fetchData, updateAdapter and the adapter's
 * load-more listener, which requests another page only while isLast is false. Tapping a row marks
 * it read locally and on the server, then hands its type and redirect id to MainActivity.
 */
package com.zenneren.fragment;

import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.zenneren.R;
import com.zenneren.activity.MainActivity;
import com.zenneren.api.ApiConstants;
import com.zenneren.api.Request;
import com.zenneren.realm.Notification;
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
import com.zenneren.utils.StringUtils;
import com.zenneren.widgets.ListRecyclerView;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationFragment extends BaseFragment {
    private Button btnClearAllData;
    private ListRecyclerView listRecyclerView;
    private NotificationListAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Pull-to-refresh always asks for the first page again through fetchData(true), without
     * touching the stored offset until a non-empty response arrives.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            fetchData(true);
        }
    };

    /**
     * Offset the server returned with the last page; the next non-refresh request sends it back.
     * onRefreshData resets it to 0.
     */
    private int offset;
    /**
     * Set from the response's is_last flag (1 means true); while true, updateAdapter disables
     * load-more and the load-more listener only hides the footer.
     */
    private boolean isLast;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_notification;
    }

    @Override
    protected void updateToolbar() {
        super.updateToolbar();
        // Title and toolbar options are changed only when the host is a MainActivity; other hosts
        // keep their own toolbar.
        if (mActivity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) mActivity;
            mainActivity.updateTitle(getString(R.string.notifications));
            mainActivity.updateToolbarOptions(null);
        }
    }

    @Override
    protected void initObjects() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);

        btnClearAllData = (Button) findViewById(R.id.btnClearAllData);
        // Stays hidden until updateAdapter finds at least one item in the list.
        btnClearAllData.setVisibility(View.GONE);
        // The fragment itself is the click listener; onClick dispatches on the view id.
        btnClearAllData.setOnClickListener(this);

        listRecyclerView = (ListRecyclerView) findViewById(android.R.id.list);
        listRecyclerView.setHasFixedSize(true);
        listRecyclerView.setItemAnimator(new DefaultItemAnimator());
        listRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        VerticalSpaceItemDecoration dividerItemDecoration = new VerticalSpaceItemDecoration(0);
        listRecyclerView.addItemDecoration(dividerItemDecoration);

    }


    @Override
    protected void startLoad() {
        // The adapter starts empty and is attached before any data arrives, so later addList calls
        // have a list to fill.
        adapter = new NotificationListAdapter(new ArrayList<Notification>());
        listRecyclerView.setAdapter(adapter);

        // With an empty list this sets the error footer and hides the clear button; when online,
        // fetchData then replaces the footer with a progress row.
        updateAdapter(new ArrayList<Notification>());
        fetchData(false);
    }

    @Override
    public void onRefreshData(String response) {
        super.onRefreshData(response);
        // Clearing the rows and resetting offset makes the following fetch start again from the
        // first page.
        adapter.clearList();
        offset = 0;
        fetchData(false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnClearAllData) {
            clearAllNotifications();
        }
    }

    private void fetchData(final boolean isRefresh) {
        if (!InternetUtils.isNetworkConnected(getContext())) {
            AlertUtils.showErrorToast(getContext(), getString(R.string.w_no_internet));
            // When offline, a refresh only shows the toast and stops the spinner. The initial load
            // falls back to the cached notifications, newest id first.
            if (!isRefresh) {
                RealmResults<Notification> list = realm.where(Notification.class).findAllSorted("id", Sort.DESCENDING);
                // Cached rows are added only when the adapter is empty, so an offline load-more
                // does not append the cache a second time; null just refreshes the footer and
                // button.
                updateAdapter(adapter.getItemListCount() > 0 ? null : list);
            } else {
                swipeRefreshLayout.setRefreshing(false);
            }
        } else {

            List<Request> requests = new ArrayList<>();
            requests.add(new Request("user_id", "" + loginUser.getUserId(), Request.TYPE.TEXT));
            if (isRefresh) {
                // Load-more is switched off while the refresh request runs; both onSuccess and
                // onError switch it back on.
                adapter.setEnableLoadMore(false);
                requests.add(new Request("Offset", "" + 0, Request.TYPE.TEXT));
                requests.add(new Request("Limit", "15", Request.TYPE.TEXT));
            } else {
                // A normal or load-more fetch shows a progress footer and sends the stored offset,
                // e.g. 0 for the first page, then whatever offset the previous response returned.
                adapter.updateFooter(LoadMoreFData.ViewType.PROGRESS, null);
                requests.add(new Request("Offset", "" + offset, Request.TYPE.TEXT));
                requests.add(new Request("Limit", "15", Request.TYPE.TEXT));
            }

            CallWebServiceTask task = new CallWebServiceTask(getContext(), "setting/get_notification_data", requests, new OnResponseListener() {
                @Override
                public void onSuccess(String jsonData) {
                    try {
                        JSONObject joData = new JSONObject(jsonData);
                        JSONArray jaRecords = joData.optJSONArray("records");

                        List<Notification> list = null;
                        // parseNotificationList receives the Realm while a write transaction is
                        // open; the finally block commits it whether parsing succeeded or threw,
                        // provided the Realm is still open.
                        realm.beginTransaction();

                        if (jaRecords != null && jaRecords.length() > 0) {
                            list = ApiConstants.parseNotificationList(realm, jaRecords);
                        }

                        // On refresh the current rows and paging state are replaced only when the
                        // new first page has records; an empty refresh keeps what is shown and
                        // just stops the spinner.
                        if (isRefresh) {
                            if (list != null && list.size() > 0) {
                                adapter.clearList();
                                isLast = joData.optInt("is_last") == 1;
                                offset = joData.optInt("offset");
                            }
                            adapter.setEnableLoadMore(true);
                            swipeRefreshLayout.setRefreshing(false);
                        } else {
                            isLast = joData.optInt("is_last") == 1;
                            offset = joData.optInt("offset");
                        }
                        // The parsed page is appended; a null list leaves the rows unchanged and
                        // only re-evaluates the footer and button.
                        updateAdapter(list);

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Parse failures are routed through onError, so they get the same footer
                        // update and empty-list alert as a server error.
                        onError(400, "data not valid");
                    } finally {
                        if (realm != null && !realm.isClosed() && realm.isInTransaction()) {
                            realm.commitTransaction();
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (isRefresh) {
                        adapter.setEnableLoadMore(true);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    // Nothing is added here; the call only resets load-more from isLast and
                    // redraws the footer and button for the current rows.
                    updateAdapter(null);

                    // A failed request only becomes a blocking alert when the adapter reports no
                    // items at all; its button leaves the screen through onBackPressed.
                    if (adapter.getItemCount() <= 0) {
                        AlertUtils.showSimpleAlert(getContext(), getStringA(R.string.e_error_title), getStringA(R.string.e_unknown), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onBackPressed();
                            }
                        });
                    }
                }
            });
            task.execute();
        }

    }

    /**
     * Load-more is enabled exactly when isLast is false. With rows present the footer is hidden;
     * with none the footer shows an error text, chosen by whether the network is connected at that
     * moment.
     */
    private void updateAdapter(List<Notification> list) {
        adapter.setEnableLoadMore(!isLast);
        if (list != null) {
            adapter.addList(list);
        }

        if (adapter.getItemListCount() > 0) {
            btnClearAllData.setVisibility(View.VISIBLE);
            adapter.updateFooter(LoadMoreFData.ViewType.NONE, null);
        } else {
            btnClearAllData.setVisibility(View.GONE);
            String footerText = InternetUtils.isNetworkConnected(getContext()) ? getStringA(R.string.no_notification) : getStringA(R.string.e_no_internet);
            adapter.updateFooter(LoadMoreFData.ViewType.ERROR, footerText);
        }
    }

    private void clearAllNotifications() {
        // The request is sent only when checkAndShowAlert returns true.
        if (InternetUtils.checkAndShowAlert(getContext(), false)) {
            List<Request> requests = new ArrayList<>();
            requests.add(new Request("user_id", "" + loginUser.getUserId(), Request.TYPE.TEXT));

            mActivity.progressUtils.showProgressDialog(getString(R.string.pd_wait));
            CallSimpleWebServiceTask task = new CallSimpleWebServiceTask(getContext(), "setting/update_all_notification_count", requests, new OnResponseListener() {
                @Override
                public void onSuccess(final String data) {
                    mActivity.progressUtils.dismissProgressDialog();
                    // After the server accepts, the local unread count is zeroed, every
                    // Notification row is deleted and the list emptied in one transaction;
                    // updateAdapter then hides the clear button and shows the empty footer.
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            loginUser.setNotificationCount(0L);
                            realm.delete(Notification.class);
                            adapter.clearList();
                            updateAdapter(null);
                        }
                    });
                    // The toast shows the text the server returned on success.
                    AlertUtils.showSuccessToast(getContext(), data);
                }

                @Override
                public void onError(int errorCode, String message) {
                    mActivity.progressUtils.dismissProgressDialog();
                    // A generic error text is used when the server sends an empty message.
                    AlertUtils.showErrorToast(getContext(), StringUtils.isEmpty(message) ? getStringA(R.string.e_unknown) : message);
                }
            });
            task.execute();
        }
    }

    private class NotificationListAdapter extends LoadMoreRecyclerBaseAdapter<Notification> {

        public NotificationListAdapter(List<Notification> list) {
            super(list, listRecyclerView);
            setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // Once the last page has arrived, scrolling to the end only removes the footer
                    // instead of sending another request.
                    if (!isLast) {
                        fetchData(false);
                    } else {
                        updateFooter(LoadMoreFData.ViewType.NONE, null);
                    }
                }
            });
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification, parent, false);
            ViewHolder vh = new ViewHolder(view);
            return vh;
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ViewHolder vh = (ViewHolder) holder;
            vh.bindData((Notification) getItem(position));
        }

        /**
         * mark notification if unread
         *
         * @param notification
         */
        private void markRead(Notification notification) {
            // Only unread notifications change: the flag is cleared and the user's count drops by
            // one (3 becomes 2) in a single transaction, then the server is told with a null
            // listener, so its reply is ignored.
            if (notification.isUnRead()) {
                realm.beginTransaction();
                notification.setUnRead(false);
                loginUser.setNotificationCount(loginUser.getNotificationCount() - 1L);
                realm.commitTransaction();

                List<Request> mRequests = new ArrayList<>();
                mRequests.add(new Request("user_id", "" + loginUser.getUserId(), Request.TYPE.TEXT));
                mRequests.add(new Request("notification_id", "" + notification.getId(), Request.TYPE.TEXT));
                CallSimpleWebServiceTask updateNotificationWebServiceTask = new CallSimpleWebServiceTask(mActivity, "setting/update_notification_count", mRequests, null);
                updateNotificationWebServiceTask.execute();
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView tvTitle, tvMessage;
            public RoundedImageView rivProfileImage;
            public FrameLayout flLeft;

            public ViewHolder(ViewGroup itemView) {
                super(itemView);
                tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
                tvMessage = (TextView) itemView.findViewById(R.id.tvMessage);
                rivProfileImage = (RoundedImageView) itemView.findViewById(R.id.rivProfileImage);
                flLeft = (FrameLayout) itemView.findViewById(R.id.flLeft);

                itemView.setOnClickListener(this);
            }

            public void bindData(Notification notification) {
                tvTitle.setText(notification.getTitle());
                tvMessage.setText(notification.getMessage());
                DisplayImageUtils.displayUserImage(rivProfileImage, notification.getImage());
                // The left frame's selected state mirrors the unread flag, so its drawable can
                // mark unread rows.
                flLeft.setSelected(notification.isUnRead());
            }

            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                // NO_POSITION is returned while the holder is being removed or rebound, and such
                // clicks are ignored.
                if (position == RecyclerView.NO_POSITION)
                    return;
                Notification notification = (Notification) getItem(position);

                markRead(notification);
                // Rebinding this row clears the unread marker that markRead just changed in Realm.
                notifyItemChanged(position);

                // The redirect is handled only when the host is a MainActivity; elsewhere the tap
                // just marks the row read.
                if (mActivity instanceof MainActivity) {
                    ((MainActivity) mActivity).doActionOnNotification(notification.getType(), notification.getRedirectId());
                }
            }
        }
    }
}
