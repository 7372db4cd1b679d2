/*
 * Server-reply hooks for a remote read. onError reports the connect-failure message for -20001
 * through onFailed, so a subclass can override onFailed alone.
 */
package com.veltefen.idocr.business;

/**
 * 远程读卡服务器的应答：会话号与APDU、业务号、失败信息
 */
public abstract class ResponseCallback {
    public abstract void onStart();

    public abstract void onResponse(String token, String data);

    public abstract void onResult(String result);

    public abstract void onFailed(String message);

    // 请求失败或应答无法解析
    public void onError() {
        onFailed(ErrorMessages.getMessage(-20001));
    }
}
