/*
 * Stand-in for Tencent's TRTC SDK (com.tencent.trtc.TRTCCloud; Tencent's media servers, the renderer and the phone's
 * devices can't be had here: a plain stand-in). One shared cloud, and sub-clouds made from it. A cloud keeps what it
 * is given and answers its getters from that; it answers its calls through its listeners on the main thread, as the
 * SDK does: enterRoom with onEnterRoom (or onError for a missing sdkAppId, room, userId or userSig), exitRoom with
 * onExitRoom, and the room, publishing, recording and screen calls with their own callbacks, which carry -1 when the
 * cloud is not in a room. In a room it reports its statistics and network quality every 2 s; with volume evaluation
 * on, the volumes at the interval given; a local recording's duration at its interval (if any) until it stops; a change
 * of its device manager's audio route (onAudioRouteChanged). No media flows: no other user joins, the views stay blank,
 * the microphone is silent, a snapshot is the view drawn as it stands, a speed test finds no server. Log lines (its
 * callbacks) go to the log listener from the log level up.
 */
package com.tencent.trtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class TRTCCloud {
    private static final int LOG_LEVEL_INFO = 2;
    private static final long STATISTICS_INTERVAL = 2000;
    private static TRTCCloud sharedInstance;
    private static int logLevel = LOG_LEVEL_INFO;
    private static boolean consoleEnabled;
    private static boolean logCompressEnabled;
    private static String logDirPath;
    private static TRTCCloudListener.TRTCLogListener logListener;

    public static class TRTCViewMargin {
        public float leftMargin;
        public float topMargin;
        public float rightMargin;
        public float bottomMargin;

        public TRTCViewMargin(float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
            this.leftMargin = leftMargin;
            this.topMargin = topMargin;
            this.rightMargin = rightMargin;
            this.bottomMargin = bottomMargin;
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<TRTCCloudListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Calls that only configure capture, encoding, rendering, playback, mixing or debugging store
     * their values in this map, and nothing here reads them back; the SDK applies them to its
     * media.
     */
    private final Map<String, Object> settings = new HashMap<>();
    private final TXDeviceManager deviceManager = new TXDeviceManager() {
        @Override
        protected void routeChanged(int oldRoute, int newRoute) {
            answer("onAudioRouteChanged", l -> l.onAudioRouteChanged(oldRoute, newRoute));
        }
    };
    private final TXBeautyManager beautyManager = new TXBeautyManager();
    private final TXAudioEffectManager audioEffectManager = new TXAudioEffectManager();
    private final Map<String, TXCloudVideoView> remoteViews = new HashMap<>();
    private final Set<String> publishTasks = new HashSet<>();
    private TRTCCloudDef.TRTCParams room;
    private TXCloudVideoView localView;
    private boolean localAudio;
    private boolean screenCapture;
    private String audioRecording;
    private String localRecording;
    private long localRecordingStart;
    private int localRecordingInterval;
    private int audioCaptureVolume = 100;
    private int audioPlayoutVolume = 100;
    private int volumeInterval;
    private long sentBytes;

    private final Runnable statistics = new Runnable() {
        @Override
        public void run() {
            TRTCCloudDef.TRTCParams params = room;
            if (params == null) {
                return;
            }
            // The SDK fills these from measurements. Here the quality carries only the user ID,
            // the statistics carry only the bytes handed to send, and no remote user appears.
            TRTCCloudDef.TRTCQuality local = new TRTCCloudDef.TRTCQuality();
            local.userId = params.userId;
            TRTCStatistics statistics = new TRTCStatistics();
            statistics.sendBytes = sentBytes;
            answer("onNetworkQuality", l -> l.onNetworkQuality(local, new ArrayList<>()));
            answer("onStatistics", l -> l.onStatistics(statistics));
            main.postDelayed(this, STATISTICS_INTERVAL);
        }
    };

    private final Runnable volumes = new Runnable() {
        @Override
        public void run() {
            ArrayList<TRTCCloudDef.TRTCVolumeInfo> volumes = new ArrayList<>();
            if (localAudio) {
                // No volume is set on the local entry and its spectrum is empty, as the microphone
                // is silent here; the SDK reports the measured level.
                TRTCCloudDef.TRTCVolumeInfo local = new TRTCCloudDef.TRTCVolumeInfo();
                local.userId = "";
                local.spectrumData = new float[0];
                volumes.add(local);
            }
            answer("onUserVoiceVolume", l -> l.onUserVoiceVolume(volumes, 0));
            main.postDelayed(this, volumeInterval);
        }
    };

    private final Runnable recording = new Runnable() {
        @Override
        public void run() {
            String path = localRecording;
            long duration = SystemClock.elapsedRealtime() - localRecordingStart;
            answer("onLocalRecording", l -> l.onLocalRecording(duration, path));
            main.postDelayed(this, localRecordingInterval);
        }
    };

    private TRTCCloud() {
    }

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new TRTCCloud();
        }
        return sharedInstance;
    }

    public static synchronized void destroySharedInstance() {
        if (sharedInstance != null) {
            sharedInstance.destroy();
            sharedInstance = null;
        }
    }

    public static String getSDKVersion() {
        // This is a fixed word; the SDK returns its version number.
        return "stand-in";
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void setConsoleEnabled(boolean enabled) {
        consoleEnabled = enabled;
    }

    public static void setLogCompressEnabled(boolean enabled) {
        logCompressEnabled = enabled;
    }

    /**
     * The log directory and the compression flag are only kept; this stub writes no log files,
     * while the SDK writes its logs there.
     */
    public static void setLogDirPath(String path) {
        logDirPath = path;
    }

    public static void setLogListener(TRTCCloudListener.TRTCLogListener listener) {
        logListener = listener;
    }

    private static void log(String line) {
        // Every line goes out at info level and names only the callback being answered, unlike the
        // SDK, which passes on its own log lines at their own levels.
        if (LOG_LEVEL_INFO < logLevel) {
            return;
        }
        if (consoleEnabled) {
            System.out.println("TRTC: " + line);
        }
        TRTCCloudListener.TRTCLogListener listener = logListener;
        if (listener != null) {
            listener.onLog(line, LOG_LEVEL_INFO, "TRTC");
        }
    }

    /** Tells every listener, on the main thread, as the SDK does. */
    private void answer(String event, Consumer<TRTCCloudListener> call) {
        main.post(() -> {
            log(event);
            for (TRTCCloudListener listener : listeners) {
                call.accept(listener);
            }
        });
    }

    private int roomCode() {
        return room != null ? 0 : -1;
    }

    private String roomMessage() {
        return room != null ? "" : "not in a room";
    }

    private void destroy() {
        main.removeCallbacksAndMessages(null);
        listeners.clear();
        room = null;
    }

    public TXDeviceManager getDeviceManager() {
        return deviceManager;
    }

    public TXBeautyManager getBeautyManager() {
        return beautyManager;
    }

    public TXAudioEffectManager getAudioEffectManager() {
        return audioEffectManager;
    }

    public TRTCCloud createSubCloud() {
        return new TRTCCloud();
    }

    public void destroySubCloud(TRTCCloud subCloud) {
        if (subCloud != null) {
            subCloud.destroy();
        }
    }

    public void addListener(TRTCCloudListener listener) {
        listeners.add(listener);
    }

    public void removeListener(TRTCCloudListener listener) {
        listeners.remove(listener);
    }

    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        long start = SystemClock.elapsedRealtime();
        // Only missing or empty fields are refused. The SDK also checks the app ID and userSig
        // with its servers, so a wrong but non-empty signature enters the room here but fails
        // there.
        int code = params.sdkAppId == 0 ? -3317
                : params.roomId == 0 && (params.strRoomId == null || params.strRoomId.isEmpty()) ? -3318
                : params.userId == null || params.userId.isEmpty() ? -3319
                : params.userSig == null || params.userSig.isEmpty() ? -3320 : 0;
        if (code != 0) {
            String message = code == -3317 ? "invalid sdkAppId" : code == -3318 ? "invalid room" : code == -3319 ? "invalid userId" : "invalid userSig";
            answer("onError", l -> l.onError(code, message, new Bundle()));
            answer("onEnterRoom", l -> l.onEnterRoom(code));
            return;
        }
        room = params;
        settings.put("scene", scene);
        answer("onEnterRoom", l -> l.onEnterRoom(SystemClock.elapsedRealtime() - start + 1));
        main.removeCallbacks(statistics);
        main.postDelayed(statistics, STATISTICS_INTERVAL);
    }

    public void exitRoom() {
        if (room == null) {
            return;
        }
        room = null;
        main.removeCallbacks(statistics);
        answer("onExitRoom", l -> l.onExitRoom(0));
    }

    public void switchRole(int role) {
        switchRole(role, null);
    }

    public void switchRole(int role, String privateMapKey) {
        int code = roomCode();
        String message = roomMessage();
        if (room != null) {
            room.role = role;
            room.privateMapKey = privateMapKey != null ? privateMapKey : room.privateMapKey;
        }
        answer("onSwitchRole", l -> l.onSwitchRole(code, message));
    }

    public void switchRoom(TRTCCloudDef.TRTCSwitchRoomConfig config) {
        int code = roomCode();
        String message = roomMessage();
        if (room != null) {
            room.roomId = config.roomId;
            room.strRoomId = config.strRoomId;
            room.userSig = config.userSig != null ? config.userSig : room.userSig;
            room.privateMapKey = config.privateMapKey;
        }
        answer("onSwitchRoom", l -> l.onSwitchRoom(code, message));
    }

    public void ConnectOtherRoom(String param) {
        String userId;
        try {
            userId = new JSONObject(param).getString("userId");
        } catch (JSONException e) {
            answer("onConnectOtherRoom", l -> l.onConnectOtherRoom("", -1, e.getMessage()));
            return;
        }
        int code = roomCode();
        String message = roomMessage();
        answer("onConnectOtherRoom", l -> l.onConnectOtherRoom(userId, code, message));
    }

    public void DisconnectOtherRoom() {
        int code = roomCode();
        String message = roomMessage();
        answer("onDisConnectOtherRoom", l -> l.onDisConnectOtherRoom(code, message));
    }

    public void updateOtherRoomForwardMode(String param) {
        settings.put("otherRoomForwardMode", param);
        int code = roomCode();
        String message = roomMessage();
        answer("onUpdateOtherRoomForwardMode", l -> l.onUpdateOtherRoomForwardMode(code, message));
    }

    public void setDefaultStreamRecvMode(boolean autoRecvAudio, boolean autoRecvVideo) {
        settings.put("autoRecvAudio", autoRecvAudio);
        settings.put("autoRecvVideo", autoRecvVideo);
    }

    public void startPublishing(String streamId, int streamType) {
        settings.put("publishing", streamId);
        int code = roomCode();
        String message = roomMessage();
        answer("onStartPublishing", l -> l.onStartPublishing(code, message));
    }

    public void stopPublishing() {
        settings.remove("publishing");
        answer("onStopPublishing", l -> l.onStopPublishing(0, ""));
    }

    public void startPublishCDNStream(TRTCCloudDef.TRTCPublishCDNParam param) {
        settings.put("publishCDNStream", param);
        int code = roomCode();
        String message = roomMessage();
        answer("onStartPublishCDNStream", l -> l.onStartPublishCDNStream(code, message));
    }

    public void stopPublishCDNStream() {
        settings.remove("publishCDNStream");
        answer("onStopPublishCDNStream", l -> l.onStopPublishCDNStream(0, ""));
    }

    public void setMixTranscodingConfig(TRTCCloudDef.TRTCTranscodingConfig config) {
        settings.put("mixTranscodingConfig", config);
        int code = roomCode();
        String message = roomMessage();
        answer("onSetMixTranscodingConfig", l -> l.onSetMixTranscodingConfig(code, message));
    }

    public void startPublishMediaStream(TRTCCloudDef.TRTCPublishTarget target, TRTCCloudDef.TRTCStreamEncoderParam params,
                                        TRTCCloudDef.TRTCStreamMixingConfig config) {
        int code = roomCode();
        String message = roomMessage();
        String taskId = room != null ? UUID.randomUUID().toString() : "";
        if (room != null) {
            publishTasks.add(taskId);
        }
        answer("onStartPublishMediaStream", l -> l.onStartPublishMediaStream(taskId, code, message, new Bundle()));
    }

    public void updatePublishMediaStream(String taskId, TRTCCloudDef.TRTCPublishTarget target,
                                         TRTCCloudDef.TRTCStreamEncoderParam params, TRTCCloudDef.TRTCStreamMixingConfig config) {
        boolean known = publishTasks.contains(taskId);
        answer("onUpdatePublishMediaStream", l -> l.onUpdatePublishMediaStream(taskId, known ? 0 : -1, known ? "" : "no such task", new Bundle()));
    }

    public void stopPublishMediaStream(String taskId) {
        boolean known = publishTasks.remove(taskId);
        answer("onStopPublishMediaStream", l -> l.onStopPublishMediaStream(taskId, known ? 0 : -1, known ? "" : "no such task", new Bundle()));
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        deviceManager.switchCamera(frontCamera);
        localView = view;
        // No camera opens and nothing is drawn into the view, yet the camera-ready callback is
        // posted at once; the SDK renders the camera preview there.
        answer("onCameraDidReady", TRTCCloudListener::onCameraDidReady);
    }

    public void updateLocalView(TXCloudVideoView view) {
        localView = view;
    }

    public void stopLocalPreview() {
        localView = null;
    }

    public void muteLocalVideo(int streamType, boolean mute) {
        settings.put("muteLocalVideo/" + streamType, mute);
    }

    public void setVideoMuteImage(Bitmap image, int fps) {
        settings.put("videoMuteImage", image);
        settings.put("videoMuteImageFps", fps);
    }

    public void startRemoteView(String userId, int streamType, TXCloudVideoView view) {
        remoteViews.put(userId + "/" + streamType, view);
    }

    public void updateRemoteView(String userId, int streamType, TXCloudVideoView view) {
        remoteViews.put(userId + "/" + streamType, view);
    }

    public void stopRemoteView(String userId, int streamType) {
        remoteViews.remove(userId + "/" + streamType);
    }

    public void stopAllRemoteView() {
        remoteViews.clear();
    }

    public void muteRemoteVideoStream(String userId, int streamType, boolean mute) {
        settings.put("muteRemoteVideo/" + userId + "/" + streamType, mute);
    }

    public void muteAllRemoteVideoStreams(boolean mute) {
        settings.put("muteAllRemoteVideo", mute);
    }

    public void setRemoteVideoStreamType(String userId, int streamType) {
        settings.put("remoteVideoStreamType/" + userId, streamType);
    }

    public void setRemoteRenderParams(String userId, int streamType, TRTCCloudDef.TRTCRenderParams params) {
        settings.put("remoteRenderParams/" + userId + "/" + streamType, params);
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
        settings.put("videoEncoderParam", param);
    }

    public void setNetworkQosParam(TRTCCloudDef.TRTCNetworkQosParam param) {
        settings.put("networkQosParam", param);
    }

    public void setLocalRenderParams(TRTCCloudDef.TRTCRenderParams params) {
        settings.put("localRenderParams", params);
    }

    public void setVideoEncoderRotation(int rotation) {
        settings.put("videoEncoderRotation", rotation);
    }

    public void setVideoEncoderMirror(boolean mirror) {
        settings.put("videoEncoderMirror", mirror);
    }

    public void setGSensorMode(int mode) {
        settings.put("gSensorMode", mode);
    }

    public void setGravitySensorAdaptiveMode(int mode) {
        settings.put("gravitySensorAdaptiveMode", mode);
    }

    public int enableEncSmallVideoStream(boolean enable, TRTCCloudDef.TRTCVideoEncParam smallVideoEncParam) {
        settings.put("encSmallVideoStream", enable ? smallVideoEncParam : null);
        return 0;
    }

    public void setSubStreamEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
        settings.put("subStreamEncoderParam", param);
    }

    public void setPerspectiveCorrectionPoints(String userId, PointF[] srcPoints, PointF[] dstPoints) {
        settings.put("perspectiveCorrectionPoints/" + userId, new PointF[][]{srcPoints, dstPoints});
    }

    /** The view that shows the user's stream (the local one for an empty userId or one's own), drawn as it stands. */
    public void snapshotVideo(String userId, int streamType, int sourceType, TRTCCloudListener.TRTCSnapshotListener listener) {
        boolean local = userId == null || userId.isEmpty() || room != null && userId.equals(room.userId);
        TXCloudVideoView view = local ? localView : remoteViews.get(userId + "/" + streamType);
        // This draws the view as it stands, which is blank here, rather than grabbing a decoded
        // video frame as the SDK does.
        main.post(() -> listener.onSnapshotComplete(view != null ? view.snapshot() : null));
    }

    public void startLocalAudio(int quality) {
        settings.put("audioQuality", quality);
        localAudio = true;
        answer("onMicDidReady", TRTCCloudListener::onMicDidReady);
    }

    public void stopLocalAudio() {
        localAudio = false;
    }

    public void muteLocalAudio(boolean mute) {
        settings.put("muteLocalAudio", mute);
    }

    public void muteRemoteAudio(String userId, boolean mute) {
        settings.put("muteRemoteAudio/" + userId, mute);
    }

    public void muteAllRemoteAudio(boolean mute) {
        settings.put("muteAllRemoteAudio", mute);
    }

    public void setRemoteAudioVolume(String userId, int volume) {
        settings.put("remoteAudioVolume/" + userId, volume);
    }

    public void setAudioCaptureVolume(int volume) {
        audioCaptureVolume = volume;
    }

    public int getAudioCaptureVolume() {
        return audioCaptureVolume;
    }

    public void setAudioPlayoutVolume(int volume) {
        audioPlayoutVolume = volume;
    }

    public int getAudioPlayoutVolume() {
        return audioPlayoutVolume;
    }

    public void enableAudioVolumeEvaluation(boolean enable, TRTCCloudDef.TRTCAudioVolumeEvaluateParams params) {
        main.removeCallbacks(volumes);
        if (enable && params.interval > 0) {
            volumeInterval = params.interval;
            main.postDelayed(volumes, volumeInterval);
        }
    }

    /** 0 when the (silent) recording starts; -1 when one runs, -2 when the file can't be made, -3 for another format. */
    public int startAudioRecording(TRTCCloudDef.TRTCAudioRecordingParams params) {
        if (audioRecording != null) {
            return -1;
        }
        String path = params.filePath.toLowerCase();
        if (!path.endsWith(".wav") && !path.endsWith(".aac") && !path.endsWith(".m4a")) {
            return -3;
        }
        try {
            // An empty file is made and nothing is ever written into it; the SDK records the audio
            // into this file.
            File file = new File(params.filePath);
            if (!file.createNewFile() && !file.isFile()) {
                return -2;
            }
        } catch (IOException e) {
            return -2;
        }
        audioRecording = params.filePath;
        return 0;
    }

    public void stopAudioRecording() {
        audioRecording = null;
    }

    public void startLocalRecording(TRTCCloudDef.TRTCLocalRecordingParams params) {
        // No file is made at this path, and the begin callback reports success even outside a
        // room; the SDK records the audio and video into it.
        localRecording = params.filePath;
        answer("onLocalRecordBegin", l -> l.onLocalRecordBegin(0, params.filePath));
        localRecordingStart = SystemClock.elapsedRealtime();
        localRecordingInterval = params.interval;
        main.removeCallbacks(recording);
        if (params.interval > 0) {
            main.postDelayed(recording, params.interval);
        }
    }

    public void stopLocalRecording() {
        main.removeCallbacks(recording);
        String path = localRecording;
        if (path != null) {
            localRecording = null;
            answer("onLocalRecordComplete", l -> l.onLocalRecordComplete(0, path));
        }
    }

    public void setRemoteAudioParallelParams(TRTCCloudDef.TRTCAudioParallelParams params) {
        settings.put("remoteAudioParallelParams", params);
    }

    public void enable3DSpatialAudioEffect(boolean enabled) {
        settings.put("3DSpatialAudioEffect", enabled);
    }

    public void updateSelf3DSpatialPosition(int[] position, float[] axisForward, float[] axisRight, float[] axisUp) {
        settings.put("self3DSpatialPosition", new Object[]{position, axisForward, axisRight, axisUp});
    }

    public void updateRemote3DSpatialPosition(String userId, int[] position) {
        settings.put("remote3DSpatialPosition/" + userId, position);
    }

    public void set3DSpatialReceivingRange(String userId, int range) {
        settings.put("3DSpatialReceivingRange/" + userId, range);
    }

    public void setWatermark(Bitmap image, int streamType, float x, float y, float width) {
        settings.put("watermark/" + streamType, new Object[]{image, x, y, width});
    }

    public void startScreenCapture(int streamType, TRTCCloudDef.TRTCVideoEncParam encParams, TRTCCloudDef.TRTCScreenShareParams shareParams) {
        // Nothing is captured, and the start callback comes at once; on Android the SDK first
        // needs the user's screen-capture consent and then sends the screen as video.
        screenCapture = true;
        answer("onScreenCaptureStarted", TRTCCloudListener::onScreenCaptureStarted);
    }

    public void stopScreenCapture() {
        if (screenCapture) {
            screenCapture = false;
            answer("onScreenCaptureStopped", l -> l.onScreenCaptureStopped(0));
        }
    }

    public void pauseScreenCapture() {
        if (screenCapture) {
            answer("onScreenCapturePaused", TRTCCloudListener::onScreenCapturePaused);
        }
    }

    public void resumeScreenCapture() {
        if (screenCapture) {
            answer("onScreenCaptureResumed", TRTCCloudListener::onScreenCaptureResumed);
        }
    }

    /** Sent (true) only in a room; with no other user, nobody receives it. */
    public boolean sendCustomCmdMsg(int cmdID, byte[] data, boolean reliable, boolean ordered) {
        return send(data);
    }

    public boolean sendSEIMsg(byte[] data, int repeatCount) {
        return send(data);
    }

    private boolean send(byte[] data) {
        if (room == null || data == null) {
            return false;
        }
        sentBytes += data.length;
        return true;
    }

    public void startSpeedTest(TRTCCloudDef.TRTCSpeedTestParams params) {
        TRTCCloudDef.TRTCSpeedTestResult result = new TRTCCloudDef.TRTCSpeedTestResult();
        // The test always fails here; the SDK measures the network against its servers.
        result.errMsg = "no speed test server can be reached";
        answer("onSpeedTestResult", l -> l.onSpeedTestResult(result));
    }

    public void stopSpeedTest() {
    }

    public void showDebugView(int showType) {
        settings.put("debugView", showType);
    }

    public void setDebugViewMargin(String userId, TRTCViewMargin margin) {
        settings.put("debugViewMargin/" + userId, margin);
    }

    public void callExperimentalAPI(String jsonStr) {
        settings.put("experimentalAPI", jsonStr);
    }

    public int enablePayloadPrivateEncryption(boolean enabled, TRTCCloudDef.TRTCPayloadPrivateEncryptionConfig config) {
        settings.put("payloadPrivateEncryption", enabled ? config : null);
        return 0;
    }
}
