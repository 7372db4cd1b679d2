/* Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): a value the IM server hands out, read through its getters. */
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMMessageReactionChangeInfo {
    String messageID;
    List<V2TIMMessageReaction> reactionList;

    public String getMessageID() {
        return messageID;
    }

    public List<V2TIMMessageReaction> getReactionList() {
        return reactionList;
    }
}
