/*
 * Keeps the client's access token in the HttpSession under one attribute. setAccessToken stores it
 * with an absolute expiry time. The getters return it only while it is unexpired, and invalidate
 * drops the whole session.
 */
package com.garralin.sso.client.util;

import com.garralin.sso.client.rpc.RpcAccessToken;
import com.garralin.sso.client.session.SessionAccessToken;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 在HttpSession中保存访问凭证
 */
public class SessionUtils {
    public static final String SESSION_ACCESS_TOKEN = "_sessionAccessToken";

    /**
     * session中未过期的访问凭证，没有时为null
     */
    public static SessionAccessToken getAccessToken(HttpServletRequest request) {
        // getSession(false) avoids creating a session just to look for a token.
        HttpSession session = request.getSession(false);
        SessionAccessToken token = session == null ? null : (SessionAccessToken) session.getAttribute(SESSION_ACCESS_TOKEN);
        return token == null || token.isExpired() ? null : token;
    }

    /**
     * session中属于该用户且未过期的访问凭证，没有时为null
     */
    public static SessionAccessToken getAccessTokenByUserId(HttpServletRequest request, String userId) {
        SessionAccessToken token = getAccessToken(request);
        // A token whose user is missing or has another id counts as absent. userId must not be
        // null.
        return token != null && token.getUser() != null && userId.equals(token.getUser().getId()) ? token : null;
    }

    public static void setAccessToken(HttpServletRequest request, RpcAccessToken rpcAccessToken) {
        // getSession() creates a session if needed. The expiry is now plus expiresIn seconds: 7200
        // gives now + 7,200,000 ms, while -1 puts it one second in the past. Passing null clears
        // the attribute.
        request.getSession().setAttribute(SESSION_ACCESS_TOKEN, rpcAccessToken == null ? null
                : new SessionAccessToken(rpcAccessToken, System.currentTimeMillis() + rpcAccessToken.getExpiresIn() * 1000L));
    }

    public static void invalidate(HttpServletRequest request) {
        HttpSession session = request.getSession(false);
        if (session != null) {
            session.invalidate();
        }
    }
}
