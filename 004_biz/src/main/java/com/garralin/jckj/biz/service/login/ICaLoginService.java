/*
 * Contract for logging a user in by client certificate.
 */
package com.garralin.jckj.biz.service.login;

import com.garralin.jckj.base.base.dto.ResponseDataBase;

public interface ICaLoginService {
    ResponseDataBase checkLogin(String userCert, String oauthName);
}
