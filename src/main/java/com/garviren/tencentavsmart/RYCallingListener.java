/*
 * Turns calling-engine callbacks into JSON events and pushes them through one long-lived JS
 * callback. getListener builds a single delegate once; each handler makes a JSONObject holding an
 * "eventType" string and that event's own fields, then passes it to invokeAndKeepAlive. The
 * callback and the two gating flags are fields read when each event arrives, so setting them after
 * getListener has been called still takes effect. Converting call types and quality objects is
 * left to the RYTrtcCallingDataModel singleton.
 */
package com.garviren.tencentavsmart;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garviren.tencentavsmart.model.calling.TRTCCallingDelegate;
import com.tencent.trtc.TRTCCloudDef;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RYCallingListener {
    /**
     * Gates onUserVoiceVolume. It starts false, so volume events are dropped until it is set to
     * true.
     */
    private Boolean isUserVolume = false;
    /**
     * Gates onNetworkQuality in the same way and also starts false.
     */
    private boolean isOnNetworkQuality = false;

    /**
     * Swapping the callback here redirects all later events, even from a delegate already handed
     * out, because every handler reads the field at event time. Setting it to null silences every
     * event.
     */
    public void setCallback(UniJSCallback mCallingListenCallback) {
        this.mCallingListenCallback = mCallingListenCallback;
    }
    private UniJSCallback mCallingListenCallback;

    public void setIsUserVolume(Boolean isUserVolume) {
        this.isUserVolume = isUserVolume;
    }
    public void setIsOnNetworkQuality(boolean isOnNetworkQuality) {
        this.isOnNetworkQuality = isOnNetworkQuality;
    }
    /**
     * Cached delegate. It stays null until the first getListener call.
     */
    private TRTCCallingDelegate mListener = null;
    /**
     * Taken from the singleton when this object is built and used only for call-type and quality
     * conversions.
     */
    private RYTrtcCallingDataModel dataModel = RYTrtcCallingDataModel.getInstance();

    /**
     * Only the first call creates the delegate. Later calls see a non-null mListener and return
     * the same instance, so the engine and this class share one set of handlers.
     */
    public TRTCCallingDelegate getListener() {
        if (null == mListener) {
            mListener = new TRTCCallingDelegate() {
                @Override
                public void onError(int i, String s) {
                    // Each handler returns early when no callback is set. Events that arrive
                    // before setCallback are lost, not queued.
                    if (mCallingListenCallback == null) return;
                    JSONObject map = new JSONObject();
                    map.put("eventType", "onError");
                    map.put("code", i);
                    map.put("msg", s);
                    // invokeAndKeepAlive keeps the JS callback registered, so the same function
                    // receives every later event instead of only the first.
                    mCallingListenCallback.invokeAndKeepAlive(map);
                }

                @Override
                public void onInvited(String sponsor, List<String> userIdList, boolean isFromGroup, int callType) {
                    if (mCallingListenCallback == null) return;
                    // The list is copied into a JSONArray one entry at a time so it serializes as
                    // a JS array. An empty list sends an empty array.
                    JSONArray userIdListJson = new JSONArray();
                    for (String userId : userIdList) {
                        userIdListJson.add(userId);
                    }
                    // callType goes through dataModel.jsCallType, so JS receives the converted
                    // value rather than the engine's raw one.
                    int type = dataModel.jsCallType(callType);
                    JSONObject map = new JSONObject();
                    map.put("eventType", "onInvited");
                    map.put("sponsor", sponsor);
                    map.put("userIdList", userIdListJson);
                    map.put("isFromGroup", isFromGroup);
                    map.put("callType", type);
                    mCallingListenCallback.invokeAndKeepAlive(map);
                }
                @Override
                public void onGroupCallInviteeListUpdate(List<String> userIdList) {
                    // Sends the whole updated invitee list each time, not a difference from the
                    // previous list.
                    if (mCallingListenCallback == null) return;
                    JSONArray userIdListJson = new JSONArray();
                    for (String userId : userIdList) {
                        userIdListJson.add(userId);
                    }
                    JSONObject map = new JSONObject();
                    map.put("eventType", "onGroupCallInviteeListUpdate");
                    map.put("userIdList", userIdListJson);
                    mCallingListenCallback.invokeAndKeepAlive(map);
                }

                @Override
                public void onUserEnter(String userId) {
                    if (mCallingListenCallback == null) return;
                    JSONObject map = new JSONObject();
                    map.put("eventType", "onUserEnter");
                    map.put("userId", userId);
                    mCallingListenCallback.invokeAndKeepAlive(map);
                }

                @Override
                public void onUserLeave(String userId) {
                    if (mCallingListenCallback == null) return;
                    JSONObject map = new JSONObject();
                    map.put("eventType", "onUserLeave");
                    map.put("userId", userId);
                    mCallingListenCallback.invokeAndKeepAlive(map);
                }

                @Override
                public void onReject(String userId) {
                    if (mCallingListenCallback == null) return;
                    JSONObject map = new JSONObject();
                    map.put("eventType", "onReject");
                    map.put("userId", userId);
                    mCallingListenCallback.invokeAndKeepAlive(map);
                }

                @Override
                public void onNoResp(String userId) {
                    if (mCallingListenCallback == null) return;
                    JSONObject map = new JSONObject();
                    map.put("eventType", "onNoResp");
                    map.put("userId", userId);
                    mCallingListenCallback.invokeAndKeepAlive(map);
                }

                @Override
                public void onLineBusy(String userId) {
                    if (mCallingListenCallback == null) return;
                    JSONObject map = new JSONObject();
                    map.put("eventType", "onLineBusy");
                    map.put("userId", userId);
                    mCallingListenCallback.invokeAndKeepAlive(map);
                }

                @Override
                public void onCallingCancel() {
                    if (mCallingListenCallback == null) return;
                    JSONObject map = new JSONObject();
                    map.put("eventType", "onCallingCancel");
                    mCallingListenCallback.invokeAndKeepAlive(map);
                }

                @Override
                public void onCallingTimeout() {
                    if (mCallingListenCallback == null) return;
                    JSONObject map = new JSONObject();
                    map.put("eventType", "onCallingTimeout");
                    mCallingListenCallback.invokeAndKeepAlive(map);
                }

                @Override
                public void onCallEnd() {
                    if (mCallingListenCallback == null) return;
                    JSONObject map = new JSONObject();
                    map.put("eventType", "onCallEnd");
                    mCallingListenCallback.invokeAndKeepAlive(map);
                }

                @Override
                public void onUserVideoAvailable(String userId, boolean isVideoAvailable) {
                    if (mCallingListenCallback == null) return;
                    JSONObject map = new JSONObject();
                    map.put("eventType", "onUserVideoAvailable");
                    map.put("userId", userId);
                    map.put("available", isVideoAvailable);
                    mCallingListenCallback.invokeAndKeepAlive(map);
                }

                @Override
                public void onUserAudioAvailable(String userId, boolean isVideoAvailable) {
                    if (mCallingListenCallback == null) return;
                    JSONObject map = new JSONObject();
                    map.put("eventType", "onUserAudioAvailable");
                    map.put("userId", userId);
                    map.put("available", isVideoAvailable);
                    mCallingListenCallback.invokeAndKeepAlive(map);
                }

                @Override
                public void onUserVoiceVolume(Map<String, Integer> volumeMap) {
                    // Both conditions must pass: a callback must be set and volume reporting must
                    // be switched on.
                    if ((mCallingListenCallback == null) || (!isUserVolume)) return;
                    JSONArray jsVolumeList = new JSONArray();
                    // The map is flattened into a list of {userId, volume} objects in the map's
                    // iteration order. For example, {"a":40,"b":0} becomes
                    // [{"userId":"a","volume":40},{"userId":"b","volume":0}].
                    for (java.util.Map.Entry<String, Integer> entry : volumeMap.entrySet()) {
                        JSONObject volumeInfo = new JSONObject();
                        volumeInfo.put("userId", entry.getKey());
                        volumeInfo.put("volume", entry.getValue());
                        jsVolumeList.add(volumeInfo);
                    }
                    JSONObject map = new JSONObject();
                    map.put("eventType", "onUserVoiceVolume");
                    map.put("volumeList", jsVolumeList);
                    mCallingListenCallback.invokeAndKeepAlive(map);
                }

                @Override
                public void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality) {
                    // Dropped unless setIsOnNetworkQuality(true) has been called, in addition to
                    // the callback check.
                    if ((mCallingListenCallback == null) || (!isOnNetworkQuality)) return;
                    // The local quality becomes one object and the remote qualities become an
                    // array, both built by dataModel.
                    JSONObject localQualityInfo = dataModel.jsQualityInfo(localQuality);
                    JSONArray remoteQualityInfo = dataModel.jsQualityInfoList(remoteQuality);
                    JSONObject map = new JSONObject();
                    map.put("eventType", "onNetworkQuality");
                    map.put("localQuality", localQualityInfo);
                    map.put("remoteQuality", remoteQualityInfo);
                    mCallingListenCallback.invokeAndKeepAlive(map);
                }

                @Override
                public void onSwitchToAudio(boolean success, String message) {
                    if (mCallingListenCallback == null) return;
                    JSONObject map = new JSONObject();
                    map.put("eventType", "onSwitchToAudio");
                    map.put("success", success);
                    map.put("message", message);
                    mCallingListenCallback.invokeAndKeepAlive(map);

                }
            };

        }
        return mListener;
    }
}
