/*
 * Exposes a real-time audio/video SDK to uni-app JavaScript. init requests storage permissions and
 * asks a remote endpoint whether this app's sdkAppId and package name are registered; only then
 * does it obtain the shared TRTCCloud. Every other method checks the isAuth flag set by that call
 * and replies with a code-110 message when it is false. Listeners come in two kinds: any number
 * keyed by a generated listenerId, and one replaceable listener held in mTrtcListener. enterRoom
 * builds TRTCParams from the JS object and fetches a userSig from the server when none is given.
 * destroy clears the flag, so init must run again.
 */
package com.garviren.tencenttrtc;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONObject;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class RYTrtcModule extends UniModule {
	/**
	 * Listeners from addTrtcListener, keyed by the UUID string returned to JS; created in init and
	 * set to null by destroy.
	 */
	private HashMap<String,RYTrtcListener> mTrtcListenerList;
	private UniJSCallback mTrtcListenCallback;
	private RYTrtcListener mTrtcListener;
	/**
	 * Written by init from the auth reply and cleared by destroy; it gates every JS method except
	 * init.
	 */
	private Boolean isAuth = false;
	/**
	 * Shared by addTrtcListener and setTrtcListener: a key missing from params keeps the value
	 * from the previous call, so a new listener inherits earlier choices.
	 */
	private boolean isOnUserVoiceVolume = false;
	private boolean isOnNetworkQuality = false;
	private boolean isOnStatistics = false;

	/**
	 * Used in enterRoom to map the JS role and scene integers to SDK values; destroy sets it to
	 * null.
	 */
	private RYTrtcDataModel dataModel;
	private RYTrtcModuleDataModel moduleDataModel;

	private TRTCCloud mTRTCCloud;

	@UniJSMethod(uiThread = false)
	public void init(JSONObject params, UniJSCallback callback) {
		// The returned flag is not used, so init carries on even while a permission dialog is
		// showing.
		checkPermission();

		if (!params.containsKey("sdkAppId")) {
			callbackParam(callback,"sdkAppId参数为必填");
			return;
		}

		int sdkAppId = params.getIntValue("sdkAppId");
		String packageName = mWXSDKInstance.getContext().getPackageName();
		String authPath;
		JSONObject authParams = new JSONObject();
		authParams.put("sdkAppId",sdkAppId);
		authParams.put("packageName",packageName);
		authParams.put("module","trtc");

		// Without authPath, the default path is appended to the auth server URL held in
		// RYTrtcUtils.
		if(params.containsKey("authPath")){
			authPath = params.getString("authPath");
		}else{
			authPath = "/app/trtc/auth";
		}

		// This is a blocking network call, which the uiThread=false annotation keeps off the UI
		// thread. It also stores the appid that getUserSig sends later.
		boolean auth = RYTrtcUtils.getInstance().checkAuth(authPath, authParams);
		isAuth = auth;
		if (!auth) {
			callbackParam(callback,"您未注册authhub平台应用, 请先开通");
			return;
		}

		// The map is created only after auth succeeds; methods that could touch it first check
		// isAuth.
		mTrtcListenerList = new HashMap<>();

		dataModel = RYTrtcDataModel.getInstance();
		moduleDataModel = RYTrtcModuleDataModel.getInstance();

		mTRTCCloud = TRTCCloud.sharedInstance(mWXSDKInstance.getContext());
		callbackSucc(callback);
	}

	@UniJSMethod(uiThread = false)
	public void addTrtcListener(JSONObject params,UniJSCallback callback) {
		if(!isAuth){
			callbackParam(callback,"您未注册authhub平台应用, 请先开通");
			return;
		}
		// The id lets removeTrtcListener find this listener later; each call makes a new one.
		String listenerId = UUID.randomUUID().toString();

		if(params.containsKey("isOnUserVoiceVolume")){
			isOnUserVoiceVolume = params.getBooleanValue("isOnUserVoiceVolume");
		}

		if(params.containsKey("isOnNetworkQuality")){
			isOnNetworkQuality = params.getBooleanValue("isOnNetworkQuality");
		}

		if(params.containsKey("isOnStatistics")){
			isOnStatistics = params.getBooleanValue("isOnStatistics");
		}

		RYTrtcListener trtcListener = new RYTrtcListener();
		trtcListener.setCallback(callback);
		trtcListener.setIsOnUserVoiceVolume(isOnUserVoiceVolume);
		trtcListener.setIsOnNetworkQuality(isOnNetworkQuality);
		trtcListener.setIsOnStatistics(isOnStatistics);
		TRTCCloudListener listener = trtcListener.getListener();
		mTRTCCloud.addListener(listener);
		mTrtcListenerList.put(listenerId,trtcListener);

		JSONObject tmp = new JSONObject();
		tmp.put("status",true);
		tmp.put("listenerId",listenerId);
		// The first message carries the listenerId. Keep-alive leaves the same callback usable for
		// later event deliveries through the listener.
		callback.invokeAndKeepAlive(tmp);
	}

	@UniJSMethod(uiThread = false)
	public void setTrtcListener(JSONObject params, UniJSCallback callback) {
		if(!isAuth){
			callbackParam(callback,"您未注册authhub平台应用, 请先开通");
			return;
		}
		mTrtcListenCallback = callback;

		if(params.containsKey("isOnUserVoiceVolume")){
			isOnUserVoiceVolume = params.getBooleanValue("isOnUserVoiceVolume");
		}

		if(params.containsKey("isOnNetworkQuality")){
			isOnNetworkQuality = params.getBooleanValue("isOnNetworkQuality");
		}

		if(params.containsKey("isOnStatistics")){
			isOnStatistics = params.getBooleanValue("isOnStatistics");
		}

		// Removing the previous listener keeps at most one listener from this method registered on
		// the SDK.
		if(mTrtcListener != null){
			mTRTCCloud.removeListener(mTrtcListener.getListener());
		}
		mTrtcListener = new RYTrtcListener();
		mTrtcListener.setCallback(mTrtcListenCallback);
		mTrtcListener.setIsOnUserVoiceVolume(isOnUserVoiceVolume);
		mTrtcListener.setIsOnNetworkQuality(isOnNetworkQuality);
		mTrtcListener.setIsOnStatistics(isOnStatistics);
		TRTCCloudListener listener = mTrtcListener.getListener();
		mTRTCCloud.addListener(listener);

		JSONObject tmp = new JSONObject();
		tmp.put("status",true);
		mTrtcListenCallback.invokeAndKeepAlive(tmp);

	}

	@UniJSMethod(uiThread = false)
	public void removeTrtcListener(JSONObject params,UniJSCallback callback) {
		if(!isAuth){
			callbackParam(callback,"您未注册authhub平台应用, 请先开通");
			return;
		}
		// With a listenerId, only that keyed listener is removed, and an unknown id still reports
		// success. Without one, the single listener from setTrtcListener is cleared.
		if(params.containsKey("listenerId")){
			String listenerId = params.getString("listenerId");
			if(mTrtcListenerList.containsKey(listenerId)){
				TRTCCloudListener listener = mTrtcListenerList.get(listenerId).getListener();
				mTRTCCloud.removeListener(listener);
				mTrtcListenerList.remove(listenerId);
			}
			callbackSucc(callback);
		}else{
			if(mTrtcListenCallback != null){
				mTrtcListenCallback = null;
			}
			if(mTrtcListener != null){
				TRTCCloudListener listener = mTrtcListener.getListener();
				mTRTCCloud.removeListener(listener);
			}
			mTrtcListener = null;
			callbackSucc(callback);
		}
	}

	@UniJSMethod(uiThread = false)
	public void destroy(JSONObject params, UniJSCallback callback) {
		if(!isAuth){
			callbackParam(callback,"您未注册authhub平台应用, 请先开通");
			return;
		}
		// mTrtcListener and moduleDataModel are left as they are. After this, every method except
		// init returns the not-registered message.
		isAuth = false;
		mTrtcListenerList = null;
		dataModel = null;
		mTRTCCloud = null;
		TRTCCloud.destroySharedInstance();
		callbackSucc(callback);
	}

	@UniJSMethod(uiThread = false)
	public void enterRoom(JSONObject params, UniJSCallback callback) {
		if(!isAuth){
			callbackParam(callback,"您未注册authhub平台应用, 请先开通");
			return;
		}

		// scene is read from the outer object, and the room fields come from the nested params
		// object.
		if (!params.containsKey("scene") || !params.containsKey("params")){
			callbackParam(callback,"scene和params参数为必填");
			return;
		}

		JSONObject enterRoomParams = params.getJSONObject("params");

		int sdkAppId = enterRoomParams.getIntValue("sdkAppId");
		String userId = enterRoomParams.getString("userId");
		int roomId = enterRoomParams.getIntValue("roomId");

		String userSig;
		// A supplied userSig is used as is; otherwise it is fetched from the server for this
		// userId.
		if (enterRoomParams.containsKey("userSig")){
			userSig = enterRoomParams.getString("userSig");
		}else{
			if(!isAuth){
				callbackParam(callback,"params中的userSig参数为必填");
				return;
			}
			String urlPath;
			if(enterRoomParams.containsKey("authPath")){
				urlPath = enterRoomParams.getString("authPath");
			}else{
				urlPath = "/app/trtc/getusersig";
			}
			// The request uses the appid stored by checkAuth during init. If it fails, an empty
			// string is returned and copied into trtcParams unchanged.
			userSig = RYTrtcUtils.getInstance().getUserSig(urlPath,userId);
		}


		TRTCCloudDef.TRTCParams trtcParams = new TRTCCloudDef.TRTCParams();
		trtcParams.sdkAppId = sdkAppId;
		trtcParams.userId = userId;
		trtcParams.roomId = roomId;
		trtcParams.userSig = userSig;

		// Each optional field is copied only when present; the JS key bussInfo fills businessInfo.
		if (enterRoomParams.containsKey("role")){
			int role = enterRoomParams.getIntValue("role");
			trtcParams.role = dataModel.hyRoleType(role);
		}

		if (enterRoomParams.containsKey("streamId")){
			trtcParams.streamId = enterRoomParams.getString("streamId");
		}

		if (enterRoomParams.containsKey("strRoomId")){
			trtcParams.strRoomId = enterRoomParams.getString("strRoomId");
		}

		if (enterRoomParams.containsKey("userDefineRecordId")){
			trtcParams.userDefineRecordId = enterRoomParams.getString("userDefineRecordId");
		}

		if (enterRoomParams.containsKey("privateMapKey")){
			trtcParams.privateMapKey = enterRoomParams.getString("privateMapKey");
		}

		if (enterRoomParams.containsKey("bussInfo")){
			trtcParams.businessInfo = enterRoomParams.getString("bussInfo");
		}

		// The scene is checked only after any userSig fetch, so an invalid scene may still cost
		// one network request. -911 is the value hyAppScence returns for a scene it rejects.
		int scene = params.getIntValue("scene");
		int appScence = dataModel.hyAppScence(scene);
		if (appScence == -911){
			callbackParam(callback,"scene参数值非法");
			return;
		}

		mTRTCCloud.enterRoom(trtcParams,appScence);
		// Success here only means that enterRoom was called on the SDK.
		callbackSucc(callback);
	}

	@UniJSMethod(uiThread = false)
	public void exitRoom(JSONObject params, UniJSCallback callback) {
		if(!isAuth){
			callbackParam(callback,"您未注册authhub平台应用, 请先开通");
			return;
		}

		mTRTCCloud.exitRoom();
		callbackSucc(callback);
	}

	/**
	 * On API 23 and above, gathers the storage permissions not yet granted and requests them in
	 * one dialog with request code 4096. Returns false when a request was made and true otherwise.
	 */
	private Boolean checkPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			List<String> permissions = new ArrayList<>();
			if (ActivityCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
			if (ActivityCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
			}
			if (permissions.size() != 0) {
				ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(),
						permissions.toArray(new String[0]),
						4096);
				return false;
			}
		}
		return true;
	}

	/**
	 * Reports a message with a code through invoke, a single delivery. init and the JS methods use
	 * it with code 110 for missing parameters and for the not-registered check.
	 */
	private void callbackParam(UniJSCallback callback,int code,String msg){
		JSONObject errCode = new JSONObject();
		errCode.put("code",code);
		errCode.put("msg",msg);
		callback.invoke(errCode);
	}

	private void callbackParam(UniJSCallback callback,String msg){
		callbackParam(callback,110,msg);
	}

	/**
	 * keepAlive selects invokeAndKeepAlive, so the callback stays usable; the shorter overloads
	 * pass false.
	 */
	private void callbackSucc(UniJSCallback callback,Boolean status,Boolean keepAlive){
		JSONObject succCode = new JSONObject();
		succCode.put("status",status);
		if(keepAlive){
			callback.invokeAndKeepAlive(succCode);
		}else{
			callback.invoke(succCode);
		}
	}

	private void callbackSucc(UniJSCallback callback,Boolean status){
		callbackSucc(callback,status,false);
	}

	private void callbackSucc(UniJSCallback callback){
		callbackSucc(callback,true,false);
	}

	private void callbackFail(UniJSCallback callback,int code,String msg){
		JSONObject errCode = new JSONObject();
		errCode.put("code",code);
		errCode.put("msg",msg);
		callback.invoke(errCode);
	}

	/**
	 * Same payload shape as callbackParam, but with code 911.
	 */
	private void callbackFail(UniJSCallback callback,String msg){
		callbackFail(callback,911,msg);
	}
}
