/*
 * Implements the public SDK API as one shared instance that routes each call to a reader
 * component. Every read, sign or wallet entry returns -13008 through onReadFailed when the
 * listener is null. Otherwise it stores the listener with setResultListener and starts CardReader,
 * TypeAReader, TypeBReader, TravelCardReader, EidSignController or EidManager. The setters only
 * write static AppConfig fields that those components read when a read runs, so settings must be
 * in place before a read starts. The serial-number helpers keep at most the last 17 characters and
 * switch deviceType to 0.
 */
package com.veltefen.idocr.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcB;
import android.text.TextUtils;
import android.util.Log;

import com.csii.iivp.adapter.DeviceAdapter;
import com.veltefen.idocr.sdk.VelteFenSE;
import com.veltefen.idocr.sdk.bean.DeviceSettingBean;
import com.veltefen.idocr.sdk.bean.VeltefenResult;
import com.veltefen.idocr.sdk.bean.VeltefenInitParams;
import com.veltefen.idocr.sdk.listener.VelteFenReadCardCallBack;
import com.veltefen.idocr.sdk.listener.EidLogCallBack;
import com.veltefen.idocr.sdk.listener.OnEidInitListener;
import com.veltefen.idocr.sdk.listener.OnEidOpenListener;
import com.veltefen.idocr.sdk.listener.OnGetEidStatusListener;
import com.veltefen.idocr.sdk.listener.OnGetResultListener;
import com.veltefen.idocr.sdk.listener.OnSetDeviceListener;
import com.veltefen.jni.EIDReadCardJNI;
import com.ums.AppHelper;

import org.json.JSONObject;

/**
 * SDK接口实现，将调用分发到各读卡组件
 */
public class EidSdkImpl extends BaseEidReader2 {

    public static EidSdkImpl instance;

    /**
     * Uses the same double-checked creation as CardReader: a lock-free test once the instance
     * exists, and a second test under the lock so only one object is ever built.
     */
    public static EidSdkImpl getInstance() {
        if (instance == null) {
            synchronized (EidSdkImpl.class) {
                if (instance == null) {
                    instance = new EidSdkImpl();
                }
            }
        }
        return instance;
    }

    /**
     * 使用初始化参数中的context、appid、ip、端口和环境码进行初始化
     */
    public VelteFenSE init(VeltefenInitParams veltefenInitParams, OnEidInitListener listener) {
        EidLogger.logMessage(" init", EidLogger.sequence);
        // Unpacks the parameter object into the base-class init overload. It returns the static
        // instance field, which is this object when it was reached through getInstance.
        init(veltefenInitParams.getContext(), veltefenInitParams.getAppid(), veltefenInitParams.getIp(), veltefenInitParams.getPort(), veltefenInitParams.getEnvIdCode(), listener);
        return instance;
    }

    /**
     * eID认证
     */
    @Override
    public void eidAuth(String whiteList, String signData, OnGetResultListener listener) {
        EidLogger.logMessage("eidAuth--dataToSign", EidLogger.sequence);
        // Authentication goes through signAuth with mode "1" and null accessId and hashData.
        signAuth(whiteList, signData, null, null, "1", listener);
    }

    /**
     * 获取appeidcode
     * @param listener
     */
    @Override
    public void eidGetAppeidcode(OnGetResultListener listener) {
        // The listener is stored before TypeAReader starts so that its results have somewhere to
        // go. This entry does not check the listener for null.
        setResultListener(listener);
        EidLogger.logMessage("eidGetAppeidcode", EidLogger.sequence);
        TypeAReader.getInstance().start();
    }

    /**
     * 查询eID是否开通
     * @param context
     * @param onGetEidStatusListener
     */
    @Override
    public void eidIsOpen(Context context, OnGetEidStatusListener onGetEidStatusListener) {
        EidLogger.logMessage("eidIsOpen", EidLogger.sequence);
        // Only the application context is passed on, never the caller's own context.
        EidManager.getInstance().queryStatus(context.getApplicationContext(), false, onGetEidStatusListener);
    }

    /**
     * eID签名
     */
    @Override
    public void eidSign(String whiteList, String signData, OnGetResultListener listener) {
        EidLogger.logMessage("eidSign", EidLogger.sequence);
        // Signing uses mode "2" of signAuth.
        signAuth(whiteList, signData, null, null, "2", listener);
    }

    /**
     * 开通eID
     * @param onEidOpenListener
     */
    @Override
    public void eidToOpen(OnEidOpenListener onEidOpenListener) {
        EidLogger.logMessage("eidToOpen", EidLogger.sequence);
        EidManager.getInstance().openEid(onEidOpenListener);
    }

    @Override
    public void enableCustomSn(boolean enabled) {
        // Turning the custom SN off also clears its value and resets deviceType to 0. Turning it
        // on keeps any SN already stored.
        if(!enabled) {
            AppConfig.customSn = null;
            AppConfig.deviceType = 0;
        }
        AppConfig.customSnEnabled = enabled;
    }

    @Override
    public void enableHttpReadTravel(boolean httpEnabled) {
        AppConfig.httpReadTravel = httpEnabled;
    }

    /**
     * 获取sdk运行日志
     * @param eidLogCallBack
     */
    @Override
    public void getEidLog(EidLogCallBack eidLogCallBack) {
        EidLogger.logMessage("getEidLog", EidLogger.sequence);
        // From here on the logger forwards its messages to the given callback.
        EidLogger.callbackEnabled = true;
        EidLogger.logCallback = eidLogCallBack;
    }

    /**
     * 通过回调传输APDU读卡，并设置设备sn
     * @param activity
     * @param readType
     * @param velteFenReadCardCallBack
     * @param requestId
     * @param listener
     */
    @Override
    public void readCardBT(Activity activity, int readType, VelteFenReadCardCallBack velteFenReadCardCallBack, String requestId, OnGetResultListener listener) {
        EidLogger.logMessage("readCardBT--type", EidLogger.sequence);
        AppConfig.activity = activity;
        if(listener == null){
            onReadFailed(-13008);
            return;
        } else {
            setResultListener(listener);
            // The same requestId is used twice: setSn keeps its last 17 characters as the SN, and
            // CardReader decodes it into AppConfig.readParam.
            setSn(requestId);
            CardReader.getInstance().startRead(readType, velteFenReadCardCallBack, requestId);
        }
    }

    /**
     * 读二代身份证卡(NFC)
     * @param activity
     * @param intent
     * @param listener
     */
    @Override
    public void readIDCard(Activity activity, Intent intent, OnGetResultListener listener) {
        EidLogger.logMessage("readIDCard--intent", EidLogger.sequence);

        // If the intent has no EXTRA_TAG, the tag is null. Type 0 with a null tag leads readIDCard
        // to choose TypeAReader.
        Tag tagFromIntent = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        readIDCard(activity, 0, tagFromIntent, listener);
    }

    /**
     * 通过回调传输APDU读卡
     * @param activity
     * @param requestId
     * @param readType
     * @param velteFenReadCardCallBack
     * @param listener
     */
    @Override
    public void readIDCard_private(Activity activity, String requestId, int readType, VelteFenReadCardCallBack velteFenReadCardCallBack, OnGetResultListener listener) {
        EidLogger.logMessage("readIDCard--type", EidLogger.sequence);
        AppConfig.activity = activity;
        if(listener == null){
            onReadFailed(-13008);
            return;
        } else {
            setResultListener(listener);
            // Goes to the server-driven read, where the server supplies the APDUs and the callback
            // exchanges them with the card.
            CardReader.getInstance().startReadByType(requestId, readType, velteFenReadCardCallBack);
        }
    }

    /**
     * 读异型卡，cardNo转为大写
     * @param activity
     * @param velteFenReadCardCallBack
     * @param cardNo
     * @param yyMMdd
     * @param expire
     * @param isImg
     * @param listener
     */
    @Override
    public void readTravel(Activity activity, VelteFenReadCardCallBack velteFenReadCardCallBack, String cardNo, String yyMMdd, String expire, boolean isImg, OnGetResultListener listener) {
        EidLogger.logMessage("readTravel", EidLogger.sequence);
        AppConfig.activity = activity;
        if(listener == null){
            onReadFailed(-13008);
            return;
        } else {
            setResultListener(listener);
            // Only a non-empty card number is uppercased. Null or empty values are passed on
            // unchanged.
            if(!TextUtils.isEmpty(cardNo)) {
                cardNo = cardNo.toUpperCase();
            }
            TravelCardReader.getInstance().startCallbackRead(velteFenReadCardCallBack, cardNo, yyMMdd, expire, isImg);
        }
    }

    /**
     * 读钱包
     * @param sequenceId
     * @param dataToBeDisplayed
     * @param listener
     */
    @Override
    public void readWalletEC(String sequenceId, String dataToBeDisplayed, OnGetResultListener listener) {
        EidLogger.logMessage("readWalletEC--sequenceId:" + sequenceId, EidLogger.sequence);
        if(listener == null){
            onReadFailed(-13008);
            return;
        } else {
            setResultListener(listener);
            EidSignController.getInstance().readWebEcBasic(sequenceId, dataToBeDisplayed);
        }
    }

    /**
     * 释放实例
     */
    @Override
    public void release() {
        EidLogger.logMessage("release", EidLogger.sequence);
        try {
            // released is set first so that a running CardReader loop stops at its next check. The
            // NFC channel is then closed and the listener dropped, so later results are not
            // delivered to it.
            AppConfig.released = true;
            NfcTransceiver.getInstance().close();
            resultListener = null;
        } catch (Exception e) {
            EidLogger.logException(e);
        }
    }

    /**
     * 设置自定义sn，最长17位
     * @param sn
     */
    @Override
    public void setCustomSnValue(String sn) {
        // Only SNs of 1 to 17 characters are accepted. An 18-character SN, for example, is
        // rejected with -13004 and the stored SN is cleared, whereas setSn would keep its last 17
        // characters.
        if (TextUtils.isEmpty(sn) || sn.length() > 17) {
            onInitFailed(-13004);
            AppConfig.customSn = null;
            return;
        }
        AppConfig.customSn = sn;
        AppConfig.customSnEnabled = true;
        AppConfig.deviceType = 0;
    }

    /**
     * @param type
     * @return 该设备类型是否可用
     */
    @Override
    public boolean setDeviceType(int type) {
        EidLogger.logMessage("setDeviceType:" + type, EidLogger.sequence);
        // The type is stored and the custom SN cleared before any check, so both changes stay even
        // when false is returned. Type -1 is always accepted, and types other than -1, 0 and 1 are
        // always refused.
        AppConfig.deviceType = type;
        AppConfig.customSn = null;
        if (type == -1) {
            return true;
        } else if (type == 1) {
            String model = DeviceSerialReader.readModel();
            // A model counts as usable only if it is non-empty, contains no lowercase "unknown"
            // and does not equal "UNKNOWN" when uppercased, which also catches values such as
            // "Unknown".
            return !TextUtils.isEmpty(model)
                    && !model.contains("unknown")
                    && !model.toUpperCase().equals("UNKNOWN");
        } else if (type == 0) {
            // Type 0 needs reader info to be present and a non-empty device serial.
            if (AppConfig.readerInfo == null) {
                return false;
            }
            String sn = DeviceSerialReader.readSerial();
            return !TextUtils.isEmpty(sn);

        }
        return false;
    }

    /**
     * 使用设备序列号作为sn，超过17位时取后17位
     * @param context
     * @param scanDevice
     */
    @Override
    public void setDeviceTypeSn(Context context, int scanDevice) {
        EidLogger.logMessage("setDeviceSn", EidLogger.sequence);
        try {
            // A serial longer than 17 characters keeps its last 17: a 20-character serial keeps
            // the characters from index 3 onward. Any exception reports -13004 and clears the
            // custom SN.
            String deviceTypeSn = DeviceAdapter.getInstance().getSerialNo();
            if (!TextUtils.isEmpty(deviceTypeSn) && deviceTypeSn.length() > 17) {
                setSn(deviceTypeSn.substring(deviceTypeSn.length() - 17));
            } else {
                setSn(deviceTypeSn);
            }
        } catch (Exception e) {
            Log.e("setDeviceTypeSn", "error");
            onInitFailed(-13004);
            AppConfig.customSn = null;
        }
    }

    /**
     * 设置是否由sdk返回证件数据
     * @param getDataFromSdk
     */
    @Override
    public void setGetDataFromSdk(boolean getDataFromSdk) {
        EidLogger.logMessage("setGetDataFromSdk", EidLogger.sequence);
        AppConfig.getDataFromSdk = getDataFromSdk;
    }

    @Override
    public void setHttpReadTravelPort(int i) {
        AppConfig.httpReadTravelPort = i;
    }

    /**
     * 设置返回结果是否包含地址信息
     * @param needAddress
     */
    @Override
    public void setNeedAddress(boolean needAddress) {
        AppConfig.needAddress = needAddress;
    }

    @Override
    public String setOtherDevice(DeviceSettingBean deviceSettingBean) {
        return setOtherDevice(deviceSettingBean, null);
    }

    /**
     * 设置重试次数，小于0时忽略
     * @param readCount
     */
    @Override
    public void setReadCount(int readCount) {
        EidLogger.logMessage("setReadCount--count", EidLogger.sequence);
        // Negative counts are ignored. Zero is accepted and makes the CardReader loop stop after
        // its first attempt.
        if(readCount >= 0) {
            AppConfig.readCount = readCount;
        }
    }

    /**
     * 设置apdu指令长度，范围20~250，超出时恢复为128
     * @param readLength
     */
    @Override
    public void setReadLength(int readLength) {
        EidLogger.logMessage("setReadLength--length", EidLogger.sequence);
        // Both bounds are inclusive. A value of 19 or 251 resets the length to 128 and reports
        // -13009 through onInitFailed.
        if(readLength >= 20 && readLength <= 250) {
            AppConfig.readLength = readLength;
        } else {
            AppConfig.readLength = 128;
            onInitFailed(-13009);
        }
    }

    /**
     * 设置是否读取证件照
     * @param isReadPicture
     */
    @Override
    public void setReadPicture(boolean isReadPicture) {
        EidLogger.logMessage("setReadPicture", EidLogger.sequence);
        AppConfig.readPicture = isReadPicture;
    }

    /**
     * 设置读卡类型，0为false，其他为true
     * @param readTypeFlag
     */
    @Override
    public void setReadType(int readTypeFlag) {

        // Any non-zero value selects true, which CardReader passes to native code as 1.
        if(readTypeFlag == 0) {
            AppConfig.readTypeFlag = false;
        }else {
            AppConfig.readTypeFlag = true;
        }
    }

    /**
     * 获取银联sn
     * @param context
     */
    @Override
    public void setUnionpaySn(Context context) {
        EidLogger.logMessage("setUnionpaySn", EidLogger.sequence);
        String sn = null;
        try {
            // The SN comes from the "SN" key of the JSON system info returned by AppHelper. A
            // missing key or bad JSON throws, which reports -13004 and clears the custom SN.
            // unionpayFlag is set before the SN is stored.
            String sysinfo = AppHelper.getBaseSysInfo(context);
            JSONObject json = new JSONObject(sysinfo);
            sn = json.getString("SN");
            AppConfig.unionpayFlag = true;
            if (!TextUtils.isEmpty(sn) && sn.length() > 17) {
                setSn(sn.substring(sn.length() - 17));
            } else {
                setSn(sn);
            }
        } catch (Exception e) {
            onInitFailed(-13004);
            AppConfig.customSn = null;
        }
    }

    /**
     * 是否使用新版本
     * @param useNewVersion
     */
    @Override
    public void setUseNewVersion(boolean useNewVersion) {
        // The two choices set the version and the address flag together, so calling setNeedAddress
        // afterwards overrides the address choice.
        if(useNewVersion) {
            AppConfig.sdkVersion = 18;
            AppConfig.needAddress = true;
        } else {
            AppConfig.sdkVersion = 8;
            AppConfig.needAddress = false;
        }
    }

    /**
     * sm4加密，按2000字符分段加密后拼接
     * @param data
     * @return
     */
    @Override
    public String sm4Encrypt(String data) {
        StringBuffer buffer = new StringBuffer();
        // The input is split into 2000-character pieces, each encrypted separately, and the
        // outputs are joined. A length of 4500 gives index 2 and the pieces [0,2000), [2000,4000)
        // and [4000,4500). A length of exactly 4000 also gives index 2, so the last piece is the
        // empty string and is encrypted as well.
        int index = data.length() / 2000;
        for (int i = 0; i < index + 1; i++) {
            String subTextData = "";
            if (i == index) {
                subTextData = data.substring(i * 2000);
            } else {
                subTextData = data.substring(i * 2000, (i + 1) * 2000);
            }
            buffer.append(EIDReadCardJNI.getInstance().encryptJNI(subTextData, 1, 26814));
        }
        return buffer.toString();
    }

    @Override
    public String setOtherDevice(DeviceSettingBean deviceSettingBean, OnSetDeviceListener listener) {
        EidLogger.logMessage("setOtherDevice", EidLogger.sequence);
        // Logs the call and returns the custom SN currently stored in AppConfig.
        return AppConfig.customSn;
    }

    /**
     * eID认证
     * @param signdata
     * @param listener
     */
    @Override
    public void eidAuth(String signdata,  OnGetResultListener listener) {
        EidLogger.logMessage("eidAuth--dataToBeDisplayed", EidLogger.sequence);
        // Delegates with a null white list.
        eidAuth(null, signdata, listener);
    }

    /**
     * @param context
     * @param isSign
     * @param onGetEidStatusListener
     */
    @Override
    public void eidIsOpen(Context context, boolean isSign, OnGetEidStatusListener onGetEidStatusListener) {
        EidLogger.logMessage("eidIsOpen", EidLogger.sequence);
        EidManager.getInstance().queryStatus(context.getApplicationContext(), isSign, onGetEidStatusListener);
    }

    /**
     * eID签名
     * @param signdata
     * @param listener
     */
    @Override
    public void eidSign(String signdata, OnGetResultListener listener) {
        EidLogger.logMessage("eidSign--dataToBeDisplayed", EidLogger.sequence);
        eidSign(null, signdata, listener);
    }

    /**
     * 签名/认证，signOrAuth为"1"认证、"2"签名
     * @param whiteList
     * @param tokenCode
     * @param accessId
     * @param hashData
     * @param signOrAuth
     * @param listener
     */
    public final void signAuth(String whiteList, String tokenCode, String accessId, String hashData, String signOrAuth, OnGetResultListener listener) {
        EidLogger.logMessage("eidSignAuth--dataToSign", EidLogger.sequence);
        if(listener == null){
            onReadFailed(-13008);
            return;
        } else {
            setResultListener(listener);
            EidSignController.getInstance().readEidSign(whiteList, tokenCode, accessId, hashData, signOrAuth);
        }
    }

    /**
     * 读二代身份证卡(NFC)
     * @param activity
     * @param tag
     * @param listener
     */
    @Override
    public void readIDCard(Activity activity, Tag tag, OnGetResultListener listener){
        readIDCard(activity, 0, tag, listener);
    }

    /**
     * 读二代身份证卡(NFC)
     * @param activity
     * @param type
     * @param intent
     * @param listener
     */
    @Override
    public void readIDCard(Activity activity, int type, Intent intent, OnGetResultListener listener){
        EidLogger.logMessage("readIDCard--type--intent", EidLogger.sequence);
        Tag tagFromIntent = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        readIDCard(activity, type, tagFromIntent, listener);
    }

    /**
     * 通过回调传输APDU读卡
     * @param activity
     * @param type
     * @param velteFenReadCardCallBack
     * @param listener
     */
    @Override
    public void readIDCard(Activity activity, int type, VelteFenReadCardCallBack velteFenReadCardCallBack, OnGetResultListener listener){
        EidLogger.logMessage("readIDCard--type", EidLogger.sequence);
        AppConfig.activity = activity;
        if(listener == null){
            onReadFailed(-13008);
            return;
        } else {
            setResultListener(listener);
            CardReader.getInstance().startRead(type, velteFenReadCardCallBack);
        }
    }

    /**
     * @param sequenceId
     * @param dataToBeDisplayed
     * @param walletAppAid
     * @param listener
     */
    @Override
    public void readWalletEC(String sequenceId, String dataToBeDisplayed, String walletAppAid, OnGetResultListener listener) {
        EidLogger.logMessage("readWalletEC--sequenceId:" + sequenceId, EidLogger.sequence);
        if(listener == null){
            onReadFailed(-13008);
            return;
        } else {
            setResultListener(listener);
            EidSignController.getInstance().readWebEc(sequenceId, dataToBeDisplayed, walletAppAid);
        }
    }

    /**
     * 钱包电子证照查询成功后返回结果
     * @param result
     */
    public void deliverResult(VeltefenResult result) {
        // Hands the wallet result to the listener stored by the last read call, through the
        // base-class success hook.
        onReadSuccess(result);
    }

    /**
     * @param sn
     */
    public final void setSn(String sn) {
        EidLogger.logMessage("setDeviceSn" + sn, EidLogger.logLevel);
        // An empty SN clears the stored value and leaves deviceType alone. A longer SN keeps only
        // its last 17 characters. Every non-empty SN sets deviceType to 0.
        if (TextUtils.isEmpty(sn)) {
            AppConfig.customSn = null;
        } else if (sn.length() > 17) {
            AppConfig.customSn = sn.substring(sn.length() - 17);
            AppConfig.deviceType = 0;
        } else {
            AppConfig.customSn = sn;
            AppConfig.deviceType = 0;
        }
    }

    /**
     * 通过NFC Tag读异型卡
     * @param activity
     * @param tag
     * @param cardNo
     * @param yyMMdd
     * @param expire
     * @param isImg
     * @param listener
     */
    @Override
    public void readTravel(Activity activity, Tag tag, String cardNo, String yyMMdd, String expire, boolean isImg, OnGetResultListener listener) {
        EidLogger.logMessage("readTravel--tag", EidLogger.sequence);
        AppConfig.activity = activity;
        if(listener == null){
            onReadFailed(-13008);
            return;
        } else {
            setResultListener(listener);
            if(!TextUtils.isEmpty(cardNo)) {
                cardNo = cardNo.toUpperCase();
            }
            TravelCardReader.getInstance().startNfcRead(tag, cardNo, yyMMdd, expire, isImg);
        }
    }

    /**
     * @param sequenceId
     * @param listener
     */
    @Override
    public void readWalletEC(String sequenceId, OnGetResultListener listener) {
        EidLogger.logMessage("readWalletEC", EidLogger.sequence);
        // Calls the three-argument overload with null first and this method's sequenceId in the
        // second position.
        readWalletEC(null, sequenceId, listener);
    }

    /**
     * 读二代身份证卡(NFC)，type为1时按TypeB读取，为2时按TypeA读取，
     * 其他情况根据Tag是否支持NfcB判断
     * @param activity
     * @param type
     * @param tag
     * @param listener
     */
    @Override
    public void readIDCard(Activity activity, int type, Tag tag, OnGetResultListener listener){
        EidLogger.logMessage("readIDCard--type--tag", EidLogger.sequence);
        AppConfig.activity = activity;
        if(listener == null){
            onReadFailed(-13008);
            return;
        } else {
            setResultListener(listener);
            // Type 1 forces TypeBReader and type 2 forces TypeAReader. Any other type uses
            // TypeBReader only when the tag lists android.nfc.tech.NfcB, so a null tag or a tag
            // without NfcB goes to TypeAReader. Any exception while dispatching reports -1.
            boolean readTypeFlag = true;
            try {
                if (type == 1) {
                    readTypeFlag = true;
                } else if (type == 2) {
                    readTypeFlag = false;
                } else {
                    readTypeFlag = false;
                    if (tag != null) {
                        String[] techList = tag.getTechList();
                        for (int i = 0; i < techList.length; i++) {
                            EidLogger.logMessage(techList[i], EidLogger.logLevel);
                            if (techList[i].equals(NfcB.class.getName())) {
                                readTypeFlag = true;
                            }
                        }
                    }
                }
                if (readTypeFlag) {
                    TypeBReader.getInstance().readWithTag(null, tag);
                } else {
                    TypeAReader.getInstance().readWithTag(null, tag);
                }
            } catch (Exception ex) {
                onReadFailed(-1);
            }
        }
    }

    /**
     * 读异型卡，读取通过回调进行
     * @param activity
     * @param tag
     * @param cardNo
     * @param yyMMdd
     * @param expire
     * @param isImg
     * @param velteFenReadCardCallBack
     * @param listener
     */
    @Override
    public void readTravel(Activity activity, Tag tag, String cardNo, String yyMMdd, String expire, boolean isImg, VelteFenReadCardCallBack velteFenReadCardCallBack, OnGetResultListener listener) {
        EidLogger.logMessage("readTravel--tag", EidLogger.sequence);
        AppConfig.activity = activity;
        if(listener == null){
            onReadFailed(-13008);
            return;
        } else {
            setResultListener(listener);
            if(!TextUtils.isEmpty(cardNo)) {
                cardNo = cardNo.toUpperCase();
            }
            // Same flow as the callback-based readTravel: the read runs through the callback, and
            // the tag argument is not passed to TravelCardReader.
            TravelCardReader.getInstance().startCallbackRead(velteFenReadCardCallBack, cardNo, yyMMdd, expire, isImg);
        }
    }
}
