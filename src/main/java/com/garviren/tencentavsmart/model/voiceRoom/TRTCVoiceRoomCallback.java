/*
 * Groups the voice-room result callbacks: each reports an int code, where 0 means success, and a
 * message, and two of them also return a room info list or a user info list.
 */
package com.garviren.tencentavsmart.model.voiceRoom;

import com.garviren.tencentavsmart.model.RoomModel;

import java.util.List;

/**
 * 语聊房的操作回调：code 为 0 表示成功
 */
public class TRTCVoiceRoomCallback {

    public interface ActionCallback extends RoomModel.Callback {
    }

    public interface RoomInfoCallback {
        void onCallback(int code, String msg, List<TRTCVoiceRoomDef.RoomInfo> list);
    }

    public interface UserListCallback {
        void onCallback(int code, String msg, List<TRTCVoiceRoomDef.UserInfo> list);
    }
}
