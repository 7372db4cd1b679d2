/*
 * An implementation must return the card's response bytes for each APDU, or throw.
 */
package com.veltefen.idocr.sdk.listener;

/**
 * 外接读卡器：把一条APDU送到卡片并返回卡片的响应
 */
public interface VelteFenReadCardCallBack {
    byte[] transceiveTypeB(byte[] apdu) throws Exception;
}
