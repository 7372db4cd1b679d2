/*
 * Stand-in for the Tencent Cloud core SDK (com.tencent.qcloud.core, not served): a key pair with its session token,
 * valid from startTime to expiredTime (seconds since the epoch). The folder storage signs nothing, so only the span counts.
 */
package com.tencent.qcloud.core.auth;

public class SessionQCloudCredentials implements QCloudLifecycleCredentials {
    private final long startTime;
    private final long expiredTime;

    public SessionQCloudCredentials(String secretId, String secretKey, String token, long startTime, long expiredTime) {
        this.startTime = startTime;
        this.expiredTime = expiredTime;
    }

    @Override
    public boolean isValid() {
        long now = System.currentTimeMillis() / 1000;
        return startTime <= now && now < expiredTime;
    }
}
