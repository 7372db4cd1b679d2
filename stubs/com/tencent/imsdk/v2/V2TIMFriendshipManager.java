/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): the friend listeners. Nothing in this process makes
 * friends or follows, so the in-memory server (see V2TIMManager) has nothing to tell them.
 */
package com.tencent.imsdk.v2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class V2TIMFriendshipManager {
    private final List<V2TIMFriendshipListener> friendListeners = new CopyOnWriteArrayList<>();

    public void addFriendListener(V2TIMFriendshipListener listener) {
        friendListeners.add(listener);
    }

    public void removeFriendListener(V2TIMFriendshipListener listener) {
        friendListeners.remove(listener);
    }
}
