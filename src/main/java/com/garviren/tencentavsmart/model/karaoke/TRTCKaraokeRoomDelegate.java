/*
 * Adds karaoke events to the voice-room ones: network quality, and accompaniment start, progress
 * in milliseconds and completion, each keyed by the track ID given to startPlayMusic.
 */
package com.garviren.tencentavsmart.model.karaoke;

import com.garviren.tencentavsmart.model.voiceRoom.TRTCVoiceRoomDelegate;
import com.tencent.trtc.TRTCCloudDef;

import java.util.List;

/**
 * 卡拉OK房事件回调：语聊房的事件，加上网络质量和伴奏播放
 */
public interface TRTCKaraokeRoomDelegate extends TRTCVoiceRoomDelegate {
    void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, List<TRTCCloudDef.TRTCQuality> remoteQuality);

    void onMusicProgressUpdate(int musicId, long progress, long total);

    void onMusicPrepareToPlay(int musicId);

    void onMusicCompletePlaying(int musicId);
}
