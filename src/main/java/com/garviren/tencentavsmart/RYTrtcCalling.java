/*
 * Bridges a uni-app JavaScript page to a TRTCCalling instance for one-to-one and group audio/video
 * calls, and lays out the video views the call renders into. init must run first: it requests
 * permissions, decides isAuth, and creates the calling instance, the beauty and audio-effect
 * managers and the remote view map that nearly every other method uses. Each JS method reads a
 * JSONObject, checks its required keys, forwards to calling or a manager, and answers once through
 * callbackSucc, callbackParam or callbackFail. Only setCallingListener keeps its callback alive
 * for repeated events. Local and remote TXCloudVideoViews live in mContainer at a dip rect
 * converted by dipToPix, and showFloatingWindow and hideFloatingWindow move them between
 * mContainer and a draggable EasyWindow.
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

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garviren.tencentavsmart.model.calling.TRTCCalling;
import com.garviren.tencentavsmart.model.calling.TRTCCallingDelegate;
import com.garviren.tencentavsmart.model.calling.impl.TRTCCallingImpl;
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

public class RYTrtcCalling extends UniComponent {
    /** 主视图布局 */
    private View mMainViewLayout;
    /** 悬浮窗布局 */
    private View mFloatingWindowLayout;

    /**
     * Parent for every video view placed on the page; set once in initComponentHostView and target
     * of the rect margins used by the view methods.
     */
    private RelativeLayout mContainer;
    /**
     * Container inside the floating layout; replaced on every showFloatingWindow and read by
     * hideFloatingWindow to take views back out.
     */
    private RelativeLayout mFloatingWindowContainer;

    /** 视频本地画面 */
    private TXCloudVideoView mLocalView;
    /** 视频远程画面 */
    private Map<String, TXCloudVideoView> mRemoteViewList;
    /** 美颜管理类实例 */
    private TXBeautyManager mBeautyManager;
    /** 音效管理类实例 */
    private TXAudioEffectManager mAudioEffectManager;

    /**
     * Translates JS-side codes (resolution, call type, beauty style, voice effects) through its
     * hy... methods before they reach the SDK.
     */
    private RYTrtcCallingDataModel dataModel;

    /**
     * Callback kept from setCallingListener; it was answered with invokeAndKeepAlive so it can be
     * invoked again.
     */
    private UniJSCallback mCallingListenCallback;
    /**
     * Assigned only in init, so every method that forwards to the SDK needs init to have run.
     */
    private TRTCCalling calling;
    /**
     * Current delegate wrapper; kept so it can be removed before a new one is added or when
     * listening stops.
     */
    private RYCallingListener mCallingListener;
    /**
     * True between showFloatingWindow and hideFloatingWindow; makes a hide without a prior show
     * answer success without moving anything.
     */
    private boolean isFloating;
    /**
     * User ids whose remote views were moved into the floating window; hide uses this same list to
     * move them back.
     */
    private ArrayList<String> remoteUserIdList;
    private Boolean isUserVolume;
    /**
     * Background image shown in the floating window, or null when none was given or after hide.
     */
    private ImageView imageView;

    /**
     * Assigned only in init; gates the methods that answer code 110 when it is false.
     */
    private Boolean isAuth;

    /**
     * Only passes the framework's arguments up; all call state is created later in init.
     */
    public RYTrtcCalling(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected View initComponentHostView(Context context) {
        // Inflated without a parent because the framework attaches the returned view itself; the
        // container found inside it receives every video view added later.
        mMainViewLayout = View.inflate(getContext(), R.layout.trtc_calling, null);
        this.mContainer = mMainViewLayout.findViewById(R.id.container);
        return mMainViewLayout;
    }

    /**
     * Must be the first call. The permission request it starts is asynchronous and init does not
     * wait for the user's answer before reporting success.
     */
    @UniJSMethod(uiThread = false)
    public void init(JSONObject params, UniJSCallback callback) {
        //在Android 6.0及以上的权限管理策略中，增加了运行时权限申请机制，对于一些危险权限（例如相机、麦克风权限），不仅需要在AndroidManifest.xml配置，还需要在代码中动态申请权限。
        checkPermission();
        // Server auth is off by default; isAuth ends up true only when isServerAuth is true,
        // sdkAppId is present and checkAuth returns true.
        Boolean isServerAuth = false;
        if(params.containsKey("isServerAuth"))  isServerAuth = params.getBooleanValue("isServerAuth");
        if(isServerAuth && params.containsKey("sdkAppId")) {
            String packageName = getContext().getPackageName();
            int sdkAppId = params.getIntValue("sdkAppId");
            JSONObject json = new JSONObject();
            json.put("sdkAppId",sdkAppId);
            json.put("packageName",packageName);
            json.put("module","avsmart");
            // The payload carries sdkAppId, this app's package name and the module name; the
            // result is stored for the gated methods and for login's userSig fallback.
            this.isAuth = RYAVSmartUtils.getInstance().checkAuth("/app/avsmart/auth",json);
        } else {
            this.isAuth = false;
        }

        this.dataModel = RYTrtcCallingDataModel.getInstance();

        // A fresh list and map on every init, so views registered before a repeated init are no
        // longer tracked here.
        this.remoteUserIdList = new ArrayList<>();
        this.mRemoteViewList = new HashMap<>();
        //初始化通话实例及美颜、音效管理
        this.calling = TRTCCallingImpl.sharedInstance(getContext());
        this.mBeautyManager = calling.getBeautyManager();
        this.mAudioEffectManager = calling.getAudioEffectManager();

        callbackSucc(callback);
    }

    /**
     * Registers a new RYCallingListener as a delegate on calling, removing the previous one first
     * so events are not delivered twice. The JS callback is stored, handed to the listener, and
     * first answered with {status: true} through invokeAndKeepAlive so it stays usable for later
     * events.
     */
    @UniJSMethod(uiThread = false)
    public void setCallingListener(JSONObject data, UniJSCallback callback) {
        mCallingListenCallback = callback;
        // getBooleanValue yields false when isUserVolume is absent; the flag is passed on to the
        // listener.
        isUserVolume = data.getBooleanValue("isUserVolume");
        if (mCallingListener != null) {
            calling.removeDelegate(mCallingListener.getListener());
        }
        mCallingListener = new RYCallingListener();
        mCallingListener.setCallback(mCallingListenCallback);
        mCallingListener.setIsUserVolume(isUserVolume);
        TRTCCallingDelegate listener = mCallingListener.getListener();
        calling.addDelegate(listener);
        JSONObject result = new JSONObject();
        result.put("status", true);
        mCallingListenCallback.invokeAndKeepAlive(result);
    }

    /**
     * Detaches the delegate and drops the stored callback so no further events reach JS; when no
     * listener was set, both null checks skip and the call still answers success.
     */
    @UniJSMethod(uiThread = false)
    public void removeCallingListener(JSONObject data, UniJSCallback callback) {
        if(mCallingListenCallback != null){
            mCallingListenCallback = null;
        }
        if (mCallingListener != null) {
            calling.removeDelegate(mCallingListener.getListener());
        }
        mCallingListener = null;
        callbackSucc(callback);
    }

    /**
     * Forwards to calling.destroy; the video views, the remote view map and the keep-screen-on
     * flag are left as they are.
     */
    @UniJSMethod(uiThread = true)
    public void destroy(JSONObject data, UniJSCallback callback) {
        calling.destroy();
        callbackSucc(callback);
    }

    /**
     * Requires sdkAppId and userId. The answer is deferred to the SDK's ActionCallBack, so JS
     * hears success, or the SDK's own code and message, only when login completes.
     */
    @UniJSMethod(uiThread = false)
    public void login(JSONObject data, UniJSCallback callback) {
        if(!data.containsKey("sdkAppId") || !data.containsKey("userId")) {
            callbackParam(callback, "sdkAppId和userId参数为必填");
            return;
        }
        int sdkAppId = data.getIntValue("sdkAppId");
        String userId = data.getString("userId");
        String userSig = null;
        // A supplied userSig is used as is; without one, a userSig is fetched from the server,
        // which is allowed only after isAuth was set true in init.
        if(data.containsKey("userSig")) {
            userSig = data.getString("userSig");
        } else {
            if(!this.isAuth) {
                callbackParam(callback, "userSig参数为必填");
                return;
            }
            userSig = RYAVSmartUtils.getInstance().getUserSig("/app/avsmart/getusersig", userId);
        }

        calling.login(sdkAppId, userId, userSig, new TRTCCalling.ActionCallBack() {
            @Override
            public void onError(int code, String msg) {
                // Passes the SDK's code through instead of the default 911.
                callbackFail(callback, code, msg);
            }

            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }
        });
    }

    /**
     * Like login, the reply waits for the SDK's ActionCallBack.
     */
    @UniJSMethod(uiThread = false)
    public void logout(JSONObject data, UniJSCallback callback) {
        calling.logout(new TRTCCalling.ActionCallBack() {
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
     * Builds a TRTCVideoEncParam from JS values; videoResolution and resMode are JS-side codes
     * translated by dataModel before use. Missing optional keys fall back to resMode 0 (then
     * mapped), 15 fps, minimum bitrate 0 and enableAdjustRes false. Example: {videoResolution: r,
     * videoBitrate: 900} gives fps 15, bitrate 900, minimum bitrate 0.
     */
    @UniJSMethod(uiThread = false)
    public void setVideoEncoderParam(JSONObject data, UniJSCallback callback) {
        if(!this.isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (!data.containsKey("videoResolution") || !data.containsKey("videoBitrate")) {
            callbackParam(callback, "videoResolution和videoBitrate参数为必填");
            return;
        }
        int videoResolution = data.getIntValue("videoResolution");
        int resolution = this.dataModel.hyVideoResolution(videoResolution);
        int resolutionMode = 0;
        if (data.containsKey("resMode")) {
            resolutionMode = data.getIntValue("resMode");
        }
        resolutionMode = this.dataModel.hyVideoResolutionMode(resolutionMode);
        int videoFps = 15;
        if (data.containsKey("videoFps")) {
            videoFps = data.getIntValue("videoFps");
        }
        int videoBitrate = data.getIntValue("videoBitrate");
        int minVideoBitrate = 0;
        if (data.containsKey("minVideoBitrate")) {
            minVideoBitrate = data.getIntValue("minVideoBitrate");
        }
        // getBooleanValue gives false when the key is absent, so adaptive resolution is off unless
        // asked for.
        boolean enableAdjustRes = data.getBooleanValue("enableAdjustRes");

        TRTCCloudDef.TRTCVideoEncParam params = new TRTCCloudDef.TRTCVideoEncParam();
        params.videoResolution = resolution;
        params.videoResolutionMode = resolutionMode;
        params.videoFps = videoFps;
        params.videoBitrate = videoBitrate;
        params.minVideoBitrate = minVideoBitrate;
        params.enableAdjustRes = enableAdjustRes;

        calling.setVideoEncoderParam(params);
        callbackSucc(callback);
    }

    /**
     * type is mapped by hyCallType first; success means only that the request was handed to
     * calling, not that the callee answered.
     */
    @UniJSMethod(uiThread = false)
    public void call(JSONObject data, UniJSCallback callback) {
        if(!data.containsKey("userId") || !data.containsKey("type")) {
            callbackParam(callback, "userId和type参数为必填");
            return;
        }
        String userId = data.getString("userId");
        int type = data.getIntValue("type");
        int callType = this.dataModel.hyCallType(type);
        calling.call(userId, callType);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void groupCall(JSONObject data, UniJSCallback callback) {
        if(!data.containsKey("userIdList") || !data.containsKey("type")) {
            callbackParam(callback, "userIdList和type参数为必填");
            return;
        }
        JSONArray userIdList = data.getJSONArray("userIdList");
        int type = data.getIntValue("type");
        // groupId stays null when absent and is passed on as null.
        String groupId = null;
        if(data.containsKey("groupId")) {
            groupId = data.getString("groupId");
        }
        // Copies the JSON array into a List<String>, the type groupCall takes; an empty array
        // gives an empty list.
        List<String> userListArray = new ArrayList<>();
        for (int i = 0; i < userIdList.size(); i++) {
            userListArray.add(userIdList.getString(i));
        }
        int callType = this.dataModel.hyCallType(type);
        calling.groupCall(userListArray, callType, groupId);
        callbackSucc(callback);
    }

    /**
     * accept, reject and hangup ignore data and answer success as soon as calling returns.
     */
    @UniJSMethod(uiThread = false)
    public void accept(JSONObject data, UniJSCallback callback) {
        calling.accept();
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void reject(JSONObject data, UniJSCallback callback) {
        calling.reject();
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void hangup(JSONObject data, UniJSCallback callback) {
        calling.hangup();
        callbackSucc(callback);
    }

    /**
     * Creates a view for userId at the given rect, registers it, adds it to mContainer and asks
     * calling to render that user's video into it. The rect is in dip; x and y become left and top
     * margins. Example on a 480 dpi screen: rect {x:10, y:20, w:160, h:90} gives margins 30 and 60
     * and a 480 by 270 pixel view.
     */
    @UniJSMethod(uiThread = true)
    public void startRemoteView(JSONObject data, UniJSCallback callback) {
        if(!data.containsKey("userId") || !data.containsKey("rect")) {
            callbackParam(callback, "rect参数为必填");
            return;
        }
        String userId = data.getString("userId");
        JSONObject rect = data.getJSONObject("rect");
        int x = dipToPix(rect.getIntValue("x"));
        int y = dipToPix(rect.getIntValue("y"));
        int w = dipToPix(rect.getIntValue("w"));
        int h = dipToPix(rect.getIntValue("h"));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
        layoutParams.setMargins(x, y, 0, 0);

        TXCloudVideoView remoteView = new TXCloudVideoView(getContext());
        // Keyed by userId so updateRemoteView, stopRemoteView and the floating window can find
        // this view later.
        this.mRemoteViewList.put(userId, remoteView);

        // A single confirmed tap (one not followed by a second tap) fires onClick with detail type
        // 1 and the userId, which tells remote taps from local ones (type 0).
        GestureDetector detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                // 手势识别，执行相应操作
                HashMap<String,Object> ev = new HashMap<>();
                Map<String,Object> detail = new HashMap<>();
                detail.put("type", 1);
                detail.put("userId", userId);
                ev.put("detail",detail);
                fireEvent("onClick", ev);
                return true;
            }
        });
        // Returning true consumes every touch, so the detector sees the full down and up sequence
        // it needs to recognise a tap.
        remoteView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 分发手势给检测器
                detector.onTouchEvent(event);
                return true;
            }
        });

        // Adding the view also turns on keep-screen-on for the activity window; it stays on until
        // closeCamera or turnOffScreen clears it.
        this.mContainer.addView(remoteView, layoutParams);
        ((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        calling.startRemoteView(userId, remoteView);
        callbackSucc(callback);
    }

    /**
     * Moves or raises an existing remote view; rect and isFront are both optional, so a call with
     * only userId changes nothing and still answers success. Fails with code 911 when userId has
     * no view in mRemoteViewList.
     */
    @UniJSMethod(uiThread = true)
    public void updateRemoteView(JSONObject data, UniJSCallback callback) {
        if(!this.isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if(!data.containsKey("userId")) {
            callbackParam(callback, "userId参数为必填");
            return;
        }
        String userId = data.getString("userId");
        TXCloudVideoView remoteView = this.mRemoteViewList.get(userId);
        if (remoteView == null) {
            callbackFail(callback, "userId未在播放");
            return;
        }
        if (data.containsKey("rect")) {
            JSONObject rect = data.getJSONObject("rect");
            int x = dipToPix(rect.getIntValue("x"));
            int y = dipToPix(rect.getIntValue("y"));
            int w = dipToPix(rect.getIntValue("w"));
            int h = dipToPix(rect.getIntValue("h"));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
            layoutParams.setMargins(x, y, 0, 0);
            // setLayoutParams triggers a relayout with the new position and size.
            remoteView.setLayoutParams(layoutParams);
        }
        Boolean isFront = false;
        if (data.containsKey("isFront")) {
            isFront = data.getBooleanValue("isFront");
        }

        if(isFront) {
            // bringToFront moves the view to the end of the container's child list so it draws
            // above its siblings; requestLayout and invalidate make the container lay out and
            // redraw in the new order.
            remoteView.bringToFront();
            this.mContainer.requestLayout();
            this.mContainer.invalidate();
        }
        callbackSucc(callback);
    }

    /**
     * Removes the view from the container and the map before telling calling to stop, so showing
     * this user again needs a new startRemoteView.
     */
    @UniJSMethod(uiThread = true)
    public void stopRemoteView(JSONObject data, UniJSCallback callback) {
        if(!data.containsKey("userId")) {
            callbackParam(callback, "userId参数为必填");
            return;
        }
        String userId = data.getString("userId");
        TXCloudVideoView view = this.mRemoteViewList.get(userId);
        this.mContainer.removeView(view);
        this.mRemoteViewList.remove(userId);

        calling.stopRemoteView(userId);
        callbackSucc(callback);

    }

    /**
     * Creates a new local view at rect, adds it to mContainer and starts the camera into it;
     * isFront chooses the camera and is false when absent. The view is stored in mLocalView, which
     * updateLocalView, closeCamera and the floating window methods act on.
     */
    @UniJSMethod(uiThread = true)
    public void openCamera(JSONObject data, UniJSCallback callback) {
        Boolean isFront = data.getBooleanValue("isFront");
        if(!data.containsKey("rect")) {
            callbackParam(callback, "rect参数为必填");
            return;
        }
        JSONObject rect = data.getJSONObject("rect");
        int x = dipToPix(rect.getIntValue("x"));
        int y = dipToPix(rect.getIntValue("y"));
        int w = dipToPix(rect.getIntValue("w"));
        int h = dipToPix(rect.getIntValue("h"));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
        layoutParams.setMargins(x, y, 0, 0);

        this.mLocalView = new TXCloudVideoView(getContext());
        // Taps on the local view fire onClick with detail type 0 and no userId.
        GestureDetector detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                // 手势识别，执行相应操作
                HashMap<String,Object> ev = new HashMap<>();
                Map<String,Object> detail = new HashMap<>();
                detail.put("type", 0);
                ev.put("detail",detail);
                fireEvent("onClick", ev);
                return true;
            }
        });
        this.mLocalView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 分发手势给检测器
                detector.onTouchEvent(event);
                return true;
            }
        });
        this.mContainer.addView(this.mLocalView, layoutParams);

        ((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        calling.openCamera(isFront,this.mLocalView);
        callbackSucc(callback);

    }

    /**
     * Same optional rect and isFront handling as updateRemoteView, applied to mLocalView; fails
     * with code 911 when openCamera has not set mLocalView.
     */
    @UniJSMethod(uiThread = true)
    public void updateLocalView(JSONObject data, UniJSCallback callback) {
        if(!this.isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (this.mLocalView == null) {
            callbackFail(callback, "本地视频未开启");
            return;
        }
        if (data.containsKey("rect")) {
            JSONObject rect = data.getJSONObject("rect");
            int x = dipToPix(rect.getIntValue("x"));
            int y = dipToPix(rect.getIntValue("y"));
            int w = dipToPix(rect.getIntValue("w"));
            int h = dipToPix(rect.getIntValue("h"));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
            layoutParams.setMargins(x, y, 0, 0);
            this.mLocalView.setLayoutParams(layoutParams);
        }
        Boolean isFront = false;
        if (data.containsKey("isFront")) {
            isFront = data.getBooleanValue("isFront");
        }
        if(isFront) {
            this.mLocalView.bringToFront();
            this.mContainer.requestLayout();
            this.mContainer.invalidate();
        }
        callbackSucc(callback);

    }

    /**
     * isFront defaults to false when absent, and that false is what calling receives.
     */
    @UniJSMethod(uiThread = false)
    public void switchCamera(JSONObject data, UniJSCallback callback) {
        Boolean isFront = false;
        if(data.containsKey("isFront")) {
            isFront = data.getBooleanValue("isFront");
        }
        calling.switchCamera(isFront);
        callbackSucc(callback);

    }

    /**
     * Clears keep-screen-on first, then detaches mLocalView from mContainer and stops capture.
     */
    @UniJSMethod(uiThread = true)
    public void closeCamera(JSONObject data, UniJSCallback callback) {
        ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.mContainer.removeView(this.mLocalView);
        calling.closeCamera();
        callbackSucc(callback);

    }

    /**
     * isMute defaults to false, so a call without it passes false to calling.
     */
    @UniJSMethod(uiThread = false)
    public void setMicMute(JSONObject data, UniJSCallback callback) {
        Boolean isMute = false;
        if (data.containsKey("isMute")) {
            isMute = data.getBooleanValue("isMute");
        }
        calling.setMicMute(isMute);
        callbackSucc(callback);

    }

    /**
     * isHandsFree defaults to false when absent.
     */
    @UniJSMethod(uiThread = false)
    public void setHandsFree(JSONObject data, UniJSCallback callback) {
        Boolean isHandsFree = false;
        if (data.containsKey("isHandsFree")) {
            isHandsFree = data.getBooleanValue("isHandsFree");
        }
        calling.setHandsFree(isHandsFree);
        callbackSucc(callback);
    }

    /**
     * Takes no parameters; data is ignored.
     */
    @UniJSMethod(uiThread = false)
    public void switchToAudio(JSONObject data, UniJSCallback callback) {
        calling.switchToAudioCall();
        callbackSucc(callback);

    }

    /**
     * The beauty methods require isAuth and go straight to the beauty manager taken in init; the
     * style mode is translated by hyBeautyStyle, while the level methods below pass the JS number
     * through unchanged.
     */
    @UniJSMethod(uiThread = false)
    public void setBeautyStyle(JSONObject data, UniJSCallback callback) {
        if (!this.isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (!data.containsKey("mode")) {
            callbackParam(callback, "mode参数为必填");
            return;
        }
        int mode = data.getIntValue("mode");
        int beautyStyle = dataModel.hyBeautyStyle(mode);
        this.mBeautyManager.setBeautyStyle(beautyStyle);
        callbackSucc(callback);

    }

    @UniJSMethod(uiThread = false)
    public void setBeautyLevel(JSONObject data, UniJSCallback callback) {
        if (!this.isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (!data.containsKey("level")) {
            callbackParam(callback, "level参数为必填");
            return;
        }
        int level = data.getIntValue("level");
        this.mBeautyManager.setBeautyLevel(level);
        callbackSucc(callback);

    }

    @UniJSMethod(uiThread = false)
    public void setWhitenessLevel(JSONObject data, UniJSCallback callback) {
        if (!this.isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (!data.containsKey("level")) {
            callbackParam(callback, "level参数为必填");
            return;
        }
        int level = data.getIntValue("level");
        this.mBeautyManager.setWhitenessLevel(level);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setRuddyLevel(JSONObject data, UniJSCallback callback) {
        if (!this.isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (!data.containsKey("level")) {
            callbackParam(callback, "level参数为必填");
            return;
        }
        int level = data.getIntValue("level");
        this.mBeautyManager.setRuddyLevel(level);
        callbackSucc(callback);
    }

    /**
     * enable is false when absent, so such a call passes false.
     */
    @UniJSMethod(uiThread = false)
    public void enableSharpnessEnhancement(JSONObject data, UniJSCallback callback) {
        if (!this.isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        Boolean enable = data.getBooleanValue("enable");
        this.mBeautyManager.enableSharpnessEnhancement(enable);
        callbackSucc(callback);

    }

    /**
     * img is a local file path; BitmapFactory.decodeFile returns null when it cannot decode the
     * file, and that result is passed on as is.
     */
    @UniJSMethod(uiThread = false)
    public void setFilter(JSONObject data, UniJSCallback callback) {
        if (!this.isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if(!data.containsKey("img")) {
            callbackParam(callback, "img参数为必填");
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(data.getString("img"));
        this.mBeautyManager.setFilter(bitmap);
        callbackSucc(callback);

    }

    /**
     * strength is read as a float and passed through unchanged.
     */
    @UniJSMethod(uiThread = false)
    public void setFilterStrength(JSONObject data, UniJSCallback callback) {
        if (!this.isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (!data.containsKey("strength")) {
            callbackParam(callback, "strength参数为必填");
            return;
        }
        float strength = data.getFloatValue("strength");
        this.mBeautyManager.setFilterStrength(strength);
        callbackSucc(callback);

    }

    /**
     * The voice methods use the audio-effect manager from init; enable defaults to false when
     * absent.
     */
    @UniJSMethod(uiThread = false)
    public void enableVoiceEarMonitor(JSONObject data, UniJSCallback callback) {
        if (!this.isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        boolean enable = data.getBooleanValue("enable");
        this.mAudioEffectManager.enableVoiceEarMonitor(enable);
        callbackSucc(callback);

    }

    @UniJSMethod(uiThread = false)
    public void setVoiceEarMonitorVolume(JSONObject data, UniJSCallback callback) {
        if (!this.isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if(!data.containsKey("volume")) {
            callbackParam(callback, "volume参数为必填");
            return;
        }
        int volume = data.getIntValue("volume");
        this.mAudioEffectManager.setVoiceEarMonitorVolume(volume);
        callbackSucc(callback);
    }

    /**
     * mode is translated by hyVoiceReverbType into the SDK's reverb enum before use.
     */
    @UniJSMethod(uiThread = false)
    public void setVoiceReverbType(JSONObject data, UniJSCallback callback) {
        if (!this.isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (!data.containsKey("mode")) {
            callbackParam(callback, "mode参数为必填");
            return;
        }
        int mode = data.getIntValue("mode");
        TXAudioEffectManager.TXVoiceReverbType type = dataModel.hyVoiceReverbType(mode);
        this.mAudioEffectManager.setVoiceReverbType(type);
        callbackSucc(callback);
    }

    /**
     * mode is translated by hyVoiceChangeType into the SDK's voice changer enum.
     */
    @UniJSMethod(uiThread = false)
    public void setVoiceChangerType(JSONObject data, UniJSCallback callback) {
        if (!this.isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (!data.containsKey("mode")) {
            callbackParam(callback, "mode参数为必填");
            return;
        }
        int mode = data.getIntValue("mode");
        TXAudioEffectManager.TXVoiceChangerType type = dataModel.hyVoiceChangeType(mode);
        this.mAudioEffectManager.setVoiceChangerType(type);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setVoiceCaptureVolume(JSONObject data, UniJSCallback callback) {
        if (!this.isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if(!data.containsKey("volume")) {
            callbackParam(callback, "volume参数为必填");
            return;
        }
        int volume = data.getIntValue("volume");
        this.mAudioEffectManager.setVoiceCaptureVolume(volume);
        callbackSucc(callback);
    }

    /**
     * Moves the live video views into a floating window shown over the activity, sized and placed
     * by rect in dip. Only mLocalView and the remote views whose ids are in remoteUserIdList move;
     * other remote views stay in mContainer. hideFloatingWindow reverses the move with the same
     * list.
     */
    @UniJSMethod(uiThread = true)
    public void showFloatingWindow(JSONObject data, UniJSCallback callback) {
        if (!this.isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        //创建悬浮框
        if(!data.containsKey("rect")) {
            callbackParam(callback, "rect参数为必填");
            return;
        }
        JSONObject rect = data.getJSONObject("rect");
        int x = dipToPix(rect.getIntValue("x"));
        int y = dipToPix(rect.getIntValue("y"));
        int w = dipToPix(rect.getIntValue("w"));
        int h = dipToPix(rect.getIntValue("h"));
        // A new floating layout is inflated on every call and the container reference is replaced.
        mFloatingWindowLayout = View.inflate(getContext(), R.layout.trtc_calling_floating_window, null);
        this.mFloatingWindowContainer = mFloatingWindowLayout.findViewById(R.id.container);
        this.isFloating = true;

        // Replaces the list from any earlier show, since hide reads it to move the same views
        // back.
        this.remoteUserIdList = new ArrayList<>();
        if (data.containsKey("remoteUserIdList")) {
            JSONArray remoteUserIdList = data.getJSONArray("remoteUserIdList");
            for(int i = 0; i < remoteUserIdList.size(); i++) {
                String userId = remoteUserIdList.getString(i);
                this.remoteUserIdList.add(userId);
            }
        }

        if (this.mLocalView != null || !this.mRemoteViewList.isEmpty()) {
            if (this.mLocalView != null) {
                // A view that has a parent must be detached before addView, which otherwise throws
                // IllegalStateException; this takes it out of mContainer.
                if (this.mLocalView.getParent() instanceof ViewGroup) { ((ViewGroup) this.mLocalView.getParent()).removeView(this.mLocalView); }
                this.mFloatingWindowContainer.addView(this.mLocalView);
            }
            if (!this.remoteUserIdList.isEmpty()) {
                for (int i = 0; i < this.remoteUserIdList.size(); i++) {
                    String userId = this.remoteUserIdList.get(i);
                    // Ids with no registered view are skipped.
                    View view = (View) this.mRemoteViewList.get(userId);
                    if (view != null) {
                        if (view.getParent() instanceof ViewGroup) { ((ViewGroup) view.getParent()).removeView(view); }
                        this.mFloatingWindowContainer.addView(view);
                    }
                }
            }
        }

        //添加背景图片
        if (data.containsKey("img")) {
            // Optional background decoded from a file path and sized to the window; added after
            // the video views, it is the last child of the floating container.
            Bitmap bitmap = BitmapFactory.decodeFile(data.getString("img"));
            this.imageView = new ImageView(getContext());
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(w, h));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImageBitmap(bitmap);
            this.mFloatingWindowContainer.addView(imageView);
        }

        //显示悬浮框
        EasyWindow.with((Activity) getContext())
                .setContentView(mFloatingWindowLayout)
                .setWidth(w)
                .setHeight(h)
                .setGravity(Gravity.TOP | Gravity.LEFT)
                .setXOffset(x)
                .setYOffset(y)
                .setOnClickListener(R.id.container, new EasyWindow.OnClickListener<View>() {
                    // The window is sized w by h, placed by TOP|LEFT gravity with x and y as pixel
                    // offsets and made draggable; a click on its container fires onFloatingTap
                    // with an empty map.
                    @Override
                    public void onClick(EasyWindow<?> easyWindow, View view) {
                        HashMap<String,Object> ev = new HashMap<>();
                        fireEvent("onFloatingTap", ev);
                    }
                })
                .setDraggable()
                .show();

        callbackSucc(callback);

    }

    /**
     * Returns the views moved by showFloatingWindow to mContainer and closes the window with
     * EasyWindow.cancelAll; when no window is showing it answers success without doing anything.
     */
    @UniJSMethod(uiThread = true)
    public void hideFloatingWindow(JSONObject data, UniJSCallback callback) {
        if (!this.isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (!this.isFloating) {
            callbackSucc(callback);
            return;
        }
        // Cleared before the moves, so a second hide returns early.
        this.isFloating = false;
        if (this.mLocalView != null || !this.mRemoteViewList.isEmpty()) {
            if (this.mLocalView != null) {
                this.mFloatingWindowContainer.removeView(this.mLocalView);
                this.mContainer.addView(this.mLocalView);
            }
            if (!this.mRemoteViewList.isEmpty()) {
                // Only ids recorded at show time are moved back.
                if (!this.remoteUserIdList.isEmpty()) {
                    for (int i = 0; i < this.remoteUserIdList.size(); i++) {
                        String userId = this.remoteUserIdList.get(i);
                        View view = (View) this.mRemoteViewList.get(userId);
                        if (view != null) {
                            this.mFloatingWindowContainer.removeView(view);
                            this.mContainer.addView(view);
                        }
                    }
                }
            }
        }
        // Dropping the image means the next show has no background unless img is passed again.
        if (this.imageView != null) {
            this.mFloatingWindowContainer.removeView(this.imageView);
            this.imageView = null;
        }
        // 取消漂浮框
        EasyWindow.cancelAll();
        callbackSucc(callback);
    }
    /**
     * Sets keep-screen-on regardless of camera or remote views; turnOffScreen clears it.
     */
    @UniJSMethod(uiThread = true)
    public void turnOnScreen(JSONObject data, UniJSCallback callback) {
        if (!this.isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        ((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = true)
    public void turnOffScreen(JSONObject data, UniJSCallback callback) {
        if (!this.isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        callbackSucc(callback);
    }

    /* 检查权限 */
    private Boolean checkPermission() {
        // Runtime permissions apply only from Android 6.0 (API 23); below that the method returns
        // true without checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            // All missing permissions go in one request with code 0x1000; the user's answer
            // arrives later through the activity, so false means only that a request was made.
            if (!permissions.isEmpty()) {
                ActivityCompat.requestPermissions((Activity) getContext(), permissions.toArray(new String[0]), 0x1000);
                return false;
            }
        }
        return true;
    }

    /**
     * Converts dip to pixels as dip × densityDpi / 160 (DENSITY_DEFAULT), cast to int, which
     * truncates toward zero. Example: 100 dip on a 440 dpi screen gives 100 × 2.75 = 275 px; 5 dip
     * at 240 dpi gives 7.5, stored as 7.
     */
    public int dipToPix(int dip) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return (int) (dip * ((float) displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Error reply {code, msg} sent with invoke, not invokeAndKeepAlive, so each call's callback
     * fires once.
     */
    private void callbackParam(UniJSCallback callback, int code , String msg) {
        JSONObject error = new JSONObject();
        error.put("code", code);
        error.put("msg", msg);
        callback.invoke(error);
    }

    /**
     * Parameter and auth errors use code 110, distinct from callbackFail's default 911, so JS can
     * tell input errors from failures such as a missing view.
     */
    private void callbackParam(UniJSCallback callback, String msg) {
        callbackParam(callback, 110, msg);
    }


    /**
     * Success reply {status}; the local is named error but carries the success payload.
     */
    private void callbackSucc(UniJSCallback callback, Boolean status) {
        JSONObject error = new JSONObject();
        error.put("status", status);
        callback.invoke(error);
    }

    private void callbackSucc(UniJSCallback callback) {
        callbackSucc(callback, true);
    }

    /**
     * Same {code, msg} shape as callbackParam; login and logout pass the SDK's code here.
     */
    private void callbackFail(UniJSCallback callback, int code , String msg) {
        JSONObject error = new JSONObject();
        error.put("code", code);
        error.put("msg", msg);
        callback.invoke(error);
    }

    /**
     * Default code 911 for failures found in this class's own state, such as no view for a userId
     * or no local view.
     */
    private void callbackFail(UniJSCallback callback, String msg) {
        callbackFail(callback, 911, msg);
    }

}
