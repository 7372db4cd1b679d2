/*
 * Forwards each reader outcome to the single EidSdkImpl instance without changing it: start, a
 * parsed result, a raw travel result, a failure with or without message, and a signature. Reader
 * components extend this class and call these hooks instead of calling the SDK directly.
 */
package com.veltefen.idocr.business;

import com.veltefen.idocr.sdk.bean.VeltefenResult;

/**
 * 各读卡组件的结果出口：转给EidSdkImpl，由其在主线程回调监听
 */
public class BaseEidReader {
    public void onStart() {
        EidSdkImpl.getInstance().startRead();
    }

    public void onSuccess(VeltefenResult result) {
        EidSdkImpl.getInstance().onReadSuccess(result);
    }

    public void onTravelSuccess(VeltefenResult result) {
        EidSdkImpl.getInstance().onReadSuccessRaw(result);
    }

    public void onFailed(int errorCode) {
        EidSdkImpl.getInstance().onReadFailed(errorCode);
    }

    public void onFailed(int errorCode, String message) {
        EidSdkImpl.getInstance().onReadFailedWithMessage(errorCode, message);
    }

    public void onSignSuccess(String reqId, String packetData) {
        EidSdkImpl.getInstance().onSignSuccess(reqId, packetData);
    }
}
