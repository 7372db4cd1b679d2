/*
 * Reads a card over the phone's NFC. read connects the Tag through NfcTransceiver, then CardReader
 * runs the given read mode. APDUs go through the supplied callback, or through NfcTransceiver on
 * the same channel when the callback is null. The Tag is connected even when a callback is given,
 * and TypeAReader reuses read with mode 2.
 */
package com.veltefen.idocr.business;

import android.nfc.Tag;

import com.veltefen.idocr.sdk.listener.VelteFenReadCardCallBack;

import java.io.IOException;

/**
 * 二代身份证(NFC Type B)：经手机NFC收发APDU，按读卡方式1读取
 */
public class TypeBReader {
    public static TypeBReader instance;

    public static TypeBReader getInstance() {
        if (instance == null) {
            instance = new TypeBReader();
        }
        return instance;
    }

    public void readWithTag(VelteFenReadCardCallBack callBack, Tag tag) throws IOException {
        read(NfcType.NFC_B, 1, callBack, tag);
    }

    // 连接Tag，经手机NFC(或给定的读卡器)按读卡方式mode读取
    public static void read(NfcType nfcType, int mode, VelteFenReadCardCallBack callBack, Tag tag) throws IOException {
        NfcTransceiver.getInstance().connect(nfcType, tag);
        CardReader.getInstance().startRead(mode, callBack != null ? callBack : apdu -> NfcTransceiver.getInstance().transceive(nfcType, apdu));
    }
}
