/*
 * Forwards incoming simple chat messages to one JavaScript callback as JSON events. These can be
 * one-to-one or group messages, with text or custom byte payloads. getListener builds a single SDK
 * listener whose four overrides each convert the sender with the shared RYIMDataModel instance,
 * add an "eventType" tag naming the override, and pass the object to the callback stored by
 * setCallback. Each override reads the callback field when its event arrives, so setCallback may
 * run before or after the listener is handed out. While the field is null, events are dropped and
 * not queued.
 */
package com.garviren.tencentavsmart;

import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener;
import com.tencent.imsdk.v2.V2TIMUserInfo;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public class RYSimpleMsgListener {
    /**
     * Created on the first getListener call and returned unchanged afterwards, so every caller
     * gets the same listener object.
     */
    private V2TIMSimpleMsgListener mListener = null;
    /**
     * Read anew by every event handler; assigning a different callback redirects all later events
     * without rebuilding the listener.
     */
    private UniJSCallback mSimpleMsgListenCallback;
    private RYIMDataModel dataModel;

    public RYSimpleMsgListener(){
        dataModel = RYIMDataModel.getInstance();
    }

    /**
     * Passing null stops delivery. Events that arrive in the meantime are discarded, not buffered
     * for a later callback.
     */
    public  void setCallback(UniJSCallback callback) {
        mSimpleMsgListenCallback = callback;
    }

    /**
     * Lazy construction: the anonymous listener is only built while mListener is null, so later
     * calls skip straight to the return.
     */
    public V2TIMSimpleMsgListener getListener(){
        if (mListener == null){
            mListener = new V2TIMSimpleMsgListener(){
                @Override
                public void onRecvC2CTextMessage(String msgID, V2TIMUserInfo V2TIMUserInfo, String text){
                    super.onRecvC2CTextMessage(msgID, V2TIMUserInfo, text);
                    // With no callback there is nobody to notify, so the sender conversion and
                    // payload building are skipped entirely.
                    if (mSimpleMsgListenCallback == null){
                        return;
                    }

                    JSONObject jsSender = dataModel.jsUserInfo(V2TIMUserInfo);

                    JSONObject jsData = new JSONObject();
                    jsData.put("eventType", "onRecvC2CTextMessage");
                    jsData.put("msgId", msgID);
                    jsData.put("sender", jsSender);
                    jsData.put("text", text);
                    // invokeAndKeepAlive keeps the callback registered on the script side, so the
                    // same callback can receive each later event too.
                    mSimpleMsgListenCallback.invokeAndKeepAlive(jsData);
                }

                @Override
                public void onRecvC2CCustomMessage(String msgID, V2TIMUserInfo V2TIMUserInfo, byte[] customData){
                    super.onRecvC2CCustomMessage(msgID, V2TIMUserInfo, customData);
                    if (mSimpleMsgListenCallback == null){
                        return;
                    }

                    JSONObject jsSender = dataModel.jsUserInfo(V2TIMUserInfo);
                    // A null payload is sent as an empty string, so the customData field is always
                    // present and always a string.
                    String customString = "";
                    if (customData != null){
                        // The String(byte[]) constructor decodes with the platform default
                        // charset, which is UTF-8 on Android.
                        customString = new String(customData);
                    }
                    JSONObject jsData = new JSONObject();
                    jsData.put("eventType", "onRecvC2CCustomMessage");
                    jsData.put("msgId", msgID);
                    jsData.put("customData", customString);
                    jsData.put("sender", jsSender);
                    mSimpleMsgListenCallback.invokeAndKeepAlive(jsData);
                }

                @Override
                public void onRecvGroupTextMessage(String msgID, String groupID, V2TIMGroupMemberInfo V2TIMGroupMemberInfo, String text){
                    super.onRecvGroupTextMessage(msgID, groupID, V2TIMGroupMemberInfo, text);
                    if (mSimpleMsgListenCallback == null){
                        return;
                    }

                    // Group events describe the sender as group-member info, so the member
                    // converter is used here instead of jsUserInfo.
                    JSONObject jsSender = dataModel.jsGroupMemberInfo(V2TIMGroupMemberInfo);

                    JSONObject jsData = new JSONObject();
                    jsData.put("eventType", "onRecvGroupTextMessage");
                    jsData.put("msgId", msgID);
                    jsData.put("groupId", groupID);
                    jsData.put("sender", jsSender);
                    jsData.put("text", text);
                    mSimpleMsgListenCallback.invokeAndKeepAlive(jsData);
                }

                @Override
                public void onRecvGroupCustomMessage(String msgID, String groupID, V2TIMGroupMemberInfo V2TIMGroupMemberInfo, byte[] customData){
                    super.onRecvGroupCustomMessage(msgID, groupID, V2TIMGroupMemberInfo, customData);
                    if (mSimpleMsgListenCallback == null){
                        return;
                    }

                    // Builds the same payload shape as the group text event, except that the text
                    // field is replaced by customData.
                    JSONObject jsSender = dataModel.jsGroupMemberInfo(V2TIMGroupMemberInfo);
                    String customString = "";
                    if (customData != null){
                        customString = new String(customData);
                    }
                    JSONObject jsData = new JSONObject();
                    jsData.put("eventType", "onRecvGroupCustomMessage");
                    jsData.put("msgId", msgID);
                    jsData.put("groupId", groupID);
                    jsData.put("sender", jsSender);
                    jsData.put("customData", customString);
                    mSimpleMsgListenCallback.invokeAndKeepAlive(jsData);
                }
            };
        }

        return mListener;
    }

}
