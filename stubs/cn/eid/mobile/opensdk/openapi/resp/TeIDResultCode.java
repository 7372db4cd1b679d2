/* Stand-in for the China eID mobile SDK's result codes (see cn.eid.mobile.opensdk.authapi.TeIDAuthEngine). */
package cn.eid.mobile.opensdk.openapi.resp;

public enum TeIDResultCode {
    RC_00, RC_NOT_OPENED;

    public long getIndex() {
        return ordinal();
    }

    public static TeIDResultCode getEnum(long index) {
        return values()[(int) index];
    }
}
