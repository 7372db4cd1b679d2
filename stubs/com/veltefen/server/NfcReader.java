/*
 * Stand-in for the phone's NFC controller and the card held to it (Robolectric has no NFC tag): shadows of NfcB and
 * IsoDep, registered for every run in robolectric.properties. A tag of either tech (Tag.createMockTag) connects to the
 * card put on the reader with put(card) and hands each transceive to it; with no card there, connect and transceive
 * throw TagLostException as a tag taken away does. isConnected and close are Robolectric's.
 */
package com.veltefen.server;

import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcB;

import com.veltefen.idocr.sdk.listener.VelteFenReadCardCallBack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBasicTagTechnology;

import java.io.IOException;

public class NfcReader {
    private static volatile VelteFenReadCardCallBack card;

    /** Puts a card on the reader (an IdCard, a travel document chip...); null takes it away. */
    public static void put(VelteFenReadCardCallBack card) {
        NfcReader.card = card;
    }

    /**
     * Unlike Android, whose NfcB and IsoDep throw IllegalStateException when transceive comes
     * before connect, this stub hands the APDU to the card without checking for a connection.
     */
    static byte[] transceive(byte[] data) throws IOException {
        VelteFenReadCardCallBack on = card;
        if (on == null) {
            throw new TagLostException();
        }
        try {
            return on.transceiveTypeB(data);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    public static class Tech extends ShadowBasicTagTechnology {
        @Override
        protected void connect() throws IOException {
            if (card == null) {
                throw new TagLostException();
            }
            super.connect();
        }
    }

    @Implements(NfcB.class)
    public static class ShadowNfcB extends Tech {
        @Implementation
        protected byte[] transceive(byte[] data) throws IOException {
            return NfcReader.transceive(data);
        }
    }

    @Implements(IsoDep.class)
    public static class ShadowIsoDep extends Tech {
        @Implementation
        protected byte[] transceive(byte[] data) throws IOException {
            return NfcReader.transceive(data);
        }
    }
}
