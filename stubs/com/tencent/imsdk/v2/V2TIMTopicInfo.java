/* Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): a value the IM server hands out, read through its getters. */
package com.tencent.imsdk.v2;

import java.util.List;

/**
 * This stub has only getters, unlike the Tencent IM SDK, whose V2TIMTopicInfo also has setters so
 * that an app can fill one in to create a topic or to change its settings.
 */
public class V2TIMTopicInfo {
    String topicID;
    String topicName;
    String topicFaceUrl;
    String introduction;
    String notification;
    boolean allMute;
    long selfMuteTime;
    String customString;
    int recvOpt;
    String draftText;
    long unreadCount;
    V2TIMMessage lastMessage;
    long readSequence;
    List<V2TIMGroupAtInfo> groupAtInfoList;
    long createTime;
    long defaultPermissions;

    public String getTopicID() {
        return topicID;
    }

    public String getTopicName() {
        return topicName;
    }

    public String getTopicFaceUrl() {
        return topicFaceUrl;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getNotification() {
        return notification;
    }

    public boolean isAllMute() {
        return allMute;
    }

    public long getSelfMuteTime() {
        return selfMuteTime;
    }

    public String getCustomString() {
        return customString;
    }

    public int getRecvOpt() {
        return recvOpt;
    }

    public String getDraftText() {
        return draftText;
    }

    public long getUnreadCount() {
        return unreadCount;
    }

    public V2TIMMessage getLastMessage() {
        return lastMessage;
    }

    public long getReadSequence() {
        return readSequence;
    }

    public List<V2TIMGroupAtInfo> getGroupAtInfoList() {
        return groupAtInfoList;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getDefaultPermissions() {
        return defaultPermissions;
    }
}
