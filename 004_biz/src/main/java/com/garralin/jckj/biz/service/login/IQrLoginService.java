/*
 * Declares QR-code login operations: generating a QrLoginDTO, reading a status by device key,
 * fetching an SsoUser by key, and autoLogin with a token, key and state.
 */
package com.garralin.jckj.biz.service.login;

import com.garralin.jckj.biz.dto.QrLoginDTO;
import com.garralin.sso.client.rpc.SsoUser;

public interface IQrLoginService {

    QrLoginDTO generateQrCode() throws Exception;

    SsoUser getLoginInfo(String key) throws Exception;

    Boolean autoLogin(String token,String key, String state);

    String getQrStatus(String deviceKey);
}
