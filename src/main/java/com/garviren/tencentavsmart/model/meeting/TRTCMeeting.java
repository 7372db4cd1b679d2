/*
 * createMeeting and enterMeeting finish the IM group step first and enter TRTC only once it
 * succeeds, so a group failure never leaves a half-entered meeting. The TRTC listener keeps
 * mRemoteUsers and the flags on mSelf current and then forwards each event to the delegate. Local
 * control methods call TRTC and mirror the change into mSelf or the remote entry, so the lists
 * returned by getUserInfoList reflect it. exitTrtc resets mRoomId to 0 and clears per-meeting
 * state, and mRoomId == 0 is what the other methods read as not being in a meeting.
 */
package com.garviren.tencentavsmart.model.meeting;

import android.content.Context;
import android.os.Bundle;

import com.garviren.tencentavsmart.model.RoomModel;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMGroupListener;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频会议：一个 TRTC 视频通话房间加一个 IM 会议群（群 ID 为房间号）。会议里每个人的音视频状态从 TRTC 的回调得来，
 * 昵称和头像从 IM 资料得来；房间消息是群消息，自定义消息为 {"cmd":..,"message":..}。
 * 每个人的流旁路到 CDN，流 ID 为 sdkAppId_roomId_userId_main。
 */
public class TRTCMeeting extends RoomModel<TRTCMeetingDelegate, TRTCMeetingDef.UserInfo> {
    /** 旁路直播的播放域名 */
    private static final String PLAY_DOMAIN = "liveplay.myqcloud.com";
    /**
     * Single instance, created and torn down only through the synchronized static methods below.
     */
    private static TRTCMeeting sInstance;

    /**
     * Local participant's record; replaced on each login, so flags set under an earlier user id do
     * not carry over.
     */
    private TRTCMeetingDef.UserInfo mSelf = new TRTCMeetingDef.UserInfo();
    /**
     * Remote participants keyed by user id; LinkedHashMap keeps arrival order, which is the order
     * userList returns them in after mSelf.
     */
    private final Map<String, TRTCMeetingDef.UserInfo> mRemoteUsers = new LinkedHashMap<>();
    /**
     * Render params per remote user, kept so that setting fill mode does not reset rotation and
     * vice versa; exitTrtc does not clear this map.
     */
    private final Map<String, TRTCCloudDef.TRTCRenderParams> mRemoteRenderParams = new HashMap<>();
    /**
     * Reused for every mirror change, so other local render fields keep whatever they held before.
     */
    private final TRTCCloudDef.TRTCRenderParams mLocalRenderParams = new TRTCCloudDef.TRTCRenderParams();

    /**
     * Keeps the application context, so the singleton does not hold on to an Activity.
     */
    public static synchronized TRTCMeeting sharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TRTCMeeting(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Exits any active meeting, unregisters the listeners and drops the delegate, then clears the
     * field so the next sharedInstance call builds a fresh object.
     */
    public static synchronized void destroySharedInstance() {
        if (sInstance != null) {
            sInstance.destroy();
            sInstance = null;
        }
    }

    /**
     * Listeners are registered once here and stay attached until destroy.
     */
    private TRTCMeeting(Context context) {
        super(context, TRTCCloud.sharedInstance(context));
        mTRTCCloud.addListener(mTRTCListener);
        V2TIMManager.getInstance().addGroupListener(mGroupListener);
        V2TIMManager.getInstance().addSimpleMsgListener(mMsgListener);
    }

    /**
     * TRTC is exited only when mRoomId shows a meeting is active; listener removal and delegate
     * reset happen in every case.
     */
    private void destroy() {
        if (mRoomId != 0) {
            exitTrtc();
        }
        mTRTCCloud.removeListener(mTRTCListener);
        V2TIMManager.getInstance().removeGroupListener(mGroupListener);
        V2TIMManager.getInstance().removeSimpleMsgListener(mMsgListener);
        setDelegate(null);
    }

    /**
     * Record carrying only the id; name and avatar are filled in later from IM profiles by
     * users().
     */
    private static TRTCMeetingDef.UserInfo userInfo(String userId) {
        TRTCMeetingDef.UserInfo info = new TRTCMeetingDef.UserInfo();
        info.userId = userId;
        return info;
    }

    /**
     * Builds a participant from an IM group member with nickname and face URL; the audio and video
     * flags stay false.
     */
    @Override
    protected TRTCMeetingDef.UserInfo userInfo(V2TIMGroupMemberInfo member) {
        TRTCMeetingDef.UserInfo info = userInfo(member.getUserID());
        info.userName = member.getNickName();
        info.userAvatar = member.getFaceUrl();
        return info;
    }

    /**
     * Each callback updates stored state before notifying the delegate, so a delegate that reads
     * the user lists from inside the callback already sees the change.
     */
    private final TRTCCloudListener mTRTCListener = new TRTCCloudListener() {
        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            fire(d -> d.onError(errCode, errMsg));
        }

        @Override
        public void onEnterRoom(long result) {
            entered(result);
        }

        @Override
        public void onRemoteUserEnterRoom(String userId) {
            // put replaces any existing entry for this id, so a user who re-enters starts with all
            // flags false.
            mRemoteUsers.put(userId, userInfo(userId));
            fire(d -> d.onUserEnterRoom(userId));
        }

        @Override
        public void onRemoteUserLeaveRoom(String userId, int reason) {
            mRemoteUsers.remove(userId);
            fire(d -> d.onUserLeaveRoom(userId));
        }

        @Override
        public void onUserVideoAvailable(String userId, boolean available) {
            // Events for ids not in mRemoteUsers are still forwarded to the delegate but change no
            // stored state.
            if (mRemoteUsers.containsKey(userId)) {
                mRemoteUsers.get(userId).isVideoAvailable = available;
            }
            fire(d -> d.onUserVideoAvailable(userId, available));
        }

        @Override
        public void onUserAudioAvailable(String userId, boolean available) {
            if (mRemoteUsers.containsKey(userId)) {
                mRemoteUsers.get(userId).isAudioAvailable = available;
            }
            fire(d -> d.onUserAudioAvailable(userId, available));
        }

        @Override
        public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
            for (TRTCCloudDef.TRTCVolumeInfo info : userVolumes) {
                // 自己的 userId 为空
                String userId = info.userId == null || info.userId.isEmpty() ? mUserId : info.userId;
                // One delegate update is fired per volume entry rather than one batch; totalVolume
                // is not forwarded.
                fire(d -> d.onUserVolumeUpdate(userId, info.volume));
            }
        }

        @Override
        public void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality) {
            fire(d -> d.onNetworkQuality(localQuality, remoteQuality));
        }

        @Override
        public void onScreenCaptureStarted() {
            fire(TRTCMeetingDelegate::onScreenCaptureStarted);
        }

        @Override
        public void onScreenCapturePaused() {
            fire(TRTCMeetingDelegate::onScreenCapturePaused);
        }

        @Override
        public void onScreenCaptureResumed() {
            fire(TRTCMeetingDelegate::onScreenCaptureResumed);
        }

        @Override
        public void onScreenCaptureStopped(int reason) {
            fire(d -> d.onScreenCaptureStopped(reason));
        }
    };

    private final V2TIMGroupListener mGroupListener = new RoomGroupListener();
    private final V2TIMSimpleMsgListener mMsgListener = new RoomMsgListener();

    /**
     * Starts a fresh local record under the newly logged-in id.
     */
    @Override
    protected void onLogin() {
        mSelf = userInfo(mUserId);
    }

    /** 主持人创建会议并进入 */
    public void createMeeting(int roomId, TRTCMeetingCallback.ActionCallback callback) {
        // Group ID and group name are both the room number as a string; TRTC is entered only from
        // onSuccess, and a group failure goes straight to the callback.
        V2TIMManager.getInstance().createGroup("Meeting", String.valueOf(roomId), String.valueOf(roomId), new V2TIMValueCallback<String>() {
            @Override
            public void onSuccess(String groupID) {
                // The creator passes its own id as the meeting owner.
                enterTrtc(roomId, mUserId, callback);
            }

            @Override
            public void onError(int code, String desc) {
                callback.onCallback(code, desc);
            }
        });
    }

    public void destroyMeeting(int roomId, TRTCMeetingCallback.ActionCallback callback) {
        // Dismisses the group; on success, if roomId is the meeting currently joined, the action
        // from exit(callback) runs, otherwise success is reported at once. Example: mRoomId 1234
        // and roomId 1234 exits the meeting, while roomId 99 only reports success.
        V2TIMManager.getInstance().dismissGroup(String.valueOf(roomId), then(callback, roomId == mRoomId ? exit(callback) : () -> callback.onCallback(0, "success")));
    }

    /** 主持人回到自己的会议，其他人先进群 */
    public void enterMeeting(int roomId, TRTCMeetingCallback.ActionCallback callback) {
        // Only one id is requested, so results.get(0) is the entry for roomId.
        V2TIMManager.getGroupManager().getGroupsInfo(Collections.singletonList(String.valueOf(roomId)), new V2TIMValueCallback<List<V2TIMGroupInfoResult>>() {
            @Override
            public void onSuccess(List<V2TIMGroupInfoResult> results) {
                V2TIMGroupInfoResult result = results.get(0);
                // A nonzero per-group result code is reported as the failure, and no join or TRTC
                // entry happens.
                if (result.getResultCode() != 0) {
                    callback.onCallback(result.getResultCode(), result.getResultMessage());
                } else if (result.getGroupInfo().getOwner().equals(mUserId)) {
                    // The owner is already a member of its group, so only the TRTC step is needed.
                    enterTrtc(roomId, mUserId, callback);
                } else {
                    // Other users join the group first and enter TRTC only after the join
                    // succeeds, passing the group owner's id as the meeting owner.
                    V2TIMManager.getInstance().joinGroup(String.valueOf(roomId), "", then(callback, () -> enterTrtc(roomId, result.getGroupInfo().getOwner(), callback)));
                }
            }

            @Override
            public void onError(int code, String desc) {
                callback.onCallback(code, desc);
            }
        });
    }

    public void leaveMeeting(TRTCMeetingCallback.ActionCallback callback) {
        leave(callback);
    }

    /**
     * Built from the current mSdkAppId, mRoomId and mUserId, so it describes the active meeting
     * only while mRoomId is set. Example: app 1400, room 1234, user u1 gives 1400_1234_u1_main.
     */
    private String streamId() {
        return mSdkAppId + "_" + mRoomId + "_" + mUserId + "_main";
    }

    private void enterTrtc(int roomId, String ownerId, TRTCMeetingCallback.ActionCallback callback) {
        // enter builds the common params from room, owner and callback; the stream id is added
        // before entering so TRTC relays this user's stream under that name.
        TRTCCloudDef.TRTCParams params = enter(roomId, ownerId, callback);
        params.streamId = streamId();
        mTRTCCloud.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
    }

    /**
     * Stops local capture before leaving, then resets mRoomId, the local availability flags and
     * the remote list so none of it leaks into the next meeting; mute flags on mSelf and the
     * stored render params are kept.
     */
    @Override
    protected void exitTrtc() {
        mTRTCCloud.stopLocalAudio();
        mTRTCCloud.stopLocalPreview();
        mTRTCCloud.exitRoom();
        mRoomId = 0;
        mSelf.isAudioAvailable = false;
        mSelf.isVideoAvailable = false;
        mRemoteUsers.clear();
    }

    /** 会议里的人（自己在先），昵称和头像取自 IM 资料 */
    private void users(List<TRTCMeetingDef.UserInfo> users, TRTCMeetingCallback.UserListCallback callback) {
        // Names are written into the given records in place and users without a profile keep their
        // old values; the callback reports code 0 with the same list.
        List<String> userIds = new ArrayList<>();
        for (TRTCMeetingDef.UserInfo user : users) {
            userIds.add(user.userId);
        }
        profiles(userIds, profiles -> {
            for (TRTCMeetingDef.UserInfo user : users) {
                if (profiles.containsKey(user.userId)) {
                    user.userName = profiles.get(user.userId).getNickName();
                    user.userAvatar = profiles.get(user.userId).getFaceUrl();
                }
            }
            callback.onCallback(0, "success", users);
        });
    }

    /**
     * Empty when not in a meeting, otherwise mSelf followed by remote users in arrival order; the
     * records are the stored objects, so users() updates names on them directly.
     */
    private List<TRTCMeetingDef.UserInfo> userList() {
        List<TRTCMeetingDef.UserInfo> users = new ArrayList<>();
        if (mRoomId != 0) {
            users.add(mSelf);
            users.addAll(mRemoteUsers.values());
        }
        return users;
    }

    public void getUserInfoList(TRTCMeetingCallback.UserListCallback callback) {
        users(userList(), callback);
    }

    public void getUserInfo(String userId, TRTCMeetingCallback.UserListCallback callback) {
        List<TRTCMeetingDef.UserInfo> users = userList();
        // Narrows the full list to the matching id; an unknown id, or any id while not in a
        // meeting, yields code -1 with the empty list.
        users.removeIf(user -> !user.userId.equals(userId));
        if (users.isEmpty()) {
            callback.onCallback(-1, "no user " + userId + " in the meeting", users);
        } else {
            users(users, callback);
        }
    }

    public void startRemoteView(String userId, TXCloudVideoView view, TRTCMeetingCallback.ActionCallback callback) {
        // Uses the big stream and reports success immediately, without waiting for any TRTC
        // result.
        mTRTCCloud.startRemoteView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, view);
        callback.onCallback(0, "success");
    }

    public void stopRemoteView(String userId, TRTCMeetingCallback.ActionCallback callback) {
        mTRTCCloud.stopRemoteView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
        callback.onCallback(0, "success");
    }

    private TRTCCloudDef.TRTCRenderParams remoteRenderParams(String userId) {
        // Creates the entry on first use, so each user's fill mode and rotation accumulate on one
        // object.
        if (!mRemoteRenderParams.containsKey(userId)) {
            mRemoteRenderParams.put(userId, new TRTCCloudDef.TRTCRenderParams());
        }
        return mRemoteRenderParams.get(userId);
    }

    public void setRemoteViewFillMode(String userId, int fillMode) {
        // The same params object is changed and resent, so after setting fill mode then rotation
        // for one user TRTC receives both values.
        remoteRenderParams(userId).fillMode = fillMode;
        mTRTCCloud.setRemoteRenderParams(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, remoteRenderParams(userId));
    }

    public void setRemoteViewRotation(String userId, int rotation) {
        remoteRenderParams(userId).rotation = rotation;
        mTRTCCloud.setRemoteRenderParams(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, remoteRenderParams(userId));
    }

    /**
     * Also records the mute on the remote entry when that user is known.
     */
    @Override
    public void muteRemoteAudio(String userId, boolean mute) {
        super.muteRemoteAudio(userId, mute);
        if (mRemoteUsers.containsKey(userId)) {
            mRemoteUsers.get(userId).isMuteAudio = mute;
        }
    }

    public void muteRemoteVideoStream(String userId, boolean mute) {
        mTRTCCloud.muteRemoteVideoStream(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, mute);
        if (mRemoteUsers.containsKey(userId)) {
            mRemoteUsers.get(userId).isMuteVideo = mute;
        }
    }

    public void startCameraPreview(boolean isFront, TXCloudVideoView view) {
        // mSelf's flag mirrors the local call here because the TRTC listener only ever updates
        // remote entries.
        mTRTCCloud.startLocalPreview(isFront, view);
        mSelf.isVideoAvailable = true;
    }

    public void stopCameraPreview() {
        mTRTCCloud.stopLocalPreview();
        mSelf.isVideoAvailable = false;
    }

    public void switchCamera(boolean isFront) {
        mTRTCCloud.getDeviceManager().switchCamera(isFront);
    }

    public void setLocalViewMirror(int mirrorType) {
        // Only the mirror field changes; the rest of mLocalRenderParams keeps earlier settings.
        mLocalRenderParams.mirrorType = mirrorType;
        mTRTCCloud.setLocalRenderParams(mLocalRenderParams);
    }

    @Override
    public void startMicrophone() {
        super.startMicrophone();
        mSelf.isAudioAvailable = true;
    }

    @Override
    public void stopMicrophone() {
        super.stopMicrophone();
        mSelf.isAudioAvailable = false;
    }

    @Override
    public void muteLocalAudio(boolean mute) {
        super.muteLocalAudio(mute);
        mSelf.isMuteAudio = mute;
    }

    public void startFileDumping(TRTCCloudDef.TRTCAudioRecordingParams params) {
        mTRTCCloud.startAudioRecording(params);
    }

    public void stopFileDumping() {
        mTRTCCloud.stopAudioRecording();
    }

    public void enableAudioEvaluation(boolean enable) {
        // Volume reports come every 300 ms while enabled and reach the delegate through
        // onUserVolumeUpdate.
        TRTCCloudDef.TRTCAudioVolumeEvaluateParams params = new TRTCCloudDef.TRTCAudioVolumeEvaluateParams();
        params.interval = 300;
        mTRTCCloud.enableAudioVolumeEvaluation(enable, params);
    }

    /** 自己的画面在 CDN 上的播放地址；不在会议中时为 null */
    public String getLiveBroadcastingURL() {
        // Uses plain http and the same stream id that enterTrtc gave TRTC, with an .flv suffix.
        return mRoomId == 0 ? null : "http://" + PLAY_DOMAIN + "/live/" + streamId() + ".flv";
    }
}
