/* Stand-in for the Tencent COS SDK (com.tencent.cos.xml, not served): a fault that the storage answers, such as NoSuchKey. */
package com.tencent.cos.xml.exception;

public class CosXmlServiceException extends Exception {
    private final String errorCode;

    public CosXmlServiceException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
