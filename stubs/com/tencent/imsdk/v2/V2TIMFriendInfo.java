/* Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): a value the IM server hands out, read through its getters. */
package com.tencent.imsdk.v2;

import java.util.List;
import java.util.Map;

public class V2TIMFriendInfo {
    String userID;
    String friendRemark;
    List<String> friendGroups;
    long friendAddTime;
    V2TIMUserFullInfo userProfile;
    Map<String, byte[]> friendCustomInfo;

    public String getUserID() {
        return userID;
    }

    public String getFriendRemark() {
        return friendRemark;
    }

    public List<String> getFriendGroups() {
        return friendGroups;
    }

    public long getFriendAddTime() {
        return friendAddTime;
    }

    public V2TIMUserFullInfo getUserProfile() {
        return userProfile;
    }

    public Map<String, byte[]> getFriendCustomInfo() {
        return friendCustomInfo;
    }
}
