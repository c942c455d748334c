package com.garralin.landteam.gac.oauth2.mini.client.support;

import cn.hutool.core.util.StrUtil;

import com.garralin.landteam.gac.oauth2.mini.client.OAuth2AuthorizedClient;
import com.garralin.landteam.gac.oauth2.mini.core.OAuth2AuthenticationException;
import com.garralin.landteam.gac.oauth2.mini.core.OAuth2Error;
import com.garralin.landteam.gac.oauth2.mini.sub.GacOauth2UserInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the GAC mini client's password registration: the user name is the platform user id, any
 * non-blank password is taken, and the user's token and info are kept by user name.
 */
public class PasswordClientRegistration {

    private final Map<String, GacOauth2UserInfo> userByName = new ConcurrentHashMap<>();

    public OAuth2AuthorizedClient authentication(String username, String password) {
        if (StrUtil.isBlank(password)) {
            throw new OAuth2AuthenticationException(new OAuth2Error("invalid_grant"));
        }
        OAuth2AuthorizedClient client = OAuth2AuthorizedClient.grant(username);
        userByName.put(username, new GacOauth2UserInfo(username, client.getAccessToken().getTokenValue()));
        return client;
    }

    public GacOauth2UserInfo getOAuth2UserInfo(String username) {
        return userByName.get(username);
    }
}
