/*
 * Logs a user in from a client certificate and opens an SSO session for them. validate checks the
 * certificate with the security engine, reads an identity field from it, finds the local user
 * whose certificate code matches and builds an SsoUser with that user's regions. checkLogin then
 * issues a ticket-granting ticket, an access token and a refresh token through the SSO server's
 * managers. It stores the access token in the current HTTP session and returns the token, identity
 * and role ids. Every failure becomes an error response rather than a thrown exception.
 */
package com.garralin.jckj.biz.hn.service.impl;

import cn.org.bjca.client.security.SecurityEngineDeal;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.garralin.jckj.base.base.dto.ResponseDataBase;
import com.garralin.jckj.base.support.StringUtils;
import com.garralin.jckj.biz.config.ProjectConfig;
import com.garralin.jckj.biz.entity.SysRegion;
import com.garralin.jckj.biz.entity.SysUser;
import com.garralin.jckj.biz.entity.SysUserRole;
import com.garralin.jckj.biz.hn.service.ICaLoginService;
import com.garralin.jckj.biz.mapper.SysRegionMapper;
import com.garralin.jckj.biz.service.dev.unity.IUnityUserService;
import com.garralin.jckj.biz.service.sys.SysUserRoleService;
import com.garralin.sso.client.rpc.Result;
import com.garralin.sso.client.rpc.RpcAccessToken;
import com.garralin.sso.client.rpc.SsoUser;
import com.garralin.sso.client.util.SessionUtils;
import com.garralin.sso.server.common.AccessTokenContent;
import com.garralin.sso.server.common.CodeContent;
import com.garralin.sso.server.session.AccessTokenManager;
import com.garralin.sso.server.session.RefreshTokenManager;
import com.garralin.sso.server.session.TicketGrantingTicketManager;

import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Service
public class CaLoginServiceImpl implements ICaLoginService {

    @Autowired
    private IUnityUserService sysUserService;
    @Autowired
    private SysRegionMapper sysRegionMapper;
    @Autowired
    private AccessTokenManager accessTokenManager;
    @Autowired
    private ProjectConfig projectConfig;
    @Autowired
    private RefreshTokenManager refreshTokenManager;
    @Autowired
    private TicketGrantingTicketManager ticketGrantingTicketManager;
    @Autowired
    private SysUserRoleService sysUserRoleService;

    @Override
    public ResponseDataBase checkLogin(String UserCert, String oauthName) {
        ResponseDataBase response = new ResponseDataBase();
        // A null oauthName is rejected before the certificate is examined.
        if(oauthName == null) return ResponseDataBase.error("缺少参数oauthName");
        try {
            Result<SsoUser> loginResult = validate(UserCert);
            // validate returns null in several cases: it caught an exception, the certificate is
            // valid but no matching user is found, or the engine returned a code outside 1 to -4.
            // All of these get the same generic message.
            if (loginResult == null) {
                return ResponseDataBase.error("证书验证失败请联系管理员");
            }
            // Known rejection codes from the engine arrive as an error Result, and its message is
            // passed through unchanged.
            if (loginResult.getCode() == Result.ERROR_CODE) {
                return ResponseDataBase.error(loginResult.getMessage());
            }
            SsoUser user = loginResult.getData();
            // The ticket-granting ticket comes first because the CodeContent, and through it the
            // AccessTokenContent, is built around it.
            String tgt = this.ticketGrantingTicketManager.generate(loginResult.getData());
            CodeContent codeContent = new CodeContent(tgt, false, null);
            Result<AccessTokenContent> authDto = Result.createSuccess(new AccessTokenContent(codeContent, user, projectConfig.getSsoAppId(), null));

            // currentRequestAttributes throws IllegalStateException when no request is bound to
            // the thread; the catch below turns that into an error response.
            ServletRequestAttributes servletRequestAttributes = (ServletRequestAttributes) RequestContextHolder.currentRequestAttributes();
            HttpServletRequest request = servletRequestAttributes.getRequest();

            //生成sso的accessToken和refreshToken
            String newAccessToken = this.accessTokenManager.generate(authDto.getData());
            // The refresh token is generated from the new access token, so this order matters. The
            // stored access-token content is then read back, given the refresh token and written
            // again under the same key so the two are linked.
            String refreshToken = this.refreshTokenManager.generate(authDto.getData(), newAccessToken);
            AccessTokenContent tokenContent = this.accessTokenManager.get(newAccessToken);
            tokenContent.setRefreshToken(refreshToken);
            this.accessTokenManager.create(newAccessToken, tokenContent);

            // getExpiresIn supplies the lifetime reported with the session token.
            RpcAccessToken rpcAccessToken = new RpcAccessToken(newAccessToken, this.accessTokenManager.getExpiresIn(), refreshToken, authDto.getData().getUser());
            SessionUtils.setAccessToken(request, rpcAccessToken);

            response.put("token", rpcAccessToken.getAccessToken());
            response.put("userId", user.getId());
            response.put("username", user.getLoginName());
            response.put("alisname", user.getUserName());

            // Role ids come from the SysUserRole rows for this user, selecting only roleid and
            // casting each value to String; a user with no rows gets an empty list.
            List<String> role = sysUserRoleService.listObjs(Wrappers.lambdaQuery(SysUserRole.class).eq(SysUserRole::getUserid, user.getId()).select(SysUserRole::getRoleid), value ->{
                return (String)value;
            });
            response.put("role", role);
            response.put("status", "OK");
            response.put("validateType", "ca");
            response.put("passwordPolicy", user.getPasswordPolicy());
            response.put("userCatalog", user.getUserCatalog());
            return response;
        }
        catch(Exception ex){
            ex.printStackTrace();
            return ResponseDataBase.error(ex.getMessage());
        }
    }

    /**
     * validateCert result codes: 1 is valid, 0 an unknown engine error, -1 an untrusted root, -2
     * expired, -3 revoked and -4 temporarily frozen, each mapped to its own error message.
     */
    public Result<SsoUser> validate(String UserCert) {
        try {
            SecurityEngineDeal sed = SecurityEngineDeal.getInstance("SVSDefault");
            // 判断证书是否合法 return 1
            int retValue = sed.validateCert(UserCert);
            if (retValue == 1) {//证书合法
                String sfz = sed.getCertInfoByOid(UserCert, "2.16.840.1.113732.2");
                if (StringUtils.isNotEmpty(sfz)) {
                    // The first two characters of the certificate field are dropped before the
                    // rest is used as the certificate code for the lookup.
                    sfz = sfz.substring(2);
                    List<SysUser> users = sysUserService.queryList("certificateCode_EQ_" + sfz);
                    if (users != null && users.size() > 0) {
                        // When several users match, the first in the returned list is used.
                        SysUser user = users.get(0);
                        SsoUser ssoUser = new SsoUser();
                        try {
                            List<SysRegion> regions = this.sysRegionMapper.queryUserRegions(user.getId());
                            // Region codes and names are joined with commas in list order, so
                            // regions A and B give "A,B"; a user with no regions gets empty
                            // strings.
                            String regionCode = regions.stream().map(i->i.getCode()).collect(Collectors.joining(","));
                            String regionName = regions.stream().map(i->i.getName()).collect(Collectors.joining(","));
                            ssoUser.setId(user.getId());
                            ssoUser.setUserid(user.getId());
                            ssoUser.setUserName(user.getAname());
                            ssoUser.setLoginName(user.getName());
                            ssoUser.setRegionCode(regionCode);
                            ssoUser.setRegionName(regionName);
                            ssoUser.setUserCatalog(user.getCatalog());
                            return Result.createSuccess(ssoUser);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // This RuntimeException is caught by the outer handler, so the method
                            // still returns null.
                            throw new RuntimeException(e.getMessage());
                        }
                    }
                }
            }
            else if(retValue ==0) {
                return Result.createError("验证时，发生未知错误，请联系管理员");
            }
            else if(retValue == -1) {
                return Result.createError("登录证书的根不被信任，请联系管理员");
            }
            else if(retValue == -2) {
                return Result.createError("登录证书超过有效期，请联系管理员");
            }
            else if(retValue == -3) {
                return Result.createError("登录证书为作废证书，请联系管理员");
            }
            else if(retValue == -4) {
                return Result.createError("登录证书被临时冻结，请联系管理员");
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return null;
    }



}
