/*
 * Exposes the player SDK's video preload manager to uni-app JavaScript as a module. init must run
 * first: it sets the isAuth gate, running a server check only when isServerAuth is true, and gets
 * the data model and preload manager. Every other method replies with an error while isAuth is
 * false. startPreload and startPreloadWithModel start tasks whose completion and error events go
 * to the single kept-alive callback stored by setPreloadManagerListener. Replies are JSON:
 * {status, taskId} on success and {code, msg} on failure, with code 110 for parameter problems and
 * 911 for the synchronous auth failure.
 */
package com.garviren.tencentavsmart;

import com.alibaba.fastjson.JSONObject;
import com.tencent.rtmp.TXPlayInfoParams;
import com.tencent.rtmp.downloader.ITXVodFilePreloadListener;
import com.tencent.rtmp.downloader.ITXVodPreloadListener;
import com.tencent.rtmp.downloader.TXVodPreloadManager;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class RYPreloadManager extends UniModule{
    /**
     * Shared singleton used only to map mediaType values; set by init and cleared by destroy.
     */
    private RYPreloadManagerDataModel dataModel;
    // 构造函数
    public RYPreloadManager() {
    }

    /**
     * Obtained in init and set to null by destroy, so init must run again before any start or stop
     * call.
     */
    private TXVodPreloadManager mPreloadManager;
    /**
     * Kept-alive JS callback for preload events. It is read each time an event fires, so clearing
     * it drops events even for tasks already running.
     */
    private UniJSCallback mPreloadManagerListenCallback;
    /**
     * Gates every method except init. It stays false unless a server-auth init passes the check,
     * and each init call reassigns it.
     */
    private boolean isAuth;

    /**
     * A missing isServerAuth counts as false, which leaves isAuth false; the module is still set
     * up and success is reported, but later calls are rejected.
     */
    @UniJSMethod(uiThread = false)
    public void init(com.alibaba.fastjson.JSONObject options, UniJSCallback callback) {
        boolean isServerAuth = false;
        if (options.containsKey("isServerAuth")) {
            isServerAuth = options.getBooleanValue("isServerAuth");
        }

        if (isServerAuth) {
            // appId is required only in server-auth mode. The check returns before any field
            // changes, so a failed init leaves the earlier state as it was.
            if (!options.containsKey("appId")) {
                callbackParam(callback, "启用isServerAuth设置时appId参数为必填");
                return;
            }
            String appId = options.getString("appId");
            String packageName = mWXSDKInstance.getContext().getPackageName();

            // 构造授权参数
            com.alibaba.fastjson.JSONObject data = new com.alibaba.fastjson.JSONObject();
            // The request body carries the appId, the app's own package name and a fixed module
            // tag; the boolean result of checkAuth becomes isAuth.
            data.put("appId", appId);
            data.put("packageName", packageName);
            data.put("module", "avsmart");

            // 执行权限验证
            isAuth = RYAVSmartUtils.getInstance().checkAuth("/app/avsmart/auth",data);
        } else {
            isAuth = false;
        }
        // dataModel is the shared singleton; the preload manager comes from the SDK's getInstance
        // for this module's context.
        dataModel = RYPreloadManagerDataModel.getInstance();
        mPreloadManager = TXVodPreloadManager.getInstance(mUniSDKInstance.getContext());
        // Success is reported even when isAuth ended false, so callers must not read this reply as
        // authorization.
        callbackSucc(callback);
    }

    /**
     * Stores the callback and at once sends {status: true} on it with keep-alive, so the same JS
     * function later gets every onComplete and onError event. A second call replaces the first
     * callback.
     */
    @UniJSMethod(uiThread = false)
    public void setPreloadManagerListener(com.alibaba.fastjson.JSONObject options, UniJSCallback callback){
        if (!isAuth) {
            callbackParam(callback, "内测功能, 联系微信号(demo_account01)创建sdkToken应用并审核, 获取免费测试");
            return;
        }
        mPreloadManagerListenCallback = callback;
        com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
        json.put("status", true);
        mPreloadManagerListenCallback.invokeAndKeepAlive(json);
    }

    /**
     * Only forgets the stored callback. Running preload tasks go on, but each listener's null
     * check drops their later events.
     */
    @UniJSMethod(uiThread = false)
    public void removePreloadManagerListener(com.alibaba.fastjson.JSONObject options, UniJSCallback callback){
        if (!isAuth) {
            callbackParam(callback, "内测功能, 联系微信号(demo_account01)创建sdkToken应用并审核, 获取免费测试");
            return;
        }
        if(mPreloadManagerListenCallback != null){
            mPreloadManagerListenCallback = null;
        }
        callbackSucc(callback);
    }

    /**
     * Drops the references to the data model and preload manager only. Running tasks are not
     * stopped, the event callback stays set, and isAuth keeps its value.
     */
    @UniJSMethod(uiThread = false)
    public void destroy(com.alibaba.fastjson.JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "内测功能, 联系微信号(demo_account01)创建sdkToken应用并审核, 获取免费测试");
            return;
        }
        dataModel = null;
        mPreloadManager = null;
        callbackSucc(callback);
    }

    /**
     * Starts a preload for a plain URL, reading preloadSize as an int; preferredResolution is -1
     * when absent. The manager's task id is returned right away in {status: true, taskId}, before
     * the preload finishes.
     */
    @UniJSMethod(uiThread = false)
    public void startPreload(com.alibaba.fastjson.JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "内测功能, 联系微信号(demo_account01)创建sdkToken应用并审核, 获取免费测试");
            return;
        }
        if (!options.containsKey("url") || !options.containsKey("preloadSize")) {
            callbackParam(callback, "url和preloadSize参数为必填");
            return;
        }


        String url = options.getString("url");
        int preloadSize = options.getIntValue("preloadSize");
        long preferredResolution = options.containsKey("preferredResolution") ? options.getLongValue("preferredResolution") : -1;

        // Each task gets its own listener, which forwards events to whatever callback is stored at
        // the moment the event fires.
        int taskId = mPreloadManager.startPreload(url, preloadSize, preferredResolution, new ITXVodPreloadListener(){
            @Override
            public void onComplete(int taskId, String url) {
                // Events that arrive while no listener callback is registered are dropped, not
                // queued.
                if (mPreloadManagerListenCallback == null) {
                    return;
                }
                com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
                json.put("eventType", "onComplete");
                json.put("taskId", taskId);
                json.put("url", url);
                mPreloadManagerListenCallback.invokeAndKeepAlive(json);
            }

            @Override
            public void onError(int taskId, String url, int code, String msg) {
                if (mPreloadManagerListenCallback == null) {
                    return;
                }
                com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
                json.put("eventType", "onError");
                json.put("taskId", taskId);
                json.put("url", url);
                // Error details are nested, e.g. {eventType: "onError", taskId: 3, url, error:
                // {code, msg}}.
                com.alibaba.fastjson.JSONObject error = new com.alibaba.fastjson.JSONObject();
                error.put("code", code);
                error.put("msg", msg);
                json.put("error", error);
                mPreloadManagerListenCallback.invokeAndKeepAlive(json);
            }
        });

        com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
        json.put("status", true);
        json.put("taskId", taskId);
        callback.invoke(json);
    }

    /**
     * Synchronous variant that returns its JSON instead of using a callback and builds play info
     * from authParams. An auth failure here returns code 911, while missing parameters give 110.
     */
    @UniJSMethod(uiThread = false)
    public com.alibaba.fastjson.JSONObject startPreloadWithModel(com.alibaba.fastjson.JSONObject options) {
        if (!isAuth) {
            return callbackFailSync("内测功能, 联系微信号(demo_account01)创建sdkToken应用并审核, 获取免费测试");
        }
        if (!options.containsKey("authParams") || !options.containsKey("preloadSize")) {
            return callbackParamSync("authParams和preloadSize参数为必填");
        }


        com.alibaba.fastjson.JSONObject authParams = options.getJSONObject("authParams");

        TXPlayInfoParams txPlayInfoParams = null;
        // appId is 0 when absent and is used only by the fileId form.
        int appId = authParams.getIntValue("appId");
        // url and fileId are each optional, but at least one is required. When both are present,
        // the fileId block runs second and its params replace the url-based ones.
        if (authParams.containsKey("url")) {
            String url = authParams.getString("url");
            txPlayInfoParams = new TXPlayInfoParams(url);
        }
        if (authParams.containsKey("fileId")) {
            String fileId = authParams.getString("fileId");
            // sign is passed as read, so a missing sign becomes null.
            txPlayInfoParams = new TXPlayInfoParams(appId, fileId, authParams.getString("sign"));
        }
        if (txPlayInfoParams == null) {
            return callbackParamSync("authParams的url或fileId参数为必填");
        }

        // A missing mediaType means 0. Values outside 0..4 map to -1 before setMediaType, e.g. 7
        // becomes -1.
        int mediaType = authParams.containsKey("mediaType") ? authParams.getIntValue("mediaType") : 0;
        txPlayInfoParams.setMediaType(dataModel.hyMediaType(mediaType));

        // Unlike startPreload, preloadSize is read as a float here, so a fractional size such as
        // 1.5 is kept.
        float preloadSize = options.getFloatValue("preloadSize");
        long preferredResolution = options.containsKey("preferredResolution") ? options.getLongValue("preferredResolution") : -1;

        // Events use the same JSON shape as startPreload's, so one JS handler can serve both kinds
        // of task.
        int taskId = mPreloadManager.startPreload(txPlayInfoParams, preloadSize, preferredResolution, new ITXVodFilePreloadListener(){
            @Override
            public void onComplete(int taskId, String url) {
                if (mPreloadManagerListenCallback == null) {
                    return;
                }
                com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
                json.put("eventType", "onComplete");
                json.put("taskId", taskId);
                json.put("url", url);
                mPreloadManagerListenCallback.invokeAndKeepAlive(json);
            }

            @Override
            public void onError(int taskId, String url, int code, String msg) {
                if (mPreloadManagerListenCallback == null) {
                    return;
                }
                com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
                json.put("eventType", "onError");
                json.put("taskId", taskId);
                json.put("url", url);
                com.alibaba.fastjson.JSONObject error = new com.alibaba.fastjson.JSONObject();
                error.put("code", code);
                error.put("msg", msg);
                json.put("error", error);
                mPreloadManagerListenCallback.invokeAndKeepAlive(json);
            }
        });

        com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
        json.put("status", true);
        json.put("taskId", taskId);
        return json;
    }

    /**
     * Stops a task by the id a start call returned. taskId must be present, and success is
     * reported without checking that the id belongs to a running task.
     */
    @UniJSMethod(uiThread = false)
    public void stopPreload(com.alibaba.fastjson.JSONObject options, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "内测功能, 联系微信号(demo_account01)创建sdkToken应用并审核, 获取免费测试");
            return;
        }
        if (!options.containsKey("taskId")) {
            callbackParam(callback, "taskId参数为必填");
            return;
        }


        int taskId = options.getIntValue("taskId");
        mPreloadManager.stopPreload(taskId);
        callbackSucc(callback);
    }

    // 参数错误回调信息
    private void callbackParam(UniJSCallback callback, int code, String message) {
        com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
        json.put("code", code);
        json.put("msg", message);
        callback.invoke(json);
    }

    /**
     * Same {code, msg} shape as callbackParam, but returned directly for synchronous methods.
     */
    private com.alibaba.fastjson.JSONObject callbackParamSync(int code, String message) {
        com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
        json.put("code", code);
        json.put("msg", message);
        return json;
    }

    // 参数错误回调信息
    private void callbackParam(UniJSCallback callback, String message) {
        // Parameter errors from the callback methods, including the auth rejection there, always
        // use code 110.
        callbackParam(callback, 110, message);
    }

    private com.alibaba.fastjson.JSONObject callbackParamSync(String message) {
        return callbackParamSync(110, message);
    }

    // 成功的回调信息
    private void callbackSucc(UniJSCallback callback, boolean status, boolean keepAlive) {
        com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
        json.put("status", status);
        // keepAlive leaves the JS callback usable for later invocations; the shorter callbackSucc
        // overloads always pass false.
        if (keepAlive) {
            callback.invokeAndKeepAlive(json);
        } else {
            callback.invoke(json);
        }
    }
    
    private JSONObject callbackSuccSync(Boolean success) {
        JSONObject json = new JSONObject();
        json.put("status", success);
        return json;
    }

    private void callbackSucc(UniJSCallback callback, boolean status) {
        callbackSucc(callback, status, false);
    }

    private void callbackSucc(UniJSCallback callback) {
        callbackSucc(callback, true, false);
    }

    /**
     * Returns {status: true}.
     */
    private JSONObject callbackSuccSync() {
        return callbackSuccSync(true);
    }

    // 失败的回调信息
    private void callbackFail(UniJSCallback callback, int code, String message) {
        com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
        json.put("code", code);
        json.put("msg", message);
        callback.invoke(json);
    }

    private JSONObject callbackFailSync(int code, String message) {
        JSONObject json = new JSONObject();
        json.put("code", code);
        json.put("msg", message);
        return json;
    }

    private void callbackFail(UniJSCallback callback, String message) {
        // Failure helpers use code 911, which keeps them apart from the 110 parameter errors.
        callbackFail(callback, 911, message);
    }

    private JSONObject callbackFailSync(String message) {
        return callbackFailSync(911, message);
    }

}
