package com.garviren.tencentavsmart;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garviren.tencentavsmart.model.calling.TRTCCalling;
import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.trtc.TRTCCloudDef;

import java.util.Arrays;
import java.util.List;

public class RYTrtcCallingDataModel {
    public static RYTrtcCallingDataModel instance = null;

    public static RYTrtcCallingDataModel getInstance() {
        if (instance == null) {
            instance = new RYTrtcCallingDataModel();
        }
        return instance;
    }

    private static final List<Integer> VIDEO_RESOLUTIONS = Arrays.asList(1, 3, 5, 7, 50, 52, 54, 56, 58, 60, 62, 64, 100, 102, 104, 106, 108, 110, 112, 114);

    public int hyVideoResolution(int videoResolution) {
        return VIDEO_RESOLUTIONS.contains(videoResolution) ? videoResolution : -911;
    }

    public int hyVideoResolutionMode(int resolutionMode) {
        // 0 and 1 swap places on the native side
        return resolutionMode == 0 || resolutionMode == 1 ? 1 - resolutionMode : -911;
    }

    public int hyBeautyStyle(int beautyStyle) {
        return beautyStyle >= 0 && beautyStyle <= 2 ? beautyStyle : -911;
    }

    public int hyCallType(int callType) {
        return callType == TRTCCalling.TYPE_AUDIO_CALL || callType == TRTCCalling.TYPE_VIDEO_CALL ? callType : -911;
    }

    public int jsCallType(int callType) {
        return hyCallType(callType);
    }

    public TXAudioEffectManager.TXVoiceReverbType hyVoiceReverbType(int voiceReverbType) {
        return voiceReverbType >= 0 && voiceReverbType <= 11 ? TXAudioEffectManager.TXVoiceReverbType.valueOf("TXLiveVoiceReverbType_" + voiceReverbType) : null;
    }

    public TXAudioEffectManager.TXVoiceChangerType hyVoiceChangeType(int voiceChangerType) {
        return voiceChangerType >= 0 && voiceChangerType <= 11 ? TXAudioEffectManager.TXVoiceChangerType.valueOf("TXLiveVoiceChangerType_" + voiceChangerType) : null;
    }

    public JSONObject jsQualityInfo(TRTCCloudDef.TRTCQuality quality) {
        JSONObject info = new JSONObject();
        if (quality == null) {
            return info;
        }
        info.put("userId", quality.userId);
        info.put("quality", quality.quality);
        return info;
    }

    public JSONArray jsQualityInfoList(List<TRTCCloudDef.TRTCQuality> qualityList) {
        JSONArray list = new JSONArray();
        if (qualityList == null) {
            return list;
        }
        for (TRTCCloudDef.TRTCQuality quality : qualityList) {
            list.add(jsQualityInfo(quality));
        }
        return list;
    }
}
