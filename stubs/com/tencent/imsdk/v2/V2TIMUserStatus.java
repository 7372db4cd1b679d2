/* Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): a value the IM server hands out, read through its getters. */
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMUserStatus {
    String userID;
    int statusType;
    String customStatus;
    List<String> onlineDevices = new ArrayList<>();

    public String getUserID() {
        return userID;
    }

    public int getStatusType() {
        return statusType;
    }

    public String getCustomStatus() {
        return customStatus;
    }

    public List<String> getOnlineDevices() {
        return onlineDevices;
    }
}
