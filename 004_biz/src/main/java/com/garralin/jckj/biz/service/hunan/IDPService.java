package com.garralin.jckj.biz.service.hunan;

import com.garralin.jckj.base.base.dto.ResponseDataBase;
import com.garralin.jckj.biz.entity.SysUser;

import javax.servlet.http.HttpServletRequest;

/**
 * 描述:  湖南省统一认证IDP登录
 *
 */
public interface IDPService {

    /**
     * 根据授权码获取授权令牌
     * @param code
     * @return
     */
    String queryAccessToken(String code) throws Exception;

    /**
     * 根据授权令牌获取用户信息
     * @param accessToken
     * @return
     */
    SysUser queryUserInfo(String accessToken) throws Exception;

    /**
     * 根据登录授权码，登录系统
     * @param authCode 登录授权码
     * @return
     */
    ResponseDataBase loginByAuthCode(HttpServletRequest request, String authCode) throws Exception;

    /**
     * 根据登录令牌，退出登录
     * @param accessToken
     * @return
     */
    void logoutByAccessToken(String accessToken) throws Exception;
}
