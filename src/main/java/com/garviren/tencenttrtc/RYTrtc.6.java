package com.garviren.tencenttrtc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import com.alibaba.fastjson.JSONObject;
import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.trtc.TRTCCloud;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import java.util.HashMap;

public class RYTrtc extends UniComponent {

	private TRTCCloud mTRTCCloud;

	private HashMap<String, TRTCCloud> mSubCloudList;

	private TXDeviceManager mDeviceManager;

	private TXBeautyManager mBeautyManager;

	private TXAudioEffectManager mAudioEffectManager;

	private RYTrtcDataModel dataModel;

	//是否已注册sdktoken平台产品ID
	private boolean isAuth = false;

	/**
	 * 设置曝光参数
	 * @param options
	 * @param jsCallback
	 */

	@UniJSMethod(uiThread = false)
	public void setExposureCompensation(JSONObject options, UniJSCallback jsCallback){
		// 非空检验
		boolean containedCheck = options.containsKey("value");
		if(!containedCheck){
			callbackParam(jsCallback,"value参数为必填");
			return;
		}
		// 获取参数
		float value = options.getFloatValue("value");
		// 调用原生api
		int setExposureCompensation = mDeviceManager.setExposureCompensation(value);
		if(setExposureCompensation == 0) {
			callbackSucc(jsCallback);
		} else {
			callbackFail(jsCallback, "设置设备音频路由失败");
		}
	}

	/**
	 * 设置摄像头配置
	 * @param options
	 * @param jsCallback
	 */
	@UniJSMethod(uiThread = false)
	public void setCameraCapturerParam(JSONObject options, UniJSCallback jsCallback){
		// 非空检验
		boolean containedCheck = options.containsKey("mode") && options.containsKey("width") && options.containsKey("height");
		if(!containedCheck){
			callbackParam(jsCallback,"mode、width和height参数为必填");
			return;
		}
		// 获取参数
		int mode = options.getIntValue("mode");
		int width = options.getIntValue("width");
		int height = options.getIntValue("height");
		// 业务逻辑处理
		TXDeviceManager.TXCameraCaptureMode cameraCaptureMode = dataModel.hyCameraCaptureMode(mode);
		TXDeviceManager.TXCameraCaptureParam txCameraCaptureParam = new TXDeviceManager.TXCameraCaptureParam();
		txCameraCaptureParam.mode = cameraCaptureMode;
		txCameraCaptureParam.width = width;
		txCameraCaptureParam.height = height;
		mDeviceManager.setCameraCapturerParam(txCameraCaptureParam);
		callbackSucc(jsCallback);
	}

	/**
	 * 设置美颜风格
	 * @param options
	 * @param jsCallback
	 */
	@UniJSMethod(uiThread = false)
	public void setBeautyStyle(JSONObject options, UniJSCallback jsCallback){
		// 未注册sdktoken平台应用
		if(!isAuth){
			callbackParam(jsCallback,"您未注册sdktoken平台应用, 请先开通");
			return;
		}
		// 非空检验
		boolean containedCheck = options.containsKey("mode");
		if(!containedCheck){
			callbackParam(jsCallback,"mode参数为必填");
			return;
		}
		// 获取参数
		int mode = options.getIntValue("mode");
		// 业务层面处理
		int beautyMode = dataModel.hyBeautyStyle(mode);
		mBeautyManager.setBeautyStyle(beautyMode);
		callbackSucc(jsCallback);
	}

	/**
	 * 设置美颜(磨皮)等级
	 * @param options
	 * @param jsCallback
	 */
	@UniJSMethod(uiThread = false)
	public void setBeautyLevel(JSONObject options, UniJSCallback jsCallback){
		// 未注册sdktoken平台应用
		if(!isAuth){
			callbackParam(jsCallback,"您未注册sdktoken平台应用, 请先开通");
			return;
		}
		// 非空检验
		boolean containedCheck = options.containsKey("level");
		if(!containedCheck){
			callbackParam(jsCallback,"level参数为必填");
			return;
		}
		// 获取参数
		int level = options.getIntValue("level");
		// 业务层面处理
		mBeautyManager.setBeautyLevel(level);
		callbackSucc(jsCallback);
	}

	/**
	 * 设置美白等级
	 * @param options
	 * @param jsCallback
	 */
	@UniJSMethod(uiThread = false)
	public void setWhitenessLevel(JSONObject options, UniJSCallback jsCallback){
		// 未注册sdktoken平台应用
		if(!isAuth){
			callbackParam(jsCallback,"您未注册sdktoken平台应用, 请先开通");
			return;
		}
		// 非空检验
		boolean containedCheck = options.containsKey("level");
		if(!containedCheck){
			callbackParam(jsCallback,"level参数为必填");
			return;
		}
		// 获取参数
		int level = options.getIntValue("level");
		// 业务层面处理
		mBeautyManager.setWhitenessLevel(level);
		callbackSucc(jsCallback);
	}

	/**
	 * 设置红润等级
	 * @param options
	 * @param jsCallback
	 */
	@UniJSMethod(uiThread = false)
	public void setRuddyLevel(JSONObject options, UniJSCallback jsCallback){
		// 未注册sdktoken平台应用
		if(!isAuth){
			callbackParam(jsCallback,"您未注册sdktoken平台应用, 请先开通");
			return;
		}
		// 非空检验
		boolean containedCheck = options.containsKey("level");
		if(!containedCheck){
			callbackParam(jsCallback,"level参数为必填");
			return;
		}
		// 获取参数
		int level = options.getIntValue("level");
		// 业务层面处理
		mBeautyManager.setRuddyLevel(level);
		callbackSucc(jsCallback);
	}

	/**
	 * 开启图像锐化
	 * @param options
	 * @param jsCallback
	 */
	@UniJSMethod(uiThread = false)
	public void enableSharpnessEnhancement(JSONObject options, UniJSCallback jsCallback){
		// 未注册sdktoken平台应用
		if(!isAuth){
			callbackParam(jsCallback,"您未注册sdktoken平台应用, 请先开通");
			return;
		}
		// 非空检验
		boolean enable =  options.containsKey("enable") ? options.getBooleanValue("enable") : false;
		// 业务层面处理
		mBeautyManager.enableSharpnessEnhancement(enable);
		callbackSucc(jsCallback);
	}

	/**
	 * 设置滤镜
	 * @param options
	 * @param jsCallback
	 */
	@UniJSMethod(uiThread = false)
	public void setFilter(JSONObject options, UniJSCallback jsCallback){
		// 未注册sdktoken平台应用
		if(!isAuth){
			callbackParam(jsCallback,"您未注册sdktoken平台应用, 请先开通");
			return;
		}
		// 非空检验
		Bitmap img = null;
		if(options.containsKey("img")){
			img = BitmapFactory.decodeFile(options.getString("img"));
		}
		// 业务层面处理
		mBeautyManager.setFilter(img);
		callbackSucc(jsCallback);
	}

	/**
	 * 设置滤镜强度
	 * @param options
	 * @param jsCallback
	 */
	@UniJSMethod(uiThread = false)
	public void setFilterStrength(JSONObject options, UniJSCallback jsCallback){
		// 未注册sdktoken平台应用
		if(!isAuth){
			callbackParam(jsCallback,"您未注册sdktoken平台应用, 请先开通");
			return;
		}
		// 非空检验
		float strength = 0.5f;
		if(options.containsKey("strength")){
			strength = options.getFloatValue("strength");
		}
		// 业务层面处理
		mBeautyManager.setFilterStrength(strength);
		callbackSucc(jsCallback);
	}

	/**
	 * 设置水印
	 * @param options
	 * @param jsCallback
	 */
	@UniJSMethod(uiThread = false)
	public void setWatermark(JSONObject options, UniJSCallback jsCallback){
		// 非空检验
		boolean containedCheck = options.containsKey("img") && options.containsKey("rect");
		if(!containedCheck){
			callbackParam(jsCallback,"img和rect参数为必填");
			return;
		}

		// 业务逻辑处理
		Bitmap img = BitmapFactory.decodeFile(options.getString("img"));
		int streamType = options.containsKey("streamType") ? options.getIntValue("streamType") : 0;
		int stream = dataModel.hyVideoStreamType(streamType);
		JSONObject rect = options.getJSONObject("rect");
		float x = rect.getFloatValue("x");
		float y = rect.getFloatValue("y");
		float width = rect.getFloatValue("w");
		float height = rect.getFloatValue("h");
		if(options.containsKey("subCloudId")){
			String subCloudId = options.getString("subCloudId");
			mSubCloudList.get(subCloudId).setWatermark(img, stream, x, y, width);
		}else{
			mTRTCCloud.setWatermark(img, stream, x, y, width);
		}
		callbackSucc(jsCallback);
	}

	/**
	 * 开启人声耳返
	 * @param options
	 * @param jsCallback
	 */
	@UniJSMethod(uiThread = false)
	public void enableVoiceEarMonitor(JSONObject options, UniJSCallback jsCallback){
		// 未注册sdktoken平台应用
		if(!isAuth){
			callbackParam(jsCallback,"您未注册sdktoken平台应用, 请先开通");
			return;
		}
		// 业务逻辑处理
		boolean enable = options.containsKey("enable") ? options.getBooleanValue("enable") : false;
		mAudioEffectManager.enableVoiceEarMonitor(enable);
		callbackSucc(jsCallback);
	}

	/**
	 * 设置人声耳返音量
	 * @param options
	 * @param jsCallback
	 */
	@UniJSMethod(uiThread = false)
	public void setVoiceEarMonitorVolume(JSONObject options, UniJSCallback jsCallback){
		// 未注册sdktoken平台应用
		if(!isAuth){
			callbackParam(jsCallback,"您未注册sdktoken平台应用, 请先开通");
			return;
		}
		// 业务逻辑处理
		int volume = options.containsKey("volume") ? options.getIntValue("volume") : 100;
		mAudioEffectManager.setVoiceEarMonitorVolume(volume);
		callbackSucc(jsCallback);
	}

	/**
	 * 设置预设人声混音效果
	 * @param options
	 * @param jsCallback
	 */
	@UniJSMethod(uiThread = false)
	public void setVoiceReverbType(JSONObject options, UniJSCallback jsCallback){
		// 未注册sdktoken平台应用
		if(!isAuth){
			callbackParam(jsCallback,"您未注册sdktoken平台应用, 请先开通");
			return;
		}
		// 非空检验
		boolean containedCheck = options.containsKey("reverbType");
		if(!containedCheck){
			callbackParam(jsCallback,"reverbType参数为必填");
			return;
		}

		// 业务逻辑处理
		int reverbType = options.getIntValue("reverbType");
		TXAudioEffectManager.TXVoiceReverbType pReverbType = dataModel.hyVoiceReverbType(reverbType);
		this.mAudioEffectManager.setVoiceReverbType(pReverbType);
		callbackSucc(jsCallback);
	}

	/**
	 * 设置预设变声音效
	 * @param options
	 * @param jsCallback
	 */
	@UniJSMethod(uiThread = false)
	public void setVoiceChangerType(JSONObject options, UniJSCallback jsCallback){
		// 未注册sdktoken平台应用
		if(!isAuth){
			callbackParam(jsCallback,"您未注册sdktoken平台应用, 请先开通");
			return;
		}
		// 非空检验
		boolean containedCheck = options.containsKey("changerType");
		if(!containedCheck){
			callbackParam(jsCallback,"changerType参数为必填");
			return;
		}

		// 业务逻辑处理
		int changerType = options.getIntValue("changerType");
		TXAudioEffectManager.TXVoiceChangerType pChangerType = dataModel.hyVoiceChangeType(changerType);
		this.mAudioEffectManager.setVoiceChangerType(pChangerType);
		callbackSucc(jsCallback);
	}

	/**
	 * 设置人声音量
	 * @param options
	 * @param jsCallback
	 */
	@UniJSMethod(uiThread = false)
	public void setVoiceVolume(JSONObject options, UniJSCallback jsCallback){
		// 未注册sdktoken平台应用
		if(!isAuth){
			callbackParam(jsCallback,"您未注册sdktoken平台应用, 请先开通");
			return;
		}

		// 业务逻辑处理
		int volume = options.containsKey("volume") ? options.getIntValue("volume") : 100;
		this.mAudioEffectManager.setVoiceCaptureVolume(volume);
		callbackSucc(jsCallback);
	}

	/**
	 * 设置人声升降调
	 * @param options
	 * @param jsCallback
	 */
	@UniJSMethod(uiThread = false)
	public void setVoicePitch(JSONObject options, UniJSCallback jsCallback){
		// 未注册sdktoken平台应用
		if(!isAuth){
			callbackParam(jsCallback,"您未注册sdktoken平台应用, 请先开通");
			return;
		}
		// 业务逻辑处理
		double pitch = options.containsKey("pitch") ? options.getDoubleValue("pitch") : 0;
		this.mAudioEffectManager.setVoicePitch(pitch);
		callbackSucc(jsCallback);
	}

	private UniJSCallback mPlayMusicListenCallback;

	/**
	 * 设置伴奏 背景音乐播放监听器
	 * @param options
	 * @param jsCallback
	 */
	@UniJSMethod(uiThread = false)
	public void setPlayMusicListener(JSONObject options, UniJSCallback jsCallback){

		// 未注册sdktoken平台应用
		if(!isAuth){
			callbackParam(jsCallback,"您未注册sdktoken平台应用, 请先开通");
			return;
		}

		mPlayMusicListenCallback = jsCallback;
		JSONObject result = new JSONObject();
		result.put("status", true);
		mPlayMusicListenCallback.invokeAndKeepAlive(result);
	}

	/**
	 * 移除 伴奏 背景音乐播放监听器
	 * @param options
	 * @param jsCallback
	 */
	@UniJSMethod(uiThread = false)
	public void removePlayMusicListener(JSONObject options, UniJSCallback jsCallback){
		// 未注册sdktoken平台应用
		if(!isAuth){
			callbackParam(jsCallback,"您未注册sdktoken平台应用, 请先开通");
			return;
		}

		if(this.mPlayMusicListenCallback != null){
			this.mPlayMusicListenCallback = null;
		}
		mPlayMusicListener = null;
		callbackSucc(jsCallback);
	}


	private TXAudioEffectManager.TXMusicPlayObserver mPlayMusicListener;

	/**
	 * 开始播放伴奏
	 * @param options
	 * @param jsCallback
	 */
	@UniJSMethod(uiThread = false)
	public void startPlayMusic(JSONObject options, UniJSCallback jsCallback){
		// 未注册sdktoken平台应用
		if(!isAuth){
			callbackParam(jsCallback,"您未注册sdktoken平台应用, 请先开通");
			return;
		}
		// 非空检验
		boolean containedCheck = options.containsKey("id") && options.containsKey("path");
		if(!containedCheck){
			callbackParam(jsCallback,"id和path参数为必填");
			return;
		}

		int id = options.getIntValue("id");
		String path = options.getString("path");

		TXAudioEffectManager.AudioMusicParam audioMusicParam = new TXAudioEffectManager.AudioMusicParam(id, path);
		audioMusicParam.publish = options.containsKey("publish") ? options.getBooleanValue("publish") : true;
		audioMusicParam.isShortFile = options.containsKey("isShortFile") ? options.getBooleanValue("isShortFile") : false;
		if(options.containsKey("loopCount")) audioMusicParam.loopCount = options.getIntValue("loopCount");
		if(options.containsKey("startTimeMS")) audioMusicParam.startTimeMS = options.getLongValue("startTimeMS");
		if(options.containsKey("endTimeMS")) audioMusicParam.endTimeMS = options.getLongValue("endTimeMS");

		// 事件中的 id 取本次请求的伴奏 id
		mPlayMusicListener = new TXAudioEffectManager.TXMusicPlayObserver() {
			// bgm 开始播放回调通知
			@Override
			public void onStart(int musicId, int errCode) {
				if(mPlayMusicListenCallback == null) return;
				JSONObject result = new JSONObject();
				result.put("eventType", "onStart");
				result.put("id", id);
				result.put("errCode", errCode);
				mPlayMusicListenCallback.invokeAndKeepAlive(result);
			}
			@Override
			public void onPlayProgress(int musicId, long curPtsMS, long durationMS) {
				if(mPlayMusicListenCallback == null) return;
				JSONObject result = new JSONObject();
				result.put("eventType", "onProgress");
				result.put("id", id);
				result.put("progressMs", curPtsMS);
				result.put("durationMs", durationMS);
				mPlayMusicListenCallback.invokeAndKeepAlive(result);
			}
			@Override
			public void onComplete(int musicId, int errCode) {
				if(mPlayMusicListenCallback == null) return;
				JSONObject result = new JSONObject();
				result.put("eventType", "onComplete");
				result.put("id", id);
				result.put("errCode", errCode);
				mPlayMusicListenCallback.invokeAndKeepAlive(result);
			}
		};

		this.mAudioEffectManager.setMusicObserver(id, mPlayMusicListener);

		callbackSucc(jsCallback, this.mAudioEffectManager.startPlayMusic(audioMusicParam));
	}

	/**
	 * 停止播放伴奏
	 * @param options
	 * @param jsCallback
	 */
	@UniJSMethod(uiThread = false)
	public void stopPlayMusic(JSONObject options, UniJSCallback jsCallback){
		// 未注册sdktoken平台应用
		if(!isAuth){
			callbackParam(jsCallback,"您未注册sdktoken平台应用, 请先开通");
			return;
		}
		// 非空检验
		boolean containedCheck = options.containsKey("id");
		if(!containedCheck){
			callbackParam(jsCallback,"id参数为必填");
			return;
		}
		// 获取id
		int id = options.getIntValue("id");

		this.mAudioEffectManager.stopPlayMusic(id);
		callbackSucc(jsCallback);
	}

	/**
	 * 暂停播放伴奏
	 * @param options
	 * @param jsCallback
	 */
	@UniJSMethod(uiThread = false)
	public void pausePlayMusic(JSONObject options, UniJSCallback jsCallback){
		// 未注册sdktoken平台应用
		if(!isAuth){
			callbackParam(jsCallback,"您未注册sdktoken平台应用, 请先开通");
			return;
		}
		// 非空检验
		boolean containedCheck = options.containsKey("id");
		if(!containedCheck){
			callbackParam(jsCallback,"id参数为必填");
			return;
		}
		// 获取id
		int id = options.getIntValue("id");

		this.mAudioEffectManager.pausePlayMusic(id);
		callbackSucc(jsCallback);
	}

	/**
	 * 恢复播放伴奏
	 * @param options
	 * @param jsCallback
	 */
	@UniJSMethod(uiThread = false)
	public void resumePlayMusic(JSONObject options, UniJSCallback jsCallback){
		// 未注册sdktoken平台应用
		if(!isAuth){
			callbackParam(jsCallback,"您未注册sdktoken平台应用, 请先开通");
			return;
		}
		// 非空检验
		boolean containedCheck = options.containsKey("id");
		if(!containedCheck){
			callbackParam(jsCallback,"id参数为必填");
			return;
		}
		// 获取id
		int id = options.getIntValue("id");

		this.mAudioEffectManager.resumePlayMusic(id);
		callbackSucc(jsCallback);
	}

	/**
	 * 设置所有伴奏 音量
	 * @param options
	 * @param jsCallback
	 */
	@UniJSMethod(uiThread = false)
	public void setAllMusicVolume(JSONObject options, UniJSCallback jsCallback){
		// 未注册sdktoken平台应用
		if(!isAuth){
			callbackParam(jsCallback,"您未注册sdktoken平台应用, 请先开通");
			return;
		}

		// 设置音量大小
		int volume = options.containsKey("volume") ? options.getIntValue("volume") : 60;

		this.mAudioEffectManager.setAllMusicVolume(volume);
		callbackSucc(jsCallback);
	}

	/**
	 * 设置单独伴奏 上行音量
	 * @param options
	 * @param jsCallback
	 */
	@UniJSMethod(uiThread = false)
	public void setMusicPublishVolume(JSONObject options, UniJSCallback jsCallback){
		// 未注册sdktoken平台应用
		if(!isAuth){
			callbackParam(jsCallback,"您未注册sdktoken平台应用, 请先开通");
			return;
		}

		// 非空检验
		boolean containedCheck = options.containsKey("id");
		if(!containedCheck){
			callbackParam(jsCallback,"id参数为必填");
			return;
		}
		// 获取id
		int id = options.getIntValue("id");

		// 设置音量大小
		int volume = options.containsKey("volume") ? options.getIntValue("volume") : 60;

		this.mAudioEffectManager.setMusicPublishVolume(id, volume);
		callbackSucc(jsCallback);
	}

	/**
	 * 设置单独伴奏 下行音量
	 * @param options
	 * @param jsCallback
	 */
	@UniJSMethod(uiThread = false)
	public void setMusicPlayoutVolume(JSONObject options, UniJSCallback jsCallback){
		// 未注册sdktoken平台应用
		if(!isAuth){
			callbackParam(jsCallback,"您未注册sdktoken平台应用, 请先开通");
			return;
		}

		// 非空检验
		boolean containedCheck = options.containsKey("id");
		if(!containedCheck){
			callbackParam(jsCallback,"id参数为必填");
			return;
		}
		// 获取id
		int id = options.getIntValue("id");

		// 设置音量大小
		int volume = options.containsKey("volume") ? options.getIntValue("volume") : 60;

		this.mAudioEffectManager.setMusicPlayoutVolume(id, volume);
		callbackSucc(jsCallback);
	}

	/**
	 * 设置单独伴奏 音调
	 * @param options
	 * @param jsCallback
	 */
	@UniJSMethod(uiThread = false)
	public void setMusicPitch(JSONObject options, UniJSCallback jsCallback){
		// 未注册sdktoken平台应用
		if(!isAuth){
			callbackParam(jsCallback,"您未注册sdktoken平台应用, 请先开通");
			return;
		}

		// 非空检验
		boolean containedCheck = options.containsKey("id");
		if(!containedCheck){
			callbackParam(jsCallback,"id参数为必填");
			return;
		}
		// 获取id
		int id = options.getIntValue("id");

		// 设置音调
		float pitch = options.containsKey("pitch") ? options.getFloatValue("pitch") : 0;

		this.mAudioEffectManager.setMusicPitch(id, pitch);
		callbackSucc(jsCallback);
	}

}
