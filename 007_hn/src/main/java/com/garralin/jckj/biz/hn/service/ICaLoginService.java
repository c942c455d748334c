/*
 * Contract for signing in with a user certificate and returning a login response.
 */
package com.garralin.jckj.biz.hn.service;

import com.garralin.jckj.base.base.dto.ResponseDataBase;

/**
 * 统一登录平台（CA）登录服务接口
 *
 */
public interface ICaLoginService {

    public ResponseDataBase checkLogin(String UserCert, String oauthName);
}
