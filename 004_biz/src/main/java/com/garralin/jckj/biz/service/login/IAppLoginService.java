/*
 * Declares one app login contract: it takes the servlet request, process id, token and auth code,
 * returns a LoginResponse, and may throw any exception.
 */
package com.garralin.jckj.biz.service.login;

import com.garralin.jckj.base.base.dto.LoginResponse;

import javax.servlet.http.HttpServletRequest;

public interface IAppLoginService {

    /**单点登录，免密登录接口
     * @param processId */
    LoginResponse LoginAppByOneLogin(HttpServletRequest request,String processId,String token, String authCode) throws Exception;

}
