/*
 * Works out the caller's role level, issues access and refresh tokens through SSO server managers
 * taken from the Spring context, adds a token parameter to redirect targets, and decides which
 * redirect targets are allowed. The one-argument token method creates a ticket-granting ticket and
 * token content, then passes them with the user's current token to the two-argument overload.
 * isAllowedRedirectUri collects registered backend addresses, the server URL and any given
 * addresses, and uses allowUrls to turn them into Sa-Token allow patterns to match against.
 */
package com.garralin.jckj.biz.util;

import cn.dev33.satoken.strategy.SaStrategy;
import cn.hutool.core.util.ReUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.garralin.jckj.base.support.spring.SpringUtils;
import com.garralin.jckj.biz.config.SsoConfig;
import com.garralin.jckj.biz.entity.SysSystem;
import com.garralin.jckj.biz.mapper.SysSystemMapper;
import com.garralin.sso.client.enums.RoleLevelEnum;
import com.garralin.sso.client.provider.RpcClientInfoProvider;
import com.garralin.sso.client.rpc.RpcAccessToken;
import com.garralin.sso.client.rpc.SsoUser;
import com.garralin.sso.client.util.CommonLoginUserUtil;
import com.garralin.sso.server.common.AccessTokenContent;
import com.garralin.sso.server.common.CodeContent;
import com.garralin.sso.server.session.AccessTokenManager;
import com.garralin.sso.server.session.RefreshTokenManager;
import com.garralin.sso.server.session.TicketGrantingTicketManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class LoginUtil {
    /**
     * 获取当前用户身份
     */
    public static RoleLevelEnum getUserLevel(){
        // A valid guest token gives guest even when a user is present; if there is no user at all,
        // the level also falls back to guest.
        if(GuestUtil.validateGuestToken(CommonLoginUserUtil.getToken())){
            return RoleLevelEnum.guest;
        }else{
            SsoUser ssoUser = CommonLoginUserUtil.getUser();
            if (ssoUser == null){
                return RoleLevelEnum.guest;
            }
            return RoleLevelEnum.getEnumByValue(ssoUser.getUserCatalog());
        }
    }

    /**
     * 生成用户token
     */
    public static RpcAccessToken genereateRpcAccessToken(SsoUser ssoUser){
        RpcClientInfoProvider rpcClientInfoProvider = SpringUtils.getBean(RpcClientInfoProvider.class);
        TicketGrantingTicketManager ticketGrantingTicketManager = SpringUtils.getBean(TicketGrantingTicketManager.class);
        String tgt = ticketGrantingTicketManager.generate(ssoUser);
        CodeContent codeContent = new CodeContent(tgt,false,null);
        AccessTokenContent accessTokenContent = new AccessTokenContent(codeContent,ssoUser,rpcClientInfoProvider.getRpcClientInfo().getAppId(),null);
        // Passing the user's existing token lets the overload refresh that token instead of always
        // creating a new one.
        return genereateRpcAccessToken(accessTokenContent,ssoUser.getToken());
    }

    /**
     * 生成用户accesstoken
     */
    public static RpcAccessToken genereateRpcAccessToken(AccessTokenContent accessTokenContent,String accessToken){
        AccessTokenManager accessTokenManager = SpringUtils.getBean(AccessTokenManager.class);
        RefreshTokenManager refreshTokenManager = SpringUtils.getBean(RefreshTokenManager.class);
        // A null token skips the refresh call, and a token the manager cannot refresh is replaced
        // by a newly generated one.
        if (accessToken == null || !accessTokenManager.refresh(accessToken)) {
            accessToken = accessTokenManager.generate(accessTokenContent);
        }
        String refreshToken = refreshTokenManager.generate(accessTokenContent, accessToken);
        AccessTokenContent tokenContent = accessTokenManager.get(accessToken);
        // The refresh token can only be bound once the access token exists, so the stored content
        // is read back, given the refresh token and stored again under the same key.
        tokenContent.setRefreshToken(refreshToken);
        accessTokenManager.create(accessToken, tokenContent);

        return new RpcAccessToken(accessToken, accessTokenManager
                .getExpiresIn(), refreshToken, accessTokenContent.getUser());
    }

    /**
     * 为redirectUri添加token
     */
    public static String authRedirectUri(String redirectUri,String code) throws UnsupportedEncodingException {
        // The URI is decoded first so that an existing query in an encoded URI is detected; for
        // example /cb?x=1 becomes /cb?x=1&token=abc, and /cb becomes /cb?token=abc.
        redirectUri = URLDecoder.decode(redirectUri,"UTF-8");
        StringBuilder sbf = new StringBuilder(redirectUri);
        if(redirectUri.indexOf("?")>-1) {
            sbf.append("&");
        }else {
            sbf.append("?");
        }
        sbf.append("token").append("=").append(URLEncoder.encode(code,"UTF-8"));
        return sbf.toString();
    }

    /**
     * 登记地址(系统后端地址、应用回调地址)同源的地址，写作 Sa-Token 的 allow-url：协议://主机[:端口] 及其下的路径
     */
    public static String[] allowUrls(String... addresses){
        List<String> urls = new ArrayList<>();
        for (String address : addresses) {
            String origin = ReUtil.get("^https?://[^/?#@\\\\]+", StrUtil.nullToEmpty(address), 0);
            if (origin != null) {
                urls.add(origin);
                urls.add(origin + "/*");
            }
        }
        return urls.toArray(new String[0]);
    }

    /**
     * 登录结果(code、token)可否跳转至 redirectUri：本服务的路径(redirect: 视图中以 / 开头的地址在本服务的上下文内)，
     * 或与本服务(sso.server.url)、已登记系统(sys_system 后端地址)、所给登记地址同源的地址
     */
    public static boolean isAllowedRedirectUri(String redirectUri, String... addresses){
        // Paths that start with a slash stay within this service and pass before the database
        // lookup.
        if (StrUtil.startWith(redirectUri, "/")) {
            return true;
        }
        // Runs on every call and selects only the backend URL column; an entity may carry a null
        // URL, which allowUrls skips.
        List<String> registered = SpringUtils.getBean(SysSystemMapper.class)
                .selectList(Wrappers.lambdaQuery(SysSystem.class).select(SysSystem::getBackendUrl)).stream()
                .filter(Objects::nonNull).map(SysSystem::getBackendUrl).collect(Collectors.toList());
        registered.add(SpringUtils.getBean(SsoConfig.class).getServerUrl());
        registered.addAll(Arrays.asList(addresses));
        // A null redirectUri returns false here; any other value must match one of the generated
        // origin patterns.
        return redirectUri != null && SaStrategy.instance.hasElement.apply(
                Arrays.asList(allowUrls(registered.toArray(new String[0]))), redirectUri);
    }
}
