/*
 * Converts values between the JavaScript layer and the TRTC SDK. The int hy methods check an
 * incoming code against the range or set the SDK accepts and return it unchanged, or -911 when it
 * falls outside; the enum hy methods pick an SDK enum constant by ordinal and return null when out
 * of range. The js methods turn SDK objects into fastjson objects and arrays, returning empty ones
 * for null input. One shared instance is reached through getInstance, and setPath must be called
 * before jsImage so images have a folder to go into.
 */
package com.garviren.tencenttrtc;

import android.graphics.Bitmap;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCStatistics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * TRTC数据模型: hy* 把js的取值转为SDK的取值(不合法时为-911或null), js* 把SDK的取值转为js的取值
 */
public class RYTrtcDataModel {
    /**
     * Created by the first getInstance call and reused by every later call.
     */
    public static RYTrtcDataModel instance = null;

    public static RYTrtcDataModel getInstance() {
        if (instance == null) {
            instance = new RYTrtcDataModel();
        }
        return instance;
    }

    private String docPath;

    /**
     * Creates the folder and any missing parents when it does not exist yet; the stored path is
     * the base for every file that jsImage writes.
     */
    public void setPath(String path) {
        docPath = path;
        File doc = new File(docPath);
        if (!doc.exists()) {
            doc.mkdirs();
        }
    }

    // 把图片存为docPath下的fileName, 返回js路径
    public String jsImage(Bitmap bitmap, String fileName) {
        if (bitmap == null) {
            return "";
        }
        // fileName may contain subfolders: for "snap/a.png" the parent folder docPath/snap is
        // created before writing.
        File resultFile = new File(docPath + "/" + fileName);
        File destDir = resultFile.getParentFile();
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(resultFile)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            // Returns the JS path with the _doc/ prefix, e.g. "snap/a.png" becomes
            // "_doc/snap/a.png"; an IOException gives an empty string, the same as a null bitmap.
            return "_doc/" + fileName;
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    // value在min到max之间时原样返回, 否则为-911
    private int range(int value, int min, int max) {
        // Both ends are inclusive: range(3, 0, 3) gives 3 and range(4, 0, 3) gives -911, which
        // every caller sees as the invalid marker.
        return value >= min && value <= max ? value : -911;
    }

    // 0视频通话 1互动直播 2语音通话 3语音聊天室
    public int hyAppScence(int scene) {
        return range(scene, 0, 3);
    }

    // 20主播 21观众
    public int hyRoleType(int role) {
        return range(role, 20, 21);
    }

    // 0大画面 1小画面 2辅流
    public int hyVideoStreamType(int streamType) {
        return range(streamType, 0, 2);
    }

    public int jsVideoStreamType(int streamType) {
        // Stream type codes are the same on both sides, so the JS conversion reuses the same 0 to
        // 2 check.
        return hyVideoStreamType(streamType);
    }

    public int hyStreamType(int streamType) {
        // Alias of hyVideoStreamType with the same 0 to 2 check.
        return hyVideoStreamType(streamType);
    }

    // 0未知 1手动 2纯音频 3预排版 4屏幕分享
    public int hyTranscodingConfigMode(int mode) {
        return range(mode, 0, 4);
    }

    // 0未知 1大画面转推CDN 2辅流转推CDN 3混流转推CDN 4混流回推房间
    public int hyPublishMode(int mode) {
        return range(mode, 0, 4);
    }

    // 0填充 1适应
    public int hyVideoRenderMode(int mode) {
        return range(mode, 0, 1);
    }

    public int hyVideoResolution(int videoResolution) {
        // Accepts only the listed codes; gaps such as 2 or 51 give -911 even though they lie
        // between accepted values.
        switch (videoResolution) {
            case 1: case 3: case 5: case 7:
            case 50: case 52: case 54: case 56: case 58: case 60: case 62: case 64:
            case 100: case 102: case 104: case 106: case 108: case 110: case 112: case 114:
                return videoResolution;
            default:
                return -911;
        }
    }

    // 0竖屏 1横屏, SDK中0和1互换
    public int hyVideoResolutionMode(int resolutionMode) {
        // Swaps the two codes: JS 0 becomes SDK 1 and JS 1 becomes SDK 0; any other value gives
        // -911.
        return resolutionMode == 0 ? 1 : resolutionMode == 1 ? 0 : -911;
    }

    // 1流畅优先 2清晰优先
    public int hyVideoQosPreference(int preference) {
        return range(preference, 1, 2);
    }

    // 0客户端控制 1云端控制
    public int hyControlMode(int mode) {
        return range(mode, 0, 1);
    }

    // 0自动 1镜像 2不镜像
    public int hyVideoMirrorType(int mirrorType) {
        return range(mirrorType, 0, 2);
    }

    // 0不旋转 1旋转90度 2旋转180度 3旋转270度
    public int hyVideoRotation(int rotation) {
        return range(rotation, 0, 3);
    }

    // 编码只支持0和180度
    public int hyVideoEncoderRotation(int rotation) {
        // Uses the same 0 to 3 codes as hyVideoRotation but keeps only 0 and 2, so 1 or 3 (90 or
        // 270 degrees) give -911.
        return rotation == 0 || rotation == 2 ? rotation : -911;
    }

    // 0关闭 1界面自动调整 2界面固定
    public int hyGSensorMode(int mode) {
        return range(mode, 0, 2);
    }

    // 0视频流 1渲染画面 2采集画面
    public int hySnapshotSourceType(int sourceType) {
        return range(sourceType, 0, 2);
    }

    // 0关闭 1居中裁剪 2黑边适应
    public int hyGravitySensorAdaptiveMode(int mode) {
        return range(mode, 0, 2);
    }

    // 1语音 2默认 3音乐
    public int hyAudioQuality(int quality) {
        return range(quality, 1, 3);
    }

    // 0全部 1本地 2远端
    public int hyAudioRecordingContent(int content) {
        return range(content, 0, 2);
    }

    // 0音频 1视频 2音视频
    public int hyRecordType(int recordType) {
        return range(recordType, 0, 2);
    }

    // 0光滑 1自然 2朦胧
    public int hyBeautyStyle(int beautyStyle) {
        return range(beautyStyle, 0, 2);
    }

    // 1延迟测试 2延迟与带宽测试 3在线合唱测试
    public int hySpeedTestScene(int scene) {
        return range(scene, 1, 3);
    }

    // 0详细 1调试 2信息 3警告 4错误 5致命 6无
    public int hyLogLevel(int level) {
        return range(level, 0, 6);
    }

    public int jsLogLevel(int level) {
        // Log levels share the same codes in both directions, so this reuses the 0 to 6 check.
        return hyLogLevel(level);
    }

    // 0 AES-128-GCM 1 AES-256-GCM
    public int hyEncryptionAlgorithm(int algorithm) {
        return range(algorithm, 0, 1);
    }

    // 0扬声器 1听筒
    public int jsAudioRoute(int route) {
        // Keeps the route as an int 0 or 1; hyAudioRoute turns the same code into the SDK enum
        // constant.
        return range(route, 0, 1);
    }

    // 枚举的第index项, 不合法时为null
    private <T> T item(T[] values, int index) {
        // Maps a code to an enum constant by ordinal, so it relies on the SDK declaring its
        // constants in the order the JS codes use; -1, or a code equal to values().length, gives
        // null.
        return index >= 0 && index < values.length ? values[index] : null;
    }

    public TXDeviceManager.TXAudioRoute hyAudioRoute(int route) {
        return item(TXDeviceManager.TXAudioRoute.values(), route);
    }

    // 0自动 1性能优先 2画质优先 3手动
    public TXDeviceManager.TXCameraCaptureMode hyCameraCaptureMode(int mode) {
        // With the four modes listed, code 3 picks the fourth constant and code 4 gives null.
        return item(TXDeviceManager.TXCameraCaptureMode.values(), mode);
    }

    public TXAudioEffectManager.TXVoiceReverbType hyVoiceReverbType(int reverbType) {
        // Accepts any code from 0 to values().length - 1, so the valid range follows the size of
        // the SDK enum, not a fixed bound.
        return item(TXAudioEffectManager.TXVoiceReverbType.values(), reverbType);
    }

    public TXAudioEffectManager.TXVoiceChangerType hyVoiceChangeType(int changerType) {
        return item(TXAudioEffectManager.TXVoiceChangerType.values(), changerType);
    }

    // [{userId, roomId, rect{x,y,w,h}, zOrder, streamType, pureAudio}]
    public ArrayList<TRTCCloudDef.TRTCMixUser> hyMixUserList(JSONArray mixUserList) {
        // Builds one TRTCMixUser per array element, keeping the array order.
        ArrayList<TRTCCloudDef.TRTCMixUser> list = new ArrayList<>();
        for (int i = 0; i < mixUserList.size(); i++) {
            JSONObject info = mixUserList.getJSONObject(i);
            TRTCCloudDef.TRTCMixUser mixUser = new TRTCCloudDef.TRTCMixUser();
            mixUser.userId = info.getString("userId");
            mixUser.roomId = info.getString("roomId");
            // A missing rect falls back to an empty object, so x, y, width and height all become 0
            // through getIntValue's default.
            JSONObject rect = info.containsKey("rect") ? info.getJSONObject("rect") : new JSONObject();
            mixUser.x = rect.getIntValue("x");
            mixUser.y = rect.getIntValue("y");
            mixUser.width = rect.getIntValue("w");
            mixUser.height = rect.getIntValue("h");
            // A missing zOrder becomes 0, and a missing pureAudio below becomes false.
            mixUser.zOrder = info.getIntValue("zOrder");
            // An out-of-range streamType is stored as -911 instead of being rejected, e.g.
            // streamType 5 leaves mixUser.streamType at -911.
            mixUser.streamType = hyVideoStreamType(info.getIntValue("streamType"));
            mixUser.pureAudio = info.getBooleanValue("pureAudio");
            list.add(mixUser);
        }
        return list;
    }

    public JSONObject jsQualityInfo(TRTCCloudDef.TRTCQuality quality) {
        JSONObject info = new JSONObject();
        // A null quality gives an empty object, so a null entry in jsQualityInfoList becomes {} in
        // the array.
        if (quality == null) {
            return info;
        }
        info.put("userId", quality.userId);
        info.put("quality", quality.quality);
        return info;
    }

    public JSONArray jsQualityInfoList(List<TRTCCloudDef.TRTCQuality> qualityList) {
        JSONArray list = new JSONArray();
        // A null list gives an empty array; otherwise each entry keeps its position.
        if (qualityList == null) {
            return list;
        }
        for (TRTCCloudDef.TRTCQuality quality : qualityList) {
            list.add(jsQualityInfo(quality));
        }
        return list;
    }

    public JSONObject jsStatistics(TRTCStatistics statistics) {
        JSONObject info = new JSONObject();
        // Copies only the round-trip time, loss rates and byte counts; a null statistics object
        // gives an empty object.
        if (statistics == null) {
            return info;
        }
        info.put("rtt", statistics.rtt);
        info.put("upLoss", statistics.upLoss);
        info.put("downLoss", statistics.downLoss);
        info.put("sendBytes", statistics.sendBytes);
        info.put("receiveBytes", statistics.receiveBytes);
        return info;
    }

    public JSONObject jsSpeedTestResult(TRTCCloudDef.TRTCSpeedTestResult result) {
        JSONObject info = new JSONObject();
        // A null result gives an empty object instead of failing.
        if (result == null) {
            return info;
        }
        info.put("success", result.success);
        info.put("errMsg", result.errMsg);
        info.put("ip", result.ip);
        info.put("quality", result.quality);
        info.put("upLostRate", result.upLostRate);
        info.put("downLostRate", result.downLostRate);
        info.put("rtt", result.rtt);
        return info;
    }

    public JSONArray jsVolumeInfoList(List<TRTCCloudDef.TRTCVolumeInfo> volumeInfoList) {
        JSONArray list = new JSONArray();
        if (volumeInfoList == null) {
            return list;
        }
        // Builds one JSON object per volume entry; spectrumData is put as the SDK's array itself,
        // without conversion.
        for (TRTCCloudDef.TRTCVolumeInfo volumeInfo : volumeInfoList) {
            JSONObject info = new JSONObject();
            info.put("userId", volumeInfo.userId);
            info.put("volume", volumeInfo.volume);
            info.put("vad", volumeInfo.vad);
            info.put("pitch", volumeInfo.pitch);
            info.put("spectrumData", volumeInfo.spectrumData);
            list.add(info);
        }
        return list;
    }
}
