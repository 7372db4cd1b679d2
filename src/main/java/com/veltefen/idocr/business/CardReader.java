/*
 * Runs identity card reads as a single shared instance, with results and errors reported through
 * the onStart, onSuccess and onFailed hooks inherited from BaseEidReader. startRead checks its
 * input and the static AppConfig state, then startReadLoop does the work on a background thread:
 * it resolves the server address, connects TcpClient, gets a request id and makes a native or
 * remote attempt, retrying until AppConfig.readCount is reached. startReadByType sends the read
 * through ServerClient instead, which hands comma-separated APDU strings to transceiveApdus.
 * fillIdentity copies a TypeAReader result into the outgoing VeltefenResult.
 */
package com.veltefen.idocr.business;

import android.text.TextUtils;

import com.veltefen.idocr.sdk.bean.VeltefenResult;
import com.veltefen.idocr.sdk.bean.IdentityBean;
import com.veltefen.idocr.sdk.listener.VelteFenReadCardCallBack;
import com.veltefen.jni.EIDReadCardJNI;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * 读卡组件
 */
public class CardReader extends BaseEidReader {

    public static CardReader instance;

    /**
     * Creates the instance only on first use. The outer null test avoids taking the lock once the
     * instance exists, and the inner test stops two threads that both passed the outer test from
     * building two objects.
     */
    public static CardReader getInstance() {
        if (instance == null) {
            synchronized (CardReader.class) {
                if (instance == null) {
                    instance = new CardReader();
                }
            }
        }
        return instance;
    }

    // 逐条发送以逗号分隔的APDU并拼接响应，失败时重试一次
    public String transceiveApdus(String apdus, VelteFenReadCardCallBack velteFenReadCardCallBack) {
        // Each entry of the comma-separated list is hex-decoded, sent through the caller's
        // transceiveTypeB and hex-encoded back, and the responses are joined with no separator.
        // For example, "0102,0304" makes two calls, and replies R1 and R2 give "R1R2".
        StringBuilder builder = new StringBuilder();
        String[] apduList = apdus.split(",");
        for (int i = 0; i < apduList.length; i++) {
            String resp = null;
            try {
                byte[] bytes = velteFenReadCardCallBack.transceiveTypeB(HexCodec.decode(apduList[i]));
                resp = HexCodec.encode(bytes);
            } catch (Exception ex) {
                try {
                    byte[] bytes = velteFenReadCardCallBack.transceiveTypeB(HexCodec.decode(apduList[i]));
                    resp = HexCodec.encode(bytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            builder.append(resp);
        }
        return builder.toString();
    }

    public void startRead(int mode, VelteFenReadCardCallBack velteFenReadCardCallBack, String requestId){
        // The request id is decoded into AppConfig.readParam before the read starts, because every
        // readCardJNI call in startReadLoop passes that field to native code.
        AppConfig.readParam = HexCodec.decodeParam(requestId);
        startRead(mode, velteFenReadCardCallBack);
    }

    public void startReadLoop() {

        EidLogger.logMessage("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~读卡开始~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ip:" + AppConfig.ipAddress, EidLogger.sequence);
        // The whole exchange runs on a new thread, so startRead returns at once. Callers learn the
        // outcome only through onSuccess or onFailed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                VeltefenResult veltefenResult = null;
                // The host name is resolved only when no address is cached. On failure the thread
                // reports -13010 and ends before the loop starts.
                if (TextUtils.isEmpty(AppConfig.ipAddress)) {
                    try {
                        AppConfig.ipAddress = InetAddress.getByName(AppConfig.hostName).getHostAddress();
                        AppConfig.errorCode = 0;
                    } catch (UnknownHostException e) {
                        AppConfig.errorCode = -13010;
                        EidLogger.logException(e);
                        AppConfig.ipAddress = null;
                        onFailed(AppConfig.errorCode);
                        return;
                    }
                }
                // flag holds the outcome of the last step: a positive value means success, and
                // anything else is the error code finally passed to onFailed. readNum counts
                // native read attempts against AppConfig.readCount.
                int flag = 0;
                int readNum = 0;
                int readMode;
                // 读卡失败时按readCount重试，readMode为2时只读一次
                do {
                    try {
                        // Checked at the top of every pass: a positive flag from the previous
                        // attempt, or release() having set AppConfig.released, stops further
                        // attempts.
                        if (flag > 0 || AppConfig.released) {
                            break;
                        }
                        onStart();
                        // A connect result other than 0 ends the loop, and that result becomes the
                        // final flag after the NFC channel and the socket are closed.
                        flag = TcpClient.getInstance().connect();
                        if (flag != 0) {
                            NfcTransceiver.getInstance().close();
                            TcpClient.getInstance().closeSocket();
                            break;
                        }
                        EidLogger.logMessage("tcpflag    " + flag, EidLogger.sequence);

                        long currTime = System.currentTimeMillis();
                        // A request id is taken for each attempt. An empty one ends the loop with
                        // -13004.
                        AppConfig.reqId = DeviceIdBuilder.splitRequestId();
                        if(TextUtils.isEmpty(AppConfig.reqId)){
                            flag = -13004;
                            break;
                        }
                        EidLogger.logMessage("data_reqid" + AppConfig.reqId, EidLogger.sequence);
                        EidLogger.logMessage("data_mimei" + AppConfig.deviceId, EidLogger.sequence);
                        // readMode 1, or skipNetwork, takes the native read path. Any other mode
                        // reads through TypeAReader.readRemote.
                        if (AppConfig.readMode == 1 || AppConfig.skipNetwork) {
                            veltefenResult = new VeltefenResult(AppConfig.reqId);
                            int readCardResult;
                            // The four readCardJNI calls differ only in their last two arguments.
                            // The second-to-last is 1 when AppConfig.readTypeFlag is true and 0
                            // otherwise, and the last is 1 when customSnEnabled is true and 0
                            // otherwise.
                            if (!AppConfig.readTypeFlag) {
                                EidLogger.logMessage("data_mimeiN" + AppConfig.reqId, EidLogger.sequence);

                                if (AppConfig.customSnEnabled) {
                                    readCardResult = EIDReadCardJNI.getInstance().readCardJNI(AppConfig.sessionToken, AppConfig.deviceId, AppConfig.reqId, AppConfig.readLength, currTime, AppConfig.timeoutSec, 1,
                                            AppConfig.paramX, AppConfig.paramY, AppConfig.paramT, AppConfig.readParam, AppConfig.getDataFromSdk ? 1 : 0, AppConfig.buildParams(), AppConfig.paramA, veltefenResult, AppConfig.readPicture ? 1 : 0, 0, 1);
                                } else {
                                    readCardResult = EIDReadCardJNI.getInstance().readCardJNI(AppConfig.sessionToken, AppConfig.deviceId, AppConfig.reqId, AppConfig.readLength, currTime, AppConfig.timeoutSec, 1,
                                            AppConfig.paramX, AppConfig.paramY, AppConfig.paramT, AppConfig.readParam, AppConfig.getDataFromSdk ? 1 : 0, AppConfig.buildParams(), AppConfig.paramA, veltefenResult, AppConfig.readPicture ? 1 : 0, 0, 0);
                                }
                            } else {
                                if (AppConfig.customSnEnabled) {
                                    readCardResult = EIDReadCardJNI.getInstance().readCardJNI(AppConfig.sessionToken, AppConfig.deviceId, AppConfig.reqId, AppConfig.readLength, currTime, AppConfig.timeoutSec, 1,
                                            AppConfig.paramX, AppConfig.paramY, AppConfig.paramT, AppConfig.readParam, AppConfig.getDataFromSdk ? 1 : 0, AppConfig.buildParams(), AppConfig.paramA, veltefenResult, AppConfig.readPicture ? 1 : 0, 1, 1);
                                } else {
                                    readCardResult = EIDReadCardJNI.getInstance().readCardJNI(AppConfig.sessionToken, AppConfig.deviceId, AppConfig.reqId, AppConfig.readLength, currTime, AppConfig.timeoutSec, 1,
                                            AppConfig.paramX, AppConfig.paramY, AppConfig.paramT, AppConfig.readParam, AppConfig.getDataFromSdk ? 1 : 0, AppConfig.buildParams(), AppConfig.paramA, veltefenResult, AppConfig.readPicture ? 1 : 0, 1, 0);
                                }
                            }
                            EidLogger.logMessage(" flag= " + readCardResult, EidLogger.logLevel);
                            // The native result becomes flag as follows: -93001 and okCode both
                            // map to -1, and every other value is kept. A -1 then becomes -93003
                            // unless allowNoData is set. For example, a native result of 5 gives
                            // flag 5, which ends the loop on the next pass and leads to onSuccess.
                            if (readCardResult != -93001 && readCardResult != AppConfig.okCode) {
                                flag = readCardResult;
                            } else {
                                flag = -1;
                            }
                            if (flag == -1 && !AppConfig.allowNoData) {
                                flag = -93003;
                            }
                            readNum++;
                            AppConfig.readAttempts = readNum;
                            EidLogger.logMessage("  sendSD  mreqid = " + AppConfig.reqId, EidLogger.logLevel);

                            // The status is reported to the server, tagged "0", only when the
                            // native result differs from okCode.
                            if (AppConfig.okCode != readCardResult) {
                                EidLogger.logMessage("  while last  " + TcpClient.getInstance().sendSecureData(flag, "0"), EidLogger.logLevel);
                            }
                        } else {
                            veltefenResult = new VeltefenResult(AppConfig.reqId);
                            // The device id is right-padded to 32 characters. A 20-character id,
                            // for example, gets padding(12).
                            String authCommand = AppConfig.deviceId + HexCodec.padding(32 - AppConfig.deviceId.length());
                            flag = TypeAReader.getInstance().readRemote(AppConfig.sessionToken, AppConfig.reqId, authCommand, currTime);
                            // On this path -93001 becomes -1 without the allowNoData step that the
                            // native path applies. The status is always sent, tagged "2".
                            if (flag == -93001) {
                                flag = -1;
                            }
                            EidLogger.logMessage("  while last  " + flag+"==", EidLogger.logLevel);
                            EidLogger.logMessage("  while last  " + TcpClient.getInstance().sendSecureData(flag, "2") + "==", EidLogger.logLevel);

                            // Identity fields are filled only when the SDK is asked to return card
                            // data and TypeAReader kept a result.
                            if (AppConfig.getDataFromSdk && TypeAReader.getInstance().lastResult() != null) {
                                ApduResult lastResult = TypeAReader.getInstance().lastResult();
                                veltefenResult = fillIdentity(lastResult, veltefenResult);
                            }
                        }
                        // The socket is closed after every attempt, so each pass opens a fresh
                        // connection.
                        TcpClient.getInstance().closeSocket();
                        EidLogger.logMessage("  while 2 flag  " + flag + "  readnum  " + readNum, EidLogger.logLevel);
                        // -13014 forces readNum up to readCount so that the check below ends the
                        // retries at once.
                        if(flag == -13014){
                            readNum = AppConfig.readCount;
                        }
                        // With readCount 3, native attempts 1 and 2 go on to another pass and
                        // attempt 3 stops. With readCount 0, the loop stops after the first
                        // attempt.
                        if (readNum >= AppConfig.readCount) {
                            break;
                        }
                        // The mode is read again after each pass, and mode 2 ends the do-while
                        // after a single attempt.
                        readMode = AppConfig.readMode;
                    } catch (Exception e) {
                        // Any exception inside an attempt reports -1, closes the socket and ends
                        // the thread at once, without the result dispatch below.
                        onFailed(-1);
                        EidLogger.logException(e);
                        TcpClient.getInstance().closeSocket();
                        return;
                    }
                } while (readMode != 2);

                // Only a positive flag counts as success. veltefenResult is the object built in
                // the last attempt.
                if (flag > 0) {
                    EidLogger.logMessage("readCard success" + flag, EidLogger.sequence);
                    onSuccess(veltefenResult);
                } else {
                    EidLogger.logMessage("readCard failed" + flag, EidLogger.sequence);
                    onFailed(flag);
                }
                try {
                    NfcTransceiver.getInstance().close();
                    TcpClient.getInstance().closeSocket();
                } catch (Exception e) {
                    EidLogger.logException(e);
                }
                // Clearing reading lets the next startRead or startReadByType begin a new read.
                // Until then, those calls return without starting anything.
                AppConfig.reading = false;
            }
        }).start();
    }

    /**
     * 初始化读卡参数
     * @param readMode
     * @param velteFenReadCardCallBack
     */
    public void startRead (int readMode, VelteFenReadCardCallBack velteFenReadCardCallBack) {
        // Stop flags from an earlier release or cancel are reset before validation, so a read
        // started now is not stopped by them.
        AppConfig.released = false;
        AppConfig.readCallback = velteFenReadCardCallBack;
        AppConfig.cancelled = false;
        AppConfig.retryCount = 0;

        try{
            // The checks run in order, and the first one that fails reports its code. If a read is
            // already running, nothing happens and no callback fires.
            if (velteFenReadCardCallBack == null) {
                onFailed(-53020);
            } else if (readMode != 1
                    && readMode != 2) {
                onFailed(-13009);
            } else if (!AppConfig.isReady()) {
                onFailed(AppConfig.errorCode);
            } else if(!AppConfig.reading) {
                AppConfig.readMode = readMode;
                AppConfig.startTime = System.currentTimeMillis();
                AppConfig.reading = true;
                getInstance().startReadLoop();
            }
        } catch (Exception e) {
            onFailed(-13002);
            EidLogger.logException(e);
        }
    }

    /**
     * Runs the same checks as startRead, but calls onStart here and hands the read to the
     * server-driven flow instead of the read loop.
     */
    public void startReadByType(String requestId, int readMode, VelteFenReadCardCallBack velteFenReadCardCallBack) {
        AppConfig.released = false;
        AppConfig.readCallback = velteFenReadCardCallBack;
        AppConfig.cancelled = false;
        AppConfig.retryCount = 0;

        try{
            if (velteFenReadCardCallBack == null) {
                onFailed(-53020);
            } else if (readMode != 1
                    && readMode != 2) {
                onFailed(-13009);
            } else if (!AppConfig.isReady()) {
                onFailed(AppConfig.errorCode);
            } else if(!AppConfig.reading) {
                AppConfig.readMode = readMode;
                onStart();
                AppConfig.startTime = System.currentTimeMillis();
                AppConfig.reading = true;
                getInstance().startRemoteRead(requestId, velteFenReadCardCallBack);
            }
        } catch (Exception e) {
            onFailed(-13002);
            EidLogger.logException(e);
        }
    }

    public void startRemoteRead(String requestId, VelteFenReadCardCallBack velteFenReadCardCallBack) {

        EidLogger.logMessage("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~读卡开始~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ip:" + AppConfig.ipAddress, EidLogger.sequence);
        EidLogger.logMessage("sn:" + DeviceSerialReader.readDeviceId(), EidLogger.sequence);

        // ServerClient drives the exchange. It asks for APDUs through handleCommand and ends with
        // onResult, onFailed or onTimeout, each of which is forwarded to this reader's result
        // hooks.
        ServerClient.getInstance().requestCardRead(requestId, DeviceSerialReader.readDeviceId(), new DataCallback() {
            @Override
            public void onResult(String result) {
                // The string returned by the server becomes both the global request id and the id
                // of the result passed to onSuccess.
                AppConfig.reqId = result;
                VeltefenResult veltefenResult = new VeltefenResult(result);
                CardReader.this.onSuccess(veltefenResult);
            }

            @Override
            public void onFailed(String errorCode) {
                // 以F开头的错误信息为十六进制编码的文本
                if(errorCode.startsWith("F")) {
                    errorCode = errorCode.substring(1);
                    errorCode = new String(HexCodec.decode(errorCode));
                }
                CardReader.this.onFailed(-1, errorCode);
            }

            @Override
            public String handleCommand(String apdus) {
                return transceiveApdus(apdus, velteFenReadCardCallBack);
            }

            @Override
            public void onTimeout() {
                CardReader.this.onFailed(-22003);
            }
        });
    }


    /**
     * Classify is fixed to "2" and id type to "01". Nation must parse as an integer, or
     * Integer.parseInt throws. A trimmed sex value of "1" maps to 男 and every other value to 女.
     * The picture bytes are stored as hex.
     */
    public final VeltefenResult fillIdentity(ApduResult lastResult, VeltefenResult veltefenResult) {
        IdentityBean identityBean = new IdentityBean();
        identityBean.setAddress(lastResult.address);
        identityBean.setBeginTime(lastResult.beginTime);
        identityBean.setBirthDate(lastResult.birthDate);
        identityBean.setClassify("2");
        identityBean.setEndTime(lastResult.endTime);
        identityBean.setIdnum(lastResult.idNum);
        identityBean.setIdType("01");
        identityBean.setName(lastResult.name);
        identityBean.setNation(IdentityUtils.toNationName(Integer.parseInt(lastResult.nation)));
        if (lastResult.sex.trim().equals("1")) {
            identityBean.setSex("男");
        } else {
            identityBean.setSex("女");
        }
        identityBean.setSigningOrganization(lastResult.signingOrganization);
        identityBean.setPicture(HexCodec.encode(lastResult.picture));
        veltefenResult.setIdentity(identityBean);
        return veltefenResult;
    }
}
