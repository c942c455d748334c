/*
 * Issues and manages SSO access tokens on the server side. The grant-type getAccessToken first
 * checks the fields its grant needs and the app id and secret, then authenticates. An
 * authorization code is consumed and its server session (TGT) rechecked, while a password login
 * creates a new TGT. After a per-app user limit check, genereateRpcAccessToken stores the access
 * token together with a fresh refresh token. getAccessCode binds a new code to the TGT behind an
 * existing token, which the AUTHORIZATION_CODE grant later redeems. Failures are thrown as
 * RuntimeException or NoLoginException rather than returned.
 */
package com.garralin.jckj.biz.service.oauth2.impl;

import com.garralin.jckj.base.exception.login.NoLoginException;
import com.garralin.jckj.biz.service.dev.unity.IUnityLoginService;
import com.garralin.jckj.biz.service.login.ISsoAppService;
import com.garralin.jckj.biz.service.oauth2.IOauth2Service;
import com.garralin.jckj.biz.service.sys.SysUserLimitService;
import com.garralin.sso.client.enums.GrantTypeEnum;
import com.garralin.sso.client.rpc.Result;
import com.garralin.sso.client.rpc.RpcAccessToken;
import com.garralin.sso.client.rpc.SsoUser;
import com.garralin.sso.client.util.CookieUtils;
import com.garralin.sso.server.common.AccessTokenContent;
import com.garralin.sso.server.common.CodeContent;
import com.garralin.sso.server.common.RefreshTokenContent;
import com.garralin.sso.server.session.AccessTokenManager;
import com.garralin.sso.server.session.CodeManager;
import com.garralin.sso.server.session.RefreshTokenManager;
import com.garralin.sso.server.session.TicketGrantingTicketManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Service
public class Oauth2ServiceImpl implements IOauth2Service {

    @Autowired
    private ISsoAppService ssoAppService;
    @Autowired
    private IUnityLoginService userService;
    @Autowired
    private CodeManager codeManager;
    @Autowired
    private AccessTokenManager accessTokenManager;
    @Autowired
    private RefreshTokenManager refreshTokenManager;
    @Autowired
    private TicketGrantingTicketManager ticketGrantingTicketManager;
    /**
     * Asked with the app id and the authenticated user's id after login succeeds. A false answer
     * rejects the request.
     */
    @Autowired
    private SysUserLimitService sysUserLimitService;

    @Override
    public RpcAccessToken getAccessToken(String grantType, String appId, String appSecret, String code, String username, String password, String tel, String sessionId, String catpcha) {
        Result<Void> result = validateParam(grantType, code, username, password, sessionId, catpcha);
        if(!result.isSuccess()){
            throw new RuntimeException(result.getMessage());
        }
        Result<Void> appResult = ssoAppService.validate(appId, appSecret);
        if(!appResult.isSuccess()){
            throw new RuntimeException(appResult.getMessage());
        }
        Result<AccessTokenContent> accessTokenResult = validateAuth(grantType, code, username, password, tel, appId, sessionId, catpcha);
        if(!accessTokenResult.isSuccess()){
            throw new RuntimeException(accessTokenResult.getMessage());
        }
        //判断是否限制访问
        boolean isValid = sysUserLimitService.isValid(appId,accessTokenResult.getData().getUser().getId());
        if (!isValid){
            throw new RuntimeException("该用户被限制访问，请联系管理员");
        }
        // Passing null as the existing token makes genereateRpcAccessToken generate a new access
        // token.
        return genereateRpcAccessToken(accessTokenResult.getData(), null);
    }

    /**
     * 证书(caUserCert、caOauthName)与一键登录(oneProcessId、oneToken、oneAuthCode)参数没有对应的授权方式，
     * 按前九个参数认证
     */
    @Override
    public RpcAccessToken getAccessToken(String grantType, String appId, String appSecret, String code, String username, String password,
                                         String tel, String sessionId, String captcha, String caUserCert, String caOauthName, String oneProcessId, String oneToken, String oneAuthCode) {
        return getAccessToken(grantType, appId, appSecret, code, username, password, tel, sessionId, captcha);
    }

    @Override
    public String getAccessCode(String appId, String appSecret, String accessToken) {
        return getAccessCode(appId, appSecret, accessToken, 1);
    }

    /**
     * 授权码绑定accessToken所在的服务端session(TGT)，应用以 AUTHORIZATION_CODE 方式换取自己的token
     */
    @Override
    public String getAccessCode(String appId, String appSecret, String accessToken, int allowedUseCount) {
        Result<Void> appResult = ssoAppService.validate(appId, appSecret);
        if(!appResult.isSuccess()){
            throw new RuntimeException(appResult.getMessage());
        }
        // The code is tied to the TGT in the token's CodeContent, not to the token itself, so
        // redeeming it reaches the same server session while that session lives. An unknown token
        // throws NoLoginException.
        AccessTokenContent tokenContent = this.accessTokenManager.get(accessToken);
        if(tokenContent == null){
            throw new NoLoginException("token有误或已过期");
        }
        return codeManager.generate(tokenContent.getCodeContent().getTgt(), false, null, allowedUseCount);
    }

    @Override
    public RpcAccessToken refreshToken(String appId, String refreshToken) {
        if(!ssoAppService.exists(appId)){
            throw new RuntimeException("非法应用");
        }
        RefreshTokenContent refreshTokenContent = refreshTokenManager.validate(refreshToken);
        if(refreshTokenContent == null){
            throw new NoLoginException("refreshToken有误或已过期");
        }
        AccessTokenContent accessTokenContent = refreshTokenContent.getAccessTokenContent();
        if(!appId.equals(accessTokenContent.getAppId())){
            throw new RuntimeException("非法应用");
        }
        //判断sso session是否有效
        SsoUser user = ticketGrantingTicketManager.getAndRefresh(accessTokenContent.getCodeContent().getTgt());
        if(user == null){
            throw new NoLoginException("服务端session已过期");
        }
        // The old access token is passed on so it is kept when accessTokenManager.refresh accepts
        // it. Otherwise a new one is generated, and a new refresh token is made in both cases.
        return genereateRpcAccessToken(accessTokenContent, refreshTokenContent.getAccessToken());
    }

    @Override
    public RpcAccessToken queryAccessToken(String token) {
        AccessTokenContent tokenContent = this.accessTokenManager.get(token);
        if(tokenContent != null){
            // expires_in comes from the manager's getExpiresIn, which takes no token. null for an
            // unknown token becomes an error Result in IOauth2UtilsImpl.
            return new RpcAccessToken(token, this.accessTokenManager.getExpiresIn(), tokenContent.getRefreshToken(), tokenContent.getUser());
        }
        return null;
    }

    @Override
    public void revokeAccessToken(String token) {
        // The response is fetched before the token lookup, so a bound request context is needed
        // even for an invalid token. currentRequestAttributes throws IllegalStateException without
        // one.
        ServletRequestAttributes servletRequestAttributes = (ServletRequestAttributes) RequestContextHolder.currentRequestAttributes();
        HttpServletResponse response = servletRequestAttributes.getResponse();
        AccessTokenContent tokenContent = this.accessTokenManager.get(token);
        if(tokenContent != null){
            String tgt = tokenContent.getCodeContent().getTgt();
            // The server session is ended first, then the TGC cookie is cleared at path "/".
            // accessTokenManager.remove is given the TGT, not the token string passed in.
            this.ticketGrantingTicketManager.remove(tgt);
            CookieUtils.removeCookie("TGC", "/", response);
            this.accessTokenManager.remove(tgt);
        }else {
            throw new NoLoginException("token有误或已过期");
        }
    }

    /**
     * 单点登录自定义特殊登录
     */
    @Override
    public RpcAccessToken getAccessToken(String appId,String appSecret,String username,String password,String accessToken) {
        // Validates the app with id and secret, then logs in through the two-argument login, which
        // receives no request.
        Result<Void> appResult =ssoAppService.validate(appId, appSecret);
        if(!appResult.isSuccess()){
            throw new RuntimeException(appResult.getMessage());
        }

        Result<SsoUser> loginResult = userService.login(username,password);
        if(!loginResult.isSuccess()){
            throw new RuntimeException(loginResult.getMessage());
        }
        SsoUser user = loginResult.getData();
        // The caller's accessToken is stored on the user, so accessTokenManager.generate below keeps
        // it as the access token when it is not blank, and makes a new one otherwise. There is no captcha
        // or tel check, unlike the grant-type overload.
        user.setToken(accessToken);
        // A new TGT is made on every call and wrapped in CodeContent and AccessTokenContent the
        // same way the password grants in validateAuth do it.
        String tgt = ticketGrantingTicketManager.generate(loginResult.getData());
        //生成code
        CodeContent codeContent = new CodeContent(tgt, false, null);
        //生成accessToken信息
        AccessTokenContent accessTokenContent = new AccessTokenContent(codeContent, user, appId, null);

        //判断是否限制访问
        boolean isValid = sysUserLimitService.isValid(appId,accessTokenContent.getUser().getId());
        if (!isValid){
            throw new RuntimeException("该用户被限制访问，请联系管理员");
        }
        return genereateRpcAccessToken(accessTokenContent);
    }

    /**
     * Checks only that the grant's own fields are non-empty, and StringUtils.isEmpty treats null
     * and "" alike. AUTHORIZATION_CODE needs code, PASSWORD needs username and password, and
     * PASSWORD_CAPTCHA also needs sessionId and captcha. Any other value, null included, is
     * rejected as unsupported.
     */
    private Result<Void> validateParam(String grantType, String code, String username, String password, String sessionId, String catpcha){
        if(GrantTypeEnum.AUTHORIZATION_CODE.getValue().equals(grantType)){
            if(StringUtils.isEmpty(code)){
                return Result.createError("code不能为空");
            }
        }else if(GrantTypeEnum.PASSWORD.getValue().equals(grantType)){
            if(StringUtils.isEmpty(username) || StringUtils.isEmpty(password)){
                return Result.createError("username和password不能为空");
            }
        }else if(GrantTypeEnum.PASSWORD_CAPTCHA.getValue().equals(grantType)){
            if(StringUtils.isEmpty(username) || StringUtils.isEmpty(password)){
                return Result.createError("username和password不能为空");
            }
            if(StringUtils.isEmpty(sessionId) || StringUtils.isEmpty(catpcha)){
                return Result.createError("验证码不能为空");
            }
        }else{
            return Result.createError("授权方式不支持");
        }
        return Result.success();
    }

    /**
     * Runs only after validateParam has rejected unknown grants, so every grant that reaches this
     * method sets authDto before the final return.
     */
    private Result<AccessTokenContent> validateAuth(String grantType, String code, String username, String password, String tel, String appId, String sessionId, String catpcha){
        AccessTokenContent authDto = null;
        if(GrantTypeEnum.AUTHORIZATION_CODE.getValue().equals(grantType)){
            // getAndRemove consumes the code, so exchanging the same code a second time fails with
            // "code有误或已过期". The TGT is rechecked before the code's content is reused.
            CodeContent codeContent = codeManager.getAndRemove(code);
            if(codeContent == null){
                return Result.createError("code有误或已过期");
            }
            //判断sso session是否有效
            SsoUser user = ticketGrantingTicketManager.getAndRefresh(codeContent.getTgt());
            if(user == null){
                return Result.createError("服务端session已过期");
            }
            authDto = new AccessTokenContent(codeContent, user, appId, null);
        }else if(GrantTypeEnum.PASSWORD.getValue().equals(grantType)){
            ServletRequestAttributes servletRequestAttributes = (ServletRequestAttributes) RequestContextHolder.currentRequestAttributes();
            HttpServletRequest request = servletRequestAttributes.getRequest();
            // PASSWORD sends an empty sessionId and captcha, and it takes the request from the
            // thread-bound context.
            Result<SsoUser> loginResult = userService.login(username, password,tel, "", "", request);
            if(!loginResult.isSuccess()){
                return Result.createError(loginResult.getMessage());
            }
            SsoUser user = loginResult.getData();
            // Each successful password login creates its own TGT, which the new CodeContent
            // carries.
            String tgt = ticketGrantingTicketManager.generate(loginResult.getData());
            //生成code
            CodeContent codeContent = new CodeContent(tgt, false, null);
            //生成accessToken信息
            authDto = new AccessTokenContent(codeContent, user, appId, null);
        }else if(GrantTypeEnum.PASSWORD_CAPTCHA.getValue().equals(grantType)){
            ServletRequestAttributes servletRequestAttributes = (ServletRequestAttributes) RequestContextHolder.currentRequestAttributes();
            HttpServletRequest request = servletRequestAttributes.getRequest();
            // Same as PASSWORD, except that the session id and captcha are passed on to login.
            Result<SsoUser> loginResult = userService.login(username, password,tel, sessionId, catpcha, request);
            if(!loginResult.isSuccess()){
                return Result.createError(loginResult.getMessage());
            }
            SsoUser user = loginResult.getData();
            String tgt = ticketGrantingTicketManager.generate(loginResult.getData());
            //生成code
            CodeContent codeContent = new CodeContent(tgt, false, null);
            //生成accessToken信息
            authDto = new AccessTokenContent(codeContent, user, appId, null);
        }
        return Result.createSuccess(authDto);
    }

    private RpcAccessToken genereateRpcAccessToken(AccessTokenContent accessTokenContent, String existAccessToken){
        // A non-null existAccessToken is kept only when accessTokenManager.refresh returns true.
        // Example: if refreshToken passes old token T and refresh(T) is true, T comes back with a
        // new refresh token; otherwise a fresh token replaces it.
        String newAccessToken = existAccessToken;
        if(newAccessToken == null || !accessTokenManager.refresh(newAccessToken)){
            newAccessToken = accessTokenManager.generate(accessTokenContent);
        }
        String refreshToken = refreshTokenManager.generate(accessTokenContent, newAccessToken);
        //保存AccessTokenInfo
        AccessTokenContent tokenContent = accessTokenManager.get(newAccessToken);
        tokenContent.setRefreshToken(refreshToken);
        accessTokenManager.create(newAccessToken, tokenContent);

        return new RpcAccessToken(newAccessToken, accessTokenManager.getExpiresIn(), refreshToken, accessTokenContent.getUser());
    }

    /**
     * Same as the overload above but without the refresh check: the token is stored under the
     * token the user carries, or under a new one when the user carries none.
     */
    private RpcAccessToken genereateRpcAccessToken(AccessTokenContent accessTokenContent){
        String newAccessToken = accessTokenManager.generate(accessTokenContent);
        String refreshToken = refreshTokenManager.generate(accessTokenContent, newAccessToken);
        //保存AccessTokenInfo
        AccessTokenContent tokenContent = accessTokenManager.get(newAccessToken);
        tokenContent.setRefreshToken(refreshToken);
        accessTokenManager.create(newAccessToken, tokenContent);
        return new RpcAccessToken(newAccessToken, accessTokenManager.getExpiresIn(), refreshToken, accessTokenContent.getUser());
    }

}
