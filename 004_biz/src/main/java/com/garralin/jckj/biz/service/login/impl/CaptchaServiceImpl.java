/*
 * Stores captcha answers in Redis under "captcha:" plus the caller's key through RedisUtil;
 * producing, reading, deleting and checking all use that same prefixed key.
 */
package com.garralin.jckj.biz.service.login.impl;

import cn.hutool.core.util.StrUtil;

import com.garralin.jckj.base.support.RedisUtil;
import com.garralin.jckj.biz.service.login.ICaptchaService;
import com.google.code.kaptcha.Producer;

import java.awt.image.BufferedImage;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 验证码存取：按调用方给的key保存在Redis中，5分钟过期
 */
@Service
public class CaptchaServiceImpl implements ICaptchaService {

    private static final String CAPTCHA_PREFIX = "captcha:";

    /**
     * The expiry handed to RedisUtil.set; read as seconds, 300 gives the five minutes stated for
     * the class.
     */
    private static final long CAPTCHA_TIMEOUT = 300;

    @Autowired
    private RedisUtil redisUtil;

    @Autowired
    private Producer captchaProducer;

    @Override
    public BufferedImage createImageCaptcha(String type, String key, HttpServletRequest request, HttpServletResponse response) {
        String text = captchaProducer.createText();
        storeCaptcha(key, text);
        return captchaProducer.createImage(text);
    }

    @Override
    public void storeCaptcha(String key, String value) {
        redisUtil.set(CAPTCHA_PREFIX + key, value, CAPTCHA_TIMEOUT);
    }

    @Override
    public String queryCaptcha(String key) {
        return (String) redisUtil.get(CAPTCHA_PREFIX + key);
    }

    @Override
    public void removeCaptcha(String key) {
        redisUtil.del(CAPTCHA_PREFIX + key);
    }

    @Override
    public boolean validateCaptcha(String key, String value) {
        String captcha = queryCaptcha(key);
        // The check is case-insensitive; an expired, missing or blank entry, or a null value,
        // gives false. The entry is not deleted here, so the same answer passes again until expiry
        // unless removeCaptcha is called.
        return StrUtil.isNotBlank(captcha) && captcha.equalsIgnoreCase(value);
    }
}
