/*
 * Remote-read hooks: handleCommand takes the server's APDU string and returns the card's reply,
 * and onStart does nothing unless overridden.
 */
package com.veltefen.idocr.business;

/**
 * 远程读卡过程：服务器下发的APDU、读卡结果(业务号)、失败信息
 */
public abstract class DataCallback {
    public void onStart() {
    }

    public abstract String handleCommand(String apdus);

    public abstract void onResult(String result);

    public abstract void onFailed(String message);

    public abstract void onTimeout();
}
