/*
 * Converts meeting participant records to JSON for the script side and checks integer settings
 * coming from script, all through one lazily created shared instance. It also keeps a directory
 * path, and setPath creates that directory when it does not already exist. Most unrecognised
 * inputs to the hy* methods give -911, but hyVideoFillMode and hyVideoMirrorType give -1.
 */
package com.garviren.tencentavsmart;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garviren.tencentavsmart.model.meeting.TRTCMeetingDef;

import java.io.File;
import java.util.List;

public class RYTrtcMeetingDataModel {
    /**
     * Shared instance; null until the first getInstance call creates it.
     */
    public static RYTrtcMeetingDataModel instance = null;

    public static RYTrtcMeetingDataModel getInstance() {
        if (instance == null) {
            instance = new RYTrtcMeetingDataModel();
        }
        return instance;
    }

    /**
     * Assigned only through setPath and null until then; this class never reads it after setting
     * it.
     */
    private String docPath;

    /**
     * The path is stored before the File is built, so a null path is already recorded when the
     * File constructor throws NullPointerException. mkdirs also creates any missing parent
     * directories, and an existing directory is left as it is.
     */
    public void setPath(String path) {
        docPath = path;

        File doc = new File(docPath);
        if (!doc.exists()) {
           doc.mkdirs();
        }
    }

    /**
     * Null gives an empty object. userAvatar is published as avatarUrl, and the four audio and
     * video flags are copied unchanged.
     */
    public JSONObject jsMeetingUserInfo(TRTCMeetingDef.UserInfo userInfo) {
        JSONObject info = new JSONObject();

        if (userInfo == null) {
            return info;
        }

        info.put("userId", userInfo.userId);
        info.put("userName", userInfo.userName);
        info.put("avatarUrl", userInfo.userAvatar);
        info.put("isAudioAvailable", userInfo.isAudioAvailable);
        info.put("isMuteAudio", userInfo.isMuteAudio);
        info.put("isVideoAvailable", userInfo.isVideoAvailable);
        info.put("isMuteVideo", userInfo.isMuteVideo);
        return info;
    }

    /**
     * Null and empty lists give an empty array. Otherwise each element becomes one object, in list
     * order, and a null element becomes an empty object.
     */
    public JSONArray jsMeetingUserInfoList(List<TRTCMeetingDef.UserInfo> userInfoList) {
        JSONArray list = new JSONArray();

        if (userInfoList == null || userInfoList.isEmpty()) {
            return list;
        }

        for(TRTCMeetingDef.UserInfo userInfo:userInfoList) {
            JSONObject jsObj = jsMeetingUserInfo(userInfo);
            list.add(jsObj);
        }

        return list;
    }

    /**
     * Same whitelist as the live-room model. For example, 50 returns 50 and 51 returns -911.
     */
    public int hyVideoResolution(int videoResolution) {
        int resolution = -911;

        switch (videoResolution) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 50:
            case 52:
            case 54:
            case 56:
            case 58:
            case 60:
            case 62:
            case 64:
            case 100:
            case 102:
            case 104:
            case 106:
            case 108:
            case 110:
            case 112:
            case 114: {
                resolution = videoResolution;
            }
            break;

            default:
                break;
        }

        return resolution;
    }

    /**
     * Only 0, 1 and 2 pass through; any other style returns -911.
     */
    public int hyBeautyStyle(int beautyStyle) {
        int style = -911;

        if (beautyStyle == 0 || beautyStyle == 1 || beautyStyle == 2) {
            style = beautyStyle;
        }

        return style;
    }

    /**
     * Example: 0 returns 1, 1 returns 0, and 5 returns -911.
     */
    public int hyVideoResolutionMode(int resolutionMode) {
        int mode = -911;

        // 0 and 1 swap places on the native side
        if (resolutionMode == 0) {
            mode = 1;
        } else if (resolutionMode == 1) {
            mode = 0;
        }

        return mode;
    }

    /**
     * Unlike most checks in this class, an unknown fill mode returns -1. For example, 2 returns
     * -1.
     */
    public int hyVideoFillMode(int fillMode) {
        int mode = -1;

        if (fillMode == 0 || fillMode == 1) {
            mode = fillMode;
        }

        return mode;
    }

    /**
     * Accepts 0 to 3. For example, 4 returns -911.
     */
    public int hyVideoRotation(int rotationMode) {
        int mode = -911;

        if (rotationMode >= 0 && rotationMode <= 3) {
            mode = rotationMode;
        }

        return mode;
    }

    /**
     * An out-of-range mirror mode returns -1, not -911. For example, 3 returns -1.
     */
    public int hyVideoMirrorType(int mirrorMode) {
        int mode = -1;

        if (mirrorMode >= 0 && mirrorMode <= 2) {
            mode = mirrorMode;
        }

        return mode;
    }

    /**
     * Accepts 0 to 2. For example, -1 returns -911.
     */
    public int hyVideoStreamType(int streamType) {
        int type = -911;

        if (streamType >= 0 && streamType <= 2) {
            type = streamType;
        }

        return type;
    }

    /**
     * Accepts 1 to 3 only, so 0 is rejected. For example, 0 returns -911 and 3 returns 3.
     */
    public int hyAudioQuality(int audioQuality) {
        int quality = -911;

        if (audioQuality >= 1 && audioQuality <= 3) {
            quality = audioQuality;
        }

        return quality;
    }
}
