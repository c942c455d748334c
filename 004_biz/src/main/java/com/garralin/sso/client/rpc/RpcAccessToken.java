/*
 * Serializable token payload exchanged between the SSO server and its clients; SessionAccessToken
 * extends it with an expiry instant.
 */
package com.garralin.sso.client.rpc;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 访问凭证：accessToken、有效期(秒)、refreshToken 与用户
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class RpcAccessToken implements Serializable {
    private String accessToken;
    private int expiresIn;
    private String refreshToken;
    /**
     * The user the token was issued to.
     */
    private SsoUser user;
}
