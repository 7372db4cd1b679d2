/*
 * Carries the outcome of one card read, keyed by its request id. Which payload is present depends
 * on the constructor used: nothing, raw data, or a travel identity. Fields that were not given
 * stay null.
 */
package com.veltefen.idocr.sdk.bean;

/**
 * 读卡结果：业务号reqId，证件数据data，解析出的身份信息
 */
public class VeltefenResult {
    private String reqId;
    private String data;
    private IdentityBean identity;
    private TravelIdentityBean travelIdentity;

    /**
     * Only reqId is set, so data, identity and travelIdentity all stay null.
     */
    public VeltefenResult(String reqId) {
        this.reqId = reqId;
    }

    public VeltefenResult(String reqId, String data) {
        this.reqId = reqId;
        this.data = data;
    }

    /**
     * This constructor is the only way to fill travelIdentity, because the field has no setter.
     */
    public VeltefenResult(String reqId, TravelIdentityBean travelIdentity) {
        this.reqId = reqId;
        this.travelIdentity = travelIdentity;
    }

    public String getReqId() {
        return reqId;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public IdentityBean getIdentity() {
        return identity;
    }

    /**
     * No constructor takes an identity, so this setter is the only way to fill it.
     */
    public void setIdentity(IdentityBean identity) {
        this.identity = identity;
    }

    public TravelIdentityBean getTravelIdentity() {
        return travelIdentity;
    }
}
