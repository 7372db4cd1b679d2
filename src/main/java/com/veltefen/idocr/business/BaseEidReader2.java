/*
 * Bridges card-reading work to listener callbacks on the main thread. init checks its arguments,
 * stores them in static AppConfig fields and reports back through initListener. The read, APDU,
 * sign and failure methods check AppConfig.stopped, close the NFC link (or the TCP socket when
 * signing) and post a message whose what code picks a handler branch. The handler then sets the
 * request id and identity on read results, clears AppConfig.reqIdSuffix and calls resultListener,
 * so callbacks arrive on the main thread in the order they were posted.
 */
package com.veltefen.idocr.business;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.veltefen.idocr.sdk.VelteFenSE;
import com.veltefen.idocr.sdk.bean.VeltefenResult;
import com.veltefen.idocr.sdk.listener.OnEidInitListener;
import com.veltefen.idocr.sdk.listener.OnGetResultListener;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The only instance state is the two listener references; all configuration sits in static
 * AppConfig fields, so every instance shares it.
 */
public abstract class BaseEidReader2 implements VelteFenSE {

    /**
     * Set at the start of init; while it is null, the init success and failure messages are
     * dropped without a callback.
     */
    public OnEidInitListener initListener;
    /**
     * Receives read, sign and failure results; while it is null, the handler drops those messages
     * without notifying anyone.
     */
    public OnGetResultListener resultListener;

    /**
     * Checks run in a fixed order and stop at the first failure, so one error code is reported:
     * null context -53007, empty server address -53009, port outside 1..65535 -53010, empty device
     * id -13001, then a device id whose length is neither 20 nor 7 -13003. For example, a
     * 12-character deviceId with port 8080 reports -13003. sysType is taken as the port, and only
     * the null-context case leaves AppConfig.errorCode unchanged.
     */
    public void init(Context context, String deviceId, String serverIp, int sysType, int expectedMode, OnEidInitListener listener) {
        // Cleared first so an earlier stop does not silence this session; it stays cleared even
        // when a check below fails.
        AppConfig.stopped = false;

        // Stored before any check so that the failure path can still reach the caller.
        this.initListener = listener;
        if (context == null) {
            onInitFailed(-53007);
            return;
        }
        AppConfig.context = context;
        if (serverIp == null || "".endsWith(serverIp)) {
            AppConfig.errorCode = -53009;
            onInitFailed(-53009);
            return;
        }
        int port = sysType;
        if (port <= 0 || port > 65535) {
            AppConfig.errorCode = -53010;
            onInitFailed(-53010);
            return;
        }
        if (TextUtils.isEmpty(deviceId)) {
            AppConfig.errorCode = -13001;
            onInitFailed(-13001);
            return;
        }
        if (deviceId.length() != 20 && deviceId.length() != 7) {
            AppConfig.errorCode = -13003;
            onInitFailed(-13003);
            return;
        }
        // Reached only when every check passes, so an error code left by an earlier failed init is
        // wiped here.
        AppConfig.errorCode = 0;
        EidLogger.logMessage("初始化ip:" + serverIp + ",length:" + serverIp.length(), EidLogger.sequence);

        // isExpectedMode is true only when the caller's mode equals the preset
        // AppConfig.expectedMode, while AppConfig.mode keeps the raw value either way.
        if (expectedMode == AppConfig.expectedMode) {
            AppConfig.isExpectedMode = true;
        } else {
            AppConfig.isExpectedMode = false;
        }
        AppConfig.serverIp = serverIp;
        AppConfig.cid = deviceId;
        AppConfig.serverPort = port;
        AppConfig.mode = expectedMode;

        onInitSuccess();
    }

    public void onInitSuccess() {
        // A new id on each successful init: the UUID's 36 characters lose their four dashes,
        // leaving a 32-character hex string.
        AppConfig.deviceId = UUID.randomUUID().toString().replace("-", "");
        // Posting instead of calling initListener here makes onSuccess run on the main thread
        // rather than inside init.
        handler.sendEmptyMessage(20000000);
    }

    /**
     * The code travels in arg1 and is read back in the 21111111 branch.
     */
    public void onInitFailed(int errorCode) {
        Message msg = new Message();
        msg.what = 21111111;
        msg.arg1 = errorCode;
        handler.sendMessage(msg);
    }

    /**
     * Passing null clears the listener, after which results are dropped.
     */
    public void setResultListener(OnGetResultListener listener) {
        if (listener != this.resultListener) {
            this.resultListener = listener;
        }
    }

    /**
     * Once AppConfig.stopped is set this returns without posting, though the log line is still
     * written.
     */
    public void startRead() {
        EidLogger.logMessage("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~开始读卡~~~~~~~~~~~~~~~~~~~~~~~~~~~~~", EidLogger.sequence);
        if (AppConfig.stopped) {
            return;
        }
        handler.sendEmptyMessage(10000001);
    }

    public void notifyApdu() {
        EidLogger.logMessage("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~指令执行~~~~~~~~~~~~~~~~~~~~~~~~~~~~~", EidLogger.sequence);
        if (AppConfig.stopped) {
            return;
        }
        handler.sendEmptyMessage(10000002);
    }

    /**
     * Leaves AppConfig.reqId untouched; the 30000003 branch puts it on the result later.
     */
    public void onReadSuccess(VeltefenResult result) {
        if (AppConfig.stopped) {
            return;
        }

        // data carrying this marker prefix is hex-encoded after the prefix
        if (result != null && !TextUtils.isEmpty(result.getData()) && result.getData().startsWith("41414141414141454444")) {
            // The 20-character marker is cut off, and the remaining hex text is decoded to bytes
            // and rebuilt as a String using the platform default charset.
            result.setData(new String(HexCodec.decode(result.getData().substring(20))));
        }

        // The NFC link is closed and reading cleared before posting, so both happen even when no
        // listener receives the result.
        NfcTransceiver.getInstance().close();
        AppConfig.reading = false;

        EidLogger.logMessage("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~读卡成功~~~~~~~~~~~~~~~~~~~~~~~~~~~~~", EidLogger.sequence);

        Message msg = new Message();
        // 30000003 makes the handler apply the suffix rule and copy AppConfig.reqId onto the
        // result; onReadSuccessRaw posts 30000004, which does neither.
        msg.what = 30000003;
        msg.obj = result;
        handler.sendMessage(msg);
    }

    /**
     * Prepares the result exactly as onReadSuccess does; only the message code differs.
     */
    public void onReadSuccessRaw(VeltefenResult result) {
        if (AppConfig.stopped) {
            return;
        }

        if (result != null && !TextUtils.isEmpty(result.getData()) && result.getData().startsWith("41414141414141454444")) {
            result.setData(new String(HexCodec.decode(result.getData().substring(20))));
        }

        NfcTransceiver.getInstance().close();
        AppConfig.reading = false;

        EidLogger.logMessage("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~读卡成功~~~~~~~~~~~~~~~~~~~~~~~~~~~~~", EidLogger.sequence);

        Message msg = new Message();
        msg.what = 30000004;
        msg.obj = result;
        handler.sendMessage(msg);
    }

    /**
     * The code goes in arg1, and the handler turns it into text through ErrorMessages.
     */
    public void onReadFailed(int errorCode) {
        if (AppConfig.stopped) {
            return;
        }

        EidLogger.logMessage("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~读卡失败~~~~~~~~~~~~~~~~~~~~~~~~~~~~~错误码:" + errorCode, EidLogger.sequence);

        NfcTransceiver.getInstance().close();
        AppConfig.reading = false;

        Message msg = new Message();
        msg.what = 90000009;
        msg.arg1 = errorCode;
        handler.sendMessage(msg);
    }

    /**
     * The caller's text goes in obj instead, and the handler reports it with code -1 and an empty
     * request id.
     */
    public void onReadFailedWithMessage(int errorCode, String errorMessage) {
        if (AppConfig.stopped) {
            return;
        }

        EidLogger.logMessage("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~读卡失败~~~~~~~~~~~~~~~~~~~~~~~~~~~~~错误码:" + errorCode, EidLogger.sequence);

        NfcTransceiver.getInstance().close();
        AppConfig.reading = false;

        Message msg = new Message();
        msg.what = 90000010;
        msg.obj = errorMessage;
        handler.sendMessage(msg);
    }

    /**
     * Unlike the read paths, this closes the TCP socket instead of the NFC link and hands the
     * result to the handler as a JSON string.
     */
    public void onSignSuccess(String reqId, String packetData) {
        if (AppConfig.stopped) {
            return;
        }

        // splice the configured suffix into the request id
        if (!TextUtils.isEmpty(reqId) && AppConfig.customReqIdEnabled
                && !TextUtils.isEmpty(AppConfig.reqIdSuffix)
                && reqId.length() == 40) {
            // Characters 18 and 19 of a 40-character id are replaced by the suffix, so a
            // two-character suffix keeps the length at 40 and a longer one makes the id longer.
            reqId = reqId.substring(0, 18) + AppConfig.reqIdSuffix + reqId.substring(20);
        }

        EidLogger.logMessage("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~eID签名成功~~~~~~~~~~~~~~~~~~~~~~~~~~~~~", EidLogger.sequence);

        AppConfig.reading = false;

        // Any exception inside the try, including one from closing the socket, is only logged; the
        // message is still posted with whatever fields were already put.
        JSONObject result = new JSONObject();
        try {
            result.put("reqID", reqId);
            result.put("packetData", packetData);

            TcpClient.getInstance().closeSocket();
        } catch (Exception ex) {
            EidLogger.logException(ex);
        }

        Message msg = new Message();
        msg.what = 50000005;
        msg.obj = result.toString();
        handler.sendMessage(msg);
    }

    /**
     * Bound to the main looper, so every listener callback runs on the main thread. All branches
     * except the two init ones check AppConfig.stopped again, because a stop can come between
     * posting and delivery.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10000001:
                    if (resultListener != null && !AppConfig.stopped) {
                        EidLogger.logMessage("读卡开始", EidLogger.sequence);
                        resultListener.onStart();
                    }
                    break;
                case 10000002:
                    if (resultListener != null && !AppConfig.stopped) {
                        EidLogger.logMessage("指令执行", EidLogger.sequence);
                        resultListener.onApdu();
                    }
                    break;
                case 20000000:
                    if (initListener != null) {
                        initListener.onSuccess();
                    }
                    break;
                case 21111111:
                    if (initListener != null) {
                        int errorCode = msg.arg1;
                        EidLogger.logMessage("初始化失败，错误码:" + errorCode, EidLogger.sequence);
                        initListener.onFailed(errorCode);
                    }
                    break;
                case 30000003:
                    if (resultListener != null && !AppConfig.stopped) {

                        VeltefenResult res = (VeltefenResult) msg.obj;

                        EidLogger.logMessage(" msg.obj:" + AppConfig.reqId, EidLogger.sequence);
                        // The suffix rule rewrites AppConfig.reqId itself, not only the copy set
                        // on this result.
                        if (!TextUtils.isEmpty(AppConfig.reqId)) {

                            if (AppConfig.customReqIdEnabled && !TextUtils.isEmpty(AppConfig.reqIdSuffix) && AppConfig.reqId.length() == 40) {
                                AppConfig.reqId = AppConfig.reqId.substring(0, 18) + AppConfig.reqIdSuffix + AppConfig.reqId.substring(20);
                            }

                            res.setReqId(AppConfig.reqId);
                        }

                        EidLogger.logMessage(" msg.obj:" + AppConfig.reqId, EidLogger.sequence);

                        // An identity is extracted in two cases. With prefixedData set, the data
                        // must start with the marker in either letter case, and occurrences of the
                        // doubled uppercase marker are collapsed to one first. Without it, the
                        // data must be exactly 512 or 514 characters long. Any other data reaches
                        // the listener without setIdentity being called.
                        if (AppConfig.prefixedData && !TextUtils.isEmpty(res.getData())
                                && (res.getData().startsWith("AAAAAA9669050800009001000400") || res.getData().startsWith("aaaaaa9669050800009001000400"))) {

                            if (res.getData().startsWith("AAAAAA9669050800009001000400AAAAAA9669050800009001000400")) {
                                res.setData(res.getData().replace("AAAAAA9669050800009001000400AAAAAA9669050800009001000400", "AAAAAA9669050800009001000400"));
                            }

                            String data = res.getData();
                            res.setIdentity(IdentityUtils.extractIdentity(data));
                        } else if (!AppConfig.prefixedData && !TextUtils.isEmpty(res.getData()) && res.getData().length() == 512
                                || !AppConfig.prefixedData && !TextUtils.isEmpty(res.getData()) && res.getData().length() == 514) {
                            String data = res.getData();
                            res.setIdentity(IdentityUtils.extractIdentity(data));
                        }

                        EidLogger.logMessage("读卡成功，reqId:" + res.getReqId(), EidLogger.sequence);
                        // The suffix is cleared before the callback, so it shapes at most this one
                        // result unless it is set again.
                        AppConfig.lastReadTime = System.currentTimeMillis();
                        AppConfig.reqIdSuffix = null;
                        resultListener.onSuccess(res);
                    }

                    break;

                // Identity handling matches 30000003, but the result's request id stays as the
                // reader set it.
                case 30000004:
                    if (resultListener != null && !AppConfig.stopped) {

                        VeltefenResult res = (VeltefenResult) msg.obj;

                        EidLogger.logMessage(" msg.obj:" + AppConfig.reqId, EidLogger.sequence);

                        if (AppConfig.prefixedData && !TextUtils.isEmpty(res.getData())
                                && (res.getData().startsWith("AAAAAA9669050800009001000400") || res.getData().startsWith("aaaaaa9669050800009001000400"))) {

                            if (res.getData().startsWith("AAAAAA9669050800009001000400AAAAAA9669050800009001000400")) {
                                res.setData(res.getData().replace("AAAAAA9669050800009001000400AAAAAA9669050800009001000400", "AAAAAA9669050800009001000400"));
                            }

                            String data = res.getData();
                            res.setIdentity(IdentityUtils.extractIdentity(data));
                        } else if (!AppConfig.prefixedData && !TextUtils.isEmpty(res.getData()) && res.getData().length() == 512
                                || !AppConfig.prefixedData && !TextUtils.isEmpty(res.getData()) && res.getData().length() == 514) {
                            String data = res.getData();
                            res.setIdentity(IdentityUtils.extractIdentity(data));
                        }

                        EidLogger.logMessage("读卡成功，reqId:" + res.getReqId(), EidLogger.sequence);
                        AppConfig.lastReadTime = System.currentTimeMillis();
                        AppConfig.reqIdSuffix = null;
                        resultListener.onSuccess(res);
                    }

                    break;
                // The signing result is rebuilt from its JSON string; if parsing fails, reqID and
                // packetData stay null and the listener still gets a result.
                case 50000005:
                    if (resultListener != null && !AppConfig.stopped) {
                        String data = (String) msg.obj;
                        EidLogger.logMessage("读卡成功，json:" + data, EidLogger.sequence);
                        String reqID = null, packetData = null;
                        try {
                            JSONObject dataJson = new JSONObject(data);
                            reqID = (String) dataJson.get("reqID");
                            packetData = (String) dataJson.get("packetData");
                        } catch (JSONException ex) {
                            EidLogger.logException(ex);
                        }
                        AppConfig.reqIdSuffix = null;
                        resultListener.onSuccess(new VeltefenResult(reqID, packetData));
                    }
                    break;
                case 90000009:
                    if (resultListener != null && !AppConfig.stopped) {
                        int errorCode = msg.arg1;
                        EidLogger.logMessage("读卡失败，错误码:" + errorCode, EidLogger.sequence);
                        AppConfig.reqIdSuffix = null;
                        // On failure the reported id is AppConfig.reqId behind a fixed prefix, or
                        // an empty string when no id is known.
                        String reqId = "";
                        if (!TextUtils.isEmpty(AppConfig.reqId)) {
                            reqId = "jlbizid" + AppConfig.reqId;
                        }

                        resultListener.onFailed(errorCode, ErrorMessages.getMessage(errorCode), reqId);
                    }
                    break;

                case 90000010:
                    if (resultListener != null && !AppConfig.stopped) {
                        String errorMessage = (String) msg.obj;
                        EidLogger.logMessage("读卡失败，错误信息:" + errorMessage, EidLogger.sequence);
                        AppConfig.reqIdSuffix = null;

                        resultListener.onFailed(-1, errorMessage, "");
                    }
                    break;
            }
        }
    };
}
