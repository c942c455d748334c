package com.garralin.jckj.biz.service.dev.base;

import com.garralin.sso.client.rpc.Result;
import com.garralin.sso.client.rpc.SsoUser;

import javax.servlet.http.HttpServletRequest;

/**
 * Three login overloads. The six-argument form adds a verification-code uid. The two-argument form
 * signs in by token for one system code instead of by credentials.
 */
public interface ILoginService extends IUserType {
    /**
     * 验证码用户名密码登录
     * @param username
     * @param pwd
     * @param phoneNum 手机号，验证码登录
     * @param verifyCode
     * @param verifyCodeUid
     * @param request
     * @return
     */
    Result<SsoUser> login(String username, String pwd, String phoneNum, String verifyCode, String verifyCodeUid, HttpServletRequest request);

    /**
     * 单点用户登录
     * @param username
     * @param pwd
     * @param phoneNum 手机号，验证码登录
     * @param verifyCode
     * @param request
     * @return
     */
    Result<SsoUser> login(String username, String pwd, String phoneNum, String verifyCode, HttpServletRequest request);

    /**
     * 单点用户登录
     * @param token
     * @param sysCode
     * @return
     */
    Result<SsoUser> login(String token, String sysCode);

    /**
     * 登出
     * @param request
     * @param token
     * @return
     */
    boolean loginOut(HttpServletRequest request, String token);
}
