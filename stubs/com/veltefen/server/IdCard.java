/*
 * Stand-in for a second-generation ID card on an external reader (a device, absent here): the reader callback of the
 * example and the tests. The card holds its file, the 256-byte text block and the 1024-byte photo, and answers
 * SELECT (00A4) with 9000 and READ BINARY (00B0, offset in P1P2, length in Le) with the bytes and 9000.
 */
package com.veltefen.server;

import com.veltefen.idocr.sdk.listener.VelteFenReadCardCallBack;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class IdCard implements VelteFenReadCardCallBack {
    private static final int[] WIDTHS = {15, 1, 2, 8, 35, 18, 15, 8, 8, 18};
    public final byte[] file;

    public IdCard(byte[] text, byte[] photo) {
        file = Arrays.copyOf(text, text.length + photo.length);
        System.arraycopy(photo, 0, file, text.length, photo.length);
    }

    /** The text block: name, sex code, nation code, birth, address, id number, issuer, valid from, valid to; UCS-2, space-padded. */
    public static byte[] text(String... fields) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < WIDTHS.length; i++) {
            String field = i < fields.length ? fields[i] : "";
            text.append(field).append(" ".repeat(WIDTHS[i] - field.length()));
        }
        return text.toString().getBytes(StandardCharsets.UTF_16LE);
    }

    @Override
    public byte[] transceiveTypeB(byte[] apdu) {
        if (apdu.length >= 4 && apdu[1] == (byte) 0xA4) {
            return new byte[]{(byte) 0x90, 0};
        }
        if (apdu.length == 5 && apdu[1] == (byte) 0xB0) {
            int offset = ((apdu[2] & 255) << 8) | (apdu[3] & 255);
            int length = apdu[4] & 255;
            if (offset + length > file.length) {
                return new byte[]{0x6B, 0};
            }
            byte[] answer = Arrays.copyOfRange(file, offset, offset + length + 2);
            answer[length] = (byte) 0x90;
            answer[length + 1] = 0;
            return answer;
        }
        return new byte[]{0x6D, 0};
    }
}
