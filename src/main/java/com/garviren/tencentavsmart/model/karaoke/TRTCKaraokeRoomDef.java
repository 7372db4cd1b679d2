package com.garviren.tencentavsmart.model.karaoke;

import com.garviren.tencentavsmart.model.voiceRoom.TRTCVoiceRoomDef;

/**
 * 卡拉OK房的数据定义：房间、麦位和用户与语聊房的相同
 */
public class TRTCKaraokeRoomDef extends TRTCVoiceRoomDef {
}
