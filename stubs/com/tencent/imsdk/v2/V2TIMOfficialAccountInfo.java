/* Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): a value the IM server hands out, read through its getters. */
package com.tencent.imsdk.v2;

public class V2TIMOfficialAccountInfo {
    String officialAccountID;
    String officialAccountName;
    String faceUrl;
    String ownerUserID;
    String organization;
    String introduction;
    String customData;
    long createTime;
    long subscriberCount;
    long subscribeTime;

    public String getOfficialAccountID() {
        return officialAccountID;
    }

    public String getOfficialAccountName() {
        return officialAccountName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public String getOwnerUserID() {
        return ownerUserID;
    }

    public String getOrganization() {
        return organization;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getCustomData() {
        return customData;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getSubscriberCount() {
        return subscriberCount;
    }

    public long getSubscribeTime() {
        return subscribeTime;
    }
}
