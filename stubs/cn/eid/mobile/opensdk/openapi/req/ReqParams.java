/* Stand-in for the China eID mobile SDK's sign request parameters (see TeIDSignEngine). */
package cn.eid.mobile.opensdk.openapi.req;

public class ReqParams {
    public String serviceId;

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }
}
