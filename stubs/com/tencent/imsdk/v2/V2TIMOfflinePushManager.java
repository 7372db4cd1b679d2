/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): this device's offline push, as the in-memory server keeps
 * it (see V2TIMManager): the push settings, and whether the app is in the background with how many unread messages.
 * Nothing is pushed, as no device is offline here.
 */
package com.tencent.imsdk.v2;

public class V2TIMOfflinePushManager {
    private V2TIMOfflinePushConfig config;
    private boolean background;
    private int unreadCount;

    public void setOfflinePushConfig(V2TIMOfflinePushConfig config, V2TIMCallback callback) {
        V2TIMManager.whenLoggedIn(callback, () -> {
            if (config == null || config.token == null || config.token.isEmpty()) {
                callback.onError(V2TIMManager.ERR_INVALID_PARAMETERS, "a config with a device token is required");
                return;
            }
            this.config = config;
            callback.onSuccess();
        });
    }

    public void doBackground(int unreadCount, V2TIMCallback callback) {
        V2TIMManager.whenLoggedIn(callback, () -> {
            if (unreadCount < 0) {
                callback.onError(V2TIMManager.ERR_INVALID_PARAMETERS, "unreadCount is negative");
                return;
            }
            background = true;
            this.unreadCount = unreadCount;
            callback.onSuccess();
        });
    }

    public void doForeground(V2TIMCallback callback) {
        V2TIMManager.whenLoggedIn(callback, () -> {
            background = false;
            unreadCount = 0;
            callback.onSuccess();
        });
    }
}
