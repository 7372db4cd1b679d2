/* Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): a value the IM server hands out, read through its getters. */
package com.tencent.imsdk.v2;

public class V2TIMOfficialAccountInfoResult {
    int resultCode;
    String resultInfo;
    V2TIMOfficialAccountInfo officialAccountInfo;

    public int getResultCode() {
        return resultCode;
    }

    public String getResultInfo() {
        return resultInfo;
    }

    public V2TIMOfficialAccountInfo getOfficialAccountInfo() {
        return officialAccountInfo;
    }
}
