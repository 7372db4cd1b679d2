package com.garviren.tencenttrtc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RYTrtc extends UniComponent {
    private RYTrtcDataModel dataModel;
    private TRTCCloud mTRTCCloud;
    private RelativeLayout mContainer;
    private TXCloudVideoView mLocalView;
    private Map<String, TXCloudVideoView> mRemoteViewList;
    private HashMap<String, TRTCCloud> mSubCloudList;
    private HashMap<String, TXCloudVideoView> mSubCloudLocalViewList;
    private HashMap<String, HashMap<String, TXCloudVideoView>> mSubCloudRemoteViewList;
    private boolean isAuth = false;
    private boolean isFloating;

    /**
     * 更新实时音视频混流配置
     */
    @UniJSMethod(uiThread = false)
    public void updatePublishMediaStream(JSONObject params, UniJSCallback callback) {
        if (!params.containsKey("taskId") || !params.containsKey("target")) {
            callbackParam(callback, "taskId和target参数为必填");
            return;
        }
        String taskId = params.getString("taskId");

        JSONObject targetParams = params.getJSONObject("target");
        TRTCCloudDef.TRTCPublishTarget target = new TRTCCloudDef.TRTCPublishTarget();

        //直播流混流转码方案
        if (!targetParams.containsKey("mode")) {
            callbackParam(callback, "target的mode参数为必填");
            return;
        }
        int mode = targetParams.getIntValue("mode");
        target.mode = dataModel.hyPublishMode(mode);

        //CDN转推地址列表
        ArrayList<TRTCCloudDef.TRTCPublishCdnUrl> cdnUrlList = null;
        if (targetParams.containsKey("cdnUrlList")) {
            cdnUrlList = new ArrayList<>();
            JSONArray cdnUrlListParams = targetParams.getJSONArray("cdnUrlList");
            for (int i = 0; i < cdnUrlListParams.size(); i++) {
                JSONObject cdnUrlParams = cdnUrlListParams.getJSONObject(i);
                String rtmpUrl = cdnUrlParams.getString("rtmpUrl");
                boolean isInternalLine = true;
                if (cdnUrlParams.containsKey("isInternalLine")) {
                    isInternalLine = cdnUrlParams.getBooleanValue("isInternalLine");
                }
                TRTCCloudDef.TRTCPublishCdnUrl cdnUrl = new TRTCCloudDef.TRTCPublishCdnUrl();
                cdnUrl.rtmpUrl = rtmpUrl;
                cdnUrl.isInternalLine = isInternalLine;
                cdnUrlList.add(cdnUrl);
            }
        }
        target.cdnUrlList = cdnUrlList;

        TRTCCloudDef.TRTCUser mixStreamIdentity = null;
        if (targetParams.containsKey("mixStreamIdentity")) {
            mixStreamIdentity = new TRTCCloudDef.TRTCUser();
            JSONObject mixStreamIdentityParams = targetParams.getJSONObject("mixStreamIdentity");
            String userId = mixStreamIdentityParams.getString("userId");
            mixStreamIdentity.userId = userId;
            if (mixStreamIdentityParams.containsKey("intRoomId")) {
                int intRoomId = mixStreamIdentityParams.getIntValue("intRoomId");
                mixStreamIdentity.intRoomId = intRoomId;
            }
            if (mixStreamIdentityParams.containsKey("strRoomId")) {
                String strRoomId = mixStreamIdentityParams.getString("strRoomId");
                mixStreamIdentity.strRoomId = strRoomId;
            }
        }
        target.mixStreamIdentity = mixStreamIdentity;

        TRTCCloudDef.TRTCStreamEncoderParam encoderParam = null;
        if (params.containsKey("params")) {
            JSONObject paramsParams = params.getJSONObject("params");
            encoderParam = new TRTCCloudDef.TRTCStreamEncoderParam();
            encoderParam.audioEncodedChannelNum = paramsParams.containsKey("audioEncodedChannelNum") ? paramsParams.getIntValue("audioEncodedChannelNum") : 1;
        }

        TRTCCloudDef.TRTCStreamMixingConfig config = null;
        if (params.containsKey("config")) {
            JSONObject configParams = params.getJSONObject("config");
            config = new TRTCCloudDef.TRTCStreamMixingConfig();
            if (configParams.containsKey("backgroundColor")) {
                config.backgroundColor = Color.parseColor(configParams.getString("backgroundColor"));
            }
            if (configParams.containsKey("backgroundImage")) {
                config.backgroundImage = configParams.getString("backgroundImage");
            }
            //画布布局参数列表
            if (configParams.containsKey("videoLayoutList")) {
                ArrayList<TRTCCloudDef.TRTCVideoLayout> videoLayoutList = new ArrayList<>();
                JSONArray videoLayoutListParams = configParams.getJSONArray("videoLayoutList");
                for (int i = 0; i < videoLayoutListParams.size(); i++) {
                    JSONObject videoLayoutParams = videoLayoutListParams.getJSONObject(i);
                    //画面布局的矩形区域
                    JSONObject rect = videoLayoutParams.getJSONObject("rect");
                    int x = pixToDip(rect.getIntValue("x"));
                    int y = pixToDip(rect.getIntValue("y"));
                    int width = pixToDip(rect.getIntValue("w"));
                    int height = pixToDip(rect.getIntValue("h"));
                    TRTCCloudDef.TRTCVideoLayout videoLayout = new TRTCCloudDef.TRTCVideoLayout();
                    videoLayout.x = x;
                    videoLayout.y = y;
                    videoLayout.width = width;
                    videoLayout.height = height;
                    videoLayout.zOrder = videoLayoutParams.getIntValue("zOrder");
                    int fillMode = videoLayoutParams.getIntValue("fillMode");
                    videoLayout.fillMode = dataModel.hyVideoRenderMode(fillMode);
                    if (videoLayoutParams.containsKey("backgroundColor")) {
                        String backgroundColor = videoLayoutParams.getString("backgroundColor");
                        videoLayout.backgroundColor = Color.parseColor(backgroundColor);
                    }
                    if (videoLayoutParams.containsKey("placeHolderImage")) {
                        videoLayout.placeHolderImage = videoLayoutParams.getString("placeHolderImage");
                    }
                    if (videoLayoutParams.containsKey("fixedVideoUser")) {
                        JSONObject fixedVideoUserParams = videoLayoutParams.getJSONObject("fixedVideoUser");
                        String userId = fixedVideoUserParams.getString("userId");
                        TRTCCloudDef.TRTCUser fixedVideoUser = new TRTCCloudDef.TRTCUser();
                        fixedVideoUser.userId = userId;
                        if (fixedVideoUserParams.containsKey("intRoomId")) {
                            int intRoomId = fixedVideoUserParams.getIntValue("intRoomId");
                            fixedVideoUser.intRoomId = intRoomId;
                        }
                        if (fixedVideoUserParams.containsKey("strRoomId")) {
                            String strRoomId = fixedVideoUserParams.getString("strRoomId");
                            fixedVideoUser.strRoomId = strRoomId;
                        }
                        videoLayout.fixedVideoUser = fixedVideoUser;
                    }
                    if (videoLayoutParams.containsKey("fixedVideoStreamType")) {
                        int fixedVideoStreamType = videoLayoutParams.getIntValue("fixedVideoStreamType");
                        videoLayout.fixedVideoStreamType = dataModel.hyStreamType(fixedVideoStreamType);
                    }
                    videoLayoutList.add(videoLayout);
                }
                config.videoLayoutList = videoLayoutList;
            }

            //水印列表，只取第一项
            ArrayList<TRTCCloudDef.TRTCWatermark> watermarkList = null;
            if (configParams.containsKey("watermarkList")) {
                watermarkList = new ArrayList<>();
                JSONArray watermarkListParams = configParams.getJSONArray("watermarkList");
                if (watermarkListParams.size() > 0) {
                    JSONObject watermarkParams = watermarkListParams.getJSONObject(0);
                    String watermarkUrl = watermarkParams.getString("watermarkUrl");
                    TRTCCloudDef.TRTCWatermark watermark = new TRTCCloudDef.TRTCWatermark();
                    watermark.watermarkUrl = watermarkUrl;

                    //水印图片在直播画面中的位置
                    if (watermarkParams.containsKey("rect")) {
                        JSONObject rect = watermarkParams.getJSONObject("rect");
                        int x = pixToDip(rect.getIntValue("x"));
                        int y = pixToDip(rect.getIntValue("y"));
                        int width = pixToDip(rect.getIntValue("w"));
                        int height = pixToDip(rect.getIntValue("h"));
                        watermark.x = x;
                        watermark.y = y;
                        watermark.width = width;
                        watermark.height = height;
                    }

                    if (watermarkParams.containsKey("zOrder")) {
                        watermark.zOrder = watermarkParams.getIntValue("zOrder");
                    }
                    watermarkList.add(watermark);
                }
            }
            config.watermarkList = watermarkList;

        }
        mTRTCCloud.updatePublishMediaStream(taskId, target, encoderParam, config);
        callbackSucc(callback);
    }

    /**
     * 停止发布实时音视频流
     */
    @UniJSMethod(uiThread = false)
    public void stopPublishMediaStream(JSONObject params, UniJSCallback callback) {
        if (!params.containsKey("taskId")) {
            callbackParam(callback, "taskId参数为必填");
            return;
        }
        String taskId = params.getString("taskId");
        mTRTCCloud.stopPublishMediaStream(taskId);
        callbackSucc(callback);
    }

    /**
     * 启动本地摄像头预览
     */
    @UniJSMethod(uiThread = true)
    public void startLocalPreview(JSONObject params, UniJSCallback callback) {
        if (!params.containsKey("rect")) {
            callbackParam(callback, "rect参数为必填");
            return;
        }
        JSONObject rect = params.getJSONObject("rect");
        int x = pixToDip(rect.getIntValue("x"));
        int y = pixToDip(rect.getIntValue("y"));
        int width = pixToDip(rect.getIntValue("w"));
        int height = pixToDip(rect.getIntValue("h"));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.setMargins(x, y, 0, 0);
        boolean isFront = false;
        if (params.containsKey("isFront")) {
            isFront = params.getBooleanValue("isFront");
        }
        if (params.containsKey("subCloudId")) {
            String subCloudId = params.getString("subCloudId");
            TXCloudVideoView localView = new TXCloudVideoView(getContext());
            GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    Map<String, Object> event = new HashMap<String, Object>();
                    Map<String, Object> detail = new HashMap<String, Object>();
                    detail.put("type", 0);
                    event.put("detail", detail);
                    fireEvent("onClick", event);
                    return true;
                }
            });
            localView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    gestureDetector.onTouchEvent(event);
                    return !isFloating;
                }
            });
            mSubCloudLocalViewList.put(subCloudId, localView);
            mContainer.addView(localView, layoutParams);
            mSubCloudList.get(subCloudId).startLocalPreview(isFront, localView);
        } else {
            mLocalView = new TXCloudVideoView(getContext());
            GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    Map<String, Object> event = new HashMap<String, Object>();
                    Map<String, Object> detail = new HashMap<String, Object>();
                    detail.put("type", 0);
                    event.put("detail", detail);
                    fireEvent("onClick", event);
                    return true;
                }
            });
            mLocalView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    gestureDetector.onTouchEvent(event);
                    return !isFloating;
                }
            });
            mContainer.addView(mLocalView, layoutParams);
            mTRTCCloud.startLocalPreview(isFront, mLocalView);
        }
        callbackSucc(callback);
    }

    /**
     * 更新本地摄像头预览画面参数
     */
    @UniJSMethod(uiThread = true)
    public void updateLocalView(JSONObject params, UniJSCallback callback) {
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        String subCloudId = null;
        TXCloudVideoView localView = null;
        if (params.containsKey("subCloudId")) {
            subCloudId = params.getString("subCloudId");
            localView = mSubCloudLocalViewList.get(subCloudId);
        }
        if (params.containsKey("rect")) {
            JSONObject rect = params.getJSONObject("rect");
            int x = pixToDip(rect.getIntValue("x"));
            int y = pixToDip(rect.getIntValue("y"));
            int width = pixToDip(rect.getIntValue("w"));
            int height = pixToDip(rect.getIntValue("h"));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            layoutParams.setMargins(x, y, 0, 0);
            if (subCloudId != null) {
                localView.setLayoutParams(layoutParams);
            } else {
                mLocalView.setLayoutParams(layoutParams);
            }
        }

        boolean isFront = false;
        if (params.containsKey("isFront")) {
            isFront = params.getBooleanValue("isFront");
        }
        if (isFront) {
            if (subCloudId != null) {
                localView.bringToFront();
            } else {
                mLocalView.bringToFront();
            }
            mContainer.requestLayout();
            mContainer.invalidate();
        }
        if (subCloudId != null) {
            mSubCloudList.get(subCloudId).updateLocalView(localView);
        } else {
            mTRTCCloud.updateLocalView(mLocalView);
        }
        callbackSucc(callback);
    }

    /**
     * 停止本地视频采集及预览
     */
    @UniJSMethod(uiThread = true)
    public void stopLocalPreview(JSONObject params, UniJSCallback callback) {
        if (params.containsKey("subCloudId")) {
            String subCloudId = params.getString("subCloudId");
            TRTCCloud mTRTCCloud = mSubCloudList.get(subCloudId);
            TXCloudVideoView localView = mSubCloudLocalViewList.get(subCloudId);
            mTRTCCloud.stopLocalPreview();
            mContainer.removeView(localView);
            mSubCloudLocalViewList.remove(subCloudId);
        } else {
            mTRTCCloud.stopLocalPreview();
            mContainer.removeView(mLocalView);
            mLocalView = null;
        }
        callbackSucc(callback);
    }

    /**
     * 暂停/重新开始本地视频采集
     */
    @UniJSMethod(uiThread = false)
    public void muteLocalVideo(JSONObject params, UniJSCallback callback) {
        boolean isMute = false;
        if (params.containsKey("isMute")) {
            isMute = params.getBooleanValue("isMute");
        }
        int streamType = params.getIntValue("streamType");
        int videoStreamType = dataModel.hyVideoStreamType(streamType);
        if (params.containsKey("subCloudId")) {
            String subCloudId = params.getString("subCloudId");
            TRTCCloud mTRTCCloud = mSubCloudList.get(subCloudId);
            mTRTCCloud.muteLocalVideo(videoStreamType, isMute);
        } else {
            mTRTCCloud.muteLocalVideo(videoStreamType, isMute);
        }
        callbackSucc(callback);
    }

    /**
     * 设置暂停本地视频时推送的图像
     */
    @UniJSMethod(uiThread = false)
    public void setVideoMuteImage(JSONObject params, UniJSCallback callback) {
        Bitmap bitmap = null;
        if (params.containsKey("img")) {
            String path = params.getString("img");
            bitmap = BitmapFactory.decodeFile(path);
        }
        int fps = 5;
        if (params.containsKey("fps")) {
            fps = params.getIntValue("fps");
        }
        if (params.containsKey("subCloudId")) {
            String subCloudId = params.getString("subCloudId");
            TRTCCloud mTRTCCloud = mSubCloudList.get(subCloudId);
            mTRTCCloud.setVideoMuteImage(bitmap, fps);
        } else {
            mTRTCCloud.setVideoMuteImage(bitmap, fps);
        }
        callbackSucc(callback);
    }

    /**
     * 开始显示远端视频画面
     */
    @UniJSMethod(uiThread = true)
    public void startRemoteView(JSONObject params, UniJSCallback callback) {
        if (!params.containsKey("userId") || !params.containsKey("rect")) {
            callbackParam(callback, "userId和rect参数为必填");
            return;
        }
        String userId = params.getString("userId");

        JSONObject rect = params.getJSONObject("rect");
        int x = pixToDip(rect.getIntValue("x"));
        int y = pixToDip(rect.getIntValue("y"));
        int width = pixToDip(rect.getIntValue("w"));
        int height = pixToDip(rect.getIntValue("h"));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.setMargins(x, y, 0, 0);

        TXCloudVideoView remoteView = new TXCloudVideoView(getContext());
        GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Map<String, Object> event = new HashMap<String, Object>();
                Map<String, Object> detail = new HashMap<String, Object>();
                detail.put("type", 1);
                detail.put("userId", userId);
                event.put("detail", detail);
                fireEvent("onClick", event);
                return true;
            }
        });
        remoteView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return !isFloating;
            }
        });
        if (params.containsKey("subCloudId")) {
            String subCloudId = params.getString("subCloudId");
            HashMap<String, TXCloudVideoView> subCloudViewList = mSubCloudRemoteViewList.get(subCloudId);
            if (subCloudViewList.isEmpty()) {
                subCloudViewList = new HashMap<>();
            }
            subCloudViewList.put(userId, remoteView);
            mSubCloudRemoteViewList.put(subCloudId, subCloudViewList);
        } else {
            mRemoteViewList.put(userId, remoteView);
        }
        mContainer.addView(remoteView, layoutParams);
        int streamType = 0;
        if (params.containsKey("streamType")) {
            streamType = params.getIntValue("streamType");
        }
        int videoStreamType = dataModel.hyVideoStreamType(streamType);
        if (params.containsKey("subCloudId")) {
            String subCloudId = params.getString("subCloudId");
            TRTCCloud mTRTCCloud = mSubCloudList.get(subCloudId);
            mTRTCCloud.startRemoteView(userId, videoStreamType, remoteView);
        } else {
            mTRTCCloud.startRemoteView(userId, videoStreamType, remoteView);
        }
        callbackSucc(callback);
    }

}
