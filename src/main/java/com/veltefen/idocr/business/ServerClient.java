/*
 * Relays commands between a server and a card callback. requestCardRead posts the device id and
 * read options. Each server reply brings a token and data: the data goes to
 * callback.handleCommand, and its answer is posted back with that token through postData. The loop
 * repeats until the server calls onResult or a request fails; postData also stops with a failure
 * when handleCommand returns an empty answer.
 */
package com.veltefen.idocr.business;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerClient {
    public static ServerClient instance;
    /**
     * Session token, replaced by each reply and sent with the next postData; the single instance
     * shares it across all exchanges.
     */
    public String token;

    public static String setToken(ServerClient client, String token) {
        client.token = token;
        return token;
    }

    /**
     * readLen is always "80", and readPhoto is "02" when AppConfig.readPicture is set and "01"
     * otherwise; JSON errors while filling the body are ignored.
     */
    public void requestCardRead(String url, String deviceId, final DataCallback callback) {
        JSONObject param = new JSONObject();
        try {
            param.put("deviceId", deviceId);
            param.put("readLen", "80");
            if (AppConfig.readPicture) {
                param.put("readPhoto", "02");
            } else {
                param.put("readPhoto", "01");
            }
        } catch (JSONException e) {
        }
        BusinessRequests.connect(url, param, new ResponseCallback() {
            // The first exchange only starts the loop, so its result callback does nothing.
            @Override
            public void onResult(String result) {
            }

            @Override
            public void onFailed(String message) {
                callback.onFailed(message);
            }

            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onResponse(String token, String data) {
                String decoded;
                setToken(ServerClient.this, token);
                // The first answer is posted even when empty; only postData checks for that.
                decoded = callback.handleCommand(data);
                postDataVia(ServerClient.this, url, decoded, callback);
            }
        });
    }

    public static void postDataVia(ServerClient client, String url, String data, DataCallback callback) {
        client.postData(url, data, callback);
    }

    /**
     * Lazily creates one shared instance, without locking.
     */
    public static ServerClient getInstance() {
        if (instance == null) {
            instance = new ServerClient();
        }
        return instance;
    }

    public final void postData(String url, String data, final DataCallback callback) {
        JSONObject param = new JSONObject();
        try {
            param.put("data", data);
        } catch (JSONException e) {
        }
        // Each exchange carries the token from the previous reply.
        BusinessRequests.exchange(url, param, this.token, new ResponseCallback() {
            @Override
            public void onResult(String result) {
                callback.onResult(result);
            }

            @Override
            public void onFailed(String message) {
                callback.onFailed(message);
            }

            @Override
            public void onResponse(String token, String data) {
                String decoded;
                setToken(ServerClient.this, token);
                decoded = callback.handleCommand(data);
                // An empty answer stops the loop and reports a failure instead of posting.
                if (TextUtils.isEmpty(decoded)) {
                    callback.onFailed("指令返回为空");
                } else {
                    postDataVia(ServerClient.this, url, decoded, callback);
                }
            }

            @Override
            public void onStart() {
                callback.onStart();
            }
        });
    }
}
