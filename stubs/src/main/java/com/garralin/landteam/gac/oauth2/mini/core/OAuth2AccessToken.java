package com.garralin.landteam.gac.oauth2.mini.core;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Stand-in for the GAC mini client's access token.
 */
@Getter
@AllArgsConstructor
public class OAuth2AccessToken {

    private final String tokenValue;
}
