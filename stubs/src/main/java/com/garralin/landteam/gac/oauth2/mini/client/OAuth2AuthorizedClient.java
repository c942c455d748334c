package com.garralin.landteam.gac.oauth2.mini.client;

import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.StrUtil;

import com.garralin.landteam.gac.oauth2.mini.core.OAuth2AccessToken;
import com.garralin.landteam.gac.oauth2.mini.core.OAuth2AuthenticationException;
import com.garralin.landteam.gac.oauth2.mini.core.OAuth2Error;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Stand-in for the GAC mini client's authorized client: the access token the auth center granted to a user.
 */
@Getter
@AllArgsConstructor
public class OAuth2AuthorizedClient {

    private final OAuth2AccessToken accessToken;

    /**
     * The grant of the stand-in auth center: a new token for the platform user named, "invalid_grant" for none.
     */
    public static OAuth2AuthorizedClient grant(String principalName) {
        if (StrUtil.isBlank(principalName)) {
            throw new OAuth2AuthenticationException(new OAuth2Error("invalid_grant"));
        }
        return new OAuth2AuthorizedClient(new OAuth2AccessToken(IdUtil.fastSimpleUUID()));
    }
}
