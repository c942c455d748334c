/*
 * Adds captcha support to the login contract, either returning the captcha text as a DTO or
 * writing an image to the response.
 */
package com.garralin.jckj.biz.service.dev;

import com.garralin.jckj.biz.dto.CaptchaTextDTO;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IUnityLoginService extends ILoginService {
    CaptchaTextDTO createCaptchaText(HttpServletRequest request);
    void createCaptchaPng(HttpServletRequest request, HttpServletResponse response);
}
