/*
 * Callback for the stages of one read or signature: start, APDU exchange, then success with a
 * result, or failure with a code, a message and the request id.
 */
package com.veltefen.idocr.sdk.listener;

import com.veltefen.idocr.sdk.bean.VeltefenResult;

/**
 * 读卡、签名结果回调
 */
public interface OnGetResultListener {
    void onStart();

    void onApdu();

    void onSuccess(VeltefenResult result);

    void onFailed(int code, String message, String reqId);
}
