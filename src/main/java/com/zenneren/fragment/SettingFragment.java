/*
 * Settings screen backed by loginUser. startLoad copies the two notification flags and the
 * distance type into the switches and the label. Tapping a row toggles a switch, opens the
 * password or profile screen for logged-in users, or opens the distance picker, whose choice is
 * written to realm at once. Switch states are saved only when the view is destroyed:
 * updateSettings writes them to loginUser and posts all four settings to user/update_profile_data.
 */
package com.zenneren.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.zenneren.R;
import com.zenneren.activity.MainActivity;
import com.zenneren.activity.UserProfileActivity;
import com.zenneren.api.Request;
import com.zenneren.tasks.CallSimpleWebServiceTask;
import com.zenneren.tasks.OnResponseListener;
import com.zenneren.utils.AlertUtils;
import com.zenneren.utils.LogM;

import java.util.ArrayList;
import java.util.List;

public class SettingFragment extends BaseFragment {

    private Switch switchNotifications, switchNotificationSound;
    private TextView tvSelDistanceType;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting;
    }

    @Override
    protected void updateToolbar() {
        super.updateToolbar();
        // Title and options are set only when the host is MainActivity; other hosts keep whatever
        // the base class set.
        if (mActivity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) mActivity;
            mainActivity.updateTitle(getString(R.string.setting));
            mainActivity.updateToolbarOptions(null);
        }
    }

    @Override
    protected void initObjects() {
        switchNotifications = (Switch) findViewById(R.id.switchNotifications);
        switchNotificationSound = (Switch) findViewById(R.id.switchNotificationSound);
        tvSelDistanceType = (TextView) findViewById(R.id.tvSelDistanceType);
        findViewById(R.id.llChangePassword).setOnClickListener(this);
        findViewById(R.id.llEditProfile).setOnClickListener(this);
        findViewById(R.id.llNotifications).setOnClickListener(this);
        findViewById(R.id.llNotificationSound).setOnClickListener(this);
        findViewById(R.id.llDistanceType).setOnClickListener(this);
    }

    @Override
    protected void startLoad() {
        LogM.e("Notification: " + loginUser.isNotificationSound());
        switchNotifications.setChecked(loginUser.isNotifications());
        switchNotificationSound.setChecked(loginUser.isNotificationSound());
        tvSelDistanceType.setText(loginUser.getDistanceType());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llChangePassword:
                // Navigation is skipped while isNeedToAskForLogin returns true.
                if (!mActivity.isNeedToAskForLogin()) {
                    if (mActivity instanceof MainActivity)
                        ((MainActivity) mActivity).getFragmentUtils().pushFragment(new ChangePasswordFragment(), true, true);
                }
                break;
            case R.id.llEditProfile:
                if (!mActivity.isNeedToAskForLogin()) {
                    if (mActivity instanceof MainActivity) {
                        Intent intentProfile = new Intent(getContext(), UserProfileActivity.class);
                        startActivity(intentProfile);
                    }
                }
                break;
            case R.id.llNotifications:
                // Only the on-screen switch changes; the value reaches loginUser and the server in
                // updateSettings.
                switchNotifications.setChecked(!switchNotifications.isChecked() ? true : false);
                break;
            case R.id.llNotificationSound:
                switchNotificationSound.setChecked(!switchNotificationSound.isChecked() ? true : false);
                break;
            case R.id.llDistanceType:
                displayDistanceTypeDialog();
                break;
        }
    }

    /**
     * Preselects the stored distance type by a case-insensitive match. selected stays -1 when the
     * stored value matches neither "KM" nor "MILE".
     */
    private void displayDistanceTypeDialog() {
        final String[] items = new String[]{"KM", "MILE"};
        int selected = -1;
        for (int i = 0; i < items.length; i++) {
            if (items[i].equalsIgnoreCase(loginUser.getDistanceType())) {
                selected = i;
                break;
            }
        }
        AlertUtils.showSingleChoiceListAlert(getContext(), getString(R.string.distance_type), items, selected, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The chosen item is stored in upper case ("KM" or "MILE") inside a realm
                // transaction; the label is then reread from loginUser.
                realm.beginTransaction();
                loginUser.setDistanceType(items[which]);
                realm.commitTransaction();
                tvSelDistanceType.setText(loginUser.getDistanceType());
            }
        });
    }

    @Override
    public void onDestroyView() {
        LogM.e("Saving Settings");
        // Runs before super.onDestroyView so the switches can still be read.
        updateSettings();
        super.onDestroyView();
    }

    private void updateSettings() {
        // Nothing is saved or sent when the realm is closed or loginUser is no longer usable, so
        // switch changes made on this screen are then lost.
        if (!realm.isClosed()) {
            try {
                // Throws if the user object is no longer valid
                loginUser.getUserId();
            } catch (IllegalStateException e) {
                return;
            }
            realm.beginTransaction();
            loginUser.setNotifications(switchNotifications.isChecked());
            loginUser.setNotificationSound(switchNotificationSound.isChecked());
            realm.commitTransaction();
            List<Request> mRequestParameters = new ArrayList<>();
            mRequestParameters.add(new Request("user_id", loginUser.getUserId() + "", Request.TYPE.TEXT));
            // The server takes notifications as ON/OFF and sound as YES/NO; the distance type is
            // sent as stored.
            mRequestParameters.add(new Request("is_notification", (loginUser.isNotifications()) ? "ON" : "OFF", Request.TYPE.TEXT));
            mRequestParameters.add(new Request("notification_sound", (loginUser.isNotificationSound()) ? "YES" : "NO", Request.TYPE.TEXT));
            mRequestParameters.add(new Request("distance_type", loginUser.getDistanceType(), Request.TYPE.TEXT));

            // Both callbacks are empty: the screen is closing, and a failed save is neither shown
            // nor retried.
            new CallSimpleWebServiceTask(getContext(), "user/update_profile_data", mRequestParameters, new OnResponseListener() {
                @Override
                public void onSuccess(String jsonData) {
                }

                @Override
                public void onError(int errorCode, String message) {
                }
            }).execute();
        }
    }
}
