/*
 * Forwards the IM SDK's advanced message events to one uni-app JavaScript callback. Each event
 * becomes a JSONObject with an "eventType" key plus event data converted by the shared
 * RYIMDataModel, and is sent with invokeAndKeepAlive so the same callback can fire many times.
 * setCallback stores the callback, and getListener lazily builds one SDK listener whose handlers
 * read that field only when an event arrives, so the two calls may come in either order. For a new
 * image, sound, file or video message, the media is looked up on disk and downloaded if it is
 * absent, and the message is reported once for each download progress, success or error.
 */
package com.garviren.tencentavsmart;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMDownloadCallback;
import com.tencent.imsdk.v2.V2TIMElem;
import com.tencent.imsdk.v2.V2TIMFileElem;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMImageElem;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageExtension;
import com.tencent.imsdk.v2.V2TIMMessageReactionChangeInfo;
import com.tencent.imsdk.v2.V2TIMMessageReceipt;
import com.tencent.imsdk.v2.V2TIMSoundElem;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMVideoElem;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.io.File;
import java.util.List;

/**
 * Each instance keeps its own listener and callback, so separate instances forward to separate JS
 * callbacks.
 */
public class RYAdvancedMsgListener {
    /**
     * Null until the first getListener call, then reused for the life of this object.
     */
    private V2TIMAdvancedMsgListener mListener = null;
    /**
     * Read when each event arrives and again inside the download callbacks, so replacing it
     * redirects later reports, including those of downloads that are already running.
     */
    private UniJSCallback mAdvancedMsgListenCallback;
    /**
     * Taken once when the object is built; it converts SDK objects to JSON and supplies the local
     * paths that downloaded media are saved to.
     */
    private RYIMDataModel dataModel = RYIMDataModel.getInstance();


    /**
     * A null argument makes every handler below skip new events, since each one first checks this
     * field.
     */
    public void setCallback(UniJSCallback cb){
        mAdvancedMsgListenCallback=cb;
    }
    /**
     * Returns the same listener object on every call after the first, so a caller that registers
     * it twice registers one instance.
     */
    public V2TIMAdvancedMsgListener getListener() {

        if (mListener == null) {
            // Every override converts its arguments through dataModel, labels the result with its
            // own event name under eventType, and forwards it; they differ only in the extra keys
            // they add.
            mListener = new V2TIMAdvancedMsgListener() {
                @Override
                public void onRecvNewMessage(V2TIMMessage msg) {
                    // A message with nothing to download is reported at once. A media message is
                    // not reported until its first download event, or until its file is found
                    // already on disk.
                    super.onRecvNewMessage(msg);
                    if (mAdvancedMsgListenCallback != null) {
                        int elemType = msg.getElemType();
                        // The switch below dispatches on this JS-side number, not on the raw SDK
                        // elemType. A value that matches no case reaches no branch, so no report
                        // is sent for it.
                        int jsElemType = dataModel.jsElemType(elemType);
                        // The false flag is passed through to jsMessage unchanged; its effect is
                        // defined in the data model.
                        JSONObject callbackJson = dataModel.jsMessage(msg, false);
                        // result is shared by every download callback started for this message,
                        // and each callback re-sends the whole object after changing it.
                        JSONObject result = new JSONObject();
                        result.put("eventType", "onRecvNewMessage");
                        result.put("elemType", jsElemType);
                        result.put("message", callbackJson);
                        // Final so the anonymous callbacks can capture it. It gathers one status
                        // per download, so each report carries the latest state of every download
                        // started so far.
                        final JSONObject download = new JSONObject();

                        // Image and video reports nest their statuses inside download, keyed by
                        // image type number or by "snapshot" and "video". Sound and file reports
                        // put the status object directly under download.
                        switch (jsElemType){
                            case 3:
                                List<V2TIMImageElem.V2TIMImage> imageList = msg.getImageElem().getImageList();
                                // The label lets the already-on-disk branch leave the whole image
                                // loop, not just the inner switch.
                                AAA:{
                                    for(V2TIMImageElem.V2TIMImage msgelem : imageList){
                                        // Only image type 0 leads to a download or a report; types
                                        // 1 and 2 fall to the empty cases below.
                                        final int imageType = dataModel.jsImageType(msgelem.getType());
                                        switch (imageType){
                                            case 0:
                                                String uuid = msgelem.getUUID();
                                                // The local path is derived from the image UUID, so
                                                // the same image always maps to the same file. That
                                                // lets the exists check below skip a second
                                                // download.
                                                String oPath = dataModel.hyDownloadPath(uuid);
                                                if(!new File(oPath).exists()){
                                                    // Results come back through this callback, and each
                                                    // one rewrites the "0" entry of download and
                                                    // re-sends result.
                                                    msgelem.downloadImage(oPath, new V2TIMDownloadCallback() {
                                                        @Override
                                                        public void onSuccess() {
                                                            JSONObject onSuccess = new JSONObject();
                                                            onSuccess.put("eventType", "onSuccess");
                                                            // Example: after success, download is
                                                            // {"0":{"eventType":"onSuccess"}}, and result
                                                            // carries it under "download".
                                                            download.put(String.valueOf(imageType), onSuccess);
                                                            result.put("download", download);
                                                            mAdvancedMsgListenCallback.invokeAndKeepAlive(result);
                                                        }

                                                        @Override
                                                        public void onError(int code, String msg) {
                                                            JSONObject onError = new JSONObject();
                                                            onError.put("eventType", "onError");
                                                            onError.put("code", code);
                                                            onError.put("msg", msg);
                                                            download.put(String.valueOf(imageType), onError);
                                                            result.put("download", download);
                                                            mAdvancedMsgListenCallback.invokeAndKeepAlive(result);
                                                        }

                                                        @Override
                                                        public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {
                                                            // Each progress tick replaces the previous "0"
                                                            // entry, so the JS side receives one report per
                                                            // tick, each carrying only the newest progress.
                                                            JSONObject onProgress = dataModel.jsProgressInfo(progressInfo);
                                                            JSONObject js = new JSONObject();
                                                            js.put("eventType", "onProgress");
                                                            js.put("progressInfo", onProgress);
                                                            download.put(String.valueOf(imageType), js);
                                                            result.put("download", download);
                                                            mAdvancedMsgListenCallback.invokeAndKeepAlive(result);
                                                        }
                                                    });
                                                }else {
                                                    // The file is already on disk, so success is
                                                    // reported at once without a download callback.
                                                    JSONObject onSuccess = new JSONObject();
                                                    onSuccess.put("eventType", "onSuccess");
                                                    download.put(String.valueOf(imageType), onSuccess);
                                                    result.put("download", download);
                                                    mAdvancedMsgListenCallback.invokeAndKeepAlive(result);
                                                    // Leaves the loop, so once a type 0 image is found
                                                    // on disk, no later image in the list is examined.
                                                    break AAA;
                                                }
                                                // This plain break exits only the inner switch, so
                                                // the loop goes on to the next image after a
                                                // download has been started.
                                                break;
                                            // Image types 1 and 2 are neither downloaded nor
                                            // reported.
                                            case 1:
                                                break;
                                            case 2:
                                                break;
                                        }
                                    }
                                }

                                break;//图片
                            case 4:
                                //语音
                                V2TIMSoundElem soundElem = msg.getSoundElem();
                                String uuid = soundElem.getUUID();
                                // Sound uses the same UUID-keyed path scheme as images and files.
                                String oPath = dataModel.hyDownloadPath(uuid);
                                if(!new File(oPath).exists()){
                                    // The status object is put straight under download, replacing
                                    // any earlier progress entry. The message is re-sent on every
                                    // callback.
                                    soundElem.downloadSound(oPath, new V2TIMDownloadCallback() {
                                        @Override
                                        public void onSuccess() {
                                            JSONObject onSuccess = new JSONObject();
                                            onSuccess.put("eventType", "onSuccess");
                                            result.put("download", onSuccess);
                                            mAdvancedMsgListenCallback.invokeAndKeepAlive(result);
                                        }

                                        @Override
                                        public void onError(int code, String msg) {
                                            JSONObject onFailure = new JSONObject();
                                            // Sound failures are labelled "onFailure", with the
                                            // SDK error code and text alongside.
                                            onFailure.put("eventType", "onFailure");
                                            onFailure.put("code", code);
                                            onFailure.put("msg", msg);
                                            result.put("download", onFailure);
                                            mAdvancedMsgListenCallback.invokeAndKeepAlive(result);
                                        }

                                        @Override
                                        public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {
                                            // The progress is converted by the data model and
                                            // wrapped with eventType onProgress before being sent.
                                            JSONObject onProgress = dataModel.jsProgressInfo(progressInfo);
                                            JSONObject js = new JSONObject();
                                            js.put("eventType", "onProgress");
                                            js.put("progressInfo", onProgress);
                                            result.put("download", js);
                                            mAdvancedMsgListenCallback.invokeAndKeepAlive(result);
                                        }
                                    });
                                }else {
                                    // The sound file is already on disk, so one success report is
                                    // sent and nothing is downloaded.
                                    JSONObject onSuccess = new JSONObject();
                                    onSuccess.put("eventType", "onSuccess");
                                    result.put("download", onSuccess);
                                    mAdvancedMsgListenCallback.invokeAndKeepAlive(result);
                                }
                                break;
                            case 6:
                                //文件
                                V2TIMFileElem fileElem = msg.getFileElem();
                                String fileUUID = fileElem.getUUID();
                                // File messages are saved by UUID through the same path helper as
                                // sound and images.
                                String filePath = dataModel.hyDownloadPath(fileUUID);
                                if(!new File(filePath).exists()){
                                    // The callbacks mirror the sound branch: status under
                                    // download, failure named "onFailure", one report per event.
                                    fileElem.downloadFile(filePath, new V2TIMDownloadCallback() {
                                        @Override
                                        public void onSuccess() {
                                            JSONObject onSuccess = new JSONObject();
                                            onSuccess.put("eventType", "onSuccess");
                                            result.put("download", onSuccess);
                                            mAdvancedMsgListenCallback.invokeAndKeepAlive(result);
                                        }

                                        @Override
                                        public void onError(int code, String msg) {
                                            // The error code and SDK message are passed through
                                            // unchanged for the JS side.
                                            JSONObject onFailure = new JSONObject();
                                            onFailure.put("eventType", "onFailure");
                                            onFailure.put("code", code);
                                            onFailure.put("msg", msg);
                                            result.put("download", onFailure);
                                            mAdvancedMsgListenCallback.invokeAndKeepAlive(result);
                                        }

                                        @Override
                                        public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {
                                            // Each progress tick overwrites download and triggers
                                            // a report.
                                            JSONObject onProgress = dataModel.jsProgressInfo(progressInfo);
                                            JSONObject js = new JSONObject();
                                            js.put("eventType", "onProgress");
                                            js.put("progressInfo", onProgress);
                                            result.put("download", js);
                                            mAdvancedMsgListenCallback.invokeAndKeepAlive(result);
                                        }
                                    });
                                }else {
                                    // The file already exists locally, so a single success report
                                    // is sent.
                                    JSONObject onSuccess = new JSONObject();
                                    onSuccess.put("eventType", "onSuccess");
                                    result.put("download", onSuccess);
                                    mAdvancedMsgListenCallback.invokeAndKeepAlive(result);
                                }
                                break;
                            case 5:
                                //视频
                                V2TIMVideoElem videoElem = msg.getVideoElem();
                                String snapshotUUID = videoElem.getSnapshotUUID();
                                // The video cover uses hySnapshotPath keyed by the snapshot UUID,
                                // while the video itself uses hyDownloadPath, so the two are
                                // stored apart.
                                String sPath = dataModel.hySnapshotPath(snapshotUUID);
                                // The snapshot is handled first, but the video check below runs
                                // whatever the snapshot's outcome, so reports from the two
                                // downloads can interleave.
                                if(!new File(sPath).exists()){
                                    videoElem.downloadSnapshot(sPath, new V2TIMDownloadCallback() {
                                        @Override
                                        public void onSuccess() {
                                            JSONObject onSuccess = new JSONObject();
                                            onSuccess.put("eventType", "onSuccess");
                                            // Only the "snapshot" entry is touched, so a "video"
                                            // entry already present in download is kept and sent
                                            // along.
                                            download.put("snapshot", onSuccess);
                                            result.put("download", download);
                                            mAdvancedMsgListenCallback.invokeAndKeepAlive(result);
                                        }

                                        @Override
                                        public void onError(int code, String msg) {
                                            JSONObject onError = new JSONObject();
                                            onError.put("eventType", "onError");
                                            onError.put("code", code);
                                            onError.put("msg", msg);
                                            // The snapshot error is recorded under "snapshot"
                                            // without affecting the video entry.
                                            download.put("snapshot", onError);
                                            result.put("download", download);
                                            mAdvancedMsgListenCallback.invokeAndKeepAlive(result);
                                        }

                                        @Override
                                        public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {
                                            JSONObject onProgress = dataModel.jsProgressInfo(progressInfo);
                                            JSONObject js = new JSONObject();
                                            js.put("eventType", "onProgress");
                                            js.put("progressInfo", onProgress);
                                            // Snapshot progress replaces only the "snapshot"
                                            // entry.
                                            download.put("snapshot", js);
                                            result.put("download", download);
                                            mAdvancedMsgListenCallback.invokeAndKeepAlive(result);
                                        }
                                    });
                                }else {
                                    // The snapshot already exists, so an immediate report is sent
                                    // that holds only this entry until the video status is added.
                                    JSONObject onSuccess = new JSONObject();
                                    onSuccess.put("eventType", "onSuccess");
                                    download.put("snapshot", onSuccess);
                                    result.put("download", download);
                                    mAdvancedMsgListenCallback.invokeAndKeepAlive(result);
                                }
                                // Example: the snapshot is on disk and the video is not. The first
                                // report holds {"snapshot":{onSuccess}}, and each later video
                                // event sends {"snapshot":{onSuccess},"video":{...}}.
                                String videoUUID = videoElem.getVideoUUID();
                                String videoPath = dataModel.hyDownloadPath(videoUUID);
                                if(!new File(videoPath).exists()){
                                    // The video download writes its status under "video" in the
                                    // same shared download object.
                                    videoElem.downloadVideo(videoPath, new V2TIMDownloadCallback() {
                                        @Override
                                        public void onSuccess() {
                                            JSONObject onSuccess = new JSONObject();
                                            onSuccess.put("eventType", "onSuccess");
                                            download.put("video", onSuccess);
                                            result.put("download", download);
                                            mAdvancedMsgListenCallback.invokeAndKeepAlive(result);
                                        }

                                        @Override
                                        public void onError(int code, String msg) {
                                            // The video error keeps the "onError" name used for
                                            // images and snapshots.
                                            JSONObject onError = new JSONObject();
                                            onError.put("eventType", "onError");
                                            onError.put("code", code);
                                            onError.put("msg", msg);
                                            download.put("video", onError);
                                            result.put("download", download);
                                            mAdvancedMsgListenCallback.invokeAndKeepAlive(result);
                                        }

                                        @Override
                                        public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {
                                            // Video progress replaces only the "video" entry, so
                                            // the snapshot status still travels with each tick.
                                            JSONObject onProgress = dataModel.jsProgressInfo(progressInfo);
                                            JSONObject js = new JSONObject();
                                            js.put("eventType", "onProgress");
                                            js.put("progressInfo", onProgress);
                                            download.put("video", js);
                                            result.put("download", download);
                                            mAdvancedMsgListenCallback.invokeAndKeepAlive(result);
                                        }
                                    });
                                }else {
                                    // The video already exists locally, so its success is added
                                    // and the message is reported at once.
                                    JSONObject onSuccess = new JSONObject();
                                    onSuccess.put("eventType", "onSuccess");
                                    download.put("video", onSuccess);
                                    result.put("download", download);
                                    mAdvancedMsgListenCallback.invokeAndKeepAlive(result);
                                }
                                break;
                            // These element types carry no media this code downloads, so the
                            // message goes out once, with no "download" key.
                            case 1:
                            case 2:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                                // nothing to download, report the message directly
                                mAdvancedMsgListenCallback.invokeAndKeepAlive(result);
                                break;
                        }
                    }
                }

                @Override
                public void onRecvMessageReadReceipts(List<V2TIMMessageReceipt> receiptList) {
                    super.onRecvMessageReadReceipts(receiptList);
                    if(mAdvancedMsgListenCallback == null){
                        return;
                    }
                    // The whole receipt list is converted in one call, so one event yields one
                    // report however many receipts it holds.
                    JSONArray jsReceiptList = dataModel.jsMessageReceiptList(receiptList);
                    JSONObject result = new JSONObject();
                    result.put("eventType", "onRecvMessageReadReceipts");
                    result.put("receiptList", jsReceiptList);
                    mAdvancedMsgListenCallback.invokeAndKeepAlive(result);
                }

                @Override
                public void onRecvC2CReadReceipt(List<V2TIMMessageReceipt> receiptList) {
                    super.onRecvC2CReadReceipt(receiptList);
                    if(mAdvancedMsgListenCallback == null){
                        return;
                    }
                    JSONArray jsReceiptList = dataModel.jsMessageReceiptList(receiptList);
                    JSONObject result = new JSONObject();
                    result.put("eventType", "onRecvC2CReadReceipt");
                    result.put("receiptList", jsReceiptList);
                    mAdvancedMsgListenCallback.invokeAndKeepAlive(result);
                }

                @Override
                public void onRecvMessageRevoked(String msgID, V2TIMUserFullInfo operateUser, String reason) {
                    super.onRecvMessageRevoked(msgID, operateUser, reason);
                    if(mAdvancedMsgListenCallback == null){
                        return;
                    }
                    // The operator is converted through the data model before being placed under
                    // operateUser.
                    JSONObject jsUserFullInfo = dataModel.jsUserFullInfo(operateUser);
                    JSONObject result = new JSONObject();
                    result.put("eventType", "onRecvMessageRevoked");
                    result.put("operateUser", jsUserFullInfo);
                    result.put("msgId", msgID);
                    result.put("reason", reason);
                    mAdvancedMsgListenCallback.invokeAndKeepAlive(result);
                }

                @Override
                public void onRecvMessageModified(V2TIMMessage msg) {
                    super.onRecvMessageModified(msg);
                    if(mAdvancedMsgListenCallback == null){
                        return;
                    }
                    JSONObject message = dataModel.jsMessage(msg, false);
                    JSONObject result = new JSONObject();
                    result.put("eventType", "onRecvMessageModified");
                    result.put("msg", message);
                    mAdvancedMsgListenCallback.invokeAndKeepAlive(result);
                }

                @Override
                public void onRecvMessageExtensionsChanged(String msgID, List<V2TIMMessageExtension> extensions) {
                    super.onRecvMessageExtensionsChanged(msgID, extensions);
                    if(mAdvancedMsgListenCallback == null){
                        return;
                    }
                    JSONObject result = new JSONObject();
                    JSONArray messageExtensionList = dataModel.jsMessageExtensionList(extensions);
                    result.put("eventType", "onRecvMessageExtensionsChanged");
                    result.put("msgId", msgID);
                    result.put("extensions", messageExtensionList);
                    mAdvancedMsgListenCallback.invokeAndKeepAlive(result);
                }

                // Deleted extension keys arrive as plain strings, so they are copied as they are
                // with no data model conversion.
                @Override
                public void onRecvMessageExtensionsDeleted(String msgID, List<String> extensionKeys) {
                    super.onRecvMessageExtensionsDeleted(msgID, extensionKeys);
                    if(mAdvancedMsgListenCallback == null){
                        return;
                    }
                    JSONObject result = new JSONObject();
                    // An empty key list yields an empty array, and the event is still reported.
                    JSONArray messageExtensionList = new JSONArray();
                    for(int i = 0; i < extensionKeys.size(); i++){
                        messageExtensionList.add(extensionKeys.get(i));
                    }
                    result.put("eventType", "onRecvMessageExtensionsDeleted");
                    result.put("msgId", msgID);
                    result.put("extensionKeys", messageExtensionList);
                    mAdvancedMsgListenCallback.invokeAndKeepAlive(result);
                }

                @Override
                public void onRecvMessageReactionsChanged(List<V2TIMMessageReactionChangeInfo> changeList) {
                    super.onRecvMessageReactionsChanged(changeList);
                    if(mAdvancedMsgListenCallback == null){
                        return;
                    }
                    JSONArray reactionChangeList = dataModel.jsMessageReactionChangeInfoList(changeList);
                    JSONObject result = new JSONObject();
                    result.put("eventType", "onRecvMessageReactionsChanged");
                    result.put("changeList", reactionChangeList);
                    mAdvancedMsgListenCallback.invokeAndKeepAlive(result);
                }

                @Override
                public void onGroupMessagePinned(String groupID, V2TIMMessage message, boolean isPinned, V2TIMGroupMemberInfo opUser) {
                    super.onGroupMessagePinned(groupID, message, isPinned, opUser);
                    if(mAdvancedMsgListenCallback == null){
                        return;
                    }
                    // The pinned message is converted the same way as a new message, with the same
                    // false flag passed to jsMessage.
                    JSONObject jsMessage = dataModel.jsMessage(message, false);
                    JSONObject jsGroupMemberInfo = dataModel.jsGroupMemberInfo(opUser);
                    JSONObject result = new JSONObject();
                    result.put("eventType", "onGroupMessagePinned");
                    result.put("message", jsMessage);
                    result.put("isPinned", isPinned);
                    result.put("opUser", jsGroupMemberInfo);
                    mAdvancedMsgListenCallback.invokeAndKeepAlive(result);
                }
            };
        }

        // Every call after the first returns the object built on the first call.
        return mListener;
    }
}
