/*
 * Wraps a remote auth service reached by blocking HTTP GET requests through OkHttp, and also
 * reports the screen size from the WindowManager. checkAuth has to succeed first: it stores the
 * response's "appid" in the appId field, which getPushUrlWithParam, getPlayUrlWithParam and
 * getUserSig send as the "info" parameter, and until then that parameter is empty. Each request
 * builds a new OkHttpClient, waits on execute(), parses the body with fastjson and returns one
 * field. Any exception is printed and turned into a fallback of false or "". Callers share one
 * lazily created instance, and the screen size is cached in a static Point.
 */
package com.garviren.tencentavsmart;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RYAVSmartUtils {

    /**
     * Shared by both screen getters: the first call fills it from the Context it is given, and
     * later calls return the cached values without querying the display again.
     */
    private static Point sPoint;
    /**
     * Base address; each request appends the method path and a query string to it.
     */
    private final String authUrl = "https://auth.sdk.example";
    public static RYAVSmartUtils instance;
    /**
     * Filled from the "appid" field of the checkAuth response; it stays empty until checkAuth has
     * parsed a response.
     */
    private String appId = "";

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static RYAVSmartUtils getInstance() {
        if (instance == null) {
            instance = new RYAVSmartUtils();
        }
        return instance;
    }

    public static int getScreenWidth(Context context) {
        if(sPoint == null) {
            sPoint = new Point();
            final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getSize(sPoint);
        }
        return sPoint.x;
    }

    public static int getScreenHeight(Context context) {
        if(sPoint == null) {
            sPoint = new Point();
            final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getSize(sPoint);
        }
        return sPoint.y;
    }

    /**
     * Returns false without any network call unless config holds packageName and at least one of
     * pushKey, pullKey, appId or sdkAppId. For example,
     * {"pushKey":"k","packageName":"p","module":"m"} gives base + method +
     * "?pushKey=k&packageName=p&module=m". If module is absent, fastjson returns null and the text
     * "null" is appended.
     */
    public Boolean checkAuth(String method, JSONObject config) {
        if (!config.containsKey("pushKey") && !config.containsKey("pullKey") && !config.containsKey("appId") && !config.containsKey("sdkAppId")) {
            return false;
        }
        if (!config.containsKey("packageName")) {
            return false;
        }
        String packageName = config.getString("packageName");
        String module = config.getString("module");
        String authUrl = this.authUrl + method;
        // Segments are appended in the fixed order pushKey, pullKey, appId, sdkAppId, and each one
        // repeats packageName and module.
        if (config.containsKey("pushKey")) {
            String pushKey = config.getString("pushKey");
            authUrl += "?pushKey=" + pushKey + "&packageName=" + packageName + "&module=" + module;
        }
        if (config.containsKey("pullKey")) {
            String pullKey = config.getString("pullKey");
            authUrl += "?pullKey=" + pullKey + "&packageName=" + packageName + "&module=" + module;
        }
        if (config.containsKey("appId")) {
            String appId = config.getString("appId");
            authUrl += "?appId=" + appId + "&packageName=" + packageName + "&module=" + module;
        }
        if (config.containsKey("sdkAppId")) {
            int sdkAppId = config.getIntValue("sdkAppId");
            authUrl += "?sdkAppId=" + sdkAppId + "&packageName=" + packageName + "&module=" + module;
        }

        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(authUrl).build();
        try {
            // execute() blocks the calling thread. On the Android main thread this throws
            // NetworkOnMainThreadException, which the catch below turns into false.
            Response response = okHttpClient.newCall(request).execute();
            JSONObject jsonObject = JSON.parseObject(response.body().string());
            // Returned as parsed, so a response without "status" gives null rather than false.
            Boolean status = jsonObject.getBoolean("status");
            // Stored even when status is false, and used as "info" by the later URL and signature
            // requests.
            appId = jsonObject.getString("appid");
            return status;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds base + method + "?info=" + appId plus optional parameters. For example, appId "a",
     * streamName "s" and time 60 give "?info=a&streamName=s&time=60". Returns the response's
     * "url", or "" on any failure.
     */
    public String getPushUrlWithParam(String method, JSONObject config) {
        String authUrl = this.authUrl + method + "?info=" + appId;
        if (config.containsKey("streamName")) {
            String streamName = config.getString("streamName");
            authUrl += "&streamName=" + streamName;
        }
        if (config.containsKey("time")) {
            int time = config.getIntValue("time");
            authUrl += "&time=" + time;
        }
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(authUrl).build();
        try {
            Response response = okHttpClient.newCall(request).execute();
            JSONObject jsonObject = JSON.parseObject(response.body().string());
            String pushUrl = jsonObject.getString("url");
            return pushUrl;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Builds the same request as getPushUrlWithParam and also returns the response's "url", or ""
     * on failure.
     */
    public String getPlayUrlWithParam(String method, JSONObject config) {
        String authUrl = this.authUrl + method + "?info=" + appId;
        if (config.containsKey("streamName")) {
            String streamName = config.getString("streamName");
            authUrl += "&streamName=" + streamName;
        }
        if (config.containsKey("time")) {
            int time = config.getIntValue("time");
            authUrl += "&time=" + time;
        }
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(authUrl).build();
        try {
            Response response = okHttpClient.newCall(request).execute();
            JSONObject jsonObject = JSON.parseObject(response.body().string());
            String playUrl = jsonObject.getString("url");
            return playUrl;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getUserSig(String method, String userID) {
        // The user ID is appended unencoded next to the appId stored by checkAuth.
        String authUrl = this.authUrl + method + "?info=" + appId + "&userId=" + userID;
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(authUrl).build();
        try {
            Response response = okHttpClient.newCall(request).execute();
            JSONObject jsonObject = JSON.parseObject(response.body().string());
            String userSig = jsonObject.getString("userSig");
            return userSig;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Uses the appId from config, not the one stored by checkAuth, and sends it as both
     * applicationId and appId. Returns "" without a request when appId or fileId is missing.
     */
    public String getPSign(String method, JSONObject config) {
        if (!config.containsKey("appId") || !config.containsKey("fileId")) {
            return "";
        }
        String appId = config.getString("appId");
        String fileId = config.getString("fileId");
        String module = config.getString("module");
        String authUrl = this.authUrl + method + "?applicationId=" + appId + "&appId=" + appId + "&fileId=" + fileId;
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(authUrl).build();
        try {
            Response response = okHttpClient.newCall(request).execute();
            JSONObject jsonObject = JSON.parseObject(response.body().string());
            String pSign = jsonObject.getString("pSign");
            return pSign;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
