/* Stand-in for the Tencent COS SDK (com.tencent.cos.xml, not served): the bytes a transfer has moved of all it moves. */
package com.tencent.cos.xml.listener;

public interface CosXmlProgressListener {
    void onProgress(long complete, long target);
}
