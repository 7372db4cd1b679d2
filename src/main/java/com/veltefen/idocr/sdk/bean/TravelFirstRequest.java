/*
 * Adds a token string to the reply fields already held by BusinessDataRequest.
 */
package com.veltefen.idocr.sdk.bean;

/**
 * 旅行证件第一次请求的应答：结果、结果详情(BusinessDataRequest)与令牌
 */
public class TravelFirstRequest extends BusinessDataRequest {
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
