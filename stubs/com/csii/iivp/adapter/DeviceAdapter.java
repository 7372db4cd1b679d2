/* Stand-in for the CSII POS device adapter (com.csii.iivp.adapter, a POS terminal's system service): its serial is the device serial. */
package com.csii.iivp.adapter;

import android.os.Build;

public class DeviceAdapter {
    private static final DeviceAdapter INSTANCE = new DeviceAdapter();

    public static DeviceAdapter getInstance() {
        return INSTANCE;
    }

    public String getSerialNo() {
        return Build.getSerial();
    }
}
