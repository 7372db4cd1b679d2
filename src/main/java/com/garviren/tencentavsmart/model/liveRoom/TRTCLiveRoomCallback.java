/*
 * Callback contracts for live-room operations: ActionCallback reuses the shared room callback,
 * while the two list callbacks deliver room records or user records together with a result code
 * and message.
 */
package com.garviren.tencentavsmart.model.liveRoom;

import com.garviren.tencentavsmart.model.RoomModel;

import java.util.List;

/**
 * 直播间操作的回调，code 为 0 时成功
 */
public class TRTCLiveRoomCallback {
    public interface ActionCallback extends RoomModel.Callback {
    }

    public interface RoomInfoCallback {
        void onCallback(int code, String msg, List<TRTCLiveRoomDef.TRTCLiveRoomInfo> list);
    }

    public interface UserListCallback {
        void onCallback(int code, String msg, List<TRTCLiveRoomDef.TRTCLiveUserInfo> list);
    }
}
