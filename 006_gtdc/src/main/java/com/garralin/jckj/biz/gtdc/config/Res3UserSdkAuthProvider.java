/*
 * Adds the signed-in user's bearer token to the bus-user SDK, so its calls run under the user
 * behind the current web request. The bean registers itself with that SDK at startup. On each SDK
 * call, getHeaders reads the user info that GtyLoginController.loginProcessing stored in the HTTP
 * session under the simple class name of GacOauth2UserInfo.
 */
package com.garralin.jckj.biz.gtdc.config;

import com.garralin.landteam.gac.oauth2.mini.sub.GacOauth2UserInfo;
import com.garralin.landteam.platform.bususer.BusUserRes3Sdk;
import com.garralin.platform.gac.res3.sdk.core.Res3RequestParamProvider;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpSession;

import org.springframework.http.HttpHeaders;
import org.springframework.stereotype.Component;
import org.springframework.util.MultiValueMap;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 名称: Res3UserSdkAuthProvider
 * 描述: 为sdk调用增加认证信息
 */
@Component
public class Res3UserSdkAuthProvider implements Res3RequestParamProvider {
    @PostConstruct
    protected void init() {
        BusUserRes3Sdk.getRes3ServiceProvider().setRequestParamProvider(this);
    }

    @Override
    public MultiValueMap<String, String> getHeaders() {
        HttpHeaders headers = new HttpHeaders();
        // currentRequestAttributes throws when no request is bound to the current thread, so this
        // provider only works for SDK calls made while a web request is being handled.
        ServletRequestAttributes servletRequestAttributes =( ServletRequestAttributes) RequestContextHolder.currentRequestAttributes();
        // getSession() creates a session when none exists; a new session holds no user, so the
        // check below then fails.
        HttpSession session = servletRequestAttributes.getRequest().getSession();
        GacOauth2UserInfo user = (GacOauth2UserInfo) session.getAttribute(GacOauth2UserInfo.class.getSimpleName());
        // Fails instead of sending the call without a user token, for example when login has not
        // finished in this session.
        if(user == null) {
            throw new RuntimeException("sdk调用必须有认证用户信息");
        }
        headers.add(HttpHeaders.AUTHORIZATION, "Bearer " + user.getAccessToken());
        return headers;
    }

    @Override
    public MultiValueMap<String, Object> getParams() {
        return null;
    }
}
