/* Stand-in for Tencent's LiteAV SDK (com.tencent.rtmp, a plain stand-in): a DRM-protected video and its licence servers. */
package com.tencent.rtmp;

public class TXPlayerDrmBuilder {
    private String deviceCertificateUrl;
    private String keyLicenseUrl;
    private String playUrl;

    public void setDeviceCertificateUrl(String url) {
        deviceCertificateUrl = url;
    }

    public void setKeyLicenseUrl(String url) {
        keyLicenseUrl = url;
    }

    public void setPlayUrl(String url) {
        playUrl = url;
    }
}
