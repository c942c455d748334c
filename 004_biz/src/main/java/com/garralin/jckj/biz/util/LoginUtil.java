package com.garralin.jckj.biz.util;

import com.garralin.jckj.base.support.spring.SpringUtils;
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

public class LoginUtil {
    /**
     * 获取当前用户身份
     */
    public static RoleLevelEnum getUserLevel(){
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
        AccessTokenContent authDto = new AccessTokenContent(codeContent,ssoUser,rpcClientInfoProvider.getRpcClientInfo().getAppId(),null);
        return genereateRpcAccessToken(authDto,ssoUser.getToken());
    }

    /**
     * 生成用户accesstoken
     */
    public static RpcAccessToken genereateRpcAccessToken(AccessTokenContent accessTokenContent,String accessToken){
        AccessTokenManager accessTokenManager = SpringUtils.getBean(AccessTokenManager.class);
        RefreshTokenManager refreshTokenManager = SpringUtils.getBean(RefreshTokenManager.class);
        if (accessToken == null || !accessTokenManager.refresh(accessToken)) {
            accessToken = accessTokenManager.generate(accessTokenContent);
        }
        String refreshToken = refreshTokenManager.generate(accessTokenContent, accessToken);
        AccessTokenContent tokenContent = accessTokenManager.get(accessToken);
        tokenContent.setRefreshToken(refreshToken);
        accessTokenManager.create(accessToken, tokenContent);

        return new RpcAccessToken(accessToken, accessTokenManager
                .getExpiresIn(), refreshToken, accessTokenContent.getUser());
    }

    /**
     * 为redirectUri添加token
     */
    public static String authRedirectUri(String redirectUri,String code) throws UnsupportedEncodingException {
        redirectUri = URLDecoder.decode(redirectUri,"UTF-8");
        StringBuilder sbf = new StringBuilder(redirectUri);
        if(redirectUri.indexOf("?")>-1) {
            sbf.append("&");
        }else {
            sbf.append("?");
        }
        sbf.append("token").append("=").append(code);
        return URLDecoder.decode(sbf.toString(),"utf-8");
    }
}
