/*
 * Resolves only the configured SSO login path, to a view that reads the matching static page from
 * the classpath and fills three placeholders from request attributes. Because getOrder returns
 * highest precedence, this resolver is asked before any other. Returning null for every other name
 * lets Spring fall through to the next resolver.
 */
package com.garralin.jckj.api.controller.sso;

import cn.hutool.core.io.resource.ResourceUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HtmlUtil;

import com.garralin.jckj.biz.config.SsoConfig;

import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.Ordered;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.View;
import org.springframework.web.servlet.ViewResolver;

/**
 * SsoLoginController 的登录页：视图名为 sso.setting.login-path，即 static/ 下的静态页面。
 * 没有模板引擎，页面中的 ${errorMessage}、${redirectUri}、${appId} 以控制器设置的请求属性(经HTML转义)填入
 */
@Component
public class SsoLoginViewResolver implements ViewResolver, Ordered {
    private static final String[] ATTRIBUTES = {"errorMessage", "redirectUri", "appId"};

    @Autowired
    private SsoConfig ssoConfig;

    @Override
    public View resolveViewName(String viewName, Locale locale) {
        // An exact string match is required, so a path differing only in case or a trailing slash
        // is not handled here.
        if (!viewName.equals(ssoConfig.getLoginPath())) {
            return null;
        }
        return new View() {
            @Override
            public String getContentType() {
                return MediaType.TEXT_HTML_VALUE + ";charset=UTF-8";
            }

            @Override
            public void render(Map<String, ?> model, HttpServletRequest request, HttpServletResponse response) throws Exception {
                // The login path is appended right after "static", so it must begin with '/', e.g.
                // /login.html reads static/login.html; the page is read again on every render.
                String page = ResourceUtil.readUtf8Str("static" + viewName);
                for (String name : ATTRIBUTES) {
                    // An absent attribute becomes an empty string; each value is HTML-escaped and
                    // replaces every occurrence of its placeholder. Attributes must be Strings or
                    // absent, since any other type fails the cast.
                    page = page.replace("${" + name + "}", HtmlUtil.escape(StrUtil.nullToEmpty((String) request.getAttribute(name))));
                }
                response.setContentType(getContentType());
                response.getWriter().write(page);
            }
        };
    }

    @Override
    public int getOrder() {
        return Ordered.HIGHEST_PRECEDENCE;
    }
}
