package com.garralin.jckj.biz.config;

import lombok.Data;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@Data
public class PasswordConfig {

    /**
     * These defaults apply when the property is absent.
     */
    @Value("${password.initPassword:123456}")
    private String initPassword;
    @Value("${password.forceChangeInitPWD:true}")
    private Boolean forceChangeInitPWD;
    /**
     * For this boolean field, Lombok generates isRandomPassword() and setRandomPassword().
     */
    @Value("${password.randomPassword:false}")
    private boolean isRandomPassword;
    @Value("${password.encryptMethod:MD5}")
    private String encryptMethod;
}
