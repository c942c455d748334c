/*
 * Obtains and revokes SSO access tokens for a client. Each method first looks for an IOauth2Utils
 * bean in the Spring context and, if one exists, calls it in process. Otherwise it posts form
 * fields to the server's /oauth2 endpoints and parses the JSON reply into Result<RpcAccessToken>.
 * The bean lookup runs again on every call.
 */
package com.garralin.sso.client.util;

import cn.hutool.core.map.MapUtil;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.garralin.jckj.base.support.spring.SpringUtils;
import com.garralin.sso.client.enums.GrantTypeEnum;
import com.garralin.sso.client.oauth2.IOauth2Utils;
import com.garralin.sso.client.rpc.Result;
import com.garralin.sso.client.rpc.RpcAccessToken;

import java.util.List;
import java.util.Map;

/**
 * sso客户端的token接口：有IOauth2Utils实现(服务端)时直接调用，否则请求 serverUrl/oauth2/*
 */
public class Oauth2Utils {

    public static Result<RpcAccessToken> getAccessToken(String serverUrl, String appId, String appSecret, String code) {
        IOauth2Utils oauth2Utils = getOauth2Utils();
        if (oauth2Utils != null) {
            return oauth2Utils.getAccessToken(serverUrl, appId, appSecret, code);
        }
        // Authorization-code grant: the code is exchanged together with the app's id and secret.
        return post(serverUrl + "/oauth2/access_token", MapUtil.<String, Object>builder("grantType", GrantTypeEnum.AUTHORIZATION_CODE.getValue())
                .put("appId", appId).put("appSecret", appSecret).put("code", code).build());
    }

    public static Result<RpcAccessToken> getAccessTokenBySms(String serverUrl, String appId, String appSecret, String username, String password, String tel) {
        IOauth2Utils oauth2Utils = getOauth2Utils();
        if (oauth2Utils != null) {
            return oauth2Utils.getAccessToken(serverUrl, appId, appSecret, username, password, tel);
        }
        // Password grant, with username, password and tel sent in the same form.
        return post(serverUrl + "/oauth2/access_token", MapUtil.<String, Object>builder("grantType", GrantTypeEnum.PASSWORD.getValue())
                .put("appId", appId).put("appSecret", appSecret).put("username", username).put("password", password).put("tel", tel).build());
    }

    public static Result<RpcAccessToken> revokeAccessToken(String serverUrl, String accessToken) {
        IOauth2Utils oauth2Utils = getOauth2Utils();
        if (oauth2Utils != null) {
            return oauth2Utils.revokeAccessToken(serverUrl, accessToken);
        }
        // The revoke request names its field access_token, unlike the camelCase fields of the
        // token requests.
        return post(serverUrl + "/oauth2/revoke_access_token", MapUtil.<String, Object>of("access_token", accessToken));
    }

    private static IOauth2Utils getOauth2Utils() {
        List<IOauth2Utils> list = SpringUtils.getBeansOfType(IOauth2Utils.class);
        // When several beans exist, the first in the returned list is used.
        return list.isEmpty() ? null : list.get(0);
    }

    private static Result<RpcAccessToken> post(String url, Map<String, Object> params) {
        // The anonymous TypeReference keeps the generic type, so data is parsed as RpcAccessToken
        // rather than a plain JSON object.
        return JSON.parseObject(HttpUtil.post(url, params), new TypeReference<Result<RpcAccessToken>>() {});
    }
}
