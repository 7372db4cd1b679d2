/*
 * Async HTTP outcome: a tag plus the body on success, or a code string on failure.
 */
package com.veltefen.idocr.business;

/**
 * HTTP请求结果：成功时为请求标记和返回内容，失败时为错误码
 */
public interface EidCallback {
    void onSuccess(String tag, String response);

    void onFailed(String code);
}
