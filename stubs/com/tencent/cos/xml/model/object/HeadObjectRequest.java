/* Stand-in for the Tencent COS SDK (com.tencent.cos.xml, not served): the request for an object's metadata. */
package com.tencent.cos.xml.model.object;

import com.tencent.cos.xml.model.CosXmlRequest;

/**
 * setVersionId drops the id here; the SDK sends it with the request.
 */
public class HeadObjectRequest extends CosXmlRequest {
    public HeadObjectRequest(String bucket, String key) {
        super(bucket, key);
    }

    /** The folder storage keeps one version of each object. */
    public void setVersionId(String versionId) {
    }
}
