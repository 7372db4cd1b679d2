/* Stand-in for the China eID mobile SDK's string result (see TeIDSignEngine). */
package cn.eid.mobile.opensdk.openapi.resp;

public class StringResult {
    public String data;
}
