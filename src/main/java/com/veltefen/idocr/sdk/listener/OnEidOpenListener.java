/*
 * Callback for the result of opening: either success, or failure with a message.
 */
package com.veltefen.idocr.sdk.listener;

public interface OnEidOpenListener {
    void onSuccess();

    void onFailed(String message);
}
