/*
 * Obtains an access token for a user by calling the local OAuth2 service with this application's
 * ID and secret taken from RpcClientInfoProvider. The grant type depends on whether a captcha was
 * sent.
 */
package com.garralin.sso.client.client;

import cn.hutool.core.util.StrUtil;

import com.garralin.jckj.biz.config.SsoConfig;
import com.garralin.jckj.biz.service.oauth2.IOauth2Service;
import com.garralin.sso.client.enums.GrantTypeEnum;
import com.garralin.sso.client.provider.RpcClientInfoProvider;
import com.garralin.sso.client.rpc.RpcAccessToken;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 以本应用的身份(sso.app.id/secret)为用户登录，取得访问凭证
 */
@Component
public class SsoClient {
    @Autowired
    private RpcClientInfoProvider rpcClientInfoProvider;
    @Autowired
    private IOauth2Service oauth2Service;

    /**
     * 没有验证码时按用户名密码授权，否则按用户名密码加验证码(uid为验证码标识)授权
     */
    public RpcAccessToken getAccessToken(String username, String password, String uid, String captcha) {
        SsoConfig clientInfo = rpcClientInfoProvider.getRpcClientInfo();
        // Only an empty captcha selects PASSWORD; because isEmpty does not trim, a whitespace-only
        // captcha still selects PASSWORD_CAPTCHA.
        GrantTypeEnum grantType = StrUtil.isEmpty(captcha) ? GrantTypeEnum.PASSWORD : GrantTypeEnum.PASSWORD_CAPTCHA;
        // Passes the grant type's string value; the argument slots not used by these grants are
        // given null.
        return oauth2Service.getAccessToken(grantType.getValue(), clientInfo.getAppId(), clientInfo.getAppSecret(), null,
                username, password, null, uid, captcha);
    }
}
