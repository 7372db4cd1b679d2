/*
 * Forwards karaoke room events from the SDK to a uni-app JavaScript callback. getListener lazily
 * builds a single TRTCKaraokeRoomDelegate; most of its handlers turn their arguments into a
 * fastjson JSONObject tagged with an eventType string and send it through the callback stored by
 * setCallback. Room, seat, user and volume objects are converted to JSON by the
 * RYTrtcKaraokeDataModel obtained in the constructor, while plain values are put directly. Each
 * handler reads the callback field when the event arrives, so setCallback may run before or after
 * the delegate is handed out, and events that arrive while no callback is set are dropped.
 */
package com.garviren.tencentavsmart;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garviren.tencentavsmart.model.karaoke.TRTCKaraokeRoomDef;
import com.garviren.tencentavsmart.model.karaoke.TRTCKaraokeRoomDelegate;
import com.tencent.trtc.TRTCCloudDef;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.List;

/**
 * 卡拉OK监听
 */
public class RYKaraokeListener {

    /**
     * The JS callback that receives the forwarded events. While it is null, every handler returns
     * before building any JSON, so events from that time are lost rather than queued and delivered
     * later.
     */
    private UniJSCallback mKaraokeListenCallback;
    private Boolean isDebugLog = false;
    /**
     * Converter from SDK room types to JSON, obtained once from getInstance in the constructor and
     * shared by all handlers of this listener's delegate.
     */
    private RYTrtcKaraokeDataModel dataModel;

    public RYKaraokeListener() {
        dataModel = RYTrtcKaraokeDataModel.getInstance();
    }

    /**
     * Takes effect from the next event, even on a delegate that was already handed out, because
     * the handlers read this field each time. Passing null stops all forwarding until a new
     * callback is set.
     */
    public void setCallback(UniJSCallback callback) {
        mKaraokeListenCallback = callback;
    }

    public void setIsDebugLog(Boolean enable) {
        isDebugLog = enable;
    }

    /**
     * The cached delegate. It is created on the first getListener call and reused afterwards, so
     * repeated calls return the same object.
     */
    private TRTCKaraokeRoomDelegate      mListener         = null;

    /**
     * The anonymous delegate is an inner class, so it keeps a reference to this listener and
     * always reads its current callback and dataModel fields.
     */
    public TRTCKaraokeRoomDelegate getListener() {
        if (mListener == null) {
            mListener = new TRTCKaraokeRoomDelegate() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    // Every handler repeats this guard, so nothing is converted or sent until a
                    // callback exists.
                    if (mKaraokeListenCallback == null) {
                        return;
                    }

                    // Error and warning events share the shape eventType, code and message, so the
                    // JS side can read both with the same keys.
                    JSONObject eventInfo = new JSONObject();
                    eventInfo.put("eventType", "onError");
                    eventInfo.put("code", errorCode);
                    eventInfo.put("message", errorMsg);

                    // invokeAndKeepAlive leaves the JS function registered after this call, so the
                    // same function keeps receiving later events instead of only the first one.
                    mKaraokeListenCallback.invokeAndKeepAlive(eventInfo);
                }

                @Override
                public void onWarning(int warningCode, String warningMsg) {
                    if (mKaraokeListenCallback == null) {
                        return;
                    }

                    JSONObject eventInfo = new JSONObject();
                    eventInfo.put("eventType", "onWarning");
                    eventInfo.put("code", warningCode);
                    eventInfo.put("message", warningMsg);

                    mKaraokeListenCallback.invokeAndKeepAlive(eventInfo);
                }

                @Override
                public void onDebugLog(String msg) {
                    if (mKaraokeListenCallback == null) {
                        return;
                    }

                    // Debug log events carry only a message, with no code key as in errors and
                    // warnings.
                    JSONObject eventInfo = new JSONObject();
                    eventInfo.put("eventType", "onDebugLog");
                    eventInfo.put("message", msg);

                    mKaraokeListenCallback.invokeAndKeepAlive(eventInfo);

                }

                @Override
                public void onRoomDestroy(String roomId) {
                    if (mKaraokeListenCallback == null) {
                        return;
                    }

                    // Only the room id is sent with this event; no other room fields are included.
                    JSONObject eventInfo = new JSONObject();
                    eventInfo.put("eventType", "onRoomDestroy");
                    eventInfo.put("roomId", roomId);

                    mKaraokeListenCallback.invokeAndKeepAlive(eventInfo);

                }

                @Override
                public void onRoomInfoChange(TRTCKaraokeRoomDef.RoomInfo roomInfo) {
                    if (mKaraokeListenCallback == null) {
                        return;
                    }

                    // The data model defines the JSON shape, so roomInfo here has the same keys
                    // that jsRoomInfo gives anywhere else it is used.
                    JSONObject roomInfoRet = dataModel.jsRoomInfo(roomInfo);

                    JSONObject eventInfo = new JSONObject();
                    eventInfo.put("eventType", "onRoomInfoChange");
                    eventInfo.put("roomInfo", roomInfoRet);

                    mKaraokeListenCallback.invokeAndKeepAlive(eventInfo);
                }

                @Override
                public void onSeatListChange(List<TRTCKaraokeRoomDef.SeatInfo> seatInfoList) {
                    if (mKaraokeListenCallback == null) {
                        return;
                    }

                    // The list the SDK passes is converted by jsSeatInfoList into a JSONArray and
                    // sent whole under seatInfoList. For example, a list of eight seats becomes an
                    // eight-element array.
                    JSONArray seatInfoListRet = dataModel.jsSeatInfoList(seatInfoList);

                    JSONObject eventInfo = new JSONObject();
                    eventInfo.put("eventType", "onSeatListChange");
                    eventInfo.put("seatInfoList", seatInfoListRet);

                    mKaraokeListenCallback.invokeAndKeepAlive(eventInfo);
                }

                @Override
                public void onAnchorEnterSeat(int index, TRTCKaraokeRoomDef.UserInfo user) {
                    if (mKaraokeListenCallback == null) {
                        return;
                    }

                    // index is the seat position and userInfo is the converted user. The leave
                    // event below uses the same two keys, so enter and leave differ only in
                    // eventType.
                    JSONObject userInfoRet = dataModel.jsUserInfo(user);
                    JSONObject eventInfo = new JSONObject();
                    eventInfo.put("eventType", "onAnchorEnterSeat");
                    eventInfo.put("index", index);
                    eventInfo.put("userInfo", userInfoRet);

                    mKaraokeListenCallback.invokeAndKeepAlive(eventInfo);
                }

                @Override
                public void onAnchorLeaveSeat(int index, TRTCKaraokeRoomDef.UserInfo user) {
                    if (mKaraokeListenCallback == null) {
                        return;
                    }

                    JSONObject userInfoRet = dataModel.jsUserInfo(user);

                    JSONObject eventInfo = new JSONObject();
                    eventInfo.put("eventType", "onAnchorLeaveSeat");
                    eventInfo.put("index", index);
                    eventInfo.put("userInfo", userInfoRet);

                    mKaraokeListenCallback.invokeAndKeepAlive(eventInfo);
                }

                @Override
                public void onSeatMute(int index, boolean isMute) {
                    if (mKaraokeListenCallback == null) {
                        return;
                    }

                    // Seat mute, seat close and microphone mute each send a boolean, but under
                    // three different keys: isMute, isClose and mute. JS code must read the key
                    // that matches the eventType.
                    JSONObject eventInfo = new JSONObject();
                    eventInfo.put("eventType", "onSeatMute");
                    eventInfo.put("index", index);
                    eventInfo.put("isMute", isMute);

                    mKaraokeListenCallback.invokeAndKeepAlive(eventInfo);
                }

                @Override
                public void onUserMicrophoneMute(String userId, boolean mute) {
                    if (mKaraokeListenCallback == null) {
                        return;
                    }

                    JSONObject eventInfo = new JSONObject();
                    // This event is identified by userId instead of a seat index, unlike the seat
                    // events around it.
                    eventInfo.put("eventType", "onUserMicrophoneMute");
                    eventInfo.put("userId", userId);
                    eventInfo.put("mute", mute);

                    mKaraokeListenCallback.invokeAndKeepAlive(eventInfo);
                }

                @Override
                public void onSeatClose(int index, boolean isClose) {
                    if (mKaraokeListenCallback == null) {
                        return;
                    }

                    JSONObject eventInfo = new JSONObject();
                    eventInfo.put("eventType", "onSeatClose");
                    eventInfo.put("index", index);
                    eventInfo.put("isClose", isClose);

                    mKaraokeListenCallback.invokeAndKeepAlive(eventInfo);
                }

                @Override
                public void onAudienceEnter(TRTCKaraokeRoomDef.UserInfo user) {
                    if (mKaraokeListenCallback == null) {
                        return;
                    }

                    // Audience enter and exit send only the converted userInfo, with no index key.
                    JSONObject userInfoRet = dataModel.jsUserInfo(user);

                    JSONObject eventInfo = new JSONObject();
                    eventInfo.put("eventType", "onAudienceEnter");
                    eventInfo.put("userInfo", userInfoRet);

                    mKaraokeListenCallback.invokeAndKeepAlive(eventInfo);
                }

                @Override
                public void onAudienceExit(TRTCKaraokeRoomDef.UserInfo user) {
                    if (mKaraokeListenCallback == null) {
                        return;
                    }

                    JSONObject userInfoRet = dataModel.jsUserInfo(user);

                    JSONObject eventInfo = new JSONObject();
                    eventInfo.put("eventType", "onAudienceExit");
                    eventInfo.put("userInfo", userInfoRet);

                    mKaraokeListenCallback.invokeAndKeepAlive(eventInfo);
                }

                // Network quality is not forwarded to JS.
                @Override
                public void onNetworkQuality(TRTCCloudDef.TRTCQuality trtcQuality, List<TRTCCloudDef.TRTCQuality> arrayList) {
                    if (mKaraokeListenCallback == null) {
                        return;
                    }
                }

                @Override
                public void onUserVolumeUpdate(List<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
                    if (mKaraokeListenCallback == null) {
                        return;
                    }

                    // Per-user volumes are converted by jsVolumeInfoList and sent under
                    // userVolumeList, while totalVolume is put as the raw int the SDK reported.
                    JSONArray volumeInfoRet = dataModel.jsVolumeInfoList(userVolumes);

                    JSONObject eventInfo = new JSONObject();
                    eventInfo.put("eventType", "onUserVolumeUpdate");
                    eventInfo.put("userVolumeList", volumeInfoRet);
                    eventInfo.put("totalVolume", totalVolume);

                    mKaraokeListenCallback.invokeAndKeepAlive(eventInfo);

                }

                @Override
                public void onRecvRoomTextMsg(String message, TRTCKaraokeRoomDef.UserInfo userInfo) {
                    if (mKaraokeListenCallback == null) {
                        return;
                    }

                    // The sender is converted with jsUserInfo, so JS receives the sender's details
                    // together with the text.
                    JSONObject userInfoRet = dataModel.jsUserInfo(userInfo);

                    JSONObject eventInfo = new JSONObject();
                    eventInfo.put("eventType", "onRecvRoomTextMsg");
                    eventInfo.put("message", message);
                    eventInfo.put("userInfo", userInfoRet);

                    mKaraokeListenCallback.invokeAndKeepAlive(eventInfo);

                }

                @Override
                public void onRecvRoomCustomMsg(String cmd, String message, TRTCKaraokeRoomDef.UserInfo userInfo) {
                    if (mKaraokeListenCallback == null) {
                        return;
                    }

                    // This JSON carries cmd and message; the userInfo argument is not put into it.
                    JSONObject eventInfo = new JSONObject();
                    eventInfo.put("eventType", "onRecvRoomCustomMsg");
                    eventInfo.put("cmd", cmd);
                    eventInfo.put("message", message);

                    mKaraokeListenCallback.invokeAndKeepAlive(eventInfo);

                }

                @Override
                public void onReceiveNewInvitation(String id, String inviter, String cmd, String content) {
                    if (mKaraokeListenCallback == null) {
                        return;
                    }

                    JSONObject eventInfo = new JSONObject();
                    eventInfo.put("eventType", "onReceiveNewInvitation");
                    // The SDK's id is sent under the key inviteId. The accept, reject and cancel
                    // events below use the same key, so JS can match those replies to this
                    // invitation by its value.
                    eventInfo.put("inviteId", id);
                    eventInfo.put("inviter", inviter);
                    eventInfo.put("cmd", cmd);
                    eventInfo.put("content", content);

                    mKaraokeListenCallback.invokeAndKeepAlive(eventInfo);

                }

                @Override
                public void onInviteeAccepted(String id, String invitee) {
                    if (mKaraokeListenCallback == null) {
                        return;
                    }

                    JSONObject eventInfo = new JSONObject();
                    // Accepted and rejected events have the same keys, inviteId and invitee; only
                    // eventType tells them apart.
                    eventInfo.put("eventType", "onInviteeAccepted");
                    eventInfo.put("inviteId", id);
                    eventInfo.put("invitee", invitee);

                    mKaraokeListenCallback.invokeAndKeepAlive(eventInfo);

                }

                @Override
                public void onInviteeRejected(String id, String invitee) {
                    if (mKaraokeListenCallback == null) {
                        return;
                    }

                    JSONObject eventInfo = new JSONObject();
                    eventInfo.put("eventType", "onInviteeRejected");
                    eventInfo.put("inviteId", id);
                    eventInfo.put("invitee", invitee);

                    mKaraokeListenCallback.invokeAndKeepAlive(eventInfo);

                }

                @Override
                public void onInvitationCancelled(String id, String inviter) {
                    if (mKaraokeListenCallback == null) {
                        return;
                    }

                    JSONObject eventInfo = new JSONObject();
                    // Cancellation reports the inviter rather than an invitee, using the same key
                    // as onReceiveNewInvitation.
                    eventInfo.put("eventType", "onInvitationCancelled");
                    eventInfo.put("inviteId", id);
                    eventInfo.put("inviter", inviter);

                    mKaraokeListenCallback.invokeAndKeepAlive(eventInfo);

                }

                @Override
                public void onMusicProgressUpdate(int musicId, long current, long total) {
                    if (mKaraokeListenCallback == null) {
                        return;
                    }

                    JSONObject eventInfo = new JSONObject();
                    eventInfo.put("eventType", "onMusicProgressUpdate");
                    eventInfo.put("musicId", musicId);
                    // The current argument is sent under the key progress, and total is sent under
                    // total. Both are longs passed through unchanged, in whatever unit the SDK
                    // reports. For example, current 30000 and total 180000 are sent as progress
                    // 30000 and total 180000.
                    eventInfo.put("progress", current);
                    eventInfo.put("total", total);

                    mKaraokeListenCallback.invokeAndKeepAlive(eventInfo);
                }

                @Override
                public void onMusicPrepareToPlay(int musicId) {
                    if (mKaraokeListenCallback == null) {
                        return;
                    }

                    JSONObject eventInfo = new JSONObject();
                    eventInfo.put("eventType", "onMusicPrepareToPlay");
                    // The prepare and complete events carry only musicId, the same id that
                    // progress updates use for that track.
                    eventInfo.put("musicId", musicId);

                    mKaraokeListenCallback.invokeAndKeepAlive(eventInfo);
                }

                @Override
                public void onMusicCompletePlaying(int musicId) {
                    if (mKaraokeListenCallback == null) {
                        return;
                    }

                    JSONObject eventInfo = new JSONObject();
                    eventInfo.put("eventType", "onMusicCompletePlaying");
                    eventInfo.put("musicId", musicId);

                    mKaraokeListenCallback.invokeAndKeepAlive(eventInfo);
                }
            };
        }
        // Returns the cached delegate. A later setCallback call changes where its events go, with
        // no need to build a new delegate.
        return mListener;
    }
}
