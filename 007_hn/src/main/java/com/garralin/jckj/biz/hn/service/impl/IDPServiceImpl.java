/*
 * Signs a user in through an external identity platform's OAuth2 authorization-code flow and maps
 * them to a local account. loginByAuthCode chains the steps. queryAccessToken trades the code for
 * a platform token, and queryUserInfo reads the platform user name and finds a local SysUser by
 * login name or phone. The SSO OAuth2 service then issues the local access token, which is put in
 * the session. logoutByAccessToken revokes the platform token. Every platform call treats an
 * errcode key in the JSON reply as failure and throws an Exception built from errcode and msg.
 */
package com.garralin.jckj.biz.hn.service.impl;

import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.garralin.jckj.base.base.dto.ResponseDataBase;
import com.garralin.jckj.biz.config.ProjectConfig;
import com.garralin.jckj.biz.entity.SysUser;
import com.garralin.jckj.biz.entity.SysUserSecurity;
import com.garralin.jckj.biz.hn.service.IDPService;
import com.garralin.jckj.biz.local.service.LocalUserServiceImpl;
import com.garralin.jckj.biz.mapper.SysUserSecurityMapper;
import com.garralin.jckj.biz.service.login.ISysLoginService;
import com.garralin.jckj.biz.service.oauth2.IOauth2Service;
import com.garralin.sso.client.rpc.RpcAccessToken;
import com.garralin.sso.client.rpc.SsoUser;
import com.garralin.sso.client.util.SessionUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 统一身份认证平台，接口工具类
 *
 */
@Service
@Transactional
public class IDPServiceImpl implements IDPService {

    /**
     * These platform settings default to empty strings when the hunan.IDP properties are absent.
     * serverUrl is joined directly to paths such as idp/oauth2/getToken, so it needs a trailing
     * slash.
     */
    @Value("${hunan.IDP.url:}")
    private String serverUrl;
    @Value("${hunan.IDP.clientId:}")
    private String clientId;
    @Value("${hunan.IDP.clientSecret:}")
    private String clientSecret;

    @Autowired
    private ProjectConfig projectConfig;
    @Autowired
    @Qualifier("localUserServiceImpl")
    LocalUserServiceImpl userService;

    @Autowired
    ISysLoginService sysLoginService;

    @Autowired
    SysUserSecurityMapper sysUserSecurityMapper;

    @Autowired
    private IOauth2Service ssoOauth2Service;

    /**
     * 通过授权码获取登录令牌
     * @param code
     * @return accessToken
     * @throws Exception
     */
    @Override
    public String queryAccessToken(String code) throws Exception {
        // The code is exchanged in a form-encoded POST that carries the grant type and the client
        // credentials.
        Map<String, Object> formMap = new HashMap<>();
        formMap.put("grant_type", "authorization_code");
        formMap.put("code", code);
        formMap.put("client_id", clientId);
        formMap.put("client_secret", clientSecret);
        String result = HttpRequest.post(serverUrl + "idp/oauth2/getToken")
                .form(formMap)
                .contentType("application/x-www-form-urlencoded")
                .execute()
                .body();

        //异常情况返回
        JSONObject responseJSON = JSONObject.parseObject(result);
        if (responseJSON.containsKey("errcode")) {
            String msg = "获取统一身份认证平台授权码失败！" + responseJSON.getString("errcode")
                    + ":" + responseJSON.getString("msg");
            throw new Exception(msg);
        }
        //正常情况返回
        //登录令牌
        String accessToken = responseJSON.getString("access_token");

        // Only access_token is read from a successful reply; a reply without it yields null.
        return accessToken;
    }

    /**
     * 通过登录令牌获取用户信息
     * @param accessToken
     * @return local 对应的用户信息
     * @throws Exception
     */
    @Override
    public SysUser queryUserInfo(String accessToken) throws Exception {
        // The access token travels as a query parameter on a GET request.
        String result = HttpRequest.get(serverUrl + "idp/oauth2/getUserInfo?access_token=" + accessToken)
                .execute()
                .body();

        //异常情况返回
        JSONObject responseJSON = JSONObject.parseObject(result);
        if (responseJSON.containsKey("errcode")) {
            String msg = "获取统一身份认证平台登录令牌失败！" + responseJSON.getString("errcode")
                    + ":" + responseJSON.getString("msg");
            throw new Exception(msg);
        }

        //正常情况返回
        String username = responseJSON.getString("userName");
        LambdaQueryWrapper<SysUser> queryWrapper = Wrappers.lambdaQuery();

        // Local users are matched where the login name equals the platform's userName; failing
        // that, where the phone number does.
        queryWrapper.eq(SysUser::getName, username);
        int iCount = userService.count(queryWrapper);
        // When no login name matches, the wrapper is cleared so the name condition is not ANDed
        // with the fallback, then rebuilt as name = userName OR tel = userName.
        if (iCount == 0) {
            queryWrapper.clear();
            //追加账号登录查询
            queryWrapper.and(gw -> gw
                    .eq(SysUser::getName, username)
                    .or()
                    .eq(SysUser::getTel, username));
        }
        // limit 1 keeps getOne to a single row when the name or phone matches several users; with
        // no match it returns null.
        queryWrapper.last(" limit 1");

        return userService.getOne(queryWrapper);
    }

    /**
     * 通过授权码登录
     * @param request
     * @param code
     * @return
     * @throws Exception
     */
    @Override
    public ResponseDataBase loginByAuthCode(HttpServletRequest request, String code) throws Exception {
        //通过授权码获取登录令牌
        String accessToken = this.queryAccessToken(code);
        //通过登录令牌获取用户信息
        SysUser user = this.queryUserInfo(accessToken);
        // A platform user with no local account ends the login with an error response instead of
        // an exception.
        if (user == null) {
            return ResponseDataBase.error("未查询到对应用户信息");
        }

        ResponseDataBase result = new ResponseDataBase();

        //组合返回
        SysUserSecurity sysUserSecurity = sysUserSecurityMapper.selectById(user.getId());
        // The stored password goes to the SSO OAuth2 service with the app id, app secret, login
        // name and platform token. It is an empty string when the user has no SysUserSecurity row.
        String password = sysUserSecurity == null ? "" : sysUserSecurity.getPassword();
        RpcAccessToken rpcAccessToken = ssoOauth2Service.getAccessToken(projectConfig.getSsoAppId(), projectConfig.getSsoAppSecret(), user.getName(), password, accessToken);
        // The token is kept on the request's session through SessionUtils, as the certificate
        // login does.
        SessionUtils.setAccessToken(request, rpcAccessToken);
        SsoUser ssoUser = rpcAccessToken.getUser();

        // The reply mixes sources: userId comes from the local SysUser, while names, password
        // policy and regions come from the SsoUser in the token; validateType is "sso".
        result.put("token", rpcAccessToken.getAccessToken());
        result.put("expiresIn", rpcAccessToken.getExpiresIn());
        result.put("refreshToken", rpcAccessToken.getRefreshToken());
        result.put("userId", user.getId());
        result.put("username", ssoUser.getLoginName());
        result.put("alisname", ssoUser.getUserName());
        result.put("status", "OK");
        result.put("validateType", "sso");
        result.put("passwordPolicy", ssoUser.getPasswordPolicy());
        result.put("regionCode", ssoUser.getRegionCode());
        result.put("regionName", ssoUser.getRegionName());

        return result;
    }

    /**
     * 通过登录令牌，退出登录
     * @param accessToken
     * @throws Exception
     */
    @Override
    public void logoutByAccessToken(String accessToken) throws Exception {
        // Only the platform token is revoked; this method changes nothing held locally.
        String result = HttpRequest.get(serverUrl + "idp/oauth2/revokeToken?access_token=" + accessToken)
                .execute()
                .body();

        //异常情况返回
        JSONObject responseJSON = JSONObject.parseObject(result);
        if (responseJSON.containsKey("errcode")) {
            String msg = "退出登录失败！" + responseJSON.getString("errcode")
                    + ":" + responseJSON.getString("msg");
            throw new Exception(msg);
        }

    }

}
