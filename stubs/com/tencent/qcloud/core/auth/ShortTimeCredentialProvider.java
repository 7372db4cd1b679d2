/*
 * Stand-in for the Tencent Cloud core SDK (com.tencent.qcloud.core, not served): a permanent key pair, whose
 * credentials hold for durationSeconds from each fetch.
 */
package com.tencent.qcloud.core.auth;

public class ShortTimeCredentialProvider extends BasicLifecycleCredentialProvider {
    private final String secretId;
    private final String secretKey;
    private final long durationSeconds;

    public ShortTimeCredentialProvider(String secretId, String secretKey, long durationSeconds) {
        this.secretId = secretId;
        this.secretKey = secretKey;
        this.durationSeconds = durationSeconds;
    }

    @Override
    protected QCloudLifecycleCredentials fetchNewCredentials() {
        long now = System.currentTimeMillis() / 1000;
        return new SessionQCloudCredentials(secretId, secretKey, null, now, now + durationSeconds);
    }
}
