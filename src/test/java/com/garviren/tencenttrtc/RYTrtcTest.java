/*
 * Robolectric tests drive the RYTrtc component under ref t, and the RYTrtcModule module, through
 * host scripts. They then check callbacks, listener events, views in the content root, files under
 * a temporary docPath and window flags. setUp destroys the shared TRTCCloud, and tearDown clears
 * RYTrtcUtils.instance and the log listener, so neither cloud state nor a swapped helper reaches
 * the next test. licensed() replaces RYTrtcUtils.instance with an anonymous subclass that approves
 * every check and records each user-sig path asked for. Tests comparing a refused and an allowed
 * path run start(false), then licensed(), then start(true) on the same ref.
 */
package com.garviren.tencenttrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;
import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.trtc.TRTCCloud;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import io.dcloud.host.HostTestBase;

/**
 * host, activity, last, events and eventTypes are used here but not declared, so they are
 * inherited from HostTestBase.
 */
@RunWith(RobolectricTestRunner.class)
public class RYTrtcTest extends HostTestBase {
    private static final String REFUSED = "您未注册sdktoken平台应用, 请先开通";
    /**
     * Tests build variants by calling replace on "scene:0", "roomId:1234", ", userSig:'sig'" and
     * "'sig'"; each of these occurs once in this string.
     */
    private static final String ROOM = "{scene:0, params:{sdkAppId:1400000001, userId:'alice', roomId:1234, userSig:'sig'}}";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File doc;
    /** The paths the test's user-sig server was asked on. */
    private final List<String> userSigPaths = new ArrayList<>();

    @Before
    public void setUp() {
        // Dropping the shared cloud first means listeners, rooms and sub-clouds from an earlier
        // test are gone before the next init.
        TRTCCloud.destroySharedInstance();
        doc = new File(tmp.getRoot(), "doc");
    }

    @After
    public void tearDown() {
        // instance is static, so without this line a licensed() subclass would go on approving
        // checks in the next test.
        RYTrtcUtils.instance = null;
        TRTCCloud.setLogListener(null);
    }

    /** Behind the licence check: the test's own RYTrtcUtils answers true and hands out a userSig for its path. */
    private void licensed() {
        // checkAuth approves whatever the url and params. getUserSig records the path asked for
        // and answers "sig-of-" plus the id, e.g. "sig-of-carol". JUnit makes a new test object
        // for each test method, so userSigPaths starts empty each time.
        RYTrtcUtils.instance = new RYTrtcUtils() {
            @Override
            public Boolean checkAuth(String url, JSONObject params) {
                return true;
            }

            @Override
            public String getUserSig(String url, String userId) {
                userSigPaths.add(url);
                return "sig-of-" + userId;
            }
        };
    }

    /** The component t, started: with isServerAuth when the licence is to be asked. */
    private void start(boolean serverAuth) {
        host.run("[{component:'RYTrtc', ref:'t'}]");
        // init needs docPath (an empty init answers 911) and gets the sdkAppId used in ROOM. With
        // isServerAuth false, gated methods refuse; with true, they pass once licensed() has run.
        assertTrue(call("init", "{docPath:'" + doc + "', isServerAuth:" + serverAuth + ", sdkAppId:1400000001}").getBooleanValue("status"));
    }

    /** Calls t.method with one argument and answers the last callback it got. */
    private JSONObject call(String method, String arg) {
        // Every call targets ref t and adds wait:20, giving asynchronous callbacks and listener
        // events time to arrive before last() reads.
        host.run("[{ref:'t', method:'" + method + "', args:[" + arg + "], wait:20}]");
        return last("t." + method);
    }

    private ViewGroup container() {
        // The views the component shows are children of the content root's first child, so tests
        // count that group's children.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at (5, 5), 10 ms apart, form the tap; 400 ms of idle time follow before
        // the test reads onClick.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 5, 5, 0));
        host.idle(400);
    }

    private void assertRefused(JSONObject answer) {
        // Both parts are checked because code 110 alone is also what a missing key gets, as
        // destroySubCloud without an id shows.
        assertEquals(110, answer.getIntValue("code"));
        assertEquals(REFUSED, answer.getString("msg"));
    }

    // 1. set up and tear down

    @Test
    public void initNeedsDocPathAndSubCloudsComeAndGo() {
        host.run("[{component:'RYTrtc', ref:'t'}]");
        assertEquals(911, call("init", "{}").getIntValue("code"));
        start(false);
        assertTrue(doc.isDirectory());

        // The id in subCloudId is needed to destroy a sub-cloud; without it, destroySubCloud
        // answers 110.
        String sub = call("createSubCloud", "{}").getString("subCloudId");
        assertTrue(call("destroySubCloud", "{subCloudId:'" + sub + "'}").getBooleanValue("status"));
        assertEquals(110, call("destroySubCloud", "{}").getIntValue("code"));
        call("createSubCloud", "{}");
        // clearSubCloud drops the sub-cloud just created, without needing its id.
        assertTrue(call("clearSubCloud", "{}").getBooleanValue("status"));
        // the sub-cloud list stays usable after clearSubCloud
        assertTrue(call("createSubCloud", "{}").getBooleanValue("status"));
        assertTrue(call("destroy", "{}").getBooleanValue("status"));
        assertTrue(host.lines("error", "t.createSubCloud").isEmpty());
    }

    // 2. the event stream

    @Test
    public void listenersHearTheirCloudUntilRemoved() {
        start(false);
        call("setTrtcListener", "{}");
        String id = call("addTrtcListener", "{}").getString("listenerId");
        // Both kinds of listener hear the same onEnterRoom. Its result is positive here, while the
        // failed entry in the room test gives a negative one.
        call("enterRoom", ROOM);
        assertEquals(List.of("onEnterRoom"), eventTypes("t.setTrtcListener"));
        assertEquals(List.of("onEnterRoom"), eventTypes("t.addTrtcListener"));
        assertTrue(events("t.setTrtcListener").get(0).getLongValue("result") > 0);

        // Removing by listenerId silences only that listener: exitRoom still reaches
        // setTrtcListener.
        call("removeTrtcListener", "{listenerId:'" + id + "'}");
        call("exitRoom", "{}");
        assertEquals(List.of("onEnterRoom", "onExitRoom"), eventTypes("t.setTrtcListener"));
        assertEquals(List.of("onEnterRoom"), eventTypes("t.addTrtcListener"));
        // With no listenerId, removeTrtcListener silences the set listener too, so the next
        // enterRoom adds nothing.
        call("removeTrtcListener", "{}");
        call("enterRoom", ROOM);
        assertEquals(List.of("onEnterRoom", "onExitRoom"), eventTypes("t.setTrtcListener"));
    }

    @Test
    public void aSubCloudListenerHearsOnItsOwnCallback() {
        start(false);
        String sub = call("createSubCloud", "{}").getString("subCloudId");
        String id = call("addSubTrtcListener", "{subCloudId:'" + sub + "'}").getString("listenerId");
        // subCloudId is spliced in right after scene:0, so the sub-cloud enters the room and its
        // listener hears onEnterRoom under its own label.
        call("enterRoom", ROOM.replace("scene:0", "scene:0, subCloudId:'" + sub + "'"));
        assertEquals(List.of("onEnterRoom"), eventTypes("t.addSubTrtcListener"));

        assertTrue(call("removeSDKListener", "{subCloudId:'" + sub + "', listenerId:'" + id + "'}").getBooleanValue("status"));
        call("exitRoom", "{subCloudId:'" + sub + "'}");
        assertEquals(List.of("onEnterRoom"), eventTypes("t.addSubTrtcListener"));
        assertEquals(110, call("addSubTrtcListener", "{}").getIntValue("code"));
    }

    @Test
    public void statisticsAndQualityReachOnlyTheListenersThatAskForThem() {
        start(false);
        call("setTrtcListener", "{}");
        call("enterRoom", ROOM);
        call("addTrtcListener", "{isOnStatistics:true, isOnNetworkQuality:true}");
        // wait:2100 gives the periodic statistics and quality reports time to arrive, while
        // setTrtcListener, which did not ask for them, hears no statistics.
        host.run("[{ref:'t', method:'sendCustomCmdMsg', args:[{cmdId:1, msg:'hello'}], wait:2100}]");
        assertFalse(eventTypes("t.setTrtcListener").contains("onStatistics"));
        List<JSONObject> heard = events("t.addTrtcListener");
        JSONObject statistics = heard.stream().filter(e -> e.getString("eventType").equals("onStatistics")).findFirst().get();
        // sendBytes is 5, the length of the "hello" just sent.
        assertEquals(5, statistics.getJSONObject("statistics").getIntValue("sendBytes"));
        JSONObject quality = heard.stream().filter(e -> e.getString("eventType").equals("onNetworkQuality")).findFirst().get();
        assertEquals("alice", quality.getJSONObject("localQuality").getString("userId"));
    }

    // 3. room

    @Test
    public void enterRoomChecksItsParamsAndTheRoomAnswersThroughTheListener() {
        start(false);
        call("setTrtcListener", "{}");
        // Without userSig the message names the missing key, scene 9 answers 110, and a strRoomId
        // is refused while unlicensed.
        assertEquals("params中的userSig参数为必填", call("enterRoom", ROOM.replace(", userSig:'sig'", "")).getString("msg"));
        assertEquals(110, call("enterRoom", ROOM.replace("scene:0", "scene:9")).getIntValue("code"));
        assertRefused(call("enterRoom", ROOM.replace("roomId:1234", "strRoomId:'r'")));
        // A switchRoom before any room and an enterRoom with an empty userSig both answer through
        // the listener. The order is onSwitchRoom with errCode -1, then onError, then onEnterRoom
        // with a negative result.
        call("switchRoom", "{roomId:1}");
        call("enterRoom", ROOM.replace("'sig'", "''"));
        assertEquals(List.of("onSwitchRoom", "onError", "onEnterRoom"), eventTypes("t.setTrtcListener"));
        assertEquals(-1, events("t.setTrtcListener").get(0).getIntValue("errCode"));
        assertTrue(events("t.setTrtcListener").get(2).getLongValue("result") < 0);

        call("enterRoom", ROOM);
        // Role 5 answers 110, while roles 21 and 20 are accepted; the data model test maps 21 to
        // itself.
        assertEquals(110, call("switchRole", "{role:5}").getIntValue("code"));
        call("switchRole", "{role:21}");
        call("switchRoleWithPrivateMapKey", "{role:20, privateMapKey:'k'}");
        call("switchRoom", "{roomId:99}");
        call("connectOtherRoom", "{userId:'bob', roomId:7}");
        call("updateOtherRoomForwardMode", "{userId:'bob', roomId:7, isMuteAudio:true}");
        call("disconnectOtherRoom", "{}");
        assertTrue(call("setDefaultStreamRecvMode", "{isAudioAuto:false}").getBooleanValue("status"));
        // Events 0 to 3 are the two failed calls and the two entries; 4 to 9 are the six room
        // calls, each with errCode 0. setDefaultStreamRecvMode raises no event.
        List<JSONObject> heard = events("t.setTrtcListener").subList(4, 10);
        assertEquals(List.of("onSwitchRole", "onSwitchRole", "onSwitchRoom", "onConnectOtherRoom", "onUpdateOtherRoomForwardMode",
                "onDisconnectOtherRoom"), heard.stream().map(e -> e.getString("eventType")).collect(Collectors.toList()));
        assertTrue(heard.stream().allMatch(e -> e.getIntValue("errCode") == 0));
    }

    @Test
    public void behindTheCheckEnterRoomFetchesTheUserSigFromAuthPath() {
        licensed();
        start(true);
        call("setTrtcListener", "{}");
        // authPath in place of userSig makes enterRoom fetch the signature from that path.
        call("enterRoom", ROOM.replace("userSig:'sig'", "authPath:'/my/usersig'"));
        // With neither userSig nor authPath, and with a string room id, the fetch goes to a fixed
        // default path.
        call("enterRoom", "{scene:0, params:{sdkAppId:1400000001, userId:'carol', strRoomId:'r'}}");
        assertEquals(List.of("/my/usersig", "/app/trtc/getusersig"), userSigPaths);
        assertEquals(List.of("onEnterRoom", "onEnterRoom"), eventTypes("t.setTrtcListener"));
    }

    // 4. CDN publishing and mixing

    @Test
    public void publishingAnswersAndMediaStreamTasksAreKeptByTaskId() {
        licensed();
        start(true);
        call("setTrtcListener", "{}");
        // startPublishing before entering a room still raises onStartPublishing, with errCode -1
        // (event 0).
        call("startPublishing", "{streamId:'s1'}");
        call("enterRoom", ROOM);
        assertEquals(110, call("startPublishing", "{streamId:'s1', streamType:7}").getIntValue("code"));
        call("startPublishing", "{streamId:'s1'}");
        call("startPublishCDNStream", "{appId:1, bizId:2, url:'rtmp://cdn/live'}");
        call("setMixTranscodingConfig", "{appId:1, bizid:2, mode:1, backgroundColor:'#000000', mixUserList:[{userId:'alice', rect:{x:0, y:0, w:320, h:240}}]}");
        call("startPublishMediaStream", "{target:{mode:1, cdnUrlList:[{rtmpUrl:'rtmp://cdn/a'}]}, config:{videoLayoutList:[{rect:{x:0, y:0, w:320, h:240}, fixedVideoUser:{userId:'alice'}}]}}");
        List<JSONObject> heard = events("t.setTrtcListener");
        assertEquals(-1, heard.get(0).getIntValue("errCode"));
        assertEquals(List.of("onStartPublishing", "onEnterRoom", "onStartPublishing", "onStartPublishCDNStream", "onSetMixTranscodingConfig",
                "onStartPublishMediaStream"), eventTypes("t.setTrtcListener"));
        String taskId = heard.get(5).getString("taskId");
        assertEquals(0, heard.get(5).getIntValue("code"));

        // Update and the first stop find the task by taskId and answer code 0. The second stop
        // gives -1, so a stopped task is no longer kept.
        call("updatePublishMediaStream", "{taskId:'" + taskId + "', target:{mode:3}}");
        call("stopPublishMediaStream", "{taskId:'" + taskId + "'}");
        call("stopPublishMediaStream", "{taskId:'" + taskId + "'}");
        heard = events("t.setTrtcListener");
        assertEquals(List.of(0, 0, -1), heard.subList(6, 9).stream().map(e -> e.getIntValue("code")).collect(Collectors.toList()));
        assertEquals(taskId, heard.get(7).getString("taskId"));
    }

    // 5. local video views

    @Test
    public void localPreviewShowsAViewThatAnswersTaps() {
        start(false);
        assertEquals(110, call("startLocalPreview", "{}").getIntValue("code"));
        call("startLocalPreview", "{rect:{x:10, y:20, w:160, h:120}, isFront:true}");
        assertEquals(1, container().getChildCount());
        View local = container().getChildAt(0);
        // The view takes its size from rect, giving a width of 160.
        assertEquals(160, local.getWidth());
        tap(local);
        List<JSONObject> taps = host.lines("event", "onClick");
        assertEquals(0, taps.get(0).getJSONObject("data").getJSONObject("detail").getIntValue("type"));
        // updateLocalView is gated, and this component was started without the check.
        assertRefused(call("updateLocalView", "{isFront:true}"));

        call("stopLocalPreview", "{}");
        assertEquals(0, container().getChildCount());
    }

    // 6. remote video views

    @Test
    public void remoteViewsOfTheMainAndASubCloudAreKeptApart() {
        start(false);
        String sub = call("createSubCloud", "{}").getString("subCloudId");
        call("startRemoteView", "{userId:'bob', rect:{x:0, y:0, w:80, h:60}}");
        // The same userId can have a view in the main cloud and another in a sub-cloud; subCloudId
        // tells them apart.
        assertTrue(call("startRemoteView", "{userId:'bob', subCloudId:'" + sub + "', rect:{x:0, y:60, w:80, h:60}}").getBooleanValue("status"));
        call("startRemoteView", "{userId:'carol', subCloudId:'" + sub + "', rect:{x:80, y:60, w:80, h:60}}");
        assertEquals(3, container().getChildCount());
        View mainBob = container().getChildAt(0);

        call("muteRemoteVideoStream", "{userId:'bob', subCloudId:'" + sub + "', isMute:true}");
        call("muteRemoteVideoStream", "{userId:'bob', isMute:false}");
        assertEquals(3, container().getChildCount());
        // With a subCloudId, stopAllRemoteView removes only that cloud's two views, leaving the
        // main cloud's view of bob as the only child.
        call("stopAllRemoteView", "{subCloudId:'" + sub + "'}");
        assertEquals(1, container().getChildCount());
        assertEquals(mainBob, container().getChildAt(0));
        tap(mainBob);
        assertEquals("bob", host.lines("event", "onClick").get(0).getJSONObject("data").getJSONObject("detail").getString("userId"));

        // Without subCloudId, stopRemoteView acts on the main cloud's view.
        call("stopRemoteView", "{userId:'bob'}");
        assertEquals(0, container().getChildCount());
    }

    // 7. encoder and render settings

    @Test
    public void encoderAndRenderSettingsNeedTheirKeys() {
        start(false);
        String sub = call("createSubCloud", "{}").getString("subCloudId");
        // setVideoEncoderParam needs videoBitrate as well as videoResolution; with both, it also
        // accepts a subCloudId.
        assertEquals(110, call("setVideoEncoderParam", "{videoResolution:108}").getIntValue("code"));
        assertTrue(call("setVideoEncoderParam", "{videoResolution:108, videoBitrate:900, subCloudId:'" + sub + "'}").getBooleanValue("status"));
        assertTrue(call("enableEncSmallVideoStream", "{enable:true, videoResolution:104, videoBitrate:100}").getBooleanValue("status"));
        assertTrue(call("setNetworkQosParam", "{preference:2, mode:0}").getBooleanValue("status"));
        assertEquals(110, call("setLocalRenderParams", "{fillMode:0}").getIntValue("code"));
        assertTrue(call("setRemoteRenderParams", "{userId:'bob', renderParams:{fillMode:1, mirrorType:2, rotation:1}}").getBooleanValue("status"));
        assertTrue(call("setVideoEncoderRotation", "{rotation:2}").getBooleanValue("status"));
        assertTrue(call("setGravitySensorAdaptiveMode", "{mode:1}").getBooleanValue("status"));
        assertTrue(call("setPerspectiveCorrectionWithUser", "{userId:'bob', srcPoints:[{x:0.1, y:0.1}], dstPoints:[{x:0, y:0}]}").getBooleanValue("status"));
        assertEquals(110, call("setSubStreamEncoderParam", "{}").getIntValue("code"));
    }

    // 8. snapshot

    @Test
    public void aSnapshotOfThePreviewIsWrittenUnderDocPath() {
        start(false);
        call("startLocalPreview", "{rect:{x:0, y:0, w:160, h:120}}");
        // With userId '' the picture has the local preview's 160x120 size. It is saved as a PNG
        // under docPath, reached by dropping "_doc/".
        JSONObject answer = call("snapshotVideo", "{userId:''}");
        String path = answer.getString("path");
        assertTrue(path.startsWith("_doc/tencent/trtc/snapshot/") && path.endsWith(".png"));
        Bitmap png = BitmapFactory.decodeFile(new File(doc, path.substring("_doc/".length())).getPath());
        assertEquals(160, png.getWidth());
        assertEquals(120, png.getHeight());
        // a user who shows no view gives no picture
        assertEquals("", call("snapshotVideo", "{userId:'nobody'}").getString("path"));
        assertEquals(110, call("snapshotVideo", "{}").getIntValue("code"));
    }

    // 9. audio capture, volumes, evaluation

    @Test
    public void volumesAreKeptAndEvaluatedAtTheInterval() {
        start(false);
        call("setAudioCaptureVolume", "{volume:30}");
        assertEquals(30, call("getAudioCaptureVolume", "{}").getIntValue("volume"));
        call("setAudioPlayoutVolume", "{volume:70}");
        assertEquals(70, call("getAudioPlayoutVolume", "{}").getIntValue("volume"));
        call("setTrtcListener", "{isOnUserVoiceVolume:true}");
        call("startLocalAudio", "{quality:2}");
        // With an interval of 100 ms and a wait of 350 ms, reports come at about 100, 200 and 300
        // ms. That gives three onUserVoiceVolume events before evaluation is turned off.
        host.run("[{ref:'t', method:'enableAudioVolumeEvaluation', args:[{enable:true, params:{interval:100}}], wait:350}]");
        call("enableAudioVolumeEvaluation", "{enable:false}");
        List<String> heard = eventTypes("t.setTrtcListener");
        assertEquals("onMicDidReady", heard.get(0));
        assertEquals(3, heard.stream().filter("onUserVoiceVolume"::equals).count());
        // Event 1, the first volume report, lists the local user with userId "".
        assertEquals("", events("t.setTrtcListener").get(1).getJSONArray("userVolumes").getJSONObject(0).getString("userId"));
        assertEquals(110, call("setRemoteAudioParallelParams", "{maxCount:2}").getIntValue("code"));
    }

    // 10. audio and local recording

    @Test
    public void recordingsGoUnderDocPathOneAtATime() {
        start(false);
        call("setTrtcListener", "{}");
        // filePath is relative to docPath, and the file exists as soon as recording starts.
        assertTrue(call("startAudioRecording", "{filePath:'rec/a.wav', type:0}").getBooleanValue("status"));
        assertTrue(new File(doc, "rec/a.wav").isFile());
        // Only one audio recording runs at a time: a second start while recording answers -1.
        JSONObject again = call("startAudioRecording", "{filePath:'rec/b.wav', type:0}");
        assertEquals(-1, again.getIntValue("code"));
        assertEquals("录音已经开始", again.getString("msg"));
        call("stopAudioRecording", "{}");
        assertEquals(-3, call("startAudioRecording", "{filePath:'rec/c.mp3', type:0}").getIntValue("code"));

        // interval 100 and wait 250 give two onLocalRecording events between begin and complete;
        // the second reports a duration of 200.
        host.run("[{ref:'t', method:'startLocalRecording', args:[{filePath:'rec/v.mp4', recordType:2, interval:100}], wait:250}]");
        call("stopLocalRecording", "{}");
        List<JSONObject> heard = events("t.setTrtcListener");
        assertEquals(List.of("onLocalRecordBegin", "onLocalRecording", "onLocalRecording", "onLocalRecordComplete"), eventTypes("t.setTrtcListener"));
        assertEquals(200, heard.get(2).getIntValue("duration"));
        // The complete event gives the full path under docPath, not the relative one passed in.
        assertEquals(new File(doc, "rec/v.mp4").getPath(), heard.get(3).getString("storagePath"));
    }

    // 11. 3D spatial audio

    @Test
    public void spatialAudioNeedsItsPositions() {
        start(false);
        assertTrue(call("enable3DSpatialAudioEffect", "{enable:true}").getBooleanValue("status"));
        // A self position without the three axes answers 110; with them, it is accepted.
        assertEquals(110, call("updateSelf3DSpatialPosition", "{position:[1, 2, 3]}").getIntValue("code"));
        assertTrue(call("updateSelf3DSpatialPosition", "{position:[1, 2, 3], axisForward:[1, 0, 0], axisRight:[0, 1, 0], axisUp:[0, 0, 1]}").getBooleanValue("status"));
        assertTrue(call("updateRemote3DSpatialPosition", "{userId:'bob', position:[4, 5, 6]}").getBooleanValue("status"));
        assertEquals(110, call("set3DSpatialReceivingRange", "{userId:'bob'}").getIntValue("code"));
    }

    // 12. camera and audio route

    @Test
    public void theCameraAndAudioRouteKeepWhatTheyAreGiven() {
        start(false);
        call("setTrtcListener", "{}");
        // The front camera is the default and answers false for the torch. After switching to the
        // back camera, the torch call answers true.
        assertTrue(call("isFrontCamera", "{}").getBooleanValue("isFront"));
        assertFalse(call("enableCameraTorch", "{enable:true}").getBooleanValue("status"));
        call("switchCamera", "{isFront:false}");
        assertFalse(call("isFrontCamera", "{}").getBooleanValue("isFront"));
        assertTrue(call("enableCameraTorch", "{enable:true}").getBooleanValue("status"));
        call("enableCameraAutoFocus", "{enable:false}");
        assertFalse(call("isAutoFocusEnabled", "{}").getBooleanValue("enable"));
        assertEquals(1, call("getCameraZoomMaxRatio", "{}").getIntValue("maxRatio"));
        assertTrue(call("setAudioRoute", "{route:0}").getBooleanValue("status"));
        assertTrue(call("setAudioRoute", "{route:1}").getBooleanValue("status"));
        // Route 5 answers 911 and raises no event.
        assertEquals(911, call("setAudioRoute", "{route:5}").getIntValue("code"));
        // only the change from the speakerphone is heard
        assertEquals(List.of("onAudioRouteChanged"), eventTypes("t.setTrtcListener"));
        // The single event goes from route 0 to route 1, both values taken from that one event.
        assertEquals(List.of(0, 1), List.of(last("t.setTrtcListener").getIntValue("oldRoute"), last("t.setTrtcListener").getIntValue("newRoute")));
        assertEquals(911, call("setExposureCompensation", "{value:2}").getIntValue("code"));
        assertTrue(call("setCameraCapturerParam", "{mode:3, width:640, height:480}").getBooleanValue("status"));
    }

    // 13. beauty, filter, watermark

    @Test
    public void beautyIsGatedAndTheWatermarkIsNot() throws Exception {
        start(false);
        File img = tmp.newFile("mark.png");
        try (FileOutputStream out = new FileOutputStream(img)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertRefused(call("setBeautyStyle", "{mode:1}"));
        // The watermark is not gated, and it takes a rect with only x, y and w.
        assertTrue(call("setWatermark", "{img:'" + img + "', rect:{x:0.1, y:0.1, w:0.2}}").getBooleanValue("status"));

        licensed();
        start(true);
        // After licensed() and start(true), beauty is allowed, but setBeautyLevel still answers
        // 110 without its key.
        assertTrue(call("setBeautyStyle", "{mode:1}").getBooleanValue("status"));
        assertEquals(110, call("setBeautyLevel", "{}").getIntValue("code"));
        assertTrue(call("setFilter", "{img:'" + img + "'}").getBooleanValue("status"));
        assertTrue(call("setFilterStrength", "{strength:0.8}").getBooleanValue("status"));
    }

    // 14. voice effects

    @Test
    public void voiceEffectsAreGated() {
        start(false);
        // Reverb is refused before licensed() and accepted after; setVoiceChangerType still needs
        // its key.
        assertRefused(call("setVoiceReverbType", "{reverbType:3}"));
        licensed();
        start(true);
        assertTrue(call("setVoiceReverbType", "{reverbType:3}").getBooleanValue("status"));
        assertEquals(110, call("setVoiceChangerType", "{}").getIntValue("code"));
        assertTrue(call("enableVoiceEarMonitor", "{enable:true}").getBooleanValue("status"));
        assertTrue(call("setVoicePitch", "{pitch:0.5}").getBooleanValue("status"));
    }

    // 15. background music

    /** A WAV file of ms milliseconds of silence, 8 kHz mono 8 bit. */
    private String wav(int ms) throws Exception {
        File file = tmp.newFile();
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // The 44-byte header holds the RIFF size (36 plus the data length), then a 16-byte fmt
        // chunk: format 1, one channel, 8000 samples per second, 8000 bytes per second, block
        // align 1 and 8 bits. It ends with the data length. For ms = 300 the data is 2_400 bytes
        // and the RIFF size is 2_436.
        header.put("RIFF".getBytes()).putInt(36 + ms * 8).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(ms * 8);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            out.write(new byte[ms * 8]);
        }
        return file.getPath();
    }

    @Test
    public void musicStartsAndCompletesAfterItsLength() throws Exception {
        start(false);
        assertRefused(call("startPlayMusic", "{id:1, path:'x'}"));
        licensed();
        start(true);
        String music = wav(300);
        call("setPlayMusicListener", "{}");
        assertEquals(300, call("getMusicDurationInMS", "{path:'" + music + "'}").getIntValue("duration"));
        assertTrue(call("startPlayMusic", "{id:1, path:'" + music + "'}").getBooleanValue("status"));
        // Paused at once, the track raises only onStart over 400 ms.
        call("pausePlayMusic", "{id:1}");
        host.idle(400);
        assertEquals(List.of("onStart"), eventTypes("t.setPlayMusicListener"));
        // Seeking to 100 ms is read back. After resume, 250 ms covers the remaining 200 ms of the
        // 300 ms file, so onComplete follows.
        call("seekMusicToPosInMS", "{id:1, pts:100}");
        assertEquals(100, call("getMusicCurrentPosInMS", "{id:1}").getIntValue("pos"));
        assertEquals(1, call("getMusicTrackCount", "{id:1}").getIntValue("trackCount"));
        call("resumePlayMusic", "{id:1}");
        host.idle(250);
        assertEquals(List.of("onStart", "onComplete"), eventTypes("t.setPlayMusicListener"));
        assertEquals(911, call("getMusicCurrentPosInMS", "{id:1}").getIntValue("code"));

        // A missing file answers status false and adds a third event, after onStart and
        // onComplete, with errCode -1.
        assertFalse(call("startPlayMusic", "{id:2, path:'" + tmp.getRoot() + "/none.wav'}").getBooleanValue("status"));
        assertEquals(-1, events("t.setPlayMusicListener").get(2).getIntValue("errCode"));
        call("setPreloadMusicListener", "{}");
        call("preloadMusic", "{id:3, path:'" + music + "'}");
        // preloadMusic reports progress 100 through its own listener label.
        assertEquals(100, events("t.setPreloadMusicListener").get(0).getIntValue("progress"));
    }

    // 16. screen sharing

    @Test
    public void screenSharingIsGatedAndStopsWithThePage() {
        start(false);
        assertRefused(call("startScreenCapture", "{}"));
        licensed();
        start(true);
        call("setTrtcListener", "{}");
        call("startScreenCapture", "{encParams:{videoResolution:108, videoBitrate:1200}}");
        call("pauseScreenCapture", "{}");
        call("resumeScreenCapture", "{}");
        // After host.close(), the listener has heard onScreenCaptureStopped, although no stop
        // method was called.
        host.close();
        assertEquals(List.of("onScreenCaptureStarted", "onScreenCapturePaused", "onScreenCaptureResumed", "onScreenCaptureStopped"),
                eventTypes("t.setTrtcListener"));
    }

    // 17. custom and SEI messages

    @Test
    public void messagesAreSentOnlyInARoom() {
        start(false);
        // Outside a room the custom message answers status false; once the room is entered, it and
        // the SEI message with repeatCount are sent.
        assertFalse(call("sendCustomCmdMsg", "{cmdId:1, msg:'hi', reliable:true, ordered:true}").getBooleanValue("status"));
        call("enterRoom", ROOM);
        assertTrue(call("sendCustomCmdMsg", "{cmdId:1, msg:'hi', reliable:true, ordered:true}").getBooleanValue("status"));
        assertTrue(call("sendSEIMsg", "{msg:'sei', repeatCount:1}").getBooleanValue("status"));
        assertEquals(110, call("sendSEIMsg", "{msg:'sei'}").getIntValue("code"));
    }

    // 18. speed test

    @Test
    public void aSpeedTestReportsThatNoServerIsReached() {
        start(false);
        call("setTrtcListener", "{}");
        assertEquals(110, call("startSpeedTest", "{scene:1}").getIntValue("code"));
        call("startSpeedTest", "{scene:1, sdkAppId:1400000001, userId:'alice', userSig:'sig'}");
        // The first listener event holds the speed-test result, with success false.
        JSONObject result = events("t.setTrtcListener").get(0).getJSONObject("result");
        assertFalse(result.getBooleanValue("success"));
        assertTrue(call("stopSpeedTest", "{}").getBooleanValue("status"));
    }

    // 19. logs and the debug view

    @Test
    public void theLogListenerHearsTheSdkUntilRemoved() {
        start(false);
        assertEquals("stand-in", call("getSDKVersion", "{}").getString("version"));
        call("setLogListener", "{}");
        call("enterRoom", ROOM);
        List<JSONObject> logs = events("t.setLogListener");
        // The first log is "onEnterRoom" at level 2.
        assertEquals("onEnterRoom", logs.get(0).getString("log"));
        assertEquals(2, logs.get(0).getIntValue("level"));
        call("setLogLevel", "{level:4}");
        call("exitRoom", "{}");
        call("setLogLevel", "{level:0}");
        call("removeLogListener", "{}");
        call("enterRoom", ROOM);
        // Only that first log was heard: exitRoom under level 4 added none, and after
        // removeLogListener the next enterRoom added none.
        assertEquals(1, events("t.setLogListener").size());
        assertEquals(110, call("showDebugView", "{}").getIntValue("code"));
        assertTrue(call("setDebugViewMargin", "{userId:'alice', margin:{x:0.1, y:0.1, r:0.1, b:0.1}}").getBooleanValue("status"));
        assertTrue(call("callExperimentalAPI", "{jsonStr:'{}'}").getBooleanValue("status"));
    }

    // 20. payload encryption

    @Test
    public void payloadEncryptionIsGated() {
        String config = "{enable:true, config:{encryptionAlgorithm:1, encryptionKey:'key', encryptionSalt:'salt'}}";
        start(false);
        assertRefused(call("enablePayloadPrivateEncryption", config));
        licensed();
        start(true);
        assertTrue(call("enablePayloadPrivateEncryption", config).getBooleanValue("status"));
        assertEquals(110, call("enablePayloadPrivateEncryption", "{enable:true}").getIntValue("code"));
    }

    // 21. floating window

    @Test
    public void theFloatingWindowTakesTheViewsAndGivesThemBack() {
        start(false);
        assertRefused(call("showFloatingWindow", "{rect:{x:0, y:0, w:90, h:160}}"));
        licensed();
        start(true);
        // Before startLocalPreview runs, showFloatingWindow answers 110 and updateLocalView
        // answers 911.
        assertEquals(110, call("showFloatingWindow", "{rect:{x:0, y:0, w:90, h:160}}").getIntValue("code"));
        assertEquals(911, call("updateLocalView", "{isFront:true}").getIntValue("code"));
        call("startLocalPreview", "{rect:{x:0, y:0, w:160, h:120}}");
        View local = container().getChildAt(0);
        // Hiding with no window shown still answers status true, and counts among the three
        // hideFloatingWindow callbacks checked below.
        assertTrue(call("hideFloatingWindow", "{}").getBooleanValue("status"));
        call("showFloatingWindow", "{rect:{x:0, y:0, w:90, h:160}}");
        View floating = (View) local.getParent();
        assertNotEquals(container(), floating);
        floating.performClick();
        // idle(0) lets the onFloatingTap event reach the host before it is counted.
        host.idle(0);
        assertEquals(1, host.lines("event", "onFloatingTap").size());
        call("hideFloatingWindow", "{}");
        call("hideFloatingWindow", "{}");
        assertEquals(container(), local.getParent());
        assertEquals(3, host.lines("callback", "t.hideFloatingWindow").size());
    }

    // 22. keep the screen on

    @Test
    public void theScreenIsKeptOnBehindTheCheck() {
        start(false);
        assertRefused(call("turnOnScreen", "{}"));
        licensed();
        start(true);
        // Once licensed() and start(true) have run, turnOnScreen sets FLAG_KEEP_SCREEN_ON on the
        // activity's window and turnOffScreen clears it.
        call("turnOnScreen", "{}");
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        call("turnOffScreen", "{}");
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    // the licence check and the data model's mapping

    @Test
    public void aRefusedLicenceAnswersNotRegistered() {
        start(true);
        // start(true) without licensed() makes gated calls refuse.
        assertRefused(call("setMixTranscodingConfig", "{appId:1, bizid:2}"));
        // The module runs in the same script. Each of its init callbacks carries a refusal message
        // that differs from REFUSED, and its enterRoom then answers 110.
        host.run("[{module:'RYTrtcModule', method:'init', args:[{sdkAppId:1400000001}]}, {module:'RYTrtcModule', method:'enterRoom', args:[" + ROOM + "]}]");
        for (JSONObject line : host.lines("callback", "RYTrtcModule.init")) {
            assertEquals("您未注册authhub平台应用, 请先开通", line.getJSONObject("data").getString("msg"));
        }
        assertEquals(110, last("RYTrtcModule.enterRoom").getIntValue("code"));
    }

    @Test
    public void jsValuesMapOrAnswerMinus911() {
        RYTrtcDataModel model = RYTrtcDataModel.getInstance();
        // Values a mapping takes come back as the SDK's own: role 21 as 21, resolution mode 0 as
        // 1, audio route 1 as the earpiece. Int mappings answer -911 for the other values tested,
        // and the two mappings checked with assertNull answer null.
        assertEquals(21, model.hyRoleType(21));
        assertEquals(-911, model.hyRoleType(1));
        assertEquals(-911, model.hyVideoStreamType(3));
        assertEquals(1, model.hyVideoResolutionMode(0));
        assertEquals(-911, model.hyVideoResolution(2));
        assertEquals(-911, model.hyVideoEncoderRotation(1));
        assertEquals(TXDeviceManager.TXAudioRoute.TXAudioRouteEarpiece, model.hyAudioRoute(1));
        assertNull(model.hyCameraCaptureMode(4));
        assertNull(model.hyVoiceReverbType(12));
    }

    // the module

    @Test
    public void theModuleRunsARoomBehindTheCheck() {
        host.run("[{module:'RYTrtcModule', method:'init', args:[{}]}]");
        assertEquals(110, last("RYTrtcModule.init").getIntValue("code"));
        licensed();
        // One script runs init, the listener, a bad enterRoom, a good one, exitRoom and destroy;
        // the wait:20 steps give the room events time to arrive.
        host.run("[{module:'RYTrtcModule', method:'init', args:[{sdkAppId:1400000001}]},"
                + "{module:'RYTrtcModule', method:'setTrtcListener', args:[{}]},"
                + "{module:'RYTrtcModule', method:'enterRoom', args:[" + ROOM.replace("scene:0", "scene:9") + "]},"
                + "{module:'RYTrtcModule', method:'enterRoom', args:[" + ROOM + "], wait:20},"
                + "{module:'RYTrtcModule', method:'exitRoom', args:[{}], wait:20},"
                + "{module:'RYTrtcModule', method:'destroy', args:[{}]}]");
        assertTrue(last("RYTrtcModule.init").getBooleanValue("status"));
        // The bad scene is answered in the first enterRoom callback, so only the good entry and
        // its exit reach the listener.
        assertEquals("scene参数值非法", host.lines("callback", "RYTrtcModule.enterRoom").get(0).getJSONObject("data").getString("msg"));
        assertEquals(List.of("onEnterRoom", "onExitRoom"), eventTypes("RYTrtcModule.setTrtcListener"));
        assertTrue(last("RYTrtcModule.destroy").getBooleanValue("status"));
    }
}
