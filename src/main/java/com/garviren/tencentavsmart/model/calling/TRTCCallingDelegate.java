/*
 * Receives call events from TRTCCallingImpl, which fires each event to every registered delegate
 * in turn. Error codes come from IM, from TRTC, or are -1 for local checks.
 */
package com.garviren.tencentavsmart.model.calling;

import com.tencent.trtc.TRTCCloudDef;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 通话事件回调
 */
public interface TRTCCallingDelegate {
    void onError(int code, String msg);

    /**
     * isFromGroup is true when the invitation came with a group ID. userIdList holds every callee
     * listed by the caller.
     */
    void onInvited(String sponsor, List<String> userIdList, boolean isFromGroup, int callType);

    void onGroupCallInviteeListUpdate(List<String> userIdList);

    void onUserEnter(String userId);

    void onUserLeave(String userId);

    void onReject(String userId);

    void onNoResp(String userId);

    void onLineBusy(String userId);

    void onCallingCancel();

    void onCallingTimeout();

    void onCallEnd();

    void onUserVideoAvailable(String userId, boolean isVideoAvailable);

    void onUserAudioAvailable(String userId, boolean isAudioAvailable);

    /**
     * The local user's volume is keyed by its own userId rather than an empty string.
     */
    void onUserVoiceVolume(Map<String, Integer> volumeMap);

    void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality);

    void onSwitchToAudio(boolean success, String message);
}
