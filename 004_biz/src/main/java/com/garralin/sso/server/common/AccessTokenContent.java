/*
 * Holds what the server stores for one access token: the code content it came from (which carries
 * the TGT), the user, the app id and a refresh token.
 */
package com.garralin.sso.server.common;

import com.garralin.sso.client.rpc.SsoUser;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * accessToken内容，以JSON存于 SSO_&lt;accessToken&gt;
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class AccessTokenContent {
    private CodeContent codeContent;
    private SsoUser user;
    private String appId;
    private String refreshToken;
}
