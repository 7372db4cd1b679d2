/*
 * Stand-in for the China eID mobile SDK's signing (the phone's eID secure element, see
 * cn.eid.mobile.opensdk.authapi.TeIDAuthEngine): the eID's info is its Base64 public key, a sign is SHA256withECDSA
 * of the text with its private key, in Base64.
 */
package cn.eid.mobile.opensdk.openapi;

import android.content.Context;

import cn.eid.mobile.opensdk.authapi.TeIDAuthEngine;
import cn.eid.mobile.opensdk.openapi.req.ReqParams;
import cn.eid.mobile.opensdk.openapi.resp.StringResult;
import cn.eid.mobile.opensdk.openapi.resp.TeIDResultCode;

import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.util.Base64;

public class TeIDSignEngine {
    private final TeIDAuthEngine eid;

    public TeIDSignEngine(TeIDAuthEngine eid) {
        this.eid = eid;
    }

    public static TeIDSignEngine eID_GetInstance(Context context) {
        return new TeIDSignEngine(TeIDAuthEngine.eID_GetInstance(context));
    }

    public long eID_GetInfo(ReqParams params, StringResult result) {
        if (eid.check() == TeIDResultCode.RC_00.getIndex()) {
            result.data = Base64.getEncoder().encodeToString(eid.keyPair.getPublic().getEncoded());
        }
        return eid.check();
    }

    public long eID_PerformSign(String data, StringResult result) {
        try {
            if (eid.check() == TeIDResultCode.RC_00.getIndex()) {
                Signature signature = Signature.getInstance("SHA256withECDSA");
                signature.initSign(eid.keyPair.getPrivate());
                signature.update(data.getBytes(StandardCharsets.UTF_8));
                result.data = Base64.getEncoder().encodeToString(signature.sign());
            }
        } catch (Exception e) {
            eid.lastError = e.toString();
        }
        return eid.check();
    }

    public String eID_GetLastError() {
        return eid.eID_GetLastError();
    }
}
