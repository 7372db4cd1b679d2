/* Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): a value the IM server hands out, read through its getters. */
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMMessageReaction {
    String reactionID;
    int totalUserCount;
    List<V2TIMUserInfo> partialUserList;
    boolean reactedByMyself;

    public String getReactionID() {
        return reactionID;
    }

    public int getTotalUserCount() {
        return totalUserCount;
    }

    public List<V2TIMUserInfo> getPartialUserList() {
        return partialUserList;
    }

    public boolean getReactedByMyself() {
        return reactedByMyself;
    }
}
