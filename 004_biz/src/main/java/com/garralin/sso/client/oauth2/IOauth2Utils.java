/*
 * Declares the SSO server's token operations: issuing a token by password or by authorization
 * code, refreshing it, querying it and revoking it. Each operation takes the server URL first and
 * answers with a Result wrapping an RpcAccessToken.
 */
package com.garralin.sso.client.oauth2;

import com.garralin.sso.client.rpc.Result;
import com.garralin.sso.client.rpc.RpcAccessToken;

/**
 * sso服务端token接口，服务端内由本地实现，Oauth2Utils 优先使用
 */
public interface IOauth2Utils {
    Result<RpcAccessToken> getAccessToken(String serverUrl, String appId, String appSecret, String username, String password, String tel);

    Result<RpcAccessToken> getAccessToken(String serverUrl, String appId, String appSecret, String code);

    /**
     * Refreshing takes the app ID but no app secret.
     */
    Result<RpcAccessToken> refreshToken(String serverUrl, String appId, String refreshToken);

    Result<RpcAccessToken> queryAccessToken(String serverUrl, String accessToken);

    Result<RpcAccessToken> revokeAccessToken(String serverUrl, String accessToken);
}
