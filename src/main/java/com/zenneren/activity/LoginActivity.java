/*
 * Turns a choice on the entry screen into a stored LoginUser and then opens MainActivity. Sign-up
 * and email login go to their own screens. Facebook and Google go through socialLoginManager,
 * whose success callback feeds afterSocialLogin; that method posts the profile to
 * user/social_login, replaces the stored user, waits for FetchSplashDataTask and calls afterLogin.
 * Skipping stores a guest user with id -1 and calls afterLogin directly. Both static fields are
 * set in onCreate and mActivity is cleared in onDestroy, so afterLogin can tell whether a live
 * instance remains.
 */
package com.zenneren.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.zenneren.R;
import com.zenneren.api.ApiConstants;
import com.zenneren.api.Request;
import com.zenneren.realm.LoginUser;
import com.zenneren.tasks.CallWebServiceTask;
import com.zenneren.tasks.FetchSplashDataTask;
import com.zenneren.tasks.OnResponseListener;
import com.zenneren.utils.AlertUtils;
import com.zenneren.utils.KeyboardUtils;
import com.zenneren.utils.SocialLoginManager;
import com.zenneren.utils.StringUtils;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry screen offering sign-up, email login, Facebook, Google and a guest skip. The static
 * mActivity lets the static afterLogin and doGuestLogin finish the live instance.
 */
public class LoginActivity extends BaseActivity {

    /**
     * True when the user stored at the time this screen was created is a guest; afterLogin then
     * starts MainActivity in a fresh task.
     */
    private static boolean isGuestUser;
    private static Activity mActivity;
    private SocialLoginManager socialLoginManager;

    /**
     * Finishes the instance that last ran onCreate, and does nothing once onDestroy has cleared
     * it.
     */
    private static void finishActivity() {
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    /**
     * Starts MainActivity from the screen that logged in. A guest who logs in, or a login after
     * the system destroyed this screen (mActivity is null after onDestroy), gets MainActivity in a
     * fresh task, which drops the existing screens. Otherwise MainActivity is started on top. The
     * login screen finishes in both cases.
     */
    public static void afterLogin(Activity from) {
        if (isGuestUser || mActivity == null) {
            Intent intent = new Intent(from, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            from.startActivity(intent);
        } else {
            from.startActivity(new Intent(from, MainActivity.class));
        }
        finishActivity();
    }

    /**
     * Replaces whatever LoginUser is stored with a guest record (id -1) in one transaction, then
     * continues exactly as after a login.
     */
    public static void doGuestLogin(Activity from, Realm realm) {

        LoginUser loginUser = new LoginUser();
        loginUser.setUserId(-1);
        loginUser.setName("LOGIN");

        realm.beginTransaction();
        // Deleting all LoginUser rows first leaves a single current user.
        realm.delete(LoginUser.class);
        realm.copyToRealm(loginUser);
        realm.commitTransaction();

        afterLogin(from);
    }

    @Override
    protected void onDestroy() {
        // Cleared so that afterLogin does not finish a destroyed screen and instead starts
        // MainActivity in a new task.
        mActivity = null;
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From API 19, FLAG_LAYOUT_NO_LIMITS lets the layout extend under the system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        setContentView(R.layout.activity_login);
        mActivity = this;
        // A missing stored user counts as not a guest.
        isGuestUser = loginUser != null && loginUser.isGuest();

        initObjects();

        // Success hands the social profile to afterSocialLogin; failure only shows the message.
        socialLoginManager = new SocialLoginManager(this, new SocialLoginManager.OnSocialLoginListener() {
            @Override
            public void onSuccess(int socialType, String socialId, String name, String email, String profilePhoto) {
                afterSocialLogin(socialType, socialId, name, email, profilePhoto);
            }

            @Override
            public void onFail(String message) {
                AlertUtils.showToast(getContext(), message);
            }
        });
    }


    @Override
    public void initObjects() {
        super.initObjects();
        findViewById(R.id.btnSignUp).setOnClickListener(this);
        findViewById(R.id.tvLogin).setOnClickListener(this);
        findViewById(R.id.ivLoginWithFacebook).setOnClickListener(this);
        findViewById(R.id.ivLoginWithGoogle).setOnClickListener(this);
        findViewById(R.id.ivSkip).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnSignUp:
                startActivity(new Intent(getContext(), SignUpActivity.class));
                break;
            case R.id.tvLogin:
                startActivity(new Intent(getContext(), LoginWithEmailActivity.class));
                break;
            case R.id.ivLoginWithFacebook:
                socialLoginManager.doFacebookLogin();
                break;
            case R.id.ivLoginWithGoogle:
                socialLoginManager.doGooglePlusLogin();
                break;
            case R.id.ivSkip:
                doGuestLogin(this, realm);
                break;
            default:
                super.onClick(v);
                break;
        }
    }


    private void afterSocialLogin(int social_type, String socialId, String name, String email, String profilePhoto) {

        List<Request> requestList = new ArrayList<>();
        requestList.add(new Request("social_type", ApiConstants.getSocialType(social_type), Request.TYPE.TEXT));
        requestList.add(new Request("social_id", socialId, Request.TYPE.TEXT));
        requestList.add(new Request("name", name, Request.TYPE.TEXT));
        requestList.add(new Request("email", email, Request.TYPE.TEXT));
        requestList.add(new Request("image", profilePhoto, Request.TYPE.TEXT));

        // The Firebase instance token is sent as deviceid.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        requestList.add(new Request("deviceid", refreshedToken, Request.TYPE.TEXT));

        KeyboardUtils.hideKeyboard(this);
        progressUtils.showProgressDialog(getString(R.string.pd_login));

        CallWebServiceTask task = new CallWebServiceTask(getContext(), "user/social_login", requestList, new OnResponseListener() {

            @Override
            public void onSuccess(String jsonData) {
                try {
                    // Parsing happens before the transaction opens, so a parse error reaches the
                    // catch with no transaction open and leaves the stored user in place.
                    LoginUser loginUser = ApiConstants.parseUser(jsonData);

                    realm.beginTransaction();
                    realm.delete(LoginUser.class);
                    realm.copyToRealm(loginUser);
                    realm.commitTransaction();

                    // Login is reported only after FetchSplashDataTask ends. The finished and
                    // cancelled paths do the same thing, so a cancelled fetch still completes the
                    // login.
                    new FetchSplashDataTask(getContext()) {
                        @Override
                        protected void onWorkFinished(String result) {
                            super.onWorkFinished(result);
                            progressUtils.dismissProgressDialog();
                            AlertUtils.showToast(getContext(), LoginActivity.this.getString(R.string.login_success));
                            afterLogin(LoginActivity.this);
                        }

                        @Override
                        protected void onWorkCancelled(String result) {
                            super.onWorkCancelled(result);
                            progressUtils.dismissProgressDialog();
                            AlertUtils.showToast(getContext(), LoginActivity.this.getString(R.string.login_success));
                            afterLogin(LoginActivity.this);
                        }
                    }.execute();


                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception here ends in onError with code 400, which shows the generic
                    // message.
                    onError(400, getString(R.string.e_unknown));
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                progressUtils.dismissProgressDialog();
                // A 401 is shown as invalid credentials, whatever message the server sent.
                if (errorCode == 401) {
                    AlertUtils.showSimpleAlert(getContext(), getString(R.string.e_invalid_credentials));
                } else {
                    AlertUtils.showSimpleAlert(getContext(), StringUtils.isEmpty(message) ? getString(R.string.e_unknown) : message);
                }
            }
        });
        task.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are forwarded to socialLoginManager, which was given this activity when
        // it was constructed.
        if (socialLoginManager != null) {
            socialLoginManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
