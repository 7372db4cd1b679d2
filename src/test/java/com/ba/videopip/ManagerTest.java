/*
 * Exercises the Ba-VideoPip module through the host, with Robolectric's shadow media player and
 * metadata retriever in place of real media. setUp builds the launch activity and makes every
 * newly created MediaPlayer overwrite the player field, so assertions always look at the latest
 * player. video() registers a file as a 1 s video. last and pipAnswers read the recorded callback
 * answers, where startPip's callback is kept and answers several times. The tests cover starting
 * and restarting in picture-in-picture mode, the completion, back and close answers with the
 * matching global events, metadata lookup, and the device and app-op checks.
 */
package com.ba.videopip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.stream.Collectors;

import io.dcloud.PandoraEntry;
import io.dcloud.host.Host;

@RunWith(RobolectricTestRunner.class)
public class ManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Host host;
    private Context context;
    private MediaPlayer player;

    @Before
    public void setUp() throws Exception {
        // The host needs a live activity, so PandoraEntry is first taken through its full start-up
        // lifecycle.
        PandoraEntry activity = Robolectric.buildActivity(PandoraEntry.class).setup().get();
        context = activity;
        host = new Host(activity);
        // Every later player creation replaces this field, so after a restart it refers to the new
        // player.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
    }

    /** A video file the platform knows to last 1 s. */
    private String video() throws Exception {
        String path = tmp.newFile().getPath();
        // MediaInfo(1000, 0) tells the shadow player the path lasts 1000 ms and prepares with no
        // delay. Without it, the shadow cannot prepare the path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return path;
    }

    private JSONObject last(String callback) {
        List<JSONObject> lines = host.lines("callback", "Ba-VideoPip." + callback);
        // Returns the data of the newest answer for that callback. A callback that never answered
        // leaves the list empty, and get(-1) then throws.
        return lines.get(lines.size() - 1).getJSONObject("data");
    }

    /** "msg" of each answer on the kept startPip callback. */
    private List<String> pipAnswers() {
        // Lists every message startPip's kept callback has answered, in order.
        return host.lines("callback", "Ba-VideoPip.startPip").stream()
                .map(l -> l.getJSONObject("data").getString("msg")).collect(Collectors.toList());
    }

    @Test
    public void startPipPlaysTheVideoFromItsPositionInPictureInPictureAndRestartSwitchesIt() throws Exception {
        String first = video();
        // The video starts at currentTime 300 and the host waits 100 ms, which is why the position
        // checked below lies from 400 up to under 500.
        host.run("[{module:'Ba-VideoPip', method:'startPip', args:[{url:'" + first + "', currentTime:300, width:16, height:9, isAppGoHome:true}], wait:100},"
                + "{module:'Ba-VideoPip', method:'isStart'}]");
        assertEquals("{\"msg\":\"success\",\"ok\":true}", last("startPip").toJSONString());
        assertTrue(last("isStart").getJSONObject("data").getBooleanValue("isStart"));
        PipActivity pip = PipActivity.getInstance();
        assertTrue(pip.isInPictureInPictureMode());
        // isAppGoHome:true sends the app home, which is recorded as exactly one ACTION_MAIN
        // activity start.
        assertEquals(1, host.lines("activity", Intent.ACTION_MAIN).size());
        assertEquals(DataSource.toDataSource(first), shadowOf(player).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertTrue(player.getCurrentPosition() >= 400 && player.getCurrentPosition() < 500);

        // a live video plays from its start
        String second = video();
        // isLive makes the new video start near its beginning despite currentTime 300, so after
        // the 100 ms wait the position is below 200.
        host.run("[{module:'Ba-VideoPip', method:'restart', args:[{url:'" + second + "', currentTime:300, isLive:true}], wait:100}]");
        assertEquals("success", last("restart").getString("msg"));
        // restart keeps the same picture-in-picture activity and only switches its data source.
        assertEquals(pip, PipActivity.getInstance());
        assertEquals(DataSource.toDataSource(second), shadowOf(player).getDataSource());
        assertTrue(player.getCurrentPosition() < 200);
    }

    @Test
    public void completeBackAndCloseReachTheKeptCallbackAndTheGlobalEvent() throws Exception {
        String url = video();
        // The 1 s video starts at 800 ms, and 800 + 300 ms of waiting passes its end, so
        // completion answers action:3 on the kept callback.
        host.run("[{module:'Ba-VideoPip', method:'startPip', args:[{url:'" + url + "', currentTime:800, custom:'c'}], wait:300}]");
        assertEquals(List.of("success", "action:3"), pipAnswers());
        // The completion answer carries the custom value and the url back unchanged.
        assertEquals("{\"custom\":\"c\",\"action\":3,\"url\":\"" + url + "\"}", last("startPip").getJSONObject("data").toJSONString());

        // the window is enlarged: back to the app at the position reached
        host.run("[{module:'Ba-VideoPip', method:'restart', args:[{url:'" + url + "', currentTime:200, custom:'c'}], wait:100}]");
        // Leaving picture-in-picture mode is triggered by hand. Idling the main looper then
        // delivers the resulting action:2 answer.
        PipActivity.getInstance().onPictureInPictureModeChanged(false, new Configuration());
        host.idle(0);
        assertEquals(List.of("success", "action:3", "action:2"), pipAnswers());
        // restart at 200 ms plus the 100 ms wait gives the 300 reported here.
        assertEquals(300, last("startPip").getJSONObject("data").getIntValue("currentTime"));
        JSONObject back = host.lines("activity", "io.dcloud.PandoraEntry").get(0).getJSONObject("extras");
        // Going back relaunches PandoraEntry with the same action, position, custom value and url
        // as extras.
        assertEquals(JSON.parseObject("{baVideoPip:'baVideoPip', action:2, custom:'c', currentTime:300, url:'" + url + "'}"), back);
        List<String> events = host.lines("globalEvent", "baVideoPipEvent").stream()
                .map(l -> l.getJSONObject("data").getString("action") + ":" + l.getJSONObject("data").getString("currentTime"))
                .collect(Collectors.toList());
        // The global event repeats both answers as action:currentTime. Completion reports 0 and
        // going back reports 300.
        assertEquals(List.of("3:0", "2:300"), events);

        // closePip answers action:1 on the kept callback and makes isStart false. startApp
        // launches PandoraEntry with only the BaVideoPip extra.
        host.run("[{module:'Ba-VideoPip', method:'startPip', args:[{url:'" + url + "'}], wait:100},"
                + "{module:'Ba-VideoPip', method:'closePip', wait:10}, {module:'Ba-VideoPip', method:'isStart'},"
                + "{module:'Ba-VideoPip', method:'startApp'}]");
        assertEquals("action:1", last("startPip").getString("msg"));
        assertFalse(last("isStart").getJSONObject("data").getBooleanValue("isStart"));
        assertEquals("{\"BaVideoPip\":\"BaVideoPip\"}",
                host.lines("activity", "io.dcloud.PandoraEntry").get(1).getJSONObject("extras").toJSONString());
    }

    @Test
    public void getVideoInfoAnswersThePlatformsMetadataOfTheFile() throws Exception {
        String path = tmp.newFile().getPath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "90");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        host.run("[{module:'Ba-VideoPip', method:'getVideoInfo', args:[{url:'" + path + "'}], wait:100}]");
        // Each metadata value is registered as a string but answered as a number, so "160" becomes
        // 160.0.
        assertEquals("{\"width\":160.0,\"time\":2000.0,\"height\":90.0}", last("getVideoInfo").getJSONObject("data").toJSONString());

        // Without a url the call fails at once with ok false and no wait is needed.
        host.run("[{module:'Ba-VideoPip', method:'getVideoInfo', args:[{}]}]");
        assertEquals("{\"msg\":\"url is null\",\"ok\":false}", last("getVideoInfo").toJSONString());
    }

    @Test
    public void isSupportPipAndIsOpenEnableAnswerTheDeviceAndTheAppOp() {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        // The feature is present but the app op is set to ignored, so isSupportPip answers true
        // while isOpenEnable answers false.
        shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
                context.getApplicationInfo().uid, context.getPackageName(), AppOpsManager.MODE_IGNORED);
        host.run("[{module:'Ba-VideoPip', method:'isSupportPip'}, {module:'Ba-VideoPip', method:'isOpenEnable'}]");
        assertTrue(last("isSupportPip").getJSONObject("data").getBooleanValue("isSupportPip"));
        assertFalse(last("isOpenEnable").getJSONObject("data").getBooleanValue("isOpenEnable"));
    }
}
