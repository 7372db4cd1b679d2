/*
 * Stand-in for Tencent's LiteAV SDK (com.tencent.rtmp.downloader.TXVodDownloadManager; Tencent's VOD server and DRM
 * licence servers can't be reached: a plain stand-in). It downloads a URL (http(s) or file:) on a worker thread into
 * its folder, txvod_download on the external storage, telling its listener there of the start,
 * the progress after each block and the finish, stop or error, and keeps the media infos until they are deleted. A VOD
 * fileId and a DRM video need those servers: their download fails at once, and nothing of them is kept.
 */
package com.tencent.rtmp.downloader;

import android.os.Environment;

import com.tencent.rtmp.TXPlayerDrmBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.LongPredicate;

public class TXVodDownloadManager {
    static final int DOWNLOAD_AUTH_FAILED = -5001;
    static final int DOWNLOAD_DISCONNECT = -5005;
    private static final int BLOCK = 64 * 1024;
    private static TXVodDownloadManager instance;
    private final File folder = new File(Environment.getExternalStorageDirectory(), "txvod_download");
    private final List<TXVodDownloadMediaInfo> infos = new CopyOnWriteArrayList<>();
    private ITXVodDownloadListener listener;
    private int taskIds;

    public static synchronized TXVodDownloadManager getInstance() {
        if (instance == null) {
            instance = new TXVodDownloadManager();
        }
        return instance;
    }

    public void setListener(ITXVodDownloadListener listener) {
        this.listener = listener;
    }

    public TXVodDownloadMediaInfo startDownloadUrl(String url, String userName) {
        return startDownloadUrl(url, -1, userName);
    }

    /** A download of the URL that runs or finished is answered as it stands; one stopped or failed starts again. */
    public synchronized TXVodDownloadMediaInfo startDownloadUrl(String url, long preferredResolution, String userName) {
        TXVodDownloadMediaInfo info = getDownloadMediaInfo(url, preferredResolution, userName);
        if (info == null) {
            info = new TXVodDownloadMediaInfo();
            info.taskId = ++taskIds;
            info.url = url;
            info.preferredResolution = preferredResolution;
            info.userName = userName;
            info.playPath = new File(folder, info.taskId + "-" + url.substring(url.lastIndexOf('/') + 1)).getPath();
            infos.add(info);
        } else if (info.state != TXVodDownloadMediaInfo.STATE_STOP && info.state != TXVodDownloadMediaInfo.STATE_ERROR) {
            return info;
        }
        TXVodDownloadMediaInfo started = info;
        started.state = TXVodDownloadMediaInfo.STATE_START;
        started.stopping = false;
        new Thread(() -> download(started)).start();
        return info;
    }

    public TXVodDownloadMediaInfo startDownload(TXVodDownloadDataSource source) {
        TXVodDownloadMediaInfo info = new TXVodDownloadMediaInfo();
        info.userName = source.getUserName();
        info.dataSource = source;
        fail(info, DOWNLOAD_AUTH_FAILED, "Tencent's VOD server can't be reached for the file's play info");
        return info;
    }

    public TXVodDownloadMediaInfo startDownloadDrm(TXPlayerDrmBuilder builder, long preferredResolution, String userName) {
        TXVodDownloadMediaInfo info = new TXVodDownloadMediaInfo();
        info.preferredResolution = preferredResolution;
        info.userName = userName;
        fail(info, DOWNLOAD_AUTH_FAILED, "the DRM licence server refuses");
        return info;
    }

    public void stopDownload(TXVodDownloadMediaInfo info) {
        info.stopping = true;
    }

    /** A download that runs is not deleted: it is stopped first. */
    public boolean deleteDownloadMediaInfo(TXVodDownloadMediaInfo info) {
        if (info.state == TXVodDownloadMediaInfo.STATE_START || info.state == TXVodDownloadMediaInfo.STATE_DOWNLOADING || !infos.remove(info)) {
            return false;
        }
        new File(info.playPath).delete();
        return true;
    }

    public TXVodDownloadMediaInfo getDownloadMediaInfo(String url, long resolution, String userName) {
        for (TXVodDownloadMediaInfo info : infos) {
            if (Objects.equals(info.url, url) && info.preferredResolution == resolution && Objects.equals(info.userName, userName)) {
                return info;
            }
        }
        return null;
    }

    /** No VOD file is ever downloaded here. */
    public TXVodDownloadMediaInfo getDownloadMediaInfo(int appId, String fileId, int quality, String userName) {
        return null;
    }

    public List<TXVodDownloadMediaInfo> getDownloadMediaInfoList() {
        return new ArrayList<>(infos);
    }

    private void download(TXVodDownloadMediaInfo info) {
        tell(l -> l.onDownloadStart(info));
        try {
            URLConnection connection = new URL(info.url).openConnection();
            info.size = Math.max(connection.getContentLengthLong(), 0);
            info.downloadSize = 0;
            boolean finished = copy(connection, new File(info.playPath), Long.MAX_VALUE, done -> {
                info.downloadSize = done;
                info.state = TXVodDownloadMediaInfo.STATE_DOWNLOADING;
                tell(l -> l.onDownloadProgress(info));
                return !info.stopping;
            });
            if (finished) {
                info.size = info.downloadSize;
                info.state = TXVodDownloadMediaInfo.STATE_FINISH;
                tell(l -> l.onDownloadFinish(info));
            } else {
                info.state = TXVodDownloadMediaInfo.STATE_STOP;
                tell(l -> l.onDownloadStop(info));
            }
        } catch (IOException e) {
            fail(info, DOWNLOAD_DISCONNECT, e.toString());
        }
    }

    private void fail(TXVodDownloadMediaInfo info, int code, String msg) {
        info.state = TXVodDownloadMediaInfo.STATE_ERROR;
        tell(l -> l.onDownloadError(info, code, msg));
    }

    private void tell(Consumer<ITXVodDownloadListener> call) {
        ITXVodDownloadListener l = listener;
        if (l != null) {
            call.accept(l);
        }
    }

    /** Copies what connection reads into file, at most limit bytes, telling progress the bytes so far after each block; false when progress stops it. */
    static boolean copy(URLConnection connection, File file, long limit, LongPredicate progress) throws IOException {
        file.getParentFile().mkdirs();
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] block = new byte[BLOCK];
            long done = 0;
            for (int n; done < limit && (n = in.read(block, 0, (int) Math.min(BLOCK, limit - done))) > 0; ) {
                out.write(block, 0, n);
                done += n;
                if (!progress.test(done)) {
                    return false;
                }
            }
        }
        return true;
    }
}
