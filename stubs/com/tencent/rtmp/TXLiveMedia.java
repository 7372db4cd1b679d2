/*
 * Part of the LiteAV stand-in, not an SDK class: what the stand-ins TXLivePusher and TXLivePlayer share. Their events,
 * told to their listener on the main thread as the SDK's are; their view, drawn as it stands for a snapshot; the
 * volume of their stream, which is silent (0), reported at the interval asked while the stream runs; and a recording
 * of the stream: its file is made when it starts, its progress told every 200 ms, and its result when it stops (or the
 * stream does). No media flows, so the file stays empty.
 */
package com.tencent.rtmp;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.ugc.TXRecordCommon;

import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

abstract class TXLiveMedia {
    private static final long PROGRESS_INTERVAL = 200;
    final Handler main = new Handler(Looper.getMainLooper());
    TXCloudVideoView view;
    boolean running;
    IntConsumer volumeListener;
    private TXRecordCommon.ITXVideoRecordListener recordListener;
    private int volumeInterval;
    private String recording;
    private long recordStart;

    private final Runnable volumes = new Runnable() {
        @Override
        public void run() {
            IntConsumer listener = volumeListener;
            if (running && listener != null) {
                listener.accept(0);
            }
            main.postDelayed(this, volumeInterval);
        }
    };

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            TXRecordCommon.ITXVideoRecordListener listener = recordListener;
            if (listener != null) {
                listener.onRecordProgress(SystemClock.uptimeMillis() - recordStart);
            }
            main.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    /** The listener, if any, hears event. */
    abstract void heard(int event, Bundle param);

    /** The event, told on the main thread. */
    void tell(int event) {
        main.post(() -> heard(event, new Bundle()));
    }

    public void enableAudioVolumeEvaluation(int intervalMs) {
        main.removeCallbacks(volumes);
        volumeInterval = intervalMs;
        if (intervalMs > 0) {
            main.postDelayed(volumes, intervalMs);
        }
    }

    public void setVideoRecordListener(TXRecordCommon.ITXVideoRecordListener listener) {
        recordListener = listener;
    }

    /** The view drawn as it stands; nothing is told without a view. */
    void drawView(Consumer<Bitmap> listener) {
        TXCloudVideoView shown = view;
        if (shown == null) {
            return;
        }
        main.post(() -> listener.accept(shown.snapshot()));
    }

    /** 0 when the recording to path starts; -1 for no path or a file that can't be made, -2 while one runs, -3 when the stream doesn't run. */
    int record(String path) {
        if (path == null || path.isEmpty()) {
            return -1;
        }
        if (recording != null) {
            return -2;
        }
        if (!running) {
            return -3;
        }
        File file = new File(path);
        try {
            file.getAbsoluteFile().getParentFile().mkdirs();
            if (!file.createNewFile() && !file.isFile()) {
                return -1;
            }
        } catch (IOException e) {
            return -1;
        }
        recording = path;
        recordStart = SystemClock.uptimeMillis();
        main.postDelayed(progress, PROGRESS_INTERVAL);
        return 0;
    }

    /** 0 when a recording stops, and its listener hears its result; -1 when none runs. */
    int endRecord() {
        if (recording == null) {
            return -1;
        }
        main.removeCallbacks(progress);
        TXRecordCommon.TXRecordResult result = new TXRecordCommon.TXRecordResult();
        result.descMsg = "";
        result.videoPath = recording;
        result.coverPath = "";
        recording = null;
        main.post(() -> {
            TXRecordCommon.ITXVideoRecordListener listener = recordListener;
            if (listener != null) {
                listener.onRecordComplete(result);
            }
        });
        return 0;
    }

    void stop() {
        running = false;
        endRecord();
    }
}
