/* Stand-in for the Tencent COS SDK (com.tencent.cos.xml, not served): the request to list a bucket's objects. */
package com.tencent.cos.xml.model.bucket;

import com.tencent.cos.xml.model.CosXmlRequest;

public class GetBucketRequest extends CosXmlRequest {
    public String prefix = "";
    public long maxKeys = 1000;
    public String delimiter = "";
    public String marker = "";
    public String encodingType;

    public GetBucketRequest(String bucket) {
        super(bucket, null);
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setMaxKeys(long maxKeys) {
        this.maxKeys = maxKeys;
    }

    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }

    public void setMarker(String marker) {
        this.marker = marker;
    }

    public void setEncodingType(String encodingType) {
        this.encodingType = encodingType;
    }
}
