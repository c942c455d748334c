/*
 * Creates, stores and checks SMS captchas keyed by a uid. The static helpers tie each uid to one
 * phone number through a "phone:" prefix.
 */
package com.garralin.jckj.biz.service.login;

import cn.hutool.core.util.StrUtil;

import com.garralin.jckj.base.support.Pair;
import com.garralin.jckj.biz.dto.SmsCaptchaDTO;

import java.util.UUID;

/**
 * 验证码
 */
public interface ISmsCaptchaService {
    String createCaptcha(int length);

    /**
     * 保存验证码
     *
     * @param token   uid，以收到验证码的手机号开头（见 uidFor）
     * @param captcha 验证码
     */
    SmsCaptchaDTO storeCaptcha(String token,String captcha);
    Pair<Boolean,String> validateCaptcha(String token,String captcha,boolean isConsume);

    /**
     * 发往该手机号的验证码的 uid：以手机号开头，验证码只对该手机号有效
     */
    static String uidFor(String phone) {
        // For example, phone 123 gives "123:" followed by a random UUID.
        return phone + ":" + UUID.randomUUID();
    }

    /**
     * uid 是否为发往该手机号的验证码所有
     */
    static boolean isIssuedFor(String uid, String phone) {
        // A blank phone always fails. The colon stops phone 12 from matching a uid made for 123.
        return StrUtil.isNotBlank(phone) && StrUtil.startWith(uid, phone + ":");
    }
}
