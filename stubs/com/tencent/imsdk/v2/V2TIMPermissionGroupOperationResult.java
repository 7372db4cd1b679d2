/* Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): a value the IM server hands out, read through its getters. */
package com.tencent.imsdk.v2;

public class V2TIMPermissionGroupOperationResult {
    int resultCode;
    String resultMessage;
    String permissionGroupID;

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public String getPermissionGroupID() {
        return permissionGroupID;
    }
}
