/*
 * Exposes the IM SDK and TRTCCalling calling features to uni-app JavaScript as a UniModule. Each
 * exposed method takes a fastjson JSONObject, checks its required keys, calls an SDK manager, and
 * answers through the UniJSCallback. init must run first: it performs a remote authorization check
 * that sets isAuth, creates the listener maps, and caches the manager singletons, and most other
 * methods return early with the code-110 message while isAuth is false. Listeners come in two
 * styles. The set/remove style keeps one listener per kind in a field and replaces it on each set,
 * while the add/remove style keeps any number in maps keyed by a random UUID listenerId that is
 * returned to JS. Replies take the shape {status:true,...} on success and {code,msg} on failure,
 * built by the private helpers at the end.
 */
package com.garviren.tencentavsmart;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garviren.tencentavsmart.model.calling.TRTCCalling;
import com.garviren.tencentavsmart.model.calling.TRTCCallingDelegate;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMCreateGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMGroupListener;
import com.tencent.imsdk.v2.V2TIMGroupManager;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMOfflinePushConfig;
import com.tencent.imsdk.v2.V2TIMOfflinePushInfo;
import com.tencent.imsdk.v2.V2TIMOfflinePushManager;
import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.imsdk.v2.V2TIMSignalingListener;
import com.tencent.imsdk.v2.V2TIMSignalingManager;
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 腾讯云通话扩展插件
 */
public class RYCallingModule extends UniModule {
    /**
     * Written only by init, from the remote authorization result, and read by every guard below.
     * It stays false until init succeeds, so calls made before init only get the code-110 reply.
     */
    private Boolean isAuth = false;
    //主要功能管理类
    private TRTCCalling mCalling;
    /**
     * These are filled by init after the authorization check passes and stay null before that.
     * destroy clears the signaling, group and offline-push managers below but leaves mManager set.
     */
    private V2TIMManager mManager;
    private V2TIMSignalingManager mSignalingManager;
    private V2TIMGroupManager mTIMGroupManager;
    private V2TIMOfflinePushManager mTIMOfflinePushManager;

    /**
     * This flag and isOnNetworkQuality persist between setCallingListener calls. A later call that
     * omits the key reuses the earlier value and does not reset it to false.
     */
    private Boolean isUserVolume = false;//判断是否开启通话音量回调
    private boolean isOnNetworkQuality = false;//判断是否开启网络状态回调
    private RYCallingListener mCallingListener;
    private RYSDKListener mSDKListener;
    private RYSimpleMsgListener mSimpleMsgListener;
    private RYSignalingListener mSignalingListener;
    private RYGroupListener mGroupListener;

    //监听
    private UniJSCallback mCallingListenCallback;//通话监听
    /**
     * These are the JS callbacks the single listeners report through. They are kept alive by
     * invokeAndKeepAlive and set to null by the matching remove call.
     */
    private UniJSCallback mSimpleMsgListenCallback;//消息监听
    private UniJSCallback mSignalingListenCallback;//信令监听
    private UniJSCallback mGroupListenCallback;//群监听
    private UniJSCallback mSdkListenCallback;//sdk监听

    private HashMap<String, RYSDKListener> mSDKListenerList;
    private HashMap<String, RYSimpleMsgListener> mSimpleMsgListenerList;
    private HashMap<String, RYSignalingListener> mSignalingListenerList;
    private HashMap<String, RYGroupListener> mGroupListenerList;
    /**
     * The last four maps are filled and emptied only through keepListener and dropListener.
     */
    private HashMap<String, RYAdvancedMsgListener> mAdvancedMsgListenerList;
    private HashMap<String, RYConversationListener> mConversationListenerList;
    private HashMap<String, RYFriendListener> mFriendListenerList;
    private HashMap<String, RYCommunityListener> mCommunityListenerList;

    /**
     * Shared conversion singleton. Its js-prefixed methods turn SDK values into the numbers sent
     * to JS, and its hy-prefixed methods turn JS input into SDK values before a call.
     */
    private RYCallingModuleDataModel moduleDataModel;

    /**
     * 初始化 通话扩展组件
     *
     * @param data {
     * sdkAppId : xxx
     * docPath : xxx 非必填, plus.io.convertLocalFileSystemURL('_doc')的系统路径
     * }
     */
    @UniJSMethod(uiThread = false)
    public void init(JSONObject data, UniJSCallback callback) {
        // sdkAppId is checked before anything else, so a missing key returns code 110 and leaves
        // isAuth and all other fields untouched.
        if (!data.containsKey("sdkAppId")) {
            callbackParam(callback, "sdkAppId参数为必填");
            return;
        }
        int sdkAppId = data.getIntValue("sdkAppId");
        String packageName = mWXSDKInstance.getContext().getPackageName();
        JSONObject param = new JSONObject();
        param.put("sdkAppId", sdkAppId);
        param.put("packageName", packageName);
        param.put("module", "avsmart");
        // checkAuth returns its answer directly, so init waits on this non-UI thread (uiThread =
        // false) until the result is known. That boolean becomes the gate for the whole module.
        isAuth = RYAVSmartUtils.getInstance().checkAuth("/app/avsmart/auth", param);//判断是否有权限
        // On refusal nothing below runs, so the maps and managers keep their previous values,
        // which are null on a first call.
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        moduleDataModel = RYCallingModuleDataModel.getInstance();
        mSDKListenerList = new HashMap<>();
        mSimpleMsgListenerList = new HashMap<>();
        mSignalingListenerList = new HashMap<>();
        mGroupListenerList = new HashMap<>();
        mAdvancedMsgListenerList = new HashMap<>();
        mConversationListenerList = new HashMap<>();
        mFriendListenerList = new HashMap<>();
        mCommunityListenerList = new HashMap<>();
        // docPath is optional and is handed to the RYIMDataModel singleton as it is.
        if (data.containsKey("docPath")) {
            RYIMDataModel.getInstance().setPath(data.getString("docPath"));
        }

        // TRTCCalling is obtained from the host Context, while the V2TIM managers come from static
        // accessors.
        mCalling = TRTCCalling.sharedInstance(mWXSDKInstance.getContext());
        mManager = V2TIMManager.getInstance();
        mSignalingManager = V2TIMManager.getSignalingManager();
        mTIMGroupManager = V2TIMManager.getGroupManager();
        mTIMOfflinePushManager = V2TIMManager.getOfflinePushManager();
        // Success is reported only after all managers are assigned, so JS can start calling other
        // methods as soon as this reply arrives.
        callbackSucc(callback);
    }

    /**
     * 设置通话监听
     *
     * @param data {
     * isUserVolume: xxx 是否设置音量监听
     * isOnNetworkQuality: xxx 是否设置通话网络质量监听
     * }
     * @param callback 回调
     */
    @UniJSMethod(uiThread = false)
    public void setCallingListener(JSONObject data, UniJSCallback callback) {
        // The same guard opens most exposed methods. It replies with code 110 and returns before
        // any field is read.
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // Only keys that are present update the flags. For example, a first call with
        // {isUserVolume:true} followed by a call with {} still has volume callbacks enabled.
        if (data.containsKey("isUserVolume")) {
            isUserVolume = data.getBooleanValue("isUserVolume");
        }
        if (data.containsKey("isOnNetworkQuality")) {
            isOnNetworkQuality = data.getBooleanValue("isOnNetworkQuality");
        }
        // The callback is stored before the wrapper is rebuilt, so the new wrapper and the reply
        // below use the same JS callback.
        mCallingListenCallback = callback;
        // The previous delegate is detached before a new one is added. Otherwise each repeated
        // call would add another delegate, and JS would receive every call event once per
        // delegate.
        if (mCallingListener != null) {
            mCalling.removeDelegate(mCallingListener.getListener());
        }
        mCallingListener = new RYCallingListener();
        mCallingListener.setCallback(mCallingListenCallback);
        mCallingListener.setIsUserVolume(isUserVolume);
        mCallingListener.setIsOnNetworkQuality(isOnNetworkQuality);
        TRTCCallingDelegate listener = mCallingListener.getListener();
        mCalling.addDelegate(listener);

        JSONObject ret = new JSONObject();
        ret.put("status", true);
        // invokeAndKeepAlive keeps the callback usable, so the wrapper can later send call events
        // through the same callback after this first {status:true}.
        mCallingListenCallback.invokeAndKeepAlive(ret);
    }

    /**
     * 取消设置通话监听
     */
    @UniJSMethod(uiThread = false)
    public void removeCallingListener(JSONObject data, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // The JS callback is dropped and the delegate detached. Success is reported even when no
        // listener was set.
        if (mCallingListenCallback != null) {
            mCallingListenCallback = null;
        }
        if (mCallingListener != null) {
            mCalling.removeDelegate(mCallingListener.getListener());
        }
        mCallingListener = null;
        callbackSucc(callback);
    }

    /**
     * 添加sdk监听
     */
    @UniJSMethod(uiThread = false)
    public void addSDKListener(JSONObject data, UniJSCallback callback) {
        // Both the set and add styles register on mManager. The add style never touches
        // mSDKListener, so both kinds can be active together.
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // A random UUID is used as the key, so repeated adds never collide. JS must keep the
        // returned listenerId to remove this listener later.
        String key = UUID.randomUUID().toString();

        RYSDKListener listener = new RYSDKListener();
        listener.setCallback(callback);
        V2TIMSDKListener timsdkListener = listener.getListener();
        // The wrapper's SDK listener object is registered here. Removal relies on getListener()
        // returning this same object.
        mManager.addIMSDKListener(timsdkListener);

        this.mSDKListenerList.put(key, listener);

        JSONObject ret = new JSONObject();
        ret.put("status", true);
        ret.put("listenerId", key);
        // The reply carries listenerId and keeps the callback alive for the SDK events routed
        // through it.
        callback.invokeAndKeepAlive(ret);
    }

    /**
     * 设置sdk监听
     */
    @UniJSMethod(uiThread = false)
    public void setSDKListener(JSONObject data, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // This follows the same replace pattern as setCallingListener, so at most one listener set
        // through this method is registered at a time.
        mSdkListenCallback = callback;
        if (mSDKListener != null) {
            mManager.removeIMSDKListener(mSDKListener.getListener());
        }
        mSDKListener = new RYSDKListener();
        mSDKListener.setCallback(mSdkListenCallback);
        V2TIMSDKListener timsdkListener = mSDKListener.getListener();
        mManager.addIMSDKListener(timsdkListener);
        JSONObject ret = new JSONObject();
        ret.put("status", true);
        mSdkListenCallback.invokeAndKeepAlive(ret);
    }

    /**
     * 移除sdk监听
     */
    @UniJSMethod(uiThread = false)
    public void removeSDKListener(JSONObject data, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // With a listenerId, only that map entry is removed, and an unknown id is ignored. Without
        // one, the single listener from setSDKListener is removed. Both paths report success.
        if (data.containsKey("listenerId")) {
            String key = data.getString("listenerId");
            if (mSDKListenerList.containsKey(key)) {
                RYSDKListener sdkListener = mSDKListenerList.get(key);
                V2TIMSDKListener sdkListenerListener = sdkListener.getListener();
                mManager.removeIMSDKListener(sdkListenerListener);
                mSDKListenerList.remove(key);
            }
        } else {
            if (mSdkListenCallback != null) {
                mSdkListenCallback = null;
            }
            if (mSDKListener != null) {
                mManager.removeIMSDKListener(mSDKListener.getListener());
            }
            mSDKListener = null;
        }
        callbackSucc(callback);
    }

    /**
     * 销毁通话扩展组件
     */
    @UniJSMethod(uiThread = false)
    public void destroy(JSONObject data, UniJSCallback callback) {
        // destroy still requires isAuth and leaves it true afterwards.
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // Only these references are cleared. mManager, mCalling and the advanced-message,
        // conversation, friend and community maps keep their values.
        mSDKListenerList = null;
        mSimpleMsgListenerList = null;
        mSignalingListenerList = null;
        mGroupListenerList = null;
        // mCalling.destroy() runs on the TRTCCalling shared instance obtained in init.
        mCalling.destroy();
        mSignalingManager = null;
        mTIMGroupManager = null;
        mTIMOfflinePushManager = null;
        callbackSucc(callback);
    }

    /**
     * 登录
     *
     * @param data 登录信息
     * {
     * sdkAppId : xxx sdkAppId，必填
     * userId : xxx 用户id
     * userSig : xxx 用户签名，非必填
     * }
     * @param callback 回调
     */
    @UniJSMethod(uiThread = false)
    public void login(JSONObject data, UniJSCallback callback) {
        // Only sdkAppId and userId are required. userSig is optional because it can be fetched.
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (!data.containsKey("sdkAppId") || !data.containsKey("userId")) {
            callbackParam(callback, "sdkAppId和userId参数为必填");
            return;
        }
        int sdkAppId = data.getIntValue("sdkAppId");
        String userId = data.getString("userId");
        String userSig;
        // A userSig supplied by the caller is used as it is. Otherwise it is fetched from the auth
        // service for this userId.
        if (data.containsKey("userSig")) {
            userSig = data.getString("userSig");
        } else {
            if (!isAuth) {
                callbackParam(callback, "userSig参数为必填");
                return;
            }
            // getUserSig returns the signature string directly, so login blocks until it is
            // available.
            userSig = RYAVSmartUtils.getInstance().getUserSig("/app/avsmart/getusersig", userId);
        }
        // TRTCCalling reports the outcome asynchronously. onError becomes {code,msg} and onSuccess
        // becomes {status:true}, each through a one-shot invoke.
        mCalling.login(sdkAppId, userId, userSig, new TRTCCalling.ActionCallBack() {
            @Override
            public void onError(int code, String msg) {
                callbackFail(callback, code, msg);
            }

            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }
        });
    }

    /**
     * 退出登录
     */
    @UniJSMethod(uiThread = false)
    public void logout(JSONObject data, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // This goes through mCalling rather than mManager, matching login.
        mCalling.logout(new TRTCCalling.ActionCallBack() {
            @Override
            public void onError(int code, String msg) {
                callbackFail(callback, code, msg);
            }

            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }
        });
    }

    /**
     * 获取登录用户信息
     */
    @UniJSMethod(uiThread = false)
    public void getLoginUser(JSONObject data, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // The SDK answers synchronously here, so the reply is sent at once with a one-shot invoke.
        String result = mManager.getLoginUser();
        JSONObject ret = new JSONObject();
        ret.put("status", true);
        ret.put("userId", result);
        callback.invoke(ret);
    }

    /**
     * 获取登录状态
     */
    @UniJSMethod(uiThread = false)
    public void getLoginStatus(JSONObject data, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // The raw SDK login status is converted by jsLoginStatus before being sent as loginStatus.
        int result = mManager.getLoginStatus();
        int jsStatus = moduleDataModel.jsLoginStatus(result);
        JSONObject ret = new JSONObject();
        ret.put("status", true);
        ret.put("loginStatus", jsStatus);
        callback.invoke(ret);
    }

    /**
     * 添加消息接收监听
     */
    @UniJSMethod(uiThread = false)
    public void addSimpleMsgListener(JSONObject data, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        // This uses the same UUID-keyed pattern as addSDKListener, stored in
        // mSimpleMsgListenerList.
        String key = UUID.randomUUID().toString();

        RYSimpleMsgListener listener = new RYSimpleMsgListener();
        listener.setCallback(callback);
        V2TIMSimpleMsgListener imListener = listener.getListener();
        // Each added wrapper is registered separately, so two adds deliver each incoming message
        // to both callbacks.
        mManager.addSimpleMsgListener(imListener);

        this.mSimpleMsgListenerList.put(key, listener);

        JSONObject ret = new JSONObject();
        ret.put("status", true);
        ret.put("listenerId", key);
        // The callback stays alive after this first reply so the wrapper can forward received
        // messages through it.
        callback.invokeAndKeepAlive(ret);
    }

    /**
     * 设置消息接收监听
     */
    @UniJSMethod(uiThread = false)
    public void setSimpleMsgListener(JSONObject data ,UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // This is the single-listener variant. The old wrapper is unregistered before the new one
        // is added, so only the latest callback receives messages.
        mSimpleMsgListenCallback = callback;
        if (mSimpleMsgListener != null) {
            mManager.removeSimpleMsgListener(mSimpleMsgListener.getListener());
        }
        mSimpleMsgListener = new RYSimpleMsgListener();
        mSimpleMsgListener.setCallback(mSimpleMsgListenCallback);
        V2TIMSimpleMsgListener imSimpleMsgListener = mSimpleMsgListener.getListener();
        mManager.addSimpleMsgListener(imSimpleMsgListener);
        JSONObject ret = new JSONObject();
        ret.put("status", true);
        mSimpleMsgListenCallback.invokeAndKeepAlive(ret);
    }

    /**
     * 移除消息接收监听
     */
    @UniJSMethod(uiThread = false)
    public void removeSimpleMsgListener(JSONObject data, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // This removes either one map entry by listenerId or the single listener. An unknown id
        // still yields success.
        if (data.containsKey("listenerId")) {
            String key = data.getString("listenerId");
            if (mSimpleMsgListenerList.containsKey(key)) {
                RYSimpleMsgListener imSimpleMsgListener = mSimpleMsgListenerList.get(key);
                V2TIMSimpleMsgListener imSimpleMsgListenerListener = imSimpleMsgListener.getListener();
                mManager.removeSimpleMsgListener(imSimpleMsgListenerListener);
                mSimpleMsgListenerList.remove(key);
            }
        } else {
            if (mSimpleMsgListenCallback != null) {
                mSimpleMsgListenCallback = null;
            }
            if (mSimpleMsgListener != null) {
                mManager.removeSimpleMsgListener(mSimpleMsgListener.getListener());
            }
            mSimpleMsgListener = null;
        }
        callbackSucc(callback);
    }

    /**
     * 发送 c2c 文本消息
     */
    @UniJSMethod(uiThread = false)
    public void sendC2CTextMessage(JSONObject data, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // Both text and userId must be present. Their values are passed on without further checks.
        if (!data.containsKey("text") || !data.containsKey("userId")) {
            callbackParam(callback, "text和userId为必填参数");
            return;
        }
        String text = data.getString("text");
        String userId = data.getString("userId");
        // The reply is sent from the SDK callback, so JS gets msgId only once the SDK reports the
        // send as done.
        this.mManager.sendC2CTextMessage(text, userId, new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                JSONObject ret = new JSONObject();
                ret.put("status", true);
                ret.put("msgId", v2TIMMessage.getMsgID());
                callback.invoke(ret);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * 发送 c2c 自定义消息
     */
    @UniJSMethod(uiThread = false)
    public void sendC2CCustomMessage(JSONObject data, UniJSCallback callback) {
        // This method checks only its parameters before building and sending the message.
        if (!data.containsKey("customMsg") || !data.containsKey("userId")) {
            callbackParam(callback, "customMsg和userId参数为必填");
            return;
        }
        String customMsg = data.getString("customMsg");
        byte[] msg = null;
        try {
            // The custom payload travels as the UTF-8 bytes of the customMsg string. Java always
            // supports UTF-8, so the catch branch is not reached in practice.
            msg = customMsg.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        String userId = data.getString("userId");
        // The reply shape matches sendC2CTextMessage: status plus the SDK message ID.
        this.mManager.sendC2CCustomMessage(msg, userId, new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                JSONObject ret = new JSONObject();
                ret.put("status", true);
                ret.put("msgId", v2TIMMessage.getMsgID());
                callback.invoke(ret);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * 发送群文本消息
     */
    @UniJSMethod(uiThread = false)
    public void sendGroupTextMessage(JSONObject data, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (!data.containsKey("text") || !data.containsKey("groupId")) {
            callbackParam(callback, "text和groupId参数为必填");
            return;
        }
        String text = data.getString("text");
        // The variable userId here holds the groupId value.
        String userId = data.getString("groupId");
        // Priority defaults to 0 when absent and is converted by hyMessagePriority before the SDK
        // call.
        int priority = 0;
        if (data.containsKey("priority")) {
            priority = data.getIntValue("priority");
        }

        int hyPriority = this.moduleDataModel.hyMessagePriority(priority);

        // The SDK call takes the converted priority, not the raw JS number.
        this.mManager.sendGroupTextMessage(text, userId, hyPriority,new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }

            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                JSONObject ret = new JSONObject();
                ret.put("status", true);
                ret.put("msgId", v2TIMMessage.getMsgID());
                callback.invoke(ret);
            }
        });
    }

    /**
     * 发送群自定义消息
     */
    @UniJSMethod(uiThread = false)
    public void sendGroupCustomMessage(JSONObject data, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (!data.containsKey("customMsg") || !data.containsKey("groupId")) {
            callbackParam(callback, "customMsg和groupId参数为必填");
            return;
        }
        // The encoding and priority handling below mirror sendC2CCustomMessage and
        // sendGroupTextMessage.
        String customMsg = data.getString("customMsg");

        byte[] msg = null;
        try {
            msg = customMsg.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            callbackFail(callback, e.getLocalizedMessage());
        }

        String groupId = data.getString("groupId");
        int priority = 0;
        if (data.containsKey("priority")) {
            priority = data.getIntValue("priority");
        }

        int hyPriority = this.moduleDataModel.hyMessagePriority(priority);
        // The UTF-8 bytes, groupId and converted priority go to mManager, and the reply carries
        // msgId on success.
        this.mManager.sendGroupCustomMessage(msg, groupId, hyPriority,new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }

            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                JSONObject ret = new JSONObject();
                ret.put("status", true);
                ret.put("msgId", v2TIMMessage.getMsgID());
                callback.invoke(ret);
            }
        });
    }

    /**
     * This adds a signaling listener under a new UUID listenerId, in the same way as
     * addSDKListener.
     */
    @UniJSMethod(uiThread = false)
    public void addSignalingListener(JSONObject data, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        String key = UUID.randomUUID().toString();

        RYSignalingListener listener = new RYSignalingListener();
        listener.setCallback(callback);
        V2TIMSignalingListener imListener = listener.getListener();
        // Signaling listeners are registered on mSignalingManager, not mManager, so removal must
        // use the same manager.
        mSignalingManager.addSignalingListener(imListener);

        // This entry is what removeSignalingListener looks up by listenerId.
        this.mSignalingListenerList.put(key, listener);

        JSONObject ret = new JSONObject();
        ret.put("status", true);
        ret.put("listenerId", key);
        callback.invokeAndKeepAlive(ret);
    }

    /**
     * 设置信令监听
     */
    @UniJSMethod(uiThread = false)
    public void setSignalingListener(JSONObject data, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // This is the single-listener variant. The previous wrapper is unregistered from
        // mSignalingManager before the new one is added.
        mSignalingListenCallback = callback;
        if (mSignalingListener != null) {
            mSignalingManager.removeSignalingListener(mSignalingListener.getListener());
        }
        mSignalingListener = new RYSignalingListener();
        mSignalingListener.setCallback(mSignalingListenCallback);
        V2TIMSignalingListener imSignalingListener = mSignalingListener.getListener();
        mSignalingManager.addSignalingListener(imSignalingListener);
        JSONObject ret = new JSONObject();
        ret.put("status", true);
        mSignalingListenCallback.invokeAndKeepAlive(ret);
    }

    /**
     * 移除信令监听
     */
    @UniJSMethod(uiThread = false)
    public void removeSignalingListener(JSONObject data, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // The listenerId path returns early after its own success reply, so the single listener is
        // left alone.
        if (data.containsKey("listenerId")) {
            String key = data.getString("listenerId");
            if (mSignalingListenerList.containsKey(key)) {
                RYSignalingListener imSignalingListener = mSignalingListenerList.get(key);
                V2TIMSignalingListener imGroupListenerListener = imSignalingListener.getListener();
                mSignalingManager.removeSignalingListener(imGroupListenerListener);
                mSignalingListenerList.remove(key);
            }
            // Success is sent even when the id was not found in the map.
            callbackSucc(callback);
            return;
        }
        if (mSignalingListenCallback != null) {
            mSignalingListenCallback = null;
        }
        if (mSignalingListener != null) {
            mSignalingManager.removeSignalingListener(mSignalingListener.getListener());
        }
        mSignalingListener = null;
        callbackSucc(callback);
    }

    /**
     * 邀请
     *
     * @param data : {
     *          invitee : xxx 被邀请者,
     *          data : xxx 邀请信息,
     *          onlineUserOnly : xxx 指定被邀请者登录方式（在线用户和推送用户）设置为 true 代表只有在线用户能够收到邀请,
     *          offlinePushInfo : xxx ,推送信息
     *          {
     *              title : xxx ,
     *              desc : xxx ,
     *              ext : xxx ,
     *              disablePush : xxx ,
     *              androidSound : xxx ,
     *              androidOppoChannelId : xxx ,
     *              androidXiaoMiChannelId : xxx ,
     *              androidVivoClassification : xxx ,
     *          }
     *          timeout : xxx 邀请超时时间，单位秒，默认0
     * }
     * */
    @UniJSMethod(uiThread = false)
    public void invite(JSONObject data, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // invitee and data are required. The other keys fall back to defaults: onlineUserOnly
        // false, no offline push, timeout 0.
        if (!data.containsKey("invitee") || !data.containsKey("data")) {
            callbackParam(callback, "invitee和data为必填参数");
            return;
        }
        String invitee = data.getString("invitee");
        String inviteData = data.getString("data");
        boolean onlineUserOnly = false;
        if (data.containsKey("onlineUserOnly")) {
            onlineUserOnly = data.getBooleanValue("onlineUserOnly");
        }
        // When offlinePushInfo is absent this stays null, and null is what the SDK receives.
        V2TIMOfflinePushInfo offlinePushInfo = null;
        if (data.containsKey("offlinePushInfo")) {
            offlinePushInfo = new V2TIMOfflinePushInfo();
            JSONObject pushInfo = data.getJSONObject("offlinePushInfo");
            // Once offlinePushInfo is given, title and desc are both required. Missing either
            // rejects the whole invite before any SDK call.
            if (!pushInfo.containsKey("title") || !pushInfo.containsKey("desc")) {
                callbackParam(callback, "offlinePushInfo的title和desc参数为必填");
                return;
            }
            String title = pushInfo.getString("title");
            String desc = pushInfo.getString("desc");
            offlinePushInfo.setTitle(title);
            offlinePushInfo.setDesc(desc);
            if (pushInfo.containsKey("ext")) {
                // ext is turned into bytes with the platform default charset, which is UTF-8 on
                // Android.
                offlinePushInfo.setExt(pushInfo.getString("ext").getBytes());
            }
            if (pushInfo.containsKey("disablePush")) {
                offlinePushInfo.disablePush(pushInfo.getBooleanValue("disablePush"));
            }
            if (pushInfo.containsKey("androidSound")) {
                offlinePushInfo.setAndroidSound(pushInfo.getString("androidSound"));
            }
            if (pushInfo.containsKey("androidOppoChannelId")) {
                offlinePushInfo.setAndroidOPPOChannelID(pushInfo.getString("androidOppoChannelId"));
            }
            // The method also reads androidFCMChannelId, androidVivoCategory and
            // androidHuaWeiCategory, beyond the keys listed in the doc comment.
            if (pushInfo.containsKey("androidFCMChannelId")) {
                offlinePushInfo.setAndroidFCMChannelID(pushInfo.getString("androidFCMChannelId"));
            }
            if (pushInfo.containsKey("androidXiaoMiChannelId")) {
                offlinePushInfo.setAndroidXiaoMiChannelID(pushInfo.getString("androidXiaoMiChannelId"));
            }
            if (pushInfo.containsKey("androidVivoClassification")) {
                offlinePushInfo.setAndroidVIVOClassification(pushInfo.getIntValue("androidVivoClassification"));
            }
            if (pushInfo.containsKey("androidVivoCategory")) {
                offlinePushInfo.setAndroidVIVOCategory(pushInfo.getString("androidVivoCategory"));
            }
            if (pushInfo.containsKey("androidHuaWeiCategory")) {
                offlinePushInfo.setAndroidHuaWeiCategory(pushInfo.getString("androidHuaWeiCategory"));
            }
        }
        // The timeout is in seconds per the doc comment and is 0 when absent.
        int timeout = 0;
        if (data.containsKey("timeout")) {
            timeout = data.getIntValue("timeout");
        }

        // invite returns the inviteId synchronously. The SDK callback only reports errors, because
        // its onSuccess is empty.
        String inviteId = this.mSignalingManager.invite(invitee, inviteData, onlineUserOnly, offlinePushInfo, timeout, new V2TIMCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
        // JS gets {status:true, inviteId} as soon as invite returns. An error the SDK reports
        // afterwards is sent to the same callback after this reply.
        JSONObject ret = new JSONObject();
        ret.put("status", true);
        ret.put("inviteId", inviteId);
        callback.invoke(ret);
    }

    /**
     * 群邀请
     *
     * @param data : {
     *          groupId : xxx 群id,
     *          inviteeList : xxx 被邀请者列表
     *          data : xxx 邀请信息,
     *          onlineUserOnly : xxx 指定被邀请者登录方式（在线用户和推送用户）设置为 true 代表只有在线用户能够收到邀请,
     *          timeout : xxx 邀请超时时间，单位秒，默认0
     * }
     * */
    @UniJSMethod(uiThread = false)
    public void inviteInGroup(JSONObject data, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // All three keys are required. This path has no offline push info.
        if (!data.containsKey("groupId") || !data.containsKey("inviteeList") || !data.containsKey("data")) {
            callbackParam(callback, "groupId、inviteeList和data为必填参数");
            return;
        }
        String groupId = data.getString("groupId");
        JSONArray inviteeArray = data.getJSONArray("inviteeList");
        String inviteData = data.getString("data");
        // Each JSON array element is read with getString into a plain list. An empty array gives
        // an empty list, which is passed to the SDK as it is.
        List<String> inviteList = new ArrayList<>();
        for (int i = 0; i < inviteeArray.size(); i++) {
            inviteList.add(inviteeArray.getString(i));
        }

        boolean onlineUserOnly = false;
        if (data.containsKey("onlineUserOnly")) {
            onlineUserOnly = data.getBooleanValue("onlineUserOnly");
        }

        int timeout = 0;
        if (data.containsKey("timeout")) {
            timeout = data.getIntValue("timeout");
        }

        // The invite is sent through mSignalingManager with the copied invitee list.
        String inviteId = this.mSignalingManager.inviteInGroup(groupId, inviteList, inviteData, onlineUserOnly, timeout, new V2TIMCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
        // Like invite, the inviteId reply is sent right away, before the SDK's asynchronous
        // outcome.
        JSONObject ret = new JSONObject();
        ret.put("status", true);
        ret.put("inviteId", inviteId);
        callback.invoke(ret);
    }

    /**
     * 取消
     */
    @UniJSMethod(uiThread = false)
    public void cancel(JSONObject data, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // cancel, accept and reject all require inviteId and data. Unlike invite, each replies
        // only from the SDK callback.
        if (!data.containsKey("inviteId") || !data.containsKey("data")) {
            callbackParam(callback, "inviteId和data为必填参数");
            return;
        }
        String inviteId = data.getString("inviteId");
        String cancelData = data.getString("data");
        // The inviteId passed here is the one returned by invite or inviteInGroup.
        mSignalingManager.cancel(inviteId, cancelData, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * 接受邀请
     */
    @UniJSMethod(uiThread = false)
    public void accept(JSONObject data, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // The inviteId here names the invitation being accepted. The reply comes only from the SDK
        // callback.
        if (!data.containsKey("inviteId") || !data.containsKey("data")) {
            callbackParam(callback, "inviteId和data为必填参数");
            return;
        }
        String inviteId = data.getString("inviteId");
        String acceptData = data.getString("data");
        // onSuccess sends {status:true} and onError sends {code,msg}.
        mSignalingManager.accept(inviteId, acceptData, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * 拒绝邀请
     */
    @UniJSMethod(uiThread = false)
    public void reject(JSONObject data, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // reject has the same shape as accept. Only the SDK operation differs.
        if (!data.containsKey("inviteId") || !data.containsKey("data")) {
            callbackParam(callback, "inviteId和data为必填参数");
            return;
        }
        String inviteId = data.getString("inviteId");
        String rejectData = data.getString("data");
        // Both outcomes are delivered through the same callback.
        mSignalingManager.reject(inviteId, rejectData, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * 添加群监听
     */
    @UniJSMethod(uiThread = false)
    public void addGroupListener(JSONObject data, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // Group listeners use the same UUID-keyed map pattern and are registered on mManager.
        String key = UUID.randomUUID().toString();

        RYGroupListener listener = new RYGroupListener();
        listener.setCallback(callback);
        V2TIMGroupListener imListener = listener.getListener();
        // The wrapper's SDK listener is what removeGroupListener later passes to
        // removeGroupListener.
        mManager.addGroupListener(imListener);

        this.mGroupListenerList.put(key, listener);

        JSONObject ret = new JSONObject();
        ret.put("status", true);
        ret.put("listenerId", key);
        callback.invokeAndKeepAlive(ret);
    }

    /**
     * This sets the single group listener, replacing and unregistering any previous one before
     * registering the new wrapper.
     */
    @UniJSMethod(uiThread = false)
    public void setGroupListener(JSONObject data, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // The callback is kept so the wrapper can forward group events after the first
        // {status:true}.
        mGroupListenCallback = callback;
        if (mGroupListener != null) {
            mManager.removeGroupListener(mGroupListener.getListener());
        }
        mGroupListener = new RYGroupListener();
        mGroupListener.setCallback(mGroupListenCallback);
        V2TIMGroupListener imGroupListener = mGroupListener.getListener();
        mManager.addGroupListener(imGroupListener);

        JSONObject ret = new JSONObject();
        ret.put("status", true);
        mGroupListenCallback.invokeAndKeepAlive(ret);
    }

    /**
     * 移除群监听
     */
    @UniJSMethod(uiThread = false)
    public void removeGroupListener(JSONObject data, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // Both branches report success. The listenerId branch ignores unknown ids.
        if (data.containsKey("listenerId")) {
            String key = data.getString("listenerId");
            if (mGroupListenerList.containsKey(key)) {
                RYGroupListener rm = mGroupListenerList.get(key);
                V2TIMGroupListener imGroupListener = rm.getListener();
                mManager.removeGroupListener(imGroupListener);
                mGroupListenerList.remove(key);
            }
            callbackSucc(callback);
        } else {
            if (mGroupListenCallback != null) {
                mGroupListenCallback = null;
            }
            if (mGroupListener != null) {
                mManager.removeGroupListener(mGroupListener.getListener());
            }
            mGroupListener = null;
            callbackSucc(callback);
        }
    }

    /**
     * 创建一个群组
     * */
    @UniJSMethod(uiThread = false)
    public void createGroup(JSONObject data, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // groupType and groupName are required, while groupId is optional.
        if (!data.containsKey("groupType") || !data.containsKey("groupName")) {
            callbackParam(callback, "groupType和groupName参数为必填");
            return;
        }
        String groupType = data.getString("groupType");
        // groupID stays null when no groupId is given, and null is what the SDK receives.
        String groupID = null;
        if (data.containsKey("groupId")) {
            groupID = data.getString("groupId");
        }
        String groupName = data.getString("groupName");
        if (groupName == "Community") {
            if (!isAuth) {
                callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
                return;
            }
        }
        // onSuccess reports the group ID string the SDK returns, which is the ID to use in later
        // group calls.
        mManager.createGroup(groupType, groupID, groupName, new V2TIMValueCallback<String>() {
            @Override
            public void onSuccess(String s) {
                JSONObject ret = new JSONObject();
                ret.put("status", true);
                ret.put("groupId", s);
                callback.invoke(ret);
            }

            @Override
            public void onError(int errorCode, String errorDesc) {
                callbackFail(callback, errorCode, errorDesc);
            }
        });
    }

    /**
     * 创建一个群组，同时邀请群成员
     */
    @UniJSMethod(uiThread = false)
    public void createGroupWithMemberList(JSONObject data, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (!data.containsKey("groupInfo")) {
            callbackParam(callback, "groupInfo参数为必填");
            return;
        }
        // groupInfo must be present. Its groupId, groupType and groupName are read without
        // presence checks, so missing ones become null on V2TIMGroupInfo.
        JSONObject groupInfoJSON = data.getJSONObject("groupInfo");
        String groupID = groupInfoJSON.getString("groupId");
        String groupType = groupInfoJSON.getString("groupType");
        String groupName = groupInfoJSON.getString("groupName");
        V2TIMGroupInfo groupInfo = new V2TIMGroupInfo();
        groupInfo.setGroupID(groupID);
        groupInfo.setGroupType(groupType);
        groupInfo.setGroupName(groupName);

        // Each optional field is set only when its key is present, so absent keys leave the
        // V2TIMGroupInfo defaults.
        if (groupInfoJSON.containsKey("isSupportTopic")) {
            groupInfo.setSupportTopic(groupInfoJSON.getBooleanValue("isSupportTopic"));
        }
        if (groupInfoJSON.containsKey("notification")) {
            groupInfo.setNotification(groupInfoJSON.getString("notification"));
        }
        if (groupInfoJSON.containsKey("introduction")) {
            groupInfo.setIntroduction(groupInfoJSON.getString("introduction"));
        }
        if (groupInfoJSON.containsKey("faceUrl")) {
            groupInfo.setFaceUrl(groupInfoJSON.getString("faceUrl"));
        }
        if (groupInfoJSON.containsKey("allMuted")) {
            groupInfo.setAllMuted(groupInfoJSON.getBooleanValue("allMuted"));
        }
        if (groupInfoJSON.containsKey("groupAddOpt")) {
            int groupAddOpt = groupInfoJSON.getIntValue("groupAddOpt");
            // groupAddOpt arrives as a JS number and is converted by hyGroupAddOpt before being
            // set.
            groupInfo.setGroupAddOpt(moduleDataModel.hyGroupAddOpt(groupAddOpt));
        }
        if (groupInfoJSON.containsKey("customInfo")) {
            JSONObject customInfoJSON = groupInfoJSON.getJSONObject("customInfo");
            // customInfo is converted from a JSON object by hyCustomInfo. setSelfInfo uses the
            // same conversion.
            groupInfo.setCustomInfo(moduleDataModel.hyCustomInfo(customInfoJSON));
        }

        // memberArray stays null when memberList is absent, and the group is then created with no
        // initial members from this list.
        List<V2TIMCreateGroupMemberInfo> memberArray = null;
        if (data.containsKey("memberList")) {
            JSONArray memberJSONArray = data.getJSONArray("memberList");
            memberArray = new ArrayList<>();
            for (int i = 0; i < memberJSONArray.size(); i++) {
                JSONObject memberJSON = memberJSONArray.getJSONObject(i);
                String userId = memberJSON.getString("userId");
                // A missing role reads as 0 through getIntValue and is still passed through
                // hyGroupMemberRole.
                int role = memberJSON.getIntValue("role");
                int hyRole = this.moduleDataModel.hyGroupMemberRole(role);
                V2TIMCreateGroupMemberInfo member = new V2TIMCreateGroupMemberInfo();
                member.setUserID(userId);
                member.setRole(hyRole);
                memberArray.add(member);
            }
        }
        // Creation goes through mTIMGroupManager, unlike createGroup, which uses mManager.
        this.mTIMGroupManager.createGroup(groupInfo, memberArray, new V2TIMValueCallback<String>() {
            @Override
            public void onSuccess(String s) {
                JSONObject ret = new JSONObject();
                ret.put("status", true);
                ret.put("groupId", s);
                callback.invoke(ret);
            }

            @Override
            public void onError(int errorCode, String errorDesc) {
                callbackFail(callback, errorCode, errorDesc);
            }
        });
    }

    /**
     * 加入群组
     */
    @UniJSMethod(uiThread = false)
    public void joinGroup(JSONObject data, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // msg is required alongside groupId and is passed to the SDK as it is.
        if (!data.containsKey("groupId") || !data.containsKey("msg")) {
            callbackParam(callback, "groupId和msg参数为必填");
            return;
        }
        String groupId = data.getString("groupId");
        String msg = data.getString("msg");
        mManager.joinGroup(groupId, msg, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }

            @Override
            public void onError(int errorCode, String errorDesc) {
                callbackFail(callback, errorCode, errorDesc);
            }
        });
    }

    /**
     * 退出群组
     */
    @UniJSMethod(uiThread = false)
    public void quitGroup(JSONObject data, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // Only groupId is needed to quit.
        if (!data.containsKey("groupId")) {
            callbackParam(callback, "groupId参数值为必填");
            return;
        }
        String groupId = data.getString("groupId");
        mManager.quitGroup(groupId, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }

            @Override
            public void onError(int errorCode, String errorDesc) {
                callbackFail(callback, errorCode, errorDesc);
            }
        });
    }

    /**
     * 获取加入的群列表组
     */
    @UniJSMethod(uiThread = false)
    public void getJoinedGroupList(JSONObject data, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // The list comes from mTIMGroupManager and arrives asynchronously.
        mTIMGroupManager.getJoinedGroupList(new V2TIMValueCallback<List<V2TIMGroupInfo>>() {
            @Override
            public void onSuccess(List<V2TIMGroupInfo> v2TIMGroupInfos) {
                // The SDK group infos are converted by jsGroupInfoList into a JSON array sent as
                // groupList.
                JSONArray groupList = moduleDataModel.jsGroupInfoList(v2TIMGroupInfos);
                JSONObject ret = new JSONObject();
                ret.put("status", true);
                ret.put("groupList", groupList);
                callback.invoke(ret);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * 解散群组
     */
    @UniJSMethod(uiThread = false)
    public void dismissGroup(JSONObject data, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // Only groupId is needed to dismiss the group through mManager.
        if (!data.containsKey("groupId")) {
            callbackParam(callback, "groupId参数值为必填");
            return;
        }
        String groupId = data.getString("groupId");
        mManager.dismissGroup(groupId, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }

            @Override
            public void onError(int errorCode, String errorDesc) {
                callbackFail(callback, errorCode, errorDesc);
            }
        });
    }

    /**
     * 获取用户信息，包括用户的自定义用户信息
     */
    @UniJSMethod(uiThread = false)
    public void getUsersInfo(JSONObject data, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // userIdList is required and must be a JSON array.
        if (!data.containsKey("userIdList")) {
            callbackParam(callback, "userIdList参数为必填");
            return;
        }
        // Elements are copied with getString, so non-string IDs arrive as their string form.
        ArrayList<String> userIdList = new ArrayList<>();
        JSONArray userIdListJSON = data.getJSONArray("userIdList");
        for (int i = 0; i < userIdListJSON.size(); i++) {
            userIdList.add(userIdListJSON.getString(i));
        }
        // The SDK answers asynchronously with full user infos for the requested IDs.
        mManager.getUsersInfo(userIdList, new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
            @Override
            public void onSuccess(List<V2TIMUserFullInfo> v2TIMUserFullInfos) {
                // Results are converted by jsUserFullInfoList and returned as infoList.
                JSONArray infoList = moduleDataModel.jsUserFullInfoList(v2TIMUserFullInfos);
                JSONObject ret = new JSONObject();
                ret.put("status", true);
                ret.put("infoList", infoList);
                callback.invoke(ret);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * 更改个人用户信息
     */
    @UniJSMethod(uiThread = false)
    public void setSelfInfo(JSONObject data, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // A fresh V2TIMUserFullInfo is filled only with the keys present in data. Fields left
        // unset are not sent as changes.
        V2TIMUserFullInfo userInfo = new V2TIMUserFullInfo();

        // Each setter runs only when its key exists, so an empty data object sends an info object
        // with no fields set.
        if (data.containsKey("selfSignature")) {
            userInfo.setSelfSignature(data.getString("selfSignature"));
        }
        if (data.containsKey("gender")) {
            int gender = data.getIntValue("gender");
            // gender and allowType are converted by the data model, while level, role and birthday
            // are passed as raw numbers.
            userInfo.setGender(moduleDataModel.hyGender(gender));
        }
        if (data.containsKey("allowType")) {
            int allowType = data.getIntValue("allowType");
            userInfo.setAllowType(moduleDataModel.hyFriendAllowType(allowType));
        }
        if (data.containsKey("nickName")) {
            userInfo.setNickname(data.getString("nickName"));
        }
        if (data.containsKey("faceUrl")) {
            userInfo.setFaceUrl(data.getString("faceUrl"));
        }
        if (data.containsKey("birthday")) {
            userInfo.setBirthday(data.getLongValue("birthday"));
        }
        if (data.containsKey("level")) {
            userInfo.setLevel(data.getIntValue("level"));
        }
        if (data.containsKey("role")) {
            userInfo.setRole(data.getIntValue("role"));
        }
        if (data.containsKey("customInfo")) {
            JSONObject customInfoJSON = data.getJSONObject("customInfo");
            userInfo.setCustomInfo(moduleDataModel.hyCustomInfo(customInfoJSON));
        }
        // The SDK replies asynchronously, and its outcome is mapped to status or {code,msg}.
        mManager.setSelfInfo(userInfo, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * 设置离线推送配置
     */
    @UniJSMethod(uiThread = false)
    public void setOfflinePushConfig(JSONObject data, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // The config stays null unless both businessId and deviceToken are given. With only one of
        // them, null is passed to the SDK.
        V2TIMOfflinePushConfig v2TIMOfflinePushConfig = null;
        // Both keys are read only when both are present, so neither is used alone.
        if (data.containsKey("businessId") && data.containsKey("deviceToken")) {
            long businessId = data.getLongValue("businessId");
            String token = data.getString("deviceToken");
            boolean isTPNS = true;
            v2TIMOfflinePushConfig = new V2TIMOfflinePushConfig(businessId, token);
        }
        // The SDK is called even when the config is null.
        mTIMOfflinePushManager.setOfflinePushConfig(v2TIMOfflinePushConfig, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * 应用切到后台，上报未读数
     */
    @UniJSMethod(uiThread = false)
    public void doBackground(JSONObject data, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // unreadCount is required.
        if (!data.containsKey("unreadCount")) {
            callbackParam(callback, "unreadCount参数为必填");
            return;
        }
        // The number is passed as it is to the SDK call below.
        int unreadCount = data.getIntValue("unreadCount");
        // The reply is sent from the SDK callback.
        mTIMOfflinePushManager.doBackground(unreadCount, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * 应用回到前台
     */
    @UniJSMethod(uiThread = false)
    public void doForeground(JSONObject data, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // No input is read. Only the SDK outcome is reported.
        mTIMOfflinePushManager.doForeground(new V2TIMCallback() {
            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * 添加高级消息监听
     */
    @UniJSMethod(uiThread = false)
    public void addAdvancedMsgListener(JSONObject data, UniJSCallback callback) {
        // The wrapper is built before authorization is known. keepListener then checks isAuth,
        // stores the wrapper and replies with listenerId.
        RYAdvancedMsgListener listener = new RYAdvancedMsgListener();
        listener.setCallback(callback);
        // The SDK registration happens only when keepListener returned true, so without
        // authorization the wrapper is discarded unregistered.
        if (keepListener(mAdvancedMsgListenerList, listener, callback)) {
            // The advanced-message listener is registered on the message manager, which is fetched
            // on each call rather than cached.
            V2TIMManager.getMessageManager().addAdvancedMsgListener(listener.getListener());
        }
    }

    /**
     * 移除高级消息监听
     */
    @UniJSMethod(uiThread = false)
    public void removeAdvancedMsgListener(JSONObject data, UniJSCallback callback) {
        // dropListener has already replied to JS. It returns the removed wrapper, or null for an
        // unknown id or a failed check.
        RYAdvancedMsgListener listener = dropListener(mAdvancedMsgListenerList, data, callback);
        // Unregistration happens only for a wrapper that was actually found in the map.
        if (listener != null) {
            V2TIMManager.getMessageManager().removeAdvancedMsgListener(listener.getListener());
        }
    }

    /**
     * 添加会话监听
     */
    @UniJSMethod(uiThread = false)
    public void addConversationListener(JSONObject data, UniJSCallback callback) {
        // This uses the same keepListener flow as addAdvancedMsgListener, registered on the
        // conversation manager.
        RYConversationListener listener = new RYConversationListener();
        listener.setCallback(callback);
        // The reply with listenerId goes out before the SDK registration below.
        if (keepListener(mConversationListenerList, listener, callback)) {
            V2TIMManager.getConversationManager().addConversationListener(listener.getListener());
        }
    }

    /**
     * 移除会话监听
     */
    @UniJSMethod(uiThread = false)
    public void removeConversationListener(JSONObject data, UniJSCallback callback) {
        // Success is reported by dropListener even when the id is unknown, in which case nothing
        // is unregistered.
        RYConversationListener listener = dropListener(mConversationListenerList, data, callback);
        if (listener != null) {
            V2TIMManager.getConversationManager().removeConversationListener(listener.getListener());
        }
    }

    /**
     * 添加好友监听
     */
    @UniJSMethod(uiThread = false)
    public void addFriendListener(JSONObject data, UniJSCallback callback) {
        // This uses the same keepListener flow, with friend listeners registered on the friendship
        // manager.
        RYFriendListener listener = new RYFriendListener();
        listener.setCallback(callback);
        if (keepListener(mFriendListenerList, listener, callback)) {
            V2TIMManager.getFriendshipManager().addFriendListener(listener.getListener());
        }
    }

    /**
     * 移除好友监听
     */
    @UniJSMethod(uiThread = false)
    public void removeFriendListener(JSONObject data, UniJSCallback callback) {
        // This uses the same dropListener flow, unregistering from the friendship manager when the
        // id is found.
        RYFriendListener listener = dropListener(mFriendListenerList, data, callback);
        if (listener != null) {
            V2TIMManager.getFriendshipManager().removeFriendListener(listener.getListener());
        }
    }

    /**
     * 添加社群监听
     */
    @UniJSMethod(uiThread = false)
    public void addCommunityListener(JSONObject data, UniJSCallback callback) {
        // This uses the same keepListener flow, with community listeners registered on the
        // community manager.
        RYCommunityListener listener = new RYCommunityListener();
        listener.setCallback(callback);
        if (keepListener(mCommunityListenerList, listener, callback)) {
            V2TIMManager.getCommunityManager().addCommunityListener(listener.getListener());
        }
    }

    /**
     * 移除社群监听
     */
    @UniJSMethod(uiThread = false)
    public void removeCommunityListener(JSONObject data, UniJSCallback callback) {
        // This uses the same dropListener flow, unregistering from the community manager when the
        // id is found.
        RYCommunityListener listener = dropListener(mCommunityListenerList, data, callback);
        if (listener != null) {
            V2TIMManager.getCommunityManager().removeCommunityListener(listener.getListener());
        }
    }

    /**
     * This is the shared add step for the four generic listener kinds. It checks isAuth, stores
     * the wrapper under a new UUID, and replies with that id. The caller must register the wrapper
     * with the SDK only when this returns true.
     */
    private <T> boolean keepListener(HashMap<String, T> listenerList, T listener, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return false;
        }
        // A random UUID is used as the key, so repeated adds of the same kind each get their own
        // entry.
        String key = UUID.randomUUID().toString();
        listenerList.put(key, listener);
        JSONObject ret = new JSONObject();
        ret.put("status", true);
        ret.put("listenerId", key);
        // The callback stays alive so the stored wrapper can keep reporting events through it.
        callback.invokeAndKeepAlive(ret);
        return true;
    }

    /**
     * This is the shared remove step. On a failed check it replies with code 110 and returns null.
     * Otherwise it replies with success and returns the removed wrapper.
     */
    private <T> T dropListener(HashMap<String, T> listenerList, JSONObject data, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return null;
        }
        // listenerId is required here, unlike the older remove methods, which fall back to the
        // single listener.
        if (!data.containsKey("listenerId")) {
            callbackParam(callback, "listenerId参数为必填");
            return null;
        }
        // Success is sent before the lookup. For example, an id never issued still gets
        // {status:true} while null is returned.
        callbackSucc(callback);
        // HashMap.remove returns the removed value or null, and that value is what decides whether
        // the caller unregisters anything.
        return listenerList.remove(data.getString("listenerId"));
    }

    /**
     * Error replies have the shape {code,msg} and carry no status key, which is how JS tells them
     * apart from success replies.
     */
    private void callbackParam(UniJSCallback callback, int code, String message) {
        JSONObject ret = new JSONObject();
        ret.put("code", code);
        ret.put("msg", message);
        callback.invoke(ret);
    }

    /**
     * This is used for missing parameters and failed authorization, always with the fixed code
     * 110.
     */
    private void callbackParam(UniJSCallback callback, String message) {
        callbackParam(callback, 110, message);
    }

    /**
     * The success reply carries only status. The methods that return data build their own objects
     * instead.
     */
    private void callbackSucc(UniJSCallback callback, Boolean isSucc) {
        JSONObject ret = new JSONObject();
        ret.put("status", isSucc);
        callback.invoke(ret);
    }

    /**
     * Every caller of this shorthand sends status true.
     */
    private void callbackSucc(UniJSCallback callback) {
        callbackSucc(callback, true);
    }

    /**
     * This builds the same {code,msg} shape as callbackParam. The code comes from the SDK error or
     * a fixed fallback.
     */
    private void callbackFail(UniJSCallback callback, int code, String message) {
        JSONObject ret = new JSONObject();
        ret.put("code", code);
        ret.put("msg", message);
        callback.invoke(ret);
    }

    /**
     * This is the fallback used when there is no SDK code, with the fixed code 911.
     */
    private void callbackFail(UniJSCallback callback, String message) {
        callbackFail(callback, 911, message);
    }
}
