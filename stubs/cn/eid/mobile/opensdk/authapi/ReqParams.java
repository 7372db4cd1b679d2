/* Stand-in for the China eID mobile SDK's request parameters (see TeIDAuthEngine). */
package cn.eid.mobile.opensdk.authapi;

public class ReqParams {
}
