/*
 * Forwards voice-room events to a uni-app JavaScript callback. getListener builds one
 * TRTCVoiceRoomDelegate on first use, and every handler in it packs its arguments into a
 * JSONObject tagged with an "eventType" string, then passes it to the callback stored by
 * setCallback. Room info, seat lists, user info and volume lists are first converted by the shared
 * RYTrtcVoiceRoomDataModel singleton. Handlers read the callback field when an event arrives, so
 * setCallback may run before or after getListener, and events are dropped while it is unset.
 * Volume updates are also gated by the flag set through setIsUserVolume.
 */
package com.garviren.tencentavsmart;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garviren.tencentavsmart.model.voiceRoom.TRTCVoiceRoomDef;
import com.garviren.tencentavsmart.model.voiceRoom.TRTCVoiceRoomDelegate;
import com.tencent.trtc.TRTCCloudDef;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.List;

/**
 * One instance caches one delegate, so the same delegate stays registered while the callback and
 * the volume flag stored here change underneath it.
 */
public class RYVoiceRoomListener {

    /**
     * Receives every event payload. The handlers call invokeAndKeepAlive, which lets uni-app call
     * the same callback again for each later event.
     */
    private UniJSCallback mVoiceRoomListenCallback;

    /**
     * Starts false, so volume events stay suppressed until enabled. It is a boxed Boolean: if
     * setIsUserVolume is given null, the check in onUserVolumeUpdate unboxes it and throws
     * NullPointerException.
     */
    private Boolean isUserVolume = false;

    /**
     * Built lazily by getListener and reused afterwards. Stays null until the first getListener
     * call.
     */
    private TRTCVoiceRoomDelegate mListener = null;

    /**
     * Taken once when the instance is constructed. Every handler that receives SDK objects uses it
     * to turn them into JSON before sending.
     */
    private RYTrtcVoiceRoomDataModel dataModel = RYTrtcVoiceRoomDataModel.getInstance();

    /**
     * Replacing the callback affects the next event, because handlers read this field at call time
     * rather than capturing it. Setting null makes every handler return early.
     */
    public void setCallback(UniJSCallback mVoiceRoomListenCallback) {
        this.mVoiceRoomListenCallback = mVoiceRoomListenCallback;
    }

    /**
     * Only onUserVolumeUpdate reads this flag. Other events are sent whatever its value.
     */
    public void setIsUserVolume(Boolean isUserVolume) {
        this.isUserVolume = isUserVolume;
    }

    /**
     * Returns the same delegate instance on every call once it is built, so registering it more
     * than once registers one object.
     */
    public TRTCVoiceRoomDelegate getListener() {

        if (mListener == null) {
            mListener = new TRTCVoiceRoomDelegate() {
                @Override
                public void onError(int errorCode, String errorMessage) {

                    // Every handler opens with this check, so events that arrive while no callback
                    // is set are discarded, not queued.
                    if (mVoiceRoomListenCallback == null) {
                        return;
                    }

                    // Payload shape shared by all handlers: a flat object whose "eventType" names
                    // the delegate method, plus one key per argument. For example, onError(10,
                    // "x") sends {"eventType":"onError","code":10,"message":"x"}.
                    JSONObject result = new JSONObject();
                    result.put("eventType","onError");
                    result.put("code",errorCode);
                    result.put("message",errorMessage);

                    mVoiceRoomListenCallback.invokeAndKeepAlive(result);
                }

                @Override
                public void onWarning(int warningCode, String warningMessage) {

                    if (mVoiceRoomListenCallback == null) {
                        return;
                    }

                    JSONObject result = new JSONObject();
                    // Same keys as onError ("code" and "message"), so JavaScript can tell the two
                    // apart only by eventType.
                    result.put("eventType","onWarning");
                    result.put("code",warningCode);
                    result.put("message",warningMessage);

                    mVoiceRoomListenCallback.invokeAndKeepAlive(result);
                }

                @Override
                public void onDebugLog(String log) {

                    if (mVoiceRoomListenCallback == null) {
                        return;
                    }

                    JSONObject result = new JSONObject();
                    result.put("eventType","onDebugLog");
                    // The log text goes under "message", matching the key used by errors and
                    // warnings.
                    result.put("message",log);

                    mVoiceRoomListenCallback.invokeAndKeepAlive(result);
                }

                @Override
                public void onRoomDestroy(String roomId) {

                    if (mVoiceRoomListenCallback == null) {
                        return;
                    }

                    JSONObject result = new JSONObject();
                    result.put("eventType","onRoomDestroy");
                    // Only the room id is sent, with no conversion step.
                    result.put("roomId",roomId);

                    mVoiceRoomListenCallback.invokeAndKeepAlive(result);
                }

                @Override
                public void onRoomInfoChange(TRTCVoiceRoomDef.RoomInfo roomInfo) {

                    if (mVoiceRoomListenCallback == null) {
                        return;
                    }
                    // Converted before the payload is built. The nested object is placed under
                    // "roomInfo" as a JSON value, not as a string.
                    JSONObject room = dataModel.jsRoomInfo(roomInfo);

                    JSONObject result = new JSONObject();
                    result.put("eventType","onRoomInfoChange");
                    result.put("roomInfo",room);

                    mVoiceRoomListenCallback.invokeAndKeepAlive(result);
                }

                @Override
                public void onSeatListChange(List<TRTCVoiceRoomDef.SeatInfo> seatInfoList) {

                    if (mVoiceRoomListenCallback == null) {
                        return;
                    }

                    // The whole seat list is converted in one call to a JSONArray that keeps the
                    // SDK list's order.
                    JSONArray array = dataModel.jsSeatInfoList(seatInfoList);

                    JSONObject result = new JSONObject();
                    result.put("eventType","onSeatListChange");
                    result.put("seatInfoList",array);

                    mVoiceRoomListenCallback.invokeAndKeepAlive(result);
                }

                @Override
                public void onAnchorEnterSeat(int index, TRTCVoiceRoomDef.UserInfo user) {

                    if (mVoiceRoomListenCallback == null) {
                        return;
                    }

                    // The seat index is passed through unchanged, and the user is converted by the
                    // same helper that enter, exit and message events use.
                    JSONObject userInfo = dataModel.jsUserInfo(user);

                    JSONObject result = new JSONObject();
                    result.put("eventType","onAnchorEnterSeat");
                    result.put("index",index);
                    result.put("userInfo",userInfo);

                    mVoiceRoomListenCallback.invokeAndKeepAlive(result);
                }

                @Override
                public void onAnchorLeaveSeat(int index, TRTCVoiceRoomDef.UserInfo user) {

                    if (mVoiceRoomListenCallback == null) {
                        return;
                    }

                    // Mirrors onAnchorEnterSeat with a different eventType, so a listener must
                    // switch on eventType to tell entering from leaving.
                    JSONObject userInfo = dataModel.jsUserInfo(user);

                    JSONObject result = new JSONObject();
                    result.put("eventType","onAnchorLeaveSeat");
                    result.put("index",index);
                    result.put("userInfo",userInfo);

                    mVoiceRoomListenCallback.invokeAndKeepAlive(result);
                }

                @Override
                public void onSeatMute(int index, boolean isMute) {

                    if (mVoiceRoomListenCallback == null) {
                        return;
                    }

                    // For example, onSeatMute(2, true) sends
                    // {"eventType":"onSeatMute","index":2,"isMute":true}.
                    JSONObject result = new JSONObject();
                    result.put("eventType","onSeatMute");
                    result.put("index",index);
                    result.put("isMute",isMute);

                    mVoiceRoomListenCallback.invokeAndKeepAlive(result);
                }

                @Override
                public void onUserMicrophoneMute(String userId, boolean mute) {

                    if (mVoiceRoomListenCallback == null) {
                        return;
                    }

                    // This event is keyed by user id, not by seat index, and its flag key is
                    // "mute" rather than "isMute".
                    JSONObject result = new JSONObject();
                    result.put("eventType","onUserMicrophoneMute");
                    result.put("userId",userId);
                    result.put("mute",mute);

                    mVoiceRoomListenCallback.invokeAndKeepAlive(result);
                }

                @Override
                public void onSeatClose(int index, boolean isClose) {

                    if (mVoiceRoomListenCallback == null) {
                        return;
                    }

                    // The seat index and the closed flag are sent as given.
                    JSONObject result = new JSONObject();
                    result.put("eventType","onSeatClose");
                    result.put("index",index);
                    result.put("isClose",isClose);

                    mVoiceRoomListenCallback.invokeAndKeepAlive(result);
                }

                @Override
                public void onAudienceEnter(TRTCVoiceRoomDef.UserInfo userInfo) {

                    if (mVoiceRoomListenCallback == null) {
                        return;
                    }


                    // Audience users go through the same user conversion as seated anchors.
                    JSONObject userInfoJs = dataModel.jsUserInfo(userInfo);

                    JSONObject result = new JSONObject();
                    result.put("eventType","onAudienceEnter");
                    result.put("userInfo",userInfoJs);

                    mVoiceRoomListenCallback.invokeAndKeepAlive(result);
                }

                @Override
                public void onAudienceExit(TRTCVoiceRoomDef.UserInfo userInfo) {

                    if (mVoiceRoomListenCallback == null) {
                        return;
                    }

                    // The payload has the same shape as onAudienceEnter; only eventType differs.
                    JSONObject userInfoJs = dataModel.jsUserInfo(userInfo);

                    JSONObject result = new JSONObject();
                    result.put("eventType","onAudienceExit");
                    result.put("userInfo",userInfoJs);

                    mVoiceRoomListenCallback.invokeAndKeepAlive(result);
                }

                @Override
                public void onUserVolumeUpdate(List<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {

                    if (mVoiceRoomListenCallback == null) {
                        return;
                    }

                    // Second gate after the callback check: volume reports are dropped unless
                    // setIsUserVolume(true) was called, which keeps these repeated events off the
                    // bridge by default.
                    if (!isUserVolume) {
                        return;
                    }

                    // Per-user volumes become an array under "userVolumeList", while the overall
                    // level is passed through as the integer "totalVolume".
                    JSONArray array = dataModel.jsVolumeInfoList(userVolumes);

                    JSONObject result = new JSONObject();
                    result.put("eventType","onUserVolumeUpdate");
                    result.put("userVolumeList",array);
                    result.put("totalVolume",totalVolume);

                    mVoiceRoomListenCallback.invokeAndKeepAlive(result);
                }

                @Override
                public void onRecvRoomTextMsg(String message, TRTCVoiceRoomDef.UserInfo userInfo) {

                    if (mVoiceRoomListenCallback == null) {
                        return;
                    }

                    // The message text is sent raw beside the converted sender.
                    JSONObject userJs = dataModel.jsUserInfo(userInfo);

                    JSONObject result = new JSONObject();
                    result.put("eventType","onRecvRoomTextMsg");
                    result.put("message",message);
                    result.put("userInfo",userJs);

                    mVoiceRoomListenCallback.invokeAndKeepAlive(result);
                }

                @Override
                public void onRecvRoomCustomMsg(String cmd, String message, TRTCVoiceRoomDef.UserInfo userInfo) {

                    if (mVoiceRoomListenCallback == null) {
                        return;
                    }

                    // The cmd and message strings are passed through without parsing, so their
                    // format is left to the JavaScript side.
                    JSONObject userJs = dataModel.jsUserInfo(userInfo);

                    JSONObject result = new JSONObject();
                    result.put("eventType","onRecvRoomCustomMsg");
                    result.put("cmd",cmd);
                    result.put("message",message);
                    result.put("userInfo",userJs);

                    mVoiceRoomListenCallback.invokeAndKeepAlive(result);
                }

                @Override
                public void onReceiveNewInvitation(String inviteId, String inviter, String cmd, String content) {

                    if (mVoiceRoomListenCallback == null) {
                        return;
                    }

                    // All four invitation fields are strings copied as given, with no conversion
                    // step.
                    JSONObject result = new JSONObject();
                    result.put("eventType","onReceiveNewInvitation");
                    result.put("inviteId",inviteId);
                    result.put("inviter",inviter);
                    result.put("cmd",cmd);
                    result.put("content",content);

                    mVoiceRoomListenCallback.invokeAndKeepAlive(result);
                }

                @Override
                public void onInviteeAccepted(String inviteId, String invitee) {

                    if (mVoiceRoomListenCallback == null) {
                        return;
                    }

                    // The accepted, rejected and cancelled handlers send the same two keys,
                    // "inviteId" and "invitee", and differ only in eventType.
                    JSONObject result = new JSONObject();
                    result.put("eventType","onInviteeAccepted");
                    result.put("inviteId",inviteId);
                    result.put("invitee",invitee);

                    mVoiceRoomListenCallback.invokeAndKeepAlive(result);
                }

                @Override
                public void onInviteeRejected(String inviteId, String invitee) {

                    if (mVoiceRoomListenCallback == null) {
                        return;
                    }

                    JSONObject result = new JSONObject();
                    result.put("eventType","onInviteeRejected");
                    result.put("inviteId",inviteId);
                    result.put("invitee",invitee);

                    mVoiceRoomListenCallback.invokeAndKeepAlive(result);
                }

                @Override
                public void onInvitationCancelled(String inviteId, String invitee) {

                    if (mVoiceRoomListenCallback == null) {
                        return;
                    }

                    // The second argument goes under "invitee", the same key the accept and reject
                    // events use.
                    JSONObject result = new JSONObject();
                    result.put("eventType","onInvitationCancelled");
                    result.put("inviteId",inviteId);
                    result.put("invitee",invitee);

                    mVoiceRoomListenCallback.invokeAndKeepAlive(result);
                }
            };
        }

        // Returns the cached delegate. Its handlers keep reading this object's callback and flag
        // fields for as long as the delegate is registered.
        return mListener;
    }
}
