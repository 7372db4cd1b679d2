/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): the groups of the in-memory server (see V2TIMManager), with
 * their members. A group's type is Work, Public, Meeting, AVChatRoom or Community; unless it is set, a Work group
 * takes no one who asks to join, and the others take anyone at once (there is no approval here). The owner cannot
 * quit, only dismiss it; the owner and admins set its name, introduction, notification, face and custom info. Anyone
 * reads a group's profile; its members read its member list, in one page. A group's attributes are set by its members
 * and read by anyone; each change tells the members all of them. The group listeners here hear what the server tells
 * the user logged in here.
 */
package com.tencent.imsdk.v2;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class V2TIMGroupManager {
    private static final List<String> TYPES = Arrays.asList("Work", "Public", "Meeting", "AVChatRoom", "Community");
    private final Map<String, V2TIMGroupInfo> groups = new LinkedHashMap<>();
    private final Map<String, Map<String, V2TIMGroupMemberFullInfo>> members = new HashMap<>();
    private final Map<String, Map<String, String>> attributes = new HashMap<>();

    List<String> memberIDs(String groupID) {
        return groups.containsKey(groupID) ? new ArrayList<>(members.get(groupID).keySet()) : null;
    }

    V2TIMGroupMemberFullInfo member(String groupID, String userID) {
        return members.get(groupID).get(userID);
    }

    private V2TIMGroupMemberFullInfo newMember(String userID, int role) {
        V2TIMGroupMemberFullInfo member = new V2TIMGroupMemberFullInfo();
        V2TIMUserFullInfo profile = V2TIMManager.getInstance().profile(userID);
        member.userID = userID;
        member.nickName = profile == null ? null : profile.nickName;
        member.faceUrl = profile == null ? null : profile.faceUrl;
        member.role = role == 0 ? 200 : role;
        member.joinTime = System.currentTimeMillis() / 1000;
        return member;
    }

    /** Answers the error when groupID names no group, or a group the user logged in here is not in. */
    private boolean missing(String groupID, V2TIMCallback callback) {
        if (!groups.containsKey(groupID)) {
            callback.onError(V2TIMManager.ERR_NOT_FOUND, "no group " + groupID);
            return true;
        }
        if (!members.get(groupID).containsKey(V2TIMManager.getInstance().getLoginUser())) {
            callback.onError(V2TIMManager.ERR_NOT_ALLOWED, "not a member of " + groupID);
            return true;
        }
        return false;
    }

    public void createGroup(V2TIMGroupInfo info, List<V2TIMCreateGroupMemberInfo> memberList, V2TIMValueCallback<String> callback) {
        V2TIMManager.whenLoggedIn(V2TIMManager.answer(callback), () -> {
            String owner = V2TIMManager.getInstance().getLoginUser();
            String groupID = TextUtils.isEmpty(info.groupID) ? "@TGS#" + UUID.randomUUID().toString().substring(0, 8) : info.groupID;
            boolean valid = TYPES.contains(info.groupType) && !TextUtils.isEmpty(info.groupName) && info.groupAddOpt >= -1 && info.groupAddOpt <= 2;
            for (V2TIMCreateGroupMemberInfo m : memberList == null ? Collections.<V2TIMCreateGroupMemberInfo>emptyList() : memberList) {
                valid &= !TextUtils.isEmpty(m.userID) && (m.role == 0 || m.role == 200 || m.role == 300);
            }
            if (!valid) {
                callback.onError(V2TIMManager.ERR_INVALID_PARAMETERS, "invalid group type, name, add option or member");
                return;
            }
            if (groups.containsKey(groupID)) {
                callback.onError(V2TIMManager.ERR_NOT_ALLOWED, "group " + groupID + " exists");
                return;
            }
            V2TIMGroupInfo group = info.copy();
            group.groupID = groupID;
            group.owner = owner;
            group.createTime = System.currentTimeMillis() / 1000;
            if (group.groupAddOpt == -1) {
                group.groupAddOpt = "Work".equals(group.groupType) ? 0 : 2;
            }
            Map<String, V2TIMGroupMemberFullInfo> groupMembers = new LinkedHashMap<>();
            groupMembers.put(owner, newMember(owner, 400));
            if (memberList != null) {
                for (V2TIMCreateGroupMemberInfo m : memberList) {
                    groupMembers.put(m.userID, newMember(m.userID, m.role));
                }
            }
            groups.put(groupID, group);
            members.put(groupID, groupMembers);
            callback.onSuccess(groupID);
            for (V2TIMGroupListener listener : V2TIMManager.getInstance().groupListeners) {
                listener.onGroupCreated(groupID);
            }
        });
    }

    void join(String groupID, V2TIMCallback callback) {
        V2TIMManager.whenLoggedIn(callback, () -> {
            String userID = V2TIMManager.getInstance().getLoginUser();
            if (!groups.containsKey(groupID)) {
                callback.onError(V2TIMManager.ERR_NOT_FOUND, "no group " + groupID);
            } else if (members.get(groupID).containsKey(userID) || groups.get(groupID).groupAddOpt == 0) {
                callback.onError(V2TIMManager.ERR_NOT_ALLOWED, "cannot join " + groupID);
            } else {
                V2TIMGroupMemberFullInfo member = newMember(userID, 200);
                members.get(groupID).put(userID, member);
                callback.onSuccess();
                for (V2TIMGroupListener listener : V2TIMManager.getInstance().groupListeners) {
                    listener.onMemberEnter(groupID, Collections.singletonList(member));
                }
            }
        });
    }

    void quit(String groupID, V2TIMCallback callback) {
        V2TIMManager.whenLoggedIn(callback, () -> {
            if (missing(groupID, callback)) {
                return;
            }
            String userID = V2TIMManager.getInstance().getLoginUser();
            if (userID.equals(groups.get(groupID).owner)) {
                callback.onError(V2TIMManager.ERR_NOT_ALLOWED, "the owner cannot quit, only dismiss " + groupID);
                return;
            }
            members.get(groupID).remove(userID);
            callback.onSuccess();
            for (V2TIMGroupListener listener : V2TIMManager.getInstance().groupListeners) {
                listener.onQuitFromGroup(groupID);
            }
        });
    }

    void dismiss(String groupID, V2TIMCallback callback) {
        V2TIMManager.whenLoggedIn(callback, () -> {
            if (missing(groupID, callback)) {
                return;
            }
            String userID = V2TIMManager.getInstance().getLoginUser();
            if (!userID.equals(groups.get(groupID).owner)) {
                callback.onError(V2TIMManager.ERR_NOT_ALLOWED, "only the owner dismisses " + groupID);
                return;
            }
            V2TIMGroupMemberFullInfo owner = members.get(groupID).get(userID);
            groups.remove(groupID);
            members.remove(groupID);
            attributes.remove(groupID);
            callback.onSuccess();
            for (V2TIMGroupListener listener : V2TIMManager.getInstance().groupListeners) {
                listener.onGroupDismissed(groupID, owner);
            }
        });
    }

    public void getGroupsInfo(List<String> groupIDList, V2TIMValueCallback<List<V2TIMGroupInfoResult>> callback) {
        V2TIMManager.whenLoggedIn(V2TIMManager.answer(callback), () -> {
            List<V2TIMGroupInfoResult> results = new ArrayList<>();
            for (String groupID : groupIDList) {
                V2TIMGroupInfoResult result = new V2TIMGroupInfoResult();
                if (groups.containsKey(groupID)) {
                    result.groupInfo = groups.get(groupID).copy();
                    result.groupInfo.memberCount = members.get(groupID).size();
                } else {
                    result.resultCode = V2TIMManager.ERR_NOT_FOUND;
                    result.resultMessage = "no group " + groupID;
                }
                results.add(result);
            }
            callback.onSuccess(results);
        });
    }

    /** The owner, admins and members of a group that the filter names (0: all), in one page. */
    public void getGroupMemberList(String groupID, int filter, long nextSeq, V2TIMValueCallback<V2TIMGroupMemberInfoResult> callback) {
        V2TIMManager.whenLoggedIn(V2TIMManager.answer(callback), () -> {
            if (missing(groupID, V2TIMManager.answer(callback))) {
                return;
            }
            // nextSeq is never read: every member that the filter names comes back in one answer
            // whose nextSeq stays 0. The SDK uses 0 to mark the last page, so a caller that pages
            // until nextSeq is 0 stops after this one call.
            V2TIMGroupMemberInfoResult result = new V2TIMGroupMemberInfoResult();
            for (V2TIMGroupMemberFullInfo member : members.get(groupID).values()) {
                int role = member.role == 400 ? 1 : member.role == 300 ? 2 : 4;
                if (filter == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_FILTER_ALL || (filter & role) != 0) {
                    result.memberInfoList.add(member);
                }
            }
            callback.onSuccess(result);
        });
    }

    /** The owner and the admins set a group's name, introduction, notification, face and custom info; its members hear of it. */
    public void setGroupInfo(V2TIMGroupInfo info, V2TIMCallback callback) {
        V2TIMManager.whenLoggedIn(callback, () -> {
            if (missing(info.groupID, callback)) {
                return;
            }
            if (member(info.groupID, V2TIMManager.getInstance().getLoginUser()).role < 300) {
                callback.onError(V2TIMManager.ERR_NOT_ALLOWED, "only the owner and admins set the info of " + info.groupID);
                return;
            }
            V2TIMGroupInfo group = groups.get(info.groupID);
            String[] values = {info.groupName, info.introduction, info.notification, info.faceUrl};
            List<V2TIMGroupChangeInfo> changes = new ArrayList<>();
            for (int i = 0; i < values.length; i++) {
                if (values[i] != null) {
                    // the SDK's change types: name 1, introduction 2, notification 3, face 4
                    V2TIMGroupChangeInfo change = new V2TIMGroupChangeInfo();
                    change.type = i + 1;
                    change.value = values[i];
                    changes.add(change);
                }
            }
            group.groupName = values[0] != null ? values[0] : group.groupName;
            group.introduction = values[1] != null ? values[1] : group.introduction;
            group.notification = values[2] != null ? values[2] : group.notification;
            group.faceUrl = values[3] != null ? values[3] : group.faceUrl;
            if (info.customInfo != null) {
                group.customInfo = new HashMap<>(group.customInfo != null ? group.customInfo : Map.of());
                group.customInfo.putAll(info.customInfo);
            }
            group.lastInfoTime = System.currentTimeMillis() / 1000;
            callback.onSuccess();
            for (V2TIMGroupListener listener : V2TIMManager.getInstance().groupListeners) {
                listener.onGroupInfoChanged(info.groupID, changes);
            }
        });
    }

    public void getJoinedGroupList(V2TIMValueCallback<List<V2TIMGroupInfo>> callback) {
        V2TIMManager.whenLoggedIn(V2TIMManager.answer(callback), () -> {
            String userID = V2TIMManager.getInstance().getLoginUser();
            List<V2TIMGroupInfo> joined = new ArrayList<>();
            for (V2TIMGroupInfo group : groups.values()) {
                V2TIMGroupMemberFullInfo member = members.get(group.groupID).get(userID);
                if (member != null) {
                    V2TIMGroupInfo info = group.copy();
                    info.role = member.role;
                    info.joinTime = member.joinTime;
                    info.memberCount = members.get(group.groupID).size();
                    joined.add(info);
                }
            }
            callback.onSuccess(joined);
        });
    }

    public void initGroupAttributes(String groupID, HashMap<String, String> attributes, V2TIMCallback callback) {
        setAttributes(groupID, attributes, true, callback);
    }

    public void setGroupAttributes(String groupID, HashMap<String, String> attributes, V2TIMCallback callback) {
        setAttributes(groupID, attributes, false, callback);
    }

    /** Sets the given attributes, after removing all the others when replace. */
    private void setAttributes(String groupID, Map<String, String> changes, boolean replace, V2TIMCallback callback) {
        V2TIMManager.whenLoggedIn(callback, () -> {
            if (missing(groupID, callback)) {
                return;
            }
            Map<String, String> groupAttributes = attributes.computeIfAbsent(groupID, id -> new HashMap<>());
            if (replace) {
                groupAttributes.clear();
            }
            groupAttributes.putAll(changes);
            callback.onSuccess();
            for (V2TIMGroupListener listener : V2TIMManager.getInstance().groupListeners) {
                listener.onGroupAttributeChanged(groupID, new HashMap<>(groupAttributes));
            }
        });
    }

    /** The group's attributes of the given keys; all of them when keys is null. */
    public void getGroupAttributes(String groupID, List<String> keys, V2TIMValueCallback<Map<String, String>> callback) {
        V2TIMManager.whenLoggedIn(V2TIMManager.answer(callback), () -> {
            if (!groups.containsKey(groupID)) {
                callback.onError(V2TIMManager.ERR_NOT_FOUND, "no group " + groupID);
                return;
            }
            Map<String, String> result = new HashMap<>(attributes.getOrDefault(groupID, Collections.emptyMap()));
            if (keys != null) {
                result.keySet().retainAll(keys);
            }
            callback.onSuccess(result);
        });
    }
}
