/*
 * Tests drive a gui-svga component through the host's scripted runner and check the load and
 * finish events it emits, with their codes. movie() writes a minimal SVGA 1.x zip into a temporary
 * folder, and events() flattens the host's emitted list into ordered "event:code" strings, so each
 * assertion compares the whole event history so far.
 */
package com.gui.svga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import io.dcloud.host.HostTestBase;

@RunWith(RobolectricTestRunner.class)
public class SvgaViewTest extends HostTestBase {
    /**
     * The folder and every file made through it are removed after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /** An SVGA 1.x movie: a zip with movie.spec. */
    private String movie(int fps, int frames) throws Exception {
        File file = tmp.newFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("movie.spec"));
            // With no images or sprites, only fps and frames set the play time: 10 frames at 20
            // fps gives 0.5 s per loop.
            zip.write(("{\"ver\":\"1.1.0\",\"movie\":{\"viewBox\":{\"width\":100,\"height\":80},\"fps\":" + fps
                    + ",\"frames\":" + frames + "},\"images\":{},\"sprites\":[]}").getBytes(StandardCharsets.UTF_8));
        }
        return file.getPath();
    }

    /** "event:code" for each component event so far. */
    private List<String> events() {
        // Entries without an event key are skipped; order follows emission.
        return host.instance.emitted.stream().filter(l -> l.containsKey("event"))
                .map(l -> l.getString("event") + ":" + l.getJSONObject("data").getJSONObject("detail").getIntValue("code"))
                .collect(Collectors.toList());
    }

    @Test
    public void showsTheMovieOfAPathAndPlaysItOut() throws Exception {
        // 10 frames at 20 fps, twice: a second in all
        host.run("[{component:'gui-svga', ref:'s', props:{loopNumber:2, path:'" + movie(20, 10) + "'}}, {wait:800}]");
        // At 800 ms into the 1000 ms run only load has fired; 400 ms more passes the end.
        assertEquals(List.of("load:200"), events());
        host.run("[{wait:400}]");
        assertEquals(List.of("load:200", "finish:200"), events());

        // Both an empty file and a missing path end in load with code 400.
        host.run("[{component:'gui-svga', ref:'bad', props:{path:'" + tmp.newFile().getPath() + "'}, wait:100},"
                + "{component:'gui-svga', ref:'none', props:{path:'/no/such.svga'}, wait:100}]");
        assertEquals(List.of("load:200", "finish:200", "load:400", "load:400"), events());
    }

    @Test
    public void pauseHoldsTheMovieUntilPlayAndStopEndsIt() throws Exception {
        host.run("[{component:'gui-svga', ref:'s', props:{loopNumber:1, path:'" + movie(20, 10) + "'}, wait:200},"
                + "{ref:'s', method:'pause', wait:1000}]");
        assertEquals(List.of("load:200"), events());
        host.run("[{ref:'s', method:'play', wait:1000}]");
        assertEquals(List.of("load:200", "finish:200"), events());

        // Stopping right after start still emits finish with code 200.
        host.run("[{ref:'s', method:'start', wait:100}, {ref:'s', method:'stop'}]");
        assertEquals(List.of("load:200", "finish:200", "finish:200"), events());
        assertTrue(host.lines("error", "s").isEmpty());
    }
}
