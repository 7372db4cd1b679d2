/*
 * Exposes the SDK's offline video download manager to uni-app JavaScript as a module, so JS can
 * start, stop, look up and delete downloads and receive their progress events. init must run
 * first: it checks storage permissions, sets the licence, records the server-auth result in
 * isAuth, and assigns dataModel and mDownloadManager, which later methods dereference without
 * checking. Downloads are keyed by URL (plus resolution and userName) or by
 * appId/fileId/quality/userName, and the fileId and DRM methods refuse to run unless isAuth is
 * true. Each JS method replies through its callback with {status:true, ...} on success or {code,
 * msg} on a validation error. setDownloadListener keeps one JS callback alive and forwards every
 * SDK download event to it as {eventType, mediaInfo, ...}.
 */
package com.garviren.tencentavsmart;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.tencent.rtmp.TXLiveBase;
import com.tencent.rtmp.TXPlayerDrmBuilder;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.downloader.ITXVodDownloadListener;
import com.tencent.rtmp.downloader.TXVodDownloadDataSource;
import com.tencent.rtmp.downloader.TXVodDownloadManager;
import com.tencent.rtmp.downloader.TXVodDownloadMediaInfo;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class RYVodDownloadManager extends UniModule {
    //sdk token相关
    private boolean isAuth;
    /**
     * Singleton taken in init, used to turn SDK media info into JSON (jsMediaInfo,
     * jsMediaInfoList) and to map quality values (hyVodQuality); destroy sets it back to null.
     */
    private RYVodDownloadManagerDataModel dataModel;
    /**
     * The system path of the app's _doc directory as supplied to init; it is also handed to
     * dataModel.setPath.
     */
    private String docPath;
    /**
     * SDK singleton assigned in init; every download, stop, delete and lookup method calls it
     * directly, so init has to succeed before any of them is used.
     */
    private TXVodDownloadManager mDownloadManager;
    /**
     * JS callback stored by setDownloadListener; it is always fired with invokeAndKeepAlive so it
     * can receive many events, and clearing it makes the listener drop events.
     */
    private UniJSCallback mVodDownloadListenCallback;
    /**
     * Listener handed to the SDK; a new instance is built on each setDownloadListener call.
     */
    private ITXVodDownloadListener mDownloadListener;

    /**
     * 初始化
     *
     * @param options isCheckPermission | licence{url, key} | isServerAuth | appId | docPath
     * @param uniJSCallback
     */
    @UniJSMethod(uiThread = false)
    public void init(com.alibaba.fastjson.JSONObject options, UniJSCallback uniJSCallback) {
        //检测权限
        if (options.containsKey("isCheckPermission")) {
            // A present isCheckPermission key is obeyed as given, e.g. {isCheckPermission:false}
            // skips the check; when the key is absent the check runs by default.
            if (options.getBooleanValue("isCheckPermission")) checkPermissions();
        } else {
            checkPermissions();
        }

        //licence
        if (options.containsKey("licence")) {
            // licence is an object that must carry both url and key; either missing ends init with
            // an error before auth, dataModel or mDownloadManager are set.
            com.alibaba.fastjson.JSONObject tempLicence = options.getJSONObject("licence");
            if (tempLicence.containsKey("url") && tempLicence.containsKey("key")) {
                // The licence is applied to the SDK before anything else is initialised.
                setLicenceUrl(tempLicence.getString("url"), tempLicence.getString("key"));
            } else {
                // Early return: isAuth, dataModel and mDownloadManager keep whatever they held
                // before this call.
                callbackParam(uniJSCallback, "licence的url和key参数为必填");
                return;
            }
        } else {
            // Same early exit when the whole licence object is missing.
            callbackParam(uniJSCallback, "licence参数为必填");
            return;
        }

        //服务端鉴权
        if (options.containsKey("isServerAuth") && options.getBooleanValue("isServerAuth")) {
            // appId becomes mandatory only once server auth is requested.
            if (!options.containsKey("appId")) {
                callbackParam(uniJSCallback, "启用isServerAuth设置时appId参数为必填");
                return;
            }
            String appId = options.getString("appId");
            // The package name comes from the module's context and is sent with the appId so the
            // auth request identifies this app.
            String packageName = mWXSDKInstance.getContext().getPackageName();
            com.alibaba.fastjson.JSONObject params = new com.alibaba.fastjson.JSONObject();
            params.put("appId", appId);
            params.put("packageName", packageName);
            params.put("module", "avsmart");
            // The boolean returned for this auth request is stored as isAuth and is read by the
            // fileId and DRM methods; it is not re-checked later.
            isAuth = RYAVSmartUtils.getInstance().checkAuth("/app/avsmart/auth", params);
        } else {
            isAuth = false;
        }

        //dataModel
        dataModel = RYVodDownloadManagerDataModel.getInstance();

        //mDownloadManager
        mDownloadManager = TXVodDownloadManager.getInstance();

        //doc目录
        if (options.containsKey("docPath")) {
            // docPath is kept on this module and also pushed into the shared dataModel.
            docPath = options.getString("docPath");
            dataModel.setPath(docPath);
        } else {
            // Missing docPath fails init after the licence, auth result and managers have already
            // been applied.
            callbackParam(uniJSCallback, "docPath为必填项, 必须为plus.io.convertLocalFileSystemURL('_doc')的系统路径");
            return;
        }

        // Success is reported only after licence, auth and docPath have all been handled.
        callbackSucc(uniJSCallback);
    }

    /**
     * 设置下载监听
     *
     * @param options
     * @param uniJSCallback
     */
    @UniJSMethod(uiThread = false)
    public void setDownloadListener(com.alibaba.fastjson.JSONObject options, UniJSCallback uniJSCallback) {
        // Replaces any earlier callback, so only the most recent setDownloadListener caller
        // receives events.
        mVodDownloadListenCallback = uniJSCallback;
        // Each handler turns the SDK's media info into JSON through dataModel and forwards it with
        // an eventType naming the handler; dataModel is read when an event arrives, not when the
        // listener is made.
        mDownloadListener = new ITXVodDownloadListener() {
            @Override
            public void onDownloadStart(TXVodDownloadMediaInfo info) {
                // Returns quietly when the callback has been cleared by removeDownloadListener or
                // destroy.
                if (mVodDownloadListenCallback == null) return;
                com.alibaba.fastjson.JSONObject jsonObject = dataModel.jsMediaInfo(info);
                com.alibaba.fastjson.JSONObject params = new com.alibaba.fastjson.JSONObject();
                params.put("eventType", "onDownloadStart");
                params.put("mediaInfo", jsonObject);
                mVodDownloadListenCallback.invokeAndKeepAlive(params);
            }

            // Progress events may arrive many times per download, which is why the callback is
            // kept alive rather than invoked once.
            @Override
            public void onDownloadProgress(TXVodDownloadMediaInfo info) {
                if (mVodDownloadListenCallback == null) return;
                com.alibaba.fastjson.JSONObject jsonObject = dataModel.jsMediaInfo(info);
                com.alibaba.fastjson.JSONObject params = new com.alibaba.fastjson.JSONObject();
                params.put("eventType", "onDownloadProgress");
                params.put("mediaInfo", jsonObject);
                mVodDownloadListenCallback.invokeAndKeepAlive(params);
            }

            @Override
            public void onDownloadStop(TXVodDownloadMediaInfo info) {
                if (mVodDownloadListenCallback == null) return;
                com.alibaba.fastjson.JSONObject jsonObject = dataModel.jsMediaInfo(info);
                com.alibaba.fastjson.JSONObject params = new com.alibaba.fastjson.JSONObject();
                params.put("eventType", "onDownloadStop");
                params.put("mediaInfo", jsonObject);
                mVodDownloadListenCallback.invokeAndKeepAlive(params);
            }

            @Override
            public void onDownloadFinish(TXVodDownloadMediaInfo info) {
                if (mVodDownloadListenCallback == null) return;
                com.alibaba.fastjson.JSONObject jsonObject = dataModel.jsMediaInfo(info);
                com.alibaba.fastjson.JSONObject params = new com.alibaba.fastjson.JSONObject();
                params.put("eventType", "onDownloadFinish");
                params.put("mediaInfo", jsonObject);
                mVodDownloadListenCallback.invokeAndKeepAlive(params);
            }

            // The error event additionally carries the SDK's integer code and message as code and
            // msg next to the media info.
            @Override
            public void onDownloadError(TXVodDownloadMediaInfo info, int i, String s) {
                if (mVodDownloadListenCallback == null) return;
                com.alibaba.fastjson.JSONObject jsonObject = dataModel.jsMediaInfo(info);
                com.alibaba.fastjson.JSONObject params = new com.alibaba.fastjson.JSONObject();
                params.put("eventType", "onDownloadError");
                params.put("code", i);
                params.put("msg", s);
                params.put("mediaInfo", jsonObject);
                mVodDownloadListenCallback.invokeAndKeepAlive(params);
            }

            // Unlike the other handlers this one returns an int to the SDK; it returns 0 both when
            // the callback is absent and after forwarding.
            @Override
            public int hlsKeyVerify(TXVodDownloadMediaInfo info, String url, byte[] data) {
                if (mVodDownloadListenCallback == null) return 0;
                com.alibaba.fastjson.JSONObject jsonObject = dataModel.jsMediaInfo(info);
                String dataStr = null;
                try {
                    // The key bytes are decoded as UTF-8 text for JSON; if decoding threw, dataStr
                    // would stay null and data would be sent as null.
                    dataStr = new String(data, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                com.alibaba.fastjson.JSONObject params = new com.alibaba.fastjson.JSONObject();
                params.put("eventType", "hlsKeyVerify");
                params.put("url", url);
                params.put("data", dataStr);
                params.put("mediaInfo", jsonObject);
                // JS only gets notified here; nothing from JS can change the value returned below.
                mVodDownloadListenCallback.invokeAndKeepAlive(params);
                return 0;
            }
        };
        // Registers the listener on the SDK singleton, which requires init to have assigned
        // mDownloadManager.
        mDownloadManager.setListener(mDownloadListener);

        // An initial {status:true} goes out on the same kept-alive callback, so JS sees this
        // acknowledgement before any event and can tell them apart by the missing eventType.
        com.alibaba.fastjson.JSONObject params = new com.alibaba.fastjson.JSONObject();
        params.put("status", true);
        mVodDownloadListenCallback.invokeAndKeepAlive(params);
    }

    /**
     * 移除下载监听
     *
     * @param options
     * @param uniJSCallback
     */
    @UniJSMethod(uiThread = false)
    public void removeDownloadListener(com.alibaba.fastjson.JSONObject options, UniJSCallback uniJSCallback) {
        // The callback is dropped first so any event arriving during teardown is ignored by the
        // null checks.
        if (mVodDownloadListenCallback != null) mVodDownloadListenCallback = null;
        // Unregistering from the SDK stops further events; the listener object is then released.
        mDownloadManager.setListener(null);
        mDownloadListener = null;
        callbackSucc(uniJSCallback);
    }

    /**
     * 释放下载管理器
     *
     * @param options
     * @param uniJSCallback
     */
    @UniJSMethod(uiThread = false)
    public void destroy(com.alibaba.fastjson.JSONObject options, UniJSCallback uniJSCallback) {
        // mDownloadManager is null-checked here because destroy may be called again after a
        // previous destroy.
        if (mDownloadManager != null) mDownloadManager.setListener(null);
        mVodDownloadListenCallback = null;
        mDownloadListener = null;
        dataModel = null;
        // Only this module's references are dropped; after destroy, init must run again before any
        // download method, since they use dataModel and mDownloadManager unchecked.
        mDownloadManager = null;
        callbackSucc(uniJSCallback);
    }

    /**
     * 生成 HLS 加密的随机 hex 字符串
     *
     * @param options
     * @param uniJSCallback
     */
    @UniJSMethod(uiThread = false)
    public void genRandomHexStringForHls(com.alibaba.fastjson.JSONObject options, UniJSCallback uniJSCallback) {
        // 生成加密随机key
        SecureRandom secureRandom = new SecureRandom();
        // 32 random bytes produce a 64-character hex string.
        byte[] key = new byte[32]; // 生成32字节的随机key
        secureRandom.nextBytes(key);


        // 转换为十六进制字符串表示
        StringBuilder keyHex = new StringBuilder(64); // 2个字符表示1个字节
        for (byte b : key) {
            // %02x formats a byte as two unsigned hex digits, so byte 10 gives "0a" and byte -1
            // gives "ff", keeping every byte exactly two characters.
            keyHex.append(String.format("%02x", b));
        }


        com.alibaba.fastjson.JSONObject params = new com.alibaba.fastjson.JSONObject();
        params.put("status", true);
        params.put("hexString", keyHex.toString());
        // The key is returned in plain hex; encryptHexStringHls is the separate step that
        // transforms it.
        uniJSCallback.invoke(params);
    }

    /**
     * 对上一步生成的字符串进行 HLS 加密
     *
     * @param options originHexStr
     * @param uniJSCallback
     */
    @UniJSMethod(uiThread = false)
    public void encryptHexStringHls(com.alibaba.fastjson.JSONObject options, UniJSCallback uniJSCallback) {
        // originHexStr is expected to be the hexString returned by genRandomHexStringForHls.
        if (!options.containsKey("originHexStr")) {
            callbackParam(uniJSCallback, "originHexStr参数为必填");
            return;
        }
        // The SDK's getEncryptedPlayKey does the transformation; its result is returned to JS as
        // hexString.
        String keyHex = TXVodPlayer.getEncryptedPlayKey(options.getString("originHexStr"));

        com.alibaba.fastjson.JSONObject params = new com.alibaba.fastjson.JSONObject();
        params.put("status", true);
        params.put("hexString", keyHex);
        uniJSCallback.invoke(params);
    }

    /**
     * 下载网络视频
     *
     * @param options url,userName
     * @param uniJSCallback
     */
    @UniJSMethod(uiThread = false)
    public void startDownloadWithUrl(com.alibaba.fastjson.JSONObject options, UniJSCallback uniJSCallback) {
        // Both url and userName are mandatory here, unlike startDownloadUrl, which defaults
        // userName to "default".
        if (!options.containsKey("url") || !options.containsKey("userName")) {
            callbackParam(uniJSCallback, "url和userName参数为必填");
            return;
        }
        String url = options.getString("url");
        String userName = options.getString("userName");
        // Uses the two-argument SDK overload, which takes no resolution.
        TXVodDownloadMediaInfo mediaInfo = mDownloadManager.startDownloadUrl(url, userName);
        // The media info returned by the SDK at start is converted and returned immediately,
        // before any listener events.
        com.alibaba.fastjson.JSONObject tempMediaInfo = dataModel.jsMediaInfo(mediaInfo);
        com.alibaba.fastjson.JSONObject params = new com.alibaba.fastjson.JSONObject();
        params.put("status", true);
        params.put("mediaInfo", tempMediaInfo);
        uniJSCallback.invoke(params);
    }

    /**
     * 下载网络视频
     *
     * @param options url, userName, resolution
     * @param uniJSCallback
     */
    @UniJSMethod(uiThread = false)
    public void startDownloadUrl(com.alibaba.fastjson.JSONObject options, UniJSCallback uniJSCallback) {
        if (!options.containsKey("url")) {
            callbackParam(uniJSCallback, "url参数为必填");
            return;
        }
        String url = options.getString("url");
        // resolution defaults to -1 and is passed unchanged to the SDK; stop, delete and lookup by
        // URL use the same -1 and "default" defaults, so a download started without them is found
        // by a call that also omits them.
        long tempResolution = options.containsKey("resolution") ? options.getLongValue("resolution") : -1;
        String userName = options.containsKey("userName") ? options.getString("userName") : "default";
        // Three-argument overload, so the resolution becomes part of how this download is looked
        // up later.
        TXVodDownloadMediaInfo mediaInfo = mDownloadManager.startDownloadUrl(url, tempResolution, userName);
        com.alibaba.fastjson.JSONObject tempMediaInfo = dataModel.jsMediaInfo(mediaInfo);
        com.alibaba.fastjson.JSONObject params = new com.alibaba.fastjson.JSONObject();
        params.put("status", true);
        params.put("mediaInfo", tempMediaInfo);
        uniJSCallback.invoke(params);
    }

    /**
     * 下载点播文件(VOD)
     *
     * @param options appId, fileId, quality, userName, pSign, token
     * @param uniJSCallback
     */
    @UniJSMethod(uiThread = false)
    public void startDownload(com.alibaba.fastjson.JSONObject options, UniJSCallback uniJSCallback) {
        // fileId downloads are refused unless init's server auth succeeded.
        if (!isAuth) {
            callbackParam(uniJSCallback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (!options.containsKey("appId") || !options.containsKey("fileId")) {
            callbackParam(uniJSCallback, "appId和fileId参数为必填");
            return;
        }
        //appId
        int appId = options.getIntValue("appId");

        //fileId
        String fileId = options.getString("fileId");

        //quality
        int tempQuality = options.containsKey("quality") ? options.getIntValue("quality") : 0;
        // quality defaults to 0 and passes through hyVodQuality; stopDownload,
        // deleteDownloadMediaInfo and getDownloadMediaInfo apply the same mapping so their lookups
        // match the quality used here.
        int quality = dataModel.hyVodQuality(tempQuality);

        //userName
        String userName = options.containsKey("userName") ? options.getString("userName") : "default";

        //pSign
        String pSign = options.containsKey("pSign") ? options.getString("pSign") : "";
        // Constructor argument order is appId, fileId, quality, pSign, userName.
        TXVodDownloadDataSource source = new TXVodDownloadDataSource(appId, fileId, quality, pSign, userName);
        // The token is set only when supplied, leaving the SDK's own value otherwise.
        if (options.containsKey("token")) {
            source.setToken(options.getString("token"));
        }

        // The SDK starts the download from the data source and returns its media info, which is
        // converted for JS.
        TXVodDownloadMediaInfo mediaInfo = mDownloadManager.startDownload(source);
        com.alibaba.fastjson.JSONObject tempMediaInfo = dataModel.jsMediaInfo(mediaInfo);
        com.alibaba.fastjson.JSONObject params = new com.alibaba.fastjson.JSONObject();
        params.put("status", true);
        params.put("mediaInfo", tempMediaInfo);
        uniJSCallback.invoke(params);
    }

    /**
     * 下载DRM视频
     *
     * @param options drmBuilder{deviceCertificateUrl, keyLicenseUrl, playUrl}, userName, resolution
     * @param uniJSCallback
     */
    @UniJSMethod(uiThread = false)
    public void startDownloadDrm(com.alibaba.fastjson.JSONObject options, UniJSCallback uniJSCallback) {
        // DRM downloads are gated by isAuth like fileId downloads.
        if (!isAuth) {
            callbackParam(uniJSCallback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (!options.containsKey("drmBuilder")) {
            callbackParam(uniJSCallback, "drmBuilder参数为必填");
            return;
        }

        // resolution and userName take the same -1 and "default" defaults as the URL methods.
        com.alibaba.fastjson.JSONObject optionDrmBuilder = options.getJSONObject("drmBuilder");
        long tempResolution = options.containsKey("resolution") ? options.getLongValue("resolution") : -1;
        String userName = options.containsKey("userName") ? options.getString("userName") : "default";

        // All three drmBuilder URLs must be present; their values are not otherwise validated.
        if (!optionDrmBuilder.containsKey("deviceCertificateUrl") || !optionDrmBuilder.containsKey("keyLicenseUrl") || !optionDrmBuilder.containsKey("playUrl")) {
            callbackParam(uniJSCallback, "drmBuilder的deviceCertificateUrl、keyLicenseUrl和playUrl参数为必填");
            return;
        }

        String deviceCertificateUrl = optionDrmBuilder.getString("deviceCertificateUrl");
        String keyLicenseUrl = optionDrmBuilder.getString("keyLicenseUrl");
        String playUrl = optionDrmBuilder.getString("playUrl");
        // The builder is filled with the certificate, licence and play URLs before being passed to
        // startDownloadDrm together with resolution and userName.
        TXPlayerDrmBuilder mDrmBuilder = new TXPlayerDrmBuilder();
        mDrmBuilder.setDeviceCertificateUrl(deviceCertificateUrl);
        mDrmBuilder.setKeyLicenseUrl(keyLicenseUrl);
        mDrmBuilder.setPlayUrl(playUrl);
        TXVodDownloadMediaInfo mediaInfo = mDownloadManager.startDownloadDrm(mDrmBuilder, tempResolution, userName);
        com.alibaba.fastjson.JSONObject tempMediaInfo = dataModel.jsMediaInfo(mediaInfo);
        com.alibaba.fastjson.JSONObject params = new com.alibaba.fastjson.JSONObject();
        params.put("status", true);
        params.put("mediaInfo", tempMediaInfo);
        uniJSCallback.invoke(params);
    }

    /**
     * 通过url取消下载
     *
     * @param options url resolution userName
     * @param uniJSCallback
     */
    @UniJSMethod(uiThread = false)
    public void stopDownloadWithUrl(com.alibaba.fastjson.JSONObject options, UniJSCallback uniJSCallback) {
        if (!options.containsKey("url")) {
            callbackParam(uniJSCallback, "url参数为必填");
            return;
        }
        // url, resolution and userName form the lookup key and must match the values used when the
        // download was started.
        String url = options.getString("url");
        long resolution = options.containsKey("resolution") ? options.getLongValue("resolution") : -1;
        String userName = options.containsKey("userName") ? options.getString("userName") : "default";

        // The lookup returns null when no download matches this key, which is reported as an error
        // instead of calling stopDownload.
        TXVodDownloadMediaInfo mediaInfo = mDownloadManager.getDownloadMediaInfo(url, resolution, userName);
        if (mediaInfo == null) {
            callbackParam(uniJSCallback, "url没有对应的下载");
            return;
        }
        // stopDownload receives the media info found by the lookup; the stop itself is reported to
        // JS through the listener's onDownloadStop if one is set.
        mDownloadManager.stopDownload(mediaInfo);
        callbackSucc(uniJSCallback);
    }

    /**
     * 取消下载
     *
     * @param options appId,fileId,userName,quality
     * @param uniJSCallback
     */
    @UniJSMethod(uiThread = false)
    public void stopDownload(com.alibaba.fastjson.JSONObject options, UniJSCallback uniJSCallback) {
        // Stopping by fileId needs isAuth, even though stopping by URL does not.
        if (!isAuth) {
            callbackParam(uniJSCallback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (!options.containsKey("appId") || !options.containsKey("fileId")) {
            callbackParam(uniJSCallback, "appId和fileId参数为必填");
            return;
        }

        //appId
        int appId = options.getIntValue("appId");

        //fileId
        String fileId = options.getString("fileId");

        //quality
        int tempQuality = options.containsKey("quality") ? options.getIntValue("quality") : 0;
        // The same quality mapping as startDownload is needed so the lookup key matches.
        int quality = dataModel.hyVodQuality(tempQuality);

        //userName
        String userName = options.containsKey("userName") ? options.getString("userName") : "default";

        // appId, fileId, mapped quality and userName identify the download; a null result is
        // reported as an error.
        TXVodDownloadMediaInfo mediaInfo = mDownloadManager.getDownloadMediaInfo(appId, fileId, quality, userName);
        if (mediaInfo == null) {
            callbackParam(uniJSCallback, "fileId没有对应的下载");
            return;
        }
        mDownloadManager.stopDownload(mediaInfo);
        callbackSucc(uniJSCallback);
    }

    /**
     * 删除下载文件
     *
     * @param options url,resolution,userName
     * @param uniJSCallback
     */
    @UniJSMethod(uiThread = false)
    public void deleteDownloadMediaInfoWithUrl(com.alibaba.fastjson.JSONObject options, UniJSCallback uniJSCallback) {
        // Deletion by URL needs no isAuth.
        if (!options.containsKey("url")) {
            callbackParam(uniJSCallback, "url参数为必填");
            return;
        }
        String url = options.getString("url");
        long resolution = options.containsKey("resolution") ? options.getLongValue("resolution") : -1;
        String userName = options.containsKey("userName") ? options.getString("userName") : "default";

        // Same key and defaults as stopDownloadWithUrl.
        TXVodDownloadMediaInfo mediaInfo = mDownloadManager.getDownloadMediaInfo(url, resolution, userName);
        if (mediaInfo == null) {
            callbackParam(uniJSCallback, "url没有对应的下载");
            return;
        }
        // The boolean returned by the SDK's delete call becomes the status field, so JS gets
        // status false when the SDK reports the delete failed.
        callbackSucc(uniJSCallback, mDownloadManager.deleteDownloadMediaInfo(mediaInfo));
    }

    /**
     * 删除下载文件(VOD)
     *
     * @param options appId,fileId,userName,quality
     * @param uniJSCallback
     */
    @UniJSMethod(uiThread = false)
    public void deleteDownloadMediaInfo(com.alibaba.fastjson.JSONObject options, UniJSCallback uniJSCallback) {
        // Deleting by fileId is gated by isAuth.
        if (!isAuth) {
            callbackParam(uniJSCallback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (!options.containsKey("appId") || !options.containsKey("fileId")) {
            callbackParam(uniJSCallback, "appId和fileId参数为必填");
            return;
        }

        //appId
        int appId = options.getIntValue("appId");

        //fileId
        String fileId = options.getString("fileId");

        //quality
        int tempQuality = options.containsKey("quality") ? options.getIntValue("quality") : 0;
        // Quality is mapped exactly as in startDownload so the lookup finds the same entry.
        int quality = dataModel.hyVodQuality(tempQuality);

        //userName
        String userName = options.containsKey("userName") ? options.getString("userName") : "default";

        // Returns an error rather than deleting when no download matches.
        TXVodDownloadMediaInfo mediaInfo = mDownloadManager.getDownloadMediaInfo(appId, fileId, quality, userName);
        if (mediaInfo == null) {
            callbackParam(uniJSCallback, "fileId没有对应的下载");
            return;
        }
        // status carries the SDK's delete result.
        callbackSucc(uniJSCallback, mDownloadManager.deleteDownloadMediaInfo(mediaInfo));
    }

    /**
     * 获取下载列表
     *
     * @param options
     * @param uniJSCallback
     */
    @UniJSMethod(uiThread = false)
    public void getDownloadMediaInfoList(com.alibaba.fastjson.JSONObject options, UniJSCallback uniJSCallback) {
        // The SDK's full download list is converted as a whole by dataModel.jsMediaInfoList and
        // returned as mediaInfoList.
        List<TXVodDownloadMediaInfo> mediaInfoList = mDownloadManager.getDownloadMediaInfoList();
        com.alibaba.fastjson.JSONArray jsonArray = dataModel.jsMediaInfoList(mediaInfoList);
        com.alibaba.fastjson.JSONObject params = new com.alibaba.fastjson.JSONObject();
        params.put("status", true);
        params.put("mediaInfoList", jsonArray);
        uniJSCallback.invoke(params);
    }

    /**
     * 通过url获取下载信息
     *
     * @param options url userName resolution
     * @param uniJSCallback
     */
    @UniJSMethod(uiThread = false)
    public void getDownloadMediaInfoWithUrl(com.alibaba.fastjson.JSONObject options, UniJSCallback uniJSCallback) {
        // url is required; resolution and userName fall back to -1 and "default".
        if (!options.containsKey("url")) {
            callbackParam(uniJSCallback, "url参数为必填");
            return;
        }
        String url = options.getString("url");
        long resolution = options.containsKey("resolution") ? options.getLongValue("resolution") : -1;
        String userName = options.containsKey("userName") ? options.getString("userName") : "default";
        // Unlike the stop and delete methods, the result goes straight to jsMediaInfo with no null
        // check, so how a missing download appears to JS depends on that method.
        TXVodDownloadMediaInfo mediaInfo = mDownloadManager.getDownloadMediaInfo(url, resolution, userName);
        com.alibaba.fastjson.JSONObject tempMediaInfo = dataModel.jsMediaInfo(mediaInfo);
        com.alibaba.fastjson.JSONObject params = new com.alibaba.fastjson.JSONObject();
        params.put("status", true);
        params.put("mediaInfo", tempMediaInfo);
        uniJSCallback.invoke(params);
    }

    /**
     * 获取下载信息
     *
     * @param options appId fileId userName quality
     * @param uniJSCallback
     */
    @UniJSMethod(uiThread = false)
    public void getDownloadMediaInfo(com.alibaba.fastjson.JSONObject options, UniJSCallback uniJSCallback) {
        // Lookup by fileId is gated by isAuth like the other fileId methods.
        if (!isAuth) {
            callbackParam(uniJSCallback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (!options.containsKey("appId") || !options.containsKey("fileId")) {
            callbackParam(uniJSCallback, "appId和fileId参数为必填");
            return;
        }

        //appId
        int appId = options.getIntValue("appId");

        //fileId
        String fileId = options.getString("fileId");

        //quality
        int tempQuality = options.containsKey("quality") ? options.getIntValue("quality") : 0;
        // Quality mapped as in startDownload so the key matches.
        int quality = dataModel.hyVodQuality(tempQuality);

        //userName
        String userName = options.containsKey("userName") ? options.getString("userName") : "default";

        // The found media info, or null, is passed directly to jsMediaInfo as in
        // getDownloadMediaInfoWithUrl.
        TXVodDownloadMediaInfo mediaInfo = mDownloadManager.getDownloadMediaInfo(appId, fileId, quality, userName);
        com.alibaba.fastjson.JSONObject tempMediaInfo = dataModel.jsMediaInfo(mediaInfo);
        com.alibaba.fastjson.JSONObject params = new com.alibaba.fastjson.JSONObject();
        params.put("status", true);
        params.put("mediaInfo", tempMediaInfo);
        uniJSCallback.invoke(params);
    }

    //==============================================================
    //============================  请求权限  ========================
    //==============================================================

    private void checkPermissions() {
        // 先判断有没有权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runtime permission checks apply only from Android 6.0 (API 23); below that the
            // manifest grants them and nothing is asked.
            List<String> permissions = new ArrayList<>();
            // Only permissions not yet granted are collected, so an app holding both storage
            // permissions makes no request.
            if (ActivityCompat.checkSelfPermission(mUniSDKInstance.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(mUniSDKInstance.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (!permissions.isEmpty()) {
                // The context is cast to Activity, so the module's context must be an Activity;
                // the request is asynchronous and init continues without waiting for the user's
                // answer. Request code 100 is passed as written.
                ActivityCompat.requestPermissions((Activity) mUniSDKInstance.getContext(), permissions.toArray(new String[0]), 100);
            }
        }
    }

    //==============================================================
    //============================  设置licence  ======================
    //==============================================================

    /**
     * 设置licence
     *
     * @param url Licence 地址
     * @param key Licence key
     */
    private void setLicenceUrl(String url, String key) {
        // The licence is bound to the context of mWXSDKInstance, while permission checks use
        // mUniSDKInstance.
        TXLiveBase.getInstance().setLicence(mWXSDKInstance.getContext(), url, key);
    }

    //==============================================================
    //============================  json返回  ========================
    //==============================================================

    private void callbackParam(UniJSCallback uniJSCallback, int code, String msg) {
        // Error replies carry code and msg but no status key, so JS tells them from success
        // replies by the missing status.
        com.alibaba.fastjson.JSONObject params = new com.alibaba.fastjson.JSONObject();
        params.put("code", code);
        params.put("msg", msg);
        uniJSCallback.invoke(params);
    }

    private void callbackParam(UniJSCallback uniJSCallback, String msg) {
        // Each validation error in this module reaches JS through this overload with code 110.
        callbackParam(uniJSCallback, 110, msg);
    }

    /**
     * isAlive chooses invokeAndKeepAlive, which leaves the callback usable for later calls, over
     * invoke; within this class the callers pass false.
     */
    private void callbackSucc(UniJSCallback uniJSCallback, boolean status, boolean isAlive) {
        com.alibaba.fastjson.JSONObject params = new com.alibaba.fastjson.JSONObject();
        params.put("status", status);
        if (isAlive) {
            uniJSCallback.invokeAndKeepAlive(params);
        } else {
            uniJSCallback.invoke(params);
        }
    }

    private void callbackSucc(UniJSCallback uniJSCallback, boolean status) {
        // status is caller-supplied, as with the delete methods forwarding the SDK's boolean.
        callbackSucc(uniJSCallback, status, false);
    }

    private void callbackSucc(UniJSCallback uniJSCallback) {
        // Plain success reply {status:true} sent with a one-shot invoke.
        callbackSucc(uniJSCallback, true);
    }

    /**
     * Same {code, msg} shape as callbackParam, differing only in the default code chosen by the
     * overload below.
     */
    private void callbackFail(UniJSCallback uniJSCallback, int code, String msg) {
        com.alibaba.fastjson.JSONObject params = new com.alibaba.fastjson.JSONObject();
        params.put("code", code);
        params.put("msg", msg);
        uniJSCallback.invoke(params);
    }

    private void callbackFail(UniJSCallback uniJSCallback, String msg) {
        // The one-argument form fills in code 911.
        callbackFail(uniJSCallback, 911, msg);
    }
}
