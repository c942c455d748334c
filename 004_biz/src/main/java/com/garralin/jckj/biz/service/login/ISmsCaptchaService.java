package com.garralin.jckj.biz.service.login;

import com.garralin.jckj.base.support.Pair;
import com.garralin.jckj.biz.dto.SmsCaptchaDTO;

/**
 * 验证码
 */
public interface ISmsCaptchaService {
    String createCaptcha(int length);

    /**
     * 保存验证码
     *
     * @param token   手机号
     * @param captcha 验证码
     */
    SmsCaptchaDTO storeCaptcha(String token,String captcha);
    /**
     * The token must match the one given to storeCaptcha for that captcha.
     */
    Pair<Boolean,String> validateCaptcha(String token,String captcha,boolean isConsume);
}
