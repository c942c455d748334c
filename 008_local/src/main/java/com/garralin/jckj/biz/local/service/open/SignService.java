/*
 * Declares the operations of an open interface: checking a signed request against its registered
 * app and returning that app, encrypting a response's data with an app secret, and issuing or
 * clearing SSO access tokens for an app's bound user, a named user or a tenant administrator.
 */
package com.garralin.jckj.biz.local.service.open;

import com.garralin.jckj.base.base.dto.ResponseDataBase;
import com.garralin.jckj.biz.entity.SysApp;
import com.garralin.sso.client.rpc.RpcAccessToken;

import javax.servlet.http.HttpServletRequest;

public interface SignService {
    /**
     * 获取秘钥，验证签名
     */
    SysApp checkSign(HttpServletRequest request) throws Exception;

    /**
     * 加密返回结果
     */
    ResponseDataBase encryptResult(ResponseDataBase responseDataBase,String appSecret) throws Exception;

    /**
     * 生产账号token
     */
    RpcAccessToken generateAppToken(SysApp sysApp);

    /**
     * 清楚token
     */
    void removeSsoRt(RpcAccessToken accessToken);

    /**
     * 生成用户的accessToken
     * @param username 用户名
     * @param userDisplayName 用户显示名称
     */
    RpcAccessToken generateAppUserToken(String username, String userDisplayName);

    /**
     * 生成租户的accessToken
     */
    RpcAccessToken getTenantAccessToken(String tenantId) throws Exception;
}
