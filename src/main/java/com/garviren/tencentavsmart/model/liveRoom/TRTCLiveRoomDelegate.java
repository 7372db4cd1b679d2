/*
 * Live-room event listener covering errors, warnings and debug logs, room info changes, anchors
 * entering and leaving, and the request, kick-out, quit and timeout events for linking mics and
 * for PK between rooms.
 */
package com.garviren.tencentavsmart.model.liveRoom;

import com.garviren.tencentavsmart.model.RoomModel;

/**
 * 直播间事件，及各房间共有的（RoomModel.Delegate）
 */
public interface TRTCLiveRoomDelegate extends RoomModel.Delegate<TRTCLiveRoomDef.TRTCLiveUserInfo> {
    void onError(int code, String message);

    void onWarning(int code, String message);

    void onDebugLog(String message);

    void onRoomInfoChange(TRTCLiveRoomDef.TRTCLiveRoomInfo roomInfo);

    void onAnchorEnter(String userId);

    void onAnchorExit(String userId);

    void onRequestJoinAnchor(TRTCLiveRoomDef.TRTCLiveUserInfo userInfo, String reason, int timeout);

    void onKickoutJoinAnchor();

    void onRequestRoomPK(TRTCLiveRoomDef.TRTCLiveUserInfo userInfo, int timeout);

    void onQuitRoomPK();

    void onAudienceRequestJoinAnchorTimeout(String userId);

    void onAnchorRequestRoomPKTimeout(String userId);
}
