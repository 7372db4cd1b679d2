/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): the community listeners. Nothing in this process makes
 * topics or permission groups, so the in-memory server (see V2TIMManager) has nothing to tell them.
 */
package com.tencent.imsdk.v2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class V2TIMCommunityManager {
    private final List<V2TIMCommunityListener> communityListeners = new CopyOnWriteArrayList<>();

    public void addCommunityListener(V2TIMCommunityListener listener) {
        communityListeners.add(listener);
    }

    public void removeCommunityListener(V2TIMCommunityListener listener) {
        communityListeners.remove(listener);
    }
}
