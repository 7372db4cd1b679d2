/* Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): a value the IM server hands out, read through its getters. */
package com.tencent.imsdk.v2;

public class V2TIMPermissionGroupInfoResult {
    int resultCode;
    String resultMessage;
    V2TIMPermissionGroupInfo permissionGroupInfo;

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public V2TIMPermissionGroupInfo getPermissionGroupInfo() {
        return permissionGroupInfo;
    }
}
