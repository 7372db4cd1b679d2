/* Stand-in for the Tencent COS SDK (com.tencent.cos.xml, not served): a fault on this side, such as a file that can't be read. */
package com.tencent.cos.xml.exception;

import com.tencent.qcloud.core.common.QCloudClientException;

public class CosXmlClientException extends QCloudClientException {
    /** the code of a local fault: a file or folder that can't be read or written */
    public static final int IO_ERROR = 30000;
    public final int errorCode;

    public CosXmlClientException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
