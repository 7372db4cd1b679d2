/* Stand-in for the UnionPay UMS POS SDK (com.ums.AppHelper, a POS terminal's system service): the terminal's SN is the device serial. */
package com.ums;

import android.content.Context;
import android.os.Build;

public class AppHelper {
    public static String getBaseSysInfo(Context context) {
        return "{\"SN\":\"" + Build.getSerial() + "\"}";
    }
}
