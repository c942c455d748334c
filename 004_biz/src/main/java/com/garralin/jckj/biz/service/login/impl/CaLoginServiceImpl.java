/*
 * Logs a user in by client certificate. validate checks the certificate with the security engine,
 * reads one certificate field, matches it to a SysUser by certificateCode and builds an SsoUser
 * with the user's regions. checkLogin turns that SsoUser into a ticket-granting ticket, an access
 * token and a refresh token. It stores the access token in the current HTTP session and returns a
 * map with the token, user data and role ids. It needs a bound servlet request, because it reads
 * the request from RequestContextHolder, and it reports failures as error responses rather than
 * exceptions.
 */
package com.garralin.jckj.biz.service.login.impl;

import cn.org.bjca.client.security.SecurityEngineDeal;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.garralin.jckj.base.base.dto.ResponseDataBase;
import com.garralin.jckj.base.support.StringUtils;
import com.garralin.jckj.biz.config.ProjectConfig;
import com.garralin.jckj.biz.entity.SysRegion;
import com.garralin.jckj.biz.entity.SysUser;
import com.garralin.jckj.biz.entity.SysUserRole;
import com.garralin.jckj.biz.mapper.SysRegionMapper;
import com.garralin.jckj.biz.service.login.ICaLoginService;
import com.garralin.jckj.biz.service.sys.SysUserRoleService;
import com.garralin.jckj.biz.service.sys.SysUserService;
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
    private SysUserService sysUserService;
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
    public ResponseDataBase checkLogin(String userCert, String oauthName) {
        ResponseDataBase response = new ResponseDataBase();
        // A null oauthName is rejected before any certificate work is done.
        if (oauthName == null) {
            return ResponseDataBase.error("缺少参数oauthName");
        }
        try {
            Result<SsoUser> loginResult = validate(userCert);
            // validate returns null when the certificate field is empty, when no user matches it,
            // or when the engine returns a code other than 1, 0, -1, -2, -3 or -4.
            if (loginResult == null) {
                return ResponseDataBase.error("证书验证失败请联系管理员");
            }
            if (loginResult.getCode() == Result.ERROR_CODE) {
                return ResponseDataBase.error(loginResult.getMessage());
            }
            SsoUser user = loginResult.getData();
            // The ticket-granting ticket is built from the SsoUser and wrapped in a CodeContent.
            // Together with the configured SSO app id, it forms the token content.
            String tgt = ticketGrantingTicketManager.generate(loginResult.getData());
            CodeContent codeContent = new CodeContent(tgt, false, null);
            Result<AccessTokenContent> authDto = Result.createSuccess(new AccessTokenContent(codeContent, user, projectConfig.getSsoAppId(), null));

            ServletRequestAttributes servletRequestAttributes = (ServletRequestAttributes) RequestContextHolder.currentRequestAttributes();
            HttpServletRequest request = servletRequestAttributes.getRequest();
            // The refresh token needs the new access token string, so it is generated second. The
            // stored content is then read back, given the refresh token and written again under
            // the same access token, so later lookups see both.
            String newAccessToken = accessTokenManager.generate(authDto.getData());
            String refreshToken = refreshTokenManager.generate(authDto.getData(), newAccessToken);
            AccessTokenContent tokenContent = accessTokenManager.get(newAccessToken);
            tokenContent.setRefreshToken(refreshToken);
            accessTokenManager.create(newAccessToken, tokenContent);
            RpcAccessToken rpcAccessToken = new RpcAccessToken(newAccessToken, accessTokenManager.getExpiresIn(), refreshToken, authDto.getData().getUser());
            // Puts the token, its expiry, the refresh token and the user into the session of the
            // current request.
            SessionUtils.setAccessToken(request, rpcAccessToken);
            response.put("token", rpcAccessToken.getAccessToken());
            response.put("userId", user.getId());
            response.put("username", user.getLoginName());
            response.put("alisname", user.getUserName());
            // Role ids come from this user's SysUserRole rows; only roleid is selected and each
            // value is cast to String.
            response.put("role", sysUserRoleService.listObjs(Wrappers.lambdaQuery(SysUserRole.class).eq(SysUserRole::getUserid, user.getId())
                    .select(SysUserRole::getRoleid), item -> (String) item));
            response.put("status", "OK");
            response.put("validateType", "ca");
            response.put("passwordPolicy", user.getPasswordPolicy());
            response.put("userlevel", user.getCatalog());
            return response;
        } catch (Exception ex) {
            ex.printStackTrace();
            return ResponseDataBase.error(ex.getMessage());
        }
    }

    /**
     * Maps engine return codes to results: 1 continues to the user lookup, 0 and -1 to -4 give
     * fixed error messages, and any other code falls through to null.
     */
    public Result<SsoUser> validate(String userCert) {
        try {
            SecurityEngineDeal sed = SecurityEngineDeal.getInstance("SVSDefault");
            int retValue = sed.validateCert(userCert);
            if (retValue == 1) {
                // The field read by OID keeps everything after its first two characters and is
                // then matched against certificateCode.
                String sfz = sed.getCertInfoByOid(userCert, "2.16.840.1.113732.2");
                if (StringUtils.isNotEmpty(sfz)) {
                    sfz = sfz.substring(2);
                    // The filter string names certificateCode with an _EQ_ marker followed by the
                    // value; only the first matching user is used.
                    List<SysUser> users = sysUserService.queryList("certificateCode_EQ_" + sfz);
                    if (users != null && users.size() > 0) {
                        SysUser user = users.get(0);
                        SsoUser ssoUser = new SsoUser();
                        try {
                            List<SysRegion> regions = sysRegionMapper.queryUserRegions(user.getId());
                            // Region codes and names are joined with commas in the same order, so
                            // the n-th code belongs to the n-th name; a user with no regions gets
                            // empty strings.
                            String regionCode = regions.stream().map(i -> i.getCode()).collect(Collectors.joining(","));
                            String regionName = regions.stream().map(i -> i.getName()).collect(Collectors.joining(","));

                            ssoUser.setId(user.getId());
                            ssoUser.setUserid(user.getId());
                            ssoUser.setUserName(user.getAname());
                            ssoUser.setLoginName(user.getName());
                            ssoUser.setRegionCode(regionCode);
                            ssoUser.setRegionName(regionName);
                            // catalog carries the user's userlevel, which checkLogin returns under
                            // the key userlevel.
                            ssoUser.setCatalog(user.getUserlevel());
                            return Result.createSuccess(ssoUser);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Rethrown as RuntimeException so the outer catch turns it into an
                            // error result with the same message.
                            throw new RuntimeException(e.getMessage());
                        }
                    }
                } else {
                    return null;
                }
            } else if (retValue == 0) {
                return Result.createError("验证时，发生未知错误，请联系管理员");
            } else if (retValue == -1) {
                return Result.createError("登录证书的根不被信任，请联系管理员");
            } else if (retValue == -2) {
                return Result.createError("登录证书超过有效期，请联系管理员");
            } else if (retValue == -3) {
                return Result.createError("登录证书为作废证书，请联系管理员");
            } else if (retValue == -4) {
                return Result.createError("登录证书被临时冻结，请联系管理员");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return Result.createError(ex.getMessage());
        }
        // Reached when the engine reports success but no user matches, or when the engine returns
        // a code not listed above.
        return null;
    }
}
