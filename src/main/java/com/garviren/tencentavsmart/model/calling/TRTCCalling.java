/*
 * Public calling API. sharedInstance returns the TRTCCallingImpl singleton, and all the other
 * methods are abstract. A client logs in, adds delegates, and then either places calls with call
 * or groupCall or answers incoming ones with accept or reject. Results of call actions arrive
 * through delegate events rather than return values. Starting a call before login is reported to
 * delegates as "not logged in".
 */
package com.garviren.tencentavsmart.model.calling;

import android.content.Context;

import com.garviren.tencentavsmart.model.calling.impl.TRTCCallingImpl;
import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloudDef;

import java.util.List;

/**
 * 音视频通话：IM 信令邀请，TRTC 房间传输音视频
 */
public abstract class TRTCCalling {
    /**
     * Call-type codes that travel in the invitation data. call and groupCall reject any other
     * value with an onError.
     */
    public static final int TYPE_AUDIO_CALL = 1;
    public static final int TYPE_VIDEO_CALL = 2;

    public static TRTCCalling sharedInstance(Context context) {
        return TRTCCallingImpl.sharedInstance(context);
    }

    /**
     * Used by login and logout. Each request ends in either onError or onSuccess.
     */
    public interface ActionCallBack {
        void onError(int code, String msg);

        void onSuccess();
    }

    public abstract void destroy();

    public abstract void addDelegate(TRTCCallingDelegate delegate);

    public abstract void removeDelegate(TRTCCallingDelegate delegate);

    public abstract void login(int sdkAppId, String userId, String userSig, ActionCallBack callback);

    public abstract void logout(ActionCallBack callback);

    /**
     * Asynchronous. Errors, answers and the end of the call arrive through TRTCCallingDelegate.
     */
    public abstract void call(String userId, int type);

    /**
     * With a non-null groupId, one invitation covering all users is sent in that group. With a
     * null groupId, each user gets a separate invitation.
     */
    public abstract void groupCall(List<String> userIdList, int type, String groupId);

    public abstract void accept();

    public abstract void reject();

    public abstract void hangup();

    public abstract void switchToAudioCall();

    public abstract void startRemoteView(String userId, TXCloudVideoView view);

    public abstract void stopRemoteView(String userId);

    public abstract void openCamera(boolean isFrontCamera, TXCloudVideoView view);

    public abstract void closeCamera();

    public abstract void switchCamera(boolean isFrontCamera);

    public abstract void setMicMute(boolean isMute);

    public abstract void setHandsFree(boolean isHandsFree);

    public abstract void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param);

    public abstract TXBeautyManager getBeautyManager();

    public abstract TXAudioEffectManager getAudioEffectManager();
}
