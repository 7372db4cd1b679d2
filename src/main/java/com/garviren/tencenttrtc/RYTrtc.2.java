package com.garviren.tencenttrtc;
import android.graphics.Color;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import java.util.ArrayList;
import java.util.HashMap;

public class RYTrtc extends UniComponent {

    private TRTCCloud mTRTCCloud;
    private HashMap<String, TRTCCloud> mSubCloudList;
    private RYTrtcDataModel dataModel;
    //是否开通AppSdkToken平台
    private boolean isAuth = false;

    //销毁子实例
    @UniJSMethod(uiThread = false)
    public void destroySubCloud(JSONObject options, UniJSCallback callback) {
        if (!options.containsKey("subCloudId")) {
            callbackParam(callback, "subCloudI带参数为必填");
            return;
        }
        String subCloudId = options.getString("subCloudId");
        TRTCCloud subCloud = mSubCloudList.get(subCloudId);
        mTRTCCloud.destroySubCloud(subCloud);
        mSubCloudList.remove(subCloudId);
        callbackSucc(callback);
    }


    //销毁所有子实例
    @UniJSMethod(uiThread = false)
    public void clearSubCloud(JSONObject options, UniJSCallback callback) {
        if (mSubCloudList.size()>0) {
            for (String subCloudId : mSubCloudList.keySet()){
                TRTCCloud subCloud = mSubCloudList.get(subCloudId);
                mTRTCCloud.destroySubCloud(subCloud);
            }
        }
        mSubCloudList = null;
        callbackSucc(callback);
    }


    //更新跨房转发模式
    @UniJSMethod(uiThread = false)
    public void updateOtherRoomForwardMode(JSONObject options, UniJSCallback callback) {
        if (!options.containsKey("userId")) {
            callbackParam(callback, "userId参数为必填");
            return;
        }
        if (!(options.containsKey("roomId") || options.containsKey("strRoomId"))) {
            callbackParam(callback, "roomId或strRoomId参数为必填");
            return;
        }
        String userId = options.getString("userId");
        JSONObject infoString = new JSONObject();
        infoString.put("userId", userId);
        if (options.containsKey("roomId")){
            int roomId = options.getIntValue("roomId");
            infoString.put("roomId", roomId);
        }
        if (options.containsKey("strRoomId")){
            String strRoomId = options.getString("strRoomId");
            infoString.put("strRoomId", strRoomId);
        }
        boolean isMuteAudio = false;
        boolean isMuteVideo = false;
        boolean isMuteSubStream = false;
        if (options.containsKey("isMuteAudio")) {
            isMuteAudio = options.getBooleanValue("isMuteAudio");
        }
        if (options.containsKey("isMuteVideo")) {
            isMuteVideo = options.getBooleanValue("isMuteVideo");
        }
        if (options.containsKey("isMuteSubStream")) {
            isMuteSubStream = options.getBooleanValue("isMuteSubStream");
        }
        infoString.put("muteAudio", isMuteAudio);
        infoString.put("muteVideo", isMuteVideo);
        infoString.put("muteSubStream", isMuteSubStream);

        if (options.containsKey("subCloudId")) {
            String subCloudId = options.getString("subCloudId");
            TRTCCloud subCloud = mSubCloudList.get(subCloudId);
            subCloud.updateOtherRoomForwardMode(infoString.toString());
        } else {
            mTRTCCloud.updateOtherRoomForwardMode(infoString.toString());
        }
        callbackSucc(callback);
    }


    //开始向腾讯云的直播 CDN 推流
    @UniJSMethod(uiThread = false)
    public void startPublishing(JSONObject options, UniJSCallback callback) {
        if (!options.containsKey("streamId")) {
            callbackParam(callback, "streamId参数为必填");
            return;
        }
        String streamId = options.getString("streamId");
        int streamType = 0;
        if (options.containsKey("streamType")) {
            streamType = options.getIntValue("streamType");
        }
        int hyStreamType =  dataModel.hyVideoStreamType(streamType);
        if (hyStreamType==-911) {
            callbackParam(callback, "streamType参数为必填");
            return;
        }
        if (options.containsKey("subCloudId")) {
            String subCloudId = options.getString("subCloudId");
            TRTCCloud subCloud = mSubCloudList.get(subCloudId);
            subCloud.startPublishing(streamId,hyStreamType);
        } else {
            mTRTCCloud.startPublishing(streamId,hyStreamType);
        }
        callbackSucc(callback);
    }

    //停止向腾讯云的直播 CDN 推流
    @UniJSMethod(uiThread = false)
    public void stopPublishing(JSONObject options, UniJSCallback callback) {
        if (options.containsKey("subCloudId")) {
            String subCloudId = options.getString("subCloudId");
            TRTCCloud subCloud = mSubCloudList.get(subCloudId);
            subCloud.stopPublishing();
        } else {
            mTRTCCloud.stopPublishing();
        }
        callbackSucc(callback);
    }


    @UniJSMethod(uiThread = false)
    public void startPublishCDNStream(JSONObject options, UniJSCallback callback) {
        if (!(options.containsKey("appId") && options.containsKey("bizId") && options.containsKey("url"))) {
            callbackParam(callback, "appId、bizId和url参数为必填");
            return;
        }
        int appId = options.getIntValue("appId");
        int bizId = options.getIntValue("bizId");
        String url = options.getString("url");
        TRTCCloudDef.TRTCPublishCDNParam param = new TRTCCloudDef.TRTCPublishCDNParam();
        param.appId  = appId;
        param.bizId  = bizId;
        param.url  = url;
        if (options.containsKey("streamId")) {
            String streamId = options.getString("streamId");
            param.streamId = streamId;
        }
        if (options.containsKey("subCloudId")) {
            String subCloudId = options.getString("subCloudId");
            TRTCCloud subCloud = mSubCloudList.get(subCloudId);
            subCloud.startPublishCDNStream(param);
        } else {
            mTRTCCloud.startPublishCDNStream(param);
        }
        callbackSucc(callback);
    }

    //停止向腾讯云的直播 CDN 推流
    @UniJSMethod(uiThread = false)
    public void stopPublishCDNStream(JSONObject options, UniJSCallback callback) {
        if (options.containsKey("subCloudId")) {
            String subCloudId = options.getString("subCloudId");
            TRTCCloud subCloud = mSubCloudList.get(subCloudId);
            subCloud.stopPublishCDNStream();
        } else {
            mTRTCCloud.stopPublishCDNStream();
        }
        callbackSucc(callback);
    }


    //混流转码配置
    @UniJSMethod(uiThread = false)
    public void setMixTranscodingConfig(JSONObject options, UniJSCallback callback) {
        if (!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (!(options.containsKey("appId") && options.containsKey("bizid"))) {
            callbackParam(callback, "appId和bizid参数为必填");
            return;
        }
        int appId = options.getIntValue("appId");
        int bizId = options.getIntValue("bizid");
        TRTCCloudDef.TRTCTranscodingConfig trtcTranscodingConfig = new TRTCCloudDef.TRTCTranscodingConfig();

        trtcTranscodingConfig.appId = appId;
        trtcTranscodingConfig.bizId = bizId;
        if (options.containsKey("mode")) {
            int mode = options.getIntValue("mode");
            trtcTranscodingConfig.mode  = dataModel.hyTranscodingConfigMode(mode);
        }
        if (options.containsKey("videoWidth")) {
            int videoWidth = options.getIntValue("videoWidth");
            trtcTranscodingConfig.videoWidth  = videoWidth;
        }
        if (options.containsKey("videoHeight")) {
            int videoHeight = options.getIntValue("videoHeight");
            trtcTranscodingConfig.videoHeight  = videoHeight;
        }
        if (options.containsKey("videoBitrate")) {
            int videoBitrate = options.getIntValue("videoBitrate");
            trtcTranscodingConfig.videoBitrate  = videoBitrate;
        }
        //视频帧率
        if (options.containsKey("videoFramerate")) {
            int videoFramerate = options.getIntValue("videoFramerate");
            trtcTranscodingConfig.videoFramerate  = videoFramerate;
        }
        //视频关键帧间隔
        if (options.containsKey("videoGOP")) {
            int videoGOP = options.getIntValue("videoGOP");
            trtcTranscodingConfig.videoGOP  = videoGOP;
        }
        //背景颜色
        if (options.containsKey("backgroundColor")) {
            String backgroundColor = options.getString("backgroundColor");
            int color = Color.parseColor(backgroundColor);
            trtcTranscodingConfig.backgroundColor  = color;
        }
        //背景图
        if (options.containsKey("backgroundImage")) {
            String backgroundImage = options.getString("backgroundImage");
            trtcTranscodingConfig.backgroundImage  = backgroundImage;
        }
        //音频的采样率
        if (options.containsKey("audioSampleRate")) {
            int audioSampleRate = options.getIntValue("audioSampleRate");
            trtcTranscodingConfig.audioSampleRate  = audioSampleRate;
        }
        //音频的码率
        if (options.containsKey("audioBitrate")) {
            int audioBitrate = options.getIntValue("audioBitrate");
            trtcTranscodingConfig.audioBitrate  = audioBitrate;
        }
        //混音中音频的声道
        if (options.containsKey("audioChannels")) {
            int audioChannels = options.getIntValue("audioChannels");
            trtcTranscodingConfig.audioChannels = audioChannels;
        }
        if (options.containsKey("audioCodec")) {
            int audioCodec = options.getIntValue("audioCodec");
            trtcTranscodingConfig.audioCodec = audioCodec;
        }

        if (options.containsKey("mixUserList")) {
            JSONArray mixUserList = options.getJSONArray("mixUserList");
            trtcTranscodingConfig.mixUsers  = dataModel.hyMixUserList(mixUserList);
        }
        //直播 cdn 流混流后的 StreamId
        if (options.containsKey("streamId")) {
            String streamId = options.getString("streamId");
            trtcTranscodingConfig.streamId = streamId;
        }
        if (options.containsKey("videoSeiParams")) {
            String videoSeiParams = options.getString("videoSeiParams");
            trtcTranscodingConfig.videoSeiParams = videoSeiParams;
        }
        if (options.containsKey("subCloudId")) {
            String subCloudId = options.getString("subCloudId");
            TRTCCloud subCloud = mSubCloudList.get(subCloudId);
            subCloud.setMixTranscodingConfig(trtcTranscodingConfig);
        } else {
            mTRTCCloud.setMixTranscodingConfig(trtcTranscodingConfig);
        }
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void startPublishMediaStream(JSONObject options, UniJSCallback callback) {
        if (!(options.containsKey("target"))) {
            callbackParam(callback, "target参数为必填");
            return;
        }
        JSONObject targetDic = options.getJSONObject("target");
        TRTCCloudDef.TRTCPublishTarget publishTarget = new TRTCCloudDef.TRTCPublishTarget();

        if (!targetDic.containsKey("mode")){
            callbackParam(callback, "target的mode参数为必填");
            return;
        }
        int mode = targetDic.getIntValue("mode");
        publishTarget.mode = dataModel.hyPublishMode(mode);

        if (targetDic.containsKey("cdnUrlList")){
            ArrayList<TRTCCloudDef.TRTCPublishCdnUrl> cdnUrlArray = new ArrayList<>();
            JSONArray tempArray = targetDic.getJSONArray("cdnUrlList");
            for (int i = 0; i <tempArray.size(); i++) {
                JSONObject infoDic = tempArray.getJSONObject(i);
                String rtmpUrl = infoDic.getString("rtmpUrl");
                boolean isInternalLine = true;
                if (infoDic.containsKey("isInternalLine")) {
                    isInternalLine = infoDic.getBooleanValue("isInternalLine");
                }
                TRTCCloudDef.TRTCPublishCdnUrl trtcPublishCdnUrl = new TRTCCloudDef.TRTCPublishCdnUrl();
                trtcPublishCdnUrl.rtmpUrl = rtmpUrl;
                trtcPublishCdnUrl.isInternalLine = isInternalLine;
                cdnUrlArray.add(trtcPublishCdnUrl);
            }
            publishTarget.cdnUrlList = cdnUrlArray;
        } else {
            publishTarget.cdnUrlList = null;
        }

        if (targetDic.containsKey("mixStreamIdentity")){
            TRTCCloudDef.TRTCUser trtcUser = new TRTCCloudDef.TRTCUser();
            JSONObject mixStreamIdentity = targetDic.getJSONObject("mixStreamIdentity");
            String userId = mixStreamIdentity.getString("userId");
            trtcUser.userId = userId;
            if (mixStreamIdentity.containsKey("intRoomId")){
                int intRoomId = mixStreamIdentity.getIntValue("intRoomId");
                trtcUser.intRoomId = intRoomId;
            }
            if (mixStreamIdentity.containsKey("strRoomId")){
                String strRoomId = mixStreamIdentity.getString("strRoomId");
                trtcUser.strRoomId = strRoomId;
            }
            publishTarget.mixStreamIdentity = trtcUser;
        } else {
            publishTarget.mixStreamIdentity = null;
        }

        TRTCCloudDef.TRTCStreamEncoderParam encoderParam = null;
        if (options.containsKey("params")){
            JSONObject params = options.getJSONObject("params");

            encoderParam = new TRTCCloudDef.TRTCStreamEncoderParam();
            int audioEncodedChannelNum = 1;
            if (params.containsKey("audioEncodedChannelNum")){
                audioEncodedChannelNum = params.getIntValue("audioEncodedChannelNum");
            }
            //目标流的音频编码声道数
            encoderParam.audioEncodedChannelNum = audioEncodedChannelNum;
        }

        TRTCCloudDef.TRTCStreamMixingConfig config = null;
        if (options.containsKey("config")){
            JSONObject configDic = options.getJSONObject("config");
            config = new TRTCCloudDef.TRTCStreamMixingConfig();
            if (configDic.containsKey("backgroundColor")) {
                String backgroundColor = configDic.getString("backgroundColor");
                int color = Color.parseColor(backgroundColor);
                config.backgroundColor  = color;
            }
            //背景图
            if (configDic.containsKey("backgroundImage")) {
                String backgroundImage = configDic.getString("backgroundImage");
                config.backgroundImage  = backgroundImage;
            }

            if (configDic.containsKey("videoLayoutList")) {
                ArrayList<TRTCCloudDef.TRTCVideoLayout> videoLayoutArray = new ArrayList<>();
                JSONArray videoLayoutList = configDic.getJSONArray("videoLayoutList");
                for(int i = 0; i < videoLayoutList.size(); i++){
                    JSONObject info = videoLayoutList.getJSONObject(i);
                    JSONObject rect = info.getJSONObject("rect");
                    int x0 = rect.getIntValue("x");
                    int y0 = rect.getIntValue("y");
                    int w0 = rect.getIntValue("w");
                    int h0 = rect.getIntValue("h");

                    x0 = pixToDip(x0);
                    y0 = pixToDip(y0);
                    w0 = pixToDip(w0);
                    h0 = pixToDip(h0);

                    TRTCCloudDef.TRTCVideoLayout videoLayout = new TRTCCloudDef.TRTCVideoLayout();
                    videoLayout.x = x0;
                    videoLayout.y = y0;
                    videoLayout.width = w0;
                    videoLayout.height = h0;

                    int zOrder = info.getIntValue("zOrder");
                    videoLayout.zOrder = zOrder;

                    int fillMode = info.getIntValue("fillMode");
                    videoLayout.fillMode  = dataModel.hyVideoRenderMode(fillMode);

                    //背景颜色
                    if (info.containsKey("backgroundColor")) {
                        String backgroundColor = info.getString("backgroundColor");
                        int color = Color.parseColor(backgroundColor);
                        videoLayout.backgroundColor  = color;
                    }
                    if (info.containsKey("placeHolderImage")) {
                        String placeHolderImage = info.getString("placeHolderImage");
                        videoLayout.placeHolderImage = placeHolderImage;
                    }

                    if (info.containsKey("fixedVideoUser")){
                        JSONObject fixedVideoUser = info.getJSONObject("fixedVideoUser");
                        String userId = fixedVideoUser.getString("userId");
                        TRTCCloudDef.TRTCUser trtcUser = new TRTCCloudDef.TRTCUser();
                        trtcUser.userId = userId;
                        if (fixedVideoUser.containsKey("intRoomId")){
                            int intRoomId = fixedVideoUser.getIntValue("intRoomId");
                            trtcUser.intRoomId = intRoomId;
                        }
                        if (fixedVideoUser.containsKey("strRoomId")){
                            String strRoomId = fixedVideoUser.getString("strRoomId");
                            trtcUser.strRoomId = strRoomId;
                        }
                        videoLayout.fixedVideoUser = trtcUser;
                    }

                    if (info.containsKey("fixedVideoStreamType")){
                        int fixedVideoStreamType = info.getIntValue("fixedVideoStreamType");
                        videoLayout.fixedVideoStreamType = dataModel.hyStreamType(fixedVideoStreamType);
                    }
                    videoLayoutArray.add(videoLayout);
                }
                config.videoLayoutList = videoLayoutArray;

            }
            if (configDic.containsKey("watermarkList")) {
                ArrayList<TRTCCloudDef.TRTCWatermark> watermarkArray = new ArrayList<>();
                JSONArray watermarkList = configDic.getJSONArray("watermarkList");
                if (watermarkList.size()>0){
                    JSONObject info = watermarkList.getJSONObject(0);
                    String watermarkUrl = info.getString("watermarkUrl");
                    TRTCCloudDef.TRTCWatermark watermark = new TRTCCloudDef.TRTCWatermark();
                    watermark.watermarkUrl = watermarkUrl;
                    if (info.containsKey("rect")) {
                        JSONObject rect = info.getJSONObject("rect");
                        int x0 = rect.getIntValue("x");
                        int y0 = rect.getIntValue("y");
                        int w0 = rect.getIntValue("w");
                        int h0 = rect.getIntValue("h");

                        x0 = pixToDip(x0);
                        y0 = pixToDip(y0);
                        w0 = pixToDip(w0);
                        h0 = pixToDip(h0);
                        watermark.x = x0;
                        watermark.y = y0;
                        watermark.width = w0;
                        watermark.height = h0;
                    }
                    if (info.containsKey("zOrder")) {
                        int zOrder = info.getIntValue("zOrder");
                        watermark.zOrder = zOrder;
                    }
                    watermarkArray.add(watermark);
                }
                config.watermarkList = watermarkArray;
            } else {
                config.watermarkList = null;
            }
        }
        mTRTCCloud.startPublishMediaStream(publishTarget, encoderParam, config);
        callbackSucc(callback);

    }


}
