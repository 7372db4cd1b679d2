/* Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): a value the IM server hands out, read through its getters. */
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMFriendGroup {
    String name;
    long friendCount;
    List<String> friendIDList;

    public String getName() {
        return name;
    }

    public long getFriendCount() {
        return friendCount;
    }

    public List<String> getFriendIDList() {
        return friendIDList;
    }
}
