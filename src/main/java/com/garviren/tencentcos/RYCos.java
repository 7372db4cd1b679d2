/*
 * Connects a uni-app JavaScript front end to the Tencent Cloud COS Android SDK for uploads,
 * downloads, aborts, deletes, bucket listing and object metadata. init must succeed first: it runs
 * the optional platform check, picks a credential provider, stores docPath and builds the
 * CosXmlService that every request method uses. Upload and download progress and results go to
 * long-lived listener callbacks registered by separate calls, while the other operations answer on
 * their own per-call callback. uploadIdList ties each object key to its multipart upload id so a
 * repeated upload can pass it back and cancelUpload can abort it.
 */
package com.garviren.tencentcos;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.bucket.GetBucketRequest;
import com.tencent.cos.xml.model.bucket.GetBucketResult;
import com.tencent.cos.xml.model.object.AbortMultiUploadRequest;
import com.tencent.cos.xml.model.object.DeleteMultiObjectRequest;
import com.tencent.cos.xml.model.object.DeleteMultiObjectResult;
import com.tencent.cos.xml.model.object.DeleteObjectRequest;
import com.tencent.cos.xml.model.object.HeadObjectRequest;
import com.tencent.cos.xml.model.object.HeadObjectResult;
import com.tencent.cos.xml.transfer.COSXMLDownloadTask;
import com.tencent.cos.xml.transfer.COSXMLUploadTask;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;
import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;
import com.tencent.qcloud.core.auth.ShortTimeCredentialProvider;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RYCos extends UniModule {
    /**
     * Comes from RYCosDataModel.getInstance() and turns SDK results into JSON for deleteObjects,
     * listObject and headObject; destroy sets it to null.
     */
    private RYCosDataModel dataModel; //全局返回实体类管理者
    /**
     * Built only at the end of a fully successful init and cleared by destroy; every request
     * method calls it without a null check, so init must have succeeded first.
     */
    private CosXmlService xmlService; //全局操作转义实例
    private CosXmlServiceConfig serviceConfig; //配置实例
    /**
     * Maps object key to multipart upload id; an entry is added on a task's first progress event
     * and removed only on success, so failed uploads keep theirs. Each init replaces the map, so
     * ids from an earlier init are dropped.
     */
    private HashMap<String, String> uploadIdList; //存储上传项的id集合
    /**
     * Holds one subscriber at a time; a new setUploadObjectListener call replaces the old one, and
     * upload events are dropped while it is null.
     */
    private UniJSCallback uploadObjectListenCallback; //上传监听事件后调
    private UniJSCallback downloadObjectListenCallback; //下载监听事件回调
    /**
     * Absolute root directory for downloads; downloadObject builds every target directory under
     * it.
     */
    private String docPath; //全局下载绝对路径存储
    /**
     * Result of the platform check in init; it is required for caller-supplied session tokens,
     * server-issued temp keys, deleteObjects and listObject.
     */
    private Boolean isAuth; //判断uniapp平台是否请求token授权

    /**
     * Stops with a code-110 payload on the first missing or rejected input. dataModel and
     * uploadIdList are reset before the credential checks, so an init that fails later still
     * clears stored upload ids. uiThread = false runs it off the UI thread.
     */
    @UniJSMethod(uiThread = false)
    public void init(JSONObject options, final UniJSCallback callback) {
        // Only starts the permission request; init goes on without waiting for the user's answer.
        checkPermission();

        //判断是否需要请求平台去请求token
        isAuth = options.containsKey("isServerAuth") ? options.getBooleanValue("isServerAuth") : false;

        //若是打开了平台token鉴别判断是否存在应用与应用包名
        if (isAuth) {
            // Without appId the platform check is skipped and isAuth is forced to false, which
            // later blocks session tokens and server keys.
            if (!options.containsKey("appId")) {
                isAuth = false;
            } else {
                String packageName = mWXSDKInstance.getContext().getPackageName();
                int appId = options.getIntValue("appId");
                // The body posted to /app/cos/auth is appId, this app's package name and the fixed
                // module "cos"; isAuth becomes whatever checkAuth returns.
                JSONObject data = new JSONObject();
                data.put("appId",appId);
                data.put("packageName", packageName);
                data.put("module", "cos");
                isAuth =
                    RYCosUtils.getInstance().checkAuth("/app/cos/auth", data);
            }
        }

        dataModel = RYCosDataModel.getInstance(); //确保全局保留一个实体管理类实例
        uploadIdList = new HashMap<>();

        // Credentials come from the first branch that matches: caller keys with regionName (with a
        // session token if token, expiredTime and startTime are all present, otherwise short-time
        // signing), then server temp keys when isAuth and regionName are set, else an error.
        BasicLifecycleCredentialProvider credentialProvider = null;
        if (options.containsKey("secretId")
            && options.containsKey("secretKey")
            && options.containsKey("regionName")) {

            String secretId = options.getString("secretId");
            String secretKey = options.getString("secretKey");
            if (options.containsKey("token")
                && options.containsKey("expiredTime")
                && options.containsKey("startTime")) {
                // A caller-supplied session token is accepted only after a passing platform check.
                if (!isAuth) {
                    callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
                    return;
                }

                String token = options.getString("token");
                long expiredTime = options.getLongValue("expiredTime");
                long startTime = options.getLongValue("startTime");
                credentialProvider = new RYSessionCredentailProvider(
                    secretId,
                    secretKey,
                    token,
                    startTime,
                    expiredTime
                );
            } else {
                // Defaults to 300 seconds when the caller gives no duration.
                long durationSecond = 300;
                if (options.containsKey("duration")) {
                    durationSecond = options.getLongValue("duration");
                }

                credentialProvider = new ShortTimeCredentialProvider(
                    secretId,
                    secretKey,
                    durationSecond
                );
            }
        } else if (isAuth && options.containsKey("regionName")) {
            // The platform must return all five fields; if any is missing, init fails and no
            // service is built.
            JSONObject obj = RYCosUtils.getInstance()
                .getTempKeys("/app/cos/getTempKeys");
            if (obj.containsKey("tmpSecretId")
                && obj.containsKey("tmpSecretKey")
                && obj.containsKey("sessionToken")
                && obj.containsKey("startTime")
                && obj.containsKey("expiredTime")) {
                String secretId = obj.getString("tmpSecretId");
                String secretKey = obj.getString("tmpSecretKey");
                String token = obj.getString("sessionToken");
                long startTime = obj.getLongValue("startTime");
                long expredTime = obj.getLongValue("expiredTime");
                credentialProvider = new RYSessionCredentailProvider(
                    secretId,
                    secretKey,
                    token,
                    startTime,
                    expredTime
                );
            } else {
                callbackParam(callback, "获取sdkToken临时秘钥失败");
                return;
            }
        } else {
            callbackParam(callback, "secretId、secretKey和regionName参数为必填");
            return;
        }

        // Checked only after credentials are built, so a missing docPath still ends init with no
        // service created.
        if (options.containsKey("docPath")) {
            docPath = options.getString("docPath");
        } else {
            callbackParam(callback, "docPath参数为必填, 并且值必须为plus.io.convertLocalFileSystemURL('_doc')");
            return;
        }

        String regionName = options.getString("regionName");
        // HTTPS is on unless the caller passes isHttps false.
        Boolean isHttps = true;
        if (options.containsKey("isHttps")) {
            isHttps = options.getBooleanValue("isHttps");
        }

        //初始化cosService
        serviceConfig = new CosXmlServiceConfig.Builder()
            .setRegion(regionName)
            .isHttps(isHttps)
            .builder();

        // Reached only when every check above passed; the caller then gets {status: true}.
        xmlService = new CosXmlService(mWXSDKInstance.getContext(), serviceConfig, credentialProvider);
        callbackSucc(callback);
    }

    /**
     * Clears only dataModel and xmlService; listeners, stored upload ids and isAuth stay, and any
     * request method needs a new init before it runs again.
     */
    @UniJSMethod(uiThread = false)
    public void destroy(JSONObject options, final UniJSCallback callback) {
        dataModel = null;
        xmlService = null;

        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setUploadObjectListener(JSONObject options, UniJSCallback callback) {
        // Replaces any previous subscriber and fires {status: true} at once with keep-alive, so
        // the same JS callback can keep getting later upload events.
        uploadObjectListenCallback = callback;
        JSONObject newData = new JSONObject();
        //前端回调判断连续监听
        newData.put("status", true);
        uploadObjectListenCallback.invokeAndKeepAlive(newData);
    }

    @UniJSMethod(uiThread = false)
    public void removeUploadObjectListener(JSONObject options, UniJSCallback callback) {
        //若存在就移除监听事件回调
        if (uploadObjectListenCallback != null) {
            // Clearing the reference is enough to stop upload events, because each handler checks
            // for null before sending.
            uploadObjectListenCallback = null;
        }

        callbackSucc(callback);
    }

    /**
     * Reports {status: true} as soon as the task is set up, not when the transfer ends; completion
     * and errors come only through the upload listener.
     */
    @UniJSMethod(uiThread = false)
    public void uploadObject(JSONObject options, final UniJSCallback callback) {
        if (
            !options.containsKey("bucket")
                || !options.containsKey("key")
                || !options.containsKey("path")
            ) {
            callbackParam(callback, "bucket、key和path参数为必填");
            return;
        }

        String bucket = options.getString("bucket");
        String key = options.getString("key");
        String path = options.getString("path");
        // Passing through java.io.File drops duplicate and trailing separators from the given
        // path.
        String filePath = new File(path).toString();

        String uploadId = null;
        // An id is stored only when an earlier upload of this key sent progress and has not
        // succeeded. It is passed to transferManager.upload so that upload can be resumed; null
        // starts a new one.
        if (uploadIdList.containsKey(key)) {
            uploadId = uploadIdList.get(key);
        }

        TransferConfig transferConfig = null; //可选
        // sliceSize sets the multipart part size; without it the SDK's default TransferConfig
        // applies.
        if (options.containsKey("sliceSize")) {
            long sliceSize = options.getLongValue("sliceSize");
            transferConfig = new TransferConfig.Builder()
                .setSliceSizeForUpload(sliceSize)
                .build();
        } else {
            transferConfig = new TransferConfig.Builder().build();
        }

        // A new TransferManager is made for each call, but all of them share the one xmlService
        // built by init.
        TransferManager transferManager = new TransferManager(xmlService, transferConfig);

        final COSXMLUploadTask cosxmlUploadTask =
            transferManager.upload(bucket, key, filePath, uploadId);
        cosxmlUploadTask.setCosXmlProgressListener(new CosXmlProgressListener() {
            @Override
            public void onProgress(long complete, long target) {//上传到cos的过程
                String id = cosxmlUploadTask.getUploadId();
                // Only the first id seen for a key is kept, so if two uploads of the same key
                // overlap, the second one's id is never stored.
                if (!uploadIdList.containsKey(key)) {
                    uploadIdList.put(key, id);
                }
                if (uploadObjectListenCallback == null) return;
                // Example event: {eventType: "onProgress", key: "a.png", currentSize: 524288,
                // totalSize: 2097152} means a quarter is uploaded.
                JSONObject newData = new JSONObject();
                newData.put("eventType", "onProgress");
                newData.put("key", key);
                newData.put("currentSize", complete);
                newData.put("totalSize", target);
                uploadObjectListenCallback.invokeAndKeepAlive(newData);
            }
        });
        cosxmlUploadTask.setCosXmlResultListener(new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest cosXmlRequest, CosXmlResult cosXmlResult) {
                // Removing the id on success means the next upload of this key starts a new
                // multipart upload.
                if (uploadIdList.containsKey(key)) {
                    uploadIdList.remove(key);
                }
                if (uploadObjectListenCallback == null) return;
                JSONObject newData = new JSONObject();
                newData.put("eventType", "onSuccess");
                newData.put("key", key);
                uploadObjectListenCallback.invokeAndKeepAlive(newData);
            }

            @Override
            public void onFail(CosXmlRequest cosXmlRequest, CosXmlClientException clientException,
                               CosXmlServiceException serviceException) {
                // On failure the stored id stays, so cancelUpload can still abort it or a retry
                // can pass it back.
                if (uploadObjectListenCallback == null) return;
                JSONObject newData = new JSONObject();
                newData.put("eventType", "onFail");
                newData.put("key", key);
                // Uses the service exception's code and message when there is one, otherwise the
                // client exception's.
                newData.put("code", serviceException != null ? serviceException.getErrorCode() : clientException.errorCode);
                newData.put("msg", (serviceException != null ? serviceException : clientException).getLocalizedMessage());
                uploadObjectListenCallback.invokeAndKeepAlive(newData);
            }
        });

        JSONObject newData = new JSONObject();
        newData.put("status", true);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void cancelUpload(JSONObject options, final UniJSCallback callback) {
        // Works only for keys still in uploadIdList, meaning uploads that sent at least one
        // progress event and have not succeeded; any other key gets a code-911 failure.
        if (!options.containsKey("bucket") || !options.containsKey("key")) {
            callbackParam(callback, "bucket和key参数为必填");
            return;
        }

        String bucket = options.getString("bucket");
        final String key = options.getString("key");
        if (uploadIdList.containsKey(key)) {
            String uploadId = uploadIdList.get(key);
            AbortMultiUploadRequest abortMultiUploadRequest =
                new AbortMultiUploadRequest(bucket, key, uploadId);

            // Sends an abort for the stored multipart upload id; the result goes to this call's
            // callback, not the upload listener.
            xmlService.abortMultiUploadAsync(
                abortMultiUploadRequest, new CosXmlResultListener() {
                    @Override
                    public void onSuccess(CosXmlRequest cosXmlRequest, CosXmlResult cosXmlResult) {
                        JSONObject newData = new JSONObject();
                        newData.put("status", true);
                        newData.put("key", key);
                        callback.invoke(newData);
                    }

                    @Override
                    public void onFail(
                        CosXmlRequest cosXmlRequest, CosXmlClientException clientException,
                        CosXmlServiceException serviceException) {
                        // Unlike the upload handler, this one checks the client exception first; a
                        // service error is reported as code 911 with the service message.
                        callbackFail(callback, clientException != null ? clientException.errorCode : 911, (clientException != null ? clientException : serviceException).getLocalizedMessage());
                    }
                });
        } else {
            callbackFail(callback, "该下载不存在");
        }
    }

    @UniJSMethod(uiThread = false)
    public void setDownloadObjectListener(JSONObject options, UniJSCallback callback) {
        // Same pattern as the upload listener: replaces the subscriber and confirms at once with
        // {status: true}.
        downloadObjectListenCallback = callback;
        JSONObject newData = new JSONObject();
        newData.put("status", true);
        downloadObjectListenCallback.invokeAndKeepAlive(newData);
    }

    @UniJSMethod(uiThread = false)
    public void removeDownloadObjectListener(JSONObject options, UniJSCallback callback) {
        //若存在就移除监听事件回调
        if (downloadObjectListenCallback != null) {
            downloadObjectListenCallback = null;
        }

        callbackSucc(callback);
    }

    /**
     * Like uploadObject, it answers {status: true} right after setup and sends progress, the final
     * path and errors to the download listener; there is no resume map for downloads.
     */
    @UniJSMethod(uiThread = false)
    public void downloadObject(JSONObject options, UniJSCallback callback) {
        if (
            !options.containsKey("bucket") || !options.containsKey("key")
            ) {
            callbackParam(callback, "bucket和key参数为必填");
            return;
        }

        String bucket = options.getString("bucket");
        final String key = options.getString("key");
        // filePath is the absolute directory passed to the SDK, while localPath is the
        // "_doc"-relative file path reported on success. Example: path "img" and name "a.png" give
        // filePath docPath + "/img" and localPath "_doc/img/a.png"; with neither, key "x.jpg"
        // gives filePath docPath and localPath "_doc/x.jpg".
        String filePath = docPath; //默认为_doc根目录
        String localPath = "_doc";
        if (options.containsKey("path")) {
            String path = options.getString("path");
            filePath += "/" + path;
            localPath += "/" + path;
        }

        // The local file name is the object key unless name is given.
        String name = key; //下载项的本地名称
        if (options.containsKey("name")) {
            name = options.getString("name");
            localPath += "/" + name;
        } else {
            localPath += "/" + key;
        }

//        文件不存在就创建
        File docFile = new File(filePath);
        // mkdirs also creates missing parent folders; its return value is not checked.
        if (!docFile.exists()) docFile.mkdirs();

        TransferConfig transferConfig =
            new TransferConfig.Builder().build();

        TransferManager transferManager =
            new TransferManager(xmlService, transferConfig);

        // A final copy so the result listener below can capture the path.
        final String finalLocalPath = localPath;
        COSXMLDownloadTask cosxmlDownloadTask = transferManager.download(mWXSDKInstance.getContext()
            .getApplicationContext(), bucket, key, filePath, name);
        // Progress events have the same shape as upload events, sent on the download listener.
        cosxmlDownloadTask.setCosXmlProgressListener(new CosXmlProgressListener() {
            @Override
            public void onProgress(long complete, long target) {
                if (downloadObjectListenCallback == null) return;
                JSONObject newData = new JSONObject();
                newData.put("eventType", "onProgress");
                newData.put("key", key);
                newData.put("currentSize", complete);
                newData.put("totalSize", target);
                downloadObjectListenCallback.invokeAndKeepAlive(newData);
            }
        });
        cosxmlDownloadTask.setCosXmlResultListener(new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest cosXmlRequest, CosXmlResult cosXmlResult) {
                if (downloadObjectListenCallback == null) return;
                JSONObject newData = new JSONObject();
                newData.put("eventType", "onSuccess");
                newData.put("key", key);
                newData.put("path", finalLocalPath);
                downloadObjectListenCallback.invokeAndKeepAlive(newData);
            }

            @Override
            public void onFail(
                CosXmlRequest cosXmlRequest, CosXmlClientException clientException,
                CosXmlServiceException serviceException) {
                if (downloadObjectListenCallback == null) return;
                JSONObject newData = new JSONObject();
                newData.put("eventType", "onFail");
                newData.put("key", key);
                newData.put("code", serviceException != null ? serviceException.getErrorCode() : clientException.errorCode);
                newData.put("msg", (serviceException != null ? serviceException : clientException).getLocalizedMessage());
                downloadObjectListenCallback.invokeAndKeepAlive(newData);
            }
        });

        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void deleteObject(JSONObject options, final UniJSCallback callback) {
        // Both success and failure answer on the same callback; versionID is optional and picks
        // one version of the object.
        if (!options.containsKey("bucket") || !options.containsKey("key")) {
            callbackParam(callback, "bucket和key参数为必填");
            return;
        }
        //发出删除单个文件请求
        String bucket = options.getString("bucket");
        final String key = options.getString("key");

        DeleteObjectRequest deleteObjectRequest = new DeleteObjectRequest(bucket, key);
        if (options.containsKey("versionID")) {
            deleteObjectRequest.setVersionId(options.getString("versionID"));
        }
        xmlService.deleteObjectAsync(deleteObjectRequest, new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest cosXmlRequest, CosXmlResult cosXmlResult) { //删除单个对象成功回调
                JSONObject newData = new JSONObject();
                newData.put("status", true);
                newData.put("key", key);
                callback.invoke(newData);
            }

            @Override
            public void onFail(
                CosXmlRequest cosXmlRequest, CosXmlClientException clientException,
                CosXmlServiceException serviceException) { //删除单个对象失败回调
                JSONObject newData = new JSONObject();
                // The failure payload has no status field, only code, msg and key, and it checks
                // the client exception before the service exception.
                newData.put("code", clientException != null ? clientException.errorCode : serviceException.getErrorCode());
                newData.put("msg", (clientException != null ? clientException : serviceException).getLocalizedMessage());
                newData.put("key", key);
                callback.invoke(newData);
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public void deleteObjects(JSONObject options, final UniJSCallback callback) {
        // Needs a passing platform check in init; without one it returns code 110 before reading
        // any options.
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (
            !options.containsKey("bucket") || !options.containsKey("keyList")
            ) {
            callbackParam(callback, "bucket和keyList参数为必填");
            return;
        }

        //发出删除多个对象请求
        String bucket = options.getString("bucket");
        JSONArray keyList = options.getJSONArray("keyList");
        List<String> keyContent = new ArrayList<>();
        // Each keyList entry is read as a string; an empty list sends a request with no keys.
        for (int i = 0; i < keyList.size(); i++) {
            keyContent.add(keyList.getString(i));
        }

        DeleteMultiObjectRequest deleteMultiObjectRequest =
            new DeleteMultiObjectRequest(bucket, keyContent);
        // Non-quiet mode asks COS to report every deleted key as well as every failure, and
        // dataModel passes these back in result.
        deleteMultiObjectRequest.setQuiet(false);

        xmlService.deleteMultiObjectAsync(deleteMultiObjectRequest, new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                DeleteMultiObjectResult deleteMultiObjectResult =
                    (DeleteMultiObjectResult) result;
                // Example success payload: {status: true, result: ...}, where result is the JSON
                // that dataModel builds from the SDK result.
                JSONObject res = dataModel.jsDeleteMultiObjectResult(deleteMultiObjectResult);
                JSONObject data = new JSONObject();
                data.put("status", true);
                data.put("result", res);
                callback.invoke(data);
            }

            @Override
            public void onFail(
                CosXmlRequest request, CosXmlClientException clientException,
                CosXmlServiceException serviceException
            ) {
                callbackFail(callback, clientException != null ? clientException.errorCode : 911, (clientException != null ? clientException : serviceException).getLocalizedMessage());
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public void listObject(JSONObject options, final UniJSCallback callback) {
        // Also needs a passing platform check before any bucket listing is allowed.
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (!options.containsKey("bucket")) {
            callbackParam(callback, "bucket参数为必填");
            return;
        }

        //查询桶中对象列表
        String bucket = options.getString("bucket");
        GetBucketRequest getBucketRequest = new GetBucketRequest(bucket);
        // Each filter is set only when given: prefix, maxKeys, delimiter, marker and encodingType;
        // otherwise the COS defaults apply.
        if (options.containsKey("prefix")) {
            getBucketRequest.setPrefix(options.getString("prefix"));
        }
        if (options.containsKey("maxKeys")) {
            getBucketRequest.setMaxKeys(options.getLongValue("maxKeys"));
        }
        if (options.containsKey("delimiter")) {
            getBucketRequest.setDelimiter(options.getString("delimiter"));
        }
        if (options.containsKey("marker")) {
            getBucketRequest.setMarker(options.getString("marker"));
        }
        if (options.containsKey("encodingType")) {
            getBucketRequest.setEncodingType(options.getString("encodingType"));
        }

        xmlService.getBucketAsync(getBucketRequest, new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                GetBucketResult getBucketResult = (GetBucketResult) result;
                //桶中对象列表
                JSONObject res = dataModel.jsListBucketResult(getBucketResult);
                JSONObject data = new JSONObject();
                data.put("status", true);
                data.put("result", res);
                callback.invoke(data);
            }

            @Override
            public void onFail(
                CosXmlRequest request, CosXmlClientException clientException,
                CosXmlServiceException serviceException
            ) {
                callbackFail(callback, clientException != null ? clientException.errorCode : 911, (clientException != null ? clientException : serviceException).getLocalizedMessage());
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public void headObject(JSONObject options, final UniJSCallback callback) {
        if (!options.containsKey("bucket") || !options.containsKey("key")) {
            callbackParam(callback, "bucket和key参数为必填");
            return;
        }

        //读取对象信息
        String bucket = options.getString("bucket");
        final String key = options.getString("key");
        // versionID, when given, reads the metadata of that version instead of the current object.
        HeadObjectRequest headObjectRequest = new HeadObjectRequest(bucket, key);
        if (options.containsKey("versionID")) {
            headObjectRequest.setVersionId(options.getString("versionID"));
        }
        xmlService.headObjectAsync(headObjectRequest, new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest cosXmlRequest, CosXmlResult cosXmlResult) {
                HeadObjectResult headObjectResult = (HeadObjectResult) cosXmlResult;
                JSONObject res = dataModel.jsHeadObjectResult(headObjectResult);
                JSONObject data = new JSONObject();
                data.put("status", true);
                data.put("result", res);
                callback.invoke(data);
            }

            @Override
            public void onFail(
                CosXmlRequest cosXmlRequest, CosXmlClientException clientException,
                CosXmlServiceException serviceException) {
                // The only failure payload here that carries status false; like the upload
                // handler, it prefers the service exception's code and message.
                JSONObject newData = new JSONObject();
                newData.put("status", false);
                newData.put("code", serviceException != null ? serviceException.getErrorCode() : clientException.errorCode);
                newData.put("msg", (serviceException != null ? serviceException : clientException).getLocalizedMessage());
                callback.invoke(newData);
            }
        });
    }

    /**
     * On API 23 and above it asks for any missing external-storage read and write permissions in
     * one request with code 100. It casts the module context to Activity, so that context must be
     * an Activity.
     */
    private void checkPermission() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            List<String> permissionList = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(
                mWXSDKInstance.getContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if (ActivityCompat.checkSelfPermission(
                mWXSDKInstance.getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            // Nothing is requested when both permissions are already granted.
            if (permissionList.size() != 0) {
                ActivityCompat.requestPermissions(
                    (Activity) mWXSDKInstance.getContext(),
                    permissionList.toArray(new String[0]),
                    100
                );
            }
        }
    }

    /**
     * 回调函数code和msg
     * @param callback 回调方法
     * @param code 返回状态码
     * @param msg 返回状态信息
     */
    private void callbackParam(UniJSCallback callback, int code, String msg) {
        // Parameter-error payload {code, msg} with no status field; init and the request methods
        // use it before any network call.
        JSONObject newData = new JSONObject();
        newData.put("code", code);
        newData.put("msg", msg);
        callback.invoke(newData);
    }
    //重载110参数回调
    private void callbackParam(UniJSCallback callback, String msg) {
        // Example: callbackParam(cb, "bucket参数为必填") sends {code: 110, msg: "bucket参数为必填"}.
        callbackParam(callback, 110, msg);
    }

    //回调成功状态信息
    private void callbackSucc(UniJSCallback callback, Boolean status) {
        // Payload with only a status flag; init, destroy, the listener removals and the transfer
        // starts all send it with true.
        JSONObject newData = new JSONObject();
        newData.put("status", status);
        callback.invoke(newData);
    }
    //重载回调默认true
    private void callbackSucc(UniJSCallback callback) {
        callbackSucc(callback, true);
    }

    //回调失败状态信息
    private void callbackFail(UniJSCallback callback, int code, String msg) {
        // Same {code, msg} shape as callbackParam; only the default code differs, 911 here against
        // 110 there, which lets the front end tell request failures from bad input.
        JSONObject newData = new JSONObject();
        newData.put("code", code);
        newData.put("msg", msg);
        callback.invoke(newData);
    }
    //重载默认911
    private void callbackFail(UniJSCallback callback, String msg) {
        // Used when there is no SDK error code, for example when cancelUpload gets a key it has no
        // upload id for.
        callbackFail(callback, 911, msg);
    }
}
