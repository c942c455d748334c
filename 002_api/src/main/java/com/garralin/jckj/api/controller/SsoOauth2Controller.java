/*
 * Exposes the /oauth2 endpoints that issue, refresh, check and revoke access tokens. Each handler
 * passes its request parameters unchanged to the injected IOauth2Service and wraps the return
 * value in a success Result. Revocation returns an empty success Result. Beyond Spring's
 * required-parameter binding, the controller checks nothing itself.
 */
package com.garralin.jckj.api.controller;

import com.garralin.jckj.biz.service.oauth2.IOauth2Service;
import com.garralin.sso.client.rpc.Result;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "Oauth2.0标准用户登录")
@RestController
@RequestMapping("/oauth2")
public class SsoOauth2Controller {
    /**
     * The single service every handler in this controller delegates to.
     */
    @Autowired
    private IOauth2Service ssoOauth2Service;

    /**
     * Only grantType, appId and appSecret are required. Spring rejects a request missing any of
     * them before this method runs. Optional parameters that are absent arrive as null, so the
     * service decides which of code, username/password, tel or sessionId/captcha a given grantType
     * needs. GET and POST are both mapped, so the values may come from the query string or the
     * form body.
     */
    @ApiOperation("获取accessToken")
    @RequestMapping(value = "/access_token", method = {RequestMethod.POST, RequestMethod.GET})
    public Result getAccessToken(@RequestParam(value = "grantType", required = true) String grantType,
                       @RequestParam(value = "appId", required = true) String appId,
                       @RequestParam(value = "appSecret", required = true) String appSecret,
                       @RequestParam(value = "code", required = false) String code,
                       @RequestParam(value = "username", required = false) String username,
                       @RequestParam(value = "password", required = false) String password,
                       @RequestParam(value = "tel", required = false) String tel,
                       @RequestParam(value = "sessionId", required = false) String sessionId,
                       @RequestParam(value = "captcha", required = false) String captcha){
        // 验证码登录(password_captcha)：sessionId 为验证码uid，captcha 为验证码
        return Result.createSuccess(ssoOauth2Service.getAccessToken(grantType, appId, appSecret, code, username, password, tel, sessionId, captcha));
    }

    /**
     * Needs only appId and the refresh token; whatever the service returns becomes the Result
     * payload unchanged.
     */
    @ApiOperation("刷新accessToken")
    @RequestMapping(value = "/refresh_token", method = {RequestMethod.POST, RequestMethod.GET})
    public Result refreshToken(@RequestParam(value = "appId", required = true) String appId,
                     @RequestParam(value = "refreshToken", required = true) String refreshToken){
        return Result.createSuccess(ssoOauth2Service.refreshToken(appId, refreshToken));
    }

    /**
     * The request parameter is named access_token, with an underscore, unlike the camelCase names
     * getAccessToken takes.
     */
    @ApiOperation("验证accessToken有效性")
    @RequestMapping(value = "/query_access_token", method = {RequestMethod.POST, RequestMethod.GET})
    public Result queryAccessToken(@RequestParam(value = "access_token", required = true) String token){
        return Result.createSuccess(ssoOauth2Service.queryAccessToken(token));
    }

    @ApiOperation("销毁accessToken")
    @RequestMapping(value = "/revoke_access_token", method = {RequestMethod.POST, RequestMethod.GET})
    public Result revokeAccessToken(@RequestParam(value = "access_token", required = true) String token, HttpServletResponse response) {
        ssoOauth2Service.revokeAccessToken(token);
        return Result.createSuccess();
    }
}
