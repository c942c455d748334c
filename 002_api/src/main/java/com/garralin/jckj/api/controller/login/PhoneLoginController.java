/*
 * Implements SMS-code login in three steps. getSmsCode sends a code and stores it under a uid
 * derived from the phone number, checkSmsCode validates a code for a uid, and loginBySmsCode logs
 * in with the number, uid and code. The SMS.type property chooses between a plain text message and
 * a verify-code send that may first run a robot check. The sysName, type and needCheckRobot
 * settings are injected once.
 */
package com.garralin.jckj.api.controller.login;

import cn.hutool.core.util.BooleanUtil;
import cn.hutool.core.util.ObjectUtil;

import com.garralin.jckj.base.base.dto.LoginResponse;
import com.garralin.jckj.base.base.dto.ResponseDataBase;
import com.garralin.jckj.base.support.Pair;
import com.garralin.jckj.base.support.StringUtils;
import com.garralin.jckj.biz.dto.SmsCaptchaDTO;
import com.garralin.jckj.biz.entity.SysUser;
import com.garralin.jckj.biz.service.dev.base.ISmsService;
import com.garralin.jckj.biz.service.dev.unity.IUnityUserTelService;
import com.garralin.jckj.biz.service.login.ISmsCaptchaService;
import com.garralin.jckj.biz.service.login.ISysLoginService;
import com.garralin.sso.client.annotation.OpLog;
import com.garralin.sso.client.enums.OpTypeEnum;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "短信验证登录")
@RestController
@RequestMapping("/phoneLogin")
public class PhoneLoginController {

    @Autowired
    private ISysLoginService sysLoginService;
    @Autowired
    private IUnityUserTelService unityUserTelService;
    @Autowired
    private ISmsCaptchaService smsCaptchaService;
    @Autowired
    private ISmsService smsService;
    /**
     * No default is given here, so SMS.sysName must be configured for the placeholder to resolve
     * at startup; type defaults to empty and needCheckRobot to true.
     */
    @Value("${SMS.sysName}")
    private String sysName;
    @Value("${SMS.type:}")
    private String type;
    @Value("${SMS.needCheckRobot:true}")
    private Boolean needCheckRobot;

    @ApiOperation("获取手机验证码")
    @RequestMapping(value = "/getSmsCode", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase getSmsCode(HttpServletRequest request, String phoneNumber, String userSys
            , String checkUser, String captchaVerifyParam, String sceneId) throws Exception {
        // Only null and the empty string are rejected; a value of spaces goes on to the lookup and
        // the send.
        if (phoneNumber == null || phoneNumber.equals("")) {
            return ResponseDataBase.error("获取验证码失败，原因：输入手机号码为空！");
        }

        // Any checkUser other than the exact string "false", including a missing one, requires the
        // phone to belong to a registered user.
        if(ObjectUtil.notEqual("false",checkUser)){
            SysUser user = this.unityUserTelService.query(phoneNumber);
            if (user == null) {
                return ResponseDataBase.error("此手机号码未注册");
            }
        }

        String smsCode = this.smsCaptchaService.createCaptcha(6);
        // An empty SMS.type, which is also its value when the property is unset, sends the
        // formatted text with sysName in the first and third placeholders and the code in the
        // second. Any other type goes through sendAliyunVerifyCode.
        Pair<Boolean, String> result = ObjectUtil.equal("",this.type)?
                this.smsService.sendMessage(phoneNumber, "WORK_APP", StringUtils.format("【{}】您的验证码为：{}，为了保证您的账户安全，请勿向任何人提供此验证码。感谢您使用{}！", this.sysName , smsCode, this.sysName ))
                : sendAliyunVerifyCode(phoneNumber,smsCode,captchaVerifyParam,sceneId);

        // The code is stored only after a successful send, so a failed send leaves nothing to
        // validate. The verify code is blanked on the returned DTO so the response does not carry
        // it. On failure, the pair's value becomes the error text.
        if (result.getKey()) {
            SmsCaptchaDTO smsCaptchaDTO = this.smsCaptchaService.storeCaptcha(ISmsCaptchaService.uidFor(phoneNumber), smsCode);
            smsCaptchaDTO.setVerifyCode("");
            ResponseDataBase responseDataBase = new ResponseDataBase();
            responseDataBase.put("data", smsCaptchaDTO);
            return responseDataBase;
        }
        return ResponseDataBase.error(result.getValue());

    }

    /**
     * When needCheckRobot is true, a failed captchaVerify returns a failure pair and nothing is
     * sent; BooleanUtil.isTrue treats a null flag as false and skips the check.
     */
    private Pair<Boolean, String> sendAliyunVerifyCode(String phoneNumber, String smsCode, String captchaVerifyParam
            , String sceneId) {
        if(BooleanUtil.isTrue(this.needCheckRobot)){

            boolean verifyResult = this.smsService.captchaVerify(captchaVerifyParam,sceneId);
            if(!verifyResult){
                return new Pair<>(false, "验证失败");
            }
        }
        return smsService.sendVerifyCode(phoneNumber, smsCode);
    }

    @ApiOperation("获取手机验证码")
    @RequestMapping(value = "/checkSmsCode", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase checkSmsCode(String verifyCode,@RequestParam("uid") String uid) throws Exception {

        // The uid must match the one under which getSmsCode stored the code; a false key returns
        // the service's message as the error.
        Pair<Boolean, String> pair = this.smsCaptchaService.validateCaptcha(uid, verifyCode, true);
        if (!pair.getKey()) {
            return ResponseDataBase.error(pair.getValue());
        }
        return ResponseDataBase.ok();
    }

    /**
     * Verification and login are both left to checkLoginBySms; phoneNumber and verifyCode are
     * unannotated and arrive as null when not sent.
     */
    @RequestMapping(value = "/loginBySmsCode.action", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @OpLog(name = "移动端通过SM码登录", opType = OpTypeEnum.login)
    public LoginResponse loginBySmsCode(HttpServletRequest request, String phoneNumber, String verifyCode,@RequestParam("uid") String uid) throws Exception {

        return this.sysLoginService.checkLoginBySms(phoneNumber, uid, verifyCode, request);
    }

}
