/*
 * Posts mMethod with the request list through ApiUtils and reads "code" from the JSON reply. It
 * takes the "data" string when the code is 200 and the "message" string otherwise. onWorkFinished
 * passes that string to onSuccess for 200, and to onError with the code for anything else.
 */
package com.zenneren.tasks;

import android.content.Context;

import com.zenneren.api.ApiUtils;
import com.zenneren.api.Request;

import java.util.List;

import org.json.JSONObject;

public class CallWebServiceTask extends WorkerThread<String> {

    private List<Request> mRequestParameters;
    private OnResponseListener mListener;
    private String mMethod;
    private int code;
    private String data;


    public CallWebServiceTask(Context c, String method, List<Request> requestParameters, OnResponseListener listener) {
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
            // Both keys are read with getString, which throws when the key is missing, so
            // {"code":200} alone ends in the catch block and becomes onError(500, null).
            if (code == 200)
                data = jsonObject.getString("data");
            else
                data = jsonObject.getString("message");
        } catch (Exception ex) {
            ex.printStackTrace();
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
