/*
 * Exposes the injected SsoConfig as this application's client information; SsoClient reads the app
 * ID and secret from it.
 */
package com.garralin.sso.client.provider;

import com.garralin.jckj.biz.config.SsoConfig;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 本应用作为sso客户端的信息：sso.server.url、sso.app.id、sso.app.secret
 */
@Component
public class RpcClientInfoProvider {
    @Autowired
    private SsoConfig ssoConfig;

    /**
     * Returns the same injected instance on every call.
     */
    public SsoConfig getRpcClientInfo() {
        return ssoConfig;
    }
}
