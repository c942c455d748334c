package com.garralin.jckj.biz.service.dev.base;

import com.garralin.jckj.base.support.Pair;

/**
 * 短消息服务
 */
public interface ISmsService {

    /**
     * 发送消息
     *
     * @param targetId
     * @param category
     * @param content
     * @return <发送是否成功，日志>
     */
    Pair<Boolean, String> sendMessage(String targetId, String category, String content);

    /**
     * 发送验证码
     *
     * @param tel
     * @param captchaToken
     * @return
     */
    Pair<Boolean, String> sendVerifyCode(String tel, String captchaToken);

    /**
     * 验证验证码
     *
     * @param captchaToken
     * @param verifyCode
     * @return
     */
    boolean captchaVerify(String captchaToken, String verifyCode);
}
