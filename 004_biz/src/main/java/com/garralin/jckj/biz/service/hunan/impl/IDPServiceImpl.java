/*
 * Logs users in through an OAuth2 identity provider and logs them out there. loginByAuthCode
 * exchanges the auth code for an access token and fetches the IdP user name. It matches a local
 * user by that name, gets a single-sign-on token with the user's stored password and puts it in
 * the request session. Each IdP call parses the JSON body. Any reply that carries errcode becomes
 * an exception whose message holds the errcode and msg.
 */
package com.garralin.jckj.biz.service.hunan.impl;

import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.garralin.jckj.base.base.dto.ResponseDataBase;
import com.garralin.jckj.biz.config.ProjectConfig;
import com.garralin.jckj.biz.entity.SysUser;
import com.garralin.jckj.biz.entity.SysUserSecurity;
import com.garralin.jckj.biz.mapper.SysUserSecurityMapper;
import com.garralin.jckj.biz.service.hunan.IDPService;
import com.garralin.jckj.biz.service.login.ISysLoginService;
import com.garralin.jckj.biz.service.oauth2.IOauth2Service;
import com.garralin.jckj.biz.service.sys.SysUserService;
import com.garralin.sso.client.rpc.RpcAccessToken;
import com.garralin.sso.client.rpc.SsoUser;
import com.garralin.sso.client.util.SessionUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class IDPServiceImpl implements IDPService {
    //认证服务地址
    @Value("${hunan.IDP.url:}")
    private String serverUrl;

    //认证参数
    @Value("${hunan.IDP.clientId:}")
    private String clientId;
    /**
     * Like the url and client id, this defaults to empty when the property is missing. The id and
     * secret are sent in the token request form.
     */
    @Value("${hunan.IDP.clientSecret:}")
    private String clientSecret;

    @Autowired
    private ProjectConfig projectConfig;
    @Autowired
    SysUserService userService;
    @Autowired
    ISysLoginService sysLoginService;
    @Autowired
    SysUserSecurityMapper sysUserSecurityMapper;
    /**
     * Issues the single-sign-on token in loginByAuthCode from the project's app id and secret.
     */
    @Autowired
    private IOauth2Service ssoOauth2Service;

    /**
     * 根据授权码获取授权令牌
     *
     * @param code
     * @return
     */
    @Override
    public String queryAccessToken(String code) throws Exception {
        // Authorization-code grant sent as a form body, with the client credentials in the form
        // rather than in a header.
        Map<String, Object> formMap = new HashMap<>();
        formMap.put("grant_type", "authorization_code");
        formMap.put("code", code);
        formMap.put("client_id", clientId);
        formMap.put("client_secret", clientSecret);

        // Paths are appended to the configured base url as is, so that url must end with a slash.
        String accessTokenUrl = serverUrl + "idp/oauth2/getToken";
        String result = HttpRequest.post(accessTokenUrl).form(formMap).contentType("application/x-www-form-urlencoded").execute().body();
        JSONObject responseJSON = JSONObject.parseObject(result);
        // Failure is detected by the errcode key alone. Any body without it counts as success, and
        // access_token may then be null.
        if (responseJSON.containsKey("errcode")) {
            String msg = "获取统一身份认证平台授权码失败！" + responseJSON.getString("errcode") + ":" + responseJSON.getString("msg");
            throw new Exception(msg);
        }

        return responseJSON.getString("access_token");
    }

    /**
     * 根据授权令牌获取用户信息
     *
     * @param accessToken
     * @return
     */
    @Override
    public SysUser queryUserInfo(String accessToken) throws Exception {
        String userInfoUrl = serverUrl + "idp/oauth2/getUserInfo?access_token=" + accessToken;
        String result = HttpRequest.get(userInfoUrl).execute().body();
        JSONObject responseJSON = JSONObject.parseObject(result);
        if (responseJSON.containsKey("errcode")) {
            String msg = "获取统一身份认证平台登录令牌失败！" + responseJSON.getString("errcode") + ":" + responseJSON.getString("msg");
            throw new Exception(msg);
        }
        // Only userName from the IdP response is used, and the local user is matched on the
        // SysUser name.
        String username = responseJSON.getString("userName");
        LambdaQueryWrapper<SysUser> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(SysUser::getName, username);
        int iCount = userService.count(queryWrapper);
        if (iCount == 0) {
            queryWrapper.clear();
            queryWrapper.and(gw -> {
                gw.eq(SysUser::getName, username).or().eq(SysUser::getName, username);
            });
        }
        // limit 1 keeps getOne from failing when several users share the name. With no match it
        // returns null, which loginByAuthCode turns into an error response.
        queryWrapper.last(" limit 1");
        return userService.getOne(queryWrapper);
    }

    /**
     * 根据登录授权码，登录系统
     *
     * @param authCode 登录授权码
     * @return
     */
    @Override
    public ResponseDataBase loginByAuthCode(HttpServletRequest request, String authCode) throws Exception {
        //accessToken
        String accessToken = queryAccessToken(authCode);
        // Either lookup throws on an IdP error, so that error reaches the caller as an exception,
        // not as an error response.
        SysUser user = queryUserInfo(accessToken);
        if (user == null) {
            return ResponseDataBase.error("未查询到对应用户信息");
        }
        ResponseDataBase response = new ResponseDataBase();
        //若是用户已经存在时
        //多系统的情况，在做单点登录做验证操作时，是需要用户名+密码才能进行验证的
        SysUserSecurity sysUserSecurity = sysUserSecurityMapper.selectById(user.getId());
        // A user with no security row is sent with an empty password rather than null.
        String password = sysUserSecurity == null ? "": sysUserSecurity.getPassword();
        //设置Session信息
        RpcAccessToken rpcAccessToken = ssoOauth2Service.getAccessToken(projectConfig.getSsoAppId(), projectConfig.getSsoAppSecret(), user.getName(), password, accessToken);
        SessionUtils.setAccessToken(request, rpcAccessToken);
        SsoUser ssoUser = rpcAccessToken.getUser();
        // The response carries the SSO token, not the IdP token. userId is the local id, while
        // username and alisname come from the SSO user.
        response.put("token", rpcAccessToken.getAccessToken());
        response.put("expiresIn", rpcAccessToken.getExpiresIn());
        response.put("refreshToken", rpcAccessToken.getRefreshToken());
        response.put("userId", user.getId());
        response.put("username", ssoUser.getLoginName());
        response.put("alisname", ssoUser.getUserName());
        response.put("status", "OK");
        response.put("validateType", "sso");
        response.put("passwordPolicy", ssoUser.getPasswordPolicy());
        response.put("regionCode", ssoUser.getRegionCode());
        response.put("regionName", ssoUser.getRegionName());

        return response;
    }

    /**
     * 根据登录令牌，退出登录
     *
     * @param accessToken
     * @return
     */
    @Override
    public void logoutByAccessToken(String accessToken) throws Exception {
        // Revokes the IdP token only; nothing in the session is cleared here, and an errcode in
        // the reply becomes an exception.
        String revokeTokenUrl = serverUrl + "idp/oauth2/revokeToken?access_token=" + accessToken;
        String result = HttpRequest.get(revokeTokenUrl).execute().body();
        JSONObject responseJSON = JSONObject.parseObject(result);
        if (responseJSON.containsKey("errcode")) {
            String msg = "退出登录失败！" + responseJSON.getString("errcode") + ":" + responseJSON.getString("msg");
            throw new Exception(msg);
        }
    }
}
