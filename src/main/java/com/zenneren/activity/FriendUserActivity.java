/*
 * Shows another user's profile and lets the signed-in user send, accept, reject or cancel a friend
 * request, or remove a friend. friendUser is a Realm row that loadBundleExtras finds or creates.
 * onCreate binds the views, paints the cached row with updateData, then fetchDetails asks the
 * server for fresh details, writes them into the same row inside a transaction and repaints.
 * Clicks on the add-friend button are routed by the stored friend status to doActionForRequest or
 * sendFriendRequest. Each success writes the new status to the row and relabels the button. Every
 * write to the stored row happens between beginTransaction and commitTransaction on the activity's
 * realm.
 */
package com.zenneren.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenneren.R;
import com.zenneren.api.ApiConstants;
import com.zenneren.api.Request;
import com.zenneren.realm.FriendUser;
import com.zenneren.realm.Media;
import com.zenneren.tasks.CallSimpleWebServiceTask;
import com.zenneren.tasks.CallWebServiceTask;
import com.zenneren.tasks.OnResponseListener;
import com.zenneren.utils.AlertUtils;
import com.zenneren.utils.DisplayImageUtils;
import com.zenneren.utils.InternetUtils;
import com.zenneren.utils.StringUtils;
import com.zenneren.widgets.CircleImageView;
import com.zenneren.widgets.MyTextView;

import io.nlopez.smartlocation.SmartLocation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendUserActivity extends BaseActivity {

    private MyTextView edtWorkNumber, edtPersonalNumber, edtWorkEmail, edtPersonalEmail, edtFavBook, edtFavMusic, edtFavFood, edtFavDrink, edtFavPlace, edtEmail, edtName, edtDescription;
    private ImageView ivFbProfile, ivTwitterProfile, ivGPlusProfile;
    private MyTextView friendStats;
    private CircleImageView ivProfileImage;
    private LinearLayout llProgress;
    private LinearLayout llContent;

    /**
     * Managed Realm row for the viewed user, so its setters may only run inside a realm
     * transaction; its friend status, sender flag and request id drive the button logic in
     * onClick.
     */
    private FriendUser friendUser;
    private LinearLayout addFriendClick;
    protected View contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // setStatusBarColor exists from API 21, and the window must draw the system bar
        // backgrounds for the color to show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.orange));
        }

        // Order matters: views are bound before updateData writes into them, and updateData looks
        // up llProgress and llContent, which fetchDetails then shows or hides through
        // displayProgress.
        initObjects();
        updateData();
        fetchDetails();
    }

    /**
     * A missing "id_key" reads as 0. If no row is cached for the id, one holding only the userId
     * is written and the stored row kept, so friendUser is never null after this and the fetched
     * details and status changes are saved to it.
     */
    @Override
    public void loadBundleExtras(Bundle extra) {
        super.loadBundleExtras(extra);
        long userId = extra.getLong("id_key");
        friendUser = realm.where(FriendUser.class).equalTo("userId", userId).findFirst();
        if (friendUser == null) {
            friendUser = new FriendUser();
            friendUser.setUserId(userId);
            realm.beginTransaction();
            friendUser = realm.copyToRealmOrUpdate(friendUser);
            realm.commitTransaction();
        }
    }

    @Override
    public void initObjects() {
        super.initObjects();
        addFriendClick = (LinearLayout) findViewById(R.id.profile_ll_add_friend);
        friendStats = (MyTextView) findViewById(R.id.profile_add_friend);
        edtEmail = (MyTextView) findViewById(R.id.profile_email);
        addFriendClick.setOnClickListener(this);
        ivProfileImage = (CircleImageView) findViewById(R.id.profile_iv);
        ivProfileImage.setOnClickListener(this);
        edtName = (MyTextView) findViewById(R.id.profile_name);
        edtWorkNumber = (MyTextView) findViewById(R.id.profiletvWorkMobile);
        edtPersonalNumber = (MyTextView) findViewById(R.id.profiletvMobile);
        edtWorkEmail = (MyTextView) findViewById(R.id.profiletvMail);
        edtPersonalEmail = (MyTextView) findViewById(R.id.profiletvMailPersonal);
        edtDescription = (MyTextView) findViewById(R.id.profile_tv_desc);

        ivFbProfile = (ImageView) findViewById(R.id.profile_iv_fb);

        ivTwitterProfile = (ImageView) findViewById(R.id.profile_iv_twitter);

        ivGPlusProfile = (ImageView) findViewById(R.id.profile_iv_google);
        edtFavBook = (MyTextView) findViewById(R.id.profiletvBook);
        edtFavMusic = (MyTextView) findViewById(R.id.profiletvMusic);
        edtFavFood = (MyTextView) findViewById(R.id.profiletvFood);
        edtFavDrink = (MyTextView) findViewById(R.id.profiletvDrink);
        edtFavPlace = (MyTextView) findViewById(R.id.profiletvplace);
    }

    /**
     * Opens the viewer on a single-item list holding the profile image, and does nothing when no
     * image path is stored. The list is handed over through a static setter rather than the
     * intent, and pos_key 0 selects its only item.
     */
    private void navigateToProfilePic() {
        if (friendUser == null || friendUser.getImage() == null) {
            return;
        }
        List<Media> mediaList = new ArrayList<>();
        Media media = new Media();
        media.setFilePath(friendUser.getImage());
        media.setType("i");
        mediaList.add(media);
        ViewMediaActivity.setMediaList(mediaList);
        Intent intent = new Intent(this, ViewMediaActivity.class);
        intent.putExtra("pos_key", 0);
        startActivity(intent);
        // Passing 0 for both animations switches the transition animation off.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.profile_ll_add_friend) {
            // Status handling for the add-friend button runs only when isNeedToAskForLogin returns
            // false.
            if (!isNeedToAskForLogin()) {
                // 1 = friends, 0 = request pending, anything else = not friends
                if (friendUser.getFriendStatus() == 1) {
                    // Status 2 is what the server receives to end a friendship, reject an incoming
                    // request or cancel an outgoing one. On success 2 is stored, so
                    // updateFriendStatus falls through to the add-friend label.
                    doActionForRequest(2);
                } else if (friendUser.getFriendStatus() == 0) {
                    // isSender true means the other user sent the request, so the dialog offers
                    // accept (status 1) or reject (status 2); otherwise this user sent it and may
                    // cancel it.
                    if (friendUser.isSender()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setIcon(0);
                        builder.setTitle(R.string.pending);
                        builder.setMessage(R.string.confirm_accept_request);
                        builder.setPositiveButton(getString(R.string.accept), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                doActionForRequest(1);
                            }
                        });
                        builder.setNegativeButton(getString(R.string.reject), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                doActionForRequest(2);
                            }
                        });
                        AlertDialog dialog = builder.show();
                        AlertUtils.changeDefaultColor(dialog);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setIcon(0);
                        builder.setTitle(R.string.pending);
                        builder.setMessage(R.string.confirm_cancel_request);
                        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                doActionForRequest(2);
                            }
                        });
                        // The wait button has no listener, so it only closes the dialog and the
                        // request stays pending.
                        builder.setNegativeButton(getString(R.string.wait), null);
                        AlertDialog dialog = builder.show();
                        AlertUtils.changeDefaultColor(dialog);
                    }
                } else {
                    sendFriendRequest();
                }
            }
        }
        // This chain is separate from the one above, so the add-friend id matches none of its
        // branches and that click also goes on to super.onClick.
        if (id == R.id.profilellWorkMobile) {
            // The raw stored value is passed here, not the dash that updateData shows for an empty
            // field.
            openOptionsForPhone(friendUser.getWorkPhone());
        } else if (id == R.id.profilellMobile) {
            openOptionsForPhone(friendUser.getPhone());
        } else if (id == R.id.profilellMail) {
            openOptionsForEmail(friendUser.getWorkEmail());
        } else if (id == R.id.profilellMailPersonal) {
            openOptionsForEmail(friendUser.getEmail());
        } else if (id == R.id.profile_iv) {
            navigateToProfilePic();
        } else {
            super.onClick(v);
        }
    }


    /**
     * Copies the row into the views, showing a dash for any empty text field, and stores the three
     * social links as view tags (a dash when empty) rather than as text. It runs from onCreate and
     * again after every fetch, whether it succeeded or failed.
     */
    private void updateData() {

        if (friendUser != null) {
            setTitle(friendUser.getName());
            DisplayImageUtils.displayCoverImage(ivProfileImage, friendUser.getImage());
            edtEmail.setText(friendUser.getEmail());
            // These two views are looked up here rather than in initObjects, so displayProgress
            // works only after updateData has run with a non-null friendUser.
            llProgress = (LinearLayout) findViewById(R.id.llProgress);
            llContent = (LinearLayout) findViewById(R.id.llContent);
            edtName.setText(friendUser.getName());
            DisplayImageUtils.displayFillCoverImage(ivProfileImage, friendUser.getImage());
            // For example, an empty work phone shows as "-".
            edtWorkNumber.setText(StringUtils.isEmpty(friendUser.getWorkPhone()) ? "-" : friendUser.getWorkPhone());
            edtPersonalNumber.setText(StringUtils.isEmpty(friendUser.getPhone()) ? "-" : friendUser.getPhone());
            edtWorkEmail.setText(StringUtils.isEmpty(friendUser.getWorkEmail()) ? "-" : friendUser.getWorkEmail());
            edtPersonalEmail.setText(StringUtils.isEmpty(friendUser.getEmail()) ? "-" : friendUser.getEmail());
            edtDescription.setText(StringUtils.isEmpty(friendUser.getDescription()) ? "-" : friendUser.getDescription());

            ivFbProfile.setTag(StringUtils.isEmpty(friendUser.getFbLink()) ? "-" : friendUser.getFbLink());
            ivTwitterProfile.setTag(StringUtils.isEmpty(friendUser.getTwitterLink()) ? "-" : friendUser.getTwitterLink());
            ivGPlusProfile.setTag(StringUtils.isEmpty(friendUser.getGooglePlusLink()) ? "-" : friendUser.getGooglePlusLink());

            edtFavBook.setText(StringUtils.isEmpty(friendUser.getFavBook()) ? "-" : friendUser.getFavBook());
            edtFavMusic.setText(StringUtils.isEmpty(friendUser.getFavMusic()) ? "-" : friendUser.getFavMusic());
            edtFavFood.setText(StringUtils.isEmpty(friendUser.getFavFood()) ? "-" : friendUser.getFavFood());
            edtFavDrink.setText(StringUtils.isEmpty(friendUser.getFavDrink()) ? "-" : friendUser.getFavDrink());
            edtFavPlace.setText(StringUtils.isEmpty(friendUser.getFavPlace()) ? "-" : friendUser.getFavPlace());
            updateFriendStatus();
        }
    }

    /**
     * A guest always sees the add-friend label, whatever status is stored. Otherwise 1 reads as
     * friends, 0 as pending, and any other value, such as the 2 stored after a reject, reads as
     * add friend.
     */
    private void updateFriendStatus() {
        if (loginUser.isGuest()) {
            friendStats.setText(getString(R.string.add_friend));
        } else if (friendUser.getFriendStatus() == 1) {
            friendStats.setText(getString(R.string.friends));
        } else if (friendUser.getFriendStatus() == 0) {
            friendStats.setText(getString(R.string.request_pending));
        } else {
            friendStats.setText(getString(R.string.add_friend));
        }
    }


    /**
     * True shows the spinner and hides both the content and the add-friend button; false reverses
     * all three, so the button cannot be pressed mid-fetch.
     */
    public void displayProgress(boolean display) {
        llContent.setVisibility(display ? View.GONE : View.VISIBLE);
        llProgress.setVisibility(display ? View.VISIBLE : View.GONE);
        addFriendClick.setVisibility(!display ? View.VISIBLE : View.GONE);
    }


    private void fetchDetails() {

        // Offline, a toast is shown and the cached data stays on screen; no request is made.
        if (!InternetUtils.isNetworkConnected(getContext())) {
            AlertUtils.showErrorToast(getContext(), getString(R.string.w_no_internet));
            displayProgress(false);
        } else {
            displayProgress(true);

            SmartLocation.with(this).location().getLastLocation();

            List<Request> mRequests = new ArrayList<>();
            // A guest is sent as user_id -1, the same id doGuestLogin stores for a guest.
            if (!loginUser.isGuest()) {
                mRequests.add(new Request("user_id", "" + loginUser.getUserId(), Request.TYPE.TEXT));
            } else {
                mRequests.add(new Request("user_id", "-1", Request.TYPE.TEXT));
            }
            mRequests.add(new Request("deLatitude", "0", Request.TYPE.TEXT));
            mRequests.add(new Request("deLongitude", "0", Request.TYPE.TEXT));
            mRequests.add(new Request("friend_user_id", "" + friendUser.getUserId(), Request.TYPE.TEXT));

            new CallWebServiceTask(getContext(), "friends/get_single_friend_detail", mRequests, new OnResponseListener() {

                @Override
                public void onSuccess(String data) {
                    try {
                        // The transaction is opened before parsing so that fillFriendUser and
                        // updateData both run inside it. The finally block commits it whether
                        // parsing succeeded or failed, as long as realm is still open.
                        realm.beginTransaction();

                        JSONArray jaData = new JSONArray(data);
                        // An empty array leaves the row unchanged, and the views are still
                        // repainted from it.
                        if (jaData != null && jaData.length() > 0) {
                            JSONObject jo = jaData.getJSONObject(0);
                            ApiConstants.fillFriendUser(realm, friendUser, jo);
                        }
                        updateData();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // On a parse failure, onError hides the progress, repaints and shows "data
                        // not valid" while the transaction is still open; finally then commits
                        // whatever fillFriendUser had already written.
                        onError(400, "data not valid");
                    } finally {
                        if (realm != null && !realm.isClosed()) {
                            realm.commitTransaction();
                        }
                    }
                    // Runs after the commit on both paths; on failure onError has already hidden
                    // the progress, so this second call changes nothing.
                    displayProgress(false);
                }

                @Override
                public void onError(int errorCode, String message) {
                    displayProgress(false);
                    // Repainting keeps the screen showing what is stored.
                    updateData();
                    // An empty message falls back to the generic unknown-error text.
                    AlertUtils.showErrorToast(getContext(), StringUtils.isEmpty(message) ? getString(R.string.e_unknown) : message);
                }
            }).execute();

        }
    }

    /**
     * Sends the stored request_id with the chosen action, 1 to accept or 2 otherwise, and writes
     * that action as the new friend status only after the server succeeds. For example, accepting
     * sends is_request_action=1, then stores 1, and the button reads friends. Nothing is sent when
     * checkAndShowAlert returns false.
     */
    private void doActionForRequest(final int friendStatus) {
        if (InternetUtils.checkAndShowAlert(getContext(), false)) {
            List<Request> mRequests = new ArrayList<>();

            mRequests.add(new Request("request_id", "" + friendUser.getRequestId(), Request.TYPE.TEXT));
            mRequests.add(new Request("is_request_action", "" + friendStatus, Request.TYPE.TEXT));

            progressUtils.showProgressDialog(getString(R.string.pd_wait));
            new CallSimpleWebServiceTask(getContext(), "friends/friendRequest_action", mRequests, new OnResponseListener() {

                @Override
                public void onSuccess(String data) {
                    // The dialog is dismissed on both the success and the error path.
                    progressUtils.dismissProgressDialog();

                    realm.beginTransaction();
                    friendUser.setFriendStatus(friendStatus);
                    realm.commitTransaction();
                    updateFriendStatus();

                    // The server's reply text is shown as the success message.
                    AlertUtils.showSuccessToast(getContext(), data);
                }

                @Override
                public void onError(int errorCode, String message) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showErrorToast(getContext(), StringUtils.isEmpty(message) ? getString(R.string.e_unknown) : message);
                }
            }).execute();
        }
    }

    private void sendFriendRequest() {
        if (InternetUtils.checkAndShowAlert(getContext(), false)) {
            List<Request> mRequests = new ArrayList<>();

            // The viewed user's id goes as user_id and the logged-in user's id as touser_id.
            mRequests.add(new Request("user_id", "" + friendUser.getUserId(), Request.TYPE.TEXT));
            mRequests.add(new Request("touser_id", "" + loginUser.getUserId(), Request.TYPE.TEXT));

            progressUtils.showProgressDialog(getString(R.string.pd_wait));
            new CallSimpleWebServiceTask(getContext(), "friends/send_friendsRequests", mRequests, new OnResponseListener() {

                @Override
                public void onSuccess(String data) {
                    // On success the button is relabelled at once, before fetchDetails reloads the
                    // row from the server.
                    progressUtils.dismissProgressDialog();

                    realm.beginTransaction();
                    // Status 0 with sender false marks a request this user sent. The next click
                    // then offers to cancel it, which sends the request_id the refetch brings.
                    friendUser.setFriendStatus(0);
                    friendUser.setSender(false);
                    realm.commitTransaction();

                    updateFriendStatus();

                    AlertUtils.showSuccessToast(getContext(), data);
                    fetchDetails();
                }

                @Override
                public void onError(int errorCode, String message) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showErrorToast(getContext(), StringUtils.isEmpty(message) ? getString(R.string.e_unknown) : message);
                }
            }).execute();
        }
    }
}
