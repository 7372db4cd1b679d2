/*
 * Stand-in for Tencent's TRTC SDK (com.tencent.trtc, media servers, renderer and devices: a plain stand-in): the
 * parameter and result types of TRTCCloud, plain holders of the fields their users set and read.
 */
package com.tencent.trtc;

import android.view.View;

import java.util.ArrayList;

/**
 * Constants and plain field holders that callers fill in to configure TRTCCloud, or read from
 * listener callbacks; none of the nested classes has a constructor or any logic, so each field
 * starts at Java's default of zero, false or null, except encryptionSalt, which is a final array
 * created with 32 zero bytes.
 */
public class TRTCCloudDef {
    public static final int TRTC_VIDEO_STREAM_TYPE_BIG = 0;
    public static final int TRTC_APP_SCENE_VIDEOCALL = 0;
    public static final int TRTC_APP_SCENE_LIVE = 1;
    public static final int TRTC_APP_SCENE_AUDIOCALL = 2;
    public static final int TRTC_APP_SCENE_VOICE_CHATROOM = 3;
    public static final int TRTC_AUDIO_QUALITY_SPEECH = 1;
    public static final int TRTC_AUDIO_QUALITY_DEFAULT = 2;
    public static final int TRTCRoleAnchor = 20;
    public static final int TRTCRoleAudience = 21;

    public static class TRTCParams {
        public int sdkAppId;
        public String userId;
        public String userSig;
        public int roomId;
        public String strRoomId;
        public int role;
        public String streamId;
        public String userDefineRecordId;
        public String privateMapKey;
        public String businessInfo;
    }

    public static class TRTCSwitchRoomConfig {
        public int roomId;
        public String strRoomId;
        public String userSig;
        public String privateMapKey;
    }

    public static class TRTCPublishCDNParam {
        public int appId;
        public int bizId;
        public String url;
        public String streamId;
    }

    public static class TRTCTranscodingConfig {
        public int mode;
        public int appId;
        public int bizId;
        public int videoWidth;
        public int videoHeight;
        public int videoBitrate;
        public int videoFramerate;
        public int videoGOP;
        public int backgroundColor;
        public String backgroundImage;
        public int audioSampleRate;
        public int audioBitrate;
        public int audioChannels;
        public int audioCodec;
        public ArrayList<TRTCMixUser> mixUsers;
        public String streamId;
        public String videoSeiParams;
    }

    public static class TRTCMixUser {
        public String userId;
        public String roomId;
        public int x;
        public int y;
        public int width;
        public int height;
        public int zOrder;
        public int streamType;
        public boolean pureAudio;
    }

    public static class TRTCUser {
        public String userId;
        public int intRoomId;
        public String strRoomId;
    }

    public static class TRTCPublishCdnUrl {
        public String rtmpUrl;
        public boolean isInternalLine;
    }

    public static class TRTCPublishTarget {
        public int mode;
        public ArrayList<TRTCPublishCdnUrl> cdnUrlList;
        public TRTCUser mixStreamIdentity;
    }

    public static class TRTCStreamEncoderParam {
        public int audioEncodedChannelNum;
    }

    public static class TRTCVideoLayout {
        public int x;
        public int y;
        public int width;
        public int height;
        public int zOrder;
        public int fillMode;
        public int backgroundColor;
        public String placeHolderImage;
        public TRTCUser fixedVideoUser;
        public int fixedVideoStreamType;
    }

    public static class TRTCWatermark {
        public String watermarkUrl;
        public int x;
        public int y;
        public int width;
        public int height;
        public int zOrder;
    }

    public static class TRTCStreamMixingConfig {
        public int backgroundColor;
        public String backgroundImage;
        public ArrayList<TRTCVideoLayout> videoLayoutList;
        public ArrayList<TRTCWatermark> watermarkList;
    }

    public static class TRTCVideoEncParam {
        public int videoResolution;
        public int videoResolutionMode;
        public int videoFps;
        public int videoBitrate;
        public int minVideoBitrate;
        public boolean enableAdjustRes;
    }

    public static class TRTCNetworkQosParam {
        public int preference;
        public int controlMode;
    }

    public static class TRTCRenderParams {
        public int fillMode;
        public int mirrorType;
        public int rotation;
    }

    public static class TRTCAudioVolumeEvaluateParams {
        public int interval;
        public boolean enableVadDetection;
        public boolean enablePitchCalculation;
        public boolean enableSpectrumCalculation;
    }

    public static class TRTCAudioRecordingParams {
        public String filePath;
        public int recordingContent;
        public int maxDurationPerFile;
    }

    public static class TRTCLocalRecordingParams {
        public String filePath;
        public int recordType;
        public int interval;
        public int maxDurationPerFile;
    }

    public static class TRTCAudioParallelParams {
        public int maxCount;
        public ArrayList<String> includeUsers;
    }

    public static class TRTCScreenShareParams {
        public View floatingView;
    }

    public static class TRTCSpeedTestParams {
        public int sdkAppId;
        public String userId;
        public String userSig;
        public int expectedUpBandwidth;
        public int expectedDownBandwidth;
        public int scene;
    }

    public static class TRTCPayloadPrivateEncryptionConfig {
        public int encryptionAlgorithm;
        public String encryptionKey;
        public final byte[] encryptionSalt = new byte[32];
    }

    public static class TRTCQuality {
        public String userId;
        public int quality;
    }

    public static class TRTCVolumeInfo {
        public String userId;
        public int volume;
        public int vad;
        public float pitch;
        public float[] spectrumData;
    }

    public static class TRTCSpeedTestResult {
        public boolean success;
        public String errMsg;
        public String ip;
        public int quality;
        public float upLostRate;
        public float downLostRate;
        public int rtt;
    }
}
