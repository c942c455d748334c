/*
 * Logs users in against an external OAuth2 password grant and turns the result into an SSO user
 * for the local login flow. login checks the captcha through the inherited validateCaptcha. It
 * then trades the username, and the password as returned by PasswordUtil.getRealPassword, for an
 * access token. Next it fetches the OAuth2 user info, loads the matching local user through
 * GtdcUserServiceImpl and stores the user info in the HTTP session. loginOut reads that same
 * session attribute to decide whether to revoke the authorization-code grant before it invalidates
 * the session.
 */
package com.garralin.jckj.biz.gtdc.service;

import com.garralin.jckj.base.enums.UserSysEnum;
import com.garralin.jckj.biz.entity.SysUser;
import com.garralin.jckj.biz.gtdc.service.impl.GtdcUserServiceImpl;
import com.garralin.jckj.biz.local.service.LocalLoginServiceImpl;
import com.garralin.jckj.biz.util.PasswordUtil;
import com.garralin.landteam.gac.oauth2.mini.GacOauth2Tool;
import com.garralin.landteam.gac.oauth2.mini.client.OAuth2AuthorizedClient;
import com.garralin.landteam.gac.oauth2.mini.client.support.AuthorizationCodeClientRegistration;
import com.garralin.landteam.gac.oauth2.mini.client.support.PasswordClientRegistration;
import com.garralin.landteam.gac.oauth2.mini.core.OAuth2AuthenticationException;
import com.garralin.landteam.gac.oauth2.mini.sub.GacOauth2UserInfo;
import com.garralin.sso.client.rpc.Result;
import com.garralin.sso.client.rpc.SsoUser;
import com.gw.base.Gw;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class GtdcLoginServiceImpl extends LocalLoginServiceImpl {
  private static final Logger log = LoggerFactory.getLogger(GtdcLoginServiceImpl.class);
  
  @Autowired
  private PasswordUtil passwordUtil;
  
  @Autowired
  private GtdcUserServiceImpl userService;
  
  public String getUserSystem() {
    return UserSysEnum.GTDJ.value;
  }
  
  public Result<SsoUser> login(String username, String password, String uuid, String code, HttpServletRequest req) {
    // Any return value of validateCaptcha is ignored, so loginByGtdc runs next unless this call
    // throws.
    validateCaptcha(uuid, code);
    return loginByGtdc(username, password, uuid, code, req);
  }
  
  private Result<SsoUser> loginByGtdc(String username, String password, String uuid, String code, HttpServletRequest req) {
    try {
      PasswordClientRegistration passwordClientRegistration = GacOauth2Tool.getGasPasswordClientRegistration();
      // The access token from this password grant is what becomes the SSO token below.
      OAuth2AuthorizedClient oAuth2AuthorizedClient = passwordClientRegistration.authentication(username, this.passwordUtil
          .getRealPassword(password));
      GacOauth2UserInfo gacOauth2UserInfo = passwordClientRegistration.getOAuth2UserInfo(username);
      // GtdcUserServiceImpl.query syncs the user in from the platform when no local row exists, so
      // a first login also creates the local user.
      SysUser user = this.userService.query(gacOauth2UserInfo.getUserId());
      HttpSession session = req.getSession(true);
      // The key is the simple class name; loginOut looks up the same key, so the two must change
      // together.
      session.setAttribute(GacOauth2UserInfo.class.getSimpleName(), gacOauth2UserInfo);
      SsoUser ssoUser = convertToSsoUser(user);
      ssoUser.setToken(oAuth2AuthorizedClient.getAccessToken().getTokenValue());
      return Result.createSuccess(ssoUser);
    } catch (OAuth2AuthenticationException exception) {
      log.error(exception.getError().getErrorCode(), exception);
      return Result.createError(exception.getError().getErrorCode());
    } catch (Exception exception) {
      log.error(exception.getMessage(), exception);
      return Result.createError(exception.getMessage());
    } 
  }
  
  /**
   * Returns true on every path, including after a caught exception, so the result does not show
   * whether revocation succeeded.
   */
  public boolean loginOut(HttpServletRequest request, String access_token) {
    try {
      // Passing false avoids creating a session just to end it; a null session means there is
      // nothing to clear.
      HttpSession session = request.getSession(false);
      if (session != null) {
        Object user = session.getAttribute(GacOauth2UserInfo.class.getSimpleName());
        // Revocation runs only for sessions that a successful login filled, and it is keyed by the
        // session id.
        if (user != null) {
          AuthorizationCodeClientRegistration sso = GacOauth2Tool.getGasAuthorizationCodeClientRegistration();
          sso.revokeAuthentication(session.getId());
        } 
        session.invalidate();
        Gw.log.info("调用session.invalidate()");
      } 
      return true;
    } catch (Exception exception) {
      Gw.log.error(exception);
      return true;
    } 
  }
}
