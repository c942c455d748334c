/*
 * Runs the browser side of single sign-on against the OAuth2 authorization server and issues this
 * application's own SSO tickets. login sends a user with no session user info to the authorization
 * URL, keeping the requested return address under a random state. loginProcessing is the callback:
 * it exchanges the code and stores the user info in the session. It then builds an SsoUser,
 * creates a ticket-granting ticket plus access and refresh tokens, and redirects back with the
 * token appended. The static redirectUrlMap links the two calls by state. notifyLogout ends each
 * local session that holds a given access token.
 */
package com.garralin.jckj.biz.gtdc.controller;

import cn.hutool.core.util.StrUtil;

import com.garralin.jckj.base.enums.UserSysEnum;
import com.garralin.jckj.base.exception.ServiceException;
import com.garralin.jckj.biz.entity.SysRegion;
import com.garralin.jckj.biz.entity.SysUser;
import com.garralin.jckj.biz.gtdc.config.GacHttpSessionListener;
import com.garralin.jckj.biz.gtdc.service.GtdcCustomService;
import com.garralin.jckj.biz.gtdc.service.impl.GtdcUserServiceImpl;
import com.garralin.jckj.biz.mapper.SysRegionMapper;
import com.garralin.jckj.biz.util.LoginUtil;
import com.garralin.landteam.gac.oauth2.mini.GacOauth2Tool;
import com.garralin.landteam.gac.oauth2.mini.client.support.AuthorizationCodeClientRegistration;
import com.garralin.landteam.gac.oauth2.mini.sub.GacOauth2UserInfo;
import com.garralin.jckj.biz.config.ProjectConfig;
import com.garralin.sso.client.rpc.RpcAccessToken;
import com.garralin.sso.client.rpc.SsoUser;
import com.garralin.sso.client.util.Oauth2Utils;
import com.garralin.sso.server.common.AccessTokenContent;
import com.garralin.sso.server.common.CodeContent;
import com.garralin.sso.server.session.AccessTokenManager;
import com.garralin.sso.server.session.RefreshTokenManager;
import com.garralin.sso.server.session.TicketGrantingTicketManager;
import com.gw.base.Gw;
import com.gw.base.util.GutilObject;

import io.swagger.annotations.Api;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

import springfox.documentation.annotations.ApiIgnore;

@Api(tags = "国土调查云单点登入")
@Controller
@RequestMapping("/gtySSO")
public class GtyLoginController {

    private static final Logger log = LoggerFactory.getLogger(GtyLoginController.class);

    @Autowired
    private AccessTokenManager accessTokenManager;

    @Autowired
    private RefreshTokenManager refreshTokenManager;

    @Autowired
    private TicketGrantingTicketManager ticketGrantingTicketManager;

    @Autowired
    private GtdcUserServiceImpl gtdcUserService;

    @Autowired
    private SysRegionMapper sysRegionMapper;

    @Autowired
    private ProjectConfig projectConfig;

    @Autowired
    private GtdcCustomService gtdcCustomService;

    /**
     * Maps each login state to its decoded return address. It is static and shared by all sessions
     * because loginProcessing finds the address only by the state it receives.
     */
    private static Map<String, String> redirectUrlMap =
    new ConcurrentHashMap<>();

    /**
     * Function: 登入
     *
     * @param request      请求
     * @param redirect_url 回调地址
     * @throws Exception
     */
    @GetMapping("/login")
    @ApiIgnore()
    public String login(HttpServletRequest request, String redirect_url) throws Exception {
        // Decoded first, so the allow-list check and the later redirect both see the same plain
        // address.
        redirect_url = URLDecoder.decode(redirect_url, "UTF-8");
        if (!LoginUtil.isAllowedRedirectUri(redirect_url)) {
            throw new ServiceException("非法跳转地址");
        }
        HttpSession session = request.getSession(true);
        Object user = session.getAttribute(GacOauth2UserInfo.class.getSimpleName());
        // No user info in the session means this session has not logged in yet, so the
        // authorization-code flow starts.
        if (user == null) {
            AuthorizationCodeClientRegistration sso = GacOauth2Tool.getGasAuthorizationCodeClientRegistration();
            // A fresh random state ties the callback to this request. The return address is stored
            // both in the session and in redirectUrlMap under that state.
            String state = UUID.randomUUID().toString();
            URI uri = sso.getAuthorizationRequestURIWithState(state);
            session.setAttribute(state, redirect_url);
            redirectUrlMap.put(state, redirect_url);
            redirect_url = uri.toString();
        } else {
            GacOauth2UserInfo userInfo = (GacOauth2UserInfo) user;
            // The custom service may choose the target itself. The token is appended to the
            // caller's address only when it returns null.
            String custom = gtdcCustomService.custom(userInfo, request, null);
            redirect_url = custom != null ? custom : authRedirectUri(redirect_url, userInfo.getAccessToken());
        }
        //日志中不输出token
        log.error("回调地址：redirect:" + StrUtil.subBefore(redirect_url, "token=", true));
        return "redirect:" + redirect_url;
    }

    /**
     * 登入回调
     *
     * @param request      请求
     * @param httpResponse 响应
     * @param code         授权码
     * @param state        登入时生成的状态值
     * @throws Exception
     */
    @GetMapping("/loginProcessing")
    @ApiIgnore()
    public String loginProcessing(HttpServletRequest request, HttpServletResponse httpResponse, String code, String state) throws Exception {
        AuthorizationCodeClientRegistration sso = GacOauth2Tool.getGasAuthorizationCodeClientRegistration();
        HttpSession session = request.getSession(true);
        String sessionId = session.getId();
        // The state is passed along with the code. The session id is the key under which the user
        // info is read back on the next line.
        sso.authentication(sessionId, code, state);
        GacOauth2UserInfo userInfo = sso.getOAuth2UserInfo(sessionId);
        // login and Res3UserSdkAuthProvider look for the user info under this same key.
        session.setAttribute(GacOauth2UserInfo.class.getSimpleName(), userInfo);

        SsoUser ssoUser = new SsoUser();
        String custom = gtdcCustomService.custom(userInfo, request, httpResponse);
        // A non-null custom target ends the flow here, before the local user lookup and ticket
        // creation.
        if(custom != null) {
            return "redirect:" + custom;
        }
        SysUser user = gtdcUserService.query(userInfo.getUserId());
        List<SysRegion> regions = sysRegionMapper.queryUserRegions(user.getId());
        // Joins all the user's region codes with commas, so codes A1 and B2 become "A1,B2". With
        // no regions, both joined strings are empty.
        String regionCode =  regions.stream().map(i->i.getCode()).collect(Collectors.joining(","));
        String regionName = regions.stream().map(i->i.getName()).collect(Collectors.joining(","));
        // Both id and userid hold the local user id.
        ssoUser.setId(user.getId());
        ssoUser.setUserid(user.getId());
        ssoUser.setUserName(user.getName());
        ssoUser.setLoginName(user.getAname());
        ssoUser.setRegionCode(regionCode);
        ssoUser.setRegionName(regionName);
        ssoUser.setToken(userInfo.getAccessToken());
        ssoUser.setSource(UserSysEnum.GTDJ.value);
        //创建tgt票据
        String tgt = ticketGrantingTicketManager.generate(ssoUser);

        CodeContent codeContent = new CodeContent(tgt, false, null);
        AccessTokenContent authDto = new AccessTokenContent(codeContent, ssoUser, projectConfig.getSsoAppId(), null);
        // Looks up the address that login stored under this state and decodes it again before the
        // token is appended.
        String redirect_url = redirectUrlMap.get(state);
        redirect_url = URLDecoder.decode(redirect_url, "UTF-8");
        // The browser receives the access token issued by the authorization server.
        redirect_url = authRedirectUri(redirect_url, userInfo.getAccessToken());
        //生成访问凭证
        genereateRpcAccessToken(authDto, "");
        //日志中不输出token
        log.error("回调地址：redirect:" + StrUtil.subBefore(redirect_url, "token=", true));
        return "redirect:" + redirect_url;
    }

    /**
     * Function: 重对向地址增加token
     *
     * @param redirectUri 地址
     * @param token       token
     * @throws UnsupportedEncodingException
     */
    private String authRedirectUri(String redirectUri, String token) throws UnsupportedEncodingException {
        // Picks "?" or "&" depending on whether the address already has a query. For example, "/a"
        // becomes "/a?token=t" and "/a?x=1" becomes "/a?x=1&token=t". The joined result is then
        // URL-decoded once more.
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
     * 生成访问凭证
     *
     * @param accessTokenContent 访问内容
     * @param accessToken        访问token
     */
    private RpcAccessToken genereateRpcAccessToken(AccessTokenContent accessTokenContent, String accessToken) {

        // Keeps the given token when refresh accepts it and otherwise generates one from the
        // content. In both cases a new refresh token is bound to the resulting token.
        String newAccessToken = accessToken;

        if (newAccessToken == null || !accessTokenManager.refresh(newAccessToken)) {
            newAccessToken = accessTokenManager.generate(accessTokenContent);
        }

        String refreshToken = refreshTokenManager.generate(accessTokenContent, newAccessToken);
        // Reads the stored content back, attaches the refresh token and stores it again under the
        // same token, so later lookups also see the refresh token.
        AccessTokenContent tokenContent = accessTokenManager.get(newAccessToken);
        tokenContent.setRefreshToken(refreshToken);
        accessTokenManager.create(newAccessToken, tokenContent);

        return new RpcAccessToken(newAccessToken, accessTokenManager.getExpiresIn(), refreshToken, accessTokenContent.getUser());
    }

    /**
     * 通知我方应用，与我方应用存在集成关系的某个系统单点登出了，
     * 通过access_token将会话信息注销即可
     * @param access_token
     * @return
     */
    @PostMapping("/notifyLogout")
    @ResponseBody
    public String notifyLogout(@RequestParam("access_token")String access_token){
        Gw.log.info("收到了被动登出请求");

        // Visits every session known to GacHttpSessionListener and compares its user's access
        // token with the one being logged out. More than one session can match.
        GacHttpSessionListener.forEach((sessionId,session)->{
            try {
                Object gacOauth2UserObject  = session.getAttribute(GacOauth2UserInfo.class.getSimpleName());
                if (gacOauth2UserObject  != null) {
                    GacOauth2UserInfo gacOauth2User = (GacOauth2UserInfo) gacOauth2UserObject ;
                    if (GutilObject.equals(gacOauth2User.getAccessToken(),access_token)){
                        Gw.log.info("获取到有一个会话需要被注销，sessionId:{}",session.getId());

                        // Revokes the token at the SSO server once for each matching session,
                        // before that session is cleared.
                        Oauth2Utils.revokeAccessToken(projectConfig.getSsoServerUrl(),access_token);

                        session.removeAttribute(GacOauth2UserInfo.class.getSimpleName());
                        session.invalidate();

                    }
                }
            }catch (Exception e){
                // The catch sits inside the lambda, so a failure in one session is logged and the
                // loop goes on to the others.
                Gw.log.error(e);
            }
        });

        // Answers "OK" whether or not any session matched.
        return "OK";
    }

}
