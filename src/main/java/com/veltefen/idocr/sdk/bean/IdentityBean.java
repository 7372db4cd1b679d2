/*
 * Holds one ID card's decoded fields as strings, filled only through setters and with no getters.
 * The photo is a string here, although the card supplies raw bytes.
 */
package com.veltefen.idocr.sdk.bean;

public class IdentityBean {
    private String name;
    private String sex;
    private String nation;
    private String birthDate;
    /**
     * IdentityUtils.extractIdentity sets this to null when AppConfig.needAddress is false, so
     * readers must accept null.
     */
    private String address;
    private String idnum;
    private String signingOrganization;
    private String beginTime;
    private String endTime;
    private String picture;
    /**
     * TravelIdentityBean has classify and idType too, so both kinds of result share these two
     * names.
     */
    private String classify;
    private String idType;

    public void setName(String name) {
        this.name = name;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setIdnum(String idnum) {
        this.idnum = idnum;
    }

    public void setSigningOrganization(String signingOrganization) {
        this.signingOrganization = signingOrganization;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }

    public void setIdType(String idType) {
        this.idType = idType;
    }
}
