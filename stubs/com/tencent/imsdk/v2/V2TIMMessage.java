/* Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): a message, as the server keeps it; its status is 1 while it is sent, 2 once sent, 3 if it failed. */
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMMessage {
    public static final int V2TIM_PRIORITY_NORMAL = 2;

    String msgID;
    long timestamp;
    String sender;
    String nickName;
    String friendRemark;
    String nameCard;
    String faceUrl;
    String groupID;
    String userID;
    long seq;
    long random;
    int status;
    boolean self;
    boolean read;
    boolean peerRead;
    boolean needReadReceipt;
    boolean supportMessageExtension;
    boolean broadcastMessage;
    int priority;
    List<String> groupAtUserList = new ArrayList<>();
    int elemType;
    V2TIMTextElem textElem;
    V2TIMCustomElem customElem;
    V2TIMImageElem imageElem;
    V2TIMSoundElem soundElem;
    V2TIMVideoElem videoElem;
    V2TIMFileElem fileElem;
    V2TIMLocationElem locationElem;
    V2TIMFaceElem faceElem;
    V2TIMGroupTipsElem groupTipsElem;
    V2TIMMergerElem mergerElem;
    String localCustomData;
    int localCustomInt;
    String cloudCustomData;
    boolean excludedFromUnreadCount;
    boolean excludedFromLastMessage;
    boolean excludedFromContentModeration;
    boolean riskContent;
    boolean disableCloudMessagePreHook;
    boolean disableCloudMessagePostHook;
    String customModerationConfigurationID;
    V2TIMOfflinePushInfo offlinePushInfo;
    V2TIMUserFullInfo revokerInfo;
    String revokeReason;
    V2TIMGroupMemberFullInfo pinnerInfo;

    /**
     * Messages here come from this package-private factory and its custom-data twin below, which
     * set only the elem type and element; apps of the SDK get their messages from
     * V2TIMMessageManager's create methods instead.
     */
    static V2TIMMessage text(String text) {
        V2TIMMessage message = new V2TIMMessage();
        message.elemType = 1;
        message.textElem = new V2TIMTextElem();
        message.textElem.text = text;
        return message;
    }

    static V2TIMMessage custom(byte[] data) {
        V2TIMMessage message = new V2TIMMessage();
        message.elemType = 2;
        message.customElem = new V2TIMCustomElem();
        message.customElem.data = data;
        return message;
    }

    public String getMsgID() {
        return msgID;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getSender() {
        return sender;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFriendRemark() {
        return friendRemark;
    }

    public String getNameCard() {
        return nameCard;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public String getGroupID() {
        return groupID;
    }

    public String getUserID() {
        return userID;
    }

    public long getSeq() {
        return seq;
    }

    public long getRandom() {
        return random;
    }

    public int getStatus() {
        return status;
    }

    public boolean isSelf() {
        return self;
    }

    public boolean isRead() {
        return read;
    }

    public boolean isPeerRead() {
        return peerRead;
    }

    public boolean isNeedReadReceipt() {
        return needReadReceipt;
    }

    public boolean isSupportMessageExtension() {
        return supportMessageExtension;
    }

    public boolean isBroadcastMessage() {
        return broadcastMessage;
    }

    public int getPriority() {
        return priority;
    }

    public List<String> getGroupAtUserList() {
        return groupAtUserList;
    }

    public int getElemType() {
        return elemType;
    }

    public V2TIMTextElem getTextElem() {
        return textElem;
    }

    public V2TIMCustomElem getCustomElem() {
        return customElem;
    }

    public V2TIMImageElem getImageElem() {
        return imageElem;
    }

    public V2TIMSoundElem getSoundElem() {
        return soundElem;
    }

    public V2TIMVideoElem getVideoElem() {
        return videoElem;
    }

    public V2TIMFileElem getFileElem() {
        return fileElem;
    }

    public V2TIMLocationElem getLocationElem() {
        return locationElem;
    }

    public V2TIMFaceElem getFaceElem() {
        return faceElem;
    }

    public V2TIMGroupTipsElem getGroupTipsElem() {
        return groupTipsElem;
    }

    public V2TIMMergerElem getMergerElem() {
        return mergerElem;
    }

    public String getLocalCustomData() {
        return localCustomData;
    }

    public int getLocalCustomInt() {
        return localCustomInt;
    }

    public String getCloudCustomData() {
        return cloudCustomData;
    }

    public boolean isExcludedFromUnreadCount() {
        return excludedFromUnreadCount;
    }

    public boolean isExcludedFromLastMessage() {
        return excludedFromLastMessage;
    }

    public boolean isExcludedFromContentModeration() {
        return excludedFromContentModeration;
    }

    public boolean hasRiskContent() {
        return riskContent;
    }

    public boolean isDisableCloudMessagePreHook() {
        return disableCloudMessagePreHook;
    }

    public boolean isDisableCloudMessagePostHook() {
        return disableCloudMessagePostHook;
    }

    public String getCustomModerationConfigurationID() {
        return customModerationConfigurationID;
    }

    public V2TIMOfflinePushInfo getOfflinePushInfo() {
        return offlinePushInfo;
    }

    public V2TIMUserFullInfo getRevokerInfo() {
        return revokerInfo;
    }

    public String getRevokeReason() {
        return revokeReason;
    }

    public V2TIMGroupMemberFullInfo getPinnerInfo() {
        return pinnerInfo;
    }
}
