/*
 * Base for classes built on one TRTCCloud. Subclasses set the protected engine field, and the four
 * screen-capture calls are forwarded to it unchanged.
 */
package com.garviren.tencentavsmart.model;

import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

/**
 * 用一个 TRTCCloud 的部分（各房间模型和直播间的 TXTRTCLiveRoom）：屏幕分享直接交给它
 */
public abstract class TRTCCloudHolder {
    /**
     * Has to be set before any screen-capture call, because the methods here use it without a null
     * check.
     */
    protected TRTCCloud mTRTCCloud;

    public void startScreenCapture(int streamType, TRTCCloudDef.TRTCVideoEncParam encParams, TRTCCloudDef.TRTCScreenShareParams shareParams) {
        mTRTCCloud.startScreenCapture(streamType, encParams, shareParams);
    }

    public void stopScreenCapture() {
        mTRTCCloud.stopScreenCapture();
    }

    public void pauseScreenCapture() {
        mTRTCCloud.pauseScreenCapture();
    }

    public void resumeScreenCapture() {
        mTRTCCloud.resumeScreenCapture();
    }
}
