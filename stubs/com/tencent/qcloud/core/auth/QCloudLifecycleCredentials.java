/* Stand-in for the Tencent Cloud core SDK (com.tencent.qcloud.core, not served): credentials that hold for a span of time. */
package com.tencent.qcloud.core.auth;

public interface QCloudLifecycleCredentials {
    /** Whether now lies in the span. */
    boolean isValid();
}
