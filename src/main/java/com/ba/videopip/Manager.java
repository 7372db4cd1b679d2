/*
 * Exposes picture-in-picture video playback to uni-app JavaScript. startPip stores the URL,
 * position, live flag, custom text, size and go-home flag in shared preferences, then opens
 * PipActivity, while restart, closePip and isStart act on the running PipActivity instance. Each
 * JS method answers through a callback object with ok, msg and optional data. startPip also keeps
 * the SDK instance, context and callback in static fields, which the static onResult(int) later
 * uses to report actions both on that callback and as a baVideoPipEvent global event, so startPip
 * must run before any such report.
 */
package com.ba.videopip;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.ba.videopip.util.MySharedPreUtil;
import com.ba.videopip.util.PCU;
import com.ba.videopip.util.VideoUtils;

import io.dcloud.feature.uniapp.AbsSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.HashMap;
import java.util.Map;

public class Manager extends UniModule {

    public static final int RESULT_CODE_CLOSE = 1;//直接关闭画中画界面
    public static final int RESULT_CODE_BACK = 2;//点击返回回到主界面
    public static final int RESULT_CODE_COMPLETE = 3;//视频自然播放完毕
    /**
     * Set by each startPip that gets past startActivity; later action reports go to this callback,
     * and while it is null onResult skips the callback step.
     */
    public static UniJSCallback callbackPip = null;

    /**
     * Captured only in startPip and read by the static onResult paths; until then they are null,
     * so onResult(int) fails inside its try and only logs.
     */
    private static AbsSDKInstance mUniSDKInstanceS;
    private static Context contextS;
    /**
     * Shared by startPip, restart and onResult; a call whose options lack custom keeps the
     * previous value instead of resetting it to empty.
     */
    private static String customS = "";

    /**
     * 启动画中画
     *
     * @param options
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void startPip(JSONObject options, UniJSCallback callback) {
        try {
            // Static copies let the static result methods, called without a module instance, reach
            // the SDK and context.
            mUniSDKInstanceS = mUniSDKInstance;
            contextS = mUniSDKInstance.getContext();
            int currentTime = 0;
            String urlS = "";
            boolean isLive = false;
            boolean isAppGoHome = false;
            // Defaults used when options omit width or height; they are stored as given, with no
            // range check.
            int width = 600;
            int height = 300;
            if (options != null) {
                if (options.containsKey("url")) {
                    urlS = options.getString("url");
                }
                if (options.containsKey("currentTime")) {
                    currentTime = options.getIntValue("currentTime");
                }
                if (options.containsKey("isLive")) {
                    isLive = options.getBooleanValue("isLive");
                }
                if (options.containsKey("custom")) {
                    customS = options.getString("custom");
                }
                if (options.containsKey("isAppGoHome")) {
                    isAppGoHome = options.getBooleanValue("isAppGoHome");
                }
                if (options.containsKey("width")) {
                    width = options.getIntValue("width");
                }
                if (options.containsKey("height")) {
                    height = options.getIntValue("height");
                }
            }
            // The context is cast to Activity here; a non-activity context throws
            // ClassCastException and the catch reports startPip error.
            PCU.abc((Activity) contextS);
            //保存数据
            MySharedPreUtil.setVideoUrl(contextS, urlS);
            MySharedPreUtil.setVideoPosition(contextS, currentTime);
            MySharedPreUtil.setIsLive(contextS, isLive);
            MySharedPreUtil.setCustom(contextS, customS);
            MySharedPreUtil.setIsAppGoHome(contextS, isAppGoHome);
            MySharedPreUtil.setVideoWidth(contextS, width);
            MySharedPreUtil.setVideoHeight(contextS, height);
            //开启视频画中画界面
            contextS.startActivity(new Intent(contextS, PipActivity.class));
            //监听
            callbackPip = callback;
            // The caller gets an immediate success, and because callbacks are kept alive the same
            // callback can later receive the action reports sent through callbackPip.
            onResult(callback, true, "success");
        } catch (Exception e) {
            e.printStackTrace();
            // A failure anywhere above, including at startActivity, leaves callbackPip unchanged
            // from any earlier call.
            onResult(callback, false, "startPip error");
        }
    }

    /**
     * 重新启动
     *
     * @param options
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void restart(JSONObject options, UniJSCallback callback) {
        try {
            // restart uses the current module context and does not refresh the static context, SDK
            // instance or callback, so action reports keep going to the startPip caller.
            Context contextTmp = mUniSDKInstance.getContext();
            int currentTime = 0;
            String urlS = "";
            boolean isLive = false;
            if (options != null) {
                if (options.containsKey("url")) {
                    urlS = options.getString("url");
                }
                if (options.containsKey("currentTime")) {
                    currentTime = options.getIntValue("currentTime");
                }
                if (options.containsKey("isLive")) {
                    isLive = options.getBooleanValue("isLive");
                }
                if (options.containsKey("custom")) {
                    customS = options.getString("custom");
                }
            }
            PCU.abc((Activity) contextTmp);
            //保存数据
            MySharedPreUtil.setVideoUrl(contextTmp, urlS);
            MySharedPreUtil.setVideoPosition(contextTmp, currentTime);
            MySharedPreUtil.setIsLive(contextTmp, isLive);
            // Width, height and the go-home flag are not written, so the values saved by the last
            // startPip remain.
            MySharedPreUtil.setCustom(contextTmp, customS);
            // Requires a live PipActivity instance; if getInstance yields null the call throws and
            // the catch reports reStart error.
            PipActivity.getInstance().restart();
            onResult(callback, true, "success");
        } catch (Exception e) {
            e.printStackTrace();
            onResult(callback, false, "reStart error");
        }
    }

    /**
     * 获取视频宽高&时长
     *
     * @param options
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void getVideoInfo(JSONObject options, UniJSCallback callback) {
        try {
            Context contextTmp = mUniSDKInstance.getContext();
            String urlS = "";
            // Without a url key nothing is measured and failure is reported at once.
            if (options != null && options.containsKey("url")) {
                urlS = options.getString("url");
                // The result arrives later through this listener, so success is sent only when
                // VideoUtils reports the values, not when this method returns.
                VideoUtils videoUtils = new VideoUtils(new VideoUtils.VideoInformations() {
                    @Override
                    public void dealWithVideoInformation(float width, float height, float times) {
                        ((Activity) contextTmp).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Posting to the UI thread keeps the reply on the activity's main
                                // thread whichever thread the listener runs on; width, height and
                                // time are sent as floats, e.g. 1280.0 and 720.0.
                                JSONObject objectTmp = new JSONObject();
                                objectTmp.put("width", width);
                                objectTmp.put("height", height);
                                objectTmp.put("time", times);
                                onResult(callback, true, "success", objectTmp);
                            }
                        });
                    }
                });
                PCU.abc((Activity) contextTmp);
                videoUtils.getVideoWidthAndHeightAndVideoTimes(urlS);
            } else {
                onResult(callback, false, "url is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
            onResult(callback, false, "getVideoInfo error");
        }
    }

    /**
     * 开启app
     *
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void startApp(UniJSCallback callback) {
        try {
            final Context contextTmp = mUniSDKInstance.getContext();
            final Intent intent = new Intent(Intent.ACTION_MAIN);
            // Launches the app's entry activity by class name in a new task, tagged with a
            // BaVideoPip extra.
            intent.setClassName(contextTmp.getPackageName(), "io.dcloud.PandoraEntry");
            intent.putExtra("BaVideoPip", "BaVideoPip");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PCU.abc((Activity) contextTmp);
            contextTmp.startActivity(intent);
            onResult(callback, true, "success");
        } catch (Exception e) {
            e.printStackTrace();
            onResult(callback, false, "startApp error");
        }
    }

    /**
     * 获取是否支持画中画
     *
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void isSupportPip(UniJSCallback callback) {
        try {
            Context contextTmp = mUniSDKInstance.getContext();
            PCU.abc((Activity) contextTmp);
            // Both conditions must hold: a device advertising the feature on an SDK below 24 still
            // reports false.
            boolean isSupport = contextTmp.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE) && Build.VERSION.SDK_INT >= 24;
            //成功传给js
            JSONObject object = new JSONObject();
            object.put("isSupportPip", isSupport);
            onResult(callback, true, "success", object);
        } catch (Exception e) {
            e.printStackTrace();
            onResult(callback, false, "isSupportPip error");
        }
    }

    /**
     * 获取是否开启画中画
     *
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void isOpenEnable(UniJSCallback callback) {
        try {
            Context contextTmp = mUniSDKInstance.getContext();
            AppOpsManager appOpsManager = (AppOpsManager) contextTmp.getSystemService(Context.APP_OPS_SERVICE);
            PCU.abc((Activity) contextTmp);
            // Checks the app's own uid and package; any mode other than MODE_ALLOWED, such as
            // ignored or default, yields isOpenEnable false with ok still true.
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
                    contextTmp.getApplicationInfo().uid,
                    contextTmp.getPackageName());
            if (mode == AppOpsManager.MODE_ALLOWED) {
                //成功传给js
                JSONObject object = new JSONObject();
                object.put("isOpenEnable", true);
                onResult(callback, true, "success", object);
            } else {
                //成功传给js
                JSONObject object = new JSONObject();
                object.put("isOpenEnable", false);
                onResult(callback, true, "success", object);
            }
        } catch (Exception e) {
            e.printStackTrace();
            onResult(callback, false, "isOpenEnable error");
        }
    }

    /**
     * 获取画中画是否开启
     *
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void isStart(UniJSCallback callback) {
        // Unlike the other methods this always answers ok true; any exception while finding the
        // activity is folded into isStart false.
        boolean isStart = false;
        try {
            Context contextTmp = mUniSDKInstance.getContext();
            PCU.abc((Activity) contextTmp);
            Activity instance = PipActivity.getInstance();
            // An instance that has already been asked to finish counts as not started.
            isStart = !instance.isFinishing();
        } catch (Exception e) {
            e.printStackTrace();
            isStart = false;
        }
        JSONObject object = new JSONObject();
        object.put("isStart", isStart);
        onResult(callback, true, "success", object);
    }

    /**
     * 关闭画中画
     *
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void closePip(UniJSCallback callback) {
        try {
            Context contextTmp = mUniSDKInstance.getContext();
            PCU.abc((Activity) contextTmp);
            Activity instance = PipActivity.getInstance();
            // finish only requests closing, so an isStart right after this reads false even before
            // the activity is destroyed.
            instance.finish();
            onResult(callback, true, "success");
        } catch (Exception e) {
            e.printStackTrace();
            onResult(callback, false, "closePip error");
        }
    }

    /*************************************后台调用地方**********************************/
    public static void onResult(int action) {
        // Passes no payload, so the back intent and the global event both carry currentTime 0.
        onResult(action, null);
    }

    /**
     * Reports an action code in a fixed order: for RESULT_CODE_BACK only it reopens the entry
     * activity, then it answers callbackPip, then it fires the baVideoPipEvent global event. The
     * payload object is reused and gets action, custom and url added to it.
     */
    public static void onResult(int action, JSONObject object) {
        try {
            //设置页面信息
            String url = MySharedPreUtil.getVideoUrl(contextS);
            if (action == RESULT_CODE_BACK) {
                final Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName(contextS.getPackageName(), "io.dcloud.PandoraEntry");
                // setFlags leaves only SINGLE_TOP; the extras carry action, custom text, stored
                // url and position, e.g. a payload with currentTime 42 sends 42 and a null payload
                // sends 0.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("baVideoPip", "baVideoPip");
                intent.putExtra("action", action);
                intent.putExtra("custom", customS);
                intent.putExtra("currentTime", object == null ? 0 : object.getIntValue("currentTime"));
                intent.putExtra("url", url);
                contextS.startActivity(intent);
            }
            //成功传给js
            if (object == null) {
                // A fresh object so a null payload still produces the action, custom and url
                // fields.
                object = new JSONObject();
            }
            object.put("action", action);
            object.put("custom", customS);
            object.put("url", url);
            // msg carries the code, e.g. action 3 gives action:3; nothing is sent if startPip
            // never stored a callback.
            onResult(callbackPip, true, "action:" + action, object);
            //使用dcloud封装的事件发送方法
            try {
                // Nested try so a failure firing the global event does not undo the callback
                // already sent; currentTime reads 0 when the payload had none.
                Map<String, Object> eventData = new HashMap<>();
                eventData.put("action", action);
                eventData.put("custom", customS);
                eventData.put("currentTime", object.getIntValue("currentTime"));
                eventData.put("url", url);
                mUniSDKInstanceS.fireGlobalEventCallback("baVideoPipEvent", eventData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void onResult(UniJSCallback callback, boolean isOk, String msg) {
        onResult(callback, isOk, msg, null);
    }

    /**
     * Every JS reply has this shape: ok and msg always, data only when an object is given;
     * invokeAndKeepAlive leaves the callback usable for further replies, and a null callback is
     * silently skipped.
     */
    private static void onResult(UniJSCallback callback, boolean isOk, String msg, JSONObject object) {
        if (callback != null) {
            JSONObject objectTmp = new JSONObject();
            objectTmp.put("ok", isOk);
            objectTmp.put("msg", msg);
            if (object != null) {
                objectTmp.put("data", object);
            }
            callback.invokeAndKeepAlive(objectTmp);
        }
    }
}
