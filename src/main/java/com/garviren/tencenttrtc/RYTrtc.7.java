package com.garviren.tencenttrtc;

import com.alibaba.fastjson.JSONObject;
import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class RYTrtc extends UniComponent {
    // 数据模型
    private RYTrtcDataModel dataModel;

    // 子实例列表
    private HashMap<String, TRTCCloud> mSubCloudList;

    // 鉴权锁
    private boolean isAuth = false;

    // 音乐控制实例
    private TXAudioEffectManager mAudioEffectManager;
    // 预加载音乐回调
    private UniJSCallback mPreloadMusicListenCallback;
    // 预加载音乐监听
    private TXAudioEffectManager.TXMusicPreloadObserver mPreloadMusicListener;

    /*******rtc实例*********/
    private TRTCCloud mTRTCCloud;

    // 是否正在录屏
    private boolean isScreenCapture = false;

    /*************************音乐控制*************************/
    // 设置指定 id 的音乐的播放速度。
    @UniJSMethod(uiThread  = false)
    public void setMusicSpeedRate(JSONObject option, UniJSCallback callback) {
        if (!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        //id: Number, // 音频文件id
        //speedRate: Float,  播放速度
        if (!option.containsKey("id") || !option.containsKey("speedRate")){
            callbackParam(callback, "id和speedRate参数为必填");
            return;
        }

        // 获取数据
        int id = option.getIntValue("id");
        float speedRate = option.getFloatValue("speedRate");

        // 设置值
        mAudioEffectManager.setMusicSpeedRate(id, speedRate);
        // 回传正确
        callbackSucc(callback);
    }

    // 获得指定音乐的当前时间进度。
    @UniJSMethod(uiThread  = false)
    public void getMusicCurrentPosInMS(JSONObject option, UniJSCallback callback) {
        if (!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        //id: Number, // 音频文件id
        if (!option.containsKey("id")){
            callbackParam(callback, "id参数为必填");
            return;
        }

        // 获取数据
        int id = option.getIntValue("id");

        // 获得值
        long pos = mAudioEffectManager.getMusicCurrentPosInMS(id);

        // 回传正确
        if (pos == -1){
            callbackFail(callback, "获取失败");
        }else {
            JSONObject json = new JSONObject();
            json.put("status", true);
            json.put("pos", pos);
            callback.invoke(json);
        }
    }

    // 查询音乐文件的时长。
    @UniJSMethod(uiThread  = false)
    public void getMusicDurationInMS(JSONObject option, UniJSCallback callback) {
        if (!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        //path: String, // 音频文件路径
        if (!option.containsKey("path")){
            callbackParam(callback, "path参数为必填");
            return;
        }

        // 获取数据
        String path = option.getString("path");

        // 获得值
        long pos = mAudioEffectManager.getMusicDurationInMS(path);

        // 回传正确
        if (pos == -1){
            callbackFail(callback, "获取失败");
        }else {
            JSONObject json = new JSONObject();
            json.put("status", true);
            json.put("duration", pos);
            callback.invoke(json);
        }
    }

    // 移动指定音乐的播放进度。
    @UniJSMethod(uiThread  = false)
    public void seekMusicToPosInMS(JSONObject option, UniJSCallback callback) {
        if (!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        //id: Number, // 音频文件id
        //pts: Number,  移动到指定的时间进度
        if (!option.containsKey("id") || !option.containsKey("pts")){
            callbackParam(callback, "id和pts参数为必填");
            return;
        }

        // 获取数据
        int id = option.getIntValue("id");
        int pts = option.getIntValue("pts");

        // 设置值
        mAudioEffectManager.seekMusicToPosInMS(id, pts);

        // 回传正确
        callbackSucc(callback);
    }

    // 设置指定音乐的搓碟速度。
    @UniJSMethod(uiThread  = false)
    public void setMusicScratchSpeedRate(JSONObject option, UniJSCallback callback) {
        if (!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        //id: Number, // 音频文件id
        //scratchSpeedRate:  Float, 搓碟速度
        if (!option.containsKey("id")){
            callbackParam(callback, "id参数为必填");
            return;
        }

        // 获取数据
        int id = option.getIntValue("id");
        float speedRate = option.getFloatValue("scratchSpeedRate");

        // 设置值
        mAudioEffectManager.setMusicScratchSpeedRate(id, speedRate);

        // 回传正确
        callbackSucc(callback);
    }

    // 设置预加载音乐的监听回调。
    @UniJSMethod(uiThread  = false)
    public void setPreloadMusicListener(JSONObject option, UniJSCallback callback) {
        if (!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        // 此处一定要保存回调对象到一个全局变量中，以便后续持续回调
        mPreloadMusicListenCallback = callback;

        // 首次回传状态，并保持回调存活
        JSONObject json = new JSONObject();
        json.put("status", true);
        mPreloadMusicListenCallback.invokeAndKeepAlive(json);
    }

    // 移除预加载音乐的监听回调。
    @UniJSMethod(uiThread  = false)
    public void removePreloadMusicListener(JSONObject option, UniJSCallback callback) {
        if (!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        // 释放回调元素
        if (mPreloadMusicListenCallback != null){
            mPreloadMusicListenCallback = null;
        }

        mPreloadMusicListener = null;

        // 回传正确
        callbackSucc(callback);
    }

    // 预加载音乐文件。
    @UniJSMethod(uiThread  = false)
    public void preloadMusic(JSONObject option, UniJSCallback callback) {
        if (!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        /**
         * id: Number, // 音频文件id
         * path: String, // 音频文件路径
         * publish: Boolean // true：混音到远端 false：不混音到远端, 默认true
         * isShortFile: Boolean // 是否为短音效
         * loopCount: Number // 循环次数
         * startTimeMS: Number // 每次播放音乐的开始时间
         * endTimeMS: Number // 每次播放音乐的结束时间
         */
        if (!option.containsKey("id") || !option.containsKey("path")){
            callbackParam(callback, "id和path参数为必填");
            return;
        }

        // 获取数据
        int id = option.getIntValue("id");
        String path = option.getString("path");
        // 配置参数
        TXAudioEffectManager.AudioMusicParam audioMusicParam = new TXAudioEffectManager.AudioMusicParam(id, path);

        // 获取选填参数的值
        audioMusicParam.publish = (option.containsKey("publish")) ? option.getBooleanValue("publish") : true;
        audioMusicParam.isShortFile = option.getBooleanValue("isShortFile");
        if (option.containsKey("loopCount")){
            audioMusicParam.loopCount = option.getIntValue("loopCount");
        }
        if (option.containsKey("startTimeMS")){
            audioMusicParam.startTimeMS = option.getLongValue("startTimeMS");
        }
        if (option.containsKey("endTimeMS")){
            audioMusicParam.endTimeMS = option.getLongValue("endTimeMS");
        }

        // 预加载
        mAudioEffectManager.preloadMusic(audioMusicParam);

        // 音乐类型回调
        mPreloadMusicListener = new TXAudioEffectManager.TXMusicPreloadObserver() {
            @Override
            public void onLoadProgress(int id, int progress) {
                // Preload 的进度
                if (mPreloadMusicListenCallback == null){
                    return;
                }
                JSONObject json = new JSONObject();
                json.put("eventType", "onProgress");
                json.put("id", id);
                json.put("progress", progress);
                mPreloadMusicListenCallback.invokeAndKeepAlive(json);
            }

            @Override
            public void onLoadError(int id, int errorCode) {
                if (mPreloadMusicListenCallback == null){
                    return;
                }
                JSONObject json = new JSONObject();
                json.put("eventType", "onError");
                json.put("id", id);
                json.put("errorCode", errorCode);
                mPreloadMusicListenCallback.invokeAndKeepAlive(json);
            }
        };

        // 设置回调
        mAudioEffectManager.setPreloadObserver(mPreloadMusicListener);
        callbackSucc(callback);
    }

    // 获取音乐文件中音轨的数量。
    @UniJSMethod(uiThread  = false)
    public void getMusicTrackCount(JSONObject option, UniJSCallback callback) {
        if (!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        //id: Number, // 音频文件id
        if (!option.containsKey("id")){
            callbackParam(callback, "id参数为必填");
            return;
        }

        // 获取数据
        int id = option.getIntValue("id");

        // 获得值
        int trackCount = mAudioEffectManager.getMusicTrackCount(id);

        // 回传正确
        JSONObject json = new JSONObject();
        json.put("status", true);
        json.put("trackCount", trackCount);
        callback.invoke(json);
    }

    // 设置当前播放音乐文件的听到的指定音轨
    @UniJSMethod(uiThread  = false)
    public void setMusicTrack(JSONObject option, UniJSCallback callback) {
        if (!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        //id: Number, // 音频文件id
        //index: Number, 音轨索引
        if (!option.containsKey("id") || !option.containsKey("index")){
            callbackParam(callback, "id和index参数为必填");
            return;
        }

        // 获取数据
        int id = option.getIntValue("id");
        int index = option.getIntValue("index");

        // 设置值
        mAudioEffectManager.setMusicTrack(id, index);

        // 回传正确
        callbackSucc(callback);
    }

    /*************************屏幕录制*************************/
    // 启动屏幕分享
    @UniJSMethod(uiThread  = false)
    public void startScreenCapture(JSONObject option, UniJSCallback callback) {
        if (!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        //  encParams: Object
        //      videoResolution: Number // 分辨率
        //      videoFps: Number // 帧率
        //      videoBitrate: Number // 视频传输码率
        //      enableAdjustRes: Boolean // 当前网络不适应该分辨率时，是否改变分辨率
        //      minVideoBitrate: Number // 视频最小码率
        //      resMode: Number // 分辨率模式
        //  shareParams: Object 屏幕录制配置
        //  subCloudId: String // 多实例id
        //  streamType: Number // 视频流类型标记
        TRTCCloudDef.TRTCVideoEncParam encParams = null;
        TRTCCloudDef.TRTCScreenShareParams shareParams = null;

        // 视频参数检测
        if (option.containsKey("encParams")){
            JSONObject encParamsJson = option.getJSONObject("encParams");
            if (encParamsJson.containsKey("videoResolution") || encParamsJson.containsKey("videoBitrate")){
                // 配置参数值
                int videoResolution = encParamsJson.getIntValue("videoResolution");
                int hyVideoResolution = dataModel.hyVideoResolution(videoResolution);
                int resMode = (encParamsJson.containsKey("resMode")) ? encParamsJson.getIntValue("resMode") : 0;
                int hyVideoResolutionMode = dataModel.hyVideoResolutionMode(resMode);
                int videoFps = (encParamsJson.containsKey("videoFps")) ? encParamsJson.getIntValue("videoFps") : 15;
                int videoBitrate = encParamsJson.getIntValue("videoBitrate");
                int minVideoBitrate = (encParamsJson.containsKey("minVideoBitrate")) ? encParamsJson.getIntValue("minVideoBitrate") : 0;
                boolean enableAdjustRes = (encParamsJson.containsKey("enableAdjustRes")) ? encParamsJson.getBooleanValue("enableAdjustRes") : false;

                // 配置参数
                encParams = new TRTCCloudDef.TRTCVideoEncParam();
                encParams.videoResolution = hyVideoResolution;
                encParams.videoResolutionMode = hyVideoResolutionMode;
                encParams.videoFps = videoFps;
                encParams.videoBitrate = videoBitrate;
                encParams.minVideoBitrate = minVideoBitrate;
                encParams.enableAdjustRes = enableAdjustRes;
            }
        }
        // 分享参数检测
        if (option.containsKey("shareParams")){
            shareParams = new TRTCCloudDef.TRTCScreenShareParams();
            shareParams.floatingView = null;
        }
        // 流类型
        int streamType = (option.containsKey("streamType")) ? option.getIntValue("streamType") : 0;
        int hyStreamType = dataModel.hyVideoStreamType(streamType);

        // 根据参数开启录屏
        if (option.containsKey("subCloudId")){
            // 多实例
            String subCloudId = option.getString("subCloudId");
            TRTCCloud trtcCloud = mSubCloudList.get(subCloudId);
            // 录屏
            trtcCloud.startScreenCapture(hyStreamType, encParams, shareParams);
        }else{
            // 主实例
            mTRTCCloud.startScreenCapture(hyStreamType, encParams, shareParams);
        }

        // 修改录制屏幕状态
        isScreenCapture = true;
        // 回传正确
        callbackSucc(callback);
    }

    // 停止屏幕分享
    @UniJSMethod(uiThread  = false)
    public void stopScreenCapture(JSONObject option, UniJSCallback callback) {
        if (!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (option.containsKey("subCloudId")){
            // 多实例
            String subCloudId = option.getString("subCloudId");
            TRTCCloud trtcCloud = mSubCloudList.get(subCloudId);
            // 停止录屏
            trtcCloud.stopScreenCapture();
        }else{
            // 主实例
            mTRTCCloud.stopScreenCapture();
        }

        // 修改录制屏幕状态
        isScreenCapture = false;
        // 回传正确
        callbackSucc(callback);
    }

    // 暂停屏幕分享
    @UniJSMethod(uiThread  = false)
    public void pauseScreenCapture(JSONObject option, UniJSCallback callback) {
        if (!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (option.containsKey("subCloudId")){
            // 多实例
            String subCloudId = option.getString("subCloudId");
            TRTCCloud trtcCloud = mSubCloudList.get(subCloudId);
            // 暂停录屏
            trtcCloud.pauseScreenCapture();
        }else{
            // 主实例
            mTRTCCloud.pauseScreenCapture();
        }
        // 回传正确
        callbackSucc(callback);
    }

    // 恢复屏幕分享
    @UniJSMethod(uiThread  = false)
    public void resumeScreenCapture(JSONObject option, UniJSCallback callback) {
        if (!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (option.containsKey("subCloudId")){
            // 多实例
            String subCloudId = option.getString("subCloudId");
            TRTCCloud trtcCloud = mSubCloudList.get(subCloudId);
            // 恢复录屏
            trtcCloud.resumeScreenCapture();
        }else{
            // 主实例
            mTRTCCloud.resumeScreenCapture();
        }
        // 回传正确
        callbackSucc(callback);
    }

    // 配置辅流编码器参数。
    @UniJSMethod(uiThread  = false)
    public void setSubStreamEncoderParam(JSONObject option, UniJSCallback callback) {
        // 视频参数检测
        if (!option.containsKey("videoResolution") || !option.containsKey("videoBitrate")){
            callbackParam(callback, "videoResolution和videoBitrate参数为必填");
            return;
        }
        // 配置参数值
        int videoResolution = option.getIntValue("videoResolution");
        int hyVideoResolution = dataModel.hyVideoResolution(videoResolution);
        int resMode = (option.containsKey("resMode")) ? option.getIntValue("resMode") : 0;
        int hyVideoResolutionMode = dataModel.hyVideoResolutionMode(resMode);
        int videoFps = (option.containsKey("videoFps")) ? option.getIntValue("videoFps") : 15;
        int videoBitrate = option.getIntValue("videoBitrate");
        int minVideoBitrate = (option.containsKey("minVideoBitrate")) ? option.getIntValue("minVideoBitrate") : 0;
        boolean enableAdjustRes = (option.containsKey("enableAdjustRes")) ? option.getBooleanValue("enableAdjustRes") : false;

        // 配置参数
        TRTCCloudDef.TRTCVideoEncParam encParams = new TRTCCloudDef.TRTCVideoEncParam();
        encParams.videoResolution = hyVideoResolution;
        encParams.videoResolutionMode = hyVideoResolutionMode;
        encParams.videoFps = videoFps;
        encParams.videoBitrate = videoBitrate;
        encParams.minVideoBitrate = minVideoBitrate;
        encParams.enableAdjustRes = enableAdjustRes;

        // 配置辅流编码器参数。
        mTRTCCloud.setSubStreamEncoderParam(encParams);
        // 回传正确
        callbackSucc(callback);
    }

    /*************************自定义消息*************************/

    // 发送自定义消息。
    @UniJSMethod(uiThread  = false)
    public void sendCustomCmdMsg(JSONObject option, UniJSCallback callback) {
        // 验证参数
        if (!option.containsKey("cmdId") || !option.containsKey("msg")){
            callbackParam(callback, "cmdId和msg参数为必填");
            return;
        }

        // 配置参数值
        int cmdId = option.getIntValue("cmdId");
        String msg = option.getString("msg");
        byte[] msgBytes = null;
        try {
            msgBytes = msg.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        boolean reliable = option.getBooleanValue("reliable");
        boolean ordered = option.getBooleanValue("ordered");


        // 发送自定义消息
        boolean sendStatus = false;

        if (option.containsKey("subCloudId")){
            // 多实例
            String subCloudId = option.getString("subCloudId");
            TRTCCloud trtcCloud = mSubCloudList.get(subCloudId);
            // 发送自定义消息
            sendStatus = trtcCloud.sendCustomCmdMsg(cmdId, msgBytes, reliable, ordered);
        }else{
            // 主实例
            sendStatus = mTRTCCloud.sendCustomCmdMsg(cmdId, msgBytes, reliable, ordered);
        }

        // 回传正确
        callbackSucc(callback, sendStatus);
    }

    // 发送 SEI 消息。
    @UniJSMethod(uiThread  = false)
    public void sendSEIMsg(JSONObject option, UniJSCallback callback) {
        // 验证参数
        if (!option.containsKey("msg") || !option.containsKey("repeatCount")){
            callbackParam(callback, "msg和repeatCount参数为必填");
            return;
        }

        // 配置参数值
        String msg = option.getString("msg");
        byte[] msgBytes = null;
        try {
            msgBytes = msg.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        int repeatCount = option.getIntValue("repeatCount");


        // 发送 SEI 消息
        boolean sendStatus = false;

        if (option.containsKey("subCloudId")){
            // 多实例
            String subCloudId = option.getString("subCloudId");
            TRTCCloud trtcCloud = mSubCloudList.get(subCloudId);
            // 发送 SEI 消息
            sendStatus = trtcCloud.sendSEIMsg(msgBytes, repeatCount);
        }else{
            // 主实例
            sendStatus = mTRTCCloud.sendSEIMsg(msgBytes, repeatCount);
        }

        // 回传正确
        callbackSucc(callback, sendStatus);
    }

    /*************************网络测速*************************/
    // 开启网络测速
    @UniJSMethod(uiThread  = false)
    public void startSpeedTest(JSONObject option, UniJSCallback callback) {
        // 验证参数
        if (!option.containsKey("scene") ||
            !option.containsKey("sdkAppId") ||
            !option.containsKey("userId") ||
            !option.containsKey("userSig")
        ){
            callbackParam(callback, "scene、sdkAppId、userId和userSig参数为必填");
            return;
        }

        // 配置参数值
        int scene = option.getIntValue("scene");
        int hySpeedTestScene = dataModel.hySpeedTestScene(scene);
        int sdkAppId = option.getIntValue("sdkAppId");
        String userId = option.getString("userId");
        String userSig = option.getString("userSig");
        int expectedDownBandwidth = (option.containsKey("expectedDownBandwidth")) ? option.getIntValue("expectedDownBandwidth") : 0;
        int expectedUpBandwidth = (option.containsKey("expectedUpBandwidth")) ? option.getIntValue("expectedUpBandwidth") : 0;


        // 设置参数
        TRTCCloudDef.TRTCSpeedTestParams speedTestParams = new TRTCCloudDef.TRTCSpeedTestParams();
        speedTestParams.expectedDownBandwidth = expectedDownBandwidth;
        speedTestParams.expectedUpBandwidth = expectedUpBandwidth;
        speedTestParams.scene = hySpeedTestScene;
        speedTestParams.sdkAppId = sdkAppId;
        speedTestParams.userId = userId;
        speedTestParams.userSig = userSig;

        // 开始检测
        mTRTCCloud.startSpeedTest(speedTestParams);

        // 回传正确
        callbackSucc(callback);
    }

    // 取消网络测速
    @UniJSMethod(uiThread  = false)
    public void stopSpeedTest(JSONObject option, UniJSCallback callback) {

        // 停止测速
        mTRTCCloud.stopSpeedTest();
        // 回传正确
        callbackSucc(callback);
    }

    // 获取 SDK 版本信息。
    @UniJSMethod(uiThread  = false)
    public void getSDKVersion(JSONObject option, UniJSCallback callback) {
        // 获取版本
        String version = TRTCCloud.getSDKVersion();

        JSONObject json = new JSONObject();
        json.put("status", true);
        json.put("version", version);
        callback.invoke(json);
    }

    // 设置 log 输出等级。
    @UniJSMethod(uiThread  = false)
    public void setLogLevel(JSONObject option, UniJSCallback callback) {
        if (!option.containsKey("level")){
            callbackParam(callback, "level参数为必填");
            return;
        }

        // 获取值
        int level = option.getIntValue("level");
        // 修改成rtc值
        int hyLevel = dataModel.hyLogLevel(level);
        // 设置值
        TRTCCloud.setLogLevel(hyLevel);
        // 回传正确
        callbackSucc(callback);
    }
}
