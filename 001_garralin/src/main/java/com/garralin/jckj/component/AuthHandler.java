/*
 * Logs a user in by phone and password, by username and password, by SMS code or by scanned QR
 * code, and returns either an error result with a message or the Sa-Token token info. Each path
 * first resolves a User through BusinessFactory. The SMS path reads the SMS code from CacheHandler
 * keyed by phone, and the QR path reads the QR code record keyed by its uid. Every successful path
 * ends in loginByUser.
 */
package com.garralin.jckj.component;

import cn.dev33.satoken.stp.StpUtil;
import cn.dev33.satoken.util.SaResult;

import com.garralin.jckj.service.BusinessFactory;
import com.garralin.po.Qrcode;
import com.garralin.po.SmsCode;
import com.garralin.po.User;

import javax.annotation.Resource;

import org.jetbrains.annotations.NotNull;
import org.springframework.stereotype.Component;

/**
 * 登陆工具类
 */
@Component
public class AuthHandler {


    @Resource
    private BusinessFactory businessFactory;

    @Resource
    private CacheHandler cacheHandler;

    /**
     * Checks that the user exists before checking the password, so the two failures return
     * different messages.
     */
    public SaResult doLoginByPhonePwd(String phone, String pwd, String deviceType) {
        User user = businessFactory.findUserByPhone(phone);
        if (user == null) {
            return SaResult.error("用户不存在！");
        }
        if (businessFactory.isPwdValid(user, pwd)) {
            return loginByUser(user, deviceType);
        }
        return SaResult.error("密码错误！");
    }

    @NotNull
    private SaResult loginByUser(User user, String deviceType) {

        // Creates the Sa-Token login for the user id on the given device type; getTokenInfo below
        // reads the token of this login, so it must come after this call.
        StpUtil.login(user.getId(), deviceType);

        return SaResult.data(StpUtil.getTokenInfo());
    }

    public SaResult doLoginByUserNamePwd(String username, String pwd, String deviceType) {
        User user = businessFactory.findUserByName(username);
        if (user != null) {
            if (businessFactory.isPwdValid(user, pwd)) {
                return loginByUser(user, deviceType);
            }
            return SaResult.error("密码错误！");
        }
        return SaResult.error("用户不存在！");
    }


    public SaResult doLoginBySmsCode(String phone, String verifyCode, String deviceType) {
        // A missing cache entry is reported as expired; otherwise the submitted code must equal
        // the cached one as an exact string.
        SmsCode smsCode = cacheHandler.get(SmsCode.class, phone);
        if (smsCode == null) {
            return SaResult.error("验证码已过期！");
        }
        if (!verifyCode.equals(smsCode.getSmsCode())) {
            return SaResult.error("验证码不正确！");
        }
        User user = businessFactory.findUserByPhone(phone);
        if (user == null) {
            return SaResult.error("用户不存在！");
        }

        return loginByUser(user, deviceType);
    }

    public SaResult doLoginByQrcode(String uid, String deviceType) {
        Qrcode qrcode = cacheHandler.get(Qrcode.class, uid);
        if (qrcode == null) {
            return SaResult.error("二维码已过期！");
        }
        // Only a code in the confirm state logs in, and the user id comes from the code's loginId
        // rather than from the caller.
        if (qrcode.getStatus() != Qrcode.Status.confirm) {
            return SaResult.error("二维码异常！");
        }
        // 二维码只可登录一次
        cacheHandler.delete(Qrcode.class, uid);
        // The code has already been deleted at this point, so even a failed user lookup uses it
        // up.
        User user = businessFactory.findUserById(String.valueOf(qrcode.getLoginId()));
        if (user == null) {
            return SaResult.error("用户不存在！");
        }
        return loginByUser(user, deviceType);
    }
}
