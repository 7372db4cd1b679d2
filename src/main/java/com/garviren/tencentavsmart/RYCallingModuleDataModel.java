/*
 * Converts instant-messaging SDK objects and enum ints into JSON objects, arrays and ints, and
 * maps some values the other way for calls into the SDK. The js* object converters return an empty
 * JSONObject for null input, and the list converters return an empty JSONArray for a null or empty
 * list. Nested fields are built by calling the private enum mappers and jsCustomInfo. Every enum
 * mapper accepts a fixed set of codes and returns -911 for any other code. A shared instance comes
 * from getInstance.
 */
package com.garviren.tencentavsmart;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.v2.V2TIMGroupChangeInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberChangeInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMUserInfo;
import com.tencent.imsdk.v2.V2TIMUserStatus;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RYCallingModuleDataModel {
    /**
     * Holds the instance that getInstance hands out. The constructor is public, so other instances
     * can still be created.
     */
    public static RYCallingModuleDataModel instance = null;

    /**
     * The first call creates the instance. Later calls return the same object.
     */
    public static RYCallingModuleDataModel getInstance(){
        if (instance == null) {
            instance = new RYCallingModuleDataModel();
        }
        return instance;
    }

    public RYCallingModuleDataModel(){}

    /** 辅助函数 */
    public HashMap<String, byte[]> hyCustomInfo(JSONObject customInfo) {
        // Each value is read with getString, so non-string JSON values are stored as their text
        // form before UTF-8 encoding. For example, {"lv":"3"} becomes a map where "lv" holds the
        // one byte 0x33.
        HashMap<String, byte[]> map = new HashMap<>();
        for (String key : customInfo.keySet()) {
            String value = customInfo.getString(key);
            // Starts as an empty array, so if encoding throws, the key is still stored with zero
            // bytes.
            byte[] byteV = new byte[0];
            try {
                byteV = value.getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            map.put(key, byteV);
        }
        return map;
    }
    /**
     * The reverse of hyCustomInfo: a null map gives {}, and each byte value is decoded as UTF-8.
     * For example, bytes 0x68 0x69 become "hi".
     */
    private JSONObject jsCustomInfo(Map<String, byte[]> customInfo){
        JSONObject map = new JSONObject();
        if (customInfo == null) return map;
        for (String key : customInfo.keySet()) {
            byte[] byteV = customInfo.get(key);
            // Falls back to "" if decoding throws, so the key is still present.
            String value = "";
            try {
                value = new String(byteV, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            map.put(key, value);
        }
        return map;
    }
    /**
     * Gender and allowType pass through their mappers, so an unrecognized SDK code arrives in JS
     * as -911. Custom info becomes a nested object of strings.
     */
    public JSONObject jsUserFullInfo(V2TIMUserFullInfo userFullInfo) {
        JSONObject map = new JSONObject();
        if (userFullInfo == null) return map;
        int gender = jsGender(userFullInfo.getGender());
        int allowType = jsFriendAllowType(userFullInfo.getAllowType());
        JSONObject customInfo = jsCustomInfo(userFullInfo.getCustomInfo());
        map.put("userId", userFullInfo.getUserID());
        map.put("nickName", userFullInfo.getNickName());
        map.put("faceUrl", userFullInfo.getFaceUrl());
        map.put("selfSignature", userFullInfo.getSelfSignature());
        map.put("gender", gender);
        map.put("role", userFullInfo.getRole());
        map.put("level", userFullInfo.getLevel());
        map.put("birthday", userFullInfo.getBirthday());
        map.put("allowType", allowType);
        map.put("customInfo", customInfo);
        return map;
    }
    /**
     * Keeps the list order. A null element becomes {} through jsUserFullInfo rather than being
     * skipped.
     */
    public JSONArray jsUserFullInfoList(List<V2TIMUserFullInfo> userFullInfoList){
        JSONArray userFullInfoListJson = new JSONArray();
        if (userFullInfoList == null || userFullInfoList.isEmpty()) return userFullInfoListJson;
        for (V2TIMUserFullInfo userFullInfo : userFullInfoList) {
            userFullInfoListJson.add(jsUserFullInfo(userFullInfo));
        }
        return userFullInfoListJson;
    }
    /**
     * The status type is remapped by jsUserStatusType. The userId and customStatus strings pass
     * through unchanged.
     */
    private JSONObject jsUserStatus(V2TIMUserStatus fullInfo){
        JSONObject map = new JSONObject();
        if (fullInfo == null) return map;
        int userStatusType = jsUserStatusType(fullInfo.getStatusType());
        map.put("userId", fullInfo.getUserID());
        map.put("statusType", userStatusType);
        map.put("customStatus", fullInfo.getCustomStatus());
        return map;
    }
    /**
     * Indexed loop with the same null/empty rule as the other list converters.
     */
    public JSONArray jsUserStatusList(List<V2TIMUserStatus> dataList) {
        JSONArray list = new JSONArray();
        if (dataList == null || dataList.size() == 0) return list;
        for (int i = 0; i < dataList.size(); i++) {
            list.add(jsUserStatus(dataList.get(i)));
        }
        return list;
    }
    /**
     * Copies only id, nickname and avatar URL, far less than jsUserFullInfo.
     */
    public JSONObject jsUserInfo(V2TIMUserInfo userInfo) {
        JSONObject map = new JSONObject();
        if (userInfo == null) return map;
        map.put("userId", userInfo.getUserID());
        map.put("nickName", userInfo.getNickName());
        map.put("faceUrl", userInfo.getFaceUrl());
        return map;
    }
    /**
     * Reads each field into a local first, then puts all five under camelCase keys. Null fields
     * are put as null.
     */
    public JSONObject jsGroupMemberInfo(V2TIMGroupMemberInfo memberInfo) {
        JSONObject map = new JSONObject();
        if (memberInfo == null) return map;
        String userID = memberInfo.getUserID(); // 群成员用户id
        String groupMemberNickName = memberInfo.getNickName(); // 群成员昵称
        String nameCard = memberInfo.getNameCard(); // 群成员名片
        String friendRemark = memberInfo.getFriendRemark();// 好友备注
        String faceUrl = memberInfo.getFaceUrl(); // 群成员头像
        map.put("userId", userID);
        map.put("nickName", groupMemberNickName);
        map.put("nameCard", nameCard);
        map.put("friendRemark", friendRemark);
        map.put("faceUrl", faceUrl);
        return map;
    }

    public JSONArray jsGroupMemberInfoList(List<V2TIMGroupMemberInfo> memberInfoList) {
        JSONArray infoList = new JSONArray();
        if (memberInfoList == null || memberInfoList.size() == 0) return infoList;
        for (V2TIMGroupMemberInfo memberInfo : memberInfoList) {
            infoList.add(jsGroupMemberInfo(memberInfo));
        }
        return infoList;
    }

    /**
     * muteTime stays a long, so JS receives it as a number with no unit conversion here.
     */
    private JSONObject jsGroupMemberChangeInfo(V2TIMGroupMemberChangeInfo memberChangeInfo) {
        JSONObject map = new JSONObject();
        if (memberChangeInfo == null) return map;
        String userID = memberChangeInfo.getUserID(); // 被禁言成员的 userID
        long muteTime = memberChangeInfo.getMuteTime(); // 被禁言成员的禁言时间
        map.put("userId", userID);
        map.put("muteTime", muteTime);
        return map;
    }

    public JSONArray jsGroupMemberChangeInfoList(List<V2TIMGroupMemberChangeInfo> changeInfoList) {
        JSONArray groupMemberChangeInfoJSONArray = new JSONArray();
        if (changeInfoList == null || changeInfoList.size() == 0) return groupMemberChangeInfoJSONArray;
        for (V2TIMGroupMemberChangeInfo memberInfo : changeInfoList) {
            groupMemberChangeInfoJSONArray.add(jsGroupMemberChangeInfo(memberInfo));
        }
        return groupMemberChangeInfoJSONArray;
    }
    /**
     * Besides the string value and key, both boolValue and intValue are always sent; JS picks the
     * relevant one by type.
     */
    private JSONObject jsGroupChangeInfo(V2TIMGroupChangeInfo groupChangeInfo) {
        JSONObject map = new JSONObject();
        if (groupChangeInfo == null) return map;

        int type = jsGroupInfoChangeType(groupChangeInfo.getType()); // 修改的群资料信息类型
        String oldValue = groupChangeInfo.getValue(); // 修改的群资料信息的新内容，若服务器配置了回调前置，该值是修改前的值
        String key = groupChangeInfo.getKey(); // 自定义群资料变更时对应的key

        // type is the remapped value from jsGroupInfoChangeType, not the SDK's raw code.
        map.put("type", type);
        map.put("value", oldValue);
        map.put("key", key);
        map.put("boolValue", groupChangeInfo.getBoolValue());
        map.put("intValue", groupChangeInfo.getIntValue());
        return map;
    }
    public JSONArray jsGroupChangeInfoList(List<V2TIMGroupChangeInfo> groupChangeInfoList){
        JSONArray list = new JSONArray();
        if (groupChangeInfoList == null || groupChangeInfoList.size() == 0) return list;
        for (V2TIMGroupChangeInfo groupChangeInfo : groupChangeInfoList) {
            list.add(jsGroupChangeInfo(groupChangeInfo));
        }
        return list;
    }
    /**
     * groupAddOpt and groupApproveOpt both go through jsGroupAddOpt. Role and recvOpt use their
     * own mappers, and custom info is decoded like user custom info.
     */
    private JSONObject jsGroupInfo(V2TIMGroupInfo groupInfo){
        JSONObject map = new JSONObject();
        if (groupInfo == null) return map;
        int groupAddOpt = jsGroupAddOpt(groupInfo.getGroupAddOpt());
        int groupApproveOpt = jsGroupAddOpt(groupInfo.getGroupApproveOpt());
        int role = jsGroupMemberRole(groupInfo.getRole());
        int recvOpt = jsReceiveMessageOpt(groupInfo.getRecvOpt());
        JSONObject customInfo = jsCustomInfo(groupInfo.getCustomInfo());
        map.put("groupId", groupInfo.getGroupID());
        map.put("groupType", groupInfo.getGroupType());
        map.put("isSupportTopic", groupInfo.isSupportTopic());
        map.put("groupName", groupInfo.getGroupName());
        map.put("notification", groupInfo.getNotification());
        map.put("introduction", groupInfo.getIntroduction());
        map.put("faceUrl", groupInfo.getFaceUrl());
        map.put("allMuted", groupInfo.isAllMuted());
        map.put("owner", groupInfo.getOwner());
        map.put("createTime", groupInfo.getCreateTime());
        map.put("groupAddOpt", groupAddOpt);
        map.put("groupApproveOpt", groupApproveOpt);
        map.put("lastInfoTime", groupInfo.getLastInfoTime());
        map.put("lastMessageTime", groupInfo.getLastMessageTime());
        map.put("memberCount", groupInfo.getMemberCount());
        map.put("onlineCount", groupInfo.getOnlineCount());
        map.put("memberMaxCount", groupInfo.getMemberMaxCount());
        map.put("role", role);
        map.put("recvOpt", recvOpt);
        map.put("joinTime", groupInfo.getJoinTime());
        map.put("customInfo", customInfo);
        return map;
    }

    /**
     * Same null/empty rule as the other list converters. A null element becomes {}.
     */
    public JSONArray jsGroupInfoList(List<V2TIMGroupInfo> groupInfoList){
        JSONArray list = new JSONArray();
        if (groupInfoList == null || groupInfoList.size() == 0) return list;
        for (V2TIMGroupInfo groupInfo : groupInfoList) {
            list.add(jsGroupInfo(groupInfo));
        }
        return list;
    }
    /** ------------------------------------- 枚举类型 ------------------------------------- */
    // 获取好友校验方式
    private int jsFriendAllowType(int allowType){
        // 无需验证
        if (0 == allowType) {
            return 0;
        }
        // 需要验证
        if (1 == allowType) {
            return 1;
        }
        // 拒绝任何人加好友
        if (2 == allowType) {
            return 2;
        }
        // Codes 0, 1 and 2 pass through unchanged. Any other value, including negatives, returns
        // -911.
        return -911;
    }

    /**
     * Pass-through for 0, 1 and 2. For example, 5 returns -911.
     */
    private int jsGender(int gender){
        if (0 == gender) {
            return 0;
        }
        if (1 == gender) {
            return 1;
        }
        if (2 == gender) {
            return 2;
        }
        return -911;
    }

    /**
     * Pass-through for 0, 1 and 2. It is also used for the approve option in jsGroupInfo.
     */
    private int jsGroupAddOpt(int groupAddOpt){
        if (0 == groupAddOpt) {
            return 0;
        }

        if (1 == groupAddOpt) {
            return 1;
        }

        if (2 == groupAddOpt) {
            return 2;
        }
        return -911;
    }

    /**
     * Compacts the SDK's codes 1–6, 8 and 10–12 into 0–9. For example, 8 gives 6 and 10 gives 7,
     * while 7 and 9 match no branch and give -911.
     */
    private int jsGroupInfoChangeType(int type){
        if (1 == type) {
            return 0;
        }
        if (2 == type) {
            return 1;
        }
        if (3 == type) {
            return 2;
        }
        if (4 == type) {
            return 3;
        }
        if (5 == type) {
            return 4;
        }
        if (6 == type) {
            return 5;
        }
        if (8 == type) {
            return 6;
        }
        if (10 == type) {
            return 7;
        }
        if (11 == type) {
            return 8;
        }
        if (12 == type) {
            return 9;
        }
        return -911;
    }

    /**
     * Only the codes 0, 200, 300 and 400 pass through unchanged. For example, 100 gives -911.
     */
    private int jsGroupMemberRole(int role){
        if (0 == role) {
            return 0;
        }

        if (200 == role) {
            return 200;
        }
        if (300 == role) {
            return 300;
        }
        if (400 == role) {
            return 400;
        }
        return -911;
    }

    /**
     * Pass-through for 0, 1 and 2. Any other code gives -911.
     */
    private int jsReceiveMessageOpt(int recvOpt){
        // 接收消息
        if (0 == recvOpt) {
            return 0;
        }

        // 不接收消息
        if (1 == recvOpt) {
            return 1;
        }

        // 接收消息但不离线推送
        if (2 == recvOpt) {
            return 2;
        }
        return -911;
    }

    /**
     * Package-private mapping in the other direction. The table matches jsFriendAllowType, so both
     * give the same output for any input.
     */
    int hyFriendAllowType(int allowType){
        // 无需验证
        if (0 == allowType) {
            return 0;
        }
        // 需要验证
        if (1 == allowType) {
            return 1;
        }
        // 拒绝任何人加好友
        if (2 == allowType) {
            return 2;
        }
        return -911;
    }

    /**
     * Same table as jsGender: 0, 1 and 2 pass through, and anything else gives -911.
     */
    int hyGender(int gender) {
        if (0 == gender) {
            return 0;
        }
        if (1 == gender) {
            return 1;
        }
        if (2 == gender) {
            return 2;
        }
        return -911;
    }

    /**
     * Public version of the group add-option table, also limited to 0, 1 and 2.
     */
    public int hyGroupAddOpt(int groupAddOpt) {
        if (0 == groupAddOpt) {
            return 0;
        }
        if (1 == groupAddOpt) {
            return 1;
        }
        if (2 == groupAddOpt) {
            return 2;
        }
        return -911;
    }
    /**
     * Same four role codes as jsGroupMemberRole. Callers must expect -911 for anything else before
     * passing the result to the SDK.
     */
    public int hyGroupMemberRole(int role) {
        if (0 == role) {
            return 0;
        }
        if (200 == role) {
            return 200;
        }
        if (300 == role) {
            return 300;
        }
        if (400 == role) {
            return 400;
        }
        return -911;
    }
    /**
     * Accepts 0 through 3. For example, 4 gives -911.
     */
    public int hyMessagePriority(int priority){
        if (0 == priority) {
            return 0;
        }
        if (1 == priority) {
            return 1;
        }
        if (2 == priority) {
            return 2;
        }
        if (3 == priority) {
            return 3;
        }
        return -911;
    }

    /**
     * Unlike the other tables, 0 is not accepted: only 1, 2 and 3 pass through, so 0 gives -911.
     */
    int jsLoginStatus(int status) {
        if (1 == status) {
            return 1;
        }
        if (2 == status) {
            return 2;
        }
        if (3 == status) {
            return 3;
        }
        return -911;
    }

    /**
     * Public table for user status codes 0 through 3. It is also used by jsUserStatus.
     */
    public int jsUserStatusType(int status) {
        if (0 == status) {
            return 0;
        }
        if (1 == status) {
            return 1;
        }
        if (2 == status) {
            return 2;
        }
        if (3 == status) {
            return 3;
        }
        return -911;
    }
}
