/*
 * Email and password sign-in screen: it checks both fields, posts them with the Firebase device
 * token to "user/login", and swaps the stored LoginUser in realm for the parsed reply. It then
 * runs a splash-data fetch before handing off to LoginActivity.afterLogin and closing. The
 * progress dialog opened before the request stays up through that fetch. It is dismissed when the
 * request fails, when the fetch finishes or when the fetch is cancelled.
 */
package com.zenneren.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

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
import com.zenneren.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class LoginWithEmailActivity extends BaseActivity {
    /**
     * Bound in initObjects and null before it runs.
     */
    private EditText edtEmail, edtPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // let the window layout extend beyond the screen bounds
        if (Build.VERSION.SDK_INT >= 19) {
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        setContentView(R.layout.activity_login_with_email);
        // Must follow setContentView, because initObjects looks up views in this layout.
        initObjects();
    }

    @Override
    public void initObjects() {
        super.initObjects();

        edtEmail = (EditText) findViewById(R.id.edtEmail);
        edtPassword = (EditText) findViewById(R.id.edtPassword);

        // The activity is the listener for all four views, so onClick tells them apart by view id.
        findViewById(R.id.btnLogin).setOnClickListener(this);
        findViewById(R.id.ivSkip).setOnClickListener(this);
        findViewById(R.id.tvForgotPassword).setOnClickListener(this);
        findViewById(R.id.tvRegister).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivSkip:
                // guest login
                LoginActivity.doGuestLogin(this, realm);
                // Finishing after the guest login keeps Back from returning to this sign-in form.
                finish();
                break;
            case R.id.tvForgotPassword:
                // This screen is not finished here, so Back from the forgot-password screen lands
                // on this form again.
                startActivity(new Intent(getContext(), ForgotPasswordActivity.class));
                break;
            case R.id.btnLogin:
                checkAndLogin();
                break;
            case R.id.tvRegister:
                startActivity(new Intent(getContext(), SignUpActivity.class));
                // Unlike forgot-password, register replaces this screen on the back stack.
                finish();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * The password is checked only once the email passes, so at most one field shows an error. For
     * example, an empty email with a short password flags only the email.
     */
    private void checkAndLogin() {
        String email = edtEmail.getText().toString();
        if (StringUtils.isEmpty(email)) {
            edtEmail.setError(getString(R.string.e_required));
            edtEmail.requestFocus();
        } else if (StringUtils.isInValidEmail(email)) {
            edtEmail.setError(getString(R.string.e_incorrect_email));
            edtEmail.requestFocus();
        } else {
            String password = edtPassword.getText().toString();
            if (StringUtils.isEmpty(password)) {
                edtPassword.setError(getString(R.string.e_required));
                edtPassword.requestFocus();
            } else if (StringUtils.isInValidPassword(password)) {
                edtPassword.setError(getString(R.string.e_incorrect_password));
                edtPassword.requestFocus();
            } else {
                // Do login
                List<Request> requestList = new ArrayList<>();
                requestList.add(new Request("email", email, Request.TYPE.TEXT));
                requestList.add(new Request("password", password, Request.TYPE.TEXT));
                String refreshedToken = FirebaseInstanceId.getInstance().getToken();
                requestList.add(new Request("deviceid", refreshedToken, Request.TYPE.TEXT));

                // hide keyboard
                KeyboardUtils.hideKeyboard(this);
                progressUtils.showProgressDialog(getString(R.string.pd_login));
                // The listener callbacks own the progress dialog from here on, and every path
                // through them dismisses it.
                new CallWebServiceTask(getContext(), "user/login", requestList, new OnResponseListener() {
                    @Override
                    public void onSuccess(String jsonData) {
                        try {
                            // parse jsonData to save user data to session
                            LoginUser loginUser = ApiConstants.parseUser(jsonData);
                            // save user in realm
                            realm.beginTransaction();
                            // Deleting all LoginUser rows before the copy leaves exactly one
                            // stored user, the one just parsed.
                            realm.delete(LoginUser.class);
                            realm.copyToRealm(loginUser);
                            realm.commitTransaction();

                            // The fetch runs after the user is saved. Finished and cancelled both
                            // lead to afterLogin, so a failed fetch still completes the login.
                            new FetchSplashDataTask(getContext()) {
                                @Override
                                protected void onWorkFinished(String jsonData) {
                                    super.onWorkFinished(jsonData);
                                    progressUtils.dismissProgressDialog();
                                    afterLogin();
                                }

                                @Override
                                protected void onWorkCancelled(String error) {
                                    super.onWorkCancelled(error);
                                    progressUtils.dismissProgressDialog();
                                    afterLogin();
                                }
                            }.execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A parse or save failure is routed through onError with code 400, so
                            // it shows the generic message rather than the invalid-credentials
                            // one.
                            onError(400, getString(R.string.e_unknown));
                        }
                    }

                    @Override
                    public void onError(int errorCode, String error) {
                        progressUtils.dismissProgressDialog();
                        // Only 401 maps to invalid credentials. Any other code shows the server's
                        // message, or the generic message when that text is empty.
                        if (errorCode == 401)
                            AlertUtils.showSimpleAlert(getContext(), getString(R.string.e_invalid_credentials));
                        else
                            AlertUtils.showSimpleAlert(getContext(), StringUtils.isEmpty(error) ? getString(R.string.e_unknown) : error);
                    }
                }).execute();
            }
        }
    }

    private void afterLogin() {
        // Called only after the progress dialog is dismissed. It toasts, lets LoginActivity take
        // over navigation, then closes this screen.
        AlertUtils.showSuccessToast(getContext(), getString(R.string.login_success));
        LoginActivity.afterLogin(this);
        finish();
    }
}
