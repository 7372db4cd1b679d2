/*
 * Joins monitoring fields with semicolons, with the start time as yyyyMMddHHmmss. A null argument
 * appears as the text null, and the package name is taken from the context.
 */
package com.veltefen.idocr.business;

import android.content.Context;

/**
 * 读卡监控记录：appid;业务号;开始时间;结果码;耗时;读卡方式;设备号;应用包名
 */
public class PacketBuilder {
    public static String buildMonitorData(Context context, String appId, String reqId, long startTime, int ret, long interval, String flag, String deviceId) {
        return appId + ";" + reqId + ";" + IdProvider.toHexTime(startTime) + ";" + ret + ";" + interval + ";" + flag + ";" + deviceId + ";" + context.getPackageName();
    }
}
