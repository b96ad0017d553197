/*
 * Posts mMethod with the request list through ApiUtils and reads the integer "code" from the JSON
 * reply. The payload is the reply's "message" string when that key exists, and the whole reply
 * text otherwise. onWorkFinished routes it to onSuccess for code 200 and to onError otherwise, and
 * any exception sets the code to 500.
 */
package com.zenneren.tasks;

import android.content.Context;

import com.zenneren.api.ApiUtils;
import com.zenneren.api.Request;

import java.util.List;

import org.json.JSONObject;

public class CallSimpleWebServiceTask extends WorkerThread<String> {

    private List<Request> mRequestParameters;
    private OnResponseListener mListener;
    private String mMethod;
    private int code;
    private String data;


    public CallSimpleWebServiceTask(Context c, String method, List<Request> requestParameters, OnResponseListener listener) {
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
            // Example: {"code":400,"message":"Denied"} gives onError(400, "Denied"), while
            // {"code":200,"id":7} gives onSuccess with that whole text.
            if (jsonObject.has("message"))
                data = jsonObject.getString("message");
            else
                data = response;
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
