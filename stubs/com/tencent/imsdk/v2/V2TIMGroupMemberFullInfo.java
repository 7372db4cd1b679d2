/* Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): a value the IM server hands out, read through its getters. */
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class V2TIMGroupMemberFullInfo extends V2TIMGroupMemberInfo {
    public static final int V2TIM_GROUP_MEMBER_FILTER_ALL = 0;

    int role;
    long muteUntil;
    long joinTime;
    List<String> onlineDevices = new ArrayList<>();
    Map<String, byte[]> customInfo;
    boolean online;

    public int getRole() {
        return role;
    }

    public long getMuteUntil() {
        return muteUntil;
    }

    public long getJoinTime() {
        return joinTime;
    }

    public List<String> getOnlineDevices() {
        return onlineDevices;
    }

    public Map<String, byte[]> getCustomInfo() {
        return customInfo;
    }

    public boolean isOnline() {
        return online;
    }
}
