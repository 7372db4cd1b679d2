/*
 * Channel passed to NfcTransceiver when connecting to and talking with a Tag.
 */
package com.veltefen.idocr.business;

public enum NfcType {
    NFC_B, NFC_ISO_DEP
}
