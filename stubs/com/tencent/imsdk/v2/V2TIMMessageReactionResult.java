/* Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): a value the IM server hands out, read through its getters. */
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMMessageReactionResult {
    int resultCode;
    String resultInfo;
    List<V2TIMMessageReaction> reactionList;

    public int getResultCode() {
        return resultCode;
    }

    public String getResultInfo() {
        return resultInfo;
    }

    public List<V2TIMMessageReaction> getReactionList() {
        return reactionList;
    }
}
