/*
 * Resolves the current request's token and the user behind it. getToken asks TokenUtil first and
 * falls back to the token stored in the session. getUser then looks that token up in
 * AccessTokenManager, and getUserId and isBizAdmin both build on getUser, so each call repeats the
 * whole lookup.
 */
package com.garralin.sso.client.util;

import com.garralin.jckj.base.support.spring.SpringUtils;
import com.garralin.jckj.biz.util.TokenUtil;
import com.garralin.sso.client.enums.RoleLevelEnum;
import com.garralin.sso.client.rpc.SsoUser;
import com.garralin.sso.client.session.SessionAccessToken;
import com.garralin.sso.server.common.AccessTokenContent;
import com.garralin.sso.server.session.AccessTokenManager;

import javax.servlet.http.HttpServletRequest;

/**
 * 当前请求的登录用户：token 依次取自参数token、请求头access_token、cookie，再取session中的凭证
 */
public class CommonLoginUserUtil {

    public static String getToken() {
        HttpServletRequest request = HttpServletUtil.getRequest();
        // Outside a request there is no token, so every method here then reports no user.
        if (request == null) {
            return null;
        }
        String token = TokenUtil.getToken();
        if (token == null) {
            SessionAccessToken sessionToken = SessionUtils.getAccessToken(request);
            token = sessionToken == null ? null : sessionToken.getAccessToken();
        }
        return token;
    }

    /**
     * 未登录或token已失效时为null
     */
    public static SsoUser getUser() {
        String token = getToken();
        AccessTokenContent content = token == null ? null : SpringUtils.getBean(AccessTokenManager.class).get(token);
        // A session token the manager no longer knows also yields null, even if the session copy
        // has not expired.
        return content == null ? null : content.getUser();
    }

    public static String getUserId() {
        SsoUser user = getUser();
        return user == null ? null : user.getId();
    }

    public static boolean isBizAdmin() {
        SsoUser user = getUser();
        // The enum's bizAdmin value is the receiver of equals, so a null user type yields false.
        return user != null && RoleLevelEnum.bizAdmin.getValue().equals(user.getUserCatalog());
    }
}
