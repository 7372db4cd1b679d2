/*
 * Posts travel-document beans as JSON bodies, starting a new HttpPostThread for each call. The
 * target path is /travel/ plus first or business, and the result arrives on the EidCallback.
 */
package com.veltefen.idocr.business;

import com.veltefen.idocr.sdk.bean.BusinessDataBean;
import com.veltefen.idocr.sdk.bean.TravelFirstBean;

/**
 * 旅行证件的HTTP上送：服务器ip，端口为setHttpReadTravelPort所设
 */
public class TravelDataSender {
    public static void send(TravelFirstBean bean, EidCallback callback) {
        post("first", bean.toString(), callback);
    }

    public static void sendBusinessData(BusinessDataBean bean, EidCallback callback) {
        post("business", bean.toString(), callback);
    }

    public static void uploadBusinessData(BusinessDataBean bean, EidCallback callback) {
        sendBusinessData(bean, callback);
    }

    public static void post(String path, String body, EidCallback callback) {
        // Server ip and port are read from AppConfig on every call, so a port change only affects
        // later sends.
        new HttpPostThread("http://" + AppConfig.serverIp + ":" + AppConfig.httpReadTravelPort + "/travel/" + path, body, callback).start();
    }
}
