/*
 * Collects the current password, a new password and its confirmation, checks them one field at a
 * time, and sends a change request to the server. Validation stops at the first failing field,
 * which gets an error and focus, so only one error shows at a time. When every check passes and
 * the connectivity check succeeds, a progress dialog is shown and the request goes out with the
 * logged-in user's id. The callbacks dismiss the dialog, then either show the server's text and
 * pop fragments through MainActivity or show an error toast.
 */
package com.zenneren.fragment;

import android.view.View;
import android.widget.EditText;

import com.zenneren.R;
import com.zenneren.activity.MainActivity;
import com.zenneren.api.Request;
import com.zenneren.tasks.CallSimpleWebServiceTask;
import com.zenneren.tasks.OnResponseListener;
import com.zenneren.utils.AlertUtils;
import com.zenneren.utils.InternetUtils;
import com.zenneren.utils.KeyboardUtils;
import com.zenneren.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ChangePasswordFragment extends BaseFragment {

    private EditText edtOldPassword;
    private EditText edtNewPassword;
    private EditText edtConfirmPassword;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_change_password;
    }

    @Override
    protected void updateToolbar() {
        super.updateToolbar();
        if (mActivity instanceof MainActivity) {
            MainActivity activity = (MainActivity) mActivity;
            activity.updateTitle(getString(R.string.chnage_password));
            activity.updateToolbarOptions(null);
        }
    }

    @Override
    protected void initObjects() {
        edtOldPassword = (EditText) findViewById(R.id.edtOldPassword);
        edtNewPassword = (EditText) findViewById(R.id.edtNewPassword);
        edtConfirmPassword = (EditText) findViewById(R.id.edtConfirmPassword);
        // The fragment is its own click listener, and onClick routes the button to
        // checkAndChangePassword.
        findViewById(R.id.btnChangePassword).setOnClickListener(this);
    }

    /**
     * Nothing is fetched for this screen, so the form starts with empty fields.
     */
    @Override
    protected void startLoad() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnChangePassword:
                checkAndChangePassword();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // The keyboard is hidden before the view is torn down so it does not stay open over the
        // next screen.
        KeyboardUtils.hideKeyboard(mActivity);
        super.onDestroyView();
    }

    /**
     * The checks are nested so that a later field is read only when every earlier field has
     * passed.
     */
    private void checkAndChangePassword() {

        String oldPassword = edtOldPassword.getText().toString();

        if (StringUtils.isEmpty(oldPassword)) {
            edtOldPassword.setError(getString(R.string.e_required));
            edtOldPassword.requestFocus();
        } else if (StringUtils.isInValidPassword(oldPassword)) {
            edtOldPassword.setError(getString(R.string.e_incorrect_password));
            edtOldPassword.requestFocus();
        } else {

            String password = edtNewPassword.getText().toString();

            if (StringUtils.isEmpty(password)) {
                edtNewPassword.setError(getString(R.string.e_required));
                edtNewPassword.requestFocus();
            } else if (StringUtils.isInValidPassword(password)) {
                edtNewPassword.setError(getString(R.string.e_incorrect_password));
                edtNewPassword.requestFocus();
            } else {

                String confirmPassword = edtConfirmPassword.getText().toString();

                if (StringUtils.isEmpty(confirmPassword)) {
                    edtConfirmPassword.setError(getString(R.string.e_required));
                    edtConfirmPassword.requestFocus();
                } else if (!password.equals(confirmPassword)) {
                    edtConfirmPassword.setError(getString(R.string.e_confirm_password));
                    edtConfirmPassword.requestFocus();
                } else if (InternetUtils.checkAndShowAlert(getContext(), false)) {

                    KeyboardUtils.hideKeyboard(mActivity);
                    mActivity.progressUtils.showProgressDialog(getString(R.string.pd_wait));

                    final List<Request> mRequestParameters = new ArrayList<>();
                    // Concatenating with "" turns the numeric user id into the text value that
                    // Request expects.
                    mRequestParameters.add(new Request("user_id", "" + loginUser.getUserId(), Request.TYPE.TEXT));
                    mRequestParameters.add(new Request("old_password", oldPassword, Request.TYPE.TEXT));
                    mRequestParameters.add(new Request("new_password", password, Request.TYPE.TEXT));

                    new CallSimpleWebServiceTask(getContext(), "user/change_password", mRequestParameters, new OnResponseListener() {

                        @Override
                        public void onSuccess(String data) {

                            // The dialog is dismissed first in both callbacks, so it closes on
                            // success and on failure.
                            mActivity.progressUtils.dismissProgressDialog();

                            // The server's response text is shown as the success message without
                            // any parsing.
                            AlertUtils.showSuccessToast(getContext(), data);

                            if (mActivity instanceof MainActivity) {
                                ((MainActivity) mActivity).getFragmentUtils().popFragments();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {

                            mActivity.progressUtils.dismissProgressDialog();
                            // An empty server message falls back to the generic unknown-error
                            // string, so the toast is never blank.
                            AlertUtils.showErrorToast(getContext(), StringUtils.isEmpty(message) ? getString(R.string.e_unknown) : message);
                        }
                    }).execute();
                }
            }
        }
    }
}
