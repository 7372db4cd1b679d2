/*
 * Supplies device identifiers from the platform, returning null instead of throwing when a lookup
 * fails.
 */
package com.veltefen.idocr.business;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * 设备号来源：IMEI、设备序列号、自定义sn
 */
public class DeviceSerialReader {
    public static String getImei() {
        try {
            // Any exception, such as a security exception when the phone-state permission is
            // missing, yields null.
            return ((TelephonyManager) AppConfig.context.getSystemService(Context.TELEPHONY_SERVICE)).getImei();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getSerialNumber() {
        try {
            String serial = Build.getSerial();
            // The platform's unknown placeholder is turned into null, so callers only need to test
            // for null.
            return Build.UNKNOWN.equals(serial) ? null : serial;
        } catch (Exception e) {
            return null;
        }
    }

    // 远程读卡上报的设备号：自定义sn，否则设备序列号
    public static String readDeviceId() {
        return TextUtils.isEmpty(AppConfig.customSn) ? DeviceIdBuilder.readDeviceSerial() : AppConfig.customSn;
    }

    /**
     * Returns the same value as getImei.
     */
    public static String readModel() {
        return getImei();
    }

    public static String readSerial() {
        return getSerialNumber();
    }
}
