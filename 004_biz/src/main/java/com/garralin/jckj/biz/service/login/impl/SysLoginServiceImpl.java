/*
 * Turns the outcome of several authentication routes into a login response. Password, SMS, CA
 * certificate and one-tap gateway logins each produce a Result<SsoUser>: CA builds it locally, and
 * the others get it from the unity login service. All of them end in the private login method.
 * That method rejects failed results and users the limit service marks invalid for the configured
 * app id, stores a generated access token in the HTTP session and copies token and user fields
 * into the response. Password routes first pass through passwordLogin, which can stop the flow
 * with a reset-password response.
 */
package com.garralin.jckj.biz.service.login.impl;

import com.garralin.jckj.base.base.dto.LoginResponse;
import com.garralin.jckj.base.base.dto.OnlineResponse;
import com.garralin.jckj.base.base.dto.ResponseDataBase;
import com.garralin.jckj.base.support.Pair;
import com.garralin.jckj.biz.config.SsoConfig;
import com.garralin.jckj.biz.dto.AppOneLoginDTO;
import com.garralin.jckj.biz.entity.SysUser;
import com.garralin.jckj.biz.entity.SysUserSecurity;
import com.garralin.jckj.biz.mapper.SysUserSecurityMapper;
import com.garralin.jckj.biz.service.dev.unity.IUnityLoginService;
import com.garralin.jckj.biz.service.login.IAppOneLoginService;
import com.garralin.jckj.biz.service.login.ICAService;
import com.garralin.jckj.biz.service.login.ISmsCaptchaService;
import com.garralin.jckj.biz.service.login.ISysLoginService;
import com.garralin.jckj.biz.service.sys.SysUserLimitService;
import com.garralin.jckj.biz.service.sys.SysUserService;
import com.garralin.jckj.biz.util.LoginUtil;
import com.garralin.jckj.biz.util.SysUserUtil;
import com.garralin.sso.client.rpc.Result;
import com.garralin.sso.client.rpc.RpcAccessToken;
import com.garralin.sso.client.rpc.SsoUser;
import com.garralin.sso.client.util.SessionUtils;
import com.garralin.sso.server.session.AccessTokenManager;

import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 系统登录：经当前用户体系认证（账号密码/图形验证码、短信验证码、一键登录），
 * 校验黑名单和密码有效期后签发sso的accessToken和refreshToken，并存入session
 */
@Service
public class SysLoginServiceImpl implements ISysLoginService {

    @Autowired
    private IUnityLoginService unityLoginService;
    @Autowired
    private SysUserLimitService sysUserLimitService;
    @Autowired
    private SysUserSecurityMapper sysUserSecurityMapper;
    @Autowired
    private ICAService caService;
    @Autowired
    private SysUserService sysUserService;
    @Autowired
    private IAppOneLoginService appOneLoginService;
    @Autowired
    private ISmsCaptchaService smsCaptchaService;
    @Autowired
    private AccessTokenManager accessTokenManager;
    @Autowired
    private SsoConfig ssoConfig;

    /**
     * 账号密码和图形验证码（uid、验证码）登录
     */
    @Override
    public LoginResponse checkLogin(String username, String password, String uid, String code, HttpServletRequest request) {
        // Both password overloads go through passwordLogin, so the expiry check applies whether or
        // not a picture captcha was supplied.
        return passwordLogin(unityLoginService.login(username, password, uid, code, request), request);
    }

    /**
     * 账号密码登录，无验证码
     */
    @Override
    public LoginResponse checkLogin(String username, String password, HttpServletRequest request) {
        return passwordLogin(unityLoginService.login(username, password), request);
    }

    /**
     * 手机号和短信验证码（uid、验证码）登录
     */
    @Override
    public LoginResponse checkLoginBySms(String phone, String uid, String verifyCode, HttpServletRequest request) {
        // Username and password are null; only phone, uid and verifyCode are passed. This route
        // goes straight to login, so no password expiry check is made.
        return login(unityLoginService.login(null, null, phone, uid, verifyCode, request), "sms", request);
    }

    /**
     * CA证书登录：证书中身份证号（去掉前两位）对应用户的证书编码
     */
    @Override
    public LoginResponse checkLoginByCa(String userCert, String oauthName, HttpServletRequest request) {
        Pair<Boolean, String> pair = caService.validate(userCert, oauthName);
        if (!pair.getKey()) {
            return error(pair.getValue());
        }
        // The validator's value loses its first two characters before the exact match; for a value
        // "AB123" the filter becomes certificateCode_EQ_123. When several users match, the first
        // one is logged in.
        List<SysUser> users = sysUserService.queryList("certificateCode_EQ_" + pair.getValue().substring(2), false);
        if (users == null || users.isEmpty()) {
            return error("证书验证失败请联系管理员");
        }
        // Wrapping the converted user as a successful Result lets the CA route share the common
        // login path without the unity login service.
        return login(Result.createSuccess(SysUserUtil.convertToSsoUser(users.get(0))), "ca", request);
    }

    /**
     * 一键登录：运营商网关按 processId、token、authCode 给出手机号，该手机号的用户登录
     */
    @Override
    public LoginResponse checkLoginByOne(String processId, String token, String authCode, HttpServletRequest request) {
        AppOneLoginDTO dto = appOneLoginService.validate(processId, token, authCode);
        // A missing DTO or phone number stops here, before any code is created.
        if (dto == null || dto.getTel() == null) {
            return error("一键登录校验失败");
        }
        // 网关已验证手机号，以本服务签发的短信验证码走短信登录
        String uid = ISmsCaptchaService.uidFor(dto.getTel());
        // The code is stored under uid before the login call, which receives the same uid and code
        // and so can find it.
        String code = smsCaptchaService.createCaptcha(6);
        smsCaptchaService.storeCaptcha(uid, code);
        return login(unityLoginService.login(null, null, dto.getTel(), uid, code, request), "one", request);
    }

    /**
     * 账号密码正确时，返回该用户是否有有效的登录（online）
     */
    @Override
    public OnlineResponse checkOnline(String username, String password) {
        Result<SsoUser> result = unityLoginService.login(username, password);
        OnlineResponse response = new OnlineResponse();
        if (!result.isSuccess()) {
            response.putAll(ResponseDataBase.error(result.getMessage()));
            return response;
        }
        String userId = result.getData().getId();
        // The user counts as online when any entry in the token manager's online users has the
        // same id. The password is checked, but no token is issued and the session is left alone.
        response.put("online", accessTokenManager.getOnlineUsers().stream().anyMatch(u -> userId.equals(u.getId())));
        return response;
    }

    /**
     * 密码登录另需密码未过期，过期时须先修改密码
     */
    private LoginResponse passwordLogin(Result<SsoUser> result, HttpServletRequest request) {
        if (result.isSuccess()) {
            SysUserSecurity security = sysUserSecurityMapper.selectById(result.getData().getId());
            // Only an expiry time in the past blocks the login; a missing security row or a null
            // expiry lets it continue. Failed results skip this check and reach login, which
            // returns their message.
            if (security != null && security.getExpiretime() != null && security.getExpiretime().before(new Date())) {
                LoginResponse response = new LoginResponse();
                response.putAll(ResponseDataBase.resetPassword("密码已过期，请修改密码"));
                return response;
            }
        }
        return login(result, "password", request);
    }

    private LoginResponse login(Result<SsoUser> result, String validateType, HttpServletRequest request) {
        if (!result.isSuccess()) {
            return error(result.getMessage());
        }
        SsoUser user = result.getData();
        // The limit check is scoped by the configured app id, so a user can be blocked for this
        // app alone.
        if (!sysUserLimitService.isValid(ssoConfig.getAppId(), user.getId())) {
            return error("该用户被限制访问，请联系管理员");
        }
        RpcAccessToken rpcAccessToken = LoginUtil.genereateRpcAccessToken(user);
        // The same token object goes into the session and into the response, so both carry
        // identical token values.
        SessionUtils.setAccessToken(request, rpcAccessToken);
        LoginResponse response = new LoginResponse();
        response.put("token", rpcAccessToken.getAccessToken());
        response.put("expiresIn", rpcAccessToken.getExpiresIn());
        response.put("refreshToken", rpcAccessToken.getRefreshToken());
        response.put("userId", user.getId());
        response.put("username", user.getLoginName());
        response.put("alisname", user.getUserName());
        response.put("userCatalog", user.getUserCatalog());
        response.put("validateType", validateType);
        response.put("passwordPolicy", user.getPasswordPolicy());
        response.put("regionCode", user.getRegionCode());
        response.put("regionName", user.getRegionName());
        response.put("user", user);
        return response;
    }

    /**
     * Wraps ResponseDataBase.error in a LoginResponse so every failure path returns the same
     * response type as a success.
     */
    private static LoginResponse error(String message) {
        LoginResponse response = new LoginResponse();
        response.putAll(ResponseDataBase.error(message));
        return response;
    }
}
