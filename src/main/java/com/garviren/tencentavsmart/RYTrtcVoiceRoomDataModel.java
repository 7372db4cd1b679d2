/*
 * Converts voice-room records (rooms, seats, users and per-user volume readings) to JSON for the
 * script side, and checks integer and enum inputs coming back. Each list converter returns an
 * empty array for null or empty input and calls the matching single-item converter for every
 * element. Each single-item converter returns an empty object for null. Seat status goes through
 * jsStatus and hyStatus, which both accept 0 to 2 and otherwise give -911, and audio quality is
 * limited to 1 to 3. The two audio-effect converters map 0 to 11 onto enum constants or return
 * null. One shared instance is created lazily by getInstance.
 */
package com.garviren.tencentavsmart;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garviren.tencentavsmart.model.voiceRoom.TRTCVoiceRoomDef;
import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.liteav.audio.TXAudioEffectManager.TXVoiceChangerType;
import com.tencent.liteav.audio.TXAudioEffectManager.TXVoiceReverbType;
import com.tencent.trtc.TRTCCloudDef;

import java.util.List;

public class RYTrtcVoiceRoomDataModel {
    /**
     * Shared instance; null until getInstance first runs.
     */
    public static RYTrtcVoiceRoomDataModel instance = null;
    public static RYTrtcVoiceRoomDataModel getInstance() {
        if (instance == null) {
            instance = new RYTrtcVoiceRoomDataModel();
        }

        return instance;
    }

    /**
     * Null gives an empty object. The needRequest flag is included along with the room's identity,
     * owner and member count.
     */
    public JSONObject jsRoomInfo(TRTCVoiceRoomDef.RoomInfo roomInfo) {
        JSONObject info = new JSONObject();

        if (roomInfo == null) {
            return info;
        }

        info.put("roomId", roomInfo.roomId);
        info.put("roomName", roomInfo.roomName);
        info.put("coverUrl", roomInfo.coverUrl);
        info.put("ownerId", roomInfo.ownerId);
        info.put("ownerName", roomInfo.ownerName);
        info.put("memberCount", roomInfo.memberCount);
        info.put("needRequest", roomInfo.needRequest);

        return info;
    }

    /**
     * An empty array for null or empty input; otherwise one object per room in list order.
     */
    public JSONArray jsRoomInfoList(List<TRTCVoiceRoomDef.RoomInfo> roomInfoList) {
        JSONArray list = new JSONArray();

        if (roomInfoList == null || roomInfoList.isEmpty()) {
            return list;
        }

        for (TRTCVoiceRoomDef.RoomInfo info:roomInfoList) {
            JSONObject roomObj = jsRoomInfo(info);
            list.add(roomObj);
        }
        return list;
    }

    /**
     * Seat status is passed through jsStatus, so only 0, 1 and 2 are published. For example, a
     * status of 5 is sent as -911.
     */
    public JSONObject jsSeatInfo(TRTCVoiceRoomDef.SeatInfo seatInfo) {
        JSONObject info = new JSONObject();

        if (seatInfo == null) {
            return info;
        }

        int status = jsStatus(seatInfo.status);

        info.put("userId", seatInfo.userId);
        info.put("status", status);
        info.put("mute", seatInfo.mute);

        return info;
    }

    /**
     * Keeps seat order, so each array index matches the seat's position in the list.
     */
    public JSONArray jsSeatInfoList(List<TRTCVoiceRoomDef.SeatInfo> seatInfoList) {
        JSONArray list = new JSONArray();

        if (seatInfoList == null || seatInfoList.isEmpty()) {
            return list;
        }

        for (TRTCVoiceRoomDef.SeatInfo info:seatInfoList) {
            JSONObject seatObj = jsSeatInfo(info);
            list.add(seatObj);
        }

        return list;
    }

    /**
     * Null gives an empty object, and userAvatar is published as avatarUrl.
     */
    public JSONObject jsUserInfo(TRTCVoiceRoomDef.UserInfo userInfo) {
        JSONObject info = new JSONObject();
        if (userInfo == null) {
            return info;
        }

        info.put("userId", userInfo.userId);
        info.put("userName", userInfo.userName);
        info.put("avatarUrl", userInfo.userAvatar);
        return info;
    }

    public JSONArray jsUserInfoList(List<TRTCVoiceRoomDef.UserInfo> userInfoList) {
        JSONArray list = new JSONArray();
        if (userInfoList == null || userInfoList.isEmpty()) {
            return list;
        }

        for (TRTCVoiceRoomDef.UserInfo userInfo:userInfoList) {
            JSONObject userObj = jsUserInfo(userInfo);
            list.add(userObj);
        }
        return list;
    }

    /**
     * Copies spectrumData element by element into a JSONArray so the spectrum is serialised as a
     * JSON list. The array's length is read without a null check, so spectrumData must be non-null
     * whenever volumeInfo is.
     */
    public JSONObject jsVolumeInfo(TRTCCloudDef.TRTCVolumeInfo volumeInfo) {
        JSONObject info = new JSONObject();
        if (volumeInfo == null) {
            return info;
        }

        JSONArray array = new JSONArray();
        for (int i = 0; i < volumeInfo.spectrumData.length; i++) {
            array.add(volumeInfo.spectrumData[i]);
        }

        info.put("userId", volumeInfo.userId);
        info.put("volume", volumeInfo.volume);
        info.put("vad", volumeInfo.vad);
        info.put("pitch", volumeInfo.pitch);
        info.put("spectrumData", array);
        return info;
    }

    /**
     * Walks the list by index; a null entry becomes an empty object through jsVolumeInfo.
     */
    public JSONArray jsVolumeInfoList(List<TRTCCloudDef.TRTCVolumeInfo> volumeInfoList) {
        JSONArray list = new JSONArray();
        if (volumeInfoList == null || volumeInfoList.isEmpty()) {
            return list;
        }

        for (int i = 0; i < volumeInfoList.size(); i++) {
            JSONObject volumeObj = jsVolumeInfo(volumeInfoList.get(i));
            list.add(volumeObj);
        }
        return list;
    }

    /**
     * Whitelists seat status 0, 1 and 2. For example, 1 returns 1 and 3 returns -911.
     */
    public int jsStatus(int status) {
        int info = -911;

        if (0 == status) {
            info = 0;
        } else if (1 == status) {
            info = 1;
        } else if (2 == status) {
            info = 2;
        }

        return info;
    }

    /**
     * Accepts 1 to 3 inclusive. For example, 0 or 4 returns -911.
     */
    public int hyAudioQuality(int audioQuality) {
        int quality = -911;

        if (audioQuality >= 1 && audioQuality <= 3) {
            quality = audioQuality;
        }

        return quality;
    }

    /**
     * Accepts exactly the same values as jsStatus, but as a range test. For example, 2 returns 2
     * and -1 returns -911.
     */
    public int hyStatus(int status) {
        int info = -911;

        if (status >= 0 && status <= 2) {
            info = status;
        }

        return info;
    }

    /**
     * Maps 0 to 11 onto the reverb constant with the same number suffix. Any other code returns
     * null.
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
     * Maps 0 to 11 onto the voice-changer constant with the same number suffix. Any other code,
     * for example 12, returns null.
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
