/*
 * Plain holder for a server reply: result, result_detail, reqid, picture1, picture2 and
 * resultInfo, each with a getter and setter. TravelFirstRequest extends it with a token.
 */
package com.veltefen.idocr.sdk.bean;

public class BusinessDataRequest {
    private String result;
    private String result_detail;
    private String reqid;
    private String picture1;
    private String picture2;
    private String resultInfo;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getResult_detail() {
        return result_detail;
    }

    public void setResult_detail(String result_detail) {
        this.result_detail = result_detail;
    }

    public String getReqid() {
        return reqid;
    }

    public void setReqid(String reqid) {
        this.reqid = reqid;
    }

    public String getPicture1() {
        return picture1;
    }

    public void setPicture1(String picture1) {
        this.picture1 = picture1;
    }

    public String getPicture2() {
        return picture2;
    }

    public void setPicture2(String picture2) {
        this.picture2 = picture2;
    }

    public String getResultInfo() {
        return resultInfo;
    }

    public void setResultInfo(String resultInfo) {
        this.resultInfo = resultInfo;
    }
}
