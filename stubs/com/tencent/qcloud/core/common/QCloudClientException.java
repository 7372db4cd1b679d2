/* Stand-in for the Tencent Cloud core SDK (com.tencent.qcloud.core, not served): a fault on this side of the storage. */
package com.tencent.qcloud.core.common;

public class QCloudClientException extends Exception {
    public QCloudClientException(String message) {
        super(message);
    }
}
