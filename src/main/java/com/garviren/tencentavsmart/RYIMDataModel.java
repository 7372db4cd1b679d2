/*
 * Converts objects from the V2TIM instant-messaging SDK into fastjson JSONObject and JSONArray
 * trees for a JavaScript-facing layer, and converts JS values back: custom-info maps, native file
 * paths and enum numbers, in the methods prefixed hy. One shared instance from getInstance holds
 * docPath, which setPath fills and from which every media path is derived. Each media file gets a
 * native path under docPath/tencentIM/... and a matching "_doc/tencentIM/..." string that is
 * handed to JS. Message conversion dispatches on the element type and, when autoDownload is set,
 * starts background SDK downloads into those paths without waiting for them. Converters return an
 * empty object or array for null input, and enum mappers turn unknown numbers into a sentinel
 * (-911, or -1 for follow type).
 */
package com.garviren.tencentavsmart;

import android.graphics.Bitmap;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationListFilter;
import com.tencent.imsdk.v2.V2TIMConversationOperationResult;
import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.imsdk.v2.V2TIMDownloadCallback;
import com.tencent.imsdk.v2.V2TIMElem;
import com.tencent.imsdk.v2.V2TIMFaceElem;
import com.tencent.imsdk.v2.V2TIMFileElem;
import com.tencent.imsdk.v2.V2TIMFollowInfo;
import com.tencent.imsdk.v2.V2TIMFollowOperationResult;
import com.tencent.imsdk.v2.V2TIMFollowTypeCheckResult;
import com.tencent.imsdk.v2.V2TIMFriendApplication;
import com.tencent.imsdk.v2.V2TIMFriendCheckResult;
import com.tencent.imsdk.v2.V2TIMFriendGroup;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMFriendInfoResult;
import com.tencent.imsdk.v2.V2TIMFriendOperationResult;
import com.tencent.imsdk.v2.V2TIMGroupApplication;
import com.tencent.imsdk.v2.V2TIMGroupAtInfo;
import com.tencent.imsdk.v2.V2TIMGroupChangeInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMGroupMemberChangeInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberOperationResult;
import com.tencent.imsdk.v2.V2TIMGroupTipsElem;
import com.tencent.imsdk.v2.V2TIMImageElem;
import com.tencent.imsdk.v2.V2TIMLocationElem;
import com.tencent.imsdk.v2.V2TIMMergerElem;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageExtension;
import com.tencent.imsdk.v2.V2TIMMessageExtensionResult;
import com.tencent.imsdk.v2.V2TIMMessageReaction;
import com.tencent.imsdk.v2.V2TIMMessageReactionChangeInfo;
import com.tencent.imsdk.v2.V2TIMMessageReactionResult;
import com.tencent.imsdk.v2.V2TIMMessageReceipt;
import com.tencent.imsdk.v2.V2TIMMessageSearchResult;
import com.tencent.imsdk.v2.V2TIMMessageSearchResultItem;
import com.tencent.imsdk.v2.V2TIMOfficialAccountInfo;
import com.tencent.imsdk.v2.V2TIMOfficialAccountInfoResult;
import com.tencent.imsdk.v2.V2TIMOfflinePushInfo;
import com.tencent.imsdk.v2.V2TIMPermissionGroupInfo;
import com.tencent.imsdk.v2.V2TIMPermissionGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMPermissionGroupMemberOperationResult;
import com.tencent.imsdk.v2.V2TIMPermissionGroupOperationResult;
import com.tencent.imsdk.v2.V2TIMReceiveMessageOptInfo;
import com.tencent.imsdk.v2.V2TIMSignalingInfo;
import com.tencent.imsdk.v2.V2TIMSoundElem;
import com.tencent.imsdk.v2.V2TIMTextElem;
import com.tencent.imsdk.v2.V2TIMTopicInfo;
import com.tencent.imsdk.v2.V2TIMTopicInfoResult;
import com.tencent.imsdk.v2.V2TIMTopicOperationResult;
import com.tencent.imsdk.v2.V2TIMTopicPermissionResult;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMUserInfo;
import com.tencent.imsdk.v2.V2TIMUserStatus;
import com.tencent.imsdk.v2.V2TIMVideoElem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Its only instance state is docPath; every converter below is otherwise stateless and reads
 * docPath only to build file paths.
 */
public class RYIMDataModel {
    /**
     * Absolute root folder for downloaded or written media. It is null until setPath runs, so the
     * hy path helpers, the media converters and jsImage all depend on setPath having been called
     * first.
     */
    private String docPath;
    //单例生成
    public static RYIMDataModel instance;
    /**
     * Creates the instance lazily on the first call and returns that same object afterwards, so a
     * docPath set through one caller is seen by every other caller.
     */
    public static RYIMDataModel getInstance() {
        if (instance == null) {
            instance = new RYIMDataModel();
        }
        return instance;
    }
    //设置文件夹路径
    public void setPath(String path) {
        // The path is stored before the folder is created. mkdirs also creates missing parents;
        // its boolean result is not checked, so a path that could not be created is still stored
        // and used.
        docPath = path;
        File file = new File(docPath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }
    
    //用户自定义HashMap
    public HashMap<String, byte[]> hyCustomInfo(JSONObject customInfo) {
        // Reverse of jsCustomInfo: a JS object becomes the Map<String, byte[]> shape the SDK uses
        // for custom info. Each value is read with getString, so a non-string JSON value arrives
        // as its text form, and is stored as UTF-8 bytes. Example: {"tag":"vip"} becomes "tag" ->
        // [0x76, 0x69, 0x70].
        HashMap<String, byte[]> map = new HashMap<>();
        for (String key : customInfo.keySet()) {
            String value = customInfo.getString(key);
            // Starts as a zero-length array so the key is still stored if encoding fails. UTF-8 is
            // a charset every Java platform must support, so the catch is not expected to run.
            byte[] byteArray = new byte[0];
            try {
                byteArray = value.getBytes("UTF-8"); // Chỉ định mã hóa UTF-8
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            map.put(key, byteArray);
        }
        return map;
    }
    //用户自定义JSONObject
    private JSONObject jsCustomInfo(Map<String, byte[]> customInfo) {
        JSONObject map = new JSONObject();
        // A null map yields {}, so callers such as jsUserFullInfo, jsGroupInfo and jsFriendInfo
        // can nest the result without checking.
        if (customInfo != null) {
            for (String key : customInfo.keySet()) {
                byte[] value = customInfo.get(key);
                // Defaults to "" so the key is still written with a string value if decoding
                // fails.
                String stringValue = "";
                try {
                    stringValue = new String(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                map.put(key, stringValue);
            }
        }
        return map;
    }
    //用户信息
    public JSONObject jsUserFullInfo(V2TIMUserFullInfo fullInfo) {
        JSONObject map = new JSONObject();
        // Returning {} for null lets jsMessage (revokerInfo) and jsFriendInfo nest the result
        // unconditionally.
        if (fullInfo == null){
            return map;
        }
        // gender and allowType pass through jsGender and jsFriendAllowType. Both keep 0 to 2
        // unchanged and turn any other number into -911.
        int gender = jsGender(fullInfo.getGender());
        int allowType = jsFriendAllowType(fullInfo.getAllowType());
        JSONObject customInfo = jsCustomInfo(fullInfo.getCustomInfo());
        map.put("userId",fullInfo.getUserID());
        map.put("nickName",fullInfo.getNickName());
        map.put("faceUrl",fullInfo.getFaceUrl());
        map.put("selfSignature",fullInfo.getSelfSignature());
        map.put("gender",gender);
        map.put("role",fullInfo.getRole());
        map.put("level",fullInfo.getLevel());
        map.put("birthday",fullInfo.getBirthday());
        map.put("allowType",allowType);
        map.put("customInfo",customInfo);
        return map;
    }

    public JSONArray jsUserFullInfoList(List<V2TIMUserFullInfo> fullInfoList) {
        JSONArray array = new JSONArray();
        // Produces one object per user in input order; null or empty input gives [].
        if (fullInfoList == null || fullInfoList.isEmpty()) { return array; }
        for (V2TIMUserFullInfo fullInfo : fullInfoList) {
            JSONObject map = jsUserFullInfo(fullInfo);
            array.add(map);
        }
        return array;
    }
    //用户状态
    private JSONObject jsUserStatus(V2TIMUserStatus status) {
        JSONObject map = new JSONObject();
        if (status == null) { return map; }
        // statusType keeps 0 to 3 through jsUserStatusType; other values become -911.
        int statusType = jsUserStatusType(status.getStatusType());
        List<String> list = status.getOnlineDevices();
        // Device names are copied one by one, so the output array holds only plain strings.
        JSONArray arr = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            String d = list.get(i);
            arr.add(d);
        }
        map.put("userId",status.getUserID());
        map.put("statusType",statusType);
        map.put("customStatus",status.getCustomStatus());
        map.put("onlineDevices",arr);
        return map;
    }

    public JSONArray jsUserStatusList(List<V2TIMUserStatus> list) {
        JSONArray arr = new JSONArray();
        // One status object per entry, in input order; null or empty input gives [].
        if (list == null || list.size() == 0) { return arr; }
        for (int i = 0; i < list.size(); i++) {
            V2TIMUserStatus status = list.get(i);
            JSONObject map = jsUserStatus(status);
            arr.add(map);
        }
        return arr;
    }

    public JSONObject jsUserInfo(V2TIMUserInfo userInfo){
        // Carries only id, nickname and avatar URL. jsUserInfoList uses it for the partial user
        // list of a reaction.
        JSONObject result = new JSONObject();
        if (userInfo == null) {
            return result;
        }
        String userId = userInfo.getUserID();
        String nickName = userInfo.getNickName();
        String faceUrl = userInfo.getFaceUrl();
        result.put("userId", userId);
        result.put("nickName", nickName);
        result.put("faceUrl", faceUrl);
        return result;
    }

    /**
     * Package-private, unlike most list converters here; jsMessageReaction uses it.
     */
    JSONArray jsUserInfoList(List<V2TIMUserInfo> list) {
        JSONArray arr = new JSONArray();
        if (list == null || list.isEmpty()) { return arr; }
        for (int i = 0; i < list.size(); i++) {
            V2TIMUserInfo userInfo = list.get(i);
            JSONObject map = jsUserInfo(userInfo);
            arr.add(map);
        }
        return arr;
    }

    private JSONObject jsTextElem(V2TIMTextElem elem){
        JSONObject result = new JSONObject();
        if (elem == null) {
            return result;
        }
        result.put("text",elem.getText());
        return result;
    }

    private JSONObject jsCustomElem(V2TIMCustomElem elem){
        // All three output fields are strings. Payload and extension bytes are decoded as UTF-8,
        // and a missing description or extension becomes "", so JS does not receive null for them.
        JSONObject result = new JSONObject();
        if (elem == null) {
            return result;
        }
        String customMsg = "";
        String description = "";
        String extension = "";
        try {
            customMsg = new String(elem.getData(),"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        description = elem.getDescription();
        if (description == null) {
            description = "";
        }
        // The extension is optional; it is decoded only when present, otherwise the "" default
        // stays.
        if (elem.getExtension() != null) {
            try {
                extension = new String(elem.getExtension(),"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        result.put("customMsg",customMsg);
        result.put("description",description);
        result.put("extension",extension);
        return result;
    }

    /**
     * Native path shared by image slot 0, sounds, videos and generic files, each keyed by its SDK
     * UUID in one folder. It only builds the string and, unlike the large, origin and snapshot
     * helpers, creates no folder. Example: docPath "/data/doc", uuid "abc" gives
     * "/data/doc/tencentIM/download/abc".
     */
    public String hyDownloadPath(String uuid){
        return docPath + "/tencentIM/download/" + uuid;
    }

    /**
     * Same location as hyDownloadPath with docPath replaced by the "_doc" prefix; that is the form
     * returned to JS, and jsImage uses the same docPath-to-"_doc" pairing.
     */
    private String jsDownloadPath(String uuid){
        return "_doc/tencentIM/download/" + uuid;
    }

    public String hyLargeImagePath(String uuid){
        // Creates docPath/tencentIM/large when missing, then appends the UUID. jsImageElem calls
        // it for every slot-1 image with a UUID, even though it never downloads that slot.
        String largeImage = docPath + "/tencentIM/large";
        File largeFile = new File(largeImage);
        if (!largeFile.exists()){
            largeFile.mkdirs();
        }
        return largeImage + "/" + uuid;
    }

    /**
     * JS-facing counterpart of hyLargeImagePath.
     */
    private String jsLargeImagePath(String uuid){
        return "_doc/tencentIM/large/" + uuid;
    }

    public String hyOriginImagePath(String uuid){
        // Creates docPath/tencentIM/origin when missing before appending the UUID, so the folder
        // exists whenever a slot-2 image is converted.
        String originImage = docPath + "/tencentIM/origin";
        File originFile = new File(originImage);
        if (!originFile.exists()){
            originFile.mkdirs();
        }
        return originImage + "/" + uuid;
    }

    /**
     * JS-facing counterpart of hyOriginImagePath.
     */
    private String jsOriginImagePath(String uuid){
        return "_doc/tencentIM/origin/" + uuid;
    }

    private JSONObject jsImageElem(V2TIMImageElem elem,Boolean autoDownload) {
        // imageList is a fixed three-slot array indexed by jsImageType: SDK type 1 goes to slot 0,
        // type 2 to slot 1 and type 0 to slot 2. A slot with no matching image stays "", so JS can
        // read each variant by position.
        JSONObject map = new JSONObject();
        if (elem == null) {return map;}
        String localImagePath = elem.getPath();
        JSONArray imgArr = new JSONArray();
        // Pre-filling three "" entries keeps imageList at length 3 even when the SDK reports fewer
        // images.
        for (int i = 0; i < 3; i++) {
            imgArr.add("");
        }
        List<V2TIMImageElem.V2TIMImage> list = elem.getImageList();
        for (int i = 0; i < list.size(); i++) {
            V2TIMImageElem.V2TIMImage image = list.get(i);
            String uuid = image.getUUID();
            if (uuid == null) {
                uuid = "";
            }
            int imageType = jsImageType(image.getType());
            String imagePath= "";
            String receiveImagePath = "";
            // Paths are built only for a non-empty UUID; an image without a UUID keeps "" as its
            // path.
            if (uuid.length() > 0){
                // The slot picks the folder: 0 uses the shared download folder, 1 the large
                // folder, 2 the origin folder. Example: SDK type 2 gives imageType 1, so the
                // native path is docPath/tencentIM/large/<uuid> and JS gets
                // "_doc/tencentIM/large/<uuid>".
                if (imageType == 0){
                    imagePath = hyDownloadPath(uuid);
                    receiveImagePath = jsDownloadPath(uuid);
                }
                if (imageType == 1){
                    imagePath = hyLargeImagePath(uuid);
                    receiveImagePath = jsLargeImagePath(uuid);
                }
                if (imageType == 2){
                    imagePath = hyOriginImagePath(uuid);
                    receiveImagePath = jsOriginImagePath(uuid);
                }
            }
            // Only slot 0 is fetched automatically, and only when its file is not already on disk.
            // The callbacks are empty, so the download runs in the background and its outcome is
            // neither waited for nor reported; the returned path can name a file that does not
            // exist yet.
            if (imageType == 0 && uuid.length() > 0 && autoDownload){
                File file = new File(imagePath);
                if (!file.exists()){
                    image.downloadImage(imagePath, new V2TIMDownloadCallback() {
                        @Override
                        public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {

                        }
                        @Override
                        public void onSuccess() {

                        }
                        @Override
                        public void onError(int code, String desc) {

                        }
                    });
                }
            }
            int size = image.getSize();
            int width = image.getWidth();
            int height = image.getHeight();
            JSONObject temp = new JSONObject();
            temp.put("uuid",uuid);
            temp.put("type",imageType);
            temp.put("size",size);
            temp.put("width",width);
            temp.put("height",height);
            temp.put("path",receiveImagePath);
            // Puts the entry into its slot; if two images report the same type, the later one
            // replaces the earlier.
            imgArr.set(imageType,temp);
        }
        map.put("imageList",imgArr);
        // localPath is the element's own path as the SDK reports it, passed through unchanged and
        // separate from the computed download paths.
        map.put("localPath", localImagePath);
        return map;
    }

    private JSONObject jsSoundElem(V2TIMSoundElem elem,Boolean autoDownload) {
        JSONObject map = new JSONObject();
        if (elem == null) {
            return map;
        }
        // A null UUID is normalised to "" so the isEmpty checks below stay safe and JS gets a
        // string.
        String uuid = elem.getUUID();
        if (uuid == null) {
            uuid = "";
        }
        String soundPath = "";
        String receiveSoundPath = "";
        // Sounds share the download folder with image slot 0 and generic files, keyed by UUID.
        if (!uuid.isEmpty()) {
            soundPath = hyDownloadPath(uuid);
            receiveSoundPath = jsDownloadPath(uuid);
        }
        // Skipped when the file already exists, so converting the same message twice does not
        // fetch it twice. As with images, the callbacks are empty and the JSON is returned before
        // the download ends.
        if (!uuid.isEmpty() && autoDownload) {
            File file = new File(soundPath);
            if (!file.exists()) {
                elem.downloadSound(soundPath, new V2TIMDownloadCallback() {
                    @Override
                    public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {

                    }
                    @Override
                    public void onSuccess() {

                    }
                    @Override
                    public void onError(int code, String desc) {

                    }
                });
            }
        }
        // Size and duration come straight from the SDK element, whether or not the file has been
        // downloaded.
        int size = elem.getDataSize();
        int duration = elem.getDuration();
        String localVoicePath = elem.getPath();
        map.put("uuid", uuid);
        map.put("size", size);
        map.put("duration", duration);
        map.put("path", receiveSoundPath);
        map.put("localPath", localVoicePath);
        return map;
    }

    public String hySnapshotPath(String uuid){
        // Creates docPath/tencentIM/snapshot when missing, then appends the UUID.
        String path = docPath + "/tencentIM/snapshot";
        File file = new File(path);
        if (!file.exists()){
            file.mkdirs();
        }
        return path + "/" + uuid;
    }

    /**
     * Public JS-facing counterpart of hySnapshotPath, mirroring it under "_doc".
     */
    public String jsSnapshotPath(String uuid){
        return "_doc/tencentIM/snapshot/" + uuid;
    }

    private JSONObject jsVideoElem(V2TIMVideoElem elem,Boolean autoDownload){
        // Produces two media records: a nested snapshot object whose file goes to the snapshot
        // folder, and top-level video fields whose file goes to the shared download folder. Each
        // part is downloaded on its own when autoDownload is set and its UUID is non-empty.
        JSONObject map = new JSONObject();
        if(elem == null){
            return map;
        }
        String snapshotUUID = elem.getSnapshotUUID();
        if(snapshotUUID == null){
            snapshotUUID = "";
        }
        String snapshotPath = "";
        String receiveSnapshotPath = "";
        if (!snapshotUUID.isEmpty()){
            snapshotPath = hySnapshotPath(snapshotUUID);
            receiveSnapshotPath = jsSnapshotPath(snapshotUUID);
        }
        // The snapshot fetch does not depend on the video fetch; either can start alone, depending
        // on which UUIDs are present and which files already exist.
        if (!snapshotUUID.isEmpty() && autoDownload){
            File file = new File(snapshotPath);
            if (!file.exists()){
                elem.downloadSnapshot(snapshotPath, new V2TIMDownloadCallback() {
                    @Override
                    public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {

                    }
                    @Override
                    public void onSuccess() {

                    }
                    @Override
                    public void onError(int code, String desc) {

                    }
                });
            }
        }
        int snapshotSize = elem.getSnapshotSize();
        int snapshotWidth = elem.getSnapshotWidth();
        int snapshotHeight = elem.getSnapshotHeight();
        // localPath inside the snapshot is the SDK's own snapshot path, reported next to the
        // computed "_doc" path.
        String localSnapshotPath = elem.getSnapshotPath();
        JSONObject snapshot = new JSONObject();
        snapshot.put("uuid",snapshotUUID);
        snapshot.put("size",snapshotSize);
        snapshot.put("width",snapshotWidth);
        snapshot.put("height",snapshotHeight);
        snapshot.put("path",receiveSnapshotPath);
        snapshot.put("localPath",localSnapshotPath);
        String videoUUID = elem.getVideoUUID();
        if (videoUUID == null){
            videoUUID = "";
        }
        String videoPath = "";
        String receiveVideoPath = "";
        if (!videoUUID.isEmpty()){
            videoPath = hyDownloadPath(videoUUID);
            receiveVideoPath = jsDownloadPath(videoUUID);
        }
        // The video file uses the shared download folder, not the snapshot folder, so the snapshot
        // and video UUIDs must differ to avoid sharing a native path.
        if (!videoUUID.isEmpty()&&autoDownload){
            File file = new File(videoPath);
            if (!file.exists()){
                elem.downloadVideo(videoPath, new V2TIMDownloadCallback() {
                    @Override
                    public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {

                    }
                    @Override
                    public void onSuccess() {

                    }
                    @Override
                    public void onError(int code, String desc) {

                    }
                });
            }
        }
        int videoSize = elem.getVideoSize();
        int duration = elem.getDuration();
        // The SDK's video path, passed through as localPath.
        String localVideoPath = elem.getVideoPath();
        map.put("snapshot",snapshot);
        map.put("uuid",videoUUID);
        map.put("size",videoSize);
        map.put("duration",duration);
        map.put("path",receiveVideoPath);
        map.put("localPath",localVideoPath);
        return map;
    }

    private JSONObject jsFileElem(V2TIMFileElem elem,Boolean autoDownload){
        JSONObject map = new JSONObject();
        if (elem == null) {
            return map;
        }
        // A null UUID becomes "" so no path is built and no download is attempted.
        String uuid = elem.getUUID();
        if (uuid == null) {
            uuid = "";
        }
        String name = elem.getFileName();
        String filePath = "";
        String receiveFilePath = "";
        if (uuid.length() > 0) {
            filePath = hyDownloadPath(uuid);
            receiveFilePath = jsDownloadPath(uuid);
        }
        // Same pattern as sounds: fetch into the download folder only when autoDownload is set and
        // the file is missing, with the result ignored.
        if (uuid.length() > 0 && autoDownload) {
            File file = new File(filePath);
            if (!file.exists()) {
                elem.downloadFile(filePath, new V2TIMDownloadCallback() {
                    @Override
                    public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {

                    }
                    @Override
                    public void onSuccess() {

                    }
                    @Override
                    public void onError(int code, String desc) {

                    }
                });
            }
        }
        int size = elem.getFileSize();
        // The SDK's file path is published as localPath; path holds the "_doc" download location.
        String path = elem.getPath();
        map.put("uuid",uuid);
        map.put("name",name);
        map.put("size", size);
        map.put("path",receiveFilePath);
        map.put("localPath",path);
        return  map;
    }

    public JSONObject jsLocationElem(V2TIMLocationElem elem){
        JSONObject map = new JSONObject();
        if (elem == null) {
            return map;
        }
        String desc = elem.getDesc();
        // Coordinates are written as doubles, without rounding.
        double longitude = elem.getLongitude();
        double latitude = elem.getLatitude();
        map.put("desc",desc);
        map.put("longitude", longitude);
        map.put("latitude", latitude);
        return map;
    }

    public JSONObject jsFaceElem(V2TIMFaceElem elem){
        JSONObject map = new JSONObject();
        if (elem == null) {
            return map;
        }
        int index = elem.getIndex();
        byte[] data = elem.getData();
        // Decodes with the platform default charset (UTF-8 on Android), unlike the other byte
        // fields here, which name UTF-8 explicitly.
        String dataStr = new String(data);
        map.put("index",index);
        map.put("data",dataStr);
        return map;
    }

    public JSONObject jsGroupTipsElem(V2TIMGroupTipsElem elem){
        // Nests the operator, the affected members and both change lists through the shared group
        // converters, so each part becomes {} or [] when the SDK leaves it null. The tips type is
        // mapped by jsGroupTipsType.
        JSONObject  result = new JSONObject();
        if(elem == null){
            return result;
        }
        String groupId = elem.getGroupID();
        int jsType = jsGroupTipsType(elem.getType());
        JSONObject opMember = jsGroupMemberInfo(elem.getOpMember());
        JSONArray memberList = jsGroupMemberInfoList(elem.getMemberList());
        JSONArray groupChangeInfoList = jsGroupChangeInfoList(elem.getGroupChangeInfoList());
        JSONArray groupMemberChangeInfoList = jsGroupMemberChangeInfoList(elem.getMemberChangeInfoList());
        int memberCount = elem.getMemberCount();
        result.put("groupId",groupId);
        result.put("type",jsType);
        result.put("opMember",opMember);
        result.put("memberList",memberList);
        result.put("groupChangeInfoList",groupChangeInfoList);
        result.put("groupMemberChangeInfoList",groupMemberChangeInfoList);
        result.put("memberCount",memberCount);
        return result;
    }

    private JSONObject jsMergeElem(V2TIMMergerElem elem){
        // Converts only the title and abstract lines of a merged message, plus the layer-limit
        // flag; the messages inside it are not converted here.
        JSONObject map = new JSONObject();
        if(elem == null){ return map; }
        String title = elem.getTitle();
        List<String> titleList = elem.getAbstractList();
        JSONArray arr = new JSONArray();
        for (int i = 0; i < titleList.size(); i++) {
            String d = titleList.get(i);
            arr.add(d);
        }
        map.put("title", title);
        map.put("abstractList", arr);
        map.put("isLayersOverLimit", elem.isLayersOverLimit());
        return map;
    }

    private JSONObject jsOfflinePushInfo(V2TIMOfflinePushInfo info){
        // Push title, description and disable flag pass through; the optional ext bytes are
        // decoded as UTF-8 and stay "" when absent.
        JSONObject map = new JSONObject();
        if(info == null){ return map; }
        String ext = "";
        if (info.getExt() != null) {
            try {
                ext = new String(info.getExt(),"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        map.put("title", info.getTitle());
        map.put("desc", info.getDesc());
        map.put("ext", ext);
        map.put("disablePush", info.isDisablePush());
        return map;
    }

    public JSONObject jsProgressInfo(V2TIMElem.V2ProgressInfo info){
        // Reports the current and total size of a progress update; {} for null.
        JSONObject map = new JSONObject();
        if(info == null) {
            return map;
        }
        map.put("currentSize",info.getCurrentSize());
        map.put("totalSize",info.getTotalSize());
        return map;
    }

    /**
     * Converts one message into a flat JSON object. The primary element, chosen by the mapped
     * elemType, goes into "elem"; further elements chained behind it through getNextElem go into
     * "elemList". autoDownload reaches only the media converters of the primary element.
     */
    public JSONObject jsMessage(V2TIMMessage message,Boolean autoDownload) {
        JSONObject map = new JSONObject();
        if (message == null) {
            return map;
        }
        // Status and priority go through jsMessageStatus and jsMessagePriority; elemType goes
        // through jsElemType, which keeps 0 to 10 and turns anything else into -911.
        int msgStatus = jsMessageStatus(message.getStatus());
        int elemType = jsElemType(message.getElemType());
        JSONObject temp = null;
        V2TIMElem elem = null;
        // Each case converts the primary element and keeps its successor as the start of the chain
        // walk. For type 0 or -911 no case matches, so "elem" stays null and elemList ends up
        // empty.
        switch (elemType) {
            case 1:
                temp = jsTextElem(message.getTextElem());
                elem = message.getTextElem().getNextElem();
                break;
            case 2:
                temp = jsCustomElem(message.getCustomElem());
                elem = message.getCustomElem().getNextElem();
                break;
            case 3:
                temp = jsImageElem(message.getImageElem(), autoDownload);
                elem = message.getImageElem().getNextElem();
                break;
            case 4:
                temp = jsSoundElem(message.getSoundElem(), autoDownload);
                elem = message.getSoundElem().getNextElem();
                break;
            case 5:
                temp = jsVideoElem(message.getVideoElem(),autoDownload);
                elem = message.getVideoElem().getNextElem();
                break;
            case 6:
                temp = jsFileElem(message.getFileElem(), autoDownload);
                elem = message.getFileElem().getNextElem();
                break;
            case 7:
                temp = jsLocationElem(message.getLocationElem());
                elem = message.getLocationElem().getNextElem();
                break;
            case 8:
                temp = jsFaceElem(message.getFaceElem());
                elem = message.getFaceElem().getNextElem();
                break;
            case 9:
                temp = jsGroupTipsElem(message.getGroupTipsElem());
                elem = message.getGroupTipsElem().getNextElem();
                break;
            case 10:
                temp = jsMergeElem(message.getMergerElem());
                elem = message.getMergerElem().getNextElem();
                break;
        }
        JSONArray elemArr = new JSONArray();
        // Walks the chain to its end. Only text, custom, location and face elements are emitted,
        // tagged with the same numbers the switch uses (1, 2, 7, 8); other kinds are stepped over
        // without output, and nothing in the chain triggers a download. Example: a text message
        // followed by a custom and a face element gives elem = the text object and elemList =
        // [{elemType:2,...},{elemType:8,...}].
        while (elem != null) {
            if (elem instanceof V2TIMTextElem) {
                JSONObject elemObj = jsTextElem((V2TIMTextElem) elem);
                JSONObject messageObj = new JSONObject();
                messageObj.put("elemType", 1);
                messageObj.put("elem", elemObj);
                elemArr.add(messageObj);
            }
            if (elem instanceof V2TIMCustomElem) {
                JSONObject elemObj = jsCustomElem((V2TIMCustomElem) elem);
                JSONObject messageObj = new JSONObject();
                messageObj.put("elemType", 2);
                messageObj.put("elem", elemObj);
                elemArr.add(messageObj);
            }
            if (elem instanceof V2TIMLocationElem) {
                JSONObject elemObj = jsLocationElem((V2TIMLocationElem) elem);
                JSONObject messageObj = new JSONObject();
                messageObj.put("elemType", 7);
                messageObj.put("elem", elemObj);
                elemArr.add(messageObj);
            }
            if (elem instanceof V2TIMFaceElem) {
                JSONObject elemObj = jsFaceElem((V2TIMFaceElem) elem);
                JSONObject messageObj = new JSONObject();
                messageObj.put("elemType", 8);
                messageObj.put("elem", elemObj);
                elemArr.add(messageObj);
            }
            // Advancing happens for every element, matched or not; otherwise an unmatched element
            // would keep the loop running forever.
            elem = elem.getNextElem();
        }
        int priority = jsMessagePriority(message.getPriority());
        List<String> atList = message.getGroupAtUserList();
        // The @-mention list is copied into a plain JSON array of strings.
        JSONArray atArr = new JSONArray();
        for (String d : atList) {
            atArr.add(d);
        }
        // revokerInfo and pinnerInfo become {} when the message has none, because both converters
        // return an empty object for null.
        JSONObject offlinePushInfo = jsOfflinePushInfo(message.getOfflinePushInfo());
        JSONObject revokerInfo =jsUserFullInfo(message.getRevokerInfo());
        JSONObject pinnerInfo =jsGroupMemberFullInfo(message.getPinnerInfo());
        map.put("msgId", message.getMsgID());
        map.put("timestamp", message.getTimestamp());
        map.put("sender", message.getSender());
        map.put("nickName", message.getNickName());
        map.put("friendRemark", message.getFriendRemark());
        map.put("nameCard", message.getNameCard());
        map.put("faceUrl", message.getFaceUrl());
        map.put("groupId", message.getGroupID());
        map.put("userId", message.getUserID());
        map.put("seq", message.getSeq());
        map.put("random", message.getRandom());
        map.put("status", msgStatus);
        map.put("isSelf", message.isSelf());
        map.put("isRead", message.isRead());
        map.put("isPeerRead", message.isPeerRead());
        map.put("needReadReceipt", message.isNeedReadReceipt());
        map.put("supportMessageExtension", message.isSupportMessageExtension());
        map.put("isBroadcastMessage", message.isBroadcastMessage());
        map.put("priority", priority);
        map.put("groupAtUserList", atArr);
        // This is the mapped number, so JS sees -911 for element types unknown to jsElemType.
        map.put("elemType", elemType);
        map.put("elem", temp);
        map.put("elemList", elemArr);
        map.put("localCustomData", message.getLocalCustomData());
        map.put("localCustomInt", message.getLocalCustomInt());
        map.put("cloudCustomData", message.getCloudCustomData());
        map.put("isExcludedFromUnreadCount", message.isExcludedFromUnreadCount());
        map.put("isExcludedFromLastMessage", message.isExcludedFromLastMessage());
        map.put("isExcludedFromContentModeration", message.isExcludedFromContentModeration());
        map.put("hasRiskContent", message.hasRiskContent());
        map.put("disableCloudMessagePreHook", message.isDisableCloudMessagePreHook());
        map.put("disableCloudMessagePostHook", message.isDisableCloudMessagePostHook());
        map.put("customModerationConfigurationId", message.getCustomModerationConfigurationID());
        map.put("offlinePushInfo", offlinePushInfo);
        map.put("revokerInfo", revokerInfo);
        map.put("revokeReason", message.getRevokeReason());
        map.put("pinnerInfo", pinnerInfo);
        return map;
    }

    public JSONArray jsMessageList(List<V2TIMMessage> list, Boolean autoDownload) {
        // Every message gets the same autoDownload flag; null or empty input gives [].
        JSONArray array = new JSONArray();
        if (list == null || list.isEmpty()) {
            return array;
        }
        for (int i = 0; i < list.size(); i++) {
            V2TIMMessage message = list.get(i);
            JSONObject temp = jsMessage(message, autoDownload);
            array.add(temp);
        }
        return array;
    }

    public JSONObject jsReceiveMessageOptInfo(V2TIMReceiveMessageOptInfo info){
        // Copies the receive-option window unchanged: start time of day, start timestamp and
        // duration. Only the option itself is mapped, through jsReceiveMessageOpt (0 to 4, else
        // -911).
        JSONObject map = new JSONObject();
        if (info == null) {
            return map;
        }
        int receiveOpt = jsReceiveMessageOpt(info.getC2CReceiveMessageOpt());
        map.put("userId",info.getUserID());
        map.put("startHour",info.getStartHour());
        map.put("startMinute",info.getStartMinute());
        map.put("startSecond",info.getStartSecond());
        map.put("startTimeStamp",info.getStartTimeStamp());
        map.put("duration",info.getDuration());
        map.put("receiveOpt",receiveOpt);
        return map;
    }

    public JSONArray jsReceiveMessageOptInfoList(List<V2TIMReceiveMessageOptInfo> list){
        // One object per user setting, in input order; null or empty input gives [].
        JSONArray array = new JSONArray();
        if (list == null || list.isEmpty()) {
            return array;
        }
        for (int i = 0; i < list.size(); i++) {
            V2TIMReceiveMessageOptInfo info = list.get(i);
            JSONObject temp = jsReceiveMessageOptInfo(info);
            array.add(temp);
        }
        return array;
    }

    private JSONObject jsMessageSearchResultItem(V2TIMMessageSearchResultItem item){
        // Search results convert their messages with autoDownload false, so searching never starts
        // media downloads.
        JSONObject map = new JSONObject();
        if (item == null) {
            return map;
        }
        JSONArray arr = jsMessageList(item.getMessageList(), false);
        map.put("conversationId",item.getConversationID());
        map.put("messageCount",item.getMessageCount());
        map.put("messageList",arr);
        return map;
    }

    private JSONArray jsMessageSearchResultItemList(List<V2TIMMessageSearchResultItem> list){
        JSONArray arr = new JSONArray();
        if (list == null || list.isEmpty()) {
            return arr;
        }
        for (int i = 0; i < list.size(); i++) {
            V2TIMMessageSearchResultItem item = list.get(i);
            JSONObject m = jsMessageSearchResultItem(item);
            arr.add(m);
        }
        return arr;
    }

    public JSONObject jsMessageSearchResult(V2TIMMessageSearchResult searchResult){
        // searchCursor is passed back unchanged next to totalCount and the per-conversation items.
        JSONObject map = new JSONObject();
        if (searchResult == null) {
            return map;
        }
        JSONArray messageSearchResultItemList = jsMessageSearchResultItemList(searchResult.getMessageSearchResultItems());
        map.put("totalCount",searchResult.getTotalCount());
        map.put("messageSearchResultItemList",messageSearchResultItemList);
        map.put("searchCursor",searchResult.getSearchCursor());
        return map;
    }

    private JSONObject jsMessageReceipt(V2TIMMessageReceipt receipt){
        // Carries both the one-to-one read flag and the group read and unread counts; the SDK
        // values pass through unchanged.
        JSONObject map = new JSONObject();
        if (receipt == null) {
            return map;
        }
        map.put("msgId",receipt.getMsgID());
        map.put("userId",receipt.getUserID());
        map.put("isPeerRead",receipt.isPeerRead());
        map.put("timestamp",receipt.getTimestamp());
        map.put("groupId",receipt.getGroupID());
        map.put("readCount",receipt.getReadCount());
        map.put("unreadCount",receipt.getUnreadCount());
        return map;
    }

    public JSONArray jsMessageReceiptList(List<V2TIMMessageReceipt> list){
        JSONArray arr = new JSONArray();
        if (list == null || list.size() == 0) {
            return arr;
        }
        for (V2TIMMessageReceipt receipt : list) {
            JSONObject temp = jsMessageReceipt(receipt);
            arr.add(temp);
        }
        return arr;
    }

    public JSONObject jsMessageReaction(V2TIMMessageReaction reaction) {
        // The reacting users are only a partial list, converted through jsUserInfoList;
        // totalUserCount gives the full count.
        JSONObject map = new JSONObject();
        if (reaction == null){
            return map;
        }
        JSONArray partialUserList = jsUserInfoList(reaction.getPartialUserList());
        map.put("reactionId",reaction.getReactionID());
        map.put("totalUserCount",reaction.getTotalUserCount());
        map.put("partialUserList",partialUserList);
        map.put("reactedByMyself",reaction.getReactedByMyself());
        return map;
    }

    private JSONArray jsMessageReactionList(List<V2TIMMessageReaction> list) {
        JSONArray arr = new JSONArray();
        if (list == null || list.size() == 0) {
            return arr;
        }
        for (int i = 0; i < list.size(); i++) {
            V2TIMMessageReaction reaction = list.get(i);
            JSONObject map = jsMessageReaction(reaction);
            arr.add(map);
        }
        return arr;
    }

    private JSONObject jsMessageReactionChangeInfo(V2TIMMessageReactionChangeInfo info) {
        // Pairs a message id with the full reaction list after the change.
        JSONObject map = new JSONObject();
        if (info == null){
            return map;
        }
        JSONArray arr = jsMessageReactionList(info.getReactionList());
        map.put("msgId",info.getMessageID());
        map.put("reactionList",arr);
        return map;
    }

    public JSONArray jsMessageReactionChangeInfoList(List<V2TIMMessageReactionChangeInfo> list) {
        JSONArray arr = new JSONArray();
        if (list == null || list.isEmpty()) {
            return arr;
        }
        for (int i = 0; i < list.size(); i++) {
            V2TIMMessageReactionChangeInfo info = list.get(i);
            JSONObject m = jsMessageReactionChangeInfo(info);
            arr.add(m);
        }
        return arr;
    }

    private JSONObject jsMessageExtension(V2TIMMessageExtension extension) {
        // Key and value strings are copied as the SDK returns them.
        JSONObject map = new JSONObject();
        if(extension == null){
            return map;
        }
        map.put("extensionKey",extension.getExtensionKey());
        map.put("extensionValue",extension.getExtensionValue());
        return map;
    }

    public JSONArray jsMessageExtensionList(List<V2TIMMessageExtension> list) {
        JSONArray arr = new JSONArray();
        if (list == null || list.isEmpty()) {
            return arr;
        }
        for (int i = 0; i < list.size(); i++) {
            V2TIMMessageExtension extension = list.get(i);
            JSONObject m = jsMessageExtension(extension);
            arr.add(m);
        }
        return arr;
    }

    private JSONObject jsMessageExtensionResult(V2TIMMessageExtensionResult result) {
        JSONObject map = new JSONObject();
        if(result == null){
            return map;
        }
        jsMessageExtension(result.getExtension());
        // Per-key outcome of an extension operation: result code and info.
        map.put("resultCode",result.getResultCode());
        map.put("resultInfo",result.getResultInfo());
        map.put("extension",result.getExtension());
        return map;
    }

    public JSONArray jsMessageExtensionResultList(List<V2TIMMessageExtensionResult> list) {
        JSONArray arr = new JSONArray();
        if (list == null || list.isEmpty()) {
            return arr;
        }
        for (int i = 0; i < list.size(); i++) {
            V2TIMMessageExtensionResult result = list.get(i);
            JSONObject m = jsMessageExtensionResult(result);
            arr.add(m);
        }
        return arr;
    }

    private JSONObject jsMessageReactionResult(V2TIMMessageReactionResult result) {
        // Pairs the operation's result code and info with the converted reaction list.
        JSONObject map = new JSONObject();
        if(result == null){
            return map;
        }
        JSONArray arr = jsMessageReactionList(result.getReactionList());
        map.put("resultCode",result.getResultCode());
        map.put("resultInfo",result.getResultInfo());
        map.put("reactionList",arr);
        return map;
    }

    public JSONArray jsMessageReactionResultList(List<V2TIMMessageReactionResult> list) {
        JSONArray arr = new JSONArray();
        if(list == null || list.isEmpty()){
            return arr;
        }
        for (int i = 0; i < list.size(); i++) {
            V2TIMMessageReactionResult result = list.get(i);
            JSONObject m = jsMessageReactionResult(result);
            arr.add(m);
        }
        return arr;
    }

    public JSONObject jsSignalingInfo(V2TIMSignalingInfo info){
        // Invitee IDs are copied one by one and data is passed through unchanged; actionType goes
        // through jsSignalingActionType (1 to 5, else -911).
        JSONObject map = new JSONObject();
        if (info == null){
            return map;
        }
        JSONArray inviteeListArr = new JSONArray();
        List<String> inviteeList = info.getInviteeList();
        for (int i = 0; i < inviteeList.size(); i++) {
            String user = inviteeList.get(i);
            inviteeListArr.add(user);
        }
        int actionType = jsSignalingActionType(info.getActionType());
        map.put("inviteId",info.getInviteID());
        map.put("groupId",info.getGroupID());
        map.put("inviter",info.getInviter());
        map.put("inviteeList",inviteeListArr);
        map.put("data",info.getData());
        map.put("timeout",info.getTimeout());
        map.put("actionType",actionType);
        return map;
    }

    public JSONObject jsGroupMemberInfo(V2TIMGroupMemberInfo info){
        // Basic member identity; jsGroupTipsElem uses it for the operator and member list of a
        // tips element.
        JSONObject map = new JSONObject();
        if (info == null){
            return map;
        }
        String userId = info.getUserID();
        String nickName = info.getNickName();
        String nameCard = info.getNameCard();
        String friendRemark = info.getFriendRemark();
        String faceUrl = info.getFaceUrl();
        map.put("userId", userId);
        map.put("nickName", nickName);
        map.put("nameCard", nameCard);
        map.put("friendRemark", friendRemark);
        map.put("faceUrl", faceUrl);
        return map;
    }

    public JSONArray jsGroupMemberInfoList(List<V2TIMGroupMemberInfo> list){
        JSONArray arr = new JSONArray();
        if (list == null || list.isEmpty()) {
            return arr;
        }
        for (V2TIMGroupMemberInfo info : list) {
            JSONObject temp = jsGroupMemberInfo(info);
            arr.add(temp);
        }
        return arr;
    }

    private JSONObject jsGroupMemberChangeInfo(V2TIMGroupMemberChangeInfo info){
        // One member's id and mute time; the long is written unchanged.
        JSONObject map = new JSONObject();
        if (info == null){
            return map;
        }
        String userId = info.getUserID();
        long muteTime = info.getMuteTime();
        map.put("userId", userId);
        map.put("muteTime", muteTime);
        return map;
    }

    public JSONArray jsGroupMemberChangeInfoList(List<V2TIMGroupMemberChangeInfo> list){
        JSONArray arr = new JSONArray();
        if (list == null || list.isEmpty()) {
            return arr;
        }
        for (V2TIMGroupMemberChangeInfo info : list) {
            JSONObject temp = jsGroupMemberChangeInfo(info);
            arr.add(temp);
        }
        return arr;
    }

    private JSONObject jsGroupChangeInfo(V2TIMGroupChangeInfo info){
        // Every value accessor is written whatever the change type, so a consumer must read the
        // field that matches "type". The type goes through jsGroupInfoChangeType.
        JSONObject map = new JSONObject();
        if(info == null) {
            return map;
        }
        int type = jsGroupInfoChangeType(info.getType());
        String value = info.getValue();
        String key = info.getKey();
        map.put("type",type);
        map.put("value",value);
        map.put("key", key);
        map.put("boolValue", info.getBoolValue());
        map.put("intValue", info.getIntValue());
        // The long value is published under the key uint64Value.
        map.put("uint64Value", info.getLongValue());
        return map;
    }

    public JSONArray jsGroupChangeInfoList(List<V2TIMGroupChangeInfo> list){
        JSONArray arr = new JSONArray();
        if (list == null || list.isEmpty()) {
            return arr;
        }
        for (V2TIMGroupChangeInfo info : list) {
            JSONObject temp = jsGroupChangeInfo(info);
            arr.add(temp);
        }
        return arr;
    }

    private JSONObject jsGroupInfo(V2TIMGroupInfo info){
        // Most group fields pass through unchanged; only the options, the role and the custom info
        // are mapped.
        JSONObject map = new JSONObject();
        if (info == null) {
            return map;
        }
        int groupAddOpt = jsGroupAddOpt(info.getGroupAddOpt());
        // The approve option reuses the add-option table (0 to 2, else -911).
        int groupApproveOpt = jsGroupAddOpt(info.getGroupApproveOpt());
        // Role keeps 0, 200, 300 and 400 through jsGroupMemberRole; other values become -911.
        int role = jsGroupMemberRole(info.getRole());
        int recvOpt =  jsReceiveMessageOpt(info.getRecvOpt());
        JSONObject customInfo = jsCustomInfo(info.getCustomInfo());
        map.put("groupId", info.getGroupID());
        map.put("groupType", info.getGroupType());
        map.put("isSupportTopic", info.isSupportTopic());
        map.put("groupName", info.getGroupName());
        map.put("notification", info.getNotification());
        map.put("introduction", info.getIntroduction());
        map.put("faceUrl", info.getFaceUrl());
        map.put("isAllMuted", info.isAllMuted());
        map.put("owner", info.getOwner());
        map.put("createTime", info.getCreateTime());
        map.put("groupAddOpt", groupAddOpt);
        map.put("groupApproveOpt", groupApproveOpt);
        map.put("lastInfoTime", info.getLastInfoTime());
        map.put("lastMessageTime", info.getLastMessageTime());
        map.put("memberCount", info.getMemberCount());
        map.put("onlineCount", info.getOnlineCount());
        map.put("memberMaxCount", info.getMemberMaxCount());
        map.put("role", role);
        map.put("recvOpt", recvOpt);
        map.put("joinTime", info.getJoinTime());
        map.put("enablePermissionGroup", info.isEnablePermissionGroup());
        map.put("defaultPermissions", info.getDefaultPermissions());
        map.put("customInfo", customInfo);
        return map;
    }

    public JSONArray jsGroupInfoList(List<V2TIMGroupInfo> list){
        JSONArray arr = new JSONArray();
        if (list == null || list.size() == 0) {
            return arr;
        }
        for (V2TIMGroupInfo info : list) {
            JSONObject groupInfo = jsGroupInfo(info);
            arr.add(groupInfo);
        }
        return arr;
    }

    private JSONObject jsGroupInfoResult(V2TIMGroupInfoResult result){
        // Wraps one group lookup: its result code and message with the converted group info, which
        // is {} when the SDK gives none.
        JSONObject map = new JSONObject();
        if (result == null) {
            return map;
        }
        JSONObject groupInfo = jsGroupInfo(result.getGroupInfo());
        map.put("resultCode", result.getResultCode());
        map.put("resultMessage", result.getResultMessage());
        map.put("groupInfo", groupInfo);
        return map;
    }

    public JSONArray jsGroupInfoResultList(List<V2TIMGroupInfoResult> list){
        JSONArray array = new JSONArray();
        if (list == null || list.isEmpty()) {
            return array;
        }
        for (V2TIMGroupInfoResult info : list) {
            JSONObject temp = jsGroupInfoResult(info);
            array.add(temp);
        }
        return array;
    }

    private JSONObject jsGroupMemberFullInfo(V2TIMGroupMemberFullInfo info){
        // Also used for the pinnerInfo of a message. Online devices are copied into a plain array,
        // custom info is decoded as UTF-8 and the role is mapped through jsGroupMemberRole.
        JSONObject map = new JSONObject();
        if (info == null) {
            return map;
        }
        int role = jsGroupMemberRole(info.getRole());
        List<String> onlineDevices = info.getOnlineDevices();
        JSONArray arr = new JSONArray();
        for (int i = 0; i < onlineDevices.size(); i++) {
            String d = onlineDevices.get(i);
            arr.add(d);
        }
        JSONObject customInfo = jsCustomInfo(info.getCustomInfo());
        map.put("role", role);
        map.put("muteUntil", info.getMuteUntil());
        map.put("joinTime", info.getJoinTime());
        map.put("userId", info.getUserID());
        map.put("nickName", info.getNickName());
        map.put("friendRemark", info.getFriendRemark());
        map.put("nameCard", info.getNameCard());
        map.put("faceUrl", info.getFaceUrl());
        map.put("onlineDevices", arr);
        map.put("customInfo", customInfo);
        map.put("isOnline", info.isOnline());
        return map;
    }

    public JSONArray jsGroupMemberFullInfoList(List<V2TIMGroupMemberFullInfo> list) {
        JSONArray array = new JSONArray();
        if(list == null || list.size() == 0){ return array; }
        for (V2TIMGroupMemberFullInfo info : list) {
            JSONObject temp = jsGroupMemberFullInfo(info);
            array.add(temp);
        }
        return array;
    }

    private JSONObject jsGroupMemberOperationResult(V2TIMGroupMemberOperationResult result) {
        // The per-member result goes through jsOperationResult (0 to 4, else -911); memberID is
        // published under the key userId.
        JSONObject map = new JSONObject();
        if (result == null) {
            return map;
        }
        int resultCode = jsOperationResult(result.getResult());
        map.put("result",resultCode);
        map.put("userId",result.getMemberID());
        return map;
    }

    public JSONArray jsGroupMemberOperationResultList(List<V2TIMGroupMemberOperationResult> list) {
        JSONArray array = new JSONArray();
        if(list == null || list.isEmpty()){ return array; }
        for (V2TIMGroupMemberOperationResult result : list) {
            JSONObject temp = jsGroupMemberOperationResult(result);
            array.add(temp);
        }
        return array;
    }

    private JSONObject jsGroupApplication(V2TIMGroupApplication application) {
        // handleResult goes through jsGroupApplicationHandleResult, which swaps SDK 0 and 1;
        // handleStatus and applicationType keep 0 to 2. getHandledMsg is published as handleMsg.
        JSONObject map = new JSONObject();
        if (application == null) {
            return map;
        }
        int applicationType = jsGroupApplicationType(application.getApplicationType());
        int handleStatus = jsGroupApplicationHandleStatus(application.getHandleStatus());
        int handleResult = jsGroupApplicationHandleResult(application.getHandleResult());
        map.put("groupId", application.getGroupID());
        map.put("fromUser", application.getFromUser());
        map.put("fromUserNickName", application.getFromUserNickName());
        map.put("fromUserFaceUrl", application.getFromUserFaceUrl());
        map.put("toUser", application.getToUser());
        map.put("addTime", application.getAddTime());
        map.put("requestMsg", application.getRequestMsg());
        map.put("handleMsg", application.getHandledMsg());
        map.put("applicationType", applicationType);
        map.put("handleStatus", handleStatus);
        map.put("handleResult", handleResult);
        return map;
    }

    public JSONArray jsGroupApplicationList(List<V2TIMGroupApplication> list) {
        JSONArray array = new JSONArray();
        if (list == null || list.isEmpty()) {
            return array;
        }
        for (V2TIMGroupApplication application : list) {
            JSONObject temp = jsGroupApplication(application);
            array.add(temp);
        }
        return array;
    }

    private JSONObject jsTopicOperationResult(V2TIMTopicOperationResult result) {
        // Error code and message are copied per topic id, including successes.
        JSONObject map = new JSONObject();
        if(result == null){
            return map;
        }
        map.put("errorCode", result.getErrorCode());
        map.put("errorMsg", result.getErrorMessage());
        map.put("topicId", result.getTopicID());
        return map;
    }

    public JSONArray jsTopicOperationResultList(List<V2TIMTopicOperationResult> list) {
        JSONArray arr = new JSONArray();
        if (list == null || list.size() == 0) {
            return arr;
        }
        for (int i = 0; i < list.size(); i++) {
            V2TIMTopicOperationResult topicOperationResult = list.get(i);
            JSONObject map = jsTopicOperationResult(topicOperationResult);
            arr.add(map);
        }
        return arr;
    }

    public JSONObject jsTopicInfo(V2TIMTopicInfo info) {
        // The topic's last message is converted with autoDownload false, and a null last message
        // becomes {} through jsMessage's own null check. isAllMute is published as isAllMuted.
        JSONObject map = new JSONObject();
        if (info == null) {
            return map;
        }
        int recvOpt = jsReceiveMessageOpt(info.getRecvOpt());
        JSONObject lastMessage = jsMessage(info.getLastMessage(), false);
        JSONArray groupAtInfoList = jsGroupAtInfoList(info.getGroupAtInfoList());
        map.put("topicId", info.getTopicID());
        map.put("topicName", info.getTopicName());
        map.put("topicFaceUrl", info.getTopicFaceUrl());
        map.put("introduction", info.getIntroduction());
        map.put("notification", info.getNotification());
        map.put("isAllMuted", info.isAllMute());
        map.put("selfMuteTime", info.getSelfMuteTime());
        map.put("customString", info.getCustomString());
        map.put("recvOpt", recvOpt);
        map.put("draftText", info.getDraftText());
        map.put("unreadCount", info.getUnreadCount());
        map.put("lastMessage", lastMessage);
        map.put("readSequence", info.getReadSequence());
        map.put("groupAtInfoList", groupAtInfoList);
        map.put("createTime", info.getCreateTime());
        map.put("defaultPermissions", info.getDefaultPermissions());
        return map;
    }

    private JSONObject jsTopicInfoResult(V2TIMTopicInfoResult result) {
        // Pairs the error code and message with the converted topic info, which is {} when absent.
        JSONObject map = new JSONObject();
        if (result == null) {
            return map;
        }
        JSONObject topicInfo = jsTopicInfo(result.getTopicInfo());
        map.put("errorCode", result.getErrorCode());
        map.put("errorMsg", result.getErrorMessage());
        map.put("topicInfo", topicInfo);
        return map;
    }

    public JSONArray jsTopicInfoResultList(List<V2TIMTopicInfoResult> list) {
        JSONArray arr = new JSONArray();
        if (list == null || list.isEmpty()) {
            return arr;
        }
        for (int i = 0; i < list.size(); i++) {
            V2TIMTopicInfoResult topicInfoResult = list.get(i);
            JSONObject map = jsTopicInfoResult(topicInfoResult);
            arr.add(map);
        }
        return arr;
    }

    private JSONObject jsPermissionGroupOperationResult(V2TIMPermissionGroupOperationResult result) {
        // One outcome per permission group id: result code and message.
        JSONObject map = new JSONObject();
        if(result == null){
            return map;
        }
        map.put("resultCode", result.getResultCode());
        map.put("resultMsg", result.getResultMessage());
        map.put("permissionGroupId", result.getPermissionGroupID());
        return map;
    }

    public JSONArray jsPermissionGroupOperationResultList(List<V2TIMPermissionGroupOperationResult> list) {
        JSONArray arr = new JSONArray();
        if (list == null || list.isEmpty()) {
            return arr;
        }
        for (int i = 0; i < list.size(); i++) {
            V2TIMPermissionGroupOperationResult result = list.get(i);
            JSONObject m = jsPermissionGroupOperationResult(result);
            arr.add(m);
        }
        return arr;
    }

    public JSONObject jsPermissionGroupInfo(V2TIMPermissionGroupInfo info){
        // Group permission and custom data pass through unchanged.
        JSONObject map = new JSONObject();
        if(info == null){ return map; }
        map.put("groupId", info.getGroupID());
        map.put("permissionGroupId", info.getPermissionGroupID());
        map.put("permissionGroupName", info.getPermissionGroupName());
        map.put("groupPermission", info.getGroupPermission());
        map.put("customData", info.getCustomData());
        map.put("memberCount", info.getMemberCount());
        return map;
    }

    private JSONObject jsPermissionGroupInfoResult(V2TIMPermissionGroupInfoResult result) {
        JSONObject map = new JSONObject();
        if (result == null) {
            return map;
        }
        // A missing info object becomes {} and is published under the short key "info".
        JSONObject info = jsPermissionGroupInfo(result.getPermissionGroupInfo());
        map.put("resultCode", result.getResultCode());
        map.put("resultMsg", result.getResultMessage());
        map.put("info", info);
        return map;
    }

    public JSONArray jsPermissionGroupInfoResultList(List<V2TIMPermissionGroupInfoResult> list) {
        JSONArray arr = new JSONArray();
        if (list == null || list.size() == 0) {
            return arr;
        }
        for (int i = 0; i < list.size(); i++) {
            V2TIMPermissionGroupInfoResult result = list.get(i);
            JSONObject m = jsPermissionGroupInfoResult(result);
            arr.add(m);
        }
        return arr;
    }

    private JSONObject jsPermissionGroupMemberOperationResult(V2TIMPermissionGroupMemberOperationResult result) {
        // One outcome per member id: result code only.
        JSONObject map = new JSONObject();
        if(result == null){
            return map;
        }
        map.put("memberId", result.getMemberID());
        map.put("resultCode", result.getResultCode());
        return map;
    }

    public JSONArray jsPermissionGroupMemberOperationResultList(List<V2TIMPermissionGroupMemberOperationResult> list) {
        JSONArray arr = new JSONArray();
        if (list == null || list.isEmpty()) {
            return arr;
        }
        for (int i = 0; i < list.size(); i++) {
            V2TIMPermissionGroupMemberOperationResult result = list.get(i);
            JSONObject m = jsPermissionGroupMemberOperationResult(result);
            arr.add(m);
        }
        return arr;
    }

    private JSONObject jsTopicPermissionResult(V2TIMTopicPermissionResult result) {
        // Topic permission is passed through as the SDK reports it, with the topic, group and
        // permission group ids.
        JSONObject map = new JSONObject();
        if(result == null){
            return map;
        }
        map.put("topicId", result.getTopicID());
        map.put("resultCode", result.getResultCode());
        map.put("resultMsg", result.getResultMessage());
        map.put("topicPermission", result.getTopicPermission());
        map.put("groupId", result.getGroupID());
        map.put("permissionGroupId", result.getPermissionGroupID());
        return map;
    }

    /**
     * Overload with the same name as the single-result converter; it takes a list and returns one
     * object per result.
     */
    public JSONArray jsTopicPermissionResult(List<V2TIMTopicPermissionResult> list) {
        JSONArray arr = new JSONArray();
        if (list == null || list.isEmpty()) {
            return arr;
        }
        for (int i = 0; i < list.size(); i++) {
            V2TIMTopicPermissionResult result = list.get(i);
            JSONObject m = jsTopicPermissionResult(result);
            arr.add(m);
        }
        return arr;
    }

    private JSONObject jsGroupAtInfo(V2TIMGroupAtInfo info) {
        // atType keeps 0 to 3 through jsAtType; the seq is copied so JS can find the mentioning
        // message.
        JSONObject map = new JSONObject();
        if(info == null){
            return map;
        }
        int type = jsAtType(info.getAtType());
        map.put("atType", type);
        map.put("seq", info.getSeq());
        return map;
    }

    private JSONArray jsGroupAtInfoList(List<V2TIMGroupAtInfo> list) {
        JSONArray arr = new JSONArray();
        if (list == null || list.isEmpty()) {
            return arr;
        }
        for (int i = 0; i < list.size(); i++) {
            V2TIMGroupAtInfo info = list.get(i);
            JSONObject m = jsGroupAtInfo(info);
            arr.add(m);
        }
        return arr;
    }

    public JSONObject jsConversation(V2TIMConversation conv) {
        // Unlike topic and search results, a conversation's last message is converted with
        // autoDownload true, so converting a conversation list can start downloads of that
        // message's image thumbnail, sound, video, snapshot or file.
        JSONObject map = new JSONObject();
        if (conv == null) {
            return map;
        }
        int type = jsConversationType(conv.getType());
        int recvOpt = jsReceiveMessageOpt(conv.getRecvOpt());
        JSONObject lastMessage = new JSONObject();
        // lastMessage stays {} when the conversation has none.
        if (conv.getLastMessage() != null) {
            lastMessage = jsMessage(conv.getLastMessage(), true);
        }
        JSONArray groupAtInfoList = jsGroupAtInfoList(conv.getGroupAtInfoList());
        // Mark values are mapped to JS numbers 1 to 4, with unknown values passed through
        // unchanged.
        JSONArray markList = jsConversationMarkTypeList(conv.getMarkList());
        JSONArray arr = new JSONArray();
        List<String> list = conv.getConversationGroupList();
        // A null or empty group list leaves conversationGroupList as [].
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                String group = list.get(i);
                arr.add(group);
            }
        }
        map.put("type", type);
        map.put("conversationId", conv.getConversationID());
        map.put("userId", conv.getUserID());
        map.put("groupId", conv.getGroupID());
        map.put("groupType", conv.getGroupType());
        map.put("showName", conv.getShowName());
        map.put("faceUrl", conv.getFaceUrl());
        map.put("unreadCount", conv.getUnreadCount());
        map.put("orderKey", conv.getOrderKey());
        map.put("recvOpt", recvOpt);
        map.put("lastMessage", lastMessage);
        map.put("groupAtInfoList", groupAtInfoList);
        map.put("draftText", conv.getDraftText());
        map.put("draftTimestamp", conv.getDraftTimestamp());
        map.put("isPinned", conv.isPinned());
        map.put("markList", markList);
        map.put("customData", conv.getCustomData());
        map.put("conversationGroupList", arr);
        map.put("c2cReadTimestamp", conv.getC2CReadTimestamp());
        map.put("groupReadSequence", conv.getGroupReadSequence());
        return map;
    }

    public JSONArray jsConversationList(List<V2TIMConversation> list) {
        // One object per conversation, in input order; null or empty input gives [].
        JSONArray arr = new JSONArray();
        if (list == null || list.isEmpty()) {
            return arr;
        }
        for (V2TIMConversation conv : list) {
            JSONObject temp = jsConversation(conv);
            arr.add(temp);
        }
        return arr;
    }

    public long hyConversationMarkType(int jsType) {
        // Maps JS mark numbers 1 to 4 to the SDK mark constants; any other number passes through
        // unchanged as a long. The starting value is overwritten in every branch. Round trip:
        // hyConversationMarkType(3) gives the FOLD constant, and jsConversationMarkType on that
        // constant gives 3 again.
        long type = V2TIMConversation.V2TIM_CONVERSATION_MARK_TYPE_STAR;
        switch (jsType) {
            case 1:
                type = V2TIMConversation.V2TIM_CONVERSATION_MARK_TYPE_STAR;
                break;
            case 2:
                type = V2TIMConversation.V2TIM_CONVERSATION_MARK_TYPE_UNREAD;
                break;
            case 3:
                type = V2TIMConversation.V2TIM_CONVERSATION_MARK_TYPE_FOLD;
                break;
            case 4:
                type = V2TIMConversation.V2TIM_CONVERSATION_MARK_TYPE_HIDE;
                break;
            default:
                type = jsType;
                break;
        }
        return type;
    }

    private long jsConversationMarkType(long type) {
        // Inverse of hyConversationMarkType: the four SDK constants become 1 to 4 and any other
        // value passes through unchanged; every branch overwrites the starting value.
        long jsType = V2TIMConversation.V2TIM_CONVERSATION_MARK_TYPE_STAR;
        if (V2TIMConversation.V2TIM_CONVERSATION_MARK_TYPE_STAR == type) {
            jsType = 1;
        } else if (V2TIMConversation.V2TIM_CONVERSATION_MARK_TYPE_UNREAD == type) {
            jsType = 2;
        } else if (V2TIMConversation.V2TIM_CONVERSATION_MARK_TYPE_FOLD == type) {
            jsType = 3;
        } else if (V2TIMConversation.V2TIM_CONVERSATION_MARK_TYPE_HIDE == type) {
            jsType = 4;
        } else {
            jsType = type;
        }
        return jsType;
    }

    private JSONArray jsConversationMarkTypeList(List<Long> list) {
        // Maps each mark with jsConversationMarkType, keeping list order; null or empty input
        // gives [].
        JSONArray arr = new JSONArray();
        if(list == null || list.size() == 0){ return arr; }
        for (int i = 0; i < list.size(); i++) {
            long type = jsConversationMarkType(list.get(i));
            arr.add(type);
        }
        return arr;
    }

    public JSONObject jsConversationListFilter(V2TIMConversationListFilter filter){
        // Filter fields pass through; the conversation type (0 to 2, else -911) and the mark type
        // are mapped the same way as in jsConversation.
        JSONObject map = new JSONObject();
        if(filter == null){ return map; }
        int conversationType = jsConversationType(filter.getConversationType());
        long markType = jsConversationMarkType(filter.getMarkType());
        map.put("type", conversationType);
        map.put("markType", markType);
        map.put("conversationGroup", filter.getConversationGroup());
        map.put("hasUnreadCount", filter.getHasUnreadCount());
        map.put("hasGroupAtInfo", filter.getHasGroupAtInfo());
        return map;
    }

    private JSONObject jsConversationOperationResult(V2TIMConversationOperationResult result) {
        // Result code and info per conversation id.
        JSONObject map = new JSONObject();
        if(result == null){ return map; }
        map.put("conversationId", result.getConversationID());
        map.put("resultCode", result.getResultCode());
        map.put("resultInfo", result.getResultInfo());
        return map;
    }

    public JSONArray jsConversationOperationResultList(List<V2TIMConversationOperationResult> list) {
        JSONArray arr = new JSONArray();
        if (list == null || list.size() == 0) {
            return arr;
        }
        for (int i = 0; i < list.size(); i++) {
            V2TIMConversationOperationResult result = list.get(i);
            JSONObject m = jsConversationOperationResult(result);
            arr.add(m);
        }
        return arr;
    }
    //好友申请请
    private JSONObject jsFriendApplication(V2TIMFriendApplication application) {
        JSONObject map = new JSONObject();
        if (application == null) {
            return map;
        }
        // Type goes through jsFriendApplicationType, which accepts 1 to 3 and turns 0 or any other
        // value into -911. getNickname is published as nickName.
        int applicationType = jsFriendApplicationType(application.getType());
        map.put("userId", application.getUserID());
        map.put("nickName", application.getNickname());
        map.put("faceUrl", application.getFaceUrl());
        map.put("addTime", application.getAddTime());
        map.put("addSource", application.getAddSource());
        map.put("addWording", application.getAddWording());
        map.put("type", applicationType);
        return map;
    }
    //好友申请列表
    public JSONArray jsFriendApplicationList(List<V2TIMFriendApplication> list) {
        // One object per application, in input order; null or empty input gives [].
        JSONArray arr = new JSONArray();
        if (list == null || list.isEmpty()) { return arr; }
        for (V2TIMFriendApplication application : list) {
            JSONObject temp = jsFriendApplication(application);
            arr.add(temp);
        }
        return arr;
    }
    //好友信息
    private JSONObject jsFriendInfo(V2TIMFriendInfo info) {
        JSONObject map = new JSONObject();
        if (info == null) {
            return map;
        }
        // The friend's profile is nested through jsUserFullInfo; group names are copied into a
        // plain array and the friend custom info is decoded as UTF-8.
        JSONObject userFullInfo = jsUserFullInfo(info.getUserProfile());
        JSONArray arr = new JSONArray();
        List<String> list = info.getFriendGroups();
        for (String s : list) {
            arr.add(s);
        }
        JSONObject friendCustomInfo = jsCustomInfo(info.getFriendCustomInfo());
        map.put("userId", info.getUserID());
        map.put("friendRemark", info.getFriendRemark());
        map.put("friendGroups", arr);
        map.put("friendAddTime", info.getFriendAddTime());
        map.put("userFullInfo", userFullInfo);
        map.put("friendCustomInfo", friendCustomInfo);
        return map;
    }
    //好友信息表
    public JSONArray jsFriendInfoList(List<V2TIMFriendInfo> list) {
        // One object per friend, in input order; null or empty input gives [].
        JSONArray arr = new JSONArray();
        if (list == null || list.isEmpty()) {
            return arr;
        }
        for (V2TIMFriendInfo info : list) {
            JSONObject temp = jsFriendInfo(info);
            arr.add(temp);
        }
        return arr;
    }
    //好友信息总表
    private JSONObject jsFriendInfoResult(V2TIMFriendInfoResult result) {
        JSONObject map = new JSONObject();
        if (result == null) {
            return map;
        }
        JSONObject friendInfo = jsFriendInfo(result.getFriendInfo());
        // The relation goes through jsFriendRelationType (0 to 3, else -911).
        int relationType = jsFriendRelationType(result.getRelation());
        map.put("resultCode", result.getResultCode());
        map.put("resultInfo", result.getResultInfo());
        map.put("relation", relationType);
        map.put("friendInfo", friendInfo);
        return map;
    }
    //好友信息总目表
    public JSONArray jsFriendInfoResultList(List<V2TIMFriendInfoResult> list) {
        // One object per lookup result, in input order; null or empty input gives [].
        JSONArray arr = new JSONArray();
        if (list == null || list.isEmpty()) {
            return arr;
        }
        for (V2TIMFriendInfoResult result : list) {
            JSONObject temp = jsFriendInfoResult(result);
            arr.add(temp);
        }
        return arr;
    }
    //好友操作结果
    public JSONObject jsFriendOperationResult(V2TIMFriendOperationResult result) {
        JSONObject map = new JSONObject();
        if (result == null) {
            return map;
        }
        // Copies the user id, result code and info of one friend operation.
        map.put("userId", result.getUserID());
        map.put("resultCode", result.getResultCode());
        map.put("resultInfo", result.getResultInfo());
        return map;
    }
    //好友操作结果列表
    public JSONArray jsFriendOperationResultList(List<V2TIMFriendOperationResult> list) {
        // One object per operation result; null or empty input gives [].
        JSONArray arr = new JSONArray();
        if (list == null || list.isEmpty()) { return arr; }
        for (V2TIMFriendOperationResult result : list) {
            JSONObject temp = jsFriendOperationResult(result);
            arr.add(temp);
        }
        return arr;
    }
    //好友检查结果
    public JSONObject jsFriendCheckResult(V2TIMFriendCheckResult result) {
        JSONObject map = new JSONObject();
        if (result == null) { return map; }
        // The check outcome comes from getResultType, mapped with the same relation table and
        // published as relationType.
        int relationType = jsFriendRelationType(result.getResultType());
        map.put("userId", result.getUserID());
        map.put("resultCode", result.getResultCode());
        map.put("resultInfo", result.getResultInfo());
        map.put("relationType", relationType);
        return map;
    }
    //好友检查结果列表
    public JSONArray jsFriendCheckResultList(List<V2TIMFriendCheckResult> list) {
        // One object per checked user; null or empty input gives [].
        JSONArray arr = new JSONArray();
        if (list == null || list.isEmpty()) {
            return arr;
        }
        for (V2TIMFriendCheckResult result : list) {
            JSONObject temp = jsFriendCheckResult(result);
            arr.add(temp);
        }
        return arr;
    }

    private JSONObject jsFriendGroup(V2TIMFriendGroup group) {
        JSONObject map = new JSONObject();
        if (group == null) { return map; }
        // Friend IDs are copied into friendList; getName becomes groupName and getFriendCount
        // becomes userCount.
        JSONArray arr = new JSONArray();
        List<String> list = group.getFriendIDList();
        for (String l : list) {
            arr.add(l);
        }
        map.put("groupName", group.getName());
        map.put("userCount", group.getFriendCount());
        map.put("friendList", arr);
        return map;
    }

    public JSONArray jsFriendGroupList(List<V2TIMFriendGroup> list) {
        // One object per friend group; null or empty input gives [].
        JSONArray arr = new JSONArray();
        if (list == null || list.isEmpty()) { return arr; }
        for (V2TIMFriendGroup group : list) {
            JSONObject temp = jsFriendGroup(group);
            arr.add(temp);
        }
        return arr;
    }

    public JSONObject jsOfficialAccountInfo(V2TIMOfficialAccountInfo info) {
        // All fields pass through unchanged; no enum mapping is needed for an official account.
        JSONObject map = new JSONObject();
        if (info == null) { return map; }
        map.put("officialAccountId", info.getOfficialAccountID());
        map.put("officialAccountName", info.getOfficialAccountName());
        map.put("faceUrl", info.getFaceUrl());
        map.put("ownerUserId", info.getOwnerUserID());
        map.put("organization", info.getOrganization());
        map.put("introduction", info.getIntroduction());
        map.put("customData", info.getCustomData());
        map.put("createTime", info.getCreateTime());
        map.put("subscriberCount", info.getSubscriberCount());
        map.put("subscribeTime", info.getSubscribeTime());
        return map;
    }

    private JSONObject jsOfficialAccountInfoResult(V2TIMOfficialAccountInfoResult result) {
        // A missing account info becomes {} beside the result code and info.
        JSONObject map = new JSONObject();
        if (result == null) { return map; }
        JSONObject officialAccountInfo = jsOfficialAccountInfo(result.getOfficialAccountInfo());
        map.put("resultCode", result.getResultCode());
        map.put("resultInfo", result.getResultInfo());
        map.put("officialAccountInfo", officialAccountInfo);
        return map;
    }

    public JSONArray jsOfficialAccountInfoResultList(List<V2TIMOfficialAccountInfoResult> list) {
        // One object per result, in input order; null or empty input gives [].
        JSONArray arr = new JSONArray();
        if (list == null || list.isEmpty()) { return arr; }
        for (int i = 0; i < list.size(); i++) {
            V2TIMOfficialAccountInfoResult result = list.get(i);
            JSONObject m = jsOfficialAccountInfoResult(result);
            arr.add(m);
        }
        return arr;
    }

    private JSONObject jsFollowOperationResult(V2TIMFollowOperationResult result) {
        // Copies the user id, result code and info of one follow operation.
        JSONObject map = new JSONObject();
        if(result == null){ return map; }
        map.put("userId", result.getUserID());
        map.put("resultCode", result.getResultCode());
        map.put("resultInfo", result.getResultInfo());
        return map;
    }

    public JSONArray jsFollowOperationResultList(List<V2TIMFollowOperationResult> list) {
        // One object per follow result; null or empty input gives [].
        JSONArray arr = new JSONArray();
        if (list == null || list.isEmpty()) { return arr; }
        for (int i = 0; i < list.size(); i++) {
            V2TIMFollowOperationResult result = list.get(i);
            JSONObject m = jsFollowOperationResult(result);
            arr.add(m);
        }
        return arr;
    }

    private JSONObject jsFollowInfo(V2TIMFollowInfo info) {
        // Follow counts pass through beside the per-user result code and info.
        JSONObject map = new JSONObject();
        if(info == null){ return map; }
        map.put("resultCode", info.getResultCode());
        map.put("resultInfo", info.getResultInfo());
        map.put("userId", info.getUserID());
        map.put("followingCount", info.getFollowingCount());
        map.put("followersCount", info.getFollowersCount());
        map.put("mutualFollowersCount", info.getMutualFollowersCount());
        return map;
    }

    public JSONArray jsFollowInfoList(List<V2TIMFollowInfo> list) {
        // One object per user's follow counts; null or empty input gives [].
        JSONArray arr = new JSONArray();
        if(list == null || list.isEmpty()){ return arr; }
        for (int i = 0; i < list.size(); i++) {
            V2TIMFollowInfo info = list.get(i);
            JSONObject m = jsFollowInfo(info);
            arr.add(m);
        }
        return arr;
    }

    private JSONObject jsFollowTypeCheckResult(V2TIMFollowTypeCheckResult result){
        JSONObject map = new JSONObject();
        if(result == null){ return map; }
        // jsFollowType marks unknown follow types with -1, not the -911 used elsewhere.
        int followType = jsFollowType(result.getFollowType());
        map.put("userId", result.getUserID());
        map.put("resultCode", result.getResultCode());
        map.put("resultInfo", result.getResultInfo());
        map.put("followType", followType);
        return map;
    }

    public JSONArray jsFollowTypeCheckResultList(List<V2TIMFollowTypeCheckResult> list) {
        // One object per checked user; null or empty input gives [].
        JSONArray arr = new JSONArray();
        if (list == null || list.isEmpty()) { return arr; }
        for (int i = 0; i < list.size(); i++) {
            V2TIMFollowTypeCheckResult result = list.get(i);
            JSONObject m = jsFollowTypeCheckResult(result);
            arr.add(m);
        }
        return arr;
    }

    public String jsImage(Bitmap bitmap,String localPath){
        // Writes the bitmap to docPath/localPath and returns the matching "_doc/" path, or "" if
        // writing fails. Example: localPath "chat/a.JPG" gives suffix "JPG", JPEG format, the file
        // docPath/chat/a.JPG, and the return value "_doc/chat/a.JPG".
        String filePathName = docPath + "/" + localPath;
        File file = new File(filePathName);
        // Parent folders are created first, because FileOutputStream cannot create missing
        // folders.
        File dir = file.getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // An existing file is removed first, so the result is written from scratch.
        if (file.exists()){
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Takes the text after the last dot. With no dot, lastIndexOf gives -1 and the whole
            // path becomes the suffix, which falls through to PNG.
            String suffixName = localPath.substring(localPath.lastIndexOf(".") + 1);
            Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
            if (suffixName.equalsIgnoreCase("jpeg") || suffixName.equalsIgnoreCase("jpg")){
                format = Bitmap.CompressFormat.JPEG;
            }
            if (suffixName.equalsIgnoreCase("png")){
                format = Bitmap.CompressFormat.PNG;
            }
            // Quality 100 matters only for JPEG; PNG compression is lossless and ignores it.
            bitmap.compress(format,100,out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            // A failed write returns "", which JS can tell apart from a "_doc/" path.
            return "";
        }
        return "_doc/" + localPath;
    }

    private int jsAtType(int type) {
        // Keeps 0 to 3. -911 marks a value this bridge does not know; most mappers below use the
        // same sentinel.
        int result = -911;
        if(type == 0){
            result = 0;
        }else if(1 == type){
            result = 1;
        }else if(2 == type){
            result = 2;
        }else if(3 == type){
            result = 3;
        }
        return result;
    }

    private int jsConversationType(int type) {
        // Keeps 0 to 2; other values become -911.
        int jsType = -911;
        if(type == 0){
            jsType = 0;
        }else if(1 == type){
            jsType = 1;
        }else if(2 == type){
            jsType = 2;
        }
        return jsType;
    }

    private int jsFollowType(int type) {
        // Keeps 0 to 3, but unknown values become -1 instead of -911.
        int jsType = -1;
        if(type == 0){
            jsType = 0;
        }else if(1 == type){
            jsType = 1;
        }else if(2 == type){
            jsType = 2;
        }else if(3 == type){
            jsType = 3;
        }
        return jsType;
    }

    private int jsFriendAllowType(int type) {
        // Keeps 0 to 2; other values become -911.
        int jsType = -911;
        if(type == 0){
            jsType = 0;
        }else if(1 == type){
            jsType = 1;
        }else if(2 == type){
            jsType = 2;
        }
        return jsType;
    }

    private int jsFriendApplicationType(int type) {
        // Accepts only 1 to 3; 0 is not accepted and becomes -911 like any unknown value.
        int jsType = -911;
        if(1 == type){
            jsType = 1;
        }else if(2 == type){
            jsType = 2;
        }else if(3 == type){
            jsType = 3;
        }
        return jsType;
    }

    private int jsFriendRelationType(int type) {
        // Keeps 0 to 3; other values become -911.
        int jsType = -911;
        if(type == 0){
            jsType = 0;
        }else if(1 == type){
            jsType = 1;
        }else if(2 == type){
            jsType = 2;
        }else if(3 == type){
            jsType = 3;
        }
        return jsType;
    }

    private int jsGender(int type) {
        // Keeps 0 to 2; other values become -911.
        int jsType = -911;
        if(type == 0){
            jsType = 0;
        }else if(1 == type){
            jsType = 1;
        }else if(2 == type){
            jsType = 2;
        }
        return jsType;
    }

    private int jsGroupAddOpt(int type) {
        // Also used for the approve option in jsGroupInfo. Keeps 0 to 2; other values become -911.
        int jsType = -911;
        if(type == 0){
            jsType = 0;
        }else if(1 == type){
            jsType = 1;
        }else if(2 == type){
            jsType = 2;
        }
        return jsType;
    }

    private int jsGroupApplicationHandleResult(int type) {
        // Swaps the two known values: SDK 1 becomes 0 and SDK 0 becomes 1; anything else becomes
        // -911.
        int jsType = -911;
        if(1 == type){
            jsType = 0;
        }else if(type == 0){
            jsType = 1;
        }
        return jsType;
    }

    private int jsGroupApplicationHandleStatus(int type) {
        // Keeps 0 to 2; other values become -911.
        int jsType = -911;
        if(type == 0){
            jsType = 0;
        }else if(1 == type){
            jsType = 1;
        }else if(2 == type){
            jsType = 2;
        }
        return jsType;
    }

    private int jsGroupApplicationType(int type) {
        // Keeps 0 to 2; other values become -911.
        int jsType = -911;
        if(type == 0){
            jsType = 0;
        }else if(1 == type){
            jsType = 1;
        }else if(2 == type){
            jsType = 2;
        }
        return jsType;
    }

    private int jsGroupInfoChangeType(int type) {
        // Shifts SDK 1 to 6 down by one (3 becomes 2), keeps 8 to 14 unchanged, and maps 7, 0 or
        // anything else to -911. The output therefore never contains 6 or 7.
        int jsType = -911;
        if(1 == type){
            jsType = 0;
        }else if(2 == type){
            jsType = 1;
        }else if(3 == type){
            jsType = 2;
        }else if(4 == type){
            jsType = 3;
        }else if(5 == type){
            jsType = 4;
        }else if(6 == type){
            jsType = 5;
        }else if(8 == type){
            jsType = 8;
        }else if(9 == type){
            jsType = 9;
        }else if(10 == type){
            jsType = 10;
        }else if(11 == type){
            jsType = 11;
        }else if(12 == type){
            jsType = 12;
        }else if(13 == type){
            jsType = 13;
        }else if(14 == type){
            jsType = 14;
        }
        return jsType;
    }

    private int jsGroupMemberRole(int type) {
        // Keeps the role numbers 0, 200, 300 and 400; any other value becomes -911.
        int jsType = -911;
        if(type == 0){
            jsType = 0;
        }else if(200 == type){
            jsType = 200;
        }else if(300 == type){
            jsType = 300;
        }else if(400 == type){
            jsType = 400;
        }
        return jsType;
    }

    private int jsGroupTipsType(int type) {
        // Swaps SDK 2 and 3 (3 becomes 2, 2 becomes 3) and keeps 1 and 4 to 11; other values
        // become -911.
        int jsType = -911;
        if(1 == type){
            jsType = 1;
        }else if(3 == type){
            jsType = 2;
        }else if(2 == type){
            jsType = 3;
        }else if(4 == type){
            jsType = 4;
        }else if(5 == type){
            jsType = 5;
        }else if(6 == type){
            jsType = 6;
        }else if(7 == type){
            jsType = 7;
        }else if(8 == type){
            jsType = 8;
        }else if(9 == type){
            jsType = 9;
        }else if(10 == type){
            jsType = 10;
        }else if(11 == type){
            jsType = 11;
        }
        return jsType;
    }

    private int jsMessagePriority(int type) {
        // Keeps 0 to 3; other values become -911.
        int jsType = -911;
        if(type == 0){
            jsType = 0;
        }else if(1 == type){
            jsType = 1;
        }else if(2 == type){
            jsType = 2;
        }else if(3 == type){
            jsType = 3;
        }
        return jsType;
    }

    private int jsMessageStatus(int type) {
        // Keeps 1 to 6; 0 and other values become -911.
        int jsType = -911;
        if(1 == type){
            jsType = 1;
        }else if(2 == type){
            jsType = 2;
        }else if(3 == type){
            jsType = 3;
        }else if(4 == type){
            jsType = 4;
        }else if(5 == type){
            jsType = 5;
        }else if(6 == type){
            jsType = 6;
        }
        return jsType;
    }

    private int jsOperationResult(int type) {
        // Keeps 0 to 4; other values become -911.
        int jsType = -911;
        if(type == 0){
            jsType = 0;
        }else if(1 == type){
            jsType = 1;
        }else if(2 == type){
            jsType = 2;
        }else if(3 == type){
            jsType = 3;
        }else if(4 == type){
            jsType = 4;
        }
        return jsType;
    }

    private int jsSignalingActionType(int type) {
        // Keeps 1 to 5; other values become -911.
        int jsType = -911;
        if(1 == type){
            jsType = 1;
        }else if(2 == type){
            jsType = 2;
        }else if(3 == type){
            jsType = 3;
        }else if(4 == type){
            jsType = 4;
        }else if(5 == type){
            jsType = 5;
        }
        return jsType;
    }

    public int hyConversationType(int jsType) {
        // The hy mappers go the other way, from JS numbers to SDK numbers, with the same -911
        // sentinel for unknown input. This one keeps 0 to 2.
        int type = -911;
        if (jsType == 0){
            type = 0;
        }else if (jsType == 1){
            type = 1;
        }else if (jsType == 2){
            type = 2;
        }
        return type;
    }

    public int hyElemType(int jsType) {
        // Identity for 0 to 10, matching jsElemType, so an element type round-trips unchanged;
        // other values become -911.
        int elemType = -911;
        switch (jsType) {
            case 0:
                elemType = 0;
                break;
            case 1:
                elemType = 1;
                break;
            case 2:
                elemType = 2;
                break;
            case 3:
                elemType = 3;
                break;
            case 4:
                elemType = 4;
                break;
            case 5:
                elemType = 5;
                break;
            case 6:
                elemType = 6;
                break;
            case 7:
                elemType = 7;
                break;
            case 8:
                elemType = 8;
                break;
            case 9:
                elemType = 9;
                break;
            case 10:
                elemType = 10;
                break;
        }
        return elemType;
    }

    public int hyFriendAcceptType(int jsType) {
        // Accepts only 0 and 1.
        int type = -911;
        if (jsType == 0){
            type = 0;
        }else if (jsType == 1){
            type = 1;
        }
        return type;
    }

    public int hyFriendAllowType(int jsType) {
        // Keeps 0 to 2, mirroring jsFriendAllowType.
        int type = -911;
        if (jsType == 0){
            type = 0;
        }else if (jsType == 1){
            type = 1;
        }else if (jsType == 2){
            type = 2;
        }
        return type;
    }

    public int hyFriendType(int jsType) {
        // Accepts only 1 and 2; 0 becomes -911.
        int type = -911;
        if (jsType == 1){
            type = 1;
        }else if (jsType == 2){
            type = 2;
        }
        return type;
    }

    public int hyGender(int jsType) {
        // Keeps 0 to 2, mirroring jsGender.
        int type = -911;
        if (jsType == 0){
            type = 0;
        }else if (jsType == 1){
            type = 1;
        }else if (jsType == 2){
            type = 2;
        }
        return type;
    }

    public int hyGroupAddOpt(int jsType) {
        // Keeps 0 to 2, mirroring jsGroupAddOpt.
        int type = -911;
        if (jsType == 0){
            type = 0;
        }else if (jsType == 1){
            type = 1;
        }else if (jsType == 2){
            type = 2;
        }
        return type;
    }

    public int hyGroupMemberFilter(int jsType) {
        // Accepts 0, 1, 2 and 4; 3 is not in the table and becomes -911.
        int type = -911;
        if (jsType == 0){
            type = 0;
        }else if (jsType == 1){
            type = 1;
        }else if (jsType == 2){
            type = 2;
        }else if (jsType == 4){
            type = 4;
        }
        return type;
    }

    public int hyGroupMemberRole(int jsType) {
        // Same four role numbers as jsGroupMemberRole, so roles round-trip unchanged.
        int type = -911;
        if (jsType == 0){
            type = 0;
        }else if (jsType == 200){
            type = 200;
        }else if (jsType == 300){
            type = 300;
        }else if (jsType == 400){
            type = 400;
        }
        return type;
    }

    public int hyGroupMessageReadMembersFilter(int jsType) {
        // Accepts only 0 and 1.
        int type = -911;
        if (jsType == 0){
            type = 0;
        }else if (jsType == 1){
            type = 1;
        }
        return type;
    }

    public int hyKeywordListMatchType(int jsType) {
        // Accepts only 0 and 1.
        int type = -911;
        if (jsType == 0){
            type = 0;
        }else if (jsType == 1){
            type = 1;
        }
        return type;
    }

    public int hyLogLevel(int jsType) {
        // Accepts 0 and 3 to 6; 1 and 2 become -911, matching jsLogLevel.
        int type = -911;
        if (jsType == 0){
            type = 0;
        }else if (jsType == 3){
            type = 3;
        }else if (jsType == 4){
            type = 4;
        }else if (jsType == 5){
            type = 5;
        }else if (jsType == 6){
            type = 6;
        }
        return type;
    }

    public int hyMessageGetType(int jsType) {
        // Accepts 1 to 4; 0 becomes -911.
        int type = -911;
        if (jsType == 1){
            type = 1;
        }else if (jsType == 2){
            type = 2;
        }else if (jsType == 3){
            type = 3;
        }else if (jsType == 4){
            type = 4;
        }
        return type;
    }

    public int hyMessagePriority(int jsType) {
        // Keeps 0 to 3, mirroring jsMessagePriority.
        int type = -911;
        if (jsType == 0){
            type = 0;
        }else if (jsType == 1){
            type = 1;
        }else if (jsType == 2){
            type = 2;
        }else if (jsType == 3){
            type = 3;
        }
        return type;
    }

    public int hyReceiveMessageOpt(int jsType) {
        // JS 3 and 4 both become SDK 4. JS 3 therefore does not round-trip: jsReceiveMessageOpt
        // maps SDK 4 back to 4, so a value sent as 3 comes back as 4.
        int type = -911;
        if (jsType == 0){
            type = 0;
        }else if (jsType == 1){
            type = 1;
        }else if (jsType == 2){
            type = 2;
        }else if (jsType == 3 || jsType == 4){
            type = 4;
        }
        return type;
    }

    public int hySignalingActionType(int jsType) {
        // Keeps 1 to 5, mirroring jsSignalingActionType.
        int type = -911;
        if (jsType == 1){
            type = 1;
        }else if (jsType == 2){
            type = 2;
        }else if (jsType == 3){
            type = 3;
        }else if (jsType == 4){
            type = 4;
        }else if (jsType == 5){
            type = 5;
        }
        return type;
    }

    public int jsElemType(int type) {
        // Identity for 1 to 10, with 0 checked last; other values become -911. jsMessage's switch
        // relies on this number to pick the primary element.
        int jsType = -911;
        if (1 == type){
            jsType = 1;
        }else if (2 == type){
            jsType = 2;
        }else if (3 == type){
            jsType = 3;
        }else if (4 == type){
            jsType = 4;
        }else if (5 == type){
            jsType = 5;
        }else if (6 == type){
            jsType = 6;
        }else if (7 == type){
            jsType = 7;
        }else if (8 == type){
            jsType = 8;
        }else if (9 == type){
            jsType = 9;
        }else if (10 == type){
            jsType = 10;
        }else if (type == 0){
            jsType = 0;
        }
        return jsType;
    }

    public int jsImageType(int type) {
        // Reorders SDK image types into the slot order of jsImageElem: 1 becomes 0, 2 becomes 1
        // and 0 becomes 2; anything else becomes -911.
        int jsType = -911;
        if (1 == type){
            jsType = 0;
        }else if (2 == type){
            jsType = 1;
        }else if (type == 0){
            jsType = 2;
        }
        return jsType;
    }

    public int jsLogLevel(int type) {
        // Keeps 0 and 3 to 6; other values become -911.
        int jsType = -911;
        if (type == 0){
            jsType = 0;
        }else if (3 == type){
            jsType = 3;
        }else if (4 == type){
            jsType = 4;
        }else if (5 == type){
            jsType = 5;
        }else if (6 == type){
            jsType = 6;
        }
        return jsType;
    }

    public int jsLoginStatus(int type) {
        // Keeps 1 to 3; other values become -911.
        int jsType = -911;
        if (1 == type){
            jsType = 1;
        }else if (2 == type){
            jsType = 2;
        }else if (3 == type){
            jsType = 3;
        }
        return jsType;
    }

    public int jsReceiveMessageOpt(int type) {
        // Keeps 0 to 4; used for conversations, groups, topics and per-user options.
        int jsType = -911;
        if (type == 0){
            jsType = 0;
        }else if (1 == type){
            jsType = 1;
        }else if (2 == type){
            jsType = 2;
        }else if (3 == type){
            jsType = 3;
        }else if (4 == type){
            jsType = 4;
        }
        return jsType;
    }

    public int jsUserStatusType(int type) {
        // Keeps 0 to 3; other values become -911.
        int jsType = -911;
        if (type == 0){
            jsType = 0;
        }else if (1 == type){
            jsType = 1;
        }else if (2 == type){
            jsType = 2;
        }else if (3 == type){
            jsType = 3;
        }
        return jsType;
    }

}
