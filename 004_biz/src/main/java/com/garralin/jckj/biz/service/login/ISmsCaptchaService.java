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
     * @param token   验证码标识（uid）
     * @param captcha 验证码
     * @param phone   收到验证码的手机号
     */
    SmsCaptchaDTO storeCaptcha(String token,String captcha,String phone);
    /**
     * The token must match the one given to storeCaptcha for that captcha.
     */
    Pair<Boolean,String> validateCaptcha(String token,String captcha,boolean isConsume);
}
