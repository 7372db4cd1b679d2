/*
 * Relays group events from the Tencent IM SDK to a uni-app JavaScript callback. Each SDK group
 * event becomes a fastjson JSONObject carrying an "eventType" name and the group ID, plus that
 * event's own fields, and is sent with invokeAndKeepAlive. Member, change and topic objects are
 * converted by the shared RYIMDataModel singleton, while plain ID lists and maps are copied here.
 * setCallback and getListener may be called in either order, because each handler reads the
 * callback field only when its event fires. The listener object is built once, on the first
 * getListener call, and reused after that.
 */
package com.garviren.tencentavsmart;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.v2.V2TIMGroupChangeInfo;
import com.tencent.imsdk.v2.V2TIMGroupListener;
import com.tencent.imsdk.v2.V2TIMGroupMemberChangeInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMTopicInfo;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

public class RYGroupListener {
    /**
     * Target for every event payload. It stays null until setCallback runs, and while it is null
     * each handler returns before converting anything, so events that arrive earlier are dropped,
     * not queued.
     */
    private UniJSCallback mGroupListenCallback;
    /**
     * Cached listener, created lazily by getListener so that repeated calls hand out the same
     * instance instead of building new ones.
     */
    private V2TIMGroupListener mListener = null;
    /**
     * Converter from SDK objects to JSON. It is fetched once in the constructor and shared by
     * every handler in the anonymous listener.
     */
    private RYIMDataModel dataModel;
    public RYGroupListener(){
        dataModel = RYIMDataModel.getInstance();
    }

    /**
     * Swapping the callback takes effect from the next event, even if the listener was built
     * earlier, because handlers read the field each time. Passing null silences all events.
     */
    public  void setCallback(UniJSCallback callback){
        mGroupListenCallback = callback;
    }

    /**
     * Builds the anonymous listener only when none is cached, then returns the cached instance.
     */
    public V2TIMGroupListener getListener(){
        if(mListener==null){
            // Each override follows the same steps: call the base method, return early when no
            // callback is set, convert the arguments, then build a payload with "eventType" set to
            // the method name and "groupId".
            mListener=new V2TIMGroupListener(){
                @Override
                public void onMemberEnter(String groupID, List<V2TIMGroupMemberInfo> memberList) {
                    // The base V2TIMGroupListener method still runs first, so anything it does is
                    // kept before the JS payload is built.
                    super.onMemberEnter(groupID, memberList);
                    if(mGroupListenCallback==null){
                        return;
                    }
                    // The list of members who joined becomes a JSON array under "memberList", the
                    // same key used by the invite, kick and administrator events.
                    JSONArray list = dataModel.jsGroupMemberInfoList(memberList);
                    JSONObject ret = new JSONObject();
                    ret.put("eventType","onMemberEnter");
                    ret.put("groupId",groupID);
                    ret.put("memberList",list);
                    // invokeAndKeepAlive, unlike a one-shot invoke, leaves the uni-app callback
                    // registered, so this one JS function can receive many events over time.
                    mGroupListenCallback.invokeAndKeepAlive(ret);
                }

                @Override
                public void onMemberLeave(String groupID, V2TIMGroupMemberInfo member) {
                    super.onMemberLeave(groupID, member);
                    if(mGroupListenCallback==null){
                        return;
                    }
                    // A leave event carries a single member, so it is sent as an object under
                    // "member" rather than as an array.
                    JSONObject info = dataModel.jsGroupMemberInfo(member);
                    JSONObject ret = new JSONObject();
                    ret.put("eventType","onMemberLeave");
                    ret.put("groupId",groupID);
                    ret.put("member",info);
                    mGroupListenCallback.invokeAndKeepAlive(ret);
                }

                @Override
                public void onMemberInvited(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) {
                    super.onMemberInvited(groupID, opUser, memberList);
                    if(mGroupListenCallback==null){
                        return;
                    }
                    // The opUser argument and the affected members are converted separately and
                    // sent under "opUser" and "memberList".
                    JSONObject opUserInfo = dataModel.jsGroupMemberInfo(opUser);
                    JSONArray info = dataModel.jsGroupMemberInfoList(memberList);
                    JSONObject ret = new JSONObject();
                    ret.put("eventType","onMemberInvited");
                    ret.put("groupId",groupID);
                    ret.put("opUser",opUserInfo);
                    ret.put("memberList",info);
                    mGroupListenCallback.invokeAndKeepAlive(ret);
                }

                @Override
                public void onMemberKicked(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) {
                    super.onMemberKicked(groupID, opUser, memberList);
                    if(mGroupListenCallback==null){
                        return;
                    }
                    // Same payload shape as onMemberInvited; only the "eventType" string tells the
                    // two apart on the JS side.
                    JSONObject opUserInfo = dataModel.jsGroupMemberInfo(opUser);
                    JSONArray info = dataModel.jsGroupMemberInfoList(memberList);
                    JSONObject ret = new JSONObject();
                    ret.put("eventType","onMemberKicked");
                    ret.put("groupId",groupID);
                    ret.put("opUser",opUserInfo);
                    ret.put("memberList",info);
                    mGroupListenCallback.invokeAndKeepAlive(ret);
                }

                @Override
                public void onMemberInfoChanged(String groupID, List<V2TIMGroupMemberChangeInfo> v2TIMGroupMemberChangeInfoList) {
                super.onMemberInfoChanged(groupID,v2TIMGroupMemberChangeInfoList);
                    if(mGroupListenCallback==null){
                        return;
                    }
                    // Per-member change records are converted as a batch and sent under
                    // "infoList", the same key onGroupInfoChanged uses for group-level changes.
                    JSONArray infoList = dataModel.jsGroupMemberChangeInfoList(v2TIMGroupMemberChangeInfoList);
                    JSONObject ret = new JSONObject();
                    ret.put("eventType","onMemberInfoChanged");
                    ret.put("groupId",groupID);
                    ret.put("infoList",infoList);
                    mGroupListenCallback.invokeAndKeepAlive(ret);
                }

                @Override
                public void onAllGroupMembersMuted(String groupID, boolean isMute) {
                super.onAllGroupMembersMuted(groupID,isMute);
                    if(mGroupListenCallback==null){
                        return;
                    }
                    JSONObject ret = new JSONObject();
                    ret.put("eventType","onAllGroupMembersMuted");
                    ret.put("groupId",groupID);
                    // The flag is passed through unchanged: true when the event reports a mute,
                    // false when it reports an unmute.
                    ret.put("isMute",isMute);
                    mGroupListenCallback.invokeAndKeepAlive(ret);
                }

                @Override
                public void onMemberMarkChanged(String groupId, List<String> memberIDList, int markType, boolean enableMark) {
                    super.onMemberMarkChanged(groupId, memberIDList, markType, enableMark);
                    if(mGroupListenCallback==null){
                        return;
                    }
                    // Member IDs are copied one by one into a JSONArray in list order. For
                    // example, the IDs "u1" and "u2" become memberIdList ["u1","u2"]. The key here
                    // is "memberIdList", not the "memberList" used for converted member objects.
                    JSONArray memberList = new JSONArray();
                    for(int i=0;i<memberIDList.size();i++){
                        memberList.add(memberIDList.get(i));
                    }
                    JSONObject ret = new JSONObject();
                    ret.put("eventType","onMemberMarkChanged");
                    ret.put("groupId",groupId);
                    ret.put("memberIdList",memberList);
                    // markType is sent as the raw int from the SDK, and no mapping to names is
                    // done here.
                    ret.put("markType",markType);
                    ret.put("enableMark",enableMark);
                    mGroupListenCallback.invokeAndKeepAlive(ret);
                }

                @Override
                public void onGroupCreated(String groupID) {
                    super.onGroupCreated(groupID);
                    if(mGroupListenCallback==null){
                        return;
                    }
                    // Group creation carries no operator or member data, so the payload holds only
                    // the event name and group ID.
                    JSONObject ret = new JSONObject();
                    ret.put("eventType","onGroupCreated");
                    ret.put("groupId",groupID);
                    mGroupListenCallback.invokeAndKeepAlive(ret);
                }

                @Override
                public void onGroupDismissed(String groupID, V2TIMGroupMemberInfo opUser) {
                    super.onGroupDismissed(groupID, opUser);
                    if(mGroupListenCallback==null){
                        return;
                    }
                    // The operator is converted the same way as in the member events and sent
                    // under "opUser".
                    JSONObject opUserInfo = dataModel.jsGroupMemberInfo(opUser);
                    JSONObject ret = new JSONObject();
                    ret.put("eventType","onGroupDismissed");
                    ret.put("groupId",groupID);
                    ret.put("opUser",opUserInfo);
                    mGroupListenCallback.invokeAndKeepAlive(ret);
                }

                @Override
                public void onGroupRecycled(String groupID, V2TIMGroupMemberInfo opUser) {
                    super.onGroupRecycled(groupID, opUser);
                    if(mGroupListenCallback==null){
                        return;
                    }
                    // Same shape as onGroupDismissed, told apart only by "eventType".
                    JSONObject opUserInfo = dataModel.jsGroupMemberInfo(opUser);
                    JSONObject ret = new JSONObject();
                    ret.put("eventType","onGroupRecycled");
                    ret.put("groupId",groupID);
                    ret.put("opUser",opUserInfo);
                    mGroupListenCallback.invokeAndKeepAlive(ret);
                }

                @Override
                public void onGroupInfoChanged(String groupID, List<V2TIMGroupChangeInfo> changeInfos) {
                    super.onGroupInfoChanged(groupID, changeInfos);
                    if(mGroupListenCallback==null){
                        return;
                    }
                    // Group-level change records are converted in one call and sent as an array
                    // under "infoList".
                    JSONArray infoList = dataModel.jsGroupChangeInfoList(changeInfos);
                    JSONObject ret = new JSONObject();
                    ret.put("eventType","onGroupInfoChanged");
                    ret.put("groupId",groupID);
                    ret.put("infoList",infoList);
                    mGroupListenCallback.invokeAndKeepAlive(ret);
                }

                @Override
                public void onReceiveJoinApplication(String groupID, V2TIMGroupMemberInfo member, String opReason) {
                    super.onReceiveJoinApplication(groupID, member, opReason);
                    if(mGroupListenCallback==null){
                        return;
                    }
                    // The applicant is sent as "member", and the reason string is passed through
                    // untouched under "opReason".
                    JSONObject memberInfo = dataModel.jsGroupMemberInfo(member);
                    JSONObject ret = new JSONObject();
                    ret.put("eventType","onReceiveJoinApplication");
                    ret.put("groupId",groupID);
                    ret.put("member",memberInfo);
                    ret.put("opReason",opReason);
                    mGroupListenCallback.invokeAndKeepAlive(ret);
                }

                @Override
                public void onApplicationProcessed(String groupID, V2TIMGroupMemberInfo opUser, boolean isAgreeJoin, String opReason) {
                    super.onApplicationProcessed(groupID, opUser, isAgreeJoin, opReason);
                    if(mGroupListenCallback==null){
                        return;
                    }
                    // The payload combines the converted operator, the accept flag and the reason
                    // string. Keys are put in a different order here, but the default fastjson
                    // JSONObject is backed by a HashMap, so insertion order does not carry through
                    // anyway.
                    JSONObject opUserInfo = dataModel.jsGroupMemberInfo(opUser);
                    JSONObject ret = new JSONObject();
                    ret.put("eventType","onApplicationProcessed");
                    ret.put("opUser",opUserInfo);
                    ret.put("groupId",groupID);
                    ret.put("isAgreeJoin",isAgreeJoin);
                    ret.put("opReason",opReason);
                    mGroupListenCallback.invokeAndKeepAlive(ret);
                }

                @Override
                public void onGrantAdministrator(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) {
                    super.onGrantAdministrator(groupID, opUser, memberList);
                    if(mGroupListenCallback==null){
                        return;
                    }
                    // Grant and revoke use the same payload shape: an operator object plus an
                    // array of affected members.
                    JSONObject opUserInfo = dataModel.jsGroupMemberInfo(opUser);
                    JSONArray memberInfoList = dataModel.jsGroupMemberInfoList(memberList);
                    JSONObject ret = new JSONObject();
                    ret.put("eventType","onGrantAdministrator");
                    ret.put("groupId",groupID);
                    ret.put("opUser",opUserInfo);
                    ret.put("memberList",memberInfoList);
                    mGroupListenCallback.invokeAndKeepAlive(ret);
                }

                @Override
                public void onRevokeAdministrator(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) {
                    super.onRevokeAdministrator(groupID, opUser, memberList);
                    if(mGroupListenCallback==null){
                        return;
                    }
                    JSONObject opUserInfo = dataModel.jsGroupMemberInfo(opUser);
                    JSONArray info = dataModel.jsGroupMemberInfoList(memberList);
                    JSONObject ret = new JSONObject();
                    ret.put("eventType","onRevokeAdministrator");
                    ret.put("groupId",groupID);
                    ret.put("opUser",opUserInfo);
                    ret.put("memberList",info);
                    mGroupListenCallback.invokeAndKeepAlive(ret);
                }

                @Override
                public void onQuitFromGroup(String groupID) {
                    super.onQuitFromGroup(groupID);
                    if(mGroupListenCallback==null){
                        return;
                    }
                    // Only the group ID is sent, because the SDK callback gives nothing else to
                    // forward.
                    JSONObject ret = new JSONObject();
                    ret.put("eventType","onQuitFromGroup");
                    ret.put("groupId",groupID);
                    mGroupListenCallback.invokeAndKeepAlive(ret);
                }

                @Override
                public void onReceiveRESTCustomData(String groupID, byte[] customData) {
                    super.onReceiveRESTCustomData(groupID, customData);
                    if(mGroupListenCallback==null){
                        return;
                    }
                    // The raw bytes are decoded as UTF-8, so the JS side receives text under
                    // "data". Malformed byte sequences are replaced, not rejected, by the String
                    // constructor. For example, the bytes 0x68 0x69 arrive as "hi".
                    String customString = null;
                    try {
                        customString = new String(customData,"UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // If decoding threw, customString is still null; replacing it with an empty
                    // string means "data" is always present as a string.
                    if(customString==null){
                        customString="";
                    }
                    JSONObject ret = new JSONObject();
                    ret.put("eventType","onReceiveRESTCustomData");
                    ret.put("groupId",groupID);
                    ret.put("data",customString);
                    mGroupListenCallback.invokeAndKeepAlive(ret);
                }

                @Override
                public void onGroupAttributeChanged(String groupID, Map<String, String> groupAttributeMap) {
                    super.onGroupAttributeChanged(groupID, groupAttributeMap);
                    if(mGroupListenCallback==null){
                        return;
                    }
                    // Attribute entries are copied into a JSONObject so they reach JS as a plain
                    // key-to-string object. An empty map yields an empty object under
                    // "attributes".
                    JSONObject map = new JSONObject();
                    for (Map.Entry<String, String> entry : groupAttributeMap.entrySet()) {
                        map.put(entry.getKey(),entry.getValue());
                    }
                    JSONObject ret = new JSONObject();
                    ret.put("eventType","onGroupAttributeChanged");
                    ret.put("groupId",groupID);
                    ret.put("attributes",map);
                    mGroupListenCallback.invokeAndKeepAlive(ret);
                }

                @Override
                public void onGroupCounterChanged(String groupID, String key, long newValue) {
                    super.onGroupCounterChanged(groupID, key, newValue);
                    if(mGroupListenCallback==null){
                        return;
                    }
                    JSONObject ret = new JSONObject();
                    ret.put("eventType","onGroupCounterChanged");
                    ret.put("groupId",groupID);
                    ret.put("key",key);
                    // Only the changed counter's key and its new long value are sent, not the full
                    // counter set.
                    ret.put("newValue",newValue);
                    mGroupListenCallback.invokeAndKeepAlive(ret);
                }

                @Override
                public void onTopicCreated(String groupID, String topicID) {
                    super.onTopicCreated(groupID, topicID);
                    if(mGroupListenCallback==null){
                        return;
                    }
                    JSONObject ret = new JSONObject();
                    ret.put("eventType","onTopicCreated");
                    ret.put("groupId",groupID);
                    // Creation carries a single topic ID under "topicId", while deletion below
                    // sends an array under "topicIdList".
                    ret.put("topicId",topicID);
                    mGroupListenCallback.invokeAndKeepAlive(ret);
                }

                @Override
                public void onTopicDeleted(String groupID, List<String> topicIDList) {
                    super.onTopicDeleted(groupID, topicIDList);
                    if(mGroupListenCallback==null){
                        return;
                    }
                    // Deleted topic IDs are copied into a JSONArray in the order the SDK listed
                    // them.
                    JSONArray info = new JSONArray();
                    for(int i=0;i<topicIDList.size();i++){
                        info.add(topicIDList.get(i));
                    }
                    JSONObject ret = new JSONObject();
                    ret.put("eventType","onTopicDeleted");
                    ret.put("groupId",groupID);
                    ret.put("topicIdList",info);
                    mGroupListenCallback.invokeAndKeepAlive(ret);
                }

                @Override
                public void onTopicInfoChanged(String groupID, V2TIMTopicInfo topicInfo) {
                    super.onTopicInfoChanged(groupID, topicInfo);
                    if(mGroupListenCallback==null){
                        return;
                    }
                    // Topic details are converted by the data model and sent as one object under
                    // "topicInfo".
                    JSONObject info = dataModel.jsTopicInfo(topicInfo);
                    JSONObject ret = new JSONObject();
                    ret.put("eventType","onTopicInfoChanged");
                    ret.put("groupId",groupID);
                    ret.put("topicInfo",info);
                    mGroupListenCallback.invokeAndKeepAlive(ret);
                }
            };
        }
        // Every call after the first returns this same cached instance.
        return  mListener;
    }
}
