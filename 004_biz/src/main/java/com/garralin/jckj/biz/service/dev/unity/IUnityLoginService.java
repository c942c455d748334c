package com.garralin.jckj.biz.service.dev.unity;

import com.garralin.jckj.biz.dto.CaptchaIMGDTO;
import com.garralin.jckj.biz.dto.CaptchaTextDTO;
import com.garralin.jckj.biz.service.dev.base.ILoginService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 统一登录接口
 *
 */
public interface IUnityLoginService extends ILoginService,IUnity<ILoginService>{

    /***
     * 创建验证码回参
     * @param request
     * @return
     */
    CaptchaTextDTO createCaptchaText(HttpServletRequest request);

    /***
     * 创建验证码回参
     * @param request
     * @return
     */
    CaptchaIMGDTO createCaptchaIMG(HttpServletRequest request, HttpServletResponse response);
}
