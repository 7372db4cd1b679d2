/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): the invitations of the in-memory server (see V2TIMManager).
 * An invitation has an id and reaches its invitees; each invitee accepts or rejects it once, and the inviter hears
 * of it; the inviter may cancel it while some invitee has not answered, and those invitees hear of it. After its
 * timeout (seconds; 0 is none) the inviter and the invitees who have not answered hear that it timed out. In a
 * group the inviter and the invitees must be members.
 */
package com.tencent.imsdk.v2;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Both invite and inviteInGroup ignore onlineUserOnly, and invite also ignores offlinePushInfo, so
 * every invitation here is handled the same way. In the Tencent IM SDK, setting onlineUserOnly to
 * true sends an invitation only to invitees who are online, and it is neither stored nor pushed
 * for those who are offline.
 */
public class V2TIMSignalingManager {
    private final Map<String, V2TIMSignalingInfo> invitations = new HashMap<>();
    private final List<V2TIMSignalingListener> signalingListeners = new CopyOnWriteArrayList<>();

    public void addSignalingListener(V2TIMSignalingListener listener) {
        signalingListeners.add(listener);
    }

    public void removeSignalingListener(V2TIMSignalingListener listener) {
        signalingListeners.remove(listener);
    }

    public String invite(String invitee, String data, boolean onlineUserOnly, V2TIMOfflinePushInfo offlinePushInfo, int timeout, V2TIMCallback callback) {
        return invite(null, TextUtils.isEmpty(invitee) ? Collections.<String>emptyList() : Collections.singletonList(invitee), data, timeout, callback);
    }

    public String inviteInGroup(String groupID, List<String> inviteeList, String data, boolean onlineUserOnly, int timeout, V2TIMCallback callback) {
        return invite(groupID, inviteeList, data, timeout, callback);
    }

    private String invite(String groupID, List<String> inviteeList, String data, int timeout, V2TIMCallback callback) {
        V2TIMSignalingInfo info = new V2TIMSignalingInfo();
        info.inviteID = UUID.randomUUID().toString();
        info.groupID = groupID;
        info.inviteeList = new ArrayList<>(inviteeList);
        info.pending = new ArrayList<>(inviteeList);
        info.data = data;
        info.timeout = timeout;
        V2TIMManager.whenLoggedIn(callback, () -> {
            info.inviter = V2TIMManager.getInstance().getLoginUser();
            List<String> members = groupID == null ? null : V2TIMManager.getGroupManager().memberIDs(groupID);
            if (inviteeList.isEmpty() || timeout < 0) {
                callback.onError(V2TIMManager.ERR_INVALID_PARAMETERS, "no invitee, or a negative timeout");
            } else if (groupID != null && (members == null || !members.contains(info.inviter) || !members.containsAll(inviteeList))) {
                callback.onError(V2TIMManager.ERR_NOT_ALLOWED, "the inviter and the invitees must be members of " + groupID);
            } else {
                invitations.put(info.inviteID, info);
                callback.onSuccess();
                if (inviteeList.contains(V2TIMManager.getInstance().getLoginUser())) {
                    for (V2TIMSignalingListener listener : signalingListeners) {
                        listener.onReceiveNewInvitation(info.inviteID, info.inviter, groupID, info.inviteeList, data);
                    }
                }
                if (timeout > 0) {
                    V2TIMManager.postDelayed(() -> expire(info), timeout * 1000L);
                }
            }
        });
        return info.inviteID;
    }

    private void expire(V2TIMSignalingInfo info) {
        if (invitations.remove(info.inviteID) == null) {
            return;
        }
        if (V2TIMManager.isHere(info.inviter) || info.pending.contains(V2TIMManager.getInstance().getLoginUser())) {
            for (V2TIMSignalingListener listener : signalingListeners) {
                listener.onInvitationTimeout(info.inviteID, info.pending);
            }
        }
    }

    public void cancel(String inviteID, String data, V2TIMCallback callback) {
        V2TIMManager.whenLoggedIn(callback, () -> {
            V2TIMSignalingInfo info = invitations.get(inviteID);
            if (info == null || !V2TIMManager.isHere(info.inviter)) {
                callback.onError(info == null ? V2TIMManager.ERR_NOT_FOUND : V2TIMManager.ERR_NOT_ALLOWED, "no invitation " + inviteID + " of this user");
                return;
            }
            invitations.remove(inviteID);
            callback.onSuccess();
            if (info.pending.contains(V2TIMManager.getInstance().getLoginUser())) {
                for (V2TIMSignalingListener listener : signalingListeners) {
                    listener.onInvitationCancelled(inviteID, info.inviter, data);
                }
            }
        });
    }

    public void accept(String inviteID, String data, V2TIMCallback callback) {
        answer(inviteID, data, true, callback);
    }

    public void reject(String inviteID, String data, V2TIMCallback callback) {
        answer(inviteID, data, false, callback);
    }

    private void answer(String inviteID, String data, boolean accepted, V2TIMCallback callback) {
        V2TIMManager.whenLoggedIn(callback, () -> {
            V2TIMSignalingInfo info = invitations.get(inviteID);
            String invitee = V2TIMManager.getInstance().getLoginUser();
            if (info == null || !info.pending.remove(invitee)) {
                callback.onError(info == null ? V2TIMManager.ERR_NOT_FOUND : V2TIMManager.ERR_NOT_ALLOWED, "no invitation " + inviteID + " for this user to answer");
                return;
            }
            if (info.pending.isEmpty()) {
                invitations.remove(inviteID);
            }
            callback.onSuccess();
            if (V2TIMManager.isHere(info.inviter)) {
                for (V2TIMSignalingListener listener : signalingListeners) {
                    if (accepted) {
                        listener.onInviteeAccepted(inviteID, invitee, data);
                    } else {
                        listener.onInviteeRejected(inviteID, invitee, data);
                    }
                }
            }
        });
    }
}
