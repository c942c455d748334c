/*
 * Opens selected internal queries to outside applications that sign their requests with the
 * gw-platform headers. Each query endpoint follows the same steps. It checks the signature through
 * SignService to get the calling SysApp, and issues an app token for it. It then forwards the same
 * request to an internal handler with tmp=true and that token in the query string. Finally, it
 * hands the token to removeSsoRt in a finally block. The forward target writes the response, which
 * is why those endpoints return void. getAppAccessToken instead returns the issued token to the
 * caller.
 */
package com.garralin.jckj.api.controller.open;

import com.garralin.jckj.biz.entity.SysApp;
import com.garralin.jckj.biz.local.service.open.SignService;
import com.garralin.sso.client.rpc.Result;
import com.garralin.sso.client.rpc.RpcAccessToken;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Every endpoint here expects the same six signing headers, documented again on each method.
 */
@Api(tags = "对外开放接口")
@RestController
@RequestMapping("/openAPI/rest")
public class OpenAPIController {
    /**
     * checkSign has to run before generateAppToken in every endpoint, because the token is issued
     * for the SysApp that checkSign returns.
     */
    @Autowired
    private SignService signService;


    /**
     * 方法描述：查询机构
     */
    @ApiOperation("查询组织机构")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "gw-platform-appId", paramType = "header", value = "应用id,验证时需要使用appId对应的密钥", required = true),
            @ApiImplicitParam(name = "gw-platform-algorithm", paramType = "header", value = "签名采用的加密算法", required = true),
            @ApiImplicitParam(name = "gw-platform-nonce", paramType = "header", value = "签名中使用的随机数，10位以上，如UUID", required = true),
            @ApiImplicitParam(name = "gw-platform-timestamp", paramType = "header", value = "签名开始时候的时间戳", required = true),
            @ApiImplicitParam(name = "gw-platform-expires", paramType = "header", value = "签名有效的时间，单位为毫秒", required = true),
            @ApiImplicitParam(name = "gw-platform-sign", paramType = "header", value = "数字签名", required = true)
    })
    @RequestMapping(value = "/getOrgs", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public void getOrgs(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Declared outside the try block so the finally block can see it. It stays null if
        // checkSign or generateAppToken throws.
        RpcAccessToken token = null;
        try {
            // If checkSign throws, no token is issued and no forward happens.
            SysApp sysApp = this.signService.checkSign(request);
            token = this.signService.generateAppToken(sysApp);
            // A forward keeps the original request parameters and merges in tmp and token from
            // this query string. The internal handler therefore sees both the caller's parameters
            // and the issued token.
            request.getRequestDispatcher("/organization/queryTree?tmp=true&token=" + token.getAccessToken())
                    .forward(request, response);
        } finally {
            // Runs whether the forward succeeded or threw, so the issued token always reaches
            // removeSsoRt. When an earlier step threw, the null token is what gets passed here.
            this.signService.removeSsoRt(token);
        }
    }

    /**
     * 方法描述：查询辖区
     */
    @ApiOperation("查询辖区")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "gw-platform-appId", paramType = "header", value = "应用id,验证时需要使用appId对应的密钥", required = true),
            @ApiImplicitParam(name = "gw-platform-algorithm", paramType = "header", value = "签名采用的加密算法", required = true),
            @ApiImplicitParam(name = "gw-platform-nonce", paramType = "header", value = "签名中使用的随机数，10位以上，如UUID", required = true),
            @ApiImplicitParam(name = "gw-platform-timestamp", paramType = "header", value = "签名开始时候的时间戳", required = true),
            @ApiImplicitParam(name = "gw-platform-expires", paramType = "header", value = "签名有效的时间，单位为毫秒", required = true),
            @ApiImplicitParam(name = "gw-platform-sign", paramType = "header", value = "数字签名", required = true)
    })
    @RequestMapping(value = "/getRegions", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public void getRegions(HttpServletRequest request, HttpServletResponse response) throws Exception {
        RpcAccessToken token = null;
        try {
            // Same check, issue, forward and remove sequence as getOrgs, targeting the region tree
            // handler.
            SysApp sysApp = this.signService.checkSign(request);
            token = this.signService.generateAppToken(sysApp);
            request.getRequestDispatcher("/region/queryTree?tmp=true&token=" + token.getAccessToken())
                    .forward(request, response);
        } finally {
            this.signService.removeSsoRt(token);
        }
    }

    /**
     * 方法描述：查询角色
     */
    @ApiOperation("查询角色")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "gw-platform-appId", paramType = "header", value = "应用id,验证时需要使用appId对应的密钥", required = true),
            @ApiImplicitParam(name = "gw-platform-algorithm", paramType = "header", value = "签名采用的加密算法", required = true),
            @ApiImplicitParam(name = "gw-platform-nonce", paramType = "header", value = "签名中使用的随机数，10位以上，如UUID", required = true),
            @ApiImplicitParam(name = "gw-platform-timestamp", paramType = "header", value = "签名开始时候的时间戳", required = true),
            @ApiImplicitParam(name = "gw-platform-expires", paramType = "header", value = "签名有效的时间，单位为毫秒", required = true),
            @ApiImplicitParam(name = "gw-platform-sign", paramType = "header", value = "数字签名", required = true)
    })
    @RequestMapping(value = "/getRoles", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public void getRoles(HttpServletRequest request, HttpServletResponse response) throws Exception {
        RpcAccessToken token = null;
        try {
            // Same sequence again, this time forwarding to the role tree handler.
            SysApp sysApp = this.signService.checkSign(request);
            token = this.signService.generateAppToken(sysApp);
            request.getRequestDispatcher("/role/queryTree?tmp=true&token=" + token.getAccessToken())
                    .forward(request, response);
        } finally {
            this.signService.removeSsoRt(token);
        }
    }

    /**
     * 方法描述：查询用户
     */
    @ApiOperation("查询用户")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "gw-platform-appId", paramType = "header", value = "应用id,验证时需要使用appId对应的密钥", required = true),
            @ApiImplicitParam(name = "gw-platform-algorithm", paramType = "header", value = "签名采用的加密算法", required = true),
            @ApiImplicitParam(name = "gw-platform-nonce", paramType = "header", value = "签名中使用的随机数，10位以上，如UUID", required = true),
            @ApiImplicitParam(name = "gw-platform-timestamp", paramType = "header", value = "签名开始时候的时间戳", required = true),
            @ApiImplicitParam(name = "gw-platform-expires", paramType = "header", value = "签名有效的时间，单位为毫秒", required = true),
            @ApiImplicitParam(name = "gw-platform-sign", paramType = "header", value = "数字签名", required = true)
    })
    @RequestMapping(value = "/getUsers", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public void getUsers(HttpServletRequest request, HttpServletResponse response,
                         @RequestParam(value = "page", required = true, defaultValue = "1") Integer page,
                         @RequestParam(value = "size", required = true, defaultValue = "100") Integer size) throws Exception {
        // page and size are bound here with defaults 1 and 100. Only the values the caller
        // actually sent remain in the request that /user/queryPage receives, so those defaults
        // apply to these two arguments alone.
        RpcAccessToken token = null;
        try {
            SysApp sysApp = this.signService.checkSign(request);
            token = this.signService.generateAppToken(sysApp);
            // The page and size sent by the caller reach the forwarded handler as ordinary request
            // parameters, not through this query string.
            request.getRequestDispatcher("/user/queryPage?tmp=true&token=" + token.getAccessToken())
                    .forward(request, response);
        } finally {
            this.signService.removeSsoRt(token);
        }
    }

    /**
     * 方法描述：查询用户手机号
     */
    @ApiOperation("查询用户手机号")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "gw-platform-appId", paramType = "header", value = "应用id,验证时需要使用appId对应的密钥", required = true),
            @ApiImplicitParam(name = "gw-platform-algorithm", paramType = "header", value = "签名采用的加密算法", required = true),
            @ApiImplicitParam(name = "gw-platform-nonce", paramType = "header", value = "签名中使用的随机数，10位以上，如UUID", required = true),
            @ApiImplicitParam(name = "gw-platform-timestamp", paramType = "header", value = "签名开始时候的时间戳", required = true),
            @ApiImplicitParam(name = "gw-platform-expires", paramType = "header", value = "签名有效的时间，单位为毫秒", required = true),
            @ApiImplicitParam(name = "gw-platform-sign", paramType = "header", value = "数字签名", required = true)
    })
    @RequestMapping(value = "/getUserPhoneByUsername", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public void getUserPhoneByUsername(HttpServletRequest request, HttpServletResponse response,
                                       Boolean outOfPower,
                                       String username) throws Exception {
        RpcAccessToken token = null;
        try {
            SysApp sysApp = this.signService.checkSign(request);
            token = this.signService.generateAppToken(sysApp);
            // outOfPower and username are not read here; they reach /user/getUserPhoneByUsername
            // through the forwarded request's parameters.
            request.getRequestDispatcher("/user/getUserPhoneByUsername?tmp=true&token=" + token.getAccessToken())
                    .forward(request, response);
        } finally {
            // Removal happens only after the forward has returned, that is, after the phone lookup
            // has written its response.
            this.signService.removeSsoRt(token);
        }
    }

    /**
     * 方法描述：获取访问令牌
     */
    @ApiOperation("获取访问令牌")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "gw-platform-appId", paramType = "header", value = "应用id,验证时需要使用appId对应的密钥", required = true),
            @ApiImplicitParam(name = "gw-platform-algorithm", paramType = "header", value = "签名采用的加密算法", required = true),
            @ApiImplicitParam(name = "gw-platform-nonce", paramType = "header", value = "签名中使用的随机数，10位以上，如UUID", required = true),
            @ApiImplicitParam(name = "gw-platform-timestamp", paramType = "header", value = "签名开始时候的时间戳", required = true),
            @ApiImplicitParam(name = "gw-platform-expires", paramType = "header", value = "签名有效的时间，单位为毫秒", required = true),
            @ApiImplicitParam(name = "gw-platform-sign", paramType = "header", value = "数字签名", required = true)
    })
    @RequestMapping(value = "/getAppAccessToken", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public Result<RpcAccessToken> getAppAccessToken(HttpServletRequest request) throws Exception {
        // Uses the same signature check as the query endpoints, so the same six headers are
        // required.
        SysApp sysApp = this.signService.checkSign(request);
        RpcAccessToken token = this.signService.generateAppToken(sysApp);
        // Unlike the forwarding endpoints, no finally block calls removeSsoRt here, so the issued
        // token is returned to the caller intact inside a success Result.
        return Result.createSuccess(token);
    }
}
