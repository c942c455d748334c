/*
 * Serves the mobile-app login endpoints under /appsso, covering SMS code requests, login,
 * token-to-user lookup and QR-code scanning. Each handler validates its parameters here and hands
 * the real work to SsoService, which handles user checks, SMS codes, token resolution, user data
 * and QR state. Login itself goes to AuthHandler. Every session created here carries the device
 * type "app".
 */
package com.garralin.jckj.api.controller;

import cn.dev33.satoken.util.SaResult;
import cn.hutool.core.lang.Assert;
import cn.hutool.core.lang.Validator;
import cn.hutool.core.util.StrUtil;

import com.garralin.jckj.component.AuthHandler;
import com.garralin.jckj.service.SsoService;
import com.garralin.jckj.util.SmsUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "app端接口")
@RestController
public class AppSsoController {

    /**
     * Passed to each AuthHandler login call, so app sessions are told apart from the web
     * controller's "web" sessions.
     */
    private static final String deviceType = "app";

    @Resource
    private AuthHandler authHandler;
    @Resource
    private SsoService ssoService;

    @ApiOperation("发送短信验证码")
    @PostMapping("/appsso/sms")
    public SaResult getSmsCode(@RequestParam String phone,
                               @RequestParam(required = false) String captchaVerifyParam,
                               @RequestParam(required = false) String sceneId,
                               @RequestParam(required = false, defaultValue = "true") Boolean checkUser) {
        // A malformed number fails here, before any user check or SMS send; Assert.state throws
        // instead of returning an error result.
        Assert.state(Validator.isMobile(phone), "手机号格式有误");
        if(checkUser){
            ssoService.checkUser(phone);
        }
        // The captcha is verified only when both values are present, so a request missing either
        // one sends the SMS without a captcha check; here the user check runs first, the reverse
        // of the web endpoint.
        if(StrUtil.isAllNotEmpty(captchaVerifyParam, sceneId)){
            SmsUtil.checkCaptcha(captchaVerifyParam, sceneId);
        }
        ssoService.sendSmsCode(phone);
        return SaResult.ok();
    }

    @ApiOperation("app登录")
    @PostMapping("/appsso/login")
    public SaResult appLogin(@RequestParam String phone,
                                  @RequestParam(required = false) String pwd,
                                  @RequestParam(required = false) String smsCode) {
        // A non-empty password always takes precedence, even if smsCode is also sent; only an
        // empty or missing pwd selects SMS login, and then a missing smsCode fails the assertion.
        if (StrUtil.isNotEmpty(pwd)) {
            return authHandler.doLoginByPhonePwd(phone, pwd, deviceType);
        } else {
            Assert.notNull(smsCode, "参数有误");
            return authHandler.doLoginBySmsCode(phone, smsCode, deviceType);
        }
    }

    @ApiOperation("获取用户信息")
    @GetMapping("/appsso/user")
    public SaResult checkToken(@RequestParam(required = false) String token) {
        Object loginId = ssoService.getLoginId(token);
        // A missing or unresolvable token yields a success result with no data rather than an
        // error, so callers must test for empty data.
        if(loginId == null){
            return SaResult.ok();
        }
        return SaResult.data(ssoService.getSsoUser(loginId));
    }

    @ApiOperation("扫描和确认二维码")
    @PostMapping("/appsso/qrcode")
    public SaResult qrcode(@RequestParam(required = false) String token,
                           @RequestParam String uid,
                           @RequestParam String status) {
        Object loginId = ssoService.getLoginId(token);
        // Unlike checkToken, an unresolved token is an error here, because the QR update is
        // recorded against the resolved login id.
        Assert.notNull(loginId, "token无效");
        ssoService.updateQrcode(uid, status, loginId);
        return SaResult.ok();
    }
}
