/* Stand-in for the Tencent COS SDK (com.tencent.cos.xml, not served): a request on a bucket or on one of its objects. */
package com.tencent.cos.xml.model;

public class CosXmlRequest {
    public final String bucket;
    public final String key;

    protected CosXmlRequest(String bucket, String key) {
        this.bucket = bucket;
        this.key = key;
    }
}
