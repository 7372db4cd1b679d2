/*
 * Runs two eID flows from a singleton. readWebEc (mode "3") and readEidSign (mode "4") check the
 * display text and build a colon-separated request packet and a request id. On a worker thread
 * they then resolve the server once and call runWebEc or signEid, which talk to the server over
 * TcpClient with JNI encryption. runWebEc ends by opening a wallet app through an intent; after
 * that the main-thread handler and responseCallback alternate HTTP polls through queryResult until
 * there is a result, a server error or the poll cap is reached. Shared state lives in the instance
 * fields and AppConfig, and reportFailure sends every error both to the listener and over TCP.
 */
package com.veltefen.idocr.business;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import cn.eid.mobile.opensdk.openapi.TeIDSignEngine;
import cn.eid.mobile.opensdk.openapi.req.ReqParams;
import cn.eid.mobile.opensdk.openapi.resp.StringResult;
import cn.eid.mobile.opensdk.openapi.resp.TeIDResultCode;

import com.veltefen.idocr.sdk.bean.VeltefenResult;
import com.veltefen.jni.EIDReadCardJNI;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

public class EidSignController extends BaseEidReader {
    public static EidSignController instance;
    /**
     * Display text of the current request, stored before the worker thread starts and read by it.
     */
    public String currentData;
    /**
     * Read mode of the current flow, "3" for web EC and "4" for signing. It is sent with every
     * failure report and with the 999 success report.
     */
    public String readMode;
    public String requestPacket;
    /**
     * Set only by getEidInfo; performSign depends on it.
     */
    public TeIDSignEngine signEngine;
    /**
     * Sign-pass msg from the last poll, appended to signWalletUrl when message 658 fires.
     */
    public String signResult = "";
    /**
     * Random 32-character id made for each runWebEc exchange. It is sent in the encrypted payload
     * and used as the serialNumber of every poll.
     */
    public String ecUuid = "";
    /**
     * Poll counters, reset in runWebEc and raised in queryResult; the handler caps e-cert polls at
     * 20 and sign-pass polls at 10.
     */
    public int ecQueryCount = 0;
    public int signQueryCount = 0;
    public int queryPort = 10999;
    /**
     * Wallet URL prefixes; openWalletIntent appends the data to them without encoding.
     */
    public String ecWalletUrl = "wallet://com.huawei.wallet/openwallet?action=com.huawei.wallet.action.geteidcode&request=";
    public String signWalletUrl = "wallet://com.huawei.wallet/openwallet?action=com.huawei.wallet.action.eidsign&sign=";
    // 60000002: poll the e-cert result, 60000001: poll the sign pass, 658: open the wallet to sign
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override 
        public void handleMessage(Message msg) {
            // Each poll goes through forwardQuery, which raises the matching counter before
            // sending. E-cert polling fails with -35005 once 20 queries have gone out, and
            // sign-pass polling once 10 have.
            int what = msg.what;
            if (what == 60000002) {
                if (getEcQueryCount(EidSignController.this) < 20) {
                    forwardQuery(EidSignController.this, getEcUuid(EidSignController.this), 1);
                    return;
                } else {
                    failWith(EidSignController.this, -35005);
                    return;
                }
            }
            switch (what) {
                case 60000001:
                    if (getSignQueryCount(EidSignController.this) < 10) {
                        forwardQuery(EidSignController.this, getEcUuid(EidSignController.this), 0);
                        return;
                    } else {
                        failWith(EidSignController.this, -35005);
                        return;
                    }
                default:
                    switch (what) {
                        case 658:
                            // Opens the wallet with the stored sign result in mode 1, so the step
                            // after signing is e-cert polling after 3 s.
                            forwardPass(EidSignController.this, getSignWalletUrl(EidSignController.this), getSignResult(EidSignController.this), 1);
                            return;
                    }
            }
        }
    };
    public EidCallback responseCallback = new EidCallback() {
        @Override
        public void onFailed(final String code) {
            EidLogger.logMessage("onFail  " + code, EidLogger.logLevel);
            // The code string must be a plain integer, since Integer.parseInt throws otherwise.
            failWith(EidSignController.this, Integer.parseInt(code));
        }

        @Override
        public void onSuccess(String type, String response) {
            try {
                EidLogger.logMessage(" type " + type + "     onSuccess " + response, EidLogger.logLevel);
                // A reply counts as passed only when result is "Y". In that case an empty msg
                // means not ready, so the same poll is rescheduled, while a non-empty msg moves
                // the flow on.
                if (!TextUtils.isEmpty(response)) {
                    JSONObject reply = new JSONObject(response);
                    EidLogger.logMessage("eid:" + reply.optString("result"), EidLogger.logLevel);
                    if ("sign".equals(type)) {
                        if (!reply.has("result") || !"Y".equals(reply.get("result").toString())) {
                            // Without a "Y" result, msg carries the error code, which
                            // parseErrorCode converts.
                            failWith(EidSignController.this, parseErrorCodeOf(EidSignController.this, reply.getString("msg")));
                            return;
                        } else if (TextUtils.isEmpty(reply.getString("msg"))) {
                            // Sign pass not ready: retry after 500 ms, and the handler's counter
                            // cap ends the loop.
                            getHandler(EidSignController.this).sendEmptyMessageDelayed(60000001, 500);
                            return;
                        } else {
                            // The msg is kept as signResult, and message 658 opens the wallet with
                            // it.
                            setSignResult(EidSignController.this, reply.getString("msg"));
                            getHandler(EidSignController.this).sendEmptyMessageDelayed(658, 500);
                            return;
                        }
                    } else if (!reply.has("result") || !"Y".equals(reply.get("result").toString())) {
                        failWith(EidSignController.this, parseErrorCodeOf(EidSignController.this, reply.getString("msg")));
                        return;
                    } else if (TextUtils.isEmpty(reply.getString("msg"))) {
                        // E-cert not ready: retry after 1 s.
                        getHandler(EidSignController.this).sendEmptyMessageDelayed(60000002, 1000);
                        return;
                    } else {
                        // E-cert done: the delivered result carries only the request id, and code
                        // 999 is reported over TCP with the current read mode.
                        EidSdkImpl.getInstance().deliverResult(new VeltefenResult(AppConfig.reqId));
                        TcpClient.getInstance().sendSecureData(999, getReadMode(EidSignController.this));
                        return;
                    }
                }
                // An empty body ends the flow with -35006.
                EidLogger.logMessage("result为空:" + response, EidLogger.logLevel);
                failWith(EidSignController.this, -35006);
            } catch (Exception e) {
                // JSON errors, such as a missing msg key, are only logged. No failure is reported
                // and no poll is scheduled, so the flow stops here.
                EidLogger.logException(e);
            }
        }
    };

    /**
     * These static accessors and the forwarders below let the anonymous handler and callback reach
     * instance state and methods through an explicit controller argument.
     */
    public static int getEcQueryCount(EidSignController eidSignController) {
        return eidSignController.ecQueryCount;
    }

    public static String getEcUuid(EidSignController eidSignController) {
        return eidSignController.ecUuid;
    }

    public static Handler getHandler(EidSignController eidSignController) {
        return eidSignController.handler;
    }

    public static String getReadMode(EidSignController eidSignController) {
        return eidSignController.readMode;
    }

    public static int getSignQueryCount(EidSignController eidSignController) {
        return eidSignController.signQueryCount;
    }

    public static String getSignWalletUrl(EidSignController eidSignController) {
        return eidSignController.signWalletUrl;
    }

    public static String getSignResult(EidSignController eidSignController) {
        return eidSignController.signResult;
    }

    /**
     * Lazily creates the single controller under a class lock; the second null check stops two
     * racing callers from each building one.
     */
    public static EidSignController getInstance() {
        if (instance == null) {
            synchronized (EidSignController.class) {
                if (instance == null) {
                    instance = new EidSignController();
                }
            }
        }
        return instance;
    }

    public static String getRequestPacket(EidSignController eidSignController) {
        return eidSignController.requestPacket;
    }

    public static String getCurrentData(EidSignController eidSignController) {
        return eidSignController.currentData;
    }

    public static void forwardWebEc(EidSignController eidSignController, String cid, String reqId, String seId, String dataToSign, String dataToBeDisplayed, String extraData) {
        eidSignController.runWebEc(cid, reqId, seId, dataToSign, dataToBeDisplayed, extraData);
    }

    public static String setSignResult(EidSignController eidSignController, String result) {
        eidSignController.signResult = result;
        return result;
    }

    public static void forwardEidSign(EidSignController eidSignController, String cid, String reqId, String seId, String dataToSign, String dataToBeDisplayed, String signLabel, String channel, String extraInfo) {
        eidSignController.signEid(cid, reqId, seId, dataToSign, dataToBeDisplayed, signLabel, channel, extraInfo);
    }

    /**
     * Builds "<yyyyMMddHHmmss>:<id>:<cid>:<data>:123". An empty sequenceId is replaced by a random
     * UUID with its dashes removed (32 characters), and extraData does not change the result.
     * Example: sequenceId "7" and data "hi" give "<time>:7:<cid>:hi:123".
     */
    public static String buildRequestPacket(String sequenceId, String data, String extraData) {
        if (TextUtils.isEmpty(sequenceId)) {
            if (TextUtils.isEmpty(extraData)) {
                return formatTimestamp() + ":" + UUID.randomUUID().toString().replace("-", "") + ":" + AppConfig.cid + ":" + data + ":123";
            }
            return formatTimestamp() + ":" + UUID.randomUUID().toString().replace("-", "") + ":" + AppConfig.cid + ":" + data + ":123";
        }
        return formatTimestamp() + ":" + sequenceId + ":" + AppConfig.cid + ":" + data + ":123";
    }

    public static int parseErrorCodeOf(EidSignController eidSignController, String code) {
        return eidSignController.parseErrorCode(code);
    }

    public static void forwardQuery(EidSignController eidSignController, String serialNumber, int queryType) {
        eidSignController.queryResult(serialNumber, queryType);
    }

    public static void failWith(EidSignController eidSignController, int i) {
        eidSignController.reportFailure(i);
    }

    public static void forwardPass(EidSignController eidSignController, String url, String data, int i) {
        eidSignController.openWalletIntent(url, data, i);
    }

    /**
     * With null extra data, runWebEc later opens the wallet in mode 0, so sign-pass polling comes
     * before e-cert polling.
     */
    public void readWebEcBasic(String sequenceId, String dataToBeDisplayed) {
        readWebEc(sequenceId, dataToBeDisplayed, null);
    }

    public void readWebEc(String sequenceId, final String dataToBeDisplayed, final String extraData) {
        try {
            EidLogger.logMessage("readWebEC  sequenceId=" + sequenceId + "     dataToBeDisplayed=" + dataToBeDisplayed, EidLogger.sequence);
            EidLogger.logMessage("   厂商   " + Build.MANUFACTURER, EidLogger.logLevel);
            // Clears the previous run's cancel flag and result, and sets readMode before any check
            // so that every failure below is reported with mode "3".
            AppConfig.readCancelled = false;
            AppConfig.lastResult = null;
            this.readMode = "3";
            if (!AppConfig.isInitialized()) {
                reportFailure(AppConfig.errorCode);
                return;
            }
            // Display text must be 1 to 140 characters: empty gives -13008 and longer gives
            // -13009.
            if (TextUtils.isEmpty(dataToBeDisplayed)) {
                reportFailure(-13008);
            } else if (dataToBeDisplayed.length() > 140) {
                reportFailure(-13009);
            } else {
                onStart();
                EidLogger.logMessage("  readWEBECImpl   读卡开始  ", EidLogger.sequence);
                this.currentData = dataToBeDisplayed;
                String buildRequestPacket = buildRequestPacket(sequenceId, dataToBeDisplayed, extraData);
                this.requestPacket = buildRequestPacket;
                // A request id is required. This failure goes through onFailed only, so no code is
                // sent over TCP.
                AppConfig.reqId = DeviceIdBuilder.splitRequestId();
                if (TextUtils.isEmpty(AppConfig.reqId)) {
                    onFailed(-13004);
                    return;
                }
                // Network work runs off the calling thread, because runWebEc blocks on socket
                // exchanges.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The server address is resolved once and cached in AppConfig.serverIp. A
                        // lookup failure clears it so the next call retries, and reports -13010
                        // through onFailed only.
                        if (TextUtils.isEmpty(AppConfig.serverIp)) {
                            try {
                                AppConfig.serverIp = InetAddress.getByName(AppConfig.serverHost).getHostAddress();
                                AppConfig.errorCode = 0;
                            } catch (UnknownHostException e) {
                                AppConfig.errorCode = -13010;
                                EidLogger.logException(e);
                                AppConfig.serverIp = null;
                                EidSignController.this.onFailed(AppConfig.errorCode);
                                return;
                            }
                        }
                        // seId is the device id followed by HexCodec.padding for the characters it
                        // lacks below 32.
                        forwardWebEc(EidSignController.this, AppConfig.cid, AppConfig.reqId, AppConfig.deviceId + HexCodec.padding(32 - AppConfig.deviceId.length()), EidSignController.getRequestPacket(EidSignController.this), EidSignController.getCurrentData(EidSignController.this), extraData);
                    }
                }).start();
            }
        } catch (SecurityException e) {
            // Only exceptions raised on the calling thread reach these handlers: SecurityException
            // maps to -13002 and anything else to -53001. The worker thread's steps report their
            // own failures.
            reportFailure(-13002);
            EidLogger.logException(e);
        } catch (Exception e2) {
            reportFailure(-53001);
            EidLogger.logException(e2);
        }
    }

    /**
     * Local time as 14 digits. A new SimpleDateFormat is made per call, so threads share no
     * formatter state.
     */
    public static String formatTimestamp() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
    }

    /**
     * Zero-pads to at least two digits: 3 gives "03", 12 stays "12" and 123 stays "123".
     */
    public static String formatTwoDigits(int i) {
        return new DecimalFormat("00").format(Integer.valueOf(i));
    }

    /**
     * Needs signEngine, which only getEidInfo sets. Returns an empty string after logging the
     * engine's last error when the result is not RC_00.
     */
    public final String performSign(String data) {
        StringResult stringResult = new StringResult();
        if (TeIDResultCode.RC_00.getIndex() == this.signEngine.eID_PerformSign(data, stringResult)) {
            return stringResult.data;
        }
        EidLogger.logMessage("getSignPacketError" + this.signEngine.eID_GetLastError(), EidLogger.logLevel);
        return "";
    }

    /**
     * Same start-up as readWebEc, but with readMode "4": the same display-text limits, a packet
     * built without extra data, a request id, and a worker that resolves the host and then runs
     * signEid.
     */
    public void readEidSign(String sequenceId, final String dataToBeDisplayed, final String signLabel, final String channel, final String extraInfo) {
        try {
            AppConfig.readCancelled = false;
            AppConfig.lastResult = null;
            this.readMode = "4";
            if (!AppConfig.isInitialized()) {
                reportFailure(AppConfig.errorCode);
                return;
            }
            if (TextUtils.isEmpty(dataToBeDisplayed)) {
                reportFailure(-13008);
            } else if (dataToBeDisplayed.length() > 140) {
                reportFailure(-13009);
            } else {
                onStart();
                EidLogger.logMessage("  readeIDSign   读卡开始  ", EidLogger.sequence);
                this.currentData = dataToBeDisplayed;
                String buildRequestPacket = buildRequestPacket(sequenceId, dataToBeDisplayed, null);
                this.requestPacket = buildRequestPacket;
                AppConfig.reqId = DeviceIdBuilder.splitRequestId();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(AppConfig.serverIp)) {
                            try {
                                AppConfig.serverIp = InetAddress.getByName(AppConfig.serverHost).getHostAddress();
                                AppConfig.errorCode = 0;
                            } catch (UnknownHostException e) {
                                AppConfig.errorCode = -13010;
                                EidLogger.logException(e);
                                AppConfig.serverIp = null;
                                EidSignController.this.onFailed(AppConfig.errorCode);
                                return;
                            }
                        }
                        forwardEidSign(EidSignController.this, AppConfig.cid, AppConfig.reqId, AppConfig.deviceId + HexCodec.padding(32 - AppConfig.deviceId.length()), EidSignController.getRequestPacket(EidSignController.this), EidSignController.getCurrentData(EidSignController.this), signLabel, channel, extraInfo);
                    }
                }).start();
            }
        } catch (SecurityException e) {
            reportFailure(-13002);
            EidLogger.logException(e);
        } catch (Exception e2) {
            reportFailure(-53001);
            EidLogger.logException(e2);
        }
    }

    /**
     * Runs on the worker thread. It connects, sends a type "23" business header, sends the
     * encrypted request, reads a header naming how many chunks follow and their total length,
     * fetches the chunks, then opens the wallet with the joined text. Any exception reports
     * -53001.
     */
    public final void runWebEc(String cid, String reqId, String seId, String dataToSign, String dataToBeDisplayed, String extraData) {
        try {
            EidLogger.logMessage("web EC   cid=" + cid + "   reqid=" + reqId + "   seid=" + seId + "   dataToBeDisplayed=" + dataToBeDisplayed + "    dataToSign=" + dataToSign, EidLogger.logLevel);
            int connectResult = TcpClient.getInstance().connect();
            // A nonzero connect result is itself the failure code.
            if (connectResult != 0) {
                reportFailure(connectResult);
                return;
            }
            int sendResult = TcpClient.getInstance().sendBizData(cid, reqId, seId, System.currentTimeMillis(), "23");
            if (sendResult == 0) {
                // Counters and a fresh ecUuid are set before the payload is built, since later
                // polls send this ecUuid as serialNumber and count from zero.
                this.ecQueryCount = 0;
                this.signQueryCount = 0;
                this.ecUuid = UUID.randomUUID().toString().replace("-", "");
                EidLogger.logMessage("    ecUUID+dataToSign++dataToBeDisplayed   " + this.ecUuid + ";" + dataToSign + ";" + dataToBeDisplayed, EidLogger.logLevel);
                EidLogger.logMessage("str2HexStr   3   " + HexCodec.strToHex(this.ecUuid + ";" + dataToSign + ";" + dataToBeDisplayed), EidLogger.logLevel);
                // The payload is "uuid;packet;display", plus ";extra" when extraData is given. It
                // is turned into hex and passed to encryptJNI with mode 1 and the shared key.
                String encrypted = TextUtils.isEmpty(extraData) ? EIDReadCardJNI.getInstance().encryptJNI(HexCodec.strToHex(this.ecUuid + ";" + dataToSign + ";" + dataToBeDisplayed), 1, AppConfig.encryptKey) : EIDReadCardJNI.getInstance().encryptJNI(HexCodec.strToHex(this.ecUuid + ";" + dataToSign + ";" + dataToBeDisplayed + ";" + extraData), 1, AppConfig.encryptKey);
                EidLogger.logMessage("web EC    encryptStr=" + encrypted, EidLogger.logLevel);
                String response = TcpClient.getInstance().exchangeRaw(HexCodec.hexToBytes(encrypted));
                EidLogger.logMessage("web EC    result=" + response, EidLogger.logLevel);
                // The reply is decrypted with mode 0 and read back through hex into text.
                byte[] decrypted = EIDReadCardJNI.getInstance().SM4DecryptJNI(response, 0);
                EidLogger.logMessage(" bbf " + decrypted.length, EidLogger.logLevel);
                String decryptedHex = HexCodec.bytesToHex(decrypted);
                EidLogger.logMessage(" readWEBECFun 业务数据解密   resultStrF  " + decryptedHex, EidLogger.logLevel);
                String resultStr = HexCodec.hexToStr(decryptedHex);
                EidLogger.logMessage(" resultStrF resultStrF=" + resultStr, EidLogger.logLevel);
                StringBuilder receiveData = new StringBuilder();
                // A success header is "000000", then a two-digit chunk count, then the total
                // length in decimal: "00000003512" means 3 chunks totalling 512 characters.
                if (!TextUtils.isEmpty(resultStr) && resultStr.startsWith("000000") && resultStr.length() > 6) {
                    EidLogger.logMessage("web EC   resultStrF= " + resultStr, EidLogger.logLevel);
                    int packetCount = Integer.parseInt(resultStr.substring(6, 8));
                    int dataLen = Integer.parseInt(resultStr.substring(8));
                    EidLogger.logMessage("web EC   getNum = " + packetCount + "   dataLen = " + dataLen, EidLogger.logLevel);
                    for (int index = 1; index <= packetCount; index++) {
                        // Chunk n is requested as hex FFFFFF plus its two-digit index, so chunk 3
                        // is FFFFFF03; indices start at 1.
                        String chunkResponse = TcpClient.getInstance().exchangeRaw(HexCodec.hexToBytes("FFFFFF" + formatTwoDigits(index)));
                        EidLogger.logMessage(" 解密完数据  1 " + chunkResponse, EidLogger.logLevel);
                        byte[] chunkBytes = EIDReadCardJNI.getInstance().SM4DecryptJNI(chunkResponse, 0);
                        EidLogger.logMessage(" 解密完数据  2 " + chunkBytes.length, EidLogger.logLevel);
                        String chunk = new String(chunkBytes, "UTF-8");
                        EidLogger.logMessage(" 解密完数据  3 " + chunk, EidLogger.logLevel);
                        if (TextUtils.isEmpty(chunk)) {
                            failWith(this, parseErrorCode(chunk));
                            return;
                        }
                        // A 6-character chunk starting with F is an error code, and the whole read
                        // fails with it.
                        if (chunk.startsWith("F") && chunk.length() == 6) {
                            failWith(this, parseErrorCode(chunk));
                            return;
                        }
                        receiveData.append(chunk);
                    }
                    // The socket is closed only after every chunk has arrived.
                    TcpClient.getInstance().closeSocket();
                    EidLogger.logMessage("web EC   receiveData = " + receiveData.toString(), EidLogger.logLevel);
                    // The joined text must match the announced length in characters. Without
                    // extraData the wallet opens in mode 0, so sign-pass polling comes next; with
                    // extraData it opens in mode 1, so e-cert polling comes next.
                    if (TextUtils.isEmpty(extraData)) {
                        if (receiveData.length() != dataLen) {
                            EidLogger.logMessage("web EC receiveData length: " + receiveData.length() + " receiveData = " + receiveData.toString() + "........dataLen:" + dataLen, EidLogger.logLevel);
                            reportFailure(-35006);
                            return;
                        } else {
                            EidLogger.logMessage("web EC   do  wallet 1  ", EidLogger.logLevel);
                            openWalletIntent(this.ecWalletUrl, receiveData.toString(), 0);
                            return;
                        }
                    }
                    if (receiveData.length() != dataLen) {
                        EidLogger.logMessage("web EC receiveData length: " + receiveData.length() + " receiveData = " + receiveData.toString() + "........dataLen:" + dataLen, EidLogger.logLevel);
                        reportFailure(-35006);
                        return;
                    } else {
                        EidLogger.logMessage("web EC   do  wallet 1  url ", EidLogger.logLevel);
                        openWalletIntent(this.ecWalletUrl, receiveData.toString(), 1);
                        return;
                    }
                }
                // No success header: decrypted text starting with F is taken as the error code,
                // and otherwise the raw reply is parsed as one.
                if (!TextUtils.isEmpty(resultStr) && resultStr.startsWith("F")) {
                    EidLogger.logMessage("web EC   错误1    ", EidLogger.logLevel);
                    failWith(this, parseErrorCode(resultStr));
                    return;
                }
                if (!TextUtils.isEmpty(response) && response.startsWith("F")) {
                    EidLogger.logMessage("web EC   错误1    ", EidLogger.logLevel);
                    failWith(this, parseErrorCode(response));
                    return;
                } else {
                    EidLogger.logMessage("web EC   错误2    ", EidLogger.logLevel);
                    failWith(this, parseErrorCode(response));
                    return;
                }
            }
            // A nonzero send result is reported as the failure code.
            reportFailure(sendResult);
        } catch (Exception e) {
            reportFailure(-53001);
            EidLogger.logException(e);
        }
    }

    /**
     * Launches a VIEW intent on url with data appended, then schedules polling. Mode 0 polls the
     * sign pass after 1 s, and any other mode polls the e-cert result after 3 s.
     */
    public final void openWalletIntent(String url, String data, int i) {
        EidLogger.logMessage("pass:" + data, EidLogger.logLevel);
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url + data));
        // 268435456 is FLAG_ACTIVITY_NEW_TASK, which lets startActivity run from a context that is
        // not an Activity.
        intent.setFlags(268435456);
        AppConfig.context.startActivity(intent);
        if (i == 0) {
            this.handler.sendEmptyMessageDelayed(60000001, 1000);
        } else {
            this.handler.sendEmptyMessageDelayed(60000002, 3000);
        }
    }

    /**
     * Turns a server code into an int. Every F becomes a minus sign, so "F12345" gives -12345, and
     * "22003" or "20002" gain a leading minus. Any other non-numeric text, including an empty
     * string, throws NumberFormatException to the caller.
     */
    public final int parseErrorCode(String code) {
        if (code.equals("22003") || code.equals("20002")) {
            code = "-" + code;
        }
        EidLogger.logMessage(" 错误码   " + code, EidLogger.logLevel);
        return Integer.parseInt(code.replaceAll("F", "-"));
    }

    /**
     * Posts a JSON body of queryType and serialNumber to the data-query service on serverIp and
     * queryPort. The counter is raised before sending, so the handler's cap counts queries sent.
     * queryType 0 is a sign-pass query tagged "sign"; anything else is an e-cert query tagged
     * "dataquery".
     */
    public final void queryResult(String serialNumber, int queryType) {
        try {
            String url = "http://" + AppConfig.serverIp + ":" + this.queryPort + "/idocr-dataquery/query/signpass.do";
            JSONObject body = new JSONObject();
            if (queryType == 0) {
                this.signQueryCount++;
                body.put("queryType", "SignPass");
            } else {
                this.ecQueryCount++;
                body.put("queryType", "EcertResult");
            }
            body.put("serialNumber", serialNumber);
            HttpRequestBuilder.getInstance().setUrl(url).setTag(queryType == 0 ? "sign" : "dataquery").setBody(body.toString()).setCallback(this.responseCallback).send();
        } catch (Exception e) {
            // Exceptions are only logged, so no reply arrives and polling stops without a failure
            // report.
            EidLogger.logException(e);
        }
    }

    /**
     * Runs on the worker thread. It checks label and channel, connects, sends a type "42" header,
     * gets the eID info and caller package, exchanges one encrypted request, and signs the
     * decrypted reply with the eID engine.
     */
    public final void signEid(String cid, String reqId, String seId, String dataToSign, String dataToBeDisplayed, String signLabel, String channel, String extraInfo) {
        try {
            // A label is rejected only when it is longer than 30 characters and contains both ';'
            // and '#'.
            if (!TextUtils.isEmpty(signLabel) && signLabel.length() > 30 && signLabel.contains(";") && signLabel.contains("#")) {
                reportFailure(-13009);
            } else if ((TextUtils.isEmpty(signLabel) || !TextUtils.isEmpty(channel)) && (!TextUtils.isEmpty(signLabel) || TextUtils.isEmpty(channel))) {
                // A channel of more than 18 characters gives -13009.
                if (!TextUtils.isEmpty(channel) && channel.length() > 18) {
                    reportFailure(-13009);
                    return;
                }
                EidLogger.logMessage("eIDSign   cid=" + cid + "   reqid=" + reqId + "   seid=" + seId, EidLogger.logLevel);
                int connectResult = TcpClient.getInstance().connect();
                if (connectResult == 0) {
                    String appPackage = AppConfig.getAppPackage();
                    EidLogger.logMessage("eIDSign   appPackage " + appPackage, EidLogger.logLevel);
                    if (TextUtils.isEmpty(appPackage)) {
                        EidLogger.logMessage("eIDSign   appPackage 失败  ", EidLogger.logLevel);
                        reportFailure(-13015);
                        return;
                    }
                    EidLogger.logMessage("cid" + cid + "reqid" + reqId + "seid" + seId, EidLogger.logLevel);
                    int sendResult = TcpClient.getInstance().sendBizData(cid, reqId, seId, System.currentTimeMillis(), "42");
                    if (sendResult == 0) {
                        // getEidInfo also sets signEngine, which performSign below needs, so it
                        // must run before signing.
                        String eidInfo = getEidInfo();
                        EidLogger.logMessage("eIDSign   eIDReqPacket  " + eidInfo, EidLogger.logLevel);
                        if (TextUtils.isEmpty(eidInfo)) {
                            EidLogger.logMessage("eIDSign   eIDReqPacket 失败  ", EidLogger.logLevel);
                            reportFailure(-33003);
                            return;
                        }
                        // The payload has seven ';'-separated fields: dataToSign in Base64 (flag 2
                        // is NO_WRAP, so no line breaks), display text, eID info, package,
                        // extraInfo, then label and channel, each trimmed or "N/A" when empty.
                        String encrypted = EIDReadCardJNI.getInstance().encryptJNI(HexCodec.strToHex(Base64.encodeToString(dataToSign.getBytes(), 2) + ";" + dataToBeDisplayed + ";" + eidInfo + ";" + appPackage + ";" + extraInfo + ";" + (TextUtils.isEmpty(signLabel) ? "N/A" : signLabel.trim()) + ";" + (!TextUtils.isEmpty(channel) ? channel.trim() : "N/A")), 1, AppConfig.encryptKey);
                        EidLogger.logMessage("eIDSign   encryptStr=" + encrypted, EidLogger.logLevel);
                        String response = TcpClient.getInstance().exchangeRaw(HexCodec.hexToBytes(encrypted));
                        EidLogger.logMessage("eIDSign   result= " + response, EidLogger.logLevel);
                        // Only one exchange is needed, so the socket is closed before the reply is
                        // decrypted.
                        TcpClient.getInstance().closeSocket();
                        byte[] decrypted = EIDReadCardJNI.getInstance().SM4DecryptJNI(response, 0);
                        EidLogger.logMessage(" eIDSign  bbf " + decrypted.length, EidLogger.logLevel);
                        String decryptedHex = HexCodec.bytesToHex(decrypted);
                        EidLogger.logMessage(" eIDSign 业务数据解密   resultStrF  " + decryptedHex, EidLogger.logLevel);
                        String resultStr = HexCodec.hexToStr(decryptedHex);
                        EidLogger.logMessage(" eIDSign  resultStrF " + resultStr, EidLogger.logLevel);
                        // A 6-character reply starting with F is an error code, so "F12345"
                        // reports -12345.
                        if (!TextUtils.isEmpty(resultStr) && resultStr.length() == 6 && resultStr.startsWith("F")) {
                            reportFailure(Integer.parseInt(resultStr.replace("F", "-")));
                            return;
                        }
                        EidLogger.logMessage(" eIDSign resultStrF :" + resultStr, EidLogger.logLevel);
                        String signPacket = performSign(resultStr);
                        EidLogger.logMessage(" eIDSign  eidSigmPacket " + signPacket, EidLogger.logLevel);
                        if (TextUtils.isEmpty(signPacket)) {
                            reportFailure(-33004);
                            return;
                        }
                        // On success, the request id and the signed packet go to onSignSuccess.
                        onSignSuccess(reqId, signPacket);
                        return;
                    }
                    reportFailure(sendResult);
                    return;
                }
                reportFailure(connectResult);
            } else {
                reportFailure(-13009);
            }
        } catch (Exception e) {
            reportFailure(-53001);
            EidLogger.logException(e);
        }
    }

    /**
     * Every failure goes both to the local listener and, with the current readMode, to the server
     * over TCP.
     */
    public final void reportFailure(int i) {
        onFailed(i);
        TcpClient.getInstance().sendSecureData(i, this.readMode);
    }

    /**
     * Gets the eID engine for AppConfig.context and stores it in signEngine. Returns the engine's
     * info string, or an empty string when the result is not RC_00.
     */
    public final String getEidInfo() {
        ReqParams reqParams = new ReqParams();
        reqParams.setServiceId("dsfdsfsf");
        this.signEngine = TeIDSignEngine.eID_GetInstance(AppConfig.context);
        StringResult stringResult = new StringResult();
        long getInfoResult = this.signEngine.eID_GetInfo(reqParams, stringResult);
        if (TeIDResultCode.RC_00.getIndex() == getInfoResult) {
            return stringResult.data;
        }
        return "";
    }
}
