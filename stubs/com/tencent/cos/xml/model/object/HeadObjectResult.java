/* Stand-in for the Tencent COS SDK (com.tencent.cos.xml, not served): an object's metadata. */
package com.tencent.cos.xml.model.object;

import com.tencent.cos.xml.model.CosXmlResult;

public class HeadObjectResult extends CosXmlResult {
    public String cosObjectType;
    public String cosStorageClass;
}
