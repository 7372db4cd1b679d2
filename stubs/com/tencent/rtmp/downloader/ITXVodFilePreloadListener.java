/*
 * Stand-in for Tencent's LiteAV SDK (com.tencent.rtmp.downloader, a plain stand-in): what the preload of a URL or a
 * VOD fileId tells; the same as a URL's.
 */
package com.tencent.rtmp.downloader;

public interface ITXVodFilePreloadListener extends ITXVodPreloadListener {
}
