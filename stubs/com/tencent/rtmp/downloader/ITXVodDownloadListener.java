/* Stand-in for Tencent's LiteAV SDK (com.tencent.rtmp.downloader, a plain stand-in): what a download tells. */
package com.tencent.rtmp.downloader;

public interface ITXVodDownloadListener {
    void onDownloadStart(TXVodDownloadMediaInfo info);

    void onDownloadProgress(TXVodDownloadMediaInfo info);

    void onDownloadStop(TXVodDownloadMediaInfo info);

    void onDownloadFinish(TXVodDownloadMediaInfo info);

    void onDownloadError(TXVodDownloadMediaInfo info, int code, String msg);

    int hlsKeyVerify(TXVodDownloadMediaInfo info, String url, byte[] data);
}
