/*
 * Karaoke-room data conversion that inherits everything from the voice-room model and adds only
 * its own lazily created shared instance.
 */
package com.garviren.tencentavsmart;

/**
 * 卡拉OK房的数据转换：房间、麦位、用户、音量和音效与语聊房的相同
 */
public class RYTrtcKaraokeDataModel extends RYTrtcVoiceRoomDataModel {
    public static RYTrtcKaraokeDataModel instance = null;
    public static RYTrtcKaraokeDataModel getInstance() {
        if (instance == null) {
            instance = new RYTrtcKaraokeDataModel();
        }

        return instance;
    }
}
