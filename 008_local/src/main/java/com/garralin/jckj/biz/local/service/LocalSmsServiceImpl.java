/*
 * Sends SMS messages and verification codes and checks captcha results by form POSTs to the
 * gateway at SMS.url. All three calls go through post, which turns the HTTP reply into a Pair of a
 * success flag and a text. Failures, including connection errors and unreadable JSON, come back as
 * false with a message instead of an exception.
 */
package com.garralin.jckj.biz.local.service;

import cn.hutool.core.io.IoUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import cn.hutool.http.HttpUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.garralin.jckj.base.support.Pair;
import com.garralin.jckj.biz.service.dev.base.ISmsService;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 本地短信服务：通过短信网关 SMS.url 发送短信和人机验证
 */
@Service
public class LocalSmsServiceImpl implements ISmsService {

    private static final Logger log = LoggerFactory.getLogger(LocalSmsServiceImpl.class);

    @Value("${SMS.url:}")
    private String smsUrl;

    @Override
    public Pair<Boolean, String> sendMessage(String targetId, String category, String content) {
        Map<String, Object> form = new HashMap<>();
        // The target id goes unchanged into the gateway's "phones" field.
        form.put("phones", targetId);
        form.put("category", category);
        form.put("content", content);
        return post("/sms/message", form);
    }

    @Override
    public Pair<Boolean, String> sendVerifyCode(String tel, String verifyCode) {
        Map<String, Object> form = new HashMap<>();
        form.put("phones", tel);
        form.put("verifyCode", verifyCode);
        return post("/sms/verifyCode", form);
    }

    @Override
    public boolean captchaVerify(String captchaVerifyParam, String sceneId) {
        Map<String, Object> form = new HashMap<>();
        form.put("captchaVerifyParam", captchaVerifyParam);
        form.put("sceneId", sceneId);
        Pair<Boolean, String> result = post("/sms/captchaVerify", form);
        // True only when the gateway call succeeded and its text parses as true: data "true" gives
        // true, while a reply without data falls back to message, which parseBoolean reads as
        // false unless it is "true".
        return result.getKey() && Boolean.parseBoolean(result.getValue());
    }

    /**
     * 表单方式请求短信网关，应答 {status:"ok",message,data}；成功时返回 data（无则 message）
     */
    private Pair<Boolean, String> post(String path, Map<String, Object> form) {
        HttpResponse res = null;
        try {
            HttpRequest post = HttpUtil.createPost(smsUrl + path);
            post.form(form);
            res = post.execute();
            // Any status outside 2xx returns false with the status code, and the body is not
            // parsed.
            if (!res.isOk()) {
                return new Pair<>(false, "请求短信服务失败, 状态码 : " + res.getStatus());
            }
            JSONObject jsonObject = JSONUtil.parseObj(res.body());
            // Only status "ok" counts as success.
            boolean ok = "ok".equals(jsonObject.getStr("status"));
            // Example: {"status":"ok","data":"42"} gives (true, "42");
            // {"status":"ok","message":"m"} gives (true, "m"); {"status":"fail","message":"m"}
            // gives (false, "m").
            return new Pair<>(ok, ok && jsonObject.containsKey("data") ? jsonObject.getStr("data") : jsonObject.getStr("message"));
        } catch (Exception e) {
            log.error("请求短信服务失败", e);
            return new Pair<>(false, "请求短信服务失败 : " + e.getMessage());
        } finally {
            // Runs on every return path; IoUtil.close accepts the null left when execute threw.
            IoUtil.close(res);
        }
    }
}
