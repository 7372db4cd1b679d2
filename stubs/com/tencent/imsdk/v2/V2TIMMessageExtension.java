/* Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): a value the IM server hands out, read through its getters. */
package com.tencent.imsdk.v2;

public class V2TIMMessageExtension {
    String extensionKey;
    String extensionValue;

    public String getExtensionKey() {
        return extensionKey;
    }

    public String getExtensionValue() {
        return extensionValue;
    }
}
