/*
 * Callback that receives log text and exceptions as two separate reports.
 */
package com.veltefen.idocr.sdk.listener;

public interface EidLogCallBack {
    void onLog(String log);

    void onException(Exception e);
}
