/* Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): a value the IM server hands out, read through its getters. */
package com.tencent.imsdk.v2;

public class V2TIMTopicInfoResult {
    int errorCode;
    String errorMessage;
    V2TIMTopicInfo topicInfo;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public V2TIMTopicInfo getTopicInfo() {
        return topicInfo;
    }
}
