package com.garralin.jckj.biz.service.login;

import com.garralin.jckj.base.base.dto.LoginResponse;
import com.garralin.jckj.base.base.dto.OnlineResponse;

import javax.servlet.http.HttpServletRequest;

public interface ISysLoginService {

	/**
	 * Phone-plus-SMS login; overloads cover password, SMS token, CA token and single sign-on
	 * logins.
	 */
	LoginResponse checkLogin(String tel, String sms, String clientid, String sign, HttpServletRequest request);
	
	LoginResponse checkLogin(String username, String password, HttpServletRequest request);

	LoginResponse checkLoginBySms(String userid, String token, String sign, HttpServletRequest request);
	
	LoginResponse checkLoginByCa(String userid, String token, HttpServletRequest request);

	LoginResponse checkLoginByOne(String username, String username1,String appid, HttpServletRequest request);

    /**
     * Reports online status for the given user id and token.
     */
    OnlineResponse checkOnline(String userid, String token);
}
