/*
 * A uni-app native component that gives JavaScript a live-stream player, driving a TXLivePlayer
 * and showing its video in a TXCloudVideoView placed inside the component's layout. JS first calls
 * init, which registers the licence, can ask a server whether the app is authorised, builds a
 * TXLivePlayConfig and creates the player. The authorisation result is stored in isAuth, and most
 * later methods check it. startPlay then adds the video view and starts a stream; the other
 * methods control playback, listeners, recording, a draggable floating window and screen settings.
 * When startPlay gets an empty URL, it fetches one on a worker thread and waits on the static
 * playUrl and isPlayUrl fields.
 */
package com.garviren.tencentavsmart;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONObject;
import com.hjq.window.EasyWindow;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLiveBase;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.ugc.TXRecordCommon;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniVContainer;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class RYLivePlayer extends UniVContainer {

  /**
   * RelativeLayout inside the inflated component layout that holds mLivePlayerView while it is not
   * floating; startPlay, stopPlay, releasePlayer and hideFloatingWindow add the video view here or
   * remove it.
   */
  private RelativeLayout mContainer;
  private View mLivePlayerLayout;
  /**
   * Inflated anew on each showFloatingWindow call; its container holds the video view while
   * floating, and hideFloatingWindow compares the view's parent against it.
   */
  private View mLivePlayerFloatingWindowLayout;
  private RelativeLayout mLivePlayerFloatingWindowContainer;

  /**
   * Created by init and reused across startPlay/stopPlay cycles; releasePlayer sets it to null, so
   * every method that uses it needs init to have run (again).
   */
  private TXLivePlayer mLivePlayer;
  private TXCloudVideoView mLivePlayerView;
  /**
   * Built in init and handed to the player in startPlay, so config changes only take effect at the
   * next startPlay.
   */
  private TXLivePlayConfig playConfig;
  private ITXLivePlayListener mLivePlayerListener;
  private TXLivePlayer.ITXAudioVolumeEvaluationListener mVolumeEvaluationListener;
  private TXRecordCommon.ITXVideoRecordListener mRecordListener;
  /**
   * Shared singleton from RYLivePlayerDataModel.getInstance(); destroy nulls this reference, so
   * rotation, render mode, audio route, record type, snapshot and record-result handling need init
   * to run again afterwards.
   */
  private RYLivePlayerDataModel dataModel;
  /**
   * False when isServerAuth is absent or false; guarded methods then answer with code 110 instead
   * of acting.
   */
  private boolean isAuth;
  private String docPath;

  /**
   * Static, so it is shared by every instance: the URL fetched by a worker thread in startPlay is
   * written here and read back once the wait loop ends.
   */
  public static String playUrl = "";
  /**
   * Its handleMessage is called directly by startPlay's worker threads, so the message runs on the
   * worker thread itself rather than being queued.
   */
  private Handler handler;
  /**
   * Set false before each fetch and true once playUrl is written; volatile so the worker thread's
   * write is visible to the loop waiting in startPlay. Static, thus shared across instances.
   */
  private static volatile boolean isPlayUrl = false;

  /**
   * The cast requires the component to be hosted in an Activity; later methods that reach the
   * window repeat the same cast.
   */
  public RYLivePlayer(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
    super(instance, parent, basicComponentData);
    handler = new UtilHandler((Activity)getContext());
  }

  /**
   * Stores a fetched URL into the static fields; msg.obj must be a String, and playUrl is written
   * before the volatile isPlayUrl, so a reader that sees the flag also sees the URL.
   */
  static class UtilHandler extends Handler {

     WeakReference weakReference;

    public UtilHandler(Activity context) {
      weakReference = new WeakReference<>(context);
    }

    @Override
    public void handleMessage(Message msg) {
      playUrl = (String)msg.obj;
      isPlayUrl = true;
    }
  }

  @Override
  protected View initComponentHostView(Context context) {
    // mContainer is looked up once here and stays the video view's home parent for the component's
    // lifetime.
    mLivePlayerLayout = View.inflate(getContext(), R.layout.live_player, null);
    mContainer = mLivePlayerLayout.findViewById(R.id.container);
    return mLivePlayerLayout;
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
    // Stops the stream and detaches the view when the hosting activity is destroyed, even if JS
    // never called destroy.
    releasePlayer();
  }

  /** 停止播放并移除播放view */
  private void releasePlayer() {
    // Returns at once when init never ran or the player was already released, so a second call
    // does nothing.
    if (mLivePlayer == null) { return; }
    mLivePlayer.stopPlay(true);
    mLivePlayer.setPlayerView(null);
    mContainer.removeView(mLivePlayerView);
    mLivePlayer = null;
  }

  /**
   * Validation runs in steps: licence with url and key, then key when isServerAuth is true, then
   * docPath. Each failure answers code 110 and returns, leaving earlier steps in effect. The
   * player is created before the docPath check, so a call without docPath still leaves mLivePlayer
   * set and docPath unset.
   */
  @UniJSMethod(uiThread = false)
  public void init(JSONObject options, UniJSCallback callback) {
    // Requests missing permissions asynchronously; the boolean result is ignored and init goes on
    // whether or not they are granted.
    checkPermission(); // 权限
    if(!options.containsKey("licence")) {
      callbackParam(callback, "licence参数为必填");
      return;
    }
    JSONObject licence = options.getJSONObject("licence");
    if(!licence.containsKey("url") || !licence.containsKey("key")) {
      callbackParam(callback, "licence的url和key参数为必填");
      return;
    }
    // licence
    setLicenceUrl(licence.getString("url"), licence.getString("key"));

    // 权限检测
    isAuth = options.containsKey("isServerAuth") ? options.getBooleanValue("isServerAuth") : false;
    if (isAuth) {
      if (!options.containsKey("key")) {
        callbackParam(callback, "启用isServerAuth设置时key参数为必填");
        return;
      }
      String key = options.getString("key");
      String packageName = getContext().getPackageName();
      JSONObject item = new JSONObject();
      item.put("pullKey", key);
      item.put("packageName", packageName);
      item.put("module", "avsmart");
      // Sends the pull key, the app's package name and the module name to this path; only the
      // boolean result is kept.
      String url = "/app/avsmart/auth";
      isAuth = RYAVSmartUtils.getInstance().checkAuth(url, item);
    }

    // 参数
    dataModel = RYLivePlayerDataModel.getInstance();
    // playConfig is created only after the licence and auth checks pass, so an early return leaves
    // it and mLivePlayer unset.
    playConfig = new TXLivePlayConfig();

    boolean enableMessage = false;
    if(options.containsKey("enableMessage")) {
      enableMessage = options.getBooleanValue("enableMessage");
      playConfig.setEnableMessage(enableMessage);
    }

    // The preset is applied only when mode is present; an absent mode leaves the SDK defaults.
    // Preset 0 adapts the cache between 1 and 5, preset 1 pins both bounds at 1, preset 2 turns
    // adaptation off with both bounds at 5, and any other value sets nothing.
    int mode = 0;
    if(options.containsKey("mode")) {
      mode = options.getIntValue("mode");
      switch (mode) {
        case 0:
          playConfig.setAutoAdjustCacheTime(true);
          playConfig.setMinAutoAdjustCacheTime(1);
          playConfig.setMaxAutoAdjustCacheTime(5);
          break;
        case 1:
          playConfig.setAutoAdjustCacheTime(true);
          playConfig.setMinAutoAdjustCacheTime(1);
          playConfig.setMaxAutoAdjustCacheTime(1);
          break;
        case 2:
          playConfig.setAutoAdjustCacheTime(false);
          playConfig.setMinAutoAdjustCacheTime(5);
          playConfig.setMaxAutoAdjustCacheTime(5);
          break;
      }
    }

    // These keys are applied after the preset and override it; e.g. mode 2 with
    // minAutoAdjustCacheTime 2 gives adaptation off, min 2, max 5.
    if(options.containsKey("cacheTime")) {
      int cacheTime = options.getIntValue("cacheTime");
      playConfig.setCacheTime(cacheTime);
    }

    if(options.containsKey("bAutoAdjustCacheTime")) {
      boolean bAutoAdjustCacheTime = options.getBooleanValue("bAutoAdjustCacheTime");
      playConfig.setAutoAdjustCacheTime(bAutoAdjustCacheTime);
    }

    if(options.containsKey("maxAutoAdjustCacheTime")) {
      int maxAutoAdjustCacheTime = options.getIntValue("maxAutoAdjustCacheTime");
      playConfig.setMaxAutoAdjustCacheTime(maxAutoAdjustCacheTime);
    }

    if(options.containsKey("minAutoAdjustCacheTime")) {
      int minAutoAdjustCacheTime = options.getIntValue("minAutoAdjustCacheTime");
      playConfig.setMinAutoAdjustCacheTime(minAutoAdjustCacheTime);
    }

    if(options.containsKey("videoBlockThreshold")) {
      int videoBlockThreshold = options.getIntValue("videoBlockThreshold");
      playConfig.setVideoBlockThreshold(videoBlockThreshold);
    }

    if(options.containsKey("connRetryCount")) {
      int connectRetryCount = options.getIntValue("connRetryCount");
      playConfig.setConnectRetryCount(connectRetryCount);
    }

    if(options.containsKey("connRetryInterval")) {
      int connectRetryInterval = options.getIntValue("connRetryInterval");
      playConfig.setConnectRetryInterval(connectRetryInterval);
    }

    if(options.containsKey("enableAEC")) {
      boolean enableAEC = options.getBooleanValue("enableAEC");
      playConfig.setEnableAEC(enableAEC);
    }

    // Reads the same enableMessage key a second time and sets the same value, so the outcome is
    // unchanged.
    if(options.containsKey("enableMessage")) {
      boolean enableMessage3 = options.getBooleanValue("enableMessage");
      playConfig.setEnableMessage(enableMessage3);
    }

    if(options.containsKey("enableMetaData")) {
      boolean enableMetaData = options.getBooleanValue("enableMetaData");
      playConfig.setEnableMetaData(enableMetaData);
    }

    if(options.containsKey("flvSessionKey")) {
      String flvSessionKey = options.getString("flvSessionKey");
      playConfig.setFlvSessionKey(flvSessionKey);
    }

    // Each call creates a new player and replaces the reference; releasePlayer and all later
    // methods act only on the newest one.
    mLivePlayer = new TXLivePlayer(getContext());

    if(!options.containsKey("docPath")) {
      callbackParam(callback, "docPath参数为必填参数, 值必须为plus.io.convertLocalFileSystemURL('_doc')");
      return;
    }

    docPath = options.getString("docPath");
    // The same docPath is kept here and handed to the shared data model.
    dataModel.setPath(docPath);

    callbackSucc(callback);
  }

  /**
   * 设置直播播放监听
   * @param options
   * @param callback
   */
  UniJSCallback mLivePlayerListenCallback;
  /**
   * Installs the listener on mLivePlayer, so init must have run. The callback is kept alive and
   * first receives {status:true}, then one object per mapped play event with eventType and a param
   * map. A repeated call replaces both the callback and the listener.
   */
  @UniJSMethod(uiThread = false)
  public void setLivePlayerListener(JSONObject options, UniJSCallback callback) {
    mLivePlayerListenCallback = callback;
    mLivePlayerListener = new ITXLivePlayListener() {
      @Override
      public void onPlayEvent(int event, Bundle param) {
        JSONObject pa = new JSONObject();
        // Copies every Bundle entry generically, so param carries all keys the SDK sends for the
        // event, whatever they are.
        for (String key : param.keySet()) {
          pa.put(key, param.get(key));
        }
        JSONObject result = new JSONObject();
        // Events not listed below are dropped without notifying JS; each case returns if
        // removeLivePlayerListener has cleared the callback.
        switch (event) {
          case TXLiveConstants.PLAY_EVT_RTMP_STREAM_BEGIN:
            if (mLivePlayerListenCallback == null) { return; }
            result.put("eventType", "onRtmpStreamBeginEvt");
            result.put("param", pa);
            mLivePlayerListenCallback.invokeAndKeepAlive(result);
            break;
          case TXLiveConstants.PLAY_EVT_CONNECT_SUCC:
            if (mLivePlayerListenCallback == null) { return; }
            result.put("eventType", "onConnectSuccessEvt");
            result.put("param", pa);
            mLivePlayerListenCallback.invokeAndKeepAlive(result);
            break;
          case TXLiveConstants.PLAY_ERR_NET_DISCONNECT:
            if (mLivePlayerListenCallback == null) { return; }
            result.put("eventType", "onNetDisconnectErr");
            result.put("param", pa);
            mLivePlayerListenCallback.invokeAndKeepAlive(result);
            break;
          case TXLiveConstants.PLAY_EVT_PLAY_BEGIN:
            if (mLivePlayerListenCallback == null) { return; }
            result.put("eventType", "onPlayBeginEvt");
            result.put("param", pa);
            mLivePlayerListenCallback.invokeAndKeepAlive(result);
            break;
          case TXLiveConstants.PLAY_EVT_START_VIDEO_DECODER:
            if (mLivePlayerListenCallback == null) { return; }
            result.put("eventType", "onStartVideoDecoderEvt");
            result.put("param", pa);
            mLivePlayerListenCallback.invokeAndKeepAlive(result);
            break;
          case TXLiveConstants.PLAY_EVT_PLAY_END:
            if (mLivePlayerListenCallback == null) { return; }
            result.put("eventType", "onPlayEndEvt");
            result.put("param", pa);
            mLivePlayerListenCallback.invokeAndKeepAlive(result);
            break;
          case TXLiveConstants.PLAY_EVT_PLAY_LOADING:
            if (mLivePlayerListenCallback == null) { return; }
            result.put("eventType", "onPlayLoadingEvt");
            result.put("param", pa);
            mLivePlayerListenCallback.invokeAndKeepAlive(result);
            break;
          case TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME:
            if (mLivePlayerListenCallback == null) { return; }
            result.put("eventType", "onRcvFirstIFrameEvt");
            result.put("param", pa);
            mLivePlayerListenCallback.invokeAndKeepAlive(result);
            break;
          case TXLiveConstants.PLAY_EVT_CHANGE_RESOLUTION:
            if (mLivePlayerListenCallback == null) { return; }
            // EVT_PARAM1 and EVT_PARAM2 hold the new width and height, copied to top-level fields
            // next to the full param map.
            int width = param.getInt(TXLiveConstants.EVT_PARAM1);
            int height = param.getInt(TXLiveConstants.EVT_PARAM2);
            result.put("eventType", "onChangeResolutionEvt");
            result.put("width", width);
            result.put("height", height);
            result.put("param", pa);
            mLivePlayerListenCallback.invokeAndKeepAlive(result);
            break;
        case TXLiveConstants.PLAY_EVT_GET_MESSAGE:
          if (mLivePlayerListenCallback == null) { return; }
          result.put("eventType", "onGetMessageEvt");
          // Decodes the payload as UTF-8; a missing or empty payload yields msg "" rather than an
          // error.
          byte[] data = param.getByteArray(TXLiveConstants.EVT_GET_MSG);
          String message = "";
          if (data != null && data.length > 0) {
            try {
              message = new String(data, "utf-8");
            } catch (UnsupportedEncodingException e) {
              e.printStackTrace();
            }
          }
          result.put("msg", message);
          result.put("param", pa);
          mLivePlayerListenCallback.invokeAndKeepAlive(result);
          break;
          case TXLiveConstants.PLAY_EVT_STREAM_SWITCH_SUCC:
            if (mLivePlayerListenCallback == null) { return; }
            result.put("eventType", "onStreamSwitchSuccEvt");
            result.put("param", pa);
            mLivePlayerListenCallback.invokeAndKeepAlive(result);
            break;
          case TXLiveConstants.PLAY_WARNING_RECONNECT:
            if (mLivePlayerListenCallback == null) { return; }
            result.put("eventType", "onReconnectWarn");
            result.put("param", pa);
            mLivePlayerListenCallback.invokeAndKeepAlive(result);
            break;
        }
      }
      @Override
      public void onNetStatus(Bundle bundle) {
        // Network status updates arrive here but are not forwarded to JS.
        if (mLivePlayerListenCallback == null) { return; }
      }
    };
    mLivePlayer.setPlayListener(mLivePlayerListener);
    JSONObject result = new JSONObject();
    result.put("status", true);
    mLivePlayerListenCallback.invokeAndKeepAlive(result);
  }

  /**
   * 移除直播播放监听
   * @param options
   * @param callback
   */
  @UniJSMethod(uiThread = false)
  public void removeLivePlayerListener(JSONObject options, UniJSCallback callback) {
    // The callback is cleared, so any event the old listener still delivers hits its null check
    // and is dropped.
    if (mLivePlayerListenCallback != null) { mLivePlayerListenCallback = null; }
    mLivePlayer.setPlayListener(null);
    mLivePlayerListener = null;
    callbackSucc(callback);
  }

  /**
   * 销毁方法
   * @param options
   * @param callback
   */
  @UniJSMethod(uiThread = true)
  public void destroy(JSONObject options, UniJSCallback callback) {
    // Runs on the UI thread because releasePlayer removes a view; afterwards mLivePlayer and
    // dataModel are null, so only init makes the component usable again.
    releasePlayer();
    dataModel = null;
    callbackSucc(callback);
  }

  /**
   * 开始播放
   * @param options
   * @param callback
   */
  @UniJSMethod(uiThread = true)
  public void startPlay(JSONObject options, UniJSCallback callback) {
    // Runs on the UI thread and needs init. A missing rect answers code 911. Each call adds a
    // fresh TXCloudVideoView at the rect converted from dip, e.g. x 10 and w 200 at 480 dpi become
    // a 30 px left margin and a 600 px width.
    if(!options.containsKey("rect")) {
      callbackFail(callback, "rect参数为必填");
      return;
    }
    JSONObject rect = options.getJSONObject("rect");
    int x = dipToPix(rect.getIntValue("x"));
    int y = dipToPix(rect.getIntValue("y"));
    int w = dipToPix(rect.getIntValue("w"));
    int h = dipToPix(rect.getIntValue("h"));
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
    layoutParams.setMargins(x, y, 0, 0);
    mLivePlayerView = new TXCloudVideoView(getContext());
    mContainer.addView(mLivePlayerView, layoutParams);

    // playConfig from init is applied on every start, so config changes made by a new init reach
    // the next startPlay.
    mLivePlayer.setPlayerView(mLivePlayerView);
    mLivePlayer.setConfig(playConfig);

    // result starts at -1, so a call with none of flvUrl, rtmpUrl or hlsUrl ends in the "playUrl
    // 为空" failure. The keys are checked in the order flv, rtmp, hls; each present one calls
    // startLivePlay on the same player, and only the last return code decides the callback.
    int playType = TXLivePlayer.PLAY_TYPE_LIVE_RTMP;
    int result = -1;
    String playUrl;

    // 可选参数
    String streamName = null;
    if(options.containsKey("streamName")) {
      streamName = options.getString("streamName");
    }
    int time = -1;
    if(options.containsKey("time")) {
      time = options.getIntValue("time");
    }

    // flvUrl参数为可选参数, 传入即播放该路流
    if(options.containsKey("flvUrl")) {
      String flvUrl = options.getString("flvUrl");
      // A non-empty flvUrl plays at once without an isAuth check; an empty one needs isAuth and
      // fetches a URL from the server.
      if (flvUrl.length() > 0) {
        playUrl = flvUrl;
        playType = TXLivePlayer.PLAY_TYPE_LIVE_FLV;
        result = mLivePlayer.startLivePlay(playUrl, playType);
      } else if (flvUrl.length() == 0) {
        // Cleared before the worker starts so that a true left from an earlier fetch cannot end
        // the wait below early.
        isPlayUrl = false;
        if (!isAuth) {
          callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
          return;
        }
        JSONObject item = new JSONObject();
        if (streamName != null) { item.put("streamName", streamName); }
        if (time != -1) { item.put("time", time); }
        // The worker hands the fetched string to handler.handleMessage, which sets playUrl and
        // then isPlayUrl on this worker thread.
        new Thread(new Runnable() {
      @Override
      public void run() {
            String url = "/app/avsmart/getflvurl";
            String play = RYAVSmartUtils.getInstance().getPlayUrlWithParam(url, item);
            Message msg = new Message();
            msg.obj = play;
            handler.handleMessage(msg);
          }
        }).start();
        // 同步获取解析地址(终端接口请求)
        while (!isPlayUrl) { }
        playUrl = RYLivePlayer.playUrl;
        playType = TXLivePlayer.PLAY_TYPE_LIVE_FLV;
        result = mLivePlayer.startLivePlay(playUrl, playType);
      }
    }

    // rtmpUrl参数为可选参数
    if(options.containsKey("rtmpUrl")) {
      // Unlike flvUrl, rtmpUrl and hlsUrl need isAuth even when a URL is supplied.
      if (!isAuth) {
        callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
        return;
      }
      String rtmpUrl = options.getString("rtmpUrl");
      if (rtmpUrl.length() > 0) {
        playUrl = rtmpUrl;
        // A URL containing the text "bizid" anywhere selects the accelerated RTMP play type; any
        // other URL uses plain RTMP. The fetched URL gets the same test below.
        if (playUrl.contains("bizid")) {
          playType = TXLivePlayer.PLAY_TYPE_LIVE_RTMP_ACC;
        } else {
          playType = TXLivePlayer.PLAY_TYPE_LIVE_RTMP;
        }
        result = mLivePlayer.startLivePlay(playUrl, playType);
      } else if (rtmpUrl.length() == 0) {
        isPlayUrl = false;
        JSONObject item = new JSONObject();
        if (streamName != null) { item.put("streamName", streamName); }
        if (time != -1) { item.put("time", time); }
        new Thread(new Runnable() {
          @Override
          public void run() {
            String url = "/app/avsmart/getrtmpurl";
            String play = RYAVSmartUtils.getInstance().getPlayUrlWithParam(url, item);
            Message msg = new Message();
            msg.obj = play;
            handler.handleMessage(msg);
          }
        }).start();
        // 同步获取解析地址(终端接口请求)
        while (!isPlayUrl) { }
        playUrl = RYLivePlayer.playUrl;
        if (playUrl.contains("bizid")) {
          playType = TXLivePlayer.PLAY_TYPE_LIVE_RTMP_ACC;
        } else {
          playType = TXLivePlayer.PLAY_TYPE_LIVE_RTMP;
        }
        result = mLivePlayer.startLivePlay(playUrl, playType);
      }
    }

    // hlsUrl参数为可选参数
    if(options.containsKey("hlsUrl")) {
      if (!isAuth) {
        callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
        return;
      }
      String hlsUrl = options.getString("hlsUrl");
      if (hlsUrl.length() > 0) {
        playUrl = hlsUrl;
        // HLS passes play type 7 in both the direct and the fetched branch.
        playType = 7;
        result = mLivePlayer.startLivePlay(playUrl, playType);
      } else if (hlsUrl.length() == 0) {
        isPlayUrl = false;
        JSONObject item = new JSONObject();
        if (streamName != null) { item.put("streamName", streamName); }
        if (time != -1) { item.put("time", time); }
        new Thread(new Runnable() {
          @Override
          public void run() {
            String url = "/app/avsmart/gethlsurl";
            String play = RYAVSmartUtils.getInstance().getPlayUrlWithParam(url, item);
            Message msg = new Message();
            msg.obj = play;
            handler.handleMessage(msg);
          }
        }).start();
        // 同步获取解析地址(终端接口请求)
        while (!isPlayUrl) { }
        playUrl = RYLivePlayer.playUrl;
        playType = 7;
        result = mLivePlayer.startLivePlay(playUrl, playType);
      }
    }

    // Codes -1, -2 and -3 get texts for empty URL, invalid URL and invalid play type; any other
    // non-zero code is reported with an empty msg.
    if (result == 0) {
      callbackSucc(callback);
    } else {
      callbackFail(callback, result, result == -1 ? "失败，playUrl 为空" : result == -2 ? "失败, playUrl非法" : result == -3 ? "失败, 播放类型非法" : "");
    }
  }

  /**
   * 更新播放view大小
   * @param options
   * @param callback
   */
  @UniJSMethod(uiThread = true)
  public void updatePlayerView(JSONObject options, UniJSCallback callback) {
    // Needs mLivePlayerView from an earlier startPlay. Without rect nothing changes, yet success
    // is still reported; the rect is converted exactly as in startPlay.
    if (!isAuth) {
      callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
      return;
    }
    if(options.containsKey("rect")) {
      JSONObject rect = options.getJSONObject("rect");
      int x = dipToPix(rect.getIntValue("x"));
      int y = dipToPix(rect.getIntValue("y"));
      int w = dipToPix(rect.getIntValue("w"));
      int h = dipToPix(rect.getIntValue("h"));
      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
      layoutParams.setMargins(x, y, 0, 0);
      mLivePlayerView.setLayoutParams(layoutParams);
    }
    callbackSucc(callback);
  }

  /**
   * 停止播放
   * @param options
   * @param callback
   */
  @UniJSMethod(uiThread = true)
  public void stopPlay(JSONObject options, UniJSCallback callback) {
    // Clears the shared fetch flag, then stops. The view is detached and removed only when
    // stopPlay returns 0; the player is kept so startPlay can run again with a new view.
    isPlayUrl = false;
    int result = mLivePlayer.stopPlay(true);
    if (result == 0) {
      mLivePlayer.setPlayerView(null);
      mContainer.removeView(mLivePlayerView);
      callbackSucc(callback);
    } else {
      callbackFail(callback, result, "停止失败");
    }
  }

  /**
   * 获取是否播放
   * @param options
   * @param callback
   */
  @UniJSMethod(uiThread = false)
  public void isPlaying(JSONObject options, UniJSCallback callback) {
    // Answers at once with the player's current state together with status true.
    boolean playing = mLivePlayer.isPlaying();
    JSONObject result = new JSONObject();
    result.put("status", true);
    result.put("isPlaying", playing);
    callback.invoke(result);
  }

  /**
   * 暂停
   * @param options
   * @param callback
   */
  @UniJSMethod(uiThread = false)
  public void pause(JSONObject options, UniJSCallback callback) {
    // Reports success without checking what pause returns or whether anything is playing.
    mLivePlayer.pause();
    callbackSucc(callback);
  }

  /**
   * 恢复
   * @param options
   * @param callback
   */
  @UniJSMethod(uiThread = false)
  public void resume(JSONObject options, UniJSCallback callback) {
    mLivePlayer.resume();
    callbackSucc(callback);
  }

  /**
   * 设置视频画面的角度
   * @param options
   * @param callback
   */
  @UniJSMethod(uiThread = false)
  public void setRenderRotation(JSONObject options, UniJSCallback callback) {
    if(!options.containsKey("rotation")) {
      callbackParam(callback, "rotation参数为必填");
      return;
    }
    int rotation = options.getIntValue("rotation");
    // The JS rotation value is translated by the data model before it reaches the SDK.
    int temp = dataModel.hyRenderRotation(rotation);
    mLivePlayer.setRenderRotation(temp);
    callbackSucc(callback);
  }

  /**
   * 设置画面的填充模式
   * @param options
   * @param callback
   */
  @UniJSMethod(uiThread = false)
  public void setRenderMode(JSONObject options, UniJSCallback callback) {
    if(!options.containsKey("mode")) {
      callbackParam(callback, "mode参数为必填");
      return;
    }
    int mode = options.getIntValue("mode");
    int temp = dataModel.hyRenderMode(mode);
    mLivePlayer.setRenderMode(temp);
    callbackSucc(callback);
  }

  /**
   * 直播截图
   * @param options
   * @param callback
   */
  @UniJSMethod(uiThread = false)
  public void snapshot(JSONObject options, UniJSCallback callback) {
    // The snapshot arrives asynchronously in onSnapshot; the callback runs once there with the
    // path the data model returns.
    mLivePlayer.snapshot(new TXLivePlayer.ITXSnapshotListener() {
      @Override
      public void onSnapshot(Bitmap bmp) {
        // The random UUID gives each snapshot its own file name, so repeated snapshots do not
        // overwrite each other.
        String url = "tencent/livePlayer/snapshot" + UUID.randomUUID().toString() + ".png";
       String path = dataModel.jsImage(bmp, url);
        JSONObject result = new JSONObject();
        result.put("status", true);
        result.put("path", path);
        callback.invoke(result);
      }
    });
  }

  /**
   * 启用视频硬件加速
   * @param options
   * @param callback
   */
  @UniJSMethod(uiThread = false)
  public void setEnableHWAcceleration(JSONObject options, UniJSCallback callback) {
    // An absent enable counts as false, which turns hardware decoding off rather than leaving it
    // as it was.
    boolean enable = options.containsKey("enable") ? options.getBooleanValue("enable") : false;
    mLivePlayer.enableHardwareDecode(enable);
    callbackSucc(callback);
  }

  /**
   * 清晰度切换
   * @param options
   * @param callback
   */
  @UniJSMethod(uiThread = false)
  public void switchStream(JSONObject options, UniJSCallback callback) {
    if (!isAuth) {
      callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
      return;
    }
    if(!options.containsKey("url")) {
      callbackParam(callback, "url参数为必填");
      return;
    }
    String url = options.getString("url");
    // The URL goes straight to the SDK; any non-zero return is passed to JS as the failure code.
    int result = mLivePlayer.switchStream(url);
    if (result == 0) {
      callbackSucc(callback);
    } else {
      callbackFail(callback, result, "清晰度切换失败");
    }
  }

  /**
   * 静音
   * @param options
   * @param callback
   */
  @UniJSMethod(uiThread = false)
  public void setMute(JSONObject options, UniJSCallback callback) {
    // An absent isMute counts as false and unmutes.
    boolean isMute = options.containsKey("isMute") ? options.getBooleanValue("isMute") : false;
    mLivePlayer.setMute(isMute);
    callbackSucc(callback);
  }

  /**
   * 设置播放器音量
   * @param options
   * @param callback
   */
  @UniJSMethod(uiThread = false)
  public void setVolume(JSONObject options, UniJSCallback callback) {
    if(!options.containsKey("volume")) {
      callbackParam(callback, "volume参数为必填");
      return;
    }
    // The integer is passed to the SDK without a range check.
    int volume = options.getIntValue("volume");
    mLivePlayer.setVolume(volume);
    callbackSucc(callback);
  }


  /**
   * 添加音量变化监听
   * @param options
   * @param callback
   */
  UniJSCallback mVolumeEvaluationListenCallback;
  /**
   * Follows the setLivePlayerListener pattern but also needs isAuth: the callback is kept alive,
   * gets {status:true} first, then one eventType/volume object per notification.
   */
  @UniJSMethod(uiThread = false)
  public void setVolumeEvaluationListener(JSONObject options, UniJSCallback callback) {
    if (!isAuth) {
      callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
      return;
    }
    mVolumeEvaluationListenCallback = callback;
    mVolumeEvaluationListener = new TXLivePlayer.ITXAudioVolumeEvaluationListener() {
      @Override
      public void onAudioVolumeEvaluationNotify(int volume) {
        if (mVolumeEvaluationListenCallback == null) { return; }
        JSONObject result = new JSONObject();
        result.put("eventType", "onAudioVolumeEvaluationNotify");
        result.put("volume", volume);
        mVolumeEvaluationListenCallback.invokeAndKeepAlive(result);
      }
    };
    mLivePlayer.setAudioVolumeEvaluationListener(mVolumeEvaluationListener);
    JSONObject result = new JSONObject();
    result.put("status", true);
    mVolumeEvaluationListenCallback.invokeAndKeepAlive(result);
  }

  /**
   * 删除音量变化监听
   * @param options
   * @param callback
   */
  @UniJSMethod(uiThread = false)
  public void removeVolumeEvaluationListener(JSONObject options, UniJSCallback callback) {
    if (!isAuth) {
      callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
      return;
    }
    // With the callback cleared, the old listener's null check drops any later notification.
    if (mVolumeEvaluationListenCallback != null) { mVolumeEvaluationListenCallback = null; }
    mLivePlayer.setAudioVolumeEvaluationListener(null);
    mVolumeEvaluationListener = null;
    callbackSucc(callback);
  }

  /**
   * 开启音量变化回调
   * @param options
   * @param callback
   */
  @UniJSMethod(uiThread = false)
  public void enableVolumeEvaluation(JSONObject options, UniJSCallback callback) {
    if (!isAuth) {
      callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
      return;
    }
    if(!options.containsKey("interval")) {
      callbackParam(callback, "interval参数为必填");
      return;
    }
    int interval = options.getIntValue("interval");
    // The interval is passed to the SDK unchanged.
    mLivePlayer.enableAudioVolumeEvaluation(interval);
    callbackSucc(callback);
  }

  /**
   * 语音音频通道
   * @param options
   * @param callback
   */
  @UniJSMethod(uiThread = true)
  public void setAudioRoute(JSONObject options, UniJSCallback callback) {
    if(!options.containsKey("mode")) {
      callbackParam(callback, "mode参数为必填");
      return;
    }
    int mode = options.getIntValue("mode");
    // The JS mode is translated by the data model before it reaches the SDK.
    int temp = dataModel.hyAudioRoute(mode);
    mLivePlayer.setAudioRoute(temp);
    callbackSucc(callback);
  }

  /**
   * 监听录制
   * @param options
   * @param callback
   */
  UniJSCallback mRecordListenCallback;
  /**
   * Forwards three kinds of events: onRecordEvent with the raw event code, onRecordProgress with
   * the progress value, and onComplete with the result converted by the data model. That
   * conversion uses dataModel, so destroy must not run before a recording finishes.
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
      public void onRecordEvent(int event, Bundle bundle) {
        if (mRecordListenCallback == null) { return; }
        JSONObject result = new JSONObject();
        result.put("eventType", "onRecordEvent");
        result.put("evt", event);
        mRecordListenCallback.invokeAndKeepAlive(result);
      }
      @Override
      public void onRecordProgress(long l) {
        if (mRecordListenCallback == null) { return; }
        JSONObject result = new JSONObject();
        result.put("eventType", "onRecordProgress");
        result.put("progress", l);
        mRecordListenCallback.invokeAndKeepAlive(result);
      }
      @Override
      public void onRecordComplete(TXRecordCommon.TXRecordResult result) {
        if (mRecordListenCallback == null) { return; }
        JSONObject item = new JSONObject();
        JSONObject realResult = dataModel.jsRecordResult(result);
        item.put("eventType", "onComplete");
        item.put("result", realResult);
        mRecordListenCallback.invokeAndKeepAlive(item);
      }
    };
    mLivePlayer.setVideoRecordListener(mRecordListener);
    JSONObject result = new JSONObject();
    result.put("status", true);
    mRecordListenCallback.invokeAndKeepAlive(result);
  }

  /**
   * 移除录制监听
   * @param options
   * @param callback
   */
  @UniJSMethod(uiThread = false)
  public void removeRecordListener(JSONObject options, UniJSCallback callback) {
    if (!isAuth) {
      callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
      return;
    }
    if (mRecordListenCallback != null) { mRecordListenCallback = null; }
    mLivePlayer.setVideoRecordListener(null);
    mRecordListener = null;
    callbackSucc(callback);
  }

  /**
   * 开始录制
   * @param options
   * @param callback
   */
  @UniJSMethod(uiThread = false)
  public void startRecord(JSONObject options, UniJSCallback callback) {
    if (!isAuth) {
      callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
      return;
    }
    if(!options.containsKey("type")) {
      callbackParam(callback, "type参数为必填");
      return;
    }
    // The record type is always computed from the constant 1; the type option is only checked for
    // presence.
    int temp = dataModel.hyRecordType(1);
    int result = mLivePlayer.startRecord(temp);
    if (result == 0) {
      callbackSucc(callback);
    } else {
      callbackFail(callback, result, "停止录制失败");
    }
  }

  /**
   * 停止录制
   * @param options
   * @param callback
   */
  @UniJSMethod(uiThread = false)
  public void stopRecord(JSONObject options, UniJSCallback callback) {
    if (!isAuth) {
      callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
      return;
    }
    // A non-zero SDK return is passed to JS as the failure code.
    int result = mLivePlayer.stopRecord();
    if (result == 0) {
      callbackSucc(callback);
    } else {
      callbackFail(callback, result, "停止录制失败");
    }
  }

  /**
   * 显示悬浮窗
   * @param options
   * @param callback
   */
  @UniJSMethod(uiThread = true)
  public void showFloatingWindow(JSONObject options, UniJSCallback callback) {
    // Needs isAuth and the video view from startPlay. The existing view moves from its parent into
    // a freshly inflated floating layout. The window is placed from the top-left at the rect
    // converted to pixels and is draggable. A tap on its container fires onFloatingTap to JS with
    // an empty parameter map.
    if (!isAuth) {
      callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
      return;
    }
    if(!options.containsKey("rect")) {
      callbackParam(callback, "rect参数为必填");
      return;
    }
    JSONObject rect = options.getJSONObject("rect");
    int x = dipToPix(rect.getIntValue("x"));
    int y = dipToPix(rect.getIntValue("y"));
    int w = dipToPix(rect.getIntValue("w"));
    int h = dipToPix(rect.getIntValue("h"));
    mLivePlayerFloatingWindowLayout = View.inflate(getContext(), R.layout.live_player_floating_window, null);
    mLivePlayerFloatingWindowContainer = mLivePlayerFloatingWindowLayout.findViewById(R.id.container);

    // Detaching first is required: Android throws IllegalStateException when a view that still has
    // a parent is added to another one.
    if (mLivePlayerView.getParent() instanceof ViewGroup) { ((ViewGroup) mLivePlayerView.getParent()).removeView(mLivePlayerView); }
    mLivePlayerFloatingWindowContainer.addView(mLivePlayerView);

    EasyWindow.with((Activity)getContext())
        // 设置窗口视图
        .setContentView(mLivePlayerFloatingWindowLayout)
        // 设置宽高
        .setWidth(w)
        .setHeight(h)
        // 内容对其方向
        .setGravity(Gravity.LEFT | Gravity.TOP)
        // 设置窗口位置
        .setXOffset(x)
        .setYOffset(y)
        // 设置点击事件
        .setOnClickListener(R.id.container, new EasyWindow.OnClickListener<View>() {
          @Override
          public void onClick(EasyWindow<?> easyWindow, View view) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            fireEvent("onFloatingTap", params);
          }
        })
        // 是否可以拖动
        .setDraggable()
        // 显示
        .show();
    callbackSucc(callback);
  }

  /**
   * 隐藏悬浮框
   * @param options
   * @param callback
   */
  @UniJSMethod(uiThread = true)
  public void hideFloatingWindow(JSONObject options, UniJSCallback callback) {
    if (!isAuth) {
      callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
      return;
    }
    // Just reports success when there is no view or it is not in the floating container, so
    // calling this twice or before showFloatingWindow is harmless.
    if (mLivePlayerView == null || mLivePlayerView.getParent() != mLivePlayerFloatingWindowContainer) {
      callbackSucc(callback);
      return;
    }
    mLivePlayerFloatingWindowContainer.removeView(mLivePlayerView);
    // The view is put back into mContainer before the floating windows are cancelled, so it is
    // never left without a parent.
    mContainer.addView(mLivePlayerView);
    EasyWindow.cancelAll();
    callbackSucc(callback);
  }

  /**
   * 设置屏幕常亮
   * @param options
   * @param callback
   */
  @UniJSMethod(uiThread = true)
  public void turnOnScreen(JSONObject options, UniJSCallback callback) {
    if (!isAuth) {
      callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
      return;
    }
    ((Activity)getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    callbackSucc(callback);
  }

  /**
   * 取消屏幕常亮
   * @param options
   * @param callback
   */
  @UniJSMethod(uiThread = true)
  public void turnOffScreen(JSONObject options, UniJSCallback callback) {
    if (!isAuth) {
      callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
      return;
    }
    ((Activity)getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    callbackSucc(callback);
  }

  /**
   *获取屏幕亮度
   * @param options
   * @param callback
   */
  @UniJSMethod(uiThread = false)
  public void getBrightness(JSONObject options, UniJSCallback callback) {
    if (!isAuth) {
      callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
      return;
    }
    Context context = getContext();
    ContentResolver resolver = context.getContentResolver();
    float brightnessValue = 0;
    try {
      // Reads the system brightness setting (0–255) and divides by 255, e.g. 128 gives about
      // 0.502; a missing setting answers code 911 with the exception text.
      int brightness = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS);
      brightnessValue = (float)brightness / 255;
      if (brightnessValue == -1) {
        brightnessValue = (float)1;
      }
    } catch (Settings.SettingNotFoundException e) {
        callbackFail(callback, e.getLocalizedMessage());
        return;
    }
    JSONObject result = new JSONObject();
    result.put("status", true);
    result.put("value", brightnessValue);
    callback.invoke(result);
  }

  /**
   * 设置屏幕亮度
   * @param options
   * @param callback
   */
  @UniJSMethod(uiThread = true)
  public void setBrightness(JSONObject options, UniJSCallback callback) {
    if (!isAuth) {
      callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
      return;
    }
    if(!options.containsKey("value")) {
      callbackParam(callback, "value参数为必填");
      return;
    }
    // Changes only this activity window's brightness, not the system setting. The value is clamped
    // into 0.01..1: 1.5 becomes 1, and 0 or any negative value becomes 0.01.
    float value = options.getFloatValue("value");
    Activity activity = (Activity)getContext();
    Window window = activity.getWindow();
    WindowManager.LayoutParams lp = window.getAttributes();
    lp.screenBrightness = value * 1.0f;
    if (lp.screenBrightness > 1) {
      lp.screenBrightness = 1;
    }
    if (lp.screenBrightness <= 0.01f) {
      lp.screenBrightness = 0.01f;
    }
    window.setAttributes(lp);
    callbackSucc(callback);
  }

  // --------------------------------- 工具方法 -----------------------------------
  private void setLicenceUrl(String url, String key) {
    // Registers the licence on the SDK's shared TXLiveBase instance, so it applies to the whole
    // process.
    TXLiveBase.getInstance().setLicence(getContext(), url, key);
  }

  /**
   * On Android 6.0 and later, collects ungranted write-storage and phone-state permissions and
   * requests them with request code 100, returning false. The request is asynchronous, so true
   * only means nothing was missing or the device is older.
   */
  private boolean checkPermission() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      List<String> premissionList = new ArrayList<>();
      //sd卡写入
      if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
        premissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
      }
      //手机信息
      if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
        premissionList.add(Manifest.permission.READ_PHONE_STATE);
      }
      //判断是否存在未授权
      if (premissionList.size() != 0) {
        //直接申请权限
        ActivityCompat.requestPermissions((Activity) getContext(), premissionList.toArray(new String[0]), 100);
        return false;
      }
    }
    return true;
  }

  /**
   * Scales by densityDpi/160 and truncates: at 420 dpi the scale is 2.625, so 33 dip gives 86.625,
   * cast to 86 px. Negative dip values stay negative.
   */
  public int dipToPix(int dip) {
    DisplayMetrics metrics = new DisplayMetrics();
    ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
    float scale = (float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    return (int) (dip * scale);
  }

  /**
   * Parameter errors carry only code and msg, no status field; the two-argument form below always
   * uses code 110.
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
   * All callers in this class use the short form, so the payload is always {status:true}.
   */
  private void callbackSucc(UniJSCallback callback, boolean status) {
    JSONObject data = new JSONObject();
    data.put("status", status);
    callback.invoke(data);
  }

  private void callbackSucc(UniJSCallback callback) {
    callbackSucc(callback, true);
  }

  /**
   * Failure payload with code and msg; the short form uses 911, while other callers pass the SDK's
   * return code.
   */
  private void callbackFail(UniJSCallback callback, int code, String msg) {
    JSONObject result = new JSONObject();
    result.put("code", code);
    result.put("msg", msg);
    callback.invoke(result);
  }

  private void callbackFail(UniJSCallback callback,String msg) {
    callbackFail(callback, 911, msg);
  }

}
