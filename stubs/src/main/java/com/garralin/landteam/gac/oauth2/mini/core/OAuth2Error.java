package com.garralin.landteam.gac.oauth2.mini.core;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Stand-in for the GAC mini client's OAuth2 error, e.g. "invalid_grant".
 */
@Getter
@AllArgsConstructor
public class OAuth2Error {

    private final String errorCode;
}
