/*
 * Turns the IM SDK's connection and user-profile events into JSON messages for a uni-app
 * JavaScript callback. getListener builds one V2TIMSDKListener on first use and returns that same
 * object on later calls. setCallback can come before or after that, because each event reads the
 * callback field when it fires and drops the event while the field is null. Each message carries
 * an eventType naming the SDK method, plus its arguments, with IM objects converted by the shared
 * RYIMDataModel.
 */
package com.garviren.tencentavsmart;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.v2.V2TIMReceiveMessageOptInfo;
import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMUserStatus;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.List;

/**
 * SDK 连接状态与用户资料等回调。
 */
public class RYSDKListener {
    /**
     * Kept-alive JS callback. Replacing it redirects all later events, and null turns delivery
     * off.
     */
    private UniJSCallback mSdkListenCallback;
    /**
     * Cached so the SDK and every caller hold the same listener instance.
     */
    private V2TIMSDKListener mListener = null;
    /**
     * Shared converter from IM SDK objects to JSON, fetched once in the constructor.
     */
    private RYIMDataModel dataModel;

    public void setCallback(UniJSCallback callback) {
        mSdkListenCallback = callback;
    }

    public RYSDKListener() {
        this.dataModel = RYIMDataModel.getInstance();
    }


    /**
     * The anonymous listener reads mSdkListenCallback through this object, so later setCallback
     * calls take effect without rebuilding it.
     */
    public V2TIMSDKListener getListener() {
        if (mListener == null) {
            mListener = new V2TIMSDKListener() {

                @Override
                public void onConnecting() {
                    // 正在连接服务器
                    super.onConnecting();
                    // The super call runs before this check, so the base handling happens even
                    // when no JS callback is set.
                    if(mSdkListenCallback == null){
                        return;
                    }
                    JSONObject json = new JSONObject();
                    json.put("eventType", "onConnecting");
                    mSdkListenCallback.invokeAndKeepAlive(json);
                }

                @Override
                public void onConnectSuccess() {
                    // 已经成功连接到服务器
                    super.onConnectSuccess();
                    if(mSdkListenCallback == null){
                        return;
                    }
                    JSONObject json = new JSONObject();
                    json.put("eventType", "onConnectSuccess");
                    // Sent with invokeAndKeepAlive so the same JS function can also receive later
                    // events.
                    mSdkListenCallback.invokeAndKeepAlive(json);
                }

                @Override
                public void onConnectFailed(int code, String error) {
                    // 未能连接到服务器
                    super.onConnectFailed(code, error);
                    if(mSdkListenCallback == null){
                        return;
                    }
                    JSONObject json = new JSONObject();
                    json.put("eventType", "onConnectFailed");
                    // The SDK's error text goes under the key err, next to the numeric code.
                    json.put("code", code);
                    json.put("err", error);
                    mSdkListenCallback.invokeAndKeepAlive(json);
                }

                @Override
                public void onKickedOffline() {
                    // 当前用户被踢下线
                    super.onKickedOffline();
                    if(mSdkListenCallback == null){
                        return;
                    }
                    JSONObject json = new JSONObject();
                    json.put("eventType", "onKickedOffline");
                    mSdkListenCallback.invokeAndKeepAlive(json);
                }

                @Override
                public void onUserSigExpired() {
                    // 在线时票据过期
                    super.onUserSigExpired();
                    if(mSdkListenCallback == null){
                        return;
                    }
                    JSONObject json = new JSONObject();
                    json.put("eventType", "onUserSigExpired");
                    mSdkListenCallback.invokeAndKeepAlive(json);
                }

                @Override
                public void onSelfInfoUpdated(V2TIMUserFullInfo info) {
                    // 登录用户资料发生了更新
                    super.onSelfInfoUpdated(info);
                    if(mSdkListenCallback == null){
                        return;
                    }
                    // Conversion happens only after the null check, so no JSON is built when no
                    // callback is set.
                    JSONObject v2TIMUserFullInfoJSON = dataModel.jsUserFullInfo(info);

                    JSONObject json = new JSONObject();
                    json.put("eventType", "onSelfInfoUpdated");
                    json.put("info", v2TIMUserFullInfoJSON);
                    mSdkListenCallback.invokeAndKeepAlive(json);
                }

                @Override
                public void onUserStatusChanged(List<V2TIMUserStatus> userStatusList) {
                    // 用户的在线状态发生了改变
                    super.onUserStatusChanged(userStatusList);
                    if(mSdkListenCallback == null){
                        return;
                    }
                    // The whole list is converted into one JSON array and sent as a single event.
                    JSONArray userStatusListJSON = dataModel.jsUserStatusList(userStatusList);

                    JSONObject json = new JSONObject();
                    json.put("eventType", "onUserStatusChanged");
                    json.put("userStatusList", userStatusListJSON);
                    mSdkListenCallback.invokeAndKeepAlive(json);
                }

                @Override
                public void onUserInfoChanged(List<V2TIMUserFullInfo> userInfoList) {
                    // 用户资料发生了改变
                    super.onUserInfoChanged(userInfoList);
                    if(mSdkListenCallback == null){
                        return;
                    }
                    // Every changed profile in the batch goes into one userInfoList array.
                    JSONArray userInfoListJSON = dataModel.jsUserFullInfoList(userInfoList);

                    JSONObject json = new JSONObject();
                    json.put("eventType", "onUserInfoChanged");
                    json.put("userInfoList", userInfoListJSON);
                    mSdkListenCallback.invokeAndKeepAlive(json);
                }

                @Override
                public void onAllReceiveMessageOptChanged(V2TIMReceiveMessageOptInfo option) {
                    // 全局消息接收选项发生了改变
                    super.onAllReceiveMessageOptChanged(option);
                    if(mSdkListenCallback == null){
                        return;
                    }
                    // Sent under receiveMessageOptInfo rather than under the parameter's own name.
                    JSONObject optionJSON = dataModel.jsReceiveMessageOptInfo(option);

                    JSONObject json = new JSONObject();
                    json.put("eventType", "onAllReceiveMessageOptChanged");
                    json.put("receiveMessageOptInfo", optionJSON);
                    mSdkListenCallback.invokeAndKeepAlive(json);
                }

                @Override
                public void onExperimentalNotify(String key, Object param) {
                    // SDK 实验特性通知
                    super.onExperimentalNotify(key, param);
                    if(mSdkListenCallback == null){
                        return;
                    }

                    // Only the key is forwarded; param is not put into the message.
                    JSONObject json = new JSONObject();
                    json.put("eventType", "onExperimentalNotify");
                    json.put("key", key);
                    mSdkListenCallback.invokeAndKeepAlive(json);
                }
            };
        }
        return mListener;
    }
}
