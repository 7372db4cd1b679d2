/*
 * Bridges live-room delegate events to one script callback by turning each event into a JSON
 * object whose "eventType" names the event. getListener builds one TRTCLiveRoomDelegate on its
 * first call and returns that same object afterward. Its handlers read mLiveRoomListenCallback and
 * isDebugLog when each event arrives, so setCallback and setIsDebugLog may run before or after the
 * delegate is handed out. Room and user objects are converted through the shared
 * RYTrtcLiveRoomDataModel instance. While no callback is set, every event is dropped.
 */
package com.garviren.tencentavsmart;

import com.alibaba.fastjson.JSONObject;
import com.garviren.tencentavsmart.model.liveRoom.TRTCLiveRoomDef;
import com.garviren.tencentavsmart.model.liveRoom.TRTCLiveRoomDelegate;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public class RYLiveRoomListener {
	/**
	 * Gates only onDebugLog; other events are forwarded regardless. It starts false, so debug logs
	 * are dropped until enabled.
	 */
	private Boolean isDebugLog = false;
	/**
	 * Cached delegate, created once by getListener so every caller registers the same object.
	 */
	private TRTCLiveRoomDelegate mListener = null;
	/**
	 * Script callback that receives every event; it stays null until setCallback runs.
	 */
	private UniJSCallback mLiveRoomListenCallback;
    /**
     * Shared converter, fetched once when this listener is constructed.
     */
    private RYTrtcLiveRoomDataModel dataModel = RYTrtcLiveRoomDataModel.getInstance();
    /**
     * Replacing the callback sends later events to the new one; passing null silences all events.
     */
    public void setCallback(UniJSCallback callback) {
        mLiveRoomListenCallback = callback;
    }
    public void setIsDebugLog(Boolean isDebugLog) {
        this.isDebugLog = isDebugLog;
    }
    /**
     * Returns the cached delegate, building it on the first call. The handlers refer to this
     * listener's fields, so later setter calls still take effect.
     */
    public TRTCLiveRoomDelegate getListener(){
        if(mListener == null){
            mListener =new TRTCLiveRoomDelegate() {
		  		// Each handler first returns when no callback is set, so no JSON is built for
		  		// discarded events. The payload is then sent through invokeAndKeepAlive so the
		  		// same callback keeps receiving later events. Errors carry "code" and "msg".
		  		@Override
                public void onError(int errorCode, String errorMsg) {
		  			if (mLiveRoomListenCallback==null){
						return;
                    }
                    JSONObject callbackData = new JSONObject();
		  			callbackData.put("eventType", "onError");
                    callbackData.put("code", errorCode);
                    callbackData.put("msg", errorMsg);
					mLiveRoomListenCallback.invokeAndKeepAlive(callbackData);
                }

                // Warnings use the same "code" and "msg" keys as errors; only eventType tells the
                // two apart.
                @Override
                public void onWarning(int warningCode, String warningMsg) {
                    if (mLiveRoomListenCallback == null) {
                        return;
                    }
                    JSONObject callbackData = new JSONObject();
                    callbackData.put("eventType","onWarning");
                    callbackData.put("code", warningCode);
                    callbackData.put("msg", warningMsg);
                    mLiveRoomListenCallback.invokeAndKeepAlive(callbackData);
                }

                // Debug text is sent under "log" only while isDebugLog is true; otherwise it is
                // discarded even when a callback is set.
                @Override
                public void onDebugLog(String msg) {
                    if (mLiveRoomListenCallback == null) {
                        return;
                    }
                    if (isDebugLog){
                        JSONObject callbackData = new JSONObject();
                        callbackData.put("eventType","onDebugLog");
                        callbackData.put("log", msg);
                        mLiveRoomListenCallback.invokeAndKeepAlive(callbackData);
                    }
                }

                // The room info is converted by jsLiveRoomInfo and nested under "roomInfo" rather
                // than merged into the top level.
                @Override
                public void onRoomInfoChange(TRTCLiveRoomDef.TRTCLiveRoomInfo roomInfo) {
                    if (mLiveRoomListenCallback == null) {
                        return;
                    }
                    JSONObject callbackDataInfo = dataModel.jsLiveRoomInfo(roomInfo);
                    JSONObject callbackData = new JSONObject();
                    callbackData.put("eventType","onRoomInfoChange");
                    callbackData.put("roomInfo", callbackDataInfo);
                    mLiveRoomListenCallback.invokeAndKeepAlive(callbackData);
                }

                // Only the destroyed room's id is reported.
                @Override
                public void onRoomDestroy(String roomId) {
                    if (mLiveRoomListenCallback == null) {
                        return;
                    }
                    JSONObject callbackData = new JSONObject();
                    callbackData.put("eventType","onRoomDestroy");
                    callbackData.put("roomId", roomId);
                    mLiveRoomListenCallback.invokeAndKeepAlive(callbackData);
                }

                // Anchor events carry just the "userId" string, unlike audience events, which
                // carry a converted user object.
                @Override
                public void onAnchorEnter(String userId) {
                    if (mLiveRoomListenCallback == null) {
                        return;
                    }
                    JSONObject callbackData = new JSONObject();
                    callbackData.put("eventType","onAnchorEnter");
                    callbackData.put("userId", userId);
                    mLiveRoomListenCallback.invokeAndKeepAlive(callbackData);
                }

                // Same shape as onAnchorEnter, with only the "userId" string.
                @Override
                public void onAnchorExit(String userId) {
                    if (mLiveRoomListenCallback == null) {
                        return;
                    }
                    JSONObject callbackData = new JSONObject();
                    callbackData.put("eventType","onAnchorExit");
                    callbackData.put("userId", userId);
                    mLiveRoomListenCallback.invokeAndKeepAlive(callbackData);
                }

                // The audience user goes through jsLiveUserInfo and nests under "userInfo".
                @Override
                public void onAudienceEnter(TRTCLiveRoomDef.TRTCLiveUserInfo userInfo) {
                    if (mLiveRoomListenCallback == null) {
                        return;
                    }
                    JSONObject callbackDataUser = dataModel.jsLiveUserInfo(userInfo);
                    JSONObject callbackData = new JSONObject();
                    callbackData.put("eventType","onAudienceEnter");
                    callbackData.put("userInfo", callbackDataUser);
                    mLiveRoomListenCallback.invokeAndKeepAlive(callbackData);
                }

                // Exit events use the same "userInfo" shape as enter events, so scripts can share
                // one parser.
                @Override
                public void onAudienceExit(TRTCLiveRoomDef.TRTCLiveUserInfo userInfo) {
                    if (mLiveRoomListenCallback == null) {
                        return;
                    }
                    JSONObject callbackDataUser = dataModel.jsLiveUserInfo(userInfo);
                    JSONObject callbackData = new JSONObject();
                    callbackData.put("eventType","onAudienceExit");
                    callbackData.put("userInfo", callbackDataUser);
                    mLiveRoomListenCallback.invokeAndKeepAlive(callbackData);
                }

                // Besides the requester under "userInfo", the reason and the SDK timeout are
                // passed under "reason" and lowercase "timeout".
                @Override
                public void onRequestJoinAnchor(TRTCLiveRoomDef.TRTCLiveUserInfo userInfo, String reason, int timeOut) {
                    if (mLiveRoomListenCallback == null) {
                        return;
                    }
                    JSONObject callbackDataUser = dataModel.jsLiveUserInfo(userInfo);
                    JSONObject callbackData = new JSONObject();
                    callbackData.put("eventType","onRequestJoinAnchor");
                    callbackData.put("userInfo", callbackDataUser);
                    callbackData.put("reason", reason);
                    callbackData.put("timeout", timeOut);
                    mLiveRoomListenCallback.invokeAndKeepAlive(callbackData);
                }

                // No payload beyond eventType.
                @Override
                public void onKickoutJoinAnchor() {
                    if (mLiveRoomListenCallback == null) {
                        return;
                    }
                    JSONObject callbackData = new JSONObject();
                    callbackData.put("eventType","onKickoutJoinAnchor");
                    mLiveRoomListenCallback.invokeAndKeepAlive(callbackData);
                }

                // PK requests reuse the "userInfo" and "timeout" keys of join requests but carry
                // no reason.
                @Override
                public void onRequestRoomPK(TRTCLiveRoomDef.TRTCLiveUserInfo userInfo, int timeOut) {
                    if (mLiveRoomListenCallback == null) {
                        return;
                    }
			        JSONObject callbackDataUser = dataModel.jsLiveUserInfo(userInfo);
                    JSONObject callbackData = new JSONObject();
                    callbackData.put("eventType","onRequestRoomPK");
                    callbackData.put("userInfo", callbackDataUser);
                    callbackData.put("timeout", timeOut);
                    mLiveRoomListenCallback.invokeAndKeepAlive(callbackData);
                }

                // No payload beyond eventType.
                @Override
                public void onQuitRoomPK() {
                    if (mLiveRoomListenCallback == null) {
                        return;
                    }
                    JSONObject callbackData = new JSONObject();
                    callbackData.put("eventType","onQuitRoomPK");
                    mLiveRoomListenCallback.invokeAndKeepAlive(callbackData);
                }

                // The sender nests under "fromUser", not "userInfo", so scripts read a different
                // key here than for audience events.
                @Override
                public void onRecvRoomTextMsg(String message, TRTCLiveRoomDef.TRTCLiveUserInfo userInfo) {
                    if (mLiveRoomListenCallback == null) {
                        return;
                    }
                    JSONObject callbackDataUser = dataModel.jsLiveUserInfo(userInfo);
                    JSONObject callbackData = new JSONObject();
                    callbackData.put("eventType","onRecvRoomTextMsg");
                    callbackData.put("fromUser", callbackDataUser);
                    callbackData.put("message", message);
                    mLiveRoomListenCallback.invokeAndKeepAlive(callbackData);
                }

                // The cmd argument is sent as "command", and the sender again goes under
                // "fromUser".
                @Override
                public void onRecvRoomCustomMsg(String cmd, String message, TRTCLiveRoomDef.TRTCLiveUserInfo userInfo) {
                    if (mLiveRoomListenCallback == null) {
                        return;
                    }
                    JSONObject callbackDataUser = dataModel.jsLiveUserInfo(userInfo);
                    JSONObject callbackData = new JSONObject();
                    callbackData.put("eventType","onRecvRoomCustomMsg");
                    callbackData.put("fromUser", callbackDataUser);
                    callbackData.put("command", cmd);
                    callbackData.put("message", message);
                    mLiveRoomListenCallback.invokeAndKeepAlive(callbackData);
                }

                // Timeout events report only the user id, not a user object.
                @Override
                public void onAudienceRequestJoinAnchorTimeout(String userId) {
                    if (mLiveRoomListenCallback == null) {
                        return;
                    }
                    JSONObject callbackData = new JSONObject();
                    callbackData.put("eventType","onAudienceRequestJoinAnchorTimeout");
                    callbackData.put("userId", userId);
                    mLiveRoomListenCallback.invokeAndKeepAlive(callbackData);
                }

                // Same shape as the join-request timeout: eventType plus "userId".
                @Override
                public void onAnchorRequestRoomPKTimeout(String userId) {
                    if (mLiveRoomListenCallback == null) {
                        return;
                    }
                    JSONObject callbackData = new JSONObject();
                    callbackData.put("eventType","onAnchorRequestRoomPKTimeout");
                    callbackData.put("userId", userId);
                    mLiveRoomListenCallback.invokeAndKeepAlive(callbackData);
                }

			};
		}
		// Every call after the first returns this same instance.
		return mListener;
    }
}
