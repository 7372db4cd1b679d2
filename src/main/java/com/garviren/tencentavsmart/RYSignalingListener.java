/*
 * Forwards IM signaling invitation events to a uni-app JavaScript callback as JSON objects.
 * getListener builds one V2TIMSignalingListener on first use and returns it on later calls.
 * setCallback may change the target at any time, since each handler reads the callback field when
 * the event fires and drops the event if it is null. Parameters ending in ID are sent under keys
 * ending in Id, such as inviteId and groupId. Invitee lists become JSON arrays, and the data
 * string is passed through unchanged.
 */
package com.garviren.tencentavsmart;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.v2.V2TIMSignalingListener;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.List;

/**
 * 信令邀请回调。
 */
public class RYSignalingListener {
    /**
     * Kept-alive JS callback set via setCallback; null stops delivery.
     */
    private UniJSCallback mSignalingListenCallback;
    /**
     * Created lazily and cached so every caller gets the same listener.
     */
    private V2TIMSignalingListener mListener = null;
    private RYIMDataModel dataModel;
    public void setCallback(UniJSCallback callback) {
        mSignalingListenCallback = callback;
    }

    public RYSignalingListener() {
        this.dataModel = RYIMDataModel.getInstance();
    }

    public V2TIMSignalingListener getListener() {
        if (mListener == null) {
            mListener = new V2TIMSignalingListener() {

                @Override
                public void onReceiveNewInvitation(String inviteID, String inviter, String groupID, List<String> inviteeList, String data) {
                    // 收到新的邀请
                    super.onReceiveNewInvitation(inviteID, inviter, groupID, inviteeList, data);
                    if(mSignalingListenCallback == null){
                        return;
                    }
                    JSONArray inviteeListJSON = new JSONArray();
                    // Copies the invitee IDs one by one in their order, e.g. [u1, u2] becomes a
                    // two-item JSON array.
                    for (int i = 0; i < inviteeList.size(); i++) {
                        inviteeListJSON.add(inviteeList.get(i));
                    }


                    JSONObject json = new JSONObject();
                    json.put("eventType", "onReceiveNewInvitation");
                    // inviteID is sent under the key inviteId, the spelling every handler here
                    // uses.
                    json.put("inviteId", inviteID);
                    json.put("inviter", inviter);
                    json.put("groupId", groupID);
                    json.put("inviteeList", inviteeListJSON);
                    // data is the raw string the SDK gave; it is not parsed.
                    json.put("data", data);
                    mSignalingListenCallback.invokeAndKeepAlive(json);
                }

                @Override
                public void onInviteeAccepted(String inviteID, String invitee, String data) {
                    // 被邀请者接受邀请
                    super.onInviteeAccepted(inviteID, invitee, data);
                    if(mSignalingListenCallback == null){
                        return;
                    }

                    JSONObject json = new JSONObject();
                    json.put("eventType", "onInviteeAccepted");
                    json.put("inviteId", inviteID);
                    json.put("invitee", invitee);
                    json.put("data", data);
                    mSignalingListenCallback.invokeAndKeepAlive(json);
                }

                // Same shape as onInviteeAccepted, so the JS side tells the two apart only by
                // eventType.
                @Override
                public void onInviteeRejected(String inviteID, String invitee, String data) {
                    // 被邀请者拒绝邀请
                    super.onInviteeRejected(inviteID, invitee, data);
                    if(mSignalingListenCallback == null){
                        return;
                    }

                    JSONObject json = new JSONObject();
                    json.put("eventType", "onInviteeRejected");
                    json.put("inviteId", inviteID);
                    json.put("invitee", invitee);
                    json.put("data", data);
                    mSignalingListenCallback.invokeAndKeepAlive(json);
                }

                // Sends an inviter field rather than invitee, so JS handlers must read a different
                // key than for accept or reject.
                @Override
                public void onInvitationCancelled(String inviteID, String inviter, String data) {
                    // 邀请人取消了邀请
                    super.onInvitationCancelled(inviteID, inviter, data);
                    if(mSignalingListenCallback == null){
                        return;
                    }

                    JSONObject json = new JSONObject();
                    json.put("eventType", "onInvitationCancelled");
                    json.put("inviteId", inviteID);
                    json.put("inviter", inviter);
                    json.put("data", data);
                    mSignalingListenCallback.invokeAndKeepAlive(json);
                }

                @Override
                public void onInvitationTimeout(String inviteID, List<String> inviteeList) {
                    // 收到邀请超时通知
                    super.onInvitationTimeout(inviteID, inviteeList);
                    if(mSignalingListenCallback == null){
                        return;
                    }
                    // The timeout lists the invitees it applies to, copied in order as in
                    // onReceiveNewInvitation.
                    JSONArray inviteeListJSON = new JSONArray();
                    for (int i = 0; i < inviteeList.size(); i++) {
                        inviteeListJSON.add(inviteeList.get(i));
                    }


                    JSONObject json = new JSONObject();
                    json.put("eventType", "onInvitationTimeout");
                    json.put("inviteId", inviteID);
                    json.put("inviteeList", inviteeListJSON);
                    mSignalingListenCallback.invokeAndKeepAlive(json);
                }

                @Override
                public void onInvitationModified(String inviteID, String data) {
                    // inviteID 对应的邀请 data 被修改
                    super.onInvitationModified(inviteID, data);
                    if(mSignalingListenCallback == null){
                        return;
                    }

                    // Only the invite id and the new data are sent; no inviter or invitee is
                    // included.
                    JSONObject json = new JSONObject();
                    json.put("eventType", "onInvitationModified");
                    json.put("inviteId", inviteID);
                    json.put("data", data);
                    mSignalingListenCallback.invokeAndKeepAlive(json);
                }
            };
        }
        return mListener;
    }
}
