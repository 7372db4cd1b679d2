/* Stand-in for the China eID mobile SDK's string result (see TeIDAuthEngine). */
package cn.eid.mobile.opensdk.authapi;

public class StringResult {
    public String data;

    @Override
    public String toString() {
        return data == null ? "" : data;
    }
}
