/* Stand-in for Tencent's LiteAV SDK (com.tencent.rtmp.downloader, a plain stand-in): a VOD file to download. */
package com.tencent.rtmp.downloader;

import com.tencent.rtmp.TXPlayerAuthBuilder;

public class TXVodDownloadDataSource {
    private final int appId;
    private final String fileId;
    private final int quality;
    private final String pSign;
    private final String userName;
    private String token;

    public TXVodDownloadDataSource(int appId, String fileId, int quality, String pSign, String userName) {
        this.appId = appId;
        this.fileId = fileId;
        this.quality = quality;
        this.pSign = pSign;
        this.userName = userName;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getAppId() {
        return appId;
    }

    public String getFileId() {
        return fileId;
    }

    public int getQuality() {
        return quality;
    }

    public String getPSign() {
        return pSign;
    }

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }

    /** Only a source made from an auth builder has one. */
    public TXPlayerAuthBuilder getAuthBuilder() {
        // This stub returns a fixed null here and in the three getters below, as nothing sets
        // them; the SDK returns what the source was built with.
        return null;
    }

    public String getOverlayKey() {
        return null;
    }

    public String getOverlayIv() {
        return null;
    }

    public String getTemplateName() {
        return null;
    }
}
