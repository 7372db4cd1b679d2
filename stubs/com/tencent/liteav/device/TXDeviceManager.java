/*
 * Stand-in for Tencent's LiteAV SDK (com.tencent.liteav.device, the phone's camera and audio devices: a plain
 * stand-in). It keeps what it is given and answers its getters from that. Its camera has no zoom and no torch on the
 * front side. The audio route starts on the speakerphone; a change of route is told to routeChanged (TRTCCloud's tells
 * its listeners).
 */
package com.tencent.liteav.device;

import java.util.HashMap;
import java.util.Map;

public class TXDeviceManager {

    public enum TXAudioRoute {
        TXAudioRouteSpeakerphone,
        TXAudioRouteEarpiece
    }

    public enum TXCameraCaptureMode {
        TXCameraResolutionStrategyAuto,
        TXCameraResolutionStrategyPerformance,
        TXCameraResolutionStrategyHighQuality,
        TXCameraCaptureManual
    }

    public static class TXCameraCaptureParam {
        public TXCameraCaptureMode mode;
        public int width;
        public int height;
    }

    private final Map<String, Object> settings = new HashMap<>();
    private boolean frontCamera = true;
    private boolean autoFocus = true;
    private TXAudioRoute audioRoute = TXAudioRoute.TXAudioRouteSpeakerphone;

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public int switchCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
        return 0;
    }

    /**
     * This is always 1 here, so every zoom above 1 fails. The LiteAV SDK reports the camera's own
     * maximum.
     */
    public float getCameraZoomMaxRatio() {
        return 1;
    }

    public int setCameraZoomRatio(float zoomRatio) {
        if (zoomRatio < 1 || zoomRatio > getCameraZoomMaxRatio()) {
            return -1;
        }
        settings.put("zoomRatio", zoomRatio);
        return 0;
    }

    public int enableCameraAutoFocus(boolean enable) {
        autoFocus = enable;
        return 0;
    }

    public boolean isAutoFocusEnabled() {
        return autoFocus;
    }

    public int setCameraFocusPosition(int x, int y) {
        settings.put("focusPosition", new int[]{x, y});
        return 0;
    }

    public boolean enableCameraTorch(boolean enable) {
        if (enable && frontCamera) {
            return false;
        }
        settings.put("torch", enable);
        return true;
    }

    public int setAudioRoute(TXAudioRoute route) {
        if (route == null) {
            return -1;
        }
        if (route != audioRoute) {
            routeChanged(audioRoute.ordinal(), route.ordinal());
            audioRoute = route;
        }
        return 0;
    }

    /** The route changed (TRTCCloudDef's TRTC_AUDIO_ROUTE_* values: the enum's order). */
    protected void routeChanged(int oldRoute, int newRoute) {
    }

    public int setExposureCompensation(float value) {
        if (value < -1 || value > 1) {
            return -1;
        }
        settings.put("exposure", value);
        return 0;
    }

    public int setCameraCapturerParam(TXCameraCaptureParam param) {
        settings.put("captureParam", param);
        return 0;
    }
}
