/*
 * Write-only request holder: setters fill five snake_case fields, and toString serialises them
 * with fastjson2 field-based mode, so no getters are needed.
 */
package com.veltefen.idocr.sdk.bean;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONWriter;

/**
 * 旅行证件业务数据请求，toString为请求体
 */
public class BusinessDataBean {
    private String business_data;
    private String biz_time;
    private String flag;
    private String token;
    private String version;

    public void setBusiness_data(String business_data) {
        this.business_data = business_data;
    }

    public void setBiz_time(String biz_time) {
        this.biz_time = biz_time;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // Field-based mode reads private fields directly, so each JSON key is the field name, and
        // renaming a field changes the key sent to the server.
        return JSON.toJSONString(this, JSONWriter.Feature.FieldBased);
    }
}
