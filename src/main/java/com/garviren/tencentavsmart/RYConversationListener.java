/*
 * Forwards Tencent IM conversation events to a uni-app JavaScript callback: server sync progress,
 * new, changed and deleted conversations, unread count changes and conversation group changes.
 * getListener creates a single V2TIMConversationListener on first use. Each of its overrides
 * builds a fastjson JSONObject whose eventType names the event and passes it through
 * invokeAndKeepAlive, so one JS callback can receive many events. Conversation lists and filters
 * are converted by the RYIMDataModel instance taken in the constructor. The callback field is
 * checked when each event fires, so events are dropped until setCallback has supplied one.
 */
package com.garviren.tencentavsmart;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationListFilter;
import com.tencent.imsdk.v2.V2TIMConversationListener;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.List;

public class RYConversationListener {
    /**
     * Built on the first getListener call and reused by every later one.
     */
    private V2TIMConversationListener mListener = null;

    /**
     * Shared receiver for all conversation events; it stays null until setCallback runs.
     */
    private UniJSCallback mConversationListenCallback;

    /**
     * Serializes conversation lists and list filters into JSON for the payloads.
     */
    private RYIMDataModel dataModel;

    public RYConversationListener() {
        dataModel = RYIMDataModel.getInstance();
    }

    /**
     * May be called at any time; the listener reads this field when each event fires, so a
     * replacement applies to later events.
     */
    public void setCallback(UniJSCallback callback){
        mConversationListenCallback = callback;
    }

    /**
     * Lazy creation: the first call builds the anonymous listener and later calls return that same
     * object.
     */
    public V2TIMConversationListener getListener(){
        if(mListener == null){
            mListener = new V2TIMConversationListener(){

                /**
                 * SDK开始同步服务端的会话列表
                 */
                @Override
                public void onSyncServerStart() {
                    super.onSyncServerStart();

                    if(mConversationListenCallback ==null)
                        return;

                    // The three sync events carry no data beyond eventType, so the receiver tells
                    // start, finish and failure apart by that key alone.
                    JSONObject retData = new JSONObject();
                    retData.put("eventType","onSyncServerStart");
                    //    添加到 vue uni的更新组件中
                    mConversationListenCallback.invokeAndKeepAlive(retData);
                }

                /**
                 * SDK结束同步服务端的会话列表
                 */
                @Override
                public void onSyncServerFinish() {
                    super.onSyncServerFinish();
                    if(mConversationListenCallback ==null)
                        return;

                    JSONObject retData = new JSONObject();
                    retData.put("eventType","onSyncServerFinish");
                    //    添加到 vue uni的更新组件中
                    mConversationListenCallback.invokeAndKeepAlive(retData);
                }

                /**
                 * SDK同步服务端的会话列表失败
                 */
                @Override
                public void onSyncServerFailed() {
                    super.onSyncServerFailed();
                    if(mConversationListenCallback ==null)
                        return;

                    JSONObject retData = new JSONObject();
                    retData.put("eventType","onSyncServerFailed");
                    //    添加到 vue uni的更新组件中
                    mConversationListenCallback.invokeAndKeepAlive(retData);
                }

                /**
                 * 有新的会话
                 */
                @Override
                public void onNewConversation(List<V2TIMConversation> conversationList) {
                    super.onNewConversation(conversationList);

                    if(mConversationListenCallback ==null)
                        return;

                    // The data model serializes whole conversation objects, so new, changed and
                    // group-related events share one array format under conversationList.
                    JSONArray conversationArray = dataModel.jsConversationList(conversationList);

                    JSONObject retData = new JSONObject();
                    retData.put("eventType","onNewConversation");
                    retData.put("conversationList",conversationArray);
                    //    添加到 vue uni的更新组件中
                    mConversationListenCallback.invokeAndKeepAlive(retData);
                }

                /**
                 * 会话变更通知
                 */
                @Override
                public void onConversationChanged(List<V2TIMConversation> conversationList) {
                    super.onConversationChanged(conversationList);

                    if(mConversationListenCallback ==null)
                        return;

                    // Same conversion as onNewConversation; only the eventType differs, so the
                    // receiver can use one parser for both.
                    JSONArray conversationArray = dataModel.jsConversationList(conversationList);

                    JSONObject retData = new JSONObject();
                    retData.put("eventType","onConversationChanged");
                    retData.put("conversationList",conversationArray);
                    //    添加到 vue uni的更新组件中
                    mConversationListenCallback.invokeAndKeepAlive(retData);
                }

                /**
                 * 会话删除通知
                 */
                @Override
                public void onConversationDeleted(List<String> conversationIdList) {
                    super.onConversationDeleted(conversationIdList);

                    if(mConversationListenCallback ==null)
                        return;

                    // Deleted conversations arrive only as IDs and are copied in order; an empty
                    // list yields an empty array.
                    JSONArray idList = new JSONArray();

                    for(int i=0;i<conversationIdList.size();++i){
                        idList.add(conversationIdList.get(i));
                    }

                    JSONObject retData = new JSONObject();
                    retData.put("eventType","onConversationDeleted");
                    // Of the events in this listener, only this one sets status, and it is always
                    // true here.
                    retData.put("status",true);
                    retData.put("conversationIdList",idList);
                    //    添加到 vue uni的更新组件中
                    mConversationListenCallback.invokeAndKeepAlive(retData);
                }

                /**
                 * 会话未读总数变更通知
                 */
                @Override
                public void onTotalUnreadMessageCountChanged(long totalUnreadCount) {
                    super.onTotalUnreadMessageCountChanged(totalUnreadCount);

                    if(mConversationListenCallback ==null)
                        return;

                    JSONObject retData = new JSONObject();
                    retData.put("eventType","onTotalUnreadMessageCountChanged");
                    // The long count is stored as a JSON number. For example, 12 unread messages
                    // give totalUnreadCount 12.
                    retData.put("totalUnreadCount",totalUnreadCount);
                    //    添加到 vue uni的更新组件中
                    mConversationListenCallback.invokeAndKeepAlive(retData);


                }

                /**
                 * 按照会话过滤条件过滤的会话未读消息总数的变更通知
                 */
                @Override
                public void onUnreadMessageCountChangedByFilter(V2TIMConversationListFilter filter, long totalUnreadCount) {
                    super.onUnreadMessageCountChangedByFilter(filter, totalUnreadCount);

                    if(mConversationListenCallback ==null)
                        return;

                    // The serialized filter is sent with the count, so the receiver can tell which
                    // filtered view the total belongs to.
                    JSONObject filterObj = dataModel.jsConversationListFilter(filter);

                    JSONObject retData = new JSONObject();
                    retData.put("eventType","onUnreadMessageCountChangedByFilter");
                    retData.put("filter",filterObj);
                    retData.put("totalUnreadCount",totalUnreadCount);

                    //    添加到 vue uni的更新组件中
                    mConversationListenCallback.invokeAndKeepAlive(retData);

                }

                @Override
                public void onConversationGroupCreated(String groupName, List<V2TIMConversation> conversationList) {
                    super.onConversationGroupCreated(groupName, conversationList);
                    if(mConversationListenCallback ==null)
                        return;

                    // Only the serialized conversations are sent; the groupName argument is not
                    // included in this payload.
                    JSONArray idList = dataModel.jsConversationList(conversationList);

                    JSONObject retData = new JSONObject();
                    retData.put("eventType","onConversationGroupCreated");
                    retData.put("conversationList",idList);
                    //    添加到 vue uni的更新组件中
                    mConversationListenCallback.invokeAndKeepAlive(retData);

                }

                @Override
                public void onConversationGroupDeleted(String groupName) {
                    super.onConversationGroupDeleted(groupName);
                    if(mConversationListenCallback ==null)
                        return;

                    JSONObject retData = new JSONObject();
                    retData.put("eventType","onConversationGroupDeleted");
                    // Deletion reports only the group name and no conversation list.
                    retData.put("groupName",groupName);
                    //    添加到 vue uni的更新组件中
                    mConversationListenCallback.invokeAndKeepAlive(retData);
                }

                @Override
                public void onConversationGroupNameChanged(String oldName, String newName) {
                    super.onConversationGroupNameChanged(oldName, newName);
                    if(mConversationListenCallback ==null)
                        return;

                    JSONObject retData = new JSONObject();
                    // Both names are sent, so the receiver can match the old group name to the new
                    // one.
                    retData.put("eventType","onConversationGroupNameChanged");
                    retData.put("oldName",oldName);
                    retData.put("newName",newName);
                    //    添加到 vue uni的更新组件中
                    mConversationListenCallback.invokeAndKeepAlive(retData);
                }

                @Override
                public void onConversationsAddedToGroup(String groupName, List<V2TIMConversation> conversationList) {
                    super.onConversationsAddedToGroup(groupName, conversationList);
                    if(mConversationListenCallback ==null)
                        return;

                    // Unlike the creation event, this payload includes groupName together with the
                    // added conversations.
                    JSONArray idList = dataModel.jsConversationList(conversationList);

                    JSONObject retData = new JSONObject();
                    retData.put("eventType","onConversationsAddedToGroup");
                    retData.put("groupName",groupName);
                    retData.put("conversationList",idList);
                    //    添加到 vue uni的更新组件中
                    mConversationListenCallback.invokeAndKeepAlive(retData);
                }

                @Override
                public void onConversationsDeletedFromGroup(String groupName, List<V2TIMConversation> conversationList, int reason) {
                    super.onConversationsDeletedFromGroup(groupName, conversationList, reason);
                    if(mConversationListenCallback ==null)
                        return;

                    // Removed conversations are serialized in full, not reduced to IDs.
                    JSONArray idList = dataModel.jsConversationList(conversationList);

                    JSONObject retData = new JSONObject();
                    retData.put("eventType","onConversationsDeletedFromGroup");
                    retData.put("groupName",groupName);
                    retData.put("conversationList",idList);
                    // The SDK's int reason is passed through unchanged and is not interpreted
                    // here.
                    retData.put("reason",reason);
                    //    添加到 vue uni的更新组件中
                    mConversationListenCallback.invokeAndKeepAlive(retData);
                }

            };
        }

        // The same instance is returned each time, so registering it again hands the SDK the same
        // object.
        return mListener;
    }
}
