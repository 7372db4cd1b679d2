package com.garviren.tencenttrtc;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import java.util.ArrayList;
import java.util.HashMap;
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

    private int mWidth;

    /**
     * 悬浮窗停靠X轴坐标
     */
    private int mStopX;

    /**
     * 悬浮窗停靠Y轴坐标
     */
    private int mStopY;

    private ImageView imageView;

    private int mScreenWidth;

    private int mTouchCurrentX;

    private int mTouchCurrentY;

    private boolean mIsMove;

    private int mStartX;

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
    private boolean isOnNetworkQuality = false;
    private boolean isOnStatistics = false;

    public RYTrtc(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected View initComponentHostView(Context context) {
        mMainViewLayout = View.inflate(getContext(), R.layout.trtc, null);
        mContainer = mMainViewLayout.findViewById(R.id.container);
        return mMainViewLayout;
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        if (isScreenCapture) {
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
        checkPermission();
        boolean isServerAuth = false;
        if (object.containsKey("isServerAuth")) {
            isServerAuth = object.getBooleanValue("isServerAuth");
        }
        if (isServerAuth && object.containsKey("sdkAppId")) {
            String packagedName = getContext().getPackageName();
            int sdkAppId = object.getIntValue("sdkAppId");
            JSONObject params = new JSONObject();
            params.put("sdkAppId", sdkAppId);
            params.put("packageName", packagedName);
            params.put("module", "trtc");
            isAuth = RYTrtcUtils.getInstance().checkAuth("/app/trtc/auth", params);
        } else {
            isAuth = false;
        }
        mRemoteViewList = new HashMap<>();
        remoteUserIdList = new ArrayList<>();
        mSubCloudLocalViewList = new HashMap<>();
        mSubCloudRemoteViewList = new HashMap<>();
        dataModel = RYTrtcDataModel.getInstance();
        mSubCloudList = new HashMap<>();
        mTrtcListenerList = new HashMap<>();
        mSubTrtcListenerList = new HashMap<>();
        mTRTCCloud = TRTCCloud.sharedInstance(getContext());//引入本地TRTC SDK
        mDeviceManager = mTRTCCloud.getDeviceManager();
        mBeautyManager = mTRTCCloud.getBeautyManager();
        mAudioEffectManager = mTRTCCloud.getAudioEffectManager();

        if (!object.containsKey("docPath")) {
            callbackFail(callback, "docPath参数为必填项, 必须为plus.io.convertLocalFileSystemURL('_doc')的系统路径");
            return;
        }
        isFloating = false;
        docPath = object.getString("docPath");
        RYTrtcDataModel.getInstance().setPath(docPath);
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
        String listenerId = UUID.randomUUID().toString();
        if (object.containsKey("isOnUserVoiceVolume")) isOnUserVoiceVolume = object.getBooleanValue("isOnUserVoiceVolume");
        if (object.containsKey("isOnNetworkQuality")) isOnNetworkQuality = object.getBooleanValue("isOnNetworkQuality");
        if (object.containsKey("isOnStatistics")) isOnStatistics = object.getBooleanValue("isOnStatistics");
        RYTrtcListener listener = new RYTrtcListener();
        listener.setCallback(callback);
        listener.setIsOnUserVoiceVolume(isOnUserVoiceVolume);
        listener.setIsOnNetworkQuality(isOnNetworkQuality);
        listener.setIsOnStatistics(isOnStatistics);
        TRTCCloudListener tencentListener = listener.getListener();
        mTRTCCloud.addListener(tencentListener);
        mTrtcListenerList.put(listenerId, listener);
        JSONObject result = new JSONObject();
        result.put("status", true);
        result.put("listenerId", listenerId);
        callback.invokeAndKeepAlive(result);
    }

    /**
     * 设置事件回调
     * @param object
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void setTrtcListener(JSONObject object, UniJSCallback callback) {
        mTrtcListenCallback = callback;
        if (object.containsKey("isOnUserVoiceVolume")) isOnUserVoiceVolume = object.getBooleanValue("isOnUserVoiceVolume");
        if (object.containsKey("isOnNetworkQuality")) isOnNetworkQuality = object.getBooleanValue("isOnNetworkQuality");
        if (object.containsKey("isOnStatistics")) isOnStatistics = object.getBooleanValue("isOnStatistics");
        mTrtcListener = new RYTrtcListener();
        mTrtcListener.setCallback(mTrtcListenCallback);
        mTrtcListener.setIsOnUserVoiceVolume(isOnUserVoiceVolume);
        mTrtcListener.setIsOnNetworkQuality(isOnNetworkQuality);
        mTrtcListener.setIsOnStatistics(isOnStatistics);
        TRTCCloudListener listener = mTrtcListener.getListener();
        mTRTCCloud.addListener(listener);
        JSONObject result = new JSONObject();
        result.put("status", true);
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
        if (object.containsKey("listenerId")) {
            String listenerId = object.getString("listenerId");
            if (mTrtcListenerList.containsKey(listenerId)) {
                TRTCCloudListener listener = mTrtcListenerList.get(listenerId).getListener();
                mTRTCCloud.removeListener(listener);
                mTrtcListenerList.remove(listenerId);
            }
        } else {
            if (mTrtcListenCallback != null) {
                mTrtcListenCallback = null;
            }
            TRTCCloudListener listener = mTrtcListener.getListener();
            mTRTCCloud.removeListener(listener);
            mTrtcListener = null;
        }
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
        if (!object.containsKey("subCloudId")) {
            callbackParam(callback, "subCloudId参数为必填");
            return;
        }
        String subCloudId = object.getString("subCloudId");
        TRTCCloud cloud = mSubCloudList.get(subCloudId);
        String listenerId = UUID.randomUUID().toString();
        if (object.containsKey("isOnUserVoiceVolume")) isOnUserVoiceVolume = object.getBooleanValue("isOnUserVoiceVolume");
        if (object.containsKey("isOnNetworkQuality")) isOnNetworkQuality = object.getBooleanValue("isOnNetworkQuality");
        if (object.containsKey("isOnStatistics")) isOnStatistics = object.getBooleanValue("isOnStatistics");
        RYTrtcListener listener = new RYTrtcListener();
        listener.setCallback(mTrtcListenCallback);
        listener.setIsOnUserVoiceVolume(isOnUserVoiceVolume);
        listener.setIsOnNetworkQuality(isOnNetworkQuality);
        listener.setIsOnStatistics(isOnStatistics);
        cloud.addListener(listener.getListener());
        HashMap<String, RYTrtcListener> map = mSubTrtcListenerList.get(subCloudId);
        if (map == null) {
            map = new HashMap<String, RYTrtcListener>();
        }
        map.put(listenerId, listener);
        mSubTrtcListenerList.put(subCloudId, map);
        JSONObject result = new JSONObject();
        result.put("status", true);
        result.put("listenerId", listenerId);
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
        if (object.containsKey("subCloudId") && object.containsKey("listenerId")) {
            String subCloudId = object.getString("subCloudId");
            TRTCCloud cloud = mSubCloudList.get(subCloudId);
            String listenerId = object.getString("listenerId");
            HashMap<String, RYTrtcListener> map = mSubTrtcListenerList.get(subCloudId);
            if (map.containsKey(listenerId)) {
                cloud.removeListener(map.get(listenerId).getListener());
                map.remove(listenerId);
                mSubTrtcListenerList.put(subCloudId, map);
            }
            callbackSucc(callback);
        } else {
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
        mRemoteViewList = null;
        dataModel = null;
        mDeviceManager = null;
        mBeautyManager = null;
        mAudioEffectManager = null;
        TRTCCloud.destroySharedInstance();
        mTRTCCloud = null;
        mTrtcListenerList = null;
        mSubCloudList = null;
        mSubTrtcListenerList = null;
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
        if (!object.containsKey("scene") || !object.containsKey("params")) {
            callbackParam(callback, "scene和params参数为必填");
            return;
        }
        JSONObject jsonObject = object.getJSONObject("params");
        int sdkAppId = jsonObject.getIntValue("sdkAppId");
        String userId = jsonObject.getString("userId");
        int roomId = jsonObject.getIntValue("roomId");
        String userSig = "";
        if (jsonObject.containsKey("userSig")) {
            userSig = jsonObject.getString("userSig");
        } else {
            if (isAuth) {
                String urlPath = "/app/trtc/getusersig";
                if (jsonObject.containsKey("authPath")) {
                    urlPath = jsonObject.getString("urlPath");
                }
                userSig = RYTrtcUtils.getInstance().getUserSig(urlPath, userId);
            } else {
                callbackParam(callback, "params中的userSig参数为必填");
                return;
            }
        }
        TRTCCloudDef.TRTCParams param = new TRTCCloudDef.TRTCParams();
        param.sdkAppId = sdkAppId;
        param.userId = userId;
        param.roomId = roomId;
        param.userSig = userSig;
        if (jsonObject.containsKey("streamId")) {
            param.streamId = jsonObject.getString("streamId");
        }
        if (jsonObject.containsKey("strRoomId")) {
            if (isAuth) {
                param.strRoomId = jsonObject.getString("strRoomId");
            } else {
                callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
                return;
            }
        }
        if (jsonObject.containsKey("role")) {
            int role = jsonObject.getIntValue("role");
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

        int scene = object.getIntValue("scene");
        scene = dataModel.hyAppScence(scene);
        if (scene == -911) {
            callbackParam(callback, "scene参数值非法");
            return;
        }
        if (object.containsKey("subCloudId")) {
            String subCloudId = object.getString("subCloudId");
            TRTCCloud trtcCloud = mSubCloudList.get(subCloudId);
            trtcCloud.enterRoom(param, scene);
        } else {
            mTRTCCloud.enterRoom(param, scene);
        }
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
        if (object.containsKey("subCloudId")) {
            String subCloudId = object.getString("subCloudId");
            TRTCCloud cloud = mSubCloudList.get(subCloudId);
            cloud.exitRoom();
        } else {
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
        if (!object.containsKey("role")) {
            callbackParam(callback, "role参数为必填");
            return;
        }
        int roleType = object.getIntValue("role");
        roleType = dataModel.hyRoleType(roleType);
        if (roleType == -911) {
            callbackParam(callback, "role取值非法");
            return;
        }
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
        String privateMapKey = object.getString("privateMapKey");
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
        if (!object.containsKey("roomId") && !object.containsKey("strRoomId")) {
            callbackParam(callback, "roomId不能同时为空");
            return;
        }
        int roomId = object.getIntValue("roomId");
        TRTCCloudDef.TRTCSwitchRoomConfig config = new TRTCCloudDef.TRTCSwitchRoomConfig();
        config.roomId = roomId;
        if (object.containsKey("strRoomId")) {
            if (isAuth) {
                String strRoomID = object.getString("strRoomId");
                config.strRoomId = strRoomID;
            } else {
                callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
                return;
            }
        }
        if (object.containsKey("userSig")) {
            config.userSig = object.getString("userSig");
        }
        if (object.containsKey("privateMapKey")) {
            config.privateMapKey = object.getString("privateMapKey");
        }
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
        if (!object.containsKey("userId")) {
            callbackParam(callback, "userId参数为必填");
            return;
        }
        if (!object.containsKey("roomId") && !object.containsKey("strRoomId")) {
            callbackParam(callback, "roomId或strRoomId参数为必填");
            return;
        }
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
        boolean isAudioAuto = true;
        boolean isVideoAuto = true;
        if (object.containsKey("isAudioAuto")) {
            isAudioAuto = object.getBooleanValue("isAudioAuto");
        }
        if (object.containsKey("isVideoAuto")) {
            isVideoAuto = object.getBooleanValue("isVideoAuto");
        }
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
        String subCloudId = UUID.randomUUID().toString();
        TRTCCloud cloud = mTRTCCloud.createSubCloud();
        mSubCloudList.put(subCloudId, cloud);
        JSONObject result = new JSONObject();
        result.put("status", true);
        result.put("subCloudId", subCloudId);
        callback.invoke(result);
    }

}
