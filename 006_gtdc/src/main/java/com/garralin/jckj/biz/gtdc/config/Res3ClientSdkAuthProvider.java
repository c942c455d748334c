/*
 * Adds a bearer token from the OAuth2 client-credentials registration to the business,
 * organization and UCS SDKs, so their remote calls run as this application rather than as a user.
 * At startup the bean registers itself as the request-parameter provider of those three SDKs. Each
 * SDK then calls getHeaders to build the Authorization header, while getParams adds no parameters.
 */
package com.garralin.jckj.biz.gtdc.config;

import com.garralin.landteam.gac.oauth2.mini.GacOauth2Tool;
import com.garralin.landteam.gac.oauth2.mini.sub.GacOauth2ClientInfo;
import com.garralin.landteam.platform.business.BusinessRes3Sdk;
import com.garralin.landteam.platform.organization.OrganizationRes3Sdk;
import com.garralin.landteam.platform.ucs.UcsRes3Sdk;
import com.garralin.platform.gac.res3.sdk.core.Res3RequestParamProvider;

import javax.annotation.PostConstruct;

import org.springframework.http.HttpHeaders;
import org.springframework.stereotype.Component;
import org.springframework.util.MultiValueMap;

/**
 * 名称: Res3ClientSdkAuthProvider
 * 描述: 为sdk调用增加认证信息
 */
@Component
public class Res3ClientSdkAuthProvider implements Res3RequestParamProvider {
    /**
     * Runs once after Spring builds the bean, so the three SDKs have this provider before any
     * later call uses them.
     */
    @PostConstruct
    protected void init() {
        BusinessRes3Sdk.getRes3RemoteServiceProvider().setRequestParamProvider(this);
        OrganizationRes3Sdk.getRes3ServiceProvider().setRequestParamProvider(this);
        UcsRes3Sdk.getRes3ServiceProvider().setRequestParamProvider(this);
    }

    @Override
    public MultiValueMap<String, String> getHeaders() {
        HttpHeaders headers = new HttpHeaders();
        GacOauth2ClientInfo clientInfo = GacOauth2Tool.getGasClientCredentialsClientRegistration().getOAuth2ClientInfo();
        // With no client information there is no token to send, so the call fails here.
        if(clientInfo == null) {
            throw new RuntimeException("sdk调用必须有认证客户端信息");
        }
        // The client info is fetched again on each call, so each request carries the token the
        // registration holds at that moment.
        headers.add(HttpHeaders.AUTHORIZATION, "Bearer " + clientInfo.getAccessToken());
        return headers;
    }

    @Override
    public MultiValueMap<String, Object> getParams() {
        return null;
    }
}
