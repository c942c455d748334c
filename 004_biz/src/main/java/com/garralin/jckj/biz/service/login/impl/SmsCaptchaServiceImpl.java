package com.garralin.jckj.biz.service.login.impl;

import cn.hutool.core.util.RandomUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.jckj.base.support.Pair;
import com.garralin.jckj.biz.dto.SmsCaptchaDTO;
import com.garralin.jckj.biz.service.login.ICaptchaService;
import com.garralin.jckj.biz.service.login.ISmsCaptchaService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 短信验证码：按uid以 {"verifyCode":...,"phone":...} 存于验证码存储（随其过期）
 */
@Service
public class SmsCaptchaServiceImpl implements ISmsCaptchaService {

    @Autowired
    private ICaptchaService captchaService;

    @Override
    public String createCaptcha(int length) {
        return RandomUtil.randomNumbers(length);
    }

    @Override
    public SmsCaptchaDTO storeCaptcha(String token, String captcha, String phone) {
        SmsCaptchaDTO dto = new SmsCaptchaDTO();
        dto.setUid(token);
        dto.setVerifyCode(captcha);
        dto.setPhone(phone);
        captchaService.storeCaptcha(token, JSON.toJSONString(dto));
        return dto;
    }

    /**
     * 校验通过且 isConsume 时验证码作废
     */
    @Override
    public Pair<Boolean, String> validateCaptcha(String token, String captcha, boolean isConsume) {
        String verifyStr = StrUtil.isBlank(token) ? null : captchaService.queryCaptcha(token);
        if (StrUtil.isBlank(verifyStr)) {
            return new Pair<>(false, "验证码已失效，请重新获取");
        }
        JSONObject jsonObject = JSON.parseObject(verifyStr);
        if (StrUtil.isBlank(captcha) || !captcha.equals(jsonObject.getString("verifyCode"))) {
            return new Pair<>(false, "无效的验证码");
        }
        if (isConsume) {
            captchaService.removeCaptcha(token);
        }
        return new Pair<>(true, null);
    }
}
