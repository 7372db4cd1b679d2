/*
 * A uni-app native module that lets JavaScript drive a voice-room SDK and an IM manager through
 * asynchronous callbacks. init must run first: it asks RYAVSmartUtils for authorization and, only
 * if that succeeds, obtains the shared TRTCVoiceRoom, the V2TIMManager and two data-conversion
 * singletons. Every other public method branches on that authorization result before touching
 * them. Most methods validate required option keys, call the SDK, and answer through the private
 * helpers at the bottom: {status:true} on success, or {code,msg} on failure. destroy releases the
 * shared room and clears the references, so init has to run again to obtain new instances.
 */
package com.garviren.tencentavsmart;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garviren.tencentavsmart.model.voiceRoom.TRTCVoiceRoom;
import com.garviren.tencentavsmart.model.voiceRoom.TRTCVoiceRoomCallback;
import com.garviren.tencentavsmart.model.voiceRoom.TRTCVoiceRoomDef;
import com.garviren.tencentavsmart.model.voiceRoom.TRTCVoiceRoomDelegate;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.ArrayList;
import java.util.List;

public class RYVoiceRoomModule extends UniModule {
    /**
     * Set only by init from the authorization check, and read by every other public method to
     * choose between doing the work and answering with the registration message.
     */
    private Boolean isAuth;
    /**
     * The JS callback given to setVoiceRoomListener; it is fired with invokeAndKeepAlive so it can
     * be invoked more than once, and it is cleared by removeVoiceRoomListener.
     */
    private UniJSCallback mVoiceRoomListenCallback;
    /**
     * Flag handed to the listener through setIsUserVolume; reset to false on each
     * setVoiceRoomListener call unless the options supply it.
     */
    private Boolean isUserVolume;

    // IM SDK的实例
    private V2TIMManager mManager;

    // 语聊房 SDK的实例
    private TRTCVoiceRoom mVoiceRoom;

    /**
     * Wrapper whose getListener supplies the delegate installed on mVoiceRoom; it keeps its own
     * reference to the JS callback.
     */
    private RYVoiceRoomListener mVoiceRoomListener;

    //数据转换类
    private RYTrtcVoiceRoomDataModel dataModel;
    /**
     * Conversion singletons: dataModel handles voice-room definitions such as seat status, room
     * info and user info, while moduleDataModel handles IM values such as login status, gender,
     * friend-allow type, custom info and full user info.
     */
    private RYVoiceRoomModuleDataModel moduleDataModel;

    /** 初始化语聊房SDK */
    @UniJSMethod(uiThread = false)
    public void init(JSONObject options, UniJSCallback callback) {
        // sdkAppId is the only required key here; without it the caller gets code 110 and nothing
        // is initialized.
        if (!options.containsKey("sdkAppId")) {
            callbackParam(callback, "sdkAppId参数为必填");
            return;
        }else {
            // getIntValue yields 0 when the value is null, so a key present with a null value
            // still passes the containsKey check.
            int sdkAppId = options.getIntValue("sdkAppId");
            // The host app's package name is sent with sdkAppId and the fixed module tag in the
            // authorization request.
            Context contextX = this.mWXSDKInstance.getContext();
            String packageName = contextX.getPackageName();
            JSONObject para = new JSONObject();
            para.put("sdkAppId" ,sdkAppId);
            para.put("packageName" ,packageName);
            para.put("module" ,"avsmart");

            //授权接口路径
            String authPath = "/app/avsmart/auth";
            // options.authPath overrides the default endpoint path; the else branch reassigns the
            // same default.
            if (options.containsKey("authPath")) {
                authPath = options.getString("authPath");
            }else {
                authPath = "/app/avsmart/auth";
            }

            // The check runs synchronously on this non-UI thread, and its result decides whether
            // every later call does any work.
            isAuth = RYAVSmartUtils.getInstance().checkAuth(authPath, para);

            // SDK instances are fetched only after a successful check; on failure the fields keep
            // their previous values, which are null on a first call.
            if (isAuth){
                //实例化數據模型
                moduleDataModel = RYVoiceRoomModuleDataModel.getInstance();
                dataModel = RYTrtcVoiceRoomDataModel.getInstance();

                // 获得语聊房 SDK 的实例
                mVoiceRoom = TRTCVoiceRoom.sharedInstance(contextX);
                mManager =  V2TIMManager.getInstance();

                callbackSucc(callback);
            }else {
                callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
                return;
            }
        }


    }

    @UniJSMethod(uiThread = false)
    public void setVoiceRoomListener(JSONObject options, UniJSCallback callback){
        // Each call builds a fresh wrapper and installs its delegate, replacing any delegate set
        // by an earlier call.
        if (isAuth){
            mVoiceRoomListenCallback = callback;

            isUserVolume = false;
            // getBooleanValue returns false for a null value, matching the default set just above.
            if (options.containsKey("isUserVolume")){
                isUserVolume = options.getBooleanValue("isUserVolume");
            }

            //实例化监听
            mVoiceRoomListener = new RYVoiceRoomListener();
            mVoiceRoomListener.setCallback(mVoiceRoomListenCallback);
            mVoiceRoomListener.setIsUserVolume(isUserVolume);

            TRTCVoiceRoomDelegate listener = mVoiceRoomListener.getListener();

            // 设置 TRTCVoiceRoom 回调
            mVoiceRoom.setDelegate(listener);

            // An immediate {status:true} goes through the kept-alive callback, so the same JS
            // callback that is later handed to the listener first receives this acknowledgement.
            JSONObject res = new JSONObject();
            res.put("status",true);
            mVoiceRoomListenCallback.invokeAndKeepAlive(res);
        }else {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

    }

    /** 移除监听 */
    @UniJSMethod(uiThread = false)
    public void removeVoiceRoomListener(JSONObject options, UniJSCallback callback){
        // The delegate is detached from the SDK before the wrapper is dropped; clearing the
        // callback field alone would not be enough, because the wrapper holds its own reference to
        // the callback.
        if (isAuth) {
            if (mVoiceRoomListenCallback != null){
                mVoiceRoomListenCallback = null;
            }

            mVoiceRoom.setDelegate(null);
            mVoiceRoomListener = null;
            callbackSucc(callback);
        }else{
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
        }

    }

    /** 销毁实例 */
    @UniJSMethod(uiThread = false)
    public void destroy(JSONObject options, UniJSCallback callback) {
        // destroySharedInstance releases the SDK singleton, and all four references are nulled;
        // isAuth stays as it was, so only a new init call restores usable instances.
        if (isAuth){
            //销毁
            TRTCVoiceRoom.destroySharedInstance();

            mVoiceRoom = null;
            mManager = null;
            dataModel = null;
            moduleDataModel = null;

            callbackSucc(callback);
        }else {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }


    }

    @UniJSMethod(uiThread = false)
    public void login(JSONObject options, UniJSCallback callback) {
        // sdkAppId and userId are both required; userSig is optional and is fetched when absent.
        if (isAuth) {
            if ((!options.containsKey("sdkAppId")) || (!options.containsKey("userId"))) {
                callbackParam(callback, "sdkAppId和userId参数为必填");
                return;
            } else {
                int sdkAppId = options.getIntValue("sdkAppId");
                String userId = options.getString("userId");

                String userSig = "";
                // A caller-supplied userSig is used as is; otherwise it is requested synchronously
                // from the server path, which is either the default or options.urlPath, using the
                // userId.
                if (options.containsKey("userSig")) { // 如果传入了userSig
                    userSig = options.getString("userSig");
                } else {
                    if (isAuth) {
                        String getUserSigPath = "/app/avsmart/getusersig";
                        if (options.containsKey("urlPath")) {
                            getUserSigPath = options.getString("urlPath");
                        }

                        //获取userSig
                        userSig = RYAVSmartUtils.getInstance().getUserSig(getUserSigPath, userId);
                    } else {
                        callbackParam(callback, "userSig参数为必填");
                        return;
                    }
                }

                //登录
                mVoiceRoom.login(sdkAppId, userId, userSig, new TRTCVoiceRoomCallback.ActionCallback() {
                    @Override
                    public void onCallback(int code, String msg) {
                        // The SDK reports success as code 0; any other code is forwarded unchanged
                        // with its message, so JS sees the SDK's own error codes.
                        if (code == 0) {
                            callbackSucc(callback);
                        } else {
                            callbackFail(callback, code, msg);
                        }
                    }
                });
            }
        }else{
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
        }

    }

    @UniJSMethod(uiThread = false)
    public void logout(JSONObject options, UniJSCallback callback) {
        if (isAuth) {
            // 登出
            mVoiceRoom.logout(new TRTCVoiceRoomCallback.ActionCallback() {
                @Override
                public void onCallback(int code, String msg) {
                    // Same completion mapping as login: code 0 gives {status:true}, any other code
                    // gives {code,msg}.
                    if (code == 0) {
                        callbackSucc(callback);
                    } else {
                        callbackFail(callback, code, msg);
                    }
                }
            });
        }else{
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
        }

    }

    @UniJSMethod(uiThread = false)
    public void setSelfProfile(JSONObject options, UniJSCallback callback) {
        if (isAuth) {
            // At least one of userName or avatarUrl must be present; whichever is missing is
            // passed to the SDK as null.
            if ((!options.containsKey("userName")) && (!options.containsKey("avatarUrl"))) {
                callbackParam(callback, "userName和avatarUrl其中一个参数为必填");
                return;
            }

            String userName = options.containsKey("userName") ? options.getString("userName") : null;
            String avatarUrl = options.containsKey("avatarUrl") ? options.getString("avatarUrl") : null;

            //设置本地profile
            mVoiceRoom.setSelfProfile(userName, avatarUrl, new TRTCVoiceRoomCallback.ActionCallback() {
                @Override
                public void onCallback(int code, String msg) {
                    if (code == 0) {
                        callbackSucc(callback);
                    } else {
                        callbackFail(callback, code, msg);
                    }
                }
            });
        }else {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

    }

    @UniJSMethod(uiThread = false)
    public void getLoginUser(JSONObject options, UniJSCallback callback){
        if (isAuth){
            //获取当前登录用户ID
            String userId = mManager.getLoginUser();

            JSONObject res = new JSONObject();
            res.put("status",true);
            res.put("userId",userId);
            callback.invoke(res);
        }else{
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
        }

    }

    @UniJSMethod(uiThread = false)
    public void getLoginStatus(JSONObject options, UniJSCallback callback){
        if (isAuth){
            //获取登录状态
            int loginStatus = mManager.getLoginStatus();
            // jsLoginStatus converts the SDK's login-status integer into the value exposed to JS.
            int status = moduleDataModel.jsLoginStatus(loginStatus);

            JSONObject res = new JSONObject();
            res.put("status",true);
            res.put("loginStatus",status);
            callback.invoke(res);
        }else{
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
        }

    }

    @UniJSMethod(uiThread = false)
    public void createRoom(JSONObject options, UniJSCallback callback){
        if (isAuth){
            // Both roomId and the nested roomParam object are required; seatInfoList is optional.
            if (options.containsKey("roomId") == false || options.containsKey("roomParam") == false) {
                callbackParam(callback, "roomId和roomParam参数为必填");
                return;
            }

            int roomId = options.getIntValue("roomId");
            JSONObject roomParamPara = options.getJSONObject("roomParam");

            // Missing roomParam fields fall back to fastjson defaults: null for the strings, 0 for
            // seatCount and false for needRequest.
            String roomName = roomParamPara.getString("roomName");
            int seatCount = roomParamPara.getIntValue("seatCount");
            Boolean needRequest = roomParamPara.getBooleanValue("needRequest");
            String coverUrl = roomParamPara.getString("coverUrl");

            //实例化RoomParam
            TRTCVoiceRoomDef.RoomParam roomParam = new TRTCVoiceRoomDef.RoomParam();
            roomParam.roomName = roomName;
            roomParam.seatCount = seatCount;
            roomParam.needRequest = needRequest;
            roomParam.coverUrl = coverUrl;

            // When seatInfoList is absent, roomParam.seatInfoList is never assigned and keeps
            // whatever RoomParam's constructor sets.
            if (options.containsKey("seatInfoList")) {
                List<TRTCVoiceRoomDef.SeatInfo> seatInfoList = new ArrayList<>();

                JSONArray seatInfoListPara = options.getJSONArray("seatInfoList");
                // Seats are converted in array order; for example, two JSON entries produce two
                // SeatInfo objects at indexes 0 and 1.
                for (int i = 0; i < seatInfoListPara.size(); i++) {
                    JSONObject listModel = seatInfoListPara.getJSONObject(i);

                    // hyStatus converts the JS seat-status integer into the SDK's value; a missing
                    // mute reads as false and a missing userId as null.
                    int status = dataModel.hyStatus(listModel.getIntValue("status"));
                    Boolean mute = listModel.getBooleanValue("mute");
                    String userId = listModel.getString("userId");

                    //实例化SeatInfo
                    TRTCVoiceRoomDef.SeatInfo seatInfoModel = new TRTCVoiceRoomDef.SeatInfo();
                    seatInfoModel.status = status;
                    seatInfoModel.mute = mute;
                    seatInfoModel.userId = userId;
                    seatInfoList.add(seatInfoModel);
                }

                roomParam.seatInfoList = seatInfoList;
            }

            //创建房间
            mVoiceRoom.createRoom(roomId, roomParam, new TRTCVoiceRoomCallback.ActionCallback() {
                @Override
                public void onCallback(int code, String msg) {
                    if (code == 0){
                        callbackSucc(callback);
                    }else{
                        callbackFail(callback, code, msg);
                    }
                }
            });
        }else {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

    }

    @UniJSMethod(uiThread = false)
    public void destroyRoom(JSONObject options, UniJSCallback callback) {
        if (isAuth) {
            // 销毁房间
            mVoiceRoom.destroyRoom(new TRTCVoiceRoomCallback.ActionCallback() {
                @Override
                public void onCallback(int code, String msg) {
                    // Room teardown completion uses the same code-0 success mapping as the other
                    // action callbacks.
                    if (code == 0) {
                        callbackSucc(callback);
                    } else {
                        callbackFail(callback, code, msg);
                    }
                }
            });
        }else{
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
        }

    }

    @UniJSMethod(uiThread = false)
    public void enterRoom(JSONObject options, UniJSCallback callback){
        if (isAuth){
            // Only roomId is needed to enter; a non-numeric value would read as whatever
            // getIntValue produces.
            if (options.containsKey("roomId") == false) {
                callbackParam(callback, "roomId参数为必填");
                return;
            }

            int roomId = options.getIntValue("roomId");

            //进入房间
            mVoiceRoom.enterRoom(roomId, new TRTCVoiceRoomCallback.ActionCallback() {
                @Override
                public void onCallback(int code, String msg) {
                    if (code == 0){
                        callbackSucc(callback);
                    }else{
                        callbackFail(callback, code, msg);
                    }
                }
            });
        }else{
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
        }

    }

    @UniJSMethod(uiThread = false)
    public void exitRoom(JSONObject options, UniJSCallback callback){
        if (isAuth){
            //离开房间
            mVoiceRoom.exitRoom(new TRTCVoiceRoomCallback.ActionCallback() {
                @Override
                public void onCallback(int code, String msg) {
                    // Leaving the room reports through the shared success and failure helpers.
                    if (code == 0){
                        callbackSucc(callback);
                    }else{
                        callbackFail(callback, code, msg);
                    }
                }
            });
        }else {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

    }

    @UniJSMethod(uiThread = false)
    public void getRoomInfoList(JSONObject options, UniJSCallback callback){
        if (isAuth){
            if (options.containsKey("roomIdList") == false) {
                callbackParam(callback, "roomIdList参数为必填");
                return;
            }

            // The JS array is copied element by element into a List<Integer> because the SDK call
            // takes a typed list.
            JSONArray roomIdListPara = options.getJSONArray("roomIdList");
            List<Integer> roomIdList = new ArrayList<>();

            for (int i = 0; i < roomIdListPara.size(); i++) {
                roomIdList.add(roomIdListPara.getInteger(i));
            }

            //获取房间列表info
            mVoiceRoom.getRoomInfoList(roomIdList, new TRTCVoiceRoomCallback.RoomInfoCallback() {
                @Override
                public void onCallback(int code, String msg, List<TRTCVoiceRoomDef.RoomInfo> list) {
                    if (code == 0) {
                        // On success, jsRoomInfoList converts the SDK RoomInfo list into a
                        // JSONArray returned under roomInfoList.
                        JSONArray roomInfoList = dataModel.jsRoomInfoList(list);

                        JSONObject res = new JSONObject();
                        res.put("status",true);
                        res.put("roomInfoList",roomInfoList);
                        callback.invoke(res);
                    } else {
                        callbackFail(callback, code, msg);
                    }
                }
            });
        }else {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

    }

    @UniJSMethod(uiThread = false)
    public void getUserInfoList(JSONObject options, UniJSCallback callback){
        if (isAuth) {
            // userIdList stays null when the key is absent, and that null is passed straight to
            // the SDK.
            List<String> userIdList = null;

            if (options.containsKey("userIdList")) {
                JSONArray userIdListPara = options.getJSONArray("userIdList");
                userIdList = new ArrayList<>();

                for (int i = 0; i < userIdListPara.size(); i++) {
                    userIdList.add(userIdListPara.getString(i));
                }

            }

            //获取用户列表info
            mVoiceRoom.getUserInfoList(userIdList, new TRTCVoiceRoomCallback.UserListCallback() {
                @Override
                public void onCallback(int code, String msg, List<TRTCVoiceRoomDef.UserInfo> list) {
                    if (code == 0){
                        // jsUserInfoList converts the SDK UserInfo list into a JSONArray returned
                        // under userInfoList.
                        JSONArray userInfoList = dataModel.jsUserInfoList(list);

                        JSONObject res = new JSONObject();
                        res.put("status",true);
                        res.put("userInfoList",userInfoList);
                        callback.invoke(res);
                    }else{
                        callbackFail(callback, code, msg);
                    }
                }
            });
        } else {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

    }

    @UniJSMethod(uiThread = false)
    public void getUsersInfo(JSONObject options, UniJSCallback callback){
        if (isAuth){
            // Unlike getUserInfoList, this goes to the IM manager rather than the voice room, and
            // userIdList is mandatory.
            if (options.containsKey("userIdList") == false) {
                callbackParam(callback, "userIdList参数为必填");
                return;
            }

            List<String> userIdList = new ArrayList<>();
            JSONArray userIdListPara = options.getJSONArray("userIdList");

            for (int i = 0; i < userIdListPara.size(); i++) {
                userIdList.add(userIdListPara.getString(i));
            }

            // 获取成员资料
            mManager.getUsersInfo(userIdList, new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
                // The IM callback splits outcomes into two methods; the error code i and the
                // message s are forwarded through callbackFail.
                @Override
                public void onError(int i, String s) {
                    callbackFail(callback, i, s);
                }

                @Override
                public void onSuccess(List<V2TIMUserFullInfo> v2TIMUserFullInfos) {
                    // jsUserFullInfoList converts the IM full-profile objects into the JSONArray
                    // returned under infoList.
                    JSONArray infoList = moduleDataModel.jsUserFullInfoList(v2TIMUserFullInfos);

                    JSONObject res = new JSONObject();
                    res.put("status",true);
                    res.put("infoList",infoList);
                    callback.invoke(res);
                }
            });
        } else {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }


    }

    @UniJSMethod(uiThread = false)
    public void setSelfInfo(JSONObject options, UniJSCallback callback) {
        // The same authorization gate as the other methods, written as an early return.
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        //要设置的个人资料
        V2TIMUserFullInfo userFullInfo = new V2TIMUserFullInfo();

        if (options.containsKey("selfSignature")){
            userFullInfo.setSelfSignature(options.getString("selfSignature"));
        }

        if (options.containsKey("gender")){
            int gender = options.getIntValue("gender");
            // hyGender converts the JS integer into the SDK's gender value.
            userFullInfo.setGender(moduleDataModel.hyGender(gender));
        }

        if (options.containsKey("allowType")){
            int allowType = options.getIntValue("allowType");
            // hyFriendAllowType converts the JS integer into the SDK's friend-allow setting.
            userFullInfo.setAllowType(moduleDataModel.hyFriendAllowType(allowType));
        }

        if (options.containsKey("nickName")){
            userFullInfo.setNickname(options.getString("nickName"));
        }

        if (options.containsKey("faceUrl")){
            userFullInfo.setFaceUrl(options.getString("faceUrl"));
        }

        if (options.containsKey("birthday")){
            // birthday is read as a long, unlike the int fields level and role.
            userFullInfo.setBirthday(options.getLongValue("birthday"));
        }

        if (options.containsKey("level")){
            userFullInfo.setLevel(options.getIntValue("level"));
        }

        if (options.containsKey("role")){
            userFullInfo.setRole(options.getIntValue("role"));
        }

        //自定义字段
        if (options.containsKey("customInfo")){
            JSONObject customInfo = options.getJSONObject("customInfo");
            // hyCustomInfo converts the JSON object into the form that setCustomInfo expects.
            userFullInfo.setCustomInfo(moduleDataModel.hyCustomInfo(customInfo));
        }

        // The completion arrives through V2TIMCallback's separate success and error methods rather
        // than a single code-based callback.
        mManager.setSelfInfo(userFullInfo, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }

            @Override
            public void onError(int i, String s) {
                callbackFail(callback, i, s);
            }
        });
    }


    /**
     * Answers with {code,msg} and no status key, which is how JS can tell parameter or
     * authorization errors apart from success.
     */
    private void callbackParam(UniJSCallback callback, int code, String msg){
        JSONObject res = new JSONObject();
        res.put("code",code);
        res.put("msg",msg);

        callback.invoke(res);
    }

    private void callbackParam(UniJSCallback callback, String msg){
        // Every parameter and authorization error in this module uses code 110.
        callbackParam(callback, 110, msg);
    }

    /**
     * Builds the success payload, which holds only the status flag.
     */
    private void callbackSucc(UniJSCallback callback, Boolean status){
        JSONObject res = new JSONObject();
        res.put("status",status);

        callback.invoke(res);
    }

    /**
     * Used for all plain successes, giving {status:true}.
     */
    private void callbackSucc(UniJSCallback callback){
        callbackSucc(callback, true);
    }

    /**
     * Same payload shape as callbackParam, but carries the code reported by the SDK.
     */
    private void callbackFail(UniJSCallback callback, int code, String msg){
        JSONObject res = new JSONObject();
        res.put("code",code);
        res.put("msg",msg);

        callback.invoke(res);
    }

    private void callbackFail(UniJSCallback callback, String msg){
        // Uses code 911 when only a message is supplied.
        callbackFail(callback, 911, msg);
    }

}
