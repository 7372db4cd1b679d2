/* Stand-in for the Tencent COS SDK (com.tencent.cos.xml, not served): a call's result. */
package com.tencent.cos.xml.model;

import java.util.List;
import java.util.Map;

public class CosXmlResult {
    public String accessUrl;
    public Map<String, List<String>> headers;
}
