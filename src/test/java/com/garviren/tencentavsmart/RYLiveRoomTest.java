/*
 * Drives the live-room module RYLiveRoomModule and the RYTrtcLiveRoom component, referenced as
 * "r", through the host's batched call scripts under Robolectric. Each test then checks the last
 * callback of each call, the events the listeners heard, and the state of views, windows and the
 * camera. Most tests build an owner with anchor(), which chains login() and createRoom. They then
 * log the same component in as other users to act as the audience, so one component plays both
 * sides of a room. Each test uses its own room id from 1101 to 1115.
 */
package com.garviren.tencentavsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import com.alibaba.fastjson.JSONObject;
import com.garviren.tencentavsmart.model.liveRoom.TRTCLiveRoom;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.trtc.TRTCCloud;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/** The live room module RYLiveRoomModule and component RYTrtcLiveRoom, joined by the host. */
@RunWith(RobolectricTestRunner.class)
public class RYLiveRoomTest extends RYAVSmartTestBase {
    @Before
    public void setUp() {
        // Installs the licence answer so gated calls go through; the first licence test undoes it
        // by setting RYAVSmartUtils.instance to null.
        licensed();
    }

    @After
    public void tearDown() {
        // The shared instance is destroyed before the host closes, so the next test's component
        // starts from a new instance instead of this test's login, rooms and listener.
        TRTCLiveRoom.destroySharedInstance();
        host.close();
    }

    /**
     * Picks the first event of one type among those heard under a call label; when none matches,
     * Optional.get throws NoSuchElementException and the test fails there.
     */
    private JSONObject event(String call, String type) {
        return events(call).stream().filter(e -> e.getString("eventType").equals(type)).findFirst().get();
    }

    /** Component r set up (with the licence), listening, and logged in as user. */
    private void login(String user) {
        // The listener is set before login, so events raised by later calls can be read under the
        // label r.setLiveRoomListener; init carries isServerAuth and the same sdkAppId that login
        // repeats.
        run("{component:'RYTrtcLiveRoom', ref:'r'}, {ref:'r', method:'init', args:[{isServerAuth:true, sdkAppId:1400000001}]},"
                + "{ref:'r', method:'setLiveRoomListener', args:[{}]}, {ref:'r', method:'login', args:[{sdkAppId:1400000001, userId:'" + user + "', userSig:'sig'}]}");
        // Checking login here stops a test at a failed login rather than at a later room call that
        // depends on it.
        assertEquals(true, last("r.login").get("status"));
    }

    /** The user logged in, named, and in room roomId as its owner. */
    private void anchor(String user, int roomId) {
        login(user);
        // The profile name is the upper-cased user id, so anchor("rm1", 1103) later shows as
        // ownerName "RM1", and anchor("ls1", 1105) as userName "LS1" in the anchor list.
        run("{ref:'r', method:'setSelfProfile', args:[{userName:'" + user.toUpperCase() + "'}]},"
                + "{ref:'r', method:'createRoom', args:[{roomId:" + roomId + ", roomName:'Room " + roomId + "', coverUrl:'c.png'}]}");
        // createRoom also sets the name "Room <id>" and cover "c.png" that the room-listing test
        // reads back.
        assertEquals(true, last("r.createRoom").get("status"));
    }

    private JSONObject roomInfo(int roomId) {
        // Asks for one room and returns its first entry; for a room that no longer exists the list
        // is empty and getJSONObject(0) throws, which is why the destroyed-room check calls
        // getRoomInfos directly.
        run("{ref:'r', method:'getRoomInfos', args:[{roomIdList:[" + roomId + "]}]}");
        return last("r.getRoomInfos").getJSONArray("roomList").getJSONObject(0);
    }

    private ViewGroup container() {
        // Views the component adds for previews and remote plays land in this layout view, so its
        // child count tells how many are on screen.
        return activity.findViewById(R.id.container);
    }

    // ---- the licence

    @Test
    public void withoutALicenceTheModuleAndThePaidCallsRefuse() {
        // Clears the licence answer that setUp installed, so every call below takes the unlicensed
        // path.
        RYAVSmartUtils.instance = null;
        run("{module:'RYLiveRoomModule', method:'init', args:[{sdkAppId:1400000001}]}, {module:'RYLiveRoomModule', method:'init', args:[{}]},"
                + "{component:'RYTrtcLiveRoom', ref:'r'}, {ref:'r', method:'init', args:[{isServerAuth:true, sdkAppId:1400000001}]},"
                + "{ref:'r', method:'login', args:[{sdkAppId:1400000001, userId:'nl1'}]}, {ref:'r', method:'setBeautyStyle', args:[{mode:1}]},"
                + "{ref:'r', method:'turnOnScreen', args:[{}]}");
        // Data of every RYLiveRoomModule.init callback in call order: index 0 is the init with
        // sdkAppId, refused for the licence; index 1 is the empty init, which names the missing
        // sdkAppId instead, so the parameter check runs before the licence check.
        List<JSONObject> inits = host.lines("callback", "RYLiveRoomModule.init").stream().map(l -> l.getJSONObject("data")).collect(Collectors.toList());
        assertEquals(REFUSED, inits.get(0).getString("msg"));
        assertEquals("sdkAppId参数为必填", inits.get(1).getString("msg"));
        // Login without userSig reports the missing parameter even unlicensed, while
        // setBeautyStyle and turnOnScreen, given all they need, are refused for the licence.
        assertEquals("userSig参数为必填", last("r.login").getString("msg"));
        assertEquals(REFUSED, last("r.setBeautyStyle").getString("msg"));
        assertEquals(REFUSED, last("r.turnOnScreen").getString("msg"));
    }

    // ---- the jobs

    @Test
    public void destroyDropsTheRoomAndInitStartsAFreshOne() {
        anchor("td1", 1101);
        // The module's destroy runs between two component sessions; the component is then
        // initialised again with empty options and logs in as the same owner of room 1101.
        run("{module:'RYLiveRoomModule', method:'init', args:[{sdkAppId:1400000001}]}, {module:'RYLiveRoomModule', method:'destroy', args:[{}]},"
                + "{ref:'r', method:'init', args:[{}]}, {ref:'r', method:'login', args:[{sdkAppId:1400000001, userId:'td1', userSig:'sig'}]},"
                + "{ref:'r', method:'enterRoom', args:[{roomId:1101}]}, {ref:'r', method:'startPublish', args:[{streamId:'s'}]}");
        assertEquals(true, last("RYLiveRoomModule.init").get("status"));
        assertEquals(true, last("RYLiveRoomModule.destroy").get("status"));
        // the owner enters the room again in the new instance, whose delegate is not the old listener
        assertEquals(true, last("r.enterRoom").get("status"));
        // Entering and publishing both succeed, so room 1101 and its owner are still known after
        // the destroy and re-init.
        assertEquals(true, last("r.startPublish").get("status"));
        // Empty: nothing in this test, before or after the destroy, reached the listener that
        // login() set.
        assertEquals(List.of(), eventTypes("r.setLiveRoomListener"));
        run("{ref:'r', method:'destroy', args:[{}]}");
        assertEquals(true, last("r.destroy").get("status"));
    }

    @Test
    public void roomEventsReachTheListenerUntilItIsRemoved() {
        anchor("ev1", 1102);
        // With isDebugLog on, an onDebugLog follows the onRoomInfoChange that startPublish raises,
        // and no other event type appears.
        run("{ref:'r', method:'setLiveRoomListener', args:[{isDebugLog:true}]}, {ref:'r', method:'startPublish', args:[{streamId:'ev1-s'}]},"
                + "{ref:'r', method:'exitRoom', args:[{}]}");
        assertEquals(List.of("onRoomInfoChange", "onDebugLog"), eventTypes("r.setLiveRoomListener"));
        // roomStatus is 1 after startPublish, the same value the publishing test reads from
        // getRoomInfos.
        assertEquals(1, event("r.setLiveRoomListener", "onRoomInfoChange").getJSONObject("roomInfo").getIntValue("roomStatus"));

        // The same component logs in as ev2 and enters ev1's room; the listener still registered
        // on it hears that entry as onAudienceEnter.
        run("{ref:'r', method:'login', args:[{sdkAppId:1400000001, userId:'ev2', userSig:'sig'}]}, {ref:'r', method:'enterRoom', args:[{roomId:1102}]}");
        assertEquals("ev2", event("r.setLiveRoomListener", "onAudienceEnter").getJSONObject("userInfo").getString("userId"));
        // The event count is taken here so the removal can be checked by the count staying put
        // through an exit and a re-entry.
        int count = events("r.setLiveRoomListener").size();
        run("{ref:'r', method:'removeLiveRoomListener', args:[{}]}, {ref:'r', method:'exitRoom', args:[{}]}, {ref:'r', method:'enterRoom', args:[{roomId:1102}]}");
        assertEquals(true, last("r.removeLiveRoomListener").get("status"));
        assertEquals(count, events("r.setLiveRoomListener").size());
    }

    @Test
    public void theModuleLogsInAndKeepsTheProfile() {
        // The first login lacks userId and userSig and answers code 110; the second passes a
        // config that the module accepts alongside the credentials.
        run("{module:'RYLiveRoomModule', method:'init', args:[{sdkAppId:1400000001}]},"
                + "{module:'RYLiveRoomModule', method:'login', args:[{sdkAppId:1400000001}]},"
                + "{module:'RYLiveRoomModule', method:'login', args:[{sdkAppId:1400000001, userId:'ac1', userSig:'sig', config:{useCDNFirst:false}}]},"
                + "{module:'RYLiveRoomModule', method:'setSelfProfile', args:[{userName:'Ace'}]},"
                + "{module:'RYLiveRoomModule', method:'setSelfInfo', args:[{gender:2, selfSignature:'hi'}]},"
                + "{module:'RYLiveRoomModule', method:'getUsersInfo', args:[{userIdList:['ac1']}]},"
                + "{module:'RYLiveRoomModule', method:'getLoginUser', args:[{}]}, {module:'RYLiveRoomModule', method:'getLoginStatus', args:[{}]}");
        // Index 0 of the login callbacks is the incomplete first login.
        assertEquals(110, host.lines("callback", "RYLiveRoomModule.login").get(0).getJSONObject("data").getIntValue("code"));
        assertEquals(true, last("RYLiveRoomModule.login").get("status"));
        JSONObject info = last("RYLiveRoomModule.getUsersInfo").getJSONArray("infoList").getJSONObject(0);
        assertEquals("Ace", info.getString("nickName"));
        assertEquals(2, info.getIntValue("gender"));
        assertEquals("hi", info.getString("selfSignature"));
        assertEquals("ac1", last("RYLiveRoomModule.getLoginUser").getString("userId"));
        assertEquals(true, last("RYLiveRoomModule.getLoginStatus").get("status"));
        // loginStatus reads 0 while logged in and 2 after logout.
        assertEquals(0, last("RYLiveRoomModule.getLoginStatus").getIntValue("loginStatus"));

        run("{module:'RYLiveRoomModule', method:'logout', args:[{}]}, {module:'RYLiveRoomModule', method:'getLoginStatus', args:[{}]}");
        assertEquals(true, last("RYLiveRoomModule.logout").get("status"));
        assertEquals(2, last("RYLiveRoomModule.getLoginStatus").getIntValue("loginStatus"));
    }

    @Test
    public void roomsAreCreatedListedEnteredAndDestroyed() {
        anchor("rm1", 1103);
        // The r.createRoom callbacks come in order: index 0 from anchor(), index 1 from room 1104,
        // which lacks coverUrl and answers 110, and index 2 from the repeated id 1103, which
        // answers 10007. getRoomInfoList then asks for 1103 and the unknown 1199, and the unknown
        // id is simply left out of the list.
        run("{ref:'r', method:'createRoom', args:[{roomId:1104, roomName:'x'}]}, {ref:'r', method:'createRoom', args:[{roomId:1103, roomName:'x', coverUrl:'x'}]},"
                + "{module:'RYLiveRoomModule', method:'init', args:[{sdkAppId:1400000001}]},"
                + "{module:'RYLiveRoomModule', method:'getRoomInfoList', args:[{roomIdList:[1103, 1199]}]}");
        assertEquals(110, host.lines("callback", "r.createRoom").get(1).getJSONObject("data").getIntValue("code"));
        assertEquals(10007, last("r.createRoom").getIntValue("code"));
        JSONObject room = last("RYLiveRoomModule.getRoomInfoList").getJSONArray("roomList").getJSONObject(0);
        assertEquals(1, last("RYLiveRoomModule.getRoomInfoList").getJSONArray("roomList").size());
        assertEquals("Room 1103", room.getString("roomName"));
        assertEquals("c.png", room.getString("coverUrl"));
        assertEquals("rm1", room.getString("ownerId"));
        assertEquals("RM1", room.getString("ownerName"));
        assertEquals(0, room.getIntValue("roomStatus"));

        // rm2 enters 1103 as audience through the same component; memberCount then counts the
        // owner and rm2.
        run("{ref:'r', method:'login', args:[{sdkAppId:1400000001, userId:'rm2', userSig:'sig'}]}, {ref:'r', method:'enterRoom', args:[{roomId:1103}]}");
        assertEquals(true, last("r.enterRoom").get("status"));
        assertEquals(2, roomInfo(1103).getIntValue("memberCount"));
        // As audience, rm2 cannot destroy the room (10007); the first exitRoom succeeds, the
        // second answers -1 since rm2 is no longer in a room, and only the owner stays counted.
        run("{ref:'r', method:'destroyRoom', args:[{}]}, {ref:'r', method:'exitRoom', args:[{}]}, {ref:'r', method:'exitRoom', args:[{}]}");
        assertEquals(10007, last("r.destroyRoom").getIntValue("code"));
        assertEquals(true, host.lines("callback", "r.exitRoom").get(0).getJSONObject("data").get("status"));
        assertEquals(-1, last("r.exitRoom").getIntValue("code"));
        assertEquals(1, roomInfo(1103).getIntValue("memberCount"));

        // Back as owner, rm1 destroys the room; entering it again answers -1, and getRoomInfos is
        // called directly because roomInfo() would throw on the empty list.
        run("{ref:'r', method:'login', args:[{sdkAppId:1400000001, userId:'rm1', userSig:'sig'}]}, {ref:'r', method:'enterRoom', args:[{roomId:1103}]},"
                + "{ref:'r', method:'destroyRoom', args:[{}]}, {ref:'r', method:'enterRoom', args:[{roomId:1103}]},"
                + "{ref:'r', method:'getRoomInfos', args:[{roomIdList:[1103]}]}");
        assertEquals(true, last("r.destroyRoom").get("status"));
        assertEquals(-1, last("r.enterRoom").getIntValue("code"));
        assertEquals(0, last("r.getRoomInfos").getJSONArray("roomList").size());
    }

    @Test
    public void anchorsAndAudienceAreListedApart() {
        anchor("ls1", 1105);
        // ls2 only enters, so the owner lands in the anchor list and ls2 in the audience list.
        run("{ref:'r', method:'login', args:[{sdkAppId:1400000001, userId:'ls2', userSig:'sig'}]}, {ref:'r', method:'enterRoom', args:[{roomId:1105}]},"
                + "{ref:'r', method:'getAnchorList', args:[{}]}, {ref:'r', method:'getAudienceList', args:[{}]}");
        List<JSONObject> anchors = last("r.getAnchorList").getJSONArray("userList").toJavaList(JSONObject.class);
        assertEquals(1, anchors.size());
        assertEquals("ls1", anchors.get(0).getString("userId"));
        assertEquals("LS1", anchors.get(0).getString("userName"));
        List<JSONObject> audience = last("r.getAudienceList").getJSONArray("userList").toJavaList(JSONObject.class);
        assertEquals(List.of("ls2"), audience.stream().map(u -> u.getString("userId")).collect(Collectors.toList()));

        // an audience member who publishes is an anchor
        run("{ref:'r', method:'startPublish', args:[{streamId:'ls2-s'}]}, {ref:'r', method:'getAnchorList', args:[{}]}, {ref:'r', method:'getAudienceList', args:[{}]}");
        // With ls2 publishing too, both users count as anchors and the audience list is empty.
        assertEquals(2, last("r.getAnchorList").getJSONArray("userList").size());
        assertEquals(0, last("r.getAudienceList").getJSONArray("userList").size());
    }

    @Test
    public void theCameraPreviewAndPublishingShowInTheRoomInfo() {
        anchor("pb1", 1106);
        // The preview rect puts one camera view into the container, and startPublish stores its
        // streamId in the room info.
        run("{ref:'r', method:'startCameraPreview', args:[{isFront:true, rect:{x:0, y:0, w:90, h:160}}]},"
                + "{ref:'r', method:'startPublish', args:[{streamId:'pb1-main'}]}");
        assertEquals(true, last("r.startCameraPreview").get("status"));
        assertEquals(1, container().getChildCount());
        assertEquals(true, last("r.startPublish").get("status"));
        assertEquals("pb1-main", roomInfo(1106).getString("streamId"));
        assertEquals(1, roomInfo(1106).getIntValue("roomStatus"));

        // After stopPublish, roomStatus drops back to 0 and stopCameraPreview takes the view out.
        // startPublish without streamId answers 110, while outside the room even a full call
        // answers -1, so a missing argument and a missing room give different codes.
        run("{ref:'r', method:'stopPublish', args:[{}]}, {ref:'r', method:'stopCameraPreview', args:[{}]}, {ref:'r', method:'startPublish', args:[{}]}");
        assertEquals(true, last("r.stopPublish").get("status"));
        assertEquals(0, roomInfo(1106).getIntValue("roomStatus"));
        assertEquals(0, container().getChildCount());
        assertEquals(110, last("r.startPublish").getIntValue("code"));
        run("{ref:'r', method:'exitRoom', args:[{}]}, {ref:'r', method:'startPublish', args:[{streamId:'late'}]}");
        assertEquals(-1, last("r.startPublish").getIntValue("code"));
    }

    @Test
    public void remoteVideoIsPlayedInTheComponent() {
        anchor("rv1", 1107);
        // The first startPlay has a rect and succeeds; the second lacks one and answers 110, so
        // only one remote view is added.
        run("{ref:'r', method:'startPlay', args:[{userId:'rv2', rect:{x:0, y:0, w:90, h:160}}]}, {ref:'r', method:'startPlay', args:[{userId:'rv3'}]}");
        assertEquals(true, host.lines("callback", "r.startPlay").get(0).getJSONObject("data").get("status"));
        assertEquals(110, last("r.startPlay").getIntValue("code"));
        assertEquals(1, container().getChildCount());
        run("{ref:'r', method:'stopPlay', args:[{userId:'rv2'}]}");
        assertEquals(true, last("r.stopPlay").get("status"));
        assertEquals(0, container().getChildCount());
    }

    @Test
    public void theCameraSwitchesAndTheAudioIsMuted() {
        anchor("ca1", 1108);
        // After switchCamera, the TRTCCloud device manager no longer reports the front camera;
        // muteRemoteAudio without userId is the one call that answers 110.
        run("{ref:'r', method:'startCameraPreview', args:[{isFront:true, rect:{x:0, y:0, w:90, h:160}}]}, {ref:'r', method:'switchCamera', args:[{}]},"
                + "{ref:'r', method:'setMirror', args:[{isMirror:true}]}, {ref:'r', method:'muteLocalAudio', args:[{isMute:true}]},"
                + "{ref:'r', method:'muteAllRemoteAudio', args:[{isMute:true}]}, {ref:'r', method:'muteRemoteAudio', args:[{isMute:true}]}");
        assertFalse(TRTCCloud.sharedInstance(activity).getDeviceManager().isFrontCamera());
        for (String method : List.of("switchCamera", "setMirror", "muteLocalAudio", "muteAllRemoteAudio")) {
            assertEquals(method, true, last("r." + method).get("status"));
        }
        assertEquals(110, last("r.muteRemoteAudio").getIntValue("code"));
    }

    @Test
    public void aLinkMicRequestThatIsAgreedSucceedsAndAKickoutEndsIt() {
        // the owner asks itself: it hears the request as the anchor and the answer as the audience
        anchor("lm1", 1109);
        // requestJoinAnchor raises onRequestJoinAnchor on the room listener, and
        // responseJoinAnchor answers on the link-mic listener with onSuccess carrying the owner's
        // reason; roomStatus becomes 2.
        run("{ref:'r', method:'setLinkMicListener', args:[{}]}, {ref:'r', method:'startPublish', args:[{streamId:'lm1-s'}]},"
                + "{ref:'r', method:'requestJoinAnchor', args:[{reason:'may I?', timeout:5}]},"
                + "{ref:'r', method:'responseJoinAnchor', args:[{userId:'lm1', isAgree:true, reason:'welcome'}]}");
        assertEquals(true, last("r.requestJoinAnchor").get("status"));
        JSONObject request = event("r.setLiveRoomListener", "onRequestJoinAnchor");
        assertEquals("lm1", request.getJSONObject("userInfo").getString("userId"));
        assertEquals("may I?", request.getString("reason"));
        assertEquals(5, request.getIntValue("timeout"));
        assertEquals(List.of("onSuccess"), eventTypes("r.setLinkMicListener"));
        assertEquals("welcome", events("r.setLinkMicListener").get(0).getString("reason"));
        assertEquals(2, roomInfo(1109).getIntValue("roomStatus"));

        // kickoutJoinAnchor ends the link, tells the room listener and resets roomStatus to 0.
        run("{ref:'r', method:'kickoutJoinAnchor', args:[{userId:'lm1'}]}");
        assertEquals(true, last("r.kickoutJoinAnchor").get("status"));
        assertTrue(eventTypes("r.setLiveRoomListener").contains("onKickoutJoinAnchor"));
        assertEquals(0, roomInfo(1109).getIntValue("roomStatus"));
    }

    @Test
    public void aLinkMicRequestThatIsRefusedOrUnansweredFails() {
        anchor("lr1", 1110);
        // The first request has no timeout and is refused with "busy"; the second, with timeout 1,
        // is never answered.
        run("{ref:'r', method:'setLinkMicListener', args:[{}]}, {ref:'r', method:'requestJoinAnchor', args:[{reason:'please'}]},"
                + "{ref:'r', method:'responseJoinAnchor', args:[{userId:'lr1', isAgree:false, reason:'busy'}]},"
                + "{ref:'r', method:'requestJoinAnchor', args:[{reason:'again', timeout:1}]}");
        // Advancing the main looper 1100 ms lets the request with timeout 1 expire, so the timeout
        // counts in seconds here; a shorter idle would leave a single onFailure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        List<JSONObject> answers = events("r.setLinkMicListener");
        assertEquals(List.of("onFailure", "onFailure"), eventTypes("r.setLinkMicListener"));
        assertEquals("busy", answers.get(0).getString("reason"));
        assertEquals("timeout", answers.get(1).getString("reason"));
        // The owner's room listener also hears the expiry, naming the requester lr1.
        assertEquals("lr1", event("r.setLiveRoomListener", "onAudienceRequestJoinAnchorTimeout").getString("userId"));
        assertEquals(0, roomInfo(1110).getIntValue("roomStatus"));

        // outside a room there is no owner to ask
        run("{ref:'r', method:'exitRoom', args:[{}]}, {ref:'r', method:'requestJoinAnchor', args:[{reason:'x'}]}");
        // Index 2 follows the refusal and the timeout above.
        assertEquals("not in a room", events("r.setLinkMicListener").get(2).getString("reason"));
    }

    @Test
    public void aRoomPKThatIsAgreedLastsUntilQuit() {
        anchor("pk1", 1111);
        // The owner invites its own room: the request is heard with its timeout of 5, the
        // agreement returns onSuccess with reason "go", and roomStatus becomes 3.
        run("{ref:'r', method:'setRoomPKListener', args:[{}]}, {ref:'r', method:'requestRoomPK', args:[{roomId:1111, userId:'pk1', timeout:5}]},"
                + "{ref:'r', method:'responseRoomPK', args:[{userId:'pk1', isAgree:true, reason:'go'}]}");
        assertEquals(5, event("r.setLiveRoomListener", "onRequestRoomPK").getIntValue("timeout"));
        assertEquals(List.of("onSuccess"), eventTypes("r.setRoomPKListener"));
        assertEquals("go", events("r.setRoomPKListener").get(0).getString("reason"));
        assertEquals(3, roomInfo(1111).getIntValue("roomStatus"));

        run("{ref:'r', method:'quitRoomPK', args:[{}]}");
        assertEquals(true, last("r.quitRoomPK").get("status"));
        // the quit notice to the opponent (here oneself) comes back after this side's PK ended: no quit event
        assertFalse(eventTypes("r.setLiveRoomListener").contains("onQuitRoomPK"));
        assertEquals(0, roomInfo(1111).getIntValue("roomStatus"));
        // A second quit with no PK running answers -1.
        run("{ref:'r', method:'quitRoomPK', args:[{}]}");
        assertEquals(-1, last("r.quitRoomPK").getIntValue("code"));

        // the opponent's quit notice during a PK ends it and tells the listener
        run("{ref:'r', method:'requestRoomPK', args:[{roomId:1111, userId:'pk1', timeout:5}]}, {ref:'r', method:'responseRoomPK', args:[{userId:'pk1', isAgree:true, reason:'again'}]}");
        assertEquals(3, roomInfo(1111).getIntValue("roomStatus"));
        // A hand-built C2C custom message with the quitRoomPK command for room 1111, sent to pk1,
        // plays the opponent's quit notice; the empty callbacks ignore the send result.
        byte[] quit = "{\"liveRoom\":{\"cmd\":\"quitRoomPK\",\"roomId\":1111}}".getBytes(StandardCharsets.UTF_8);
        V2TIMManager.getInstance().sendC2CCustomMessage(quit, "pk1", new V2TIMValueCallback<V2TIMMessage>() {
            public void onSuccess(V2TIMMessage message) {
            }

            public void onError(int code, String desc) {
            }
        });
        // The notice is handled on the main looper, so the looper must run before the event is
        // looked for.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(eventTypes("r.setLiveRoomListener").contains("onQuitRoomPK"));
        assertEquals(0, roomInfo(1111).getIntValue("roomStatus"));
    }

    @Test
    public void aRoomPKThatIsRefusedOrUnansweredFails() {
        anchor("pr1", 1112);
        // The first request is refused, the second (timeout 1) is left unanswered and the third
        // has an empty userId. The answers arrive as refusal, empty invitee, timeout, because only
        // the timeout waits for the looper.
        run("{ref:'r', method:'setRoomPKListener', args:[{}]}, {ref:'r', method:'requestRoomPK', args:[{roomId:1112, userId:'pr1'}]},"
                + "{ref:'r', method:'responseRoomPK', args:[{userId:'pr1', isAgree:false, reason:'no'}]},"
                + "{ref:'r', method:'requestRoomPK', args:[{roomId:1112, userId:'pr1', timeout:1}]}, {ref:'r', method:'requestRoomPK', args:[{roomId:1112, userId:''}]}");
        // 1100 ms covers the one-second timeout of the second request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        List<JSONObject> answers = events("r.setRoomPKListener");
        assertEquals(List.of("onFailure", "onFailure", "onFailure"), eventTypes("r.setRoomPKListener"));
        assertEquals("no", answers.get(0).getString("reason"));
        // an invitation to nobody fails at once, the unanswered one after its timeout
        assertEquals("no invitee, or a negative timeout", answers.get(1).getString("reason"));
        assertEquals("timeout", answers.get(2).getString("reason"));
        assertEquals("pr1", event("r.setLiveRoomListener", "onAnchorRequestRoomPKTimeout").getString("userId"));
        assertEquals(0, roomInfo(1112).getIntValue("roomStatus"));
    }

    @Test
    public void roomMessagesAreSentOnlyInARoom() {
        anchor("ms1", 1113);
        // sendRoomCustomMsg needs cmd: with it the call succeeds, without it the answer is 110.
        run("{ref:'r', method:'sendRoomTextMsg', args:[{msg:'hello'}]}, {ref:'r', method:'sendRoomCustomMsg', args:[{cmd:'like', msg:'1'}]},"
                + "{ref:'r', method:'sendRoomCustomMsg', args:[{msg:'1'}]}");
        assertEquals(true, last("r.sendRoomTextMsg").get("status"));
        assertEquals(true, host.lines("callback", "r.sendRoomCustomMsg").get(0).getJSONObject("data").get("status"));
        assertEquals(110, last("r.sendRoomCustomMsg").getIntValue("code"));
        // Outside the room, a text message answers 10010.
        run("{ref:'r', method:'exitRoom', args:[{}]}, {ref:'r', method:'sendRoomTextMsg', args:[{msg:'late'}]}");
        assertEquals(10010, last("r.sendRoomTextMsg").getIntValue("code"));
    }

    @Test
    public void theLicensedSettingsAnswerWithALicence() throws Exception {
        // a WAV file of 100 ms: 44 header bytes, then 100 bytes at 1000 bytes a second
        File wav = File.createTempFile("music", ".wav");
        // 144 bytes: the 44-byte header plus 100 bytes of sound.
        byte[] data = new byte[144];
        // Only RIFF at offset 0, WAVE at offset 8 and the byte rate are set; every other header
        // byte stays zero.
        System.arraycopy("RIFF".getBytes(), 0, data, 0, 4);
        System.arraycopy("WAVE".getBytes(), 0, data, 8, 4);
        // Offset 28 holds the byte rate little-endian: 0xe8 + 0x03 × 256 = 1000 bytes a second, so
        // the 100 data bytes last 100 ms, the duration read back below.
        data[28] = (byte) 0xe8;
        data[29] = 0x03;
        Files.write(wav.toPath(), data);
        anchor("st1", 1114);
        // One script runs every setting after a preview. wait:200 on startPlayMusic gives the 100
        // ms file time to start and complete before the next call, and the final setVideoFps
        // without fps is the one call expected to fail.
        run("{ref:'r', method:'startCameraPreview', args:[{isFront:true, rect:{x:0, y:0, w:90, h:160}}]},"
                + "{ref:'r', method:'setLocalRenderParams', args:[{fillMode:0, mirrorType:1, rotation:0}]},"
                + "{ref:'r', method:'setRemoteRenderParams', args:[{userId:'x', renderParams:{fillMode:1}}]},"
                + "{ref:'r', method:'updateLocalView', args:[{rect:{x:10, y:10, w:90, h:160}, isFront:true}]},"
                + "{ref:'r', method:'setVideoResolution', args:[{resolution:108}]}, {ref:'r', method:'setVideoFps', args:[{fps:15}]},"
                + "{ref:'r', method:'setVideoBitrate', args:[{bitrate:900}]}, {ref:'r', method:'setVoiceReverbType', args:[{reverbType:2}]},"
                + "{ref:'r', method:'setVoiceChangerType', args:[{changerType:3}]}, {ref:'r', method:'setBeautyStyle', args:[{mode:1}]},"
                + "{ref:'r', method:'setBeautyLevel', args:[{level:5}]}, {ref:'r', method:'startScreenCapture', args:[{}]},"
                + "{ref:'r', method:'stopScreenCapture', args:[{}]}, {ref:'r', method:'setPlayMusicListener', args:[{}]},"
                + "{ref:'r', method:'startPlayMusic', args:[{id:1, path:'" + wav.getPath() + "'}], wait:200},"
                + "{ref:'r', method:'getMusicDurationInMS', args:[{path:'" + wav.getPath() + "'}]}, {ref:'r', method:'setVideoFps', args:[{}]}");
        for (String method : List.of("setLocalRenderParams", "setRemoteRenderParams", "updateLocalView", "setVideoResolution", "setVideoBitrate",
                "setVoiceReverbType", "setVoiceChangerType", "setBeautyStyle", "setBeautyLevel", "startScreenCapture", "stopScreenCapture", "startPlayMusic")) {
            assertEquals(method, true, last("r." + method).get("status"));
        }
        // updateLocalView moved the view to y 10, and the top margin comes out in pixels as 10 ×
        // densityDpi / 160, e.g. 20 at 320 dpi.
        assertEquals(10 * activity.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT,
                ((ViewGroup.MarginLayoutParams) container().getChildAt(0).getLayoutParams()).topMargin);
        assertEquals(List.of("onStart", "onComplete"), eventTypes("r.setPlayMusicListener"));
        assertEquals(100, last("r.getMusicDurationInMS").getIntValue("duration"));
        assertEquals(110, last("r.setVideoFps").getIntValue("code"));
    }

    @Test
    public void theFloatingWindowTakesTheViewsAndTheScreenIsKeptOn() {
        anchor("fw1", 1115);
        // Counted first, so the floating window shows up as exactly one more window view.
        int windows = WindowManagerGlobal.getInstance().getWindowViews().size();
        run("{ref:'r', method:'updateLocalView', args:[{isFront:true}]},"
                + "{ref:'r', method:'startCameraPreview', args:[{isFront:true, rect:{x:0, y:0, w:90, h:160}}]}, {ref:'r', method:'hideFloatingWindow', args:[{}]},"
                + "{ref:'r', method:'showFloatingWindow', args:[{rect:{x:10, y:10, w:90, h:160}}]}, {ref:'r', method:'turnOnScreen', args:[{}]}");
        // updateLocalView without rect answers 911, and hideFloatingWindow before any show still
        // succeeds.
        assertEquals(911, last("r.updateLocalView").getIntValue("code"));
        assertEquals(true, last("r.hideFloatingWindow").get("status"));
        // showFloatingWindow added one window and took the preview out of the container.
        List<View> views = WindowManagerGlobal.getInstance().getWindowViews();
        assertEquals(windows + 1, views.size());
        assertEquals(0, container().getChildCount());
        // The newest window view is the floating one; clicking it reports onFloatingTap to the
        // host.
        views.get(views.size() - 1).performClick();
        assertEquals(1, host.lines("event", "onFloatingTap").size());
        // turnOnScreen set FLAG_KEEP_SCREEN_ON on the activity window.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        run("{ref:'r', method:'hideFloatingWindow', args:[{}]}, {ref:'r', method:'hideFloatingWindow', args:[{}]}, {ref:'r', method:'turnOffScreen', args:[{}]}");
        // Three hide callbacks in all: the one before the show and the two here, the last with no
        // window shown.
        assertEquals(3, host.lines("callback", "r.hideFloatingWindow").size());
        assertEquals(windows, WindowManagerGlobal.getInstance().getWindowViews().size());
        // The preview is back in the container, and turnOffScreen has cleared the keep-screen-on
        // flag.
        assertEquals(1, container().getChildCount());
        assertFalse((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }
}
