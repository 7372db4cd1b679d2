/*
 * Turns the voice room into a karaoke room by adding one accompaniment track played through the
 * audio effect manager. startPlayMusic stops the previous track, registers an observer for the new
 * ID and starts playback published into the room's stream. The observer's start, progress and
 * completion events reach only delegates that implement TRTCKaraokeRoomDelegate, while a failed
 * start goes out as the general onError. The musicId field ties the later stop, pause and resume
 * calls, and the shared-instance teardown, to the last track started.
 */
package com.garviren.tencentavsmart.model.karaoke;

import android.content.Context;

import com.garviren.tencentavsmart.model.voiceRoom.TRTCVoiceRoom;
import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.trtc.TRTCCloudDef;

import java.util.List;
import java.util.function.Consumer;

/**
 * 卡拉OK房：语聊房（房间、麦位、消息和邀请），加上经 TXAudioEffectManager 播放的伴奏，其进度和起止通知委托
 */
public class TRTCKaraokeRoom extends TRTCVoiceRoom {
    private static TRTCKaraokeRoom instance;
    /** 当前伴奏 */
    private int musicId;

    public static synchronized TRTCKaraokeRoom sharedInstance(Context context) {
        if (instance == null) {
            instance = new TRTCKaraokeRoom(context.getApplicationContext());
        }
        return instance;
    }

    public static synchronized void destroySharedInstance() {
        if (instance != null) {
            instance.getAudioEffectManager().stopPlayMusic(instance.musicId);
            instance.destroy();
            instance = null;
        }
    }

    private TRTCKaraokeRoom(Context context) {
        super(context, "karaoke");
    }

    /**
     * Narrows fire to delegates that implement TRTCKaraokeRoomDelegate; a plain voice-room
     * delegate receives none of these events.
     */
    private void karaoke(Consumer<TRTCKaraokeRoomDelegate> event) {
        fire(d -> {
            if (d instanceof TRTCKaraokeRoomDelegate) {
                event.accept((TRTCKaraokeRoomDelegate) d);
            }
        });
    }

    @Override
    protected void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, List<TRTCCloudDef.TRTCQuality> remoteQuality) {
        karaoke(d -> d.onNetworkQuality(localQuality, remoteQuality));
    }

    public void startPlayMusic(int musicId, String url) {
        // Stops the old track by its old ID before the field is overwritten, since afterwards
        // nothing holds that ID to stop it.
        getAudioEffectManager().stopPlayMusic(this.musicId);
        this.musicId = musicId;
        getAudioEffectManager().setMusicObserver(musicId, new TXAudioEffectManager.TXMusicPlayObserver() {
            @Override
            public void onStart(int id, int errCode) {
                if (errCode == 0) {
                    karaoke(d -> d.onMusicPrepareToPlay(id));
                } else {
                    fire(d -> d.onError(errCode, "music " + id + " failed to start"));
                }
            }

            @Override
            public void onPlayProgress(int id, long curPtsMS, long durationMS) {
                karaoke(d -> d.onMusicProgressUpdate(id, curPtsMS, durationMS));
            }

            @Override
            public void onComplete(int id, int errCode) {
                karaoke(d -> d.onMusicCompletePlaying(id));
            }
        });
        TXAudioEffectManager.AudioMusicParam param = new TXAudioEffectManager.AudioMusicParam(musicId, url);
        // Publishing mixes the accompaniment into the uploaded audio so others in the room hear
        // it, not only the local device.
        param.publish = true;
        getAudioEffectManager().startPlayMusic(param);
    }

    public void stopPlayMusic() {
        getAudioEffectManager().stopPlayMusic(musicId);
    }

    public void pausePlayMusic() {
        getAudioEffectManager().pausePlayMusic(musicId);
    }

    public void resumePlayMusic() {
        getAudioEffectManager().resumePlayMusic(musicId);
    }
}
