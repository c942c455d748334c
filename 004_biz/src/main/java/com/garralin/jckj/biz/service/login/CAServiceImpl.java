/*
 * Validates a user certificate with the security engine. On a pass it returns true with a value
 * read from the certificate, and otherwise false with a message for the user.
 */
package com.garralin.jckj.biz.service.login;

import cn.org.bjca.client.security.SecurityEngineDeal;

import com.garralin.jckj.base.exception.ServiceException;
import com.garralin.jckj.base.support.Pair;
import com.garralin.jckj.base.support.StringUtils;

import org.springframework.stereotype.Service;

@Service
public class CAServiceImpl implements ICAService {
    @Override
    public Pair<Boolean, String> validate(String caUserCert, String caOauthName) {

        try{
            SecurityEngineDeal sed = SecurityEngineDeal.getInstance("SVSDefault");

            // 1 means valid, and 0 and -1 to -4 each have their own failure message. Any other
            // value drops through to the generic failure after the try.
            int retValue = sed.validateCert(caUserCert);
            if (retValue == 1) {
                //以下获取证书的其他信息
                String sfz = sed.getCertInfoByOid(caUserCert, "2.16.840.1.113732.2");
                // Passing also needs a non-empty value from the certificate; an empty one yields
                // false and an error message.
                return new Pair<>(StringUtils.isNotEmpty(sfz),StringUtils.isNotEmpty(sfz)?sfz:"获取身份证失败，请联系管理员");
            } else if (retValue == 0) {
                return new Pair<>(false,"验证时，发生未知错误，请联系管理员");
            } else if (retValue == -1) {
                return new Pair<>(false, "登录证书的根不被信任，请联系管理员");
            } else if (retValue == -2) {
                return new Pair<>(false, "登录证书超过有效期，请联系管理员");
            } else if (retValue == -3) {
                return new Pair<>(false, "登录证书为作废证书，请联系管理员");
            } else if (retValue == -4){
                return new Pair<>(false, "登录证书被临时冻结，请联系管理员");
            }
        }
        catch(Exception ex){
            // Engine exceptions become a ServiceException, not a false pair.
            throw new ServiceException("验证时，发生错误，请联系管理员",ex);
        }
        return new Pair<>(false, "未通过证书验证，请联系管理员");
    }
}
