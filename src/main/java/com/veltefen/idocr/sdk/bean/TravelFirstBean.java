/*
 * First travel request body: biz_time and first_data are serialised field by field with fastjson2,
 * using the field names as keys. TravelDataSender.send posts it to the first path.
 */
package com.veltefen.idocr.sdk.bean;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONWriter;

/**
 * 旅行证件第一次请求，toString为请求体
 */
public class TravelFirstBean {
    private String biz_time;
    private String first_data;

    public void setBiz_time(String biz_time) {
        this.biz_time = biz_time;
    }

    public void setFirst_data(String first_data) {
        this.first_data = first_data;
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this, JSONWriter.Feature.FieldBased);
    }
}
