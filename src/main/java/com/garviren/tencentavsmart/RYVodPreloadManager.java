/*
 * Exposes Tencent VOD preloading to uni-app JavaScript: init applies the licence, runs an optional
 * server auth check, sets up the cache and obtains the SDK preload manager. Methods other than
 * init refuse with a fixed message unless that check set isAuth. Preload tasks send their
 * completion and error events to one kept-alive listener callback shared by every task. Replies
 * are JSON: {status} on success, or {code, msg} with 110 for bad parameters and 911 for refusals.
 */
package com.garviren.tencentavsmart;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONObject;
import com.tencent.rtmp.TXLiveBase;
import com.tencent.rtmp.TXPlayInfoParams;
import com.tencent.rtmp.TXPlayerGlobalSetting;
import com.tencent.rtmp.downloader.ITXVodFilePreloadListener;
import com.tencent.rtmp.downloader.ITXVodPreloadListener;
import com.tencent.rtmp.downloader.TXVodPreloadManager;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
*#### 提前加载/下载点播视频模块
*/
public class RYVodPreloadManager extends UniModule  {

    private RYVodPreloadManagerDataModel dataModel;
    private TXVodPreloadManager mPreloadManager;
    private String docPath;
    /**
     * The single event sink for every running task. Listener methods set or clear it, and the task
     * listeners read it when an event fires.
     */
    private UniJSCallback mPreloadManagerListenCallback;
    /**
     * Written only by init and read by every other JS method. It stays false unless isServerAuth
     * is true and the check passes.
     */
    private boolean isAuth;

    /**
    *#### 初始化模块
    *
    * - isCheckPermission: 是否检测权限, 如果不存在该key, 则会自动调用权限请求
    * - isServerAuth: 是否启用后台服务器验证授权, 默认false, false时授权功能不可用
    * - appId: 当isServerAuth: true时, appId为必填项
    * - licence: 腾讯licence证书信息
    *     - url: 证书地址
    *     - key: 密码
    * - docPath: 写文件路径, 必须为plus.io.convertLocalFileSystemURL('_doc')的系统路径
    * - cacheFolderPath: 设置SDK的本地缓存目录, 路径为docPath+cacheFolderPath
    * - maxCacheSizeMB: 设置SDK的最大可用缓存空间,单位是MB
    *
    * @uniJSMethod
    */
    @UniJSMethod(uiThread = false)
    public void init(JSONObject params, UniJSCallback callback) {

        // 申请权限
		if (params.containsKey("isCheckPermission")) {
			// If the key is present but false, permissions are skipped. If the key is absent,
			// permissions are requested.
			if (params.getBooleanValue("isCheckPermission")) {
				checkPermissions();
			}
		} else {
			checkPermissions();
		}

		// 设置licence
		if (params.containsKey("licence")) {
			JSONObject licence = params.getJSONObject("licence");
			if (licence.containsKey("url") && licence.containsKey("key")) {
				// The licence is applied before any auth or path step, so an early return below
				// still leaves it set.
				setLicenceUrl(licence.getString("url"), licence.getString("key"));

				// When isServerAuth is missing or false, isAuth becomes false, and every gated
				// method then answers with the refusal message.
				boolean isServerAuth = (params.containsKey("isServerAuth")) ? params.getBooleanValue("isServerAuth") : false;
				if (isServerAuth) {
					if (!params.containsKey("appId")) {
						this.callbackParam(callback, "启用isServerAuth设置时appId参数为必填");
						return;
					}
					String appId = params.getString("appId");
					String packageName = mWXSDKInstance.getContext().getPackageName();
					JSONObject postJson = new JSONObject();
					postJson.put("appId", appId);
					postJson.put("packageName", packageName);
					postJson.put("module", "avsmart");
					// Sends appId, this app's package name and the fixed module tag to the auth
					// endpoint. The boolean result becomes the gate for all later calls.
					isAuth = RYAVSmartUtils.getInstance().checkAuth("/app/avsmart/auth", postJson);
				} else {
					isAuth = false;
				}
			} else {
				this.callbackParam(callback, "licence的url和key参数为必填");
				return;
			}
		} else {
			// Each early return leaves dataModel and mPreloadManager unset, so init must succeed
			// before any preload call.
			this.callbackParam(callback, "licence参数为必填");
			return;
		}


		// 配置数据
        dataModel = RYVodPreloadManagerDataModel.getInstance();

		// 获取docPath
		if (params.containsKey("docPath")) {
			this.docPath = params.getString("docPath");
			// The data model creates this directory if it is missing.
			dataModel.setPath(this.docPath);
		} else {
			this.callbackParam(callback, "docPath为必填项, 必须为plus.io.convertLocalFileSystemURL('_doc')的系统路径");
			return;
		}

		// 构建预下载路径
		if (params.containsKey("cacheFolderPath")) {
			String cacheFolderPath = params.getString("cacheFolderPath");
			// Plain string joining with no separator added, e.g. "/x/doc" + "/cache" gives
			// "/x/doc/cache", but "/x/doc" + "cache" gives "/x/doccache".
			String path = docPath + cacheFolderPath;

			// 创建路径
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}
			// The folder is created first so the SDK gets a directory that exists. Without
			// cacheFolderPath the SDK keeps its own default.
			TXPlayerGlobalSetting.setCacheFolderPath(path);
		}

		// 设置缓存大小
		if (params.containsKey("maxCacheSizeMB")) {
			TXPlayerGlobalSetting.setMaxCacheSize(params.getIntValue("maxCacheSizeMB"));
		}

        // 构建下载manager
        mPreloadManager = TXVodPreloadManager.getInstance(mUniSDKInstance.getContext().getApplicationContext());

        // 返回正确数据
		this.callbackSucc(callback);

    }

    /**
    *#### 设置预加载监听
    *
    * @uniJSMethod
    */
    @UniJSMethod(uiThread = false)
    public void setPreloadManagerListener(JSONObject params, UniJSCallback callback) {

		if (!isAuth) {
			this.callbackParam(callback, "内测功能, 联系微信号(demo_contact01)创建sdkToken应用并审核, 获取免费测试");
			return;
		}

		// Replaces any earlier listener. Tasks started before this call still report to whichever
		// callback is current when they fire.
		mPreloadManagerListenCallback = callback;

		// 返回正确数据
		JSONObject res = new JSONObject();
		res.put("status", true);
		// The first message is {status: true} without an eventType, so JS can tell registration
		// apart from task events.
		mPreloadManagerListenCallback.invokeAndKeepAlive(res);

    }

    /**
    *#### 移除预加载监听
    *
    * @uniJSMethod
    */
    @UniJSMethod(uiThread = false)
    public void removePreloadManagerListener(JSONObject params, UniJSCallback callback) {

		if (!isAuth) {
			this.callbackParam(callback, "内测功能, 联系微信号(demo_contact01)创建sdkToken应用并审核, 获取免费测试");
			return;
		}

		if (mPreloadManagerListenCallback != null) {
			// Afterwards task events are dropped silently by the null checks in the task
			// listeners.
			mPreloadManagerListenCallback = null;
		}

		// 返回正确数据
        this.callbackSucc(callback);

    }

    /**
    *#### 销毁模块, 释放数据模型和下载manager
	*
	* @uniJSMethod
    */
	@UniJSMethod(uiThread = false)
	public void destroy(JSONObject params, UniJSCallback callback) {

		if (!isAuth) {
			this.callbackParam(callback, "内测功能, 联系微信号(demo_contact01)创建sdkToken应用并审核, 获取免费测试");
			return;
		}

		// Clears only this module's references. The preload and stop methods read mPreloadManager,
		// so init must run again before they are used.
		dataModel = null;
		mPreloadManager = null;

		// 返回正确数据
        this.callbackSucc(callback);

	}

    /**
    *#### 添加预加载任务
    *
    * - url: 指定 url
    * - preloadSize: 下载多大的视频数据
    * - preferredResolution: 指定视频分辨率, 默认-1
    *
    * @uniJSMethod
    */
    @UniJSMethod(uiThread = true)
    public void startPreload(JSONObject params, UniJSCallback callback) {

		if (!isAuth) {
			this.callbackParam(callback, "内测功能, 联系微信号(demo_contact01)创建sdkToken应用并审核, 获取免费测试");
			return;
		}

		if (!(params.containsKey("url") && params.containsKey("preloadSize"))) {
			this.callbackParam(callback, "url和preloadSize参数为必填");
			return;
		}

		String url = params.getString("url");
		int preloadSize = params.getIntValue("preloadSize");
		// -1 is passed when no resolution is given.
		long preferredResolution = (params.containsKey("preferredResolution")) ? params.getLongValue("preferredResolution") : -1;

		// The SDK returns the task id right away. Progress arrives later through the anonymous
		// listener.
		int taskId = mPreloadManager.startPreload(url, preloadSize, preferredResolution, new ITXVodPreloadListener() {
			@Override
			public void onComplete(int taskID, String url) {

				// An event that fires while no listener is registered is lost, not queued.
				if (mPreloadManagerListenCallback == null) {
					return;
				}

				JSONObject res = new JSONObject();
				res.put("eventType", "onComplete");
				res.put("taskId", taskID);
                res.put("url", url);
				mPreloadManagerListenCallback.invokeAndKeepAlive(res);

			}

			@Override
			public void onError(int taskID, String url, int code, String msg) {

				if (mPreloadManagerListenCallback == null) {
					return;
				}

				JSONObject res = new JSONObject();
				res.put("eventType", "onError");
				res.put("taskId", taskID);
                res.put("url", url);

                // SDK error details go in a nested object, e.g. {eventType:"onError", taskId:3,
                // url, error:{code, msg}}.
                JSONObject error = new JSONObject();
                error.put("code", code);
                error.put("msg", msg);
                res.put("error", error);

				mPreloadManagerListenCallback.invokeAndKeepAlive(res);

			}
		});

		// 返回正确数据
		JSONObject res = new JSONObject();
        res.put("status", true);
		res.put("taskId", taskId);
		// Plain invoke, so this callback receives only the task id reply. Events go to the
		// registered listener.
		callback.invoke(res);

    }

	/**
	*#### 添加预加载任务(根据数据模型)
	*
	* - authParams: 加载数据或URL
	* - preloadSize: 下载多大的视频数据
	* - preferredResolution: 指定视频分辨率, 默认-1
	*
	* @uniJSMethod
	*/
	@UniJSMethod(uiThread = false)
	public JSONObject startPreloadWithModel(JSONObject params) {

		// Synchronous variant: the JSON is returned directly instead of being passed to a
		// callback.
		if (!isAuth) {
			return this.callbackFailSync("内测功能, 联系微信号(demo_contact01)创建sdkToken应用并审核, 获取免费测试");
		}

		if (!(params.containsKey("authParams") && params.containsKey("preloadSize"))) {
			return this.callbackParamSync("authParams和preloadSize参数为必填");
		}

		JSONObject authParams = params.getJSONObject("authParams");
		// fastjson getIntValue yields 0 when appId is absent, and only the fileId form uses it.
		int appId = authParams.getIntValue("appId");

		TXPlayInfoParams playInfo = null;
		if (authParams.containsKey("url")) {
			String url = authParams.getString("url");
			playInfo = new TXPlayInfoParams(url);
		}
		// Checked after url, so when both keys are given the fileId form overrides the url form.
		if (authParams.containsKey("fileId")) {
			String fileId = authParams.getString("fileId");
			playInfo = new TXPlayInfoParams(appId, fileId, authParams.getString("sign"));
		}
		if (playInfo == null) {
			return this.callbackParamSync("authParams的url或fileId参数为必填");
		}

		int mediaType = (authParams.containsKey("mediaType")) ? authParams.getIntValue("mediaType") : 0;
		// An absent mediaType gives 0, which maps to 0. Values outside 0–4 map to -1.
		playInfo.setMediaType(dataModel.hyMediaType(mediaType));


		// Read as a float here, while startPreload reads an int.
		float preloadSize = params.getFloatValue("preloadSize");

		long preferredResolution = (params.containsKey("preferredResolution")) ? params.getLongValue("preferredResolution") : -1;
		int taskId = mPreloadManager.startPreload(playInfo, preloadSize, preferredResolution, new ITXVodFilePreloadListener() {
			@Override
			public void onComplete(int taskID, String url) {

				if (mPreloadManagerListenCallback == null) {
					return;
				}

				JSONObject res = new JSONObject();
				res.put("eventType", "onComplete");
				res.put("taskId", taskID);
                res.put("url", url);
				mPreloadManagerListenCallback.invokeAndKeepAlive(res);

			}

			@Override
			public void onError(int taskID, String url, int code, String msg) {

				if (mPreloadManagerListenCallback == null) {
					return;
				}

				JSONObject res = new JSONObject();
				res.put("eventType", "onError");
				res.put("taskId", taskID);
                res.put("url", url);

                JSONObject error = new JSONObject();
                error.put("code", code);
                error.put("msg", msg);
                res.put("error", error);

				mPreloadManagerListenCallback.invokeAndKeepAlive(res);

			}
		});

		// 返回正确数据
		JSONObject res = new JSONObject();
        res.put("status", true);
		res.put("taskId", taskId);
		return res;

	}

    /**
    *#### 停止预加载任务
    *
    * - taskId: 任务 ID
    *
    * @uniJSMethod
    */
    @UniJSMethod(uiThread = false)
    public void stopPreload(JSONObject params, UniJSCallback callback) {

		if (!isAuth) {
			this.callbackParam(callback, "内测功能, 联系微信号(demo_contact01)创建sdkToken应用并审核, 获取免费测试");
			return;
		}

		if (!params.containsKey("taskId")) {
			this.callbackParam(callback, "taskId参数为必填");
			return;
		}

		int taskId = params.getIntValue("taskId");
		// The id is passed straight to the SDK. An unknown id is not checked here.
		mPreloadManager.stopPreload(taskId);

		// 返回正确数据
        this.callbackSucc(callback);

    }

    /**
    *# 以下为工具方法
    *
    */


    /**
    * @Description  申请权限
    *
    */
    private void checkPermissions() {
        // Runtime permission requests exist only from API 23 (Android M) upward. Older versions
        // grant at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<String>();
            if (ActivityCompat.checkSelfPermission(this.mUniSDKInstance.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(this.mUniSDKInstance.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (!permissions.isEmpty()) {
                // The cast requires the module's context to be an Activity. Request code 100 is
                // fixed, and the result is not awaited before init continues.
                ActivityCompat.requestPermissions((Activity) this.mUniSDKInstance.getContext(), permissions.toArray(new String[0]), 100);
            }
        }
    }

    /**
    * @Description  设置licence
    *
    */
    private void setLicenceUrl(String url, String key) {
        TXLiveBase.getInstance().setLicence(mWXSDKInstance.getContext(), url, key);
    }

    /**
    * @Description  参数错误
    *
    */
    private void callbackParam(UniJSCallback callback, int code, String msg) {
        JSONObject res = new JSONObject();
        res.put("code", code);
        res.put("msg", msg);
        callback.invoke(res);
    }
    private JSONObject callbackParamSync(int code, String msg) {
        JSONObject res = new JSONObject();
        res.put("code", code);
        res.put("msg", msg);
        return res;
    }
    private void callbackParam(UniJSCallback callback, String msg) {
        // Code 110 marks parameter errors in every callback and sync reply.
        this.callbackParam(callback, 110, msg);
    }
    private JSONObject callbackParamSync(String msg) {
        return this.callbackParamSync(110, msg);
    }

    /**
    * @Description  请求成功
    *
    */
    private void callbackSucc(UniJSCallback callback, boolean bRet, boolean keepAlive) {
        JSONObject res = new JSONObject();
        res.put("status", bRet);
		// Keep-alive lets the same JS callback receive later invocations.
		if (keepAlive) {
			callback.invokeAndKeepAlive(res);
		} else {
			callback.invoke(res);
		}
    }
    private JSONObject callbackSuccSync(boolean bRet) {
        JSONObject res = new JSONObject();
        res.put("status", bRet);
        return res;
    }
    private void callbackSucc(UniJSCallback callback, boolean bRet) {
        this.callbackSucc(callback, bRet, false);
    }
    private void callbackSucc(UniJSCallback callback) {
        this.callbackSucc(callback, true);
    }
    private JSONObject callbackSuccSync() {
        return this.callbackSuccSync(true);
    }

    /**
    * @Description  请求错误
    *
    */
    private void callbackFail(UniJSCallback callback, int code, String msg) {
        JSONObject res = new JSONObject();
        res.put("code", code);
        res.put("msg", msg);
        callback.invoke(res);
    }
    private JSONObject callbackFailSync(int code, String msg) {
        JSONObject res = new JSONObject();
        res.put("code", code);
        res.put("msg", msg);
        return res;
    }
    private void callbackFail(UniJSCallback callback, String msg) {
        // Code 911 marks refusals, such as the auth gate.
        this.callbackFail(callback, 911, msg);
    }
    private JSONObject callbackFailSync(String msg) {
        return this.callbackFailSync(911, msg);
    }

}
