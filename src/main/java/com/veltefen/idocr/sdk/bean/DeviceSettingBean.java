/*
 * Has no fields; it only types the setOtherDevice argument.
 */
package com.veltefen.idocr.sdk.bean;

public class DeviceSettingBean {
}
