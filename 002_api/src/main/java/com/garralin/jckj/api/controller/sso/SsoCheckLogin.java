/*
 * Builds the SSO server's logout address, with the return address URL-encoded as UTF-8, and
 * invalidates the request's client session. Any exception is swallowed, so a failed encoding
 * returns null.
 */
package com.garralin.jckj.api.controller.sso;

import com.garralin.sso.client.util.SessionUtils;

import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;

public class SsoCheckLogin {
    private String serverUrl;//单点登录地址

    public SsoCheckLogin(String serverUrl){
        this.serverUrl = serverUrl;
    }

    public String userLogut(String redirectUri,
                                   HttpServletRequest request)
    {
        String logoutUrl = null;
        try {
            logoutUrl = serverUrl + "/logout?redirectUri=" + URLEncoder.encode(redirectUri,"utf-8");
            SessionUtils.invalidate(request);
        }catch (Exception e){
        }
        return logoutUrl;
    }



}
