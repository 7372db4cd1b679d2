/*
 * Stand-in for the vendor's eID servers (not to be had): plain loopback servers on ports of their own.
 * TCP, the eID server, in the SDK's framing: a request frame is 04, the session token (SM4 of the empty text), 33 bytes
 * of FF or hash, the hex text appid + request id + 32-character nonce, the time (yyyyMMddHHmmss), flags, channel,
 * business type, ..., serial, and a last nibble 1 when the photo is wanted; it is answered 000000, or F and the code.
 * A request whose device id is FABFABFABFABFABFA (the device has none) is answered 000000 and a new device id (DID
 * first data): the cipher of 17 hex digits, the date and a pad nibble; the ids given are kept in dids.
 * What follows, by business type (cipher text is SM4 of EIDReadCardJNI's stand-in key):
 *   22/72 ID card: the cipher nonce is answered with the card's APDUs ("apdu,apdu,..."), the card's concatenated
 *         answers with the cipher card packet (length, 000090, text and photo lengths, text, photo, XOR);
 *   42 sign: the cipher "dataToSign;display;eidInfo;package;extra;label;channel" with the cipher text to sign;
 *   23 wallet e-cert: the cipher "uuid;dataToSign;display" with cipher "000000" + chunk count + length, then each
 *         FFFFFF + index with the cipher chunk of the wallet's request;
 *   54 app eID code: the cipher request code of the eID with the cipher code;
 *   11 travel: each frame, a cipher part of the hex of the read's JSON (as many as the request said), is answered
 *         000000; the JSON (dg1_str, sod_str, dg15_str, check_sign, reqID...) is kept in travels.
 * Monitor records (DBDBDDBB..., plain prefix or all in cipher text) are kept in monitor and not answered.
 * HTTP: the remote read (POST /busi/connect.do, /busi/exchange/{sessionId}: codes 4401 with APDUs, 4411 with the reqid
 * under which the card's file is kept in reads, 4499) and the query server (signpass.do: a wallet session known here is
 * pending, as the wallet app is absent; any other serial is F35005), and the travel server (setHttpReadTravelPort):
 * /travel/first takes the request frame and answers result 00, result_detail 000000 and a token; /travel/business with
 * that token keeps a monitor record (flag 02), or keeps the read's cipher JSON in travels and answers the cipher reqid
 * (appid + request id) and the cipher resultInfo: number, names, sex, issuing state, nationality, birth and expiry
 * (yyyyMMdd) and the MRZ out of DG1, and checkMRTD ("1" passed, "0" failed): result_issuer the document-signer
 * certificate's validity and signature (self-signed, no country CA here), result_paper the SOD's signature against it,
 * result_data the DGs' hashes against the SOD, result_chip the AA signature of the challenge against DG15's key.
 * When DG2 was uploaded, also picture1 and picture2: the face out of DG2, its first part (a multiple of 3 bytes) in
 * cipher text and the rest in Base64.
 * Anything else is answered result 01, F13001.
 */
package com.veltefen.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.veltefen.jni.EIDReadCardJNI;

import net.sf.scuba.tlv.TLVUtil;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.jmrtd.Util;
import org.jmrtd.lds.SODFile;
import org.jmrtd.lds.icao.DG15File;
import org.jmrtd.lds.icao.DG1File;
import org.jmrtd.lds.icao.DG2File;
import org.jmrtd.lds.icao.MRZInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.time.Year;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EidServer implements Closeable {
    private static final HexFormat HEX = HexFormat.of().withUpperCase();
    private static final int CHUNK = 64;
    /** The session token of a request frame: SM4 of the empty text. */
    private static final byte[] SESSION = HEX.parseHex(EIDReadCardJNI.getInstance().encryptJNI("", 2, 0));
    private final ServerSocket tcp;
    private final HttpServer http;
    public final List<String> monitor = new CopyOnWriteArrayList<>();
    public final List<String> deviceIds = new CopyOnWriteArrayList<>();
    public final List<String> dids = new CopyOnWriteArrayList<>();
    public final Map<String, String> reads = new ConcurrentHashMap<>();
    public final List<JSONObject> travels = new CopyOnWriteArrayList<>();
    private final Set<String> tokens = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private final Map<String, JSONObject> remote = new ConcurrentHashMap<>();
    private final Set<String> wallets = Collections.newSetFromMap(new ConcurrentHashMap<>());

    public EidServer() throws IOException {
        tcp = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!tcp.isClosed()) {
                try {
                    Socket socket = tcp.accept();
                    Thread session = new Thread(() -> serve(socket));
                    session.setDaemon(true);
                    session.start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/busi/", this::remoteRead);
        http.createContext("/idocr-dataquery/query/signpass.do", this::query);
        http.createContext("/travel/", this::travel);
        http.start();
    }

    public int tcpPort() {
        return tcp.getLocalPort();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    @Override
    public void close() throws IOException {
        tcp.close();
        http.stop(0);
    }

    private static String encrypt(byte[] plain) throws Exception {
        return HEX.formatHex(EIDReadCardJNI.sm4(true, plain));
    }

    private static String encrypt(String text) throws Exception {
        return encrypt(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String decrypt(byte[] cipher) {
        return new String(EIDReadCardJNI.getInstance().SM4DecryptJNI(HEX.formatHex(cipher), 0), StandardCharsets.UTF_8);
    }

    /** The APDUs that read the card's text block, and the photo when wanted, le bytes at a time. */
    static String apdus(boolean photo, int le) {
        StringBuilder apdus = new StringBuilder("00A40000020101");
        for (int offset = 0, size = photo ? 1280 : 256; offset < size; offset += le) {
            apdus.append(String.format(",00B0%04X%02X", offset, Math.min(le, size - offset)));
        }
        return apdus.toString();
    }

    /** The card's file out of its answers to apdus(photo, le); null where the card refused one. */
    static byte[] file(byte[] answers, boolean photo, int le) {
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        int at = 0;
        for (int offset = -1, size = photo ? 1280 : 256; offset < size; offset += offset < 0 ? 1 : le) {
            int n = offset < 0 ? 0 : Math.min(le, size - offset);
            if (at + n + 2 > answers.length || answers[at + n] != (byte) 0x90 || answers[at + n + 1] != 0) {
                return null;
            }
            file.write(answers, at, n);
            at += n + 2;
        }
        return file.toByteArray();
    }

    /** The card packet of a file: the lengths, the status, the text, the photo, and the XOR of all before it. */
    static byte[] packet(byte[] file) {
        byte[] packet = new byte[file.length + 14];
        int photo = file.length - 256;
        byte[] head = {(byte) (packet.length >> 8), (byte) packet.length, 0, 0, (byte) 0x90, 1, 0, (byte) (photo >> 8), (byte) photo};
        System.arraycopy(head, 0, packet, 0, head.length);
        System.arraycopy(file, 0, packet, 13, file.length);
        for (int i = 0; i < packet.length - 1; i++) {
            packet[packet.length - 1] ^= packet[i];
        }
        return packet;
    }

    private void serve(Socket socket) {
        try (socket) {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            byte[] buffer = new byte[8192];
            String type = "", text = "", apdus = null;
            boolean photo = false;
            String[] chunks = null;
            StringBuilder upload = new StringBuilder();
            int parts = 0;
            int n;
            while ((n = in.read(buffer)) > 0) {
                byte[] frame = Arrays.copyOf(buffer, n);
                String plain = decrypt(frame);
                String reply;
                if (HEX.formatHex(frame).startsWith("DBDBDDBB") || plain.startsWith("DBDBDDBB")) {
                    String record = plain.startsWith("DBDBDDBB") ? plain.substring(8) : decrypt(Arrays.copyOfRange(frame, 4, n));
                    monitor.add(new String(HEX.parseHex(record), StandardCharsets.UTF_8));
                    continue;
                } else if (n > 60 && request(frame)) {
                    int end = 50;
                    while (end < n && Character.isLetterOrDigit(frame[end])) {
                        end++;
                    }
                    text = new String(frame, 50, end - 50, StandardCharsets.US_ASCII);
                    type = HEX.toHexDigits(frame[end + 9]);
                    parts = frame[end + 10];
                    upload.setLength(0);
                    photo = (frame[n - 1] & 15) == 1;
                    apdus = null;
                    reply = text.length() > 32 ? "000000" : "F13001";
                    if (text.length() > 32 && text.contains("FABFABFABFABFABFA")) {
                        String did = UUID.randomUUID().toString().replace("-", "").substring(0, 17).toUpperCase();
                        dids.add(did);
                        reply += encrypt(HEX.parseHex(did + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "0"));
                    }
                } else if ((type.equals("22") || type.equals("72")) && apdus == null) {
                    apdus = plain.equals(text.substring(text.length() - 32)) ? apdus(photo, 0x80) : null;
                    reply = apdus == null ? "F13001" : HEX.formatHex(apdus.getBytes(StandardCharsets.US_ASCII));
                } else if (type.equals("22") || type.equals("72")) {
                    byte[] file = file(frame, photo, 0x80);
                    reply = file == null ? "F93001" : encrypt(packet(file));
                    type = "";
                } else if (type.equals("42")) {
                    String[] fields = new String(HEX.parseHex(plain), StandardCharsets.UTF_8).split(";", -1);
                    reply = fields.length < 7 ? "F13009" : encrypt(fields[0] + ";" + fields[4]);
                } else if (type.equals("23") && chunks != null && frame.length == 4 && (frame[0] & frame[1] & frame[2]) == -1) {
                    int index = Integer.parseInt(HEX.toHexDigits(frame[3]));
                    reply = index > chunks.length ? "F35006" : encrypt(chunks[index - 1]);
                } else if (type.equals("23")) {
                    String[] fields = new String(HEX.parseHex(plain), StandardCharsets.UTF_8).split(";");
                    wallets.add(fields[0]);
                    String request = Base64.getUrlEncoder().encodeToString((fields[0] + ";" + fields[fields.length - 1]).getBytes(StandardCharsets.UTF_8));
                    chunks = new String[(request.length() + CHUNK - 1) / CHUNK];
                    for (int i = 0; i < chunks.length; i++) {
                        chunks[i] = request.substring(i * CHUNK, Math.min(request.length(), (i + 1) * CHUNK));
                    }
                    reply = encrypt(String.format("000000%02d%d", chunks.length, request.length()));
                } else if (type.equals("54")) {
                    byte[] code = MessageDigest.getInstance("SHA-256").digest((text + plain).getBytes(StandardCharsets.UTF_8));
                    reply = plain.isEmpty() ? "F33003" : encrypt(HEX.formatHex(code, 0, 16));
                } else if (type.equals("11")) {
                    upload.append(plain);
                    if (--parts == 0) {
                        travels.add(JSON.parseObject(new String(HEX.parseHex(upload), StandardCharsets.UTF_8)));
                    }
                    reply = "000000";
                } else {
                    reply = type.isEmpty() ? "F13001" : "000000";
                }
                out.write(HEX.parseHex(reply));
                out.flush();
            }
        } catch (Exception e) {
            // the client went away
        }
    }

    private void remoteRead(HttpExchange exchange) throws IOException {
        JSONObject body = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String path = exchange.getRequestURI().getPath();
        JSONObject answer = new JSONObject();
        if (path.endsWith("/connect.do")) {
            String sessionId = UUID.randomUUID().toString().replace("-", "");
            deviceIds.add(String.valueOf(body.getString("deviceId")));
            body.put("photo", "02".equals(body.getString("readPhoto")));
            body.put("le", Integer.parseInt(body.getString("readLen"), 16));
            remote.put(sessionId, body);
            answer.fluentPut("code", "4401").fluentPut("sessionId", sessionId)
                    .fluentPut("data", apdus(body.getBooleanValue("photo"), body.getIntValue("le")));
        } else {
            String sessionId = path.substring(path.lastIndexOf('/') + 1);
            JSONObject session = remote.remove(sessionId);
            byte[] file = session == null ? null : file(HEX.parseHex(body.getString("data")), session.getBooleanValue("photo"), session.getIntValue("le"));
            answer.fluentPut("code", file == null ? "4499" : "4411").fluentPut("sessionId", sessionId).fluentPut("data", file == null ? "card read failed" : "");
            if (file != null) {
                String reqid = UUID.randomUUID().toString().replace("-", "");
                reads.put(reqid, HEX.formatHex(file));
                answer.put("reqid", reqid);
            }
        }
        respond(exchange, answer);
    }

    private void query(HttpExchange exchange) throws IOException {
        JSONObject body = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        boolean known = wallets.contains(body.getString("serialNumber"));
        respond(exchange, new JSONObject().fluentPut("result", known ? "Y" : "N").fluentPut("msg", known ? "" : "F35005"));
    }

    private void travel(HttpExchange exchange) throws IOException {
        JSONObject body = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JSONObject answer = new JSONObject().fluentPut("result", "01").fluentPut("result_detail", "F13001");
        try {
            if (exchange.getRequestURI().getPath().endsWith("/first")) {
                byte[] frame = HEX.parseHex(body.getString("first_data"));
                if (request(frame)) {
                    String issued = UUID.randomUUID().toString().replace("-", "");
                    tokens.add(issued);
                    answer.fluentPut("result", "00").fluentPut("result_detail", "000000").put("token", issued);
                }
            } else if (tokens.contains(body.getString("token"))) {
                String plain = decrypt(HEX.parseHex(body.getString("business_data")));
                if (plain.startsWith("DBDBDDBB")) {
                    monitor.add(new String(HEX.parseHex(plain.substring(8)), StandardCharsets.UTF_8));
                } else {
                    JSONObject upload = JSON.parseObject(new String(HEX.parseHex(plain), StandardCharsets.UTF_8));
                    travels.add(upload);
                    String reqId = upload.getString("reqID");
                    answer.fluentPut("reqid", encrypt(reqId.substring(0, reqId.length() - 32))).put("resultInfo", encrypt(resultInfo(upload).toJSONString()));
                    String dg2 = upload.getString("dg2_str");
                    if (dg2 != null && !dg2.isEmpty()) {
                        byte[] face = new DG2File(hex(upload, "dg2_str")).getFaceInfos().get(0).getFaceImageInfos().get(0).getImageInputStream().readAllBytes();
                        int first = face.length / 6 * 3;
                        answer.fluentPut("picture1", encrypt(Arrays.copyOf(face, first)))
                                .put("picture2", Base64.getEncoder().encodeToString(Arrays.copyOfRange(face, first, face.length)));
                    }
                }
                answer.fluentPut("result", "00").put("result_detail", "000000");
            }
        } catch (Exception e) {
            // answered 01
        }
        respond(exchange, answer);
    }

    /** A request frame: 04 and the session token. */
    private static boolean request(byte[] frame) {
        return frame[0] == 4 && Arrays.equals(SESSION, Arrays.copyOfRange(frame, 1, 17));
    }

    private static InputStream hex(JSONObject upload, String key) {
        return new ByteArrayInputStream(HEX.parseHex(upload.getString(key)));
    }

    /** The travel document's identity out of the uploaded DG1 and the checks of its SOD, DGs and AA signature. */
    private static JSONObject resultInfo(JSONObject upload) throws Exception {
        MRZInfo mrz = new DG1File(hex(upload, "dg1_str")).getMRZInfo();
        SODFile sod = new SODFile(hex(upload, "sod_str"));
        boolean data = true;
        for (Map.Entry<Integer, byte[]> hash : sod.getDataGroupHashes().entrySet()) {
            String dg = upload.getString("dg" + hash.getKey() + "_str");
            data &= dg == null || Arrays.equals(hash.getValue(), MessageDigest.getInstance(sod.getDigestAlgorithm()).digest(HEX.parseHex(dg)));
        }
        X509Certificate certificate = sod.getDocSigningCertificate();
        X509CertificateHolder holder = new JcaX509CertificateHolder(certificate);
        boolean issuer = holder.isValidOn(new Date()) && holder.isSignatureValid(new JcaContentVerifierProviderBuilder().build(certificate));
        CMSSignedData signed = new CMSSignedData(TLVUtil.unwrapDO(0x77, HEX.parseHex(upload.getString("sod_str"))));
        boolean paper = signed.getSignerInfos().iterator().next().verify(new JcaSimpleSignerInfoVerifierBuilder().build(certificate));
        Signature aa = Signature.getInstance("SHA1withRSA/ISO9796-2", Util.getBouncyCastleProvider());
        aa.initVerify(new DG15File(hex(upload, "dg15_str")).getPublicKey());
        aa.update(HEX.parseHex(upload.getJSONObject("check_sign").getString("challenge")));
        boolean chip = aa.verify(HEX.parseHex(upload.getJSONObject("check_sign").getString("signature")));
        String birth = mrz.getDateOfBirth();
        return new JSONObject().fluentPut("idType", mrz.getDocumentCode()).fluentPut("idnum", mrz.getDocumentNumber())
                .fluentPut("enName", (mrz.getPrimaryIdentifier() + " " + mrz.getSecondaryIdentifier()).replace('<', ' ').trim())
                .fluentPut("sex", mrz.getGender().name().substring(0, 1)).fluentPut("countryCode", mrz.getIssuingState())
                .fluentPut("Nationality", mrz.getNationality()).fluentPut("endTime", "20" + mrz.getDateOfExpiry())
                .fluentPut("birthDate", (Integer.parseInt(birth.substring(0, 2)) > Year.now().getValue() % 100 ? "19" : "20") + birth)
                .fluentPut("MachineReadCode", mrz.toString().replace("\n", "")).fluentPut("checkMRTD", new JSONObject()
                        .fluentPut("result_issuer", issuer ? "1" : "0").fluentPut("result_paper", paper ? "1" : "0")
                        .fluentPut("result_data", data ? "1" : "0").fluentPut("result_chip", chip ? "1" : "0"));
    }

    private static void respond(HttpExchange exchange, JSONObject answer) throws IOException {
        byte[] bytes = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
