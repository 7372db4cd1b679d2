/* Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): how a message or invitation is pushed to an offline device. */
package com.tencent.imsdk.v2;

public class V2TIMOfflinePushInfo {
    String title;
    String desc;
    byte[] ext;
    boolean disablePush;
    String androidSound;
    String androidOPPOChannelID;
    String androidFCMChannelID;
    String androidXiaoMiChannelID;
    int androidVIVOClassification;
    String androidVIVOCategory;
    String androidHuaWeiCategory;

    public V2TIMOfflinePushInfo() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setExt(byte[] ext) {
        this.ext = ext;
    }

    public void disablePush(boolean disable) {
        this.disablePush = disable;
    }

    public void setAndroidSound(String sound) {
        this.androidSound = sound;
    }

    public void setAndroidOPPOChannelID(String channelID) {
        this.androidOPPOChannelID = channelID;
    }

    public void setAndroidFCMChannelID(String channelID) {
        this.androidFCMChannelID = channelID;
    }

    public void setAndroidXiaoMiChannelID(String channelID) {
        this.androidXiaoMiChannelID = channelID;
    }

    public void setAndroidVIVOClassification(int classification) {
        this.androidVIVOClassification = classification;
    }

    public void setAndroidVIVOCategory(String category) {
        this.androidVIVOCategory = category;
    }

    public void setAndroidHuaWeiCategory(String category) {
        this.androidHuaWeiCategory = category;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public byte[] getExt() {
        return ext;
    }

    public boolean isDisablePush() {
        return disablePush;
    }
}
