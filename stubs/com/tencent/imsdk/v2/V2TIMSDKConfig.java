/* Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): the settings initSDK takes; the defaults serve here. */
package com.tencent.imsdk.v2;

public class V2TIMSDKConfig {
}
