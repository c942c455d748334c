package com.garralin.jckj.biz.service.dev.base;

import com.garralin.sso.client.rpc.Result;
import com.garralin.sso.client.rpc.SsoUser;

import javax.servlet.http.HttpServletRequest;

/**
 * Three login overloads, as the callers use them: the six-argument form is account and password with a
 * captcha uid and code (empty strings meaning no captcha), or, when a phone number is given, the SMS
 * code's uid and code; the five-argument form is account, password, captcha uid and captcha code; the
 * two-argument form is account and password without captcha.
 */
public interface ILoginService extends IUserType {
    /**
     * 验证码用户名密码登录
     * @param username
     * @param pwd
     * @param phoneNum 手机号，验证码登录
     * @param verifyCodeUid
     * @param verifyCode
     * @param request
     * @return
     */
    Result<SsoUser> login(String username, String pwd, String phoneNum, String verifyCodeUid, String verifyCode, HttpServletRequest request);

    /**
     * 单点用户登录
     * @param username
     * @param pwd
     * @param verifyCodeUid 图形验证码uid
     * @param verifyCode 图形验证码
     * @param request
     * @return
     */
    Result<SsoUser> login(String username, String pwd, String verifyCodeUid, String verifyCode, HttpServletRequest request);

    /**
     * 单点用户登录（无验证码）
     * @param username
     * @param pwd
     * @return
     */
    Result<SsoUser> login(String username, String pwd);

    /**
     * 登出
     * @param request
     * @param token
     * @return
     */
    boolean loginOut(HttpServletRequest request, String token);
}
