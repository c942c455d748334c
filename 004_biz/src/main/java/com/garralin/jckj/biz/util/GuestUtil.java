/*
 * Treats a request token as a guest token when it is present but unknown to this server's
 * AccessTokenManager.
 */
package com.garralin.jckj.biz.util;

import cn.hutool.core.util.StrUtil;

import com.garralin.jckj.base.support.spring.SpringUtils;
import com.garralin.sso.server.session.AccessTokenManager;

public class GuestUtil {

    /**
     * 带了令牌、但本服务没有签发该访问令牌（未登录或已过期）时，视为游客令牌
     */
    public static boolean validateGuestToken(String token) {
        // A blank token yields false, so a request carrying no token is not a guest.
        return StrUtil.isNotBlank(token) && SpringUtils.getBean(AccessTokenManager.class).get(token) == null;
    }
}
