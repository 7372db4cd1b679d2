/*
 * Formats and parses the yyyyMMddHHmmss local-time stamps used in packets, request ids and monitor
 * records; every formatting alias produces the same text.
 */
package com.veltefen.idocr.business;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 报文与业务号中的时间：yyyyMMddHHmmss，按十六进制数字写入报文
 */
public class IdProvider {

    // 业务号中厂商码之后的前缀：请求的时间
    public static String getPrefix() {
        return toHexTime();
    }

    public static String toHexTime(long time) {
        // A new SimpleDateFormat on each call avoids sharing one formatter between threads. The
        // default time zone applies, so noon gives a value ending in 120000.
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(time));
    }

    public static String toHexTime() {
        return toHexTime(System.currentTimeMillis());
    }

    public static String formatTime(long time) {
        return toHexTime(time);
    }

    public static String toTimeString(long time) {
        return toHexTime(time);
    }

    public static long parseTime(String time) {
        try {
            return new SimpleDateFormat("yyyyMMddHHmmss").parse(time).getTime();
        } catch (ParseException e) {
            // Unparseable input returns 0, the same value as the epoch instant.
            return 0;
        }
    }
}
