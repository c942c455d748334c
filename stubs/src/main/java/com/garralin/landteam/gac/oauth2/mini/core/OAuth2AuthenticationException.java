package com.garralin.landteam.gac.oauth2.mini.core;

import lombok.Getter;

/**
 * Stand-in for the GAC mini client's failed grant, carrying the auth center's error.
 */
@Getter
public class OAuth2AuthenticationException extends RuntimeException {

    private final OAuth2Error error;

    public OAuth2AuthenticationException(OAuth2Error error) {
        super(error.getErrorCode());
        this.error = error;
    }
}
