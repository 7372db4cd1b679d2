/*
 * Listener contract for voice-room events. It extends the shared room delegate with the user type
 * fixed to UserInfo, and adds error, warning and log text, room and seat changes, volume levels
 * and invitation events. Implementers receive each event through its own method.
 */
package com.garviren.tencentavsmart.model.voiceRoom;

import com.garviren.tencentavsmart.model.RoomModel;
import com.tencent.trtc.TRTCCloudDef;

import java.util.List;

/**
 * 语聊房事件回调，及各房间共有的（RoomModel.Delegate）
 */
public interface TRTCVoiceRoomDelegate extends RoomModel.Delegate<TRTCVoiceRoomDef.UserInfo> {
    void onError(int code, String message);

    void onWarning(int code, String message);

    void onDebugLog(String message);

    void onRoomInfoChange(TRTCVoiceRoomDef.RoomInfo roomInfo);

    void onSeatListChange(List<TRTCVoiceRoomDef.SeatInfo> seatInfoList);

    void onAnchorEnterSeat(int index, TRTCVoiceRoomDef.UserInfo user);

    void onAnchorLeaveSeat(int index, TRTCVoiceRoomDef.UserInfo user);

    /**
     * Seat mute is keyed by seat index, while onUserMicrophoneMute is keyed by user id, so a
     * listener may get both for the same person.
     */
    void onSeatMute(int index, boolean isMute);

    void onUserMicrophoneMute(String userId, boolean mute);

    void onSeatClose(int index, boolean isClose);

    /**
     * Receives the per-user TRTCVolumeInfo list from the TRTC SDK together with one combined
     * totalVolume.
     */
    void onUserVolumeUpdate(List<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume);

    void onReceiveNewInvitation(String id, String inviter, String cmd, String content);

    void onInviteeAccepted(String id, String invitee);

    void onInviteeRejected(String id, String invitee);

    void onInvitationCancelled(String id, String inviter);
}
