/*
 * Exposes live-room and instant-messaging calls to uni-app JavaScript. Each @UniJSMethod takes a
 * JSON config and a callback, forwards the call to the shared TRTCLiveRoom or V2TIMManager, and
 * answers through the callback. init must run first: it sets isAuth from the server check, and it
 * is the only place that fills mLiveRoom, mManager and the two data-model singletons the other
 * methods use. SDK results are turned into JSON by RYTrtcLiveRoomDataModel and
 * RYLiveRoomModuleDataModel. A success reply is {status:true} plus any data; a rejected argument
 * or failed auth gives {code:110,msg}; an SDK failure gives the SDK's own code and msg.
 */
package com.garviren.tencentavsmart;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garviren.tencentavsmart.model.liveRoom.TRTCLiveRoom;
import com.garviren.tencentavsmart.model.liveRoom.TRTCLiveRoomCallback;
import com.garviren.tencentavsmart.model.liveRoom.TRTCLiveRoomDef;
import com.garviren.tencentavsmart.model.liveRoom.TRTCLiveRoomDelegate;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 	音视频直播模块
 */
public class RYLiveRoomModule extends UniModule {
	/**
	 * Set only by init from the server auth check. The listener, destroy, login, logout and
	 * setSelfProfile methods test it first and reply with code 110 while it is false.
	 */
	private Boolean isAuth;
	/**
	 * Shared live-room instance obtained in init; destroy nulls it and only init fetches it again.
	 */
	private TRTCLiveRoom mLiveRoom;
	/**
	 * Kept-alive callback that carries live-room events to JavaScript until removeLiveRoomListener
	 * clears it.
	 */
	private UniJSCallback mLiveRoomListenCallback;
	private RYLiveRoomListener mLiveRoomListener;
	private RYLiveRoomModuleDataModel moduleDataModel;
	private RYTrtcLiveRoomDataModel dataModel;
	private V2TIMManager mManager;
	/**
	 *	模块初始化（鉴权并初始化本地数据）
	 * 	config参数备注：
	 * 	sdkAppId-即时通信的sdkAppId
	 *  packageName-app包名（通过鉴权需要）
	 *  authPath-自定义的服务端鉴权接口(传入path参数即可)
	 */
	 @UniJSMethod (uiThread = false)
	public void init (JSONObject config, final UniJSCallback callback) {
		// Without sdkAppId no auth request can be built, so the call stops with code 110.
		if (!config.containsKey("sdkAppId")) {
			callbackParam(callback, "sdkAppId参数为必填");
			return;
		} else {
			int sdkAppId = config.getIntValue("sdkAppId");
			Context context = mWXSDKInstance.getContext();
			String packageName = context.getPackageName();
			// The auth request carries the app id, this app's own package name taken from the
			// Android context, and a fixed module tag; authPath, when given, overrides the default
			// endpoint path.
			JSONObject authConfig = new JSONObject();
			authConfig.put("sdkAppId", sdkAppId);
			authConfig.put("packageName", packageName);
			authConfig.put("module", "avsmart");
			String authPath = "/app/avsmart/auth";
			if (config.containsKey("authPath")) {
				authPath = config.getString("authPath");
			}
			// The result is stored before any SDK object is fetched, so a failed check returns
			// early and leaves mLiveRoom and mManager unassigned.
			isAuth = RYAVSmartUtils.getInstance().checkAuth(authPath, authConfig);
			if (!isAuth) {
				callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
				return;
			}  
		}
		// Reached only after auth passes; these singletons back every later method.
		dataModel = RYTrtcLiveRoomDataModel.getInstance();
		moduleDataModel = RYLiveRoomModuleDataModel.getInstance();
		mLiveRoom = TRTCLiveRoom.sharedInstance(mWXSDKInstance.getContext());
		mManager = V2TIMManager.getInstance();
		callbackSucc(callback);
	}
	/**
	 * 监听直播间通知 TRTCLiveRoomDelegate
	 * config参数备注：
	 * isDebugLog-true：打印内部回调方法的内容，false：不打印
	 */
	@UniJSMethod (uiThread = false)
	public void setLiveRoomListener(JSONObject config, final UniJSCallback callback) {
		if (!isAuth) {
			callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
			return;
		}
		Boolean isDebugLog = false;
		if (config.containsKey("isDebugLog")) {
			isDebugLog = config.getBooleanValue("isDebugLog");
		} 
		// The stored callback is handed to the listener, which forwards each TRTCLiveRoomDelegate
		// event through it; setting the delegate replaces any earlier delegate on the shared room.
		mLiveRoomListenCallback = callback;
		mLiveRoomListener = new RYLiveRoomListener();
		mLiveRoomListener.setCallback(mLiveRoomListenCallback);
		mLiveRoomListener.setIsDebugLog(isDebugLog);
		TRTCLiveRoomDelegate liveRoomDelegate = mLiveRoomListener.getListener();
		mLiveRoom.setDelegate(liveRoomDelegate);
		// 注册监听成功
		JSONObject param = new JSONObject();
		param.put("status", true);
		// invokeAndKeepAlive, unlike invoke, leaves the callback usable, so the listener can keep
		// sending events after this first {status:true} reply.
		mLiveRoomListenCallback.invokeAndKeepAlive(param);
	}
	/**
	 * 取消监听直播间通知
	 */
	@UniJSMethod (uiThread = false)
	public void removeLiveRoomListener(JSONObject param, final UniJSCallback callback) {
		if (!isAuth) {
			callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
			return;
		}
		if (mLiveRoomListenCallback != null) {
			mLiveRoomListenCallback = null;
		}
		// Clearing the delegate stops events from reaching the dropped listener.
		mLiveRoom.setDelegate(null);
		mLiveRoomListener = null;
		callbackSucc(callback);
	}
	/**
	 * 销毁 TRTCLiveRoom 实例
	 */
	@UniJSMethod (uiThread = false)
	public void destroy(JSONObject jsconfig, final UniJSCallback callback) {
		if (!isAuth) {
			callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
			return;
		}
		// After this mLiveRoom is null, so login and the other live-room calls need init again to
		// get a fresh shared instance.
		TRTCLiveRoom.destroySharedInstance();
		mLiveRoom = null;
		callbackSucc(callback);
	}
	/**
	 * 登陆
	 * config参数备注：
	 * sdkAppId-应用ID
	 * userId-用户ID
	 * userSig-用户签名（不传时通过urlPath指定的服务端接口获取）
	 * config-可选，cdnPlayDomain：自定义承载低延时视频的播放域名 useCDNFirst：优先使用 CDN 方案拉流
	 */
	@UniJSMethod (uiThread = false)
	public void login(JSONObject config, final UniJSCallback callback) {
		if (!isAuth) {
			callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
			return;
		}
		
		if (!config.containsKey("sdkAppId") || !config.containsKey("userId")) {
			callbackParam(callback, "sdkAppId和userId参数为必填");
			return;
		} else {
			int sdkAppId = config.getIntValue("sdkAppId");
			String userId = config.getString("userId");
			
			// For example, {sdkAppId, userId:'u1'} without userSig fetches a signature for 'u1'
			// from /app/avsmart/getusersig, or from urlPath when that is given.
			String userSig;
			if (config.containsKey("userSig")) {
				userSig = config.getString("userSig");
			} else {
				if (!isAuth) {
					callbackParam(callback, "userSig参数为必填");
					return;
				}
				String getUserSigUrlPath = "/app/avsmart/getusersig";
				if (config.containsKey("urlPath")) {
					getUserSigUrlPath = config.getString("urlPath");
				}
				userSig = RYAVSmartUtils.getInstance().getUserSig(getUserSigUrlPath, userId);
			}
			
			// The nested config is optional; without it the room gets useCDNFirst false and no
			// custom play domain.
			JSONObject config2 = config.getJSONObject("config");
			Boolean useCDNFirst = false;
			String cdnPlayDomain = null;
			if (config.containsKey("config")) {
				useCDNFirst = config2.getBooleanValue("useCDNFirst");
				cdnPlayDomain = config2.getString("cdnPlayDomain");
			}
			TRTCLiveRoomDef.TRTCLiveRoomConfig liveRoomConfig = new TRTCLiveRoomDef.TRTCLiveRoomConfig(useCDNFirst, cdnPlayDomain);
			// The SDK answers asynchronously: code 0 gives {status:true}, and any other code is
			// passed through together with its message.
			mLiveRoom.login(
				sdkAppId,
				userId,
				userSig,
				liveRoomConfig,
				new TRTCLiveRoomCallback.ActionCallback() {
					@Override
					public void onCallback(int code, String msg) {
						if (code == 0) {
							callbackSucc(callback);
						} else {
							callbackFail(callback, code, msg);
						}
					}
				});
		}
	}
	/**
	 * 登出
	 */
	@UniJSMethod (uiThread = false)
	public void logout(JSONObject config, final UniJSCallback callback) {
		if (!isAuth) {
			callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
			return;
		}
		mLiveRoom.logout(new TRTCLiveRoomCallback.ActionCallback() {
			@Override
			public void onCallback(int code, String msg) {
				if (code == 0) {
					callbackSucc(callback);
				} else {
					callbackFail(callback, code, msg);
				}
			}
		});
	}
	/**
	 * 设置个人资料
	 */
	@UniJSMethod (uiThread = false)
	public void setSelfProfile(JSONObject config, final UniJSCallback callback) {
		if (!isAuth) {
			callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
			return;
		}
		// At least one of the two keys is required; the one that is missing is passed to the SDK
		// as null.
		if (!config.containsKey("userName") && !config.containsKey("avatarUrl")) {
			callbackParam(callback, "userName和avatarUrl参数其中一个为必填");
			return;
		}
		String userName = null;
		String avatarUrl = null;
		if (config.containsKey("userName")) {
			userName = config.getString("userName");
		}
		if (config.containsKey("avatarUrl")) {
			avatarUrl = config.getString("avatarUrl");
		}
		mLiveRoom.setSelfProfile(userName, avatarUrl, new TRTCLiveRoomCallback.ActionCallback() {
				@Override
				public void onCallback(int code, String msg) {
					if (code == 0) {
						callbackSucc(callback);
					} else {
						callbackFail(callback, code, msg);
					}
				}
			});
	}
	/**
	 * 获取当前登录用户
	 */
	@UniJSMethod (uiThread = false)
	public void getLoginUser(JSONObject config, UniJSCallback callback) {
		// Reads straight from the IM manager, so it needs init to have run but makes no auth
		// check.
		String userId = mManager.getLoginUser();
		JSONObject param = new JSONObject();
		param.put("status", true);
		param.put("userId", userId);
		callback.invoke(param);
	}
	/**
	 * 查询当前登录状态
	 */
	@UniJSMethod (uiThread = false)
	public void getLoginStatus(JSONObject config, UniJSCallback callback) {
		int status = mManager.getLoginStatus();
		// The SDK status maps to 0 for logged in, 1 for logging in, 2 for logged out, and -1 for
		// anything else.
		int loginStatus = moduleDataModel.jsLoginStatus(status);
		JSONObject param = new JSONObject();
		param.put("status", true);
		param.put("loginStatus", loginStatus);
		callback.invoke(param);
	}
	/**
	 * 获取房间列表
	 */
	@UniJSMethod (uiThread = false)
	public void getRoomInfoList(JSONObject config, final UniJSCallback callback) {
		// Each entry of roomIdList is read as an integer; on success the converted room infos come
		// back under roomList.
		if (!config.containsKey("roomIdList")) {
			callbackParam(callback, "roomIdList参数为必填");
			return;
		}
		JSONArray jsRoomIdList = config.getJSONArray("roomIdList");
		List<Integer> roomIdList = new ArrayList<>();
		for (int i=0; i<jsRoomIdList.size(); ++i) {
			int roomId = jsRoomIdList.getInteger(i);
			roomIdList.add(roomId);
		}
		mLiveRoom.getRoomInfos(roomIdList, new TRTCLiveRoomCallback.RoomInfoCallback() {
				@Override
				public void onCallback(int code, String msg, List<TRTCLiveRoomDef.TRTCLiveRoomInfo> list) {
					if (code == 0) {
						JSONArray roomList = dataModel.jsLiveRoomInfoList(list);
						JSONObject param = new JSONObject();
						param.put("status", true);
						param.put("roomList", roomList);
						callback.invoke(param);
					} else {
						callbackFail(callback, code, msg);
					}
				}
			});
	}
	/**
	 * 获取房间信息
	 */
	@UniJSMethod (uiThread = false)
	public void getRoomInfos(JSONObject config, final UniJSCallback callback) {
		// Does the same as getRoomInfoList and replies in the same shape.
		if (!config.containsKey("roomIdList")) {
			callbackParam(callback, "roomIdList参数为必填");
			return;
		}
		JSONArray roomIdList = config.getJSONArray("roomIdList");
		List<Integer> jsRoomIdList = new ArrayList<>();
		for (int i=0; i<roomIdList.size(); ++i) {
			int roomId = roomIdList.getInteger(i);
			jsRoomIdList.add(roomId);
		}
		mLiveRoom.getRoomInfos(jsRoomIdList, new TRTCLiveRoomCallback.RoomInfoCallback() {
				@Override
				public void onCallback(int code, String msg, List<TRTCLiveRoomDef.TRTCLiveRoomInfo> list) {
					if (code == 0) {
						JSONArray roomList = dataModel.jsLiveRoomInfoList(list);
						JSONObject param = new JSONObject();
						param.put("status", true);
						param.put("roomList", roomList);
						callback.invoke(param);
					} else {
						callbackFail(callback, code, msg);
					}
				}
			});
	}
	/**
	 * 获取用户资料
	 */
	@UniJSMethod (uiThread = false)
	public void getUsersInfo(JSONObject config, final UniJSCallback callback) {
		if (!config.containsKey("userIdList")) {
			callbackParam(callback, "userIdList参数为必填");
			return;
		}
		// User IDs are copied into a Java list; on success the converted profiles go under
		// infoList, and a null or empty SDK list yields an empty array.
		List<String> userIdList = new ArrayList<>();
		JSONArray userIdArr = config.getJSONArray("userIdList");
		for (int i=0; i<userIdArr.size(); ++i) {
			String userId = userIdArr.getString(i);
			userIdList.add(userId);
		}
		mManager.getUsersInfo(userIdList, new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
				@Override
				public void onError(int code, String desc) {
					callbackFail(callback, code, desc);
				}
				@Override
				public void onSuccess(List<V2TIMUserFullInfo> list) {
					JSONArray infoList = moduleDataModel.jsUserFullInfoList(list);
					JSONObject param = new JSONObject();
					param.put("status", true);
					param.put("infoList", infoList);
					callback.invoke(param);
				}
			});
	}
	/**
	 * 设置个人资料
	 */
	@UniJSMethod (uiThread = false)
	public void setSelfInfo(JSONObject config, final UniJSCallback callback) {
		// Only keys present in config are set on info, so fields that are left out are never
		// touched.
		V2TIMUserFullInfo info = new V2TIMUserFullInfo();
		if (config.containsKey("selfSignature")) {
			String signature = config.getString("selfSignature");
			info.setSelfSignature(signature);
		}
		if (config.containsKey("gender")) {
			int jsGender = config.getIntValue("gender");
			// JS gender 0, 1 and 2 map to unknown, male and female; any other number becomes -1.
			int gender = moduleDataModel.hyGender(jsGender);
			info.setGender(gender);
		}
		if (config.containsKey("allowType")) {
			int jsAllowType = config.getIntValue("allowType");
			// Values 0, 1 and 2 pass through unchanged; any other value becomes -1.
			int allowType = moduleDataModel.hyFriendAllowType(jsAllowType);
			info.setAllowType(allowType);
		}
		if (config.containsKey("nickName")) {
			String nickName = config.getString("nickName");
			info.setNickname(nickName);
		}
		if (config.containsKey("faceUrl")) {
			String faceUrl = config.getString("faceUrl");
			info.setFaceUrl(faceUrl);
		}
		if (config.containsKey("birthday")) {
			long birthday = config.getLongValue("birthday");
			info.setBirthday(birthday);
		}
		if (config.containsKey("level")) {
			int level = config.getIntValue("level");
			info.setLevel(level);
		}
		if (config.containsKey("role")) {
			int role = config.getIntValue("role");
			info.setRole(role);
		}
		if (config.containsKey("customInfo")) {
			JSONObject jsCustomInfo = config.getJSONObject("customInfo");
			// Each string value is stored as its UTF-8 bytes; for example, {k:"ab"} becomes key k
			// with two bytes.
			HashMap<String, byte[]> customInfo = moduleDataModel.hyCustomInfo(jsCustomInfo);
			info.setCustomInfo(customInfo);
		}
		
		mManager.setSelfInfo(info, new V2TIMCallback() {
				@Override
				public void onError(int code, String desc) {
					callbackFail(callback, code, desc);
				}
				@Override
				public void onSuccess() {
					callbackSucc(callback);
				}
			});
	}
	
	/**
	 * Shared reply for argument errors, auth errors and SDK failures: code plus msg. Unlike
	 * success replies, it carries no status key.
	 */
	private void callbackParam(UniJSCallback callback, int code, String msg) {
		JSONObject param = new JSONObject();
		param.put("code", code);
		param.put("msg", msg);
		callback.invoke(param);
	}
	/**
	 * Every argument and auth error uses code 110.
	 */
	private void callbackParam(UniJSCallback callback, String msg) {
		callbackParam(callback, 110, msg);
	}
	/**
	 * invoke delivers a single reply; the success shape holds only status.
	 */
	private void callbackSucc(UniJSCallback callback, Boolean status) {
		JSONObject param = new JSONObject();
		param.put("status", status);
		callback.invoke(param);
	}
	private void callbackSucc(UniJSCallback callback) {
		callbackSucc(callback, true);
	}
	private void callbackFail(UniJSCallback callback, int code, String msg) {
		JSONObject param = new JSONObject();
		param.put("code", code);
		param.put("msg", msg);
		callback.invoke(param);
	}
	private void callbackFail(UniJSCallback callback, String msg) {
		callbackFail(callback, 911, msg);
	}
}
