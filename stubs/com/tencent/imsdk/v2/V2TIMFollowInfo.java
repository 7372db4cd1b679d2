/* Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): a value the IM server hands out, read through its getters. */
package com.tencent.imsdk.v2;

public class V2TIMFollowInfo {
    String userID;
    int resultCode;
    String resultInfo;
    long followingCount;
    long followersCount;
    long mutualFollowersCount;

    public String getUserID() {
        return userID;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultInfo() {
        return resultInfo;
    }

    public long getFollowingCount() {
        return followingCount;
    }

    public long getFollowersCount() {
        return followersCount;
    }

    public long getMutualFollowersCount() {
        return mutualFollowersCount;
    }
}
