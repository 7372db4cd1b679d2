/*
 * Stand-in for Tencent's LiteAV SDK (com.tencent.rtmp.TXLivePlayConfig): a live player's settings. It keeps what it is
 * given; with no stream here, none of it changes a picture or a sound.
 */
package com.tencent.rtmp;

import java.util.HashMap;
import java.util.Map;

public class TXLivePlayConfig {
    private final Map<String, Object> settings = new HashMap<>();

    public void setEnableMessage(boolean enable) {
        settings.put("enableMessage", enable);
    }

    public void setAutoAdjustCacheTime(boolean enable) {
        settings.put("autoAdjustCacheTime", enable);
    }

    public void setMinAutoAdjustCacheTime(float time) {
        settings.put("minAutoAdjustCacheTime", time);
    }

    public void setMaxAutoAdjustCacheTime(float time) {
        settings.put("maxAutoAdjustCacheTime", time);
    }

    public void setCacheTime(float time) {
        settings.put("cacheTime", time);
    }

    public void setVideoBlockThreshold(int threshold) {
        settings.put("videoBlockThreshold", threshold);
    }

    public void setConnectRetryCount(int count) {
        settings.put("connectRetryCount", count);
    }

    public void setConnectRetryInterval(int interval) {
        settings.put("connectRetryInterval", interval);
    }

    public void setEnableAEC(boolean enable) {
        settings.put("enableAEC", enable);
    }

    public void setEnableMetaData(boolean enable) {
        settings.put("enableMetaData", enable);
    }

    public void setFlvSessionKey(String key) {
        settings.put("flvSessionKey", key);
    }
}
