/*
 * Shows a contact form and checks its fields in a fixed order: name, email (required and well
 * formed), phone and message. The first failing field gets an error and focus, and the fields
 * after it are not checked. When every checked field is filled in, a fixed success toast is shown
 * and the screen is left through the activity's back handling.
 */
package com.zenneren.fragment;

import android.view.View;
import android.widget.EditText;

import com.zenneren.R;
import com.zenneren.activity.MainActivity;
import com.zenneren.utils.AlertUtils;
import com.zenneren.utils.StringUtils;
import com.zenneren.widgets.MyEditText;

public class ContactUsFragment extends BaseFragment {

    private EditText edtName;
    private EditText edtEmail;
    private EditText edtPhoneNo;
    private EditText edtWebsite;
    private EditText edtMessage;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_contact_us;
    }

    @Override
    protected void initObjects() {

        setupUI(getContentView());

        findViewById(R.id.btnSend).setOnClickListener(this);

        // The views are cast to MyEditText, so the layout must hold MyEditText widgets at these
        // ids or the cast throws ClassCastException.
        edtName = (MyEditText) findViewById(R.id.edtName);
        edtEmail = (MyEditText) findViewById(R.id.edtEmail);
        edtPhoneNo = (MyEditText) findViewById(R.id.edtPhoneNo);
        edtWebsite = (MyEditText) findViewById(R.id.edtWebsite);
        edtMessage = (MyEditText) findViewById(R.id.edtMessage);
    }

    @Override
    protected void updateToolbar() {
        super.updateToolbar();
        if (mActivity instanceof MainActivity) {
            MainActivity activity = (MainActivity) mActivity;
            activity.updateTitle(getString(R.string.contact_us));
            activity.updateToolbarOptions(null);
        }
    }

    @Override
    protected void startLoad() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSend:
                checkAndSendDetails();
                break;
        }
    }

    private void checkAndSendDetails() {

        // This value is read from the name field, and it only has to be non-empty.
        String firstName = edtName.getText().toString();

        if (StringUtils.isEmpty(firstName)) {
            edtName.setError(getString(R.string.e_required));
            edtName.requestFocus();
        } else {

            String email = edtEmail.getText().toString();

            if (StringUtils.isEmpty(email)) {
                edtEmail.setError(getString(R.string.e_required));
                edtEmail.requestFocus();
            } else if (StringUtils.isInValidEmail(email)) {
                edtEmail.setError(getString(R.string.e_incorrect_email));
                edtEmail.requestFocus();
            } else {

                String phoneNo = edtPhoneNo.getText().toString();

                // The phone number is checked only for being non-empty, with no format rule.
                if (StringUtils.isEmpty(phoneNo)) {
                    edtPhoneNo.setError(getString(R.string.e_required));
                    edtPhoneNo.requestFocus();
                } else {

                    String message = edtMessage.getText().toString();

                    if (StringUtils.isEmpty(message)) {
                        edtMessage.setError(getString(R.string.e_required));
                        edtMessage.requestFocus();
                    } else {
                        // The toast text is a fixed literal, and onBackPressed then leaves the
                        // screen through the activity.
                        AlertUtils.showSuccessToast(mActivity, "Message sent successfully!");
                        mActivity.onBackPressed();
                    }
                }
            }
        }
    }
}
