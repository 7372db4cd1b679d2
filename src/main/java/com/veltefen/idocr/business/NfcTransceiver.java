/*
 * Keeps one NFC-B or IsoDep connection to a card tag in static fields and passes raw command bytes
 * over it. connect picks the technology by NfcType, transceive sends through the matching field,
 * and close releases both and clears them. When AppConfig reports NFC disabled, connect does
 * nothing and transceive returns its input unchanged.
 */
package com.veltefen.idocr.business;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcB;

import java.io.IOException;

/**
 * NFC 数据收发类
 */
public class NfcTransceiver extends BaseEidReader {
    /**
     * Static, so every instance shares the same connections until close clears them.
     */
    public static NfcB nfcB;
    public static IsoDep isoDep;
    public static NfcTransceiver instance;

    public static NfcTransceiver getInstance() {
        if (instance == null) {
            synchronized (NfcTransceiver.class) {
                if (instance == null) {
                    instance = new NfcTransceiver();
                }
            }
        }
        return instance;
    }

    /**
     * Only NFC_B and NFC_ISO_DEP are handled, and the matching field is overwritten with the new
     * connection.
     */
    public void connect(NfcType nfcType, Tag tag) throws IOException {
        if (AppConfig.isNfcDisabled()) return;
        switch (nfcType) {
            case NFC_B:
                nfcB = NfcB.get(tag);
                nfcB.connect();
                break;
            case NFC_ISO_DEP:
                isoDep = IsoDep.get(tag);
                isoDep.connect();
                break;
        }
    }

    public byte[] transceive(NfcType nfcType, byte[] txdata) throws IOException {
        // Starts as the outgoing bytes, so the command itself is returned when NFC is disabled or
        // the requested technology was never connected.
        byte[] retn = txdata;

        if (AppConfig.isNfcDisabled()) {
            return retn;
        }

        switch (nfcType) {
            case NFC_B:
                if (null != nfcB) {
                    EidLogger.logMessage("-----\u53d1\u51fa\u6307\u4ee4\u4e86----", EidLogger.sequence);
                    retn = nfcB.transceive(txdata);
                }
                break;
            case NFC_ISO_DEP:
                if (null != isoDep) {
                    retn = isoDep.transceive(txdata);
                }
                break;
        }
        return retn;

    }

    /**
     * Errors while closing are swallowed. The finally block still clears both fields, so the next
     * connect starts fresh.
     */
    public void close() {
        try {
            if (nfcB != null && !AppConfig.isNfcDisabled())
                if (nfcB.isConnected()) nfcB.close();
            if (isoDep != null && !AppConfig.isNfcDisabled())
                if (isoDep.isConnected()) isoDep.close();
        } catch (Exception ignored) {
        } finally {
            if (nfcB != null) {
                nfcB = null;
            }
            if (isoDep != null) {
                isoDep = null;
            }
            EidLogger.logMessage("closeNFC", EidLogger.sequence);
        }
    }

}
