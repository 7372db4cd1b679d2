/*
 * Stand-in for the SDK's native library (libEIDReadCard, not in the project): the card-reading engine and its SM4.
 * SM4 (ECB, PKCS#7) runs in BouncyCastle with a key of this stand-in's own, so it agrees only with itself and the
 * eID server stand-in (com.veltefen.server.EidServer), never with the real server; the key ids are not used.
 * readCardJNI runs the read through the eID server stand-in and the reader callback, as TypeAReader does.
 */
package com.veltefen.jni;

import com.veltefen.idocr.business.AppConfig;
import com.veltefen.idocr.business.IdentityUtils;
import com.veltefen.idocr.business.TypeAReader;
import com.veltefen.idocr.sdk.bean.VeltefenResult;

import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HexFormat;

public class EIDReadCardJNI {
    private static final byte[] KEY = HexFormat.of().parseHex("5645C7C5EF4EA0B2D7C39E1F0A6B8D24");
    private static final HexFormat HEX = HexFormat.of().withUpperCase();
    private static EIDReadCardJNI instance;

    public static synchronized EIDReadCardJNI getInstance() {
        if (instance == null) {
            instance = new EIDReadCardJNI();
        }
        return instance;
    }

    public static byte[] sm4(boolean encrypt, byte[] in) throws Exception {
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new SM4Engine());
        cipher.init(encrypt, new KeyParameter(KEY));
        byte[] out = new byte[cipher.getOutputSize(in.length)];
        int n = cipher.processBytes(in, 0, in.length, out, 0);
        return Arrays.copyOf(out, n + cipher.doFinal(out, n));
    }

    /** mode 1: the text's bytes; 2: the session token (the empty text); 3: hex for the device id store. Answers hex. */
    public String encryptJNI(String data, int mode, int keyId) {
        try {
            return HEX.formatHex(sm4(true, mode == 3 ? HEX.parseHex(data) : data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }

    /** The plain bytes of hex cipher text; empty where it is no cipher text of this key. */
    public byte[] SM4DecryptJNI(String hex, int mode) {
        try {
            return sm4(false, HEX.parseHex(hex));
        } catch (Exception e) {
            return new byte[0];
        }
    }

    /**
     * Reads the card through the eID server; with getDataFromSdk the card's text block goes into result's data, or,
     * with readPicture and the photo in the packet, the SAM frame head, the text and the photo (prefixedData set, as
     * the native engine would, so the SDK reads the identity with its picture).
     */
    public int readCardJNI(String sessionToken, String deviceId, String requestId, int readLength, long time, int timeoutSec,
                           int channel, Object paramX, Object paramY, Object paramT, byte[] readParam, int getDataFromSdk,
                           String authCommand, Object paramA, VeltefenResult result, int readPicture, int typeB, int customSn) {
        String reply = TypeAReader.getInstance().exchange(requestId, authCommand, time);
        byte[] packet = SM4DecryptJNI(reply, 0);
        if (packet.length < 269) {
            return TypeAReader.code(reply);
        }
        if (getDataFromSdk == 1) {
            AppConfig.prefixedData = readPicture == 1 && packet.length >= 1294;
            result.setData(AppConfig.prefixedData ? IdentityUtils.SAM_HEAD + HEX.formatHex(packet, 13, 1293) : HEX.formatHex(packet, 13, 269));
        }
        return 999;
    }
}
