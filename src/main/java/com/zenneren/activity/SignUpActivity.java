/*
 * Runs the email sign-up screen, where the user enters a name, an email and the password twice,
 * and may pick a profile photo. checkAndSignUp validates the fields and stops at the first
 * failure. Otherwise it posts them with the device token to user/register. On success the returned
 * user replaces any stored LoginUser in realm, splash data is fetched, and afterSignup hands off
 * to the logged-in flow. The screen also offers a login link and a skip button that performs a
 * guest login, and both finish this activity.
 */
package com.zenneren.activity;

import android.content.Intent;
import android.graphics.Bitmap;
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
import com.zenneren.utils.ImageSelectUtils;
import com.zenneren.utils.KeyboardUtils;
import com.zenneren.utils.LogM;
import com.zenneren.utils.StringUtils;
import com.zenneren.widgets.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class SignUpActivity extends BaseActivity {

    private CircleImageView ivProfileImage;
    private EditText edtFirstName;
    private EditText edtLastName;
    private EditText edtEmail;
    private EditText edtPassword;
    private EditText edtConfirmPassword;
    private ImageSelectUtils imageSelectUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On KitKat and later the window is laid out without limits, so the content can extend
        // under the system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        setContentView(R.layout.activity_signup);
        imageSelectUtils = new ImageSelectUtils(getContext());
        initObjects();

        setupUI(findViewById(android.R.id.content).getRootView());
    }

    @Override
    public void initObjects() {
        super.initObjects();
        edtFirstName = (EditText) findViewById(R.id.edtFirstName);
        edtLastName = (EditText) findViewById(R.id.edtLastName);
        edtEmail = (EditText) findViewById(R.id.edtEmail);
        edtPassword = (EditText) findViewById(R.id.edtPassword);
        edtConfirmPassword = (EditText) findViewById(R.id.edtConfirmPassword);
        ivProfileImage = (CircleImageView) findViewById(R.id.ivProfileImage);
        // The circular transformation stays off for the placeholder and is switched on only after
        // a photo is chosen.
        ivProfileImage.setDisableCircularTransformation(true);
        ivProfileImage.setOnClickListener(this);
        findViewById(R.id.btnSignUp).setOnClickListener(this);
        findViewById(R.id.ivSkip).setOnClickListener(this);
        findViewById(R.id.tvLogin).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSignUp:
                checkAndSignUp();
                break;
            case R.id.tvLogin:
                startActivity(new Intent(getContext(), LoginWithEmailActivity.class));
                finish();
                break;
            case R.id.ivSkip:
                LoginActivity.doGuestLogin(this, realm);
                finish();
                break;
            case R.id.ivProfileImage:
                // onActivityResult forwards every activity result to imageSelectUtils, so a picker
                // result started from here can reach this listener.
                imageSelectUtils.selectImage(new ImageSelectUtils.OnImageSelectListener() {
                    @Override
                    public void onSelect(Bitmap bitmap, byte[] imageBytes, String filePath) {
                        // A null bitmap keeps the previous image and bytes. Otherwise the bytes
                        // stored here are what is uploaded on sign-up.
                        if (bitmap != null) {
                            SignUpActivity.this.imageBytes = imageBytes;
                            LogM.e("onSelectImage: " + (SignUpActivity.this.imageBytes != null));
                            ivProfileImage.setDisableCircularTransformation(false);
                            ivProfileImage.setImageBitmap(bitmap);
                        }
                    }

                    @Override
                    public void onError() {
                        AlertUtils.showErrorToast(getContext(), getString(R.string.e_unknown));
                    }
                });
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Selected photo bytes, null until a photo is picked. When set, they are sent as an extra
     * image part.
     */
    private byte[] imageBytes;

    /**
     * Validation runs in this order: first name, last name, email (present, then well formed),
     * password (present, then valid), and confirmation (present, then equal). The first failure
     * sets an error on that field, focuses it and returns without sending anything. Example: a
     * first name of Ann with an empty last name stops at the last name field.
     */
    private void checkAndSignUp() {
        String fname = edtFirstName.getText().toString();
        if (StringUtils.isEmpty(fname)) {
            edtFirstName.setError(getString(R.string.e_required));
            edtFirstName.requestFocus();
            return;
        }
        String lname = edtLastName.getText().toString();
        if (StringUtils.isEmpty(lname)) {
            edtLastName.setError(getString(R.string.e_required));
            edtLastName.requestFocus();
            return;
        }
        // The two names are sent as one field joined by a single space, so Ann and Lee become Ann
        // Lee.
        final String name = (fname + " " + lname);
        final String email = edtEmail.getText().toString();
        if (StringUtils.isEmpty(email)) {
            edtEmail.setError(getString(R.string.e_required));
            edtEmail.requestFocus();
            return;
        }
        if (StringUtils.isInValidEmail(email)) {
            edtEmail.setError(getString(R.string.e_incorrect_email));
            edtEmail.requestFocus();
            return;
        }
        final String password = edtPassword.getText().toString();
        if (StringUtils.isEmpty(password)) {
            edtPassword.setError(getString(R.string.e_required));
            edtPassword.requestFocus();
            return;
        }
        if (StringUtils.isInValidPassword(password)) {
            edtPassword.setError(getString(R.string.e_incorrect_password));
            edtPassword.requestFocus();
            return;
        }
        String confirmPassword = edtConfirmPassword.getText().toString();
        if (StringUtils.isEmpty(confirmPassword)) {
            edtConfirmPassword.setError(getString(R.string.e_required));
            edtConfirmPassword.requestFocus();
            return;
        }
        if (!password.equals(confirmPassword)) {
            edtConfirmPassword.setError(getString(R.string.e_confirm_password));
            edtConfirmPassword.requestFocus();
            return;
        }
        List<Request> requestList = new ArrayList<>();
        // Text fields go as TEXT parts and the photo goes as a BYTES part.
        requestList.add(new Request("password", password, Request.TYPE.TEXT));
        requestList.add(new Request("name", name, Request.TYPE.TEXT));
        requestList.add(new Request("email", email, Request.TYPE.TEXT));
        if (imageBytes != null) {
            requestList.add(new Request("image", imageBytes, Request.TYPE.BYTES));
        }
        // The deviceid field is always sent, and a null or empty token becomes an empty string.
        String deviceId = FirebaseInstanceId.getInstance().getToken();
        if (deviceId == null || deviceId.equals("")) {
            requestList.add(new Request("deviceid", "", Request.TYPE.TEXT));
        } else {
            requestList.add(new Request("deviceid", deviceId, Request.TYPE.TEXT));
        }
        KeyboardUtils.hideKeyboard(this);
        // The progress dialog stays up through both registration and the splash fetch, and each
        // end path below dismisses it.
        progressUtils.showProgressDialog(getString(R.string.pd_login));
        new CallWebServiceTask(getContext(),
                "user/register",
                requestList,
                new OnResponseListener() {
                    @Override
                    public void onSuccess(String jsonData) {
                        try {
                            LoginUser loginUser = ApiConstants.parseUser(jsonData);
                            // Deleting every LoginUser before copying in the new one leaves a
                            // single stored user. Both steps happen in one transaction.
                            realm.beginTransaction();
                            realm.delete(LoginUser.class);
                            realm.copyToRealm(loginUser);
                            realm.commitTransaction();
                            // Sign-up is treated as done whether the splash fetch finishes or is
                            // cancelled, so a cancelled fetch does not block the user.
                            new FetchSplashDataTask(getContext()) {
                                @Override
                                protected void onWorkFinished(String result) {
                                    super.onWorkFinished(result);
                                    progressUtils.dismissProgressDialog();
                                    afterSignup();
                                }

                                @Override
                                protected void onWorkCancelled(String result) {
                                    super.onWorkCancelled(result);
                                    progressUtils.dismissProgressDialog();
                                    afterSignup();
                                }
                            }.execute();

                        } catch (Exception e) {
                            e.printStackTrace();
                            // A parse or storage failure is reported through onError as a 400,
                            // which dismisses the dialog and shows a generic message.
                            onError(400, getString(R.string.e_unknown));
                        }
                    }

                    @Override
                    public void onError(int responseCode, String message) {
                        progressUtils.dismissProgressDialog();
                        // A 401 shows the invalid-credentials alert. Any other code shows the
                        // server message, or a generic one when that message is empty.
                        if (responseCode == 401) {
                            AlertUtils.showSimpleAlert(getContext(), getString(R.string.e_invalid_credentials));
                        } else {
                            AlertUtils.showSimpleAlert(getContext(), StringUtils.isEmpty(message) ? getString(R.string.e_unknown) : message);
                        }
                    }
                }).execute();
    }

    /**
     * Shows the success toast, lets LoginActivity continue the logged-in flow, and closes this
     * screen.
     */
    private void afterSignup() {
        AlertUtils.showSuccessToast(getContext(), getString(R.string.signup_success));
        LoginActivity.afterLogin(this);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent imageReturnedIntent) {
        // imageSelectUtils receives each result before the superclass handles it.
        if (imageSelectUtils != null)
            imageSelectUtils.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
    }
}
