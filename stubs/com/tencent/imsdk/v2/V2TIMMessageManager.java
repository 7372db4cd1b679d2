/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): the messages the in-memory server keeps (see V2TIMManager).
 * A message goes to the user it is sent to, or to its group's members other than the sender; when the user logged in
 * here is among them, the simple and advanced message listeners hear of it and its conversation changes.
 */
package com.tencent.imsdk.v2;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class V2TIMMessageManager {
    private final Map<String, V2TIMMessage> messages = new LinkedHashMap<>();
    private final List<V2TIMAdvancedMsgListener> advancedMsgListeners = new CopyOnWriteArrayList<>();

    public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        advancedMsgListeners.add(listener);
    }

    public void removeAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        advancedMsgListeners.remove(listener);
    }

    /**
     * This package-private send stands in for the SDK's public sendMessage, which also takes
     * online-only and offline push arguments and reports through a V2TIMSendCallback; here a value
     * callback hears only success or failure, with no progress.
     */
    String send(V2TIMMessage message, String userID, String groupID, int priority, V2TIMValueCallback<V2TIMMessage> callback) {
        V2TIMManager im = V2TIMManager.getInstance();
        message.msgID = UUID.randomUUID().toString();
        message.userID = userID;
        message.groupID = groupID;
        message.priority = priority;
        message.status = 1;
        V2TIMManager.whenLoggedIn(V2TIMManager.answer(callback), () -> {
            String sender = im.getLoginUser();
            List<String> receivers = groupID == null ? Collections.singletonList(userID) : V2TIMManager.getGroupManager().memberIDs(groupID);
            int code = 0;
            if (groupID == null ? TextUtils.isEmpty(userID) : priority < 0 || priority > 3) {
                code = V2TIMManager.ERR_INVALID_PARAMETERS;
            } else if (receivers == null) {
                code = V2TIMManager.ERR_NOT_FOUND;
            } else if (groupID != null && !receivers.contains(sender)) {
                code = V2TIMManager.ERR_NOT_ALLOWED;
            }
            if (code != 0) {
                message.status = 3;
                callback.onError(code, "cannot send to " + (groupID == null ? "user " + userID : "group " + groupID));
                return;
            }
            V2TIMUserFullInfo profile = im.profile(sender);
            message.sender = sender;
            message.nickName = profile.nickName;
            message.faceUrl = profile.faceUrl;
            message.timestamp = System.currentTimeMillis() / 1000;
            message.seq = messages.size() + 1;
            message.self = true;
            message.status = 2;
            messages.put(message.msgID, message);
            callback.onSuccess(message);
            List<String> to = new ArrayList<>(receivers);
            if (groupID != null) {
                to.remove(sender);
            }
            if (to.contains(im.getLoginUser())) {
                receive(im, message);
            }
        });
        return message.msgID;
    }

    private void receive(V2TIMManager im, V2TIMMessage message) {
        boolean text = message.elemType == 1;
        byte[] data = text ? null : message.customElem.data;
        for (V2TIMSimpleMsgListener listener : im.simpleMsgListeners) {
            if (message.groupID == null && text) {
                listener.onRecvC2CTextMessage(message.msgID, im.profile(message.sender), message.textElem.text);
            } else if (message.groupID == null) {
                listener.onRecvC2CCustomMessage(message.msgID, im.profile(message.sender), data);
            } else {
                V2TIMGroupMemberInfo member = V2TIMManager.getGroupManager().member(message.groupID, message.sender);
                if (text) {
                    listener.onRecvGroupTextMessage(message.msgID, message.groupID, member, message.textElem.text);
                } else {
                    listener.onRecvGroupCustomMessage(message.msgID, message.groupID, member, data);
                }
            }
        }
        for (V2TIMAdvancedMsgListener listener : advancedMsgListeners) {
            listener.onRecvNewMessage(message);
        }
        V2TIMManager.getConversationManager().receive(message);
    }
}
