package com.garviren.tencentavsmart.model.karaoke;

import com.garviren.tencentavsmart.model.voiceRoom.TRTCVoiceRoomCallback;

/**
 * 卡拉OK房的操作回调：与语聊房的相同
 */
public class TRTCKaraokeRoomCallback extends TRTCVoiceRoomCallback {
}
