/*
 * Process-wide holder of the live room's TRTCCloud. init fetches the shared TRTCCloud for a
 * context and keeps it in the inherited field, and both render-parameter setters forward to that
 * object, so init must run before either setter is called.
 */
package com.garviren.tencentavsmart.model.liveRoom.impl.av.trtc;

import android.content.Context;

import com.garviren.tencentavsmart.model.TRTCCloudHolder;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

/**
 * 直播间的 TRTC 部分：直播间建立时取得的 TRTCCloud，画面渲染参数和屏幕分享
 */
public class TXTRTCLiveRoom extends TRTCCloudHolder {
    private static TXTRTCLiveRoom sInstance;

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls still end up
     * sharing one object.
     */
    public static synchronized TXTRTCLiveRoom getInstance() {
        if (sInstance == null) {
            sInstance = new TXTRTCLiveRoom();
        }
        return sInstance;
    }

    public TRTCCloud init(Context context) {
        mTRTCCloud = TRTCCloud.sharedInstance(context);
        return mTRTCCloud;
    }

    public void setLocalRenderParams(TRTCCloudDef.TRTCRenderParams params) {
        mTRTCCloud.setLocalRenderParams(params);
    }

    public void setRemoteRenderParams(String userId, int streamType, TRTCCloudDef.TRTCRenderParams params) {
        mTRTCCloud.setRemoteRenderParams(userId, streamType, params);
    }
}
