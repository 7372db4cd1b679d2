/*
 * Device makers whose codes are 16 plus the ordinal written in binary: the first constant gives
 * 10000 and the last gives 100001, so reordering the constants changes every code.
 */
package com.veltefen.idocr.business;

/**
 * 设备厂商，编码为二进制串，写入业务号时为两位十六进制
 */
public enum Manufacturer {
    HZRPOS, WANGPOS, SHENGTENGPOS, LIANDIPOS, SUNMI, SAMSUNG, VIVO, HUAWEI, ZTE, OPPO, LG, HTC, Coolpad, CMCC, HUIYINGPOS, XIAOMI, MEIZU, Other;

    // 与Build.MANUFACTURER的大写比较
    public String getBrand() {
        return name().toUpperCase();
    }

    public String getCode() {
        return Integer.toBinaryString(0x10 + ordinal());
    }
}
