/*
 * Posts mMethod with the request list through ApiUtils, reads the integer "code" from the JSON
 * reply and keeps the whole reply text as the payload. onWorkFinished then sends the payload to
 * onSuccess when the code is 200, and to onError with the code otherwise. Results pass between the
 * two methods through fields, not through the return value.
 */
package com.zenneren.tasks;

import android.content.Context;

import com.zenneren.api.ApiUtils;
import com.zenneren.api.Request;

import java.util.List;

import org.json.JSONObject;

public class CallMyWebServiceTask extends WorkerThread<String> {

    private List<Request> mRequestParameters;
    private OnResponseListener mListener;
    private String mMethod;
    private int code;
    private String data;


    public CallMyWebServiceTask(Context c, String method, List<Request> requestParameters, OnResponseListener listener) {
        super(c);
        this.mMethod = method;
        this.mRequestParameters = requestParameters;
        this.mListener = listener;
    }

    @Override
    public String onWorkInBackground() {
        try {
            String response = ApiUtils.callWebApiWithPost(mMethod, mRequestParameters);
            JSONObject jsonObject = new JSONObject(response);
            code = jsonObject.getInt("code");
            this.data = response;
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure in the call or parse lands here with data still null, so the listener
            // gets onError(500, null).
            code = 500;
        }
        return null;
    }

    protected void onWorkFinished(String data) {
        super.onWorkFinished(data);
        if (mListener != null) {
            if (code == 200)
                mListener.onSuccess(this.data);
            else
                mListener.onError(code, this.data);
        }
    }
}
