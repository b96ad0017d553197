/*
 * Callbacks the tasks here call: onSuccess for code 200, and onError with any other code.
 */
package com.zenneren.tasks;

public interface OnResponseListener {
    void onSuccess(String data);

    void onError(int code, String data);
}
