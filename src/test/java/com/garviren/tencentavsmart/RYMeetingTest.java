/*
 * Robolectric tests that drive the meeting module and the RYTrtcMeeting component through scripted
 * calls, then check the answers, listener events, placed views and shared TRTCCloud state they
 * leave behind. Each script is a list of calls that `run` executes in order, so most tests depend
 * on one step's state feeding the next. The helpers build on each other: `login` sets up ref m and
 * logs in, and `host` adds a meeting on top. Every test starts licensed, and `tearDown` destroys
 * the shared TRTCMeeting so no room, login or listener carries over into the next test.
 */
package com.garviren.tencentavsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import com.alibaba.fastjson.JSONObject;
import com.garviren.tencentavsmart.model.meeting.TRTCMeeting;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** The meeting module RYMeetingModule and component RYTrtcMeeting, joined by the host. */
@RunWith(RobolectricTestRunner.class)
public class RYMeetingTest extends RYAVSmartTestBase {
    /**
     * Relative folder used as docPath; file dumping resolves its filePath under it, so
     * '/rec/fd1.wav' ends up at DOC/rec/fd1.wav.
     */
    private static final String DOC = "target/meeting-test-doc";

    /**
     * Each test starts with a licence; the licence test clears it again itself.
     */
    @Before
    public void setUp() {
        licensed();
    }

    @After
    public void tearDown() {
        // TRTCMeeting is a shared instance behind every component ref, so it must be destroyed
        // here or a meeting, login or listener would leak into the next test.
        TRTCMeeting.destroySharedInstance();
        host.close();
    }

    /** Component m set up (with the licence), listening, and logged in as user. */
    private void login(String user) {
        // The empty setMeetingListener call registers the listener whose events the tests read
        // back under the key "m.setMeetingListener".
        run("{component:'RYTrtcMeeting', ref:'m'}, {ref:'m', method:'init', args:[{isServerAuth:true, sdkAppId:1400000001, docPath:'" + DOC + "'}]},"
                + "{ref:'m', method:'setMeetingListener', args:[{}]}, {ref:'m', method:'login', args:[{sdkAppId:1400000001, userId:'" + user + "', userSig:'sig'}]}");
        assertEquals(true, last("m.login").get("status"));
    }

    /** The user logged in and in meeting roomId as its host. */
    private void host(String user, int roomId) {
        // Creating a meeting needs a logged-in user, so login runs first; the status check fails
        // the test at once if either step is refused.
        login(user);
        run("{ref:'m', method:'createMeeting', args:[{roomId:" + roomId + "}]}");
        assertEquals(true, last("m.createMeeting").get("status"));
    }

    /**
     * Reads the first entry of the answer, so it only works for a user who is in the current
     * meeting; an empty list makes getJSONObject(0) throw.
     */
    private JSONObject self(String user) {
        run("{ref:'m', method:'getUserInfo', args:[{userId:'" + user + "'}]}");
        return last("m.getUserInfo").getJSONArray("userInfoList").getJSONObject(0);
    }

    /**
     * The view group where the component places camera and remote views, by rect.
     */
    private ViewGroup container() {
        return activity.findViewById(R.id.container);
    }

    // ---- the licence

    @Test
    public void withoutALicenceTheModuleAndThePaidCallsRefuse() {
        // Clearing the utils instance drops the licence that setUp granted.
        RYAVSmartUtils.instance = null;
        run("{module:'RYMeetingModule', method:'init', args:[{sdkAppId:1400000001}]},"
                + "{component:'RYTrtcMeeting', ref:'m'}, {ref:'m', method:'init', args:[{isServerAuth:true, sdkAppId:1400000001, docPath:'" + DOC + "'}]},"
                + "{ref:'m', method:'setBrightness', args:[{value:0.5}]}, {ref:'m', method:'login', args:[{sdkAppId:1400000001, userId:'nl1'}]}");
        assertEquals(REFUSED, last("RYMeetingModule.init").getString("msg"));
        assertEquals(REFUSED, last("m.setBrightness").getString("msg"));
        // login is not refused for the licence; without a userSig it fails on that missing
        // parameter instead.
        assertEquals("userSig参数为必填", last("m.login").getString("msg"));
    }

    // ---- the jobs

    @Test
    public void initNeedsTheDocFolderAndDestroyStartsAfresh() {
        // The first init has no docPath and the second names a folder that does not exist yet,
        // which init must create.
        run("{component:'RYTrtcMeeting', ref:'m'}, {ref:'m', method:'init', args:[{}]}, {ref:'m', method:'init', args:[{docPath:'" + DOC + "/made'}]}");
        // The first init answer is read by index, because last() would return the second,
        // successful one.
        assertEquals(110, host.lines("callback", "m.init").get(0).getJSONObject("data").getIntValue("code"));
        assertEquals(true, last("m.init").get("status"));
        assertTrue(new File(DOC + "/made").isDirectory());

        host("su1", 1201);
        // The meeting from before destroy still exists, so the new instance can enter it. The 400
        // ms wait gives the audio evaluation time to emit volume events.
        run("{ref:'m', method:'destroy', args:[{}]}, {ref:'m', method:'init', args:[{docPath:'" + DOC + "'}]},"
                + "{ref:'m', method:'login', args:[{sdkAppId:1400000001, userId:'su1', userSig:'sig'}]}, {ref:'m', method:'enterMeeting', args:[{roomId:1201}]},"
                + "{ref:'m', method:'startMicrophone', args:[{}]}, {ref:'m', method:'enableAudioEvaluation', args:[{enable:true}], wait:400}");
        assertEquals(true, last("m.destroy").get("status"));
        // the host enters its meeting in the new instance, whose delegate is not the old listener
        assertEquals(true, last("m.enterMeeting").get("status"));
        // No volume event reaches the old listener, which proves destroy dropped the earlier
        // delegate.
        assertEquals(List.of(), eventTypes("m.setMeetingListener"));
    }

    @Test
    public void errorsCarryTheirCodeAndRemovingTheListenerAnswers() {
        host("ev1", 1202);
        // The listener is removed and then set again on m, so the error below has a live listener
        // to reach.
        run("{ref:'m', method:'removeMeetingListener', args:[{}]}, {component:'RYTrtcMeeting', ref:'m2'}, {ref:'m2', method:'removeMeetingListener', args:[{}]},"
                + "{ref:'m', method:'setMeetingListener', args:[{}]}");
        assertEquals(true, last("m.removeMeetingListener").get("status"));
        // the component m2 was never set up with a listener: it answers all the same
        assertEquals(true, last("m2.removeMeetingListener").get("status"));

        // Entering a room directly with default params, which carry no sdkAppId, makes TRTC report
        // an error. Idling the main looper delivers that callback before the event list is read.
        TRTCCloud.sharedInstance(activity).enterRoom(new TRTCCloudDef.TRTCParams(), TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject error = events("m.setMeetingListener").get(0);
        assertEquals("onError", error.getString("eventType"));
        assertEquals(-3317, error.getIntValue("code"));
        assertEquals("invalid sdkAppId", error.getString("msg"));

        // After the listener is removed, the volume events that audio evaluation produces must not
        // be delivered, so the count stays at the single error.
        run("{ref:'m', method:'removeMeetingListener', args:[{}]}, {ref:'m', method:'startMicrophone', args:[{}]},"
                + "{ref:'m', method:'enableAudioEvaluation', args:[{enable:true}], wait:400}");
        assertEquals(1, events("m.setMeetingListener").size());
    }

    @Test
    public void theModuleLogsInAndKeepsTheProfile() {
        // These calls go to the module, with no component ref. removeMeetingListener is called
        // before any listener exists and must still succeed.
        run("{module:'RYMeetingModule', method:'init', args:[{sdkAppId:1400000001}]}, {module:'RYMeetingModule', method:'removeMeetingListener', args:[{}]},"
                + "{module:'RYMeetingModule', method:'setMeetingListener', args:[{}]},"
                + "{module:'RYMeetingModule', method:'login', args:[{sdkAppId:1400000001, userId:'ac1', userSig:'sig'}]},"
                + "{module:'RYMeetingModule', method:'setSelfProfile', args:[{avatarUrl:'a.png'}]},"
                + "{module:'RYMeetingModule', method:'setSelfInfo', args:[{nickName:'Ace', level:3}]},"
                + "{module:'RYMeetingModule', method:'getUsersInfo', args:[{userIdList:['ac1']}]},"
                + "{module:'RYMeetingModule', method:'getLoginUser', args:[{}]}, {module:'RYMeetingModule', method:'getLoginStatus', args:[{}]}");
        assertEquals(true, last("RYMeetingModule.removeMeetingListener").get("status"));
        assertEquals(true, last("RYMeetingModule.login").get("status"));
        // avatarUrl from setSelfProfile comes back as faceUrl, next to the nickName and level from
        // setSelfInfo.
        JSONObject info = last("RYMeetingModule.getUsersInfo").getJSONArray("infoList").getJSONObject(0);
        assertEquals("Ace", info.getString("nickName"));
        assertEquals("a.png", info.getString("faceUrl"));
        assertEquals(3, info.getIntValue("level"));
        assertEquals("ac1", last("RYMeetingModule.getLoginUser").getString("userId"));
        assertEquals(true, last("RYMeetingModule.getLoginStatus").get("status"));
        // The test pins loginStatus 0 while logged in and 2 after logout.
        assertEquals(0, last("RYMeetingModule.getLoginStatus").getIntValue("loginStatus"));
        run("{module:'RYMeetingModule', method:'logout', args:[{}]}, {module:'RYMeetingModule', method:'getLoginStatus', args:[{}]}");
        assertEquals(2, last("RYMeetingModule.getLoginStatus").getIntValue("loginStatus"));
    }

    @Test
    public void meetingsAreCreatedEnteredLeftAndDestroyed() {
        host("mt1", 1203);
        // Creating the meeting again is refused. The first leaveMeeting succeeds and the second
        // fails because the user is no longer in a meeting. mt2 can still enter the room the host
        // left, but cannot destroy it.
        run("{ref:'m', method:'createMeeting', args:[{roomId:1203}]}, {ref:'m', method:'leaveMeeting', args:[{}]}, {ref:'m', method:'leaveMeeting', args:[{}]},"
                + "{ref:'m', method:'login', args:[{sdkAppId:1400000001, userId:'mt2', userSig:'sig'}]}, {ref:'m', method:'enterMeeting', args:[{roomId:1203}]},"
                + "{ref:'m', method:'destroyMeeting', args:[{roomId:1203}]}");
        assertEquals(10007, last("m.createMeeting").getIntValue("code"));
        assertEquals(-1, last("m.leaveMeeting").getIntValue("code"));
        assertEquals(true, last("m.enterMeeting").get("status"));
        assertEquals(10007, last("m.destroyMeeting").getIntValue("code"));
        // Only mt1, the creator, can destroy room 1203; after that, entering it fails and the user
        // list is empty.
        run("{ref:'m', method:'leaveMeeting', args:[{}]}, {ref:'m', method:'login', args:[{sdkAppId:1400000001, userId:'mt1', userSig:'sig'}]},"
                + "{ref:'m', method:'enterMeeting', args:[{roomId:1203}]}, {ref:'m', method:'destroyMeeting', args:[{roomId:1203}]},"
                + "{ref:'m', method:'enterMeeting', args:[{roomId:1203}]}, {ref:'m', method:'getUserInfoList', args:[{}]}");
        assertEquals(true, last("m.leaveMeeting").get("status"));
        assertEquals(true, last("m.destroyMeeting").get("status"));
        assertEquals(10010, last("m.enterMeeting").getIntValue("code"));
        assertEquals(0, last("m.getUserInfoList").getJSONArray("userInfoList").size());
    }

    @Test
    public void theUsersListShowsTheirNamesAndState() {
        host("us1", 1204);
        // Microphone availability and mute are separate flags, so after startMicrophone and mute
        // both read true, while the video flags stay false without a camera.
        run("{ref:'m', method:'setSelfProfile', args:[{userName:'Una'}]}, {ref:'m', method:'startMicrophone', args:[{}]},"
                + "{ref:'m', method:'muteLocalAudio', args:[{isMute:true}]}, {ref:'m', method:'getUserInfoList', args:[{}]},"
                + "{ref:'m', method:'getUserInfo', args:[{userId:'us9'}]}");
        List<JSONObject> users = last("m.getUserInfoList").getJSONArray("userInfoList").toJavaList(JSONObject.class);
        assertEquals(1, users.size());
        assertEquals("Una", users.get(0).getString("userName"));
        assertEquals(true, users.get(0).get("isAudioAvailable"));
        assertEquals(true, users.get(0).get("isMuteAudio"));
        assertEquals(false, users.get(0).get("isVideoAvailable"));
        assertEquals(false, users.get(0).get("isMuteVideo"));
        // Asking for a user who is not in the meeting answers with code -1.
        assertEquals(-1, last("m.getUserInfo").getIntValue("code"));
    }

    @Test
    public void localAndRemoteVideoArePlacedInTheComponent() {
        host("vd1", 1205);
        // The two rects side by side put two views into the container. setVideoFps is called with
        // no arguments and is the only call here expected to fail.
        run("{ref:'m', method:'startCameraPreview', args:[{isFront:true, rect:{x:0, y:0, w:90, h:160}}]},"
                + "{ref:'m', method:'startRemoteView', args:[{userId:'vd2', rect:{x:90, y:0, w:90, h:160}}]},"
                + "{ref:'m', method:'setRemoteViewFillMode', args:[{userId:'vd2', mode:1}]}, {ref:'m', method:'setRemoteViewRotation', args:[{userId:'vd2', rotation:1}]},"
                + "{ref:'m', method:'muteRemoteVideoStream', args:[{userId:'vd2', isMute:true}]}, {ref:'m', method:'switchCamera', args:[{isFront:false}]},"
                + "{ref:'m', method:'setVideoResolution', args:[{resolution:108}]}, {ref:'m', method:'setLocalViewMirror', args:[{type:1}]},"
                + "{ref:'m', method:'setVideoFps', args:[{}]}");
        assertEquals(2, container().getChildCount());
        // switchCamera with isFront false must reach the shared TRTCCloud device manager, not just
        // the component.
        assertFalse(TRTCCloud.sharedInstance(activity).getDeviceManager().isFrontCamera());
        assertEquals(true, self("vd1").get("isVideoAvailable"));
        for (String method : List.of("startCameraPreview", "startRemoteView", "setRemoteViewFillMode", "setRemoteViewRotation", "muteRemoteVideoStream",
                "switchCamera", "setVideoResolution", "setLocalViewMirror")) {
            assertEquals(method, true, last("m." + method).get("status"));
        }
        assertEquals(110, last("m.setVideoFps").getIntValue("code"));
        // Stopping both views removes both children and clears the local user's video flag.
        run("{ref:'m', method:'stopRemoteView', args:[{userId:'vd2'}]}, {ref:'m', method:'stopCameraPreview', args:[{}]}");
        assertEquals(0, container().getChildCount());
        assertEquals(false, self("vd1").get("isVideoAvailable"));
    }

    @Test
    public void theMicrophoneVolumesAndAudioEvaluation() {
        host("au1", 1206);
        // The volumes are read back from TRTCCloud itself. The 400 ms wait lets evaluation emit at
        // least one update before it is disabled.
        run("{ref:'m', method:'setAudioQuality', args:[{quality:3}]}, {ref:'m', method:'startMicrophone', args:[{}]},"
                + "{ref:'m', method:'setSpeaker', args:[{isSpeaker:true}]}, {ref:'m', method:'setAudioCaptureVolume', args:[{volume:70}]},"
                + "{ref:'m', method:'setAudioPlayoutVolume', args:[{volume:60}]}, {ref:'m', method:'enableAudioEvaluation', args:[{enable:true}], wait:400},"
                + "{ref:'m', method:'enableAudioEvaluation', args:[{enable:false}]}, {ref:'m', method:'stopMicrophone', args:[{}]}");
        assertEquals(70, TRTCCloud.sharedInstance(activity).getAudioCaptureVolume());
        assertEquals(60, TRTCCloud.sharedInstance(activity).getAudioPlayoutVolume());
        List<JSONObject> volumes = events("m.setMeetingListener");
        assertEquals("onUserVolumeUpdate", volumes.get(0).getString("eventType"));
        assertEquals("au1", volumes.get(0).getString("userId"));
        // Idling another second after disabling evaluation must add no events, so the size taken
        // before still matches.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(volumes.size(), events("m.setMeetingListener").size());
        assertEquals(false, self("au1").get("isAudioAvailable"));
    }

    @Test
    public void fileDumpingRecordsUnderTheDocFolder() {
        host("fd1", 1207);
        File file = new File(DOC + "/rec/fd1.wav");
        // The file is deleted first, so the isFile check proves this run created it.
        file.delete();
        run("{ref:'m', method:'startFileDumping', args:[{filePath:'/rec/fd1.wav'}]}, {ref:'m', method:'stopFileDumping', args:[{}]},"
                + "{ref:'m', method:'startFileDumping', args:[{}]}");
        // The first startFileDumping answer is read by index; the last one, called without a
        // filePath, fails.
        assertEquals(true, host.lines("callback", "m.startFileDumping").get(0).getJSONObject("data").get("status"));
        assertTrue(file.isFile());
        assertEquals(true, last("m.stopFileDumping").get("status"));
        assertEquals(110, last("m.startFileDumping").getIntValue("code"));
    }

    @Test
    public void theBroadcastingUrlAndMessagesNeedAMeeting() {
        host("bc1", 1208);
        run("{ref:'m', method:'getLiveBroadcastingURL', args:[{}]}, {ref:'m', method:'sendRoomTextMsg', args:[{msg:'hi'}]},"
                + "{ref:'m', method:'sendRoomCustomMsg', args:[{cmd:'hand', msg:'up'}]}");
        // The URL joins sdkAppId, roomId and userId with underscores and ends in "_main.flv":
        // 1400000001, 1208 and bc1 give 1400000001_1208_bc1_main.flv.
        assertEquals("http://liveplay.myqcloud.com/live/1400000001_1208_bc1_main.flv", last("m.getLiveBroadcastingURL").getString("url"));
        assertEquals(true, last("m.sendRoomTextMsg").get("status"));
        assertEquals(true, last("m.sendRoomCustomMsg").get("status"));
        // After leaving, there is no URL and room messages fail.
        run("{ref:'m', method:'leaveMeeting', args:[{}]}, {ref:'m', method:'getLiveBroadcastingURL', args:[{}]},"
                + "{ref:'m', method:'sendRoomTextMsg', args:[{msg:'late'}]}");
        assertNull(last("m.getLiveBroadcastingURL").getString("url"));
        assertEquals(10010, last("m.sendRoomTextMsg").getIntValue("code"));
    }

    @Test
    public void theLicensedCallsWorkWithALicence() {
        host("lc1", 1209);
        // Window views are counted first, so the floating window can be detected as exactly one
        // extra view.
        int windows = WindowManagerGlobal.getInstance().getWindowViews().size();
        // updateLocalView runs before any camera preview exists, so its first answer is a failure.
        // Both hideFloatingWindow calls answer even though no floating window is shown.
        // showFloatingWindow comes last and moves the local view out of the container.
        run("{ref:'m', method:'updateLocalView', args:[{isFront:true}]}, {ref:'m', method:'hideFloatingWindow', args:[{}]},"
                + "{ref:'m', method:'startCameraPreview', args:[{isFront:true, rect:{x:0, y:0, w:90, h:160}}]},"
                + "{ref:'m', method:'hideFloatingWindow', args:[{}]},"
                + "{ref:'m', method:'updateLocalView', args:[{rect:{x:10, y:10, w:90, h:160}}]},"
                + "{ref:'m', method:'startScreenCapture', args:[{encParams:{videoResolution:108, videoBitrate:900}}]},"
                + "{ref:'m', method:'pauseScreenCapture', args:[{}]}, {ref:'m', method:'resumeScreenCapture', args:[{}]},"
                + "{ref:'m', method:'stopScreenCapture', args:[{}]}, {ref:'m', method:'setBeautyStyle', args:[{mode:2}]},"
                + "{ref:'m', method:'setFilterStrength', args:[{strength:0.3}]}, {ref:'m', method:'turnOnScreen', args:[{}]},"
                + "{ref:'m', method:'setBrightness', args:[{value:0.5}]}, {ref:'m', method:'showFloatingWindow', args:[{rect:{x:10, y:10, w:90, h:160}}]}");
        // Each screen capture step emits its own listener event, in call order.
        assertEquals(List.of("onScreenCaptureStarted", "onScreenCapturePaused", "onScreenCaptureResumed", "onScreenCaptureStopped"), eventTypes("m.setMeetingListener"));
        assertEquals(911, host.lines("callback", "m.updateLocalView").get(0).getJSONObject("data").getIntValue("code"));
        assertEquals(2, host.lines("callback", "m.hideFloatingWindow").size());
        assertEquals(true, last("m.setBeautyStyle").get("status"));
        assertEquals(true, last("m.setFilterStrength").get("status"));
        assertEquals(0.5f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        List<View> views = WindowManagerGlobal.getInstance().getWindowViews();
        // The floating window adds one window view and leaves the container empty.
        assertEquals(windows + 1, views.size());
        assertEquals(0, container().getChildCount());
        // Clicking the newest window view, the floating one, raises an onFloatingTap event on the
        // host.
        views.get(views.size() - 1).performClick();
        assertEquals(1, host.lines("event", "onFloatingTap").size());

        // Two more hides give four hide answers in all; hiding puts the local view back into the
        // container.
        run("{ref:'m', method:'hideFloatingWindow', args:[{}]}, {ref:'m', method:'hideFloatingWindow', args:[{}]}, {ref:'m', method:'turnOffScreen', args:[{}]}");
        assertEquals(4, host.lines("callback", "m.hideFloatingWindow").size());
        assertEquals(1, container().getChildCount());
        // The y of 10 from the rect is treated as dp and converted to pixels: at 320 dpi the top
        // margin is 10 * 320 / 160 = 20.
        assertEquals(10 * activity.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT,
                ((ViewGroup.MarginLayoutParams) container().getChildAt(0).getLayoutParams()).topMargin);
        // turnOffScreen clears the keep-screen-on flag that turnOnScreen set.
        assertFalse((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }
}
