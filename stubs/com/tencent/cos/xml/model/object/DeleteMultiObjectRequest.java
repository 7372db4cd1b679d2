/* Stand-in for the Tencent COS SDK (com.tencent.cos.xml, not served): the request to delete several objects. */
package com.tencent.cos.xml.model.object;

import com.tencent.cos.xml.model.CosXmlRequest;

import java.util.List;

public class DeleteMultiObjectRequest extends CosXmlRequest {
    public final List<String> keys;
    public boolean quiet;

    public DeleteMultiObjectRequest(String bucket, List<String> keys) {
        super(bucket, null);
        this.keys = keys;
    }

    /** quiet: the result lists only the keys that failed. */
    public void setQuiet(boolean quiet) {
        this.quiet = quiet;
    }
}
