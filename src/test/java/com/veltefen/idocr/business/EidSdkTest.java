/*
 * Robolectric tests that drive the EidSdkImpl instance against a fresh EidServer on the loopback
 * address, using a simulated IdCard, TravelChip and NFC reader. Each listener writes its outcome
 * as a short string into the shared answers list. The await helper polls that list, idling the
 * main looper between polls so that callbacks posted to it can run. setUp resets five SDK flags
 * and runs init against the server's TCP port. It then waits for the init answer and clears the
 * list, so each test counts its answers from zero.
 */
package com.veltefen.idocr.business;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.alibaba.fastjson2.JSONWriter;
import com.veltefen.idocr.sdk.bean.VeltefenInitParams;
import com.veltefen.idocr.sdk.bean.VeltefenResult;
import com.veltefen.idocr.sdk.listener.OnEidInitListener;
import com.veltefen.idocr.sdk.listener.OnEidOpenListener;
import com.veltefen.idocr.sdk.listener.OnGetEidStatusListener;
import com.veltefen.idocr.sdk.listener.OnGetResultListener;
import com.veltefen.jni.EIDReadCardJNI;
import com.veltefen.server.EidServer;
import com.veltefen.server.IdCard;
import com.veltefen.server.NfcReader;
import com.veltefen.server.TravelChip;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import io.dcloud.PandoraEntry;

@RunWith(RobolectricTestRunner.class)
public class EidSdkTest {
    /**
     * The loopback address as text. Init receives it as the server IP, and the log test also
     * checks its length.
     */
    private static final String IP = InetAddress.getLoopbackAddress().getHostAddress();
    /**
     * The instance comes from getInstance, so settings one call changes are read back by the calls
     * that follow on the same object.
     */
    private final EidSdkImpl sdk = EidSdkImpl.getInstance();
    /**
     * A copy-on-write list, because the listeners add to it from SDK threads while the test thread
     * reads it in await.
     */
    private final List<String> answers = new CopyOnWriteArrayList<>();
    /**
     * The card's text block, built from name, sex code, nation code, birth date, address, ID
     * number, issuing office, and validity start and end. The read tests compare identity fields
     * against these values.
     */
    private final byte[] text = IdCard.text("张三", "1", "01", "19900101", "北京市东城区示例路1号", "110101199001011234",
            "北京市公安局东城分局", "20200101", "20400101");
    /**
     * Filled with 7 in setUp, so its hex form is "07" repeated 1024 times, which is what the
     * picture field is compared to.
     */
    private final byte[] photo = new byte[1024];
    private IdCard card;
    private Activity activity;
    private EidServer server;
    private VeltefenResult result;

    private final OnEidInitListener init = new OnEidInitListener() {
        public void onSuccess() {
            answers.add("init");
        }

        public void onFailed(int code) {
            answers.add("init " + code);
        }
    };

    /**
     * Keeps the last result and records "success", or "<code> <message>" on failure. onStart and
     * onApdu record nothing, so they do not count toward await.
     */
    private final OnGetResultListener listener = new OnGetResultListener() {
        public void onStart() {
        }

        public void onApdu() {
        }

        public void onSuccess(VeltefenResult r) {
            result = r;
            answers.add("success");
        }

        public void onFailed(int code, String message, String reqId) {
            answers.add(code + " " + message);
        }
    };

    private final OnGetEidStatusListener status = new OnGetEidStatusListener() {
        public void isOpened() {
            answers.add("opened");
        }

        public void onFailed(String message) {
            answers.add(message);
        }
    };

    @Before
    public void setUp() throws Exception {
        Arrays.fill(photo, (byte) 7);
        card = new IdCard(text, photo);
        // A PandoraEntry activity built by Robolectric, used as the context for every SDK call.
        activity = Robolectric.buildActivity(PandoraEntry.class).setup().get();
        // A new server for each test, with its ports closed in tearDown, so recorded uploads and
        // device ids start empty.
        server = new EidServer();
        sdk.enableCustomSn(false);
        sdk.setReadPicture(false);
        sdk.setGetDataFromSdk(true);
        sdk.setNeedAddress(true);
        sdk.enableHttpReadTravel(false);
        sdk.init(new VeltefenInitParams(activity, "A123456", IP, server.tcpPort(), 1), init);
        // Waits for the init answer before clearing, so the answer cannot arrive late and be
        // counted by the test.
        await(1);
        answers.clear();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /** Lets the SDK's threads and the main looper run until n answers came; answers them. */
    private List<String> await(int n) throws InterruptedException {
        // Polls at most 1000 times with 10 ms sleeps, about ten seconds. It returns the list even
        // if fewer than n answers came, so a missing answer fails an assertion instead of hanging
        // the test.
        for (int i = 0; i < 1000 && answers.size() < n; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return answers;
    }

    private static int closedPort() throws Exception {
        // Binds an ephemeral port and closes it on return, giving a port with no listener for the
        // connection-failure case.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private JSONObject identity() {
        // FieldBased serialises the result by its fields, not its getters. Parsing the text back
        // yields a JSONObject whose fields can be read by name.
        return JSON.parseObject(JSON.toJSONString(result.getIdentity(), JSONWriter.Feature.FieldBased));
    }

    @Test
    public void initChecksItsInputAndTheReadLength() throws Exception {
        // Empty IP, empty app id, and a five-character app id, expected to give -53009, -13001 and
        // -13003 in that order.
        String[][] bad = {{"A123456", ""}, {"", IP}, {"A1234", IP}};
        for (String[] input : bad) {
            sdk.init(new VeltefenInitParams(activity, input[0], input[1], server.tcpPort(), 1), init);
        }
        sdk.init(new VeltefenInitParams(activity, "A123456", IP, 65536, 1), init);
        sdk.init(new VeltefenInitParams(null, "A123456", IP, 1, 1), init);
        sdk.setReadLength(251);
        // The six answers are expected in call order: the three bad inputs, port 65536 (one past
        // the TCP range) giving -53010, a null activity giving -53007, and read length 251 giving
        // -13009.
        assertEquals(List.of("init -53009", "init -13001", "init -13003", "init -53010", "init -53007", "init -13009"), await(6));

        // After these failed inits, a read is expected to fail with the port error.
        sdk.readIDCard(activity, 1, card, listener);
        assertEquals("-53010 服务器端口错误", await(7).get(6));
        // A 20-character app id is accepted. A read length of 20 then makes read mode 3 fail with
        // -13009.
        sdk.init(new VeltefenInitParams(activity, "A1234567890123456789", IP, server.tcpPort(), 1), init);
        sdk.setReadLength(20);
        sdk.readIDCard(activity, 3, card, listener);
        assertEquals(List.of("init", "-13009 参数格式错误"), await(9).subList(7, 9));
    }

    @Test
    public void theDeviceSnAndTypeMakeTheDeviceId() throws Exception {
        sdk.setCustomSnValue("SN-0001");
        sdk.readIDCard_private(activity, "http://" + IP + ":" + server.httpPort(), 1, card, listener);
        sdk.setCustomSnValue("123456789012345678");
        // Sorted, because the -13004 answer to the 18-character sn and the read's success may come
        // in either order.
        assertEquals(List.of("init -13004", "success"), await(2).stream().sorted().toList());
        // The serial has 23 characters. The server is expected to see its last 17,
        // "RMINAL-0000001234", as the second device id.
        ShadowBuild.setSerial("POS-TERMINAL-0000001234");
        sdk.setUnionpaySn(activity);
        sdk.readIDCard_private(activity, "http://" + IP + ":" + server.httpPort(), 1, card, listener);
        await(3);
        assertEquals(List.of("SN-0001", "RMINAL-0000001234"), server.deviceIds);

        // Type -1 is accepted at once. Type 1 is refused until READ_PHONE_STATE is granted and an
        // IMEI is set, after which the request id ends with that IMEI followed by "FF".
        assertTrue(sdk.setDeviceType(-1));
        assertFalse(sdk.setDeviceType(1));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(activity.getSystemService(TelephonyManager.class)).setImei("860000000000001");
        assertTrue(sdk.setDeviceType(1));
        sdk.readIDCard(activity, 1, card, listener);
        await(4);
        assertTrue(result.getReqId(), result.getReqId().endsWith("860000000000001FF"));
    }

    @Test
    public void readsAnIdCardThroughTheReaderAndTheEidServer() throws Exception {
        sdk.setNeedAddress(false);
        sdk.readIDCard(activity, 1, card, listener);
        assertEquals(List.of("success"), await(1));
        // With needAddress off the JSON has no address, and with readPicture off the picture is
        // empty. Sex code "1" maps to 男 and nation code "01" to 汉.
        assertEquals("{\"beginTime\":\"20200101\",\"birthDate\":\"19900101\",\"classify\":\"2\",\"endTime\":\"20400101\",\"idType\":\"01\","
                + "\"idnum\":\"110101199001011234\",\"name\":\"张三\",\"nation\":\"汉\",\"picture\":\"\",\"sex\":\"男\",\"signingOrganization\":\"北京市公安局东城分局\"}",
                identity().toJSONString());
        String reqId = result.getReqId();
        // The first monitor line is expected to begin with the app id and the request id,
        // separated by semicolons.
        assertTrue(server.monitor.get(0), server.monitor.get(0).startsWith("A123456;" + reqId + ";"));

        // by the eID server's packet (read mode 2), with the photo, the reader's sn set
        sdk.setReadPicture(true);
        sdk.readCardBT(activity, 2, card, "BT-0001", listener);
        assertEquals(List.of("success", "success"), await(2));
        assertEquals("北京市东城区示例路1号", identity().getString("address"));
        assertEquals(HexCodec.bytesToHex(photo), identity().getString("picture"));
        // The Bluetooth reader's name passed to readCardBT is expected to end up as the custom sn.
        assertEquals("BT-0001", AppConfig.customSn);

        // A text block of 100 zero bytes with no photo is expected to give -93003.
        sdk.readIDCard(activity, 1, new IdCard(new byte[100], new byte[0]), listener);
        assertEquals("-93003 未读到证件数据", await(3).get(2));
    }

    @Test
    public void theServerGivesADeviceWithoutIdItsDid() throws Exception {
        // With no cached device id, the first read takes a did from the server. The second read is
        // expected to reuse it, so the server hands out exactly one.
        DeviceIdStore.cachedDeviceId = null;
        sdk.readIDCard(activity, 1, card, listener);
        await(1);
        String did = server.dids.get(0);
        assertTrue(result.getReqId(), result.getReqId().endsWith(did));
        sdk.readIDCard(activity, 1, card, listener);
        assertEquals(List.of("success", "success"), await(2));
        assertTrue(result.getReqId(), result.getReqId().endsWith(did));
        assertEquals(1, server.dids.size());
    }

    @Test
    public void aLineDroppedByTheServerGivesTheNetworkCode() throws Exception {
        // The helper thread reads one request, then closes with SO_LINGER 0. That close resets the
        // connection, which the SDK is expected to report as -20002.
        try (ServerSocket dropping = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket socket = dropping.accept()) {
                    socket.getInputStream().read(new byte[4096]);
                    socket.setSoLinger(true, 0);
                } catch (Exception e) {
                    // the test ends
                }
            }).start();
            sdk.init(new VeltefenInitParams(activity, "A123456", IP, dropping.getLocalPort(), 1), init);
            sdk.readIDCard(activity, 1, card, listener);
            assertEquals(List.of("init", "-20002 网络连接异常"), await(2));
        }
    }

    @Test
    public void readsAnIdCardRemotelyThroughTheHttpServer() throws Exception {
        String url = "http://" + IP + ":" + server.httpPort();
        sdk.readIDCard_private(activity, url, 1, card, listener);
        assertEquals(List.of("success"), await(1));
        // server.reads, keyed by request id, holds the hex of what was read: the text alone here,
        // and text plus photo once readPicture is on.
        assertEquals(HexCodec.bytesToHex(text), server.reads.get(result.getReqId()));
        sdk.setReadPicture(true);
        sdk.readIDCard_private(activity, url, 1, card, listener);
        assertEquals(List.of("success", "success"), await(2));
        assertEquals(HexCodec.bytesToHex(text) + HexCodec.bytesToHex(photo), server.reads.get(result.getReqId()));

        // An empty card is expected to give -1 "card read failed", and a port with no listener -1
        // "连接服务器失败".
        sdk.readIDCard_private(activity, url, 1, new IdCard(new byte[100], new byte[0]), listener);
        assertEquals("-1 card read failed", await(3).get(2));
        sdk.readIDCard_private(activity, "http://" + IP + ":" + closedPort(), 1, card, listener);
        assertEquals("-1 连接服务器失败", await(4).get(3));
    }

    @Test
    public void readsAnIdCardPutOnTheNfcReader() throws Exception {
        // Puts the card on the simulated NFC reader, then turns on the NFC feature and adapter so
        // the SDK can read it from the tag in the intent.
        NfcReader.put(card);
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(activity)).setEnabled(true);
        // A mock tag with a four-byte id, the NFC-B technology, empty extras and handle 0.
        Tag tag = Tag.createMockTag(new byte[]{1, 2, 3, 4}, new int[]{TagTechnology.NFC_B}, new Bundle[]{new Bundle()}, 0);
        sdk.readIDCard(activity, new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag), listener);
        assertEquals(List.of("success"), await(1));
        assertEquals(List.of("张三", "110101199001011234"), List.of(identity().getString("name"), identity().getString("idnum")));
    }

    @Test
    public void readMode1GivesTheCardsPhotoWhenAsked() throws Exception {
        sdk.setReadPicture(true);
        sdk.readIDCard(activity, 1, card, listener);
        assertEquals(List.of("success"), await(1));
        assertEquals(HexCodec.bytesToHex(photo), identity().getString("picture"));
    }

    private static byte[] face() throws Exception {
        ByteArrayOutputStream face = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(24, 32, BufferedImage.TYPE_INT_RGB), "jpg", face);
        return face.toByteArray();
    }

    private static TravelChip chip() throws Exception {
        // Document number, surname, given name, nationality, sex, then birth and expiry dates as
        // YYMMDD, then the face image.
        return new TravelChip("E12345678", "ZHANG", "SAN", "CHN", "M", "900101", "300101", face());
    }

    @Test
    public void readsATravelDocumentByTheReaderAndTheEidServer() throws Exception {
        TravelChip chip = chip();
        // The lower-case document number is accepted. The upload's reqID is expected to start with
        // the app id joined to the request id, and dg1_str is the hex of the chip's file 1.
        sdk.readTravel(activity, chip, "e12345678", "900101", "300101", true, listener);
        assertEquals(List.of("success"), await(1));
        var upload = server.travels.get(0);
        assertTrue(upload.getString("reqID").startsWith("A123456" + result.getReqId()));
        assertEquals(HexCodec.bytesToHex(chip.files.get(1)), upload.getString("dg1_str"));
    }

    @Test
    public void readsATravelDocumentOverHttpToItsCheckedIdentity() throws Exception {
        sdk.enableHttpReadTravel(true);
        sdk.setHttpReadTravelPort(server.httpPort());
        sdk.readTravel(activity, chip(), "E12345678", "900101", "300101", true, listener);
        assertEquals(List.of("success"), await(1));
        JSONObject travel = JSON.parseObject(JSON.toJSONString(result.getTravelIdentity(), JSONWriter.Feature.FieldBased));
        // The names are joined with a space into "ZHANG SAN", and the YYMMDD dates are expected in
        // full: 900101 as 19900101 and 300101 as 20300101.
        assertEquals(List.of("E12345678", "ZHANG SAN", "19900101", "20300101"), List.of(travel.getString("idnum"),
                travel.getString("enName"), travel.getString("birthDate"), travel.getString("endTime")));
        // The four checkMRTD values are all expected to be "1".
        assertEquals(List.of("1", "1", "1", "1"), List.copyOf(travel.getJSONObject("checkMRTD").values()));
        assertArrayEquals(face(), Base64.getDecoder().decode(travel.getString("picture1")));
    }

    @Test
    public void travelReadsRefuseBadInputAndTheChipTheKeyOfAWrongBirthDate() throws Exception {
        TravelChip chip = chip();
        // Expected answers: an empty number gives -13008, month 13 in "901301" gives -13009, "!"
        // in the number gives -13009, and a null tag or a null callback gives -53006.
        sdk.readTravel(activity, chip, "", "900101", "300101", false, listener);
        sdk.readTravel(activity, chip, "e12345678", "901301", "300101", false, listener);
        sdk.readTravel(activity, chip, "E12345678!", "900101", "300101", false, listener);
        sdk.readTravel(activity, (Tag) null, "E12345678", "900101", "300101", false, listener);
        sdk.readTravel(activity, (com.veltefen.idocr.sdk.listener.VelteFenReadCardCallBack) null, "E12345678", "900101", "300101", false, listener);
        assertEquals(List.of("-13008 参数为空", "-13009 参数格式错误", "-13009 参数格式错误", "-53006 未发现卡片", "-53006 未发现卡片"), await(5));

        // 900102 is not the chip's birth date 900101. The chip is expected to refuse the key built
        // from it, so the read fails with -53001.
        sdk.readTravel(activity, chip, "E12345678", "900102", "300101", false, listener);
        assertEquals("-53001 读卡异常", await(6).get(5));
        // Polls for up to about one second, since the monitor line may reach the server after the
        // failed answer.
        for (int i = 0; i < 100 && server.monitor.isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertTrue(server.monitor.get(0).contains(";-53001;"));
    }

    @Test
    public void asksAndOpensTheEid() throws Exception {
        // Without the second argument the SDK reports "eID未开通". With true, the status listener is
        // expected to answer "opened".
        sdk.eidIsOpen(activity, status);
        assertEquals(List.of("eID未开通"), await(1));
        sdk.eidIsOpen(activity, true, status);
        assertEquals("opened", await(2).get(1));
        sdk.eidToOpen(new OnEidOpenListener() {
            public void onSuccess() {
                answers.add("open");
            }

            public void onFailed(String message) {
                answers.add(message);
            }
        });
        sdk.eidIsOpen(activity, status);
        // Sorted, because the open answer and the status answer may come in either order.
        assertEquals(List.of("open", "opened"), await(4).subList(2, 4).stream().sorted().toList());
    }

    @Test
    public void signsAndAuthsWithTheEid() throws Exception {
        // Signing before the eID is opened gives -33003. After opening, the signature data is
        // expected to exceed 60 characters.
        sdk.eidSign("转账100元", listener);
        assertEquals(List.of("-33003 获取eID信息失败"), await(1));
        sdk.eidIsOpen(activity, true, status);
        await(2);
        sdk.eidSign("转账100元", listener);
        assertEquals("success", await(3).get(2));
        assertTrue(result.getData().length() > 60);
        // 141 characters is expected to be too long (-13009), and an empty text to give -13008.
        sdk.eidAuth("x".repeat(141), listener);
        sdk.eidAuth("", listener);
        assertEquals(List.of("-13009 参数格式错误", "-13008 参数为空"), await(5).subList(3, 5));
    }

    @Test
    public void getsTheAppEidCodeOfTheOpenEid() throws Exception {
        sdk.eidGetAppeidcode(listener);
        assertEquals(List.of("-33003 获取eID信息失败"), await(1));
        sdk.eidIsOpen(activity, true, status);
        await(2);
        sdk.eidGetAppeidcode(listener);
        assertEquals("success", await(3).get(2));
        assertTrue(result.getData(), result.getData().matches("[0-9A-F]{32}"));
    }

    @Test
    public void readsTheWalletEcUpToTheWalletApp() throws Exception {
        // The wallet request goes out as a started activity, not as a listener answer, so the loop
        // polls up to 500 times for the started intent.
        sdk.readWalletEC("seq-1", "展示给用户的文本", listener);
        Intent wallet = null;
        for (int i = 0; i < 500 && wallet == null; i++) {
            ShadowLooper.idleMainLooper();
            wallet = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(10);
        }
        String url = wallet.getData().toString();
        String prefix = "wallet://com.huawei.wallet/openwallet?action=com.huawei.wallet.action.geteidcode&request=";
        assertTrue(url, url.startsWith(prefix));
        // The request parameter is URL-decoded, then Base64-URL-decoded, and is expected to end
        // with ";" plus the display text. The answers list stays empty.
        String request = new String(Base64.getUrlDecoder().decode(URLDecoder.decode(url.substring(prefix.length()), "UTF-8")), StandardCharsets.UTF_8);
        assertTrue(request, request.endsWith(";展示给用户的文本"));
        assertTrue(answers.isEmpty());
    }

    @Test
    public void sm4EncryptsInSegmentsOf2000() {
        // 2400 Chinese characters (3 UTF-8 bytes each) plus 2100 "x", 4500 characters in all.
        // These split into character segments of 2000, 2000 and 500.
        String data = "报文".repeat(1200) + "x".repeat(2100);
        String encrypted = sdk.sm4Encrypt(data);
        StringBuilder plain = new StringBuilder();
        for (int at = 0, length; at < encrypted.length(); at += length) {
            // The next plain segment starts where the decrypted text so far ends, so the lengths
            // stay aligned only while each earlier segment has decrypted correctly.
            String segment = data.substring(plain.length(), Math.min(data.length(), plain.length() + 2000));
            // Each segment's hex length is (bytes/16 + 1) × 32, since a block is 16 bytes and hex
            // doubles the size. Segment 1 has 6000 bytes, giving 376 blocks and 12032 characters.
            // Segment 2 has 1200 + 1600 = 2800 bytes, an exact multiple of 16 that still gains a
            // block: 176 blocks, 5632 characters. Segment 3 has 500 bytes, giving 32 blocks and
            // 1024 characters.
            length = (segment.getBytes(StandardCharsets.UTF_8).length / 16 + 1) * 32;
            plain.append(new String(EIDReadCardJNI.getInstance().SM4DecryptJNI(encrypted.substring(at, at + length), 0), StandardCharsets.UTF_8));
        }
        assertEquals(data, plain.toString());
    }

    @Test
    public void theLogCallbackGetsTheSdkLog() throws Exception {
        List<String> logs = new CopyOnWriteArrayList<>();
        sdk.getEidLog(new com.veltefen.idocr.sdk.listener.EidLogCallBack() {
            public void onLog(String log) {
                logs.add(log);
            }

            public void onException(Exception e) {
                logs.add(e.toString());
            }
        });
        sdk.init(new VeltefenInitParams(activity, "A123456", IP, server.tcpPort(), 1), init);
        sdk.readIDCard(activity, 1, card, listener);
        await(2);
        EidLogger.callbackEnabled = false;
        // The init log is expected to carry the IP and its character count. No logged line may
        // contain "tcpSend".
        assertTrue(logs.contains("初始化ip:" + IP + ",length:" + IP.length()));
        assertTrue(logs.stream().noneMatch(l -> l.contains("tcpSend")));
    }

    @Test
    public void identityUtilsReadsTheTextBlockWithOrWithoutTheSamHeadAndPhoto() {
        // A static flag, set here because this test calls IdentityUtils directly instead of going
        // through the SDK setters.
        AppConfig.needAddress = true;
        JSONObject plain = JSON.parseObject(JSON.toJSONString(IdentityUtils.extractIdentity(HexCodec.bytesToHex(text)), JSONWriter.Feature.FieldBased));
        assertEquals("110101199001011234", plain.getString("idnum"));
        assertEquals("北京市东城区示例路1号", plain.getString("address"));
        // A SAM head, a text block with four fields, then the photo. Sex code "2" is expected to
        // map to 女 and nation code "56" to 基诺.
        String framed = IdentityUtils.SAM_HEAD + HexCodec.bytesToHex(IdCard.text("李四", "2", "56", "20000229")) + HexCodec.bytesToHex(photo);
        JSONObject withPhoto = JSON.parseObject(JSON.toJSONString(IdentityUtils.extractIdentity(framed), JSONWriter.Feature.FieldBased));
        assertEquals(List.of("李四", "女", "基诺", "20000229", HexCodec.bytesToHex(photo)), List.of(withPhoto.getString("name"),
                withPhoto.getString("sex"), withPhoto.getString("nation"), withPhoto.getString("birthDate"), withPhoto.getString("picture")));
        // Codes 1, 97 and 98 have names. Code 57 is expected to give the empty string.
        assertEquals(List.of("汉", "其他", "外国血统中国籍人士", ""), List.of(IdentityUtils.toNationName(1), IdentityUtils.toNationName(97),
                IdentityUtils.toNationName(98), IdentityUtils.toNationName(57)));
    }

    @Test
    public void hexCodecEncodesBytesTextAndPadding() {
        // Hex output is upper case, and bytes -1 and -128 encode as FF and 80. toHex(null) gives
        // "", and hexToBytes accepts lower case.
        assertEquals("00FF7F80", HexCodec.bytesToHex(new byte[]{0, -1, 127, -128}));
        assertEquals("", HexCodec.toHex(null));
        assertTrue(Arrays.equals(new byte[]{0, -1, 127, -128}, HexCodec.hexToBytes("00ff7F80")));
        // Text is encoded as UTF-8: 测 is E6 B5 8B and A is 41.
        assertEquals("E6B58B41", HexCodec.stringToHex("测A"));
        assertEquals("测A", HexCodec.hexToString("E6B58B41"));
        // padding(3) gives three F characters, and a negative count gives "".
        assertEquals(List.of("FFF", ""), List.of(HexCodec.padding(3), HexCodec.makePadding(-2)));
    }

    @Test
    public void cardDataParserReadsAPacketWithExtraData() {
        // 272 bytes: the header at offset 0, the text block from offset 13, and a final byte
        // holding the XOR of the preceding 271 bytes.
        byte[] packet = new byte[272];
        byte[] head = {1, 16, 0, 0, (byte) 0x90, 1, 0, 0, 0, 0, 2};
        System.arraycopy(head, 0, packet, 0, head.length);
        System.arraycopy(text, 0, packet, 13, text.length);
        for (int i = 0; i < packet.length - 1; i++) {
            packet[271] ^= packet[i];
        }
        ApduResult parsed = new CardDataParser().parsePacket(packet);
        assertEquals(List.of("张三", "1", "01", "110101199001011234", "20400101"), List.of(parsed.name, parsed.sex, parsed.nation, parsed.idNum, parsed.endTime));
        // Flipping one bit of that check byte makes parsePacket return null.
        packet[271] ^= 1;
        assertNull(new CardDataParser().parsePacket(packet));
    }
}
