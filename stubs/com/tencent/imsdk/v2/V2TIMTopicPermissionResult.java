/* Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): a value the IM server hands out, read through its getters. */
package com.tencent.imsdk.v2;

public class V2TIMTopicPermissionResult {
    String topicID;
    int resultCode;
    String resultMessage;
    long topicPermission;
    String groupID;
    String permissionGroupID;

    public String getTopicID() {
        return topicID;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public long getTopicPermission() {
        return topicPermission;
    }

    public String getGroupID() {
        return groupID;
    }

    public String getPermissionGroupID() {
        return permissionGroupID;
    }
}
