/*
 * Holds a refresh token's payload: the access-token content and the access token it was issued
 * alongside.
 */
package com.garralin.sso.server.common;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * refreshToken内容，以JSON存于 SSO_&lt;refreshToken&gt;
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class RefreshTokenContent {
    private AccessTokenContent accessTokenContent;
    private String accessToken;
}
