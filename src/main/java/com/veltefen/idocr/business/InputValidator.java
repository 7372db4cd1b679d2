/*
 * Validates travel-document inputs: a document number and a yyMMdd date.
 */
package com.veltefen.idocr.business;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 旅行证件机读区输入检查：证件号码与yyMMdd日期
 */
public class InputValidator {
    public static boolean checkCardNo(String cardNo) {
        // Allows uppercase letters, digits and the filler '<', one to nine characters; a null
        // argument throws.
        return cardNo.matches("[A-Z0-9<]{1,9}");
    }

    public static boolean checkDate(String yyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyMMdd");
        // Strict parsing rejects values like 991332. The regex then also rejects trailing text
        // that parse would ignore, such as 2001019.
        format.setLenient(false);
        try {
            format.parse(yyMMdd);
            return yyMMdd.matches("\\d{6}");
        } catch (ParseException e) {
            return false;
        }
    }
}
