/*
 * Holds static helpers that call an external SMS service at the base URL from the "SMS.url"
 * property. sendVerifyCode creates a six-digit code locally and posts it for delivery, and
 * checkCaptcha posts captcha parameters for checking. Both take Spring's Environment on first use
 * and keep it in a static field. Each needs an HTTP success status and a JSON "status" of "ok",
 * turns any failure into a RuntimeException carrying the cause's message, and closes the response
 * in finally.
 */
package com.garralin.jckj.util;

import cn.dev33.satoken.util.SaFoxUtil;
import cn.hutool.core.io.IoUtil;
import cn.hutool.core.lang.Assert;
import cn.hutool.extra.spring.SpringUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import cn.hutool.http.HttpUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import java.security.SecureRandom;

import org.springframework.core.env.Environment;

/**
 * 短信工具
 *
 */
public class SmsUtil {

    static private final String verifyCodePath = "/sms/verifyCode";

    static private final String captchaVerifyPath = "/sms/captchaVerify";

    static private final SecureRandom secureRandom = new SecureRandom();

    /**
     * Stays null until the first call, then holds the Spring Environment for all later calls.
     */
    static private Environment environment = null;

    /**
     * 发送短信验证码
     *
     * @return 验证码
     */
    static public String sendVerifyCode(String phones) {
        if (null == environment) {
            environment = SpringUtil.getBean(Environment.class);
        }
        // A null here means no Spring Environment bean could be obtained, so the call fails before
        // any request is built.
        Assert.notNull(environment, "未启用atlas-sso-client组件");

        String smsServerUrl = environment.getProperty("SMS.url");
        // 生成6位数字短信验证码
        StringBuilder codeBuilder = new StringBuilder(6);
        // Each of the six digits comes independently from SecureRandom in the range 0 to 9, so
        // leading zeros are kept, as in "042917".
        for (int i = 0; i < 6; i++) {
            codeBuilder.append(secureRandom.nextInt(10));
        }
        String verifyCode = codeBuilder.toString();
        // 创建请求对象
        HttpRequest post = HttpUtil.createPost(SaFoxUtil.spliceTwoUrl(smsServerUrl, verifyCodePath));
        // phones is sent exactly as given, and this class does no splitting or checks.
        post.form("phones", phones);
        post.form("verifyCode", verifyCode);
        HttpResponse res = null;
        try {
            // 执行请求
            res = post.execute();
            // 请求结果 [一般为json]
            Assert.state(res.isOk(), "请求短信服务失败, 状态码 : " + res.getStatus());

            JSONObject jsonObject = JSONUtil.parseObj(res.body());
            // The service's own "message" text becomes the assertion message, which the catch
            // below wraps into the thrown exception.
            Assert.state("ok".equals(jsonObject.getStr("status")), jsonObject.getStr("message"));

            // The code is returned only after the service accepted it, so callers store only codes
            // that were handed on for sending.
            return verifyCode;
        } catch (Exception e) {
            throw new RuntimeException("发送短信失败 :  " + e.getMessage());
        } finally {
            // 关资源
            IoUtil.close(res);
        }
    }

    /**
     * 人机验证校验
     */
    static public void checkCaptcha(String captchaVerifyParam, String sceneId) {
        if (null == environment) {
            environment = SpringUtil.getBean(Environment.class);
        }
        Assert.notNull(environment, "未启用 atlas-sso-client 组件");

        String smsServerUrl = environment.getProperty("SMS.url");

        // 创建请求对象
        HttpRequest post = HttpUtil.createPost(SaFoxUtil.spliceTwoUrl(smsServerUrl, captchaVerifyPath));
        post.form("captchaVerifyParam", captchaVerifyParam);
        post.form("sceneId", sceneId);
        HttpResponse res = null;
        try {
            // 执行请求
            res = post.execute();
            // 请求结果 [一般为json]
            Assert.state(res.isOk(), "请求人机验证服务失败, 状态码 : " + res.getStatus());

            JSONObject jsonObject = JSONUtil.parseObj(res.body());
            // Passing needs both a status of "ok" and a true "data" flag. Any other reply fails
            // the assertion and is rethrown as a captcha failure.
            Assert.state("ok".equals(jsonObject.getStr("status")) && jsonObject.getBool("data"));
        } catch (Exception e) {
            throw new RuntimeException("人机验证失败 :  " + e.getMessage());
        } finally {
            // 关资源
            IoUtil.close(res);
        }
    }
}
