/* Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): a value the IM server hands out, read through its getters. */
package com.tencent.imsdk.v2;

public class V2TIMPermissionGroupMemberOperationResult {
    String memberID;
    int resultCode;

    public String getMemberID() {
        return memberID;
    }

    public int getResultCode() {
        return resultCode;
    }
}
