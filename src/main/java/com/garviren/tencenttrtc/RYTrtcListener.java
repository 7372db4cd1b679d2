/*
 * Bridges Tencent TRTC SDK events to one uni-app JavaScript callback. getListener lazily builds a
 * single TRTCCloudListener, and each of its overrides turns the event arguments into a fastjson
 * JSONObject tagged with an "eventType" string, then passes it to the stored UniJSCallback. The
 * callback and three opt-in flags are plain fields read when each event fires, so setCallback and
 * the flag setters can be called before or after the listener is given to the SDK and apply from
 * the next event on. SDK stream types, audio routes and composite SDK objects go through the
 * shared RYTrtcDataModel before sending, while Bundle extras are copied key by key into nested
 * JSON objects.
 */
package com.garviren.tencenttrtc;

import android.os.Bundle;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.tencent.trtc.TRTCStatistics;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Holds the state the listener reads on every event: the target JS callback and the three filters.
 * Each event goes to whichever callback is stored at the moment the SDK fires it, not the one
 * present when getListener was first called.
 */
public class RYTrtcListener {

    /**
     * Single sink for every event; each handler returns early while this is null, so events that
     * arrive before setCallback, or after it is set to null, are dropped rather than queued.
     */
    private UniJSCallback mTrtcListenCallback;// trtc事件回调

    /**
     * These three flags gate the only filtered events (volume, network quality, statistics). All
     * start false, so those events are silently discarded until the JS side opts in through the
     * matching setter.
     */
    private boolean isOnUserVoiceVolume = false;// 是否监听音量回调
    private boolean isOnNetworkQuality = false;// 是否监听网络质量回调
    private boolean isOnStatistics = false;// 是否监听统计信息回调

    /**
     * Built on the first getListener call and then reused, so the SDK and any later caller share
     * the same listener object and the same outer state.
     */
    private TRTCCloudListener mListener = null;// 事件监听

    /**
     * Taken once when this object is constructed; every conversion of SDK values into JS-side
     * values below goes through this shared model.
     */
    private RYTrtcDataModel dataModel = RYTrtcDataModel.getInstance();// 处理数据

    // 设置回调
    public void setCallback(UniJSCallback mTrtcListenCallback){
        // Replaces the target immediately, with no need to rebuild the listener, because the
        // anonymous listener reads this field on every event; passing null mutes every event.
        this.mTrtcListenCallback = mTrtcListenCallback;
    }

    // 设置是否监听 onUserVoiceVolume 回调
    public void setIsOnUserVoiceVolume(boolean isOnUserVoiceVolume){
        // Read inside onUserVoiceVolume on each call, so toggling here starts or stops volume
        // events from the next SDK callback on.
        this.isOnUserVoiceVolume = isOnUserVoiceVolume;
    }

    // 设置是否监听 onNetworkQuality 回调
    public void setIsOnNetworkQuality(boolean isOnNetworkQuality){
        // Read inside onNetworkQuality on each call; false, the default, drops every quality
        // report before any conversion work is done.
        this.isOnNetworkQuality = isOnNetworkQuality;
    }

    // 设置是否监听 onStatistics 回调
    public void setIsOnStatistics(boolean isOnStatistics){
        // Read inside onStatistics on each call; while false, statistics are dropped before
        // dataModel.jsStatistics is called.
        this.isOnStatistics = isOnStatistics;
    }

    // 获取TRTCCloud监听实例
    public TRTCCloudListener getListener(){

        // Lazy creation: the first call builds the listener and later calls return the same
        // instance, so repeated registration with the SDK never produces two competing listeners
        // from this object.
        if(mListener == null){

            // The anonymous subclass refers to the outer fields rather than copying them, which is
            // what lets the setters above change its behaviour after it has been registered.
            mListener = new TRTCCloudListener(){

                @Override
                public void onError(int errCode, String errMsg, Bundle extraInfo) {
                    // Each override calls super before anything else, so whatever the base
                    // listener does still runs even when the method returns early because no
                    // callback is set.
                    super.onError(errCode, errMsg, extraInfo);

                    // Same guard opens every handler below: with no callback, nothing is built or
                    // sent.
                    if(mTrtcListenCallback == null){ return; }

                    // Bundle 转为 JSONObject
                    JSONObject extraInfoJson = new JSONObject();
                    // A null Bundle still yields an empty object, so "extraInfo" is always present
                    // in the payload; for a Bundle holding key "a" with value 1 the result is
                    // {"a":1}. Values are inserted as returned by Bundle.get, without conversion.
                    if(extraInfo != null){
                        for (String key : extraInfo.keySet()) {
                            Object value  = extraInfo.get(key);
                            extraInfoJson.put(key, value);
                        }
                    }

                    // Payload shape shared by all events: "eventType" names the event so the
                    // single JS callback can dispatch on it, and the remaining keys carry that
                    // event's arguments under the names the JS side expects.
                    JSONObject json = new JSONObject();
                    json.put("eventType","onError");
                    json.put("errCode",errCode);
                    json.put("errMsg",errMsg);
                    json.put("extraInfo",extraInfoJson);
                    // invokeAndKeepAlive is used instead of a one-shot invoke so the same JS
                    // callback can receive this and every later event.
                    mTrtcListenCallback.invokeAndKeepAlive(json);
                }

                @Override
                public void onWarning(int warningCode, String warningMsg, Bundle extraInfo) {
                    super.onWarning(warningCode, warningMsg, extraInfo);

                    // Same shape as onError, but with warningCode and warningMsg keys; the Bundle
                    // copy below repeats the one in onError.
                    if(mTrtcListenCallback == null){ return; }
                    // Bundle 转为 JSONObject
                    JSONObject extraInfoJson = new JSONObject();
                    if(extraInfo != null){
                        for (String key : extraInfo.keySet()) {
                            Object value  = extraInfo.get(key);
                            extraInfoJson.put(key, value);
                        }
                    }

                    JSONObject json = new JSONObject();
                    json.put("eventType", "onWarning");
                    json.put("warningCode", warningCode);
                    json.put("warningMsg", warningMsg);
                    json.put("extraInfo", extraInfoJson);

                    // Warnings use the same long-lived callback as errors, so the JS side tells
                    // them apart only by eventType.
                    mTrtcListenCallback.invokeAndKeepAlive(json);


                }

                @Override
                public void onEnterRoom(long result) {
                    super.onEnterRoom(result);

                    if(mTrtcListenCallback == null){ return; }

                    // The SDK result is sent as a long, unchanged; its sign and meaning are left
                    // to the JS side to interpret.
                    JSONObject json = new JSONObject();
                    json.put("eventType", "onEnterRoom");
                    json.put("result", result);

                    mTrtcListenCallback.invokeAndKeepAlive(json);

                }

                @Override
                public void onExitRoom(int reason) {
                    super.onExitRoom(reason);

                    if(mTrtcListenCallback == null){ return; }

                    // Only the exit reason is forwarded, as the raw SDK integer.
                    JSONObject json = new JSONObject();
                    json.put("eventType", "onExitRoom");
                    json.put("reason", reason);

                    mTrtcListenCallback.invokeAndKeepAlive(json);
                }

                @Override
                public void onSwitchRole(int errCode, String errMsg) {
                    super.onSwitchRole(errCode, errMsg);

                    if(mTrtcListenCallback == null){ return; }

                    // errCode and errMsg are forwarded as given; no success or failure branch is
                    // taken here, unlike onSwitchRoom.
                    JSONObject json = new JSONObject();
                    json.put("eventType", "onSwitchRole");
                    json.put("errCode", errCode);
                    json.put("errMsg", errMsg);

                    mTrtcListenCallback.invokeAndKeepAlive(json);

                }

                @Override
                public void onSwitchRoom(int errCode, String errMsg) {
                    super.onSwitchRoom(errCode, errMsg);

                    if(mTrtcListenCallback == null){ return; }

                    JSONObject json = new JSONObject();
                    // On success (errCode 0) the payload is only {"eventType":"onSwitchRoom"}; any
                    // other code, e.g. -1 with "fail", adds "errCode":-1 and "errMsg":"fail". JS
                    // code must therefore treat a missing errCode as success.
                    if(errCode == 0){
                        json.put("eventType", "onSwitchRoom");

                    }else{
                        json.put("eventType", "onSwitchRoom");
                        json.put("errCode", errCode);
                        json.put("errMsg", errMsg);
                    }

                    mTrtcListenCallback.invokeAndKeepAlive(json);

                }

                @Override
                public void onConnectOtherRoom(String userId, int errCode, String errMsg) {
                    super.onConnectOtherRoom(userId, errCode, errMsg);

                    if(mTrtcListenCallback == null){ return; }

                    // The payload carries eventType, errCode and errMsg only; the userId argument
                    // is not put into it.
                    JSONObject json = new JSONObject();
                    json.put("eventType", "onConnectOtherRoom");
                    json.put("errCode", errCode);
                    json.put("errMsg", errMsg);

                    mTrtcListenCallback.invokeAndKeepAlive(json);
                }

                @Override
                public void onDisConnectOtherRoom(int errCode, String errMsg) {
                    super.onDisConnectOtherRoom(errCode, errMsg);

                    if(mTrtcListenCallback == null){ return; }

                    JSONObject json = new JSONObject();
                    // The eventType string is spelled "onDisconnectOtherRoom" with a lowercase c,
                    // unlike the method name; JS listeners must match this exact string, so
                    // changing it breaks existing handlers.
                    json.put("eventType", "onDisconnectOtherRoom");
                    json.put("errCode", errCode);
                    json.put("errMsg", errMsg);

                    mTrtcListenCallback.invokeAndKeepAlive(json);
                }

                @Override
                public void onUpdateOtherRoomForwardMode(int errCode, String errMsg) {
                    super.onUpdateOtherRoomForwardMode(errCode, errMsg);

                    if(mTrtcListenCallback == null){ return; }

                    JSONObject json = new JSONObject();
                    // Result of a forward-mode update, passed through as code and message.
                    json.put("eventType", "onUpdateOtherRoomForwardMode");
                    json.put("errCode", errCode);
                    json.put("errMsg", errMsg);

                    mTrtcListenCallback.invokeAndKeepAlive(json);
                }

                @Override
                public void onRemoteUserEnterRoom(String userId) {
                    super.onRemoteUserEnterRoom(userId);

                    if(mTrtcListenCallback == null){ return; }

                    JSONObject json = new JSONObject();
                    // Only the remote user's id is sent when they join.
                    json.put("eventType", "onRemoteUserEnterRoom");
                    json.put("userId", userId);

                    mTrtcListenCallback.invokeAndKeepAlive(json);
                }

                @Override
                public void onRemoteUserLeaveRoom(String userId, int reason) {
                    super.onRemoteUserLeaveRoom(userId, reason);

                    if(mTrtcListenCallback == null){ return; }

                    JSONObject json = new JSONObject();
                    // Sends both the leaving user's id and the raw SDK reason code.
                    json.put("eventType", "onRemoteUserLeaveRoom");
                    json.put("userId", userId);
                    json.put("reason", reason);

                    mTrtcListenCallback.invokeAndKeepAlive(json);
                }

                @Override
                public void onUserVideoAvailable(String userId, boolean available) {
                    super.onUserVideoAvailable(userId, available);

                    if(mTrtcListenCallback == null){ return; }

                    JSONObject json = new JSONObject();
                    // This and the two availability handlers that follow share one shape, userId
                    // plus a boolean "available", and differ only in eventType.
                    json.put("eventType", "onUserVideoAvailable");
                    json.put("userId", userId);
                    json.put("available", available);

                    mTrtcListenCallback.invokeAndKeepAlive(json);
                }

                @Override
                public void onUserSubStreamAvailable(String userId, boolean available) {
                    super.onUserSubStreamAvailable(userId, available);

                    if(mTrtcListenCallback == null){ return; }

                    JSONObject json = new JSONObject();
                    // Sub-stream availability is reported separately from main video, under its
                    // own eventType.
                    json.put("eventType", "onUserSubStreamAvailable");
                    json.put("userId", userId);
                    json.put("available", available);

                    mTrtcListenCallback.invokeAndKeepAlive(json);
                }

                @Override
                public void onUserAudioAvailable(String userId, boolean available) {
                    super.onUserAudioAvailable(userId, available);

                    if(mTrtcListenCallback == null){ return; }

                    JSONObject json = new JSONObject();
                    // Audio availability, same shape as the two video availability events above.
                    json.put("eventType", "onUserAudioAvailable");
                    json.put("userId", userId);
                    json.put("available", available);

                    mTrtcListenCallback.invokeAndKeepAlive(json);
                }

                @Override
                public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
                    super.onFirstVideoFrame(userId, streamType, width, height);

                    if(mTrtcListenCallback == null){ return; }

                    // The streamType sent is whatever dataModel.jsVideoStreamType returns for the
                    // SDK value, not the raw SDK constant; the same mapping is used in every
                    // handler that reports a stream type.
                    int jsStreamType = dataModel.jsVideoStreamType(streamType);

                    JSONObject json = new JSONObject();
                    json.put("eventType", "onFirstVideoFrame");
                    json.put("userId", userId);
                    json.put("streamType", jsStreamType);
                    json.put("width", width);
                    json.put("height", height);

                    mTrtcListenCallback.invokeAndKeepAlive(json);

                }

                @Override
                public void onFirstAudioFrame(String userId) {
                    super.onFirstAudioFrame(userId);

                    if(mTrtcListenCallback == null){ return; }

                    // Only the user id is sent for the first remote audio frame.
                    JSONObject json = new JSONObject();
                    json.put("eventType", "onFirstAudioFrame");
                    json.put("userId", userId);

                    mTrtcListenCallback.invokeAndKeepAlive(json);
                }

                @Override
                public void onSendFirstLocalVideoFrame(int streamType) {
                    super.onSendFirstLocalVideoFrame(streamType);

                    if(mTrtcListenCallback == null){ return; }

                    // Local-side counterpart of onFirstVideoFrame; only the mapped stream type is
                    // sent, with no user id.
                    int jsStreamType = dataModel.jsVideoStreamType(streamType);

                    JSONObject json = new JSONObject();
                    json.put("eventType", "onSendFirstLocalVideoFrame");
                    json.put("streamType", jsStreamType);

                    mTrtcListenCallback.invokeAndKeepAlive(json);
                }

                @Override
                public void onSendFirstLocalAudioFrame() {
                    super.onSendFirstLocalAudioFrame();

                    if(mTrtcListenCallback == null){ return; }

                    // No arguments, so the payload is the eventType alone.
                    JSONObject json = new JSONObject();
                    json.put("eventType", "onSendFirstLocalAudioFrame");
                    mTrtcListenCallback.invokeAndKeepAlive(json);
                }

                @Override
                public void onRemoteVideoStatusUpdated(String userId, int streamType, int status, int reason, Bundle extraInfo) {
                    super.onRemoteVideoStatusUpdated(userId, streamType, status, reason, extraInfo);

                    if(mTrtcListenCallback == null){ return; }

                    // Mapped once here and reused below; status and reason stay raw SDK integers
                    // while only streamType is converted.
                    int jsStreamType = dataModel.jsVideoStreamType(streamType);

                    JSONObject extraInfoJson = new JSONObject();
                    if(extraInfo != null){
                        for (String key : extraInfo.keySet()) {
                            Object value  = extraInfo.get(key);
                            extraInfoJson.put(key, value);
                        }
                    }

                    JSONObject json = new JSONObject();
                    json.put("eventType", "onRemoteVideoStatusUpdated");
                    json.put("userId", userId);
                    json.put("streamType", jsStreamType);
                    json.put("status", status);
                    json.put("reason", reason);
                    json.put("extraInfo", extraInfoJson);

                    mTrtcListenCallback.invokeAndKeepAlive(json);

                }

                @Override
                public void onRemoteAudioStatusUpdated(String userId, int status, int reason, Bundle extraInfo) {
                    super.onRemoteAudioStatusUpdated(userId, status, reason, extraInfo);

                    if(mTrtcListenCallback == null){ return; }

                    // Same Bundle-to-object copy as above; a null extraInfo becomes an empty
                    // object.
                    JSONObject extraInfoJson = new JSONObject();
                    if(extraInfo != null){
                        for (String key : extraInfo.keySet()) {
                            Object value  = extraInfo.get(key);
                            extraInfoJson.put(key, value);
                        }
                    }

                    JSONObject json = new JSONObject();
                    json.put("eventType", "onRemoteAudioStatusUpdated");
                    json.put("userId", userId);
                    json.put("status", status);
                    json.put("reason", reason);
                    json.put("extraInfo", extraInfoJson);

                    mTrtcListenCallback.invokeAndKeepAlive(json);
                }

                @Override
                public void onUserVideoSizeChanged(String userId, int streamType, int newWidth, int newHeight) {
                    super.onUserVideoSizeChanged(userId, streamType, newWidth, newHeight);

                    if(mTrtcListenCallback == null){ return; }

                    // Dimensions are sent under "newWidth" and "newHeight", while
                    // onFirstVideoFrame uses "width" and "height".
                    int jsStreamType = dataModel.jsVideoStreamType(streamType);

                    JSONObject json = new JSONObject();
                    json.put("eventType", "onUserVideoSizeChanged");
                    json.put("userId", userId);
                    json.put("streamType", jsStreamType);
                    json.put("newWidth", newWidth);
                    json.put("newHeight", newHeight);

                    mTrtcListenCallback.invokeAndKeepAlive(json);
                }

                @Override
                public void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality) {
                    super.onNetworkQuality(localQuality, remoteQuality);

                    // The callback check runs before the flag check, and both run before any
                    // conversion, so disabled or unlistened reports cost nothing beyond the super
                    // call.
                    if(mTrtcListenCallback == null){ return; }
                    if(!isOnNetworkQuality){ return; }

                    // The local entry becomes one object and the remote list becomes an array,
                    // both built by dataModel; the remote array follows the list the SDK passes.
                    JSONObject jsLocalQuality = dataModel.jsQualityInfo(localQuality);
                    JSONArray jsRemoteQuality = dataModel.jsQualityInfoList(remoteQuality);

                    JSONObject json = new JSONObject();
                    json.put("eventType", "onNetworkQuality");
                    json.put("localQuality", jsLocalQuality);
                    json.put("remoteQuality", jsRemoteQuality);

                    mTrtcListenCallback.invokeAndKeepAlive(json);
                }

                @Override
                public void onStatistics(TRTCStatistics statistics) {
                    super.onStatistics(statistics);

                    if(mTrtcListenCallback == null){ return; }
                    // Statistics are dropped unless setIsOnStatistics(true) was called.
                    if(!isOnStatistics){ return; }

                    // The whole TRTCStatistics object is converted by dataModel and nested under
                    // "statistics".
                    JSONObject jsStatistics = dataModel.jsStatistics(statistics);

                    JSONObject json = new JSONObject();
                    json.put("eventType", "onStatistics");
                    json.put("statistics", jsStatistics);

                    mTrtcListenCallback.invokeAndKeepAlive(json);

                }

                @Override
                public void onSpeedTestResult(TRTCCloudDef.TRTCSpeedTestResult result) {
                    super.onSpeedTestResult(result);

                    if(mTrtcListenCallback == null){ return; }

                    // Unlike the three filtered events, speed-test results are always forwarded
                    // once a callback exists.
                    JSONObject jsResult = dataModel.jsSpeedTestResult(result);

                    JSONObject json = new JSONObject();
                    json.put("eventType", "onSpeedTestResult");
                    json.put("result", jsResult);

                    mTrtcListenCallback.invokeAndKeepAlive(json);

                }

                @Override
                public void onConnectionLost() {
                    super.onConnectionLost();

                    if(mTrtcListenCallback == null){ return; }

                    // The three connection events that follow carry no data, so the JS side sees
                    // only their eventType in order: lost, retrying, recovered.
                    JSONObject json = new JSONObject();
                    json.put("eventType", "onConnectionLost");

                    mTrtcListenCallback.invokeAndKeepAlive(json);

                }

                @Override
                public void onTryToReconnect() {
                    super.onTryToReconnect();

                    if(mTrtcListenCallback == null){ return; }

                    JSONObject json = new JSONObject();
                    json.put("eventType", "onTryToReconnect");

                    mTrtcListenCallback.invokeAndKeepAlive(json);

                }

                @Override
                public void onConnectionRecovery() {
                    super.onConnectionRecovery();

                    if(mTrtcListenCallback == null){ return; }

                    JSONObject json = new JSONObject();
                    json.put("eventType", "onConnectionRecovery");

                    mTrtcListenCallback.invokeAndKeepAlive(json);

                }

                @Override
                public void onCameraDidReady() {
                    super.onCameraDidReady();

                    if(mTrtcListenCallback == null){ return; }

                    // Device-ready events carry no arguments.
                    JSONObject json = new JSONObject();
                    json.put("eventType", "onCameraDidReady");

                    mTrtcListenCallback.invokeAndKeepAlive(json);
                }

                @Override
                public void onMicDidReady() {
                    super.onMicDidReady();

                    if(mTrtcListenCallback == null){ return; }

                    // Microphone counterpart of onCameraDidReady, also with no payload.
                    JSONObject json = new JSONObject();
                    json.put("eventType", "onMicDidReady");

                    mTrtcListenCallback.invokeAndKeepAlive(json);
                }

                @Override
                public void onAudioRouteChanged(int oldRoute, int newRoute) {
                    super.onAudioRouteChanged(oldRoute, newRoute);

                    if(mTrtcListenCallback == null){ return; }

                    // Both routes are converted with the same dataModel mapping, so old and new
                    // values are comparable on the JS side.
                    int jsOldRoute = dataModel.jsAudioRoute(oldRoute);
                    int jsNewRoute = dataModel.jsAudioRoute(newRoute);

                    JSONObject json = new JSONObject();
                    json.put("eventType", "onAudioRouteChanged");
                    json.put("oldRoute", jsOldRoute);
                    json.put("newRoute", jsNewRoute);

                    mTrtcListenCallback.invokeAndKeepAlive(json);

                }

                @Override
                public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
                    super.onUserVoiceVolume(userVolumes, totalVolume);

                    if(mTrtcListenCallback == null){ return; }
                    // Volume events are dropped unless setIsOnUserVoiceVolume(true) was called.
                    if(!isOnUserVoiceVolume){ return;}

                    // Only the per-user list is converted and sent; the totalVolume argument is
                    // not put into the payload.
                    JSONArray jsUserVolumes = dataModel.jsVolumeInfoList(userVolumes);

                    JSONObject json = new JSONObject();
                    json.put("eventType", "onUserVoiceVolume");
                    json.put("userVolumes", jsUserVolumes);

                    mTrtcListenCallback.invokeAndKeepAlive(json);

                }

                @Override
                public void onRecvCustomCmdMsg(String userId, int cmdID, int seq, byte[] message) {
                    super.onRecvCustomCmdMsg(userId, cmdID, seq, message);

                    if(mTrtcListenCallback == null){ return; }

                    // Starts as null so that, if UTF-8 decoding throws, the event is still sent
                    // with a null "message" instead of being lost.
                    String jsMessage = null;
                    try {
                        // The raw command bytes are decoded as UTF-8, so the JS side receives text
                        // rather than bytes.
                        jsMessage = new String(message, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    JSONObject json = new JSONObject();
                    json.put("eventType", "onRecvCustomCmdMsg");
                    json.put("userId", userId);
                    // The key is "cmdId", not the parameter name cmdID; the JS side reads this
                    // spelling.
                    json.put("cmdId", cmdID);
                    json.put("seq", seq);
                    json.put("message", jsMessage);

                    mTrtcListenCallback.invokeAndKeepAlive(json);
                }

                @Override
                public void onMissCustomCmdMsg(String userId, int cmdID, int errCode, int missed) {
                    super.onMissCustomCmdMsg(userId, cmdID, errCode, missed);

                    if(mTrtcListenCallback == null){ return; }

                    JSONObject json = new JSONObject();
                    // Reports lost custom messages: the sender, command id, error code and missed
                    // count are all forwarded unchanged.
                    json.put("eventType", "onMissCustomCmdMsg");
                    json.put("userId", userId);
                    json.put("cmdId", cmdID);
                    json.put("errCode", errCode);
                    json.put("missed", missed);

                    mTrtcListenCallback.invokeAndKeepAlive(json);
                }

                @Override
                public void onRecvSEIMsg(String userId, byte[] data) {
                    super.onRecvSEIMsg(userId, data);

                    if(mTrtcListenCallback == null){ return; }

                    // Same decoding pattern as onRecvCustomCmdMsg: the SEI bytes become a UTF-8
                    // string, and data stays null if decoding throws.
                    String jsData = null;
                    try {
                        jsData = new String(data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    JSONObject json = new JSONObject();
                    json.put("eventType", "onRecvSEIMsg");
                    json.put("userId", userId);
                    json.put("data", jsData);

                    mTrtcListenCallback.invokeAndKeepAlive(json);
                }

                @Override
                public void onStartPublishing(int err, String errMsg) {
                    super.onStartPublishing(err, errMsg);

                    if(mTrtcListenCallback == null){ return; }

                    JSONObject json = new JSONObject();
                    json.put("eventType", "onStartPublishing");
                    // The SDK parameter err is sent under "errCode", matching the key used by
                    // onError and the room events.
                    json.put("errCode", err);
                    json.put("errMsg", errMsg);

                    mTrtcListenCallback.invokeAndKeepAlive(json);

                }

                @Override
                public void onStopPublishing(int err, String errMsg) {
                    super.onStopPublishing(err, errMsg);

                    if(mTrtcListenCallback == null){ return; }

                    JSONObject json = new JSONObject();
                    // This handler and the three that follow repeat the err-to-"errCode" renaming
                    // with their own eventType.
                    json.put("eventType", "onStopPublishing");
                    json.put("errCode", err);
                    json.put("errMsg", errMsg);

                    mTrtcListenCallback.invokeAndKeepAlive(json);

                }

                @Override
                public void onStartPublishCDNStream(int err, String errMsg) {
                    super.onStartPublishCDNStream(err, errMsg);

                    if(mTrtcListenCallback == null){ return; }

                    JSONObject json = new JSONObject();
                    // CDN publish start result, forwarded as errCode and errMsg.
                    json.put("eventType", "onStartPublishCDNStream");
                    json.put("errCode", err);
                    json.put("errMsg", errMsg);

                    mTrtcListenCallback.invokeAndKeepAlive(json);

                }

                @Override
                public void onStopPublishCDNStream(int err, String errMsg) {
                    super.onStopPublishCDNStream(err, errMsg);

                    if(mTrtcListenCallback == null){ return; }

                    JSONObject json = new JSONObject();
                    // CDN publish stop result, same shape.
                    json.put("eventType", "onStopPublishCDNStream");
                    json.put("errCode", err);
                    json.put("errMsg", errMsg);

                    mTrtcListenCallback.invokeAndKeepAlive(json);

                }

                @Override
                public void onSetMixTranscodingConfig(int err, String errMsg) {
                    super.onSetMixTranscodingConfig(err, errMsg);

                    if(mTrtcListenCallback == null){ return; }

                    JSONObject json = new JSONObject();
                    // Mix-transcoding configuration result, same shape as the publishing events.
                    json.put("eventType", "onSetMixTranscodingConfig");
                    json.put("errCode", err);
                    json.put("errMsg", errMsg);

                    mTrtcListenCallback.invokeAndKeepAlive(json);

                }

                @Override
                public void onStartPublishMediaStream(String taskId, int code, String msg, Bundle extraInfo) {
                    super.onStartPublishMediaStream(taskId, code, msg, extraInfo);

                    if(mTrtcListenCallback == null){ return; }

                    // Extras for media-stream tasks are copied the same way; null gives an empty
                    // object.
                    JSONObject extraInfoJson = new JSONObject();
                    if(extraInfo != null){
                        for (String key : extraInfo.keySet()) {
                            Object value  = extraInfo.get(key);
                            extraInfoJson.put(key, value);
                        }
                    }

                    JSONObject json = new JSONObject();
                    json.put("eventType", "onStartPublishMediaStream");
                    json.put("taskId", taskId);
                    json.put("code", code);
                    // Here msg is sent under "message", while onCdnStreamStateChanged below uses
                    // "msg"; each key must stay as it is for the JS side.
                    json.put("message", msg);
                    json.put("extraInfo", extraInfoJson);

                    mTrtcListenCallback.invokeAndKeepAlive(json);
                }

                @Override
                public void onUpdatePublishMediaStream(String taskId, int code, String msg, Bundle extraInfo) {
                    super.onUpdatePublishMediaStream(taskId, code, msg, extraInfo);

                    if(mTrtcListenCallback == null){ return; }

                    JSONObject extraInfoJson = new JSONObject();
                    if(extraInfo != null){
                        for (String key : extraInfo.keySet()) {
                            Object value  = extraInfo.get(key);
                            extraInfoJson.put(key, value);
                        }
                    }

                    JSONObject json = new JSONObject();
                    // Same taskId, code, message and extraInfo layout as
                    // onStartPublishMediaStream.
                    json.put("eventType", "onUpdatePublishMediaStream");
                    json.put("taskId", taskId);
                    json.put("code", code);
                    json.put("message", msg);
                    json.put("extraInfo", extraInfoJson);

                    mTrtcListenCallback.invokeAndKeepAlive(json);
                }

                @Override
                public void onStopPublishMediaStream(String taskId, int code, String msg, Bundle extraInfo) {
                    super.onStopPublishMediaStream(taskId, code, msg, extraInfo);

                    if(mTrtcListenCallback == null){ return; }

                    JSONObject extraInfoJson = new JSONObject();
                    if(extraInfo != null){
                        for (String key : extraInfo.keySet()) {
                            Object value  = extraInfo.get(key);
                            extraInfoJson.put(key, value);
                        }
                    }

                    JSONObject json = new JSONObject();
                    // Closes the media-stream task trio with the same payload layout.
                    json.put("eventType", "onStopPublishMediaStream");
                    json.put("taskId", taskId);
                    json.put("code", code);
                    json.put("message", msg);
                    json.put("extraInfo", extraInfoJson);

                    mTrtcListenCallback.invokeAndKeepAlive(json);
                }

                @Override
                public void onCdnStreamStateChanged(String cdnUrl, int status, int code, String msg, Bundle extraInfo) {
                    super.onCdnStreamStateChanged(cdnUrl, status, code, msg, extraInfo);

                    if(mTrtcListenCallback == null){ return; }

                    JSONObject extraInfoJson = new JSONObject();
                    if(extraInfo != null){
                        for (String key : extraInfo.keySet()) {
                            Object value  = extraInfo.get(key);
                            extraInfoJson.put(key, value);
                        }
                    }

                    JSONObject json = new JSONObject();
                    json.put("eventType", "onCdnStreamStateChanged");
                    json.put("cdnUrl", cdnUrl);
                    json.put("status", status);
                    json.put("code", code);
                    // This event alone sends its text under "msg" and also includes the cdnUrl and
                    // status.
                    json.put("msg", msg);
                    json.put("extraInfo", extraInfoJson);

                    mTrtcListenCallback.invokeAndKeepAlive(json);

                }

                @Override
                public void onScreenCaptureStarted() {
                    super.onScreenCaptureStarted();

                    if(mTrtcListenCallback == null){ return; }

                    JSONObject json = new JSONObject();
                    // Screen-capture start carries no arguments.
                    json.put("eventType", "onScreenCaptureStarted");

                    mTrtcListenCallback.invokeAndKeepAlive(json);

                }

                @Override
                public void onScreenCapturePaused() {
                    super.onScreenCapturePaused();

                    if(mTrtcListenCallback == null){ return; }

                    JSONObject json = new JSONObject();
                    // Pause and resume below are both payload-free.
                    json.put("eventType", "onScreenCapturePaused");

                    mTrtcListenCallback.invokeAndKeepAlive(json);
                }

                @Override
                public void onScreenCaptureResumed() {
                    super.onScreenCaptureResumed();

                    if(mTrtcListenCallback == null){ return; }

                    JSONObject json = new JSONObject();
                    json.put("eventType", "onScreenCaptureResumed");

                    mTrtcListenCallback.invokeAndKeepAlive(json);
                }

                @Override
                public void onScreenCaptureStopped(int reason) {
                    super.onScreenCaptureStopped(reason);

                    if(mTrtcListenCallback == null){ return; }

                    JSONObject json = new JSONObject();
                    json.put("eventType", "onScreenCaptureStopped");
                    // Stopping is the only screen-capture event with data, the raw SDK reason.
                    json.put("reason", reason);

                    mTrtcListenCallback.invokeAndKeepAlive(json);
                }

                @Override
                public void onLocalRecordBegin(int errCode, String storagePath) {
                    super.onLocalRecordBegin(errCode, storagePath);

                    if(mTrtcListenCallback == null){ return; }

                    JSONObject json = new JSONObject();
                    json.put("eventType", "onLocalRecordBegin");
                    // Start of a local recording: the error code plus the path the SDK reports.
                    json.put("errCode", errCode);
                    json.put("storagePath", storagePath);

                    mTrtcListenCallback.invokeAndKeepAlive(json);

                }

                @Override
                public void onLocalRecording(long duration, String storagePath) {
                    super.onLocalRecording(duration, storagePath);

                    if(mTrtcListenCallback == null){ return; }

                    JSONObject json = new JSONObject();
                    json.put("eventType", "onLocalRecording");
                    // Progress update; duration is forwarded as a long, unchanged, together with
                    // the same storage path.
                    json.put("duration", duration);
                    json.put("storagePath", storagePath);

                    mTrtcListenCallback.invokeAndKeepAlive(json);
                }

                @Override
                public void onLocalRecordComplete(int errCode, String storagePath) {
                    super.onLocalRecordComplete(errCode, storagePath);

                    if(mTrtcListenCallback == null){ return; }

                    JSONObject json = new JSONObject();
                    // End of recording, same errCode and storagePath shape as onLocalRecordBegin.
                    json.put("eventType", "onLocalRecordComplete");
                    json.put("errCode", errCode);
                    json.put("storagePath", storagePath);

                    mTrtcListenCallback.invokeAndKeepAlive(json);
                }

                @Override
                public void onLocalRecordFragment(String storagePath) {
                    super.onLocalRecordFragment(storagePath);

                    if(mTrtcListenCallback == null){ return; }

                    JSONObject json = new JSONObject();
                    json.put("eventType", "onLocalRecordFragment");
                    // Only the path of the finished fragment is sent.
                    json.put("storagePath", storagePath);

                    mTrtcListenCallback.invokeAndKeepAlive(json);
                }
            };
        }

        // Returns the cached instance; callers must register it with the SDK themselves, since
        // nothing here does so.
        return mListener;
    }

}
