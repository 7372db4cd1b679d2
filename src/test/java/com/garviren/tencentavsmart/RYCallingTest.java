/*
 * Robolectric tests that drive the IM module RYCallingModule and the calling component
 * RYTrtcCalling through the shared host. Each host.run batch is a bracketed list of steps, run in
 * order: a module call, the creation of a component under a ref, or a call on that ref. The tests
 * then read back the callback and event lines the steps left. Every test starts licensed and ends
 * by destroying the TRTCCalling shared instance and closing the host, because both outlive a
 * single test. Module calls need init and login first, and the component needs creation, init,
 * setCallingListener and login, in that order.
 */
package com.garviren.tencentavsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garviren.tencentavsmart.model.calling.TRTCCalling;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/** The IM module RYCallingModule and the calling component RYTrtcCalling, joined by the host. */
@RunWith(RobolectricTestRunner.class)
public class RYCallingTest extends RYAVSmartTestBase {
    /**
     * Runs before every test, so each starts licensed. Tests that check refusals drop the licence
     * afterwards by nulling RYAVSmartUtils.instance.
     */
    @Before
    public void setUp() {
        licensed();
    }

    @After
    public void tearDown() {
        // TRTCCalling comes from sharedInstance, so its call state and listeners would reach the
        // next test unless destroyed here.
        TRTCCalling.sharedInstance(RuntimeEnvironment.getApplication()).destroy();
        // Closed after the component's instance is destroyed, so every test gets a fresh host.
        host.close();
    }

    /** The module set up and logged in as user. */
    private void login(String user) {
        // Both steps go in one batch, so init runs before login. The user name is spliced
        // unescaped into both userId and userSig ('sig-' plus the user), so it must not contain a
        // quote.
        host.run("[{module:'RYCallingModule', method:'init', args:[{sdkAppId:1400000001}]},"
                + "{module:'RYCallingModule', method:'login', args:[{sdkAppId:1400000001, userId:'" + user + "', userSig:'sig-" + user + "'}]}]");
        // The test fails here unless login reported status true, so every later step can count on
        // a logged-in user.
        assertEquals(true, last("RYCallingModule.login").get("status"));
    }

    /**
     * Wraps a single module call. For example, module("logout", "{}") runs
     * [{module:'RYCallingModule', method:'logout', args:[{}]}]. The args text is placed raw inside
     * the args array.
     */
    private void module(String method, String args) {
        host.run("[{module:'RYCallingModule', method:'" + method + "', args:[" + args + "]}]");
    }

    // ---- the licence and the parameters

    @Test
    public void withoutALicenceTheModuleRefusesAndAMissingParameterAnswers110() {
        // Dropping the instance removes the licence that setUp granted. Full, valid parameters are
        // then refused with code 110 and the REFUSED message.
        RYAVSmartUtils.instance = null;
        module("init", "{sdkAppId:1400000001}");
        assertEquals(110, last("RYCallingModule.init").getIntValue("code"));
        assertEquals(REFUSED, last("RYCallingModule.init").getString("msg"));
        module("login", "{sdkAppId:1400000001, userId:'u', userSig:'s'}");
        assertEquals(REFUSED, last("RYCallingModule.login").getString("msg"));

        // The licence is still absent here, yet an empty init answers the sdkAppId message and not
        // REFUSED. A missing parameter is therefore reported ahead of the licence refusal.
        module("init", "{}");
        assertEquals(110, last("RYCallingModule.init").getIntValue("code"));
        assertEquals("sdkAppId参数为必填", last("RYCallingModule.init").getString("msg"));
    }

    // ---- module jobs

    @Test
    public void setUpAndTearDownEndTheCall() {
        // Module listener, component call and module destroy all run in one batch. The call to td2
        // is still open when destroy runs.
        login("td1");
        host.run("[{module:'RYCallingModule', method:'setCallingListener', args:[{}]},"
                + "{component:'RYTrtcCalling', ref:'c'}, {ref:'c', method:'init', args:[{}]},"
                + "{ref:'c', method:'call', args:[{userId:'td2', type:2}]},"
                + "{module:'RYCallingModule', method:'destroy', args:[{}]}]");
        assertEquals(true, last("RYCallingModule.init").get("status"));
        assertEquals(true, last("RYCallingModule.destroy").get("status"));
        // The only event the module listener hears is onCallEnd, so destroying the module ends the
        // open call.
        assertEquals(List.of("onCallEnd"), eventTypes("RYCallingModule.setCallingListener"));
    }

    @Test
    public void loginSessionLogsInAndOutOfIm() {
        // Login status is asserted as 1 while logged in and 3 after logout. After logout,
        // getLoginUser answers an empty userId and not null.
        login("ls1");
        module("getLoginUser", "{}");
        assertEquals("ls1", last("RYCallingModule.getLoginUser").getString("userId"));
        module("getLoginStatus", "{}");
        assertEquals(1, last("RYCallingModule.getLoginStatus").getIntValue("loginStatus"));

        module("logout", "{}");
        assertEquals(true, last("RYCallingModule.logout").get("status"));
        module("getLoginStatus", "{}");
        assertEquals(3, last("RYCallingModule.getLoginStatus").getIntValue("loginStatus"));
        module("getLoginUser", "{}");
        assertEquals("", last("RYCallingModule.getLoginUser").getString("userId"));

        // An empty userSig is present but empty, and answers 6017.
        module("login", "{sdkAppId:1400000001, userId:'ls1', userSig:''}");
        assertEquals(6017, last("RYCallingModule.login").getIntValue("code"));
        // A login with no userId and no userSig answers 110, a different code from the empty
        // userSig above.
        module("login", "{sdkAppId:1400000001}");
        assertEquals(110, last("RYCallingModule.login").getIntValue("code"));
    }

    @Test
    public void callEventsReachTheModuleOnceAndStopWhenRemoved() {
        // Both setCallingListener calls run before the component calls. Each event appears once in
        // the list, so the second registration replaces the first rather than adding a listener.
        login("ce1");
        // set twice: the second replaces the first
        host.run("[{module:'RYCallingModule', method:'setCallingListener', args:[{}]},"
                + "{module:'RYCallingModule', method:'setCallingListener', args:[{isUserVolume:true, isOnNetworkQuality:true}]},"
                + "{component:'RYTrtcCalling', ref:'c'}, {ref:'c', method:'init', args:[{}]},"
                + "{ref:'c', method:'call', args:[{userId:'ce1', type:2}]}]");
        // calling oneself: one's own line is busy
        List<JSONObject> events = events("RYCallingModule.setCallingListener");
        // Calling one's own userId yields onLineBusy for that user followed by onCallEnd. No call
        // stays open, so the next call to ce2 can start.
        assertEquals(List.of("onLineBusy", "onCallEnd"), eventTypes("RYCallingModule.setCallingListener"));
        assertEquals("ce1", events.get(0).getString("userId"));

        // in a call, the volumes and the network quality come as asked
        host.run("[{ref:'c', method:'call', args:[{userId:'ce2', type:2}]}]");
        // Advances the main looper clock by 2.1 seconds, so reports posted there with a delay run
        // before the events are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        events = events("RYCallingModule.setCallingListener");
        JSONObject volume = events.stream().filter(e -> e.getString("eventType").equals("onUserVoiceVolume")).findFirst().get();
        // The first volume entry is the local user ce1, as is the local network quality, because
        // isUserVolume and isOnNetworkQuality were set by the second, replacing listener.
        assertEquals("ce1", volume.getJSONArray("volumeList").getJSONObject(0).getString("userId"));
        JSONObject quality = events.stream().filter(e -> e.getString("eventType").equals("onNetworkQuality")).findFirst().get();
        assertEquals("ce1", quality.getJSONObject("localQuality").getString("userId"));

        // Removing twice still answers status true. The hangup after removal must add no event,
        // which the count check below proves.
        host.run("[{module:'RYCallingModule', method:'removeCallingListener', args:[{}]},"
                + "{module:'RYCallingModule', method:'removeCallingListener', args:[{}]},"
                + "{ref:'c', method:'hangup', args:[{}]}]");
        assertEquals(true, last("RYCallingModule.removeCallingListener").get("status"));
        // The same size as before the removal and hangup, so no onCallEnd reached the removed
        // listener.
        assertEquals(events.size(), events("RYCallingModule.setCallingListener").size());
    }

    @Test
    public void imConnectionAndProfileEventsReachTheSdkListeners() {
        // Uses a different sdkAppId and adds both SDK listeners before login, so the connection
        // events of that login are heard. The login here has no status check of its own.
        host.run("[{module:'RYCallingModule', method:'init', args:[{sdkAppId:1400000004}]},"
                + "{module:'RYCallingModule', method:'addSDKListener', args:[{}]},"
                + "{module:'RYCallingModule', method:'setSDKListener', args:[{}]},"
                + "{module:'RYCallingModule', method:'login', args:[{sdkAppId:1400000004, userId:'ip1', userSig:'s'}]},"
                + "{module:'RYCallingModule', method:'setSelfInfo', args:[{nickName:'Ip'}]}]");
        List<String> expected = List.of("onConnecting", "onConnectSuccess", "onSelfInfoUpdated");
        assertEquals(expected, eventTypes("RYCallingModule.addSDKListener"));
        assertEquals(expected, eventTypes("RYCallingModule.setSDKListener"));
        assertEquals("Ip", events("RYCallingModule.addSDKListener").get(2).getJSONObject("info").getString("nickName"));

        // The listenerId comes from the first callback of addSDKListener. That id is the handle
        // removeSDKListener needs below.
        String listenerId = host.lines("callback", "RYCallingModule.addSDKListener").get(0).getJSONObject("data").getString("listenerId");
        host.run("[{module:'RYCallingModule', method:'removeSDKListener', args:[{listenerId:'" + listenerId + "'}]},"
                + "{module:'RYCallingModule', method:'removeSDKListener', args:[{}]},"
                + "{module:'RYCallingModule', method:'setSelfInfo', args:[{nickName:'Ip2'}]}]");
        // Both lists stay at 3 after setSelfInfo 'Ip2'. Removing by id and removing with empty
        // args together silence both listeners.
        assertEquals(3, events("RYCallingModule.addSDKListener").size());
        assertEquals(3, events("RYCallingModule.setSDKListener").size());
    }

    @Test
    public void simpleMessagesAreSentAndAMessageToOneselfComesBack() {
        // Messages are sent to one's own userId, so the same logged-in user is both sender and
        // receiver.
        login("sm1");
        host.run("[{module:'RYCallingModule', method:'setSimpleMsgListener', args:[{}]},"
                + "{module:'RYCallingModule', method:'sendC2CTextMessage', args:[{text:'hi', userId:'sm1'}]},"
                + "{module:'RYCallingModule', method:'sendC2CCustomMessage', args:[{customMsg:'{\"k\":1}', userId:'sm1'}]},"
                + "{module:'RYCallingModule', method:'createGroup', args:[{groupType:'Public', groupName:'g', groupId:'sm-g'}]},"
                + "{module:'RYCallingModule', method:'sendGroupTextMessage', args:[{text:'all', groupId:'sm-g'}]},"
                + "{module:'RYCallingModule', method:'sendGroupCustomMessage', args:[{customMsg:'c', groupId:'no-such-group'}]}]");
        // The msgId from the send callback must match the msgId of the received event, tying the
        // received text message to this send.
        String msgId = host.lines("callback", "RYCallingModule.sendC2CTextMessage").get(0).getJSONObject("data").getString("msgId");
        List<JSONObject> events = events("RYCallingModule.setSimpleMsgListener");
        assertEquals(List.of("onRecvC2CTextMessage", "onRecvC2CCustomMessage"), eventTypes("RYCallingModule.setSimpleMsgListener"));
        assertEquals(msgId, events.get(0).getString("msgId"));
        assertEquals("hi", events.get(0).getString("text"));
        assertEquals("sm1", events.get(0).getJSONObject("sender").getString("userId"));
        assertEquals("{\"k\":1}", events.get(1).getString("customData"));
        // one's own group message is not handed back; a group that is not there answers an error
        assertEquals(true, last("RYCallingModule.sendGroupTextMessage").get("status"));
        // An unknown group answers 10010 for a group custom message.
        assertEquals(10010, last("RYCallingModule.sendGroupCustomMessage").getIntValue("code"));
        // Exactly one callback line, so the failed send answers once and does not also report
        // success.
        assertEquals(1, host.lines("callback", "RYCallingModule.sendGroupCustomMessage").size());
    }

    @Test
    public void signalingInvitationsReachTheInviteeAndTheirAnswersTheInviter() {
        login("si1");
        host.run("[{module:'RYCallingModule', method:'setSignalingListener', args:[{}]},"
                + "{module:'RYCallingModule', method:'invite', args:[{invitee:'si1', data:'play?'}]}]");
        // The inviteId from the invite's result is the handle that accept, reject and cancel take.
        String inviteId = last("RYCallingModule.invite").getString("inviteId");
        // Accepting twice in one batch: the first is accepted, and the second, on an invitation
        // already answered, answers 10010.
        host.run("[{module:'RYCallingModule', method:'accept', args:[{inviteId:'" + inviteId + "', data:'yes'}]},"
                + "{module:'RYCallingModule', method:'accept', args:[{inviteId:'" + inviteId + "', data:'yes'}]},"
                + "{module:'RYCallingModule', method:'invite', args:[{invitee:'si1', data:'again?'}]}]");
        assertEquals(10010, last("RYCallingModule.accept").getIntValue("code"));
        String second = last("RYCallingModule.invite").getString("inviteId");
        // The second invitation is rejected. The third has a 1-second timeout but is cancelled at
        // once below, so it never times out.
        host.run("[{module:'RYCallingModule', method:'reject', args:[{inviteId:'" + second + "', data:'no'}]},"
                + "{module:'RYCallingModule', method:'invite', args:[{invitee:'si1', data:'sorry', timeout:1}]}]");
        String third = last("RYCallingModule.invite").getString("inviteId");
        // The wait of 1100 ms on the fourth invitation outlasts its 1-second timeout, so
        // onInvitationTimeout fires before the next step. Cancelling the unknown id 'x' then
        // answers 110.
        host.run("[{module:'RYCallingModule', method:'cancel', args:[{inviteId:'" + third + "', data:'never mind'}]},"
                + "{module:'RYCallingModule', method:'invite', args:[{invitee:'si1', data:'late', timeout:1}], wait:1100},"
                + "{module:'RYCallingModule', method:'cancel', args:[{inviteId:'x'}]}]");
        // Each invitation is heard as onReceiveNewInvitation because inviter and invitee are the
        // same user. Its outcome follows in the order the steps ran: accepted, rejected,
        // cancelled, timed out.
        assertEquals(List.of("onReceiveNewInvitation", "onInviteeAccepted", "onReceiveNewInvitation", "onInviteeRejected",
                "onReceiveNewInvitation", "onInvitationCancelled", "onReceiveNewInvitation", "onInvitationTimeout"),
                eventTypes("RYCallingModule.setSignalingListener"));
        List<JSONObject> events = events("RYCallingModule.setSignalingListener");
        assertEquals(inviteId, events.get(0).getString("inviteId"));
        assertEquals("si1", events.get(0).getString("inviter"));
        assertEquals("play?", events.get(0).getString("data"));
        assertEquals("yes", events.get(1).getString("data"));
        assertEquals("no", events.get(3).getString("data"));
        assertEquals("never mind", events.get(5).getString("data"));
        // The timeout event lists the invitees that never answered; here that is only si1.
        assertEquals(List.of("si1"), events.get(7).getJSONArray("inviteeList").toJavaList(String.class));
        assertEquals(110, last("RYCallingModule.cancel").getIntValue("code"));

        // An unknown group answers 10007 for inviteInGroup, unlike the 10010 that an unknown group
        // gave for a group custom message.
        host.run("[{module:'RYCallingModule', method:'inviteInGroup', args:[{groupId:'no-such-group', inviteeList:['si1'], data:'d'}]}]");
        assertEquals(10007, last("RYCallingModule.inviteInGroup").getIntValue("code"));
    }

    @Test
    public void groupsAreCreatedJoinedQuitAndDismissed() {
        login("gr1");
        host.run("[{module:'RYCallingModule', method:'setGroupListener', args:[{}]},"
                + "{module:'RYCallingModule', method:'createGroup', args:[{groupType:'Public', groupName:'Hikers', groupId:'gr-hikers'}]},"
                + "{module:'RYCallingModule', method:'createGroupWithMemberList', args:[{groupInfo:{groupType:'Work', groupName:'Team', customInfo:{floor:'3'}}, memberList:[{userId:'gr2', role:200}]}]},"
                + "{module:'RYCallingModule', method:'createGroup', args:[{groupType:'Party', groupName:'x'}]},"
                + "{module:'RYCallingModule', method:'quitGroup', args:[{groupId:'gr-hikers'}]},"
                + "{module:'RYCallingModule', method:'getJoinedGroupList', args:[{}]}]");
        // createGroupWithMemberList was given no groupId, so the generated id is read from its
        // result and used below.
        String team = last("RYCallingModule.createGroupWithMemberList").getString("groupId");
        // The last createGroup, with groupType 'Party', answers 6017. Public and Work groups were
        // created, so the group type is checked.
        assertEquals(6017, last("RYCallingModule.createGroup").getIntValue("code"));
        // gr1, the owner of gr-hikers, cannot quit it and gets 10007. The group stays in the
        // joined list.
        assertEquals(10007, last("RYCallingModule.quitGroup").getIntValue("code"));
        JSONArray groups = last("RYCallingModule.getJoinedGroupList").getJSONArray("groupList");
        // The joined list comes in creation order: gr-hikers, then the generated team id.
        assertEquals(List.of("gr-hikers", team), groups.stream().map(g -> ((JSONObject) g).getString("groupId")).collect(Collectors.toList()));
        // The creator of gr-hikers is reported with role 400 and as owner.
        assertEquals(400, groups.getJSONObject(0).getIntValue("role"));
        assertEquals("gr1", groups.getJSONObject(0).getString("owner"));
        // memberCount is 2: the creator gr1 plus gr2 from memberList. customInfo passed inside
        // groupInfo comes back unchanged.
        assertEquals(2, groups.getJSONObject(1).getIntValue("memberCount"));
        assertEquals("3", groups.getJSONObject(1).getJSONObject("customInfo").getString("floor"));

        // gr2 joins the public group and quits it; gr1 dismisses it
        host.run("[{module:'RYCallingModule', method:'login', args:[{sdkAppId:1400000001, userId:'gr2', userSig:'s'}]},"
                + "{module:'RYCallingModule', method:'joinGroup', args:[{groupId:'gr-hikers', msg:'hello'}]},"
                + "{module:'RYCallingModule', method:'joinGroup', args:[{groupId:'" + team + "', msg:'hello'}]},"
                + "{module:'RYCallingModule', method:'quitGroup', args:[{groupId:'gr-hikers'}]},"
                + "{module:'RYCallingModule', method:'login', args:[{sdkAppId:1400000001, userId:'gr1', userSig:'s'}]},"
                + "{module:'RYCallingModule', method:'dismissGroup', args:[{groupId:'gr-hikers'}]},"
                + "{module:'RYCallingModule', method:'getJoinedGroupList', args:[{}]}]");
        // gr2's second joinGroup, for the team gr2 was put into at creation, answers 10007.
        assertEquals(10007, host.lines("callback", "RYCallingModule.joinGroup").get(1).getJSONObject("data").getIntValue("code"));
        // The listener was set while gr1 was logged in, yet keeps hearing events across the
        // switches to gr2 and back. onMemberEnter is gr2 joining gr-hikers, and onQuitFromGroup is
        // gr2 leaving it.
        assertEquals(List.of("onGroupCreated", "onGroupCreated", "onMemberEnter", "onQuitFromGroup", "onGroupDismissed"), eventTypes("RYCallingModule.setGroupListener"));
        assertEquals("gr2", events("RYCallingModule.setGroupListener").get(2).getJSONArray("memberList").getJSONObject(0).getString("userId"));
        // After gr-hikers is dismissed, only the team group is left for gr1.
        assertEquals(1, last("RYCallingModule.getJoinedGroupList").getJSONArray("groupList").size());
    }

    @Test
    public void profilesChangeOnlyInTheFieldsThatAreSet() {
        login("pr1");
        // The second setSelfInfo sets only selfSignature. The later getUsersInfo shows nickName,
        // gender and customInfo from the first call kept, so unset fields are left as they were.
        host.run("[{module:'RYCallingModule', method:'setSelfInfo', args:[{nickName:'Pat', gender:2, customInfo:{city:'Oslo'}}]},"
                + "{module:'RYCallingModule', method:'setSelfInfo', args:[{selfSignature:'hello'}]},"
                + "{module:'RYCallingModule', method:'getUsersInfo', args:[{userIdList:['pr1', 'nobody']}]},"
                + "{module:'RYCallingModule', method:'setSelfInfo', args:[{gender:7}]}]");
        JSONArray infoList = last("RYCallingModule.getUsersInfo").getJSONArray("infoList");
        // 'nobody' is simply left out of infoList rather than failing the whole call.
        assertEquals(1, infoList.size());
        assertEquals("Pat", infoList.getJSONObject(0).getString("nickName"));
        assertEquals(2, infoList.getJSONObject(0).getIntValue("gender"));
        assertEquals("hello", infoList.getJSONObject(0).getString("selfSignature"));
        assertEquals("Oslo", infoList.getJSONObject(0).getJSONObject("customInfo").getString("city"));
        // gender 7 answers 6017, while gender 2 above was accepted.
        assertEquals(6017, last("RYCallingModule.setSelfInfo").getIntValue("code"));
    }

    @Test
    public void offlinePushSettingsNeedALoginAndADeviceToken() {
        // The module is set up and then logged out, so doForeground runs with no login and answers
        // 6014.
        host.run("[{module:'RYCallingModule', method:'init', args:[{sdkAppId:1400000001}]},"
                + "{module:'RYCallingModule', method:'logout', args:[{}]},"
                + "{module:'RYCallingModule', method:'doForeground', args:[{}]}]");
        assertEquals(6014, last("RYCallingModule.doForeground").getIntValue("code"));
        login("op1");
        // Uses a full push config with businessId and deviceToken, then background with
        // unreadCount, then foreground. The last two steps omit their parameters.
        host.run("[{module:'RYCallingModule', method:'setOfflinePushConfig', args:[{businessId:1, deviceToken:'t'}]},"
                + "{module:'RYCallingModule', method:'doBackground', args:[{unreadCount:3}]},"
                + "{module:'RYCallingModule', method:'doForeground', args:[{}]},"
                + "{module:'RYCallingModule', method:'doBackground', args:[{}]},"
                + "{module:'RYCallingModule', method:'setOfflinePushConfig', args:[{}]}]");
        // Several calls of the same method run in this batch, so the first callback line is read
        // for the successful call and last() for the failing one.
        assertEquals(true, host.lines("callback", "RYCallingModule.setOfflinePushConfig").get(0).getJSONObject("data").get("status"));
        assertEquals(true, host.lines("callback", "RYCallingModule.doBackground").get(0).getJSONObject("data").get("status"));
        assertEquals(true, last("RYCallingModule.doForeground").get("status"));
        // doBackground without unreadCount answers 110.
        assertEquals(110, last("RYCallingModule.doBackground").getIntValue("code"));
        // setOfflinePushConfig with no businessId or deviceToken answers 6017 rather than 110.
        assertEquals(6017, last("RYCallingModule.setOfflinePushConfig").getIntValue("code"));
    }

    @Test
    public void theFourNewlyAttachedListenersHearNewMessagesUntilRemoved() {
        login("nl1");
        // init runs a second time, after login, now with docPath set to the app's files directory.
        // The four listeners are added before the two messages to oneself, so both messages are
        // heard.
        host.run("[{module:'RYCallingModule', method:'init', args:[{sdkAppId:1400000001, docPath:'" + RuntimeEnvironment.getApplication().getFilesDir() + "'}]},"
                + "{module:'RYCallingModule', method:'addAdvancedMsgListener', args:[{}]},"
                + "{module:'RYCallingModule', method:'addConversationListener', args:[{}]},"
                + "{module:'RYCallingModule', method:'addFriendListener', args:[{}]},"
                + "{module:'RYCallingModule', method:'addCommunityListener', args:[{}]},"
                + "{module:'RYCallingModule', method:'sendC2CTextMessage', args:[{text:'one', userId:'nl1'}]},"
                + "{module:'RYCallingModule', method:'sendC2CTextMessage', args:[{text:'two', userId:'nl1'}]}]");
        // Each of the four add calls must return a listenerId in its first callback.
        for (String kind : List.of("AdvancedMsg", "Conversation", "Friend", "Community")) {
            assertNotNull(host.lines("callback", "RYCallingModule.add" + kind + "Listener").get(0).getJSONObject("data").getString("listenerId"));
        }
        // One advanced-message event per message sent: 'one' first, then 'two'.
        List<JSONObject> messages = events("RYCallingModule.addAdvancedMsgListener");
        assertEquals(2, messages.size());
        assertEquals("one", messages.get(0).getJSONObject("message").getJSONObject("elem").getString("text"));
        // The first message creates the conversation and the second changes it. Each is followed
        // by an unread-count change.
        assertEquals(List.of("onNewConversation", "onTotalUnreadMessageCountChanged", "onConversationChanged", "onTotalUnreadMessageCountChanged"),
                eventTypes("RYCallingModule.addConversationListener"));
        // The fourth event carries a total unread count of 2, one for each message received.
        assertEquals(2, events("RYCallingModule.addConversationListener").get(3).getIntValue("totalUnreadCount"));

        String advanced = host.lines("callback", "RYCallingModule.addAdvancedMsgListener").get(0).getJSONObject("data").getString("listenerId");
        // The advanced listener is removed by its id. removeConversationListener is called with no
        // listenerId.
        host.run("[{module:'RYCallingModule', method:'removeAdvancedMsgListener', args:[{listenerId:'" + advanced + "'}]},"
                + "{module:'RYCallingModule', method:'removeConversationListener', args:[{}]},"
                + "{module:'RYCallingModule', method:'sendC2CTextMessage', args:[{text:'three', userId:'nl1'}]}]");
        // Still 2, so the removed advanced listener did not hear 'three'.
        assertEquals(2, events("RYCallingModule.addAdvancedMsgListener").size());
        // Removal without a listenerId answers 110, so the conversation listener stays attached.
        assertEquals(110, last("RYCallingModule.removeConversationListener").getIntValue("code"));
        // 6 events: the 4 from before plus the 2 that 'three' caused, again a conversation change
        // and an unread-count change.
        assertEquals(6, events("RYCallingModule.addConversationListener").size());
    }

    // ---- component jobs

    /** Component c set up, listening, and logged in as user; isServerAuth asks the licence. */
    private void component(String user, boolean isServerAuth) {
        // Creates the component under ref 'c' and runs init, setCallingListener and login in that
        // order. The isServerAuth boolean is spliced as the text true or false. Tests that reuse
        // 'c' refer to this component.
        host.run("[{component:'RYTrtcCalling', ref:'c'}, {ref:'c', method:'init', args:[{isServerAuth:" + isServerAuth + ", sdkAppId:1400000001}]},"
                + "{ref:'c', method:'setCallingListener', args:[{}]},"
                + "{ref:'c', method:'login', args:[{sdkAppId:1400000001, userId:'" + user + "', userSig:'sig'}]}]");
        // The test fails here unless c's login succeeded, so callers can place calls at once.
        assertEquals(true, last("c.login").get("status"));
    }

    private boolean screenKeptOn() {
        // Reads the activity window's current flags and tests only the FLAG_KEEP_SCREEN_ON bit.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void theComponentStartsLogsInAndListens() {
        // Three logins in a row, each read by position below: one missing userSig, one with
        // sdkAppId 0, one valid.
        host.run("[{component:'RYTrtcCalling', ref:'c'}, {ref:'c', method:'init', args:[{}]},"
                + "{ref:'c', method:'setCallingListener', args:[{}]},"
                + "{ref:'c', method:'login', args:[{sdkAppId:1400000001, userId:'cl1'}]},"
                + "{ref:'c', method:'login', args:[{sdkAppId:0, userId:'cl1', userSig:'sig'}]},"
                + "{ref:'c', method:'login', args:[{sdkAppId:1400000001, userId:'cl1', userSig:'sig'}]},"
                + "{ref:'c', method:'setBeautyStyle', args:[{mode:1}]}]");
        assertEquals(true, last("c.init").get("status"));
        assertEquals(true, last("c.setCallingListener").get("status"));
        // Every c.login callback's data, in call order, so each login attempt can be checked
        // separately.
        List<JSONObject> logins = host.lines("callback", "c.login").stream().map(l -> l.getJSONObject("data")).collect(Collectors.toList());
        assertEquals("userSig参数为必填", logins.get(0).getString("msg"));
        // sdkAppId 0 is present but answers code -1, not the parameter-missing message.
        assertEquals(-1, logins.get(1).getIntValue("code"));
        assertEquals(true, logins.get(2).get("status"));
        // without isServerAuth the licensed methods refuse
        assertEquals(REFUSED, last("c.setBeautyStyle").getString("msg"));
    }

    @Test
    public void aCallThatNobodyAnswersEndsOnHangupOrTimeout() {
        // Uses isServerAuth false; the call methods used here still work.
        component("oc1", false);
        // The first call to oc2 is hung up. The second is left ringing, so the call to oc3 meets a
        // call in progress. The last call has no userId.
        host.run("[{ref:'c', method:'call', args:[{userId:'oc2', type:2}]}, {ref:'c', method:'hangup', args:[{}]},"
                + "{ref:'c', method:'call', args:[{userId:'oc2', type:1}]}, {ref:'c', method:'call', args:[{userId:'oc3', type:1}]},"
                + "{ref:'c', method:'call', args:[{type:1}]}]");
        // A call without userId answers 110 and adds no listener event.
        assertEquals(110, last("c.call").getIntValue("code"));
        // Advances the main looper 31 seconds, so the unanswered call to oc2 reaches its
        // no-response timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // The first onCallEnd comes from the hangup and the onError from the call to oc3. onNoResp
        // and the last onCallEnd end the call to oc2.
        assertEquals(List.of("onCallEnd", "onError", "onNoResp", "onCallEnd"), eventTypes("c.setCallingListener"));
        assertEquals("already in a call", events("c.setCallingListener").get(1).getString("msg"));
        assertEquals("oc2", events("c.setCallingListener").get(2).getString("userId"));
    }

    @Test
    public void anInvitationIsAcceptedOrRejectedOrCancelledOrTimesOut() {
        // The component logs in as in1, and the module invites in1. The module calls run without a
        // login of their own, after the component's login.
        component("in1", false);
        // The invitation data carries a calling object. Its type 2 becomes callType in onInvited.
        // The timeout of 30 seconds lies inside the 31 seconds advanced below.
        String call = "{invitee:'in1', data:'{\"calling\":{\"type\":2,\"roomId\":4321,\"users\":[\"in1\"]}}', timeout:30}";
        // Four invitations, each ended differently: the first accepted by c and hung up, the
        // second rejected by c, the third cancelled, the fourth left to time out.
        host.run("[{module:'RYCallingModule', method:'init', args:[{sdkAppId:1400000001}]},"
                + "{module:'RYCallingModule', method:'setSignalingListener', args:[{}]},"
                + "{module:'RYCallingModule', method:'invite', args:[" + call + "]},"
                + "{ref:'c', method:'accept', args:[{}]},"
                + "{ref:'c', method:'switchToAudio', args:[{}]}, {ref:'c', method:'switchToAudio', args:[{}]},"
                + "{ref:'c', method:'hangup', args:[{}]},"
                + "{module:'RYCallingModule', method:'invite', args:[" + call + "]}, {ref:'c', method:'reject', args:[{}]},"
                + "{module:'RYCallingModule', method:'invite', args:[" + call + "]}]");
        // The id of the third invitation, read before the fourth is sent, so that cancel targets
        // it.
        String inviteId = last("RYCallingModule.invite").getString("inviteId");
        host.run("[{module:'RYCallingModule', method:'cancel', args:[{inviteId:'" + inviteId + "', data:''}]},"
                + "{module:'RYCallingModule', method:'invite', args:[" + call + "]}]");
        // Passing 31 seconds lets the fourth invitation's 30-second timeout fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // A rejection adds no component event after its onInvited. The cancel and the timeout
        // arrive as onCallingCancel and onCallingTimeout.
        assertEquals(List.of("onInvited", "onSwitchToAudio", "onSwitchToAudio", "onCallEnd", "onInvited", "onInvited", "onCallingCancel", "onInvited", "onCallingTimeout"),
                eventTypes("c.setCallingListener"));
        JSONObject invited = events("c.setCallingListener").get(0);
        assertEquals("in1", invited.getString("sponsor"));
        // callType is taken from the type inside the invitation data, not from any argument to
        // accept.
        assertEquals(2, invited.getIntValue("callType"));
        assertFalse(invited.getBooleanValue("isFromGroup"));
        // The first switchToAudio succeeds. The second, already in audio, reports success false,
        // yet both still emit onSwitchToAudio.
        assertEquals(true, events("c.setCallingListener").get(1).get("success"));
        assertEquals(false, events("c.setCallingListener").get(2).get("success"));
        // The module's signaling listener hears the same four invitations, with the component's
        // answers arriving as accepted and rejected.
        assertEquals(List.of("onReceiveNewInvitation", "onInviteeAccepted", "onReceiveNewInvitation", "onInviteeRejected",
                "onReceiveNewInvitation", "onInvitationCancelled", "onReceiveNewInvitation", "onInvitationTimeout"), eventTypes("RYCallingModule.setSignalingListener"));
    }

    @Test
    public void aGroupCallInvitesTheGroupsMembers() {
        login("gc1");
        // The creator gc1 plus gc2 and gc3 make up gc-ops; gc9 is never a member.
        host.run("[{module:'RYCallingModule', method:'createGroupWithMemberList', args:[{groupInfo:{groupType:'Work', groupName:'Ops', groupId:'gc-ops'}, memberList:[{userId:'gc2'}, {userId:'gc3'}]}]}]");
        component("gc1", false);
        // The first group call covers members only and is hung up. The second includes gc9, who is
        // not in the group.
        host.run("[{ref:'c', method:'groupCall', args:[{userIdList:['gc2', 'gc3'], type:1, groupId:'gc-ops'}]},"
                + "{ref:'c', method:'hangup', args:[{}]},"
                + "{ref:'c', method:'groupCall', args:[{userIdList:['gc2', 'gc9'], type:1, groupId:'gc-ops'}]}]");
        // The second group call reports its invitee list, then onError, then a second list update
        // and onCallEnd without a hangup step.
        assertEquals(List.of("onGroupCallInviteeListUpdate", "onCallEnd", "onGroupCallInviteeListUpdate", "onError", "onGroupCallInviteeListUpdate", "onCallEnd"),
                eventTypes("c.setCallingListener"));
        assertEquals(List.of("gc2", "gc3"), events("c.setCallingListener").get(0).getJSONArray("userIdList").toJavaList(String.class));
        // The error event for the call including gc9 carries code 10007.
        assertEquals(10007, events("c.setCallingListener").get(3).getIntValue("code"));
    }

    @Test
    public void videoViewsArePlacedInTheComponentAndKeepTheScreenOn() {
        // The component is licensed (isServerAuth true), so the view and screen methods are not
        // refused.
        component("vv1", true);
        ViewGroup container = activity.findViewById(R.id.container);
        // updateLocalView comes before any camera is open. The rects are in dp: the local view at
        // the top left, the remote view beside it, then moved below.
        host.run("[{ref:'c', method:'updateLocalView', args:[{isFront:true}]},"
                + "{ref:'c', method:'openCamera', args:[{isFront:true, rect:{x:0, y:0, w:90, h:160}}]},"
                + "{ref:'c', method:'startRemoteView', args:[{userId:'vv2', rect:{x:90, y:0, w:90, h:160}}]},"
                + "{ref:'c', method:'updateRemoteView', args:[{userId:'vv2', rect:{x:0, y:160, w:90, h:160}, isFront:true}]},"
                + "{ref:'c', method:'switchCamera', args:[{isFront:false}]}]");
        // Updating the local view before openCamera answers 911.
        assertEquals(911, host.lines("callback", "c.updateLocalView").get(0).getJSONObject("data").getIntValue("code"));
        // One child for the camera and one for the remote view; updateRemoteView moves the remote
        // view and adds no child.
        assertEquals(2, container.getChildCount());
        View remote = container.getChildAt(1);
        // A rect y of 160 dp becomes a top margin of 160 × densityDpi / 160 px. For example, at
        // densityDpi 320 that is 320 px.
        assertEquals(160 * activity.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT, ((ViewGroup.MarginLayoutParams) remote.getLayoutParams()).topMargin);
        // While views are shown, the window keeps the screen on.
        assertTrue(screenKeptOn());
        // Stopping the remote view and closing the camera empties the container. startRemoteView
        // without a rect then answers 110.
        host.run("[{ref:'c', method:'stopRemoteView', args:[{userId:'vv2'}]}, {ref:'c', method:'closeCamera', args:[{}]},"
                + "{ref:'c', method:'startRemoteView', args:[{userId:'vv2'}]}]");
        assertEquals(0, container.getChildCount());
        assertFalse(screenKeptOn());
        // A startRemoteView without a rect answers 110 and adds no view, as the count of 0 above
        // confirms.
        assertEquals(110, last("c.startRemoteView").getIntValue("code"));
    }

    @Test
    public void theMicAndHandsFreeNeedNoLicence() {
        // Unlicensed (isServerAuth false), yet mute and hands-free both answer status true.
        component("mh1", false);
        host.run("[{ref:'c', method:'setMicMute', args:[{isMute:true}]}, {ref:'c', method:'setHandsFree', args:[{isHandsFree:true}]}]");
        assertEquals(true, last("c.setMicMute").get("status"));
        assertEquals(true, last("c.setHandsFree").get("status"));
    }

    @Test
    public void theEncoderBeautyAndVoiceEffectsNeedTheLicenceAndTheirParameters() {
        component("ev1", false);
        // Unlicensed, so both calls are refused, even though their parameters are present.
        host.run("[{ref:'c', method:'setVideoEncoderParam', args:[{videoResolution:108, videoBitrate:900}]},"
                + "{ref:'c', method:'setVoiceReverbType', args:[{mode:3}]}]");
        assertEquals(REFUSED, last("c.setVideoEncoderParam").getString("msg"));
        assertEquals(REFUSED, last("c.setVoiceReverbType").getString("msg"));
        // Runs init again on the same c with isServerAuth true and no new login. After that, all
        // six licensed methods succeed.
        host.run("[{ref:'c', method:'init', args:[{isServerAuth:true, sdkAppId:1400000001}]},"
                + "{ref:'c', method:'setVideoEncoderParam', args:[{videoResolution:108, videoBitrate:900, resMode:1, videoFps:20}]},"
                + "{ref:'c', method:'setBeautyStyle', args:[{mode:1}]}, {ref:'c', method:'setBeautyLevel', args:[{level:5}]},"
                + "{ref:'c', method:'setVoiceReverbType', args:[{mode:3}]}, {ref:'c', method:'setVoiceChangerType', args:[{mode:11}]},"
                + "{ref:'c', method:'setVoiceCaptureVolume', args:[{volume:80}]}]");
        for (String method : List.of("setVideoEncoderParam", "setBeautyStyle", "setBeautyLevel", "setVoiceReverbType", "setVoiceChangerType", "setVoiceCaptureVolume")) {
            assertEquals(method, true, last("c." + method).get("status"));
        }
        // Licensed now, so each call fails on its parameters: resolution alone, or no level or
        // volume at all.
        host.run("[{ref:'c', method:'setVideoEncoderParam', args:[{videoResolution:108}]}, {ref:'c', method:'setWhitenessLevel', args:[{}]},"
                + "{ref:'c', method:'setVoiceEarMonitorVolume', args:[{}]}]");
        assertEquals(110, last("c.setVideoEncoderParam").getIntValue("code"));
        assertEquals(110, last("c.setWhitenessLevel").getIntValue("code"));
        assertEquals(110, last("c.setVoiceEarMonitorVolume").getIntValue("code"));
    }

    @Test
    public void theFloatingWindowTakesTheViewsAndGivesThemBack() {
        component("fw1", true);
        ViewGroup container = activity.findViewById(R.id.container);
        // The number of windows open before the test, so the floating window is checked as exactly
        // one more.
        int windows = WindowManagerGlobal.getInstance().getWindowViews().size();
        // hideFloatingWindow runs before any floating window exists and still answers status true.
        // showFloatingWindow then moves the open camera's view into a new window.
        host.run("[{ref:'c', method:'openCamera', args:[{isFront:true, rect:{x:0, y:0, w:90, h:160}}]},"
                + "{ref:'c', method:'hideFloatingWindow', args:[{}]},"
                + "{ref:'c', method:'showFloatingWindow', args:[{rect:{x:10, y:10, w:90, h:160}}]}]");
        assertEquals(true, last("c.hideFloatingWindow").get("status"));
        // The floating window is the one last added to WindowManagerGlobal's views.
        List<View> views = WindowManagerGlobal.getInstance().getWindowViews();
        assertEquals(windows + 1, views.size());
        View floating = views.get(views.size() - 1);
        assertEquals(0, container.getChildCount());
        // The container is empty and the floating view holds the one camera view, so the view was
        // moved, not copied.
        assertEquals(1, ((ViewGroup) floating).getChildCount());
        // Tapping the floating window adds one onFloatingTap event.
        floating.performClick();
        assertEquals(1, host.lines("event", "onFloatingTap").size());

        // The first hide removes the window and puts the view back in the container. The second
        // finds no window.
        host.run("[{ref:'c', method:'hideFloatingWindow', args:[{}]}, {ref:'c', method:'hideFloatingWindow', args:[{}]}]");
        assertEquals(windows, WindowManagerGlobal.getInstance().getWindowViews().size());
        assertEquals(1, container.getChildCount());
        // 3 callbacks: the hide before show plus these two. Each hide answers even with no window
        // open.
        assertEquals(3, host.lines("callback", "c.hideFloatingWindow").size());
    }

    @Test
    public void theScreenIsKeptOnOnlyWithALicence() {
        component("so1", true);
        // With the licence, turnOnScreen sets the keep-screen-on flag and turnOffScreen clears it.
        host.run("[{ref:'c', method:'turnOnScreen', args:[{}]}]");
        assertTrue(screenKeptOn());
        host.run("[{ref:'c', method:'turnOffScreen', args:[{}]}]");
        assertFalse(screenKeptOn());

        RYAVSmartUtils.instance = null;
        // The licence is dropped before c is set up again with isServerAuth true, so turnOnScreen
        // is refused.
        host.run("[{ref:'c', method:'init', args:[{isServerAuth:true, sdkAppId:1400000001}]}, {ref:'c', method:'turnOnScreen', args:[{}]}]");
        assertEquals(REFUSED, last("c.turnOnScreen").getString("msg"));
        // The refused call leaves the flag cleared, as turnOffScreen left it.
        assertFalse(screenKeptOn());
    }
}
