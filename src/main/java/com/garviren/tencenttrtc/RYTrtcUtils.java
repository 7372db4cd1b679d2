/*
 * Makes blocking HTTP GET calls to a fixed auth server with OkHttp and parses the JSON replies
 * with fastjson. checkAuth must run first: it stores the appid from its reply in a shared field,
 * which getUserSig then sends as the info query parameter.
 */
package com.garviren.tencenttrtc;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RYTrtcUtils {
    public static RYTrtcUtils instance;
	private String authUrl = "https://auth.example";
    private String appId = "";

    public static RYTrtcUtils getInstance() {
        if (instance == null) {
            instance = new RYTrtcUtils();
        }
        return instance;
    }

	/**
	 * Returns false without a request when sdkAppId or packageName is absent.
	 */
	public Boolean checkAuth(String url,JSONObject params){
        if (!params.containsKey("sdkAppId") || !params.containsKey("packageName")){
            return false;
        }
        int sdkAppId = params.getIntValue("sdkAppId");
        String packageName = params.getString("packageName");
        String module = params.getString("module");
        // Query values are appended exactly as given, without URL encoding.
        String requestUrl = authUrl + url + "?sdkAppId=" + sdkAppId + "&packageName=" + packageName + "&module=" + module;
		OkHttpClient client = new OkHttpClient();
		Request request = new Request.Builder().url(requestUrl).build();
		try {
			Response response = client.newCall(request).execute();
			JSONObject returnJson = JSON.parseObject(response.body().string());
			Boolean status = returnJson.getBoolean("status");
            appId = returnJson.getString("appid");
			return status;
		}catch (Exception e){
			e.printStackTrace();
			return false;
		}
	}

    public String getUserSig(String url,String userId){
        String requestUrl = authUrl + url + "?info=" + appId + "&userId=" + userId;
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(requestUrl).build();
        try {
            Response response = client.newCall(request).execute();
            JSONObject returnJson = JSON.parseObject(response.body().string());
            // Returns null when the reply has no userSig key, and an empty string when the request
            // throws.
            return returnJson.getString("userSig");
        }catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }
}
