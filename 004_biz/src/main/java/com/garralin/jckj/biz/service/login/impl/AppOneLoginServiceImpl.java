/*
 * Posts processId, token and authCode as a form to the gateway's check_phone endpoint and turns a
 * status-200 JSON reply into an AppOneLoginDTO carrying the phone number from its result field.
 */
package com.garralin.jckj.biz.service.login.impl;

import cn.hutool.http.HttpUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.garralin.jckj.biz.dto.AppOneLoginDTO;
import com.garralin.jckj.biz.service.login.IAppOneLoginService;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 一键登录校验：运营商一键登录网关 oneLogin.url 按 processId、token、authCode 给出本机手机号
 */
@Service
public class AppOneLoginServiceImpl implements IAppOneLoginService {

    private static final Logger log = LoggerFactory.getLogger(AppOneLoginServiceImpl.class);

    /**
     * Defaults to empty; the endpoint path is appended by plain concatenation, so the value must
     * be the base URL.
     */
    @Value("${oneLogin.url:}")
    private String oneLoginUrl;

    /**
     * 校验失败时为null
     */
    @Override
    public AppOneLoginDTO validate(String processId, String token, String authCode) {
        Map<String, Object> form = new HashMap<>();
        form.put("process_id", processId);
        form.put("token", token);
        form.put("authcode", authCode);
        try {
            JSONObject res = JSONUtil.parseObj(HttpUtil.post(oneLoginUrl + "/onelogin/check_phone", form));
            // A reply without status reads as 0 and fails like any non-200 code.
            if (res.getInt("status", 0) != 200) {
                log.warn("一键登录校验失败：{}", res.getStr("error_msg"));
                return null;
            }
            AppOneLoginDTO dto = new AppOneLoginDTO();
            dto.setTel(res.getStr("result"));
            return dto;
        } catch (Exception e) {
            log.error("请求一键登录网关失败", e);
            return null;
        }
    }
}
