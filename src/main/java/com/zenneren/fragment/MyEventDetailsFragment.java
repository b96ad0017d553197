/*
 * Shows one event's details and lets the signed-in user act on it. loadBundleExtras looks the
 * event up in Realm by id and registers a change listener. startLoad then either draws that cached
 * event or calls the "event/detail" service, which parses the reply into Realm inside a
 * transaction. Every later action (like, wishlist, attend, delete) calls the server first and
 * changes the stored Event only in its success callback, inside a transaction. The change listener
 * then redraws the screen through updateDetails. Attendees are paged through AttendeeAdapter,
 * using offsetAttendee and isLastAttendee as the shared cursor.
 */
package com.zenneren.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.zenneren.R;
import com.zenneren.activity.GiveRatingsActivity;
import com.zenneren.activity.MainActivity;
import com.zenneren.activity.ShareActivity;
import com.zenneren.adapter.MediasAdapter;
import com.zenneren.api.ApiConstants;
import com.zenneren.api.Request;
import com.zenneren.dialog.AllCommentsDialog;
import com.zenneren.realm.Event;
import com.zenneren.realm.FriendUser;
import com.zenneren.recycle.DividerItemDecoration;
import com.zenneren.recycle.HorizontalSpaceItemDecoration;
import com.zenneren.recycle.LoadMoreFData;
import com.zenneren.recycle.LoadMoreRecyclerBaseAdapter;
import com.zenneren.recycle.OnLoadMoreListener;
import com.zenneren.tasks.CallSimpleWebServiceTask;
import com.zenneren.tasks.CallWebServiceTask;
import com.zenneren.tasks.OnResponseListener;
import com.zenneren.utils.AlertUtils;
import com.zenneren.utils.DateUtils;
import com.zenneren.utils.DisplayImageUtils;
import com.zenneren.utils.FragmentUtils;
import com.zenneren.utils.InternetUtils;
import com.zenneren.utils.StringUtils;
import com.zenneren.utils.BundleKey;
import com.zenneren.widgets.ListRecyclerView;
import com.zenneren.widgets.MyTextView;

import io.nlopez.smartlocation.SmartLocation;
import io.realm.RealmChangeListener;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyEventDetailsFragment extends BaseFragment {
    /**
     * isLastAttendee is taken from the "is_last" flag of each attendee page. While it is true, the
     * adapter's load-more stops asking the server for more.
     */
    private boolean isLast, isLastAttendee;
    /**
     * offsetAttendee is the paging cursor sent as "Offset". It is set to 0 before a refresh and
     * replaced by the server's returned "offset" after each page, so the server decides how far
     * each page moves.
     */
    private int offset, offsetAttendee;
    /**
     * Holds the managed Realm event once it is found or fetched. It stays null until then, and
     * onClick ignores most clicks while it is null.
     */
    private Event event;
    private MediasAdapter adapterMedias;
    /**
     * Created on the first updateAttendeeAdapter call, which updateDetails makes.
     * fetchAttendeeData uses this field directly, so it must only run after an event has been
     * drawn.
     */
    private AttendeeAdapter adapterAttendee;
    //this listener is called when the event data changes
    private RealmChangeListener<Event> eventChangeListener = new RealmChangeListener<Event>() {
        @Override
        public void onChange(Event e) {
            // Realm fires this after any committed change to the event, including the commits made
            // in this fragment's own success callbacks, so the whole screen is redrawn from stored
            // data.
            updateDetails();
        }
    };
    private TextView tvLikes, tvShares, tvCreatedBy, tvStartDate, tvEventDetails;
    private ImageView ivLike, ivShare, ivAddToWishlist;
    private ListRecyclerView listRecycleMedias;
    private RoundedImageView rivCreatedBy;
    //for attend event
    private LinearLayout llAttendQue, llAttendStatus;
    private TextView tvAttendStatus;
    private ListRecyclerView listRecycleUsers;
    private TextView tvEmptyUsers;
    private Button btnShareOnFacebook, btnSeeAllComments;
    private ListRecyclerView listComments;
    private TextView tvEmptyReviews;
    /**
     * displayProgress swaps these two, so exactly one of content and spinner is visible.
     */
    private View llContent, llProgress;
    /**
     * Read from the bundle and sent as "event_id" by fetchDetails, because the event object may
     * not exist yet.
     */
    private long eventId;
    private TextView tvNotifications;

    @Override
    public void loadBundleExtras(Bundle bundle) {
        super.loadBundleExtras(bundle);
        // Without "id_key", eventId stays 0 and event stays null, so startLoad falls through to
        // fetchDetails with an event_id of 0.
        if (bundle.containsKey("id_key")) {
            eventId = bundle.getLong("id_key");
            // findFirst gives null when the event is not cached yet; in that case the listener is
            // attached later, after the fetch stores it.
            event = realm.where(Event.class).equalTo("id", eventId).findFirst();
            if (event != null) {
                //to update details if we get any change in 'event'
                event.addChangeListener(eventChangeListener);
            }
        }
    }

    @Override
    protected void updateToolbar() {
        super.updateToolbar();
        //update title of 'Toolbar'
        if (mActivity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) mActivity;
            if (event != null) {
                mainActivity.updateTitle(event.getTitle());
            } else {
                mainActivity.updateTitle(getStringA(R.string.event_details));
            }
            // The edit and delete icons come from a separate menu layout handed to the activity's
            // toolbar. Their clicks still arrive in this fragment's onClick as ivEdit and
            // ivDelete.
            LinearLayout layout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.menu_my_business, null, false);
            layout.findViewById(R.id.ivEdit).setOnClickListener(this);
            layout.findViewById(R.id.ivDelete).setOnClickListener(this);
            mainActivity.updateToolbarOptions(layout);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_event_details;
    }

    /**
     * true hides the content and shows the spinner; false does the reverse.
     */
    public void displayProgress(boolean isDisplay) {
        llContent.setVisibility(isDisplay ? View.GONE : View.VISIBLE);
        llProgress.setVisibility(isDisplay ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initObjects() {
        //to find views
        llProgress = findViewById(R.id.llProgress);
        llContent = findViewById(R.id.llContent);
        // These casts require the layout to use MyTextView for these ids, although the fields are
        // typed as plain TextView.
        tvLikes = (MyTextView) findViewById(R.id.tvLikes);
        tvShares = (MyTextView) findViewById(R.id.tvShares);
        tvCreatedBy = (MyTextView) findViewById(R.id.tvCreatedBy);
        tvStartDate = (MyTextView) findViewById(R.id.tvStartDate);
        tvEventDetails = (MyTextView) findViewById(R.id.tvEventDetails);
        llAttendQue = (LinearLayout) findViewById(R.id.llAttendQue);
        llAttendStatus = (LinearLayout) findViewById(R.id.llAttendStatus);
        tvAttendStatus = (TextView) findViewById(R.id.tvAttendStatus);
        //bottom button listener
        btnShareOnFacebook = (Button) findViewById(R.id.btnShareOnFacebook);
        btnShareOnFacebook.setOnClickListener(this);

        btnSeeAllComments = (Button) findViewById(R.id.btnSeeAllComments);
        btnSeeAllComments.setOnClickListener(this);
        //for event medias in event details screen
        listRecycleMedias = (ListRecyclerView) findViewById(R.id.listRecycleMedias);
        LinearLayoutManager llm = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false);
        listRecycleMedias.setLayoutManager(llm);
        listRecycleMedias.addItemDecoration(new HorizontalSpaceItemDecoration(
                getContext().getResources().getDimensionPixelOffset(R.dimen.dp_10)));
        // Starts with an empty media adapter so the list has something to show until updateDetails
        // swaps in the event's media.
        adapterMedias = new MediasAdapter(mActivity, new ArrayList<>());
        listRecycleMedias.setAdapter(adapterMedias);
        listRecycleMedias.setEmptyView(findViewById(R.id.tvEmptyImages));

        tvEmptyUsers = (TextView) findViewById(R.id.tvEmptyUsers);
        // No adapter is attached here; updateAttendeeAdapter attaches one the first time it runs.
        listRecycleUsers = (ListRecyclerView) findViewById(R.id.listRecycleUsers);
        listRecycleUsers.setHasFixedSize(true);
        LinearLayoutManager llm2 = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false);
        listRecycleUsers.setLayoutManager(llm2);
        listRecycleUsers.addItemDecoration(new HorizontalSpaceItemDecoration(
                getContext().getResources().getDimensionPixelOffset(R.dimen.dp_10)));

        //for review-comments
        listComments = (ListRecyclerView) findViewById(R.id.listComments);
        listComments.setHasFixedSize(false);
        listComments.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager llm3 = new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false);
        listComments.setLayoutManager(llm3);
        listComments.addItemDecoration(new DividerItemDecoration(
                ContextCompat.getDrawable(getContext(), R.drawable.divider_gray)));

        ivLike = (ImageView) findViewById(R.id.ivLike);
        ivLike.setOnClickListener(this);
        ivShare = (ImageView) findViewById(R.id.ivShare);
        ivShare.setOnClickListener(this);

        ivAddToWishlist = (ImageView) findViewById(R.id.ivWishlist);
        ivAddToWishlist.setOnClickListener(this);

        rivCreatedBy = (RoundedImageView) findViewById(R.id.rivCreatedBy);
        // In onClick these two buttons send attend status 1 and 2.
        findViewById(R.id.btnYesAttending).setOnClickListener(this);
        findViewById(R.id.btnNoAttending).setOnClickListener(this);

        findViewById(R.id.llAddToCalendar).setOnClickListener(this);
        findViewById(R.id.llShareWithFriends).setOnClickListener(this);
        findViewById(R.id.llRateEvent).setOnClickListener(this);
        findViewById(R.id.btnBookTicket).setOnClickListener(this);
        findViewById(R.id.llCreatedBy).setOnClickListener(this);
        tvCreatedBy.setOnClickListener(this);
    }

    @Override
    public void onDestroyPop() {
        // Calling into a closed Realm or a deleted object fails, so the listener is removed only
        // while both are still usable. The delete path removes it itself before deleting the
        // event.
        if (!realm.isClosed() && event != null && event.isValid()) {
            //to un register for changes
            event.removeChangeListener(eventChangeListener);
        }
        super.onDestroyPop();
    }

    @Override
    protected void startLoad() {
        //if we have the data in cache then no need to call the web service
        if (event == null) {
            fetchDetails();
        } else {
            displayProgress(false);
            updateDetails();
        }
    }

    private void fetchDetails() {
        // With no network the spinner is hidden but nothing is drawn, so the views keep their
        // layout defaults while event is null.
        if (!InternetUtils.isNetworkConnected(getContext())) {
            AlertUtils.showErrorToast(getContext(), getStringA(R.string.w_no_internet));
            displayProgress(false);
        } else {
            //to show the progress view
            displayProgress(true);
            // The last known location may be null, for example before any fix. The coordinates are
            // then sent as the string "0".
            Location mLastLoc = SmartLocation.with(mActivity).location().getLastLocation();
            //request parameters
            List<Request> mRequests = new ArrayList<>();
            mRequests.add(new Request("user_id", "" + loginUser.getUserId(), Request.TYPE.TEXT));
            mRequests.add(new Request("deLatitude", (mLastLoc != null ? mLastLoc.getLatitude() + "" : "0"), Request.TYPE.TEXT));
            mRequests.add(new Request("deLongitude", (mLastLoc != null ? mLastLoc.getLongitude() + "" : "0"), Request.TYPE.TEXT));
            mRequests.add(new Request("event_id", "" + eventId, Request.TYPE.TEXT));
            //fetch details
            new CallWebServiceTask(getContext(), "event/detail", mRequests, new OnResponseListener() {
                @Override
                public void onSuccess(String data) {
                    // A reply that arrives after the screen was left is not shown.
                    if (!isAdded()) return;
                    try {
                        JSONObject joData = new JSONObject(data);
                        if (joData != null) {
                            //to start transaction, and parse the data
                            realm.beginTransaction();
                            event = ApiConstants.parseEvent(realm, joData);
                            if (event != null) {
                                event = realm.copyToRealmOrUpdate(event);
                            }
                            realm.commitTransaction();
                        }
                        //to receive/update event changes
                        if (event != null) {
                            event.addChangeListener(eventChangeListener);
                        }
                        // Runs again so the toolbar title switches from the generic text to the
                        // event's title.
                        updateToolbar();
                        updateDetails();
                        displayProgress(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (realm.isInTransaction()) {
                            realm.cancelTransaction();
                        }
                        //to show alert
                        onError(HttpURLConnection.HTTP_BAD_REQUEST, "data not valid");
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    // Without this guard, getContext would be null after the fragment is detached.
                    if (!isAdded()) return;
                    //to hide the progress
                    displayProgress(false);
                    //to update the details
                    updateDetails();
                    //to show the alert
                    AlertUtils.showErrorToast(getContext(), StringUtils.isEmpty(message)
                            ? getStringA(R.string.e_unknown) : message);
                }
            }).execute();
        }
    }

    /**
     * Redraws every section from the stored event. It is called by startLoad, by both fetch
     * callbacks and by the change listener, and does nothing while event is null.
     */
    private void updateDetails() {
        if (event != null) {
            //to set toolbar title
            if (mActivity instanceof MainActivity) {
                ((MainActivity) mActivity).updateTitle(event.getTitle());
            } else {
                mActivity.setTitle(event.getTitle());
            }
            if (StringUtils.isServerUrl(event.getCoverImage())) {
                //to display cover image if it is server url
                DisplayImageUtils.displayPhoto((ImageView) findViewById(R.id.ivCoverPhoto),
                        event.getCoverImage());
            } else if (event.getCoverImage() != null) {
                //to display cover image if we have the file
                DisplayImageUtils.displayPhoto((ImageView) findViewById(R.id.ivCoverPhoto),
                        "file://" + event.getCoverImage());
            } else {
                //to display default image
                ((ImageView) findViewById(R.id.ivCoverPhoto)).setImageResource(R.drawable.default_img);
            }

            tvLikes.setText(StringUtils.shortCount(event.getTotalLike()));
            tvShares.setText(StringUtils.shortCount(event.getTotalShare()));
            // The toggle methods compute their new state as the opposite of these selected flags,
            // so the flags must mirror the stored booleans.
            ivLike.setSelected(event.isLike());
            ivShare.setSelected(event.isShare());
            ivAddToWishlist.setSelected(event.isWishlist());
            updateAttendStatus();
            // On the first redraw this creates the attendee adapter. Later redraws pass the stored
            // attendee list to the existing adapter.
            updateAttendeeAdapter(event.getAttendeeList());

            Date startTime = event.getStartTime();
            Date endTime = event.getEndTime();
            tvStartDate.setText(startTime != null ? DateUtils.getDisplayDate(startTime) : "-");

            ((TextView) findViewById(R.id.tvVenueDetails)).setText(StringUtils.isEmpty(event.getVenue()) ? "-" : event.getVenue());
            tvEventDetails.setText(StringUtils.isEmpty(event.getDescription()) ? "-" : event.getDescription());
            //to make the text as limited
            StringUtils.makeTextViewResizable(tvEventDetails, 3, "View More", true);

            //to show created user details
            tvCreatedBy.setText(StringUtils.isEmpty(event.getOwner()) ? "-" : event.getOwner());
            DisplayImageUtils.displayUserImage(rivCreatedBy, event.getOwnerImage());

            // A new adapter is built on every redraw rather than updating the old one, so the
            // strip always matches the event's current media list, or an empty list.
            if (event.hasMedias()) {
                //to update media list with latest updates
                adapterMedias = new MediasAdapter(mActivity, event.getMediaList());
                listRecycleMedias.setAdapter(adapterMedias);
            } else {
                //to set empty list to update UI
                adapterMedias = new MediasAdapter(mActivity, new ArrayList<>());
                listRecycleMedias.setAdapter(adapterMedias);
            }
        }
    }

    private void updateAttendStatus() {
        //attend status - 0: not answered, 1: attending, other: not attending
        int attendStatus = event.getAttendStatus();
        // 0 shows the yes/no question. 1 shows "attending" together with the Facebook share
        // button. Any other value, such as the 2 sent by the No button, shows "not attending" and
        // hides that button.
        if (event.getAttendStatus() == 0) {
            llAttendQue.setVisibility(View.VISIBLE);
            llAttendStatus.setVisibility(View.GONE);
        } else {
            llAttendQue.setVisibility(View.GONE);
            llAttendStatus.setVisibility(View.VISIBLE);
            if (event.getAttendStatus() == 1) {//yes- attend status
                btnShareOnFacebook.setVisibility(View.VISIBLE);
                tvAttendStatus.setText(getStringA(R.string.you_are_attending));
            } else {//no- attend status
                tvAttendStatus.setText(getStringA(R.string.you_are_not_attending));
                btnShareOnFacebook.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every action except notifications and home needs a loaded event.
        if (event == null && v.getId() != R.id.rlNotifications && v.getId() != R.id.ivHome) {
            return;
        }
        // The ids handled here are wired in initObjects and in the toolbar menu inflated by
        // updateToolbar.
        switch (v.getId()) {//to handle the click listener
            case R.id.rlNotifications:
                //push notification page
                if (!mActivity.isNeedToAskForLogin()
                        && mActivity instanceof MainActivity) {
                    ((MainActivity) mActivity).getFragmentUtils().pushFragment(
                            new NotificationFragment(), true, true);
                }
                break;
            case R.id.ivWishlist:
                //to toggle wish list
                toggleWishList();
                break;
            case R.id.ivLike:
                //to toggle 'Like'
                toggleLike();
                break;
            case R.id.llShareWithFriends:
            // Both share entries open the same screen. After the login check, they pass the events
            // data type and the event id under the keys the screen reads.
            case R.id.ivShare:
                //to login check
                if (!mActivity.isNeedToAskForLogin()) {
                    //to open the 'Share Screen'
                    Intent intentShare = new Intent(getContext(), ShareActivity.class);
                    intentShare.putExtra("data_type_key", BundleKey.DATA_EVENTS);
                    intentShare.putExtra("id_key", event.getId());
                    startActivity(intentShare);
                }
                break;
            case R.id.btnBookTicket:
                //to book ticket
                if (!StringUtils.isEmpty(event.getTicketUrl())) {
                    mActivity.openWeb(getString(R.string.book_ticket), event.getTicketUrl());
                } else {
                    AlertUtils.showErrorToast(getContext(), getString(R.string.e_ticket_url));
                }
                break;
            case R.id.btnYesAttending:
                //to make attendence for event
                attendEvent(1);
                break;
            case R.id.btnNoAttending:
                //to make attendence for event
                attendEvent(2);
                break;
            case R.id.llAddToCalendar:
                //to add event details to calendar
                addToCalendar();
                break;
            case R.id.llRateEvent:
                //to login check
                if (!mActivity.isNeedToAskForLogin()) {
                    //to open the 'Rating Page'
                    Intent intentRating = new Intent(getContext(), GiveRatingsActivity.class);
                    intentRating.putExtra("data_type_key", BundleKey.DATA_EVENTS);
                    intentRating.putExtra("id_key", event.getId());
                    startActivity(intentRating);
                }
                break;
            case R.id.btnSeeAllComments:
                new AllCommentsDialog(mActivity, loginUser, event, null).show();
                break;
            // Deleting is a two-step action: the user confirms first, and only then is
            // "user/delete_event" called with the event and user ids.
            case R.id.ivDelete:
                //to show confirmation alert
                AlertUtils.showConfirmAlert(mActivity, getString(R.string.confirm),
                        getString(R.string.confirm_delete_business), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                //request parameters
                                List<Request> mRequests = new ArrayList<>();
                                mRequests.add(new Request("event_id", "" + event.getId(), Request.TYPE.TEXT));
                                mRequests.add(new Request("user_id", "" + loginUser.getUserId(), Request.TYPE.TEXT));
                                mActivity.progressUtils.showProgressDialog(getString(R.string.pd_wait));
                                new CallSimpleWebServiceTask(mActivity, "user/delete_event", mRequests, new OnResponseListener() {
                                    @Override
                                    public void onSuccess(String data) {
                                        mActivity.progressUtils.dismissProgressDialog();
                                        AlertUtils.showSuccessToast(mActivity, data);
                                        // The listener must be removed before deleteFromRealm,
                                        // because afterwards the event is invalid and can no
                                        // longer be used. Deleting the event and decreasing the
                                        // user's event count share one transaction, so they commit
                                        // together.
                                        event.removeChangeListener(eventChangeListener);
                                        realm.beginTransaction();
                                        event.deleteFromRealm();
                                        loginUser.setMyEventCount(loginUser.getMyEventCount() - 1);
                                        realm.commitTransaction();
                                        FragmentUtils fragmentUtils = ((MainActivity) mActivity).getFragmentUtils();
                                        // After the local delete, this screen is popped, because
                                        // it no longer has an event to show.
                                        fragmentUtils.popFragments(1, true);
                                    }

                                    @Override
                                    public void onError(int errorCode, String message) {
                                        mActivity.progressUtils.dismissProgressDialog();
                                        AlertUtils.showErrorToast(mActivity, StringUtils.isEmpty(message)
                                                ? getString(R.string.e_unknown) : message);
                                    }
                                }).execute();
                            }
                        });
                break;
            case R.id.ivHome:
                //to pop to base page and switch it to 'Home Tab'
                if (mActivity instanceof MainActivity) {
                    ((MainActivity) mActivity).pushToBaseInHome();
                }
                break;
            case R.id.ivEdit:
                //to open 'Create Event' screen
                if (mActivity instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity) mActivity;
                    // Edit mode is set up through fields shared on MainActivity: a new Event built
                    // from this one, the edit flag, and an emptied deleted-media list left over
                    // from any earlier edit. Only then is the first create-event screen pushed.
                    mainActivity.createEditEvents = new Event(event);
                    mainActivity.isEditEvents = true;
                    mainActivity.deletedMediaList.clear();
                    mainActivity.getFragmentUtils().pushFragment(new CreateEvent1Fragment(), true, true);
                }
                break;
        }
    }

    private void addToCalendar() {
        // ACTION_EDIT with the calendar event item type opens a calendar editor pre-filled with
        // the title and description. Times are passed as epoch milliseconds.
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra(CalendarContract.Events.TITLE, event.getTitle());
        intent.putExtra(CalendarContract.Events.DESCRIPTION, event.getDescription());
        // A missing start or end time is simply left out of the intent rather than sent as zero.
        if (event.getStartTime() != null) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.getStartTime().getTime());
        }
        if (event.getEndTime() != null) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event.getEndTime().getTime());
        }
        startActivity(intent);
    }

    /**
     * The new state is the opposite of the icon's current selection. The server is called first,
     * and the icon, flag and count change only on success. For example, an unselected icon with 5
     * likes sends is_like 1, and on success becomes selected with 6. The commit also fires the
     * change listener.
     */
    private void toggleLike() {
        //to toggle the 'Like'
        final boolean newState = !ivLike.isSelected();
        //only if user is logged in and connected
        if (!mActivity.isNeedToAskForLogin()
                && InternetUtils.checkAndShowAlert(getContext(), false)) {
            // The dialog is shown only after both the login and network checks pass, and both
            // callbacks dismiss it.
            mActivity.progressUtils.showProgressDialog(getStringA(R.string.pd_wait));
            //request parameters
            List<Request> mRequestParameters = new ArrayList<>();
            mRequestParameters.add(new Request("user_id", "" + loginUser.getUserId(), Request.TYPE.TEXT));
            mRequestParameters.add(new Request("event_id", "" + event.getId(), Request.TYPE.TEXT));
            mRequestParameters.add(new Request("is_like", (newState ? 1 : 0) + "", Request.TYPE.TEXT));
            new CallSimpleWebServiceTask(getContext(), "event/like", mRequestParameters, new OnResponseListener() {
                @Override
                public void onSuccess(String data) {
                    mActivity.progressUtils.dismissProgressDialog();
                    ivLike.setSelected(newState);
                    realm.beginTransaction();
                    event.setLike(newState);
                    if (newState) {
                        event.setTotalLike(event.getTotalLike() + 1);
                    } else {
                        event.setTotalLike(event.getTotalLike() - 1);
                    }
                    realm.commitTransaction();
                    tvLikes.setText(StringUtils.shortCount(event.getTotalLike()));
                    AlertUtils.showSuccessToast(getContext(), data);
                }

                @Override
                public void onError(int errorCode, String message) {
                    mActivity.progressUtils.dismissProgressDialog();
                    AlertUtils.showErrorToast(getContext(), StringUtils.isEmpty(message)
                            ? getStringA(R.string.e_unknown) : message);
                }
            }).execute();
        }
    }

    /**
     * Works like toggleLike, but for shares: it posts is_share to "event/event_share" and moves
     * totalShare by one on success.
     */
    private void toggleShare() {    //to toggle the 'Share'
        final boolean newState = !ivShare.isSelected();
        //only if user is logged in and connected
        if (!mActivity.isNeedToAskForLogin()
                && InternetUtils.checkAndShowAlert(getContext(), false)) {
            mActivity.progressUtils.showProgressDialog(getStringA(R.string.pd_wait));
            //request parameters
            List<Request> mRequestParameters = new ArrayList<>();
            mRequestParameters.add(new Request("user_id", "" + loginUser.getUserId(), Request.TYPE.TEXT));
            mRequestParameters.add(new Request("event_id", "" + event.getId(), Request.TYPE.TEXT));
            mRequestParameters.add(new Request("is_share", (newState ? 1 : 0) + "", Request.TYPE.TEXT));
            new CallSimpleWebServiceTask(getContext(), "event/event_share", mRequestParameters, new OnResponseListener() {
                @Override
                public void onSuccess(String data) {
                    mActivity.progressUtils.dismissProgressDialog();
                    ivShare.setSelected(newState);
                    realm.beginTransaction();
                    event.setShare(newState);
                    if (newState) {
                        event.setTotalShare(event.getTotalShare() + 1);
                    } else {
                        event.setTotalShare(event.getTotalShare() - 1);
                    }
                    realm.commitTransaction();
                    tvShares.setText(StringUtils.shortCount(event.getTotalShare()));
                    AlertUtils.showSuccessToast(getContext(), data);
                }

                @Override
                public void onError(int errorCode, String message) {
                    mActivity.progressUtils.dismissProgressDialog();
                    AlertUtils.showErrorToast(getContext(), StringUtils.isEmpty(message)
                            ? getStringA(R.string.e_unknown) : message);
                }
            }).execute();
        }
    }

    /**
     * Follows the same server-first pattern as toggleLike, but the wishlist keeps no count, only
     * the flag and the icon state.
     */
    private void toggleWishList() {
        //to toggle the 'Wishlist'
        final boolean newState = !ivAddToWishlist.isSelected();
        //only if user is logged in and connected
        if (!mActivity.isNeedToAskForLogin()
                && InternetUtils.checkAndShowAlert(getContext(), false)) {
            mActivity.progressUtils.showProgressDialog(getStringA(R.string.pd_wait));
            //request parameters
            List<Request> mRequestParameters = new ArrayList<>();
            mRequestParameters.add(new Request("user_id", "" + loginUser.getUserId(), Request.TYPE.TEXT));
            mRequestParameters.add(new Request("event_id", "" + event.getId(), Request.TYPE.TEXT));
            mRequestParameters.add(new Request("is_favourite", (newState ? 1 : 0) + "", Request.TYPE.TEXT));
            new CallSimpleWebServiceTask(getContext(), "event/favourite", mRequestParameters, new OnResponseListener() {
                @Override
                public void onSuccess(String data) {
                    mActivity.progressUtils.dismissProgressDialog();
                    ivAddToWishlist.setSelected(newState);
                    realm.beginTransaction();
                    event.setWishlist(newState);
                    realm.commitTransaction();
                    AlertUtils.showSuccessToast(getContext(), data);
                }

                @Override
                public void onError(int errorCode, String message) {
                    mActivity.progressUtils.dismissProgressDialog();
                    AlertUtils.showErrorToast(getContext(), StringUtils.isEmpty(message)
                            ? getStringA(R.string.e_unknown) : message);
                }
            }).execute();
        }
    }

    /**
     * This needs a logged-in user and a network connection. The chosen status is posted as
     * "invitation_status", with the current user sent as "touser_id". On success the status is
     * stored and the yes/no area is redrawn.
     */
    private void attendEvent(final int status) {
        if (!mActivity.isNeedToAskForLogin()) {
            if (!InternetUtils.isNetworkConnected(getContext())) {
                AlertUtils.showErrorToast(getContext(), getStringA(R.string.e_no_internet));
            } else {
                //request parameters
                List<Request> mRequests = new ArrayList<>();
                mRequests.add(new Request("touser_id", "" + loginUser.getUserId(), Request.TYPE.TEXT));
                mRequests.add(new Request("event_id", "" + event.getId(), Request.TYPE.TEXT));
                mRequests.add(new Request("invitation_status", "" + status, Request.TYPE.TEXT));
                mActivity.progressUtils.showProgressDialog(getStringA(R.string.pd_wait));
                new CallSimpleWebServiceTask(getContext(), "event/add_attendee", mRequests, new OnResponseListener() {
                    @Override
                    public void onSuccess(String data) {
                        mActivity.progressUtils.dismissProgressDialog();
                        realm.beginTransaction();
                        event.setAttendStatus(status);
                        realm.commitTransaction();
                        updateAttendStatus();
                        if (status == 1) {
                            //if yes attending then update attend-user list
                            offsetAttendee = 0;
                            fetchAttendeeData();
                        }
                        AlertUtils.showSuccessToast(getContext(), data);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        mActivity.progressUtils.dismissProgressDialog();
                        AlertUtils.showErrorToast(getContext(), StringUtils.isEmpty(message)
                                ? getStringA(R.string.e_unknown) : message);
                    }
                }).execute();
            }
        }
    }

    /**
     * Without a connection this does nothing, so the footer and list stay as they were.
     */
    private void fetchAttendeeData() {
        //if we have the internet connection then only call the web service
        if (InternetUtils.isNetworkConnected(getContext())) {
            //to show the progress footer
            adapterAttendee.updateFooter(LoadMoreFData.ViewType.PROGRESS, null);
            //if offset is '0' then hide the empty view
            if (offsetAttendee <= 0) {
                tvEmptyUsers.setVisibility(View.GONE);
                listRecycleUsers.setVisibility(View.VISIBLE);
            }
            List<Request> requests = new ArrayList<>();
            requests.add(new Request("Offset", "" + offsetAttendee, Request.TYPE.TEXT));
            // Pages hold 15 attendees each; the server's returned offset decides where the next
            // page starts.
            requests.add(new Request("Limit", "15", Request.TYPE.TEXT));
            requests.add(new Request("event_id", "" + event.getId(), Request.TYPE.TEXT));
            new CallWebServiceTask(getContext(), "event/attendeeList", requests, new OnResponseListener() {

                @Override
                public void onSuccess(String jsonData) {
                    try {
                        //for parsing the data and add in the list
                        JSONObject joData = new JSONObject(jsonData);
                        List<FriendUser> list = null;
                        // Clearing the list and adding the new page run in one transaction, so
                        // observers see a single change.
                        realm.beginTransaction();
                        //if offset is '0' then need to clean existing list
                        if (offsetAttendee <= 0 && event.hasAttendee()) {
                            event.getAttendeeList().clear();
                        }
                        JSONArray jaRecords = joData.optJSONArray("records");
                        if (jaRecords != null && jaRecords.length() > 0) {
                            list = ApiConstants.parseAttendee(realm, event, jaRecords);
                        }
                        realm.commitTransaction();
                        // optInt returns 0 for a missing key. A missing "is_last" therefore allows
                        // further pages, and a missing "offset" sends the next request back to
                        // offset 0.
                        isLastAttendee = (joData.optInt("is_last") == 1);
                        offsetAttendee = joData.optInt("offset");
                        //to update the list, hide the progress and show appropriate view
                        updateAttendeeAdapter(list);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (realm.isInTransaction()) {
                            realm.cancelTransaction();
                        }
                        onError(HttpURLConnection.HTTP_BAD_REQUEST, "data not valid");
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    //to hide the progress and show appropriate view
                    updateAttendeeAdapter(null);
                }
            }).execute();
        }
    }

    /**
     * The first call creates and attaches the adapter, with an empty list when null is passed.
     * Later calls hand a non-null list to updateList, and a null list only refreshes state. Every
     * call re-enables load-more only while more pages remain, hides the footer, and shows the
     * empty text exactly when the adapter has no items.
     */
    private void updateAttendeeAdapter(List<FriendUser> list) {
        if (adapterAttendee == null) {//for first time
            if (list == null) {
                list = new ArrayList<>();
            }
            adapterAttendee = new AttendeeAdapter(list);
            listRecycleUsers.setAdapter(adapterAttendee);
        } else {
            if (list != null) {
                adapterAttendee.updateList(list);
            }
        }
        adapterAttendee.setEnableLoadMore(!isLastAttendee);
        adapterAttendee.updateFooter(LoadMoreFData.ViewType.NONE, null);
        if (adapterAttendee.getItemListCount() > 0) {
            tvEmptyUsers.setVisibility(View.GONE);
            listRecycleUsers.setVisibility(View.VISIBLE);
        } else {
            tvEmptyUsers.setVisibility(View.VISIBLE);
            listRecycleUsers.setVisibility(View.GONE);
        }
    }

    //this class is for event attendee
    private class AttendeeAdapter extends
            LoadMoreRecyclerBaseAdapter<FriendUser> {

        /**
         * Binds the load-more adapter to the users list. Scrolling to the end fetches the next
         * page, or just clears the footer once the last page has been reached.
         */
        public AttendeeAdapter(List<FriendUser> list) {
            super(list, listRecycleUsers);
            setOnLoadMoreListener(new OnLoadMoreListener() {

                @Override
                public void onLoadMore() {
                    if (!isLastAttendee) {
                        fetchAttendeeData();
                    } else {
                        updateFooter(LoadMoreFData.ViewType.NONE, null);
                    }
                }
            });
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches item views itself.
            ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_users, parent, false);
            ViewHolder vh = new ViewHolder(view);
            return vh;
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ViewHolder) holder).bindView(getItem(position));
        }

        /**
         * Each attendee shows only a profile image, and the whole item is clickable.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public RoundedImageView rivProfileImage;

            public ViewHolder(View itemView) {
                super(itemView);
                rivProfileImage = (RoundedImageView) itemView.findViewById(R.id.rivProfileImage);
                itemView.setOnClickListener(this);
            }

            public void bindView(FriendUser user) {
                DisplayImageUtils.displayUserImage(rivProfileImage, user.getImage());
            }

            @Override
            public void onClick(View view) {
                //open Friend User Activity
                mActivity.startFriendUserActivity(getItem(getAdapterPosition()).getUserId());
            }
        }
    }
}
