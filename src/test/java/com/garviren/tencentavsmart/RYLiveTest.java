/*
 * Tests the RYLivePusher and RYLivePlayer components under Robolectric. Each call goes through
 * call(), which runs one scripted call, waits 20 ms and returns its last callback, while heard()
 * collects the events a registered listener received. Gated calls pass once licensed() swaps in an
 * approving RYAVSmartUtils and the component is initialised again with isServerAuth and a key.
 * Refusal tests therefore initialise first and license after. Stream URLs fetched behind the check
 * are recorded in asked, the TXLiveBase licence flag decides whether a push may start, and
 * snapshots and recordings land under the temporary doc folder.
 */
package com.garviren.tencentavsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;
import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.rtmp.TXLiveBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class RYLiveTest extends RYAVSmartTestBase {
    /**
     * Spliced into init options; init requires both url and key inside it.
     */
    private static final String LICENCE = "licence:{url:'https://licence.example/live.licence', key:'k'}";
    /**
     * The address startPush accepts and the fake hands out for pushes; given to the player as
     * flvUrl it answers -2.
     */
    private static final String RTMP = "rtmp://push.example/live/s1";
    /**
     * The play address the fake hands out; startPush rejects it with -1.
     */
    private static final String FLV = "https://play.example/live/s1.flv";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Passed as docPath; init creates the folder, and files below it are reported as "_doc/…"
     * paths.
     */
    private File doc;
    /** What the test's stream-url server was asked: path and body. */
    private final List<String> asked = new ArrayList<>();

    @Before
    public void setUp() {
        // Only the path is made here; pusher init creates the directory, as the first pusher test
        // checks.
        doc = new File(tmp.getRoot(), "doc");
    }

    @After
    public void tearDown() {
        // TXLiveBase is reached through getInstance, so the licence flag that pushing() sets is
        // turned off again for the next test.
        TXLiveBase.getInstance().setLicenceValidForTest(false);
    }

    /** Behind the licence check: the test's own RYAVSmartUtils answers true and hands out stream urls. */
    @Override
    protected void licensed() {
        // Replaces the static RYAVSmartUtils.instance; components initialised after this with
        // isServerAuth see checkAuth approve and get the fixed URLs.
        RYAVSmartUtils.instance = new RYAVSmartUtils() {
            @Override
            public Boolean checkAuth(String url, JSONObject params) {
                return true;
            }

            @Override
            public String getPushUrlWithParam(String url, JSONObject params) {
                // Records "url streamName time", e.g. "/app/avsmart/getpushurl s1 60"; a missing
                // time shows as null.
                asked.add(url + " " + params.getString("streamName") + " " + params.get("time"));
                return RTMP;
            }

            @Override
            public String getPlayUrlWithParam(String url, JSONObject params) {
                asked.add(url + " " + params.getString("streamName") + " " + params.get("time"));
                return FLV;
            }
        };
    }

    /** Component ref ("pusher" or "player") of its name, set up; with isServerAuth and a key when auth. */
    private void start(String name, String ref, boolean auth) {
        // The component is created with no options; init, where licence and docPath are checked,
        // follows as a separate call.
        host.run("[{component:'" + name + "', ref:'" + ref + "'}]");
        // For pusher(true) this builds {licence:{…}, docPath:'<tmp>/doc', isServerAuth:true,
        // key:'key'}; without auth only licence and docPath are sent.
        String options = "{" + LICENCE + ", docPath:'" + doc + "'" + (auth ? ", isServerAuth:true, key:'key'" : "") + "}";
        assertTrue(call(ref, "init", options).getBooleanValue("status"));
    }

    private void pusher(boolean auth) {
        start("RYLivePusher", "pusher", auth);
    }

    private void player(boolean auth) {
        start("RYLivePlayer", "player", auth);
    }

    /** Calls ref.method with one argument, lets 20 ms pass and answers the last callback of that call. */
    private JSONObject call(String ref, String method, String arg) {
        // wait:20 gives callbacks raised after the call returns time to arrive before the last one
        // is read.
        host.run("[{ref:'" + ref + "', method:'" + method + "', args:[" + arg + "], wait:20}]");
        return last(ref + "." + method);
    }

    /** The events (callbacks with an eventType) that the listener set by ref.method heard, in order. */
    private List<JSONObject> heard(String label) {
        // keepAlive marks callbacks of a registered listener; of those, only data carrying an
        // eventType count as events.
        return host.lines("callback", label).stream().filter(l -> l.getBooleanValue("keepAlive"))
                .map(l -> l.getJSONObject("data")).filter(d -> d.containsKey("eventType")).collect(Collectors.toList());
    }

    private List<String> heardTypes(String label) {
        return heard(label).stream().map(d -> d.getString("eventType")).collect(Collectors.toList());
    }

    /** The view that the component shown n-th holds. */
    private ViewGroup container(int n) {
        // Children of android.R.id.content in the order the components were shown; with no such
        // child, getChildAt returns null and the test fails on use.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(n);
    }

    private static void assertRefused(JSONObject answer) {
        // Code 110 alone is also the answer for a missing parameter, so the REFUSED message is
        // what marks a licence refusal.
        assertEquals(110, answer.getIntValue("code"));
        assertEquals(REFUSED, answer.getString("msg"));
    }

    private void pushing() {
        // Without this flag startPush answers -5.
        TXLiveBase.getInstance().setLicenceValidForTest(true);
        assertTrue(call("pusher", "startPush", "{rtmpUrl:'" + RTMP + "'}").getBooleanValue("status"));
    }

    // the pusher: 1. set up and tear down

    @Test
    public void thePusherNeedsALicenceAndDocPathAndRefusesGatedCallsWithoutThem() {
        // Init without a licence reports the missing licence before it looks at docPath.
        host.run("[{component:'RYLivePusher', ref:'pusher'}]");
        assertEquals("licence参数为必填", call("pusher", "init", "{docPath:'" + doc + "'}").getString("msg"));
        // init stopped early: gated calls refuse, they don't throw
        assertRefused(call("pusher", "setBeautyStyle", "{mode:1}"));
        // isServerAuth without key answers 110, and so does a licence without docPath.
        assertEquals(110, call("pusher", "init", "{" + LICENCE + ", isServerAuth:true}").getIntValue("code"));
        assertEquals(110, call("pusher", "init", "{" + LICENCE + "}").getIntValue("code"));
        // No error line means the refused setBeautyStyle returned an answer instead of throwing.
        assertTrue(host.lines("error", "pusher.setBeautyStyle").isEmpty());
        pusher(false);
        // A successful init creates docPath.
        assertTrue(doc.isDirectory());
        assertTrue(call("pusher", "destroy", "{}").getBooleanValue("status"));
    }

    // 2. camera preview and control

    @Test
    public void thePreviewShowsTheCameraInItsRectAndTheCameraIsControlled() {
        pusher(false);
        call("pusher", "setLivePusherListener", "{}");
        // startPreview needs a rect and answers 911 without one.
        assertEquals(911, call("pusher", "startPreview", "{}").getIntValue("code"));
        call("pusher", "startPreview", "{rect:{x:10, y:20, w:160, h:120}}");
        // The preview sits at the rect's y of 20 with its width of 160; the camera opening is
        // heard and the screen is kept on.
        View preview = container(0).getChildAt(0);
        assertEquals(160, preview.getWidth());
        assertEquals(20, preview.getTop());
        assertEquals(List.of("onOpenCameraSuccEvt"), heardTypes("pusher.setLivePusherListener"));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // The maximum zoom is 1 here, so setZoom 2 answers status false rather than an error code,
        // and setZoom 1 succeeds.
        assertEquals(1, call("pusher", "getMaxZoom", "{}").getIntValue("maxZoom"));
        assertFalse(call("pusher", "setZoom", "{value:2}").getBooleanValue("status"));
        assertTrue(call("pusher", "setZoom", "{value:1}").getBooleanValue("status"));
        // setFocusPosition with x but no y answers 110.
        assertEquals(110, call("pusher", "setFocusPosition", "{x:0.5}").getIntValue("code"));
        assertTrue(call("pusher", "switchCamera", "{}").getBooleanValue("status"));
        // updatePusherView is gated and refused on this unlicensed pusher.
        assertRefused(call("pusher", "updatePusherView", "{rect:{x:0, y:0, w:80, h:60}}"));

        call("pusher", "stopPreview", "{}");
        // stopPreview removes the view but leaves its holder.
        assertEquals(0, container(0).getChildCount());
    }

    // 3. push a stream, 4. push events

    @Test
    public void aPushNeedsARtmpUrlAndTheSdkLicenceAndIsHeardBeginning() {
        pusher(false);
        call("pusher", "setLivePusherListener", "{}");
        // Without rtmpUrl, the missing-parameter message comes back.
        assertEquals("rtmpUrl参数为必填", call("pusher", "startPush", "{streamName:'s1'}").getString("msg"));
        JSONObject unlicensed = call("pusher", "startPush", "{rtmpUrl:'" + RTMP + "'}");
        // With the SDK licence not valid the start fails with -5, and TXLiveBase's licence info
        // shows valid false.
        assertEquals(-5, unlicensed.getIntValue("code"));
        assertEquals("启动失败", unlicensed.getString("msg"));
        assertTrue(TXLiveBase.getInstance().getLicenceInfo(activity).contains("\"valid\":false"));

        TXLiveBase.getInstance().setLicenceValidForTest(true);
        // An http FLV address is not a push address and answers -1.
        assertEquals(-1, call("pusher", "startPush", "{rtmpUrl:'" + FLV + "'}").getIntValue("code"));
        pushing();
        assertTrue(call("pusher", "isPushing", "{}").getBooleanValue("isPushing"));
        // Each push is heard as two events: connect, then push begin.
        assertEquals(List.of("onConnectSuccEvt", "onPushBeginEvt"), heardTypes("pusher.setLivePusherListener"));
        // pausePush and resumePush leave isPushing true.
        call("pusher", "pausePush", "{}");
        call("pusher", "resumePush", "{}");
        assertTrue(call("pusher", "isPushing", "{}").getBooleanValue("isPushing"));
        call("pusher", "stopPush", "{}");
        assertFalse(call("pusher", "isPushing", "{}").getBooleanValue("isPushing"));

        // With the listener removed, the second push adds nothing to the two events.
        call("pusher", "removeLivePusherListener", "{}");
        pushing();
        assertEquals(2, heard("pusher.setLivePusherListener").size());
        // setVideoQuality without arguments answers 110.
        assertEquals(110, call("pusher", "setVideoQuality", "{}").getIntValue("code"));
    }

    @Test
    public void behindTheCheckThePushUrlComesFromTheServer() {
        licensed();
        pusher(true);
        TXLiveBase.getInstance().setLicenceValidForTest(true);
        // With no rtmpUrl, the push URL is fetched from the fake with streamName and time, and
        // that one request is recorded.
        assertTrue(call("pusher", "startPush", "{streamName:'s1', time:60}").getBooleanValue("status"));
        assertEquals(List.of("/app/avsmart/getpushurl s1 60"), asked);
    }

    // 5. snapshot

    @Test
    public void aSnapshotOfThePreviewIsWrittenUnderDocPath() {
        pusher(false);
        call("pusher", "startPreview", "{rect:{x:0, y:0, w:160, h:120}}");
        // The path is relative to docPath behind a "_doc/" prefix; stripping the prefix resolves
        // it under doc.
        String path = call("pusher", "snapshot", "{}").getString("path");
        assertTrue(path.startsWith("_doc/tencent/livePusher/snapshot/") && path.endsWith(".png"));
        Bitmap png = BitmapFactory.decodeFile(new File(doc, path.substring("_doc/".length())).getPath());
        // The image has the preview rect's size, 160 by 120.
        assertEquals(160, png.getWidth());
        assertEquals(120, png.getHeight());
    }

    // 6. SEI message

    @Test
    public void aMessageGoesOutOnlyWhilePushing() {
        pusher(false);
        // Without msg the answer is 110; with msg but no push running it is status false.
        assertEquals(110, call("pusher", "sendMessageEx", "{}").getIntValue("code"));
        assertFalse(call("pusher", "sendMessageEx", "{msg:'hello'}").getBooleanValue("status"));
        pushing();
        assertTrue(call("pusher", "sendMessageEx", "{msg:'hello'}").getBooleanValue("status"));
    }

    // 7. licence-gated: beauty, voice, music, volume meter, recording, screen capture, floating window, screen

    @Test
    public void beautyVoiceAndScreenCaptureAreGated() {
        pusher(false);
        // On the unlicensed pusher, beauty, voice and screen capture are refused.
        assertRefused(call("pusher", "setBeautyStyle", "{mode:1}"));
        assertRefused(call("pusher", "setVoiceReverbType", "{reverbType:3}"));
        assertRefused(call("pusher", "startScreenCapture", "{}"));
        // After licensing, the pusher is initialised again with auth so the gated calls go
        // through.
        licensed();
        pusher(true);
        assertTrue(call("pusher", "setBeautyStyle", "{mode:1}").getBooleanValue("status"));
        // Gated calls still check their values: a missing level or changer type answers 110.
        assertEquals(110, call("pusher", "setWhitenessLevel", "{}").getIntValue("code"));
        assertTrue(call("pusher", "setFilterStrength", "{strength:0.3}").getBooleanValue("status"));
        assertTrue(call("pusher", "setVoiceReverbType", "{reverbType:3}").getBooleanValue("status"));
        assertEquals(110, call("pusher", "setVoiceChangerType", "{}").getIntValue("code"));
        assertTrue(call("pusher", "startScreenCapture", "{}").getBooleanValue("status"));
    }

    @Test
    public void musicStartsAndCompletesBehindTheCheck() throws Exception {
        pusher(false);
        // startPlayMusic is refused on the unlicensed pusher.
        assertRefused(call("pusher", "startPlayMusic", "{id:1, path:'x'}"));
        licensed();
        pusher(true);
        // An empty file is enough to hear onStart and onComplete.
        String music = tmp.newFile("music.mp3").getPath();
        call("pusher", "setPlayMusicListener", "{}");
        // Without path: 110.
        assertEquals(110, call("pusher", "startPlayMusic", "{id:1}").getIntValue("code"));
        assertTrue(call("pusher", "startPlayMusic", "{id:1, path:'" + music + "'}").getBooleanValue("status"));
        assertEquals(List.of("onStart", "onComplete"), heardTypes("pusher.setPlayMusicListener"));
        // An absent file answers 911.
        assertEquals(911, call("pusher", "getMusicDurationInMS", "{path:'" + tmp.getRoot() + "/none.mp3'}").getIntValue("code"));
        call("pusher", "setPreloadMusicListener", "{}");
        call("pusher", "preloadMusic", "{id:2, path:'" + music + "'}");
        // The first preload event reports progress 100.
        assertEquals(100, heard("pusher.setPreloadMusicListener").get(0).getIntValue("progress"));
    }

    @Test
    public void theVolumeMeterReportsTheSilentMicrophoneWhilePushing() {
        licensed();
        pusher(true);
        call("pusher", "setVolumeEvaluationListener", "{}");
        // enableVolumeEvaluation without interval answers 911.
        assertEquals(911, call("pusher", "enableVolumeEvaluation", "{}").getIntValue("code"));
        call("pusher", "enableVolumeEvaluation", "{interval:100}");
        // With the meter on but nothing pushing, 250 ms pass with no report.
        host.idle(250);
        assertTrue(heard("pusher.setVolumeEvaluationListener").isEmpty());
        pushing();
        host.idle(250);
        List<JSONObject> volumes = heard("pusher.setVolumeEvaluationListener");
        assertFalse(volumes.isEmpty());
        // The first report while pushing has volume 0.
        assertEquals(0, volumes.get(0).getIntValue("volume"));
    }

    @Test
    public void aRecordingReportsItsProgressAndEndsUnderDocPath() {
        licensed();
        pusher(true);
        call("pusher", "setRecordListener", "{}");
        // Recording before a push answers -3.
        assertEquals(-3, call("pusher", "startRecord", "{path:'rec/a.mp4'}").getIntValue("code"));
        pushing();
        assertTrue(call("pusher", "startRecord", "{path:'rec/a.mp4'}").getBooleanValue("status"));
        // A second start while recording answers -2.
        assertEquals(-2, call("pusher", "startRecord", "{path:'rec/b.mp4'}").getIntValue("code"));
        // 450 ms of idling yields two progress events.
        host.idle(450);
        // each progress keeps the listener alive for the next
        assertEquals(List.of("onRecordProgress", "onRecordProgress"), heardTypes("pusher.setRecordListener"));
        call("pusher", "stopRecord", "{}");
        // Index 2 is the result after the two progress events; only the file name a.mp4 is kept,
        // under tencentLivePlayer/record, and nothing is written at rec/a.mp4.
        JSONObject result = heard("pusher.setRecordListener").get(2).getJSONObject("result");
        assertEquals("_doc/tencentLivePlayer/record/a.mp4", result.getString("videoPath"));
        assertTrue(new File(doc, "tencentLivePlayer/record/a.mp4").isFile());
        assertFalse(new File(doc, "rec/a.mp4").exists());
    }

    @Test
    public void theFloatingWindowTakesThePreviewAndGivesItBack() {
        pusher(false);
        // On the unlicensed pusher, the floating window answers with this message.
        assertEquals("showFloatingWindow: 请先注册sdktoken, 创建应用并授权，开通该功能",
                call("pusher", "showFloatingWindow", "{rect:{x:0, y:0, w:90, h:160}}").getString("msg"));
        licensed();
        pusher(true);
        call("pusher", "startPreview", "{rect:{x:0, y:0, w:160, h:120}}");
        View preview = container(0).getChildAt(0);
        // Hiding before any show still answers status true.
        assertTrue(call("pusher", "hideFloatingWindow", "{}").getBooleanValue("status"));
        call("pusher", "showFloatingWindow", "{rect:{x:0, y:0, w:90, h:160}}");
        // After the show, the preview's parent is the floating window, not the holder.
        View floating = (View) preview.getParent();
        assertNotEquals(container(0), floating);
        floating.performClick();
        // idle(0) runs the tap's queued work so onFloatingTap reaches the host.
        host.idle(0);
        assertEquals(1, host.lines("event", "onFloatingTap").size());
        call("pusher", "hideFloatingWindow", "{}");
        call("pusher", "hideFloatingWindow", "{}");
        assertEquals(container(0), preview.getParent());
        // Three hide callbacks: one before the show and two after it, the last with nothing shown.
        assertEquals(3, host.lines("callback", "pusher.hideFloatingWindow").size());
    }

    @Test
    public void theScreenStaysOnAndTakesAFractionalBrightness() {
        pusher(false);
        // setBrightness is gated.
        assertRefused(call("pusher", "setBrightness", "{value:0.5}"));
        licensed();
        pusher(true);
        call("pusher", "turnOnScreen", "{}");
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        call("pusher", "setBrightness", "{value:0.5}");
        // The 0.5 goes straight into the window's screenBrightness.
        assertEquals(0.5f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    // the player: 8. set up and tear down

    @Test
    public void thePlayerNeedsALicenceAndDocPathAndTearsDownBeforeThePageCloses() {
        host.run("[{component:'RYLivePlayer', ref:'player'}]");
        // Init reports a missing licence, then a licence without key, before its other checks.
        assertEquals("licence参数为必填", call("player", "init", "{}").getString("msg"));
        assertEquals("licence的url和key参数为必填", call("player", "init", "{licence:{url:'u'}}").getString("msg"));
        // isServerAuth without key, and a licence without docPath, each answer 110.
        assertEquals(110, call("player", "init", "{" + LICENCE + ", isServerAuth:true}").getIntValue("code"));
        assertEquals(110, call("player", "init", "{" + LICENCE + "}").getIntValue("code"));
        player(false);
        assertTrue(call("player", "destroy", "{}").getBooleanValue("status"));
        // Closing the host after destroy raises no player error.
        host.close();
        assertTrue(host.lines("error", "player").isEmpty());
    }

    // 9. play a live stream in a rect, 10. playback events

    @Test
    public void aFlvStreamPlaysInItsRectPausesResumesAndStops() {
        player(false);
        call("player", "setLivePlayerListener", "{}");
        // startPlay needs a rect and answers 911 without one.
        assertEquals(911, call("player", "startPlay", "{flvUrl:'" + FLV + "'}").getIntValue("code"));
        assertTrue(call("player", "startPlay", "{rect:{x:0, y:30, w:160, h:90}, flvUrl:'" + FLV + "'}").getBooleanValue("status"));
        View view = container(0).getChildAt(0);
        // The view's height and top match the rect's h of 90 and y of 30.
        assertEquals(90, view.getHeight());
        assertEquals(30, view.getTop());
        assertTrue(call("player", "isPlaying", "{}").getBooleanValue("isPlaying"));
        call("player", "pause", "{}");
        assertFalse(call("player", "isPlaying", "{}").getBooleanValue("isPlaying"));
        call("player", "resume", "{}");
        assertTrue(call("player", "stopPlay", "{}").getBooleanValue("status"));
        assertEquals(0, container(0).getChildCount());
        // Five events: connect, stream begin, play begin, a second play begin after resume, and
        // play end.
        assertEquals(List.of("onConnectSuccessEvt", "onRtmpStreamBeginEvt", "onPlayBeginEvt", "onPlayBeginEvt", "onPlayEndEvt"),
                heardTypes("player.setLivePlayerListener"));

        call("player", "removeLivePlayerListener", "{}");
        // An RTMP address given as flvUrl is rejected with -2; given as rtmpUrl, the call is
        // refused on this unlicensed player.
        JSONObject bad = call("player", "startPlay", "{rect:{x:0, y:0, w:160, h:90}, flvUrl:'" + RTMP + "'}");
        assertEquals(-2, bad.getIntValue("code"));
        assertEquals("失败, playUrl非法", bad.getString("msg"));
        assertRefused(call("player", "startPlay", "{rect:{x:0, y:0, w:160, h:90}, rtmpUrl:'" + RTMP + "'}"));
        // With the listener removed, the count stays at five.
        assertEquals(5, heard("player.setLivePlayerListener").size());
    }

    @Test
    public void behindTheCheckAnEmptyFlvUrlIsAskedOfTheServerAndTheStreamSwitches() {
        licensed();
        player(true);
        call("player", "setLivePlayerListener", "{}");
        // An empty flvUrl with streamName fetches the play URL; no time was given, so the record
        // shows null.
        assertTrue(call("player", "startPlay", "{rect:{x:0, y:0, w:160, h:90}, flvUrl:'', streamName:'s1'}").getBooleanValue("status"));
        assertEquals(List.of("/app/avsmart/getflvurl s1 null"), asked);
        // switchStream rejects the RTMP address with -1 and takes an FLV address with a query.
        assertEquals(-1, call("player", "switchStream", "{url:'" + RTMP + "'}").getIntValue("code"));
        assertTrue(call("player", "switchStream", "{url:'" + FLV + "?hd'}").getBooleanValue("status"));
        // Index 3 follows connect, stream begin and play begin.
        assertEquals("onStreamSwitchSuccEvt", heardTypes("player.setLivePlayerListener").get(3));
        call("player", "stopPlay", "{}");
    }

    // 11. render and audio settings

    @Test
    public void renderAndAudioSettingsNeedTheirValues() {
        player(false);
        // Each setting without its value answers 110.
        assertEquals(110, call("player", "setRenderRotation", "{}").getIntValue("code"));
        assertTrue(call("player", "setRenderRotation", "{rotation:1}").getBooleanValue("status"));
        assertEquals(110, call("player", "setRenderMode", "{}").getIntValue("code"));
        assertEquals(110, call("player", "setVolume", "{}").getIntValue("code"));
        assertTrue(call("player", "setAudioRoute", "{mode:1}").getBooleanValue("status"));
        assertTrue(call("player", "setEnableHWAcceleration", "{enable:true}").getBooleanValue("status"));
    }

    // 12. snapshot

    @Test
    public void aSnapshotOfThePlayIsWrittenUnderDocPath() {
        player(false);
        call("player", "startPlay", "{rect:{x:0, y:0, w:160, h:90}, flvUrl:'" + FLV + "'}");
        String path = call("player", "snapshot", "{}").getString("path");
        // The player's snapshot folder is livePlayer, and the image height equals the rect's h of
        // 90.
        assertTrue(path.startsWith("_doc/tencent/livePlayer/snapshot") && path.endsWith(".png"));
        assertEquals(90, BitmapFactory.decodeFile(new File(doc, path.substring("_doc/".length())).getPath()).getHeight());
    }

    // 13. licence-gated: volume meter, recording, floating window, screen

    @Test
    public void behindTheCheckThePlayIsMeteredAndRecorded() {
        player(false);
        // Recording and the meter are gated on the unlicensed player.
        assertRefused(call("player", "setRecordListener", "{}"));
        assertRefused(call("player", "enableVolumeEvaluation", "{interval:100}"));
        licensed();
        player(true);
        call("player", "setVolumeEvaluationListener", "{}");
        call("player", "enableVolumeEvaluation", "{interval:100}");
        call("player", "setRecordListener", "{}");
        // startRecord without type answers 110.
        assertEquals(110, call("player", "startRecord", "{}").getIntValue("code"));
        call("player", "startPlay", "{rect:{x:0, y:0, w:160, h:90}, flvUrl:'" + FLV + "'}");
        assertTrue(call("player", "startRecord", "{type:1}").getBooleanValue("status"));
        host.idle(250);
        assertTrue(call("player", "stopRecord", "{}").getBooleanValue("status"));
        // A second stopRecord with nothing recording answers -1.
        assertEquals(-1, call("player", "stopRecord", "{}").getIntValue("code"));
        // The first meter report has volume 0.
        assertEquals(0, heard("player.setVolumeEvaluationListener").get(0).getIntValue("volume"));
        List<JSONObject> record = heard("player.setRecordListener");
        assertEquals("onRecordProgress", record.get(0).getString("eventType"));
        // The last record event carries the result path.
        String video = record.get(record.size() - 1).getJSONObject("result").getString("videoPath");
        assertTrue(video.startsWith("_doc/tencentLivePlayer/record/"));
        assertTrue(new File(doc, video.substring("_doc/".length())).isFile());
    }

    @Test
    public void behindTheCheckThePlayFloatsAndTheScreenIsControlled() {
        licensed();
        player(true);
        call("player", "startPlay", "{rect:{x:0, y:0, w:160, h:90}, flvUrl:'" + FLV + "'}");
        View view = container(0).getChildAt(0);
        call("player", "showFloatingWindow", "{rect:{x:0, y:0, w:90, h:160}}");
        // The play view moves into the floating window; clicking that window reports
        // onFloatingTap.
        assertNotEquals(container(0), view.getParent());
        ((View) view.getParent()).performClick();
        host.idle(0);
        assertEquals(1, host.lines("event", "onFloatingTap").size());
        call("player", "hideFloatingWindow", "{}");
        call("player", "hideFloatingWindow", "{}");
        assertEquals(container(0), view.getParent());
        // Only two callbacks here, since no hide came before the show.
        assertEquals(2, host.lines("callback", "player.hideFloatingWindow").size());
        call("player", "turnOnScreen", "{}");
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        call("player", "setBrightness", "{value:0.3}");
        // Brightness 0.3 lands in the window attributes.
        assertEquals(0.3f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    // the licence check and the data model

    @Test
    public void aRefusedLicenceAnswersNotRegistered() {
        pusher(true);
        player(true);
        // With no licensed() call in this test, even inits with isServerAuth leave these calls
        // refused.
        assertRefused(call("pusher", "setMute", "{isMute:true}"));
        assertRefused(call("player", "switchStream", "{url:'" + FLV + "'}"));
    }

    @Test
    public void jsValuesMapOrAnswerMinus911() {
        // Known JS values map to SDK values; unknown ones answer -911, or null for the reverb
        // type.
        RYLivePusherDataModel model = RYLivePusherDataModel.getInstance();
        // Resolution 31 passes through; 20 is unknown.
        assertEquals(31, model.hyVideoResolution(31));
        assertEquals(-911, model.hyVideoResolution(20));
        assertEquals(-911, model.hyPauseFlag(0));
        assertEquals(44100, model.hyAudioSampleRate(44100));
        assertEquals(-911, model.hyAudioSampleRate(3));
        // false maps to 1, and rotation 1 maps to 270.
        assertEquals(1, model.hyEncodeOpt(false));
        assertEquals(270, model.hyRenderRotation(1));
        assertEquals(TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_11, model.hyVoiceChangeType(11));
        assertNull(model.hyVoiceReverbType(12));
    }
}
