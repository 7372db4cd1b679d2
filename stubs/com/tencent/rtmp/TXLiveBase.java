/*
 * Stand-in for Tencent's LiteAV SDK (com.tencent.rtmp.TXLiveBase; its licence server can't be reached: a plain
 * stand-in): the SDK's version and its licence. A licence that is set can't be verified here, so it stays invalid,
 * and getLicenceInfo says so; the players refuse to play without a valid one. Only a test's own call marks it valid.
 */
package com.tencent.rtmp;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

public class TXLiveBase {
    private static final TXLiveBase instance = new TXLiveBase();
    private String licenceUrl;
    private String licenceKey;
    private boolean licenceValid;

    public static TXLiveBase getInstance() {
        return instance;
    }

    public static String getSDKVersionStr() {
        return "stand-in";
    }

    public void setLicence(Context context, String url, String key) {
        licenceUrl = url;
        licenceKey = key;
    }

    public String getLicenceInfo(Context context) {
        JSONObject info = new JSONObject(true);
        info.put("licenceUrl", licenceUrl);
        info.put("valid", licenceValid);
        if (!licenceValid) {
            info.put("reason", licenceKey == null ? "no licence set" : "the licence server can't be reached");
        }
        return info.toJSONString();
    }

    public boolean isLicenceValid() {
        return licenceValid;
    }

    /** For tests only: marks the licence valid, as the licence server would. */
    public void setLicenceValid(boolean valid) {
        licenceValid = valid;
    }
}
