/* Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): a value the IM server hands out, read through its getters. */
package com.tencent.imsdk.v2;

public class V2TIMPermissionGroupInfo {
    String groupID;
    String permissionGroupID;
    String permissionGroupName;
    long groupPermission;
    String customData;
    long memberCount;

    public String getGroupID() {
        return groupID;
    }

    public String getPermissionGroupID() {
        return permissionGroupID;
    }

    public String getPermissionGroupName() {
        return permissionGroupName;
    }

    public long getGroupPermission() {
        return groupPermission;
    }

    public String getCustomData() {
        return customData;
    }

    public long getMemberCount() {
        return memberCount;
    }
}
