/*
 * Implements calling as state kept in a few fields. A non-zero roomId marks a call in progress,
 * incomingInviteId an unanswered incoming invitation, sentInvites the callees still awaited, and
 * remoteUsers the peers in the TRTC room. Public actions are posted to the main handler. IM
 * signaling and TRTC callbacks update the same fields and fire delegate events. A caller picks a
 * random room, sends invitations and enters the room at once, while a callee enters only after
 * accept succeeds. endCall cancels pending invitations, leaves TRTC and resets the state. It runs
 * when no peers remain and no invitations are pending, when entry fails, or on hangup or destroy.
 */
package com.garviren.tencentavsmart.model.calling.impl;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garviren.tencentavsmart.model.calling.TRTCCalling;
import com.garviren.tencentavsmart.model.calling.TRTCCallingDelegate;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMSignalingListener;
import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 通话实现：邀请和应答走 IM 信令，音视频走 TRTC 房间。
 * 邀请数据 {"calling":{"type":1|2,"roomId":n,"users":[被邀请者]}}；忙线拒绝数据 {"calling":{"busy":true}}；
 * 切换语音 {"calling":{"switchToAudio":true,"roomId":n}}，同一通话中的对方接受并切换。其他数据的邀请不属于通话，忽略。
 * 所有状态在主线程上改变。
 */
public class TRTCCallingImpl extends TRTCCalling {
    /** 被邀请者应答的时限，秒 */
    private static final int TIMEOUT = 30;
    /**
     * Singleton slot. destroy empties it, so the next sharedInstance call builds a new object.
     */
    private static TRTCCallingImpl instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final TRTCCloud trtcCloud;
    /**
     * Copy-on-write, so fire can iterate while a delegate adds or removes itself during an event.
     */
    private final List<TRTCCallingDelegate> delegates = new CopyOnWriteArrayList<>();
    /**
     * null means not logged in. startCall refuses while it is null, and logout sets it back to
     * null.
     */
    private String userId;
    private String userSig;
    private int sdkAppId;

    /** 当前通话：房间号（0 为没有通话）、类型、群 */
    private int roomId;
    private int callType;
    private String groupId;
    /**
     * Set only by startCall, so only the caller side ever fires onGroupCallInviteeListUpdate.
     */
    private boolean isGroupCall;
    /**
     * true from enterRoom until reset. It gates remote-user tracking and endIfEmpty, so a callee
     * ignores room events until it has accepted.
     */
    private boolean inRoom;
    private boolean isFrontCamera = true;
    /** 收到但未应答的邀请 */
    private String incomingInviteId;
    /** 发出的邀请及其未应答的被邀请者 */
    private final Map<String, List<String>> sentInvites = new HashMap<>();
    /**
     * Keeps the order in which peers joined, and ignores a repeated join of the same user.
     */
    private final Set<String> remoteUsers = new LinkedHashSet<>();

    public static synchronized TRTCCalling sharedInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the singleton does not hold on to the context that
            // was passed in.
            instance = new TRTCCallingImpl(context.getApplicationContext());
        }
        return instance;
    }

    private TRTCCallingImpl(Context context) {
        this.context = context;
        this.trtcCloud = TRTCCloud.sharedInstance(context);
    }

    private void post(Runnable task) {
        mainHandler.post(task);
    }

    private interface Event {
        void fire(TRTCCallingDelegate delegate);
    }

    private void fire(Event event) {
        for (TRTCCallingDelegate delegate : delegates) {
            event.fire(delegate);
        }
    }

    private static JSONObject calling(String data) {
        try {
            JSONObject json = JSON.parseObject(data);
            // Returns the "calling" object from the data. It returns null when the data does not
            // parse or has no such object, and callers then ignore the invitation.
            return json == null ? null : json.getJSONObject("calling");
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String calling(Object... keyValues) {
        JSONObject calling = new JSONObject();
        // Arguments alternate between key and value, so the count has to be even. For example,
        // calling("busy", true) gives {"calling":{"busy":true}}.
        for (int i = 0; i < keyValues.length; i += 2) {
            calling.put((String) keyValues[i], keyValues[i + 1]);
        }
        JSONObject data = new JSONObject();
        data.put("calling", calling);
        return data.toJSONString();
    }

    /** 信令操作的回调：失败时通知 */
    private V2TIMCallback reportError() {
        // Success is silent. Failures reach every delegate as onError.
        return new V2TIMCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String desc) {
                fire(d -> d.onError(code, desc));
            }
        };
    }

    private final V2TIMSignalingListener signalingListener = new V2TIMSignalingListener() {
        @Override
        public void onReceiveNewInvitation(String inviteID, String inviter, String groupID, List<String> inviteeList, String data) {
            JSONObject calling = calling(data);
            if (calling == null) {
                return;
            }
            // Switch requests are handled before the busy check, because they arrive during a
            // running call, when roomId is non-zero.
            if (calling.getBooleanValue("switchToAudio")) {
                // Accepted only when this side is in the room with the same room number, and the
                // original data is echoed back. Otherwise the request is rejected with empty data.
                if (inRoom && calling.getIntValue("roomId") == roomId) {
                    V2TIMManager.getSignalingManager().accept(inviteID, data, reportError());
                    useAudio();
                } else {
                    V2TIMManager.getSignalingManager().reject(inviteID, "", reportError());
                }
                return;
            }
            if (roomId != 0) {
                V2TIMManager.getSignalingManager().reject(inviteID, calling("busy", true), reportError());
                return;
            }
            incomingInviteId = inviteID;
            // Adopts the caller's room number, so accept later enters the same TRTC room.
            roomId = calling.getIntValue("roomId");
            callType = calling.getIntValue("type");
            groupId = groupID;
            // Prefers the full callee list from the data. It falls back to the IM invitee list
            // when "users" is absent.
            List<String> userIdList = calling.containsKey("users") ? calling.getJSONArray("users").toJavaList(String.class) : inviteeList;
            fire(d -> d.onInvited(inviter, userIdList, groupID != null, callType));
        }

        @Override
        public void onInvitationCancelled(String inviteID, String inviter, String data) {
            // Only the invitation still being waited on counts. After a successful accept,
            // incomingInviteId is null, so a late cancel is ignored.
            if (inviteID.equals(incomingInviteId)) {
                reset();
                fire(TRTCCallingDelegate::onCallingCancel);
            }
        }

        @Override
        public void onInvitationTimeout(String inviteID, List<String> inviteeList) {
            if (inviteID.equals(incomingInviteId)) {
                reset();
                fire(TRTCCallingDelegate::onCallingTimeout);
            } else if (sentInvites.containsKey(inviteID)) {
                // On the caller side, each timed-out invitee stops being awaited and is reported
                // as not responding. The call then ends if nobody is left.
                for (String invitee : inviteeList) {
                    answered(inviteID, invitee);
                    fire(d -> d.onNoResp(invitee));
                }
                inviteeListUpdated();
                endIfEmpty();
            }
        }

        @Override
        public void onInviteeAccepted(String inviteID, String invitee, String data) {
            // Accepting only stops the wait. The callee counts as joined once it enters the TRTC
            // room and onRemoteUserEnterRoom records it.
            if (answered(inviteID, invitee)) {
                inviteeListUpdated();
            }
        }

        @Override
        public void onInviteeRejected(String inviteID, String invitee, String data) {
            // Rejections for unknown invitations or already-answered invitees are ignored. This
            // includes the answer to a switch-to-audio invitation, which is never stored in
            // sentInvites.
            if (!answered(inviteID, invitee)) {
                return;
            }
            inviteeListUpdated();
            JSONObject calling = calling(data);
            if (calling != null && calling.getBooleanValue("busy")) {
                fire(d -> d.onLineBusy(invitee));
            } else {
                fire(d -> d.onReject(invitee));
            }
            // Example: in a one-to-one call the only callee rejects. sentInvites becomes empty and
            // remoteUsers is empty, so endCall leaves the room and fires onCallEnd.
            endIfEmpty();
        }
    };

    private final TRTCCloudListener trtcListener = new TRTCCloudListener() {
        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            fire(d -> d.onError(errCode, errMsg));
        }

        @Override
        public void onEnterRoom(long result) {
            // A negative result is reported and ends the call. A successful entry fires no event
            // of its own.
            if (result < 0) {
                fire(d -> d.onError((int) result, "enter room failed"));
                endCall();
            }
        }

        @Override
        public void onRemoteUserEnterRoom(String remoteUserId) {
            // Ignored until this side has entered, that is, after starting a call or after a
            // successful accept.
            if (!inRoom) {
                return;
            }
            remoteUsers.add(remoteUserId);
            boolean answered = false;
            // Iterates over a copy of the keys because answered removes emptied entries. Using |=
            // checks every invitation instead of stopping at the first match.
            for (String inviteID : new ArrayList<>(sentInvites.keySet())) {
                answered |= answered(inviteID, remoteUserId);
            }
            if (answered) {
                inviteeListUpdated();
            }
            fire(d -> d.onUserEnter(remoteUserId));
        }

        @Override
        public void onRemoteUserLeaveRoom(String remoteUserId, int reason) {
            // Only users recorded as having entered count. A leave for an unknown or
            // already-removed user does nothing.
            if (!remoteUsers.remove(remoteUserId)) {
                return;
            }
            fire(d -> d.onUserLeave(remoteUserId));
            // The last peer leaving while nobody is pending ends the call.
            endIfEmpty();
        }

        @Override
        public void onUserVideoAvailable(String remoteUserId, boolean available) {
            fire(d -> d.onUserVideoAvailable(remoteUserId, available));
        }

        @Override
        public void onUserAudioAvailable(String remoteUserId, boolean available) {
            fire(d -> d.onUserAudioAvailable(remoteUserId, available));
        }

        @Override
        public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
            Map<String, Integer> volumeMap = new HashMap<>();
            for (TRTCCloudDef.TRTCVolumeInfo info : userVolumes) {
                // 本地用户的 userId 为空
                volumeMap.put(info.userId == null || info.userId.isEmpty() ? userId : info.userId, info.volume);
            }
            fire(d -> d.onUserVoiceVolume(volumeMap));
        }

        @Override
        public void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality) {
            fire(d -> d.onNetworkQuality(localQuality, remoteQuality));
        }
    };

    @Override
    public void destroy() {
        // The teardown runs later on the main thread, while the singleton slot is cleared at once
        // below.
        post(() -> {
            hangupNow();
            V2TIMManager.getSignalingManager().removeSignalingListener(signalingListener);
            trtcCloud.removeListener(trtcListener);
            delegates.clear();
        });
        synchronized (TRTCCallingImpl.class) {
            // Clears the slot only if it still holds this object, so a newer instance is left in
            // place.
            if (instance == this) {
                instance = null;
            }
        }
    }

    @Override
    public void addDelegate(TRTCCallingDelegate delegate) {
        delegates.add(delegate);
    }

    @Override
    public void removeDelegate(TRTCCallingDelegate delegate) {
        delegates.remove(delegate);
    }

    @Override
    public void login(int sdkAppId, String userId, String userSig, ActionCallBack callback) {
        if (!V2TIMManager.getInstance().initSDK(context, sdkAppId, new V2TIMSDKConfig())) {
            // An initSDK failure is reported as -1 and no login is attempted.
            callback.onError(-1, "sdkAppId is invalid");
            return;
        }
        V2TIMManager.getInstance().login(userId, userSig, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                TRTCCallingImpl.this.sdkAppId = sdkAppId;
                TRTCCallingImpl.this.userId = userId;
                TRTCCallingImpl.this.userSig = userSig;
                // Removing before adding keeps a repeated login from registering the same
                // listeners twice.
                V2TIMManager.getSignalingManager().removeSignalingListener(signalingListener);
                V2TIMManager.getSignalingManager().addSignalingListener(signalingListener);
                trtcCloud.removeListener(trtcListener);
                trtcCloud.addListener(trtcListener);
                callback.onSuccess();
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError(code, desc);
            }
        });
    }

    @Override
    public void logout(ActionCallBack callback) {
        post(() -> {
            // Any call is ended and signaling is detached before the IM logout. userId is cleared
            // even if the logout later fails.
            hangupNow();
            V2TIMManager.getSignalingManager().removeSignalingListener(signalingListener);
            userId = null;
            V2TIMManager.getInstance().logout(new V2TIMCallback() {
                @Override
                public void onSuccess() {
                    callback.onSuccess();
                }

                @Override
                public void onError(int code, String desc) {
                    callback.onError(code, desc);
                }
            });
        });
    }

    @Override
    public void call(String userId, int type) {
        post(() -> startCall(Collections.singletonList(userId), type, null, false));
    }

    @Override
    public void groupCall(List<String> userIdList, int type, String groupId) {
        post(() -> startCall(userIdList, type, groupId, true));
    }

    private void startCall(List<String> userIdList, int type, String groupId, boolean isGroupCall) {
        // The checks run in order and the message names the first one that fails. For example, a
        // logged-in user with no call and an empty list gets "no callee, or an unknown call type".
        if (userId == null || roomId != 0 || userIdList.isEmpty() || (type != TYPE_AUDIO_CALL && type != TYPE_VIDEO_CALL)) {
            String msg = userId == null ? "not logged in" : roomId != 0 ? "already in a call" : "no callee, or an unknown call type";
            fire(d -> d.onError(-1, msg));
            return;
        }
        // nextInt(Integer.MAX_VALUE - 1) yields 0 to MAX_VALUE-2, and adding 1 gives 1 to
        // MAX_VALUE-1. The result is never 0, which would mean no call.
        this.roomId = 1 + new Random().nextInt(Integer.MAX_VALUE - 1);
        this.callType = type;
        this.groupId = groupId;
        this.isGroupCall = isGroupCall;
        String data = calling("type", type, "roomId", roomId, "users", userIdList);
        if (groupId != null) {
            // A group invitation covers all callees under one invite ID. The list is copied, so
            // later removals leave the caller's list untouched.
            sentInvites.put(V2TIMManager.getSignalingManager().inviteInGroup(groupId, userIdList, data, false, TIMEOUT, inviteFailed(userIdList)), new ArrayList<>(userIdList));
        } else {
            // Each callee gets its own invitation and pending list, so each one can accept, reject
            // or time out independently.
            for (String invitee : userIdList) {
                List<String> invitees = new ArrayList<>(Collections.singletonList(invitee));
                sentInvites.put(V2TIMManager.getSignalingManager().invite(invitee, data, false, null, TIMEOUT, inviteFailed(invitees)), invitees);
            }
        }
        // The caller enters the room at once without waiting for any answers.
        enterRoom();
        // Reports the initial pending list, which happens only for group calls.
        inviteeListUpdated();
    }

    /** 邀请发不出去时，不再等待这些被邀请者 */
    private V2TIMCallback inviteFailed(List<String> invitees) {
        return new V2TIMCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String desc) {
                fire(d -> d.onError(code, desc));
                // Removes these invitees from every pending list and drops any list that becomes
                // empty. Lists that do not contain them stay as they are.
                sentInvites.values().removeIf(pending -> pending.removeAll(invitees) && pending.isEmpty());
                inviteeListUpdated();
                endIfEmpty();
            }
        };
    }

    private void enterRoom() {
        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
        params.sdkAppId = sdkAppId;
        params.userId = userId;
        params.userSig = userSig;
        params.roomId = roomId;
        // Set before TRTC confirms entry, so peers are tracked right away and endCall still leaves
        // the room if entry later fails.
        inRoom = true;
        TRTCCloudDef.TRTCAudioVolumeEvaluateParams volumeParams = new TRTCCloudDef.TRTCAudioVolumeEvaluateParams();
        // Volume is reported every 300 ms, which feeds onUserVoiceVolume.
        volumeParams.interval = 300;
        trtcCloud.enableAudioVolumeEvaluation(true, volumeParams);
        // The scene follows the call type. The microphone starts at once at speech quality, and
        // the camera is left to openCamera.
        trtcCloud.enterRoom(params, callType == TYPE_VIDEO_CALL ? TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL : TRTCCloudDef.TRTC_APP_SCENE_AUDIOCALL);
        trtcCloud.startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_SPEECH);
    }

    /** 被邀请者已应答（接受、拒绝、超时或进房），不再等待 */
    private boolean answered(String inviteID, String invitee) {
        // Returns true only the first time an invitee is answered. For example, with pending [a,
        // b], answering a leaves [b] and returns true. Answering a again returns false. Answering
        // b removes the whole entry.
        List<String> pending = sentInvites.get(inviteID);
        if (pending == null || !pending.remove(invitee)) {
            return false;
        }
        if (pending.isEmpty()) {
            sentInvites.remove(inviteID);
        }
        return true;
    }

    private void inviteeListUpdated() {
        // Only group calls report this. The list flattens all pending callees across invitations.
        if (isGroupCall) {
            List<String> invitees = new ArrayList<>();
            for (List<String> pending : sentInvites.values()) {
                invitees.addAll(pending);
            }
            fire(d -> d.onGroupCallInviteeListUpdate(invitees));
        }
    }

    /** 没有人在房间、也没有人待应答时，通话结束 */
    private void endIfEmpty() {
        // Requires inRoom, so nothing is ended before this side has entered a room.
        if (inRoom && remoteUsers.isEmpty() && sentInvites.isEmpty()) {
            endCall();
        }
    }

    private void endCall() {
        // Every still-pending invitation is cancelled, so its callees get onInvitationCancelled.
        for (String inviteID : sentInvites.keySet()) {
            V2TIMManager.getSignalingManager().cancel(inviteID, "", reportError());
        }
        // Captured before reset clears inRoom, so onCallEnd fires only if a room was entered.
        // Rejecting an unaccepted invitation ends without any event.
        boolean wasInRoom = inRoom;
        if (inRoom) {
            trtcCloud.enableAudioVolumeEvaluation(false, new TRTCCloudDef.TRTCAudioVolumeEvaluateParams());
            trtcCloud.stopLocalPreview();
            trtcCloud.stopLocalAudio();
            trtcCloud.exitRoom();
        }
        reset();
        if (wasInRoom) {
            fire(TRTCCallingDelegate::onCallEnd);
        }
    }

    private void reset() {
        // callType and isFrontCamera survive a reset and are overwritten by the next call.
        roomId = 0;
        groupId = null;
        isGroupCall = false;
        inRoom = false;
        incomingInviteId = null;
        sentInvites.clear();
        remoteUsers.clear();
    }

    @Override
    public void accept() {
        post(() -> {
            // Reported as an error when there is no pending invitation, for example after it was
            // cancelled or timed out.
            if (incomingInviteId == null) {
                fire(d -> d.onError(-1, "no invitation to accept"));
                return;
            }
            V2TIMManager.getSignalingManager().accept(incomingInviteId, "", new V2TIMCallback() {
                @Override
                public void onSuccess() {
                    // Cleared only on success, so the roomId adopted from the invitation is used
                    // by enterRoom.
                    incomingInviteId = null;
                    enterRoom();
                }

                @Override
                public void onError(int code, String desc) {
                    // On failure the invitation state is dropped entirely, and the delegate gets
                    // the IM error.
                    reset();
                    fire(d -> d.onError(code, desc));
                }
            });
        });
    }

    @Override
    public void reject() {
        post(this::rejectNow);
    }

    private void rejectNow() {
        // Does nothing without an unanswered invitation. reset also clears the room number adopted
        // from it.
        if (incomingInviteId != null) {
            V2TIMManager.getSignalingManager().reject(incomingInviteId, "", reportError());
            reset();
        }
    }

    @Override
    public void hangup() {
        post(this::hangupNow);
    }

    private void hangupNow() {
        // Declines any unanswered invitation first, then endCall cancels outgoing invitations and
        // leaves the room.
        rejectNow();
        endCall();
    }

    @Override
    public void switchToAudioCall() {
        post(() -> {
            // Allowed only inside a room during a video call. Otherwise the delegate gets
            // onSwitchToAudio with false.
            if (!inRoom || callType != TYPE_VIDEO_CALL) {
                fire(d -> d.onSwitchToAudio(false, "not in a video call"));
                return;
            }
            String data = calling("switchToAudio", true, "roomId", roomId);
            // Each peer gets its own invitation. These are not stored in sentInvites, so their
            // answers change nothing here, and only failures are reported.
            for (String remoteUserId : remoteUsers) {
                V2TIMManager.getSignalingManager().invite(remoteUserId, data, true, null, TIMEOUT, reportError());
            }
            // Switches locally at once, without waiting for the peers to accept.
            useAudio();
        });
    }

    private void useAudio() {
        callType = TYPE_AUDIO_CALL;
        // Stops the local camera preview. Remote views are left to the caller.
        trtcCloud.stopLocalPreview();
        fire(d -> d.onSwitchToAudio(true, ""));
    }

    @Override
    public void startRemoteView(String userId, TXCloudVideoView view) {
        trtcCloud.startRemoteView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, view);
    }

    @Override
    public void stopRemoteView(String userId) {
        trtcCloud.stopRemoteView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
    }

    @Override
    public void openCamera(boolean isFrontCamera, TXCloudVideoView view) {
        // Remembered so switchCamera can skip a request that asks for the camera already in use.
        this.isFrontCamera = isFrontCamera;
        trtcCloud.startLocalPreview(isFrontCamera, view);
    }

    @Override
    public void closeCamera() {
        trtcCloud.stopLocalPreview();
    }

    @Override
    public void switchCamera(boolean isFrontCamera) {
        // Switches only when the requested side differs from the current one.
        if (this.isFrontCamera != isFrontCamera) {
            this.isFrontCamera = isFrontCamera;
            trtcCloud.getDeviceManager().switchCamera(isFrontCamera);
        }
    }

    @Override
    public void setMicMute(boolean isMute) {
        trtcCloud.muteLocalAudio(isMute);
    }

    @Override
    public void setHandsFree(boolean isHandsFree) {
        // true routes audio to the speakerphone and false routes it to the earpiece.
        trtcCloud.getDeviceManager().setAudioRoute(isHandsFree ? TXDeviceManager.TXAudioRoute.TXAudioRouteSpeakerphone : TXDeviceManager.TXAudioRoute.TXAudioRouteEarpiece);
    }

    @Override
    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
        trtcCloud.setVideoEncoderParam(param);
    }

    @Override
    public TXBeautyManager getBeautyManager() {
        return trtcCloud.getBeautyManager();
    }

    @Override
    public TXAudioEffectManager getAudioEffectManager() {
        return trtcCloud.getAudioEffectManager();
    }
}
