/*
 * Decodes second-generation ID card data from a hex string into an IdentityBean. An optional fixed
 * header is stripped first, then the first 256 bytes are cut into fixed UTF-16 fields, and an
 * optional 1024-byte photo follows. CardReader's fillIdentity then turns these raw fields into the
 * bean.
 */
package com.veltefen.idocr.business;

import com.veltefen.idocr.sdk.bean.IdentityBean;
import com.veltefen.idocr.sdk.bean.VeltefenResult;

import java.util.Arrays;

/**
 * 二代身份证数据解析：256字节UCS-2文字信息(可带安全模块帧头与1024字节照片)，民族代码(GB 3304)
 */
public class IdentityUtils {
    public static final String SAM_HEAD = "AAAAAA9669050800009001000400";
    private static final String[] NATIONS = {"汉", "蒙古", "回", "藏", "维吾尔", "苗", "彝", "壮", "布依", "朝鲜",
            "满", "侗", "瑶", "白", "土家", "哈尼", "哈萨克", "傣", "黎", "傈僳", "佤", "畲", "高山", "拉祜", "水",
            "东乡", "纳西", "景颇", "柯尔克孜", "土", "达斡尔", "仫佬", "羌", "布朗", "撒拉", "毛南", "仡佬", "锡伯",
            "阿昌", "普米", "塔吉克", "怒", "乌孜别克", "俄罗斯", "鄂温克", "德昂", "保安", "裕固", "京", "塔塔尔",
            "独龙", "鄂伦春", "赫哲", "门巴", "珞巴", "基诺"};

    public static IdentityBean extractIdentity(String data) {
        // The header match ignores case, but the substring is taken from the original string, so
        // the remaining hex keeps its case.
        String hex = data.toUpperCase().startsWith(SAM_HEAD) ? data.substring(SAM_HEAD.length()) : data;
        // 256 bytes of text need 512 hex digits, so shorter input throws
        // StringIndexOutOfBoundsException.
        byte[] text = HexCodec.hexToBytes(hex.substring(0, 512));
        ApduResult result = new ApduResult();
        result.name = field(text, 0, 30);
        result.sex = field(text, 30, 2);
        result.nation = field(text, 32, 4);
        result.birthDate = field(text, 36, 16);
        // Offsets are byte positions at two bytes per character; for example, the address spans
        // bytes 52 to 121, which is 35 characters.
        result.address = field(text, 52, 70);
        result.idNum = field(text, 122, 36);
        result.signingOrganization = field(text, 158, 30);
        result.beginTime = field(text, 188, 16);
        result.endTime = field(text, 204, 16);
        // The photo is hex digits 512 to 2559, which is 1024 bytes; input shorter than 2560 digits
        // yields no picture.
        result.picture = hex.length() >= 2560 ? HexCodec.hexToBytes(hex.substring(512, 2560)) : null;
        IdentityBean identity = CardReader.getInstance().fillIdentity(result, new VeltefenResult(null)).getIdentity();
        if (!AppConfig.needAddress) {
            identity.setAddress(null);
        }
        return identity;
    }

    public static String toNationName(int code) {
        // Codes 1 to 56 index the list counting from one, 97 and 98 have their own names, and
        // every other code gives an empty string.
        if (code >= 1 && code <= NATIONS.length) {
            return NATIONS[code - 1];
        }
        return code == 97 ? "其他" : code == 98 ? "外国血统中国籍人士" : "";
    }

    private static String field(byte[] text, int from, int length) {
        return CardDataParser.decodeUtf16String(Arrays.copyOfRange(text, from, from + length));
    }
}
