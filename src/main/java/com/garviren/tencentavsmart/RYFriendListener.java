/*
 * Forwards Tencent IM friendship events (friend applications, friend list, blacklist, official
 * accounts, follow lists and friend groups) to a uni-app JavaScript callback. getListener builds
 * one V2TIMFriendshipListener on its first call and returns that same instance afterwards. Each
 * overridden event first calls the superclass method, then drops the event if no callback has been
 * set. Otherwise it turns the SDK objects into fastjson values through the shared RYIMDataModel,
 * tags them with an "eventType" string, and pushes them through invokeAndKeepAlive. Every handler
 * reads the callback field when its event fires, so setCallback may run before or after the
 * listener is registered with the SDK.
 */
package com.garviren.tencentavsmart;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.v2.V2TIMFriendApplication;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMFriendshipListener;
import com.tencent.imsdk.v2.V2TIMOfficialAccountInfo;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.List;

/**
 * 好友相关监听
 * */
public class RYFriendListener {
    /**
     * Target for every forwarded event. While it is null, all handlers return right after their
     * superclass call and the event is lost. Replacing it sends later events to the new callback.
     */
    private UniJSCallback mFriendListenCallback;
    /**
     * Cached listener, left null until the first getListener call creates it.
     */
    private V2TIMFriendshipListener mListener = null;
    /**
     * Taken from the singleton when this object is built. It holds the converters that turn SDK
     * friend, user and official-account objects into JSON.
     */
    private RYIMDataModel dataModel = RYIMDataModel.getInstance();

    /**
     * No null check is made, so passing null switches forwarding off for all event types at once.
     */
    public void setCallback(UniJSCallback callback) {
        mFriendListenCallback = callback;
    }

    /**
     * Builds the listener lazily and keeps it in mListener. Repeated calls return the identical
     * object, so the instance handed to the SDK for registering is the same one a later removal
     * would refer to.
     */
    public V2TIMFriendshipListener getListener() {
        if (mListener == null) {
            mListener = new V2TIMFriendshipListener() {

                /**
                 * 收到好友申请的回调
                 *
                 * @param applicationList 好友申请列表
                 */
                @Override
                public void onFriendApplicationListAdded(List<V2TIMFriendApplication> applicationList) {
                    super.onFriendApplicationListAdded(applicationList);

                    // The callback is checked before any conversion, so no JSON is built while
                    // nobody is listening.
                    if (null == mFriendListenCallback)
                        return;

                    // Application objects go through a dedicated converter, not the friend-info
                    // one used by the other list events.
                    JSONArray array = dataModel.jsFriendApplicationList(applicationList);
                    JSONObject json = new JSONObject();
                    json.put("eventType", "onFriendApplicationListAdded");
                    json.put("applicationList", array);
                    // invokeAndKeepAlive keeps the JavaScript callback alive after this call, so
                    // the same function keeps receiving every later friendship event. Each payload
                    // is one object whose "eventType" tells the events apart.
                    mFriendListenCallback.invokeAndKeepAlive(json);
                }

                /**
                 * 收到好友申请列表被删除的回调
                 *
                 * @param userIDList 用户的 ID 列表
                 */
                @Override
                public void onFriendApplicationListDeleted(List<String> userIDList) {
                    super.onFriendApplicationListDeleted(userIDList);
                    if (null == mFriendListenCallback)
                        return;

                    // The IDs are copied one by one into a JSONArray. For example, ["u1","u2"]
                    // yields
                    // {"eventType":"onFriendApplicationListDeleted","userIdList":["u1","u2"]}. A
                    // null list would throw a NullPointerException in the loop, while an empty
                    // list sends an empty array.
                    JSONArray array = new JSONArray();
                    for (String user : userIDList) {
                        array.add(user);
                    }

                    JSONObject json = new JSONObject();
                    json.put("eventType", "onFriendApplicationListDeleted");
                    json.put("userIdList", array);
                    mFriendListenCallback.invokeAndKeepAlive(json);
                }

                /**
                 * 收到好友申请已读的回调
                 */
                @Override
                public void onFriendApplicationListRead() {
                    super.onFriendApplicationListRead();

                    if (null == mFriendListenCallback)
                        return;

                    // This event has no data, so the payload holds only the event type.
                    JSONObject json = new JSONObject();
                    json.put("eventType", "onFriendApplicationListRead");
                    mFriendListenCallback.invokeAndKeepAlive(json);
                }

                /**
                 * 有新的好友的回调
                 *
                 * @param infoList 新增好友的资料列表
                 */
                @Override
                public void onFriendListAdded(List<V2TIMFriendInfo> infoList) {
                    super.onFriendListAdded(infoList);
                    if (null == mFriendListenCallback)
                        return;

                    // New friends are converted with jsFriendInfoList and sent under "infoList".
                    // The same converter serves the blacklist, profile-change and friend-group
                    // events.
                    JSONArray array = dataModel.jsFriendInfoList(infoList);
                    JSONObject json = new JSONObject();
                    json.put("eventType", "onFriendListAdded");
                    json.put("infoList", array);
                    mFriendListenCallback.invokeAndKeepAlive(json);
                }

                /**
                 * 好友被删除的回调
                 *
                 * @param userIDList 被删除的好友 ID 列表
                 */
                @Override
                public void onFriendListDeleted(List<String> userIDList) {
                    super.onFriendListDeleted(userIDList);
                    if (null == mFriendListenCallback)
                        return;

                    // Same copying as for application deletions: the removed friend IDs go out
                    // under "userIdList".
                    JSONArray array = new JSONArray();
                    for (String user : userIDList) {
                        array.add(user);
                    }

                    JSONObject json = new JSONObject();
                    json.put("eventType", "onFriendListDeleted");
                    json.put("userIdList", array);
                    mFriendListenCallback.invokeAndKeepAlive(json);
                }

                /**
                 * 黑名单新增时的回调
                 *
                 * @param infoList 黑名单用户列表
                 */
                @Override
                public void onBlackListAdd(List<V2TIMFriendInfo> infoList) {
                    super.onBlackListAdd(infoList);
                    if (null == mFriendListenCallback)
                        return;

                    // Blacklist additions arrive as friend-info objects, so they reuse the
                    // friend-info converter and the "infoList" key.
                    JSONArray array = dataModel.jsFriendInfoList(infoList);
                    JSONObject json = new JSONObject();
                    json.put("eventType", "onBlackListAdd");
                    json.put("infoList", array);
                    mFriendListenCallback.invokeAndKeepAlive(json);
                }

                /**
                 * 黑名单删除时的回调
                 *
                 * @param userIDList 被移出黑名单的用户 ID 列表
                 */
                @Override
                public void onBlackListDeleted(List<String> userIDList) {
                    super.onBlackListDeleted(userIDList);
                    if (null == mFriendListenCallback)
                        return;

                    // Users taken off the blacklist are reported by ID only, in the same
                    // "userIdList" shape as the other deletion events.
                    JSONArray array = new JSONArray();
                    for (String user : userIDList) {
                        array.add(user);
                    }

                    JSONObject json = new JSONObject();
                    json.put("eventType", "onBlackListDeleted");
                    json.put("userIdList", array);
                    mFriendListenCallback.invokeAndKeepAlive(json);
                }

                /**
                 * 资料更新的回调
                 *
                 * @param infoList 资料有变更的好友列表
                 */
                @Override
                public void onFriendInfoChanged(List<V2TIMFriendInfo> infoList) {
                    super.onFriendInfoChanged(infoList);
                    if (null == mFriendListenCallback)
                        return;

                    JSONArray array = dataModel.jsFriendInfoList(infoList);
                    JSONObject json = new JSONObject();
                    // The event name sent to JavaScript is "onFriendProfileChanged", not the SDK
                    // method name onFriendInfoChanged. Script code must listen for this string.
                    json.put("eventType", "onFriendProfileChanged");
                    json.put("infoList", array);
                    mFriendListenCallback.invokeAndKeepAlive(json);
                }

                /**
                 * 订阅公众号的回调
                 *
                 * @param info 公众号信息
                 */
                @Override
                public void onOfficialAccountSubscribed(V2TIMOfficialAccountInfo info) {
                    super.onOfficialAccountSubscribed(info);
                    if (null == mFriendListenCallback)
                        return;

                    // One account is converted into a single JSON object rather than an array, and
                    // is sent under "officialAccountInfo".
                    JSONObject obj = dataModel.jsOfficialAccountInfo(info);
                    JSONObject json = new JSONObject();
                    json.put("eventType", "onOfficialAccountSubscribed");
                    json.put("officialAccountInfo", obj);
                    mFriendListenCallback.invokeAndKeepAlive(json);
                }

                /**
                 * 取消订阅公众号的回调
                 *
                 * @param userID 公众号ID
                 */
                @Override
                public void onOfficialAccountUnsubscribed(String userID) {
                    super.onOfficialAccountUnsubscribed(userID);
                    if (null == mFriendListenCallback)
                        return;

                    JSONObject json = new JSONObject();
                    json.put("eventType", "onOfficialAccountUnsubscribed");
                    // The SDK passes the account ID as userID. It is sent unchanged under the key
                    // "officialAccountId".
                    json.put("officialAccountId", userID);
                    mFriendListenCallback.invokeAndKeepAlive(json);
                }

                /**
                 * 公众号被删除的回调
                 *
                 * @param userID 公众号ID
                 */
                @Override
                public void onOfficialAccountDeleted(String userID) {
                    super.onOfficialAccountDeleted(userID);
                    if (null == mFriendListenCallback)
                        return;

                    JSONObject json = new JSONObject();
                    json.put("eventType", "onOfficialAccountDeleted");
                    // Deletion uses the same ID-only payload as unsubscribe, told apart only by
                    // eventType.
                    json.put("officialAccountId", userID);
                    mFriendListenCallback.invokeAndKeepAlive(json);
                }

                /**
                 * 公众号信息更新的回调
                 *
                 * @param info 公众号信息
                 */
                @Override
                public void onOfficialAccountInfoChanged(V2TIMOfficialAccountInfo info) {
                    super.onOfficialAccountInfoChanged(info);
                    if (null == mFriendListenCallback)
                        return;

                    // An info change sends the same converted-object shape as a subscription.
                    JSONObject obj = dataModel.jsOfficialAccountInfo(info);
                    JSONObject json = new JSONObject();
                    json.put("eventType", "onOfficialAccountInfoChanged");
                    json.put("officialAccountInfo", obj);
                    mFriendListenCallback.invokeAndKeepAlive(json);
                }

                /**
                 * 我的关注列表的回调，userInfoList 关注列表发生变化时回调
                 *
                 * @param userInfoList 资料有变更的用户列表
                 * @param isAdd        true：关注 false：取消关注
                 */
                @Override
                public void onMyFollowingListChanged(List<V2TIMUserFullInfo> userInfoList, boolean isAdd) {
                    super.onMyFollowingListChanged(userInfoList, isAdd);
                    if (null == mFriendListenCallback)
                        return;

                    // The following, followers and mutual-followers events all share one payload
                    // shape: converted user list plus isAdd. For example, unfollowing two users
                    // sends {"eventType":"onMyFollowingListChanged","userInfoList":[…two
                    // users…],"isAdd":false}.
                    JSONArray array = dataModel.jsUserFullInfoList(userInfoList);
                    JSONObject json = new JSONObject();
                    json.put("eventType", "onMyFollowingListChanged");
                    json.put("userInfoList", array);
                    json.put("isAdd", isAdd);
                    mFriendListenCallback.invokeAndKeepAlive(json);
                }

                /**
                 * 我的粉丝列表的回调，userInfoList 粉丝列表发生变化时回调
                 *
                 * @param userInfoList 资料有变更的用户列表
                 * @param isAdd        true：增加粉丝 false：删除粉丝
                 */
                @Override
                public void onMyFollowersListChanged(List<V2TIMUserFullInfo> userInfoList, boolean isAdd) {
                    super.onMyFollowersListChanged(userInfoList, isAdd);
                    if (null == mFriendListenCallback)
                        return;

                    // The follower change reuses the full-user-info converter. isAdd true means
                    // followers were gained, false means they were lost.
                    JSONArray array = dataModel.jsUserFullInfoList(userInfoList);
                    JSONObject json = new JSONObject();
                    json.put("eventType", "onMyFollowersListChanged");
                    json.put("userInfoList", array);
                    json.put("isAdd", isAdd);
                    mFriendListenCallback.invokeAndKeepAlive(json);
                }

                /**
                 * 我的互关列表的回调，userInfoList 互关列表发生变化时回调
                 *
                 * @param userInfoList 资料有变更的用户列表
                 * @param isAdd        true：增加互关好友 false：减少互关好友
                 */
                @Override
                public void onMutualFollowersListChanged(List<V2TIMUserFullInfo> userInfoList, boolean isAdd) {
                    super.onMutualFollowersListChanged(userInfoList, isAdd);
                    if (null == mFriendListenCallback)
                        return;

                    // Mutual-follow changes use the same shape. Only the eventType separates them
                    // from the one-way follow events.
                    JSONArray array = dataModel.jsUserFullInfoList(userInfoList);
                    JSONObject json = new JSONObject();
                    json.put("eventType", "onMutualFollowersListChanged");
                    json.put("userInfoList", array);
                    json.put("isAdd", isAdd);
                    mFriendListenCallback.invokeAndKeepAlive(json);
                }

                @Override
                public void onFriendGroupCreated(String groupName, List<V2TIMFriendInfo> friendInfoList) {
                    super.onFriendGroupCreated(groupName, friendInfoList);
                    if (null == mFriendListenCallback)
                        return;

                    // Group creation sends the group name together with the converted info of the
                    // friends placed in it.
                    JSONArray array = dataModel.jsFriendInfoList(friendInfoList);
                    JSONObject json = new JSONObject();
                    json.put("eventType", "onFriendGroupCreated");
                    json.put("groupName", groupName);
                    json.put("friendInfoList", array);
                    mFriendListenCallback.invokeAndKeepAlive(json);
                }

                @Override
                public void onFriendGroupDeleted(List<String> groupNameList) {
                    super.onFriendGroupDeleted(groupNameList);
                    if (null == mFriendListenCallback)
                        return;

                    JSONArray array = new JSONArray();
                    // The index loop copies the names in order, with the same result as the
                    // for-each loops above. For example, ["work","family"] becomes
                    // "groupNameList":["work","family"].
                    for (int i = 0; i < groupNameList.size(); ++i) {
                        array.add(groupNameList.get(i));
                    }

                    JSONObject json = new JSONObject();
                    json.put("eventType", "onFriendGroupDeleted");
                    json.put("groupNameList", array);
                    mFriendListenCallback.invokeAndKeepAlive(json);
                }

                @Override
                public void onFriendGroupNameChanged(String oldName, String newName) {
                    super.onFriendGroupNameChanged(oldName, newName);
                    if (null == mFriendListenCallback)
                        return;

                    // A rename carries both names, so the script side can find the entry under its
                    // old name and relabel it.
                    JSONObject json = new JSONObject();
                    json.put("eventType", "onFriendGroupNameChanged");
                    json.put("oldGroupName", oldName);
                    json.put("newGroupName", newName);
                    mFriendListenCallback.invokeAndKeepAlive(json);

                }

                @Override
                public void onFriendsAddedToGroup(String groupName, List<V2TIMFriendInfo> friendInfoList) {
                    super.onFriendsAddedToGroup(groupName, friendInfoList);
                    if (null == mFriendListenCallback)
                        return;

                    // Adding friends to a group reuses the friend-info converter, keyed by the
                    // target group's name.
                    JSONArray array = dataModel.jsFriendInfoList(friendInfoList);
                    JSONObject json = new JSONObject();
                    json.put("eventType", "onFriendsAddedToGroup");
                    json.put("groupName", groupName);
                    json.put("friendInfoList", array);
                    mFriendListenCallback.invokeAndKeepAlive(json);
                }

                @Override
                public void onFriendsDeletedFromGroup(String groupName, List<String> friendIDList) {
                    super.onFriendsDeletedFromGroup(groupName, friendIDList);
                    if (null == mFriendListenCallback)
                        return;

                    // Friends removed from a group are reported by ID under "friendIdList". Script
                    // code must not look for the "userIdList" key used by the other deletion
                    // events.
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < friendIDList.size(); ++i) {
                        array.add(friendIDList.get(i));
                    }

                    JSONObject json = new JSONObject();
                    json.put("eventType", "onFriendsDeletedFromGroup");
                    json.put("groupName", groupName);
                    json.put("friendIdList", array);
                    mFriendListenCallback.invokeAndKeepAlive(json);
                }
            };
        }

        // Returns the cached listener, whether it was created just now or on an earlier call.
        return mListener;
    }

}
