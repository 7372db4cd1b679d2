/*
 * Translates between live-room SDK structures and the values exchanged with the script side. The
 * js* methods turn room and user records, singly or in lists, into JSONObject and JSONArray
 * values, and they return empty containers rather than null for missing input. The hy* int methods
 * check integers coming from script. They pass recognised codes through, or swap them in the case
 * of resolution mode, and return -911 for anything else. The two audio-effect converters return an
 * enum constant or null. A single shared instance is created lazily through getInstance.
 */
package com.garviren.tencentavsmart;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garviren.tencentavsmart.model.liveRoom.TRTCLiveRoomDef;
import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.liteav.audio.TXAudioEffectManager.TXVoiceChangerType;
import com.tencent.liteav.audio.TXAudioEffectManager.TXVoiceReverbType;

import java.util.List;

public class RYTrtcLiveRoomDataModel {
    /**
     * Holds the shared instance; stays null until the first getInstance call creates it.
     */
    public static RYTrtcLiveRoomDataModel instance = null;
    public static RYTrtcLiveRoomDataModel getInstance() {
        if (instance == null) {
            instance = new RYTrtcLiveRoomDataModel();
        }

        return instance;
    }

    /**
     * A null room yields an empty object rather than null, so callers can always place the result
     * straight into an event payload.
     */
    public JSONObject jsLiveRoomInfo(TRTCLiveRoomDef.TRTCLiveRoomInfo liveRoomInfo) {
        JSONObject info = new JSONObject();

        if (liveRoomInfo == null) {
            return info;
        }

        // Room status codes 0 to 3 are kept; any other value is published as -911.
        int roomStatus = jsLiveRoomLiveStatus(liveRoomInfo.roomStatus);

        info.put("coverUrl", liveRoomInfo.coverUrl);
        info.put("memberCount", liveRoomInfo.memberCount);
        info.put("ownerId", liveRoomInfo.ownerId);
        info.put("ownerName", liveRoomInfo.ownerName);
        info.put("roomId", liveRoomInfo.roomId);
        info.put("roomName", liveRoomInfo.roomName);
        info.put("roomStatus", roomStatus);
        // The SDK's streamUrl field is published under the key "streamId", so script code must
        // read it by that name.
        info.put("streamId", liveRoomInfo.streamUrl);
        return info;
    }

    /**
     * Null and empty lists both give an empty array. A null element inside the list becomes an
     * empty object, so element positions are kept.
     */
    public JSONArray jsLiveRoomInfoList(List<TRTCLiveRoomDef.TRTCLiveRoomInfo> liveRoomInfoList) {
        JSONArray list = new JSONArray();

        if (liveRoomInfoList == null || liveRoomInfoList.isEmpty()) {
            return list;
        }

        for (TRTCLiveRoomDef.TRTCLiveRoomInfo info:liveRoomInfoList) {
            JSONObject jsObj = jsLiveRoomInfo(info);
            list.add(jsObj);
        }
        return list;
    }

    /**
     * Null gives an empty object. The SDK field userAvatar is renamed avatarUrl for the script
     * side.
     */
    public JSONObject jsLiveUserInfo(TRTCLiveRoomDef.TRTCLiveUserInfo userInfo) {
        JSONObject info = new JSONObject();

        if (userInfo == null) {
            return info;
        }

        info.put("avatarUrl", userInfo.userAvatar);
        info.put("userId", userInfo.userId);
        info.put("userName", userInfo.userName);
        return info;
    }

    /**
     * Same shape as jsLiveRoomInfoList: an empty array for null or empty input, with one object
     * per element in list order.
     */
    public JSONArray jsLiveUserInfoList(List<TRTCLiveRoomDef.TRTCLiveUserInfo> liveUserInfoList) {
        JSONArray list = new JSONArray();
        if (liveUserInfoList == null || liveUserInfoList.isEmpty()) {
            return list;
        }

        for (TRTCLiveRoomDef.TRTCLiveUserInfo userInfo:liveUserInfoList) {
            JSONObject jsObj = jsLiveUserInfo(userInfo);
            list.add(jsObj);
        }
        return list;
    }

    /**
     * Whitelists the four known room states. For example, 2 returns 2, while 4 or -1 falls through
     * every branch and returns -911.
     */
    public int jsLiveRoomLiveStatus(int roomLiveStatus) {
        // -911 is the value every int converter in this class returns for an input it does not
        // recognise.
        int status = -911;

        if (0 == roomLiveStatus) {
            status = 0;
        } else if (1 == roomLiveStatus) {
            status = 1;
        } else if (2 == roomLiveStatus) {
            status = 2;
        } else if (3 == roomLiveStatus) {
            status = 3;
        }

        return status;
    }

    /**
     * Only styles 0, 1 and 2 pass through. For example, 3 returns -911.
     */
    public int hyBeautyStyle(int beautyStyle) {
        int style = -911;

        if (beautyStyle == 0 || beautyStyle == 1 || beautyStyle == 2) {
            style = beautyStyle;
        }

        return style;
    }

    /**
     * Only the listed resolution codes pass through unchanged; all other values return -911. For
     * example, 108 returns 108, but 109 matches no case and returns -911.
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
            // Ends the whole group of cases, so a matched code is not overwritten by the default
            // branch.
            break;

            default:
                break;
        }

        return resolution;
    }

    /**
     * Example: an input of 0 returns 1, 1 returns 0, and anything else, such as 2, returns -911.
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
     * Accepts only 0 and 1. For example, 2 returns -911.
     */
    public int hyVideoFillMode(int fillMode) {
        int mode = -911;

        if (fillMode == 0 || fillMode == 1) {
            mode = fillMode;
        }

        return mode;
    }

    /**
     * Accepts 0 to 3 inclusive. For example, 3 returns 3 and 4 returns -911.
     */
    public int hyVideoRotation(int rotationMode) {
        int mode = -911;

        if (rotationMode >= 0 && rotationMode <= 3) {
            mode = rotationMode;
        }

        return mode;
    }

    /**
     * Accepts 0 to 2 inclusive. For example, 3 returns -911.
     */
    public int hyVideoMirrorType(int mirrorMode) {
        int mode = -911;

        if (mirrorMode >= 0 && mirrorMode <= 2) {
            mode = mirrorMode;
        }

        return mode;
    }

    /**
     * Accepts 0 to 2 inclusive; any value outside that range, negative or larger, returns -911.
     */
    public int hyVideoStreamType(int streamType) {
        int type = -911;

        if (streamType >= 0 && streamType <= 2) {
            type = streamType;
        }

        return type;
    }

    /**
     * Maps 0 to 11 onto the reverb constant with the same number suffix. Any other input, for
     * example 12, returns null, so a null result means the code was out of range.
     */
    public TXAudioEffectManager.TXVoiceReverbType hyVoiceReverbType(int voiceReverbType) {
        TXAudioEffectManager.TXVoiceReverbType type = null;
        switch (voiceReverbType) {
            case 0:
                type = TXVoiceReverbType.TXLiveVoiceReverbType_0;
                break;
            case 1:
                type = TXVoiceReverbType.TXLiveVoiceReverbType_1;
                break;
            case 2:
                type = TXVoiceReverbType.TXLiveVoiceReverbType_2;
                break;
            case 3:
                type = TXVoiceReverbType.TXLiveVoiceReverbType_3;
                break;
            case 4:
                type = TXVoiceReverbType.TXLiveVoiceReverbType_4;
                break;
            case 5:
                type = TXVoiceReverbType.TXLiveVoiceReverbType_5;
                break;
            case 6:
                type = TXVoiceReverbType.TXLiveVoiceReverbType_6;
                break;
            case 7:
                type = TXVoiceReverbType.TXLiveVoiceReverbType_7;
                break;
            case 8:
                type = TXVoiceReverbType.TXLiveVoiceReverbType_8;
                break;
            case 9:
                type = TXVoiceReverbType.TXLiveVoiceReverbType_9;
                break;
            case 10:
                type = TXVoiceReverbType.TXLiveVoiceReverbType_10;
                break;
            case 11:
                type = TXVoiceReverbType.TXLiveVoiceReverbType_11;
                break;

            default:
                break;
        }

        return type;
    }

    /**
     * Maps 0 to 11 onto the voice-changer constant with the same number suffix. Out-of-range input
     * returns null, not a default effect.
     */
    public TXAudioEffectManager.TXVoiceChangerType hyVoiceChangeType(int voiceChangerType) {
        TXAudioEffectManager.TXVoiceChangerType type = null;
        switch (voiceChangerType) {
            case 0:
                type = TXVoiceChangerType.TXLiveVoiceChangerType_0;
                break;
            case 1:
                type = TXVoiceChangerType.TXLiveVoiceChangerType_1;
                break;
            case 2:
                type = TXVoiceChangerType.TXLiveVoiceChangerType_2;
                break;
            case 3:
                type = TXVoiceChangerType.TXLiveVoiceChangerType_3;
                break;
            case 4:
                type = TXVoiceChangerType.TXLiveVoiceChangerType_4;
                break;
            case 5:
                type = TXVoiceChangerType.TXLiveVoiceChangerType_5;
                break;
            case 6:
                type = TXVoiceChangerType.TXLiveVoiceChangerType_6;
                break;
            case 7:
                type = TXVoiceChangerType.TXLiveVoiceChangerType_7;
                break;
            case 8:
                type = TXVoiceChangerType.TXLiveVoiceChangerType_8;
                break;
            case 9:
                type = TXVoiceChangerType.TXLiveVoiceChangerType_9;
                break;
            case 10:
                type = TXVoiceChangerType.TXLiveVoiceChangerType_10;
                break;
            case 11:
                type = TXVoiceChangerType.TXLiveVoiceChangerType_11;
                break;

            default:
                break;
        }

        return type;
    }
}
