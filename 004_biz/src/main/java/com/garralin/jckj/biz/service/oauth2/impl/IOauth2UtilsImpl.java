/*
 * Adapts the SSO client's IOauth2Utils calls to the local IOauth2Service, and the bean is
 * registered only when SystemConstant.IS_SERVER evaluates true. No method uses serverUrl. Results
 * are wrapped in Result, a null token becomes an error Result, and exceptions thrown by the
 * service pass through unchanged.
 */
package com.garralin.jckj.biz.service.oauth2.impl;

import com.garralin.jckj.biz.service.oauth2.IOauth2Service;
import com.garralin.sso.client.enums.GrantTypeEnum;
import com.garralin.sso.client.oauth2.IOauth2Utils;
import com.garralin.sso.client.rpc.Result;
import com.garralin.sso.client.rpc.RpcAccessToken;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnExpression("#{T(com.garralin.sso.client.constant.SystemConstant).IS_SERVER}")
public class IOauth2UtilsImpl implements IOauth2Utils  {

    @Autowired
    private IOauth2Service oauth2Service;

    @Override
    public Result<RpcAccessToken> getAccessToken(String serverUrl, String appId, String appSecret, String username, String password, String tel) {
        // The tel is no token: with none given, each login gets a new token of its own.
        RpcAccessToken rpcAccessToken = oauth2Service.getAccessToken(appId, appSecret, username, password, null);
        // The tel argument is not forwarded either, and there is no null check here, because the
        // shown service reports failed app checks, logins and user limits by throwing.
        return Result.createSuccess(rpcAccessToken);
    }

    @Override
    public Result<RpcAccessToken> getAccessToken(String serverUrl, String appId, String appSecret, String code) {
        // Empty strings fill the password and captcha slots of the nine-argument call. For
        // AUTHORIZATION_CODE, validateParam checks only code and validateAuth never reads those
        // fields.
        RpcAccessToken rpcAccessToken = this.oauth2Service.getAccessToken(GrantTypeEnum.AUTHORIZATION_CODE.getValue(), appId, appSecret, code, "", "", "", "", "");
        if(rpcAccessToken == null){
            return Result.createError("获取token失败");
        }
        return Result.createSuccess(rpcAccessToken);
    }

    @Override
    public Result<RpcAccessToken> refreshToken(String serverUrl, String appId, String refreshToken) {
        RpcAccessToken rpcAccessToken = this.oauth2Service.refreshToken(appId, refreshToken);
        if(rpcAccessToken == null){
            return Result.createError("刷新token失败");
        }
        return Result.createSuccess(rpcAccessToken);
    }

    @Override
    public Result<RpcAccessToken> queryAccessToken(String serverUrl, String accessToken) {
        RpcAccessToken rpcAccessToken = this.oauth2Service.queryAccessToken(accessToken);
        if(rpcAccessToken == null){
            return Result.createError("获取token失败");
        }
        return Result.createSuccess(rpcAccessToken);
    }

    @Override
    public Result<RpcAccessToken> revokeAccessToken(String serverUrl, String accessToken) {
        // Success is returned once the call comes back. An unknown token makes the shown service
        // throw NoLoginException instead.
        this.oauth2Service.revokeAccessToken(accessToken);
        return Result.createSuccess();
    }
}
