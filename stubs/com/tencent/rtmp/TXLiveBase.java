/*
 * Stand-in for Tencent's LiteAV SDK (com.tencent.rtmp.TXLiveBase): the SDK's version and licence. The real SDK verifies the
 * licence url and key with Tencent's licence server, which can't be reached here: a licence that is set stays
 * invalid, and getLicenceInfo says so. Only a test's own call (setLicenceValidForTest) may mark it valid.
 */
package com.tencent.rtmp;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class TXLiveBase {
    private static TXLiveBase instance;
    private String licenceUrl = "";
    private boolean licenceValid;

    public static synchronized TXLiveBase getInstance() {
        if (instance == null) {
            instance = new TXLiveBase();
        }
        return instance;
    }

    /**
     * A fixed string, where the SDK returns its own version number.
     */
    public static String getSDKVersionStr() {
        return "stand-in";
    }

    /** A new licence is not verified: its server can't be reached. */
    public void setLicence(Context context, String url, String key) {
        licenceUrl = url;
        licenceValid = false;
    }

    public String getLicenceInfo(Context context) {
        try {
            return new JSONObject().put("url", licenceUrl).put("valid", licenceValid)
                    .put("msg", licenceValid ? "" : "licence not verified: the licence server can't be reached").toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** For a test's own call only: the licence counts as verified (until the next setLicence). */
    public void setLicenceValidForTest(boolean valid) {
        licenceValid = valid;
    }

    boolean isLicenceValid() {
        return licenceValid;
    }
}
