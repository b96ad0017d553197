/*
 * Shows one event's details and lets the user like, wishlist, attend, rate, share and add it to
 * the calendar, and, for the user's own event, edit or delete it. The event comes from the local
 * Realm store when loadBundleExtras finds it by id; otherwise startLoad fetches it from the
 * event/detail endpoint and stores it. A RealmChangeListener on the stored Event re-runs
 * updateDetails after committed changes, so each action's success callback mostly just writes the
 * new values inside a transaction. Attendees appear in a horizontal list whose adapter is rebuilt
 * from a given list each time it changes.
 */
package com.zenneren.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenneren.R;
import com.zenneren.activity.MainActivity;
import com.zenneren.adapter.MediasAdapter;
import com.zenneren.api.ApiConstants;
import com.zenneren.api.Request;
import com.zenneren.dialog.RateDialogFragment;
import com.zenneren.realm.AttendanceUser;
import com.zenneren.realm.Event;
import com.zenneren.recycle.HorizontalSpaceItemDecoration;
import com.zenneren.recycle.LoadMoreFData;
import com.zenneren.recycle.LoadMoreRecyclerBaseAdapter;
import com.zenneren.recycle.OnLoadMoreListener;
import com.zenneren.recycle.VerticalSpaceItemDecoration;
import com.zenneren.tasks.CallMyWebServiceTask;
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
import com.zenneren.widgets.CustomCircleImageView;
import com.zenneren.widgets.ListRecyclerView;
import com.zenneren.widgets.MyTextView;

import io.realm.RealmChangeListener;
import io.realm.RealmList;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the Realm-managed event in event and keeps the views bound to it. The view fields are
 * looked up once in initObjects and must exist before updateDetails or any network callback
 * touches them.
 */
public class EventDetailsFragment extends BaseFragment {

    /**
     * displayProgress swaps llContent and llProgress, so only one of them is visible at a time.
     */
    private View llProgress, llContent;
    private LinearLayout llAttendQue;
    private TextView tvLikes, tvCreatedBy, tvTitle, tvEventDetails;
    private ImageView  ivCoverImage, ivLike;
    private ImageView rivCreatedBy;
    private TextView tvStartDate, tvEndDate;
    private MyTextView tvView, tvAttendinge,tvBook;
    private ImageView ivAddToWishlist;
    private MediasAdapter adapterMedias;
    private ListRecyclerView listRecycleMedias;
    private MyTextView tvType,tvCity;
    private TextView tvNotifications;
    private MyTextView tvReview,tvRate;
    private ListRecyclerView listRecycleUsers;
    private TextView tvEmptyUsers;
    private ImageView ivView;
    /**
     * Read from the extras, used for the Realm lookup and sent as event_id by fetchDetails.
     */
    private long eventId;
    /**
     * Managed Realm object, or null until it is found locally or fetched. Most actions read and
     * write it directly, which is why onClick returns early while it is null.
     */
    private Event event;
    /**
     * Replaced by a new instance on each rebuild in updateAttendeeAdapter and
     * updateMyAttendeeAdapter, so an older reference goes stale.
     */
    private AttendeeAdapter adapterAttendee;
    /**
     * Only read by fetchAttendeeData. While it is zero or below, that method shows the list and
     * hides the empty text before sending its request.
     */
    private int offsetAttendee;
    private TextView btnShareOnFacebook;
    /**
     * Taken from the is_my_event extra. It picks the edit/delete toolbar over the
     * home/notifications toolbar.
     */
    private boolean isMyEvent;
    /**
     * Read only by the attendee adapter's load-more listener, to clear the footer.
     */
    private boolean isLastAttendee;

    /**
     * Without id_key, eventId stays 0 and event stays null, so startLoad goes to the network with
     * event_id "0". When the event is already cached, the change listener is attached here;
     * fetchDetails attaches it for events it loads itself.
     */
    @Override
    public void loadBundleExtras(Bundle extra) {
        super.loadBundleExtras(extra);
        if (extra.containsKey("id_key")) {
            eventId = extra.getLong("id_key");
            // findFirst returns null when no Event with this id is stored, and startLoad then
            // fetches it.
            event = realm.where(Event.class).equalTo("id", eventId).findFirst();
            if (event != null)
                event.addChangeListener(eventChangeListener);
        }
        isMyEvent = extra.getBoolean("is_my_event", false);
    }

    /**
     * Fires after commits that change the stored event, including those made by the like,
     * wishlist, view, attend and rating callbacks. It redraws the whole screen through
     * updateDetails.
     */
    private RealmChangeListener<Event> eventChangeListener = new RealmChangeListener<Event>() {
        @Override
        public void onChange(Event event) {
            updateDetails();
        }
    };


    /**
     * Both branches set the title to the event's title, or to the generic details string while
     * event is null. They then hand the toolbar a freshly inflated option layout whose clicks go
     * to this fragment's onClick. Nothing happens when the host is not a MainActivity.
     * fetchDetails calls this again after loading so the title catches up.
     */
    @Override
    protected void updateToolbar() {
        super.updateToolbar();
        if (!isMyEvent) {
            if (mActivity instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) mActivity;
                if(event!=null){
                    mainActivity.updateTitle(event.getTitle());
                }else
                mainActivity.updateTitle(getStringA(R.string.event_details));

                // Inflated with a null parent, so the root's layout params from XML are not
                // applied at this point.
                LinearLayout layout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.menu_event_details, null, false);
                layout.findViewById(R.id.ivHome).setOnClickListener(EventDetailsFragment.this);
                layout.findViewById(R.id.rlNotifications).setOnClickListener(EventDetailsFragment.this);
                tvNotifications = (MyTextView) layout.findViewById(R.id.tvNotifications);
                // The badge is hidden when the count is zero or less. shortCount formats the
                // number that is shown.
                tvNotifications.setVisibility(loginUser.getNotificationCount() > 0 ? View.VISIBLE : View.GONE);
                tvNotifications.setText(StringUtils.shortCount(loginUser.getNotificationCount()));
                mainActivity.updateToolbarOptions(layout);
            }
        }else{
            if (mActivity instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) mActivity;
                if(event!=null){
                    mainActivity.updateTitle(event.getTitle());
                }else
                    mainActivity.updateTitle(getStringA(R.string.event_details));
                // Own events get edit and delete buttons in place of home and notifications. Their
                // clicks land in the ivEdit and ivDelete cases of onClick.
                LinearLayout layout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.menu_my_business, null, false);
                layout.findViewById(R.id.ivEdit).setOnClickListener(EventDetailsFragment.this);
                layout.findViewById(R.id.ivDelete).setOnClickListener(EventDetailsFragment.this);
                mainActivity.updateToolbarOptions(layout);
            }

        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_event_details;
    }

    /**
     * true shows the spinner and hides the content, and false does the reverse. Both views come
     * from initObjects, so this must not run before it.
     */
    public void displayProgress(boolean display) {
        llContent.setVisibility(display ? View.GONE : View.VISIBLE);
        llProgress.setVisibility(display ? View.VISIBLE : View.GONE);
    }

    /**
     * Only looks up views and sets up the two lists; no event data is bound here. The attendee
     * list gets its adapter later, from updateAttendeeAdapter.
     */
    @Override
    protected void initObjects() {
        llProgress = findViewById(R.id.llProgress);
        llContent = findViewById(R.id.llContent);
        tvLikes = (MyTextView) findViewById(R.id.tvLikes);
        tvCreatedBy = (MyTextView) findViewById(R.id.tvCreatedBy);
        tvTitle = (MyTextView) findViewById(R.id.tvTitle);
        tvStartDate = (MyTextView) findViewById(R.id.tvStartDate);
        tvEndDate = (MyTextView) findViewById(R.id.tvEndDate);
        tvEventDetails = (MyTextView) findViewById(R.id.tvEventDetails);
        tvView = (MyTextView) findViewById(R.id.event_tv_view);
        tvBook = (MyTextView) findViewById(R.id.btnBookTicket);
        ivView = (ImageView) findViewById(R.id.event_iv_view);
        tvReview = (MyTextView) findViewById(R.id.event_tv_review);
        tvRate = (MyTextView) findViewById(R.id.tvEventRate);
        tvType = (MyTextView) findViewById(R.id.event_tv_type);
        tvCity = (MyTextView) findViewById(R.id.event_tv_city);
        llAttendQue = (LinearLayout) findViewById(R.id.llAttendQue);
        btnShareOnFacebook = (Button) findViewById(R.id.btnShareOnFacebook);
        btnShareOnFacebook.setOnClickListener(this);


        ivCoverImage = (ImageView) findViewById(R.id.ivCoverPhoto);
        listRecycleMedias = (ListRecyclerView) findViewById(R.id.listRecycleMedias);
        // Media is laid out three per row, with the dp_10 spacing added both horizontally and
        // vertically.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        listRecycleMedias.setLayoutManager(gridLayoutManager);
        listRecycleMedias.addItemDecoration(new HorizontalSpaceItemDecoration(getContext().getResources().getDimensionPixelOffset(R.dimen.dp_10)));
        listRecycleMedias.addItemDecoration(new VerticalSpaceItemDecoration(getContext().getResources().getDimensionPixelOffset(R.dimen.dp_10)));
        adapterMedias = new MediasAdapter(mActivity, new ArrayList<>());
        listRecycleMedias.setAdapter(adapterMedias);
        // tvEmptyImages is handed to the media list as its empty view. The attendee list instead
        // toggles tvEmptyUsers by hand in its update methods.
        listRecycleMedias.setEmptyView(findViewById(R.id.tvEmptyImages));
        tvEmptyUsers = (TextView) findViewById(R.id.tvEmptyUsers);

        listRecycleUsers = (ListRecyclerView) findViewById(R.id.listRecycleUsers);
        // setHasFixedSize tells RecyclerView that changes to the items do not change the list's
        // own size, so it can skip relaying out the list itself.
        listRecycleUsers.setHasFixedSize(true);
        // Attendee avatars scroll in a single horizontal row.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        listRecycleUsers.setLayoutManager(linearLayoutManager);
        listRecycleUsers.addItemDecoration(new HorizontalSpaceItemDecoration(getContext().getResources().getDimensionPixelOffset(R.dimen.dp_10)));


        ivLike = (ImageView) findViewById(R.id.ivLike);
        ivAddToWishlist = (ImageView) findViewById(R.id.ivWishlist);
        ivAddToWishlist.setOnClickListener(this);
        rivCreatedBy = (ImageView) findViewById(R.id.rivCreatedBy);
        tvAttendinge = (MyTextView) findViewById(R.id.btnYesAttending);
        tvAttendinge.setOnClickListener(this);
        tvBook.setOnClickListener(this);
        findViewById(R.id.btnNoAttending).setOnClickListener(this);
        findViewById(R.id.llAddToCalendar).setOnClickListener(this);
        findViewById(R.id.llShareWithFriends).setOnClickListener(this);
        findViewById(R.id.llRateEvent).setOnClickListener(this);
        // Every listener set here points at this fragment's onClick, which switches on the view
        // id.
        findViewById(R.id.event_ll_like).setOnClickListener(this);
    }


    /**
     * The listener is removed only while the Realm is open and the object is still valid, because
     * touching a closed Realm or a deleted object throws. The delete flow removes the listener
     * itself before deleting.
     */
    @Override
    public void onDestroyPop() {
        if (!realm.isClosed()) {
            if (event != null && event.isValid())
                event.removeChangeListener(eventChangeListener);
        }
        super.onDestroyPop();
    }

    /**
     * A cached event is drawn at once without a network call; only a missing one is fetched.
     */
    @Override
    protected void startLoad() {
        if (event == null) {
            fetchDetails();
        } else {
            displayProgress(false);
            updateDetails();
        }
    }

    /**
     * Keeps the bottom action bar hidden until a reply has been parsed, so its buttons can't be
     * used before an event exists. Without a connection it shows an error toast, drops the spinner
     * and leaves the screen without data.
     */
    private void fetchDetails() {
        if (!InternetUtils.isNetworkConnected(getContext())) {
            AlertUtils.showErrorToast(getContext(), getStringA(R.string.w_no_internet));
            displayProgress(false);
            contentView.findViewById(R.id.event_bottom_bar).setVisibility(View.GONE);
        } else {
            displayProgress(true);
            List<Request> mRequests = new ArrayList<>();
            // Both parameters go as text fields: the logged-in user's id and the event id, each
            // turned into a string by concatenation with an empty string.
            mRequests.add(new Request("user_id", "" + loginUser.getUserId(), Request.TYPE.TEXT));
            mRequests.add(new Request("event_id", "" + eventId, Request.TYPE.TEXT));
            contentView.findViewById(R.id.event_bottom_bar).setVisibility(View.GONE);
            new CallWebServiceTask(getContext(), "event/detail", mRequests, new OnResponseListener() {

                @Override
                public void onSuccess(String data) {
                    // A reply that arrives after the screen was left is not shown.
                    if (!isAdded()) return;
                    try {
                        contentView.findViewById(R.id.event_bottom_bar).setVisibility(View.VISIBLE);
                        JSONObject joData = new JSONObject(data);
                        if (joData != null) {
                            // parseEvent builds the event inside the open transaction, and
                            // copyToRealmOrUpdate stores it, replacing any stored Event with the
                            // same primary key. From then on, event points to the managed copy.
                            realm.beginTransaction();
                            event = ApiConstants.parseEvent(realm, joData);
                            if (event != null)
                                event = realm.copyToRealmOrUpdate(event);
                            realm.commitTransaction();
                        }
                        // The listener is attached to the managed object after the commit, so
                        // later writes from the action callbacks redraw the screen.
                        if (event != null)
                            event.addChangeListener(eventChangeListener);
                        updateToolbar();
                        updateDetails();
                        displayProgress(false);
                    } catch (Exception e) {
                        // Any failure, including bad JSON, rolls back an open transaction and goes
                        // through this listener's own onError with code 400. That path still calls
                        // updateDetails and shows the message.
                        e.printStackTrace();
                        if (realm.isInTransaction())
                            realm.cancelTransaction();
                        onError(400, "data not valid");
                    }

                }

                @Override
                public void onError(int errorCode, String message) {
                    // Like onSuccess, this returns when the fragment is no longer attached.
                    // updateDetails does nothing while event is null.
                    if (!isAdded()) return;
                    displayProgress(false);
                    updateDetails();
                    AlertUtils.showErrorToast(getContext(), StringUtils.isEmpty(message) ? getStringA(R.string.e_unknown) : message);
                }
            }).execute();
        }
    }

    /**
     * Rebinds every view from event and does nothing while event is null. It runs on first load,
     * after a fetch and on each Realm change, so it has to be repeatable. Its only write to event
     * goes through viewEvent, and that write stops the repeat once is_view is no longer 0.
     */
    private void updateDetails() {
        if (event != null) {
            // Outside MainActivity, the activity's own title is used instead.
            if (mActivity instanceof MainActivity)
                ((MainActivity) mActivity).updateTitle(event.getTitle());
            else
                mActivity.setTitle(event.getTitle());
            DisplayImageUtils.displayCoverImage(ivCoverImage, event.getCoverImage());
            tvLikes.setText(StringUtils.shortCount(event.getTotalLike()));
            tvTitle.setText(event.getTitle());
            ivLike.setSelected(event.getIs_Like()==1);
            ivAddToWishlist.setSelected(event.getIs_wishList() == 1);
            tvAttendinge.setSelected(event.getAttendStatus() == 1);

            tvCity.setText(StringUtils.isEmpty(event.getCity_name()) ? "-" : event.getCity_name());
            updateAttendStatus();
            // This call creates adapterAttendee, which the hasAttendance block further down relies
            // on, so it has to stay above that block.
            updateAttendeeAdapter(event.getAttendanceUsers());
            Date startTime = event.getStartTime();
            Date endTime = event.getEndTime();
            // A missing start or end time shows a dash, like the other empty text fields.
            tvStartDate.setText(startTime != null ? DateUtils.getDisplayNewDate(startTime) : "-");
            tvEndDate.setText(endTime != null ? DateUtils.getDisplayNewDate(endTime) : "-");
            ((TextView) findViewById(R.id.tvVenueDetails)).setText(StringUtils.isEmpty(event.getVenue()) ? "-" : event.getVenue());
            tvEventDetails.setText(StringUtils.isEmpty(event.getDescription()) ? "-" : event.getDescription());

            if (event.getIs_Like()==1) {
                ivLike.setImageResource(R.drawable.liked);
            } else {
                ivLike.setImageResource(R.drawable.like);
            }

            if (event.getIs_wishList()==1) {
                ivAddToWishlist.setImageResource(R.drawable.added_to_wishlist);
            } else {
                ivAddToWishlist.setImageResource(R.drawable.add_to_wishlist_normal);
            }

            // An event the user has not viewed yet is reported to the server by viewEvent. Its
            // success callback swaps this icon and raises the count.
            if (event.getIs_view()==0) {
                viewEvent();
                ivView.setImageResource(R.drawable.ic_view);
            } else {
                ivView.setImageResource(R.drawable.view);
            }

            // Attending (status 1) gets the yes background and a 16-pixel left padding; any other
            // status gets the normal background and no padding. The catch makes the same choice
            // through getResources, but only while the fragment still has an activity.
            try {
                if(event.getAttendStatus()!=1){

                    tvAttendinge.setPadding(0,0,0,0);
                    tvAttendinge.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.normal_button));
                }else{
                    tvAttendinge.setPadding(16,0,0,0);
                    tvAttendinge.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.yes_button));
                }

            } catch (Exception ae) {
                ae.printStackTrace();
                if (getActivity() != null) {
                    if (event.getAttendStatus() != 1){
                        tvAttendinge.setPadding(0,0,0,0);
                        tvAttendinge.setBackgroundDrawable(getResources().getDrawable(R.drawable.normal_button));
                    }
                    else {
                        tvAttendinge.setPadding(16,0,0,0);
                        tvAttendinge.setBackgroundDrawable(getResources().getDrawable(R.drawable.yes_button));
                    }

                }
            }

            // A null or empty category hides the type label rather than showing a dash.
            if(event.getCategory_name()!=null && !event.getCategory_name().equals("")){
                tvType.setText(StringUtils.isEmpty(event.getCategory_name()) ? "-" : event.getCategory_name());
            }else {
                tvType.setVisibility(View.GONE);
            }

            // The book button is shown only when a ticket URL exists. onClick checks the URL again
            // before opening it.
            if(event.getTicketUrl()!=null && !event.getTicketUrl().equals("")){
                tvBook.setVisibility(View.VISIBLE);
            }else {
                tvBook.setVisibility(View.GONE);
            }

            // These counts overwrite the shortCount text set for tvLikes near the top, so the like
            // count ends up as the plain number.
            tvLikes.setText(String.valueOf(event.getTotal_likes()));
            tvView.setText(String.valueOf(event.getTotal_views()));
            tvReview.setText(String.valueOf(event.getTotal_ratting()));
            // A zero average shows as the literal 0; any other value goes through String.valueOf.
            if(event.getAvg_ratting()==0){
                tvRate.setText("0");
            }else tvRate.setText(String.valueOf(event.getAvg_ratting()));
            tvCreatedBy.setText(StringUtils.isEmpty(event.getOwner()) ? "-" : event.getOwner());
            DisplayImageUtils.displayUserImage(rivCreatedBy, event.getOwnerImage());
            // The media grid is refreshed only when the event has media, so an event without media
            // keeps whatever the adapter already held.
            if (event.hasMedias()) {
                adapterMedias.updateList(event.getMediaList());
            }
            // The attendee adapter was just rebuilt above. This block fills it from
            // getAttendanceUsers again and turns off load-more.
            if (event.hasAttendance()) {
                adapterAttendee.updateList(event.getAttendanceUsers());
                adapterAttendee.setEnableLoadMore(false);
            }

        }
    }

    /**
     * Saves the cover bitmap to the MediaStore to get a content URI, then shares it through a
     * chooser with the title, description and a download line built from the package name. If the
     * cover isn't a BitmapDrawable, or any other step throws, it shares the text alone. A second
     * failure is only logged.
     */
    private void shareData() {
        try {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) ivCoverImage.getDrawable();

            Bitmap bitmap = bitmapDrawable.getBitmap();

            // insertImage returns the new gallery entry's URI as a string, which becomes
            // EXTRA_STREAM, so each share adds another image to the device gallery.
            String imgBitmapPath = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, "title", null);
            Uri imgBitmapUri = Uri.parse(imgBitmapPath);

            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("*/*");
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Event");
            sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, imgBitmapUri);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, event.getTitle() + " - " + event.getDescription() + "\nShared from duLocal app! Download now" + "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName() + "\n\n");
            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_using)));
        } catch (Exception ae) {
            ae.printStackTrace();
            // Fall back to sharing text only when the cover image can't be attached
            try {
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("*/*");
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Event");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, event.getTitle() + " - " + event.getDescription() + "\nShared from duLocal app! Download now" + "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName() + "\n\n");
                startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_using)));
            } catch (Exception ex) {
                ex.printStackTrace();

            }


        }

    }

    /**
     * Builds a plain-text share and, when the cover bitmap can be saved, turns it into an image
     * share with read permission granted on the URI. The intent is sent only to an installed
     * activity whose package starts with one of the two Facebook prefixes; otherwise an install
     * toast is shown. If the image step throws, the same search is retried with text only.
     */
    private void shareViaFB() {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, event.getTitle() + " - " + event.getDescription());
            BitmapDrawable bitmapDrawable = (BitmapDrawable) ivCoverImage.getDrawable();
            Bitmap bitmap = bitmapDrawable.getBitmap();
            Uri fileUri = getImageUri(getActivity(), bitmap);
            if (fileUri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setType("image/*");
            }
            boolean facebookAppFound = false;
            // MATCH_DEFAULT_ONLY limits the query to activities that accept the default category,
            // which is what an implicit startActivity needs. The loop stops at the first Facebook
            // match and pins the intent to that package.
            List<ResolveInfo> matches = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo info : matches) {
                if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana") || info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.lite")) {
                    intent.setPackage(info.activityInfo.packageName);
                    facebookAppFound = true;
                    break;
                }
            }
            if (facebookAppFound) {
                getActivity().startActivity(intent);
            } else {
                AlertUtils.showErrorToast(getActivity(), "Please install facebook");
            }
        } catch (Exception ae) {
            ae.printStackTrace();
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, event.getTitle() + " - " + event.getDescription());
                boolean facebookAppFound = false;
                List<ResolveInfo> matches = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo info : matches) {
                    if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana") || info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.lite")) {
                        intent.setPackage(info.activityInfo.packageName);
                        facebookAppFound = true;
                        break;
                    }
                }
                if (facebookAppFound) {
                    getActivity().startActivity(intent);
                } else {
                    AlertUtils.showErrorToast(getActivity(), "Please install facebook");
                }
            } catch (Exception ex) {
                // Reached only when the text-only retry fails as well, for example when
                // getActivity returns null.
                ex.printStackTrace();
                AlertUtils.showErrorToast(getActivity(), "Something went wrong");
            }
        }
    }

    /**
     * Inserts the bitmap into the MediaStore under the title "Title" and returns the URI parsed
     * from the returned string.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Status 1 shows the Facebook share button, and any other non-zero status hides it. Status 0
     * leaves the current visibility as it is.
     */
    private void updateAttendStatus() {
        int status = event.getAttendStatus();
        if (status != 0) {
            if (event.getAttendStatus() == 1) {
                btnShareOnFacebook.setVisibility(View.VISIBLE);
            } else {
                btnShareOnFacebook.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Dispatches every click on this screen by view id. Most server and share actions check
     * isNeedToAskForLogin first, either here or in the method they call. Booking, adding to the
     * calendar, home, edit and delete do not.
     */
    @Override
    public void onClick(View v) {
        // Every action except notifications and home needs a loaded event.
        if (event == null && v.getId() != R.id.rlNotifications && v.getId() != R.id.ivHome) {
            return;
        }
        switch (v.getId()) {
            case R.id.rlNotifications:
                if (!mActivity.isNeedToAskForLogin())
                    if (mActivity instanceof MainActivity)
                        ((MainActivity) mActivity).getFragmentUtils().pushFragment(new NotificationFragment(), true, true);
                break;
            case R.id.ivWishlist:
                toggleWishList();
                break;
            case R.id.llShareWithFriends:
            case R.id.ivShare:
                if (!mActivity.isNeedToAskForLogin())
                    shareData();
                break;
            case R.id.btnBookTicket:
                // An empty ticket URL shows an error toast instead of opening the in-app web page.
                if (!StringUtils.isEmpty(event.getTicketUrl())) {
                    mActivity.openWeb(getString(R.string.book_ticket), event.getTicketUrl());
                } else {
                    AlertUtils.showErrorToast(getContext(), getString(R.string.e_ticket_url));
                }
                break;
            case R.id.btnYesAttending:
                // 1 stands for the Yes button and 2 for the No button; attendEvent turns that into
                // the status that is sent.
                attendEvent(1);
                break;
            case R.id.btnNoAttending:
                attendEvent(2);
                break;
            case R.id.llAddToCalendar:
                addToCalendar();
                break;
            case R.id.btnShareOnFacebook:
                if (!mActivity.isNeedToAskForLogin())
                    shareViaFB();
                break;
            case R.id.event_ll_like:
                toggleLike();
                break;
            case R.id.llRateEvent:
                // The rating dialog gets the event id, whether the event is already rated, and the
                // current totals. On update, the first value is stored as the rating count, the
                // average is stored, and is_rated is set to 1. The commit in finally then redraws
                // the screen through the change listener.
                if (!mActivity.isNeedToAskForLogin())
                    new RateDialogFragment(event.getId(),event.getIs_rated(),event.getTotal_ratting(),event.getAvg_ratting(),BundleKey.DATA_EVENTS, new RateDialogFragment.OnUpdateDeleteClickListerner() {
                        @Override
                        public void onUpdateClick(long rating,double avg) {
                            try{
                                realm.beginTransaction();
                                event.setTotal_ratting(rating);
                                event.setAvg_ratting(avg);
                                event.setIs_rated(1);
                            }catch (Exception ae){
                                ae.printStackTrace();
                            }finally {
                                if (realm != null)
                                    realm.commitTransaction();
                            }
                        }
                    }).show(getChildFragmentManager(), "");
                break;
            case R.id.ivDelete:
                // The listener passed to the confirm dialog is what sends user/delete_event with
                // the event and user ids.
                AlertUtils.showConfirmAlert(mActivity, getString(R.string.confirm), getString(R.string.confirm_delete_business), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        List<Request> mRequests = new ArrayList<>();
                        mRequests.add(new Request("event_id", "" + event.getId(), Request.TYPE.TEXT));
                        mRequests.add(new Request("user_id", "" + loginUser.getUserId(), Request.TYPE.TEXT));
                        mActivity.progressUtils.showProgressDialog(getString(R.string.pd_wait));
                        new CallSimpleWebServiceTask(mActivity, "user/delete_event", mRequests, new OnResponseListener() {

                            @Override
                            public void onSuccess(String data) {
                                mActivity.progressUtils.dismissProgressDialog();
                                AlertUtils.showSuccessToast(mActivity, data);
                                // The listener is removed before deleteFromRealm, so the deleted
                                // object no longer triggers updateDetails. The user's own event
                                // count drops by one in the same transaction, and then this screen
                                // is popped.
                                event.removeChangeListener(eventChangeListener);
                                realm.beginTransaction();
                                event.deleteFromRealm();
                                loginUser.setMyEventCount(loginUser.getMyEventCount() - 1);
                                realm.commitTransaction();
                                FragmentUtils fragmentUtils = ((MainActivity) mActivity).getFragmentUtils();
                                fragmentUtils.popFragments(1, true);
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                mActivity.progressUtils.dismissProgressDialog();
                                AlertUtils.showErrorToast(mActivity, StringUtils.isEmpty(message) ? getString(R.string.e_unknown) : message);
                            }
                        }).execute();

                    }
                });
                break;

            case R.id.ivHome:
                if (mActivity instanceof MainActivity) {
                    ((MainActivity) mActivity).pushToBaseInHome();
                }
                break;

            case R.id.ivEdit:
                if (mActivity instanceof MainActivity) {
                    MainActivity mainActivity=(MainActivity)mActivity;
                    // MainActivity keeps the edit state: an Event built from this one, the edit
                    // flag, and an emptied deletedMediaList, all set before CreateEvent1Fragment
                    // is pushed.
                    mainActivity.createEditEvents = new Event(event);
                    mainActivity.isEditEvents = true;
                    mainActivity.deletedMediaList.clear();
                    ((MainActivity) mActivity).getFragmentUtils().pushFragment(new CreateEvent1Fragment(), true, true);
                }
                break;
        }
    }

    /**
     * Opens the calendar's new-event editor through ACTION_EDIT with the calendar event item type,
     * prefilled with the title and description. beginTime and endTime are epoch milliseconds and
     * are left out when the event has no start or end time.
     */
    private void addToCalendar() {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra("title", event.getTitle());
        intent.putExtra("description", event.getDescription());

        if (event.getStartTime() != null)
            intent.putExtra("beginTime", event.getStartTime().getTime());
        if (event.getEndTime() != null)
            intent.putExtra("endTime", event.getEndTime().getTime());

        startActivity(intent);
    }

    /**
     * The local value is the inverse of the icon's selected state: selected becomes 0, unselected
     * becomes 1. The request only carries the user and event ids, and likeValue is applied locally
     * on success. The reply's data.count becomes the new total; for example, a count of 12 sets
     * total_likes to 12 and the label to shortCount(12). If data is missing, only the selected
     * state changes.
     */
    private void toggleLike() {
        int isLike = ivLike.isSelected() ? 0 : 1;
        if (!mActivity.isNeedToAskForLogin() && InternetUtils.checkAndShowAlert(getContext(), false)) {
            mActivity.progressUtils.showProgressDialog(getStringA(R.string.pd_wait));

            List<Request> mRequestParameters = new ArrayList<>();
            mRequestParameters.add(new Request("user_id", "" + loginUser.getUserId(), Request.TYPE.TEXT));
            mRequestParameters.add(new Request("relation_id", "" + event.getId(), Request.TYPE.TEXT));
            final int likeValue = isLike;
            new CallMyWebServiceTask(getContext(), "event/like", mRequestParameters, new OnResponseListener() {
                @Override
                public void onSuccess(String data) {
                    mActivity.progressUtils.dismissProgressDialog();
                    try {
                        ivLike.setSelected(likeValue == 1);
                        // The transaction is opened before parsing, so the finally block has to
                        // commit it on every path, including a JSON error.
                        realm.beginTransaction();

                        event.getTotal_likes();
                        JSONObject jsonObject = new JSONObject(data);
                        JSONObject dataCount = jsonObject.optJSONObject("data");
                        if (dataCount != null) {
                            long countVal = dataCount.getInt("count");
                            event.setIs_Like(likeValue);
                            if (likeValue == 1) {
                                ivLike.setImageResource(R.drawable.liked);
                            } else {

                                ivLike.setImageResource(R.drawable.like);
                            }
                            event.setTotal_likes(countVal);
                            tvLikes.setText(StringUtils.shortCount(event.getTotal_likes()));
                            AlertUtils.showSuccessToast(getContext(), jsonObject.optString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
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

    /**
     * Reports a view. The value comes from tvView's selected state, which is set only in this
     * method, so the first call uses viewValue 1. On success, is_view becomes 1 and total_views
     * goes up by one, for example from 41 to 42, and the label shows shortCount of the new count.
     * Errors are ignored, so is_view stays 0 and the next updateDetails tries again.
     */
    private void viewEvent() {
        int isView = tvView.isSelected() ? 0 : 1;
        if (!mActivity.isNeedToAskForLogin() && InternetUtils.checkAndShowAlert(getContext(), false)) {

            List<Request> mRequestParameters = new ArrayList<>();
            mRequestParameters.add(new Request("user_id", "" + loginUser.getUserId(), Request.TYPE.TEXT));
            mRequestParameters.add(new Request("relation_id", "" + event.getId(), Request.TYPE.TEXT));
            final int viewValue = isView;
            new CallSimpleWebServiceTask(getContext(), "event/add_view", mRequestParameters, new OnResponseListener() {
                @Override
                public void onSuccess(String data) {
                    try {
                        tvView.setSelected(viewValue == 1);
                        realm.beginTransaction();
                        event.setIs_view(viewValue);
                        if (viewValue == 1) {
                            ivView.setImageResource(R.drawable.view);
                            event.setTotal_views(event.getTotal_views() + 1);
                        } else {
                            event.setTotal_views(event.getTotal_views() - 1);
                            ivView.setImageResource(R.drawable.ic_view);
                        }
                        // A count that has dropped below zero leaves the label with its old text.
                        if (event.getTotal_views() > -1)
                            tvView.setText(StringUtils.shortCount(event.getTotal_views()));

                    }catch (Exception ae){
                        ae.printStackTrace();
                    }
                    finally {
                        if (realm != null)
                            realm.commitTransaction();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                }
            }).execute();
        }
    }

    /**
     * As in toggleLike, the new value is the inverse of the icon's selected state and is applied
     * locally only after success. The raw response body is shown as the success toast.
     */
    private void toggleWishList() {
        int isWishlist = ivAddToWishlist.isSelected() ? 0 : 1;
        if (!mActivity.isNeedToAskForLogin() && InternetUtils.checkAndShowAlert(getContext(), false)) {
            mActivity.progressUtils.showProgressDialog(getStringA(R.string.pd_wait));

            List<Request> mRequestParameters = new ArrayList<>();
            mRequestParameters.add(new Request("user_id", "" + loginUser.getUserId(), Request.TYPE.TEXT));
            mRequestParameters.add(new Request("relation_id", "" + event.getId(), Request.TYPE.TEXT));
            final int wishlistValue = isWishlist;
            new CallSimpleWebServiceTask(getContext(), "event/favourite", mRequestParameters, new OnResponseListener() {
                @Override
                public void onSuccess(String data) {
                    mActivity.progressUtils.dismissProgressDialog();
                    try {
                        ivAddToWishlist.setSelected(wishlistValue == 1);
                        realm.beginTransaction();
                        event.setIs_wishList(wishlistValue);
                        if (wishlistValue == 1) {
                            ivAddToWishlist.setImageResource(R.drawable.added_to_wishlist);

                        } else {
                            ivAddToWishlist.setImageResource(R.drawable.add_to_wishlist_normal);
                        }
                        AlertUtils.showSuccessToast(EventDetailsFragment.this.getContext(), data);
                    }catch (Exception ae){
                        ae.printStackTrace();
                    }
                    finally {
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

    /**
     * "No" (status 2) sets not attending. "Yes" turns attending on (1) when the button is not
     * selected and back to no answer (0) when it is. The value is sent as invitation_status.
     */
    private void attendEvent(int status) {
        int isAttending = status == 2 ? 2 : tvAttendinge.isSelected() ? 0 : 1;

        if (!mActivity.isNeedToAskForLogin()) {
            if (!InternetUtils.isNetworkConnected(getContext())) {
                AlertUtils.showErrorToast(getContext(), getStringA(R.string.e_no_internet));
            } else {
                List<Request> mRequests = new ArrayList<>();
                mRequests.add(new Request("user_id", "" + loginUser.getUserId(), Request.TYPE.TEXT));
                mRequests.add(new Request("event_id", "" + event.getId(), Request.TYPE.TEXT));
                mRequests.add(new Request("invitation_status", "" + isAttending, Request.TYPE.TEXT));
                mActivity.progressUtils.showProgressDialog(getStringA(R.string.pd_wait));
                final int attendValue = isAttending;
                new CallMyWebServiceTask(getContext(), "event/add_attendee", mRequests, new OnResponseListener() {

                    @Override
                    public void onSuccess(String data) {
                        // On success the status is stored and the button is restyled directly. The
                        // attendee list is then refetched whenever the reply parses as JSON, with
                        // or without a message; a reply that isn't JSON skips the refetch.
                        mActivity.progressUtils.dismissProgressDialog();
                        realm.beginTransaction();
                        event.setAttendStatus(attendValue);
                        realm.commitTransaction();
                        if (attendValue != 1)
                        {
                            tvAttendinge.setPadding(0,0,0,0);
                            tvAttendinge.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.normal_button));
                        }
                        else {
                            tvAttendinge.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.yes_button));
                            tvAttendinge.setPadding(16,0,0,0);
                        }

                        if (data != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(data);
                                if (jsonObject.has("message"))
                                    AlertUtils.showSuccessToast(getContext(), jsonObject.optString("message"));
                                fetchAttendeeData();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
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

    }

    /**
     * Reloads the event's attendees from event/attendeeList, with a progress footer in the
     * meantime, and does nothing without a connection. It relies on adapterAttendee already
     * existing, which updateDetails ensures once an event has been shown.
     */
    private void fetchAttendeeData() {
        if (InternetUtils.isNetworkConnected(getContext())) {
            adapterAttendee.updateFooter(LoadMoreFData.ViewType.PROGRESS, null);
            if (offsetAttendee <= 0) {
                tvEmptyUsers.setVisibility(View.GONE);
                listRecycleUsers.setVisibility(View.VISIBLE);
            }

            List<Request> requests = new ArrayList<>();
            requests.add(new Request("event_id", "" + event.getId(), Request.TYPE.TEXT));


            new CallMyWebServiceTask(getContext(), "event/attendeeList", requests, new OnResponseListener() {
                @Override
                public void onSuccess(String jsonData) {
                    try {
                        JSONObject joData = new JSONObject(jsonData);
                        List<AttendanceUser> list = null;
                        realm.beginTransaction();

                        // Both attendee collections on the event are cleared inside the
                        // transaction and refilled from the parsed records. An empty or missing
                        // data array leaves them empty and shows tvEmptyUsers.
                        if (event.hasAttendance())
                            event.getAttendeeList().clear();

                        JSONArray jaRecords = joData.optJSONArray("data");
                        if (jaRecords != null && jaRecords.length() > 0) {
                            list = ApiConstants.parseAttendenceUser(realm, event, jaRecords);
                        }
                        event.getAttendanceUsers().clear();
                        if (list != null)
                            event.getAttendanceUsers().addAll(list);
                        updateAttendeeAdapter(list);
                    } catch (Exception e) {
                        // A parse failure rolls back and falls through to this listener's onError,
                        // which rebuilds the list from what the adapter already holds.
                        e.printStackTrace();
                        if (realm.isInTransaction())
                            realm.cancelTransaction();
                        onError(400, "data not valid");
                    } finally {
                        // Commits only if the transaction is still open, that is on the success
                        // path, because the catch has already cancelled it.
                        if (realm != null && realm.isInTransaction())
                            realm.commitTransaction();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    // A network error keeps the attendees currently shown, but still writes them
                    // back to the event through updateMyAttendeeAdapter.
                    updateMyAttendeeAdapter(adapterAttendee.getItemList());
                }
            }).execute();
        }
    }

    /**
     * Builds a new adapter on every call rather than updating the old one, treating null as an
     * empty list. Load-more is off and no footer is shown, and tvEmptyUsers replaces the list when
     * it has no items.
     */
    private void updateAttendeeAdapter(final List<AttendanceUser> list) {
        List<AttendanceUser> updateList = list == null ? new RealmList<AttendanceUser>() : list;
        adapterAttendee = new AttendeeAdapter(updateList);
        listRecycleUsers.setAdapter(adapterAttendee);
        adapterAttendee.setEnableLoadMore(false);
        adapterAttendee.updateFooter(LoadMoreFData.ViewType.NONE, null);

        if (adapterAttendee.getItemListCount() > 0) {
            tvEmptyUsers.setVisibility(View.GONE);
            listRecycleUsers.setVisibility(View.VISIBLE);

        } else {
            tvEmptyUsers.setVisibility(View.VISIBLE);
            listRecycleUsers.setVisibility(View.GONE);

        }

    }

    /**
     * Copies the given attendees into a new ArrayList and filters that copy in the loop below. It
     * then writes the result to both of the event's attendee collections in one transaction and
     * shows it with a new adapter, toggling the empty text the same way as updateAttendeeAdapter.
     */
    private void updateMyAttendeeAdapter(final List<AttendanceUser> list) {
        List<AttendanceUser> updateList = list == null ? new RealmList<AttendanceUser>() : list;

        realm.beginTransaction();

        List<AttendanceUser> lists=new ArrayList<>();

        lists.addAll(updateList);

        // Drop the logged-in user from the attendee list
        for (int i = 0; i < updateList.size(); i++) {
            if (loginUser.getUserId() == updateList.get(i).getUser_id()) {
                lists.remove(i);
            }
        }

        if (event.hasAttendance())
            event.getAttendeeList().clear();

        event.getAttendanceUsers().clear();
        event.getAttendanceUsers().addAll(lists);
        realm.commitTransaction();

        adapterAttendee = new AttendeeAdapter(lists);
        listRecycleUsers.setAdapter(adapterAttendee);
        adapterAttendee.setEnableLoadMore(false);
        adapterAttendee.updateFooter(LoadMoreFData.ViewType.NONE, null);

        if (adapterAttendee.getItemListCount() > 0) {
            tvEmptyUsers.setVisibility(View.GONE);
            listRecycleUsers.setVisibility(View.VISIBLE);

        } else {
            tvEmptyUsers.setVisibility(View.VISIBLE);
            listRecycleUsers.setVisibility(View.GONE);

        }

    }

    /**
     * Shows attendee avatars and is tied to listRecycleUsers through the base constructor. Every
     * caller in this fragment disables load-more, and the load-more listener only clears the
     * footer once isLastAttendee is set.
     */
    private class AttendeeAdapter extends LoadMoreRecyclerBaseAdapter<AttendanceUser> {

        public AttendeeAdapter(List<AttendanceUser> list) {
            super(list, listRecycleUsers);
            setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    if (isLastAttendee) {
                        updateFooter(LoadMoreFData.ViewType.NONE, null);
                    }
                }
            });
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_users, parent, false);
            ViewHolder vh = new ViewHolder(view);
            return vh;
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ViewHolder) holder).bindView(getItem(position));
        }

        /**
         * Each row is the item_users layout with a round avatar. Tapping a row opens the profile
         * of the user at that row's position.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public CustomCircleImageView rivProfileImage;

            public ViewHolder(View itemView) {
                super(itemView);
                rivProfileImage = (CustomCircleImageView) itemView.findViewById(R.id.rivProfileImage);
                itemView.setOnClickListener(this);
            }

            public void bindView(final AttendanceUser user) {
                DisplayImageUtils.displayUserImage(rivProfileImage, user.getImage());
            }


            @Override
            public void onClick(View v) {
                // getAdapterPosition gives the row's current position in the adapter, and the user
                // id of the item there is passed to startFriendUserActivity.
                mActivity.startFriendUserActivity(getItem(getAdapterPosition()).getUser_id());
            }
        }
    }

}
