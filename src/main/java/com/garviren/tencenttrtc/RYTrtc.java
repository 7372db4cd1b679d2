/*
 * Exposes the TRTC SDK to uni-app JavaScript as a native view component. Each @UniJSMethod reads a
 * JSON options object and rejects missing required keys with a code 110 reply. It maps
 * plugin-level enum values to SDK constants through RYTrtcDataModel, calls either the main
 * TRTCCloud or a sub-cloud picked by subCloudId, and answers through the callbackParam,
 * callbackSucc and callbackFail helpers at the end. init must run before nearly everything else:
 * it builds the maps, binds the shared TRTCCloud and its device, beauty and audio-effect managers,
 * and sets isAuth, which many methods check before doing anything. Video views are
 * TXCloudVideoView instances added to the inflated container and tracked by user id and sub-cloud
 * id, so they can be repositioned, moved into a system overlay by showFloatingWindow and removed
 * later. Listener objects and keep-alive callbacks live in fields so SDK events keep reaching
 * JavaScript after the registering call returns.
 */
package com.garviren.tencenttrtc;
import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.os.Binder;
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
import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 腾讯云TRTC组件插件
 */
public class RYTrtc extends UniComponent {
    /**
     * 数据模型
     */
    private RYTrtcDataModel dataModel;

    /**
     * 腾讯云TRTC SDK
     */
    private TRTCCloud mTRTCCloud;

    /**
     * 设备管理器
     */
    private TXDeviceManager mDeviceManager;

    /**
     * 美颜管理器
     */
    private TXBeautyManager mBeautyManager;

    /**
     * 音效管理器
     */
    private TXAudioEffectManager mAudioEffectManager;

    /**
     * 自己的video View
     */
    private TXCloudVideoView mLocalView;

    /**
     * 远程用户的video View List
     */
    private Map<String, TXCloudVideoView> mRemoteViewList;

    /**
     * 远程用户的UserId列表
     */
    private ArrayList<String> remoteUserIdList;

    /**
     * TrtcView的容器
     */
    private RelativeLayout mContainer;

    /**
     * 子房间的local view
     */
    private HashMap<String, TXCloudVideoView> mSubCloudLocalViewList;

    /**
     * 子房间的remote view
     */
    private HashMap<String, HashMap<String, TXCloudVideoView>> mSubCloudRemoteViewList;

    /**
     * 子房间TRTCCloud容器
     */
    private HashMap<String, TRTCCloud> mSubCloudList;

    /**
     * 是否开通服务端鉴权
     */
    private boolean isAuth = false;

    /**
     * 主房间TRTCListener
     */
    private RYTrtcListener mTrtcListener;

    /**
     * 主房间TRTCListener的map容器
     */
    private HashMap<String, RYTrtcListener> mTrtcListenerList;

    /**
     * 子房间TRTCListener的map容器
     */
    private HashMap<String, HashMap<String, RYTrtcListener>> mSubTrtcListenerList;

    /**
     * 主房间TRTCListener的回调函数
     */
    private UniJSCallback mTrtcListenCallback;

    /**
     * log日志回调函数
     */
    private UniJSCallback mLogListenCallback;

    /**
     * log日志Listener
     */
    private TRTCCloudListener.TRTCLogListener mLogListener;

    /**
     * 混音背景音乐播放Listener
     */
    private TXAudioEffectManager.TXMusicPlayObserver mPlayMusicListener;

    /**
     * 音乐播放监听回调函数
     */
    private UniJSCallback mPlayMusicListenCallback;

    /**
     * 混音背景音乐预加载Listener
     */
    private TXAudioEffectManager.TXMusicPreloadObserver mPreloadMusicListener;

    /**
     * 音乐预加载监听回调函数
     */
    private UniJSCallback mPreloadMusicListenCallback;

    /**
     * 悬浮窗的布局参数
     */
    private WindowManager.LayoutParams mWindowLayoutParams;

    /**
     * Obtained in showFloatingWindow from the application context and used to add, move and remove
     * the overlay. It stays null until the first showFloatingWindow call, which is why the drag
     * and animation code checks it for null.
     */
    private WindowManager mWindowManager;

    /**
     * 悬浮窗是否开启
     */
    private boolean isFloating;

    /**
     * 主界面的布局
     */
    private View mMainViewLayout;

    /**
     * 悬浮窗的布局
     */
    private View floatingViewLayout;

    /**
     * 悬浮窗的初始X轴坐标
     */
    private int mTouchStartX;
    /**
     * 悬浮窗的初始Y轴坐标
     */
    private int mTouchStartY;

    /**
     * Width in pixels of the floating window, copied from the converted rect width. On release the
     * right-edge docking position is computed as the screen width minus this value.
     */
    private int mWidth;

    /**
     * 悬浮窗停靠X轴坐标
     */
    private int mStopX;

    /**
     * 悬浮窗停靠Y轴坐标
     */
    private int mStopY;

    /**
     * Placeholder image put into the floating window when neither a local preview nor any remote
     * view exists to move there; hideFloatingWindow drops the reference.
     */
    private ImageView imageView;

    /**
     * Display width in pixels, read when the overlay is shown. On release the last touch x is
     * compared against half of it to choose the edge to dock to.
     */
    private int mScreenWidth;

    /**
     * Raw x of the latest ACTION_MOVE sample. It also decides the docking side on release, so the
     * side follows the last move rather than the release point.
     */
    private int mTouchCurrentX;

    /**
     * Raw y of the latest ACTION_MOVE sample; each move adds the difference from the previous
     * sample to the window's y offset.
     */
    private int mTouchCurrentY;

    /**
     * Set on ACTION_UP when the finger travelled at least 5 px. Returning true from the touch
     * listener then consumes the release, so the click listener does not also fire onFloatingTap
     * after a drag.
     */
    private boolean mIsMove;

    /**
     * Raw x where the finger went down, kept unchanged during the drag so the release can measure
     * the total distance moved.
     */
    private int mStartX;

    /**
     * Raw y where the finger went down; used together with mStartX for the 5 px drag-versus-tap
     * test on release.
     */
    private int mStartY;

    /**
     * document 路径
     */
    private String docPath;

    /**
     * 悬浮窗口显示容器
     */
    private RelativeLayout mFloatingContainer;

    /**
     * 是否正在进行屏幕采集
     */
    private boolean isScreenCapture = false;

    /**
     * 判断是否启用回调
     */
    private boolean isOnUserVoiceVolume = false;
    /**
     * Like the flag above, this flag is shared by addTrtcListener, setTrtcListener and
     * addSubTrtcListener. Each call overwrites only the keys it receives, so a call that omits a
     * key inherits the value left by the previous call.
     */
    private boolean isOnNetworkQuality = false;
    /**
     * Copied into each new RYTrtcListener as a primitive when the listener is built, so changing
     * the field later does not reach listeners that are already registered.
     */
    private boolean isOnStatistics = false;

    /**
     * Called by the uni-app framework when the component is created. It only forwards to
     * UniComponent; no TRTC state exists until init runs.
     */
    public RYTrtc(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    /**
     * Builds the native host view by inflating R.layout.trtc. It keeps the root for the component
     * and its container for the video views.
     */
    @Override
    protected View initComponentHostView(Context context) {
        mMainViewLayout = View.inflate(getContext(), R.layout.trtc, null);
        // Every preview and remote view is added to this RelativeLayout with top and left margins,
        // and hideFloatingWindow moves views back into it.
        mContainer = mMainViewLayout.findViewById(R.id.container);
        return mMainViewLayout;
    }

    /**
     * Stops an active screen capture when the host activity is destroyed.
     */
    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // isScreenCapture is one flag for all clouds and does not record which cloud started the
        // capture.
        if (isScreenCapture) {
            // When sub-clouds exist, the capture is stopped on every one of them and the main
            // cloud is skipped; with no sub-clouds only the main cloud is stopped.
            if (mSubCloudList.size() > 0) {
                for (TRTCCloud cloud : mSubCloudList.values()) {
                    cloud.stopScreenCapture();
                }
            } else {
                mTRTCCloud.stopScreenCapture();
            }
        }
    }

    /**
     * TRTC初始化参数设定
     * @param object
     *   isServerAuth: 是否开通服务端鉴权
     *   sdkAppId: 腾讯云实时音视频应用的sdkAppId，鉴权模式下有效
     *   docPath: 必传，获取文件路径, plus.io.convertLocalFileSystemURL('_doc')的系统路径
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void init(JSONObject object, UniJSCallback callback) {
        // checkPermission only starts the system permission request. init neither waits for the
        // user's answer nor reads the returned boolean, so it carries on either way.
        checkPermission();
        boolean isServerAuth = false;
        // getBooleanValue is read only when the key exists, so a missing isServerAuth leaves
        // server auth off.
        if (object.containsKey("isServerAuth")) {
            isServerAuth = object.getBooleanValue("isServerAuth");
        }
        // Server auth is attempted only when isServerAuth is true and sdkAppId is present; in
        // every other case isAuth ends up false. The many methods that check isAuth refuse with
        // the "未注册" message while it is false.
        if (isServerAuth && object.containsKey("sdkAppId")) {
            String packagedName = getContext().getPackageName();
            int sdkAppId = object.getIntValue("sdkAppId");
            JSONObject params = new JSONObject();
            params.put("sdkAppId", sdkAppId);
            params.put("packageName", packagedName);
            params.put("module", "trtc");
            // The request body carries sdkAppId, the app's package name and module "trtc"; the
            // boolean that RYTrtcUtils.checkAuth returns becomes isAuth.
            isAuth = RYTrtcUtils.getInstance().checkAuth("/app/trtc/auth", params);
        } else {
            isAuth = false;
        }
        // The maps are recreated on every init, which drops views, sub-clouds and listeners
        // recorded by an earlier init. They are built before the docPath check, so even an init
        // that fails on docPath leaves the maps and mTRTCCloud set.
        mRemoteViewList = new HashMap<>();
        remoteUserIdList = new ArrayList<>();
        mSubCloudLocalViewList = new HashMap<>();
        mSubCloudRemoteViewList = new HashMap<>();
        dataModel = RYTrtcDataModel.getInstance();
        mSubCloudList = new HashMap<>();
        mTrtcListenerList = new HashMap<>();
        mSubTrtcListenerList = new HashMap<>();
        // sharedInstance hands out the SDK's shared instance; destroy releases it again with
        // destroySharedInstance.
        mTRTCCloud = TRTCCloud.sharedInstance(getContext());//引入本地TRTC SDK
        // The three managers come from the main cloud. Methods that use them take no subCloudId,
        // so camera, beauty and audio-effect calls always act on the main cloud.
        mDeviceManager = mTRTCCloud.getDeviceManager();
        mBeautyManager = mTRTCCloud.getBeautyManager();
        mAudioEffectManager = mTRTCCloud.getAudioEffectManager();

        // docPath is the only required init key. It is checked after the SDK is bound, so a
        // missing value answers with code 911 but mTRTCCloud is already set.
        if (!object.containsKey("docPath")) {
            callbackFail(callback, "docPath参数为必填项, 必须为plus.io.convertLocalFileSystemURL('_doc')的系统路径");
            return;
        }
        // Resets the floating flag so that the touch listeners of newly created video views
        // consume touches again.
        isFloating = false;
        // startAudioRecording and startLocalRecording join this path with the relative file path
        // supplied by JavaScript.
        docPath = object.getString("docPath");
        RYTrtcDataModel.getInstance().setPath(docPath);
        // A success reply only means init completed; the isAuth result is not part of the reply.
        callbackSucc(callback);
    }

    /**
     * 新增主房间监听回调函数
     * @param object
     *   isOnUserVoiceVolume: 是否设置房间内用户说话音量监听，默认false
     *   isOnNetworkQuality: 是否设置房间内用户当前网络状况监听，默认false
     *   isOnStatistics: 是否设置质量统计数据监听，默认false
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void addTrtcListener(JSONObject object, UniJSCallback callback) {
        // Registers an extra main-cloud listener under a fresh UUID, which is returned as
        // listenerId. The same callback receives this status reply and stays alive through
        // invokeAndKeepAlive for the RYTrtcListener that holds it.
        String listenerId = UUID.randomUUID().toString();
        // These three lines write the shared flag fields, not locals; see the note on the flags
        // above.
        if (object.containsKey("isOnUserVoiceVolume")) isOnUserVoiceVolume = object.getBooleanValue("isOnUserVoiceVolume");
        if (object.containsKey("isOnNetworkQuality")) isOnNetworkQuality = object.getBooleanValue("isOnNetworkQuality");
        if (object.containsKey("isOnStatistics")) isOnStatistics = object.getBooleanValue("isOnStatistics");
        // A new RYTrtcListener is made for each call, so several listeners can coexist on the main
        // cloud, each with its own callback and flags.
        RYTrtcListener listener = new RYTrtcListener();
        listener.setCallback(callback);
        listener.setIsOnUserVoiceVolume(isOnUserVoiceVolume);
        listener.setIsOnNetworkQuality(isOnNetworkQuality);
        listener.setIsOnStatistics(isOnStatistics);
        TRTCCloudListener tencentListener = listener.getListener();
        // The SDK-facing listener object is taken from the wrapper. The same object must be passed
        // to removeListener later, which is why the wrapper is stored below.
        mTRTCCloud.addListener(tencentListener);
        // Stored by id so removeTrtcListener can find the exact SDK listener again. An id that was
        // never issued is ignored there.
        mTrtcListenerList.put(listenerId, listener);
        JSONObject result = new JSONObject();
        result.put("status", true);
        result.put("listenerId", listenerId);
        // invokeAndKeepAlive rather than invoke, so the framework keeps the JS callback for later
        // event deliveries.
        callback.invokeAndKeepAlive(result);
    }

    /**
     * 设置事件回调
     * @param object
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void setTrtcListener(JSONObject object, UniJSCallback callback) {
        // Single-slot variant of addTrtcListener: the wrapper lives in mTrtcListener and its
        // callback in mTrtcListenCallback, and no id is handed out. removeTrtcListener without
        // listenerId undoes it.
        mTrtcListenCallback = callback;
        if (object.containsKey("isOnUserVoiceVolume")) isOnUserVoiceVolume = object.getBooleanValue("isOnUserVoiceVolume");
        if (object.containsKey("isOnNetworkQuality")) isOnNetworkQuality = object.getBooleanValue("isOnNetworkQuality");
        if (object.containsKey("isOnStatistics")) isOnStatistics = object.getBooleanValue("isOnStatistics");
        // A new wrapper replaces the field on every call.
        mTrtcListener = new RYTrtcListener();
        mTrtcListener.setCallback(mTrtcListenCallback);
        mTrtcListener.setIsOnUserVoiceVolume(isOnUserVoiceVolume);
        mTrtcListener.setIsOnNetworkQuality(isOnNetworkQuality);
        mTrtcListener.setIsOnStatistics(isOnStatistics);
        TRTCCloudListener listener = mTrtcListener.getListener();
        // The listener is added to the main cloud only; sub-clouds use addSubTrtcListener.
        mTRTCCloud.addListener(listener);
        JSONObject result = new JSONObject();
        result.put("status", true);
        // The keep-alive invocation keeps the callback usable for events delivered through the
        // wrapper.
        mTrtcListenCallback.invokeAndKeepAlive(result);
    }

    /**
     * 移除事件监听
     * @param object
     *  listenerId: 可空，有该参数表示移除该id对应的listener，否则移除setTrtcListener设置的listener
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void removeTrtcListener(JSONObject object, UniJSCallback callback) {
        // Two modes. With listenerId it removes that entry made by addTrtcListener; without it, it
        // removes the single listener installed by setTrtcListener.
        if (object.containsKey("listenerId")) {
            String listenerId = object.getString("listenerId");
            // An unknown or already removed id falls through silently, and the method still
            // replies success.
            if (mTrtcListenerList.containsKey(listenerId)) {
                TRTCCloudListener listener = mTrtcListenerList.get(listenerId).getListener();
                mTRTCCloud.removeListener(listener);
                mTrtcListenerList.remove(listenerId);
            }
        } else {
            // Clearing the stored callback only drops this class's reference; the wrapper created
            // in setTrtcListener still holds its own.
            if (mTrtcListenCallback != null) {
                mTrtcListenCallback = null;
            }
            // setTrtcListener must have run first, because mTrtcListener is dereferenced without a
            // check and is set to null after removal.
            TRTCCloudListener listener = mTrtcListener.getListener();
            mTRTCCloud.removeListener(listener);
            mTrtcListener = null;
        }
        // Both modes reply success whether or not anything was removed.
        callbackSucc(callback);
    }

    /**
     * 新增子房间监听回调函数
     * @param object
     * subCloudId: 子房间id，必传
     * isOnUserVoiceVolume: 是否设置房间内用户说话音量监听，默认false
     * isOnNetworkQuality: 是否设置房间内用户当前网络状况监听，默认false
     * isOnStatistics: 是否设置质量统计数据监听，默认false
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void addSubTrtcListener(JSONObject object, UniJSCallback callback) {
        // Same as addTrtcListener, but the listener is attached to a sub-cloud. Entries are stored
        // in a nested map keyed first by subCloudId, so removeSDKListener needs both ids.
        if (!object.containsKey("subCloudId")) {
            callbackParam(callback, "subCloudId参数为必填");
            return;
        }
        String subCloudId = object.getString("subCloudId");
        // The id must come from createSubCloud and must not be destroyed yet. The lookup result is
        // used without a check, so an unknown id throws at addListener below.
        TRTCCloud cloud = mSubCloudList.get(subCloudId);
        String listenerId = UUID.randomUUID().toString();
        // These also write the shared flag fields, so sub-cloud and main-cloud listener calls
        // influence each other's defaults.
        if (object.containsKey("isOnUserVoiceVolume")) isOnUserVoiceVolume = object.getBooleanValue("isOnUserVoiceVolume");
        if (object.containsKey("isOnNetworkQuality")) isOnNetworkQuality = object.getBooleanValue("isOnNetworkQuality");
        if (object.containsKey("isOnStatistics")) isOnStatistics = object.getBooleanValue("isOnStatistics");
        RYTrtcListener listener = new RYTrtcListener();
        listener.setCallback(callback);
        listener.setIsOnUserVoiceVolume(isOnUserVoiceVolume);
        listener.setIsOnNetworkQuality(isOnNetworkQuality);
        listener.setIsOnStatistics(isOnStatistics);
        // The SDK listener is attached before the wrapper is recorded.
        cloud.addListener(listener.getListener());
        HashMap<String, RYTrtcListener> map = mSubTrtcListenerList.get(subCloudId);
        // The first listener for a sub-cloud creates its inner map; later listeners reuse the
        // existing one.
        if (map == null) {
            map = new HashMap<String, RYTrtcListener>();
        }
        map.put(listenerId, listener);
        // The put is what stores a newly created inner map; for an existing map it stores the same
        // object again.
        mSubTrtcListenerList.put(subCloudId, map);
        JSONObject result = new JSONObject();
        result.put("status", true);
        result.put("listenerId", listenerId);
        // Returns the generated id, which the caller must keep to remove this listener later.
        callback.invokeAndKeepAlive(result);
    }

    /**
     * 移除子房间的事件监听
     * @param object
     *  subCloudId: 子房间id，必传
     *  listenerId: 子房间的回调函数对应的id，必传
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void removeSDKListener(JSONObject object, UniJSCallback callback) {
        // Both ids are required. The sub-cloud and its inner listener map must exist, that is, at
        // least one addSubTrtcListener must have run for this subCloudId.
        if (object.containsKey("subCloudId") && object.containsKey("listenerId")) {
            String subCloudId = object.getString("subCloudId");
            TRTCCloud cloud = mSubCloudList.get(subCloudId);
            String listenerId = object.getString("listenerId");
            // A subCloudId with no recorded listeners gives a null map, and the containsKey call
            // below then throws.
            HashMap<String, RYTrtcListener> map = mSubTrtcListenerList.get(subCloudId);
            // An unknown listenerId is skipped and the call still replies success.
            if (map.containsKey(listenerId)) {
                cloud.removeListener(map.get(listenerId).getListener());
                map.remove(listenerId);
                mSubTrtcListenerList.put(subCloudId, map);
            }
            // Success is reported whether or not the listener was found.
            callbackSucc(callback);
        } else {
            // Missing either id answers with code 110 and removes nothing.
            callbackParam(callback, "subCloudId和listenerId参数为必填");
        }
    }

    /**
     * 销毁Trtc实例函数
     * @param object
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void destroy(JSONObject object, UniJSCallback callback) {
        // Runs on the UI thread. It releases the shared cloud and drops the main references;
        // afterwards any method that touches mTRTCCloud, the managers, dataModel or the nulled
        // maps needs another init.
        mRemoteViewList = null;
        isScreenCapture = false;
        isAuth = false;
        dataModel = null;
        mDeviceManager = null;
        mBeautyManager = null;
        mAudioEffectManager = null;
        // The SDK instance is released before the field is cleared; a later init calls
        // sharedInstance again.
        TRTCCloud.destroySharedInstance();
        // Later calls that route to the main cloud throw a NullPointerException until init runs
        // again.
        mTRTCCloud = null;
        mTrtcListenerList = null;
        mSubCloudList = null;
        mSubTrtcListenerList = null;
        // Fields not listed here, such as views in mContainer, the local view maps and the
        // listener fields, keep their values.
        callbackSucc(callback);
    }

    /**
     * 进入房间
     * @param object
     * scene: 必填，应用场景，具体参考TRTC的appScene
     * subCloudId: 可空，有该参数表示子房间的TrtcCloud，否则为主房间的TrtcCloud
     * params:
     *  sdkAppId: 必填，应用信息，从腾讯云实时音视频控制台中获取
     *  userId: 必填，应用信息，从腾讯云实时音视频控制台中获取
     *  userSig: 必填(不开通服务端鉴权时不能为空), 应用信息，从腾讯云实时音视频控制台中获取
     *  roomId: 房间信息
     *  strRoomId: 房间信息，需开通服务端鉴权
     *  role: 非必填，角色(主播/观众)
     *  streamId: 非必填，绑定腾讯云直播 CDN 的推流地址
     *  userDefineRecordId: 非必填，用户自定义的云录制id
     *  bussInfo: 绑定业务数据字段
     *  privateMapKey: 非必填， 指定权限控制所需的权限票据
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void enterRoom(JSONObject object, UniJSCallback callback) {
        // Builds TRTCParams from params and enters the main cloud or a sub-cloud. The success
        // reply only means the request was issued; the room result arrives later through the
        // registered listeners.
        if (!object.containsKey("scene") || !object.containsKey("params")) {
            callbackParam(callback, "scene和params参数为必填");
            return;
        }
        JSONObject jsonObject = object.getJSONObject("params");
        // getIntValue returns 0 for a missing key, so a missing sdkAppId or roomId is not rejected
        // here and 0 is sent to the SDK.
        int sdkAppId = jsonObject.getIntValue("sdkAppId");
        String userId = jsonObject.getString("userId");
        // roomId may stay 0 when the room is named by strRoomId instead.
        int roomId = jsonObject.getIntValue("roomId");
        // userSig is resolved in this order: an explicit params.userSig, otherwise a signature
        // fetched from the server when isAuth is true, otherwise the call fails with code 110.
        String userSig = "";
        // When userSig is present it is used as given and no server request is made, even if
        // isAuth is true.
        if (jsonObject.containsKey("userSig")) {
            userSig = jsonObject.getString("userSig");
        } else {
            // Without server auth there is no way to get a signature, so the request is refused
            // before any SDK call.
            if (isAuth) {
                String urlPath = "/app/trtc/getusersig";
                // authPath replaces the default server path for the signature request; userId is
                // the only other argument.
                if (jsonObject.containsKey("authPath")) {
                    urlPath = jsonObject.getString("authPath");
                }
                // getUserSig is called synchronously in this non-UI method, and its return value
                // becomes the userSig unchanged.
                userSig = RYTrtcUtils.getInstance().getUserSig(urlPath, userId);
            } else {
                callbackParam(callback, "params中的userSig参数为必填");
                return;
            }
        }
        // The required fields are filled first; the optional fields below are set only when their
        // keys are present, so the SDK's own defaults apply otherwise.
        TRTCCloudDef.TRTCParams param = new TRTCCloudDef.TRTCParams();
        param.sdkAppId = sdkAppId;
        param.userId = userId;
        param.roomId = roomId;
        param.userSig = userSig;
        // streamId is passed as given and is not tied to the startPublishing stream.
        if (jsonObject.containsKey("streamId")) {
            param.streamId = jsonObject.getString("streamId");
        }
        // A string room id needs server auth. Without it the whole call fails, even when a valid
        // numeric roomId was also given.
        if (jsonObject.containsKey("strRoomId")) {
            if (isAuth) {
                param.strRoomId = jsonObject.getString("strRoomId");
            } else {
                callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
                return;
            }
        }
        // The plugin role value is translated by the data model before it is assigned. Unlike
        // switchRole, the result is not checked for -911 here.
        if (jsonObject.containsKey("role")) {
            int role = jsonObject.getIntValue("role");
            // Read only when present, so a missing role leaves TRTCParams at its default role.
            role = dataModel.hyRoleType(role);
            param.role = role;
        }

        if (jsonObject.containsKey("userDefineRecordId")) {
            param.userDefineRecordId = jsonObject.getString("userDefineRecordId");
        }

        if (jsonObject.containsKey("privateMapKey")) {
            param.privateMapKey = jsonObject.getString("privateMapKey");
        }

        if (jsonObject.containsKey("bussInfo")) {
            param.businessInfo = jsonObject.getString("bussInfo");
        }

        // The scene is checked last, after all params are built. hyAppScence returns -911 for a
        // value it cannot map.
        int scene = object.getIntValue("scene");
        scene = dataModel.hyAppScence(scene);
        // An unmapped scene rejects the call before either cloud is touched.
        if (scene == -911) {
            callbackParam(callback, "scene参数值非法");
            return;
        }
        // Routing used by most methods below: with subCloudId the call goes to the sub-cloud
        // created by createSubCloud, otherwise to the main cloud.
        if (object.containsKey("subCloudId")) {
            String subCloudId = object.getString("subCloudId");
            // An id that was never created, or was already destroyed or cleared, yields null and
            // enterRoom then throws a NullPointerException.
            TRTCCloud trtcCloud = mSubCloudList.get(subCloudId);
            trtcCloud.enterRoom(param, scene);
        } else {
            mTRTCCloud.enterRoom(param, scene);
        }
        // Replies success even though the room entry result is only known later from the SDK
        // listener.
        callbackSucc(callback);
    }

    /**
     * 退出房间
     * @param object
     *  subCloudId: 非空，表示在子房间中退出房间
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void exitRoom(JSONObject object, UniJSCallback callback) {
        // With subCloudId only that sub-cloud leaves its room; the main cloud stays in its room,
        // and the reverse holds without the id.
        if (object.containsKey("subCloudId")) {
            String subCloudId = object.getString("subCloudId");
            TRTCCloud cloud = mSubCloudList.get(subCloudId);
            cloud.exitRoom();
        } else {
            // The main cloud leaves its room, but its views and listeners are kept;
            // stopLocalPreview and stopAllRemoteView remove the views.
            mTRTCCloud.exitRoom();
        }
        callbackSucc(callback);
    }

    /**
     * 	切换角色
     * @param object
     *  role: 必需， 必须是有效的角色（主播、观众）
     *  subCloudId: 可空
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void switchRole(JSONObject object, UniJSCallback callback) {
        // role is required and must map to a valid SDK role.
        if (!object.containsKey("role")) {
            callbackParam(callback, "role参数为必填");
            return;
        }
        int roleType = object.getIntValue("role");
        // hyRoleType returns -911 for an unmapped role value, which is rejected below.
        roleType = dataModel.hyRoleType(roleType);
        // Rejected before any cloud call, so an invalid role leaves the current role unchanged.
        if (roleType == -911) {
            callbackParam(callback, "role取值非法");
            return;
        }
        // Same subCloudId routing as enterRoom; the sub-cloud must still exist.
        if (object.containsKey("subCloudId")) {
            String subCloudId = object.getString("subCloudId");
            TRTCCloud cloud = mSubCloudList.get(subCloudId);
            cloud.switchRole(roleType);
        } else {
            mTRTCCloud.switchRole(roleType);
        }
        callbackSucc(callback);
    }

    /**
     * 带票据切换角色
     * @param object
     *  role: 必需，必须是有效的角色（主播、观众）
     *  privateMapKey: 必需, 角色切换时的权限票据
     *  subCloudId: 可空，有该参数表示子房间的TrtcCloud，否则为主房间的TrtcCloud
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void switchRoleWithPrivateMapKey(JSONObject object, UniJSCallback callback) {
        // Like switchRole, but also passes a permission ticket; both keys are required and the
        // role is checked for -911.
        if (!object.containsKey("role") || !object.containsKey("privateMapKey")) {
            callbackParam(callback, "role和privateMapKey参数为必填");
            return;
        }
        int roleType = object.getIntValue("role");
        roleType = dataModel.hyRoleType(roleType);
        if (roleType == -911) {
            callbackParam(callback, "role取值非法");
            return;
        }
        // privateMapKey is passed to the SDK as given, with no check for an empty value.
        String privateMapKey = object.getString("privateMapKey");
        // Same subCloudId routing; the two-argument switchRole overload carries the ticket.
        if (object.containsKey("subCloudId")) {
            String subCloudId = object.getString("subCloudId");
            TRTCCloud cloud = mSubCloudList.get(subCloudId);
            cloud.switchRole(roleType, privateMapKey);
        } else {
            mTRTCCloud.switchRole(roleType, privateMapKey);
        }
        callbackSucc(callback);
    }

    /**
     * 切换房间
     * @param object
     *  roomId: roomId/strRoomId 不能同时为空
     *  strRoomId: roomId/strRoomId 不能同时为空，需开通服务端鉴权
     *  userSig: 非必填
     *  privateMapKey: 非必填， 指定权限控制所需的权限票据
     *  subCloudId: 可空，有该参数表示子房间的TrtcCloud，否则为主房间的TrtcCloud
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void switchRoom(JSONObject object, UniJSCallback callback) {
        // At least one of roomId and strRoomId must be present; the message names only roomId but
        // the check accepts either key.
        if (!object.containsKey("roomId") && !object.containsKey("strRoomId")) {
            callbackParam(callback, "roomId不能同时为空");
            return;
        }
        // When only strRoomId is given, getIntValue yields 0, so config.roomId is 0 in that case.
        int roomId = object.getIntValue("roomId");
        TRTCCloudDef.TRTCSwitchRoomConfig config = new TRTCCloudDef.TRTCSwitchRoomConfig();
        config.roomId = roomId;
        // As in enterRoom, a string room id requires isAuth and otherwise fails the whole call.
        if (object.containsKey("strRoomId")) {
            if (isAuth) {
                String strRoomID = object.getString("strRoomId");
                config.strRoomId = strRoomID;
            } else {
                callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
                return;
            }
        }
        // userSig and privateMapKey are optional here; when absent the config keeps its own
        // defaults.
        if (object.containsKey("userSig")) {
            config.userSig = object.getString("userSig");
        }
        if (object.containsKey("privateMapKey")) {
            config.privateMapKey = object.getString("privateMapKey");
        }
        // Same subCloudId routing; the sub-cloud must exist.
        if (object.containsKey("subCloudId") ) {
            String subCloudId = object.getString("subCloudId");
            TRTCCloud cloud = mSubCloudList.get(subCloudId);
            cloud.switchRoom(config);
        } else {
            mTRTCCloud.switchRoom(config);
        }
        callbackSucc(callback);
    }

    /**
     * 跨房通话，连接另一个房间中的用户
     * @param object
     *  userId: 必填，另一个房间中的用户ID
     *  roomId: roomId/strRoomId 不能同时为空
     *  strRoomId: roomId/strRoomId 不能同时为空
     *  subCloudId: 可空，有该参数表示子房间的TrtcCloud，否则为主房间的TrtcCloud
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void connectOtherRoom(JSONObject object, UniJSCallback callback) {
        // userId is required, plus at least one of roomId and strRoomId.
        if (!object.containsKey("userId")) {
            callbackParam(callback, "userId参数为必填");
            return;
        }
        if (!object.containsKey("roomId") && !object.containsKey("strRoomId")) {
            callbackParam(callback, "roomId或strRoomId参数为必填");
            return;
        }
        // The SDK takes a JSON text here. For example {userId:"u2", roomId:1234} becomes a JSON
        // text carrying userId "u2" and roomId 1234; strRoomId is added only when given.
        JSONObject param = new JSONObject();
        param.put("userId", object.getString("userId"));
        if (object.containsKey("roomId")) {
            param.put("roomId", object.getIntValue("roomId"));
        }
        if (object.containsKey("strRoomId")) {
            param.put("strRoomId", object.getString("strRoomId"));
        }
        if (object.containsKey("subCloudId")) {
            String subCloudId = object.getString("subCloudId");
            TRTCCloud cloud = mSubCloudList.get(subCloudId);
            // param.toString serialises the fastjson object to JSON text, which is the form
            // ConnectOtherRoom expects.
            cloud.ConnectOtherRoom(param.toString());
        } else {
            mTRTCCloud.ConnectOtherRoom(param.toString());
        }
        callbackSucc(callback);

    }

    /**
     * 断开与跨房间通话
     * @param object
     *  subCloudId: 可空，有该参数表示子房间的TrtcCloud，否则为主房间的TrtcCloud
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void disconnectOtherRoom(JSONObject object, UniJSCallback callback) {
        // Same subCloudId routing as the other room calls; no parameters are required.
        if (object.containsKey("subCloudId")) {
            String subCloudId = object.getString("subCloudId");
            TRTCCloud cloud = mSubCloudList.get(subCloudId);
            cloud.DisconnectOtherRoom();
        } else {
            mTRTCCloud.DisconnectOtherRoom();
        }
        callbackSucc(callback);
    }

    /**
     * 是否自动接收其他用户的音视频数据
     * @param object
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void setDefaultStreamRecvMode(JSONObject object, UniJSCallback callback) {
        // Both modes default to true, so a call without keys turns automatic receipt of audio and
        // video on.
        boolean isAudioAuto = true;
        boolean isVideoAuto = true;
        if (object.containsKey("isAudioAuto")) {
            isAudioAuto = object.getBooleanValue("isAudioAuto");
        }
        if (object.containsKey("isVideoAuto")) {
            isVideoAuto = object.getBooleanValue("isVideoAuto");
        }
        // Same subCloudId routing; the choice applies only to the chosen cloud.
        if (object.containsKey("subCloudId")) {
            String subCloudId = object.getString("subCloudId");
            TRTCCloud cloud = mSubCloudList.get(subCloudId);
            cloud.setDefaultStreamRecvMode(isAudioAuto, isVideoAuto);
        } else {
            mTRTCCloud.setDefaultStreamRecvMode(isAudioAuto, isVideoAuto);
        }
        callbackSucc(callback);
    }

    /**
     * 创建子房间的TRTCCloud，回调中返回subCloudId
     * @param object
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void createSubCloud(JSONObject object, UniJSCallback callback) {
        // The id is a random UUID made here, not by the SDK. It keys mSubCloudList and the
        // per-sub-cloud view and listener maps.
        String subCloudId = UUID.randomUUID().toString();
        // Sub-clouds are created from the main cloud, so mTRTCCloud must exist, meaning init ran
        // and destroy has not.
        TRTCCloud cloud = mTRTCCloud.createSubCloud();
        // Recorded before the reply so the id is usable as soon as JavaScript receives it.
        mSubCloudList.put(subCloudId, cloud);
        JSONObject result = new JSONObject();
        result.put("status", true);
        result.put("subCloudId", subCloudId);
        // invoke rather than invokeAndKeepAlive, so this callback gets this single reply only.
        callback.invoke(result);
    }


    //销毁子实例
    @UniJSMethod(uiThread = false)
    public void destroySubCloud(JSONObject options, UniJSCallback callback) {
        // The id must name an existing sub-cloud; the lookup result is passed on to the SDK
        // without a check.
        if (!options.containsKey("subCloudId")) {
            callbackParam(callback, "subCloudI带参数为必填");
            return;
        }
        String subCloudId = options.getString("subCloudId");
        // Looked up before removal so the main cloud can destroy the exact instance.
        TRTCCloud subCloud = mSubCloudList.get(subCloudId);
        // The sub-cloud is destroyed through the main cloud that created it.
        mTRTCCloud.destroySubCloud(subCloud);
        // Only the mSubCloudList entry is removed here; the other per-sub-cloud maps keep their
        // entries for this id.
        mSubCloudList.remove(subCloudId);
        callbackSucc(callback);
    }


    //销毁所有子实例
    @UniJSMethod(uiThread = false)
    public void clearSubCloud(JSONObject options, UniJSCallback callback) {
        // Destroys every sub-cloud through the main cloud, then empties the map.
        if (mSubCloudList.size()>0) {
            // The map is not changed inside the loop, so iterating keySet cannot throw
            // ConcurrentModificationException; removal happens all at once after it.
            for (String subCloudId : mSubCloudList.keySet()){
                TRTCCloud subCloud = mSubCloudList.get(subCloudId);
                mTRTCCloud.destroySubCloud(subCloud);
            }
        }
        // Runs even when the map was already empty, so the call always ends with no recorded
        // sub-clouds.
        mSubCloudList.clear();
        callbackSucc(callback);
    }


    //更新跨房转发模式
    @UniJSMethod(uiThread = false)
    public void updateOtherRoomForwardMode(JSONObject options, UniJSCallback callback) {
        // userId plus at least one room key are required; the result is sent to the SDK as a JSON
        // text.
        if (!options.containsKey("userId")) {
            callbackParam(callback, "userId参数为必填");
            return;
        }
        // Either roomId or strRoomId is enough; both are copied when both are present.
        if (!(options.containsKey("roomId") || options.containsKey("strRoomId"))) {
            callbackParam(callback, "roomId或strRoomId参数为必填");
            return;
        }
        String userId = options.getString("userId");
        // Built as a fastjson object and sent as text. The name describes the form it is sent in.
        JSONObject infoString = new JSONObject();
        infoString.put("userId", userId);
        if (options.containsKey("roomId")){
            int roomId = options.getIntValue("roomId");
            infoString.put("roomId", roomId);
        }
        if (options.containsKey("strRoomId")){
            String strRoomId = options.getString("strRoomId");
            infoString.put("strRoomId", strRoomId);
        }
        // The three mute flags default to false, so omitted keys mean that kind of stream is
        // forwarded.
        boolean isMuteAudio = false;
        boolean isMuteVideo = false;
        boolean isMuteSubStream = false;
        if (options.containsKey("isMuteAudio")) {
            isMuteAudio = options.getBooleanValue("isMuteAudio");
        }
        if (options.containsKey("isMuteVideo")) {
            isMuteVideo = options.getBooleanValue("isMuteVideo");
        }
        if (options.containsKey("isMuteSubStream")) {
            isMuteSubStream = options.getBooleanValue("isMuteSubStream");
        }
        // The JSON keys differ from the option names: isMuteAudio is sent as muteAudio, and
        // likewise for video and the sub stream.
        infoString.put("muteAudio", isMuteAudio);
        infoString.put("muteVideo", isMuteVideo);
        infoString.put("muteSubStream", isMuteSubStream);

        if (options.containsKey("subCloudId")) {
            String subCloudId = options.getString("subCloudId");
            TRTCCloud subCloud = mSubCloudList.get(subCloudId);
            // Same subCloudId routing; the SDK receives the serialised JSON text.
            subCloud.updateOtherRoomForwardMode(infoString.toString());
        } else {
            mTRTCCloud.updateOtherRoomForwardMode(infoString.toString());
        }
        callbackSucc(callback);
    }


    //开始向腾讯云的直播 CDN 推流
    @UniJSMethod(uiThread = false)
    public void startPublishing(JSONObject options, UniJSCallback callback) {
        // streamId is required; streamType defaults to 0 and is mapped by the data model.
        if (!options.containsKey("streamId")) {
            callbackParam(callback, "streamId参数为必填");
            return;
        }
        String streamId = options.getString("streamId");
        // 0 is the plugin value used when streamType is omitted; it is mapped like any other value
        // below.
        int streamType = 0;
        if (options.containsKey("streamType")) {
            streamType = options.getIntValue("streamType");
        }
        // hyVideoStreamType returns -911 for an unmapped value.
        int hyStreamType =  dataModel.hyVideoStreamType(streamType);
        // Rejection reuses a "required" message even though the key may be present but invalid.
        if (hyStreamType==-911) {
            callbackParam(callback, "streamType参数为必填");
            return;
        }
        // Same subCloudId routing.
        if (options.containsKey("subCloudId")) {
            String subCloudId = options.getString("subCloudId");
            TRTCCloud subCloud = mSubCloudList.get(subCloudId);
            subCloud.startPublishing(streamId,hyStreamType);
        } else {
            mTRTCCloud.startPublishing(streamId,hyStreamType);
        }
        callbackSucc(callback);
    }

    //停止向腾讯云的直播 CDN 推流
    @UniJSMethod(uiThread = false)
    public void stopPublishing(JSONObject options, UniJSCallback callback) {
        // Same subCloudId routing; no parameters are required.
        if (options.containsKey("subCloudId")) {
            String subCloudId = options.getString("subCloudId");
            TRTCCloud subCloud = mSubCloudList.get(subCloudId);
            subCloud.stopPublishing();
        } else {
            mTRTCCloud.stopPublishing();
        }
        callbackSucc(callback);
    }


    /**
     * Relays to a CDN address built from appId, bizId and url; all three are required, and
     * streamId is optional.
     */
    @UniJSMethod(uiThread = false)
    public void startPublishCDNStream(JSONObject options, UniJSCallback callback) {
        // The key here is bizId, while setMixTranscodingConfig reads bizid in lower case.
        if (!(options.containsKey("appId") && options.containsKey("bizId") && options.containsKey("url"))) {
            callbackParam(callback, "appId、bizId和url参数为必填");
            return;
        }
        int appId = options.getIntValue("appId");
        int bizId = options.getIntValue("bizId");
        String url = options.getString("url");
        // The optional streamId is added only when present, so the param object keeps its default
        // otherwise.
        TRTCCloudDef.TRTCPublishCDNParam param = new TRTCCloudDef.TRTCPublishCDNParam();
        param.appId  = appId;
        param.bizId  = bizId;
        param.url  = url;
        // streamId is copied as given with no format check.
        if (options.containsKey("streamId")) {
            String streamId = options.getString("streamId");
            param.streamId = streamId;
        }
        if (options.containsKey("subCloudId")) {
            String subCloudId = options.getString("subCloudId");
            TRTCCloud subCloud = mSubCloudList.get(subCloudId);
            subCloud.startPublishCDNStream(param);
        } else {
            mTRTCCloud.startPublishCDNStream(param);
        }
        callbackSucc(callback);
    }

    //停止向腾讯云的直播 CDN 推流
    @UniJSMethod(uiThread = false)
    public void stopPublishCDNStream(JSONObject options, UniJSCallback callback) {
        // Same subCloudId routing; no parameters are required.
        if (options.containsKey("subCloudId")) {
            String subCloudId = options.getString("subCloudId");
            TRTCCloud subCloud = mSubCloudList.get(subCloudId);
            subCloud.stopPublishCDNStream();
        } else {
            mTRTCCloud.stopPublishCDNStream();
        }
        callbackSucc(callback);
    }


    //混流转码配置
    @UniJSMethod(uiThread = false)
    public void setMixTranscodingConfig(JSONObject options, UniJSCallback callback) {
        // Requires isAuth; appId and bizid are required, and every other config field is copied
        // only when present.
        if (!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // Note the lower-case key bizid, unlike startPublishCDNStream's bizId.
        if (!(options.containsKey("appId") && options.containsKey("bizid"))) {
            callbackParam(callback, "appId和bizid参数为必填");
            return;
        }
        int appId = options.getIntValue("appId");
        // Missing optional keys leave the TRTCTranscodingConfig field defaults in place.
        int bizId = options.getIntValue("bizid");
        // One config object collects every optional field below before a single SDK call.
        TRTCCloudDef.TRTCTranscodingConfig trtcTranscodingConfig = new TRTCCloudDef.TRTCTranscodingConfig();

        trtcTranscodingConfig.appId = appId;
        trtcTranscodingConfig.bizId = bizId;
        if (options.containsKey("mode")) {
            int mode = options.getIntValue("mode");
            // The plugin mode value is translated by the data model before assignment.
            trtcTranscodingConfig.mode  = dataModel.hyTranscodingConfigMode(mode);
        }
        if (options.containsKey("videoWidth")) {
            int videoWidth = options.getIntValue("videoWidth");
            trtcTranscodingConfig.videoWidth  = videoWidth;
        }
        if (options.containsKey("videoHeight")) {
            int videoHeight = options.getIntValue("videoHeight");
            trtcTranscodingConfig.videoHeight  = videoHeight;
        }
        if (options.containsKey("videoBitrate")) {
            int videoBitrate = options.getIntValue("videoBitrate");
            trtcTranscodingConfig.videoBitrate  = videoBitrate;
        }
        //视频帧率
        if (options.containsKey("videoFramerate")) {
            int videoFramerate = options.getIntValue("videoFramerate");
            trtcTranscodingConfig.videoFramerate  = videoFramerate;
        }
        //视频关键帧间隔
        if (options.containsKey("videoGOP")) {
            int videoGOP = options.getIntValue("videoGOP");
            trtcTranscodingConfig.videoGOP  = videoGOP;
        }
        //背景颜色
        if (options.containsKey("backgroundColor")) {
            String backgroundColor = options.getString("backgroundColor");
            // Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB" and throws
            // IllegalArgumentException for other text; nothing here catches it.
            int color = Color.parseColor(backgroundColor);
            trtcTranscodingConfig.backgroundColor  = color;
        }
        //背景图
        if (options.containsKey("backgroundImage")) {
            String backgroundImage = options.getString("backgroundImage");
            trtcTranscodingConfig.backgroundImage  = backgroundImage;
        }
        //音频的采样率
        if (options.containsKey("audioSampleRate")) {
            int audioSampleRate = options.getIntValue("audioSampleRate");
            trtcTranscodingConfig.audioSampleRate  = audioSampleRate;
        }
        //音频的码率
        if (options.containsKey("audioBitrate")) {
            int audioBitrate = options.getIntValue("audioBitrate");
            trtcTranscodingConfig.audioBitrate  = audioBitrate;
        }
        //混音中音频的声道
        if (options.containsKey("audioChannels")) {
            int audioChannels = options.getIntValue("audioChannels");
            trtcTranscodingConfig.audioChannels = audioChannels;
        }
        if (options.containsKey("audioCodec")) {
            int audioCodec = options.getIntValue("audioCodec");
            trtcTranscodingConfig.audioCodec = audioCodec;
        }

        if (options.containsKey("mixUserList")) {
            JSONArray mixUserList = options.getJSONArray("mixUserList");
            // The JSON user list is converted by the data model into the SDK's mix user list.
            trtcTranscodingConfig.mixUsers  = dataModel.hyMixUserList(mixUserList);
        }
        //直播 cdn 流混流后的 StreamId
        if (options.containsKey("streamId")) {
            String streamId = options.getString("streamId");
            trtcTranscodingConfig.streamId = streamId;
        }
        if (options.containsKey("videoSeiParams")) {
            String videoSeiParams = options.getString("videoSeiParams");
            trtcTranscodingConfig.videoSeiParams = videoSeiParams;
        }
        // Same subCloudId routing as the other publishing calls.
        if (options.containsKey("subCloudId")) {
            String subCloudId = options.getString("subCloudId");
            TRTCCloud subCloud = mSubCloudList.get(subCloudId);
            subCloud.setMixTranscodingConfig(trtcTranscodingConfig);
        } else {
            mTRTCCloud.setMixTranscodingConfig(trtcTranscodingConfig);
        }
        callbackSucc(callback);
    }

    /**
     * Starts a publish or mix task on the main cloud only; there is no subCloudId routing.
     * target.mode is required, and every optional part stays null when its key is missing.
     */
    @UniJSMethod(uiThread = false)
    public void startPublishMediaStream(JSONObject options, UniJSCallback callback) {
        // target is required, and its mode is checked separately below.
        if (!(options.containsKey("target"))) {
            callbackParam(callback, "target参数为必填");
            return;
        }
        // The target is built from nested JSON; the target object is created before mode is
        // checked.
        JSONObject targetDic = options.getJSONObject("target");
        TRTCCloudDef.TRTCPublishTarget publishTarget = new TRTCCloudDef.TRTCPublishTarget();

        // A target without mode fails with code 110 before anything is sent.
        if (!targetDic.containsKey("mode")){
            callbackParam(callback, "target的mode参数为必填");
            return;
        }
        int mode = targetDic.getIntValue("mode");
        // The plugin mode value is translated by the data model.
        publishTarget.mode = dataModel.hyPublishMode(mode);

        // Each cdnUrlList entry becomes a TRTCPublishCdnUrl; an entry without rtmpUrl gives a null
        // rtmpUrl.
        if (targetDic.containsKey("cdnUrlList")){
            ArrayList<TRTCCloudDef.TRTCPublishCdnUrl> cdnUrlArray = new ArrayList<>();
            JSONArray tempArray = targetDic.getJSONArray("cdnUrlList");
            for (int i = 0; i <tempArray.size(); i++) {
                JSONObject infoDic = tempArray.getJSONObject(i);
                String rtmpUrl = infoDic.getString("rtmpUrl");
                // isInternalLine defaults to true when the entry does not set it.
                boolean isInternalLine = true;
                if (infoDic.containsKey("isInternalLine")) {
                    isInternalLine = infoDic.getBooleanValue("isInternalLine");
                }
                TRTCCloudDef.TRTCPublishCdnUrl trtcPublishCdnUrl = new TRTCCloudDef.TRTCPublishCdnUrl();
                trtcPublishCdnUrl.rtmpUrl = rtmpUrl;
                trtcPublishCdnUrl.isInternalLine = isInternalLine;
                cdnUrlArray.add(trtcPublishCdnUrl);
            }
            // The list keeps the order of the JSON array.
            publishTarget.cdnUrlList = cdnUrlArray;
        } else {
            // An absent cdnUrlList is sent as null rather than as an empty list.
            publishTarget.cdnUrlList = null;
        }

        // mixStreamIdentity names the user that publishes the mixed stream; its room keys are each
        // optional.
        if (targetDic.containsKey("mixStreamIdentity")){
            TRTCCloudDef.TRTCUser trtcUser = new TRTCCloudDef.TRTCUser();
            JSONObject mixStreamIdentity = targetDic.getJSONObject("mixStreamIdentity");
            // getString returns null when userId is absent inside mixStreamIdentity.
            String userId = mixStreamIdentity.getString("userId");
            trtcUser.userId = userId;
            if (mixStreamIdentity.containsKey("intRoomId")){
                int intRoomId = mixStreamIdentity.getIntValue("intRoomId");
                trtcUser.intRoomId = intRoomId;
            }
            if (mixStreamIdentity.containsKey("strRoomId")){
                String strRoomId = mixStreamIdentity.getString("strRoomId");
                trtcUser.strRoomId = strRoomId;
            }
            publishTarget.mixStreamIdentity = trtcUser;
        } else {
            publishTarget.mixStreamIdentity = null;
        }

        // encoderParam stays null unless params is present; only audioEncodedChannelNum is read
        // from it.
        TRTCCloudDef.TRTCStreamEncoderParam encoderParam = null;
        if (options.containsKey("params")){
            JSONObject params = options.getJSONObject("params");

            encoderParam = new TRTCCloudDef.TRTCStreamEncoderParam();
            // Defaults to 1 audio channel when params omits it.
            int audioEncodedChannelNum = 1;
            if (params.containsKey("audioEncodedChannelNum")){
                audioEncodedChannelNum = params.getIntValue("audioEncodedChannelNum");
            }
            //目标流的音频编码声道数
            encoderParam.audioEncodedChannelNum = audioEncodedChannelNum;
        }

        // config stays null unless present; when present, every layout and watermark field below
        // is read.
        TRTCCloudDef.TRTCStreamMixingConfig config = null;
        if (options.containsKey("config")){
            JSONObject configDic = options.getJSONObject("config");
            config = new TRTCCloudDef.TRTCStreamMixingConfig();
            // Background colour text goes through Color.parseColor, which throws on text it cannot
            // parse.
            if (configDic.containsKey("backgroundColor")) {
                String backgroundColor = configDic.getString("backgroundColor");
                int color = Color.parseColor(backgroundColor);
                config.backgroundColor  = color;
            }
            //背景图
            if (configDic.containsKey("backgroundImage")) {
                String backgroundImage = configDic.getString("backgroundImage");
                config.backgroundImage  = backgroundImage;
            }

            // Each layout entry becomes a TRTCVideoLayout; its rect is required, since
            // rect.getIntValue is called on the result.
            if (configDic.containsKey("videoLayoutList")) {
                ArrayList<TRTCCloudDef.TRTCVideoLayout> videoLayoutArray = new ArrayList<>();
                JSONArray videoLayoutList = configDic.getJSONArray("videoLayoutList");
                for(int i = 0; i < videoLayoutList.size(); i++){
                    JSONObject info = videoLayoutList.getJSONObject(i);
                    // A layout entry without rect gives null here, and the next line throws.
                    JSONObject rect = info.getJSONObject("rect");
                    int x0 = rect.getIntValue("x");
                    int y0 = rect.getIntValue("y");
                    int w0 = rect.getIntValue("w");
                    int h0 = rect.getIntValue("h");

                    // Rect values arrive in dp and are converted to pixels. For example, on a 480
                    // dpi screen {x:10, y:20, w:100, h:150} becomes 30, 60, 300 and 450.
                    x0 = dipToPix(x0);
                    y0 = dipToPix(y0);
                    w0 = dipToPix(w0);
                    h0 = dipToPix(h0);

                    TRTCCloudDef.TRTCVideoLayout videoLayout = new TRTCCloudDef.TRTCVideoLayout();
                    videoLayout.x = x0;
                    videoLayout.y = y0;
                    videoLayout.width = w0;
                    videoLayout.height = h0;

                    // zOrder and fillMode are read with getIntValue, so missing keys become 0, and
                    // fillMode 0 is then mapped by the data model.
                    int zOrder = info.getIntValue("zOrder");
                    videoLayout.zOrder = zOrder;

                    // fillMode goes through hyVideoRenderMode without a -911 check.
                    int fillMode = info.getIntValue("fillMode");
                    videoLayout.fillMode  = dataModel.hyVideoRenderMode(fillMode);

                    //背景颜色
                    if (info.containsKey("backgroundColor")) {
                        String backgroundColor = info.getString("backgroundColor");
                        int color = Color.parseColor(backgroundColor);
                        videoLayout.backgroundColor  = color;
                    }
                    if (info.containsKey("placeHolderImage")) {
                        String placeHolderImage = info.getString("placeHolderImage");
                        videoLayout.placeHolderImage = placeHolderImage;
                    }

                    // fixedVideoUser pins a layout slot to one user; its room keys are optional.
                    if (info.containsKey("fixedVideoUser")){
                        JSONObject fixedVideoUser = info.getJSONObject("fixedVideoUser");
                        String userId = fixedVideoUser.getString("userId");
                        TRTCCloudDef.TRTCUser trtcUser = new TRTCCloudDef.TRTCUser();
                        trtcUser.userId = userId;
                        if (fixedVideoUser.containsKey("intRoomId")){
                            int intRoomId = fixedVideoUser.getIntValue("intRoomId");
                            trtcUser.intRoomId = intRoomId;
                        }
                        if (fixedVideoUser.containsKey("strRoomId")){
                            String strRoomId = fixedVideoUser.getString("strRoomId");
                            trtcUser.strRoomId = strRoomId;
                        }
                        videoLayout.fixedVideoUser = trtcUser;
                    }

                    // The stream type here is mapped with hyStreamType, a different mapper from
                    // the hyVideoStreamType used by the non-mix calls.
                    if (info.containsKey("fixedVideoStreamType")){
                        int fixedVideoStreamType = info.getIntValue("fixedVideoStreamType");
                        videoLayout.fixedVideoStreamType = dataModel.hyStreamType(fixedVideoStreamType);
                    }
                    videoLayoutArray.add(videoLayout);
                }
                config.videoLayoutList = videoLayoutArray;

            }
            // Only the first watermark element is used; any later elements are ignored.
            if (configDic.containsKey("watermarkList")) {
                ArrayList<TRTCCloudDef.TRTCWatermark> watermarkArray = new ArrayList<>();
                JSONArray watermarkList = configDic.getJSONArray("watermarkList");
                // An empty array yields an empty list rather than null.
                if (watermarkList.size()>0){
                    // The watermark's rect is optional and converted from dp like the layout
                    // rects; its zOrder is optional too.
                    JSONObject info = watermarkList.getJSONObject(0);
                    String watermarkUrl = info.getString("watermarkUrl");
                    TRTCCloudDef.TRTCWatermark watermark = new TRTCCloudDef.TRTCWatermark();
                    watermark.watermarkUrl = watermarkUrl;
                    if (info.containsKey("rect")) {
                        JSONObject rect = info.getJSONObject("rect");
                        int x0 = rect.getIntValue("x");
                        int y0 = rect.getIntValue("y");
                        int w0 = rect.getIntValue("w");
                        int h0 = rect.getIntValue("h");

                        x0 = dipToPix(x0);
                        y0 = dipToPix(y0);
                        w0 = dipToPix(w0);
                        h0 = dipToPix(h0);
                        watermark.x = x0;
                        watermark.y = y0;
                        watermark.width = w0;
                        watermark.height = h0;
                    }
                    if (info.containsKey("zOrder")) {
                        int zOrder = info.getIntValue("zOrder");
                        watermark.zOrder = zOrder;
                    }
                    watermarkArray.add(watermark);
                }
                // The list holds at most one watermark.
                config.watermarkList = watermarkArray;
            } else {
                // An absent watermarkList is sent as null.
                config.watermarkList = null;
            }
        }
        // Sent to the main cloud only. The taskId needed by updatePublishMediaStream and
        // stopPublishMediaStream is not part of this reply.
        mTRTCCloud.startPublishMediaStream(publishTarget, encoderParam, config);
        // Success only means the request was issued.
        callbackSucc(callback);

    }

    /**
     * 更新实时音视频混流配置
     */
    @UniJSMethod(uiThread = false)
    public void updatePublishMediaStream(JSONObject params, UniJSCallback callback) {
        // Updates a running publish task on the main cloud. The target and config parsing mirrors
        // startPublishMediaStream, with the same defaults, dp conversion and null-versus-empty
        // rules.
        if (!params.containsKey("taskId") || !params.containsKey("target")) {
            callbackParam(callback, "taskId和target参数为必填");
            return;
        }
        // taskId is passed to the SDK as given.
        String taskId = params.getString("taskId");

        JSONObject targetParams = params.getJSONObject("target");
        // The target object is created before mode is checked, so a missing mode fails after this
        // allocation.
        TRTCCloudDef.TRTCPublishTarget target = new TRTCCloudDef.TRTCPublishTarget();

        //直播流混流转码方案
        if (!targetParams.containsKey("mode")) {
            callbackParam(callback, "target的mode参数为必填");
            return;
        }
        int mode = targetParams.getIntValue("mode");
        // Same mode mapping as in startPublishMediaStream.
        target.mode = dataModel.hyPublishMode(mode);

        //CDN转推地址列表
        ArrayList<TRTCCloudDef.TRTCPublishCdnUrl> cdnUrlList = null;
        // Without cdnUrlList the target carries null; with an empty array it carries an empty
        // list.
        if (targetParams.containsKey("cdnUrlList")) {
            cdnUrlList = new ArrayList<>();
            JSONArray cdnUrlListParams = targetParams.getJSONArray("cdnUrlList");
            for (int i = 0; i < cdnUrlListParams.size(); i++) {
                JSONObject cdnUrlParams = cdnUrlListParams.getJSONObject(i);
                String rtmpUrl = cdnUrlParams.getString("rtmpUrl");
                boolean isInternalLine = true;
                if (cdnUrlParams.containsKey("isInternalLine")) {
                    isInternalLine = cdnUrlParams.getBooleanValue("isInternalLine");
                }
                TRTCCloudDef.TRTCPublishCdnUrl cdnUrl = new TRTCCloudDef.TRTCPublishCdnUrl();
                cdnUrl.rtmpUrl = rtmpUrl;
                cdnUrl.isInternalLine = isInternalLine;
                cdnUrlList.add(cdnUrl);
            }
        }
        // Assigned after the branch so that both the null and the filled case go through one line.
        target.cdnUrlList = cdnUrlList;

        // Stays null unless mixStreamIdentity is given; userId is read without a presence check.
        TRTCCloudDef.TRTCUser mixStreamIdentity = null;
        if (targetParams.containsKey("mixStreamIdentity")) {
            mixStreamIdentity = new TRTCCloudDef.TRTCUser();
            JSONObject mixStreamIdentityParams = targetParams.getJSONObject("mixStreamIdentity");
            String userId = mixStreamIdentityParams.getString("userId");
            mixStreamIdentity.userId = userId;
            if (mixStreamIdentityParams.containsKey("intRoomId")) {
                int intRoomId = mixStreamIdentityParams.getIntValue("intRoomId");
                mixStreamIdentity.intRoomId = intRoomId;
            }
            if (mixStreamIdentityParams.containsKey("strRoomId")) {
                String strRoomId = mixStreamIdentityParams.getString("strRoomId");
                mixStreamIdentity.strRoomId = strRoomId;
            }
        }
        // As with cdnUrlList, the null or filled value is assigned once.
        target.mixStreamIdentity = mixStreamIdentity;

        // encoderParam stays null unless params is present.
        TRTCCloudDef.TRTCStreamEncoderParam encoderParam = null;
        if (params.containsKey("params")) {
            JSONObject paramsParams = params.getJSONObject("params");
            encoderParam = new TRTCCloudDef.TRTCStreamEncoderParam();
            // Defaults to 1 channel when params is present but omits the key.
            encoderParam.audioEncodedChannelNum = paramsParams.containsKey("audioEncodedChannelNum") ? paramsParams.getIntValue("audioEncodedChannelNum") : 1;
        }

        // config stays null unless present; when present, absent sub-keys keep the
        // TRTCStreamMixingConfig defaults.
        TRTCCloudDef.TRTCStreamMixingConfig config = null;
        // The same colour parsing and failure applies as in startPublishMediaStream.
        if (params.containsKey("config")) {
            JSONObject configParams = params.getJSONObject("config");
            config = new TRTCCloudDef.TRTCStreamMixingConfig();
            if (configParams.containsKey("backgroundColor")) {
                config.backgroundColor = Color.parseColor(configParams.getString("backgroundColor"));
            }
            if (configParams.containsKey("backgroundImage")) {
                config.backgroundImage = configParams.getString("backgroundImage");
            }
            //画布布局参数列表
            if (configParams.containsKey("videoLayoutList")) {
                // The list is built in the same order as the JSON array.
                ArrayList<TRTCCloudDef.TRTCVideoLayout> videoLayoutList = new ArrayList<>();
                JSONArray videoLayoutListParams = configParams.getJSONArray("videoLayoutList");
                for (int i = 0; i < videoLayoutListParams.size(); i++) {
                    JSONObject videoLayoutParams = videoLayoutListParams.getJSONObject(i);
                    //画面布局的矩形区域
                    JSONObject rect = videoLayoutParams.getJSONObject("rect");
                    // Converted from dp to pixels with dipToPix; a 160 dpi screen leaves values
                    // unchanged.
                    int x = dipToPix(rect.getIntValue("x"));
                    int y = dipToPix(rect.getIntValue("y"));
                    int width = dipToPix(rect.getIntValue("w"));
                    int height = dipToPix(rect.getIntValue("h"));
                    TRTCCloudDef.TRTCVideoLayout videoLayout = new TRTCCloudDef.TRTCVideoLayout();
                    videoLayout.x = x;
                    videoLayout.y = y;
                    videoLayout.width = width;
                    videoLayout.height = height;
                    // A missing zOrder becomes 0; a missing fillMode becomes 0 and is then mapped.
                    videoLayout.zOrder = videoLayoutParams.getIntValue("zOrder");
                    int fillMode = videoLayoutParams.getIntValue("fillMode");
                    videoLayout.fillMode = dataModel.hyVideoRenderMode(fillMode);
                    if (videoLayoutParams.containsKey("backgroundColor")) {
                        String backgroundColor = videoLayoutParams.getString("backgroundColor");
                        videoLayout.backgroundColor = Color.parseColor(backgroundColor);
                    }
                    if (videoLayoutParams.containsKey("placeHolderImage")) {
                        videoLayout.placeHolderImage = videoLayoutParams.getString("placeHolderImage");
                    }
                    if (videoLayoutParams.containsKey("fixedVideoUser")) {
                        JSONObject fixedVideoUserParams = videoLayoutParams.getJSONObject("fixedVideoUser");
                        String userId = fixedVideoUserParams.getString("userId");
                        TRTCCloudDef.TRTCUser fixedVideoUser = new TRTCCloudDef.TRTCUser();
                        fixedVideoUser.userId = userId;
                        if (fixedVideoUserParams.containsKey("intRoomId")) {
                            int intRoomId = fixedVideoUserParams.getIntValue("intRoomId");
                            fixedVideoUser.intRoomId = intRoomId;
                        }
                        if (fixedVideoUserParams.containsKey("strRoomId")) {
                            String strRoomId = fixedVideoUserParams.getString("strRoomId");
                            fixedVideoUser.strRoomId = strRoomId;
                        }
                        videoLayout.fixedVideoUser = fixedVideoUser;
                    }
                    if (videoLayoutParams.containsKey("fixedVideoStreamType")) {
                        int fixedVideoStreamType = videoLayoutParams.getIntValue("fixedVideoStreamType");
                        videoLayout.fixedVideoStreamType = dataModel.hyStreamType(fixedVideoStreamType);
                    }
                    videoLayoutList.add(videoLayout);
                }
                config.videoLayoutList = videoLayoutList;
            }

            //水印列表，只取第一项
            ArrayList<TRTCCloudDef.TRTCWatermark> watermarkList = null;
            // Same first-element-only rule as startPublishMediaStream; an empty array gives an
            // empty list.
            if (configParams.containsKey("watermarkList")) {
                watermarkList = new ArrayList<>();
                JSONArray watermarkListParams = configParams.getJSONArray("watermarkList");
                // When the array is empty, no watermark is added and the list stays empty.
                if (watermarkListParams.size() > 0) {
                    JSONObject watermarkParams = watermarkListParams.getJSONObject(0);
                    String watermarkUrl = watermarkParams.getString("watermarkUrl");
                    TRTCCloudDef.TRTCWatermark watermark = new TRTCCloudDef.TRTCWatermark();
                    watermark.watermarkUrl = watermarkUrl;

                    //水印图片在直播画面中的位置
                    if (watermarkParams.containsKey("rect")) {
                        JSONObject rect = watermarkParams.getJSONObject("rect");
                        int x = dipToPix(rect.getIntValue("x"));
                        int y = dipToPix(rect.getIntValue("y"));
                        int width = dipToPix(rect.getIntValue("w"));
                        int height = dipToPix(rect.getIntValue("h"));
                        watermark.x = x;
                        watermark.y = y;
                        watermark.width = width;
                        watermark.height = height;
                    }

                    if (watermarkParams.containsKey("zOrder")) {
                        watermark.zOrder = watermarkParams.getIntValue("zOrder");
                    }
                    watermarkList.add(watermark);
                }
            }
            // Null when watermarkList is absent, otherwise a list of zero or one element.
            config.watermarkList = watermarkList;

        }
        // Main cloud only, just like startPublishMediaStream.
        mTRTCCloud.updatePublishMediaStream(taskId, target, encoderParam, config);
        callbackSucc(callback);
    }

    /**
     * 停止发布实时音视频流
     */
    @UniJSMethod(uiThread = false)
    public void stopPublishMediaStream(JSONObject params, UniJSCallback callback) {
        // taskId is required; it comes from the SDK's publish events, not from this class.
        if (!params.containsKey("taskId")) {
            callbackParam(callback, "taskId参数为必填");
            return;
        }
        String taskId = params.getString("taskId");
        // Main cloud only; there is no subCloudId routing.
        mTRTCCloud.stopPublishMediaStream(taskId);
        callbackSucc(callback);
    }

    /**
     * 启动本地摄像头预览
     */
    @UniJSMethod(uiThread = true)
    public void startLocalPreview(JSONObject params, UniJSCallback callback) {
        // Runs on the UI thread because it creates a TXCloudVideoView and adds it to mContainer.
        // The rect is required and given in dp.
        if (!params.containsKey("rect")) {
            callbackParam(callback, "rect参数为必填");
            return;
        }
        JSONObject rect = params.getJSONObject("rect");
        // For example, on a 320 dpi screen a rect of {x:0, y:0, w:180, h:320} becomes a 360 by 640
        // px view at the top-left of the container.
        int x = dipToPix(rect.getIntValue("x"));
        int y = dipToPix(rect.getIntValue("y"));
        int width = dipToPix(rect.getIntValue("w"));
        int height = dipToPix(rect.getIntValue("h"));
        // The converted width and height size the view, and the converted x and y become left and
        // top margins.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        // Right and bottom margins stay 0; the position comes only from the left and top offsets
        // in the RelativeLayout.
        layoutParams.setMargins(x, y, 0, 0);
        // isFront is the camera flag passed to startLocalPreview, and it defaults to false.
        boolean isFront = false;
        if (params.containsKey("isFront")) {
            isFront = params.getBooleanValue("isFront");
        }
        // With subCloudId a separate view is made and recorded per sub-cloud; otherwise the view
        // becomes mLocalView.
        if (params.containsKey("subCloudId")) {
            String subCloudId = params.getString("subCloudId");
            TXCloudVideoView localView = new TXCloudVideoView(getContext());
            // A single confirmed tap fires onClick with detail.type 0, meaning the local view.
            // Remote views send type 1 with the userId.
            GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    Map<String, Object> event = new HashMap<String, Object>();
                    Map<String, Object> detail = new HashMap<String, Object>();
                    // type 0 marks a tap on a local view; the payload carries no user id.
                    detail.put("type", 0);
                    event.put("detail", detail);
                    fireEvent("onClick", event);
                    return true;
                }
            });
            // Touches are passed to the gesture detector first so single taps are recognised even
            // when the event is not consumed.
            localView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    gestureDetector.onTouchEvent(event);
                    // Returns true while not floating, so the view consumes touches on the page.
                    // While floating it returns false, so events reach the overlay's drag listener
                    // on its parent.
                    return !isFloating;
                }
            });
            // Recorded by sub-cloud id so that updateLocalView and stopLocalPreview can find this
            // view again.
            mSubCloudLocalViewList.put(subCloudId, localView);
            // The view is added before the SDK starts rendering into it.
            mContainer.addView(localView, layoutParams);
            // The sub-cloud must exist; an unknown id gives null here and the call throws.
            mSubCloudList.get(subCloudId).startLocalPreview(isFront, localView);
        } else {
            // A new view replaces the field on each call; showFloatingWindow and
            // hideFloatingWindow move whatever view the field holds.
            mLocalView = new TXCloudVideoView(getContext());
            GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    Map<String, Object> event = new HashMap<String, Object>();
                    Map<String, Object> detail = new HashMap<String, Object>();
                    detail.put("type", 0);
                    event.put("detail", detail);
                    fireEvent("onClick", event);
                    return true;
                }
            });
            mLocalView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    gestureDetector.onTouchEvent(event);
                    // Same touch rule as the sub-cloud view: consume on the page, pass through
                    // while floating.
                    return !isFloating;
                }
            });
            // The main preview goes into the same container as the sub-cloud and remote views.
            mContainer.addView(mLocalView, layoutParams);
            // The SDK renders the main camera into mLocalView from this point.
            mTRTCCloud.startLocalPreview(isFront, mLocalView);
        }
        // Success only means the preview was requested and the view added.
        callbackSucc(callback);
    }

    /**
     * 更新本地摄像头预览画面参数
     */
    @UniJSMethod(uiThread = true)
    public void updateLocalView(JSONObject params, UniJSCallback callback) {
        // Requires isAuth. It moves, raises or re-renders an existing local preview, and every
        // part is optional.
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // subCloudId stays null for the main cloud, and that null is used below to choose between
        // the two views.
        String subCloudId = null;
        TXCloudVideoView localView = null;
        if (params.containsKey("subCloudId")) {
            subCloudId = params.getString("subCloudId");
            localView = mSubCloudLocalViewList.get(subCloudId);
        }
        // Picks the sub-cloud view when subCloudId is given, otherwise mLocalView. A missing
        // preview answers with code 911 and changes nothing.
        if ((subCloudId != null ? localView : mLocalView) == null) {
            callbackFail(callback, "本地视频未开启");
            return;
        }
        // The rect is optional; when given it is converted from dp and replaces the view's size
        // and margins.
        if (params.containsKey("rect")) {
            JSONObject rect = params.getJSONObject("rect");
            int x = dipToPix(rect.getIntValue("x"));
            int y = dipToPix(rect.getIntValue("y"));
            int width = dipToPix(rect.getIntValue("w"));
            int height = dipToPix(rect.getIntValue("h"));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            layoutParams.setMargins(x, y, 0, 0);
            // The new params are applied to whichever view was chosen above.
            if (subCloudId != null) {
                localView.setLayoutParams(layoutParams);
            } else {
                mLocalView.setLayoutParams(layoutParams);
            }
        }

        boolean isFront = false;
        if (params.containsKey("isFront")) {
            isFront = params.getBooleanValue("isFront");
        }
        // isFront here means raising the view above its siblings in mContainer; it has nothing to
        // do with the camera.
        if (isFront) {
            if (subCloudId != null) {
                localView.bringToFront();
            } else {
                mLocalView.bringToFront();
            }
            // bringToFront reorders the children, and the layout and redraw requests make the new
            // order visible.
            mContainer.requestLayout();
            mContainer.invalidate();
        }
        // The SDK is always told about the same view, even when only its position changed.
        if (subCloudId != null) {
            mSubCloudList.get(subCloudId).updateLocalView(localView);
        } else {
            mTRTCCloud.updateLocalView(mLocalView);
        }
        callbackSucc(callback);
    }

    /**
     * 停止本地视频采集及预览
     */
    @UniJSMethod(uiThread = true)
    public void stopLocalPreview(JSONObject params, UniJSCallback callback) {
        // With subCloudId it stops that sub-cloud's preview and removes its view; otherwise it
        // stops the main preview and clears mLocalView.
        if (params.containsKey("subCloudId")) {
            String subCloudId = params.getString("subCloudId");
            // This local variable shadows the field of the same name, so inside this branch
            // mTRTCCloud means the sub-cloud.
            TRTCCloud mTRTCCloud = mSubCloudList.get(subCloudId);
            TXCloudVideoView localView = mSubCloudLocalViewList.get(subCloudId);
            mTRTCCloud.stopLocalPreview();
            // The view is removed from mContainer and from the map so that updateLocalView reports
            // it as not running.
            mContainer.removeView(localView);
            mSubCloudLocalViewList.remove(subCloudId);
        } else {
            mTRTCCloud.stopLocalPreview();
            // mLocalView is cleared after removal so that showFloatingWindow and
            // hideFloatingWindow see no local preview.
            mContainer.removeView(mLocalView);
            mLocalView = null;
        }
        callbackSucc(callback);
    }

    /**
     * 暂停/重新开始本地视频采集
     */
    @UniJSMethod(uiThread = false)
    public void muteLocalVideo(JSONObject params, UniJSCallback callback) {
        // isMute defaults to false, so a call without it resumes capture.
        boolean isMute = false;
        if (params.containsKey("isMute")) {
            isMute = params.getBooleanValue("isMute");
        }
        // streamType is read with getIntValue, so a missing key becomes 0 before mapping.
        int streamType = params.getIntValue("streamType");
        int videoStreamType = dataModel.hyVideoStreamType(streamType);
        if (params.containsKey("subCloudId")) {
            String subCloudId = params.getString("subCloudId");
            // This local shadows the field and refers to the sub-cloud.
            TRTCCloud mTRTCCloud = mSubCloudList.get(subCloudId);
            mTRTCCloud.muteLocalVideo(videoStreamType, isMute);
        } else {
            mTRTCCloud.muteLocalVideo(videoStreamType, isMute);
        }
        callbackSucc(callback);
    }

    /**
     * 设置暂停本地视频时推送的图像
     */
    @UniJSMethod(uiThread = false)
    public void setVideoMuteImage(JSONObject params, UniJSCallback callback) {
        // A missing img leaves the bitmap null. BitmapFactory.decodeFile also returns null for a
        // path it cannot decode.
        Bitmap bitmap = null;
        if (params.containsKey("img")) {
            String path = params.getString("img");
            // The path is used as given and is not joined with docPath.
            bitmap = BitmapFactory.decodeFile(path);
        }
        // The image is pushed at 5 fps unless fps is given.
        int fps = 5;
        if (params.containsKey("fps")) {
            fps = params.getIntValue("fps");
        }
        // Same subCloudId routing; the local variable shadows the field inside the branch.
        if (params.containsKey("subCloudId")) {
            String subCloudId = params.getString("subCloudId");
            TRTCCloud mTRTCCloud = mSubCloudList.get(subCloudId);
            mTRTCCloud.setVideoMuteImage(bitmap, fps);
        } else {
            mTRTCCloud.setVideoMuteImage(bitmap, fps);
        }
        callbackSucc(callback);
    }

    /**
     * 开始显示远端视频画面
     */
    @UniJSMethod(uiThread = true)
    public void startRemoteView(JSONObject params, UniJSCallback callback) {
        // Runs on the UI thread. It creates a view for one remote user, records it and starts
        // rendering into it; userId and rect are both required.
        if (!params.containsKey("userId") || !params.containsKey("rect")) {
            callbackParam(callback, "userId和rect参数为必填");
            return;
        }
        String userId = params.getString("userId");

        JSONObject rect = params.getJSONObject("rect");
        // Rect values are dp, converted to pixels as in startLocalPreview.
        int x = dipToPix(rect.getIntValue("x"));
        int y = dipToPix(rect.getIntValue("y"));
        int width = dipToPix(rect.getIntValue("w"));
        int height = dipToPix(rect.getIntValue("h"));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.setMargins(x, y, 0, 0);

        // Each call makes a new view, even when this user is already shown.
        TXCloudVideoView remoteView = new TXCloudVideoView(getContext());
        GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Map<String, Object> event = new HashMap<String, Object>();
                Map<String, Object> detail = new HashMap<String, Object>();
                // type 1 marks a remote view; the userId captured here tells the page whose video
                // was tapped.
                detail.put("type", 1);
                detail.put("userId", userId);
                event.put("detail", detail);
                fireEvent("onClick", event);
                return true;
            }
        });
        remoteView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Consumes touches on the page and passes them to the overlay while floating.
                return !isFloating;
            }
        });
        // With subCloudId the view goes into that sub-cloud's inner map; otherwise it goes into
        // mRemoteViewList.
        if (params.containsKey("subCloudId")) {
            String subCloudId = params.getString("subCloudId");
            HashMap<String, TXCloudVideoView> subCloudViewList = mSubCloudRemoteViewList.get(subCloudId);
            // The first remote view for a sub-cloud creates its inner map.
            if (subCloudViewList == null) {
                subCloudViewList = new HashMap<>();
            }
            // A second call for the same userId replaces the map entry with the new view.
            subCloudViewList.put(userId, remoteView);
            mSubCloudRemoteViewList.put(subCloudId, subCloudViewList);
        } else {
            // Main-cloud views are keyed by userId alone, so showFloatingWindow can look them up
            // from remoteUserIdList.
            mRemoteViewList.put(userId, remoteView);
        }
        // The view is added to the page before the SDK is asked to render into it.
        mContainer.addView(remoteView, layoutParams);
        // Defaults to 0 here, whereas several later methods default to TRTC_VIDEO_STREAM_TYPE_BIG;
        // either value is passed through hyVideoStreamType.
        int streamType = 0;
        if (params.containsKey("streamType")) {
            streamType = params.getIntValue("streamType");
        }
        int videoStreamType = dataModel.hyVideoStreamType(streamType);
        if (params.containsKey("subCloudId")) {
            String subCloudId = params.getString("subCloudId");
            // This local shadows the field and refers to the sub-cloud, which must exist.
            TRTCCloud mTRTCCloud = mSubCloudList.get(subCloudId);
            mTRTCCloud.startRemoteView(userId, videoStreamType, remoteView);
        } else {
            mTRTCCloud.startRemoteView(userId, videoStreamType, remoteView);
        }
        callbackSucc(callback);
    }

    /**
     * Requires isAuth and userId. It changes the position or z-order of an existing remote view
     * and tells the SDK to render into it again.
     */
    @UniJSMethod(uiThread = true)
    public void updateRemoteView(JSONObject data, UniJSCallback callback) {

        // The isAuth check runs first, so without server auth even a missing userId is reported as
        // the auth message.
        if(!isAuth){
            this.callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        String userId;
        TXCloudVideoView remoteView;
        String subCloudId = null;

        if (!data.containsKey("userId")) {
            this.callbackParam(callback, "userId参数为必填");
            return;
        }
        // The view is looked up by userId in the map matching the chosen cloud.
        userId = data.getString("userId");

        if (data.containsKey("subCloudId")) {
            subCloudId = data.getString("subCloudId");
            // The sub-cloud's inner map must exist, meaning startRemoteView ran for it; otherwise
            // get is called on null and throws.
            remoteView = mSubCloudRemoteViewList.get(subCloudId).get(userId);
        } else {
            remoteView = mRemoteViewList.get(userId);
        }
        // A user not in the map answers with code 911 and leaves everything unchanged.
        if (remoteView == null) {
            this.callbackFail(callback, "userId未在播放");
            return;
        }

        // The rect is optional; when given, it is converted from dp and replaces the view's size
        // and margins.
        if (data.containsKey("rect")) {
            if(!isAuth){
                this.callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
                return;
            }

            JSONObject rect = data.getJSONObject("rect");
            int videoPosX = dipToPix(rect.getIntValue("x"));
            int videoPosY = dipToPix(rect.getIntValue("y"));
            int videoWidth = dipToPix(rect.getIntValue("w"));
            int videoHeight = dipToPix(rect.getIntValue("h"));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
            params.setMargins(videoPosX, videoPosY, 0, 0);
            // Replacing the layout params moves and resizes the view within mContainer.
            remoteView.setLayoutParams(params);
        }

        // As in updateLocalView, isFront raises the view in the container's z-order.
        boolean isFront = data.containsKey("isFront") ? data.getBooleanValue("isFront") : false;
        if (isFront) {
            if(!isAuth){
                this.callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
                return;
            }

            remoteView.bringToFront();
            mContainer.requestLayout();
            mContainer.invalidate();
        }

        // streamType defaults to TRTC_VIDEO_STREAM_TYPE_BIG and is then mapped.
        int streamType = data.containsKey("streamType") ? data.getIntValue("streamType") : TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG;
        int hy_streamType = dataModel.hyVideoStreamType(streamType);

        // subCloudId is null for the main cloud, which selects the branch.
        if (subCloudId != null) {
            mSubCloudList.get(subCloudId).updateRemoteView(userId, hy_streamType, remoteView);
        } else {
            // 调用trtc底层接口
            mTRTCCloud.updateRemoteView(userId, hy_streamType, remoteView);
        }
        // 返回结果成功
        this.callbackSucc(callback);
    }


    /**
     * userId is required. It stops the SDK stream first, then removes the view from the page and
     * from its map.
     */
    @UniJSMethod(uiThread = true)
    public void stopRemoteView(JSONObject data, UniJSCallback callback) {

        String userId;
        if (!data.containsKey("userId")) {
            this.callbackParam(callback, "userId参数为必填");
            return;
        }
        // streamType is optional and defaults to TRTC_VIDEO_STREAM_TYPE_BIG.
        userId = data.getString("userId");

        // 依赖参数: streamType
        int streamType = data.containsKey("streamType") ? data.getIntValue("streamType") : TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG;
        // The mapped type is used only for the SDK stop call; the view is removed whatever the
        // type.
        int hy_streamType = dataModel.hyVideoStreamType(streamType);

        // With subCloudId both the cloud and its inner view map must exist.
        if (data.containsKey("subCloudId")) {
            String subCloudId = data.getString("subCloudId");
            mSubCloudList.get(subCloudId).stopRemoteView(userId, hy_streamType);
            // A sub-cloud with no remote views gives null here, and the next line throws.
            HashMap<String,TXCloudVideoView> hashMap = mSubCloudRemoteViewList.get(subCloudId);
            TXCloudVideoView videoView = hashMap.get(userId);
            // removeView accepts a view that is not a child or is null without error, so a user
            // that was never shown still gets through this step.
            mContainer.removeView(videoView);
            hashMap.remove(userId);
            mSubCloudRemoteViewList.put(subCloudId, hashMap);
        } else {
            // 调用trtc底层接口
            mTRTCCloud.stopRemoteView(userId, hy_streamType);
            // The main-cloud view is looked up by userId alone.
            TXCloudVideoView videoView = mRemoteViewList.get(userId);
            mContainer.removeView(videoView);
            mRemoteViewList.remove(userId);
        }
        this.callbackSucc(callback);
    }

    /**
     * Removes every remote view of the chosen cloud from the page, then stops all remote rendering
     * on that cloud.
     */
    @UniJSMethod(uiThread = true)
    public void stopAllRemoteView(JSONObject data, UniJSCallback callback) {
        // getOrDefault gives a throwaway empty map for a sub-cloud that has no remote views, so
        // the loop below does nothing in that case.
        Map<String, TXCloudVideoView> viewList = data.containsKey("subCloudId") ? mSubCloudRemoteViewList.getOrDefault(data.getString("subCloudId"), new HashMap<>()) : mRemoteViewList;
        Iterator<Map.Entry<String, TXCloudVideoView>> iterator = viewList.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry<String, TXCloudVideoView> entry = iterator.next();
            TXCloudVideoView videoView = entry.getValue();
            // Only the main container is searched; a view sitting in the floating window is not
            // removed from it by this call.
            mContainer.removeView(videoView);
            // iterator.remove deletes the entry while iterating, which avoids
            // ConcurrentModificationException.
            iterator.remove();
        }

        // The SDK calls come after the views are gone from the page.
        if(data.containsKey("subCloudId")) {
            String subCloudId = data.getString("subCloudId");
            // The sub-cloud itself must exist, or this lookup gives null and throws.
            mSubCloudList.get(subCloudId).stopAllRemoteView();
            // The whole inner map is dropped; the next startRemoteView for this sub-cloud creates
            // a new one.
            mSubCloudRemoteViewList.remove(subCloudId);
        } else {
            // The map is already empty after the loop; the clear is kept before the SDK call.
            mRemoteViewList.clear();
            mTRTCCloud.stopAllRemoteView();
        }
        this.callbackSucc(callback);
    }

    /**
     * userId is required; streamType defaults to the big stream and isMute to false, so omitting
     * isMute unmutes.
     */
    @UniJSMethod(uiThread = false)
    public void muteRemoteVideoStream(JSONObject data, UniJSCallback callback) {
        String userId;
        if (!data.containsKey("userId")) {
            this.callbackParam(callback, "userId参数为必填");
            return;
        }
        userId = data.getString("userId");

        // Mapped like the other stream-type inputs, with no -911 check.
        int streamType = data.containsKey("streamType") ? data.getIntValue("streamType") : TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG;
        int hy_streamType = dataModel.hyVideoStreamType(streamType);

        // The default false means a bare call resumes the user's video stream.
        boolean isMute = false;
        if (data.containsKey("isMute")) {
            isMute = data.getBooleanValue("isMute");
        }

        if(data.containsKey("subCloudId")) {
            String subCloudId = data.getString("subCloudId");
            mSubCloudList.get(subCloudId).muteRemoteVideoStream(userId, hy_streamType, isMute);
        } else {
            mTRTCCloud.muteRemoteVideoStream(userId, hy_streamType, isMute);
        }
        this.callbackSucc(callback);
    }

    /**
     * isMute defaults to false, so a bare call resumes all remote video on the chosen cloud.
     */
    @UniJSMethod(uiThread = false)
    public void muteAllRemoteVideoStreams(JSONObject data, UniJSCallback callback) {
        // The value applies to all users on one cloud; other sub-clouds are unaffected.
        boolean isMuted = false;
        if (data.containsKey("isMute")) {
            isMuted = data.getBooleanValue("isMute");
        }

        if(data.containsKey("subCloudId")) {
            String subCloudId = data.getString("subCloudId");
            mSubCloudList.get(subCloudId).muteAllRemoteVideoStreams(isMuted);
        } else {
            mTRTCCloud.muteAllRemoteVideoStreams(isMuted);
        }
        this.callbackSucc(callback);
    }

    /**
     * videoResolution and videoBitrate are required; the other encoder fields have defaults.
     */
    @UniJSMethod(uiThread = false)
    public void setVideoEncoderParam(JSONObject data, UniJSCallback callback) {
        if (!data.containsKey("videoResolution") || !data.containsKey("videoBitrate")) {
            this.callbackParam(callback, "videoResolution和videoBitrate参数为必填");
            return;
        }
        int paramVideoResolution = data.getIntValue("videoResolution");
        // The plugin resolution value is translated by the data model without a -911 check.
        int videoResolution = dataModel.hyVideoResolution(paramVideoResolution);

        // resMode 0 is mapped through hyVideoResolutionMode, like any given value.
        int paramResMode = data.containsKey("resMode") ? data.getIntValue("resMode") : 0;
        int resMode = dataModel.hyVideoResolutionMode(paramResMode);

        // Defaults: 15 fps, a minimum bitrate of 0 and adjustable resolution off.
        int videoFps = data.containsKey("videoFps") ? data.getIntValue("videoFps") : 15;
        int videoBitrate = data.getIntValue("videoBitrate");
        int minVideoBitrate = data.containsKey("minVideoBitrate") ? data.getIntValue("minVideoBitrate") : 0;
        boolean enableAdjustRes = data.containsKey("enableAdjustRes") ? data.getBooleanValue("enableAdjustRes") : false;

        // Every encoder field is set from the values above, so none keep the SDK object's own
        // defaults.
        TRTCCloudDef.TRTCVideoEncParam encParam  = new TRTCCloudDef.TRTCVideoEncParam();
        encParam.videoResolution = videoResolution;
        encParam.videoResolutionMode = resMode;
        encParam.videoFps = videoFps;
        encParam.videoBitrate = videoBitrate;
        encParam.minVideoBitrate = minVideoBitrate;
        encParam.enableAdjustRes = enableAdjustRes;

        if(data.containsKey("subCloudId")) {
            String subCloudId = data.getString("subCloudId");
            mSubCloudList.get(subCloudId).setVideoEncoderParam(encParam);
        } else {
            mTRTCCloud.setVideoEncoderParam(encParam);
        }
        this.callbackSucc(callback);
    }

    /**
     * Both preference and mode are required and are mapped by the data model.
     */
    @UniJSMethod(uiThread = false)
    public void setNetworkQosParam(JSONObject data, UniJSCallback callback) {
        if (!data.containsKey("preference") || !data.containsKey("mode")) {
            this.callbackParam(callback, "preference和mode参数为必填");
            return;
        }
        int preferenceValue = data.getIntValue("preference");
        // Mapped without a -911 check, and so is mode.
        int preference = dataModel.hyVideoQosPreference(preferenceValue);

        int modeValue = data.getIntValue("mode");
        // The mapped mode becomes controlMode on the QoS param.
        int mode = dataModel.hyControlMode(modeValue);

        TRTCCloudDef.TRTCNetworkQosParam qosParam = new TRTCCloudDef.TRTCNetworkQosParam();
        qosParam.preference = preference;
        qosParam.controlMode = mode;

        if(data.containsKey("subCloudId")) {
            String subCloudId = data.getString("subCloudId");
            mSubCloudList.get(subCloudId).setNetworkQosParam(qosParam);
        } else {
            mTRTCCloud.setNetworkQosParam(qosParam);
        }
        this.callbackSucc(callback);
    }

    /**
     * fillMode, mirrorType and rotation are all required, and each is mapped by the data model.
     */
    @UniJSMethod(uiThread = false)
    public void setLocalRenderParams(JSONObject data, UniJSCallback callback) {
        if (!data.containsKey("fillMode") || !data.containsKey("mirrorType") || !data.containsKey("rotation")) {
            this.callbackParam(callback, "fillMode、mirrorType和rotation参数为必填");
            return;
        }
        // Each mapped value is assigned to TRTCRenderParams directly.
        int fillModeValue = data.getIntValue("fillMode");
        int fillMode = dataModel.hyVideoRenderMode(fillModeValue);

        int mirrorTypeValue = data.getIntValue("mirrorType");
        int mirrorType = dataModel.hyVideoMirrorType(mirrorTypeValue);

        int rotationValue = data.getIntValue("rotation");
        int rotation = dataModel.hyVideoRotation(rotationValue);

        // Same subCloudId routing follows.
        TRTCCloudDef.TRTCRenderParams params = new TRTCCloudDef.TRTCRenderParams();
        params.fillMode = fillMode;
        params.mirrorType = mirrorType;
        params.rotation = rotation;

        if(data.containsKey("subCloudId")) {
            String subCloudId = data.getString("subCloudId");
            mSubCloudList.get(subCloudId).setLocalRenderParams(params);
        } else {
            mTRTCCloud.setLocalRenderParams(params);
        }
        this.callbackSucc(callback);
    }

    /**
     * userId and renderParams are required; streamType defaults to the big stream.
     */
    @UniJSMethod(uiThread = false)
    public void setRemoteRenderParams(JSONObject data, UniJSCallback callback) {
        String userId;
        if (!data.containsKey("userId") || !data.containsKey("renderParams")) {
            this.callbackParam(callback, "userId和renderParams参数为必填");
            return;
        }
        userId = data.getString("userId");

        // Mapped like the other stream-type inputs.
        int streamType = data.containsKey("streamType") ? data.getIntValue("streamType") : TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG;
        int hy_streamType = dataModel.hyVideoStreamType(streamType);

        // Inside renderParams the three keys are not checked, so a missing one is read as 0 and
        // then mapped.
        JSONObject renderParams = data.getJSONObject("renderParams");
        // fillMode 0 is passed to hyVideoRenderMode like any other value.
        int fillModeValue = renderParams.getIntValue("fillMode");
        int fillMode = dataModel.hyVideoRenderMode(fillModeValue);

        int mirrorTypeValue = renderParams.getIntValue("mirrorType");
        int mirrorType = dataModel.hyVideoMirrorType(mirrorTypeValue);

        int rotationValue = renderParams.getIntValue("rotation");
        int rotation = dataModel.hyVideoRotation(rotationValue);

        TRTCCloudDef.TRTCRenderParams params = new TRTCCloudDef.TRTCRenderParams();
        params.fillMode = fillMode;
        params.mirrorType = mirrorType;
        params.rotation = rotation;

        if(data.containsKey("subCloudId")) {
            String subCloudId = data.getString("subCloudId");
            mSubCloudList.get(subCloudId).setRemoteRenderParams(userId, hy_streamType, params);
        } else {
            mTRTCCloud.setRemoteRenderParams(userId, hy_streamType, params);
        }
        this.callbackSucc(callback);
    }
    // ----------------------远端相关操作---------------------------------------------------
    // ----------------------vedio base前置设置--------------------------------------------
    @UniJSMethod(uiThread = false)
    public void setVideoEncoderRotation(JSONObject data, UniJSCallback callback) {
        // rotation is required and mapped by hyVideoEncoderRotation.
        if(!data.containsKey("rotation")) {
            this.callbackParam(callback, "rotation参数为必填");
            return;
        }
        int defaultValue = data.getIntValue("rotation");
        // The mapped value is sent to the chosen cloud's encoder.
        int rotation = dataModel.hyVideoEncoderRotation(defaultValue);

        if(data.containsKey("subCloudId")) {
            String subCloudId = data.getString("subCloudId");
            mSubCloudList.get(subCloudId).setVideoEncoderRotation(rotation);
        } else {
            mTRTCCloud.setVideoEncoderRotation(rotation);
        }
        this.callbackSucc(callback);
    }

    /**
     * Encoder mirroring defaults to false, so a bare call turns it off.
     */
    @UniJSMethod(uiThread = false)
    public void setVideoEncoderMirror(JSONObject data, UniJSCallback callback) {
        // Only the encoded stream is affected here; the local preview's mirroring is set through
        // setLocalRenderParams.
        boolean mirror = false;
        if(data.containsKey("isMirror")) {
            mirror = data.getBooleanValue("isMirror");
        }

        if(data.containsKey("subCloudId")) {
            String subCloudId = data.getString("subCloudId");
            mSubCloudList.get(subCloudId).setVideoEncoderMirror(mirror);
        } else {
            mTRTCCloud.setVideoEncoderMirror(mirror);
        }
        this.callbackSucc(callback);
    }

    /**
     * mode is required and mapped by hyGSensorMode.
     */
    @UniJSMethod(uiThread = false)
    public void setGSensorMode(JSONObject data, UniJSCallback callback) {
        if(!data.containsKey("mode")) {
            this.callbackParam(callback, "mode参数为必填");
            return;
        }

        int value = data.getIntValue("mode");
        // The mapped value, despite its local name, is what the chosen cloud receives.
        int defaultValue = dataModel.hyGSensorMode(value);
        if(data.containsKey("subCloudId")) {
            String subCloudId = data.getString("subCloudId");
            mSubCloudList.get(subCloudId).setGSensorMode(defaultValue);
        } else {
            mTRTCCloud.setGSensorMode(defaultValue);
        }
        this.callbackSucc(callback);
    }

    /**
     * Builds the small-stream encoder settings with the same defaults as setVideoEncoderParam and
     * sends them together with an on/off flag.
     */
    @UniJSMethod(uiThread = false)
    public void enableEncSmallVideoStream(JSONObject data, UniJSCallback callback) {
        if (!data.containsKey("videoResolution") || !data.containsKey("videoBitrate")) {
            this.callbackParam(callback, "videoResolution和videoBitrate参数为必填");
            return;
        }
        int paramVideoResolution = data.getIntValue("videoResolution");
        int videoResolution = dataModel.hyVideoResolution(paramVideoResolution);

        int paramResMode = data.containsKey("resMode") ? data.getIntValue("resMode") : 0;
        int resMode = dataModel.hyVideoResolutionMode(paramResMode);

        int videoFps = data.containsKey("videoFps") ? data.getIntValue("videoFps") : 15;
        int videoBitrate = data.getIntValue("videoBitrate");
        int minVideoBitrate = data.containsKey("minVideoBitrate") ? data.getIntValue("minVideoBitrate") : 0;
        boolean enableAdjustRes = data.containsKey("enableAdjustRes") ? data.getBooleanValue("enableAdjustRes") : false;

        // The encoder params are built even when the stream is being disabled.
        TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
        encParam.videoResolution = videoResolution;
        encParam.videoResolutionMode = resMode;
        encParam.videoFps = videoFps;
        encParam.videoBitrate = videoBitrate;
        encParam.minVideoBitrate = minVideoBitrate;
        encParam.enableAdjustRes = enableAdjustRes;

        // enable defaults to false, so a call without it turns the small stream off even though
        // encoder values were given.
        boolean enable = false;
        if(data.containsKey("enable")) {
            enable = data.getBooleanValue("enable");
        }
        if(data.containsKey("subCloudId")) {
            String subCloudId = data.getString("subCloudId");
            mSubCloudList.get(subCloudId).enableEncSmallVideoStream(enable, encParam);
        } else {
            mTRTCCloud.enableEncSmallVideoStream(enable, encParam);
        }
        this.callbackSucc(callback);
    }

    /**
     * userId is required; streamType defaults to the big stream.
     */
    @UniJSMethod(uiThread = false)
    public void setRemoteVideoStreamType(JSONObject data, UniJSCallback callback) {
        String userId;
        if (!data.containsKey("userId")) {
            this.callbackParam(callback, "userId参数为必填");
            return;
        }
        userId = data.getString("userId");

        // Selects which of the user's streams the chosen cloud receives.
        int streamType = data.containsKey("streamType") ? data.getIntValue("streamType") : TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG;
        int hy_streamType = dataModel.hyVideoStreamType(streamType);

        if(data.containsKey("subCloudId")) {
            String subCloudId = data.getString("subCloudId");
            mSubCloudList.get(subCloudId).setRemoteVideoStreamType(userId, hy_streamType);
        } else {
            mTRTCCloud.setRemoteVideoStreamType(userId, hy_streamType);
        }
        this.callbackSucc(callback);
    }
    // ----------------------vedio base前置设置--------------------------------------------
    // ----------------------功能设置 ---------------------------------------------------
    @UniJSMethod(uiThread = true)
    public void snapshotVideo(JSONObject data, final UniJSCallback callback) {
        // Runs on the UI thread. It requests a snapshot and replies only from the SDK's completion
        // callback, never on the request path.
        String userId;
        if (!data.containsKey("userId")) {
            this.callbackParam(callback, "userId参数为必填");
            return;
        }
        userId = data.getString("userId");

        // Mapped like the other stream-type inputs.
        int streamType = data.containsKey("streamType") ? data.getIntValue("streamType") : TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG;
        int hy_streamType = dataModel.hyVideoStreamType(streamType);

        // sourceType defaults to 0 and is mapped by hySnapshotSourceType.
        int sourceType = data.containsKey("sourceType") ? data.getIntValue("sourceType") : 0;
        // The mapped source type is passed unchanged to the SDK snapshot call.
        int hy_sourceType = dataModel.hySnapshotSourceType(sourceType);

        // The image location comes from randomFilePath built in the completion callback below, not
        // from this value.
        String path = data.getString("path");

        if (data.containsKey("subCloudId")) {
            String subCloudId = data.getString("subCloudId");
            // The sub-cloud must exist; its snapshot completion follows the same steps as the
            // main-cloud branch.
            mSubCloudList.get(subCloudId).snapshotVideo(userId, hy_streamType, hy_sourceType, new TRTCCloudListener.TRTCSnapshotListener() {
                @Override
                public void onSnapshotComplete(Bitmap bitmap) {
                    // Each snapshot gets a relative path under this folder with a random UUID name
                    // and a .png suffix, so repeated snapshots never overwrite each other.
                    String basePath = "tencent/trtc/snapshot/";
                    String randomFilePath = basePath + UUID.randomUUID().toString() + ".png";
                    // dataModel.jsImage receives the bitmap and the relative path, and returns the
                    // path that is handed back to JavaScript.
                    String jsImagePath = dataModel.jsImage(bitmap, randomFilePath);

                    JSONObject resultData = new JSONObject();
                    resultData.put("status", true);
                    resultData.put("path", jsImagePath);
                    // invoke, not keep-alive, so each snapshot request gets exactly one reply.
                    callback.invoke(resultData);
                }
            });
        } else {
            // Main-cloud variant; the completion steps are the same.
            mTRTCCloud.snapshotVideo(userId, hy_streamType, hy_sourceType, new TRTCCloudListener.TRTCSnapshotListener() {
                @Override
                public void onSnapshotComplete(Bitmap bitmap) {
                    String basePath = "tencent/trtc/snapshot/";
                    String randomFilePath = basePath + UUID.randomUUID().toString() + ".png";
                    String jsImagePath = dataModel.jsImage(bitmap, randomFilePath);

                    JSONObject resultData = new JSONObject();
                    resultData.put("status", true);
                    resultData.put("path", jsImagePath);
                    callback.invoke(resultData);
                }
            });
        }
    }

    /**
     * Main cloud only. userId is required, and each point list is optional.
     */
    @UniJSMethod(uiThread = false)
    public void setPerspectiveCorrectionWithUser(JSONObject data, UniJSCallback callback) {
        String userId;
        if (!data.containsKey("userId")) {
            this.callbackParam(callback, "userId参数为必填");
            return;
        }
        userId = data.getString("userId");

        // A missing srcPoints is passed to the SDK as null.
        PointF[] srcPoints = null;
        if(data.containsKey("srcPoints")) {
            JSONArray srcJsonArray = data.getJSONArray("srcPoints");
            // The array length equals the JSON array length; each element needs x and y, and
            // missing values read as 0.
            srcPoints = new PointF[srcJsonArray.size()];
            for (int i = 0; i < srcJsonArray.size(); i++) {
                JSONObject item = srcJsonArray.getJSONObject(i);
                float x = item.getFloatValue("x");
                float y = item.getFloatValue("y");
                PointF point = new PointF();
                point.x = x;
                point.y = y;
                srcPoints[i] = point;
            }
        }

        // Same conversion for the destination points; a missing list stays null.
        PointF[] dstPoints = null;
        if(data.containsKey("dstPoints")) {
            JSONArray dstPointJsonArray = data.getJSONArray("dstPoints");
            dstPoints = new PointF[dstPointJsonArray.size()];
            for (int j = 0; j < dstPointJsonArray.size(); j++) {
                JSONObject item = dstPointJsonArray.getJSONObject(j);
                float x = item.getFloatValue("x");
                float y = item.getFloatValue("y");
                PointF point = new PointF();
                point.x = x;
                point.y = y;
                dstPoints[j] = point;
            }
        }

        // Both arrays go to the SDK as built, with no check that their lengths match.
        mTRTCCloud.setPerspectiveCorrectionPoints(userId, srcPoints, dstPoints);
        this.callbackSucc(callback);
    }

    /**
     * Main cloud only; mode is required and mapped by the data model.
     */
    @UniJSMethod(uiThread = false)
    public void setGravitySensorAdaptiveMode(JSONObject options, UniJSCallback callback){
        if(!options.containsKey("mode")){
            callbackParam(callback, "mode参数为必填");
            return;
        }
        int mode = options.getIntValue("mode");
        // The mapped mode is passed without a -911 check.
        int hyMode = dataModel.hyGravitySensorAdaptiveMode(mode);
        mTRTCCloud.setGravitySensorAdaptiveMode(hyMode);
        callbackSucc(callback);
    }
    
    /*音频模块 Start*/
    @UniJSMethod(uiThread = false)
    public void startLocalAudio(JSONObject options, UniJSCallback callback) {
        // quality is required and mapped by hyAudioQuality.
        if(!options.containsKey("quality")){
            callbackParam(callback, "quality参数为必填");
            return ;
        }
        int quality = options.getIntValue("quality");
        // Same subCloudId routing follows.
        int hyQuality = dataModel.hyAudioQuality(quality);
        if(options.containsKey("subCloudId")){
            String subCloudId = options.getString("subCloudId");
            mSubCloudList.get(subCloudId).startLocalAudio(hyQuality);
        }else{
            mTRTCCloud.startLocalAudio(hyQuality);
        }
        callbackSucc(callback);
    }

    /**
     * Same subCloudId routing; no parameters are required.
     */
    @UniJSMethod(uiThread = false)
    public void stopLocalAudio(JSONObject options, UniJSCallback callback) {
        if(options.containsKey("subCloudId")){
            String subCloudId = options.getString("subCloudId");
            mSubCloudList.get(subCloudId).stopLocalAudio();
        }else{
            mTRTCCloud.stopLocalAudio();
        }
        callbackSucc(callback);
    }

    /**
     * isMute defaults to false, so a bare call unmutes local audio.
     */
    @UniJSMethod(uiThread = false)
    public void muteLocalAudio(JSONObject options, UniJSCallback callback) {
        // The value goes to the chosen cloud only.
        boolean isMute = options.containsKey("isMute") ? options.getBooleanValue("isMute") : false;
        if(options.containsKey("subCloudId")){
            String subCloudId = options.getString("subCloudId");
            mSubCloudList.get(subCloudId).muteLocalAudio(isMute);
        }else{
            mTRTCCloud.muteLocalAudio(isMute);
        }
        callbackSucc(callback);
    }

    /**
     * userId is required; isMute defaults to false, so omitting it unmutes that user.
     */
    @UniJSMethod(uiThread = false)
    public void muteRemoteAudio (JSONObject options, UniJSCallback callback) {
        if(!options.containsKey("userId")){
            callbackParam(callback, "userId参数为必填");
            return;
        }
        String userId = options.getString("userId");
        // Same subCloudId routing follows.
        boolean isMute = options.containsKey("isMute") ? options.getBooleanValue("isMute") : false;
        if(options.containsKey("subCloudId")){
            String subCloudId = options.getString("subCloudId");
            mSubCloudList.get(subCloudId).muteRemoteAudio(userId,isMute);
        }else{
            mTRTCCloud.muteRemoteAudio(userId,isMute);
        }
        callbackSucc(callback);
    }

    /**
     * isMute defaults to false, so a bare call unmutes all remote audio on the chosen cloud.
     */
    @UniJSMethod(uiThread = false)
    public void muteAllRemoteAudio(JSONObject options, UniJSCallback callback) {
        boolean isMute = options.containsKey("isMute") ? options.getBooleanValue("isMute") : false;
        if(options.containsKey("subCloudId")){
            String subCloudId = options.getString("subCloudId");
            mSubCloudList.get(subCloudId).muteAllRemoteAudio(isMute);
        }else{
            mTRTCCloud.muteAllRemoteAudio(isMute);
        }
        callbackSucc(callback);
    }

    /**
     * userId is required; volume defaults to 100.
     */
    @UniJSMethod(uiThread = false)
    public void setRemoteAudioVolume (JSONObject options, UniJSCallback callback) {
        if(!options.containsKey("userId")){
            callbackParam(callback, "userId参数为必填");
            return;
        }
        String userId = options.getString("userId");
        // The value is passed as given, with no range check here.
        int volume = options.containsKey("volume") ? options.getIntValue("volume") : 100;
        if(options.containsKey("subCloudId")){
            String subCloudId = options.getString("subCloudId");
            mSubCloudList.get(subCloudId).setRemoteAudioVolume(userId,volume);
        }else{
            mTRTCCloud.setRemoteAudioVolume(userId,volume);
        }
        callbackSucc(callback);
    }

    /**
     * volume defaults to 100 and is passed as given.
     */
    @UniJSMethod(uiThread = false)
    public void setAudioCaptureVolume (JSONObject options, UniJSCallback callback) {
        // The capture volume is set on the chosen cloud only.
        int volume = options.containsKey("volume") ? options.getIntValue("volume") : 100;
        if(options.containsKey("subCloudId")){
            String subCloudId = options.getString("subCloudId");
            mSubCloudList.get(subCloudId).setAudioCaptureVolume(volume);
        }else{
            mTRTCCloud.setAudioCaptureVolume(volume);
        }
        callbackSucc(callback);
    }

    /**
     * Reads the capture volume of the chosen cloud and returns it in the reply.
     */
    @UniJSMethod(uiThread = false)
    public void getAudioCaptureVolume (JSONObject options, UniJSCallback callback) {
        int volume;
        if(options.containsKey("subCloudId")){
            String subCloudId = options.getString("subCloudId");
            volume = mSubCloudList.get(subCloudId).getAudioCaptureVolume();
        }else{
          volume = mTRTCCloud.getAudioCaptureVolume();
        }
        // The reply carries status true and volume, as a single invoke.
        JSONObject obj = new JSONObject();
        obj.put("status",true);
        obj.put("volume",volume);
        callback.invoke(obj);
    }

    /**
     * volume defaults to 100; same subCloudId routing.
     */
    @UniJSMethod(uiThread = false)
    public void setAudioPlayoutVolume (JSONObject options, UniJSCallback callback) {
        int volume = options.containsKey("volume") ? options.getIntValue("volume") : 100;
        if(options.containsKey("subCloudId")){
            String subCloudId = options.getString("subCloudId");
            mSubCloudList.get(subCloudId).setAudioPlayoutVolume(volume);
        }else{
           mTRTCCloud.setAudioPlayoutVolume(volume);
        }
        callbackSucc(callback);
    }

    /**
     * Like getAudioCaptureVolume, but for playout volume.
     */
    @UniJSMethod(uiThread = false)
    public void getAudioPlayoutVolume (JSONObject options, UniJSCallback callback) {
        int volume;
        if(options.containsKey("subCloudId")){
            String subCloudId = options.getString("subCloudId");
            volume = mSubCloudList.get(subCloudId).getAudioPlayoutVolume();
        }else{
            volume = mTRTCCloud.getAudioPlayoutVolume();
        }
        JSONObject obj = new JSONObject();
        obj.put("status",true);
        obj.put("volume",volume);
        callback.invoke(obj);
    }

    /**
     * enable defaults to false, so a bare call turns volume evaluation off.
     */
    @UniJSMethod(uiThread = false)
    public void enableAudioVolumeEvaluation (JSONObject options, UniJSCallback callback) {
        // The params object is created in every case; without a params key its own field defaults
        // are sent.
        boolean enable = options.containsKey("enable") ? options.getBooleanValue("enable") : false;
        // Fields are set only inside the branch below, when params is given.
        TRTCCloudDef.TRTCAudioVolumeEvaluateParams params = new TRTCCloudDef.TRTCAudioVolumeEvaluateParams();
        if(options.containsKey("params")){
            JSONObject paramsObj = options.getJSONObject("params");
            boolean enableSpectrumCalculation = paramsObj.containsKey("enableSpectrumCalculation") ? paramsObj.getBooleanValue("enableSpectrumCalculation") : false;
            boolean enablePitchCalculation = paramsObj.containsKey("enablePitchCalculation") ? paramsObj.getBooleanValue("enablePitchCalculation") : false;
            boolean enableVadDetection =  paramsObj.containsKey("enableVadDetection") ? paramsObj.getBooleanValue("enableVadDetection") : false;
            // When params is given, interval defaults to 300 and the three feature flags default
            // to false.
            int interval = paramsObj.containsKey("interval") ? paramsObj.getIntValue("interval") : 300;

            params.enableSpectrumCalculation = enableSpectrumCalculation;
            params.enablePitchCalculation = enablePitchCalculation;
            params.enableVadDetection = enableVadDetection;
            params.interval = interval;
        }

        if(options.containsKey("subCloudId")){
            String subCloudId = options.getString("subCloudId");
            mSubCloudList.get(subCloudId).enableAudioVolumeEvaluation(enable,params);
        }else{
           mTRTCCloud.enableAudioVolumeEvaluation(enable,params);
        }
        callbackSucc(callback);
    }

    /**
     * filePath and type are required. The path is relative to docPath, and parent folders are
     * created before the SDK is asked to record.
     */
    @UniJSMethod(uiThread = false)
    public void startAudioRecording (JSONObject options, UniJSCallback callback) {
        if(!options.containsKey("filePath") || !options.containsKey("type")){
            callbackParam(callback, "filePath和type参数为必填");
            return;
        }
        String filePath = options.getString("filePath");
        // For example, docPath "/sdcard/app/doc" and filePath "rec/a.aac" give
        // "/sdcard/app/doc/rec/a.aac".
        filePath = docPath + "/" + filePath;
        File file = new File (filePath);
        // The joined path always contains "/", so getParentFile is not null here.
        File fileParent = file.getParentFile();
        // mkdirs is called only when the folder is missing, and its result is not checked; a
        // folder that cannot be made shows up as the SDK's status code.
        if (!fileParent.exists()) {
            fileParent.mkdirs();
        }
        int recordingContent = options.getIntValue("type");
        // The plugin type is mapped to the SDK's recording content value.
        recordingContent = dataModel.hyAudioRecordingContent(recordingContent);
        TRTCCloudDef.TRTCAudioRecordingParams params = new TRTCCloudDef.TRTCAudioRecordingParams();
        params.filePath = filePath;
        params.recordingContent = recordingContent;
        // maxDurationPerFile is set only when given, so the SDK default applies otherwise.
        if(options.containsKey("maxDurationPerFile")){
           params.maxDurationPerFile = options.getIntValue("maxDurationPerFile");
        }

        int status;  //0表示正常，-1表示录音已经开始，-2表示文件或目录创建失败，-3表示后缀指定的音频格式不支持
        if(options.containsKey("subCloudId")){
            String subCloudId = options.getString("subCloudId");
            status = mSubCloudList.get(subCloudId).startAudioRecording(params);
        }else{
          status = mTRTCCloud.startAudioRecording(params);
        }
        // Only status 0 counts as success.
        if(status == 0){
            callbackSucc(callback);
        }else{
            // Status codes not listed below keep an empty message but are still reported as
            // failures.
            String msg = "";
            JSONObject obj = new JSONObject();
            if(status == -3){
                msg = "后缀指定的音频格式不支持";
            }else if(status == -2){
                msg = "文件或目录创建失败";
            }else if(status == -1){
                msg = "录音已经开始";
            }
            // The SDK's own status is sent as the code, instead of the usual 911, so JavaScript
            // can tell the causes apart.
            callbackFail(callback, status, msg);
        }
    }

    /**
     * Same subCloudId routing; no parameters are required.
     */
    @UniJSMethod(uiThread = false)
    public void stopAudioRecording (JSONObject options, UniJSCallback callback) {
        if(options.containsKey("subCloudId")){
            String subCloudId = options.getString("subCloudId");
            mSubCloudList.get(subCloudId).stopAudioRecording();
        }else{
            mTRTCCloud.stopAudioRecording();
        }
        callbackSucc(callback);
    }

    /**
     * filePath and recordType are required, and the path is joined with docPath as in
     * startAudioRecording.
     */
    @UniJSMethod(uiThread = false)
    public void startLocalRecording (JSONObject options, UniJSCallback callback) {
        if(!options.containsKey("filePath") || !options.containsKey("recordType")){
            callbackParam(callback, "filePath和recordType参数为必填");
            return;
        }
        String filePath = options.getString("filePath");
        // A relative filePath ends up under docPath; an absolute one is still prefixed with it.
        filePath = docPath + "/" + filePath;
        File file = new File (filePath);
        File fileParent = file.getParentFile();
        if (!fileParent.exists()) {
            fileParent.mkdirs();
        }
        int recordType = options.getIntValue("recordType");
        recordType = dataModel.hyRecordType(recordType);
        // interval defaults to -1 when not given.
        int interval = -1;
        if(options.containsKey("interval")){
            interval = options.getIntValue("interval");
        }

        TRTCCloudDef.TRTCLocalRecordingParams params = new TRTCCloudDef.TRTCLocalRecordingParams();
        params.filePath = filePath;
        params.recordType = recordType;
        params.interval = interval;
        if(options.containsKey("maxDurationPerFile")){
           params.maxDurationPerFile = options.getIntValue("maxDurationPerFile");
        }
        if(options.containsKey("subCloudId")){
            String subCloudId = options.getString("subCloudId");
            mSubCloudList.get(subCloudId).startLocalRecording(params);
        }else{
           mTRTCCloud.startLocalRecording(params);
        }
        // The SDK start call returns nothing here, so success is always reported once parameters
        // pass.
        callbackSucc(callback);
    }

    /**
     * Same subCloudId routing; no parameters are required.
     */
    @UniJSMethod(uiThread = false)
    public void stopLocalRecording (JSONObject options, UniJSCallback callback) {
        if(options.containsKey("subCloudId")){
            String subCloudId = options.getString("subCloudId");
            mSubCloudList.get(subCloudId).stopLocalRecording();
        }else{
            mTRTCCloud.stopLocalRecording();
        }
        callbackSucc(callback);
    }

    /**
     * Main cloud only. maxCount and includeUsers are required.
     */
    @UniJSMethod(uiThread = false)
    public void setRemoteAudioParallelParams (JSONObject options, UniJSCallback callback) {
        if(!options.containsKey("maxCount") || !options.containsKey("includeUsers")){
            callbackParam(callback, "maxCount和includeUsers参数为必填");
            return;
        }
        int maxCount =  options.getIntValue("maxCount");
        JSONArray includeUsersJson = options.getJSONArray("includeUsers");
        TRTCCloudDef.TRTCAudioParallelParams params = new TRTCCloudDef.TRTCAudioParallelParams();
        ArrayList<String> includeUsers = new ArrayList<String>();
        // Each array element is read with getString, so non-string ids are converted to text.
        for(int i = 0; i< includeUsersJson.size(); i++){
            String userId = includeUsersJson.getString(i);
            includeUsers.add(userId);
        }

        params.maxCount = maxCount;
        params.includeUsers = includeUsers;
        // There is no subCloudId routing for this call.
        mTRTCCloud.setRemoteAudioParallelParams(params);
        callbackSucc(callback);
    }

    /**
     * Main cloud only; enable defaults to false, so a bare call turns 3D spatial audio off.
     */
    @UniJSMethod(uiThread = false)
    public void enable3DSpatialAudioEffect (JSONObject options, UniJSCallback callback) {
        boolean enable = options.containsKey("enable") ? options.getBooleanValue("enable") : false;
        mTRTCCloud.enable3DSpatialAudioEffect(enable);
        callbackSucc(callback);
    }

    /**
     * Main cloud only. All four arrays are required and each must hold at least 3 elements; a
     * shorter array throws IndexOutOfBoundsException, and extra elements are ignored.
     */
    @UniJSMethod(uiThread = false)
    public void updateSelf3DSpatialPosition (JSONObject options, UniJSCallback callback) {
        if(!options.containsKey("position") || !options.containsKey("axisForward") || !options.containsKey("axisRight") || !options.containsKey("axisUp")){
            callbackParam(callback, "position、axisForward、axisRight和axisUp参数为必填");
            return;
        }
        JSONArray positionJson = options.getJSONArray("position");
        // The position is read as integers, while the three axes are read as floats.
        int[] position = new int[3];
        for(int i = 0; i < position.length; i++){
            position[i] = positionJson.getIntValue(i);
        }
        JSONArray axisForwardJson = options.getJSONArray("axisForward");
        // Each axis vector takes exactly the first three values.
        float[] axisForward = new float[3];
        for(int i = 0; i < axisForward.length; i++){
            axisForward[i] = axisForwardJson.getFloatValue(i);
        }
        JSONArray axisRightJson = options.getJSONArray("axisRight");
        float[] axisRight = new float[3];
        for(int i = 0; i < axisRight.length; i++){
            axisRight[i] = axisRightJson.getFloatValue(i);
        }
        JSONArray axisUpJson = options.getJSONArray("axisUp");
        float[] axisUp = new float[3];
        for(int i = 0; i < axisUp.length; i++){
           axisUp[i] = axisUpJson.getFloatValue(i);
        }
        // The four arrays are sent together in one call.
        mTRTCCloud.updateSelf3DSpatialPosition(position,axisForward,axisRight,axisUp);
        callbackSucc(callback);
    }

    /**
     * Main cloud only. userId and position are required, and position needs at least 3 elements.
     */
    @UniJSMethod(uiThread = false)
    public void updateRemote3DSpatialPosition (JSONObject options, UniJSCallback callback) {
        if(!options.containsKey("userId") || !options.containsKey("position")){
            callbackParam(callback, "userId和position参数为必填");
            return;
        }
        String userId = options.getString("userId");
        JSONArray positionJson = options.getJSONArray("position");
        // As in updateSelf3DSpatialPosition, only the first three integers are used.
        int[] position = new int[3];
        for(int i = 0; i < position.length; i++){
            position[i] = positionJson.getIntValue(i);
        }
        mTRTCCloud.updateRemote3DSpatialPosition(userId,position);
        callbackSucc(callback);
    }

    /**
     * Main cloud only. userId and range are required, and range is read as an integer.
     */
    @UniJSMethod(uiThread = false)
    public void set3DSpatialReceivingRange (JSONObject options, UniJSCallback callback) {
        if(!options.containsKey("userId") || !options.containsKey("range")){
            callbackParam(callback, "userId和range参数为必填");
            return;
        }
        String userId = options.getString("userId");
        int range = options.getIntValue("range");
        mTRTCCloud.set3DSpatialReceivingRange(userId, range);
        callbackSucc(callback);
    }
    /*音频模块 End*/
    
    /*视频设备模块 Start*/
    @UniJSMethod(uiThread = false)
    public void isFrontCamera (JSONObject options, UniJSCallback callback) {
        // Uses the device manager of the main cloud; there is no sub-cloud variant.
        boolean isFront = mDeviceManager.isFrontCamera();
        JSONObject obj = new JSONObject();
        obj.put("status",true);
        obj.put("isFront",isFront);
        callback.invoke(obj);
    }

    /**
     * isFront defaults to false, so a bare call selects the non-front camera.
     */
    @UniJSMethod(uiThread = false)
    public void switchCamera (JSONObject options, UniJSCallback callback) {
        boolean isFront = options.containsKey("isFront") ? options.getBooleanValue("isFront") : false;
        mDeviceManager.switchCamera(isFront);
        callbackSucc(callback);
    }

    /**
     * Returns the maximum zoom ratio reported by the main cloud's device manager.
     */
    @UniJSMethod(uiThread = false)
    public void getCameraZoomMaxRatio (JSONObject options, UniJSCallback callback) {
        float maxRatio = mDeviceManager.getCameraZoomMaxRatio();
        JSONObject obj = new JSONObject();
        obj.put("status",true);
        obj.put("maxRatio",maxRatio);
        callback.invoke(obj);
    }

    /**
     * ratio is required and read as a float.
     */
    @UniJSMethod(uiThread = false)
    public void setCameraZoomRatio (JSONObject options, UniJSCallback callback) {
        if(!options.containsKey("ratio")){
          callbackParam(callback, "ratio参数为必填");
          return;
        }
        // Passed as given, with no check against getCameraZoomMaxRatio.
        float ratio = options.getFloatValue("ratio");
        mDeviceManager.setCameraZoomRatio(ratio);
        callbackSucc(callback);
    }

    /**
     * enable defaults to false. A non-zero return from the device manager is reported with code
     * 911.
     */
    @UniJSMethod(uiThread = false)
    public void enableCameraAutoFocus (JSONObject options, UniJSCallback callback) {
        boolean enable = options.containsKey("enable") ? options.getBooleanValue("enable") : false;
        // Only 0 counts as success.
        int state = mDeviceManager.enableCameraAutoFocus(enable);
        if(state != 0){
            callbackFail(callback, "设置是否自动人脸识别位置失败");
        }else{
            callbackSucc(callback);
        }
    }

    /**
     * The result is returned under the key enable, not isEnabled.
     */
    @UniJSMethod(uiThread = false)
    public void isAutoFocusEnabled (JSONObject options, UniJSCallback callback) {
        boolean isEnabled = mDeviceManager.isAutoFocusEnabled();
        JSONObject obj = new JSONObject();
        obj.put("status",true);
        obj.put("enable",isEnabled);
        callback.invoke(obj);
    }

    /**
     * x and y are required and passed as integers without dp conversion.
     */
    @UniJSMethod(uiThread = false)
    public void setCameraFocusPosition(JSONObject options, UniJSCallback callback) {
        if(!options.containsKey("x") || !options.containsKey("y")){
          callbackParam(callback, "x和y参数为必填");
          return;
        }
        // Unlike the view rects, these coordinates are not passed through dipToPix.
        int x = options.getIntValue("x");
        int y = options.getIntValue("y");
        mDeviceManager.setCameraFocusPosition(x,y);
        callbackSucc(callback);
    }

    /**
     * enable defaults to false, so a bare call turns the torch off.
     */
    @UniJSMethod(uiThread = false)
    public void enableCameraTorch(JSONObject options, UniJSCallback callback) {
        boolean enable = options.containsKey("enable") ? options.getBoolean("enable") : false;
        boolean isEnabled = mDeviceManager.enableCameraTorch(enable);
        // The reply's status carries the boolean returned by the device manager, so false here
        // comes from the device, not from bad parameters.
        callbackSucc(callback, isEnabled);
    }

    /**
     * route is required and mapped to an SDK TXAudioRoute by the data model.
     */
    @UniJSMethod(uiThread = false)
    public void setAudioRoute(JSONObject options, UniJSCallback callback) {
        if(!options.containsKey("route")){
            callbackParam(callback, "route参数为必填");
            return;
        }
        int route = options.getIntValue("route");
        // The mapped enum is passed to the device manager.
        TXDeviceManager.TXAudioRoute hyRoute = dataModel.hyAudioRoute(route);
        int status = mDeviceManager.setAudioRoute(hyRoute); //0代表成功，否则返回失败
        // A non-zero status is reported as a failure with code 911.
        if(status != 0){
            callbackFail(callback,"设置设备音频路由失败");
        }else{
            callbackSucc(callback);
        }
    }
    /*视频设备模块 End*/

	/**
	 * 设置曝光参数
	 * @param options
	 * @param jsCallback
	 */

	@UniJSMethod(uiThread = false)
	public void setExposureCompensation(JSONObject options, UniJSCallback jsCallback){
		// 非空检验
		boolean containedCheck = options.containsKey("value");
		// value is required and read as a float.
		if(!containedCheck){
			callbackParam(jsCallback,"value参数为必填");
			return;
		}
		// 获取参数
		float value = options.getFloatValue("value");
		// 调用原生api
		int setExposureCompensation = mDeviceManager.setExposureCompensation(value);
		// Only 0 counts as success; any other result fails with code 911.
		if(setExposureCompensation == 0) {
			callbackSucc(jsCallback);
		} else {
			callbackFail(jsCallback, "设置设备音频路由失败");
		}
	}

	/**
	 * 设置摄像头配置
	 * @param options
	 * @param jsCallback
	 */
	@UniJSMethod(uiThread = false)
	public void setCameraCapturerParam(JSONObject options, UniJSCallback jsCallback){
		// 非空检验
		boolean containedCheck = options.containsKey("mode") && options.containsKey("width") && options.containsKey("height");
		// mode, width and height are all required.
		if(!containedCheck){
			callbackParam(jsCallback,"mode、width和height参数为必填");
			return;
		}
		// 获取参数
		int mode = options.getIntValue("mode");
		int width = options.getIntValue("width");
		int height = options.getIntValue("height");
		// 业务逻辑处理
		TXDeviceManager.TXCameraCaptureMode cameraCaptureMode = dataModel.hyCameraCaptureMode(mode);
		// The mode is mapped to a TXCameraCaptureMode and the size is passed as given.
		TXDeviceManager.TXCameraCaptureParam txCameraCaptureParam = new TXDeviceManager.TXCameraCaptureParam();
		txCameraCaptureParam.mode = cameraCaptureMode;
		txCameraCaptureParam.width = width;
		txCameraCaptureParam.height = height;
		// The device manager returns nothing here, so success is reported once parameters pass.
		mDeviceManager.setCameraCapturerParam(txCameraCaptureParam);
		callbackSucc(jsCallback);
	}

	/**
	 * 设置美颜风格
	 * @param options
	 * @param jsCallback
	 */
	@UniJSMethod(uiThread = false)
	public void setBeautyStyle(JSONObject options, UniJSCallback jsCallback){
		// 未注册sdktoken平台应用
		if(!isAuth){
			// Requires isAuth. The beauty calls below all use the main cloud's beauty manager.
			callbackParam(jsCallback,"您未注册sdktoken平台应用, 请先开通");
			return;
		}
		// 非空检验
		boolean containedCheck = options.containsKey("mode");
		if(!containedCheck){
			callbackParam(jsCallback,"mode参数为必填");
			return;
		}
		// 获取参数
		int mode = options.getIntValue("mode");
		// 业务层面处理
		int beautyMode = dataModel.hyBeautyStyle(mode);
		// The plugin mode is mapped by hyBeautyStyle before the call.
		mBeautyManager.setBeautyStyle(beautyMode);
		callbackSucc(jsCallback);
	}

	/**
	 * 设置美颜(磨皮)等级
	 * @param options
	 * @param jsCallback
	 */
	@UniJSMethod(uiThread = false)
	public void setBeautyLevel(JSONObject options, UniJSCallback jsCallback){
		// 未注册sdktoken平台应用
		if(!isAuth){
			// Requires isAuth; level is required and passed unmapped.
			callbackParam(jsCallback,"您未注册sdktoken平台应用, 请先开通");
			return;
		}
		// 非空检验
		boolean containedCheck = options.containsKey("level");
		if(!containedCheck){
			callbackParam(jsCallback,"level参数为必填");
			return;
		}
		// 获取参数
		int level = options.getIntValue("level");
		// 业务层面处理
		mBeautyManager.setBeautyLevel(level);
		// Replies success once the value has been handed to the beauty manager.
		callbackSucc(jsCallback);
	}

	/**
	 * 设置美白等级
	 * @param options
	 * @param jsCallback
	 */
	@UniJSMethod(uiThread = false)
	public void setWhitenessLevel(JSONObject options, UniJSCallback jsCallback){
		// 未注册sdktoken平台应用
		if(!isAuth){
			// Requires isAuth; level is required and passed as given.
			callbackParam(jsCallback,"您未注册sdktoken平台应用, 请先开通");
			return;
		}
		// 非空检验
		boolean containedCheck = options.containsKey("level");
		if(!containedCheck){
			callbackParam(jsCallback,"level参数为必填");
			return;
		}
		// 获取参数
		int level = options.getIntValue("level");
		// 业务层面处理
		mBeautyManager.setWhitenessLevel(level);
		callbackSucc(jsCallback);
	}

	/**
	 * 设置红润等级
	 * @param options
	 * @param jsCallback
	 */
	@UniJSMethod(uiThread = false)
	public void setRuddyLevel(JSONObject options, UniJSCallback jsCallback){
		// 未注册sdktoken平台应用
		if(!isAuth){
			// Requires isAuth; level is required and passed as given.
			callbackParam(jsCallback,"您未注册sdktoken平台应用, 请先开通");
			return;
		}
		// 非空检验
		boolean containedCheck = options.containsKey("level");
		if(!containedCheck){
			callbackParam(jsCallback,"level参数为必填");
			return;
		}
		// 获取参数
		int level = options.getIntValue("level");
		// 业务层面处理
		mBeautyManager.setRuddyLevel(level);
		callbackSucc(jsCallback);
	}

	/**
	 * 开启图像锐化
	 * @param options
	 * @param jsCallback
	 */
	@UniJSMethod(uiThread = false)
	public void enableSharpnessEnhancement(JSONObject options, UniJSCallback jsCallback){
		// 未注册sdktoken平台应用
		if(!isAuth){
			// Requires isAuth; enable defaults to false, so a bare call turns sharpening off.
			callbackParam(jsCallback,"您未注册sdktoken平台应用, 请先开通");
			return;
		}
		// 非空检验
		boolean enable =  options.containsKey("enable") ? options.getBooleanValue("enable") : false;
		// 业务层面处理
		mBeautyManager.enableSharpnessEnhancement(enable);
		callbackSucc(jsCallback);
	}

	/**
	 * 设置滤镜
	 * @param options
	 * @param jsCallback
	 */
	@UniJSMethod(uiThread = false)
	public void setFilter(JSONObject options, UniJSCallback jsCallback){
		// 未注册sdktoken平台应用
		if(!isAuth){
			// Requires isAuth. Without img, or with an unreadable file, a null bitmap is passed.
			callbackParam(jsCallback,"您未注册sdktoken平台应用, 请先开通");
			return;
		}
		// 非空检验
		Bitmap img = null;
		// The path is used as given and is not joined with docPath.
		if(options.containsKey("img")){
			img = BitmapFactory.decodeFile(options.getString("img"));
		}
		// 业务层面处理
		mBeautyManager.setFilter(img);
		callbackSucc(jsCallback);
	}

	/**
	 * 设置滤镜强度
	 * @param options
	 * @param jsCallback
	 */
	@UniJSMethod(uiThread = false)
	public void setFilterStrength(JSONObject options, UniJSCallback jsCallback){
		// 未注册sdktoken平台应用
		if(!isAuth){
			// Requires isAuth; strength defaults to 0.5.
			callbackParam(jsCallback,"您未注册sdktoken平台应用, 请先开通");
			return;
		}
		// 非空检验
		float strength = 0.5f;
		// The value is read as a float and passed as given.
		if(options.containsKey("strength")){
			strength = options.getFloatValue("strength");
		}
		// 业务层面处理
		mBeautyManager.setFilterStrength(strength);
		callbackSucc(jsCallback);
	}

	/**
	 * 设置水印
	 * @param options
	 * @param jsCallback
	 */
	@UniJSMethod(uiThread = false)
	public void setWatermark(JSONObject options, UniJSCallback jsCallback){
		// 非空检验
		boolean containedCheck = options.containsKey("img") && options.containsKey("rect");
		// img and rect are both required. This method does not check isAuth.
		if(!containedCheck){
			callbackParam(jsCallback,"img和rect参数为必填");
			return;
		}

		// 业务逻辑处理
		Bitmap img = BitmapFactory.decodeFile(options.getString("img"));
		// streamType defaults to 0 before mapping.
		int streamType = options.containsKey("streamType") ? options.getIntValue("streamType") : 0;
		int stream = dataModel.hyVideoStreamType(streamType);
		JSONObject rect = options.getJSONObject("rect");
		// These rect values are floats passed without dipToPix, unlike the view rects elsewhere.
		float x = rect.getFloatValue("x");
		float y = rect.getFloatValue("y");
		float width = rect.getFloatValue("w");
		float height = rect.getFloatValue("h");
		// Same subCloudId routing; the sub-cloud must exist.
		if(options.containsKey("subCloudId")){
			String subCloudId = options.getString("subCloudId");
			mSubCloudList.get(subCloudId).setWatermark(img, stream, x, y, width);
		}else{
			mTRTCCloud.setWatermark(img, stream, x, y, width);
		}
		callbackSucc(jsCallback);
	}

	/**
	 * 开启人声耳返
	 * @param options
	 * @param jsCallback
	 */
	@UniJSMethod(uiThread = false)
	public void enableVoiceEarMonitor(JSONObject options, UniJSCallback jsCallback){
		// 未注册sdktoken平台应用
		if(!isAuth){
			// Requires isAuth; enable defaults to false. It acts on the main cloud's audio effect
			// manager.
			callbackParam(jsCallback,"您未注册sdktoken平台应用, 请先开通");
			return;
		}
		// 业务逻辑处理
		boolean enable = options.containsKey("enable") ? options.getBooleanValue("enable") : false;
		// Only the main cloud's manager is used; there is no subCloudId routing.
		mAudioEffectManager.enableVoiceEarMonitor(enable);
		callbackSucc(jsCallback);
	}

	/**
	 * 设置人声耳返音量
	 * @param options
	 * @param jsCallback
	 */
	@UniJSMethod(uiThread = false)
	public void setVoiceEarMonitorVolume(JSONObject options, UniJSCallback jsCallback){
		// 未注册sdktoken平台应用
		if(!isAuth){
			// Requires isAuth; volume defaults to 100.
			callbackParam(jsCallback,"您未注册sdktoken平台应用, 请先开通");
			return;
		}
		// 业务逻辑处理
		int volume = options.containsKey("volume") ? options.getIntValue("volume") : 100;
		// Passed as given, with no range check.
		mAudioEffectManager.setVoiceEarMonitorVolume(volume);
		callbackSucc(jsCallback);
	}

	/**
	 * 设置预设人声混音效果
	 * @param options
	 * @param jsCallback
	 */
	@UniJSMethod(uiThread = false)
	public void setVoiceReverbType(JSONObject options, UniJSCallback jsCallback){
		// 未注册sdktoken平台应用
		if(!isAuth){
			// Requires isAuth; reverbType is required and mapped to an SDK enum.
			callbackParam(jsCallback,"您未注册sdktoken平台应用, 请先开通");
			return;
		}
		// 非空检验
		boolean containedCheck = options.containsKey("reverbType");
		if(!containedCheck){
			callbackParam(jsCallback,"reverbType参数为必填");
			return;
		}

		// 业务逻辑处理
		int reverbType = options.getIntValue("reverbType");
		// The mapped enum is passed unchanged to the audio effect manager.
		TXAudioEffectManager.TXVoiceReverbType pReverbType = dataModel.hyVoiceReverbType(reverbType);
		this.mAudioEffectManager.setVoiceReverbType(pReverbType);
		callbackSucc(jsCallback);
	}

	/**
	 * 设置预设变声音效
	 * @param options
	 * @param jsCallback
	 */
	@UniJSMethod(uiThread = false)
	public void setVoiceChangerType(JSONObject options, UniJSCallback jsCallback){
		// 未注册sdktoken平台应用
		if(!isAuth){
			// Requires isAuth; changerType is required and mapped by hyVoiceChangeType.
			callbackParam(jsCallback,"您未注册sdktoken平台应用, 请先开通");
			return;
		}
		// 非空检验
		boolean containedCheck = options.containsKey("changerType");
		if(!containedCheck){
			callbackParam(jsCallback,"changerType参数为必填");
			return;
		}

		// 业务逻辑处理
		int changerType = options.getIntValue("changerType");
		// The mapped enum is applied to the main cloud's voice.
		TXAudioEffectManager.TXVoiceChangerType pChangerType = dataModel.hyVoiceChangeType(changerType);
		this.mAudioEffectManager.setVoiceChangerType(pChangerType);
		callbackSucc(jsCallback);
	}

	/**
	 * 设置人声音量
	 * @param options
	 * @param jsCallback
	 */
	@UniJSMethod(uiThread = false)
	public void setVoiceVolume(JSONObject options, UniJSCallback jsCallback){
		// 未注册sdktoken平台应用
		if(!isAuth){
			// Requires isAuth; volume defaults to 100.
			callbackParam(jsCallback,"您未注册sdktoken平台应用, 请先开通");
			return;
		}

		// 业务逻辑处理
		int volume = options.containsKey("volume") ? options.getIntValue("volume") : 100;
		// The plugin name is setVoiceVolume, but the SDK call is setVoiceCaptureVolume.
		this.mAudioEffectManager.setVoiceCaptureVolume(volume);
		callbackSucc(jsCallback);
	}

	/**
	 * 设置人声升降调
	 * @param options
	 * @param jsCallback
	 */
	@UniJSMethod(uiThread = false)
	public void setVoicePitch(JSONObject options, UniJSCallback jsCallback){
		// 未注册sdktoken平台应用
		if(!isAuth){
			// Requires isAuth; pitch defaults to 0.
			callbackParam(jsCallback,"您未注册sdktoken平台应用, 请先开通");
			return;
		}
		// 业务逻辑处理
		double pitch = options.containsKey("pitch") ? options.getDoubleValue("pitch") : 0;
		// The value is read as a double and passed as given.
		this.mAudioEffectManager.setVoicePitch(pitch);
		callbackSucc(jsCallback);
	}


	/**
	 * 设置伴奏 背景音乐播放监听器
	 * @param options
	 * @param jsCallback
	 */
	@UniJSMethod(uiThread = false)
	public void setPlayMusicListener(JSONObject options, UniJSCallback jsCallback){

		// 未注册sdktoken平台应用
		if(!isAuth){
			// Requires isAuth. It only stores the callback; the observers that deliver events are
			// created by startPlayMusic.
			callbackParam(jsCallback,"您未注册sdktoken平台应用, 请先开通");
			return;
		}

		// Every observer made by startPlayMusic reads this field on each event, so replacing it
		// reroutes events from music that is already playing.
		mPlayMusicListenCallback = jsCallback;
		JSONObject result = new JSONObject();
		result.put("status", true);
		// The keep-alive invocation keeps the callback usable for later music events.
		mPlayMusicListenCallback.invokeAndKeepAlive(result);
	}

	/**
	 * 移除 伴奏 背景音乐播放监听器
	 * @param options
	 * @param jsCallback
	 */
	@UniJSMethod(uiThread = false)
	public void removePlayMusicListener(JSONObject options, UniJSCallback jsCallback){
		// 未注册sdktoken平台应用
		if(!isAuth){
			// Requires isAuth. Clearing the callback silences every existing music observer
			// through its null check.
			callbackParam(jsCallback,"您未注册sdktoken平台应用, 请先开通");
			return;
		}

		// Setting it to null makes each observer return early.
		if(this.mPlayMusicListenCallback != null){
			this.mPlayMusicListenCallback = null;
		}
		// Only this class's reference is cleared; observers already given to setMusicObserver stay
		// registered with the SDK.
		mPlayMusicListener = null;
		callbackSucc(jsCallback);
	}


	/**
	 * 开始播放伴奏
	 * @param options
	 * @param jsCallback
	 */
	@UniJSMethod(uiThread = false)
	public void startPlayMusic(JSONObject options, UniJSCallback jsCallback){
		// 未注册sdktoken平台应用
		if(!isAuth){
			// Requires isAuth; id and path are required. It builds the music params, attaches an
			// observer for this id and starts playback.
			callbackParam(jsCallback,"您未注册sdktoken平台应用, 请先开通");
			return;
		}
		// 非空检验
		boolean containedCheck = options.containsKey("id") && options.containsKey("path");
		if(!containedCheck){
			callbackParam(jsCallback,"id和path参数为必填");
			return;
		}

		int id = options.getIntValue("id");
		String path = options.getString("path");

		// id and path go through the constructor, and the optional fields below override its
		// defaults.
		TXAudioEffectManager.AudioMusicParam audioMusicParam = new TXAudioEffectManager.AudioMusicParam(id, path);
		// publish defaults to true, so the music is mixed into the outgoing stream unless
		// disabled; isShortFile defaults to false.
		audioMusicParam.publish = options.containsKey("publish") ? options.getBooleanValue("publish") : true;
		audioMusicParam.isShortFile = options.containsKey("isShortFile") ? options.getBooleanValue("isShortFile") : false;
		// Loop count and start and end times are set only when given, otherwise the SDK defaults
		// apply.
		if(options.containsKey("loopCount")) audioMusicParam.loopCount = options.getIntValue("loopCount");
		if(options.containsKey("startTimeMS")) audioMusicParam.startTimeMS = options.getLongValue("startTimeMS");
		if(options.containsKey("endTimeMS")) audioMusicParam.endTimeMS = options.getLongValue("endTimeMS");

		// 事件中的 id 取本次请求的伴奏 id
		mPlayMusicListener = new TXAudioEffectManager.TXMusicPlayObserver() {
			// bgm 开始播放回调通知
			@Override
			public void onStart(int musicId, int errCode) {
				// Events arriving while no JS listener is set are dropped.
				if(mPlayMusicListenCallback == null) return;
				JSONObject result = new JSONObject();
				result.put("eventType", "onStart");
				result.put("id", id);
				result.put("errCode", errCode);
				mPlayMusicListenCallback.invokeAndKeepAlive(result);
			}
			@Override
			public void onPlayProgress(int musicId, long curPtsMS, long durationMS) {
				// Progress events are sent as eventType onProgress with progressMs and durationMs.
				if(mPlayMusicListenCallback == null) return;
				JSONObject result = new JSONObject();
				result.put("eventType", "onProgress");
				result.put("id", id);
				result.put("progressMs", curPtsMS);
				result.put("durationMs", durationMS);
				mPlayMusicListenCallback.invokeAndKeepAlive(result);
			}
			@Override
			public void onComplete(int musicId, int errCode) {
				if(mPlayMusicListenCallback == null) return;
				JSONObject result = new JSONObject();
				result.put("eventType", "onComplete");
				result.put("id", id);
				result.put("errCode", errCode);
				mPlayMusicListenCallback.invokeAndKeepAlive(result);
			}
		};

		// The observer is registered per music id, so several ids can have their own observers;
		// the field itself keeps only the latest.
		this.mAudioEffectManager.setMusicObserver(id, mPlayMusicListener);

		// The reply's status carries startPlayMusic's boolean result rather than a fixed true.
		callbackSucc(jsCallback, this.mAudioEffectManager.startPlayMusic(audioMusicParam));
	}

	/**
	 * 停止播放伴奏
	 * @param options
	 * @param jsCallback
	 */
	@UniJSMethod(uiThread = false)
	public void stopPlayMusic(JSONObject options, UniJSCallback jsCallback){
		// 未注册sdktoken平台应用
		if(!isAuth){
			// Requires isAuth; id is required.
			callbackParam(jsCallback,"您未注册sdktoken平台应用, 请先开通");
			return;
		}
		// 非空检验
		boolean containedCheck = options.containsKey("id");
		if(!containedCheck){
			callbackParam(jsCallback,"id参数为必填");
			return;
		}
		// 获取id
		int id = options.getIntValue("id");

		// The music observer set for this id is left in place.
		this.mAudioEffectManager.stopPlayMusic(id);
		callbackSucc(jsCallback);
	}

	/**
	 * 暂停播放伴奏
	 * @param options
	 * @param jsCallback
	 */
	@UniJSMethod(uiThread = false)
	public void pausePlayMusic(JSONObject options, UniJSCallback jsCallback){
		// 未注册sdktoken平台应用
		if(!isAuth){
			// Requires isAuth; id is required.
			callbackParam(jsCallback,"您未注册sdktoken平台应用, 请先开通");
			return;
		}
		// 非空检验
		boolean containedCheck = options.containsKey("id");
		if(!containedCheck){
			callbackParam(jsCallback,"id参数为必填");
			return;
		}
		// 获取id
		int id = options.getIntValue("id");

		// Pauses only the music with this id.
		this.mAudioEffectManager.pausePlayMusic(id);
		callbackSucc(jsCallback);
	}

	/**
	 * 恢复播放伴奏
	 * @param options
	 * @param jsCallback
	 */
	@UniJSMethod(uiThread = false)
	public void resumePlayMusic(JSONObject options, UniJSCallback jsCallback){
		// 未注册sdktoken平台应用
		if(!isAuth){
			// Requires isAuth; id is required.
			callbackParam(jsCallback,"您未注册sdktoken平台应用, 请先开通");
			return;
		}
		// 非空检验
		boolean containedCheck = options.containsKey("id");
		if(!containedCheck){
			callbackParam(jsCallback,"id参数为必填");
			return;
		}
		// 获取id
		int id = options.getIntValue("id");

		// Resumes only the music with this id.
		this.mAudioEffectManager.resumePlayMusic(id);
		callbackSucc(jsCallback);
	}

	/**
	 * 设置所有伴奏 音量
	 * @param options
	 * @param jsCallback
	 */
	@UniJSMethod(uiThread = false)
	public void setAllMusicVolume(JSONObject options, UniJSCallback jsCallback){
		// 未注册sdktoken平台应用
		if(!isAuth){
			// Requires isAuth; volume defaults to 60.
			callbackParam(jsCallback,"您未注册sdktoken平台应用, 请先开通");
			return;
		}

		// 设置音量大小
		int volume = options.containsKey("volume") ? options.getIntValue("volume") : 60;

		// Applies one volume to all music tracks at once.
		this.mAudioEffectManager.setAllMusicVolume(volume);
		callbackSucc(jsCallback);
	}

	/**
	 * 设置单独伴奏 上行音量
	 * @param options
	 * @param jsCallback
	 */
	@UniJSMethod(uiThread = false)
	public void setMusicPublishVolume(JSONObject options, UniJSCallback jsCallback){
		// 未注册sdktoken平台应用
		if(!isAuth){
			// Requires isAuth; id is required and volume defaults to 60.
			callbackParam(jsCallback,"您未注册sdktoken平台应用, 请先开通");
			return;
		}

		// 非空检验
		boolean containedCheck = options.containsKey("id");
		if(!containedCheck){
			callbackParam(jsCallback,"id参数为必填");
			return;
		}
		// 获取id
		int id = options.getIntValue("id");

		// 设置音量大小
		int volume = options.containsKey("volume") ? options.getIntValue("volume") : 60;

		// Sets only the volume mixed into the outgoing stream for this id.
		this.mAudioEffectManager.setMusicPublishVolume(id, volume);
		callbackSucc(jsCallback);
	}

	/**
	 * 设置单独伴奏 下行音量
	 * @param options
	 * @param jsCallback
	 */
	@UniJSMethod(uiThread = false)
	public void setMusicPlayoutVolume(JSONObject options, UniJSCallback jsCallback){
		// 未注册sdktoken平台应用
		if(!isAuth){
			// Requires isAuth; id is required and volume defaults to 60.
			callbackParam(jsCallback,"您未注册sdktoken平台应用, 请先开通");
			return;
		}

		// 非空检验
		boolean containedCheck = options.containsKey("id");
		if(!containedCheck){
			callbackParam(jsCallback,"id参数为必填");
			return;
		}
		// 获取id
		int id = options.getIntValue("id");

		// 设置音量大小
		int volume = options.containsKey("volume") ? options.getIntValue("volume") : 60;

		// Sets only the local playout volume for this id.
		this.mAudioEffectManager.setMusicPlayoutVolume(id, volume);
		callbackSucc(jsCallback);
	}

	/**
	 * 设置单独伴奏 音调
	 * @param options
	 * @param jsCallback
	 */
	@UniJSMethod(uiThread = false)
	public void setMusicPitch(JSONObject options, UniJSCallback jsCallback){
		// 未注册sdktoken平台应用
		if(!isAuth){
			// Requires isAuth; id is required and pitch defaults to 0.
			callbackParam(jsCallback,"您未注册sdktoken平台应用, 请先开通");
			return;
		}

		// 非空检验
		boolean containedCheck = options.containsKey("id");
		if(!containedCheck){
			callbackParam(jsCallback,"id参数为必填");
			return;
		}
		// 获取id
		int id = options.getIntValue("id");

		// 设置音调
		float pitch = options.containsKey("pitch") ? options.getFloatValue("pitch") : 0;

		// The value is read as a float and passed as given.
		this.mAudioEffectManager.setMusicPitch(id, pitch);
		callbackSucc(jsCallback);
	}

    /*************************音乐控制*************************/
    // 设置指定 id 的音乐的播放速度。
    @UniJSMethod(uiThread  = false)
    public void setMusicSpeedRate(JSONObject option, UniJSCallback callback) {
        // Requires isAuth; id and speedRate are both required.
        if (!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        //id: Number, // 音频文件id
        //speedRate: Float,  播放速度
        if (!option.containsKey("id") || !option.containsKey("speedRate")){
            callbackParam(callback, "id和speedRate参数为必填");
            return;
        }

        // 获取数据
        int id = option.getIntValue("id");
        // speedRate is read as a float and passed as given.
        float speedRate = option.getFloatValue("speedRate");

        // 设置值
        mAudioEffectManager.setMusicSpeedRate(id, speedRate);
        // 回传正确
        callbackSucc(callback);
    }

    // 获得指定音乐的当前时间进度。
    @UniJSMethod(uiThread  = false)
    public void getMusicCurrentPosInMS(JSONObject option, UniJSCallback callback) {
        // Requires isAuth; id is required.
        if (!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        //id: Number, // 音频文件id
        if (!option.containsKey("id")){
            callbackParam(callback, "id参数为必填");
            return;
        }

        // 获取数据
        int id = option.getIntValue("id");

        // 获得值
        long pos = mAudioEffectManager.getMusicCurrentPosInMS(id);

        // 回传正确
        if (pos == -1){
            // A position of -1 is reported as a failure with code 911.
            callbackFail(callback, "获取失败");
        }else {
            // Any other value is returned under pos together with status true.
            JSONObject json = new JSONObject();
            json.put("status", true);
            json.put("pos", pos);
            callback.invoke(json);
        }
    }

    // 查询音乐文件的时长。
    @UniJSMethod(uiThread  = false)
    public void getMusicDurationInMS(JSONObject option, UniJSCallback callback) {
        // Requires isAuth; path is required, and the lookup is by file path, not by id.
        if (!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        //path: String, // 音频文件路径
        if (!option.containsKey("path")){
            callbackParam(callback, "path参数为必填");
            return;
        }

        // 获取数据
        String path = option.getString("path");

        // 获得值
        long pos = mAudioEffectManager.getMusicDurationInMS(path);

        // 回传正确
        if (pos == -1){
            // -1 is treated as failure, as in getMusicCurrentPosInMS.
            callbackFail(callback, "获取失败");
        }else {
            JSONObject json = new JSONObject();
            json.put("status", true);
            // The duration is returned under duration, while the local variable keeps the name
            // pos.
            json.put("duration", pos);
            callback.invoke(json);
        }
    }

    // 移动指定音乐的播放进度。
    @UniJSMethod(uiThread  = false)
    public void seekMusicToPosInMS(JSONObject option, UniJSCallback callback) {
        // Requires isAuth; id and pts are both required.
        if (!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        //id: Number, // 音频文件id
        //pts: Number,  移动到指定的时间进度
        if (!option.containsKey("id") || !option.containsKey("pts")){
            callbackParam(callback, "id和pts参数为必填");
            return;
        }

        // 获取数据
        int id = option.getIntValue("id");
        // pts is read as an int.
        int pts = option.getIntValue("pts");

        // 设置值
        mAudioEffectManager.seekMusicToPosInMS(id, pts);

        // 回传正确
        callbackSucc(callback);
    }

    // 设置指定音乐的搓碟速度。
    @UniJSMethod(uiThread  = false)
    public void setMusicScratchSpeedRate(JSONObject option, UniJSCallback callback) {
        // Requires isAuth; only id is required.
        if (!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        //id: Number, // 音频文件id
        //scratchSpeedRate:  Float, 搓碟速度
        if (!option.containsKey("id")){
            callbackParam(callback, "id参数为必填");
            return;
        }

        // 获取数据
        int id = option.getIntValue("id");
        // scratchSpeedRate is not checked, so a missing key becomes 0 through getFloatValue.
        float speedRate = option.getFloatValue("scratchSpeedRate");

        // 设置值
        mAudioEffectManager.setMusicScratchSpeedRate(id, speedRate);

        // 回传正确
        callbackSucc(callback);
    }

    // 设置预加载音乐的监听回调。
    @UniJSMethod(uiThread  = false)
    public void setPreloadMusicListener(JSONObject option, UniJSCallback callback) {
        // Requires isAuth. Like setPlayMusicListener, it only stores the callback that the preload
        // observer reads.
        if (!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        // 此处一定要保存回调对象到一个全局变量中，以便后续持续回调
        mPreloadMusicListenCallback = callback;

        // 首次回传状态，并保持回调存活
        JSONObject json = new JSONObject();
        json.put("status", true);
        // The keep-alive invocation keeps the callback usable for later preload events.
        mPreloadMusicListenCallback.invokeAndKeepAlive(json);
    }

    // 移除预加载音乐的监听回调。
    @UniJSMethod(uiThread  = false)
    public void removePreloadMusicListener(JSONObject option, UniJSCallback callback) {
        // Requires isAuth. After this, the preload observer returns early on every event.
        if (!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        // 释放回调元素
        if (mPreloadMusicListenCallback != null){
            mPreloadMusicListenCallback = null;
        }

        // The observer given to setPreloadObserver stays registered with the SDK; only this
        // class's reference is cleared.
        mPreloadMusicListener = null;

        // 回传正确
        callbackSucc(callback);
    }

    // 预加载音乐文件。
    @UniJSMethod(uiThread  = false)
    public void preloadMusic(JSONObject option, UniJSCallback callback) {
        // Requires isAuth; id and path are required. It installs the preload observer and starts
        // preloading.
        if (!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        /**
         * id: Number, // 音频文件id
         * path: String, // 音频文件路径
         * publish: Boolean // true：混音到远端 false：不混音到远端, 默认true
         * isShortFile: Boolean // 是否为短音效
         * loopCount: Number // 循环次数
         * startTimeMS: Number // 每次播放音乐的开始时间
         * endTimeMS: Number // 每次播放音乐的结束时间
         */
        if (!option.containsKey("id") || !option.containsKey("path")){
            callbackParam(callback, "id和path参数为必填");
            return;
        }

        // 获取数据
        int id = option.getIntValue("id");
        String path = option.getString("path");
        // 配置参数
        TXAudioEffectManager.AudioMusicParam audioMusicParam = new TXAudioEffectManager.AudioMusicParam(id, path);

        // 获取选填参数的值
        audioMusicParam.publish = (option.containsKey("publish")) ? option.getBooleanValue("publish") : true;
        // getBooleanValue gives false when isShortFile is absent, the same default startPlayMusic
        // uses.
        audioMusicParam.isShortFile = option.getBooleanValue("isShortFile");
        // Loop count and start and end times are set only when given.
        if (option.containsKey("loopCount")){
            audioMusicParam.loopCount = option.getIntValue("loopCount");
        }
        if (option.containsKey("startTimeMS")){
            audioMusicParam.startTimeMS = option.getLongValue("startTimeMS");
        }
        if (option.containsKey("endTimeMS")){
            audioMusicParam.endTimeMS = option.getLongValue("endTimeMS");
        }

        // 音乐类型回调
        mPreloadMusicListener = new TXAudioEffectManager.TXMusicPreloadObserver() {
            // One observer serves all ids, and each call replaces the previous one. The id
            // parameter shadows the local id, so events report the id the SDK passes.
            @Override
            public void onLoadProgress(int id, int progress) {
                // Preload 的进度
                if (mPreloadMusicListenCallback == null){
                    // Progress events arriving while no JS listener is set are dropped.
                    return;
                }
                JSONObject json = new JSONObject();
                json.put("eventType", "onProgress");
                json.put("id", id);
                json.put("progress", progress);
                mPreloadMusicListenCallback.invokeAndKeepAlive(json);
            }

            @Override
            public void onLoadError(int id, int errorCode) {
                // Error events likewise need a JS listener and are otherwise dropped.
                if (mPreloadMusicListenCallback == null){
                    return;
                }
                JSONObject json = new JSONObject();
                json.put("eventType", "onError");
                json.put("id", id);
                json.put("errorCode", errorCode);
                mPreloadMusicListenCallback.invokeAndKeepAlive(json);
            }
        };

        // 设置回调
        mAudioEffectManager.setPreloadObserver(mPreloadMusicListener);
        // 预加载
        mAudioEffectManager.preloadMusic(audioMusicParam);
        // Success only means the preload request was issued; progress and errors arrive through
        // the listener.
        callbackSucc(callback);
    }

    // 获取音乐文件中音轨的数量。
    @UniJSMethod(uiThread  = false)
    public void getMusicTrackCount(JSONObject option, UniJSCallback callback) {
        // Requires isAuth; id is required.
        if (!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        //id: Number, // 音频文件id
        if (!option.containsKey("id")){
            callbackParam(callback, "id参数为必填");
            return;
        }

        // 获取数据
        int id = option.getIntValue("id");

        // 获得值
        int trackCount = mAudioEffectManager.getMusicTrackCount(id);

        // 回传正确
        JSONObject json = new JSONObject();
        // The count is returned as given, with no check for negative values.
        json.put("status", true);
        json.put("trackCount", trackCount);
        callback.invoke(json);
    }

    // 设置当前播放音乐文件的听到的指定音轨
    @UniJSMethod(uiThread  = false)
    public void setMusicTrack(JSONObject option, UniJSCallback callback) {
        // Requires isAuth; id and index are both required.
        if (!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        //id: Number, // 音频文件id
        //index: Number, 音轨索引
        if (!option.containsKey("id") || !option.containsKey("index")){
            callbackParam(callback, "id和index参数为必填");
            return;
        }

        // 获取数据
        int id = option.getIntValue("id");
        // index is read as an int and passed as given.
        int index = option.getIntValue("index");

        // 设置值
        mAudioEffectManager.setMusicTrack(id, index);

        // 回传正确
        callbackSucc(callback);
    }

    /*************************屏幕录制*************************/
    // 启动屏幕分享
    @UniJSMethod(uiThread  = false)
    public void startScreenCapture(JSONObject option, UniJSCallback callback) {
        // Requires isAuth. Encoder and share settings are both optional, and the capture flag read
        // by onActivityDestroy is set afterwards.
        if (!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        //  encParams: Object
        //      videoResolution: Number // 分辨率
        //      videoFps: Number // 帧率
        //      videoBitrate: Number // 视频传输码率
        //      enableAdjustRes: Boolean // 当前网络不适应该分辨率时，是否改变分辨率
        //      minVideoBitrate: Number // 视频最小码率
        //      resMode: Number // 分辨率模式
        //  shareParams: Object 屏幕录制配置
        //  subCloudId: String // 多实例id
        //  streamType: Number // 视频流类型标记
        TRTCCloudDef.TRTCVideoEncParam encParams = null;
        // Both objects stay null unless their keys are given, and null is passed to the SDK in
        // that case.
        TRTCCloudDef.TRTCScreenShareParams shareParams = null;

        // 视频参数检测
        if (option.containsKey("encParams")){
            JSONObject encParamsJson = option.getJSONObject("encParams");
            // Either key is enough to build encParams; the missing one reads as 0 and, for
            // resolution, is then mapped.
            if (encParamsJson.containsKey("videoResolution") || encParamsJson.containsKey("videoBitrate")){
                // 配置参数值
                int videoResolution = encParamsJson.getIntValue("videoResolution");
                // The other encoder fields default as in setVideoEncoderParam: resMode 0, 15 fps,
                // minimum bitrate 0 and adjustable resolution off.
                int hyVideoResolution = dataModel.hyVideoResolution(videoResolution);
                int resMode = (encParamsJson.containsKey("resMode")) ? encParamsJson.getIntValue("resMode") : 0;
                int hyVideoResolutionMode = dataModel.hyVideoResolutionMode(resMode);
                int videoFps = (encParamsJson.containsKey("videoFps")) ? encParamsJson.getIntValue("videoFps") : 15;
                int videoBitrate = encParamsJson.getIntValue("videoBitrate");
                int minVideoBitrate = (encParamsJson.containsKey("minVideoBitrate")) ? encParamsJson.getIntValue("minVideoBitrate") : 0;
                boolean enableAdjustRes = (encParamsJson.containsKey("enableAdjustRes")) ? encParamsJson.getBooleanValue("enableAdjustRes") : false;

                // 配置参数
                encParams = new TRTCCloudDef.TRTCVideoEncParam();
                encParams.videoResolution = hyVideoResolution;
                encParams.videoResolutionMode = hyVideoResolutionMode;
                encParams.videoFps = videoFps;
                encParams.videoBitrate = videoBitrate;
                encParams.minVideoBitrate = minVideoBitrate;
                encParams.enableAdjustRes = enableAdjustRes;
            }
        }
        // 分享参数检测
        if (option.containsKey("shareParams")){
            // Only the presence of shareParams matters; none of its values are read, and the
            // floating view is always null.
            shareParams = new TRTCCloudDef.TRTCScreenShareParams();
            shareParams.floatingView = null;
        }
        // 流类型
        int streamType = (option.containsKey("streamType")) ? option.getIntValue("streamType") : 0;
        // streamType defaults to 0 before mapping.
        int hyStreamType = dataModel.hyVideoStreamType(streamType);

        // 根据参数开启录屏
        if (option.containsKey("subCloudId")){
            // 多实例
            String subCloudId = option.getString("subCloudId");
            // The sub-cloud must exist. isScreenCapture becomes true after either branch, which is
            // what onActivityDestroy relies on.
            TRTCCloud trtcCloud = mSubCloudList.get(subCloudId);
            // 录屏
            trtcCloud.startScreenCapture(hyStreamType, encParams, shareParams);
        }else{
            // 主实例
            mTRTCCloud.startScreenCapture(hyStreamType, encParams, shareParams);
        }

        // 修改录制屏幕状态
        isScreenCapture = true;
        // 回传正确
        callbackSucc(callback);
    }

    // 停止屏幕分享
    @UniJSMethod(uiThread  = false)
    public void stopScreenCapture(JSONObject option, UniJSCallback callback) {
        // Requires isAuth. The capture flag is cleared after stopping either cloud.
        if (!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (option.containsKey("subCloudId")){
            // 多实例
            String subCloudId = option.getString("subCloudId");
            // The sub-cloud must exist. Clearing the flag here also clears it for a capture still
            // running on another cloud.
            TRTCCloud trtcCloud = mSubCloudList.get(subCloudId);
            // 停止录屏
            trtcCloud.stopScreenCapture();
        }else{
            // 主实例
            mTRTCCloud.stopScreenCapture();
        }

        // 修改录制屏幕状态
        isScreenCapture = false;
        // 回传正确
        callbackSucc(callback);
    }

    // 暂停屏幕分享
    @UniJSMethod(uiThread  = false)
    public void pauseScreenCapture(JSONObject option, UniJSCallback callback) {
        // Requires isAuth; the flag is left unchanged while paused.
        if (!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (option.containsKey("subCloudId")){
            // 多实例
            String subCloudId = option.getString("subCloudId");
            TRTCCloud trtcCloud = mSubCloudList.get(subCloudId);
            // 暂停录屏
            trtcCloud.pauseScreenCapture();
        }else{
            // 主实例
            mTRTCCloud.pauseScreenCapture();
        }
        // 回传正确
        callbackSucc(callback);
    }

    // 恢复屏幕分享
    @UniJSMethod(uiThread  = false)
    public void resumeScreenCapture(JSONObject option, UniJSCallback callback) {
        // Requires isAuth; same subCloudId routing as pauseScreenCapture.
        if (!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (option.containsKey("subCloudId")){
            // 多实例
            String subCloudId = option.getString("subCloudId");
            TRTCCloud trtcCloud = mSubCloudList.get(subCloudId);
            // 恢复录屏
            trtcCloud.resumeScreenCapture();
        }else{
            // 主实例
            mTRTCCloud.resumeScreenCapture();
        }
        // 回传正确
        callbackSucc(callback);
    }

    // 配置辅流编码器参数。
    @UniJSMethod(uiThread  = false)
    public void setSubStreamEncoderParam(JSONObject option, UniJSCallback callback) {
        // 视频参数检测
        if (!option.containsKey("videoResolution") || !option.containsKey("videoBitrate")){
            // Main cloud only and not checked against isAuth. videoResolution and videoBitrate are
            // required.
            callbackParam(callback, "videoResolution和videoBitrate参数为必填");
            return;
        }
        // 配置参数值
        int videoResolution = option.getIntValue("videoResolution");
        int hyVideoResolution = dataModel.hyVideoResolution(videoResolution);
        int resMode = (option.containsKey("resMode")) ? option.getIntValue("resMode") : 0;
        int hyVideoResolutionMode = dataModel.hyVideoResolutionMode(resMode);
        int videoFps = (option.containsKey("videoFps")) ? option.getIntValue("videoFps") : 15;
        int videoBitrate = option.getIntValue("videoBitrate");
        int minVideoBitrate = (option.containsKey("minVideoBitrate")) ? option.getIntValue("minVideoBitrate") : 0;
        boolean enableAdjustRes = (option.containsKey("enableAdjustRes")) ? option.getBooleanValue("enableAdjustRes") : false;

        // 配置参数
        TRTCCloudDef.TRTCVideoEncParam encParams = new TRTCCloudDef.TRTCVideoEncParam();
        // The defaults match setVideoEncoderParam: resMode 0, 15 fps, minimum bitrate 0 and
        // adjustable resolution off.
        encParams.videoResolution = hyVideoResolution;
        encParams.videoResolutionMode = hyVideoResolutionMode;
        encParams.videoFps = videoFps;
        encParams.videoBitrate = videoBitrate;
        encParams.minVideoBitrate = minVideoBitrate;
        encParams.enableAdjustRes = enableAdjustRes;

        // 配置辅流编码器参数。
        mTRTCCloud.setSubStreamEncoderParam(encParams);
        // 回传正确
        callbackSucc(callback);
    }

    /*************************自定义消息*************************/

    // 发送自定义消息。
    @UniJSMethod(uiThread  = false)
    public void sendCustomCmdMsg(JSONObject option, UniJSCallback callback) {
        // 验证参数
        if (!option.containsKey("cmdId") || !option.containsKey("msg")){
            // cmdId and msg are required; reliable and ordered default to false through
            // getBooleanValue.
            callbackParam(callback, "cmdId和msg参数为必填");
            return;
        }

        // 配置参数值
        int cmdId = option.getIntValue("cmdId");
        String msg = option.getString("msg");
        byte[] msgBytes = null;
        // The message text is sent as UTF-8 bytes.
        try {
            msgBytes = msg.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this handler is not reached for this charset name.
            e.printStackTrace();
        }
        // Both flags are false when absent.
        boolean reliable = option.getBooleanValue("reliable");
        boolean ordered = option.getBooleanValue("ordered");


        // 发送自定义消息
        boolean sendStatus = false;

        // The reply's status carries the SDK's send result from whichever cloud was chosen.
        if (option.containsKey("subCloudId")){
            // 多实例
            String subCloudId = option.getString("subCloudId");
            TRTCCloud trtcCloud = mSubCloudList.get(subCloudId);
            // 发送自定义消息
            sendStatus = trtcCloud.sendCustomCmdMsg(cmdId, msgBytes, reliable, ordered);
        }else{
            // 主实例
            sendStatus = mTRTCCloud.sendCustomCmdMsg(cmdId, msgBytes, reliable, ordered);
        }

        // 回传正确
        callbackSucc(callback, sendStatus);
    }

    // 发送 SEI 消息。
    @UniJSMethod(uiThread  = false)
    public void sendSEIMsg(JSONObject option, UniJSCallback callback) {
        // 验证参数
        if (!option.containsKey("msg") || !option.containsKey("repeatCount")){
            // msg and repeatCount are required, and the message is encoded as UTF-8.
            callbackParam(callback, "msg和repeatCount参数为必填");
            return;
        }

        // 配置参数值
        String msg = option.getString("msg");
        byte[] msgBytes = null;
        try {
            msgBytes = msg.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // repeatCount is read as an int and passed as given.
        int repeatCount = option.getIntValue("repeatCount");


        // 发送 SEI 消息
        boolean sendStatus = false;

        // Same subCloudId routing; the status carries the SDK's boolean result.
        if (option.containsKey("subCloudId")){
            // 多实例
            String subCloudId = option.getString("subCloudId");
            TRTCCloud trtcCloud = mSubCloudList.get(subCloudId);
            // 发送 SEI 消息
            sendStatus = trtcCloud.sendSEIMsg(msgBytes, repeatCount);
        }else{
            // 主实例
            sendStatus = mTRTCCloud.sendSEIMsg(msgBytes, repeatCount);
        }

        // 回传正确
        callbackSucc(callback, sendStatus);
    }

    /*************************网络测速*************************/
    // 开启网络测速
    @UniJSMethod(uiThread  = false)
    public void startSpeedTest(JSONObject option, UniJSCallback callback) {
        // 验证参数
        if (!option.containsKey("scene") ||
            !option.containsKey("sdkAppId") ||
            !option.containsKey("userId") ||
            !option.containsKey("userSig")
        ){
            // Main cloud only. scene, sdkAppId, userId and userSig are required, and the scene is
            // mapped by hySpeedTestScene.
            callbackParam(callback, "scene、sdkAppId、userId和userSig参数为必填");
            return;
        }

        // 配置参数值
        int scene = option.getIntValue("scene");
        // The mapped scene is used as given, with no -911 check.
        int hySpeedTestScene = dataModel.hySpeedTestScene(scene);
        int sdkAppId = option.getIntValue("sdkAppId");
        String userId = option.getString("userId");
        String userSig = option.getString("userSig");
        // Both expected bandwidths default to 0.
        int expectedDownBandwidth = (option.containsKey("expectedDownBandwidth")) ? option.getIntValue("expectedDownBandwidth") : 0;
        int expectedUpBandwidth = (option.containsKey("expectedUpBandwidth")) ? option.getIntValue("expectedUpBandwidth") : 0;


        // 设置参数
        TRTCCloudDef.TRTCSpeedTestParams speedTestParams = new TRTCCloudDef.TRTCSpeedTestParams();
        // All six fields are set, so none keep the TRTCSpeedTestParams defaults.
        speedTestParams.expectedDownBandwidth = expectedDownBandwidth;
        speedTestParams.expectedUpBandwidth = expectedUpBandwidth;
        speedTestParams.scene = hySpeedTestScene;
        speedTestParams.sdkAppId = sdkAppId;
        speedTestParams.userId = userId;
        speedTestParams.userSig = userSig;

        // 开始检测
        mTRTCCloud.startSpeedTest(speedTestParams);

        // 回传正确
        callbackSucc(callback);
    }

    // 取消网络测速
    @UniJSMethod(uiThread  = false)
    public void stopSpeedTest(JSONObject option, UniJSCallback callback) {

        // 停止测速
        mTRTCCloud.stopSpeedTest();
        // 回传正确
        callbackSucc(callback);
    }

    // 获取 SDK 版本信息。
    @UniJSMethod(uiThread  = false)
    public void getSDKVersion(JSONObject option, UniJSCallback callback) {
        // 获取版本
        String version = TRTCCloud.getSDKVersion();

        // getSDKVersion is static, so this works without a cloud instance.
        JSONObject json = new JSONObject();
        json.put("status", true);
        json.put("version", version);
        callback.invoke(json);
    }

    // 设置 log 输出等级。
    @UniJSMethod(uiThread  = false)
    public void setLogLevel(JSONObject option, UniJSCallback callback) {
        // level is required. The SDK setter is static, but dataModel must exist, which means init
        // has run.
        if (!option.containsKey("level")){
            callbackParam(callback, "level参数为必填");
            return;
        }

        // 获取值
        int level = option.getIntValue("level");
        // 修改成rtc值
        int hyLevel = dataModel.hyLogLevel(level);
        // 设置值
        TRTCCloud.setLogLevel(hyLevel);
        // 回传正确
        callbackSucc(callback);
    }

	/**
	 * Static SDK switch that needs neither init nor dataModel; enable defaults to false.
	 */
	@UniJSMethod(uiThread = false)
	public void setConsoleEnabled (JSONObject options, UniJSCallback callback) {
    	boolean enable = false;
		if (options.containsKey("enable")) {
			enable = options.getBooleanValue("enable");
		}
		// The setting applies globally, not to one cloud.
		TRTCCloud.setConsoleEnabled(enable);
		callbackSucc(callback);
	}

	/**
	 * Static SDK switch; enable defaults to false, so a bare call turns log compression off.
	 */
	@UniJSMethod(uiThread = false)
	public void setLogCompressEnabled (JSONObject options, UniJSCallback callback) {
    	boolean enable = false;
		if (options.containsKey("enable")) {
			enable = options.getBooleanValue("enable");
		}
		TRTCCloud.setLogCompressEnabled(enable);
		callbackSucc(callback);
	}

	/**
	 * path is required and passed as given; it is not joined with docPath.
	 */
	@UniJSMethod(uiThread = false)
	public void setLogDirPath (JSONObject options, UniJSCallback callback) {
    	if ( !options.containsKey("path") ) {
    		callbackParam(callback, "path参数为必填");
    		return;
		}
		// The value goes unchanged to the static SDK setter.
		String path = options.getString("path");
		TRTCCloud.setLogDirPath(path);
		callbackSucc(callback);
	}

	/**
	 * Installs a global SDK log listener that forwards each log line to the stored keep-alive
	 * callback.
	 */
	@UniJSMethod(uiThread = false)
	public void setLogListener (JSONObject options, final UniJSCallback callback) {
    	// The callback is stored before the listener is created, because the listener reads this
    	// field on every log line.
    	mLogListenCallback = callback;
		this.mLogListener =
				new TRTCCloudListener.TRTCLogListener() {
					@Override public void onLog(String log, int level, String module) {
						// Log lines arriving after removeLogListener are dropped by this check.
						if (mLogListenCallback == null) {
							return;
						}
						// The SDK's log level is converted back to the plugin's value with
						// jsLogLevel, the reverse of hyLogLevel in setLogLevel.
						int hyLevel = dataModel.jsLogLevel(level);
						JSONObject j = new JSONObject();
						j.put("eventType", "onLog");
						j.put("log", log);
						j.put("level", hyLevel);
						j.put("module", module);
						mLogListenCallback.invokeAndKeepAlive(j);
					}
				};
		// Static and global: it replaces any log listener set earlier, whether from this component
		// or another.
		TRTCCloud.setLogListener(mLogListener);
		// 通过invoke返回: 成功重新设置log日志回调
		JSONObject j = new JSONObject();
		j.put("status", true);
		// The same callback gets this status reply and, kept alive, every later onLog event.
		callback.invokeAndKeepAlive(j);
	}

	/**
	 * Clears the stored callback and unregisters the global log listener.
	 */
	@UniJSMethod(uiThread = false)
	public void removeLogListener (JSONObject options, UniJSCallback callback) {
		if (mLogListenCallback != null) mLogListenCallback = null;
		// Passing null unregisters the listener in the SDK.
		TRTCCloud.setLogListener(null);
		mLogListener = null;
		callbackSucc(callback);
	}

	/**
	 * Main cloud only; showType is required and passed without mapping.
	 */
	@UniJSMethod(uiThread = false)
	public void showDebugView (JSONObject options, UniJSCallback callback) {
		if ( !options.containsKey("showType") ) {
			callbackParam(callback, "showType参数为必填");
			return;
		}
		// The raw integer goes to showDebugView as given.
		int showType = options.getIntValue("showType");
		mTRTCCloud.showDebugView(showType);
		callbackSucc(callback);
	}

	/**
	 * Main cloud only. userId and margin are required; x, y, r and b are read as floats, and
	 * missing ones become 0.
	 */
	@UniJSMethod(uiThread = false)
	public void setDebugViewMargin (JSONObject options, UniJSCallback callback) {
		if (  !options.containsKey("userId") || !options.containsKey("margin") ) {
    		callbackParam(callback, "userId和margin参数为必填");
    		return;
		}
		String userId = options.getString("userId");
		JSONObject margin = options.getJSONObject("margin");
		// The four values are passed without dp conversion.
		float x = margin.getFloatValue("x");
		float y = margin.getFloatValue("y");
		float r = margin.getFloatValue("r");
		float b = margin.getFloatValue("b");

		// The margin object is built from the four values and applies to the named user.
		TRTCCloud.TRTCViewMargin trtcViewMargin = new TRTCCloud.TRTCViewMargin(x, y, r, b);
		mTRTCCloud.setDebugViewMargin(userId, trtcViewMargin);
		callbackSucc(callback);
	}

	/**
	 * Main cloud only. jsonStr is passed as given, and nothing from the SDK call is returned.
	 */
	@UniJSMethod(uiThread = false)
	public void callExperimentalAPI (JSONObject options, UniJSCallback callback) {
		if ( ! options.containsKey("jsonStr") ) {
			callbackParam(callback, "jsonStr参数为必填");
			return;
		}
		String jsonStr = options.getString("jsonStr");
		mTRTCCloud.callExperimentalAPI(jsonStr);
		callbackSucc(callback);
	}

	/**
	 * Requires isAuth and config. It enables or disables payload encryption on the main cloud.
	 */
	@UniJSMethod(uiThread = false)
	public void enablePayloadPrivateEncryption (JSONObject options, UniJSCallback callback) {
		if ( !isAuth ) {
			callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
			return;
		}
		if ( ! options.containsKey("config") ) {
			callbackParam(callback, "config参数为必填");
			return;
		}
		// enable is read from the top-level options, not from config, and is false when absent.
		boolean enable = options.getBooleanValue("enable");
		JSONObject config = options.getJSONObject("config");
		int hyAlgo = config.getIntValue("encryptionAlgorithm");
		// The plugin algorithm value is mapped by the data model.
		int algo = dataModel.hyEncryptionAlgorithm(hyAlgo);
		String encryptionKey = config.getString("encryptionKey");
		String encryptionSalt = config.getString("encryptionSalt");
		// config must contain encryptionSalt; a missing salt gives null and getBytes throws.
		byte[] encryptionSaltBytes = encryptionSalt.getBytes(StandardCharsets.UTF_8);
		TRTCCloudDef.TRTCPayloadPrivateEncryptionConfig cfg = new TRTCCloudDef.TRTCPayloadPrivateEncryptionConfig();
		cfg.encryptionAlgorithm = algo;
		cfg.encryptionKey = encryptionKey;
		// If the config's salt array holds n bytes, a longer salt is cut to its first n bytes, and
		// a shorter one fills only the leading bytes while the rest keep whatever the config
		// already held.
		System.arraycopy(encryptionSaltBytes, 0, cfg.encryptionSalt, 0, Math.min(encryptionSaltBytes.length, cfg.encryptionSalt.length));
		mTRTCCloud.enablePayloadPrivateEncryption(enable, cfg);
		callbackSucc(callback);
	}

	/**
	 * Runs on the UI thread and requires isAuth and a rect. It builds a system overlay and moves
	 * the existing video views into it, or shows an image when there are none.
	 */
	@UniJSMethod(uiThread = true)
	public void showFloatingWindow (JSONObject options, UniJSCallback callback) {
		if ( !isAuth ) {
			callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
			return;
		}
		if (  !options.containsKey("rect") ) {
			callbackParam(callback, "rect参数为必填");
			return;
		}
		JSONObject defRect = options.getJSONObject("rect");
		// The rect is converted from dp; x and y become the overlay's screen offsets and w and h
		// its size.
		int x = dipToPix(defRect.getIntValue("x"));
		int y = dipToPix(defRect.getIntValue("y"));
		int w = dipToPix(defRect.getIntValue("w"));
		int h = dipToPix(defRect.getIntValue("h"));
		// Taken from the application context, so the overlay is added through the app-wide window
		// manager.
		this.mWindowManager = (WindowManager)getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		this.mWindowLayoutParams = new WindowManager.LayoutParams();
		// On Android O and later only TYPE_APPLICATION_OVERLAY is allowed for app overlays, and
		// older versions use TYPE_PHONE. Either way, the app needs the overlay permission to add
		// the window.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mWindowLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			mWindowLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		}
		// With LEFT and TOP gravity, x and y are offsets from the top-left corner of the screen,
		// which the drag and docking code relies on.
		mWindowLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		// FLAG_NOT_FOCUSABLE keeps key input going to the window underneath.
		mWindowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// A transparent format shows only the content of the overlay.
		mWindowLayoutParams.format = PixelFormat.TRANSPARENT;
		// 设置位置大小
		mWindowLayoutParams.x = x;
		mWindowLayoutParams.y = y;
		mWindowLayoutParams.width = w;
		mWindowLayoutParams.height = h;
		// 实例化自定义悬浮窗
		floatingViewLayout = View.inflate(getContext(), R.layout.floating_window, null);
		mFloatingContainer = floatingViewLayout.findViewById(R.id.container);
		// remoteUserIdList is replaced only when the key is given; otherwise the list from the
		// previous call decides which remote views move.
		if (options.containsKey("remoteUserIdList")) {
			JSONArray arr = options.getJSONArray("remoteUserIdList");
			// The list is cleared first so that ids from an earlier call do not remain.
			remoteUserIdList.clear();
			for (int i = 0; i < arr.size(); i ++) {
				String peerId = arr.getString(i);
				remoteUserIdList.add(peerId);
			}
		}
		// Video views take priority; the image branch runs only when there is no local preview and
		// no main-cloud remote view.
		if (mLocalView != null || mRemoteViewList.size() > 0) {
			// 远程视频
			if (mLocalView != null) {
				// A View can have only one parent, so it is detached from its current parent
				// before addView, which would otherwise throw IllegalStateException.
				if (mLocalView.getParent() instanceof ViewGroup) { ((ViewGroup) mLocalView.getParent()).removeView(mLocalView); }
				mFloatingContainer.addView(mLocalView);
			}
			// Only users named in remoteUserIdList that also have a started view are moved; other
			// remote views stay on the page.
			if (mRemoteViewList.size() > 0 && remoteUserIdList.size() > 0) {
				for (int i = 0; i < remoteUserIdList.size(); i ++) {
					String userId = remoteUserIdList.get(i);
					TXCloudVideoView rView = mRemoteViewList.get(userId);
					if (rView != null) {
						// Each moved view is detached from its current parent first, like the
						// local view above.
						if (rView.getParent() instanceof ViewGroup) { ((ViewGroup) rView.getParent()).removeView(rView); }
						mFloatingContainer.addView(rView);
					}
				}
			}
		} else {
			// 图片 - 必填
			if ( ! options.containsKey("img") ) {
				// img is required only when there is no video to show.
				callbackParam(callback, "img参数为必填");
				return;
			}
			// The image is decoded from the given path; an unreadable path yields a null bitmap
			// and an empty ImageView.
			Bitmap bitmap = BitmapFactory.decodeFile(options.getString("img"));
			imageView = new ImageView(getContext());
			// The image is sized to the converted rect and scaled to fit inside it.
			imageView.setLayoutParams(new RelativeLayout.LayoutParams(w, h));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setImageBitmap(bitmap);

			mFloatingContainer.addView(imageView);
		}
		// Set before the window is added, so the moved video views' touch listeners return false
		// from now on and the drag listener below gets the events.
		this.isFloating = true;
		// The floating layout is attached to the window manager with the params prepared above.
		mWindowManager.addView(floatingViewLayout, mWindowLayoutParams);
		// Screen width is read once here and used for every later docking decision.
		this.mScreenWidth = mWindowManager.getDefaultDisplay().getWidth();
		// Set to the rect width; the release branch below sets it to the same value again.
		this.mWidth = w;
		floatingViewLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override public boolean onTouch(View view, MotionEvent event) {
				// Drags the overlay with the finger and docks it to the nearer side edge on
				// release.
				switch ( event.getAction() ) {
					case MotionEvent.ACTION_DOWN:
						// Each gesture starts as a non-drag, so a tap can still reach the click
						// listener.
						mIsMove = false;
						// Start and previous positions both begin at the press point.
						mTouchStartX = (int) event.getRawX();     // 初始位置 X
						mTouchStartY = (int) event.getRawY();     // 初始位置 Y
						mStartX = (int) event.getRawX();  // 按下位置X
						mStartY = (int) event.getRawY();  // 按下位置Y
						break;
					// Each move adds the distance since the previous sample. For example, with the
					// previous x at 500 and a new x of 520, the window's x grows by 20.
					case MotionEvent.ACTION_MOVE:
						// 实时更新悬浮窗位置
						mTouchCurrentX = (int) event.getRawX();
						mTouchCurrentY = (int) event.getRawY();
						if (mWindowManager != null && mFloatingContainer != null) {
							// The window follows the finger by deltas, not by absolute position,
							// so the grab point inside the window is kept.
							mWindowLayoutParams.x += mTouchCurrentX - mTouchStartX;
							mWindowLayoutParams.y += mTouchCurrentY - mTouchStartY;
							mWindowManager.updateViewLayout(floatingViewLayout, mWindowLayoutParams);
						}
						// The current sample becomes the reference for the next move.
						mTouchStartX = mTouchCurrentX;
						mTouchStartY = mTouchCurrentY;
						break;
					// A release within 5 px of the press point in both axes counts as a tap.
					case MotionEvent.ACTION_UP:
						mStopX = (int)event.getRawX();
						mStopY = (int)event.getRawY();
						// For example, pressing at (100, 400) and releasing at (104, 403) is a
						// tap, while releasing at (106, 400) is a drag.
						if (Math.abs(mStartX - mStopX) >= 5 || Math.abs(mStartY - mStopY) >= 5) {
							mIsMove = true;
							if (mFloatingContainer != null) {
								// The width is reset from the rect before the docking target is
								// computed.
								mWidth = w;
								// The side is chosen from the last move sample. With a 1080 px
								// screen, a last x above 540 docks right and anything else docks
								// left.
								if (mTouchCurrentX > mScreenWidth / 2) {
									// The end argument names the right-edge target; the animation
									// itself computes the same screenWidth minus width.
									startScroll(mStopX, mScreenWidth - mWidth, false);
								} else{
									// Docks to the left edge, animating x down to 0.
									startScroll(mStopX, 0, true);
								}
							}
						}
						break;
				}
				// Returns true only for the release of a drag, which stops the click listener from
				// firing.
				return mIsMove;
			}
		});
		// 悬浮窗点击事件
		floatingViewLayout.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				Map<String,Object> ret = new HashMap<String,Object>();
				// The event carries an empty detail map.
				fireEvent("onFloatingTap", ret);
			}
		});
		callbackSucc(callback);
	}

	/**
	 * Runs on the UI thread and requires isAuth. It moves video views back to the page and removes
	 * the overlay.
	 */
	@UniJSMethod(uiThread = true)
	public void hideFloatingWindow (JSONObject options, UniJSCallback callback) {
		if ( !isAuth ) {
			callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
			return;
		}
		// Calling it when not floating replies success and changes nothing.
		if ( !isFloating ) {
			callbackSucc(callback);
			return;
		}
		// Cleared first, so the returning views' touch listeners consume touches on the page
		// again.
		this.isFloating = false;
		// 远程视频
		if (mLocalView != null || mRemoteViewList.size() > 0) {
			if (mLocalView != null) {
				// mFloatingContainer is the container from the latest showFloatingWindow call.
				mFloatingContainer.removeView(mLocalView);
				// addView without params reuses the LayoutParams the view already carries, so the
				// view returns with the rect set by startLocalPreview or updateLocalView.
				mContainer.addView(mLocalView);
			}
			// The same id list chosen at show time decides which remote views are moved back.
			if(mRemoteViewList.size() > 0 && remoteUserIdList.size() > 0) {
				for (int i = 0; i < remoteUserIdList.size(); i++) {
					TXCloudVideoView rView = mRemoteViewList.get(remoteUserIdList.get(i));
					if (rView != null) {
						mFloatingContainer.removeView(rView);
						mContainer.addView(rView);
					}
				}
			}
		} else {
			// The image goes away together with the floating layout below; only the reference is
			// cleared here.
			imageView = null;
		}
		// The overlay is removed; the next showFloatingWindow inflates a new layout.
		mWindowManager.removeView(floatingViewLayout);
		callbackSucc(callback);
	}

	/**
	 * Runs on the UI thread and requires isAuth. The component context must be an Activity.
	 */
	@UniJSMethod(uiThread = true)
	public void turnOnScreen (JSONObject options, UniJSCallback callback) {
		if ( !isAuth ) {
			callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
			return;
		}
		// The cast throws ClassCastException if the context is not an Activity.
		Activity ac = (Activity) getContext();
		// FLAG_KEEP_SCREEN_ON keeps the screen awake while this activity window is visible.
		ac.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		callbackSucc(callback);
	}

	/**
	 * Requires isAuth; clears the keep-screen-on flag set by turnOnScreen, and the context must be
	 * an Activity.
	 */
	@UniJSMethod(uiThread = true)
	public void turnOffScreen (JSONObject options, UniJSCallback callback) {
		if ( !isAuth ) {
			callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
			return;
		}
		Activity ac = (Activity) getContext();
		ac.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		callbackSucc(callback);
	}

	/**
	 * Animates the overlay's x to a side edge over 300 ms, using only the animated fraction.
	 */
	private void startScroll(int start, int end, boolean isLeft) {
		// The animator's own values go unused; each frame recomputes x from the fraction.
		ValueAnimator animator = ValueAnimator.ofFloat(start, end).setDuration(300);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override public void onAnimationUpdate(ValueAnimator animation) {
				// Frames arriving after the overlay references are gone are skipped.
				if (mWindowManager != null && floatingViewLayout != null) {
					if (isLeft) {
						// Left docking moves x from start to 0 in a straight line: with start 300
						// and fraction 0.5, x is 150, and at fraction 1 it is 0.
						mWindowLayoutParams.x = (int) (start * (1 - animation.getAnimatedFraction()));
					} else {
						// Right docking moves x from start to screenWidth minus width. With a 1080
						// px screen, width 300 and start 700, x runs from 700 to 780, and at
						// fraction 0.5 it is 740.
						mWindowLayoutParams.x = (int) ( start + (mScreenWidth - start - mWidth) * animation.getAnimatedFraction() );
					}
					// y is kept on screen on every frame while x animates.
					calculateHeight();
					mWindowManager.updateViewLayout(floatingViewLayout, mWindowLayoutParams);
				}
			}
		});
		// Each release starts a new animator; nothing cancels an earlier one.
		animator.start();
	}

	/**
	 * Keeps the overlay's y between 0 and the screen height minus the overlay height minus the
	 * status bar height.
	 */
	private void calculateHeight() {
		if (mWindowManager != null) {
			// Uses the measured height of the floating layout, which is 0 before its first layout
			// pass.
			int floatingHeight = floatingViewLayout.getHeight();
			int screenHeight = mWindowManager.getDefaultDisplay().getHeight();
			// Looks up the framework's status_bar_height dimension by name.
			int res = getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
			int statusBarHeight = getContext().getResources().getDimensionPixelSize(res);   // 状态栏高度
			// For example, with a 2000 px screen, a 400 px overlay and a 60 px status bar, y is
			// limited to the range 0 to 1540.
			if (mWindowLayoutParams.y < 0) {
				mWindowLayoutParams.y = 0;  // 上部超出屏幕时，y值=0
			} else if ((mWindowLayoutParams.y > (screenHeight - floatingHeight - statusBarHeight))) {
				// A y below the bottom limit is pulled back to 1540 in the example above.
				mWindowLayoutParams.y = screenHeight - floatingHeight - statusBarHeight;
			}
		}
	}

	// 检测授权
	private boolean checkPermission() {
		// Runtime permissions exist only from Android M, so older versions return true at once.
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
			// All four permissions that are still missing are requested together in one system
			// dialog.
			if (permissions.size() != 0) {
				// The context is cast to Activity for the request; 0x1000 is the request code the
				// answer will carry.
				ActivityCompat.requestPermissions((Activity) getContext(), permissions.toArray(new String[0]), 0x1000);

				// Returns false right after asking, without waiting for the user's answer.
				return false;
			}
		}
		// True when everything was already granted or the platform is older than M.
		return true;
	}
	// 检测授权
	private boolean checkOp(Context context, int op) {
		// Asks AppOpsManager for the mode of an app operation for the calling uid and this
		// package.
		AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		try {
			// The three-argument checkOp method is found by reflection.
			Method method = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);
			// Binder.getCallingUid returns this process's own uid when the call does not come
			// through a binder transaction.
			int property = (Integer) method.invoke(manager, op, Binder.getCallingUid(), context.getPackageName());
			return AppOpsManager.MODE_ALLOWED == property;
		} catch (Exception e) {
			// Any reflection failure is printed and treated as allowed.
			e.printStackTrace();
			// Failures count as allowed, so this never blocks when the lookup fails.
			return true;
		}
	}

	/**
	 * Converts dp to pixels with the display's density. For example, 10 dp becomes 30 px at 480
	 * dpi, and 26 px at 420 dpi, where the factor is 2.625.
	 */
	public int dipToPix(int dip) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		// The metrics are read fresh on every call, so a density change is picked up.
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		int dens = displayMetrics.densityDpi;
		// DENSITY_DEFAULT is 160 dpi, so the factor is 1.0 on a 160 dpi screen.
		float density=(float)dens/DisplayMetrics.DENSITY_DEFAULT;   //屏幕密度像素比例
		// The cast drops the fraction, rounding toward zero.
		return (int)(dip * density);
	}

	// 参数不合法处理
	private void callbackParam (UniJSCallback callback, int code, String msg) {
		// Parameter errors carry code and msg and no status key, so JavaScript can tell them apart
		// from success replies, which carry status.
		JSONObject j = new JSONObject();
		j.put("code", code);
		j.put("msg", msg);
		callback.invoke(j);
	}
	// 参数不合法处理
	private void callbackParam (UniJSCallback callback, String msg) {
		// Every parameter error uses code 110.
		callbackParam(callback, 110, msg);
	}

	// 成功回调处理
	private void callbackSucc (UniJSCallback callback, boolean status, boolean keepAlive) {
		// Builds the shared success shape; keepAlive decides whether the framework keeps the
		// callback for later calls.
		JSONObject j = new JSONObject();
		j.put("status", status);
		// Only keep-alive replies leave the callback usable; the other overloads go through
		// invoke.
		if (keepAlive) {
			callback.invokeAndKeepAlive(j);
		} else {
			callback.invoke(j);
		}
	}

	// 成功回调处理
	private void callbackSucc (UniJSCallback callback, boolean status) {
		// One-shot reply whose status carries a value the caller supplies, such as the SDK result
		// in enableCameraTorch.
		callbackSucc(callback, status, false);
	}

	// 成功回调处理
	private void callbackSucc (UniJSCallback callback) {
		// Plain one-shot success with status true.
		callbackSucc(callback, true);
	}

	// 错误回调处理
	private void callbackFail (UniJSCallback callback, int code, String msg) {
		// Has the same shape as callbackParam. The code is 911 for ordinary failures and the SDK
		// status code in startAudioRecording.
		JSONObject j = new JSONObject();
		j.put("code", code);
		j.put("msg", msg);
		callback.invoke(j);
	}

	private void callbackFail(UniJSCallback callback, String s) {
		// Ordinary failures use code 911, which sets them apart from parameter errors with 110.
		callbackFail(callback, 911, s);
	}
}
