/*
 * Talks to a remote authorization service over HTTP with OkHttp. checkAuth sends the app id,
 * package name and module as query parameters, returns the response's "status" flag, and saves the
 * returned "appid" in a field. getTempKeys sends that saved id as "info" to fetch temporary keys,
 * so checkAuth must run first. Both requests block, and either call returns false or an empty
 * object on any exception.
 */
package com.garviren.tencentcos;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RYCosUtils {

    public static RYCosUtils instance;

    public static RYCosUtils getInstance() {
        if (instance == null) {
            instance = new RYCosUtils();
        }

        return instance;
    }

    // 授权 url
    private String authUrl = "https://auth.example";

    // 应用 appid
    private String applicationId = "";

    /**
     * @param url 授权接口路径
     * @param options appId: 申请的应用 ID；packageName: 申请的包名；module: 填写渠道号
     */
    public Boolean checkAuth(String url, JSONObject options) {
        // Returns false without making a request when appId or packageName is missing; a missing
        // module is read as null and appended as the text "null".
        if (!options.containsKey("appId") || !options.containsKey("packageName")) {
            return false;
        }

        int appId = options.getIntValue("appId");
        String packageName = options.getString("packageName");
        String module = options.getString("module");

        // 请求地址拼接
        StringBuilder httpUrl = new StringBuilder();

        // With url "/check", appId 12, packageName "a.b" and module "m1", the result is authUrl +
        // "/check?appId=12&packageName=a.b&module=m1".
        httpUrl.append(authUrl + url + "?appId=" + appId + "&packageName=" + packageName + "&module=" + module);

        // 请求
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(httpUrl.toString()).build();

        try {
            // execute() blocks the calling thread until the response arrives or fails.
            Response response = client.newCall(request).execute();
            JSONObject res = JSON.parseObject(response.body().string());
            // applicationId is overwritten on every parsed response, even when status is false.
            Boolean status = res.getBoolean("status");

            // 保存每次请求申请回来的 applicationId
            applicationId = res.getString("appid");

            // 请求验证结果
            return status;
        } catch (Exception e) {
            // A network, body or parse failure falls through to return false.
            e.printStackTrace();
        }

        return false;
    }

    // 获取临时密钥
    public JSONObject getTempKeys(String url) {
        StringBuilder httpUrl = new StringBuilder();

        // Uses the id saved by the most recent checkAuth response.
        httpUrl.append(authUrl + url + "?info=" + applicationId);

        // 请求
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(httpUrl.toString()).build();

        try {
            Response response = client.newCall(request).execute();
            JSONObject res = JSON.parseObject(response.body().string());
            // Returns the parsed body as-is, so its fields are whatever the server sends.
            return res;
        } catch (Exception e) {
            // Any failure ends in an empty JSONObject, so callers cannot tell an error from an
            // empty reply.
            e.printStackTrace();
        }

        return new JSONObject();
    }
}
