package com.garralin.landteam.gac.oauth2.mini.client.support;

import cn.hutool.core.util.IdUtil;

import com.garralin.landteam.gac.oauth2.mini.sub.GacOauth2ClientInfo;

/**
 * Stand-in for the GAC mini client's client-credentials registration: the app's own token for service calls.
 */
public class ClientCredentialsClientRegistration {

    private final GacOauth2ClientInfo clientInfo = new GacOauth2ClientInfo(IdUtil.fastSimpleUUID());

    public GacOauth2ClientInfo getOAuth2ClientInfo() {
        return clientInfo;
    }
}
