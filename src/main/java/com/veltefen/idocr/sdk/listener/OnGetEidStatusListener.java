/*
 * Callback for a status query: either the opened signal, or failure with a message.
 */
package com.veltefen.idocr.sdk.listener;

public interface OnGetEidStatusListener {
    void isOpened();

    void onFailed(String message);
}
