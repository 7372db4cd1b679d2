/*
 * Bridges uni-app JavaScript calls to a shared karaoke room object and to the IM SDK's
 * user-profile functions. init must run before the other methods, since they read the isAuth flag
 * and the singletons it caches: the two data models, the shared TRTCKaraokeRoom and the
 * V2TIMManager. Most methods follow one path: check isAuth, check the required keys, convert the
 * JSON arguments into SDK types, then make an asynchronous room or IM call whose result is turned
 * back into JSON. Each result goes back through the caller's callback, either as {status:true,...}
 * or as {code,msg}.
 */
package com.garviren.tencentavsmart;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garviren.tencentavsmart.model.karaoke.TRTCKaraokeRoom;
import com.garviren.tencentavsmart.model.karaoke.TRTCKaraokeRoomCallback;
import com.garviren.tencentavsmart.model.karaoke.TRTCKaraokeRoomDef;
import com.garviren.tencentavsmart.model.karaoke.TRTCKaraokeRoomDelegate;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RYKaraokeModule extends UniModule {
    /**
     * Stays false unless init saw isServerAuth true, found sdkAppId and got true from checkAuth;
     * while false, every method that checks it answers only with the fixed code-110 message.
     */
    private Boolean isAuth;
    private RYKaraokeModuleDataModel moduleDataModel;
    private RYTrtcKaraokeDataModel dataModel;
    /**
     * The callback from setKaraokeListener, held so the listener can keep sending room events to
     * JavaScript after the first reply.
     */
    private UniJSCallback mKaraokeListenCallback;
    private RYKaraokeListener mKaraokeListener;
    /**
     * Filled from TRTCKaraokeRoom.sharedInstance only in init, so calling init again is what
     * reloads it.
     */
    private TRTCKaraokeRoom mKaraokeRoom;
    private V2TIMManager mTIMManager;

    @UniJSMethod(uiThread = false)
    public void init(JSONObject data, UniJSCallback callback) {
        // Reset first, so calling init again without a successful server check clears an earlier
        // grant.
        isAuth = false;
        // getBooleanValue gives false when the key is missing, so leaving out isServerAuth skips
        // the check entirely.
        Boolean authMode = data.getBooleanValue("isServerAuth");
        if (authMode && data.containsKey("sdkAppId")){
            String packageName = mWXSDKInstance.getContext().getPackageName();
            int sdkAppId = data.getIntValue("sdkAppId");
            JSONObject authObject = new JSONObject();
            authObject.put("sdkAppId",sdkAppId);
            authObject.put("packageName",packageName);
            authObject.put("module","avsmart");
            // The default check path, used unless the caller passes authPath.
            String authPath = "/app/avsmart/auth";
            if (data.containsKey("authPath")){
                authPath = data.getString("authPath");
            }
            // The sdkAppId, app package name and module tag built above are the payload for this
            // server check.
            isAuth = RYAVSmartUtils.getInstance().checkAuth(authPath,authObject);
        }
        moduleDataModel = RYKaraokeModuleDataModel.getInstance();
        dataModel = RYTrtcKaraokeDataModel.getInstance();
        mKaraokeRoom = TRTCKaraokeRoom.sharedInstance(mWXSDKInstance.getContext());
        mTIMManager = V2TIMManager.getInstance();
        // init reports success even when the auth check failed; the failure only shows up later as
        // code 110 from the other methods.
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setKaraokeListener(JSONObject data,UniJSCallback callback){
        if (!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // The keep-alive callback is stored before the delegate is installed, so events can reach
        // JavaScript as soon as the room calls the delegate.
        mKaraokeListenCallback = callback;
        mKaraokeListener = new RYKaraokeListener();
        mKaraokeListener.setCallback(mKaraokeListenCallback);
        TRTCKaraokeRoomDelegate delegate = mKaraokeListener.getListener();
        // Replaces any earlier delegate, so only the most recently registered listener gets room
        // events.
        mKaraokeRoom.setDelegate(delegate);
        JSONObject object = new JSONObject();
        object.put("status",true);
        // invokeAndKeepAlive leaves the JavaScript callback usable after this first {status:true}
        // message, so later room events can reuse it.
        mKaraokeListenCallback.invokeAndKeepAlive(object);
    }

    @UniJSMethod(uiThread = false)
    public void removeKaraokeListener(JSONObject data,UniJSCallback callback){
        if (!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (mKaraokeListenCallback!=null){
            mKaraokeListenCallback = null;
        }
        // Clearing the room's delegate is what actually stops events; dropping the listener and
        // callback fields alone would not.
        mKaraokeRoom.setDelegate(null);
        mKaraokeListener = null;
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void destroy(JSONObject data,UniJSCallback callback){
        if (!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // Releases the shared room instance. The mKaraokeRoom field is only refreshed by init.
        TRTCKaraokeRoom.destroySharedInstance();
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void login(JSONObject data,UniJSCallback callback){
        if (!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (!data.containsKey("sdkAppId") || !data.containsKey("userId")){
            callbackParam(callback,"sdkAppId和userId参数为必填");
            return;
        }
        int sdkAppId = data.getIntValue("sdkAppId");
        String userId = data.getString("userId");
        // Starts empty; it is filled either from the caller's userSig or, when that key is absent,
        // from the server through getUserSig.
        String userSig = "";
        if (data.containsKey("userSig")){
            userSig = data.getString("userSig");
        }else{
            if (!isAuth){
                callbackParam(callback,"userSig参数为必填");
                return;
            }
            // Default path for fetching the signature, replaced by urlPath when given.
            String urlPath = "/app/avsmart/getusersig";
            if (data.containsKey("urlPath")){
                urlPath = data.getString("urlPath");
            }
            userSig = RYAVSmartUtils.getInstance().getUserSig(urlPath,userId);
        }
        // The result arrives asynchronously. Code 0 maps to {status:true}; any other code and
        // message go back to JavaScript unchanged.
        mKaraokeRoom.login(sdkAppId, userId, userSig, new TRTCKaraokeRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code==0){
                    callbackSucc(callback);
                }else{
                    callbackFail(callback,code,msg);
                }
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public void logout(JSONObject data,UniJSCallback callback){
        if (!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }
        mKaraokeRoom.logout(new TRTCKaraokeRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code==0){
                    callbackSucc(callback);
                }else{
                    callbackFail(callback,code,msg);
                }
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public void setSelfProfile(JSONObject data,UniJSCallback callback){
        if (!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (!data.containsKey("userName") || !data.containsKey("avatarUrl")){
            callbackParam(callback,"userName和avatarUrl参数为必填");
            return;
        }
        String userName = data.getString("userName");
        String avatarUrl = data.getString("avatarUrl");
        mKaraokeRoom.setSelfProfile(userName, avatarUrl, new TRTCKaraokeRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code==0){
                    callbackSucc(callback);
                }else{
                    callbackFail(callback,code,msg);
                }
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public void getLoginUser(JSONObject data,UniJSCallback callback){
        if (!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }
        String loginUser = mTIMManager.getLoginUser();
        // An empty login user counts as not logged in and is reported with code 911.
        if (loginUser.length()!=0){
            JSONObject object = new JSONObject();
            object.put("status",true);
            object.put("userId",loginUser);
            callback.invoke(object);
        }else{
            callbackFail(callback,"获取登录用户失败");
        }
    }

    @UniJSMethod(uiThread = false)
    public void getLoginStatus(JSONObject data,UniJSCallback callback){
        if (!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }
        int loginStatus = mTIMManager.getLoginStatus();
        // Maps IM statuses 1, 2 and 3 to 0, 1 and 2, and any other value to -1. For example, IM
        // status 2 gives loginStatus 1, while an unknown status gives -1 and is reported as a
        // failure.
        int jsLoginStatus = moduleDataModel.jsLoginStatus(loginStatus);
        if (jsLoginStatus>-1){
            JSONObject object = new JSONObject();
            object.put("status",true);
            object.put("loginStatus",jsLoginStatus);
            callback.invoke(object);
        }else{
            callbackFail(callback,"获取登录状态失败");
        }
    }

    @UniJSMethod(uiThread = false)
    public void createRoom(JSONObject data,UniJSCallback callback){
        if (!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (!data.containsKey("roomId") || !data.containsKey("roomParam")){
            callbackParam(callback,"roomId和roomParam参数为必填");
            return;
        }
        // getIntValue gives 0 for a value it cannot read as a number.
        int roomId = data.getIntValue("roomId");
        JSONObject roomParamJson = data.getJSONObject("roomParam");
        // Any RoomParam field whose key is missing from roomParam keeps its default value.
        TRTCKaraokeRoomDef.RoomParam roomParam = new TRTCKaraokeRoomDef.RoomParam();
        if (roomParamJson.containsKey("roomName")){
            String roomName = roomParamJson.getString("roomName");
            roomParam.roomName = roomName;
        }
        if (roomParamJson.containsKey("coverUrl")){
            String coverUrl = roomParamJson.getString("coverUrl");
            roomParam.coverUrl = coverUrl;
        }
        if (roomParamJson.containsKey("seatCount")){
            int seatCount = roomParamJson.getIntValue("seatCount");
            roomParam.seatCount = seatCount;
        }
        // Each seat is built from status, mute and userId. A missing status reads as 0, a missing
        // mute as false, and a missing userId as null.
        if (roomParamJson.containsKey("seatInfoList")){
            List<TRTCKaraokeRoomDef.SeatInfo> list = new ArrayList<>();
            JSONArray jsonArray = roomParamJson.getJSONArray("seatInfoList");
            for(int i = 0; i<jsonArray.size(); i++){
                JSONObject object = jsonArray.getJSONObject(i);
                int status = object.getIntValue("status");
                Boolean mute = object.getBooleanValue("mute");
                String userId = object.getString("userId");
                TRTCKaraokeRoomDef.SeatInfo seat = new TRTCKaraokeRoomDef.SeatInfo();
                seat.status = status;
                seat.mute = mute;
                seat.userId = userId;
                list.add(seat);
            }
            roomParam.seatInfoList = list;
        }
        mKaraokeRoom.createRoom(roomId, roomParam, new TRTCKaraokeRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code==0){
                    callbackSucc(callback);
                }else{
                    callbackFail(callback,code,msg);
                }
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public void destroyRoom(JSONObject data,UniJSCallback callback){
        if (!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }
        mKaraokeRoom.destroyRoom(new TRTCKaraokeRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code==0){
                    callbackSucc(callback);
                }else{
                    callbackFail(callback,code,msg);
                }
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public void getRoomInfoList(JSONObject data,UniJSCallback callback){
        if (!data.containsKey("roomIdList")){
            callbackParam(callback,"roomIdList参数为必填");
            return;
        }
        JSONArray jsonArray = data.getJSONArray("roomIdList");
        // Keeps the order of roomIdList, which is the order handed to the room.
        List<Integer> roomIdList = new ArrayList();
        for (int i = 0; i<jsonArray.size(); i++){
            int roomId = jsonArray.getIntValue(i);
            roomIdList.add(roomId);
        }
        mKaraokeRoom.getRoomInfoList(roomIdList, new TRTCKaraokeRoomCallback.RoomInfoCallback() {
            @Override
            public void onCallback(int code, String msg, List<TRTCKaraokeRoomDef.RoomInfo> roomInfoList) {
                if (code==0){
                    // The room's info objects are converted to JSON by the karaoke data model
                    // before they are returned under roomInfoList.
                    JSONArray roomArray = dataModel.jsRoomInfoList(roomInfoList);
                    JSONObject object = new JSONObject();
                    object.put("status",true);
                    object.put("roomInfoList",roomArray);
                    callback.invoke(object);
                }else{
                    callbackFail(callback,code,msg);
                }
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public void getUserInfoList(JSONObject data,UniJSCallback callback){
        if (!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // Stays null, not an empty list, when userIdList is absent, and that null is what the room
        // receives.
        List<String> userIdList = null;
        if (data.containsKey("userIdList")){
            userIdList = new ArrayList<>();
            JSONArray jsonArray = data.getJSONArray("userIdList");
            for (int i = 0; i<jsonArray.size(); i++){
                String userId = jsonArray.getString(i);
                userIdList.add(userId);
            }
        }
        mKaraokeRoom.getUserInfoList(userIdList, new TRTCKaraokeRoomCallback.UserListCallback() {
            @Override
            public void onCallback(int code, String msg, List<TRTCKaraokeRoomDef.UserInfo> userIdList) {
                if (code==0){
                    // This converter belongs to the karaoke data model. getUsersInfo uses
                    // moduleDataModel instead, because its results are IM profile objects.
                    JSONArray jsonArray = dataModel.jsUserInfoList(userIdList);
                    JSONObject object = new JSONObject();
                    object.put("status",true);
                    object.put("userInfoList",jsonArray);
                    callback.invoke(object);
                }else{
                    callbackFail(callback,code,msg);
                }
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public void getUsersInfo(JSONObject data,UniJSCallback callback){
        if (!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (!data.containsKey("userIdList")){
            callbackParam(callback,"userIdList参数为必填");
            return;
        }
        ArrayList<String> userIDList = new ArrayList<String>();
        JSONArray jsonArray = data.getJSONArray("userIdList");
        for (int i = 0 ; i <jsonArray.size(); i ++){
            String userID = jsonArray.getString(i);
            userIDList.add(userID);
        }
        // Goes straight to the IM manager instead of the room. The results come back under
        // infoList, with each profile converted by jsUserFullInfo.
        V2TIMManager.getInstance().getUsersInfo(userIDList, new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
            @Override
            public void onError(int code, String desc) {
                callbackFail(callback,code,desc);
            }

            @Override
            public void onSuccess(List<V2TIMUserFullInfo> userFullInfoList) {
                JSONArray jsonArray = moduleDataModel.jsUserFullInfoList(userFullInfoList);
                JSONObject object = new JSONObject();
                object.put("status",true);
                object.put("infoList",jsonArray);
                callback.invoke(object);
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public void setSelfInfo(JSONObject data,UniJSCallback callback){
        if (!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // Only fields whose keys are present get set on this profile.
        V2TIMUserFullInfo userFullInfo = new V2TIMUserFullInfo();
        if (data.containsKey("selfSignature")){
            String selfSignature = data.getString("selfSignature");
            userFullInfo.setSelfSignature(selfSignature);
        }
        if (data.containsKey("gender")){
            int gender = data.getIntValue("gender");
            // hyGender keeps 0, 1 and 2 and turns any other number into -1 before it reaches the
            // SDK.
            userFullInfo.setGender(moduleDataModel.hyGender(gender));
        }
        if (data.containsKey("allowType")){
            int allowType = data.getIntValue("allowType");
            userFullInfo.setAllowType(moduleDataModel.hyFriendAllowType(allowType));
        }
        if (data.containsKey("nickName")){
            String nickName = data.getString("nickName");
            userFullInfo.setNickname(nickName);
        }
        if (data.containsKey("faceUrl")){
            String faceUrl = data.getString("faceUrl");
            userFullInfo.setFaceUrl(faceUrl);
        }
        if (data.containsKey("birthday")){
            long birthday = data.getLongValue("birthday");
            userFullInfo.setBirthday(birthday);
        }
        if (data.containsKey("level")){
            int level = data.getIntValue("level");
            userFullInfo.setLevel(level);
        }
        if (data.containsKey("role")){
            int role = data.getIntValue("role");
            userFullInfo.setRole(role);
        }
        if (data.containsKey("customInfo")){
            JSONObject customInfoJson = data.getJSONObject("customInfo");
            // Each custom value is read as a string and stored as its UTF-8 bytes. For example,
            // {"lv":"5"} becomes the key lv with the single byte for the character 5.
            Map<String, byte[]> map = moduleDataModel.hyCustomInfo(customInfoJson);
            userFullInfo.setCustomInfo(map);
        }
        V2TIMManager.getInstance().setSelfInfo(userFullInfo, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }
            @Override
            public void onError(int code, String desc) {
                callbackFail(callback,code,desc);
            }
        });
    }

    /**
     * Error payloads carry code and msg and no status key, which is how JavaScript can tell them
     * apart from {status:true} replies.
     */
    private void callbackParam(UniJSCallback callback, int code, String msg){
        JSONObject object = new JSONObject();
        object.put("code",code);
        object.put("msg",msg);
        callback.invoke(object);
    }
    private void callbackParam(UniJSCallback callback, String msg){
        // Code 110 marks auth and missing-parameter rejections made before any SDK call.
        callbackParam(callback,110,msg);
    }
    /**
     * Success payloads carry only the status flag unless the caller builds its own object.
     */
    private void callbackSucc(UniJSCallback callback,Boolean status){
        JSONObject object = new JSONObject();
        object.put("status",status);
        callback.invoke(object);
    }
    private void callbackSucc(UniJSCallback callback){
        callbackSucc(callback,true);
    }

    /**
     * SDK failures pass their own code through here. Its payload has the same {code,msg} form as
     * callbackParam.
     */
    private void callbackFail(UniJSCallback callback, int code, String msg){
        JSONObject object = new JSONObject();
        object.put("code",code);
        object.put("msg",msg);
        callback.invoke(object);
    }
    private void callbackFail(UniJSCallback callback, String msg){
        // Code 911 marks failures found locally, namely an empty login user or an unmapped login
        // status.
        callbackFail(callback,911,msg);
    }
}
