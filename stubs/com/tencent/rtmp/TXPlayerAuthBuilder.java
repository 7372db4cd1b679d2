/* Stand-in for Tencent's LiteAV SDK (com.tencent.rtmp, a plain stand-in): the old form of a VOD file's play auth. */
package com.tencent.rtmp;

/**
 * No setters, unlike the SDK, so every getter gives its default.
 */
public class TXPlayerAuthBuilder {
    private int appId;
    private String fileId;
    private String timeout;
    private int exper;
    private String us;
    private String sign;
    private boolean https;

    public int getAppId() {
        return appId;
    }

    public String getFileId() {
        return fileId;
    }

    public String getTimeout() {
        return timeout;
    }

    public int getExper() {
        return exper;
    }

    public String getUs() {
        return us;
    }

    public String getSign() {
        return sign;
    }

    public boolean isHttps() {
        return https;
    }
}
