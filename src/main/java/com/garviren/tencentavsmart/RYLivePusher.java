/*
 * Exposes the Tencent live-push SDK to uni-app JavaScript as a native component. Each @UniJSMethod
 * method reads an options JSON, drives the TXLivePusher, its beauty manager or its audio effect
 * manager, and answers through callbackSucc, callbackParam or callbackFail. init must run first,
 * because it builds the config, the pusher, both managers, dataModel and docPath that later
 * methods dereference. startPreview then creates pusherView, which the view and floating-window
 * methods need. The isAuth flag, set only in init, gates many options and methods. Listener
 * methods keep their JS callback alive for repeated SDK events until the matching remove call sets
 * it to null.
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
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.hjq.window.EasyWindow;
import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLiveBase;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.ugc.TXRecordCommon;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class RYLivePusher extends UniComponent {
    // 控件
    private View livePusherLayout;
    /**
     * RelativeLayout from the host layout that holds pusherView whenever the view is not in the
     * floating window. startPreview adds the view here, stopPreview removes it, and
     * hideFloatingWindow moves it back here.
     */
    private RelativeLayout mContainer;
    /**
     * Container inside the floating-window layout. showFloatingWindow moves pusherView into it,
     * and hideFloatingWindow compares pusherView's parent against it to decide whether there is
     * anything to move back.
     */
    private RelativeLayout mLivePusherFloatingWindowContainer;
    /**
     * Root view inflated anew on every showFloatingWindow call and handed to EasyWindow as the
     * window content.
     */
    private View mLivePusherFloatingWindowLayout;
    /**
     * Render target of the camera preview. It is null until startPreview creates it and null again
     * after stopPreview removes it, so updatePusherView and the floating-window methods only work
     * between those two calls.
     */
    private TXCloudVideoView pusherView;

    // 腾讯直播推流
    private TXLivePushConfig livePushConfig;
    /**
     * Created by init from livePushConfig. The push, preview, recording, snapshot and
     * screen-capture methods call it directly, and destroy sets it to null, so init must run again
     * before reuse.
     */
    private TXLivePusher mLivePusher;

    /**
     * Shared RYLivePusherDataModel instance taken in init. Its hy-prefixed methods convert the
     * integers sent from JavaScript before they reach the SDK, and its js-prefixed methods turn
     * SDK results into data for the JS side. destroy only drops this reference.
     */
    private RYLivePusherDataModel dataModel;

    /**
     * Sandbox root received in init and also passed to dataModel.setPath. startRecord prefixes
     * every recording path with it plus a slash.
     */
    private String docPath;

    // 鉴权
    private Boolean isAuth = false;

    /**
     * Only forwards to UniComponent. No SDK object exists until init runs.
     */
    public RYLivePusher(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    /**
     * Inflates the live_pusher layout as the component's host view and caches its container, so
     * that preview views can be added later without searching the hierarchy again.
     */
    @Override
    protected View initComponentHostView(@NonNull Context context) {
        livePusherLayout = View.inflate(getContext(), R.layout.live_pusher, null);
        mContainer = livePusherLayout.findViewById(R.id.container);
        return livePusherLayout;
    }

    // ----------基础逻辑Start----------

    /**
     * 初始化配置
     * @param options
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void init(JSONObject options, UniJSCallback callback) {
        // Builds the push pipeline from one options object. The licence is mandatory, optional
        // server auth sets isAuth, and a fresh TXLivePushConfig is filled from the options before
        // the pusher and its beauty and audio managers are created. Options guarded by isAuth are
        // silently ignored for unauthenticated apps. The permission request started here is
        // asynchronous, so the rest of init runs without waiting for the user's answer.
        checkPermission();

        // Without a licence object nothing is built, and the else branch reports code 110 through
        // callbackParam.
        if (options.containsKey("licence")) {
            JSONObject licence = options.getJSONObject("licence");
            // Registers the licence URL and key with the SDK before any pusher object is created
            // in this call.
            setLicenceUrl(licence.getString("url"), licence.getString("key"));

            // 服务端鉴权
            Boolean isServerAuth = false;
            // The flag is read only when the key exists, so an absent isServerAuth keeps server
            // auth off.
            if (options.containsKey("isServerAuth")) {
                isServerAuth = options.getBooleanValue("isServerAuth");
            }
            if (isServerAuth) {
                // With server auth on, key is required. Without it the method returns before the
                // config and pusher are built, and isAuth keeps whatever value it held before this
                // call.
                if (options.containsKey("key")) {
                    String pushKey = options.getString("key");
                    String packageName = getContext().getPackageName();
                    // The request body carries the push key, the app's package name and a fixed
                    // module name. authPath, when supplied, replaces the default endpoint path.
                    JSONObject body = new JSONObject();
                    body.put("pushKey", pushKey);
                    body.put("packageName", packageName);
                    body.put("module", "avsmart");
                    String requestPath = "/app/avsmart/auth";
                    if (options.containsKey("authPath")) {
                        requestPath = options.getString("authPath");
                    }
                    // checkAuth returns its Boolean directly on this call's thread, which is not
                    // the UI thread because uiThread is false. That result becomes the gate for
                    // every isAuth check in this class.
                    isAuth = RYAVSmartUtils.getInstance().checkAuth(requestPath, body);
                } else {
                    callbackParam(callback, "启用isServerAuth时key参数为必填");
                    return;
                }
            } else {
                // Without server auth, the gated options below are skipped and every gated method
                // answers with code 110.
                isAuth = false;
            }

            // A new config on each init call, so options from an earlier init are not carried over
            // into the new pusher.
            dataModel = RYLivePusherDataModel.getInstance();
            livePushConfig = new TXLivePushConfig();
            // Applied whether or not the app is authenticated. The integer from JavaScript goes
            // through hyHomeOrientation before reaching the config.
            if (options.containsKey("homeOrientation")) {
                int homeOrientation = options.getIntValue("homeOrientation");
                homeOrientation = dataModel.hyHomeOrientation(homeOrientation);
                livePushConfig.setHomeOrientation(homeOrientation);
            }
            // From here on, each isAuth && containsKey pair means the option is honoured only for
            // authenticated apps and only when the key is present. Otherwise the config keeps the
            // value it already holds.
            if (isAuth && options.containsKey("touchFocus")) {
                Boolean touchFocus = options.getBooleanValue("touchFocus");
                livePushConfig.setTouchFocus(touchFocus);
            }
            if (isAuth && options.containsKey("enableZoom")) {
                Boolean enableZoom = options.getBooleanValue("enableZoom");
                // Only true is forwarded. enableZoom false never reaches the config, so it keeps
                // its existing setting.
                if (enableZoom) {
                    livePushConfig.setEnableZoom(enableZoom);
                }
            }
            // x and y become 0 through getIntValue when they are missing. Without img the bitmap
            // stays null, and decodeFile also yields null for a path it cannot decode. The
            // four-argument overload is used only when w is supplied.
            if (options.containsKey("watermark")) {
                JSONObject watermark = options.getJSONObject("watermark");
                Bitmap bitmap = null;
                if (watermark.containsKey("img")) {
                    bitmap = BitmapFactory.decodeFile(watermark.getString("img"));
                }
                int x = watermark.getIntValue("x");
                int y = watermark.getIntValue("y");
                if (watermark.containsKey("w")) {
                    int w = watermark.getIntValue("w");
                    livePushConfig.setWatermark(bitmap, x, y, w);
                } else {
                    livePushConfig.setWatermark(bitmap, x, y);
                }
            }
            if (isAuth && options.containsKey("mirrorType")) {
                int mirrorType = options.getIntValue("mirrorType");
                mirrorType = dataModel.hyMirrorType(mirrorType);
                livePushConfig.setLocalVideoMirrorType(mirrorType);
            }
            // Both pauseTime and pauseFps must be present; either one alone is ignored. pauseImg
            // is handled independently, just below.
            if (options.containsKey("pauseTime") && options.containsKey("pauseFps")) {
                int pauseTime = options.getIntValue("pauseTime");
                int pauseFps = options.getIntValue("pauseFps");
                livePushConfig.setPauseImg(pauseTime, pauseFps);
            }
            if (options.containsKey("pauseImg")) {
                Bitmap bitmap = BitmapFactory.decodeFile(options.getString("pauseImg"));
                livePushConfig.setPauseImg(bitmap);
            }
            // Not gated on isAuth. The integer is converted by hyPauseFlag before reaching the
            // config.
            if (options.containsKey("pauseFlag")) {
                int pauseFlag = options.getIntValue("pauseFlag");
                pauseFlag = dataModel.hyPauseFlag(pauseFlag);
                livePushConfig.setPauseFlag(pauseFlag);
            }
            // Resolution, like orientation and mirror type, is converted through a dataModel hy
            // method. Fps and GOP below are passed through unchanged.
            if (isAuth && options.containsKey("videoResolution")) {
                int videoResolution = options.getIntValue("videoResolution");
                videoResolution = dataModel.hyVideoResolution(videoResolution);
                livePushConfig.setVideoResolution(videoResolution);
            }
            if (isAuth && options.containsKey("videoFps")) {
                int videoFps = options.getIntValue("videoFps");
                livePushConfig.setVideoFPS(videoFps);
            }
            if (isAuth && options.containsKey("videoEncodeGop")) {
                int videoEncodeGop = options.getIntValue("videoEncodeGop");
                livePushConfig.setVideoEncodeGop(videoEncodeGop);
            }
            if (isAuth && options.containsKey("videoBitratePIN")) {
                int videoBitratePIN = options.getIntValue("videoBitratePIN");
                // A value of exactly 12000 is not forwarded, so the config keeps its own bitrate
                // in that case. Any other number, including 0, is set.
                if (videoBitratePIN != 12000) {
                    livePushConfig.setVideoBitrate(videoBitratePIN);
                }
            }
            if (options.containsKey("enableAutoBitrate")) {
                Boolean enableAutoBitrate = options.getBooleanValue("enableAutoBitrate");
                // Only false is forwarded. Sending true leaves the config's existing auto-bitrate
                // setting in place.
                if (!enableAutoBitrate) {
                    livePushConfig.setAutoAdjustBitrate(enableAutoBitrate);
                }
            }
            if (isAuth && options.containsKey("autoAdjustStrategy")) {
                int autoAdjustStrategy = options.getIntValue("autoAdjustStrategy");
                autoAdjustStrategy = dataModel.hyAutoAdjustStrategy(autoAdjustStrategy);
                livePushConfig.setAutoAdjustStrategy(autoAdjustStrategy);
            }
            if (isAuth && options.containsKey("videoBitrateMax")) {
                int videoBitrateMax = options.getIntValue("videoBitrateMax");
                // Same pattern as videoBitratePIN: exactly 1000 is skipped and any other value is
                // set as the maximum.
                if (videoBitrateMax != 1000) {
                    livePushConfig.setMaxVideoBitrate(videoBitrateMax);
                }
            }
            if (isAuth && options.containsKey("videoBitrateMin")) {
                int videoBitrateMin = options.getIntValue("videoBitrateMin");
                // Exactly 400 is skipped; any other value becomes the minimum bitrate.
                if (videoBitrateMin != 400) {
                    livePushConfig.setMinVideoBitrate(videoBitrateMin);
                }
            }
            if (isAuth && options.containsKey("audioSampleRate")) {
                int audioSampleRate = options.getIntValue("audioSampleRate");
                audioSampleRate = dataModel.hyAudioSampleRate(audioSampleRate);
                livePushConfig.setAudioSampleRate(audioSampleRate);
            }
            if (isAuth && options.containsKey("audioChannels")) {
                int audioChannels = options.getIntValue("audioChannels");
                // A value of 1 is skipped and any other channel count is set.
                if (audioChannels != 1) {
                    livePushConfig.setAudioChannels(audioChannels);
                }
            }
            // Not gated: both true and false are forwarded, mapping enableAudioPreview onto the
            // config's ear-monitoring switch.
            if (options.containsKey("enableAudioPreview")) {
                Boolean enableAudioPreview = options.getBooleanValue("enableAudioPreview");
                livePushConfig.enableAudioEarMonitoring(enableAudioPreview);
            }
            if (options.containsKey("enablePureAudioPush")) {
                Boolean enablePureAudioPush = options.getBooleanValue("enablePureAudioPush");
                // Only true is forwarded. This option is also available without isAuth.
                if (enablePureAudioPush) {
                    livePushConfig.enablePureAudioPush(enablePureAudioPush);
                }
            }
            if (isAuth && options.containsKey("enableScreenCaptureAutoRotate")) {
                Boolean enableScreenCaptureAutoRotate = options.getBooleanValue("enableScreenCaptureAutoRotate");
                livePushConfig.enableScreenCaptureAutoRotate(enableScreenCaptureAutoRotate);
            }
            if (isAuth && options.containsKey("enableHighResolutionCaptureMode")) {
                Boolean enableHighResolutionCaptureMode = options.getBooleanValue("enableHighResolutionCaptureMode");
                // Only false is forwarded, so true leaves the config unchanged.
                if (!enableHighResolutionCaptureMode) {
                    livePushConfig.enableHighResolutionCaptureMode(enableHighResolutionCaptureMode);
                }
            }
            if (isAuth && options.containsKey("setVideoEncoderXMirror")) {
                Boolean setVideoEncoderXMirror = options.getBooleanValue("setVideoEncoderXMirror");
                livePushConfig.setVideoEncoderXMirror(setVideoEncoderXMirror);
            }
            if (isAuth && options.containsKey("connRetryCount")) {
                int connRetryCount = options.getIntValue("connRetryCount");
                livePushConfig.setConnectRetryCount(connRetryCount);
            }
            if (isAuth && options.containsKey("connRetryInterval")) {
                int connRetryInterval = options.getIntValue("connRetryInterval");
                livePushConfig.setConnectRetryInterval(connRetryInterval);
            }
            // customMode is converted by hyCustomMode before it is set as the custom mode type.
            if (isAuth && options.containsKey("customMode")) {
                int customMode = options.getIntValue("customMode");
                customMode = dataModel.hyCustomMode(customMode);
                livePushConfig.setCustomModeType(customMode);
            }
            // Each of the three audio processing switches (AEC, ANS and AGC) forwards only true.
            // false leaves the config unchanged.
            if (isAuth && options.containsKey("enableAEC")) {
                Boolean enableAEC = options.getBooleanValue("enableAEC");
                if (enableAEC) {
                    livePushConfig.enableAEC(enableAEC);
                }
            }
            if (isAuth && options.containsKey("enableANS")) {
                Boolean enableANS = options.getBooleanValue("enableANS");
                if (enableANS) {
                    livePushConfig.enableANS(enableANS);
                }
            }
            if (isAuth && options.containsKey("enableAGC")) {
                Boolean enableAGC = options.getBooleanValue("enableAGC");
                if (enableAGC) {
                    livePushConfig.enableAGC(enableAGC);
                }
            }
            if (isAuth && options.containsKey("volumeType")) {
                int volumeType = options.getIntValue("volumeType");
                volumeType = dataModel.hyAudioVolumeType(volumeType);
                livePushConfig.setVolumeType(volumeType);
            }
            if (isAuth && options.containsKey("enableHWAcceleration")) {
                Boolean enableHWAcceleration = options.getBooleanValue("enableHWAcceleration");
                // The flag is inverted before hyEncodeOpt, so enableHWAcceleration true reaches
                // hyEncodeOpt as false. The returned int is what setHardwareAcceleration receives.
                int encOpt = dataModel.hyEncodeOpt(!enableHWAcceleration);
                livePushConfig.setHardwareAcceleration(encOpt);
            }
            if (isAuth && options.containsKey("enableVideoHardEncoderMainProfile")) {
                Boolean enableVideoHardEncoderMainProfile = options.getBooleanValue("enableVideoHardEncoderMainProfile");
                // Only false is forwarded.
                if (!enableVideoHardEncoderMainProfile) {
                    livePushConfig.enableVideoHardEncoderMainProfile(enableVideoHardEncoderMainProfile);
                }
            }
            if (isAuth && options.containsKey("metaData")) {
                JSONObject metaData = options.getJSONObject("metaData");
                // Round-trips the metaData object through JSON text with a TypeReference to obtain
                // the HashMap<String, String> that setMetaData takes.
                HashMap<String, String> meta = JSONObject.parseObject(
                        metaData.toJSONString(),
                        new TypeReference<HashMap<String, String>>(){}
                );
                livePushConfig.setMetaData(meta);
            }

            // The pusher is created only once the config is complete and receives it in a single
            // setConfig call. The beauty and audio managers are taken from this pusher, so every
            // later beauty or audio call works on this pusher's managers.
            mLivePusher = new TXLivePusher(getContext());
            mLivePusher.setConfig(livePushConfig);
            mBeautyManager = mLivePusher.getBeautyManager();
            mAudioEffectManager = mLivePusher.getAudioEffectManager();
            // Checked after the pusher and both managers are already assigned. A missing docPath
            // yields code 110 while those objects stay set and docPath keeps its previous value.
            if (!options.containsKey("docPath")) {
                callbackParam(callback, "docPath参数为必填, 且值必须为plus.io.convertLocalFileSystemURL('_doc')");
                return;
            }
            docPath = options.getString("docPath");
            dataModel.setPath(docPath);
            callbackSucc(callback);
        } else {
            callbackParam(callback, "licence参数为必填");
            return;
        }
    }



    /**
     * 监听推流事件和网络状态通知
     * @param options     入参
     * @param callback 结果回调
     */
    private UniJSCallback mLivePusherListenCallback;
    /**
     * SDK listener built by setLivePusherListener. It is kept so removeLivePusherListener can drop
     * the reference after detaching it from the pusher.
     */
    private ITXLivePushListener mLivePusherListener;
    /**
     * Installs a push listener that turns SDK push events into JSON and forwards them through the
     * kept-alive JS callback. It then immediately sends {status: true} on that same callback to
     * confirm registration. No isAuth check applies here. Calling it again replaces both the
     * stored callback and the listener set on the pusher.
     */
    @UniJSMethod(uiThread = false)
    public void setLivePusherListener(JSONObject options, UniJSCallback callback) {
        mLivePusherListenCallback = callback;
        mLivePusherListener = new ITXLivePushListener() {
            @Override
            public void onPushEvent(int event, Bundle param) {
                // 把State转为JSON
                JSONObject paramJS = new JSONObject();
                // Copies every Bundle entry as-is into a JSON object, so JavaScript receives all
                // of the SDK's parameters for the event without this code naming them.
                for (String key: param.keySet()) {
                    paramJS.put(key, param.get(key));
                }
                JSONObject data = new JSONObject();
                // Each listed code maps to one fixed eventType string sent along with the copied
                // param; any other code falls to default and nothing is sent. For example, event
                // -1307 becomes {eventType: onNetDisconnectErr, param: {...}}. Every case checks
                // the callback field first, so events arriving after removeLivePusherListener are
                // dropped.
                switch (event) {
                    // 错误事件
                    case -1301:
                        if (mLivePusherListenCallback == null) return;
                        data.put("eventType", "onOpenCameraFailErr");
                        data.put("param", paramJS);
                        mLivePusherListenCallback.invokeAndKeepAlive(data);
                        break;
                    case -1302:
                        if (mLivePusherListenCallback == null) return;
                        data.put("eventType", "onOpenMicFailErr");
                        data.put("param", paramJS);
                        mLivePusherListenCallback.invokeAndKeepAlive(data);
                        break;
                    case -1303:
                        if (mLivePusherListenCallback == null) return;
                        data.put("eventType", "onVideoEncodeFailErr");
                        data.put("param", paramJS);
                        mLivePusherListenCallback.invokeAndKeepAlive(data);
                        break;
                    case -1304:
                        if (mLivePusherListenCallback == null) return;
                        data.put("eventType", "onAudioEncodeFailErr");
                        data.put("param", paramJS);
                        mLivePusherListenCallback.invokeAndKeepAlive(data);
                        break;
                    case -1305:
                        if (mLivePusherListenCallback == null) return;
                        data.put("eventType", "onUnSupportedResolutionErr");
                        data.put("param", paramJS);
                        mLivePusherListenCallback.invokeAndKeepAlive(data);
                        break;
                    case -1306:
                        if (mLivePusherListenCallback == null) return;
                        data.put("eventType", "onUnSupportedSamplerateErr");
                        data.put("param", paramJS);
                        mLivePusherListenCallback.invokeAndKeepAlive(data);
                        break;
                    case -1307:
                        if (mLivePusherListenCallback == null) return;
                        data.put("eventType", "onNetDisconnectErr");
                        data.put("param", paramJS);
                        mLivePusherListenCallback.invokeAndKeepAlive(data);
                        break;
                    // 警告事件
                    case 1101:
                        if (mLivePusherListenCallback == null) return;
                        data.put("eventType", "onNetBusyWarn");
                        data.put("param", paramJS);
                        mLivePusherListenCallback.invokeAndKeepAlive(data);
                        break;
                    case 1103:
                        if (mLivePusherListenCallback == null) return;
                        data.put("eventType", "onHWAccelerationWarn");
                        data.put("param", paramJS);
                        mLivePusherListenCallback.invokeAndKeepAlive(data);
                        break;
                    // 提示事件
                    case TXLiveConstants.PUSH_EVT_CONNECT_SUCC:
                        if (mLivePusherListenCallback == null) return;
                        data.put("eventType", "onConnectSuccEvt");
                        data.put("param", paramJS);
                        mLivePusherListenCallback.invokeAndKeepAlive(data);
                        break;
                    case TXLiveConstants.PUSH_EVT_PUSH_BEGIN:
                        if (mLivePusherListenCallback == null) return;
                        data.put("eventType", "onPushBeginEvt");
                        data.put("param", paramJS);
                        mLivePusherListenCallback.invokeAndKeepAlive(data);
                        break;
                    case TXLiveConstants.PUSH_EVT_OPEN_CAMERA_SUCC:
                        if (mLivePusherListenCallback == null) return;
                        data.put("eventType", "onOpenCameraSuccEvt");
                        data.put("param", paramJS);
                        mLivePusherListenCallback.invokeAndKeepAlive(data);
                        break;
                    // 网络警告
                    case 3001:
                        if (mLivePusherListenCallback == null) return;
                        data.put("eventType", "onDNSFailWarn");
                        data.put("param", paramJS);
                        mLivePusherListenCallback.invokeAndKeepAlive(data);
                        break;
                    case 3002:
                        if (mLivePusherListenCallback == null) return;
                        data.put("eventType", "onServeConnFailWarn");
                        data.put("param", paramJS);
                        mLivePusherListenCallback.invokeAndKeepAlive(data);
                        break;
                    case 3003:
                        if (mLivePusherListenCallback == null) return;
                        data.put("eventType", "onShakeFailWarn");
                        data.put("param", paramJS);
                        mLivePusherListenCallback.invokeAndKeepAlive(data);
                        break;
                    case 3004:
                        if (mLivePusherListenCallback == null) return;
                        data.put("eventType", "onServerDisconnectWarn");
                        data.put("param", paramJS);
                        mLivePusherListenCallback.invokeAndKeepAlive(data);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onNetStatus(Bundle param) {
                if (mLivePusherListenCallback == null) return;
            }
        };
        // The listener is attached to the pusher created in init, so this method needs init to
        // have built mLivePusher.
        mLivePusher.setPushListener(mLivePusherListener);
        JSONObject data = new JSONObject();
        data.put("status", true);
        // invokeAndKeepAlive, unlike invoke, leaves the callback usable, so the same JS function
        // keeps receiving the events above.
        mLivePusherListenCallback.invokeAndKeepAlive(data);
    }
    /**
     * 移除livePusherListen监听
     * @param options     入参
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = false)
    public void removeLivePusherListener(JSONObject options, UniJSCallback callback) {
        // Sets the JS callback to null first, then detaches the listener from the SDK. The success
        // reply goes to this call's own callback, not to the removed one.
        if (mLivePusherListenCallback != null) {
            mLivePusherListenCallback = null;
        }
        mLivePusher.setPushListener(null);
        mLivePusherListener = null;
        callbackSucc(callback);
    }
    /**
     * 销毁livePusher
     * @param options     入参
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = true)
    public void destroy(JSONObject options, UniJSCallback callback) {
        // Tears down in a fixed order. It drops dataModel, detaches the push listener so no events
        // are forwarded during teardown, stops pushing, then stops the camera preview with true.
        // The pusher and both managers are then set to null, so any method other than init needs a
        // new init first.
        dataModel = null;
        if (mLivePusher != null) {
            mLivePusher.setPushListener(null);
            mLivePusher.stopPusher();
            mLivePusher.stopCameraPreview(true);
        }
        mLivePusher = null;
        mBeautyManager = null;
        mAudioEffectManager = null;
        callbackSucc(callback);
    }

    /**
     * 开启预览
     * @param options     入参
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = true)
    public void startPreview(JSONObject options, UniJSCallback callback) {
        // rect is required and given in dp, and a missing rect returns code 911 through
        // callbackFail. x and y become the left and top margins and w and h the size, each through
        // dipToPix, with 0 for any missing field. Runs on the UI thread because it adds a view and
        // changes window flags.
        if (!options.containsKey("rect")) {
            callbackFail(callback,"rect参数为必填");
            return;
        }
        JSONObject rect = options.getJSONObject("rect");
        // At 480 dpi the factor is 3, so rect {x: 10, y: 20, w: 100, h: 150} becomes margins of 30
        // and 60 and a 300 x 450 pixel view.
        int mLeft = dipToPix(rect.getIntValue("x"));
        int mTop = dipToPix(rect.getIntValue("y"));
        int width = dipToPix(rect.getIntValue("w"));
        int height = dipToPix(rect.getIntValue("h"));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        lp.setMargins(mLeft, mTop, 0, 0);
        // Each call creates a new TXCloudVideoView, stores it in pusherView and adds it to
        // mContainer at the computed position.
        pusherView = new TXCloudVideoView(getContext());
        mContainer.addView(pusherView, lp);

        ((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Starts camera capture into the view just added. The keep-screen-on flag set just before
        // is cleared again by stopPreview.
        mLivePusher.startCameraPreview(pusherView);
        callbackSucc(callback);
    }

    /**
     * 更新推流界面尺寸
     * @param options     入参
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = true)
    public void updatePusherView(JSONObject options, UniJSCallback callback) {
        // Gated on isAuth. When rect is present it builds RelativeLayout params exactly as
        // startPreview does and replaces pusherView's params, which needs a prior startPreview.
        // Without rect nothing changes, but success is still reported.
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (options.containsKey("rect")) {
            JSONObject rect = options.getJSONObject("rect");
            int mLeft = dipToPix(rect.getIntValue("x"));
            int mTop = dipToPix(rect.getIntValue("y"));
            int width = dipToPix(rect.getIntValue("w"));
            int height = dipToPix(rect.getIntValue("h"));
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
            lp.setMargins(mLeft, mTop, 0, 0);
            pusherView.setLayoutParams(lp);
        }
        Boolean forceRefresh = false;
        if (forceRefresh) {
            // 是否强制刷新界面层级
            pusherView.bringToFront();
            mContainer.requestLayout();
            mContainer.invalidate();
        }
        callbackSucc(callback);
    }

    /**
     * 开始推流
     * @param options     入参
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = false)
    public void startPush(JSONObject options, UniJSCallback callback) {
        // An explicit rtmpUrl always wins. Without it, authenticated apps ask the server at a
        // fixed path for a push URL, sending streamName and time only when they are present.
        // Unauthenticated apps get code 110.
        String rtmpUrl;
        if (options.containsKey("rtmpUrl")) {
            rtmpUrl = options.getString("rtmpUrl");
        } else {
            if (isAuth) {
                String requestPath = "/app/avsmart/getpushurl";
                JSONObject body = new JSONObject();
                if (options.containsKey("streamName")) {
                    String streamName = options.getString("streamName");
                    body.put("streamName", streamName);
                }
                if (options.containsKey("time")) {
                    int time = options.getIntValue("time");
                    body.put("time", time);
                }
                rtmpUrl = RYAVSmartUtils.getInstance().getPushUrlWithParam(requestPath, body);
            } else {
                callbackParam(callback, "rtmpUrl参数为必填");
                return;
            }
        }
        // The URL is trimmed first, so surrounding whitespace from the caller or the server does
        // not reach the SDK. startPusher returning 0 means success; any other value becomes the
        // failure code with the fixed message meaning start failed.
        int result = mLivePusher.startPusher(rtmpUrl.trim());
        if (result == 0) {
            callbackSucc(callback);
        } else {
            callbackFail(callback, result, "启动失败");
        }
    }

    /**
     * 暂停推流
     * @param options     入参
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = false)
    public void pausePush(JSONObject options, UniJSCallback callback) {
        // A direct pass-through with no isAuth gate. The reply is always status true and does not
        // reflect any SDK outcome.
        mLivePusher.pausePusher();
        callbackSucc(callback);
    }

    /**
     * 重新开始推流
     * @param options     入参
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = false)
    public void resumePush(JSONObject options, UniJSCallback callback) {
        // Resumes the pusher paused by pausePush. Like pausePush, it always reports success.
        mLivePusher.resumePusher();
        callbackSucc(callback);
    }

    /**
     * 停止推流
     * @param options     入参
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = false)
    public void stopPush(JSONObject options, UniJSCallback callback) {
        // Stops the stream but leaves the camera preview and pusherView in place. stopPreview and
        // destroy handle those.
        mLivePusher.stopPusher();
        callbackSucc(callback);
    }


    /**
     * 停止预览
     * @param options     入参
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = true)
    public void stopPreview(JSONObject options, UniJSCallback callback) {
        // isClear defaults to true and is handed to stopCameraPreview. The keep-screen-on flag
        // from startPreview is cleared, and pusherView is removed from mContainer and set to null.
        // updatePusherView and showFloatingWindow then need a new startPreview.
        Boolean isClear = true;
        if (options.containsKey("isClear")) {
            isClear = options.getBooleanValue("isClear");
        }
        ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mLivePusher.stopCameraPreview(isClear);
        mContainer.removeView(pusherView);
        pusherView = null;
        callbackSucc(callback);
    }

    /**
     * 判断是否正在推流
     * @param options     入参
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = false)
    public void isPushing(JSONObject options, UniJSCallback callback) {
        // Replies with status true plus the SDK's current flag, so the caller reads the answer
        // from isPushing, not from status.
        Boolean isPushing = mLivePusher.isPushing();
        JSONObject data = new JSONObject();
        data.put("status", true);
        data.put("isPushing", isPushing);
        callback.invoke(data);
    }

    /**
     * 设置画面质量
     * @param options     入参
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = false)
    public void setVideoQuality(JSONObject options, UniJSCallback callback) {
        if (!options.containsKey("quality")) {
            callbackParam(callback, "quality参数为必填");
            return;
        }
        // adjustBitrate is false when absent. quality goes through hyVideoQuality before reaching
        // the SDK, and the third argument to setVideoQuality is fixed at false here.
        Boolean adjustBitrate = options.getBooleanValue("adjustBitrate");
        int quality = options.getIntValue("quality");
        quality = dataModel.hyVideoQuality(quality);
        mLivePusher.setVideoQuality(quality, adjustBitrate, false);
        callbackSucc(callback);
    }

    /**
     * 切换摄像头
     * @param options     入参
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = false)
    public void switchCamera(JSONObject options, UniJSCallback callback) {
        // Ungated pass-through to the pusher. The reply does not say which camera is now active.
        mLivePusher.switchCamera();
        callbackSucc(callback);
    }

    /**
     * 开关镜像
     * @param options     入参
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = false)
    public void setMirror(JSONObject options, UniJSCallback callback) {
        // isMirror defaults to false, so a call without the key turns mirroring off rather than
        // leaving it unchanged.
        Boolean isMirror = false;
        if (options.containsKey("isMirror")) {
            isMirror = options.getBooleanValue("isMirror");
        }
        mLivePusher.setMirror(isMirror);
        callbackSucc(callback);
    }

    /**
     * 渲染方向
     * @param options     入参
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = false)
    public void setRenderRotation(JSONObject options, UniJSCallback callback) {
        // rotation is required and is converted by hyRenderRotation before the SDK receives it.
        if (!options.containsKey("rotation")) {
            callbackParam(callback, "rotation参数为必填");
            return;
        }
        int rotation = options.getIntValue("rotation");
        rotation = dataModel.hyRenderRotation(rotation);
        mLivePusher.setRenderRotation(rotation);
        callbackSucc(callback);
    }

    /**
     * 开关闪光灯
     * @param options     入参
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = false)
    public void toggleTorch(JSONObject options, UniJSCallback callback) {
        // getBooleanValue yields false when enable is absent, so omitting it turns the torch off.
        boolean enable = options.getBooleanValue("enable");
        mLivePusher.turnOnFlashLight(enable);
        callbackSucc(callback);
    }

    /**
     * 获取最大变焦倍数
     * @param options     入参
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = false)
    public void getMaxZoom(JSONObject options, UniJSCallback callback) {
        // Replies with status true and the SDK's maximum zoom value under maxZoom.
        int value = mLivePusher.getMaxZoom();
        JSONObject data = new JSONObject();
        data.put("status", true);
        data.put("maxZoom", value);
        callback.invoke(data);
    }

    /**
     * 变焦
     * @param options     入参
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = false)
    public void setZoom(JSONObject options, UniJSCallback callback) {
        if (!options.containsKey("value")) {
            callbackParam(callback, "value参数为必填");
            return;
        }
        int value = options.getIntValue("value");
        // The SDK's boolean result becomes status, so status false here means the zoom was not
        // applied. It is not a parameter error, which would carry code 110 instead.
        boolean result = mLivePusher.setZoom(value);
        callbackSucc(callback, result);
    }


    /**
     * 聚焦
     * @param options     入参
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = false)
    public void setFocusPosition(JSONObject options, UniJSCallback callback) {
        if (!options.containsKey("x") || !options.containsKey("y")) {
            callbackParam(callback, "x和y参数为必填");
            return;
        }
        // Coordinates arrive as doubles and are narrowed to float for the SDK. Both keys are
        // required, but their range is not checked here.
        float x = (float) options.getDoubleValue("x");
        float y = (float) options.getDoubleValue("y");
        mLivePusher.setFocusPosition(x, y);
        callbackSucc(callback);
    }

    /**
     * 曝光补偿
     * @param options     入参
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = false)
    public void setExposureCompensation(JSONObject options, UniJSCallback callback) {
        if (!options.containsKey("value")) {
            callbackParam(callback, "value参数为必填");
            return;
        }
        // value is required and passed to the SDK as a float without any range check.
        float value = options.getFloatValue("value");
        mLivePusher.setExposureCompensation(value);
        callbackSucc(callback);
    }


    // ----------基础逻辑End----------



    // ----------美颜Start----------

    private TXBeautyManager mBeautyManager;

    /**
     * 设置美颜风格
     * @param options     入参
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = false)
    public void setBeautyStyle(JSONObject options, UniJSCallback callback) {
        // Every beauty method shares this guard: isAuth false yields code 110 before any option is
        // read. mBeautyManager comes from the pusher built in init. mode goes through
        // hyBeautyStyle before the SDK sees it.
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (!options.containsKey("mode")) {
            callbackParam(callback, "mode参数为必填");
            return;
        }
        int mode = options.getIntValue("mode");
        mode = dataModel.hyBeautyStyle(mode);
        mBeautyManager.setBeautyStyle(mode);
        callbackSucc(callback);
    }

    /**
     * 美颜级别
     * @param options     入参
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = false)
    public void setBeautyLevel(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (!options.containsKey("level")) {
            callbackParam(callback, "level参数为必填");
            return;
        }
        // level is passed unchanged. Neither range nor type is checked beyond getIntValue turning
        // non-numbers into errors or 0.
        int level = options.getIntValue("level");
        mBeautyManager.setBeautyLevel(level);
        callbackSucc(callback);
    }

    /**
     * 美白级别
     * @param options     入参
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = false)
    public void setWhitenessLevel(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (!options.containsKey("level")) {
            callbackParam(callback, "level参数为必填");
            return;
        }
        // Same shape as setBeautyLevel, but it sets the whiteness level on the beauty manager.
        int level = options.getIntValue("level");
        mBeautyManager.setWhitenessLevel(level);
        callbackSucc(callback);
    }

    /**
     * 红润级别
     * @param options     入参
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = false)
    public void setRuddyLevel(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (!options.containsKey("level")) {
            callbackParam(callback, "level参数为必填");
            return;
        }
        // Same shape as setBeautyLevel, but it sets the ruddy level.
        int level = options.getIntValue("level");
        mBeautyManager.setRuddyLevel(level);
        callbackSucc(callback);
    }

    /**
     * 清晰化
     * @param options     入参
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = false)
    public void enableSharpnessEnhancement(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // enable defaults to false, so a call without the key turns sharpness enhancement off.
        Boolean enable = false;
        if (options.containsKey("enable")) {
            enable = options.getBooleanValue("enable");
        }
        mBeautyManager.enableSharpnessEnhancement(enable);
        callbackSucc(callback);
    }

    /**
     * 滤镜
     * @param options     入参
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = false)
    public void setFilter(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // img absent leaves the bitmap null, which is passed on as-is. A path that decodeFile
        // cannot read also gives null.
        Bitmap img = null;
        if (options.containsKey("img")) {
            img = BitmapFactory.decodeFile(options.getString("img"));
        }
        mBeautyManager.setFilter(img);
        callbackSucc(callback);
    }

    /**
     * 滤镜程度
     * @param options     入参
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = false)
    public void setFilterStrength(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // strength defaults to 0.5 when the key is absent.
        float strength = 0.5F;
        if (options.containsKey("strength")) {
            strength = options.getFloatValue("strength");
        }
        mBeautyManager.setFilterStrength(strength);
        callbackSucc(callback);
    }

    // ----------美颜End----------



    // ----------声音Start----------

    /**
     * 静音
     * @param options     入参
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = false)
    public void setMute(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // Mute goes through the pusher itself, not through the audio effect manager. isMute
        // defaults to false, which unmutes.
        Boolean isMute = false;
        if (options.containsKey("isMute")) {
            isMute = options.getBooleanValue("isMute");
        }
        mLivePusher.setMute(isMute);
        callbackSucc(callback);
    }

    /**
     * Taken from the pusher in init and set to null by destroy. All voice-effect and music methods
     * below go through it.
     */
    private TXAudioEffectManager mAudioEffectManager;

    /**
     * 耳返
     * @param options     入参
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = false)
    public void enableVoiceEarMonitor(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // enable defaults to false, so omitting it turns ear monitoring off.
        Boolean enable = false;
        if (options.containsKey("enable")) {
            enable = options.getBooleanValue("enable");
        }
        mAudioEffectManager.enableVoiceEarMonitor(enable);
        callbackSucc(callback);
    }

    /**
     * 耳返音量
     * @param options     入参
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = false)
    public void setVoiceEarMonitorVolume(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // Defaults to 100 when volume is absent. The value is passed on without clamping.
        int volume = 100;
        if (options.containsKey("volume")) {
            volume = options.getIntValue("volume");
        }
        mAudioEffectManager.setVoiceEarMonitorVolume(volume);
        callbackSucc(callback);
    }

    /**
     * 混响 mAudioEffectManager
     * @param options     入参
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = false)
    public void setVoiceReverbType(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (!options.containsKey("reverbType")) {
            callbackParam(callback, "reverbType参数为必填");
            return;
        }
        int reverbType = options.getIntValue("reverbType");
        // The integer is turned into the SDK's TXVoiceReverbType enum by
        // dataModel.hyVoiceReverbType.
        TXAudioEffectManager.TXVoiceReverbType enumReverbType = dataModel.hyVoiceReverbType(reverbType);
        mAudioEffectManager.setVoiceReverbType(enumReverbType);
        callbackSucc(callback);
    }

    /**
     * 变声
     * @param options     入参
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = false)
    public void setVoiceChangerType(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (!options.containsKey("changerType")) {
            callbackParam(callback, "changerType参数为必填");
            return;
        }
        int changerType = options.getIntValue("changerType");
        // Like reverb, the integer becomes a TXVoiceChangerType enum through
        // dataModel.hyVoiceChangeType.
        TXAudioEffectManager.TXVoiceChangerType enumChangerType = dataModel.hyVoiceChangeType(changerType);
        mAudioEffectManager.setVoiceChangerType(enumChangerType);
        callbackSucc(callback);
    }

    /**
     * 人声音量
     * @param options     入参
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = false)
    public void setVoiceVolume(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // Maps onto setVoiceCaptureVolume with a default of 100 when volume is absent.
        int volume = 100;
        if (options.containsKey("volume")) {
            volume = options.getIntValue("volume");
        }
        mAudioEffectManager.setVoiceCaptureVolume(volume);
        callbackSucc(callback);
    }

    /**
     * 人声音调
     * @param options     入参
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = false)
    public void setVoicePitch(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // pitch defaults to 0 and is passed as a double.
        double pitch = 0;
        if (options.containsKey("pitch")) {
            pitch = options.getDoubleValue("pitch");
        }
        mAudioEffectManager.setVoicePitch(pitch);
        callbackSucc(callback);
    }

    /**
     * 开启监听音乐相关
     * @param options     入参
     * @param callback 结果回调
     */
    private TXAudioEffectManager.TXMusicPlayObserver mPlayMusicListener;
    /**
     * JS callback that every music observer created by startPlayMusic forwards to. While it is
     * null, those observers drop their events.
     */
    private UniJSCallback mPlayMusicListenCallback;
    /**
     * Only stores the callback and confirms with a kept-alive {status: true}. The SDK observer
     * itself is created per music id in startPlayMusic, so this can be called before or after
     * playback starts and later events still reach it.
     */
    @UniJSMethod(uiThread = false)
    public void setPlayMusicListener(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        mPlayMusicListenCallback = callback;
        JSONObject data = new JSONObject();
        data.put("status", true);
        mPlayMusicListenCallback.invokeAndKeepAlive(data);
    }
    /**
     * 移除音乐事件监听 removePlayMusicListener 方法
     * @param options     入参
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = false)
    public void removePlayMusicListener(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // Setting the callback to null is what stops delivery. Observers already registered per
        // music id stay with the SDK but return early on the null check.
        if (mPlayMusicListenCallback != null) {
            mPlayMusicListenCallback = null;
        }
        mPlayMusicListener = null;
        callbackSucc(callback);
    }
    /**
     * 开始播放
     * @param options     入参
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = false)
    public void startPlayMusic(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (!options.containsKey("id") || !options.containsKey("path")) {
            callbackParam(callback, "id和path参数为必填");
            return;
        }

        // id and path are both required. publish defaults to true and isShortFile to false.
        // loopCount, startTimeMS and endTimeMS are set only when present; otherwise
        // AudioMusicParam keeps its own values.
        int mId = options.getIntValue("id");
        String mPath = options.getString("path");
        TXAudioEffectManager.AudioMusicParam audioMusicParam = new TXAudioEffectManager.AudioMusicParam(mId, mPath);
        audioMusicParam.publish = true;
        if (options.containsKey("publish")) {
            audioMusicParam.publish = options.getBooleanValue("publish");
        }
        audioMusicParam.isShortFile = false;
        if (options.containsKey("isShortFile")) {
            audioMusicParam.isShortFile = options.getBooleanValue("isShortFile");
        }
        if (options.containsKey("loopCount")) {
            audioMusicParam.loopCount = options.getIntValue("loopCount");
        }
        if (options.containsKey("startTimeMS")) {
            audioMusicParam.startTimeMS = options.getLongValue("startTimeMS");
        }
        if (options.containsKey("endTimeMS")) {
            audioMusicParam.endTimeMS = options.getLongValue("endTimeMS");
        }
        // A new observer is built for this id and stored in mPlayMusicListener, replacing the
        // reference from any earlier call. Its events report mId from the options rather than the
        // id argument; both are the same because the observer is registered for that id only.
        mPlayMusicListener = new TXAudioEffectManager.TXMusicPlayObserver() {
            @Override
            public void onStart(int id, int err) {
                if (mPlayMusicListenCallback == null) return;
                JSONObject data = new JSONObject();
                data.put("eventType", "onStart");
                data.put("id", mId);
                data.put("errCode", err);
                mPlayMusicListenCallback.invokeAndKeepAlive(data);
            }

            @Override
            public void onPlayProgress(int id, long curPtsMS, long durationMS) {
                if (mPlayMusicListenCallback == null) return;
                JSONObject data = new JSONObject();
                data.put("eventType", "onProgress");
                data.put("id", mId);
                // Progress and total duration are sent in milliseconds exactly as the SDK reports
                // them.
                data.put("progressMs", curPtsMS);
                data.put("durationMs", durationMS);
                mPlayMusicListenCallback.invokeAndKeepAlive(data);
            }

            @Override
            public void onComplete(int id, int err) {
                if (mPlayMusicListenCallback == null) return;
                JSONObject data = new JSONObject();
                data.put("eventType", "onComplete");
                data.put("id", mId);
                data.put("errCode", err);
                mPlayMusicListenCallback.invokeAndKeepAlive(data);
            }
        };
        // The observer is registered for this id before playback starts, so the onStart for this
        // id can already reach it.
        mAudioEffectManager.setMusicObserver(mId, mPlayMusicListener);
        boolean result = mAudioEffectManager.startPlayMusic(audioMusicParam);
        // The boolean from startPlayMusic becomes status, so status false means playback did not
        // start.
        callbackSucc(callback, result);
    }
    /**
     * 停止播放音乐
     * @param options     入参
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = false)
    public void stopPlayMusic(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (!options.containsKey("id")) {
            callbackParam(callback, "id参数为必填");
            return;
        }
        int id = options.getIntValue("id");
        // Stops the music with this id. The per-id observer is not removed here.
        mAudioEffectManager.stopPlayMusic(id);
        callbackSucc(callback);
    }
    /**
     * 暂停播放音乐
     * @param options     入参
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = false)
    public void pausePlayMusic(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (!options.containsKey("id")) {
            callbackParam(callback, "id参数为必填");
            return;
        }
        int id = options.getIntValue("id");
        // Pauses the music with this id; resumePlayMusic continues it with the same id.
        mAudioEffectManager.pausePlayMusic(id);
        callbackSucc(callback);
    }
    /**
     * 恢复播放音乐
     * @param options     入参
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = false)
    public void resumePlayMusic(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (!options.containsKey("id")) {
            callbackParam(callback, "id参数为必填");
            return;
        }
        int id = options.getIntValue("id");
        // Resumes the music with this id. No result from the SDK is reported back.
        mAudioEffectManager.resumePlayMusic(id);
        callbackSucc(callback);
    }
    /**
     * 设置全局背景音音量
     * @param options     入参
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = false)
    public void setAllMusicVolume(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // Defaults to 60 when volume is absent. The two per-id volume setters below use the same
        // default.
        int volume = 60;
        if (options.containsKey("volume")) {
            volume = options.getIntValue("volume");
        }
        mAudioEffectManager.setAllMusicVolume(volume);
        callbackSucc(callback);
    }

    /**
     * 设置指定音乐音量
     * @param options     入参
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = false)
    public void setMusicPublishVolume(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (!options.containsKey("id")) {
            callbackParam(callback, "id参数为必填");
            return;
        }
        int id = options.getIntValue("id");
        int volume = 60;
        if (options.containsKey("volume")) {
            volume = options.getIntValue("volume");
        }
        // Requires id, with volume defaulting to 60. Applies setMusicPublishVolume to that id
        // only.
        mAudioEffectManager.setMusicPublishVolume(id, volume);
        callbackSucc(callback);
    }

    /**
     * 控制背景音播放音量
     * @param options     入参
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = false)
    public void setMusicPlayoutVolume(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (!options.containsKey("id")) {
            callbackParam(callback, "id参数为必填");
            return;
        }
        int id = options.getIntValue("id");
        int volume = 60;
        if (options.containsKey("volume")) {
            volume = options.getIntValue("volume");
        }
        // Same inputs as setMusicPublishVolume, but it calls setMusicPlayoutVolume for the given
        // id.
        mAudioEffectManager.setMusicPlayoutVolume(id, volume);
        callbackSucc(callback);
    }

    /**
     * 设置指定音乐的音调
     * @param options     入参
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = false)
    public void setMusicPitch(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (!options.containsKey("id")) {
            callbackParam(callback, "id参数为必填");
            return;
        }
        int id = options.getIntValue("id");
        // pitch defaults to 0 and is passed as a float for the given music id.
        float pitch = 0f;
        if (options.containsKey("pitch")) {
            pitch = options.getFloatValue("pitch");
        }
        mAudioEffectManager.setMusicPitch(id, pitch);
        callbackSucc(callback);
    }
    /**
     * 设置指定音乐的变速
     * @param options     入参
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = false)
    public void setMusicSpeedRate(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (!options.containsKey("id") || !options.containsKey("speedRate")) {
            callbackParam(callback, "id和speedRate参数为必填");
            return;
        }
        int id = options.getIntValue("id");
        // Both id and speedRate are required. The rate is passed as a float with no range check.
        float speedRate = options.getFloatValue("speedRate");
        mAudioEffectManager.setMusicSpeedRate(id, speedRate);
        callbackSucc(callback);
    }
    /**
     * 获取音乐当前播放位置
     * @param options     入参
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = false)
    public void getMusicCurrentPosInMS(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (!options.containsKey("id")) {
            callbackParam(callback, "id参数为必填");
            return;
        }
        int id = options.getIntValue("id");
        // -1 from the SDK is reported as failure with code 911. Any other value, including 0, is
        // returned as pos.
        long result = mAudioEffectManager.getMusicCurrentPosInMS(id);
        if (result == -1) {
            callbackFail(callback, "获取失败");
            return;
        }
        JSONObject data = new JSONObject();
        data.put("status", true);
        data.put("pos", result);
        callback.invoke(data);
    }
    /**
     * 获取音乐文件时长
     * @param options     入参
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = false)
    public void getMusicDurationInMS(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (!options.containsKey("path")) {
            callbackParam(callback, "path参数为必填");
            return;
        }
        String path = options.getString("path");
        // Takes a file path, not a music id. -1 is treated as failure (code 911), and any other
        // value is returned as duration.
        long result = mAudioEffectManager.getMusicDurationInMS(path);
        if (result == -1) {
            callbackFail(callback, "获取失败");
            return;
        }
        JSONObject data = new JSONObject();
        data.put("status", true);
        data.put("duration", result);
        callback.invoke(data);
    }
    /**
     * 跳转到指定位置
     * @param options     入参
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = false)
    public void seekMusicToPosInMS(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (!options.containsKey("id") || !options.containsKey("pts")) {
            callbackParam(callback, "id和pts参数为必填");
            return;
        }
        int id = options.getIntValue("id");
        // pts is read as an int and passed as the target position for the given id.
        int pts = options.getIntValue("pts");
        mAudioEffectManager.seekMusicToPosInMS(id, pts);
        callbackSucc(callback);
    }
    /**
     * 设置音乐scratch速度
     * @param options     入参
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = false)
    public void setMusicScratchSpeedRate(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (!options.containsKey("id")) {
            callbackParam(callback, "id参数为必填");
            return;
        }
        int id = options.getIntValue("id");
        // scratchSpeedRate is not checked for presence, so getFloatValue yields 0 when it is
        // absent.
        float scratchSpeedRate = options.getFloatValue("scratchSpeedRate");
        mAudioEffectManager.setMusicScratchSpeedRate(id, scratchSpeedRate);
        callbackSucc(callback);
    }
    /**
     * 监听预加载音乐事件
     * @param options     入参
     * @param callback 结果回调
     */
    private UniJSCallback mPreloadMusicListenCallback;
    /**
     * Preload observer built by preloadMusic. It is kept so removePreloadMusicListener can drop
     * the reference.
     */
    private TXAudioEffectManager.TXMusicPreloadObserver mPreloadMusicListener;
    /**
     * Stores the callback that preload observers forward to and confirms with a kept-alive
     * {status: true}. The observer itself is created in preloadMusic.
     */
    @UniJSMethod(uiThread = false)
    public void setPreloadMusicListener(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        mPreloadMusicListenCallback = callback;
        JSONObject data = new JSONObject();
        data.put("status", true);
        mPreloadMusicListenCallback.invokeAndKeepAlive(data);
    }
    /**
     * 移除预加载音乐事件监听 removePreloadMusicListener 方法
     * @param options     入参
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = false)
    public void removePreloadMusicListener(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // Sets the callback to null so the observer's null checks drop later progress and error
        // events. The observer stays set on the audio manager.
        if (mPreloadMusicListenCallback != null) {
            mPreloadMusicListenCallback = null;
        }
        mPreloadMusicListener = null;
        callbackSucc(callback);
    }
    /**
     * 预加载音乐
     * @param options     入参
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = false)
    public void preloadMusic(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (!options.containsKey("id") || !options.containsKey("path")) {
            callbackParam(callback, "id和path参数为必填");
            return;
        }

        // id and path are required. Defaults match startPlayMusic, except that isShortFile is read
        // without a containsKey check, which also gives false when it is absent.
        int mId = options.getIntValue("id");
        String mPath = options.getString("path");
        TXAudioEffectManager.AudioMusicParam audioMusicParam = new TXAudioEffectManager.AudioMusicParam(mId, mPath);
        audioMusicParam.publish = true;
        if (options.containsKey("publish")) {
            audioMusicParam.publish = options.getBooleanValue("publish");
        }
        audioMusicParam.isShortFile = options.getBooleanValue("isShortFile");
        if (options.containsKey("loopCount")) {
            audioMusicParam.loopCount = options.getIntValue("loopCount");
        }
        if (options.containsKey("startTimeMS")) {
            audioMusicParam.startTimeMS = options.getLongValue("startTimeMS");
        }
        if (options.containsKey("endTimeMS")) {
            audioMusicParam.endTimeMS = options.getLongValue("endTimeMS");
        }
        // Unlike play observers, the preload observer is set once for the whole audio manager, so
        // each preloadMusic call replaces the previous one. Its events report the SDK's own id
        // argument.
        mPreloadMusicListener = new TXAudioEffectManager.TXMusicPreloadObserver() {
            @Override
            public void onLoadProgress(int id, int progress) {
                if (mPreloadMusicListenCallback == null) return;
                JSONObject data = new JSONObject();
                data.put("eventType", "onProgress");
                data.put("id", id);
                data.put("progress", progress);
                mPreloadMusicListenCallback.invokeAndKeepAlive(data);
            }

            @Override
            public void onLoadError(int id, int errCode) {
                if (mPreloadMusicListenCallback == null) return;
                JSONObject data = new JSONObject();
                data.put("eventType", "onError");
                data.put("id", id);
                data.put("errorCode", errCode);
                mPreloadMusicListenCallback.invokeAndKeepAlive(data);
            }
        };
        // The observer is set before preloadMusic, so progress for this load can reach it. Success
        // is reported at once; failures arrive later as onError events.
        mAudioEffectManager.setPreloadObserver(mPreloadMusicListener);
        mAudioEffectManager.preloadMusic(audioMusicParam);
        callbackSucc(callback);
    }

    /**
     * 获取音乐文件的音轨数量
     * @param options     入参
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = false)
    public void getMusicTrackCount(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (!options.containsKey("id")) {
            callbackParam(callback, "id参数为必填");
            return;
        }
        int id = options.getIntValue("id");
        // Replies with status true and the SDK's track count for the id. No failure value is
        // checked.
        int count = mAudioEffectManager.getMusicTrackCount(id);
        JSONObject data = new JSONObject();
        data.put("status", true);
        data.put("trackCount", count);
        callback.invoke(data);
    }
    /**
     * 设置音乐文件的音轨序号
     * @param options     入参
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = false)
    public void setMusicTrack(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (!options.containsKey("id") || !options.containsKey("index")) {
            callbackParam(callback, "id和index参数为必填");
            return;
        }
        int id = options.getIntValue("id");
        int index = options.getIntValue("index");
        // Both id and index are required. The index is passed unchanged.
        mAudioEffectManager.setMusicTrack(id, index);
        callbackSucc(callback);
    }



    /**
     * 监听本地录音的音量大小
     * @param options
     * @param callback
     */
    private UniJSCallback mVolumeEvaluationCallback;
    /**
     * Volume listener built by setVolumeEvaluationListener. It is kept so
     * removeVolumeEvaluationListener can detach it.
     */
    private TXLivePusher.ITXAudioVolumeEvaluationListener mVolumeEvaluationListener;
    /**
     * Registers a pusher listener that forwards each volume value as onAudioVolumeEvaluationNotify
     * through the kept-alive callback, then confirms with {status: true}. enableVolumeEvaluation
     * is the separate call that passes the interval to the SDK.
     */
    @UniJSMethod(uiThread = false)
    public void setVolumeEvaluationListener(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        mVolumeEvaluationCallback = callback;
        mVolumeEvaluationListener = new TXLivePusher.ITXAudioVolumeEvaluationListener() {
            @Override
            public void onAudioVolumeEvaluationNotify(int volume) {
                if (mVolumeEvaluationCallback == null) return;
                JSONObject data = new JSONObject();
                data.put("eventType", "onAudioVolumeEvaluationNotify");
                data.put("volume", volume);
                mVolumeEvaluationCallback.invokeAndKeepAlive(data);
            }
        };
        mLivePusher.setAudioVolumeEvaluationListener(mVolumeEvaluationListener);
        JSONObject data = new JSONObject();
        data.put("status", true);
        mVolumeEvaluationCallback.invokeAndKeepAlive(data);
    }
    /**
     * 移除音量大小回调监听 removeVolumeEvaluationListener 方法
     * @param options     入参
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = false)
    public void removeVolumeEvaluationListener(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (mVolumeEvaluationCallback != null) {
            mVolumeEvaluationCallback = null;
        }
        // Detaches from the pusher after the callback is set to null, then drops the listener
        // reference.
        mLivePusher.setAudioVolumeEvaluationListener(null);
        mVolumeEvaluationListener = null;
        callbackSucc(callback);
    }
    /**
     * 开启音量大小回调
     * @param options     入参
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = false)
    public void enableVolumeEvaluation(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // A missing interval is reported through callbackFail with code 911, unlike the code 110
        // that most required-argument checks in this class use.
        if (!options.containsKey("interval")) {
            callbackFail(callback, "interval参数为必填");
            return;
        }
        int interval = options.getIntValue("interval");
        mLivePusher.enableAudioVolumeEvaluation(interval);
        callbackSucc(callback);
    }


    // ----------声音End----------


    /**
     * 监听本地录屏事件 setRecordListener
     * @param options     入参
     * @param callback 结果回调
     */
    private UniJSCallback mRecordListenCallback;
    /**
     * Record listener built by setRecordListener. It is kept so removeRecordListener can detach
     * it.
     */
    private TXRecordCommon.ITXVideoRecordListener mRecordListener;
    /**
     * Bridges the pusher's recording events to JavaScript. onRecordEvent copies the SDK Bundle
     * into the event field, the same way the push listener does, and onRecordProgress passes the
     * elapsed milliseconds. onRecordComplete converts the SDK result through
     * dataModel.jsRecordResult, so dataModel must still be set when a recording ends.
     */
    @UniJSMethod(uiThread = false)
    public void setRecordListener(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        mRecordListenCallback = callback;
        mRecordListener = new TXRecordCommon.ITXVideoRecordListener() {
            @Override
            public void onRecordEvent(int event, Bundle param) {
                if (mRecordListenCallback == null) return;
                JSONObject paramJS = new JSONObject();
                for (String key: param.keySet()) {
                    paramJS.put(key, param.get(key));
                }
                JSONObject data = new JSONObject();
                data.put("eventType", "onRecordEvent");
                data.put("event", paramJS);
                mRecordListenCallback.invokeAndKeepAlive(data);
            }

            @Override
            public void onRecordProgress(long milliSecond) {
                if (mRecordListenCallback == null) return;
                JSONObject data = new JSONObject();
                data.put("eventType", "onRecordProgress");
                data.put("progress", milliSecond);
                mRecordListenCallback.invokeAndKeepAlive(data);
            }

            @Override
            public void onRecordComplete(TXRecordCommon.TXRecordResult txRecordResult) {
                if (mRecordListenCallback == null) return;
                JSONObject result = dataModel.jsRecordResult(txRecordResult);
                JSONObject data = new JSONObject();
                data.put("eventType", "onRecordComplete");
                data.put("result", result);
                mRecordListenCallback.invokeAndKeepAlive(data);
            }
        };
        mLivePusher.setVideoRecordListener(mRecordListener);
        JSONObject data = new JSONObject();
        data.put("status", true);
        mRecordListenCallback.invokeAndKeepAlive(data);
    }
    /**
     * 移除录屏回调监听 removeRecordListener 方法
     * @param options     入参
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = false)
    public void removeRecordListener(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (mRecordListenCallback != null) {
            mRecordListenCallback = null;
        }
        // Detaches the SDK listener after the callback is set to null, so recording events no
        // longer reach either.
        mLivePusher.setVideoRecordListener(null);
        mRecordListener = null;
        callbackSucc(callback);
    }
    /**
     * 开始录屏 startRecord 方法
     * @param options     入参
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = false)
    public void startRecord(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // path is relative: it is appended to docPath with a slash, so docPath D and path
        // clips/a.mp4 record to D/clips/a.mp4. An SDK result of 0 means recording started.
        if (!options.containsKey("path")) {
            callbackParam(callback, "path参数为必填");
            return;
        }
        String path = options.getString("path");
        // 拼接沙盒路径
        path = docPath + "/" + path;
        int ret = mLivePusher.startRecord(path);
        if (ret == 0) {
            callbackSucc(callback);
            return;
        }
        // -1 (empty path), -2 (a previous recording is still running, so call stopRecord first)
        // and -3 (push not started) get specific messages. Any other code gets the generic
        // start-recording-failed message, always with the SDK code as the failure code.
        String errMsg = "开始录制失败";
        if (ret == -1) {
            errMsg = "path值为空";
        } else if (ret == -2) {
            errMsg = "上次录制尚未结束，请先调用 stopRecord";
        } else if (ret == -3) {
            errMsg = "推流尚未开始";
        }
        callbackFail(callback, ret, errMsg);
    }
    /**
     * 结束录屏 stopRecord 方法
     * @param options     入参
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = false)
    public void stopRecord(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // Ends the recording started by startRecord. The final result arrives separately through
        // onRecordComplete if a record listener is set.
        mLivePusher.stopRecord();
        callbackSucc(callback);
    }



    /**
     * 截屏 snapshot 方法
     * @param options     入参
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = false)
    public void snapshot(JSONObject options, UniJSCallback callback) {
        // No isAuth gate. The reply is sent later, from the SDK's onSnapshot callback, not when
        // this method returns. Each image gets a random UUID file name under
        // tencent/livePusher/snapshot/, and dataModel.jsImage receives the bitmap and that
        // relative name and returns the path sent back.
        mLivePusher.snapshot(new TXLivePusher.ITXSnapshotListener() {
            @Override
            public void onSnapshot(Bitmap bmp) {
                // 相对图片路径
                String imgFile = "tencent/livePusher/snapshot/" + UUID.randomUUID().toString() + ".png";
                // 得到完整路径
                String imgPath = dataModel.jsImage(bmp, imgFile);
                JSONObject data = new JSONObject();
                data.put("status", true);
                data.put("path", imgPath);
                callback.invoke(data);
            }
        });
    }



    /**
     * 推流端向房间内发送自定义消息
     * @param options     入参
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = false)
    public void sendMessageEx(JSONObject options, UniJSCallback callback) {
        if (!options.containsKey("msg")) {
            callbackParam(callback, "msg参数为必填");
            return;
        }
        // The message is sent as UTF-8 bytes. Every Java runtime must support UTF-8, so the catch
        // is not expected to run; if it did, status would stay false. Otherwise the SDK's boolean
        // becomes status.
        String msg = options.getString("msg");
        boolean status = false;
        try {
            status = mLivePusher.sendMessageEx(msg.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        callbackSucc(callback, status);
    }



    /**
     * 启动屏幕采集
     * @param options     入参
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = false)
    public void startScreenCapture(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // Gated on isAuth. Success is reported right after the call, without any result from the
        // SDK.
        mLivePusher.startScreenCapture();
        callbackSucc(callback);
    }
    /**
     * 停止屏幕采集
     * @param options     入参
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = false)
    public void stopScreenCapture(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // Counterpart of startScreenCapture, with the same gate and an unconditional success
        // reply.
        mLivePusher.stopScreenCapture();
        callbackSucc(callback);
    }




    /**
     * 悬浮窗显示Pusher
     * @param options     入参
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = true)
    public void showFloatingWindow(JSONObject options, UniJSCallback callback) {
        // Gated on isAuth and requires rect in dp, converted as in startPreview. Here x and y
        // become window offsets from the top-left and w and h the window size. pusherView must
        // exist from startPreview. A fresh floating layout is inflated on every call.
        if (!isAuth) {
            callbackParam(callback, "showFloatingWindow: 请先注册sdktoken, 创建应用并授权，开通该功能");
            return;
        }
        if (!options.containsKey("rect")) {
            callbackParam(callback, "rect参数为必填");
            return;
        }
        JSONObject rect = options.getJSONObject("rect");
        int mLeft = dipToPix(rect.getIntValue("x"));
        int mTop = dipToPix(rect.getIntValue("y"));
        int width = dipToPix(rect.getIntValue("w"));
        int height = dipToPix(rect.getIntValue("h"));

        mLivePusherFloatingWindowLayout = View.inflate(getContext(), R.layout.live_pusher_floating_window, null);
        mLivePusherFloatingWindowContainer = mLivePusherFloatingWindowLayout.findViewById(R.id.container);

        // A view can have only one parent, and Android throws when adding a view that already has
        // one. So pusherView is detached from mContainer or any earlier parent first.
        if (pusherView.getParent() instanceof ViewGroup) { ((ViewGroup) pusherView.getParent()).removeView(pusherView); }
        mLivePusherFloatingWindowContainer.addView(pusherView);

        // EasyWindow shows the layout over the activity as a draggable window. A tap on the
        // container fires the component event onFloatingTap with an empty map. Pushing continues
        // because the same pusherView and pusher are reused.
        EasyWindow.with((Activity) getContext())
                .setContentView(mLivePusherFloatingWindowLayout)
                .setWidth(width)
                .setHeight(height)
                .setGravity(Gravity.TOP | Gravity.LEFT)
                .setXOffset(mLeft)
                .setYOffset(mTop)
                .setOnClickListener(R.id.container, new EasyWindow.OnClickListener<View>() {
                    @Override
                    public void onClick(EasyWindow<?> easyWindow, View view) {
                        HashMap<String, Object> data = new HashMap<>();
                        fireEvent("onFloatingTap", data);
                    }
                })
                .setDraggable()
                .show();
        callbackSucc(callback);
    }
    /**
     * 悬浮窗隐藏Pusher(仅隐藏窗口, 不会销毁pusher, 可继续推流)
     * @param options     入参
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = true)
    public void hideFloatingWindow(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "hideFloatingWindow: 请先注册sdktoken, 创建应用并授权，开通该功能");
            return;
        }
        // There is nothing to undo when there is no view or the view is not in the floating
        // container, so success is reported without touching any window.
        if (pusherView == null || pusherView.getParent() != mLivePusherFloatingWindowContainer) {
            callbackSucc(callback);
            return;
        }
        // The view goes back into mContainer before the windows are closed, so it is never left
        // without a parent.
        mLivePusherFloatingWindowContainer.removeView(pusherView);
        mContainer.addView(pusherView);
        // cancelAll closes every EasyWindow, not only the one opened by showFloatingWindow.
        EasyWindow.cancelAll();
        callbackSucc(callback);
    }




    /**
     * 设置屏幕常亮
     * @param options     入参
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = true)
    public void turnOnScreen(JSONObject options, UniJSCallback callback) {
        // Adds the keep-screen-on flag to the activity window. stopPreview and turnOffScreen clear
        // that same flag.
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        ((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        callbackSucc(callback);
    }
    /**
     * 取消屏幕常亮
     * @param options     入参
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = true)
    public void turnOffScreen(JSONObject options, UniJSCallback callback) {
        // Clears the flag that turnOnScreen and startPreview set, whichever set it.
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        callbackSucc(callback);
    }


    /**
     * 获取屏幕亮度
     * @param options     入参
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = false)
    public void getBrightness(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // Reads the system-wide brightness setting, which Android stores as 0 to 255, and scales
        // it to 0 to 1, so 128 gives about 0.502. A missing setting reports failure with the
        // exception's message and code 911. It does not read the window override that
        // setBrightness writes.
        ContentResolver contentResolver = getContext().getContentResolver();
        float value = 1.f;
        try {
            value = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS) / 255.0f;
            if (value == -1) {
                value = 1.0f;
            }
        } catch (Settings.SettingNotFoundException e) {
            callbackFail(callback, e.getLocalizedMessage());
            return;
        }
        JSONObject data = new JSONObject();
        data.put("status", true);
        data.put("value", value);
        callback.invoke(data);
    }



    /**
     * 设置屏幕亮度
     * @param options     入参
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = true)
    public void setBrightness(JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (!options.containsKey("value")) {
            callbackParam(callback, "value参数为必填");
            return;
        }
        // Writes the window's own brightness override rather than the system setting, clamped to
        // the range 0.01 to 1. For example, 1.4 becomes 1.0, while 0 and negative values become
        // 0.01.
        float value = options.getFloatValue("value");
        Window window = ((Activity) getContext()).getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.screenBrightness = value * 1.0F;
        if (params.screenBrightness > 1.0F) {
            params.screenBrightness = 1.0F;
        }
        if (params.screenBrightness <= 0.01F) {
            params.screenBrightness = 0.01F;
        }
        window.setAttributes(params);
        callbackSucc(callback);
    }


    // ----------基础逻辑End----------


    /**
     * 鉴权
     * @param url
     * @param key
     */
    private void setLicenceUrl(String url, String key) {
        // Registers the licence on the shared TXLiveBase instance, using this component's context.
        TXLiveBase.getInstance().setLicence(getContext(), url, key);
    }

    /**
     * 检查权限
     * @return 是否有必要录制权限
     */
    private boolean checkPermission() {
        // From API 23 on, permissions are granted at runtime, so each of the four permissions not
        // yet granted is collected and all are requested together with request code 100. It
        // returns false when a request was started and true otherwise. The user's answer arrives
        // later through the activity, not here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionList = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.CAMERA);
            }
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.RECORD_AUDIO);
            }
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (!permissionList.isEmpty()) {
                ActivityCompat.requestPermissions((Activity) getContext(), permissionList.toArray(new String[]{}), 100);
                return false;
            }
        }
        return true;
    }





    /**
     * dp转像素
     * @param dip dp 值
     * @return 转换后的 px 值
     */
    public int dipToPix(int dip) {
        // Scales by densityDpi divided by DENSITY_DEFAULT (160) and truncates toward zero. At 420
        // dpi, 33 dp is 33 * 2.625 = 86.625, returned as 86. Negative input stays negative.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        int screenDensity = dm.densityDpi;
        return (int) (dip * ((float) screenDensity / DisplayMetrics.DENSITY_DEFAULT));
    }








    /**
     * 回调统一模块
     * @param callback
     */
    private void callbackParam(UniJSCallback callback, int code, String msg) {
        // Parameter and authorization errors share this {code, msg} shape with no status field,
        // and the short overload below always uses code 110. invoke, unlike invokeAndKeepAlive, is
        // one-shot, so listener callbacks never pass through here.
        JSONObject data = new JSONObject();
        data.put("code", code);
        data.put("msg", msg);
        callback.invoke(data);
    }
    private void callbackParam(UniJSCallback callback, String msg) {
        callbackParam(callback, 110, msg);
    }
    /**
     * 成功回调
     * @param callback
     */
    private void callbackSucc(UniJSCallback callback, Boolean status) {
        // Sends only {status}. The one-argument overload sends true, while methods that wrap an
        // SDK boolean pass it through, so status can be false without any code.
        JSONObject data = new JSONObject() ;
        data.put("status", status);
        callback.invoke(data);
    }
    private void callbackSucc(UniJSCallback callback) {
        callbackSucc(callback, true);
    }


    /**
     * 失败回调
     * @param callback
     */
    private void callbackFail(UniJSCallback callback, int code, String msg) {
        // Same {code, msg} shape as callbackParam. The short overload uses code 911, while
        // startPush and startRecord pass the SDK's own return code instead.
        JSONObject data = new JSONObject();
        data.put("code", code);
        data.put("msg", msg);
        callback.invoke(data);
    }
    private void callbackFail(UniJSCallback callback, String msg) {

        callbackFail(callback, 911, msg);
    }


}
