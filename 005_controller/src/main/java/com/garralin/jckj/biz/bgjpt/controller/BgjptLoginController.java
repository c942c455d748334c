/*
 * Runs a two-step single sign-on against an external user center. The login endpoint saves the
 * caller's redirect address under a random state and sends the browser to the issuer. The
 * loginProcessing callback then exchanges the returned ticket for a token, reads the user's phone
 * number and maps it to a local user and regions. It issues local ticket-granting, access and
 * refresh tokens and redirects back with the token appended. The static redirectUrlMap links the
 * two calls, so a callback only succeeds for a state that login stored earlier in the same
 * process.
 */
package com.garralin.jckj.biz.bgjpt.controller;

import cn.hutool.core.util.StrUtil;

import com.garralin.jckj.base.enums.UserSysEnum;
import com.garralin.jckj.base.exception.ServiceException;
import com.garralin.jckj.biz.entity.SysRegion;
import com.garralin.jckj.biz.entity.SysUser;
import com.garralin.jckj.biz.mapper.SysRegionMapper;
import com.garralin.jckj.biz.service.dev.unity.IUnityUserTelService;
import com.garralin.jckj.biz.util.LoginUtil;
import com.garralin.jckj.biz.config.ProjectConfig;
import com.garralin.sso.client.rpc.RpcAccessToken;
import com.garralin.sso.client.rpc.SsoUser;
import com.garralin.sso.server.common.AccessTokenContent;
import com.garralin.sso.server.common.CodeContent;
import com.garralin.sso.server.session.AccessTokenManager;
import com.garralin.sso.server.session.RefreshTokenManager;
import com.garralin.sso.server.session.TicketGrantingTicketManager;
import com.uc.sso.UserCenterClient;
import com.uc.sso.entity.UserCenterResponse;
import com.uc.sso.entity.request.UserCenterRequest;
import com.uc.sso.entity.response.TokenInfo;
import com.uc.sso.entity.response.UserInfo;

import io.swagger.annotations.Api;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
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
 * 部国际平台单点登入
 */
@Api(tags = "部国际平台单点登入")
@Controller
@RequestMapping("/bgjptSSO")
public class BgjptLoginController {

    private static final Logger log = LoggerFactory.getLogger(BgjptLoginController.class);

    @Autowired
    private AccessTokenManager accessTokenManager;
    @Autowired
    private RefreshTokenManager refreshTokenManager;
    @Autowired
    private TicketGrantingTicketManager ticketGrantingTicketManager;
    @Autowired
    private SysRegionMapper sysRegionMapper;
    @Autowired
    private ProjectConfig projectConfig;

    /**
     * Defaults to empty when the property is missing, and then the address built in login starts
     * directly with "?backUrl=".
     */
    @Value("${bgjpt.oauth2.issuer-uri:}")
    private String bgjptUrl;
    /**
     * When blank, loginProcessing replaces it with "tls/uc-sso.cer" and writes that back into this
     * field, so later callbacks skip the fallback.
     */
    @Value("${bgjpt.oauth2.cer-path:}")
    private String bgjptCerPath;
    @Value("${bgjpt.oauth2.redirect-uri:}")
    private String bgjptRedirectUrl;
    @Autowired
    private IUnityUserTelService unityUserTelService;
    /**
     * Static, so it is shared across all requests; keys are state UUIDs from login and values are
     * checked redirect addresses, and an entry is removed only when loginProcessing reads it.
     */
    private static Map<String, String> redirectUrlMap = new ConcurrentHashMap<>();

    /**
     * 登陆访问
     */
    @ApiIgnore
    @GetMapping("/login")
    public String login(HttpServletRequest request, String redirect_url) throws Exception {
        // Decoding comes before the allow-list check, so the text that is checked is the same text
        // that is stored for the later redirect.
        redirect_url = URLDecoder.decode(redirect_url, "UTF-8");
        if (!LoginUtil.isAllowedRedirectUri(redirect_url)) {
            throw new ServiceException("非法跳转地址");
        }
        // A fresh UUID per login attempt gives each pending redirect its own key, so concurrent
        // logins do not overwrite each other.
        String state = UUID.randomUUID().toString();
        //保存跳转地址，返回后无需再次传递
        redirectUrlMap.put(state, redirect_url);
        // The backUrl is inserted unencoded, so with issuer I, callback C and state S the result
        // is "I?backUrl=C?state=S", and the state comes back as a query parameter of the callback.
        redirect_url = String.format("%s?backUrl=%s?state=%s", bgjptUrl, bgjptRedirectUrl, state);
        log.error("回调地址：redirect:" + redirect_url);
        return "redirect:" + redirect_url;
    }

    /**
     * 认证中心回调地址
     */
    @ApiIgnore
    @GetMapping("/loginProcessing")
    public String loginProcessing(HttpServletRequest request, HttpServletResponse httpResponse, String code, String state, String ticket)
            throws Exception {
        if (StrUtil.isBlank(bgjptCerPath)) {
            bgjptCerPath = "tls/uc-sso.cer";
        }
        // The client is initialised with the certificate path on every callback before the
        // singleton instance is fetched.
        UserCenterClient.init(bgjptCerPath);
        UserCenterClient ucClient = UserCenterClient.getInstance();
        //获取token
        UserCenterRequest ucRequest = new UserCenterRequest();
        ucRequest.setTicket(ticket);
        UserCenterResponse<TokenInfo> tokenRes = ucClient.getTokenByTicket(ucRequest);
        //获取用户信息
        if (tokenRes.getSuccess()) {
            ucRequest = new UserCenterRequest();
            ucRequest.setToken(tokenRes.getData().getToken());
            UserCenterResponse<UserInfo> userRes = ucClient.getUserInfo(ucRequest);
            if (userRes.getSuccess()) {
                SsoUser ssoUser = new SsoUser();
                // The local account is found only by the telephone number the user center returns.
                SysUser user = unityUserTelService.query(userRes.getData().getTelPhone());
                List<SysRegion> regions = sysRegionMapper.queryUserRegions(user.getId());
                // Codes and names are joined in the same list order, e.g. regions coded 11 and 12
                // give "11,12", and no regions give an empty string.
                String regionCode = regions.stream().map(i -> i.getCode()).collect(Collectors.joining(","));
                String regionName = regions.stream().map(i -> i.getName()).collect(Collectors.joining(","));
                ssoUser.setId(user.getId());
                ssoUser.setUserid(user.getId());
                ssoUser.setUserName(user.getName());
                ssoUser.setLoginName(user.getAname());
                ssoUser.setRegionCode(regionCode);
                ssoUser.setRegionName(regionName);
                ssoUser.setToken(tokenRes.getData().getToken());
                ssoUser.setSource(UserSysEnum.GTDJ.value);
                ssoUser.setUserCatalog(user.getCatalog());

                //生成tgt
                String tgt = ticketGrantingTicketManager.generate(ssoUser);
                CodeContent codeContent = new CodeContent(tgt, false, null);
                AccessTokenContent authDto = new AccessTokenContent(codeContent, ssoUser, projectConfig.getSsoAppId(), null);

                //拼接跳转地址
                String redirect_url = redirectUrlMap.get(state);
                redirectUrlMap.remove(state);
                // The stored address was already decoded in login, so this is a second decode of
                // the same value.
                redirect_url = URLDecoder.decode(redirect_url, "UTF-8");
                redirect_url = authRedirectUri(redirect_url, tokenRes.getData().getToken());

                // An empty string, not null, is passed, so the helper first tries
                // accessTokenManager.refresh before generating; the returned RpcAccessToken is not
                // used.
                genereateRpcAccessToken(authDto, "");
                //日志中不输出token
                log.error("回调地址：redirect:" + StrUtil.subBefore(redirect_url, "token=", true));
                return "redirect:" + redirect_url;
            } else {
                throw new ServiceException("获取用户信息失败！");
            }
        } else {
            throw new ServiceException("获取token失败！");
        }
    }

    /**
     * Appends the token as a query parameter, using "&" if a "?" is already present; e.g. "C?a=1"
     * with token T becomes "C?a=1&token=T", and the whole string is then URL-decoded once more.
     */
    private String authRedirectUri(String redirectUri, String token)
            throws UnsupportedEncodingException {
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
     * Reuses the given access token if it can be refreshed, otherwise makes a new one, then
     * attaches a fresh refresh token to it.
     */
    private RpcAccessToken genereateRpcAccessToken(AccessTokenContent accessTokenContent, String accessToken) {
        String newAccessToken = accessToken;
        if (newAccessToken == null || !accessTokenManager.refresh(newAccessToken)) {
            newAccessToken = accessTokenManager.generate(accessTokenContent);
        }

        // The refresh token is generated against the final access token, so it matches whichever
        // token the previous step settled on.
        String refreshToken = refreshTokenManager.generate(accessTokenContent, newAccessToken);
        AccessTokenContent tokenContent = accessTokenManager.get(newAccessToken);
        tokenContent.setRefreshToken(refreshToken);
        // The stored content is written again after setRefreshToken, so the entry kept for this
        // access token carries the refresh token.
        accessTokenManager.create(newAccessToken, tokenContent);
        return new RpcAccessToken(newAccessToken, accessTokenManager.getExpiresIn(), refreshToken, accessTokenContent.getUser());
    }
}
