/*
 * Stand-in for Tencent's LiteAV SDK (com.tencent.rtmp.TXLivePusher; the camera, the microphone, the encoder and the
 * RTMP server can't be had here: a plain stand-in). It keeps its config and settings; its camera is the stand-in
 * TXDeviceManager, which has no zoom and no torch on the front side. It answers through its listener on the main
 * thread as the SDK does: the camera preview with PUSH_EVT_OPEN_CAMERA_SUCC, a push with PUSH_EVT_CONNECT_SUCC and
 * PUSH_EVT_PUSH_BEGIN. A push needs an rtmp:// url (else -1) and a licence that TXLiveBase counts as valid (else -5).
 * Nothing is sent: a message goes out while it pushes, the microphone is silent, a snapshot is the preview drawn
 * as it stands and a recording is an empty file (see TXLiveMedia, which it extends).
 */
package com.tencent.rtmp;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.HashMap;
import java.util.Map;

public class TXLivePusher extends TXLiveMedia {

    public interface ITXAudioVolumeEvaluationListener {
        void onAudioVolumeEvaluationNotify(int volume);
    }

    public interface ITXSnapshotListener {
        void onSnapshot(Bitmap bmp);
    }

    private final TXDeviceManager camera = new TXDeviceManager();
    private final TXBeautyManager beautyManager = new TXBeautyManager();
    private final TXAudioEffectManager audioEffectManager = new TXAudioEffectManager();
    private final Map<String, Object> settings = new HashMap<>();
    private TXLivePushConfig config;
    private ITXLivePushListener listener;

    public TXLivePusher(Context context) {
    }

    public void setConfig(TXLivePushConfig config) {
        this.config = config;
    }

    public TXBeautyManager getBeautyManager() {
        return beautyManager;
    }

    public TXAudioEffectManager getAudioEffectManager() {
        return audioEffectManager;
    }

    public void setPushListener(ITXLivePushListener listener) {
        this.listener = listener;
    }

    @Override
    void heard(int event, Bundle param) {
        ITXLivePushListener heard = listener;
        if (heard != null) {
            heard.onPushEvent(event, param);
        }
    }

    public void startCameraPreview(TXCloudVideoView view) {
        this.view = view;
        tell(TXLiveConstants.PUSH_EVT_OPEN_CAMERA_SUCC);
    }

    /**
     * isNeedClearLastImg is ignored here; the SDK clears the preview's last frame when it is true.
     */
    public void stopCameraPreview(boolean isNeedClearLastImg) {
        view = null;
    }

    /** 0 when the push starts; -1 for a url that is not rtmp://, -5 when the licence is not valid. */
    public int startPusher(String url) {
        if (url == null || !url.startsWith("rtmp://")) {
            return -1;
        }
        if (!TXLiveBase.getInstance().isLicenceValid()) {
            return -5;
        }
        settings.put("url", url);
        running = true;
        tell(TXLiveConstants.PUSH_EVT_CONNECT_SUCC);
        tell(TXLiveConstants.PUSH_EVT_PUSH_BEGIN);
        return 0;
    }

    public void pausePusher() {
        settings.put("paused", true);
    }

    public void resumePusher() {
        settings.put("paused", false);
    }

    public void stopPusher() {
        stop();
    }

    public boolean isPushing() {
        return running;
    }

    public void setVideoQuality(int quality, boolean adjustBitrate, boolean adjustResolution) {
        settings.put("videoQuality", new Object[]{quality, adjustBitrate, adjustResolution});
    }

    public void switchCamera() {
        camera.switchCamera(!camera.isFrontCamera());
    }

    public void setMirror(boolean enable) {
        settings.put("mirror", enable);
    }

    public void setRenderRotation(int rotation) {
        settings.put("renderRotation", rotation);
    }

    public boolean turnOnFlashLight(boolean enable) {
        return camera.enableCameraTorch(enable);
    }

    public int getMaxZoom() {
        return (int) camera.getCameraZoomMaxRatio();
    }

    public boolean setZoom(int value) {
        return camera.setCameraZoomRatio(value) == 0;
    }

    public void setFocusPosition(float x, float y) {
        camera.setCameraFocusPosition((int) x, (int) y);
    }

    public void setExposureCompensation(float value) {
        camera.setExposureCompensation(value);
    }

    public void setMute(boolean mute) {
        settings.put("mute", mute);
    }

    public void setAudioVolumeEvaluationListener(ITXAudioVolumeEvaluationListener listener) {
        volumeListener = listener == null ? null : listener::onAudioVolumeEvaluationNotify;
    }

    /** 0 when the recording to path starts; -1 for no path, -2 while one runs, -3 when it doesn't push. */
    public int startRecord(String videoFilePath) {
        return record(videoFilePath);
    }

    public void stopRecord() {
        endRecord();
    }

    public void snapshot(ITXSnapshotListener listener) {
        drawView(listener::onSnapshot);
    }

    /** The message goes out with the stream: true while it pushes. */
    public boolean sendMessageEx(byte[] msg) {
        return running && msg != null;
    }

    public void startScreenCapture() {
        settings.put("screenCapture", true);
    }

    public void stopScreenCapture() {
        settings.put("screenCapture", false);
    }
}
