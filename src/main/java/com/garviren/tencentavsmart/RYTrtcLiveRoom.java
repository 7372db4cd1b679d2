/*
 * Exposes a live-streaming room to uni-app JavaScript as a native view component. Each
 * @UniJSMethod reads a JSON params object and checks its required keys, then forwards the request
 * to one of three targets: the shared TRTCLiveRoom, its audio-effect and beauty managers, or the
 * TXTRTCLiveRoom singleton. It answers through a UniJSCallback. init must run first: it builds the
 * room, managers, data model and view collections, and sets isAuth, which gates the rendering,
 * audio-effect, music, beauty, screen-capture, floating-window and screen-on methods. Video views
 * are placed in the inflated container by dip rectangles and can be moved into an EasyWindow
 * overlay and back. Listener setters keep their callbacks alive and later push objects tagged with
 * eventType.
 */
package com.garviren.tencentavsmart;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garviren.tencentavsmart.model.liveRoom.TRTCLiveRoom;
import com.garviren.tencentavsmart.model.liveRoom.TRTCLiveRoomCallback;
import com.garviren.tencentavsmart.model.liveRoom.TRTCLiveRoomDef;
import com.garviren.tencentavsmart.model.liveRoom.TRTCLiveRoomDelegate;
import com.garviren.tencentavsmart.model.liveRoom.impl.av.trtc.TXTRTCLiveRoom;
import com.hjq.window.EasyWindow;
import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloudDef;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fields are shared state across separate JS calls. Methods annotated uiThread = true are the ones
 * that create, move or reorder views, and they are declared to run on the UI thread; the rest only
 * talk to the SDK or the JS callbacks.
 */
public class RYTrtcLiveRoom extends UniComponent {

    private View mMainViewLayout;
    private TRTCLiveRoom mLiveRoom;
    /**
     * mContainer is the inline parent for every preview and play view. mFloatingContainer is the
     * matching container inside the overlay layout, which showFloatingWindow inflates afresh on
     * each call.
     */
    private RelativeLayout mContainer,mFloatingContainer;
    /**
     * Shared converter: its hy* methods map JS integers to SDK constants, and its js* methods turn
     * SDK result lists into JSON arrays for the callbacks.
     */
    private RYTrtcLiveRoomDataModel dataModel;
    private RYLiveRoomListener mLiveRoomListener;
    /**
     * Kept so removeLiveRoomListener can drop it; the RYLiveRoomListener holds its own reference
     * and pushes room events through it.
     */
    private UniJSCallback mLiveRoomListenCallback;
    private TXAudioEffectManager mAudioEffectManager;
    /**
     * Observer objects built by startPlayMusic and preloadMusic; the remove methods null these
     * fields and the matching callbacks.
     */
    private TXAudioEffectManager.TXMusicPlayObserver mPlayMusicListener;
    private TXAudioEffectManager.TXMusicPreloadObserver mPreloadMusicListener;
    private UniJSCallback mPlayMusicListenCallback;
    private UniJSCallback mPreloadMusicListenCallback;
    private TXBeautyManager mBeautyManager;
    private TXCloudVideoView mLocalView;
    /**
     * Keyed by remote userId. startPlay adds an entry, stopPlay removes it, and updateRemoteView
     * plus both floating-window methods look views up here. A repeated startPlay for the same
     * userId overwrites the entry.
     */
    private Map<String,TXCloudVideoView> mRemoteViewList;
    /**
     * True only between showFloatingWindow and hideFloatingWindow. The touch listeners on video
     * views return its negation, so they consume touches inline but let them through while the
     * views sit in the overlay.
     */
    private Boolean isFloating;
    private View floatingViewLayout;
    /**
     * The remote userIds whose views showFloatingWindow moved into the overlay, kept so
     * hideFloatingWindow returns exactly those views to mContainer.
     */
    private ArrayList<String> remoteUserIdList;
    /**
     * Placeholder image shown in the overlay when neither a local nor any remote video view
     * exists.
     */
    private ImageView imageView;
    /**
     * Set by init from the server check. Every gated method returns a code 110 reply while it is
     * false, before looking at any other parameter.
     */
    private Boolean isAuth;

    private UniJSCallback mLinkMicListenCallback;
    private UniJSCallback mRoomPKListenCallback;
    public RYTrtcLiveRoom(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }


    @Override
    protected View initComponentHostView(@NonNull Context context) {
        // The layout must contain a view with id container; it becomes mContainer, and this
        // inflated root is what the framework shows as the component.
        mMainViewLayout = View.inflate(getContext(), R.layout.trtc_live_room, null);
        mContainer = mMainViewLayout.findViewById(R.id.container);
        return mMainViewLayout;
    }


    @UniJSMethod(uiThread = false)
    public void init(JSONObject params,UniJSCallback callback){

        // Missing permissions are requested asynchronously, and init carries on without waiting
        // for the user's answer or reading the returned flag.
        checkPermission();

        // Reset on every init, so a later init without server auth clears an earlier success.
        isAuth = false;
        // getBooleanValue yields false when the key is absent, so the server check runs only when
        // isServerAuth is true and sdkAppId is present.
        Boolean isServerAuth = params.getBooleanValue("isServerAuth");
        if (isServerAuth && params.containsKey("sdkAppId")){
            String packageName = getContext().getPackageName();
            int sdkAppId = params.getIntValue("sdkAppId");
            JSONObject queryData = new JSONObject();
            queryData.put("sdkAppId", sdkAppId);
            queryData.put("packageName", packageName);
            queryData.put("module", "avsmart");
            // Default endpoint path; an authPath parameter replaces it. The query carries the
            // sdkAppId, the app's package name and a fixed module tag.
            String urlPath = "/app/avsmart/auth";
            if (params.containsKey("authPath")){
                urlPath = params.getString("authPath");
            }
            // The only place isAuth can become true; it holds whatever boolean checkAuth returns
            // for this path and query.
            isAuth = RYAVSmartUtils.getInstance().checkAuth(urlPath,queryData);
        }


        // These objects are created after the auth step, so they exist even when auth failed; only
        // isAuth records the outcome.
        dataModel = RYTrtcLiveRoomDataModel.getInstance();
        mRemoteViewList = new HashMap<>();
        remoteUserIdList = new ArrayList<>();
        // sharedInstance hands back the process-wide room; the audio-effect and beauty managers
        // are taken from it once here and cached until destroy clears them.
        mLiveRoom = TRTCLiveRoom.sharedInstance(getContext());
        mAudioEffectManager = mLiveRoom.getAudioEffectManager();
        mBeautyManager = mLiveRoom.getBeautyManager();
        isFloating = false;
        // init reports success whatever checkAuth returned; a failed auth shows up later as code
        // 110 replies from the gated methods.
        callbackSucc(callback);
    }

    /**
     * The callback is kept alive. Its first invocation (status true) confirms registration, and
     * RYLiveRoomListener reuses the same callback for every later room event.
     */
    @UniJSMethod(uiThread = false)
    public void setLiveRoomListener(JSONObject params,UniJSCallback callback){
        mLiveRoomListenCallback = callback;
        // Debug logging stays off unless isDebugLog is given; the flag is handed to the listener
        // wrapper.
        Boolean isDebugLog = false;
        if (params.containsKey("isDebugLog")){
            isDebugLog = params.getBooleanValue("isDebugLog");
        }
        mLiveRoomListener = new RYLiveRoomListener();
        mLiveRoomListener.setCallback(mLiveRoomListenCallback);
        mLiveRoomListener.setIsDebugLog(isDebugLog);
        TRTCLiveRoomDelegate listener = mLiveRoomListener.getListener();
        // Replaces any delegate set by an earlier call, so only the newest JS callback receives
        // room events.
        mLiveRoom.setDelegate(listener);

        JSONObject callbackData = new JSONObject();
        callbackData.put("status",true);
        mLiveRoomListenCallback.invokeAndKeepAlive(callbackData);
    }

    @UniJSMethod(uiThread = false)
    public void removeLiveRoomListener(JSONObject params,UniJSCallback callback){
        if (mLiveRoomListenCallback != null){
            mLiveRoomListenCallback = null;
        }
        // The delegate is cleared on the room before the wrapper is dropped. The one-shot callback
        // passed to this method carries the reply, not the stored listener callback.
        mLiveRoom.setDelegate(null);
        mLiveRoomListener = null;
        callbackSucc(callback);
    }

    /**
     * Releases the process-wide room and clears the cached room, managers and data model. Views in
     * mContainer and the entries in mRemoteViewList stay as they are. Methods that dereference
     * these fields need a new init first.
     */
    @UniJSMethod(uiThread = true)
    public void destroy(JSONObject params,UniJSCallback callback){
        TRTCLiveRoom.destroySharedInstance();
        mLiveRoom = null;
        dataModel = null;
        mAudioEffectManager = null;
        mBeautyManager = null;
        callbackSucc(callback);
    }

    /**
     * sdkAppId and userId are required. userSig may be omitted only when isAuth is true; it is
     * then fetched with getUserSig from urlPath, which defaults to a fixed path.
     */
    @UniJSMethod(uiThread = false)
    public void login(JSONObject params,UniJSCallback callback){
        if (!params.containsKey("sdkAppId") || !params.containsKey("userId")){
            callbackParam(callback,"sdkAppId、userId和userSig参数为必填");
            return;
        }
        int sdkAppId = params.getIntValue("sdkAppId");
        String userId = params.getString("userId");
        String userSig;
        if (params.containsKey("userSig")) {
            userSig = params.getString("userSig");
        }else {
            // Without server auth there is no way to obtain a signature, so a missing userSig ends
            // the call with a code 110 reply.
            if (!isAuth){
                callbackParam(callback,"userSig参数为必填");
                return;
            }
            String urlPath = "/app/avsmart/getusersig";
            if (params.containsKey("urlPath")){
                urlPath = params.getString("urlPath");
            }
            userSig = RYAVSmartUtils.getInstance().getUserSig(urlPath,userId);
        }

        TRTCLiveRoomDef.TRTCLiveRoomConfig mConfig;
        // configData is null when config is absent; it is read only inside the containsKey check,
        // and otherwise CDN-first stays false and the play domain null.
        JSONObject configData = params.getJSONObject("config");
        Boolean useCDNFirst = false;
        String cdnPlayDomain = null;
        if (params.containsKey("config")) {
            useCDNFirst = configData.getBooleanValue("useCDNFirst");
            cdnPlayDomain = configData.getString("cdnPlayDomain");
        }
        mConfig = new TRTCLiveRoomDef.TRTCLiveRoomConfig(useCDNFirst,cdnPlayDomain);

        // Asynchronous: the reply is sent from the SDK's callback. Code 0 becomes status true; any
        // other code is passed through with its message as a code/msg object.
        mLiveRoom.login(sdkAppId, userId, userSig, mConfig, new TRTCLiveRoomCallback.ActionCallback(){
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0){
                    callbackSucc(callback);
                }else {
                    callbackFail(callback,code,msg);
                }
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public void logout(JSONObject params,UniJSCallback callback){
        mLiveRoom.logout(new TRTCLiveRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0){
                    callbackSucc(callback);
                }else {
                    callbackFail(callback,code,msg);
                }
            }
        });
    }

    /**
     * At least one of userName and avatarUrl must be present; the one that is absent goes to the
     * room as null.
     */
    @UniJSMethod(uiThread = false)
    public void setSelfProfile(JSONObject params,UniJSCallback callback){
        if (!params.containsKey("userName") && !params.containsKey("avatarUrl")){
            callbackParam(callback,"userName和avatarUrl参数其中一个为必填");
            return;
        }
        String userName = null;
        String avatarUrl = null;
        if (params.containsKey("userName")){
            userName = params.getString("userName");
        }
        if (params.containsKey("avatarUrl")){
            avatarUrl = params.getString("avatarUrl");
        }
        mLiveRoom.setSelfProfile(userName, avatarUrl, new TRTCLiveRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0){
                    callbackSucc(callback);
                }else {
                    callbackFail(callback,code,msg);
                }
            }
        });

    }

    @UniJSMethod(uiThread = false)
    public void createRoom(JSONObject params,UniJSCallback callback){
        // roomId, roomName and coverUrl are all required. roomId is read with getIntValue, so a
        // numeric string is converted, and the other two fill a fresh TRTCCreateRoomParam.
        if (!params.containsKey("roomId") || !params.containsKey("roomName") || !params.containsKey("coverUrl")){
            callbackParam(callback,"roomId、roomName和coverUrl参数为必填");
            return;
        }
        int roomId = params.getIntValue("roomId");
        String roomName = params.getString("roomName");
        String coverUrl = params.getString("coverUrl");
        TRTCLiveRoomDef.TRTCCreateRoomParam param = new TRTCLiveRoomDef.TRTCCreateRoomParam();
        param.roomName = roomName;
        param.coverUrl = coverUrl;
        mLiveRoom.createRoom(roomId, param, new TRTCLiveRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0){
                    callbackSucc(callback);
                }else {
                    callbackFail(callback,code,msg);
                }
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public void destroyRoom(JSONObject params,UniJSCallback callback){
        // Takes no parameters; the reply mirrors the SDK result code, with code 0 meaning success.
        mLiveRoom.destroyRoom(new TRTCLiveRoomCallback.ActionCallback(){
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0){
                    callbackSucc(callback);
                }else {
                    callbackFail(callback,code,msg);
                }
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public void enterRoom(JSONObject params,UniJSCallback callback){
        // roomId is the only input; the same id used in createRoom identifies the room to join.
        if (!params.containsKey("roomId")) {
            callbackParam(callback,"roomId参数为必填");
            return;
        }
        int roomId = params.getIntValue("roomId");
        mLiveRoom.enterRoom(roomId, new TRTCLiveRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0){
                    callbackSucc(callback);
                }else {
                    callbackFail(callback,code,msg);
                }
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public void exitRoom(JSONObject params,UniJSCallback callback){
        mLiveRoom.exitRoom(new TRTCLiveRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0){
                    callbackSucc(callback);
                }else {
                    callbackFail(callback,code,msg);
                }
            }
        });
    }

    /**
     * roomIdList is required. Each element is read with getInteger into a Java list; an empty
     * array gives an empty list, which is still sent to the SDK.
     */
    @UniJSMethod(uiThread = false)
    public void getRoomInfos(JSONObject params,final UniJSCallback callback){
        if (!params.containsKey("roomIdList")) {
            callbackParam(callback,"roomIdList参数为必填");
            return;
        }
        JSONArray roomIdList = params.getJSONArray("roomIdList");
        List<Integer> idList = new ArrayList();
        for (int i=0;i<roomIdList.size();i++){
            Integer roomId = roomIdList.getInteger(i);
            idList.add(roomId);
        }
        mLiveRoom.getRoomInfos(idList, new TRTCLiveRoomCallback.RoomInfoCallback() {
            @Override
            public void onCallback(int code, String msg, List<TRTCLiveRoomDef.TRTCLiveRoomInfo> roomInfoList) {
                if (code == 0){
                    // On code 0 the SDK room list is converted by the data model and returned
                    // under roomList next to status true, through a one-shot invoke.
                    JSONArray jsonRoomInfoList = dataModel.jsLiveRoomInfoList(roomInfoList);
                    JSONObject callbackData = new JSONObject();
                    callbackData.put("status",true);
                    callbackData.put("roomList",jsonRoomInfoList);
                    callback.invoke(callbackData);
                }else {
                    callbackFail(callback,code,msg);
                }
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public void getAnchorList(JSONObject params,final UniJSCallback callback){
        // On success the anchors come back under userList, converted by
        // dataModel.jsLiveUserInfoList; failures carry the SDK code and message.
        mLiveRoom.getAnchorList(new TRTCLiveRoomCallback.UserListCallback() {
            @Override
            public void onCallback(int code, String msg, List<TRTCLiveRoomDef.TRTCLiveUserInfo> userList) {
                if (code == 0){
                    JSONArray jsonUserList = dataModel.jsLiveUserInfoList(userList);
                    JSONObject callbackData = new JSONObject();
                    callbackData.put("status",true);
                    callbackData.put("userList",jsonUserList);
                    callback.invoke(callbackData);
                }else {
                    callbackFail(callback,code,msg);
                }
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public void getAudienceList(JSONObject params,final UniJSCallback callback){
        // Same reply shape as getAnchorList, with the room's audience in userList.
        mLiveRoom.getAudienceList(new TRTCLiveRoomCallback.UserListCallback() {
            @Override
            public void onCallback(int code, String msg, List<TRTCLiveRoomDef.TRTCLiveUserInfo> userList) {
                if (code == 0){
                    JSONArray jsonUserList = dataModel.jsLiveUserInfoList(userList);
                    JSONObject callbackData = new JSONObject();
                    callbackData.put("status",true);
                    callbackData.put("userList",jsonUserList);
                    callback.invoke(callbackData);
                }else {
                    callbackFail(callback,code,msg);
                }
            }
        });
    }

    /**
     * Gated by isAuth, then fillMode, mirrorType and rotation are all required. Each JS integer is
     * mapped to an SDK constant by the data model and applied through the TXTRTCLiveRoom singleton
     * rather than mLiveRoom.
     */
    @UniJSMethod(uiThread = true)
    public void setLocalRenderParams(JSONObject params,UniJSCallback callback){

        if (!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (!params.containsKey("fillMode") || !params.containsKey("mirrorType") || !params.containsKey("rotation")){
            callbackParam(callback,"fillMode、mirrorType和rotation参数为必填");
            return;
        }

        int fillMode = params.getIntValue("fillMode");
        int videoFillMode = dataModel.hyVideoFillMode(fillMode);

        int mirrorType = params.getIntValue("mirrorType");
        int videoMirrorType = dataModel.hyVideoMirrorType(mirrorType);

        int rotation = params.getIntValue("rotation");
        int videoRotation = dataModel.hyVideoRotation(rotation);

        TRTCCloudDef.TRTCRenderParams renderParams = new TRTCCloudDef.TRTCRenderParams();
        renderParams.fillMode = videoFillMode;
        renderParams.mirrorType = videoMirrorType;
        renderParams.rotation = videoRotation;

        // Applied synchronously, so success is reported right after the call without an SDK result
        // code.
        TXTRTCLiveRoom.getInstance().setLocalRenderParams(renderParams);

        callbackSucc(callback);
    }


    /**
     * Not gated by isAuth; only rect is required. isFront defaults to false when absent and
     * selects the camera passed to the room.
     */
    @UniJSMethod(uiThread = true)
    public void startCameraPreview(JSONObject params,UniJSCallback callback){

        if (!params.containsKey("rect")) {
            callbackParam(callback,"rect参数为必填");
            return;
        }

        boolean isFront = params.getBooleanValue("isFront");
        Boolean front = isFront;

        JSONObject rectData = params.getJSONObject("rect");
        // Rect values arrive in dip and are turned into pixels. For example, on a 480 dpi screen
        // the scale is 3, so x = 10 becomes a 30 px left margin and w = 120 becomes 360 px.
        int x = dipToPix(rectData.getIntValue("x"));
        int y = dipToPix(rectData.getIntValue("y"));
        int w = dipToPix(rectData.getIntValue("w"));
        int h = dipToPix(rectData.getIntValue("h"));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w,h);
        // Only the left and top margins are set, so the view's position is measured from the
        // container's top-left corner.
        layoutParams.setMargins(x,y,0,0);

        // Each call creates a new view and points mLocalView at it. Later updates,
        // stopCameraPreview and the floating window act on this newest view only.
        mLocalView = new TXCloudVideoView(getContext());
        // A confirmed single tap fires onClick with detail.type 0 for the local view. Remote views
        // send type 1 plus their userId, so JS can tell the two apart.
        final GestureDetector gestureDetector = new GestureDetector(getContext(),new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {

                Map<String, Object> events = new HashMap<>();
                Map<String,Object> data = new HashMap<>();
                data.put("type",0);
                events.put("detail",data);
                fireEvent("onClick",events);

                return true;
            }
        });
        // Every touch goes to the gesture detector first. The return value consumes it inline, but
        // while floating it returns false so the overlay's click and drag handling still get it.
        mLocalView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                gestureDetector.onTouchEvent(motionEvent);
                return !isFloating;
            }
        });
        // The view is attached to the container before the room starts rendering into it. The JS
        // reply comes from the SDK callback, not from this method.
        mContainer.addView(mLocalView,layoutParams);
        mLiveRoom.startCameraPreview(front, mLocalView, new TRTCLiveRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0){
                    callbackSucc(callback);
                }else {
                    callbackFail(callback,code,msg);
                }
            }
        });
    }

    /**
     * Gated by isAuth. It needs a local view from startCameraPreview, otherwise it replies with
     * code 911. rect and isFront are both optional and applied independently.
     */
    @UniJSMethod(uiThread = true)
    public void updateLocalView(JSONObject params,UniJSCallback callback){

        if (!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (mLocalView == null){
            callbackFail(callback,"本地视频未开启");
            return;
        }

        if (params.containsKey("rect")){
            JSONObject rectData = params.getJSONObject("rect");
            int x = dipToPix(rectData.getIntValue("x"));
            int y = dipToPix(rectData.getIntValue("y"));
            int w = dipToPix(rectData.getIntValue("w"));
            int h = dipToPix(rectData.getIntValue("h"));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w,h);
            layoutParams.setMargins(x,y,0,0);
            // The new LayoutParams replace the old ones entirely, so the whole rect must be sent;
            // any field left out becomes 0.
            mLocalView.setLayoutParams(layoutParams);
        }

        Boolean isFront = false;
        if (params.containsKey("isFront")){
            isFront = params.getBooleanValue("isFront");
        }
        // bringToFront only reorders the children. The container is then asked to lay out and
        // redraw so the new stacking order becomes visible.
        if (isFront){
            mLocalView.bringToFront();
            mContainer.requestLayout();
            mContainer.invalidate();
        }
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = true)
    public void stopCameraPreview(JSONObject params,UniJSCallback callback){

        // Removes the view from the inline container only. mLocalView keeps its reference, so the
        // other methods still treat a local view as present afterwards.
        mContainer.removeView(mLocalView);
        mLiveRoom.stopCameraPreview();
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void startPublish(JSONObject params,UniJSCallback callback){
        // streamId is required and handed unchanged to the room, which replies asynchronously.
        if (!params.containsKey("streamId")){
            callbackParam(callback,"streamId参数为必填");
            return;
        }
        String streamId = params.getString("streamId");
        mLiveRoom.startPublish(streamId, new TRTCLiveRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0){
                    callbackSucc(callback);
                }else {
                    callbackFail(callback,code,msg);
                }
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public void stopPublish(JSONObject params,UniJSCallback callback){
        mLiveRoom.stopPublish(new TRTCLiveRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0){
                    callbackSucc(callback);
                }else {
                    callbackFail(callback,code,msg);
                }
            }
        });
    }

    /**
     * Gated by isAuth, then userId and renderParams are required. The nested object supplies
     * fillMode, mirrorType and rotation, each mapped by the data model like the local version.
     */
    @UniJSMethod(uiThread = false)
    public void setRemoteRenderParams(JSONObject params,UniJSCallback callback){

        if (!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (!params.containsKey("userId") || !params.containsKey("renderParams")){
            callbackParam(callback,"userId和renderParams参数为必填");
            return;
        }

        String userId = params.getString("userId");

        // The default is the SDK's big-stream constant. It still passes through hyVideoStreamType
        // like a value that came from JS.
        int streamType = TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG;
        if (params.containsKey("streamType")) {
            streamType = params.getIntValue("streamType");
        }

        int videoStreamType = dataModel.hyVideoStreamType(streamType);

        JSONObject renderParamsData = params.getJSONObject("renderParams");
        int fillMode = renderParamsData.getIntValue("fillMode");
        int videoFillMode = dataModel.hyVideoFillMode(fillMode);

        int mirrorType = renderParamsData.getIntValue("mirrorType");
        int videoMirrorType = dataModel.hyVideoMirrorType(mirrorType);

        int rotation = renderParamsData.getIntValue("rotation");
        int videoRotation = dataModel.hyVideoRotation(rotation);

        TRTCCloudDef.TRTCRenderParams renderParams = new TRTCCloudDef.TRTCRenderParams();
        renderParams.fillMode = videoFillMode;
        renderParams.mirrorType = videoMirrorType;
        renderParams.rotation = videoRotation;

        TXTRTCLiveRoom.getInstance().setRemoteRenderParams(userId, videoStreamType, renderParams);

        callbackSucc(callback);
    }

    /**
     * Not gated by isAuth. userId and rect are required, and the rect is converted from dip
     * exactly as in startCameraPreview.
     */
    @UniJSMethod(uiThread = true)
    public void startPlay(JSONObject params,UniJSCallback callback){
        if (!params.containsKey("userId") || !params.containsKey("rect")){
            callbackParam(callback,"userId和rect参数为必填");
            return;
        }
        final String userId = params.getString("userId");
        JSONObject rectData = params.getJSONObject("rect");
        int x = dipToPix(rectData.getIntValue("x"));
        int y = dipToPix(rectData.getIntValue("y"));
        int w = dipToPix(rectData.getIntValue("w"));
        int h = dipToPix(rectData.getIntValue("h"));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w,h);
        layoutParams.setMargins(x,y,0,0);

        TXCloudVideoView playView = new TXCloudVideoView(getContext());

        // Registered in the map before playback starts, so updateRemoteView and the floating
        // window can find the view even while the SDK result is pending.
        mRemoteViewList.put(userId,playView);
        final GestureDetector gestureDetector = new GestureDetector(getContext(),new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {

                Map<String, Object> events = new HashMap<>();
                Map<String,Object> data = new HashMap<>();
                // Remote taps carry type 1 and the captured userId, so JS knows which stream was
                // tapped.
                data.put("type",1);
                data.put("userId",userId);
                events.put("detail",data);
                fireEvent("onClick",events);
                return true;
            }
        });
        playView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                gestureDetector.onTouchEvent(motionEvent);
                return !isFloating;
            }
        });
        mContainer.addView(playView,layoutParams);
        // The view is already in the container when the room is asked to play this user into it;
        // the reply follows the SDK result code.
        mLiveRoom.startPlay(userId, playView, new TRTCLiveRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {

                if (code == 0){
                    callbackSucc(callback);
                }else {
                    callbackFail(callback,code,msg);
                }

            }
        });
    }

    /**
     * Gated by isAuth and requires userId. A user with no view in the map gets a code 911 reply;
     * otherwise rect and isFront work as in updateLocalView.
     */
    @UniJSMethod(uiThread = true)
    public void updateRemoteView(JSONObject params,UniJSCallback callback){

        if (!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (!params.containsKey("userId")){
            callbackParam(callback,"userId参数为必填");
            return;
        }

        final String userId = params.getString("userId");

        TXCloudVideoView playView = mRemoteViewList.get(userId);
        if (playView == null){
            callbackFail(callback,"userId未在播放");
            return;
        }

        if (params.containsKey("rect")){
            JSONObject rectData = params.getJSONObject("rect");
            int x = dipToPix(rectData.getIntValue("x"));
            int y = dipToPix(rectData.getIntValue("y"));
            int w = dipToPix(rectData.getIntValue("w"));
            int h = dipToPix(rectData.getIntValue("h"));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w,h);
            layoutParams.setMargins(x,y,0,0);
            playView.setLayoutParams(layoutParams);
        }

        Boolean isFront = false;
        if (params.containsKey("isFront")){
            isFront = params.getBooleanValue("isFront");
        }
        if (isFront){
            playView.bringToFront();
            mContainer.requestLayout();
            mContainer.invalidate();
        }
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = true)
    public void stopPlay(JSONObject params,UniJSCallback callback){
        if (!params.containsKey("userId")){
            callbackParam(callback,"userId参数为必填");
            return;
        }
        final String userId = params.getString("userId");

        // The view leaves the container and the map before the SDK call, so local bookkeeping is
        // cleared even if stopPlay then reports a failure.
        TXCloudVideoView playView = mRemoteViewList.get(userId);
        mContainer.removeView(playView);
        mRemoteViewList.remove(userId);

        mLiveRoom.stopPlay(userId, new TRTCLiveRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0){
                    callbackSucc(callback);
                }else {
                    callbackFail(callback,code,msg);
                }
            }
        });

    }

    /**
     * The stored callback is kept alive and first answers status true. requestJoinAnchor later
     * pushes its outcome here as eventType onSuccess or onFailure, with reason set from the SDK
     * message.
     */
    @UniJSMethod(uiThread = false)
    public void setLinkMicListener(JSONObject params,UniJSCallback callback){
        mLinkMicListenCallback = callback;
        JSONObject callbackData = new JSONObject();
        callbackData.put("status",true);
        mLinkMicListenCallback.invokeAndKeepAlive(callbackData);
    }

    @UniJSMethod(uiThread = false)
    public void removeLinkMicListener(JSONObject params,UniJSCallback callback){
        // Once cleared, later requestJoinAnchor outcomes are dropped silently, because their
        // handler returns when no listener is stored.
        if (mLinkMicListenCallback != null){
            mLinkMicListenCallback = null;
        }
        callbackSucc(callback);
    }

    /**
     * reason is required and timeout defaults to 0. The direct reply only confirms the request was
     * sent; the answer arrives later on the link-mic listener.
     */
    @UniJSMethod(uiThread = false)
    public void requestJoinAnchor(JSONObject params,final UniJSCallback callback){
        if (!params.containsKey("reason")){
            callbackParam(callback,"reason参数为必填");
            return;
        }
        String reason = params.getString("reason");

        int timeout = 0;

        if (params.containsKey("timeout")){
            timeout = params.getIntValue("timeout");
        }
        mLiveRoom.requestJoinAnchor(reason, timeout, new TRTCLiveRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {

                // With no link-mic listener registered, the outcome has nowhere to go and is
                // discarded.
                if (mLinkMicListenCallback == null){
                    return;
                }

                JSONObject callbackData = new JSONObject();
                if (code == 0){
                    callbackData.put("eventType","onSuccess");
                }else {
                    callbackData.put("eventType","onFailure");
                }
                callbackData.put("reason",msg);
                mLinkMicListenCallback.invokeAndKeepAlive(callbackData);

            }
        });
        // Sent before the SDK responds, so status true here does not mean the anchor accepted.
        callbackSucc(callback);
    }

    /**
     * userId, isAgree and reason are all required. The room call returns no result, so success is
     * reported immediately.
     */
    @UniJSMethod(uiThread = false)
    public void responseJoinAnchor(JSONObject params,UniJSCallback callback){

        if (!params.containsKey("userId") || !params.containsKey("isAgree") || !params.containsKey("reason")){
            callbackParam(callback,"userId、isAgree和reason参数为必填");
            return;
        }

        String userId = params.getString("userId");
        Boolean isAgree = params.getBooleanValue("isAgree");
        String reason = params.getString("reason");

        mLiveRoom.responseJoinAnchor(userId,isAgree,reason);
        callbackSucc(callback);

    }

    /**
     * Only userId is needed. The reply reflects the SDK's result for removing that co-anchor.
     */
    @UniJSMethod(uiThread = false)
    public void kickoutJoinAnchor(JSONObject params,final UniJSCallback callback){

        if (!params.containsKey("userId")){
            callbackParam(callback,"userId参数为必填");
            return;
        }

        String userId = params.getString("userId");

        mLiveRoom.kickoutJoinAnchor(userId, new TRTCLiveRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0){
                    callbackSucc(callback);
                }else {
                    callbackFail(callback,code,msg);
                }
            }
        });
    }

    /**
     * Same pattern as setLinkMicListener: the callback is kept alive, answers status true, and
     * later receives requestRoomPK outcomes.
     */
    @UniJSMethod(uiThread = false)
    public void setRoomPKListener(JSONObject params,UniJSCallback callback){
        mRoomPKListenCallback = callback;
        JSONObject callbackData = new JSONObject();
        callbackData.put("status",true);
        mRoomPKListenCallback.invokeAndKeepAlive(callbackData);
    }

    @UniJSMethod(uiThread = false)
    public void removeRoomPKListener(JSONObject params,UniJSCallback callback){
        if (mRoomPKListenCallback != null){
            mRoomPKListenCallback = null;
        }
        callbackSucc(callback);
    }

    /**
     * roomId and userId are required and timeout defaults to 0. The direct reply only confirms
     * sending; the PK outcome goes to the PK listener or is dropped if none is set.
     */
    @UniJSMethod(uiThread = false)
    public void requestRoomPK(JSONObject params,final UniJSCallback callback){

        if (!params.containsKey("roomId") || !params.containsKey("userId")){
            callbackParam(callback,"roomId和userId参数为必填");
            return;
        }

        int roomId = params.getIntValue("roomId");
        String userId = params.getString("userId");
        int timeout = 0;

        if (params.containsKey("timeout")){
            timeout = params.getIntValue("timeout");
        }
        mLiveRoom.requestRoomPK(roomId, userId, timeout, new TRTCLiveRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {

                if (mRoomPKListenCallback == null){
                    return;
                }

                // Both branches build the same object shape and differ only in eventType; reason
                // always carries the SDK message.
                if (code == 0){
                    JSONObject callbackData = new JSONObject();
                    callbackData.put("eventType","onSuccess");
                    callbackData.put("reason",msg);
                    mRoomPKListenCallback.invokeAndKeepAlive(callbackData);
                }else {
                    JSONObject callbackData = new JSONObject();
                    callbackData.put("eventType","onFailure");
                    callbackData.put("reason",msg);
                    mRoomPKListenCallback.invokeAndKeepAlive(callbackData);
                }

            }
        });
        callbackSucc(callback);
    }

    /**
     * Only userId and reason are required. A missing isAgree reads as false through
     * getBooleanValue and is sent as such.
     */
    @UniJSMethod(uiThread = false)
    public void responseRoomPK(JSONObject params,UniJSCallback callback){

        if (!params.containsKey("userId") || !params.containsKey("reason")){
            callbackParam(callback,"userId和reason参数为必填");
            return;
        }

        String userId = params.getString("userId");
        Boolean isAgree = params.getBooleanValue("isAgree");
        String reason = params.getString("reason");
        mLiveRoom.responseRoomPK(userId, isAgree, reason);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void quitRoomPK(JSONObject params,UniJSCallback callback){
        // No parameters. The reply mirrors the SDK result of leaving the PK session.
        mLiveRoom.quitRoomPK(new TRTCLiveRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0){
                    callbackSucc(callback);
                }else {
                    callbackFail(callback,code,msg);
                }
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public void switchCamera(JSONObject params,UniJSCallback callback){
        // The switch is fire-and-forget, so success is reported at once.
        mLiveRoom.switchCamera();
        callbackSucc(callback);
    }

    /**
     * Gated by isAuth. The JS resolution integer is mapped by hyVideoResolution before it reaches
     * the room.
     */
    @UniJSMethod(uiThread = false)
    public void setVideoResolution(JSONObject params,UniJSCallback callback){

        if (!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (!params.containsKey("resolution")){
            callbackParam(callback,"resolution参数为必填");
            return;
        }

        int resolution = params.getIntValue("resolution");
        int videoResolution = dataModel.hyVideoResolution(resolution);

        mLiveRoom.setVideoResolution(videoResolution);

        callbackSucc(callback);
    }

    /**
     * fps is passed to the room unchanged, with no range check here.
     */
    @UniJSMethod(uiThread = false)
    public void setVideoFps(JSONObject params,UniJSCallback callback){

        if (!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (!params.containsKey("fps")){
            callbackParam(callback,"fps参数为必填");
            return;
        }

        int fps = params.getIntValue("fps");
        mLiveRoom.setVideoFps(fps);
        callbackSucc(callback);
    }

    /**
     * bitrate is passed to the room unchanged as an int, with no range check here.
     */
    @UniJSMethod(uiThread = false)
    public void setVideoBitrate(JSONObject params,UniJSCallback callback){

        if (!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (!params.containsKey("bitrate")){
            callbackParam(callback,"bitrate参数为必填");
            return;
        }

        int bitrate = params.getIntValue("bitrate");
        mLiveRoom.setVideoBitrate(bitrate);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setMirror(JSONObject params,UniJSCallback callback){
        // A missing isMirror reads as false, so calling without it turns mirroring off.
        boolean isMirror = params.getBooleanValue("isMirror");
        Boolean mirror = isMirror;
        mLiveRoom.setMirror(mirror);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void muteLocalAudio(JSONObject params,UniJSCallback callback){
        // A missing isMute reads as false, which sends an unmute.
        boolean isMute = params.getBooleanValue("isMute");
        Boolean mute = isMute;
        mLiveRoom.muteLocalAudio(mute);
        callbackSucc(callback);
    }

    /**
     * userId is required; isMute falls back to false like muteLocalAudio.
     */
    @UniJSMethod(uiThread = false)
    public void muteRemoteAudio(JSONObject params,UniJSCallback callback){

        if (!params.containsKey("userId")){
            callbackParam(callback,"userId参数为必填");
            return;
        }

        String userId = params.getString("userId");
        boolean isMute = params.getBooleanValue("isMute");
        Boolean mute = isMute;
        mLiveRoom.muteRemoteAudio(userId, mute);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void muteAllRemoteAudio(JSONObject params,UniJSCallback callback){
        // Applies to every remote user at once; a missing isMute reads as false.
        boolean isMute = params.getBooleanValue("isMute");
        Boolean mute = isMute;
        mLiveRoom.muteAllRemoteAudio(mute);
        callbackSucc(callback);
    }

    /**
     * Gated by isAuth. enable defaults to false, so omitting it switches ear monitoring off.
     */
    @UniJSMethod(uiThread = false)
    public void enableVoiceEarMonitor(JSONObject params,UniJSCallback callback){

        if (!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }

        Boolean enable =  false;
        if (params.containsKey("enable")){
            enable = params.getBooleanValue("enable");
        }

        mAudioEffectManager.enableVoiceEarMonitor(enable);

        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setVoiceEarMonitorVolume(JSONObject params,UniJSCallback callback){

        if (!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }

        // Defaults to 100 when volume is absent; other values are passed through unchecked.
        int volume = 100;
        if (params.containsKey("volume")){
            volume = params.getIntValue("volume");
        }

        mAudioEffectManager.setVoiceEarMonitorVolume(volume);

        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setVoiceReverbType(JSONObject params,UniJSCallback callback){

        if (!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (!params.containsKey("reverbType")){
            callbackParam(callback,"reverbType参数为必填");
            return;
        }

        // The integer is mapped to the SDK's TXVoiceReverbType enum by the data model before it is
        // applied.
        int reverbType = params.getIntValue("reverbType");
        TXAudioEffectManager.TXVoiceReverbType voiceReverbType = dataModel.hyVoiceReverbType(reverbType);
        mAudioEffectManager.setVoiceReverbType(voiceReverbType);

        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setVoiceChangerType(JSONObject params,UniJSCallback callback){

        if (!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (!params.containsKey("changerType")){
            callbackParam(callback,"changerType参数为必填");
            return;
        }

        // Mapped to TXVoiceChangerType by dataModel.hyVoiceChangeType and applied to the captured
        // voice.
        int changerType = params.getIntValue("changerType");
        TXAudioEffectManager.TXVoiceChangerType voiceChangerType = dataModel.hyVoiceChangeType(changerType);
        mAudioEffectManager.setVoiceChangerType(voiceChangerType);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setVoiceVolume(JSONObject params,UniJSCallback callback){

        if (!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }

        // Sets the capture volume and defaults to 100 when volume is absent.
        int volume = 100;
        if (params.containsKey("volume")){
            volume = params.getIntValue("volume");
        }

        mAudioEffectManager.setVoiceCaptureVolume(volume);

        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setVoicePitch(JSONObject params,UniJSCallback callback){

        if (!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }

        // Read as a double and defaulting to 0 when pitch is absent.
        double pitch = 0;
        if (params.containsKey("pitch")){
            pitch = params.getDoubleValue("pitch");
        }

        mAudioEffectManager.setVoicePitch(pitch);
        callbackSucc(callback);
    }

    /**
     * Only stores the callback and answers status true. Observers are attached per music id later,
     * in startPlayMusic, and each one reads this field when it fires.
     */
    @UniJSMethod(uiThread = false)
    public void setPlayMusicListener(JSONObject params,UniJSCallback callback){

        if (!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }

        mPlayMusicListenCallback = callback;
        JSONObject callbackData = new JSONObject();
        callbackData.put("status",true);
        mPlayMusicListenCallback.invokeAndKeepAlive(callbackData);
    }

    @UniJSMethod(uiThread = false)
    public void removePlayMusicListener(JSONObject params,UniJSCallback callback){

        if (!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }

        // Observers already handed to the manager stay registered, but each returns early once
        // this callback is null, so no more music events reach JS.
        if (mPlayMusicListenCallback != null){
            mPlayMusicListenCallback = null;
        }
        mPlayMusicListener = null;
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void startPlayMusic(JSONObject params,UniJSCallback callback){

        if (!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }

        // id and path are required. publish defaults to true and isShortFile to false; loopCount,
        // startTimeMS and endTimeMS are set only when given, otherwise AudioMusicParam keeps its
        // own values.
        if (!params.containsKey("id") || !params.containsKey("path")){
            callbackParam(callback,"id和path参数为必填");
            return;
        }

        // Final because the observer captures it; events report this id rather than the musicId
        // argument the SDK passes.
        final int id = params.getIntValue("id");
        String path = params.getString("path");
        TXAudioEffectManager.AudioMusicParam audioMusicParam = new TXAudioEffectManager.AudioMusicParam(id,path);

        Boolean publish = true;
        if (params.containsKey("publish")){
            publish = params.getBooleanValue("publish");
        }

        Boolean isShortFile = false;
        if (params.containsKey("isShortFile")){
            isShortFile = params.getBooleanValue("isShortFile");
        }

        audioMusicParam.publish = publish;
        audioMusicParam.isShortFile = isShortFile;

        if (params.containsKey("loopCount")){
            audioMusicParam.loopCount = params.getIntValue("loopCount");
        }

        if (params.containsKey("startTimeMS")){
            audioMusicParam.startTimeMS = params.getLongValue("startTimeMS");
        }

        if (params.containsKey("endTimeMS")){
            audioMusicParam.endTimeMS = params.getLongValue("endTimeMS");
        }

        // A new observer is built per call. onStart and onComplete send errCode, and
        // onPlayProgress sends progressMs and durationMs; each event returns early when no
        // play-music callback is set.
        mPlayMusicListener = new TXAudioEffectManager.TXMusicPlayObserver() {
            @Override
            public void onStart(int musicId, int errCode) {

                if (mPlayMusicListenCallback == null){
                    return;
                }

                JSONObject callbackData = new JSONObject();
                callbackData.put("eventType","onStart");
                callbackData.put("id",id);
                callbackData.put("errCode",errCode);
                mPlayMusicListenCallback.invokeAndKeepAlive(callbackData);
            }

            @Override
            public void onPlayProgress(int musicId, long curPtsMS, long durationMS) {

                if (mPlayMusicListenCallback == null){
                    return;
                }

                JSONObject callbackData = new JSONObject();
                callbackData.put("eventType","onProgress");
                callbackData.put("id",id);
                callbackData.put("progressMs",curPtsMS);
                callbackData.put("durationMs",durationMS);
                mPlayMusicListenCallback.invokeAndKeepAlive(callbackData);
            }

            @Override
            public void onComplete(int musicId, int errCode) {

                if (mPlayMusicListenCallback == null){
                    return;
                }

                JSONObject callbackData = new JSONObject();
                callbackData.put("eventType","onComplete");
                callbackData.put("id",id);
                callbackData.put("errCode",errCode);
                mPlayMusicListenCallback.invokeAndKeepAlive(callbackData);
            }
        };
        // The observer is registered under this id before playback begins, so it is in place for
        // onStart.
        mAudioEffectManager.setMusicObserver(id, mPlayMusicListener);

        // The manager's boolean result becomes the status field, so JS sees status false when the
        // start is rejected.
        Boolean status = mAudioEffectManager.startPlayMusic(audioMusicParam);
        callbackSucc(callback,status);
    }

    @UniJSMethod(uiThread = false)
    public void stopPlayMusic(JSONObject params,UniJSCallback callback){

        if (!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }

        // stop, pause and resume all require only the music id and report success right after
        // calling the manager.
        if (!params.containsKey("id")){
            callbackParam(callback,"id参数为必填");
            return;
        }

        int id = params.getIntValue("id");
        mAudioEffectManager.stopPlayMusic(id);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void pausePlayMusic(JSONObject params,UniJSCallback callback){

        if (!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (!params.containsKey("id")){
            callbackParam(callback,"id参数为必填");
            return;
        }

        int id = params.getIntValue("id");
        mAudioEffectManager.pausePlayMusic(id);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void resumePlayMusic(JSONObject params,UniJSCallback callback){

        if (!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (!params.containsKey("id")){
            callbackParam(callback,"id参数为必填");
            return;
        }

        int id = params.getIntValue("id");
        mAudioEffectManager.resumePlayMusic(id);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setAllMusicVolume(JSONObject params,UniJSCallback callback){

        if (!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }

        // Defaults to 60 and applies to all music tracks at once.
        int volume = 60;
        if (params.containsKey("volume")){
            volume = params.getIntValue("volume");
        }
        mAudioEffectManager.setAllMusicVolume(volume);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setMusicPublishVolume(JSONObject params,UniJSCallback callback){

        if (!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (!params.containsKey("id")){
            callbackParam(callback,"id参数为必填");
            return;
        }

        int id = params.getIntValue("id");
        // Per-id volume that also defaults to 60; setMusicPlayoutVolume below follows the same
        // rule for local playback.
        int volume = 60;
        if (params.containsKey("volume")){
            volume = params.getIntValue("volume");
        }
        mAudioEffectManager.setMusicPublishVolume(id, volume);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setMusicPlayoutVolume(JSONObject params,UniJSCallback callback){

        if (!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (!params.containsKey("id")){
            callbackParam(callback,"id参数为必填");
            return;
        }

        int id = params.getIntValue("id");
        int volume = 60;
        if (params.containsKey("volume")){
            volume = params.getIntValue("volume");
        }
        mAudioEffectManager.setMusicPlayoutVolume(id, volume);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setMusicPitch(JSONObject params,UniJSCallback callback){

        if (!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (!params.containsKey("id")){
            callbackParam(callback,"id参数为必填");
            return;
        }

        int id = params.getIntValue("id");
        // Read as a float, defaulting to 0 when pitch is absent, and applied to the given music
        // id.
        float pitch = 0;
        if (params.containsKey("pitch")){
            pitch = params.getFloatValue("pitch");
        }
        mAudioEffectManager.setMusicPitch(id, pitch);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setMusicSpeedRate(JSONObject params,UniJSCallback callback){

        if (!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }

        // Both id and speedRate are required here, unlike the pitch and volume setters, which fall
        // back to defaults.
        if (!params.containsKey("id") || !params.containsKey("speedRate")){
            callbackParam(callback,"id和speedRate参数为必填");
            return;
        }

        int id = params.getIntValue("id");
        float speedRate = params.getFloatValue("speedRate");
        mAudioEffectManager.setMusicSpeedRate(id, speedRate);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void getMusicCurrentPosInMS(JSONObject params,UniJSCallback callback){

        if (!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (!params.containsKey("id")){
            callbackParam(callback,"id参数为必填");
            return;
        }

        int id = params.getIntValue("id");
        long pos = mAudioEffectManager.getMusicCurrentPosInMS(id);
        // -1 from the manager is treated as failure and answered with code 911. Any other value is
        // returned as pos.
        if (pos == -1){
            callbackFail(callback,"获取失败");
            return;
        }
        JSONObject callbackData = new JSONObject();
        callbackData.put("status",true);
        callbackData.put("pos",pos);
        callback.invoke(callbackData);
    }

    @UniJSMethod(uiThread = false)
    public void getMusicDurationInMS(JSONObject params,UniJSCallback callback){

        if (!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (!params.containsKey("path")){
            callbackParam(callback,"path参数为必填");
            return;
        }
        String path = params.getString("path");
        // Looks the duration up by file path rather than by id; -1 gives a code 911 failure.
        long duration = mAudioEffectManager.getMusicDurationInMS(path);
        if (duration == -1){
            callbackFail(callback,"获取失败");
            return;
        }
        JSONObject callbackData = new JSONObject();
        callbackData.put("status",true);
        callbackData.put("duration",duration);
        callback.invoke(callbackData);
    }

    @UniJSMethod(uiThread = false)
    public void seekMusicToPosInMS(JSONObject params,UniJSCallback callback){

        if (!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (!params.containsKey("id") || !params.containsKey("pts")){
            callbackParam(callback,"id和pts参数为必填");
            return;
        }
        int id = params.getIntValue("id");
        // pts is read as an int millisecond position and passed to the manager with the id.
        int pts = params.getIntValue("pts");
        mAudioEffectManager.seekMusicToPosInMS(id,pts);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setMusicScratchSpeedRate(JSONObject params,UniJSCallback callback){

        if (!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (!params.containsKey("id")){
            callbackParam(callback,"id参数为必填");
            return;
        }
        int id = params.getIntValue("id");
        // Only id is required. A missing scratchSpeedRate reads as 0 through getFloatValue.
        float scratchSpeedRate = params.getFloatValue("scratchSpeedRate");
        mAudioEffectManager.setMusicScratchSpeedRate(id,scratchSpeedRate);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setPreloadMusicListener(JSONObject params,UniJSCallback callback){

        if (!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }

        // Stores the keep-alive callback that preloadMusic's observer reports to, and answers
        // status true.
        mPreloadMusicListenCallback = callback;
        JSONObject callbackData = new JSONObject();
        callbackData.put("status",true);
        mPreloadMusicListenCallback.invokeAndKeepAlive(callbackData);
    }

    @UniJSMethod(uiThread = false)
    public void removePreloadMusicListener(JSONObject params,UniJSCallback callback){

        if (!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (mPreloadMusicListenCallback != null){
            mPreloadMusicListenCallback = null;
        }
        // Clears both the callback and the observer field. The observer already registered with
        // the manager then returns early on every event.
        mPreloadMusicListener = null;
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void preloadMusic(JSONObject params,UniJSCallback callback){

        if (!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (!params.containsKey("id") || !params.containsKey("path")){
            callbackParam(callback,"id和path参数为必填");
            return;
        }

        int id = params.getIntValue("id");
        String path = params.getString("path");
        TXAudioEffectManager.AudioMusicParam audioMusicParam = new TXAudioEffectManager.AudioMusicParam(id,path);

        Boolean publish = true;
        if (params.containsKey("publish")){
            publish = params.getBooleanValue("publish");
        }

        // Unlike startPlayMusic, isShortFile is read without a presence check; getBooleanValue
        // still yields false when it is absent.
        Boolean isShortFile = params.getBooleanValue("isShortFile");

        audioMusicParam.publish = publish;
        audioMusicParam.isShortFile = isShortFile;

        if (params.containsKey("loopCount")){
            audioMusicParam.loopCount = params.getIntValue("loopCount");
        }

        if (params.containsKey("startTimeMS")){
            audioMusicParam.startTimeMS = params.getLongValue("startTimeMS");
        }

        if (params.containsKey("endTimeMS")){
            audioMusicParam.endTimeMS = params.getLongValue("endTimeMS");
        }

        // A single preload observer is set for the manager, so each call replaces the previous
        // one. Inside it the SDK's id argument shadows the local id, so events report the id the
        // manager passes.
        mPreloadMusicListener = new TXAudioEffectManager.TXMusicPreloadObserver() {
            @Override
            public void onLoadProgress(int id, int progress) {

                if (mPreloadMusicListenCallback == null){
                    return;
                }

                JSONObject callbackData = new JSONObject();
                callbackData.put("eventType","onProgress");
                callbackData.put("id",id);
                callbackData.put("progress",progress);
                mPreloadMusicListenCallback.invokeAndKeepAlive(callbackData);
            }

            @Override
            public void onLoadError(int id, int errCode) {

                if (mPreloadMusicListenCallback == null){
                    return;
                }

                JSONObject callbackData = new JSONObject();
                callbackData.put("eventType","onError");
                callbackData.put("id",id);
                callbackData.put("errorCode",errCode);
                mPreloadMusicListenCallback.invokeAndKeepAlive(callbackData);
            }
        };
        mAudioEffectManager.setPreloadObserver(mPreloadMusicListener);
        mAudioEffectManager.preloadMusic(audioMusicParam);
        // Success only means the preload was requested; progress and errors arrive later on the
        // preload listener.
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void getMusicTrackCount(JSONObject params,UniJSCallback callback){

        if (!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (!params.containsKey("id")){
            callbackParam(callback,"id参数为必填");
            return;
        }
        int id = params.getIntValue("id");
        // The count is returned as trackCount without a sentinel check, unlike the position and
        // duration getters.
        int trackCount = mAudioEffectManager.getMusicTrackCount(id);
        JSONObject callbackData = new JSONObject();
        callbackData.put("status",true);
        callbackData.put("trackCount",trackCount);
        callback.invoke(callbackData);
    }

    @UniJSMethod(uiThread = false)
    public void setMusicTrack(JSONObject params,UniJSCallback callback){

        if (!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (!params.containsKey("id") || !params.containsKey("index")){
            callbackParam(callback,"id和index参数为必填");
            return;
        }
        int id = params.getIntValue("id");
        // index picks a track within the file, presumably out of the count reported by
        // getMusicTrackCount.
        int index = params.getIntValue("index");
        mAudioEffectManager.setMusicTrack(id, index);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setBeautyStyle(JSONObject params,UniJSCallback callback){

        if (!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (!params.containsKey("mode")){
            callbackParam(callback,"mode参数为必填");
            return;
        }

        int mode = params.getIntValue("mode");
        // mode is mapped to the SDK beauty style by hyBeautyStyle; the level setters below pass
        // their integer through unchanged.
        int BeautyStyle = dataModel.hyBeautyStyle(mode);
        mBeautyManager.setBeautyStyle(BeautyStyle);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setBeautyLevel(JSONObject params,UniJSCallback callback){

        if (!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (!params.containsKey("level")){
            callbackParam(callback,"level参数为必填");
            return;
        }

        // level is required and passed unchanged; the whiteness and ruddy setters follow the same
        // rule.
        int level = params.getIntValue("level");
        mBeautyManager.setBeautyLevel(level);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setWhitenessLevel(JSONObject params,UniJSCallback callback){

        if (!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (!params.containsKey("level")){
            callbackParam(callback,"level参数为必填");
            return;
        }

        int level = params.getIntValue("level");
        mBeautyManager.setWhitenessLevel(level);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setRuddyLevel(JSONObject params,UniJSCallback callback){

        if (!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (!params.containsKey("level")){
            callbackParam(callback,"level参数为必填");
            return;
        }

        int level = params.getIntValue("level");
        mBeautyManager.setRuddyLevel(level);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void enableSharpnessEnhancement(JSONObject params,UniJSCallback callback){

        if (!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }

        // Defaults to false, so omitting enable switches sharpness enhancement off.
        Boolean enable = false;
        if (params.containsKey("enable")){
            enable = params.getBooleanValue("enable");
        }
        mBeautyManager.enableSharpnessEnhancement(enable);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setFilter(JSONObject params,UniJSCallback callback){

        if (!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }

        Bitmap filterImage = null;
        // img is a local file path. Without it, or when BitmapFactory cannot decode the file, the
        // bitmap is null and null is passed as the filter.
        if (params.containsKey("img")){
            String image = params.getString("img");
            filterImage = BitmapFactory.decodeFile(image);
        }
        mBeautyManager.setFilter(filterImage);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setFilterStrength(JSONObject params,UniJSCallback callback){

        if (!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }

        // Defaults to 0.5 when strength is absent, and is passed as a float.
        float strength = 0.5f;
        if (params.containsKey("strength")){
            strength = params.getFloatValue("strength");
        }

        mBeautyManager.setFilterStrength(strength);

        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void sendRoomTextMsg(JSONObject params,UniJSCallback callback){
        // msg is required and sent as room text; the reply follows the SDK result.
        if (!params.containsKey("msg")){
            callbackParam(callback,"msg参数为必填");
            return;
        }
        String message = params.getString("msg");
        mLiveRoom.sendRoomTextMsg(message, new TRTCLiveRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0){
                    callbackSucc(callback);
                }else {
                    callbackFail(callback,code,msg);
                }
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public void sendRoomCustomMsg(JSONObject params,UniJSCallback callback){
        // cmd and msg are both required; the pair is sent as a custom room message.
        if (!params.containsKey("cmd") || !params.containsKey("msg")){
            callbackParam(callback,"cmd和msg参数为必填");
            return;
        }
        String cmd = params.getString("cmd");
        String message = params.getString("msg");
        mLiveRoom.sendRoomCustomMsg(cmd, message, new TRTCLiveRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0){
                    callbackSucc(callback);
                }else {
                    callbackFail(callback,code,msg);
                }
            }
        });
    }

    @UniJSMethod(uiThread = true)
    public void startPictureInPicture(JSONObject params,UniJSCallback callback){}

    @UniJSMethod(uiThread = true)
    public void stopPictureInPicture(JSONObject params,UniJSCallback callback){}

    /**
     * Gated by isAuth. Everything is optional: encoder settings, share settings and stream type
     * each fall back to a default, and the capture starts through the TXTRTCLiveRoom singleton.
     */
    @UniJSMethod(uiThread = true)
    public void startScreenCapture(JSONObject params,UniJSCallback callback){
        if (!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }

        TRTCCloudDef.TRTCVideoEncParam encParam = null;
        if (params.containsKey("encParams")){
            JSONObject encParamsData = params.getJSONObject("encParams");
            // Encoder params are built only when videoResolution or videoBitrate is present;
            // otherwise encParam stays null. A key missing from that pair is read as 0.
            if (encParamsData.containsKey("videoResolution") || encParamsData.containsKey("videoBitrate")){
                int videoResolution = encParamsData.getIntValue("videoResolution");
                int hyVideoResolution = dataModel.hyVideoResolution(videoResolution);

                // The fallbacks are resMode 0 (mapped by hyVideoResolutionMode), videoFps 15,
                // minVideoBitrate 0 and enableAdjustRes false.
                int resMode = 0;
                if (encParamsData.containsKey("resMode")){
                    resMode = encParamsData.getIntValue("resMode");
                }
                int hyVideoResolutionMode = dataModel.hyVideoResolutionMode(resMode);

                int videoFps = 15;
                if (encParamsData.containsKey("videoFps")){
                    videoFps = encParamsData.getIntValue("videoFps");
                }

                int videoBitrate = encParamsData.getIntValue("videoBitrate");

                int minVideoBitrate = 0;
                if (encParamsData.containsKey("minVideoBitrate")){
                    minVideoBitrate = encParamsData.getIntValue("minVideoBitrate");
                }

                Boolean enableAdjustRes = encParamsData.getBooleanValue("enableAdjustRes");

                encParam = new TRTCCloudDef.TRTCVideoEncParam();
                encParam.videoResolution = hyVideoResolution;
                encParam.videoResolutionMode = hyVideoResolutionMode;
                encParam.videoFps = videoFps;
                encParam.videoBitrate = videoBitrate;
                encParam.minVideoBitrate = minVideoBitrate;
                encParam.enableAdjustRes = enableAdjustRes;
            }
        }

        TRTCCloudDef.TRTCScreenShareParams ssParams = null;
        // When shareParams is present a default TRTCScreenShareParams is created; otherwise null
        // is passed.
        if (params.containsKey("shareParams")){
            ssParams = new TRTCCloudDef.TRTCScreenShareParams();
            params.getJSONObject("shareParams");
        }

        // Defaults to 0 before mapping through hyVideoStreamType.
        int streamType = 0;
        if (params.containsKey("streamType")){
            streamType = params.getIntValue("streamType");
        }

        int hyVideoStreamType = dataModel.hyVideoStreamType(streamType);

        TXTRTCLiveRoom.getInstance().startScreenCapture(hyVideoStreamType, encParam, ssParams);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void stopScreenCapture(JSONObject params,UniJSCallback callback){
        if (!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }

        // stop, pause and resume are gated by isAuth and forwarded to the singleton, with success
        // reported immediately.
        TXTRTCLiveRoom.getInstance().stopScreenCapture();
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void pauseScreenCapture(JSONObject params,UniJSCallback callback){
        if (!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }

        TXTRTCLiveRoom.getInstance().pauseScreenCapture();
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void resumeScreenCapture(JSONObject params,UniJSCallback callback){
        if (!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }

        TXTRTCLiveRoom.getInstance().resumeScreenCapture();
        callbackSucc(callback);
    }

    /**
     * Gated by isAuth and requires rect. The rect sets the overlay's size and its offset from the
     * screen's top-left corner, in pixels converted from dip.
     */
    @UniJSMethod(uiThread = true)
    public void showFloatingWindow(JSONObject params,UniJSCallback callback){

        if (!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (!params.containsKey("rect")){
            callbackParam(callback,"rect参数为必填");
            return;
        }
        JSONObject rectData = params.getJSONObject("rect");
        int x = dipToPix(rectData.getIntValue("x"));
        int y = dipToPix(rectData.getIntValue("y"));
        int w = dipToPix(rectData.getIntValue("w"));
        int h = dipToPix(rectData.getIntValue("h"));

        // A fresh floating layout is inflated on every call, and mFloatingContainer now points
        // into it.
        floatingViewLayout = View.inflate(getContext(),R.layout.trtc_live_room_floating_window, null);
        mFloatingContainer = floatingViewLayout.findViewById(R.id.container);


        // With no local view and an empty remote map, the overlay shows an image instead, so img
        // becomes required. Returning here leaves isFloating unchanged.
        if (mLocalView == null && mRemoteViewList.isEmpty()){

            if (!params.containsKey("img")){
                callbackParam(callback,"img参数为必填");
                return;
            }

            String image = params.getString("img");
            Bitmap image_bitmap = BitmapFactory.decodeFile(image);
            imageView = new ImageView(getContext());
            // The image is sized to the overlay's w and h and scaled with FIT_CENTER, so it keeps
            // its aspect ratio inside the window.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w,h);
            imageView.setLayoutParams(layoutParams);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImageBitmap(image_bitmap);
            mFloatingContainer.addView(imageView);

        }else {
            // Only users listed in remoteUserIdList are moved, and the stored list is replaced by
            // this one. A listed user with no view is skipped; if the key is absent, no remote
            // view moves.
            if (params.containsKey("remoteUserIdList")){
                JSONArray remoteUserIdArray = params.getJSONArray("remoteUserIdList");
                remoteUserIdList.clear();
                for (int i=0;i<remoteUserIdArray.size();i++){
                    String remoteUserId = remoteUserIdArray.getString(i);
                    remoteUserIdList.add(remoteUserId);
                }
                for (int i=0;i<remoteUserIdList.size();i++){
                    String remoteUserId = remoteUserIdList.get(i);
                    TXCloudVideoView remoteView = mRemoteViewList.get(remoteUserId);
                    if (remoteView != null){
                        // An Android view can have only one parent, so it is detached from its
                        // current parent before being added to the overlay.
                        if (remoteView.getParent() instanceof ViewGroup) { ((ViewGroup) remoteView.getParent()).removeView(remoteView); }
                        mFloatingContainer.addView(remoteView);
                    }
                }
            }

            // The local view moves whenever it exists, even if no remote users were listed.
            if (mLocalView != null){
                if (mLocalView.getParent() instanceof ViewGroup) { ((ViewGroup) mLocalView.getParent()).removeView(mLocalView); }
                mFloatingContainer.addView(mLocalView);
            }
        }

        // Set before the window is shown, so touch listeners on the moved views stop consuming
        // events and the window's click and drag handling receives them.
        isFloating = true;
        // The context must be an Activity. The window is draggable and pinned top-left at offset
        // x, y, and a tap on its container fires onFloatingTap with an empty detail map.
        EasyWindow.with((Activity) getContext())
                .setContentView(floatingViewLayout)
                .setWidth(w)
                .setHeight(h)
                .setGravity(Gravity.TOP | Gravity.LEFT)
                .setXOffset(x)
                .setYOffset(y)
                .setOnClickListener(R.id.container, new EasyWindow.OnClickListener<View>() {
                    @Override
                    public void onClick(EasyWindow<?> easyWindow, View view) {
                        Map<String, Object> events = new HashMap<>();
                        fireEvent("onFloatingTap",events);
                    }
                })
                .setDraggable()
                .show();

        callbackSucc(callback);

    }

    /**
     * Gated by isAuth. If no overlay is showing it simply reports success, so repeated calls are
     * harmless.
     */
    @UniJSMethod(uiThread = true)
    public void hideFloatingWindow(JSONObject params,UniJSCallback callback){

        if (!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (!isFloating){
            callbackSucc(callback);
            return;
        }
        isFloating = false;

        // This repeats the check from showFloatingWindow. When there are still no video views,
        // only the placeholder image reference is dropped.
        if (mLocalView == null && mRemoteViewList.isEmpty()){
            imageView = null;
        }else {
            // Each remembered remote view goes back to mContainer. addView without params reuses
            // the view's own RelativeLayout params, so its earlier rect margins apply again.
            if (remoteUserIdList != null){
                for (int i=0;i<remoteUserIdList.size();i++){
                    String remoteUserId = remoteUserIdList.get(i);
                    TXCloudVideoView remoteView = mRemoteViewList.get(remoteUserId);
                    if (remoteView != null){
                        mFloatingContainer.removeView(remoteView);
                        mContainer.addView(remoteView);
                    }
                }
            }

            if (mLocalView != null){
                mFloatingContainer.removeView(mLocalView);
                mContainer.addView(mLocalView);
            }
        }

        // Closes every EasyWindow, not only the one opened here.
        EasyWindow.cancelAll();
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = true)
    public void turnOnScreen(JSONObject params,UniJSCallback callback){
        if (!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }

        // Keeps the hosting Activity's screen awake until turnOffScreen clears the same window
        // flag.
        Activity context = (Activity)getContext();
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = true)
    public void turnOffScreen(JSONObject params,UniJSCallback callback){
        if (!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }
        Activity context = (Activity) getContext();
        // Clears the keep-screen-on flag that turnOnScreen set.
        context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        callbackSucc(callback);
    }

    /**
     * From API 23 up, collects storage write, camera, microphone and storage read permissions that
     * are not yet granted, and requests them together with request code 4096. Returns false when a
     * request was made and true otherwise, including below API 23.
     */
    private Boolean checkPermission(){

        final int REQUEST_PERMISSION_CODE = 4096;

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> needPermissions = new ArrayList<>();
            int writeStorageStatus = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (writeStorageStatus != PackageManager.PERMISSION_GRANTED) {
                needPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            int cameraStatus = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA);
            if (cameraStatus != PackageManager.PERMISSION_GRANTED) {
                needPermissions.add(Manifest.permission.CAMERA);
            }

            int recordAudioStatus = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO);
            if (recordAudioStatus != PackageManager.PERMISSION_GRANTED) {
                needPermissions.add(Manifest.permission.RECORD_AUDIO);
            }

            int readStorageStatus = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
            if (readStorageStatus != PackageManager.PERMISSION_GRANTED) {
                needPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (needPermissions.size() != 0) {
                // The user's answer goes to the Activity's onRequestPermissionsResult; nothing in
                // this class waits for it.
                ActivityCompat.requestPermissions((Activity) getContext(), needPermissions.toArray(new String[]{}), REQUEST_PERMISSION_CODE);

                return false;
            }
        }
        return true;
    }

    /**
     * Scales by densityDpi / 160 and truncates toward zero. For example, at 440 dpi the scale is
     * 2.75, so 100 dip gives 275 px and 15 dip gives 41 px.
     */
    public int dipToPix(final int dip) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        final float scale = (float)metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
        return (int) (dip * scale);
    }

    /**
     * Parameter and auth problems reply with a code/msg object and no status field, which is how
     * JS tells them apart from success replies.
     */
    private void callbackParam(UniJSCallback callback,int code,String msg){
        JSONObject callbackData = new JSONObject();
        callbackData.put("code",code);
        callbackData.put("msg",msg);
        callback.invoke(callbackData);
    }

    private void callbackParam(UniJSCallback callback,String msg){
        // 110 marks missing or invalid parameters and the unauthorised case of the gated methods.
        callbackParam(callback,110,msg);
    }

    /**
     * Success replies carry only status: true by default, or the boolean from startPlayMusic.
     */
    private void callbackSucc(UniJSCallback callback,Boolean status){
        JSONObject callbackData = new JSONObject();
        callbackData.put("status",status);
        callback.invoke(callbackData);
    }

    private void callbackSucc(UniJSCallback callback){
        callbackSucc(callback,true);
    }

    /**
     * Same shape as callbackParam. The code is either the SDK's non-zero result or the local 911
     * below.
     */
    private void callbackFail(UniJSCallback callback,int code,String msg){
        JSONObject callbackData = new JSONObject();
        callbackData.put("code",code);
        callbackData.put("msg",msg);
        callback.invoke(callbackData);
    }

    private void callbackFail(UniJSCallback callback,String msg){
        // 911 marks failures detected here rather than by the SDK, such as a missing view or a -1
        // position or duration.
        callbackFail(callback,911,msg);
    }
}
