/*
 * Login calls go to whatever ILoginService the inherited getService() returns, with arguments and
 * results passed through unchanged. Captchas are made here instead: the Kaptcha producer creates
 * the text, captchaService stores it under a fresh uid, and that uid goes back to the client as
 * the key for later lookups in captchaService.
 */
package com.garralin.jckj.biz.service.dev.unity.impl;

import cn.hutool.core.img.ImgUtil;
import cn.hutool.core.util.IdUtil;

import com.garralin.jckj.biz.dto.CaptchaIMGDTO;
import com.garralin.jckj.biz.dto.CaptchaTextDTO;
import com.garralin.jckj.biz.service.dev.base.ILoginService;
import com.garralin.jckj.biz.service.dev.unity.IUnityLoginService;
import com.garralin.jckj.biz.service.login.ICaptchaService;
import com.garralin.sso.client.rpc.Result;
import com.garralin.sso.client.rpc.SsoUser;
import com.google.code.kaptcha.Producer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 统一登录实现：登录转发给当前用户体系的实现，验证码由本服务生成并按uid保存
 */
@Service
public class UnityLoginServiceImpl extends UnityBaseImpl<ILoginService> implements IUnityLoginService {

    @Autowired
    private Producer captchaProducer;

    @Autowired
    private ICaptchaService captchaService;

    @Override
    public Result<SsoUser> login(String username, String pwd, String phoneNum, String verifyCodeUid, String verifyCode, HttpServletRequest request) {
        return getService().login(username, pwd, phoneNum, verifyCodeUid, verifyCode, request);
    }

    @Override
    public Result<SsoUser> login(String username, String pwd, String verifyCodeUid, String verifyCode, HttpServletRequest request) {
        return getService().login(username, pwd, verifyCodeUid, verifyCode, request);
    }

    @Override
    public Result<SsoUser> login(String username, String pwd) {
        return getService().login(username, pwd);
    }

    @Override
    public boolean loginOut(HttpServletRequest request, String token) {
        return getService().loginOut(request, token);
    }

    /**
     * 文本验证码：返回uid和验证码文本，由前端自行绘制
     */
    @Override
    public CaptchaTextDTO createCaptchaText(HttpServletRequest request) {
        // A simple UUID is 32 hex characters without dashes; with CaptchaServiceImpl, the text
        // lives under "captcha:" + uid for 300 seconds.
        String uid = IdUtil.simpleUUID();
        String text = captchaProducer.createText();
        // Storing happens before the response is built, so the uid is usable as soon as the client
        // has it.
        captchaService.storeCaptcha(uid, text);
        CaptchaTextDTO dto = new CaptchaTextDTO();
        dto.setUid(uid);
        dto.setText(text);
        return dto;
    }

    /**
     * 图片验证码：返回uid和png图片的base64
     */
    @Override
    public CaptchaIMGDTO createCaptchaIMG(HttpServletRequest request, HttpServletResponse response) {
        String uid = IdUtil.simpleUUID();
        String text = captchaProducer.createText();
        captchaService.storeCaptcha(uid, text);
        CaptchaIMGDTO dto = new CaptchaIMGDTO();
        dto.setUid(uid);
        // The picture is drawn from the same text that was stored, so the image and the stored
        // answer agree; only the image is returned, not the text.
        dto.setBase64(ImgUtil.toBase64(captchaProducer.createImage(text), ImgUtil.IMAGE_TYPE_PNG));
        return dto;
    }
}
