/*
 * Builds the device identifier string that the rest of the SDK uses, and splits it back into its
 * id part and a date. buildDeviceId joins a hex manufacturer code from getManufacturerCode, the
 * IdProvider prefix, an optional "00000" block and a 17-character id. That id comes from a random
 * token, a hardware serial or IMEI, a custom id, or the id stored in DeviceIdStore. Each id path
 * writes AppConfig.deviceIdSource as a side effect. splitRequestId reads that flag right after
 * calling buildDeviceId to decide whether the id part is plain text or must be SM4-decrypted, then
 * stores the results in AppConfig.mimei and AppConfig.idDate.
 */
package com.veltefen.idocr.business;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.veltefen.jni.EIDReadCardJNI;

import java.util.UUID;

public class DeviceIdBuilder {
    // Manufacturer codes are stored as binary strings and returned in hex.
    public static String getManufacturerCode() {
        // Build.MANUFACTURER is upper-cased before comparing, so a brand string only matches if it
        // is itself upper case. The first matching enum constant wins.
        String manufacturer = Build.MANUFACTURER.toUpperCase();
        int number = 0;
        if (manufacturer.equals(Manufacturer.HZRPOS.getBrand())) {
            number = Integer.parseInt(Manufacturer.HZRPOS.getCode(), 2);
        } else if (manufacturer.equals(
                Manufacturer.WANGPOS.getBrand())) {
            number = Integer.parseInt(Manufacturer.WANGPOS.getCode(), 2);
        } else if (manufacturer.equals(
                Manufacturer.SHENGTENGPOS.getBrand())) {
            number = Integer.parseInt(Manufacturer.SHENGTENGPOS.getCode(), 2);
        } else if (manufacturer.equals(
                Manufacturer.LIANDIPOS.getBrand())) {
            number = Integer.parseInt(Manufacturer.LIANDIPOS.getCode(), 2);
        } else if (manufacturer.equals(
                Manufacturer.SUNMI.getBrand())) {
            number = Integer.parseInt(Manufacturer.SUNMI.getCode(), 2);
        } else if (manufacturer.equals(
                Manufacturer.SAMSUNG.getBrand())) {
            number = Integer.parseInt(Manufacturer.SAMSUNG.getCode(), 2);
        } else if (manufacturer.equals(
                Manufacturer.VIVO.getBrand())) {
            number = Integer.parseInt(Manufacturer.VIVO.getCode(), 2);
        } else if (manufacturer.equals(
                Manufacturer.HUAWEI.getBrand())) {
            number = Integer.parseInt(Manufacturer.HUAWEI.getCode(), 2);
        } else if (manufacturer.equals(
                Manufacturer.ZTE.getBrand())) {
            number = Integer.parseInt(Manufacturer.ZTE.getCode(), 2);
        } else if (manufacturer.equals(
                Manufacturer.OPPO.getBrand())) {
            number = Integer.parseInt(Manufacturer.OPPO.getCode(), 2);
        } else if (manufacturer.equals(
                Manufacturer.LG.getBrand())) {
            number = Integer.parseInt(Manufacturer.LG.getCode(), 2);
        } else if (manufacturer.equals(
                Manufacturer.HTC.getBrand())) {
            number = Integer.parseInt(Manufacturer.HTC.getCode(), 2);
        } else if (manufacturer.equals(
                Manufacturer.Coolpad.getBrand())) {
            number = Integer.parseInt(Manufacturer.Coolpad.getCode(), 2);
        } else if (manufacturer.equals(
                Manufacturer.CMCC.getBrand())) {
            number = Integer.parseInt(Manufacturer.CMCC.getCode(), 2);
        } else if (manufacturer.equals(
                Manufacturer.HUIYINGPOS.getBrand())) {
            number = Integer.parseInt(Manufacturer.HUIYINGPOS.getCode(), 2);
        } else if (manufacturer.equals(
                Manufacturer.XIAOMI.getBrand())) {
            number = Integer.parseInt(Manufacturer.XIAOMI.getCode(), 2);
        } else if (manufacturer.equals(
                Manufacturer.MEIZU.getBrand())) {
            number = Integer.parseInt(Manufacturer.MEIZU.getCode(), 2);
        } else {
            // A manufacturer that matches none of the listed brands, including an empty one, falls
            // back to the Other code.
            number = Integer.parseInt(Manufacturer.Other.getCode(), 2);
        }
        // The binary string becomes an int and is returned as lower-case hex with no leading
        // zeros. For example, "1010" parses to 10 and returns "a", so the width of this part
        // varies with the code.
        return Integer.toHexString(number);
    }

    /**
     * On the non-generated path this returns null when no serial can be found. The generated path
     * falls back to a random id instead.
     */
    public static String buildDeviceId(Context context) {
        StringBuilder builder = new StringBuilder();
        builder.append(getManufacturerCode());
        builder.append(IdProvider.getPrefix());
        String serialNo;
        // The "00000" block is only written for non-generated ids. splitRequestId adds 5 to its
        // start index whenever padPrefix is set, to step past this block.
        if (!AppConfig.useGeneratedId && AppConfig.padPrefix) {
            builder.append("00000");
        }

        // Generated ids always set deviceIdSource to 0, whether the serial or a random id ends up
        // being used.
        if (AppConfig.useGeneratedId) {
            AppConfig.deviceIdSource = 0;
            if (AppConfig.preferSerial) {
                serialNo = readSerialForContext(context);
                if (TextUtils.isEmpty(serialNo)) {
                    builder.append(generateRandomId());
                } else {
                    builder.append(serialNo);
                }
            } else {
                builder.append(generateRandomId());
            }
        } else {
            // With useStoredId set and deviceType -1, the hardware lookup is skipped.
            // getFallbackDeviceId then supplies the stored id or the sentinel.
            if (AppConfig.useStoredId && AppConfig.deviceType == -1) {
                serialNo = getFallbackDeviceId();
            } else {
                serialNo = readDeviceSerial();
            }
            // Only readDeviceSerial's IMEI branch can return null here. That abandons the whole
            // id, so callers must handle a null result.
            if (TextUtils.isEmpty(serialNo)) {
                return null;
            }
            builder.append(serialNo);
        }
        return builder.toString();
    }

    /**
     * Hashes the current time in milliseconds joined with a dash-free random UUID, then cuts a
     * lower-case token from the hash.
     */
    public static String generateRequestId() {
        String tempId = "" + System.currentTimeMillis();
        tempId += UUID.randomUUID().toString().replace("-", "");
        String devIdStr = HashUtil.hash(tempId.trim().getBytes());
        // Characters 8 to 24 give exactly 17, the id width used throughout this class. The hash
        // output must be at least 25 characters long, or substring throws.
        return devIdStr.substring(8, 25).toLowerCase();
    }

    /**
     * Normally returns generateRequestId's 17 characters followed by HexCodec.padding(0). The UUID
     * fallback runs only if that token comes back empty.
     */
    public static String generateRandomId() {
        StringBuilder builder = new StringBuilder();
        String id = generateRequestId();
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
        }
        // The padding length is 17 minus the id length, the same rule the serial readers use to
        // bring shorter ids up to the 17-character width.
        return builder.append(id).append(HexCodec.padding(17 - id.length())).toString();
    }

    /**
     * Picks the non-generated id. With no customDeviceId it tries the IMEI when deviceType is 1;
     * otherwise it tries the hardware serial, then the stored id, then the "FABFABFABFABFABFA"
     * sentinel. A non-empty customDeviceId switches to a second chain that sets different
     * deviceIdSource values.
     */
    public static String readDeviceSerial() {
        if (TextUtils.isEmpty(AppConfig.customDeviceId)) {
            StringBuilder builder = new StringBuilder();
            // deviceIdSource is set to 0 before the IMEI lookup, so it stays 0 even when this
            // branch returns null.
            if (AppConfig.deviceType == 1) {
                AppConfig.deviceIdSource = 0;
                String imeiSerial = DeviceSerialReader.getImei();
                // Rejects an IMEI that contains lower-case "unknown" or equals "unknown" ignoring
                // case. A value such as "ID-UNKNOWN" passes here, although readSerialForContext
                // would reject it.
                if (!TextUtils.isEmpty(imeiSerial) && !imeiSerial.contains("unknown") && !imeiSerial.toUpperCase().equals("UNKNOWN")) {
                    // Ids are cut or padded to 17 characters. A 20-character IMEI keeps its last
                    // 17 characters (index 3 onward); a 15-character one gets padding(2).
                    if (imeiSerial.length() == 17) {
                        return imeiSerial;
                    }
                    if (imeiSerial.length() > 17) {
                        return imeiSerial.substring(imeiSerial.length() - 17);
                    }
                    return builder.append(imeiSerial).append(HexCodec.padding(17 - imeiSerial.length())).toString();
                }
                return null;
            }
            // For other device types the serial gets padding(17 - length), with no trimming and no
            // "unknown" check.
            String deviceSerial = DeviceSerialReader.getSerialNumber();
            if (!TextUtils.isEmpty(deviceSerial)) {
                AppConfig.deviceIdSource = 0;
                return builder.append(deviceSerial).append(HexCodec.padding(17 - deviceSerial.length())).toString();
            } else {
                // Source 1, like source 2, sends splitRequestId down its decryption path unless
                // the value turns out to be the sentinel.
                AppConfig.deviceIdSource = 1;
                String p = DeviceIdStore.getDeviceId();
                if (TextUtils.isEmpty(p)) {
                    // The sentinel is 17 characters, the same width as a real id, and
                    // splitRequestId recognises it by its content.
                    return "FABFABFABFABFABFA";
                }
                return p;
            }

        } else {
            // With a customDeviceId set, the serial is tried first and the IMEI second, with no
            // "unknown" filtering and no trimming.
            String sn = DeviceSerialReader.getSerialNumber();
            if (TextUtils.isEmpty(sn)) {
                sn = DeviceSerialReader.getImei();
            }
            if (!TextUtils.isEmpty(sn)) {
                // Source 3 makes splitRequestId swap this id part for the normalised
                // customDeviceId.
                AppConfig.deviceIdSource = 3;
                return sn + HexCodec.padding(17 - sn.length());
            } else {
                // Source 2 follows the same stored-id path as source 1, but is reached only when
                // customDeviceId is set.
                AppConfig.deviceIdSource = 2;
                String p = DeviceIdStore.getDeviceId();
                if (TextUtils.isEmpty(p)) {
                    return "FABFABFABFABFABFA";
                }
                return p;
            }
        }

    }

    /**
     * Rebuilds the id through buildDeviceId and returns it with its id part in plain form. It
     * stores that 17-character part in AppConfig.mimei and the date in AppConfig.idDate. Stored
     * ids are decrypted to recover both; other ids get the fixed date "19700101".
     */
    public static String splitRequestId() {
        String mimei = "";
        // startIndex marks where the 17-character id part begins in the built string. It must
        // match the manufacturer code, prefix and optional "00000" block that buildDeviceId
        // writes, or every substring below is shifted.
        int startIndex = AppConfig.getPrefixLength();
        boolean prefixExists = AppConfig.padPrefix;
        try {
            if (prefixExists) {
                startIndex += 5;
            }
            EidLogger.logMessage("splitReqID   mimei  " + AppConfig.mimei, EidLogger.logLevel);
            // buildDeviceId must run first, because it sets the deviceIdSource that the branches
            // below read.
            String reqid = DeviceIdBuilder.buildDeviceId(AppConfig.context);
            EidLogger.logMessage("splitReqID   reqid  " + reqid, EidLogger.logLevel);
            EidLogger.logMessage("splitReqID   mimei  " + AppConfig.mimei, EidLogger.logLevel);
            if (TextUtils.isEmpty(reqid)) {
                return null;
            }
            // Sources 0 and 3 hold plain text. Source 0 covers generated ids, the IMEI and the
            // hardware serial; source 3 covers the custom-id chain. Neither needs decryption.
            if (AppConfig.deviceIdSource == 0 || AppConfig.deviceIdSource == 3) {
                AppConfig.idDate = "19700101";
                if (AppConfig.deviceIdSource == 3) {
                    StringBuilder builder = new StringBuilder();
                    // customDeviceId is normalised the same way as serials: longer values keep
                    // their last 17 characters, shorter ones are padded. For example, a
                    // 10-character id gets padding(7).
                    if (AppConfig.customDeviceId.length() > 17) {
                        mimei = reqid.substring(0, startIndex) + builder.append(AppConfig.customDeviceId.substring(AppConfig.customDeviceId.length() - 17));

                    } else {
                        mimei = reqid.substring(0, startIndex) + builder.append(AppConfig.customDeviceId).append(HexCodec.padding(17 - AppConfig.customDeviceId.length())).toString();
                    }
                } else {
                    mimei = reqid;
                }
                // mimei holds the full string here, so the part after startIndex is the bare id.
                AppConfig.mimei = mimei.substring(startIndex);
                EidLogger.logMessage("ParamsManager mimei" + AppConfig.mimei, EidLogger.logLevel);
                return mimei;
            }
            // Reached only for sources 1 and 2, where the id came from DeviceIdStore or is the
            // sentinel. The sentinel is handled separately, by its content.
            if (!reqid.contains("FABFABFABFABFABFA")) {
                // The part after the prefix is SM4-encrypted: 17 id characters, then the date.
                EidLogger.logMessage("  splitReqID 解密前    " + reqid.substring(startIndex), EidLogger.logLevel);
                // Decrypts the part after startIndex, passing 1 as the second argument, and
                // hex-encodes the result. The encoded text must be at least 18 characters, or the
                // substrings below throw and the catch returns an empty string.
                String encode = HexCodec.encode(EIDReadCardJNI.getInstance().SM4DecryptJNI(reqid.substring(startIndex), 1));
                EidLogger.logMessage("  splitReqID 解密文件数据 1 " + encode, EidLogger.logLevel);
                EidLogger.logMessage("  splitReqID 解密文件数据 2 " + encode.substring(0, encode.length() - 1), EidLogger.logLevel);
                // The first 17 characters become the id. Everything from index 17 up to, but not
                // including, the last character becomes the date. For example, a 26-character
                // result gives the id from 0 to 16 and an 8-character date from 17 to 24.
                AppConfig.mimei = encode.substring(0, 17);
                AppConfig.idDate = encode.substring(17, encode.length() - 1);
                // The returned string carries the decrypted id, or the normalised customDeviceId
                // when one is set. AppConfig.mimei keeps the decrypted id either way.
                if (TextUtils.isEmpty(AppConfig.customDeviceId)) {
                    return reqid.substring(0, startIndex) + AppConfig.mimei;
                } else {
                    StringBuilder builder = new StringBuilder();
                    if (AppConfig.customDeviceId.length() > 17) {
                        return reqid.substring(0, startIndex) + builder.append(AppConfig.customDeviceId.substring(AppConfig.customDeviceId.length() - 17));
                    } else {
                        return reqid.substring(0, startIndex) + builder.append(AppConfig.customDeviceId).append(HexCodec.padding(17 - AppConfig.customDeviceId.length())).toString();
                    }
                }

            } else {
                // For the sentinel, reqid is returned unchanged unless a customDeviceId replaces
                // its id part.
                AppConfig.idDate = "19700101";
                AppConfig.mimei = "FABFABFABFABFABFA";
                if (TextUtils.isEmpty(AppConfig.customDeviceId)) {
                    return reqid;
                } else {
                    StringBuilder builder = new StringBuilder();
                    if (AppConfig.customDeviceId.length() > 17) {
                        return reqid.substring(0, startIndex) + builder.append(AppConfig.customDeviceId.substring(AppConfig.customDeviceId.length() - 17));
                    } else {
                        return reqid.substring(0, startIndex) + builder.append(AppConfig.customDeviceId).append(HexCodec.padding(17 - AppConfig.customDeviceId.length())).toString();
                    }
                }

            }
        } catch (Exception e) {
            // Any exception, such as a substring index out of range, is only logged. The method
            // then returns mimei, which is empty unless the plain-text branch had already assigned
            // it.
            EidLogger.logException(e);
        }
        return mimei;
    }

    /**
     * Always returns a non-empty value, either the stored id or the 17-character sentinel. It
     * always sets deviceIdSource to 1, so splitRequestId treats the value as stored data.
     */
    public static String getFallbackDeviceId() {
        AppConfig.deviceIdSource = 1;
        String p = DeviceIdStore.getDeviceId();
        String fbId = "";
        if (!TextUtils.isEmpty(p)) {
            return p;
        }
        fbId = "FABFABFABFABFABFA";
        return fbId;
    }

    /**
     * Chooses the IMEI or the serial by deviceType, like readDeviceSerial. It returns null rather
     * than a stored id when the value is empty or contains "unknown" in any case.
     */
    public static String readSerialForContext(Context context) {
        String deviceSerial = "";
        StringBuilder builder = new StringBuilder();
        if (AppConfig.deviceType == 1) {
            deviceSerial = DeviceSerialReader.getImei();
        } else {
            deviceSerial = DeviceSerialReader.getSerialNumber();
        }
        if (!TextUtils.isEmpty(deviceSerial) && !deviceSerial.contains("unknown") && !deviceSerial.toUpperCase().contains("UNKNOWN")) {
            if (deviceSerial.length() == 17) {
                return deviceSerial;
            }
            if (deviceSerial.length() > 17) {
                return deviceSerial.substring(deviceSerial.length() - 17);
            }
        } else {
            return null;
        }

        // Only values shorter than 17 reach here, and they get padding(17 - length). For example,
        // a 12-character serial gets padding(5).
        return builder.append(deviceSerial).append(HexCodec.padding(17 - deviceSerial.length())).toString();
    }
}
