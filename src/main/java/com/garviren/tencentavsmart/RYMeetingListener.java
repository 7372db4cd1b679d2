/*
 * Turns meeting SDK delegate events into JSON messages sent to a uni-app JS callback. getListener
 * builds one anonymous TRTCMeetingDelegate on its first call and caches it. Each handler reads the
 * callback field when the event fires, so setCallback may be called before or after getListener. A
 * handler does nothing while no callback is set. Otherwise it builds a JSONObject whose
 * "eventType" names the event, adds the event's arguments, and sends it with invokeAndKeepAlive.
 * Text and custom messages first pass the sender through the shared RYTrtcMeetingDataModel to turn
 * UserInfo into JSON.
 */
package com.garviren.tencentavsmart;

import com.alibaba.fastjson.JSONObject;
import com.garviren.tencentavsmart.model.meeting.TRTCMeetingDef;
import com.garviren.tencentavsmart.model.meeting.TRTCMeetingDelegate;
import com.tencent.trtc.TRTCCloudDef;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.List;

public class RYMeetingListener {

    /**
     * Cached delegate. It is null until the first getListener call builds it, and is then returned
     * unchanged by every later call on this instance.
     */
    private TRTCMeetingDelegate mListener;
    /**
     * JS function that receives every event. While it is null, all handlers drop their events
     * without sending anything.
     */
    private UniJSCallback mMeetingListenCallback;
    /**
     * Shared singleton used only to convert a message sender's UserInfo into JSON.
     */
    private RYTrtcMeetingDataModel dataModel;

    public RYMeetingListener() {
        mListener = null;
        // Fetched once at construction, so both message handlers use the same converter instance.
        dataModel = RYTrtcMeetingDataModel.getInstance();
    }

    public void setCallback(UniJSCallback callback) {
        mMeetingListenCallback = callback;
    }

    /**
     * Builds the delegate on the first call and returns the cached object afterwards. Handing the
     * same delegate to a meeting twice therefore registers one listener, not two.
     */
    public TRTCMeetingDelegate getListener() {
        if (mListener == null) {
            mListener = new TRTCMeetingDelegate() {
                @Override
                public void onError(int errCode, String errMsg) {
                    if (mMeetingListenCallback == null) {
                        return;
                    }

                    JSONObject callbackData = new JSONObject();
                    callbackData.put("eventType", "onError");
                    callbackData.put("code", errCode);
                    callbackData.put("msg", errMsg);
                    // invokeAndKeepAlive is used instead of invoke so the JS callback stays
                    // registered. Without it, later events could not reach the same JS function.
                    mMeetingListenCallback.invokeAndKeepAlive(callbackData);
                }

                @Override
                public void onRoomDestroy(String roomId) {
                    if (mMeetingListenCallback == null) {
                        return;
                    }

                    JSONObject callbackData = new JSONObject();
                    callbackData.put("eventType", "onRoomDestroy");
                    // Only the room id is forwarded; no user data is attached to this event.
                    callbackData.put("roomId", roomId);
                    mMeetingListenCallback.invokeAndKeepAlive(callbackData);
                }

                @Override
                public void onNetworkQuality(TRTCCloudDef.TRTCQuality trtcQuality, List<TRTCCloudDef.TRTCQuality> list) {
                    if (mMeetingListenCallback == null) {
                        return;
                    }
                }

                @Override
                public void onUserVolumeUpdate(String userId, int volume) {
                    if (mMeetingListenCallback == null) {
                        return;
                    }

                    JSONObject callbackData = new JSONObject();
                    callbackData.put("eventType", "onUserVolumeUpdate");
                    callbackData.put("userId", userId);
                    // The volume is forwarded exactly as the SDK reports it, with no scaling or
                    // mapping.
                    callbackData.put("volume", volume);
                    mMeetingListenCallback.invokeAndKeepAlive(callbackData);
                }

                @Override
                public void onUserEnterRoom(String userId) {
                    if (mMeetingListenCallback == null) {
                        return;
                    }

                    JSONObject callbackData = new JSONObject();
                    callbackData.put("eventType", "onUserEnterRoom");
                    // Enter and leave events carry only the user id. JS has to look up profile
                    // data itself if it needs it.
                    callbackData.put("userId", userId);
                    mMeetingListenCallback.invokeAndKeepAlive(callbackData);
                }

                @Override
                public void onUserLeaveRoom(String userId) {
                    if (mMeetingListenCallback == null) {
                        return;
                    }

                    JSONObject callbackData = new JSONObject();
                    callbackData.put("eventType", "onUserLeaveRoom");
                    callbackData.put("userId", userId);
                    mMeetingListenCallback.invokeAndKeepAlive(callbackData);
                }

                @Override
                public void onUserVideoAvailable(String userId, boolean available) {
                    if (mMeetingListenCallback == null) {
                        return;
                    }

                    JSONObject callbackData = new JSONObject();
                    callbackData.put("eventType", "onUserVideoAvailable");
                    callbackData.put("userId", userId);
                    // The available flag is a JSON boolean, so JS can toggle the remote video view
                    // directly from it.
                    callbackData.put("available", available);
                    mMeetingListenCallback.invokeAndKeepAlive(callbackData);
                }

                @Override
                public void onUserAudioAvailable(String userId, boolean available) {
                    if (mMeetingListenCallback == null) {
                        return;
                    }

                    JSONObject callbackData = new JSONObject();
                    callbackData.put("eventType", "onUserAudioAvailable");
                    callbackData.put("userId", userId);
                    callbackData.put("available", available);
                    mMeetingListenCallback.invokeAndKeepAlive(callbackData);
                }

                @Override
                public void onRecvRoomTextMsg(String message, TRTCMeetingDef.UserInfo userInfo) {
                    if (mMeetingListenCallback == null) {
                        return;
                    }

                    // The sender is converted before the payload is built. The "userInfo" field
                    // therefore holds a nested JSON object, not the SDK type.
                    JSONObject userInfoData = dataModel.jsMeetingUserInfo(userInfo);

                    JSONObject callbackData = new JSONObject();
                    callbackData.put("eventType", "onRecvRoomTextMsg");
                    callbackData.put("userInfo", userInfoData);
                    callbackData.put("message", message);
                    mMeetingListenCallback.invokeAndKeepAlive(callbackData);
                }

                @Override
                public void onRecvRoomCustomMsg(String cmd, String message, TRTCMeetingDef.UserInfo userInfo) {
                    if (mMeetingListenCallback == null) {
                        return;
                    }

                    JSONObject userInfoData = dataModel.jsMeetingUserInfo(userInfo);

                    JSONObject callbackData = new JSONObject();
                    callbackData.put("eventType", "onRecvRoomCustomMsg");
                    callbackData.put("userInfo", userInfoData);
                    // The cmd string travels next to the message so JS can tell kinds of custom
                    // message apart, e.g.
                    // {"eventType":"onRecvRoomCustomMsg","cmd":"x","message":"...","userInfo":{...}}.
                    callbackData.put("cmd", cmd);
                    callbackData.put("message", message);
                    mMeetingListenCallback.invokeAndKeepAlive(callbackData);
                }

                @Override
                public void onScreenCaptureStarted() {
                    if (mMeetingListenCallback == null) {
                        return;
                    }

                    JSONObject callbackData = new JSONObject();
                    // The start, pause and resume screen-capture events carry no data beyond
                    // eventType.
                    callbackData.put("eventType", "onScreenCaptureStarted");
                    mMeetingListenCallback.invokeAndKeepAlive(callbackData);
                }

                @Override
                public void onScreenCapturePaused() {
                    if (mMeetingListenCallback == null) {
                        return;
                    }

                    JSONObject callbackData = new JSONObject();
                    callbackData.put("eventType", "onScreenCapturePaused");
                    mMeetingListenCallback.invokeAndKeepAlive(callbackData);
                }

                @Override
                public void onScreenCaptureResumed() {
                    if (mMeetingListenCallback == null) {
                        return;
                    }

                    JSONObject callbackData = new JSONObject();
                    callbackData.put("eventType", "onScreenCaptureResumed");
                    mMeetingListenCallback.invokeAndKeepAlive(callbackData);
                }

                @Override
                public void onScreenCaptureStopped(int reason) {
                    if (mMeetingListenCallback == null) {
                        return;
                    }

                    JSONObject callbackData = new JSONObject();
                    callbackData.put("eventType", "onScreenCaptureStopped");
                    // The stop reason is forwarded as the raw SDK int, without translation.
                    callbackData.put("reason", reason);
                    mMeetingListenCallback.invokeAndKeepAlive(callbackData);
                }
            };
        }
        // Callers get the cached delegate even when no callback is set yet. Its events are simply
        // dropped until setCallback supplies one.
        return mListener;
    }
}
