package com.garralin.jckj.biz.service.login;

import com.garralin.jckj.biz.dto.AppOneLoginDTO;

/**
 * Validates a one-login token and auth code for the given process id.
 */
public interface IAppOneLoginService {
    AppOneLoginDTO validate(String processId,String token,String authCode);
}
