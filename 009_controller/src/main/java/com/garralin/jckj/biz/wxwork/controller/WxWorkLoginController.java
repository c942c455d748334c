/*
 * Handles single sign-on through WeChat Work OAuth2 in two browser round trips. The login endpoint
 * redirects to the configured redirect URI, carrying the caller's target as backUrl along with the
 * authorization code. loginProcessing checks backUrl and uses the corp credentials to get an API
 * token. It turns the code into a user id, reads that user's mobile number and finds the local
 * user with the same phone. It then builds an SSO user with their regions, issues a
 * ticket-granting ticket, an access token and a refresh token through the SSO session managers,
 * and redirects to backUrl with the access token appended.
 */
package com.garralin.jckj.biz.wxwork.controller;

import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.garralin.jckj.base.enums.UserSysEnum;
import com.garralin.jckj.base.exception.ServiceException;
import com.garralin.jckj.biz.entity.SysRegion;
import com.garralin.jckj.biz.entity.SysUser;
import com.garralin.jckj.biz.mapper.SysRegionMapper;
import com.garralin.jckj.biz.service.dev.unity.IUnityUserTelService;
import com.garralin.jckj.biz.util.LoginUtil;
import com.garralin.sso.client.provider.RpcClientInfoProvider;
import com.garralin.sso.client.rpc.RpcAccessToken;
import com.garralin.sso.client.rpc.SsoUser;
import com.garralin.sso.server.common.AccessTokenContent;
import com.garralin.sso.server.common.CodeContent;
import com.garralin.sso.server.session.AccessTokenManager;
import com.garralin.sso.server.session.RefreshTokenManager;
import com.garralin.sso.server.session.TicketGrantingTicketManager;

import io.swagger.annotations.Api;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;

import springfox.documentation.annotations.ApiIgnore;

/**
 * 企业微信单点登入
 *
 */
@Api(tags = "部国际平台单点登入")
@Controller
@RequestMapping("/wxworkSSO")
public class WxWorkLoginController {

    private static final Logger log = LoggerFactory.getLogger(WxWorkLoginController.class);

    @Autowired
    private AccessTokenManager accessTokenManager;
    @Autowired
    private RefreshTokenManager refreshTokenManager;
    @Autowired
    private TicketGrantingTicketManager ticketGrantingTicketManager;
    @Autowired
    private SysRegionMapper sysRegionMapper;
    @Autowired
    private RpcClientInfoProvider rpcClientInfoProvider;

    /**
     * Both default to empty when the properties are unset; they go as query parameters into the
     * gettoken request.
     */
    @Value("${wxwork.oauth2.corpid:}")
    private String corpid;
    @Value("${wxwork.oauth2.corpsecret:}")
    private String corpsecret;
    /**
     * Base URL that login redirects to, with backUrl and code added as query parameters.
     */
    @Value("${wxwork.oauth2.redirect-uri:}")
    private String corRedirectUrl;

    /**
     * Resolves a local user from a phone number; this is the only link between the remote account
     * and a local account.
     */
    @Autowired
    private IUnityUserTelService unityUserTelService;

    /**
     * 登入
     */
    @ApiIgnore
    @GetMapping("/login")
    public String login(HttpServletRequest request, String redirect_url, String code) throws Exception {
        redirect_url = URLDecoder.decode(redirect_url, "UTF-8");
        redirect_url = String.format("%s?backUrl=%s&code=%s", corRedirectUrl, URLEncoder.encode(redirect_url, "UTF-8"), code);
        log.error("回调地址：redirect:" + redirect_url);
        return "redirect:" + redirect_url;
    }

    /**
     * 根据企业微信授权码登入
     */
    @ApiIgnore
    @GetMapping("/loginProcessing")
    public String loginProcessing(HttpServletRequest request, HttpServletResponse httpResponse, String code,
            String backUrl) throws Exception {
        // A blank code stops the flow before any remote call is made.
        if (StrUtil.isBlank(code)) {
            throw new ServiceException("企业微信登入：获取code码失败！");
        }
        // The allow-list check runs on the decoded form, which is the same form used for the final
        // redirect, and it happens before any token is issued. A missing backUrl makes decode
        // throw.
        if (!LoginUtil.isAllowedRedirectUri(URLDecoder.decode(backUrl, "UTF-8"))) {
            throw new ServiceException("非法跳转地址");
        }
        // 获取token
        String tokenUrl = String.format("https://qyapi.weixin.qq.com/cgi-bin/gettoken?corpid=%s&corpsecret=%s", corpid,
                corpsecret);
        // The logged URL masks the secret with *** while the real request carries it.
        log.info("获取微信token请求地址：" + String.format(
                "https://qyapi.weixin.qq.com/cgi-bin/gettoken?corpid=%s&corpsecret=%s", corpid, "***"));
        String result = HttpUtil.get(tokenUrl);
        log.info("获取微信token请求结果：" + result);
        if (StrUtil.isBlank(result)) {
            throw new ServiceException("企业微信登入：获取token失败！");
        }
        JSONObject tokenObject = JSONUtil.parseObj(result);
        if (tokenObject == null) {
            throw new ServiceException("企业微信登入：获取token失败:" + result);
        }
        // Error responses lack access_token, so the raw body is put into the exception message for
        // diagnosis.
        if (!tokenObject.containsKey("access_token")) {
            throw new ServiceException("企业微信登入：获取token失败:" + result);
        }
        String accessToken = tokenObject.getStr("access_token");
        // 获取用户id
        String userInfoUrl = String.format(
                "https://qyapi.weixin.qq.com/cgi-bin/user/getuserinfo?access_token=%s&code=%s", accessToken, code);
        log.info("获取企业微信用户id请求地址：" + userInfoUrl);
        String userResult = HttpUtil.get(userInfoUrl);
        log.info("获取企业微信用户id请求结果：" + userResult);
        if (StrUtil.isBlank(userResult)) {
            throw new ServiceException("企业微信登入：获取用户id失败！");
        }
        JSONObject userJsonObject = JSONUtil.parseObj(userResult);
        // Without a UserId key there is nothing to look up, so the raw response is reported.
        if (!userJsonObject.containsKey("UserId")) {
            throw new ServiceException("企业微信登入：获取用户id失败:" + userResult);
        }
        String userId = userJsonObject.getStr("UserId");
        // 获取用户信息
        String detailUrl = String.format("https://qyapi.weixin.qq.com/cgi-bin/user/get?access_token=%s&userid=%s",
                accessToken, userId);
        log.info("获取企业微信用户信息请求地址：" + detailUrl);
        String detailResult = HttpUtil.get(detailUrl);
        log.info("获取企业微信用户信息请求结果：" + detailResult);
        JSONObject detailJsonObject = JSONUtil.parseObj(detailResult);
        // Only the mobile number is taken from the details; it is the key used to match the local
        // user below.
        if (!detailJsonObject.containsKey("mobile")) {
            throw new ServiceException("企业微信登入：获取用户详情失败:" + detailResult);
        }
        String telPhone = detailJsonObject.getStr("mobile");
        SsoUser ssoUser = new SsoUser();
        SysUser user = unityUserTelService.query(telPhone);
        if (user == null) {
            throw new ServiceException("用户不存在，请联系管理员");
        }
        // Codes and names are joined in the same list order, so position n in each string refers
        // to the same region. Regions A/X and B/Y give "A,B" and "X,Y". No regions gives two empty
        // strings.
        List<SysRegion> regions = this.sysRegionMapper.queryUserRegions(user.getId());
        String regionCode = regions.stream().map(i -> i.getCode()).collect(Collectors.joining(","));
        String regionName = regions.stream().map(i -> i.getName()).collect(Collectors.joining(","));
        ssoUser.setId(user.getId());
        // Both id fields carry the local user id.
        ssoUser.setUserid(user.getId());
        ssoUser.setUserName(user.getAname());
        ssoUser.setLoginName(user.getName());
        ssoUser.setRegionCode(regionCode);
        ssoUser.setRegionName(regionName);
        ssoUser.setSource(UserSysEnum.GTDJ.value);
        ssoUser.setUserCatalog(user.getCatalog());
        
        // The ticket-granting ticket is created from the finished SSO user, then wrapped into the
        // token content together with this RPC client's app id.
        String tgt = this.ticketGrantingTicketManager.generate(ssoUser);
        CodeContent codeContent = new CodeContent(tgt, false, null);
        AccessTokenContent authDto = new AccessTokenContent(codeContent, ssoUser, this.rpcClientInfoProvider.getRpcClientInfo().getAppId(), null);
        
        backUrl = URLDecoder.decode(backUrl, "UTF-8");
        // The token passed on is a freshly generated access token, not the WeChat Work API token.
        backUrl = this.authRedirectUri(backUrl, this.genereateRpcAccessToken(authDto, "").getAccessToken());
        log.error("回调地址：redirect:" + backUrl);
        return "redirect:" + backUrl;
    }

    private String authRedirectUri(String redirectUri, String token) throws UnsupportedEncodingException {
        StringBuilder sbf = new StringBuilder(redirectUri);
        if (redirectUri.indexOf("?") > -1) {
            sbf.append("&");
        } else {
            sbf.append("?");
        }

        sbf.append("token=").append(token);
        return URLDecoder.decode(sbf.toString(), "utf-8");
    }

    /**
     * An empty string is not null, so refresh is attempted first; when it returns false, a new
     * access token is generated from the content.
     */
    private RpcAccessToken genereateRpcAccessToken(AccessTokenContent accessTokenContent, String accessToken) {
        String newAccessToken = accessToken;
        if (newAccessToken == null || !this.accessTokenManager.refresh(newAccessToken)) {
            newAccessToken = this.accessTokenManager.generate(accessTokenContent);
        }

        // The refresh token is generated against the final access token, so it must follow the
        // generate-or-refresh step.
        String refreshToken = this.refreshTokenManager.generate(accessTokenContent, newAccessToken);
        // The stored content is read back, given the refresh token, and stored again under the
        // same access token so later lookups see both.
        AccessTokenContent tokenContent = this.accessTokenManager.get(newAccessToken);
        tokenContent.setRefreshToken(refreshToken);
        this.accessTokenManager.create(newAccessToken, tokenContent);
        // The expiry comes from the access token manager, and the user comes from the content the
        // caller built.
        return new RpcAccessToken(newAccessToken, this.accessTokenManager.getExpiresIn(), refreshToken,
                accessTokenContent.getUser());
    }
}
