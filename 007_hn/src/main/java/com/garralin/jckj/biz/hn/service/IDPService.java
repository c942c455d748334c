package com.garralin.jckj.biz.hn.service;

import com.garralin.jckj.base.base.dto.ResponseDataBase;
import com.garralin.jckj.biz.entity.SysUser;

import javax.servlet.http.HttpServletRequest;

/**
 * Authorization-code login against the unified identity platform. A code is exchanged for an
 * access token, the token for a local SysUser, and then a local session token is issued. Logout
 * revokes the platform token.
 */
public interface IDPService {

    /**
     * 通过授权码获取登录令牌
     * @param code
     * @return accessToken
     * @throws Exception
     */
    public String queryAccessToken(String code) throws Exception;

    /**
     * 通过登录令牌获取用户信息
     * @param accessToken
     * @return local 对应的用户信息
     * @throws Exception
     */
    public SysUser queryUserInfo(String accessToken) throws Exception;

    /**
     * 通过授权码登录
     * @param request
     * @param code
     * @return
     * @throws Exception
     */
    public ResponseDataBase loginByAuthCode(HttpServletRequest request, String code) throws Exception;


    /**
     * 通过登录令牌，退出登录
     * @param accessToken
     * @throws Exception
     */
    public void logoutByAccessToken(String accessToken) throws Exception;
}
