/* Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): a value the IM server hands out, read through its getters. */
package com.tencent.imsdk.v2;

public class V2TIMFaceElem extends V2TIMElem {
    int index;
    byte[] data;

    public int getIndex() {
        return index;
    }

    public byte[] getData() {
        return data;
    }
}
