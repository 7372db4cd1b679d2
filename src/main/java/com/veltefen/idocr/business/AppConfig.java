/*
 * Holds the SDK's global state as public static fields shared by all callers: setup values, read
 * settings, device and message options, and the state of the current card read. Readiness comes
 * from errorCode, which starts nonzero and reads as ready only once it becomes 0; isReady and
 * isInitialized give the same answer. The small helpers build pieces of request text from these
 * fields, so the fields they read must be set before they are called.
 */
package com.veltefen.idocr.business;

import android.app.Activity;
import android.content.Context;
import android.nfc.NfcAdapter;

import com.veltefen.idocr.sdk.listener.VelteFenReadCardCallBack;

import org.json.JSONObject;

/**
 * SDK的全局配置与状态：初始化参数、读卡设置、本次请求的状态
 */
public class AppConfig {
    // 初始化：上下文、appid(cid)、服务器、本次会话的设备号
    public static Context context;
    public static Activity activity;
    public static String cid;
    public static String serverIp;
    public static int serverPort;
    public static String serverHost;
    public static String hostName;
    public static String ipAddress;
    public static String deviceId;
    public static String sessionToken;
    public static int mode;
    public static int expectedMode;
    public static boolean isExpectedMode;
    // 未初始化时的错误码，初始化成功后为0
    public static int errorCode = -53007;
    public static boolean stopped;
    public static boolean released;
    public static boolean logToFile;

    // 读卡设置
    public static int readCount;
    public static int readLength = 128;
    public static boolean readPicture;
    public static boolean readTypeFlag;
    public static boolean needAddress;
    public static int sdkVersion;
    public static boolean getDataFromSdk;
    public static boolean httpReadTravel;
    public static int httpReadTravelPort;
    public static int timeoutSec;
    public static boolean allowNoData;
    public static boolean skipNetwork;
    public static boolean multiCert;
    public static boolean businessMode;
    public static boolean isOnline;
    public static boolean isAsync;
    public static boolean isSpecialMode;
    public static boolean prefixedData;
    public static boolean customReqIdEnabled;
    public static String reqIdSuffix;
    public static int okCode;

    // 设备号与sn
    public static String customSn;
    public static boolean customSnEnabled;
    public static String customDeviceId;
    public static int deviceType;
    public static int deviceIdSource;
    public static boolean useGeneratedId;
    public static boolean useStoredId;
    public static boolean preferSerial;
    public static boolean padPrefix;
    public static boolean unionpayFlag;
    public static String serialNumber;
    public static String serialHex;
    public static String mimei;
    public static String idDate;
    public static Object readerInfo;

    // 报文：读头通道、加密密钥号、标签地址
    public static String readerType = "00";
    public static int encryptType;
    public static int encryptKey;
    /**
     * Fixed sentinel of -1 that encryptType can be compared against.
     */
    public static final int encryptTypeNone = -1;
    public static boolean useTagAddress;
    public static boolean tagAddressEnabled;
    public static String tagAddress;

    // 本次读卡的状态
    public static String reqId;
    public static String travelReqId;
    public static int readMode;
    public static boolean reading;
    public static boolean cancelled;
    public static boolean readCancelled;
    public static boolean nfcRead;
    public static int readAttempts;
    public static int retryCount;
    public static long startTime;
    public static long lastReadTime;
    public static VelteFenReadCardCallBack readCallback;
    public static VelteFenReadCardCallBack readCardCallBack;
    public static Object lastResult;
    public static Object readResult;
    public static JSONObject readStatus;
    public static Object paramX;
    public static Object paramY;
    public static Object paramT;
    public static Object paramA;
    public static byte[] readParam;

    /**
     * True only when errorCode is exactly 0, so the start value -53007 and any other nonzero code
     * read as not ready.
     */
    public static boolean isReady() {
        return errorCode == 0;
    }

    public static boolean isInitialized() {
        return isReady();
    }

    public static boolean isNfcDisabled() {
        // Reports NFC as disabled when there is no context yet, when the device has no NFC
        // adapter, or when NFC is switched off.
        NfcAdapter adapter = context == null ? null : NfcAdapter.getDefaultAdapter(context);
        return adapter == null || !adapter.isEnabled();
    }

    /**
     * Reads only the released flag; stopped is a separate field and is not checked here.
     */
    public static boolean isServiceClosed() {
        return released;
    }

    public static String getAppPackage() {
        return context.getPackageName();
    }

    // 报文末尾：是否读取证件照
    public static String getExtraData() {
        // Gives "1" when the photo should be read and "0" otherwise.
        return readPicture ? "1" : "0";
    }

    // 业务号中设备号之前的长度：厂商码加时间前缀
    public static int getPrefixLength() {
        // Depends on both prefix strings at call time, e.g. a 4-character code plus a 6-character
        // prefix gives 10.
        return DeviceIdBuilder.getManufacturerCode().length() + IdProvider.getPrefix().length();
    }

    public static int getReqIdOffset() {
        // Adds 5 when padPrefix is set, so with a prefix length of 10 the offset is 15, and 10
        // otherwise.
        return getPrefixLength() + (padPrefix ? 5 : 0);
    }

    // 读卡会话的认证指令：设备号补足32位
    public static String buildParams() {
        // Needs deviceId set first; for a 20-character deviceId it asks HexCodec for 12 characters
        // of padding.
        return deviceId + HexCodec.padding(32 - deviceId.length());
    }
}
