/*
 * Single-result callback: a string on success, and no detail on failure.
 */
package com.veltefen.idocr.business;

public interface ResultCallback {
    void onSuccess(String result);

    void onFailure();
}
