package com.garralin.jckj.biz.service.login;

import com.garralin.jckj.biz.dto.QrLoginDTO;
import com.garralin.sso.client.rpc.SsoUser;

/**
 * QR-code login: generate a code, read its status, fetch user, auto-login.
 */
public interface IQrLoginService {

    QrLoginDTO generateQrCode() throws Exception;

    SsoUser getLoginInfo(String devid) throws Exception;

    Boolean autoLogin(String userId,String devid, String key);

    String getQrStatus(String deviceKey);
}
