/* Stand-in for the Tencent COS SDK (com.tencent.cos.xml, not served): the storage classes; the folder storage keeps every object as STANDARD. */
package com.tencent.cos.xml.common;

public enum COSStorageClass {
    STANDARD, STANDARD_IA, ARCHIVE
}
