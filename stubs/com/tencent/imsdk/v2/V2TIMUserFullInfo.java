/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): a user's profile. The setters also note each change, so
 * that setSelfInfo changes only the fields that were set.
 */
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class V2TIMUserFullInfo extends V2TIMUserInfo {
    public static final int V2TIM_GENDER_UNKNOWN = 0;
    public static final int V2TIM_GENDER_MALE = 1;
    public static final int V2TIM_GENDER_FEMALE = 2;

    String selfSignature;
    int gender;
    int allowType;
    long birthday;
    int level;
    int role;
    Map<String, byte[]> customInfo;
    final List<Consumer<V2TIMUserFullInfo>> changes = new ArrayList<>();

    public void setSelfSignature(String selfSignature) {
        this.selfSignature = selfSignature;
        changes.add(p -> p.selfSignature = selfSignature);
    }

    public void setGender(int gender) {
        this.gender = gender;
        changes.add(p -> p.gender = gender);
    }

    public void setAllowType(int allowType) {
        this.allowType = allowType;
        changes.add(p -> p.allowType = allowType);
    }

    public void setNickname(String nickName) {
        this.nickName = nickName;
        changes.add(p -> p.nickName = nickName);
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
        changes.add(p -> p.faceUrl = faceUrl);
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
        changes.add(p -> p.birthday = birthday);
    }

    public void setLevel(int level) {
        this.level = level;
        changes.add(p -> p.level = level);
    }

    public void setRole(int role) {
        this.role = role;
        changes.add(p -> p.role = role);
    }

    public void setCustomInfo(Map<String, byte[]> customInfo) {
        this.customInfo = customInfo;
        changes.add(p -> p.customInfo = customInfo);
    }

    public String getSelfSignature() {
        return selfSignature;
    }

    public int getGender() {
        return gender;
    }

    public int getAllowType() {
        return allowType;
    }

    public int getRole() {
        return role;
    }

    public int getLevel() {
        return level;
    }

    public long getBirthday() {
        return birthday;
    }

    public Map<String, byte[]> getCustomInfo() {
        return customInfo;
    }
}
