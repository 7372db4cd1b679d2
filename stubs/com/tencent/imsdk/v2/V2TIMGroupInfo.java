/* Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): a group's profile, and the user's place in it. */
package com.tencent.imsdk.v2;

import java.util.Map;

public class V2TIMGroupInfo implements Cloneable {
    String groupID;
    String groupType;
    String groupName;
    boolean supportTopic;
    String notification;
    String introduction;
    String faceUrl;
    boolean allMuted;
    int groupAddOpt = -1;
    String owner;
    long createTime;
    int groupApproveOpt;
    long lastInfoTime;
    long lastMessageTime;
    int memberCount;
    int onlineCount;
    int memberMaxCount;
    int role;
    int recvOpt;
    long joinTime;
    boolean enablePermissionGroup;
    long defaultPermissions;
    Map<String, byte[]> customInfo;

    public V2TIMGroupInfo() {
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setSupportTopic(boolean isSupportTopic) {
        this.supportTopic = isSupportTopic;
    }

    public void setNotification(String notification) {
        this.notification = notification;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }

    public void setAllMuted(boolean allMuted) {
        this.allMuted = allMuted;
    }

    public void setGroupAddOpt(int groupAddOpt) {
        this.groupAddOpt = groupAddOpt;
    }

    public void setCustomInfo(Map<String, byte[]> customInfo) {
        this.customInfo = customInfo;
    }

    public String getGroupID() {
        return groupID;
    }

    public String getGroupType() {
        return groupType;
    }

    public boolean isSupportTopic() {
        return supportTopic;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getNotification() {
        return notification;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public boolean isAllMuted() {
        return allMuted;
    }

    public String getOwner() {
        return owner;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getGroupAddOpt() {
        return groupAddOpt;
    }

    public int getGroupApproveOpt() {
        return groupApproveOpt;
    }

    public long getLastInfoTime() {
        return lastInfoTime;
    }

    public long getLastMessageTime() {
        return lastMessageTime;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public int getOnlineCount() {
        return onlineCount;
    }

    public int getMemberMaxCount() {
        return memberMaxCount;
    }

    public int getRole() {
        return role;
    }

    public int getRecvOpt() {
        return recvOpt;
    }

    public long getJoinTime() {
        return joinTime;
    }

    public boolean isEnablePermissionGroup() {
        return enablePermissionGroup;
    }

    public long getDefaultPermissions() {
        return defaultPermissions;
    }

    public Map<String, byte[]> getCustomInfo() {
        return customInfo;
    }

    V2TIMGroupInfo copy() {
        try {
            return (V2TIMGroupInfo) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
