/*
 * Drives the aq-chooseflie open method through the host's JSON call scripts and checks both what
 * the chooser screen shows and what the callback returns. fill lays out a fixed tree of files,
 * each with its own modification day. open builds the call with a limit of two and the txt and
 * json types. screen and names read the most recent recorded screen. Every test issues open and
 * then a grant step before it expects a listing, except the second open in the last test, which
 * lists without a grant.
 */
package com.af.aq_chooseflie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.af.aq_chooseflie.utils.FileUtils;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import io.dcloud.host.HostTestBase;

@RunWith(RobolectricTestRunner.class)
public class ChooserTest extends HostTestBase {
    /**
     * These are all the names fill creates. names() keeps only screen texts found in this list, so
     * counters, path labels and buttons are dropped and the on-screen order is kept.
     */
    private static final List<String> NAMES = Arrays.asList("sub", "new.txt", "old.json", "skip.png", ".hidden.txt", "deep.txt");
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /** Fills dir with files of two chosen types (txt, json), one of another type, a hidden one and a folder with one more. */
    private String fill(File dir) throws Exception {
        // Each entry gets a different day. The root listing asserted later, new.txt, sub,
        // old.json, is in falling order of these days (6, 5, 1).
        file(dir, "old.json", 1);
        file(dir, "skip.png", 2);
        file(dir, ".hidden.txt", 3);
        file(new File(dir, "sub"), "deep.txt", 4);
        // This runs after deep.txt is written, because writing a file inside sub changes the
        // folder's own modification time.
        new File(dir, "sub").setLastModified(day(5));
        file(dir, "new.txt", 6);
        return dir.getPath();
    }

    /**
     * Creates the folder if needed. Each file's content is its own name, which is why a file's
     * size equals the length of its name.
     */
    private static void file(File dir, String name, int day) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), name.getBytes());
        file.setLastModified(day(day));
    }

    private static long day(int day) {
        // A fixed base in milliseconds plus whole days. For example, day(6) = 1700000000000 + 6 ×
        // 86400000 = 1700518400000. The int is promoted to long before multiplying, so it cannot
        // overflow.
        return 1700000000000L + day * 86400000L;
    }

    private String open(String options) {
        // options is spliced in after types, so it must start with a comma. A size key inside it
        // follows size:2 in the same object, and the last test relies on that later size taking
        // effect.
        return "[{module:'aq-chooseflie', method:'open', args:[{size:2, types:[{value:['txt']}, {value:['json']}]" + options + "}]}]";
    }

    /** The texts of the chooser's screen now. */
    private JSONObject screen() {
        // The host records one line per screen state and the last one is the current screen. If
        // nothing was recorded, get(-1) throws.
        List<JSONObject> screens = host.lines("screen", "MainActivity");
        return screens.get(screens.size() - 1);
    }

    /** The names of the test's files on screen, in order. */
    private List<Object> names() {
        return screen().getJSONArray("texts").stream().filter(NAMES::contains).collect(Collectors.toList());
    }

    @Test
    public void browsesTheStorageRootAfterTheGrant() throws Exception {
        // The files go into FileUtils.genPath itself because this open passes no paths option, and
        // the listing checked below comes from that directory.
        fill(new File(FileUtils.genPath));
        host.run(open(""));
        // Before the grant only the counter, the size and the two buttons are shown, and no file
        // is listed.
        assertEquals(Arrays.asList("数量：0/2", "大小：0MB", "已选", "确定"), screen().getJSONArray("texts"));
        host.run("[{grant:true}]");
        // After the grant, only the txt and json files and the folder are listed. skip.png is left
        // out by type and .hidden.txt is left out as a hidden file.
        assertEquals(Arrays.asList("new.txt", "sub", "old.json"), names());
        assertTrue(screen().getJSONArray("texts").contains("Android"));

        // Clicking a folder opens it, and the path label grows from Android to Android/sub.
        host.run("[{click:'sub'}]");
        assertEquals(Arrays.asList("deep.txt"), names());
        assertTrue(screen().getJSONArray("texts").contains("Android/sub"));
        host.run("[{back:true}]");
        assertEquals(Arrays.asList("new.txt", "sub", "old.json"), names());
        // A back at the root closes the screen. No callback is expected because nothing was
        // chosen.
        host.run("[{back:true}]");
        assertEquals(true, screen().get("finished"));
        assertTrue(host.lines("callback", "aq-chooseflie.open").isEmpty());
    }

    @Test
    public void theCategoryTabListsEveryFileOfTheTypes() throws Exception {
        // paths points the chooser at a fresh temporary folder, so the test does not depend on
        // what is in the storage root.
        String dir = fill(tmp.newFolder());
        host.run(open(", paths:['" + dir + "']"));
        // The 分类 tab lists matching files from the whole tree, including deep.txt inside sub, in
        // the order new.txt, deep.txt, old.json (days 6, 4, 1). The 500 ms wait gives that listing
        // time to appear.
        host.run("[{grant:true}, {click:'分类', wait:500}]");
        assertEquals(Arrays.asList("new.txt", "deep.txt", "old.json"), names());
    }

    @Test
    public void ticksUpToTheLimitAndHandsTheChosenFilesBack() throws Exception {
        String dir = fill(tmp.newFolder());
        // A custom toast text replaces the default limit message. isDown is passed through
        // unchanged.
        host.run(open(", toast:'最多两个', paths:['" + dir + "'], isDown:true"));
        // The first click opens the folder named after the temporary directory, and the next two
        // clicks tick both root files.
        host.run("[{grant:true}, {click:'" + new File(dir).getName() + "'}, {click:'new.txt'}, {click:'old.json'}]");
        assertTrue(screen().getJSONArray("texts").contains("数量：2/2"));
        // A third tick is refused with the custom toast, and the counter stays at 2/2.
        host.run("[{click:'sub'}, {click:'deep.txt'}]");
        assertEquals("最多两个", screen().getString("toast"));
        assertTrue(screen().getJSONArray("texts").contains("数量：2/2"));

        // In the 已选 tab, clicking new.txt unticks it, so only old.json remains chosen.
        host.run("[{back:true}, {click:'已选'}, {click:'new.txt'}]");
        assertEquals(Arrays.asList("old.json"), names());
        // deep.txt is ticked from the category tab, so the result lists old.json first and
        // deep.txt second.
        host.run("[{back:true}, {click:'分类', wait:500}, {click:'deep.txt'}, {click:'确定'}]");
        assertEquals(true, screen().get("finished"));
        JSONArray chosen = (JSONArray) host.lines("callback", "aq-chooseflie.open").get(0).get("data");
        assertEquals(2, chosen.size());
        assertEquals("old.json", chosen.getJSONObject(0).getString("name"));
        // The returned path is the full path under the folder, not just the name.
        assertEquals(new File(dir, "sub/deep.txt").getPath(), chosen.getJSONObject(1).getString("path"));
        assertEquals("txt", chosen.getJSONObject(1).getString("type"));
        // sizeHolp is the file's byte length. file() wrote the name deep.txt as its content, which
        // is 8 bytes.
        assertEquals(8, chosen.getJSONObject(1).getLongValue("sizeHolp"));
    }

    @Test
    public void confirmingNothingGivesNoCallback() throws Exception {
        String dir = fill(tmp.newFolder());
        host.run(open(", size:1, paths:['" + dir + "']"));
        // With nothing ticked, 确定 just closes the screen.
        host.run("[{grant:true}, {click:'确定'}]");
        assertEquals(true, screen().get("finished"));

        // the permission is held now: the chooser lists at once
        host.run(open(", size:1, paths:['" + dir + "']"));
        // With size:1, the second tick is refused. No toast option was given, so the text 不能在选了
        // appears instead.
        host.run("[{click:'new.txt'}, {click:'old.json'}]");
        assertEquals("不能在选了", screen().getString("toast"));
        // Clicking new.txt again unticks it, so confirming with nothing chosen again gives no
        // callback and logs no screen error.
        host.run("[{click:'new.txt'}, {click:'确定'}]");
        assertTrue(host.lines("callback", "aq-chooseflie.open").isEmpty());
        assertTrue(host.lines("error", "screen").isEmpty());
    }
}
