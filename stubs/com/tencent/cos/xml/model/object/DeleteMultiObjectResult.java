/* Stand-in for the Tencent COS SDK (com.tencent.cos.xml, not served): what a multi-delete deleted and what failed. */
package com.tencent.cos.xml.model.object;

import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.tag.DeleteResult;

public class DeleteMultiObjectResult extends CosXmlResult {
    public DeleteResult deleteResult;
}
