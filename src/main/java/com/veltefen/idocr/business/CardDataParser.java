/*
 * Turns a raw card-reader packet into an ApduResult. parsePacket checks an XOR check byte, reads
 * five 16-bit big-endian lengths from a 13-byte header and checks that they agree. It then cuts a
 * 256-byte text block into fixed-width fields and decodes each one with decodeUtf16String. The
 * 1024-byte photo is passed through as raw bytes.
 */
package com.veltefen.idocr.business;

public class CardDataParser {
    /**
     * Reads byte pairs low byte first, so 0x41 0x00 gives 'A'. A pair equal to a space (0x20 0x00)
     * is left as U+0000, and trim then strips those and real spaces from both ends, so 41 00 20 00
     * yields "A". An odd final byte is ignored.
     */
    public static String decodeUtf16String(byte[] data) {
        int length = data.length / 2;
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            byte low = data[i * 2];
            byte high = data[i * 2 + 1];
            if (low != 32 || high != 0) {
                int highInt = high & 255;
                chars[i] = (char) ((highInt << 8) | (low & 255));
            }
        }
        return new String(chars).trim();
    }

    public ApduResult parsePacket(byte[] data) {
        byte[] textData;
        byte[] nameData = new byte[30];
        byte[] genderData = new byte[2];
        byte[] nationData = new byte[4];
        byte[] birthData = new byte[16];
        byte[] addressData = new byte[70];
        byte[] idNumberData = new byte[36];
        byte[] issuerData = new byte[30];
        byte[] validFromData = new byte[16];
        byte[] validToData = new byte[16];
        byte[] photoData = new byte[1024];
        if (data == null || data.length < 14) {
            return null;
        }
        byte checkCode = data[data.length - 1];
        byte xor = data[0];
        // Every byte except the last is folded by XOR, and the result must equal that last byte.
        for (int i = 1; i < data.length - 1; i++) {
            xor = (byte) (xor ^ data[i]);
        }
        if (xor != checkCode) {
            System.out.println("CheckCode Error!\r\n");
            return null;
        }
        // Header layout: bytes 0–1 hold the total length, 5–6 text, 7–8 photo, 9–10 extra and
        // 11–12 fingerprint; bytes 2–4 are not read. With text 256, photo 1024 and no extra or
        // fingerprint, totalLength must be 1294.
        int totalLength = ((data[0] & 255) << 8) + (data[1] & 255);
        int textLength = (((data[5] & 255) << 8) + (data[6] & 255)) + 0;
        int photoLength = (((data[7] & 255) << 8) + (data[8] & 255)) + 0;
        int extraLength = 0 + (data[10] & 255) + ((data[9] & 255) << 8);
        int fingerprintLength = (((data[11] & 255) << 8) + (data[12] & 255)) + 0;
        if (totalLength != textLength + 11 + photoLength + extraLength + fingerprintLength + 3) {
            return null;
        }
        // Text starts at offset 13, with photo and then fingerprint directly after it; the extra
        // length is left out of this bound.
        if ((long) textLength + 13 + photoLength + fingerprintLength > data.length) {
            return null;
        }
        // Only a text block of exactly 256 bytes is parsed. Any other length leaves every field
        // array zero, so all text fields decode to empty strings.
        if (textLength == 256) {
            textData = new byte[textLength];
            System.arraycopy(data, 13, textData, 0, textLength);
        } else {
            textData = null;
        }
        // A photo of any length other than 1024 is not copied, and picture stays 1024 zero bytes.
        if (photoLength == 1024) {
            System.arraycopy(data, textLength + 13, photoData, 0, photoLength);
        }
        if (fingerprintLength != 0) {
            byte[] fingerprintData = new byte[fingerprintLength];
            System.arraycopy(data, textLength + 13 + photoLength, fingerprintData, 0, fingerprintLength);
        }
        // Fixed offsets are name 0, sex 30, nation 32, birth 36, address 52, id number 122, issuer
        // 158, valid-from 188 and valid-to 204; the fields end at byte 220 of the 256.
        if (textData != null) {
            System.arraycopy(textData, 0, nameData, 0, 30);
            System.arraycopy(textData, 30, genderData, 0, 2);
            System.arraycopy(textData, 32, nationData, 0, 4);
            System.arraycopy(textData, 36, birthData, 0, 16);
            System.arraycopy(textData, 52, addressData, 0, 70);
            System.arraycopy(textData, 122, idNumberData, 0, 36);
            System.arraycopy(textData, 158, issuerData, 0, 30);
            System.arraycopy(textData, 188, validFromData, 0, 16);
            System.arraycopy(textData, 204, validToData, 0, 16);
        }
        ApduResult apduResult = new ApduResult();
        apduResult.name = decodeUtf16String(nameData);
        apduResult.sex = decodeUtf16String(genderData);
        apduResult.nation = decodeUtf16String(nationData);
        apduResult.birthDate = decodeUtf16String(birthData);
        apduResult.idNum = decodeUtf16String(idNumberData);
        apduResult.address = decodeUtf16String(addressData);
        apduResult.signingOrganization = decodeUtf16String(issuerData);
        apduResult.beginTime = decodeUtf16String(validFromData);
        apduResult.endTime = decodeUtf16String(validToData);
        apduResult.picture = photoData;
        return apduResult;
    }
}
