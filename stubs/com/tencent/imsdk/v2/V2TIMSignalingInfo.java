/* Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): an invitation, with the invitees who have not answered yet. */
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMSignalingInfo {
    String inviteID;
    String groupID;
    String inviter;
    List<String> inviteeList;
    String data;
    int timeout;
    int actionType;
    List<String> pending;

    public String getInviteID() {
        return inviteID;
    }

    public String getGroupID() {
        return groupID;
    }

    public String getInviter() {
        return inviter;
    }

    public List<String> getInviteeList() {
        return inviteeList;
    }

    public String getData() {
        return data;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getActionType() {
        return actionType;
    }
}
