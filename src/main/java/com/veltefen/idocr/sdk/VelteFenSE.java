/*
 * Public contract for ID card, travel document and eID work. Read operations take an Activity and
 * a card source, such as an Intent, a Tag or a reader callback, and report through
 * OnGetResultListener. The eID operations check status, open, authenticate and sign, and the
 * setters configure later reads.
 */
package com.veltefen.idocr.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.nfc.Tag;

import com.veltefen.idocr.sdk.bean.DeviceSettingBean;
import com.veltefen.idocr.sdk.listener.EidLogCallBack;
import com.veltefen.idocr.sdk.listener.OnEidOpenListener;
import com.veltefen.idocr.sdk.listener.OnGetEidStatusListener;
import com.veltefen.idocr.sdk.listener.OnGetResultListener;
import com.veltefen.idocr.sdk.listener.OnSetDeviceListener;
import com.veltefen.idocr.sdk.listener.VelteFenReadCardCallBack;

/**
 * 身份证、旅行证件、eID读取SDK的接口，实现为EidSdkImpl.getInstance()
 */
public interface VelteFenSE {
    /**
     * Both auth overloads report through OnGetResultListener; the longer one adds a whiteList
     * string before the data to sign.
     */
    void eidAuth(String whiteList, String signData, OnGetResultListener listener);

    void eidAuth(String signData, OnGetResultListener listener);

    void eidGetAppeidcode(OnGetResultListener listener);

    /**
     * Status comes back through the listener rather than a return value; the second overload adds
     * an isSign flag.
     */
    void eidIsOpen(Context context, OnGetEidStatusListener listener);

    void eidIsOpen(Context context, boolean isSign, OnGetEidStatusListener listener);

    void eidSign(String whiteList, String signData, OnGetResultListener listener);

    void eidSign(String signData, OnGetResultListener listener);

    void eidToOpen(OnEidOpenListener listener);

    void enableCustomSn(boolean enabled);

    void enableHttpReadTravel(boolean httpEnabled);

    void getEidLog(EidLogCallBack eidLogCallBack);

    /**
     * Every read method returns void, so outcomes arrive only through the listener passed in.
     */
    void readCardBT(Activity activity, int readType, VelteFenReadCardCallBack callBack, String requestId, OnGetResultListener listener);

    /**
     * readIDCard overloads choose the card source (an Intent, a Tag or a reader callback), each
     * with or without an int type.
     */
    void readIDCard(Activity activity, Intent intent, OnGetResultListener listener);

    void readIDCard(Activity activity, Tag tag, OnGetResultListener listener);

    void readIDCard(Activity activity, int type, Intent intent, OnGetResultListener listener);

    void readIDCard(Activity activity, int type, VelteFenReadCardCallBack callBack, OnGetResultListener listener);

    void readIDCard(Activity activity, int type, Tag tag, OnGetResultListener listener);

    void readIDCard_private(Activity activity, String requestId, int readType, VelteFenReadCardCallBack callBack, OnGetResultListener listener);

    /**
     * The three readTravel overloads take a callback, a Tag, or a Tag plus a callback. All of them
     * take a document number, a yyMMdd date, an expire string and an image flag.
     */
    void readTravel(Activity activity, VelteFenReadCardCallBack callBack, String cardNo, String yyMMdd, String expire, boolean isImg, OnGetResultListener listener);

    void readTravel(Activity activity, Tag tag, String cardNo, String yyMMdd, String expire, boolean isImg, OnGetResultListener listener);

    void readTravel(Activity activity, Tag tag, String cardNo, String yyMMdd, String expire, boolean isImg, VelteFenReadCardCallBack callBack, OnGetResultListener listener);

    /**
     * Each readWalletEC overload adds one string: first dataToBeDisplayed, then walletAppAid.
     */
    void readWalletEC(String sequenceId, OnGetResultListener listener);

    void readWalletEC(String sequenceId, String dataToBeDisplayed, OnGetResultListener listener);

    void readWalletEC(String sequenceId, String dataToBeDisplayed, String walletAppAid, OnGetResultListener listener);

    void release();

    void setCustomSnValue(String sn);

    /**
     * Only setDeviceType, the two setOtherDevice overloads and sm4Encrypt return a value; the
     * other setters give no feedback.
     */
    boolean setDeviceType(int type);

    void setDeviceTypeSn(Context context, int scanDevice);

    void setGetDataFromSdk(boolean getDataFromSdk);

    void setHttpReadTravelPort(int port);

    void setNeedAddress(boolean needAddress);

    String setOtherDevice(DeviceSettingBean deviceSettingBean);

    /**
     * Same as the one-argument form plus a listener, and it still returns a String directly.
     */
    String setOtherDevice(DeviceSettingBean deviceSettingBean, OnSetDeviceListener listener);

    void setReadCount(int readCount);

    void setReadLength(int readLength);

    void setReadPicture(boolean isReadPicture);

    void setReadType(int readTypeFlag);

    void setUnionpaySn(Context context);

    void setUseNewVersion(boolean useNewVersion);

    String sm4Encrypt(String data);
}
