/*
 * Stand-in for Tencent's LiteAV SDK (com.tencent.rtmp.downloader, a plain stand-in): a download and how far it is.
 * The download manager keeps it up to date.
 */
package com.tencent.rtmp.downloader;

import java.io.File;

public class TXVodDownloadMediaInfo {
    static final int STATE_STOP = 0;
    static final int STATE_START = 1;
    static final int STATE_DOWNLOADING = 2;
    static final int STATE_ERROR = 3;
    static final int STATE_FINISH = 4;

    int taskId;
    String url;
    long preferredResolution;
    String userName;
    TXVodDownloadDataSource dataSource;
    String playPath;
    volatile int state = STATE_STOP;
    volatile boolean stopping;
    volatile long size;
    volatile long downloadSize;

    public int getTaskId() {
        return taskId;
    }

    public String getUrl() {
        return url;
    }

    public long getPreferredResolution() {
        return preferredResolution;
    }

    public String getUserName() {
        return userName;
    }

    public TXVodDownloadDataSource getDataSource() {
        return dataSource;
    }

    public String getPlayPath() {
        return playPath;
    }

    public int getDownloadState() {
        return state;
    }

    public long getSize() {
        return size;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public float getProgress() {
        return size > 0 ? (float) downloadSize / size : 0;
    }

    /** Not known without a decoder. */
    public int getDuration() {
        return 0;
    }

    /**
     * Always 0 here, unlike the SDK, which gives how much of the download can be played.
     */
    public int getPlayableDuration() {
        return 0;
    }

    public boolean isDownloadFinished() {
        return state == STATE_FINISH;
    }

    /** Finished, but its file is gone. */
    public boolean isResourceBroken() {
        return state == STATE_FINISH && !new File(playPath).isFile();
    }
}
