/*
 * Runs a video live room on an IM group plus a TRTC room: creating or entering a room sets up the
 * group side first, then enters TRTC as anchor if owner, otherwise as audience. Publishing,
 * link-mic and PK change local state (mStreamId, mLinkMicUsers, mPKUserId), and the owner writes
 * the resulting status into the group introduction through updateRoomStatus, which getRoomInfos
 * reads back. Link-mic and PK requests go out as signaling invitations; pending ones are kept by
 * invite ID in mSentRequests and mReceivedRequests so accept, reject and timeout callbacks can
 * find the caller's callback or the inviter. The publish, link-mic and PK operations post to the
 * main handler, and the four listeners added in the constructor are removed in destroy.
 */
package com.garviren.tencentavsmart.model.liveRoom;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.garviren.tencentavsmart.model.RoomModel;
import com.garviren.tencentavsmart.model.liveRoom.impl.av.trtc.TXTRTCLiveRoom;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMGroupChangeInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMGroupListener;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfoResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMSignalingListener;
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMUserInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 视频直播间：一个 IM 直播群（AVChatRoom，群 ID 为房间号）加一个 TRTC 直播房间。
 * 房主的推流 ID 和房间状态写在群简介 {"streamId":..,"roomStatus":..} 里，变化时房间里的人收到 onRoomInfoChange。
 * 连麦、PK 的请求和应答走 IM 信令，邀请数据 {"liveRoom":{"cmd":"requestJoinAnchor"|"requestRoomPK","roomId":n,"reason":..,"timeout":s}}；
 * 踢下麦、退出 PK 是单聊自定义消息 {"liveRoom":{"cmd":"kickoutJoinAnchor"|"quitRoomPK","roomId":n}}；
 * 房间自定义消息是群自定义消息 {"cmd":..,"message":..}。主播是房主、推流的自己和 TRTC 房间里的远端用户，其余群成员是观众。
 * 连麦、PK 的状态在主线程上改变。
 */
public class TRTCLiveRoom extends RoomModel<TRTCLiveRoomDelegate, TRTCLiveRoomDef.TRTCLiveUserInfo> {
    /**
     * cmd values inside the liveRoom payload: the first two travel as signaling invitations, the
     * last two as one-way C2C custom messages.
     */
    private static final String CMD_JOIN_ANCHOR = "requestJoinAnchor";
    private static final String CMD_ROOM_PK = "requestRoomPK";
    private static final String CMD_KICKOUT = "kickoutJoinAnchor";
    private static final String CMD_QUIT_PK = "quitRoomPK";
    private static TRTCLiveRoom sInstance;

    /** 发出或收到的连麦、PK 请求 */
    private static class Request {
        /**
         * One of the CMD_ values, matched against incoming answers and in respond.
         */
        final String cmd;
        /**
         * The peer: the invitee for a sent request, the inviter for a received one.
         */
        final String userId;
        /**
         * For a sent PK request, the target's room to connect to on acceptance; for a received
         * request, the roomId read from the inviter's payload, which is the inviter's own room.
         */
        final int roomId;
        /**
         * Null for received requests; sent requests always carry the caller's callback, which gets
         * 0, -1, -2 or an IM error code.
         */
        final TRTCLiveRoomCallback.ActionCallback callback;

        Request(String cmd, String userId, int roomId, TRTCLiveRoomCallback.ActionCallback callback) {
            this.cmd = cmd;
            this.userId = userId;
            this.roomId = roomId;
            this.callback = callback;
        }
    }

    /**
     * Main-looper handler; the posting operations run their state changes one after another on the
     * main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /** 自己的推流 */
    private String mStreamId;
    /**
     * Non-null only while in a PK: the remote anchor, matched against the sender of quit notices
     * and against users leaving TRTC.
     */
    private String mPKUserId;
    /**
     * Kept because switchCamera toggles from it rather than asking the SDK.
     */
    private boolean mIsFrontCamera = true;
    /**
     * Insertion-ordered, so after enterTrtc the owner is listed first; also decides who is left
     * out of getAudienceList.
     */
    private final Set<String> mAnchors = new LinkedHashSet<>();
    /**
     * Users whose join-anchor request this owner accepted; any entry makes roomState report
     * LINK_MIC unless a PK is on.
     */
    private final Set<String> mLinkMicUsers = new HashSet<>();
    /**
     * Own invitations keyed by the invite ID the signaling manager returns.
     */
    private final Map<String, Request> mSentRequests = new HashMap<>();
    /**
     * Invitations from others keyed by invite ID, held until respond answers them or they time
     * out.
     */
    private final Map<String, Request> mReceivedRequests = new HashMap<>();
    /**
     * One-shot callback for the next onStartPublishing or onStopPublishing; a newer publish or
     * stop call replaces one still pending.
     */
    private TRTCLiveRoomCallback.ActionCallback mPublishCallback;

    public static synchronized TRTCLiveRoom sharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TRTCLiveRoom(context.getApplicationContext());
        }
        return sInstance;
    }

    public static synchronized void destroySharedInstance() {
        if (sInstance != null) {
            sInstance.destroy();
            sInstance = null;
        }
    }

    private TRTCLiveRoom(Context context) {
        super(context, TXTRTCLiveRoom.getInstance().init(context));
        // Each listener registered here is removed again in destroy.
        mTRTCCloud.addListener(mTRTCListener);
        V2TIMManager.getInstance().addGroupListener(mGroupListener);
        V2TIMManager.getInstance().addSimpleMsgListener(mMsgListener);
        V2TIMManager.getSignalingManager().addSignalingListener(mSignalingListener);
    }

    private void destroy() {
        // Leaves TRTC only when a room is entered; a room ID of 0 means none.
        if (mRoomId != 0) {
            exitTrtc();
        }
        mTRTCCloud.removeListener(mTRTCListener);
        V2TIMManager.getInstance().removeGroupListener(mGroupListener);
        V2TIMManager.getInstance().removeSimpleMsgListener(mMsgListener);
        V2TIMManager.getSignalingManager().removeSignalingListener(mSignalingListener);
        setDelegate(null);
    }

    private void debug(String log) {
        fire(d -> d.onDebugLog(log));
    }

    /**
     * Turns non-zero codes into onError and ignores success; used for IM calls whose caller has no
     * callback (group info writes, accept, reject).
     */
    private final Callback reportError = (code, msg) -> {
        if (code != 0) {
            fire(d -> d.onError(code, msg));
        }
    };

    /** 连麦、PK 的请求或通知 {"liveRoom":{"cmd":cmd,"roomId":roomId,...}} */
    private static String request(String cmd, int roomId, Object... keyValues) {
        JSONObject request = new JSONObject();
        request.put("cmd", cmd);
        request.put("roomId", roomId);
        for (int i = 0; i < keyValues.length; i += 2) {
            request.put((String) keyValues[i], keyValues[i + 1]);
        }
        JSONObject data = new JSONObject();
        data.put("liveRoom", request);
        return data.toJSONString();
    }

    /**
     * Null when the text does not parse or has no liveRoom object, and every caller then drops the
     * message.
     */
    private static JSONObject request(String data) {
        JSONObject json = json(data);
        return json == null ? null : json.getJSONObject("liveRoom");
    }

    private static TRTCLiveRoomDef.TRTCLiveUserInfo userInfo(String userId, String userName, String userAvatar) {
        TRTCLiveRoomDef.TRTCLiveUserInfo info = new TRTCLiveRoomDef.TRTCLiveUserInfo();
        info.userId = userId;
        info.userName = userName;
        info.userAvatar = userAvatar;
        return info;
    }

    @Override
    protected TRTCLiveRoomDef.TRTCLiveUserInfo userInfo(V2TIMGroupMemberInfo member) {
        return userInfo(member.getUserID(), member.getNickName(), member.getFaceUrl());
    }

    /** 用户的昵称和头像，按 userIds 的顺序；资料查不到时只有 userId */
    private void users(List<String> userIds, TRTCLiveRoomCallback.UserListCallback callback) {
        profiles(userIds, profiles -> {
            List<TRTCLiveRoomDef.TRTCLiveUserInfo> list = new ArrayList<>();
            // Walks userIds rather than the profile map, so the result has one entry per input in
            // the same order; getRoomInfos relies on that to pair names with rooms by index.
            for (String userId : userIds) {
                V2TIMUserFullInfo profile = profiles.get(userId);
                list.add(profile == null ? userInfo(userId, null, null) : userInfo(userId, profile.getNickName(), profile.getFaceUrl()));
            }
            // Always reports success: a user without a profile still gets an entry holding only
            // the userId.
            callback.onCallback(0, "success", list);
        });
    }

    private final TRTCCloudListener mTRTCListener = new TRTCCloudListener() {
        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            fire(d -> d.onError(errCode, errMsg));
        }

        @Override
        public void onWarning(int warningCode, String warningMsg, Bundle extraInfo) {
            fire(d -> d.onWarning(warningCode, warningMsg));
        }

        @Override
        public void onEnterRoom(long result) {
            debug("onEnterRoom: " + result);
            entered(result);
        }

        @Override
        public void onExitRoom(int reason) {
            debug("onExitRoom: " + reason);
        }

        @Override
        public void onRemoteUserEnterRoom(String userId) {
            // In the live scene only users who publish show up as remote users, which is why they
            // count as anchors.
            mAnchors.add(userId);
            fire(d -> d.onAnchorEnter(userId));
        }

        @Override
        public void onRemoteUserLeaveRoom(String userId, int reason) {
            mAnchors.remove(userId);
            // The PK ends before onAnchorExit is fired, so delegates already see the room out of
            // PK.
            if (userId.equals(mPKUserId)) {
                endRoomPK();
            }
            // The status is rewritten only when the leaver really was a link-mic user.
            if (mLinkMicUsers.remove(userId)) {
                updateRoomStatus();
            }
            fire(d -> d.onAnchorExit(userId));
        }

        @Override
        public void onConnectOtherRoom(String userId, int errCode, String errMsg) {
            debug("onConnectOtherRoom: " + userId + " " + errCode + " " + errMsg);
        }

        @Override
        public void onStartPublishing(int err, String errMsg) {
            // Start and stop both finish the same pending callback, since only one publish change
            // is awaited at a time.
            published(err, errMsg);
        }

        @Override
        public void onStopPublishing(int err, String errMsg) {
            published(err, errMsg);
        }
    };

    private void published(int code, String msg) {
        // The field is cleared before the call, so a callback that starts a new publish keeps its
        // own pending callback.
        TRTCLiveRoomCallback.ActionCallback callback = mPublishCallback;
        mPublishCallback = null;
        if (callback != null) {
            callback.onCallback(code, code == 0 ? "success" : msg);
        }
    }

    private final V2TIMGroupListener mGroupListener = new RoomGroupListener() {
        @Override
        public void onGroupInfoChanged(String groupID, List<V2TIMGroupChangeInfo> changeInfos) {
            // Reloads this room's info rather than reading changeInfos; an empty result from a
            // failed lookup fires nothing.
            if (isRoom(groupID)) {
                getRoomInfos(Collections.singletonList(mRoomId), (code, msg, list) -> {
                    if (!list.isEmpty()) {
                        fire(d -> d.onRoomInfoChange(list.get(0)));
                    }
                });
            }
        }
    };

    private final V2TIMSimpleMsgListener mMsgListener = new RoomMsgListener() {
        @Override
        public void onRecvC2CCustomMessage(String msgID, V2TIMUserInfo sender, byte[] customData) {
            // Payloads are decoded as UTF-8; messages without a liveRoom object or arriving
            // outside a room are ignored.
            JSONObject notice = request(new String(customData, StandardCharsets.UTF_8));
            if (notice == null || mRoomId == 0) {
                return;
            }
            // A kick-out only counts for the room it names, so a late notice from an earlier room
            // does nothing; the pending publish callback is dropped so the stop it triggers
            // answers nobody.
            if (CMD_KICKOUT.equals(notice.getString("cmd")) && notice.getIntValue("roomId") == mRoomId) {
                mPublishCallback = null;
                stopPublishing();
                fire(TRTCLiveRoomDelegate::onKickoutJoinAnchor);
            } else if (CMD_QUIT_PK.equals(notice.getString("cmd")) && mPKUserId != null && sender != null
                    && mPKUserId.equals(sender.getUserID())) {
                // Only the current PK opponent can end the PK this way.
                endRoomPK();
                fire(TRTCLiveRoomDelegate::onQuitRoomPK);
            }
        }
    };

    private final V2TIMSignalingListener mSignalingListener = new V2TIMSignalingListener() {
        @Override
        public void onReceiveNewInvitation(String inviteID, String inviter, String groupID, List<String> inviteeList, String data) {
            // Invitations without a liveRoom payload are ignored.
            JSONObject request = request(data);
            if (request == null) {
                return;
            }
            String cmd = request.getString("cmd");
            int timeout = request.getIntValue("timeout");
            // Recorded before the profile lookup so a response or timeout can find the invitation
            // even if the lookup is slow.
            mReceivedRequests.put(inviteID, new Request(cmd, inviter, request.getIntValue("roomId"), null));
            // list.get(0) is safe because users returns exactly one entry per requested ID;
            // commands other than the two known ones are recorded but not reported.
            users(Collections.singletonList(inviter), (code, msg, list) -> {
                if (CMD_JOIN_ANCHOR.equals(cmd)) {
                    fire(d -> d.onRequestJoinAnchor(list.get(0), request.getString("reason"), timeout));
                } else if (CMD_ROOM_PK.equals(cmd)) {
                    fire(d -> d.onRequestRoomPK(list.get(0), timeout));
                }
            });
        }

        @Override
        public void onInviteeAccepted(String inviteID, String invitee, String data) {
            // Removing the entry keeps a later timeout or error for the same invite ID from
            // answering the caller a second time.
            Request request = mSentRequests.remove(inviteID);
            if (request == null) {
                return;
            }
            if (CMD_ROOM_PK.equals(request.cmd)) {
                // On a PK acceptance the inviter connects to the invitee's room; the acceptor
                // connects back in responseRoomPK.
                startRoomPK(request.roomId, invitee);
            }
            // The invitee's accept reason arrives as the message of a 0 result.
            request.callback.onCallback(0, data);
        }

        @Override
        public void onInviteeRejected(String inviteID, String invitee, String data) {
            Request request = mSentRequests.remove(inviteID);
            if (request != null) {
                // -1 marks a rejection, with the invitee's reason as message; timeouts use -2.
                request.callback.onCallback(-1, data);
            }
        }

        @Override
        public void onInvitationTimeout(String inviteID, List<String> inviteeList) {
            // An invite ID can be in either map, so both are checked.
            Request sent = mSentRequests.remove(inviteID);
            if (sent != null) {
                sent.callback.onCallback(-2, "timeout");
            }
            Request received = mReceivedRequests.remove(inviteID);
            // Any received invitation that was not a join-anchor request is reported as a PK
            // timeout.
            if (received != null && CMD_JOIN_ANCHOR.equals(received.cmd)) {
                fire(d -> d.onAudienceRequestJoinAnchorTimeout(received.userId));
            } else if (received != null) {
                fire(d -> d.onAnchorRequestRoomPKTimeout(received.userId));
            }
        }
    };

    public void login(int sdkAppId, String userId, String userSig, TRTCLiveRoomDef.TRTCLiveRoomConfig config, TRTCLiveRoomCallback.ActionCallback callback) {
        login(sdkAppId, userId, userSig, callback);
    }

    /** 房间状态：PK、连麦、房主在推流、都没有 */
    private String roomState() {
        JSONObject state = new JSONObject();
        state.put("streamId", mStreamId);
        // Priority is PK, then link-mic, then publishing, then none; an owner publishing with one
        // linked user and no PK reports LINK_MIC.
        state.put("roomStatus", mPKUserId != null ? TRTCLiveRoomDef.ROOM_STATUS_PK
                : !mLinkMicUsers.isEmpty() ? TRTCLiveRoomDef.ROOM_STATUS_LINK_MIC
                : mStreamId != null ? TRTCLiveRoomDef.ROOM_STATUS_SINGLE : TRTCLiveRoomDef.ROOM_STATUS_NONE);
        return state.toJSONString();
    }

    /** 房主把房间状态写进群简介 */
    private void updateRoomStatus() {
        // Only the owner of an entered room writes the status; failures reach onError through
        // reportError.
        if (mRoomId != 0 && isOwner()) {
            V2TIMGroupInfo info = new V2TIMGroupInfo();
            info.setGroupID(String.valueOf(mRoomId));
            info.setIntroduction(roomState());
            V2TIMManager.getGroupManager().setGroupInfo(info, answer(reportError));
        }
    }

    public void createRoom(int roomId, TRTCLiveRoomDef.TRTCCreateRoomParam param, TRTCLiveRoomCallback.ActionCallback callback) {
        V2TIMGroupInfo info = new V2TIMGroupInfo();
        // AVChatRoom group whose ID is the room number; the introduction starts as the current
        // roomState and is rewritten by updateRoomStatus later.
        info.setGroupType("AVChatRoom");
        info.setGroupID(String.valueOf(roomId));
        info.setGroupName(param.roomName);
        info.setFaceUrl(param.coverUrl);
        info.setIntroduction(roomState());
        V2TIMManager.getGroupManager().createGroup(info, null, new V2TIMValueCallback<String>() {
            @Override
            public void onSuccess(String groupID) {
                // The creator enters TRTC as owner; a group creation error goes to the callback
                // and TRTC is not entered.
                enterTrtc(roomId, mUserId, callback);
            }

            @Override
            public void onError(int code, String desc) {
                callback.onCallback(code, desc);
            }
        });
    }

    public void destroyRoom(TRTCLiveRoomCallback.ActionCallback callback) {
        V2TIMManager.getInstance().dismissGroup(String.valueOf(mRoomId), then(callback, exit(callback)));
    }

    /** 房主回到自己的房间，观众先进群 */
    public void enterRoom(int roomId, TRTCLiveRoomCallback.ActionCallback callback) {
        getRoomInfos(Collections.singletonList(roomId), (code, msg, list) -> {
            // A failed lookup passes its own code and message; a room that does not exist gives
            // -1.
            if (code != 0 || list.isEmpty()) {
                callback.onCallback(code != 0 ? code : -1, code != 0 ? msg : "no room " + roomId);
            } else if (list.get(0).ownerId.equals(mUserId)) {
                enterTrtc(roomId, mUserId, callback);
            } else {
                // Non-owners join the group first, with an empty message, and enter TRTC with the
                // group owner as owner only once that succeeds.
                V2TIMManager.getInstance().joinGroup(String.valueOf(roomId), "", then(callback, () -> enterTrtc(roomId, list.get(0).ownerId, callback)));
            }
        });
    }

    public void exitRoom(TRTCLiveRoomCallback.ActionCallback callback) {
        leave(callback);
    }

    private void enterTrtc(int roomId, String ownerId, TRTCLiveRoomCallback.ActionCallback callback) {
        TRTCCloudDef.TRTCParams params = enter(roomId, ownerId, callback);
        // The anchor list restarts with the owner alone; others are added as they appear in TRTC
        // or start publishing.
        mAnchors.clear();
        mAnchors.add(ownerId);
        // Non-owners enter as audience and switch to anchor only in startPublish.
        params.role = isOwner() ? TRTCCloudDef.TRTCRoleAnchor : TRTCCloudDef.TRTCRoleAudience;
        mTRTCCloud.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_LIVE);
    }

    @Override
    protected void exitTrtc() {
        mTRTCCloud.stopLocalAudio();
        mTRTCCloud.exitRoom();
        // Clears every per-room field so the next room starts with no stream, PK, anchors,
        // link-mic users or received requests.
        mRoomId = 0;
        mOwnerId = null;
        mStreamId = null;
        mPKUserId = null;
        mAnchors.clear();
        mLinkMicUsers.clear();
        mReceivedRequests.clear();
    }

    public void getRoomInfos(List<Integer> roomIdList, TRTCLiveRoomCallback.RoomInfoCallback callback) {
        List<String> groupIds = new ArrayList<>();
        for (Integer roomId : roomIdList) {
            groupIds.add(String.valueOf(roomId));
        }
        V2TIMManager.getGroupManager().getGroupsInfo(groupIds, new V2TIMValueCallback<List<V2TIMGroupInfoResult>>() {
            @Override
            public void onSuccess(List<V2TIMGroupInfoResult> results) {
                List<TRTCLiveRoomDef.TRTCLiveRoomInfo> rooms = new ArrayList<>();
                List<String> owners = new ArrayList<>();
                for (V2TIMGroupInfoResult result : results) {
                    // Failed entries are skipped, so fewer rooms can come back than IDs were asked
                    // for.
                    if (result.getResultCode() != 0) {
                        continue;
                    }
                    V2TIMGroupInfo group = result.getGroupInfo();
                    TRTCLiveRoomDef.TRTCLiveRoomInfo room = new TRTCLiveRoomDef.TRTCLiveRoomInfo();
                    // Group IDs must be numeric, since room IDs are stored as the group ID string.
                    room.roomId = Integer.parseInt(group.getGroupID());
                    room.roomName = group.getGroupName();
                    room.coverUrl = group.getFaceUrl();
                    room.ownerId = group.getOwner();
                    room.memberCount = group.getMemberCount();
                    // If the introduction is not JSON, streamUrl and roomStatus keep their
                    // defaults.
                    JSONObject state = json(group.getIntroduction());
                    if (state != null) {
                        room.streamUrl = state.getString("streamId");
                        room.roomStatus = state.getIntValue("roomStatus");
                    }
                    rooms.add(room);
                    owners.add(room.ownerId);
                }
                // owners was filled in the same order as rooms, so index i pairs each room with
                // its owner's name.
                users(owners, (code, msg, list) -> {
                    for (int i = 0; i < rooms.size(); i++) {
                        rooms.get(i).ownerName = list.get(i).userName;
                    }
                    callback.onCallback(0, "success", rooms);
                });
            }

            @Override
            public void onError(int code, String desc) {
                // On error the list is empty, not null; getAudienceList passes null instead.
                callback.onCallback(code, desc, new ArrayList<>());
            }
        });
    }

    public void getAnchorList(TRTCLiveRoomCallback.UserListCallback callback) {
        // Copies the set on the main thread, where the posted operations change it.
        mMainHandler.post(() -> users(new ArrayList<>(mAnchors), callback));
    }

    public void getAudienceList(TRTCLiveRoomCallback.UserListCallback callback) {
        // Fetches a single page, starting at sequence 0, of all members.
        V2TIMManager.getGroupManager().getGroupMemberList(String.valueOf(mRoomId), V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_FILTER_ALL, 0,
                new V2TIMValueCallback<V2TIMGroupMemberInfoResult>() {
                    @Override
                    public void onSuccess(V2TIMGroupMemberInfoResult result) {
                        List<TRTCLiveRoomDef.TRTCLiveUserInfo> audience = new ArrayList<>();
                        for (V2TIMGroupMemberFullInfo member : result.getMemberInfoList()) {
                            // Everyone in mAnchors is left out, so the audience is the group
                            // members minus the anchors.
                            if (!mAnchors.contains(member.getUserID())) {
                                audience.add(userInfo(member));
                            }
                        }
                        callback.onCallback(0, "success", audience);
                    }

                    @Override
                    public void onError(int code, String desc) {
                        callback.onCallback(code, desc, null);
                    }
                });
    }

    public void startCameraPreview(boolean isFront, TXCloudVideoView view, TRTCLiveRoomCallback.ActionCallback callback) {
        mIsFrontCamera = isFront;
        mTRTCCloud.startLocalPreview(isFront, view);
        callback.onCallback(0, "success");
    }

    public void stopCameraPreview() {
        mTRTCCloud.stopLocalPreview();
    }

    /** 观众推流时先上麦（切换为主播） */
    public void startPublish(String streamId, TRTCLiveRoomCallback.ActionCallback callback) {
        mMainHandler.post(() -> {
            if (mRoomId == 0) {
                callback.onCallback(-1, "not in a room");
                return;
            }
            // Answered by onStartPublishing once the stream is up.
            mPublishCallback = callback;
            // The owner is already an anchor; a non-owner becomes one here to join the mic.
            if (!isOwner()) {
                mTRTCCloud.switchRole(TRTCCloudDef.TRTCRoleAnchor);
            }
            mTRTCCloud.startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_DEFAULT);
            mTRTCCloud.startPublishing(streamId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
            // Counts as an anchor and records the stream; for the owner this moves the status to
            // SINGLE or LINK_MIC, for others updateRoomStatus does nothing.
            mAnchors.add(mUserId);
            mStreamId = streamId;
            updateRoomStatus();
        });
    }

    public void stopPublish(TRTCLiveRoomCallback.ActionCallback callback) {
        mMainHandler.post(() -> {
            // Answered by onStopPublishing.
            mPublishCallback = callback;
            stopPublishing();
        });
    }

    /** 观众下麦（切换回观众） */
    private void stopPublishing() {
        mTRTCCloud.stopLocalAudio();
        mTRTCCloud.stopPublishing();
        // The owner stays an anchor in TRTC; only a linked audience member goes back to audience
        // and leaves the anchor list.
        if (!isOwner()) {
            mTRTCCloud.switchRole(TRTCCloudDef.TRTCRoleAudience);
            mAnchors.remove(mUserId);
        }
        mStreamId = null;
        updateRoomStatus();
    }

    public void startPlay(String userId, TXCloudVideoView view, TRTCLiveRoomCallback.ActionCallback callback) {
        mTRTCCloud.startRemoteView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, view);
        callback.onCallback(0, "success");
    }

    public void stopPlay(String userId, TRTCLiveRoomCallback.ActionCallback callback) {
        mTRTCCloud.stopRemoteView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
        callback.onCallback(0, "success");
    }

    /** 邀请 userId；失败时回调错误，应答或超时在信令监听里回调 */
    private void invite(String userId, String data, int timeout, Request request) {
        // true sends only to online users; the returned invite ID keys the request, and onError
        // removes it by value so a request the signaling listener has already answered gets no
        // second callback.
        mSentRequests.put(V2TIMManager.getSignalingManager().invite(userId, data, true, null, timeout, new V2TIMCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String desc) {
                if (mSentRequests.values().remove(request)) {
                    request.callback.onCallback(code, desc);
                }
            }
        }), request);
    }

    /** 应答 userId 的 cmd 请求，同意时答出这个请求 */
    private Request respond(String cmd, String userId, boolean agree, String reason) {
        // The first matching invitation is removed whether accepted or rejected, then the method
        // returns at once; no match sends nothing and returns null.
        for (Map.Entry<String, Request> entry : mReceivedRequests.entrySet()) {
            if (entry.getValue().cmd.equals(cmd) && entry.getValue().userId.equals(userId)) {
                mReceivedRequests.remove(entry.getKey());
                if (agree) {
                    // The reason becomes the accept data the inviter receives as its success
                    // message.
                    V2TIMManager.getSignalingManager().accept(entry.getKey(), reason, answer(reportError));
                    return entry.getValue();
                }
                V2TIMManager.getSignalingManager().reject(entry.getKey(), reason, answer(reportError));
                return null;
            }
        }
        return null;
    }

    public void requestJoinAnchor(String reason, int timeout, TRTCLiveRoomCallback.ActionCallback callback) {
        mMainHandler.post(() -> {
            if (mRoomId == 0) {
                callback.onCallback(-1, "not in a room");
                return;
            }
            // The owner is invited; the reason and timeout go in the payload, and the same timeout
            // is given to the signaling call so both sides see it expire.
            invite(mOwnerId, request(CMD_JOIN_ANCHOR, mRoomId, "reason", reason, "timeout", timeout), timeout,
                    new Request(CMD_JOIN_ANCHOR, mOwnerId, mRoomId, callback));
        });
    }

    public void responseJoinAnchor(String userId, boolean agree, String reason) {
        mMainHandler.post(() -> {
            // Only an accepted request adds the user to the link-mic set and rewrites the status.
            if (respond(CMD_JOIN_ANCHOR, userId, agree, reason) != null) {
                mLinkMicUsers.add(userId);
                updateRoomStatus();
            }
        });
    }

    public void kickoutJoinAnchor(String userId, TRTCLiveRoomCallback.ActionCallback callback) {
        mMainHandler.post(() -> {
            // The notice names the current room, which the receiver checks against its own.
            byte[] notice = request(CMD_KICKOUT, mRoomId).getBytes(StandardCharsets.UTF_8);
            V2TIMManager.getInstance().sendC2CCustomMessage(notice, userId, sent(callback));
            // The local set changes right away, without waiting for the message to be delivered.
            if (mLinkMicUsers.remove(userId)) {
                updateRoomStatus();
            }
        });
    }

    public void requestRoomPK(int roomId, String userId, int timeout, TRTCLiveRoomCallback.ActionCallback callback) {
        mMainHandler.post(() -> {
            if (mRoomId == 0) {
                callback.onCallback(-1, "not in a room");
                return;
            }
            // The payload carries our own room, which the target connects back to on acceptance;
            // roomId is kept locally as the room to connect to.
            invite(userId, request(CMD_ROOM_PK, mRoomId, "timeout", timeout), timeout, new Request(CMD_ROOM_PK, userId, roomId, callback));
        });
    }

    public void responseRoomPK(String userId, boolean agree, String reason) {
        mMainHandler.post(() -> {
            Request request = respond(CMD_ROOM_PK, userId, agree, reason);
            if (request != null) {
                // Connects to the requester's room taken from the invitation payload.
                startRoomPK(request.roomId, userId);
            }
        });
    }

    /** 跨房连接 PK 对方的房间 */
    private void startRoomPK(int roomId, String userId) {
        JSONObject param = new JSONObject();
        param.put("roomId", roomId);
        param.put("userId", userId);
        // Set before the status update so roomState reports PK; the JSON parameter is
        // {"roomId":n,"userId":id}.
        mPKUserId = userId;
        mTRTCCloud.ConnectOtherRoom(param.toJSONString());
        updateRoomStatus();
    }

    private void endRoomPK() {
        // Cleared first, so the status written afterwards falls back to LINK_MIC, SINGLE or NONE.
        mPKUserId = null;
        mTRTCCloud.DisconnectOtherRoom();
        updateRoomStatus();
    }

    public void quitRoomPK(TRTCLiveRoomCallback.ActionCallback callback) {
        mMainHandler.post(() -> {
            if (mPKUserId == null) {
                callback.onCallback(-1, "not in a PK");
                return;
            }
            byte[] notice = request(CMD_QUIT_PK, mRoomId).getBytes(StandardCharsets.UTF_8);
            // The peer is told first, then the PK ends locally without waiting for delivery.
            V2TIMManager.getInstance().sendC2CCustomMessage(notice, mPKUserId, sent(callback));
            endRoomPK();
        });
    }

    public void switchCamera() {
        // Starts from the stored facing, which begins as front, so the first call switches to the
        // rear camera.
        mIsFrontCamera = !mIsFrontCamera;
        mTRTCCloud.getDeviceManager().switchCamera(mIsFrontCamera);
    }

    public void setMirror(boolean isMirror) {
        // Mirrors the encoded video that remote viewers see.
        mTRTCCloud.setVideoEncoderMirror(isMirror);
    }
}
