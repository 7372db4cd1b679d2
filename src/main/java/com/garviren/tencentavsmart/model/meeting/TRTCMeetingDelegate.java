/*
 * Meeting event listener that TRTCMeeting calls from its TRTC callbacks: errors, network quality,
 * per-user volume, users entering and leaving, audio and video availability, and screen-capture
 * state changes.
 */
package com.garviren.tencentavsmart.model.meeting;

import com.garviren.tencentavsmart.model.RoomModel;
import com.tencent.trtc.TRTCCloudDef;

import java.util.List;

/**
 * 会议事件，及各房间共有的（RoomModel.Delegate）
 */
public interface TRTCMeetingDelegate extends RoomModel.Delegate<TRTCMeetingDef.UserInfo> {
    void onError(int code, String message);

    void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, List<TRTCCloudDef.TRTCQuality> remoteQuality);

    /**
     * Called once per user for each volume report; the local user arrives under its own id, not an
     * empty one.
     */
    void onUserVolumeUpdate(String userId, int volume);

    void onUserEnterRoom(String userId);

    void onUserLeaveRoom(String userId);

    void onUserVideoAvailable(String userId, boolean available);

    void onUserAudioAvailable(String userId, boolean available);

    void onScreenCaptureStarted();

    void onScreenCapturePaused();

    void onScreenCaptureResumed();

    void onScreenCaptureStopped(int reason);
}
