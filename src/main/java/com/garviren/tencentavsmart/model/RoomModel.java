/*
 * Base model for rooms backed by both an IM group and a TRTC room. It logs in to IM, records the
 * current room and its owner, and uses listeners to filter group events and messages down to the
 * current room before passing them to one delegate. Subclasses supply userInfo and exitTrtc.
 * Before entering TRTC they call enter to get the parameters, and they feed TRTC's onEnterRoom
 * result to entered, which answers the stored callback. login has to succeed first, because enter
 * copies the credentials that login stores. Video setters share one encoder parameter object.
 */
package com.garviren.tencentavsmart.model;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMGroupListener;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * 直播间、会议和语聊房共用的部分：IM 账号、房间群（群 ID 为房间号）的成员、消息和用户资料，TRTC 房间的进房参数和视频编码，
 * 事件代理 D（用户信息为 U）。结果答成 (code, msg)，0 为成功；房间自定义消息为 {"cmd":..,"message":..}。
 */
public abstract class RoomModel<D extends RoomModel.Delegate<U>, U> extends TRTCCloudHolder {
    /**
     * Result callback. Code 0 is success. Other codes are the IM or TRTC error code, or -1 for
     * checks made locally in login and leave.
     */
    public interface Callback {
        void onCallback(int code, String msg);
    }

    /** 各房间共有的事件：房间解散、房间消息，和观众进出（会议没有观众，不理会） */
    public interface Delegate<U> {
        void onRoomDestroy(String roomId);

        void onRecvRoomTextMsg(String message, U userInfo);

        void onRecvRoomCustomMsg(String cmd, String message, U userInfo);

        default void onAudienceEnter(U userInfo) {
        }

        default void onAudienceExit(U userInfo) {
        }
    }

    /**
     * Used by login to initialise the IM SDK.
     */
    protected final Context mContext;
    /**
     * Holds a single delegate. While it is null, fire drops every event.
     */
    private D mDelegate;
    /**
     * mSdkAppId, mUserId and mUserSig are set only after a successful IM login, and enter copies
     * them into the TRTC parameters.
     */
    protected int mSdkAppId;
    protected String mUserId;
    protected String mUserSig;
    /** 当前房间（0 为不在房间）和它的房主 */
    protected int mRoomId;
    protected String mOwnerId;
    /**
     * The enter-room callback still waiting for TRTC's answer. entered clears it, so the TRTC
     * result is reported at most once.
     */
    private Callback mEnterRoomCallback;
    /**
     * One shared encoder parameter object, so each video setter keeps the earlier values. For
     * example, after setVideoResolution and then setVideoFps, the resolution is still sent.
     */
    private final TRTCCloudDef.TRTCVideoEncParam mVideoEncParam = new TRTCCloudDef.TRTCVideoEncParam();
    /**
     * Read only by startMicrophone, so a change made with setAudioQuality takes effect the next
     * time the microphone starts.
     */
    protected int mAudioQuality = TRTCCloudDef.TRTC_AUDIO_QUALITY_DEFAULT;

    protected RoomModel(Context context, TRTCCloud trtcCloud) {
        mContext = context;
        // Stores the engine in the field inherited from TRTCCloudHolder, which both the media
        // methods here and screen sharing use.
        mTRTCCloud = trtcCloud;
    }

    /** 群成员在事件里的用户信息 */
    protected abstract U userInfo(V2TIMGroupMemberInfo member);

    /** 房间群自定义消息 {"cmd":..,"message":..}；不是时为 null */
    protected JSONObject roomMessage(byte[] customData) {
        // Parses the payload with json. A payload that is not JSON gives null, and RoomMsgListener
        // then drops the message.
        return json(customData);
    }

    /** 房间群的观众进出和解散（先离开 TRTC 房间） */
    public class RoomGroupListener extends V2TIMGroupListener {
        @Override
        public void onMemberEnter(String groupID, List<V2TIMGroupMemberInfo> memberList) {
            // Events from any group other than the current room are ignored, and while mRoomId is
            // 0 every group is ignored. One onAudienceEnter is fired for each member in the list.
            if (isRoom(groupID)) {
                for (V2TIMGroupMemberInfo member : memberList) {
                    fire(d -> d.onAudienceEnter(userInfo(member)));
                }
            }
        }

        @Override
        public void onMemberLeave(String groupID, V2TIMGroupMemberInfo member) {
            if (isRoom(groupID)) {
                fire(d -> d.onAudienceExit(userInfo(member)));
            }
        }

        @Override
        public void onGroupDismissed(String groupID, V2TIMGroupMemberInfo opUser) {
            if (isRoom(groupID)) {
                // TRTC is left before the delegate hears onRoomDestroy, so the delegate sees the
                // room already exited.
                exitTrtc();
                fire(d -> d.onRoomDestroy(groupID));
            }
        }
    }

    /** 房间群的文本和自定义消息 */
    public class RoomMsgListener extends V2TIMSimpleMsgListener {
        @Override
        public void onRecvGroupTextMessage(String msgID, String groupID, V2TIMGroupMemberInfo sender, String text) {
            if (isRoom(groupID)) {
                fire(d -> d.onRecvRoomTextMsg(text, userInfo(sender)));
            }
        }

        @Override
        public void onRecvGroupCustomMessage(String msgID, String groupID, V2TIMGroupMemberInfo sender, byte[] customData) {
            // The payload is parsed before the room check. If the payload is not JSON or the group
            // is a different one, the message is dropped. Missing cmd or message keys are
            // delivered as null.
            JSONObject message = roomMessage(customData);
            if (isRoom(groupID) && message != null) {
                fire(d -> d.onRecvRoomCustomMsg(message.getString("cmd"), message.getString("message"), userInfo(sender)));
            }
        }
    }

    public void setDelegate(D delegate) {
        mDelegate = delegate;
    }

    protected void fire(Consumer<D> event) {
        // The delegate is read once into a local variable, so the null check and the call always
        // use the same object even if setDelegate runs in between.
        D delegate = mDelegate;
        if (delegate != null) {
            event.accept(delegate);
        }
    }

    protected boolean isRoom(String groupId) {
        // Compares the room number in decimal form with the group ID. For example, room 1234
        // matches group "1234". Room 0 never matches.
        return mRoomId != 0 && String.valueOf(mRoomId).equals(groupId);
    }

    /** IM 操作成功时做 next，失败时回调错误 */
    protected static V2TIMCallback then(Callback callback, Runnable next) {
        // On success, next runs and becomes responsible for answering the callback. On error, the
        // IM code and description are passed on unchanged and next never runs.
        return new V2TIMCallback() {
            @Override
            public void onSuccess() {
                next.run();
            }

            @Override
            public void onError(int code, String desc) {
                callback.onCallback(code, desc);
            }
        };
    }

    protected static V2TIMCallback answer(Callback callback) {
        // Success is reported as (0, "success").
        return then(callback, () -> callback.onCallback(0, "success"));
    }

    protected static V2TIMValueCallback<V2TIMMessage> sent(Callback callback) {
        // The sent message object is discarded. Only success or the error code reaches the
        // callback.
        return new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onSuccess(V2TIMMessage message) {
                callback.onCallback(0, "success");
            }

            @Override
            public void onError(int code, String desc) {
                callback.onCallback(code, desc);
            }
        };
    }

    /** 文本或收到的自定义消息里的 JSON；不是 JSON 时为 null */
    protected static JSONObject json(Object data) {
        try {
            // Byte arrays are decoded as UTF-8 and strings are parsed directly. Any parse failure
            // or wrong argument type throws a RuntimeException, which is turned into null.
            return JSON.parseObject(data instanceof byte[] ? new String((byte[]) data, StandardCharsets.UTF_8) : (String) data);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** 这些用户的 IM 资料，按 userId；查不到的不在其中 */
    protected static void profiles(List<String> userIds, Consumer<Map<String, V2TIMUserFullInfo>> answer) {
        Map<String, V2TIMUserFullInfo> profiles = new HashMap<>();
        // An empty list is answered at once with an empty map and makes no IM request.
        if (userIds.isEmpty()) {
            answer.accept(profiles);
            return;
        }
        V2TIMManager.getInstance().getUsersInfo(userIds, new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
            @Override
            public void onSuccess(List<V2TIMUserFullInfo> infos) {
                for (V2TIMUserFullInfo info : infos) {
                    profiles.put(info.getUserID(), info);
                }
                answer.accept(profiles);
            }

            @Override
            public void onError(int code, String desc) {
                // On error the consumer still gets the map, which is empty, so callers receive an
                // answer on both paths.
                answer.accept(profiles);
            }
        });
    }

    public void login(int sdkAppId, String userId, String userSig, Callback callback) {
        if (!V2TIMManager.getInstance().initSDK(mContext, sdkAppId, new V2TIMSDKConfig())) {
            // An initSDK failure is reported as -1 and no login is attempted.
            callback.onCallback(-1, "sdkAppId is invalid");
            return;
        }
        // The credentials are stored and onLogin runs only on success, so after a failed login
        // enter keeps using whatever was stored before.
        V2TIMManager.getInstance().login(userId, userSig, then(callback, () -> {
            mSdkAppId = sdkAppId;
            mUserId = userId;
            mUserSig = userSig;
            onLogin();
            callback.onCallback(0, "login success");
        }));
    }

    /** 登录成功、回调之前 */
    protected void onLogin() {
    }

    public void logout(Callback callback) {
        V2TIMManager.getInstance().logout(answer(callback));
    }

    public void setSelfProfile(String userName, String avatarUrl, Callback callback) {
        V2TIMUserFullInfo info = new V2TIMUserFullInfo();
        // Only non-null arguments are set, so passing null leaves that profile field out of the
        // update.
        if (userName != null) {
            info.setNickname(userName);
        }
        if (avatarUrl != null) {
            info.setFaceUrl(avatarUrl);
        }
        V2TIMManager.getInstance().setSelfInfo(info, answer(callback));
    }

    public void sendRoomTextMsg(String message, Callback callback) {
        // Sent to the group whose ID is the room number, with priority 0. While mRoomId is 0 the
        // target is group "0".
        V2TIMManager.getInstance().sendGroupTextMessage(message, String.valueOf(mRoomId), 0, sent(callback));
    }

    public void sendRoomCustomMsg(String cmd, String message, Callback callback) {
        JSONObject custom = new JSONObject();
        // Builds the same {"cmd","message"} shape that roomMessage reads, and encodes it as UTF-8
        // to match how json decodes it.
        custom.put("cmd", cmd);
        custom.put("message", message);
        V2TIMManager.getInstance().sendGroupCustomMessage(custom.toJSONString().getBytes(StandardCharsets.UTF_8), String.valueOf(mRoomId), 0, sent(callback));
    }

    protected boolean isOwner() {
        // Returns false while logged out, because mUserId is null until login succeeds.
        return mUserId != null && mUserId.equals(mOwnerId);
    }

    /** 进入 ownerId 的房间 roomId：以登录的用户进 TRTC 房间的参数；TRTC 的进房结果答给 callback */
    protected TRTCCloudDef.TRTCParams enter(int roomId, String ownerId, Callback callback) {
        // Room and owner are recorded before the caller enters TRTC, so isRoom and isOwner already
        // hold when the first group events arrive. The caller still has to pass the returned
        // parameters to TRTC itself.
        mRoomId = roomId;
        mOwnerId = ownerId;
        mEnterRoomCallback = callback;
        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
        params.sdkAppId = mSdkAppId;
        params.userId = mUserId;
        params.userSig = mUserSig;
        params.roomId = roomId;
        return params;
    }

    /** TRTC 的 onEnterRoom：进房失败时离开房间 */
    protected void entered(long result) {
        // The callback is taken and cleared first, so a repeated onEnterRoom, or one with no
        // pending enter, does nothing.
        Callback callback = mEnterRoomCallback;
        mEnterRoomCallback = null;
        if (callback == null) {
            return;
        }
        // Only a result above 0 counts as success. A result of 0 or below leaves TRTC and is
        // reported as the code; for example, -100 becomes (-100, "enter room failed").
        if (result > 0) {
            callback.onCallback(0, "enter room success");
        } else {
            exitTrtc();
            callback.onCallback((int) result, "enter room failed");
        }
    }

    /** 离开 TRTC 房间，清掉房间的状态 */
    protected abstract void exitTrtc();

    protected Runnable exit(Callback callback) {
        // Returned as a Runnable rather than run at once, so leave can either run it directly or
        // hand it to then as the success step.
        return () -> {
            exitTrtc();
            callback.onCallback(0, "success");
        };
    }

    /** 房主离开而房间还在，其他人退群 */
    protected void leave(Callback callback) {
        // A room number of 0 means no room. This is answered with -1 and no IM call is made.
        if (mRoomId == 0) {
            callback.onCallback(-1, "not in a room");
        } else if (isOwner()) {
            // The owner leaves TRTC without quitting the group. Other members quit the group first
            // and leave TRTC only if quitting succeeds. If quitting fails, they get the IM error.
            exit(callback).run();
        } else {
            V2TIMManager.getInstance().quitGroup(String.valueOf(mRoomId), then(callback, exit(callback)));
        }
    }

    public void setVideoResolution(int resolution) {
        mVideoEncParam.videoResolution = resolution;
        // Each setter changes one field and then resends the whole parameter object.
        mTRTCCloud.setVideoEncoderParam(mVideoEncParam);
    }

    public void setVideoFps(int fps) {
        mVideoEncParam.videoFps = fps;
        mTRTCCloud.setVideoEncoderParam(mVideoEncParam);
    }

    public void setVideoBitrate(int bitrate) {
        mVideoEncParam.videoBitrate = bitrate;
        mTRTCCloud.setVideoEncoderParam(mVideoEncParam);
    }

    public TXBeautyManager getBeautyManager() {
        return mTRTCCloud.getBeautyManager();
    }

    public void startMicrophone() {
        mTRTCCloud.startLocalAudio(mAudioQuality);
    }

    public void stopMicrophone() {
        mTRTCCloud.stopLocalAudio();
    }

    /** 下次打开麦克风时的音质 */
    public void setAudioQuality(int quality) {
        mAudioQuality = quality;
    }

    public void muteLocalAudio(boolean mute) {
        mTRTCCloud.muteLocalAudio(mute);
    }

    public void muteRemoteAudio(String userId, boolean mute) {
        mTRTCCloud.muteRemoteAudio(userId, mute);
    }

    public void muteAllRemoteAudio(boolean mute) {
        mTRTCCloud.muteAllRemoteAudio(mute);
    }

    public void setSpeaker(boolean useSpeaker) {
        // true routes audio to the speakerphone and false routes it to the earpiece.
        mTRTCCloud.getDeviceManager().setAudioRoute(useSpeaker ? TXDeviceManager.TXAudioRoute.TXAudioRouteSpeakerphone : TXDeviceManager.TXAudioRoute.TXAudioRouteEarpiece);
    }

    public void setAudioCaptureVolume(int volume) {
        mTRTCCloud.setAudioCaptureVolume(volume);
    }

    public void setAudioPlayoutVolume(int volume) {
        mTRTCCloud.setAudioPlayoutVolume(volume);
    }

    public TXAudioEffectManager getAudioEffectManager() {
        return mTRTCCloud.getAudioEffectManager();
    }
}
