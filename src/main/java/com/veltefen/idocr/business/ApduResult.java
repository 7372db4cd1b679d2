/*
 * Plain holder for one identity card read: text fields as strings and the photo as raw bytes,
 * filled in from the parsed card data.
 */
package com.veltefen.idocr.business;

/**
 * 身份证文字信息与照片，由卡片数据包解析得到
 */
public class ApduResult {
    public String name;
    public String sex;
    public String nation;
    public String birthDate;
    public String address;
    public String idNum;
    public String signingOrganization;
    public String beginTime;
    public String endTime;
    public byte[] picture;
}
