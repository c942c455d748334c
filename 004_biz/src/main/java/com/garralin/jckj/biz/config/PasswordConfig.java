/*
 * Holds password policy values bound from the password.* properties at startup, each taking the
 * default after the colon when its property is absent; Lombok's @Data generates the accessors.
 */
package com.garralin.jckj.biz.config;

import lombok.Data;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@Data
public class PasswordConfig {

    @Value("${password.initPassword:123456}")
    private String initPassword;
    @Value("${password.forceChangeInitPWD:true}")
    private Boolean forceChangeInitPWD;
    /**
     * Because this is a primitive boolean whose name starts with "is", Lombok generates
     * isRandomPassword() and setRandomPassword(), not getIsRandomPassword().
     */
    @Value("${password.randomPassword:false}")
    private boolean isRandomPassword;
    /**
     * 密码加密方式：MD5、SHA256 或 SM3，见 PasswordUtil
     */
    @Value("${password.encryptMethod:MD5}")
    private String encryptMethod;
    /**
     * 密码有效天数
     */
    @Value("${password.expireDays:90}")
    private Integer expireDays;
    /**
     * 是否启用密码错误锁定策略
     */
    @Value("${password.securityEnable:true}")
    private Boolean securityEnable;
    /**
     * 允许连续输错密码的次数，达到后锁定
     */
    @Value("${password.allowFailureTimes:5}")
    private Integer allowFailureTimes;
    /**
     * 锁定后自动解锁的分钟数
     */
    @Value("${password.autoUnlockMinute:30}")
    private Integer autoUnlockMinute;
}
