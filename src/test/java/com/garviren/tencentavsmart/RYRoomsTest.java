/*
 * Drives the karaoke room (RYKaraokeModule, component RYTrtcKaraoke) and the voice chat room
 * (RYVoiceRoomModule, component RYTrtcVoiceRoom) through scripted JSON call arrays on the host,
 * then checks the callbacks and listener events recorded for each call. The room helper sets up a
 * component with a volume-reporting listener, a login and a three-seat room. event picks the
 * latest event of a type, and wav writes real audio files so the music calls have something to
 * measure and play. Each test starts licensed and ends by destroying both shared room models and
 * closing the host, so rooms, seats and logins do not carry over between tests.
 */
package com.garviren.tencentavsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;
import com.garviren.tencentavsmart.model.karaoke.TRTCKaraokeRoom;
import com.garviren.tencentavsmart.model.voiceRoom.TRTCVoiceRoom;
import com.tencent.trtc.TRTCCloud;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** The karaoke room (RYKaraokeModule, RYTrtcKaraoke) and the voice chat room (RYVoiceRoomModule, RYTrtcVoiceRoom), joined by the host. */
@RunWith(RobolectricTestRunner.class)
public class RYRoomsTest extends RYAVSmartTestBase {
    /**
     * Runs before each test; the refusal test clears RYAVSmartUtils.instance itself afterwards.
     */
    @Before
    public void setUp() {
        licensed();
    }

    /**
     * Both shared models are destroyed, whichever one the test used, so the next test starts with
     * no room or login.
     */
    @After
    public void tearDown() {
        TRTCKaraokeRoom.destroySharedInstance();
        TRTCVoiceRoom.destroySharedInstance();
        host.close();
    }

    /** Component k (RYTrtcKaraoke) or v (RYTrtcVoiceRoom) set up with the licence, listening, logged in as user, in a new room of three seats. */
    private void room(String ref, String user, int roomId) {
        // Only "k" selects karaoke; any other ref builds a voice room, with the matching listener
        // method name.
        boolean karaoke = ref.equals("k");
        // isUserVolume:true asks the listener for volume updates; the userSig is derived from the
        // user so it is never empty; seatCount 3 gives seat indexes 0 to 2, which the seat-rule
        // test relies on.
        host.run("[{component:'" + (karaoke ? "RYTrtcKaraoke" : "RYTrtcVoiceRoom") + "', ref:'" + ref + "'},"
                + "{ref:'" + ref + "', method:'init', args:[{isServerAuth:true, sdkAppId:1400000001}]},"
                + "{ref:'" + ref + "', method:'" + (karaoke ? "setKaraokeListener" : "setVoiceRoomListener") + "', args:[{isUserVolume:true}]},"
                + "{ref:'" + ref + "', method:'login', args:[{sdkAppId:1400000001, userId:'" + user + "', userSig:'sig-" + user + "'}]},"
                + "{ref:'" + ref + "', method:'createRoom', args:[{roomId:" + roomId + ", roomParam:{roomName:'r" + roomId + "', seatCount:3}}]}]");
        assertEquals(true, last(ref + ".createRoom").get("status"));
    }

    private JSONObject event(String call, String type) {
        // Keeps the events of one type and returns the last, so tests see the latest volume or
        // seat list; with no match, get(-1) throws and the test fails.
        List<JSONObject> found = events(call).stream().filter(e -> e.getString("eventType").equals(type)).collect(Collectors.toList());
        return found.get(found.size() - 1);
    }

    /** A silent WAV file of ms milliseconds (8 kHz, 8-bit mono). */
    private static String wav(int ms) throws IOException {
        // 8 kHz at one byte per sample is 8 bytes per millisecond, so wav(400) holds 3200 data
        // bytes behind a 44-byte header.
        int size = ms * 8;
        ByteBuffer b = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN);
        // Standard PCM WAV header, little-endian: the RIFF size is 36 plus the data size, the fmt
        // chunk is 16 bytes with format 1, one channel, 8000 Hz, byte rate 8000, block align 1 and
        // 8 bits per sample, then the data chunk with its size; the sample bytes stay zero.
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + size).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(size);
        // A temp file that is deleted on exit; its path is passed as the music url or path.
        File file = File.createTempFile("music", ".wav");
        file.deleteOnExit();
        Files.write(file.toPath(), b.array());
        return file.getPath();
    }

    // ---- the licence

    @Test
    public void withoutALicenceTheModulesAndTheLicensedComponentCallsRefuse() {
        // Cleared before any call, so every answer below is what each module and component returns
        // without it.
        RYAVSmartUtils.instance = null;
        host.run("[{module:'RYKaraokeModule', method:'init', args:[{isServerAuth:true, sdkAppId:1400000001}]},"
                + "{module:'RYKaraokeModule', method:'login', args:[{sdkAppId:1400000001, userId:'lc1', userSig:'s'}]},"
                + "{module:'RYVoiceRoomModule', method:'init', args:[{sdkAppId:1400000001}]},"
                + "{component:'RYTrtcKaraoke', ref:'k'}, {ref:'k', method:'init', args:[{isServerAuth:true, sdkAppId:1400000001}]},"
                + "{ref:'k', method:'setVoiceReverbType', args:[{mode:1}]}, {ref:'k', method:'login', args:[{sdkAppId:1400000001, userId:'lc1'}]},"
                + "{component:'RYTrtcVoiceRoom', ref:'v'}, {ref:'v', method:'init', args:[{isServerAuth:true, sdkAppId:1400000001}]},"
                + "{ref:'v', method:'setVoiceReverbType', args:[{reverbType:1}]}, {ref:'v', method:'startPlayMusic', args:[{id:1, path:'x'}]},"
                + "{ref:'v', method:'turnOnScreen', args:[{}]}]");
        // The karaoke module's init still succeeds, but its login is refused; the voice room
        // module refuses at init, with code 110.
        assertEquals(true, last("RYKaraokeModule.init").get("status"));
        assertEquals(REFUSED, last("RYKaraokeModule.login").getString("msg"));
        assertEquals(REFUSED, last("RYVoiceRoomModule.init").getString("msg"));
        assertEquals(110, last("RYVoiceRoomModule.init").getIntValue("code"));
        // The karaoke component refuses with its own message, while its login without a userSig
        // fails the argument check first.
        assertEquals("您未创建sdktoken平台应用, 请先开通", last("k.setVoiceReverbType").getString("msg"));
        assertEquals("userSig参数为必填", last("k.login").getString("msg"));
        assertEquals(REFUSED, last("v.setVoiceReverbType").getString("msg"));
        assertEquals(REFUSED, last("v.startPlayMusic").getString("msg"));
        // turnOnScreen's refusal names the call in its message, unlike the voice room's other
        // refusals.
        assertEquals("turnOnScreen: 请先注册sdktoken, 创建应用并授权，开通该功能", last("v.turnOnScreen").getString("msg"));
    }

    // ---- the karaoke room

    @Test
    public void karaokeSetUpAndTearDown() {
        host.run("[{module:'RYKaraokeModule', method:'init', args:[{isServerAuth:true, sdkAppId:1400000001}]}]");
        assertEquals(true, last("RYKaraokeModule.init").get("status"));
        room("k", "kt1", 9101);
        // init with no arguments after destroy builds a fresh model; the module's destroy is
        // checked separately.
        host.run("[{ref:'k', method:'destroy', args:[{}]}, {ref:'k', method:'init', args:[{}]}, {ref:'k', method:'enterSeat', args:[{seatIndex:0}]},"
                + "{module:'RYKaraokeModule', method:'destroy', args:[{}]}]");
        assertEquals(true, last("k.destroy").get("status"));
        // a new room model, in no room
        assertEquals("not in a room", last("k.enterSeat").getString("msg"));
        assertEquals(true, last("RYKaraokeModule.destroy").get("status"));
    }

    @Test
    public void karaokeRoomEventsReachTheModulesListenerUnderTheirNames() {
        // After removeKaraokeListener, creating room 9103 still succeeds but must add no events to
        // the module listener.
        host.run("[{module:'RYKaraokeModule', method:'init', args:[{isServerAuth:true, sdkAppId:1400000001}]},"
                + "{module:'RYKaraokeModule', method:'setKaraokeListener', args:[{}]},"
                + "{module:'RYKaraokeModule', method:'login', args:[{sdkAppId:1400000001, userId:'ke1', userSig:'s'}]},"
                + "{module:'RYKaraokeModule', method:'createRoom', args:[{roomId:9102, roomParam:{roomName:'Songs', seatCount:2}}]},"
                + "{module:'RYKaraokeModule', method:'destroyRoom', args:[{}]},"
                + "{module:'RYKaraokeModule', method:'removeKaraokeListener', args:[{}]},"
                + "{module:'RYKaraokeModule', method:'createRoom', args:[{roomId:9103, roomParam:{roomName:'Songs', seatCount:2}}]}]");
        // Creating 9102 sends room info and then the seat list; destroying it sends onRoomDestroy.
        // Nothing follows from 9103.
        assertEquals(List.of("onRoomInfoChange", "onSeatListChange", "onRoomDestroy"), eventTypes("RYKaraokeModule.setKaraokeListener"));
        assertEquals("Songs", events("RYKaraokeModule.setKaraokeListener").get(0).getJSONObject("roomInfo").getString("roomName"));
        // seatCount 2 gives a seat list of two entries.
        assertEquals(2, events("RYKaraokeModule.setKaraokeListener").get(1).getJSONArray("seatInfoList").size());
        // The destroy event carries the room id as the string "9102".
        assertEquals("9102", events("RYKaraokeModule.setKaraokeListener").get(2).getString("roomId"));
        assertEquals(true, last("RYKaraokeModule.createRoom").get("status"));
    }

    @Test
    public void karaokeAccountLogsInAndOut() {
        // setSelfProfile is called twice, the second time without avatarUrl; the final login
        // passes sdkAppId 0.
        host.run("[{module:'RYKaraokeModule', method:'init', args:[{isServerAuth:true, sdkAppId:1400000001}]},"
                + "{module:'RYKaraokeModule', method:'login', args:[{sdkAppId:1400000001, userId:'ka1', userSig:'s'}]},"
                + "{module:'RYKaraokeModule', method:'setSelfProfile', args:[{userName:'Kay', avatarUrl:'k.png'}]},"
                + "{module:'RYKaraokeModule', method:'getLoginUser', args:[{}]}, {module:'RYKaraokeModule', method:'getLoginStatus', args:[{}]},"
                + "{module:'RYKaraokeModule', method:'setSelfProfile', args:[{userName:'Kay'}]},"
                + "{module:'RYKaraokeModule', method:'logout', args:[{}]}, {module:'RYKaraokeModule', method:'getLoginStatus', args:[{}]},"
                + "{module:'RYKaraokeModule', method:'getLoginUser', args:[{}]},"
                + "{module:'RYKaraokeModule', method:'login', args:[{sdkAppId:0, userId:'ka1', userSig:'s'}]}]");
        // The first getLoginUser, made while logged in, returns ka1; the last, after logout, fails
        // with 911.
        assertEquals("ka1", host.lines("callback", "RYKaraokeModule.getLoginUser").get(0).getJSONObject("data").getString("userId"));
        assertEquals(911, last("RYKaraokeModule.getLoginUser").getIntValue("code"));
        assertEquals("获取登录用户失败", last("RYKaraokeModule.getLoginUser").getString("msg"));
        List<JSONObject> status = host.lines("callback", "RYKaraokeModule.getLoginStatus").stream().map(l -> l.getJSONObject("data")).collect(Collectors.toList());
        // loginStatus is 0 while logged in and 2 after logout.
        assertEquals(0, status.get(0).getIntValue("loginStatus"));
        assertEquals(2, status.get(1).getIntValue("loginStatus"));
        // The second setSelfProfile, without avatarUrl, answers 110.
        assertEquals(110, last("RYKaraokeModule.setSelfProfile").getIntValue("code"));
        assertEquals(true, last("RYKaraokeModule.logout").get("status"));
        // Logging in with sdkAppId 0 answers -1.
        assertEquals(-1, last("RYKaraokeModule.login").getIntValue("code"));
    }

    @Test
    public void karaokeModuleSetsAndReadsImProfiles() {
        // The profile is written through the module and read back, customInfo included as a nested
        // object.
        host.run("[{module:'RYKaraokeModule', method:'init', args:[{isServerAuth:true, sdkAppId:1400000001}]},"
                + "{module:'RYKaraokeModule', method:'login', args:[{sdkAppId:1400000001, userId:'kp1', userSig:'s'}]},"
                + "{module:'RYKaraokeModule', method:'setSelfInfo', args:[{nickName:'Kim', gender:2, customInfo:{city:'Oslo'}}]},"
                + "{module:'RYKaraokeModule', method:'getUsersInfo', args:[{userIdList:['kp1']}]}]");
        JSONObject info = last("RYKaraokeModule.getUsersInfo").getJSONArray("infoList").getJSONObject(0);
        assertEquals("Kim", info.getString("nickName"));
        assertEquals(2, info.getIntValue("gender"));
        assertEquals("Oslo", info.getJSONObject("customInfo").getString("city"));
    }

    @Test
    public void karaokeRoomsAreListedEnteredAndLeft() {
        room("k", "kr1", 9104);
        // getUserInfoList runs twice, with and without a userIdList; the two exitRooms test
        // leaving when already out; enterRoom comes before and after destroyRoom.
        host.run("[{ref:'k', method:'setSelfProfile', args:[{userName:'Ray', avatarUrl:'r.png'}]},"
                + "{ref:'k', method:'getRoomInfoList', args:[{roomIdList:[9104, 9199]}]},"
                + "{ref:'k', method:'getUserInfoList', args:[{}]}, {ref:'k', method:'getUserInfoList', args:[{userIdList:['kr1']}]},"
                + "{ref:'k', method:'exitRoom', args:[{}]}, {ref:'k', method:'exitRoom', args:[{}]},"
                + "{ref:'k', method:'enterRoom', args:[{roomId:9104}]}, {ref:'k', method:'destroyRoom', args:[{}]},"
                + "{ref:'k', method:'enterRoom', args:[{roomId:9104}]}]");
        List<Object> rooms = last("k.getRoomInfoList").getJSONArray("roomInfoList");
        // 9199 does not exist, so only 9104 is listed.
        assertEquals(1, rooms.size());
        JSONObject room = (JSONObject) rooms.get(0);
        assertEquals("r9104", room.getString("roomName"));
        assertEquals("kr1", room.getString("ownerId"));
        // Only the owner is in the room.
        assertEquals(1, room.getIntValue("memberCount"));
        List<JSONObject> users = host.lines("callback", "k.getUserInfoList").stream().map(l -> l.getJSONObject("data")).collect(Collectors.toList());
        assertEquals("kr1", users.get(0).getJSONArray("userInfoList").getJSONObject(0).getString("userId"));
        // Both getUserInfoList calls return the name and avatar set by setSelfProfile.
        assertEquals("Ray", users.get(1).getJSONArray("userInfoList").getJSONObject(0).getString("userName"));
        // The second exitRoom finds the user already out of the room.
        assertEquals("not in a room", last("k.exitRoom").getString("msg"));
        assertEquals(true, host.lines("callback", "k.enterRoom").get(0).getJSONObject("data").get("status"));
        assertEquals(true, last("k.destroyRoom").get("status"));
        // Entering the destroyed room answers 10010.
        assertEquals(10010, last("k.enterRoom").getIntValue("code"));
    }

    @Test
    public void karaokeSeatsTellTheListenerWhoSitsAndHowTheSeatsAre() {
        room("k", "ks1", 9105);
        // The owner sits on seat 0, puts ks2 on seat 1, mutes and kicks seat 1, closes the empty
        // seat 2, then leaves seat 0.
        host.run("[{ref:'k', method:'enterSeat', args:[{seatIndex:0}]}, {ref:'k', method:'pickSeat', args:[{seatIndex:1, userId:'ks2'}]},"
                + "{ref:'k', method:'muteSeat', args:[{seatIndex:1, isMute:true}]}, {ref:'k', method:'kickSeat', args:[{seatIndex:1}]},"
                + "{ref:'k', method:'closeSeat', args:[{seatIndex:2, isClose:true}]}, {ref:'k', method:'leaveSeat', args:[{}]}]");
        // Seat-list events come after nearly every change, so they are dropped to compare the
        // order of the rest.
        List<String> seatEvents = eventTypes("k.setKaraokeListener").stream().filter(t -> !t.equals("onSeatListChange")).collect(Collectors.toList());
        // onRoomInfoChange comes from createRoom inside room; closing an empty seat sends
        // onSeatClose without a leave.
        assertEquals(List.of("onRoomInfoChange", "onAnchorEnterSeat", "onAnchorEnterSeat", "onSeatMute", "onAnchorLeaveSeat", "onSeatClose", "onAnchorLeaveSeat"), seatEvents);
        assertEquals("ks2", event("k.setKaraokeListener", "onAnchorEnterSeat").getJSONObject("userInfo").getString("userId"));
        assertEquals(2, event("k.setKaraokeListener", "onSeatClose").getIntValue("index"));
        // After closeSeat, seat 2's status in the latest seat list is 2.
        assertEquals(2, event("k.setKaraokeListener", "onSeatListChange").getJSONArray("seatInfoList").getJSONObject(2).getIntValue("status"));
    }

    @Test
    public void karaokeMicrophoneSendsTheVoiceAndTheVolumesGoWhereTheyAreSet() {
        room("k", "km1", 9106);
        // The 400 ms wait gives the volume evaluation time to send an update.
        host.run("[{ref:'k', method:'setAudioQuality', args:[{quality:3}]}, {ref:'k', method:'startMicrophone', args:[{}], wait:400},"
                + "{ref:'k', method:'setAudioCaptureVolume', args:[{volume:80}]}, {ref:'k', method:'setAudioPlayoutVolume', args:[{volume:70}]}]");
        JSONObject volume = event("k.setKaraokeListener", "onUserVolumeUpdate");
        assertEquals("km1", volume.getJSONArray("userVolumeList").getJSONObject(0).getString("userId"));
        // The volumes set through the component are read back from the SDK.
        assertEquals(80, TRTCCloud.sharedInstance(activity).getAudioCaptureVolume());
        assertEquals(70, TRTCCloud.sharedInstance(activity).getAudioPlayoutVolume());
        host.run("[{ref:'k', method:'stopMicrophone', args:[{}], wait:400}]");
        // 400 ms after the microphone stops, the latest volume update lists nobody.
        assertTrue(event("k.setKaraokeListener", "onUserVolumeUpdate").getJSONArray("userVolumeList").isEmpty());
    }

    @Test
    public void karaokeMusicPlaysPausesAndCompletes() throws IOException {
        room("k", "kmu1", 9107);
        // A 400 ms file plays for 100 ms, then stays paused for 400 ms; the pause must add no
        // music events beyond the preparation.
        host.run("[{ref:'k', method:'startPlayMusic', args:[{musicId:7, url:'" + wav(400) + "'}], wait:100},"
                + "{ref:'k', method:'pausePlayMusic', args:[{}], wait:400}]");
        assertEquals(List.of("onMusicPrepareToPlay"), eventTypes("k.setKaraokeListener").stream().filter(t -> t.startsWith("onMusic")).collect(Collectors.toList()));
        // Resuming lets the rest of the file play out; the missing file then produces an error
        // instead of a music event.
        host.run("[{ref:'k', method:'resumePlayMusic', args:[{}], wait:400},"
                + "{ref:'k', method:'startPlayMusic', args:[{musicId:8, url:'/no/such.wav'}], wait:10}]");
        assertEquals(List.of("onMusicPrepareToPlay", "onMusicProgressUpdate", "onMusicCompletePlaying"),
                eventTypes("k.setKaraokeListener").stream().filter(t -> t.startsWith("onMusic")).collect(Collectors.toList()));
        // 200 ms after resuming at 100 ms
        JSONObject progress = event("k.setKaraokeListener", "onMusicProgressUpdate");
        assertEquals(7, progress.getIntValue("musicId"));
        assertEquals(300, progress.getLongValue("progress"));
        // total is the length of wav(400).
        assertEquals(400, progress.getLongValue("total"));
        assertEquals(7, event("k.setKaraokeListener", "onMusicCompletePlaying").getIntValue("musicId"));
        // The missing file is reported to the listener as onError with code -1.
        assertEquals(-1, event("k.setKaraokeListener", "onError").getIntValue("code"));
        assertEquals(true, last("k.resumePlayMusic").get("status"));
    }

    @Test
    public void karaokeVoiceEffectsAndMusicControlsWorkPastTheLicence() throws IOException {
        room("k", "kv1", 9108);
        String music = wav(500);
        // The position is asked for once before music 9 starts and once after seeking it to 300
        // ms.
        host.run("[{ref:'k', method:'setVoiceReverbType', args:[{mode:3}]}, {ref:'k', method:'enableVoiceEarMonitor', args:[{enable:true}]},"
                + "{ref:'k', method:'getMusicDurationInMS', args:[{path:'" + music + "'}]},"
                + "{ref:'k', method:'getMusicCurrentPosInMS', args:[{id:9}]},"
                + "{ref:'k', method:'startPlayMusic', args:[{musicId:9, url:'" + music + "'}], wait:100},"
                + "{ref:'k', method:'seekMusicToPosInMS', args:[{id:9, pts:300}]}, {ref:'k', method:'getMusicCurrentPosInMS', args:[{id:9}]}]");
        assertEquals(true, last("k.setVoiceReverbType").get("status"));
        assertEquals(true, last("k.enableVoiceEarMonitor").get("status"));
        // The duration comes from the 500 ms file made by wav.
        assertEquals(500, last("k.getMusicDurationInMS").getIntValue("duration"));
        // Before music 9 plays, the first position query fails.
        assertEquals("获取失败", host.lines("callback", "k.getMusicCurrentPosInMS").get(0).getJSONObject("data").getString("msg"));
        assertEquals(300, last("k.getMusicCurrentPosInMS").getIntValue("pos"));
    }

    @Test
    public void karaokeRoomMessagesAreSentToTheRoomOnly() {
        room("k", "kmsg1", 9109);
        // After exitRoom the same text message is sent again.
        host.run("[{ref:'k', method:'sendRoomTextMsg', args:[{message:'hi'}]}, {ref:'k', method:'sendRoomCustomMsg', args:[{cmd:'like', message:'1'}]},"
                + "{ref:'k', method:'exitRoom', args:[{}]}, {ref:'k', method:'sendRoomTextMsg', args:[{message:'hi'}]}]");
        // The first send, made in the room, succeeds.
        assertEquals(true, host.lines("callback", "k.sendRoomTextMsg").get(0).getJSONObject("data").get("status"));
        assertEquals(true, last("k.sendRoomCustomMsg").get("status"));
        // Outside the room, sending answers 10010.
        assertEquals(10010, last("k.sendRoomTextMsg").getIntValue("code"));
    }

    @Test
    public void karaokeInvitationsAreAnsweredOnceAndTheirAnswersHeard() {
        room("k", "ki1", 9110);
        // ki1 invites itself, so the same component both receives each invitation and hears its
        // answer.
        host.run("[{ref:'k', method:'sendInvitation', args:[{cmd:'sing', userId:'ki1', content:'duet?'}]}]");
        String first = last("k.sendInvitation").getString("inviteId");
        // The first invitation is accepted, then a second one is sent to be rejected.
        host.run("[{ref:'k', method:'acceptInvitation', args:[{inviteId:'" + first + "'}]},"
                + "{ref:'k', method:'sendInvitation', args:[{cmd:'sing', userId:'ki1', content:'again?'}]}]");
        String second = last("k.sendInvitation").getString("inviteId");
        host.run("[{ref:'k', method:'rejectInvitation', args:[{inviteId:'" + second + "'}]},"
                + "{ref:'k', method:'sendInvitation', args:[{cmd:'sing', userId:'ki1', content:'last?'}]}]");
        String third = last("k.sendInvitation").getString("inviteId");
        // The third is cancelled and then accepted, which must fail; after logout, one more
        // invitation is sent.
        host.run("[{ref:'k', method:'cancelInvitation', args:[{inviteId:'" + third + "'}]}, {ref:'k', method:'acceptInvitation', args:[{inviteId:'" + third + "'}]},"
                + "{ref:'k', method:'logout', args:[{}]}, {ref:'k', method:'sendInvitation', args:[{cmd:'sing', userId:'ki1', content:'?'}]}]");
        // Each invitation shows up as received, followed by its answer: accepted, rejected,
        // cancelled.
        assertEquals(List.of("onReceiveNewInvitation", "onInviteeAccepted", "onReceiveNewInvitation", "onInviteeRejected", "onReceiveNewInvitation", "onInvitationCancelled"),
                eventTypes("k.setKaraokeListener").stream().filter(t -> t.contains("Invit")).collect(Collectors.toList()));
        JSONObject invitation = event("k.setKaraokeListener", "onReceiveNewInvitation");
        assertEquals("sing", invitation.getString("cmd"));
        // The latest received invitation is the third, "last?".
        assertEquals("last?", invitation.getString("content"));
        assertEquals("ki1", invitation.getString("inviter"));
        assertEquals(first, event("k.setKaraokeListener", "onInviteeAccepted").getString("inviteId"));
        // Accepting the cancelled invitation answers 10010.
        assertEquals(10010, last("k.acceptInvitation").getIntValue("code"));
        // a failed invitation answers once, with its error
        assertEquals(4, host.lines("callback", "k.sendInvitation").size());
        // Sending after logout answers 6014.
        assertEquals(6014, last("k.sendInvitation").getIntValue("code"));
    }

    // ---- the voice chat room

    @Test
    public void voiceRoomSetUpAndTearDown() {
        // The voice module is set up and torn down without any room.
        host.run("[{module:'RYVoiceRoomModule', method:'init', args:[{sdkAppId:1400000001}]}, {module:'RYVoiceRoomModule', method:'destroy', args:[{}]}]");
        assertEquals(true, last("RYVoiceRoomModule.init").get("status"));
        assertEquals(true, last("RYVoiceRoomModule.destroy").get("status"));
        room("v", "vt1", 9201);
        // As with karaoke, init with no arguments after destroy builds a fresh model.
        host.run("[{ref:'v', method:'destroy', args:[{}]}, {ref:'v', method:'init', args:[{}]}, {ref:'v', method:'enterSeat', args:[{seatIndex:0}]}]");
        assertEquals(true, last("v.destroy").get("status"));
        // a new room model, in no room
        assertEquals("not in a room", last("v.enterSeat").getString("msg"));
    }

    @Test
    public void voiceRoomEventsReachTheModulesListenerAndVolumesOnlyWhenAsked() {
        // The module listener is set without isUserVolume; component v is built with no listener
        // and its microphone runs for 400 ms; the module then destroys the room it created.
        host.run("[{module:'RYVoiceRoomModule', method:'init', args:[{sdkAppId:1400000001}]},"
                + "{module:'RYVoiceRoomModule', method:'setVoiceRoomListener', args:[{}]},"
                + "{module:'RYVoiceRoomModule', method:'login', args:[{sdkAppId:1400000001, userId:'ve1', userSig:'s'}]},"
                + "{module:'RYVoiceRoomModule', method:'createRoom', args:[{roomId:9202, roomParam:{roomName:'Talk', seatCount:2, needRequest:true}}]},"
                + "{component:'RYTrtcVoiceRoom', ref:'v'}, {ref:'v', method:'init', args:[{}]}, {ref:'v', method:'startMicrophone', args:[{}], wait:400},"
                + "{module:'RYVoiceRoomModule', method:'destroyRoom', args:[{}]}]");
        // No onUserVolumeUpdate shows up, although v's microphone was on.
        assertEquals(List.of("onRoomInfoChange", "onSeatListChange", "onRoomDestroy"), eventTypes("RYVoiceRoomModule.setVoiceRoomListener"));
        // needRequest from roomParam is carried into the room info.
        assertEquals(true, events("RYVoiceRoomModule.setVoiceRoomListener").get(0).getJSONObject("roomInfo").get("needRequest"));
        assertEquals("9202", event("RYVoiceRoomModule.setVoiceRoomListener", "onRoomDestroy").getString("roomId"));
        // asked for, the volumes come
        room("v", "ve1", 9203);
        // After room rebuilds v with isUserVolume, the microphone sends volumes; the listener is
        // then removed.
        host.run("[{ref:'v', method:'startMicrophone', args:[{}], wait:400}, {ref:'v', method:'removeVoiceRoomListener', args:[{}]}]");
        assertEquals("ve1", event("v.setVoiceRoomListener", "onUserVolumeUpdate").getJSONArray("userVolumeList").getJSONObject(0).getString("userId"));
        // Event count at the moment the listener is removed.
        int heard = events("v.setVoiceRoomListener").size();
        host.run("[{ref:'v', method:'enterSeat', args:[{seatIndex:0}], wait:400}]");
        // Sitting down with the listener removed adds no events.
        assertEquals(heard, events("v.setVoiceRoomListener").size());
    }

    @Test
    public void voiceRoomAccountLogsInAndOut() {
        // setSelfProfile runs first with avatarUrl and later with nothing; getUsersInfo runs after
        // logout.
        host.run("[{module:'RYVoiceRoomModule', method:'init', args:[{sdkAppId:1400000001}]},"
                + "{module:'RYVoiceRoomModule', method:'login', args:[{sdkAppId:1400000001, userId:'va1', userSig:'s'}]},"
                + "{module:'RYVoiceRoomModule', method:'setSelfProfile', args:[{avatarUrl:'v.png'}]},"
                + "{module:'RYVoiceRoomModule', method:'getLoginUser', args:[{}]}, {module:'RYVoiceRoomModule', method:'getLoginStatus', args:[{}]},"
                + "{module:'RYVoiceRoomModule', method:'setSelfProfile', args:[{}]},"
                + "{module:'RYVoiceRoomModule', method:'logout', args:[{}]}, {module:'RYVoiceRoomModule', method:'getLoginStatus', args:[{}]},"
                + "{module:'RYVoiceRoomModule', method:'getUsersInfo', args:[{userIdList:['va1']}]}]");
        // The first setSelfProfile, with avatarUrl alone, succeeds.
        assertEquals(true, host.lines("callback", "RYVoiceRoomModule.setSelfProfile").get(0).getJSONObject("data").get("status"));
        assertEquals("va1", last("RYVoiceRoomModule.getLoginUser").getString("userId"));
        List<JSONObject> status = host.lines("callback", "RYVoiceRoomModule.getLoginStatus").stream().map(l -> l.getJSONObject("data")).collect(Collectors.toList());
        // loginStatus is 0 while logged in and 2 after logout.
        assertEquals(0, status.get(0).getIntValue("loginStatus"));
        assertEquals(2, status.get(1).getIntValue("loginStatus"));
        // setSelfProfile with no fields answers 110.
        assertEquals(110, last("RYVoiceRoomModule.setSelfProfile").getIntValue("code"));
        // getUsersInfo after logout answers 6014.
        assertEquals(6014, last("RYVoiceRoomModule.getUsersInfo").getIntValue("code"));
    }

    @Test
    public void voiceRoomModuleSetsAndReadsImProfiles() {
        // 'nobody' has no profile, so the list should hold only vp1.
        host.run("[{module:'RYVoiceRoomModule', method:'init', args:[{sdkAppId:1400000001}]},"
                + "{module:'RYVoiceRoomModule', method:'login', args:[{sdkAppId:1400000001, userId:'vp1', userSig:'s'}]},"
                + "{module:'RYVoiceRoomModule', method:'setSelfInfo', args:[{faceUrl:'f.png', level:3, customInfo:{mood:'calm'}}]},"
                + "{module:'RYVoiceRoomModule', method:'getUsersInfo', args:[{userIdList:['vp1', 'nobody']}]}]");
        List<Object> infoList = last("RYVoiceRoomModule.getUsersInfo").getJSONArray("infoList");
        assertEquals(1, infoList.size());
        assertEquals("f.png", ((JSONObject) infoList.get(0)).getString("faceUrl"));
        assertEquals(3, ((JSONObject) infoList.get(0)).getIntValue("level"));
        assertEquals("calm", ((JSONObject) infoList.get(0)).getJSONObject("customInfo").getString("mood"));
    }

    @Test
    public void voiceRoomModuleCreatesListsEntersAndLeavesRooms() {
        // vr1 creates the room with set seat statuses; the same module then logs in as vr2,
        // enters, lists and tries to destroy it, then exits.
        host.run("[{module:'RYVoiceRoomModule', method:'init', args:[{sdkAppId:1400000001}]},"
                + "{module:'RYVoiceRoomModule', method:'login', args:[{sdkAppId:1400000001, userId:'vr1', userSig:'s'}]},"
                + "{module:'RYVoiceRoomModule', method:'createRoom', args:[{roomId:9204, roomParam:{roomName:'Club', seatCount:2}, seatInfoList:[{status:2}, {status:0}]}]},"
                + "{module:'RYVoiceRoomModule', method:'login', args:[{sdkAppId:1400000001, userId:'vr2', userSig:'s'}]},"
                + "{module:'RYVoiceRoomModule', method:'enterRoom', args:[{roomId:9204}]},"
                + "{module:'RYVoiceRoomModule', method:'getRoomInfoList', args:[{roomIdList:[9204]}]},"
                + "{module:'RYVoiceRoomModule', method:'getUserInfoList', args:[{}]},"
                + "{module:'RYVoiceRoomModule', method:'destroyRoom', args:[{}]},"
                + "{module:'RYVoiceRoomModule', method:'exitRoom', args:[{}]},"
                + "{module:'RYVoiceRoomModule', method:'getRoomInfoList', args:[{roomIdList:[9204]}]}]");
        assertEquals(true, last("RYVoiceRoomModule.createRoom").get("status"));
        assertEquals(true, last("RYVoiceRoomModule.enterRoom").get("status"));
        JSONObject room = host.lines("callback", "RYVoiceRoomModule.getRoomInfoList").get(0).getJSONObject("data").getJSONArray("roomInfoList").getJSONObject(0);
        assertEquals("vr1", room.getString("ownerId"));
        // The owner and vr2 are both members.
        assertEquals(2, room.getIntValue("memberCount"));
        // Users are listed in the order they entered.
        assertEquals(List.of("vr1", "vr2"), last("RYVoiceRoomModule.getUserInfoList").getJSONArray("userInfoList").stream()
                .map(u -> ((JSONObject) u).getString("userId")).collect(Collectors.toList()));
        // only the owner dismisses the room
        assertEquals(10007, last("RYVoiceRoomModule.destroyRoom").getIntValue("code"));
        assertEquals(true, last("RYVoiceRoomModule.exitRoom").get("status"));
        // After vr2 exits, only the owner is counted.
        assertEquals(1, last("RYVoiceRoomModule.getRoomInfoList").getJSONArray("roomInfoList").getJSONObject(0).getIntValue("memberCount"));
    }

    @Test
    public void voiceRoomSeatsMoveAndTheOwnersSeatCallsMuteAndClose() {
        room("v", "vs1", 9205);
        // The owner sits on seat 0, moves to seat 2, mutes seat 2, then closes and reopens it.
        host.run("[{ref:'v', method:'enterSeat', args:[{seatIndex:0}]}, {ref:'v', method:'moveSeat', args:[{seatIndex:2}]},"
                + "{ref:'v', method:'muteSeat', args:[{seatIndex:2, isMute:true}]}, {ref:'v', method:'closeSeat', args:[{seatIndex:2, isClose:true}]},"
                + "{ref:'v', method:'closeSeat', args:[{seatIndex:2, isClose:false}]}]");
        List<String> seatEvents = eventTypes("v.setVoiceRoomListener").stream().filter(t -> !t.equals("onSeatListChange")).collect(Collectors.toList());
        // moveSeat is reported as a leave followed by an enter; closing an occupied seat first
        // removes its occupant, then reports onSeatClose.
        assertEquals(List.of("onRoomInfoChange", "onAnchorEnterSeat", "onAnchorLeaveSeat", "onAnchorEnterSeat", "onSeatMute",
                "onAnchorLeaveSeat", "onSeatClose", "onSeatClose"), seatEvents);
        // The latest enter is the move to index 2.
        assertEquals(2, event("v.setVoiceRoomListener", "onAnchorEnterSeat").getIntValue("index"));
        // The latest onSeatClose is the reopening.
        assertEquals(false, event("v.setVoiceRoomListener", "onSeatClose").get("isClose"));
        JSONObject seat = event("v.setVoiceRoomListener", "onSeatListChange").getJSONArray("seatInfoList").getJSONObject(2);
        assertEquals(0, seat.getIntValue("status"));
        // After reopening, seat 2 has status 0 and is still muted.
        assertEquals(true, seat.get("mute"));
    }

    @Test
    public void seatRulesRefuseATakenOrClosedSeatAnIndexOutOfRangeAndAnotherThanTheOwner() {
        room("v", "sr1", 9206);
        // sr2 takes seat 0 and seat 1 is closed; the owner then tries seats 0, 1 and 3 before
        // sitting on 2 and trying to move to 0; a second user, sr3, then tries to kick.
        host.run("[{ref:'v', method:'pickSeat', args:[{seatIndex:0, userId:'sr2'}]}, {ref:'v', method:'closeSeat', args:[{seatIndex:1, isClose:true}]},"
                + "{ref:'v', method:'enterSeat', args:[{seatIndex:0}]}, {ref:'v', method:'enterSeat', args:[{seatIndex:1}]},"
                + "{ref:'v', method:'enterSeat', args:[{seatIndex:3}]}, {ref:'v', method:'muteSeat', args:[{seatIndex:-1, isMute:true}]},"
                + "{ref:'v', method:'enterSeat', args:[{seatIndex:2}]}, {ref:'v', method:'moveSeat', args:[{seatIndex:0}]},"
                + "{ref:'v', method:'login', args:[{sdkAppId:1400000001, userId:'sr3', userSig:'s'}]},"
                + "{ref:'v', method:'enterRoom', args:[{roomId:9206}]}, {ref:'v', method:'kickSeat', args:[{seatIndex:0}]}]");
        List<String> refusals = host.lines("callback", "v.enterSeat").stream().map(l -> l.getJSONObject("data").getString("msg")).collect(Collectors.toList());
        // Answers in call order: seat 0 is taken, seat 1 is closed, index 3 is past the three
        // seats, and seat 2 succeeds with no msg.
        assertEquals(Arrays.asList("the seat is taken", "the seat is closed", "seat index out of range", null), refusals);
        // Index -1 is out of range as well.
        assertEquals("seat index out of range", last("v.muteSeat").getString("msg"));
        assertEquals("the seat is taken", last("v.moveSeat").getString("msg"));
        // sr3 is in the room but is not its owner.
        assertEquals(-1, last("v.kickSeat").getIntValue("code"));
        assertEquals("only the owner may do this", last("v.kickSeat").getString("msg"));
    }

    @Test
    public void voiceRoomMicrophoneAndAudioRouting() {
        room("v", "vm1", 9207);
        // Only the seat is taken, with no startMicrophone call; the 400 ms wait lets a volume
        // update arrive.
        host.run("[{ref:'v', method:'enterSeat', args:[{seatIndex:0}], wait:400}, {ref:'v', method:'muteLocalAudio', args:[{isMute:true}]},"
                + "{ref:'v', method:'setSpeaker', args:[{isUseSpeaker:true}]}, {ref:'v', method:'setAudioCaptureVolume', args:[{volume:60}]},"
                + "{ref:'v', method:'muteRemoteAudio', args:[{userId:'vm2', isMute:true}]}, {ref:'v', method:'setVoiceEarMonitorEnable', args:[{enable:true}]},"
                + "{ref:'v', method:'setAudioQuality', args:[{}]}]");
        // on a seat, the microphone is on
        assertEquals("vm1", event("v.setVoiceRoomListener", "onUserVolumeUpdate").getJSONArray("userVolumeList").getJSONObject(0).getString("userId"));
        assertEquals(60, TRTCCloud.sharedInstance(activity).getAudioCaptureVolume());
        assertEquals(true, last("v.setSpeaker").get("status"));
        // setAudioQuality with no quality answers 110.
        assertEquals(110, last("v.setAudioQuality").getIntValue("code"));
        host.run("[{ref:'v', method:'leaveSeat', args:[{}], wait:400}]");
        // 400 ms after leaving the seat, the latest volume update lists nobody.
        assertTrue(event("v.setVoiceRoomListener", "onUserVolumeUpdate").getJSONArray("userVolumeList").isEmpty());
    }

    @Test
    public void voiceRoomBackgroundMusicPlaysToItsEndAndPreloads() throws IOException {
        room("v", "vmu1", 9208);
        String music = wav(300);
        // Music 5 is preloaded, played once and stopped early; music 6 then plays for 400 ms, and
        // a missing file is tried last.
        host.run("[{ref:'v', method:'setPlayMusicListener', args:[{}]}, {ref:'v', method:'setPreloadMusicListener', args:[{}]},"
                + "{ref:'v', method:'preloadMusic', args:[{id:5, path:'" + music + "'}]},"
                + "{ref:'v', method:'startPlayMusic', args:[{id:5, path:'" + music + "', loopCount:1}], wait:100},"
                + "{ref:'v', method:'getMusicTrackCount', args:[{id:5}]}, {ref:'v', method:'setMusicPitch', args:[{id:5, pitch:0.5}]},"
                + "{ref:'v', method:'stopPlayMusic', args:[{id:5}]}, {ref:'v', method:'startPlayMusic', args:[{id:6, path:'" + music + "'}], wait:400},"
                + "{ref:'v', method:'startPlayMusic', args:[{id:7, path:'/no/such.wav'}], wait:10}]");
        // Each start sends onStart, the missing file included; only music 6 reports progress and
        // completion, because music 5 was stopped first.
        assertEquals(List.of("onStart", "onStart", "onProgress", "onComplete", "onStart"), eventTypes("v.setPlayMusicListener"));
        JSONObject progress = event("v.setPlayMusicListener", "onProgress");
        assertEquals(6, progress.getIntValue("id"));
        // Music 6 reports 200 ms played of the 300 ms file.
        assertEquals(200, progress.getLongValue("progressMs"));
        assertEquals(300, progress.getLongValue("durationMs"));
        assertEquals(6, event("v.setPlayMusicListener", "onComplete").getIntValue("id"));
        // The latest onStart is for the missing file, and its errCode is -1.
        assertEquals(-1, event("v.setPlayMusicListener", "onStart").getIntValue("errCode"));
        // The preload listener reports progress 100 for music 5.
        assertEquals(100, event("v.setPreloadMusicListener", "onProgress").getIntValue("progress"));
        assertEquals(1, last("v.getMusicTrackCount").getIntValue("trackCount"));
        // The missing file also fails the startPlayMusic callback itself.
        assertEquals(false, last("v.startPlayMusic").get("status"));
    }

    @Test
    public void voiceRoomVoiceEffectsWorkPastTheLicence() {
        room("v", "ve2", 9209);
        // Four effects with valid arguments, then setVoiceChangerType again with none.
        host.run("[{ref:'v', method:'setVoiceReverbType', args:[{reverbType:2}]}, {ref:'v', method:'setVoiceChangerType', args:[{changerType:4}]},"
                + "{ref:'v', method:'setVoicePitch', args:[{pitch:0.3}]}, {ref:'v', method:'setVoiceVolume', args:[{volume:90}]},"
                + "{ref:'v', method:'setVoiceChangerType', args:[{}]}]");
        for (String method : List.of("setVoiceReverbType", "setVoiceChangerType", "setVoicePitch", "setVoiceVolume")) {
            // setVoiceChangerType is checked on its first callback, since the second one fails.
            assertEquals(method, true, host.lines("callback", "v." + method).get(0).getJSONObject("data").get("status"));
        }
        // Without changerType, the call fails its required-argument check.
        assertEquals("changerType参数为必填", last("v.setVoiceChangerType").getString("msg"));
    }

    @Test
    public void voiceRoomMessagesNeedTheirTextAndTheRoom() {
        room("v", "vmsg1", 9210);
        // The second custom message has a cmd but no msg.
        host.run("[{ref:'v', method:'sendRoomTextMsg', args:[{msg:'hello'}]}, {ref:'v', method:'sendRoomCustomMsg', args:[{cmd:'gift', msg:'rose'}]},"
                + "{ref:'v', method:'sendRoomCustomMsg', args:[{cmd:'gift'}]}]");
        assertEquals(true, last("v.sendRoomTextMsg").get("status"));
        // The first custom message, which has both cmd and msg, succeeds.
        assertEquals(true, host.lines("callback", "v.sendRoomCustomMsg").get(0).getJSONObject("data").get("status"));
        // A custom message needs both cmd and msg.
        assertEquals("cmd和msg参数为必填", last("v.sendRoomCustomMsg").getString("msg"));
    }

    @Test
    public void voiceRoomInvitationsAreHeardAndTheirCancelNamesTheInvitee() {
        room("v", "vi1", 9211);
        // vi1 invites itself, so it receives both the invitation and its cancellation.
        host.run("[{ref:'v', method:'sendInvitation', args:[{cmd:'seat', userId:'vi1', content:'come up'}]}]");
        String inviteId = last("v.sendInvitation").getString("inviteId");
        // Both later invitations have an empty userId; the first has no content, the second an
        // empty one.
        host.run("[{ref:'v', method:'cancelInvitation', args:[{inviteId:'" + inviteId + "'}]},"
                + "{ref:'v', method:'sendInvitation', args:[{cmd:'seat', userId:''}]}, {ref:'v', method:'sendInvitation', args:[{cmd:'seat', userId:'', content:''}]}]");
        assertEquals(List.of("onReceiveNewInvitation", "onInvitationCancelled"),
                eventTypes("v.setVoiceRoomListener").stream().filter(t -> t.contains("Invit")).collect(Collectors.toList()));
        assertEquals("come up", event("v.setVoiceRoomListener", "onReceiveNewInvitation").getString("content"));
        // The cancel event names the invitee.
        assertEquals("vi1", event("v.setVoiceRoomListener", "onInvitationCancelled").getString("invitee"));
        // The invitation with no content answers 110.
        assertEquals(110, host.lines("callback", "v.sendInvitation").get(1).getJSONObject("data").getIntValue("code"));
        // The one with empty content answers 6017.
        assertEquals(6017, last("v.sendInvitation").getIntValue("code"));
        // Three invitations give three callbacks; neither failure sends a second answer.
        assertEquals(3, host.lines("callback", "v.sendInvitation").size());
    }

    @Test
    public void voiceRoomKeepsTheScreenOnAndSetsItsBrightness() {
        room("v", "vb1", 9212);
        // The screen is kept on, then its brightness is set and read back.
        host.run("[{ref:'v', method:'turnOnScreen', args:[{}]}, {ref:'v', method:'setBrightness', args:[{value:0.5}]},"
                + "{ref:'v', method:'getBrightness', args:[{}]}]");
        // turnOnScreen sets FLAG_KEEP_SCREEN_ON on the activity window.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(0.5f, activity.getWindow().getAttributes().screenBrightness, 0.001);
        assertEquals(0.4f, last("v.getBrightness").getFloatValue("value"), 0.001);
        host.run("[{ref:'v', method:'turnOffScreen', args:[{}]}]");
        // turnOffScreen clears FLAG_KEEP_SCREEN_ON again.
        assertFalse((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }
}
