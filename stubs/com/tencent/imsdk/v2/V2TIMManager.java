/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2), a client of Tencent's IM server. The server is kept in
 * memory in this process, by this class and the other managers: the users' profiles, groups, invitations and
 * messages. An event that the server sends to a user reaches this process's listeners when that user is the one
 * logged in here; a login of another user takes the place of the one logged in here. Answers and events come on
 * the main thread, as the SDK's do. The server cannot check a userSig without the app's secret key, so any userSig
 * that is not empty passes. Error codes are this stand-in's own.
 */
package com.tencent.imsdk.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class V2TIMManager {
    public static final int V2TIM_STATUS_LOGINED = 1;
    public static final int V2TIM_STATUS_LOGINING = 2;
    public static final int V2TIM_STATUS_LOGOUT = 3;

    static final int ERR_SDK_NOT_INITIALIZED = 6013;
    static final int ERR_SDK_NOT_LOGGED_IN = 6014;
    static final int ERR_INVALID_PARAMETERS = 6017;
    static final int ERR_NOT_ALLOWED = 10007;
    static final int ERR_NOT_FOUND = 10010;

    private static V2TIMManager instance;

    private final V2TIMSignalingManager signalingManager = new V2TIMSignalingManager();
    private final V2TIMGroupManager groupManager = new V2TIMGroupManager();
    private final V2TIMOfflinePushManager offlinePushManager = new V2TIMOfflinePushManager();
    private final V2TIMMessageManager messageManager = new V2TIMMessageManager();
    private final V2TIMConversationManager conversationManager = new V2TIMConversationManager();
    private final V2TIMFriendshipManager friendshipManager = new V2TIMFriendshipManager();
    private final V2TIMCommunityManager communityManager = new V2TIMCommunityManager();
    /** The server's users: a profile for each user who has logged in. */
    private final Map<String, V2TIMUserFullInfo> users = new HashMap<>();
    private final List<V2TIMSDKListener> sdkListeners = new CopyOnWriteArrayList<>();
    final List<V2TIMSimpleMsgListener> simpleMsgListeners = new CopyOnWriteArrayList<>();
    final List<V2TIMGroupListener> groupListeners = new CopyOnWriteArrayList<>();
    private int sdkAppID;
    private volatile String loginUser;

    public static synchronized V2TIMManager getInstance() {
        if (instance == null) {
            instance = new V2TIMManager();
        }
        return instance;
    }

    public static V2TIMSignalingManager getSignalingManager() {
        return getInstance().signalingManager;
    }

    public static V2TIMGroupManager getGroupManager() {
        return getInstance().groupManager;
    }

    public static V2TIMOfflinePushManager getOfflinePushManager() {
        return getInstance().offlinePushManager;
    }

    public static V2TIMMessageManager getMessageManager() {
        return getInstance().messageManager;
    }

    public static V2TIMConversationManager getConversationManager() {
        return getInstance().conversationManager;
    }

    public static V2TIMFriendshipManager getFriendshipManager() {
        return getInstance().friendshipManager;
    }

    public static V2TIMCommunityManager getCommunityManager() {
        return getInstance().communityManager;
    }

    static void post(Runnable task) {
        postDelayed(task, 0);
    }

    static void postDelayed(Runnable task, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMillis);
    }

    /** Runs a call's work on the main thread once the user is logged in; else answers the call's error. */
    static void whenLoggedIn(V2TIMCallback callback, Runnable task) {
        post(() -> {
            if (getInstance().loginUser == null) {
                callback.onError(ERR_SDK_NOT_LOGGED_IN, "not logged in");
            } else {
                task.run();
            }
        });
    }

    static V2TIMCallback answer(V2TIMValueCallback<?> callback) {
        return new V2TIMCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError(code, desc);
            }
        };
    }

    /** True when the server's event for userID reaches this process. */
    static boolean isHere(String userID) {
        return userID != null && userID.equals(getInstance().loginUser);
    }

    /**
     * The context and config are ignored in this stub, unlike the SDK, which takes its log level
     * and log listener from the config.
     */
    public boolean initSDK(Context context, int sdkAppID, V2TIMSDKConfig config) {
        if (sdkAppID <= 0) {
            return false;
        }
        if (this.sdkAppID != sdkAppID) {
            this.sdkAppID = sdkAppID;
            // These connect events fire one after the other with no network behind them, and only
            // when the app ID changes. The SDK reports onConnecting and onConnectSuccess as its
            // link to the server is made.
            post(() -> {
                for (V2TIMSDKListener listener : sdkListeners) {
                    listener.onConnecting();
                    listener.onConnectSuccess();
                }
            });
        }
        return true;
    }

    public void addIMSDKListener(V2TIMSDKListener listener) {
        sdkListeners.add(listener);
    }

    public void removeIMSDKListener(V2TIMSDKListener listener) {
        sdkListeners.remove(listener);
    }

    public void login(String userID, String userSig, V2TIMCallback callback) {
        post(() -> {
            if (sdkAppID == 0) {
                callback.onError(ERR_SDK_NOT_INITIALIZED, "initSDK first");
            } else if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(userSig)) {
                callback.onError(ERR_INVALID_PARAMETERS, "userID and userSig are required");
            } else {
                users.computeIfAbsent(userID, id -> {
                    V2TIMUserFullInfo profile = new V2TIMUserFullInfo();
                    profile.userID = id;
                    return profile;
                });
                loginUser = userID;
                callback.onSuccess();
            }
        });
    }

    public void logout(V2TIMCallback callback) {
        post(() -> {
            loginUser = null;
            callback.onSuccess();
        });
    }

    /** The user logged in here; "" when no one is, as the SDK answers. */
    public String getLoginUser() {
        return loginUser == null ? "" : loginUser;
    }

    /**
     * A login here takes effect in one posted step, so this never answers LOGINING, unlike the
     * SDK, which reports LOGINING while a login is under way.
     */
    public int getLoginStatus() {
        return loginUser == null ? V2TIM_STATUS_LOGOUT : V2TIM_STATUS_LOGINED;
    }

    V2TIMUserFullInfo profile(String userID) {
        return users.get(userID);
    }

    public void getUsersInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMUserFullInfo>> callback) {
        whenLoggedIn(answer(callback), () -> {
            if (userIDList == null || userIDList.isEmpty()) {
                callback.onError(ERR_INVALID_PARAMETERS, "userIDList is empty");
                return;
            }
            List<V2TIMUserFullInfo> infoList = new ArrayList<>();
            for (String userID : userIDList) {
                if (users.containsKey(userID)) {
                    infoList.add(users.get(userID));
                }
            }
            callback.onSuccess(infoList);
        });
    }

    public void setSelfInfo(V2TIMUserFullInfo info, V2TIMCallback callback) {
        whenLoggedIn(callback, () -> {
            if (info.gender < 0 || info.gender > 2 || info.allowType < 0 || info.allowType > 2) {
                callback.onError(ERR_INVALID_PARAMETERS, "gender and allowType are 0, 1 or 2");
                return;
            }
            V2TIMUserFullInfo profile = users.get(loginUser);
            info.changes.forEach(change -> change.accept(profile));
            callback.onSuccess();
            for (V2TIMSDKListener listener : sdkListeners) {
                listener.onSelfInfoUpdated(profile);
            }
        });
    }

    public void addSimpleMsgListener(V2TIMSimpleMsgListener listener) {
        simpleMsgListeners.add(listener);
    }

    public void removeSimpleMsgListener(V2TIMSimpleMsgListener listener) {
        simpleMsgListeners.remove(listener);
    }

    public String sendC2CTextMessage(String text, String userID, V2TIMValueCallback<V2TIMMessage> callback) {
        return messageManager.send(V2TIMMessage.text(text), userID, null, 0, callback);
    }

    public String sendC2CCustomMessage(byte[] customData, String userID, V2TIMValueCallback<V2TIMMessage> callback) {
        return messageManager.send(V2TIMMessage.custom(customData), userID, null, 0, callback);
    }

    public String sendGroupTextMessage(String text, String groupID, int priority, V2TIMValueCallback<V2TIMMessage> callback) {
        return messageManager.send(V2TIMMessage.text(text), null, groupID, priority, callback);
    }

    public String sendGroupCustomMessage(byte[] customData, String groupID, int priority, V2TIMValueCallback<V2TIMMessage> callback) {
        return messageManager.send(V2TIMMessage.custom(customData), null, groupID, priority, callback);
    }

    public void addGroupListener(V2TIMGroupListener listener) {
        groupListeners.add(listener);
    }

    public void removeGroupListener(V2TIMGroupListener listener) {
        groupListeners.remove(listener);
    }

    public void createGroup(String groupType, String groupID, String groupName, V2TIMValueCallback<String> callback) {
        V2TIMGroupInfo info = new V2TIMGroupInfo();
        info.setGroupType(groupType);
        info.setGroupID(groupID);
        info.setGroupName(groupName);
        groupManager.createGroup(info, null, callback);
    }

    public void joinGroup(String groupID, String message, V2TIMCallback callback) {
        // The message is dropped in this stub, unlike the SDK, which sends it with the join
        // application as its reason.
        groupManager.join(groupID, callback);
    }

    public void quitGroup(String groupID, V2TIMCallback callback) {
        groupManager.quit(groupID, callback);
    }

    public void dismissGroup(String groupID, V2TIMCallback callback) {
        groupManager.dismiss(groupID, callback);
    }
}
