package com.garviren.tencenttrtc;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class RYTrtc extends UniComponent {

    private TRTCCloud mTRTCCloud;
    private HashMap<String, TRTCCloud> mSubCloudList;
    private TXDeviceManager mDeviceManager;       
    private String docPath;
    private RYTrtcDataModel dataModel;
    
    @UniJSMethod(uiThread = false)
    public void setGravitySensorAdaptiveMode(JSONObject options, UniJSCallback callback){
        if(!options.containsKey("mode")){
            callbackParam(callback, "mode参数为必填");
            return;
        }
        int mode = options.getIntValue("mode");
        int hyMode = dataModel.hyGravitySensorAdaptiveMode(mode);
        mTRTCCloud.setGravitySensorAdaptiveMode(hyMode);
        callbackSucc(callback);
    }
    
    /*音频模块 Start*/
    @UniJSMethod(uiThread = false)
    public void startLocalAudio(JSONObject options, UniJSCallback callback) {
        if(!options.containsKey("quality")){
            callbackParam(callback, "quality参数为必填");
            return ;
        }
        int quality = options.getIntValue("quality");
        int hyQuality = dataModel.hyAudioQuality(quality);
        if(options.containsKey("subCloudId")){
            String subCloudId = options.getString("subCloudId");
            mSubCloudList.get(subCloudId).startLocalAudio(hyQuality);
        }else{
            mTRTCCloud.startLocalAudio(hyQuality);
        }
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void stopLocalAudio(JSONObject options, UniJSCallback callback) {
        if(options.containsKey("subCloudId")){
            String subCloudId = options.getString("subCloudId");
            mSubCloudList.get(subCloudId).stopLocalAudio();
        }else{
            mTRTCCloud.stopLocalAudio();
        }
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void muteLocalAudio(JSONObject options, UniJSCallback callback) {
        boolean isMute = options.containsKey("isMute") ? options.getBooleanValue("isMute") : false;
        if(options.containsKey("subCloudId")){
            String subCloudId = options.getString("subCloudId");
            mSubCloudList.get(subCloudId).muteLocalAudio(isMute);
        }else{
            mTRTCCloud.muteLocalAudio(isMute);
        }
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void muteRemoteAudio (JSONObject options, UniJSCallback callback) {
        if(!options.containsKey("userId")){
            callbackParam(callback, "userId参数为必填");
            return;
        }
        String userId = options.getString("userId");
        boolean isMute = options.containsKey("isMute") ? options.getBooleanValue("isMute") : false;
        if(options.containsKey("subCloudId")){
            String subCloudId = options.getString("subCloudId");
            mSubCloudList.get(subCloudId).muteRemoteAudio(userId,isMute);
        }else{
            mTRTCCloud.muteRemoteAudio(userId,isMute);
        }
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void muteAllRemoteAudio(JSONObject options, UniJSCallback callback) {
        boolean isMute = options.containsKey("isMute") ? options.getBooleanValue("isMute") : false;
        if(options.containsKey("subCloudId")){
            String subCloudId = options.getString("subCloudId");
            mSubCloudList.get(subCloudId).muteAllRemoteAudio(isMute);
        }else{
            mTRTCCloud.muteAllRemoteAudio(isMute);
        }
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setRemoteAudioVolume (JSONObject options, UniJSCallback callback) {
        if(!options.containsKey("userId")){
            callbackParam(callback, "userId参数为必填");
            return;
        }
        String userId = options.getString("userId");
        int volume = options.containsKey("volume") ? options.getIntValue("volume") : 100;
        if(options.containsKey("subCloudId")){
            String subCloudId = options.getString("subCloudId");
            mSubCloudList.get(subCloudId).setRemoteAudioVolume(userId,volume);
        }else{
            mTRTCCloud.setRemoteAudioVolume(userId,volume);
        }
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setAudioCaptureVolume (JSONObject options, UniJSCallback callback) {
        int volume = options.containsKey("volume") ? options.getIntValue("volume") : 100;
        if(options.containsKey("subCloudId")){
            String subCloudId = options.getString("subCloudId");
            mSubCloudList.get(subCloudId).setAudioCaptureVolume(volume);
        }else{
            mTRTCCloud.setAudioCaptureVolume(volume);
        }
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void getAudioCaptureVolume (JSONObject options, UniJSCallback callback) {
        int volume;
        if(options.containsKey("subCloudId")){
            String subCloudId = options.getString("subCloudId");
            volume = mSubCloudList.get(subCloudId).getAudioCaptureVolume();
        }else{
          volume = mTRTCCloud.getAudioCaptureVolume();
        }
        JSONObject obj = new JSONObject();
        obj.put("status",true);
        obj.put("volume",volume);
        callback.invoke(obj);
    }

    @UniJSMethod(uiThread = false)
    public void setAudioPlayoutVolume (JSONObject options, UniJSCallback callback) {
        int volume = options.containsKey("volume") ? options.getIntValue("volume") : 100;
        if(options.containsKey("subCloudId")){
            String subCloudId = options.getString("subCloudId");
            mSubCloudList.get(subCloudId).setAudioPlayoutVolume(volume);
        }else{
           mTRTCCloud.setAudioPlayoutVolume(volume);
        }
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void getAudioPlayoutVolume (JSONObject options, UniJSCallback callback) {
        int volume;
        if(options.containsKey("subCloudId")){
            String subCloudId = options.getString("subCloudId");
            volume = mSubCloudList.get(subCloudId).getAudioPlayoutVolume();
        }else{
            volume = mTRTCCloud.getAudioPlayoutVolume();
        }
        JSONObject obj = new JSONObject();
        obj.put("status",true);
        obj.put("volume",volume);
        callback.invoke(obj);
    }

    @UniJSMethod(uiThread = false)
    public void enableAudioVolumeEvaluation (JSONObject options, UniJSCallback callback) {
        boolean enable = options.containsKey("enable") ? options.getBooleanValue("enable") : false;
        TRTCCloudDef.TRTCAudioVolumeEvaluateParams params = new TRTCCloudDef.TRTCAudioVolumeEvaluateParams();
        if(options.containsKey("params")){
            JSONObject paramsObj = options.getJSONObject("params");
            boolean enableSpectrumCalculation = paramsObj.containsKey("enableSpectrumCalculation") ? paramsObj.getBooleanValue("enableSpectrumCalculation") : false;
            boolean enablePitchCalculation = paramsObj.containsKey("enablePitchCalculation") ? paramsObj.getBooleanValue("enablePitchCalculation") : false;
            boolean enableVadDetection =  paramsObj.containsKey("enableVadDetection") ? paramsObj.getBooleanValue("enableVadDetection") : false;
            int interval = paramsObj.containsKey("interval") ? paramsObj.getIntValue("interval") : 300;

            params.enableSpectrumCalculation = enableSpectrumCalculation;
            params.enablePitchCalculation = enablePitchCalculation;
            params.enableVadDetection = enableVadDetection;
            params.interval = interval;
        }

        if(options.containsKey("subCloudId")){
            String subCloudId = options.getString("subCloudId");
            mSubCloudList.get(subCloudId).enableAudioVolumeEvaluation(enable,params);
        }else{
           mTRTCCloud.enableAudioVolumeEvaluation(enable,params);
        }
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void startAudioRecording (JSONObject options, UniJSCallback callback) {
        if(!options.containsKey("filePath") || !options.containsKey("type")){
            callbackParam(callback, "filePath和type参数为必填");
            return;
        }
        String filePath = options.getString("filePath");
        filePath = docPath + "/" + filePath;
        File file = new File (filePath);
        File fileParent = file.getParentFile();
        if (!fileParent.exists()) {
            fileParent.mkdirs();
        }
        int recordingContent = options.getIntValue("type");
        recordingContent = dataModel.hyAudioRecordingContent(recordingContent);
        TRTCCloudDef.TRTCAudioRecordingParams params = new TRTCCloudDef.TRTCAudioRecordingParams();
        params.filePath = filePath;
        params.recordingContent = recordingContent;
        if(options.containsKey("maxDurationPerFile")){
           params.maxDurationPerFile = options.getIntValue("maxDurationPerFile");
        }

        int status;  //0表示正常，-1表示录音已经开始，-2表示文件或目录创建失败，-3表示后缀指定的音频格式不支持
        if(options.containsKey("subCloudId")){
            String subCloudId = options.getString("subCloudId");
            status = mSubCloudList.get(subCloudId).startAudioRecording(params);
        }else{
          status = mTRTCCloud.startAudioRecording(params);
        }
        if(status == 0){
            callbackSucc(callback);
        }else{
            String msg = "";
            JSONObject obj = new JSONObject();
            if(status == -3){
                msg = "后缀指定的音频格式不支持";
            }else if(status == -2){
                msg = "文件或目录创建失败";
            }else if(status == -1){
                msg = "录音已经开始";
            }
            callbackFail(callback, status, msg);
        }
    }

    @UniJSMethod(uiThread = false)
    public void stopAudioRecording (JSONObject options, UniJSCallback callback) {
        if(options.containsKey("subCloudId")){
            String subCloudId = options.getString("subCloudId");
            mSubCloudList.get(subCloudId).stopAudioRecording();
        }else{
            mTRTCCloud.stopAudioRecording();
        }
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void startLocalRecording (JSONObject options, UniJSCallback callback) {
        if(!options.containsKey("filePath") || !options.containsKey("recordType")){
            callbackParam(callback, "filePath和recordType参数为必填");
            return;
        }
        String filePath = options.getString("filePath");
        filePath = docPath + "/" + filePath;
        File file = new File (filePath);
        File fileParent = file.getParentFile();
        if (!fileParent.exists()) {
            fileParent.mkdirs();
        }
        int recordType = options.getIntValue("recordType");
        recordType = dataModel.hyRecordType(recordType);
        int interval = -1;
        if(options.containsKey("interval")){
            interval = options.getIntValue("interval");
        }

        TRTCCloudDef.TRTCLocalRecordingParams params = new TRTCCloudDef.TRTCLocalRecordingParams();
        params.filePath = filePath;
        params.recordType = recordType;
        params.interval = interval;
        if(options.containsKey("maxDurationPerFile")){
           params.maxDurationPerFile = options.getIntValue("maxDurationPerFile");
        }
        if(options.containsKey("subCloudId")){
            String subCloudId = options.getString("subCloudId");
            mSubCloudList.get(subCloudId).startLocalRecording(params);
        }else{
           mTRTCCloud.startLocalRecording(params);
        }
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void stopLocalRecording (JSONObject options, UniJSCallback callback) {
        if(options.containsKey("subCloudId")){
            String subCloudId = options.getString("subCloudId");
            mSubCloudList.get(subCloudId).stopLocalRecording();
        }else{
            mTRTCCloud.stopLocalRecording();
        }
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void setRemoteAudioParallelParams (JSONObject options, UniJSCallback callback) {
        if(!options.containsKey("maxCount") || !options.containsKey("includeUsers")){
            callbackParam(callback, "maxCount和includeUsers参数为必填");
            return;
        }
        int maxCount =  options.getIntValue("maxCount");
        JSONArray includeUsersJson = options.getJSONArray("includeUsers");
        TRTCCloudDef.TRTCAudioParallelParams params = new TRTCCloudDef.TRTCAudioParallelParams();
        ArrayList<String> includeUsers = new ArrayList<String>();
        for(int i = 0; i< includeUsersJson.size(); i++){
            String userId = includeUsersJson.getString(i);
            includeUsers.add(userId);
        }

        params.maxCount = maxCount;
        params.includeUsers = includeUsers;
        mTRTCCloud.setRemoteAudioParallelParams(params);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void enable3DSpatialAudioEffect (JSONObject options, UniJSCallback callback) {
        boolean enable = options.containsKey("enable") ? options.getBooleanValue("enable") : false;
        mTRTCCloud.enable3DSpatialAudioEffect(enable);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void updateSelf3DSpatialPosition (JSONObject options, UniJSCallback callback) {
        if(!options.containsKey("position") || !options.containsKey("axisForward") || !options.containsKey("axisRight") || !options.containsKey("axisUp")){
            callbackParam(callback, "position、axisForward、axisRight和axisUp参数为必填");
            return;
        }
        JSONArray positionJson = options.getJSONArray("position");
        int[] position = new int[3];
        for(int i = 0; i < position.length; i++){
            position[i] = positionJson.getIntValue(i);
        }
        JSONArray axisForwardJson = options.getJSONArray("axisForward");
        float[] axisForward = new float[3];
        for(int i = 0; i < axisForward.length; i++){
            axisForward[i] = axisForwardJson.getFloatValue(i);
        }
        JSONArray axisRightJson = options.getJSONArray("axisRight");
        float[] axisRight = new float[3];
        for(int i = 0; i < axisRight.length; i++){
            axisRight[i] = axisRightJson.getFloatValue(i);
        }
        JSONArray axisUpJson = options.getJSONArray("axisUp");
        float[] axisUp = new float[3];
        for(int i = 0; i < axisUp.length; i++){
           axisUp[i] = axisUpJson.getFloatValue(i);
        }
        mTRTCCloud.updateSelf3DSpatialPosition(position,axisForward,axisRight,axisUp);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void updateRemote3DSpatialPosition (JSONObject options, UniJSCallback callback) {
        if(!options.containsKey("userId") || !options.containsKey("position")){
            callbackParam(callback, "userId和position参数为必填");
            return;
        }
        String userId = options.getString("userId");
        JSONArray positionJson = options.getJSONArray("position");
        int[] position = new int[3];
        for(int i = 0; i < position.length; i++){
            position[i] = positionJson.getIntValue(i);
        }
        mTRTCCloud.updateRemote3DSpatialPosition(userId,position);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void set3DSpatialReceivingRange (JSONObject options, UniJSCallback callback) {
        if(!options.containsKey("userId") || !options.containsKey("range")){
            callbackParam(callback, "userId和range参数为必填");
            return;
        }
        String userId = options.getString("userId");
        int range = options.getIntValue("range");
        mTRTCCloud.set3DSpatialReceivingRange(userId, range);
        callbackSucc(callback);
    }
    /*音频模块 End*/
    
    /*视频设备模块 Start*/
    @UniJSMethod(uiThread = false)
    public void isFrontCamera (JSONObject options, UniJSCallback callback) {
        boolean isFront = mDeviceManager.isFrontCamera();
        JSONObject obj = new JSONObject();
        obj.put("status",true);
        obj.put("isFront",isFront);
        callback.invoke(obj);
    }

    @UniJSMethod(uiThread = false)
    public void switchCamera (JSONObject options, UniJSCallback callback) {
        boolean isFront = options.containsKey("isFront") ? options.getBooleanValue("isFront") : false;
        mDeviceManager.switchCamera(isFront);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void getCameraZoomMaxRatio (JSONObject options, UniJSCallback callback) {
        float maxRatio = mDeviceManager.getCameraZoomMaxRatio();
        JSONObject obj = new JSONObject();
        obj.put("status",true);
        obj.put("maxRatio",maxRatio);
        callback.invoke(obj);
    }

    @UniJSMethod(uiThread = false)
    public void setCameraZoomRatio (JSONObject options, UniJSCallback callback) {
        if(!options.containsKey("ratio")){
          return;
        }
        int ratio = options.getIntValue("ratio");
        mDeviceManager.setCameraZoomRatio(ratio);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void enableCameraAutoFocus (JSONObject options, UniJSCallback callback) {
        boolean enable = options.containsKey("enable") ? options.getBooleanValue("enable") : false;
        int state = mDeviceManager.enableCameraAutoFocus(enable);
        if(state != 0){
            callbackFail(callback, "设置是否自动人脸识别位置失败");
        }else{
            callbackSucc(callback);
        }
    }

    @UniJSMethod(uiThread = false)
    public void isAutoFocusEnabled (JSONObject options, UniJSCallback callback) {
        boolean isEnabled = mDeviceManager.isAutoFocusEnabled();
        JSONObject obj = new JSONObject();
        obj.put("status",true);
        obj.put("enable",isEnabled);
        callback.invoke(obj);
    }

    @UniJSMethod(uiThread = false)
    public void setCameraFocusPosition(JSONObject options, UniJSCallback callback) {
        if(!options.containsKey("x") || !options.containsKey("y")){
          callbackParam(callback, "x和y参数为必填");
          return;
        }
        int x = options.getIntValue("x");
        int y = options.getIntValue("y");
        mDeviceManager.setCameraFocusPosition(x,y);
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void enableCameraTorch(JSONObject options, UniJSCallback callback) {
        boolean enable = options.containsKey("enable") ? options.getBoolean("enable") : false;
        boolean isEnabled = mDeviceManager.enableCameraTorch(enable);
        callbackSucc(callback, isEnabled);
    }

    @UniJSMethod(uiThread = false)
    public void setAudioRoute(JSONObject options, UniJSCallback callback) {
        if(!options.containsKey("route")){
            callbackParam(callback, "route参数为必填");
            return;
        }
        int route = options.getIntValue("route");
        TXDeviceManager.TXAudioRoute hyRoute = dataModel.hyAudioRoute(route);
        int status = mDeviceManager.setAudioRoute(hyRoute); //0代表成功，否则返回失败
        if(status != 0){
            callbackFail(callback,"设置设备音频路由失败");
        }else{
            callbackSucc(callback);
        }
    }
    /*视频设备模块 End*/
}
