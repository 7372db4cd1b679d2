/* Stand-in for Tencent's LiteAV SDK (com.tencent.rtmp, a plain stand-in): where the players keep their cache. */
package com.tencent.rtmp;

public class TXPlayerGlobalSetting {
    private static String cacheFolderPath;
    private static int maxCacheSize;

    public static void setCacheFolderPath(String path) {
        cacheFolderPath = path;
    }

    public static String getCacheFolderPath() {
        return cacheFolderPath;
    }

    /**
     * Never read here, unlike the SDK, which caps its cache at this size.
     */
    public static void setMaxCacheSize(int sizeMB) {
        maxCacheSize = sizeMB;
    }
}
