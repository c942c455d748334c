/*
 * Ties the server's login session to the browser. setUser creates a TGT and sends it in the TGC
 * cookie. getTgt reads the cookie and checks the TGT in Redis. invalidate removes the TGT, its
 * access tokens, the cookie and the HttpSession.
 */
package com.garralin.sso.server.session;

import cn.hutool.core.util.StrUtil;

import com.garralin.sso.client.rpc.SsoUser;
import com.garralin.sso.client.util.CookieUtils;
import com.garralin.sso.client.util.SessionUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 服务端登录会话：TGT 保存在 cookie TGC 中
 */
@Component
public class SessionManager {
    public static final String TGC = "TGC";

    @Autowired
    private TicketGrantingTicketManager ticketGrantingTicketManager;
    @Autowired
    private AccessTokenManager accessTokenManager;

    public String setUser(SsoUser user, HttpServletRequest request, HttpServletResponse response) {
        String tgt = ticketGrantingTicketManager.generate(user);
        // With path "/" the browser sends the cookie with every request to the host, so getTgt and
        // invalidate see it on any path.
        CookieUtils.addCookie(TGC, tgt, "/", response);
        return tgt;
    }

    /**
     * cookie中仍有效的TGT，没有时为null
     */
    public String getTgt(HttpServletRequest request) {
        String tgt = CookieUtils.getCookie(request, TGC);
        // Checking the TGT also extends its lifetime, so each call keeps an active login alive.
        return StrUtil.isEmpty(tgt) || ticketGrantingTicketManager.getAndRefresh(tgt) == null ? null : tgt;
    }

    /**
     * 登出：删除TGT及其accessToken、cookie和session
     */
    public void invalidate(HttpServletRequest request, HttpServletResponse response) {
        String tgt = CookieUtils.getCookie(request, TGC);
        if (StrUtil.isNotEmpty(tgt)) {
            ticketGrantingTicketManager.remove(tgt);
            accessTokenManager.remove(tgt);
            CookieUtils.removeCookie(TGC, "/", response);
        }
        // The HttpSession is invalidated even when no TGC cookie is present.
        SessionUtils.invalidate(request);
    }
}
