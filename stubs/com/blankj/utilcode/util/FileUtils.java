/*
 * Small replacement for blankj's AndroidUtilCode FileUtils (com.blankj:utilcode, not served): the two members the
 * file chooser calls, a file's extension and its size as text (a folder's size is the sum of its files).
 */
package com.blankj.utilcode.util;

import java.io.File;
import java.util.Locale;

public final class FileUtils {
    private static final String[] UNITS = {"B", "KB", "MB", "GB"};

    /** The extension without the dot, "" if the name has none. */
    public static String getFileExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot == -1 ? "" : name.substring(dot + 1);
    }

    public static String getSize(File file) {
        double size = length(file);
        int unit = 0;
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.3f%s", size, UNITS[unit]);
    }

    private static long length(File file) {
        File[] files = file.listFiles();
        if (files == null) {
            return file.length();
        }
        long sum = 0;
        for (File child : files) {
            sum += length(child);
        }
        return sum;
    }
}
