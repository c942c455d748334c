package com.garralin.landteam.gac.oauth2.mini.client.support;

import cn.hutool.core.util.URLUtil;

import com.garralin.landteam.gac.oauth2.mini.client.OAuth2AuthorizedClient;
import com.garralin.landteam.gac.oauth2.mini.sub.GacOauth2UserInfo;

import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the GAC mini client's authorization-code registration. The authorization URI leads straight back
 * to the redirect URI (system property gac.oauth2.redirect-uri, default the app's /gtySSO/loginProcessing) with
 * a code naming the signed-in platform user (gac.oauth2.user, default "gtdc"); the code gives a token of that
 * user, kept per HTTP session.
 */
public class AuthorizationCodeClientRegistration {

    private final Map<String, GacOauth2UserInfo> userBySession = new ConcurrentHashMap<>();

    public URI getAuthorizationRequestURIWithState(String state) {
        return URI.create(System.getProperty("gac.oauth2.redirect-uri", "/gtySSO/loginProcessing")
                + "?code=" + URLUtil.encodeAll(System.getProperty("gac.oauth2.user", "gtdc")) + "&state=" + URLUtil.encodeAll(state));
    }

    public OAuth2AuthorizedClient authentication(String sessionId, String code, String state) {
        OAuth2AuthorizedClient client = OAuth2AuthorizedClient.grant(code);
        userBySession.put(sessionId, new GacOauth2UserInfo(code, client.getAccessToken().getTokenValue()));
        return client;
    }

    public GacOauth2UserInfo getOAuth2UserInfo(String sessionId) {
        return userBySession.get(sessionId);
    }

    public void revokeAuthentication(String sessionId) {
        userBySession.remove(sessionId);
    }
}
