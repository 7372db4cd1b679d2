/*
 * Wraps a TXVodPlayer as a uni-app container component, so JavaScript can configure, place and
 * control on-demand video playback through the UniJSMethod calls below. init has to succeed first:
 * it sets the licence, decides the isAuth flag, builds the shared play config and creates
 * mVodPlayer, which nearly every later method uses without a null check. A play start creates a
 * TXCloudVideoView inside mContainer; the floating-window and picture-in-picture methods move that
 * one view into EasyWindow overlays and back, restoring its saved layout params. Player events
 * reach JavaScript through one kept-alive callback, and ordinary replies are JSON carrying either
 * status true or a code with a msg.
 */
package com.garviren.tencentavsmart;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hjq.window.EasyWindow;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXBitrateItem;
import com.tencent.rtmp.TXLiveBase;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.TXPlayInfoParams;
import com.tencent.rtmp.TXPlayerGlobalSetting;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.rtmp.ui.TXSubtitleView;
import com.tencent.trtc.TRTCCloud;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniVContainer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class RYVodPlayer extends UniVContainer {


    /**
     * Static, so it is shared by every instance of the component; attachTRTC is the only place
     * that assigns it, storing TRTCCloud.sharedInstance and handing the same object to the player.
     */
    public static Object mVodTrtcCloud;

    /**
     * Singleton obtained in init and used to translate media type, rotation and render mode
     * values, to save snapshots and to convert bitrate lists; destroy sets it to null, so those
     * methods need a fresh init afterwards.
     */
    private RYVodPlayerDataModel dataModel;
    /**
     * True only when init ran with isServerAuth set and RYAVSmartUtils.checkAuth returned true; it
     * gates the extra play-config options in init and every method that replies with the
     * "请先注册sdktoken" message.
     */
    private boolean isAuth;
    /**
     * Created at the end of a successful init and set to null by releasePlayer; the JS methods
     * call it directly, so calling them before init or after destroy reaches a null player.
     */
    private TXVodPlayer mVodPlayer;
    /**
     * Built fresh by each init and attached to the player by setConfig at every play start, so
     * options from the latest init apply to the next start rather than to a video already playing.
     */
    private TXVodPlayConfig mVodPlayerConfig;
    /**
     * Root view returned as the component's host view; it holds mContainer and the subtitle view.
     */
    private View mVodPlayerLayout;
    private View mVodPlayerFloatingWindowLayout;
    private View mVodPlayerPIPWindowLayout;
    /**
     * The single video surface; at any moment it sits in mContainer, the floating-window container
     * or the PIP container, and each move removes it from the old parent before adding it to the
     * new one, because Android rejects adding a view that already has a parent.
     */
    private TXCloudVideoView mVodPlayerView;
    private TXSubtitleView mSubtitleView;
    /**
     * Parent of the video view while it is embedded in the page; rect margins are measured from
     * its top-left corner.
     */
    private RelativeLayout mContainer;
    private RelativeLayout mVodPlayerFloatingWindowContainer;
    private RelativeLayout mVodPlayerPIPWindowContainer;
    /**
     * Layout params captured just before the view moves into the PIP window and put back when PIP
     * ends, so the view regains the size and margins it had in mContainer.
     */
    ViewGroup.LayoutParams oldVodPlayerParams;
    /**
     * Set by setVodPlayerListener and cleared by removeVodPlayerListener; it is invoked with
     * invokeAndKeepAlive so the same JS callback can receive many events, including PIP start and
     * stop notices.
     */
    private UniJSCallback mVodPlayerListenCallback;
    /**
     * Whether the PIP control overlay is currently visible; starts true and is flipped by each tap
     * on the PIP container.
     */
    private boolean isPipButton = true;

    /**
     * Listener built in setVodPlayerListener; kept in a field so removeVodPlayerListener can drop
     * it.
     */
    private ITXVodPlayListener mVodPlayerListener;
    private String docPath;
    /**
     * When false, onNetStatus returns early and no network statistics are sent; reset to false on
     * each listener registration.
     */
    private boolean isNetStatus;
    /**
     * Timer that refreshes the PIP progress bar once per second; created by startPictureInPicture
     * and cancelled when PIP ends or the player is released.
     */
    private Timer timerProgress;
    private TimerTask timerTaskProgress;
    /**
     * Progress bar inside the PIP window, holding playback position as a percentage from 0 to 100.
     */
    private ProgressBar progressBar;

    /**
     * Called by the uni-app framework; all player setup is left to init so that JS can supply
     * licence and options first.
     */
    public RYVodPlayer(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected View initComponentHostView(final Context context) {
        // Inflates the vod_player layout without attaching it; the framework attaches the returned
        // view as this component's host.
        mVodPlayerLayout = View.inflate(context, R.layout.vod_player, null);
        mContainer = mVodPlayerLayout.findViewById(R.id.container);
        // Subtitle view from the layout, handed to the player by startVodPlay so subtitles draw
        // above the video.
        mSubtitleView = mVodPlayerLayout.findViewById(R.id.subtitle_view);
        return mVodPlayerLayout;
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // Runs releasePlayer when the hosting activity is destroyed so playback and the progress
        // timer stop with it.
        releasePlayer();
    }

    /** 停止播放，移除播放view，取消进度计时 */
    private void releasePlayer() {
        if (mVodPlayer != null) {
            // Passes true, the same flag a JS stopPlay with isClear true would send.
            mVodPlayer.stopPlay(true);
        }
        // Detaching and dropping the view means the next play start must create a new
        // TXCloudVideoView.
        mContainer.removeView(mVodPlayerView);
        mVodPlayerView = null;
        mVodPlayer = null;
        // Cancelling stops the PIP progress task; the timer is null if PIP was never started.
        if (timerProgress != null) {
            timerProgress.cancel();
        }
    }

    @UniJSMethod(uiThread = false)
    public void init(JSONObject options, UniJSCallback callback) {
        // Permissions are requested unless isCheckPermission is present and false; a missing key
        // behaves like true.
        if (options.containsKey("isCheckPermission")) {
            if (options.getBooleanValue("isCheckPermission")) {
                checkPermissions();
            }
        } else {
            checkPermissions();
        }
        // 设置Licence
        if (options.containsKey("licence")) {
            JSONObject licenceOptions = options.getJSONObject("licence");
            if (licenceOptions.containsKey("url") && licenceOptions.containsKey("key")) {
                String licenceUrl = licenceOptions.getString("url");
                String licenceKey = licenceOptions.getString("key");
                // The licence is registered with the SDK before any player or config object is
                // built.
                setLicenceUrl(licenceUrl, licenceKey);
                // 服务器授权验证
                boolean isServerAuth = false;
                // Server authorization is opt-in; when isServerAuth is absent or false, isAuth
                // ends up false.
                if (options.containsKey("isServerAuth")) {
                    isServerAuth = options.getBooleanValue("isServerAuth");
                }
                if (isServerAuth) {
                    // appId is required only on the server-auth path; returning here skips data
                    // model, config and player creation.
                    if (!options.containsKey("appId")) {
                        this.callbackParam(callback, "启用isServerAuth设置时appId参数为必填");
                        return;
                    }
                    String appId = options.getString("appId");
                    // The app's own package name is sent together with appId and the fixed module
                    // name "avsmart" in the auth request.
                    String packageName = this.getContext().getPackageName();
                    JSONObject authOptions = new JSONObject();
                    authOptions.put("appId", appId);
                    authOptions.put("packageName", packageName);
                    authOptions.put("module", "avsmart");
                    RYAVSmartUtils utils = RYAVSmartUtils.getInstance();
                    // The boolean result of checkAuth becomes isAuth and decides which config
                    // options below are applied.
                    isAuth = utils.checkAuth("/app/avsmart/auth", authOptions);
                } else {
                    // Resetting here means a repeated init without server auth withdraws any
                    // earlier grant.
                    isAuth = false;
                }
                // 设置数据模型
                dataModel = RYVodPlayerDataModel.getInstance();
                // docPath is required even though licence and auth already succeeded; returning
                // here leaves mVodPlayer as it was before this call.
                if (!options.containsKey("docPath")) {
                    this.callbackParam(callback, "docPath为必填项, 必须为plus.io.convertLocalFileSystemURL('_doc')的系统路径");
                    return;
                }
                docPath = options.getString("docPath");
                // The data model keeps the same root path, which it can use for files such as
                // saved snapshots.
                dataModel.setPath(docPath);
                // 设置缓存
                if (options.containsKey("cacheFolderPath")) {
                    String cacheFolderPath = options.getString("cacheFolderPath");
                    // The folder is joined by plain concatenation with no separator added; for
                    // example docPath "/data/doc" and cacheFolderPath "/vodcache" give
                    // "/data/doc/vodcache".
                    String cacheFolderFullPath = docPath + cacheFolderPath;
                    File file = new File(cacheFolderFullPath);
                    // mkdirs also creates missing parent folders; its boolean result is not
                    // checked before the path is given to the SDK.
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // This and the size limit below are global player settings, applied whether or
                    // not isAuth is true.
                    TXPlayerGlobalSetting.setCacheFolderPath(cacheFolderFullPath);
                }
                if (options.containsKey("maxCacheSizeMB")) {
                    int v = options.getIntValue("maxCacheSizeMB");
                    TXPlayerGlobalSetting.setMaxCacheSize(v);
                }
                // 设置播放配置
                mVodPlayerConfig = new TXVodPlayConfig();
                if (isAuth) {
                    if (options.containsKey("connectRetryCount")) {
                        int v = options.getIntValue("connectRetryCount");
                        mVodPlayerConfig.setConnectRetryCount(v);
                    }
                    if (options.containsKey("connectRetryInterval")) {
                        int v = options.getIntValue("connectRetryInterval");
                        mVodPlayerConfig.setConnectRetryInterval(v);
                    }
                    if (options.containsKey("timeout")) {
                        int v = options.getIntValue("timeout");
                        mVodPlayerConfig.setTimeout(v);
                    }
                    if (options.containsKey("headers")) {
                        // Header values are read with getString, so a non-string JSON value
                        // reaches the SDK as its string form.
                        JSONObject headers = options.getJSONObject("headers");
                        Map<String, String> map = new HashMap<>();
                        Set<String> keys = headers.keySet();
                        for (String key : keys) {
                            String value = headers.getString(key);
                            map.put(key, value);
                        }
                        mVodPlayerConfig.setHeaders(map);
                    }
                    if (options.containsKey("enableAccurateSeek")) {
                        boolean v = options.getBooleanValue("enableAccurateSeek");
                        mVodPlayerConfig.setEnableAccurateSeek(v);
                    }
                    if (options.containsKey("autoRotate")) {
                        boolean v = options.getBooleanValue("autoRotate");
                        mVodPlayerConfig.setAutoRotate(v);
                    }
                    if (options.containsKey("smoothSwitchBitrate")) {
                        boolean v = options.getBooleanValue("smoothSwitchBitrate");
                        mVodPlayerConfig.setSmoothSwitchBitrate(v);
                    }
                    if (options.containsKey("cacheMp4ExtName")) {
                        String v = options.getString("cacheMp4ExtName");
                        mVodPlayerConfig.setCacheMp4ExtName(v);
                    }
                    if (options.containsKey("progressInterval")) {
                        int v = options.getIntValue("progressInterval");
                        mVodPlayerConfig.setProgressInterval(v);
                    }
                    if (options.containsKey("maxBufferSize")) {
                        int v = options.getIntValue("maxBufferSize");
                        mVodPlayerConfig.setMaxBufferSize(v);
                    }
                    if (options.containsKey("maxPreloadSize")) {
                        int v = options.getIntValue("maxPreloadSize");
                        mVodPlayerConfig.setMaxPreloadSize(v);
                    }
                    if (options.containsKey("overlayKey")) {
                        String v = options.getString("overlayKey");
                        mVodPlayerConfig.setOverlayKey(v);
                    }
                    if (options.containsKey("overlayIv")) {
                        String v = options.getString("overlayIv");
                        mVodPlayerConfig.setOverlayIv(v);
                    }
                    if (options.containsKey("enableRenderProcess")) {
                        boolean v = options.getBooleanValue("enableRenderProcess");
                        mVodPlayerConfig.setEnableRenderProcess(v);
                    }
                    if (options.containsKey("preferredResolution")) {
                        int v = options.getIntValue("preferredResolution");
                        mVodPlayerConfig.setPreferredResolution(v);
                    }
                    if (options.containsKey("mediaType")) {
                        int v = options.getIntValue("mediaType");
                        // The JS media-type number is translated by the data model before it
                        // reaches the config.
                        int mediaType = dataModel.hyMediaType(v);
                        mVodPlayerConfig.setMediaType(mediaType);
                    }
                    if (options.containsKey("extInfoMap")) {
                        JSONObject info = options.getJSONObject("extInfoMap");
                        // Extra info entries are copied unchanged, keeping each value's JSON type.
                        Map<String, Object> map = new HashMap<>();
                        Set<Map.Entry<String, Object>> entries = info.entrySet();
                        for (Map.Entry<String, Object> entry : entries) {
                            map.put(entry.getKey(), entry.getValue());
                        }
                        mVodPlayerConfig.setExtInfo(map);
                    }
                }
                // The player is created without a view or config; both are attached in
                // startVodPlay or startPlayWithParams.
                mVodPlayer = new TXVodPlayer(this.getContext());
                // Success is reported only on this path; every earlier failure returns a code 110
                // reply instead.
                this.callbackSucc(callback);
            } else {
                this.callbackParam(callback, "licence的url和key参数为必填");
            }
        } else {
            this.callbackParam(callback, "licence参数为必填");
        }
    }

    @UniJSMethod(uiThread = false)
    public void setVodPlayerListener(JSONObject options, UniJSCallback callback) {
        // 监听获取点播veido数据回调
        mVodPlayerListenCallback = callback;
        // Network statistics are off unless this registration asks for them again.
        this.isNetStatus = false;
        if (options.containsKey("isNetStatus")) {
            isNetStatus = options.getBooleanValue("isNetStatus");
        }
        // Maps SDK event codes to eventType strings for JS; codes with no branch below are dropped
        // silently.
        mVodPlayerListener = new ITXVodPlayListener() {
            public void onPlayEvent(TXVodPlayer player, int event, Bundle param) {
                // Each branch re-reads the callback field because removeVodPlayerListener can set
                // it to null while the listener object still exists.
                if (TXLiveConstants.PLAY_EVT_PLAY_BEGIN == event) {
                    if (mVodPlayerListenCallback != null) {
                        JSONObject responseData = new JSONObject();
                        responseData.put("eventType", "onPlayBegin");
                        mVodPlayerListenCallback.invokeAndKeepAlive(responseData);
                    }
                } else if (TXLiveConstants.PLAY_EVT_PLAY_END == event) {
                    if (mVodPlayerListenCallback != null) {
                        JSONObject responseData = new JSONObject();
                        responseData.put("eventType", "onPlayEnd");
                        mVodPlayerListenCallback.invokeAndKeepAlive(responseData);
                    }
                } else if (2005 == event) {
                    if (mVodPlayerListenCallback != null) {
                        JSONObject responseData = new JSONObject();
                        int playable = param.getInt("EVT_PLAYABLE_DURATION_MS");
                        int progress = param.getInt("EVT_PLAY_PROGRESS_MS");
                        int duration = param.getInt("EVT_PLAY_DURATION_MS");
                        responseData.put("eventType", "onPlayProgress");
                        responseData.put("playable", playable);
                        responseData.put("progress", progress);
                        responseData.put("duration", duration);
                        mVodPlayerListenCallback.invokeAndKeepAlive(responseData);
                    }
                } else if (TXLiveConstants.PLAY_EVT_PLAY_LOADING == event) {
                    if (mVodPlayerListenCallback != null) {
                        JSONObject responseData = new JSONObject();
                        responseData.put("eventType", "onPlayLoading");
                        mVodPlayerListenCallback.invokeAndKeepAlive(responseData);
                    }
                } else if (2014 == event) {
                    if (mVodPlayerListenCallback != null) {
                        JSONObject responseData = new JSONObject();
                        responseData.put("eventType", "onVodLoadingEnd");
                        mVodPlayerListenCallback.invokeAndKeepAlive(responseData);
                    }
                } else if (2019 == event) {
                    if (mVodPlayerListenCallback != null) {
                        JSONObject responseData = new JSONObject();
                        responseData.put("eventType", "onVodPlaySeekComplete");
                        mVodPlayerListenCallback.invokeAndKeepAlive(responseData);
                    }
                } else if (6001 == event) {
                    if (mVodPlayerListenCallback != null) {
                        JSONObject responseData = new JSONObject();
                        responseData.put("eventType", "onLoopOnceComplete");
                        mVodPlayerListenCallback.invokeAndKeepAlive(responseData);
                    }
                } else if (2002 == event) {
                    if (mVodPlayerListenCallback != null) {
                        JSONObject responseData = new JSONObject();
                        responseData.put("eventType", "onHitCache");
                        mVodPlayerListenCallback.invokeAndKeepAlive(responseData);
                    }
                } else if (2030 == event) {
                    if (mVodPlayerListenCallback != null) {
                        int type = param.getInt("EVT_KEY_SEI_TYPE");
                        int size = param.getInt("EVT_KEY_SEI_SIZE");
                        byte[] rawData = param.getByteArray("EVT_KEY_SEI_DATA");
                        String data = new String(rawData, StandardCharsets.UTF_8);
                        JSONObject responseData = new JSONObject();
                        responseData.put("eventType", "onVideoSei");
                        responseData.put("seiType", type);
                        responseData.put("seiSize", size);
                        responseData.put("seiData", data);
                        mVodPlayerListenCallback.invokeAndKeepAlive(responseData);
                    }
                } else if (2020 == event) {
                    if (mVodPlayerListenCallback != null) {
                        JSONObject responseData = new JSONObject();
                        int trackIndex = param.getInt("EVT_KEY_SELECT_TRACK_INDEX");
                        int errorCode = param.getInt("EVT_KEY_SELECT_TRACK_ERROR_CODE");
                        responseData.put("eventType", "onSelectTrackComplete");
                        responseData.put("trackIndex", trackIndex);
                        responseData.put("errorCode", errorCode);
                        mVodPlayerListenCallback.invokeAndKeepAlive(responseData);
                    }
                } else if (2101 == event) {
                    if (mVodPlayerListenCallback != null) {
                        JSONObject responseData = new JSONObject();
                        responseData.put("eventType", "onWarningVideoDecodeFail");
                        mVodPlayerListenCallback.invokeAndKeepAlive(responseData);
                    }
                } else if (2102 == event) {
                    if (mVodPlayerListenCallback != null) {
                        JSONObject responseData = new JSONObject();
                        responseData.put("eventType", "onWarningAudioDecodeFail");
                        mVodPlayerListenCallback.invokeAndKeepAlive(responseData);
                    }
                } else if (TXLiveConstants.PLAY_WARNING_RECONNECT == event) {
                    if (mVodPlayerListenCallback != null) {
                        JSONObject responseData = new JSONObject();
                        responseData.put("eventType", "onWarningReconnect");
                        mVodPlayerListenCallback.invokeAndKeepAlive(responseData);
                    }
                } else if (2106 == event) {
                    if (mVodPlayerListenCallback != null) {
                        JSONObject responseData = new JSONObject();
                        responseData.put("eventType", "onWarningHwAccelerationFail");
                        mVodPlayerListenCallback.invokeAndKeepAlive(responseData);
                    }
                } else if (2013 == event) {
                    if (mVodPlayerListenCallback != null) {
                        JSONObject responseData = new JSONObject();
                        responseData.put("eventType", "onVodPlayPrepared");
                        mVodPlayerListenCallback.invokeAndKeepAlive(responseData);
                    }
                } else if (TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME == event) {
                    if (mVodPlayerListenCallback != null) {
                        JSONObject responseData = new JSONObject();
                        responseData.put("eventType", "onRcvFirstIFrame");
                        mVodPlayerListenCallback.invokeAndKeepAlive(responseData);
                    }
                } else if (TXLiveConstants.PLAY_EVT_CHANGE_RESOLUTION == event) {
                    if (mVodPlayerListenCallback != null) {
                        JSONObject responseData = new JSONObject();
                        responseData.put("eventType", "onChangeResolution");
                        mVodPlayerListenCallback.invokeAndKeepAlive(responseData);
                    }
                } else if (2011 == event) {
                    if (mVodPlayerListenCallback != null) {
                        JSONObject responseData = new JSONObject();
                        responseData.put("eventType", "onChangeRotation");
                        mVodPlayerListenCallback.invokeAndKeepAlive(responseData);
                    }
                } else if (2010 == event) {
                    if (mVodPlayerListenCallback != null) {
                        JSONObject responseData = new JSONObject();
                        String coverUrl = param.getString("EVT_PLAY_COVER_URL");
                        String url = param.getString("EVT_PLAY_URL");
                        String duration = param.getString("EVT_PLAY_DURATION");
                        String keyWaterMarkText = param.getString("EVT_PLAY_NAME");
                        responseData.put("eventType", "onGetPlayInfoSucc");
                        responseData.put("coverUrl", coverUrl);
                        responseData.put("url", url);
                        responseData.put("duration", duration);
                        responseData.put("keyWaterMarkText", keyWaterMarkText);
                        mVodPlayerListenCallback.invokeAndKeepAlive(responseData);
                    }
                } else if (-2301 == event) {
                    if (mVodPlayerListenCallback != null) {
                        JSONObject responseData = new JSONObject();
                        responseData.put("eventType", "onErrNetDisconnect");
                        mVodPlayerListenCallback.invokeAndKeepAlive(responseData);
                    }
                } else if (-2305 == event) {
                    if (mVodPlayerListenCallback != null) {
                        JSONObject responseData = new JSONObject();
                        responseData.put("eventType", "onErrHlsKey");
                        mVodPlayerListenCallback.invokeAndKeepAlive(responseData);
                    }
                } else if (-6004 == event) {
                    if (mVodPlayerListenCallback != null) {
                        JSONObject responseData = new JSONObject();
                        responseData.put("eventType", "onErrSystemPlayFail");
                        mVodPlayerListenCallback.invokeAndKeepAlive(responseData);
                    }
                } else if (-6006 == event) {
                    if (mVodPlayerListenCallback != null) {
                        JSONObject responseData = new JSONObject();
                        responseData.put("eventType", "onErrDecodeVideoFail");
                        mVodPlayerListenCallback.invokeAndKeepAlive(responseData);
                    }
                } else if (-6007 == event) {
                    if (mVodPlayerListenCallback != null) {
                        JSONObject responseData = new JSONObject();
                        responseData.put("eventType", "onErrDecodeAudioFail");
                        mVodPlayerListenCallback.invokeAndKeepAlive(responseData);
                    }
                } else if (-6008 == event) {
                    if (mVodPlayerListenCallback != null) {
                        JSONObject responseData = new JSONObject();
                        responseData.put("eventType", "onErrDecodeSubtitleFail");
                        mVodPlayerListenCallback.invokeAndKeepAlive(responseData);
                    }
                } else if (-6009 == event) {
                    if (mVodPlayerListenCallback != null) {
                        JSONObject responseData = new JSONObject();
                        responseData.put("eventType", "onErrRenderFail");
                        mVodPlayerListenCallback.invokeAndKeepAlive(responseData);
                    }
                } else if (-6010 == event) {
                    if (mVodPlayerListenCallback != null) {
                        JSONObject responseData = new JSONObject();
                        responseData.put("eventType", "onErrProcessVideoFail");
                        mVodPlayerListenCallback.invokeAndKeepAlive(responseData);
                    }
                } else if (-2306 == event) {
                    if (mVodPlayerListenCallback != null) {
                        JSONObject responseData = new JSONObject();
                        responseData.put("eventType", "onErrGetPlayInfoFail");
                        mVodPlayerListenCallback.invokeAndKeepAlive(responseData);
                    }
                }
            }

            // Sends a statistics snapshot only when a callback exists and the registration asked
            // for net status.
            public void onNetStatus(TXVodPlayer player, Bundle param) {
                if (mVodPlayerListenCallback == null || !isNetStatus) {
                    return;
                }
                JSONObject responseData = new JSONObject();
                // getFloat yields a primitive that is boxed into a Float before going into the
                // JSON.
                Float cpuUsage = param.getFloat("CPU_USAGE");
                int videoWidth = param.getInt("VIDEO_WIDTH");
                int videoHeight = param.getInt("VIDEO_HEIGHT");
                int speed = param.getInt("NET_SPEED");
                int videFps = param.getInt("VIDEO_FPS");
                int videoBitrate = param.getInt("VIDEO_BITRATE");
                int audioBitrate = param.getInt("AUDIO_BITRATE");
                int jitterBuffer = param.getInt("VIDEO_CACHE");
                String serverIp = param.getString("SERVER_IP");
                responseData.put("cpuUsage", cpuUsage);
                responseData.put("videoWidth", videoWidth);
                responseData.put("videoHeight", videoHeight);
                responseData.put("speed", speed);
                // The reply key is spelled "videFps" exactly, so JS code has to read that
                // spelling.
                responseData.put("videFps", videFps);
                responseData.put("videoBitrate", videoBitrate);
                responseData.put("audioBitrate", audioBitrate);
                responseData.put("jitterBuffer", jitterBuffer);
                responseData.put("serverIp", serverIp);
                mVodPlayerListenCallback.invokeAndKeepAlive(responseData);
            }
        };
        // Needs the player created by init; the listener replaces any earlier one on the player.
        mVodPlayer.setVodListener(mVodPlayerListener);
        // An immediate status true reply goes through the same kept-alive callback, so JS has to
        // tell this acknowledgement apart from event messages that carry eventType.
        JSONObject responseData = new JSONObject();
        responseData.put("status", true);
        mVodPlayerListenCallback.invokeAndKeepAlive(responseData);
    }

    @UniJSMethod(uiThread = false)
    public void removeVodPlayerListener(JSONObject options, UniJSCallback callback) {
        // 移除获取点播video回调监听
        if (mVodPlayerListenCallback != null) {
            // Dropping the callback makes the listener's null checks skip forwarding even if an
            // event is already in flight.
            mVodPlayerListenCallback = null;
        }
        // Unregistering at the SDK stops further events; this also needs an existing player.
        mVodPlayer.setVodListener(null);
        mVodPlayerListener = null;
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = true)
    public void destroy(JSONObject options, UniJSCallback callback) {
        // 销毁组件
        releasePlayer();
        dataModel = null;
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void getEncryptedPlayKey(JSONObject options, UniJSCallback callback) {
        if (!options.containsKey("key")) {
            this.callbackParam(callback, "key参数为必填");
            return;
        }
        String key = options.getString("key");
        // A static SDK call, so it works without a player instance.
        String encryptPlayKey = TXVodPlayer.getEncryptedPlayKey(key);
        JSONObject responseData = new JSONObject();
        responseData.put("status", true);
        responseData.put("encryptPlayKey", encryptPlayKey);
        callback.invoke(responseData);
    }

    @UniJSMethod(uiThread = false)
    public void getSDKVersionStr(JSONObject options, UniJSCallback callback) {
        // 获取SDK版本
        String version = TXLiveBase.getSDKVersionStr();
        JSONObject responseData = new JSONObject();
        responseData.put("status", true);
        responseData.put("version", version);
        callback.invoke(responseData);
    }

    @UniJSMethod(uiThread = false)
    public void getLicenceInfo(JSONObject options, UniJSCallback callback) {
        // Licence details come from the SDK's global instance for this context and are returned as
        // a string under the key "license".
        String result = TXLiveBase.getInstance().getLicenceInfo(this.getContext());
        JSONObject responseData = new JSONObject();
        responseData.put("status", true);
        responseData.put("license", result);
        callback.invoke(responseData);
    }

    @UniJSMethod(uiThread = false)
    public void setStartTime(JSONObject options, UniJSCallback callback) {
        // 设置起播时间
        if (!options.containsKey("time")) {
            this.callbackParam(callback, "time参数为必填");
            return;
        }
        // The time is read as a float and passed straight to the player.
        float time = options.getFloatValue("time");
        mVodPlayer.setStartTime(time);
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = true)
    public void startVodPlay(JSONObject options, UniJSCallback callback) {
        // url点播
        if (!options.containsKey("rect") || !options.containsKey("url")) {
            this.callbackFail(callback, "rect和url参数为必填");
            return;
        }
        String url = options.getString("url");
        JSONObject rect = options.getJSONObject("rect");
        int tempX = rect.getIntValue("x");
        int tempY = rect.getIntValue("y");
        int tempW = rect.getIntValue("w");
        int tempH = rect.getIntValue("h");
        // All four rect values are density-independent units converted to pixels; with densityDpi
        // 480, x 10 becomes 30 px.
        tempX = this.dipToPix(tempX);
        tempY = this.dipToPix(tempY);
        tempW = this.dipToPix(tempW);
        tempH = this.dipToPix(tempH);
        RelativeLayout.LayoutParams containerLayoutParam = new RelativeLayout.LayoutParams(tempW, tempH);
        // Only left and top margins are set, so x and y position the view from the container's
        // top-left corner.
        containerLayoutParam.setMargins(tempX, tempY, 0, 0);
        // Each start creates a new view; stopPlay and releasePlayer are the calls that take it
        // back out of the container.
        mVodPlayerView = new TXCloudVideoView(this.getContext());
        mContainer.addView(mVodPlayerView, containerLayoutParam);
        // Config, view and subtitle view are attached before startVodPlay so the first frame uses
        // them.
        mVodPlayer.setConfig(mVodPlayerConfig);
        mVodPlayer.setPlayerView(mVodPlayerView);
        mVodPlayer.setSubtitleView(mSubtitleView);
        int code = mVodPlayer.startVodPlay(url);

        // Zero means the SDK accepted the start; any other code is passed to JS as a failure.
        if (code == 0) {
            // 成功
            this.callbackSucc(callback);
        } else {
            String errMsg = null;
            // Only -5 and -1 get messages; any other non-zero code is reported with a null msg.
            if (code == -5) {
                errMsg = "licence 不合法，播放失败";
            } else if (code == -1) {
                errMsg = "播放失败";
            }
            this.callbackFail(callback, code, errMsg);
        }
    }

    @UniJSMethod(uiThread = true)
    public void startPlayWithParams(JSONObject options, UniJSCallback callback) {
        // fileID或PlayerInfo播放
        if (!isAuth) {
            this.callbackParam(callback, "startPlayWithParams: 请先注册sdktoken, 创建应用并授权，开通该功能");
            return;
        }
        if (!options.containsKey("rect") || !options.containsKey("authParams")) {
            this.callbackFail(callback, "rect和authParams参数为必填");
            return;
        }
        JSONObject rect = options.getJSONObject("rect");
        JSONObject authParams = options.getJSONObject("authParams");
        // appId, fileId and sign must all be present; a missing one stops the call before any view
        // is created.
        if (!authParams.containsKey("appId") || !authParams.containsKey("fileId") || !authParams.containsKey("sign")) {
            this.callbackParam(callback, "authParams: appId、fileId和sign参数为必填");
            return;
        }
        int tempX = rect.getIntValue("x");
        int tempY = rect.getIntValue("y");
        int tempW = rect.getIntValue("w");
        int tempH = rect.getIntValue("h");
        tempX = this.dipToPix(tempX);
        tempY = this.dipToPix(tempY);
        tempW = this.dipToPix(tempW);
        tempH = this.dipToPix(tempH);
        RelativeLayout.LayoutParams containerLayoutParam = new RelativeLayout.LayoutParams(tempW, tempH);
        containerLayoutParam.setMargins(tempX, tempY, 0, 0);
        // Unlike startVodPlay, no subtitle view is attached on this path.
        mVodPlayerView = new TXCloudVideoView(this.getContext());
        mContainer.addView(mVodPlayerView, containerLayoutParam);
        mVodPlayer.setConfig(mVodPlayerConfig);
        mVodPlayer.setPlayerView(mVodPlayerView);
        // appId is read as an int, so a numeric string converts but non-numeric text fails inside
        // fastjson.
        int appId = authParams.getIntValue("appId");
        String fileId = authParams.getString("fileId");
        String sign = authParams.getString("sign");
        TXPlayInfoParams playInfoParams = new TXPlayInfoParams(appId, fileId, sign);
        // The SDK call's return value is not examined; success is reported once playback has been
        // requested.
        mVodPlayer.startVodPlay(playInfoParams);
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = true)
    public void updatePlayerView(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            this.callbackParam(callback, "updatePlayerView: 请先注册sdktoken, 创建应用并授权，开通该功能");
            return;
        }
        // rect is optional; when present the view gets new params in pixels, converted the same
        // way as at play start.
        if (options.containsKey("rect")) {
            // 更新play view
            JSONObject rect = options.getJSONObject("rect");
            int tempX = rect.getIntValue("x");
            int tempY = rect.getIntValue("y");
            int tempW = rect.getIntValue("w");
            int tempH = rect.getIntValue("h");
            tempX = this.dipToPix(tempX);
            tempY = this.dipToPix(tempY);
            tempW = this.dipToPix(tempW);
            tempH = this.dipToPix(tempH);
            RelativeLayout.LayoutParams containerLayoutParam = new RelativeLayout.LayoutParams(tempW, tempH);
            containerLayoutParam.setMargins(tempX, tempY, 0, 0);
            // Needs a view from an earlier play start.
            mVodPlayerView.setLayoutParams(containerLayoutParam);
        }
        boolean isFront = false;
        if (options.containsKey("isFront")) {
            isFront = options.getBooleanValue("isFront");
        }
        if (isFront) {
            // bringToFront reorders the view among the container's children; requestLayout and
            // invalidate then make the container lay out and redraw with the new order.
            mVodPlayerView.bringToFront();
            mContainer.requestLayout();
            mContainer.invalidate();
        }
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = true)
    public void stopPlay(JSONObject options, UniJSCallback callback) {
        // 停止播放,参数true停止并清空
        boolean isClear = false;
        if (options.containsKey("isClear")) {
            isClear = options.getBooleanValue("isClear");
        }
        int code = mVodPlayer.stopPlay(isClear);
        // The view is removed and dropped whatever the stop code is, so a failed stop still leaves
        // no video view on screen.
        mContainer.removeView(mVodPlayerView);
        mVodPlayerView = null;
        if (code == 0) {
            // 成功
            this.callbackSucc(callback);
        } else {
            String errMsg = "停止播放失败";
            this.callbackFail(callback, code, errMsg);
        }
    }

    @UniJSMethod(uiThread = false)
    public void isPlaying(JSONObject options, UniJSCallback callback) {
        // 获取是否在播放
        boolean isPlaying = mVodPlayer.isPlaying();
        JSONObject responseData = new JSONObject();
        responseData.put("status", true);
        responseData.put("isPlaying", isPlaying);
        callback.invoke(responseData);
    }

    @UniJSMethod(uiThread = false)
    public void pause(JSONObject options, UniJSCallback callback) {
        // 暂停播放
        mVodPlayer.pause();
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void resume(JSONObject options, UniJSCallback callback) {
        // 恢复播放
        mVodPlayer.resume();
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void seek(JSONObject options, UniJSCallback callback) {
        // 点播跳转，单位秒
        if (!options.containsKey("value")) {
            this.callbackParam(callback, "value参数为必填");
            return;
        }
        // The value is read as a float, so fractional seconds such as 12.5 reach the player
        // unchanged.
        float time = options.getFloatValue("value");
        mVodPlayer.seek(time);
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void getCurrentPlaybackTime(JSONObject options, UniJSCallback callback) {
        // 获取播放时长，单位秒
        float res = mVodPlayer.getCurrentPlaybackTime();
        JSONObject responseData = new JSONObject();
        responseData.put("status", true);
        responseData.put("time", res);
        callback.invoke(responseData);
    }

    @UniJSMethod(uiThread = false)
    public void getDuration(JSONObject options, UniJSCallback callback) {
        // 获取资源时长，单位为秒
        float res = mVodPlayer.getDuration();
        JSONObject responseData = new JSONObject();
        responseData.put("status", true);
        responseData.put("duration", res);
        callback.invoke(responseData);
    }

    @UniJSMethod(uiThread = false)
    public void getPlayableDuration(JSONObject options, UniJSCallback callback) {
        // 获取缓存时长
        float res = mVodPlayer.getBufferDuration();
        JSONObject responseData = new JSONObject();
        responseData.put("status", true);
        responseData.put("duration", res);
        callback.invoke(responseData);
    }

    @UniJSMethod(uiThread = false)
    public void getWidth(JSONObject options, UniJSCallback callback) {
        // 获取视频宽度
        int res = mVodPlayer.getWidth();
        JSONObject responseData = new JSONObject();
        responseData.put("status", true);
        responseData.put("width", res);
        callback.invoke(responseData);
    }

    @UniJSMethod(uiThread = false)
    public void getHeight(JSONObject options, UniJSCallback callback) {
        // 获取视频高度
        int res = mVodPlayer.getHeight();
        JSONObject responseData = new JSONObject();
        responseData.put("status", true);
        responseData.put("height", res);
        callback.invoke(responseData);
    }

    @UniJSMethod(uiThread = true)
    public void setRenderRotation(JSONObject options, UniJSCallback callback) {
        // 设置画面旋转模式
        if (!options.containsKey("rotation")) {
            this.callbackParam(callback, "rotation参数为必填");
            return;
        }
        int rotation = options.getIntValue("rotation");
        // The JS rotation value is translated by the data model into the constant the SDK expects.
        int mode = dataModel.hyRenderRotation(rotation);
        mVodPlayer.setRenderRotation(mode);
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = true)
    public void setRenderMode(JSONObject options, UniJSCallback callback) {
        // 设置画面填充模式
        if (!options.containsKey("mode")) {
            this.callbackParam(callback, "mode参数为必填");
            return;
        }
        int mode = options.getIntValue("mode");
        // The fill mode also goes through the data model before reaching the SDK.
        mode = dataModel.hyRenderMode(mode);
        mVodPlayer.setRenderMode(mode);
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setMute(JSONObject options, UniJSCallback callback) {
        // 设置是否静音
        boolean isMute = false;
        if (options.containsKey("isMute")) {
            isMute = options.getBooleanValue("isMute");
        }
        mVodPlayer.setMute(isMute);
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setAudioPlayoutVolume(JSONObject options, UniJSCallback callback) {
        // 设置播放音量
        int volume = 100;
        if (options.containsKey("volume")) {
            volume = options.getIntValue("volume");
        }
        mVodPlayer.setAudioPlayoutVolume(volume);
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = true)
    public void snapshot(JSONObject options, UniJSCallback callback) {
        // 截图
        mVodPlayer.snapshot(new TXLivePlayer.ITXSnapshotListener() {
            @Override
            public void onSnapshot(Bitmap bmp) {
                // A random UUID gives each image a distinct relative name under
                // tencent/vodPlayer/snapshot/; the data model writes the bitmap and returns the
                // path sent back to JS.
                String savedPath = "tencent/vodPlayer/snapshot/" + UUID.randomUUID().toString() + ".png";
                String path = dataModel.jsImage(bmp, savedPath);
                JSONObject responseData = new JSONObject();
                responseData.put("status", true);
                responseData.put("path", path);
                callback.invoke(responseData);
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public void setRate(JSONObject options, UniJSCallback callback) {
        // 设置变速播放
        if (!options.containsKey("rate")) {
            this.callbackParam(callback, "rate参数为必填");
            return;
        }
        // The rate is read as a float, so 1.5 asks for playback at one and a half times speed.
        float rate = options.getFloatValue("rate");
        mVodPlayer.setRate(rate);
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void getSupportedBitrates(JSONObject options, UniJSCallback callback) {
        // 获取码率
        ArrayList<TXBitrateItem> list = mVodPlayer.getSupportedBitrates();
        // The SDK's TXBitrateItem list is turned into a JSON array by the data model.
        JSONArray bitrateList = dataModel.jsBitrateItemList(list);
        JSONObject responseData = new JSONObject();
        responseData.put("status", true);
        responseData.put("bitrateList", bitrateList);
        callback.invoke(responseData);
    }

    @UniJSMethod(uiThread = false)
    public void getBitrateIndex(JSONObject options, UniJSCallback callback) {
        // 获取当前码率的索引
        int res = mVodPlayer.getBitrateIndex();
        JSONObject responseData = new JSONObject();
        responseData.put("status", true);
        responseData.put("index", res);
        callback.invoke(responseData);
    }

    @UniJSMethod(uiThread = false)
    public void setBitrateIndex(JSONObject options, UniJSCallback callback) {
        // 切换码率
        if (!options.containsKey("index")) {
            this.callbackParam(callback, "index参数为必填");
            return;
        }
        // The index refers to a position in the list from getSupportedBitrates and is passed on
        // without a range check.
        int index = options.getIntValue("index");
        mVodPlayer.setBitrateIndex(index);
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = true)
    public void setMirror(JSONObject options, UniJSCallback callback) {
        // 设置是否镜像
        boolean isMirror = false;
        // Defaults to false when isMirror is absent.
        if (options.containsKey("isMirror")) {
            isMirror = options.getBooleanValue("isMirror");
        }
        mVodPlayer.setMirror(isMirror);
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setEnableHWAcceleration(JSONObject options, UniJSCallback callback) {
        // 设置是否硬件加速
        boolean enable = false;
        // Defaults to false, so a call without enable turns hardware decoding off.
        if (options.containsKey("enable")) {
            enable = options.getBooleanValue("enable");
        }
        mVodPlayer.enableHardwareDecode(enable);
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setAutoPlay(JSONObject options, UniJSCallback callback) {
        // 设置是否自动播放
        boolean isAutoPlay = false;
        // Defaults to false when isAutoPlay is absent.
        if (options.containsKey("isAutoPlay")) {
            isAutoPlay = options.getBooleanValue("isAutoPlay");
        }
        mVodPlayer.setAutoPlay(isAutoPlay);
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setToken(JSONObject options, UniJSCallback callback) {
        // 设置Token
        String token = null;
        if (options.containsKey("token")) {
            token = options.getString("token");
        }
        mVodPlayer.setToken(token);
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setLoop(JSONObject options, UniJSCallback callback) {
        // 设置循环播放
        boolean isLoop = false;
        // Defaults to false when isLoop is absent.
        if (options.containsKey("isLoop")) {
            isLoop = options.getBooleanValue("isLoop");
        }
        mVodPlayer.setLoop(isLoop);
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void isLoop(JSONObject options, UniJSCallback callback) {
        // 获取是否循环播放
        boolean isLoop = mVodPlayer.isLoop();
        JSONObject responseData = new JSONObject();
        responseData.put("status", true);
        responseData.put("isLoop", isLoop);
        callback.invoke(responseData);
    }

    @UniJSMethod(uiThread = false)
    public void setExtentOptionInfo(JSONObject options, UniJSCallback callback) {
        // 扩展参数配置
        if (!options.containsKey("extInfo")) {
            this.callbackParam(callback, "extInfo参数为必填");
            return;
        }
        // Each extInfo entry is handed to setStringOption with its key and raw JSON value object,
        // one call per key.
        JSONObject responseData = options.getJSONObject("extInfo");
        Set<String> keys = responseData.keySet();
        for (String key : keys) {
            Object value = responseData.get(key);
            mVodPlayer.setStringOption(key, value);
        }
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void attachTRTC(JSONObject options, UniJSCallback callback) {
        // 连接TRTC实例
        if (!isAuth) {
            this.callbackParam(callback, "attachTrtc: 请先注册sdktoken, 创建应用并授权，开通该功能");
            return;
        }
        // The shared TRTC instance is fetched, kept in the static field and attached to the
        // player.
        mVodTrtcCloud = TRTCCloud.sharedInstance(this.getContext());
        mVodPlayer.attachTRTC(mVodTrtcCloud);
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void detachTRTC(JSONObject options, UniJSCallback callback) {
        // 断开TRTC实例
        if (!isAuth) {
            this.callbackParam(callback, "detachTRTC: 请先注册sdktoken, 创建应用并授权，开通该功能");
            return;
        }
        // Detach, like attach, runs only when isAuth is true.
        mVodPlayer.detachTRTC();
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void publishVideo(JSONObject options, UniJSCallback callback) {
        // 开始视频直播
        if (!isAuth) {
            this.callbackParam(callback, "publishVideo: 请先注册sdktoken, 创建应用并授权，开通该功能");
            return;
        }
        // The publish and unpublish methods that follow each forward one SDK call behind the
        // isAuth check.
        mVodPlayer.publishVideo();
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void publishAudio(JSONObject options, UniJSCallback callback) {
        // 开始音频直播
        if (!isAuth) {
            this.callbackParam(callback, "publishAudio: 请先注册sdktoken, 创建应用并授权，开通该功能");
            return;
        }
        mVodPlayer.publishAudio();
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void unpublishVideo(JSONObject options, UniJSCallback callback) {
        // 停止视频直播
        if (!isAuth) {
            this.callbackParam(callback, "unpublishVideo: 请先注册sdktoken, 创建应用并授权，开通该功能");
            return;
        }
        mVodPlayer.unpublishVideo();
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void unpublishAudio(JSONObject options, UniJSCallback callback) {
        // 停止音频直播
        if (!isAuth) {
            this.callbackParam(callback, "unpublishAudio: 请先注册sdktoken, 创建应用并授权，开通该功能");
            return;
        }
        mVodPlayer.unpublishAudio();
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = true)
    public void showFloatingWindow(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            this.callbackParam(callback, "showFloatingWindow: 请先注册sdktoken, 创建应用并授权，开通该功能");
            return;
        }
        if (!options.containsKey("rect")) {
            this.callbackParam(callback, "rect参数为必填");
            return;
        }
        JSONObject rect = options.getJSONObject("rect");
        int tempX = rect.getIntValue("x");
        int tempY = rect.getIntValue("y");
        int tempW = rect.getIntValue("w");
        int tempH = rect.getIntValue("h");
        tempX = this.dipToPix(tempX);
        tempY = this.dipToPix(tempY);
        tempW = this.dipToPix(tempW);
        tempH = this.dipToPix(tempH);
        // A fresh overlay layout is inflated on each call.
        mVodPlayerFloatingWindowLayout = View.inflate(this.getContext(), R.layout.vod_player_floating_window, null);
        mVodPlayerFloatingWindowContainer = mVodPlayerFloatingWindowLayout.findViewById(R.id.container);
        // The view is detached from whatever parent holds it, page or PIP, because addView rejects
        // a child that already has a parent.
        if (mVodPlayerView.getParent() instanceof ViewGroup) { ((ViewGroup) mVodPlayerView.getParent()).removeView(mVodPlayerView); }
        mVodPlayerFloatingWindowContainer.addView(mVodPlayerView);
        // The floating window is tied to the current Activity; it is placed by top-left gravity
        // with x and y offsets in pixels, can be dragged, and sized to the converted w and h.
        EasyWindow
                .with(((Activity) this.getContext()))
                .setContentView(mVodPlayerFloatingWindowLayout)
                .setWidth(tempW)
                .setHeight(tempH)
                .setGravity(Gravity.TOP | Gravity.LEFT)
                .setXOffset(tempX)
                .setYOffset(tempY)
                .setOnClickListener(R.id.container, new EasyWindow.OnClickListener<View>() {
                    @Override
                    public void onClick(EasyWindow<?> easyWindow, View view) {
                        // A tap on the window is delivered as the component event onFloatingTap
                        // with an empty map, not through the listener callback.
                        Map<String, Object> info = new HashMap<>();
                        fireEvent("onFloatingTap", info);
                    }
                })
                .setDraggable()
                .show();
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = true)
    public void hideFloatingWindow(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            this.callbackParam(callback, "hideFloatingWindow: 请先注册sdktoken, 创建应用并授权，开通该功能");
            return;
        }
        // Succeeds without changes when there is no view or it is not in the floating container,
        // so a repeated hide does nothing.
        if (mVodPlayerView == null || mVodPlayerView.getParent() != mVodPlayerFloatingWindowContainer) {
            this.callbackSucc(callback);
            return;
        }
        mVodPlayerFloatingWindowContainer.removeView(mVodPlayerView);
        // The view goes back into the page container it had before the floating window opened.
        mContainer.addView(mVodPlayerView);
        // cancelAll closes the EasyWindow windows after the view has been taken out.
        EasyWindow.cancelAll();
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = true)
    public void startPictureInPicture(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            this.callbackParam(callback, "startPictureInPicture: 请先注册sdktoken, 创建应用并授权，开通该功能");
            return;
        }
        // onPIPWillStart is sent before the view moves, so JS learns of the change before it
        // happens.
        if (mVodPlayerListenCallback != null) {
            JSONObject responseData = new JSONObject();
            responseData.put("eventType", "onPIPWillStart");
            mVodPlayerListenCallback.invokeAndKeepAlive(responseData);
        }
        // Params are saved before they are replaced below so the close, switch and stop paths can
        // restore them.
        oldVodPlayerParams = mVodPlayerView.getLayoutParams();
        // Screen size in pixels, used only for the defaults when a rect value is omitted.
        int virtualPixW = RYAVSmartUtils.getScreenWidth(this.getContext().getApplicationContext());
        int virtualPixH = RYAVSmartUtils.getScreenHeight(this.getContext().getApplicationContext());
        // -1 means no value was given; any rect value of -1 or less falls back to a default below.
        int tempX = -1;
        int tempY = -1;
        int tempW = -1;
        int tempH = -1;
        if (options.containsKey("rect")) {
            JSONObject rect = options.getJSONObject("rect");
            tempX = rect.getIntValue("x");
            tempY = rect.getIntValue("y");
            tempW = rect.getIntValue("w");
            tempH = rect.getIntValue("h");
        }
        // On a 1080 by 2340 screen the defaults work out to x = 216 - 1 = 215, y = 468 - 1 = 467,
        // w = 864 and h = 486.
        tempX = tempX <= -1 ? ((int) (((double) virtualPixW) * 0.2)) - 1 : this.dipToPix(tempX);
        tempY = tempY <= -1 ? ((int) (((double) virtualPixH) * 0.2)) - 1 : this.dipToPix(tempY);
        tempW = tempW <= -1 ? ((int) (((double) virtualPixW) * 0.8)) : this.dipToPix(tempW);
        // The default height is computed from the screen width, 45 percent of it, giving a wide
        // frame.
        tempH = tempH <= -1 ? ((int) (((double) virtualPixW) * 0.45)) : this.dipToPix(tempH);
        RelativeLayout.LayoutParams containerLayoutParam = new RelativeLayout.LayoutParams(tempW, tempH);
        // The new params hold only size; position inside the window comes from the EasyWindow
        // offsets.
        mVodPlayerView.setLayoutParams(containerLayoutParam);
        mVodPlayerPIPWindowLayout = View.inflate(this.getContext(), R.layout.vod_player_pip_window, null);
        mVodPlayerPIPWindowContainer = mVodPlayerPIPWindowLayout.findViewById(R.id.container);
        // Removal from mContainer happens before the add so the view has no parent when it joins
        // the PIP container.
        mContainer.removeView(mVodPlayerView);
        mVodPlayerPIPWindowContainer.addView(mVodPlayerView);
        // The video view was added after the controls, so these calls put the buttons, control bar
        // and progress bar back on top of it.
        mVodPlayerPIPWindowContainer.findViewById(R.id.btn_close_icon).bringToFront();
        mVodPlayerPIPWindowContainer.findViewById(R.id.btn_switch_icon).bringToFront();
        mVodPlayerPIPWindowContainer.findViewById(R.id.control_bar).bringToFront();
        progressBar = mVodPlayerPIPWindowContainer.findViewById(R.id.progressBar);
        progressBar.bringToFront();
        float currentPlaybackTime = mVodPlayer.getCurrentPlaybackTime();
        float duration = mVodPlayer.getDuration();
        // The start percentage is position times 100 divided by duration, so 30 s into a 120 s
        // video sets the bar to 25.
        progressBar.setProgress((int) (currentPlaybackTime * 100 / duration));
        // A new timer is created per PIP start; its task runs immediately and then every 1000 ms
        // on the timer's own thread.
        timerProgress = new Timer();
        timerTaskProgress = new TimerTask() {
            @Override
            public void run() {
                int progress = progressBar.getProgress();
                // Once the bar reaches 100 it stops updating until a play or pause tap resets it
                // to 0.
                if (progress >= 100) {
                    return;
                }
                // The task adds the gap between the target and the current bar value; at 36 s of
                // 120 s with the bar at 25 the target is 30, so it adds 5. It uses the duration
                // captured when PIP started.
                int addProgress = ((int) (mVodPlayer.getCurrentPlaybackTime() * 100 / duration)) - progress;
                progressBar.incrementProgressBy(addProgress);
            }
        };
        timerProgress.schedule(timerTaskProgress, 0, 1000);
        mVodPlayerPIPWindowContainer.requestLayout();
        mVodPlayerPIPWindowContainer.invalidate();
        Activity activity = ((Activity) this.getContext());
        // Unlike the floating window, the PIP window is built on the Application context, while
        // the Activity is still kept for relaunching the app.
        Application applicationContext = (Application) this.getContext().getApplicationContext();
        EasyWindow.with(applicationContext)
                .setContentView(mVodPlayerPIPWindowLayout)
                .setWidth(tempW)
                .setHeight(tempH)
                .setXOffset(tempX)
                .setYOffset(tempY)
                .setGravity(Gravity.TOP | Gravity.LEFT)
                .setOnClickListener(R.id.btn_close_icon, new EasyWindow.OnClickListener<View>() {
                    @Override
                    public void onClick(EasyWindow<?> easyWindow, View view) {
                        // Close announces onPIPWillStop, returns the view to the page, pauses
                        // playback, leaves the play icon visible, restores saved params, closes
                        // the windows and stops the timer.
                        if (mVodPlayerListenCallback != null) {
                            JSONObject responseData = new JSONObject();
                            responseData.put("eventType", "onPIPWillStop");
                            mVodPlayerListenCallback.invokeAndKeepAlive(responseData);
                        }
                        mVodPlayerPIPWindowContainer.removeView(mVodPlayerView);
                        mContainer.addView(mVodPlayerView);
                        mVodPlayer.pause();
                        mVodPlayerPIPWindowContainer.findViewById(R.id.btn_pause_icon).setVisibility(View.GONE);
                        mVodPlayerPIPWindowContainer.findViewById(R.id.btn_play_icon).setVisibility(View.VISIBLE);
                        mVodPlayerView.setLayoutParams(oldVodPlayerParams);
                        EasyWindow.cancelAll();
                        timerProgress.cancel();
                    }
                })
                .setOnClickListener(R.id.btn_switch_icon, new EasyWindow.OnClickListener<View>() {
                    @Override
                    public void onClick(EasyWindow<?> easyWindow, View view) {
                        // Switch returns the view to the page like close but keeps playing, then
                        // brings the app forward with its launch intent.
                        if (mVodPlayerListenCallback != null) {
                            JSONObject responseData = new JSONObject();
                            responseData.put("eventType", "onPIPWillStop");
                            mVodPlayerListenCallback.invokeAndKeepAlive(responseData);
                        }
                        mVodPlayerPIPWindowContainer.removeView(mVodPlayerView);
                        mContainer.addView(mVodPlayerView);
                        mVodPlayerView.setLayoutParams(oldVodPlayerParams);
                        String packageName = getContext().getPackageName();
                        Intent intent = getContext().getPackageManager().getLaunchIntentForPackage(packageName);
                        // getLaunchIntentForPackage can return null, and the activity is started
                        // only when an intent exists.
                        if (intent != null) {
                            activity.startActivity(intent);
                        }
                        EasyWindow.cancelAll();
                        timerProgress.cancel();
                    }
                })
                .setOnClickListener(R.id.btn_pause_icon, new EasyWindow.OnClickListener<View>() {
                    @Override
                    public void onClick(EasyWindow<?> easyWindow, View view) {
                        mVodPlayer.pause();
                        mVodPlayerPIPWindowContainer.findViewById(R.id.btn_pause_icon).setVisibility(View.GONE);
                        mVodPlayerPIPWindowContainer.findViewById(R.id.btn_play_icon).setVisibility(View.VISIBLE);
                        // Resetting a full bar to 0 lets the timer, which halts at 100, resume
                        // updating after playback continues.
                        if (progressBar.getProgress() == 100) {
                            progressBar.setProgress(0);
                        }
                    }
                })
                .setOnClickListener(R.id.btn_play_icon, new EasyWindow.OnClickListener<View>() {
                    @Override
                    public void onClick(EasyWindow<?> easyWindow, View view) {
                        // The play icon does the reverse of pause and also resets a full bar so a
                        // replay is tracked from the start.
                        mVodPlayer.resume();
                        if (progressBar.getProgress() >= 100) {
                            progressBar.setProgress(0);
                        }
                        mVodPlayerPIPWindowContainer.findViewById(R.id.btn_pause_icon).setVisibility(View.VISIBLE);
                        mVodPlayerPIPWindowContainer.findViewById(R.id.btn_play_icon).setVisibility(View.GONE);
                    }
                })
                .setOnClickListener(R.id.btn_kuaitui_icon, new EasyWindow.OnClickListener<View>() {
                    @Override
                    public void onClick(EasyWindow<?> easyWindow, View view) {
                        float currentPlaybackTime = mVodPlayer.getCurrentPlaybackTime();
                        // Rewind goes back 10 seconds but not below zero; at 7 s it seeks to 0 and
                        // at 25 s to 15.
                        if (currentPlaybackTime < 10) {
                            currentPlaybackTime = 0;
                        } else {
                            currentPlaybackTime = currentPlaybackTime - 10;
                        }
                        mVodPlayer.seek(currentPlaybackTime);
                    }
                })
                .setOnClickListener(R.id.btn_kuaijin_icon, new EasyWindow.OnClickListener<View>() {
                    @Override
                    public void onClick(EasyWindow<?> easyWindow, View view) {
                        float currentPlaybackTime = mVodPlayer.getCurrentPlaybackTime();
                        currentPlaybackTime = currentPlaybackTime + 10;
                        float duration = mVodPlayer.getDuration();
                        // Fast forward adds 10 seconds but not past the end; at 115 s of a 120 s
                        // video it seeks to 120 and shows the play icon, since playback reaches
                        // the end.
                        if (currentPlaybackTime > duration) {
                            currentPlaybackTime = duration;
                            mVodPlayerPIPWindowContainer.findViewById(R.id.btn_pause_icon).setVisibility(View.GONE);
                            mVodPlayerPIPWindowContainer.findViewById(R.id.btn_play_icon).setVisibility(View.VISIBLE);
                        }
                        mVodPlayer.seek(currentPlaybackTime);
                    }
                })
                .setOnClickListener(R.id.container, new EasyWindow.OnClickListener<View>() {
                    @Override
                    public void onClick(EasyWindow<?> easyWindow, View view) {
                        // Each tap on the video area toggles the whole control overlay.
                        if (isPipButton) {
                            isPipButton = false;
                            mVodPlayerPIPWindowContainer.findViewById(R.id.btn_close_icon).setVisibility(View.GONE);
                            mVodPlayerPIPWindowContainer.findViewById(R.id.btn_switch_icon).setVisibility(View.GONE);
                            mVodPlayerPIPWindowContainer.findViewById(R.id.btn_kuaitui_icon).setVisibility(View.GONE);
                            mVodPlayerPIPWindowContainer.findViewById(R.id.btn_pause_icon).setVisibility(View.GONE);
                            mVodPlayerPIPWindowContainer.findViewById(R.id.btn_play_icon).setVisibility(View.GONE);
                            mVodPlayerPIPWindowContainer.findViewById(R.id.btn_kuaijin_icon).setVisibility(View.GONE);
                            mVodPlayerPIPWindowContainer.findViewById(R.id.progressBar).setVisibility(View.GONE);
                        } else {
                            isPipButton = true;
                            mVodPlayerPIPWindowContainer.findViewById(R.id.btn_close_icon).setVisibility(View.VISIBLE);
                            mVodPlayerPIPWindowContainer.findViewById(R.id.btn_switch_icon).setVisibility(View.VISIBLE);
                            mVodPlayerPIPWindowContainer.findViewById(R.id.btn_kuaitui_icon).setVisibility(View.VISIBLE);
                            // When the overlay comes back only one of pause or play is shown,
                            // chosen by whether the player is playing at that moment.
                            if (mVodPlayer.isPlaying()) {
                                mVodPlayerPIPWindowContainer.findViewById(R.id.btn_pause_icon).setVisibility(View.VISIBLE);
                            } else {
                                mVodPlayerPIPWindowContainer.findViewById(R.id.btn_play_icon).setVisibility(View.VISIBLE);
                            }
                            mVodPlayerPIPWindowContainer.findViewById(R.id.btn_kuaijin_icon).setVisibility(View.VISIBLE);
                            mVodPlayerPIPWindowContainer.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                        }
                    }
                })
                .setDraggable()
                .show();
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = true)
    public void stopPictureInPicture(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            this.callbackParam(callback, "stopPictureInPicture: 请先注册sdktoken, 创建应用并授权，开通该功能");
            return;
        }
        // Succeeds without changes when there is no view or it is not in the PIP container, so
        // stopping twice is harmless.
        if (mVodPlayerView == null || mVodPlayerView.getParent() != mVodPlayerPIPWindowContainer) {
            this.callbackSucc(callback);
            return;
        }
        // JS gets onPIPWillStop before the view moves, matching the notice sent by the in-window
        // close and switch buttons.
        if (mVodPlayerListenCallback != null) {
            JSONObject responseData = new JSONObject();
            responseData.put("eventType", "onPIPWillStop");
            mVodPlayerListenCallback.invokeAndKeepAlive(responseData);
        }
        mVodPlayerPIPWindowContainer.removeView(mVodPlayerView);
        mContainer.addView(mVodPlayerView);
        // Icon states are reset for the next time this window is shown, and the view gets back the
        // params saved at PIP start.
        mVodPlayerPIPWindowContainer.findViewById(R.id.btn_pause_icon).setVisibility(View.GONE);
        mVodPlayerPIPWindowContainer.findViewById(R.id.btn_play_icon).setVisibility(View.VISIBLE);
        mVodPlayerView.setLayoutParams(oldVodPlayerParams);
        timerProgress.cancel();
        EasyWindow.cancelAll();
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = true)
    public void turnOnScreen(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            this.callbackParam(callback, "turnOnScreen: 请先注册sdktoken, 创建应用并授权，开通该功能");
            return;
        }
        ((Activity) this.getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = true)
    public void turnOffScreen(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            this.callbackParam(callback, "turnOffScreen: 请先注册sdktoken, 创建应用并授权，开通该功能");
            return;
        }
        ((Activity) this.getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void getBrightness(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            this.callbackParam(callback, "getBrightness: 请先注册sdktoken, 创建应用并授权，开通该功能");
            return;
        }
        float brightness = 1.0f;
        ContentResolver contentResolver = this.getContext().getContentResolver();
        try {
            int defVal = 255;
            // The system value is divided by 255; a setting of 128 gives about 0.502 and 255 gives
            // 1.0.
            brightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS) / (float) defVal;
            if (brightness == -1.0f) {
                brightness = 1.0f;
            }
        } catch (Settings.SettingNotFoundException e) {
            // If the setting cannot be read the reply is a code 911 failure carrying the
            // exception's message.
            this.callbackFail(callback, e.getLocalizedMessage());
            return;
        }
        JSONObject responseData = new JSONObject();
        responseData.put("status", true);
        responseData.put("value", brightness);
        callback.invoke(responseData);
    }

    @UniJSMethod(uiThread = true)
    public void setBrightness(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            this.callbackParam(callback, "setBrightness: 请先注册sdktoken, 创建应用并授权，开通该功能");
            return;
        }
        if (!options.containsKey("value")) {
            this.callbackParam(callback, "value参数为必填");
            return;
        }
        // Changes brightness only for this Activity's window, leaving the system setting alone.
        float value = options.getFloatValue("value");
        Window window = ((Activity) this.getContext()).getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = value * 1.0f;
        // The value is clamped to the range 0.01 to 1.0, so 1.5 becomes 1.0 and 0 or a negative
        // value becomes 0.01.
        if (lp.screenBrightness > 1.0f) {
            lp.screenBrightness = 1.0f;
        }
        if (lp.screenBrightness <= 0.01F) {
            lp.screenBrightness = 0.01F;
        }
        window.setAttributes(lp);
        this.callbackSucc(callback);
    }

    private void checkPermissions() {
        // Runtime permission requests exist from Android 6.0 onward; on older versions this method
        // does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();
            // Read and write storage permissions are collected only if not yet granted, so nothing
            // is requested when both are held.
            if (ActivityCompat.checkSelfPermission(this.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(this.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (!permissions.isEmpty()) {
                String[] strings = permissions.toArray(new String[]{});
                // The request uses code 100 and is not awaited; init continues at once whatever
                // the user answers.
                ActivityCompat.requestPermissions((Activity) this.getContext(), strings, 100);
            }
        }
    }

    private void setLicenceUrl(String url, String key) {
        // The licence url and key are registered with the SDK's global instance for this context.
        TXLiveBase.getInstance().setLicence(this.getContext(), url, key);
    }

    /**
     * Converts using densityDpi over 160 and truncates toward zero; at 480 dpi 100 dp becomes 300
     * px, and at 420 dpi 10 dp becomes 26 px.
     */
    public int dipToPix(int dip) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return (int) (dip * ((float) displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Parameter errors reply with code and msg and no status key, the same shape callbackFail
     * builds.
     */
    private void callbackParam(UniJSCallback callback, int code, String msg) {
        JSONObject responseData = new JSONObject();
        responseData.put("code", code);
        responseData.put("msg", msg);
        callback.invoke(responseData);
    }

    private void callbackParam(UniJSCallback callback, String msg) {
        // Parameter problems and missing isAuth both use the fixed code 110.
        this.callbackParam(callback, 110, msg);
    }


    /**
     * The single success builder; it sends only a status flag, and the keep-alive option lets the
     * same callback be invoked again.
     */
    private void callbackSucc(UniJSCallback callback, boolean status, boolean invokeAndKeepAlive) {
        JSONObject responseData = new JSONObject();
        responseData.put("status", status);
        if (invokeAndKeepAlive) {
            callback.invokeAndKeepAlive(responseData);
        } else {
            callback.invoke(responseData);
        }
    }

    private void callbackSucc(UniJSCallback callback, boolean status) {
        this.callbackSucc(callback, status, false);
    }

    /**
     * The form used by almost every method: status true, invoked once.
     */
    private void callbackSucc(UniJSCallback callback) {
        this.callbackSucc(callback, true, false);
    }

    private void callbackFail(UniJSCallback callback, int code, String msg) {
        JSONObject responseData = new JSONObject();
        responseData.put("code", code);
        responseData.put("msg", msg);
        callback.invoke(responseData);
    }

    private void callbackFail(UniJSCallback callback, String msg) {
        // Failures without an explicit code use the fixed code 911, which keeps them apart from
        // the 110 parameter replies.
        this.callbackFail(callback, 911, msg);
    }


}
