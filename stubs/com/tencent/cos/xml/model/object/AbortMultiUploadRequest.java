/* Stand-in for the Tencent COS SDK (com.tencent.cos.xml, not served): the request to abort an upload. */
package com.tencent.cos.xml.model.object;

import com.tencent.cos.xml.model.CosXmlRequest;

public class AbortMultiUploadRequest extends CosXmlRequest {
    public final String uploadId;

    public AbortMultiUploadRequest(String bucket, String key, String uploadId) {
        super(bucket, key);
        this.uploadId = uploadId;
    }
}
