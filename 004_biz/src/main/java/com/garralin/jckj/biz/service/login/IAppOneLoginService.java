package com.garralin.jckj.biz.service.login;

import com.garralin.jckj.biz.dto.AppOneLoginDTO;

/**
 * Validates a token and signature for the given app id.
 */
public interface IAppOneLoginService {
    AppOneLoginDTO validate(String appId,String token,String sign);
}
