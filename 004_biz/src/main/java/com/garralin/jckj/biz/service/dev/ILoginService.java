/*
 * Declares login and logout for an SSO client, and every login overload returns a Result wrapping
 * an SsoUser. The overloads differ in what they take, from username and password alone up to
 * captcha key, captcha, system code and the request. Through BaseUserSysService each
 * implementation also reports its system code.
 */
package com.garralin.jckj.biz.service.dev;

import com.garralin.sso.client.rpc.Result;
import com.garralin.sso.client.rpc.SsoUser;

import javax.servlet.http.HttpServletRequest;

public interface ILoginService extends BaseUserSysService {
    /**
     * 登录认证
     * @param username
     * @param password
     * @param key
     * @param captcha
     * @param sysCode
     * @param request
     * @return
     */
    Result<SsoUser> login(String username, String password, String key,
                          String captcha, String sysCode, HttpServletRequest request);

    Result<SsoUser> login(String username, String password, String key,
                          String captcha,HttpServletRequest request);

    Result<SsoUser> login(String username, String password);
    boolean loginOut(HttpServletRequest request,String token);
}
