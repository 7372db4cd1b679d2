/*
 * Converts between bytes, UTF-8 text and uppercase hex strings, and builds F padding. Most other
 * methods are aliases that delegate to bytesToHex, hexToBytes, stringToHex, hexToString or
 * padding, so behaviour only changes there. Encoding a null byte array gives an empty string,
 * while decoding null throws.
 */
package com.veltefen.idocr.business;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * 十六进制编解码：字节与十六进制串，文本(UTF-8)与十六进制串，F填充
 */
public class HexCodec {
    /**
     * Uppercase digits, so byte 0x3A becomes "3A".
     */
    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking after the arithmetic shift drops the sign-extended bits: byte 0xF0 is -16,
            // -16 >> 4 gives -1, and -1 & 15 gives 15, so the digit is 'F'.
            chars[i * 2] = DIGITS[(bytes[i] >> 4) & 15];
            chars[i * 2 + 1] = DIGITS[bytes[i] & 15];
        }
        return new String(chars);
    }

    public static byte[] hexToBytes(String hex) {
        // An odd-length string loses its last digit because length / 2 rounds down, and a non-hex
        // pair throws NumberFormatException. The cast wraps values above 7F, so "FF" parses to 255
        // and becomes -1.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    public static String stringToHex(String text) {
        return bytesToHex(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String hexToString(String hex) {
        return new String(hexToBytes(hex), StandardCharsets.UTF_8);
    }

    // n个F，n不大于0时为空
    public static String padding(int n) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < n; i++) {
            builder.append('F');
        }
        return builder.toString();
    }

    /**
     * Reads to the end of the stream in 1 KB chunks; the stream is not closed here, so the caller
     * still owns it.
     */
    public static String streamToHex(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return bytesToHex(out.toByteArray());
    }

    /**
     * Returns the raw UTF-8 bytes of the parameter with no hex decoding; null stays null.
     */
    public static byte[] decodeParam(String param) {
        return param == null ? null : param.getBytes(StandardCharsets.UTF_8);
    }

    public static String toHex(byte[] bytes) {
        return bytesToHex(bytes);
    }

    public static String encode(byte[] bytes) {
        return bytesToHex(bytes);
    }

    /**
     * Encodes to hex exactly like bytesToHex, while the String overload below decodes, so the
     * argument type picks the direction.
     */
    public static String decodeHex(byte[] bytes) {
        return bytesToHex(bytes);
    }

    public static byte[] fromHex(String hex) {
        return hexToBytes(hex);
    }

    public static byte[] decode(String hex) {
        return hexToBytes(hex);
    }

    public static byte[] decodeHex(String hex) {
        return hexToBytes(hex);
    }

    public static String strToHex(String text) {
        return stringToHex(text);
    }

    public static String textToHex(String text) {
        return stringToHex(text);
    }

    public static String encodeHex(String text) {
        return stringToHex(text);
    }

    public static String hexToStr(String hex) {
        return hexToString(hex);
    }

    public static String hexToText(String hex) {
        return hexToString(hex);
    }

    public static String makePadding(int n) {
        return padding(n);
    }
}
