/*
 * Maps negative SDK error codes to Chinese display text. ResponseCallback.onError uses -20001, and
 * TypeAReader reports -33003 and -93001 through it.
 */
package com.veltefen.idocr.business;

/**
 * 错误码说明
 */
public class ErrorMessages {
    public static String getMessage(int code) {
        switch (code) {
            case -13001: return "appid为空";
            case -13002: return "缺少权限";
            case -13003: return "appid长度错误";
            case -13004: return "设备号获取失败";
            case -13008: return "参数为空";
            case -13009: return "参数格式错误";
            case -13010: return "服务器域名解析失败";
            case -13014: return "读卡被终止";
            case -13015: return "获取应用包名失败";
            case -20001: return "连接服务器失败";
            case -20002: return "网络连接异常";
            case -22003: return "网络超时";
            case -33003: return "获取eID信息失败";
            case -33004: return "eID签名失败";
            case -35005: return "查询结果超时";
            case -35006: return "数据长度不一致";
            case -53001: return "读卡异常";
            case -53006: return "未发现卡片";
            case -53007: return "未初始化";
            case -53009: return "服务器ip为空";
            case -53010: return "服务器端口错误";
            case -53020: return "读卡回调为空";
            case -93001: return "卡片已移开";
            case -93002: return "卡片类型不支持";
            case -93003: return "未读到证件数据";
            // Any code not listed, including 0 and positive values, falls back to the generic
            // read-failed text, so unknown server codes still get a message.
            default: return "读卡失败";
        }
    }
}
