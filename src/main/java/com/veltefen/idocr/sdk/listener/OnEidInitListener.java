/*
 * Callback for the result of initialisation: either success, or failure with an integer code.
 */
package com.veltefen.idocr.sdk.listener;

public interface OnEidInitListener {
    void onSuccess();

    void onFailed(int code);
}
