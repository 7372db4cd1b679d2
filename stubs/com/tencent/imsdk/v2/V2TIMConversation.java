/* Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): a value the IM server hands out, read through its getters. */
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMConversation {
    int type;
    String conversationID;
    String userID;
    String groupID;
    String groupType;
    String showName;
    String faceUrl;
    int unreadCount;
    long orderKey;
    int recvOpt;
    V2TIMMessage lastMessage;
    List<V2TIMGroupAtInfo> groupAtInfoList = new ArrayList<>();
    String draftText;
    long draftTimestamp;
    boolean pinned;
    List<Long> markList = new ArrayList<>();
    String customData;
    List<String> conversationGroupList = new ArrayList<>();
    long c2CReadTimestamp;
    long groupReadSequence;

    public static final long V2TIM_CONVERSATION_MARK_TYPE_HIDE = 0x8L;

    public static final long V2TIM_CONVERSATION_MARK_TYPE_FOLD = 0x4L;

    public static final long V2TIM_CONVERSATION_MARK_TYPE_UNREAD = 0x2L;

    public static final long V2TIM_CONVERSATION_MARK_TYPE_STAR = 0x1L;

    public int getType() {
        return type;
    }

    public String getConversationID() {
        return conversationID;
    }

    public String getUserID() {
        return userID;
    }

    public String getGroupID() {
        return groupID;
    }

    public String getGroupType() {
        return groupType;
    }

    public String getShowName() {
        return showName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public long getOrderKey() {
        return orderKey;
    }

    public int getRecvOpt() {
        return recvOpt;
    }

    public V2TIMMessage getLastMessage() {
        return lastMessage;
    }

    public List<V2TIMGroupAtInfo> getGroupAtInfoList() {
        return groupAtInfoList;
    }

    public String getDraftText() {
        return draftText;
    }

    public long getDraftTimestamp() {
        return draftTimestamp;
    }

    public boolean isPinned() {
        return pinned;
    }

    public List<Long> getMarkList() {
        return markList;
    }

    public String getCustomData() {
        return customData;
    }

    public List<String> getConversationGroupList() {
        return conversationGroupList;
    }

    public long getC2CReadTimestamp() {
        return c2CReadTimestamp;
    }

    public long getGroupReadSequence() {
        return groupReadSequence;
    }
}
