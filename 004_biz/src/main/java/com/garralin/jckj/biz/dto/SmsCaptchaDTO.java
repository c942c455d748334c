package com.garralin.jckj.biz.dto;

import lombok.Data;

/**
 * 短信验证码：uid 为校验时回传的标识
 */
@Data
public class SmsCaptchaDTO {
    private String uid;
    private String verifyCode;
    /**
     * 收到验证码的手机号，验证码只对它有效
     */
    private String phone;
}
