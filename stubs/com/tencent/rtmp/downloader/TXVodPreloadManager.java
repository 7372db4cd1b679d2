/*
 * Stand-in for Tencent's LiteAV SDK (com.tencent.rtmp.downloader.TXVodPreloadManager; Tencent's VOD server can't be
 * reached: a plain stand-in). It preloads the start of a URL, at most the size asked, on a worker thread into the
 * players' cache folder (TXPlayerGlobalSetting's, else txvod_preload in the app's cache), and tells its listener there
 * that it completed or failed; a stopped preload tells nothing. A VOD fileId's play info can't be had: its preload fails.
 */
package com.tencent.rtmp.downloader;

import android.content.Context;

import com.tencent.rtmp.TXPlayInfoParams;
import com.tencent.rtmp.TXPlayerGlobalSetting;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class TXVodPreloadManager {
    private static TXVodPreloadManager instance;
    private final File cache;
    private final AtomicInteger taskIds = new AtomicInteger();
    private final Set<Integer> stopped = ConcurrentHashMap.newKeySet();

    private TXVodPreloadManager(Context context) {
        cache = new File(context.getCacheDir(), "txvod_preload");
    }

    public static synchronized TXVodPreloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new TXVodPreloadManager(context);
        }
        return instance;
    }

    /**
     * preferredResolution is ignored here, unlike the SDK, which uses it to pick the resolution
     * preloaded.
     */
    public int startPreload(String url, float preloadSizeMB, long preferredResolution, ITXVodPreloadListener listener) {
        int taskId = taskIds.incrementAndGet();
        new Thread(() -> {
            String folder = TXPlayerGlobalSetting.getCacheFolderPath();
            File file = new File(folder != null ? new File(folder) : cache, taskId + ".preload");
            try {
                if (url == null) {
                    throw new IOException("Tencent's VOD server can't be reached for the file's play info");
                }
                if (TXVodDownloadManager.copy(new URL(url).openConnection(), file, (long) (preloadSizeMB * 1024 * 1024), done -> !stopped.contains(taskId))) {
                    listener.onComplete(taskId, url);
                }
            } catch (IOException e) {
                listener.onError(taskId, url, TXVodDownloadManager.DOWNLOAD_DISCONNECT, e.getMessage());
            }
        }).start();
        return taskId;
    }

    public int startPreload(TXPlayInfoParams params, float preloadSizeMB, long preferredResolution, ITXVodFilePreloadListener listener) {
        return startPreload(params.getUrl(), preloadSizeMB, preferredResolution, listener);
    }

    public void stopPreload(int taskId) {
        stopped.add(taskId);
    }
}
