package com.garviren.tencenttrtc;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class RYTrtc extends UniComponent {
    // 组件对象
    private RYTrtcDataModel dataModel;
    private RelativeLayout mContainer;
    private Map<String, TXCloudVideoView> mRemoteViewList;
    private HashMap<String, TRTCCloud> mSubCloudList;
    private HashMap<String, HashMap<String, TXCloudVideoView>> mSubCloudRemoteViewList;
    private TRTCCloud mTRTCCloud; // 主生成实例
    private boolean isAuth = false;

    @UniJSMethod(uiThread = true)
    public void updateRemoteView(JSONObject data, UniJSCallback callback) {

        if(!isAuth){
            this.callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        String userId;
        TXCloudVideoView remoteView;
        String subCloudId = null;

        if (!data.containsKey("userId")) {
            this.callbackParam(callback, "userId参数为必填");
            return;
        }
        userId = data.getString("userId");

        if (data.containsKey("subCloudId")) {
            subCloudId = data.getString("subCloudId");
            remoteView = mSubCloudRemoteViewList.get(subCloudId).get(userId);
        } else {
            remoteView = mRemoteViewList.get(userId);
        }

        if (data.containsKey("rect")) {
            if(!isAuth){
                this.callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
                return;
            }

            JSONObject rect = data.getJSONObject("rect");
            int videoPosX = pixToDip(rect.getIntValue("x"));
            int videoPosY = pixToDip(rect.getIntValue("y"));
            int videoWidth = pixToDip(rect.getIntValue("w"));
            int videoHeight = pixToDip(rect.getIntValue("h"));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
            params.setMargins(videoPosX, videoPosY, 0, 0);
            remoteView.setLayoutParams(params);
        }

        boolean isFront = data.containsKey("isFront") ? data.getBooleanValue("isFront") : false;
        if (isFront) {
            if(!isAuth){
                this.callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
                return;
            }

            remoteView.bringToFront();
            mContainer.requestLayout();
            mContainer.invalidate();
        }

        int streamType = data.containsKey("streamType") ? data.getIntValue("streamType") : TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG;
        int hy_streamType = dataModel.hyVideoStreamType(streamType);

        if (subCloudId != null) {
            mSubCloudList.get(subCloudId).updateRemoteView(userId, hy_streamType, remoteView);
        } else {
            // 调用trtc底层接口
            mTRTCCloud.updateRemoteView(userId, hy_streamType, remoteView);
        }
        // 返回结果成功
        this.callbackSucc(callback);
    }


    @UniJSMethod(uiThread = true)
    public void stopRemoteView(JSONObject data, UniJSCallback callback) {

        String userId;
        if (!data.containsKey("userId")) {
            this.callbackParam(callback, "userId参数为必填");
            return;
        }
        userId = data.getString("userId");

        // 依赖参数: streamType
        int streamType = data.containsKey("streamType") ? data.getIntValue("streamType") : TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG;
        int hy_streamType = dataModel.hyVideoStreamType(streamType);

        if (data.containsKey("subCloudId")) {
            String subCloudId = data.getString("subCloudId");
            mSubCloudList.get(subCloudId).stopRemoteView(userId, hy_streamType);
            HashMap<String,TXCloudVideoView> hashMap = mSubCloudRemoteViewList.get(subCloudId);
            TXCloudVideoView videoView = hashMap.get(userId);
            mContainer.removeView(videoView);
            hashMap.remove(userId);
            mSubCloudRemoteViewList.put(subCloudId, hashMap);
        } else {
            // 调用trtc底层接口
            mTRTCCloud.stopRemoteView(userId, hy_streamType);
            TXCloudVideoView videoView = mRemoteViewList.get(userId);
            mContainer.removeView(videoView);
            mRemoteViewList.remove(userId);
        }
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = true)
    public void stopAllRemoteView(JSONObject data, UniJSCallback callback) {
        Iterator<Map.Entry<String, TXCloudVideoView>> iterator = mRemoteViewList.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry<String, TXCloudVideoView> entry = iterator.next();
            TXCloudVideoView videoView = entry.getValue();
            mContainer.removeView(videoView);
            iterator.remove();
        }

        if(data.containsKey("subCloudId")) {
            String subCloudId = data.getString("subCloudId");
            mSubCloudList.get(subCloudId).stopAllRemoteView();
            mSubCloudRemoteViewList.remove(subCloudId);
        } else {
            mRemoteViewList.clear();
            mTRTCCloud.stopAllRemoteView();
        }
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void muteRemoteVideoStream(JSONObject data, UniJSCallback callback) {
        String userId;
        if (!data.containsKey("userId")) {
            this.callbackParam(callback, "userId参数为必填");
            return;
        }
        userId = data.getString("userId");

        int streamType = data.containsKey("streamType") ? data.getIntValue("streamType") : TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG;
        int hy_streamType = dataModel.hyVideoStreamType(streamType);

        boolean isMute = false;
        if (data.containsKey("isMute")) {
            isMute = data.getBooleanValue("isMute");
        }

        TXCloudVideoView videoView = mRemoteViewList.get(userId);
        mContainer.removeView(videoView);

        if(data.containsKey("subCloudId")) {
            String subCloudId = data.getString("subCloudId");
            mSubCloudList.get(subCloudId).muteRemoteVideoStream(userId, hy_streamType, isMute);
        } else {
            mTRTCCloud.muteRemoteVideoStream(userId, hy_streamType, isMute);
        }
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void muteAllRemoteVideoStreams(JSONObject data, UniJSCallback callback) {
        boolean isMuted = false;
        if (data.containsKey("isMute")) {
            isMuted = data.getBooleanValue("isMute");
        }

        if(data.containsKey("subCloudId")) {
            String subCloudId = data.getString("subCloudId");
            mSubCloudList.get(subCloudId).muteAllRemoteVideoStreams(isMuted);
        } else {
            mTRTCCloud.muteAllRemoteVideoStreams(isMuted);
        }
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setVideoEncoderParam(JSONObject data, UniJSCallback callback) {
        if (!data.containsKey("videoResolution") || !data.containsKey("videoBitrate")) {
            this.callbackParam(callback, "videoResolution和videoBitrate参数为必填");
            return;
        }
        int paramVideoResolution = data.getIntValue("videoResolution");
        int videoResolution = dataModel.hyVideoResolution(paramVideoResolution);

        int paramResMode = data.containsKey("resMode") ? data.getIntValue("resMode") : 0;
        int resMode = dataModel.hyVideoResolutionMode(paramResMode);

        int videoFps = data.containsKey("videoFps") ? data.getIntValue("videoFps") : 15;
        int videoBitrate = data.getIntValue("videoBitrate");
        int minVideoBitrate = data.containsKey("minVideoBitrate") ? data.getIntValue("minVideoBitrate") : 0;
        boolean enableAdjustRes = data.containsKey("enableAdjustRes") ? data.getBooleanValue("enableAdjustRes") : false;

        TRTCCloudDef.TRTCVideoEncParam encParam  = new TRTCCloudDef.TRTCVideoEncParam();
        encParam.videoResolution = videoResolution;
        encParam.videoResolutionMode = resMode;
        encParam.videoFps = videoFps;
        encParam.videoBitrate = videoBitrate;
        encParam.minVideoBitrate = minVideoBitrate;
        encParam.enableAdjustRes = enableAdjustRes;

        if(data.containsKey("subCloudId")) {
            String subCloudId = data.getString("subCloudId");
            mSubCloudList.get(subCloudId).setVideoEncoderParam(encParam);
        } else {
            mTRTCCloud.setVideoEncoderParam(encParam);
        }
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setNetworkQosParam(JSONObject data, UniJSCallback callback) {
        if (!data.containsKey("preference") || !data.containsKey("mode")) {
            this.callbackParam(callback, "preference和mode参数为必填");
            return;
        }
        int preferenceValue = data.getIntValue("preference");
        int preference = dataModel.hyVideoQosPreference(preferenceValue);

        int modeValue = data.getIntValue("mode");
        int mode = dataModel.hyControlMode(modeValue);

        TRTCCloudDef.TRTCNetworkQosParam qosParam = new TRTCCloudDef.TRTCNetworkQosParam();
        qosParam.preference = preference;
        qosParam.controlMode = mode;

        if(data.containsKey("subCloudId")) {
            String subCloudId = data.getString("subCloudId");
            mSubCloudList.get(subCloudId).setNetworkQosParam(qosParam);
        } else {
            mTRTCCloud.setNetworkQosParam(qosParam);
        }
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setLocalRenderParams(JSONObject data, UniJSCallback callback) {
        if (!data.containsKey("fillMode") || !data.containsKey("mirrorType") || !data.containsKey("rotation")) {
            this.callbackParam(callback, "fillMode、mirrorType和rotation参数为必填");
            return;
        }
        int fillModeValue = data.getIntValue("fillMode");
        int fillMode = dataModel.hyVideoRenderMode(fillModeValue);

        int mirrorTypeValue = data.getIntValue("mirrorType");
        int mirrorType = dataModel.hyVideoMirrorType(mirrorTypeValue);

        int rotationValue = data.getIntValue("rotation");
        int rotation = dataModel.hyVideoRotation(rotationValue);

        TRTCCloudDef.TRTCRenderParams params = new TRTCCloudDef.TRTCRenderParams();
        params.fillMode = fillMode;
        params.mirrorType = mirrorType;
        params.rotation = rotation;

        if(data.containsKey("subCloudId")) {
            String subCloudId = data.getString("subCloudId");
            mSubCloudList.get(subCloudId).setLocalRenderParams(params);
        } else {
            mTRTCCloud.setLocalRenderParams(params);
        }
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setRemoteRenderParams(JSONObject data, UniJSCallback callback) {
        String userId;
        if (!data.containsKey("userId") || !data.containsKey("renderParams")) {
            this.callbackParam(callback, "userId和renderParams参数为必填");
            return;
        }
        userId = data.getString("userId");

        int streamType = data.containsKey("streamType") ? data.getIntValue("streamType") : TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG;
        int hy_streamType = dataModel.hyVideoStreamType(streamType);

        JSONObject renderParams = data.getJSONObject("renderParams");
        int fillModeValue = renderParams.getIntValue("fillMode");
        int fillMode = dataModel.hyVideoRenderMode(fillModeValue);

        int mirrorTypeValue = renderParams.getIntValue("mirrorType");
        int mirrorType = dataModel.hyVideoMirrorType(mirrorTypeValue);

        int rotationValue = renderParams.getIntValue("rotation");
        int rotation = dataModel.hyVideoRotation(rotationValue);

        TRTCCloudDef.TRTCRenderParams params = new TRTCCloudDef.TRTCRenderParams();
        params.fillMode = fillMode;
        params.mirrorType = mirrorType;
        params.rotation = rotation;

        if(data.containsKey("subCloudId")) {
            String subCloudId = data.getString("subCloudId");
            mSubCloudList.get(subCloudId).setRemoteRenderParams(userId, hy_streamType, params);
        } else {
            mTRTCCloud.setRemoteRenderParams(userId, hy_streamType, params);
        }
        this.callbackSucc(callback);
    }
    // ----------------------远端相关操作---------------------------------------------------
    // ----------------------vedio base前置设置--------------------------------------------
    @UniJSMethod(uiThread = false)
    public void setVideoEncoderRotation(JSONObject data, UniJSCallback callback) {
        if(!data.containsKey("rotation")) {
            this.callbackParam(callback, "rotation参数为必填");
            return;
        }
        int defaultValue = data.getIntValue("rotation");
        int rotation = dataModel.hyVideoEncoderRotation(defaultValue);

        if(data.containsKey("subCloudId")) {
            String subCloudId = data.getString("subCloudId");
            mSubCloudList.get(subCloudId).setVideoEncoderRotation(rotation);
        } else {
            mTRTCCloud.setVideoEncoderRotation(rotation);
        }
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setVideoEncoderMirror(JSONObject data, UniJSCallback callback) {
        boolean mirror = false;
        if(data.containsKey("isMirror")) {
            mirror = data.getBooleanValue("isMirror");
        }

        if(data.containsKey("subCloudId")) {
            String subCloudId = data.getString("subCloudId");
            mSubCloudList.get(subCloudId).setVideoEncoderMirror(mirror);
        } else {
            mTRTCCloud.setVideoEncoderMirror(mirror);
        }
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setGSensorMode(JSONObject data, UniJSCallback callback) {
        if(!data.containsKey("mode")) {
            this.callbackParam(callback, "mode参数为必填");
            return;
        }

        int value = data.getIntValue("mode");
        int defaultValue = dataModel.hyGSensorMode(value);
        if(data.containsKey("subCloudId")) {
            String subCloudId = data.getString("subCloudId");
            mSubCloudList.get(subCloudId).setGSensorMode(defaultValue);
        } else {
            mTRTCCloud.setGSensorMode(defaultValue);
        }
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void enableEncSmallVideoStream(JSONObject data, UniJSCallback callback) {
        if (!data.containsKey("videoResolution") || !data.containsKey("videoBitrate")) {
            this.callbackParam(callback, "videoResolution和videoBitrate参数为必填");
            return;
        }
        int paramVideoResolution = data.getIntValue("videoResolution");
        int videoResolution = dataModel.hyVideoResolution(paramVideoResolution);

        int paramResMode = data.containsKey("resMode") ? data.getIntValue("resMode") : 0;
        int resMode = dataModel.hyVideoResolutionMode(paramResMode);

        int videoFps = data.containsKey("videoFps") ? data.getIntValue("videoFps") : 15;
        int videoBitrate = data.getIntValue("videoBitrate");
        int minVideoBitrate = data.containsKey("minVideoBitrate") ? data.getIntValue("minVideoBitrate") : 0;
        boolean enableAdjustRes = data.containsKey("enableAdjustRes") ? data.getBooleanValue("enableAdjustRes") : false;

        TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
        encParam.videoResolution = videoResolution;
        encParam.videoResolutionMode = resMode;
        encParam.videoFps = videoFps;
        encParam.videoBitrate = videoBitrate;
        encParam.minVideoBitrate = minVideoBitrate;
        encParam.enableAdjustRes = enableAdjustRes;

        boolean enable = false;
        if(data.containsKey("enable")) {
            enable = data.getBooleanValue("enable");
        }
        if(data.containsKey("subCloudId")) {
            String subCloudId = data.getString("subCloudId");
            mSubCloudList.get(subCloudId).enableEncSmallVideoStream(enable, encParam);
        } else {
            mTRTCCloud.enableEncSmallVideoStream(enable, encParam);
        }
        this.callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setRemoteVideoStreamType(JSONObject data, UniJSCallback callback) {
        String userId;
        if (!data.containsKey("userId")) {
            this.callbackParam(callback, "userId参数为必填");
            return;
        }
        userId = data.getString("userId");

        int streamType = data.containsKey("streamType") ? data.getIntValue("streamType") : TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG;
        int hy_streamType = dataModel.hyVideoStreamType(streamType);

        if(data.containsKey("subCloudId")) {
            String subCloudId = data.getString("subCloudId");
            mSubCloudList.get(subCloudId).setRemoteVideoStreamType(userId, hy_streamType);
        } else {
            mTRTCCloud.setRemoteVideoStreamType(userId, hy_streamType);
        }
        this.callbackSucc(callback);
    }
    // ----------------------vedio base前置设置--------------------------------------------
    // ----------------------功能设置 ---------------------------------------------------
    @UniJSMethod(uiThread = true)
    public void snapshotVideo(JSONObject data, final UniJSCallback callback) {
        String userId;
        if (!data.containsKey("userId")) {
            this.callbackParam(callback, "userId参数为必填");
            return;
        }
        userId = data.getString("userId");

        int streamType = data.containsKey("streamType") ? data.getIntValue("streamType") : TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG;
        int hy_streamType = dataModel.hyVideoStreamType(streamType);

        int sourceType = data.containsKey("sourceType") ? data.getIntValue("sourceType") : 0;
        int hy_sourceType = dataModel.hySnapshotSourceType(sourceType);

        String path = data.getString("path");

        if (data.containsKey("subCloudId")) {
            String subCloudId = data.getString("subCloudId");
            mSubCloudList.get(subCloudId).snapshotVideo(userId, hy_streamType, hy_sourceType, new TRTCCloudListener.TRTCSnapshotListener() {
                @Override
                public void onSnapshotComplete(Bitmap bitmap) {
                    String basePath = "tencent/trtc/snapshot/";
                    String randomFilePath = basePath + UUID.randomUUID().toString() + ".png";
                    String jsImagePath = dataModel.jsImage(bitmap, randomFilePath);

                    JSONObject resultData = new JSONObject();
                    resultData.put("status", true);
                    resultData.put("path", jsImagePath);
                    callback.invoke(resultData);
                }
            });
        } else {
            mTRTCCloud.snapshotVideo(userId, hy_streamType, hy_sourceType, new TRTCCloudListener.TRTCSnapshotListener() {
                @Override
                public void onSnapshotComplete(Bitmap bitmap) {
                    String basePath = "tencent/trtc/snapshot/";
                    String randomFilePath = basePath + UUID.randomUUID().toString() + ".png";
                    String jsImagePath = dataModel.jsImage(bitmap, randomFilePath);

                    JSONObject resultData = new JSONObject();
                    resultData.put("status", true);
                    resultData.put("path", jsImagePath);
                    callback.invoke(resultData);
                }
            });
        }
    }

    @UniJSMethod(uiThread = false)
    public void setPerspectiveCorrectionWithUser(JSONObject data, UniJSCallback callback) {
        String userId;
        if (!data.containsKey("userId")) {
            this.callbackParam(callback, "userId参数为必填");
            return;
        }
        userId = data.getString("userId");

        PointF[] srcPoints = null;
        if(data.containsKey("srcPoints")) {
            JSONArray srcJsonArray = data.getJSONArray("srcPoints");
            srcPoints = new PointF[srcJsonArray.size()];
            for (int i = 0; i < srcJsonArray.size(); i++) {
                JSONObject item = srcJsonArray.getJSONObject(i);
                float x = item.getFloatValue("x");
                float y = item.getFloatValue("y");
                PointF point = new PointF();
                point.x = x;
                point.y = y;
                srcPoints[i] = point;
            }
        }

        PointF[] dstPoints = null;
        if(data.containsKey("dstPoints")) {
            JSONArray dstPointJsonArray = data.getJSONArray("dstPoints");
            dstPoints = new PointF[dstPointJsonArray.size()];
            for (int j = 0; j < dstPointJsonArray.size(); j++) {
                JSONObject item = dstPointJsonArray.getJSONObject(j);
                float x = item.getFloatValue("x");
                float y = item.getFloatValue("y");
                PointF point = new PointF();
                point.x = x;
                point.y = y;
                dstPoints[j] = point;
            }
        }

        mTRTCCloud.setPerspectiveCorrectionPoints(userId, srcPoints, dstPoints);
        this.callbackSucc(callback);
    }
}
