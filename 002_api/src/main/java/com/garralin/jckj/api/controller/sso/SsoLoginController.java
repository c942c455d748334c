/*
 * Runs the SSO login page flow. A posted form is checked against the registered app and its
 * allowed redirect, then authenticated through unityLoginService and stored as a server session by
 * sessionManager. It is answered with a redirect that carries a one-time code from codeManager.
 * The GET form reuses an existing session ticket (tgt) instead of credentials. Failures return the
 * configured login view with errorMessage, redirectUri and appId on the request. islogin exchanges
 * a code for an access token, and ssoLogout hands back the server logout address.
 */
package com.garralin.jckj.api.controller.sso;

import com.garralin.jckj.base.base.dto.ResponseDataBase;
import com.garralin.jckj.biz.entity.SysApp;
import com.garralin.jckj.biz.service.dev.unity.IUnityLoginService;
import com.garralin.jckj.biz.service.login.ISsoAppService;
import com.garralin.jckj.biz.util.LoginUtil;
import com.garralin.sso.client.annotation.OpLog;
import com.garralin.sso.client.enums.OpTypeEnum;
import com.garralin.sso.client.provider.RpcClientInfoProvider;
import com.garralin.sso.client.rpc.Result;
import com.garralin.sso.client.rpc.RpcAccessToken;
import com.garralin.sso.client.rpc.SsoUser;
import com.garralin.sso.client.util.Oauth2Utils;
import com.garralin.sso.client.util.SessionUtils;
import com.garralin.jckj.biz.config.SsoConfig;
import com.garralin.sso.server.session.CodeManager;
import com.garralin.sso.server.session.SessionManager;

import io.swagger.annotations.ApiOperation;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

import springfox.documentation.annotations.ApiIgnore;

@Controller
@RequestMapping("/login")
public class SsoLoginController {
    @Autowired
    private ISsoAppService ssoAppService;
    @Autowired
    private SsoConfig ssoConfig;
    @Autowired
    private CodeManager codeManager;
    @Autowired
    private SessionManager sessionManager;
    @Autowired
    private IUnityLoginService unityLoginService;
    @Autowired
    private RpcClientInfoProvider rpcClientInfoProvider;

    /**
     * The app and redirect check runs before the credentials are looked at, so an unknown app or a
     * disallowed redirect never reaches unityLoginService.
     */
    @RequestMapping(method = RequestMethod.POST)
    @OpLog(name = "SSO登录", opType = OpTypeEnum.login)
    @ApiIgnore
    public String login(@RequestParam(value = "redirectUri", required = true) String redirectUri,
                        @RequestParam(value = "appId", required = true) String appId,
                        @RequestParam String username, @RequestParam String password,
                        @RequestParam String vertifycode,@RequestParam String uid,
                        HttpServletRequest request,HttpServletResponse response) throws Exception {
        // 非法应用或跳转地址，跳转至登录页面
        String error = checkApp(redirectUri, appId);
        if (error != null) {
            request.setAttribute("errorMessage", error);
            return goLoginPath(redirectUri, appId,request);
        }
        Result<SsoUser> result = unityLoginService.login(username, password, uid,vertifycode,request);
        if (!result.isSuccess()) {
            request.setAttribute("errorMessage", result.getMessage());
            return goLoginPath(redirectUri, appId,request);
        }
        // The tgt returned here identifies the new server session, and the code issued next is
        // bound to it, so this call must come first.
        String tgt = sessionManager.setUser(result.getData(), request,response);
        return generateCodeAndRedirect(redirectUri, tgt);
    }

    /**
     * Silent login: with no tgt, the login view is shown with an empty errorMessage and the app is
     * not checked until the form is posted. With a tgt and a valid app, a code is issued without
     * asking for credentials.
     */
    @RequestMapping(method = RequestMethod.GET)
    @ApiIgnore
    public String login(@RequestParam(value = "redirectUri", required = true) String redirectUri,
                        @RequestParam(value = "appId", required = true) String appId,
                        HttpServletRequest request) throws UnsupportedEncodingException {
        String tgt = sessionManager.getTgt(request);
        if (StringUtils.isEmpty(tgt)) {
            request.setAttribute("errorMessage", "");
            return goLoginPath(redirectUri, appId,request);
        }
        String error = checkApp(redirectUri, appId);
        if (error != null) {
            request.setAttribute("errorMessage", error);
            return goLoginPath(redirectUri, appId,request);
        }
        return generateCodeAndRedirect(redirectUri, tgt);
    }


    /**
     * Creates a fresh SsoCheckLogin from the server URL that rpcClientInfoProvider reports now and
     * invalidates this request's client session through it. It returns the logout address as
     * logoutUrl in JSON instead of redirecting; logoutUrl is null if building it failed.
     */
    @ApiOperation(value = "单点退出")
    @OpLog(name = "单点登录退出", opType = OpTypeEnum.loginout)
    @RequestMapping(value = "/ssoLogout", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public ResponseDataBase ssoLogout(HttpServletRequest request, String redirectUri) {
        ResponseDataBase responseData = new ResponseDataBase();
        SsoCheckLogin ssoCheckLogin = new SsoCheckLogin(rpcClientInfoProvider.getRpcClientInfo().getServerUrl());
        String url = ssoCheckLogin.userLogut(redirectUri, request);
        responseData.put("logoutUrl", url);
        return responseData;
    }

    /**
     * 应用须已登记，code 只发往本服务、该应用回调地址或已登记系统的地址；返回错误信息，通过时为 null
     */
    private String checkApp(String redirectUri, String appId) {
        SysApp app = ssoAppService.findSysAppByAppId(appId);
        if (app == null) {
            return "非法应用";
        }
        return LoginUtil.isAllowedRedirectUri(redirectUri, app.getCallback()) ? null : "非法跳转地址";
    }

    /**
     * The login handlers require both parameters, so they are put back on the request for the
     * login view, together with the view name taken from ssoConfig.
     */
    private String goLoginPath(String redirectUri, String appId, HttpServletRequest request) {
        request.setAttribute("redirectUri", redirectUri);
        request.setAttribute("appId", appId);
        return ssoConfig.getLoginPath();
    }

    /**
     * The code is generated from the tgt and redirectUri, then appended to redirectUri so the
     * result is a Spring redirect view name.
     */
    private String generateCodeAndRedirect(String redirectUri, String tgt) throws UnsupportedEncodingException {
        String code = codeManager.generate(tgt, true, redirectUri);
        return "redirect:" + authRedirectUri(redirectUri, code);
    }

    private String authRedirectUri(String redirectUri, String code) throws UnsupportedEncodingException {
        StringBuilder sbf = new StringBuilder(redirectUri);
        // Any '?' makes it append with '&': '/cb' becomes '/cb?code=abc' and '/cb?x=1' becomes
        // '/cb?x=1&code=abc'. The code itself is URL-encoded as UTF-8.
        if (redirectUri.indexOf("?") > -1) {
            sbf.append("&");
        } else {
            sbf.append("?");
        }
        sbf.append("code=").append(URLEncoder.encode(code, "utf-8"));
        return sbf.toString();
    }

    /**
     * Without a code parameter it returns a bare success without looking at any session, so
     * success alone does not show that a user is logged in. With a code, it performs the exchange
     * below.
     */
    @RequestMapping(value = "/islogin", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ResponseBody
    @ApiIgnore
    public Result islogin(HttpServletRequest request, HttpServletResponse response) {
        String code = request.getParameter("code");
        if (code != null) {
            return getAccessTokenByCode(code, request);
        }
        return Result.createSuccess();
    }


    private Result<RpcAccessToken> getAccessTokenByCode(String code, HttpServletRequest request) {
        // Uses the app id and secret from rpcClientInfoProvider for the exchange. Whatever data
        // the result carries is stored in the session, and the same result is returned unchanged.
        Result<RpcAccessToken> result = Oauth2Utils.getAccessToken(
                rpcClientInfoProvider.getRpcClientInfo().getServerUrl(),
                rpcClientInfoProvider.getRpcClientInfo().getAppId(),
                rpcClientInfoProvider.getRpcClientInfo().getAppSecret(),
                code);
        SessionUtils.setAccessToken(request, result.getData());
        return result;
    }


}
