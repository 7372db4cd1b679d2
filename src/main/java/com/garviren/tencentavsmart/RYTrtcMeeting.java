/*
 * Exposes a real-time video meeting to uni-app JavaScript as a native component. Each @UniJSMethod
 * reads its arguments from a fastjson JSONObject, calls the shared TRTCMeeting instance or its
 * beauty manager, and answers once through the UniJSCallback. init must run first, because it
 * builds the meeting, the data model and the view collections that the later methods read; login
 * and then createMeeting or enterMeeting come before the room and media calls. Video views for the
 * local camera and for each remote user are created here and placed by pixel margins in a
 * RelativeLayout; showFloatingWindow moves them into a draggable overlay and hideFloatingWindow
 * moves them back. Answers are {status:true} on success, or {code, msg} using 110 for missing
 * arguments and failed isAuth checks, 911 for local failures, and the SDK's own code otherwise.
 */
package com.garviren.tencentavsmart;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garviren.tencentavsmart.model.meeting.TRTCMeeting;
import com.garviren.tencentavsmart.model.meeting.TRTCMeetingCallback;
import com.garviren.tencentavsmart.model.meeting.TRTCMeetingDef;
import com.garviren.tencentavsmart.model.meeting.TRTCMeetingDelegate;
import com.hjq.window.EasyWindow;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloudDef;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host view is the inflated trtc_meeting layout. Its container child is the normal parent of
 * every video view that startCameraPreview and startRemoteView add, except while some of those
 * views have been moved into the floating window.
 */
public class RYTrtcMeeting extends UniComponent<View> {

    /**
     * The shared meeting instance is obtained in init and set to null in destroy, so every method
     * that dereferences it needs init to have run since the last destroy.
     */
    private TRTCMeeting mMeeting;
    /**
     * This is the callback that setMeetingListener keeps alive. The same callback is handed to
     * RYMeetingListener, whose delegate is registered on mMeeting.
     */
    private UniJSCallback mMeetingListenCallback;
    private RYMeetingListener mMeetingListener;

    /**
     * Maps each userId to the video view created for it. startRemoteView fills it, stopRemoteView
     * removes entries and destroy sets the map to null. A second startRemoteView for the same id
     * replaces the earlier map entry.
     */
    private Map<String, TXCloudVideoView> mRemoteViewList;
    /**
     * Holds the ids whose views were moved into the floating window. showFloatingWindow appends to
     * it and hideFloatingWindow reads it to know which views to move back, then clears it.
     */
    private ArrayList<String> remoteUserIdList;
    /**
     * Set only in init from the server check. While it is false, every guarded method answers code
     * 110 and does nothing else.
     */
    private boolean isAuth;
    /**
     * mContainer comes from the host layout. mFloatingContainer exists only after the first
     * showFloatingWindow and is replaced on each later call.
     */
    private RelativeLayout mContainer, mFloatingContainer;
    /**
     * mLocalView is replaced by every startCameraPreview call, and the update and floating methods
     * use it to find the camera view.
     */
    private TXCloudVideoView mLocalView, mFloatingView;
    private RYTrtcMeetingDataModel dataModel;
    private TXBeautyManager mBeautyManager;
    /**
     * docPath is the prefix that startFileDumping puts in front of the relative recording path it
     * receives.
     */
    private String docPath;
    /**
     * isFloating is true from showFloatingWindow until hideFloatingWindow. It decides which
     * container the update methods relayout and whether video views consume touches.
     */
    private boolean isFloating;
    private View mMainViewLayout;
    private ImageView imageView ;
    private View floatingViewLayout;
    @Override
    protected View initComponentHostView(@NonNull Context context) {
        // The layout is inflated without a parent because the returned view becomes the
        // component's host. mContainer is looked up once here and reused by all view methods.
        mMainViewLayout   = View.inflate(getContext(), R.layout.trtc_meeting, null);
        mContainer = mMainViewLayout.findViewById(R.id.container);
        return mMainViewLayout;
    }

    public RYTrtcMeeting(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }


    // ------------------------------- trtc_meeting脚本初始化 -------------------------------

    @UniJSMethod(uiThread = false)
    public void init(JSONObject json, UniJSCallback callback) {
        // The permission request returns before the user answers, so init carries on whether or
        // not the permissions are granted.
        checkPermission(); //检查权限

        // 初始化基础数据
        isAuth = false;

        // 判断是否开启服务器鉴权
        if(json.getBooleanValue("isServerAuth") && json.containsKey("sdkAppId")) {
            String packagename = this.getContext().getPackageName();
            int sdkAppId = json.getIntValue("sdkAppId");
            JSONObject params = new JSONObject();
            params.put("sdkAppId", sdkAppId);
            params.put("packageName", packagename);
            params.put("module", "avsmart");
            // The boolean returned by checkAuth, given the sdkAppId, this app's package name and
            // the module name, becomes isAuth until init runs again.
            isAuth = RYAVSmartUtils.getInstance().checkAuth("/app/avsmart/auth", params);
        }else{
            isAuth = false;
        }

        isFloating = false;
        dataModel = RYTrtcMeetingDataModel.getInstance();
        mRemoteViewList = new HashMap<>();
        remoteUserIdList = new ArrayList<>();
        // The meeting, beauty manager and data model are set up before docPath is validated. A
        // missing docPath therefore answers 110, yet these objects are already usable while
        // docPath stays unset.
        mMeeting = TRTCMeeting.sharedInstance(this.getContext());
        mBeautyManager = mMeeting.getBeautyManager();
        if(!json.containsKey("docPath")) { callbackParam(callback, "docPath参数为必填, 并且值必须为plus.io.convertLocalFileSystemURL('_doc')");return; }
        docPath = json.getString("docPath");
        // The data model receives the same path that startFileDumping later uses as its prefix.
        dataModel.setPath(docPath);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setMeetingListener(JSONObject json, UniJSCallback callback) {
        // invokeAndKeepAlive below sends an immediate {status:true} and keeps this callback valid
        // for the repeated invocations the listener makes later.
        mMeetingListenCallback = callback;
        mMeetingListener = new RYMeetingListener();
        mMeetingListener.setCallback(mMeetingListenCallback);
        TRTCMeetingDelegate listener = mMeetingListener.getListener();
        mMeeting.setDelegate(listener);
        JSONObject res = new JSONObject();
        res.put("status", true);
        mMeetingListenCallback.invokeAndKeepAlive(res);
    }

    @UniJSMethod(uiThread = false)
    public void removeMeetingListener(JSONObject json, UniJSCallback callback) {
        // When no listener was ever set, the meeting is left untouched and success is returned
        // anyway.
        if(mMeetingListenCallback == null) { callbackSucc(callback); return; }
        // Clearing the delegate detaches RYMeetingListener from the meeting, and the field is
        // dropped with it.
        mMeeting.setDelegate(null);
        mMeetingListener = null;
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = true)
    public void destroy(JSONObject json, UniJSCallback callback) {
        // The shared instance is released first and the references are cleared afterwards. After
        // this, meeting calls need a fresh init; mLocalView and any views still in the containers
        // are left as they are.
        TRTCMeeting.destroySharedInstance();
        mMeeting = null;
        dataModel = null;
        mRemoteViewList = null;
        mBeautyManager = null;
        callbackSucc(callback);
    }



    // ------------------------------- 账户处理 -------------------------------

    @UniJSMethod(uiThread = false)
    public void login(JSONObject json, UniJSCallback callback) {
        // Both keys are required. sdkAppId is read as an int and userId as a string.
        if(!json.containsKey("sdkAppId") || !json.containsKey("userId")) { callbackParam(callback, "sdkAppId和userId参数为必填"); return; }
        int sdkAppId = json.getIntValue("sdkAppId");
        String userId = json.getString("userId");

        String userSig;
        // An explicit userSig wins. Without one, a userSig is fetched only when isAuth is true,
        // from authPath or from the default path, keyed by userId; if isAuth is false the call
        // answers 110.
        if(json.containsKey("userSig")) {
            userSig = json.getString("userSig");
        }else{
            if(!isAuth) { callbackParam(callback, "userSig参数为必填"); return; }
            String urlPath = json.containsKey("authPath") ? json.getString("authPath") :"/app/avsmart/getusersig";
            userSig = RYAVSmartUtils.getInstance().getUserSig(urlPath, userId);
        }
        // An SDK reply with code 0 becomes {status:true}, and any other code is passed on with its
        // msg. Every ActionCallback in this component uses this same mapping.
        mMeeting.login(sdkAppId, userId, userSig, new TRTCMeetingCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) { callbackSucc(callback); } else { callbackFail(callback, code, msg); }
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public void logout(JSONObject json, UniJSCallback callback) {
        mMeeting.logout(new TRTCMeetingCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) { callbackSucc(callback); } else { callbackFail(callback, code, msg); }
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public void setSelfProfile(JSONObject json, UniJSCallback callback) {
        // At least one of the two keys must be present. The absent one is passed to the SDK as
        // null.
        if(!json.containsKey("userName") && !json.containsKey("avatarUrl")) { callbackParam(callback, "userName和avatarUrl参数其中一个为必填"); return; }
        String userName = null;
        String avatarUrl = null;
        if(json.containsKey("userName")) { userName = json.getString("userName"); }
        if(json.containsKey("avatarUrl")) { avatarUrl = json.getString("avatarUrl"); }
        mMeeting.setSelfProfile(userName, avatarUrl, new TRTCMeetingCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) { callbackSucc(callback); } else { callbackFail(callback, code, msg); }
            }
        });
    }



    // ------------------------------- 房间处理 -------------------------------

    @UniJSMethod(uiThread = false)
    public void createMeeting(JSONObject json, UniJSCallback callback) {
        if(!json.containsKey("roomId")) { callbackParam(callback, "roomId参数为必填"); return; }
        // roomId is read as an int. createMeeting, destroyMeeting and enterMeeting all require it,
        // while leaveMeeting takes no arguments.
        int roomId = json.getIntValue("roomId");
        mMeeting.createMeeting(roomId, new TRTCMeetingCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) { callbackSucc(callback); } else { callbackFail(callback, code, msg); }
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public void destroyMeeting(JSONObject json, UniJSCallback callback) {
        if(!json.containsKey("roomId")) { callbackParam(callback, "roomId参数为必填"); return; }
        int roomId = json.getIntValue("roomId");
        mMeeting.destroyMeeting(roomId, new TRTCMeetingCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) { callbackSucc(callback); } else { callbackFail(callback, code, msg); }
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public void enterMeeting(JSONObject json, UniJSCallback callback) {
        if(!json.containsKey("roomId")) { callbackParam(callback, "roomId参数为必填"); return; }
        int roomId = json.getIntValue("roomId");
        mMeeting.enterMeeting(roomId, new TRTCMeetingCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) { callbackSucc(callback); } else { callbackFail(callback, code, msg); }
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public void leaveMeeting(JSONObject json, UniJSCallback callback) {
        mMeeting.leaveMeeting(new TRTCMeetingCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) { callbackSucc(callback); } else { callbackFail(callback, code, msg); }
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public void getUserInfoList(JSONObject json, UniJSCallback callback) {
        mMeeting.getUserInfoList(new TRTCMeetingCallback.UserListCallback() {
            @Override
            public void onCallback(int code, String msg, List<TRTCMeetingDef.UserInfo> list) {
                if (code == 0) {
                    // The SDK's user list is converted by dataModel.jsMeetingUserInfoList and
                    // returned under userInfoList next to status true.
                    JSONArray array = dataModel.jsMeetingUserInfoList(list);
                    JSONObject res = new JSONObject();
                    res.put("status", true);
                    res.put("userInfoList", array);
                    callback.invoke(res);
                } else {
                    callbackFail(callback, code, msg);
                }
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public void getUserInfo(JSONObject json, UniJSCallback callback) {
        if(!json.containsKey("userId")) { callbackParam(callback, "userId参数为必填"); return; }
        String userId = json.getString("userId");
        // Even a single user's answer is returned as an array under the same userInfoList key, so
        // JS can handle both queries alike.
        mMeeting.getUserInfo(userId, new TRTCMeetingCallback.UserListCallback() {
            @Override
            public void onCallback(int code, String msg, List<TRTCMeetingDef.UserInfo> list) {
                if (code == 0) {
                    JSONArray array = dataModel.jsMeetingUserInfoList(list);
                    JSONObject res = new JSONObject();
                    res.put("status", true);
                    res.put("userInfoList", array);
                    callback.invoke(res);
                } else {
                    callbackFail(callback, code, msg);
                }
            }
        });
    }

    @UniJSMethod(uiThread = true)
    public void startRemoteView(JSONObject json, UniJSCallback callback) {
        // rect holds x, y, w and h in dp. They are converted to pixels and used as left and top
        // margins plus a size inside the RelativeLayout.
        if(!json.containsKey("userId") || !json.containsKey("rect")) { callbackParam(callback, "userId和rect参数为必填"); return; }
        String userId = json.getString("userId");
        JSONObject rectObject = json.getJSONObject("rect");
        int x = rectObject.getIntValue("x");
        x = dipToPix(x);
        int y = rectObject.getIntValue("y");
        y = dipToPix(y);
        int w = rectObject.getIntValue("w");
        w = dipToPix(w);
        int h = rectObject.getIntValue("h");
        h = dipToPix(h);

        // Example at density 3: rect {x:10, y:20, w:100, h:80} becomes a 300×240 px view with a
        // left margin of 30 and a top margin of 60.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
        params.setMargins(x, y, 0, 0);

        TXCloudVideoView view = new TXCloudVideoView(this.getContext());
        // The view is registered before the SDK call, so updateRemoteView, stopRemoteView and the
        // floating methods can find it even when starting the stream fails.
        mRemoteViewList.put(userId, view);

        // A confirmed single tap fires onClick with detail {type:1, userId}. The local view sends
        // type 0 and no userId, which lets JS tell the two apart.
        GestureDetector gestureDetector = new GestureDetector(this.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                HashMap<String, Object> params = new HashMap<>();
                HashMap<String, Object> detail = new HashMap<>();
                detail.put("type", 1);
                detail.put("userId", userId);
                params.put("detail", detail);
                fireEvent("onClick", params);
                return true;
            }
        });

        // Every event reaches the detector. Returning !isFloating consumes the touch in the normal
        // layout; while floating, the event is left unconsumed so it can fall through to the
        // floating window's own handlers.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                gestureDetector.onTouchEvent(motionEvent);
                return !isFloating;
            }
        });

        // The view always goes into mContainer, even while floating; only ids named in a later
        // showFloatingWindow are moved into the overlay.
        mContainer.addView(view, params);

        mMeeting.startRemoteView(userId, view, new TRTCMeetingCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) { callbackSucc(callback); } else { callbackFail(callback, code, msg); }
            }
        });
    }

    @UniJSMethod(uiThread = true)
    public void updateRemoteView(JSONObject json, UniJSCallback callback) {
        // Unlike startRemoteView, this method is guarded by isAuth. It works only for ids that
        // startRemoteView registered and that stopRemoteView has not removed.
        if(!isAuth) {  callbackParam(callback, "您未注册sdktoken平台应用, 请先开通"); return;}
        if(!json.containsKey("userId")) { callbackParam(callback, "userId参数为必填"); return; }
        String userId = json.getString("userId");
        TXCloudVideoView view = mRemoteViewList.get(userId);
        if(view == null) { callbackParam(callback, "userId对应的远程视图不存在"); return; }

        // rect is optional. Without it, only the z-order can change and the view keeps its current
        // LayoutParams.
        if(json.containsKey("rect")) {
            JSONObject rectObject = json.getJSONObject("rect");
            int x = rectObject.getIntValue("x");
            x = dipToPix(x);
            int y = rectObject.getIntValue("y");
            y = dipToPix(y);
            int w = rectObject.getIntValue("w");
            w = dipToPix(w);
            int h = rectObject.getIntValue("h");
            h = dipToPix(h);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
            params.setMargins(x, y, 0, 0);
            view.setLayoutParams(params);
        }

        // isFront raises the view above its siblings in whichever parent holds it now, and
        // isFloating picks which container gets the relayout and redraw. An absent isFront leaves
        // the order alone.
        boolean isFront = json.containsKey("isFront") ? json.getBooleanValue("isFront") : false;
        if(isFront){
            view.bringToFront();
            if(isFloating){
                mFloatingContainer .requestLayout();
                mFloatingContainer.invalidate();
            } else {
                mContainer.requestLayout();
                mContainer.invalidate();
            }
        }
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = true)
    public void stopRemoteView(JSONObject json, UniJSCallback callback) {
        if(!json.containsKey("userId")) { callbackParam(callback, "userId参数为必填"); return; }
        String userId = json.getString("userId");

        // The map entry is dropped before the SDK stops the stream, so a later updateRemoteView
        // for this id answers that the view does not exist.
        TXCloudVideoView view = mRemoteViewList.get(userId);
        mContainer.removeView(view);
        mRemoteViewList.remove(userId);

        mMeeting.stopRemoteView(userId, new TRTCMeetingCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) { callbackSucc(callback); } else { callbackFail(callback, code, msg); }
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public void setRemoteViewFillMode(JSONObject json, UniJSCallback callback) {
        if(!json.containsKey("userId") || !json.containsKey("mode")) { callbackParam(callback, "userId和mode参数为必填"); return; }
        String userId = json.getString("userId");
        int mode = json.getIntValue("mode");
        // The JS mode is converted by dataModel.hyVideoFillMode before reaching the SDK. The view
        // map is not consulted here, so any userId is passed through.
        int performMode = dataModel.hyVideoFillMode(mode);
        mMeeting.setRemoteViewFillMode(userId, performMode);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setRemoteViewRotation(JSONObject json, UniJSCallback callback) {
        if(!json.containsKey("userId") || !json.containsKey("rotation")) { callbackParam(callback, "userId和rotation参数为必填"); return; }
        String userId = json.getString("userId");
        int rotation = json.getIntValue("rotation");
        // The rotation is converted by dataModel.hyVideoRotation in the same way as the fill mode.
        int performRotation = dataModel.hyVideoRotation(rotation);
        mMeeting.setRemoteViewRotation(userId, performRotation);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void muteRemoteAudio(JSONObject json, UniJSCallback callback) {
        if(!json.containsKey("userId")) { callbackParam(callback, "userId参数为必填"); return; }
        String userId = json.getString("userId");
        // isMute defaults to false, so omitting it unmutes that user's audio.
        boolean isMute = json.containsKey("isMute") ? json.getBooleanValue("isMute") : false;
        mMeeting.muteRemoteAudio(userId, isMute);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void muteRemoteVideoStream(JSONObject json, UniJSCallback callback) {
        if(!json.containsKey("userId")) { callbackParam(callback, "userId参数为必填"); return; }
        String userId = json.getString("userId");
        // As with audio, omitting isMute unmutes the user's video stream.
        boolean isMute = json.containsKey("isMute") ? json.getBooleanValue("isMute") : false;
        mMeeting.muteRemoteVideoStream(userId, isMute);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = true)
    public void startCameraPreview(JSONObject json, UniJSCallback callback) {
        if(!json.containsKey("rect")) { callbackParam(callback, "rect参数为必填"); return; }

        // Here isFront picks the camera handed to startCameraPreview. In updateLocalView and
        // updateRemoteView, the same key instead controls z-order.
        boolean isFront = json.containsKey("isFront") ? json.getBooleanValue("isFront") : false;

        JSONObject rectObject = json.getJSONObject("rect");
        int x = rectObject.getIntValue("x");
        x = dipToPix(x);
        int y = rectObject.getIntValue("y");
        y = dipToPix(y);
        int w = rectObject.getIntValue("w");
        w = dipToPix(w);
        int h = rectObject.getIntValue("h");
        h = dipToPix(h);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
        params.setMargins(x, y, 0, 0);

        // Each call creates a new view and overwrites mLocalView. A tap on it fires onClick with
        // detail type 0.
        mLocalView = new TXCloudVideoView(this.getContext());
        GestureDetector gestureDetector = new GestureDetector(this.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                HashMap<String, Object> params = new HashMap<>();
                HashMap<String, Object> detail = new HashMap<>();
                detail.put("type", 0);
                params.put("detail", detail);
                fireEvent("onClick", params);
                return true;
            }
        });

        mLocalView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                gestureDetector.onTouchEvent(motionEvent);
                return !isFloating;
            }
        });
        // The view is added to the layout before the SDK starts rendering into it, using the same
        // dp-to-pixel rect rules as remote views.
        mContainer.addView(mLocalView, params);
        mMeeting.startCameraPreview(isFront, mLocalView);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = true)
    public void updateLocalView(JSONObject json, UniJSCallback callback) {
        if(!isAuth) {  callbackParam(callback, "您未注册sdktoken平台应用, 请先开通"); return;}
        // This needs startCameraPreview to have set mLocalView; otherwise the call answers 911.
        if(mLocalView == null) { callbackFail(callback, "本地视频未开启"); return; }

        if(json.containsKey("rect")) {
            JSONObject rectObject = json.getJSONObject("rect");
            int x = rectObject.getIntValue("x");
            x = dipToPix(x);
            int y = rectObject.getIntValue("y");
            y = dipToPix(y);
            int w = rectObject.getIntValue("w");
            w = dipToPix(w);
            int h = rectObject.getIntValue("h");
            h = dipToPix(h);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
            params.setMargins(x, y, 0, 0);

            mLocalView.setLayoutParams(params);
        }

        boolean isFront = json.containsKey("isFront") ? json.getBooleanValue("isFront") : false;
        if(isFront){
            mLocalView.bringToFront();
            if(isFloating){
                mFloatingContainer .requestLayout();
                mFloatingContainer.invalidate();
            } else {
                mContainer.requestLayout();
                mContainer.invalidate();
            }
        }
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = true)
    public void stopCameraPreview(JSONObject json, UniJSCallback callback) {
        // The view is removed from mContainer and the SDK preview is stopped. mLocalView keeps its
        // reference.
        mContainer.removeView(mLocalView);
        mMeeting.stopCameraPreview();
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void switchCamera(JSONObject json, UniJSCallback callback) {
        // isFront defaults to false when omitted.
        boolean isFront = json.containsKey("isFront") ? json.getBooleanValue("isFront") : false;
        mMeeting.switchCamera(isFront);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setVideoResolution(JSONObject json, UniJSCallback callback) {
        if(!json.containsKey("resolution")) { callbackParam(callback, "resolution参数为必填"); return; }
        int resolution = json.getIntValue("resolution");
        // The resolution is converted by dataModel.hyVideoResolution. fps and bitrate, in the next
        // two methods, are passed to the SDK unchanged.
        int performResolution = dataModel.hyVideoResolution(resolution);
        mMeeting.setVideoResolution(performResolution);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setVideoFps(JSONObject json, UniJSCallback callback) {
        if(!json.containsKey("fps")) { callbackParam(callback, "fps参数为必填"); return; }
        int fps = json.getIntValue("fps");
        mMeeting.setVideoFps(fps);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setVideoBitrate(JSONObject json, UniJSCallback callback) {
        if(!json.containsKey("bitrate")) { callbackParam(callback, "bitrate参数为必填"); return; }
        int bitrate = json.getIntValue("bitrate");
        mMeeting.setVideoBitrate(bitrate);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setLocalViewMirror(JSONObject json, UniJSCallback callback) {
        if(!json.containsKey("type")) { callbackParam(callback, "type参数为必填"); return; }
        int type = json.getIntValue("type");
        // The mirror type is converted by dataModel.hyVideoMirrorType before reaching the SDK.
        int performType = dataModel.hyVideoMirrorType(type);
        mMeeting.setLocalViewMirror(performType);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void startMicrophone(JSONObject json, UniJSCallback callback) {
        mMeeting.startMicrophone();
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void stopMicrophone(JSONObject json, UniJSCallback callback) {
        mMeeting.stopMicrophone();
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setAudioQuality(JSONObject json, UniJSCallback callback) {
        if(!json.containsKey("quality")) { callbackParam(callback, "quality参数为必填"); return; }
        int quality = json.getIntValue("quality");
        // The quality value is converted by dataModel.hyAudioQuality before reaching the SDK.
        int performQuality = dataModel.hyAudioQuality(quality);
        mMeeting.setAudioQuality(performQuality);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void muteLocalAudio(JSONObject json, UniJSCallback callback) {
        // isMute defaults to false, so omitting it turns local audio back on.
        boolean isMute = json.containsKey("isMute") ? json.getBooleanValue("isMute") : false;
        mMeeting.muteLocalAudio(isMute);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setSpeaker(JSONObject json, UniJSCallback callback) {
        // isSpeaker defaults to false when omitted.
        boolean isSpeaker = json.containsKey("isSpeaker") ? json.getBooleanValue("isSpeaker") : false;
        mMeeting.setSpeaker(isSpeaker);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setAudioCaptureVolume(JSONObject json, UniJSCallback callback) {
        if(!json.containsKey("volume")){ callbackParam(callback, "volume参数为必填"); return; }
        // The volume is passed as given; no range check is done here.
        int volume = json.getIntValue("volume");
        mMeeting.setAudioCaptureVolume(volume);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setAudioPlayoutVolume(JSONObject json, UniJSCallback callback) {
        if(!json.containsKey("volume")){ callbackParam(callback, "volume参数为必填"); return; }
        int volume = json.getIntValue("volume");
        mMeeting.setAudioPlayoutVolume(volume);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void startFileDumping(JSONObject json, UniJSCallback callback) {
        if(!json.containsKey("filePath")) { callbackParam(callback, "filePath参数为必填"); return; }
        String filePath = json.getString("filePath");
        // The paths are joined by plain concatenation, so filePath needs a leading separator:
        // docPath "/d" plus "/rec/a.aac" gives "/d/rec/a.aac", while "a.aac" would give "/da.aac".
        String newFilePath = docPath + filePath;
        File targetFile = new File(newFilePath);
        File parentFolder = targetFile.getParentFile();
        // Any missing parent folders are created before the SDK is told where to write.
        if (!parentFolder.exists()) parentFolder.mkdirs();
        TRTCCloudDef.TRTCAudioRecordingParams params = new TRTCCloudDef.TRTCAudioRecordingParams();
        params.filePath = newFilePath;
        mMeeting.startFileDumping(params);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void stopFileDumping(JSONObject json, UniJSCallback callback) {
        mMeeting.stopFileDumping();
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void enableAudioEvaluation(JSONObject json, UniJSCallback callback) {
        // enable defaults to false, so omitting it turns audio evaluation off.
        boolean enable = json.containsKey("enable") ? json.getBooleanValue("enable") : false;
        mMeeting.enableAudioEvaluation(enable);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = true)
    public void startScreenCapture(JSONObject json, UniJSCallback callback) {
        if(!isAuth) {  callbackParam(callback, "您未注册sdktoken平台应用, 请先开通"); return;}
        TRTCCloudDef.TRTCVideoEncParam encParams = null;
        TRTCCloudDef.TRTCScreenShareParams shareParams = null;
        if(json.containsKey("encParams")){
            JSONObject JSEncParams = json.getJSONObject("encParams");
            // Encoder parameters are built only when videoResolution or videoBitrate is present;
            // otherwise null is passed. Missing fields read as 0 resolution (before conversion),
            // resMode 0, 15 fps, 0 bitrate, 0 minimum bitrate and enableAdjustRes false.
            if(JSEncParams.containsKey("videoResolution") || JSEncParams.containsKey("videoBitrate")) {
                int videoResolution = JSEncParams.getIntValue("videoResolution");
                videoResolution = dataModel.hyVideoResolution(videoResolution);
                int mode = JSEncParams.containsKey("resMode") ? JSEncParams.getIntValue("resMode") : 0;
                mode = dataModel.hyVideoResolutionMode(mode);
                int videoFps = JSEncParams.containsKey("videoFps") ? JSEncParams.getIntValue("videoFps") : 15;
                int videoBitrate = JSEncParams.getIntValue("videoBitrate");
                int minVideoBitrate = JSEncParams.containsKey("minVideoBitrate") ? JSEncParams.getIntValue("minVideoBitrate") : 0;
                boolean enableAdjustRes = JSEncParams.getBooleanValue("enableAdjustRes");
                encParams = new TRTCCloudDef.TRTCVideoEncParam();
                encParams.videoResolution = videoResolution;
                encParams.videoResolutionMode = mode;
                encParams.videoFps = videoFps;
                encParams.videoBitrate = videoBitrate;
                encParams.minVideoBitrate = minVideoBitrate;
                encParams.enableAdjustRes = enableAdjustRes;
            }
        }
        // A present shareParams key yields a default-constructed TRTCScreenShareParams, and an
        // absent key passes null.
        if(json.containsKey("shareParams")){
            shareParams = new TRTCCloudDef.TRTCScreenShareParams();
            JSONObject JSShareParams = json.getJSONObject("shareParams");
        }
        // streamType defaults to 0 and is converted by dataModel.hyVideoStreamType before
        // startScreenCapture.
        int streamType = json.containsKey("streamType") ? json.getIntValue("streamType") : 0;
        streamType = dataModel.hyVideoStreamType(streamType);
        mMeeting.startScreenCapture(streamType, encParams, shareParams);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = true)
    public void stopScreenCapture(JSONObject json, UniJSCallback callback) {
        if(!isAuth) {  callbackParam(callback, "您未注册sdktoken平台应用, 请先开通"); return;}
        mMeeting.stopScreenCapture();
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void pauseScreenCapture(JSONObject json, UniJSCallback callback) {
        if(!isAuth) {  callbackParam(callback, "您未注册sdktoken平台应用, 请先开通"); return;}
        mMeeting.pauseScreenCapture();
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void resumeScreenCapture(JSONObject json, UniJSCallback callback) {
        if(!isAuth) {  callbackParam(callback, "您未注册sdktoken平台应用, 请先开通"); return;}
        mMeeting.resumeScreenCapture();
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void getLiveBroadcastingURL(JSONObject json, UniJSCallback callback) {
        // The SDK's URL is returned unchanged under url.
        String url = mMeeting.getLiveBroadcastingURL();
        JSONObject res = new JSONObject();
        res.put("status", true);
        res.put("url", url);
        callback.invoke(res);
    }

    @UniJSMethod(uiThread = false)
    public void setBeautyStyle(JSONObject json, UniJSCallback callback) {
        // The beauty methods all use the mBeautyManager obtained in init and are all guarded by
        // isAuth.
        if(!isAuth) {  callbackParam(callback, "您未注册sdktoken平台应用, 请先开通"); return;}
        if(!json.containsKey("mode")) { callbackParam(callback, "mode参数为必填"); return; }
        int mode = json.getIntValue("mode");
        // The mode is converted by dataModel.hyBeautyStyle. The level values in the next methods
        // are passed unchanged.
        int performMode = dataModel.hyBeautyStyle(mode);
        mBeautyManager.setBeautyStyle(performMode);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setBeautyLevel(JSONObject json, UniJSCallback callback) {
        if(!isAuth) {  callbackParam(callback, "您未注册sdktoken平台应用, 请先开通"); return;}
        if(!json.containsKey("level")) { callbackParam(callback, "level参数为必填"); return; }
        int level = json.getIntValue("level");
        mBeautyManager.setBeautyLevel(level);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setWhitenessLevel(JSONObject json, UniJSCallback callback) {
        if(!isAuth) {  callbackParam(callback, "您未注册sdktoken平台应用, 请先开通"); return;}
        if(!json.containsKey("level")) { callbackParam(callback, "level参数为必填"); return; }
        int level = json.getIntValue("level");
        mBeautyManager.setWhitenessLevel(level);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setRuddyLevel(JSONObject json, UniJSCallback callback) {
        if(!isAuth) {  callbackParam(callback, "您未注册sdktoken平台应用, 请先开通"); return;}
        if(!json.containsKey("level")) { callbackParam(callback, "level参数为必填"); return; }
        int level = json.getIntValue("level");
        mBeautyManager.setRuddyLevel(level);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void enableSharpnessEnhancement(JSONObject json, UniJSCallback callback) {
        if(!isAuth) {  callbackParam(callback, "您未注册sdktoken平台应用, 请先开通"); return;}
        boolean enable = json.containsKey("enable") ? json.getBooleanValue("enable") : false;
        mBeautyManager.enableSharpnessEnhancement(enable);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setFilter(JSONObject json, UniJSCallback callback) {
        if(!isAuth) {  callbackParam(callback, "您未注册sdktoken平台应用, 请先开通"); return;}
        // Without img, a null bitmap is passed. BitmapFactory.decodeFile also returns null for a
        // file it cannot decode, so an unreadable path passes null too.
        Bitmap bitmap = null;
        if(json.containsKey("img")) {
            String img = json.getString("img");
            bitmap = BitmapFactory.decodeFile(img);
        }
        mBeautyManager.setFilter(bitmap);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setFilterStrength(JSONObject json, UniJSCallback callback) {
        if(!isAuth) {  callbackParam(callback, "您未注册sdktoken平台应用, 请先开通"); return;}
        if(!json.containsKey("strength")) { callbackParam(callback, "strength参数为必填"); return; }
        // strength is read as a float and passed to the beauty manager unchanged.
        float strength = json.getFloatValue("strength");
        mBeautyManager.setFilterStrength(strength);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void sendRoomTextMsg(JSONObject json, UniJSCallback callback) {
        if(!json.containsKey("msg")) { callbackParam(callback, "msg参数为必填"); return; }
        // Inside onCallback, msg is the SDK's reply, which shadows the text being sent.
        String msg = json.getString("msg");
        mMeeting.sendRoomTextMsg(msg, new TRTCMeetingCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) { callbackSucc(callback); } else { callbackFail(callback, code, msg); }
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public void sendRoomCustomMsg(JSONObject json, UniJSCallback callback) {
        if(!json.containsKey("cmd") || !json.containsKey("msg")) { callbackParam(callback, "cmd和msg参数为必填"); return; }
        // cmd and msg are both required and are sent as strings.
        String cmd = json.getString("cmd");
        String msg = json.getString("msg");
        mMeeting.sendRoomCustomMsg(cmd, msg, new TRTCMeetingCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) { callbackSucc(callback); } else { callbackFail(callback, code, msg); }
            }
        });
    }



    // ------------------------------- 唤起悬浮窗 -------------------------------

    @UniJSMethod(uiThread = true)
    public void showFloatingWindow(JSONObject json, UniJSCallback callback) {
        if(!isAuth) {  callbackParam(callback, "您未注册sdktoken平台应用, 请先开通"); return;}
        if(!json.containsKey("rect")) { callbackParam(callback, "rect参数为必填"); return; }
        // rect sets the overlay's size and its offset from the top-left corner, in pixels after
        // dipToPix.
        JSONObject rectObject = json.getJSONObject("rect");
        int x = rectObject.getIntValue("x");
        x = dipToPix(x);
        int y = rectObject.getIntValue("y");
        y = dipToPix(y);
        int w = rectObject.getIntValue("w");
        w = dipToPix(w);
        int h = rectObject.getIntValue("h");
        h = dipToPix(h);

        // The flag is set before any views move, so their touch listeners stop consuming events
        // once they are in the overlay.
        isFloating = true;

        // The component context must be an Activity for this cast and for EasyWindow.
        Activity mContext = (Activity) getContext();
        // Each call inflates a fresh floating layout, and mFloatingContainer then points at its
        // container.
        floatingViewLayout = View.inflate(getContext(), R.layout.trtc_meeting_floating_window, null);
        mFloatingContainer = floatingViewLayout.findViewById(R.id.container);

        // Ids are appended to the existing list. A duplicate id is harmless, because its view is
        // detached from the floating container and re-added once.
        if(json.containsKey("remoteUserIdList")) {
            JSONArray array = json.getJSONArray("remoteUserIdList");
            for(int i =0; i < array.size(); i++) {
                String userId = array.getString(i);
                remoteUserIdList.add(userId);
            }
        }
        // Only ids with a registered view are moved. Unknown ids are skipped but stay in the list.
        if(!mRemoteViewList.isEmpty() && !remoteUserIdList.isEmpty()) {
            for(int i = 0; i< remoteUserIdList.size(); i++) {
               String userId = remoteUserIdList.get(i);
               View view = mRemoteViewList.get(userId);
               if(view != null) {
                   // A view can have only one parent, so it is detached from its current one
                   // (usually mContainer) first.
                   if(view.getParent() instanceof ViewGroup) { ((ViewGroup) view.getParent()).removeView(view); }
                   mFloatingContainer.addView(view);
               }
            }
        }

        // The local camera view, if one exists, always moves into the overlay, whatever ids were
        // passed.
        if(mLocalView != null) {
            if(mLocalView.getParent() instanceof ViewGroup) { ((ViewGroup) mLocalView.getParent()).removeView(mLocalView); }
            mFloatingContainer.addView(mLocalView);
        }

        // The window is w×h px, anchored top-left at offset (x, y) and draggable. A click on its
        // container fires onFloatingTap with an empty payload.
        EasyWindow.with(mContext)
                .setContentView(floatingViewLayout)
                .setWidth(w)
                .setHeight(h)
                .setGravity(Gravity.TOP | Gravity.LEFT)
                .setXOffset(x)
                .setYOffset(y)
                .setOnClickListener(R.id.container, new EasyWindow.OnClickListener<View>() {
                    @Override
                    public void onClick(EasyWindow<?> easyWindow, View view) {
                        HashMap<String, Object> params = new HashMap<>();
                        fireEvent("onFloatingTap", params);
                    }
                })
                .setDraggable()
                .show();
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = true)
    public void hideFloatingWindow(JSONObject json, UniJSCallback callback) {
        if(!isAuth) {  callbackParam(callback, "您未注册sdktoken平台应用, 请先开通"); return;}
        // Calling this when not floating is a no-op that still answers success.
        if(!isFloating) { callbackSucc(callback); return; }
        isFloating = false;
        if(mLocalView != null) {
            mFloatingContainer.removeView(mLocalView);
            // addView without params keeps the view's existing LayoutParams, so the rect margins
            // it had before floating apply again.
            mContainer.addView(mLocalView);
        }
        // Only views listed in remoteUserIdList are moved back. Remote views started while
        // floating were already in mContainer.
        if(!mRemoteViewList.isEmpty() && !remoteUserIdList.isEmpty()) {
            for(int i = 0; i < remoteUserIdList.size(); i++) {
                View view = mRemoteViewList.get(remoteUserIdList.get(i));
                mFloatingContainer.removeView(view);
                if (view != null) {
                    mContainer.addView(view);
                }
            }
        }
        // the views are back in the main container; the next call passes its own list
        remoteUserIdList.clear();
        // cancelAll closes the EasyWindow windows, and the floating layout reference is dropped
        // after that.
        EasyWindow.cancelAll();
        floatingViewLayout = null;
        callbackSucc(callback);
    }



    // ------------------------------- 系统设置 -------------------------------

    @UniJSMethod(uiThread = true)
    public void turnOnScreen(JSONObject json, UniJSCallback callback) {
        if(!isAuth) {  callbackParam(callback, "您未注册sdktoken平台应用, 请先开通"); return;}
        // FLAG_KEEP_SCREEN_ON affects only this Activity's window; turnOffScreen clears the same
        // flag.
        Activity context = (Activity) getContext();
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = true)
    public void turnOffScreen(JSONObject json, UniJSCallback callback) {
        if(!isAuth) {  callbackParam(callback, "您未注册sdktoken平台应用, 请先开通"); return;}
        Activity context = (Activity) getContext();
        context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void getBrightness(JSONObject json, UniJSCallback callback) {
        if(!isAuth) {  callbackParam(callback, "您未注册sdktoken平台应用, 请先开通"); return;}
        ContentResolver resolver = this.getContext().getContentResolver();
        float progress = 0f;
        try
        {
            // The system brightness setting is scaled to 0..1 by dividing by 255; for example, 128
            // gives about 0.502.
            progress =Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS)/255f;
            if(progress == -1f){
                progress = 1f;
            }
        }catch(Settings.SettingNotFoundException e){
            // A missing brightness setting answers 911 with the exception's message.
            callbackFail(callback, e.getLocalizedMessage());
            return ;
        }
        JSONObject res = new JSONObject();
        res.put("status", true);
        res.put("value", progress);
        callback.invoke(res);
    }

    @UniJSMethod(uiThread = true)
    public void setBrightness(JSONObject json, UniJSCallback callback) {
        if(!isAuth) {  callbackParam(callback, "您未注册sdktoken平台应用, 请先开通"); return;}
        if(!json.containsKey("value")) { callbackParam(callback, "value参数为必填"); return; }
        // Only this window's brightness changes, not the system setting. Values are clamped: 1.5
        // becomes 1, 0.5 stays 0.5, and 0 or below becomes 0.01.
        float value = json.getFloatValue("value");
        Activity context = (Activity) getContext();
        Window window = context.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.screenBrightness = value * 1F;
        if(layoutParams.screenBrightness > 1F){
            layoutParams.screenBrightness = 1F;
        } else if(layoutParams.screenBrightness <= 0.01F){
            layoutParams.screenBrightness = 0.01F;
        }
        window.setAttributes(layoutParams);
        callbackSucc(callback);
    }



    // ------------------------------- 工具方法 -------------------------------

    private void checkPermission() {
        // Runtime permission checks run only on API 23 and later.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();
            // Each missing permission is collected so all of them go out in a single request with
            // request code 0x1000. The result is not handled in this class.
            if (ActivityCompat.checkSelfPermission(this.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(this.getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            if (ActivityCompat.checkSelfPermission(this.getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if (ActivityCompat.checkSelfPermission(this.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (!permissions.isEmpty()) {
                ActivityCompat.requestPermissions((Activity) this.getContext(), permissions.toArray(new String[0]), 0x1000);
            }
        }
    }

    /**
     * The density is densityDpi divided by 160, then the value is truncated to an int. At 480 dpi,
     * 10 dp becomes 30 px; at 420 dpi, 15 × 2.625 = 39.375 becomes 39.
     */
    public int dipToPix(int dip) {
        DisplayMetrics dm = new DisplayMetrics();

        WindowManager manager = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);

        manager.getDefaultDisplay().getMetrics(dm);

        float density = (float) dm.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
        return (int) (dip * density);
    }

    /**
     * This is the error shape for argument problems: {code, msg} with no status key. The
     * one-argument overload below uses code 110.
     */
    private void callbackParam(UniJSCallback callback, int code, String msg) {
        JSONObject res = new JSONObject();
        res.put("code", code);
        res.put("msg", msg);
        callback.invoke(res);
    }

    private void callbackParam(UniJSCallback callback, String msg) {
        callbackParam(callback, 110, msg);
    }

    /**
     * This is the success shape; every success path in this class passes true through the overload
     * below.
     */
    private void callbackSucc(UniJSCallback callback, boolean status) {
        JSONObject res = new JSONObject();
        res.put("status", status);
        callback.invoke(res);
    }

    private void callbackSucc(UniJSCallback callback) {
        callbackSucc(callback, true);
    }

    /**
     * This is the failure shape, {code, msg}. SDK failures pass their own code, and the overload
     * below uses 911 for local failures.
     */
    private void callbackFail(UniJSCallback callback, int code, String msg) {
        JSONObject res = new JSONObject();
        res.put("code", code);
        res.put("msg", msg);
        callback.invoke(res);
    }

    private void callbackFail(UniJSCallback callback, String msg) {
        callbackFail(callback, 911, msg);
    }
}
