/*
 * Posts JSON requests to two service endpoints through HttpPostThread2 instances and turns each
 * reply into exactly one ResponseCallback call. Both methods read code, data and sessionId from
 * the reply. Code 4499 sends data to onFailed, 4401 sends sessionId and data to onResponse, 4411
 * sends the reqid field to onResult (exchange only), and any other code goes to onFailed itself. A
 * reply that cannot be parsed, or a transport failure, goes to onError.
 */
package com.veltefen.idocr.business;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessRequests {

    /**
     * Posts to baseUrl plus /busi/connect.do; here 4411 is not a special code and ends up in
     * onFailed.
     */
    public static void connect(String baseUrl, JSONObject requestBody, final ResponseCallback listener) {
        new HttpPostThread2(baseUrl + "/busi/connect.do", requestBody.toString(),
                new ResultMessageHandler(new ResultCallback() {
                    @Override
                    public void onSuccess(String responseBody) {
                        try {
                            JSONObject json = new JSONObject(responseBody);
                            String code = (String) json.get("code");
                            String data = (String) json.get("data");
                            // sessionId must be present even for 4499 replies, since a missing key
                            // throws JSONException before the code is checked and sends the reply
                            // to onError.
                            String sessionId = (String) json.get("sessionId");
                            if (code.equals("4499")) {
                                listener.onFailed(data);
                            } else if (code.equals("4401")) {
                                listener.onResponse(sessionId, data);
                            } else {
                                listener.onFailed(code);
                            }
                        } catch (JSONException ex) {
                            listener.onError();
                        }
                    }

                    @Override
                    public void onFailure() {
                        listener.onError();
                    }
                })).start();
    }

    /**
     * For example, baseUrl "B" and packageName "p" post to B/busi/exchange/p.
     */
    public static void exchange(String baseUrl, JSONObject requestBody, String packageName, final ResponseCallback listener) {
        final String url = buildExchangeUrl(baseUrl, packageName);
        new HttpPostThread2(url, requestBody.toString(),
                new ResultMessageHandler(new ResultCallback() {
                    @Override
                    public void onSuccess(String responseBody) {
                        try {
                            JSONObject json = new JSONObject(responseBody);
                            String code = (String) json.get("code");
                            String data = (String) json.get("data");
                            // A missing sessionId throws before code is examined, so even a 4411
                            // or 4499 reply without one ends in onError.
                            String sessionId = (String) json.get("sessionId");
                            if (code.equals("4499")) {
                                listener.onFailed(data);
                            } else if (code.equals("4411")) {
                                listener.onResult((String) json.get("reqid"));
                            } else if (code.equals("4401")) {
                                listener.onResponse(sessionId, data);
                            } else {
                                listener.onFailed(code);
                            }
                        } catch (JSONException ex) {
                            listener.onError();
                        }
                    }

                    @Override
                    public void onFailure() {
                        listener.onError();
                    }
                })).start();
    }

    /**
     * Plain concatenation with no escaping, so a null packageName becomes the text null in the
     * path.
     */
    public static String buildExchangeUrl(String baseUrl, String packageName) {
        return baseUrl + "/busi/exchange/" + packageName;
    }
}
