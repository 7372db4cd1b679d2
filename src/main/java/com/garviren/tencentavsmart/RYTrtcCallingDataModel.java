/*
 * Converts calling-component values for the JS side and inherits resolution, beauty and
 * audio-effect conversion from the live-room data model. getInstance creates one shared instance
 * the first time it is called and returns it on every later call.
 */
package com.garviren.tencentavsmart;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garviren.tencentavsmart.model.calling.TRTCCalling;
import com.tencent.trtc.TRTCCloudDef;

import java.util.List;

/**
 * 通话组件的数据转换：分辨率、美颜和音效与直播间的相同
 */
public class RYTrtcCallingDataModel extends RYTrtcLiveRoomDataModel {
    public static RYTrtcCallingDataModel instance = null;

    public static RYTrtcCallingDataModel getInstance() {
        if (instance == null) {
            instance = new RYTrtcCallingDataModel();
        }
        return instance;
    }

    /**
     * Passes through only the two call types TRTCCalling defines, 1 for audio and 2 for video. Any
     * other value, such as 0 or 3, comes back as -911.
     */
    public int hyCallType(int callType) {
        return callType == TRTCCalling.TYPE_AUDIO_CALL || callType == TRTCCalling.TYPE_VIDEO_CALL ? callType : -911;
    }

    /**
     * Uses the same mapping as hyCallType, so values checked in either direction agree.
     */
    public int jsCallType(int callType) {
        return hyCallType(callType);
    }

    public JSONObject jsQualityInfo(TRTCCloudDef.TRTCQuality quality) {
        JSONObject info = new JSONObject();
        // A null quality gives an empty object rather than null, so the JS side always receives an
        // object.
        if (quality == null) {
            return info;
        }
        info.put("userId", quality.userId);
        info.put("quality", quality.quality);
        return info;
    }

    public JSONArray jsQualityInfoList(List<TRTCCloudDef.TRTCQuality> qualityList) {
        JSONArray list = new JSONArray();
        // A null list gives an empty array. Each null entry becomes an empty object through
        // jsQualityInfo.
        if (qualityList == null) {
            return list;
        }
        for (TRTCCloudDef.TRTCQuality quality : qualityList) {
            list.add(jsQualityInfo(quality));
        }
        return list;
    }
}
