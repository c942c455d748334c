/*
 * Runs an OAuth 2.0 authorization-code login against an external SSO server. /authorize sends the
 * browser to the server's authorize endpoint, and the server calls back with a code. /callback
 * exchanges that code and returns the server's access token in a Result. /callback/page also
 * fetches the user profile, finds or registers a local user by username, issues a local
 * RpcAccessToken, sets it as a cookie and redirects to the configured front page. getAccessToken
 * and getUserInfo share one RestTemplate field, and every query value passes through encodeParam.
 */
package com.garralin.jckj.api.controller;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.garralin.jckj.base.exception.ServiceException;
import com.garralin.jckj.base.support.Pair;
import com.garralin.jckj.biz.entity.SysUser;
import com.garralin.jckj.biz.entity.SysUserRegister;
import com.garralin.jckj.biz.enums.UserSysEnum;
import com.garralin.jckj.biz.service.dev.unity.IUnityUserService;
import com.garralin.jckj.biz.service.sys.SysUserRegisterService;
import com.garralin.jckj.biz.util.LoginUtil;
import com.garralin.jckj.biz.util.PasswordUtil;
import com.garralin.jckj.biz.util.SysUserUtil;
import com.garralin.sso.client.rpc.Result;
import com.garralin.sso.client.rpc.RpcAccessToken;
import com.garralin.sso.client.rpc.SsoUser;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

import javax.annotation.Resource;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.RestTemplate;

/**
 * QH统一登录 OAuth 2.0 标准流程控制器
 */
@Api(tags = "青海统一登录OAuth2.0标准用户登录")
@RestController
@RequestMapping("/qh/oauth2")
@ConditionalOnProperty(prefix = "sso.qinghai", name = "enabled")
public class QhSsoOauth2Controller {

    /**
     *   ============================================= QH统一登录 相关参数和配置 start ======================================================
     */
    @Value("${sso.qinghai.server-url:http://203.0.113.10:9080}")
    private String serverUrl;

    @Value("${sso.qinghai.client-id:your-client-id}")
    private String clientId;

    /**
     * Sent as a query parameter on the POST to the token endpoint, together with clientId, code
     * and redirect_uri.
     */
    @Value("${sso.qinghai.client-secret:your-client-secret}")
    private String clientSecret;

    /**
     * Space-separated scopes. encodeParam turns "all read write" into "all+read+write" in the
     * authorize URL.
     */
    @Value("${sso.qinghai.client-scope:all read write}")
    private String clientScope;

    /**
     * Empty by default. callbackPage throws "配置信息错误" when this is empty, but only after it has
     * already exchanged the code and fetched the user.
     */
    @Value("${sso.qinghai.client-front-page:}")
    private String clientFrontPage;

    /**
     * Optional. When no bean exists, the first call to getAccessToken or getUserInfo creates a
     * RestTemplate and stores it here for later requests.
     */
    @Autowired(required = false)
    private RestTemplate restTemplate;

    @Autowired
    private PasswordUtil passwordUtil;

    @Resource
    private IUnityUserService sysUserService;

    @Autowired
    private SysUserRegisterService sysUserRegisterService;

    /**
     *   ============================================= QH统一登录 相关参数和配置 end ======================================================
     */


    /**
     * 请求授权码，重定向到QH统一登录服务的授权地址
     */
    @ApiOperation("请求授权码 - 重定向到QH统一登录服务")
    @RequestMapping(value = "/authorize", method = RequestMethod.GET)
    public void authorize(@RequestParam(value = "redirect_uri", required = true) String redirectUri,
                          HttpServletResponse response) throws IOException {
        // 构建QH服务的授权地址
        String authorizeUrl = serverUrl + "/sso/oauth/authorize?" +
                "client_id=" + clientId +
                "&response_type=code" +
                "&scope=" + encodeParam(clientScope) +
                "&redirect_uri=" + encodeParam(redirectUri);
        // 重定向到QH统一登录服务
        response.sendRedirect(authorizeUrl);
    }

    /**
     * 处理QH登录回调
     */
    @ApiOperation("处理QH统一登录回调 - 使用code换取access_token")
    @RequestMapping(value = "/callback", method = {RequestMethod.POST, RequestMethod.GET})
    public Result callback(HttpServletRequest request,
                                                 @RequestParam("code") String code,
                                                 @RequestParam(value = "redirect_uri", required = false) String redirectUri) {
        try {
            // If the token response has no body or no access_token field, getAccessToken returns
            // null, and this still reports success with null data.
            return Result.createSuccess(getAccessToken(request, code, redirectUri));
        } catch (Exception e) {
            // Any failure, including HTTP error statuses that RestTemplate raises as exceptions,
            // becomes an error Result carrying the exception message.
            return Result.createError("换取token失败: " + e.getMessage());
        }
    }

    /**
     * 处理QH登录回调
     */
    @ApiOperation("处理QH统一登录回调 - 直接定向最终地址")
    @RequestMapping(value = "/callback/page", method = {RequestMethod.POST, RequestMethod.GET})
    public void callbackPage(HttpServletRequest request,
                                                 HttpServletResponse response,
                                                 @RequestParam("code") String code,
                                                 @RequestParam(value = "redirect_uri", required = false) String redirectUri) throws IOException {
        // 1. 使用code换取access_token
        String accessToken = getAccessToken(request, code, redirectUri);
        // A null or empty token skips everything and throws "换取token失败".
        if (ObjectUtil.isNotEmpty(accessToken)) {
            JSONObject user = getUserInfo(accessToken);
            // A profile counts as usable only when both username and displayName are non-empty.
            // The username is the key for matching local users.
            if (user == null || !ObjectUtil.isAllNotEmpty(user.get("username"), user.get("displayName"))) {
                throw new ServiceException("获取用户信息失败");
            }
            String userName = user.getStr("username");
            String userDisplayName = user.getStr("displayName");
            if (ObjectUtil.isNotEmpty(clientFrontPage)) {
                // An existing local user with the same name is logged in directly, without any
                // change to the stored account.
                SysUser sysUser = sysUserService.queryByName(userName);
                if (ObjectUtil.isNotEmpty(sysUser)) {
                    SsoUser ssoUser = SysUserUtil.convertToSsoUser(sysUser);
                    ssoUser.setSource(UserSysEnum.JCKJ.value);
                    // The token is generated locally from the SsoUser, marked with source JCKJ, so
                    // the front page receives this application's token and not the SSO server's.
                    RpcAccessToken rpcAccessToken = LoginUtil.genereateRpcAccessToken(ssoUser);
                    // 4. 设置token cookie并重定向用户到落地页，重定向时携带 token
                    response.addCookie(new Cookie("jckj-token", rpcAccessToken.getAccessToken()));
                    // The token is appended as ?token= without URL encoding, and the same value is
                    // also sent in the jckj-token cookie.
                    response.sendRedirect(clientFrontPage + "?token=" + rpcAccessToken.getAccessToken());
                } else {
                    SysUserRegister register = new SysUserRegister();
                    // Generates the initial plain password. It is kept in realPwd, and
                    // getDatabasePassword derives the stored form from it.
                    String realPassword = passwordUtil.getInitRealPassrowd(false, "");
                    // From the setters below, the pair's key is the stored password and its value
                    // is the salt.
                    Pair<String, String> pwd = passwordUtil.getDatabasePassword(realPassword, null, passwordUtil.getDbEncryptMethod(null),false);
                    register.setKind(2);
                    register.setTel("");
                    // The user arrives with an empty tel and is already authenticated by the SSO
                    // server. These flags ask registerUser to skip its tel check, audit and code
                    // check.
                    register.setNoCheckTel(true);
                    register.setNoNeedAudit(true);
                    register.setNoCheckCode(true);
                    register.setName(userName);
                    register.setSalt(pwd.getValue());
                    register.setAname(userDisplayName);
                    register.setRealPwd(realPassword);
                    register.setPassword(pwd.getKey());
                    register.setSource(UserSysEnum.JCKJ.value);
                    boolean result = sysUserRegisterService.registerUser(register);
                    // When registerUser returns false, nothing is written: no cookie and no
                    // redirect.
                    if(result){
                        sysUser = new SysUser();
                        // The SysUser is built by copying matching, non-null properties from the
                        // register object rather than reloading it. Only fields that
                        // SysUserRegister carries reach the SsoUser.
                        BeanUtil.copyProperties(register, sysUser,true);
                        SsoUser ssoUser = SysUserUtil.convertToSsoUser(sysUser);
                        ssoUser.setSource(UserSysEnum.JCKJ.value);
                        RpcAccessToken rpcAccessToken = LoginUtil.genereateRpcAccessToken(ssoUser);
                        // 4. 设置token cookie并重定向用户到落地页，重定向时携带 token
                        response.addCookie(new Cookie("jckj-token", rpcAccessToken.getAccessToken()));
                        response.sendRedirect(clientFrontPage + "?token=" + rpcAccessToken.getAccessToken());
                    }
                }
            } else {
                throw new ServiceException("配置信息错误");
            }
        } else {
            throw new ServiceException("换取token失败");
        }
    }

    /**
     * 获取QH用户信息
     */
    @ApiOperation("获取QH统一登录用户信息")
    @RequestMapping(value = "/user_info", method = {RequestMethod.POST, RequestMethod.GET})
    public Result queryUserInfo(@RequestParam("access_token") String accessToken) {
        try {
            JSONObject user = getUserInfo(accessToken);
            return Result.createSuccess(user);
        } catch (Exception e) {
            return Result.createError("获取用户信息失败: " + e.getMessage());
        }
    }

    /**
     * 使用code换取access_token
     */
    private String getAccessToken(HttpServletRequest request, String code, String redirectUri) {
        // With no redirect_uri, the current callback URL is used. getRequestURL leaves out the
        // query string, so it matches an authorize request that pointed at this same path.
        if(ObjectUtil.isEmpty(redirectUri)){
            redirectUri = request.getRequestURL().toString();
        }
        // URI.create throws IllegalArgumentException if serverUrl produces an invalid URI. Every
        // parameter value is encoded first.
        URI tokenUrl = URI.create(serverUrl + "/sso/oauth/token?client_id="+ encodeParam(clientId)
                + "&client_secret=" + encodeParam(clientSecret) + "&grant_type=authorization_code"
                + "&code=" + encodeParam(code) + "&redirect_uri=" + encodeParam(redirectUri));
        // 初始化restTemplate
        if (restTemplate == null) {
            restTemplate = new RestTemplate();
        }

        // 创建POST请求
        ResponseEntity<String> response = restTemplate.postForEntity(
                tokenUrl, null, String.class);

        // A non-JSON body makes parseObj throw, and a JSON body without access_token yields null.
        if (response != null && ObjectUtil.isNotEmpty(response.getBody())) {
            JSONObject json = JSONUtil.parseObj(response.getBody());
            return json.getStr("access_token");
        }
        return null;
    }

    /**
     * 获取用户信息
     */
    private JSONObject getUserInfo(String accessToken) {
        // The access token travels as a query parameter on a GET to the server's session user
        // endpoint.
        URI userInfoUrl = URI.create(serverUrl + "/sso/security/session/user.do?access_token=" + encodeParam(accessToken));
        // 初始化restTemplate
        if (restTemplate == null) {
            restTemplate = new RestTemplate();
        }
        // 获取用户信息
        ResponseEntity<String> response = restTemplate.getForEntity(userInfoUrl, String.class);
        // An empty body gives null. callbackPage treats that as failure, while queryUserInfo
        // returns it as success with null data.
        return ObjectUtil.isNotEmpty(response.getBody()) ? JSONUtil.parseObj(response.getBody()) : null;
    }

    /**
     * 对查询参数值进行URL编码
     */
    private static String encodeParam(String value) {
        try {
            // A null value is encoded as an empty string, so a missing parameter still yields
            // "name=" and not "name=null".
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
