/*
 * Base activity that the app's screens extend. Each instance opens its own Realm, loads the stored
 * LoginUser and shares helpers for logout, guest login prompts, opening email, phone and web
 * links, and hiding the keyboard. A broadcast receiver registered in onCreate passes each update
 * broadcast to every added listener and then to this activity's own onUpdate. Subclasses override
 * loadBundleExtras, initObjects, onClick and onUpdate. The Realm and receiver are released in
 * onDestroy.
 */
package com.zenneren.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zenneren.R;
import com.zenneren.api.Request;
import com.zenneren.realm.AdsSubscriptionData;
import com.zenneren.realm.Business;
import com.zenneren.realm.Category;
import com.zenneren.realm.Comment;
import com.zenneren.realm.Event;
import com.zenneren.realm.FriendUser;
import com.zenneren.realm.LoginUser;
import com.zenneren.realm.Media;
import com.zenneren.realm.Notification;
import com.zenneren.realm.Offer;
import com.zenneren.realm.OfferSubscriptionData;
import com.zenneren.realm.Price;
import com.zenneren.realm.Review;
import com.zenneren.tasks.CallSimpleWebServiceTask;
import com.zenneren.tasks.OnResponseListener;
import com.zenneren.utils.AlertUtils;
import com.zenneren.utils.KeyboardUtils;
import com.zenneren.utils.OnUpdateListener;
import com.zenneren.utils.ProgressUtils;
import com.zenneren.utils.SharedPrefUtils;
import com.zenneren.utils.StringUtils;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener, OnUpdateListener {

    protected Realm realm;

    public LoginUser loginUser;
    public SharedPrefUtils prefUtils;
    public ProgressUtils progressUtils;
    private List<OnUpdateListener> mUpdateListenerList = new ArrayList<OnUpdateListener>();
    /**
     * Reads the int under "update_key" (0 when absent) and the string under "primary_key" (null
     * when absent). Listeners are called in the order they were added, and the activity's own
     * onUpdate is called last.
     */
    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int update = intent.getIntExtra("update_key", 0);
            String primaryKey = intent.getStringExtra("primary_key");
            if (mUpdateListenerList != null && mUpdateListenerList.size() > 0) {
                for (OnUpdateListener listener : mUpdateListenerList) {
                    listener.onUpdate(update, primaryKey);
                }
            }
            onUpdate(update, primaryKey);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each activity holds its own Realm instance, which onDestroy closes. loginUser is the
        // first stored LoginUser row. doLogOut, isNeedToAskForLogin and startFriendUserActivity
        // expect that row to exist.
        realm = Realm.getDefaultInstance();
        loginUser = realm.where(LoginUser.class).findFirst();
        prefUtils = SharedPrefUtils.getInstance(this);
        progressUtils = new ProgressUtils(this);
        // Runs inside super.onCreate, before a subclass's own onCreate code. Subclasses can
        // therefore read intent fields here and use them right after calling super.
        loadBundleExtras(getIntent().getExtras());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.sampleproject.UPDATE_ACTION");
        // Registered here and unregistered only in onDestroy, so updates keep arriving while the
        // activity is stopped.
        registerReceiver(mUpdateReceiver, intentFilter);
    }

    /**
     * Null is ignored. Adding the same listener twice makes it run twice per broadcast.
     */
    public void addUpdateListener(OnUpdateListener listener) {
        if (null != listener) {
            mUpdateListenerList.add(listener);
        }
    }

    public void clearUpdateListener() {
        mUpdateListenerList.clear();
    }

    public void removeUpdateListener(OnUpdateListener listener) {
        if (null != listener) {
            mUpdateListenerList.remove(listener);
        }
    }

    @Override
    protected void onDestroy() {
        // An unregister failure is swallowed. Setting the field to null makes a repeated onDestroy
        // skip this block.
        if (mUpdateReceiver != null) {
            try {
                unregisterReceiver(mUpdateReceiver);
            } catch (Exception ex) {

            }
            mUpdateReceiver = null;
        }
        // The Realm is closed before super.onDestroy and set to null so later code can test for
        // it.
        if (realm != null) {
            realm.close();
            realm = null;
        }
        super.onDestroy();
    }

    public void loadBundleExtras(Bundle extra) {

    }

    public BaseActivity getContext() {
        return this;
    }

    public void initObjects() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onUpdate(int type, String id) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Makes the toolbar's up arrow behave the same as the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void doLogOut() {
        // Guests have no server session, so local data is cleared without a network call.
        if (loginUser.isGuest()) {
            afterLogoutSuccess();
        } else {
            List<Request> requestList = new ArrayList<>();
            // The user id is sent as a text field, e.g. id 42 becomes "42".
            requestList.add(new Request("user_id", loginUser.getUserId() + "", Request.TYPE.TEXT));
            progressUtils.showProgressDialog(getString(R.string.pd_logout));
            new CallSimpleWebServiceTask(getContext(), "user/sign_out", requestList, new OnResponseListener() {
                @Override
                public void onSuccess(String data) {
                    try {
                        AlertUtils.showSuccessToast(getContext(), data);
                        afterLogoutSuccess();
                    } catch (Exception e) {
                        e.printStackTrace();
                        onError(400, getString(R.string.e_unknown));
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(getContext(), StringUtils.isEmpty(message) ? getString(R.string.e_unknown) : message);
                }
            }).execute();
        }
    }

    /**
     * Deletes every row of each listed model inside one transaction. The finally block commits
     * whenever the Realm is still open, so deletions made before a failing delete are also
     * committed.
     */
    private void afterLogoutSuccess() {
        try {
            realm.beginTransaction();
            realm.delete(LoginUser.class);
            realm.delete(Category.class);
            realm.delete(Event.class);
            realm.delete(Business.class);
            realm.delete(FriendUser.class);
            realm.delete(Comment.class);
            realm.delete(Media.class);
            realm.delete(Offer.class);
            realm.delete(Review.class);
            realm.delete(Notification.class);
            realm.delete(AdsSubscriptionData.class);
            realm.delete(OfferSubscriptionData.class);
            realm.delete(Price.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (realm != null && !realm.isClosed()) {
                realm.commitTransaction();
            }
        }

        progressUtils.dismissProgressDialog();
        Intent intent = new Intent(getContext(), LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every existing activity, so the login screen
        // becomes the only one on the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Returns true for guests so the caller can stop the guarded action. The confirm alert's
     * listener opens LoginActivity without clearing the back stack.
     */
    public boolean isNeedToAskForLogin() {
        if (loginUser.isGuest()) {
            AlertUtils.showConfirmAlert(getContext(), getString(R.string.login), getString(R.string.guest_user), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    startActivity(intent);
                }
            });
            return true;
        }
        return false;
    }

    public void startFriendUserActivity(long friendUserId) {
        // Passing the logged-in user's own id opens their profile screen instead of the friend
        // screen.
        if (friendUserId == loginUser.getUserId()) {
            Intent intentProfile = new Intent(getContext(), UserProfileActivity.class);
            startActivity(intentProfile);
        } else {
            Intent intent = new Intent(getContext(), FriendUserActivity.class);
            intent.putExtra("id_key", friendUserId);
            startActivity(intent);
        }
    }

    public void openOptionsForEmail(String email) {
        if (!StringUtils.isEmpty(email)) {
            try {
                // ACTION_SEND with the message/rfc822 type limits the chooser to email apps. The
                // subject is the app name and the body starts empty. Any exception, such as no app
                // being able to handle it, is ignored.
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                emailIntent.setType("message/rfc822");
                this.startActivity(Intent.createChooser(emailIntent, "Choose one"));
            } catch (Exception e) {

            }
        }
    }

    public void openOptionsForPhone(String phone) {
        if (!StringUtils.isEmpty(phone)) {
            // ACTION_DIAL only opens the dialer with the number filled in and does not place the
            // call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null));
            startActivity(intent);
        }
    }


    public void openWeb(String title, String link) {
        // A null or empty link opens nothing. The title may still be null.
        if (!StringUtils.isEmpty(link)) {
            Intent intent = new Intent(getContext(), WeblinkActivity.class);
            intent.putExtra("title_key", title);
            intent.putExtra("url_key", link);
            startActivity(intent);
        }
    }

    /**
     * Walks the view tree recursively and attaches a touch listener to every view except EditText
     * fields. Touching outside an input therefore hides the keyboard. Returning false leaves the
     * touch to the view's normal handling. The listener replaces any touch listener already set on
     * those views.
     */
    public void setupUI(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    KeyboardUtils.hideKeyboard(getContext());
                    return false;
                }

            });
        }

        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }
}
