/*
 * Stand-in for Tencent's LiteAV SDK (com.tencent.rtmp.TXVodPlayer; its decoder and renderer can't be had: a plain
 * stand-in). While TXLiveBase's licence is invalid it refuses to play (-5). Licensed, it plays a file or URL that the
 * device's media framework can read (MediaMetadataRetriever gives its duration, size and bitrate), or else whose mp4
 * size and duration it reads itself from the file or the http(s) stream (with the host's metadata-extractor reader),
 * silently on the clock, telling its listener on the main thread what the SDK tells: prepared, begin, the progress
 * and net status at the configured interval, then the end (or, looping, the end of a pass and again). Pause, resume,
 * seek, rate and the start time move the position it keeps. A VOD fileId needs Tencent's VOD server, which can't be
 * reached: getting its play info fails. Nothing is drawn: a snapshot is the view as it stands. A file is one stream, so
 * one bitrate. The encrypted play key is the key's SHA-256, as Tencent's encryption key can't be had. Attached to a
 * TRTC cloud it keeps what it publishes there.
 */
package com.tencent.rtmp;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.rtmp.ui.TXSubtitleView;

import io.dcloud.host.Host;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TXVodPlayer {
    private static final int EVT_PLAY_BEGIN = 2004;
    private static final int EVT_PLAY_PROGRESS = 2005;
    private static final int EVT_PLAY_END = 2006;
    private static final int EVT_VOD_PLAY_PREPARED = 2013;
    private static final int EVT_VOD_PLAY_SEEK_COMPLETE = 2019;
    private static final int EVT_LOOP_ONCE_COMPLETE = 6001;
    private static final int ERR_GET_PLAYINFO_FAIL = -2306;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, Object> settings = new HashMap<>();
    private ITXVodPlayListener listener;
    private TXVodPlayConfig config = new TXVodPlayConfig();
    private TXCloudVideoView view;
    private Object trtcCloud;
    private boolean autoPlay = true;
    private boolean loop;
    private float rate = 1;
    private float startTime;
    private int bitrateIndex;
    /** The video that plays (null when none): duration ms long, width x height, bitrate; pos ms were played at resumedAt. */
    private String source;
    private long duration;
    private int width;
    private int height;
    private int bitrate;
    private long pos;
    private long resumedAt;
    private boolean playing;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            synchronized (TXVodPlayer.this) {
                long at = position();
                Bundle progress = new Bundle();
                progress.putInt("EVT_PLAY_PROGRESS_MS", (int) at);
                progress.putInt("EVT_PLAY_DURATION_MS", (int) duration);
                progress.putInt("EVT_PLAYABLE_DURATION_MS", (int) duration);
                tell(EVT_PLAY_PROGRESS, progress);
                Bundle status = new Bundle();
                status.putInt("VIDEO_WIDTH", width);
                status.putInt("VIDEO_HEIGHT", height);
                status.putInt("VIDEO_BITRATE", bitrate / 1000);
                main.post(() -> {
                    ITXVodPlayListener l = listener;
                    if (l != null) l.onNetStatus(TXVodPlayer.this, status);
                });
                if (at >= duration) {
                    if (!loop) {
                        pos = duration;
                        playing = false;
                        tell(EVT_PLAY_END, new Bundle());
                        return;
                    }
                    tell(EVT_LOOP_ONCE_COMPLETE, new Bundle());
                    pos = 0;
                    resumedAt = SystemClock.uptimeMillis();
                }
                main.postDelayed(this, Math.max(1, Math.min(config.progressInterval, (long) ((duration - position()) / rate))));
            }
        }
    };

    public TXVodPlayer(Context context) {
    }

    public static String getEncryptedPlayKey(String key) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setVodListener(ITXVodPlayListener listener) {
        this.listener = listener;
    }

    public void setConfig(TXVodPlayConfig config) {
        this.config = config != null ? config : new TXVodPlayConfig();
    }

    public void setPlayerView(TXCloudVideoView view) {
        this.view = view;
    }

    public void setSubtitleView(TXSubtitleView view) {
        settings.put("subtitleView", view);
    }

    public void setStartTime(float seconds) {
        startTime = seconds;
    }

    /** 0 when it plays; -1 for no URL or one that can't be read, -5 while the licence is invalid. */
    public synchronized int startVodPlay(String url) {
        if (!TXLiveBase.getInstance().isLicenceValid()) {
            return -5;
        }
        stopPlay(true);
        if (url == null || url.isEmpty()) {
            return -1;
        }
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            if (url.startsWith("http")) {
                retriever.setDataSource(url, new HashMap<>());
            } else {
                retriever.setDataSource(url);
            }
            String length = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (length == null) {
                // the media framework doesn't know it: the SDK reads the video itself, from the file or the URL's stream
                try (InputStream in = url.startsWith("http") ? new URL(url).openStream() : new FileInputStream(url)) {
                    int[] video = Host.video(in);
                    width = video[0];
                    height = video[1];
                    duration = video[2];
                }
            } else {
                duration = Long.parseLong(length);
                width = number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                height = number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                bitrate = number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
            }
        } catch (Exception e) {
            return -1;
        }
        source = url;
        pos = Math.min((long) (startTime * 1000), duration);
        tell(EVT_VOD_PLAY_PREPARED, new Bundle());
        if (autoPlay) {
            resume();
        }
        return 0;
    }

    /** A URL plays as above; a fileId's play info can't be had from Tencent's VOD server. */
    public int startVodPlay(TXPlayInfoParams params) {
        if (params.getUrl() != null || !TXLiveBase.getInstance().isLicenceValid()) {
            return startVodPlay(params.getUrl());
        }
        stopPlay(true);
        tell(ERR_GET_PLAYINFO_FAIL, new Bundle());
        return 0;
    }

    public synchronized int stopPlay(boolean isNeedClearLastImg) {
        main.removeCallbacks(tick);
        playing = false;
        source = null;
        duration = 0;
        width = 0;
        height = 0;
        bitrate = 0;
        pos = 0;
        return 0;
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    public synchronized void pause() {
        if (playing) {
            pos = position();
            playing = false;
            main.removeCallbacks(tick);
        }
    }

    public synchronized void resume() {
        if (source != null && !playing) {
            playing = true;
            resumedAt = SystemClock.uptimeMillis();
            tell(EVT_PLAY_BEGIN, new Bundle());
            main.post(tick);
        }
    }

    public synchronized void seek(float seconds) {
        if (source != null) {
            pos = Math.max(0, Math.min((long) (seconds * 1000), duration));
            resumedAt = SystemClock.uptimeMillis();
            tell(EVT_VOD_PLAY_SEEK_COMPLETE, new Bundle());
            if (playing) {
                main.removeCallbacks(tick);
                main.post(tick);
            }
        }
    }

    public synchronized float getCurrentPlaybackTime() {
        return position() / 1000f;
    }

    public synchronized float getDuration() {
        return duration / 1000f;
    }

    /** A file is read whole, so all of it is buffered. */
    public synchronized float getBufferDuration() {
        return duration / 1000f;
    }

    public synchronized int getWidth() {
        return width;
    }

    public synchronized int getHeight() {
        return height;
    }

    /**
     * Kept only: nothing is drawn or heard, so rotation, render mode, mute, volume, mirror and
     * hardware decoding change nothing here, unlike the SDK.
     */
    public void setRenderRotation(int rotation) {
        settings.put("renderRotation", rotation);
    }

    public void setRenderMode(int mode) {
        settings.put("renderMode", mode);
    }

    public void setMute(boolean mute) {
        settings.put("mute", mute);
    }

    public void setAudioPlayoutVolume(int volume) {
        settings.put("audioPlayoutVolume", volume);
    }

    public void setMirror(boolean mirror) {
        settings.put("mirror", mirror);
    }

    public void enableHardwareDecode(boolean enable) {
        settings.put("hardwareDecode", enable);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setToken(String token) {
        settings.put("token", token);
    }

    public synchronized void setLoop(boolean loop) {
        this.loop = loop;
    }

    public synchronized boolean isLoop() {
        return loop;
    }

    public synchronized void setRate(float rate) {
        pos = position();
        resumedAt = SystemClock.uptimeMillis();
        this.rate = rate;
    }

    /** The view as it stands, drawn; null when there is none. */
    public void snapshot(TXLivePlayer.ITXSnapshotListener listener) {
        TXCloudVideoView shown = view;
        main.post(() -> listener.onSnapshot(shown != null ? shown.snapshot() : null));
    }

    public synchronized ArrayList<TXBitrateItem> getSupportedBitrates() {
        ArrayList<TXBitrateItem> items = new ArrayList<>();
        if (source != null) {
            TXBitrateItem item = new TXBitrateItem();
            item.width = width;
            item.height = height;
            item.bitrate = bitrate;
            items.add(item);
        }
        return items;
    }

    public int getBitrateIndex() {
        return bitrateIndex;
    }

    /**
     * Kept only: a file is one stream, so no stream is switched, unlike the SDK.
     */
    public void setBitrateIndex(int index) {
        bitrateIndex = index;
    }

    public void setStringOption(String key, Object value) {
        settings.put("option/" + key, value);
    }

    public void attachTRTC(Object trtcCloud) {
        this.trtcCloud = trtcCloud;
    }

    public void detachTRTC() {
        trtcCloud = null;
        settings.remove("publishVideo");
        settings.remove("publishAudio");
    }

    public void publishVideo() {
        settings.put("publishVideo", trtcCloud);
    }

    public void publishAudio() {
        settings.put("publishAudio", trtcCloud);
    }

    public void unpublishVideo() {
        settings.remove("publishVideo");
    }

    public void unpublishAudio() {
        settings.remove("publishAudio");
    }

    private long position() {
        return playing ? Math.min(duration, pos + (long) ((SystemClock.uptimeMillis() - resumedAt) * rate)) : pos;
    }

    private void tell(int event, Bundle param) {
        main.post(() -> {
            ITXVodPlayListener l = listener;
            if (l != null) l.onPlayEvent(this, event, param);
        });
    }

    private static int number(String value) {
        return value == null ? 0 : Integer.parseInt(value);
    }
}
