/*
 * Computes the SM3 digest of a byte array with Bouncy Castle and returns it as 64 uppercase hex
 * characters; a null array throws.
 */
package com.veltefen.idocr.business;

import org.bouncycastle.crypto.digests.SM3Digest;

/**
 * SM3摘要，十六进制(64位)
 */
public class HashUtil {
    public static String hash(byte[] data) {
        SM3Digest digest = new SM3Digest();
        digest.update(data, 0, data.length);
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return HexCodec.bytesToHex(out);
    }
}
