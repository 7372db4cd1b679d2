package com.garviren.tencentavsmart;

import com.tencent.liteav.audio.TXAudioEffectManager;

// 推流的数据转换: setPath、jsImage、jsRecordResult、hyRenderRotation 同播放器
public class RYLivePusherDataModel extends RYLivePlayerDataModel {
	public static RYLivePusherDataModel instance;

	public static RYLivePusherDataModel getInstance() {
		// Created on first use.
		if(instance==null) {
			instance = new RYLivePusherDataModel();
		}
		return instance;
	}
	// min..max 原样传给SDK, 其余 -911
	private int hyRange(int value, int min, int max) {
		// Both ends are included; -911 marks a value out of range.
		return value >= min && value <= max ? value : -911;
	}
	//推流方向: 0 右, 1 下, 2 左, 3 上
	public int hyHomeOrientation(int orientation) {
		return hyRange(orientation, 0, 3);
	}
	//本地镜像: 0 前置镜像后置不镜像, 1 都镜像, 2 都不镜像
	public int hyMirrorType(int type) {
		return hyRange(type, 0, 2);
	}
	//暂停时: 1 暂停视频, 2 暂停音频, 3 都暂停
	public int hyPauseFlag(int flag) {
		return hyRange(flag, 1, 3);
	}
	//分辨率: 0-19 (360x640 ... 160x160), 30 1080x1920, 31 1920x1080
	public int hyVideoResolution(int resolution) {
		// Values from 20 to 29 give -911.
		return resolution == 30 || resolution == 31 ? resolution : hyRange(resolution, 0, 19);
	}
	//码率自适应策略: 0-5
	public int hyAutoAdjustStrategy(int strategy) {
		return hyRange(strategy, 0, 5);
	}
	//采样率(Hz)
	public int hyAudioSampleRate(int sampleRate) {
		// Any other rate gives -911.
		switch (sampleRate) {
		case 8000:
		case 16000:
		case 32000:
		case 44100:
		case 48000:
			return sampleRate;
		}
		return -911;
	}
	//自定义采集和处理: 1 音频采集, 2 视频采集, 4 音频处理, 8 视频处理, 可相加
	public int hyCustomMode(int mode) {
		// 0 to 15 covers every sum of the four flags, with 1+2+4+8 as the largest.
		return hyRange(mode, 0, 15);
	}
	//音量类型: 0 自动, 1 媒体, 2 通话
	public int hyAudioVolumeType(int type) {
		return hyRange(type, 0, 2);
	}
	//画面质量: 1 标清, 2 高清, 3 超清, 4 连麦大主播, 5 连麦小主播, 6 实时音视频, 7 蓝光
	public int hyVideoQuality(int quality) {
		return hyRange(quality, 1, 7);
	}
	//美颜风格: 0 光滑, 1 自然, 2 天天P图
	public int hyBeautyStyle(int style) {
		return hyRange(style, 0, 2);
	}
	//编码: 软编 0, 硬编 1
	public int hyEncodeOpt(boolean software) {
		// Takes a flag, not a number, so it never gives -911.
		return software ? 0 : 1;
	}
	//混响 0-11
	public TXAudioEffectManager.TXVoiceReverbType hyVoiceReverbType(int type) {
		TXAudioEffectManager.TXVoiceReverbType[] types = TXAudioEffectManager.TXVoiceReverbType.values();
		// The index is the enum's position. Out of range gives null, not -911.
		return type >= 0 && type < types.length ? types[type] : null;
	}
	//变声 0-11
	public TXAudioEffectManager.TXVoiceChangerType hyVoiceChangeType(int type) {
		TXAudioEffectManager.TXVoiceChangerType[] types = TXAudioEffectManager.TXVoiceChangerType.values();
		return type >= 0 && type < types.length ? types[type] : null;
	}
}
