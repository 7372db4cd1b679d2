/*
 * Helpers for the chooser's file data: the storage root path, a size formatter, and conversion of
 * modification times to and from one text pattern.
 */
package com.af.aq_chooseflie.utils;

import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {
    /**
     * 存储根目录
     */
    public static String genPath = Environment.getExternalStorageDirectory().getPath();
    private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * 字节数转为 B、KB、MB、GB
     */
    public static String FormetFileSize(long fileSize) {
        // Keeps at most two decimals and drops trailing zeros, so 1536 bytes gives 1.5KB and
        // 1048576 gives 1MB.
        DecimalFormat df = new DecimalFormat("0.##");
        if (fileSize < 1024) {
            return fileSize + "B";
        } else if (fileSize < 1048576) {
            return df.format(fileSize / 1024.0) + "KB";
        } else if (fileSize < 1073741824) {
            return df.format(fileSize / 1048576.0) + "MB";
        }
        return df.format(fileSize / 1073741824.0) + "GB";
    }

    public static String getFileLastModifiedTime(File file) {
        // Formats in the default time zone and locale; dateToStamp parses with the same pattern,
        // so the pair round-trips to whole seconds.
        return new SimpleDateFormat(TIME_PATTERN, Locale.getDefault()).format(new Date(file.lastModified()));
    }

    /**
     * 时间转为毫秒时间戳
     */
    public static String dateToStamp(String time) {
        try {
            return String.valueOf(new SimpleDateFormat(TIME_PATTERN, Locale.getDefault()).parse(time).getTime());
        } catch (ParseException e) {
            // Unparsable text gives "0", which sorts such an item as the oldest.
            return "0";
        }
    }
}
