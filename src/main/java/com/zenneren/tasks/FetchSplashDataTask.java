/*
 * Loads the first stored LoginUser from the default Realm and posts its user id to
 * user/get_user_profile_data. On a 200 reply it writes the reply's "data" into that user through
 * ApiConstants.parseUser inside a Realm transaction. The Realm instance is a field so that
 * updateUserDetails can use it, and it is opened and closed within onWorkInBackground.
 */
package com.zenneren.tasks;

import android.content.Context;

import com.zenneren.api.ApiConstants;
import com.zenneren.api.ApiUtils;
import com.zenneren.api.Request;
import com.zenneren.realm.LoginUser;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FetchSplashDataTask extends WorkerThread<String> {

    private Realm realm;
    private LoginUser loginUser;

    public FetchSplashDataTask(Context c) {
        super(c);
    }

    @Override
    public String onWorkInBackground() {
        try {
            realm = Realm.getDefaultInstance();
            loginUser = realm.where(LoginUser.class).findFirst();
            updateUserDetails();
            // Returned whenever nothing throws, including a non-200 reply where nothing is
            // written; any exception gives null instead.
            return "success";
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (realm != null) {
                realm.close();
                realm = null;
            }
        }
        return null;
    }

    private void updateUserDetails() throws Exception {
        List<Request> mRequestParameters = new ArrayList<>();
        // With no stored user, loginUser is null, so this line throws and the task returns null.
        mRequestParameters.add(new Request("user_id", "" + loginUser.getUserId(), Request.TYPE.TEXT));
        String data = ApiUtils.callWebApiWithPost("user/get_user_profile_data",
                mRequestParameters);
        JSONObject joMain = new JSONObject(data);
        int responseCode = joMain.getInt("code");
        if (responseCode == 200) {
            String invoiceData = joMain.optString("data");
            // If parseUser throws, the transaction is cancelled and the exception reaches the
            // outer catch.
            realm.beginTransaction();
            try {
                loginUser = ApiConstants.parseUser(loginUser, invoiceData);
            } catch (Exception e) {
                realm.cancelTransaction();
                throw e;
            }
            realm.commitTransaction();
        }

    }
}
