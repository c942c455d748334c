/*
 * Keeps an RpcAccessToken in the HTTP session together with an absolute expiry instant, so expiry
 * can be checked locally.
 */
package com.garralin.sso.client.session;

import com.garralin.sso.client.rpc.RpcAccessToken;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * 存于HttpSession中的访问凭证，带过期时间
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class SessionAccessToken extends RpcAccessToken {
    /**
     * 过期时间(毫秒)
     */
    private long expirationTime;

    /**
     * Copies the token's four fields; expirationTime is stored as given and later compared with
     * System.currentTimeMillis().
     */
    public SessionAccessToken(RpcAccessToken token, long expirationTime) {
        super(token.getAccessToken(), token.getExpiresIn(), token.getRefreshToken(), token.getUser());
        this.expirationTime = expirationTime;
    }

    public boolean isExpired() {
        // The comparison is strictly greater-than, so at exactly expirationTime the token still
        // counts as valid.
        return System.currentTimeMillis() > expirationTime;
    }
}
