/*
 * Every seat action only writes group attributes; the room's state changes when the change
 * notification reaches apply, which rebuilds roomInfo and seats, switches the local user's TRTC
 * role and microphone, and fires per-seat events. Room and seat methods post their work to the
 * main handler, and refusal and refused check each seat action before any write. Listeners attach
 * in onLogin and detach in destroy. exitTrtc resets mRoomId, roomInfo and seats, and mRoomId == 0
 * is what refusal treats as not being in a room.
 */
package com.garviren.tencentavsmart.model.voiceRoom;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garviren.tencentavsmart.model.RoomModel;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMGroupListener;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfoResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSignalingListener;
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

/**
 * 语聊房：房间是 IM 直播群（群号为房间号），房间信息和麦位存为群属性 roomInfo、seat0..seatN-1，音频走 TRTC 语聊房间。
 * 麦位的操作写群属性，群属性变更通知全员，据此得出上下麦、禁麦和封麦事件；自己上麦后切为主播并开麦，下麦后关麦。
 * 自定义消息和邀请的数据为 {"<业务>":{...}}，其他数据的不属于本房间，忽略。所有状态在主线程上改变。
 */
public class TRTCVoiceRoom extends RoomModel<TRTCVoiceRoomDelegate, TRTCVoiceRoomDef.UserInfo> {
    private static final String ROOM_INFO = "roomInfo";
    private static final String SEAT = "seat";
    private static TRTCVoiceRoom instance;

    /** 自定义消息和邀请数据的业务名 */
    private final String business;
    /**
     * Main-looper handler; post queues tasks in order, which exitRoom relies on when it posts the
     * final leave step.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** 当前房间（mRoomId）的房间信息和麦位 */
    private TRTCVoiceRoomDef.RoomInfo roomInfo;
    /**
     * Seats in index order, replaced as a whole list on each apply and never changed in place, so
     * apply can compare the old list against the new one.
     */
    private List<TRTCVoiceRoomDef.SeatInfo> seats = new ArrayList<>();

    public static synchronized TRTCVoiceRoom sharedInstance(Context context) {
        if (instance == null) {
            instance = new TRTCVoiceRoom(context.getApplicationContext(), "voiceRoom");
        }
        return instance;
    }

    public static synchronized void destroySharedInstance() {
        if (instance != null) {
            instance.destroy();
            instance = null;
        }
    }

    protected TRTCVoiceRoom(Context context, String business) {
        super(context, TRTCCloud.sharedInstance(context));
        this.business = business;
    }

    private void post(Runnable task) {
        mainHandler.post(task);
    }

    /** IM 取值操作成功时做 then，失败时回调错误 */
    private static <T> V2TIMValueCallback<T> then(Callback callback, Consumer<T> then) {
        // Unlike the base helper, this variant passes the IM result value on to the success step.
        return new V2TIMValueCallback<T>() {
            @Override
            public void onSuccess(T value) {
                then.accept(value);
            }

            @Override
            public void onError(int code, String desc) {
                callback.onCallback(code, desc);
            }
        };
    }

    /** 本房间的自定义消息和邀请数据 */
    private String data(String... keyValues) {
        // Arguments must come in key/value pairs. Example: with business voiceRoom, data("cmd",
        // "c", "message", "m") gives {"voiceRoom":{"cmd":"c","message":"m"}}, and data() gives
        // {"voiceRoom":{}}.
        JSONObject body = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            body.put(keyValues[i], keyValues[i + 1]);
        }
        JSONObject data = new JSONObject();
        data.put(business, body);
        return data.toJSONString();
    }

    /** 数据中本房间的部分；不属于本房间的为 null */
    private JSONObject business(String data) {
        // Parse errors are caught and, like a null parse result or a missing business key, give
        // null, which callers treat as not this room's data.
        try {
            JSONObject json = JSON.parseObject(data);
            return json == null ? null : json.getJSONObject(business);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static TRTCVoiceRoomDef.UserInfo userInfo(String userId, String userName, String userAvatar) {
        TRTCVoiceRoomDef.UserInfo info = new TRTCVoiceRoomDef.UserInfo();
        info.userId = userId;
        info.userName = userName;
        info.userAvatar = userAvatar;
        return info;
    }

    @Override
    protected TRTCVoiceRoomDef.UserInfo userInfo(V2TIMGroupMemberInfo member) {
        return userInfo(member.getUserID(), member.getNickName(), member.getFaceUrl());
    }

    /** 用户的 IM 资料；IM 不认识的用户不在列表中 */
    private void users(List<String> userIds, TRTCVoiceRoomCallback.UserListCallback callback) {
        // An empty id list answers at once with an empty list and skips the IM call; on IM failure
        // the list passed back is null.
        if (userIds.isEmpty()) {
            callback.onCallback(0, "success", new ArrayList<>());
            return;
        }
        V2TIMManager.getInstance().getUsersInfo(userIds, then((code, msg) -> callback.onCallback(code, msg, null), (List<V2TIMUserFullInfo> infoList) -> {
            List<TRTCVoiceRoomDef.UserInfo> list = new ArrayList<>();
            for (V2TIMUserFullInfo info : infoList) {
                list.add(userInfo(info.getUserID(), info.getNickName(), info.getFaceUrl()));
            }
            callback.onCallback(0, "success", list);
        }));
    }

    /** 房主是房间信息里的 */
    @Override
    protected boolean isOwner() {
        // False before room info is known or before login.
        return roomInfo != null && mUserId != null && mUserId.equals(roomInfo.ownerId);
    }

    private static int seatOf(List<TRTCVoiceRoomDef.SeatInfo> seats, String userId) {
        // Index of the first used seat held by userId, or -1 when the user holds none.
        for (int i = 0; i < seats.size(); i++) {
            if (seats.get(i).status == TRTCVoiceRoomDef.SeatInfo.STATUS_USED && Objects.equals(seats.get(i).userId, userId)) {
                return i;
            }
        }
        return -1;
    }

    /** 不能操作麦位 index 的原因：不在房间、不是房主（owner）、超出范围、麦位不空（free）；可以时为 null */
    private String refusal(int index, boolean owner, boolean free) {
        // Checks run in order and the first failure wins. Example: with 8 seats, index 8 gives out
        // of range; with free false, a taken or closed seat still passes.
        if (mRoomId == 0) {
            return "not in a room";
        }
        if (owner && !isOwner()) {
            return "only the owner may do this";
        }
        if (index < 0 || index >= seats.size()) {
            return "seat index out of range";
        }
        int status = seats.get(index).status;
        // When free is false the seat's status is not checked at all.
        return !free ? null : status == TRTCVoiceRoomDef.SeatInfo.STATUS_USED ? "the seat is taken"
                : status == TRTCVoiceRoomDef.SeatInfo.STATUS_CLOSE ? "the seat is closed" : null;
    }

    private static boolean refused(String reason, TRTCVoiceRoomCallback.ActionCallback callback) {
        // Reports the reason with code -1 and returns true so the caller stops; a null reason
        // means go ahead.
        if (reason != null) {
            callback.onCallback(-1, reason);
        }
        return reason != null;
    }

    /** 麦位 index 的群属性 */
    private static HashMap<String, String> seat(int index, int status, boolean mute, String userId) {
        // Example: seat(2, STATUS_USED, false, id) gives a single entry keyed seat2 holding the
        // seat's JSON, which callers can merge with other entries into one attribute write.
        TRTCVoiceRoomDef.SeatInfo seat = new TRTCVoiceRoomDef.SeatInfo();
        seat.status = status;
        seat.mute = mute;
        seat.userId = userId;
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put(SEAT + index, JSON.toJSONString(seat));
        return attributes;
    }

    private void setSeats(HashMap<String, String> attributes, TRTCVoiceRoomCallback.ActionCallback callback) {
        // Writes to the current room's group; the change reaches local state only when the
        // attribute notification arrives at apply, not when this write answers.
        V2TIMManager.getGroupManager().setGroupAttributes(String.valueOf(mRoomId), attributes, answer(callback));
    }

    /** 群属性变更：更新房间信息和麦位，自己上下麦时切换角色和麦克风，再通知各个变化 */
    private void apply(Map<String, String> attributes) {
        // roomInfo is null after exitTrtc until the first apply, so this marks the room's first
        // attribute set and decides whether onRoomInfoChange fires.
        boolean entered = roomInfo == null;
        // The map is treated as the full attribute set: a missing roomInfo key leaves roomInfo
        // null.
        TRTCVoiceRoomDef.RoomInfo info = JSON.parseObject(attributes.get(ROOM_INFO), TRTCVoiceRoomDef.RoomInfo.class);
        List<TRTCVoiceRoomDef.SeatInfo> old = seats;
        List<TRTCVoiceRoomDef.SeatInfo> now = new ArrayList<>();
        // Seats are read from seat0 upward until the first missing index, so the seat count comes
        // from the attributes. Example: keys seat0 to seat3 give 4 seats, while a gap at seat2
        // stops at 2.
        for (int i = 0; attributes.containsKey(SEAT + i); i++) {
            now.add(JSON.parseObject(attributes.get(SEAT + i), TRTCVoiceRoomDef.SeatInfo.class));
        }
        roomInfo = info;
        seats = now;
        // Comparing the local user's seat before and after drives TRTC: taking a seat makes the
        // user an anchor with local audio on, leaving all seats stops audio and returns to
        // audience.
        int was = seatOf(old, mUserId);
        int is = seatOf(now, mUserId);
        if (was < 0 && is >= 0) {
            mTRTCCloud.switchRole(TRTCCloudDef.TRTCRoleAnchor);
            mTRTCCloud.startLocalAudio(mAudioQuality);
        } else if (was >= 0 && is < 0) {
            mTRTCCloud.stopLocalAudio();
            mTRTCCloud.switchRole(TRTCCloudDef.TRTCRoleAudience);
        }
        // Mute is applied on taking a seat and whenever the held seat's flag differs from the one
        // held before, so moving from a muted seat to an unmuted one unmutes.
        if (is >= 0 && (was < 0 || old.get(was).mute != now.get(is).mute)) {
            mTRTCCloud.muteLocalAudio(now.get(is).mute);
        }
        // Ids from both lists are looked up, so users who just left a seat also get profile names
        // in the leave events.
        List<String> anchors = new ArrayList<>();
        for (TRTCVoiceRoomDef.SeatInfo seat : old) {
            anchors.add(seat.userId);
        }
        for (TRTCVoiceRoomDef.SeatInfo seat : now) {
            anchors.add(seat.userId);
        }
        anchors.removeIf(Objects::isNull);
        // Events fire only after the profile lookup answers; on failure the list is null and users
        // fall back to records holding only the id.
        users(anchors, (code, msg, list) -> {
            Map<String, TRTCVoiceRoomDef.UserInfo> known = new HashMap<>();
            for (TRTCVoiceRoomDef.UserInfo user : list == null ? Collections.<TRTCVoiceRoomDef.UserInfo>emptyList() : list) {
                known.put(user.userId, user);
            }
            if (entered) {
                fire(d -> d.onRoomInfoChange(info));
            }
            fire(d -> d.onSeatListChange(now));
            for (int i = 0; i < now.size(); i++) {
                int index = i;
                // Seats beyond the old list compare against a default SeatInfo, so a newly added
                // seat counts as a change from default status and mute.
                TRTCVoiceRoomDef.SeatInfo before = i < old.size() ? old.get(i) : new TRTCVoiceRoomDef.SeatInfo();
                TRTCVoiceRoomDef.SeatInfo after = now.get(i);
                // A seat keeps its user only when status and userId both match; otherwise a used
                // seat before gives a leave and a used seat after gives an enter. Example: a user
                // moving from seat 1 to seat 3 gives a leave on 1 and an enter on 3.
                boolean sameUser = before.status == after.status && Objects.equals(before.userId, after.userId);
                if (before.status == TRTCVoiceRoomDef.SeatInfo.STATUS_USED && !sameUser) {
                    fire(d -> d.onAnchorLeaveSeat(index, known.getOrDefault(before.userId, userInfo(before.userId, null, null))));
                }
                if (after.status == TRTCVoiceRoomDef.SeatInfo.STATUS_USED && !sameUser) {
                    fire(d -> d.onAnchorEnterSeat(index, known.getOrDefault(after.userId, userInfo(after.userId, null, null))));
                }
                if (before.mute != after.mute) {
                    fire(d -> d.onSeatMute(index, after.mute));
                }
                // Only crossing between closed and not closed fires; used to unused on an open
                // seat fires no close event.
                if ((before.status == TRTCVoiceRoomDef.SeatInfo.STATUS_CLOSE) != (after.status == TRTCVoiceRoomDef.SeatInfo.STATUS_CLOSE)) {
                    fire(d -> d.onSeatClose(index, after.status == TRTCVoiceRoomDef.SeatInfo.STATUS_CLOSE));
                }
            }
        });
    }

    /**
     * Only notifications for which isRoom holds reach apply; other groups' attribute changes are
     * ignored.
     */
    private final V2TIMGroupListener groupListener = new RoomGroupListener() {
        @Override
        public void onGroupAttributeChanged(String groupID, Map<String, String> groupAttributeMap) {
            if (isRoom(groupID)) {
                apply(groupAttributeMap);
            }
        }
    };

    private final V2TIMSimpleMsgListener msgListener = new RoomMsgListener();

    /** 房间自定义消息的数据属于本房间 */
    @Override
    protected JSONObject roomMessage(byte[] customData) {
        // Bytes are decoded as UTF-8, matching sendRoomCustomMsg; data without this business key
        // gives null.
        return business(new String(customData, StandardCharsets.UTF_8));
    }

    /**
     * Each signaling event is forwarded only when its data carries this room's business key, so
     * invitations for other features are skipped.
     */
    private final V2TIMSignalingListener signalingListener = new V2TIMSignalingListener() {
        @Override
        public void onReceiveNewInvitation(String inviteID, String inviter, String groupID, List<String> inviteeList, String data) {
            JSONObject invitation = business(data);
            if (invitation != null) {
                // cmd and content are the two keys that sendInvitation writes into the body.
                fire(d -> d.onReceiveNewInvitation(inviteID, inviter, invitation.getString("cmd"), invitation.getString("content")));
            }
        }

        @Override
        public void onInviteeAccepted(String inviteID, String invitee, String data) {
            if (business(data) != null) {
                fire(d -> d.onInviteeAccepted(inviteID, invitee));
            }
        }

        @Override
        public void onInviteeRejected(String inviteID, String invitee, String data) {
            if (business(data) != null) {
                fire(d -> d.onInviteeRejected(inviteID, invitee));
            }
        }

        @Override
        public void onInvitationCancelled(String inviteID, String inviter, String data) {
            if (business(data) != null) {
                fire(d -> d.onInvitationCancelled(inviteID, inviter));
            }
        }
    };

    private final TRTCCloudListener trtcListener = new TRTCCloudListener() {
        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            fire(d -> d.onError(errCode, errMsg));
        }

        @Override
        public void onWarning(int warningCode, String warningMsg, Bundle extraInfo) {
            fire(d -> d.onWarning(warningCode, warningMsg));
        }

        @Override
        public void onUserAudioAvailable(String remoteUserId, boolean available) {
            // Availability is reported inverted, as microphone mute.
            fire(d -> d.onUserMicrophoneMute(remoteUserId, !available));
        }

        @Override
        public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
            for (TRTCCloudDef.TRTCVolumeInfo info : userVolumes) {
                // 本地用户的 userId 为空
                if (info.userId == null || info.userId.isEmpty()) {
                    info.userId = mUserId;
                }
            }
            // The SDK's list is modified in place and passed on whole together with totalVolume.
            fire(d -> d.onUserVolumeUpdate(userVolumes, totalVolume));
        }

        @Override
        public void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality) {
            // Forwards to the overridable hook below, which does nothing in this class.
            TRTCVoiceRoom.this.onNetworkQuality(localQuality, remoteQuality);
        }
    };

    protected void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, List<TRTCCloudDef.TRTCQuality> remoteQuality) {
    }

    private void listen(boolean on) {
        // All four listeners are removed first, so calling with true again never registers
        // duplicates, and false just detaches them.
        V2TIMManager im = V2TIMManager.getInstance();
        im.removeGroupListener(groupListener);
        im.removeSimpleMsgListener(msgListener);
        V2TIMManager.getSignalingManager().removeSignalingListener(signalingListener);
        mTRTCCloud.removeListener(trtcListener);
        if (on) {
            im.addGroupListener(groupListener);
            im.addSimpleMsgListener(msgListener);
            V2TIMManager.getSignalingManager().addSignalingListener(signalingListener);
            mTRTCCloud.addListener(trtcListener);
        }
    }

    private void enterTrtc() {
        // Reads mRoomId, so callers set it first. Entry is always as audience; apply switches to
        // anchor when the user takes a seat. Volume evaluation is turned on at 300 ms before
        // entering.
        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
        params.sdkAppId = mSdkAppId;
        params.userId = mUserId;
        params.userSig = mUserSig;
        params.roomId = mRoomId;
        params.role = TRTCCloudDef.TRTCRoleAudience;
        TRTCCloudDef.TRTCAudioVolumeEvaluateParams volumeParams = new TRTCCloudDef.TRTCAudioVolumeEvaluateParams();
        volumeParams.interval = 300;
        mTRTCCloud.enableAudioVolumeEvaluation(true, volumeParams);
        mTRTCCloud.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_VOICE_CHATROOM);
    }

    @Override
    protected void exitTrtc() {
        // Turns volume evaluation off and stops the mic before leaving, then resets room state so
        // refusal reports not in a room.
        mTRTCCloud.enableAudioVolumeEvaluation(false, new TRTCCloudDef.TRTCAudioVolumeEvaluateParams());
        mTRTCCloud.stopLocalAudio();
        mTRTCCloud.exitRoom();
        mRoomId = 0;
        roomInfo = null;
        seats = new ArrayList<>();
    }

    protected void destroy() {
        // Runs on the main thread after any already queued room tasks: exits TRTC if in a room,
        // detaches listeners and drops the delegate.
        post(() -> {
            if (mRoomId != 0) {
                exitTrtc();
            }
            listen(false);
            setDelegate(null);
        });
    }

    @Override
    protected void onLogin() {
        // Listeners attach on login rather than in the constructor.
        listen(true);
    }

    /** 建群，写入房间信息（房主名取自 IM 资料）和麦位，以听众进入 TRTC 房间 */
    public void createRoom(int roomId, TRTCVoiceRoomDef.RoomParam roomParam, TRTCVoiceRoomCallback.ActionCallback callback) {
        // The creator's own profile is fetched first to fill ownerName; any IM failure along the
        // chain goes to callback and stops it.
        post(() -> V2TIMManager.getInstance().getUsersInfo(Collections.singletonList(mUserId), then(callback, (List<V2TIMUserFullInfo> self) -> {
            String groupId = String.valueOf(roomId);
            V2TIMManager.getInstance().createGroup("AVChatRoom", groupId, roomParam.roomName, then(callback, (String id) -> {
                TRTCVoiceRoomDef.RoomInfo info = new TRTCVoiceRoomDef.RoomInfo();
                info.roomId = roomId;
                info.roomName = roomParam.roomName;
                info.coverUrl = roomParam.coverUrl;
                info.ownerId = mUserId;
                info.ownerName = self.isEmpty() ? null : self.get(0).getNickName();
                info.needRequest = roomParam.needRequest;
                HashMap<String, String> attributes = new HashMap<>();
                attributes.put(ROOM_INFO, JSON.toJSONString(info));
                // A given seatInfoList sets both count and content; otherwise seatCount default
                // seats are written. Example: seatCount 8 and no list writes seat0 to seat7.
                int seatCount = roomParam.seatInfoList != null ? roomParam.seatInfoList.size() : roomParam.seatCount;
                for (int i = 0; i < seatCount; i++) {
                    TRTCVoiceRoomDef.SeatInfo seat = roomParam.seatInfoList != null ? roomParam.seatInfoList.get(i) : new TRTCVoiceRoomDef.SeatInfo();
                    attributes.putAll(seat(i, seat.status, seat.mute, seat.userId));
                }
                // mRoomId is set only after the attributes are stored, so refusal rejects seat
                // actions until then; apply is not called here, so seats stay empty until an
                // attribute notification reaches it.
                V2TIMManager.getGroupManager().initGroupAttributes(groupId, attributes, then(callback, () -> {
                    mRoomId = roomId;
                    enterTrtc();
                    callback.onCallback(0, "success");
                }));
            }));
        })));
    }

    /** 房主解散群；全员（房主也）由群解散通知离开房间 */
    public void destroyRoom(TRTCVoiceRoomCallback.ActionCallback callback) {
        post(() -> V2TIMManager.getInstance().dismissGroup(String.valueOf(mRoomId), answer(callback)));
    }

    /** 读群属性得到房间信息和麦位，入群（房主已在群中），以听众进入 TRTC 房间 */
    public void enterRoom(int roomId, TRTCVoiceRoomCallback.ActionCallback callback) {
        // Attributes are read before joining, so the owner check uses the stored ownerId rather
        // than the group's owner.
        String groupId = String.valueOf(roomId);
        post(() -> V2TIMManager.getGroupManager().getGroupAttributes(groupId, null, then(callback, (Map<String, String> attributes) -> {
            // Sets mRoomId before apply so the seat state belongs to this room, then enters TRTC
            // as audience and reports success.
            Runnable entered = () -> {
                mRoomId = roomId;
                apply(attributes);
                enterTrtc();
                callback.onCallback(0, "success");
            };
            TRTCVoiceRoomDef.RoomInfo info = JSON.parseObject(attributes.get(ROOM_INFO), TRTCVoiceRoomDef.RoomInfo.class);
            if (info != null && Objects.equals(info.ownerId, mUserId)) {
                entered.run();
            } else {
                V2TIMManager.getInstance().joinGroup(groupId, "", then(callback, entered));
            }
        })));
    }

    /** 下麦，退群（房主留在群中，解散由 destroyRoom 做），离开 TRTC 房间 */
    public void exitRoom(TRTCVoiceRoomCallback.ActionCallback callback) {
        // Fails with code -1 when not in a room, without touching IM or TRTC.
        post(() -> {
            if (refused(mRoomId == 0 ? "not in a room" : null, callback)) {
                return;
            }
            // Success is reported only after TRTC is exited and room state reset.
            Runnable left = () -> {
                exitTrtc();
                callback.onCallback(0, "success");
            };
            // 下麦的通知在写群属性的应答之后到来，离开房间排在其后
            Runnable leave = isOwner() ? () -> post(left) : () -> V2TIMManager.getInstance().quitGroup(String.valueOf(mRoomId), then(callback, left));
            // A seated user first frees the seat with one attribute write and leaves only after it
            // succeeds; an unseated user leaves at once.
            int index = seatOf(seats, mUserId);
            if (index < 0) {
                leave.run();
            } else {
                V2TIMManager.getGroupManager().setGroupAttributes(String.valueOf(mRoomId),
                        seat(index, TRTCVoiceRoomDef.SeatInfo.STATUS_UNUSED, seats.get(index).mute, null), then(callback, leave));
            }
        });
    }

    /** 各群的房间信息（群属性）和成员数；找不到的房间不在列表中 */
    public void getRoomInfoList(List<Integer> roomIdList, TRTCVoiceRoomCallback.RoomInfoCallback callback) {
        // Room ids become group ids; a failure of the whole batch lookup reports a null list.
        List<String> groupIds = new ArrayList<>();
        for (Integer id : roomIdList) {
            groupIds.add(String.valueOf(id));
        }
        V2TIMManager.getGroupManager().getGroupsInfo(groupIds, then((code, msg) -> callback.onCallback(code, msg, null),
                (List<V2TIMGroupInfoResult> results) -> roomInfos(results, new ArrayList<>(), callback)));
    }

    /**
     * Walks results one by one, chaining an attribute read per group, so found keeps input order.
     * A failed group entry or one without roomInfo is skipped, but a failed attribute read ends
     * the whole call with a null list. Example: rooms 1, 2, 3 where 2 failed gives infos for 1 and
     * 3.
     */
    private void roomInfos(List<V2TIMGroupInfoResult> results, List<TRTCVoiceRoomDef.RoomInfo> found, TRTCVoiceRoomCallback.RoomInfoCallback callback) {
        if (results.isEmpty()) {
            callback.onCallback(0, "success", found);
            return;
        }
        List<V2TIMGroupInfoResult> rest = results.subList(1, results.size());
        V2TIMGroupInfo group = results.get(0).getGroupInfo();
        if (results.get(0).getResultCode() != 0) {
            roomInfos(rest, found, callback);
            return;
        }
        V2TIMManager.getGroupManager().getGroupAttributes(group.getGroupID(), null, then((code, msg) -> callback.onCallback(code, msg, null), (Map<String, String> attributes) -> {
            TRTCVoiceRoomDef.RoomInfo info = JSON.parseObject(attributes.get(ROOM_INFO), TRTCVoiceRoomDef.RoomInfo.class);
            if (info != null) {
                // memberCount comes from the group info, not from the stored attribute.
                info.memberCount = group.getMemberCount();
                found.add(info);
            }
            roomInfos(rest, found, callback);
        }));
    }

    /** 指定用户的 IM 资料；userIdList 为 null 时为房间的全部成员 */
    public void getUserInfoList(List<String> userIdList, TRTCVoiceRoomCallback.UserListCallback callback) {
        if (userIdList != null) {
            users(userIdList, callback);
            return;
        }
        // Passes 0 as the starting sequence and makes a single call.
        V2TIMManager.getGroupManager().getGroupMemberList(String.valueOf(mRoomId), V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_FILTER_ALL, 0,
                then((code, msg) -> callback.onCallback(code, msg, null), (V2TIMGroupMemberInfoResult result) -> {
                    List<TRTCVoiceRoomDef.UserInfo> list = new ArrayList<>();
                    for (V2TIMGroupMemberFullInfo member : result.getMemberInfoList()) {
                        list.add(userInfo(member));
                    }
                    callback.onCallback(0, "success", list);
                }));
    }

    public void enterSeat(int seatIndex, TRTCVoiceRoomCallback.ActionCallback callback) {
        // Refuses when not in a room, the index is out of range, the seat is taken or closed, or
        // the user already holds another seat; the seat's current mute flag is kept.
        post(() -> {
            String reason = refusal(seatIndex, false, true);
            if (!refused(reason == null && seatOf(seats, mUserId) >= 0 ? "already on a seat" : reason, callback)) {
                setSeats(seat(seatIndex, TRTCVoiceRoomDef.SeatInfo.STATUS_USED, seats.get(seatIndex).mute, mUserId), callback);
            }
        });
    }

    public void moveSeat(int seatIndex, TRTCVoiceRoomCallback.ActionCallback callback) {
        // Range and status checks run before the not-on-a-seat check. The old seat is freed and
        // the new one taken in one attribute write, so apply sees a single change with a leave and
        // an enter. Example: moving from 1 to 3 writes seat1 unused and seat3 used.
        post(() -> {
            int from = seatOf(seats, mUserId);
            String reason = refusal(seatIndex, false, true);
            if (!refused(reason == null && from < 0 ? "not on a seat" : reason, callback)) {
                HashMap<String, String> attributes = seat(from, TRTCVoiceRoomDef.SeatInfo.STATUS_UNUSED, seats.get(from).mute, null);
                attributes.putAll(seat(seatIndex, TRTCVoiceRoomDef.SeatInfo.STATUS_USED, seats.get(seatIndex).mute, mUserId));
                setSeats(attributes, callback);
            }
        });
    }

    public void leaveSeat(TRTCVoiceRoomCallback.ActionCallback callback) {
        // Clears the user id and keeps the seat's mute flag.
        post(() -> {
            int index = seatOf(seats, mUserId);
            if (!refused(index < 0 ? "not on a seat" : null, callback)) {
                setSeats(seat(index, TRTCVoiceRoomDef.SeatInfo.STATUS_UNUSED, seats.get(index).mute, null), callback);
            }
        });
    }

    public void pickSeat(int seatIndex, String userId, TRTCVoiceRoomCallback.ActionCallback callback) {
        // Owner-only; places userId on a free seat unless that user already holds one.
        post(() -> {
            String reason = refusal(seatIndex, true, true);
            if (!refused(reason == null && seatOf(seats, userId) >= 0 ? "already on a seat" : reason, callback)) {
                setSeats(seat(seatIndex, TRTCVoiceRoomDef.SeatInfo.STATUS_USED, seats.get(seatIndex).mute, userId), callback);
            }
        });
    }

    public void kickSeat(int seatIndex, TRTCVoiceRoomCallback.ActionCallback callback) {
        // Owner-only and accepted for any status: a used seat becomes unused, a closed seat stays
        // closed, and the user id is cleared in each case.
        post(() -> {
            if (!refused(refusal(seatIndex, true, false), callback)) {
                TRTCVoiceRoomDef.SeatInfo seat = seats.get(seatIndex);
                int status = seat.status == TRTCVoiceRoomDef.SeatInfo.STATUS_USED ? TRTCVoiceRoomDef.SeatInfo.STATUS_UNUSED : seat.status;
                setSeats(seat(seatIndex, status, seat.mute, null), callback);
            }
        });
    }

    public void muteSeat(int seatIndex, boolean isMute, TRTCVoiceRoomCallback.ActionCallback callback) {
        // Keeps status and user; when the seat holder is the local user, apply later mutes or
        // unmutes their own mic from the notification.
        post(() -> {
            if (!refused(refusal(seatIndex, true, false), callback)) {
                TRTCVoiceRoomDef.SeatInfo seat = seats.get(seatIndex);
                setSeats(seat(seatIndex, seat.status, isMute, seat.userId), callback);
            }
        });
    }

    /** 封麦时麦上的用户下麦；解封后麦位为空 */
    public void closeSeat(int seatIndex, boolean isClose, TRTCVoiceRoomCallback.ActionCallback callback) {
        post(() -> {
            if (!refused(refusal(seatIndex, true, false), callback)) {
                TRTCVoiceRoomDef.SeatInfo seat = seats.get(seatIndex);
                // Opening a closed seat makes it unused; opening a seat that is not closed keeps
                // its status and user. Example: closing seat 2 while someone sits there writes
                // closed with no user, so apply fires a leave and a close.
                int status = isClose ? TRTCVoiceRoomDef.SeatInfo.STATUS_CLOSE
                        : seat.status == TRTCVoiceRoomDef.SeatInfo.STATUS_CLOSE ? TRTCVoiceRoomDef.SeatInfo.STATUS_UNUSED : seat.status;
                setSeats(seat(seatIndex, status, seat.mute, isClose ? null : seat.userId), callback);
            }
        });
    }

    public void setVoiceEarMonitorEnable(boolean enable) {
        getAudioEffectManager().enableVoiceEarMonitor(enable);
    }

    /** 语聊房的房间消息为普通优先级，自定义消息的数据属于本房间 */
    @Override
    public void sendRoomTextMsg(String message, Callback callback) {
        // Sends to the group numbered mRoomId at normal priority.
        V2TIMManager.getInstance().sendGroupTextMessage(message, String.valueOf(mRoomId), V2TIMMessage.V2TIM_PRIORITY_NORMAL, sent(callback));
    }

    @Override
    public void sendRoomCustomMsg(String cmd, String message, Callback callback) {
        // Body is {business:{cmd, message}} encoded as UTF-8, the same encoding roomMessage
        // decodes.
        V2TIMManager.getInstance().sendGroupCustomMessage(data("cmd", cmd, "message", message).getBytes(StandardCharsets.UTF_8), String.valueOf(mRoomId),
                V2TIMMessage.V2TIM_PRIORITY_NORMAL, sent(callback));
    }

    /** 邀请的 id 同步返回；发送的结果由 callback 应答 */
    public String sendInvitation(String cmd, String userId, String content, TRTCVoiceRoomCallback.ActionCallback callback) {
        // Data is {business:{cmd, content}}, the keys the receiving listener reads; onlineUserOnly
        // is true and no offline push info is given.
        return V2TIMManager.getSignalingManager().invite(userId, data("cmd", cmd, "content", content), true, null, 0, answer(callback));
    }

    public void acceptInvitation(String id, TRTCVoiceRoomCallback.ActionCallback callback) {
        // Replies carry an empty business body so the other side's listener recognises them as
        // this room's.
        V2TIMManager.getSignalingManager().accept(id, data(), answer(callback));
    }

    public void rejectInvitation(String id, TRTCVoiceRoomCallback.ActionCallback callback) {
        V2TIMManager.getSignalingManager().reject(id, data(), answer(callback));
    }

    public void cancelInvitation(String id, TRTCVoiceRoomCallback.ActionCallback callback) {
        V2TIMManager.getSignalingManager().cancel(id, data(), answer(callback));
    }
}
