/*
 * Lets the user ask the server to handle a forgotten password for an entered email. The button
 * click validates the field and then posts the email as the only value to user/forgot_password
 * while a progress dialog shows. On success the server's response text appears as a toast and the
 * screen is left; on failure an alert shows the server message or a generic error.
 */
package com.zenneren.activity;

import static java.net.HttpURLConnection.HTTP_BAD_REQUEST;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.zenneren.R;
import com.zenneren.api.Request;
import com.zenneren.tasks.CallSimpleWebServiceTask;
import com.zenneren.tasks.OnResponseListener;
import com.zenneren.utils.AlertUtils;
import com.zenneren.utils.KeyboardUtils;
import com.zenneren.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ForgotPasswordActivity extends BaseActivity {
    private EditText edtEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is applied before setContentView, and only from API 19 (KitKat) on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            // Let the layout extend beyond the screen decorations
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        setContentView(R.layout.activity_forgot_password);
        initObjects();
    }

    @Override
    public void initObjects() {
        super.initObjects();
        edtEmail = (EditText) findViewById(R.id.edtEmail);
        findViewById(R.id.btnRequestPassword).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRequestPassword:
                checkAndLogin();
                break;
            default:
                // Clicks on any other view fall back to BaseActivity's handling.
                super.onClick(v);
                break;
        }
    }

    /**
     * The checks run in order, emptiness first and then format, and each marks the field with an
     * error and focuses it, so only one problem shows at a time. Only a value that passes both
     * checks is sent.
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
            final List<Request> requestList = new ArrayList<Request>();
            requestList.add(new Request("email", email, Request.TYPE.TEXT));
            // The keyboard is hidden before the progress dialog appears.
            KeyboardUtils.hideKeyboard(this);
            progressUtils.showProgressDialog(getString(R.string.pd_wait));
            new CallSimpleWebServiceTask(getContext(), "user/forgot_password", requestList,
                    new OnResponseListener() {
                        @Override
                        public void onSuccess(String data) {
                            progressUtils.dismissProgressDialog();
                            try {
                                // The response body itself is the message shown in the success
                                // toast.
                                AlertUtils.showSuccessToast(getContext(), data);
                                onBackPressed();
                            } catch (Exception e) {
                                e.printStackTrace();
                                onError(HTTP_BAD_REQUEST, getString(R.string.e_unknown));
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            progressUtils.dismissProgressDialog();
                            AlertUtils.showSimpleAlert(getContext(),
                                    StringUtils.isEmpty(message) ? getString(R.string.e_unknown) : message);
                        }
                    }).execute();
        }
    }

}
