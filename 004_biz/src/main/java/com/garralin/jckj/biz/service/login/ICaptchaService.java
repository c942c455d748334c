/*
 * Declares captcha operations: rendering an image captcha for a type and key with the servlet
 * request and response at hand, and storing, reading, removing and validating a captcha value by
 * key.
 */
package com.garralin.jckj.biz.service.login;

import java.awt.image.BufferedImage;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ICaptchaService {
    public BufferedImage createImageCaptcha(String type, String key, HttpServletRequest request,
                                            HttpServletResponse response);

    public void storeCaptcha(String key, String value);

    public String queryCaptcha(String key);

    public void removeCaptcha(String key);

    public boolean validateCaptcha(String key, String value);
}
