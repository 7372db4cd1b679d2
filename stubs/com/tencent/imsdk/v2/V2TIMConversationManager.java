/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): each user's conversations on the in-memory server (see
 * V2TIMManager). A message received here opens or updates its conversation, which stays unread; the conversation
 * listeners hear of both and of the new unread total.
 */
package com.tencent.imsdk.v2;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class V2TIMConversationManager {
    private final Map<String, Map<String, V2TIMConversation>> conversations = new HashMap<>();
    private final List<V2TIMConversationListener> conversationListeners = new CopyOnWriteArrayList<>();

    public void addConversationListener(V2TIMConversationListener listener) {
        conversationListeners.add(listener);
    }

    public void removeConversationListener(V2TIMConversationListener listener) {
        conversationListeners.remove(listener);
    }

    void receive(V2TIMMessage message) {
        Map<String, V2TIMConversation> mine = conversations.computeIfAbsent(V2TIMManager.getInstance().getLoginUser(), user -> new LinkedHashMap<>());
        String id = message.groupID == null ? "c2c_" + message.sender : "group_" + message.groupID;
        V2TIMConversation conversation = mine.get(id);
        boolean isNew = conversation == null;
        if (isNew) {
            conversation = new V2TIMConversation();
            conversation.conversationID = id;
            conversation.type = message.groupID == null ? 1 : 2;
            conversation.userID = message.groupID == null ? message.sender : null;
            conversation.groupID = message.groupID;
            // showName is only the sender's ID or the group ID here, where the SDK shows a friend
            // remark, nickname or group name; faceUrl and groupType stay null.
            conversation.showName = message.groupID == null ? message.sender : message.groupID;
            mine.put(id, conversation);
        }
        conversation.unreadCount++;
        conversation.lastMessage = message;
        conversation.orderKey = message.timestamp;
        long total = 0;
        for (V2TIMConversation c : mine.values()) {
            total += c.unreadCount;
        }
        List<V2TIMConversation> changed = Collections.singletonList(conversation);
        for (V2TIMConversationListener listener : conversationListeners) {
            if (isNew) {
                listener.onNewConversation(changed);
            } else {
                listener.onConversationChanged(changed);
            }
            listener.onTotalUnreadMessageCountChanged(total);
        }
    }
}
