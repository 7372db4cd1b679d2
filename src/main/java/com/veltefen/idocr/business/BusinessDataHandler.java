/*
 * Parses hex-string replies from the card back end into short status strings, and builds hex
 * request frames that go out through TcpClient or, in the async case, through TravelDataSender.
 * The two reply handlers write shared static AppConfig state: tagAddress, reqId and mimei, plus a
 * device id saved through DeviceIdStore. The frame builders read AppConfig fields such as
 * readerType, idDate, deviceId, serialNumber and the mode flags. Each synchronous sender returns 0
 * when the reply starts with "000000" and otherwise an integer parsed from the reply text.
 */
package com.veltefen.idocr.business;

import android.text.TextUtils;

import com.veltefen.idocr.sdk.bean.TravelFirstBean;
import com.veltefen.jni.EIDReadCardJNI;

/**
 * Singleton reached through getInstance; it holds no instance fields, so every value shared
 * between calls lives in AppConfig.
 */
public class BusinessDataHandler {

    public static BusinessDataHandler instance;

    /**
     * Double-checked creation: the unlocked test skips the lock once the instance exists, and the
     * second test under the class lock stops two racing first callers from each building one.
     */
    public static BusinessDataHandler getInstance() {
        if (instance == null)
            synchronized (BusinessDataHandler.class) {
                if (instance == null)
                    instance = new BusinessDataHandler();
            }
        return instance;
    }

    /**
     * Returns the input unchanged unless it starts with "000000" or "F". Otherwise, in
     * businessMode, it walks the reply's length-prefixed fields for logging and tag-address
     * handling, then reduces the reply to a short status at the end.
     */
    public String parseBusinessData(String str) {
        EidLogger.logMessage("业务数据返回" + str, EidLogger.levelA);

        if (TextUtils.isEmpty(str) || (!str.startsWith("000000") && !str.startsWith("F"))) {
            return str;
        }
        // Layout after the six-character prefix: a two-hex-digit type, then six fields, each a
        // two-hex-digit length L followed by L characters; L counts hex characters, not bytes.
        // Example: "0A" makes the next 10 characters the field and moves the cursor 12 characters
        // on.
        if (AppConfig.businessMode) {
            String data = "";
            if (AppConfig.sdkVersion == 18 && AppConfig.useTagAddress) {
                data = str.substring(6);
            } else {
                data = str.substring(6);
            }
            EidLogger.logMessage("业务数据健康码类型data " + data, EidLogger.levelA);

            int health_code_type = 0;
            EidLogger.logMessage("业务数据健康码类型data " + data.substring(0, 2), EidLogger.levelA);

            // A non-hex pair, or a reply too short for a field, throws here before the try below,
            // so the exception reaches the caller.
            health_code_type = Integer.parseInt(data.substring(0, 2), 16);
            EidLogger.logMessage("业务数据健康码类型长度data " + health_code_type, EidLogger.levelA);

            data = data.substring(2, data.length());
            EidLogger.logMessage("业务数据data " + data, EidLogger.levelA);

            int health_code_whole_len = 0;
            EidLogger.logMessage("业务数据data " + data.substring(0, 2), EidLogger.levelA);

            health_code_whole_len = Integer.parseInt(data.substring(0, 2), 16);
            EidLogger.logMessage("业务数据10进制授权码data " + data.substring(2, health_code_whole_len + 2), EidLogger.levelA);
            String health_code_whole = data.substring(2, health_code_whole_len + 2);

            data = data.substring(health_code_whole_len + 2, data.length());
            // Keeps the slice that starts at the province length so the value can be cut out later
            // inside the try, after data has moved on; cityData, countyData and addressData follow
            // the same pattern.
            String provenceData = data;
            EidLogger.logMessage("业务数据16进制省份data " + data, EidLogger.levelA);

            int health_code_provence_len = 0;

            health_code_provence_len = Integer.parseInt(data.substring(0, 2), 16);
            EidLogger.logMessage("业务数据10进制省份data " + health_code_provence_len, EidLogger.levelA);

            data = data.substring(health_code_provence_len + 2, data.length());
            String cityData = data;
            EidLogger.logMessage("业务数据16进制城市data " + data, EidLogger.levelA);
            int health_code_city_len = 0;

            health_code_city_len = Integer.parseInt(data.substring(0, 2), 16);
            EidLogger.logMessage("业务数据10进制城市data " + health_code_city_len, EidLogger.levelA);

            data = data.substring(health_code_city_len + 2, data.length());
            String countyData = data;
            EidLogger.logMessage("业务数据16进制县data " + data, EidLogger.levelA);
            int health_code_county_len = 0;

            health_code_county_len = Integer.parseInt(data.substring(0, 2), 16);
            EidLogger.logMessage("业务数据10进制县data " + health_code_county_len, EidLogger.levelA);

            data = data.substring(health_code_county_len + 2, data.length());
            String addressData = data;
            EidLogger.logMessage("业务数据16进制地址data " + data, EidLogger.levelA);
            int address_len = 0;

            address_len = Integer.parseInt(data.substring(0, 2), 16);
            EidLogger.logMessage("业务数据10进制地址data " + address_len, EidLogger.levelA);

            data = data.substring(address_len + 2, data.length());
            EidLogger.logMessage("业务数据16进制型号data " + data, EidLogger.levelA);
            int phone_type_len = 0;

            // The device-model field is the last one, so data is not advanced past it and its
            // value is cut from data itself below.
            phone_type_len = Integer.parseInt(data.substring(0, 2), 16);
            EidLogger.logMessage("业务数据10进制设备data " + phone_type_len, EidLogger.levelA);
            // Any exception from decoding or cutting a field in this block is caught below, so the
            // method still reaches its return.
            try {
                EidLogger.logMessage("业务数据16进制转String_健康码类型 " + health_code_type, EidLogger.levelA);
                EidLogger.logMessage("业务数据16进制转String_授权码 " + HexCodec.hexToString(health_code_whole), EidLogger.levelA);
                String healthCodeWhole = HexCodec.hexToString(health_code_whole);
                EidLogger.logMessage("业务数据16进制转String_省份 " + HexCodec.hexToString(provenceData.substring(2, health_code_provence_len + 2)), EidLogger.levelA);
                String healthCodeProvence = HexCodec.hexToString(provenceData.substring(2, health_code_provence_len + 2));
                EidLogger.logMessage("业务数据16进制转String_城市 " + HexCodec.hexToString(cityData.substring(2, health_code_city_len + 2)), EidLogger.levelA);
                String healthCodeCity = HexCodec.hexToString(cityData.substring(2, health_code_city_len + 2));
                EidLogger.logMessage("业务数据16进制转String_县 " + HexCodec.hexToString(countyData.substring(2, health_code_county_len + 2)), EidLogger.levelA);
                String healthCodeCounty = HexCodec.hexToString(countyData.substring(2, health_code_county_len + 2));
                EidLogger.logMessage("业务数据16进制转String_地址 " + HexCodec.hexToString(addressData.substring(2, address_len + 2)), EidLogger.levelA);
                String address = HexCodec.hexToString(addressData.substring(2, address_len + 2));
                EidLogger.logMessage("业务数据16进制转String_设备型号 " + HexCodec.hexToString(data.substring(2, phone_type_len + 2)), EidLogger.levelA);
                String phoneType = HexCodec.hexToString(data.substring(2, phone_type_len + 2));
                // With tag addresses on, version 18 and a 40-character reqId, the two characters
                // right after the "000000" prefix become tagAddress and replace characters 18-19
                // of reqId, so reqId stays 40 long: 0-17 kept, 18-19 swapped, 20-39 kept. A reply
                // starting with "F" leaves tagAddress as it was.
                if (AppConfig.useTagAddress && AppConfig.sdkVersion == 18 && AppConfig.reqId.length() == 40) {
                    if (AppConfig.useTagAddress) {
                        if (!TextUtils.isEmpty(str)) {
                            if (str.length() >= 8) {
                                if (str.startsWith("000000")) {
                                    AppConfig.tagAddress = str.substring(6, 8);
                                    EidLogger.logMessage("tag_address" + AppConfig.tagAddress, EidLogger.levelA);

                                }
                            }
                        }
                    }
                    if (AppConfig.useTagAddress && !TextUtils.isEmpty(AppConfig.tagAddress)) {
                        if (AppConfig.reqId.length() == 40) {
                            AppConfig.reqId = AppConfig.reqId.substring(0, 18) + AppConfig.tagAddress + AppConfig.reqId.substring(20);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Also reached when businessMode is off: only a 40-character reply returns its first eight
        // characters (prefix plus two more); any other length gives "000000".
        if (str.length() == 40) {
            return str.substring(0, 8);
        } else {
            return "000000";
        }
    }

    /**
     * Accepts only 38- or 40-character replies starting with "000000" or "F". It decrypts their
     * fixed-length payload, re-encrypts it for storage, derives mimei from it and rewrites reqId,
     * then returns a short status.
     */
    public String handleDidFirstData(String value) {
        EidLogger.logMessage("业务数据返回" + value, EidLogger.levelA);

        if (TextUtils.isEmpty(value) || ((value.length() != 38) && value.length() != 40) || (!value.startsWith("000000") && !value.startsWith("F"))) {
            // A rejected reply of exactly eight characters starting with "000000" still supplies
            // tagAddress (characters 6-7), spliced into reqId under the same conditions as in
            // parseBusinessData; every rejected reply is returned unchanged.
            if (value.startsWith("000000")) {
                if (value.length() == 8) {
                    if ((AppConfig.useTagAddress) && (AppConfig.sdkVersion == 18)) {

                        if (AppConfig.reqId.length() == 40) {
                            AppConfig.tagAddress = value.substring(6, 8);
                            EidLogger.logMessage("tag_address" + AppConfig.tagAddress, EidLogger.levelA);

                            if (AppConfig.useTagAddress && !TextUtils.isEmpty(AppConfig.tagAddress)) {
                                if (AppConfig.reqId.length() == 40) {
                                    AppConfig.reqId = AppConfig.reqId.substring(0, 18) + AppConfig.tagAddress + AppConfig.reqId.substring(20);
                                }
                            }
                        }
                    }
                }
            }

            return value;
        }

        int addLen = 0;

        String resultValue = "";
        // A 40-character reply has two extra characters after the prefix, so the payload starts at
        // 8 instead of 6. Either way the decrypted tail is 32 characters (38-6 or 40-8), and did
        // covers the first 25 of them.
        if (value.length() == 40) {
            addLen = 2;
        }

        EidLogger.logMessage("    splitDIDFirstData 第一条业务数据返回处理  走did  " + value, EidLogger.levelA);
        EidLogger.logMessage("    splitDIDFirstData 第一条业务数据返回处理  走did 截取  " + value.substring(6 + addLen), EidLogger.levelA);
        String did = value.substring(6 + addLen, 31 + addLen);
        EidLogger.logMessage("    splitDIDFirstData 第一条业务数据返回处理  走did  " + did, EidLogger.levelA);
        // The payload is decrypted through JNI and turned into a string with HexCodec.decodeHex,
        // then re-encrypted with mode 3 and AppConfig.encryptType; the re-encrypted form is what
        // DeviceIdStore saves below.
        byte[] content = EIDReadCardJNI.getInstance().SM4DecryptJNI(value.substring(6 + addLen), 0);
        String strContent = HexCodec.decodeHex(content);

        EidLogger.logMessage("    splitDIDFirstData 第一条业务数据返回处理  走did  解密  " + strContent, EidLogger.levelA);

        String encryptContent = EIDReadCardJNI.getInstance().encryptJNI(strContent, 3, AppConfig.encryptType);

        EidLogger.logMessage("    splitDIDFirstData 第一条业务数据返回处理  走did  解密后  在SM4加密  " + encryptContent, EidLogger.levelA);

        // mimei is the first 17 characters of the decrypted text; a shorter result throws
        // StringIndexOutOfBoundsException, which is not caught here.
        AppConfig.mimei = strContent.substring(0, 17);

        // For a 40-character reply, characters 6-7 are the two skipped by addLen; for a
        // 38-character one they are the first two payload characters.
        if (AppConfig.useTagAddress) {
            if (!TextUtils.isEmpty(value)) {
                if (value.length() >= 8) {
                    if (value.startsWith("000000")) {
                        AppConfig.tagAddress = value.substring(6, 8);
                        EidLogger.logMessage("tag_address" + AppConfig.tagAddress, EidLogger.levelA);

                    }
                }
            }
        }

        EidLogger.logMessage("    splitDIDFirstData mimei  " + AppConfig.mimei, EidLogger.levelA);

        EidLogger.logMessage("    splitDIDFirstData mreqid  " + AppConfig.reqId, EidLogger.levelA);

        EidLogger.logMessage("    splitDIDFirstData tag_address  " + AppConfig.tagAddress, EidLogger.levelA);

        // Splices tagAddress into reqId characters 18-19 before the mimei step below, which cuts
        // reqId at offsets taken from getReqIdOffset.
        if ((AppConfig.useTagAddress) && (AppConfig.sdkVersion == 18)) {
            if (AppConfig.reqId.length() == 40) {
                if (AppConfig.useTagAddress && !TextUtils.isEmpty(AppConfig.tagAddress)) {
                    if (AppConfig.reqId.length() == 40) {
                        AppConfig.reqId = AppConfig.reqId.substring(0, 18) + AppConfig.tagAddress + AppConfig.reqId.substring(20);
                    }
                }
            }
        }

        EidLogger.logMessage("    splitDIDFirstData mreqid 11 " + AppConfig.reqId, EidLogger.levelA);

        // Outside special mode, the reqId text from getReqIdOffset() to the end is replaced with
        // mimei. In tag-address version-18 mode the cut starts five characters later, so those
        // five characters are kept.
        if (!AppConfig.isSpecialMode) {
            if (((AppConfig.sdkVersion == 18)) && (AppConfig.useTagAddress)) {
                String intime = AppConfig.reqId.substring(AppConfig.getReqIdOffset() + 5);
                AppConfig.reqId = AppConfig.reqId.replace(intime, AppConfig.mimei);
            } else {
                String intime = AppConfig.reqId.substring(AppConfig.getReqIdOffset());
                AppConfig.reqId = AppConfig.reqId.replace(intime, AppConfig.mimei);
            }
        }
        EidLogger.logMessage("    splitDIDFirstData mreqid  " + AppConfig.reqId, EidLogger.levelA);
        // A failed save is only logged, so the status below is still returned.
        try {
            DeviceIdStore.saveDeviceId(encryptContent);
        } catch (Exception e) {
            EidLogger.logMessage("splitDIDFirstData Exception" + e.getMessage(), EidLogger.levelA);

        }
        // A 40-character reply yields its first eight characters; a 38-character reply yields
        // "000000".
        if (value.length() == 40) {
            resultValue = value.substring(0, 8);
        } else {
            return "000000";
        }
        return resultValue;
    }

    /**
     * Builds the primary request frame as one hex string and exchanges it through TcpClient. The
     * order is: "04", the output of encryptJNI("", 2, ...), a fixed filler, hex of
     * deviceId+deviceType+cardSerialNumber, the hex timestamp, two flag digits and readerType.
     * Then come a business code, "0000", idDate, AppConfig.deviceId, the serial part and
     * getExtraData(). The deviceId parameter and AppConfig.deviceId are separate values.
     */
    public int sendPrimaryRequest(String deviceId, String deviceType, String cardSerialNumber,
                                  long timestamp) {
        StringBuffer sb = new StringBuffer();
        sb.append("04");
        sb.append(EIDReadCardJNI.getInstance().encryptJNI("", 2, AppConfig.encryptType));
        sb.append("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");
        sb.append(HexCodec.encodeHex(deviceId + deviceType + cardSerialNumber));
        sb.append(IdProvider.toHexTime(timestamp));  // 时间戳
        // The first flag digit is always "0"; the second is "1" online in businessMode, "3" online
        // otherwise, and "0" offline.
        sb.append("0"); // 是否脱机
        if (AppConfig.isOnline) {
            if (AppConfig.businessMode){
                sb.append("1");
            }else {
                sb.append("3");
            }
        } else {
            sb.append("0"); // 脱机/在线标志
        }
        sb.append(AppConfig.readerType);  // 读牌器通道编号
        // Business code "72" in businessMode, "22" otherwise.
        if (AppConfig.businessMode) {
            sb.append("72");
        } else {
            sb.append("22");  // 调用业务类型
        }
        sb.append("0000");
        sb.append(AppConfig.idDate);
        sb.append(AppConfig.deviceId);  // 终端类型编号

        EidLogger.logMessage("btSN" + AppConfig.serialNumber, EidLogger.levelA);


        // Serial part: a fixed 40-character placeholder when serialNumber is empty, else
        // serialNumber hex-encoded. Either way it is followed by one digit, "1" in special mode
        // and "0" otherwise.
        if (TextUtils.isEmpty(AppConfig.serialNumber)) {

            if (AppConfig.isSpecialMode) {
                sb.append("46464646464646464646464646464646464646461");
            } else {
                sb.append("46464646464646464646464646464646464646460");
            }
        } else {
            if (AppConfig.isSpecialMode) {
                sb.append(HexCodec.encodeHex(AppConfig.serialNumber) + "1");
            } else {
                sb.append(HexCodec.encodeHex(AppConfig.serialNumber) + "0");

            }
        }
        sb.append(AppConfig.getExtraData());
        EidLogger.logMessage("     busydata     sb    " + sb.toString(), EidLogger.levelA);


        // HexCodec.decodeHex turns the hex string back into bytes before exchangeRaw sends them.
        String resultStr = TcpClient.getInstance().exchangeRaw(HexCodec.decodeHex(sb.toString()));
        EidLogger.logMessage("     busydata     sb retu   " + resultStr, EidLogger.levelA);
        // Reply mapping: a "000000" prefix gives 0, and "22003" and "20002" gain a leading minus.
        // Every "F" becomes "-" before parsing, so "F1" gives -1, and a reply that is still not a
        // number throws NumberFormatException.
        if (!TextUtils.isEmpty(resultStr) && resultStr.startsWith("000000")) {
            return 0;
        }
        if (resultStr.equals("22003") || resultStr.equals("20002")) {
            resultStr = "-" + resultStr;
        }
        EidLogger.logMessage(" 错误码  resultStr  2 " + resultStr, EidLogger.levelA);
        return Integer.parseInt(resultStr.replaceAll("F", "-"));
    }

    /**
     * Same frame and reply mapping as sendPrimaryRequest except for these points. The flag digits
     * are always "00" and the business code is "54", with no businessMode or special-mode
     * branches. serialNumber is appended as is, not hex-encoded, always followed by "0".
     */
    public int sendSecondaryRequest(String deviceId, String deviceType, String cardSerialNumber,
                                    long timestamp) {
        StringBuffer sb = new StringBuffer();
        sb.append("04");
        sb.append(EIDReadCardJNI.getInstance().encryptJNI("", 2, AppConfig.encryptType));
        sb.append("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");
        sb.append(HexCodec.encodeHex(deviceId + deviceType + cardSerialNumber));
        sb.append(IdProvider.toHexTime(timestamp));  // 时间戳
        sb.append("00"); // 是否脱机
        sb.append(AppConfig.readerType);  // 读牌器通道编号
        sb.append("54");  // 调用业务类型
        sb.append("0000");  // 业务子类型
        sb.append(AppConfig.idDate);
        sb.append(AppConfig.deviceId);  // 终端类型编号

        if (TextUtils.isEmpty(AppConfig.serialNumber)) {
            sb.append("46464646464646464646464646464646464646460");
        } else {
            sb.append(AppConfig.serialNumber + "0");
        }
        sb.append(AppConfig.getExtraData());
        EidLogger.logMessage("     busydata     sb    " + sb.toString(), EidLogger.levelA);


        String resultStr = TcpClient.getInstance().exchangeRaw(HexCodec.decodeHex(sb.toString()));
        EidLogger.logMessage("     busydata     sb retu   " + resultStr, EidLogger.levelA);
        if (!TextUtils.isEmpty(resultStr) && resultStr.startsWith("000000")) {
            return 0;
        }
        if (resultStr.equals("22003") || resultStr.equals("20002")) {
            resultStr = "-" + resultStr;
        }
        EidLogger.logMessage(" 错误码  resultStr  2 " + resultStr, EidLogger.levelA);
        return Integer.parseInt(resultStr.replaceAll("F", "-"));
    }

    /**
     * Frame for an indexed call: a single "FF" plus the caller's data replaces the long filler,
     * and the time field comes from IdProvider.toHexTime() with no argument. The frame adds
     * business code "11", an APDU count and "90", and the exchange goes through sendAndReceive
     * instead of exchangeRaw; reply mapping matches sendPrimaryRequest.
     */
    public int sendIndexedRequest(String deviceId, String deviceType, String cardSerialNumber,
                                  long timestamp, int indexNum, String data) {
        String apduIndex = Integer.toHexString(indexNum + 1);
        StringBuffer sb = new StringBuffer();
        sb.append("04");
        sb.append(EIDReadCardJNI.getInstance().encryptJNI("", 2, AppConfig.encryptType));
        sb.append("FF");
        sb.append(data);
        sb.append(HexCodec.encodeHex(deviceId + deviceType + cardSerialNumber));
        sb.append(IdProvider.toHexTime());  // 时间戳
        sb.append("00"); // 是否脱机
        sb.append(AppConfig.readerType);  // 读牌器通道编号
        sb.append("11");  // 调用业务类型
        // The count is indexNum + 1 in hex, padded to two digits: indexNum 0 gives "01", 15 gives
        // "10"; indexNum 255 or more gives three or more digits.
        sb.append(apduIndex.length() == 1 ? "0" + apduIndex : apduIndex); // APDU指令数量
        sb.append("90");  // APDU调用类型
        sb.append(AppConfig.idDate);
        sb.append(AppConfig.deviceId);  // 终端类型编号
        if (TextUtils.isEmpty(AppConfig.serialNumber)) {

            if (AppConfig.isSpecialMode) {
                sb.append("46464646464646464646464646464646464646461");
            } else {
                sb.append("46464646464646464646464646464646464646460");
            }
        } else {
            if (AppConfig.isSpecialMode) {
                sb.append(HexCodec.encodeHex(AppConfig.serialNumber) + "1");
            } else {
                sb.append(HexCodec.encodeHex(AppConfig.serialNumber) + "0");

            }
        }
        sb.append(AppConfig.getExtraData());
        EidLogger.logMessage("     busydata     sb    " + sb.toString(), EidLogger.levelA);

        String resultStr = TcpClient.getInstance().sendAndReceive(HexCodec.decodeHex(sb.toString()));
        EidLogger.logMessage("     busydata     sb retu   " + resultStr, EidLogger.levelA);
        if (!TextUtils.isEmpty(resultStr) && resultStr.startsWith("000000")) {
            return 0;
        }
        if (resultStr.equals("22003") || resultStr.equals("20002")) {
            resultStr = "-" + resultStr;
        }
        EidLogger.logMessage(" 错误码  resultStr  2 " + resultStr, EidLogger.levelA);
        return Integer.parseInt(resultStr.replaceAll("F", "-"));
    }

    /**
     * Builds the same kind of frame as sendIndexedRequest but does not exchange it. The hex string
     * goes into a TravelFirstBean that is handed to TravelDataSender.send with the callback, and
     * this method itself returns nothing.
     */
    public void sendAsyncRequest(final String deviceId, final String deviceType, final String cardSerialNumber,
                                 final long timestamp, final int indexNum,
                                 final String data, final EidCallback callback) {
        EidLogger.logMessage(" businessData_reqid:" + deviceType, EidLogger.levelA);
        String apduIndex = Integer.toHexString(indexNum + 1);
        StringBuffer sb = new StringBuffer();
        sb.append("04");
        sb.append(EIDReadCardJNI.getInstance().encryptJNI("", 2, AppConfig.encryptType));
        sb.append("FF");
        sb.append(data);
        sb.append(HexCodec.encodeHex(deviceId + deviceType + cardSerialNumber));
        sb.append(IdProvider.toHexTime(timestamp));  // 时间戳
        // Two flag digits: "0" when isAsync else "1", then "0" when online else "1".
        if (AppConfig.isAsync) {
            sb.append("0");
        } else {
            sb.append("1");
        }

        if (AppConfig.isOnline) {
            sb.append("0"); // 是否脱机
        } else {
            sb.append("1"); // 是否脱机
        }
        sb.append(AppConfig.readerType);  // 读牌器通道编号
        sb.append("11");  // 调用业务类型
        sb.append(apduIndex.length() == 1 ? "0" + apduIndex : apduIndex); // APDU指令数量
        sb.append("90");  // APDU调用类型
        sb.append(AppConfig.idDate);
        sb.append(AppConfig.deviceId);  // 终端类型编号
        // Unlike sendIndexedRequest, serialNumber goes in raw, not hex-encoded, and the trailing
        // digit is always "0".
        if (TextUtils.isEmpty(AppConfig.serialNumber)) {
            sb.append("46464646464646464646464646464646464646460");
        } else {
            sb.append(AppConfig.serialNumber + "0");
        }
        sb.append(AppConfig.getExtraData());
        EidLogger.logMessage("     busydata     sb    " + sb.toString(), EidLogger.levelA);

        TravelFirstBean bean = new TravelFirstBean();
        // biz_time comes from the clock when the bean is built, while the frame's time field uses
        // the timestamp argument.
        bean.setBiz_time(IdProvider.toHexTime(System.currentTimeMillis()));
        bean.setFirst_data(sb.toString());

        TravelDataSender.send(bean, callback);
    }
}
