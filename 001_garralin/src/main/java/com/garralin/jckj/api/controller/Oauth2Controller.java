package com.garralin.jckj.api.controller;

import cn.dev33.satoken.context.SaHolder;
import cn.dev33.satoken.context.model.SaRequest;
import cn.dev33.satoken.oauth2.SaOAuth2Manager;
import cn.dev33.satoken.oauth2.config.SaOAuth2ServerConfig;
import cn.dev33.satoken.oauth2.consts.GrantType;
import cn.dev33.satoken.oauth2.consts.SaOAuth2Consts;
import cn.dev33.satoken.oauth2.data.model.loader.SaClientModel;
import cn.dev33.satoken.oauth2.processor.SaOAuth2ServerProcessor;
import cn.dev33.satoken.oauth2.strategy.SaOAuth2Strategy;
import cn.dev33.satoken.oauth2.template.SaOAuth2Util;
import cn.dev33.satoken.stp.StpUtil;
import cn.dev33.satoken.stp.parameter.SaLoginParameter;
import cn.dev33.satoken.util.SaFoxUtil;
import cn.dev33.satoken.util.SaResult;
import cn.hutool.core.util.StrUtil;
import cn.hutool.crypto.SecureUtil;

import com.garralin.jckj.biz.util.LoginUtil;
import com.garralin.jckj.biz.util.PhoneNumberUtil;
import com.garralin.jckj.component.AuthHandler;
import com.garralin.jckj.config.AtlasConfig;
import com.garralin.jckj.service.BusinessFactory;
import com.garralin.po.User;
import com.garralin.sso.client.rpc.SsoUser;
import com.garralin.sso.client.util.CommonLoginUserUtil;

import io.swagger.annotations.Api;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.util.Assert;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.ModelAndView;

@Api(tags = "Oauth2接口")
@RestController
@DependsOn("jckjMigrate") // configOAuth2Server 启动时读 sys_system：先让 JckjFlywayConfig 建表
public class Oauth2Controller {

    @Resource
    private BusinessFactory businessFactory;
    @Resource
    private AuthHandler authHandler;
    @Resource
    private AtlasConfig atlasConfig;
    @Resource
    private PhoneNumberUtil phoneNumberUtil;


    /**
     * 处理所有OAuth相关请求
     */
    @RequestMapping("/oauth/*")
    public Object request() {
        SaRequest req = SaHolder.getRequest();
        // Mixed login affects only the authorize step and makes the Sa-Token session follow the
        // shared SSO user. An SSO user without a Sa-Token session gets one that reuses the SSO
        // token, and a Sa-Token session with no SSO user is logged out.
        if(atlasConfig.getOauth2MixLogin() && req.isPath(SaOAuth2Consts.Api.authorize)) {
            SsoUser user = CommonLoginUserUtil.getUser();
            if(user != null && !StpUtil.isLogin()){
                SaOAuth2Manager.getStpLogic().login(user.getId(), new SaLoginParameter().setToken(user.getToken()));
            }else if(user == null && StpUtil.isLogin()){
                SaOAuth2Manager.getStpLogic().logout();
            }
        }
        // dister dispatches on the request path, matching against the paths assigned in
        // configOAuth2Server.
        return SaOAuth2ServerProcessor.instance.dister();
    }

    /**
     * oauth2-接口，返回当前 Access-Token 对应的用户信息
     */
    @RequestMapping(path = {"/oauth/userinfo", "/api/v5/user"})
    public SaResult userinfo() {
        String accessToken = SaOAuth2Manager.getDataResolver().readAccessToken(SaHolder.getRequest());
        Object loginId = SaOAuth2Util.getLoginIdByAccessToken(accessToken);
        // The scope check runs before any user lookup, so a token without user_info fails without
        // touching the database.
        SaOAuth2Util.checkAccessTokenScope(accessToken, "user_info");
        User user = businessFactory.findUserById(String.valueOf(loginId));
        Assert.notNull(user, "用户不存在 : " + loginId);
        Map<String, Object> map = new LinkedHashMap<>();
        // With phone encryption on and an encrypted phone stored, login is the decrypted number;
        // in every other case it falls back to the alias. For example, a user with no encrypted
        // phone gets login = alias and id = user id.
        if(phoneNumberUtil.isTelEncrypt()){
            String phoneEncrypt = user.getPhoneEncrypt();
            if(StrUtil.isNotEmpty(phoneEncrypt)){
                map.put("login", phoneNumberUtil.getDecryptPhoneNumber(phoneEncrypt));
            }
        }
        if(!map.containsKey("login")){
            map.put("login", user.getAlias());
        }
        map.put("id", user.getId());
        return SaResult.ok().setMap(map);
    }
    /**
     * 配置 OAuth2 Server 相关参数
     */
    @Autowired
    public void configOAuth2Server(SaOAuth2ServerConfig oauth2Server) {
        // Each app becomes a client: app id and secret as credentials, redirect URIs from
        // LoginUtil.allowUrls of its backend URL, contract scope user_info, and all five grant
        // types. Clients are registered only here, from the list as read at startup.
        businessFactory.listApp().forEach(app -> oauth2Server.addClient(new SaClientModel()
                .setClientId(app.getAppId())
                .setClientSecret(app.getAppSecret())
                .addAllowRedirectUris(LoginUtil.allowUrls(app.getBackendUrl()))
                .addContractScopes("user_info")
                .addAllowGrantTypes(GrantType.authorization_code, GrantType.implicit, GrantType.refresh_token, GrantType.password, GrantType.client_credentials)));
        // 自定义授权的最低要求
        oauth2Server.lowerScope = "user_info";

        // 未登录视图
        SaOAuth2Strategy.instance.notLoginView = () -> {
            Map<String, Object> model = new HashMap<>();
            // Unauthenticated authorize requests are redirected to the configured external login
            // URL; the model is empty and passes nothing along.
            return new ModelAndView("redirect:" + atlasConfig.getOauth2LoginUrl(), model);
        };
        // 登录处理函数
        SaOAuth2Strategy.instance.doLoginHandle = (name, pwd) -> authHandler.doLoginByUserNamePwd(name, SecureUtil.md5(pwd), "oauth2");

        // 授权确认视图
        SaOAuth2Strategy.instance.confirmView = (clientId, scopes) -> {
            String scopeStr = SaFoxUtil.convertListToString(scopes);
            // The Agree button posts to doConfirm with the current query string plus
            // build_redirect_uri=true, then navigates to redirect_uri from the JSON reply. The
            // path prefix is written into this string and is not taken from the request.
            String yesCode = "fetch('/ns-jckj2/oauth/doConfirm' + location.search + '&build_redirect_uri=true', {method: 'POST'}).then(res => res.json()).then(res => location.href=res.redirect_uri)";
            // Reject only steps back in browser history and never calls the server.
            return "<p>应用 "+ clientId +" 请求授权："+scopeStr+"，是否同意？</p>" +
                    "<p>" +
                    "        <button onclick=\""+ yesCode +"\">同意</button>" +
                    "        <button onclick='history.back()'>拒绝</button>" +
                    "</p>";
        };

        // 使用登录会话的 Token 作为 Access-Token
        SaOAuth2Strategy.instance.createAccessToken = (clientId, loginId, scopes) -> {
            // The access token is the user's Sa-Token login token, created if none exists, so
            // clientId and scopes do not change it and the OAuth2 client shares the user's session
            // token.
            return StpUtil.getOrCreateLoginSession(loginId);
        };

        //变更地址
        SaOAuth2Consts.Api.authorize = "/oauth/authorize";   // Authorization Code 授权码 获取Code码的地址
        // These are static library fields, so every path the processor dispatches, including those
        // checked in request(), follows these values.
        SaOAuth2Consts.Api.token = "/oauth/token";     // Authorization Code 授权码 使用Code码换取 Access-Token 的地址
        SaOAuth2Consts.Api.refresh = "/oauth/refresh"; // 刷新 Access-Token 的地址
        SaOAuth2Consts.Api.revoke = "/oauth/revoke";  // 撤销授权
        SaOAuth2Consts.Api.client_token = "/oauth/client_token";    // Client Credentials 模式 获取 Client-Token 的地址
        SaOAuth2Consts.Api.doLogin = "/oauth/doLogin";     // 处理登录的地址
        SaOAuth2Consts.Api.doConfirm = "/oauth/doConfirm";   // 处理授权的地址

    }

}
