/*
 * Null-safe helpers that send results to a uni-app JS callback. invokeAndKeepAlive leaves the
 * callback usable, so one callback can receive several results. The second overload builds
 * {"code":code,"msg":message} and omits msg when it is null.
 */
package com.gui.svga.util;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public class CallbackUtil {

    public static void handleCallback(UniJSCallback callback, JSONObject data) {
        if (callback != null) {
            callback.invokeAndKeepAlive(data);
        }
    }

    public static void handleCallback(UniJSCallback callback, int code, String message) {

        if (callback != null) {
            if (!(code + "").equals("")) {
                JSONObject data = new JSONObject();
                data.put("code", code);
                if (message != null) {
                    data.put("msg", message);
                }
                callback.invokeAndKeepAlive(data);
            }
        }
    }
}
