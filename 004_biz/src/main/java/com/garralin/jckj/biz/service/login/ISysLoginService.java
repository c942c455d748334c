package com.garralin.jckj.biz.service.login;

import com.garralin.jckj.base.base.dto.LoginResponse;
import com.garralin.jckj.base.base.dto.OnlineResponse;

import javax.servlet.http.HttpServletRequest;

public interface ISysLoginService {

	/**
	 * Account and password login with a captcha (uid, code); the overloads cover a login by password
	 * alone, by SMS code, by CA certificate and by one-login.
	 */
	LoginResponse checkLogin(String username, String password, String uid, String code, HttpServletRequest request);
	
	LoginResponse checkLogin(String username, String password, HttpServletRequest request);

	LoginResponse checkLoginBySms(String phone, String uid, String verifyCode, HttpServletRequest request);
	
	LoginResponse checkLoginByCa(String userCert, String oauthName, HttpServletRequest request);

	LoginResponse checkLoginByOne(String processId, String token, String authCode, HttpServletRequest request);

    /**
     * Reports whether the user with this account and password is online.
     */
    OnlineResponse checkOnline(String username, String password);
}
