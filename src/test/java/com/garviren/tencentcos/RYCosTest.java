/*
 * Drives the RYCos module through the host harness. Each test builds a call list with call, init
 * and upload, hands it to host.run, and then polls the recorded callbacks with await until enough
 * have arrived. The tests cover an upload, head, download and delete round trip; the codes that
 * failures answer with; code 110 for missing parameters or an unlicensed call; and listing and
 * session-key spans once licensed() has forced the licence check to pass. setUp gives every test a
 * fresh docPath folder. tearDown clears RYCosUtils.instance so that one test's override does not
 * reach the next.
 */
package com.garviren.tencentcos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import io.dcloud.host.HostTestBase;

@RunWith(RobolectricTestRunner.class)
public class RYCosTest extends HostTestBase {
    /**
     * Every call targets this bucket. The assertions show that calls answer NoSuchBucket while
     * nothing has been uploaded in the test, and NoSuchKey once the bucket holds objects.
     */
    private static final String BUCKET = "bucket-1250000000";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Absolute path of this test's doc folder, passed as docPath to init. Downloads land under it
     * and are reported with a _doc/ prefix in its place.
     */
    private String doc;

    @Before
    public void setUp() throws Exception {
        doc = tmp.newFolder("doc").getPath();
    }

    @After
    public void tearDown() {
        // Resets the static instance so that the always-true check installed by licensed() does
        // not carry over into later tests.
        RYCosUtils.instance = null;
    }

    /** Behind the licence check: the check answers true. */
    private void licensed() {
        // Installs an anonymous subclass whose checkAuth answers true. Each test that uses it
        // calls it before host.run, so the calls in that run see the overridden check.
        RYCosUtils.instance = new RYCosUtils() {
            @Override
            public Boolean checkAuth(String url, JSONObject options) {
                return true;
            }
        };
    }

    private String call(String method, String args) {
        // The args text goes in raw between the braces, so callers pass comma-separated key:value
        // pairs. For example, call("headObject", "key:'k'") yields {module:'RYCos',
        // method:'headObject', args:[{key:'k'}]}.
        return "{module:'RYCos', method:'" + method + "', args:[{" + args + "}]}";
    }

    private String init(String more) {
        // Fixed region and credentials plus this test's docPath. The more text is appended right
        // after the docPath value, so it must begin with a comma, as in init(", token:'t'").
        return call("init", "regionName:'ap-guangzhou', secretId:'id', secretKey:'key', docPath:'" + doc + "'" + more);
    }

    /** The data of a method's callbacks that match, once there are n of them (5 s at most). */
    private List<JSONObject> await(String method, int n, Predicate<JSONObject> match) throws InterruptedException {
        List<JSONObject> data = List.of();
        // The sleep sits in the update clause, so it runs after each read. The loop makes at most
        // 500 reads about 10 ms apart, roughly 5 s, and stops early once n matches exist. If fewer
        // arrive it returns the short list, and a caller's get(n-1) then throws instead of waiting
        // longer.
        for (int i = 0; i < 500 && data.size() < n; i++, Thread.sleep(10)) {
            // Each round re-reads every callback for RYCos.<method> from the start of the test,
            // not just the new ones.
            data = host.lines("callback", "RYCos." + method).stream().map(l -> l.getJSONObject("data"))
                    .filter(match).collect(Collectors.toList());
        }
        return data;
    }

    private JSONObject answer(String method, int n) throws InterruptedException {
        // Counts every callback of the method since the test began, so a repeated method needs a
        // rising n: headObject is read with 1 and then with 2.
        return await(method, n, d -> true).get(n - 1);
    }

    private List<JSONObject> events(String listener, String type, int n) throws InterruptedException {
        // A listener method gets all its events on one callback channel. This keeps only those
        // whose eventType matches, for example the onProgress entries among the onSuccess ones.
        return await(listener, n, d -> type.equals(d.getString("eventType")));
    }

    private String upload(String key, String path) {
        // sliceSize 1024 makes the upload go in 1024-byte parts. A 3000-byte file therefore
        // reports progress at 1024, 2048 and 3000.
        return call("uploadObject", "bucket:'" + BUCKET + "', key:'" + key + "', path:'" + path + "', sliceSize:1024");
    }

    @Test
    public void uploadsHeadsDownloadsAndDeletesAFile() throws Exception {
        // The repeating 0..250 pattern has no multiple of 1024 as its length, so the last part is
        // short (3000 - 2048 = 952 bytes). A dropped or reordered part would then fail the byte
        // comparison after download.
        byte[] bytes = new byte[3000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i % 251);
        }
        File file = tmp.newFile("photo.png");
        Files.write(file.toPath(), bytes);

        // The listeners are set in the same run before the upload, so its events reach them.
        host.run("[" + init("") + ", {module:'RYCos', method:'setUploadObjectListener'}, {module:'RYCos', method:'setDownloadObjectListener'},"
                + upload("a/photo.png", file.getPath()) + "]");
        assertEquals("a/photo.png", events("setUploadObjectListener", "onSuccess", 1).get(0).getString("key"));
        assertEquals(List.of(1024L, 2048L, 3000L), events("setUploadObjectListener", "onProgress", 3).stream()
                .map(d -> d.getLong("currentSize")).collect(Collectors.toList()));

        host.run("[" + call("headObject", "bucket:'" + BUCKET + "', key:'a/photo.png'") + "]");
        JSONObject head = answer("headObject", 1).getJSONObject("result");
        assertEquals("3000", head.getString("Content-Length"));
        assertEquals("image/png", head.getString("Content-Type"));
        // The expected ETag is the quoted, lowercase, 32-digit hex MD5 of the content. BigInteger
        // with signum 1, printed with %032x, keeps any leading zeros.
        assertEquals(String.format("\"%032x\"", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes))), head.getString("ETag"));

        host.run("[" + call("downloadObject", "bucket:'" + BUCKET + "', key:'a/photo.png', path:'dl', name:'copy.png'") + "]");
        assertEquals("_doc/dl/copy.png", events("setDownloadObjectListener", "onSuccess", 1).get(0).getString("path"));
        // The reported _doc/dl/copy.png is read back from docPath/dl/copy.png and compared byte
        // for byte.
        assertArrayEquals(bytes, Files.readAllBytes(new File(doc, "dl/copy.png").toPath()));

        host.run("[" + call("deleteObject", "bucket:'" + BUCKET + "', key:'a/photo.png'") + "]");
        assertEquals(true, answer("deleteObject", 1).getBoolean("status"));
        host.run("[" + call("headObject", "bucket:'" + BUCKET + "', key:'a/photo.png'") + "]");
        // This is the second headObject callback of the test. After the delete, the bucket still
        // exists, so the answer is NoSuchKey rather than NoSuchBucket.
        assertEquals("NoSuchKey", answer("headObject", 2).getString("code"));
    }

    @Test
    public void failuresAnswerWithTheOneExceptionTheStorageSent() throws Exception {
        // After init and both listeners, four failing calls are queued in one run. The upload and
        // download failures arrive as onFail events, while delete and cancel answer on their own
        // callbacks.
        host.run("[" + init("") + ", {module:'RYCos', method:'setUploadObjectListener'}, {module:'RYCos', method:'setDownloadObjectListener'},"
                + upload("gone", "/no/such/file") + ","
                + call("downloadObject", "bucket:'" + BUCKET + "', key:'gone'") + ","
                + call("deleteObject", "bucket:'" + BUCKET + "', key:'gone'") + ","
                + call("cancelUpload", "bucket:'" + BUCKET + "', key:'gone'") + "]");
        // A missing local file fails the upload with code 30000. Calls that reach the bucket carry
        // the storage's string code instead.
        assertEquals(30000, events("setUploadObjectListener", "onFail", 1).get(0).getIntValue("code"));
        assertEquals("NoSuchBucket", events("setDownloadObjectListener", "onFail", 1).get(0).getString("code"));
        assertEquals("NoSuchBucket", answer("deleteObject", 1).getString("code"));
        // Cancelling a key with no upload in progress answers 911.
        assertEquals(911, answer("cancelUpload", 1).getIntValue("code"));
    }

    @Test
    public void whatIsMissingOrUnlicensedAnswers110() throws Exception {
        host.run("[" + call("init", "regionName:'ap-guangzhou', secretId:'id', secretKey:'key'") + ","
                + init(", token:'t', startTime:0, expiredTime:4102444800") + "," + init("") + ","
                + call("uploadObject", "bucket:'" + BUCKET + "', key:'k'") + ","
                + call("listObject", "bucket:'" + BUCKET + "'") + "]");
        // The three init calls answer in call order: without docPath, with a token and span, and
        // plain. Only the last answers 0.
        assertEquals(List.of(110, 110, 0), await("init", 3, d -> true).stream().map(d -> d.getIntValue("code")).collect(Collectors.toList()));
        assertEquals(110, answer("uploadObject", 1).getIntValue("code"));
        // Without the override, listObject is refused with the not-registered message.
        assertEquals("您未注册sdktoken平台应用, 请先开通", answer("listObject", 1).getString("msg"));
    }

    @Test
    public void listsWhatWasUploadedWithPrefixDelimiterAndMarkerBehindTheLicence() throws Exception {
        licensed();
        String file = tmp.newFile().getPath();
        // isServerAuth with an appId sends the licence through checkAuth, which licensed() forces
        // to true. One empty file is uploaded under four keys.
        host.run("[" + init(", isServerAuth:true, appId:1") + ", {module:'RYCos', method:'setUploadObjectListener'},"
                + upload("docs/a.txt", file) + "," + upload("docs/sub/b.txt", file) + ","
                + upload("docs/sub/c.txt", file) + "," + upload("top.txt", file) + "]");
        // Only waits for all four uploads to succeed. The list it returns is not used.
        events("setUploadObjectListener", "onSuccess", 4);

        // With prefix docs/ and delimiter /, the keys below docs/sub/ fold into one common prefix,
        // and only docs/a.txt stays in contents.
        host.run("[" + call("listObject", "bucket:'" + BUCKET + "', prefix:'docs/', delimiter:'/'") + "]");
        JSONObject folded = answer("listObject", 1).getJSONObject("result");
        assertEquals("docs/a.txt", folded.getJSONArray("contents").getJSONObject(0).getString("key"));
        assertEquals(1, folded.getJSONArray("contents").size());
        assertEquals("[{\"prefix\":\"docs/sub/\"}]", folded.getJSONArray("commonPrefixes").toJSONString());
        // Listing starts after the marker in key order. maxKeys 2 returns the two sub keys, and
        // because top.txt remains, isTruncated is true and nextMarker is the last key returned.
        host.run("[" + call("listObject", "bucket:'" + BUCKET + "', marker:'docs/a.txt', maxKeys:2") + "]");
        JSONObject page = answer("listObject", 2).getJSONObject("result");
        assertEquals(List.of("docs/sub/b.txt", "docs/sub/c.txt"), page.getJSONArray("contents").stream()
                .map(c -> ((JSONObject) c).getString("key")).collect(Collectors.toList()));
        assertEquals(true, page.getBoolean("isTruncated"));
        assertEquals("docs/sub/c.txt", page.getString("nextMarker"));

        host.run("[" + call("deleteObjects", "bucket:'" + BUCKET + "', keyList:['docs/a.txt', 'top.txt']") + "]");
        assertEquals(2, answer("deleteObjects", 1).getJSONObject("result").getJSONArray("deleteObjects").size());
        host.run("[" + call("listObject", "bucket:'" + BUCKET + "'") + "]");
        // Deleting two of the four keys leaves the two sub keys in a listing of the whole bucket.
        assertEquals(2, answer("listObject", 3).getJSONObject("result").getJSONArray("contents").size());
    }

    @Test
    public void sessionKeysServeOnlyInTheirSpan() throws Exception {
        licensed();
        long now = System.currentTimeMillis() / 1000;
        String head = call("headObject", "bucket:'" + BUCKET + "', key:'k'");
        // A span from 60 s ago to 600 s ahead covers now, so the call reaches storage and answers
        // NoSuchBucket.
        host.run("[" + init(", isServerAuth:true, appId:1, token:'t', startTime:" + (now - 60) + ", expiredTime:" + (now + 600)) + "," + head + "]");
        assertEquals("NoSuchBucket", answer("headObject", 1).getString("code"));
        // This span ended 60 s ago, so the same head call is answered AccessDenied.
        host.run("[" + init(", isServerAuth:true, appId:1, token:'t', startTime:" + (now - 600) + ", expiredTime:" + (now - 60)) + "," + head + "]");
        assertEquals("AccessDenied", answer("headObject", 2).getString("code"));
    }
}
