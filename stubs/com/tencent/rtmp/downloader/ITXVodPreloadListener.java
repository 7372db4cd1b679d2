/* Stand-in for Tencent's LiteAV SDK (com.tencent.rtmp.downloader, a plain stand-in): what a URL's preload tells. */
package com.tencent.rtmp.downloader;

public interface ITXVodPreloadListener {
    void onComplete(int taskID, String url);

    void onError(int taskID, String url, int code, String msg);
}
