/*
 * Bridges Tencent IM community events to a uni-app JavaScript callback: topic changes, permission
 * group changes, permission group membership, topic permissions and custom REST data. getListener
 * builds one V2TIMCommunityListener on first use. Each of its overrides turns the event's
 * arguments into a fastjson JSONObject tagged with an eventType string and sends it through the
 * callback stored by setCallback. The callback field is read each time an event fires, so
 * setCallback may run before or after the listener is handed to the SDK, and events that arrive
 * while it is null are dropped. Topic and permission group objects are serialized by the
 * RYIMDataModel instance taken in the constructor.
 */
package com.garviren.tencentavsmart;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.v2.V2TIMCommunityListener;
import com.tencent.imsdk.v2.V2TIMPermissionGroupInfo;
import com.tencent.imsdk.v2.V2TIMTopicInfo;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RYCommunityListener {
    /**
     * Created on the first getListener call and returned by every later call, so all callers share
     * one listener object.
     */
    private V2TIMCommunityListener mListener = null;

    /**
     * Receives every event; null until setCallback runs, and each override returns early while it
     * is null.
     */
    private UniJSCallback mCommunityListenCallback;

    /**
     * Converter for the topic info and permission group info payloads.
     */
    private RYIMDataModel dataModel;

    public RYCommunityListener() {
        dataModel = RYIMDataModel.getInstance();
    }

    /**
     * Replaces the receiver. The listener reads this field when an event fires, so a new callback
     * takes effect on the already created listener without rebuilding it.
     */
    public void setCallback(UniJSCallback communityListenCallback){
        this.mCommunityListenCallback = communityListenCallback;
    }

    /**
     * Lazy creation: the first call builds the anonymous listener and later calls return that same
     * instance.
     */
    public V2TIMCommunityListener getListener(){
        if(mListener == null){
            mListener = new V2TIMCommunityListener(){

                @Override
                public void onCreateTopic(String groupID, String topicID) {
                    super.onCreateTopic(groupID, topicID);

                    if(mCommunityListenCallback == null)
                        return;

                    // Payload shape shared by all events: eventType names the override and the
                    // other keys carry its arguments. For example, groupID g1 and topicID t1 give
                    // {eventType:onCreateTopic, groupId:g1, topicId:t1}.
                    JSONObject retData = new JSONObject();
                    retData.put("eventType","onCreateTopic");
                    retData.put("groupId",groupID);
                    retData.put("topicId",topicID);
                    //    添加到 vue uni的更新组件中
                    mCommunityListenCallback.invokeAndKeepAlive(retData);
                }

                @Override
                public void onDeleteTopic(String groupID, List<String> topicIDList) {
                    super.onDeleteTopic(groupID, topicIDList);
                    if(mCommunityListenCallback ==null)
                        return;

                    // Copies the SDK list into a JSON array element by element, keeping its order;
                    // an empty list yields an empty topicIdList.
                    JSONArray idList = new JSONArray();

                    for(int i=0;i<topicIDList.size();++i){
                        idList.add(topicIDList.get(i));
                    }

                    JSONObject retData = new JSONObject();
                    retData.put("eventType","onDeleteTopic");
                    retData.put("groupId",groupID);
                    retData.put("topicIdList",idList);
                    //    添加到 vue uni的更新组件中
                    mCommunityListenCallback.invokeAndKeepAlive(retData);
                }

                @Override
                public void onChangeTopicInfo(String groupID, V2TIMTopicInfo topicInfo) {
                    super.onChangeTopicInfo(groupID, topicInfo);

                    if(mCommunityListenCallback ==null)
                        return;



                    // The data model serializes the topic info, so the keys the JS side sees under
                    // topicInfo are defined there and not here.
                    JSONObject topicInfoJson = dataModel.jsTopicInfo(topicInfo);

                    JSONObject retData = new JSONObject();
                    retData.put("eventType","onChangeTopicInfo");
                    retData.put("groupId",groupID);
                    retData.put("topicInfo",topicInfoJson);
                    //    添加到 vue uni的更新组件中
                    mCommunityListenCallback.invokeAndKeepAlive(retData);
                }

                @Override
                public void onReceiveTopicRESTCustomData(String topicID, byte[] data) {
                    super.onReceiveTopicRESTCustomData(topicID, data);
                    if(mCommunityListenCallback ==null)
                        return;

                    // Starts as null so a failed decode falls through to the empty-string fallback
                    // below.
                    String dataStr = null;
                    try {
                        // Decodes the raw custom bytes as UTF-8 text; the content is not parsed
                        // any further.
                        dataStr = new String(data,"UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    // Guarantees the data key always holds a string, which is empty when decoding
                    // threw.
                    dataStr=dataStr==null?"":dataStr;
                    JSONObject retData = new JSONObject();
                    retData.put("eventType","onReceiveTopicRESTCustomData");
                    retData.put("topicId",topicID);
                    retData.put("data",dataStr);
                    //    添加到 vue uni的更新组件中
                    mCommunityListenCallback.invokeAndKeepAlive(retData);
                }

                @Override
                public void onCreatePermissionGroup(String groupID, V2TIMPermissionGroupInfo info) {
                    super.onCreatePermissionGroup(groupID, info);
                    if(mCommunityListenCallback ==null)
                        return;

                    // Despite its name, this variable holds a single object: the created
                    // permission group as serialized by the data model.
                    JSONObject idList = dataModel.jsPermissionGroupInfo(info);

                    JSONObject retData = new JSONObject();
                    retData.put("eventType","onCreatePermissionGroup");
                    retData.put("groupId",groupID);
                    retData.put("permissionGroupInfo",idList);
                    //    添加到 vue uni的更新组件中
                    mCommunityListenCallback.invokeAndKeepAlive(retData);
                }

                @Override
                public void onDeletePermissionGroup(String groupID, List<String> permissionGroupIDList) {
                    super.onDeletePermissionGroup(groupID, permissionGroupIDList);
                    if(mCommunityListenCallback==null)
                        return;

                    // Copies the removed permission group IDs in order; an empty list gives an
                    // empty array.
                    JSONArray idList = new JSONArray();

                    for(int i = 0;i<permissionGroupIDList.size();++i){
                        idList.add(permissionGroupIDList.get(i));
                    }


                    // This payload carries only the ID list and does not forward the groupID
                    // argument.
                    JSONObject retData = new JSONObject();
                    retData.put("eventType","onDeletePermissionGroup");
                    retData.put("permissionGroupIdList",idList);
                    //    添加到 vue uni的更新组件中
                    mCommunityListenCallback.invokeAndKeepAlive(retData);
                }

                @Override
                public void onChangePermissionGroupInfo(String groupID, V2TIMPermissionGroupInfo info) {
                    super.onChangePermissionGroupInfo(groupID, info);
                    if(mCommunityListenCallback==null)
                        return;

                    // Only the serialized permission group info is sent; groupID is not included.
                    JSONObject idList = dataModel.jsPermissionGroupInfo(info);

                    JSONObject retData = new JSONObject();
                    retData.put("eventType","onChangePermissionGroupInfo");
                    retData.put("permissionGroupInfo",idList);
                    //    添加到 vue uni的更新组件中
                    mCommunityListenCallback.invokeAndKeepAlive(retData);
                }

                @Override
                public void onAddMembersToPermissionGroup(String groupID, String permissionGroupID, List<String> memberList) {
                    super.onAddMembersToPermissionGroup(groupID, permissionGroupID, memberList);
                    if(mCommunityListenCallback==null)
                        return;

                    // Member IDs are copied in order. For example, members u1 and u2 added to pg1
                    // give permissionGroupId pg1 and memberIdList [u1,u2].
                    JSONArray idList = new JSONArray();

                    for(int i = 0;i<memberList.size();++i){
                        idList.add(memberList.get(i));
                    }

                    JSONObject retData = new JSONObject();
                    retData.put("eventType","onAddMembersToPermissionGroup");
                    retData.put("permissionGroupId",permissionGroupID);
                    retData.put("memberIdList",idList);
                    //    添加到 vue uni的更新组件中
                    mCommunityListenCallback.invokeAndKeepAlive(retData);
                }

                @Override
                public void onRemoveMembersFromPermissionGroup(String groupID, String permissionGroupID, List<String> memberList) {
                    super.onRemoveMembersFromPermissionGroup(groupID, permissionGroupID, memberList);
                    if(mCommunityListenCallback==null)
                        return;

                    JSONArray idList = new JSONArray();

                    for(int i=0;i<memberList.size();++i){
                        idList.add(memberList.get(i));
                    }

                    // Same shape as the add event; the receiver tells the two apart by eventType
                    // alone.
                    JSONObject retData = new JSONObject();
                    retData.put("eventType","onRemoveMembersFromPermissionGroup");
                    retData.put("permissionGroupId",permissionGroupID);
                    retData.put("memberIdList",idList);
                    //    添加到 vue uni的更新组件中
                    mCommunityListenCallback.invokeAndKeepAlive(retData);
                }

                @Override
                public void onAddTopicPermission(String groupID, String permissionGroupID, HashMap<String, Long> topicIDToPermissionMap) {
                    super.onAddTopicPermission(groupID, permissionGroupID, topicIDToPermissionMap);

                    if(mCommunityListenCallback==null)
                        return;

                    // Rebuilds the topic-to-permission map as a JSON object keyed by topic ID,
                    // holding the Long permission value. For example, {t1=3} becomes
                    // topicPermissionMap {t1:3}.
                    JSONObject idList = new JSONObject();

                    // The raw Iterator and Map.Entry require the casts below; they hold because
                    // the parameter is declared HashMap<String, Long>.
                    Iterator item = topicIDToPermissionMap.entrySet().iterator();

                    while(item.hasNext()){
                        Map.Entry entry = (Map.Entry)item.next();

                        idList.put((String) entry.getKey(),(Long) entry.getValue());
                    }

                    JSONObject retData = new JSONObject();
                    retData.put("eventType","onAddTopicPermission");
                    retData.put("permissionGroupId",permissionGroupID);
                    retData.put("topicPermissionMap",idList);
                    //    添加到 vue uni的更新组件中
                    mCommunityListenCallback.invokeAndKeepAlive(retData);
                }

                @Override
                public void onDeleteTopicPermission(String groupID, String permissionGroupID, List<String> topicIDList) {
                    super.onDeleteTopicPermission(groupID, permissionGroupID, topicIDList);
                    if(mCommunityListenCallback==null)
                        return;

                    JSONArray idList = new JSONArray();

                    // Topic IDs whose permissions were removed from the group are copied in order
                    // into topicIdList.
                    for(int i = 0; i<topicIDList.size();++i){
                        idList.add(topicIDList.get(i));
                    }


                    JSONObject retData = new JSONObject();
                    retData.put("eventType","onDeleteTopicPermission");
                    retData.put("permissionGroupId",permissionGroupID);
                    retData.put("topicIdList",idList);
                    //    添加到 vue uni的更新组件中
                    mCommunityListenCallback.invokeAndKeepAlive(retData);
                }

                @Override
                public void onModifyTopicPermission(String groupID, String permissionGroupID, HashMap<String, Long> topicIDToPermissionMap) {
                    super.onModifyTopicPermission(groupID, permissionGroupID, topicIDToPermissionMap);
                    if(mCommunityListenCallback==null)
                        return;


                    // Same conversion as in onAddTopicPermission, so add and modify events give
                    // the JS side a topicPermissionMap of the same shape.
                    JSONObject idList = new JSONObject();
                    Iterator item = topicIDToPermissionMap.entrySet().iterator();

                    while(item.hasNext()){
                        Map.Entry entry  = (Map.Entry)item.next();

                        idList.put((String)entry.getKey(), (Long)entry.getValue());
                    }


                    JSONObject retData = new JSONObject();
                    retData.put("eventType","onModifyTopicPermission");
                    retData.put("permissionGroupId",permissionGroupID);
                    retData.put("topicPermissionMap",idList);
                    //    添加到 vue uni的更新组件中
                    mCommunityListenCallback.invokeAndKeepAlive(retData);
                }

            };
        }
        return mListener;
    }
}
