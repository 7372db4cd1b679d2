/*
 * Robolectric tests drive the RYVodPlayer component, the RYVodDownloadManager module and two
 * preload modules through host scripts, then check the callbacks, listener events, files under a
 * temporary docPath, moved views and window flags that result. The helpers build each script as a
 * JSON array of steps, splicing the method name and the raw argument text into one string. They
 * then read back the last callback, return value or event by its label. A loopback HttpServer
 * serves generated or real video bytes, and a one-shot latch holds back the tail of slow.mp4 so a
 * download or preload can be caught in mid-transfer. The licence flag, the cache path and floating
 * windows are global, so tearDown resets them after every test.
 */
package com.garviren.tencentavsmart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hjq.window.EasyWindow;
import com.sun.net.httpserver.HttpServer;
import com.tencent.rtmp.TXLiveBase;
import com.tencent.rtmp.TXPlayerGlobalSetting;
import com.tencent.trtc.TRTCCloud;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

/**
 * host, activity, last, events, eventTypes, licensed and REFUSED are used here but not declared,
 * so they are inherited through RYAVSmartTestBase. licensed() runs before any init with
 * isServerAuth:true wherever a test needs the sdktoken check to pass.
 */
@RunWith(RobolectricTestRunner.class)
public class RYVodTest extends RYAVSmartTestBase {
    /**
     * Expected msg of preload calls refused for want of the sdktoken check. The RYPreloadManager
     * test derives its own variant by replacing the account inside this text, so the two messages
     * differ only there.
     */
    private static final String CONTACT = "内测功能, 联系微信号(demo_contact01)创建sdkToken应用并审核, 获取免费测试";
    /**
     * A JSON fragment without braces, spliced into init arguments as "{" + LICENCE + ",
     * docPath:...}". It carries both licence keys that init insists on, and sets isCheckPermission
     * to false.
     */
    private static final String LICENCE = "licence:{url:'https://licence.example/vod.licence', key:'k'}, isCheckPermission:false";
    /** 160x90, 2 s */
    private static final String VIDEO = "example/videopip.mp4";
    /**
     * The rect matches the clip's 160x90 size. Tests reuse this string as PLAY.replace(VIDEO,
     * other) to point at a missing file or a served URL, which works because VIDEO occurs in it
     * once.
     */
    private static final String PLAY = "{rect:{x:0, y:0, w:160, h:90}, url:'" + VIDEO + "'}";
    /**
     * call() sends names starting with "RY" as module steps and any other name as a component ref.
     * So these three reach modules, while "v" reaches the player.
     */
    private static final String DM = "RYVodDownloadManager";
    private static final String VPM = "RYVodPreloadManager";
    private static final String PM = "RYPreloadManager";
    /**
     * Size of the first write before slow.mp4 waits: a 150_000-byte body goes out as 65_536 bytes,
     * then, once the gate opens, the remaining 84_464.
     */
    private static final int BLOCK = 64 * 1024;
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final CountDownLatch gate = new CountDownLatch(1);
    private File doc;
    private HttpServer server;

    @Before
    public void setUp() {
        // Rules wrap @Before, so the temporary root already exists here. doc is only a path until
        // an init receives it as docPath, and the tests assert that init creates it.
        doc = new File(tmp.getRoot(), "doc");
    }

    @After
    public void tearDown() {
        // Licence validity and the player cache path are global SDK settings. Without these
        // resets, a test that marked the licence valid would carry that into the next test, whose
        // refusal checks expect an invalid licence.
        TXLiveBase.getInstance().setLicenceValidForTest(false);
        TXPlayerGlobalSetting.setCacheFolderPath(null);
        EasyWindow.cancelAll();
        // Opening the gate before server.stop(0) lets a slow.mp4 handler still blocked in
        // gate.await finish its write instead of staying parked on a pool thread. countDown on an
        // open latch does nothing, so tests that opened it earlier are unaffected.
        gate.countDown();
        if (server != null) {
            server.stop(0);
        }
    }

    /** Calls target's method (a module's, or component v's) with one argument and answers its last callback. */
    private JSONObject call(String target, String method, String arg) {
        // Builds one step. For example, call("v", "pause", "{}") runs [{ref:'v', method:'pause',
        // args:[{}]}] and answers the last callback labelled "v.pause". arg is inserted verbatim,
        // so it must already be in the script's object syntax with single-quoted strings.
        host.run("[{" + (target.startsWith("RY") ? "module" : "ref") + ":'" + target + "', method:'" + method + "', args:[" + arg + "]}]");
        return last(target + "." + method);
    }

    /** What a synchronous method returned. */
    private JSONObject returned(String module, String method, String arg) {
        host.run("[{module:'" + module + "', method:'" + method + "', args:[" + arg + "]}]");
        // Unlike call(), this asks last() for the "return" kind of line. That suits module methods
        // such as startPreloadWithModel, whose answer (taskId or code) is the return value rather
        // than a callback.
        return last("return", module + "." + method);
    }

    /** The last event of type that the listener set up by label heard, once there is one (5 s at most). */
    private JSONObject await(String label, String type) {
        // 500 rounds of host.idle(10) give the 5 s ceiling. Events are filtered afresh each round,
        // so ones arriving while idling are seen, and when several of the type are present the
        // newest is returned.
        for (int i = 0; i < 500; i++) {
            List<JSONObject> heard = events(label).stream().filter(e -> type.equals(e.getString("eventType"))).collect(Collectors.toList());
            if (!heard.isEmpty()) {
                return heard.get(heard.size() - 1);
            }
            host.idle(10);
        }
        throw new AssertionError("no " + type + " for " + label);
    }

    /** Behind LiteAV's licence check: the test marks the licence that init set valid. */
    private void licenceValid() {
        TXLiveBase.getInstance().setLicenceValidForTest(true);
    }

    /** The player v, set up; with isServerAuth, the sdktoken check is asked. */
    private void player(boolean serverAuth) {
        host.run("[{component:'RYVodPlayer', ref:'v'}]");
        // With serverAuth true this init still succeeds without licensed(). It is the gated
        // methods that refuse, as gatedMethodsRefuseWithoutTheSdktokenCheck shows.
        assertTrue(call("v", "init", "{" + LICENCE + ", docPath:'" + doc + "', isServerAuth:" + serverAuth + ", appId:'1'}").getBooleanValue("status"));
    }

    /** Starts the video, which the device's media framework knows. */
    private void play() {
        host.run("[{media:'" + VIDEO + "'}]");
        assertTrue(call("v", "startVodPlay", PLAY).getBooleanValue("status"));
    }

    private float time() {
        return call("v", "getCurrentPlaybackTime", "{}").getFloatValue("time");
    }

    private boolean isPlaying() {
        return call("v", "isPlaying", "{}").getBooleanValue("isPlaying");
    }

    private ViewGroup container() {
        // The player's views sit in R.id.container inside the content root's first child. Tests
        // compare a view's parent with this container to tell whether the view has moved to a
        // floating or picture-in-picture window and back.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).findViewById(R.id.container);
    }

    private static byte[] bytes(int n) {
        byte[] bytes = new byte[n];
        for (int i = 0; i < n; i++) {
            // Byte i holds i % 251, so bytes 250, 251 and 252 hold 250, 0 and 1. The content is
            // fixed but not constant, which lets the download test compare the saved file byte for
            // byte.
            bytes[i] = (byte) (i % 251);
        }
        return bytes;
    }

    /** Serves body on loopback as video.mp4, and as slow.mp4, whose rest waits for the gate after its first block. */
    private String serve(byte[] body) throws IOException {
        // Port 0 asks the system for a free port, which is read back on the return line; a backlog
        // of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        for (String name : List.of("video.mp4", "slow.mp4")) {
            // The lambda captures name, so both contexts serve the same body and only slow.mp4
            // waits. A path such as /none.mp4 matches neither context and gets a 404 from the
            // server.
            server.createContext("/" + name, exchange -> {
                // The full length is declared before any byte is sent, so a client sees the whole
                // size (e.g. 150_000) even while slow.mp4 holds back the rest.
                exchange.sendResponseHeaders(200, body.length);
                // A body shorter than BLOCK goes out entirely in the first write, and the second
                // write then has length 0. With 100_000 bytes, first is 65_536 and the rest is
                // 34_464.
                int first = Math.min(BLOCK, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body, 0, first);
                    out.flush();
                    if (name.equals("slow.mp4")) {
                        gate.await();
                    }
                    out.write(body, first, body.length - first);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            });
        }
        // The default executor handles exchanges on a single thread. A cached pool lets a
        // video.mp4 request be served while a slow.mp4 handler is parked on the gate.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    // player 1. set up and tear down

    @Test
    public void initNeedsTheLicenceAndDocPathAndMakesTheCacheFolder() {
        host.run("[{component:'RYVodPlayer', ref:'v'}]");
        assertEquals("licence参数为必填", call("v", "init", "{isCheckPermission:false}").getString("msg"));
        assertEquals("licence的url和key参数为必填", call("v", "init", "{licence:{url:'u'}}").getString("msg"));
        assertEquals(110, call("v", "init", "{" + LICENCE + "}").getIntValue("code"));
        // cacheFolderPath '/cache' is taken relative to docPath: the next line finds doc/cache,
        // not a folder at the file-system root.
        assertTrue(call("v", "init", "{" + LICENCE + ", docPath:'" + doc + "', cacheFolderPath:'/cache', maxCacheSizeMB:100}").getBooleanValue("status"));
        assertTrue(new File(doc, "cache").isDirectory());
        assertTrue(call("v", "destroy", "{}").getBooleanValue("status"));
    }

    // player 2. SDK info and keys

    @Test
    public void theSdkTellsItsVersionAndThatTheLicenceIsInvalid() {
        player(false);
        assertEquals("stand-in", call("v", "getSDKVersionStr", "{}").getString("version"));
        // The licence comes back as a JSON string under "license" and is parsed a second time. Its
        // valid flag is false because this test never calls licenceValid().
        JSONObject licence = JSON.parseObject(call("v", "getLicenceInfo", "{}").getString("license"));
        assertEquals("https://licence.example/vod.licence", licence.getString("url"));
        assertFalse(licence.getBooleanValue("valid"));
        assertEquals(110, call("v", "getEncryptedPlayKey", "{}").getIntValue("code"));
        assertTrue(call("v", "getEncryptedPlayKey", "{key:'0123'}").getString("encryptPlayKey").matches("[0-9a-f]{64}"));
    }

    // player 3. play a video: the licence error, then the video to its end; 7. its events

    @Test
    public void startVodPlayAnswersTheLicenceErrorUntilTheLicenceIsValid() {
        player(false);
        host.run("[{media:'" + VIDEO + "'}]");
        // The rect and url check runs before the licence check, so a missing rect gets the
        // parameter message, not the licence one.
        assertEquals("rect和url参数为必填", call("v", "startVodPlay", "{url:'" + VIDEO + "'}").getString("msg"));
        JSONObject refused = call("v", "startVodPlay", PLAY);
        assertEquals(-5, refused.getIntValue("code"));
        assertEquals("licence 不合法，播放失败", refused.getString("msg"));
        assertFalse(isPlaying());

        licenceValid();
        // Once the licence is valid, a path under the temporary root with no file behind it
        // answers -1, and only then does the real clip play.
        assertEquals(-1, call("v", "startVodPlay", PLAY.replace(VIDEO, tmp.getRoot() + "/none.mp4")).getIntValue("code"));
        assertTrue(call("v", "startVodPlay", PLAY).getBooleanValue("status"));
        assertTrue(isPlaying());
    }

    @Test
    public void aServedVideoPlaysToItsEndWithTheSdksEvents() throws Exception {
        player(false);
        licenceValid();
        call("v", "setVodPlayerListener", "{isNetStatus:true}");
        // the media framework doesn't know the URL: the SDK reads the video from its stream
        String url = serve(Files.readAllBytes(Paths.get(VIDEO))) + "video.mp4";
        assertTrue(call("v", "startVodPlay", PLAY.replace(VIDEO, url)).getBooleanValue("status"));
        // The clip lasts 2 s, and 2100 ms of idle time leaves 100 ms for onPlayEnd to arrive.
        host.idle(2100);
        List<String> types = eventTypes("v.setVodPlayerListener");
        assertEquals(List.of("onVodPlayPrepared", "onPlayBegin", "onPlayProgress"), types.subList(0, 3));
        assertEquals("onPlayEnd", types.get(types.size() - 1));
        List<JSONObject> progress = events("v.setVodPlayerListener").stream()
                .filter(e -> e.getString("eventType").equals("onPlayProgress")).collect(Collectors.toList());
        // Progress and duration are in milliseconds here (2000 for the 2 s clip), while
        // getDuration answers in seconds.
        assertEquals(2000, progress.get(progress.size() - 1).getIntValue("progress"));
        assertEquals(2000, progress.get(progress.size() - 1).getIntValue("duration"));
        // Net status, switched on by isNetStatus:true, is read from the raw callback lines rather
        // than from events(). The first line whose data has videoWidth is taken, and its height of
        // 90 matches the clip.
        JSONObject status = host.lines("callback", "v.setVodPlayerListener").stream().map(l -> l.getJSONObject("data"))
                .filter(d -> d.containsKey("videoWidth")).findFirst().get();
        assertEquals(90, status.getIntValue("videoHeight"));
        assertFalse(isPlaying());

        call("v", "removeVodPlayerListener", "{}");
        // The callback count is taken after removeVodPlayerListener; a new play lasting 600 ms
        // must leave it unchanged.
        int heard = host.lines("callback", "v.setVodPlayerListener").size();
        call("v", "startVodPlay", PLAY);
        host.idle(600);
        assertEquals(heard, host.lines("callback", "v.setVodPlayerListener").size());
    }

    // player 3, 4. pause, resume, seek, rate, loop, and the state they leave

    @Test
    public void pauseSeekRateAndLoopMoveThePosition() {
        player(false);
        licenceValid();
        call("v", "setVodPlayerListener", "{}");
        // With auto play off and a start time set before play, the clip loads but stays paused at
        // 0.5 s.
        call("v", "setAutoPlay", "{isAutoPlay:false}");
        call("v", "setStartTime", "{time:0.5}");
        play();
        assertFalse(isPlaying());
        assertEquals(0.5f, time(), 0.001f);
        call("v", "resume", "{}");
        host.idle(300);
        // 300 ms at rate 1 move the position from 0.5 to 0.8. The pause then holds it at 0.8
        // through another 300 ms.
        assertEquals(0.8f, time(), 0.001f);
        call("v", "pause", "{}");
        host.idle(300);
        assertEquals(0.8f, time(), 0.001f);

        assertEquals(110, call("v", "seek", "{}").getIntValue("code"));
        // Seek, rate and loop are all set while paused, so the position moves only once resume
        // runs.
        call("v", "seek", "{value:1.5}");
        call("v", "setRate", "{rate:2}");
        call("v", "setLoop", "{isLoop:true}");
        assertTrue(call("v", "isLoop", "{}").getBooleanValue("isLoop"));
        call("v", "resume", "{}");
        host.idle(300);
        // 0.5 s at twice the speed reach the end, and the next 50 ms loop into the second pass
        assertEquals(0.1f, time(), 0.001f);
        assertTrue(eventTypes("v.setVodPlayerListener").containsAll(List.of("onVodPlaySeekComplete", "onLoopOnceComplete")));
        assertEquals(2f, call("v", "getDuration", "{}").getFloatValue("duration"), 0);
        assertEquals(2f, call("v", "getPlayableDuration", "{}").getFloatValue("duration"), 0);
        assertEquals(160, call("v", "getWidth", "{}").getIntValue("width"));
        assertEquals(90, call("v", "getHeight", "{}").getIntValue("height"));

        assertTrue(call("v", "stopPlay", "{isClear:true}").getBooleanValue("status"));
        assertFalse(isPlaying());
        assertEquals(0f, call("v", "getDuration", "{}").getFloatValue("duration"), 0);
    }

    // player 5. bitrates

    @Test
    public void aFileOffersItsOneBitrate() {
        player(false);
        licenceValid();
        // Before anything plays, the list is empty. A single local file then offers one entry
        // whose width matches the clip.
        assertTrue(call("v", "getSupportedBitrates", "{}").getJSONArray("bitrateList").isEmpty());
        play();
        JSONArray bitrates = call("v", "getSupportedBitrates", "{}").getJSONArray("bitrateList");
        assertEquals(1, bitrates.size());
        assertEquals(160, bitrates.getJSONObject(0).getIntValue("width"));
        assertEquals(110, call("v", "setBitrateIndex", "{}").getIntValue("code"));
        assertTrue(call("v", "setBitrateIndex", "{index:0}").getBooleanValue("status"));
        assertEquals(0, call("v", "getBitrateIndex", "{}").getIntValue("index"));
    }

    // player 6. render and audio

    @Test
    public void renderAndAudioSettingsNeedTheirKeysAndMapAsTheLivePlayersDo() {
        player(false);
        assertEquals(110, call("v", "setRenderMode", "{}").getIntValue("code"));
        assertEquals(110, call("v", "setRenderRotation", "{}").getIntValue("code"));
        assertEquals(110, call("v", "setExtentOptionInfo", "{}").getIntValue("code"));
        for (String setting : List.of("setRenderMode:{mode:1}", "setRenderRotation:{rotation:3}", "setMute:{isMute:true}",
                "setAudioPlayoutVolume:{volume:50}", "setMirror:{isMirror:true}", "setEnableHWAcceleration:{enable:true}",
                "setToken:{token:'t'}", "setExtentOptionInfo:{extInfo:{a:1}}")) {
            // Each entry is "method:{argument}" split at its first colon: "setRenderMode:{mode:1}"
            // gives method setRenderMode and argument {mode:1}.
            int colon = setting.indexOf(':');
            assertTrue(call("v", setting.substring(0, colon), setting.substring(colon + 1)).getBooleanValue("status"));
        }
        // the same JS values mean the same in both players: 0 fills and 1 fits; 1 turns 270° and 3 turns 90°
        RYVodPlayerDataModel model = RYVodPlayerDataModel.getInstance();
        RYLivePlayerDataModel live = RYLivePlayerDataModel.getInstance();
        // The two data models are compared for JS values 0 to 4, so a change to one model's
        // mapping has to be made in the other as well.
        for (int i = 0; i < 5; i++) {
            assertEquals(live.hyRenderMode(i), model.hyRenderMode(i));
            assertEquals(live.hyRenderRotation(i), model.hyRenderRotation(i));
        }
        assertEquals(270, model.hyRenderRotation(1));
    }

    // player 8. snapshot

    @Test
    public void aSnapshotOfThePlayerIsWrittenUnderDocPath() {
        player(false);
        licenceValid();
        play();
        // The step is written out instead of going through call() so it can carry wait:20, giving
        // the snapshot time to arrive before last() reads it.
        host.run("[{ref:'v', method:'snapshot', args:[{}], wait:20}]");
        String path = last("v.snapshot").getString("path");
        assertTrue(path.matches("_doc/tencent/vodPlayer/snapshot/[0-9a-f-]{36}\\.png"));
        // Dropping "_doc/" and resolving the rest under doc finds the file, so _doc maps to
        // docPath. The bitmap has the clip's 160x90 size.
        Bitmap png = BitmapFactory.decodeFile(new File(doc, path.substring("_doc/".length())).getPath());
        assertEquals(160, png.getWidth());
        assertEquals(90, png.getHeight());
    }

    // player 9. behind the sdktoken check: fileId, TRTC relay, floating window, picture-in-picture, screen

    @Test
    public void gatedMethodsRefuseWithoutTheSdktokenCheck() {
        player(true);
        // Every method in this list answers a message prefixed by its own name; for attachTRTC the
        // prefix is attachTrtc.
        for (String method : List.of("startPlayWithParams", "updatePlayerView", "attachTRTC", "publishVideo", "showFloatingWindow",
                "startPictureInPicture", "stopPictureInPicture", "turnOnScreen", "getBrightness")) {
            String name = method.equals("attachTRTC") ? "attachTrtc" : method;
            assertEquals(name + ": 请先注册sdktoken, 创建应用并授权，开通该功能", call("v", method, "{}").getString("msg"));
        }
    }

    @Test
    public void aFileIdsPlayInfoCannotBeHad() {
        licensed();
        player(true);
        licenceValid();
        call("v", "setVodPlayerListener", "{}");
        String rect = "rect:{x:0, y:0, w:160, h:90}";
        assertEquals("authParams: appId、fileId和sign参数为必填", call("v", "startPlayWithParams", "{" + rect + ", authParams:{appId:1}}").getString("msg"));
        assertTrue(call("v", "startPlayWithParams", "{" + rect + ", authParams:{appId:1, fileId:'f', sign:'s'}}").getBooleanValue("status"));
        // The call itself answered status true; the failure comes afterwards. After host.idle(0)
        // the listener has heard onErrGetPlayInfoFail and nothing else.
        host.idle(0);
        assertEquals(List.of("onErrGetPlayInfoFail"), eventTypes("v.setVodPlayerListener"));
    }

    @Test
    public void theTrtcRelayAttachesTheSharedCloud() {
        licensed();
        player(true);
        licenceValid();
        play();
        assertTrue(call("v", "attachTRTC", "{}").getBooleanValue("status"));
        assertSame(TRTCCloud.sharedInstance(activity), RYVodPlayer.mVodTrtcCloud);
        for (String method : List.of("publishVideo", "publishAudio", "unpublishVideo", "unpublishAudio", "detachTRTC")) {
            assertTrue(call("v", method, "{}").getBooleanValue("status"));
        }
    }

    @Test
    public void theFloatingWindowTakesThePlayerAndGivesItBack() {
        licensed();
        player(true);
        licenceValid();
        play();
        // Taken before any window opens, so later checks can follow this same view object from
        // parent to parent.
        View video = container().getChildAt(0);
        assertEquals("rect参数为必填", call("v", "showFloatingWindow", "{}").getString("msg"));
        assertTrue(call("v", "hideFloatingWindow", "{}").getBooleanValue("status"));
        assertTrue(call("v", "showFloatingWindow", "{rect:{x:10, y:10, w:90, h:160}}").getBooleanValue("status"));
        View floating = (View) video.getParent();
        assertNotEquals(container(), floating);
        floating.performClick();
        assertEquals(1, host.lines("event", "onFloatingTap").size());
        // The first hide puts the view back in the container. This second hide, like the one
        // before showing, still answers, which makes three hideFloatingWindow callbacks in all.
        call("v", "hideFloatingWindow", "{}");
        assertTrue(call("v", "hideFloatingWindow", "{}").getBooleanValue("status"));
        assertEquals(container(), video.getParent());
        assertEquals(3, host.lines("callback", "v.hideFloatingWindow").size());
    }

    @Test
    public void pictureInPictureControlsThePlayer() {
        licensed();
        player(true);
        licenceValid();
        call("v", "setVodPlayerListener", "{}");
        play();
        View video = container().getChildAt(0);
        assertTrue(call("v", "stopPictureInPicture", "{}").getBooleanValue("status"));
        assertTrue(call("v", "startPictureInPicture", "{}").getBooleanValue("status"));
        View pip = (View) video.getParent();
        assertNotEquals(container(), pip);
        pip.findViewById(R.id.btn_pause_icon).performClick();
        assertFalse(isPlaying());
        assertEquals(View.VISIBLE, pip.findViewById(R.id.btn_play_icon).getVisibility());
        pip.findViewById(R.id.btn_play_icon).performClick();
        assertTrue(isPlaying());
        // btn_kuaijin_icon moves the position to 2 s, the clip's full length.
        pip.findViewById(R.id.btn_kuaijin_icon).performClick();
        assertEquals(2f, time(), 0);
        pip.findViewById(R.id.btn_close_icon).performClick();
        assertEquals(container(), video.getParent());
        assertFalse(isPlaying());
        call("v", "stopPictureInPicture", "{}");
        assertEquals(2, host.lines("callback", "v.stopPictureInPicture").size());
        host.idle(0);
        // Despite two stop calls and the close button, the listener heard only one start and one
        // stop, in that order.
        assertEquals(List.of("onPIPWillStart", "onPIPWillStop"), eventTypes("v.setVodPlayerListener").stream()
                .filter(t -> t.startsWith("onPIP")).collect(Collectors.toList()));
    }

    @Test
    public void theScreenIsKeptOnAndItsBrightnessSet() {
        licensed();
        player(true);
        call("v", "turnOnScreen", "{}");
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        call("v", "turnOffScreen", "{}");
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals(110, call("v", "setBrightness", "{}").getIntValue("code"));
        // A value of 0.5 goes to the window's screenBrightness, not to the device setting that
        // getBrightness reads.
        call("v", "setBrightness", "{value:0.5}");
        assertEquals(0.5f, activity.getWindow().getAttributes().screenBrightness, 0);
        // the device's setting: the framework's default, 102 of 255
        assertEquals(0.4f, call("v", "getBrightness", "{}").getFloatValue("value"), 0.001f);
    }

    // download manager 10. set up

    private void downloader(boolean serverAuth) {
        assertTrue(call(DM, "init", "{" + LICENCE + ", docPath:'" + doc + "', isServerAuth:" + serverAuth + ", appId:'1'}").getBooleanValue("status"));
        call(DM, "setDownloadListener", "{}");
    }

    @Test
    public void downloadInitNeedsTheLicenceAndDocPath() {
        assertEquals("licence参数为必填", call(DM, "init", "{isCheckPermission:false}").getString("msg"));
        assertEquals(110, call(DM, "init", "{" + LICENCE + "}").getIntValue("code"));
        downloader(false);
        assertTrue(doc.isDirectory());
        assertTrue(call(DM, "destroy", "{}").getBooleanValue("status"));
    }

    // download manager 11, 12, 14. a served video downloads with its events and is found; 13. deleted

    @Test
    public void aServedVideoDownloadsWithItsEventsAndIsDeleted() throws Exception {
        byte[] video = bytes(150_000);
        String url = serve(video) + "video.mp4";
        downloader(false);
        assertEquals("url参数为必填", call(DM, "startDownloadUrl", "{}").getString("msg"));
        assertEquals(1, call(DM, "startDownloadUrl", "{url:'" + url + "'}").getJSONObject("mediaInfo").getIntValue("downloadState"));
        JSONObject finished = await(DM + ".setDownloadListener", "onDownloadFinish").getJSONObject("mediaInfo");
        List<String> types = eventTypes(DM + ".setDownloadListener");
        assertEquals("onDownloadStart", types.get(0));
        // onDownloadStart comes first and onDownloadFinish last, with only progress events
        // between. A size of at least five events therefore means three or more progress reports.
        assertTrue(types.subList(1, types.size() - 1).stream().allMatch("onDownloadProgress"::equals) && types.size() >= 5);
        assertEquals(150_000, finished.getLongValue("size"));
        assertEquals(1f, finished.getFloatValue("progress"), 0);
        assertArrayEquals(video, Files.readAllBytes(Paths.get(finished.getString("playPath"))));

        assertTrue(call(DM, "getDownloadMediaInfoWithUrl", "{url:'" + url + "'}").getJSONObject("mediaInfo").getBooleanValue("isDownloadFinished"));
        assertTrue(call(DM, "getDownloadMediaInfoList", "{}").getJSONArray("mediaInfoList").stream()
                .anyMatch(info -> url.equals(((JSONObject) info).getString("url"))));
        // Deleting removes the file at playPath. A second delete of the same url finds nothing and
        // answers the no-download message.
        assertTrue(call(DM, "deleteDownloadMediaInfoWithUrl", "{url:'" + url + "'}").getBooleanValue("status"));
        assertFalse(new File(finished.getString("playPath")).exists());
        assertEquals("url没有对应的下载", call(DM, "deleteDownloadMediaInfoWithUrl", "{url:'" + url + "'}").getString("msg"));
    }

    // download manager 13. stop; a URL that is not there fails

    @Test
    public void aDownloadStopsWhenAskedAndAMissingOneFails() throws Exception {
        String url = serve(bytes(150_000)) + "slow.mp4";
        downloader(false);
        assertEquals("url和userName参数为必填", call(DM, "startDownloadWithUrl", "{url:'" + url + "'}").getString("msg"));
        call(DM, "startDownloadWithUrl", "{url:'" + url + "', userName:'bob'}");
        // slow.mp4 sends 65_536 bytes and then waits, so a progress event shows the download is
        // running and cannot finish on its own.
        await(DM + ".setDownloadListener", "onDownloadProgress");
        // a download that runs is not deleted
        assertFalse(call(DM, "deleteDownloadMediaInfoWithUrl", "{url:'" + url + "', userName:'bob'}").getBooleanValue("status"));
        // A download started with a userName is found by url and userName together; the url alone
        // does not match it.
        assertEquals("url没有对应的下载", call(DM, "stopDownloadWithUrl", "{url:'" + url + "'}").getString("msg"));
        assertTrue(call(DM, "stopDownloadWithUrl", "{url:'" + url + "', userName:'bob'}").getBooleanValue("status"));
        // The gate opens only after the stop, so the parked handler can finish. The stop event
        // reports downloadState 0, and the stopped download can then be deleted.
        gate.countDown();
        assertEquals(0, await(DM + ".setDownloadListener", "onDownloadStop").getJSONObject("mediaInfo").getIntValue("downloadState"));
        assertTrue(call(DM, "deleteDownloadMediaInfoWithUrl", "{url:'" + url + "', userName:'bob'}").getBooleanValue("status"));

        // The "none" path matches no server context, so the 404 surfaces as onDownloadError with
        // code -5005.
        call(DM, "startDownloadUrl", "{url:'" + url.replace("slow", "none") + "'}");
        assertEquals(-5005, await(DM + ".setDownloadListener", "onDownloadError").getIntValue("code"));
    }

    // download manager 12. fileId and DRM behind the licence check; their servers can't be reached

    @Test
    public void fileIdAndDrmDownloadsAreGatedAndFailWithoutTheirServers() {
        downloader(false);
        for (String method : List.of("startDownload", "startDownloadDrm", "stopDownload", "deleteDownloadMediaInfo", "getDownloadMediaInfo")) {
            assertEquals(REFUSED, call(DM, method, "{}").getString("msg"));
        }
        licensed();
        downloader(true);
        assertEquals("appId和fileId参数为必填", call(DM, "startDownload", "{appId:1}").getString("msg"));
        // quality 7 reaches the SDK and comes back as 7
        JSONObject info = call(DM, "startDownload", "{appId:1, fileId:'f', quality:7}").getJSONObject("mediaInfo");
        assertEquals(7, info.getJSONObject("dataSource").getIntValue("quality"));
        // The fileId's play info cannot be fetched here, so this download ends in onDownloadError
        // with code -5001.
        assertEquals(-5001, await(DM + ".setDownloadListener", "onDownloadError").getIntValue("code"));
        assertEquals("drmBuilder的deviceCertificateUrl、keyLicenseUrl和playUrl参数为必填", call(DM, "startDownloadDrm", "{drmBuilder:{}}").getString("msg"));
        call(DM, "startDownloadDrm", "{drmBuilder:{deviceCertificateUrl:'c', keyLicenseUrl:'k', playUrl:'p'}}");
        assertEquals(2, eventTypes(DM + ".setDownloadListener").size());
        assertEquals("fileId没有对应的下载", call(DM, "stopDownload", "{appId:1, fileId:'f', quality:7}").getString("msg"));
    }

    // download manager 15. HLS key helper

    @Test
    public void theHlsKeyHelperMakesAndEncryptsARandomKey() {
        String hex = call(DM, "genRandomHexStringForHls", "{}").getString("hexString");
        assertTrue(hex.matches("[0-9a-f]{64}"));
        // Two calls give different strings, so the value is not fixed.
        assertNotEquals(hex, call(DM, "genRandomHexStringForHls", "{}").getString("hexString"));
        assertEquals(110, call(DM, "encryptHexStringHls", "{}").getIntValue("code"));
        String encrypted = call(DM, "encryptHexStringHls", "{originHexStr:'" + hex + "'}").getString("hexString");
        assertTrue(encrypted.matches("[0-9a-f]{64}") && !encrypted.equals(hex));
    }

    // preload managers 16. set up, refused without the sdktoken check

    @Test
    public void preloadManagersRefuseWithoutTheSdktokenCheck() {
        assertEquals("licence参数为必填", call(VPM, "init", "{isCheckPermission:false}").getString("msg"));
        assertEquals(110, call(VPM, "init", "{" + LICENCE + "}").getIntValue("code"));
        assertTrue(call(VPM, "init", "{" + LICENCE + ", docPath:'" + doc + "'}").getBooleanValue("status"));
        assertEquals(CONTACT, call(VPM, "setPreloadManagerListener", "{}").getString("msg"));
        assertEquals(CONTACT, call(VPM, "startPreload", "{}").getString("msg"));
        // startPreloadWithModel answers through its return value, so returned() is used to read
        // its code of 911.
        assertEquals(911, returned(VPM, "startPreloadWithModel", "{}").getIntValue("code"));
        assertTrue(call(PM, "init", "{}").getBooleanValue("status"));
        assertEquals(CONTACT.replace("demo_contact01", "demo_account01"), call(PM, "startPreload", "{}").getString("msg"));
    }

    // preload managers 17. preload the start of a served video, with events; stop

    @Test
    public void theVodPreloadManagerPreloadsTheStartOfAVideoAndStops() throws Exception {
        String base = serve(bytes(1_500_000));
        licensed();
        assertTrue(call(VPM, "init", "{" + LICENCE + ", docPath:'" + doc + "', cacheFolderPath:'/preload', isServerAuth:true, appId:'1'}").getBooleanValue("status"));
        call(VPM, "setPreloadManagerListener", "{}");
        assertEquals("url和preloadSize参数为必填", call(VPM, "startPreload", "{url:'" + base + "video.mp4'}").getString("msg"));
        // A task on slow.mp4 cannot get past its first block until the gate opens. It is stopped
        // by taskId while held, and the gate opens afterwards.
        int stopped = call(VPM, "startPreload", "{url:'" + base + "slow.mp4', preloadSize:1}").getIntValue("taskId");
        assertTrue(call(VPM, "stopPreload", "{taskId:" + stopped + "}").getBooleanValue("status"));
        gate.countDown();
        int taskId = call(VPM, "startPreload", "{url:'" + base + "video.mp4', preloadSize:1}").getIntValue("taskId");
        assertEquals(taskId, await(VPM + ".setPreloadManagerListener", "onComplete").getIntValue("taskId"));
        host.idle(100);
        // After another 100 ms, onComplete is still the only event, so the stopped task raised
        // none.
        assertEquals(List.of("onComplete"), eventTypes(VPM + ".setPreloadManagerListener"));
        File[] preloaded = new File(doc, "preload").listFiles();
        // preloadSize 1 leaves a file of 1 << 20 = 1_048_576 bytes, less than the 1_500_000 bytes
        // served.
        assertTrue(List.of(preloaded).stream().anyMatch(f -> f.length() == 1 << 20));

        assertEquals("authParams的url或fileId参数为必填", returned(VPM, "startPreloadWithModel", "{authParams:{appId:1}, preloadSize:1}").getString("msg"));
        // A fileId model answers a taskId at once, and that same taskId comes back later with
        // onError.
        JSONObject started = returned(VPM, "startPreloadWithModel", "{authParams:{appId:1, fileId:'f', sign:'s'}, preloadSize:1}");
        assertEquals(started.getIntValue("taskId"), await(VPM + ".setPreloadManagerListener", "onError").getIntValue("taskId"));
        assertEquals(110, call(VPM, "stopPreload", "{}").getIntValue("code"));
    }

    @Test
    public void thePreloadManagerPreloadsByModel() throws Exception {
        String url = serve(bytes(100_000)) + "video.mp4";
        licensed();
        call(PM, "init", "{isServerAuth:true, appId:'1'}");
        call(PM, "setPreloadManagerListener", "{}");
        assertEquals("authParams的url或fileId参数为必填", returned(PM, "startPreloadWithModel", "{authParams:{appId:1}, preloadSize:1}").getString("msg"));
        // The url form of authParams is accepted. onComplete carries both the returned taskId and
        // the url.
        JSONObject started = returned(PM, "startPreloadWithModel", "{authParams:{url:'" + url + "'}, preloadSize:0.05}");
        JSONObject complete = await(PM + ".setPreloadManagerListener", "onComplete");
        assertEquals(started.getIntValue("taskId"), complete.getIntValue("taskId"));
        assertEquals(url, complete.getString("url"));
        assertTrue(call(PM, "destroy", "{}").getBooleanValue("status"));
    }
}
