/*
 * Stand-in for the China eID mobile SDK (cn.eid.mobile.opensdk, the phone's eID secure element; a device, not to be
 * had): one eID per application. eID_Create makes its key pair (EC P-256); the request code is the hex SHA-256 of the
 * public key. Before eID_Create every call fails with "eID not opened".
 */
package cn.eid.mobile.opensdk.authapi;

import android.content.Context;

import cn.eid.mobile.opensdk.openapi.resp.TeIDResultCode;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Map;
import java.util.WeakHashMap;

public class TeIDAuthEngine {
    private static final Map<Context, TeIDAuthEngine> ENGINES = new WeakHashMap<>();
    public KeyPair keyPair;
    public String lastError = "";

    public static synchronized TeIDAuthEngine eID_GetInstance(Context context) {
        return ENGINES.computeIfAbsent(context.getApplicationContext(), c -> new TeIDAuthEngine());
    }

    /** RC_00 with the code in result once the eID is open; otherwise the failure's index. */
    public long check() {
        lastError = keyPair == null ? "eID未开通" : "";
        return (keyPair == null ? TeIDResultCode.RC_NOT_OPENED : TeIDResultCode.RC_00).getIndex();
    }

    public long eID_GeteIDAppReqCode(ReqParams params, StringResult result) {
        try {
            if (check() == TeIDResultCode.RC_00.getIndex()) {
                result.data = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(keyPair.getPublic().getEncoded()));
            }
        } catch (Exception e) {
            lastError = e.toString();
        }
        return check();
    }

    public long eID_Create(ReqParams params) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(256);
            keyPair = generator.generateKeyPair();
        } catch (Exception e) {
            lastError = e.toString();
        }
        return check();
    }

    public String eID_GetLastError() {
        return lastError;
    }
}
