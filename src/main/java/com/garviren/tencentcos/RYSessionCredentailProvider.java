/*
 * Supplies fixed temporary COS credentials. The constructor stores a secret pair, a session token
 * and a validity window in seconds, and the lifecycle provider base class calls
 * fetchNewCredentials whenever it needs credentials.
 */
package com.garviren.tencentcos;

import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;
import com.tencent.qcloud.core.common.QCloudClientException;

//临时密钥凭证提供者: 密钥对、会话token与有效时间段(秒)
public class RYSessionCredentailProvider extends BasicLifecycleCredentialProvider {
    private String secretId;
    private String secretKey;
    private String token;
    private long startTime;
    private long expiredTime;

    public RYSessionCredentailProvider(String secretId, String secretKey, String token, long startTime, long expiredTime) {
        this.secretId = secretId;
        this.secretKey = secretKey;
        this.token = token;
        this.startTime = startTime;
        this.expiredTime = expiredTime;
    }

    /**
     * Builds new credentials from the stored fields on every call, so each refresh returns the
     * same window; once expiredTime has passed, only a new provider built with new values gives a
     * later window.
     */
    @Override
    protected QCloudLifecycleCredentials fetchNewCredentials() throws QCloudClientException {
        return new SessionQCloudCredentials(secretId, secretKey, token, startTime, expiredTime);
    }
}
