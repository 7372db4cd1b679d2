/*
 * Turns HttpPostThread2 messages into ResultCallback calls: what -1, or an empty or null obj,
 * gives onFailure. Anything else passes the obj string to onSuccess, on this Handler's thread.
 */
package com.veltefen.idocr.business;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

public class ResultMessageHandler extends Handler {
    public ResultCallback callback;

    public ResultMessageHandler(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == -1) {
            callback.onFailure();
        } else {
            String res = (String) msg.obj;
            if (TextUtils.isEmpty(res)) {
                callback.onFailure();
            } else {
                callback.onSuccess(res);
            }
        }
    }
}
