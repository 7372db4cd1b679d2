/*
 * Stand-in for Tencent's LiteAV SDK (com.tencent.rtmp.TXLivePushConfig): a live pusher's settings. It keeps what it is
 * given; with no camera, encoder or server here, none of it changes a picture or a stream.
 */
package com.tencent.rtmp;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * Every setter only puts its argument into a private map under a fixed key, so a later call for
 * the same key replaces the earlier value. No code reads the map back, so, unlike the SDK class, a
 * value set here never reaches a pusher.
 */
public class TXLivePushConfig {
    private final Map<String, Object> settings = new HashMap<>();

    public void setHomeOrientation(int homeOrientation) {
        settings.put("homeOrientation", homeOrientation);
    }

    public void setTouchFocus(boolean touchFocus) {
        settings.put("touchFocus", touchFocus);
    }

    public void setEnableZoom(boolean enableZoom) {
        settings.put("enableZoom", enableZoom);
    }

    public void setWatermark(Bitmap image, int x, int y) {
        settings.put("watermark", new Object[]{image, x, y});
    }

    public void setWatermark(Bitmap image, float x, float y, float width) {
        settings.put("watermark", new Object[]{image, x, y, width});
    }

    public void setLocalVideoMirrorType(int mirrorType) {
        settings.put("localVideoMirrorType", mirrorType);
    }

    public void setPauseImg(int time, int fps) {
        settings.put("pauseTime", time);
        settings.put("pauseFps", fps);
    }

    public void setPauseImg(Bitmap image) {
        settings.put("pauseImg", image);
    }

    public void setPauseFlag(int pauseFlag) {
        settings.put("pauseFlag", pauseFlag);
    }

    public void setVideoResolution(int videoResolution) {
        settings.put("videoResolution", videoResolution);
    }

    public void setVideoFPS(int fps) {
        settings.put("videoFPS", fps);
    }

    public void setVideoEncodeGop(int gop) {
        settings.put("videoEncodeGop", gop);
    }

    public void setVideoBitrate(int videoBitrate) {
        settings.put("videoBitrate", videoBitrate);
    }

    public void setAutoAdjustBitrate(boolean enable) {
        settings.put("autoAdjustBitrate", enable);
    }

    public void setAutoAdjustStrategy(int strategy) {
        settings.put("autoAdjustStrategy", strategy);
    }

    public void setMaxVideoBitrate(int maxBitrate) {
        settings.put("maxVideoBitrate", maxBitrate);
    }

    public void setMinVideoBitrate(int minBitrate) {
        settings.put("minVideoBitrate", minBitrate);
    }

    public void setAudioSampleRate(int sampleRate) {
        settings.put("audioSampleRate", sampleRate);
    }

    public void setAudioChannels(int channels) {
        settings.put("audioChannels", channels);
    }

    public void enableAudioEarMonitoring(boolean enable) {
        settings.put("enableAudioEarMonitoring", enable);
    }

    public void enablePureAudioPush(boolean enable) {
        settings.put("enablePureAudioPush", enable);
    }

    public void enableScreenCaptureAutoRotate(boolean enable) {
        settings.put("enableScreenCaptureAutoRotate", enable);
    }

    public void enableHighResolutionCaptureMode(boolean enable) {
        settings.put("enableHighResolutionCaptureMode", enable);
    }

    public void setVideoEncoderXMirror(boolean mirror) {
        settings.put("videoEncoderXMirror", mirror);
    }

    public void setConnectRetryCount(int count) {
        settings.put("connectRetryCount", count);
    }

    public void setConnectRetryInterval(int interval) {
        settings.put("connectRetryInterval", interval);
    }

    public void setCustomModeType(int customMode) {
        settings.put("customModeType", customMode);
    }

    public void enableAEC(boolean enable) {
        settings.put("enableAEC", enable);
    }

    public void enableANS(boolean enable) {
        settings.put("enableANS", enable);
    }

    public void enableAGC(boolean enable) {
        settings.put("enableAGC", enable);
    }

    public void setVolumeType(int volumeType) {
        settings.put("volumeType", volumeType);
    }

    public void setHardwareAcceleration(int encodeOpt) {
        settings.put("hardwareAcceleration", encodeOpt);
    }

    public void enableVideoHardEncoderMainProfile(boolean enable) {
        settings.put("enableVideoHardEncoderMainProfile", enable);
    }

    public void setMetaData(HashMap<String, String> metaData) {
        settings.put("metaData", metaData);
    }
}
