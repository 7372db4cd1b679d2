/* Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): a value the IM server hands out, read through its getters. */
package com.tencent.imsdk.v2;

public class V2TIMConversationListFilter {
    int conversationType;
    long markType;
    String conversationGroup;
    boolean hasUnreadCount;
    boolean hasGroupAtInfo;

    public int getConversationType() {
        return conversationType;
    }

    public long getMarkType() {
        return markType;
    }

    public String getConversationGroup() {
        return conversationGroup;
    }

    public boolean getHasUnreadCount() {
        return hasUnreadCount;
    }

    public boolean getHasGroupAtInfo() {
        return hasGroupAtInfo;
    }
}
