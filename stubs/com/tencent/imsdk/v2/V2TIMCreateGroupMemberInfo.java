/* Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): a member to put into a group as it is created. */
package com.tencent.imsdk.v2;

public class V2TIMCreateGroupMemberInfo {
    String userID;
    int role;

    public V2TIMCreateGroupMemberInfo() {
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setRole(int role) {
        this.role = role;
    }
}
