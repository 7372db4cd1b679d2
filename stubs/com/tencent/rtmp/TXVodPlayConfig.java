/*
 * Stand-in for Tencent's LiteAV SDK (com.tencent.rtmp, a plain stand-in): a VOD player's settings. It keeps them; the
 * player reads the progress interval.
 */
package com.tencent.rtmp;

import java.util.HashMap;
import java.util.Map;

public class TXVodPlayConfig {
    /**
     * Values set below, other than the progress interval, are only kept in this map, and nothing
     * reads them; the SDK's player applies them.
     */
    private final Map<String, Object> settings = new HashMap<>();
    int progressInterval = 500;

    public void setConnectRetryCount(int count) {
        settings.put("connectRetryCount", count);
    }

    public void setConnectRetryInterval(int interval) {
        settings.put("connectRetryInterval", interval);
    }

    public void setTimeout(int timeout) {
        settings.put("timeout", timeout);
    }

    public void setHeaders(Map<String, String> headers) {
        settings.put("headers", headers);
    }

    public void setEnableAccurateSeek(boolean enable) {
        settings.put("enableAccurateSeek", enable);
    }

    public void setAutoRotate(boolean autoRotate) {
        settings.put("autoRotate", autoRotate);
    }

    public void setSmoothSwitchBitrate(boolean smooth) {
        settings.put("smoothSwitchBitrate", smooth);
    }

    public void setCacheMp4ExtName(String extName) {
        settings.put("cacheMp4ExtName", extName);
    }

    /** In ms; 0 keeps the default. */
    public void setProgressInterval(int interval) {
        progressInterval = interval > 0 ? interval : progressInterval;
    }

    public void setMaxBufferSize(int sizeMB) {
        settings.put("maxBufferSize", sizeMB);
    }

    public void setMaxPreloadSize(int sizeMB) {
        settings.put("maxPreloadSize", sizeMB);
    }

    public void setOverlayKey(String key) {
        settings.put("overlayKey", key);
    }

    public void setOverlayIv(String iv) {
        settings.put("overlayIv", iv);
    }

    public void setEnableRenderProcess(boolean enable) {
        settings.put("enableRenderProcess", enable);
    }

    public void setPreferredResolution(long resolution) {
        settings.put("preferredResolution", resolution);
    }

    public void setMediaType(int mediaType) {
        settings.put("mediaType", mediaType);
    }

    public void setExtInfo(Map<String, Object> extInfo) {
        settings.put("extInfo", extInfo);
    }
}
