/*
 * Stand-in for Tencent's LiteAV SDK (com.tencent.liteav.audio, the audio devices and mixer: a plain stand-in): voice
 * effects and background music. It keeps the settings it is given. It plays music silently: a file that is there
 * starts, runs for its length (read from a WAV header; 0 for other formats) on the clock and completes, telling the
 * observers on the main thread, and while it plays unpaused tells them its position every 200 ms; a file that is not
 * there fails to start.
 */
package com.tencent.liteav.audio;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

/**
 * Nothing here reaches a speaker or a stream. Music runs on the clock only, and each voice effect,
 * volume, pitch and track setting is only kept in a map. The LiteAV SDK applies these settings to
 * the captured voice and to the mixed music.
 */
public class TXAudioEffectManager {

    public enum TXVoiceReverbType {
        TXLiveVoiceReverbType_0, TXLiveVoiceReverbType_1, TXLiveVoiceReverbType_2, TXLiveVoiceReverbType_3,
        TXLiveVoiceReverbType_4, TXLiveVoiceReverbType_5, TXLiveVoiceReverbType_6, TXLiveVoiceReverbType_7,
        TXLiveVoiceReverbType_8, TXLiveVoiceReverbType_9, TXLiveVoiceReverbType_10, TXLiveVoiceReverbType_11
    }

    public enum TXVoiceChangerType {
        TXLiveVoiceChangerType_0, TXLiveVoiceChangerType_1, TXLiveVoiceChangerType_2, TXLiveVoiceChangerType_3,
        TXLiveVoiceChangerType_4, TXLiveVoiceChangerType_5, TXLiveVoiceChangerType_6, TXLiveVoiceChangerType_7,
        TXLiveVoiceChangerType_8, TXLiveVoiceChangerType_9, TXLiveVoiceChangerType_10, TXLiveVoiceChangerType_11
    }

    public static class AudioMusicParam {
        public int id;
        public String path;
        public int loopCount;
        /**
         * publish is ignored here, whereas in the LiteAV SDK it sends the music to the remote
         * audience as well as playing it locally.
         */
        public boolean publish;
        public boolean isShortFile;
        public long startTimeMS;
        public long endTimeMS;

        public AudioMusicParam(int id, String path) {
            this.id = id;
            this.path = path;
        }
    }

    public interface TXMusicPlayObserver {
        void onStart(int id, int errCode);

        void onPlayProgress(int id, long curPtsMS, long durationMS);

        void onComplete(int id, int errCode);
    }

    public interface TXMusicPreloadObserver {
        void onLoadProgress(int id, int progress);

        void onLoadError(int id, int errorCode);
    }

    /** A piece of music that plays: the file is duration ms, one pass length ms, all passes total ms; pos ms were played at resumedAt. */
    private static class Music {
        AudioMusicParam param;
        long duration;
        long length;
        long total;
        long pos;
        long resumedAt;
        boolean paused;
        Runnable end;
        Runnable progress;
    }

    private static final long PROGRESS_INTERVAL = 200;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, Object> settings = new HashMap<>();
    private final Map<Integer, TXMusicPlayObserver> observers = new HashMap<>();
    private final Map<Integer, Music> playing = new HashMap<>();
    private TXMusicPreloadObserver preloadObserver;

    public void enableVoiceEarMonitor(boolean enable) {
        settings.put("voiceEarMonitor", enable);
    }

    public void setVoiceEarMonitorVolume(int volume) {
        settings.put("voiceEarMonitorVolume", volume);
    }

    public void setVoiceReverbType(TXVoiceReverbType type) {
        settings.put("voiceReverbType", type);
    }

    public void setVoiceChangerType(TXVoiceChangerType type) {
        settings.put("voiceChangerType", type);
    }

    public void setVoiceCaptureVolume(int volume) {
        settings.put("voiceCaptureVolume", volume);
    }

    public void setVoicePitch(double pitch) {
        settings.put("voicePitch", pitch);
    }

    public synchronized void setMusicObserver(int id, TXMusicPlayObserver observer) {
        observers.put(id, observer);
    }

    public synchronized boolean startPlayMusic(AudioMusicParam param) {
        stopPlayMusic(param.id);
        long duration = getMusicDurationInMS(param.path);
        if (duration < 0) {
            main.post(() -> {
                TXMusicPlayObserver observer = observer(param.id);
                if (observer != null) observer.onStart(param.id, -1);
            });
            return false;
        }
        Music music = new Music();
        music.param = param;
        music.duration = duration;
        long end = param.endTimeMS > 0 ? Math.min(param.endTimeMS, duration) : duration;
        music.length = Math.max(end - param.startTimeMS, 0);
        music.total = music.length * (Math.max(param.loopCount, 0) + 1);
        music.resumedAt = SystemClock.uptimeMillis();
        music.end = () -> {
            synchronized (this) {
                playing.remove(param.id);
            }
            TXMusicPlayObserver observer = observer(param.id);
            if (observer != null) observer.onComplete(param.id, 0);
        };
        music.progress = new Runnable() {
            @Override
            public void run() {
                long pos;
                synchronized (TXAudioEffectManager.this) {
                    if (music.paused || playing.get(param.id) != music) return;
                    pos = position(music);
                    main.postDelayed(this, PROGRESS_INTERVAL);
                }
                TXMusicPlayObserver observer = observer(param.id);
                if (observer != null) observer.onPlayProgress(param.id, pos, music.duration);
            }
        };
        playing.put(param.id, music);
        main.post(() -> {
            TXMusicPlayObserver observer = observer(param.id);
            if (observer != null) observer.onStart(param.id, 0);
        });
        main.postDelayed(music.end, music.total);
        main.postDelayed(music.progress, PROGRESS_INTERVAL);
        return true;
    }

    public synchronized void stopPlayMusic(int id) {
        Music music = playing.remove(id);
        if (music != null) {
            main.removeCallbacks(music.end);
            main.removeCallbacks(music.progress);
        }
    }

    public synchronized void pausePlayMusic(int id) {
        Music music = playing.get(id);
        if (music != null && !music.paused) {
            music.pos = played(music);
            music.paused = true;
            main.removeCallbacks(music.end);
            main.removeCallbacks(music.progress);
        }
    }

    public synchronized void resumePlayMusic(int id) {
        Music music = playing.get(id);
        if (music != null && music.paused) {
            music.paused = false;
            restart(music);
        }
    }

    public void setAllMusicVolume(int volume) {
        settings.put("allMusicVolume", volume);
    }

    public void setMusicPublishVolume(int id, int volume) {
        settings.put("musicPublishVolume/" + id, volume);
    }

    public void setMusicPlayoutVolume(int id, int volume) {
        settings.put("musicPlayoutVolume/" + id, volume);
    }

    public void setMusicPitch(int id, float pitch) {
        settings.put("musicPitch/" + id, pitch);
    }

    /**
     * The rate is only stored, so progress, position and completion still run at normal speed
     * here. In the LiteAV SDK, a rate above 1 plays the music faster.
     */
    public void setMusicSpeedRate(int id, float speedRate) {
        settings.put("musicSpeedRate/" + id, speedRate);
    }

    public void setMusicScratchSpeedRate(int id, float scratchSpeedRate) {
        settings.put("musicScratchSpeedRate/" + id, scratchSpeedRate);
    }

    /** The position in the current pass, from the start of the file; -1 when the music does not play. */
    public synchronized long getMusicCurrentPosInMS(int id) {
        Music music = playing.get(id);
        return music == null ? -1 : position(music);
    }

    /** The length of a file in ms: from its WAV header, 0 for a file of another format, -1 when it is not there. */
    public long getMusicDurationInMS(String path) {
        // The LiteAV SDK also gives the length of MP3, AAC and the other formats it plays. Here
        // only a WAV header is read, so such a file reports 0, and when it is played its
        // onComplete comes straight after onStart.
        File file = new File(path);
        if (!file.isFile()) {
            return -1;
        }
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] header = new byte[44];
            in.readFully(header);
            if (!new String(header, 0, 4).equals("RIFF") || !new String(header, 8, 4).equals("WAVE")) {
                return 0;
            }
            long byteRate = (header[28] & 0xff) | (header[29] & 0xff) << 8 | (header[30] & 0xff) << 16 | (long) (header[31] & 0xff) << 24;
            return byteRate > 0 ? (file.length() - 44) * 1000 / byteRate : 0;
        } catch (IOException e) {
            return 0;
        }
    }

    public synchronized void seekMusicToPosInMS(int id, int pts) {
        Music music = playing.get(id);
        if (music != null) {
            music.pos = Math.max(pts - music.param.startTimeMS, 0);
            if (!music.paused) restart(music);
        }
    }

    public boolean preloadMusic(AudioMusicParam param) {
        boolean there = getMusicDurationInMS(param.path) >= 0;
        main.post(() -> {
            TXMusicPreloadObserver observer = preloadObserver;
            if (observer == null) return;
            if (there) observer.onLoadProgress(param.id, 100);
            else observer.onLoadError(param.id, -1);
        });
        return there;
    }

    public void setPreloadObserver(TXMusicPreloadObserver observer) {
        preloadObserver = observer;
    }

    /** A file that plays holds one track here. */
    public synchronized int getMusicTrackCount(int id) {
        return playing.containsKey(id) ? 1 : 0;
    }

    public void setMusicTrack(int id, int index) {
        settings.put("musicTrack/" + id, index);
    }

    private synchronized TXMusicPlayObserver observer(int id) {
        return observers.get(id);
    }

    private long played(Music music) {
        return music.paused ? music.pos : music.pos + SystemClock.uptimeMillis() - music.resumedAt;
    }

    private long position(Music music) {
        return music.param.startTimeMS + (music.length > 0 ? played(music) % music.length : 0);
    }

    private void restart(Music music) {
        main.removeCallbacks(music.end);
        main.removeCallbacks(music.progress);
        music.resumedAt = SystemClock.uptimeMillis();
        main.postDelayed(music.end, Math.max(music.total - music.pos, 0));
        main.postDelayed(music.progress, PROGRESS_INTERVAL);
    }
}
