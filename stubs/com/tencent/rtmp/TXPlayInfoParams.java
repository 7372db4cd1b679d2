/* Stand-in for Tencent's LiteAV SDK (com.tencent.rtmp, a plain stand-in): what to play, a URL or a VOD fileId. */
package com.tencent.rtmp;

public class TXPlayInfoParams {
    private int appId;
    private String fileId;
    private String sign;
    private String url;
    private int mediaType;

    public TXPlayInfoParams(int appId, String fileId, String sign) {
        this.appId = appId;
        this.fileId = fileId;
        this.sign = sign;
    }

    public TXPlayInfoParams(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }
}
