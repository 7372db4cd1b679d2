/*
 * Exposes a uni-app module that JS calls to run a TRTC meeting session and IM user-profile
 * operations. init must run first. It checks the app against an auth endpoint through
 * RYAVSmartUtils, then fetches the shared TRTCMeeting, V2TIMManager and data-model singletons.
 * Every other public method first checks isAuth. Most calls forward to the meeting or the IM
 * manager and reply asynchronously: success as {"status": true}, failure as {"code","msg"}.
 * Meeting events flow on a separate path: setMeetingListener installs an RYMeetingListener
 * delegate that streams events to a kept-alive JS callback. RYMeetingModuleDataModel translates
 * values between the JS and SDK shapes.
 */
package com.garviren.tencentavsmart;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garviren.tencentavsmart.model.meeting.TRTCMeeting;
import com.garviren.tencentavsmart.model.meeting.TRTCMeetingCallback;
import com.garviren.tencentavsmart.model.meeting.TRTCMeetingDelegate;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.ArrayList;
import java.util.List;

public class RYMeetingModule extends UniModule {

    /**
     * Converter singleton set by init. destroy sets this field to null, while mManager keeps its
     * value.
     */
    private RYMeetingModuleDataModel moduleDataModel;
    /**
     * Meeting singleton bound to the app context in init. destroy releases the shared instance and
     * nulls this field, so meeting calls need init again afterwards.
     */
    private TRTCMeeting mMeeting;
    private V2TIMManager mManager;
    /**
     * Listener and its JS callback, kept so removeMeetingListener can tell whether a listener was
     * ever installed.
     */
    private RYMeetingListener mMeetingListener;
    private UniJSCallback mMeetingListenCallback;

    /**
     * Result of the auth check in init. It is a boxed Boolean and stays null until init reaches
     * checkAuth.
     */
    private Boolean isAuth;

    @UniJSMethod(uiThread = false)
    public void init(JSONObject params, UniJSCallback callback) {
        // sdkAppId is checked before the auth request. A missing key is reported with code 110 and
        // no network check is made.
        if (!params.containsKey("sdkAppId")) {
            callbackParam(callback, "sdkAppId参数为必填");
            return;
        }

        int sdkAppId = params.getIntValue("sdkAppId");
        String packageName = mWXSDKInstance.getContext().getPackageName();
        JSONObject authParams = new JSONObject();
        authParams.put("sdkAppId", sdkAppId);
        authParams.put("packageName", packageName);
        authParams.put("module", "avsmart");
        // Sends sdkAppId, the app's package name and module "avsmart" to the auth path. If the
        // check fails, init stops before any SDK object is fetched.
        isAuth = RYAVSmartUtils.getInstance().checkAuth("/app/avsmart/auth", authParams);
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        moduleDataModel = RYMeetingModuleDataModel.getInstance();
        // The meeting is a process-wide shared instance, so this module and any other user of
        // sharedInstance operate on the same object.
        mMeeting = TRTCMeeting.sharedInstance(mWXSDKInstance.getContext());
        mManager = V2TIMManager.getInstance();

        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setMeetingListener(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        // The same callback receives the {"status": true} reply below and every later event,
        // because it is kept alive rather than consumed.
        mMeetingListenCallback = callback;
        // Each call builds a fresh listener and replaces the meeting's delegate, so only the most
        // recent JS callback receives events.
        mMeetingListener = new RYMeetingListener();
        mMeetingListener.setCallback(mMeetingListenCallback);
        TRTCMeetingDelegate delegate = mMeetingListener.getListener();
        mMeeting.setDelegate(delegate);

        JSONObject callbackData = new JSONObject();
        callbackData.put("status", true);
        mMeetingListenCallback.invokeAndKeepAlive(callbackData);
    }

    @UniJSMethod(uiThread = false)
    public void removeMeetingListener(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        // If no listener was ever set, success is reported without touching the meeting's
        // delegate.
        if (mMeetingListenCallback == null) {
            callbackSucc(callback);
            return;
        }
        // Clearing the delegate stops event delivery. mMeetingListenCallback keeps its old value,
        // so a later call to this method goes on to clear the delegate again.
        mMeeting.setDelegate(null);
        mMeetingListener = null;

        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void destroy(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        // Releases the shared meeting. After this, calls that use mMeeting need init to fetch a
        // new instance first.
        TRTCMeeting.destroySharedInstance();
        mMeeting = null;
        moduleDataModel = null;

        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void login(JSONObject params, final UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        // Both keys are required; userSig is optional because it can be fetched from the auth
        // service.
        if (!params.containsKey("sdkAppId") || !params.containsKey("userId")) {
            callbackParam(callback, "sdkAppId和userId参数为必填");
            return;
        }

        int sdkAppId = params.getIntValue("sdkAppId");
        String userId = params.getString("userId");
        String userSig;
        // 先判断有无参数
        if (params.containsKey("userSig")) {
            userSig = params.getString("userSig");
        } else {
            if (!isAuth) {
                callbackParam(callback, "userSig参数为必填");
                return;
            }
            // When JS supplies no userSig, one is requested from the auth service for this userId
            // before login.
            userSig = RYAVSmartUtils.getInstance().getUserSig("/app/avsmart/getusersig", userId);
        }

        // Login completes asynchronously. errCode 0 sends {"status": true}; any other code is
        // passed to JS with the SDK's own code and message.
        mMeeting.login(sdkAppId, userId, userSig, new TRTCMeetingCallback.ActionCallback() {
            @Override
            public void onCallback(int errCode, String errMsg) {
                if (errCode == 0) {
                    callbackSucc(callback);
                } else {
                    callbackFail(callback, errCode, errMsg);
                }
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public void logout(JSONObject options, final UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        mMeeting.logout(new TRTCMeetingCallback.ActionCallback() {
            @Override
            public void onCallback(int errCode, String errMsg) {
                if (errCode == 0) {
                    callbackSucc(callback);
                } else {
                    callbackFail(callback, errCode, errMsg);
                }
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public void setSelfProfile(JSONObject params, final UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        // At least one of the two keys must be present, and an absent one is passed as null. For
        // example, {"userName":"a"} calls setSelfProfile("a", null, ...).
        if (!params.containsKey("userName") && !params.containsKey("avatarUrl")) {
            callbackParam(callback, "userName和avatarUrl参数其中一个为必填");
            return;
        }

        String userName = params.containsKey("userName") ? params.getString("userName") : null;
        String avatarUrl = params.containsKey("avatarUrl") ? params.getString("avatarUrl") : null;
        mMeeting.setSelfProfile(userName, avatarUrl, new TRTCMeetingCallback.ActionCallback() {
            @Override
            public void onCallback(int errCode, String errMsg) {
                if (errCode == 0) {
                    callbackSucc(callback);
                } else {
                    callbackFail(callback, errCode, errMsg);
                }
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public void getLoginUser(JSONObject options, final UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        // Read synchronously from the IM manager, so the reply is sent before this method returns.
        String userId = mManager.getLoginUser();
        JSONObject callbackData = new JSONObject();
        callbackData.put("status", true);
        callbackData.put("userId", userId);
        callback.invoke(callbackData);
    }

    @UniJSMethod(uiThread = false)
    public void getLoginStatus(JSONObject options, final UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        int loginStatus = mManager.getLoginStatus();
        // SDK status codes 1, 2 and 3 become 0, 1 and 2 for JS; any other value becomes -1.
        int jsLoginStauts = moduleDataModel.jsLoginStatus(loginStatus);
        JSONObject callbackData = new JSONObject();
        callbackData.put("status", true);
        callbackData.put("loginStatus", jsLoginStauts);
        callback.invoke(callbackData);
    }

    @UniJSMethod(uiThread = false)
    public void getUsersInfo(JSONObject params, final UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (!params.containsKey("userIdList")) {
            callbackParam(callback, "userIdList参数为必填");
            return;
        }

        List<String> userIdList = new ArrayList<>();
        // Each array entry is read as a string, so numeric ids reach the SDK in their string form.
        JSONArray userIdArray = params.getJSONArray("userIdList");
        for (int i = 0; i < userIdArray.size(); i++) {
            userIdList.add(userIdArray.getString(i));
        }
        mManager.getUsersInfo(userIdList, new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
            @Override
            public void onSuccess(List<V2TIMUserFullInfo> v2TIMUserFullInfos) {
                // On success, the SDK's list is converted into a JSON array of user objects under
                // "infoList".
                JSONArray infoList = moduleDataModel.jsUserFullInfoList(v2TIMUserFullInfos);
                JSONObject callbackData = new JSONObject();
                callbackData.put("status", true);
                callbackData.put("infoList", infoList);
                callback.invoke(callbackData);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public void setSelfInfo(JSONObject params, final UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        // Only keys present in params are copied onto this info object before it is sent to
        // setSelfInfo.
        V2TIMUserFullInfo V2Info = new V2TIMUserFullInfo();
        if (params.containsKey("selfSignature")) {
            String selfSignature = params.getString("selfSignature");
            V2Info.setSelfSignature(selfSignature);
        }
        if (params.containsKey("gender")) {
            int gender = params.getIntValue("gender");
            // gender and allowType pass through the data model, which keeps 0–2 and turns any
            // other value into -1.
            gender = moduleDataModel.hyGender(gender);
            V2Info.setGender(gender);
        }
        if (params.containsKey("allowType")) {
            int allowType = params.getIntValue("allowType");
            allowType = moduleDataModel.hyFriendAllowType(allowType);
            V2Info.setAllowType(allowType);
        }
        if (params.containsKey("nickName")) {
            V2Info.setNickname(params.getString("nickName"));
        }
        if (params.containsKey("faceUrl")) {
            V2Info.setFaceUrl(params.getString("faceUrl"));
        }
        if (params.containsKey("birthday")) {
            V2Info.setBirthday(params.getLongValue("birthday"));
        }
        if (params.containsKey("level")) {
            V2Info.setLevel(params.getIntValue("level"));
        }
        if (params.containsKey("role")) {
            V2Info.setRole(params.getIntValue("role"));
        }
        if (params.containsKey("customInfo")) {
            JSONObject customInfo = params.getJSONObject("customInfo");
            // Each custom-info value is stored as the UTF-8 bytes of its string form.
            V2Info.setCustomInfo(moduleDataModel.hyCustomInfo(customInfo));
        }
        mManager.setSelfInfo(V2Info, new V2TIMCallback() {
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
     * Parameter errors are reported through the one-argument overload below, which uses code 110.
     */
    private void callbackParam(UniJSCallback callback, int code, String msg) {
        JSONObject data = new JSONObject();
        data.put("code", code);
        data.put("msg", msg);
        callback.invoke(data);
    }

    private void callbackParam(UniJSCallback callback, String msg) {
        callbackParam(callback, 110, msg);
    }

    /**
     * Success replies use invoke, so the JS callback fires once and is not kept for later calls.
     */
    private void callbackSucc(UniJSCallback callback, Boolean status) {
        JSONObject callbackData = new JSONObject();
        callbackData.put("status", status);
        callback.invoke(callbackData);
    }

    private void callbackSucc(UniJSCallback callback) {
        callbackSucc(callback, true);
    }

    /**
     * SDK failures carry the SDK's own code and message; the one-argument overload uses 911
     * instead.
     */
    private void callbackFail(UniJSCallback callback, int code, String msg) {
        JSONObject callbackData = new JSONObject();
        callbackData.put("code", code);
        callbackData.put("msg", msg);
        callback.invoke(callbackData);
    }

    private void callbackFail(UniJSCallback callback, String msg) {
        callbackFail(callback, 911, msg);
    }
}
