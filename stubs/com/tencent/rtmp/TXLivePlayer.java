/*
 * Stand-in for Tencent's LiteAV SDK (com.tencent.rtmp.TXLivePlayer; the live stream server, the decoder and the
 * renderer can't be had here: a plain stand-in). It keeps its config and settings, and answers through its listener
 * on the main thread as the SDK does: a play with PLAY_EVT_CONNECT_SUCC, PLAY_EVT_RTMP_STREAM_BEGIN and
 * PLAY_EVT_PLAY_BEGIN, a resume with PLAY_EVT_PLAY_BEGIN, a stop with PLAY_EVT_PLAY_END, a switch of stream with
 * PLAY_EVT_STREAM_SWITCH_SUCC. The url must fit the play type: rtmp:// for RTMP, http(s):// for FLV and HLS. No media
 * flows: the stream is silent, a snapshot is the view drawn as it stands and a recording is an empty file in the
 * app's cache (see TXLiveMedia, which it extends).
 */
package com.tencent.rtmp;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class TXLivePlayer extends TXLiveMedia {
    public static final int PLAY_TYPE_LIVE_RTMP = 0;
    public static final int PLAY_TYPE_LIVE_FLV = 1;
    public static final int PLAY_TYPE_LIVE_RTMP_ACC = 5;
    private static final int PLAY_TYPE_LIVE_HLS = 7;

    public interface ITXAudioVolumeEvaluationListener {
        void onAudioVolumeEvaluationNotify(int volume);
    }

    public interface ITXSnapshotListener {
        void onSnapshot(Bitmap bmp);
    }

    private final Context context;
    private final Map<String, Object> settings = new HashMap<>();
    private TXLivePlayConfig config;
    private ITXLivePlayListener listener;
    private String url;
    private boolean paused;

    public TXLivePlayer(Context context) {
        this.context = context;
    }

    public void setPlayerView(TXCloudVideoView view) {
        this.view = view;
    }

    public void setConfig(TXLivePlayConfig config) {
        this.config = config;
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        this.listener = listener;
    }

    @Override
    void heard(int event, Bundle param) {
        ITXLivePlayListener heard = listener;
        if (heard != null) {
            heard.onPlayEvent(event, param);
        }
    }

    /** 0 when the play starts; -1 for an empty url, -2 for a url that doesn't fit the type, -3 for an unknown type. */
    public int startLivePlay(String playUrl, int playType) {
        if (playUrl == null || playUrl.isEmpty()) {
            return -1;
        }
        boolean rtmp = playType == PLAY_TYPE_LIVE_RTMP || playType == PLAY_TYPE_LIVE_RTMP_ACC;
        if (!rtmp && playType != PLAY_TYPE_LIVE_FLV && playType != PLAY_TYPE_LIVE_HLS) {
            return -3;
        }
        if (rtmp ? !playUrl.startsWith("rtmp://") : !playUrl.matches("https?://.+")) {
            return -2;
        }
        url = playUrl;
        paused = false;
        running = true;
        tell(TXLiveConstants.PLAY_EVT_CONNECT_SUCC);
        tell(TXLiveConstants.PLAY_EVT_RTMP_STREAM_BEGIN);
        tell(TXLiveConstants.PLAY_EVT_PLAY_BEGIN);
        return 0;
    }

    /**
     * isNeedClearLastImg is ignored here; the SDK clears the view's last frame when it is true.
     */
    public int stopPlay(boolean isNeedClearLastImg) {
        if (running) {
            stop();
            url = null;
            tell(TXLiveConstants.PLAY_EVT_PLAY_END);
        }
        return 0;
    }

    public boolean isPlaying() {
        return running && !paused;
    }

    public void pause() {
        paused = running;
    }

    public void resume() {
        if (paused) {
            paused = false;
            tell(TXLiveConstants.PLAY_EVT_PLAY_BEGIN);
        }
    }

    /** 0 when the stream switches to url (of the same kind); -1 when it doesn't play or the url is another kind. */
    public int switchStream(String playUrl) {
        if (url == null || playUrl == null || !playUrl.startsWith(url.substring(0, url.indexOf("://") + 3))) {
            return -1;
        }
        url = playUrl;
        tell(TXLiveConstants.PLAY_EVT_STREAM_SWITCH_SUCC);
        return 0;
    }

    public void setRenderRotation(int rotation) {
        settings.put("renderRotation", rotation);
    }

    public void setRenderMode(int mode) {
        settings.put("renderMode", mode);
    }

    public boolean enableHardwareDecode(boolean enable) {
        settings.put("hardwareDecode", enable);
        return true;
    }

    public void setMute(boolean mute) {
        settings.put("mute", mute);
    }

    public void setVolume(int volume) {
        settings.put("volume", volume);
    }

    public void setAudioRoute(int audioRoute) {
        settings.put("audioRoute", audioRoute);
    }

    public void setAudioVolumeEvaluationListener(ITXAudioVolumeEvaluationListener listener) {
        volumeListener = listener == null ? null : listener::onAudioVolumeEvaluationNotify;
    }

    /** 0 when the recording starts, into a file in the app's cache; -2 while one runs, -3 when it doesn't play. */
    public int startRecord(int recordType) {
        return record(new File(context.getCacheDir(), "record-" + UUID.randomUUID() + ".mp4").getPath());
    }

    public int stopRecord() {
        return endRecord();
    }

    public void snapshot(ITXSnapshotListener listener) {
        drawView(listener::onSnapshot);
    }
}
