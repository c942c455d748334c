/*
 * Finds the token for the current HTTP request by checking the "token" parameter, then the
 * "access_token" header, then the "ns-design-token" cookie, and returning the first non-blank
 * value.
 */
package com.garralin.jckj.biz.util;

import cn.hutool.core.util.StrUtil;

import com.garralin.sso.client.util.CookieUtils;
import com.garralin.sso.client.util.HttpServletUtil;

import javax.servlet.http.HttpServletRequest;

public class TokenUtil {

    public static String getToken(){
        HttpServletRequest request = HttpServletUtil.getRequest();
        String token = request.getParameter("token");
        // Blank values count as absent, so an empty parameter falls through to the header.
        if(StrUtil.isNotBlank(token)) {
            return token;
        }
        token = request.getHeader("access_token");
        if(StrUtil.isNotBlank(token)) {
            return token;
        }
        token = CookieUtils.getCookie( request,"ns-design-token");
        if(StrUtil.isNotBlank(token)) {
            return token;
        }
        // Callers get null when all three sources are blank or absent.
        return null;
    }
}
